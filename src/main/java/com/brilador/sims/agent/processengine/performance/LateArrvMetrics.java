/*
 * Runs as a background thread that keeps the last summarized hour and last replication time held
 * by Performance in step with the configsettings table. It loads both times once at start, then
 * loops forever. On probe type 1, each pass resets a retention timer when its stored value differs
 * from the configured raw interval. It re-reads the summarized hour once the clock has moved into
 * a new hour, and on MSP probe installs it re-reads the replication time once the configured
 * interval has passed. Each pass then closes its database objects and sleeps until the nearest of
 * the next hour, the next expected replication, or five minutes.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LateArrvMetrics extends Thread {

    @Override
    public void run() {
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;
        Calendar LastSummarizationDate = Calendar.getInstance();
        Calendar LastReplicationDate = Calendar.getInstance();
        Calendar currDate = Calendar.getInstance();
        Calendar expectedPrevSummarizationDate = Calendar.getInstance();
        Calendar expectedNextSummarizationDate = Calendar.getInstance();
        Calendar expectedNextReplicationDate = Calendar.getInstance();
        // These start as aliases of the live calendars; each pass replaces them with clones,
        // because setTime mutates the live calendars and an alias would always compare equal to
        // the re-read value.
        Calendar oldLastSummarizationDate = LastSummarizationDate;
        Calendar oldLastReplicationDate = LastReplicationDate;
        // The pattern matches the DATE_FORMAT output '%Y-%m-%d %H:%i:%s' used by every query, so
        // the returned strings parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Replication interval in seconds: 900 unless the setting row is read, which happens only
        // on MSP probe installs.
        int nPerfReplInterval = 60 * 15;
        // Five minutes, the longest any single sleep can be.
        long lSleepIntervalInMilliSeconds = 1000 * 60 * 5;
        // A SQL or parse failure in this setup ends the thread, since the loop is reached only
        // after it; failures inside the loop are caught per pass.
        try {
            MySQLConn = new DBConnection().getConnection();
            Stmt = MySQLConn.createStatement();
            rs = Stmt.executeQuery("select DATE_FORMAT(settingvalue, '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings"
                    + " where settingkey = 'PREV_SUM_HOUR'");
            if (rs.next()) {
                LastSummarizationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                Performance.setM_LastSummarizedTime(LastSummarizationDate);
            }
            rs.close();
            if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE) {
                // A stored '0' is replaced by the database's now(), so a probe with no replication
                // yet starts its interval from the current time.
                rs = Stmt.executeQuery("select DATE_FORMAT(if(settingvalue = '0', now(), settingvalue), '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings"
                        + " where settingkey = 'REPLICATED_TIME_PERFORMANCE'");
                if (rs.next()) {
                    LastReplicationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                    Performance.setM_LastReplicatedTime(LastReplicationDate);
                }
                rs.close();
                rs = Stmt.executeQuery("select settingvalue from configsettings"
                        + " where settingkey = 'REPLICATION_INTERVAL_PERFORMANCE';");
                if (rs.next()) {
                    nPerfReplInterval = rs.getInt("settingvalue");
                }
                rs.close();
            }
            while (true) {
                try {
                    // Reset every pass because the previous pass may have shortened it.
                    lSleepIntervalInMilliSeconds = 1000 * 60 * 5;
                    currDate = Calendar.getInstance();
                    expectedPrevSummarizationDate = Calendar.getInstance();
                    expectedNextSummarizationDate = Calendar.getInstance();
                    expectedNextReplicationDate = Calendar.getInstance();
                    oldLastSummarizationDate = (Calendar) LastSummarizationDate.clone();
                    oldLastReplicationDate = (Calendar) LastReplicationDate.clone();
                    // Copies the current date and hour with minutes and seconds zeroed, e.g.
                    // 14:37:10 gives 14:00:00 and the next hour 15:00:00; at 23:xx the hour 24
                    // rolls into the next day through Calendar's lenient normalization.
                    expectedPrevSummarizationDate.set(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH),
                            currDate.get(Calendar.DAY_OF_MONTH), currDate.get(Calendar.HOUR_OF_DAY), 0, 0);
                    expectedNextSummarizationDate.set(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH),
                            currDate.get(Calendar.DAY_OF_MONTH), currDate.get(Calendar.HOUR_OF_DAY) + 1, 0, 0);

                    /*Changing necessary monitor status to 0 i.e. disable the monitor for this probe type
                    when agenttimerprofiledetails retention schedule does not match with configsettings retention schedule
                    */
                    if (DBConnection.m_nProbeType == 1) {
                        boolean bConfChanged = false;
                        int nRetainInterval = 1;
                        // The connection is closed at the end of every pass, so from the second
                        // pass on this reopens it.
                        if (MySQLConn == null || MySQLConn.isClosed() || DBConnection.isValidConnection(MySQLConn) == false) {
                            MySQLConn = new DBConnection().getConnection();
                        }
                        if (Stmt == null) {
                            Stmt = MySQLConn.createStatement();
                        }
                        // Yields 1 when the retention timer value for profile 1 differs from
                        // BSMREPORTS_RAW_INTERVAL, together with the configured interval.
                        rs = Stmt.executeQuery("select if(a.timervalue = c.settingvalue, 0, 1) as OutputValue,"
                                + " c.settingvalue as settingvalue from agenttimerprofiledetails a, configsettings c"
                                + " where a.siteid = " + DBConnection.nSiteID + " and a.profileid = 1 and a.timerid = "
                                + Performance.PERF_DATA_RETAIN_TIMERID + " and c.settingkey = 'BSMREPORTS_RAW_INTERVAL';");
                        if (rs.next()) {
                            // The 0/1 flag reads as false/true; with no matching row the defaults
                            // (false, 1) stay and nothing is updated.
                            bConfChanged = rs.getBoolean("OutputValue");
                            nRetainInterval = rs.getInt("settingvalue");
                        }
                        rs.close();
                        // Disables the timer status and all of the site's profile mappings, then
                        // stores the configured interval as the timer value, so the next pass
                        // finds them equal and does not repeat the updates.
                        if (bConfChanged) {
                            Stmt.executeUpdate("update agenttimerstatus set status = 0"
                                    + " where siteid = " + DBConnection.nSiteID
                                    + " and timerid = " + Performance.PERF_DATA_RETAIN_TIMERID + ";");
                            Stmt.executeUpdate("update agenttimerprofilemapping set status = 0"
                                    + " where siteid = " + DBConnection.nSiteID + ";");
                            Stmt.executeUpdate("update agenttimerprofiledetails"
                                    + " set timervalue = " + nRetainInterval
                                    + " where siteid = " + DBConnection.nSiteID
                                    + " and timerid = " + Performance.PERF_DATA_RETAIN_TIMERID + ";");
                        }
                    }

                    // Queries only while the current hour start differs from the last known
                    // summarized hour, so after the summarizer records the new hour this is
                    // skipped until the next hour begins.
                    if (expectedPrevSummarizationDate.getTimeInMillis() != oldLastSummarizationDate.getTimeInMillis()) {
                        if (MySQLConn == null || MySQLConn.isClosed()) {
                            MySQLConn = new DBConnection().getConnection();
                        }
                        if (Stmt == null) {
                            Stmt = MySQLConn.createStatement();
                        }

                        rs = Stmt.executeQuery("select DATE_FORMAT(settingvalue, '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings"
                                + " where settingkey = 'PREV_SUM_HOUR'");
                        if (rs.next()) {
                            LastSummarizationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                        }
                        rs.close();
                        // Performance is told only on a change, judged against the clone taken at
                        // the start of the pass.
                        if (oldLastSummarizationDate.getTimeInMillis() != LastSummarizationDate.getTimeInMillis()) {
                            Performance.setM_LastSummarizedTime(LastSummarizationDate);
                        }
                    }

                    // Replication status check
                    expectedNextReplicationDate.set(oldLastReplicationDate.get(Calendar.YEAR),
                            oldLastReplicationDate.get(Calendar.MONTH), oldLastReplicationDate.get(Calendar.DAY_OF_MONTH),
                            oldLastReplicationDate.get(Calendar.HOUR_OF_DAY), oldLastReplicationDate.get(Calendar.MINUTE),
                            oldLastReplicationDate.get(Calendar.SECOND) + nPerfReplInterval);
                    // Re-reads only once the current time is past that expected time, e.g. at
                    // 14:50 with an expected time of 14:45.
                    if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE && currDate.getTimeInMillis() - expectedNextReplicationDate.getTimeInMillis() > 0) {
                        if (MySQLConn == null || MySQLConn.isClosed()) {
                            MySQLConn = new DBConnection().getConnection();
                        }
                        if (Stmt == null) {
                            Stmt = MySQLConn.createStatement();
                        }
                        rs = Stmt.executeQuery("select DATE_FORMAT(if(settingvalue = '0', now(), settingvalue), '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings"
                                + " where settingkey = 'REPLICATED_TIME_PERFORMANCE'");
                        if (rs.next()) {
                            LastReplicationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                        }
                        rs.close();
                        if (oldLastReplicationDate.getTimeInMillis() != LastReplicationDate.getTimeInMillis()) {
                            Performance.setM_LastReplicatedTime(LastReplicationDate);
                        }
                    }

                    // The sleep becomes the smallest of five minutes, the time until the next hour
                    // and, on MSP probes, the time until the expected replication; e.g. at
                    // 14:58:20 it shrinks to about 100 s.
                    if (expectedNextSummarizationDate.getTimeInMillis() - currDate.getTimeInMillis() < lSleepIntervalInMilliSeconds) {
                        lSleepIntervalInMilliSeconds = expectedNextSummarizationDate.getTimeInMillis() - currDate.getTimeInMillis();
                    }

                    if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE && expectedNextReplicationDate.getTimeInMillis() - currDate.getTimeInMillis() < lSleepIntervalInMilliSeconds) {
                        lSleepIntervalInMilliSeconds = expectedNextReplicationDate.getTimeInMillis() - currDate.getTimeInMillis();
                    }
                    // An overdue replication time makes the difference negative, which
                    // Thread.sleep rejects; the 500 ms floor keeps the value valid and the passes
                    // at least that far apart.
                    if (lSleepIntervalInMilliSeconds < 500) {
                        lSleepIntervalInMilliSeconds = 500;
                    }
                } catch (Exception ex) {
                    Discovery.logger.error("LateArrvMetrics:: Exception while processing!! Message: " + ex.getMessage(), ex);
                } finally {
                    // Closing and nulling here makes every pass start without a connection or
                    // statement, which the null and closed checks above then recreate.
                    DBConnection.closeAll(MySQLConn, rs, Stmt);
                    rs = null;
                    Stmt = null;
                    MySQLConn = null;
                }
                // An interrupt is only logged; the loop carries on with the next pass.
                try {
                    Thread.sleep(lSleepIntervalInMilliSeconds);
                } catch (InterruptedException ex) {
                    Discovery.logger.error("LateArrvMetrics:: Exception on thread sleep!! Message: " + ex.getMessage(), ex);
                }
            }
        } catch (SQLException | ParseException ex) {
            // Reached only from the setup queries, since each loop pass catches its own exceptions
            // and the loop has no exit.
            Discovery.logger.error("LateArrvMetrics:: General exception caught!! Message: " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
    }
}
