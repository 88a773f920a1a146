package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.core.FormattedStringBuffer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Renders a window as a div holding a two-row table (title bar, then content), followed by footer
 * elements and a script that builds the client-side AjaxSwingWindow. Subclasses supply the context
 * with flags, title and content pane.
 */
public abstract class WindowRenderer
        extends AbstractHTMLComponentRenderer {

    // file chooser for windows
    protected JFileChooserRenderer fileChooserRenderer = new JFileChooserRenderer();

    /**
     * get the context to render the window
     *
     * @param ajaxPage The rendering page
     * @param component The window
     * @return context to render the window.
     */
    protected abstract WindowRenderContext getWindowRenderingContext(HTMLPage ajaxPage, Container component);

    /**
     * render the component
     *
     * @param page the page
     * @param component the component
     * @throws Exception if it happens
     */
    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {

        Container window = (Container) component;
        // The returned name is dropped here; renderWindow asks the page for the name again.
        if (window.getName() == null || window.getName().length() == 0) {
            page.getComponentName(window);
        }

        // get the context
        WindowRenderContext windowContext = getWindowRenderingContext(page, window);

        // dump the window
        page.getRenderContext().setWindowContainer(window);
        // The page's render context points at this window before any of its markup or content is
        // rendered.
        renderWindow(page, window, windowContext);
    }

    /**
     * render any window
     *
     * @param page the ajax page
     * @param window the window
     * @param windowContext the context
     * @throws Exception if it happens
     */
    protected void renderWindow(HTMLPage page, Component window, WindowRenderContext windowContext) throws Exception {

        // the ajax functions
        String compName = ((HTMLPage) page).getComponentName(window);
        // Base path for window actions, e.g. "/window/dlg1/". The close link appends "close" to
        // give "/window/dlg1/close".
        String action = "/window/";
        action += compName;
        action += "/";

        // fixed size for the standard file open dialog
        if (window instanceof Window && AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(page.getClientAgent(), (Window) window)) {
            // This resizes the component itself, not just the output. It happens before the style
            // and the script read the window's bounds.
            window.setSize(392, 120);
        }

        // begin
        page.append("<div id=\"");
        // Every element id below is this name plus a suffix (Bar, ResizeButton, MaximizeButton,
        // CloseButton, Value). The script in appendWindowJavaScript refers to the same ids, so the
        // two must stay in step.
        page.append(compName);
        page.append("\"");

        // the style
        appendWindowStyle(page, window, windowContext);
        // The style is appended between the id and the class, so appendWindowStyle must only write
        // attributes inside the still-open tag.
        page.appendln(" class=\"window\">");
        // Each increaseIndent here is matched by a decreaseIndent before the matching closing div.
        page.increaseIndent();

        // begin table with header and content rows
        page.beginTable(0, 0, " width=\"100%\" height=\"100%\" style=\"position:relative\"");
        page.beginTableRow();
        page.beginTableCell();

        // elements in the header
        appendTitleElements(page, windowContext, compName, action);

        // end row
        page.endTableCell();
        page.endTableRow();

        // the menu bar of an AWT frame, in a row of its own
        if (window instanceof Container) {
            page.getPageRenderer().appendMenu(page, (Container) window, "");
        }

        // begin row
        page.beginTableRow(" style=\"height:100%\"");
        page.beginTableCell(" valign=\"top\" style=\"position:relative;width:100%;height:100%\"");
        page.appendln("<div class=\"windowContent\">");        // for content
        page.increaseIndent();

        // show standard file dialog
        if (window instanceof Window && AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(page.getClientAgent(), (Window) window)) {
            // The standard file dialog replaces the content pane entirely.
            fileChooserRenderer.renderComponent(page, window);
        } else {
            if (windowContext.getContentPane() instanceof Window) {
                // render as container in this case
                ((HTMLPage) page).getPageRenderer().renderContainer(page, windowContext.getContentPane());
            } else {
                // walk components
                ((HTMLPage) page).getPageRenderer().renderComponent(page, windowContext.getContentPane());
            }
        }

        // end content
        page.decreaseIndent();
        page.appendln("</div>");

        // end table
        page.endTableCell();
        page.endTableRow();
        page.endTable();

        // append footer elements
        appendFooterElements(page, windowContext, compName);

        // end
        page.decreaseIndent();
        page.appendln("</div>");

        // ajax scripts
        appendWindowJavaScript(page, window, windowContext);
    }

    /**
     * append all footer elements
     *
     * @param page the page
     * @param windowContext window context
     * @param compName the name of the component
     */
    protected void appendFooterElements(HTMLPage page, WindowRenderContext windowContext, String compName) {

        // A resize handle is also written for a maximum window, even when it is not resizable.
        if (windowContext.isResizable() || windowContext.isMaximum()) {
            page.append("<div id=\"");
            page.append(compName);
            page.append("ResizeButton\" class=\"windowResizeButton\" title=\"Drag to Resize\">&nbsp;");
            page.appendln("</div>");
        }

        // hidden value field of the window
        page.append("<input type=\"hidden\" name=\"");
        page.append(compName);
        // The hidden field "<name>Value" always starts empty.
        page.appendln("Value\" value=\"\">");

        // The page's shared window footer comes after this window's own footer elements.
        page.appendWindowFooter();
    }

    /**
     * the elements in the bar
     *
     * @param page the page
     * @param windowContext the context
     * @param compName the name of the component
     * @param action the action for close
     */
    protected void appendTitleElements(HTMLPage page, WindowRenderContext windowContext, String compName, String action) {

        // The client script is always given the MaximizeButton and ResizeButton ids, whether or
        // not these divs are written.
        if (windowContext.isMaximizable()) {
            page.append("<div id=\"");
            page.append(compName);

            page.append("MaximizeButton\" class=\"windowMaximizeButton\" title=\"Click to Maximize/Restore\">&nbsp;");
            page.appendln("</div>");
        }

        if (windowContext.isClosable()) {
            page.append("<div id=\"");
            page.append(compName);
            page.append("CloseButton\" class=\"windowCloseButton\" title=\"Click to Close\">");

            // The onclick returns doSubmit's result; returning false keeps the browser from
            // following "#".
            page.append("<a href=\"#\" onclick=\"return doSubmit('");
            page.append(action);
            page.append("close')\">");
            page.append("<img src=\"");
            page.append((page).getThemeDocsURL());
            page.append("/images/ajaxswing/close.gif\" alt=\"Close\" border=0/>");
            page.appendln("</a>");

            page.appendln("</div>");
        }

        page.append("<div id=\"");
        page.append(compName);
        page.append("Bar\" class=\"windowBar\" title=\"Drag to Move\">");
        // The title goes through appendText, not the raw append used for markup.
        page.appendText(windowContext.getTitle());
        page.appendln("</div>");
    }

    /**
     * this operates on the styles !
     *
     * @param ajaxPage the ajax page
     * @param component the component (a window or a frame, does not matter to
     * the algo)
     * @param winContext the data
     */
    protected void appendWindowStyle(HTMLPage ajaxPage, Component component, WindowRenderContext winContext) throws Exception {
        (ajaxPage).getPageRenderer().appendComponentStyle(ajaxPage, component, false);
    }

    /**
     * do the scripts
     *
     * @param ajaxPage the ajax page
     * @param component the component
     * @param winContext the context
     */
    protected void appendWindowJavaScript(HTMLPage ajaxPage, Component component, WindowRenderContext winContext) {

        // Builds, e.g., new AjaxSwingWindow('dlg', 10, 20, false, true, 'dlgBar',
        // 'dlgResizeButton', 'dlgMaximizeButton', 'dlgCloseButton');
        FormattedStringBuffer script = new FormattedStringBuffer();

        // get the rect of the window
        Rectangle rect = ajaxPage.getPageRenderer().getComponentRect(ajaxPage, component);

        // the scripts
        String compName = ((HTMLPage) ajaxPage).getComponentName(component);
        script.append("new AjaxSwingWindow('");
        script.append(compName);
        script.append("', ");
        script.append(rect.x);
        script.append(", ");
        script.append(rect.y);
        script.append(", ");
        script.append(winContext.isMaximum() ? "true" : "false");
        script.append(", ");
        script.append(AjaxSwingUIManager.dynamicEventsEnabled((HTMLPage) ajaxPage, component) ? "true" : "false");
        script.append(", '");
        script.append(compName);
        script.append("Bar', '");
        script.append(compName);
        script.append("ResizeButton', '");
        script.append(compName);
        script.append("MaximizeButton'");
        // The close id is a trailing optional argument, left out entirely for windows that cannot
        // be closed.
        if (winContext.isClosable()) {
            script.append(", '");
            script.append(compName);
            script.append("CloseButton'");
        }
        script.appendln(");");

        // add to page
        ajaxPage.appendScript(script.toString());
    }

}
