/*
 * Loads the agent's runtime settings into static fields once, when the class is first initialised:
 * the static block runs setConfigurationValues and then setRabbitConnectionInfo.
 * setConfigurationValues resolves the install path from an exported registry file and the licence
 * count from an external client executable. It then reads the probe ID and opens a database
 * connection through getConnection to read the install type and the inventory flag. The probe type
 * must be known before getConnection runs, because it picks the key file that decrypts the
 * database password. The close helpers and getConnection are shared by the rest of the agent.
 */
package com.brilador.sims.agent.db;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngineWorkerThread;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;
import com.brilador.sims.agent.rabbit.RabbitConsumerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.sql.DataSource;

public class DBConnection {
	/**
	 * Compared with the SIMS_INSTALL_TYPE setting in setConfigurationValues: types 3 and 4 read
	 * settings from the first active non-add-on customer's schema, type 5 from the first add-on
	 * customer's schema.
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
     * Set once by setConfigurationValues; the config, key and licence client paths are built by
     * string concatenation from it, so it must be resolved before getConnection or
     * getAgentLicenseCount runs.
     */
    public static String installedPath=null;
    /**
     * Licence count as text, "-1" when the licence client could not be started.
     */
    public static String strLicense=null;
    public static String SyroTraPath=null;
    public static String SoftwareRepositoryPath=null;
	/**
	 * Defaults that getServerName overwrites from server.properties and restores when that file
	 * cannot be read or parsed.
	 */
	public static int nInventoryThreadCheckTime = 180;
	public static int nJobChecktime = 180;
	/**
	 * -1 means not yet read; the first getConnection that finds a registered site caches its ID
	 * here.
	 */
	public static int nSiteID = -1;
	public static int nPerformanceThreadCount=1;
	public static int nXMPPThreadCount=1;
	/**
	 * -1 until ClusterInfo.properties supplies a ProbeID; ID 1 sets m_nProbeType to 1 and any
	 * other ID sets it to 2.
	 */
	public static int nProbeID = -1;
	private static DataSource dataSource=null;
	public static String strFilePath = "";
	/**
	 * Stays -1 when the SIMS_INSTALL_TYPE row is missing or the query fails, which leaves the
	 * unprefixed schema query in use.
	 */
	public static int m_nInstallType = -1;
	public static String strInstallerName = "";
	 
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
	
	public static int IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = 0;
	/**
	 * Derived in getInstallPath from the install path; setRabbitConnectionInfo reads
	 * server.properties beneath it.
	 */
	public static String warFilePath=null;
	public static int m_nProbeType=-1;
	/**
	 * Overwritten on every getConnection call from the configuration file.
	 */
	private String dbServer;
	private Integer dbPort;
	private String dbPassword;
	private String dbUserName;
   
  
    /**
     * Copies each key present in server.properties into the matching RabbitConsumerUtils static
     * field; absent keys leave the existing value. Only the port is parsed as an int. Any
     * exception is logged, and keys after the failing one stay unassigned, so a bad port leaves
     * username, password and the rest as they were.
     */
    public static void setRabbitConnectionInfo(){
    	try{

			// Called for its side effect of setting warFilePath; the returned path is discarded.
			if(warFilePath==null)
				getInstallPath();
    		Properties props = new Properties();
			try (FileInputStream fis = new FileInputStream(warFilePath+"/com/brilador/sims/agent/rabbit/server.properties")) {
				props.load(fis);
			}
			System.out.println("Rabbit Server Path = "+warFilePath+"/com/brilador/sims/agent/rabbit/server.properties");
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
				// The stored password is encrypted; the key file path comes from
				// JobSchedularEngineWorkerThread.setAESPath().
				RabbitConsumerUtils.rabbitPassword = EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.setAESPath(), props.getProperty("password"));
            }
			
			if (props.getProperty("connectionTimeout") != null) {
				RabbitConsumerUtils.rabbitConnectionTimeout = props.getProperty("connectionTimeout");
            }
			
			if (props.getProperty("channelCacheSize") != null) {
				RabbitConsumerUtils.rabbitChannelCacheSize = props.getProperty("channelCacheSize");
            }
			

			if (props.getProperty("requestHeartBeat") != null) {
				RabbitConsumerUtils.rabbitRequestedHeartBeat = props.getProperty("requestHeartBeat");
            }

			if (props.getProperty("preFetchCount") != null) {
				RabbitConsumerUtils.preFetchCount = props.getProperty("preFetchCount");
            }
			

			if (props.getProperty("pingPreFetchCount") != null) {
				RabbitConsumerUtils.pingPreFetchCount = props.getProperty("pingPreFetchCount");
            }
			

			if (props.getProperty("retryAttempts") != null) {
				RabbitConsumerUtils.retryAttempts = props.getProperty("retryAttempts");
            }

    	}
		catch(Exception e){
			Discovery.logger.error("Exception in setRabbitConnectionInfo  at DBConnection class " + e.getMessage(), e);
		}
    }
    
    static {
    	setConfigurationValues();
        setRabbitConnectionInfo();
    }
    
    /**
     * Each step runs only while its target still holds its sentinel (null, -1 or ""), so repeated
     * calls skip work already done. The exception is the configsettings queries, which run on
     * every call.
     */
    public static void setConfigurationValues() {
		Statement Stmt = null;
		ResultSet rs = null;
		if(installedPath==null) {
			installedPath = getInstallPath();
			// The log path is derived only while strFilePath is still the empty string, so a value
			// set elsewhere is kept.
			if(strFilePath!=null && strFilePath.equalsIgnoreCase(""))
				strFilePath = installedPath+"/Loganalyzer";
		}
		if(strLicense==null)
			strLicense = new Integer(getAgentLicenseCount()).toString();
		// A failed licence lookup yields "-1", which parses back to -1 and leaves the sentinel in
		// place.
		if(DiscoveryEngine.g_nLicenceCnt==-1) {
			DiscoveryEngine.g_nLicenceCnt=Integer.parseInt(strLicense);
    		Discovery.logger.info("MiviVik Agent Licence ::" + DiscoveryEngine.g_nLicenceCnt);
		}
		try {
			// Locking on the class keeps concurrent callers from reading ClusterInfo.properties
			// and assigning the probe fields at the same time.
			synchronized(DBConnection.class)
			{
				// If the ProbeID key is absent, nProbeID stays -1 and the file is read again on
				// the next call.
				if(nProbeID==-1) {
					Properties props = new Properties();
					try (InputStream in = new FileInputStream(installedPath+"/Config/ClusterInfo.properties")) {
						props.load(in);
					}
					if(props.getProperty("ProbeID")!=null) {
						nProbeID=Integer.parseInt(props.getProperty("ProbeID"));
						
						if(nProbeID == 1) {
							m_nProbeType=1;
						}
						else {
							m_nProbeType = 2;
						}
					}
				}
			}
		} catch(Exception ex) {
    		Discovery.logger.error("Exception in setConfigurationValues in ProbeID update : " + ex.getMessage(), ex);
		}
		try{
		    // try-with-resources closes the connection. If getConnection returned null,
		    // createStatement throws and the outer catch logs it, leaving the settings unchanged.
		    try(Connection conn = new DBConnection().getConnection();) {
			Stmt = conn.createStatement();
    	    rs = Stmt.executeQuery("select settingvalue from configsettings where settingkey = 'SIMS_INSTALL_TYPE'");
        	if (rs.next())
        	{
        		m_nInstallType = rs.getInt("settingvalue");
        	}
        	rs.close();
        	String schemaQuery = "select settingvalue from ";
        	// For a multi-site server or wrapper, the schema becomes that customer's alias. For
        	// example, alias cust1 turns the query into "select settingvalue from
        	// cust1.configsettings where ...".
        	if(m_nInstallType == SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || m_nInstallType == SIMS_INSTALL_TYPE_MSP_WRAPPER)
        	{
        		rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId = 0 LIMIT 1");
        		if (rs.next())
            	{
        			schemaQuery = "select settingvalue from "+rs.getString("aliasName")+".";
            	}
        		rs.close();
        	}
        	else if(m_nInstallType == SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER)
        	{
        		rs = Stmt.executeQuery("SELECT aliasName FROM customerMaster WHERE customerstatus =0 and AddonId > 0 LIMIT 1");
        		if (rs.next())
            	{
        			schemaQuery = "select settingvalue from "+rs.getString("aliasName")+".";
            	}
        		rs.close();
        	}
    	    // When no alias row was found, schemaQuery has no prefix and the connection's default
    	    // database is queried.
    	    rs = Stmt.executeQuery(schemaQuery + "configsettings where settingkey = 'IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED'");
        	if (rs.next())
        	{
        		IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED = rs.getInt("settingvalue");
        	}
    		if(strLicense==null)
    			strLicense = new Integer(getAgentLicenseCount()).toString();
		    }		
        	}catch(Exception e){
    		Discovery.logger.error("Exception in setConfigurationValues  at DBConnection class " + e.getMessage(), e);
        }finally {
    		// Connection is passed as null because try-with-resources has already closed it.
    		closeAll(null, rs, Stmt);
        }
    }
    
    /**
     * Reads the configuration file on every call, strips surrounding quotes, decrypts the
     * password, and opens a new connection to the ims database. Returns null when the file, driver
     * or database fails. The caller owns the returned connection and must close it.
     */
    public Connection getConnection() {		
		Connection conn = null;	
		Statement Stmt =null;
		ResultSet rs =null;
		Properties properties = new Properties();
		try {
			String path = installedPath + "/Config/Conf_MiviVik.properties";
			System.out.println("Path =========   " + path);
			try (FileInputStream fis = new FileInputStream(path))
			{
				properties.load(fis);
				dbServer = removeDoubleQuotes(properties.getProperty("DatabaseServer"));
				dbPort =  Integer.parseInt(removeDoubleQuotes(properties.getProperty("DatabasePort")));
				dbUserName = removeDoubleQuotes(properties.getProperty("DatabaseUser"));
				dbPassword = removeDoubleQuotes(properties.getProperty("DatabasePassword"));
				// Probe type 1 decrypts with one key file and every other type, including the -1
				// sentinel, uses AES.properties.
				if (m_nProbeType == 1)
				{
					dbPassword = EncryptionUtil.decrypt(installedPath+"/AppData/security/MiviVik.properties", dbPassword);
				}
				else
				{
					dbPassword = EncryptionUtil.decrypt(installedPath+"/AppData/security/AES.properties", dbPassword);
				}
			}
	    	// zeroDateTimeBehavior=convertToNull makes zero dates read as null instead of
	    	// throwing. autoReconnect lets the driver reopen a dropped link.
	    	String connectStr = "jdbc:mysql://" + dbServer + ":" + dbPort + "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
	    	Class.forName("com.mysql.jdbc.Driver");
	    	conn = DriverManager.getConnection(connectStr, dbUserName, dbPassword);
	    	Stmt = conn.createStatement();		
			// If no site has IsRegistered = 1, nSiteID stays -1 and the query repeats on the next
			// connection.
			if(nSiteID==-1) {
				rs = Stmt.executeQuery("select SiteID from SiteDetail where IsRegistered =1");
				if (rs.next()) {
					nSiteID=rs.getInt("SiteID");
				}
				rs.close();
			}

        } catch(ClassNotFoundException | IOException | SQLException ex) {
        	Discovery.logger.error("Exception in creating connection " + ex.getMessage(), ex);
        } finally {
		// Only the statement and result set are closed here; the connection is returned open.
		closeAll(null, rs, Stmt);
	}
    	return conn;
    }
    
    /**
     * Reads db.properties from this class's package on the classpath and falls back to the fixed
     * JNDI name when the key is missing or blank.
     */
    public String getDataSourceName() {
    	String dataSource ="";
        try {
            Properties props = new Properties();
            try (InputStream in = getClass().getResourceAsStream("db.properties")) {
                props.load(in);
            }
            if (props.getProperty("datasourcename") != null) {
                dataSource = props.getProperty("datasourcename");
            }
            Discovery.logger.trace("Data Source Name :"+dataSource);
        } catch (IOException e) {
        	Discovery.logger.error("Exception occured during getting data source name ::" + e.getMessage(), e);
        }    	        
        if(dataSource==null || dataSource.trim().equalsIgnoreCase(""))
        	dataSource="java:/MySqlIMS";
    	
    	return dataSource;
    }
    
    /**
     * When the "server" key exists, the four counters are parsed too. The name is assigned before
     * parsing, so with server=X and INVENTORYCHECKTIME=abc the method returns X while all four
     * counters fall back to defaults. A missing or blank name becomes the fixed default.
     */
    public String getServerName() {
    	String serverName ="";
        try {
            Properties props = new Properties();
            try (InputStream in = getClass().getResourceAsStream("server.properties")) {
                if (in == null)
                    throw new IOException("server.properties not found");
                props.load(in);
            }
            if (props.getProperty("server") != null) {
            	serverName = props.getProperty("server");
            	nInventoryThreadCheckTime = Integer.parseInt(props.getProperty("INVENTORYCHECKTIME"));
            	nJobChecktime = Integer.parseInt(props.getProperty("JOBCHECKTIME"));
            	nPerformanceThreadCount = Integer.parseInt(props.getProperty("PERFTHREADCOUNT"));
            	nXMPPThreadCount = Integer.parseInt(props.getProperty("XMPPTHREADCOUNT"));
            }
        } catch (IOException | NumberFormatException e) {
        	nInventoryThreadCheckTime = 180;//Fall back to defaults when server.properties cannot be loaded
        	nJobChecktime = 180;
        	nPerformanceThreadCount = 1;
        	nXMPPThreadCount = 1;
        	Discovery.logger.error("Exception occured during getting server name ::" + e.getMessage(), e);
        } 
        
    	if(serverName==null || serverName.trim().equalsIgnoreCase(""))
    		serverName="JBoss";
    	return serverName;
    }

	/**
	 * Returns the application path plus "/ConsoleManagement", or "" when the file cannot be read
	 * or has no ApplicationPath line.
	 */
	public static String getInstallPath() {
		String final_path = "";
		try{
			File current_dir = new File(".");
		    	// The absolute path of "." ends in ".", so dropping the last character leaves the
		    	// directory with its trailing separator; for example, "C:\app\." becomes
		    	// "C:\app\".
		    	String absolute_path = current_dir.getAbsolutePath() .substring(0, current_dir.getAbsolutePath().length()-1) ;
			absolute_path = absolute_path.replace("\\", "\\\\");
			String text_file = absolute_path +"instldpath.txt";
			File sapphire_path =new File(text_file);
				// Export the install registry key to a file when it is not there yet
				if (!sapphire_path.exists()){
                    // The JVM's data model picks the registry view: a 64-bit JVM exports the
                    // WOW6432Node key.
                    if (System.getProperty("sun.arch.data.model").equals("64")) {
                        Runtime run = Runtime.getRuntime();
                        Process process1 = run.exec("regedit /E \""+text_file+"\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
                        // Waiting ensures the export file is written before it is opened below.
                        process1.waitFor();
                        Discovery.logger.info("Sapphire installed path file created successfully");
                    }
                    else
                    {
                        Runtime run = Runtime.getRuntime();
                        Process process1 = run.exec("regedit /E \""+text_file+"\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
                        process1.waitFor();
                        Discovery.logger.info("Sapphire installed path file created successfully");
                    }
                }
			FileInputStream registry_file = new FileInputStream(text_file);
			// regedit exports in UTF-16, so the file must be decoded with that charset.
			InputStreamReader registry_inputstream = new InputStreamReader(registry_file, "UTF16");
			BufferedReader input_reader = new BufferedReader(registry_inputstream);
				String line = "";
				   while ((line = input_reader.readLine()) != null) {
						if(line.contains("ApplicationPath"))
						{
							// In a line like "ApplicationPath"="C:\\X", indexOf points at the
							// quote ending the key. Adding 3 skips the quote, "=" and the opening
							// quote, and end_index drops the closing quote, giving C:\\X. If
							// several lines match, the last one wins.
							int start_index = line.indexOf("\"=");
							int end_index = line.length() - 1;
							start_index = start_index + 3;
							final_path = line.substring(start_index, end_index);
							final_path =final_path+"/ConsoleManagement";
						}
				   }
			input_reader.close();
			// warFilePath is derived only once; later calls leave it unchanged.
			if(warFilePath==null)
				warFilePath = final_path.replace("ConsoleManagement", "WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes");			
					}catch (IOException | InterruptedException e) {
			Discovery.logger.error("Exception during getInstallPath" + e.getMessage(), e);
		}
		return final_path;
		
	}
	
	/**
	 * Runs the licence client from installedPath\bin and parses its first output line. It returns
	 * -1 when the process cannot start and 0 when the client prints nothing.
	 */
	static int getAgentLicenseCount()
    {
		
    	String consolePath = new StringBuilder().append(installedPath).append("\\bin").toString();
		
        String usercmd = "\""+consolePath+"\\SIMS_LicenseClient.exe\" 1 13";
        // The exported install path keeps doubled backslashes, so they are collapsed to single
        // ones before the command runs.
        usercmd = usercmd.replace("\\\\", "\\");
		
    	String str_isRegistered="0",line="";
        try {
            Runtime rt = Runtime.getRuntime();
            Discovery.logger.trace(usercmd);
            Process proc = rt.exec(usercmd);
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int i_lineNo=0;
            // Only the first output line holds the count
            while ((line = br.readLine()) != null) {
                i_lineNo++;
                if(i_lineNo==1)
                    str_isRegistered=line.trim();
            }
            // The process is destroyed only after its output has been read to the end.
            proc.destroy();
        } catch (IOException e) {
        	Discovery.logger.error("Exception in getAgentLicenseCount " + e.getMessage(), e);
            return -1;
        }
    	
		int count = Integer.parseInt(str_isRegistered);
		return count;
    }
    
    /**
     * Loaded once from db.properties; a missing or blank value becomes "Local".
     */
    public void getSyroTraPath()
    {
        try {
        	if(SyroTraPath==null || SyroTraPath.length()==0)
        	{
	            Properties props = new Properties();
	            try (InputStream in = getClass().getResourceAsStream("db.properties")) {
	                props.load(in);
	            }
	            if (props.getProperty("SyroTraPath") != null) {
	            	SyroTraPath = props.getProperty("SyroTraPath");
	            }
	            Discovery.logger.debug("Patch Management Path :"+SyroTraPath);
        	}
        } catch (IOException e) {
        	Discovery.logger.error("Exception occured during getting Patch Management Path ::" + e.getMessage(), e);
        } 
        if(SyroTraPath==null || SyroTraPath.trim().equalsIgnoreCase(""))
        	SyroTraPath="Local";
    	
    }
    
    /**
     * Same lazy lookup as getSyroTraPath, for SoftwareRepositoryPath.
     */
    public void getSoftwareRepositoryPath()
    {
        try {
        	if(SoftwareRepositoryPath==null || SoftwareRepositoryPath.length()==0)
        	{
	            Properties props = new Properties();
	            try (InputStream in = getClass().getResourceAsStream("db.properties")) {
	                props.load(in);
	            }
	            if (props.getProperty("SoftwareRepositoryPath") != null) {
	            	SoftwareRepositoryPath = props.getProperty("SoftwareRepositoryPath");
	            }
	            Discovery.logger.trace("Software Repository Path :"+SoftwareRepositoryPath);
        	}
        } catch (IOException e) {
        	Discovery.logger.error("Exception occured during getting Software Repository Path ::" + e.getMessage(), e);
        } 
        if(SoftwareRepositoryPath==null || SoftwareRepositoryPath.trim().equalsIgnoreCase(""))
        	SoftwareRepositoryPath="Local";
    	
    }


    /**
     * Returns true only when "select 1" executes; a null or closed connection throws inside the
     * try and yields false.
     */
    public static boolean isValidConnection(Connection conn)
    {
    	boolean bFlag=false;
	Statement stmt = null;
	ResultSet rs = null;
    	try
    	{
    		stmt = conn.createStatement();
    		rs = stmt.executeQuery("select 1");
			bFlag=true;
			rs.close();
        }
        catch (Exception ex){
            Discovery.logger.error("Exception occured in isValidConnection :: " + ex.getMessage(), ex);
        }
	finally {
            closeAll(null, rs, stmt);
        }
        return bFlag;    	
    }

    /**
     * Parses the text as UTC and reformats it in the JVM's default zone; with a zone two hours
     * ahead, 10:00:00 becomes 12:00:00. Returns "" when parsing fails.
     */
    public static String GetLocalTime(String UTC_TimePeriod){
        String LocalTime="";
        try{
            SimpleDateFormat formatter =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(UTC_TimePeriod);
            LocalTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        }catch(Exception ex){
            Discovery.logger.error("Exception in GetLocalTime :: " + ex.getMessage(), ex);
        }
        return LocalTime;
    }
    
	/**
	 * Accepts null and logs close failures instead of throwing. The null assignment affects only
	 * the local parameter, not the caller's variable.
	 */
	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
		catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing ResultSet "+e.getMessage(), e);
		}
	}

	public static void closeConnection(Connection conn) {
		try{
			if (conn!= null) {
				conn.close();
				conn = null;
			}
		}
		catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing Connection  "+e.getMessage(), e);
		}
	}
	
	public static void closeStatement(Statement stmt) {
		try{
			if (stmt!= null) {
				stmt.close();
				stmt=null;
			}
		}
		catch (SQLException e) {
			Discovery.logger.error("Exception caught in Closing Statement  "+e.getMessage(), e);
		}
	}
	
	/**
	 * Closes in dependency order: result set, then statement, then connection. Any argument may be
	 * null.
	 */
	public static void closeAll(Connection conn,ResultSet rs,Statement st) {
		closeResultSet(rs);closeStatement(st);closeConnection(conn);
	}

	/**
	 * Strips one pair of quotes only when both ends are quotes and the length exceeds 1; "\"db\""
	 * becomes db, while a lone quote is returned unchanged.
	 */
	public static String removeDoubleQuotes(String data){

		if(data.length() > 1 && data.charAt(0) == '"' && data.charAt(data.length()-1) == '"' ) {
			data = data.substring(1,data.length()-1);
		}
		return data;
	}
}
