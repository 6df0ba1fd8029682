/*
 * Results of one SMTP probe: serviceAvail is 0 or 100, sizes are in KB, times in seconds, and
 * throughput in KB/s.
 */
package com.brilador.sims.servMon;

public class CSmtpStat 
{
   public  boolean serverAvail = false;
   public double serviceAvail = 0;
   public double dnsReslnTime = 0; 
   public double connecTime = 0;
   public double uploadTime = 0;
   public double uploadSize = 0;
   public double throughput = 0;
}
