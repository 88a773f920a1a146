package com.syveza.ajaxswing.rendering;

/**
 * A rendered document (an HTML page or an Ajax answer) built by a DocumentRenderer; its text is
 * what toString() returns. AbstractDocument is the base of every implementation.
 */
public interface Document {
}
