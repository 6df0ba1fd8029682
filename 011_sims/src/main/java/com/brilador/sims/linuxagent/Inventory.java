/*
 * Records the outcome of one data collection attempt for a system at a site and clears its pending
 * task type 1 probe schedule rows. UpdateDataCollectionStatus runs three statements in order on
 * the caller's connection: it updates the inventorymaster row, then the scheduler rows for each
 * type in the comma-separated inventory type list split by splitInventoryTypes, then runs a delete
 * on probescheduledetail. The delete is narrowed by probe ID when
 * ConsumerEngineThread.AgentProbeIDQueue holds an entry for the customer, system and site. An
 * SQLException is logged rather than thrown, and the connection is left open.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Inventory {

    public void UpdateDataCollectionStatus(int nSystemID, int nStatus, String strErrorDescription, String strInventoryType, String strCustomerName, Connection MySQLConn,int nSiteid)
    {

        Discovery.logger.trace("Start of UpdateDataCollectionStatus");
        try{

            // Both times are set from the database clock as formatted text (day/month/year,
            // 12-hour clock with AM/PM), not as a native date value.
            try (PreparedStatement stmt_updatecollectionstatus = MySQLConn.prepareStatement("Update inventorymaster set Datacollectiontime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DatacollectionStatus=? where Systemid=? and Siteid=?;")){

                stmt_updatecollectionstatus.setInt(1,nStatus);
                stmt_updatecollectionstatus.setInt(2,nSystemID);
                stmt_updatecollectionstatus.setInt(3,nSiteid);
                stmt_updatecollectionstatus.execute();

            }
            // For "'OS', HW" this gives ["OS", "HW"] and placeholders "?,?"; a null type gives one
            // null element, so the IN list is (NULL) and SQL matches no rows.
            List<String> listInventoryTypes = splitInventoryTypes(strInventoryType);
            String strTypePlaceholders = String.join(",", Collections.nCopies(listInventoryTypes.size(), "?"));
            try (PreparedStatement stmt_schedulerdata = MySQLConn.prepareStatement("Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), inProgress = 0, DataCollectionStatus = ?, errordescription=?  where Siteid =? and SystemID = ? and InventoryType in ("+strTypePlaceholders+");")){

                stmt_schedulerdata.setInt(1,nStatus);
                stmt_schedulerdata.setString(2,strErrorDescription);
                stmt_schedulerdata.setInt(3,nSiteid);
                stmt_schedulerdata.setInt(4,nSystemID);
                // Parameters 1 to 4 are fixed, so the types bind from index 5 upward.
                for (int i = 0; i < listInventoryTypes.size(); i++) {
                    stmt_schedulerdata.setString(5 + i, listInventoryTypes.get(i));
                }
                stmt_schedulerdata.execute();
            }

            // The key joins the customer name exactly as passed, the system ID and the site ID
            // with "$$SAPP$$", so a difference in case of the name misses the entry.
            if(ConsumerEngineThread.AgentProbeIDQueue.containsKey(strCustomerName+"$$SAPP$$"+nSystemID+"$$SAPP$$"+nSiteid)){
                try (PreparedStatement stmt_scheduledata = MySQLConn.prepareStatement("Delete from probescheduledetail where SiteID=? and ProbeID=? and ProbeSchedulerID=? and TaskTypeID = 1;")) {
                    stmt_scheduledata.setInt(1,nSiteid);
                    stmt_scheduledata.setInt(2, ConsumerEngineThread.AgentProbeIDQueue.get(strCustomerName+"$$SAPP$$"+nSystemID+"$$SAPP$$"+nSiteid));
                    // ProbeSchedulerID is matched against the system ID.
                    stmt_scheduledata.setInt(3, nSystemID);
                    stmt_scheduledata.executeUpdate();
                }
            }
            else{
                // Without a known probe ID, rows for every probe at the site with this scheduler
                // ID are deleted.
                try (PreparedStatement stmt_scheduledata = MySQLConn.prepareStatement("Delete from probescheduledetail where SiteID=? and ProbeSchedulerID=? and TaskTypeID = 1;")) {
                    stmt_scheduledata.setInt(1,nSiteid);
                    stmt_scheduledata.setInt(2, nSystemID);
                    stmt_scheduledata.executeUpdate();
                }
            }
        }catch (SQLException exe)
        {
            // A failure stops the remaining statements; any earlier statement is not undone here.
            Discovery.logger.error("Exception in UpdateDataCollectionStatus"+exe.getMessage(),exe);
        }
        Discovery.logger.trace("End of UpdateDataCollectionStatus");
    }

    /**
     * Splits on commas, trims each part and strips one enclosing pair of single quotes; the length
     * check keeps a lone "'" as it is.
     */
    private static List<String> splitInventoryTypes(String strInventoryType) {
        List<String> listTypes = new ArrayList<>();
        if (strInventoryType == null) {
            listTypes.add(null);
            return listTypes;
        }
        for (String strType : strInventoryType.split(",")) {
            String strValue = strType.trim();
            if (strValue.length() >= 2 && strValue.startsWith("'") && strValue.endsWith("'")) {
                strValue = strValue.substring(1, strValue.length() - 1);
            }
            listTypes.add(strValue);
        }
        return listTypes;
    }
}
