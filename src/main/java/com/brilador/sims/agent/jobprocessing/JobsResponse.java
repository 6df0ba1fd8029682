package com.brilador.sims.agent.jobprocessing;

/**
 * class stores the response data
 */
public class JobsResponse {

    // stores response from server
    private String strData;

    // stores request type
    private int nType;

    /**
     * strData is null and nType is 0 until they are assigned.
     */
    public String getStrData() {
        return strData;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

}
