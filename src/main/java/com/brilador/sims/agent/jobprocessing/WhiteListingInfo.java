/*
 * Holds one value string with an integer type code, read and written through plain getters and
 * setters.
 */
package com.brilador.sims.agent.jobprocessing;

public class WhiteListingInfo {
    private String strValue;
    private int nType;

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }
}
