/*
 * Runs forever, reloading all RefGUID-to-Data rows of Agent_Data_Details into the shared
 * Discovery.DiscoveryQueue every two minutes and reporting its self-health timer. Each pass opens
 * and closes its own connection, and a failing pass is logged without ending the loop.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DiscoveryTopicThread extends Thread {

    @Override
    public void run() {
        Connection conn = null;

        try {

            Statement stmt = null;
            ResultSet rs = null;
            while (true) {

                try {

                    conn = new DBConnection().getConnection();
                    stmt = conn.createStatement();
                    // The queue is cleared before reloading, so rows deleted from the table drop
                    // out of it.
                    Discovery.DiscoveryQueue.clear();
                    rs = stmt.executeQuery("select  RefGUID, Data from Agent_Data_Details");
                    while (rs.next()) {
                        Discovery.DiscoveryQueue.put(rs.getString("RefGUID"), rs.getString("Data"));
                    }
                    rs.close();

                    JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_DISCOVERY_TOPIC_THREAD, conn);
                    Discovery.logger.info("DiscoveryTopicThread thread is sleeping.");

                } catch (Exception ex) {
                    Discovery.logger.error("Excepting during the DiscoveryTopicThread" + ex.getMessage(), ex);
                } finally {

                    try {
                        // The nested finally makes the 120000 ms sleep happen even if closing
                        // throws; an interrupted sleep is only logged and the loop continues.
                        DBConnection.closeAll(conn, rs, stmt);
                    } finally {
                        try {
                            Thread.sleep(2 * 60 * 1000);
                        } catch (Exception ex) {
                            Discovery.logger.error("Error in thread sleep of DiscoveryTopicThread" + ex.getMessage(), ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Discovery.logger.error("Excepting during the DiscoveryTopicThread" + ex.getMessage(), ex);
        }
    }

}
