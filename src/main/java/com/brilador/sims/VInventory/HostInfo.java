/*
 * Plain holder for a host's name, architecture text and installed guest count; the count is 0
 * until set and nothing checks it against any guest list.
 */
package com.brilador.sims.VInventory;

public class HostInfo {

    private String HostName;
    private int nGuestInstalled;
    private String OSArch;

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String HostName) {
        this.HostName = HostName;
    }

    public String getOSArch() {
        return OSArch;
    }

    public void setOSArch(String OSArch) {
        this.OSArch = OSArch;
    }

    public int getNGuestInstalled() {
        return nGuestInstalled;
    }

    public void setNGuestInstalled(int nGuestInstalled) {
        this.nGuestInstalled = nGuestInstalled;
    }
}
