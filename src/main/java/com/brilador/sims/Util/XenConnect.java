/*
 * Opens a XenAPI session for one profile and returns the set of hosts the server reports, or null
 * when building the URL, logging in or querying hosts fails. Connect stores the Connection in a
 * field, so getConnection and sessionClose act on that same session and only mean something after
 * Connect has run. The static block loads the logging configuration before the logger is fetched.
 */
package com.brilador.sims.Util;

import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.xensource.xenapi.APIVersion;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;

import java.net.URL;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;

public class XenConnect {

	private Connection connection;
	public static Logger logger;
	final static String logFile = "../Config/Conf_VMachineMon.properties";


	static {
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(VMWareConnect.class.getName());
	}



	public Set Connect(ProfileDetails Profile){

		Set host=null;

		try {	

			// A value of 1 selects https, and any other value uses plain http. Both schemes use
			// the profile's port.
			if(Profile.getNIsSSLEnabled()==1){

				connection = new Connection(new URL("https"+"://" + Profile.getHostName() + ":" + Profile.getNPort()));
			}
			else{

				connection = new Connection(new URL("http"+"://" + Profile.getHostName() + ":" + Profile.getNPort()));
			}   

			Session.loginWithPassword(connection, Profile.getUserName(), Profile.getPassword(), APIVersion.latest().toString());

			host = Host.getAll(connection);

		}
		catch( Exception e )
		{        	   
			logger.error("Unable to Connect : " + e,e);
			host = null;
		}

		return host;
	}

	public Connection getConnection(){
		return connection;
	}

	public void sessionClose(){
		try 
		{
			Session.logout(connection);
		} catch (Types.BadServerResponse ex) {
			logger.error("sessionClose:: Exception caught. Description: " + ex);
		} catch (Types.XenAPIException ex) {
			logger.error("sessionClose:: Exception caught. Description: " + ex);
		} catch (XmlRpcException ex) {
			logger.error("sessionClose:: Exception caught. Description: " + ex);
		}
	}
}
