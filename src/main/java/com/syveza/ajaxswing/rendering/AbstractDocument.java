package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * This is an abstract implementation of a renderable document. See also {@link AbstractDocumentRenderer}.
 * 
 * @see Document
 * @see DocumentRenderer
 */
public abstract class AbstractDocument extends Observable implements Document {
	
	/** A rendering context that document provides to the rendering helper objects */
	protected RenderContext context = new RenderContext();
	
	/**
	 * Free-form per-document properties; this class only hands the map out and never reads it.
	 */
	private Map props = new HashMap();
	
	private ClientAgent agent;
	
	private boolean partialUpdateAllowed;
	
	private String redirectURL;
	
	private String title = "";

	private AbstractDocumentRenderer documentRenderer;
	
	/*-----------------------------------------------------------
	 * Base setup infrastructure
	 *-----------------------------------------------------------*/
	
	public void reset( boolean complete ) {
		// clean up redirect url
		redirectURL = null;
	}
	
	/**
	 * Assigns the agent and takes the agent's page renderer as this document's renderer;
	 * reset(true) runs last, so it sees both.
	 */
	public void setClientAgent( ClientAgent agent ) {
		this.agent = agent;
		setDocumentRenderer(agent.getPageRenderer());
		reset(true); // set the rest up for the first time
	}

	public RenderContext getRenderContext() {
		return this.context;
	}
	
	public Map getProps() {
		return props;
	}

	
	private String themeName;

	/**
	 * Read once and cached; later changes to "html.theme" are not seen. Defaults to "AjaxSwing".
	 * Needs the client agent to be set first.
	 */
	public String getThemeName() {
		if (themeName ==null) {
			themeName = this.getClientAgent().getProps().getProperty("html.theme", "AjaxSwing"); //$NON-NLS-1$
		}
		return themeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public ClientAgent getClientAgent() {
		return agent;
	}

	public void setComponentDirty( Component component, boolean dirty ) {
		// default implementation - no-op
	}
	/*-----------------------------------------------------------
	 * Rendering run management/guidance infrastructure
	 *-----------------------------------------------------------*/
	/**
	 * Lets the object know that rendering operation is about to start
	 */
	public void beforeRender() {
		// The guard avoids building the trace string unless level-6 tracing is on.
		if ( TraceMgr.getCutoffLevel() > 5 ) {
			TraceMgr.trace(this, "beforeRender, blocked windows size = " + this.getRenderContext().blockedWindows.size(), 6); //$NON-NLS-1$
		}
		this.getRenderContext().reset();
	}
	/**
	 * Lets the object know that rendering operation has completed. No more components should be touched before next rendering operation
	 */
	public void afterRender() {
		TraceMgr.trace(this, "afterRender", 6); //$NON-NLS-1$
		// Error fields are cleared after each render, so an error message appears in one rendered
		// page only.
		this.getRenderContext().errorMessage = null;
		this.getRenderContext().errorMessageTitle = null;
		this.getRenderContext().errorMessageAutoRefreshText = null;
		this.getRenderContext().errorRefreshTime = 0;
	}
	
	/**
	 * Call this method to guide the peer whether this document is prepared to provide an incremental update in respose to event. This method needs to be called only immediately before the document is renderer.
	 */
	public void setPartialUpdateAllowed(boolean partialUpdateAllowed) {
		// The trace call uses the default level, so the check keeps it to cutoff levels of 6 and
		// above.
		if ( TraceMgr.getCutoffLevel() >= 6) {
			TraceMgr.trace(this, "setPartialUpdateAllowed = " + partialUpdateAllowed); //$NON-NLS-1$
		}
		this.partialUpdateAllowed = partialUpdateAllowed;
	}
	
	public boolean isPartialUpdateAllowed() {
		return this.partialUpdateAllowed;
	}
	
	public void setRedirectURL(String url) {
		if ( TraceMgr.getCutoffLevel() >= 6) {
			TraceMgr.trace(this, "setRedirectURL to " + url); //$NON-NLS-1$
		}
		this.redirectURL = url;
	}
	
	public String getRedirectURL() {
		return this.redirectURL;
	}
	
	protected String docsURL;
	
	public String getDocsURL() {
		// Falls back to the agent's server URL when "html.docsURL" is absent. The value is only
		// cached once non-null.
		if( docsURL == null ) {
			docsURL = getClientAgent().getProps().getProperty( "html.docsURL" ); //$NON-NLS-1$
			if( docsURL == null ) {
				docsURL = getClientAgent().getInitData().serverURL;
			}
		}
		return docsURL;
	}
	
	protected String themeDocsURL;
	
	public String getThemeDocsURL() {
		if( themeDocsURL == null ) {
			// For example, a docs URL "D" and the theme "AjaxSwing" give "D/AjaxSwing_docs".
			themeDocsURL = getDocsURL() + "/" + getThemeName() + "_docs"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return themeDocsURL;
	}
	/**
	 * Returns the next component name index
	 */
	public abstract int getNextComponentNameIndex( Object container );

	public AbstractDocumentRenderer getDocumentRenderer() {
		return this.documentRenderer;
	}
	

	/**
	 * Sets the renderer of this document
	 */
	public void setDocumentRenderer(AbstractDocumentRenderer pageRenderer) {
		this.documentRenderer = pageRenderer;
	}

}
