/*
 * Holds a video card's label, summary, 3D flag, display count and video RAM size, with the RAM
 * size divided by 1024 on read.
 */
package com.brilador.sims.VInventory;

public class GuestVideoCard {

    private String Summary;
    private String Label;
    private boolean _3dSupported;
    private int nNoDisplaySupported = 1; //Guaranteed to have 1 display supported
    /**
     * Stored as given by setVideoRamSize; only the getter scales it.
     */
    private long VideoRamSize = 0;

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

    /**
     * Divides by 1024 and returns the decimal as text, so a stored 4096 reads as "4.0" and the
     * default 0 as "0.0".
     */
    public String getVideoRamSize() {
        double Temp = VideoRamSize;
        Temp = (Temp) / 1024;
        return Double.toString(Temp);
    }

    public void setVideoRamSize(long VideoRamSize) {
        this.VideoRamSize = VideoRamSize;
    }

    public boolean is_3dSupported() {
        return _3dSupported;
    }

    public void set_3dSupported(boolean _3dSupported) {
        this._3dSupported = _3dSupported;
    }

    public int getNNoDisplaySupported() {
        return nNoDisplaySupported;
    }

    public void setNNoDisplaySupported(int nNoDisplaySupported) {
        this.nNoDisplaySupported = nNoDisplaySupported;
    }
}
