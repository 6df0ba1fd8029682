<%-- The DASHBOARDREQUEST list of SavedTickets. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String listPrefix = "DASHBOARDREQUEST"; %>
<%@ include file="/WEB-INF/jspf/requestList.jspf" %>
