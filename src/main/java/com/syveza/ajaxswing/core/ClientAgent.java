/*
 * Hosts one user's Swing application inside the server JVM and lets it be driven from a browser
 * page. The constructor gives the agent its own AppContext, thread group, UI manager and window
 * updater. init then binds it to a browser and its document. runApp then starts the application's
 * main method or applet on an agent thread and waits for it to settle. getCurrentInstance maps any
 * thread back to its agent, so code running inside the application can reach this object.
 * doShutdown tears the same pieces down roughly in reverse: UI, repaint manager, event queue,
 * threads, temp files, page and finally the AppContext.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.TemporaryFileRemover;
import com.syveza.ajaxswing.gui.AjaxSwingAppletFrame;
import com.syveza.ajaxswing.gui.AjaxSwingAppletStub;
import com.syveza.ajaxswing.gui.AjaxSwingEventQueue;
import com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment;
import com.syveza.ajaxswing.gui.AjaxSwingLookAndFeel;
import com.syveza.ajaxswing.gui.AjaxSwingRepaintManager;
import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.SchedulingEventQueue;
import com.syveza.ajaxswing.gui.VersionHelper;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.DocumentRendererFactory;
import com.syveza.ajaxswing.rendering.html.HTMLPageRenderer;
import com.syveza.core.AppProperties;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;
import com.syveza.core.util.ComponentUpdateManager;

import java.applet.Applet;
import java.awt.AWTHelper;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.RepaintManager;
import javax.swing.UIManager;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

/**
 * Represents the main server class for the remote client, wrapped around user's server side application
 */

public abstract class ClientAgent implements ClientAgentRemote
{

    /**
     * Empty marker type for the request lock, so the monitor object has its own class instead of
     * being a bare Object.
     */
    public static class RequestLock
    {
    }

    ;

    /**
     * Empty marker type for operationLock, the monitor that guards operationCounter and is waited
     * on in initClient.
     */
    public static class OperationLock
    {
    }

    ;

    /**
     * Empty marker type for the static initLock shared by all agents in the JVM.
     */
    public static class InitLock
    {
    }

    ;

    /**
     * Main constructor for ClientAgent
     *
     * @param agentName
     * @param appName
     * @throws Exception
     */
    public ClientAgent(String agentName, String appName) throws Exception
    {
        // The order of the steps below matters: properties are loaded before installToolkit, which
        // reads them through getProps, and the agent is registered for this thread before anything
        // that may call getCurrentInstance.
        TraceMgr.trace(this, "constructor, agent name = " + agentName + ", appName = "
                + appName);

        // A class loaded by the bootstrap loader reports a null class loader, so any non-null
        // value means the classes came from an ordinary class path and construction is refused.
        if (ClientAgent.class.getClassLoader() != null)
        {
            throw new AjaxSwingException("Initialization error, AjaxSwing classes are not"
                    + " found in boot class path. Use -bootclasspath"
                    + " parameter when running java");
        }

        // Later path lookups in the core utilities resolve against the ajaxswing.home system
        // property.
        Utilities.setRootDir(System.getProperty("ajaxswing.home"));

        // Sets props, startClassName, cmdArgs, requestTimeout, the class loader and the request
        // filter; it throws if agent.appStartClass is missing.
        initProperties(appName);

        //Register this agent for the current thread while the agent is being constructed
        ClientAgentManager.setMyAgent(Thread.currentThread(), this);

        // The toolkit is installed once per JVM; installToolkit creates the repaint manager
        // itself, so only the already-installed branch has to create one here.
        if (!isToolkitInstalled()) {
            installToolkit();
        } else {
            repaintManager = new AjaxSwingRepaintManager(this);
        }

        this.appName = appName;

        uiManager = new AjaxSwingUIManager(this);
        threadGroup = new AjaxSwingThreadGroup(this);
        // AWT and Swing keep their per-application state (timer queue, repaint manager, focus
        // manager, look and feel, event queue) per AppContext: the agent's threads get their own.
        // The JVM's main AppContext, the one of all other threads, must exist before it.
        AppContext.getAppContext();
        // createNewAppContext binds the new context to the calling thread's thread group. It
        // therefore runs on a thread inside this agent's group, so every later thread of that
        // group shares the agent's AppContext.
        Thread contextThread = new Thread(threadGroup, new Runnable()
        {
            public void run()
            {
                appContext = SunToolkit.createNewAppContext();
                AWTHelper.installAgentFocusManager();
            }
        });
        // join makes appContext and the agent focus manager ready before the UI manager init and
        // the window updater below use them.
        contextThread.start();
        contextThread.join();

        getUIManager().init();

        // The renderer factory picks the window updater that matches the configured rendering. Its
        // custom updaters and emulators are set up with this agent already current on the thread.
        windowUpdater = DocumentRendererFactory.getInstance().createWindowUpdater(this);
        windowUpdater.initCustomUpdatersAndEmulators(this);

        componentUpdateManager = new ComponentUpdateManager();

        // The registration made above is only for construction. Afterwards threads find the agent
        // through its thread group or event queue.
        ClientAgentManager.clearMyAgent(Thread.currentThread());

        TraceMgr.trace(this, "Construction finished, waiting to be initialized");

        // Handler tables keyed by request parameter name. Values are lists of handlers, filled by
        // addURLParamHandler and addFastSubmitHandler.
        paramsHandlers = new Hashtable();
        fastSubmitHandlers = new Hashtable();

    }

    /**
     * Leaves every field at its default, so none of the construction steps above run.
     */
    protected ClientAgent()
    {
    }


    protected void initClassLoader() throws Exception
    {

        // agent.classPath yields the URLs for a private AjaxSwingClassLoader. When it yields null,
        // classes come from this class's own loader.
        URL[] urls = AjaxSwingClassLoader.getClassPathURLs(props.getProperty("agent.classPath"));
        if (urls != null)
        {
            //Fall back to this class's loader when the thread has no context class loader
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            if (parent == null)
            {
                // Subclasses not loaded by the boot loader supply their own loader as the parent.
                parent = getClass().getClassLoader();
            }
            classLoader = new AjaxSwingClassLoader(urls, parent);
        } else
        {
            // For a class on the boot class path getClassLoader returns null, hence the fallback
            // to the system class loader.
            classLoader = getClass().getClassLoader();
            if (classLoader == null)
            {
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }
    }

    /**
     * Initialize a client agent. Method to be called upon the clien agent initialization request from
     * the standalone AjaxSwing server
     *
     * @param data Initialization parameters for the agent, including client ip and client identifier
     * @param requestData
     */

    public void init(AgentInitData data, HttpRequestData requestData) throws RemoteException, Exception
    {
        // The two trace lines are built only when level 6 tracing is enabled, which skips the
        // string building otherwise.
        if (TraceMgr.getCutoffLevel() >= 6)
        {
            TraceMgr.trace(this, "Initializing browser specific props...", 6);
            TraceMgr.trace(this, "Browser detected as " + AgentInitData.getBrowserName(data.browserID) +
                    ", version = " + data.browserVersion);
        }

        // Registers the agent for the calling thread, so renderer and page creation below can find
        // it through getCurrentInstance.
        ClientAgentManager.setMyAgent(Thread.currentThread(), this);

        this.initData = data;
        setRequestData(requestData);

        // agentsCount is the number of agents the caller reports as already running. Reaching the
        // limit fails init before any renderer or page is created.
        if (data.agentsCount >= AjaxSwingSecurityManager.CONNECTIONS_LIMIT)
        {
            throw new AjaxSwingException("The maximum allowed number of concurrent clients has been reached."
                    + " Please contact Example Vendor at http://www.vendor.example to upgrade your edition of AjaxSwing", false);
        }

        // The renderer must exist before setClientSize below, which converts the browser size
        // through getPageRenderer.
        pageRenderer = (AbstractDocumentRenderer) DocumentRendererFactory.getInstance().createDocumentRenderer(this);
        setHTMLPage((AbstractDocument)pageRenderer.createDocument());

        if (initData != null)
        {
            // A pending error message is copied once into the render context and then cleared on
            // initData, so the next init does not show it again.
            if (initData.getErrorMessage() != null)
            {
                page.getRenderContext().errorMessage = initData.getErrorMessage();
                page.getRenderContext().errorMessageTitle = initData.getErrorMessageTitle();
                page.getRenderContext().errorMessageAutoRefreshText = initData.getErrorMessageAutoRefreshText();
                page.getRenderContext().errorRefreshTime = initData.getErrorRefreshTime();
                initData.setErrorMessage(null);
            }

            // Replaces the raw browser size in initData with the renderer's deflated size, so
            // windows are sized to the area the page can actually use.
            setClientSize(initData.clientWidth, initData.clientHeight);

            if (TraceMgr.getCutoffLevel() > 9)
            {
                TraceMgr.trace(this, "Deflated size = " + initData.clientWidth
                        + ": " + initData.clientHeight);
            }
        }

        // Applies the new client size to windows that already exist.
        getUIManager().resizeWindows();

        TraceMgr.trace(this, "Initialization browser complete", 6);

    }

    public void setClientSize(int width, int height)
    {
        // Needs both initData and pageRenderer to be set, which init guarantees by the time it
        // calls this method.
        initData.clientWidth = getPageRenderer().getDeflatedWidth(width);
        initData.clientHeight = getPageRenderer().getDeflatedHeight(height);
    }

    public void initProperties(String appName) throws RemoteException, Exception
    {
        AjaxSwingPropertiesManager bcm = AjaxSwingPropertiesManager.getInstance();
        props = bcm.getAppProperties(appName);

        // The marker is stored in the shared properties object itself, so the full dump is traced
        // only once per properties instance, not once per agent.
        String loggedKey = "__properties_logged__";
        if (TraceMgr.getCutoffLevel() >= 6 && props.getProperty(loggedKey) == null)
        {
            TraceMgr.trace("APPLICATION PROPERTIES for " + appName + ":", 6);
            props.put(loggedKey, "true");
            Enumeration i = props.keys();
            while (i.hasMoreElements())
            {
                String key = (String) i.nextElement();
                TraceMgr.trace(key + " = " + props.getProperty(key));
            }
        }

        startClassName = props.getProperty("agent.appStartClass");
        if (startClassName == null)
        {
            throw new AjaxSwingException("Failed to initialize client agent - application start class is not speicfied");
        }

        String appParams = props.getProperty("agent.appParams");
        // Placeholders in agent.appParams are filled from the JVM system properties before the
        // string is split into arguments.
        appParams = StringUtilities.replaceParameters(appParams, System.getProperties());
        cmdArgs = getCmdLineParams(appParams);

        // Configured in seconds and stored in milliseconds. For example, the default 60 becomes
        // 60000 ms, and initClient waits twice that, 120000 ms, for the first window.
        requestTimeout = props.getIntProperty("agent.requestTimeout", 60) * 1000;

        // Runs after the property reads above, because the loader's URLs come from
        // agent.classPath.
        initClassLoader();

        String requestFilterClass = props.getProperty("agent.requestFilterClass");
        if (requestFilterClass != null)
        {
            TraceMgr.trace(this, "Loading request filter class " + requestFilterClass);
            // The filter class is loaded through the agent's loader, so it may live on the
            // application's own class path.
            Class cls = getClassLoader().loadClass(requestFilterClass);
            Object requestFilter = cls.newInstance();
            if (requestFilter instanceof AgentRequestFilter)
            {
                // The configured filter becomes the delegate of the built-in filter; an instance
                // of a class that does not implement AgentRequestFilter is only traced.
                this.requestFilter.setDelegate((AgentRequestFilter) requestFilter);
            } else
            {
                TraceMgr.trace(this, "ERROR: agent request filter class " + requestFilterClass
                        + " does not implement interface AgentRequestFilter");
            }
        }

        // A value of 0 lets setUpdateBrowserInterval fall back to the session ping interval.
        int updateInterval = getProps().getIntProperty("router.updateInterval", 0);
        setUpdateBrowserInterval(updateInterval);
    }


    public void shutdown()
    {
        TraceMgr.trace(this, "Shutdown request received", 6);

        // The teardown runs on a separate thread so the shutdown request returns at once instead
        // of waiting for it.
        new Thread(new Runnable()
        {
            public void run()
            {
                ClientAgent.this.doShutdown();
            }
        }).start();

        TraceMgr.trace(this, "Shutdown request processed", 6);
    }

    protected void doShutdown()
    {
        TraceMgr.trace(this, "Shutdown started...", 4);

        // The shutdown thread is not in the agent's thread group, so it registers itself for the
        // applet and UI calls that look up the current agent.
        ClientAgentManager.setMyAgent(Thread.currentThread(), this);

        if (isApplet())
        {
            applet.stop();
            applet.destroy();
        }

        // An agent whose init never ran has no browser-side state, so the UI and thread teardown
        // is skipped and only temp files, page and context are cleaned.
        if (initData != null)
        {
            getUIManager().shutdown();

            try
            {
                // The short pause lets events posted by the UI manager's shutdown reach the queue
                // before waitTillEventQueueIsEmpty checks it.
                Thread.currentThread().sleep(100);
                waitTillEventQueueIsEmpty();
            } catch (Exception x)
            {
            }

            // Only now: disposing the windows revalidates components (a table leaving its scroll
            // pane), which the repaint manager reports to this agent.
            repaintManager.shutdown();

            TraceMgr.trace(this, "Shutdown UIManager");

            // The queue is shut down only after the pending events have been drained or the wait
            // has run out.
            eventQueue.shutdown();

            TraceMgr.trace(this, "Stopped dispatching");
            // The dispatch thread was registered in doRun, and this removes that entry.
            ClientAgentManager.clearMyAgent(SafeAWTHelper.getDispatchThread(eventQueue));

            // Detaching the agent from the group stops getCurrentInstance from resolving this
            // agent through the group during the rest of the teardown.
            if (Thread.currentThread().getThreadGroup() instanceof AjaxSwingThreadGroup)
            {
                ((AjaxSwingThreadGroup) Thread.currentThread().getThreadGroup()).
                        setClientAgent(null);
            }

            if (blockedThreads.size() > 0)
            {
                TraceMgr.trace(this, "Shutting down blocked threads...", 6);
            }

            // Each thread still blocked behind a modal window is shut down individually before the
            // whole group.
            for (int i = 0; i < blockedThreads.size(); i++)
            {
                AjaxSwingThread thread = (AjaxSwingThread) blockedThreads.get(i);
                thread.shutdown();
            }

            TraceMgr.trace(this, "Shutting down thread group...", 6);
            threadGroup.shutdown();
        }

        // Deletes files registered in tempFiles, such as the PDFs written by print.
        cleanupTempFiles();

        // The page's renderers register their handlers with the current agent, still this one.
        if (getHTMLPage() != null)
        {
            getHTMLPage().reset(true);
        }

        // The registration made at the start of doShutdown is removed only after the page reset,
        // which still needs the agent.
        ClientAgentManager.clearMyAgent(Thread.currentThread());

        // Clears component update tracking and the blocked thread list, so no references to the
        // application's objects remain in the agent.
        componentUpdateManager.reset();

        blockedThreads.clear();

        // Ends what is left of the agent's threads, its timer queue among them.
        appContext.dispose();

        TraceMgr.trace(this, "Shutdown complete", 4);

    }

    public boolean allowExit()
    {
        return allowExit;
    }

    /**
     * Exit trap
     */

    public void exit()
    {
        // exited is set even when the exit is refused, so it records every exit attempt.
        exited = true;
        if (!allowExit())
        {
            TraceMgr.trace(this, "Exit attempt intercepted", 6);
            // Refusing with an AccessControlException for exitVM makes System.exit fail in the
            // application as it would under a security manager that denies it.
            throw new AccessControlException("", new RuntimePermission("exitVM"));
        }
    }

    public void setAllowExit(boolean allow)
    {
        allowExit = allow;

    }

    public AjaxSwingEventQueue getEventQueue()
    {
        return eventQueue;
    }

    /**
     * The agent's event queue, which modal dialogs block while they are shown.
     */
    public SchedulingEventQueue getSchedulingEventQueue()
    {
        // Returns the same object as getEventQueue, typed as the scheduling queue.
        return eventQueue;
    }

    public int getBrowserID()
    {
        // Browser details exist only after init; reading them earlier is treated as a programming
        // error, not a recoverable state.
        if (initData == null)
        {
            throw new Error("Client has not been properly initialized (init method has not been called)");
        }
        return initData.browserID;
    }

    public boolean isBrowserNS()
    {
        // True only for Netscape-family browsers (BROWSER_NS).
        return getBrowserID() == AgentInitData.BROWSER_NS;
    }

    public boolean isBrowserIE()
    {
        // True only for IE (BROWSER_IE).
        return getBrowserID() == AgentInitData.BROWSER_IE;
    }


    public float getBrowserVersion()
    {
        if (initData == null)
        {
            throw new Error("Client has not been properly initialized (init method has not been called)");
        }
        return initData.browserVersion;
    }


    protected void waitTillEventQueueIsEmpty() throws InterruptedException
    {
        // At most about 5 seconds in all. The method returns even if events are still pending when
        // the retries run out.
        int retries = 0;
        //Wait at most 50 times 100 ms for pending events to be dispatched
        while (getEventQueue().peekEvent() != null && retries++ < 50)
        {

            Thread.currentThread().sleep(100);
        }
        // Lets the dispatch thread run before the caller goes on.
        Thread.yield();

    }

    /**
     * Obtain a list windows open in the user's server side application
     * that need to be rendered in the browser
     *
     * @return List A list of windows, all or some of application windows, depending on if the partial updating is allowed
     */

    public List getWindowsForRendering() throws Exception
    {
        //Return all top windows
        List windows = getUIManager().getTopWindows();

        // blockedWindows is rebuilt on each call. It maps the hashCode of each window hidden
        // behind a modal dialog to itself, for the render context.
        getHTMLPage().getRenderContext().blockedWindows.clear();

        if (getHTMLPage().isPartialUpdateAllowed())
        {

            boolean modalDialogOpen = false;

            // Walking from the end downwards keeps the indices valid while entries are removed.
            // Example: for [frame, modal dialog, popup], the popup is kept, the dialog sets the
            // flag, and the frame is blocked and removed, leaving [dialog, popup].
            for (int i = windows.size() - 1; i >= 0; i--)
            {
                Window window = (Window) windows.get(i);

                if (modalDialogOpen)
                {
                    //Add all other windows to the blocked windows list
                    Integer hash = new Integer(window.hashCode());
                    getHTMLPage().getRenderContext().blockedWindows.put(hash, hash);
                    //Remove them from the rendering list
                    windows.remove(i);
                }
                //The topmost modal dialog blocks all windows below it
                else if ((window instanceof Dialog) && ((Dialog) window).isModal())
                {
                    modalDialogOpen = true;
                }
            }
        }
        return windows;
    }

    public void runApp(boolean wait) throws AjaxSwingException, RemoteException
    {
        try
        {
            // Errors from application start are reported as AjaxSwingException. ThreadDeath is
            // rethrown unchanged so thread termination still works.
            initClient(wait, null);

        } catch (AjaxSwingException x)
        {
            throw x;
        } catch (ThreadDeath x)
        {
            TraceMgr.trace(this, "***Thread death***", 1);
            throw x;
        } catch (Throwable x)
        {
            throw new AjaxSwingException("Failed to run application", x);
        }
    }

    /**
     * Initialize and run, create and setup an application in the server
     *
     * @param waitForApp    True if the app init is supposed to block and wait for
     *                      the window to be shown; UI events will not be dispatched
     * @param appParams     Command line parameters overriding the configured ones, or null
     * @throws Throwable
     */
    protected void initClient(boolean waitForApp, String appParams) throws Throwable
    {
        // running is set before anything else, so a second call takes the reset branch instead of
        // starting the application again.
        if (!running)
        {
            running = true;

            TraceMgr.trace(this, "Initializing the client, wait = " + waitForApp, 6);

            // Clears the failure of any earlier attempt, because doRun reports failures through
            // setException instead of throwing.
            setException(null);

            AjaxSwingThread thread = getAjaxSwingThreadGroup().allocateThread();

            if (appParams != null)
            {
                // Explicit parameters replace the ones parsed from agent.appParams in
                // initProperties.
                cmdArgs = getCmdLineParams(appParams);
            }

            // Installs the agent's repaint manager for the calling thread's context before the
            // application creates any components.
            RepaintManager.setCurrentManager(getRepaintManager());

            if (waitForApp)
            {
                // The flag's monitor is held across runMethod and wait, so a notification sent
                // under that monitor after doRun begins cannot be missed before this thread starts
                // waiting.
                synchronized (thread.getFlag())
                {
                    thread.runMethod(this, this, "doRun");
                    thread.getFlag().wait(requestTimeout * 2);
                    // A thread that is blocked (for example, waiting behind a modal window) counts
                    // as having started. Only one still running unblocked after the wait is a
                    // timeout.
                    if (thread.isRunning() && !thread.isBlocked())
                    {
                        throw new AjaxSwingException("Critical error, initialization timed out after "
                                + requestTimeout * 2 / 1000 + " seconds. Check your application code"
                                + " for deadlocks and race conditions or switch to"
                                + " stand alone emulation mode.");
                    }
                }
            } else
            {
                thread.runMethod(this, this, "doRun");
            }

            // Rethrows the failure doRun stored through setException, already unwrapped from
            // InvocationTargetException.
            if (exception != null)
            {
                throw exception;
            }

            //Also wait for all ui operations to finish, with some timeout specification
            synchronized (getOperationLock())
            {
                // An operation is open when doRun called beginOperation for agent.appStartWindow,
                // or other code did. endOperation notifies this lock when the counter reaches
                // zero.
                if (isOperationActive())
                {
                    TraceMgr.trace(this, "Waiting for client operation...", 6);
                    getOperationLock().wait(requestTimeout);

                    if (isOperationActive())
                    {
                        throw new AjaxSwingException("Critical error, operation timed out after "
                                + requestTimeout / 1000 + " seconds. Check your application code"
                                + " for deadlocks and race conditions or switch to"
                                + " stand alone emulation mode.");
                    }
                }
            }

            if (exception != null)
            {
                throw exception;
            }

            TraceMgr.trace(this, "Initialization of client complete", 6);
        } else
        {
            //Already running: reset the page and the allowed downloads
            getHTMLPage().reset(false);
            // Downloads allowed for the previous page are revoked along with the page reset.
            clearAllowedDownloads();
        }

    }

    public AjaxSwingRepaintManager getRepaintManager()
    {
        return repaintManager;
    }


    public void doRun()
    {
        try
        {
            TraceMgr.trace(this, "doRun", 6);

            // Installing the security manager here means System.exit calls made by the application
            // reach the agent's exit trap.
            installExitTrap();

            // The agent's queue is pushed onto its own AppContext's system queue only once. Later
            // runs reuse it.
            if (eventQueue == null)
            {
                eventQueue = new AjaxSwingEventQueue(this);
                SunToolkit.getSystemEventQueueImplPP(appContext).push(eventQueue);
                AWTHelper.initDispatchThread(eventQueue);
            }

            // Thread registrations follow the queue setup, because getDispatchThread needs the
            // queue's dispatch thread to exist.
            SafeAWTHelper.setPrimeThread(getEventQueue(), getAjaxSwingThreadGroup().getPrimeThread());

            ClientAgentManager.setMyAgent(SafeAWTHelper.getDispatchThread(eventQueue), this);

            TraceMgr.trace(this, "Loading start class " + startClassName);
            Class startupClass = null;

            if (getClassLoader() != null)
            {
                startupClass = getClassLoader().loadClass(startClassName);
            } else
            {
                // Without an agent loader the start class is resolved through Class.forName from
                // this class's loader.
                startupClass = Class.forName(startClassName);
            }

            //Keep an operation open until the configured start window appears
            String startWindow = getProps().getProperty("agent.appStartWindow");
            if (startWindow != null)
            {
                TraceMgr.trace(this, "Start window is specified as " + startWindow);
                // The UI manager ends the operation when the configured window appears.
                // beginOperation then keeps initClient waiting until that happens or
                // requestTimeout expires.
                getUIManager().setEndOperationEvent(3);
                getUIManager().setEndOperationWindowTitle(startWindow);
                beginOperation();
            }

            // The look and feel trap is installed only when changes are disabled by configuration,
            // in the agent's own AppContext.
            if (!getProps().getBooleanProperty("agent.allowLFChange", true))
            {
                getUIManager().installLFTrap();
                AjaxSwingLookAndFeel.LFChangeAllowed = false;
            }

            // initLock is static and shared by all agents in the JVM. Agents that read it before
            // the first one clears it start their applications one at a time; later agents skip
            // the lock entirely.
            Object lock = initLock;
            if (lock != null)
            {
                //Only the first application start runs under the init lock
                synchronized (lock)
                {
                    initLock = null;
                    loadAndRun(startupClass);
                }
            } else
            {
                loadAndRun(startupClass);
            }

            //Lower the probability of pending events overlapping the remainder of the sequence
            waitTillEventQueueIsEmpty();

        } catch (Throwable x)
        {
            TraceMgr.trace(this, TraceMgr.getExceptionText("Failed to load and run class "
                    + startClassName, x), 1);
            // Failures are stored, not thrown, because this runs on an agent thread and initClient
            // picks them up afterwards.
            setException(x);
        }
    }

    protected void loadAndRun(Class startupClass) throws Exception
    {
        try
        {
            boolean emulate = true;

            //Dispatch init event
            ActionData actionData = new ActionData();
            actionData.setActionString("init");

            // The request filter sees a synthetic "init" action and may return false to skip
            // starting the application; postEmulateAction runs either way.
            if (getRequestFilter() != null)
            {
                emulate = getRequestFilter().preEmulateAction(this, actionData);
            }

            if (emulate)
            {
                // Records the group's thread count before the application starts, so
                // checkAndMonitorAsynchronousUpdates can later spot threads the application
                // started.
                markThreadCount();

                // cmdArgs is never null here, because getCmdLineParams returns an empty array for
                // a missing parameter string, so the lookup is for main(String[]).
                Class[] paramTypes = {cmdArgs.getClass()};
                Method main = startupClass.getMethod("main", paramTypes);
                RepaintManager.setCurrentManager(getRepaintManager());

                boolean runAsApplet = getProps().getBooleanProperty("agent.runAsApplet", false);

                // An applet start class is run as an applet only when agent.runAsApplet is true
                // and a public main method exists; otherwise main is preferred.
                if (runAsApplet && Applet.class.isAssignableFrom(startupClass))
                {
                    doRunApplet(startupClass);

                } else
                {
                    //Disable bold fonts of the Metal look and feel
                    UIManager.put("swing.boldMetal", Boolean.FALSE);

                    TraceMgr.trace(this, "Invoking main function with parameters...");

                    // The session flag marks the time during which the application's main method
                    // is running.
                    getSession().put("clientAgent.mainInvoke", Boolean.TRUE);
                    // main is static, hence the null target. Exceptions thrown by the application
                    // arrive wrapped in InvocationTargetException, which doRun passes to
                    // setException.
                    main.invoke(null, new Object[]{cmdArgs});
                    getSession().put("clientAgent.mainInvoke", Boolean.FALSE);
                    TraceMgr.trace(this, "Main finished");
                }
            }

            if (getRequestFilter() != null)
            {
                getRequestFilter().postEmulateAction(this, actionData);
            }
        } catch (IllegalAccessException x1)
        {
            throw new AjaxSwingException("Application error, class " + startupClass.getName()
                    + " is not accessible (make sure it is declared public)", x1);
        } catch (NoSuchMethodException x1)
        {
            // A start class with no public main(String[]) can still run if it is an applet,
            // whatever agent.runAsApplet says.
            if (Applet.class.isAssignableFrom(startupClass))
            {
                doRunApplet(startupClass);
            } else
            {
                throw new AjaxSwingException("Invalid startup class " + startClassName
                        + ", it should either have a main function or be an applet", x1);
            }
        }

        // Runs after main or the applet start returns, so the windows the application created are
        // validated against the page.
        getWindowUpdater().validateWindows(page, getUIManager().getWindows());
    }

    protected void doRunApplet(Class startupClass) throws Exception
    {
        TraceMgr.trace(this, "doRunApplet");
        applet = (Applet) startupClass.newInstance();
        // The stub gives the applet its environment before init.
        applet.setStub(AjaxSwingAppletStub.getInstance());

        Frame frame = new AjaxSwingAppletFrame(this, applet);

        // The frame is shown before init and start, so components the applet adds during init go
        // into a visible window.
        frame.setVisible(true);

        applet.init();
        applet.start();
    }

    public AbstractDocument getHTMLPage()
    {
        return page;
    }

    public void setHTMLPage(AbstractDocument page) throws Exception
    {
        this.page = page;
        // The page keeps a back reference to this agent.
        page.setClientAgent(this);
    }

    protected static String[] getCmdLineParams(String cmdLine)
    {
        // A missing parameter string yields an empty array, so main always receives a non-null
        // argument.
        if (cmdLine == null)
        {
            return new String[0];
        }
        List params = new ArrayList(3);
        // A small state machine: TRIM skips blanks, PARAM collects a plain word and QUOTED_PARAM
        // collects text up to a closing quote. Example: a "b c" d gives the three arguments a, b c
        // and d.
        int mode = TRIM;
        int paramBegin = 0;

        for (int i = 0; i < cmdLine.length(); i++)
        {
            // Blanks inside a quoted parameter are kept, because only TRIM and PARAM react to
            // them.
            if (cmdLine.charAt(i) == ' ' || cmdLine.charAt(i) == '\t')
            {
                if (mode == TRIM)
                {
                    paramBegin = i;
                } else if (mode == PARAM)
                {
                    params.add(cmdLine.substring(paramBegin, i));
                    mode = TRIM;
                }
            } else
            {
                if (cmdLine.charAt(i) == '"')
                {
                    if (mode == TRIM)
                    {
                        mode = QUOTED_PARAM;
                        paramBegin = i + 1;
                    } else if (mode == QUOTED_PARAM
                            && (i + 1 == cmdLine.length()
                            || cmdLine.charAt(i + 1) == ' '))
                    {
                        params.add(cmdLine.substring(paramBegin, i));
                        mode = TRIM;
                    }
                } else if (mode == TRIM)
                {
                    mode = PARAM;
                    paramBegin = i;
                }
            }
        }

        // A word or an unclosed quote at the end of the string becomes the last parameter. For an
        // unclosed quote that is the rest of the string after the quote.
        if (mode != TRIM)
        {
            params.add(cmdLine.substring(paramBegin));
        }

        String[] ret = new String[params.size()];
        for (int i = 0; i < params.size(); i++)
        {
            ret[i] = (String) params.get(i);
        }

        return ret;
    }

    /**
     * State values for getCmdLineParams.
     */
    protected static int TRIM = 0;
    protected static int PARAM = 1;
    protected static int QUOTED_PARAM = 2;

    public boolean isRunning()
    {
        return running;
    }

    public AjaxSwingUIManager getUIManager()
    {
        return uiManager;
    }


    public static ClientAgent getCurrentInstance()
    {
        // Lookup order: explicit registration for this thread, then an AjaxSwingThreadGroup among
        // the thread's ancestor groups, then the thread's event queue, and finally the direct
        // subgroups of its own group.
        Thread thread = Thread.currentThread();

        ClientAgent agent = ClientAgentManager.getMyAgent(thread);

        if (agent != null)
        {
            return agent;
        } else
        {
            ThreadGroup group = thread.getThreadGroup();
            while (group != null && !(group instanceof AjaxSwingThreadGroup))
            {
                group = group.getParent();
            }
            if (group != null)
            {
                return ((AjaxSwingThreadGroup) group).getClientAgent();
            } else
            {
                // Catches threads such as the agent's dispatch thread when they are not registered
                // and not inside the agent's group.
                EventQueue queue = SafeAWTHelper.getEventQueue(thread);
                if (queue instanceof AjaxSwingEventQueue)
                {
                    return ((AjaxSwingEventQueue) queue).getClientAgent();
                } else
                {
                    //One more attempt if current thread does not belong to the Ajax Swing Thread group
                    group = thread.getThreadGroup();
                    if (group != null)
                    {
                        ThreadGroup[] groups = LangHelper.getThreadGroups(group);

                        if (groups != null)
                        {
                            for (int i = 0; i < groups.length; i++)
                            {
                                if (groups[i] instanceof AjaxSwingThreadGroup)
                                {
                                    return ((AjaxSwingThreadGroup) groups[i]).getClientAgent();
                                }
                            }
                        }
                    }

                    // failedThreads keys on the thread's hashCode, so the detailed diagnostics are
                    // printed once per thread and only at trace level 10 or higher for this class.
                    Integer key = new Integer(thread.hashCode());

                    if (TraceMgr.getTraceLevel(ClientAgent.class) >= 10 && !failedThreads.containsKey(key))
                    {
                        failedThreads.put(key, key);
                        TraceMgr.trace("Failed to find current instance of client agent, Thread = " + thread, 3);
                        TraceMgr.trace("  Group =  " + thread.getThreadGroup(), 3);
                        TraceMgr.trace("  Thread class = " + thread.getClass().getCanonicalName(), new RuntimeException("Stack trace:"), 3);
                        Thread.dumpStack();
                        Thread.dumpStack();
                    }

                    // Every path that finds no agent ends in this Error, so callers never receive
                    // null.
                    throw new Error("WARNING: unable to find the current instance of client agent."
                            + " This can be due to multithreading in the GUI application."
                            + " Consider using ClientAgentManager.setMyAgent()");
                }
            }
        }
    }

    public void addBlockedThread(AjaxSwingThread thread)
    {
        synchronized (blockedThreads)
        {
            TraceMgr.trace(this, "Adding blocked thread " + thread + ", size = " + blockedThreads.size(), 6);
            blockedThreads.add(thread);
            // A thread that blocks usually means a window (such as a modal dialog) has just
            // opened, which isNewWindowShown records.
            isNewWindowShown = true;
        }
    }

    public void removeBlockedThread(AjaxSwingThread thread)
    {
        synchronized (blockedThreads)
        {
            blockedThreads.remove(thread);
            TraceMgr.trace(this, "Removed blocked thread " + thread + ", size = "
                    + blockedThreads.size(), 6);
        }
    }

    /**
     * The parameter is a snapshot array, so the waits below do not hold the lock on the live
     * blockedThreads list.
     */
    public void waitForBlockedThreads(Object[] blockedThreads) throws Throwable
    {
        TraceMgr.trace(this, "waitForBlockedThreads, size = " + blockedThreads.length, 6);

        for (int i = 0; i < blockedThreads.length; i++)
        {
            AjaxSwingThread thread = (AjaxSwingThread) blockedThreads[i];

            // Each thread that is still running and not blocked gets up to requestTimeout to block
            // or finish, so n such threads can take n times the timeout in total.
            synchronized (thread.getFlag())
            {
                if (thread.isRunning() && !thread.isBlocked())
                {
                    TraceMgr.trace(this, "Found running blocked thread, waiting for = "
                            + thread);
                    thread.getFlag().wait(requestTimeout);

                }

            }

            // A timeout only produces a warning; processing goes on with the next thread.
            if (thread.isRunning() && !thread.isBlocked())
            {
                TraceMgr.trace("WARNING: Timed out while waiting"
                        + " for a blocked thread. If the application is not functioning as expected,"
                        + " increase the agent.requestTimeout value or "
                        + " simplify multi-threading in the application");
            }

            // A failure recorded by any agent thread ends the loop at once.
            if (getException() != null)
            {
                throw getException();
            }
        }
    }

    public boolean isRequestActive()
    {
        return requestActive;
    }

    public boolean isOperationActive()
    {
        // True while at least one beginOperation has not been matched by an endOperation.
        return operationCounter > 0;
    }


    public boolean isApplet()
    {
        return applet != null;
    }

    public Object getOperationLock()
    {
        return operationLock;
    }

    public void beginOperation()
    {

        TraceMgr.trace(this, "beginOperation", 4);

        // The counter changes only under operationLock, the same monitor initClient waits on.
        synchronized (getOperationLock())
        {
            operationCounter++;
        }
    }

    public void endOperation()
    {
        // Any end, even one that does not bring the counter to zero, clears the
        // deferred-to-modal-dialog flag.
        this.endOperationOnModalDialog = false;
        TraceMgr.trace(this, "endOperation", 4);

        synchronized (getOperationLock())
        {
            // The counter never goes below zero, so extra endOperation calls are harmless.
            if (operationCounter > 0)
            {
                operationCounter--;
            }

            if (operationCounter == 0)
            {
                TraceMgr.trace(this, "endOperation - notifying");
                // Reaching zero wakes the thread waiting in initClient for the operation to
                // finish.
                getOperationLock().notify();
            }
        }
    }

    public void endOperation(boolean endsOnModalDialog)
    {
        if (endsOnModalDialog)
        {
            TraceMgr.trace(this, "endOperation on modal dialog", 4);
            // Only records that the operation should end when a modal dialog shows; the counter is
            // not changed here.
            this.endOperationOnModalDialog = true;
        } else
        {
            endOperation();
        }
    }

    public boolean getEndOperationOnModalDialog()
    {
        return endOperationOnModalDialog;
    }

    public AbstractDocumentRenderer getPageRenderer()
    {
        return pageRenderer;
    }

    public WindowUpdater getWindowUpdater()
    {
        return windowUpdater;
    }

    public ComponentUpdateManager getComponentUpdateManager()
    {
        return componentUpdateManager;
    }

    public AjaxSwingProperties getProps()
    {
        return props;
    }

    public AgentInitData getInitData()
    {
        return initData;
    }

    public List getTempFiles()
    {
        return tempFiles;
    }

    public long getRequestId()
    {
        return requestId;
    }

    public static boolean isToolkitInstalled()
    {
        return toolkitInstalled;
    }


    public synchronized void installToolkit()
    {
        // toolkitInstalled is static, so only the first agent in the JVM does this work.
        if (!toolkitInstalled)
        {

            TraceMgr.trace("Installing toolkit...", 5);

            // The current awt.toolkit value, with the default shown here when unset, is kept as
            // the delegate of the AjaxSwing toolkit.
            String defaultToolkit = System.getProperty("awt.toolkit", "sun.awt.motif.MToolkit");

            TraceMgr.trace("os.name = " + System.getProperty("os.name"), 3);
            TraceMgr.trace("os.version = " + System.getProperty("os.version"), 3);
            TraceMgr.trace("java.version = " + System.getProperty("java.version"), 3);

            TraceMgr.trace("ajaxswing.version = 3.0.4");
            VersionHelper.init(true);
            TraceMgr.trace("ajaxswing.version.jdk = " + VersionHelper.SUPPORTED_JDK_VERSION);
            TraceMgr.trace("java.awt.graphicsenv = " + System.getProperty("java.awt.graphicsenv"), 3);

            if (getProps().getBooleanProperty("agent.usePlatformGraphicsEnvironment", false))
            {
                TraceMgr.trace(this, "Using platform graphics environment");
            } else
            {
                // The graphics environment property must be set before AWT first creates its
                // environment, or the setting has no effect.
                System.setProperty("java.awt.graphicsenv", AjaxSwingGraphicsEnvironment.getClassName());
            }

            //Recommended double buffering properties
            System.setProperty("awt.nativeDoubleBuffering", "true");
            System.setProperty("swing.volatileImageBufferEnabled", "false");


            TraceMgr.trace("awt.toolkit = " + defaultToolkit, 3);
            AjaxSwingToolkit.setDelegateToolkitClassName(defaultToolkit);

            AppProperties licenseProps = AjaxSwingSecurityManager.initLicense(true);
            LicenseManager.initInstance(licenseProps);
            
            String toolkitClassName = VersionHelper.getToolkitClassName();
            if (toolkitClassName == null)
            {
                throw new Error("AjaxSwing initialization error, unable to determine toolkit class");
            }

            // The check below passes only if AWT has not yet created its default toolkit, or was
            // started with this toolkit through the awt.toolkit switch.
            System.setProperty("awt.toolkit", toolkitClassName);

            //The default toolkit must already be the AjaxSwing one
            if (!Toolkit.getDefaultToolkit().getClass().getName().equals(toolkitClassName))
            {
                throw new Error("AjaxSwing initialization error, toolkit class already defined as "
                        + Toolkit.getDefaultToolkit().getClass().getName()
                        + ". Add -Dawt.toolkit=" + toolkitClassName + " command switch for java");
            }


            // Created here so the agent that installs the toolkit has a repaint manager, just as
            // the constructor's other branch provides.
            repaintManager = new AjaxSwingRepaintManager(this);

            toolkitInstalled = true;

            TraceMgr.trace("Installed toolkit", 5);

        }
    }

    //Installs the AjaxSwing security manager that intercepts System.exit() calls
    public static void installExitTrap()
    {

        try
        {
            // The manager is installed at most once per JVM.
            if (!(System.getSecurityManager() instanceof AjaxSwingSecurityManager))
            {
                //Delay configured by router.preloadAppSleepTime, in seconds
                int sleepTime = AjaxSwingPropertiesManager.getInstance().getAppProperties("default").
                        getIntProperty("router.preloadAppSleepTime", 2);

                Thread.currentThread().sleep(sleepTime * 1000);

                SecurityManager sm = new AjaxSwingSecurityManager();
                System.setSecurityManager(sm);
            }
        } catch (Throwable x)
        {
            TraceMgr.trace("*** WARNING: Failed to install a security manager."
                    + " Calling System.exit() froma client code may shut down JVM."
                    + " Consider using stand alone emulation mode for AjaxSwing", x);
        }

    }

    public Throwable getException()
    {
        return exception;
    }

    public HttpRequestData getRequestData()
    {
        return requestData;
    }

    public void setRequestData(HttpRequestData data)
    {
        this.requestData = data;
    }

    public HttpResponseData getResponseData()
    {
        return responseData;
    }

    public void setResponseData(HttpResponseData httpResponseData)
    {
        responseData = httpResponseData;
    }


    public AgentRequestFilter getRequestFilter()
    {
        return requestFilter;
    }

    protected void cleanupTempFiles()
    {
        // Each file is deleted only if it still exists and TemporaryFileRemover agrees; failures
        // are traced, and the list itself is left unchanged.
        for (int i = 0; i < getTempFiles().size(); i++)
        {
            String fileName = (String) getTempFiles().get(i);
            File file = new File(fileName);
            if (file.exists() && TemporaryFileRemover.shouldDeleteTempFile(file))
            {
                TraceMgr.trace(this, "Removing temporay file " + fileName, 6);
                if (!file.delete())
                {
                    TraceMgr.trace(this, "Failed to remove temporary file " + fileName);
                }
            }
        }
    }


    public AjaxSwingThreadGroup getAjaxSwingThreadGroup()
    {
        return threadGroup;
    }

    public void setException(Throwable x)
    {
        // Unwraps reflection failures, so an exception thrown by the application's main is stored
        // in place of its InvocationTargetException wrapper.
        if (x instanceof InvocationTargetException)
        {
            InvocationTargetException invX = (InvocationTargetException) x;
            if (invX.getTargetException() != null)
            {
                x = invX.getTargetException();
            }
        }

        exception = x;

    }


    public HashMap getSession()
    {
        return session;
    }

    public String getAppName()
    {
        return appName;
    }

    public int getClientId()
    {
        return initData.clientId;
    }

    public Dimension getMaximumWindowSize(Window window)
    {
        // Before init, the toolkit's screen size serves as the limit.
        if (getInitData() == null)
        {
            return Toolkit.getDefaultToolkit().getScreenSize();
        }

        int width = getInitData().clientWidth;
        int height = getInitData().clientHeight;

        // Decorated windows lose room for the title bar, border and status bar. Example: a 1024 x
        // 768 client gives 1020 x 740 before the menu bar height is subtracted.
        if (!(window instanceof Frame) || !((Frame) window).isUndecorated())
        {
            height -= 24;//Frame Header height
            width -= 4;//Frame border size
            height -= 4;//Estimate status bar
        }
        height -= HTMLPageRenderer.getMenuBarHeight(window);//AWT menu bar row

        return new Dimension(width, height);
    }

    public String getWindowProperty(String windowTitle, String key)
    {
        //Add possibility of overriding this property for the specific window too later
        String property = "window.*." + key;

        if (TraceMgr.getCutoffLevel() >= 9)
        {
            TraceMgr.trace(this, "Checking configuration for property " + property, 9);
        }

        String value = (String) getProps().get(property);

        if (value != null)
        {
            value = value.trim();
        }

        return value;
    }

    public int getWindowProperty(String windowTitle, String key, int defaultValue)
    {
        String value = getWindowProperty(windowTitle, key);
        // A value that is not an integer throws NumberFormatException; only a missing value yields
        // the default.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }


    public String getComponentProperty(Object component, String property)
    {
        return getProps().getComponentProperty(component, property);
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public Clipboard getClipboard()
    {
        return clipboard;
    }

    public boolean shouldUpdateBrowser()
    {
        return updateBrowser;
    }


    public void setUpdateBrowser(boolean updateBrowser)
    {

        TraceMgr.trace(this, "setUpdateBrowser: " + updateBrowser);

        this.updateBrowser = updateBrowser;

    }

    public int getUpdateBrowserInterval()
    {
        return updateBrowserInterval;
    }

    public void setUpdateBrowserInterval(int newUpdateInterval)
    {
        // A zero interval falls back to the session ping interval when that is set. For example, 0
        // with a 30 second ping gives 30.
        int sessionPingInterval = getProps().getSessionPingSeconds();

        if (newUpdateInterval == 0 && sessionPingInterval != 0)
        {
            newUpdateInterval = sessionPingInterval;
        }

        this.updateBrowserInterval = newUpdateInterval;

        TraceMgr.trace(this, "Set update interval to " + updateBrowserInterval, 6);
    }

    public boolean isDownloadAllowed(String downloadFileName) throws RemoteException
    {
        // Allowed downloads live in the session under "download." plus the file name.
        return getSession().get("download." + downloadFileName) != null;
    }

    public void allowDownload(String downloadFileName)
    {
        getSession().put("download." + downloadFileName, downloadFileName);
    }

    public void denyDownload(String downloadFileName)
    {
        getSession().remove("download." + downloadFileName);
    }

    public void denyDownload(File file)
    {
        // Only the file name is used as the key, so files with the same name in different
        // directories share one entry.
        denyDownload(file.getName());
    }

    public void removeDownloadFileName(String downloadFileName)
    {
        denyDownload(downloadFileName);
    }

    public void clearAllowedDownloads()
    {
        // Entries are removed through the iterator, which avoids ConcurrentModificationException
        // while walking the key set.
        Iterator keys = getSession().keySet().iterator();
        while (keys.hasNext())
        {
            Object object = keys.next();
            String key = object.toString();
            if (key.startsWith("download."))
            {
                keys.remove();
            }
        }
    }

    protected String scriptToAppend = null;
    protected long sessionTimeout = -1;

    public void openInNewTab(String url)
    {
        StringBuffer buffer = new StringBuffer(100);
        // Builds a script that opens the URL. It replaces any pending script rather than appending
        // to it.
        buffer.append("\nopen(\"");
        //Escape the url so it stays inside the script string literal
        buffer.append(url == null ? null : url.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r"));
        buffer.append("\");\n");
        scriptToAppend = buffer.toString();
    }

    public void print(byte[] pdfFile)
    {
        SecureRandom r = new SecureRandom();
        // Masking with Long.MAX_VALUE clears the sign bit, so the generated name never starts with
        // a minus sign.
        String name = String.valueOf(r.nextLong() & Long.MAX_VALUE) + ".pdf";
        String fileName = getInitData().getTempDirPath() + name;

        try
        {
            FileOutputStream fos = new FileOutputStream(fileName);
            try
            {
                fos.write(pdfFile);
                fos.flush();
            } finally
            {
                fos.close();
            }
            // Registering the file makes cleanupTempFiles delete it during shutdown.
            getTempFiles().add(fileName);

            StringBuffer buffer = new StringBuffer(100);

            // The browser is given only the bare file name, not the server path.
            buffer.append("\nprintPdf(\"");
            buffer.append(name);
            buffer.append("\");\n");
            scriptToAppend = buffer.toString();
        }
        catch (Exception e)
        {
            //ignore
        }
    }

    public void appendJavaScript(String script)
    {
        // Unlike openInNewTab and print, this adds to any script already pending.
        scriptToAppend = scriptToAppend == null ? script : scriptToAppend + script;
    }

    public String getScriptToAppend()
    {
        return scriptToAppend;
    }

    public void setScriptToAppend(String script)
    {
        this.scriptToAppend = script;
    }

    public void setSessionTimeout(long seconds)
    {
        sessionTimeout = seconds;
    }

    public long getSessionTimeout()
    {
        return sessionTimeout;
    }

    protected Locale userLocale;
    protected String browserLocale;
    protected HashMap fontCalibrationData = new HashMap();
    protected String csrfToken;

    public Locale getUserLocale()
    {
        return userLocale;
    }

    public void setUserLocale(Locale userLocale)
    {
        this.userLocale = userLocale;
    }

    /** The browser's language tag, e.g. en-US. */
    public String getBrowserLocale()
    {
        return browserLocale;
    }

    public void setBrowserLocale(String browserLocale)
    {
        this.browserLocale = browserLocale;
    }

    /**
     * Stores text widths the browser measured, as comma separated entries
     * <code>&lt;font&gt;_&lt;size&gt;_&lt;c|l&gt;=&lt;width&gt;</code> (c for capital letters, l for
     * lower case ones), replacing the earlier data.
     */
    public void setFontCalibrationData(String all)
    {
        // Old data is dropped even when the new string is null.
        fontCalibrationData.clear();
        if (all == null)
        {
            return;
        }
        StringTokenizer entries = new StringTokenizer(all, ",");
        while (entries.hasMoreTokens())
        {
            String entry = entries.nextToken();
            // lastIndexOf lets the key itself contain '='. Example: Arial_12_c=7.5 stores key
            // Arial_12_c with 7.5. Entries without '=' or starting with it are skipped.
            int pos = entry.lastIndexOf('=');
            if (pos > 0)
            {
                try
                {
                    fontCalibrationData.put(entry.substring(0, pos).trim(), Double.valueOf(entry.substring(pos + 1).trim()));
                } catch (NumberFormatException x)
                {
                    TraceMgr.trace(this, "Ignoring font calibration entry " + entry, 3);
                }
            }
        }
    }

    /** The measured width for the font, or 0 when the browser sent none. */
    public double getFontCalibrationData(String font, int size, boolean capital)
    {
        // The key must match the format stored by setFontCalibrationData, for example Arial_12_l
        // for lower case letters.
        Double width = (Double) fontCalibrationData.get(font + "_" + size + "_" + (capital ? "c" : "l"));
        return width == null ? 0 : width.doubleValue();
    }

    /** A random token of this agent that pages send back to prove they came from it. */
    public synchronized String getCsrfToken()
    {
        if (csrfToken == null)
        {
            // 16 random bytes become 32 hex digits. Or-ing 0x100 forces three digits, and
            // substring(1) keeps the last two, so byte 0x0a yields "0a".
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuffer token = new StringBuffer(32);
            for (int i = 0; i < bytes.length; i++)
            {
                token.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
            }
            csrfToken = token.toString();
        }
        return csrfToken;
    }

    protected Hashtable paramsHandlers = null;
    protected Hashtable fastSubmitHandlers = null;

    public void addURLParamHandler(URLParameterHandler handler, String paramKey)
    {
        // Handlers for a parameter accumulate in an ArrayList; adding the same handler twice
        // stores it twice. The table is created by the main constructor.
        Object handlers = paramsHandlers.get(paramKey);

        if (handlers == null)
        {
            handlers = new ArrayList();
        }

        ((ArrayList) handlers).add(handler);
        paramsHandlers.put(paramKey, handlers);
    }

    public void removeURLParamHandler(URLParameterHandler handler, String paramKey)
    {
        Object handlers = paramsHandlers.get(paramKey);

        if (handlers != null)
        {

            ((ArrayList) handlers).remove(handler);

            if (handlers != null && ((ArrayList) handlers).size() == 0)
            {
                paramsHandlers.put(paramKey, handlers);
            } else
            {
                paramsHandlers.put(paramKey, handlers);
            }
        }
    }

    public void addFastSubmitHandler(FastSubmitHandler handler, String paramKey)
    {
        // Same per-parameter list scheme as addURLParamHandler, kept in the separate
        // fastSubmitHandlers table.
        Object handlers = fastSubmitHandlers.get(paramKey);

        if (handlers == null)
        {
            handlers = new ArrayList();
        }

        ((ArrayList) handlers).add(handler);
        fastSubmitHandlers.put(paramKey, handlers);
    }

    public void removeFastSubmitHandler(FastSubmitHandler handler, String paramKey)
    {
        Object handlers = fastSubmitHandlers.get(paramKey);

        if (handlers != null)
        {

            ((ArrayList) handlers).remove(handler);

            if (handlers != null && ((ArrayList) handlers).size() == 0)
            {
                fastSubmitHandlers.put(paramKey, handlers);
            } else
            {
                fastSubmitHandlers.put(paramKey, handlers);
            }
        }
    }

    protected int markedThreadCount;

    protected void markThreadCount()
    {

        // Counts threads in the agent's group. It is compared later by
        // checkAndMonitorAsynchronousUpdates.
        markedThreadCount = LangHelper.getThreadCount(threadGroup);

        if (TraceMgr.getCutoffLevel() >= 5)
        {
            TraceMgr.trace(this, "Marked thread count = " + markedThreadCount);
        }
    }

    //Use this only when option agent.monitorAsynchronousUpdates is enabled and when
    //agent has finished initialization
    public void monitorAsynchronousUpdates()
    {
        // A duration of 0 (the default) turns monitoring off; the interval defaults to 2.
        int duration = getProps().getIntProperty("agent.monitorAsynchronousUpdates.duration", 0);
        if (duration > 0)
        {
            int interval = getProps().getIntProperty("agent.monitorAsynchronousUpdates.interval", 2);
            monitorAsynchronousUpdates(duration, interval);
        }
    }

    protected int updateBrowserChecks;
    protected int savedUpdateBrowserInterval;

    public void monitorAsynchronousUpdates(int duration, int interval)
    {

        if (TraceMgr.getCutoffLevel() >= 4)
        {
            TraceMgr.trace(this, "Scheduling update checks for duration " + duration
                    + " with interval " + interval, 4);
        }

        // Number of checks over the period. Example: a duration of 10 with an interval of 2 gives
        // 10 / 2 + 1 = 6 checks.
        int updateChecks = duration / interval + 1;

        // The normal interval is saved only when no checks are pending, so repeated calls do not
        // overwrite it with the monitoring interval.
        if (updateBrowserChecks == 0)
        {
            savedUpdateBrowserInterval = updateBrowserInterval;
        }

        setUpdateBrowserInterval(interval);
        this.updateBrowserChecks = updateChecks;

    }

    public void checkAndMonitorAsynchronousUpdates()
    {
        //Start monitoring when the application's thread count changed since it was marked
        int currentThreadCount = LangHelper.getThreadCount(threadGroup);

        if (TraceMgr.getCutoffLevel() >= 5)
        {
            TraceMgr.trace(this, "Marked thread count = " + markedThreadCount +
                    ", current count = " + currentThreadCount);
        }

        // A changed thread count suggests the application started or ended background work that
        // may update windows without a browser request.
        if (currentThreadCount != markedThreadCount)
        {
            monitorAsynchronousUpdates();
        }
    }

    public int getTimeZoneCurrentOffset()
    {

        if (initData == null)
        {
            return TimeZone.getDefault().getOffset((new Date()).getTime());
        }

        return initData.gmtOffest;
    }

    public int getTimeZoneRawOffset()
    {
        if (initData == null)
        {
            // Before init, the JVM default zone is used; dividing the millisecond offset by 1000
            // and 60 gives minutes, for example 3600000 becomes 60.
            return TimeZone.getDefault().getRawOffset() / 1000 / 60;
        }

        return getTimeZone().getRawOffset() / 1000 / 60;
    }

    public boolean getTimeZoneUseDaylight()
    {
        if (initData == null)
        {
            return TimeZone.getDefault().useDaylightTime();
        }

        return initData.gmtHasDaylight;
    }

    public TimeZone getTimeZone()
    {
        if (initData == null)
        {
            return TimeZone.getDefault();
        }

        // A browser zone that could not be set up falls back to the JVM default.
        return initData.gmtTimeZone == null ? TimeZone.getDefault() : initData.gmtTimeZone;
    }

    protected String exitPage = null;

    public String getExitPage()
    {
        return this.exitPage;
    }

    public void setExitPage(String pageName)
    {
        this.exitPage = pageName;
    }


    public static boolean shuttingDown = false;

    protected ClassLoader classLoader;

    protected boolean updateBrowser;
    protected int updateBrowserInterval;

    protected boolean endOperationOnModalDialog = false;
    protected AbstractDocumentRenderer pageRenderer;
    protected WindowUpdater windowUpdater;
    protected ComponentUpdateManager componentUpdateManager;

    protected String startClassName;
    protected String appName;
    protected String[] cmdArgs;
    protected int requestTimeout;
    protected AjaxSwingProperties props;
    protected AgentInitData initData;
    protected HttpRequestData requestData;
    protected HttpResponseData responseData;
    protected HashMap session = new HashMap();


    protected List tempFiles = new ArrayList();

    protected AbstractDocument page;
    protected long requestId;

    protected Object requestLock = new RequestLock();
    protected Object operationLock = new OperationLock();

    /**
     * Static, so it is shared by every agent; doRun clears it after the first application start.
     */
    protected static Object initLock = new InitLock();

    /**
     * Guarded by operationLock and kept at zero or above by endOperation.
     */
    protected int operationCounter;
    protected boolean requestActive;
    protected boolean running;
    protected Applet applet;
    protected AppContext appContext;
    protected boolean exited;
    protected boolean isNewWindowShown;
    protected boolean allowExit;
    protected AjaxSwingUIManager uiManager;
    protected AjaxSwingRepaintManager repaintManager;

    protected AjaxSwingThreadGroup threadGroup;
    protected AjaxSwingEventQueue eventQueue;
    /**
     * Threads blocked while the application waits on windows
     */
    protected List blockedThreads = new ArrayList();
    protected Throwable exception;
    protected Clipboard clipboard = new Clipboard("System");
    /**
     * Shared by all agents; it is set once installToolkit finishes, and the constructor checks it
     * to decide whether to install.
     */
    protected static boolean toolkitInstalled;
    /**
     * Threads already reported as lacking an agent, keyed by hashCode, so getCurrentInstance logs
     * each thread once.
     */
    protected static HashMap failedThreads = new HashMap();

    /**
     * Always present, so getRequestFilter does not return null; a configured filter is plugged in
     * as its delegate.
     */
    protected AjaxSwingAgentRequestFilter requestFilter = new AjaxSwingAgentRequestFilter();

}
