/*
 * Runs one worker job per customer site on a fixed pool of five threads. The customer-to-sites map
 * comes from getCustomerSiteMap or the caller. threadLauncher creates a job for each site, gives
 * it the customer name, that customer's connection and the site ID, and queues it. The pool
 * belongs to this launcher instance and is shared by all of its launches.
 */
package com.brilador.sims.agent.workerthread;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.CustomerSiteDetails;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class WorkerThreadLauncher 
{
	/**
	 * pool_size is a static constant, so it is already 5 when this instance field is built, even
	 * though it is declared further down.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(pool_size);
	private DBConnection DBConnection;
	private static final int pool_size = 5;
	
	public WorkerThreadLauncher() 
    {
    	DBConnection = new DBConnection();
	}
	
	/**
	 * The class that gets instantiated is the one named by packageName; className is only used to
	 * cast the new object. A packageName whose class is not a WorkerParameters subtype throws
	 * ClassCastException. Each instantiation needs an accessible no-arg constructor. The method
	 * returns once every job is queued, not when the jobs finish.
	 */
	public void threadLauncher(Class<? extends WorkerParameters> className, String packageName, Map<String,List<Integer>> customerSiteMap)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException
	{
		Set<Map.Entry<String, List<Integer>>> entrySet = customerSiteMap.entrySet();
		
		for(Map.Entry<String, List<Integer>> entry : entrySet)
		{
			for(Integer nSite : entry.getValue())
			{
				WorkerParameters jobs = className.cast(Class.forName(packageName).newInstance());
				// The job gets the lower-cased customer name, but the connection lookup below uses
				// the key as it stands in the map.
				jobs.setCustomer(entry.getKey().toLowerCase());
				jobs.setConnection(DBConnection.getConnection(entry.getKey()));
				jobs.setSiteId(nSite);
				// The pool runs the job only through its run method, so this name labels the job
				// object and not the pool thread that executes it.
				jobs.setName(entry.getKey().toLowerCase()+"_");

				ThreadPoolExecutor ex = (ThreadPoolExecutor) executor;
				ex.getQueue().size();
				executor.execute(jobs);
			}
		}

		Discovery.logger.debug("All worker threads of "+ className+ " completed");
	}

	public Map<String, List<Integer>> getCustomerSiteMap() 
	{
		Connection conn = DBConnection.getConnection();
		return CustomerSiteDetails.getCustomersAndSites(conn);
	}
	
	public ExecutorService getExecutor() {
		return executor;
	}
}
