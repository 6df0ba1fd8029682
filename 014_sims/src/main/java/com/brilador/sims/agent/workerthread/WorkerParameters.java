/*
 * Abstract Thread base for per-site worker jobs, configured through these setters before it runs.
 */
package com.brilador.sims.agent.workerthread;

import java.sql.Connection;

public abstract class WorkerParameters extends Thread 
{
	abstract public void setCustomer(String customer);
	abstract public void setSiteId(int siteId);
	abstract public void setConnection(Connection con);
}
