/*
 * Picks the performance collector for a node by device id. Ids 2308 and 2309 get an
 * EMCClariionPerformance with a prebuilt CLI command prefix, and 2310 gets an IBMDSPerformance.
 * Any other id yields null, which CLIPerformance logs as an unsupported device type.
 */
package com.brilador.sims.datacollector.performance;

import com.brilador.sims.datacollector.inventory.NodeInfo;

public class CLIPerfFactory 
{
    private static final String strNaviCmdType = "navicli";
    private static final String strNaviSecCmdType = "naviseccli"; 
    
    public static ParentPerformance CLIPerfBuilder(NodeInfo nodeInfo)
    {
        if (nodeInfo.getnDeviceID() == 2308 || nodeInfo.getnDeviceID() == 2309)
        {
            String strCmdPart;
            // With a non-empty user name the naviseccli form carries the user, password and scope;
            // otherwise plain navicli with only the host is used, so a node with host h and no
            // user gets "navicli -h h".
            if(nodeInfo.getStrUserName() != null && nodeInfo.getStrUserName().length() > 0)
            {
                strCmdPart =  strNaviSecCmdType + " -h " + nodeInfo.getStrIPAddress() + " -user " + nodeInfo.getStrUserName()+ " -password " + nodeInfo.getStrPassword() + " -scope " +nodeInfo.getnScope(); 
            }
            else
            {
                strCmdPart =  strNaviCmdType + " -h " + nodeInfo.getStrIPAddress(); 
            }
            return new EMCClariionPerformance(nodeInfo, strCmdPart);
        }
        if (nodeInfo.getnDeviceID() == 2310)
        {
            return new IBMDSPerformance(nodeInfo); 
        }
        else
        {
            return null; 
        }
       
    }
}
