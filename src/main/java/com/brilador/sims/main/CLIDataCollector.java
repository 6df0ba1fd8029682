/*
 * Runs a command-line data-collection service. A static initializer loads the log4j configuration,
 * finds the install directory from a registry export, reads the license count from an external
 * license client and opens the shared database connection. main then schedules four Quartz cron
 * jobs. The static helpers give those jobs database access through the one static Conn, and some
 * of them reconnect when that connection is closed or invalid. getDataCollectionHosts picks the
 * nodes that are due, attaches their credentials and marks them in progress. DoChangeLog writes
 * changelog rows for differences between two row snapshots, and UpdateInventoryMasterOperation
 * stores insert or update statement text that copies a node's current rows.
 */
package com.brilador.sims.main;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.PasswordVaultUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;
import org.json.simple.JSONObject;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Most members are static and share one connection. DoChangeLog and its helpers are instance
 * methods because they read the instance constants declared below, so callers need an object to
 * log changes.
 */
public class CLIDataCollector {

    /**
     * Set first in the static block; everything after it, including the block's own catch, logs
     * through this field.
     */
    public static Logger logger;
    public static DBConnection dbi;
    /**
     * The one connection every helper uses. executeSQL, getValueFromQuery and CreateChangeLogStmt
     * replace it when it is null, closed or invalid. fetchMultipleRows and getDataCollectionHosts
     * use it as it stands.
     */
    public static Connection Conn;
    /**
     * Holds the path taken from the ApplicationPath line of the registry export, with its
     * backslashes still doubled; GetLicense turns each pair back into one. It is empty when the
     * lookup fails.
     */
    public static String strInstalledPath;
    /**
     * Key file path handed to EncryptionUtil.decrypt when a password stored in the database is
     * read in getDataCollectionHosts.
     */
    public static String strAESInstalledPath;
    /**
     * Relative to the working directory, so the log configuration is found only when the process
     * is started from the expected folder.
     */
    private static final String logFile = "./../Config/Conf_CLIDataCollector.properties";
    /**
     * DataCollectionType value that the host queries filter on, so only nodes of this type are
     * selected.
     */
    public static final int CLIDATACOLLECTION = 10;
    /**
     * SUCCESS, FAILED and PARTIAL are the codes executeSQL returns: 1 when the statement ran, -2
     * when it threw, and -1 when the connection check failed or the query was empty.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = -2;
    public static final int PARTIAL = -1;
    public static final int KEYCHECKFAILED = -3;
    public static final long lTimeOut = 15;
    public static final int DBCONNECTION_TIMEOUT = 5 * 60;
    /**
     * Selects which query getDataCollectionHosts runs; each value also decides which status column
     * is set afterwards.
     */
    public static final int GET_DISCOVERED_NODES = 0;
    public static final int GET_NEWLY_DISCOVERED_NODES = 1;
    /**
     * Written into InventoryDataCollectionStatus or CurrentPollStatus. The host queries only pick
     * rows whose status is 0, so a node marked 1 is not selected again.
     */
    public static final int DATACOLLECTION_IN_PROGRESS = 1;
    public static final int GET_PERFORMANCE_NODES = 2;
    public static final int EMCCLARIION_DEVICEID = 2308;
    public static final int EMCVNX_DEVICEID = 2309;
    public static final int IBM_DEVICEID = 2310;
    public static final int DISK_ARRAY_DCID = 11;
    /**
     * TaskTypeID filter in probescheduledetail: the two discovery queries use TASK_TYPE_ID_IDC and
     * the performance query uses TASK_TYPE_ID_PDC.
     */
    public static final int TASK_TYPE_ID_IDC = 1;
    public static final int TASK_TYPE_ID_PDC = 2;
    /**
     * Minutes between firings of each scheduled job; each one goes into a cron minute field as
     * 0/n.
     */
    private static final int nDisIntervalInMin = 3;
    private static final int nInvIntervalInMin = 5;
    private static final int nPerfIntervalInMin = 3;
    private static final int nJobCheckInterval = 3;
    /**
     * When the license client reports -2, isLicenseAvail answers true without counting used nodes.
     */
    private static final int UNLIMITED_LICENSE = -2;
    /**
     * Results of CompareVectors: 1 when two rows match, 0 otherwise.
     */
    private final int VECTOR_COMAPARISON_EQUAL = 1;
    private final int VECTOR_COMAPARISON_DIFFERENT = 0;
    /**
     * Passed to CreateChangeLogStmt to choose the word "removed" or "added" at the end of the log
     * text.
     */
    private final int CHANGE_TYPE_REMOVED = 0;
    private final int CHANGE_TYPE_ADDED = 1;
    /**
     * Per-row markers in the status strings built by DoChangeLog: '0' means the row is not matched
     * yet and '1' means it is.
     */
    private final char INSTANCE_DATA_NOT_FOUND = '0';
    private final char INSTANCE_DATA_FOUND = '1';
    /**
     * OperationType keys for UpdateInventoryMasterOperation; each value picks one select and one
     * statement shape, and also keys the stored row in inventorymasteroperations.
     */
    public static final int RECORD_INVENTORY_INSERT_OPERATION = 1;
    public static final int RECORD_INVENTORY_UPDATE_OPERATION = 2;
    public static final int RECORD_PING_INSERT_OPERATION = 4;
    public static final int RECORD_PING_UPDATE_OPERATION = 5;
    /**
     * Parsed once at class load from GetLicense(1, 1); if the client fails, this is 0.
     */
    public static int nTotalLicense;

    // Logger Configuration
    static {
        // The steps run in order: the logger is needed by everything after it, and the install
        // path must be known before GetLicense builds the client path from it.
        try {
            logger = LogManager.getLogger(CLIDataCollector.class.getName());
            File file = new File(logFile);
            // If the file is missing, this throws and is only logged, and log4j keeps its default
            // configuration.
            InputStream is = new FileInputStream(file);

            ConfigurationSource source = new ConfigurationSource(is, file);
            LogManager.getFactory();
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = new PropertiesConfigurationFactory()
                    .getConfiguration(context, source);
            // Replaces the active configuration with the one read from the properties file, so
            // every logger created afterwards follows it.
            Configurator.reconfigure(configuration);
            context.start();

        } catch (Exception ex) {
            logger.error("Unable To Load log file " + ex);
        }

        // Must run before GetLicense and before the AES path is built, since both are formed from
        // this value.
        strInstalledPath = getInstallPath();
        strAESInstalledPath = strInstalledPath
                + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
        // Throws NumberFormatException from class initialization if the client prints a
        // non-numeric value after the dash.
        nTotalLicense = Integer.parseInt(GetLicense(1, 1));

        // A failed connection is only logged, which leaves Conn null; executeSQL and
        // getValueFromQuery create a new connection in that case.
        dbi = new DBConnection();
        try {
            Conn = dbi.getInstance();
        } catch (IOException ex) {
            PrintStacktrace(ex);
        }
    }

    public static void main(String[] args) {

        try {
            // Default used when no argument is given, although that path calls System.exit first.
            int nPort = 5025;

			/*
			 * Validating the Incoming Commandstrline args
			 */
            if (args.length < 1) {
                // With no arguments the usage is logged and the process exits with status 0 before
                // any job is scheduled.
                logger.error("Main:: Usage CLIDataCollector Port");
                logger.error(
                        "Main:: CommandstrLine argument count: " + args.length + ". So, exiting..");

                try {
                    System.exit(0);
                } catch (Exception ex) {
                    logger.error("Main:: Exception caught while exiting the process. Description: " + ex);
                }
            } else {
                // A non-numeric argument throws here; the catch below logs it and no jobs are
                // scheduled.
                nPort = Integer.parseInt(args[0]);

				/*
				 * Logging the Port
				 */
                logger.info("Main:: Port configured: " + nPort);
            }

            // One scheduler runs all four jobs. Each job and each trigger gets its own name
            // because Quartz rejects a second job or trigger with the same name in a group.
            SchedulerFactory schedulerFactory = new StdSchedulerFactory();
            Scheduler scheduler = schedulerFactory.getScheduler();
            JobDetail jd = new JobDetail("DiscoveryThread", Discovery.class);
            CronTrigger ct = new CronTrigger("DiscoveryThread");
            // Cron fields are seconds, minutes, hours, day of month, month and day of week. With n
            // = 3 this gives "0 0/3 * * * ?", which fires at second 0 of minutes 0, 3, 6 and so on
            // of every hour.
            CronExpression cexp = new CronExpression("0 0/" + nDisIntervalInMin + " * * * ?");
            ct.setCronExpression(cexp);
            scheduler.scheduleJob(jd, ct);
            scheduler.start();

            // With nInvIntervalInMin = 5 the trigger fires at minutes 0, 5, 10 and so on.
            jd = new JobDetail("InventoryThread", Inventory.class);
            ct = new CronTrigger("InventoryThread");
            cexp = new CronExpression("0 0/" + nInvIntervalInMin + " * * * ?");
            ct.setCronExpression(cexp);
            scheduler.scheduleJob(jd, ct);
            scheduler.start();

            // Fires every nPerfIntervalInMin minutes under its own trigger name.
            jd = new JobDetail("PerformanceThread", Performance.class);
            ct = new CronTrigger("PerformanceThread");
            cexp = new CronExpression("0 0/" + nPerfIntervalInMin + " * * * ?");
            ct.setCronExpression(cexp);
            scheduler.scheduleJob(jd, ct);
            scheduler.start();

            // Fires every nJobCheckInterval minutes. Calling start again on a scheduler that is
            // already running has no further effect in Quartz.
            jd = new JobDetail("JobThread", Job.class);
            ct = new CronTrigger("JobThread");
            cexp = new CronExpression("0 0/" + nJobCheckInterval + " * * * ?");
            ct.setCronExpression(cexp);
            scheduler.scheduleJob(jd, ct);
            scheduler.start();
        } catch (NumberFormatException | SchedulerException | ParseException ex) {
            // A scheduling failure stops the jobs that come after it, but jobs scheduled before it
            // stay scheduled.
            logger.error("Main:: Exception caught. Description: " + ex);
            PrintStacktrace(ex);
        }

    }

    /**
     * Writes each stack frame to the error log as its own line; a null exception writes nothing.
     */
    public static void PrintStacktrace(Exception ex) {
        if (ex != null) {
            StackTraceElement[] stackTraces = ex.getStackTrace();
            for (StackTraceElement stackTrace : stackTraces) {
                logger.error("trace : " + stackTrace.toString());
            }
        }
    }

    /**
     * Finds the install directory. It exports a registry key to instldpath.txt in the working
     * directory if that file is not there yet, then reads the path value back from the file. On
     * any IO or interrupt error it returns an empty string.
     */
    public static String getInstallPath() {
        String strSapphirePath = "";
        try {
            File fCurrentDir = new File(".");
            // The absolute path of "." ends with "."; dropping the last character leaves the
            // directory with its trailing separator, for example "C:\app\bin\." becomes
            // "C:\app\bin\".
            String strAbsolutePath = fCurrentDir.getAbsolutePath()
                    .substring(0, fCurrentDir.getAbsolutePath().length() - 1);
            // Doubles each backslash, for example "C:\app\" becomes "C:\\app\\". Only the text
            // file path built from it depends on this.
            strAbsolutePath = strAbsolutePath.replace("\\", "\\\\");
            String strTextFile = strAbsolutePath + "instldpath.txt";
            File fSapphirePath = new File(strTextFile);
            // The export is written only once; later runs reuse the file even if the registry
            // value has since changed.
            if (!fSapphirePath.exists()) {
                // A 64-bit JVM reads the key under WOW6432Node. waitFor makes sure the file is
                // written before it is opened below.
                if (System.getProperty("sun.arch.data.model").equals("64")) {
                    Runtime run = Runtime.getRuntime();
                    Process process = run.exec("regedit /E \"" + strTextFile
                            + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
                    process.waitFor();
                    logger.trace("Sapphire installed path file created successfully");
                } else {
                    Runtime run = Runtime.getRuntime();
                    Process process = run.exec("regedit /E \"" + strTextFile
                            + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
                    process.waitFor();
                    logger.trace("Sapphire installed path file created successfully");
                }
            }
            FileInputStream RegistryFile = new FileInputStream(strTextFile);
            // The file is read as UTF-16 because that is the encoding regedit /E uses for its
            // exports.
            InputStreamReader RegistryInputStream = new InputStreamReader(RegistryFile, "UTF16");
            try (BufferedReader bInputReader = new BufferedReader(RegistryInputStream)) {
                String strLine;
                while ((strLine = bInputReader.readLine()) != null) {
                    // The last line containing ApplicationPath wins, because the loop does not
                    // break.
                    if (strLine.contains("ApplicationPath")) {
                        int nStartIndex = strLine.indexOf("\"=");
                        int nEndIndex = strLine.length() - 1;
                        nStartIndex = nStartIndex + 3;
                        // For the line "ApplicationPath"="D:\\X", indexOf gives the quote before
                        // "=", adding 3 skips the three characters quote, equals, quote, and
                        // length-1 drops the closing quote, which leaves D:\\X with the doubled
                        // backslashes of the export.
                        strSapphirePath = strLine.substring(nStartIndex, nEndIndex);
                    }
                }
            }
        } catch (IOException | InterruptedException ex) {
            logger.error("Exception Caught :::     getInstallPath()   " + ex.getMessage());
            PrintStacktrace(ex);
        }
        // Empty when no matching line exists or the lookup failed, which makes every path built
        // from it relative.
        return strSapphirePath;
    }

    /**
     * Runs the license client with the two numbers as arguments and returns the text after the
     * first dash on its first output line that contains "License Info". It returns "0" if no such
     * line appears or the run fails.
     */
    public static String GetLicense(int nType, int ModuleID) {
        String strLicenseInfo = "0";
        try {
            // Turns the doubled backslashes kept from the registry export back into single ones
            // before the executable path is quoted.
            String strCommand = "\"" + strInstalledPath.replace("\\\\", "\\")
                    + "/ConsoleManagement/bin/SIMS_LicenseClient.exe\" " + nType + " " + ModuleID;
            Runtime runTime = Runtime.getRuntime();
            Process process = runTime.exec(strCommand);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                if (strLine.contains("License Info")) {
                    // "License Info - 50" gives "50", and "License Info - -2" gives "-2", because
                    // only the first dash counts.
                    strLicenseInfo = strLine.substring(strLine.indexOf("-") + 1, strLine.length()).trim();
                    break;
                }
            }
        } catch (Exception ex) {
            // Errors go to standard output rather than the logger, and the default "0" is
            // returned.
            System.out.println("Exception :: " + ex.toString());
        }
        return strLicenseInfo;
    }

    /**
     * Checks whether another node can be licensed. Unlimited always passes; for license type 1 it
     * counts inventorymaster rows with managenode 0 or 1 and compares that count with
     * nTotalLicense. Any other type returns false.
     */
    public static boolean isLicenseAvail(int nType, int nModule, int nLicenseType) {
        boolean isAvail = false;
        String strSQL = "";
        String strOutputValue = "";
        int nUsedLicense = 0;
        try {
            if (nTotalLicense == UNLIMITED_LICENSE) {
                return true;
            }
            // Only type 1 is counted; any other value keeps isAvail false.
            if (nLicenseType == 1) {
                strSQL = "Select count(SystemID) as OutputValue from inventorymaster where managenode in (0,1)";
                strOutputValue = getValueFromQuery(strSQL);
                if (!strOutputValue.trim().isEmpty()) {
                    nUsedLicense = Integer.parseInt(strOutputValue);
                }
                // With a total of 50 and 49 used, 1 > 0 gives true; with 50 used the result is
                // false.
                if ((nTotalLicense - nUsedLicense) > 0) {
                    isAvail = true;
                }
            }
        } catch (Exception ex) {
            // A query or parse failure is logged and reported as no license available.
            logger.error("Exception in isLicenseAvail :: " + ex.toString());
        }
        return isAvail;
    }

    /**
     * Runs strQuery and appends one list per row to recordValue. Each list holds the string values
     * of the columns named in recordKey, in that order. It returns false on an empty query, empty
     * keys or any SQL error.
     */
    public static boolean fetchMultipleRows(String strQuery, ArrayList<String> recordKey,
                                            ArrayList<ArrayList<String>> recordValue) {
        Statement stmt = null;
        ResultSet rs = null;
        // Both checks return before the database is touched; recordValue stays unchanged.
        if (strQuery.isEmpty()) {
            logger.error("fetchMultipleRows:: No Query to execute");
            return false;
        }
        if (recordKey.isEmpty()) {
            logger.error("fetchMultipleRows:: Column Key is empty");
            return false;
        }
        try {
            logger.trace("fetchMultipleRows:: Query Stmt = " + strQuery);
            // Uses Conn as it is, without the reconnect check that executeSQL and
            // getValueFromQuery perform first.
            stmt = CLIDataCollector.Conn.createStatement();
            rs = stmt.executeQuery(strQuery);
            while (rs.next()) {
                ArrayList<String> recordData = new ArrayList<>();
                // A name in recordKey that the result set lacks throws, which ends the read with
                // false.
                for (String recordKeyValue : recordKey) {
                    recordData.add(rs.getString(recordKeyValue));
                }
                // recordValue is never cleared, so rows are added after whatever the caller
                // already put there, and rows added before a failure stay in it.
                recordValue.add(recordData);
            }
        } catch (Exception ex) {
            logger.error("fetchMultipleRows:: Exception caught as " + ex);
            PrintStacktrace(ex);
            return false;
        } finally {
            // The result set is closed before the statement, and a failure closing one does not
            // stop the other from being closed.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exRs) {
                logger.error("fetchMultipleRows:: Exception caught on closing RecordSet " + exRs);
                PrintStacktrace(exRs);
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception exStmt) {
                    logger.error("fetchMultipleRows:: Exception caught on closing Statement " + exStmt);
                    PrintStacktrace(exStmt);
                }
            }
        }
        return true;
    }

    /**
     * Compares a previous and a current snapshot of a table's rows and writes a changelog entry
     * for each previous row with no equal current row ("removed") and each current row with no
     * equal previous row ("added"). Errors are logged, so a failure can leave the change log
     * partly written.
     */
    public void DoChangeLog(ArrayList<ArrayList<String>> pvvPrevData, ArrayList<ArrayList<String>> pvvCurData,
                            int nSystemID, int nUniqueIDPos, long lTableID, String pcTableName, ArrayList<String> pvecColNames) {
        try {
            // One marker character per row, all '0' at first. The markers are flipped to '1' as
            // rows are matched.
            String pcPrevDataStatus = fill(INSTANCE_DATA_NOT_FOUND, pvvPrevData.size());
            String pcCurDataStatus = fill(INSTANCE_DATA_NOT_FOUND, pvvCurData.size());
            ArrayList<String> vecPrevData, vecCurData;
            boolean bFoundFlag;

			/*
			 * Looking for the existence of values in previous list in the current list
			 */
            for (int nPrevIndex = 0; nPrevIndex < pvvPrevData.size(); nPrevIndex++) {
                // Each current row can be matched by only one previous row. Two equal previous
                // rows and one equal current row therefore log one removal.
                vecPrevData = pvvPrevData.get(nPrevIndex);
                bFoundFlag = false;
                for (int nCurIndex = 0; nCurIndex < pvvCurData.size(); nCurIndex++) {
                    vecCurData = pvvCurData.get(nCurIndex);
                    // Current rows that are already matched are skipped, and the inner loop stops
                    // at the first match.
                    if (pcCurDataStatus.charAt(nCurIndex) == INSTANCE_DATA_NOT_FOUND) {
                        // CompareVectors strips single quotes from the current row in place, so
                        // the caller's current rows can change here.
                        if (CompareVectors(vecPrevData, vecCurData) == VECTOR_COMAPARISON_EQUAL) {
                            pcCurDataStatus = replaceCharAt(pcCurDataStatus, INSTANCE_DATA_FOUND, nCurIndex);
                            pcPrevDataStatus = replaceCharAt(pcPrevDataStatus, INSTANCE_DATA_FOUND, nPrevIndex);
                            bFoundFlag = true;
                            break;
                        }
                    }
                }

				/*
				 * If Previous Instance is not present in the current Snapshot then create an log
				 * entry for removal
				 */
                if (bFoundFlag == false) {
                    // The removed row's values come from the previous snapshot.
                    CreateChangeLogStmt(vecPrevData, nSystemID, nUniqueIDPos, lTableID, pcTableName, pvecColNames,
                            CHANGE_TYPE_REMOVED);
                }
            }

            // A second pass is needed because only after all previous rows are processed is it
            // known which current rows were never matched.
            for (int nCurIndex = 0; nCurIndex < pvvCurData.size(); nCurIndex++) {
                vecCurData = pvvCurData.get(nCurIndex);
				/*
				 * If Current Instance is not found as the one present in the Previous Snapshot
				 * vectors, then create a change log entry for addition
				 */
                if (pcCurDataStatus.charAt(nCurIndex) == INSTANCE_DATA_NOT_FOUND) {
                    // Logged with the current row's values, which may already have lost their
                    // single quotes through CompareVectors.
                    CreateChangeLogStmt(vecCurData, nSystemID, nUniqueIDPos, lTableID, pcTableName, pvecColNames,
                            CHANGE_TYPE_ADDED);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole comparison, so the entries written so far stay and the
            // rest are skipped.
            logger.error("DoChangeLog:: Exception caught for systemid " + nSystemID + " , tablename " + pcTableName
                    + ". Description: " + ex);
        }
    }

    /**
     * Returns nLen copies of cValue. Zero or a negative length gives an empty string.
     */
    private String fill(char cValue, int nLen) {
        String strData = "";
        try {
            for (int nIndex = 0; nIndex < nLen; nIndex++) {
                strData = strData.concat(Character.toString(cValue));
            }
        } catch (Exception ex) {
            logger.error("fill:: Exception caught!! Description: " + ex);
        }
        return strData;
    }

    /**
     * Returns strData with the character at nIndex replaced. A negative index returns the text
     * unchanged.
     */
    private String replaceCharAt(String strData, char cValue, int nIndex) {
        try {
            if (nIndex < 0)
                return strData;

            // An index at or past the end throws inside the try; the exception is printed and the
            // original text is returned.
            strData = strData.substring(0, nIndex) + cValue + strData.substring(nIndex + 1, strData.length());
        } catch (Exception ex) {
            System.out.println("replaceCharAt:: Exception caught!! Description: " + ex);
        }
        return strData;
    }

    /**
     * Compares two rows column by column. Rows of different size differ at once, and the first
     * column that differs ends the check.
     */
    private int CompareVectors(ArrayList<String> pvecPrevData, ArrayList<String> pvecCurData) {
        try {
            // Checking the size first keeps the index loop from reading past the end of the
            // shorter list.
            if (pvecPrevData.size() != pvecCurData.size()) {
                return VECTOR_COMAPARISON_DIFFERENT;
            }
            for (int nIndex = 0; nIndex < pvecPrevData.size(); nIndex++) {
                String strValue = pvecCurData.get(nIndex);
                // Single quotes are removed from the current value before it is compared, so a
                // current value "a'b" matches a previous "ab".
                strValue = (strValue == null) ? null : strValue.replaceAll("'", "");

                // The stripped value replaces the original in the current list, so the change
                // lasts beyond this call for every column checked up to the first difference.
                pvecCurData.remove(nIndex);
                pvecCurData.add(nIndex, strValue);

                // Objects.equals makes two SQL NULLs (null strings) equal and a null different
                // from any text.
                if (Objects.equals(pvecPrevData.get(nIndex), pvecCurData.get(nIndex)))
                    continue;
                else
                    return VECTOR_COMAPARISON_DIFFERENT;
            }
            return VECTOR_COMAPARISON_EQUAL;
        } catch (Exception ex) {
            logger.error("CompareVectors:: Exception caught. Description: " + ex);
            return VECTOR_COMAPARISON_DIFFERENT;
        }
    }

    /**
     * Builds a text like "<table> with <uniqueCol> = <value>, <col> = <value> is removed" from one
     * row and inserts it into changelog with the system and table ids. pvecColNames must have at
     * least one entry per value in the row.
     */
    private void CreateChangeLogStmt(ArrayList<String> pvecData, int nSystemID, int nUniqueIDPos, long lTableID,
                                     String pcTableName, ArrayList<String> pvecColNames, int nChangeType) {
        try {
            String chAttributes = "";
            int nIndex4Stmt;
			/*
			 * Creating the change log statement
			 */
            for (nIndex4Stmt = 0; nIndex4Stmt < pvecData.size(); nIndex4Stmt++) {
                // The unique column is left out of the attribute list because it is written once,
                // as the prefix.
                if (nIndex4Stmt == nUniqueIDPos)
                    continue;
                if (chAttributes.length() == 0) {
                    chAttributes = pvecColNames.get(nIndex4Stmt) + " = " + pvecData.get(nIndex4Stmt);
                } else {
                    chAttributes += ", " + pvecColNames.get(nIndex4Stmt) + " = " + pvecData.get(nIndex4Stmt);
                }
            }
			
			/*
			 * Taking the Unique Identifier as the prefix of the log statement. If there is
			 * no Unique parameter in the table, then skipping the prefix
			 */
            String chChangeLogStmt;
            // Table "disk", columns [Name, Size], row ["C:", "100"], unique position 0 and a
            // removed row give "disk with Name = C:, Size = 100 is removed".
            if (nUniqueIDPos >= 0) {
                chChangeLogStmt = pcTableName + " with " + pvecColNames.get(nUniqueIDPos) + " = "
                        + pvecData.get(nUniqueIDPos);
                chChangeLogStmt += ((chAttributes.length() > 0) ? "," : "");
                chChangeLogStmt += " " + chAttributes + " is ";
                chChangeLogStmt += ((nChangeType == CHANGE_TYPE_REMOVED) ? "removed" : "added");
            } else {
                // With no unique column (a negative position) every column is listed, for example
                // "disk with Name = C:, Size = 100 is added".
                chChangeLogStmt = pcTableName + " with " + chAttributes + " is "
                        + ((nChangeType == CHANGE_TYPE_REMOVED) ? "removed" : "added");
            }

            // Replaces the shared Conn when it is missing, closed or invalid. Conn is static, so
            // every other helper uses the new connection from then on.
            if (Conn == null || Conn.isClosed() || (DBConnection.isValidConnection(Conn) == false)) {
                if (Conn != null) {
                    Conn.close();
                }
                DBConnection dbConnection = new DBConnection();
                Conn = dbConnection.getInstance();
            }
            // The description goes in as a bound parameter, so quotes in row values do not break
            // the insert.
            String chSQL = "insert into changelog (SystemID, TableID, ChangeDescription) values (?, ?, ?)";
            try (PreparedStatement pstmt = Conn.prepareStatement(chSQL)) {
                pstmt.setInt(1, nSystemID);
                pstmt.setLong(2, lTableID);
                pstmt.setString(3, chChangeLogStmt);
                logger.trace(chSQL);
                pstmt.execute();
            }
        } catch (Exception ex) {
            logger.error("CreateChangeLogStmt:: Exception caught for systemid " + nSystemID + " class name "
                    + pcTableName + ". Descrpition: " + ex);
        }
    }

    /**
     * Runs one statement with no result set on the shared connection and returns SUCCESS, FAILED
     * or PARTIAL. Before running it, the connection is checked and reopened if needed.
     */
    public static int executeSQL(String strQuery) {
        Statement stmt = null;

		/*
		 * Checking if the database connection is closed, if yes, reconnect with the
		 * database connectivity
		 */
        try {
            // A null Conn is opened fresh. A closed or invalid Conn is closed and replaced.
            if (Conn != null) {
                if (Conn.isClosed() || (DBConnection.isValidConnection(Conn) == false)) {
                    logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
                    Conn.close();
                    DBConnection dbConnection = new DBConnection();
                    Conn = dbConnection.getInstance();
                }
            } else {
                DBConnection dbConnection = new DBConnection();
                Conn = dbConnection.getInstance();
            }
        } catch (SQLException | IOException exConnCheck) {
            logger.error("executeQuery:: Exception caught on connection check " + exConnCheck);
            PrintStacktrace(exConnCheck);
            // PARTIAL means that nothing was run because no working connection could be obtained.
            return PARTIAL;
        }

        // The empty check comes after the connection check, so a reconnect can happen even when
        // the query is empty.
        if (strQuery.isEmpty()) {
            logger.error("executeQuery:: Query string is empty");
            return PARTIAL;
        }
        try {
            stmt = CLIDataCollector.Conn.createStatement();
            logger.trace(strQuery);
            stmt.execute(strQuery);
        } catch (Exception ex) {
            logger.error("executeQuery:: Exception caught!! " + ex);
            PrintStacktrace(ex);
            // FAILED means that the statement reached the database and threw; the statement is
            // still closed in finally.
            return FAILED;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception exStmt) {
                logger.error("executeQuery:: Exception on closing Statment " + exStmt);
                PrintStacktrace(exStmt);
            }
        }
        return SUCCESS;
    }

    /**
     * Builds "Select a, b from t where cond" from the parts. Columns [a, b], table " t " and
     * condition " x=1 " give "Select a, b from t where x=1".
     */
    public static String FormSelectQuery(String strTableName, ArrayList<String> alColumns, String strWhereCond) {
        String strSelectStmt = "Select ";
        try {
            for (String strColumn : alColumns) {
                strSelectStmt = strSelectStmt + strColumn + ", ";
            }
            // Removes the trailing comma left by the loop. With no columns nothing is removed, and
            // the result has no column list.
            if (strSelectStmt.trim().endsWith(",")) {
                strSelectStmt = strSelectStmt.trim().substring(0, strSelectStmt.trim().length() - 1);
            }
            strSelectStmt = strSelectStmt + " from " + strTableName.trim();
            // A null or blank condition leaves out the where clause.
            if (strWhereCond != null) {
                if (strWhereCond.trim().length() > 0) {
                    strSelectStmt = strSelectStmt + " where " + strWhereCond.trim();
                }
            }
        } catch (Exception ex) {
            logger.error(" Exception while :: " + ex);
        }
        return strSelectStmt;
    }

    /**
     * Returns the nodes due for collection of the given fetch type, each with IP, ids and
     * credentials. All returned nodes are marked in progress, so the next call does not return
     * them while their status stays 1. Returns null only if a failure happens before the list is
     * created.
     */
    public static ArrayList<NodeInfo> getDataCollectionHosts(int nDataCollectionType, int nFetchType) {
        ArrayList<NodeInfo> alSysCredInfo = null;
        String strSQL = null;
        Statement Stmt = null, Stmt1 = null;
        ResultSet rs = null, rs1 = null;
        JSONObject vaultCredentails = null;
        int passwordVaultType = 0;

        // passwordVaultRefMap maps reference ids 5, 6 and 192 to vault response field names and is
        // filled once per call. passwordVaultMap holds one node's vault values and is cleared for
        // each node.
        Map<Integer, String> passwordVaultMap = new HashMap<Integer, String>();
        Map<Integer, String> passwordVaultRefMap = new HashMap<Integer, String>();
        try {
            switch (nFetchType) {
                // Inventory nodes at status 0 whose schedule is due, one row per node.
                // group_concat joins the monitoring ids of that node's due schedule rows into
                // InventoryTypes.
                case GET_DISCOVERED_NODES:
                    strSQL = "SELECT inventorymaster.SystemID,inventorymaster.DeviceCategoryID, inventorymaster.DeviceID, "
                            + "inventorymaster.IPAddress,inventorymaster.OriginalHostName, inventorymaster.ScriptDel, "
                            + "hostcredentials.CredentialProfileID, devicetypes.devicefilterid as DeviceFilterID, group_concat(probescheduledetail.monitoringid) as InventoryTypes "
                            + "from inventorymaster, hostcredentials, probescheduledetail, devicetypes where "
                            + "inventorymaster.SystemID = hostcredentials.SystemID "
                            + "and inventorymaster.DatacollectionType = hostcredentials.DatacollectionType "
                            + "and devicetypes.deviceid = inventorymaster.deviceid "
                            + "and inventorymaster.InventoryDataCollectionStatus = 0 and " + "probescheduledetail.monitoringid != 4 "
                            + "and inventorymaster.siteid = " + DBConnection.nSiteID + " " + "and inventorymaster.DataCollectionType = "
                            + CLIDATACOLLECTION + " " + "and inventorymaster.IsVPNClient != 1 "
                            + "and inventorymaster.systemid = probescheduledetail.ProbeSchedulerID "
                            + "and probescheduledetail.TaskTypeID = " + TASK_TYPE_ID_IDC + " "
                            + "and probescheduledetail.ProbeID = " + DBConnection.nProbeID + " "
                            + "and probescheduledetail.scheduletime <= now() " + "group by probescheduledetail.ProbeSchedulerID "
                            + "order by probescheduledetail.ScheduleTime";
                    break;

                // Same as the discovered-nodes query, with the extra condition
                // DataCollectionStatus = 2.
                case GET_NEWLY_DISCOVERED_NODES:
                    strSQL = "SELECT inventorymaster.SystemID,inventorymaster.DeviceCategoryID,inventorymaster.DeviceID,"
                            + "inventorymaster.IPAddress,inventorymaster.OriginalHostName, inventorymaster.ScriptDel, "
                            + "hostcredentials.CredentialProfileID, devicetypes.devicefilterid as DeviceFilterID, group_concat(probescheduledetail.monitoringid) as InventoryTypes "
                            + "from inventorymaster, hostcredentials, probescheduledetail, devicetypes where "
                            + "inventorymaster.SystemID = hostcredentials.SystemID "
                            + "and inventorymaster.DatacollectionType = hostcredentials.DatacollectionType "
                            + "and devicetypes.deviceid = inventorymaster.deviceid "
                            + "and inventorymaster.InventoryDataCollectionStatus = 0 and "
                            + "probescheduledetail.monitoringid != 4 " + "and inventorymaster.siteid = " + DBConnection.nSiteID + " "
                            + "and inventorymaster.DataCollectionType = " + CLIDATACOLLECTION + " "
                            + "and inventorymaster.IsVPNClient != 1 " + "and inventorymaster.DataCollectionStatus = 2 "
                            + "and inventorymaster.SystemID = probescheduledetail.ProbeSchedulerID "
                            + "and probescheduledetail.TaskTypeID = " + TASK_TYPE_ID_IDC + " " + "and probescheduledetail.ProbeID = "
                            + DBConnection.nProbeID + " " + "and probescheduledetail.scheduletime <= now() "
                            + "group by probescheduledetail.ProbeSchedulerID " + "order by probescheduledetail.ScheduleTime";

                    break;

                // Performance nodes whose poll status is 0 and whose schedule is due. The node's
                // ProbeSchedulerIDs are joined into PollerID, which becomes the poller types
                // below.
                case GET_PERFORMANCE_NODES:
                    strSQL = "SELECT inventorymaster.SystemID,inventorymaster.DeviceCategoryID,inventorymaster.DeviceID, "
                            + "inventorymaster.IPAddress,inventorymaster.OriginalHostName, inventorymaster.ScriptDel, inventorymaster.IsDHCPEnabled, "
                            + "hostcredentials.CredentialProfileID, group_concat(probescheduledetail.ProbeSchedulerID) as PollerID "
                            + "from inventorymaster, hostcredentials, probescheduledetail, perfcollectiondetails where "
                            + "inventorymaster.SystemID = perfcollectiondetails.SystemID "
                            + "and inventorymaster.IsVPNClient != 1 "
                            + "and perfcollectiondetails.PollerID = probescheduledetail.ProbeschedulerID "
                            + "and inventorymaster.SystemID = hostcredentials.SystemID "
                            + "and inventorymaster.DatacollectionType = hostcredentials.DatacollectionType "
                            + "and perfcollectiondetails.CurrentPollStatus = 0 and "
                            + "inventorymaster.siteid = " + DBConnection.nSiteID + " "
                            + " and inventorymaster.DataCollectionType = " + CLIDATACOLLECTION + " "
                            + "and inventorymaster.SystemID = probescheduledetail.MonitoringID " + "and probescheduledetail.TaskTypeID = "
                            + TASK_TYPE_ID_PDC + " "
                            + "and probescheduledetail.ProbeID = " + DBConnection.nProbeID + " "
                            + "and probescheduledetail.ScheduleTime <= now() " + "group by SystemID "
                            + "order by probescheduledetail.ScheduleTime, probescheduledetail.MonitoringId";

                    break;
                default:
                    break;
            }
            // Two statements are needed. Running another query on Stmt would close rs while nodes
            // are still being read, so the credential and mapping queries go through Stmt1.
            Stmt = CLIDataCollector.Conn.createStatement();
            Stmt1 = CLIDataCollector.Conn.createStatement();

            alSysCredInfo = new ArrayList<>();
            // A missing setting or a value of 0 means no vault, and credentials come only from the
            // database.
            String strSelectSQL = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
            rs = Stmt.executeQuery(strSelectSQL);
            if (rs.next()) {
                passwordVaultType = rs.getInt("SettingValue");
            }
            rs.close();
            // Reuses Stmt only after the settings result has been read and closed.
            rs = Stmt.executeQuery(strSQL);
            while (rs.next()) {
                NodeInfo nodeinfo = new NodeInfo();
                nodeinfo.setStrIPAddress(rs.getString("IPAddress"));
                nodeinfo.setnSystemID(rs.getInt("SystemID"));
                nodeinfo.setnScope(rs.getInt("ScriptDel"));
                nodeinfo.setnDeviceCategoryID(rs.getInt("DeviceCategoryID"));
                nodeinfo.setnDeviceID(rs.getInt("DeviceID"));
                int nCredProfileID = rs.getInt("CredentialProfileID");
                // Only the performance query returns a PollerID column; asking for it in the other
                // queries would throw.
                if (nFetchType == GET_PERFORMANCE_NODES) {
                    nodeinfo.setStrPollerTypes(rs.getString("PollerID"));
                }

                // The vault is asked once per node with profile type 0. A non-200 status leaves
                // passwordVaultMap empty for that node, so every field falls back to the database.
                if (passwordVaultType != 0) {
                    passwordVaultMap.clear();
                    int profileType = 0;
                    vaultCredentails = PasswordVaultUtil.passwordVaultClient(DBConnection.nSiteID, nCredProfileID,
                            profileType, Conn, passwordVaultType);
                    // The reference map is loaded on the first node that uses the vault and then
                    // kept for the rest of the call.
                    if (passwordVaultRefMap.isEmpty()) {
                        strSQL = "select reference_id,response_field from password_vault_mapping where Profile_Type=0 and reference_id in(5,6,192)";
                        try (ResultSet inrs = Stmt1.executeQuery(strSQL)) {
                            while (inrs.next()) {
                                passwordVaultRefMap.put(inrs.getInt(1), inrs.getString(2));
                            }
                        }
                    }
                    // Copies only the fields the vault response actually holds, keyed by reference
                    // id. For example, a response with only the user field gives a map holding
                    // only key 5.
                    if (!vaultCredentails.isEmpty() && vaultCredentails.get("status").toString().equals("200")) {
                        for (Integer referenceId : passwordVaultRefMap.keySet()) {
                            if (vaultCredentails.get(passwordVaultRefMap.get(referenceId)) != null) {
                                passwordVaultMap.put(referenceId,
                                        vaultCredentails.get(passwordVaultRefMap.get(referenceId)).toString());
                            }
                        }
                    } else {
                        logger.info(
                                "Exception occured in Password Vault" + vaultCredentails.get("message"));
                    }
                    // Cleared so that no node's response data is carried over to the next node.
                    vaultCredentails.clear();
                }
                // Each subquery returns one profile value by column id: 5 for user name, 6 for
                // password and 192 for timeout. A missing value gives SQL NULL.
                String strCredSQl =
                        "Select "
                                + "(SELECT profilevalues FROM imsprofilevalues where columnid =5 and profileid ="
                                + nCredProfileID
                                + ") as UserName,"
                                + "(SELECT profilevalues FROM imsprofilevalues where columnid =6 and profileid = "
                                + nCredProfileID
                                + " ) as Password,"
                                + "(SELECT profilevalues FROM imsprofilevalues where columnid = 192 and profileid ="
                                + nCredProfileID + " ) as TimeOut";

                // Running another query on Stmt1 closes the previous rs1, as JDBC does when a
                // statement is run again.
                rs1 = Stmt1.executeQuery(strCredSQl);
                if (rs1.next()) {
                    // Each of the three fields is taken from the vault when it returned that
                    // field, and from the database otherwise.
                    if (passwordVaultType != 0 && passwordVaultMap.containsKey(5)) {
                        nodeinfo.setStrUserName(passwordVaultMap.get(5));
                    } else {
                        nodeinfo.setStrUserName(rs1.getString("UserName"));
                    }
                    if (passwordVaultType != 0 && passwordVaultMap.containsKey(6)) {
                        nodeinfo.setStrPassword(passwordVaultMap.get(6));
                    } else {
                        // Only a password read from the database goes through decrypt; a vault
                        // password is used as it was returned.
                        nodeinfo.setStrPassword(EncryptionUtil.decrypt(strAESInstalledPath, rs1.getString("Password")));
                    }
                    if (passwordVaultType != 0 && passwordVaultMap.containsKey(192)) {
                        nodeinfo.setlTimeOut(Long.parseLong(passwordVaultMap.get(192)));
                    } else {
                        nodeinfo.setlTimeOut(rs1.getLong("TimeOut"));
                    }
                }
                // The performance fetch type sets no change-log flag here, so NodeInfo's own
                // default applies.
                if (nFetchType == GET_NEWLY_DISCOVERED_NODES) {
                    // Do not Handle change logging
                    nodeinfo.setbChangeLogReq(false);
                } else if (nFetchType == GET_DISCOVERED_NODES) {
                    // Handle change logging
                    nodeinfo.setbChangeLogReq(true);
                }
                alSysCredInfo.add(nodeinfo);
            }
            // The marking happens only after all nodes are read. If the read fails partway, the
            // nodes collected so far are returned but are not marked.
            for (NodeInfo objInvNodeinfo : alSysCredInfo) {
                if ((nFetchType == GET_DISCOVERED_NODES) || (nFetchType == GET_NEWLY_DISCOVERED_NODES)) {
                    strSQL = " update inventorymaster set InventoryDataCollectionStatus = " + DATACOLLECTION_IN_PROGRESS
                            + " where systemid = " + objInvNodeinfo.getnSystemID() + " and siteid = "
                            + DBConnection.nSiteID;
                } else if (nFetchType == GET_PERFORMANCE_NODES) {
                    // Performance nodes also get an attempt time, and only the listed poller ids
                    // are marked.
                    strSQL = " update perfcollectiondetails set CurrentPollStatus = " + DATACOLLECTION_IN_PROGRESS
                            + ", "
                            + "PerfLastCollectionAttemptTime = now() where systemid = " + objInvNodeinfo.getnSystemID()
                            + " and PollerID in (73,74,79,86)";
                }
                executeSQL(strSQL);
            }
            // Both maps are local, so clearing them here only frees their entries before return.
            passwordVaultRefMap.clear();
            passwordVaultMap.clear();
        } catch (Exception ex) {
            logger.error("Exception in getDataCollectionHosts :: " + ex.toString());
            PrintStacktrace(ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
            } catch (Exception ex) {
                logger.error("Exception in getDataCollectionHosts ResultSet Closing :: " + ex.toString());
            } finally {
                try {
                    if (Stmt != null) {
                        Stmt.close();
                    }
                    if (Stmt1 != null) {
                        Stmt1.close();
                    }
                } catch (Exception ex) {
                    logger.error("Exception in getDataCollectionHosts Statment Closing :: " + ex.toString());
                }
            }
        }
        // On a failure after the list is created, the caller gets whatever nodes were added before
        // the exception.
        return alSysCredInfo;
    }

    /**
     * Returns the OutputValue column of the first row of strQuery as a string, so queries must
     * alias their result as OutputValue. It returns "" when the query is empty, no row comes back,
     * the connection cannot be made or the query fails.
     */
    public static String getValueFromQuery(String strQuery) {
        Statement stmt = null;
        ResultSet rs = null;
        String strOutputVal = "";

		/*
		 * Checking if the database connection is closed, if yes, reconnect with the
		 * database connectivity
		 */
        try {
            // Same reconnect rule as executeSQL, so a stale Conn is replaced before the query
            // runs.
            if (Conn != null) {
                if (Conn.isClosed() || (DBConnection.isValidConnection(Conn) == false)) {
                    logger.warn(
                            "getValueFromQuery:: Database connection is closed!!!. Re-connecting to the database...");
                    Conn.close();
                    // Conn is set to null first, so if getInstance throws, the shared field holds
                    // no closed connection.
                    Conn = null;
                    DBConnection dbConnection = new DBConnection();
                    Conn = dbConnection.getInstance();
                }
            } else {
                DBConnection dbConnection = new DBConnection();
                Conn = dbConnection.getInstance();
            }
        } catch (SQLException | IOException exConnCheck) {
            logger.error("getValueFromQuery:: Exception caught on connection check " + exConnCheck);
            PrintStacktrace(exConnCheck);
            return strOutputVal;
        }

        // Empty queries return "" without touching the database.
        if (strQuery.isEmpty()) {
            logger.error("getValueFromQuery:: Query string is empty");
            return strOutputVal;
        }
        try {
            stmt = CLIDataCollector.Conn.createStatement();
            rs = stmt.executeQuery(strQuery);
            if (rs.next()) {
                // A SQL NULL in the column makes this return null rather than "".
                strOutputVal = rs.getString("OutputValue");
            }
        } catch (Exception ex) {
            logger.error("getValueFromQuery:: Exception caught!! " + ex);
            PrintStacktrace(ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exrs) {
                logger.error("getValueFromQuery:: Exception on closing resultset " + exrs);
                PrintStacktrace(exrs);
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception exStmt) {
                    logger.error("getValueFromQuery:: Exception on closing statement " + exStmt);
                    PrintStacktrace(exStmt);
                }
            }
        }
        // isLicenseAvail reads this as a count; "" leaves the used count at 0.
        return strOutputVal;
    }

    /** The value as an SQL literal for the recorded statements: quoted and escaped, or NULL. */
    private static String sqlLiteral(String value) {
        // The backslash is doubled before quotes are escaped; in the other order, the backslash
        // added for each quote would be doubled too, and the quote would end the literal. O'Brien
        // gives 'O\'Brien' and a\b gives 'a\\b'.
        return value == null ? "NULL" : "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** Runs strSQL on the statement's connection with strText as its one parameter. */
    private static void executeWithText(Statement stmt, String strSQL, String strText) throws SQLException {
        // Uses the caller's statement's connection rather than Conn, so the recording runs on the
        // same connection that read the source row.
        try (PreparedStatement pstmt = stmt.getConnection().prepareStatement(strSQL)) {
            pstmt.setString(1, strText);
            pstmt.execute();
        }
    }

    /**
     * Reads a node's current inventorymaster or pingcollectiondetails row and builds the text of a
     * statement that would insert or update that row. It then stores that text in
     * inventorymasteroperations, keeping one row per site, system and operation type. The built
     * statement is stored, not run.
     */
    public static void UpdateInventoryMasterOperation(int nOperationType, int nSystemID, Statement stmt) {
		/*
		 * If SiteID is 1, skip the entire operation
		 */
        ResultSet rs = null;
        ResultSet SelectRs = null;
        try {
            // On site 1 nothing is recorded.
            if (DBConnection.nSiteID == 1) {
                return;
            }
            // Stays empty when the operation type is unknown or the node has no row, and in that
            // case nothing is stored.
            StringBuffer strSQLQuery = new StringBuffer();
            switch (nOperationType) {
                case RECORD_INVENTORY_INSERT_OPERATION:
                    // The select and the insert below list the same columns in the same order, and
                    // values are appended in that order; adding a column means changing all three.
                    String strSelectStmt =
                            "Select IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,SystemName,DomainName,MacID,"
                                    + "ProcessorID,DataCollectionType,SystemStatus,DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,"
                                    + "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,OSType,IsIntelAMT,IntelAMTErrDesc,"
                                    + "IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,"
                                    + "DefaultGateway,DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,"
                                    + "IsVirtualMachine,IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,BIOSSerialNo,FQDN,"
                                    + "ISVPNClient,AddressWidth, ConfigProfileID, UserMappedProfile from inventorymaster "
                                    + "where siteid = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    // Only the first matching row is used; site and system id together are
                    // expected to select a single node.
                    if (SelectRs.next()) {
                        strSQLQuery.append(
                                "insert into inventorymaster (SiteID,SystemID,IPAddress,HostName,"
                                        + "OriginalHostName,HostNameUpdateStatus,SystemName,DomainName,MacID,ProcessorID,DataCollectionType,SystemStatus,"
                                        + "DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,ErrorDescription,ConfigPoll,"
                                        + "InventoryPollInterval,ManageNode,OSType,IsIntelAMT,IntelAMTErrDesc,IntelAMTDataCollectionTime,"
                                        + "IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,DefaultGateway,"
                                        + "DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,"
                                        + "IsVirtualMachine,IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,BIOSSerialNo,FQDN,"
                                        + "ISVPNClient,AddressWidth, ConfigProfileID, UserMappedProfile) values (")
                                .append(DBConnection.nSiteID).append(", ").append(nSystemID).append(", ");
                        // Every value is read as text and quoted through sqlLiteral, so numbers
                        // and dates become quoted literals and SQL NULLs become NULL.
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IPAddress"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("HostName"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalHostName"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("SystemName"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("DomainName"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("MacID"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("ProcessorID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionType"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("SystemStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionStatus"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("DataCollectionAttemptTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionTime"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("ErrorDescription"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ConfigPoll"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("InventoryPollInterval"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ManageNode"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("OSType"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsIntelAMT"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("IntelAMTErrDesc"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionAttemptTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DefaultGateway"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("DiscoveredTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LatestDiscoveredTime"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("DeviceCategoryID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalDevicecategoryID"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("DeviceID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDomainController"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("IsVirtualMachine"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDeviceBootEnable"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("InventoryDataCollectionStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ScriptDel"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("BIOSSerialNo"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("FQDN"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("ISVPNClient"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("AddressWidth"))).append(", ")
                                .append(sqlLiteral(SelectRs.getString("ConfigProfileID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("UserMappedProfile"))).append(");");
                    }
                    break;
                // Builds an update of every column except SiteID and SystemID, which go into the
                // where clause so the stored statement targets the same node.
                case RECORD_INVENTORY_UPDATE_OPERATION:
                    strSelectStmt =
                            "Select OSType,IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,SystemName,DomainName,MacID,"
                                    + "ProcessorID,DataCollectionType,SystemStatus,DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,"
                                    + "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,IsIntelAMT,IntelAMTErrDesc,"
                                    + "IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,"
                                    + "DeviceCategoryID,DeviceID,DiscoveredTime,BIOSSerialNo,IsDHCPEnabled,"
                                    + "DefaultGateway,LatestDiscoveredTime,OriginalDevicecategoryID,IsDomainController,IsVirtualMachine,"
                                    + "IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,FQDN,ISVPNClient,AddressWidth, ConfigProfileID, "
                                    + "UserMappedProfile from inventorymaster "
                                    + "where siteid = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        // Each append closes one value and opens the next assignment, so the
                        // column name for the next value is written before that value.
                        strSQLQuery.append("update inventorymaster set OSType = ").append(sqlLiteral(SelectRs.getString("OSType")))
                                .append(", IPAddress = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IPAddress"))).append(", HostName = ")
                                .append(sqlLiteral(SelectRs.getString("HostName"))).append(", OriginalHostName = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalHostName"))).append(", HostNameUpdateStatus = ")
                                .append(sqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append(", SystemName = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("SystemName"))).append(", DomainName = ")
                                .append(sqlLiteral(SelectRs.getString("DomainName"))).append(", MacID = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("MacID"))).append(", ProcessorID = ")
                                .append(sqlLiteral(SelectRs.getString("ProcessorID"))).append(", DataCollectionType = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionType"))).append(", SystemStatus = ")
                                .append(sqlLiteral(SelectRs.getString("SystemStatus"))).append(", DataCollectionStatus = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionStatus")))
                                .append(", DataCollectionAttemptTime = ")
                                .append(sqlLiteral(SelectRs.getString("DataCollectionAttemptTime"))).append(", DataCollectionTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionTime"))).append(", ErrorDescription = ")
                                .append(sqlLiteral(SelectRs.getString("ErrorDescription"))).append(", ConfigPoll = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ConfigPoll"))).append(", InventoryPollInterval = ")
                                .append(sqlLiteral(SelectRs.getString("InventoryPollInterval"))).append(", ManageNode = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ManageNode"))).append(", IsIntelAMT = ")
                                .append(sqlLiteral(SelectRs.getString("IsIntelAMT"))).append(", IntelAMTErrDesc = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTErrDesc")))
                                .append(", IntelAMTDataCollectionTime = ")
                                .append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append(", IntelAMTDataCollectionAttemptTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionAttemptTime")))
                                .append(", IntelAMTDataCollectionStatus = ")
                                .append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append(", DeviceCategoryID = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DeviceCategoryID"))).append(", DeviceID = ")
                                .append(sqlLiteral(SelectRs.getString("DeviceID"))).append(", DiscoveredTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DiscoveredTime"))).append(", BIOSSerialNo = ")
                                .append(sqlLiteral(SelectRs.getString("BIOSSerialNo"))).append(", IsDHCPEnabled = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append(", DefaultGateway = ")
                                .append(sqlLiteral(SelectRs.getString("DefaultGateway"))).append(", LatestDiscoveredTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LatestDiscoveredTime")))
                                .append(", OriginalDevicecategoryID = ")
                                .append(sqlLiteral(SelectRs.getString("OriginalDevicecategoryID"))).append(", IsDomainController = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDomainController"))).append(", IsVirtualMachine = ")
                                .append(sqlLiteral(SelectRs.getString("IsVirtualMachine"))).append(", IsDeviceBootEnable = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDeviceBootEnable")))
                                .append(", InventoryDataCollectionStatus = ")
                                .append(sqlLiteral(SelectRs.getString("InventoryDataCollectionStatus"))).append(", ScriptDel = ")
                                .append(sqlLiteral(SelectRs.getString("ScriptDel"))).append(", FQDN = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("FQDN"))).append(", ISVPNClient = ")
                                .append(sqlLiteral(SelectRs.getString("ISVPNClient"))).append(", AddressWidth = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("AddressWidth"))).append(", ConfigProfileID = ")
                                .append(sqlLiteral(SelectRs.getString("ConfigProfileID"))).append(", UserMappedProfile = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("UserMappedProfile"))).append(" where siteID = ")
                                .append(DBConnection.nSiteID).append(" and systemID = ").append(nSystemID).append(";");
                    }
                    break;
                // Copies all the ping collection columns listed here into an insert for the same
                // site and system.
                case RECORD_PING_INSERT_OPERATION:
                    strSelectStmt =
                            "Select LastResponseTime,PingCollectionAttemptTime,"
                                    + "PingCollectionStatus,PingCollectionPollInterval,DeadNodeTimeInterval,IsNodeDead,DeleteNodeResetTime "
                                    + "from pingcollectiondetails Where SiteID = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        strSQLQuery.append(
                                "insert into pingcollectiondetails (SiteID,SystemID,"
                                        + "LastResponseTime,PingCollectionAttemptTime,PingCollectionStatus,PingCollectionPollInterval,"
                                        + "DeadNodeTimeInterval,IsNodeDead,DeleteNodeResetTime) values (")
                                .append(DBConnection.nSiteID).append(", ").append(nSystemID).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LastResponseTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("PingCollectionAttemptTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("PingCollectionStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("PingCollectionPollInterval"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DeadNodeTimeInterval"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsNodeDead"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DeleteNodeResetTime"))).append(")").append(";");
                    }
                    break;
                // Only LastResponseTime and IsNodeDead are carried into the ping update.
                case RECORD_PING_UPDATE_OPERATION:
                    strSelectStmt =
                            "Select LastResponseTime,IsNodeDead "
                                    + "from pingcollectiondetails Where SiteID = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        strSQLQuery.append("update pingcollectiondetails set LastResponseTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LastResponseTime")));
                        strSQLQuery.append(", IsNodeDead = ");
                        strSQLQuery.append(SelectRs.getString("IsNodeDead"));
                        strSQLQuery.append(" where siteID = ").append(DBConnection.nSiteID)
                                .append(" and systemID = ").append(nSystemID).append(";");
                    }
                    break;
                default:
                    break;
            }
            // Running this count query on stmt closes SelectRs, so every read from the selected
            // row must be done before this point.
            if (strSQLQuery.length() != 0) {
                // Counts existing records for this site, system and operation type to choose
                // between update and insert.
                rs = stmt.executeQuery("select count(SiteID) as Count from inventorymasteroperations where SiteID = "
                        + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and OperationType = "
                        + nOperationType);
                if (rs.next()) {
                    if (rs.getInt("Count") > 0) {
                        // An existing record is overwritten with the newest statement text and its
                        // time is reset to now.
                        executeWithText(stmt, "update inventorymasteroperations set Statement = ?"
                                + " , OpertionTime = now() where SiteID = " + DBConnection.nSiteID + " and SystemID ="
                                + nSystemID + " and OperationType = " + nOperationType, strSQLQuery.toString());
                    } else {
                        // The statement text is bound as a parameter, so the quotes that
                        // sqlLiteral put into it stay intact in the stored value.
                        executeWithText(stmt,
                                "insert into inventorymasteroperations (SiteID, SystemID, OperationType, Statement, OpertionTime) values ("
                                        + DBConnection.nSiteID + "," + nSystemID + "," + nOperationType + ",?"
                                        + ", now());", strSQLQuery.toString());
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged, so the caller cannot tell whether the statement was
            // recorded.
            logger.error("Exception during the InventoryMasterOperationRecording" + ex);
        } finally {
            try {
                if (SelectRs != null) {
                    SelectRs.close();
                }
            } catch (Exception ex) {
                logger.error("Exception during the InventoryMasterOperationRecording Select Resultset closing" + ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    logger.error("Exception during the InventoryMasterOperationRecording Resultset closing" + ex);
                }
            }
        }
    }
}
