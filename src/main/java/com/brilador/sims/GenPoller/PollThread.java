/*
 * Runs one poll for a single resource on its own thread. It takes a fresh connection from
 * GenericPoller, polls, then stores the output over that same connection. The shared
 * GenericPoller.ThreadCount goes up on entry and down in finally, each time under the
 * GenericPoller class lock, so the count drops again even when polling or storing throws.
 */
package com.brilador.sims.GenPoller;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class PollThread implements Runnable {
	Hashtable<String,String> resourceParam = null;
	GenericPoller genericPoller = null;
	int nPollerID = -1;
	int nResourceID = -1;
	int retries = 0;
	boolean nIsSchemaRequired = false;
	String ResourceName=null;
	
	/**
	 * The logger is named after GenericPoller, so lines from these threads appear under that
	 * class's logger.
	 */
	static Logger logger = LogManager.getLogger(GenericPoller.class);
	
	public PollThread( int nPollerID, int nResourceID,String ResourceName, GenericPoller genericPoller,Hashtable<String,String > resourceParam,int retries,boolean nIsSchmeaRequired){
		this.nPollerID = nPollerID;
		this.nResourceID = nResourceID;
		this.ResourceName=ResourceName;
		this.resourceParam = resourceParam;
		this.genericPoller = genericPoller;
		this.retries = retries;
		this.nIsSchemaRequired = nIsSchmeaRequired;
	}
	
	public void run(){
		Thread th = Thread.currentThread();
		Connection conn = null;
		try {
			synchronized (GenericPoller.class) { GenericPoller.ThreadCount++; }
			logger.info("PollerID : "+nPollerID+"\n------------------Thread Started ["+th.getId()+"]["+Calendar.getInstance().getTime()+"]------------------");
			
			conn = GenericPoller.getConnection();
			OutputData outputData = genericPoller.poll(nPollerID, nResourceID, ResourceName, resourceParam, retries, nIsSchemaRequired, conn);
				System.out.println(Calendar.getInstance().getTime()+"::Data Storing ResourceID :"+nResourceID);
                genericPoller.storeOutputToDB(outputData, nResourceID, nPollerID, conn);
		}catch (Exception e) {
			logger.error("Exception in Thread"+ e.getMessage(),e);
		}
		finally {
			synchronized (GenericPoller.class) { GenericPoller.ThreadCount--; }
			logger.info("PollerID : "+nPollerID+"\n-------------------Thread Over ["+th.getId()+"]["+Calendar.getInstance().getTime()+"]--------------------");
			// The finished Runnable drops its references to the poller and parameter table once
			// the poll is over.
			nPollerID = -1;
			resourceParam = null;
			genericPoller = null;
			try{
				if(conn != null){
					conn.close();
					conn = null;
				}
			}catch(Exception e){
				logger.error("EXCEPTION when closing connection:"+e);
			} 
		}
  	}
}
