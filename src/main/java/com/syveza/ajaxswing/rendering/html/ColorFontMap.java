/*
 * Turns a component's foreground, background and font into an inline CSS fragment, writing only
 * values that differ from the UIManager defaults for the component's class. getComponentStyle
 * sends containers the page renderer knows to getContainerStyle, which compares only the
 * background against shared default JPanel and JScrollPane instances. Other components are
 * resolved through classMap, built lazily by initMap and searched up the class hierarchy, to a
 * UIManager key prefix such as "Label". Colors become six hex digits through the appendHexColor
 * overloads, written to either a StringBuffer or an HTMLPage.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
* Maps AWT/Swing component colors and fonts to HTML style attributes.
* Values are compared with the Look and Feel defaults exposed by {@link javax.swing.UIManager}
* and only the differing ones are rendered.
*/
public class ColorFontMap {

  /**
   * Maps fully qualified class names to UIManager key prefixes; stays null until initMap first
   * runs.
   */
  static HashMap classMap = null;
  /**
   * A freshly built panel and scroll pane whose backgrounds act as the Look and Feel default for
   * containers in getContainerStyle.
   */
  static JPanel defaultPanel = new JPanel();
  static JScrollPane defaultScrollPane = new JScrollPane();
  
  /** 
   * Returns style for given component, or null if nothing differs from the defaults.<br>
   * @param page the page being rendered
   * @param comp the component to compute the style for
   */
  public static String getComponentStyle(HTMLPage page, Component comp) {
    if ( comp == null) return null;
    initMap();
    // Known containers skip the class map and are styled by background only.
    if ( page.getPageRenderer().knownContainer(comp)) {
      return getContainerStyle(page, comp);
    }
    // If no class in the component's hierarchy is mapped, the component gets no style at all.
    String prefix = getComponentKnownClassName(comp);
    if (prefix == null)
      return null;

    StringBuffer style = new StringBuffer();
    if (!page.getRenderContext().ignoreForegroundColor) {
      // A component that will be rendered disabled always gets grey, whatever its own foreground.
      if( !AjaxSwingUIManager.shouldRenderEnabled( page.getClientAgent(), comp) ){
        style.append(";color:#808080");
      } else if (AWTHelper.getForeground(comp)!=null ){
        // The key is, for example, "Label.foreground" for a JLabel; if UIManager has no entry, the
        // default is null, equals is false and the color is written.
        Color defaultForeground = UIManager.getColor(prefix + ".foreground");
        if (!AWTHelper.getForeground(comp).equals(defaultForeground)) {
          style.append(";color:#");
          appendHexColor(style, comp.getForeground());
        }
      }
    }
    
    // The global property wins, and the per-render flag is read only when the property is false.
    boolean ignoreBackground = page.getClientAgent().getProps().getBooleanProperty("html.ignoreBackgroundColors", false); 
    if(! ignoreBackground )
       ignoreBackground = page.getRenderContext().ignoreBackgroundColor;
    // When the component is not opaque, has no background, or backgrounds are ignored, the
    // background is made transparent, except for a JButton, which gets no background declaration.
    if ( comp.isOpaque() && AWTHelper.getBackground(comp) != null && !ignoreBackground ) {
       Color defaultBackground = UIManager.getColor(prefix + ".background");
       // A default background inside a table cell is still written out, as an explicit transparent
       // value.
       if (!AWTHelper.getBackground(comp).equals(defaultBackground)) {
         style.append(";background-color:#");
         appendHexColor(style, comp.getBackground());
       }else if (page.getRenderContext().renderingTableCell)
         style.append(";background-color:transparent");
    }else if ( !(comp instanceof JButton ) )
        style.append(";background-color:transparent");
  
    Font font = AWTHelper.getFont(comp);
    Font defaultFont = UIManager.getFont(prefix+".font");
    // Font declarations need both fonts; if either is null, no font declaration is written.
    if( font != null && defaultFont!=null){
     	if( ! font.getName().equals( defaultFont.getName() ) ){
					style.append(";font-family:");
					style.append(comp.getFont().getName());
      }
					// The size is compared in points, but the written value comes from the font
					// metrics' line height.
					if (font.getSize() != defaultFont.getSize()) {
						style.append(";font-size:");
						// Compute the pixel font size from the font's height less 1/5th of the height
						FontMetrics fm = comp.getFontMetrics(font);
						int height = fm.getHeight();
			      // Example: a height of 20 gives 20 - 20/5 = 16 pixels before adjustments.
			      int size = height - height / 5;
			  		// Both properties default to 0, which leaves the computed size unchanged.
			  		int decreaseSize = ClientAgent.getCurrentInstance().getProps().getIntProperty("html.decreaseFontSize",0);
			  		int decreaseLargeFontSize = ClientAgent.getCurrentInstance().getProps().getIntProperty("html.decreaseLargeFontSize",0);
			  		// The decrements cascade by threshold. With size 16, decreaseSize 1 and
			  		// decreaseLargeFontSize 2: 16 becomes 15, which misses the 16 and 20 checks,
			  		// and 15 >= 13 gives 13px.
			  		size -= decreaseSize;
			  		if(size>=16) size-=decreaseSize;
			  		if(size>=20){
			  			size-=decreaseSize;
			  			size-=decreaseLargeFontSize;
			  		}
			  		if(size>=13) size-=decreaseLargeFontSize;
			      style.append(size);
						style.append("px");
					}

					if ( font.isBold() != defaultFont.isBold() ) {
						style.append(";font-weight:");
						style.append(font.isBold() ? "bold" : "normal");
					}
		      // Only a switch to italic is written; a non-italic font over an italic default
		      // produces nothing.
		      if( font.isItalic() && ! defaultFont.isItalic() ){
		        style.append(";font-style:italic");
		      }
    }

    // When nothing differs, the method returns null instead of an empty string.
    if ( style.length() == 0 )
      return null;
    
    return style.toString();
  }

  /**
   * Applies the same opacity, ignore-flag and UIManager comparison as the background step of
   * getComponentStyle, without the known-container path. A null comp throws NullPointerException
   * here.
   */
  public static boolean hasCustomBackground( HTMLPage page, Component comp) {
    String prefix = getComponentKnownClassName(comp);
    if (prefix == null)
      return false;
    
    boolean ignoreBackground = page.getClientAgent().getProps().getBooleanProperty("html.ignoreBackgroundColors", false); 
    if(! ignoreBackground )
       ignoreBackground = page.getRenderContext().ignoreBackgroundColor;
    if ( comp.isOpaque() && AWTHelper.getBackground(comp)!=null && !ignoreBackground ) {
       Color defaultBackground = UIManager.getColor(prefix + ".background");
       if (!AWTHelper.getBackground(comp).equals(defaultBackground)) {
           return true;
       }
    }    
    return false;
  }

  /**
   * Considers only the background and returns null when html.ignoreBackgroundColors is true or
   * nothing differs.
   */
  public static String getContainerStyle(HTMLPage page, Component comp) {

   StringBuffer style = null;
   
   boolean ignoreBackground = page.getClientAgent().getProps().getBooleanProperty("html.ignoreBackgroundColors", false);
   
   if( !ignoreBackground ){
     // Scroll panes are compared with a default JScrollPane's background, and all other containers
     // with a default JPanel's.
     Color defaultColor = comp instanceof JScrollPane ? defaultScrollPane.getBackground() : defaultPanel.getBackground(); 
     if ( comp.isOpaque() && comp.getBackground() != null && comp.getBackground() != defaultColor ){
       style = new StringBuffer();
       style.append("background-color:#");
       appendHexColor(style, comp.getBackground());
     }else if( comp instanceof JPanel && comp.isOpaque() && (comp.getParent() instanceof JLayeredPane || comp.getParent() instanceof JPanel) ){

       String propertiesBackground = page.getClientAgent().getProps().getProperty("html.defaultPanelBackground", "");
       if (!StringUtilities.isEmpty(propertiesBackground)){

         style = new StringBuffer();
         style.append(";background-color:#").append(propertiesBackground);
       }
     }    
      
   } 
   if( style == null ) return null;
   return style.toString();
  }

  /**
   * Writes the red, green and blue channels as two lowercase hex digits each, with no '#' and no
   * alpha. For example, Color(255, 8, 0) gives "ff0800".
   */
  public static void appendHexColor(HTMLPage page, Color color) {
    appendHexValue(page, color.getRed());
    appendHexValue(page, color.getGreen());
    appendHexValue(page, color.getBlue());
  }

	public static void appendHexColor(StringBuffer buffer, Color color) {
  	appendHexValue( buffer, color.getRed() );
  	appendHexValue( buffer, color.getGreen() );
  	appendHexValue( buffer, color.getBlue() );
  }

	/**
	 * Pads a one-digit value with a zero, so 8 becomes "08". Channel values of 0 to 255 always
	 * yield two digits.
	 */
	public static void appendHexValue(StringBuffer buffer, int i) {
    String value = Integer.toHexString(i);
    if (value.length() == 1) {
      buffer.append("0");
    }
    buffer.append(value);
  }

  public static void appendHexValue(HTMLPage buffer, int i) {
    String value = Integer.toHexString(i);
    if (value.length() == 1) {
      buffer.append("0");
    }
    buffer.append(value);
  }

  /**
   * Synchronized so that concurrent first calls build one table. Later calls return at once. AWT
   * classes and their Swing counterparts share prefixes, for example Choice and JComboBox both map
   * to "ComboBox".
   */
  protected static synchronized void initMap() {
    if (classMap == null) {
      TraceMgr.trace("[ColorFontMap] Initializing the map...", 6);

      classMap = new HashMap();

      classMap.put("java.awt.Label", "Label");
      classMap.put("java.awt.Button", "Button");
      classMap.put("java.awt.Checkbox", "CheckBox");
      classMap.put("java.awt.TextField", "TextField");
      classMap.put("java.awt.TextArea", "TextArea");
      classMap.put("java.awt.Choice", "ComboBox");
      classMap.put("java.awt.List", "List");

      classMap.put("javax.swing.JLabel", "Label");
      classMap.put("javax.swing.JButton", "Button");
      classMap.put("javax.swing.JCheckBox", "CheckBox");
      classMap.put("javax.swing.JRadioButton", "RadioButton");
      classMap.put("javax.swing.JTextField", "TextField");
      classMap.put("javax.swing.JTextArea", "TextArea");
      classMap.put("javax.swing.JComboBox", "ComboBox");
      classMap.put("javax.swing.JList", "List");
      classMap.put("javax.swing.JEditorPane", "EditorPane");
    }
  }

  /**
   * Checks the runtime class and then each superclass, stopping before Component. A JLabel
   * subclass therefore resolves to "Label", and an unmapped hierarchy returns null.
   */
  public static String getComponentKnownClassName( Component comp ){
    initMap();
  	Class compClass = comp.getClass();
    String prefix = null;
    while (compClass != Component.class) {
      prefix = (String) classMap.get(compClass.getName());
      if (prefix != null)
        return prefix;
      compClass = compClass.getSuperclass();
    }
    return null;
  }

  
}
