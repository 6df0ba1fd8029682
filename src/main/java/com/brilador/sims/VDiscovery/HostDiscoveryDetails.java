/*
 * Plain holder for a host's name, its address and MAC arrays and a count of installed guests;
 * accessors store and return values unchanged.
 */
package com.brilador.sims.VDiscovery;

public class HostDiscoveryDetails {

    private String HostName;
    private String[] IPAddress;//If multiple NIC, gets multiple IPs //it may have ipv4 as well as ipv6
    private String[] MACAddress;
    /**
     * Starts at 0 until set, so an unset count reads the same as a host with no guests.
     */
    private int nGuestOSInstalled;

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String HostName) {
        this.HostName = HostName;
    }

    public String[] getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String[] IPAddress) {
        this.IPAddress = IPAddress;
    }

    public String[] getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String[] MACAddress) {
        this.MACAddress = MACAddress;
    }

    public int getNGuestOSInstalled() {
        return nGuestOSInstalled;
    }

    public void setNGuestOSInstalled(int nGuestOSInstalled) {
        this.nGuestOSInstalled = nGuestOSInstalled;
    }

}
