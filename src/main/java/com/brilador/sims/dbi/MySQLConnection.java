/*
 * Reads database connection settings and a probe ID from two property files when constructed, and
 * ends the process if either read fails. It then opens one JDBC connection to the ims schema on
 * demand and reuses it. The constructor fills the static server, port, user and password fields
 * through readFile, and the instance nProbeID through readClusterFile. getConnection uses those
 * statics and records nSiteID from sitedetail each time it opens a new connection.
 * createConnection wraps getConnection as a 1, 0 or -1 status.
 */
package com.brilador.sims.dbi;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.Main.DiscoveryDataCollection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MySQLConnection {
	/**
	 * Kept open between calls and reused; getConnection replaces it only when it is null or
	 * closed.
	 */
	private Connection conn = null;
	/**
	 * The four settings are static, so every instance shares whatever the latest readFile call
	 * stored.
	 */
	private static String IPAddress;
	private static String Port; 
	private static String Username;
	private static String Password;
	public static Logger logger;
	static final String logFile = "../Config/Conf_VMachineMon.properties";
	/**
	 * Set only when getConnection opens a new connection and sitedetail returns a row; otherwise
	 * it keeps its previous value, 0 at first.
	 */
	public int nSiteID;
	public int nProbeID;
	
	private static final String confFile = "../Config/Conf_MiviVik.properties";
	private static final String probeConf = "../Config/ClusterInfo.properties";
	
	static 
	{
		// Runs once when the class loads, before the logger is fetched.
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(MySQLConnection.class.getName());
	}

	public Connection getConnection()
	{	
		Statement stmt = null;
		ResultSet rs = null;
		String strQuery;
		try 
		{
			// A failed open leaves conn as it was, so the next call tries again.
			if(conn == null || conn.isClosed()) 
			{
				Class.forName("com.mysql.jdbc.Driver").newInstance (); 
				conn = DriverManager.getConnection("jdbc:mysql://"+ IPAddress + ":" +
						   Port +"/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true",Username,Password);
				// Only the first row is read; if the table is empty nSiteID is left unchanged.
				strQuery = "SELECT siteID FROM sitedetail LIMIT 1;";
				stmt = conn.createStatement();
				rs = stmt.executeQuery(strQuery); 
				if(rs.next())
				{
					nSiteID = rs.getInt("siteID");
				}
			}
		} 
		catch(SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException e) 
		{
			logger.error("getConnection:: Exception in getConnection. Description: " + e);
		}  
		finally
		{
			try
			{
				// The result set is closed in its own try so that a failure there still reaches
				// the statement close in the inner finally; the connection itself stays open for
				// reuse.
				try
				{
					if(rs != null)
					{
						rs.close();
					}
				}
				catch(Exception ex)
				{
					logger.error("getConnection:: Exception while closing resultset. Description: " + ex);
				}
				finally
				{
					if(stmt != null)
					{
						stmt.close();
					}
				}	
			}
			catch(Exception e)
			{
				logger.error("getConnection:: Exception while closing statement. Description: " + e);
			}
		}
		// May be null if the first open failed, or a closed connection if a later reopen failed.
		return conn;
	}
	
	public int createConnection() 
	{
		try
		{
			Connection MyCon = this.getConnection();
			// A null from getConnection throws here and is caught as -1; a connection that stayed
			// closed gives 0.
			if(!MyCon.isClosed())	return 1;
			else					return 0;
		}
		catch(Exception e) 
		{
			logger.error("createConnection:: Exception in createConnection : " + e);
			return -1;
		}	
	}
	
	public MySQLConnection() 
	{
		// readFile runs first, so the cluster file is not read when the database settings fail.
		if (readFile(confFile) == 0) 
		{
			logger.fatal("Configuration File Format Read Error " + confFile + " Exiting.....");
			System.exit(1);
		}
		
		if (readClusterFile(probeConf) == 0) 
		{
			logger.fatal("Cluster configuration file format read error. " + probeConf + " Exiting....");
		System.exit(1);
		}
	}
	
	static int readFile(String file) 
	{
		Properties properties =  new Properties();
		try 
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
			IPAddress = properties.getProperty("DatabaseServer");
			Port = properties.getProperty("DatabasePort");
			Username = properties.getProperty("DatabaseUser");
			Password = properties.getProperty("DatabasePassword");
			
			// Each required key is checked before quote removal, which would throw on a null
			// value.
			if(IPAddress == null) 
			{
				logger.error("DatabaseServer Entry not found in MiviVik.properties");
				return 0;
			}
			if(Port==null) 
			{
				logger.error("DatabasePort Entry not found in MiviVik.properties");
				return 0;
			}
			if(Username == null)
			{
				logger.error("DatabaseUser Entry not found in MiviVik.properties");
				return 0;
			}
			if(Password == null) 
			{
				logger.error("DatabasePassword Entry not found in MiviVik.properties");
				return 0;
			}
			
			// Quotes are stripped before the password goes to EncryptionUtil.decrypt, so a stored
			// value "abc" reaches it as abc.
			IPAddress = RemoveDoubleQuotes(IPAddress);
			Port = RemoveDoubleQuotes(Port);
			Username = RemoveDoubleQuotes(Username);
			Password = RemoveDoubleQuotes(Password);
			Password = EncryptionUtil.decrypt(DiscoveryDB.strAESInstallationPath, Password);
			
			logger.info("DBServerIP       ="+IPAddress);
			logger.info("DBServerPort     ="+Port);
			logger.info("DBServerUserName ="+Username);
			return 1;	
		}
		catch(NumberFormatException nfe) 
		{
			logger.error("DatabasePort must have an integer value in property file. " +
						"DB Port: " + properties.getProperty("DatabasePort") + 
						". Exception description : " + nfe);
		   return 0;
		}
		catch(FileNotFoundException fnfe) 
		{
			logger.error("SappireIMS.properties not found in config folder. " +
						"Exception description : " + fnfe);
		   return 0;
		}
		catch(Exception e) 
		{
			logger.error("Exception in Read Property File. " + e);
			return 0;
		}
	}
	
	int readClusterFile(String file) 
	{
		Properties properties =  new Properties();
		try 
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
			String strProbeID = properties.getProperty("ProbeID");
			if(strProbeID == null) 
			{
				logger.error("readClusterFile:: ProbeID entry not found in ClusterInfo.properties");
				return 0;
			}
			// For example ProbeID="12" gives 12, while ProbeID=x throws NumberFormatException and
			// the method returns 0.
			nProbeID = Integer.parseInt(RemoveDoubleQuotes(strProbeID));
			logger.info("readClusterFile:: ProbeID =" + nProbeID);
			return 1;	
		}
		catch(NumberFormatException nfe) 
		{
			logger.error("readClusterFile:: ProbeID must have an integer value in property file. " +
						"ProbeID: " + properties.getProperty("ProbeID") + 
						". Exception description: " + nfe);
		   return 0;
		}
		catch(FileNotFoundException fnfe) 
		{
			logger.error("readClusterFile:: ClusterInfo.properties not found in config folder. " +
						"Exception description: " + fnfe);
		   return 0;
		}
		catch(IOException e) 
		{
			logger.error("readClusterFile:: Exception in read property file. Description: " + e);
			return 0;
		}
	}
	
	static String RemoveDoubleQuotes(String data) 
	{
				// Strips one pair of quotes only when both ends are quotes: "ab" becomes ab, a
				// lone " is kept, and "ab is unchanged; null input throws.
				if ((data.length() > 1) && (data.charAt(0) == '\"') &&
						(data.charAt(data.length() - 1) == '\"'))
					data = data.substring(1, data.length() - 1);
		return data;
	}
}
