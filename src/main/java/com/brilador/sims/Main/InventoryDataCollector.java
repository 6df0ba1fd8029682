/*
 * Runs the inventory scheduler. It waits for an InventoryDB with a valid connection and calls
 * ExecutableRestartInventory once. After that, every 30 seconds it fetches the inventory profiles
 * and gives a PollThread to a 10-thread ThreadPool for each profile without an error message. The
 * pool and InventoryDB are created outside any try block, so an exception during setup leaves run
 * and ends the thread.
 */
package com.brilador.sims.Main;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.dbi.InventoryDB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InventoryDataCollector implements Runnable {
    public static Logger logger;
       final static String logFile = "../Config/Conf_VMachineMon.properties";
      static {
        DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(InventoryDataCollector.class.getName());
    }
    @Override
    public void run() {
         ThreadPool InventoryThread = new ThreadPool(10);
            InventoryDB IDBI = new InventoryDB();
            // Startup blocks here, replacing the InventoryDB every 5 seconds until its connection
            // is valid.
            while (!IDBI.isValidConnection()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        logger.error("run:: Exception caught. Description: " + ex);
                    }
                    logger.info("Trying to connect to db...");
                    IDBI =new InventoryDB();
            }
            IDBI.ExecutableRestartInventory();
            while (true) {
                try {
                    // A replacement InventoryDB is passed only to PollThreads created after it.
                    while (!IDBI.isValidConnection()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        logger.error("run:: Exception caught. Description: " + ex);
                    }
                    logger.info("Reconnecting to database...");
                    IDBI =new InventoryDB();
                    }
                ProfileDetails[] Nodes = IDBI.getInventoryNodes();
                for (int i = 0; Nodes != null && (i < Nodes.length); i++) {
                    // Profiles with a non-empty error message are skipped this cycle and are
                    // fetched again on the next one.
                    if (Nodes[i].getErrorMessage()== null || Nodes[i].getErrorMessage().isEmpty()){
                        PollThread pollThread = new PollThread(Nodes[i], IDBI);
                        InventoryThread.assign(pollThread);
                    }
                }
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ex) {
                    logger.error("run:: Exception caught. Description: " + ex);
                }
                System.gc();
                }catch(Exception ex){
                     // Catching here keeps the loop running after a failed cycle.
                     logger.error("run:: Exception caught. Description: " + ex,ex);
                }  
        }
       
    }
    
}
