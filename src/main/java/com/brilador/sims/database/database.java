/*
 * Opens MySQL connections from settings re-read on every getConnection call: readFile loads the
 * properties file into static fields, decrypts the password, and getConnection builds the JDBC URL
 * from those fields. The first successful connection also caches the install type from
 * configsettings and the probe ID from ClusterInfo.properties in static fields. The install path
 * used for that file is resolved once, at class load, from an exported registry file. All of this
 * state is static and shared by every instance.
 */
package com.brilador.sims.database;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.xmppusermgmtclient.XMPPUserMgmtClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class database {
	/**
	 * -1 means not yet read; it stays -1, and is queried again on the next connection, while the
	 * setting row is missing.
	 */
	public static int INSTALLATION_TYPE = -1;
	public static String 	DBServerIP;
	private static int		DBServerPort;
	public static int nProbeID = -1;
	private static String	DBServerUserName;
	private static String	DBServerPassword;
	private static String	installedPath = null;
	private static String	DBName;
	/**
	 * A relative path, resolved against the process working directory.
	 */
	private static final String ServerProplogFile = "../Config/Conf_MiviVik.properties";
	static {
		// Runs once at class load. An empty result makes the ClusterInfo path
		// "/Config/ClusterInfo.properties".
		if(installedPath == null){
			installedPath = getInstallPath();
		}			
	
	}
	public Connection getConnection()throws IOException, SQLException{	
		Connection Conn = null;		
		try{
			// On any return other than 1, null is returned and no connection is attempted.
			if (readFile(ServerProplogFile) != 1) {
				XMPPUserMgmtClient.logger.info("Failed to read the MYSQL Configuration from Conf_MiviVik.properties.");
				return Conn;
			}
			String connectStr = "jdbc:mysql://" + DBServerIP + ":" + DBServerPort + "/" + DBName +"?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true";
			Conn = DriverManager.getConnection(connectStr, DBServerUserName, DBServerPassword);
			if(Conn != null)
			{
				Statement 	Stmt = null;
				ResultSet	rs = null;
				try {
				Stmt = Conn.createStatement(); 
			
				if(INSTALLATION_TYPE == -1){
					rs = Stmt.executeQuery("SELECT SettingValue FROM configsettings where Settingkey = 'SIMS_INSTALL_TYPE'");
					if(rs.next()) {
						INSTALLATION_TYPE = rs.getInt("SettingValue");
					}
				}			
				} finally {
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(Stmt != null)
				{
					Stmt.close();
					Stmt = null;
				}
				}
			}
			// If ProbeID is absent, the file is read again on the next call. A missing file or a
			// non-numeric ProbeID propagates to the caller as an IOException or
			// NumberFormatException.
			if(nProbeID == -1) {
				Properties props = new Properties();
				try (InputStream in = new FileInputStream(installedPath + "/Config/ClusterInfo.properties")) {
					props.load(in);
				}

				if (props.getProperty("ProbeID") != null)
				{	
					nProbeID = Integer.parseInt(props.getProperty("ProbeID"));
				}
				
			}
		}		
		catch(java.sql.SQLException sqlex)
		{
			// Only SQLException is caught. The result is null if the connect itself failed, but
			// the open connection if a later query threw.
			XMPPUserMgmtClient.logger.info("Exception caught with getInstance : " +sqlex.toString());
		}
		return Conn;
	}
	public static String RemoveDoubleQuotes(String data){
		// Strips one pair of enclosing quotes, so "abc" becomes abc. A lone quote character, an
		// unquoted value and null are returned unchanged.
		if (data != null && data.length() > 1 && data.charAt(0) == '"' && data.charAt(data.length() - 1) == '"') {
			data = data.substring(1, data.length() - 1);
		}
		return data;
	}
	/**
	 * Returns 1 when every setting is present and the port parses, else 0. Fields assigned before
	 * a failure keep their new values.
	 */
	static int readFile(String fileDBProp) {
		Properties properties = new Properties();
		try {
			String strDBServerPort = null;

			try (FileInputStream in = new FileInputStream(fileDBProp)) {
				properties.load(in);
			}

			DBServerIP = RemoveDoubleQuotes(properties.getProperty("DatabaseServer"));	
			strDBServerPort = RemoveDoubleQuotes(properties.getProperty("DatabasePort"));
			DBServerUserName = RemoveDoubleQuotes(properties.getProperty("DatabaseUser"));
			DBName="ims";
			String aesFilePath = EncryptionUtil.getAesFilePathForPwdEncryption();


			// When the key is absent, DBServerPassword keeps any value from an earlier read, so
			// the null check below passes.
			if (properties.getProperty("DatabasePassword") != null) {
				DBServerPassword = EncryptionUtil.decrypt(aesFilePath,RemoveDoubleQuotes(properties.getProperty("DatabasePassword")));
				
			}
			if (strDBServerPort == null) {
				XMPPUserMgmtClient.logger.info("DatabasePort Entry not found in MiviVik.properties");
				return 0;
			}

			if(DBServerIP == null){
				XMPPUserMgmtClient.logger.info("DatabaseServer Entry not found in MiviVik.properties");
				return 0;
			}

			if( DBServerUserName == null){
				XMPPUserMgmtClient.logger.info("DatabaseUser Entry not found in MiviVik.properties");
				return 0;
			}

			if( DBServerPassword == null){
				XMPPUserMgmtClient.logger.info("DatabasePassword Entry not found in MiviVik.properties");
				return 0;
			}

			// A second pass removes another layer of quotes: ""x"" becomes "x" on the first pass
			// and x here. The password is stripped after decryption.
			DBServerIP=RemoveDoubleQuotes(DBServerIP);
			strDBServerPort = RemoveDoubleQuotes(strDBServerPort);		
			DBServerUserName = RemoveDoubleQuotes(DBServerUserName);
			DBServerPassword = RemoveDoubleQuotes(DBServerPassword);	
			DBServerPort = Integer.parseInt(strDBServerPort);		
			return 1;
		} catch (NumberFormatException nfe) {
			XMPPUserMgmtClient.logger.info("DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
			return 0;
		} catch (FileNotFoundException fnfe) {
			XMPPUserMgmtClient.logger.info("SappireIMS.properties not found in config folder.");
			return 0;
		}catch (IOException ex) {
			XMPPUserMgmtClient.logger.info("Exception in Read Property File.");
			return 0;
		}catch (IllegalArgumentException ex) {
			XMPPUserMgmtClient.logger.info("IllegalArgumentException occured in readFile.");
			return 0;
		}
	}

	/**
	 * This method is used to check if connection is valid or not to the Db..
	 * @param conn
	 * @return boolean case
	 */
	public static boolean isValidConnection(Connection conn)
	{
		boolean bFlag = false;
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			// Any failure, including a null conn, yields false. Closing the statement also closes
			// the unread result set.
			stmt.executeQuery("select 1");
			bFlag = true;
		}
		catch (Exception ex)
		{
			XMPPUserMgmtClient.logger.info("Exception occured in isValidConnection :: " + ex.getMessage());
		}finally {
			try
			{
				if ( stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception ex)
			{
				XMPPUserMgmtClient.logger.info("Exception occured while trying to close connection in isValidConnection ::" + ex.getMessage());
			}
		}
		return bFlag;
	}
	public static String getInstallPath() {
		
		String final_path = new String("");
		try {
			File current_dir = new File( "." );
			String absolute_path = current_dir.getAbsolutePath();
			// The absolute path of "." ends in "."; dropping it leaves the directory with its
			// trailing separator, where instldpath.txt is looked for.
			absolute_path=absolute_path.substring(0,absolute_path.length()-1);
			absolute_path = absolute_path.replace("\\", "\\\\");
			String text_file = absolute_path + "instldpath.txt";
			Runtime run; 
			Process process1;
			File sapphire_path = new File(text_file);
			// The export runs only when the file is missing, so later runs reuse it. A 64-bit JVM
			// reads the WOW6432Node view. A null sun.arch.data.model throws, which ends in an
			// empty result.
			if (!sapphire_path.exists()) {
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					run = Runtime.getRuntime();
					process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
					process1.waitFor();
					XMPPUserMgmtClient.logger.info("Sapphire installed path file created successfully");
				} else {
					run = Runtime.getRuntime();
					process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
					process1.waitFor();
					XMPPUserMgmtClient.logger.info("Sapphire installed path file created successfully");
				}
			}
			
			FileInputStream registry_file = new FileInputStream(text_file);
			// regedit /E writes its export in UTF-16.
			InputStreamReader registry_inputstream = new InputStreamReader(registry_file,"UTF16");
			BufferedReader input_reader = new BufferedReader(registry_inputstream);
			String line = new String("");
			int start_index = 0;
			int end_index = 0;
			while((line = input_reader.readLine()) != null) {
				if (line.contains("ApplicationPath")) {
					// For "ApplicationPath"="D:\\Apps", the text starts 3 characters after the
					// quote before "=" and ends before the closing quote. This gives D:\\Apps with
					// backslashes still doubled, plus /ConsoleManagement. The last matching line
					// wins.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when no ApplicationPath line exists or any step threw.
		return final_path;
	}

}
