<%-- The SEARCHREQUEST list of SavedTickets. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String listPrefix = "SEARCHREQUEST"; %>
<%@ include file="/WEB-INF/jspf/requestList.jspf" %>
