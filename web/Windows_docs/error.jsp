<%-- Error page for failures before an application is known: the AjaxSwing theme's page. --%><%@ include file="../AjaxSwing_docs/error.jsp" %>
