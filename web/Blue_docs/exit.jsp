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
    // Exit page of the Blue theme (status 2). The session-closed texts are set only when an
    // expired session auto-submitted; they are shown once.
    String title = value(request, "message.session_closed.title", "Application closed");
    String text = value(request, "message.session_closed.text", "The application has exited.");
    if (session != null) {
        session.removeAttribute("message.session_closed.title");
        session.removeAttribute("message.session_closed.text");
    }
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
    <p><%= text %></p>
    <p><a href="<%= escape(value(request, "ajaxswing.submitURL", "")) %>">Start the application again</a></p>
  </div>
</div>
</body>
</html>
