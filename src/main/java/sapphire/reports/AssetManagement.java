package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;

/**
 * Access of the asset screens.
 */
public class AssetManagement {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/**
	 * The condition on the asset list (alias am) that keeps the item types the user's asset roles
	 * grant in the module (assetusers, assetroleprivileges): none for a user of a role inherited
	 * from the administrator (assetroles.InheritedFrom 1), no asset at all for a user without role.
	 */
	public String getAssetviewPrivilegeQuery(String userId, int accessType, String moduleId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			try (PreparedStatement pst = conn.prepareStatement("select count(*) from " + schema + ".assetusers au, " + schema
					+ ".assetroles ar where au.AssetRoleID = ar.AssetRoleID and ar.InheritedFrom = '1' and au.UserID = ?")) {
				pst.setString(1, userId);
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next() && rs.getInt(1) > 0)
						return " ";
				}
			}
			List<String> types = new ArrayList<>();
			try (PreparedStatement pst = conn.prepareStatement("select distinct ap.ItemTypeID from " + schema + ".assetusers au, " + schema
					+ ".assetroleprivileges ap where au.AssetRoleID = ap.AssetRoleID and au.UserID = ? and ap.ModuleID = ? and ap.AccessType = ? order by ap.ItemTypeID")) {
				pst.setString(1, userId);
				pst.setString(2, moduleId);
				pst.setInt(3, accessType);
				try (ResultSet rs = pst.executeQuery()) {
					while (rs.next())
						types.add(rs.getString(1));
				}
			}
			return " and am.ItemTypeID in (" + (types.isEmpty() ? "-1" : String.join(",", types)) + ")";
		} catch (Exception e) {
			logger.error("AssetManagement.java (getAssetviewPrivilegeQuery) :: " + e.getMessage());
		}
		return " and am.ItemTypeID in (-1)";
	}
}
