package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.FastSubmitHandler;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.core.URLParameterHandler;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxComponentState;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxResponse;
import com.syveza.ajaxswing.rendering.html.positioned.ComponentState;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;
import com.syveza.core.awt.ContainerIterator;
import com.metaparadigm.jsonrpc.MarshallException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * The basic implementation of an HTML client agent. Contains the implementation
 * for processing of the HTML request.
 *
 */
public class HTMLClientAgent extends ClientAgent {
	/**
	 * Cleared after the first request, which is always rendered without emulating any action.
	 */
	protected boolean firstRequest = true;
	/**
	 * Checked against zero before it is decremented, so a starting value of N allows N requests; a
	 * negative value counts away from zero and never trips the limit.
	 */
	protected int evalRequests = -1;

	/**
	 * Instantiates the client agent.
	 * 
	 * @param agentName
	 *            the name passed by the user
	 * @param appName
	 *            the application name passed by the user
	 * 
	 * @throws Exception
	 *             when the agent cannot be instantiated
	 */
	public HTMLClientAgent(String agentName, String appName) throws Exception {
		super(agentName, appName);
	}

	/**
	 * Processes an HTTP request: pings, fast submits, page refreshes and
	 * emulated user actions, then renders the response.
	 */
	@Override
	public HttpResponseData processHttpRequest(HttpRequestData requestData)
			throws RemoteException, Exception {
		long startTime = System.currentTimeMillis();
		if (TraceMgr.getCutoffLevel() >= 4) {
			TraceMgr.trace(this, "processHtmlRequest, action = "
					+ requestData.getAction(),
					4);
		}

		// if there is a request active, just update the client
		boolean wasAnotherRequestActive = false;
		// Read before taking requestLock, so a second normal request is downgraded to a refresh
		// and then waits for the active one. Fast submits are never downgraded.
		if (requestActive && !requestData.isFastSubmit()) {
			TraceMgr.trace(this, "Request processing is active, "
					+ "setting action to refresh",
					4);
			requestData.setAction("refresh");
			wasAnotherRequestActive = true;
		}
		// translate auto-update action
		if ("router.autoSubmit".equals(requestData.getAction())) {
			requestData.setAction("update");
		}

		// Serializes all requests of this agent; each step below relies on the request and
		// response data set here staying in place until the finally block.
		synchronized (requestLock) {
			try {
				requestActive = true;
				markThreadCount();

				// set the http data to the ClientAgent
				setRequestData(requestData);
				setResponseData(new HttpResponseData());

				// reset an exception that may be left over from a previous
				// request
				setException(null);

				// mark this thread as the client agent's
				ClientAgentManager.setMyAgent(Thread.currentThread(), this);

				// if updateBrowserChecks has more than zero it should wait
				// for these times and then reset the updateInterval
				if (updateBrowserChecks > 0) {
					// Counts down one request at a time; on reaching zero the saved interval is
					// restored, and it is not touched again until the count is set above zero.
					if (--updateBrowserChecks == 0) {
						setUpdateBrowserInterval(savedUpdateBrowserInterval);
					}
				}

				// this request has a separate routing path
				if (requestData.isActionPing()) {
					// Pings and fast submits return before initClient, the request counter and the
					// request filter, but the finally block still runs postProcessRequest.
					ping();
					return getResponseData();
				}
				// fast submit
				else if (requestData.getParams().get("__FastSubmit") != null) {
					handleFastSubmit(requestData);
					return getResponseData();
				}
				// pass the error message to the render context
				if (requestData.getErrorMessage() != null) {
					getHTMLPage().getRenderContext().errorMessage = requestData
							.getErrorMessage();
				}
				// initialize the client if needed
				String appParams = (String) requestData.getParams().get(
						"appParams");
				initClient(true, appParams);

				// The local copy keeps the original value for the check below after the field is
				// cleared.
				boolean firstRequest = this.firstRequest;
				this.firstRequest = false;

				// check if the limit was reached
				if (evalRequests == 0) {
					throw new AjaxSwingException("Evaluation version is "
							+ "limited to the number of requests it can "
							+ "process. Please register to obtain "
							+ "the full-featured version. Visit us at "
							+ "http://www.product-vendor.example to obtain more "
							+ "information. Thank you for using AjaxSwing!");
				}

				// A request rejected by the limit throws before this decrement, so the counter
				// stays at zero.
				evalRequests--;

				// increment the request counter
				// if another request is active then the counter is not
				// incremented
				if (!wasAnotherRequestActive) {
					// A request downgraded to a refresh keeps the id, so the page the client holds
					// still matches the next submit.
					++requestId;
				}

				// preprocess the request
				HttpResponseData filterData = getRequestFilter()
						.preProcessRequest(this);
				// A non-null filter response replaces everything else; no rendering or emulation
				// happens.
				if (filterData != null) {
					// abort, because the request filter supplied its own
					// response
					setResponseData(filterData);
					return getResponseData();
				}

				// set the redirect URL
				if (requestData.isReloadPage()) {
					page.setRedirectURL(((HTMLPage) page).getSubmitURL());
				}

				// on the first request, an empty request or a refresh there
				// is nothing to emulate
				if (firstRequest
						|| (requestData.getAction().length() == 0 && requestData
								.getParams().size() == 0)
						|| requestData.getAction().equals("refresh")) {
					getHTMLPage().setPartialUpdateAllowed(false);

					// call url param handlers
					handleURLParams(requestData);

					// nothing to do, render windows and return
					renderWindowsOrRedirect(requestData);
					return responseData;
				}
				// if a stale page was submitted, refresh it
				if (!requestData.isNewSession()
						&& requestData.getParams().size() != 0) {
					// After the increment the client must echo the id of the page it was given,
					// one less than the current id. For example, with the current id at 6 the
					// submit must carry 5; any other value re-renders the full page instead of
					// applying the stale input.
					if (getRequestId() - 1 != requestData.getRequestId()
					// if the submit is a fast one, we assume it is always true
							&& !requestData.isFastSubmit()) {
						TraceMgr.trace(this, "The page submitted is not the "
								+ "current page (current request id "
								+ "= " + getRequestId()
								+ ". Refreshing...", 3);
						getHTMLPage().setPartialUpdateAllowed(false);
						renderWindowsOrRedirect(requestData);
						return responseData;
					}
					// Any value other than "true", including a missing parameter, turns off
					// partial updates for this response.
					if (!"true".equals(requestData.getParams().get("__Ajax"))) {
						TraceMgr.trace(this, "disableAjax because "
								+ "AJAX parameter is not true");
						getHTMLPage().setPartialUpdateAllowed(false);
					}
				}
				// handle table page changes without a full request
				if (fastChageTablePage(requestData)) {
					// nothing to do, return
					return getResponseData();
				}
				// call url param handlers
				handleURLParams(requestData);

				// emulate the request...
				emulateRequest(requestData);

				// render all windows regardless of which window was
				// acted on
				renderWindowsOrRedirect(requestData);

				if (TraceMgr.getCutoffLevel() >= 3) {
					// Integer division, so the time is whole seconds: 1500 ms is logged as 1.
					long processTime = (System.currentTimeMillis() - startTime) / 1000;
					TraceMgr.trace(this, "processHttpRequest() completed "
							+ "in (s): " + processTime,
							3);
				}
			} catch (Throwable x) {
				// Replaces the response with a standard-page redirect; the finally block below
				// still runs after it.
				handleRequestException(x);
			} finally {
				// clear this thread mapping
				ClientAgentManager.clearMyAgent(Thread.currentThread());

				requestActive = false;

				// the request is always post processed
				getRequestFilter().postProcessRequest(this, responseData);

				// reset an existing exception
				setException(null);
				// don't update the browser
				setUpdateBrowser(false);
			}
			// Reached only after an exception or a full emulation; the earlier returns inside try
			// run the finally block first.
			return getResponseData();
		}
	}

	/**
	 * Calls the registered URL parameter handlers
	 * 
	 * @param requestData request data
	 */
	private void handleURLParams(HttpRequestData requestData) {
		// Driven by the registered keys, not by the request parameters. Handlers for one key run
		// in list order, and a key whose value is absent from the request is skipped.
		Enumeration keys = paramsHandlers.keys();
		while (keys.hasMoreElements()) {
			String key = String.valueOf(keys.nextElement());
			Object value = requestData.getParams().get(key);
			if (value != null) {
				Object handlerList = paramsHandlers.get(key);
				if (handlerList != null) {
					ArrayList list = (ArrayList) handlerList;
					for (int i = 0; i < list.size(); i++) {
						URLParameterHandler handler = (URLParameterHandler) list
								.get(i);
						handler.handle(this, requestData, key, value);
					}
				}
			}
		}
	}

	/**
	 * Handle fast submit
	 * 
	 * @param requestData request data
	 */
	private void handleFastSubmit(HttpRequestData requestData) {
		// Handlers are looked up by action name; with none registered, the response stays the
		// empty one created in processHttpRequest.
		Object handlerList = fastSubmitHandlers.get(requestData.getAction());
		if (handlerList != null) {
			ArrayList list = (ArrayList) handlerList;
			for (int i = 0; i < list.size(); i++) {
				FastSubmitHandler handler = (FastSubmitHandler) list.get(i);
				handler.handle(this, requestData, requestData.getAction());
			}
		}
	}

	/**
	 * Serves a table page change with a JSON update for that table alone. Returns true only if the
	 * table was found; returns false for other actions or when the client has pending changes.
	 */
	private boolean fastChageTablePage(HttpRequestData requestData)
			throws Exception, MarshallException {
		// support fast table page change
		if (requestData.getAction().startsWith("/tablePage")
				&& !requestData.hasClientChanges()) {
			// Expects an action of the form "/tablePageClick/<table>/<row>". For example,
			// "/tablePageClick/orders/40" gives table "orders" and first row 40. A non-numeric
			// last segment throws NumberFormatException.
			String expectedTableName = requestData.getAction().substring(
					"/tablePageClick/".length(),
					requestData.getAction().lastIndexOf("/"));
			int firstVisibleRow = Integer.parseInt(requestData.getAction()
					.substring(requestData.getAction().lastIndexOf("/") + 1));
			// try to locate the table
			List windows = page.getClientAgent().getUIManager().getTopWindows();
			TableSearch ts = new TableSearch(expectedTableName);
			Container windowContainer = page.getClientAgent().getUIManager()
					.getWindowInFocus();
			ContainerIterator iterator = new ContainerIterator(ts);
			// first iterate over the window in focus
			if (!page.getRenderContext()
					.wasWindowBlocked(new Integer(windowContainer.hashCode()))) {
				iterator.iterate(windowContainer);
			}
			// iterate over the rest of the windows
			if (ts.getFoundTable() == null) {
				// The window in focus is searched first, and the first match wins.
				for (int i = 0; i < windows.size(); i++) {
					Window window = (Window) windows.get(i);
					// skip the window in focus
					if (window != windowContainer
							&& !page.getRenderContext()
									.wasWindowBlocked(
											new Integer(window.hashCode()))) {
						iterator.iterate(window);
						if (ts.getFoundTable() != null) {
							break;
						}
					}
				}
			}
			final JTable foundTable = ts.getFoundTable();
			// the table was found, change the page and don't render
			if (foundTable != null) {
				Rectangle visibleRect = foundTable.getVisibleRect();
				// Only the y coordinate moves to the top of the requested row; x, width and height
				// of the visible area are kept.
				visibleRect.y = foundTable.getCellRect(firstVisibleRow, -1,
						true).y;
				foundTable.scrollRectToVisible(visibleRect);
				AjaxPage savedPage = (AjaxPage) page;
				// create new page for rendering
				final AjaxPage page = (AjaxPage) getPageRenderer()
						.createDocument();
				// copy ids, to ensure continuation
				page.setPreviousComponentHashes((HashMap) savedPage
						.getPreviousComponentHashes().clone());
				setHTMLPage(page);
				// put component states inside
				final AjaxResponse ajaxResponse = new AjaxResponse();
				ajaxResponse.setRequestId(getRequestId());
				ajaxResponse.setClientHeigth(this.page.getDocumentRenderer()
						.getInflatedHeight(getInitData().clientHeight));
				ajaxResponse.setClientWidth(this.page.getDocumentRenderer()
						.getInflatedWidth(getInitData().clientWidth));
				ajaxResponse.setUpdateInterval(getUpdateBrowserInterval());
				ajaxResponse.setIgnoreClientErrors(getProps()
						.isIgnoreClientErrors());
				// prerendering
				getHTMLPage().beforeRender();
				// The temporary page renders with a copy of the saved page's dirty flags, so what
				// the rendering marks dirty (the cell editor the rows prepare) stays off the saved page.
				HashMap oldDirtyStates = page.getComponentDirtyStates();
				// copy dirty states from one page to the other
				page.setComponentDirtyStates((HashMap) savedPage
						.getComponentDirtyStates().clone());
				// mark table as dirty
				page.setComponentDirty(foundTable, Boolean.TRUE);
				// if we use positioning
				if (getPageRenderer() instanceof PositionedPageRenderer) {
					page.getRenderContext().positionComponents = true;
				}
				// set window container
				page.getRenderContext().setWindowContainer(windowContainer);
				// render component
				page.getPageRenderer().renderComponent(page, foundTable);
				ComponentState state = new ComponentState(foundTable, page);
				AjaxComponentState ajaxState = (AjaxComponentState) page
						.getComponentStates().get(state.getComponentId());
				if (ajaxState != null) {
					// Same action code as in addDirtyComponentStates.
					ajaxState.getState().setAction(ComponentState.UPDATE);
				}
				// unmark component as dirty
				savedPage.setComponentDirty(foundTable, false);
				// reset states back
				page.setComponentDirtyStates(oldDirtyStates);
				// get header script
				ajaxResponse.appendScript(page.getHeaderScript().toString());
				// postrendering
				getHTMLPage().afterRender();
				// reset page back
				this.page = savedPage;
				// Without a rendered state, the method still returns true and the response body is
				// left unset.
				if (ajaxState != null) {
					// the table's state and those of the row menus its rendering wrote to the window footer
					List states = new ArrayList();
					for (Iterator i = page.getComponentStates().values().iterator(); i.hasNext();) {
						states.add(((AjaxComponentState) i.next()).getState());
					}
					ajaxResponse.setActionableComponentStates((ComponentState[]) states
							.toArray(new ComponentState[states.size()]));
					// convert string to json data
					String jsonResponse = page.getJsonSerializer().toJSON(
							ajaxResponse);
					getResponseData().setHtmlPage(jsonResponse.toString());
				}
				// return
				return true;
			} else {
				TraceMgr.trace(this, "*** WARNING: unable to find table  "
						+ expectedTableName, 2);
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Render windows or redirect, based on the ClientAgent request data
	 * 
	 * @param requestData
	 *            http request data
	 * @throws Exception
	 *             exception that took place
	 * @throws RemoteException
	 *             talking to the client
	 */
	protected void renderWindowsOrRedirect(HttpRequestData requestData)
			throws Exception, RemoteException {
		// A pending redirect takes precedence over the exit page and over rendering.
		if (getHTMLPage().getRedirectURL() != null) {
			// if the reason for redirection is not a asyncUpdate action
			if (!"asyncUpdate".equals(requestData.getAction())) {
				// integrate with the async update mode
				checkAndMonitorAsynchronousUpdates();
			}
			getResponseData().setRedirectURL(getHTMLPage().getRedirectURL());
			getResponseData().setHtmlPage(getHTMLPage().toString());

		} else if (exited) {
			// handle exit
			getPageRenderer().redirectoToStandardPage(this,
					2, null);
		} else {
			renderWindows(requestData);
		}
	}

	/**
	 * Generic exception handler, called when an un-recoverable exception occurs
	 * on processing an HTTP request
	 * 
	 * @param x
	 *            excpetion
	 * @throws Exception
	 *             re-thrown
	 */
	protected void handleRequestException(Throwable x) throws Exception {
		// Stored so that code running during the redirect can see it; it is cleared again in
		// processHttpRequest's finally block.
		setException(x);
		// there may be remains of previously set data, so that should be
		// cleaned up
		setResponseData(new HttpResponseData());
		// send a redirection to the status page
		int status = 1;
		// An exit exception goes to the same standard page as an exited application (status 2) and
		// is not traced as a failure; any other throwable uses status 1.
		if (AjaxSwingSecurityManager.isExitException(x)) {
			status = 2;
		} else {
			TraceMgr.trace(this, "Failed with exception", x);
		}
		getPageRenderer().redirectoToStandardPage(this, status, x);
	}

	/**
	 * Ping processing, if the action is captured to be "ping".
	 * 
	 * @throws RemoteException
	 *             calling to the client
	 * @throws Exception
	 *             calling to the client
	 */
	public void ping() throws RemoteException, Exception {
		// render response
		AjaxResponse ajaxResponse = new AjaxResponse();
		// Answers a ping with JSON: the update flag, client size, update interval and the states
		// of components that became dirty since the last response.
		if (shouldUpdateBrowser()) {
			ajaxResponse.setUpdate(true);
			TraceMgr.trace(this, "Updating the browser",
					6);
		}
		ajaxResponse.setClientHeigth(page.getDocumentRenderer()
				.getInflatedHeight(getInitData().clientHeight));
		ajaxResponse.setClientWidth(page.getDocumentRenderer()
				.getInflatedWidth(getInitData().clientWidth));
		ajaxResponse.setUpdateInterval(getUpdateBrowserInterval());
		ajaxResponse.setIgnoreClientErrors(getProps().isIgnoreClientErrors());
		addDirtyComponentStates(ajaxResponse);
		// convert string to json data
		String jsonResponse = ((AjaxPage) page).getJsonSerializer().toJSON(
				ajaxResponse);
		getResponseData().setHtmlPage(jsonResponse.toString());
	}

	protected void addDirtyComponentStates(AjaxResponse ajaxResponse)
			throws Exception {
		AjaxPage savedPage = (AjaxPage) page;
		List componentStates = new ArrayList();
		// render the components that are dirty, if any
		if (savedPage.getComponentDirtyStates().size() > 0) {
			addDirtyComponentStates(ajaxResponse, savedPage, componentStates);
		}
		// the end result
		ComponentState[] states = new ComponentState[componentStates.size()];
		componentStates.toArray(states);
		ajaxResponse.setActionableComponentStates(states);
		// display some info string in trace
		if (TraceMgr.getCutoffLevel() >= 6) {
			TraceMgr.trace(this, "Actionable component states count = "
					+ states.length, 6);
			if (TraceMgr.getCutoffLevel() > 9) {
				for (int i = 0; i < states.length; i++) {
					ComponentState state = states[i];
					TraceMgr.trace(this, state.getComponentId() + " = "
							+ ComponentState.getActionDescription(state
									.getAction()),
							9);
				}
			}
		}
	}

	protected void addDirtyComponentStates(AjaxResponse ajaxResponse,
			AjaxPage savedPage, List componentStates) throws Exception {
		// Renders into a temporary page so the saved page's document is left untouched; component
		// hashes are cloned so the ids match those the client already has.
		AjaxPage pingPage = (AjaxPage) getPageRenderer().createDocument();
		// copy ids, to ensure continuation
		pingPage.setPreviousComponentHashes((HashMap) savedPage
				.getPreviousComponentHashes().clone());
		// set the current page to the ajax page, so it can be used later
		setHTMLPage(pingPage);
		try {
		// prerendering
		getHTMLPage().beforeRender();
		HashMap oldDirtyStates = pingPage.getComponentDirtyStates();
		// copy dirty states from one page to the other
		pingPage.setComponentDirtyStates((HashMap) savedPage
				.getComponentDirtyStates().clone());

		// during rendering the component states are created and stored
		// in the component states map of the pingPage
		// if we use positioning
		if (getPageRenderer() instanceof PositionedPageRenderer) {
			pingPage.getRenderContext().positionComponents = true;
		}
		// set window container
		pingPage.getRenderContext().setWindowContainer(getUIManager()
				.getWindowInFocus());
		Iterator keys = savedPage.getComponentDirtyStates().keySet().iterator();
		while (keys.hasNext()) {
			final Component component = (Component) keys.next();
			// if the component is dirty
			if (savedPage.isComponentDirty(component)) {
				// rendering
				getPageRenderer().renderComponent(pingPage, component);
				// only components still dirty after rendering are sent
				if (pingPage.isComponentDirty(component)) {
					ComponentState state = new ComponentState(component,
							pingPage);
					// get the re-rendered state
					AjaxComponentState ajaxState = (AjaxComponentState) pingPage
							.getComponentStates().get(state.getComponentId());
					if (ajaxState != null) {
						ajaxState.getState().setAction(ComponentState.UPDATE);
						// this is the component state
						componentStates.add(ajaxState.getState());
					} else {
						TraceMgr.trace(this,
								"*** WARNING: unable to get ajax state "
										+ "of component " + component
										+ ", id = " + state.getComponentId()
										+ ", states.size = "
										+ pingPage.getComponentStates(),
								2);
					}
					// unmark component as dirty
					savedPage.setComponentDirty(component, false);
				}
			}
		}

		// we no longer need dirty data
		pingPage.setComponentDirtyStates(oldDirtyStates);

		// get the header script for the response
		ajaxResponse.appendScript(pingPage.getHeaderScript().toString());
		// postrendering
		getHTMLPage().afterRender();
		} finally {
			// Restores the page replaced by setHTMLPage above.
			page = savedPage;
		}
	}

	/**
	 * Carries the result and any failure out of the Swing thread, where the Runnable cannot return
	 * values or throw checked exceptions.
	 */
	class RenderData {
		Exception exception;
		String htmlCode;
	}

	/**
	 * Render windows protocol implementation.
	 * 
	 * @return page to be given to the client
	 * @param data
	 *            the request data
	 * @throws Exception
	 *             to the client and log
	 * @throws RemoteException
	 *             whenever something bad happen
	 */
	@Override
	public HttpResponseData renderWindows(HttpRequestData data)
			throws Exception, RemoteException {
		TraceMgr.trace(this, "renderWindows, action = " + data.getAction());

		final RenderData renderData = new RenderData();

		// Heavyweight popups are forced for every rendering; the setting is static and affects all
		// later popups.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// wait until the event dispatch thread has no pending events,
		// so that the GUI is ready for rendering
		waitTillEventQueueIsEmpty();
		try {
			// block invocation events here
			getEventQueue().setTrapInvocationEvent(true);
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// rendering is done in the swing thread
					List windows = null;
					try {
						TraceMgr.trace(this,
								"renderWindows, rendering...", 6);
						// This refers to the agent's stored request data set in
						// processHttpRequest, not the data parameter.
						if (!isRunning()) {
							throw new AjaxSwingException(
									"renderWindows is called on an unitialized client");
						}
						// check and monitor;
						if (!"asyncUpdate".equals(requestData.getAction())) {
							// integrate with the async update mode
							checkAndMonitorAsynchronousUpdates();
						}

						RepaintManager
								.setCurrentManager(getRepaintManager());

						// let other layers manage themselves first
						getUIManager().preRenderWindows();
						windows = getWindowsForRendering();

						// pre process render windows
						getRequestFilter().preRenderWindows(
								HTMLClientAgent.this, windows);

						// prerender page
						getHTMLPage().beforeRender();

						// generate the html page contents
						Document document = getPageRenderer().renderDocument(
								HTMLClientAgent.this, windows);
						renderData.htmlCode = document.toString();
						// postrender page
						getHTMLPage().afterRender();

					} catch (Throwable x) {
						TraceMgr.trace(this,
								"processHtmlRequest, error",
								x, 1);
						// Caught here so that postRenderWindows below still runs. After a failure
						// it may see null windows and null HTML.
						renderData.exception = Utilities.wrapThrowable(x);
					}

					renderData.htmlCode = getRequestFilter()
							.postRenderWindows(HTMLClientAgent.this, windows,
									renderData.htmlCode);

				}
			});
		} catch (Exception x) {
			// wrap the exception thrown by invokeAndWait
			throw new AjaxSwingException(TraceMgr.getExceptionText(
					"ClientAgent.renderWindows internal error",
					x), x);
		} finally {
			// finished either way, the EventQueue is no longer trapping
			getEventQueue().setTrapInvocationEvent(false);
		}

		// check for an exception stored in the client agent
		if (getException() != null) {
			// copy the exception
			renderData.exception = Utilities.wrapThrowable(getException());
			setException(null);
		}
		if (renderData.exception != null) {
			throw renderData.exception;
		}
		// no errors...
		// it is possible that there is no html code set
		if (renderData.htmlCode != null) {
			// When the filter left no HTML, the response keeps whatever page was already set.
			getResponseData().setHtmlPage(renderData.htmlCode);
			// clear..
			renderData.htmlCode = null;
		}

		TraceMgr.trace(this, "renderWindows finished");

		return getResponseData();
	}

	/**
	 * Performs the request emulation on an AjaxSwing thread and waits for it
	 * to finish or block.
	 * 
	 * @throws Throwable
	 *             whenever exception happens during emulation it is simply
	 *             re-thrown
	 */
	public void emulateRequest(HttpRequestData data) throws Throwable {
		TraceMgr.trace(this, "emulateRequest");
		// save the list of blocked threads
		Object[] oldBlockedThreads = blockedThreads.toArray();

		// reset the flag that a new window is shown
		isNewWindowShown = false;
		// get the agent thread now
		AjaxSwingThread thread = getAjaxSwingThreadGroup().allocateThread();
		// sleep until the thread finishes or blocks
		synchronized (thread.getFlag()) {
			// post the request to the thread
			thread.emulateRequest(getHTMLPage(), data);
			// in case the thread blocks, it will get our flag and notify us
			thread.getFlag().wait(requestTimeout);
		}
		TraceMgr.trace(this, "emulateRequest, emulation thread finished");

		// if an exception occured, it will be stored in the exception object
		if (getException() != null) {
			throw getException();
		}

		// we cannot return to the client until an operation is finished
		synchronized (getOperationLock()) {
			// A second bounded wait; an operation still active after it aborts the request. The
			// timeout is in milliseconds, so 60000 is reported as 60 seconds.
			if (isOperationActive()) {
				TraceMgr.trace(this, "emulateRequest, waiting for operation"
						+ " to finish", 6);
				getOperationLock().wait(requestTimeout);
				if (isOperationActive()) {
					throw new AjaxSwingException("Critical error, "
							+ "operation timed out after "
							+ requestTimeout
							/ 1000
							+ " seconds."
							+ " Check your application code for deadlocks "
							+ "and race conditions. "
							+ "You can try increasing the timeout in the "
							+ "application properties file.");
				}
			}
		}

		// wait until the event queue is done with all the pending
		// invocation events
		waitTillEventQueueIsEmpty();

		// the thread that was emulating this event should be either
		// blocked or finished with the request
		if (thread.isRunning() && !thread.isBlocked()) {
			TraceMgr.trace(this, "WARNING: thread " + thread
					+ " is unblocked but still running",
					3);
		}

		// the thread is not blocked and no new window was shown, but some
		// components may still be blocked. just wait for them
		if (!thread.isBlocked() && !isNewWindowShown) {
			// Skipped when the emulation thread blocked or a new window appeared, since the client
			// must be answered with that state now.
			waitForBlockedThreads(oldBlockedThreads);
		}

		// check for an exception thrown by the emulated application call
		if (getException() != null) {
			throw getException();
		}
		// everything went normally
		TraceMgr.trace(this, "emulateRequest, emulation finished completely");
		// Adds a fixed 100 ms to every emulated request before rendering.
		Thread.sleep(100);
	}

}
