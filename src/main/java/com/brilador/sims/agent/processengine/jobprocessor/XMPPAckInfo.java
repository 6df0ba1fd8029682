/*
 * Holds a system ID, a string of signal IDs and a time-period string. The fields are
 * package-private, so code in this package can use them without the accessors.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

public class XMPPAckInfo {
    int SystemID;
    String SignalIDs;
    String TimePeriod;

    public int getSystemID() {
        return SystemID;
    }

    public void setSystemID(int SystemID) {
        this.SystemID = SystemID;
    }

    public String getSignalIDs() {
        return SignalIDs;
    }

    public void setSignalIDs(String SignalIDs) {
        this.SignalIDs = SignalIDs;
    }

    public String getTimePeriod() {
        return TimePeriod;
    }

    public void setTimePeriod(String TimePeriod) {
        this.TimePeriod = TimePeriod;
    }
}
