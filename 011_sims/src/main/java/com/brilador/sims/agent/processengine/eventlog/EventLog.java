/*
 * Records and updates per-file upload rows in the AgentUploadinformer table, and turns a finished
 * ".part" event-log file into its final CSV. A static block runs once when the class is
 * initialised. It asks the database whether the log-analyzer plugin is installed for the current
 * site, caches the answer in bPluginStatus, and caches the analyzer state in
 * nIsLoganalyzerEnabled. That cached flag steers two later calls: which directory RenameLogFile
 * reads from, and whether UpdateAgentUploadInfo writes ProcessStatus 1 for a finished upload. The
 * insert creates a row keyed by site, system and file name, and the update finds the row again by
 * the same three values.
 */
package com.brilador.sims.agent.processengine.eventlog;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Shared state lives in public static fields, so every instance sees the same plugin flag;
 * instances hold no fields of their own.
 */
public class EventLog {
    /**
     * 5 * 60 evaluates to 300; the field is public and not final, so any caller can change it at
     * runtime.
     */
    public static int DEFAULT_EVENTLOG_RETRIEVE_INTERVAL = 5 * 60;
    public static int MAX_EVENTLOG_RETRYCOUNT = 5;
    /**
     * Stays 0 unless SetLogAnalyzerState finds the plugin installed and reads a loganalyzerstate
     * row for the site.
     */
    public static int nIsLoganalyzerEnabled = 0;
    /**
     * Set from the plugin-install count when the class loads. True selects the plugin folder in
     * RenameLogFile and ProcessStatus 1 in UpdateAgentUploadInfo. It stays false if the startup
     * query fails before assigning it.
     */
    public static boolean bPluginStatus = false;

    static {
        // Runs once, on first use of the class, so DBConnection.nSiteID and the connection
        // settings must already be set by then. Later database changes are not seen unless
        // SetLogAnalyzerState is called again.
        SetLogAnalyzerState();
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
            // INSERT IGNORE (MySQL syntax) turns duplicate-key errors into warnings, so a row that
            // clashes with an existing one is skipped instead of raising SQLException.
            strQuery = "Insert ignore into AgentUploadinformer (SiteID, SystemID, FileName) values (?, ?, ?)";
            stmt = conn.prepareStatement(strQuery);
            stmt.setInt(1, siteId);
            stmt.setInt(2, nSystemID);
            // String.valueOf binds a null file name as the text "null", not as SQL NULL.
            stmt.setString(3, String.valueOf(strFileName));
            stmt.execute();
        } finally {
            // Only the statement is closed; the Connection belongs to the caller and stays open.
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

        // An InProcess value of exactly 1 is the start case and writes Startingtime. Any other
        // value, including 0, is treated as finished and writes Uploadedtime plus ProcessStatus.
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
            // ProcessStatus becomes 1 only when the plugin was found installed at class load;
            // otherwise it stays 0.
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
            // A running index lets one binding sequence serve both queries. The start query has 8
            // placeholders, so site, system and file land at 6 to 8. The finish query has 9, which
            // shifts them to 7 to 9.
            int nIndex = 1;
            stmt.setInt(nIndex++, nStatus);
            stmt.setInt(nIndex++, nInProcess);
            // A null time or checksum is bound as the text "null" through String.valueOf.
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

    /**
     * This Function is used to rename the row file name like '<FileName>.part.csv' to '<FileName>.csv'
     *
     * @param strFileName FileName which is current String File Path
     * @param nSystemID SystemID
     * @throws IOException
     */
    public void RenameLogFile(String strFileName, int nSystemID) throws IOException {
        BufferedReader br = null;
        BufferedWriter bw = null;
        PrintWriter pw = null;
        OutputStreamWriter osw = null;
        InputStreamReader isr = null;

        try {
            String line = null;
            String partFilePath = "";

            // The source folder depends on the cached plugin flag. With the plugin, every
            // "ConsoleManagement" is removed from the install path and the plugin folder is
            // appended. Without it, a fixed folder under DBConnection.strFilePath is used. Both
            // paths use Windows-style backslash separators.
            if (bPluginStatus) {
                String strInstalledPath = DBConnection.installedPath;
                strInstalledPath = strInstalledPath.replace("ConsoleManagement", "");
                partFilePath = strInstalledPath + "Plugins\\LogAnalyzer\\LogMon\\Eventlog\\EventlogFiles\\" + strFileName;
            } else {
                partFilePath =
                        DBConnection.strFilePath + "\\ConsoleManagement\\AgentLogMon\\EventLog\\EventLogFiles\\" +
                                strFileName;
            }

            // Every ".part" anywhere in the full path is removed, not only in the file name; for
            // example "x.part.csv" becomes "x.csv".
            String csvFilePath = partFilePath.replace(".part", "");
            File partFileObj = new File(partFilePath);

            // Both reader and writer use Cp1252, so characters pass through without re-encoding.
            // readLine drops the original line endings and println writes the platform separator,
            // so line endings may change.
            isr = new InputStreamReader(new FileInputStream(partFilePath), "Cp1252");
            br = new BufferedReader(isr);

            // Opening with append set to false truncates any existing CSV of the same name.
            osw = new OutputStreamWriter(new FileOutputStream(csvFilePath, false), "Cp1252");
            bw = new BufferedWriter(osw);
            pw = new PrintWriter(bw);

            // PrintWriter never throws IOException, so write failures during this loop only show
            // up through checkError afterwards.
            while ((line = br.readLine()) != null) {
                pw.println(line);
                pw.flush();
            }

            if (pw.checkError()) {
                throw new IOException("RenameLogFile:: Unable to write the csv file " + csvFilePath);
            }

            // Streams are closed before the delete below, because an open handle can block
            // deleting the part file on Windows. Setting each one to null keeps the finally block
            // from closing it a second time.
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

            // A failed delete is only logged, so the method returns normally with both files
            // present.
            if (!partFileObj.delete()) {
                Discovery.logger.error(
                        "RenameLogFile:: Unable to delete the part csv file created. Operation failed!!.");
            }
        } finally {
            // On the normal path every reference is already null and nothing runs here. After an
            // exception, this closes whatever is still open, and a close failure is logged rather
            // than thrown so it does not replace the first exception.
            try {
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
                Discovery.logger.error(
                        "RenameLogFile:: Exception caught while closing the master and temp text files. Description: " +
                                ex.getMessage(), ex);
            }
        }
    }

    /**
     * Refreshes bPluginStatus and nIsLoganalyzerEnabled from the database, using a connection it
     * opens and releases itself. Any exception is logged and swallowed, leaving any flag not yet
     * assigned at its previous value (false and 0 on first load).
     */
    static void SetLogAnalyzerState() {
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        String strSQL = "";
        int nEventLogEnabled = 0;

        try {
            conn = new DBConnection().getConnection();
            stmt = conn.createStatement();

            // check log analyzer status
            strSQL =
                    "SELECT count(SiteID) as OutputValue FROM sims_plugin_install_status WHERE moduleid = 3  AND " +
                            "siteID" +
                            " = " + DBConnection.nSiteID;
            rs = stmt.executeQuery(strSQL);

            if (rs.next()) {
                bPluginStatus = rs.getBoolean("Outputvalue");
                rs.close();
                // Only the first row returned is used; with no rows the enable step is skipped.
                strSQL = "Select EventLogEnabled from logmonlocationmaster";
                rs = stmt.executeQuery(strSQL);

                if (rs.next()) {
                    nEventLogEnabled = rs.getInt("EventLogEnabled");
                    rs.close();

                    // This update runs before the state is read below, so when event logging is
                    // enabled the value read back for an existing site row is 1.
                    if (nEventLogEnabled == 1) {
                        strSQL =
                                "Update loganalyzer_outputsettings set loganalyzerstate = 1 Where SiteID = " +
                                        DBConnection.nSiteID;
                        stmt.executeUpdate(strSQL);
                    }
                } else {
                    rs.close();
                }

                // get log analyzer state
                if (bPluginStatus) {
                    // The analyzer state is fetched only when the plugin is installed. If the site
                    // has no settings row, nIsLoganalyzerEnabled keeps its previous value.
                    strSQL =
                            "SELECT los.loganalyzerstate AS Outputvalue FROM loganalyzer_outputsettings los Where " +
                                    "los" +
                                    ".SiteID" +
                                    " = " + DBConnection.nSiteID;
                    rs = stmt.executeQuery(strSQL);

                    if (rs.next()) {
                        nIsLoganalyzerEnabled = rs.getInt("Outputvalue");
                    }

                    rs.close();
                }
            } else {
                rs.close();
            }
        } catch (Exception exe) {
            Discovery.logger.error("Exception in CheckLogAnalyzerState " + exe.getMessage(), exe);
        } finally {
            // Releases the connection this method opened, together with its last result set and
            // statement.
            DBConnection.closeAll(conn, rs, stmt);
        }
    }
}
