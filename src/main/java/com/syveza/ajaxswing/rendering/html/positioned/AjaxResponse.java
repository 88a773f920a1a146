package com.syveza.ajaxswing.rendering.html.positioned;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The AjaxResponse represents the response to the client
 */
public class AjaxResponse implements Serializable {
  /**
   * Script to execute if any after completing this request
   */
  String script = "";
  /**
   * The update interval the client should use
   */
  int updateInterval;
  /**
   * The error message to show to the user
   *
   */
  String errorMessage;
  /**
   * Error message details for the user
   */
  String errorMessageDetails;
  /**
   * Error message title for the user dialog, used when the user is shown an error message
   */
  String errorMessageTitle;
  /**
   * Text explaning the auto refresh
   */
  String errorMessageAutoRefreshText;
  /**
   * Time to wait before auto refreshing
   */
  int errorRefreshTime;

  /**
   * The request id the client needs to send back
   */
  long requestId;
  /**
   * The states for each component that must be updated (are rendered to HTML)
   */
  ComponentState actionableComponentStates[] = new ComponentState[0];
  /**
   * If not null send this URL to the client to display it
   */
  String redirectURL;
  /**
   * the ID of the component to focus after the client completes its actions
   */
  String focusedComponentId;
  /**
   * The ID of the currently active window
   */
  String activeWindowId;
  /**
   * True if this is an update request
   */
  boolean update;
  /**
   * the width of the browser client
   */
  int clientWidth;
  /**
   * the heigth of the browser client
   */
  int clientHeigth;

  /**
   * Returns the JavaScript to perform on the client
   * @return the JavaScript to perform on the client
   */
  public String getScript() {
    return script;
  }

  /**
   * Sets the JavaScript to perform on the client
   * @param script the JavaScript to perform on the client
   */
  public void setScript(String script) {
    this.script = script;
  }
  
  /**
   * Append JS to the script
   * @param javaScript JavaScript to append to the response script
   */
  public void appendScript(String javaScript) {
    // Adds the ";\n" separator only between pieces, so the first append has no leading separator:
    // appending "a" then "b" to an empty script gives "a;\nb". Requires script to be non-null; it
    // starts as "".
    if (script.length() > 0) {
      script = script+";\n";
    }
    script = script+javaScript; 
  }

  /**
   * Returns the update interval the client should use
   * @return the update interval  
   */
  public int getUpdateInterval() {
    return updateInterval;
  }

  /**
   * Sets the update interval the client should use
   * @param updateInterval the update interval  
   */
  public void setUpdateInterval(int updateInterval) {
    this.updateInterval = updateInterval;
  }

  /**
   * Returns the request id for the browser client to reply with
   * @return the request id for the browser client to reply with
   */
  public long getRequestId() {
    return requestId;
  }
  /**
   * Sets the request id for the browser client to reply with
   * @param requestId the request id for the browser client to reply with
   */
  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }

  /**
   * Returns error messages if any to show to the user
   * @return error messages to show to the user
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Sets error messages if any to show to the user
   */
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Returns the actionable component states, the components that must be updated at the client. 
   * @return the actionable component states
   */
  public ComponentState[] getActionableComponentStates() {
    // Returns the stored array itself, not a copy, so changes by the caller show up in this
    // response. It defaults to an empty array.
    return actionableComponentStates;
  }

  /**
   * Sets the actionable component states, the components that must be updated at the client
   * @param actionableComponentStates the components that must be updated at the client
   */
  public void setActionableComponentStates(ComponentState[] actionableComponentStates) {
    // Keeps the given array reference as is; later changes to that array show up in this response.
    this.actionableComponentStates = actionableComponentStates;
  }

  /**
   * Returns a redirect url or null if not a redirect
   * @return a redirect url or null if not a redirect
   */
  public String getRedirectURL() {
    return redirectURL;
  }

  /**
   * Sets a redirect url if the client needs to go to this URL
   * @param redirectURL a redirect url if the client needs to go to this URL
   */
  public void setRedirectURL(String redirectURL) {
    this.redirectURL = redirectURL;
  }

  /**
   * Returns the ID of the component to focus if any
   * @return the ID of the component to focus or null
   */
  public String getFocusedComponentId() {
    return focusedComponentId;
  }
  /**
   * Sets the ID of the component to focus or null
   * @param focusedComponentId the ID of the component to focus or null
   */
  public void setFocusedComponentId(String focusedComponentId) {
    this.focusedComponentId = focusedComponentId;
  }

  /**
   * Gets the currently active window ID
   * @return currently active window ID
   */
  public String getActiveWindowId() {
    return this.activeWindowId;
  }

  /**
   * Sets the currently active window ID
   * @param activeWindowId currently active window ID
   */
  public void setActiveWindowId(String activeWindowId) {
    this.activeWindowId = activeWindowId;
  }

  /**
   * True if this is an update request
   * @return true if this is an update request
   */
  public boolean isUpdate() {
    return update;
  }

  /**
   * Sets whether this is an update request
   * @param update true if this is an update request
   */
  public void setUpdate(boolean update) {
    this.update = update;
  }

  /**
   * Ignore client errors and keep working (don't ask anything from the user).
   */
  private boolean ignoreClientErrors = false;
  
  /**
   * Ignore client errors and keep working (don't ask anything from the user).
   * @param ignoreClientErrors
   */
  public void setIgnoreClientErrors(boolean ignoreClientErrors) {
    this.ignoreClientErrors = ignoreClientErrors;
  }

  /**
   * Ignore client errors and keep working (don't ask anything from the user).
   * @return true if client errors ignored, otherwise false
   */
  public boolean isIgnoreClientErrors() {
    return ignoreClientErrors;
  }

  /**
   * Returns error message details
   * @return error message details
   */
  public String getErrorMessageDetails() {
    return errorMessageDetails;
  }

  /**
   * Sets error message details
   * @param errorMessageDetails
   */
  public void setErrorMessageDetails(String errorMessageDetails) {
    this.errorMessageDetails = errorMessageDetails;
  }

  /**
   * Returns error message title
   * @return error message title
   */
  public String getErrorMessageTitle() {
    return errorMessageTitle;
  }

  /**
   * Sets error message title
   * @param errorMessageTitle
   */
  public void setErrorMessageTitle(String errorMessageTitle) {
    this.errorMessageTitle = errorMessageTitle;
  }

  /**
   * Returns auto refresh text
   * @return auto refresh text
   */
  public String getErrorMessageAutoRefreshText() {
    return errorMessageAutoRefreshText;
  }

  /**
   * Sets auto refresh text
   * @param errorMessageAutoRefreshText
   */
  public void setErrorMessageAutoRefreshText(String errorMessageAutoRefreshText) {
    this.errorMessageAutoRefreshText = errorMessageAutoRefreshText;
  }

  /**
   * Returns refresh time
   * @return refresh time
   */
  public int getErrorRefreshTime() {
    return errorRefreshTime;
  }

  /**
   * Sets refresh time
   * @param errorRefreshTime
   */
  public void setErrorRefreshTime(int errorRefreshTime) {
    this.errorRefreshTime = errorRefreshTime;
  }
  /**
   * Returns the client width
   * @return the client width
   */
  public int getClientWidth() {
    return clientWidth;
  }

  /**
   * Sets the client width
   * @param clientWidth
   */
  public void setClientWidth(int clientWidth) {
    this.clientWidth = clientWidth;
  }

  /**
   * Returns the client heigth
   * @return the client heigth
   */
  public int getClientHeigth() {
    return clientHeigth;
  }

  /**
   * Sets the client heigth
   * @param clientHeigth
   */
  public void setClientHeigth(int clientHeigth) {
    this.clientHeigth = clientHeigth;
  }
  
  
  /**
   * Reduces the states to one per browser-side parent, keeping the input order. First it drops
   * every state whose parent is also in the batch, because the parent's html already holds the
   * child. Then it appends the html of each later state with the same parent onto the first state
   * kept for that parent. Example: A(parent root), B(parent A), C(parent root) gives [A] with A's
   * html set to A's html plus C's html. This changes the html of the input states in place and
   * leaves actionableComponentStates unchanged. Every state needs a non-null component id and
   * parent id, since Hashtable throws NullPointerException on null keys. With duplicate component
   * ids the last one is indexed, which only matters for the parent lookup.
   */
  public ComponentState[] optimizeStates(ComponentState ajaxStates[]) {
    List newStates = new ArrayList();
    List newStates2  = new ArrayList();
    Hashtable statesForParents  = new Hashtable();
    Hashtable statesForId  = new Hashtable();
    // Indexes the states by component id so the next pass can check whether a parent is in this
    // batch.
    for(int i = 0; i<ajaxStates.length;i++) 
        statesForId.put(ajaxStates[i].getComponentId(), ajaxStates[i]);
    for(int i = 0; i<ajaxStates.length;i++) {
        // A parent found in this batch will render this state with its own html, so the state is
        // dropped.
        Object stateForParentRaw = statesForId.get(ajaxStates[i].getParentId());
        if (stateForParentRaw instanceof ComponentState) {
            // The parent will draw it for me
        } else
            newStates.add(ajaxStates[i]);
    }
    // Merge the html of states sharing a parent into the first such state
    for(int i = 0; i<newStates.size(); i++) {
        // The first state seen for a parent becomes the holder, and later siblings only add their
        // html to it.
        Object stateForParentRaw = statesForParents.get(((ComponentState) newStates.get(i)).getParentId());
        if (stateForParentRaw instanceof ComponentState) {
            ComponentState stateForParent = (ComponentState) stateForParentRaw;
            // Appends the sibling's html to the holder; the sibling's own action and JavaScript
            // are not carried over.
            stateForParent.setHtml(stateForParent.getHtml()+((ComponentState) newStates.get(i)).getHtml());
            
        } else {
        statesForParents.put(((ComponentState) newStates.get(i)).getParentId(), newStates.get(i));
        newStates2.add(newStates.get(i));
        }
    }    
    // An empty input gives an empty array, never null.
    return ((ComponentState[]) ((ComponentState[]) newStates2.toArray(new ComponentState[0])));
  }

}
