package com.brilador.sims.servMon;

/*
 * This is a wrapper class which holds all statistic values which needs to be 
 * sent out to caller
 */
public  class CFtpStat {
    public boolean serverAvail = false;
    public double serviceAvail=0.0;
    public boolean dlFileAvail = true;
    public boolean ulFileAvail = true;
	// connection time involves connecting to server and getting reasponse from server 
	// only and does not involve time talen to resolve the IP address or DNS
    public double connecTime; 
    public double loginTime;
    public double uploadTime ;
    public double uploadSize ;
    public double downloadTime ;
    public double downloadSize ;
    public boolean uploadStat = true;
    public boolean downloadStat = true;
    public double ulThroughput;
    public double dlThroughput;
    public String errorMsg;
	//Methods
    public CFtpStat() {
        connecTime = 0.0;
        loginTime = 0.0;
        uploadSize = 0.0;
        uploadTime = 0.0;
        downloadTime = 0.0;
        downloadSize = 0.0;
        ulThroughput = 0.0;
        dlThroughput = 0.0;
        errorMsg = "";
    }
    
    /**
     * Resets availability and the transfer times and sizes only. Connect and login times,
     * throughputs, the status flags and errorMsg keep their values.
     */
    public void clear() {
        serverAvail = false;
        serviceAvail = 0.0; 
        uploadTime = 0.0;
        uploadSize = 0.0;
        downloadTime = 0.0;
        downloadSize = 0.0;
    }
    
    /**
     * Resets only the upload pair and leaves the download values as they are; dlClear does the
     * same for downloads.
     */
    public void ulClear() {
        uploadTime = 0.0;
        uploadSize = 0.0;
    }
    
    public void dlClear() {        
        downloadTime = 0.0;
        downloadSize = 0.0;
    }
}
