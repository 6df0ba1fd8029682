<%-- The WORKREQUEST list of SavedTickets. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String listPrefix = "WORKREQUEST"; %>
<%@ include file="/WEB-INF/jspf/requestList.jspf" %>
