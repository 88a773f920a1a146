/*
 * Collects the HTML for one rendered AWT/Swing window in several FormattedStringBuffers: body,
 * header, header script, window footer and tooltip markup. A movable output pointer decides which
 * buffer every append, indent, table and mark call writes to, and outputBody/outputHeader switch
 * it. toString merges the buffers by running a FreeMarker page template with this page and its
 * client agent as the model. Around each render, beforeRender presizes the body from the last
 * page's length and afterRender clears the buffers, while reset also clears render-context
 * attributes and asks the page renderer to initialize the page again. Helpers also turn icons,
 * images and paints into URLs and hand out per-type component name indexes.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.rendering.RenderContext;
import com.syveza.ajaxswing.rendering.TemplateEngine;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuBar;
import java.awt.Paint;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

/**
 * getRenderContext, getClientAgent, getProps, getDocsURL, getThemeDocsURL, the context field and
 * setChanged/notifyObservers are not declared here, so they come from AbstractDocument or its
 * ancestors.
 */
public class HTMLPage extends AbstractDocument {


    /**
     * output is only a pointer to one of the other buffers, or to whatever setOutput was given.
     * trailerScript and onSubmitScript start out null and are created on demand, and clear() makes
     * onSubmitScript null again.
     */
    private FormattedStringBuffer body,header, windowFooter, headerScript,
    output, trailerScript, onSubmitScript, tooltipHtml;


    //Counters used for component name generation
    private int labelIndex = 0;
    /**
     * Each counter is returned and then incremented by getNextComponentNameIndex, so numbering per
     * type starts at 0. Only resetComponentNameIndexes puts them back to 0, and reset() and
     * clear() leave them alone.
     */
    private int textFieldIndex = 0;
    private int textAreaIndex = 0;
    private int jEditorPaneIndex = 0;
    private int radioButtonIndex = 0;
    private int checkBoxIndex = 0;
    private int toggleButtonIndex = 0;
    private int comboBoxIndex = 0;
    private int listIndex = 0;
    private int buttonIndex = 0;
    private int tableIndex = 0;
    private int sliderIndex = 0;
    private int scrollBarIndex = 0;
    private int tabbedPaneIndex = 0;
    private int desktopPaneIndex = 0;
    private int jMenuBarIndex = 0;
    private int jTreeIndex = 0;
    private int unknownIndex = 0;
    /**
     * Moved only by incSnapshotIndex. resetComponentNameIndexes does not reset it.
     */
    private int snapshotIndex = 0;

    /**
     * clear() sets it back to false for each new page.
     */
    private boolean treeScriptsAppended = false;

    /**
     * Grows by plain concatenation in appendOnLoadScriptBody, and clear() empties it.
     */
    private String onLoadFunctionBody = "";

    // change to false if page will be reloaded automatically with Ajax
    private boolean useOnLoad = true;

    //Length of the previous page - used for preallocating a buffer for the new page
    protected int previousPageLength = 10*1000;


    /**
     * The header buffer must exist before outputHeader() runs, because that call points output at
     * it. Until outputBody() is called, appends go to the header. trailerScript stays null here,
     * so writeTrailer writes nothing until clear() or appendTrailerScript creates it.
     */
    public HTMLPage() {
        TraceMgr.trace(this,"constructor");

        this.body = new FormattedStringBuffer();
        this.windowFooter = new FormattedStringBuffer(100);
        this.header=new FormattedStringBuffer(400);
        this.headerScript = new FormattedStringBuffer(400);

        this.tooltipHtml = new FormattedStringBuffer(400);


        outputHeader();

    }

    /** Constructor is used for preparing new page to fill-in header & body
     * buffers 
     */
    public HTMLPage (HTMLPage baseOnPage)
    {
        // this() runs first so the buffers exist. The client agent is copied only when the base
        // page has one. Body and header indentation are copied so nested output lines up with the
        // base page.
        this();
    	if(baseOnPage.getClientAgent()!=null)
    		setClientAgent(baseOnPage.getClientAgent());

        getBody().setIndent(baseOnPage.getBody().getIndent ());
        getHeader().setIndent(baseOnPage.getHeader().getIndent());
    }

    /**
     * The cast throws ClassCastException if the document renderer is not an HTMLPageRenderer.
     */
    public HTMLPageRenderer getPageRenderer() { return (HTMLPageRenderer) getDocumentRenderer(); }

    /**
     * This method appends single line text to the current output.
     * In contrast to append(), all appendXXXX methods output either single line or multiple lines.
     * The specified text should contain a single line only and a newline terminator must not be specified in the text.
     * Before the text is written out, the current indentation will be applied.
     * After the text is output, a newline terminator is appended to the string.
     * @param s the line of text to be added to the current output
     */
    public HTMLPage appendln (String s) {
        output.appendln(s);
        return this;
    }

    /** Returns the tooltip extra HTML for buttons */
    public FormattedStringBuffer getTooltipHtml() {
        return tooltipHtml;
    }
    	   
	/**
	 * Like the append overloads, this acts on whichever buffer output currently points to.
	 */
	public void newLine() {
	    output.newLine();
	}

	/**
	 * Each overload writes raw text to the current output buffer and returns this, so calls can be
	 * chained.
	 */
	public HTMLPage append(String str)  	{ output.append (str); return this; }
	public HTMLPage append(char ch)  		{ output.append (ch); return this; }
	public HTMLPage append(int val) 		{ output.append (val); return this; }

	/** Appends text content */ 
    public void appendText(String text, Component comp) {
    	// Preserves line breaks and adds no label target.
    	appendText(text,true,comp);
    }	
	
	/** Appends text content but ignores any possible HTML */
    public void appendText(String text) {
        // Goes straight to the buffer, so it adds no span or label wrapper, no component style and
        // no table-cell placeholder for empty text.
        appendText(text,false, false);
    }
    
    public void appendText(String text, boolean preserveBreaks, boolean ignoreAllHTMLTags) {
        output.appendText(text, preserveBreaks, ignoreAllHTMLTags);
    }
    
	/** Appends text content that may have formatting to preserve or ignore */ 
    public void appendText(String text, boolean preserveBreaks, Component comp) {                
    	// A null forInputId makes the wrapper a span, not a label.
    	appendText(text, preserveBreaks, comp, null);
    }
    
    /** Appends text content that may have formatting to preserve or ignore */ 
    public void appendText(String text, boolean preserveBreaks, Component comp, String forInputId) { 
    	// Returns before any style lookup, so empty text never gets a wrapper element.
    	if(text==null || text.length()==0) {
    		// empty table cells still get a non-breaking space
    		if(getRenderContext().renderingTableCell)
    			output.appendText("&nbsp;", preserveBreaks);
    		return;
    	}
    	
    	String tagName = forInputId== null?"span":"label"; //if "for" is specified, this is rendered as label
    	String style =  ColorFontMap.getComponentStyle (this,comp);
    	String cssStyle = getClientAgent().getComponentProperty(comp, "cssStyle");

    	// When components are not absolutely positioned, the cssStyle client property is merged
    	// in. For example, style "color:red" and cssStyle "width:5px" give "color:red;width:5px",
    	// and if either one is null the other is used alone. With positioning on, cssStyle is not
    	// used here.
    	if(!getRenderContext().positionComponents) {
    		style = style==null?cssStyle:cssStyle==null?style:style+";"+cssStyle;
    	}
        // Without a style or a for target, the text is written bare with no wrapping element.
        if(style!=null || forInputId!=null) {
        	append("<");
        	append(tagName);
        	if(forInputId!=null) {
        		append(" for=\""); append(forInputId); append("\"");
        	}
        	if(style!=null) { append(" style=\""); output.appendText(style); append("\"");}
        	append(">");
        }
        output.appendText(text, preserveBreaks);
        // Uses the same test as the opening tag, so a closing tag is written only when an opening
        // one was.
        if(style!=null || forInputId!=null) {  	  
        	append("</");        	
        	append(tagName);
        	append(">");
        }
    }    
    
	/** Appends HTML text content */ 
    public void appendHTMLText(String text, boolean preserveBreaks) {
        output.appendHTMLText(text, preserveBreaks);
    }
    
    /** Appends HTML text content, possibly ignoring all tags */ 
    public void appendHTMLText(String text, boolean preserveBreaks, boolean ignoreAllTags) {
        output.appendHTMLText(text, preserveBreaks, ignoreAllTags);
    }
        
    public boolean shouldIgnoreTag(String tagName) {
        return output.shouldIgnoreTag(tagName);
    }
    
    /**
     * An icon counts as ignorable when it is null, when getImageUrl rejects it with
     * IllegalArgumentException, or when the URL it gets is one of the placeholders checked by the
     * private overload.
     */
    public boolean shouldIgnoreImage(Icon icon, Component comp) {
    	if(icon==null)
    		return true;
    	
    	String url=null;
    	try {
    		url = getImageUrl(icon,comp);
    	} catch(IllegalArgumentException iae) {
    		return true; 
    	}
    	
    	return shouldIgnoreImage(url);    	
    }
    
    /**
     * Same rules as the Icon overload, using getImageUrl(Image).
     */
    public boolean shouldIgnoreImage(Image ico) {
    	if(ico==null)
    		return true;
    	
    	String url=null;
    	try {
    		url = getImageUrl(ico);
    	} catch(IllegalArgumentException iae) {
    		return true; 
    	}
    	
    	return shouldIgnoreImage(url);
    }
    
    /**
     * The placeholders are null, the "invalidIconSize" marker that getImageUrl(Icon, Component)
     * returns for icons without a positive size, and the bare theme images folder. The folder is
     * what getImageUrl produces for a source path with no file name, e.g. "jar:x!/" cleans to
     * "/images/". The theme URL is taken from the current client agent's page, not from this page.
     */
    private boolean shouldIgnoreImage(String url) {    
    	return url==null || "invalidIconSize".equals(url) 
    			|| (ClientAgent.getCurrentInstance().getHTMLPage().getThemeDocsURL()+"/images/").equals(url);
    }    
    
	/**
	 * For a component named okButton with component names enabled, this writes
	 * onclick="doSubmit('/event/okButton')". When a JComponent has an actionPrefix client
	 * property, its text goes inside the quotes in front of doSubmit.
	 */
	public void appendEventHandler (String eventName, Component comp) {
        append (" "); append (eventName); append ("=\"");
        if(comp instanceof JComponent && ((JComponent)comp).getClientProperty("actionPrefix")!=null) {
        	String clientPrefix = ((JComponent)comp).getClientProperty("actionPrefix").toString();
        	append (clientPrefix);
        }
        append ("doSubmit('/event/");
		append (getComponentName(comp));
        append ("')\"");
    }


    /**
     * Indentation belongs to the current output buffer, so switching output also switches which
     * indentation level these methods change.
     */
    public void increaseIndent() {
        output.increaseIndent();
    }

    public void decreaseIndent () {
        output.decreaseIndent();
    }

    public int getIndent () {
        return output.getIndent();
    }

    public void setIndent (int indent) {
        output.setIndent (indent);
    }

    /**
     * Each shorter overload forwards to a longer one, filling in null for the missing props,
     * object and styleProps.
     */
    public void beginTable (int border) {
        beginTable (border, null);
    } // Default Cellpadding : 2

    public void beginTable (int border, int cellPadding) {
        beginTable (border, cellPadding, null);
    }

    public void beginTable (int border, String props) {
        beginTable (border, 2, props);
    } // Default Cellpadding : 2

    public void beginTable (int border, int cellPadding, String props) {
        beginTable (border, cellPadding, props, null);
    }

    public void beginTable (int border, int cellPadding, String props, Object object) {
        beginTable (border, cellPadding, props, object, null);
    }

    /**
     * props is appended raw, so it must start with a space, e.g. " width=100%". An id is written
     * only for a non-null object when appendElementId is set. With styleProps, this method opens
     * the style attribute itself and calls appendComponentStyle with true before adding
     * table-layout:fixed and the closing quote. Otherwise it calls appendComponentStyle with
     * false. The indent raised at the end must be undone by endTable.
     */
    public void beginTable (int border, int cellPadding, String props, Object object, String styleProps) {
        newLine();
        append ("<table");
        append (" border=" + border);
        append (" cellpadding=" + cellPadding);
        append (" cellspacing=0");

        if (props != null)
            append (props);
        if (object != null) {
            if (getRenderContext().appendElementId) {
                append (" id=\"");
                append (NameUtils.getComponentName (object));
                append ("\"");
            }

            if (styleProps == null) {
            	getPageRenderer().appendComponentStyle (this, object, false);
            } else {
                append (" style=\"");
                append (styleProps);
                getPageRenderer().appendComponentStyle (this, object, true);
                append ("; table-layout:fixed");
                append ('\"');
            }
        }

        appendln (">");
        increaseIndent();
    }

    /**
     * Lowers the indent first so the closing tag lines up with the opening one from beginTable.
     */
    public void endTable () {
        decreaseIndent();
        newLine();
        appendln ("</table>");
    }
    
    public void beginTableRow () {
    	beginTableRow(null);
    }

    /**
     * Like beginTable, props is raw text that needs a leading space. The indent raised here is
     * undone by endTableRow.
     */
    public void beginTableRow (String props) {
        append ("<tr");
        if (props != null)
            append (props);
        appendln (">");
        increaseIndent();
    }

    public void endTableRow () {
        decreaseIndent();
        newLine();
        appendln ("</tr>");
    }

    /** Renders TD */
    public void beginTableCell () {
        beginTableCell(null);
    }

    /**
     * Unlike rows, cells change neither indent nor line, so the cell content follows <td> directly
     * and endTableCell ends the line.
     */
    public void beginTableCell (String props) {
        append ("<td");
        if (props != null)
            append (props);
        append (">");
    }

    public void endTableCell () {
        appendln ("</td>");
    }

    /**
     * Marking and inserting both act on the current output buffer, so output must not be switched
     * between markPosition and insertMarked.
     */
    public void markPosition () {
        output.markPosition();
    }

    public void insertMarked (String str) {
        output.insertMarked(str);
    }

    /**
     * The script is written into the current output inside a $(function(){...}) callback rather
     * than run inline.
     */
    public void appendScript(String script)
    {
        append("<script type=\"text/javaScript\">$(function(){");
        output.appendln (script);
        appendln ("});</script>");
    }

    public void appendHeaderScript(String str) {
        headerScript.append(str);
    }

    /**
     * Puts the text ahead of everything already in the header script.
     */
    public void prependHeaderScript(String str) {
        headerScript.insert(0,str);
    }
    
    /**
     * The first call creates the buffer from its string. After clear() it is null again, so a page
     * with no calls has no on-submit script.
     */
    public void appendOnSubmitScript (String str) {
        if (onSubmitScript == null) {
            onSubmitScript = new FormattedStringBuffer(str);
        } else {
            onSubmitScript.append(str);
        }
    }

    /**
     * After clear(), trailerScript already holds the postSubmitAjaxSwingWindows call, so added
     * text follows that line.
     */
    public void appendTrailerScript(String str) {
        if (trailerScript == null)
            trailerScript = new FormattedStringBuffer(str);
        else
            trailerScript.append(str);
    }



    /**
     * The render-context attribute "script."+fileName ensures each file is included once per
     * context. The tag always lands in the header: the current output is saved, switched to header
     * and restored, so callers keep writing where they were. reset() clears the attributes, so the
     * next page includes the file again.
     */
    public void includeJavaScript(String fileName) {
        String cashedFileName = "script."+ fileName;

        if (!getRenderContext().getAttributes().containsKey(cashedFileName)) {
            getRenderContext().getAttributes().put(cashedFileName, "true");

            FormattedStringBuffer output = getOutput();
            outputHeader();
            append ("<script type=\"text/javaScript\" src=\"");
            append (fileName);
            appendln ("\"></script>");
            setOutput(output);
        }
    }

    /**
     * Same once-per-context scheme as includeJavaScript, keyed by "stylesheet."+fileName, and it
     * writes a link tag into the header.
     */
    public void includeStylesheet(String fileName) {
        String cashedFileName = "stylesheet."+ fileName;

        if (!getRenderContext().getAttributes().containsKey(cashedFileName)) {
            getRenderContext().getAttributes().put(cashedFileName, "true");

            FormattedStringBuffer output = getOutput();
            outputHeader();
            append ("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
            append (fileName);
            appendln ("\">");
            setOutput(output);
        }
    }


    /**
     * Writes into the current output buffer, not a separate trailer buffer. Nothing is written
     * while trailerScript is null.
     */
    public void writeTrailer()
    {

        if (trailerScript != null) {

            append ("<script type=\"text/javaScript\"");
            // IE gets the script without the defer attribute.
            if(getClientAgent().getBrowserID() != AgentInitData.BROWSER_IE)
            	append(" defer");
            appendln(">$(function(){");
            appendln (trailerScript.toString());
            appendln ("});</script>");
        }
    }

    /**
     * Sets the inherited context field directly, replacing the context that getRenderContext
     * returns.
     */
    public void setRenderContext(RenderContext rc) {
        this.context = rc;
    }

    public FormattedStringBuffer getBody() {
        return this.body;
    }

    public FormattedStringBuffer getWindowFooter () {
        return windowFooter;
    }

	public FormattedStringBuffer getHeader () {
	    return this.header;
	}

    public FormattedStringBuffer getHeaderScript () {
        return this.headerScript;
    }

    /**
     * The template comes from the html.template.page property, defaulting to
     * default-page/page.html, and is given the keys "page" and "agent". The rendered text goes
     * through AjaxSwingSecurityManager.assertUnbrokenEdition before it is returned. Any failure,
     * including template lookup, is wrapped in AjaxSwingException, so toString can throw an
     * unchecked exception.
     */
    public String toString()
    {
        Map root = new HashMap();
        root.put("page", this);
        root.put("agent", getClientAgent());

        try{
            String templateName = getClientAgent().getProps().getProperty("html.template.page", "default-page/page.html");

            Configuration cfg = TemplateEngine.getInstance().getConfiguration();
            Template t = cfg.getTemplate(templateName);

            // The writer is presized to the output, header and header-script lengths plus 100
            // characters.
            StringWriter out = new StringWriter(output.length()+header.length()+headerScript.length()+100);

            t.process(root, out);
            String page = out.toString();
            AjaxSwingSecurityManager.assertUnbrokenEdition(page);
            return page;

        }catch(Exception ex)
        {
            throw new AjaxSwingException("Failed to process page template",ex);
        }
    }

    /**
     * Only a JFrame window gives "framePage". Any other window, or none, gives "dialogPage".
     */
    public String getCssClass() {
        if (getRenderContext().getWindow() instanceof JFrame) {
            return "framePage";
        }
        else return "dialogPage";
    }

    public String getSubmitURL() {
        return getClientAgent().getInitData().submitURL;
    }



    /** Returns a standardized name (no duplicates within a single page) that identifies Swing UI component */
    public static String generateName(Object object) {
       return NameUtils.getComponentName(object);
    }
  
  
    public void setNoBreak (boolean noBreak) {
        output.setNoBreak(noBreak);
    }

    /**
     * A <nobr> element carrying the component's id and style is opened only when no-break is being
     * turned on and the buffer's no-break flag is 0. Every other case is passed to
     * setNoBreak(boolean) on the buffer.
     */
    public void setNoBreak (boolean noBreak, Component component) {
        if (noBreak && output.getNoBreakFlag() == 0) {
            append ("<nobr");
            if (getRenderContext().appendElementId)
                append (" id=\"" + getComponentName(component) + "\"");
            getPageRenderer().appendComponentStyle (this, component, false);
            append ('>');
            output.setNoBreakFlag(true);
        }
        else {
            setNoBreak (noBreak);
        }
    }

    /**
     * Observers are notified before clear() runs, so during notification the buffers still hold
     * the previous page.
     */
    public void reset(boolean fullReset) {
    	TraceMgr.trace(this,"Reset, complete = "+fullReset,6);
        super.reset(fullReset);

 	
    	setChanged();
    	notifyObservers(this);
    	
        clear();
        // A full reset also resets the render context, reapplies the humanComponentNames setting
        // and clears props. The attributes are cleared either way, so included scripts and
        // stylesheets are emitted again on the next page.
        if(fullReset) {
        	getRenderContext().reset();
            getRenderContext().useComponentNames = AjaxSwingProperties.humanComponentNames;
            getProps().clear();
        }
        
        getRenderContext().getAttributes().clear();
        
        // The page renderer fills the freshly cleared page, which is why this comes last.
        getClientAgent().getPageRenderer().initializeDocument(this);
        
    }
    
    /**
     * Leaves tooltipHtml, the output pointer and all name and snapshot counters unchanged.
     */
    protected void clear() {
        body.clear();
        windowFooter.clear();
        header.clear();
        headerScript.clear();

        onLoadFunctionBody = "";                
        useOnLoad = true;

        onSubmitScript = null;
        // Every new page's trailer starts with this call, so writeTrailer emits it even when
        // nothing else was added.
        trailerScript = new FormattedStringBuffer("postSubmitAjaxSwingWindows();\n");
        treeScriptsAppended = false;        
    }

    /**
     * @return Stable, human readable component name for this page (same component
     * always gets mapped to the same name)
     */
    public String getComponentName(Component comp)
    {
        // With useComponentNames on and a non-empty getName(), that name is used as is. Otherwise
        // NameUtils generates the name.
        if (getRenderContext().useComponentNames   &&
            comp.getName() != null  &&  comp.getName ().length () > 0)
        {
            return comp.getName();
        }
        String id = HTMLPage.generateName (comp);

        return id;
    }

    /**
     * @return Stable, human readable component name for this page (same component
     * always gets mapped to the same name)
     */
    public static String getComponentName(MenuBar comp)
    {
        String id = HTMLPage.generateName (comp);
        return id;
    }

    public void outputBody() {
        if (output != body)
            output = body;
    }

    public void outputHeader() {
        if (output != header)
            output = header;
    }

    public FormattedStringBuffer getOutput() {
        return output;
    }

    /**
     * Lets callers send appends to any buffer. includeJavaScript and includeStylesheet use it to
     * restore the previous target.
     */
    public void setOutput (FormattedStringBuffer output) {
        this.output = output;
    }


    /** Returns the URL for the image that represents Swing Icon, taking care of all possible
     * cases during mapping, like generating the image if not yet found.
     */
    public String getImageUrl(Icon icon, Component context)
    {
        String url = null;
        // Lookup order is: the ImageIcon's image URL from the toolkit, then that image's file
        // name, then the toolkit's file name for the icon in this context.
        if (icon instanceof ImageIcon) {
            //Standard case
            Image image = ((ImageIcon) icon).getImage();
            url = AjaxSwingToolkit.getImageUrl(image);
            if(url==null)
            {  //fall back to the image file name
                url = AjaxSwingToolkit.getImageFileName(image);
            }
        }

        if (url == null) {
            url = AjaxSwingToolkit.getIconFileName(icon,context);
        }

        if (url == null) {  //no source found, generate the image
            if (TraceMgr.getCutoffLevel() >= 6)
                TraceMgr.trace(this,"Failed to find source for icon " + icon, 6);

            // An icon without a positive width and height cannot be painted, so it gets the
            // "invalidIconSize" marker, which shouldIgnoreImage treats as ignorable.
            if(icon.getIconWidth()>0 && icon.getIconHeight()>0)
            {
            	//generate image and url
            	SnapshotRenderer snapshotter = ((DefaultJComponentRenderer)getPageRenderer().getDefaultJComponentRenderer()).getSnapshotRenderer();
            	BufferedImage bufferedImage = snapshotter.generateIconImage(this,context,icon);
	            //write the image to file
	            String imageFileName = snapshotter.generateIconImageFile(this,bufferedImage);
	            StringBuffer imagePath = new StringBuffer(50);
	            imagePath.append(getDocsURL());
	            imagePath.append("/temp/");
	            imagePath.append(imageFileName);
	            // The value after ?a= is between 0 and 9999 and changes between calls, so the
	            // browser is less likely to reuse a cached copy of a regenerated file.
	            imagePath.append("?a="); //to avoid caching
	            imagePath.append( (int) (Math.random()*10000));
	            url = imagePath.toString();
            }
            else
            {
            	TraceMgr.trace(this,"*** WARNING: unable to generate icon image due to invalid size: "
                		+ icon.getIconWidth() + "x" + icon.getIconHeight(),3);
                url = "invalidIconSize";
            }
		return url;
        }
        else {  // Now, we know where the image is 
        	
        	// Absolute web URLs are returned untouched. Every other path goes through
        	// cleanupImageUrl and is prefixed with the theme docs URL.
        	if(url.startsWith("http://") || url.startsWith("https://"))
        		return url;

        	return getThemeDocsURL() + cleanupImageUrl(url);
        }
    }
    
    /** Generates image for this paint (usually a Color) and returns the URL */
    public String getImageUrl(Paint paint, int width, int height) {    	
    	// The file goes under the docs URL's temp folder, with no cache-busting query. Any
    	// exception is rethrown as RuntimeException.
    	try {
	    	PaintedImage pimage = new PaintedImage(paint, width, height);    	
	    	String imageName = pimage.paintImage(this);
	    	return getDocsURL() + "/temp/" + imageName;
    	} catch(Exception exc) {
    		throw new RuntimeException(exc);
    	}
    }

    public String getImageUrl(Image image) {

        String url = AjaxSwingToolkit.getImageUrl(image);
        if(url==null) {  //fall back to the image file name
            url = AjaxSwingToolkit.getImageFileName(image);

            // With no known source, the image maps to "java/Inform.gif". Cleanup leaves that path
            // alone and prefixes it, giving theme URL + "/images/java/Inform.gif".
            if(url==null) {
            	TraceMgr.trace(this,"*** WARNING: failed to find source for image "+image.getClass().getName(),3);
            	url = "java/Inform.gif";
            }
        }
        
    	if(url.startsWith("http://") || url.startsWith("https://"))
    		return url;
        
        return getThemeDocsURL() + cleanupImageUrl(url);
    }

    /**
     * Reduces a resource or file path to a path under /images. For example,
     * "jar:file:/app.jar!/icons/a.gif" becomes "/images/icons/a.gif", "./dir/what.gif" becomes
     * "/images/dir/what.gif", and "C:\img\x.gif" becomes "/images/x.gif". Null or empty input is
     * returned as is after a warning.
     */
    public String cleanupImageUrl(String url) {
    	if(TraceMgr.getCutoffLevel() >= 10) {
    		TraceMgr.trace(this,"CleanupImageUrl " + url, 10);
    	}    	
        
        if(url==null || url.length()==0) {
            TraceMgr.trace(this,"*** WARNING - empty URL",3);
            return url;
        }

        // A jar URL without '!' is only traced and skips the other branches, so it reaches the
        // final prefix unchanged.
        if(url.startsWith("jar:")) { // full path of the resources in the jar file, remove all before the '!'
            int pos = url.indexOf('!') ;
            if(pos!=-1)
                url = url.substring(pos+1);
            else
                TraceMgr.trace(this,"***WARNING - unexpected URL " + url,1);
        }
        else if(url.startsWith(".")) {  // relative path, remove all slashes and dots ,like ./dir/what.gif , from the front
            // Strips every leading dot, slash and backslash, so "../pics/x.gif" becomes
            // "pics/x.gif".
            int start = 0;
            while(start<url.length() && (url.charAt(start)=='.' || url.charAt(start)=='/' ||
            		url.charAt(start)=='\\')) {
                start++;
            }
            url = url.substring(start);
        }
        else if(url.charAt(0)=='/' || 
        		url.charAt(0)=='\\' || 
        		url.indexOf(':')!=-1) { //may be some kind of absolute file path remove all before the last slash.
        	
                // Scans back to the last separator and keeps it, so "/a/b.gif" becomes "/b.gif".
                // If no separator follows position 0, the whole string is kept.
                int pos = url.length()-1;
                while(pos > 0 && url.charAt(pos)!='/' && url.charAt(pos)!='\\')
                    pos--;
                url = url.substring(pos);
        }
        
        if(url.indexOf('\\')!=-1) { //normalize backslashes
        	url = url.replace('\\', '/');
        }        

        // A path that already starts with '/' gets "/images" with no extra slash, so "/b.gif"
        // becomes "/images/b.gif" and a bare "/" becomes "/images/".
        return url.length()>0 && url.charAt(0)!='/' ? ("/images/" + url):
        	"/images"+url; //2nd case is when the path already starts with a slash
    }

    /**
     * Same URL form as generated icon images: docs URL, /temp/, the file name and a random ?a=
     * value from 0 to 9999.
     */
    public String getTempFileURL(String fileName) {
        StringBuffer url = new StringBuffer(100);
        url.append(getDocsURL());
        url.append("/temp/");
        url.append(fileName);
        url.append("?a="); //to avoid caching
        url.append( (int) (Math.random()*10000));
        return url.toString();
    }

    /**
     * No separator is added between pieces, so callers must end each piece themselves, e.g. with a
     * semicolon.
     */
    public void appendOnLoadScriptBody(String body) {
        onLoadFunctionBody = onLoadFunctionBody + body;
    }

    public String getOnLoadScriptBody() {
        return onLoadFunctionBody;
    }

    public void setUseOnLoad ( boolean value  ) {
        this.useOnLoad = value;
    }

    public int getSnapshotImageIndex() {
        return snapshotIndex;
    }
    public void incSnapshotIndex() {
        ++snapshotIndex;
    }


    /** Converts given text string to a valid HTML token (non letters/digits become '_'). */
    public static String nameToHTML(String str) {
        int k=0;
        for(k=0; k<str.length(); ++k)
            if (!Character.isLetterOrDigit (str.charAt(k))) break;
        if(k==str.length()) return str;

        StringBuffer res =new StringBuffer(str.length()+1);

        if (!Character.isLetter (str.charAt(0))) res.append('_');

        for (k=0; k<str.length(); ++k) {
            if(!Character.isLetterOrDigit (str.charAt(k)))
                res.append('_');
            else
                res.append(str.charAt(k));
        }

        return res.toString();
    }

    /** Returns next index of component - increments internal counters for each component type*/
    public int getNextComponentNameIndex(Object object) {
        if(object instanceof Label || object instanceof JLabel)
            return labelIndex++;

        if(object instanceof TextField || object instanceof JTextField)
            return textFieldIndex++;

        if(object instanceof TextArea || object instanceof JTextArea)
            return textAreaIndex++;

        if(object instanceof TextArea)
            return jEditorPaneIndex++;

        if(object instanceof JRadioButton)
            return radioButtonIndex++;

        if(object instanceof Checkbox || object instanceof JCheckBox)
            return checkBoxIndex++;

        if(object instanceof JToggleButton) {
            return toggleButtonIndex++;
        }

        if(object instanceof JComboBox)
            return comboBoxIndex++;

        if(object instanceof List || object instanceof JList)
            return listIndex++;

        if(object instanceof Button || object instanceof JButton)
            return buttonIndex++;

        if(object instanceof JTable)
            return tableIndex++;

        if(object instanceof JSlider)
            return sliderIndex++;

        if(object instanceof JScrollBar)
            return scrollBarIndex++;

        if(object instanceof JTabbedPane)
            return tabbedPaneIndex++;

        if(object instanceof JDesktopPane)
            return desktopPaneIndex++;

        if(object instanceof JMenuBar)
            return jMenuBarIndex++;

        if(object instanceof JTree)
            return jTreeIndex++;

        return unknownIndex++;
    }

    /** resets counters for component types */
    public void resetComponentNameIndexes(){
        labelIndex = 0;
        textFieldIndex = 0;
        textAreaIndex = 0;
        jEditorPaneIndex = 0;
        radioButtonIndex = 0;
        checkBoxIndex = 0;
        toggleButtonIndex = 0;
        comboBoxIndex = 0;
        listIndex = 0;
        buttonIndex = 0;
        tableIndex = 0;
        sliderIndex = 0;
        scrollBarIndex = 0;
        tabbedPaneIndex = 0;
        desktopPaneIndex = 0;
        jMenuBarIndex = 0;
        jTreeIndex = 0;
        unknownIndex = 0;
    }


    /**
     * Measures only the current output buffer, not the assembled page.
     */
    public int getLength()
    {
        return getOutput().length();
    }

    /**
     * Presizes the body to the last page's length, which is 10000 characters before the first
     * render.
     */
    public void beforeRender() {
		super.beforeRender();
		body.ensureCapacity(previousPageLength);
	}

    public void afterRender() {
		super.afterRender();
		
        // Must run before clear(), which empties the body. Otherwise the next page would be
        // presized from an empty buffer.
        previousPageLength=body.getLength();
        clear();
    }
    
    /** Renders and resets window footer */
    public void appendWindowFooter() {    	
    	appendln(getWindowFooter().toString());
    	getWindowFooter().clear();
    }
}
