package com.brilador.sims.agent.genericagenttask;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.util.List;
import java.util.Map;

/**
 * Populates jobs for all customer and site combinations.
 */

public class PopulateJobs extends Thread {

    @Override
    public void run() {
        // One launcher serves every pass, so its executor lives across loops and is shut down only
        // once the loop ends.
        WorkerThreadLauncher wrkThLancher = new WorkerThreadLauncher();
        try {
            while (true) {
                // Clearing before reading the customer-site map makes each pass rebuild the shared
                // maps from scratch. Anything reading them before the workers refill them sees
                // them empty.
                clearMaps();
                Map<String, List<Integer>> mapCustsites = wrkThLancher.getCustomerSiteMap();
                wrkThLancher.threadLauncher(PopulateJobsWorkerThread.class, "com.brilador.sims.agent.genericagenttask.PopulateJobsWorkerThread", mapCustsites);
                try {
                    Discovery.logger.info(" PopulateJobs Thread Sleeping ");
                    //====For every 5 mins PopulateJobs will run and check for updates===//
                    Thread.sleep(300000L);
                } catch (InterruptedException ie) {
                    // An interrupt asks the thread to stop, so the loop ends and the finally block
                    // shuts the executor down.
                    Discovery.logger.info(" PopulateJobs Thread interrupted, stopping ");
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception ioe) {
                    // Any other failure during the sleep is only logged. The
                    // loop then starts the next pass right away.
                    Discovery.logger.error("Exception in PopulateJobs ThreadSleep " + ioe.getMessage(), ioe);
                }
            }
        } catch (Exception e) {
            // Reached only when a pass throws outside the sleep. The loop is not entered again, so
            // the thread ends here.
            Discovery.logger.error("Exception in Populate Jobs run method " + e.getMessage(), e);
        } finally {
            // Runs on every way out of the loop, so the launcher's executor is not left running.
            if (wrkThLancher != null && wrkThLancher.getExecutor() != null) {
                wrkThLancher.getExecutor().shutdown();
            }
        }
    }

    private void clearMaps() {
        GenericAgentTask.ExtendedInv_System_Mapping.clear();
        GenericAgentTask.FileTrawl_Map.clear();
        GenericAgentTask.FileTrawl_System_Map.clear();
        GenericAgentTask.CustomDataForm_Map.clear();
        GenericAgentTask.Blacklist_System_Mapping.clear();
        GenericAgentTask.Blacklist_Profile_Values.clear();
        GenericAgentTask.Meter_Profile_Map.clear();
        GenericAgentTask.Meter_Profile_Map_Version.clear();
        GenericAgentTask.mapBackupSchedularID.clear();
        GenericAgentTask.mapBackupFolderSchedularData.clear();
        GenericAgentTask.mapBackupFolderSummaryData.clear();
        //====Clear the Blacklist_Node_Map===//
        GenericAgentTask.Blacklist_Node_Map.clear();
        //====Clear the Blacklist_Prohibit_Map===//
        GenericAgentTask.Blacklist_Prohibit_Map.clear();
        GenericAgentTask.MapBlacklist_Queue.clear();
        //====Clear the Meter_Node_Map===//
        GenericAgentTask.Meter_Node_Map.clear();
        //====Clear the MapMeter_Data_Collect_Queue===//
        GenericAgentTask.MapMeter_Data_Collect_Queue.clear();
    }
}
