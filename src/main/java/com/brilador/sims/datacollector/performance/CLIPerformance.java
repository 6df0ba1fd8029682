/*
 * Runs performance collection for one node on a worker thread. Performance gets a collector from
 * CLIPerfFactory, calls CollectPerformance, and logs the result by its code. InsertPerformanceData
 * is the static storage step. For each poller id in the node's comma-separated poller list, it
 * fills one shared map through the Clariion or IBM DS parsers, writes the map with InsertPerfData
 * and records the poller's status in perfcollectiondetails. At the end it removes the
 * probescheduledetail rows for the processed pollers. The map is cleared after each poller, so
 * results do not carry over from one poller to the next.
 */
package com.brilador.sims.datacollector.performance;

import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.datacollector.job.CLIJob;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DataObject;
import com.brilador.sims.util.dbi.InsertPerfData;
import com.brilador.sims.util.navicli.NavicliInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CLIPerformance implements Runnable
{
    private NodeInfo nodeInfo;
    /**
     * Status values stored in perfcollectiondetails.PerfCollectionStatus for each poller.
     */
    public static final int CLASS_LEVEL_DC_STATUS_FAILED = -1;
    public static final int CLASS_LEVEL_DC_STATUS_SUCCESS = 1;
    /**
     * Poller ids compared against the node's poller list; each one is also the PollerID in
     * perfcollectiondetails and the ProbeSchedulerID in the final probescheduledetail delete.
     */
    private static final int DISKDRIVE = 73;
    private static final int STORAGECONTROLLER = 79;
    private static final int STORAGELUNS = 86;
    private static final int STORAGEVOLUME = 74;

    public CLIPerformance(NodeInfo nodeInfo)
    {
        try
        {
            this.nodeInfo = nodeInfo;
        }
        catch (Exception ex)
        {
            CLIDataCollector.logger.error("CLIPerformance:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    public void run()
    {
        Performance();
    }

    public void Performance()
    {
        // A null collector means the factory did not recognise the device id.
        ParentPerformance perfObj = null;
        try
        {
            perfObj = CLIPerfFactory.CLIPerfBuilder(nodeInfo);
            if (perfObj != null)
            {
                // 1 means full collection and -1 means partial; any other code is logged with the
                // collector's error text.
                int nPerCollStatus = perfObj.CollectPerformance();
                if (nPerCollStatus == 1)
                {
                    CLIDataCollector.logger.info("performance:: Node " + nodeInfo.getStrIPAddress() + ", performance collection successfully.");
                }
                else if (nPerCollStatus == -1)
                {
                    CLIDataCollector.logger.info("performance:: Node " + nodeInfo.getStrIPAddress() + ", got partial performance collection .");
                }
                else
                {
                    CLIDataCollector.logger.info("performance:: Node " + nodeInfo.getStrIPAddress() + ", performance colection failed. Error description: " + perfObj.getErrorMsg());
                }
            }
            else
            {
                CLIDataCollector.logger.error("performance:: Node " + nodeInfo.getStrIPAddress() + ", performance collection failed. Device type not supported!!");
            }
        }
        catch (Exception ex)
        {
            CLIDataCollector.logger.error("performance:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Returns 1 in every path, and exceptions are printed and swallowed. A non-blank message is
     * stored as given. Otherwise status 1 stores an empty description and any other status stores
     * the failure text. A poller id of zero or less skips the update.
     */
    static int UpdatePerfCollPollerLeveStatus(int nSystemID, int nPollerID, int nStatus, String strPerfErrorMsg)
    {
        try
        {

            String strDesc;
            // A null message throws here and is caught below, so no row is updated.
            if (!strPerfErrorMsg.trim().isEmpty())
            {
                strDesc = strPerfErrorMsg;
            }
            else
            {
                switch (nStatus)
                {
                case -1:
                    strDesc = "Performance collection is failed";
                    break;
                case 1:
                    strDesc = "";
                    break;
                default:
                    strDesc = "Performance collection is failed";
                    break;
                }
            }

            if (nPollerID > 0)
            {

                // Single quotes are doubled so the message stays one SQL literal: it's down
                // becomes 'it''s down'.
                String strSQL = "Update perfcollectiondetails set PerfErrorDescription = '" + strDesc.replace("'", "''") + "', PerfCollectionStatus = " + nStatus + " , PerfLastCollectionTime = now() Where SystemID = " + nSystemID + " and PollerID = " + nPollerID;
                CLIDataCollector.executeSQL(strSQL);
            }

        }
        catch (Exception ex)
        {
            CLIDataCollector.PrintStacktrace(ex);
        }
        return 1;
    }

    /**
     * navicliInfo feeds the Clariion parsers and strIBMEntity with pIBMEntityProps feeds the IBM
     * DS parsers, so each poller uses only the inputs of its parser.
     */
    public static void InsertPerformanceData(NodeInfo nodeInfo, NavicliInfo navicliInfo, String[] strIBMEntity, Properties pIBMEntityProps)
    {
        try
        {
            int nSystemID = nodeInfo.getnSystemID();
            String strArrayID = "";
            // Each entry must parse as an int: a non-numeric or space-padded entry throws, and the
            // outer catch then skips the remaining pollers and the final delete. Ids without a
            // case below are ignored and not added to strArrayID.
            String[] arPollerTypes = nodeInfo.getStrPollerTypes().split(",");
            Map<String, ArrayList<DataObject>> paramsWithUniqueInstance = new HashMap<String, ArrayList<DataObject>>();
            for (String strPoller : arPollerTypes)
            {
                int nPollerID = Integer.parseInt(strPoller);
                switch (nPollerID)
                {
                case DISKDRIVE:
                    EMCClariionPerformance.GetClariionDiskInfo(navicliInfo, paramsWithUniqueInstance);
                    // An empty map means the parser found nothing, so the poller is marked -1 and
                    // nothing is stored.
                    if (paramsWithUniqueInstance.size() > 0)
                    {
                        InsertPerfData.storeOutputToDB(paramsWithUniqueInstance, DISKDRIVE, nSystemID);
                        UpdatePerfCollPollerLeveStatus(nSystemID, DISKDRIVE, 1, "");
                    }
                    else
                    {
                        UpdatePerfCollPollerLeveStatus(nSystemID, DISKDRIVE, -1, "");
                    }
                    // The id is recorded whether or not data was found, so failed pollers still
                    // have their schedule rows deleted.
                    strArrayID += DISKDRIVE + ",";
                    paramsWithUniqueInstance.clear();
                    break;

                case STORAGEVOLUME:
                    IBMDSPerformance.GetIBMDSPerfInfo(strIBMEntity, pIBMEntityProps, paramsWithUniqueInstance);
                    if (paramsWithUniqueInstance.size() > 0)
                    {
                        InsertPerfData.storeOutputToDB(paramsWithUniqueInstance, STORAGEVOLUME, nSystemID);
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGEVOLUME, 1, "");
                    }
                    else
                    {
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGEVOLUME, -1, "");
                    }
                    strArrayID += STORAGEVOLUME + ",";
                    paramsWithUniqueInstance.clear();
                    break;

                case STORAGECONTROLLER:
                    // The parser is chosen by device id; for any other device the map stays empty
                    // and the poller is marked -1.
                    if (nodeInfo.getnDeviceID() == 2308 || nodeInfo.getnDeviceID() == 2309)
                    {
                        EMCClariionPerformance.GetClariionRaidControllerInfo(navicliInfo, paramsWithUniqueInstance);
                    }
                    else if (nodeInfo.getnDeviceID() == 2310)
                    {
                        IBMDSPerformance.GetIBMDSRaidControllerInfo(strIBMEntity, pIBMEntityProps, paramsWithUniqueInstance);
                    }
                    if (paramsWithUniqueInstance.size() > 0)
                    {
                        InsertPerfData.storeOutputToDB(paramsWithUniqueInstance, STORAGECONTROLLER, nSystemID);
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGECONTROLLER, 1, "");
                    }
                    else
                    {
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGECONTROLLER, -1, "");
                    }
                    strArrayID += STORAGECONTROLLER + ",";
                    paramsWithUniqueInstance.clear();
                    break;

                case STORAGELUNS:
                    EMCClariionPerformance.GetClariionRaidLunInfo(navicliInfo, paramsWithUniqueInstance);
                    if (paramsWithUniqueInstance.size() > 0)
                    {
                        InsertPerfData.storeOutputToDB(paramsWithUniqueInstance, STORAGELUNS, nSystemID);
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGELUNS, 1, "");
                    }
                    else
                    {
                        UpdatePerfCollPollerLeveStatus(nSystemID, STORAGELUNS, -1, "");
                    }
                    strArrayID += STORAGELUNS + ",";
                    paramsWithUniqueInstance.clear();
                    break;
                }
            }
            // Drops the trailing comma so the list fits an IN clause: "73,79," becomes "73,79".
            if(strArrayID.endsWith(","))
            {
                strArrayID = strArrayID.substring(0, strArrayID.length()-1);
                strArrayID = strArrayID.trim();
            }
            CLIDataCollector.logger.info("Array ID ------------------------------------------------------- " + strArrayID);
            // task type 2: performance data collection
            CLIJob.DeleteProbeSchedulerDetail(nSystemID, 2, strArrayID);
        }
        catch (Exception e)
        {
            // Only the exception text is logged here, without a stack trace.
            CLIDataCollector.logger.error("Exception while InsertPerformanceData :: " + e);
        }

    }
}
