package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.peer.ClientAgentBase;
import com.syveza.ajaxswing.gui.peer.LicenseManagerDup;
import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.ajaxswing.v4.render.TemplateRenderer;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This <code>AbstractDocumentRenderer</code> is a base implementation of page renderer abstraction layer. It includes methods for setting up a rendering infrastructure and executing rendering operation.
 *
 */
public abstract class AbstractDocumentRenderer implements DocumentRenderer {
	
	
	/**
	 * When true, caps how many non-"com.syveza." renderers and template files are loaded.
	 */
	public static boolean LIMIT_MODE = true;
	
	private static boolean licenseVerified = false;
	
	//FD Default renderer used when no custom renderers can be found
	protected ComponentRenderer defaultComponentRenderer;
	
	private static boolean dummyField1 = true;
	private static boolean dummyField2 = false;
	
	//FD Custom Renderers
	protected Hashtable componentRenderersMap = new Hashtable();
	
	protected int inflateWidth;
	protected int inflateHeight;
	
	/**
	 * Constructs the renderer.
	 */
	public AbstractDocumentRenderer() {
		TraceMgr.trace(this, "constructor"); //$NON-NLS-1$
		// The flag is set before the license calls, so they run at most once per class load, even
		// if they throw.
		if( !licenseVerified ) {
			//Verify License
			licenseVerified = true;
			AppProperties licenseProps = ClientAgentBase.initLicense(false);
			LicenseManagerDup.initInstance(licenseProps);
		}
		
		// Renderers are loaded from the current agent's properties, so each renderer instance
		// holds its own map.
		initRenderers();
	}
	
	
	protected void renderWindow( Document page, Window window ) throws Exception {
	}


	public abstract Document createDocument() throws Exception;
	
	/**
	 * This method is called by session to signal that rendering operation should begin. The Document is roughly ready, meaning that the entire peer tree and rendering infrastructure has been set up.
	 * <p/>
	 * Special consideration should be given to a scenario when a program uses showDialog() method to display another window in a "modal" fashion, i.e. wait for MouseEvent before returning control to the program logic. In such event different actions should be taken depending on the actual implementation.
	 * 
	 *
	 */
	public abstract Document renderDocument( ClientAgent agent, List<Window> windows) throws Exception;
	
	/**
	 * This is a post-creation initialization routine for Documents
	 */
	public void initializeDocument(Document doc) {
		TraceMgr.trace(this, "Initializing the document...", 6); //$NON-NLS-1$
		
		// Map value order is unspecified. The first failing renderer stops the loop, and later
		// ones are not initialized.
		Iterator renderers = componentRenderersMap.values().iterator();
		while( renderers.hasNext() ) {
			ComponentRenderer renderer = (ComponentRenderer) renderers.next();
			try {
				renderer.initialize();
			} catch( Throwable x ) {
				TraceMgr.trace(this, "Component renderer initializeDocument() failed for " + renderer.getClass().getName(), 1 ); //$NON-NLS-1$
				// A failure is wrapped unchecked, so document setup fails instead of rendering
				// with a half-initialized renderer.
				throw new RuntimeException( x );
			}
		}
	}
	
	public ComponentRenderer getComponentRenderer( String className ) {
		return (ComponentRenderer) componentRenderersMap.get(className);
	}
	
	/**
	 * Walks up the class chain and uses the first renderer registered under a class name. If none
	 * matches, the default renderer is used.
	 */
	public ComponentRenderer getComponentRenderer( Object component ) {
		//FD Walk the class inheritance to find a suitable renderer for this component
		ComponentRenderer renderer = null;
		Class c = component.getClass();
		
		while (c != Object.class ) {
			renderer = getComponentRenderer ( c.getName() );
			if ( renderer != null ) break;

			c = c.getSuperclass(); // try parent
		}
		
		if( renderer==null ) {
			renderer = this.defaultComponentRenderer;
		}
		// Caches the match under the exact class name, so the next lookup for that class is a
		// single get. This also covers a default-renderer fallback.
		if ( c != component.getClass() ) { // not registered for the exact class, so register the found renderer for it
			this.componentRenderersMap.put(component.getClass().getName(), renderer );
		}
		return renderer;
	}
	
	 private void initRenderers() {
		 TraceMgr.trace(this, "Initializing custom renderers...", 6); //$NON-NLS-1$
         ClientAgent agent = ClientAgent.getCurrentInstance();
         
         if( agent != null ) {
	         Enumeration keys;
	         
	         int customRenderersCount = 0;
	         	        	
	         //FD Put default renderers
	         if( !agent.getProps().containsKey( "renderer.java.awt.Component" ) ) {
	        	 agent.getProps().put("renderer.java.awt.Component", "com.syveza.ajaxswing.v4.render.DefaultComponentProcessor"); //$NON-NLS-1$ //$NON-NLS-2$
	         }
	         
	         if( !agent.getProps().containsKey( "renderer.org.jfree.chart.ChartPanel" ) ) {
	        	 agent.getProps().put("renderer.org.jfree.chart.ChartPanel", "com.syveza.ajaxswing.v4.render.SnapshotRenderer"); //$NON-NLS-1$ //$NON-NLS-2$
	         }
	         
	         if( !agent.getProps().containsKey( "renderer.javax.swing.JFileChooser" ) ) {
	        	 agent.getProps().put("renderer.javax.swing.JFileChooser", "com.syveza.ajaxswing.v4.render.DefaultJFileChooserProcessor"); //$NON-NLS-1$ //$NON-NLS-2$
	         }
	         
	         keys = agent.getProps().keys();
	         while( keys.hasMoreElements() ) {
	        	 String key = (String) keys.nextElement();
	        	 if( key.startsWith( "renderer." ) ) { //$NON-NLS-1$
	        		 String rendererClassName = agent.getProps().getProperty( key );
	        		 // "renderer." is 9 characters, so "renderer.javax.swing.JFileChooser" maps to
	        		 // "javax.swing.JFileChooser".
	        		 TraceMgr.trace(this, "Loading custom renderer " + rendererClassName + " for class " + key.substring( 9 ), 6 ); //$NON-NLS-1$ //$NON-NLS-2$
	        		 
	        		 rendererClassName = rendererClassName.trim();
	        		 
	        		 // Only classes outside "com.syveza." count. In limit mode the first one
	        		 // loads and the rest are skipped.
	        		 if( !rendererClassName.startsWith( "com.syveza." ) ) { //$NON-NLS-1$
	        			 customRenderersCount++;
	        			 if( customRenderersCount > 1 && LIMIT_MODE ) {
	        				//Don't load more "plugins" 
	        				continue;
	        			 }  
	        		 }
        				 
	        		 try {
	        			 Class rendererClass = agent.getClassLoader().loadClass( rendererClassName );
	        			 Object renderer = rendererClass.newInstance();
	        			 if( renderer instanceof ComponentRenderer ) {
	        				 this.componentRenderersMap.put( key.substring( 9 ), renderer );
	        				 TraceMgr.trace(this, "Sucessfully registered renderer", 6 ); //$NON-NLS-1$
	        			 } else {
	        				 throw new AjaxSwingException( "Error: Custom renderer " + rendererClassName + " does not implement interface ComponentRenderer" ); //$NON-NLS-1$ //$NON-NLS-2$
	        			 }
	        		 } catch( Throwable x ) {
	        			 TraceMgr.trace(this, "Failed to load custom renderer " + rendererClassName, x ); //$NON-NLS-1$
	        		 }
	        	 }
	         }
	         
	         
	         try {
	        	 //Scan templates/default-component for renderers
	        	 initTemplateRenderers( "default-component", agent );
	        	 
	        	 //Scan templates/custom-component for renderers
	        	 initTemplateRenderers( "custom-component", agent );
	        	 
	         } catch( Exception x ) {
	        	 // A template scan failure aborts the renderer's construction.
	        	 throw new RuntimeException( x );
	         }
         } else {
        	 TraceMgr.trace(this, "*** Warning: failed to determine the agent to load custom renderers", 3); //$NON-NLS-1$
         }
	 }
	 
	 
	//FD After creating the component renderesMap  search for template for custom component
	 //FD Called from initRenderers
	 protected void initTemplateRenderers( String subdirName, ClientAgent agent ) throws Exception {
	 	 
		 String dirName = Utilities.getConfFullPath( "templates" + File.separator + subdirName ); //$NON-NLS-1$
		 
	     File customComponentsDir = new File( dirName );
	     TraceMgr.trace(this, "Loading template renderers from " + customComponentsDir.getAbsolutePath(), 4 ); //$NON-NLS-1$
	     
	     //Find ".html" occurrences
	     File[] files = customComponentsDir.listFiles(  new FilenameFilter() {
			 public boolean accept(File dir, String name) {
				return name.endsWith(".html"); //$NON-NLS-1$
			}
	     });	     
	     
		 // Every template file shares this implementation and differs only by its template name.
		 Class rendererClass = agent.getClassLoader().loadClass( "com.syveza.ajaxswing.v4.render.TemplateRendererImpl" ); //$NON-NLS-1$
	     
	     if( files == null ) {
	    	 return;
	     }
	     
	     for( int i = 0; i < files.length; i++ ) {
	    	 if( files[i].isFile() ) {
	    		 
	    		 // The check uses the array index, which also counts non-file entries. In limit
	    		 // mode, only files at index 0 or 1 are registered.
	    		 if( i > 1 && LIMIT_MODE ) {
	    			//Don't load more "plugins"
	    			 return;
	    		 }
	    		 
	    		 TemplateRenderer renderer = (TemplateRenderer) rendererClass.newInstance();
	    		 
	    		 // The name is relative to the templates directory, e.g.
	    		 // "custom-component/MyWidget.html".
	    		 renderer.setTemplateName( subdirName + File.separator + files[i].getName() );
	    		 
	    		 String className = files[i].getName();
	    		 
	    		 // ".html" is 5 characters, so "MyWidget.html" registers under the class name
	    		 // "MyWidget".
	    		 if( className.endsWith( ".html" ) ) { //$NON-NLS-1$
	    			 className = className.substring( 0, className.length() - 5 );
	    		 }
	    	     
	         	 if( !this.componentRenderersMap.containsKey( className ) ) {
	         		 this.componentRenderersMap.put( className, renderer );
	         	 }

	    		 TraceMgr.trace(this, "Initialized template renderer for custom component " + className, 6 ); //$NON-NLS-1$
	    	 }
	    	 
	     }
	 }
	 
	/*
	 * Entry point for redirecting the client to a standard page; no-op by default
	 */
	public void redirectoToStandardPage(ClientAgent agent, int page, Throwable appException) throws Exception {
	}
	
}
