package com.brilador.sims.agent.workerthread;

import java.sql.Connection;

/**
 * Abstract worker thread; implementations receive customer, site, thread name and connection before being executed
 */
public abstract class WorkerParameters extends Thread  {
    /**
     * The launcher calls all four setters once, before handing the worker to its pool.
     */
    public abstract void setCustomer(String customer);
    public abstract void setSiteId(int siteId);
    public abstract void setThreadName(String threadName);
    public abstract void setConnection(java.sql.Connection connection);
}
