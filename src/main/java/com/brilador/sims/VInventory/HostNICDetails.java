/*
 * Plain holder for one host network interface: device name, key, one IP address, subnet mask and
 * MAC address, each a string stored and returned unchanged and null until set.
 */
package com.brilador.sims.VInventory;

public class HostNICDetails {

    private String NICName;//Device
    private String NICKey;//Key
    /**
     * Holds a single address, unlike the address arrays in the discovery classes.
     */
    private String IPAddress;
    private String SUBNetMask;
    private String MACAddress;

    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public String getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public String getNICKey() {
        return NICKey;
    }

    public void setNICKey(String NICKey) {
        this.NICKey = NICKey;
    }

    public String getNICName() {
        return NICName;
    }

    public void setNICName(String NICName) {
        this.NICName = NICName;
    }

    public String getSUBNetMask() {
        return SUBNetMask;
    }

    public void setSUBNetMask(String SUBNetMask) {
        this.SUBNetMask = SUBNetMask;
    }
}
