package javax.swing.plaf.metal;

import javax.swing.Icon;

/**
 * Placed in package javax.swing.plaf.metal so it can look into the package-private parts of the
 * Metal file chooser: the indented directory icons and the renderers of its combo boxes.
 */
public class MetalUIHelper {

	public static boolean isIndentIcon(Icon icon) {
		return icon instanceof MetalFileChooserUI.IndentIcon;
	}

	/**
	 * The icon an indent icon draws, or the icon itself when it is not an indent icon.
	 */
	public static Icon getIdentIconIcon(Icon icon) {
		return isIndentIcon(icon) ? ((MetalFileChooserUI.IndentIcon) icon).icon : icon;
	}

	public static int getIndentIconDepth(Icon icon) {
		return isIndentIcon(icon) ? ((MetalFileChooserUI.IndentIcon) icon).depth : 0;
	}

	/**
	 * True for the labels the Metal file chooser renders its directory and filter combo boxes
	 * with.
	 */
	public static boolean isMetalFileChooserLabel(Object label) {
		return label instanceof MetalFileChooserUI.DirectoryComboBoxRenderer
			|| label instanceof MetalFileChooserUI.FilterComboBoxRenderer;
	}
}
