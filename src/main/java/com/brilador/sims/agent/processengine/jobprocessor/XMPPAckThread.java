/*
 * Drains the shared JobProcessor.XMPPAckDataQ list, turning each acknowledgement into one batched
 * update of agent_xmpp_ackdetail that sets XmppAckTime and Status 0 for a system's listed values.
 * One connection is kept across passes and replaced only when it is closed or invalid, while each
 * pass prepares, commits and closes its own statement. After a SQLException the items batched in
 * that pass go back to the front of the queue, the transaction is rolled back and the thread waits
 * 10 seconds. Any other exception escapes to the outer catch and ends the thread.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes queued XMPP acknowledgements in batches of up to 200 per transaction, then pauses 500 ms
 * between passes.
 */
public class XMPPAckThread extends Thread {
    /**
     * Baseline passed to JobProcessor.IsUpdateTimerRequired after each successful pass; it starts
     * at 0.
     */
    private long lTimerUpdateUnixTime = 0L;

    @Override
    public void run() {
        Connection MySQLConn = null;
        PreparedStatement pStmt = null;
        try {
            Discovery.logger.debug("XMPPAckThread Started...");
            while (true) {
                List<XMPPAckInfo> pending = new ArrayList<XMPPAckInfo>();
                try {
                    if (MySQLConn == null || MySQLConn.isClosed() || !DBConnection.isValidConnection(MySQLConn)) {
                        DBConnection.closeConnection(MySQLConn);	
                        MySQLConn = new DBConnection().getConnection();
                    }
                    // Auto-commit is off, so a batch is committed all together or rolled back
                    // after a SQLException.
                    MySQLConn.setAutoCommit(false);

                    String strSQL = "UPDATE agent_xmpp_ackdetail axad SET `XmppAckTime` = ? , axad.Status = 0" +
                            " WHERE axad.`SystemID` = ? AND  find_in_set(axad.`Value`, ?);" ;
                    pStmt = MySQLConn.prepareStatement(strSQL);
                    int nCount = 0;
                    // Stops when the queue is empty or 200 items are batched. An empty queue still
                    // runs an empty batch and commit.
                    while (JobProcessor.XMPPAckDataQ.size() > 0) {
                        try {
                            // Items are taken off the queue as they are read. An item that fails
                            // to bind is logged and skipped.
                            XMPPAckInfo ackInfo = JobProcessor.XMPPAckDataQ.remove(0);
                            pStmt.setString(1, ackInfo.getTimePeriod());   
                            pStmt.setInt(2, ackInfo.getSystemID());
                            pStmt.setString(3, ackInfo.getSignalIDs());
                            pStmt.addBatch();  
                            // Records what went into the batch, so a failed execute or commit can
                            // put these items back.
                            pending.add(ackInfo);
                            nCount++;
                            // Caps one transaction at 200 rows. Anything left stays queued for the
                            // next pass.
                            if (nCount == 200)
                                break;
                        } catch (Exception e) {
                            Discovery.logger.error("Exception while iterating data for update in XMPPAckThread. Message :: " + e.getMessage(), e);
                        }
                    }
                    pStmt.executeBatch();
                    MySQLConn.commit();	 
                    // Cleared right after the commit, so a SQLException from the later close does
                    // not re-queue rows already committed.
                    pending.clear();
                    pStmt.close();
                    pStmt=null;
                    Thread.sleep(500);

                    // Check for whether we have an update timer to be reported
                    long lTemp = this.lTimerUpdateUnixTime;
                    // The returned time is kept as the baseline for the next check.
                    long lReturnTime = JobProcessor.IsUpdateTimerRequired(this.lTimerUpdateUnixTime, JobProcessor.nUpdateTimerIntervalInMin);
                    if (lTemp != lReturnTime) {
                        this.lTimerUpdateUnixTime = lReturnTime;
                    }            
                } catch (SQLException ex) {
                    if (!pending.isEmpty()) {
                        // Inserting at index 0 puts the failed items back ahead of anything queued
                        // since, in their original order.
                        JobProcessor.XMPPAckDataQ.addAll(0, pending);
                    }
                    try {
                        if (MySQLConn != null) {
                            MySQLConn.rollback();
                        }
                        Thread.sleep(10000);
                    } catch (Exception Exsl) {
                        Discovery.logger.error("Exception During XMPPAckThread Sleep. Message :: " + Exsl.getMessage(), Exsl);
                    }
                    Discovery.logger.error("Exception in Inner XMPPAckThread. Message :: " + ex.getMessage(), ex);
                } catch (InterruptedException ex) {
                    try {
                        Thread.sleep(10000);
                    } catch (Exception Exsl) {
                        Discovery.logger.error("Exception During XMPPAckThread Sleep. Message :: " + Exsl.getMessage(), Exsl);
                    }
                    Discovery.logger.error("Exception in Inner XMPPAckThread. Message :: " + ex.getMessage(), ex);
                }  finally{
                    // After a failed pass pStmt still holds that pass's statement, so it is closed
                    // here before the next pass prepares a new one.
                    DBConnection.closeStatement(pStmt);
                }
            }
        } catch (Exception e) {
            Discovery.logger.error("Exception in XMPPAckThread. Message :: " + e.getMessage(), e);
        }finally{
                DBConnection.closeAll(MySQLConn, null, pStmt);
        }
    }
}
