/*
 * Reads a request's history with native SQL through ServiceQueries. Top audit rows come as bare
 * HistoryIDs, which callers then expand one by one into full details, with their child rows
 * fetched by ParentID. The live or archive table is picked from isArchived. Owner and
 * approval-manager changes come as ordered maps of display text, with user IDs already turned into
 * full names.
 */
package com.mivivik.itsm.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;

import com.mivivik.itsm.model.SDAuditLog;
import com.mivivik.itsm.model.SDAuditLogDetails;

/**
 * A request's history: its audit log (sd_servicerequest_history, for archived requests
 * sd_servicerequest_historyarchive; a row with ChildOf 1 has detail rows whose ParentID is its
 * HistoryID) and its owner and approval manager changes (sd_ownerchange_history).
 */
@Service("ticketOperationsService")
public class TicketOperationsService extends ServiceQueries {

	/** The text without its HTML tags. */
	public static String removeHTML(String html) {
		// Removes everything from a '<' up to the next '>': "<b>Hi</b> there" becomes "Hi there".
		// A '<' with no closing '>' is kept, and null gives empty text.
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}

	/**
	 * The owner (changeType 1) or approval manager (else) changes of a request, oldest first, from
	 * start on (-1: all) at most limit: assignFrom, assignTo, modifiedBy (names) and timeperiod.
	 */
	public List<Map> getOwnerChangeLogDetails(int problemId, int start, int limit, int changeType, String sortCondition) {
		// The limit clause is added only for start >= 0 and limit > 0: start 20 and limit 10 give
		// " limit 20,10", which skips 20 rows and returns 10. Any other pair returns every row.
		String range = start >= 0 && limit > 0 ? " limit " + start + "," + limit : "";
		List<Map> changes = new ArrayList<>();
		// Each ID is turned into a full name by a subselect, and ifnull gives "--" when the ID is
		// null or matches no user. TimePeriod comes back as text cut to the minute, so every map
		// value is a String.
		for (Object[] row : sql("select ifnull((select FullName from usermgmt_master where UserID = oh.AssignFrom), '--'), ifnull((select FullName from usermgmt_master where UserID = oh.AssignTo), '--'),"
				+ " ifnull((select FullName from usermgmt_master where UserID = oh.ModifiedBy), '--'), date_format(oh.TimePeriod, '%Y-%m-%d %H:%i')"
				+ " from sd_ownerchange_history oh where oh.ProblemID = ? and oh.ChangeType = ? order by oh.TimePeriod" + range, problemId, changeType == 1 ? 1 : 2)) {
			// LinkedHashMap keeps the keys in insertion order for callers that walk them.
			Map<String, String> change = new LinkedHashMap<>();
			change.put("assignFrom", (String) row[0]);
			change.put("assignTo", (String) row[1]);
			change.put("modifiedBy", (String) row[2]);
			change.put("timeperiod", (String) row[3]);
			changes.add(change);
		}
		return changes;
	}

	/**
	 * Only the value 1 selects the archive table; any other value, including 0 or -1, reads the
	 * live table.
	 */
	private static String history(int isArchived) {
		return isArchived == 1 ? "sd_servicerequest_historyarchive" : "sd_servicerequest_history";
	}

	/** The request's top audit rows (ParentID 0), oldest first. */
	public List<SDAuditLog> getSDAuditLogDetails(int problemId, HttpSession session, int projectId, int detailAudit, int isArchived, HttpServletRequest request) {
		List<SDAuditLog> log = new ArrayList<>();
		// HistoryID breaks ties between rows with the same CurrentTime, which keeps the order
		// stable.
		for (Object[] row : sql("select HistoryID from " + history(isArchived) + " where ProblemId = ? and ParentID = 0 order by CurrentTime, HistoryID", problemId))
			log.add(new SDAuditLog(((Number) row[0]).intValue()));
		return log;
	}

	/**
	 * The column order here fixes the row indexes read in details(). The trailing "from " expects
	 * a table name and the alias h to follow.
	 */
	private static final String DETAILS = "select h.HistoryID, h.ChildOf, h.NatureOfChange, h.Parameter, h.OldValue, h.NewValue, ifnull(um.FullName, '--'), h.CurrentTime, h.Access from ";

	private List<SDAuditLogDetails> details(String sql, Object... values) {
		List<SDAuditLogDetails> details = new ArrayList<>();
		for (Object[] row : sql(sql, values)) {
			SDAuditLogDetails detail = new SDAuditLogDetails();
			detail.setHistoryId(((Number) row[0]).intValue());
			detail.setChildOf(((Number) row[1]).intValue());
			detail.setNatureOfChange((String) row[2]);
			// Null Parameter, OldValue and NewValue become empty text; NatureOfChange and the name
			// are kept as they come.
			detail.setParameter(row[3] == null ? "" : (String) row[3]);
			detail.setOldValue(row[4] == null ? "" : (String) row[4]);
			detail.setNewValue(row[5] == null ? "" : (String) row[5]);
			detail.setActionPerformedBy((String) row[6]);
			detail.setCurrentTime((Date) row[7]);
			detail.setAccess(((Number) row[8]).intValue());
			details.add(detail);
		}
		return details;
	}

	public SDAuditLogDetails getServiceRequestHistoryService(int historyId) {
		// Always reads the live table, whatever the request's archive state. Returns null when the
		// ID matches no row.
		List<SDAuditLogDetails> rows = details(DETAILS + "sd_servicerequest_history h left join usermgmt_master um on um.UserID = h.ActionPerformedBy where h.HistoryID = ?", historyId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The archive-table counterpart of the lookup above, also returning null when no row matches.
	 */
	public SDAuditLogDetails getServiceRequestHistoryArchiveService(int historyId) {
		List<SDAuditLogDetails> rows = details(DETAILS + "sd_servicerequest_historyarchive h left join usermgmt_master um on um.UserID = h.ActionPerformedBy where h.HistoryID = ?", historyId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The detail rows under an audit row. */
	public List<SDAuditLogDetails> getSDAuditLogDetailList(int problemId, int userId, int historyId, int isArchived) {
		// Rows are matched on both the request and the parent HistoryID, and come back in
		// HistoryID order.
		return details(DETAILS + history(isArchived) + " h left join usermgmt_master um on um.UserID = h.ActionPerformedBy where h.ProblemId = ? and h.ParentID = ? order by h.HistoryID", problemId, historyId);
	}
}
