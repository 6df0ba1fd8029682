<%-- The Third Party Patch Management page of SyroTraController. --%>
<%@ page contentType="text/html; charset=UTF-8" %><% String pageTitle = "Third Party Patch Management"; %>
<%@ include file="/WEB-INF/jspf/model.jspf" %>
