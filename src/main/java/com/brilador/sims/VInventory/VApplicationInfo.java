/*
 * Plain holder for an application's build, name, architecture, vendor and version, all strings
 * stored and returned unchanged. Build and version are separate text fields, and nothing parses or
 * compares them.
 */
package com.brilador.sims.VInventory;

public class VApplicationInfo {

    private String Build;
    private String Name;
    private String OSArch;
    private String Vendor;
    private String Version;

    public String getBuild() {
        return Build;
    }

    public void setBuild(String Build) {
        this.Build = Build;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getOSArch() {
        return OSArch;
    }

    public void setOSArch(String OSArch) {
        this.OSArch = OSArch;
    }

    public String getVendor() {
        return Vendor;
    }

    public void setVendor(String Vendor) {
        this.Vendor = Vendor;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }
}
