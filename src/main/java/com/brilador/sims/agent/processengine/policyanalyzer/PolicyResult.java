/*
 * Carries one PC's policy outcome, which setPolicyStatus writes into the PCID, CollectionID and
 * Status columns of a policydata row.
 */
package com.brilador.sims.agent.processengine.policyanalyzer;

public class PolicyResult {
    private int nPCID;
    private int nCollectorId;
    /**
     * Written as-is into Status. No range is enforced here.
     */
    private int nIsSuccess;

    public int getnCollectorId() {
        return nCollectorId;
    }

    public void setnCollectorId(int nCollectorId) {
        this.nCollectorId = nCollectorId;
    }

    public int getnIsSuccess() {
        return nIsSuccess;
    }

    public void setnIsSuccess(int nIsSuccess) {
        this.nIsSuccess = nIsSuccess;
    }

   

    public int getnPCID() {
        return nPCID;
    }

    public void setnPCID(int nPCID) {
        this.nPCID = nPCID;
    }
}
