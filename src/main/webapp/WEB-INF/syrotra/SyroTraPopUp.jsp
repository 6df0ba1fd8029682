<%-- The Custom Profile page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Custom Profile"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
