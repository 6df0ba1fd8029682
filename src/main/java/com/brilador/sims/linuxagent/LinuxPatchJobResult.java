/*
 * Carries one Linux patch job's outcome: job type, subscription flags, a scan success flag, the
 * initiation time as text and the list of patch details. Its members are plain getters and setters
 * with no checks, and the integer fields all start at 0.
 */
package com.brilador.sims.linuxagent;

import java.util.ArrayList;

public class LinuxPatchJobResult{

    public int getnIsScanSuccess() {
        return nIsScanSuccess;
    }

    public void setnIsScanSuccess(int nIsScanSuccess) {
        this.nIsScanSuccess = nIsScanSuccess;
    }

    private int nIsSubscribed =0;
    private int nSubscriptionStatus =0;
    private int nJobTypeID=0;
    public String getStrInitiatedTime() {
        return strInitiatedTime;
    }
    /**
     * Null until set; the getter returns the same list, so a caller changing it changes this
     * result.
     */
    private ArrayList<LinuxPatchDetails> vecPatchList;
    private String strInitiatedTime;


    /**
     * Has no initializer and so starts at 0, like the zeroed fields above.
     */
    private int nIsScanSuccess;;

    public void setStrInitiatedTime(String strInitiatedTime) {
        this.strInitiatedTime = strInitiatedTime;
    }


    public int getnJobTypeID() {
        return nJobTypeID;
    }

    public void setnJobTypeID(int nJobTypeID) {
        this.nJobTypeID = nJobTypeID;
    }


    public ArrayList<LinuxPatchDetails> getVecPatchList() {
        return vecPatchList;
    }

    public void setVecPatchList(ArrayList<LinuxPatchDetails> vecPatchList) {
        this.vecPatchList = vecPatchList;
    }
    public int getnIsSubscribed() {
        return nIsSubscribed;
    }

    public void setnIsSubscribed(int nIsSubscribed) {
        this.nIsSubscribed = nIsSubscribed;
    }

    public int getnSubscriptionStatus() {
        return nSubscriptionStatus;
    }

    public void setnSubscriptionStatus(int nSubscriptionStatus) {
        this.nSubscriptionStatus = nSubscriptionStatus;
    }
}
