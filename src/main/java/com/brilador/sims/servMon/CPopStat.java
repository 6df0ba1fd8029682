package com.brilador.sims.servMon;

/** 
 * Holds all output parames to be sent to caller of Pop class
 */

public class CPopStat {

    public boolean serverAvail = false;
    /**
     * CPop sets this to 100.0 only after mail retrieval succeeds; otherwise it stays 0.0.
     */
    public double serviceAvail=0.0;
    
// boolean value indicating whether test mail is found. if mailFound value is false
// then content are not calculated
    public boolean mailAvail = false;
    
    public double dnsReslnTime = 0.0;

	// connection time involves connecting to server and getting response from server 
	// only and does not involve time taken to resolve the IP address or DNS
    public double connecTime = 0.0;
	public double loginTime;
    public double logoutTime;
    public int noOfMails;
    /**
     * Times are in seconds, sizes in KB and throughput in KB per second.
     */
    public double downloadTime = 0.0;
    public double downloadSize = 0.0;
    public double throughput;
    /**
     * Starts null; CPop.pop treats null and empty alike.
     */
    public String errorMsg;
    
	//Methods
    public CPopStat(){
    	noOfMails = 0;
    	throughput = 0.0;
   }

}
