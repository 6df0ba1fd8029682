/*
 * Every five minutes, runs one round of ConsumerEngineWorkerThread jobs over the customer-site map
 * from a WorkerThreadLauncher, looping until an exception other than an interrupt escapes. The
 * worker threads fill the shared AgentProbeIDQueue.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsumerEngineThread extends Thread {

    /**
     * Written by ConsumerEngineWorkerThread with keys "customer$$SAPP$$SystemID$$SAPP$$SiteID" and
     * DCID values; it is concurrent because several workers can write at once.
     */
    public static ConcurrentHashMap<String, Integer> AgentProbeIDQueue = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("SleepWhileInLoop")
    public void run() {
        WorkerThreadLauncher worker = new WorkerThreadLauncher();
        try {
            while (true) {
                Map<String, List<Integer>> customerSiteMap = worker.getCustomerSiteMap();
                worker.threadLauncher(ConsumerEngineWorkerThread.class, "com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineWorkerThread", customerSiteMap);
                try {
                    Discovery.logger.info("ConsumerEngineThread :: Thread is sleeping for 5 minute");
                    // 5 * 60 * 1000 = 300000 ms, i.e. five minutes between launch rounds.
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged, so the loop continues.
                    Discovery.logger.error("Exception in ConsumerEngineThread :: Sleep " + ex.getMessage(), ex);
                }   
            }
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ConsumerEngineThread run method " + ex.getMessage(), ex);
        } finally {
            // The executor is shut down only once the loop has exited through an exception.
            if (worker.getExecutor() != null) {
                worker.getExecutor().shutdown();
            }
        }
    }

}
