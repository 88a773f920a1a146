/*
 * Forwards every ClientAgentRemote call to a remote agent over Java RMI through the RemoteRef held
 * in the inherited ref field. The static initializer runs once, at class load, and sets
 * useNewInvoke if RemoteRef offers invoke(Remote, Method, Object[], long). When it does, each
 * method passes a reflected Method, its boxed arguments and a per-method constant. Otherwise each
 * method uses the older newCall protocol: it names its operation by index into operations, writes
 * its arguments to the call's output stream, calls invoke, reads any return value and then calls
 * done.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Client-side proxy whose methods do no local work; each result comes from the remote object that
 * ref points to.
 */
public final class ClientAgentImpl_Stub
    extends RemoteStub
    implements ClientAgentRemote, Remote
{
    /**
     * Array position is the operation number that each method passes to newCall: getExitPage uses
     * 0 and shutdown uses 10, in the order listed here. Reordering or inserting entries would make
     * the legacy path call the wrong remote method.
     */
    private static final Operation operations[] = {
        new Operation("java.lang.String getExitPage()"),
        new Operation("long getSessionTimeout()"),
        new Operation("void init(com.syveza.ajaxswing.core.AgentInitData, com.syveza.ajaxswing.core.HttpRequestData)"),
        new Operation("boolean isDownloadAllowed(java.lang.String)"),
        new Operation("void ping()"),
        new Operation("com.syveza.ajaxswing.core.HttpResponseData processHttpRequest(com.syveza.ajaxswing.core.HttpRequestData)"),
        new Operation("com.syveza.ajaxswing.core.HttpResponseData renderWindows(com.syveza.ajaxswing.core.HttpRequestData)"),
        new Operation("void runApp(boolean)"),
        new Operation("void setExitPage(java.lang.String)"),
        new Operation("void setSessionTimeout(long)"),
        new Operation("void shutdown()")
    };
    /**
     * Each newCall below passes this same value as a literal, and the remote side checks it on the
     * legacy protocol.
     */
    private static final long interfaceHash = -9139991478973544184L;
    /**
     * RemoteStub is Serializable, because stub instances travel between JVMs by serialization.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Written only by the static initializer and false unless every reflective lookup there
     * succeeds, so a method never sees a null Method field while this is true.
     */
    private static boolean useNewInvoke;
    /**
     * Each Method field is looked up on ClientAgentRemote, not on this class, and is read only on
     * the useNewInvoke path.
     */
    private static Method getExitPageMethod;
    private static Method getSessionTimeoutMethod;
    private static Method initMethod;
    private static Method isDownloadAllowedMethod;
    private static Method pingMethod;
    private static Method processHttpRequestMethod;
    private static Method renderWindowsMethod;
    private static Method runAppMethod;
    private static Method setExitPageMethod;
    private static Method setSessionTimeoutMethod;
    private static Method shutdownMethod;
    /**
     * Class lookups cached by the ternary expressions in the static initializer, so each
     * classForName call runs at most once even when a type appears in several signatures.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class clientAgentRemoteClass;
    static Class agentInitDataClass;
    static Class httpRequestDataClass;
    static Class stringClass;

    /**
     * Leaves the remote reference unset until one is supplied, as happens when a stub is
     * deserialized.
     */
    public ClientAgentImpl_Stub()
    {
    }

    public ClientAgentImpl_Stub(RemoteRef ref)
    {
        // Stores ref in the protected field that every remote method below calls through.
        super(ref);
    }

    public String getExitPage()
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // No arguments, so null is passed in place of an argument array.
                return (String)ref.invoke(this, getExitPageMethod, null, 5896589296273412839L);
            }
            // Operation 0 matches the first entry of operations.
            RemoteCall remotecall = ref.newCall(this, operations, 0, -9139991478973544184L);
            // Sends the call and blocks until the remote reply is available on the call's input
            // stream.
            ref.invoke(remotecall);
            try
            {
                // Reads the reply as a serialized object, so a class missing on this side shows up
                // as ClassNotFoundException.
                return (String)remotecall.getInputStream().readObject();
            }
            catch(IOException ioexception)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                // Runs in finally, so the call is released even when reading the reply fails.
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // Rethrown unchanged so the final catch does not wrap it.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // RemoteException, including the Marshal and Unmarshal exceptions thrown above, also
            // passes through unwrapped.
            throw remoteexception;
        }
        catch(Exception exception)
        {
            // Any other checked exception is not declared by this method, so it is wrapped before
            // it leaves.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public long getSessionTimeout()
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object obj = ref.invoke(this, getSessionTimeoutMethod, null, 6315012600592426327L);
                // On this path the primitive result comes back boxed and is unboxed here.
                return ((Long)obj).longValue();
            }
            RemoteCall remotecall = ref.newCall(this, operations, 1, -9139991478973544184L);
            ref.invoke(remotecall);
            try
            {
                // On the legacy path the long is read as a primitive, matching how the remote side
                // writes it.
                return remotecall.getInputStream().readLong();
            }
            catch(IOException ioexception)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception);
            }
            finally
            {
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void init(AgentInitData agentinitdata, HttpRequestData httprequestdata)
        throws Exception, RemoteException
    {
        // No wrapping try block is needed here, because init declares Exception and so lets any
        // failure propagate as thrown.
        if(useNewInvoke)
        {
            ref.invoke(this, initMethod, new Object[] {
                agentinitdata, httprequestdata
            }, 7339447565663120166L);
            return;
        }
        RemoteCall remotecall = ref.newCall(this, operations, 2, -9139991478973544184L);
        try
        {
            // Arguments are written in parameter order, and the remote side reads them back in
            // that same order.
            ObjectOutput objectoutput = remotecall.getOutputStream();
            objectoutput.writeObject(agentinitdata);
            objectoutput.writeObject(httprequestdata);
        }
        catch(IOException ioexception)
        {
            throw new MarshalException("error marshalling arguments", ioexception);
        }
        // Nothing is returned, so done follows invoke directly without a read step.
        ref.invoke(remotecall);
        ref.done(remotecall);
    }

    public boolean isDownloadAllowed(String s)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The single String argument is packed into the argument array expected by the
                // Method-based invoke.
                Object aobj[] = {
                    s
                };
                Object obj = ref.invoke(this, isDownloadAllowedMethod, aobj, -5597728023459117921L);
                // The result comes back as a Boolean and is unboxed here.
                return ((Boolean)obj).booleanValue();
            }
            RemoteCall remotecall = ref.newCall(this, operations, 3, -9139991478973544184L);
            try
            {
                // The String is written with writeObject, so null travels as a null reference.
                remotecall.getOutputStream().writeObject(s);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            try
            {
                // The boolean reply is read as a primitive on the legacy path.
                return remotecall.getInputStream().readBoolean();
            }
            catch(IOException ioexception)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception);
            }
            finally
            {
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void ping()
        throws Exception, RemoteException
    {
        if(useNewInvoke)
        {
            // No arguments and no result, so this only confirms that the remote call completes.
            ref.invoke(this, pingMethod, null, 5866401369815527589L);
            return;
        }
        RemoteCall remotecall = ref.newCall(this, operations, 4, -9139991478973544184L);
        ref.invoke(remotecall);
        ref.done(remotecall);
    }

    public HttpResponseData processHttpRequest(HttpRequestData httprequestdata)
        throws Exception, RemoteException
    {
        if(useNewInvoke)
        {
            Object obj = ref.invoke(this, processHttpRequestMethod, new Object[] {
                httprequestdata
            }, 8728438974204197386L);
            // Cast only; a reply of another type would fail here with ClassCastException.
            return (HttpResponseData)obj;
        }
        RemoteCall remotecall = ref.newCall(this, operations, 5, -9139991478973544184L);
        try
        {
            // The request object is serialized as the sole argument of operation 5.
            remotecall.getOutputStream().writeObject(httprequestdata);
        }
        catch(IOException ioexception)
        {
            throw new MarshalException("error marshalling arguments", ioexception);
        }
        ref.invoke(remotecall);
        try
        {
            // Deserializes the reply, so HttpResponseData must be loadable on this side.
            return (HttpResponseData)remotecall.getInputStream().readObject();
        }
        catch(IOException ioexception)
        {
            throw new UnmarshalException("error unmarshalling return", ioexception);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
        }
        finally
        {
            ref.done(remotecall);
        }
    }

    public HttpResponseData renderWindows(HttpRequestData httprequestdata)
        throws Exception, RemoteException
    {
        if(useNewInvoke)
        {
            // Same shape as processHttpRequest, differing only in Method and constant.
            Object obj = ref.invoke(this, renderWindowsMethod, new Object[] {
                httprequestdata
            }, 7390764431661018787L);
            return (HttpResponseData)obj;
        }
        RemoteCall remotecall = ref.newCall(this, operations, 6, -9139991478973544184L);
        try
        {
            // Operation 6 takes the same single HttpRequestData argument as operation 5.
            remotecall.getOutputStream().writeObject(httprequestdata);
        }
        catch(IOException ioexception)
        {
            throw new MarshalException("error marshalling arguments", ioexception);
        }
        ref.invoke(remotecall);
        try
        {
            // An IOException or a missing class while reading becomes UnmarshalException, and done
            // still runs in the finally below.
            return (HttpResponseData)remotecall.getInputStream().readObject();
        }
        catch(IOException ioexception)
        {
            throw new UnmarshalException("error unmarshalling return", ioexception);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
        }
        finally
        {
            ref.done(remotecall);
        }
    }

    public void runApp(boolean flag)
        throws AjaxSwingException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The primitive is boxed by choosing the shared Boolean constants.
                ref.invoke(this, runAppMethod, new Object[] {
                    flag ? Boolean.TRUE : Boolean.FALSE
                }, 8566356081180082259L);
                return;
            }
            RemoteCall remotecall = ref.newCall(this, operations, 7, -9139991478973544184L);
            try
            {
                // Written as a raw boolean, not as an object, on the legacy path.
                remotecall.getOutputStream().writeBoolean(flag);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            ref.done(remotecall);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void setExitPage(String s)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The array holds the single argument, which may be null.
                Object aobj[] = {
                    s
                };
                ref.invoke(this, setExitPageMethod, aobj, 5893944314848569878L);
                return;
            }
            RemoteCall remotecall = ref.newCall(this, operations, 8, -9139991478973544184L);
            try
            {
                remotecall.getOutputStream().writeObject(s);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            ref.done(remotecall);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void setSessionTimeout(long l)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The primitive timeout is boxed for the Object[] argument list.
                Object aobj[] = {
                    new Long(l)
                };
                ref.invoke(this, setSessionTimeoutMethod, aobj, -7327599846405859388L);
                return;
            }
            RemoteCall remotecall = ref.newCall(this, operations, 9, -9139991478973544184L);
            try
            {
                // The raw long is written directly to the output stream.
                remotecall.getOutputStream().writeLong(l);
            }
            catch(IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            ref.done(remotecall);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void shutdown()
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, shutdownMethod, null, -7207851917985848402L);
                return;
            }
            // Operation 10, the last entry in operations.
            RemoteCall remotecall = ref.newCall(this, operations, 10, -9139991478973544184L);
            ref.invoke(remotecall);
            ref.done(remotecall);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Turns ClassNotFoundException into an Error; thrown from the static initializer, it escapes
     * the NoSuchMethodException catch and fails class initialization.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * If the probe for the four-argument invoke throws NoSuchMethodException, control jumps
     * straight to the catch, and none of the Method fields are assigned.
     */
    static 
    {
        try
        {
            // The method-based invoke protocol is used only when RemoteRef offers invoke(Remote, Method, Object[], long)
            ((remoteRefClass != null) ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {
                (remoteClass != null) ? remoteClass : (remoteClass = classForName("java.rmi.Remote")), (methodClass != null) ? methodClass : (methodClass = classForName("java.lang.reflect.Method")), (objectArrayClass != null) ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")), Long.TYPE
            });
            // Set before the Method lookups, so a lookup that fails on ClientAgentRemote resets it
            // to false in the catch below.
            useNewInvoke = true;
            
            // An empty parameter array selects the no-argument overload.
            getExitPageMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("getExitPage", new Class[0]);
            getSessionTimeoutMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("getSessionTimeout", new Class[0]);
            // Parameter types must match the interface declaration exactly, in order, or getMethod
            // throws NoSuchMethodException.
            initMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("init", new Class[] {
                (agentInitDataClass != null) ? agentInitDataClass : (agentInitDataClass = classForName("com.syveza.ajaxswing.core.AgentInitData")), (httpRequestDataClass != null) ? httpRequestDataClass : (httpRequestDataClass = classForName("com.syveza.ajaxswing.core.HttpRequestData"))
            });
            isDownloadAllowedMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("isDownloadAllowed", new Class[] {
                (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))
            });
            pingMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("ping", new Class[0]);
            processHttpRequestMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("processHttpRequest", new Class[] {
                (httpRequestDataClass != null) ? httpRequestDataClass : (httpRequestDataClass = classForName("com.syveza.ajaxswing.core.HttpRequestData"))
            });
            renderWindowsMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("renderWindows", new Class[] {
                (httpRequestDataClass != null) ? httpRequestDataClass : (httpRequestDataClass = classForName("com.syveza.ajaxswing.core.HttpRequestData"))
            });
            // Boolean.TYPE, the primitive boolean class, is used because runApp takes a primitive
            // and not a Boolean.
            runAppMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("runApp", new Class[] {
                Boolean.TYPE
            });
            setExitPageMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("setExitPage", new Class[] {
                (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))
            });
            // Long.TYPE matches the primitive long parameter of setSessionTimeout.
            setSessionTimeoutMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("setSessionTimeout", new Class[] {
                Long.TYPE
            });
            shutdownMethod = ((clientAgentRemoteClass != null) ? clientAgentRemoteClass : (clientAgentRemoteClass = classForName("com.syveza.ajaxswing.core.ClientAgentRemote"))).getMethod("shutdown", new Class[0]);
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            // Falling back leaves every method on the legacy newCall path.
            useNewInvoke = false;
        }
    }
}
