/*
 * Reads the settings an event log collection agent needs and keeps track of its log files. It
 * loads site, archival, plugin, inventory schema and filter data from the database, records and
 * updates each uploaded log file in the AgentUploadinformer table, and handles the log files on
 * disk. When the class loads, SetLogAnalyzerState runs once and fills the static bPluginStatus and
 * nIsLoganalyzerEnabled fields. Later calls read those fields to choose file paths and the
 * ProcessStatus value, so they keep the load-time values unless something reassigns them.
 * GetEventLogCollInfo combines GetDetails, GetInventorySchema and CheckFilters into one result,
 * while the file helpers compute CRC32 checksums, turn .part files into final files and find retry
 * lines in a per-system text file.
 */
package com.brilador.sims.agent.processengine.eventlog;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.Schema;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class EventLog {

    public static int DEFAULT_EVENTLOG_RETRIEVE_INTERVAL = 300;
    public static int MAX_EVENTLOG_RETRYCOUNT = 5;
    //Log analyzer state
    public static int nIsLoganalyzerEnabled = 0;
    /**
     * Chooses between the plugin and non-plugin layouts in GetDetails, getCheckSum and
     * RenameLogFile, and makes the upload-finished updates write ProcessStatus 1 instead of 0.
     */
    public static boolean bPluginStatus = false;

    static {
        // Runs when the class is initialised, after the field initialisers above, so the first use
        // of EventLog opens a database connection. If that step fails, the error is only logged
        // and the two flags stay at false and 0.
        SetLogAnalyzerState();
    }
    /* Get timegenarted of logs based on planned maintain window */

    String GetTimeGeneratedBasedOnPlannedMaintain(int nSystemID, String strTimeZoneBias, Connection conn) {
        ResultSet rs = null;
        java.sql.Statement Stmt = null;
        // MySQL DATE_FORMAT pattern that gives each window bound as 14 digits (year, month, day,
        // hour, minute, second) with no separators; the loop below then appends ".000000" and the
        // caller's time zone bias text to those digits.
        String strFormat = "%Y%m%d%H%i%s";
        String strQuery = "";
        try {
            String strPlanMaintainTime = "";
            Vector vRow = new Vector(2);
            List<Vector> vRows = new ArrayList<Vector>();
            vRows.clear();
            Stmt = conn.createStatement();

            // Reads every planned maintenance window for this system at the site held in
            // DBConnection.nSiteID; each row becomes a two-element Vector of start and end.
            strQuery = "select DATE_Format(StartTime,'" + strFormat + "') as StartTime, DATE_Format(EndTime,'" + strFormat + "') as EndTime from plannedmaintenance where siteID = "
                    + DBConnection.nSiteID + " and SystemID = " + nSystemID;

            rs = Stmt.executeQuery(strQuery);
            while (rs.next()) {
                Vector vRow1 = new Vector(2);
                String strValue = rs.getString("StartTime");
                vRow1.add(strValue);

                strValue = rs.getString("EndTime");
                vRow1.add(strValue);
                vRows.add(vRow1);
            }
            rs.close();

            // With no window rows the method returns null, as it also does on any exception, and
            // not an empty condition string.
            if (vRows.size() <= 0) {
                return null;
            }
            Iterator iter = vRows.iterator();
            while (iter.hasNext()) {
                String strStartTime = "";
                String strEndTime = "";
                vRow = (Vector) iter.next();
                strStartTime = (String) vRow.firstElement();
                strEndTime = (String) vRow.lastElement();
                // Each window adds one clause that keeps only events before its start or after its
                // end. The clauses are joined with AND, so with two windows an event passes only
                // if it lies outside both. The result begins with " and ", so it is meant to be
                // appended to an existing WHERE condition.
                String strTemp = " and ( TimeGenerated < " + "'" + strStartTime + ".000000" + strTimeZoneBias + "'" + " or TimeGenerated > " + "'" + strEndTime + ".000000" + strTimeZoneBias + "'" + " ) ";
                strPlanMaintainTime += strTemp;
                Discovery.logger.trace("GetTimeGeneratedBasedOnPlannedMaintain strPlanMaintainTime:: " + strPlanMaintainTime);
            }
            return strPlanMaintainTime;

        } catch (Exception exe) {
            Discovery.logger.error("GetTimeGeneratedBasedOnPlannedMaintain:: Exception caught!!!" + exe.getMessage(), exe);
            return null;
        } finally {
            // Passes null as the connection, so only the result set and statement are released and
            // conn is left to the caller.
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /* Get eventlog details */

    public static EventLogInfo GetDetails(Connection conn) {
        int nSiteID = 0, nArchivalType = 0, nFileSize = 0, nCollectorID = 0;
        int nRecordCount = 0;
        int nEventLogEnabled = 0;
        String strQuery = "";
        String strSiteName = "";
        String strFilePath = "";
        // Filled one field at a time; a setting whose row is missing is never set on the object.
        EventLogInfo objEventInfo = new EventLogInfo();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            strQuery = "SELECT SiteID,SiteName FROM sitedetail";
            rs = stmt.executeQuery(strQuery);
            // Only the first sitedetail row is used; an empty table leaves site ID and name unset
            // without failing.
            if (rs.next()) {
                nSiteID = rs.getInt("SiteID");
                strSiteName = rs.getString("SiteName");
                objEventInfo.setnSiteID(nSiteID);
                objEventInfo.setStrSiteName(strSiteName);
            }
            rs.close();



            // SQL_CACHE is a MySQL query cache hint. The three keys can come back in any order,
            // and the loop below matches each row by key without regard to case.
            strQuery = "select SQL_CACHE SettingKey, settingvalue from configsettings where settingkey in ('EVENTLOG_ARCHIVAL_TYPE','EVENTLOG_ARCHIVAL_FILE_SIZE_IN_BYTES','EVENTLOG_MAX_RECORD_IN_EACH_FILE')";
            rs = stmt.executeQuery(strQuery);
            while (rs.next()) {
                if (rs.getString("SettingKey").equalsIgnoreCase("EVENTLOG_ARCHIVAL_TYPE")) {
                    // A value that is not an integer throws NumberFormatException, which the catch
                    // below turns into a null result for the whole method.
                    nArchivalType = Integer.parseInt(rs.getString("settingvalue"));
                    objEventInfo.setnArchivalType(nArchivalType);
                } else if (rs.getString("SettingKey").equalsIgnoreCase("EVENTLOG_ARCHIVAL_FILE_SIZE_IN_BYTES")) {
                    nFileSize = Integer.parseInt(rs.getString("settingvalue"));
                    objEventInfo.setnFileSize(nFileSize);
                } else if (rs.getString("SettingKey").equalsIgnoreCase("EVENTLOG_MAX_RECORD_IN_EACH_FILE")) {
                    nRecordCount = Integer.parseInt(rs.getString("settingvalue"));
                    objEventInfo.setnRecordCount(nRecordCount);
                }
            }
            rs.close();
            // With the log analyzer plugin installed, the archival path is built from the install
            // path and not read from the database, and the enable flag comes from the state loaded
            // at class initialisation.
            if (bPluginStatus == true) {
                String strInstalledPath = com.brilador.sims.agent.db.DBConnection.installedPath;
                // The Java literal "\\\\" is two backslashes, so this collapses each doubled
                // backslash to one. The next line then removes every occurrence of
                // ConsoleManagement before the plugin folder is appended.
                strInstalledPath = strInstalledPath.replace("\\\\", "\\");
                strInstalledPath = strInstalledPath.replace("ConsoleManagement", "");
                strFilePath = strInstalledPath
                        + "Plugins\\LogAnalyzer\\LogMon\\EventLog\\EventlogFiles";
                objEventInfo.setStrServerArchivalPath(strFilePath);
                objEventInfo.setnEventLogEnabled(nIsLoganalyzerEnabled);
                objEventInfo.setbLogAnalyzerInstld(bPluginStatus);
            } else if (bPluginStatus == true) {
                objEventInfo.setStrServerArchivalPath("\0");
                objEventInfo.setnCollectorID(0);
                objEventInfo.setnEventLogEnabled(0);
            } else {
                // Without the plugin, collector ID, enable flag and archival path come from the
                // first logmonlocationmaster row only.
                strQuery = "Select CollectorID,EventLogEnabled,ArchivalPath from logmonlocationmaster";
                rs = stmt.executeQuery(strQuery);
                if (rs.next()) {
                    nCollectorID = rs.getInt("CollectorID");
                    nEventLogEnabled = rs.getInt("EventLogEnabled");
                    strFilePath = rs.getString("ArchivalPath");
                    objEventInfo.setStrServerArchivalPath(strFilePath);
                    objEventInfo.setnCollectorID(nCollectorID);
                    objEventInfo.setnEventLogEnabled(nEventLogEnabled);
                } else {

                    // With no location row, the path becomes a one-character string holding the
                    // NUL character and both numbers become 0.
                    objEventInfo.setStrServerArchivalPath("\0");
                    objEventInfo.setnCollectorID(0);
                    objEventInfo.setnEventLogEnabled(0);
                }
                rs.close();
            }

        } catch (Exception exe) {
            // Any failure, including a parse error above, discards the partly filled object and
            // returns null, so callers must check for null.
            Discovery.logger.error("Exception in GetDetails " + exe.getMessage(), exe);
            return null;
        } finally {
            DBConnection.closeAll(null, rs,stmt);
        }
        return objEventInfo;
    }
    /* Insert information to eventlog upload informer table */

    public void AgentUploadInfo(int nSystemID, String strFileName, Connection conn) throws SQLException {

        PreparedStatement stmt = null;
        String strQuery = "";

        try {

            // Site ID comes from the static DBConnection.nSiteID and the system ID is concatenated
            // as a number; only the file name is bound. If the table rejects the row, the
            // SQLException reaches the caller.
            strQuery = "Insert into AgentUploadinformer (SiteID, SystemID, FileName) values ("
                    + DBConnection.nSiteID + "," + nSystemID + ",?)";
            stmt = conn.prepareStatement(strQuery);
            stmt.setString(1, strFileName);
            stmt.execute();
        } finally {
            DBConnection.closeStatement(stmt);
        }

    }
    /* Update eventlog upload informer table with upload informations */

    public void UpdateAgentUploadInfo(AgentUploadInfo objInfo, Connection conn) throws SQLException {

        int nSystemID = objInfo.getnSystemID();
        int nStatus = objInfo.getnStatus();
        int nInProcess = objInfo.getnInProcess();
        String strTime = objInfo.getStrTime();
        String strChecksum = objInfo.getStrChecksum();
        int nRetryCount = objInfo.getnRetryCount();
        String strFileName = objInfo.getStrFileName();
        PreparedStatement stmt = null;
        String strQuery = "";

        // When InProcess is 1, the time goes into Startingtime. Any other value writes it into
        // Uploadedtime and also sets ProcessStatus. Status, InProcess, RetryCount, site and system
        // are concatenated into the SQL text.
        if (nInProcess == 1) {

            StringBuilder query = new StringBuilder("UPDATE AgentUploadinformer SET  Status = ");
            query.append(nStatus).append(", InProcess = ").append(nInProcess).append(", Startingtime = ?")
                    .append(", RetryCount = ").append(nRetryCount)
                    .append(", Checksum = ?").append(" where siteID = ")
                    .append(DBConnection.nSiteID).append(" and SystemID = ").append(nSystemID)
                    .append(" and FileName = ?");
            strQuery = query.toString();
        } else {
            //ProcessStatus is 1 when the log analyzer plugin is installed
            int nProcessStatus = 0;
            if (bPluginStatus == true) {
                nProcessStatus = 1;
            }
            StringBuilder query = new StringBuilder("UPDATE AgentUploadinformer SET  Status = ");
            query.append(nStatus).append(", InProcess = ").append(nInProcess).append(", Uploadedtime = ?")
                    .append(", RetryCount = ").append(nRetryCount)
                    .append(", Checksum = ?").append(", ProcessStatus = ").append(nProcessStatus)
                    .append(" where siteID = ").append(DBConnection.nSiteID).append(" and SystemID = ")
                    .append(nSystemID).append(" and FileName = ?");
            strQuery = query.toString();
        }

        try {

            stmt = conn.prepareStatement(strQuery);
            // Both query shapes have exactly three placeholders in the same order (time, checksum,
            // file name), so one set of bindings serves either branch.
            stmt.setString(1, strTime);
            stmt.setString(2, strChecksum);
            stmt.setString(3, strFileName);
            stmt.execute();
            // Closing a JDBC statement that is already closed has no effect, so the second close
            // in finally does nothing here; the finally matters when prepare or execute throws.
            stmt.close();
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }
    /**
     * This function is used to insert the eventlogfilename in "AgentUploadinformer" table for futher usage.
     *
     * @param nSystemID Systemid
     * @param strFileName Event log file name.
     * @param conn Database Connection
     * @param siteId Site ID
     * @param customerName Customer Name
     * @throws SQLException Checked Exception to catch SQL related exception.
     */
    public void AgentUploadInfo(int nSystemID, String strFileName, Connection conn, int siteId, String customerName)
            throws SQLException {
        PreparedStatement stmt = null;
        String strQuery = "";

        try {
            // INSERT IGNORE is MySQL syntax that skips a row colliding with an existing unique key
            // and does not raise SQLException, so repeating the same site, system and file does
            // not fail.
            strQuery = "Insert ignore into AgentUploadinformer (SiteID, SystemID, FileName) values (?, ?, ?)";
            stmt = conn.prepareStatement(strQuery);
            // Unlike the three-argument overload, the site ID comes from the parameter and not
            // from DBConnection.nSiteID.
            stmt.setInt(1, siteId);
            stmt.setInt(2, nSystemID);
            // String.valueOf on a null String reference returns the text "null", so a null file
            // name is stored as those four characters.
            stmt.setString(3, String.valueOf(strFileName));
            stmt.execute();
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * Update Agent Upload Info
     *
     * @param objInfo  AgentUploadInfo object
     * @param conn Database Connection
     * @param siteId Site ID
     * @param customerName CustomerName
     * @throws SQLException Checked Exception to catch SQL related exception.
     */
    public void UpdateAgentUploadInfo(AgentUploadInfo objInfo, Connection conn, int siteId, String customerName)
            throws SQLException {
        int nSystemID = objInfo.getnSystemID();
        int nStatus = objInfo.getnStatus();
        int nInProcess = objInfo.getnInProcess();
        String strTime = objInfo.getStrTime();
        String strChecksum = objInfo.getStrChecksum();
        int nRetryCount = objInfo.getnRetryCount();
        String strFileName = objInfo.getStrFileName();
        PreparedStatement stmt = null;
        String strQuery = "";
        int nProcessStatus = 0;

        // Same branch rule as the other overload, but every value, including status and IDs, is
        // bound as a parameter.
        if (nInProcess == 1) {
            StringBuilder query = new StringBuilder();
            query.append("UPDATE AgentUploadinformer SET  Status = ?")
                    .append(", InProcess = ?")
                    .append(", Startingtime = ?")
                    .append(", RetryCount = ?")
                    .append(", Checksum = ?")
                    .append(" where siteID = ?")
                    .append(" and SystemID = ?")
                    .append(" and FileName = ?");

            strQuery = query.toString();
        } else {
            // ProcessStatus is 1 only when the plugin flag loaded at class initialisation is set.
            if (bPluginStatus) {
                nProcessStatus = 1;
            }

            StringBuilder query = new StringBuilder();
            query.append("UPDATE AgentUploadinformer SET  Status = ?")
                    .append(", InProcess = ?")
                    .append(", Uploadedtime = ?")
                    .append(", RetryCount = ?")
                    .append(", Checksum = ?")
                    .append(", ProcessStatus = ?")
                    .append(" where siteID = ?")
                    .append(" and SystemID = ?")
                    .append(" and FileName = ?");

            strQuery = query.toString();
        }

        try {
            stmt = conn.prepareStatement(strQuery);
            // nIndex moves forward as each value is bound. The in-process query has 8
            // placeholders, so site, system and file land at 6, 7 and 8. The finished query has 9,
            // with ProcessStatus at 6 and the last three at 7, 8 and 9.
            int nIndex = 1;
            stmt.setInt(nIndex++, nStatus);
            stmt.setInt(nIndex++, nInProcess);
            // As with the file name below, String.valueOf turns a null time or checksum into the
            // text "null" instead of SQL NULL.
            stmt.setString(nIndex++, String.valueOf(strTime));
            stmt.setInt(nIndex++, nRetryCount);
            stmt.setString(nIndex++, String.valueOf(strChecksum));
            // ProcessStatus is only part of the upload-finished query
            if (nInProcess != 1) {
                stmt.setInt(nIndex++, nProcessStatus);
            }
            stmt.setInt(nIndex++, siteId);
            stmt.setInt(nIndex++, nSystemID);
            stmt.setString(nIndex, String.valueOf(strFileName));
            stmt.execute();
            stmt.close();
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /* Get checksum of file */

    public static String getCheckSum(String strLogFileName, String strServerPath) throws IOException {
        CheckedInputStream cis = null;

        // With the plugin, strServerPath already names the folder holding the file. Otherwise the
        // fixed AgentLogMon EventLogFiles subfolder under strServerPath is used, with backslash
        // separators in both cases.
        if (bPluginStatus == true) {
            strLogFileName = strServerPath + "\\" + strLogFileName;
        } else {
            strLogFileName = strServerPath + "\\ConsoleManagement\\AgentLogMon\\EventLog\\EventLogFiles\\"
                    + strLogFileName;
        }
        // The stream is opened before the try, so a missing file throws FileNotFoundException
        // straight to the caller with nothing to close.
        cis = new CheckedInputStream(new FileInputStream(strLogFileName), new CRC32());
        try {

        // Reading to end of file is what feeds every byte through the CRC32; the bytes themselves
        // are thrown away. Closing cis in finally also closes the underlying file.
        BufferedInputStream in = new BufferedInputStream(cis);
        while (in.read() != -1);

        Discovery.logger.trace("Checksum : " + cis.getChecksum().getValue()
                + " FileName : " + strLogFileName);

        } finally {
            cis.close();
        }
        // The CRC32 object keeps its value after the stream is closed. getValue is an unsigned
        // 32-bit number, so the decimal string ranges from "0" to "4294967295".
        return new Long(cis.getChecksum().getValue()).toString();
    }

    /* Get checksum of the file with absolute path */

    public static String getCheckSum(String strLogFileName) throws IOException {
        CheckedInputStream cis = null;

        // Same calculation as the overload above, but the path is used exactly as given, with no
        // plugin or folder prefix.
        cis = new CheckedInputStream(new FileInputStream(strLogFileName), new CRC32());
        try {

        BufferedInputStream in = new BufferedInputStream(cis);
        while (in.read() != -1);
        Discovery.logger.trace("Checksum : " + cis.getChecksum().getValue()
                + " FileName : " + strLogFileName);

        } finally {
            cis.close();
        }
        return new Long(cis.getChecksum().getValue()).toString();
    }
    /* Copy eventlog .part file to .csv file and delete the .part file */

    public void RenameLogFile(String strFileName, int nSystemID) throws IOException {
        BufferedReader br = null;
        BufferedWriter bw = null;
        PrintWriter pw = null;
        OutputStreamWriter osw = null;
        InputStreamReader isr = null;
        try {

            String line = null,
                    partFilePath = "", csvFilePath = null;
            // The plugin path uses forward slashes and removes ConsoleManagement from the install
            // path, while the default path is built on DBConnection.strFilePath.
            if (bPluginStatus == true) {
                String strInstalledPath = com.brilador.sims.agent.db.DBConnection.installedPath;
                strInstalledPath = strInstalledPath.replace("ConsoleManagement", "");
                partFilePath = strInstalledPath
                        + "Plugins/LogAnalyzer/LogMon/Eventlog/EventlogFiles/"
                        + strFileName;
            } else {
                partFilePath = com.brilador.sims.agent.db.DBConnection.strFilePath
                        + "/ConsoleManagement/AgentLogMon/EventLog/EventLogFiles/"
                        + strFileName;
            }
            // Removes every ".part" in the path, so "x.csv.part" becomes "x.csv". A name without
            // ".part" maps to itself, and the copy would then write over its own source.
            csvFilePath = partFilePath.replace(".part", "");
            File partFileObj = new File(partFilePath);
            // Both sides use the Cp1252 charset, so the text is copied without recoding between
            // different encodings.
            isr = new InputStreamReader(new FileInputStream(partFilePath), "Cp1252");
            br = new BufferedReader(isr);
            // The false flag truncates any existing target file instead of appending to it.
            osw = new OutputStreamWriter(new FileOutputStream(csvFilePath, false), "Cp1252");
            bw = new BufferedWriter(osw);
            pw = new PrintWriter(bw);

            line = null;
            //copy the data from the part csv file to the actual csv file line by line
            while ((line = br.readLine()) != null) {
                // readLine drops each line terminator and println writes the platform line
                // separator, so line endings become the platform's and a last line without a
                // terminator gains one.
                pw.println(line);
                pw.flush();
            }

            // PrintWriter never throws on write failure and only sets an error flag, so this check
            // is how a failed write is detected. Throwing here skips the delete and leaves the
            // .part file in place.
            if (pw.checkError()) {
                throw new IOException("RenameLogFile:: Unable to write the csv file " + csvFilePath);
            }
            //close input output streams
            if (pw != null) {
                pw.close();
                pw = null;
            }
            if (bw != null) {
                bw.close();
                bw = null;
            }
            if (osw != null) {
                osw.close();
                osw = null;
            }
            if (br != null) {
                br.close();
                br = null;
            }
            if (isr != null) {
                isr.close();
                isr = null;
            }

            // The delete runs only after every stream is closed. File.delete returns false instead
            // of throwing, so a failure is only logged and the method still returns normally with
            // both files present.
            if (!partFileObj.delete()) {
                Discovery.logger.error("RenameLogFile:: Unable to delete the part csv file created. Operation failed!!.");
            }

        } finally {
            // Closes whatever an exception left open. After a normal run every reference is
            // already null, so nothing is closed twice.
            try {
                //close input output streams
                if (pw != null) {
                    pw.close();
                    pw = null;
                }
                if (bw != null) {
                    bw.close();
                    bw = null;
                }
                if (osw != null) {
                    osw.close();
                    osw = null;
                }
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (isr != null) {
                    isr.close();
                    isr = null;
                }

            } catch (IOException ex) {
                Discovery.logger.error("RenameLogFile:: Exception caught while closing the master and temp text files. Description: " + ex.getMessage(), ex);
            }
        }


    }

    /* Retry upload process */

    public String UploadRetry(String strFileName, int nSystemID, String strServerPath) {
        BufferedReader br = null;
        try {


            // The retry list is a text file named after the system ID; for ID 12 it is the Temp
            // folder's 12.txt under strServerPath.
            String FileName = strServerPath + "\\ConsoleManagement\\AgentLogMon\\EventLog\\Temp\\" + nSystemID + ".txt";

            // For ID 12 this is "_12". Matching below is by substring, so it is also found in a
            // line containing "_123".
            String systemId = "_" + nSystemID;


            File file = new File(FileName);
            // A missing file is an expected case: it is logged at info level and returns null.
            if (file.exists() == false) {
                Discovery.logger.info("UploadRetry :: File Not Exist : " + FileName);
                return null;
            }

            br = new BufferedReader(new FileReader(file));
            String line = null;
            Discovery.logger.info("UploadRetry ::FileName : " + FileName);

            // Only the literal text NULL, in any case, means "search by system ID". A Java null
            // here throws NullPointerException, which the catch turns into a null result.
            if (strFileName.equalsIgnoreCase("NULL")) {
                while ((line = br.readLine()) != null) {
                    if (line.contains(systemId)) {
                        br.close();

                        return line;
                    }
                }
                { //file is closing
                    br.close();
                    return null;
                }
            } else {

                while ((line = br.readLine()) != null) {
                    // Returns the first line that contains the file name anywhere, not only as a
                    // whole field.
                    if (line.contains(strFileName)) {
                        br.close();
                        return line;
                    }
                }
                { //file is closing
                    br.close();
                    return null;
                }
            }



        } catch (Exception ex) {

            // The result is null when the file is missing, when no line matches and on any
            // exception.
            Discovery.logger.error("UploadRetry ::Exception Caught : " + ex.getMessage(), ex);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    Discovery.logger.error("UploadRetry ::Exception Caught while closing : " + ex.getMessage(), ex);
                }
            }
        }
    }
    /* Get eventlog collection information */

    public static EventLogCollInfo GetEventLogCollInfo(int nSystemID, int nTableID,
            int nDeviceID, int nCollectionType, int nDeviceCategoryID, Connection MyConn) {

        Statement stmt = null;
        ResultSet rs = null;
        // Created up front so the caller always receives an object, even if every lookup below
        // fails.
        EventLogCollInfo ElCollInfo = new EventLogCollInfo();
        String strQuery = "";

        try {
            stmt = MyConn.createStatement();

            strQuery = "SELECT lmc.`EventLogCollect`, lmc.`EventLogRetrieveTime` FROM "
                    + "`loganalyzer_otherinputsettings` lmc WHERE lmc.`SystemID` = "
                    + nSystemID + " AND lmc.`SiteID` = " + DBConnection.nSiteID + ";";

            rs = stmt.executeQuery(strQuery);

            // Only the first settings row is used; with none, the log types and retrieve interval
            // stay unset.
            if (rs.next()) {

                ElCollInfo.setStrEventLogTypes(rs.getString("EventLogCollect"));
                ElCollInfo.setStrEventLogNdeInt(rs.getString("EventLogRetrieveTime"));
            }
            rs.close();
            // Each of the three lookups has its own try, so a failure in one is logged and the
            // others still fill their parts.
            try {
                // GetDetails returns null on failure, so EvtLogInfo can be set to null without any
                // exception reaching this catch.
                ElCollInfo.setEvtLogInfo(GetDetails(MyConn));
            } catch (Exception ex) {
                Discovery.logger.error("Exception in GetEventLogCollInfo Get Details : " + ex.getMessage(), ex);
            }
            try {

                ElCollInfo.setELSchema(GetInventorySchema(MyConn, nTableID, nDeviceID,
                        nCollectionType, nDeviceCategoryID));
            } catch (Exception ex) {
                Discovery.logger.error("Exception in GetEventLogCollInfo Schema fetch : " + ex.getMessage(), ex);
            }
            try {
                ElCollInfo.setFilterInfo(CheckFilters(MyConn, nSystemID));
            } catch (Exception ex) {
                Discovery.logger.error("Exception in GetEventLogCollInfo Filter: " + ex.getMessage(), ex);
            }

        } catch (Exception ex) {
            Discovery.logger.error("Exception in GetEventLogCollInfo : " + ex.getMessage(), ex);
            // Returns whatever was filled before the failure, exactly as a successful run does.
            return ElCollInfo;
        } finally {
            DBConnection.closeAll(null, rs,stmt);
        }
        return ElCollInfo;
    }

    /**
     * This function is used to get the log analyzer state
     */
    static void SetLogAnalyzerState() {
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        String strSQL = "";
        int nEventLogEnabled = 0;

        try {
            // Opens its own connection, which closeAll in the finally releases together with the
            // statement and result set.
            conn = (new DBConnection()).getConnection();
            stmt = conn.createStatement();
            // Counts install rows for module 3 at this probe and site; a count of 0 reads below as
            // false and 1 as true.
            strSQL = "SELECT count(SiteID) as OutputValue FROM sims_plugin_install_status WHERE moduleid = 3 and probeID = "
                    + DBConnection.nProbeID + " AND siteID = " + DBConnection.nSiteID;

            rs = stmt.executeQuery(strSQL);
            if (rs.next()) {
                bPluginStatus = rs.getBoolean("Outputvalue");

                rs.close();
                //If event log collection is enabled in logmonlocationmaster,
                //set the log analyzer state to 1
                strSQL = "Select EventLogEnabled from logmonlocationmaster";
                rs = stmt.executeQuery(strSQL);

                // If logmonlocationmaster has event log collection enabled (value 1), the site's
                // stored analyzer state is set to 1 before being read back below; any other value
                // leaves it unchanged.
                if (rs.next()) {
                    nEventLogEnabled = rs.getInt("EventLogEnabled");
                    rs.close();
                    if (nEventLogEnabled == 1) {
                        strSQL = "Update loganalyzer_outputsettings set loganalyzerstate = 1 Where SiteID = "
                                + DBConnection.nSiteID;
                        stmt.executeUpdate(strSQL);
                    }
                } else {
                    rs.close();
                }
                //Read back the log analyzer state when the plugin is installed
                if (bPluginStatus == true) {
                    strSQL = "SELECT los.loganalyzerstate AS Outputvalue FROM loganalyzer_outputsettings los Where los.SiteID = "
                            + DBConnection.nSiteID;
                    rs = stmt.executeQuery(strSQL);
                    if (rs.next()) {
                        // Only the first output settings row is read; with no row,
                        // nIsLoganalyzerEnabled keeps its earlier value.
                        nIsLoganalyzerEnabled = rs.getInt("Outputvalue");
                    }
                    rs.close();
                }

            } else {
                // With no count row, neither flag changes and no further query runs.
                rs.close();
            }
        } catch (Exception exe) {
            Discovery.logger.error("Exception in CheckLogAnalyzerState " + exe.getMessage(), exe);

        } finally {
            DBConnection.closeAll(conn, rs,stmt);
        }
    }

    /**
     * Builds a Schema for one inventory table of a device. A device ID of -1 skips the query and
     * returns an empty Schema; any SQL failure is logged and returns the Schema as filled so far.
     */
    public static Schema GetInventorySchema(Connection conn, int nTableID,
            int nDeviceID, int nCollectionType, int nDeviceCategoryID) {
        Statement Stmt = null;
        ResultSet rs = null;
        Schema invData = new Schema();
        String strSQL = "";
        try {
            if (nDeviceID != -1) {
                StringBuilder queryBuilder = new StringBuilder();
                Stmt = conn.createStatement();
                //use the given device category if set, else device category 4
                if (nDeviceCategoryID > 0) {
                    queryBuilder.append("SELECT ias.TableName, ias.ClassName, ias.NameSpace, ias.IsEnableForPartialData,")
                            .append("ias.QueryColumn, ias.QueryColumnsType, ")
                            .append("(SELECT AttributeName FROM inventorytablesdetails where attributeid = ias.attributeid )as TableColumns, ")
                            .append("ias.ischangelogPossible, ias.IsEnableforchangelog, ias.IsUniqueidforinstance,  ias.InventoryType ")
                            .append("FROM inventoryconfigdetails ic, inventoryattributeschema ias, inventorydevicetypemapping idm  ")
                            .append("where ic.IsRequiredForCollection =1 and ias.IsAttributeConsiderForDC = 1 ")
                            .append("and ic.configid =idm.configid ")
                            .append("and idm.deviceid=").append(nDeviceID)
                            .append(" and idm.DeviceCategoryID= ").append(nDeviceCategoryID)
                            .append(" and ias.datacollectiontype = ").append(nCollectionType)
                            .append(" and ic.schemaid = ias.schemaid ")
                            .append("and ias.inventorytableid=").append(nTableID);
                    strSQL = queryBuilder.toString();
                } else {
                    queryBuilder.append("SELECT ias.TableName, ias.ClassName, ias.NameSpace, ias.IsEnableForPartialData,")
                            .append("ias.QueryColumn, ias.QueryColumnsType, ")
                            .append("(SELECT AttributeName FROM inventorytablesdetails where attributeid = ias.attributeid )as TableColumns, ")
                            .append("ias.ischangelogPossible, ias.IsEnableforchangelog, ias.IsUniqueidforinstance, ias.InventoryType ")
                            .append("FROM inventoryconfigdetails ic, inventoryattributeschema ias, inventorydevicetypemapping idm  ")
                            .append("where ic.IsRequiredForCollection =1 and ias.IsAttributeConsiderForDC = 1 ")
                            .append("and ic.configid =idm.configid ")
                            .append("and idm.deviceid=").append(nDeviceID)
                            .append(" and idm.DeviceCategoryID=4 and ias.datacollectiontype = ").append(nCollectionType)
                            .append(" and ic.schemaid = ias.schemaid ")
                            .append("and ias.inventorytableid=").append(nTableID);
                    strSQL = queryBuilder.toString();
                }

                rs = Stmt.executeQuery(strSQL);
                int nCount = 0;
                // The first row also sets the table-level fields (table, class, namespace,
                // partial-data flag and column 11, the inventory type). Every row, including the
                // first, appends one entry to each column-level list. For 3 rows, each list ends
                // with 3 entries in result order.
                while (rs.next()) {
                    if (nCount == 0) {
                        invData.setStrTableName(rs.getString(1));
                        invData.setStrClassName(rs.getString(2));
                        invData.setStrNameSpace(rs.getString(3));
                        invData.setIsEnableForPartialData(rs.getInt(4));
                        invData.setnInventoryType(rs.getInt(11));
                        nCount++;
                    }
                    // Column 5 is added twice, once as a query column and again in the argument
                    // list on the next lines but one, so both lists keep the same order.
                    invData.addStrQueryColumn(rs.getString(5));
                    invData.addQueryColumnsType(rs.getString(6));
                    invData.addTblColArgs(rs.getString(7));
                    invData.addQueColArgs(rs.getString(5));
                    invData.addIschangelogPossible(new Integer(rs.getInt(8)));
                    invData.addIsEnableforchangelog(new Integer(rs.getInt(9)));
                    invData.addIsUniqueidforinstance(new Integer(rs.getInt(10)));

                }
                rs.close();
            }
        } catch (Exception exe) {
            Discovery.logger.error("Exception in GetInventorySchema" + exe.getMessage(), exe);

        } finally {
            DBConnection.closeAll(null, rs,Stmt);
        }
        return invData;
    }

    /**
     * Returns every EVENTLOG filter whose parameter is Event Description, Event Source or Event
     * Log Area, paired with the name of its operation type.
     */
    public static ArrayList<FilterInfo> CheckFilters(Connection conn, int nSystemID) {
        Statement stmt = null;
        ResultSet rs = null;
        String strQuery = "";
        ArrayList<FilterInfo> alFilterInfo = new ArrayList<FilterInfo>();
        try {
            stmt = conn.createStatement();
            strQuery = "Select FD.Filter as Filter, FO.OperationType as OperationType from FilterData FD, FilterMaster FM, FilterOperations FO "
                    + "where FD.paramid = FM.paramid and FD.OperationID = FO.OperationID and "
                    + "( (FM.application = 'EVENTLOG' and FM.parameter = 'Event Description') "
                    + " or ( FM.application = 'EVENTLOG' and FM.parameter = 'Event Source') "
                    + "or (FM.application = 'EVENTLOG' and  FM.parameter = 'Event Log Area'))";

            rs = stmt.executeQuery(strQuery);
            // One FilterInfo per joined row, kept in the order the database returns them;
            // duplicates in the data stay duplicates here.
            while (rs.next()) {
                FilterInfo ObjFilterInfo = null;
                ObjFilterInfo = new FilterInfo();
                ObjFilterInfo.setStrFilter(rs.getString("Filter"));
                ObjFilterInfo.setStrOperationType(rs.getString("OperationType"));
                alFilterInfo.add(ObjFilterInfo);
            }
            rs.close();

        } catch (Exception exe) {
            // On failure, the rows added before the exception stay in the returned list, so it is
            // never null but may be partial or empty.
            Discovery.logger.error("Exception in CheckFilters : " + exe.getMessage(), exe);

        } finally {
            DBConnection.closeAll(null, rs,stmt);
        }
        return alFilterInfo;
    }


}
