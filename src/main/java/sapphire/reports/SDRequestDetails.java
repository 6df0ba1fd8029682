/*
 * Reads single facts about one service request by its ProblemId. The two list methods pass their
 * query to the row helper, which binds the problem ID to the only marker and wraps the first row's
 * three columns in a DomainsVector. isSlaViolated counts the request's breached rows in
 * escalation_lookup. The schema name is spliced into the SQL text while the ID is bound, and the
 * caller keeps ownership of the connection, which is not closed here.
 */
package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Details of one service request (sd_servicereqmaster) for the ticket lists.
 */
public class SDRequestDetails {

	private static final Log logger = LogFactory.getLog("teckno.log");

	private static DomainsVector row(Connection conn, String sql, String problemId) {
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			pst.setString(1, problemId);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next())
					return new DomainsVector(rs.getString(1), rs.getString(2), rs.getString(3));
			}
		} catch (Exception e) {
			logger.error("SDRequestDetails.java :: " + e.getMessage());
		}
		// Reached when no row matches or the query fails, so callers get three empty strings,
		// never null.
		return new DomainsVector("", "", "");
	}

	/** Submitted time, state name and state ID. */
	public DomainsVector getDetailsForList(Connection conn, String problemId, String schema) {
		// The left join keeps a request whose state has no sd_statesmaster row; its name then
		// reads "" while the third column still carries the raw CurrentStatus.
		return row(conn, "select date_format(rm.CreationTime, '%Y-%m-%d %H:%i'), ifnull(sm.StateName, ''), rm.CurrentStatus from " + schema + ".sd_servicereqmaster rm left join " + schema
				+ ".sd_statesmaster sm on sm.StateID = rm.CurrentStatus where rm.ProblemId = ?", problemId);
	}

	/** Title, description and the owner's name. */
	public DomainsVector getTicketTitleAndDescription(Connection conn, String problemId, String schema) {
		return row(conn, "select rm.Title, rm.ProbDescription, ifnull(um.FullName, '') from " + schema + ".sd_servicereqmaster rm left join " + schema
				+ ".usermgmt_master um on um.UserID = rm.Owner where rm.ProblemId = ?", problemId);
	}

	/** How many of the request's SLA rules are breached ("0" when none is). */
	public String isSlaViolated(Connection conn, String problemId, String schema) {
		try (PreparedStatement pst = conn.prepareStatement("select count(*) from " + schema + ".escalation_lookup where ProblemID = ? and IsSLA_Breached = 1")) {
			pst.setString(1, problemId);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next())
					return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("SDRequestDetails.java (isSlaViolated) :: " + e.getMessage());
		}
		// Also returned after a failure, so a query error reads the same as no breach.
		return "0";
	}
}
