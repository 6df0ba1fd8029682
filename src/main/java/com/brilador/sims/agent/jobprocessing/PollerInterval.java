package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;

/**
 * this class contains details of pollers i.e Poller Id, Poll Interval
 */
public class PollerInterval {

    // pollerid
    private int nPollerID;

    // polling interval
    private int nPollInterval;

    // flag to determine whether instance configured or not
    private boolean bInstnaceConfigured = false;

    // list of instances per poller
    private ArrayList<String> Instance_list;

    /**
     * The flag starts false and is set on its own. Nothing here keeps it in step with
     * Instance_list.
     */
    public boolean isbInstnaceConfigured() {
        return bInstnaceConfigured;
    }

    public void setbInstnaceConfigured(boolean bInstnaceConfigured) {
        this.bInstnaceConfigured = bInstnaceConfigured;
    }

    /**
     * Instance_list has no initializer, so this returns null until setInstance_list is called.
     */
    public ArrayList<String> getInstance_list() {
        return Instance_list;
    }

    public void setInstance_list(ArrayList<String> Instance_list) {
        this.Instance_list = Instance_list;
    }

    /**
     * The interval is an int here, while ProcServiceData holds its interval as a long.
     */
    public int getnPollInterval() {
        return nPollInterval;
    }

    public void setnPollInterval(int nPollInterval) {
        this.nPollInterval = nPollInterval;
    }

    public int getnPollerID() {
        return nPollerID;
    }

    public void setnPollerID(int nPollerID) {
        this.nPollerID = nPollerID;
    }

}
