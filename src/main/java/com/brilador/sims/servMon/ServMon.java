/*
 * Runs a service-monitor process. It registers one poller object for IDs 5, 6 and 7 on a port
 * given on the command line. Each poll is sent by ID to the web, FTP or mail poller. When the
 * class loads, a static block loads a Log4j 2 properties file and ends any running chromedriver
 * processes. For web polls, the user agent is read from a settings table through the supplied
 * database connection.
 */
package com.brilador.sims.servMon;

import com.brilador.sims.GenPoller.GenericPoller;
import com.brilador.sims.GenPoller.OutputData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;

public class ServMon extends GenericPoller
{
	/**
	 * Log4j 2 properties file, resolved against the working directory.
	 */
	static String logFile = "../Config/Conf_ServMon.properties";
	/**
	 * Reads the user agent header sent with web polls.
	 */
	static String strConfigQuery = "Select SettingValue as OutputValue from configsettings where settingkey='HTTP_USERAGENT_HEADER'";
	/**
	 * Category passed to the base poller together with the poller IDs.
	 */
	static int CategoryID = 1;

	static
	{
		// Logging is configured before logger is assigned, so the new logger picks up this
		// configuration.
		loadLogFile(logFile);
		logger = LogManager.getLogger(ServMon.class.getName());
		// terminate any chromedriver processes left over from a previous run
		try
		{
			// Relies on the Windows taskkill command; where it is absent, exec throws and the
			// message is only printed.
			Runtime.getRuntime().exec("taskkill /F /IM chromedriver.exe /T");
		}
		catch (Exception ex)
		{
			System.out.println("Exception caught :: " + ex.getMessage());
		}
	}

	/**
	 * Reads the file as a properties configuration and reconfigures the current LoggerContext with
	 * it. The try-with-resources closes the stream once the context has started.
	 */
	public static void loadLogFile(String logFile)
	{
		try
		{
			File file = new File(logFile);
			try (InputStream is = new FileInputStream(file))
			{
				ConfigurationSource source = new ConfigurationSource(is, file);
				LogManager.getFactory();
				LoggerContext context = (LoggerContext) LogManager.getContext(false);
				Configuration config = new PropertiesConfigurationFactory().getConfiguration(context, source);
				Configurator.reconfigure(config);
				context.start();
			}
		}
		catch (FileNotFoundException ex)
		{
			logger.error("Unable to load Log file"+ex);
		} catch (IOException ex) {
			logger.error("Unable to load Log file"+ex);
		}

	}
	public ServMon(int nPollerID [])
	{
		super(nPollerID, CategoryID);

		

	}
	/**
	 * Each ID is tested on its own, and an ID other than 5, 6 or 7 returns null. The user agent
	 * query runs on every web poll, so a changed setting applies from the next poll.
	 */
	public OutputData poll(int nPollerID,int nResourceID, String ResourceName, Hashtable<String, String> resoureList, int retries, boolean bIsSchemaRequired, Connection connLocal)
	{
		OutputData outputData = null;
		
		if(nPollerID == 5)
		{
			HttpPoller httpPoller = new HttpPoller(); 
			httpPoller.strUserAgent =getValueFromQuery(strConfigQuery, connLocal);
			outputData = httpPoller.poll(nResourceID, ResourceName, resoureList, retries);
		}
		if(nPollerID == 6)
		{
                	FtpPoller ftpPoller = new FtpPoller();
                	outputData = ftpPoller.poll(nResourceID, ResourceName, resoureList, retries);
		}
		if(nPollerID == 7)
		{
			MailPoller mailPoller = new MailPoller();
			outputData = mailPoller.poll(nResourceID, ResourceName, resoureList, retries);
		}
		return outputData;
	}
	public static void main (String args[])
	{
		//storing the port number in variable port
		int port = 0;
		// Without a port argument, the process exits with status 0.
		if(args.length < 1)
		{
			System.out.println("ERROR: Usage servMon portNumber");
			logger.error("Usage servMon portNumber");
			logger.error(new StringBuffer().append("Commandline argument Count ").append( args.length).append( " Exiting").toString());
			try
			{
			System.exit(0);
			}
			catch(Exception e){}
		}
		try
		{
		     port = Integer.parseInt(args[0]);
	              // These IDs must match the branches in poll.
	              int[] pollerID = new int[3];
			pollerID[0] = 5;
			pollerID[1] = 6;
	     		pollerID[2] = 7;
			//creating the object of servMon 
			ServMon servMon     = new ServMon(pollerID); 
			//registering the object to the port 'port'
	      		servMon.register(port);
		}
		catch (NumberFormatException nfe)
		{
			logger.error(nfe);
			System.out.println("ERROR: Usage servMon portNumber");
			logger.error("Usage servMon portNumber");
			logger.error(new StringBuffer().append( "Port number might be wrong ").append( new StringBuffer().append( "arg[").append( 0).append( "]=").toString()).append( args[0]).toString());

			try
			{
			System.exit(0);
			}
			catch(Exception e){}
		}
		catch(Exception e)
		{
			logger.error("Usage servMon portNumber");
			
			try
			{
			System.exit(0);
			}
			catch(Exception e1){}
		}
		// Reached after register returns; ends the process with status 0.
		try
		{
		System.exit(0);
		}
		catch(Exception e){}
	}
}
