<%-- The quick-call templates that QuickCall (action=list) leaves in the session (QUICKCALL_LIST). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,sapphire.reports.DomainsVector" %>
<html><head><title>Quick Call Templates</title></head><body>
<table border="1">
<tr><th>ID</th><th>Title</th><th>Description</th><th>Template Category</th><th>Template</th></tr>
<%
	List rows = (List) session.getAttribute("QUICKCALL_LIST");
	if (rows != null) {
		for (Object o : rows) {
			DomainsVector row = (DomainsVector) o;
			out.println("<tr><td>" + row.getSNo() + "</td><td>" + row.getDomainName() + "</td><td>" + row.getTitle() + "</td><td>" + row.getWho() + "</td><td>" + row.getWhen() + "</td></tr>");
		}
	}
%>
</table>
</body></html>
