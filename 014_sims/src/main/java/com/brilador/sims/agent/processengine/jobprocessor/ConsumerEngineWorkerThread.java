/*
 * Loads the system-to-DC mapping for one customer's database into the shared AgentProbeIDQueue
 * map, as a launched worker thread. The setters must run before run(), which reads the SystemID
 * and DCID pair of each non-custom-poller row. Whatever the outcome, it then records the thread's
 * status as 0 and closes the connection.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Customer wise worker thread class.
 *
 */
public class ConsumerEngineWorkerThread extends WorkerParameters {
	private String customerName = "ims";
	private String threadName = "";
	private int siteId = 1;
	/**
	 * Owned by this worker once set: run() closes it in its finally block.
	 */
	private Connection conn = null;
	
	@Override
	public void setCustomer(String CustomerName) {
		this.customerName = CustomerName;
	}

	@Override
	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	@Override
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	@Override
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public void run() {
		Discovery.logger.info("ConsumerEngineWorkerThread started :: " + customerName);
		try {
			fillAgentProbe(conn);
		} catch (Exception ex) {
			Discovery.logger.error("Exception in ConsumerEngineWorkerThread " + ex.getMessage(), ex);
			return;
		} finally {
			// The finally block runs even after the catch's return, so every run resets its status
			// and releases the connection.
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
			/* Close the db connection for the current customer. */
			DBConnection.closeConnection(conn);
		}
	}
	
	void fillAgentProbe(Connection MySQLConn) {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String strSQL = "select SiteID, SystemID, DCID from dcsystemmapping where iscustompoller=0;";
			pStmt = MySQLConn.prepareStatement(strSQL);

			rs = pStmt.executeQuery();

			while (rs.next()) {
				// When two rows share SystemID, the DCID of the last row read wins.
				ConsumerEngineThread.AgentProbeIDQueue.put(rs.getInt("SystemID"), rs.getInt("DCID"));

			}
			rs.close();
			pStmt.close();
		} catch (Exception ex) {
			// SQL failures are logged and not rethrown, so run() sees no exception from here.
			Discovery.logger.error("Exception in  JobCheckThread - SelfService : " + ex.toString());
		} finally {
			// Closes the result set and statement if an exception skipped the explicit closes
			// above.
			DBConnection.closeAll(null, rs, pStmt);
		}
	}
}
