<%-- The rows a list screen leaves in the session for export: data names the session attribute, columns gives "Heading_field,..." (fields of DomainsVector). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<html><head><title><%= request.getParameter("filename") %></title></head><body>
<table border="1">
<%
	String[] columns = request.getParameter("columns") == null ? new String[0] : request.getParameter("columns").split(",");
	out.print("<tr>");
	for (String column : columns)
		out.print("<th>" + column.substring(0, column.lastIndexOf('_') < 0 ? column.length() : column.lastIndexOf('_')) + "</th>");
	out.println("</tr>");
	List rows = request.getParameter("data") == null ? null : (List) session.getAttribute(request.getParameter("data"));
	if (rows != null) {
		for (Object row : rows) {
			out.print("<tr>");
			for (String column : columns) {
				String field = column.substring(column.lastIndexOf('_') + 1);
				Object value = row.getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1)).invoke(row);
				out.print("<td>" + (value == null ? "" : value) + "</td>");
			}
			out.println("</tr>");
		}
	}
%>
</table>
</body></html>
