/*
 * Collects performance statistics for one storage system through the SMCliUtil helpers and stores
 * them. CollectPerformance fetches the system profile to learn its name, requests one 60-second
 * round of logical-drive statistics, and parses the reply into entity keys plus per-statistic long
 * arrays. Before anything is inserted, it checks the reported name against the inventory name in
 * the database. The two static helpers turn those keys and arrays into per-metric DataObject
 * lists, one for volume entries and one for controller entries, each filtered by the instances
 * selected for the system. They read the static nSystemID, so a CollectPerformance call must set
 * it before they run.
 */
package com.brilador.sims.datacollector.performance;

import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.DataObject;
import com.brilador.sims.util.smcli.SMCliInfo;
import com.brilador.sims.util.smcli.SMCliUtil;
import com.brilador.sims.util.smcli.SmCliPerfInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class IBMDSPerformance  implements ParentPerformance{
    /**
     * Type code passed to GetInstanceSelected for the volume selection and to
     * UpdatePerfCollPollerLeveStatus.
     */
    private static final int STORAGEVOLUME =74;
    /**
     * Type code passed to GetInstanceSelected for the controller selection.
     */
    private static final int STORAGECONTROLLER =79;
    /**
     * These fields are static, so every instance shares them and the most recent
     * CollectPerformance call overwrites them; the static helpers read nSystemID from here.
     */
    private static int nSystemID = -1;
    private static String strIPAddress = null;
    private static String strRaidName = null;
    private static SMCliInfo smCliInfo = null;
    private static String strResp = null;
    NodeInfo nodeInfo = null;
    /**
     * Set only when the inventory name check fails; otherwise it keeps its earlier value, which is
     * null for a new instance.
     */
    String strErrorMsg = null;

    public IBMDSPerformance(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    @Override
    public String getErrorMsg() {
        return strErrorMsg;
    }

    /**
     * Returns 1 once the data has been inserted, -3 when the inventory name differs from the
     * reported name, and -2 or -1 if an exception stops the run before or after the name check.
     */
    @Override
    public int CollectPerformance() {
        // Stays -2 if an exception is thrown before the name check finishes.
        int nPerformanceStatus = -2;
        try{
            nSystemID = nodeInfo.getnSystemID();
            strIPAddress = nodeInfo.getStrIPAddress();
            // Reset so that a name parsed for an earlier node is never reused when this node's
            // profile fails to parse.
            strRaidName = null;
            // A null response skips name parsing, but the statistics request below still runs with
            // a null name.
            strResp = SMCliUtil.getProfileResponse(strIPAddress, nodeInfo.getlTimeOut()); 
            if(strResp != null){

                CLIDataCollector.logger.trace("[IBMDSPerformance] Response :: \n" + strResp);
                try
                {
                    smCliInfo = new SMCliInfo();
                    // The array name is taken only when both parse steps succeed. Otherwise
                    // strRaidName stays null.
                    if(smCliInfo.parse(strResp)){
                        if(smCliInfo.parseAllInfo()){
                            strRaidName = smCliInfo.raidInfo.name;		
                        }
                    }					 
                    else{
                        CLIDataCollector.logger.warn("[IBMDSPerformance] :: smCliInfo.parseAllInfo() method FAILED");
                    }	
                }
                catch (Exception e)
                {
                    CLIDataCollector.PrintStacktrace(e);
                }	
            }
            else{
                CLIDataCollector.logger.error("Response is NULL");
            }	
            String strCommand = "set session performanceMonitorInterval=60 performanceMonitorIterations=1; show allLogicalDrives performanceStats;";
            // The name may be null here when the profile could not be fetched or parsed; the
            // address is passed as an "-e" option.
            String  strIBMPerfResp     = SMCliUtil.getPerformanceResponse(strRaidName, "-e " + strIPAddress, strCommand, 10);

            SmCliPerfInfo objParsePerfInfo = new SmCliPerfInfo();
            Properties statsEntityProps = new Properties();
            //Get the Perf Data for each LUN and corresponding IO Service Processor counters.
            String[] entityKeys = objParsePerfInfo.parse(strIBMPerfResp, statsEntityProps);

            //So here is where we will check as to whether an inventory changed has occurred.            
            //If the Old Key does not match the New key, and the new key is NOT null, Change Status to -3. 
            if(strRaidName != null){
                // Both IDs are numbers, so the query is built by plain concatenation.
                String strSQL = "Select SystemName as OutputValue from Inventorymaster where SystemID = " + nodeInfo.getnSystemID() + " and SiteID = " + DBConnection.nSiteID;
                String strInventoryKey = CLIDataCollector.getValueFromQuery(strSQL);
                // A blank name on either side skips the check. The comparison ignores case and
                // trims both names, so inventory " DS_A" matches a reported "ds_a ".
                if(strInventoryKey.trim().length() > 0 && 
                        strRaidName != null && strRaidName.trim().length() > 0
                        && strInventoryKey.trim().compareToIgnoreCase(strRaidName.trim()) != 0){
                    strErrorMsg = "Inventory Key Check Failed . Old Key = " + strInventoryKey + " New Key = " + strRaidName;
                    nPerformanceStatus = -3;	//Do Not Update the Poller level status.
                    // Returning here skips the insert, so no statistics are stored for a system
                    // whose name changed.
                    return nPerformanceStatus;
                }
                // Reached only when the names match or either name is blank.
                nPerformanceStatus = -1;
            }


            //We will not update status for inventory key change so -3 status will be set for inventory key change from above code	  				
            if(nPerformanceStatus != -3){
                // Runs whether or not a name was parsed; with a null name the inventory check is
                // skipped and the data is still inserted.
                CLIPerformance.InsertPerformanceData(nodeInfo, null, entityKeys, statsEntityProps);
                nPerformanceStatus = 1;
            }
            else{
                CLIPerformance.UpdatePerfCollPollerLeveStatus(nSystemID, STORAGEVOLUME, -1, strErrorMsg);
            }

        }catch(Exception ex){
            // An exception from the insert leaves the status at -1, or at -2 if the name check
            // never finished.
            CLIDataCollector.logger.error("[IBMDSPerformance] InventoryNode:: Exception during Inventory Key Check." );
            CLIDataCollector.PrintStacktrace(ex);          
        } 
        return nPerformanceStatus;
    }

    /**
     * Builds seven per-volume metric lists from the parsed arrays and adds each non-empty list to
     * paramsWithUniqueInstance under its metric name. The lists are put only after the loop, so an
     * exception anywhere in the loop leaves the map unchanged.
     */
    static void GetIBMDSPerfInfo(String[] entityKeys, Properties statsEntityProps, Map<String, ArrayList<DataObject>> paramsWithUniqueInstance)
    {
        try	  		
        {			
            ArrayList< ArrayList<String> > SCInstance;		//Get the Instance Selected by the User 
            // A null or empty selection means every volume is collected.
            SCInstance   = EMCClariionPerformance.GetInstanceSelected(STORAGEVOLUME, nSystemID); 
            ArrayList<DataObject> alTotIOs = new ArrayList<DataObject>();
            ArrayList<DataObject> alReadPercentage = new ArrayList<DataObject>();
            ArrayList<DataObject> alCacheHitPercentage = new ArrayList<DataObject>();
            ArrayList<DataObject> alCurrentKBpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alMaxKBpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alCurrentIOpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alMaxIOpersecond = new ArrayList<DataObject>();


            // nIndex counts every key, skipped ones included, so it stays aligned with the arrays;
            // for keys {"LUN_1", "CONTROLLER IN SLOT A", "LUN_2"}, LUN_1 reads index 0 and LUN_2
            // reads index 2.
            int nIndex = 0;
            for (String strEntity : entityKeys)					
            {
                // Controller entries are handled by GetIBMDSRaidControllerInfo instead.
                if(strEntity.trim().isEmpty()|| strEntity.contains("CONTROLLER IN SLOT"))
                {
                    nIndex++;
                    continue;	//Empty or controller entry, not interested
                }

                boolean isInstanceAvail = false;
                if (SCInstance != null && SCInstance.size() > 0)		//Verify Instance Available 
                {	

                    for (ArrayList<String> alInstance : SCInstance)	
                    {	
                        for (String strInstance : alInstance)
                        {
                            // Matching ignores case and checks every inner list of the selection.
                            if(strInstance.equalsIgnoreCase(strEntity))
                            {
                                isInstanceAvail = true;
                            }
                        }
                    }
                }
                else
                {
                    isInstanceAvail = true;
                }

                if(isInstanceAvail)
                {
                    CLIDataCollector.logger.trace("Data Collected for Volume Instance :: " + strEntity);

                    //Total IOs
                    long[] arTotIOLong = (long[]) statsEntityProps.get("Total IO Count");
                    DataObject dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arTotIOLong[nIndex]);
                    alTotIOs.add(dobj);

                    long[] arReadPercentage = (long[]) statsEntityProps.get("Read Percentage");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arReadPercentage[nIndex]);
                    alReadPercentage.add(dobj);

                    long[] arCacheHitPercentage = (long[]) statsEntityProps.get("Cache Hit Percentage");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCacheHitPercentage[nIndex]);
                    alCacheHitPercentage.add(dobj);

                    long[] arCurrentKBpersecond = (long[]) statsEntityProps.get("Current Data Transfer Rate");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCurrentKBpersecond[nIndex]);
                    alCurrentKBpersecond.add(dobj);

                    long[] arMaxKBpersecond = (long[]) statsEntityProps.get("Maximum Data Transfer Rate");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arMaxKBpersecond[nIndex]);
                    alMaxKBpersecond.add(dobj);

                    long[] arCurrentIOpersecond = (long[]) statsEntityProps.get("Current IO Count");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCurrentIOpersecond[nIndex]);
                    alCurrentIOpersecond.add(dobj);

                    long[] arMaxIOpersecond = (long[]) statsEntityProps.get("Maximum IO Count");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arMaxIOpersecond[nIndex]);
                    alMaxIOpersecond.add(dobj);

                }
                nIndex++;
            }

            // An empty list means no volume passed the filters, so no map entry is added for that
            // metric.
            if(alTotIOs.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Total IO could not be collected!!!");	
            }
            else{
                paramsWithUniqueInstance.put("Total IO", alTotIOs);
            }

            if(alReadPercentage.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Read Percentage could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Read Percentage", alReadPercentage);
            }

            if(alCacheHitPercentage.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Cache Hit Percentage could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Cache Hit Percentage", alCacheHitPercentage);
            }

            if(alCurrentKBpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Current KB Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Current KB Per Second", alCurrentKBpersecond);
            }

            if(alMaxKBpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Maximum KB Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Maximum KB Per Second", alMaxKBpersecond);
            }

            if(alCurrentIOpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Current IO Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Current IO Per Second", alCurrentIOpersecond); 
            }

            if(alMaxIOpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: Maximum IO Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("Maximum IO Per Second", alMaxIOpersecond);
            }

        }
        catch(Exception ex)
        {
            CLIDataCollector.PrintStacktrace(ex);
        }		

    }

    /**
     * Mirrors GetIBMDSPerfInfo for controller entries only: it reads the same seven statistic
     * arrays, filters by the controller selection, and publishes the lists under names prefixed
     * with "SC ".
     */
    static void GetIBMDSRaidControllerInfo(String[] strIBMEntityKeys, Properties pIBMEntityProps,Map<String, ArrayList<DataObject>> paramsWithUniqueInstance) 
    {

        try
        {	
            ArrayList< ArrayList<String> > SCInstance;		//Get the Instance Selected by the User for SC 
            // A null or empty selection means every controller is collected.
            SCInstance   = EMCClariionPerformance.GetInstanceSelected(STORAGECONTROLLER, nSystemID);

            ArrayList<DataObject> alTotIOs = new ArrayList<DataObject>();
            ArrayList<DataObject> alReadPercentage = new ArrayList<DataObject>();
            ArrayList<DataObject> alCacheHitPercentage = new ArrayList<DataObject>();
            ArrayList<DataObject> alCurrentKBpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alMaxKBpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alCurrentIOpersecond = new ArrayList<DataObject>();
            ArrayList<DataObject> alMaxIOpersecond = new ArrayList<DataObject>();

            int nIndex = 0;
            for (String strEntity : strIBMEntityKeys)
            {
                //for Instance
                if(!strEntity.contains("CONTROLLER IN SLOT"))
                {
                    nIndex++;
                    continue;	//We have a Instance, not interested
                }

                //Storage Controller 
                boolean isInstanceAvail = false;
                if (SCInstance != null && SCInstance.size() > 0)		//Verify Instance Available 
                {	

                    for (ArrayList<String> alInstance : SCInstance)	
                    {	
                        for (String strInstance : alInstance)
                        {
                            // Matching ignores case and checks every inner list of the selection.
                            if(strInstance.equalsIgnoreCase(strEntity))
                            {
                                isInstanceAvail = true;
                            }
                        }
                    }
                }
                else
                {
                    isInstanceAvail = true;
                }
                if(isInstanceAvail)
                {
                    CLIDataCollector.logger.trace("Data Collected for Volume Instance :: " + strEntity);

                    //Total IOs
                    long[] arTotIOLong = (long[]) pIBMEntityProps.get("Total IO Count");
                    DataObject dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arTotIOLong[nIndex]);
                    alTotIOs.add(dobj);

                    long[] arReadPercentage = (long[]) pIBMEntityProps.get("Read Percentage");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arReadPercentage[nIndex]);
                    alReadPercentage.add(dobj);

                    long[] arCacheHitPercentage = (long[]) pIBMEntityProps.get("Cache Hit Percentage");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCacheHitPercentage[nIndex]);
                    alCacheHitPercentage.add(dobj);

                    long[] arCurrentKBpersecond = (long[]) pIBMEntityProps.get("Current Data Transfer Rate");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCurrentKBpersecond[nIndex]);
                    alCurrentKBpersecond.add(dobj);

                    long[] arMaxKBpersecond = (long[]) pIBMEntityProps.get("Maximum Data Transfer Rate");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arMaxKBpersecond[nIndex]);
                    alMaxKBpersecond.add(dobj);

                    long[] arCurrentIOpersecond = (long[]) pIBMEntityProps.get("Current IO Count");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arCurrentIOpersecond[nIndex]);
                    alCurrentIOpersecond.add(dobj);

                    long[] arMaxIOpersecond = (long[]) pIBMEntityProps.get("Maximum IO Count");
                    dobj = new DataObject();
                    dobj.UniqueName = strEntity;
                    dobj.Data = String.valueOf(arMaxIOpersecond[nIndex]);
                    alMaxIOpersecond.add(dobj);

                }
                nIndex++;
            }

            // Lists are added only when at least one controller passed the filter.
            if(alTotIOs.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Total IO could not be collected!!!");	
            }
            else{
                paramsWithUniqueInstance.put("SC Total IO", alTotIOs);
            }

            if(alReadPercentage.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Read Percentage could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Read Percentage", alReadPercentage);
            }

            if(alCacheHitPercentage.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Cache Hit Percentage could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Cache Hit Percentage", alCacheHitPercentage);
            }

            if(alCurrentKBpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Current KB Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Current KB Per Second", alCurrentKBpersecond);
            }

            if(alMaxKBpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Maximum KB Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Maximum KB Per Second", alMaxKBpersecond);
            }

            if(alCurrentIOpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Current IO Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Current IO Per Second", alCurrentIOpersecond); 
            }

            if(alMaxIOpersecond.isEmpty()){
                CLIDataCollector.logger.error("GetIBMDSPerfInfo :: SC Maximum IO Per Second could not be collected!!!");
            }
            else{
                paramsWithUniqueInstance.put("SC Maximum IO Per Second", alMaxIOpersecond);
            }

        }
        catch(Exception ex)
        {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }
}
