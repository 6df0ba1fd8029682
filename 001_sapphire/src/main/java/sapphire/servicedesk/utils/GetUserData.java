package sapphire.servicedesk.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service desk data of a user.
 */
public class GetUserData {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/** 1 when the user holds a role in an active service desk project (Status 0), else 0. */
	public int isAccessibletoProject(Connection conn, String userId, String schema) {
		try (PreparedStatement pst = conn.prepareStatement("select count(*) from " + schema + ".sd_project_roles_details sprd inner join " + schema
				+ ".sd_project_roles spr on spr.ProjectRoleID = sprd.ProjectRoleID inner join " + schema
				+ ".sd_project_master pm on pm.ProjectID = spr.ProjectID where pm.Status = 0 and sprd.UserID = ?")) {
			pst.setString(1, userId);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0)
					return 1;
			}
		} catch (Exception e) {
			logger.error("GetUserData.java (isAccessibletoProject) :: " + e.getMessage());
		}
		return 0;
	}
}
