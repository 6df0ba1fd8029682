/*
 * Runs as a background thread that, every five minutes, finds systems whose last ping response is
 * at or after a stored time and updates their inventory master operations. run keeps one
 * connection, replacing it when it is missing, closed or invalid, and passes it to
 * UpdateIMOOperation. That method reads the start time from a properties file under the installed
 * path and queries PingCollectionDetails in time order. It calls
 * DiscoveryEngine.UpdateInventoryMasterOperation twice per system, then writes the latest time
 * seen back to the same file so the next pass resumes from there.
 */
package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/*
 Periodically reads the systems that responded to ping since the last
 recorded ping time and updates their inventory master operations.
 */
public class UpdateIMOperationThread extends Thread {

    @Override
    public void run() {
        Discovery.logger.info("UpdateIMOperationThread Thread Started");
        Connection conn = null;
        // Never exits; a failed pass is logged and retried on the next cycle, with a fresh
        // connection if the old one is no longer usable.
        while (true) {

            try {
                if (conn == null || conn.isClosed() || (!DBConnection.isValidConnection(conn))) {
                    DBConnection.closeConnection(conn);
                    DBConnection connSims = new DBConnection();
                    conn = connSims.getConnection();
                }

                UpdateIMOOperation(conn);
            } catch (Exception ex) {
                Discovery.logger.error("Exception in UpdateIMOperation Thread" + ex, ex);
            } finally {
                try {
                    // Sleeping in finally makes the wait follow both successful and failed passes;
                    // an interrupt is only logged, so the loop goes on.
                    Thread.sleep(300000); // perform once every 5 minute                    
                } catch (Exception ex) {
                    Discovery.logger.error("Exception caught in UpdateIMOperation Thread" + ex, ex);
                }
            }
        }
    }

    void UpdateIMOOperation(Connection MySQLConn) {
        PreparedStatement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        Discovery.logger.info("UpdateIMOOperation Entry");
        String strTime = "";
        int nIsRecordsPresent = -1;
        // Properties file that stores the last processed ping time

        Properties props = new Properties();
        try {
            // Site 1 returns at once and leaves the stored time untouched.
            if (DBConnection.nSiteID == 1) {
                return;
            }
            String strInstalledPath = DBConnection.installedPath;
            // For example, C:\App\ConsoleManagement becomes C:/App, which is the base the
            // properties path is built on.
            strInstalledPath = strInstalledPath.replace("\\", "/").replace("/ConsoleManagement", "");
            // If the file cannot be opened, the exception skips the query, so no system is updated
            // in that pass.
            try (FileInputStream propsIn = new FileInputStream(strInstalledPath + "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/jobprocessing/IMOOperation.properties")) {
                props.load(propsIn);
            }

            if (props.getProperty("LastPingTime") != null) {
                strTime = props.getProperty("LastPingTime");
                Discovery.logger.info("IMO strTime" + strTime);
            } else {
                strTime = "0000-00-00 00:00:00";
            }
            // Scroll-insensitive so rs.previous() can step back after the loop; the >= bound means
            // rows at exactly the stored time are processed again on the next pass.
            stmt = MySQLConn.prepareStatement("Select SystemID, LastResponseTime from PingCollectionDetails where LastResponseTime >= ? order by LastResponseTime", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt1 = MySQLConn.createStatement();
            Discovery.logger.info("Select SystemID, LastResponseTime from PingCollectionDetails where LastResponseTime >= '" + strTime + "' order by LastResponseTime");
            stmt.setString(1, strTime);
            rs = stmt.executeQuery();
            while (rs.next()) {
                nIsRecordsPresent = 1;
                Discovery.logger.info("" + rs.getInt("SystemID"));
                // Each system gets operation 5 and then operation 2, in that order.
                DiscoveryEngine.UpdateInventoryMasterOperation(5, rs.getInt("SystemID"), MySQLConn, DBConnection.nSiteID, "ims");

                DiscoveryEngine.UpdateInventoryMasterOperation(2, rs.getInt("SystemID"), MySQLConn, DBConnection.nSiteID, "ims");

            }
            Discovery.logger.info("IMO Operation Completed");
            // Store the response time of the last row as the new starting point
            if (nIsRecordsPresent == 1) {
                // Once next() returns false the cursor sits after the last row, so previous()
                // lands on the last row, which holds the latest time because of the ascending
                // order.
                if (rs.previous()) {
                    strTime = rs.getString("LastResponseTime");
                    props.put("LastPingTime", strTime);
                    try (FileOutputStream propsOut = new FileOutputStream(strInstalledPath+"/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/jobprocessing/IMOOperation.properties")) {
                        props.store(propsOut, null);
                    }
                    Discovery.logger.info("IMO Operation Writing compelted");
                }
            }

            rs.close();
            stmt1.close();
            stmt.close();

        } catch (Exception ex) {
            Discovery.logger.error("UpdateIMOOperation :: Exception" + ex, ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt1);
            DBConnection.closeAll(null, null, stmt);
        }
        Discovery.logger.info("UpdateIMOOperation Exit");
    }
}
