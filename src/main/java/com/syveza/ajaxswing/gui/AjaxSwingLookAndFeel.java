package com.syveza.ajaxswing.gui;

import com.syveza.core.ExceptionInfo;
import com.syveza.core.TraceMgr;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal-based LookAndFeel used by AjaxSwing; it refuses L&F changes unless they are allowed.
 */
public class AjaxSwingLookAndFeel extends MetalLookAndFeel {

	public AjaxSwingLookAndFeel() {
		super();
		TraceMgr.trace(this,"constructor");
	}
	
	/**
	 * A single static switch shared by every instance. When it is false, uninitialize throws
	 * LFChangeError. UIManager.setLookAndFeel uninitializes the old look and feel, so replacing
	 * this one then fails.
	 */
	public static boolean LFChangeAllowed=true;
	public static class LFChangeError extends RuntimeException implements ExceptionInfo {
		public LFChangeError() {
			super("Application error, changing LookAndFeel is unnecessary when AjaxSwing is used. AjaxSwing has been optimized for default MetalLookAndFeel and changing L&F will not change the HTML generation logic. To allow L&F changes set agent.allowLFChange property to true in your application properties file.");
		}
		public  boolean traceStack() { return false; }
		public Throwable getNestedException() { return null; }
	}
	
	public void uninitialize() {
		TraceMgr.trace(this,"uninitialize",3);
		// The LookAndFeel is not supported for any modifications so
		// we will allow it to be changed only if LFChangeAllowed is set
		if (!LFChangeAllowed) {
			throw new LFChangeError();
		}
		super.uninitialize();
	} 

}
