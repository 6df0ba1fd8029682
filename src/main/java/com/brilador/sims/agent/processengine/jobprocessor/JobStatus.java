package com.brilador.sims.agent.processengine.jobprocessor;

/**
 * Plain holder for one job's status. Values are stored unchecked and untrimmed. Ints start at 0
 * and strings at null until set.
 */
public class JobStatus {

    /**
     * @return the nOrginalJobID
     */
    public int getnOrginalJobID() {
        // Held separately from nJobID. Nothing in this class links the two values.
        return nOrginalJobID;
    }

    /**
     * @param nOrginalJobID the nOrginalJobID to set
     */
    public void setnOrginalJobID(int nOrginalJobID) {
        this.nOrginalJobID = nOrginalJobID;
    }

    /**
     * @return the nJobID
     */
    public int getnJobID() {
        return nJobID;
    }

    /**
     * @param nJobID the nJobID to set
     */
    public void setnJobID(int nJobID) {
        this.nJobID = nJobID;
    }

    /**
     * @return the nJobStatus
     */
    public int getnJobStatus() {
        return nJobStatus;
    }

    /**
     * @param nJobStatus the nJobStatus to set
     */
    public void setnJobStatus(int nJobStatus) {
        this.nJobStatus = nJobStatus;
    }

    /**
     * @return the nErrorLookupID
     */
    public int getnErrorLookupID() {
        return nErrorLookupID;
    }

    /**
     * @param nErrorLookupID the nErrorLookupID to set
     */
    public void setnErrorLookupID(int nErrorLookupID) {
        this.nErrorLookupID = nErrorLookupID;
    }

    /**
     * @return the strInventoryType
     */
    public String getStrInventoryType() {
        return strInventoryType;
    }

    /**
     * @param strInventoryType the strInventoryType to set
     */
    public void setStrInventoryType(String strInventoryType) {
        this.strInventoryType = strInventoryType;
    }

    /**
     * @return the strErrorDescription
     */
    public String getStrErrorDescription() {
        return strErrorDescription;
    }

    /**
     * @param strErrorDescription the strErrorDescription to set
     */
    public void setStrErrorDescription(String strErrorDescription) {
        this.strErrorDescription = strErrorDescription;
    }

    private int nJobID;
    private int nJobStatus;
    private int nErrorLookupID;
    private String strInventoryType;
    private String strErrorDescription;
    private int nOrginalJobID;

}
