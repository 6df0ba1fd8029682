/*
 * Holds one memory allocation figure as a long, unconverted, 0 until set.
 */
package com.brilador.sims.VInventory;

public class GuestMemoryAlloc {

    private long lMemoryAllocation;

    public long getLMemoryAllocation() {
        return lMemoryAllocation;
    }

    public void setLMemoryAllocation(long lMemoryAllocation) {
        this.lMemoryAllocation = lMemoryAllocation;
    }
}
