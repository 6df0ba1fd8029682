/*
 * Opens the shared MySQL connection and loads site, installation and probe settings into
 * process-wide static fields. getInstance calls readFile to get the host, port, user and decrypted
 * password, opens the connection and stores it in CLIDataCollector.Conn. It then fills nSiteID and
 * INSTALLATION_TYPE from the database if they are still -1, and reads the probe ID from a second
 * properties file. readFile must succeed before any connection is attempted.
 */
package com.brilador.sims.util.dbi;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.main.CLIDataCollector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DBConnection {

	/**
	 * -1 means the site is not yet loaded; getInstance queries the first registered site only
	 * while the value is -1, so a value set through setnSiteID is kept.
	 */
	public static int nSiteID = -1;
	public static int nProbeID = -1;
	public static int INSTALLATION_TYPE = -1;
	
	public static String DBServerIP;
	public static int DBServerPort;
	public static String DBServerUserName;
	/**
	 * After a successful readFile this holds the decrypted password, not the text stored in the
	 * file.
	 */
	public static String DBServerPassword;
	
	/**
	 * This is a relative path, resolved against the process working directory.
	 */
	private static final String confFile = "../Config/Conf_MiviVik.properties";

	public static int getnSiteID() {
		return nSiteID;
	}

	public static void setnSiteID(int nSiteID) {
		DBConnection.nSiteID = nSiteID;
	}

	public Connection getInstance() throws IOException
	{
		String strClusterConFile = "./../Config/ClusterInfo.properties";
		try{

			// On any config problem the shared connection already stored, possibly null, is
			// returned unchanged.
			if(DBConnection.readFile(confFile) != 1){
				CLIDataCollector.logger.info("Fialed to read the MYSQL Configuration from Conf_MiviVik.properties.");
				return CLIDataCollector.Conn;
			}

			String connectStr = "jdbc:mysql://" + DBServerIP + ":" + DBServerPort + "/ims"+
					"?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";

			// Replaces the shared connection; if getConnection throws, the old value stays and is
			// returned after the catch.
			CLIDataCollector.Conn = DriverManager.getConnection(connectStr, DBServerUserName, DBServerPassword);				

			if(CLIDataCollector.Conn != null){
				Statement Stmt = CLIDataCollector.Conn.createStatement();
				try {
				if(nSiteID == -1){
					// If no registered site exists, nSiteID stays -1 and is queried again on the
					// next call.
					ResultSet rs = Stmt.executeQuery("select SiteID from SiteDetail where IsRegistered =1 LIMIT 1");
					if(rs.next()){
						nSiteID = rs.getInt("SiteID");
					}
				}
				
				//Get the SIMS installation type
				if( INSTALLATION_TYPE == -1) {
					ResultSet rs  = Stmt.executeQuery("SELECT SettingValue FROM configsettings where Settingkey = 'SIMS_INSTALL_TYPE'");
					if(rs.next()) {
						INSTALLATION_TYPE = rs.getInt("SettingValue");
					}
				}
				
				} finally {
					Stmt.close();
				}
				
				//Read Probe Info from ClusterInfo.properties file
				this.readProbeConfFile(strClusterConFile);
			}
		}
		catch(SQLException sqlex)
		{
			CLIDataCollector.logger.info("Exception caught with getInstance : "+ sqlex.toString());			
		}
		return CLIDataCollector.Conn;
	}

	/**
	 * Returns 1 when all four entries are found, unquoted, the password decrypted and the port
	 * parsed. Returns 0 on a missing entry, an unreadable file or a non-numeric port. Fields
	 * assigned before a failing check keep their new raw values.
	 */
	static int readFile(String file) {
		Properties properties = new Properties();
		String strDBServerPort;
		
		try {
			try (FileInputStream fis = new FileInputStream(file)) {
				properties.load(fis);
			}
			
			DBServerIP = properties.getProperty("DatabaseServer");
			strDBServerPort = properties.getProperty("DatabasePort");
			DBServerUserName = properties.getProperty("DatabaseUser");
			DBServerPassword = properties.getProperty("DatabasePassword");
			
			
			if(strDBServerPort == null)
			{
				CLIDataCollector.logger.error("DatabasePort Entry not found in MiviVik.properties");
				return 0;
			}
			if(DBServerIP == null)
			{
				CLIDataCollector.logger.error("DatabaseServer Entry not found in MiviVik.properties");
				return 0;
			}
			if(DBServerUserName == null)
			{
				CLIDataCollector.logger.error("DatabaseUser Entry not found in MiviVik.properties");
				return 0;
			}
			if(DBServerPassword == null)
			{
				CLIDataCollector.logger.error("DatabasePassword Entry not found in MiviVik.properties");
				return 0;
			}
			
			DBServerIP = DBConnection.RemoveDoubleQuotes(DBServerIP);
			strDBServerPort = DBConnection.RemoveDoubleQuotes(strDBServerPort);
			DBServerUserName = DBConnection.RemoveDoubleQuotes(DBServerUserName);
			DBServerPassword = DBConnection.RemoveDoubleQuotes(DBServerPassword);
			
			// Decryption runs after quotes are stripped, so surrounding quotes in the file are not
			// treated as part of the encrypted text.
			DBServerPassword = EncryptionUtil.decrypt(CLIDataCollector.strAESInstalledPath, DBServerPassword);
			// "3306" becomes 3306, while "33a6" throws NumberFormatException, which is handled
			// below with a 0 result.
			DBServerPort = Integer.parseInt(strDBServerPort);
		} catch(NumberFormatException nfe){
			CLIDataCollector.logger.error("DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
			CLIDataCollector.PrintStacktrace(nfe);
			return 0;
		} catch (FileNotFoundException fnfe) {
			CLIDataCollector.logger.error("SappireIMS.properties not found in config folder.");
			CLIDataCollector.PrintStacktrace(fnfe);
			return 0;
		} catch (IOException ex) {
			CLIDataCollector.logger.error("Exception in Read Property File.");
			CLIDataCollector.PrintStacktrace(ex);
			return 0;
		}	
		
		return 1;
	}
	
	/**
	 * Strips one pair of surrounding double quotes, so "ims" becomes ims. A lone quote, or a value
	 * quoted on one side only, is returned as is. A null argument throws.
	 */
	public static String RemoveDoubleQuotes(String data)
	{
		if(data.length() > 1)
		if(data.charAt(0) == '\"' && data.charAt(data.length() - 1) == '\"')
		{
			data = data.substring(1, data.length() - 1);
		}
		
		return data;
	}

	/**
	 * Returns true only if a trivial query runs without error; any failure, including a null conn,
	 * is logged and gives false.
	 */
	public static boolean isValidConnection(Connection conn)
	{
		boolean bFlag = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.executeQuery("select 1");
			bFlag = true;
		} catch (Exception ex) {
			CLIDataCollector.logger.error("Exception occured in isValidConnection :: " + ex.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				CLIDataCollector.logger.error("Exception occured while trying to close connection in isValidConnection ::" + ex.getMessage());
			}
		}
		
		return bFlag;
	}

	/**
	 * Sets nProbeID from the ProbeID entry after stripping quotes and returns 1. When the file or
	 * entry is missing or not an integer, it returns 0 and leaves nProbeID as it was.
	 */
	static int readProbeConfFile(String file) throws IOException {
		Properties properties = new Properties();

		try {
			try (FileInputStream fis = new FileInputStream(file)) {
				properties.load(fis);
			}
			
			String strProbeID	= properties.getProperty("ProbeID");
			if(strProbeID == null)
			{
				CLIDataCollector.logger.error("readProbeConfFile:: ProbeID entry not found in ClusterInfo.properties");
				return 0;
			}
			
			strProbeID	= DBConnection.RemoveDoubleQuotes(strProbeID);
			
			nProbeID = Integer.parseInt(strProbeID);
			CLIDataCollector.logger.trace("readProbeConfFile:: ProbeID :: "+ nProbeID);
			
		} catch(NumberFormatException nfe){
			CLIDataCollector.logger.error("readProbeConfFile:: ProbeID must have an integer value in property file. ProbeID: " + properties.getProperty("ProbeID") + ". Description: "+ nfe);
			return 0;
		} catch (FileNotFoundException fnfe) {
			CLIDataCollector.logger.error("readProbeConfFile:: ClusterInfo.properties not found in config folder. Description: "+ fnfe);
			return 0;
		} catch (IOException e) {
			CLIDataCollector.logger.error("readProbeConfFile:: IOException in read property file. Description: "+ e);
			return 0;
		}
		
		return 1;
	
	}

}
