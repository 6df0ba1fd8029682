/*
 * Holds a reference id string and an int value, with plain getters and setters and no validation.
 */
package com.brilador.sims.agent.rabbit;

public class AgentProducerResponeData {
    private String strRefID;
    private int nReservedParsm;

    public String getStrRefID() {
        return strRefID;
    }

    public void setStrRefID(String strRefID) {
        this.strRefID = strRefID;
    }

    public int getnReservedParsm() {
        return nReservedParsm;
    }

    public void setnReservedParsm(int nReservedParsm) {
        this.nReservedParsm = nReservedParsm;
    }
}
