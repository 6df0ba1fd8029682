/*
 * Small request holder pairing a type code and a system ID with a string payload.
 */
package com.brilador.sims.agent.genericagenttask;

public class RequestData {
    
    private int nType;
    private int nSystemID;
    private String strData;
    
    /**
     * Package-private; starts both ints at -1 and the payload empty instead of null.
     */
    RequestData(){
        nType = -1;
        nSystemID = -1;
        strData = "";
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public String getStrData() {
        return strData;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }
    
}
