/*
 * Lists the active work groups a user belongs to within one project, using a connection the caller
 * opens and closes; the schema name is spliced into the table names while the project and user IDs
 * are bound.
 */
package sapphire.servicedesk.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service desk configuration read for a user.
 */
public class GetConfigurationData {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/** The active work groups (WorkGroupStatus 0) of the project the user belongs to: WorkGroupID to WorkGroupName. */
	public Map<String, String> getWorkGroupList(Connection conn, String projectId, String userId, String schema) {
		// Insertion order keeps the query's ordering by group name.
		Map<String, String> groups = new LinkedHashMap<>();
		try (PreparedStatement pst = conn.prepareStatement("select wm.WorkGroupID, wm.WorkGroupName from " + schema + ".sd_workgroupmaster wm, " + schema
				+ ".sd_workgroupdetails wd where wm.WorkGroupID = wd.WorkGroupID and wm.WorkGroupStatus = 0 and wm.ProjectID = ? and wd.UserID = ? order by wm.WorkGroupName")) {
			pst.setString(1, projectId);
			pst.setString(2, userId);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					groups.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			logger.error("GetConfigurationData.java (getWorkGroupList) :: " + e.getMessage());
		}
		// After a failure this holds whatever rows were read before it, often none, instead of
		// throwing.
		return groups;
	}
}
