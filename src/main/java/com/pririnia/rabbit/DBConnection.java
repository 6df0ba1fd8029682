/*
 * Resolves where the application is installed, opens JDBC connections to the ims MySQL database
 * and caches installation settings in public static fields that other classes read. A static
 * initializer first fills the install path and configuration values, then the message broker
 * settings. Each later call to `getConnection` re-reads the database properties file, decrypts the
 * password and opens a fresh connection that the caller must close. The customer overload switches
 * that connection to a per-customer schema. Static helpers close JDBC resources, quote schema
 * names, convert UTC text to local time and look up a virtual probe id.
 */
package com.pririnia.rabbit;

import com.pririnia.license.License;
import com.pririnia.security.encryption.EncryptionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.sql.DataSource;

/**
 * Objects of this class are used to retrieve DB Connection
 */

public class DBConnection {

	/**
	 * Install-type codes compared against `m_nInstallType`, which is loaded from the
	 * `SIMS_INSTALL_TYPE` setting; types 3 and 4 share the multisite/wrapper path in several
	 * methods.
	 */
	public static final int SIMS_INSTALL_TYPE_MASTER = 1;
	public static final int SIMS_INSTALL_TYPE_MSP_PROBE = 2;
	public static final int SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER = 3;
	public static final int SIMS_INSTALL_TYPE_MSP_WRAPPER = 4;
	public static final int SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER = 5;
	
	/**
	 * Probe-group codes; only 1 (ProbeID equal to 1) and 2 (any other ProbeID) are assigned by the
	 * shown code.
	 */
	public static final int SIMS_PROBE_GROUP_TYPE_MASTER = 1;
	public static final int SIMS_PROBE_GROUP_TYPE_WORKER_MEMBER = 2;
	public static final int SIMS_PROBE_GROUP_TYPE_MULTISITE_SERVER = 3;
	
	private static String dataSourceName = null;
	private static String serverUsed = null;
	public static String installedPath = null;
	public static String strLicense = null;
	public static String SyroTraPath = null;
	public static String SoftwareRepositoryPath = null;
	/**
	 * Poll intervals and thread counts; `getServerName` overwrites them and puts all four back to
	 * these defaults if any read fails.
	 */
	public static int nInventoryThreadCheckTime=180;
	public static int nJobChecktime=180;
	/**
	 * -1 means not yet read; the first successful `getConnection` sets it from the registered
	 * SiteDetail row, and later calls skip the query.
	 */
	public static int nSiteID =-1;
	public static int nPerformanceThreadCount =1;
	public static int nXMPPThreadCount =1;
	/**
	 * -1 means not yet read from ClusterInfo.properties; it stays -1 if the file has no ProbeID
	 * key, so the file is read again on the next `setConfigurationValues` call.
	 */
	public static int nProbeID = -1;
	private static javax.sql.DataSource dataSource = null;
	public static String strFilePath ="";
	/**
	 * -1 until the SIMS_INSTALL_TYPE row is found; while it is -1 every `setConfigurationValues`
	 * call re-runs all the settings queries.
	 */
	public static int m_nInstallType =-1;
	/**
	 * Agent installer file names; empty means not loaded yet, which lets `getConnection(String)`
	 * fill them from a customer schema.
	 */
	public static String strWindowsInstallerName = "";
	public static String strLinuxInstallerName = "";

	public static final int SELF_HEALTH_TYPE_THREAD = 2;
	public static final int SH_PERFORMANCE_PROCESS_THREAD = 3003;
	public static final int SH_ADDM_RELATIONSHIP_MAPPER = 4009;
	public static final int SH_TIMERS_THREAD = 1000;
	public static final int SH_DISCOVERY_DETAILS_THREAD = 2003;
	public static final int SH_INVENTORY_CHECK_THREAD = 2004 ;
	public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
	public static final int SH_CORE_DATA_THREAD= 3004;
	public static final int SH_SOFTWARE_INFORMER_QUEUE_UPDATE_THREAD = 4011;
	public static final int SH_JOB_CHECK_THREAD= 4012;
	public static final int SH_PING_PUSH_THREAD = 2005;
	public static final int SH_UPDATE_PING_THREAD = 2006;
	public static final int SH_XMPP_ACKNOWLEDGE_THREAD = 4013;
	public static final int SH_PERFORMANCE_POLLER_THREAD = 3005;
	public static final int SH_ULTRA_VNC_PROCESS_THREAD = 4014;
	public static int IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = 0;
	/**
	 * Directory of the web application's classes, derived inside `getInstallPath`;
	 * `setRabbitConnectionInfo` reads its properties file from below it.
	 */
	public static String warFilePath = null;
	/**
	 * Set together with `nProbeID`; stays -1 when no ProbeID is configured.
	 */
	public static int m_nProbeType = -1;
	/**
	 * Cache for `getInstallPath`; an empty value means the path is not resolved yet and forces a
	 * fresh lookup.
	 */
	private static String final_path = "";
	/**
	 * Per-instance copies of the database settings, overwritten by every `getConnection()` call.
	 */
	private String dbServer;
	private Integer dbPort;
	private String dbPassword;
	private String dbUserName;

	static {
		// The order matters: `setConfigurationValues` resolves the install path and, through it,
		// `warFilePath`, which `setRabbitConnectionInfo` needs.
		setConfigurationValues();
		setRabbitConnectionInfo();
	} 
	
	
/**
	 * Static method to set all Rabbit MQ's server properties.
	 * 
	 * returns none
	 */
	public static void setRabbitConnectionInfo() {
		// Any failure is only logged, so the consumer settings keep whatever values they held
		// before.
		try {
			// getInstallPath also fills in warFilePath
			if(warFilePath == null)
				DBConnection.getInstallPath();
			Properties props = new Properties();
			// Read from a fixed path below `warFilePath`; if `warFilePath` is still null the path
			// starts with "null" and opening the file fails.
			try (FileInputStream fis = new FileInputStream(warFilePath+"/com/brilador/sims/agent/rabbit/server.properties")) {
				props.load(fis);
			}
			System.out.println("Rabbit Server Path = "+warFilePath+"/com/brilador/sims/agent/rabbit/server.properties");
			// Each key overrides its consumer setting only when present. The keys are applied in
			// order, so a non-numeric port throws before username and password are set.
			if (props.getProperty("host") != null) {
				RabbitConsumerUtils.rabbitHostName = props.getProperty("host");
			}
			if (props.getProperty("port") != null) {
				RabbitConsumerUtils.RabbitPort = Integer.parseInt(props.getProperty("port"));
			}

			if (props.getProperty("username") != null) {
				RabbitConsumerUtils.rabbitUserName = props.getProperty("username");
			}

			if (props.getProperty("password") != null) {
				// The stored password is encrypted; it is decrypted with the key file that
				// `JobUtils.getAESPath` returns for the master install type.
				RabbitConsumerUtils.rabbitPassword = EncryptionUtil.decrypt(JobUtils.getAESPath("ims",SIMS_INSTALL_TYPE_MASTER), props.getProperty("password"));
			}
			
			
		} catch(Exception e) {
			Discovery.logger.error("Exception in setRabbitConnectionInfo  at DBConnection class "+e.getMessage(),e);
		}
	}
	
	
	/**
	 * Static method to set some Installation Properties value.
	 * 
	 * returns none
	 */
	public static void setConfigurationValues() {
		Connection conn = null;
		Statement Stmt = null;
		ResultSet rs = null;
		// The install path must be set before `getConnection`, which builds the properties file
		// path from `installedPath`.
		if(installedPath == null){
			installedPath = getInstallPath();
			
			if(strFilePath != null && strFilePath.equalsIgnoreCase(""))
				strFilePath = installedPath + "/Loganalyzer";
		}

		try {
			// If no connection is returned, `conn` is null and the first `createStatement` below
			// throws; the settings queries and the license count are then skipped by the catch.
			conn = (new DBConnection()).getConnection();
			if (nProbeID == -1) {
				// Double-checked so that concurrent callers read the cluster file once; the inner
				// test repeats the check after the lock is taken.
				synchronized (DBConnection.class) {
					if (nProbeID == -1) {
						Properties props = new Properties();
						try (InputStream in = new FileInputStream(installedPath + "/Config/ClusterInfo.properties")) {
							props.load(in);
						}
						if (props.getProperty("ProbeID") != null) {
							nProbeID = Integer.parseInt(props.getProperty("ProbeID"));
							if (nProbeID == 1) {
								m_nProbeType = SIMS_PROBE_GROUP_TYPE_MASTER;
							} else
								m_nProbeType = SIMS_PROBE_GROUP_TYPE_WORKER_MEMBER;
						}
					}
				}

			}

			// Install type and the installer and inventory settings load together and only once a
			// type has been found; the type must be known first because it picks the schema that
			// the later queries use.
			if (m_nInstallType == -1) {
				Stmt = conn.createStatement();
				rs = Stmt.executeQuery("select settingvalue from configsettings where settingkey = 'SIMS_INSTALL_TYPE';");
				if (rs.next()) {
					m_nInstallType = rs.getInt("settingvalue");
				}
				rs.close();
				String queryStr = "select settingvalue from ";
				// Multisite and wrapper installs read the settings below from the first active
				// customer schema with AddonId 0. The addon wrapper uses one with AddonId above 0.
				// With no such customer, the unqualified configsettings of the connected schema is
				// used.
				if (m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_WRAPPER) {
					rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId = 0 LIMIT 1");
					if (rs.next())
						queryStr = "select settingvalue from " + quoteIdentifier(rs.getString("aliasName")) + ".";
					rs.close();
				} else if (m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) {
					rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId > 0 LIMIT 1");
					if (rs.next())
						queryStr = "select settingvalue from " + quoteIdentifier(rs.getString("aliasName")) + ".";
					rs.close();
				}
				// `queryStr` ends either in "from " or in a quoted schema name plus ".", so
				// appending the table name gives either `configsettings` or, for example,
				// `cust1`.configsettings.
				rs = Stmt.executeQuery(queryStr + "configsettings where settingkey = 'MIVIVIK_AGENT_FILE_NAME';");
				if (rs.next()) {
					strWindowsInstallerName = rs.getString("settingvalue");
				}
				rs.close();
				
				rs = Stmt.executeQuery(queryStr + "configsettings where settingkey = 'MIVIVIK_LINUXAGENT_FILE_NAME';");
				if (rs.next()) {
					strLinuxInstallerName = rs.getString("settingvalue");
				}
				rs.close();
				rs = Stmt.executeQuery(queryStr + "configsettings where settingkey = 'IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED';");
				if (rs.next()) {
					IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = rs.getInt("settingvalue");
				}
			}
			
			// Runs after the install type is known because the license location depends on it.
			if(strLicense==null)
				strLicense = new Integer(getAgentLicenseCount()).toString();
			
		} catch (Exception sqlex) {
			// values that could not be read keep their defaults
		} finally {
			// The connection opened here is used only for this setup and is closed with the
			// statement and the last result set.
			closeAll(conn, rs, Stmt);
		}
	}

	/**
	 * 
	 * This method opens a JDBC connection to the ims database using the
	 * settings from Conf_MiviVik.properties
	 * 
	 * returns Object of Connection
	 */

	public Connection getConnection() {

		Connection conn = null;
		String connectStr = "";
		Statement Stmt = null;
		ResultSet rs = null;
		Properties properties = new Properties();
		
		 
		try {

			// Depends on `installedPath` having been set, which the static initializer does before
			// any caller can reach this method.
			String path = installedPath + "/Config/Conf_MiviVik.properties";
			System.out.println("Path =========   "+path);
			try (FileInputStream fis = new FileInputStream(path)) {
			    properties.load(fis);
			    dbServer   = removeDoubleQuotes(properties.getProperty("DatabaseServer"));
			    // A missing DatabasePort reaches `removeDoubleQuotes` as null and throws a
			    // NullPointerException, which the catch below does not handle.
			    dbPort = Integer.parseInt(removeDoubleQuotes(properties.getProperty("DatabasePort")));
			    dbUserName = removeDoubleQuotes(properties.getProperty("DatabaseUser"));
			    dbPassword = removeDoubleQuotes(properties.getProperty("DatabasePassword"));
			    // The password in the properties file is encrypted; the key file under
			    // AppData/security decrypts it.
			    dbPassword = EncryptionUtil.decrypt(installedPath + "/AppData/security/MiviVik.properties", dbPassword);
			}


			connectStr = ("jdbc:mysql://" + dbServer + ":" + dbPort + "/ims?" + "zeroDateTimeBehavior=convertToNull" + "&useOldAliasMetadataBehavior=true&autoReconnect=true");
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(connectStr, dbUserName, dbPassword);

			Stmt = conn.createStatement();
			// The site id is global, so only the first successful connection queries it; the first
			// registered row wins.
			if(nSiteID == -1 ) {
			rs = Stmt.executeQuery("select SiteID from SiteDetail where IsRegistered =1");
			
			if (rs.next()) {
				nSiteID = rs.getInt("SiteID");
			}
			rs.close();
			}
		
		} catch (ClassNotFoundException | IOException | SQLException ex) {
			Discovery.logger.error("Exception in creating connection " + ex.getMessage(), ex);
			// When the failure comes after the connection opened, the open connection is still
			// returned; otherwise the result is null.
			return conn;
		} finally {
			// Only the statement and result set are closed; the connection is handed to the
			// caller, who owns it.
			closeAll(null, rs, Stmt);
		}
		return conn;
	}

    /**
	 * This method returns dataSourceName from db.properties file or set default
	 * otherwise
	 * 
	 * returns String
	 *            dataSourceName
	 */

	public String getDataSourceName() {
		Properties props = null;
		String dataSource = "";
		try {
			props = new java.util.Properties();
			// Looked up relative to this class's package on the classpath.
			try (InputStream in = getClass().getResourceAsStream("db.properties")) {
				props.load(in);
			}
			if (props.getProperty("datasourcename") != null)
				dataSource = props.getProperty("datasourcename");
			Discovery.logger.trace("Data Source Name :" + dataSource);
		}catch (java.io.IOException e) {
			Discovery.logger.error("Exception occured during getting data source name ::" + e.getMessage(), e);
		}

		// An empty or blank name falls back to the default JNDI name.
		if (dataSource == null || dataSource.trim().equalsIgnoreCase("")) {
			dataSource = "java:/MySqlIMS";
		}
		return dataSource;
	}

	/**
	 * This method returns serverName from server.properties file or set default
	 * otherwise
	 * 
	 * returns String
	 *            serverName
	 */

	public String getServerName() {

		Properties props = null;
		String serverName = "";
		 
		try {
			props = new java.util.Properties();
			try (InputStream in = getClass().getResourceAsStream("server.properties")) {
				props.load(in);
			}
			// The four tuning values are read only when a server key exists. A missing numeric key
			// gives `parseInt(null)`, which throws NumberFormatException and resets all four
			// defaults, while `serverName` keeps the value already read.
			if (props.getProperty("server") != null){
				serverName = props.getProperty("server");
				nInventoryThreadCheckTime=Integer.parseInt(props.getProperty("INVENTORYCHECKTIME"));
				nJobChecktime=Integer.parseInt(props.getProperty("JOBCHECKTIME"));
				nPerformanceThreadCount= Integer.parseInt(props.getProperty("PERFTHREADCOUNT"));
				nXMPPThreadCount = Integer.parseInt(props.getProperty("XMPPTHREADCOUNT"));
			}
		} catch (IOException  | NumberFormatException e) {
			nInventoryThreadCheckTime=180;
			nJobChecktime = 180;
			nPerformanceThreadCount = 1;
			nXMPPThreadCount = 1;
			Discovery.logger.error("Exception occured during getting server name ::" + e.getMessage(), e);
			
		}

		// A missing or blank server key gives the fixed default name.
		if (serverName == null || serverName.trim().equalsIgnoreCase("")) {
			serverName = "JBoss";
		}

		return serverName;
	}

    	/**
	 * This method returns installion path from regsitry entry file
	 * 
	 * returns String
	 *            final_path
	 */
    
	public static synchronized String getInstallPath() {
		try {
			 
			// Once resolved, the path is returned from the cache; being synchronized, this method
			// is a single resolution point for concurrent callers.
			if (final_path.trim().length() > 0)
				return final_path;

			File current_dir = new File(".");
			// The absolute form of "." ends in "."; cutting the last character leaves the working
			// directory with a trailing separator, to which the export file name is appended.
			String absolute_path = current_dir.getAbsolutePath().substring(0, current_dir.getAbsolutePath().length() - 1);
			absolute_path = absolute_path.replace("\\", "\\\\");

			String text_file = absolute_path + "instldpath.txt";
			File sapphire_path = new File(text_file);

			
			// When there is no export file yet, one is produced by exporting the installation
			// registry key with regedit, and the call waits for that process to finish. A 64-bit
			// JVM reads the WOW6432Node view.
			if (!sapphire_path.exists()) {

				if (System.getProperty("sun.arch.data.model").equals("64")) {
					Runtime run = Runtime.getRuntime();
					Process process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
					process1.waitFor();
					Discovery.logger.info("Sapphire installed path file created successfully");
				} else {
					Runtime run = Runtime.getRuntime();
					Process process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
					process1.waitFor();
					Discovery.logger.info("Sapphire installed path file created successfully");
				}

			}
			
			FileInputStream registry_file = new FileInputStream(text_file);
            // Registry exports are written as UTF-16, so the file has to be decoded with that
            // charset.
            InputStreamReader registry_inputstream = new InputStreamReader(registry_file , "UTF16");
            BufferedReader input_reader = new BufferedReader(registry_inputstream);
            String line = ""; 
            int start_index,end_index;
           
            
            while((line=input_reader.readLine())!= null){
                // A matching line looks like "ApplicationPath"="D:\\App". `indexOf` finds the
                // closing quote of the key, +3 skips the quote, the equals sign and the opening
                // value quote, and length-1 drops the final quote, which leaves D:\\App. If
                // several lines match, the last one wins.
                if(line.contains("ApplicationPath")){
              	 	start_index = line.indexOf("\"=");
              	 	end_index = line.length()-1;
              	 	start_index = start_index + 3;
              	 	final_path = line.substring(start_index,end_index);
              	 	final_path = final_path + "/ConsoleManagement";
                }   	    	
            }
            input_reader.close();
            
            	// The web-application classes directory is derived by swapping the
            	// ConsoleManagement segment, but only when no caller has set it yet.
            	if(warFilePath == null)
            		warFilePath = final_path.replace("ConsoleManagement","WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes");
              	 
            
		} catch (IOException | InterruptedException e) {
			Discovery.logger.error("Exception during getInstallPath" + e.getMessage(), e);
		} 
		// Returns "" if no ApplicationPath line was found or reading failed; the empty cache makes
		// the next call try again.
		return final_path;

	}
	
	/**
	 * 
	 * gets License Count based on License file Valid or not
	 * 
	 * @return License Count
	 */
	
	public static int getAgentLicenseCount(){
		// Install types 3 and 4 keep their license under AppData; the others use the install
		// directory itself.
		String licensePath = installedPath;
		if(m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_WRAPPER){
			licensePath = installedPath + "/AppData";
		}
		int nLicCount = License.getAgentNodesLicense(licensePath);
		return nLicCount;
		
	}
	
	/**
	 * This method sets SyroTraPath from db.properties file or a default
	 * otherwise
	 */

	public void getSyroTraPath() {
		Properties props = null;
		try {
			// Loads only while the path is empty, so a value set earlier is kept; if nothing is
			// found it falls back to "Local".
			if (SyroTraPath == null || SyroTraPath.length() == 0) {
			
				props = new java.util.Properties();
				props.load(getClass().getResourceAsStream("db.properties"));
				if (props.getProperty("SyroTraPath") != null)
					SyroTraPath = props.getProperty("SyroTraPath");
				Discovery.logger.debug("Patch Management Path :" + SyroTraPath);
			}
		} catch (java.io.IOException e) {
			Discovery.logger.error("Exception occured during getting Patch Management Path ::" + e.getMessage(), e);
		}

		if (SyroTraPath == null || SyroTraPath.trim().equalsIgnoreCase("")) {
			SyroTraPath = "Local";
		}

		
	}

	/**
	 * This method sets SoftwareRepositoryPath from db.properties file or a default
	 * otherwise
	 */

	public void getSoftwareRepositoryPath() {
		Properties props = null;
		try {
			// Same rule as the SyroTraPath method: loaded once, defaulting to "Local" when absent
			// or blank.
			if (SoftwareRepositoryPath == null || SoftwareRepositoryPath.length() == 0) {
			
				props = new java.util.Properties();
				props.load(getClass().getResourceAsStream("db.properties"));
				if (props.getProperty("SoftwareRepositoryPath") != null)
					SoftwareRepositoryPath = props.getProperty("SoftwareRepositoryPath");
				Discovery.logger.trace("Software Repository Path :" + SoftwareRepositoryPath);
			}
		} catch (java.io.IOException e) {
			Discovery.logger.error("Exception occured during getting Software Repository Path ::" + e.getMessage(), e);
		}

		if (SoftwareRepositoryPath == null || SoftwareRepositoryPath.trim().equalsIgnoreCase("")) {
			SoftwareRepositoryPath = "Local";
		}

		
	}
	
	/**
	 * This method check connection validity.
	 * 
	 *            
	 * returns boolean True:False
	 */

	public static boolean isValidConnection(Connection conn) {
		java.sql.ResultSet rs = null;
		java.sql.Statement stmt = null;
		boolean bFlag = false;
		try {
			// A null connection throws inside the try and is reported as invalid rather than
			// thrown to the caller.
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select 1");
			
			// Only set once the trivial query has executed, so any failure leaves the result
			// false.
			bFlag = true;
			rs.close();
		} catch (Exception ex) {
			Discovery.logger.error("Exception occured in isValidConnection :: " + ex.getMessage(), ex);
			return bFlag;
		} finally {
			closeAll(null, rs, stmt);
		}
		return bFlag;

	}	
	
	/**
	 * This method returns Local TimeZone Date Time from given UTC DateTime
	 *            
	 * returns string LocalTime
	 */
	public static String GetLocalTime(String UTC_TimePeriod) {
		String LocalTime ="";
		try {
			// The input is parsed as UTC and formatted in the JVM default zone, so 10:00:00 UTC
			// comes out as 15:30:00 in a zone at UTC+5:30. Text that does not parse gives "".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = formatter.parse(UTC_TimePeriod);
			LocalTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		} catch (Exception ex) {
			Discovery.logger.error("Exception in GetLocalTime :: " + ex.getMessage(), ex);
		}
		
		return LocalTime;
	}

	public static void closeResultSet(ResultSet rs)// used in closeAll
	{
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing ResultSet " + e.getMessage(), e);
		}
	}

	public static void closeConnection(Connection conn)// used in closeAll
	{
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing Connection  " + e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement stmt)// used in closeAll
	{
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing Statement  " + e.getMessage(), e);
		}
	}
	/**
	 * Closes in dependency order: result set, then statement, then connection. Each helper accepts
	 * null and logs its own error, so one failing close does not stop the others.
	 */
	public static void closeAll(Connection conn, ResultSet rs, Statement st) {
		closeResultSet(rs);
		closeStatement(st);
		closeConnection(conn);
	}
	
	/** For MSP.
	 * This method returns a connection switched to the given customer's database
	 * 
	 * @param customerName
	 */
	
	public Connection getConnection(String customerName) {

		Connection conn = null;
		Statement Stmt = null;
		ResultSet rs = null;
	 
		try {

			// Opens a fresh connection to the ims database; this method only prepares it for the
			// customer and does not close it.
			conn = getConnection();
			if (conn == null)
				return conn;
			Stmt = conn.createStatement();
			// Installer names are filled from the customer's own settings only while they are
			// still empty, the install type is multisite or wrapper, and the customer is not ims;
			// the first customer that supplies a name sets it for the whole process.
			if (strWindowsInstallerName.equalsIgnoreCase("") && m_nInstallType != -1 && (m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER) && !customerName.equalsIgnoreCase("ims")) {			
				rs = Stmt.executeQuery("SELECT settingvalue from " + quoteIdentifier(customerName) + ".configsettings where settingkey = 'MIVIVIK_AGENT_FILE_NAME';");
				if (rs.next())
					strWindowsInstallerName = rs.getString("settingvalue");
				rs.close();
			}
			closeStatement(Stmt);
            
			Stmt = conn.createStatement();
			if (strLinuxInstallerName.equalsIgnoreCase("") && m_nInstallType != -1 && (m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER) && !customerName.equalsIgnoreCase("ims")) {			
				rs = Stmt.executeQuery("SELECT settingvalue from " + quoteIdentifier(customerName) + ".configsettings where settingkey = 'MIVIVIK_LINUXAGENT_FILE_NAME';");
				if (rs.next())
					strLinuxInstallerName = rs.getString("settingvalue");
				rs.close();
			}
			closeStatement(Stmt);
            
			Stmt = conn.createStatement();
			// Switches the connection's default schema, so that the caller's unqualified queries
			// run against that customer's tables.
			Stmt.execute("Use " + quoteIdentifier(customerName));
		}
		catch (NumberFormatException | SQLException e) {
			Discovery.logger.error("Exception occured during getting connection ::" + e.getMessage(), e);
			// On failure the connection is still returned without the schema switch, so the caller
			// may receive a connection pointing at ims.
			return conn;
		}finally {
			closeAll(null, rs, Stmt);
		}
		return conn;
	}

	/**For MSP
	 * This method returns a virtual probe's ProbeID for every DB
	 * 
	 * @param customerName
	 * @return ProbeID
	 */
	public static int GetVirtualProbeID(String customerName, Connection conn) {
		
		
		// The schema name is quoted before it is built into the SQL text because identifiers
		// cannot be bound as parameters.
		String schema = quoteIdentifier(customerName);
		String virtualSiteQuery = "SELECT p.probeid as ProbeID FROM " + schema + ".probemaster p  INNER JOIN "+ schema + ".sitemaster sm ON p.siteid=sm.siteid  WHERE sm.isVirtualProbe = 1" ;
		
		try {
			try (PreparedStatement ps = conn.prepareStatement(virtualSiteQuery);
		            ResultSet rs = ps.executeQuery()) {
		            // Only the first virtual-probe row is used; no match or an SQL error gives -1.
		            // The caller's connection is left open.
		            if (rs.next()) {
		                return rs.getInt("ProbeID");
		            }
		    }
		} catch (SQLException se) {
			Discovery.logger.error("Exception while retreiving virtual site's ProbeID "+ se.getMessage(), se);
		}
		
		return -1;

	}
	
	private static String quoteIdentifier(String name) {
		// Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`; a
		// null name becomes `null`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
	
	public static String removeDoubleQuotes(String data) {
		// Strips one pair of quotes only when both the first and the last character are quotes:
		// "abc" becomes abc, while a lone quote is left unchanged. The input must not be null.
		if(data.length()>1 && data.charAt(0)=='"' && data.charAt(data.length() - 1)=='"')
			data = data.substring(1, data.length() - 1);
		return data;
	}
	
}
