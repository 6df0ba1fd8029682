/*
 * Entry point. It requires at least one argument, which is not otherwise read here, and starts the
 * discovery and inventory loops on two separate threads that each run without end.
 */
package com.brilador.sims.Main;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

 public class VMachineMon {
    final static String logFile = "../Config/Conf_VMachineMon.properties";
    static int CategoryID = 1;
    static Logger logger;
      static {
          DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(VMachineMon.class.getName());

    }

    
    public static void main(String[] args) {
         if (args.length < 1) {
             System.out.println("ERROR: Usage VMachineMon portNumber");
             logger.error("Usage VMachineMon portNumber");
             logger.error("Commandline argument Count " + args.length + " Exiting");
              try {
                  // Exits with status 0 when the argument is missing, so neither thread is
                  // started.
                  System.exit(0);
              }catch (Exception ex) {
                   logger.error("main:: Exception caught. Description: " + ex);
             }
         }   
         // The two loops share nothing here, since each creates its own database object and pool.
         new Thread(new DiscoveryDataCollection()).start();
         new Thread(new InventoryDataCollector()).start();
    }
 
}
