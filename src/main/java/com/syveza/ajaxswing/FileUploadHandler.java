/*
 * Turns a multipart HTTP request into the action and parameter map of an HttpRequestData, using
 * commons-fileupload. handleUpload parses the request once, then makes two passes over the items.
 * The first pass collects form fields and takes the action from the "__Action" field. The second
 * pass writes each uploaded file to the repository directory under a unique name built by
 * getLocalFileName and saveUploadedFile, and stores the file's canonical path in the same map.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * This class is a helper to handle file uploads.
 */
public class FileUploadHandler
{
  /**
   * One parser per handler, reused across requests; its repository path also gives
   * saveUploadedFile the target directory.
   */
  DiskFileUpload upload = new DiskFileUpload();
         
  // ----------------------------------------------------------------    
  public FileUploadHandler(String tmpDirPath)
    throws Exception
  // ----------------------------------------------------------------  
  {		// Set internal disk-file upload parameters.
		upload.setRepositoryPath(tmpDirPath);
		// A threshold of 0 makes every uploaded item go to a temporary file on disk rather than
		// stay in memory.
		upload.setSizeThreshold(0);	         			
  }   
    
  // ----------------------------------------------------------------    
  public void handleUpload(AppDesc appDesc, HttpServletRequest request, 
                           HttpRequestData ajaxRequest)
    throws Exception
  // ----------------------------------------------------------------  
  {
    TraceMgr.trace(this, "Handle file upload", 6);
    List items = upload.parseRequest(request); 
    HashMap params = new HashMap();
    // Process the uploaded fields.
    for (int i = 0; i < items.size(); i++) {
      FileItem currItem = (FileItem)items.get(i);            
      if (currItem.isFormField()) {
        String name = currItem.getFieldName();
        // Field values are decoded as UTF-8 whatever encoding the request declares.
        String value = currItem.getString("UTF8");
        // The level check keeps the trace string from being built when level 5 is filtered out.
        if (TraceMgr.getCutoffLevel() >= 5) { 
          TraceMgr.trace(this, " param = " + name + ", value = " + value, 
                         5);
        }        
        params.put(name, value);
      }   
    }  
    // Set before the file loop, because that loop reads the action to choose parameter keys.
    ajaxRequest.setAction((String)params.get("__Action"));
    for (int i = 0; i < items.size(); i++) {
      FileItem currItem = (FileItem)items.get(i);
      // Process uploaded file param   
      if (! currItem.isFormField() && ! StringUtilities.isEmpty(currItem.getName())) {
        String remoteName = getLocalFileName(appDesc, currItem);
        String localFileCPath = saveUploadedFile(currItem, remoteName);                
        // Add name-value pair     
        if ("/upload/ok".equals(ajaxRequest.getAction()))
          params.put("upload.localFile", localFileCPath); // A single param
        else
          params.put(currItem.getFieldName(), localFileCPath);
      }        
    } 
    // The action is null only when the form had no "__Action" field; the uploaded files are
    // already on disk by this point.
    if (ajaxRequest.getAction() == null)
      throw new AjaxSwingException("Internal error, uploaded file not found in the request");
    // Replaces the request's parameters with the combined map of fields and file paths.
    ajaxRequest.setParams(params);
  }
  
  // ----------------------------------------------------------------  
  protected String getLocalFileName(AppDesc appDesc,FileItem item)
  // ----------------------------------------------------------------  
  {
    // Browsers differ: some send "a.txt", others "C:\docs\a.txt".
    String remoteName = item.getName(); // May contain a path
    if (TraceMgr.getCutoffLevel() >= 6) 
      TraceMgr.trace(this, "Uploaded file remote name = " + remoteName, 6);                        
    // Remove any path (some browsers will keep it)
    int sepInd = remoteName.lastIndexOf('\\'); // Windows
    // Also handle '/' separators
    sepInd = Math.max(sepInd, remoteName.lastIndexOf('/'));
    // The later of the two separators wins, so "x/y\z.txt" becomes "z.txt"; a name with no
    // separator is kept whole.
    if (sepInd != -1) 
      remoteName = remoteName.substring(sepInd + 1);      
    // Make the name unique with a random UUID
    String slug = UUID.randomUUID().toString();
    // For app "demo" and remote name "a.txt", this gives "demo_", then the UUID, then "_a.txt", so
    // repeated uploads of the same name do not overwrite each other.
    String localFileName = appDesc.getAppName() + "_" + slug + "_" + remoteName;      
    return localFileName;      		  
  }
   
  // ----------------------------------------------------------------  
  protected String saveUploadedFile(FileItem item, String fileName) 
    throws Exception
  // ----------------------------------------------------------------  
  {    
		TraceMgr.trace(this, "processing uploaded file " + fileName, 6);    
    // The target file is resolved against the repository path set in the constructor.
    File localFile = new File(upload.getRepositoryPath(), fileName);                        
    item.write(localFile);
		TraceMgr.trace(this, "Uploaded file stored as " + localFile.getCanonicalPath(), 6);		 
    // Returns the canonical path, so callers receive an absolute path with no "." or ".." parts.
    String localFileCPath = localFile.getCanonicalPath();		 
    return localFileCPath;		
  }  
 
  // ----------------------------------------------------------------    
  public boolean isMultipartContent(HttpServletRequest request)
  // ----------------------------------------------------------------  
  { 
    // Lets callers check for a multipart request before calling handleUpload, which parses the
    // body as multipart.
    return FileUpload.isMultipartContent(request);
  }   
}
