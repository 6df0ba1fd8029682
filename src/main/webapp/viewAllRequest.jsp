<%-- The ALLREQUEST list of SavedTickets. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String listPrefix = "ALLREQUEST"; %>
<%@ include file="/WEB-INF/jspf/requestList.jspf" %>
