/*
 * Quartz job that, on each trigger, fetches the hosts due for CLI performance collection and
 * queues one CLIPerformance task per host. The tasks go on a static 10-thread pool shared by every
 * instance, and errors are logged or printed rather than passed back to the scheduler.
 */
package com.brilador.sims.main;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.datacollector.performance.CLIPerformance;

import java.util.ArrayList;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class Performance implements StatefulJob{
    private static final ThreadPool m_ThreadPoolPerformance = new ThreadPool(10);//  Thread Pool for performance collection
      
    /**
     * Called by the Quartz scheduler; runs the performance collection.
     *
     * @param jec
     * @throws org.quartz.JobExecutionException
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException
    {
        // Exceptions are caught here, so a failed run does not throw JobExecutionException back to
        // Quartz.
        try
        {
            CollectPerformance();
        }
        catch(Exception ex)
        {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }
    /**Assigns a CLIPerformance task to the pool for each host
     * returned for CLI performance collection.
     */
    void CollectPerformance(){
        
        CLIDataCollector.logger.trace("Performance Collection Started .");
        try
        {
            ArrayList<NodeInfo> alPerfNodeInfo = CLIDataCollector.getDataCollectionHosts(CLIDataCollector.CLIDATACOLLECTION, CLIDataCollector.GET_PERFORMANCE_NODES);
            // A null list means there are no hosts. An empty list simply queues nothing.
            if (alPerfNodeInfo == null)
            {
                CLIDataCollector.logger.info("No new Nodes available for CLI Performance Collection .");
                return;
            }

            for (NodeInfo objInvNodeinfo : alPerfNodeInfo)
            {
                CLIPerformance performance = new CLIPerformance(objInvNodeinfo);
                m_ThreadPoolPerformance.assign(performance);
            }
        }
        catch (Exception ex)
        {
            CLIDataCollector.logger.error("Exception Occured During Performance Collection" + ex.toString());
            // Besides the log entry, the error is also written to standard output.
            System.out.println(""+ex.toString());
        }
    }
    
}
