/*
 * Polls the database for capacity planning jobs and hands each due job to a fixed pool of worker
 * threads. The static block sets up log4j from a properties file and loads the MySQL JDBC driver
 * before main runs. main builds the forecaster, checks that its database object is usable and then
 * enters Schedular, which never returns normally. Each 30-second cycle opens the scheduler's own
 * connection, reads job rows and marks a job as started before queuing a ProcessData for it. That
 * worker later overwrites the status with success or failure through its own database object.
 */
package com.brilador.sims.capacityplanning;

import com.brilador.sims.ThreadManager.ThreadPool;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;

public class SIMSForecaster {

    /**
     * The relative path is resolved against the process working directory, not against the
     * location of the class or jar.
     */
    private static final String m_logPropertiesFile = "../Config/Conf_CapacityPlanning.properties";
    /**
     * These poll status codes go to UpdatePollStatus. The scheduler writes STARTED, and
     * ProcessData writes SUCCESS or FAILED.
     */
    public static final int CP_POLL_STARTED = 2;
    public static final int CP_POLL_SUCCESS = 1;
    public static final int CP_POLL_FAILED = -1;
    private SimsDBI m_dbObj;
    public static Logger logger;
    private int m_nNoOfThreads;
    private ThreadPool m_ThreadPool;

    public SIMSForecaster() {
        // Up to five rule jobs can run at once. Further assigned jobs are left to the pool to
        // handle.
        m_nNoOfThreads = 5;
        m_ThreadPool = new ThreadPool(m_nNoOfThreads);
    }

    // Static Block to initialize logger & database driver.
    static {
        try {
            // The logger is obtained first so that both catch blocks below can use it.
            logger = LogManager.getLogger(SIMSForecaster.class.getName());
            //load file in InputStream    
            File file = new File(m_logPropertiesFile);
            // If the properties file is missing, control jumps straight to the
            // FileNotFoundException handler. Both the log reconfiguration and the JDBC driver load
            // are then skipped.
            InputStream is = new FileInputStream(file);
            //wrap InputStream in ConfigurationSource, which takes an
            //InputStream and location of configuration property file 
            ConfigurationSource source = new ConfigurationSource(is, file);
            LogManager.getFactory();
            //get LoggerContext
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            //get configuration
            Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(context, source);
            //apply the configuration
            Configurator.reconfigure(configuration);
            context.start();
            // Loading the driver class registers it with DriverManager, so later connections by
            // URL can find it.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            logger.error("Unable to Load Database driver" + e);
        } catch (FileNotFoundException ex) {
            logger.error("Unable to Load Log file" + ex);
        }
        // This sits after the try, so the 60-second login timeout applies to every later
        // DriverManager connection, even when the steps above failed.
        DriverManager.setLoginTimeout(60);
    }

    public static void main(String[] args) {
        try {
            // The static block has already run by this point, so this line goes through the
            // configured logger when the file was found.
            logger.info("Main:: <<<----- CAPACITY PLANNING MODULE LOADED SUCCESSFULLY ----->>>");
            //Creating an object of SIMSForecaster class
            SIMSForecaster fc = new SIMSForecaster();

            //Initializing sims database
            if (fc.Initialize()) {
                logger.info("Main:: Module initialized successfully");
                //Running the schedular loop
                fc.Schedular();
            } else {
                logger.error("Main:: Initialization failed. Unloading the CapacityPlanning module...!!!");
            }
        } catch (Exception e) {
            // Only a fixed message is logged here; the exception itself, including one rethrown
            // from Schedular, is not shown.
            logger.error("Main:: (--Exception Caught--) inside the main function. Unloading the CapacityPlanning module...!!!");
        }

    }

    /**
     * Returns true only when SimsDBI reports its object state as usable. The scheduler keeps this
     * object and reuses it, reconnecting on every poll.
     */
    public boolean Initialize() {
        m_dbObj = new SimsDBI();
        if (m_dbObj != null && m_dbObj.m_bDBObjectState) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each pass fetches rows, dispatches work and closes the connection, then sleeps. The loop
     * ends only through an exception rethrown below.
     */
    public void Schedular() {
        logger.info("Schedular:: <<<----- CAPACITY PLANNING SCHEDULAR STARTED ----->>>");
        // Only NumberFormatException is handled inside the loop. Any other runtime exception closes
        // the connection, leaves the loop and reaches the handler in main, which logs it.
        while (true) {
            //Creating a arraylist object to store data entries
            ArrayList<ArrayList<String>> alCPRuleIDS = new ArrayList<ArrayList<String>>();
            try {
                alCPRuleIDS.clear();

                //Opening the DB connection
                m_dbObj.GetDatabaseConnection();
                //If database connection fails then it doesn't executes
                if (m_dbObj.m_dbConnection != null) {
                    //Getting all the capacity planning jobs
                    m_dbObj.GetCapacityPlanningJobs(alCPRuleIDS);

                    //Checking for existing RuleID's
                    if (alCPRuleIDS.size() > 0) {
                        //Looping through all the RuleID Entries
                        for (int nIndex = 0; nIndex < alCPRuleIDS.size(); nIndex++) {
                            //Retrieving a row
                            ArrayList<String> alRowData = alCPRuleIDS.get(nIndex);

                            // These defaults are kept when a row has fewer than seven columns. The
                            // site id falls back to 1 and the rule id to 0.
                            int nRuleID = 0;
                            int nJobScheduleType = 0;
                            int nSchedularInfoID = 0;
                            int nOndemandJob = 0;
                            String strLastCalculatedTime = "";
                            String strLastScheduledTime = "";
                            int nSiteID = 1;

                            //Looping through all the column of single row of rule entry
                            for (int nRowIndex = 0; nRowIndex < alRowData.size(); nRowIndex++) {
                                //Storing the entries as per the column maps
                                switch (nRowIndex) {
                                    // Columns are read by position: 0 rule id, 1 last calculated
                                    // time, 2 last scheduled time, 3 schedule type, 4 scheduler
                                    // info id, 5 on-demand flag, 6 site id. A numeric column that
                                    // is null or not a number throws NumberFormatException. The
                                    // rest of that poll's rows are then abandoned.
                                    case 0:
                                        nRuleID = Integer.parseInt(alRowData.get(nRowIndex));
                                        break;
                                    case 1:
                                        strLastCalculatedTime = alRowData.get(nRowIndex);
                                        // A null time becomes the all-zero sentinel, so the test
                                        // below treats the rule as never calculated and dispatches
                                        // it right away.
                                        if (strLastCalculatedTime == null) {
                                            strLastCalculatedTime = "0000-00-00 00:00:00";
                                        }
                                        break;
                                    case 2:
                                        strLastScheduledTime = alRowData.get(nRowIndex);
                                        if (strLastScheduledTime == null) {
                                            strLastScheduledTime = "0000-00-00 00:00:00";
                                        }
                                        break;
                                    case 3:
                                        nJobScheduleType = Integer.parseInt(alRowData.get(nRowIndex));
                                        break;
                                    case 4:
                                        nSchedularInfoID = Integer.parseInt(alRowData.get(nRowIndex));
                                        break;
                                    case 5:
                                        nOndemandJob = Integer.parseInt(alRowData.get(nRowIndex));
                                        break;
                                    case 6:
                                        nSiteID = Integer.parseInt(alRowData.get(nRowIndex));
                                        break;
                                }
                            }
                            //Checking if the calculation date is zero
                            if (strLastCalculatedTime.compareTo("0000-00-00 00:00:00") != 0 && nOndemandJob != 1) {
                                //Checking if the capacity planning job is to be scheduled//
                                //Checking if the schedule type is one
                                if (nJobScheduleType == 1) {
                                    //Calling a procedure to check the next schedule time
                                    String strNextSchedule = m_dbObj.GetValueFromQuery("Select GetNextScheduleTime(" + nSchedularInfoID + ", '" + strLastCalculatedTime + "', 1, " + nSiteID + ") as OutputValue");

                                    // The query reply is read as "time|flag". For "X|1" the time
                                    // becomes X and the result becomes 1, so the job is
                                    // dispatched. A reply with no "|" leaves the result at -1, and
                                    // the job is skipped this poll.
                                    int result = -1;
                                    if (strNextSchedule.contains("|")) {
                                        String[] temp = strNextSchedule.split("\\|");
                                        strLastCalculatedTime = temp[0];
                                        result = Integer.parseInt(temp[1]);
                                    }

                                    // Only flags 0 and 1 dispatch a job. Before dispatch, both
                                    // stored times are set to the database's current time, and the
                                    // job is marked on-demand for its status update and its
                                    // worker.
                                    if (result == 0 || result == 1) {
                                        String strError = "";
                                        //Marking the job as on demand
                                        nOndemandJob = 1;
                                        //Updating last calculation date
                                        m_dbObj.ExecuteQuery("update cp_master set LastCalculatedTime=now(),LastScheduledTime=now() where RuleID= " + nRuleID);
                                        //Calling Calculate Capacity Planning method as separate threads
                                        //Calculating the capaity planning                

                                        logger.info("Schedular:: Found some Schedular capacity planning job: RuleID: " + nRuleID + " OnDemandJob: " + nOndemandJob);
                                        // The started status is written on this thread before the
                                        // worker is queued. A worker's success or failure status
                                        // therefore always comes after it.
                                        m_dbObj.UpdatePollStatus(nRuleID, CP_POLL_STARTED, strError, nJobScheduleType, nOndemandJob);
                                        //creating thread objects
                                        ProcessData pd = new ProcessData(nRuleID, nJobScheduleType, nOndemandJob);

                                        //Assigning thread pool
                                        m_ThreadPool.assign(pd);
                                    }
                                } else {
                                    //If the job schedule type of the current RuleID is not one
                                    logger.info("Schedular:: Currently no capcity planning jobs to process for RuleID: " + nRuleID);
                                }
                            } else {
                                // This branch takes rules never calculated and rules flagged
                                // on-demand, whatever their schedule type. They are dispatched
                                // without consulting the schedule function.
                                logger.info("Schedular:: Found some new/once/onDemand capacity planning job: RuleID: " + nRuleID + " OnDemandJob: " + nOndemandJob);

                                String strError = "";
                                m_dbObj.UpdatePollStatus(nRuleID, CP_POLL_STARTED, strError, nJobScheduleType, nOndemandJob);

                                ProcessData pd = new ProcessData(nRuleID, nJobScheduleType, nOndemandJob);

                                //Assigning thread pool
                                m_ThreadPool.assign(pd);
                            }
                        }
                    } else {
                        logger.info("Schedular:: No ruleID's configured/enabled to perform capacity planning");
                    }
                } else {
                    logger.error("Schedular:: Failed to get the database connection.");
                }
                //Close db connection            
                m_dbObj.CloseDatabaseConnection();
                // Only this poll's row lists are emptied; a fresh outer list is built on the next
                // pass.
                for (int nIndex = 0; nIndex < alCPRuleIDS.size(); nIndex++) {
                    ArrayList<String> alRowData = alCPRuleIDS.get(nIndex);
                    alRowData.clear();
                    alRowData = null;
                }
            } catch (NumberFormatException e) {
                // The connection is closed so the next poll can open a fresh one. Jobs already
                // queued earlier in this pass keep running, and the loop goes on to the sleep.
                m_dbObj.CloseDatabaseConnection();
                logger.info("Schedular:: (--Exception Caught--)" + e.getMessage());
            } catch (RuntimeException e) {
                m_dbObj.CloseDatabaseConnection();
                throw e;
            }
            try {
                //Sleeping for 30 seconds before the next poll
                int nSleep = 30 * 1000;
                // The 30,000 ms sleep is counted from the end of each pass, so polls are 30
                // seconds plus the pass time apart.
                Thread.sleep(nSleep);
            } catch (InterruptedException ex) {
                // An interrupt is logged and polling goes on. Thread.sleep clears the interrupt
                // flag when it throws, and it is not set again, so the next sleep runs normally.
                logger.info("Schedular:: InterruptedException occured durin sleep..." + ex.getMessage());
            }
        }
    }
}
