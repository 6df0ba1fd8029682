package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;

/**
 * Field lists of the notification and report screens.
 */
public class GenericNotification {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/**
	 * The fixed fields of an asset module that are columns of assetmaster (assetfixedfields rows
	 * with a ColumnName), as "assetmaster.Column" to the field's name; the item type's own names
	 * (ItemTypeID) before the module's defaults (ItemTypeID 0).
	 */
	public Map<String, String> getAssetDBFields(String reportName, int moduleId, String schema, String assetType) {
		Map<String, String> fields = new LinkedHashMap<>();
		String sql = "select ColumnName, FieldName from " + schema + ".assetfixedfields where ModuleID = ? and ColumnName <> '' and ItemTypeID in (0, ?) order by FieldID, ItemTypeID";
		try (Connection conn = new connection().getConnection(schema); PreparedStatement pst = conn.prepareStatement(sql)) {
			pst.setInt(1, moduleId);
			pst.setString(2, assetType == null || assetType.isEmpty() ? "0" : assetType);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					fields.put("assetmaster." + rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			logger.error("GenericNotification.java (getAssetDBFields " + reportName + ") :: " + e.getMessage());
		}
		return fields;
	}
}
