/*
 * Requests credentials from a password vault REST service, using database settings, and returns
 * the JSON reply. passwordVaultClient finds the vault-profile columns that apply to the vault type
 * and reads their values for the profile. It appends them as query parameters to a base address
 * that getUrlString builds from the install type, the tenant schema and the site's vault
 * configuration. Failures come back as a JSONObject with status and message, not as exceptions.
 * loadLogFile separately reconfigures Log4j from a properties file.
 */
package com.brilador.sims.Util;

import com.brilador.sims.util.dbi.TrustModifier;
import com.brilador.sims.Main.DiscoveryDataCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PasswordVaultUtil {
	public static Logger logger;
	final static String logFile = "../Config/Conf_VMachineMon.properties";


	static {
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(PasswordVaultUtil.class.getName());
	}

	/**
	 * Shared by every call and set in getUrlString; if the settings query finds no row, the value
	 * left by an earlier call, or 0 at first, decides the tenant schema.
	 */
	private static Integer INSTALL_TYPE = 0;

	/**
	 * Reconfigures Log4j from a properties-format file; a missing or unreadable file is only logged.
	 */
	public static void loadLogFile(String logFile) {
		try {
			File file = new File(logFile);
			InputStream is = new FileInputStream(file);
			ConfigurationSource source = new ConfigurationSource(is, file);
			LogManager.getFactory();
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(context, source);
			Configurator.reconfigure(configuration);
			context.start();
		} catch (IOException ex) {
			LogManager.getLogger(PasswordVaultUtil.class.getName()).error("Unable to load Log file" + ex);
		}
		// Fetched again after reconfiguring, so the static logger follows the new configuration.
		logger = LogManager.getLogger(PasswordVaultUtil.class.getName());
	}

	/**
	 * Uses the caller's open JDBC connection and does not close it. Returns status 405 when no
	 * column values are found, the vault's code and message on a non-200 reply, and 500 on any
	 * exception. Otherwise it returns the parsed reply, or an empty object if the body is blank.
	 */
	public static JSONObject passwordVaultClient(int siteId, int profileId, int profileType, Connection connection, int passwordVaultType) throws ParseException {
		String response = null;
		int timeOut = 0;
		String columnNames = "";
		String urlString = "";
		Map<String, String> map = new LinkedHashMap<String, String>();
		String lookUpQuery = "SELECT meaning FROM lookuptablesdetail WHERE tableID =? and value =?";
		String timeOutQuery = "SELECT pv.timeOut FROM password_vault_profile pv INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId WHERE pvi.profileId =?";
		JSONParser parser = new JSONParser();
		JSONObject json = new JSONObject();
		HttpURLConnection conn = null;

		try {
			try (PreparedStatement lookUpStmt = connection.prepareStatement(lookUpQuery)) {
				try(PreparedStatement timeOutStmt = connection.prepareStatement(timeOutQuery)) {
					lookUpStmt.setInt(1, 165);
					lookUpStmt.setInt(2, passwordVaultType);
					try (ResultSet rs = lookUpStmt.executeQuery()){
						while (rs.next()) {
							columnNames += rs.getString(1) + ",";
						}
						// Drops the trailing comma, so rows user and host give "user,host"; no
						// rows leave an empty string.
						if (!columnNames.isEmpty()) {
							columnNames = columnNames.substring(0, columnNames.length() - 1);
						}
					}
					timeOutStmt.setInt(1, profileId);
					try (ResultSet result = timeOutStmt.executeQuery()){
						if (result.next()) {
							timeOut = result.getInt("timeOut");
						}
					}
					if(columnNames != null && !columnNames.isEmpty()) {
						String[] profileColumnValues = columnNames.split(",");
						// The column meanings and profileType are spliced into the SQL text, so
						// each meaning must name a column of the joined tables; only profileId is
						// bound.
						String paramQuery = "SELECT " + columnNames + " FROM password_vault_profile pv INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId where profile_type = "+ profileType + " and  pvi.profileId =?";
						try (PreparedStatement paramStmt = connection.prepareStatement(paramQuery)){
							paramStmt.setInt(1, profileId);
							try(ResultSet result = paramStmt.executeQuery()){
								while (result.next()) {
									// Result columns follow the split order, so each name gets its
									// own value; with several rows, later rows overwrite earlier
									// values for the same key.
									for (int j = 1; j <= profileColumnValues.length; j++) {
										map.put(profileColumnValues[j - 1], result.getString(j));
									}						
								}
							}
						}
					}
					if (map.isEmpty()) {
						json.put("status", 405);
						json.put("message", "Password Vault Profile is not mapped");
						return json;
					}
					for (Map.Entry<String, String> entry : map.entrySet()) {
						// Values are URL-encoded but keys are not; the entry user=a b adds
						// "&user=a+b".
						urlString += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
					}
					// May throw IllegalStateException, which the catch below turns into a 500
					// reply.
					String PASSWORDVAULT_REST_URL = getUrlString(connection, siteId);
					PASSWORDVAULT_REST_URL = PASSWORDVAULT_REST_URL + "&vaultType=" + passwordVaultType + urlString;
					logger.info("Waiting for Connection. (Password Vault)");
					URL url = new URL(PASSWORDVAULT_REST_URL);
					conn = (HttpURLConnection) url.openConnection();
					TrustModifier.hostChecking(conn);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept-Charset", "UTF-8"); // Set to pass the header
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					// The stored timeout is in seconds; a missing row leaves 0, which
					// HttpURLConnection treats as no connect limit, and no read timeout is set.
					conn.setConnectTimeout(timeOut * 1000);
					// The first getResponseCode call sends the GET; later calls return the same
					// code.
					logger.info("Connected (Password Vault) " + conn.getResponseCode());
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						logger.info("Response code from PasswordVault Plugin" + conn.getResponseCode());
						logger.info("Response Message from PasswordVault Plugin" + conn.getResponseMessage());
						json.put("status", conn.getResponseCode());
						json.put("message", conn.getResponseMessage());
						return json;
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

					String responseString = "";
					while ((response = br.readLine()) != null) {
						responseString += response;
					}
					if (responseString != null && !responseString.trim().isEmpty()) {
						json = (JSONObject) parser.parse(responseString);
					}
				}
			}
		}
		catch (Exception e) {
			logger.error("GenericPoller : Exception caught in passwordVaultClient():: " + " " + e.getMessage(), e);
			json = new JSONObject();
			json.put("status", 500);
			json.put("message", "Password Vault request failed: " + e.getMessage());
		}
		finally {
			// Runs after every return; conn is still null on the 405 path, which returns before
			// any request is made.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return json;
	}
	/**
	 * Builds the vault's getVaultDetails base address; a database failure is logged and rethrown
	 * as IllegalStateException, and absent rows leave an empty host, port 0 and empty credentials.
	 */
	private static String getUrlString(Connection connection, int siteId) throws UnsupportedEncodingException {
		String httpSchema = "http";
		String ipaddress = "";
		String tenantDB = "";
		String baseUrl = "";
		int port = 0;
		String authKey = "";
		String authToken = "";
		int isSSL = 0;
		String configQuery = "select SettingValue from configsettings where SettingKEY =?";
		String cmasterQuery = "select AliasName from customermaster where CustomerStatus = 0";
		try (PreparedStatement config = connection.prepareStatement(configQuery)) {
			try (PreparedStatement cmaster = connection.prepareStatement(cmasterQuery)) {
				config.setString(1, "SIMS_INSTALL_TYPE");
				try (ResultSet result = config.executeQuery()) {
					if (result.next()) {
						INSTALL_TYPE = Integer.parseInt(result.getString("SettingValue"));
					}
				}
				// Install type 1 uses the fixed schema "ims", types 2 to 4 use the first active
				// customer's alias, and any other value leaves the schema empty.
				if (INSTALL_TYPE == 1) {
					tenantDB = "ims";

				} else if ((INSTALL_TYPE == 2) || (INSTALL_TYPE == 3) || (INSTALL_TYPE == 4)) {
					try (ResultSet result = cmaster.executeQuery()) {
						if (result.next()) {
							tenantDB = result.getString("AliasName");
						}
					}
				}
				String vaultQuery = "select auth_key,auth_token,ipAddress,isSSL,port from password_vault_configuration where siteId = ?";
				try (PreparedStatement pstm = connection.prepareStatement(vaultQuery)) {
					pstm.setInt(1, siteId);
					try (ResultSet result = pstm.executeQuery()) {
						if (result.next()) {
							authKey = result.getString("auth_key");
							authToken = result.getString("auth_token");
							ipaddress = result.getString("ipAddress");
							isSSL = result.getInt("isSSL");
							port = result.getInt("port");
						}
					}
					// Only isSSL equal to 1 selects https; a missing configuration row keeps isSSL
					// at 0, so http.
					httpSchema = (isSSL == 1) ? "https" : "http";
				}
			}
		}
		catch (Exception e) {
			logger.error("GenericPoller : Exception caught in getUrlString():: " + " " + e.getMessage(), e);
			throw new IllegalStateException("Unable to read password vault configuration", e);
		}
		baseUrl = httpSchema + "://" + ipaddress + ":" + port + "/" + "PasswordVault" + "/getVaultDetails?" + "schemaName=" + URLEncoder.encode(tenantDB, "UTF-8") + "&siteId=" + siteId + "&authKey=" + URLEncoder.encode(authKey, "UTF-8") + "&authToken=" + URLEncoder.encode(authToken, "UTF-8");
		return baseUrl;
	}
}
