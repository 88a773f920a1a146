package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.rendering.RenderContext;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.StringUtilities;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Utils methods for components names
 */

public class NameUtils {


  /**
   * Returns the class name for a given component.
   * The class name is 'normalized': the packageName if present is removed. In addition any 'dollar' is replaced with an '_'.
   * For example javax.swing.JButton returns 'JButton'.
   */
  public static String getComponentClassName(Object obj ) {
    StringBuffer buffer=new StringBuffer();
    appendComponentClassName(buffer, obj);
    return buffer.toString();
  }

  /**
   * Appends to a string buffer the class name for a given component.
   * The class name is 'normalized': the packageName if present is removed. In addition any 'dollar' is replaced with an '_'.
   * For example javax.swing.JButton appends 'JButton'.
   */
  public static void appendComponentClassName( StringBuffer buffer, Object obj ) {
    // Swing and AWT lists share one fixed name
    if (obj instanceof JList || obj instanceof List) {
      // Every JList and java.awt.List gets this fixed name, so the class name is never used for
      // lists.
      buffer.append("_List_");
    } else {
      String name=obj.getClass().getName();
      // Strip the package and replace the '$' of inner classes
      int lastDot= name.lastIndexOf('.');
      // Inner and anonymous classes keep their outer name with '_' in place of '$', so Outer$Inner
      // gives Outer_Inner and Foo$1 gives Foo_1.
      if (lastDot!=-1) name=name.substring(lastDot+1);
      if (name.indexOf('$')!=-1) {
        name=name.replace('$','_');
      }
      buffer.append(name);
    }
  }

  /**
   * Cleans up a name by replacing invalid characters with '_' and prepending a '_' if it starts with a digit
   * @param name The name to cleanup
   * @return A valid name coinciding with the name param or a new valid name if something needed to be cleaned up.
   * If name is empty the returned name is "_"
   */
  public static String cleanupName(String name ) {
    return cleanupName(name,null);
  }

  /**
   * Cleans up a name by replacing invalid characters with '_' and prepending a '_' if it starts with a digit
   * @param name The name to cleanup
   * @param appendToName Optional. When a valid name is passed in, the appendToName is just appended to it.
   * @return A valid name coinciding with the name param or a new valid name if something needed to be cleaned up.
   * If name is empty the returned name is "_"
   */
  public static String cleanupName(String name, String appendToName) {
    // An empty name with a non-empty suffix becomes "_" followed by the suffix.
    if (StringUtilities.isEmpty(name)) {
      name = "_";
      if (StringUtilities.isEmpty(appendToName)) {
        return name;
      }
    }

    // The buffer stays null while every character is valid. In that case the original string is
    // returned as it is, unless a suffix has to be added.
    StringBuffer buffer=null;

    int initialLength = name.length() + 1;

    //Prepend a _ if starts with a digit
    if (Character.isDigit(name.charAt(0))) {
      // Once the buffer exists, every later character is copied into it, so "3a-b" becomes
      // "_3a_b".
      buffer = StringUtilities.appendToLazyBuffer(buffer,'_', initialLength);
    }

    //Now check for any invalid char (only letters, digits and _ are allowed)
    for (int i=0;i<name.length();i++) {
      char c=name.charAt(i);
      if (!isSafeChar(c)) {
        if (buffer!=null) {
          c='_';
          buffer =StringUtilities.appendToLazyBuffer(buffer,c, initialLength);
        } else {
          //Got one, copy the stuff that has passed
          String substring=name.substring(0,i);
          // At the first invalid character, the valid prefix seen so far is copied before the
          // replacement '_'.
          buffer =StringUtilities.appendToLazyBuffer(buffer,substring, initialLength);
          buffer =StringUtilities.appendToLazyBuffer(buffer,'_', initialLength);
        }
      } else {
        if (buffer!=null) {
          buffer =StringUtilities.appendToLazyBuffer(buffer,c, initialLength);
        }
      }
    }

    //Now append the appendToName if any
    if (appendToName!=null) {
      if (buffer==null) {
        //The name was valid, keep it in front of the appended part
        buffer =StringUtilities.appendToLazyBuffer(buffer,name, name.length() + 1);
      }
      buffer =StringUtilities.appendToLazyBuffer(buffer,appendToName, name.length() + 1);
    }

    //If no buffer was allocated this means that the initial name was valid!
    if (buffer==null) return name;
    else return buffer.toString();

  }

  public static boolean isSafeChar(char c) {
    // Character.isLetter accepts any Unicode letter, so non-ASCII letters are kept.
    return Character.isLetter(c) || Character.isDigit(c) || '_' == c;
  }


  public static String titleToKey(String text) {
    // Only null or empty input gives the literal "null". Input made only of spaces trims to an
    // empty string.
    if (text==null || text.length()==0) {
      return "null";
    }
    // The text is trimmed before the replace, so leading and trailing spaces never turn into
    // underscores.
    text= text.trim();
    text=text.replace(' ','_');
    return text;
  }

  public static int optimizedNames=0;


  public static String getComponentInputName(Object obj) {
    String componentName=getComponentName(obj);
    return componentName + "Input";
  }

  /**
   * Obtains a "readable" component name. A component name is used to
   *  generate the DOM id of that component (if it's rendered to DOM).
   *  Also used to set / get component specific events using the on<ComponentName> methods.
   *  If we deal with a cell object, the name is obtained from the
   *  AjaxSwingRenderContext.
   * @param obj The Swing component.
   * @return A component name.
   */
  public static String getComponentName(Object obj) {
    //! Notice this method is used also for getting callback ids, so objects there are not components at all
    if (obj==null) throw new RuntimeException("NameUtils.getComponentName() called on a null object");
    // Every text field inside a JFileChooser gets this fixed name, and the cached name is never
    // consulted for it.
    if (obj instanceof javax.swing.JTextField) {
      Class fileDialogClass = JFileChooser.class;
      JTextField txf = (JTextField) obj;
      if (SwingUtilities.getAncestorOfClass(fileDialogClass, txf) != null) {
        return "txfFileName";
      }
    }

    RenderContext ctx=null;
    ClientAgent agent=ClientAgent.getCurrentInstance();
    if (agent.getHTMLPage()!=null) {
      ctx=agent.getHTMLPage().getRenderContext();
    }

    String name=null;
    boolean nameGenerated=false;
    //If it is a JComponent we can get it form the client property
    if (obj instanceof JComponent) {
      name = (String)((JComponent)obj).getClientProperty(NAME_KEY);
    }
    if (name == null) {
      //No cached name, so generate one
      name = generateComponentName(obj, ctx);
      nameGenerated=true;
    }

    // Names of table cell components are rebuilt on each call from the table, row and column, and
    // are never cached on the component.
    if (ctx!=null && ctx.renderingTableCell && !(obj instanceof javax.swing.ButtonGroup)) {
      name = NameUtils.toCellComponentName(null, name, ctx);
    } else {
      // A name is cached only when it was generated and only outside a table cell. Later calls
      // then return the same id.
      if (nameGenerated && obj instanceof JComponent) {
        ((JComponent)obj).putClientProperty(NAME_KEY, name);
      }
    }
    return name;
  }

  private static final String NAME_KEY ="ajaxswing.name"; //Have to avoid any clash, so a prefix








  private static String generateComponentName( Object obj, RenderContext ctx ) {
    FormattedStringBuffer buffer=new FormattedStringBuffer(40); //#of chars issued will depend on the size of the original name
    if (obj instanceof Component) {
      Component component = (Component) obj;
      //If the component has a name specified this is used as base for the rendered name
      // it allows specific styling in CSS
      String name = component.getName();
      if (!StringUtilities.isEmpty(name)) {
        // a named list keeps the list prefix by which the router keeps all of its values
        if (obj instanceof JList || obj instanceof List) buffer.append("_List_");
        buffer.append(NameUtils.cleanupName(name));
      }
    }
    //Other else we follow the scheme
    if (buffer.length()==0) {
      appendComponentClassName(buffer.getBuffer(),obj);
      if (AjaxSwingProperties.humanComponentNames) {
        String text = null;
        if (obj instanceof AbstractButton) {
          text = ((AbstractButton) obj).getText();
        } else if (obj instanceof JLabel) {
          text = ((JLabel) obj).getText();
        } else if (obj instanceof java.awt.Dialog) {
          text = ((Dialog) obj).getTitle();
        } else if (obj instanceof java.awt.Frame) {
          text = ((Frame) obj).getTitle();
        } else if (obj instanceof JComponent) { //usually it is the tooltiptext
          text = ((JComponent) obj).getToolTipText();
        }  else if (obj instanceof Button) {
          text = ((Button) obj).getLabel();
        } else if (obj instanceof Dialog) {
          text = ((Dialog) obj).getTitle();
        }
        // The "_" separator is still appended when there is no text, which gives names such as
        // "JButton_".
        if (!StringUtilities.isEmpty(text))  {
          text=NameUtils.cleanupName(text);
        } else {
          text="";
        }
        buffer.append("_");
        buffer.append(text);

      }
    }

    // But we always append the hashcode of the component if not in a table cell
    if (ctx!=null && ctx.renderingTableCell) {
      //We do not append here because this doesn't generate anything unique
    } else {
      // The parent's name is resolved first, which may generate and cache names for the whole
      // ancestor chain.
      if (AjaxSwingProperties.humanComponentNames &&  obj instanceof Component) {
        Container cnt=((Component)obj).getParent();
        String parentName = null;
        if (cnt!=null) parentName = getComponentName(cnt);
        String name = ComponentRenamer.getComponentRenamer().renameComponent(buffer.getBuffer(),parentName,(Component)obj);
        return name;

      } else {
        // For example, a JButton with hash code 12345 becomes "JButton_12345".
        buffer.append("_");
        buffer.append(Math.abs(obj.hashCode()));
      }
    }
    return buffer.toString();
  }


  public static String toCellComponentName(String prefix, String name, RenderContext ctx) {
    if (ctx.renderingTableCell) {
      // The extra 6 characters only size the buffer for the separators and the row and column
      // digits. Longer output still fits.
      int length=name.length()+ctx.tableName.length()+6;
      if (prefix!=null) length+= prefix.length();
      StringBuffer buffer=new StringBuffer(length);
      if (prefix!=null) {
        buffer.append(prefix);
      }
      // For example, table "tbl", name "JCheckBox", row 2 and column 0 give "tbl_JCheckBox_2_0".
      buffer.append(ctx.tableName);
      buffer.append('_');
      buffer.append(name);
      buffer.append('_');
      buffer.append(ctx.tableRow);
      buffer.append('_');
      buffer.append(ctx.tableCol);
      return buffer.toString();
    } else {
      return name;
    }
  }


  public static String getMenuItemKeyName(String actionString) {
    //Menu item keys will be like this: menu.<actionGroup.actionName>
    // for example: menu.Tools.Check.Spelling
    // by removing the first two levels (/AppName/GuiToken)
    int indexStart = 0;
    // The loop skips past the third '/'. For example, "/App/Gui/Tools/Check" gives
    // "menu.Tools.Check".
    for (int i = 0; i < 3; i++) {
      indexStart = actionString.indexOf('/', indexStart);
      indexStart++;
    }
    String indexString = actionString.substring(indexStart);
    indexString = indexString.replace('/', '.');
    return "menu." + indexString;
  }


   public static String getButtonKeyName(Object button) {
     String key = null;
     if (button instanceof AbstractButton) {
       key = ((AbstractButton) button).getText();
     } else if (button instanceof java.awt.Button) {
       key = ((Button) button).getLabel();
     }
     if (key == null || key.length() == 0) {
       // Only Swing buttons fall back to the tooltip. An AWT button without a label gets "*".
       if (button instanceof javax.swing.AbstractButton) { //Fall back to the tooltip
         key = ( (javax.swing.AbstractButton) button).getToolTipText();
       }
     }
     if (key == null || key.length() == 0) {
       key = "*";
     } else {
       // For example, "Save As" gives "button.Save_As".
       key = key.replace(' ', '_');
     }
     return "button." + key;
   }

}
