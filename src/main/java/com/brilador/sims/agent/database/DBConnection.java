/*
 * Holds process-wide database and RabbitMQ settings in static fields and hands out JDBC
 * connections from Hikari pools. The install root comes from an exported registry key and the
 * probe ID from ClusterInfo.properties. The database credentials come from
 * Conf_MiviVik.properties, and the password is decrypted or, failing that, Base64-decoded. The
 * static block runs setConfigurationValues at class load, while dataSource is still null, so only
 * the path and probe steps run then. After the dataSource bean assigns the main pool and calls it
 * again, settings rows and Rabbit properties are read from the database. Customer pools are built
 * on demand and cached by alias.
 */
package com.brilador.sims.agent.database;

import com.pririnia.base64util.Base64;
import com.pririnia.license.License;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.agent.jobprocessing.JobUtils;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;
import com.brilador.sims.agent.rabbit.RabbitConsumerUtils;
import com.zaxxer.hikari.HikariDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.PropertySource;

@PropertySource("classpath:databaseInfo.properties")
public class DBConnection {

    /**
     * These are the values of the SIMS_INSTALL_TYPE setting held in m_nInstallType. Types 3 and 4
     * read settings from the first active non-addon customer schema, and type 5 reads them from an
     * addon one. Types 3 to 5 also read the license from the AppData folder.
     */
    public static final int SIMS_INSTALL_TYPE_MASTER = 1;
    public static final int SIMS_INSTALL_TYPE_MSP_PROBE = 2;
    public static final int SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER = 3;
    public static final int SIMS_INSTALL_TYPE_MSP_WRAPPER = 4;
    public static final int SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER = 5;
    public static final int SIMS_PROBE_GROUP_TYPE_MASTER = 1;
    public static final int SIMS_PROBE_GROUP_TYPE_WORKER_MEMBER = 2;
    public static final int SIMS_PROBE_GROUP_TYPE_MULTISITE_SERVER = 3;
    private static String dataSourceName = null;
    private static String serverUsed = null;
    /**
     * Install root ending in "/ConsoleManagement". setConfigurationValues fills it once from
     * getInstallPath, and callers strip that suffix to reach sibling folders.
     */
    public static String installedPath = null;
    /**
     * Decimal text of the agent license count. It is loaded once, while the field is still null.
     */
    public static String strLicense = null;
    public static String SyroTraPath = null;
    public static String SoftwareRepositoryPath = null;
    /** Default InventoryThread Check time interval **/
    public static int nInventoryThreadCheckTime = 180;
    /** Default Job Check time interval **/
    public static int nJobChecktime = 180;
    /**
     * The value -1 means not read yet. The first getConnection call that finds a registered site
     * row replaces it.
     */
    public static int nSiteID = -1;
    /** Default Performance Thread count ( 1) **/
    public static int nPerformanceThreadCount = 1;
    /** Default XMPP Thread count ( 1) **/
    public static int nXMPPThreadCount = 1;
    /**
     * The value -1 means not read yet. It is loaded from ClusterInfo.properties, and a ProbeID of
     * 1 sets m_nProbeType to 1, while any other ID sets it to 2.
     */
    public static int nProbeID = -1;

    /**
     * Main pool. While it is null, setConfigurationValues skips its database step and
     * ReadPropertyDetailsFromDB returns an empty map.
     */
    public static DataSource dataSource = null;
    /**
     * Per-customer pools keyed by the lower-cased alias. getCustomerConnection adds entries under
     * a lock on this map.
     */
    public static Map<String,DataSource> dataSource_Map = new ConcurrentHashMap<>();

    //Log analyzer folder path
    public static String strFilePath = "";

    /**
     * Stays -1 until the SIMS_INSTALL_TYPE row is read. While it is -1, the shared schema is used
     * for settings and the license path is the install root.
     */
    public static int                           m_nInstallType = -1;
    public static String strWindowsInstallerName = "";
    public static String strWindowsMSIInstallerName = "";
    /**
     * Derived from the MSI name, e.g. "Agent.msi" gives "Agentx64.msi".
     */
    public static String strWindowsMSIInstallerName_x64 = "";
    public static String strLinuxInstallerName = "";

    /*
    * Health Monitoring Thread types, Thread names information.
    * 
    */
    public static final int SELF_HEALTH_TYPE_THREAD = 2;
    public static final int SH_PERFORMANCE_PROCESS_THREAD = 3003;
    public static final int SH_ADDM_RELATIONSHIP_MAPPER = 4009;
    public static final int SH_TIMERS_THREAD = 1000;
    public static final int SH_DISCOVERY_DETAILS_THREAD = 2003;
    public static final int SH_INVENTORY_CHECK_THREAD = 2004;
    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
    public static final int SH_CORE_DATA_THREAD = 3004;
    public static final int SH_SOFTWARE_INFORMER_QUEUE_UPDATE_THREAD = 4011;
    public static final int SH_JOB_CHECK_THREAD = 4012;
    public static final int SH_PING_PUSH_THREAD = 2005;
    public static final int SH_UPDATE_PING_THREAD = 2006;
    public static final int SH_XMPP_ACKNOWLEDGE_THREAD = 4013;
    public static final int SH_PERFORMANCE_POLLER_THREAD = 3005;
    public static final int SH_ULTRA_VNC_PROCESS_THREAD = 4014;
    /** Flag whether the inventory schema pull is automatically enabled **/
    public static int IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = 0;
    /**
     * Flag whether patches are considered for the changelog computation or not
     * (read from the CONSIDER_PATCH_FOR_CHANGELOG setting).
     */
    public static int IS_PATCH_CONSIDERED_FOR_CHANGELOG = 0;
    
    /**
     * Set once by getInstallPath, e.g. "D:/S/ConsoleManagement" gives
     * "D:/S/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes".
     */
    public static String warFilePath = null;
    /**
     * A value of 1 decrypts passwords with the MiviVik.properties key file, and any other value
     * uses AES.properties.
     */
    public static int m_nProbeType = -1;
    /**
     * Cache for getInstallPath. Any non-blank value is returned without reading the registry
     * again.
     */
    private static String final_path = "";
    /**
     * Pool defaults in Hikari units, where timeouts are in milliseconds (20000 is 20 s and 600000
     * is 10 min). The dataSource bean overwrites them when its keys are present, and every
     * customer pool copies them.
     */
    public static int nMinIdleConnection = 5;
    public static int nMaxPoolSize = 120;
    public static int nConnectionTimeout = 20000;
    public static int nIdleTimeout =  600000;
    public static String strValidationQuery = "SELECT 1";

    /**
     * Filled by loadConnectionProp. getConnection treats a null dbPort as not loaded yet.
     */
    public static String dbServer;
    public static Integer dbPort ;
    public static String dbPassword;
    public static String dbUserName;
    
    /**
     * Filled with the seven 08xxx codes on first use by IsDBConnectionInterrupted.
     */
    public static List<String> SQLConnectionStateList = new ArrayList<>();

    /**
     * These are the SQLSTATE codes of class 08, which covers connection exceptions.
     */
    public static final String SQL_CONNECTION_EXCEPTION = "08000";
    public static final String SQL_CONNECTION_UNABLE_TO_ESTABLISH = "08001";
    public static final String SQL_CONNECTION_NAME_IN_USE = "08002";
    public static final String SQL_CONNECTION_NOT_EXIST = "08003";
    public static final String SQL_CONNECTION_REJECTED = "08004";
    public static final String SQL_CONNECTION_FAILURE = "08006";
    public static final String SQL_CONNECTION_LINK_FAILURE = "08007";
    public static final String SQL_EXCEPTION_MESSAGE = "MiviVik MYSQL Connection is not available";
    
    public static final int INFINITE_RETRY = 0;
    
    // RabbitMQ connection properties
    public static Map<String, String> rabbitProperty = new HashMap<>();
    /**
     * propertyid values used in itom_property_details, passed to ReadPropertyDetailsFromDB.
     */
    public static final int ITAM_WEBCLIENT_PROPERTY = 1;
    public static final int ITAM_RABBITMQ_SERVER_PROPERTY = 2;

    static {

        // This runs at class load, before any pool can be assigned, so only the install path, log
        // folder and probe ID are set here.
        setConfigurationValues();
    }

    public static void setRabbitConnectionInfo(){
        try {
            // Resolved first: loading JobUtils loads agent.db.DBConnection, whose static block
            // sets the same Rabbit fields from the web service's server.properties.
            String strAESPath = JobUtils.getAESPath("ims",1);
            // If no pool is set, this returns an empty map. Then host becomes null, parsing the
            // missing port throws, and the outer catch logs it, so the remaining Rabbit fields
            // keep their earlier values.
            rabbitProperty = ReadPropertyDetailsFromDB(ITAM_RABBITMQ_SERVER_PROPERTY);
            if (rabbitProperty != null) {
                RabbitConsumerUtils.rabbitHostName = rabbitProperty.get("host");
                RabbitConsumerUtils.RabbitPort = Integer.parseInt(rabbitProperty.get("port"));
                RabbitConsumerUtils.rabbitUserName = rabbitProperty.get("username");
                try {
                    // AES decryption is tried first. If it throws, the stored value is taken as
                    // Base64 text.
                    RabbitConsumerUtils.rabbitPassword = EncryptionUtil.decrypt(strAESPath, rabbitProperty.get("password"));
                } catch (Exception e) {
                    RabbitConsumerUtils.rabbitPassword = Base64.decode(rabbitProperty.get("password"));
                }
                RabbitConsumerUtils.nRetryAttempt = Integer.parseInt(rabbitProperty.get("retryAttempts"));
                RabbitConsumerUtils.nIsRabbitMQClustered = Integer.parseInt(rabbitProperty.get("IsMQClustered"));
                RabbitConsumerUtils.rabbitClusterAddr = rabbitProperty.get("ClusterAddress");
                RabbitConsumerUtils.rabbitVerifyPeer = Integer.parseInt(rabbitProperty.get("verifyPeer"));
                // With peer verification on, the certificate and trust store paths are fixed
                // relative to the install root and share one password.
                if (RabbitConsumerUtils.rabbitVerifyPeer == 1) {
                    String CertPassword = "";
                    try {
                        CertPassword = EncryptionUtil.decrypt(strAESPath, rabbitProperty.get("rabbitCertPassword"));
                        Discovery.logger.debug("SetConfigurationValues  :: Certificate password decrypted");
                    } catch (Exception ex) {
                        CertPassword = Base64.decode(rabbitProperty.get("rabbitCertPassword"));
                        Discovery.logger.debug("Exception at SetConfigurationValues  :: Certificate password decoded with Base64");
                    }
                    RabbitConsumerUtils.rabbitCertPath = "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/client_certificate.p12";
                    RabbitConsumerUtils.rabbitCertPWD = CertPassword;
                    RabbitConsumerUtils.rabbitTrustStorePath = "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/rabbitstore";
                    RabbitConsumerUtils.rabbitTrustStorePWD = CertPassword;
                } else {
                    Discovery.logger.error("ERROR :: RabbitMQ Connection properties are not available !!! ");
                }

                RabbitConsumerUtils.nRetryAttempt = Integer.parseInt(rabbitProperty.get("retryAttempts"));
                // These interval values feed the listener retry back-off, and preFetchCount
                // becomes the consumer prefetch.
                RabbitConsumerUtils.nInitialRetryInterval = Integer.parseInt(rabbitProperty.get("initialRetryInterval"));
                RabbitConsumerUtils.nMaxIntervalBetweenRetries = Integer.parseInt(rabbitProperty.get("maxIntervalBetweenRetries"));
                RabbitConsumerUtils.nPreFetchCount = Integer.parseInt(rabbitProperty.get("preFetchCount"));
                Discovery.logger.debug("RabbitConsumerUtils.rabbitPassword loaded");
            }
        } catch (Exception e){
            Discovery.logger.error( "Exception in setRabbitConnectionInfo  at DBConnection class " + e.getMessage(), e);
        }
    }
  
    /**
     * This runs in two phases. The file-based values (install path, log folder, probe ID) load
     * whenever they are still unset. The database-backed settings reload on every call once
     * dataSource is assigned.
     */
    public static void setConfigurationValues() {
        Statement Stmt = null;
        ResultSet rs   = null;
        // The path is resolved once. The log folder default applies only when strFilePath is still
        // empty.
        if (installedPath == null) {
            installedPath = getInstallPath();
            if(strFilePath != null && strFilePath.equalsIgnoreCase("")){
                strFilePath = installedPath + "/Loganalyzer";
            }
        }
                
        try {
            // The class lock keeps concurrent callers from loading the probe ID twice. A missing
            // ProbeID key leaves it at -1, so the next call tries again. A missing file is logged
            // by the catch below.
            synchronized (DBConnection.class) {
                if (nProbeID == -1) {
                    Properties props = new Properties();
                    try (InputStream in = new FileInputStream(installedPath + "/Config/ClusterInfo.properties")) {
                        props.load(in);
                    }
                    if (props.getProperty("ProbeID") != null) {
                        nProbeID = Integer.parseInt(props.getProperty("ProbeID"));
                        if (nProbeID == 1)
                            m_nProbeType = 1;
                        else
                            m_nProbeType = 2;
                    }
                }
            }
        }
        catch (Exception ex) {
            Discovery.logger.error("Exception in setConfigurationValues in ProbeID update : " + ex.getMessage(), ex);
        }

        // new DBConnection().getConnection() also fills nSiteID on first use, and
        // try-with-resources closes the connection.
        if ( dataSource != null ) {
            try (Connection conn = new DBConnection().getConnection()) {

                Stmt = conn.createStatement();

                // If no row exists, m_nInstallType keeps its previous value.
                rs = Stmt.executeQuery("select settingvalue from configsettings where settingkey = 'SIMS_INSTALL_TYPE'");
                if (rs.next())
                    m_nInstallType = rs.getInt("settingvalue");
                
                rs.close();
                // For MSP types the prefix gains a schema name. For example, alias "cust1" gives
                // "select settingvalue from cust1.configsettings where ...".
                String schemaQuery = "select settingvalue from ";
                if (m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER) {
                    rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId = 0 LIMIT 1");
                    if (rs.next())
                        schemaQuery = "select settingvalue from " + rs.getString("aliasName") + ".";
                    
                    rs.close();
                } else if (m_nInstallType == SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) {
                	rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId > 0 LIMIT 1");
                    if (rs.next())
                        schemaQuery = "select settingvalue from " + rs.getString("aliasName") + ".";
                    
                    rs.close();
                }
                
                // Each query reuses Stmt, and each result set is closed before the next
                // executeQuery.
                rs = Stmt.executeQuery(schemaQuery+"configsettings where settingkey = 'MIVIVIK_AGENT_FILE_NAME'");
                if (rs.next())
                    strWindowsInstallerName = rs.getString("settingvalue");
                rs.close();
                
                rs = Stmt.executeQuery(schemaQuery+"configsettings where settingkey = 'MIVIVIK_MSI_AGENT_FILE_NAME'");
                if (rs.next()) {
                    strWindowsMSIInstallerName = rs.getString("settingvalue");
                    String strTempMSIFile = strWindowsMSIInstallerName;
                    // replace removes every ".msi" in the name, and then "x64.msi" is appended.
                    strTempMSIFile = strTempMSIFile.replace(".msi", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(strTempMSIFile);
                    sb.append("x64.msi");
                    strWindowsMSIInstallerName_x64 = sb.toString();
                }
                    
                rs.close();
                
                rs = Stmt.executeQuery(schemaQuery+"configsettings where settingkey = 'MIVIVIK_LINUXAGENT_FILE_NAME'");
                if (rs.next())
                    strLinuxInstallerName = rs.getString("settingvalue");
                rs.close();
                rs = Stmt.executeQuery(schemaQuery+"configsettings where settingkey = 'IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED'");
                if (rs.next()) {
                    IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = rs.getInt("settingvalue");
                }
                rs.close();
                rs = Stmt.executeQuery(schemaQuery+"configsettings where settingkey = 'CONSIDER_PATCH_FOR_CHANGELOG'");
                if (rs.next()) {
                    IS_PATCH_CONSIDERED_FOR_CHANGELOG = rs.getInt("settingvalue");
                }
                rs.close();
                // The license count is read once. DiscoveryEngine.g_nLicenceCnt is taken from it
                // only while that field is still -1.
                if (strLicense == null)
                    strLicense = Integer.toString(getAgentLicenseCount());
                if (DiscoveryEngine.g_nLicenceCnt == -1) {
                    DiscoveryEngine.g_nLicenceCnt = Integer.parseInt(strLicense);
                    Discovery.logger.info("MiviVik Agent Licence ::" + DiscoveryEngine.g_nLicenceCnt);
                }

            } catch (Exception e) {
                Discovery.logger.error("Exception in setConfigurationValues  at DBConnection class " + e.getMessage(), e);
            } finally {
                // The connection is passed as null because try-with-resources already closes it.
                // Only the last result set and the statement remain.
                closeAll(null, rs, Stmt);
            }
        }
    }
    
    /**
     * Requires installedPath. Calling this static method loads the class first, and the static
     * block sets that path. A missing key makes removeDoubleQuotes or parseInt throw to the
     * caller.
     */
    public static void loadConnectionProp() throws FileNotFoundException, IOException {

        String path = installedPath + "/Config/Conf_MiviVik.properties";
        System.out.println("Path =========   " + path);
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(path)) {
            properties.load(fis);
            dbServer = removeDoubleQuotes(properties.getProperty("DatabaseServer"));
            dbPort = Integer.parseInt(removeDoubleQuotes(properties.getProperty("DatabasePort")));
            dbUserName = removeDoubleQuotes(properties.getProperty("DatabaseUser"));
            dbPassword = removeDoubleQuotes(properties.getProperty("DatabasePassword"));
            try {
                // A probe type of 1 uses the MiviVik.properties key, and any other value uses
                // AES.properties. If decryption throws, the stored value is Base64-decoded
                // instead.
                if (m_nProbeType == 1)
                dbPassword = EncryptionUtil.decrypt(installedPath+"/AppData/security/MiviVik.properties", dbPassword);
                else 
                    dbPassword = EncryptionUtil.decrypt(installedPath+"/AppData/security/AES.properties", dbPassword);
            } catch (Exception ex) {
                Discovery.logger.error("Exception in loadConnectionProp : Error decrypting the AES encrypted DB password, so proceeding with Base64 decode...");
                Discovery.logger.error("Exception :: " + ex.getMessage(), ex);
                dbPassword = Base64.decode(dbPassword);
            }
        }
    } 
    
    /**
     * Takes a pooled connection and, on the first call that finds a registered site, caches its
     * SiteID. The caller owns the returned connection and must close it.
     */
    public Connection getConnection() throws SQLException {

        Connection conn = null;
        Statement Stmt = null;
        ResultSet rs   = null;
        
        // If the properties fail to load, the error is only logged, and the pool is still asked
        // for a connection.
        if (dbPort == null) {
            try {
                loadConnectionProp();
            } catch (IOException ex) {
                Discovery.logger.error("Exception in GetConnection " + ex.getMessage(), ex);
            }
        }
        // Requires dataSource to be assigned; a null pool throws NullPointerException here.
        conn = dataSource.getConnection();
        try {
        Stmt = conn.createStatement();
        if(nSiteID == -1) {
            rs = Stmt.executeQuery("select SiteID from SiteDetail where IsRegistered =1");

            if (rs.next())
                nSiteID = rs.getInt("SiteID");

            rs.close();
        }
        } catch (SQLException | RuntimeException e) {
            closeAll(conn, rs, Stmt);
            throw e;
        }
        // Only the statement and result set are closed here; the connection stays open for the
        // caller.
        closeAll(null, rs, Stmt);
        return conn;
    }

    /**
     * Synchronized so that only one thread exports the registry key. After the first successful
     * read, the cached path is returned.
     */
    public static synchronized String getInstallPath() {
        try {
            
            if(final_path.trim().length() > 0)
                return final_path;
            
            File current_dir = new File(".");
            // The absolute path of "." ends in "."; dropping that last character leaves the folder
            // with a trailing separator.
            String absolute_path = current_dir.getAbsolutePath().substring(0, (current_dir.getAbsolutePath().length() - 1));
            absolute_path = absolute_path.replace("\\", "\\\\");
            String text_file = absolute_path + "instldpath.txt";
            File sapphire_path = new File(text_file);
            // Export the installation registry key to the text file when it does not exist yet
            if (!sapphire_path.exists()) {
                // On a 64-bit JVM the key is read from the WOW6432Node branch. The export is made
                // only when the text file does not exist yet, and it is then reused on later runs.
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
            // The exported file is read as UTF-16.
            try (FileInputStream registry_file = new FileInputStream(text_file);
                 InputStreamReader registry_inputstream = new InputStreamReader(registry_file, "UTF16");
                 BufferedReader input_reader = new BufferedReader(registry_inputstream)) {
            String line = ""; //setting default value for the variable line.
            int start_index = 0;
            int end_index = 0;

            // Every line containing ApplicationPath overwrites final_path, so the last match wins.
            while ((line = input_reader.readLine()) != null) {
                if (line.contains("ApplicationPath")) {
                    // For the line "ApplicationPath"="D:\\S", indexOf finds the quote before '='.
                    // Adding 3 moves past the three characters `"="`, and the end index drops the
                    // closing quote, giving D:\\S as written in the export, plus
                    // "/ConsoleManagement".
                    start_index = line.indexOf("\"=");
                    end_index = line.length() - 1;
                    start_index = start_index + 3;
                    final_path = line.substring(start_index, end_index);
                    final_path = final_path + "/ConsoleManagement";
                }
            }
            if (input_reader != null) {
                input_reader.close();
            }

            if (registry_inputstream != null) {
                registry_inputstream.close();
            }

            if (registry_file != null) {
                registry_file.close();
            }
            }
            if (warFilePath == null)
                warFilePath = final_path.replace("ConsoleManagement", "WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes");
        } catch (IOException | InterruptedException e) {
            Discovery.logger.error("Exception during getInstallPath" + e.getMessage(), e);
        }
        return final_path;
    }

    /**
     * MSP install types 3 to 5 read the license from the AppData folder; all others read it from
     * the install root.
     */
    public static int getAgentLicenseCount (){
        String licensePath = "";
        if (m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER)
            licensePath = installedPath+"/AppData";
        else
            licensePath = installedPath;
        
        Discovery.logger.info("getAgentLicenseCount Path=="+licensePath+"==Install Type == "+m_nInstallType);
        
        return License.getAgentNodesLicense(licensePath);
    }
    
    /**
     * Returns true only if "select 1" runs. The connection itself is left open.
     */
    public static boolean isValidConnection(Connection conn)
    {
        boolean bFlag = false;
        Statement stmt = null;
        ResultSet rs = null;
        try{
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select 1");
            bFlag = true;
            rs.close();
        }catch(Exception ex){
            Discovery.logger.error("Exception occured in isValidConnection :: "+ex.getMessage(), ex);
        }finally{
            closeAll(null, rs, stmt);
        }
        
        return bFlag;
    }
    
    /**
     * The text is parsed as UTC and formatted in the JVM's default zone; in a UTC+2 zone, for
     * example, the hour moves forward by two. Input that does not match yyyy/MM/dd HH:mm:ss gives
     * "".
     */
    public static String GetLocalTime(String UTC_TimePeriod){
        String LocalTime = "";
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(UTC_TimePeriod);
            LocalTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        }catch(Exception ex){
            Discovery.logger.error("Exception in GetLocalTime :: "+ex.getMessage(), ex);
        }
        return LocalTime;
    }
    
    /**
     * Null is ignored, and close failures are logged rather than thrown.
     */
    public static void closeResultSet(ResultSet rs)
    {
        try
        {
            if (rs != null)
            {
                rs.close();
                rs = null;
            }
        }
        catch (SQLException e)
        {
            Discovery.logger.error("Exception caught in Closing ResultSet " + e.getMessage(), e);
        }
    }

    public static void closeConnection(Connection conn)
    {
        try
        {
            if (conn != null)
            {
                conn.close();
                conn = null;
            }
        }
        catch (SQLException e)
        {
            Discovery.logger.error("Exception caught in Closing Connection  " + e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement stmt)
    {
        try
        {
            if (stmt != null)
            {
                stmt.close();
                stmt = null;
            }
        }
        catch (SQLException e)
        {
            Discovery.logger.error("Exception caught in Closing Statement  " + e.getMessage(), e);
        }
    }

    /**
     * Closes in dependency order: result set, then statement, then connection. Any argument may be
     * null.
     */
    public static void closeAll(Connection conn, ResultSet rs, Statement st)
    {
        closeResultSet(rs);
        closeStatement(st);
        closeConnection(conn);
    }   
    
    /**
     * Looks up the customer row through a main-pool connection and builds a Hikari pool for that
     * customer's database. It uses the main DB user name and the decrypted customer password.
     * Returns null when no row matches or CustomerStatus is non-zero.
     */
    public DataSource getCustomerDataSource(String strCustomerName) throws SQLException {
        
        Connection conn = null;
        DataSource dsDataSource = null;
        String strDBIPAddress = ""; //NOI18N
        String strDBName = ""; //NOI18N
        String strDBUID = ""; //NOI18N
        String strDBPwd = ""; //NOI18N
        int    nDBPort = 3306;
        int    nCustomerStatus = 0;
        boolean bCustomerFound = false;
        
        conn  = getConnection();
        
        String strQuery = "select DBIPAddress, DBName, DBUID, DBPWD, DBPort, CustomerStatus from customermaster where aliasname = ?;";
        try (PreparedStatement pst = conn.prepareStatement(strQuery)) {

            pst.setString(1, strCustomerName);

            try (ResultSet rs = pst.executeQuery()) {

                if (rs.next()) {
                    bCustomerFound = true;
                    nCustomerStatus = rs.getInt("CustomerStatus");
                    nDBPort = rs.getInt("DBPort");
                    strDBIPAddress = rs.getString("DBIPAddress");
                    strDBName = rs.getString("DBName");
                    strDBUID = dbUserName ; 
                    try {
                        if (m_nProbeType == 1)
                            strDBPwd = EncryptionUtil.decrypt(installedPath+"/AppData/security/MiviVik.properties", rs.getString("DBPWD"));
                        else 
                            strDBPwd = EncryptionUtil.decrypt(installedPath+"/AppData/security/AES.properties", rs.getString("DBPWD"));
                    } catch(Exception e) {
                        strDBPwd = Base64.decode(rs.getString("DBPWD"));
                    }
                    // This fills the MSI name from the main schema only while it is still empty,
                    // the install type is MSP and the customer is not "ims".
                    if (strWindowsMSIInstallerName.equalsIgnoreCase("") && m_nInstallType != -1 && (m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) && !(strCustomerName.equalsIgnoreCase("ims"))) {
                        strQuery = "SELECT settingvalue from configsettings where settingkey = 'MIVIVIK_MSI_AGENT_FILE_NAME';";
                        try (PreparedStatement pst1 = conn.prepareStatement(strQuery); ResultSet rs1 = pst1.executeQuery()) {
                            if (rs1.next()) {
                                strWindowsMSIInstallerName = rs1.getString("settingvalue");
                            }
                        }
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            closeConnection(conn);
            throw e;
        }
        if (!bCustomerFound) {
            Discovery.logger.error("getCustomerDataSource:: no customer entry found :: " + strCustomerName);
            closeConnection(conn);
            return null;
        }
        if (nCustomerStatus != 0) {
            Discovery.logger.info("getCustomerDataSource:: the customer is inactive hence ignoring the DB connection :: " + strCustomerName );
            closeConnection(conn);
            return null;
        }
        
        // Unlike the main pool URL, this one adds allowPublicKeyRetrieval=true.
        String connectStr = "jdbc:mysql://" + strDBIPAddress + ":" + nDBPort + "/" + strDBName + "?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true&allowPublicKeyRetrieval=true";
        
        dsDataSource = DataSourceBuilder.create()
                .url(connectStr)
                .driverClassName("com.mysql.cj.jdbc.Driver")
                .username(strDBUID)
                .password(strDBPwd)
                .build();
        
        // The cast assumes DataSourceBuilder chose Hikari; any other pool type throws
        // ClassCastException.
        HikariDataSource hikariDataSource = (HikariDataSource) dsDataSource;
        hikariDataSource.setMinimumIdle(nMinIdleConnection);
        hikariDataSource.setMaximumPoolSize(nMaxPoolSize);
        hikariDataSource.setConnectionTimeout(nConnectionTimeout);
        hikariDataSource.setConnectionTestQuery(strValidationQuery);
        hikariDataSource.setIdleTimeout(nIdleTimeout);

        // The lookup connection is closed on every path, including both null returns and the error
        // path.
        closeConnection(conn);
        
        return dsDataSource;
    }
    
    public Connection getCustomerConnection(String strCustomerName) throws SQLException {
        Connection conn = null;

        // "ims", in any letter case, means the main pool.
        if (strCustomerName.equalsIgnoreCase("ims"))
            return getConnection();
        
        strCustomerName = strCustomerName.toLowerCase();
        
        DataSource dsDataSource = null;
        dsDataSource = dataSource_Map.get(strCustomerName);
        if (dsDataSource == null) {
            // Double-checked lookup under the map lock, so at most one pool is built per alias. A
            // null result is not cached, so an inactive customer is queried again on each call.
            synchronized (dataSource_Map) {
                dsDataSource = dataSource_Map.get(strCustomerName);
                if (dsDataSource == null) {
                    dsDataSource = getCustomerDataSource(strCustomerName);
                    if ( dsDataSource == null ) {
                        Discovery.logger.error("getCustomerConnection:: " +strCustomerName + "- Cannot retrieve the connection, could be inactive customer");
                        return null;
                    }
                    dataSource_Map.put(strCustomerName, dsDataSource);
                }
            }
        }
        
        conn = dsDataSource.getConnection();

        return conn;
    }
    
    /** This function return the ProbeID of the Virtual site **/
    public static int GetVirtualProbeID (String customerName, Connection conn) {
        
        // Returns the ProbeID of the first virtual-site probe, or -1 when there is none or the
        // query fails. The connection is left open for the caller.
        String virtualSiteQuery = "SELECT p.probeid as ProbeID FROM probemaster p "
                               + " INNER JOIN sitemaster sm ON p.siteid=sm.siteid "
                               + " WHERE sm.isVirtualProbe = 1";
        
        try (PreparedStatement ps = conn.prepareStatement(virtualSiteQuery);
                ResultSet rs = ps.executeQuery();) {
            
            if(rs.next()) 
                return rs.getInt("ProbeID");
            
        } catch (SQLException se) {
            Discovery.logger.error("Exception while retreiving virtual site's ProbeID " + se.getMessage(), se);
        }
        return -1;
    }
    
    public static String removeDoubleQuotes(String data) {

        // For example, "\"db1\"" becomes db1. A lone quote or unquoted text is returned unchanged,
        // and null throws NullPointerException.
        if (data.length() > 1 && data.charAt(0) == '"' && data.charAt(data.length() - 1) == '"')
            data = data.substring(1, data.length() - 1);
        return data;
    }
    
    /** This function reads the property name/value pairs of the given property type from the Data Base **/
     public static Map<String, String> ReadPropertyDetailsFromDB (int nPropertyType) {
        
        // Rows are loaded from the main pool; if two rows share a PropertyName, the later one
        // overwrites the earlier. On no pool or any error, the map is returned empty or partly
        // filled.
        Map<String, String> PropertyConfigMap = new HashMap<>();
        
        String sqlQuery = "select PropertyName, PropertyValue from itom_property_details where propertyid = ?";
        
        try {
            if (dataSource != null ) {
                try (Connection conn = new DBConnection().getConnection();
                     PreparedStatement ps = conn.prepareStatement(sqlQuery);) {
                    ps.setInt(1, nPropertyType);
                    try (ResultSet rs = ps.executeQuery();) {
                        while (rs.next()) {
                            PropertyConfigMap.put(rs.getString("PropertyName"), rs.getString("PropertyValue"));
                        }
                    }
                }
            }
            else {
                Discovery.logger.error("ReadPropertyDetailsFromDB :: Database Connection Not Available !!!!!");
            }
        } catch( SQLException se ) {
            Discovery.logger.error("Exception while retreiving property details :: " + se.getMessage(), se);
        }catch (Exception ex) {
            Discovery.logger.error("Exception in ReadPropertyDetailsFromDB :: " + ex.getMessage(), ex);
        }
        return PropertyConfigMap;
    }
     
     //This function will check whether the DataBaseConnection is Interrupted or not by comparing the Sql Exception with predefined Sql Exceptions
     public static boolean IsDBConnectionInterrupted (SQLException SqlEx) {
         
         boolean bReturn = false;
         
         try {
             // The list is filled lazily under its own lock. A null SQLState matches no entry, so
             // the result is false.
             synchronized (SQLConnectionStateList) {
             if (SQLConnectionStateList.isEmpty()) {
                 SQLConnectionStateList.add(SQL_CONNECTION_EXCEPTION);
                 SQLConnectionStateList.add(SQL_CONNECTION_UNABLE_TO_ESTABLISH);
                 SQLConnectionStateList.add(SQL_CONNECTION_NOT_EXIST);
                 SQLConnectionStateList.add(SQL_CONNECTION_REJECTED);
                 SQLConnectionStateList.add(SQL_CONNECTION_NAME_IN_USE);
                 SQLConnectionStateList.add(SQL_CONNECTION_FAILURE);
                 SQLConnectionStateList.add(SQL_CONNECTION_LINK_FAILURE);
             }
             if ( SQLConnectionStateList.contains(SqlEx.getSQLState()) )
                 bReturn = true;
             }
         } catch (Exception ex) {
             Discovery.logger.error("Exception in IsDBConnectionInterrupted :: " + ex.getMessage(), ex);
         }
         return bReturn;
     }
     
    //This function checks whether the current Node IP is present in the Rabbit MQ cluster address or not
     public static boolean IsNodeIPClustered (String strClusterAddress) {
         // Returns true when any host part of the cluster list equals a textual address of an up,
         // non-loopback local interface.
         boolean bIsNodeIPClustered = false;
         try {
            ArrayList<String> arrClusterIP = new ArrayList<>();
            ArrayList<String> arrLocalIP = new ArrayList<>();
				
            // Each entry must be host:port, e.g. "nodeA:5672,nodeB:5672" gives nodeA and nodeB. An
            // entry without ':' makes substring throw StringIndexOutOfBoundsException, which the
            // SocketException handler does not catch.
            String[] arrClusterAddr = strClusterAddress.split(",");
            for (String strIP : arrClusterAddr) {
                arrClusterIP.add(strIP.substring(0,strIP.indexOf(":")));
            }
            
            // Checking the clustered ip with local machine ips
            
            Enumeration enumIPList = NetworkInterface.getNetworkInterfaces();
            while (enumIPList.hasMoreElements()) {
                NetworkInterface netInterface = (NetworkInterface) enumIPList.nextElement();
                if (!netInterface.isLoopback() && netInterface.isUp()) {
                    Enumeration<InetAddress> enumIPs = netInterface.getInetAddresses();
                    while (enumIPs.hasMoreElements()) {
                        InetAddress IPAddress = enumIPs.nextElement();
                        arrLocalIP.add(IPAddress.getHostAddress());
                    }
                }
            }
            
            // retainAll keeps only the cluster hosts that also appear among the local addresses;
            // the text must match exactly.
            arrClusterIP.retainAll(arrLocalIP);
            if (!arrClusterIP.isEmpty()) {
                bIsNodeIPClustered = true;
                Discovery.logger.info("IsNodeIPClustered:: Local IP is present in the Cluster Address hence connecting clustering address");
            }
            else
                Discovery.logger.info("IsNodeIPClustered:: Local IP is not present in the Cluster Address hence no need to connect Clustering nodes");
            
         } catch(SocketException ex) {
             Discovery.logger.error("Exception in IsNodeIPClustered :: " + ex.getMessage(), ex);
         }
         return bIsNodeIPClustered;
     }
}
