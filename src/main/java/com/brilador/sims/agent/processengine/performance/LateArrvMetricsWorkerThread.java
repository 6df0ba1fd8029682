/*
 * Refreshes the shared last-summarized and last-replicated timestamps held by Performance from the
 * configsettings table, in a single pass of run(). setConnection must be called before run(),
 * because run() calls createStatement on that field without a null check; siteId and threadName
 * are also read inside run(). It first loads the stored summarization hour, and on MSP probe
 * installs also the replication time and interval. It then re-reads either timestamp only when the
 * clock suggests it has moved on, and on probe type 1 syncs the retain timer with
 * BSMREPORTS_RAW_INTERVAL. run() always ends by recording status 0 for its thread name and closing
 * the connection.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Worker that receives its per-run settings through the WorkerParameters setters; the injected
 * connection is closed when run() ends.
 */
public class LateArrvMetricsWorkerThread extends WorkerParameters  {
    private String customerName = "ims";
    private String threadName = "";
    /**
     * Concatenated straight into the timer SQL; defaults to site 1 when setSiteId is never called.
     */
    private int siteId = 1;
    private Connection MySQLConn = null;

    @Override
    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }

    @Override
    public void setConnection(Connection conn) {
        this.MySQLConn = conn;
    }

    @Override
    public void setSiteId(int siteId){this.siteId = siteId;}

    @Override
    public void setThreadName(String threadName){ this.threadName = threadName;}

    @Override
    public void run() {

        Statement Stmt = null;
        ResultSet rs = null;
        Calendar LastSummarizationDate = Calendar.getInstance();
        Calendar LastReplicationDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Replication interval in seconds, added to the SECOND field later; it stays 900 (15
        // minutes) on non-MSP installs or when the setting row is missing.
        int nPerfReplInterval = 900;

        long lSleepIntervalInMilliSeconds = Performance.FIVE_MINUTES_IN_MILLISECONDS;

        try {
            Stmt = MySQLConn.createStatement();

            // DATE_FORMAT normalises the stored value to the exact pattern sdf parses; with no
            // row, LastSummarizationDate stays at the current time and Performance is not updated.
            rs = Stmt.executeQuery("select DATE_FORMAT(settingvalue, '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings where settingkey = 'PREV_SUM_HOUR'");
            if (rs.next()) {
                LastSummarizationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                Performance.setM_LastSummarizedTime(LastSummarizationDate);
            }
            rs.close();

            if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE) {
                // A stored '0' is swapped for now() in SQL, so the parse below still succeeds when
                // no replication time is stored.
                rs = Stmt.executeQuery("select DATE_FORMAT(if(settingvalue = '0', now(), settingvalue), '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings where settingkey = 'REPLICATED_TIME_PERFORMANCE'");
                if (rs.next()) {
                    LastReplicationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                    Performance.setM_LastReplicatedTime(LastReplicationDate);
                }
                rs.close();

                rs = Stmt.executeQuery("select settingvalue from configsettings where settingkey = 'REPLICATION_INTERVAL_PERFORMANCE';");
                if (rs.next()) {
                    nPerfReplInterval = rs.getInt("settingvalue");
                }
                rs.close();
            }

            try {
                lSleepIntervalInMilliSeconds = Performance.FIVE_MINUTES_IN_MILLISECONDS;

                Calendar currDate = Calendar.getInstance();
                Calendar expectedPrevSummarizationDate = Calendar.getInstance();
                Calendar expectedNextSummarizationDate = Calendar.getInstance();
                Calendar expectedNextReplicationDate = Calendar.getInstance();
                // The clones keep the values loaded above as baselines, so later re-reads can be
                // compared against them to detect a change.
                Calendar oldLastSummarizationDate = (Calendar) LastSummarizationDate.clone();
                Calendar oldLastReplicationDate = (Calendar) LastReplicationDate.clone();

                // Top of the current hour, for example 14:37:12 becomes 14:00:00 on the same day.
                expectedPrevSummarizationDate.set(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DAY_OF_MONTH),
                        currDate.get(Calendar.HOUR_OF_DAY), 0, 0);
                // Relies on lenient Calendar: at 23:xx, hour 24 rolls over to 00:00 the next day.
                expectedNextSummarizationDate.set(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DAY_OF_MONTH),
                        currDate.get(Calendar.HOUR_OF_DAY) + 1, 0, 0);

                // When the BSMREPORTS_RAW_INTERVAL setting differs from the stored timer value,
                // reset the timer statuses and store the new interval
                if (DBConnection.m_nProbeType == 1) {
                    boolean bConfChanged = false;
                    int nRetainInterval = 1;
                    if (Stmt == null) Stmt = MySQLConn.createStatement();

                    // Returns 1 when the retain timer's stored value differs from
                    // BSMREPORTS_RAW_INTERVAL and 0 when equal; getBoolean reads 1 as true, and
                    // with no row bConfChanged stays false.
                    rs = Stmt.executeQuery("select if(a.timervalue = c.settingvalue, 0, 1) as OutputValue, c.settingvalue as settingvalue from " +
                            "agenttimerprofiledetails a, configsettings c where a.siteid = " + siteId + " and a.profileid = 1 and a.timerid = " +
                            Integer.toString(Performance.PERF_DATA_RETAIN_TIMERID) + " and c.settingkey = 'BSMREPORTS_RAW_INTERVAL';");
                    if (rs.next()) {
                        bConfChanged = rs.getBoolean("OutputValue");
                        nRetainInterval = rs.getInt("settingvalue");
                    }
                    rs.close();

                    // Clears the timer and profile-mapping statuses for this site, then stores the
                    // new interval so the next comparison yields 0.
                    if (bConfChanged) {
                        Stmt.executeUpdate("update agenttimerstatus set status = 0 where siteid = " + siteId + " and timerid = " + Integer.toString(Performance.PERF_DATA_RETAIN_TIMERID) + ";");
                        Stmt.executeUpdate("update agenttimerprofilemapping set status = 0 where siteid = " + siteId + ";");
                        Stmt.executeUpdate("update agenttimerprofiledetails set timervalue = " + nRetainInterval + " where siteid = " + siteId +
                                " and timerid = " + Integer.toString(Performance.PERF_DATA_RETAIN_TIMERID) + ";");
                    }
                }
                // Re-reads only when the current top of hour differs from the loaded summarization
                // hour, for example stored 13:00 and now 14:05.
                if (expectedPrevSummarizationDate.getTimeInMillis() != oldLastSummarizationDate.getTimeInMillis()) {
                    if (Stmt == null) Stmt = MySQLConn.createStatement();

                    rs = Stmt.executeQuery("select DATE_FORMAT(settingvalue, '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings where settingkey = 'PREV_SUM_HOUR'");
                    if (rs.next()) {
                        LastSummarizationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                    }
                    rs.close();

                    // Performance is only updated when the database value differs from the
                    // baseline.
                    if (oldLastSummarizationDate.getTimeInMillis() != LastSummarizationDate.getTimeInMillis()) {
                        // Update summarization time in Performance
                        Performance.setM_LastSummarizedTime(LastSummarizationDate);
                    }
                }
                // Lenient Calendar normalises the added seconds, for example last replication
                // 10:50:00 plus 900 seconds becomes 11:05:00.
                expectedNextReplicationDate.set(oldLastReplicationDate.get(Calendar.YEAR), oldLastReplicationDate.get(Calendar.MONTH), oldLastReplicationDate.get(Calendar.DAY_OF_MONTH),
                        oldLastReplicationDate.get(Calendar.HOUR_OF_DAY), oldLastReplicationDate.get(Calendar.MINUTE), oldLastReplicationDate.get(Calendar.SECOND) + nPerfReplInterval);
                // Re-reads the replication time only on MSP probes, and only once the current time
                // is strictly past that due time.
                if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE && (currDate.getTimeInMillis() - expectedNextReplicationDate.getTimeInMillis()) > 0) {
                    if (Stmt == null) Stmt = MySQLConn.createStatement();

                    rs = Stmt.executeQuery("select DATE_FORMAT(if(settingvalue = '0', now(), settingvalue), '%Y-%m-%d %H:%i:%s') as OutputValue from configsettings where settingkey = 'REPLICATED_TIME_PERFORMANCE'");
                    if (rs.next()) {
                        LastReplicationDate.setTime(sdf.parse(rs.getString("OutputValue")));
                    }
                    rs.close();

                    if (oldLastReplicationDate.getTimeInMillis() != LastReplicationDate.getTimeInMillis()) {
                        // Update replication time in Performance
                        Performance.setM_LastReplicatedTime(LastReplicationDate);
                    }
                }
                // Takes the smaller of five minutes and the time left until the next hour, for
                // example at 14:58:00 this gives 120000 ms.
                if ((expectedNextSummarizationDate.getTimeInMillis() - currDate.getTimeInMillis()) < lSleepIntervalInMilliSeconds) {
                    lSleepIntervalInMilliSeconds = expectedNextSummarizationDate.getTimeInMillis() - currDate.getTimeInMillis();
                }

                // Narrows the value further to the time left until the next replication; it goes
                // negative when that due time has already passed.
                if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE && (expectedNextReplicationDate.getTimeInMillis() - currDate.getTimeInMillis() < lSleepIntervalInMilliSeconds)) {
                    lSleepIntervalInMilliSeconds = expectedNextReplicationDate.getTimeInMillis() - currDate.getTimeInMillis();
                }

                // The 500 ms floor catches zero or negative results from due times already passed.
                if (lSleepIntervalInMilliSeconds < 500)
                    lSleepIntervalInMilliSeconds = 500;
            }
            catch (Exception ex) {
                // Catches failures of the refresh stage under its own log message; control still
                // reaches the finally block.
                Discovery.logger.error("LateArrvMetrics:: Exception while processing!! Message: " + ex.getMessage(), ex);
            }

        }
        catch(SQLException | ParseException ex){
            // Covers SQL and parse failures of the initial reads; other runtime exceptions, such
            // as a null connection, are not caught here, but the finally block still runs.
            Discovery.logger.error("LateArrvMetrics:: General exception caught!! Message: " + ex.getMessage(), ex);
        }
        finally{
            // Runs on every exit path: records 0 under this thread's name in the launcher's shared
            // map, then closes the connection, result set and statement together.
            WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }

    }
}
