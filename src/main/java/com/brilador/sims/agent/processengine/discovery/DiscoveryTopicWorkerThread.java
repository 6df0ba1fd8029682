/*
 * Copies every row of Agent_Data_Details into Discovery.DiscoveryQueue, using customerName plus
 * "$$SAPP$$" plus RefGUID as the key and the Data column as the value, then refreshes the
 * discovery topic thread's self-health status. run uses the connection, customer, site and thread
 * name set through the setters. It closes the connection when done and always resets the thread's
 * entry in the launcher status map to 0.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DiscoveryTopicWorkerThread extends WorkerParameters
{
	private String customerName="ims";
	private String threadName="";
	private int siteId=1;
	private Connection conn=null;
	
	
	@Override
	public void setCustomer(String customerName) {
		this.customerName=customerName;
		
	}
	
	@Override
	public void setConnection(Connection conn) {
		this.conn=conn;
		
	}
	
	@Override
	public void setSiteId(int siteId) {
		this.siteId=siteId;
		
	}


	@Override
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public void run()
	{
		try
        { 
			Statement stmt = null;
    		ResultSet rs = null;
    		try 
    		{
    			stmt = conn.createStatement();
    			rs = stmt.executeQuery("select  RefGUID, Data from Agent_Data_Details");
				
				while (rs.next()) 
				{
					// For example, customer "ims" and RefGUID "abc" give the key "ims$$SAPP$$abc";
					// rows that share a RefGUID share a key.
					Discovery.DiscoveryQueue.put(customerName + "$$SAPP$$" + rs.getString("RefGUID"),rs.getString("Data"));
				}
				rs.close();
				// Nulled after closing, so the closeAll calls below receive null for the result
				// set.
				rs = null;
				JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_DISCOVERY_TOPIC_THREAD, conn,siteId,customerName);
				DBConnection.closeAll(conn, rs, stmt);
    		} catch (Exception ex) {
    			Discovery.logger.error("Excepting during the DiscoveryTopicThread" + ex.getMessage(),ex);
    		} finally {
    			DBConnection.closeAll(conn, rs, stmt);
    		}
        }
		catch (Exception ex)
		{
			Discovery.logger.error("Excepting during the DiscoveryTopicWorkerThread" + ex.getMessage(),ex);
		}
		finally
		{
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
		}
	}
}
