package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.net.InetAddress;
import java.security.AccessControlException;
import java.security.Permission;

/**
 * Intercepts exit; every other permission check goes to the manager installed before this one was
 * created.
 */
public final class AjaxSwingSecurityManager 
	extends SecurityManager 
{
	/**
	 * Captured at construction; null when no manager was installed, and delegated checks are then
	 * skipped.
	 */
	protected SecurityManager oldSecurityManager 
		= System.getSecurityManager();


/** On exit, exits the current client agent unless called from setDefaultCloseOperation. */
	public void checkExit(int status) 
	{
		TraceMgr.trace(this,"checkExit");
		// While enabled, the previous manager is never consulted for exit.
		if (checkExit)
		{
			if ( !isSetDefaultCloseOperation() )
			{
			    ClientAgent agent = AjaxSwingToolkit.getCurrentAgent();
			    if ( agent!=null)
			        agent.exit();
			}
		}
		else if (oldSecurityManager != null)
			oldSecurityManager.checkExit(status);
	}
	
	public boolean isSetDefaultCloseOperation() 
	{
		// JFrame.setDefaultCloseOperation calls checkExit to probe EXIT_ON_CLOSE; finding it in
		// the stack text keeps that probe from exiting the agent.
		Exception e = new RuntimeException();
		java.io.StringWriter writer = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(writer));
		String stackTrace = writer.toString();
		
		return (stackTrace.contains("javax.swing.JFrame.setDefaultCloseOperation"));
	}

	public void checkPermission(Permission perm) 
	{
		if (oldSecurityManager != null)
			oldSecurityManager.checkPermission(perm);
	}


	public void checkPermission(Permission perm, Object context) 
	{
		if (oldSecurityManager != null) 
			oldSecurityManager.checkPermission(perm, context);
	}

/** Initially true, this enables the checkExit handling.
 */	     
	private static boolean checkExit = true;

	/**
	 * Enables or disables the checkExit handling.
	 */
	
	public static void setCheckExit(boolean check){
		checkExit = check;
	}
	
	
	/**
	 * Determines if a permission denoted by a throwable is an Exit
	 * 
	 * @param x
	 * @return
	 */
	public static boolean isExitException(Throwable x){
		// Matches only an AccessControlException whose permission name is exactly "exitVM", the
		// throwable itself or one of its causes (an event handler's exception is wrapped).
		if ( x instanceof AccessControlException){
			if ( ((AccessControlException)x).getPermission().getName().equals("exitVM")) {
				return true;
			}
		}
		return x != null && isExitException(x.getCause());
	}
 	
	public static boolean DUMMY_MODE = true;
	public static boolean LIMIT_MODE = true;
	/** Usage data is submitted for every edition while set. */
	public static boolean MONITOR = false;
	
	public static int DUMMY_LIMIT = 3;
	public static int CONNECTIONS_LIMIT = 3;
	public static int EDITION_TYPE = 0;

	public static int EDITION_STD = 0;
	public static int EDITION_PRO = 1;
	public static int EDITION_ENT = 3;
	public static int EDITION_UNL = 5;
	
	// internal names
	public static final String PRODUCT_NAME = "AjaxSwing";

	public static final String EVAL_EXCEPTION_TEXT = "Evaluation version is "+
		"limited to the number of requests it can process. "+
		"Please register to obtain the full-featured version. "+
		"Visit us at http://www.examplesoft.example to obtain more information. "+
		"Thank you for using "+ PRODUCT_NAME+"!";

	public static final String BROKEN_VERSION_TEXT = "Internal error in "+PRODUCT_NAME+", "+
		"Please contact ExampleSoft for help. http://www.examplesoft.example";

	public static final String MAX_APP_TEXT  = "The maximum allowed number of applications "+
      "has been reached. "+
	    "Please contact ExampleSoft at <A HREF=\"http://www.examplesoft.example\">"+
      "http://www.examplesoft.example</A> "+
	    "to upgrade your edition of " +PRODUCT_NAME;
    
	public static final String MAX_CON_TEXT  = "The maximum allowed number of concurrent clients "+
		"has been reached. "+
		"Please contact ExampleSoft at <A HREF=\"http://www.examplesoft.example\">"+
		"http://www.examplesoft.example</A> "+
		"to upgrade your edition of " +PRODUCT_NAME;
	
	/** used to verify that the version has not been modified to disable some functionality
	 * 
	 * @param text
	 */
	public static void assertUnbrokenEdition(String text) {
		// Passes when limit mode is off or the text still contains the product name; otherwise
		// throws an Error, which handlers catching Exception do not intercept.
		if ( !LIMIT_MODE || text.indexOf(PRODUCT_NAME) != -1 )  return;
		throw new Error ( BROKEN_VERSION_TEXT );
	}
	
	
	/**
	 * Returns null on any failure, such as a missing licence file or an unresolvable local host.
	 */
	public static com.syveza.core.AppProperties initLicense(boolean trace) {
		com.syveza.core.AppProperties props = null;
		try {
			props = new com.syveza.core.AppProperties(Utilities.getConfFullPath("ajaxswing.lic"), false);
			   //
			   // determine host properties
			   //
			   InetAddress localhost = InetAddress.getLocalHost();
			   // Host name and address are added to the loaded licence properties.
			   props.put("localhost.name", localhost.getHostName());
			   props.put("localhost.address", localhost.getHostAddress());
			   if ( trace ) {
				   TraceMgr.trace("localhost.name=" + props.get("localhost.name"));
				   TraceMgr.trace("localhost.address=" + props.get("localhost.address"));
			   }
			   if ( trace ) TraceMgr.trace("Determined all server properties");
			   return props;
		} catch ( Throwable x){
			if ( trace ) TraceMgr.trace("Determined server properties");
		}
		return null;
	}

}
