package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Class   : ConsumerEngineThread
 * @Purpose : Populate the Map for faster lookup to avoid DB queries
 */

public class ConsumerEngineThread extends Thread {

    /**
     * Maps SystemID to DCID for rows with iscustompoller=0. It is refreshed every cycle; entries
     * that are still mapped stay visible to readers while a refresh is running.
     */
    public static ConcurrentHashMap<Integer, Integer> AgentProbeIDQueue = new ConcurrentHashMap<Integer, Integer>(); 	
	@Override
	public void run() {
		Discovery.logger.info("Consumer Engine Thread started...");
		Connection MySQLConn = null ;

		while (true) 
		{

			try {
				
				// Reconnects when there is no connection yet, or the current one is closed or
				// invalid. A failed reconnect is logged and retried after the sleep.
				if (MySQLConn == null || MySQLConn.isClosed() || !DBConnection.isValidConnection(MySQLConn)) 
				{
					DBConnection.closeConnection(MySQLConn);
					MySQLConn = (new DBConnection()).getConnection();
				}
				
				//Populate Agent Discovered Probes into AgentProbeIDQueue
				fillAgentProbe(MySQLConn);
				
			} catch (Exception Ex) {
				Discovery.logger.error("Exception in Consumer Engine Thread : " + Ex.getMessage(), Ex);
			}
			finally 
			{
				try {
					// 3 * 60000 ms = 180000 ms, so three minutes. This runs in finally, so a
					// failed pass still waits before the next try.
					Thread.sleep(3 * 60000);
				} catch (InterruptedException e) 
				{
					Discovery.logger.error("ConsumerEngineThread - Exception in finally ----> during thread sleep" + e.getMessage() ,e);
				}
			}
		}

	}
	
	void fillAgentProbe(Connection MySQLConn)
	{
		Statement Stmt = null;
		ResultSet rs = null;
		try
		{
			// Rows are read into a fresh map first; systems that are no longer listed drop out after.
			// If the query fails, the map keeps its previous contents until the next pass.
			ConcurrentHashMap<Integer, Integer> freshMap = new ConcurrentHashMap<Integer, Integer>();
			Stmt = MySQLConn.createStatement();

			rs = Stmt.executeQuery("select SystemID, DCID from dcsystemmapping where iscustompoller=0;");
			while (rs.next())
				freshMap.put(rs.getInt("SystemID"), rs.getInt("DCID")); 
			AgentProbeIDQueue.putAll(freshMap);
			AgentProbeIDQueue.keySet().retainAll(freshMap.keySet());
			rs.close();
			rs = null;
		}
		catch (Exception ex) 
		{
			Discovery.logger.error("Exception in  JobCheckThread - SelfService : " + ex.toString());
			return;
		}
		finally
		{
			DBConnection.closeAll(null, rs, Stmt);
		}
		
		
	}
}
