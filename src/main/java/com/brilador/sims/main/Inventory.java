/*
 * Runs as a Quartz stateful job that queues CLIInventory tasks on a shared pool in two passes. The
 * first pass takes newly discovered nodes and sets each one's DataCollectionStatus to in progress
 * before queuing it. The second pass queues every node in the discovered-nodes list without
 * changing any status. A null list from CLIDataCollector means there is nothing to do for that
 * pass.
 */
package com.brilador.sims.main;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.datacollector.inventory.CLIInventory;
import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.util.dbi.DBConnection;

import java.util.ArrayList;
import java.util.Iterator;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Inventory collection through this class
 */
public class Inventory implements StatefulJob {
	/**
	 * Because the pool is static, every run of this job queues its inventory tasks on it.
	 */
	private static final ThreadPool m_ThreadPoolInventory = new ThreadPool(10);
	/**
	 * Value written to DataCollectionStatus for newly discovered nodes before their task is
	 * queued.
	 */
	private static final int CLI_DCINPROGRESS = 3;
	/**
	 * To execute inventory collection
	 * @param jec
	 * @throws JobExecutionException 
	 */
    public void execute(JobExecutionContext jec) throws JobExecutionException {
    	
        try
        {
        	// Failures are logged and swallowed here, so the scheduler never sees a
        	// JobExecutionException.
        	CollectInventory();
        }
        catch(Exception ex)
        {
        	CLIDataCollector.logger.error("Exception Occured JobExecution in Inventory Collection .");
        	CLIDataCollector.PrintStacktrace(ex);
        }

    }
    /**
	 * Collect Inventory
	 */
     void CollectInventory()
    {
    	 CLIDataCollector.logger.trace("Inventory Collection Scheduling Started .");
         try
         {
            //If new Inventory collection has to be done.
            ArrayList<NodeInfo> alFirstInventoryInfo = CLIDataCollector.getDataCollectionHosts(CLIDataCollector.CLIDATACOLLECTION, CLIDataCollector.GET_NEWLY_DISCOVERED_NODES);

            // A null list only logs a message; an empty list skips the loop without logging.
            if(alFirstInventoryInfo == null)
            {
            	CLIDataCollector.logger.info("No new Nodes available for Inventory Collection .");
            }
            else
            {
                //For first time inventory systems.
            	NodeInfo objInvNodeinfo;
            	String strSQL;
                for(Iterator it = alFirstInventoryInfo.iterator(); it.hasNext();)
                {
                     objInvNodeinfo = ((NodeInfo)it.next());
                     //Update inventory Schedule table
                     strSQL = "UPDATE inventoryschedulerdatatable set DataCollectionStatus = "+CLI_DCINPROGRESS+" Where SiteID = "+DBConnection.nSiteID+" and SystemID = "+objInvNodeinfo.getnSystemID();
               	  	CLIDataCollector.executeSQL(strSQL);
               	 //To Create New CLI Inventory Thread with the corresponding details.
                     CLIInventory inventory = new CLIInventory(objInvNodeinfo);
                     m_ThreadPoolInventory.assign(inventory);
                 }
            }
            //For All other Nodes.
            ArrayList<NodeInfo> alInventoryNodes = CLIDataCollector.getDataCollectionHosts(CLIDataCollector.CLIDATACOLLECTION, CLIDataCollector.GET_DISCOVERED_NODES);
            // The second pass is checked on its own, so it still runs when the first list was
            // null.
            if(alInventoryNodes == null)
            {
            	CLIDataCollector.logger.info("No new Nodes available for Inventory Collection .");
            }
            else
            {
            	NodeInfo objInvNodeinfo;
                for(Iterator it = alInventoryNodes.iterator(); it.hasNext();)
                {
                     objInvNodeinfo = ((NodeInfo)it.next());
                     //To Create New CLI Inventory Thread with the corresponding details.
                     CLIInventory inventory = new CLIInventory(objInvNodeinfo);
                     m_ThreadPoolInventory.assign(inventory);
                 }
             }
         }
         catch(Exception ex)
         {
        	 // An exception stops all remaining queuing in both passes, but tasks already assigned
        	 // to the pool stay queued.
        	 CLIDataCollector.logger.error("Exception Occured During Inventory Collection .");
        	 CLIDataCollector.PrintStacktrace(ex);
             System.out.println(""+ex.toString());
         }
    }
}
