package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ticket lists' search profiles a user may use in a project: the user's own and the shared
 * ones (Access 0), the default first, as ProfileID to ProfileName.
 */
public class SDCustomViewProfile {

	private static final Log logger = LogFactory.getLog("teckno.log");

	private static Map<String, String> profiles(Connection conn, String sql, Object... values) {
		Map<String, String> profiles = new LinkedHashMap<>();
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					profiles.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			logger.error("SDCustomViewProfile.java :: " + e.getMessage());
		}
		return profiles;
	}

	/** The profiles of one kind of list (1 my requests, 2 all requests, 3 my work group's requests) in the module. */
	public Map<String, String> getProjectBasedSearchProfiles(Connection conn, String projectId, int profileType, String userId, int moduleId, String schema) {
		return profiles(conn, "select ProfileID, ProfileName from " + schema + ".sd_searchprofiles_master where ProjectID = ? and ProfileType = ? and ModuleID = ? and (UserID = ? or Access = 0) order by IsDefault desc, ProfileID",
				projectId, profileType, moduleId, userId);
	}

	/** The profiles of every kind of list. */
	public Map<String, String> getProjectBasedAllSearchProfiles(Connection conn, String projectId, String userId, String schema) {
		return profiles(conn, "select ProfileID, ProfileName from " + schema + ".sd_searchprofiles_master where ProjectID = ? and (UserID = ? or Access = 0) order by IsDefault desc, ProfileID", projectId, userId);
	}
}
