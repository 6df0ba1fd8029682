/*
 * Discovers one system by trying its credential profiles in array order until one gives an
 * accepted result, then records the outcome through the shared DiscoveryDB. If the system is a
 * VMware cluster and its status is 1, it stores the server type and datacenter details, using a
 * VMWareConnect that is closed afterwards. Otherwise it collects guest details. After the loop,
 * GDiscDetails and nStatus decide whether the node is marked discovered (1) or failed (-1).
 */
package com.brilador.sims.Main;

import com.brilador.sims.Util.VMWareConnect;
import com.brilador.sims.VDiscovery.GuestDiscoveryDetails;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.VDiscovery.VMachineDiscovery;
import com.brilador.sims.Vcluster.DatacenterInfo;
import com.brilador.sims.dbi.Datacollector;
import com.brilador.sims.dbi.DiscoveryDB;
import com.brilador.sims.dbi.SystemDetails;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DiscoveryPollThread implements Runnable {
    private GuestDiscoveryDetails[] GDiscDetails;
    private DiscoveryDB DBI;
    /**
     * With an empty array the loop never runs: GDiscDetails stays null and nStatus stays 0, so the
     * node is written as -1 with server type -1.
     */
    private int[] nProfileID;
    private int nSystemID;
    private String IPAddress;
    /**
     * Stays -1 until a profile reaches collectVMDetails. After that it holds the last reported
     * type, which is passed to every UpdateDiscoveredNodes call.
     */
    private int nServerType = -1;
    public static Logger logger;
    final static String logFile = "../Config/Conf_VMachineMon.properties";

    DiscoveryPollThread(DiscoveryDB DiscDBI, int nSystemID, int[] nProfileID, String strIPAddress) {
        this.DBI = DiscDBI;
        this.nProfileID = nProfileID;
        this.nSystemID = nSystemID;
        this.IPAddress = strIPAddress;
    }

    static {
        // Loading this class reapplies the shared logging configuration before the logger is
        // fetched.
        DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(DiscoveryPollThread.class.getName());
    }

     @Override
    public void run() {
        // Holds the result of the last collectVMDetails call. The checks below treat 1 as success.
        int nStatus = 0;
        // Opened for each task and closed in the finally block.
        Datacollector dbObj = new Datacollector();
        try {
             // Set to the profile that produced the accepted result. If none did, it stays -1.
             int nMappedProfile = -1;
            for (int j = 0; j < this.nProfileID.length; j++) {
                    ProfileDetails NodeProfile = DBI.getCredentials(this.nProfileID[j], this.IPAddress);
                    VMachineDiscovery VMDisc = new VMachineDiscovery();
                    logger.info("Discovering the System : " + NodeProfile.getHostName());
                    // A null or empty error message means this profile's credentials can be used.
                    if (NodeProfile.getErrorMessage() == null || NodeProfile.getErrorMessage().isEmpty()) {
                         nStatus = VMDisc.collectVMDetails(NodeProfile);
                         nServerType = VMDisc.getServerType();
                         // Both conditions are required. A cluster whose status is not 1 falls
                         // through to guest collection.
                         if (nServerType == VMachineDiscovery.VMWARE_CLUSTER && nStatus == 1){
                             DBI.updateServerType(nSystemID, nServerType);
                             nMappedProfile = nProfileID[j];
                             VMWareConnect Connect = null;
                             ArrayList<DatacenterInfo> datacentersInfoObj = null;
                             // Created before the try so the finally block can close it even when
                             // getVcenterDiscovery throws.
                             Connect = new VMWareConnect();
                            try {
                                datacentersInfoObj = VMDisc.getVcenterDiscovery(NodeProfile, Connect);
                                if (datacentersInfoObj != null) {
                                    DBI.updateDatacenterDetails(datacentersInfoObj, dbObj, new SystemDetails(), nSystemID, false);
                                }
                            } catch (Exception ex) {
                                logger.error("Exception caught in DiscoveryPollThread runnable while collecting Vcenter data!!, DESC:: " + ex);
                            } finally {
                                try {
                                    // A failure while closing is only logged, so the profile is
                                    // still accepted and the status updates below still run.
                                    Connect.serviceClose();

                                } catch (Exception ex) {
                                    logger.error("Exception caught in DiscoveryPollThread runnable while closing vcenter connection!!, DESC:: " + ex);
                                }
                            }  
                        // This branch leaves GDiscDetails untouched, so the outcome below rests on
                        // nStatus being 1.
                        break;
                         } else {
                             GDiscDetails = VMDisc.collectGuestDetails(NodeProfile);
                             // The profile is accepted if guests came back or the status was 1.
                             // Otherwise the next profile is tried, and its result overwrites
                             // GDiscDetails.
                             if (GDiscDetails != null || nStatus == 1){
                                 nMappedProfile = nProfileID[j];
                                 break;
                             }
                         }
                    }else {
                        // Records the message and moves on to the next profile.
                        DBI.UpdateDiscovered(nSystemID, NodeProfile.getErrorMessage());
                        logger.info("Discovering System (" + NodeProfile.getHostName() + ") Password is empty ");
                        continue;
                    }
             }

            // For example, a result of 3 guests triggers the three guest updates, then the
            // credential mapping and status 1.
            if (GDiscDetails != null) {
                logger.info("Discovered the Guest OS Count : " + GDiscDetails.length);
                // A non-null but empty array skips the guest updates, but the node is still
                // recorded as discovered.
                if (GDiscDetails.length > 0) {
                    DBI.UpdateGuestDetails(GDiscDetails);
                    DBI.MarkDeletedNode(GDiscDetails, nSystemID);
                    DBI.getGuestSystemID(GDiscDetails);
                }
                DBI.UpdateHostCredentials(nSystemID, nMappedProfile);
                DBI.UpdateDiscoveredNodes(nSystemID, 1, nServerType);
            }
            // With no guest data, nStatus decides: 1 records the mapped profile and marks the node
            // discovered, and any other value marks it -1.
            if (GDiscDetails == null) {
                if (nStatus == 1) {
                    DBI.UpdateHostCredentials(nSystemID, nMappedProfile);
                    DBI.UpdateDiscoveredNodes(nSystemID,1,nServerType);
                } else {
                    DBI.UpdateDiscoveredNodes(nSystemID,-1,nServerType);
                }
            }
                System.gc();
        } catch (Exception e) {
            // An exception skips the remaining status writes, but the finally block still closes
            // dbObj.
            logger.error("Exception in DiscoveryPollThread" + e);
        } finally {
            try{
                if(dbObj != null){
                    dbObj.DBClose();
                    dbObj= null;
                }
            }catch(Exception ex){
                logger.error("DiscoveryPollThread:: Exception caught. Description: " + ex);
            }
        }       
    }
}
