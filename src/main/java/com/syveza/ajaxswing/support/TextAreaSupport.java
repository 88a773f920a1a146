package com.syveza.ajaxswing.support;

/**
 * This interface allows text area to be processed differently
 * by Ajax Swing
 */

public interface TextAreaSupport
{
    /**
     * When set to plain text the content is transfered as it is
     * 
     * @return whether the content is plain text
     */
    boolean isPlainText();
}
