/*
 * Plain holder for four path strings of a guest: its vmx file path and its log, snapshot and
 * suspend directories. Each is null until set and is stored and returned unchanged, with no
 * joining or normalising of paths.
 */
package com.brilador.sims.VInventory;

public class GuestDataStoreDetails {

    private String Vmxpath;
    private String LogDirectory;
    private String SnapshotDirectory;
    private String SuspendDirectory;

    public String getLogDirectory() {
        return LogDirectory;
    }

    public void setLogDirectory(String LogDirectory) {
        this.LogDirectory = LogDirectory;
    }

    public String getSnapshotDirectory() {
        return SnapshotDirectory;
    }

    public void setSnapshotDirectory(String SnapshotDirectory) {
        this.SnapshotDirectory = SnapshotDirectory;
    }

    public String getSuspendDirectory() {
        return SuspendDirectory;
    }

    public void setSuspendDirectory(String SuspendDirectory) {
        this.SuspendDirectory = SuspendDirectory;
    }

    public String getVmxpath() {
        return Vmxpath;
    }

    public void setVmxpath(String Vmxpath) {
        this.Vmxpath = Vmxpath;
    }
}
