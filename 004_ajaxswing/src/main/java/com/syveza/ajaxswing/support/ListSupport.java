package com.syveza.ajaxswing.support;

/**
 * 
 * This interface describes following features for a
 * JList object:
 *  * copy to clipboard
 *  * auto scrolling
 *  * colorize list items 
 */

public interface ListSupport
{
    /**
     * Auto scroll to latest entry
     * 
     */        
    public static final String ACTION_AUTOSCROLL = "ajaxswing.action.autoscroll"; 

    /**
     * Whether items should be colorized
     * 
     */        
    public static final String ACTION_COLORIZE = "ajaxswing.action.colorize"; 

    /**
     * Copy selected item to clipboard 
     * 
     */        
    public static final String ACTION_COPY = "ajaxswing.action.copy";
}
