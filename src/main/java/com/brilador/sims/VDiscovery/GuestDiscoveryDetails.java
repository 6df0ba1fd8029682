/*
 * Plain holder for one guest's discovered values: scalar strings plus string arrays for addresses
 * and MAC types, with no checks or conversion in any accessor. Setters store the given array
 * itself and getters return it, so later changes to an array are seen by every holder of it.
 */
package com.brilador.sims.VDiscovery;

public class GuestDiscoveryDetails {

    private String[] IPAddress;
    /**
     * Defaults to the four-letter text "null", not a null reference, so a check for null will not
     * catch an unset name; GuestName does the same.
     */
    private String HostName = "null";
    private String[] MACAddress;
    private String OSType;
    private String GuestName = "null";
    private String[] MACAddressType;
    private String PowerStatus;
    private String UpTime;
    private String GUUID;

    public String getGUUID() {
        return GUUID;
    }

    public void setGUUID(String GUUID) {
        this.GUUID = GUUID;
    }

    public String getUpTime() {
        return UpTime;
    }

    public void setUpTime(String UpTime) {
        this.UpTime = UpTime;
    }

    public String getPowerStatus() {
        return PowerStatus;
    }

    public void setPowerStatus(String PowerStatus) {
        this.PowerStatus = PowerStatus;
    }

    public String[] getMACAddressType() {
        return MACAddressType;
    }

    public void setMACAddressType(String[] MACAddressType) {
        this.MACAddressType = MACAddressType;
    }

    public void setGuestName(String GuestName) {
        this.GuestName = GuestName;
    }

    public void setHostName(String HostName) {
        this.HostName = HostName;
    }

    public void setIPAddress(String[] IPAddress) {
        this.IPAddress = IPAddress;
    }

    public void setMACAddress(String[] MACAddress) {
        this.MACAddress = MACAddress;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }

    public String getGuestName() {
        return GuestName;
    }

    public String getHostName() {
        return HostName;
    }

    public String[] getIPAddress() {
        return IPAddress;
    }

    public String[] getMACAddress() {
        return MACAddress;
    }

    public String getOSType() {
        return OSType;
    }
}
