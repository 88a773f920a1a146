/*
 * Picks the URL of the exit or error page from the merged properties, falling back to a JSP under
 * the theme path.
 */
package com.syveza.ajaxswing;

import com.syveza.core.AppProperties;

public class ServletUtils
{    
  /**
   * Returns the exit page URL for session status 2, otherwise the error page URL.
   */
  public static String getStandardPageURL(int sessionStatus, 
                                          String additionalWindowThemePath,
                                          AppProperties mergedProps)
  {
    String htmlURL = null;
    if (sessionStatus == 2) {
      if (mergedProps != null)
        htmlURL = mergedProps.getProperty("html.exitPageURL");
      else
        additionalWindowThemePath += "/Windows_docs";
      // When the property is missing, the fallback omits "/Windows_docs", giving "t/exit.jsp".
      if (htmlURL == null)
        htmlURL = additionalWindowThemePath + "/exit.jsp";
    }
    else {
      if (mergedProps != null)
        htmlURL = mergedProps.getProperty("html.errorPageURL");
      // The error branch never adds "/Windows_docs", so theme "t" gives "t/error.jsp".
      if (htmlURL == null)
        htmlURL = additionalWindowThemePath + "/error.jsp";
    }    
    return htmlURL;    
  }
}
