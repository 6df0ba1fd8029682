/*
 * Holds the results of one HTTP service check as public mutable fields that callers set directly.
 * Every number starts at zero, every flag as false and the error text as empty, so an untouched
 * field reads as not measured.
 */
package com.brilador.sims.servMon;

/**
 * This class holds Http statistics to be sent out
 */

public class CHttpStat {
    public boolean serverAvail = false;
    public double serviceAvail=0.0;
    public boolean urlExists = false; 
    public double dnsReslnTime = 0.0;
    public double connecTime = 0.0;
    public double totalDlTime = 0.0;
    public double totalDlSize = 0.0;
    public double htmlDlSize;
    public double htmlDlTime;
    public double totalCompSize ;
    public double totalCompTime ;
    public double maxCompTime;
    public double maxCompSize;
    /**
     * These two averages get no assignment in the constructor and start at Java's default of 0.0.
     */
    public double avgCompTime;
    public double avgCompSize;
    public double totalThroughput = 0.0;	
    public String errorDesc; 
    public boolean bCustomContent; 
    public boolean bLoginStatus;
    public CHttpStat() {
    	htmlDlSize = 0.0;
    	htmlDlTime = 0.0;
    	totalCompSize = 0.0;
    	totalCompTime = 0.0;
    	maxCompTime = 0.0;
    	maxCompSize = 0.0;
	    // Starts empty rather than null, so isEmpty() can be called on it without a null check.
	    errorDesc = "";
	    bCustomContent = false; 
	    bLoginStatus = false;
    }
}
