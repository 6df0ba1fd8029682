/*
 * Tracks which profiles are due for data collection, using one MySQL connection that the
 * constructor opens through MySqlConnection and keeps in Conn for every other method.
 * getInventoryNodes picks the enabled profiles that are due or pending and marks each as in
 * progress (status 2) with a fresh attempt time. UpdateInventoryStatus later records the outcome
 * as status 1 or -1 with a description, and ExecutableRestartInventory returns in-progress rows to
 * pending. The constructor must succeed before the other methods can work, and DBClose releases
 * the connection.
 */
package dbi;

import com.brilador.sims.Util.PasswordVaultUtil;
import Util.ProfileDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InventoryDb {

    /**
     * Stays null when the constructor cannot connect; the isClosed checks in the other methods
     * then throw, and their catch blocks only log.
     */
    private Connection Conn;
    public static Logger logger;

    static String logFile = "../Config/Conf_McAfee.properties";

    static {
        // Runs once at class load, calling loadLogFile on the path before the logger is fetched.
        PasswordVaultUtil.loadLogFile(logFile);
        logger = LogManager.getLogger(InventoryDb.class.getName());
    }

    public InventoryDb() {
        try {
            MySqlConnection mySqlConnection = new MySqlConnection();
            // createConnection gives 1 for an open connection, 0 for a closed one and -1 on an
            // exception; only a positive result stores the connection.
            int nRet = mySqlConnection.createConnection();

            if (nRet > 0) {
                Conn = mySqlConnection.getConnection();

                if (!Conn.isClosed()) {
                    logger.info("Database connected successfully");
                }
            } else {
                logger.error("Unable to Connect to Database");

            }

        } catch (Exception e) {
            // Failures are only logged, so a constructed object may hold no connection.
            logger.error("Exception in InventoryDB :", e);
        }
    }

    public Connection getConnection() {
        return Conn;
    }

    public void DBClose() {
        try {
            if (Conn != null) {
                Conn.close();
            }
        } catch (SQLException ex) {
            logger.error("Exception in DBClose :", ex);
        }
    }

    /**
     * Status 1 maps to a success description, -1 to a failure description, and any other value,
     * such as 0 or 2, to an empty one. LastCollectionTime takes the database's now(). The profile
     * ID is bound as a parameter, while status and description are written into the SQL text.
     * Nothing happens when the connection is closed.
     */
    public void UpdateInventoryStatus(String strProfileId, int nStatus) {

        PreparedStatement stmt = null;
        try {
            if (Conn.isClosed() == false) {
                String Error = "";
                if (nStatus == 1) {
                    Error = "Data Collection Success";
                } else if (nStatus == -1) {
                    Error = "Data Collection Failed";
                } else {
                    Error = "";
                }
                stmt = Conn.prepareStatement("Update mcafeeconfig_master Set Status=" + nStatus + ", LastCollectionTime =now(), ErrorDescription='" + Error + "' where ProfileID=?");
                stmt.setString(1, strProfileId);
                stmt.execute();
            }
        } catch (Exception e) {
            logger.error("Exception in UpdateInventoryStatus :", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.error("Exception in UpdateInventoryStatus :", ex);
                return;
            }
        }
    }

    //resets profiles left in progress (status 2) back to pending (status 0)
    public boolean ExecutableRestartInventory() {
        boolean status = false;
        Statement stmt = null;
        try {
            if (Conn.isClosed() == false) {
                stmt = Conn.createStatement();
                // execute returns false for an update, so status is overwritten with true. The
                // method returns true whenever the update ran, even with no matching rows, and
                // false when the connection was closed or the update threw.
                status = stmt.execute("Update mcafeeconfig_master  SET Status =0 where Status=2");
                status = true;
            }
        } catch (Exception e) {
            logger.error("Exception in ExecutableRestartInventory : ", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.error("Exception in ExecutableRestartInventory : ", ex);
                // A failure to close the statement returns false even after a successful update.
                return false;
            }
        }
        return status;
    }

    /**
     * Returns the qualifying profiles, already marked in progress, or a zero-length array when
     * none qualify. It returns null when the connection is closed or any step throws.
     */
    public ProfileDetails[] getInventoryNodes() {
        ProfileDetails[] profiles = null;
        Statement stmt = null;
        Statement intStat = null;
        ResultSet result = null;
        int nCount = -1;
        try {
            if (Conn.isClosed() == false) {
                stmt = Conn.createStatement();
                // An enabled row qualifies when its TimeInterval seconds have passed since
                // LastAttemptTime, or when it is pending (status 0).
                result = stmt.executeQuery("SELECT count(*) as count FROM mcafeeconfig_master where (TIMESTAMPDIFF(SECOND,LastAttemptTime,now()) > TimeInterval or status = 0) and IsEnabled = 1");
                if (result.next()) {
                    nCount = result.getInt("count");
                    if (result != null) {
                        result.close();
                    }

                    // The array is sized from the count, but rows can change before the second
                    // query; the loop stops at nCount. For example, a count of 3 with only 2 rows
                    // returned leaves profiles[2] null.
                    profiles = new ProfileDetails[nCount];

                    if (nCount > 0) {
                        // Reusing stmt here works because its first ResultSet was already closed.
                        result = stmt.executeQuery("SELECT Profileid FROM mcafeeconfig_master where (TIMESTAMPDIFF(SECOND,LastAttemptTime,now()) > TimeInterval or status = 0) and IsEnabled = 1");
                        int i = 0;
                        while (i < nCount && result.next()) {
                            logger.info("Selected Inventory ProfileID -->  " + result.getString(1));
                            profiles[i] = new ProfileDetails();

                            profiles[i].setProfileId(result.getString(1));
                            // A separate Statement is needed: executing on stmt would close the
                            // ResultSet being iterated.
                            intStat = Conn.createStatement();
                            // Status 2 and a new LastAttemptTime remove the row from the filter
                            // until TimeInterval seconds pass again; with TimeInterval 300, the
                            // row qualifies again after 300 seconds.
                            intStat.execute("Update mcafeeconfig_master set status=2,LastAttemptTime = now() where ProfileID =" + result.getString(1));
                            intStat.close();
                            i++;
                        }
                        if (result != null) {
                            result.close();
                        }
                    } else {
                        // When nothing is due, the call blocks for 100000 ms (100 s) before
                        // returning the zero-length array.
                        Thread.sleep(100000);
                        logger.info("Waiting for new Entry");
                    }

                }
            }
        } catch (Exception e) {
            logger.error("Exception in getInventoryNodes :", e);
            // The partial array is discarded, so the caller gets null.
            profiles = null;
        } finally {
            try {
                // result may already be closed; closing a closed ResultSet or Statement has no
                // effect in JDBC.
                if (result != null) {
                    result.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (intStat != null) {
                    intStat.close();
                }
            } catch (SQLException ex) {
                logger.error("Exception in getInventoryNodes :", ex);
                return null;
            }
        }
        return profiles;

    }

}
