<%-- The Patch Scan page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Patch Scan"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
