package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;

/**
 * The names the asset modules give their fields.
 */
public class AssetManagementGlobalFields {

	private static final Log logger = LogFactory.getLog("teckno.log");

	private static String name(String sql, String schema, Object... values) {
		try (Connection conn = new connection().getConnection(schema); PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next())
					return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("AssetManagementGlobalFields.java :: " + e.getMessage());
		}
		return "";
	}

	/** The name of a fixed field of the module: the item type's own name, else the module's (ItemTypeID 0). */
	public String getFixedFieldNames(int moduleId, int fieldId, int itemTypeId, String schema) {
		return name("select FieldName from " + schema + ".assetfixedfields where ModuleID = ? and FieldID = ? and ItemTypeID in (0, ?) order by ItemTypeID desc limit 1", schema, moduleId, fieldId, itemTypeId);
	}

	/** The name of an additional field shared by the asset modules. */
	public String getAdditionalFieldNames(int fieldId, String schema) {
		return name("select FieldName from " + schema + ".asset_additionalfields_master where FieldID = ?", schema, fieldId);
	}
}
