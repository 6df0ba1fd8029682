package com.brilador.sims.VInventory;

/**
 * The count starts at 0 until set. No range is enforced.
 */
public class GuestCPUAlloc {
    
    private int nCPUCount;

    public int getNCPUCount() {
        return nCPUCount;
    }

    public void setNCPUCount(int nCPUCount) {//In VMWare ESXI: each vcpu is visible and given to guest as a core
        this.nCPUCount = nCPUCount;
    }
}
