<%-- The Linux Patch Management page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Linux Patch Management"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
