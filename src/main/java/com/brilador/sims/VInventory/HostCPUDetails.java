/*
 * Holds a host CPU's model, manufacturer and speed as text, plus CPU, core and thread counts that
 * each start at 1. The counts are declared after the accessors but still get their value of 1 when
 * the object is created.
 */
package com.brilador.sims.VInventory;

public class HostCPUDetails {

    private String Model;
    private String Manufacturer;
    /**
     * Kept as text, so no numeric conversion or unit is applied.
     */
    private String MHz;

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String Manufacturer) {
        this.Manufacturer = Manufacturer;
    }

    public int getnCPUCoreCount() {
        return nCPUCoreCount;
    }

    public void setnCPUCoreCount(int nCPUCoreCount) {
        this.nCPUCoreCount = nCPUCoreCount;
    }

    public int getnCPUThreadCount() {
        return nCPUThreadCount;
    }

    public void setnCPUThreadCount(int nCPUThreadCount) {
        this.nCPUThreadCount = nCPUThreadCount;
    }

    public String getMHz() {
        return MHz;
    }

    public void setMHz(String MHz) {
        this.MHz = MHz;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public int getNCPUCount() {
        return nCPUCount;
    }

    public void setNCPUCount(int nCPUCount) {
        this.nCPUCount = nCPUCount;
    }
    /**
     * Each count keeps 1 unless its setter is called, so an unset count cannot be told apart from
     * a real value of 1.
     */
    private int nCPUCount = 1;
    private int nCPUCoreCount = 1;
    private int nCPUThreadCount = 1;
}
