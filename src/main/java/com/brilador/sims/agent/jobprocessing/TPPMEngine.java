package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

/**
 * Scheduler loop of the third-party patch scans: once a minute it launches
 * TPPMEngineWorkerThread for every customer and site, as JobSchedularEngine does for its worker.
 */
public class TPPMEngine extends Thread
{
	/**
	 * Package feed requests made since the last pause; the workers pause a minute after
	 * TPPMEngineWorkerThread.MAX_HIT_COUNT of them.
	 */
	public static int nHitCounter = 0;

	@Override
	public void run()
	{
		WorkerThreadLauncher workerThreadLauncher = new WorkerThreadLauncher();
		try
		{
			while (true)
			{
				try
				{
					workerThreadLauncher.threadLauncher(TPPMEngineWorkerThread.class, "com.brilador.sims.agent.jobprocessing.TPPMEngineWorkerThread", workerThreadLauncher.getCustomerSiteMap());
				}
				catch (Exception ex)
				{
					Discovery.logger.error("Exception in TPPMEngine run method " + ex.getMessage(), ex);
				}
				Thread.sleep(60 * 1000);
			}
		}
		catch (Exception ex)
		{
			Discovery.logger.error("Exception in TPPMEngine run method " + ex.getMessage(), ex);
		}
		finally
		{
			workerThreadLauncher.getExecutor().shutdown();
		}
	}
}
