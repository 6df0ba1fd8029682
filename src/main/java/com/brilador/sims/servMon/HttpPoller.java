/*
 * Polls one web resource and turns the result into an OutputData record. poll reads its settings
 * from a string table of flags and fields. When one of the auth flags equals AUTH_ENABLED, it
 * builds a credential map for basic or form login. It then repeats a fresh CHttp request until the
 * server answers or the retry count is used up. The last CHttpStat fills a table of single-value
 * metric lists, a collect status and an error text. strUserAgent must be set before poll, because
 * each request copies it.
 */
package com.brilador.sims.servMon;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.OutputData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class HttpPoller {
	/**
	 * Marks an auth mode as on: each auth setting is parsed as an int and compared to this value.
	 */
	public 	static 	int 		AUTH_ENABLED = 1;
	public 	String 		strUserAgent = "";
	/**
	 * Path of the key properties file handed to EncryptionUtil.decrypt along with each stored
	 * password.
	 */
	static 	String 		strAESPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
	

	
	public static Logger logger = Logger.getLogger(HttpPoller.class);
	/**
	 * Returns null when confDetailList is null, or when a step before the record is built throws,
	 * so callers must check for null. retries caps the number of attempts, but the do-while always
	 * makes at least one, so 0 and 1 both mean a single try.
	 */
	public OutputData poll(int nResourceID, String ResourceName, Hashtable<String, String> confDetailList, int retries)
	{
		Hashtable<String, String> 	params = confDetailList;
		String                     	url = null;
		CHttp                      	http = null;
		OutputData                 	outputData = null;
		CHttpStat                  	httpStat = null;
		int                        	retryInd = 0;
		try
		{
			if(params == null)
			{
				logger.error("ConfigValue Hashtable = null. Resourse ID = "+nResourceID);
				return outputData;
			}
			url     = params.get  ("URL");
			
			String sDoHostVarification 				= params.get("Enable Hostname Verification");
			String sDoTrustedAuthorityCheck 		= params.get("Allow Trusted Authority Signed Certificates Only");
			String sCustomContent           		= params.get("Custom Content Search");
			
			String sNoAuth                  		= params.get("No Authentication");
			String sBasicAuth						= params.get("Basic Authentication");
			String sLoginAuth                  		= params.get("Login Authentication");

	        // The flags arrive as strings. Integer.parseInt throws NumberFormatException on a
	        // missing or non-numeric flag, the catch below logs it, and the result stays null.
	        int   iDoHostVarification   	= Integer.parseInt(sDoHostVarification);
	        int   iDoTrustedAuthorityCheck  = Integer.parseInt(sDoTrustedAuthorityCheck);
	        HashMap<String, String> mapElement = null;
	  	
	        // Basic auth is checked before login auth, so if both flags are set only the basic map
	        // is built. The stored password is decrypted before it goes into the map.
	        if(Integer.parseInt(sBasicAuth) == AUTH_ENABLED) {
	        	mapElement = new HashMap<String, String>();
	        	String strPassword = params.get("Password");
	        	String Password = EncryptionUtil.decrypt(strAESPath, strPassword);	        

	        	mapElement.put("Username",        	params.get("Username"));
	        	mapElement.put("Password",        	Password);
	        	
	        }
	        
	        else if(Integer.parseInt(sLoginAuth) == AUTH_ENABLED) {
	        	// Form login needs the names and types of the page elements for username,
	        	// password, login and logout, plus the text that shows the login worked. All of
	        	// these go to httpDoLogin under the keys below.
	        	mapElement = new HashMap<String, String>();
	        	String strPassword = params.get("Password");
	        	String Password = EncryptionUtil.decrypt(strAESPath, strPassword);
	        	
	        	mapElement.put("Username",          params.get("Username"));
	        	mapElement.put("User_ID",           params.get("Element Name (Username)"));
	        	mapElement.put("User_Type",         params.get("Element Type (Username)"));
	        	mapElement.put("Password",          Password);	        
	        	mapElement.put("Pwd_ID",            params.get("Element Name (Password)"));
	        	mapElement.put("Pwd_Type",          params.get("Element Type (Password)"));
	        	mapElement.put("Login_ID",          params.get("Element Name (Login)"));
	        	mapElement.put("Login_Type",        params.get("Element Type (Login)"));
	        	mapElement.put("Logout_ID",         params.get("Element Name (Logout)"));
	        	mapElement.put("Logout_Type",       params.get("Element Type (Logout)"));
	        	mapElement.put("Content to Verify Login", 	params.get("Content to Verify Login"));
	              
	        }
	        
	        // A null URL is passed on untouched; otherwise surrounding spaces are removed.
	        if(url != null)
		            url = url.trim();
			// Runs until a result reports the server available or retryInd reaches retries. For
			// example, retries 3 with the server down gives three attempts and logs retryInd 3.
			do
			{
				http = null;
				http = new CHttp();
				http.strUserAgent = strUserAgent;

				// No-auth and basic auth share the plain request. mapElement is null for no-auth
				// and holds username and password for basic.
				if(Integer.parseInt(sNoAuth) == AUTH_ENABLED || Integer.parseInt(sBasicAuth) == AUTH_ENABLED) {
					httpStat = http.http(url, (iDoHostVarification       != 0),
																																	(iDoTrustedAuthorityCheck != 0),
																																	 sCustomContent, mapElement);		
				}
				else if(Integer.parseInt(sLoginAuth) == AUTH_ENABLED) {		
					httpStat = http.httpDoLogin(url, (iDoHostVarification       != 0),
																																	(iDoTrustedAuthorityCheck != 0),
																																	 sCustomContent, mapElement);	
				}
				else {
					logger.error("httpPoll :: Invalid Login Type!!!!");
				}
				
				retryInd++;
			}
			while(!httpStat.serverAvail && retryInd<retries);
			logger.info("Number of retries "+retryInd+" for ResourceID"+nResourceID);
			outputData = new OutputData(); 
			outputData.ResourceID = nResourceID;
			outputData.ResourceName = ResourceName;
			outputData.uniqueParam = ResourceName;
			outputData.params = new Hashtable();
			// TEMP is a scratch list: each metric adds one value, a copy is stored under the
			// metric name, then the list is cleared. ArrayList.add returns true, so every if body
			// runs.
			ArrayList<String> TEMP =new ArrayList<String>(); 
			if (TEMP.add(httpStat.serverAvail?"100.0":"0.0"))
			{
				outputData.params.put ("HTTP Server Availability",new ArrayList<String>(TEMP));TEMP.clear();
			}
			// Size and timing metrics are only reported when the server answered. An unreachable
			// server yields just the availability entry, 0.0.
			if (httpStat.serverAvail)
			{
				// Numeric fields are boxed into Double and turned into text, so a value of 512 is
				// stored as "512.0".
				if (TEMP.add((new Double(httpStat.serviceAvail)).toString()))
				{
					outputData.params.put ("HTTP Transaction Health",new ArrayList<String>(TEMP));TEMP.clear();
				}
				
				if (TEMP.add((new Double(httpStat.totalDlSize)).toString()))
				{
					outputData.params.put ("HTTP Total Download Size",new ArrayList<String>(TEMP));TEMP.clear();
				}
				if (TEMP.add((new Double(httpStat.totalDlTime)).toString()))
				{
					outputData.params.put ("HTTP Total Download Time",new ArrayList<String>(TEMP));TEMP.clear();
				}
				if (TEMP.add((new Double(httpStat.htmlDlSize)).toString()))
				{
					outputData.params.put ("HTTP First File Download Size",new ArrayList<String>(TEMP));TEMP.clear();
				}
				if (TEMP.add((new Double(httpStat.htmlDlTime)).toString()))
				{
					outputData.params.put ("HTTP First File Download Time",new ArrayList<String>(TEMP));TEMP.clear();
				}
				
				if (TEMP.add( (new Double(httpStat.totalCompSize)).toString()))
				{
					outputData.params.put ("HTTP Total Component Size",new ArrayList<String>(TEMP));TEMP.clear();
				}
				if (TEMP.add((new Double(httpStat.totalThroughput)).toString()))
				{
					outputData.params.put ("HTTP Throughput",new ArrayList<String>(TEMP));TEMP.clear();
				}
				if(TEMP.add(httpStat.bCustomContent?"100.0":"0.0"))
				{
					outputData.params.put ("HTTP Custom Content",new ArrayList<String>(TEMP));TEMP.clear();
				}
				
				// Login Status appears only for form login, as 100.0 or 0.0.
				if(Integer.parseInt(sLoginAuth) == AUTH_ENABLED) {
					if(TEMP.add(httpStat.bLoginStatus?"100.0":"0.0"))
					{
						outputData.params.put ("Login Status",new ArrayList<String>(TEMP));TEMP.clear();
					}
				}				
			}
		
	        // For form login, the status is 0 when the server is unreachable, 3 when it answered
	        // but login failed, and 1 otherwise. Other modes map reachable to 1 and unreachable to
	        // 0.
	        if(Integer.parseInt(sLoginAuth) == AUTH_ENABLED) {
												// ->   Login Authentication
				if(!httpStat.serverAvail)		// Not Available
										outputData.dataCollectStatus = 0;
				else if(httpStat.serverAvail && 	// Available but not able to login 
											!httpStat.bLoginStatus)				
								    {
										outputData.dataCollectStatus = 3;
										outputData.errorDesc = "Connection Successful, but Login failed";
									}
				else	
							outputData.dataCollectStatus = 1;
			
			} else
								outputData.dataCollectStatus = (httpStat.serverAvail?1:0);
			
			if(!httpStat.serverAvail )
			{
				outputData.errorDesc = httpStat.errorDesc;
			}
				// A zero transaction health also copies the stat's error text, even for a
				// reachable server, so it replaces the login failure text set above.
				if(httpStat.serviceAvail == 0.0) {
					outputData.errorDesc = httpStat.errorDesc;
				}
		}
		catch (NumberFormatException nfe)
		{
			logger.error(nfe+" = "+params.get("Port"));
		}
		catch (Exception e)
		{
			logger.error("Exception in httpPoll "+e);

		} finally{
			// Requests a garbage collection on every exit path, including the early null return.
			System.gc();
      }
		return outputData;
	}
	/**
	 * Only creates an instance; no poll is run.
	 */
	public static void main(String args[]){
		new HttpPoller();
	}
}
