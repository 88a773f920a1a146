/*
 * Renders a positioned HTML page while recording, for each component, the span of output its HTML
 * occupies, so that a later request can send only what changed. The renderer calls startInterval
 * and endInterval around each component. A stack of AjaxComponentState objects tracks the spans
 * that are still open. When a span closes, the component's hash is stored under its id, together
 * with its parent id and window hash. afterRender keeps these hashes for the next pass, where ids
 * are marked INSERT or UPDATE by comparing hashes, and DELETE when they disappear. toString then
 * returns either a JSON AjaxResponse with only those component states, or the full HTML page.
 */
package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.GUIUtilities;
import com.syveza.core.TraceMgr;
import com.metaparadigm.jsonrpc.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.MenuElement;
import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;

public class AjaxPage extends PositionedHTMLPage {

    /**
     * Component id to ComponentHash from the previous render; compared against componentHashes to
     * detect inserts, updates and deletes.
     */
    protected HashMap previousComponentHashes = new HashMap();
    /**
     * Component id to ComponentHash, filled by endInterval during the current render and cleared
     * by reset.
     */
    protected HashMap componentHashes = new HashMap();
    /**
     * Component id to AjaxComponentState for components that got an INSERT or UPDATE action with
     * captured HTML in this render; getActionableComponentStates reads it.
     */
    protected HashMap componentStates = new HashMap();
    /**
     * Keyed by the component object, not its id, with Boolean values; a present entry overrides
     * the hash comparison in shouldUpdateComponent, and afterRender clears the map.
     */
    protected HashMap componentDirtyStates = new HashMap();
    /**
     * States of components whose rendering is in progress; the top is the innermost component
     * currently writing output.
     */
    protected Stack componentStatesStack = new Stack();
    /**
     * When true, toString returns the JSON partial update instead of the full page; set by
     * beforeRender and setRedirectURL.
     */
    protected boolean partialUpdateAvailable;

    protected JSONSerializer jsonSerializer =  new JSONSerializer();
    protected AjaxResponse ajaxResponse; // Holds the ajax response info

    public AjaxPage() throws Exception {
        // the default set without DateSerializer, which needs java.sql (not visible from the boot class path)
        jsonSerializer.registerSerializer(new BeanSerializer());
        jsonSerializer.registerSerializer(new ArraySerializer());
        jsonSerializer.registerSerializer(new DictionarySerializer());
        jsonSerializer.registerSerializer(new MapSerializer());
        jsonSerializer.registerSerializer(new SetSerializer());
        jsonSerializer.registerSerializer(new ListSerializer());
        jsonSerializer.registerSerializer(new StringSerializer());
        jsonSerializer.registerSerializer(new NumberSerializer());
        jsonSerializer.registerSerializer(new BooleanSerializer());
        jsonSerializer.registerSerializer(new PrimitiveSerializer());
    }

    public HashMap getPreviousComponentHashes() {
        return previousComponentHashes;
    }

    /**
     * Also dumps every saved entry with its parent id and window hash when tracing at level 10 or
     * more.
     */
    public void setPreviousComponentHashes(HashMap previousComponentHashes) {
        this.previousComponentHashes = previousComponentHashes;
        if(TraceMgr.getCutoffLevel() >= 10){
            Iterator keys = previousComponentHashes.keySet().iterator();
            while (keys.hasNext()) {
                Object key = (Object) keys.next();
                ComponentHash hash = (ComponentHash) previousComponentHashes.get(key);
                TraceMgr.trace(this,"saved key = "+key+", parentId = "+hash.parentId+", windowHash = " + hash.windowHash);
            }
        }
    }

    public AjaxResponse getAjaxResponse() {
        return this.ajaxResponse;
    }

    public void setAjaxResponse( AjaxResponse ajaxResponse) {
        this.ajaxResponse = ajaxResponse;
    }




    /**
     * Called before a component is rendered. Closes the enclosing component's current interval at
     * the present output length, so output written by the child is not counted in that interval,
     * then opens a new interval for the child. Skipped inside table cells, where no per-component
     * state is kept.
     */
    public void startInterval(Object component){
        if(getRenderContext().renderingTableCell)return;
        if(!componentStatesStack.isEmpty()){
            AjaxComponentState parentState = (AjaxComponentState)componentStatesStack.peek();
            parentState.getLastInterval().end = getLength();
            // Fills in the buffer the parent interval was written to if it was left unset.
            if(parentState.getLastInterval().output==null){
                parentState.getLastInterval().output = getOutput();
            }
        }

        
        AjaxComponentState ajaxState =  new AjaxComponentState(component, this);

        ajaxState.startInterval(this);
        componentStatesStack.push(ajaxState);
        ComponentHash oldHash = (ComponentHash) getPreviousComponentHashes().get(ajaxState.getState().getComponentId());
        
        // Saves the page flag so endInterval can restore it. A component with no previous hash is
        // sent whole as an INSERT, so partial updates are switched off for its descendants, whose
        // HTML is part of it.
        ajaxState.partialUpdateAllowed = isPartialUpdateAllowed();
        if(oldHash==null){
            setPartialUpdateAllowed(false); // we are in new component, no partial update
        }

    }

    /**
     * Counterpart of startInterval: closes the child's interval and reopens the parent's, so the
     * parent's later output is tracked again. It then records and classifies the child.
     */
    public void endInterval(Object component){
        if(getRenderContext().renderingTableCell)return;
        AjaxComponentState ajaxState = (AjaxComponentState)componentStatesStack.pop();

        ajaxState.endInterval(this);
        AjaxComponentState parentState = null;
        if(!componentStatesStack.isEmpty()){
            parentState = (AjaxComponentState)componentStatesStack.peek();
            parentState.startInterval(this);
        }
        // Ignored states record no hash in componentHashes and get no action.
        if(!ajaxState.ignoreThisState()){
            ComponentHash oldHash = (ComponentHash) getPreviousComponentHashes().get(ajaxState.getState().getComponentId());
            ajaxState.computeHash(this);
            // The window hash lets afterRender and getActionableComponentStates recognize entries
            // that belong to blocked windows.
            Integer windowHash = new Integer(getRenderContext().getWindow().hashCode());
            ComponentHash componentHash =  new ComponentHash(ajaxState.getState().getParentId(),ajaxState.getHash(),windowHash);
            getComponentHashes().put(ajaxState.getState().getComponentId(), componentHash);

            // A component may act only if partial updates were allowed where it started and it
            // produced at least one interval.
            boolean partialUpdateAllowed = (ajaxState.partialUpdateAllowed && (ajaxState.getPageIntervals().size()>0));
            // If the child's last interval wrote to a different buffer than the parent's, the
            // child is classified on its own even when the parent context forbade partial updates.
            if(!partialUpdateAllowed && parentState!=null && parentState.hasIntervals() && ajaxState.hasIntervals() && (parentState.getLastInterval().output != ajaxState.getLastInterval().output)){
                partialUpdateAllowed=true;
            }

            if(partialUpdateAllowed){
               determineAjaxAction(component, ajaxState, oldHash);
            }

        }
        // Restores the flag saved in startInterval, undoing the switch-off made for a new
        // component.
        setPartialUpdateAllowed(ajaxState.partialUpdateAllowed);
    }

    /**
     * A component with an old hash is marked UPDATE when shouldUpdateComponent says so. Its HTML
     * is captured and registered in componentStates only if partial updates are currently allowed;
     * otherwise the action stays on the state but is not sent.
     */
    protected void determineAjaxAction(Object component,AjaxComponentState ajaxState,ComponentHash oldHash){
           AjaxComponentState actionableState = null;
           if(oldHash!=null){ // component was rendered in previous phase
               if(shouldUpdateComponent(ajaxState.getHash(),oldHash.hash,component)){ // check hash
                   ajaxState.getState().setAction(ComponentState.UPDATE);
                   if(isPartialUpdateAllowed()){
                       actionableState = ajaxState;
                   }
               }

           } else{// new component
               ajaxState.getState().setAction(ComponentState.INSERT);
               // A component with no old hash always becomes an INSERT and is registered.
               actionableState = ajaxState;
           }

           if(actionableState!=null) {
               setComponentHtml(actionableState);
               getComponentStates().put(ajaxState.getState().getComponentId(), actionableState);
           }
           if(TraceMgr.getCutoffLevel()>9){
              TraceMgr.trace(this,"Component state for "+ajaxState.getState().getComponentId()+" is "+ComponentState.getActionDescription(ajaxState.getState().getAction()),10);
           }
    }

    /**
     * Defaults to a hash change test. An entry set through setComponentDirty wins in either
     * direction: a dirty component is resent even with an equal hash, and one marked clean is
     * skipped even when its hash changed.
     */
    protected boolean shouldUpdateComponent(int newHash, int oldHash, Object component){
        boolean shouldUpdateComponent = (newHash != oldHash);
        Boolean dirtyState= (Boolean)getComponentDirtyStates().get(component);
        
        if(dirtyState!=null){
            shouldUpdateComponent = dirtyState;
        }

        return shouldUpdateComponent;
    }

    /**
     * Takes the HTML from the start of the first interval to the end of the last, read from the
     * last interval's buffer, so children's HTML between them is included. For example, intervals
     * [100,180) and [260,300) give substring(100,300).
     */
    protected void setComponentHtml(AjaxComponentState actionableState){
        int start = actionableState.getFirstInterval().start;
        int end = actionableState.getLastInterval().end;
        FormattedStringBuffer output = actionableState.getLastInterval().output;
        actionableState.getState().setHtml(output.substring(start, end));
    }

    /**
     * Builds the ordered list sent to the client: DELETE states first, then INSERT and UPDATE
     * states sorted by hierarchy depth. A state is dropped when an ancestor also has a state,
     * because the ancestor's HTML or deletion already covers it. For example, if a panel and a
     * button inside it both changed, only the panel is sent.
     */
    public ComponentState[] getActionableComponentStates(){
        Map deletedStates = new LinkedHashMap();
        
        TraceMgr.trace(this,"Previous components size = "+getPreviousComponentHashes().size(),9) ;
        Iterator i = getPreviousComponentHashes().keySet().iterator();
        while (i.hasNext()) {
            Object key =  i.next();
            ComponentHash previousValue = (ComponentHash) getPreviousComponentHashes().get(key);
            if(getRenderContext().wasWindowBlocked(previousValue.windowHash)){
                continue;// was rendered while window was blocked - don't consider for delete actions
            }
            ComponentHash value = (ComponentHash) getComponentHashes().get(key);
            if (value == null) { // deleted component
                ComponentState state = new ComponentState((String)key);
                state.setAction(ComponentState.DELETE);
                deletedStates.put(key,state);
                if(TraceMgr.getCutoffLevel() >= 10){
                    TraceMgr.trace(this,"Added deleted component state for "+key);
                }
            }
        }
        List actionableAjaxStates = new ArrayList();
      
        Iterator i1 = getComponentStates().values().iterator();
        while (i1.hasNext()) {
             AjaxComponentState ajaxState = (AjaxComponentState)i1.next();
             // Windows are always kept. Other components need a parent, or must be a menu element
             // or tooltip, which are accepted without one, and must have no ancestor with a state.
             if(ajaxState.component instanceof Window){
                 actionableAjaxStates.add(ajaxState);
             } else if(ajaxState.component instanceof Component){
                 
                 Component comp = (Component)ajaxState.component;
                 if((comp.getParent()!=null || comp instanceof MenuElement || comp instanceof JToolTip) && !parentStateChanged((Component)ajaxState.component,getComponentStates())){
                     actionableAjaxStates.add(ajaxState);
                 }
             }
        }
        List actionableStates = new ArrayList(actionableAjaxStates.size());
       
        Iterator i2 = deletedStates.values().iterator();
        while (i2.hasNext()) {
           ComponentState state = (ComponentState)i2.next();
            
           // Skips deletes that are implied by a deleted or changed ancestor.
           if(!deletedParentStateChanged(state.getComponentId(),deletedStates)){
               if(TraceMgr.getCutoffLevel() >= 10){
                    TraceMgr.trace(this,"added state for deleted comp "+state.getComponentId()+", parentId = "+((ComponentHash)getPreviousComponentHashes().get(state.getComponentId())).parentId);
               }
               actionableStates.add(state);
           }
        } 
       
        appendActionableAjaxStates(actionableStates,actionableAjaxStates);// correct order of actionable components to allow correct AJAX javascript execution (top component first)

        TraceMgr.trace(this,"Actionable components size = "+actionableStates.size(),5) ;
        ComponentState[] array = new ComponentState[actionableStates.size()];
        actionableStates.toArray(array);
        if(TraceMgr.getCutoffLevel()>9){
            for (int i3 = 0; i3 < array.length; i3++) {
               ComponentState state = array[i3];
               TraceMgr.trace(this,( state.getComponentId()+" = "+ComponentState.getActionDescription(state.getAction())),9);
            }
        }
        return array;
    }

    /**
     * Sorts with AjaxComponentStateComparator and appends only each entry's ComponentState, after
     * the deletes already in the list.
     */
    protected void appendActionableAjaxStates(List actionableStates,List actionableAjaxStates){
        Collections.sort(actionableAjaxStates,new AjaxComponentStateComparator()); // component hierarchy depth order required for correct ajax swing javascript execution
        ArrayList moreActionableStates =  new ArrayList(actionableAjaxStates.size());
        for (int i = 0; i < actionableAjaxStates.size(); i++) {
            AjaxComponentState ajaxState = (AjaxComponentState)actionableAjaxStates.get(i);
            moreActionableStates.add(ajaxState.getState());
        }
        actionableStates.addAll(moreActionableStates); // add to the bunch
    }

    /**
     * True when any ancestor's NameUtils name is a key of componentStates, the same ids
     * endInterval registers under.
     */
    protected boolean parentStateChanged(Component component, Map componentStates){
        // special case for popup menu without a parent: check the window container
        if(component instanceof JPopupMenu && component.getParent()==null){
            String parentId =   NameUtils.getComponentName(getRenderContext().getWindowContainer());
            return componentStates.containsKey(parentId);
        } else{
           while(component.getParent()!=null){
              component = component.getParent();
              String parentId =   NameUtils.getComponentName(component);
              if(componentStates.containsKey(parentId)){
                 return true;
              }
           }
           return false;
        }
    }

     /**
      * Walks the parent chain recorded in the previous hashes, since a deleted component can no
      * longer be asked for its parent. Returns false at a top-level entry or when a parent id has
      * no saved hash.
      */
     protected boolean deletedParentStateChanged(String id, Map deletedStates){
        ComponentHash hash = (ComponentHash)getPreviousComponentHashes().get(id);
        while(hash!=null){
            
            if(hash.parentId==null){
                return false; // top level component, no parent
            } else if(deletedStates.containsKey(hash.parentId)){
                return true; // some parent is also deleted
            } else if(getComponentStates().containsKey(hash.parentId)){
                return true; // some parent's state has changed
            }
            hash = (ComponentHash)getPreviousComponentHashes().get(hash.parentId);
        }
        return false;
     }
    
    
    /**
     * With no previous hashes there is nothing to diff against, so a full page is produced.
     */
    public void beforeRender() {
        super.beforeRender();
        if(isPartialUpdateAllowed()){
            partialUpdateAvailable = getPreviousComponentHashes().size()!=0;
        } else{
            partialUpdateAvailable = false;
        }
    }

    public void afterRender() {
        super.afterRender();
        // Hashes from windows blocked in this pass are kept, since those windows were not
        // rerendered. Current hashes are added afterwards, so they win on the same id. The clone
        // keeps the saved set intact when reset clears componentHashes for the next render.
        if(getRenderContext().blockedWindows.size()>0){
            HashMap map = new HashMap();
            Iterator i = getPreviousComponentHashes().keySet().iterator();
            while (i.hasNext()) {
                Object key =  i.next();
                ComponentHash hash = (ComponentHash) getPreviousComponentHashes().get(key);
                if(getRenderContext().blockedWindows.containsKey(hash.windowHash)){
                    map.put(key,hash);
                }
            }
            map.putAll((Map)getComponentHashes().clone());
            setPreviousComponentHashes(map);
        } else{
            setPreviousComponentHashes( (HashMap)getComponentHashes().clone());
        }
        // Dirty flags last for one render only.
        getComponentDirtyStates().clear();
        if(TraceMgr.getCutoffLevel() >= 5){
            TraceMgr.trace(this,"Saved hashes for future comparison size = "+getPreviousComponentHashes().size());
        }
    }

    public HashMap getComponentHashes() {
        return componentHashes;
    }

    public void setComponentHashes(HashMap componentHashes) {
        this.componentHashes = componentHashes;
    }

    public HashMap getComponentStates() {
        return componentStates;
    }

    /**
     * Throws EmptyStackException when no component is being rendered.
     */
    public AjaxComponentState peekComponentState(){
        return (AjaxComponentState)componentStatesStack.peek();
    }

    public void setComponentStates(HashMap componentStates) {
        this.componentStates = componentStates;
    }

     /**
      * Produces the response body. In partial mode it fills the AjaxResponse and serializes it to
      * JSON, wrapping any failure in a RuntimeException. Otherwise it returns the full HTML. In
      * both branches a pending script from the client agent is consumed once and then cleared.
      */
     public String toString() {
         if(partialUpdateAvailable){
             try {
                 TraceMgr.trace(this,"Returning partial update",6);
                 ajaxResponse.setActionableComponentStates(getActionableComponentStates());
                 ajaxResponse.setRequestId(getClientAgent().getRequestId());
                 ajaxResponse.setClientHeigth(getDocumentRenderer().getInflatedHeight(getClientAgent().getInitData().clientHeight));
                 ajaxResponse.setClientWidth(getDocumentRenderer().getInflatedWidth(getClientAgent().getInitData().clientWidth));
                 ajaxResponse.setUpdateInterval(getClientAgent().getUpdateBrowserInterval());
                 ajaxResponse.setIgnoreClientErrors(getClientAgent().getProps().isIgnoreClientErrors());
                 ajaxResponse.setRedirectURL(getRedirectURL());

                  /* Handle script to append */
                 ClientAgent agent = ClientAgent.getCurrentInstance();
                 if (agent.getScriptToAppend() != null) {    
                     
                    // Appended after any script already on the response, then cleared so it is not
                    // sent again.
                    ajaxResponse.setScript(ajaxResponse.getScript() + agent.getScriptToAppend());
                    agent.setScriptToAppend(null);
                 }

                 // Runs after setRedirectURL, so a download redirect replaces the page redirect.
                 responseProcessActiveWindow(ajaxResponse);
                 responseProcessDownload(ajaxResponse);

                 String jsonResponse =   jsonSerializer.toJSON(ajaxResponse);
                 return jsonResponse;
             } catch (Exception e) {
                throw new RuntimeException(e);
             }
         } else{
             TraceMgr.trace(this,"Returning full HTML page",6);
             // the script to append runs once the full page is loaded
             ClientAgent agent = getClientAgent();
             if (agent.getScriptToAppend() != null) {
                 appendOnLoadScriptBody(agent.getScriptToAppend());
                 agent.setScriptToAppend(null);
             }
             return super.toString();
         }
    }

    /**
     * Sends the active window id, and sends the focus owner's id only when that component is
     * visible and inside the active window.
     */
    protected void responseProcessActiveWindow(AjaxResponse ajaxResponse) {
        Container activeWindow = GUIUtilities.getActiveWindow();
        if (activeWindow != null) {
            ajaxResponse.setActiveWindowId(NameUtils.getComponentName(activeWindow));
            if(TraceMgr.getCutoffLevel()>=9){
                TraceMgr.trace(this,"Active window id = " + NameUtils.getComponentName(activeWindow));
            }
        } // active window might be null

        Component focusedComponent =  KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusedComponent != null && SwingUtilities.isDescendingFrom(focusedComponent, activeWindow) && focusedComponent.isVisible()) {
            ajaxResponse.setFocusedComponentId(NameUtils.getComponentName(focusedComponent));
            if(TraceMgr.getCutoffLevel()>=9){
                TraceMgr.trace(this, "Focused component id = " + NameUtils.getComponentName(focusedComponent));
            }
        }
    }

    /**
     * Turns a pending download into a redirect to the submit URL, with the file name as a query
     * parameter. Only the part after the last file separator is kept. URLEncoder writes spaces as
     * plus signs, which are replaced by %20, so a name ending in my report.pdf becomes
     * downloadFileName=my%20report.pdf. The agent is told to allow that name, and the pending name
     * is cleared so the redirect happens once.
     */
    protected void responseProcessDownload(AjaxResponse ajaxResponse) {
        String downloadFileName = getClientAgent().getResponseData().getDownloadFileName();
        if (downloadFileName != null) {
              int lastSeparator =   downloadFileName.lastIndexOf(File.separator);
              if(lastSeparator!=-1){
                  downloadFileName = downloadFileName.substring(lastSeparator + 1);
              }
              String redirectURL=null;
              try {
                 redirectURL = getSubmitURL() + "?downloadFileName=" + URLEncoder.encode(downloadFileName,"UTF-8").replaceAll("\\+", "%20");
              } catch (UnsupportedEncodingException ex) {
                 // Falls back to the unencoded name; UTF-8 is a charset every Java platform must
                 // support.
                 redirectURL = getSubmitURL() + "?downloadFileName=" + downloadFileName;
                 TraceMgr.trace("Failed to encode url",ex);
              }
              if(TraceMgr.getCutoffLevel() >= 5){
                    TraceMgr.trace(this, "Redirecting for file download to "+redirectURL, 5);
              }
              ajaxResponse.setRedirectURL(redirectURL);

            getClientAgent().allowDownload(downloadFileName);
            getClientAgent().getResponseData().setDownloadFileName(null);
        }
    }





    /**
     * Clears per-render state but not previousComponentHashes, which carry over for the next
     * comparison. Partial updates start out allowed unless the request disables AJAX.
     */
    public void reset(boolean complete){
       super.reset(complete);
       componentHashes.clear();
       componentStates.clear();
       componentStatesStack.clear();
       componentDirtyStates.clear();
       setPartialUpdateAllowed(!getClientAgent().getRequestData().isDisableAjax());
       setAjaxResponse( new AjaxResponse());
       
     }

    /**
     * With AJAX enabled, the script is written inside a $(function(){...}) callback instead of
     * inline; browsers other than IE also get the defer attribute.
     */
    public void appendScript(String script) {
         if(getClientAgent().getRequestData().isDisableAjax()){
              super.appendScript(script);
          } else{
             getOutput().append("<script type=\"text/javaScript\"");
             if(getClientAgent().getBrowserID()!=AgentInitData.BROWSER_IE) {
                 getOutput().append(" defer");
             }
             getOutput().appendln(">$(function(){");
             getOutput().appendln( script);
             getOutput().appendln("});</script>");
          }
    }

    public void setClientAgent(ClientAgent agent){
        super.setClientAgent(agent);
        
    }

    public JSONSerializer getJsonSerializer() {
        return jsonSerializer;
    }

    public void setJsonSerializer(JSONSerializer jsonSerializer) {
        this.jsonSerializer = jsonSerializer;
    }

    public HashMap getComponentDirtyStates() {
        return componentDirtyStates;
    }

    public void setComponentDirtyStates(HashMap componentDirtyStates_) {
        this.componentDirtyStates = componentDirtyStates_;
    }

    /**
     * Marking a component dirty is recorded only if it is recursively visible. Marking it clean is
     * always recorded and suppresses an update even if its hash changed.
     */
    public void setComponentDirty(Component component, boolean dirty) {
        if(TraceMgr.getCutoffLevel() > 5){
            TraceMgr.trace(this,"Setting component "+NameUtils.getComponentName(component)+" dirty = "+dirty,6);
        }
        if(dirty){
           if(SwingHelper.isRecursivelyVisible(component)){
               if(TraceMgr.getCutoffLevel()>=10){
                   TraceMgr.trace(this,"Added dirty component",10);
               }
             getComponentDirtyStates().put(component,dirty);
           }
        } else{
           getComponentDirtyStates().put(component,dirty);
        }
    }

    /**
     * False both when the component was marked clean and when it has no entry.
     */
    public boolean isComponentDirty(Component component){
        return Boolean.TRUE.equals(getComponentDirtyStates().get(component));
    }

    /**
     * When partial updates are allowed, a redirect switches on the JSON response, so it is sent
     * even when beforeRender found no previous hashes.
     */
    public void setRedirectURL(String redirectURL_){
        super.setRedirectURL(redirectURL_);
        if(isPartialUpdateAllowed()){
            partialUpdateAvailable = true;
        }
    }
    
    /**
     * Appends the window footer buffer to the main output and rebases every interval that was
     * recorded against the footer. Each such interval gets the main output as its buffer and is
     * shifted by the footer's insertion offset; an interval [0,40) in the footer, inserted at
     * length 1200, becomes [1200,1240). The stack iterates bottom to top, so after the loop state
     * is the top state again, and its interval is reopened after the footer.
     */
    public void appendWindowFooter(){
        AjaxComponentState state = (AjaxComponentState)componentStatesStack.peek();
        state.endInterval(this);
        int footerOffset = getLength(); // where we append window footer
        appendln(getWindowFooter().toString());
        Iterator i = componentStatesStack.iterator();
        while (i.hasNext()) {
           state = (AjaxComponentState) i.next();
           for (int ii = 0; ii < state.getPageIntervals().size(); ii++) {
              PageInterval interval = (PageInterval)state.getPageIntervals().get(ii);
              if(interval.output==getWindowFooter()){
                  interval.output = getOutput();
                  interval.start += footerOffset;
                  interval.end += footerOffset;
              }
           }
        }

        getWindowFooter().clear();
        state.startInterval(this);
    }
}
