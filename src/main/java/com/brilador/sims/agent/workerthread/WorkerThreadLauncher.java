package com.brilador.sims.agent.workerthread;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.CustomerSiteDetails;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * WorkerThreadLauncher controls launching all Worker
 */
public class WorkerThreadLauncher {

    // Executor Service
    private ExecutorService executor = Executors.newFixedThreadPool(pool_size);

    private DBConnection DBConnection = new DBConnection();
    private static final int pool_size = 5;

    //Thread name, isRunning
    public static Map<String,Integer> ThreadRunningStatusMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 1. Check whether previous iteration is already running, if it is not running, start a new instance
     * 2. Create instance of the class named by workerClassName and cast it to the passed Class type
     * @param workerClass ; worker type the created instance is cast to
     * @param workerClassName ; fully qualified name of the worker class to instantiate
     * @param customerSiteMap ; List containing of customerName & list of sites for that customer
     */
    public void threadLauncher (Class<? extends WorkerParameters> workerClass, String workerClassName, Map<String, List<Integer>> customerSiteMap)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {

        //Launch Background worker thread for each customer site
        Set<Map.Entry<String, List<Integer>>> entrySet = customerSiteMap.entrySet();

        // An empty map launches nothing.
        for (Map.Entry<String, List<Integer>> entry : entrySet) {

            for (Integer nSite:entry.getValue()) {
                //kept the Customer name in small letters to get consistency of small letters and caps at other places
                String strThreadName  =  workerClassName+"_"+entry.getKey().toLowerCase()+"_"+nSite;

                boolean bLaunchFlag = false;
                if(!ThreadRunningStatusMap.containsKey(strThreadName)) {

                    bLaunchFlag = true;
                }
                else {
                    int nThreadRunningStatus = ThreadRunningStatusMap.get(strThreadName);

                    if(nThreadRunningStatus==0)
                        bLaunchFlag=true;
                }

                if(bLaunchFlag) {


                    // Marked before submission so that any later check of this key sees it as
                    // running.
                    ThreadRunningStatusMap.put(strThreadName, 1);
                    boolean bSubmitted = false;
                    try {
                    // Needs a public no-arg constructor; a class that is not a subtype of
                    // workerClass fails the cast.
                    WorkerParameters jobs = workerClass.cast(Class.forName(workerClassName).newInstance());
                    jobs.setCustomer(entry.getKey().toLowerCase());
                    // The connection is looked up with the customer name as given, while the
                    // worker gets it lowercased.
                    jobs.setConnection(DBConnection.getCustomerConnection(entry.getKey()));
                    jobs.setSiteId(nSite);
                    jobs.setThreadName(strThreadName);

                    ThreadPoolExecutor ex =  (ThreadPoolExecutor) executor;

                    int queueSize = ex.getQueue().size();


                    // The worker is a Thread, but the pool calls its run() on a pool thread
                    // instead of starting it. With 5 fixed threads, extra jobs wait in the queue.
                    executor.execute(jobs);
                    bSubmitted = true;
                    } finally {
                        if (!bSubmitted)
                            ThreadRunningStatusMap.put(strThreadName, 0);
                    }

                }

            }
        }

        Discovery.logger.debug("All worker threads of "+workerClass+" completed");
    }

    /**
     * This method is for getting the list of Customer and their respective site
     * @return return Map
     * @throws SQLException
     * */

    public Map<String,List<Integer>> getCustomerSiteMap() throws SQLException {
        Connection conn = DBConnection.getConnection();
       return CustomerSiteDetails.getCustomersAndSites(conn);
    }

    public ExecutorService getExecutor(){
        return executor;
    }

    /**
     * Starts a thread that launches the worker for every customer and site, then sleeps the
     * interval, for ever, as JobSchedularEngine does for its worker.
     */
    public static Thread launchEvery(final Class<? extends WorkerParameters> workerClass, final long lIntervalMillis) {
        Thread launcherThread = new Thread(() -> {
            WorkerThreadLauncher launcher = new WorkerThreadLauncher();
            while (true) {
                try {
                    launcher.threadLauncher(workerClass, workerClass.getName(), launcher.getCustomerSiteMap());
                } catch (Exception ex) {
                    Discovery.logger.error("Exception while launching " + workerClass.getName() + " " + ex.getMessage(), ex);
                }
                try {
                    Thread.sleep(lIntervalMillis);
                } catch (InterruptedException ex) {
                    launcher.getExecutor().shutdown();
                    return;
                }
            }
        }, workerClass.getSimpleName() + "Launcher");
        launcherThread.start();
        return launcherThread;
    }
}
