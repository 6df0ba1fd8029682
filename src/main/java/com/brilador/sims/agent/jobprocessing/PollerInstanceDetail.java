/*
 * Mutable holder that pairs a poller id with an instance name and an interface speed, each exposed
 * through a getter and setter.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * This class contains details of poller instances i.e Instance name,Interface speed.
 */
public class PollerInstanceDetail {

    // poller id
    private int nPollerID;

    // instance_Name
    private String strInstanceName;

    // interface speed
    private String strInterfaceSpeed;

    /**
     * No field has an initializer, so an unset instance reports poller id 0 and null for both
     * strings.
     */
    public int getnPollerID() {
        return nPollerID;
    }

    public void setnPollerID(int nPollerID) {
        this.nPollerID = nPollerID;
    }

    public String getStrInstanceName() {
        return strInstanceName;
    }

    public void setStrInstanceName(String strInstanceName) {
        this.strInstanceName = strInstanceName;
    }

    /**
     * The speed is kept as a string and returned as stored, with no parsing or units applied.
     */
    public String getStrInterfaceSpeed() {
        return strInterfaceSpeed;
    }

    public void setStrInterfaceSpeed(String strInterfaceSpeed) {
        this.strInterfaceSpeed = strInterfaceSpeed;
    }
}
