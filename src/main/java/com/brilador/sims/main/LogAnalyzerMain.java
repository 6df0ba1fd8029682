/*
 * Entry point that starts and supervises the analyzer's background threads. A static initializer
 * configures log4j from a properties file and resolves the install path before main runs. main
 * registers a shutdown hook that closes the Elasticsearch and MySQL handles. Then initMod opens
 * MySQL, loads the Elasticsearch settings, builds the client and reads the time-zone and
 * upload-interval settings. After starting the archive, purge, backup and patch threads, plus four
 * more in probe mode, main checks every five minutes for terminated threads and replaces each one
 * with a new instance.
 */
package com.brilador.sims.main;

import com.brilador.sims.archive.CSVArchive;
import com.brilador.sims.backup.DataBackup;
import com.brilador.sims.dbi.MySQLUtil;
import com.brilador.sims.elasticsearch.ESUtil;
import com.brilador.sims.logmonalert.LogmonAlert;
import com.brilador.sims.purge.PurgeLogData;
import com.brilador.sims.syslogalert.PopulateSyslogEnabledIPs;
import com.brilador.sims.syslogalert.SyslogAlert;
import com.brilador.sims.syslogalert.UDPServer;
import com.brilador.sims.util.PatchUpgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;

public class LogAnalyzerMain {
    // Class Members.
    public static final Logger logger;
    /**
     * Set by initMod and read by the worker threads; it stays null if MySQLUtil construction
     * throws.
     */
    public static MySQLUtil mysqlCon;
    public static ESUtil esCon;
    /**
     * Relative paths, resolved against the process working directory.
     */
    public static final String logFile = "./../config/Conf_LogAnalyzer.properties";
    public static final String dbFile = "./../../../ConsoleManagement/Config/Conf_MiviVik.properties";
    public static final String probeConf = "./../../../ConsoleManagement/Config/ClusterInfo.properties";
    public static final String curlExePath = "./../bin/curl.exe";
    /**
     * Stays 1 unless initMod reads a numeric DROP_ALARM_ON_LATEARRV_INTERVAL setting.
     */
    public static int lMaxPerfDataUploadInt = 1;
    public static String InstalledPath;
    public static String  TimeZoneString;
    public static String  ESHost;
    public static String  ESClusterName;
    public static String  ESClusterPort;
    public static boolean ES_SSLStatus = false;
   
    // Static initializer.        
    static {
        // Assigned before loadLogFile, whose catch blocks log through this field. The logger is
        // registered under LogmonAlert's class name, so all classes writing through this field
        // share that one logger.
        logger = LogManager.getLogger(LogmonAlert.class.getName());
        loadLogFile(logFile);
        InstalledPath = Util.getInstallPath();
        // Collapses the doubled backslashes that getInstallPath copies from the registry export;
        // for example, C:\\Apps\\X\\ becomes C:\Apps\X\.
        InstalledPath = InstalledPath.replace("\\\\", "\\");
    }

    /**
     * Parses the file as a log4j properties configuration and applies it to the current logger
     * context. If the file is missing, the error is logged and log4j keeps its existing
     * configuration.
     */
    public static void loadLogFile(String logFile) {
        try {
            File file = new File(logFile);
            InputStream is = new FileInputStream(file);
            ConfigurationSource source = new ConfigurationSource(is, file);
            LogManager.getFactory();
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(context, source);
            Configurator.reconfigure(configuration);
            context.start();
        } catch (FileNotFoundException ex) {
            logger.error("Unable to load Log file" + ex);
        } catch (IOException ex) {
            logger.error("Unable to load Log file" + ex);
        }
    }
    
    // Main thread.
    public static void main(String[] args) throws InterruptedException {
        // The hook runs DeInitMod when the JVM exits normally or on an interrupt or termination
        // signal, but not when the process is killed forcibly.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                logger.info("Shutdown signal received!! Closing MySQL and Elastcisearch handles...");
                DeInitMod();
                logger.info("Shutdown done.");
            }
        });
        
        try {
            // initMod only logs its failures, so startup continues. If MySQL could not be opened,
            // mysqlCon is null and the probe check below throws. That ends main through the outer
            // catch, while the threads already started keep running.
            initMod();
            LogmonAlert logmonalert = null;
            UDPServer udpserver = null;
            SyslogAlert syslogalert = null;
            PopulateSyslogEnabledIPs popSysEnabIp = null;
            
            // Launching archive and purging threads.            
            CSVArchive   archive            = new CSVArchive();          
            archive.start();                
            PurgeLogData purgelogdata    = new PurgeLogData();
            purgelogdata.start();           
            DataBackup databackup        = new DataBackup();
            databackup.start();
            PatchUpgrade patchupgrade = new PatchUpgrade();
            patchupgrade.start();

            // Launching threads if running in probe mode -> i.e nProbeType == 1.
            if (mysqlCon.m_nProbeType == 1) {
                logmonalert      = new LogmonAlert();                
                logmonalert.start();                
                popSysEnabIp = new PopulateSyslogEnabledIPs();   
                popSysEnabIp.start();
                udpserver          = new UDPServer();                
                udpserver.start();
                syslogalert        = new SyslogAlert();
                syslogalert.start();
            }
            
            // Runs until the process exits. A thread that dies is noticed only at the next check,
            // so it may stay down for up to five minutes.
            while (true) {                
                try {
                    // Monitoring; a terminated thread cannot be restarted, so a new instance is launched.
                    if (!purgelogdata.isAlive()) {
                        logger.warn("LogAnalyzerMain:: purgelogdata thread got terminated. Re-Launching it once again!!");
                        purgelogdata = new PurgeLogData();
                        purgelogdata.start();
                    }
                    
                    if (!databackup.isAlive()) {
                        logger.warn("LogAnalyzerMain:: databackup thread got terminated. Re-Launching it once again!!");
                        databackup = new DataBackup();
                        databackup.start();
                    }
                    
                    if (mysqlCon.m_nProbeType  == 1) { //across the App, Probe type will be used as 1
                        if (!logmonalert.isAlive()) {
                            logger.warn("LogAnalyzerMain:: logmonalert thread got terminated. Re-Launching it once again!!");
                            logmonalert = new LogmonAlert();
                            logmonalert.start();
                        }

                        if (!popSysEnabIp.isAlive()) {
                            logger.warn("LogAnalyzerMain:: popSysEnabIp thread got terminated. Re-Launching it once again!!");
                            popSysEnabIp = new PopulateSyslogEnabledIPs();
                            popSysEnabIp.start();
                        }
                        
                        if (!udpserver.isAlive()) {
                            logger.warn("LogAnalyzerMain:: udpserver thread got terminated. Re-Launching it once again!!");
                            udpserver = new UDPServer();
                            udpserver.start();
                        }
                        
                        if (!syslogalert.isAlive()) {
                            logger.warn("LogAnalyzerMain:: syslogalert thread got terminated. Re-Launching it once again!!");
                            syslogalert = new SyslogAlert();
                            syslogalert.start();
                        }
                    }
                        
                    if (!archive.isAlive()) {
                        logger.warn("LogAnalyzerMain:: CSVArchive thread got terminated. Re-Launching it once again!!");
                        archive = new CSVArchive();
                        archive.start();
                    }
                } catch (Exception ex) {
                    logger.error("LogAnalyzerMain:: Exception caught during thread monitoring. Message: " + ex);
                }
                
                try {
                    // Monitoring interval - 5minutes.
                    Thread.sleep(5 * 60 * 1000);
                } catch (Exception ex) {
                    logger.error("LogAnalyzerMain:: Exception caught during thread sleep. Message: " + ex);
                }
            }
        } catch (Exception ex) {
            logger.error("LogAnalyzer:: Exception caught. Message: " + ex);
        }
    }

    /**
     * MySQL comes first because the Elasticsearch details, the time zone and the upload interval
     * are all read through it. The null guards let a repeated call keep existing connections. If
     * FillESDetails does not return SUCCESS, the method returns early, leaving esCon null and the
     * remaining settings at their current values.
     */
    private static void initMod() {
        try {
            // init mysql connection.
            if (mysqlCon == null) {
                mysqlCon = new MySQLUtil();
                if (mysqlCon == null) {
                    return;
                } 
            }
            
            // retrieve previously stored ES details if any
            if(mysqlCon.FillESDetails() != LogAnalyzerMain.SUCCESS) {
                return;
            }
                
            // init Elasticsearch client
            if (esCon == null) {
                esCon = new ESUtil(ESHost, ESClusterName, ESClusterPort);
            }
                
            TimeZoneString = Util.GetTimeZoneString();
            String strSQL  = "Select SettingValue as OutputValue from configsettings c where c.SettingKEY = 'DROP_ALARM_ON_LATEARRV_INTERVAL'";
            // A missing or non-numeric value throws NumberFormatException, which is caught below,
            // so lMaxPerfDataUploadInt keeps its previous value. TimeZoneString has already been
            // set by then.
            lMaxPerfDataUploadInt = Integer.parseInt(mysqlCon.getValueFromQuery(strSQL));
        } catch (Exception ex) {
            logger.error("initMod:: Exception caught. Message: " + ex);
        }
    }
    
    /**
     * The finally block makes sure MySQL is closed even when closing Elasticsearch throws.
     */
    private static void DeInitMod() {
        try {
            if (esCon != null) {
                esCon.close();
            }
        } catch (Exception ex) {
            logger.error("DeInitMod:: Exception caught during Elasticsearch close. Message: " + ex);
        } finally {
            try {
                if (mysqlCon != null) {
                    mysqlCon.DBClose();
                }
            } catch (Exception ex) {
                logger.error("DeInitMod:: Exception caught during MySQL close. Message: " + ex);
            }
        }
    }

    /**
     * Logs one error line per stack frame, without the exception message or any cause chain. A
     * null argument logs nothing.
     */
    public static void PrintStacktrace(Exception ex) {
        if (ex != null) {
            StackTraceElement[] stackTraces = ex.getStackTrace();
            for (StackTraceElement stackTrace : stackTraces) {
                logger.error(stackTrace.toString());
            }
        }
    }
    
    /**
     * Status codes compared against return values such as that of FillESDetails in initMod.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED  = -1;
}
