/*
 * Turns one PerformanceData batch into database rows. It first refreshes the alarm window from
 * configsettings at a throttled interval. It then walks the batch's key/value entries in order:
 * time-period keys set the collection time, and every other key is matched to a parameter schema
 * row, resolved to a DataID through getDataID, and appended to one of three multi-row INSERT
 * strings. The first is normal rows; the second is rows older than the alarm window, inserted with
 * @DISABLE_PERF_SERVICE_TRIG set; the third is queued late-arrival inserts, which are rows older
 * than the last summarization or replication time. The static Calendars and the per-instance timer
 * stamps are the state shared across calls.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An instance keeps its own throttle stamps in lTimerUpdateUnixTime and lUpdateDataValidAlarm, so
 * each Performance object refreshes the setting and the health timer on its own schedule.
 */
public class Performance {

    /**
     * DISK_FREE_PARAMID and DISK_TOTAL_PARAMID are compared with nParamID in
     * ProcessPerformanceData to capture the two values whose difference becomes the utilization
     * row.
     */
    final int DISK_FREE_PARAMID         = 2;
    final int DISK_TOTAL_PARAMID        = 3;
    final int DISK_POLLERID             = 1;
    final int SYSUP_TIME_POLLERID       = 22;
    final int POLLERID_LOGICAL_DISK     = 1;
    final int POLLERID_INTERFACE        = 3;
    final int POLLERID_DISK_IO          = 31;
    final int POLLERID_SMART            = 62;

    /**
     * Number of hours back from now inside which data still counts for alarms; it starts at 6 and
     * is replaced from configsettings by ProcessPerformanceData, shared by all instances.
     */
    public static int DataValidForAlarmInHours = 6;

    public static final int POLLERID_PROACTIVE = 94;
    public static final int PARAMID_PROACTIVE_NODATA = 1330;
    public static final String UQPARAM_PROACTIVE_NODATA = "Agent data arrival failure";

    public static final int PERF_DATA_RETAIN_TIMERID = 45;
    public static final long THREE_MINUTES_IN_MILLISECONDS = 3 * 60 * 1000;
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 5 * 60 * 1000;

    public static final int LAST_SUMMARIZATION_TIME = 1;
    public static final int LAST_REPLICATION_TIME = 2;

    /**
     * Both stamps hold Unix seconds returned by IsUpdateTimerRequired; starting at 0 makes the
     * first call exceed any ordinary interval, so the first call refreshes immediately.
     */
    private long lTimerUpdateUnixTime = 0;
    private long lUpdateDataValidAlarm = 0;

    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Rows whose collection time is earlier than these are treated as late arrivals; both start at
     * class-load time and are read and replaced only through the synchronized accessors.
     */
    private static Calendar LastReplicatedTime = Calendar.getInstance();
    private static Calendar LastSummarizedTime = Calendar.getInstance();

    static {
        // Runs once when the class is first initialised, not per instance, so creating several
        // Performance objects does not start these again.
        LateArrvMetrics lateMetricsObj = new LateArrvMetrics();
        lateMetricsObj.start();

        GenProActiveAlarm genAlarmObj = new GenProActiveAlarm();
        genAlarmObj.start();
    }

    /**
     * Returns the shared Calendar object itself, so a caller that mutates it changes the value
     * every other reader sees.
     */
    public static synchronized Calendar getM_LastReplicatedTime() {
        return LastReplicatedTime;
    }

    /**
     * Stores the given reference without copying; later changes to the caller's Calendar show
     * through here.
     */
    public static synchronized void setM_LastReplicatedTime(Calendar m_LastReplicatedTime) {
        LastReplicatedTime = m_LastReplicatedTime;
    }

    public Performance()
    {
    }

    public static synchronized Calendar getM_LastSummarizedTime() {
        return LastSummarizedTime;
    }

    public static synchronized void setM_LastSummarizedTime(Calendar m_LastSummarizedTime) {
        LastSummarizedTime = m_LastSummarizedTime;
    }

    /**
     * Throws SQLException after a pause, and ParseException when a value entry is reached with a
     * time period that does not parse, including the empty string left when no time-period entry
     * came first.
     */
    public void ProcessPerformanceData(Connection MySQLConn, PerformanceData Data) throws SQLException, ParseException
    {
        Statement Stmt = null;
        ResultSet rs1 = null;
        try
        {
            double dTotalSpace  = 0;
            double dFreeSpace   = 0;
            Stmt = MySQLConn.createStatement();
   
            // IsUpdateTimerRequired returns the passed stamp unchanged until the interval has
            // passed, so a changed return value is the signal to reload the setting.
            long lTemp = lUpdateDataValidAlarm;
            long lReturnTime = IsUpdateTimerRequired(lUpdateDataValidAlarm, JobProcessor.nUpdateTimerIntervalInMin);
            if(lTemp != lReturnTime)
            {
                lUpdateDataValidAlarm = lReturnTime;
                // If the settings row is missing, DataValidForAlarmInHours keeps its previous
                // value.
                rs1 = Stmt.executeQuery("select settingvalue from configsettings where settingkey = 'DROP_ALARM_ON_LATEARRV_INTERVAL';");
                if(rs1.next())
                    DataValidForAlarmInHours = rs1.getInt("settingvalue");
                rs1.close();
            }

            // An empty batch skips all inserts and also skips the perfcollectiondetails status
            // update.
            if (Data.getData().size() > 0)
            {
                int nParamID    = -1;
                int nIsUniqueID = 0;
                int nIsDataInsertionRequired = 0;
                String strClassName = "";
                String strUniqueName = "";
                String strTimePeriod = "";
                String strCPUUniqueParameter = "";
                String strInsertBaseQuery;
                String strInsertNoAlarmVal = "";
                String strInsertValQuery = "";
                // Each late-arrival row stores a complete INSERT statement as text, plus its
                // collection time and which of the summarization and replication cut-offs it
                // missed.
                String strLateArrivalBaseQuery = "insert into latearrv_coredatapoints (query, type, collectiontime, issummexpired, isreplexpired, timeperiod) values ";
                String strLateArrivalValue = "";

                // Poller 22 writes to SysUpTimeCoreData, and the same base query is embedded in
                // late-arrival rows, so those replay into the same table.
                if (Data.getnPollerID() == SYSUP_TIME_POLLERID)
                    strInsertBaseQuery = "Insert into SysUpTimeCoreData (SiteID, DataID, Data, TimePeriod, Day) values ";
                else
                    strInsertBaseQuery = "Insert into Coredatapoints (SiteID, DataID, Data, TimePeriod, Day) values ";

                // Entries are processed in list order and several locals carry over between
                // iterations: the time period, the unique name, the captured disk values and the
                // poller-4 name. A time-period entry must therefore come before the values it
                // dates.
                for (int i = 0; i < Data.getData().size(); i++)
                {
                    DataMap PerfData = Data.getData().get(i);
                    if(PerfData.getKey().equalsIgnoreCase("TimePeriod"))
                    {
                        strTimePeriod = PerfData.getValue();
                    }
                    else if (PerfData.getKey().equalsIgnoreCase("UTC_TimePeriod"))
                    {
                        /* We got time period in UTC format, so we need to convert UTC to local time */
                        strTimePeriod = GetLocalTime(PerfData.getValue());
                    }
                    else
                    {
                        // For pollers other than 11 and 12, a value is skipped unless a
                        // perf_poller row exists for this site, system and poller; 11 and 12 are
                        // checked per instance further down instead.
                        if ( !((Data.getnPollerID() == 11) ||
                                (Data.getnPollerID() == 12)))
                        {
                            rs1 = Stmt.executeQuery("select count(UID) as counter from perf_poller where siteid=" + DBConnection.nSiteID + " and systemid=" + Data.getnSystemID() + " and pollerid=" + Data.getnPollerID());
                            if(rs1.next())
                            {
                                if (rs1.getInt("counter") == 0)
                                {
                                    rs1.close();
                                    continue;
                                }
                            }
                            rs1.close();
                        }
                        // Only the parameter name is bound; the other criteria are concatenated
                        // ints. The first matching schema row supplies the param ID, whether the
                        // entry names an instance, the class name and whether its value is stored.
                        PreparedStatement paramStmt = MySQLConn.prepareStatement("select pas.paramid as ParamID, pas.UniqueID as UniqueID, pas.ClassName as ClassName, pas.IsDataInsertionReq as DataInsertionReq from performanceattributeschema pas, pollerdetail pd where pas.Datacollectiontype=" + Data.getnDataCollectionType() + " and pas.paramID=pd.paramid and pas.siteid = pd.siteid  and pas.pollerid=pd.pollerID and pd.pollerid=" + Data.getnPollerID() + " and pd.parameter=? and pd.siteid =" + DBConnection.nSiteID);
                        try
                        {
                            paramStmt.setString(1, PerfData.getKey());
                            rs1 = paramStmt.executeQuery();
                            if (rs1.next())
                            {
                                nParamID                 = rs1.getInt("paramid");
                                nIsUniqueID              = rs1.getInt("UniqueID");
                                strClassName             = rs1.getString("ClassName");
                                nIsDataInsertionRequired = rs1.getInt("DataInsertionReq");
                            }
                            else
                            {
                                // An unmatched key resets these three, so the value neither names
                                // an instance nor gets inserted. strClassName keeps its earlier
                                // value.
                                nParamID                 = -1;
                                nIsUniqueID              = 0;
                                nIsDataInsertionRequired = 0;
                            }
                            rs1.close();
                        }
                        finally
                        {
                            paramStmt.close();
                        }

                        // Resolve the unique parameter name for this value
                        if ( nIsUniqueID == 1 ) {
                            // An entry flagged as a unique ID names the instance, and following
                            // non-unique entries reuse this name until another unique-ID entry
                            // replaces it.
                            strUniqueName = escapeSql(PerfData.getValue());
                        }

                        // Falls back to the class name only when no instance name has been seen
                        // yet in this batch.
                        if ( nIsUniqueID == 0) {
                            if (strUniqueName.length() == 0 ) {
                                strUniqueName = strClassName;
                            }
                        }
                        
                        // For poller 4, the value of param 15 is remembered so that a later
                        // param-781 entry can use it as its unique name.
                        if(Data.getnPollerID() == 4 && nParamID == 15)
                        {
                            strCPUUniqueParameter  = escapeSql(PerfData.getValue());
                        }
                        
                        
                        // Instance based pollers: skip unknown instances and update the collection status of known ones
                        if (Data.getnPollerID() == 11 || Data.getnPollerID() == 12) {
                            // For pollers 11 and 12, values whose instance has no
                            // PerfInstance_collectiondetails row are dropped. Only the
                            // instance-naming entry marks the row collected.
                            rs1 = Stmt.executeQuery("select count(*) as counter from PerfInstance_collectiondetails where Systemid=" + Data.getnSystemID() + " and siteid=" + DBConnection.nSiteID + " and Pollerid=" + Data.getnPollerID() + " and UniqueParameter='" + strUniqueName + "'");
                            if(rs1.next())
                            {
                                if (rs1.getInt("counter") == 0)
                                {
                                    rs1.close();
                                    continue;
                                }
                            }
                            rs1.close();
                            
                            if(nIsUniqueID == 1)
                                Stmt.execute("Update PerfInstance_collectiondetails Set CollectionStatus=1 , ErrorDescription = '' , LastCollectionTime=now(), LastCollectionAttemptTime=now() where Pollerid=" + Data.getnPollerID() + " and UniqueParameter='" + strUniqueName + "' and SystemID=" + Data.getnSystemID() + " and SiteID=" + DBConnection.nSiteID);
                        }
                        
                        // insert the data only if nIsDataInsertionRequired is set
                        if (nIsDataInsertionRequired != 0) {
                            // Poller 4 overrides the resolved name: param 781 uses the saved
                            // param-15 value, and every other param uses the class name.
                            if( Data.getnPollerID() == 4)
                            {if (nParamID == 781){
                                strUniqueName = strCPUUniqueParameter;
                            }else{
                                strUniqueName = strClassName;
                            }
                            }
                            if (nParamID > 0)
                            {
                                // getDataID returns -1 on failure, which skips the value without
                                // stopping the batch.
                                int nData = getDataID(Data.getnSystemID(), Data.getnPollerID(), nParamID, strUniqueName, MySQLConn);

                                if (nData > 0)
                                {
                                    // The two disk values may arrive in either order; neither is
                                    // written by itself here, and they accumulate until both are
                                    // positive.
                                    if(nParamID == DISK_FREE_PARAMID) {
                                        dFreeSpace = Double.parseDouble(PerfData.getValue());
                                    } else if (nParamID == DISK_TOTAL_PARAMID) {
                                        dTotalSpace = Double.parseDouble(PerfData.getValue());
                                    }
                                                    
                                    //calculate disk utilization once we have total bytes and free bytes
                                    if ( dFreeSpace > 0 && dTotalSpace > 0 ) 
                                    {
                                        // The utilization row gets its own DataID under param 848
                                        // with the same unique name. Example: free 40 and total
                                        // 100 give a row with value 60.0.
                                        int nDataUtilizedSpace = getDataID(Data.getnSystemID(), Data.getnPollerID(), 848, strUniqueName, MySQLConn);
                                                        
                                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Calendar collTime = Calendar.getInstance();
                                        Calendar configAlarmValid = Calendar.getInstance();
                                        
                                        // Each value is dated by the last time period seen; the
                                        // alarm cut-off is now minus the window.
                                        collTime.setTime(format.parse(strTimePeriod));
                                        configAlarmValid.add(Calendar.HOUR_OF_DAY, DataValidForAlarmInHours * -1);
                                        boolean bSummExpired = false;
                                        boolean bReplExipred = false;
                                        
                                        // Summarization lateness is never flagged for poller 22,
                                        // while replication lateness applies only when
                                        // m_nInstallType is 2.
                                        if(Performance.getM_LastSummarizedTime().getTimeInMillis() > collTime.getTimeInMillis() && Data.getnPollerID() != 22)
                                            bSummExpired = true;
                                        if((DBConnection.m_nInstallType == 2) && (Performance.getM_LastReplicatedTime().getTimeInMillis() > collTime.getTimeInMillis()))
                                            bReplExipred = true;
                                                        
                                        /* It is late arrival metrics? Insert into latearrv_coredatapoints table */
                                        if(bSummExpired || bReplExipred)
                                        {
                                            // Late-arrival rows are added in addition to the
                                            // normal or no-alarm row below, so a late value is
                                            // both inserted now and queued.
                                            if(!strLateArrivalValue.isEmpty())
                                                strLateArrivalValue = strLateArrivalValue.concat(",");
                                            // The embedded INSERT sits inside a quoted literal, so
                                            // its own quotes are written as backslash-quote.
                                            strLateArrivalValue = strLateArrivalValue.concat("('").concat(strInsertBaseQuery);
                                            strLateArrivalValue = strLateArrivalValue.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                            strLateArrivalValue = strLateArrivalValue.concat(String.valueOf(nDataUtilizedSpace)).concat(", \\'");
                                            strLateArrivalValue = strLateArrivalValue.concat(String.valueOf(dTotalSpace - dFreeSpace)).concat("\\', \\'");
                                            // Embedded text is escaped twice: once for the stored
                                            // statement and once for the outer literal. Example:
                                            // it's becomes it\'s, then it\\\'s, which is stored as
                                            // it\'s and replays as it's.
                                            strLateArrivalValue = strLateArrivalValue.concat(escapeSql(escapeSql(strTimePeriod))).concat("\\', day(\\'").concat(escapeSql(escapeSql(strTimePeriod))).concat("\\'));', 0, '");
                                            strLateArrivalValue = strLateArrivalValue.concat(escapeSql(strTimePeriod)).concat("', ").concat(String.valueOf(bSummExpired)).concat(", ");
                                            strLateArrivalValue = strLateArrivalValue.concat(String.valueOf(bReplExipred)).concat(", now())");
                                        }

                                        /* Data older than the alarm validity window is inserted separately */
                                        if(configAlarmValid.getTimeInMillis() > collTime.getTimeInMillis())
                                        {
                                                /* Disable alarm generation for this particular data */
                                                if(!strInsertNoAlarmVal.isEmpty())
                                                    strInsertNoAlarmVal = strInsertNoAlarmVal.concat(",");
                                                // Example: with a 6-hour window, a value collected
                                                // at 05:30 and processed at 12:00 falls before the
                                                // 06:00 cut-off and goes into this no-alarm batch.
                                                strInsertNoAlarmVal = strInsertNoAlarmVal.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                                strInsertNoAlarmVal = strInsertNoAlarmVal.concat(String.valueOf(nDataUtilizedSpace)).concat(", '");
                                                strInsertNoAlarmVal = strInsertNoAlarmVal.concat(String.valueOf(dTotalSpace - dFreeSpace)).concat("', '");
                                                strInsertNoAlarmVal = strInsertNoAlarmVal.concat(escapeSql(strTimePeriod)).concat("', day('").concat(escapeSql(strTimePeriod)).concat("'))");
                                        }
                                        else
                                        {
                                            // Rows inside the alarm window go into the normal
                                            // batch, whose insert runs without the trigger-disable
                                            // variable.
                                            if(!strInsertValQuery.isEmpty())
                                                strInsertValQuery = strInsertValQuery.concat(",");
                                            strInsertValQuery = strInsertValQuery.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                            strInsertValQuery = strInsertValQuery.concat(String.valueOf(nDataUtilizedSpace)).concat(", '");
                                            strInsertValQuery = strInsertValQuery.concat(String.valueOf(dTotalSpace - dFreeSpace)).concat("', '");
                                            strInsertValQuery = strInsertValQuery.concat(escapeSql(strTimePeriod)).concat("', day('").concat(escapeSql(strTimePeriod)).concat("'))");
                                        }
                                                        
                                        // Resetting both values means the next pair must arrive in
                                        // full before another utilization row is built.
                                        dFreeSpace      = 0;
                                        dTotalSpace     = 0;
                                    }

                                    // Only non-unique-ID entries are stored as data values;
                                    // unique-ID entries just name the instance.
                                    if ( nIsUniqueID == 0)
                                    {
                                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Calendar collTime = Calendar.getInstance();
                                        Calendar configAlarmValid = Calendar.getInstance();
                                        
                                        collTime.setTime(format.parse(strTimePeriod));
                                        configAlarmValid.add(Calendar.HOUR_OF_DAY, DataValidForAlarmInHours * -1);
                                        
                                        boolean bSummExpired = false;
                                        boolean bReplExipred = false;
                                        
                                        if(Performance.getM_LastSummarizedTime().getTimeInMillis() > collTime.getTimeInMillis() && Data.getnPollerID() != 22)
                                            bSummExpired = true;
                                        if((DBConnection.m_nInstallType == 2) && (Performance.getM_LastReplicatedTime().getTimeInMillis() > collTime.getTimeInMillis()))
                                            bReplExipred = true;
                                                                               
                                        if(bSummExpired || bReplExipred)
                                        {
                                            if(!strLateArrivalValue.isEmpty())
                                                strLateArrivalValue = strLateArrivalValue.concat(",");
                                            strLateArrivalValue = strLateArrivalValue.concat("('").concat(strInsertBaseQuery);
                                            strLateArrivalValue = strLateArrivalValue.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                            strLateArrivalValue = strLateArrivalValue.concat(String.valueOf(nData)).concat(", \\'");
                                            // Same double escaping as the utilization row, applied
                                            // to the raw value.
                                            strLateArrivalValue = strLateArrivalValue.concat(escapeSql(escapeSql(PerfData.getValue()))).concat("\\', \\'");
                                            strLateArrivalValue = strLateArrivalValue.concat(escapeSql(escapeSql(strTimePeriod))).concat("\\', day(\\'").concat(escapeSql(escapeSql(strTimePeriod))).concat("\\'));', 0, '");
                                            strLateArrivalValue = strLateArrivalValue.concat(escapeSql(strTimePeriod)).concat("', ").concat(String.valueOf(bSummExpired)).concat(", ");
                                            strLateArrivalValue = strLateArrivalValue.concat(String.valueOf(bReplExipred)).concat(", now())");
                                        }
                                        
                                        // The same cut-off as the utilization row decides between
                                        // the no-alarm and normal batches.
                                        if(configAlarmValid.getTimeInMillis() > collTime.getTimeInMillis())
                                        {
                                            /* Disable alarm generation for this particular data */
                                            if(!strInsertNoAlarmVal.isEmpty())
                                                strInsertNoAlarmVal = strInsertNoAlarmVal.concat(",");
                                            strInsertNoAlarmVal = strInsertNoAlarmVal.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                            strInsertNoAlarmVal = strInsertNoAlarmVal.concat(String.valueOf(nData)).concat(", '");
                                            strInsertNoAlarmVal = strInsertNoAlarmVal.concat(escapeSql(PerfData.getValue())).concat("', '");
                                            strInsertNoAlarmVal = strInsertNoAlarmVal.concat(escapeSql(strTimePeriod)).concat("', day('").concat(escapeSql(strTimePeriod)).concat("'))");
                                        }
                                        else
                                        {
                                            if(!strInsertValQuery.isEmpty())
                                                strInsertValQuery = strInsertValQuery.concat(",");
                                            strInsertValQuery = strInsertValQuery.concat("(").concat(String.valueOf(DBConnection.nSiteID)).concat(", ");
                                            strInsertValQuery = strInsertValQuery.concat(String.valueOf(nData)).concat(", '");
                                            strInsertValQuery = strInsertValQuery.concat(escapeSql(PerfData.getValue())).concat("', '");
                                            strInsertValQuery = strInsertValQuery.concat(escapeSql(strTimePeriod)).concat("', day('").concat(escapeSql(strTimePeriod)).concat("'))");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // All rows in the batch go out in one multi-row INSERT, bracketed by session
                // variables that are cleared afterwards so later statements on this connection do
                // not see them.
                if(!strInsertValQuery.isEmpty())
                {
                    Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '" + sdf.format(Performance.getM_LastReplicatedTime().getTime()) + "';");
                    Stmt.execute("set @PREV_SUM_HOUR = '" + sdf.format(Performance.getM_LastSummarizedTime().getTime()) + "';");
                    Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType + ";");
                    // If this INSERT fails, the following NULL assignments are skipped, leaving
                    // the variables set on the connection.
                    Stmt.execute(strInsertBaseQuery.concat(strInsertValQuery));
                    Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
                    Stmt.execute("set @PREV_SUM_HOUR = NULL;");
                    Stmt.execute("set @INSTALL_TYPE = NULL;");
                }

                // The queued late-arrival statements are stored in one INSERT and are not executed
                // here.
                if(!strLateArrivalValue.isEmpty())
                    Stmt.execute(strLateArrivalBaseQuery.concat(strLateArrivalValue).concat(";"));

                if(!strInsertNoAlarmVal.isEmpty())
                {
                    // This flag is set only around the no-alarm batch, which is the one difference
                    // from the normal batch's insert.
                    Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = 1;");
                    Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '" + sdf.format(Performance.getM_LastReplicatedTime().getTime()) + "';");
                    Stmt.execute("set @PREV_SUM_HOUR = '" + sdf.format(Performance.getM_LastSummarizedTime().getTime()) + "';");
                    Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType + ";");
                    Stmt.execute(strInsertBaseQuery.concat(strInsertNoAlarmVal));
                    Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = NULL;");
                    Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
                    Stmt.execute("set @PREV_SUM_HOUR = NULL;");
                    Stmt.execute("set @INSTALL_TYPE = NULL;");
                }

                // Pollers 11 and 12 report status per instance above, so the per-poller status row
                // is updated only for other pollers.
                if ((Data.getnPollerID() != 11) && (Data.getnPollerID() != 12)) {
                    Stmt.execute("Update perfcollectiondetails Set PerfCollectionStatus=1, PerfLastCollectionTime=now(), PerfLastCollectionAttemptTime=now() where Pollerid=" + Data.getnPollerID() + " and SystemID=" + Data.getnSystemID() + " and SiteID=" + DBConnection.nSiteID);
                }
            }
            
            }   
                
                
                    catch (SQLException ex) {
                    // Any SQLException pauses the calling thread before being rethrown; an
                    // interrupt during the pause is logged and the original exception is still
                    // thrown.
                    try{
                        Thread.sleep(0x3E8);
                   }
                    catch(InterruptedException Exsl)
                    {
                        Discovery.logger.error("Exception During PerformanceProcessThread Sleep" + Exsl.getMessage(), Exsl);
                    }                           
        throw ex;
        }
        finally
        {
            // The finally block still runs on a thrown exception, so the health timer below is
            // updated even for a failed batch.
            DBConnection.closeAll(null,rs1,Stmt);
            long lTemp = lTimerUpdateUnixTime;
            // Reports self-health at most once per nUpdateTimerIntervalInMin minutes per instance,
            // using the same throttle pattern as the setting refresh.
            long lReturnTime = IsUpdateTimerRequired(lTimerUpdateUnixTime, JobProcessor.nUpdateTimerIntervalInMin);
            if(lTemp != lReturnTime)
            {
                lTimerUpdateUnixTime = lReturnTime;
                JobProcessor.UpdateSelfHealthTimerStatus(2, 3003, MySQLConn);
            }
        }
        
    }
  //***********Get the Data ID corresponding to the Unique Parameter**********//////////////
    public static int getDataID(int nSystemID, int nPollerID, int nParamID, String strUniqueName, Connection mySqlConn) {

        // Returns -1 when nParamID is not positive, when no row can be found or created, or when
        // any exception occurs.
        int nDataID = -1;
        CallableStatement callableStmt = null;
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            Stmt = mySqlConn.createStatement();

            if (nParamID > 0) {
                    rs = Stmt.executeQuery("select SQL_CACHE DataID from datamaster where Paramid=" + nParamID + " and UniqueParameter='" + strUniqueName + "' and Monitoringid=" + nSystemID + " and siteID=" + DBConnection.nSiteID);

                // An existing DataMaster row is reused, so repeated calls for the same param, name
                // and system return the same ID.
                if (rs.next()) {
                    nDataID = rs.getInt("DataID");
                    rs.close();
                } else {
                    rs.close();
                        // A new row is inserted and then read back with the same select, and that
                        // second lookup decides the returned ID.
                        Stmt.execute("INSERT into DataMaster (MonitoringID,ParamID,UniqueParameter,IsCustomPoller,TimePeriod) values (" + nSystemID + "," + nParamID + ",'" + strUniqueName + "',0, now());");
                        rs = Stmt.executeQuery("select SQL_CACHE DataID from datamaster where Paramid=" + nParamID + " and UniqueParameter='" + strUniqueName + "' and Monitoringid=" + nSystemID + " and siteID=" + DBConnection.nSiteID);

                    if (rs.next()) {
                        nDataID = rs.getInt("DataID");
                            // Only a newly created DataID triggers PopulateActivethresholddetails;
                            // reused IDs skip the procedure.
                            if (nDataID > 0) {
                                Discovery.logger.trace("getDataID generated new DataID:: " +nDataID+", Calling Procedure:: CALL PopulateActivethresholddetails(1, "+nDataID+", " + DBConnection.nSiteID + ")");
                                callableStmt = mySqlConn.prepareCall("{CALL PopulateActivethresholddetails(1, "+ nDataID + ", " + DBConnection.nSiteID + ")}");
                                callableStmt.execute();
                                callableStmt.close();
                                callableStmt = null;
                            }
                    }
                    rs.close();
                }
            }
        } catch (Exception e) {
            Discovery.logger.error("Exception in getDataID" + e.getMessage(), e);
            // The finally block still closes the statement, result set and callable statement
            // before this value is returned.
            return -1;
        }
        finally {
            DBConnection.closeAll(null,rs,Stmt);            
            DBConnection.closeStatement(callableStmt);            
        }
        return nDataID;
    }

    /**
     * Escapes a string for a single-quoted MySQL literal. A null value throws
     * NullPointerException.
     */
    private static String escapeSql(String value) {
        // Backslashes must be doubled before quotes are escaped; otherwise the backslash added for
        // each quote would be doubled too. Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Example: with the JVM in UTC+2, the input 2000-01-01 10:00:00 returns 2000-01-01 12:00:00.
     */
    synchronized String GetLocalTime(String UTC_TimePeriod) {

        String LocalTime = "";
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(UTC_TimePeriod); 
        
            // This local formatter has no zone set, so it uses the JVM default; it shadows the
            // instance field sdf.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LocalTime = sdf.format(date);
        }catch(Exception ex) {
            Discovery.logger.error("Exception in GetLocalTime :: "+ex.getMessage(), ex);
        }
        return LocalTime; 
    }

    /**
     * Returns the current Unix second when more than nTimeInMinutes minutes have passed since the
     * given stamp, and otherwise returns the stamp unchanged. Example: interval 5, stamp 1000, now
     * 1301 gives 301 > 300, so 1301 is returned.
     */
    public static long IsUpdateTimerRequired(long lTimerUpdateUnixTime, int nTimeInMinutes)
    {
        try{
            Date now=new Date();
            long lCurrTimeInSeconds = now.getTime()/1000;

            // The comparison is strict, so exactly nTimeInMinutes*60 seconds does not yet trigger.
            if((lCurrTimeInSeconds - lTimerUpdateUnixTime) > ((nTimeInMinutes) * 60))
            {
                lTimerUpdateUnixTime = lCurrTimeInSeconds;
            }
        } catch(Exception e){
            Discovery.logger.error("IsUpdateTimerRequired:: Exception caught. Message:: "+e.getMessage(), e);
        }
        return lTimerUpdateUnixTime;
    }
}
