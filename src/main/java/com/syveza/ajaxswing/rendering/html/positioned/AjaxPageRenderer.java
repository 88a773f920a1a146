/*
 * Renders components into an AjaxPage, bracketing each rendered component with startInterval and
 * endInterval so the page can record its HTML span and compute partial updates. renderComponent
 * first asks the scroll pane context, and shouldRenderComponent then filters out null and hidden
 * components. redirectoToStandardPage builds the JSON redirect or error response that an AJAX
 * request receives instead of HTML.
 */
package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.ServletUtils;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;

public class AjaxPageRenderer extends PositionedPageRenderer {

    public Document createDocument() throws Exception {
        AjaxPage htmlPage = new AjaxPage();
        return htmlPage;
    }
    
    /**
     * When a scroll pane context is active, it decides whether this component is rendered. A
     * skipped component that it reports as scroll-cached still has its children rendered, without
     * an interval of its own; any other skipped component produces nothing.
     */
    public void renderComponent(Document document,Object component) throws Exception {
        boolean shouldRender = true;
        boolean scrollCached =  false;
        if(document instanceof HTMLPage && component instanceof Component){
            HTMLPage page = (HTMLPage)document;
            if(page.getRenderContext().scrollPaneContext!=null){
               shouldRender = page.getRenderContext().scrollPaneContext.shouldRender(page,(Component)component);
               scrollCached =  page.getRenderContext().scrollPaneContext.isScrollCached(page,(Component)component);
            }
        }
        if(shouldRender){
          renderComponentInner(document,component);
          
        } else if(scrollCached && component instanceof Container){
          renderChildren((HTMLPage)document,(Container)component);
        }
    }
    
    /**
     * The interval calls must pair up around the superclass rendering, because endInterval pops
     * the state that startInterval pushed.
     */
    public void renderComponentInner(Document document,Object component) throws Exception {
        if(shouldRenderComponent(document,component)){
            AjaxPage ajaxPage = (AjaxPage)document;
            ajaxPage.startInterval(component);
            super.renderComponent(document,component);
            ajaxPage.endInterval(component);
        } else if(component!=null){
            if(TraceMgr.getCutoffLevel()>5){
                 TraceMgr.trace(this,"renderComponent, skipping invisible component "+NameUtils.getComponentName(component),6);
            }
        }
    }

    /**
     * False for null, and for invisible components unless the render context asks for invisible
     * ones; objects that are not AWT components are always rendered.
     */
    protected boolean shouldRenderComponent(Document document, Object component){
        if(component!=null){
            
            
            if(component instanceof Component){
                Component comp = (Component)component;
                boolean renderInvisibleComponents = false;
                if(document instanceof HTMLPage){
                    renderInvisibleComponents = ((HTMLPage)document).getRenderContext().renderInvisibleComponents;
                }
                if(!comp.isVisible() && !renderInvisibleComponents){
                    return false;
                }
                JInternalFrame internalFrame=(JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class,comp);
                if(internalFrame!=null && internalFrame.getGlassPane()==comp && !internalFrame.isSelected()){
                    return false;// glass pane of an unselected internal frame is not rendered
                }
            }
            return true;
            
        } else{
            return false;
        }
    }

    /**
     * Prepares the response for a failed or ended session. The error text is an
     * AjaxSwingException's message, or the full exception text for other exceptions. The standard
     * page URL is built from the status, theme docs URL and props, and stored with the submit URL
     * and status on the response data. The page bytes are a UTF-8 JSON AjaxResponse carrying the
     * redirect and, for status 1, an error dialog's message, stack trace, title, auto-refresh text
     * and refresh time.
     */
    public void redirectoToStandardPage(ClientAgent agent, int status, Throwable x) throws Exception {
    
        AjaxPage page = (AjaxPage)agent.getHTMLPage();
       
        if(x!=null){
            if(x instanceof AjaxSwingException){
                 agent.getResponseData().setErrorMessage(x.getMessage());
            } else{
                 agent.getResponseData().setErrorMessage(TraceMgr.getExceptionText("Failed with exception",x));
            }
            // The error page and the message box show the text as HTML.
            agent.getResponseData().setErrorMessage(StringEscapeUtils.escapeHtml(agent.getResponseData().getErrorMessage()));
        }

        // Stored in the props before they are passed to getStandardPageURL.
        if(agent.getExitPage()!=null){
            agent.getProps().setProperty("html.exitPageURL",agent.getExitPage());
        }
        
        String redirectURL =  ServletUtils.getStandardPageURL(status,page.getThemeDocsURL(),agent.getProps());

        agent.getResponseData().setRedirectURL(redirectURL);
        agent.getResponseData().setSubmitURL(page.getSubmitURL());

        agent.getResponseData().setStatus(status);
        
        
        AjaxResponse response = new AjaxResponse();
        response.setRedirectURL(redirectURL);
        if(status == 1){
            // Each text has a built-in default when its property is absent; the refresh time
            // defaults to 5.
            String standardErrorPart = ClientAgent.getCurrentInstance().getProps().getProperty("message.internal_error","There was an error while processing your request. Please try again or contact system administrator<br><br>");
            
            response.setErrorMessage(standardErrorPart+agent.getResponseData().getErrorMessage());
            
            StringWriter buff = new StringWriter();
            if(x!=null){
                x.printStackTrace(new PrintWriter(buff));
            }
            response.setErrorMessageDetails(buff.toString());
            response.setErrorMessageTitle(ClientAgent.getCurrentInstance().getProps().getProperty("message.internal_error.title","Internal Error"));
            response.setErrorMessageAutoRefreshText(ClientAgent.getCurrentInstance().getProps().getProperty("message.internal_error.autoRefresh" , "Auto refresh in"));
            
            response.setErrorRefreshTime(ClientAgent.getCurrentInstance().getProps().getIntProperty("message.internal_error.refreshTime", 5));
            
            
        } 
        
        // Stored as the page bytes, so the client receives this JSON instead of an HTML page.
        agent.getResponseData().setHtmlPageBytes(page.getJsonSerializer().toJSON(response).getBytes("UTF8")); // for AJAX 

        if(TraceMgr.getCutoffLevel()>=6){
            TraceMgr.trace(this,"Redirecting to standard page with URL "+redirectURL,6);
        }
    }

     
}
