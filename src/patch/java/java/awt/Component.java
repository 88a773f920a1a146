package java.awt;

/**
 * Carrier of the replacement for java.awt.Component.getTreeLock. ClassPatcher reads this class
 * out of lib/boot/asboot.jar and copies its getTreeLock into the JDK's own Component, which it
 * writes to lib/boot/java/awt/Component.class. Only the method body is used: it is compiled
 * against AWTHelper and must never be part of the java.desktop patch itself.
 */
public class Component {

    static final Object LOCK = new Object();

    /**
     * The lock of the component trees of the calling thread's client agent, the AWT lock for
     * threads outside an agent.
     */
    public final Object getTreeLock() {
        return AWTHelper.getTreeLock(LOCK);
    }
}
