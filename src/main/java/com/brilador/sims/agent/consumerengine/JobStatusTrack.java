package com.brilador.sims.agent.consumerengine;

class JobStatusTrack {

    private int nJobID ;
    private int nJobStatus;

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

}
