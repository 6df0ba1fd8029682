/*
 * One named timer setting under a root key, with flags for a service check and a restart, listed
 * by AgentTimerConfiguration.
 */
package com.brilador.sims.agent.jobprocessing;

public class TimerInfo {

    private String strTimerName;
    private String strRootKey;
    /**
     * The value is kept as text and never parsed here, so callers convert it and handle bad input
     * themselves.
     */
    private String strTimerValue;
    /**
     * Both requirement flags are ints, not booleans, so any value is stored; unset ones read 0.
     */
    private int nIsServiceCheckReq;
    private int nIsServiceRestartReq;
    /**
     * Strings default to null and IDs to 0, since no constructor sets them.
     */
    private int nTimerID;
    private int nSectionID;

    public int getnSectionID() {
        return nSectionID;
    }

    public void setnSectionID(int nSectionID) {
        this.nSectionID = nSectionID;
    }
    
    public String getStrTimerName() {
        return strTimerName;
    }
    public void setStrTimerName(String strTimerName) {
        this.strTimerName = strTimerName;
    }
    public String getStrRootKey() {
        return strRootKey;
    }
    public void setStrRootKey(String strRootKey) {
        this.strRootKey = strRootKey;
    }
    public String getStrTimerValue() {
        return strTimerValue;
    }
    public void setStrTimerValue(String strTimerValue) {
        this.strTimerValue = strTimerValue;
    }
    public int getnIsServiceCheckReq() {
        return nIsServiceCheckReq;
    }
    public void setnIsServiceCheckReq(int nIsServiceCheckReq) {
        this.nIsServiceCheckReq = nIsServiceCheckReq;
    }
    public int getnIsServiceRestartReq() {
        return nIsServiceRestartReq;
    }
    public void setnIsServiceRestartReq(int nIsServiceRestartReq) {
        this.nIsServiceRestartReq = nIsServiceRestartReq;
    }
    public int getnTimerID() {
        return nTimerID;
    }
    public void setnTimerID(int nTimerID) {
        this.nTimerID = nTimerID;
    }
}
