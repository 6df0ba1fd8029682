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
 * The field lists of the asset search and report screens. Keys carry the field's kind the way the
 * asset list's search parameters read it: name|&&|ItemDetailsID for a custom field (assetdetails),
 * name|--|AssetDetailsID for a life cycle field (assetcontrolflowdetails), name|$$|FieldId for a
 * preshipped field of a component table.
 */
public class ServiceDeskReportsDBUtil {

	private static final Log logger = LogFactory.getLog("teckno.log");

	private static Map<String, String> fields(String sql, String separator, String schema, Object... values) {
		Map<String, String> fields = new LinkedHashMap<>();
		try (Connection conn = new connection().getConnection(schema); PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					fields.put(rs.getString(2) + separator + rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			logger.error("ServiceDeskReportsDBUtil.java :: " + e.getMessage());
		}
		return fields;
	}

	private static String type(String assetType) {
		return assetType == null || assetType.isEmpty() ? "0" : assetType;
	}

	/** The custom fields of the module's item types (all types, or the one given). */
	public Map<String, String> getAssetCustomFields(String prefix, String assetType, String moduleId, String schema) {
		return fields("select ItemDetailsID, FieldName from " + schema + ".assetitemtype_details where ModuleID = ? and (? = '0' or ItemTypeID = ?) order by FieldName", "|&&|", schema, moduleId, type(assetType), type(assetType));
	}

	/** The life cycle fields of the module. */
	public Map<String, String> getAssetLifeCycleFields(String prefix, String moduleId, String schema) {
		return fields("select AssetDetailsID, FieldName from " + schema + ".assetcontrolflow_master where ModuleID = ? order by FieldName", "|--|", schema, moduleId);
	}

	/** The preshipped fields of the module's component tables (all item types, or the one given). */
	public Map<String, String> getAssetFixedFields(String prefix, String assetType, String moduleId, String schema) {
		return fields("select acf.FieldId, acf.FieldName from " + schema + ".assetcomponentfixedfields acf, " + schema
				+ ".assetcomponents ac where acf.ComponentID = ac.ComponentID and ac.ModuleID = ? and (? = '0' or ac.ItemTypeID in (0, ?)) order by acf.FieldName", "|$$|", schema, moduleId, type(assetType), type(assetType));
	}
}
