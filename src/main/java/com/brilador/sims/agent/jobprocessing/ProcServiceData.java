/*
 * Mutable holder for a poller id, a poll interval kept as a long, and a unique parameter string.
 * It can be filled all at once through the three-argument constructor, or field by field through
 * the setters.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * Process and service poller data details
 */
public class ProcServiceData {

    public int getnPollerID() {
        return nPollerID;
    }

    /**
     * Each argument is stored as given, with no checks.
     */
    public ProcServiceData(int nPollerID, long lPollInterval, String strUniqueParameter) {
        this.nPollerID = nPollerID;
        this.lPollInterval = lPollInterval;
        this.strUniqueParameter = strUniqueParameter;
    }

    /**
     * Leaves the poller id and interval at 0 and the unique parameter null until the setters run.
     */
    public ProcServiceData() {

    }

    public void setnPollerID(int nPollerID) {
        this.nPollerID = nPollerID;
    }

    public String getStrUniqueParameter() {
        return strUniqueParameter;
    }

    public void setStrUniqueParameter(String strUniqueParameter) {
        this.strUniqueParameter = strUniqueParameter;
    }

    public long getlPollInterval() {
        return lPollInterval;
    }

    public void setlPollInterval(long lPollInterval) {
        this.lPollInterval = lPollInterval;
    }

    // stores poller id
    private int nPollerID;

    // unique parameter
    private String strUniqueParameter;

    // polling interval
    private long lPollInterval;
}
