<%-- Error page for failures before an application is known: the Blue theme's page. --%><%@ include file="../Blue_docs/error.jsp" %>
