package IMSPackage;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pririnia.security.encryption.EncryptionUtil;

import sapphire.reports.Sapphire;

/**
 * Connections of the web application to the install's MySQL server: server, port, user and the
 * encrypted password of ConsoleManagement/Config/Conf_MiviVik.properties, the install folder read
 * from the registry as the other web classes read it (Sapphire.registryRead). getConnection() opens
 * the install's database ims, getConnection(tenant) the tenant's own database (session TELANTNAME).
 */
public class connection {

	private static final Log logger = LogFactory.getLog("teckno.log");
	private static final String INSTALL_DATABASE = "ims";

	public Connection getConnection() {
		return getConnection(INSTALL_DATABASE);
	}

	/** Null when the settings can't be read or the database refuses; the cause is logged. */
	public Connection getConnection(String tenant) {
		String consolePath = new Sapphire().registryRead();
		Properties conf = new Properties();
		try (FileInputStream input = new FileInputStream(consolePath + "/Config/Conf_MiviVik.properties")) {
			conf.load(input);
			return open(conf, consolePath, tenant);
		} catch (IOException | SQLException | IllegalStateException e) {
			logger.error("connection.java (getConnection " + tenant + ") :: " + e.getMessage());
			return null;
		}
	}

	private static Connection open(Properties conf, String consolePath, String tenant) throws SQLException {
		String password = unquote(conf.getProperty("DatabasePassword"));
		if (!password.isEmpty()) {
			// the key file the console programs use, seen from their folder ConsoleManagement/bin
			String aesFile = Paths.get(consolePath, "bin").resolve(EncryptionUtil.getAesFilePathForPwdEncryption()).normalize().toString();
			password = EncryptionUtil.decrypt(aesFile, password);
		}
		String url = "jdbc:mysql://" + unquote(conf.getProperty("DatabaseServer")) + ":" + unquote(conf.getProperty("DatabasePort")) + "/" + tenant
				+ "?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true";
		return DriverManager.getConnection(url, unquote(conf.getProperty("DatabaseUser")), password);
	}

	private static String unquote(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}

	public static void close(Statement st) {
		try {
			if (st != null)
				st.close();
		} catch (SQLException e) {
			logger.error("connection.java (close statement) :: " + e.getMessage());
		}
	}

	public static void close(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error("connection.java (close connection) :: " + e.getMessage());
		}
	}
}
