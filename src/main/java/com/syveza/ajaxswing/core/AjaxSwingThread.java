/*
 * A reusable worker thread bound to a client agent's thread group. Callers choose an operation,
 * either a reflective no-argument method call or request emulation on the event dispatch thread,
 * and call execute, which starts the thread or wakes it. Each loop pass makes the thread the prime
 * thread of its group and event queue and installs the agent's class loader and repaint manager.
 * It then runs the operation, restores the earlier prime thread and loader, clears its fields,
 * wakes waiters on flag, hands itself back through releaseThread, and waits until running is set
 * again. Failures other than ThreadDeath are passed to the agent's setException.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.EventQueue;
import java.lang.reflect.Method;

import javax.swing.RepaintManager;

public class AjaxSwingThread extends Thread
{
   /**
    * Empty type whose instance is used only as the monitor for raiseFlag.
    */
   public static class ThreadFlag {}
   
   /**
    * Nesting count: the thread is registered with the agent on the change from 0 to 1 and removed
    * when the count returns to 0.
    */
   private int blockedCount = 0;
   /**
    * Set true by execute before start or notifyAll, and false once an operation ends. The wait
    * loop in run blocks while it is false.
    */
   private boolean running = false;   
   private Object flag = new ThreadFlag();   
   
   private int operation;
   private String methodName; 
   private Object object;
   private AbstractDocument page;
   private HttpRequestData requestData;
   
   /**
    * Cleared by shutdown or on ThreadDeath to end the run loop.
    */
   private boolean keepRunning = true;

   public AjaxSwingThread(AjaxSwingThreadGroup group)
   {
      // Passes a null Runnable so the overridden run does the work. The group must be an
      // AjaxSwingThreadGroup, because every lookup casts it.
      super(group, (Runnable)null);
      TraceMgr.trace(this,"constructor");
   }

   public void run()
   {
      AjaxSwingThread oldPrimeThread;
      ClassLoader oldContextClassLoader; 
      
      while (keepRunning)
      {
      	// Saved so the group's prime thread can be put back after this pass.
      	oldPrimeThread = ((AjaxSwingThreadGroup)getThreadGroup()).getPrimeThread();
      	oldContextClassLoader = null;

		try 
		{
		   // set thread group prime thread
			((AjaxSwingThreadGroup)getThreadGroup()).setPrimeThread(this);
	   
			ClassLoader agentClassLoader = ((AjaxSwingThreadGroup)getThreadGroup()).getClientAgent().getClassLoader();
			if (agentClassLoader != null)
			{	   
			   // set context classloader
				this.setContextClassLoader(agentClassLoader);
			}
	   
			if (getClientAgent().getEventQueue() != null){	   
			   // set AWT prime thread
					AWTHelper.setPrimeThread(getClientAgent().getEventQueue(), this);
					
				if (agentClassLoader != null){
					// set context classloader
					oldContextClassLoader = SafeAWTHelper.getDispatchThread(getClientAgent().getEventQueue()).getContextClassLoader();
					SafeAWTHelper.getDispatchThread(getClientAgent().getEventQueue()).setContextClassLoader(agentClassLoader);
				}
			}
      
			// set repaint manager   
			RepaintManager.setCurrentManager(getClientAgent().getRepaintManager());
			
			// do work
			switch(operation)
			{
				case VOID_METHOD_VOID:
					doVoidMethodVoid();
					break;
				case EMULATE_REQUEST:
					doEmulateRequest();
					break;
			}
		}
		catch (Throwable x)
      	{
			// ThreadDeath wakes waiters, stops the loop and is rethrown. Any other throwable is
			// recorded and the loop goes on.
			if (x instanceof ThreadDeath)
         {
				// readjust run state
				raiseFlag();
				keepRunning = false;
					throw (ThreadDeath) x;
         }
			getClientAgent().setException(x);
      	}
		finally
		{
			// restore the dispatch thread's context classloader
			if(oldContextClassLoader != null && getClientAgent() != null && getClientAgent().getEventQueue() != null){
				SafeAWTHelper.getDispatchThread(getClientAgent().getEventQueue()).setContextClassLoader(oldContextClassLoader);
			}
		}
		
		// reset prime threads
		((AjaxSwingThreadGroup)getThreadGroup()).setPrimeThread(oldPrimeThread);
			
		if (getClientAgent() != null && getClientAgent().getEventQueue() != null)
			AWTHelper.setPrimeThread(getClientAgent().getEventQueue(),	oldPrimeThread);
			
	   // release thread
	   //
	   running = false; 
	   TraceMgr.trace(this,"running = false, raising flag...",6);
	   // Wakes any thread waiting on flag for this operation to finish.
	   raiseFlag();

			// reset the Thread properties so we do not keep references
	   resetData();
	   
	   ((AjaxSwingThreadGroup)getThreadGroup()).releaseThread(this);
			
	   if (keepRunning)
	   {
			// wait to be invoked again.
			synchronized (this)
			{
				try
		         {
		            // running is checked under the same lock that execute holds when it sets it,
		            // so a call to execute made before the wait begins is not lost.
		            while (!running)
		            {
		               wait();
		            }
		            running = true;
		            TraceMgr.trace(this,"running = true",6);
		         }
				catch (Exception x)
		         {
					// An interrupt, such as the one from shutdown, ends the thread here.
					return;
		         }
			}
	   }
      }
   }

	public void runMethod(ClientAgent clientAgent, Object object, String methodName)
         throws Exception
    {
	   // A thread that is still busy can't take a second operation.
	   if (isRunning())
	   {
	      TraceMgr.trace(this,"This thread = " + toString() + ", currentThread = " + Thread.currentThread().toString(),1);
	      Thread.currentThread().dumpStack();
	      throw new AjaxSwingException("Internal error in runMethod, the thread is already running");
	   }
	   operation = VOID_METHOD_VOID;
	   this.object = object;
	   this.methodName = methodName;
	   execute();
	}

	public void emulateRequest(AbstractDocument page, HttpRequestData data)
         throws Exception
    {
	   if (isRunning())
	   {
	      TraceMgr.trace(this,"This thread = " + toString() + ", currentThread = " + Thread.currentThread().toString(),1);
	      Thread.currentThread().dumpStack();
	      throw new AjaxSwingException("Internal error in emulateRequest, the thread is already running");
	   }
	   TraceMgr.trace(this,"emulateRequest on " + getName());
	   operation = EMULATE_REQUEST;
	   this.page = page;
	   requestData = data;
	   execute();
	}

	/**
	 * Synchronized so that setting running and calling notifyAll pair with the wait in run. The
	 * first call starts the thread.
	 */
	private synchronized void execute()
	{
	   running = true;
	   if (isAlive())
	   {
	      notifyAll();
	   }
	   else
	   {
	      start();
	   }
	}

	private final void doVoidMethodVoid()
         throws Exception
    {
	   if (TraceMgr.getCutoffLevel() > 5)
	   {
	      TraceMgr.trace(this,"->" + this + " do void method " + methodName,6);
	   }
	   // getMethod finds only public no-argument methods. The null arrays stand for no parameters
	   // and no arguments.
	   Method method = object.getClass().getMethod(methodName, null);
	   method.invoke(object, null);
	   if (TraceMgr.getCutoffLevel() > 5)
	   {
	      TraceMgr.trace(this,"<-" + this + " do void finished",6);
	   }
	}
	
/**
 * Perform the execution of emulate request on the EDT
 * 
 */
	private final void doEmulateRequest() 
         throws Exception
	{
	   TraceMgr.trace(this,"->" + this + " do emulate request");
	   // Blocks this worker until the dispatch thread runs the task. Errors are caught inside and
	   // recorded, so they don't come back out of invokeAndWait.
	   EventQueue.invokeAndWait(new Runnable(){
	     	public void run() {
		         try
		         {
		            if (TraceMgr.getCutoffLevel() > 5)  TraceMgr.trace(this,"-> AjaxSwingThread.emulateRequest " + Thread.currentThread(), 6);
		            page.getClientAgent().getWindowUpdater().emulateRequest(page, requestData);
		            if (TraceMgr.getCutoffLevel() > 5)  TraceMgr.trace(this,"<- AjaxSwingThread.emulateRequest " + Thread.currentThread(), 6);
		         } 
		         catch (Throwable x)
		         {
		            getClientAgent().setException(x);
		         }
	         }
	     	});
	   TraceMgr.trace(this,"<-" + this + " do emulate request finished");
	}


	/**
	 * setBlocked(true) twice and then setBlocked(false) leaves the count at 1, still registered.
	 * Another false brings it to 0 and removes the thread. At 0, false calls removeBlockedThread
	 * again.
	 */
	public void setBlocked(boolean blocked)
	{
	   if (TraceMgr.getCutoffLevel() > 4)
	   {
	      TraceMgr.trace(this,"setBlocked = " + blocked + ", this = " + this + ", count = " + blockedCount);
	   }
	   if (blocked)
	   {
	      blockedCount++;
	      if (blockedCount == 1)
	      {
	      	getClientAgent().addBlockedThread(this);
	      }
	      raiseFlag();
	   }
	   else
	   {
	      if (blockedCount > 0)
	      {
	         blockedCount--;
	      }
	      if (blockedCount == 0)
	      {
	      	getClientAgent().removeBlockedThread(this);
	      }
	   }
	   if (TraceMgr.getCutoffLevel() > 4)
	   {
	      TraceMgr.trace(this,"setBlocked = " + blocked + " returned");
	   }
	}

	public boolean isBlocked()
	{
	   return blockedCount > 0;
	}

	public boolean isRunning()
	{
	   return this.running;
	}

	public Object getFlag()
	{
	   return flag;
	}

	public void raiseFlag()
	{
	   TraceMgr.trace(this,"raiseFlag");
	   synchronized (getFlag())
	   {
	      getFlag().notifyAll();
	   }
	   TraceMgr.trace(this,"raiseFlag returned");
	}

	public ClientAgent getClientAgent()
	{
	   return ((AjaxSwingThreadGroup)getThreadGroup()).getClientAgent();
	}

	public void resetData()
	{
	   this.object = null;
	   this.page = null;
	   this.requestData = null;
	   // This drops the block count by one only, not to zero.
	   setBlocked(false);
	}

	public String toString()
	{
	   return "AjaxSwing" + super.toString();
	}
	
	public AjaxSwingThreadGroup getAjaxSwingThreadGroup()
	{
	   return (AjaxSwingThreadGroup)super.getThreadGroup();
	}
	
	/**
	 * The interrupt breaks the wait in run. With keepRunning false, a running pass ends its loop
	 * after the current operation.
	 */
	public void shutdown(){
		  TraceMgr.trace(this,"Shutting down thread "+this.toString());
		  keepRunning = false;
		  this.interrupt();
	}
	
	//constants
	public static final int VOID_METHOD_VOID = 0;
	public static final int EMULATE_REQUEST = 1;
	
}
