/*
 * Sets up Log4j from a properties file and runs the discovery scheduler. The run loop first waits
 * for a DiscoveryDB that reports a valid connection and calls ExecutableRestartDiscovered once.
 * After that, every 30 seconds it fetches the discovery nodes and hands each one to a 10-thread
 * ThreadPool as a DiscoveryPollThread. All of those tasks share the current DiscoveryDB. The other
 * classes in this package call loadLogFile from their static initializers, so the same logging
 * setup is applied again each time one of them loads.
 */
package com.brilador.sims.Main;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.VDiscovery.DiscoveryNode;
import com.brilador.sims.dbi.DiscoveryDB;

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

public class DiscoveryDataCollection implements Runnable {
    public static Logger logger;
      final static String logFile = "../Config/Conf_VMachineMon.properties";
     static {
         loadLogFile(logFile);
    }
    
         
    /**
     * The path is resolved against the working directory. The file is parsed as a properties
     * configuration, the current LoggerContext is reconfigured with it, and the context is
     * started. If reading fails, the error is logged and the previous configuration stays in
     * place.
     */
    public static void loadLogFile(String logFile)
   {
       try {
           File file = new File(logFile);
           InputStream is = new FileInputStream(file);
           ConfigurationSource source = new ConfigurationSource(is, file);
           LogManager.getFactory();
           LoggerContext context = (LoggerContext)LogManager.getContext(false);
           Configuration configuration=new PropertiesConfigurationFactory().getConfiguration(context,source);
           Configurator.reconfigure(configuration);
           context.start();

        } catch (FileNotFoundException ex) {
            // the static logger may not be assigned yet on the first load
            LogManager.getLogger(DiscoveryDataCollection.class.getName()).error("Unable to load Log file" + ex);
        }catch (IOException ex) {
           LogManager.getLogger(DiscoveryDataCollection.class.getName()).error("Unable to load Log file" + ex);

        }     
        // Assigned after the try block, so the static logger is set whether or not the file
        // loaded.
        logger = LogManager.getLogger(DiscoveryDataCollection.class.getName());

   }
       @Override
    public void run() {
        try {
            logger.info("Discovery Thread Started");
            // The pool is built with a size of 10, and every DiscoveryPollThread created below is
            // given to it through assign.
            ThreadPool Discovery = new ThreadPool(10);
            DiscoveryDB DBI = new DiscoveryDB();
            // Startup blocks here, building a new DiscoveryDB every 5 seconds until one reports a
            // valid connection. An interruption is logged and the retry continues.
            while (!DBI.isValidConnection()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        logger.error("run:: Exception caught. Description: " + ex);
                    }
                    logger.info("Trying to connect to db...");
                    DBI =new DiscoveryDB();
            }

            // Runs once, and only after the first valid connection.
            DBI.ExecutableRestartDiscovered();
            while (true) {
                try {
                    // The connection is checked again at the start of each cycle. A replacement
                    // DBI is passed only to tasks created after it, while tasks already assigned
                    // keep their old reference.
                    while (!DBI.isValidConnection()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        logger.error("run:: Exception caught. Description: " + ex);
                    }
                    logger.info("Reconnecting to database...");
                    DBI =new DiscoveryDB();
                }
                DiscoveryNode[] DIS = DBI.getDiscoveryNodes();
                // A null result is treated the same as no nodes.
                for (int i = 0; DIS != null && (i < DIS.length); i++) {
                    logger.info("Got Discovery Node to discovery : " + DIS[i].getIPAddress());
                    int[] nCredentialProfileID = DIS[i].getNCredentialProfileID();
                    DiscoveryPollThread pollThread = new DiscoveryPollThread(DBI, DIS[i].getNSystemID(), nCredentialProfileID, DIS[i].getIPAddress());
                    logger.info("Assigning Discovery Node to Thread Manager");
                    Discovery.assign(pollThread);
                }
                try {
                    //30 sec
                    Thread.sleep(30000);
                } catch (InterruptedException ex) {
                    logger.error("run:: Exception caught. Description: " + ex);
                }
                System.gc();
                }catch(Exception ex)
            {
                // Catching here keeps the polling loop alive when one cycle fails, so the next
                // cycle still runs.
                logger.error("run:: Exception caught. Description: " + ex,ex);
            } 
        }
        } catch (Exception IE) {
         // Only exceptions thrown during setup, before the polling loop, reach this catch, because
         // the loop's own catch handles any Exception. After this, run returns and the thread
         // ends.
         logger.error("Error in DiscoveryDataCollection :" + IE);
        }
    }
}
