/*
 * Carries the settings of one job as plain mutable state. It holds lists of allowed software
 * names, metered process/version pairs, metered names and blacklisted entries, plus flags, time
 * strings and alert text for blacklisting, metering and alerts. Nothing here computes anything:
 * each setter stores the value it is given and each getter hands it back unchanged. The
 * no-argument constructor sets every list to a new empty list and every string to an empty string.
 * A fresh instance therefore holds no nulls in those fields until a setter is called with null.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

/**
 * Holds the meter, blacklist and alert info of a job.
 */

public class JobsInfo{
    
    /**
     * Public, so code holding an instance can read or replace this list directly as well as
     * through its getter and setter; both routes reach the same field.
     */
    public ArrayList<String> arrayListAllowedSoftwares;
    /**
     * Entries that pair a process name with a version, kept apart from arrayListMeter, which holds
     * only strings.
     */
    private ArrayList<MeterListedInfo> arrayListMeterVersion;
    private ArrayList<BlackListedInfo> arrayListBlacklist;
    private ArrayList<String> arrayListMeter;
    private boolean bBlacklistEnabled;
    private boolean bMeteringEnabled;
    private boolean bMeteringCollectionRequired;    
    private String strMeterProfileTime;
    private String strBlacklistProfileTime;
    /**
     * Nothing here ties bAlertRequired to the title and message, so the flag can be true while
     * both strings are still empty.
     */
    private String strAlertTitle,strAlertMsg; 
    private boolean bAlertRequired;
    private int nSMDataUploadInterval= 900;
    private int nProbeSchedulerID = 0;
    private String strBlacklistPolicyTime,strMeterPolicyTime;
    private int nProhibitBlacklistingPolicy =0;
    private long lProhibitBlacklistDuration =0L;
    
    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * job's state directly.
     */
    public ArrayList<MeterListedInfo> getArrayListMeterVersion() {
        return arrayListMeterVersion;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here; passing null replaces the empty default with null.
     */
    public void setArrayListMeterVersion(ArrayList<MeterListedInfo> arrayListMeterVersion) {
        this.arrayListMeterVersion = arrayListMeterVersion;
    }

    public ArrayList<String> getArrayListMeter() {
        return arrayListMeter;
    }

    public void setArrayListMeter(ArrayList<String> arrayListMeter) {
        this.arrayListMeter = arrayListMeter;
    }
    
    public String getStrMeterPolicyTime() {
        return strMeterPolicyTime;
    }

    public void setStrMeterPolicyTime(String strMeterPolicyTime) {
        this.strMeterPolicyTime = strMeterPolicyTime;
    }

    public ArrayList<String> getArrayListAllowedSoftwares() {
        return arrayListAllowedSoftwares;
    }

    public void setArrayListAllowedSoftwares(ArrayList<String> arrayListAllowedSoftwares) {
        this.arrayListAllowedSoftwares = arrayListAllowedSoftwares;
    }
    
    
    public String getStrBlacklistPolicyTime() {
        return strBlacklistPolicyTime;
    }

    public void setStrBlacklistPolicyTime(String strBlacklistPolicyTime) {
        this.strBlacklistPolicyTime = strBlacklistPolicyTime;
    }
    
    public boolean isbMeteringCollectionRequired() {
        return bMeteringCollectionRequired;
    }

    public void setbMeteringCollectionRequired(boolean bMeteringCollectionRequired) {
        this.bMeteringCollectionRequired = bMeteringCollectionRequired;
    }
    
    /**
     * Same live-reference rule as the other list getters: a caller that edits the returned list
     * edits this job's blacklist entries.
     */
    public ArrayList<BlackListedInfo> getArrayListBlacklist() {
        return arrayListBlacklist;
    }

    public void setArrayListBlacklist(ArrayList<BlackListedInfo> arrayListBlacklist) {
        this.arrayListBlacklist = arrayListBlacklist;
    }

    
    public boolean isbBlacklistEnabled() {
        return bBlacklistEnabled;
    }

    public void setbBlacklistEnabled(boolean bBlacklistEnabled) {
        this.bBlacklistEnabled = bBlacklistEnabled;
    }

    public boolean isbMeteringEnabled() {
        return bMeteringEnabled;
    }

    public void setbMeteringEnabled(boolean bMeteringEnabled) {
        this.bMeteringEnabled = bMeteringEnabled;
    }
    
    public String getStrMeterProfileTime() {
        return strMeterProfileTime;
    }

    public void setStrMeterProfileTime(String strMeterProfileTime) {
        this.strMeterProfileTime = strMeterProfileTime;
    }

    public String getStrBlacklistProfileTime() {
        return strBlacklistProfileTime;
    }

    public void setStrBlacklistProfileTime(String strBlacklistProfileTime) {
        this.strBlacklistProfileTime = strBlacklistProfileTime;
    }
    
    public int getnSMDataUploadInterval() {
        return nSMDataUploadInterval;
    }

    public void setnSMDataUploadInterval(int nSMDataUploadInterval) {
        this.nSMDataUploadInterval = nSMDataUploadInterval;
    }
    
    
    public int getnProbeSchedulerID() {
        return nProbeSchedulerID;
    }

    public void setnProbeSchedulerID(int nProbeSchedulerID) {
        this.nProbeSchedulerID = nProbeSchedulerID;
    }
    
    public int getnProhibitBlacklistingPolicy() {
        return nProhibitBlacklistingPolicy;
    }


    public void setnProhibitBlacklistingPolicy(int nProhibitBlacklistingPolicy) {
        this.nProhibitBlacklistingPolicy = nProhibitBlacklistingPolicy;
    }

    /**
     * @return Blacklist Prohibit Blacklist Duration 
     */
    public long getlProhibitBlacklistDuration() {
        return lProhibitBlacklistDuration;
    }


    public void setlProhibitBlacklistDuration(long lProhibitBlacklistDuration) {
        this.lProhibitBlacklistDuration = lProhibitBlacklistDuration;
    }
    

        

    public String getStrAlertTitle() {
        return strAlertTitle;
    }

    public void setStrAlertTitle(String strAlertTitle) {
        this.strAlertTitle = strAlertTitle;
    }

    public String getStrAlertMsg() {
        return strAlertMsg;
    }

    public void setStrAlertMsg(String strAlertMsg) {
        this.strAlertMsg = strAlertMsg;
    }

    public boolean isbAlertRequired() {
        return bAlertRequired;
    }

    public void setbAlertRequired(boolean bAlertRequired) {
        this.bAlertRequired = bAlertRequired;
    }

    
/**
 * Starts each list empty and each string as an empty string, so readers can iterate or compare
 * without null checks. The booleans are set to false explicitly, though that is already Java's
 * default. The int and long fields keep their initializer values: 900 for the upload interval and
 * zero for the rest.
 */
public JobsInfo(){
    this.arrayListAllowedSoftwares= new ArrayList<String>();
    this.arrayListMeterVersion = new ArrayList<MeterListedInfo>();
    this.arrayListMeter= new ArrayList<String>();
    this.arrayListBlacklist= new ArrayList<BlackListedInfo>();
    this.bBlacklistEnabled = false;
    this.bMeteringEnabled = false;
    this.bMeteringCollectionRequired = false;
    this.bAlertRequired =false;    
    this.strMeterProfileTime="";
    this.strBlacklistProfileTime="";
    this.strAlertMsg ="";
    this.strAlertTitle="";
    this.strBlacklistPolicyTime="";    
    this.strMeterPolicyTime="";    
}    
    
    
    
}
