package com.brilador.sims.logmonalert;

// Data to compare with profile threshold.
public class ThresholdData {
    /**
     * One measured key with its value and hit count, to be compared against a profile threshold.
     */
    public String Key;
    public double Data;
    public long Hits;
}
