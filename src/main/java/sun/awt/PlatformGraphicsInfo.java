package sun.awt;

import java.awt.AWTError;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

/**
 * Creates the toolkit and the local graphics environment of the JVM. Replaces the JDK's class of
 * this name through the java.desktop patch: the classes named by the system properties
 * awt.toolkit and java.awt.graphicsenv are used when set (the program's toolkit and graphics
 * environment, which need no display), else the X11 ones.
 */
public class PlatformGraphicsInfo {

    public static GraphicsEnvironment createGE() {
        Object ge = newInstance(System.getProperty("java.awt.graphicsenv"));
        return ge != null ? (GraphicsEnvironment) ge : new X11GraphicsEnvironment();
    }

    public static Toolkit createToolkit() {
        Object toolkit = newInstance(System.getProperty("awt.toolkit"));
        return toolkit != null ? (Toolkit) toolkit : new sun.awt.X11.XToolkit();
    }

    /**
     * Headless by default without an X11 display, or when only the headless AWT library is
     * installed.
     */
    public static boolean getDefaultHeadlessProperty() {
        String display = System.getenv("DISPLAY");
        if (display == null || display.trim().isEmpty()) {
            return true;
        }
        String[] libDirs = System.getProperty("sun.boot.library.path", "").split(File.pathSeparator);
        for (int i = 0; i < libDirs.length; i++) {
            if (new File(libDirs[i], "libawt_headless.so").exists() && !new File(libDirs[i], "libawt_xawt.so").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDefaultHeadlessMessage() {
        return "\nThis program needs an X11 display, but DISPLAY is not set"
            + "\nor only the headless AWT library is installed.";
    }

    /**
     * The class is looked up on the boot class path first, then on the class path; null when no
     * class is named.
     */
    private static Object newInstance(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            Class<?> cls;
            try {
                cls = Class.forName(className, true, null);
            } catch (ClassNotFoundException x) {
                cls = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            }
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException x) {
            throw new AWTError("Cannot create " + className + ": " + x);
        }
    }
}
