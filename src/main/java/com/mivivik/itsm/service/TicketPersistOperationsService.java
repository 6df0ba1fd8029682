package com.mivivik.itsm.service;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;

import com.mivivik.itsm.model.AdvanceTicketModel;
import com.mivivik.itsm.model.ServiceDeskTemplate;

/**
 * The rows of the service desk's advanced grid view for its Excel export. The grid leaves its
 * query in the session (HT_EXCELQUERY: "query", its select of the grid's columns, the request's ID
 * first; "searchColumns", the columns the search text is looked for in) and how many first
 * columns it locks (lockedCoumns).
 */
@Service("ticketPersistOperationsService")
public class TicketPersistOperationsService extends ServiceQueries {

	/** One page (from 1) of the grid's rows, the locked columns apart from the others. */
	public List<ServiceDeskTemplate> getFieldsDataForGridViewExcel(int projectId, HttpSession session, int pageNo, int pageSize, int profileId, int isArchived, String searchText,
			boolean isFilter, HttpServletRequest request, Hashtable ht) {
		String query = "select * from (" + ht.get("query") + ") grid";
		List<Object> values = new ArrayList<>();
		if (searchText != null && !searchText.isEmpty() && ht.get("searchColumns") != null) {
			List<String> likes = new ArrayList<>();
			for (String column : ((String) ht.get("searchColumns")).split(",")) {
				likes.add("grid." + column.trim().replaceAll("[^A-Za-z0-9_]", "") + " like ?");
				values.add("%" + searchText + "%");
			}
			query += " where " + String.join(" or ", likes);
		}
		query += " limit " + Math.max(0, (pageNo - 1) * pageSize) + "," + pageSize;
		int locked = session.getAttribute("lockedCoumns") == null ? 0 : (Integer) session.getAttribute("lockedCoumns");
		List<ServiceDeskTemplate> rows = new ArrayList<>();
		for (Object[] row : sql(query, values.toArray())) {
			ServiceDeskTemplate template = new ServiceDeskTemplate();
			String[] lockedColumns = { "", "", "" };
			List<AdvanceTicketModel> cells = new ArrayList<>();
			for (int i = 0; i < row.length; i++) {
				String cell = row[i] == null ? "" : row[i].toString();
				if (i < locked && i < 3)
					lockedColumns[i] = cell;
				else
					cells.add(new AdvanceTicketModel(cell));
			}
			template.setLockedColumn1(lockedColumns[0]);
			template.setLockedColumn2(lockedColumns[1]);
			template.setLockedColumn3(lockedColumns[2]);
			template.setTicketList(cells);
			rows.add(template);
		}
		return rows;
	}
}
