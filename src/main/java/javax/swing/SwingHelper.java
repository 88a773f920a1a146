/*
 * Static helpers that live in the javax.swing package to reach package-private and protected Swing
 * members: button groups, listener lists, tree toggle state, popup internals and paint methods.
 * Two helpers read private fields by reflection and fall back when that fails. The BoxLayout
 * helpers redo the tiled and aligned minimum-size sums to guess an axis, after recursively fixing
 * degenerate minimum sizes. The popup helpers find popup menus, their host components and
 * heavyweight popup windows.
 */
package javax.swing;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

public class SwingHelper {

  private SwingHelper() {
  }

  public static ButtonGroup getButtonGroup(AbstractButton button) {
    // The group field is package-private, so it is read directly; other model types give null.
    if (button.getModel() instanceof DefaultButtonModel) {
      return ((DefaultButtonModel) button.getModel()).group;
    }
    return null;
  }

  /**
   * Tiled child minimum widths plus left and right insets, summed in long and capped at
   * Integer.MAX_VALUE, are compared with the layout's own minimum width. For example, with child
   * minimum widths 10 and 20 and insets 2 and 2, the total is 34, and a layout reporting 34 is
   * taken as X_AXIS. Any other width, or an axis like LINE_AXIS that isn't one of the two, gives
   * Y_AXIS. Because getBoxLayoutDim runs ensureSizeValidity, this call can change minimum sizes in
   * the container tree.
   */
  public static int getBoxLayoutAxis(Container cont, BoxLayout layout) {
    Dimension size = getBoxLayoutDim(cont);
    Insets insets = cont.getInsets();
    size.width = (int) Math.min((long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
    size.height = (int) Math.min((long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
    if (size.width == layout.minimumLayoutSize(cont).width) {
      return BoxLayout.X_AXIS;
    } else {
      return BoxLayout.Y_AXIS;
    }
  }

  /**
   * Width is the sum of child minimum widths; height is the aligned minimum of child heights.
   * Insets are not included.
   */
  public static Dimension getBoxLayoutDim(Container target) {
    Dimension targetMin = target.getMinimumSize();
    // Runs first so the loop below reads children's already adjusted minimum sizes.
    ensureSizeValidity(target, targetMin);

    Dimension d = new Dimension();
    int n = target.getComponentCount();
    SizeRequirements[] xChildren = new SizeRequirements[n];
    SizeRequirements[] yChildren = new SizeRequirements[n];

    for (int i = 0; i < n; i++) {
      Component c = target.getComponent(i);
      Dimension min = c.getMinimumSize();
      Dimension typ = c.getPreferredSize();
      Dimension max = c.getMaximumSize();
      xChildren[i] = new SizeRequirements(min.width, typ.width, max.width, c.getAlignmentX());
      yChildren[i] = new SizeRequirements(min.height, typ.height, max.height, c.getAlignmentY());
    }

    d.width = SizeRequirements.getTiledSizeRequirements(xChildren).minimum;
    d.height = SizeRequirements.getAlignedSizeRequirements(yChildren).minimum;
    return d;
  }

  /**
   * A zero dimension becomes 4 wide or 2 high, and a square then gets 2 more width. So 0x0 becomes
   * 6x2, 0x4 becomes 6x4 and 5x5 becomes 7x5. Only a JComponent is resized, but any Container has
   * its children visited.
   */
  public static void ensureSizeValidity(Component comp, Dimension min) {
    /*
     * Only minimum sizes that are empty in a dimension or square
     * are adjusted; all others are left alone.
     */
    if (min.width != 0 && min.height != 0) {
      // The early return also skips this component's children.
      if (min.width != min.height)
        return;
    }

    if (comp instanceof JComponent) {
      if (min.width == 0)
        min.width = 4; // A convenient size
      if (min.height == 0)
        min.height = 2;
      if (min.width == min.height) {
        /*
         * Make minimum width a bit larger than the height.
         */
        min.width += 2;
      }
      ((JComponent) comp).setMinimumSize(new Dimension(min.width, min.height));
      // Drops cached layout sizes so the new minimum is used.
      comp.invalidate();
    }
    if (comp instanceof Container) {
      Container cont = (Container) comp;
      for (int i = 0; i < cont.getComponentCount(); i++) {
        Component c = cont.getComponent(i);
        // Each child is checked against its own current minimum, not the parent's.
        min = c.getMinimumSize();
        ensureSizeValidity(c, min);
      }
    }
  }

  public static void clearTreeExpansionState(JTree tree) {
    // Package-private in JTree; forgets every remembered expanded or collapsed path.
    tree.clearToggledPaths();
  }

  /** The path's own expansion state, which JTree keeps while a parent is collapsed (isExpanded asks the parents too). */
  public static boolean isTreePathExpanded(JTree tree, TreePath path) {
    try {
      Field f = JTree.class.getDeclaredField("expandedState");
      f.setAccessible(true);
      // A path missing from the map, or mapped to null or false, counts as not expanded.
      return Boolean.TRUE.equals(((Map) f.get(tree)).get(path));
    } catch (Exception x) {
      // Used when the private field can't be read; this answer also depends on ancestors being
      // expanded.
      return tree.isExpanded(path);
    }
  }

  public static EventListenerList getEventListeners(JComponent comp) {
    // Returns the component's own list object, so changes made through it affect the component.
    return comp.listenerList;
  }

  public static EventListenerList getEventListeners(DefaultListSelectionModel model) {
    return model.listenerList;
  }

  public static Frame getSharedOwnerFrame() {
    return SwingUtilities.getSharedOwnerFrame();
  }

  public static boolean isJEditorPaneLoading(JEditorPane editorPane) {
    try {
      Field f = JEditorPane.class.getDeclaredField("pageLoader");
      f.setAccessible(true);
      SwingWorker loader = (SwingWorker) f.get(editorPane);
      // Loading only while a loader is set and not done; any reflection failure answers false.
      return loader != null && !loader.isDone();
    } catch (Exception x) {
      return false;
    }
  }

  public static boolean isRecursivelyVisible(Component component) {
    Component parent = component.getParent();
    // on JDK1.5/6 and 17, Popups are attached underneath a SharedOwnerFrame,
    // so that frame is treated as visible
    if ((VersionHelper.SUPPORTED_JDK_VERSION == "1.5" || VersionHelper.SUPPORTED_JDK_VERSION == "1.6"
        || VersionHelper.SUPPORTED_JDK_VERSION == "17")
        && (parent != null && parent.getClass().getName().equals("javax.swing.SwingUtilities$SharedOwnerFrame"))) {
      return component.isVisible();
    }
    // Walks up the parent chain; for example, a visible button inside a hidden panel gives false.
    // The walk stops at a null parent.
    return component.isVisible() && (parent == null || isRecursivelyVisible(parent));
  }

  public static Point getPopupMenuLocation(Component menu) {
    if (menu instanceof JPopupMenu) {
      JPopupMenu pm = (JPopupMenu) menu;
      // The popup field is package-private; its component hosts the menu, as a window or panel.
      return pm.popup.getComponent().getLocation();
    } else if (menu instanceof JMenu) {
      return ((JMenu) menu).getPopupMenu().popup.getComponent().getLocation();
    }
    return null;
  }

  public static Component getPopupMenuPanel(Component menu) {
    if (menu instanceof JPopupMenu) {
      JPopupMenu pm = (JPopupMenu) menu;
      return pm.popup.getComponent();
    } else if (menu instanceof JMenu) {
      return ((JMenu) menu).getPopupMenu().popup.getComponent();
    }
    return null;
  }

  public static boolean isAPopupHeavyWeightWindow(Window window) {
    String windowClassName = window.getClass().getName();
    // Compared by class name, ignoring case, rather than by type.
    return windowClassName.equalsIgnoreCase("javax.swing.Popup$HeavyWeightWindow");
  }

  /**
   * Depth-first in child order; returns the first JPopupMenu found, the argument itself if it is
   * one, or null.
   */
  public static Component findPopupMenuInWindow(Component comp) {
    Component result = null;
    if (comp instanceof JPopupMenu) {
      result = comp;
    } else if (comp instanceof Container) {
      Container container = (Container) comp;
      for (int i = 0; i < container.getComponentCount(); i++) {
        result = findPopupMenuInWindow(container.getComponent(i));
        if (result != null) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * The client property key PopupFactory reads.
   */
  public static Object getPopupForceHeavyWeightPopupKey() {
    // ClientPropertyKey is package-private, so callers outside javax.swing get the key only as
    // Object.
    return ClientPropertyKey.PopupFactory_FORCE_HEAVYWEIGHT_POPUP;
  }

  /**
   * What JComponent.paint draws of the component itself, without its border and children.
   */
  public static void paintComponent(JComponent comp, Graphics g) {
    comp.paintComponent(g);
  }

  public static void paintBorder(JComponent comp, Graphics g) {
    // Protected in JComponent; draws just the border.
    comp.paintBorder(g);
  }

}
