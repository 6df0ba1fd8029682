<%-- The Missing Patches page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Missing Patches"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
