/*
 * Loads database settings and probe identifiers from properties files into static fields, then
 * opens MySQL JDBC connections with them. A static initializer reads the probe values once when
 * the class loads. The constructor reads the database settings and the probe values again, and
 * exits the process if either file fails. The no-argument getConnection lazily opens the shared
 * connection to the ims schema and records the site ID. Because the settings are static,
 * constructing any instance overwrites them for every instance.
 */
package com.brilador.sims.dbi;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.main.LogAnalyzerMain;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class MySQL 
{
	/**
	 * Cached per instance: getConnection hands back this same object until it is closed, so
	 * callers share one session.
	 */
	private Connection conn     = null;

	/**
	 * Written only by readFile, so they stay null until a constructor has run; a connection
	 * attempt before that builds a URL containing "null" for host and port.
	 */
	private static String IPAddress, Port, Username, Password;
	
	/**
	 * Set by getConnection from the first sitedetail row; it keeps its previous value, initially
	 * 0, when that table is empty.
	 */
	protected static int nSiteID;
	protected static int nProbeID;
	protected static int nProbeType;

	/**
	 * Runs once at class load so the probe values are set even before any instance exists; the 0
	 * or 1 result is ignored here, so a failure is only logged.
	 */
	static
	{
		readClusterFile("./../../../ConsoleManagement/Config/ClusterInfo.properties");
	}
	
    public Connection getConnection()
    {
		Statement stmt = null;
		ResultSet rs   = null;
    	String strQuery = "";
		
    	try 
    	{
    		String connectionString = "jdbc:mysql://"+IPAddress+":"+Port+"/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
    		// Connects only when there is no usable connection, so the site ID query runs once per
    		// new connection rather than on every call.
    		if(conn == null || conn.isClosed()) 
    		{
    			// Loads the driver class so that DriverManager can resolve the jdbc:mysql URL.
    			Class.forName("com.mysql.jdbc.Driver").newInstance();
    			conn = DriverManager.getConnection(connectionString, Username, Password);
    			
    			strQuery = "SELECT siteID FROM sitedetail LIMIT 1;";
			
    			stmt = conn.createStatement();
    			rs =  stmt.executeQuery(strQuery);

    			if (rs.next()) 
    			{
    				nSiteID = rs.getInt("siteID");
    			}
    		}
        } 
    	catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException exc) 
        {
    		// Failures are logged, not thrown, so the returned connection may be null or closed
    		// and callers must check it.
    		LogAnalyzerMain.logger.error("getConnection:: Exception in getConnection. Description: " + exc);
        }
		finally
		{ 
			// The nested finally makes sure the statement is still closed when closing the result
			// set throws; the connection itself stays open for the caller.
			try
			{
				try
				{
					if(rs != null) 		rs.close();
				}
				catch(Exception exc)
				{
					LogAnalyzerMain.logger.error("getConnection:: Exception while closing resultset. Description: " + exc);
				}
			}
			finally
			{
				try
				{
					if(stmt != null) 	stmt.close();
				}
				catch(Exception exc)
				{
					LogAnalyzerMain.logger.error("getConnection:: Exception while closing statement. Description: " + exc);
				}
			}
		}
		return conn;
    }
    
	/**
	 * Returns 1 when the connection is open and 0 when it is closed. It returns -1 on any
	 * exception, including the NullPointerException raised when getConnection returned null after
	 * a failed connect.
	 */
	public int createConnection()
	{
		try
		{	
			Connection MyCon = getConnection();
			if(!MyCon.isClosed()) return 1;	
			return 0;
		 }
		catch (Exception exc)
		{	
			LogAnalyzerMain.logger.error("createConnection:: Exception in createConnection : " + exc);
		}
		return -1;
	}

    public MySQL() 
    {
		// Settings must be loaded first, because getConnection builds its URL from the static
		// fields this call fills.
		if(readFile("./../../../ConsoleManagement/Config/Conf_MiviVik.properties") == 0)
        {
			LogAnalyzerMain.logger.fatal("MySQLConnection:: Configuration File Format Read Error "+"./../../../ConsoleManagement/Config/Conf_MiviVik.properties Exiting.....");
			System.exit(0);
        }
		if(readClusterFile("./../../../ConsoleManagement/Config/ClusterInfo.properties") == 0)
        {
			LogAnalyzerMain.logger.fatal("MySQLConnection:: Cluster configuration file format read error. "+"./../../../ConsoleManagement/Config/ClusterInfo.properties Exiting....");
			System.exit(0);
        }
	}
    
    /**
     * Returns 1 only when all four keys are present. It returns 0 at the first missing key, but
     * any fields assigned before that key have already been overwritten.
     */
    static int readFile(String file)
    {
		Properties properties = new Properties();

		try
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}

			IPAddress = properties.getProperty("DatabaseServer");
			Port      = properties.getProperty("DatabasePort");
			Username  = properties.getProperty("DatabaseUser");
			Password  = properties.getProperty("DatabasePassword");

			if(IPAddress == null)
			{
				LogAnalyzerMain.logger.error("DatabaseServer Entry not found in MiviVik.properties");
				return 0;
			}
			if(Port == null)
			{
				LogAnalyzerMain.logger.error("DatabasePort Entry not found in MiviVik.properties");
				return 0;
			}
			if(Username == null)
			{
				LogAnalyzerMain.logger.error("DatabaseUser Entry not found in MiviVik.properties");
				return 0;
			}
			if(Password == null)
			{
				LogAnalyzerMain.logger.error("DatabasePassword Entry not found in MiviVik.properties");
				return 0;
			}
			
			IPAddress          = RemoveDoubleQuotes(IPAddress);
			Port               = RemoveDoubleQuotes(Port);
			Username           = RemoveDoubleQuotes(Username);
			// The password is stored encrypted. Surrounding quotes are stripped before decryption,
			// using the key file path that the encryption utility supplies.
			Password           = EncryptionUtil.decrypt( EncryptionUtil.getAesFilePathForPwdEncryption(), RemoveDoubleQuotes(Password));

			// Only host, port and user are logged; the decrypted password is not.
			LogAnalyzerMain.logger.info("DBServerIP       = " + IPAddress);
			LogAnalyzerMain.logger.info("DBServerPort     = " + Port);
			LogAnalyzerMain.logger.info("DBServerUserName = " + Username);
			return 1;
		}
		catch (NumberFormatException nfe)
		{
			LogAnalyzerMain.logger.error("DatabasePort must have an integer value in property file. DB Port: "+properties.getProperty("DatabasePort")+". Exception description : "+nfe);
			return 0;
		}
		catch(FileNotFoundException fnfe)
		{
			LogAnalyzerMain.logger.error("SappireIMS.properties not found in config folder. Exception description : "+fnfe);
			return 0;
		}
		catch(Exception e)
		{
			LogAnalyzerMain.logger.error("Exception in Read Property File. "+e);
		}
		return 0;
	}

    /**
     * Returns 1 after both probe values parse and 0 on a missing key, a non-integer value or a
     * read error.
     */
    static int readClusterFile(String file)
    {
        String strProbeID   = "",
        	   strProbeType = "";
        		
		Properties objProperties = new Properties();
		
        try
        {
        	try (FileInputStream in = new FileInputStream(file))
        	{
        		objProperties.load(in);
        	}

        	strProbeID   = objProperties.getProperty("ProbeID");
        	strProbeType = objProperties.getProperty("ProbeType");
			
			if(strProbeID == null || strProbeType == null)
			{
				LogAnalyzerMain.logger.error("readClusterFile:: ProbeID entry not found in ClusterInfo.properties");
				return 0;
			}
			
			// Quotes are removed before parsing, so a quoted 7 becomes 7. If only ProbeType fails
			// to parse, nProbeID has already been updated.
			nProbeID   = Integer.parseInt(RemoveDoubleQuotes(strProbeID));
			nProbeType = Integer.parseInt(RemoveDoubleQuotes(strProbeType));
			
			LogAnalyzerMain.logger.info("readClusterFile:: ProbeID ="+nProbeID+", and ProbeType = "+nProbeType);
			return 1;
        }
        catch (NumberFormatException nfe)
		{
			LogAnalyzerMain.logger.error("readClusterFile:: ProbeID and ProbeType must have an integer value in property file. "
					+ "ProbeID: "+objProperties.getProperty("ProbeID")+" and ProbeType: "+objProperties.getProperty("ProbeType")+". Exception description: "+nfe);
			return 0;
		}
		catch(FileNotFoundException fnfe)
		{
			LogAnalyzerMain.logger.error("readClusterFile:: ClusterInfo.properties not found in config folder. Exception description: "+fnfe);
			return 0;
		}
		catch(IOException e)
		{
			LogAnalyzerMain.logger.error("readClusterFile:: Exception in read property file. Description: "+e);
		}
		return 0;
	}

    static String RemoveDoubleQuotes(String data)
    {
		// Strips exactly one pair of quotes, and only when both ends are quotes and the length is
		// above 1. A single quote character is returned unchanged, and a null argument throws, so
		// callers check for null first.
		if(data.length() > 1 && data.charAt(0) == '"' && data.charAt(data.length() - 1) == '"')
		{
			data = data.substring(1, data.length() - 1);
		}
		return data;
    }

    /**
     * Opens a new, uncached connection to the given schema with caller-supplied credentials. It
     * returns null when decryption or the connection fails, because exceptions are only logged.
     */
    public Connection getConnection(String schemaName, String DBIpAddress, String DBUserName, String DBPassword, String DBPort)
    {
		Statement stmt = null;
		ResultSet rs   = null;
		Connection schemaConnection = null;

    	try 
    	{
    		// the supplied password is stored encrypted
    		DBPassword = EncryptionUtil.decrypt(EncryptionUtil.getAesFilePathForPwdEncryption(), DBPassword);
    		String connectionString = "jdbc:mysql://"+DBIpAddress+":"+DBPort+"/"+schemaName+"?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
    		if(schemaConnection == null || schemaConnection.isClosed()) 
    		{
    			Class.forName("com.mysql.jdbc.Driver").newInstance();
    			schemaConnection = DriverManager.getConnection(connectionString, DBUserName, DBPassword);
    		}
        } 
    	catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException exc) 
        {
    		LogAnalyzerMain.logger.error("getConnection:: Exception in getConnection. Description: " + exc);
        }
		finally
		{ 
			try
			{
				try
				{
					if(rs != null) 		rs.close();
				}
				catch(Exception exc)
				{
					LogAnalyzerMain.logger.error("getConnection:: Exception while closing resultset. Description: " + exc);
				}
			}
			finally
			{
				try
				{
					if(stmt != null) 	stmt.close();
				}
				catch(Exception exc)
				{
					LogAnalyzerMain.logger.error("getConnection:: Exception while closing statement. Description: " + exc);
				}
			}
		}
		return schemaConnection;
    }
}
