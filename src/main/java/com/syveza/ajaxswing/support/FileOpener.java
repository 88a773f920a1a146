package com.syveza.ajaxswing.support;

import java.io.File;

/**
 * Attached to a component with ComponentUtils.setFileOpener, it turns the component into a file
 * upload field in the browser: the file the user picks is uploaded and handed to openFile.
 */
public interface FileOpener
{
    /**
     * Called with the uploaded file, stored in the router's upload directory
     * 
     * @param file the local copy of the uploaded file
     */
    void openFile(File file);
}
