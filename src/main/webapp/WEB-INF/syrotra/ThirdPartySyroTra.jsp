<%-- The Third Party Patch Profile page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Third Party Patch Profile"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
