/*
 * Chooses the inventory collector for a node by its device ID, or returns null. For IDs 2308 and
 * 2309 it also builds the command prefix handed to the collector.
 */
package com.brilador.sims.datacollector.inventory;

import com.brilador.sims.main.CLIDataCollector;

public class CLIInvFactory {

    private static final String strNaviCmdType              = "navicli";  
    private static final String strNaviSecCmdType          = "naviseccli";     
    
    /**
     * Returns null both for device IDs with no branch and on any exception, which is logged at
     * info level. The inventory method treats either null as an unsupported device.
     */
    public static ParentInventory CLIInvBuilder(NodeInfo nodeInfo) {
        try{
            if(nodeInfo.getnDeviceID() == 2308 || nodeInfo.getnDeviceID() == 2309) {
                String strCmdPart=null;

                // A non-empty user name selects the prefix with host, user, password and scope. A
                // null or empty one falls back to the host-only prefix.
                if(nodeInfo.getStrUserName() != null && nodeInfo.getStrUserName().length() > 0) 
                    strCmdPart = strNaviSecCmdType + " -h " + nodeInfo.getStrIPAddress() + " -user " +  
                                    nodeInfo.getStrUserName() + " -password " + nodeInfo.getStrPassword() +  " -scope " + nodeInfo.getnScope();
                else
                    strCmdPart = strNaviCmdType + " -h " + nodeInfo.getStrIPAddress();
                
                return new EMCClariionInventory(nodeInfo, strCmdPart);
            } 
            else if(nodeInfo.getnDeviceID() == 2310) {
                return new IBMDSInventory(nodeInfo) ;
            }
            else return null;
       
        }catch(Exception ex){
            CLIDataCollector.logger.info("Exception with CLIInvFactory :: " + ex );
            return null;
        }
    }

}
