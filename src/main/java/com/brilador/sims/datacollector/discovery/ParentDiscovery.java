/*
 * Contract for a discovery run: call discoveryNode first, then the getters report its outcome.
 */
package com.brilador.sims.datacollector.discovery;

public interface ParentDiscovery {
    
    public boolean discoveryNode();
    public String getErrorMsg();
    public String getRaidName();
    public String getCommand();
    
}
