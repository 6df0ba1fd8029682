/*
 * Evaluates one flow-traffic threshold rule per run and records an alert when the rule trips.
 * run() marks the rule's loganalyzer_thresoldactiondetails row as polling, and readconfiguration()
 * loads the rule from MySQL into m_AlertObj. For NETFLOW or SFLOW rules, traffic is then fetched
 * through LogAnalyzerMain.esCon and compared with the configured condition. A breach becomes an
 * alert only once the tolerated counter in the same row passes the tolerance count, and each run
 * increments or resets that counter with an UPDATE. Alerts are built by setTemplateData,
 * addDataRecord and setTabularData and passed to insertAlertList, while default rules instead
 * report each configured host that shows no flow hits.
 */
package com.brilador.sims.logmonalert;

import com.brilador.sims.elasticsearch.ESUtil;
import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.util.NumberRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Each instance is tied to one ruleID and thresholdno pair through its constructor arguments. The
 * site is not stored in a field; it is read from LogAnalyzerMain.mysqlCon.m_nSiteID every time a
 * query string is built.
 */
public class AlertProcessWorker implements Runnable {

    /**
     * Together with the site ID, these two values identify the loganalyzer_thresoldactiondetails
     * row that every UPDATE in this class targets.
     */
    private final int m_ruleID;
    private final int m_thresholdNo;
    /**
     * Checked against LogmonAlert.SUPPORTS, NETFLOW and SFLOW, and also used as the type filter in
     * the master-row query and the default-host query.
     */
    private final int m_AlertType;
    /**
     * Selects default-rule behaviour. The host list then comes from loganalyzer_filtersettings,
     * and silent hosts are reported instead of comparing a value with a threshold.
     */
    private final boolean m_Default;
    /**
     * Filled in place by readconfiguration(). run() reads it only after that method has
     * overwritten the fields it uses.
     */
    private final ThresholdConfiguration m_AlertObj;

    /**
     * Only stores the identifiers. No database or search work happens until run() is called.
     */
    public AlertProcessWorker(int ruleID, int thresholdNo, int AlertType, boolean isDefault) {
        m_AlertObj = new ThresholdConfiguration();

        m_ruleID = ruleID;
        m_thresholdNo = thresholdNo;
        m_AlertType = AlertType;
        m_Default = isDefault;
    }

    /**
     * Marks the threshold row as polling, evaluates it, then marks it finished. The closing update
     * runs in finally, so a rule whose evaluation throws is polled again after its interval.
     */
    @Override
    public void run() {

        try {
            // pollstate is set to 2 before any other step of the evaluation. finally sets it back
            // to 0 even when this UPDATE itself throws.
            String strSQL = "UPDATE loganalyzer_thresoldactiondetails SET pollstarttime = now(), pollstate = 2 WHERE siteID = "
                    + LogAnalyzerMain.mysqlCon.m_nSiteID
                    + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
            LogAnalyzerMain.mysqlCon.executeSQL(strSQL);

            boolean support = false;
            // A linear search that stops at the first match. If SUPPORTS is empty, support stays
            // false and only the error below is logged.
            for (int AlertType : LogmonAlert.SUPPORTS) {
                support = (m_AlertType == AlertType);
                if (support) {
                    break;
                }
            }

            // Only supported types read their configuration. After that, only NETFLOW and SFLOW
            // are evaluated; any other supported type goes straight to finally.
            if (support) {
                readconfiguration();
                LogAnalyzerMain.logger.info(" ************ Read configuration :: " + m_AlertObj.toString());
                // An empty hostFilter (no rows from the system query in readconfiguration) skips
                // evaluation entirely, so tolerated is left as it was.
                if ((m_AlertType == LogmonAlert.NETFLOW)
                        && (m_AlertObj.hostFilter.length > 0)) {

                    // FlowType serves only as the label for the Flow_Type macro and the Flow_Type
                    // column.
                    String FlowType = "netflow";
                    // The window covers every tolerated interval plus the current one. For
                    // example, condtionalInterval 5 and toloranceCount 2 give interval 3 and
                    // minutes 15.
                    int interval = ((m_AlertObj.toloranceCount) + 1);
                    int minutes = (m_AlertObj.condtionalInterval) * interval;
                    DateTime toDate = new DateTime(DateTimeZone.getDefault());
                    DateTime fromDate = toDate.minusMinutes(minutes);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern(
                            "yyyy-MM-dd HH:mm:ss").withLocale(
                            Locale.getDefault());
                    // TimeGenerated is the wall-clock time in the JVM default zone followed by the
                    // TimeZoneString label. With minutes 15 at 10:30:00, timeRange reads from
                    // 10:15:00 to 10:30:00 in the same yyyy-MM-dd HH:mm:ss format.
                    String TimeGenerated = fmt.print(toDate) + " " + LogAnalyzerMain.TimeZoneString;
                    String timeRange = "from " + fmt.print(fromDate) + " to " + fmt.print(toDate);

                    // Non-default rules compare aggregated traffic against conditionVal, while
                    // default rules look for hosts that have no traffic.
                    if (!m_Default) {
                        // The aggregation is requested for the whole minutes window. A null result
                        // writes nothing to tolerated, so the counter keeps its value until a
                        // later run gets data.
                        ThresholdData data = LogAnalyzerMain.esCon.getNetflowAggsTerm(m_AlertObj, m_AlertType, minutes);

                        if (data != null) {
                            boolean GenAlert = false;
                            double Data = 0, ConditionVal = 0;
                            String units = "", template = m_AlertObj.notificationTemplate;
                            // Each criterion puts the measured value in Data and sets its unit
                            // label. All four trip on Data >= conditionVal, so a value exactly at
                            // the threshold raises an alert.
                            switch (m_AlertObj.calcCriteria) {
                                case 1: {
                                    //Check for speed
                                    Data = (data.Data) / (m_AlertObj.condtionalInterval * 60);
                                    ConditionVal = m_AlertObj.conditionVal;
                                    units = "BytesPerSec";
                                    if (Data >= ConditionVal) {
                                        GenAlert = true;
                                    }
                                    break;
                                }
                                
                                case 2: {
                                    //Check for bytes
                                    Data = data.Data;
                                    ConditionVal = m_AlertObj.conditionVal;
                                    units = "Bytes";
                                    if (Data >= ConditionVal) {
                                        GenAlert = true;
                                    }
                                    break;
                                }
                                
                                case 3: {
                                    //Check for packets
                                    Data = data.Data;
                                    ConditionVal = m_AlertObj.conditionVal;
                                    units = "Count";
                                    if (Data >= ConditionVal) {
                                        GenAlert = true;
                                    }
                                    break;
                                }
                                
                                case 4: {
                                    //Check for utilization
                                    Data = ((data.Data) / (m_AlertObj.condtionalInterval * 60) / (m_AlertObj.maxnetworktransspeed) * 100);
                                    ConditionVal = m_AlertObj.conditionVal;
                                    units = "Percentage";
                                    if (Data >= ConditionVal) {
                                        GenAlert = true;
                                    }
                                    break;
                                }
                                // An unknown calcCriteria leaves GenAlert false. That path leads
                                // to the reset branch below, which zeroes tolerated.
                                default: {
                                    GenAlert = false;
                                    LogAnalyzerMain.logger.warn("AlertProcessWorker:: (--run--) "
                                            + "unknown threshold criteria selected for ruleID: " + m_ruleID
                                            + ", alert type: " + m_AlertType + ", threshold number: " + m_thresholdNo + ". Please check.");
                                    break;
                                }
                            }

                            if (GenAlert) {
                                // The tolerance gate works like this: with toloranceCount 2 and
                                // tolerated 0, successive breaches store 1, then 2, and the third
                                // consecutive breach (2 < 3) raises the alert and resets the
                                // counter to 0. A toloranceCount of 0 raises an alert on the first
                                // breach.
                                int tolorated = ((m_AlertObj.toloratedVal) + 1);
                                if ((m_AlertObj.toloranceCount) < tolorated) {
                                    // Fills the template with the values computed above. On this
                                    // non-default path, setTemplateData also replaces MACRO_Host
                                    // with --NA--.
                                    template = setTemplateData(template, TimeGenerated, ConditionVal, Data, units, timeRange, FlowType, m_Default);
                                    /**
                                     * Tabular data insertion.
                                     */
                                    List dataRecord = new ArrayList<>();
                                    dataRecord = addDataRecord(template, m_AlertObj);

                                    HashMap<String, String> tabularData = null;
                                    // When notificationID is 0, insertAlertList receives null as
                                    // its tabular argument.
                                    if (m_AlertObj.notificationID != 0) {
                                        tabularData = new HashMap<>();
                                        tabularData = setTabularData(tabularData, TimeGenerated, ConditionVal, Data, units, timeRange, FlowType, m_Default, m_AlertObj);

                                    }
                                    //Execute SQL to Insert data into Table
                                    LogAnalyzerMain.mysqlCon.insertAlertList(dataRecord, tabularData);
                                    // The collections are cleared as soon as insertAlertList
                                    // returns, so that call must not keep references to them for
                                    // later use.
                                    dataRecord.clear();
                                    dataRecord = null;
                                    if (tabularData != null) {
                                        tabularData.clear();
                                        tabularData = null;
                                    }
                                    // Resetting after an alert restarts the count, so the next
                                    // alert again needs toloranceCount + 1 consecutive breaches.
                                    String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                                } else {
                                    // Below the tolerance, the breach is only counted. The stored
                                    // value is the counter read at the start of this run plus one.
                                    String IncSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = " + tolorated + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(IncSQL);
                                }
                            } else {
                                LogAnalyzerMain.logger.info(" *************** elase block");
                                // Any run with data but no breach clears the count, so tolerated
                                // breaches must come in consecutive runs.
                                String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                            }
                        }
                    } else {
                        // Default rules alert on silence. Each host in hostFilter whose hit count
                        // is not positive, or which the lookup did not return at all, gets its own
                        // alert with zero values.
                        String units = "Count";
                        ArrayList<String> hostList = new ArrayList<>();
                        ArrayList<String> termHost = new ArrayList<>();
                        hostList.addAll(Arrays.asList(m_AlertObj.hostFilter));
                        // The lookup receives condtionalInterval rather than the widened minutes
                        // window shown in timeRange. A null map skips the host check and leaves
                        // tolerated unchanged.
                        HashMap<String, Long> hostTerms = LogAnalyzerMain.esCon.getTermHitOnHosts(m_AlertObj.hostFilter, m_AlertType, m_AlertObj.condtionalInterval);
                        if (hostTerms != null) {
                            for (Map.Entry<String, Long> entry : hostTerms.entrySet()) {
                                if (entry.getValue() > 0) {
                                    termHost.add(entry.getKey());
                                }
                            }
                            List<String> remHosts = new ArrayList<>(hostList);
                            // Hosts with a zero count were never added to termHost, so removeAll
                            // keeps them. For example, hostFilter [A, B, C] with counts {A: 12, B:
                            // 0} leaves [B, C].
                            remHosts.removeAll(termHost);
                            for (String host : remHosts) {
                                // toloratedVal does not change inside this loop, so every host
                                // gets the same decision in one run and the same UPDATE is
                                // repeated once per host. An empty remHosts writes nothing to
                                // tolerated.
                                int tolorated = ((m_AlertObj.toloratedVal) + 1);
                                if ((m_AlertObj.toloranceCount) < tolorated) {
                                    String template = m_AlertObj.notificationTemplate;
                                    // Zero values are passed here, and in default mode
                                    // setTemplateData writes a literal 0 for both value macros in
                                    // any case.
                                    template = setTemplateData(template, TimeGenerated, 0.0, 0.0, units, timeRange, FlowType, m_Default);
                                    // MACRO_Host is substituted here because setTemplateData
                                    // leaves it in place when m_Default is true. replace inserts
                                    // the host text literally.
                                    template = template.replace("MACRO_Host", host);
                                    /**
                                     * Tabular data insertion.
                                     */
                                    List dataRecord = new ArrayList<>();
                                    dataRecord = addDataRecord(template, m_AlertObj);

                                    HashMap<String, String> tabularData = null;
                                    if (m_AlertObj.notificationID != 0) {
                                        tabularData = new HashMap<>();
                                        // In default mode, setTabularData stores 0 for both values
                                        // and has no host key, so the host name appears only in
                                        // the template text.
                                        tabularData = setTabularData(tabularData, TimeGenerated, 0.0, 0.0, units, timeRange, FlowType, m_Default, m_AlertObj);
                                    }
                                    //Execute SQL to Insert data into Table
                                    LogAnalyzerMain.mysqlCon.insertAlertList(dataRecord, tabularData);
                                    dataRecord.clear();
                                    dataRecord = null;
                                    if (tabularData != null) {
                                        tabularData.clear();
                                        tabularData = null;
                                    }
                                    String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                                } else {
                                    String IncSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = " + tolorated + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(IncSQL);
                                }
                            }
                        }
                    }

                } else if ((m_AlertType == LogmonAlert.SFLOW)
                        && (m_AlertObj.hostFilter.length > 0)) {

                    // Follows the same flow as the NETFLOW branch, except for the sflow label and
                    // the use of generateAlert for the criterion switch.
                    String flowType = "sflow";
                    int interval = ((m_AlertObj.toloranceCount) + 1);
                    int minutes = (m_AlertObj.condtionalInterval) * interval;
                    DateTime toDate = new DateTime(DateTimeZone.getDefault());
                    DateTime fromDate = toDate.minusMinutes(minutes);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern(
                            "yyyy-MM-dd HH:mm:ss").withLocale(
                            Locale.getDefault());
                    String TimeGenerated = fmt.print(toDate) + " " + LogAnalyzerMain.TimeZoneString;
                    String timeRange = "from " + fmt.print(fromDate) + " to " + fmt.print(toDate);

                    if (!m_Default) {
                        ThresholdData data = LogAnalyzerMain.esCon.getNetflowAggsTerm(m_AlertObj, m_AlertType, minutes);

                        if (data != null) {
                            boolean GenAlert = false;
                            double Data = 0, ConditionVal = 0;
                            String units = "", template = m_AlertObj.notificationTemplate;
                            // Data, ConditionVal and units are passed by value, so only the
                            // returned map carries results back. For an unknown calcCriteria, the
                            // map echoes the initial 0, 0 and empty units.
                            HashMap<String, Object> GenAlertInfo = generateAlert(Data, ConditionVal, units, m_AlertObj, data);
                            // generateAlert fills all four keys on every call, so the initial
                            // values above are replaced each time.
                            if (GenAlertInfo != null && !GenAlertInfo.isEmpty()) {
                                // These casts unbox the Boolean and Double objects that
                                // generateAlert stored through autoboxing.
                                GenAlert = (boolean) GenAlertInfo.get("genAlert");
                                units = (String) GenAlertInfo.get("units");
                                Data = (double) GenAlertInfo.get("data");
                                ConditionVal = (double) GenAlertInfo.get("conditionVal");
                            }

                            if (GenAlert) {
                                // Applies the same tolerance gate as the NETFLOW branch:
                                // toloranceCount + 1 consecutive breaches are needed per alert.
                                int tolorated = ((m_AlertObj.toloratedVal) + 1);
                                if ((m_AlertObj.toloranceCount) < tolorated) {

                                    template = setTemplateData(template, TimeGenerated, ConditionVal, Data, units, timeRange, flowType, m_Default);

                                    /**
                                     * Tabular data insertion.
                                     */
                                    List dataRecord = new ArrayList<>();
                                    dataRecord = addDataRecord(template, m_AlertObj);

                                    HashMap<String, String> tabularData = null;
                                    if (m_AlertObj.notificationID != 0) {
                                        tabularData = new HashMap<>();
                                        tabularData = setTabularData(tabularData, TimeGenerated, ConditionVal, Data, units, timeRange, flowType, m_Default, m_AlertObj);
                                    }
                                    //Execute SQL to Insert data into Table
                                    LogAnalyzerMain.mysqlCon.insertAlertList(dataRecord, tabularData);
                                    dataRecord.clear();
                                    dataRecord = null;
                                    if (tabularData != null) {
                                        tabularData.clear();
                                        tabularData = null;
                                    }
                                    String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                                } else {
                                    String IncSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = " + tolorated + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(IncSQL);
                                }
                            } else {
                                LogAnalyzerMain.logger.info(" *************** else block");
                                // A run with data but no breach clears the count here as well.
                                String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                            }
                        }
                    } else {
                        // Runs the default-rule silence check, identical to the NETFLOW one apart
                        // from the sflow label.
                        String units = "Count";
                        ArrayList<String> hostList = new ArrayList<>();
                        ArrayList<String> termHost = new ArrayList<>();
                        hostList.addAll(Arrays.asList(m_AlertObj.hostFilter));
                        HashMap<String, Long> hostTerms = LogAnalyzerMain.esCon.getTermHitOnHosts(m_AlertObj.hostFilter, m_AlertType, m_AlertObj.condtionalInterval);
                        if (hostTerms != null) {
                            for (Map.Entry<String, Long> entry : hostTerms.entrySet()) {
                                if (entry.getValue() > 0) {
                                    termHost.add(entry.getKey());
                                }
                            }
                            List<String> remHosts = new ArrayList<>(hostList);
                            remHosts.removeAll(termHost);
                            for (String host : remHosts) {
                                int tolorated = ((m_AlertObj.toloratedVal) + 1);
                                if ((m_AlertObj.toloranceCount) < tolorated) {
                                    String template = m_AlertObj.notificationTemplate;
                                    template = setTemplateData(template, TimeGenerated, 0.0, 0.0, units, timeRange, flowType, m_Default);
                                    // setTemplateData leaves MACRO_Host in place in default mode,
                                    // so replace inserts the host name here as literal text.
                                    template = template.replace("MACRO_Host", host);
                                    /**
                                     * Tabular data insertion.
                                     */
                                    List dataRecord = new ArrayList<>();
                                    dataRecord = addDataRecord(template, m_AlertObj);

                                    HashMap<String, String> tabularData = null;
                                    if (m_AlertObj.notificationID != 0) {
                                        tabularData = new HashMap<>();
                                        tabularData = setTabularData(tabularData, TimeGenerated, 0.0, 0.0, units, timeRange, flowType, m_Default, m_AlertObj);
                                    }
                                    //Execute SQL to Insert data into Table
                                    LogAnalyzerMain.mysqlCon.insertAlertList(dataRecord, tabularData);
                                    dataRecord.clear();
                                    dataRecord = null;
                                    if (tabularData != null) {
                                        tabularData.clear();
                                        tabularData = null;
                                    }
                                    String ResetSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = 0 WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(ResetSQL);
                                } else {
                                    String IncSQL = "UPDATE loganalyzer_thresoldactiondetails SET tolerated = " + tolorated + " WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
                                    LogAnalyzerMain.mysqlCon.executeSQL(IncSQL);
                                }
                            }
                        }
                    }
                }
            } else {
                // Unsupported types never read their configuration; the finally block below still
                // resets the poll state.
                LogAnalyzerMain.logger.error("AlertProcessWorker:: (--run--) "
                        + "unsupported alert type found. ruleID: " + m_ruleID
                        + ", alert type: " + m_AlertType + ", threshold number: " + m_thresholdNo);
            }
        } catch (Exception ex) {
            // Catches anything thrown above, including what readconfiguration rethrows, and only
            // logs it. Any tolerated UPDATE that already ran stays in effect.
            LogAnalyzerMain.logger.error("AlertProcessWorker:: (--run--) "
                    + "Exception caught for ruleID: " + m_ruleID
                    + ", alert type: " + m_AlertType + ", threshold number: " + m_thresholdNo
                    + ". Message: " + ex);
        } finally {
            // Poll state 0 and the finish time are written whether or not the steps above threw.
            String strSQL = "UPDATE loganalyzer_thresoldactiondetails SET pollstate = 0, pollfinishtime = now() WHERE siteID = "
                    + LogAnalyzerMain.mysqlCon.m_nSiteID
                    + " and ruleID = " + m_ruleID + " and thresholdno = " + m_thresholdNo + ";";
            LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
        }
    }

    /**
     * Loads the rule into m_AlertObj with three queries. The master row supplies direction,
     * addresses, ports and rule name; the system query supplies the IP list for hostFilter; the
     * detail row supplies criteria, limits, tolerance and notification settings. Each fetch fills
     * its row list in the order of the column names given, which is why values are read by index.
     */
    private void readconfiguration() {

        ArrayList<String> masterColumns = new ArrayList<>();
        ArrayList<String> systemColumns = new ArrayList<>();
        ArrayList<String> detailColumns = new ArrayList<>();

        ArrayList<String> masterRow = new ArrayList<>();
        ArrayList<ArrayList<String>> systemRows = new ArrayList<>();
        ArrayList<String> detailRow = new ArrayList<>();
        LogAnalyzerMain.logger.info(" ************* Reading configuration");

        try {
            masterColumns.add("alertcriteria");
            masterColumns.add("port");
            masterColumns.add("ip");
            masterColumns.add("iptype");
            masterColumns.add("rulename");

            // The type filter uses m_AlertType, so a rule stored under a different type matches no
            // master row.
            String strSQL
                    = "SELECT alertcriteria, port, ip, iptype, rulename FROM loganalyzer_thresoldmaster "
                    + "WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID
                    + " and ruleID = " + m_ruleID
                    + " and type = " + m_AlertType;
            LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL,
                    masterColumns, masterRow);

            // Indexes follow masterColumns: 0 alertcriteria, 1 port, 2 ip, 3 iptype, 4 rulename.
            // If fewer values came back, get throws IndexOutOfBoundsException, which this method's
            // catch does not handle, so it reaches run().
            m_AlertObj.alertCriteria = Integer.parseInt(masterRow.get(0));
            m_AlertObj.iptype = Integer.parseInt(masterRow.get(3));
            m_AlertObj.m_rulename = masterRow.get(4);

            if ((m_AlertObj.iptype == 1)
                    || (m_AlertObj.iptype == 3)) {
                // ip column holds a numeric range expression
                ArrayList<String> ipList = new ArrayList<>();
                // Each number the range enumerates is treated as a numeric IPv4 address. INET_NTOA
                // below turns, for example, 3232235777 into 192.168.1.1.
                NumberRange ipRange = new NumberRange(masterRow.get(2));
                while (ipRange.hasMoreElements()) {
                    String IP = ipRange.nextElement().toString();
                    ipList.add(IP);
                }

                int Max = ipList.size();
                m_AlertObj.flowHostFilter = new String[Max];

                for (int itr = 0; itr < Max; ++itr) {
                    String ip = ipList.get(itr);
                    // Makes one MySQL round trip per address, and the resulting strings fill
                    // flowHostFilter in enumeration order.
                    String strSQLQuery = "Select INET_NTOA(" + ip + ") as outputvalue;";
                    m_AlertObj.flowHostFilter[itr] = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQLQuery);
                }
            } else if (m_AlertObj.iptype == 2) {
                // ip column holds a comma-separated list
                String[] ipList = masterRow.get(2).split(",");
                int Max = ipList.length;
                m_AlertObj.flowHostFilter = new String[Max];
                for (int itr = 0; itr < Max; ++itr) {
                    // Each entry is trimmed before parsing, so "1, 2" is accepted. An empty or
                    // non-numeric entry throws NumberFormatException, which the catch below logs
                    // and rethrows.
                    long ip = Long.parseLong(ipList[itr].trim());
                    String strSQLQuery = "Select INET_NTOA(" + ip + ") as outputvalue;";
                    m_AlertObj.flowHostFilter[itr] = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQLQuery);
                }
            } else {
                // Any other iptype leaves the address filter empty.
                m_AlertObj.flowHostFilter = new String[0];
            }

            String port = masterRow.get(1);
            // An empty port column gives an empty flowPortFilter. Otherwise every value the range
            // enumerates is kept, in order.
            if (port.length() > 0) {
                ArrayList<Long> portList = new ArrayList<>();
                NumberRange portRange = new NumberRange(port);

                while (portRange.hasMoreElements()) {
                    long Port = portRange.nextElement();
                    portList.add(Port);
                }

                int Max = portList.size();
                m_AlertObj.flowPortFilter = new long[Max];

                for (int itr = 0; itr < Max; ++itr) {
                    // Unboxes each Long into the primitive array.
                    m_AlertObj.flowPortFilter[itr] = portList.get(itr);
                }
            } else {
                m_AlertObj.flowPortFilter = new long[0];
            }

            systemColumns.add("ipaddress");

            // Non-default rules take the systems linked to this rule. Default rules take every
            // system in the site's filter settings, provided the site has a thresoldmaster row of
            // this type. Because the join to thresoldmaster uses siteID alone, each system repeats
            // once per such row, and GROUP BY l.systemID collapses those repeats.
            if (!m_Default) {
                strSQL = "SELECT i.ipaddress AS ipaddress FROM inventorymaster i INNER JOIN "
                        + "loganalyzer_thresoldsystemdetails l ON l.siteid = i.siteid AND l.systemid = i.systemid WHERE l.siteid = "
                        + LogAnalyzerMain.mysqlCon.m_nSiteID + " AND l.ruleid = " + m_ruleID;
            } else {
                strSQL = "SELECT i.ipaddress AS ipaddress FROM inventorymaster i INNER JOIN loganalyzer_filtersettings l "
                        + "ON i.siteid = l.siteid AND i.systemid = l.systemid "
                        + "INNER JOIN loganalyzer_thresoldmaster lm "
                        + "ON l.siteID = lm.siteID "
                        + "WHERE l.siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID
                        + " AND lm.type = " + m_AlertType
                        + " GROUP BY l.systemID;";
            }
            LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL,
                    systemColumns, systemRows);

            // Each result row lists values in systemColumns order, so index 0 is ipaddress.
            // hostFilter keeps the query's row order, and zero rows give an empty array, which
            // makes run() skip evaluation.
            int Max = systemRows.size();
            m_AlertObj.hostFilter = new String[Max];
            for (int itr = 0; itr < Max; ++itr) {
                ArrayList<String> systemRow = systemRows.get(itr);
                m_AlertObj.hostFilter[itr] = systemRow.get(0);
            }

            detailColumns.add("calculationcriteria");
            detailColumns.add("conditionvalue");
            detailColumns.add("tolerancecount");
            detailColumns.add("conditioninterval");
            detailColumns.add("notificationID");
            detailColumns.add("notificationtemplate");
            detailColumns.add("ticketgenID");
            detailColumns.add("tolerated");
            detailColumns.add("maxnetworktransspeed");
            detailColumns.add("severity");

            strSQL = "SELECT calculationcriteria, conditionvalue, tolerancecount, "
                    + "conditioninterval, notificationID, notificationtemplate, ticketgenID, tolerated, "
                    + "maxnetworktransspeed, severity "
                    + "FROM loganalyzer_thresoldactiondetails "
                    + "WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID
                    + " and ruleID = " + m_ruleID
                    + " and thresholdno = " + m_thresholdNo;
            // Indexes below follow detailColumns, from 0 calculationcriteria to 9 severity. A
            // blank or non-numeric value makes parseInt or parseDouble throw
            // NumberFormatException, which the catch handles.
            LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, detailColumns, detailRow);

            m_AlertObj.calcCriteria = Integer.parseInt(detailRow.get(0));
            m_AlertObj.conditionVal = Double.parseDouble(detailRow.get(1));
            m_AlertObj.toloranceCount = Integer.parseInt(detailRow.get(2));
            m_AlertObj.condtionalInterval = Integer.parseInt(detailRow.get(3));
            m_AlertObj.notificationID = Integer.parseInt(detailRow.get(4));
            m_AlertObj.notificationTemplate = detailRow.get(5);
            m_AlertObj.ticketGenID = Integer.parseInt(detailRow.get(6));
            // toloratedVal holds the counter as stored when the configuration was read. run() adds
            // one to it both to decide and to write the next value.
            m_AlertObj.toloratedVal = Integer.parseInt(detailRow.get(7));
            m_AlertObj.maxnetworktransspeed = Double.parseDouble(detailRow.get(8));
            m_AlertObj.severity = Integer.parseInt(detailRow.get(9));

        } catch (NumberFormatException | NoSuchElementException ex) {
            // Only number-format and range-enumeration failures are handled here; they are logged
            // and rethrown so run() skips evaluation of the partly filled configuration.
            LogAnalyzerMain.logger.error("readconfiguration:: Exception caught for ruleID: " + m_ruleID
                    + ", alert type: " + m_AlertType + ", threshold number: " + m_thresholdNo
                    + ". Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
            // Rethrowing the multi-catch parameter is allowed because that parameter is
            // effectively final. Both exception types are unchecked, so the method needs no throws
            // clause.
            throw ex;
        }
    }

    /**
     * Maps the stored severity code to the label placed in MACRO_Severity: 1 is INFO, 2 WARNING, 3
     * CRITICAL, and anything else --NA--. The tabular data keeps the raw number instead.
     */
    public static String getSererityVal(int severity) {
        String severityVal;
        switch (severity) {
            case 1:
                severityVal = "INFO";
                break;
            case 2:
                severityVal = "WARNING";
                break;
            case 3:
                severityVal = "CRITICAL";
                break;
            default:
                severityVal = "--NA--";
                break;
        }
        return severityVal;
    }

    private String getConsumptionVal(int calcCriteria) {
        String consumptionVal;
        switch (calcCriteria) {
            case 1:
                consumptionVal = "speed";
                break;
            case 2:
                consumptionVal = "bytes";
                break;
            case 3:
                consumptionVal = "packets";
                break;
            case 4:
                consumptionVal = "utilization";
                break;
            default:
                consumptionVal = "--NA--";
                break;
        }
        return consumptionVal;
    }

    /**
     * Converts m_AlertObj.alertCriteria into the traffic-direction text used for
     * MACRO_Traffic_Flow and the Traffic_Flow column; any other value gives --NA--. ESUtil.IN, OUT
     * and BOTH must stay compile-time int constants for these case labels to compile.
     */
    private String getBoundVal(int alertCriteria) {
        String boundVal;
        switch (alertCriteria) {
            case ESUtil.IN:
                boundVal = "inbound";
                break;
            case ESUtil.OUT:
                boundVal = "outbound";
                break;
            case ESUtil.BOTH:
                boundVal = "inbound & outbound";
                break;
            default:
                boundVal = "--NA--";
                break;
        }
        return boundVal;
    }

    /**
     * Runs the same criterion switch as the NETFLOW branch in run() and returns the results as a
     * map with the keys genAlert, units, data and conditionVal. The first three parameters only
     * seed the result: each known criterion overwrites them, and an unknown one returns them
     * unchanged with genAlert false. The m_AlertObj parameter hides the field of the same name.
     */
    private HashMap<String, Object> generateAlert(double Data, double ConditionVal, String units,
            ThresholdConfiguration m_AlertObj, ThresholdData data) {
        boolean GenAlert = false;
        HashMap<String, Object> generateAlertData = new HashMap<>();
        switch (m_AlertObj.calcCriteria) {
            case 1: {
                //Check for speed
                Data = (data.Data) / (m_AlertObj.condtionalInterval * 60);
                ConditionVal = m_AlertObj.conditionVal;
                units = "BytesPerSec";
                if (Data >= ConditionVal) {
                    GenAlert = true;
                }
                break;
            }
            case 2: {
                //Check for bytes
                Data = data.Data;
                ConditionVal = m_AlertObj.conditionVal;
                units = "Bytes";
                if (Data >= ConditionVal) {
                    GenAlert = true;
                }
                break;
            }
            case 3: {
                //Check for packets
                Data = data.Data;
                ConditionVal = m_AlertObj.conditionVal;
                units = "Count";
                if (Data >= ConditionVal) {
                    GenAlert = true;
                }
                break;
            }
            case 4: {
                //Check for utilization
                Data = ((data.Data) / (m_AlertObj.condtionalInterval * 60) / (m_AlertObj.maxnetworktransspeed) * 100);
                ConditionVal = m_AlertObj.conditionVal;
                units = "Percentage";
                if (Data >= ConditionVal) {
                    GenAlert = true;
                }
                break;
            }
            default: {
                GenAlert = false;
                LogAnalyzerMain.logger.warn("AlertProcessWorker:: (--run--) "
                        + "unknown threshold criteria selected for ruleID: " + m_ruleID
                        + ", alert type: " + m_AlertType + ", threshold number: " + m_thresholdNo
                        + ". Please check.");
                break;
            }
        }
        // The boolean and the doubles are autoboxed here, which is what the casts in run() unbox.
        generateAlertData.put("genAlert", GenAlert);
        generateAlertData.put("units", units);
        generateAlertData.put("data", Data);
        generateAlertData.put("conditionVal", ConditionVal);
        return generateAlertData;
    }

    /**
     * Builds the positional record passed to insertAlertList: thresholdNo, ruleID, the filled
     * template, severity, notificationID and ticketGenID. The raw List has no keys, so its order
     * is the only thing that identifies each value.
     */
    private List addDataRecord(String template, ThresholdConfiguration m_AlertObj) {
        List dataRecord = new ArrayList<>();
        dataRecord.add(m_thresholdNo);
        dataRecord.add(m_ruleID);
        dataRecord.add(template);
        dataRecord.add(m_AlertObj.severity);
        dataRecord.add(m_AlertObj.notificationID);
        dataRecord.add(m_AlertObj.ticketGenID);
        return dataRecord;
    }

    /**
     * Builds the column map for alerts that have a notification. Keys mirror the template macros
     * without the MACRO_ prefix, but Severity holds the numeric code rather than getSererityVal's
     * label, and no value gets the trailing space that setTemplateData adds. The map passed in is
     * filled and returned, so the caller's reassignment yields the same object.
     */
    private HashMap<String, String> setTabularData(HashMap<String, String> tabularData, String TimeGenerated, double ConditionVal, double Data, String units, String timeRange, String FlowType, boolean m_Default, ThresholdConfiguration m_AlertObj) {
        tabularData.put("Rule_Name", m_AlertObj.m_rulename);
        tabularData.put("Alert_Generated_Time", TimeGenerated);
        tabularData.put("Severity", m_AlertObj.severity + "");
        tabularData.put("Flow_Type", FlowType);
        tabularData.put("Traffic_Flow", getBoundVal(m_AlertObj.alertCriteria));
        tabularData.put("Units", units);
        tabularData.put("Time_Range", timeRange);
        if (!m_Default) {
            // %.0f rounds to a whole number, so 2000.6 becomes 2001. Default rules always report 0
            // for both values.
            tabularData.put("Threshold_Value", String.format("%.0f", ConditionVal));
            tabularData.put("Traffic_Value", String.format("%.0f", Data));
        } else {
            tabularData.put("Threshold_Value", "0");
            tabularData.put("Traffic_Value", "0");
        }
        return tabularData;
    }

    /**
     * Substitutes the macros in the notification template and returns a new string. Every value
     * except the default-mode zeros is followed by one space. Severity, alertCriteria and
     * m_rulename are read from the m_AlertObj field, while the m_Default parameter hides the field
     * of that name.
     */
    private String setTemplateData(String template, String TimeGenerated, double ConditionVal, double Data, String units, String timeRange, String FlowType, boolean m_Default) {
        // replaceAll reads both arguments as regular-expression syntax, so a '$' or '\' in any
        // value below changes the substitution; the rule name is inserted literally.
        template = template.replace("MACRO_Rule_Name", m_AlertObj.m_rulename + " ");
        template = template.replaceAll("MACRO_Alert_Generated_Time", TimeGenerated + " ");
        template = template.replaceAll("MACRO_Severity", getSererityVal(m_AlertObj.severity) + " ");
        template = template.replaceAll("MACRO_Flow_Type", FlowType + " ");
        template = template.replaceAll("MACRO_Traffic_Flow", getBoundVal(m_AlertObj.alertCriteria) + " ");
        template = template.replaceAll("MACRO_Units", units + " ");
        template = template.replaceAll("MACRO_Time_Range", timeRange + " ");

        if (!m_Default) {
            // Non-default mode fills in the values and replaces MACRO_Host with --NA--, so
            // non-default alerts never show a host.
            template = template.replaceAll("MACRO_Threshold_Value", String.format("%.0f", ConditionVal) + " ");
            template = template.replaceAll("MACRO_Traffic_Value", String.format("%.0f", Data) + " ");
            template = template.replaceAll("MACRO_Host", "--NA-- ");
        } else {
            // Default mode writes a bare 0, without the trailing space used for the other
            // substitutions.
            template = template.replaceAll("MACRO_Threshold_Value", "0");
            template = template.replaceAll("MACRO_Traffic_Value", "0");
        }

        return template;
    }

}
