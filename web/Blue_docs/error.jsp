<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%!
    /** A value the router left for this page: request attribute, query parameter, then session. */
    static String value(HttpServletRequest request, String name, String defaultValue) {
        Object value = request.getAttribute(name);
        if (value == null)
            value = request.getParameter(name);
        if (value == null && request.getSession(false) != null)
            value = request.getSession(false).getAttribute(name);
        return value == null ? defaultValue : value.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
%><%
    // Error page of the Blue theme (status 1). ajaxswing.errorMessage is HTML-escaped by the router,
    // which leaves it in the session only.
    String title = value(request, "message.internal_error.title", "Internal Error");
    Object message = session.getAttribute("ajaxswing.errorMessage");
%><!DOCTYPE html>
<html>
<head>
<title><%= title %></title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/Blue_docs/ajaxswing.css">
</head>
<body class="statusPage">
<div class="statusBox">
  <div class="windowBar"><%= title %></div>
  <div class="statusText">
    <p><%= value(request, "message.internal_error", "There was an error while processing your request. Please try again or contact system administrator<br><br>") %></p>
    <pre class="errorMessage"><%= message == null ? "" : message %></pre>
    <p><a href="<%= escape(value(request, "ajaxswing.submitURL", "")) %>">Restart the application</a></p>
  </div>
</div>
</body>
</html>
