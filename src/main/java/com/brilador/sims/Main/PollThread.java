/*
 * Collects inventory for a single node profile through InventoryDataCollection, using the shared
 * InventoryDB, and then stores the status that collectData returned.
 */
package com.brilador.sims.Main;

import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.VInventory.InventoryDataCollection;
import com.brilador.sims.dbi.InventoryDB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class PollThread implements Runnable {

    private ProfileDetails NodeProfile;
    private InventoryDB InvDB;
    public static Logger logger;
    final static String logFile = "../Config/Conf_VMachineMon.properties";
    
    PollThread(ProfileDetails Profile, InventoryDB IDBI) {
        this.NodeProfile = Profile;
        this.InvDB = IDBI;
    }
    
    static {
        DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(PollThread.class.getName());
    }

    @Override
    public void run() {
             try{
            logger.info("Data Collection Started for : " +NodeProfile.getHostName());
            InventoryDataCollection IData = new InventoryDataCollection();
            int nStatus= IData.collectData(NodeProfile, InvDB);
            // The status is written only when collectData returns normally. An exception skips the
            // update and is only logged.
            InvDB.UpdateInventoryStatus(NodeProfile.getNSystemID(), nStatus);
            logger.info("Data Collection Ended for : " +NodeProfile.getHostName());
            }catch(Exception e){
                    logger.error("run:: Exception caught. Description: " + e);
                }
    }
}
