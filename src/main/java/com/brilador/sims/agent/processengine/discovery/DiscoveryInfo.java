/*
 * Carries the four integer identifiers that CheckOneTimeRegistrationProcess returns: system,
 * device, original device category and master agent. Jackson builds it from JSON through the
 * no-argument constructor and the setters, and takes the property names from the accessor names.
 */
package com.brilador.sims.agent.processengine.discovery;

public class DiscoveryInfo 
{
    private int nSystemID; 
    private int nDeviceID;
    private int nOriginalDeviceCategoryID;
    private int nMasterAgentID;

    public DiscoveryInfo (int nSystemID, int nDeviceID, int nOriginalDeviceCategoryID, int nMasterAgentID)
    {
        this.nSystemID = nSystemID;
        this.nDeviceID = nDeviceID;
        this.nOriginalDeviceCategoryID = nOriginalDeviceCategoryID;
        this.nMasterAgentID = nMasterAgentID;
    }
    
    /**
     * Needed by Jackson's readValue; every field stays 0 until a setter runs.
     */
    public DiscoveryInfo ()
    {
        
    }
    
    public int getnSystemID() 
    {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) 
    {
        this.nSystemID = nSystemID;
    }

    public int getnDeviceID() 
    {
        return nDeviceID;
    }

    public void setnDeviceID(int nDeviceID) 
    {
        this.nDeviceID = nDeviceID;
    }
    
    public int getnOriginalDeviceCategoryID() 
    {
        return nOriginalDeviceCategoryID;
    }

    public void setnOriginalDeviceCategoryID(int nOriginalDeviceCategoryID) 
    {
        this.nOriginalDeviceCategoryID = nOriginalDeviceCategoryID;
    }

    public int getnMasterAgentID() 
    {
        return nMasterAgentID;
    }

    public void setnMasterAgentID(int nMasterAgentID) 
    {
        this.nMasterAgentID = nMasterAgentID;
    }
    
}
