/*
 * Runs as a thread that polls the threshold-action table every five seconds for enabled profiles
 * that are in the init poll state and due again. It marks each one as picked and hands it to a
 * pool of AlertProcessWorker tasks. The poll state lives in the pollstate column, so the state
 * values below are shared with any code that updates that column. Before the loop starts, rows
 * left in the pick or progress state are reset to init so that a restart does not strand them.
 * Setup errors end the thread, while errors inside one poll are logged and the loop continues.
 */
package com.brilador.sims.logmonalert;

import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.ThreadManager.ThreadPool;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Polls the enabled alert profiles and hands them over to worker threads.
 */
public class LogmonAlert extends Thread {
    public static final int ESLogmonArchivalType = 1;
    // Polling state definitations.
    public static final int PollInitState = 0;
    public static final int PollPickState = 1;
    public static final int PollProgressState = 2;

    private static final int ProfileEnabled = 1;

    // List of supported type.
    public static final int NETFLOW      = 1;
    public static final int SYSLOG       = 2;
    public static final int EVENTLOG     = 3;
    public static final int SNMPTRAPS    = 4;
    public static final int CUSTOMLOG    = 5;
    public static final int SFLOW        = 6;
    
    // List of allowed (supported) types.
    public static final int[] SUPPORTS = {NETFLOW, SFLOW};

    @Override
    public void run() {
        // Default worker count and also the floor: the configured value is used only when it is
        // larger.
        int nWorkerCount = 5;

        try {
            // Fetching the worker count.
            String Workers = LogAnalyzerMain.mysqlCon.getConfigSettingValue("LOGANALYZER_NETFLOW_ALERTWORKER");
            // For a setting of "8" the pool gets 8 workers, and for "3" it keeps 5. A null or
            // non-numeric setting throws NumberFormatException, which the outer catch handles by
            // ending run(), so the thread stops.
            nWorkerCount = Integer.parseInt(Workers) > nWorkerCount ? Integer.parseInt(Workers) : nWorkerCount;

            // Initializing the threadmanager.
            ThreadPool ThreadPool = new ThreadPool(nWorkerCount);

            // Reset the status in case of any anomalies.
            String strSQL = "UPDATE loganalyzer_thresoldactiondetails SET pollstate = 0"
                    + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and pollstate in ("+ LogmonAlert.PollPickState +", "+ LogmonAlert.PollProgressState +");";
            // Runs once per thread start, before the first poll.
            LogAnalyzerMain.mysqlCon.executeSQL(strSQL);

            // Logmonitoring loop(5 seconds interval) 
            while (true) {
                try {
                    // Column order fixes the indexes used below: 0 ruleID, 1 thresholdno, 2 type,
                    // 3 isdefault.
                    ArrayList<String> Columns = new ArrayList<>();
                    ArrayList<ArrayList<String>> Rows = new ArrayList<>();
                    Columns.add("ruleID");
                    Columns.add("thresholdno");
                    Columns.add("type");
                    Columns.add("isdefault");
                    // Get all pending(init) profiles for processing.
                    strSQL = "SELECT lta.ruleID as ruleID, lta.thresholdno as thresholdno, ltm.type as type, ltm.isdefault as isdefault"
                            + " from loganalyzer_thresoldactiondetails lta inner join loganalyzer_thresoldmaster ltm ON lta.siteID = ltm.siteID and lta.ruleID = ltm.ruleID"
                            + " WHERE lta.siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID
                            + " and lta.pollstate = " + LogmonAlert.PollInitState 
                            + " and (lta.pollfinishtime = '0000-00-00 00:00:00' or"
                            + " (TIMESTAMPDIFF (SECOND, lta.pollfinishtime, now()) >= (lta.conditioninterval * 60)))"
                            + " and ltm. profilestatus = " + LogmonAlert.ProfileEnabled + ";";
                    LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL, Columns, Rows);

                    for (ArrayList<String> Row : Rows) {
                        // Update the status of each profile.
                        strSQL = "UPDATE loganalyzer_thresoldactiondetails SET pollstate = " + LogmonAlert.PollPickState
                                + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID 
                                + " and ruleID = " + Row.get(0)
                                + " and thresholdno = " + Row.get(1) + ";";
                        // Marking the row before the worker is queued keeps the next poll, five
                        // seconds later, from picking it again, since the query only selects rows
                        // in the init state.
                        LogAnalyzerMain.mysqlCon.executeSQL(strSQL);

                        // Fetching the details of each profile.
                        int ruleID = Integer.parseInt(Row.get(0));
                        int thresholdNo = Integer.parseInt(Row.get(1));
                        int type = Integer.parseInt(Row.get(2));
                        // Any value above zero counts as default.
                        boolean isdefault = Integer.parseInt(Row.get(3)) > 0 ? true : false;

                        // Dumping the details for debugging.
                        LogAnalyzerMain.logger.info(" ********** Starting AlertProcessWorker : RULEID =" + ruleID + " NO:" + thresholdNo 
                                + " type:" + type + " isdefault:" + isdefault);
                        
                        // Handing each picked profile over to the worker pool.
                        AlertProcessWorker work = new AlertProcessWorker(ruleID, thresholdNo, type, isdefault);
                        ThreadPool.assign(work);
                    }
                } catch (Exception ex) {
                    LogAnalyzerMain.logger.error("LogmonAlert:: Exception caught. Message: " + ex);
                }

                // Polling interval sleeps for 5 seconds.
                try {
                    Thread.sleep(5000);
                } catch (Exception ex) {
                    LogAnalyzerMain.logger.error("LogmonAlert:: Exception caught during sleep. Message: " + ex);
                }
            }
        } catch (NoSuchElementException | NumberFormatException ex) {
            LogAnalyzerMain.logger.error("LogmonAlert:: Exception caught. Message: " + ex);
        }
    } // end of run() method.
}
