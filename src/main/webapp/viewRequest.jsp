<%-- The MYREQUEST list of SavedTickets. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String listPrefix = "MYREQUEST"; %>
<%@ include file="/WEB-INF/jspf/requestList.jspf" %>
