package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

/**
 * This class declared the data store for a job
 */
public class JobData {

    /**
     * vecDeployPatches has no initializer, so this returns null until the setter is called.
     */
    public ArrayList<DataMap> getVecDeployPatches() {
        return vecDeployPatches;
    }

    public void setVecDeployPatches(ArrayList<DataMap> vecDeployPatches) {
        this.vecDeployPatches = vecDeployPatches;
    }

    public SubscriptionAccount getSubscriptAccount() {
        return subscriptAccount;
    }

    public void setSubscriptAccount(SubscriptionAccount subscriptAccount) {
        this.subscriptAccount = subscriptAccount;
    }

    public ServerInfo getProxySettings() {
        return proxySettings;
    }

    public void setProxySettings(ServerInfo proxySettings) {
        this.proxySettings = proxySettings;
    }

    /**
     * nJobScheduledType and nRetryRemaining start at -1, so -1 is what a job reads before these
     * are set.
     */
    public int getnJobScheduledType() {
        return nJobScheduledType;
    }

    public void setnJobScheduledType(int nJobScheduledType) {
        this.nJobScheduledType = nJobScheduledType;
    }

    public int getnRetryRemaining() {
        return nRetryRemaining;
    }

    public void setnRetryRemaining(int nRetryRemaining) {
        this.nRetryRemaining = nRetryRemaining;
    }

    /**
     * getLDCType and getlDCType both read lDCType. The job id, job type and priority pairs also
     * share one field each, so either spelling reads and writes the same value.
     */
    public long getLDCType() {
        return lDCType;
    }

    public void setLDCType(long lDCType) {
        this.lDCType = lDCType;
    }

    public long getLJobID() {
        return lJobID;
    }

    public void setLJobID(long lJobID) {
        this.lJobID = lJobID;
    }

    public long getLJobTypeID() {
        return lJobTypeID;
    }

    public void setLJobTypeID(long lJobTypeID) {
        this.lJobTypeID = lJobTypeID;
    }

    public long getLPriority() {
        return lPriority;
    }

    public void setLPriority(long lPriority) {
        this.lPriority = lPriority;
    }

    /**
     * This pair works on the same field as getLJobID/setLJobID; a write through either is seen by
     * both getters.
     */
    public long getlJobID() {
        return lJobID;
    }

    public void setlJobID(long lJobID) {
        this.lJobID = lJobID;
    }

    public long getlJobTypeID() {
        return lJobTypeID;
    }

    public void setlJobTypeID(long lJobTypeID) {
        this.lJobTypeID = lJobTypeID;
    }

    public long getlPriority() {
        return lPriority;
    }

    public void setlPriority(long lPriority) {
        this.lPriority = lPriority;
    }

    public long getlDCType() {
        return lDCType;
    }

    public void setlDCType(long lDCType) {
        this.lDCType = lDCType;
    }

    /**
     * lTaskID has no initializer, so it reads 0 when unset, unlike the other ids, which start at
     * -1.
     */
    public long getlTaskID() {
        return lTaskID;
    }

    public void setlTaskID(long lTaskID) {
        this.lTaskID = lTaskID;
    }

    /**
     * Returns the live list, so items a caller adds become part of this job's parameters.
     */
    public ArrayList<JobParamValues> getVecJobParams() {
        return vecJobParams;
    }

    /**
     * Replaces the list outright. If null is passed, the single-item overload below throws
     * NullPointerException.
     */
    public void setVecJobParams(ArrayList<JobParamValues> vecJobParams) {
        this.vecJobParams = vecJobParams;
    }

    /**
     * sets parameter values for job from server
     * @param vecJobParams contains parameter values for a job
     */
    public void setVecJobParams(JobParamValues vecJobParams) {
        // Appends to the current list instead of replacing it. The list is non-null from
        // construction unless the setter above was given null.
        this.vecJobParams.add(vecJobParams);
    }

    public String getStrInventoryTypes() {
        return strInventoryTypes;
    }

    public void setStrInventoryTypes(String strInventoryTypes) {
        this.strInventoryTypes = strInventoryTypes;
    }

    public PatchDeployDetails getPatchDeployDetails() {
        return patchDeployDetails;
    }

    public void setPatchDeployDetails(PatchDeployDetails patchDeployDetails) {
        this.patchDeployDetails = patchDeployDetails;
    }


    // stores job id
    private long lJobID = -1;

    // stores job type
    private long lJobTypeID = -1;

    // stores job priority
    private long lPriority = -1;


    // stores data center id ,which is used for data center related stuffs
    private long lDCType = -1;

    // stores task id
    private long lTaskID;

    // stores number of retries for a job
    private int nRetryRemaining = -1;

    // stores scheduled type of job
    private int nJobScheduledType = -1;

    // stores inventory type of job
    private String strInventoryTypes;

    // stores subscription account
    private SubscriptionAccount subscriptAccount;

    // stores proxy settings for job
    private ServerInfo proxySettings;

    // patches to be deployed
    private ArrayList<DataMap> vecDeployPatches;

    // This vector stores the values of job parameters, which will come from server and which will be
    //used in the agent during job execution
    private ArrayList<JobParamValues> vecJobParams = new ArrayList<JobParamValues>();

    private PatchDeployDetails patchDeployDetails;


    /** Adds one parameter to vecJobParams. */
    public void setVecJobParamsVec(JobParamValues jobParam) {
        this.vecJobParams.add(jobParam);
    }

    public ArrayList<JobParamValuesTemp> getVecJobParamsTemp() {
        return vecJobParamsTemp;
    }

    /** Adds one parameter to the second parameter list. */
    public void setVecJobParamsTempvec(JobParamValuesTemp jobParam) {
        this.vecJobParamsTemp.add(jobParam);
    }

    public long getlOriginalJobID() {
        return lOriginalJobID;
    }

    public void setlOriginalJobID(long lOriginalJobID) {
        this.lOriginalJobID = lOriginalJobID;
    }

    public ArrayList<String> getVecSystemPath() {
        return vecSystemPath;
    }

    /** Adds one path of the systempath table to vecSystemPath. */
    public void setVecSystemPathVec(String strSystemPath) {
        this.vecSystemPath.add(strSystemPath);
    }

    // stores the job id the job was made from
    private long lOriginalJobID;
    // second parameter list of a job
    private ArrayList<JobParamValuesTemp> vecJobParamsTemp = new ArrayList<JobParamValuesTemp>();
    // paths the extended inventory searches
    private ArrayList<String> vecSystemPath = new ArrayList<String>();
}
