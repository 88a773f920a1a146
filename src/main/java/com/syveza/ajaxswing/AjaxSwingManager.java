package com.syveza.ajaxswing;

/**
 * Public entry point for code that watches the router's client sessions.
 */
public class AjaxSwingManager {

    protected static AjaxSwingSessionListener sessionListener;

    /**
     * Installs the listener told about every client agent the router creates or shuts down; null
     * removes it.
     */
    public static void setAjaxSwingSessionListener(AjaxSwingSessionListener listener){
        sessionListener = listener;
    }

    public static AjaxSwingSessionListener getAjaxSwingSessionListener(){
        return sessionListener;
    }
}
