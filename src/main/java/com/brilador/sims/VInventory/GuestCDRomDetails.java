/*
 * Plain holder for one CD-ROM device of a guest: text summary, label and status, plus two booleans
 * that start false.
 */
package com.brilador.sims.VInventory;

public class GuestCDRomDetails {

    private String Summary;
    private String Label;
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
     * Returns the same status string as getDeviceStatus; the two getters read one field, so
     * setDeviceStatus changes what both return.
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

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public String getDeviceStatus() {
        return DeviceStatus;
    }
}
