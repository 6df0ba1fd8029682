/*
 * Holds one memory size and scales it on read.
 */
package com.brilador.sims.VInventory;

public class HostMemoryDetails {

    private long MemorySize;

    /**
     * Divides the stored long by 1024 twice, so 2097152 reads as "2.0".
     */
    public String getMemorySize() {
        double Temp = MemorySize;
        Temp = (Temp) / 1024 / 1024;
        return Double.toString(Temp);
    }

    public void setMemorySize(long MemorySize) {
        this.MemorySize = MemorySize;
    }
}
