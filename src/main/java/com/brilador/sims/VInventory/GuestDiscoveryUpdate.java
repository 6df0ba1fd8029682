/*
 * Plain holder for a single guest update of power status, uptime and one MAC address, all kept as
 * strings exactly as given and null until set.
 */
package com.brilador.sims.VInventory;

public class GuestDiscoveryUpdate {

    private String PowerStatus;
    private String UpTime;
    private String MacAddress;

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String MacAddress) {
        this.MacAddress = MacAddress;
    }

    public String getPowerStatus() {
        return PowerStatus;
    }

    public void setPowerStatus(String PowerStatus) {
        this.PowerStatus = PowerStatus;
    }

    public String getUpTime() {
        return UpTime;
    }

    public void setUpTime(String UpTime) {
        this.UpTime = UpTime;
    }
}
