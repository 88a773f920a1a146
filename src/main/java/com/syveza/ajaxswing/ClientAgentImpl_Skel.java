/*
 * Server-side RMI skeleton that turns an incoming call into a method call on a ClientAgentImpl.
 * dispatch first resolves which operation is meant. A negative opnum means the caller sent a
 * per-method hash, which is mapped to a case number. A non-negative opnum is used directly, but
 * only together with the matching interface hash. Each case reads its arguments from the call's
 * input stream, releases that stream, invokes the target and then writes any return value to the
 * stream returned by getResultStream(true). Stream failures become UnmarshalException for
 * arguments or MarshalException for returns, while exceptions thrown by the target method leave
 * dispatch unchanged.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Locale;

public final class ClientAgentImpl_Skel implements Skeleton {
    /**
     * Signatures listed in case order: index 0 is getExitPage for case 0, and so on through index
     * 10, shutdown, for case 10.
     */
    private static final Operation[] operations = new Operation[]{new Operation("java.lang.String getExitPage()"), new Operation("long getSessionTimeout()"), new Operation("void init(com.syveza.ajaxswing.core.AgentInitData, com.syveza.ajaxswing.core.HttpRequestData)"), new Operation("boolean isDownloadAllowed(java.lang.String)"), new Operation("void ping()"), new Operation("com.syveza.ajaxswing.core.HttpResponseData processHttpRequest(com.syveza.ajaxswing.core.HttpRequestData)"), new Operation("com.syveza.ajaxswing.core.HttpResponseData renderWindows(com.syveza.ajaxswing.core.HttpRequestData)"), new Operation("void runApp(boolean)"), new Operation("void setExitPage(java.lang.String)"), new Operation("void setSessionTimeout(long)"), new Operation("void shutdown()")};
    /**
     * The same value appears as a literal in dispatch, where it is checked whenever a caller sends
     * a positional opnum.
     */
    private static final long interfaceHash = -9139991478973544184L;

    /**
     * Resolves the operation, unmarshals its arguments, invokes it on remote and marshals the
     * result; the input stream is released before the implementation method runs.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
        // map method hashes to operation numbers
        if (opnum < 0) {
            // Each recognized hash selects exactly one case. The chain is only consulted when
            // opnum is negative, and any value it does not list ends in UnmarshalException.
            if (hash == 5896589296273412839L) {
                opnum = 0;
            } else if (hash == 6315012600592426327L) {
                opnum = 1;
            } else if (hash == 7339447565663120166L) {
                opnum = 2;
            } else if (hash == -5597728023459117921L) {
                opnum = 3;
            } else if (hash == 5866401369815527589L) {
                opnum = 4;
            } else if (hash == 8728438974204197386L) {
                opnum = 5;
            } else if (hash == 7390764431661018787L) {
                opnum = 6;
            } else if (hash == 8566356081180082259L) {
                opnum = 7;
            } else if (hash == 5893944314848569878L) {
                opnum = 8;
            } else if (hash == -7327599846405859388L) {
                opnum = 9;
            } else if (hash == 6177083790632256490L) {
                opnum = 11;
            } else if (hash == -6204048559608536741L) {
                opnum = 12;
            } else if (hash == -2597888478871471260L) {
                opnum = 13;
            } else if (hash == 7861324993757802488L) {
                opnum = 14;
            } else if (hash == -5186939376073929707L) {
                opnum = 15;
            } else if (hash == -6214669336794443672L) {
                opnum = 16;
            } else if (hash == -2071518911393836618L) {
                opnum = 17;
            } else {
                // The last accepted hash is the only one that maps to case 10, shutdown; every
                // other unlisted hash is rejected.
                if (hash != -7207851917985848402L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 10;
            }
        } else if (hash != -9139991478973544184L) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        // Throws ClassCastException, not an RMI exception, if the target is not a ClientAgentImpl.
        ClientAgentImpl impl = (ClientAgentImpl)remote;
        // These locals are shared by several cases and reused; each case assigns a local before
        // reading it.
        String stringValue;
        HttpRequestData initRequest;
        HttpRequestData requestData;
        boolean booleanValue;
        ObjectInput in;
        ObjectOutput out;
        long longValue;
        HttpResponseData responseData;
        switch(opnum) {
            case 0:
                // No arguments, so the input stream is released before the call.
                call.releaseInputStream();
                stringValue = impl.getExitPage();

                try {
                    // Passing true asks for a stream that reports a normal return; the value is
                    // then written into it.
                    out = call.getResultStream(true);
                    out.writeObject(stringValue);
                    // The break inside try leaves the switch only after the value has been
                    // written.
                    break;
                } catch (IOException e) {
                    // Raised when the return value cannot be written.
                    throw new MarshalException("error marshalling return", e);
                }
            case 1:
                call.releaseInputStream();
                longValue = impl.getSessionTimeout();

                try {
                    out = call.getResultStream(true);
                    // Written as a primitive long, matching the declared return type.
                    out.writeLong(longValue);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 2:
                // The arguments are read in parameter order, init data first and then the request,
                // so they must be written in the same order.
                AgentInitData initData;
                try {
                    in = call.getInputStream();
                    initData = (AgentInitData)in.readObject();
                    initRequest = (HttpRequestData)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // In finally, so the input stream is released even when reading or casting
                    // fails.
                    call.releaseInputStream();
                }

                // Exceptions from init, which logs and rethrows them, propagate out of dispatch.
                impl.init(initData, initRequest);

                try {
                    // A void method still opens the result stream, which acknowledges completion
                    // without writing a value.
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 3:
                String downloadFileName;
                try {
                    in = call.getInputStream();
                    // An object that is not a String raises ClassCastException, which none of the
                    // catch blocks here wrap.
                    downloadFileName = (String)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                booleanValue = impl.isDownloadAllowed(downloadFileName);

                try {
                    out = call.getResultStream(true);
                    out.writeBoolean(booleanValue);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 4:
                call.releaseInputStream();
                // No arguments; returning normally is the whole reply.
                impl.ping();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 5:
                try {
                    in = call.getInputStream();
                    requestData = (HttpRequestData)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                responseData = impl.processHttpRequest(requestData);

                try {
                    out = call.getResultStream(true);
                    // The response is written with writeObject, so the whole object graph must be
                    // serializable by the stream.
                    out.writeObject(responseData);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 6:
                try {
                    in = call.getInputStream();
                    requestData = (HttpRequestData)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                // Same flow as processHttpRequest in case 5, including how the response is
                // marshalled.
                responseData = impl.renderWindows(requestData);

                try {
                    out = call.getResultStream(true);
                    out.writeObject(responseData);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 7:
                try {
                    in = call.getInputStream();
                    // A primitive read cannot raise ClassNotFoundException, so only IOException is
                    // caught here.
                    booleanValue = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                impl.runApp(booleanValue);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 8:
                try {
                    in = call.getInputStream();
                    stringValue = (String)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                impl.setExitPage(stringValue);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 9:
                try {
                    in = call.getInputStream();
                    // Read as a primitive long, matching the setter's parameter.
                    longValue = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                impl.setSessionTimeout(longValue);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 10:
                call.releaseInputStream();
                // Runs the same once-only shutdown that unreferenced triggers.
                impl.shutdown();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            // Cases 11 through 15 share one pattern: no arguments, a value held as Object, and
            // writeObject to return it.
            case 11:
                call.releaseInputStream();
                Object browserLocale = impl.getBrowserLocale();

                try {
                    out = call.getResultStream(true);
                    out.writeObject(browserLocale);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 12:
                call.releaseInputStream();
                Object csrfToken = impl.getCsrfToken();

                try {
                    out = call.getResultStream(true);
                    out.writeObject(csrfToken);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 13:
                call.releaseInputStream();
                Object props = impl.getProps();

                try {
                    out = call.getResultStream(true);
                    out.writeObject(props);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 14:
                call.releaseInputStream();
                Object tempFiles = impl.getTempFiles();

                try {
                    out = call.getResultStream(true);
                    out.writeObject(tempFiles);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 15:
                call.releaseInputStream();
                Object userLocale = impl.getUserLocale();

                try {
                    out = call.getResultStream(true);
                    out.writeObject(userLocale);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 16:
                String browserLocaleValue;
                try {
                    in = call.getInputStream();
                    // Received as a String, although case 17 sets the user locale from a Locale.
                    browserLocaleValue = (String)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                impl.setBrowserLocale(browserLocaleValue);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            case 17:
                Locale userLocaleValue;
                try {
                    in = call.getInputStream();
                    // Deserialized as a java.util.Locale; any other type raises
                    // ClassCastException, which is not wrapped.
                    userLocaleValue = (Locale)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                impl.setUserLocale(userLocaleValue);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            default:
                // Reached for any resolved opnum outside 0 to 17.
                throw new UnmarshalException("invalid method number");
        }

    }

    /**
     * Returns a copy of the array so callers cannot replace entries in the shared static one; the
     * Operation objects themselves are not copied.
     */
    public Operation[] getOperations() {
        try {
            return (Operation[])operations.clone();
        } catch (Throwable thrown) {
            // Rethrows anything raised here without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Because of erasure the cast to T is never checked, so any Throwable, including a checked
     * exception, is rethrown unwrapped. The RuntimeException return type only lets a caller write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
