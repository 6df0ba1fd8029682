package sapphire.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;

/**
 * Reads settings: the tenant's configsettings rows and the service desk's project settings
 * (sd_configsettings). Sapphire.getTimeSubQuery creates one.
 */
public class SapphireConfigsettings {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/** The tenant's setting ("" when it has none). */
	public String getSettingValue(String settingKey, String schema) {
		return read("select SettingValue from " + schema + ".configsettings where SettingKey = ?", "", schema, settingKey);
	}

	/**
	 * The project's service desk setting for a service (ServiceID; 0 the whole project), the
	 * service's own before the project's; "0" when the project has none.
	 */
	public String getSettingValue(String settingKey, String serviceId, String projectId, String schema) {
		return read("select SettingValue from " + schema + ".sd_configsettings where SettingKey = ? and ProjectID = ? and ServiceID in (0, ?) order by ServiceID desc limit 1", "0", schema, settingKey, projectId,
				serviceId);
	}

	private static String read(String sql, String defaultValue, String schema, String... values) {
		try (Connection conn = new connection().getConnection(schema); PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setString(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getString(1) != null)
					return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("SapphireConfigsettings.java (getSettingValue) :: " + e.getMessage());
		}
		return defaultValue;
	}
}
