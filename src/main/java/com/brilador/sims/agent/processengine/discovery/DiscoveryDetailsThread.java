/*
 * Applies one discovered host's details to the inventory tables and sets up the agent job rows for
 * it. ProcessDiscoveryUpdate reads the stored manage state and may assign a config profile. It
 * then picks the MAC that pairs with the host's primary IP and rewrites the InventoryMaster row.
 * After that it syncs the probe mapping, the agent-upgrade records and the master-agent IP, and
 * returns a DiscoveryInfo holding the device ID, the original category and the system ID. When the
 * system has no agentjobinfo rows and its collection type is not 1, it calls PopulateAgentJobs,
 * which seeds agentjobsmaster and agentjobinfo and then removes some timers through
 * DeleteUnwantedTimersForLinuxAgent. All work runs on the caller's Connection and is keyed by site
 * ID and system ID.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.utils.JobsMasterConstant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * All methods are static and share the Connection passed in. No commit or rollback is issued here,
 * so whether the many writes below form one transaction depends on how the caller configured that
 * Connection.
 */
public class DiscoveryDetailsThread {
    
    /**
     * An nIsZombie of 0 writes SystemStatus 1, and any other value writes 0. An nProbeIDFromMQ of
     * 0 skips the data collector remap. customerName serves as a schema prefix for dcsystemmapping
     * and is also passed on. Statements open and close in sequence on the shared pStmt and rs, and
     * the finally block hands the last pair to DBConnection.closeAll.
     */
    public static DiscoveryInfo ProcessDiscoveryUpdate(HostDetails Host, int nSystemID, int nIsZombie,
            Connection Conn, int siteId, String customerName, int nProbeIDFromMQ)
            throws SQLException {
        
        DiscoveryInfo obj = new DiscoveryInfo();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Stays 0 when no InventoryMaster row exists. Only a stored 1 selects the UPDATE that
        // leaves HostName unchanged.
        int nHostNameUpdateStatus = 0;
        
        try {
            String strSQL = "";
            String strMacID = "";
            
            // The first reported MAC is the default and is refined below once the IP list is
            // checked. With no MACs it stays empty, so MacID is written as an empty string.
            if (Host.getMacIDVec() != null && Host.getMacIDVec().size() > 0) {
                strMacID = Host.getMacIDVec().get(0);
            }
            
            // -1 means no InventoryMaster row was found. That value matches neither branch below,
            // skips profile assignment and is stored on Host as the managed flag.
            int nManageNode = -1;
            strSQL = "Select HostNameUpdateStatus,ManageNode  from Inventorymaster where SiteID = ? and SystemID = ?";
            pStmt = Conn.prepareStatement(strSQL);
            pStmt.setInt(1, siteId);
            pStmt.setInt(2, nSystemID);
            rs = pStmt.executeQuery();
            
            if (rs.next()) {
                nHostNameUpdateStatus = rs.getInt("HostNameUpdateStatus");
                nManageNode = rs.getInt("ManageNode");
            }
            
            rs.close();
            pStmt.close();
            
            // An unmanaged node (0) is promoted to managed only when the host reports collection
            // status 1. A stored 1 is kept, and any other stored value passes through unchanged.
            if(nManageNode == 0) {
                if (Host.getnCollectionStatus() == 1) {
                    nManageNode = 1;
                    Discovery.logger.info("The Current Machine is UnManaged. But Moving to Managed::" + Host.getStrHostName());
                }else{
                    Discovery.logger.info("The Current Machine is Already UnManaged. But now also Un-Managed::" + Host.getStrHostName());
                }
            }else if(nManageNode == 1){
                Discovery.logger.info("The Current Machine is Already Managed::" + Host.getStrHostName());
            }
            
            // A profile is assigned only to managed nodes with no row yet in
            // inventoryschedulerdatatable, so systems already scheduled keep their current
            // ConfigProfileID.
            if (nManageNode == 1){
                
                int outputvalue = 0;
                pStmt = Conn.prepareStatement("SELECT count(siteid) as OutputValue FROM inventoryschedulerdatatable WHERE SiteID = ? and Systemid = ?");
                pStmt.setInt(1, siteId);
                pStmt.setInt(2, nSystemID);
                
                rs = pStmt.executeQuery();
                
                if (rs.next()) {
                    outputvalue = rs.getInt("OutputValue");
                }
                rs.close();
                pStmt.close();
                
                if(outputvalue == 0){
                    
                    String strConfigID = "";
                    // The database function returns the profile ID as text, and its literal
                    // arguments 1 and 1 are passed as they stand. This call and the two updates
                    // below bind Host.getnSystemID() rather than the nSystemID parameter.
                    pStmt = Conn.prepareStatement("select GetConfigProfileIDAndPopulate_Isdt(1,?,?,1)");
                    pStmt.setInt(1, siteId);
                    pStmt.setInt(2, Host.getnSystemID());
                    
                    rs = pStmt.executeQuery();
                    if (rs.next()) {
                        strConfigID = rs.getString(1);
                    }
                    rs.close();
                    pStmt.close();
                    
                    // Non-empty text is parsed as an int, and non-numeric text would make parseInt
                    // throw NumberFormatException. If the function returns no row the string stays
                    // empty and the profile falls back to ID 1.
                    if (strConfigID.length() > 0) {
                        pStmt = Conn.prepareStatement("UPDATE InventoryMaster SET ConfigProfileID = ?  where SiteID = ? and systemid = ?");
                        pStmt.setInt(1, Integer.parseInt(strConfigID));
                        pStmt.setInt(2, siteId);
                        pStmt.setInt(3, Host.getnSystemID());
                        pStmt.executeUpdate();
                        pStmt.close();
                    } else {
                        pStmt = Conn.prepareStatement("UPDATE InventoryMaster SET ConfigProfileID = 1 where SiteID = ? and systemid = ?");
                        pStmt.setInt(1, siteId);
                        pStmt.setInt(2, Host.getnSystemID());
                        pStmt.executeUpdate();
                        pStmt.close();
                    }
                }
            }
            
            // Host now carries the final manage state, which both UPDATE branches write to
            // ManageNode through getnIsManaged().
            Host.setnIsManaged(nManageNode);
            StringBuilder query = new StringBuilder();
            
            // The IP and MAC vectors are read as parallel lists. For IPs [x, y], MACs [A, B] and
            // primary IP y, indexOf gives 1 and MacID becomes B. If the sizes differ the first MAC
            // is used, and if the primary IP is absent the default chosen above is kept.
            if (Host.getIpAddressVec() != null && Host.getIpAddressVec().size() > 0) {
                
                if (Host.getIpAddressVec().contains(Host.getStrIPAddress())
                        && Host.getMacIDVec() != null && Host.getMacIDVec().size() > 0) {
                    int nMacIndex = Host.getIpAddressVec().indexOf(Host.getStrIPAddress());
                    if (Host.getIpAddressVec().size() == Host.getMacIDVec().size()) {
                        strMacID = Host.getMacIDVec().get(nMacIndex);
                    }else{
                        strMacID = Host.getMacIDVec().get(0);
                    }
                }
            }
            
            // With HostNameUpdateStatus 1 the HostName column is left out, so its stored value
            // survives. Otherwise HostName is overwritten with the original host name. Both
            // branches bind the same values, but every index after SystemName is shifted by one
            // (28 versus 29 parameters), so the column list and the setter indexes must be edited
            // together.
            if (nHostNameUpdateStatus == 1){
                // Every update resets ErrorDescription to ' --' and writes IsVPNClient as 1,
                // whatever the host reported.
                query.append("UPDATE InventoryMaster SET ErrorDescription=' --', IPAddress = ?,SystemName = ?, OriginalHostName = ?,")
                    .append("DomainName = ?,processorid = ?,IsDHCPEnabled = ?,MacID = ?,SystemStatus = ?,defaultgateway = ?,IsDomainController = ?")
                    .append(",IsVirtualMachine = ? ,FQDN = ?,IsVPNClient = ").append(1)
                    .append(", BIOSSerialNo=?, OSType=?")
                    .append(", DeviceCategoryID= if( (DeviceCategoryID=-1 or ?  =  ?  ) and OriginalDevicecategoryID !=?")
                    .append(",?,DeviceCategoryID), OriginalDevicecategoryID=? ,DeviceID=? ,AddressWidth = ? ,DataCollectionType = ?")
                    .append(",ManageNode = ? ,Manufacturer = ?, Model = ?,UUID = ?")
                    .append(" WHERE siteID = ? and ManageNode >=0  and SystemID = ?");
                
                pStmt = Conn.prepareStatement(query.toString());
                pStmt.setString(1, Host.getStrIPAddress());
                pStmt.setString(2, Host.getStrSystemName());
                pStmt.setString(3, Host.getStrOriginalHostName());
                pStmt.setString(4, Host.getStrDomainName());
                pStmt.setString(5, Host.getStrProcessorID());
                pStmt.setInt(6, Host.isbDHCPEnabled() ? 1 : 0);
                pStmt.setString(7, strMacID);
                pStmt.setInt(8, nIsZombie == 0 ? 1 : 0);
                pStmt.setString(9, Host.getStrGateWayIP());
                pStmt.setInt(10, Host.isbIsDomainController() ? 1 : 0);
                pStmt.setInt(11, Host.isbIsVirtualMachine() ? 1 : 0);
                pStmt.setString(12, Host.getStrFQDN());
                pStmt.setString(13, Host.getStrBiosSerialNo());
                pStmt.setString(14, Host.getStrOsName());
                
                // Parameters 15 to 18 feed the DeviceCategoryID if(). The column takes the host's
                // original category when the stored category is -1 or the host's original category
                // equals THIN_CLIENT, provided the stored OriginalDevicecategoryID is not
                // THIN_CLIENT; otherwise the stored category is kept. OriginalDevicecategoryID is
                // assigned after it in the SET list, so the condition reads the stored value.
                // Example: a stored category of -1 and a stored original that is not THIN_CLIENT
                // yield the host's original category.
                pStmt.setInt(15, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(16, DiscoveryEngine.THIN_CLIENT);
                pStmt.setInt(17, DiscoveryEngine.THIN_CLIENT);
                pStmt.setInt(18, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(19, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(20, Host.getnDeviceID());
                pStmt.setInt(21, Host.getnAddressWidth());
                pStmt.setInt(22, Host.getnCollectionType());
                pStmt.setInt(23, Host.getnIsManaged());
                pStmt.setString(24,Host.getStrManufacturer());
                pStmt.setString(25,Host.getStrModel());
                pStmt.setString(26,Host.getStrUUID());
                // The WHERE clause requires ManageNode >= 0, so a row stored with a negative
                // manage state is not updated, and a missing row means no update at all.
                pStmt.setInt(27, siteId);
                pStmt.setInt(28, nSystemID);
            } else {
                query.append("UPDATE InventoryMaster SET ErrorDescription=' --', IPAddress = ?,SystemName = ?, HostName = ?, OriginalHostName = ?,DomainName = ?,processorid = ?")
                    .append(",IsDHCPEnabled = ? ,MacID = ?,SystemStatus = ?,defaultgateway = ?,IsDomainController = ? ,IsVirtualMachine = ?,FQDN = ?,IsVPNClient = 1, BIOSSerialNo=?, OSType=?")
                    .append(", DeviceCategoryID= if( (DeviceCategoryID=-1 or ?  =  ?  ) and OriginalDevicecategoryID !=?,?,DeviceCategoryID), OriginalDevicecategoryID=? ,DeviceID=?")
                    .append(",AddressWidth = ?,DataCollectionType = ?,ManageNode = ? ,Manufacturer = ?, Model = ?, UUID = ? WHERE siteID = ? and ManageNode >=0 and SystemID = ?");

                pStmt = Conn.prepareStatement(query.toString());
                pStmt.setString(1, Host.getStrIPAddress());
                pStmt.setString(2, Host.getStrSystemName());
                pStmt.setString(3, Host.getStrOriginalHostName());
                pStmt.setString(4, Host.getStrOriginalHostName());
                pStmt.setString(5, Host.getStrDomainName());
                pStmt.setString(6, Host.getStrProcessorID());
                pStmt.setInt(7, Host.isbDHCPEnabled() ? 1 : 0);
                pStmt.setString(8, strMacID);
                pStmt.setInt(9, nIsZombie == 0 ? 1 : 0);
                pStmt.setString(10, Host.getStrGateWayIP());
                pStmt.setInt(11, Host.isbIsDomainController() ? 1 : 0);
                pStmt.setInt(12, Host.isbIsVirtualMachine() ? 1 : 0);
                pStmt.setString(13, Host.getStrFQDN());
                pStmt.setString(14, Host.getStrBiosSerialNo());
                pStmt.setString(15, Host.getStrOsName());
                // This is the same DeviceCategoryID binding as in the other branch, one index
                // later.
                pStmt.setInt(16, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(17, DiscoveryEngine.THIN_CLIENT);
                pStmt.setInt(18, DiscoveryEngine.THIN_CLIENT);
                pStmt.setInt(19, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(20, Host.getnOriginalDeviceCategoryID());
                pStmt.setInt(21, Host.getnDeviceID());
                pStmt.setInt(22, Host.getnAddressWidth());
                pStmt.setInt(23, Host.getnCollectionType());
                pStmt.setInt(24, Host.getnIsManaged());
                pStmt.setString(25,Host.getStrManufacturer());
                pStmt.setString(26,Host.getStrModel());
                pStmt.setString(27,Host.getStrUUID());
                pStmt.setInt(28, siteId);
                pStmt.setInt(29, nSystemID);
            }
            
            // Runs whichever UPDATE was prepared. The returned row count is not read.
            pStmt.executeUpdate();
            pStmt.close();

            Discovery.logger.debug("DiscoveryDetailsThread::Update Discovery Details through SystemID :: " + query);
            // Runs only after the InventoryMaster row has been rewritten on the same Connection.
            // The operation code 2 is passed as it stands.
            DiscoveryEngine.UpdateInventoryMasterOperation(2, nSystemID, Conn, siteId, customerName);
            
            //Update dcsystemmapping table if PROBEID sent from MQ
            if (nProbeIDFromMQ != 0) {  // nProbeIDFromMQ is DCID value
                // Rebinds the system to the reported DCID in the customer's schema and resets
                // MappedBy and RuleID to 0. Rows with IsCustomPoller other than 0 keep their
                // current DCID. Try-with-resources closes this statement separately from pStmt.
                try (PreparedStatement pst = Conn.prepareStatement("Update " + customerName + ".dcsystemmapping set DCID=?"
                    + ", MappedTime = now(), MappedBy = 0, RuleID = 0, TimePeriod = now()"
                    + " where SiteID=? and SystemID=? and IsCustomPoller=0")) {
                    pst.setInt(1, nProbeIDFromMQ); // nProbeIDFromMQ is DCID value
                    pst.setInt(2, siteId);
                    pst.setInt(3, nSystemID);
                    pst.executeUpdate();
                }
            }
            
            // An empty reported version skips the upgrade check. Collection type 4 compares
            // against the Linux agent version setting, and type 1 and every other type use the
            // standard agent version key.
            if (!Host.getStrVersion().isEmpty()) {
                pStmt = Conn.prepareStatement("select settingvalue from configsettings where settingkey=?");
                if (Host.getnCollectionType() == 1) {
                    pStmt.setString(1, "MIVIVIK_AGENT_VERSION");
                } else if (Host.getnCollectionType() == 4) {
                    pStmt.setString(1, "MIVIVIK_LINUXAGENT_VERSION");
                } else {
                    pStmt.setString(1, "MIVIVIK_AGENT_VERSION");
                }
                rs = pStmt.executeQuery();
    
                if (rs.next()) {
                    // The comparison ignores case. A match deletes any agentupgradedetails row for
                    // this site and system, and a mismatch or a missing setting row leaves that
                    // table untouched.
                    if (rs.getString("settingvalue").equalsIgnoreCase(Host.getStrVersion())) {
                        rs.close();
                        pStmt.close();
    
                        pStmt = Conn.prepareStatement("select SystemID from agentupgradedetails where SiteID = ? and SystemID = ?");
                        pStmt.setInt(1, siteId);
                        pStmt.setInt(2, nSystemID);
                        rs = pStmt.executeQuery();
    
                        if (rs.next()) {
                            rs.close();
                            pStmt.close();
                            pStmt = Conn.prepareStatement("Delete from agentupgradedetails where SiteID = ? and SystemID = ?");
                            pStmt.setInt(1, siteId);
                            pStmt.setInt(2, nSystemID);
                            pStmt.execute();
                        }
                    }
                }
                // JDBC defines close on an already-closed ResultSet or Statement as a no-op, so
                // these calls cover both the matched path, which closed the first pair, and the
                // unmatched paths.
                rs.close();
                pStmt.close();
            }

            // A zero count means this system's masteragent row holds a different IP or does not
            // exist. In that case the IP is rewritten and the PULL_MASTERAGENT_CONFIG jobs of the
            // mapped systems are reset to status 0.
            pStmt = Conn.prepareStatement("select count(systemid) as systemids from masteragent where ipaddress = ? and siteid = ? and systemid = ?");
            pStmt.setString(1, Host.getStrIPAddress());
            pStmt.setInt(2, siteId);
            pStmt.setInt(3, nSystemID);
            rs = pStmt.executeQuery();
            
            // COUNT always returns one row, so the else branch is taken when a row with this IP
            // already exists.
            if (rs.next() && rs.getInt("systemids") == 0) {
                rs.close();
                pStmt.close();
                
                String strSystemIdList = "";
                pStmt = Conn.prepareStatement("Update masteragent set ipaddress = ? where siteid = ? and systemid = ?");
                pStmt.setString(1, Host.getStrIPAddress());
                pStmt.setInt(2, siteId);
                pStmt.setInt(3, nSystemID);
                pStmt.executeUpdate();
                pStmt.close();
                
                // Collects every system mapped to the master agent whose own system ID is
                // nSystemID.
                pStmt = Conn.prepareStatement("select ma.systemid from mappedagents ma join masteragent masa on ma.siteid=masa.siteid and ma.masteragentid = masa.masteragentid where ma.siteid = ? and masa.systemid = ?");
                pStmt.setInt(1, siteId);
                pStmt.setInt(2, nSystemID);
                rs = pStmt.executeQuery();
                
                while (rs.next()) {
                    strSystemIdList += rs.getInt("systemid") + ",";
                }
                
                rs.close();
                pStmt.close();
                
                // The list is built with a trailing comma, so systems 11 and 12 give "11,12,"
                // trimmed to "11,12". An empty list skips the update, which avoids an empty IN ().
                if (strSystemIdList.length() > 0) {
                    strSystemIdList = strSystemIdList.substring(0, strSystemIdList.length() - 1);
                    pStmt = Conn.prepareStatement("Update agentjobinfo set status = 0 where timerid = ? and siteid = ? and systemid in (" + strSystemIdList + ")");
                    pStmt.setInt(1, JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant());
                    pStmt.setInt(2, siteId);
                    pStmt.executeUpdate();
                    pStmt.close();
                }
            } else {
                rs.close();
                pStmt.close();
            }
            
            // The returned DiscoveryInfo is filled only with these three values.
            obj.setnDeviceID(Host.getnDeviceID());
            obj.setnOriginalDeviceCategoryID(Host.getnOriginalDeviceCategoryID());
            obj.setnSystemID(nSystemID);
            //If already exists, then ignore
            strSQL = "Select systemid from agentjobinfo where siteid = ? and Systemid = ?";
            pStmt = Conn.prepareStatement(strSQL);
            pStmt.setInt(1, siteId);
            pStmt.setInt(2, nSystemID);
            rs = pStmt.executeQuery();
            
            // Jobs are seeded only for systems with no agentjobinfo row and a collection type
            // other than 1. Systems that already have rows are left alone.
            if (!rs.next() && Host.getnCollectionType() != 1) {
                PopulateAgentJobs(nSystemID, Conn, siteId, customerName, Host.getnCollectionType());
            }
            
            rs.close();
            pStmt.close();
        } finally {
            // Receives the last ResultSet and statement assigned. On the normal path they are
            // already closed; on an exception path this releases the pair that was open.
            DBConnection.closeAll(null, rs, pStmt);
        }
        
        return obj;
    }
    
    /**
     * Seeds two tables with separate checks. agentjobsmaster gets its type rows only if it has
     * none, and agentjobinfo gets its timer rows only if it has none, so an earlier partial run is
     * filled in only where rows are missing. An nAgentType other than 1 then strips the timers
     * listed below. From ProcessDiscoveryUpdate the type is never 1, so that removal runs whenever
     * agentjobinfo was just filled.
     */
    public static void PopulateAgentJobs(int nSystemID, Connection conn, int siteId, String customerName, int nAgentType)
            throws SQLException {
        
        Statement psStmt1 = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            String strQuery = "";
            //check in agentjobsmaster first. then do the insertion
            pStmt = conn.prepareStatement("Select Count(SystemID) as OutputValue from agentjobsmaster Where SiteID = ? and SystemID = ?;");
            pStmt.setInt(1, siteId);
            pStmt.setInt(2, nSystemID);
            rs = pStmt.executeQuery();
            
            if (rs.next() && rs.getInt("OutputValue") == 0) {
                // A single multi-row INSERT with one row per job type, 21 rows in all. The values
                // are ints taken from siteId, nSystemID and the constants, built into the text and
                // run through a plain Statement.
                StringBuilder insertQuery = new StringBuilder("Insert into agentjobsmaster (SiteID, SystemID, Type) values");
                psStmt1 = conn.createStatement();

                insertQuery.append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_RE_DISCOVERY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_FILE_INVENTORY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant()).append("),")
                        .append("(").append(siteId).append(",").append(nSystemID).append(",").
                        append(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant()).append(");");

                strQuery = insertQuery.toString();
                Discovery.logger.trace(insertQuery.toString());
                psStmt1.execute(strQuery);
                psStmt1.close();
            }
            
            rs.close();
            pStmt.close();
            
            pStmt = conn.prepareStatement("Select Count(SystemID) as OutputValue from agentjobinfo Where SiteID = ? and SystemID = ?;");
            pStmt.setInt(1, siteId);
            pStmt.setInt(2, nSystemID);
            rs = pStmt.executeQuery();
            
            // Timer rows are written only when none exist. A second Statement is created here and
            // closed after the insert.
            if (rs.next() && rs.getInt("OutputValue") == 0) {
                psStmt1 = conn.createStatement();
                rs.close();
                pStmt.close();
                // A setting value of 0 sets the flag to 1, so the PULL_AGENTDB_QUERY timer starts
                // enabled. A missing row or any other value leaves the flag at 0, which means
                // disabled.
                pStmt = conn.prepareStatement("Select SettingValue as OutputValue from configsettings Where settingkey='IS_AGENTDB_QUERY_PULL_AUTO_ENABLED';");
                rs = pStmt.executeQuery();
                
                int nAgentDBQueryPullFlag = 0;
                if(rs.next() && rs.getInt("OutputValue") == 0) {
                    nAgentDBQueryPullFlag = 1;
                }
                
                rs.close();
                pStmt.close();
                strQuery = "Insert into agentjobinfo (SiteID, SystemID, TimerID,Status) values ";
                
                // Walks timer IDs 1 to 32 and skips the Linux-only IDs, PERFORM_EXT_INVENTORY and
                // 31, which get no row. Of the rest, the IDs in the inner test get status 0,
                // PULL_AGENTDB_QUERY gets the flag above, and all others get 1. With siteId 5 and
                // nSystemID 42, an enabled ID n appends "(5,42,n,1),".
                for (int nIndex = 1; nIndex <= 32; nIndex++) {

                    if (nIndex != JobsMasterConstant.LINUX_INV_TABLEID_COLLECTION.GetJobsMasterConstant()
                            && nIndex != JobsMasterConstant.LINUX_GET_POLLERS_CONFIGURED.GetJobsMasterConstant()
                            && nIndex != JobsMasterConstant.LINUX_GET_POLLER_INSTANCE_CONFIGURED.GetJobsMasterConstant()
                            && nIndex != JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant()
                            && nIndex != 31) {

                        if (nIndex != JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant()
                                && nIndex != JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant()) {//Default enabled
                            if (nIndex == JobsMasterConstant.PULL_AGENTDB_QUERY.GetJobsMasterConstant()) {
                                strQuery += "(" + siteId + "," + nSystemID + "," + nIndex +
                                        "," + nAgentDBQueryPullFlag + "),";
                            } else {
                                strQuery += "(" + siteId + "," + nSystemID + "," + nIndex + ",1),";
                            }
                        } else {// Default disabled
                            strQuery += "(" + siteId + "," + nSystemID + "," + nIndex + ",0),";
                        }
                    }
                }
                
                // Drops the trailing comma left by the last appended tuple.
                strQuery = strQuery.substring(0, strQuery.length() - 1);
                psStmt1.execute(strQuery);
                psStmt1.close();
            
                // Right after insertion, removes from both agentjobinfo and agentjobsmaster the
                // listed timer types for agent types other than 1. Types that were never inserted
                // simply match no rows.
                if (nAgentType != 1) {
                    ArrayList<Integer> TimerListToDelete = new ArrayList<>();
                    TimerListToDelete.add(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_WUA_DETAILS.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                    TimerListToDelete.add(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant());
                    DeleteUnwantedTimersForLinuxAgent(TimerListToDelete, nSystemID, conn, siteId, customerName);
                }
            } else {
                rs.close();
                pStmt.close();
                pStmt = null;
            }
            
        } finally {
            DBConnection.closeStatement(psStmt1);
            DBConnection.closeAll(null, rs, pStmt);
        }
    }
    
    /**
     * Copies each agentjobsmaster row of the given types into agentjobsdetails with AgentRefID 0
     * and Status 0. It therefore depends on the master rows that PopulateAgentJobs writes, and a
     * type with no master row adds nothing.
     */
    public static void PopulateDetailsTable(ArrayList<Integer> TimerList, int nSystemID,
            Connection conn, int siteId, String customerName) throws SQLException {
        
        PreparedStatement psStmt = null;
        try {
            String strTimerList = "";
            // Builds an IN list, so [3, 7] becomes "(3,7)". An empty list yields only ")", which
            // the database rejects with an SQLException.
            for (int nTimerID : TimerList) {
                if (strTimerList.length() == 0) {
                    strTimerList += "(" + String.valueOf(nTimerID);
                } else {
                    strTimerList += "," + String.valueOf(nTimerID);
                }
            }
            strTimerList += ")";
            //Insert rows in details table
            psStmt = conn.prepareStatement("Insert into agentjobsdetails (AgentJobMasterID, AgentRefID, Status) "
                    + "Select AgentJobMasterID, 0,0 from agentjobsmaster where SiteID=? and SystemID=? and Type in " + strTimerList);
            
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, nSystemID);
            psStmt.execute();
        } 
        finally {
            DBConnection.closeStatement(psStmt);
        }
    }
    
    /**
     * Deletes the listed timer types for one system, from agentjobinfo first and agentjobsmaster
     * second. Each delete runs on its own, so if the second one fails the first stays applied
     * unless the caller's Connection is in a transaction.
     */
    public static void DeleteUnwantedTimersForLinuxAgent(ArrayList<Integer> TimerList, int nSystemID,
            Connection conn, int siteId, String customerName) throws SQLException {
        
        PreparedStatement psStmt = null;
        try {
            String strTimerList = "";
            
            // Builds the same IN list as in PopulateDetailsTable, so [4, 9] gives "(4,9)". The IDs
            // are ints, so the concatenated text holds only numbers and commas.
            for (int nTimerID : TimerList) {
                if (strTimerList.length() == 0) {
                    strTimerList += "(" + String.valueOf(nTimerID);
                } else {
                    strTimerList += "," + String.valueOf(nTimerID);
                }
            }
            
            strTimerList += ")";
            psStmt = conn.prepareStatement("Delete from agentjobinfo where SiteID = ? and SystemID = ? and TimerId in " + strTimerList);
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, nSystemID);
            psStmt.execute();
            psStmt.close();
            psStmt = conn.prepareStatement("Delete from agentjobsmaster where SiteID = ? and SystemID = ? and Type in " + strTimerList);
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, nSystemID);
            psStmt.execute();
            psStmt.close();
        } 
        finally {
            // Closes the second statement if the second delete threw. After normal completion it
            // is already closed.
            DBConnection.closeStatement(psStmt);
        }
    }
}
