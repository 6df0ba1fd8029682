/*
 * Runs a background loop that, every 15 minutes, deletes Elasticsearch log indexes older than each
 * site's configured purge interval and records its progress in
 * loganalyzer_outputsettings.lastpurgedate. On each pass, run asks isMSPServer whether this node
 * serves many customers. If it does, run reads active customers from customermaster, opens each
 * customer's database and walks its active sites; otherwise it handles only the single site held
 * by LogAnalyzerMain.mysqlCon. For each site, performPurgeOperation moves forward one day at a
 * time from the day after the last purge, deleting that day's indexes for six log types and then
 * saving that day as the new last purge date.
 */
package com.brilador.sims.purge;

import com.brilador.sims.dbi.MySQL;
import com.brilador.sims.logmonalert.LogmonAlert;
import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.main.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PurgeLogData extends Thread{

    /**
     * Set by run at the start of each pass, before any purge call, and read by
     * performPurgeOperation. True sends date updates through the per-customer connection passed
     * in; false sends them through the shared LogAnalyzerMain.mysqlCon.
     */
    private boolean isServer = false;
    public void run()
    {
        try
        {
            // Each Exception inside the loop is caught and logged, so a failed pass only delays
            // the work until the next pass 15 minutes later.
            while(true)
            {
                try
                {
                    // The column order fixes the positions in Row: index 0 is the purge interval
                    // in days and index 1 is the last purge date.
                    ArrayList<String> columns = new ArrayList<>();
                    ArrayList<String> Row = new ArrayList<>();
                    String strSQL;
                    columns.add("purgeinterval");
                    columns.add("lastpurgedate");
                    
                    MySQL con = new MySQL();
                    Connection Conn = null;
                    // Opened on every pass and closed in the finally below. In server mode it
                    // reads customermaster; in single-site mode it is passed on, but updates in
                    // that mode go through mysqlCon instead.
                    Conn = con.getConnection();
                    
                    try{
                        ArrayList<String> sites = new ArrayList<>();
                        // Re-read on each pass, so a change to sitedetail.isServer takes effect
                        // without restarting the thread.
                        isServer = isMSPServer();
                        if (isServer) {
                            // The five selected columns must stay in this order, because
                            // getCustomerDetails reads them by position.
                            strSQL = "select AliasName,DBIPAddress,DBUID,DBPWD,DBPort from customermaster cm where cm.customerstatus = 0";
                            List<Map<String, String>> customerDetails = getCustomerDetails(strSQL, Conn);
                            for (Map<String, String> customerDetail : customerDetails) {
                                // This per-customer try keeps one unreachable or failing customer
                                // database from stopping the others. The try-with-resources closes
                                // each schema connection once its sites are done.
                                try {
                                    try (Connection schemaconnection = con.getConnection(customerDetail.get("AliasName"), customerDetail.get("DBIPAddress"), customerDetail.get("DBUserName"), customerDetail.get("DBPassword"), customerDetail.get("DBPort"))) {
                                        ArrayList<String> siteColumn = new ArrayList<>();
                                        siteColumn.add("SiteId");
                                        // Only sites with status 1 are purged; with a single key,
                                        // getList yields one site ID per row.
                                        sites = getList("select s.SiteId from sitemaster s where s.status=1", siteColumn, schemaconnection);
                                        for(String site : sites)
                                        {
                                            /* Get PurgeInterval and LastPurgeDate from DB */
                                            strSQL = "SELECT purgeinterval, lastpurgedate FROM loganalyzer_outputsettings WHERE siteID = " + site + ";";
                                            // getList returns values flattened row by row, so
                                            // indexes 0 and 1 come from the first row. With no
                                            // settings row, the site is skipped.
                                            Row = getList(strSQL,columns,schemaconnection);
                                            if (Row.size() < 2) continue;
                                            // Integer.parseInt expects a numeric SiteId. A failure
                                            // here jumps to the per-customer catch and skips that
                                            // customer's remaining sites for this pass.
                                            performPurgeOperation(Row.get(0), Row.get(1), Integer.parseInt(site),schemaconnection);
                                        }
                                    }
                                } catch (Exception ex) {
                                    LogAnalyzerMain.logger.error("PurgeLogData:: Exception caught. Message: " + ex);
                                }
                            }
                        } else {
                            try
                            {
                                /* Get PurgeInterval and LastPurgeDate from DB */
                                strSQL = "SELECT purgeinterval, lastpurgedate FROM loganalyzer_outputsettings WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
                                // Uses the shared connection and its own site ID. If the settings
                                // row is missing and Row stays short, Row.get throws, the catch
                                // logs it, and nothing is purged this pass.
                                LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL,columns,Row);
                                performPurgeOperation(Row.get(0), Row.get(1),LogAnalyzerMain.mysqlCon.m_nSiteID,Conn);
                            }
                            catch(Exception ex)
                            {
                                LogAnalyzerMain.logger.error("PurgeLogData:: Exception caught. Message: " + ex);
                            }
                        }
                    }
                    finally
                    {
                        if(Conn !=null) Conn.close();
                    }


                }
                catch(Exception ex)
                {
                    LogAnalyzerMain.logger.error("PurgeLogData:: Exception caught. Message: " + ex);
                }

                /* Sleep the thread till next purge duration */
                try
                {
                    /* Sleep for 15mins */
                    Thread.sleep(900000);
                }
                catch(Exception ex)
                {
                    // An interrupt is only logged and the loop carries on, so interrupting the
                    // thread does not stop it.
                    LogAnalyzerMain.logger.error("PurgeLogData:: Exception caught during sleep. Message: " + ex);
                }
            }
        }
        catch(Exception ex)
        {
            LogAnalyzerMain.logger.error("PurgeLogData:: Exception caught. Message: " + ex);
        }
    }
   
    /**
     * Reads the isServer flag from one sitedetail row through the shared connection. It returns
     * true only when the value parses as 1, and false on any error, such as a non-numeric value or
     * an empty Row that makes get(0) throw.
     */
    public boolean isMSPServer(){
        boolean isServer = false;
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> Row = new ArrayList<>();
        columns.add("isServer");
        try {
            
            String strQuery = "SELECT s.isServer FROM sitedetail s LIMIT 1;";
            LogAnalyzerMain.mysqlCon.fetchSingleRow(strQuery, columns, Row);
            if(Integer.parseInt(Row.get(0))==1){
                isServer = true;
            }
            columns.clear();
            Row.clear();
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception in PurgeLogData.java isMSPServer() method"+e.getMessage(),e); 
        }
        return isServer;
    }
    
    /**
     * Turns each result row into a map keyed AliasName, DBIPAddress, DBUserName, DBPassword and
     * DBPort, taken from column positions 1 to 5. On a database error it logs and returns the rows
     * built so far, possibly none, so the caller simply walks fewer customers.
     */
    public List<Map<String, String>> getCustomerDetails(String sqlQuery,Connection conn){
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> dbDetails = null;
        try { 
            try(PreparedStatement ps = conn.prepareStatement(sqlQuery)) {
                try(ResultSet rs = ps.executeQuery()){
                    while (rs.next()) {
                        dbDetails = new HashMap<>();
                        dbDetails.put("AliasName", rs.getString(1));
                        dbDetails.put("DBIPAddress", rs.getString(2));
                        dbDetails.put("DBUserName", rs.getString(3));
                        dbDetails.put("DBPassword", rs.getString(4));
                        dbDetails.put("DBPort", rs.getString(5));
                        list.add(dbDetails);
                    }
                }
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception in PurgeLogData.java isMSPServer() method"+e.getMessage(),e); 
        }
        return list;
    }
    
    /**
     * Purges one site's old indexes. When no last purge date is stored, it only records today's
     * UTC date and purges nothing this pass, which gives later passes a starting point.
     */
    private void performPurgeOperation(String PurgeInterval, String lastPurgeDate,int siteId,Connection conn)
    {
        String strSQL = "";
        ArrayList<String> columns = new ArrayList<>();
        Util u = new Util();
        
        try
        {
            /* Determine if any purge operation is pending */
            if (lastPurgeDate == null || lastPurgeDate.isEmpty())
            {
                /* lastPurgeDate is not set. Therefore set it to current day */
                org.joda.time.DateTime lastPurge = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);
                // Written as yyyy-mm-dd, the form the else branch below parses back as lastPurge
                // on the next pass.
                String PurgeDate = String.format("%04d", lastPurge.getYear()) + "-" + String.format("%02d", lastPurge.getMonthOfYear()) + "-" + String.format("%02d", lastPurge.getDayOfMonth());
                if(isServer){
                    // In server mode the date goes to the customer schema reached by conn, for the
                    // site the caller is walking.
                    strSQL = "UPDATE loganalyzer_outputsettings SET lastpurgedate = '" + PurgeDate + "' " + "WHERE siteID = " + siteId + ";";
                    updateLastPurgeDate(strSQL,conn);
                }
                else{
                    strSQL = "UPDATE loganalyzer_outputsettings SET lastpurgedate = '" + PurgeDate + "' " +
                            "WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
                    LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
                }
            }
            else
            {
                /* Use the purge duration and lastPurgeDate to arrive whether any purge operation is pending */
                org.joda.time.DateTime lastPurge = new org.joda.time.DateTime(lastPurgeDate, org.joda.time.DateTimeZone.UTC);
                org.joda.time.DateTime today = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);
                // PurgeInterval must be a whole number of days; a non-numeric value throws, and
                // the catch at the end logs it and skips this site.
                org.joda.time.DateTime purgeTillDay = today.minusDays(Integer.parseInt(PurgeInterval));
                org.joda.time.DateTime purgeFromDay = lastPurge.plusDays(1);
                // lastPurge parses to midnight UTC, while purgeTillDay keeps the current time of
                // day, so the day exactly PurgeInterval days back is included unless the pass runs
                // at midnight. Example: last purge 40 days ago with an interval of 30 purges the
                // days from 39 back to 30 back, ten iterations. The next pass then starts at 29
                // days back, which is not before the limit, and does nothing.
                while (purgeTillDay.getMillis() > purgeFromDay.getMillis())
                {
                    /* Retrieve the site IDs to purge */
                    ArrayList<Integer> alSiteIDs = new ArrayList<>();
                    // Probe type 1 purges only this node's own site, whatever isServer says.
                    if (LogAnalyzerMain.mysqlCon.m_nProbeType == 1)
                    {
                        /* It is a Log Node */
                        alSiteIDs.add(LogAnalyzerMain.mysqlCon.m_nSiteID);
                    }
                    else
                    {
                        /* It is a Log Collector */
                        if(isServer){
                            // In server mode the site ID comes from the caller's per-customer site
                            // loop.
                            alSiteIDs.add(siteId);
                        }
                        else{
                            columns.clear();
                            columns.add("SiteID");
                            // Otherwise every active customerdetails site is purged together for
                            // the day. This list is queried again on each day of the loop.
                            strSQL = "SELECT cd.`SiteID` FROM `customerdetails` cd WHERE cd.`Status` = 1;;";

                            ArrayList<ArrayList<String>> logmonRows = new ArrayList<>();
                            LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL, columns, logmonRows);
                            if (logmonRows.size() > 0)
                            {
                                int nSize = logmonRows.size();
                                for (int nItr = 0; nItr < nSize; nItr++)
                                {
                                   // The first value of each row is the SiteID; a non-numeric
                                   // value throws and ends this site's purge.
                                   alSiteIDs.add(Integer.parseInt(logmonRows.get(nItr).get(0)));
                                }
                            }
                        }
                    }
                    /* Compute Purge Date in format yyyy_mm_dd */
                    String PurgeDate = String.format("%04d", purgeFromDay.getYear()) + "_" + String.format("%02d", purgeFromDay.getMonthOfYear()) + "_" + String.format("%02d", purgeFromDay.getDayOfMonth());
                    /* Delete the corresponding Index */
                    if(u.getElasticSearchStatus()){
                        // Deletes this day's indexes for each of the six log types across all
                        // collected site IDs, using the underscore date form yyyy_mm_dd; the
                        // stored date below uses dashes instead.
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.NETFLOW);
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.SYSLOG);
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.EVENTLOG);
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.SNMPTRAPS);
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.CUSTOMLOG);
                        LogAnalyzerMain.esCon.deleteIndex(PurgeDate, alSiteIDs, LogmonAlert.SFLOW);
                    /* Set purgeFromDay as CurrentPurgeDate in format yyyy-mm-dd */
                    PurgeDate = String.format("%04d", purgeFromDay.getYear()) + "-" + String.format("%02d", purgeFromDay.getMonthOfYear()) + "-" + String.format("%02d", purgeFromDay.getDayOfMonth());
                    /* Update the last purge date in DB */
                    if(isServer){
                        // The date is saved only after the day's deletes, so a pass that stops
                        // between the two repeats that day next time rather than skipping it.
                        strSQL = "UPDATE loganalyzer_outputsettings SET lastpurgedate = '" + PurgeDate + "' " + "WHERE siteID = " + siteId + ";";
                        updateLastPurgeDate(strSQL, conn);
                    }
                    else{
                        strSQL = "UPDATE loganalyzer_outputsettings SET lastpurgedate = '" + PurgeDate + "' " +
                                "WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
                        // Single-site mode writes through the shared connection with its own site
                        // ID and ignores the siteId argument.
                        LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
                    }
                    /* Increment purgeFromDay by a day */
                    purgeFromDay = purgeFromDay.plusDays(1);
                    }
                    else{
                        /* Elasticsearch is not available; retry on the next run */
                        break;
                    }
                }
            }
        }
        catch(Exception e){
           LogAnalyzerMain.logger.error("Exception in PurgeLogData.java performPurgeOperation() method"+e.getMessage(),e); 
        }
    }
    
    /**
     * Runs a write statement and logs any error instead of throwing. The purge loop therefore
     * moves on even when the date was not stored, and the next pass restarts from the older stored
     * date.
     */
    public void updateLastPurgeDate(String query,Connection conn){
        ArrayList<String> Row = new ArrayList<>();
        try { 
            try(PreparedStatement ps = conn.prepareStatement(query)) {
                ps.executeUpdate();
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception in PurgeLogData.java updateLastPurgeDate() method "+e.getMessage(),e); 
        }
    }
    
    /**
     * For example, two keys over three rows give six strings, both values of the first row, then
     * the second, then the third. On an error it logs and returns whatever was read before the
     * failure.
     */
    public ArrayList<String> getList(String query,ArrayList<String> recordKey,Connection conn){
        ArrayList<String> customers = new ArrayList<>();
        try { 
            try(PreparedStatement ps = conn.prepareStatement(query)) {
                try(ResultSet rs = ps.executeQuery()){
                    while(rs.next()){
                        for(String Key : recordKey){
                            // Values are read by column label, so each key must match a name or
                            // alias in the query's select list.
                            customers.add(rs.getString(Key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception in PurgeLogData.java getPurgeIntervalAndLastPurgeDate() method"+e.getMessage(),e); 
        }
        return customers;
    }

}
