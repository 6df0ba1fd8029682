<%-- The inventory list that InventoryViewList leaves in the session (INVENTORYVIEWLIST), with its columns (INVENTORYVIEWCOLUMNLIST). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,sapphire.reports.DomainsVector" %>
<html><head><title>Inventory</title></head><body>
<table border="1">
<%
	String columns = (String) session.getAttribute("INVENTORYVIEWCOLUMNLIST");
	out.print("<tr><th>Host Name</th>");
	if (columns != null) {
		String[] names = columns.split(",");
		for (int c = 1; c < names.length; c++)
			out.print("<th>" + names[c] + "</th>");
	}
	out.println("</tr>");
	List rows = (List) session.getAttribute("INVENTORYVIEWLIST");
	if (rows != null) {
		for (Object o : rows) {
			DomainsVector row = (DomainsVector) o;
			String[] cells = { row.getWho(), row.getWhen(), row.getId(), row.getId1(), row.getId2(), row.getOs(), row.getApp(), row.getIp(), row.getDisTime() };
			out.print("<tr><td>" + row.getSNo() + "</td>");
			for (int c = 0; columns != null && c < columns.split(",").length - 1 && c < cells.length; c++) {
				String cell = cells[c] == null ? "" : cells[c];
				out.print("<td>" + cell.substring(cell.lastIndexOf("|&&|") < 0 ? 0 : cell.lastIndexOf("|&&|") + 4) + "</td>");
			}
			out.println("</tr>");
		}
	}
%>
</table>
</body></html>
