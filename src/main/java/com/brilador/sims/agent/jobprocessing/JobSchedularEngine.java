/*
 * Runs a background loop that, once a minute, empties the shared static caches of
 * JobSchedularEngineWorkerThread, ConfigurationPullPopulation and JobProcessor, then gets a map of
 * string keys to integer lists from WorkerThreadLauncher and launches
 * JobSchedularEngineWorkerThread instances with it. Clearing comes before each launch, so every
 * cycle's workers start from empty maps. The loop ends only when the sleep is interrupted or an
 * exception escapes a cycle, and the launcher's executor is then shut down.
 */
package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobSchedularEngine extends Thread 
{
	/**
	 * Wrapped by Collections.synchronizedMap, so each single get or put holds the map's lock, but
	 * iterating over it still needs a synchronized block on the map. clearMaps never empties it,
	 * so its SchemaMap entries outlive each cycle.
	 */
	public static Map<String,SchemaMap> invSchemaStatusMap= Collections.synchronizedMap(new HashMap<String,SchemaMap>());
	public static int nIsInvSchemaFetched=0;
	/**
	 * A plain ArrayList with no synchronized wrapper; like the two flags around it, clearMaps
	 * never resets it, so its contents persist across cycles.
	 */
	public static ArrayList<Integer > PasswordDecryptionRequiredParamIDList=new ArrayList<Integer>();
	public static boolean bIsPasswordDecryptionRequuiredMapFilled=false;
	
	@Override
    public void run()
    {
    	// One launcher is created per run and reused by every cycle, so its executor is the one
    	// shut down in the finally block.
    	WorkerThreadLauncher workerThreadLauncher = new WorkerThreadLauncher();
    	try
    	{
    		while(true)
    		{
    			// Runs before the launch so workers of this cycle never see entries left by the
    			// previous cycle.
    			clearMaps();
    			
    			// Fetched again each cycle, so changes in the returned map take effect on the next
    			// pass.
    			Map<String, List<Integer>> workerThreadParametersMap = workerThreadLauncher.getCustomerSiteMap();
            	
            	//Launch WorkerThread
            	workerThreadLauncher.threadLauncher(JobSchedularEngineWorkerThread.class, "com.brilador.sims.agent.jobprocessing.JobSchedularEngineWorkerThread", workerThreadParametersMap);
            	
            	// Sleep
                try
                {
                	Discovery.logger.info("JobSchedularEngine : Thread is sleeping for a minute");
                    // 1 * 60 * 1000 = 60000 ms. The wait starts after threadLauncher returns, so
                    // the gap between cycle starts is the launch time plus one minute.
                    Thread.sleep(1 * 60 * 1000);
                }
                catch(InterruptedException ie)
                {
                	Discovery.logger.info("JobSchedularEngine : Thread interrupted, stopping");
                	// Catching InterruptedException clears the thread's interrupt status, so it is
                	// set again before leaving the loop.
                	Thread.currentThread().interrupt();
                	break;
                }
                catch(Exception ex)
                {
                	// Any other exception from the sleep is only logged, and the next cycle starts
                	// at once without having waited.
                	Discovery.logger.error("Exception in PopulateJobs ThreadSleep " + ex.getMessage(), ex);
                }
            }
    	}
    	catch(Exception ex)
    	{
    		// Reached when clearMaps, getCustomerSiteMap or threadLauncher throws; such an
    		// exception ends the loop for good instead of skipping one cycle.
    		Discovery.logger.error("Exception in JobSchedularEngine run method " + ex.getMessage(), ex);
    	}
    	finally
    	{
	    	// This block runs only after an exception or an interrupt has ended the otherwise endless loop.
	    	if(workerThreadLauncher != null && workerThreadLauncher.getExecutor() != null)
	    	{
	    		workerThreadLauncher.getExecutor().shutdown();
	    	}
    	}
    }

	/**
	 * Calls clear on each map in place instead of replacing it, so code holding a reference to one
	 * of these maps sees it empty. invSchemaStatusMap, the decryption ID list and the two flags
	 * are left as they are.
	 */
	public void clearMaps()
	{
				
        JobSchedularEngineWorkerThread.AutomationJobMap.clear();
        
        JobSchedularEngineWorkerThread.AutomationADDMMap.clear();
        
        JobSchedularEngineWorkerThread.PrimaryJobMap.clear();
        
        JobSchedularEngineWorkerThread.MapCustomClassInvListObj.clear();
        
        JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.clear();

        JobSchedularEngineWorkerThread.xmppEnabledSystemMap.clear();
        
        JobSchedularEngineWorkerThread.PatchMgmtMap.clear();
        
    	
		
		ConfigurationPullPopulation.CredentialInfoMap.clear();
		
		ConfigurationPullPopulation.HostToCredentialMap.clear();
		
		ConfigurationPullPopulation.AgentConfigurationMaster.clear();
		
		ConfigurationPullPopulation.AgentConfigurationDetails.clear();
		
		ConfigurationPullPopulation.PerformanceMaster.clear();
		
		ConfigurationPullPopulation.AgentEventLogConfigurationMaster.clear();
		
		ConfigurationPullPopulation.AgentPolicyAnalzerPreshippedMaster.clear();      
		
		ConfigurationPullPopulation.AgentpolicyAnalyzerMaster.clear();
		
		ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.clear();
		
		ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.clear();
		
		ConfigurationPullPopulation.AgentUDpolicyIDMap.clear();
		
		ConfigurationPullPopulation.AgentDownloadMap.clear();
		
		ConfigurationPullPopulation.AgentPatchDeployDetails.clear();
		
		ConfigurationPullPopulation.WhiteListingProfileMapping.clear(); 
		
		ConfigurationPullPopulation.AgentUSBWhiteListingMap.clear(); 
		
		ConfigurationPullPopulation.InvSchemaMasterMap.clear();
		
		ConfigurationPullPopulation.InvSchemaDetailsMap.clear();
		
		JobProcessor.ProbeIDQueue.clear();
		
	}
}
