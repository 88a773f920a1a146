/*
 * A light color theme for the AjaxSwing look and feel, built on AjaxSwingTheme: fixed
 * ColorUIResource constants feed the getter overrides that the theme framework queries for
 * control, focus, desktop and title colors. addCustomEntriesToTable clears gradient keys from the
 * look-and-feel defaults table. installDefaults writes colors, tree settings, lazily loaded icons
 * and one shared frame-border factory straight into UIManager. The class itself keeps no mutable
 * state.
 */
package com.syveza.ajaxswing.laf;

import com.syveza.ajaxswing.laf.ui.FrameBorder;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Every color is a ColorUIResource rather than a plain Color, so Swing treats it as a
 * look-and-feel value and replaces it when the look and feel changes, leaving colors the
 * application set itself alone.
 */
public class AjaxSwingLightTheme  extends AjaxSwingTheme {

    private static final ColorUIResource activeCaption =
        new ColorUIResource(193, 214, 254);

    private static final ColorUIResource desktopColor =
        new ColorUIResource(16317439);

    private static final ColorUIResource frameBorder =
            new ColorUIResource(182, 198, 216);

    private static final ColorUIResource inactiveCaption =
        new ColorUIResource(237, 243, 250);

    private static final ColorUIResource primary1 = new ColorUIResource(7770025);

    private static final ColorUIResource secondary1 =
        new ColorUIResource(143, 170, 196);

    private static final ColorUIResource secondary2 =
        new ColorUIResource(153, 153, 153);

    private static final ColorUIResource secondary3 =
        new ColorUIResource(204, 204, 204);

    private static final ColorUIResource unselected =
        new ColorUIResource(208, 224, 238);

    private static final ColorUIResource white =
        new ColorUIResource(248, 251, 255);

    public AjaxSwingLightTheme() {
        super();
    }
    
    /**
     * Add entries to UIManager table that are custom to this feel.
     */
    public void addCustomEntriesToTable(UIDefaults table) {
        // The superclass runs first, so the removals below override any entries it put under the
        // same keys.
        super.addCustomEntriesToTable(table);
        // Putting null into a UIDefaults table removes the key, so components that look these keys
        // up find no gradient and fall back to a plain fill.
        table.put("InternalFrame.activeTitleGradient", null);
        table.put("InternalFrame.inactiveTitleGradient", null);
        table.put("MenuBar.gradient", null);
        table.put("ScrollBar.gradient", null);
        table.put("ToggleButton.gradient", null);
        table.put("CheckBox.gradient", null);
        table.put("CheckBoxMenuItem.gradient", null);
        table.put("RadioButton.gradient", null);
        table.put("RadioButtonMenuItem.gradient", null);
    }
    
    /**
     * The next three getters reuse secondary and white colors rather than new constants, so
     * changing those getters also recolors controls, disabled controls, highlights and shadows.
     */
    public ColorUIResource getControl() {
        return getSecondary3();
    }
    
    /**
     * A new ColorUIResource is built on each call instead of being cached in a field.
     */
    public ColorUIResource getControlDarkShadow() {
        return new ColorUIResource(9342863);
    }
    
    public ColorUIResource getControlDisabled() {
        return getSecondary2();
    }
    
    public ColorUIResource getControlHighlight() {
        return getWhite();
    }
    
    public ColorUIResource getControlShadow() {
        return getSecondary2();
    }
    
    public ColorUIResource getDesktopColor() {
        return desktopColor;
    }
    
    /**
     * Focus and primary-control colors come from the superclass's primary getters, so this theme
     * changes them only through those methods.
     */
    public ColorUIResource getFocusColor() {
        return getPrimary2();
    }
    
    public ColorUIResource getPrimaryControl() {
        return getPrimary3();
    }
    
    public ColorUIResource getPrimaryControlDarkShadow() {
        return getPrimary1();
    }
    
    public ColorUIResource getPrimaryControlShadow() {
        return getPrimary2();
    }
    
    protected ColorUIResource getSecondary1() {
        return secondary1;
    }
    
    protected ColorUIResource getWhite() {
        return white;
    }
    
    public ColorUIResource getWindowTitleBackground() {
        return activeCaption;
    }

    /**
     * Puts the theme's colors, icons and borders into the UIManager.
     */
    public void installDefaults() {

        // The context class loader is taken once, when installDefaults runs, and the anonymous
        // LazyValues below keep it. Icon lookups that happen later still resolve against this
        // loader, not whichever thread is painting.
        final ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();

        // UIManager.put writes to the developer defaults, which take precedence over the
        // look-and-feel table filled by addCustomEntriesToTable.
        UIManager.put("TabbedPane.selected", white);
        UIManager.put("TabbedPane.contentAreaColor", white);
        UIManager.put("TabbedPane.unselectedBackground", unselected);
        UIManager.put("activeCaption", activeCaption);
        UIManager.put("inactiveCaption", inactiveCaption);
        UIManager.put("FrameBorder.color", frameBorder);
        // Repeats the gradient removal at the UIManager level, on top of what
        // addCustomEntriesToTable does for the look-and-feel table.
        UIManager.put("InternalFrame.activeTitleGradient", null);
        UIManager.put("InternalFrame.inactiveTitleGradient", null);
        // A JTree row height of zero or less makes the tree ask its cell renderer for each row's
        // height instead of using one fixed height.
        UIManager.put("Tree.rowHeight", new Integer(0));

        // A LazyValue's createValue runs the first time its key is fetched, and UIDefaults then
        // stores the result under that key. So each GIF is read from the class path only when a
        // component first needs it.
        UIManager.put("JButton.buttonBackground", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(classLoader
                        .getResource("com/syveza/ajaxswing/laf/icons/button.gif"));
            }
        });

        UIManager.put("InternalFrame.closeIcon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(classLoader
                        .getResource("com/syveza/ajaxswing/laf/icons/close.gif"));
            }
        });

        // The maximize and minimize icons load the same resize.gif, so both buttons look alike.
        UIManager.put("InternalFrame.maximizeIcon",
                new UIDefaults.LazyValue() {
                    public Object createValue(final UIDefaults table) {
                        return new ImageIcon(
                                classLoader
                                        .getResource("com/syveza/ajaxswing/laf/icons/resize.gif"));
                    }
                });

        UIManager.put("InternalFrame.minimizeIcon",
                new UIDefaults.LazyValue() {
                    public Object createValue(final UIDefaults table) {
                        return new ImageIcon(
                                classLoader
                                        .getResource("com/syveza/ajaxswing/laf/icons/resize.gif"));
                    }
                });

        UIManager.put("InternalFrame.iconifyIcon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(
                        classLoader
                                .getResource("com/syveza/ajaxswing/laf/icons/iconify.gif"));
            }
        });

        UIManager.put("InternalFrame.icon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(
                        classLoader
                                .getResource("com/syveza/ajaxswing/laf/icons/empty.gif"));
            }
        });

        UIManager.put("Tree.openIcon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(
                        classLoader
                                .getResource("com/syveza/ajaxswing/laf/icons/TreeOpen.gif"));
            }
        });

        UIManager.put("Tree.closedIcon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(
                        classLoader
                                .getResource("com/syveza/ajaxswing/laf/icons/TreeClosed.gif"));
            }
        });

        UIManager.put("Tree.leafIcon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return new ImageIcon(
                        classLoader
                                .getResource("com/syveza/ajaxswing/laf/icons/TreeLeaf.gif"));
            }
        });

        // These two icons come from AjaxSwingIconFactory rather than a GIF, but their creation is
        // still deferred until first lookup.
        UIManager.put("CheckBox.icon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return AjaxSwingIconFactory.getCheckBoxIcon();
            }
        });

        UIManager.put("RadioButton.icon", new UIDefaults.LazyValue() {
            public Object createValue(final UIDefaults table) {
                return AjaxSwingIconFactory.getRadioButtonIcon();
            }
        });

        // One factory is shared by every border key below. UIDefaults replaces each key's
        // LazyValue with its own result, so each key that gets fetched receives its own
        // FrameBorder instance.
        final UIDefaults.LazyValue windowBorder = new UIDefaults.LazyValue() {
            public Object createValue(UIDefaults table) {
                return new FrameBorder();
            }
        };

        UIManager.put("InternalFrame.border", windowBorder);
        UIManager.put("RootPane.frameBorder", windowBorder);
        UIManager.put("InternalFrame.optionDialogBorder", windowBorder);
        UIManager.put("InternalFrame.paletteBorder", windowBorder);
        UIManager.put("RootPane.plainDialogBorder", windowBorder);
        UIManager.put("RootPane.informationDialogBorder", windowBorder);
        UIManager.put("RootPane.errorDialogBorder", windowBorder);
        // The key is a Metal border class name rather than a RootPane property, so lookups under
        // that class name also resolve to a FrameBorder.
        UIManager.put("javax.swing.plaf.metal.MetalBorders$ErrorDialogBorder",
                windowBorder);
        UIManager.put("RootPane.colorChooserDialogBorder", windowBorder);
        UIManager.put("RootPane.fileChooserDialogBorder", windowBorder);
        UIManager.put("RootPane.questionDialogBorder", windowBorder);
        UIManager.put("RootPane.warningDialogBorder", windowBorder);

    }

}
