package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.TraceMgr;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This thread will check for old temporary files and delete them.
 * 
 */
public class TemporaryFileRemover extends Thread {

	/**
	 * 
	 * @param	helper		A reference to the servlet's {@link ServletHelper} instance.   
	 * @param	appDescs	The application descriptors whose temporary directories are cleaned up.
	 */
	public TemporaryFileRemover(ServletHelper helper, Hashtable appDescs) {
		this.helper = helper;
		// appDescs is static, so this assignment replaces the table for every instance of the
		// class, not just this one.
		this.appDescs = appDescs; 
	}
	
	ServletHelper helper;
	protected static Hashtable appDescs = new Hashtable();
	
	private boolean allowDelete(File file) {
		Iterator allApps = appDescs.values().iterator();
		while (allApps.hasNext()) {
			AppDesc appDesc = (AppDesc) allApps.next();
			Iterator allAgents = appDesc.getAgents();
			while (allAgents.hasNext()) {
				ClientAgentRemote agent = (ClientAgentRemote) allAgents.next();				
			}
		}
		return false;
	}
	
	public void run() {
		// The loop runs only while the helper still names this thread as its remover thread.
		// Pointing the helper at another thread, or clearing it, ends the loop once the current
		// pass or sleep finishes. An interrupt only cuts the sleep short, and the condition is
		// then checked again.
		while (helper.getRemoveTemporaryFileThread() == Thread.currentThread()) {
			try {
				Enumeration apps = appDescs.elements();
				while (apps.hasMoreElements()) {
					AppDesc appDesc = (AppDesc) apps.nextElement();
					String dirPath = appDesc.getTempDirPath();
				    File tempDir = new File(dirPath);
					if (tempDir.exists()) {
						File[] files = tempDir.listFiles();
						for (int i=0;i<files.length; i++) {
							try {
								// Only if files satisfy criteria for deletion should they be deleted
								// This criteria depends on the configuration
								if (shouldDeleteTempFile(files[i])) { 
									// See if there are any active agents that use this file
									// If so, don't delete the file
									boolean delete = true;
									// Every agent is still walked after a match, but once delete
									// is false the inner loop no longer scans that agent's files.
									Iterator allAgents = appDesc.getAgents();
									while (allAgents.hasNext()) {
										ClientAgentRemote agent = (ClientAgentRemote) allAgents.next();
										Iterator agentFiles = agent.getTempFiles().iterator();
										while (agentFiles.hasNext() && delete) {
											File fl = new File(agentFiles.next().toString());
											// Canonical paths are compared so that two spellings
											// of the same file, such as relative and absolute
											// forms, still count as a match.
											if (fl.getCanonicalPath().equals(files[i].getCanonicalPath())) {
												delete = false;
												break;
											}
										}
									}
									if (delete) {
										TraceMgr.trace(this, "Deleting file "+files[i], 6);
										files[i].delete();
									}
								}
							} catch (Exception x) {
								TraceMgr.trace(this, "Failed to delete temporary file "+files[i], x);
							}
						}
					}
				}
			} catch (Exception ex) {
				TraceMgr.trace(this, "Failed to clean up temporary files", ex);
			}
			try {
				// 1000*60*60 = 3,600,000 ms between passes, after a failed pass too.
				Thread.sleep(1000*60*60); // One hour pause 
			} catch (InterruptedException ix) { 
			} 
		}
	}
	
	/**
	 * Identify whether a temporary file should be deleted.<P> This will check for the property 
	 * <br><code>agent.cleanupTempFiles</code>. <br>If the value is "<code>session</code>" then 
	 * this method will always return <b>true</b> to allow the file to be analyzed for deletion.
	 * Otherwise, if the property "<code>agent.cleanupTempFiles</code>" has the value 
	 * "<code>afterTime</code>", a file smaller than the size defined by property 
	 * <code>agent.cleanupTempFiles.smallerThan</code> (in KB, <b>1024</b> by default) is always 
	 * eligible, and any other file only if its age is at least <code>X</code> hours, where 
	 * <code>X</code> is defined by property <code>agent.cleanupTempFiles.afterTime</code> 
	 * (<b>24</b> by default).
	 *  
	 * 
	 * @param file A reference to the File that is being analyzed.
	 * @return		true	If the file is deemed to be eligible for deletion based on the set rules.
	 */
	public static boolean shouldDeleteTempFile(File file) {
		// Properties are read on every call, so changed settings apply from the next pass.
		AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
		// Check if there is a property indicating that the temp files must be deleted after a certain time
		if ("afterTime".equals(props.getProperty("agent.cleanupTempFiles", "session"))) {
			// Example: the default 1024 KB becomes 1,048,576 bytes. Any file shorter than that is
			// eligible at once, whatever its age.
			long startFromSize = props.getIntProperty("agent.cleanupTempFiles.smallerThan", 1024);
			startFromSize *= (1024); // Comparing with KB
			if (file.length() < startFromSize) return true;
			// Get the amount of time (in hours) after which files are removed
			long timeToDelete = props.getIntProperty("agent.cleanupTempFiles.afterTime", 24);
			// Hours become milliseconds in long arithmetic, e.g. 24 gives 86,400,000, so large
			// hour values do not overflow int.
			timeToDelete = timeToDelete * 1000 * 60 * 60;
			if ((new Date().getTime() - file.lastModified()) >= timeToDelete) return true;
			return false;
		} 
		// In "session" mode, the default, and for any value other than "afterTime", every file is
		// eligible. Only files still listed by an agent are kept.
		return true;
	}

}
