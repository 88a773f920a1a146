/*
 * Unchecked exception carrying a message, an optional nested cause, an integer code and a flag
 * telling whether its stack should be traced; every constructor funnels into the four-argument
 * one, with code defaulting to 0 and traceStack to true.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.ExceptionInfo;

/**
 * Encapsulates exception parameters that are reported to the client session
 * whenever problem with the session occurs.
 */
public class AjaxSwingException extends RuntimeException implements ExceptionInfo {

	public AjaxSwingException(String msg) {
		this(msg, 0, null);
	}

	public AjaxSwingException(String msg, boolean traceStack) {
		this(msg, 0, null, traceStack);
	}

	public AjaxSwingException(String msg, Throwable nested) {
		this(msg, 0, nested);
	}

	public AjaxSwingException(String msg, Throwable nested, boolean traceStack) {
		this(msg, 0, nested, traceStack);
	}

	public AjaxSwingException(String msg, int code) {
		this(msg, code, null);
	}

	public AjaxSwingException(String msg, int code, Throwable nested) {
		this(msg, code, nested, true);
	}

	public AjaxSwingException(String msg, int code, Throwable nested, boolean traceStack) {
		super(msg, nested);
		this.code = code;
		// The cause is kept both as the standard cause through super and in this field, which
		// getNestedException returns.
		this.nested = nested;
		this.traceStack = traceStack;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public Throwable getNestedException() {
		return this.nested;
	}

	@Override
	public boolean traceStack() {
		return traceStack;
	}

	private Throwable nested = null;
	private int code;
	private boolean traceStack = true;

	/**
	 * A code value for the code-taking constructors.
	 */
	public static final int EXIT_VM = 1;

}
