/*
 * Holds one process name with its version, both plain strings that start empty and change only
 * through the setters.
 */
package com.brilador.sims.agent.genericagenttask;

public class MeterListedInfo {
    
     private String strProcess;
     private String strVersion; 
     
     
     /**
      * Package-private, so only classes in this package can create instances.
      */
     MeterListedInfo(){
         strProcess="";
         strVersion="";
     }

    public String getStrProcess() {
        return strProcess;
    }

    public void setStrProcess(String strProcess) {
        this.strProcess = strProcess;
    }

    public String getStrVersion() {
        return strVersion;
    }

    public void setStrVersion(String strVersion) {
        this.strVersion = strVersion;
    }
     
}
