/*
 * Connects to a vSphere SDK endpoint and lists inventory entities of a given type.
 * getManagedEntity opens a session on its first call and keeps the ServiceInstance in a field, so
 * later calls on this object reuse that session even when they pass a different profile. Failures
 * are logged and returned as null or -1 rather than thrown. serviceClose logs out of the session.
 */
package com.brilador.sims.Util;

import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VMWareConnect {
	
	/**
	 * Null until wsdlConnect succeeds; the search and logout methods both use it.
	 */
	private ServiceInstance ServiceI;
	public static Logger logger;
	final static String logFile="../Config/Conf_VMachineMon.properties";

	static {
		// The logging configuration is loaded before the logger is obtained so that it applies to
		// that logger.
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(VMWareConnect.class.getName());
	}

	private int wsdlConnect(ProfileDetails Profile)
	{
		int nRet=-1;
		try
		{
			URL urlWSDL = null;

			if(Profile.getNIsSSLEnabled()==1){
				urlWSDL =  new URL("https"+"://" + Profile.getHostName() + ":" +  Profile.getNPort() + "/sdk");
				ServiceI = new ServiceInstance(urlWSDL,Profile.getUserName(),Profile.getPassword(),true);
                                nRet = 1;
			}
			else{
				urlWSDL =  new URL("http"+"://" + Profile.getHostName() + ":" + Profile.getNPort() + "/sdk");
				ServiceI = new ServiceInstance(urlWSDL,Profile.getUserName(),Profile.getPassword(),true);  
                                nRet = 1;
			}
		}
		catch( Exception e )
		{
			logger.error("Unable to Connect : " + Profile.getHostName() + ", on Port : " + Profile.getNPort()+". ErrorDescription:: "+e);
			
			return -1;
		}
		return nRet;
	}
	
	public ManagedEntity[] getManagedEntity(ProfileDetails Profile,String SystemType){
		
		ManagedEntity[] MEntity = null;
		int nRet;
		
		try{			
			if(ServiceI == null){
				nRet = wsdlConnect(Profile);
				if(nRet <= 0 ){
					
					logger.error("Unable to connect : " + Profile.getHostName());
					return null;
				}
			}
			Folder rootFolder = ServiceI.getRootFolder();
			// The search starts at the root folder and returns entities whose type matches the
			// SystemType name.
			MEntity = new InventoryNavigator(rootFolder).searchManagedEntities(SystemType);

		}catch(Exception e){
			
			logger.error("Unable to Connect : "+e);
			return null;
		}
		return MEntity;
	}
	
	public void serviceClose(){
		try{
			if(ServiceI != null){
				ServiceI.getSessionManager().logout();
			}
		}catch(Exception e){
			
			logger.error("Unable to logout : "+e);
		}
	}
}
