/*
 * Plain holder for one guest network adapter: summary, label, MAC address and its type, status
 * text, and two booleans that start false. Values pass through unchanged, and nothing links the
 * MAC type to the address.
 */
package com.brilador.sims.VInventory;

public class GuestNICDetails {

    private String Summary;
    private String Label;
    private String MACAddressType;
    private String MACAddress;
    /**
     * Free-form status text, separate from the DeviceConnected flag; setting one does not change
     * the other.
     */
    private String DeviceStatus;
    private boolean DeviceConnected;
    private boolean AllowedGuestControl;

    public boolean isAllowedGuestControl() {
        return AllowedGuestControl;
    }

    public void setAllowedGuestControl(boolean AllowedGuestControl) {
        this.AllowedGuestControl = AllowedGuestControl;
    }

    public boolean isDeviceConnected() {
        return DeviceConnected;
    }

    public void setDeviceConnected(boolean DeviceConnected) {
        this.DeviceConnected = DeviceConnected;
    }

    /**
     * Only accessor for the status string; the "is" prefix does not mean a boolean here, it
     * returns the text stored by setDeviceStatus.
     */
    public String isDeviceStatus() {
        return DeviceStatus;
    }

    public void setDeviceStatus(String DeviceStatus) {
        this.DeviceStatus = DeviceStatus;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String Label) {
        this.Label = Label;
    }

    public String getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public String getMACAddressType() {
        return MACAddressType;
    }

    public void setMACAddressType(String MACAddressType) {
        this.MACAddressType = MACAddressType;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }
}
