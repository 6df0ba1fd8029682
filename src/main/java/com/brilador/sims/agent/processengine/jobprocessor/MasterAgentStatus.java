package com.brilador.sims.agent.processengine.jobprocessor;

/**
 * Holder for the master connectivity result. The status starts at 0 and the description at null
 * until set. Values are stored unchecked.
 */
public class MasterAgentStatus {

    /**
     * @return the nMasterConnectivityStatus
     */
    public int getnMasterConnectivityStatus() {
        return nMasterConnectivityStatus;
    }

    /**
     * @param nMasterConnectivityStatus the nMasterConnectivityStatus to set
     */
    public void setnMasterConnectivityStatus(int nMasterConnectivityStatus) {
        this.nMasterConnectivityStatus = nMasterConnectivityStatus;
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

    private int nMasterConnectivityStatus;
    private String strErrorDescription;

}
