package com.syveza.core;

/**<b>ExceptionInfo</b> is an extension to objects that extend Throwable. It adds the ability
 of an exception to display or suppress the stack trace, and allows nested exceptions.*/
public interface ExceptionInfo
{
    /**Returns true try to trace the stack*/
    boolean traceStack();

    /**Returns nested exception, if any. It is in the caller's discretion to display it or not*/
    Throwable getNestedException();
}
