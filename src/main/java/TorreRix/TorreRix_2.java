/*
 * Runs a supervisor loop that checks whether the client is configured, opens the "ims" database
 * through database.getConnection and starts ITAMClient threads. It starts one thread for "ims"
 * when the installation type equals PROF_SERVER, and otherwise one per DBName row in
 * customermaster. The main thread joins every thread it started before sleeping, so a new round
 * begins only after all of the previous round's clients have finished. loadLogFile must run first
 * because it assigns the shared static logger that main, PrintStackTraceError and database all
 * write through.
 */
package TorreRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;

public class TorreRix_2 {

    /**
     * This path is relative to the working directory.
     */
    private static final String logFile = "../Config/Conf_ITAMStandaloneClient.properties";
    private static final int MSP_SERVER = 3;
    /**
     * Compared with database.INSTALLATION_TYPE, which getConnection loads from the configsettings
     * table.
     */
    private static final int PROF_SERVER = 1;
    /**
     * Stays null until loadLogFile runs, and every logging call in this file and in database goes
     * through it.
     */
    public static Logger logger;
    public static String strCustomerName = "";

    /**
     * This method is used to load the log filed by using the given logFile parameter.
     *
     * @param logFile String variable contains the Log file path with configurations.
     */
    public static void loadLogFile(String logFile) {
        // Parses the file as a log4j properties configuration and reconfigures the current context
        // with it. An unreadable file is only reported through the default configuration, and the
        // method carries on.
        try {
            File file = new File(logFile);
            InputStream is = new FileInputStream(file);
            ConfigurationSource source = new ConfigurationSource(is, file);
            LogManager.getFactory();
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(ctx, source);
            Configurator.reconfigure(configuration);
            ctx.start();
        } catch (FileNotFoundException ex) {
            LogManager.getLogger(TorreRix_2.class.getName()).error("Unable to load Log file" + ex);
        } catch (IOException ex) {
            LogManager.getLogger(TorreRix_2.class.getName()).error("Unable to load Log file" + ex);
        }
        // Assigned after the try block whatever its outcome, so logger is non-null once this
        // method returns.
        logger = LogManager.getLogger(TorreRix_2.class.getName());
    }

    public static void main(String[] args) throws InterruptedException, SQLException, IOException {
        loadLogFile(logFile);
        while (true) {
            try {
                // The file is reloaded on each round, so edits take effect on the next round
                // without a restart.
                Properties props = new Properties();
                try (FileInputStream propsStream = new FileInputStream("../Config/Conf_ITAMClient.properties")) {
                    props.load(propsStream);
                }
                // The null test comes first so that equalsIgnoreCase is never called on a missing
                // value. Reaching break still runs the finally block, so the process sleeps once
                // more before exiting.
                if (props.getProperty("ClientURL") == null || props.getProperty("ClientURL").equalsIgnoreCase("http://localhost:8088/notification?wsdl")) {
                    logger.info("Client is not configured. So exiting the process.");
                    break;
                }
                logger.info("Client is configured. So proceeding.");
                // getConnection also fills database's static fields, so nIsSSLStatus and
                // INSTALLATION_TYPE are only read after this call.
                Connection dbObj = new database().getConnection("ims");
                // A failed SSL initialization is logged but does not stop the round.
                if (database.nIsSSLStatus == 1) {
                    SSLSocket.InitSSL();
                    if (SSLSocket.bSSLStatus) {
                        logger.info("SSL initialized complted successfully");
                    } else {
                        logger.error("SSL initialization failed");
                    }
                }
                // Any installation type other than PROF_SERVER, including the unloaded value -1,
                // takes the per-customer path.
                if (database.INSTALLATION_TYPE == PROF_SERVER) {
                    logger.info("Connecting to professional database server");
                    ITAMClient obj = new ITAMClient("ims");
                    // The connection is closed before the thread starts, because ITAMClient
                    // receives only the database name.
                    dbObj.close();
                    obj.start();
                    obj.join();
                } else {
                    Statement stmt = null;
                    ResultSet rs = null;
                    ArrayList<String> Customerlist = new ArrayList<>();
                    try {
                        stmt = dbObj.createStatement();
                        rs = stmt.executeQuery("select DBName from customermaster");
                        while (rs.next()) {
                            Customerlist.add(rs.getString("DBName"));
                        }
                    } catch (SQLException ex) {
                        logger.error("Exception during the Customer Name fetching" + ex);
                        PrintStackTraceError(ex);
                    } finally {
                        // The result set and statement are closed before the connection, and the
                        // connection is closed even when the query failed.
                        try {
                            if (rs != null) {
                                rs.close();
                            }
                            if (stmt != null) {
                                stmt.close();
                            }
                            dbObj.close();
                        } catch (SQLException ex) {
                            logger.error("Exception in connection closing of main thread" + ex);
                        }
                    }
                    Thread threads[] = new Thread[Customerlist.size()];
                    // Every customer's thread is started, then each is joined. An empty
                    // customermaster starts no threads.
                    for (int nCount = 0; nCount < Customerlist.size(); nCount++) {
                        logger.info("Launching thread for " + Customerlist.get(nCount) + " Customer");
                        threads[nCount] = new ITAMClient(Customerlist.get(nCount));
                        threads[nCount].start();
                    }
                    // Joining only after all threads are started lets the customers run
                    // concurrently.
                    for (Thread thread : threads) {
                        thread.join();
                    }
                }
            } catch (Exception ex) {
                logger.error("Exception in main thread" + ex);
                PrintStackTraceError(ex);
            } finally {
                try {
                    // 3 * 60 * 1000 is 180000 ms, which is three minutes. Because it sits in
                    // finally, the sleep also follows failed rounds.
                    Thread.sleep(3 * 60 * 1000);
                } catch (InterruptedException ex) {
                    logger.error("Exception in sleepping in MainThread" + ex);
                    PrintStackTraceError(ex);
                }
            }
        }
    }

    /**
     * This method is used for print the stack trace of given Exception.
     *
     * @param ex Exception object contains StackTrace.
     */
    public static void PrintStackTraceError(Exception ex) {
        // Logs each stack frame as its own error line prefixed "---- ". The exception message is
        // not included, so callers log it separately.
        StackTraceElement[] stackTrace = null;
        stackTrace = ex.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            logger.error("---- " + stackTraceElement.toString());
        }
    }

}
