/*
 * Loads per-application property sets from a config directory and merges each over its parent
 * chain, so that a lookup returns fully inherited values. Only files ending in ".properties" whose
 * first line contains "AjaxSwing properties" are kept, keyed by the lowercased name before the
 * first dot. After loading, prepareProperies replaces every raw set with one merged over its
 * parent, which defaults to "default". One shared instance sits in a volatile static that
 * getInstance creates lazily and init replaces. A "default" file must be present, because the
 * constructor reads it once resolution is done.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AjaxSwingPropertiesManager {
	private static int _TRACE_LEVEL = 6;
	
	/**
	 * Volatile so that the unlocked first check in getInstance sees a fully built manager.
	 */
	private static volatile AjaxSwingPropertiesManager wcpMgr = null;
	/**
	 * Maps each lowercased application name to its resolved properties.
	 */
	private HashMap wcpMap;
	
	/**
	 * Wraps a ready map without scanning a directory or resolving parents.
	 */
	private AjaxSwingPropertiesManager(HashMap props){
		this.wcpMap = props;
	}

	private AjaxSwingPropertiesManager(String configDirectoryFileName) {
		TraceMgr.trace(this, "constructor, config directory = " + configDirectoryFileName, _TRACE_LEVEL);
		
		File configDir = new File(configDirectoryFileName);
		if (!configDir.exists()) {
			throw new AjaxSwingException("Config directory <" + configDirectoryFileName + "> does not exist");
		}
		if (!configDir.isDirectory()) {
			throw new AjaxSwingException("File <" + configDirectoryFileName + "> is not a directory ");
		}

		// scan the config directory for .properties files.
		//
		String[] propFiles = configDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (!name.toLowerCase().endsWith(".properties")) {
					return false;
				} else {
					RandomAccessFile file = null;
					try {
						// Opens the file read-only and reads just its first line to test for the
						// marker text.
						file = new RandomAccessFile(new File(dir, name), "r");
						String header = file.readLine();
						if (header != null && header.indexOf("AjaxSwing properties") != -1) {
							return true;
						} else {
							return false;
						}
					} catch (Exception x) {
						TraceMgr.trace(this, "Failed to read properties file " + name, x);
						return false;
					} finally {
						try {
							if (file != null) file.close();
						} catch (Exception x) {
							TraceMgr.trace(this, "Failed to close properties file " + name,	x);
						}
					}
				}
			}
		});

		HashMap props = new HashMap();
		for (int i = 0; i < propFiles.length; i++) {
			try {
				String fileName = configDirectoryFileName + File.separatorChar + propFiles[i];
				// The key is cut at the first dot, so "Calc.properties" becomes "calc" and
				// "my.app.properties" becomes "my".
				String appName = propFiles[i].substring(0, propFiles[i].indexOf('.'));
				props.put(appName.toLowerCase(), new AjaxSwingProperties(fileName));
			} catch (Exception e) {
				TraceMgr.trace(this, "constructor, property file <" + propFiles[i] + "> can not be read.", e);
				// Unlike the filter, a failure to load a matching file aborts construction.
				throw new AjaxSwingException("Property file <" + propFiles[i] + "> can not be read.", e);
			}
		}// for

		TraceMgr.trace(this, "total number of properties = " + propFiles.length, _TRACE_LEVEL);

		// Parents must be resolved before the map is published and before "default" is read below.
		prepareProperies(props);
		this.wcpMap = props;
		AjaxSwingProperties.humanComponentNames = getAppProperties("default").getBooleanProperty("html.humanComponentNames", false);
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and init runs under
	 * the same class lock.
	 */
	public static AjaxSwingPropertiesManager getInstance() {
		if (wcpMgr == null) {
			synchronized (AjaxSwingPropertiesManager.class) {
				if (wcpMgr == null) {
					AjaxSwingPropertiesManager.init(Utilities.getConfDir());
				}
			}
		}
		return wcpMgr;
	}

	/**
	 * Replaces any existing instance unconditionally, rescanning the directory.
	 */
	public static synchronized void init(String configDirectoryFileName) {
		wcpMgr = new AjaxSwingPropertiesManager(configDirectoryFileName);
	}

	/**
	 * Setup parent-child relationships.
	 * 
	 * @param props
	 */
	protected static void prepareProperies(HashMap props) {
		// Shared across all applications, so each parent is resolved once even when several
		// children use it.
		HashMap resolvedProps = new HashMap();

		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
			String appName = (String) i.next();
			AjaxSwingProperties appProps = (AjaxSwingProperties) props.get(appName);
			// A fresh stack for each top-level application, so a cycle is only reported along one
			// chain.
			ArrayList callStack = new ArrayList();
			resolvePropertiesTree(appName, appProps, props, resolvedProps, callStack);
		}

	}

	/**
	 * Resolve properties tree of application <code>appName</code>.
	 * 
	 * @param appName
	 * @param appProps
	 * @param allProps
	 *            map that contains all properties
	 * @param resolvedProps
	 *            map that contains already resolved properties
	 * @param callStack
	 *            list of apps that we have started to resolve, used to detect circular references
	 * @throws AjaxSwingException
	 */
	protected static void resolvePropertiesTree(String appName, AjaxSwingProperties appProps, HashMap allProps,	HashMap resolvedProps, ArrayList callStack) 
	{
		String parentName = appProps.getParentName();
		if (parentName == null) {
			parentName = "default";
		} else {
			// Lowercased so that it matches the lowercased map keys.
			parentName = parentName.toLowerCase();
		}

		// validate there is a parent, if not, then fail with an exception.
		//
		AjaxSwingProperties parentProps = (AjaxSwingProperties) allProps.get(parentName);
		if (parentProps == null) {
			throw new AjaxSwingException("Configuration file " + appName + ".properties refers to a parent property file \"" + parentName + ".properties\" that does not exist in the config directory.");
		}

		// check if there wasn't a circular reference
		//
		if (callStack.contains(parentName)) {
			throw new AjaxSwingException("Configuration file " + appName + ".properties refers to a parent property file \"" + parentName + ".properties\" that contains a circular reference to " + appName);
		}

		callStack.add(appName);

		AjaxSwingProperties resolvedParentProps = null;

		// "default" is the root: it is used as loaded and is not merged with anything above it.
		if (parentName.equals("default")) {
			resolvedParentProps = parentProps;
		} else {
			resolvedParentProps = (AjaxSwingProperties) resolvedProps.get(parentName);
			if (resolvedParentProps == null) {
				resolvePropertiesTree(parentName, parentProps, allProps, resolvedProps, callStack);
				resolvedParentProps = (AjaxSwingProperties) resolvedProps.get(parentName);
				if (resolvedParentProps == null) {
					throw new AjaxSwingException("Internal error, failed to resolve properties for parent " + parentName);
				}
			}
		}

		AjaxSwingProperties resolvedAppProps = new AjaxSwingProperties();
		// The parent is copied first and the app second, so app values win: default x=1 and app
		// x=2 give x=2.
		resolvedAppProps.putAll(resolvedParentProps);
		resolvedAppProps.putAll(appProps);
		resolvedAppProps.init(appName);
		// Replacing the value under an existing key is not a structural change, so the key
		// iteration in prepareProperies goes on. Children then see the merged set.
		allProps.put(appName, resolvedAppProps);
		resolvedProps.put(appName, resolvedAppProps);
	}

	// Returns the resolved properties of the given application (case-insensitive).
	//
	public AjaxSwingProperties getAppProperties(String appName) {
		// Lowercased to match the keys, so "Calc" and "calc" find the same entry.
		AjaxSwingProperties props = (AjaxSwingProperties)wcpMap.get(appName.toLowerCase());
		if ( props == null ) {
			throw new AjaxSwingException("Failed to find application properties file for app " + appName);
		}
		return props;
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getPropertiesMap(){
		return wcpMap;		
	}
}
