/*
 * A per-site worker that, when RabbitConsumerUtils.nIsRabbitMQClustered is 0, reads the
 * dcsystemmapping rows for its site that are not custom pollers and stores each system's DCID in
 * ConsumerEngineThread.AgentProbeIDQueue. The customer, connection, site and thread name setters
 * supply its inputs before run.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.rabbit.RabbitConsumerUtils;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConsumerEngineWorkerThread extends WorkerParameters {

    /**
     * Defaults of "ims" and site 1 apply when setCustomer or setSiteId is not called.
     */
    private String customerName = "ims";
    private String threadName = "";
    private int siteId = 1;
    /**
     * If this stays null, prepareStatement throws inside fillAgentProbe, and that exception is
     * only logged there.
     */
    private Connection conn = null;

    @Override
    public void setCustomer(String customerName) {
        this.customerName = customerName;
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
            if (RabbitConsumerUtils.nIsRabbitMQClustered == 0) {
                fillAgentProbe(conn);
            }
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ConsumerEngineWorkerThread " + ex.getMessage(), ex);
        } finally {
            // Runs whether or not the query succeeded, so the thread name always ends up marked 0
            // and the connection is closed.
            WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);           
            DBConnection.closeConnection(conn);
        }
    }

    void fillAgentProbe(Connection MySQLConn) {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            pStmt = MySQLConn.prepareStatement("select SiteID, SystemID, DCID from dcsystemmapping where SiteID=? and iscustompoller=0;");
            pStmt.setInt(1, siteId);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // For customer "ims", SystemID 12 and SiteID 1, the key is
                // "ims$$SAPP$$12$$SAPP$$1". A later row or run with the same key overwrites the
                // stored DCID.
                ConsumerEngineThread.AgentProbeIDQueue.put(customerName + "$$SAPP$$" + rs.getInt("SystemID") + "$$SAPP$$" + rs.getInt("SiteID"), rs.getInt("DCID"));
            }
            rs.close();
            pStmt.close();
        } catch (Exception ex) {
            Discovery.logger.error("Exception in  JobCheckThread - SelfService : " + ex.toString());
        } finally {
            // Closes only the result set and statement; run closes the connection itself.
            DBConnection.closeAll(null, rs, pStmt);
        }
    }

}
