/*
 * Plain holder for a guest's name, operating system type and location id, all strings stored and
 * returned unchanged and null until set.
 */
package com.brilador.sims.VInventory;

public class GuestInfo {

    private String GuestName;
    private String OSType;
    private String LocationID;

    public String getGuestName() {
        return GuestName;
    }

    public void setGuestName(String GuestName) {
        this.GuestName = GuestName;
    }

    public String getLocationID() {
        return LocationID;
    }

    public void setLocationID(String LocationID) {
        this.LocationID = LocationID;
    }

    public String getOSType() {
        return OSType;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }
}
