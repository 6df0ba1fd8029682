/*
 * Mutable holder for one backup job's quota, usage, threshold and error text, plus its numeric IDs
 * and status code. It is read and written only through paired getters and setters, which store
 * values as given with no checks.
 */
package com.brilador.sims.agent.genericagenttask;

public class BackupJobStatus {

    private String strUserQuota;
    private String strCurrentUsage;
    private String strThresholdExceeded;
    private String strErrorDesc;
    /**
     * The setters accept any int, negatives included, and nothing here links these IDs to one
     * another.
     */
    private int nSystemID;
    private int nSchedularid;
    private int nJobid;
    private int nStatus;

    /**
     * Package-private, so only classes in this package can create one. Strings start empty rather
     * than null, so their getters return an empty string until set, and the ints start at 0.
     */
    BackupJobStatus() {
        strUserQuota = "";
        strCurrentUsage = "";
        strThresholdExceeded = "";
        strErrorDesc = "";
        nSystemID = 0;
        nSchedularid = 0;
        nJobid = 0;
        nStatus = 0;
    }

    public String getstrUserQuota() {
        return strUserQuota;
    }

    public void setstrUserQuota(String strUserQuota) {
        this.strUserQuota = strUserQuota;
    }

    public String getstrCurrentUsage() {
        return strCurrentUsage;
    }

    public void setstrCurrentUsage(String strCurrentUsage) {
        this.strCurrentUsage = strCurrentUsage;
    }

    public String getstrThresholdExceeded() {
        return strThresholdExceeded;
    }

    public void setstrThresholdExceeded(String strThresholdExceeded) {
        this.strThresholdExceeded = strThresholdExceeded;
    }

    public String getstrErrorDesc() {
        return strErrorDesc;
    }

    public void setstrErrorDesc(String strErrorDesc) {
        this.strErrorDesc = strErrorDesc;
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public int getnSchedularid() {
        return nSchedularid;
    }

    public void setnSchedularid(int nSchedularid) {
        this.nSchedularid = nSchedularid;
    }

    public int getnJobid() {
        return nJobid;
    }

    public void setnJobid(int nJobid) {
        this.nJobid = nJobid;
    }

    public int getnStatus() {
        return nStatus;
    }

    public void setnStatus(int nStatus) {
        this.nStatus = nStatus;
    }
    
}
