/*
 * Starts the client by configuring Log4j from a properties file and loading server settings into
 * public static fields. It then hands control to XMPP's polling loop, which has no exit. XMPP
 * reads these static fields for authentication, account names and group membership. For that
 * reason, ReadServerConfigFiles must return 1 before the loop is started.
 */
package com.brilador.sims.xmppusermgmtclient;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.database.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;

public class XMPPUserMgmtClient {
	/* Reads the Log files for Log4j configuration*/	
	private final static String logFile = "../Config/Conf_XMPPClient.properties";
	private final static String ServerConfFile = "../Config/Conf_XMPPServer.properties";
	
	public static String strGroupName = "";
	public static String strUserName = "";
	public static String strPassword = "";
	public static String strPrefix ="";
	
   	/**
   	 * Assigned in main after Log4j is reconfigured. ReadServerConfigFiles logs through it, so it
   	 * must be set before that call.
   	 */
   	public static Logger logger;
	public static void main(String args[])
	{
		try {
			File file = new File(logFile);
			InputStream is = new FileInputStream(file);		
			ConfigurationSource source = new ConfigurationSource(is, file);
			LogManager.getFactory();
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(context, source);
			Configurator.reconfigure(configuration);
			context.start();
		} catch(FileNotFoundException ex) {
			LogManager.getLogger(XMPPUserMgmtClient.class.getName()).error("Unable to load Log File" + ex);
		} catch (IOException ex) {
			LogManager.getLogger(XMPPUserMgmtClient.class.getName()).error("Unable to load Log File" + ex);
		} 
		logger = LogManager.getLogger(XMPPUserMgmtClient.class.getName());		
		try
		{
			logger.info("Entry into the Main Thread");			
			// A return of 0 means a setting failed to load, so the polling loop is never started.
			if (ReadServerConfigFiles() > 0)
			{
				XMPP objXmpp = new XMPP();
				objXmpp.PerformXMPPUserMgmtOperation();
			}
			else
			{
				logger.error("Error while reading the prop. So exiting.");
			}
		}
		catch(Exception ex)
		{
			System.out.println("Exception During the XMPP Thread Init" + ex);
		}
	}
	/**
	 * Returns 1 when all four settings load and 0 after any exception. A failure partway through
	 * leaves the fields assigned before it already set.
	 */
	public static int ReadServerConfigFiles()	throws IOException{
		Properties properties = new Properties();

		try {
			try (FileInputStream confStream = new FileInputStream(ServerConfFile)) {
				properties.load(confStream);
			}
			
			strGroupName = database.RemoveDoubleQuotes(properties.getProperty("GroupName"));
			strUserName = database.RemoveDoubleQuotes(properties.getProperty("UserName"));
			// The Password property holds an encrypted value, which is decrypted with the AES key
			// file path that EncryptionUtil supplies.
			strPassword=EncryptionUtil.decrypt(EncryptionUtil.getAesFilePathForPwdEncryption(), database.RemoveDoubleQuotes(properties.getProperty("Password")));
			strPrefix = database.RemoveDoubleQuotes(properties.getProperty("Prefix"));
			
		}
		catch (Exception ex)
		{
			logger.info("Exception during ReadServerConfigFiles" + ex);
			return 0;
		}
		return 1;
	}
	
}
