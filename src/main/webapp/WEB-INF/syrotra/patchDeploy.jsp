<%-- The Patch Deploy page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Patch Deploy"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
