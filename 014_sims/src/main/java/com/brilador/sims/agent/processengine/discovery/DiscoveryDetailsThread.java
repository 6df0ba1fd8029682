/*
 * Records the result of discovering one host in the database and seeds the job tables for a new
 * agent. ProcessDiscoveryUpdate reads two values from the host's InventoryMaster row: its manage
 * state and its host-name update status. It may promote the host to managed and give it a
 * configuration profile. It then rewrites the row from the HostDetails, moves the poller mapping
 * to this probe, clears a finished agent upgrade and refreshes the master-agent address.
 * PopulateAgentJobs inserts the agent's job types and timer rows, then calls PopulateDetailsTable
 * to add detail rows for the configuration-pull types. Every query is scoped by
 * DBConnection.nSiteID and runs on the caller's Connection.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.utils.JobsMasterConstant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static methods and no fields, so calls share nothing except the static site and probe
 * IDs read from DBConnection.
 */
public class DiscoveryDetailsThread {

    /**
     * Updates the InventoryMaster entry of a discovered device (IP address,
     * MacID, IsDHCP, manage state etc.). ManageNode: 0 = not managed,
     * 1 = managed; an unmanaged device whose collection status is 1 is moved
     * to managed.
     *
     */
    public static DiscoveryInfo ProcessDiscoveryUpdate(HostDetails Host, int nSystemID, Connection Conn) throws SQLException {
        // The DiscoveryInfo is filled only after every statement below succeeds; any SQLException
        // reaches the caller once the finally block has closed the statements.
        DiscoveryInfo obj = new DiscoveryInfo();
        // The plain queries below all reuse this one Statement, so each ResultSet is closed before
        // the next execute on it.
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int nHostNameUpdateStatus = 0;
        try {
            stmt = Conn.createStatement();
            String strSQL = "";
            String strMacID = "";
            String strIPAddress = "";

            // Only the first entry of each list is kept; a null or empty MAC list leaves MacID
            // written as an empty string.
            if (Host.getMacIDVec() != null && Host.getMacIDVec().size() > 0) {
                strMacID = (String) Host.getMacIDVec().get(0);
            }

            // With no IP list, the host's single address field is used instead.
            if (Host.getIpAddressVec() != null && Host.getIpAddressVec().size() > 0) {
                strIPAddress = (String) Host.getIpAddressVec().get(0);
            } else {
                strIPAddress = Host.getStrIPAddress();
            }

            //HostNameUpdateStatus decides below whether HostName gets overwritten with the original host name
            strSQL = "Select HostNameUpdateStatus from Inventorymaster where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;
            // If no row exists the status stays 0, so the branch that also rewrites HostName is
            // taken.
            rs = stmt.executeQuery(strSQL);
            if (rs.next()) {
                nHostNameUpdateStatus = rs.getInt("HostNameUpdateStatus");
            }
            rs.close();

            // -1 marks that no InventoryMaster row was found; it matches neither branch below and
            // is copied to the host unchanged.
            int nManageNode = -1;
            strSQL = "select ManageNode as OutputValue From Inventorymaster where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;
            rs = stmt.executeQuery(strSQL);
            if (rs.next()) {
                nManageNode = rs.getInt("OutputValue");
            }
            rs.close();

            // An unmanaged device is promoted only when its collection status is 1; a value other
            // than 0 or 1 is left as read and nothing is logged for it.
            if (nManageNode == 0) {
                if (Host.getnCollectionStatus() == 1) {
                    nManageNode = 1;
                    Discovery.logger.info("The Current Machine is UnManaged. But Moving to Managed::" + Host.getStrHostName());
                } else {
                    Discovery.logger.info("The Current Machine is Already UnManaged. But now also Un-Managed::" + Host.getStrHostName());
                }
            } else if (nManageNode == 1) {
                Discovery.logger.info("The Current Machine is Already Managed::" + Host.getStrHostName());
            }

            // A managed device with no rows in inventoryschedulerdatatable gets a configuration
            // profile from the database function; these queries key on the host's own ID from
            // Host.getnSystemID().
            if (nManageNode == 1) {
                int outputvalue = 0;
                String strTemp = "SELECT count(siteid) as OutputValue FROM inventoryschedulerdatatable WHERE SiteID = " + DBConnection.nSiteID + " and Systemid = " + Host.getnSystemID();
                rs = stmt.executeQuery(strTemp);
                if (rs.next()) {
                    outputvalue = rs.getInt("OutputValue");
                }
                rs.close();

                // Profile assignment runs only while the scheduler table has no rows for the
                // system.
                if (outputvalue == 0) {
                    String strConfigID = "";
                    strTemp = "select GetConfigProfileIDAndPopulate_Isdt(1," + DBConnection.nSiteID + "," + Host.getnSystemID() + ", 1)";
                    rs = stmt.executeQuery(strTemp);
                    if (rs.next()) {
                        strConfigID = rs.getString(1);
                    }
                    rs.close();

                    // If the function returns no row the ID stays empty and profile 1 is written;
                    // a returned ID is concatenated unquoted, so it must be numeric text.
                    if (strConfigID.length() > 0) {
                        strTemp = "UPDATE InventoryMaster SET ConfigProfileID = " + strConfigID + "  where SiteID = " + DBConnection.nSiteID + " and systemid = " + Host.getnSystemID();
                        stmt.executeUpdate(strTemp);
                    } else {
                        strTemp = "UPDATE InventoryMaster SET ConfigProfileID = 1 where SiteID = " + DBConnection.nSiteID + " and systemid = " + Host.getnSystemID();
                        stmt.executeUpdate(strTemp);
                    }
                }
            }
            // This must run before the UPDATE text is built, because both variants read
            // getnIsManaged() to fill the ManageNode column.
            Host.setnIsManaged(nManageNode);
            // Values are bound in order to the ? placeholders; each variant adds exactly as many
            // entries as its SQL has placeholders (13).
            ArrayList<String> params = new ArrayList<String>();
            // With status 1, HostName is left as stored and UUID is written; otherwise HostName is
            // reset to the original host name and UUID is not touched.
            if (nHostNameUpdateStatus == 1) {
                // DeviceCategoryID takes the host's original category only if the row's
                // OriginalDevicecategoryID is not THIN_CLIENT and either the stored category is -1
                // or the host reports THIN_CLIENT. Otherwise the stored category is kept. For
                // example, stored -1 and host 7, neither being THIN_CLIENT, gives 7, while stored
                // 3 and host 7 keeps 3. Booleans and numbers are concatenated into the text,
                // strings are bound, and IsVPNClient is written as 1. The ManageNode >= 0
                // condition leaves rows with a negative ManageNode unchanged.
                strSQL = "UPDATE InventoryMaster SET ErrorDescription=' --', IPAddress = ?,"
                        + "SystemName = ?, OriginalHostName = ?,"
                        + "DomainName = ?,"
                        + "processorid = ?,"
                        + "IsDHCPEnabled = " + Host.isbDHCPEnabled() + ","
                        + "MacID = ?,"
                        + "SystemStatus = 1,"
                        + "defaultgateway = ?,"
                        + "IsDomainController = " + Host.isbIsDomainController() + ","
                        + "IsVirtualMachine = " + Host.isbIsVirtualMachine() + ","
                        + "FQDN = ?,"
                        + "IsVPNClient = " + (true ? 1 : 0) + ", BIOSSerialNo=?, "
                        + "OSType=?, DeviceCategoryID= if( (DeviceCategoryID=-1 or " + Host.getnOriginalDeviceCategoryID() + "=" + DiscoveryEngine.THIN_CLIENT + ") and OriginalDevicecategoryID != " + DiscoveryEngine.THIN_CLIENT + "," + Host.getnOriginalDeviceCategoryID() + ",DeviceCategoryID), OriginalDevicecategoryID=" + Host.getnOriginalDeviceCategoryID() + ""
                        + ",DeviceID=" + Host.getnDeviceID() + ",AddressWidth = " + Host.getnAddressWidth() + ",DataCollectionType = " + Host.getnCollectionType() + ""
                        + ",ManageNode = " + Host.getnIsManaged() + " ,Manufacturer = ?, Model = ?,"
                        + "UUID = ? "
                        + "WHERE siteID = " + DBConnection.nSiteID + " and ManageNode >=0  and SystemID = " + nSystemID;
                // The order mirrors the placeholders, from IPAddress first to UUID last.
                params.add(strIPAddress);
                params.add(Host.getStrSystemName());
                params.add(Host.getStrOriginalHostName());
                params.add(Host.getStrDomainName());
                params.add(Host.getStrProcessorID());
                params.add(strMacID);
                params.add(Host.getStrGateWayIP());
                params.add(Host.getStrFQDN());
                params.add(Host.getStrBiosSerialNo());
                params.add(Host.getStrOsName());
                params.add(Host.getStrManufacturer());
                params.add(Host.getStrModel());
                params.add(Host.getStrUUID());
            } else {
                strSQL = "UPDATE InventoryMaster SET ErrorDescription=' --', IPAddress = ?,"
                        + "SystemName = ?, HostName = ?, "
                        + "OriginalHostName = ?,"
                        + "DomainName = ?,"
                        + "processorid = ?,"
                        + "IsDHCPEnabled = " + Host.isbDHCPEnabled() + ","
                        + "MacID = ?,"
                        + "SystemStatus = 1,"
                        + "defaultgateway = ?,"
                        + "IsDomainController = " + Host.isbIsDomainController() + ","
                        + "IsVirtualMachine = " + Host.isbIsVirtualMachine() + ","
                        + "FQDN = ?,"
                        + "IsVPNClient = " + (true ? 1 : 0) + ", BIOSSerialNo=?, "
                        + "OSType=?, DeviceCategoryID= if( (DeviceCategoryID=-1 or " + Host.getnOriginalDeviceCategoryID() + "=" + DiscoveryEngine.THIN_CLIENT + ") and OriginalDevicecategoryID != " + DiscoveryEngine.THIN_CLIENT + "," + Host.getnOriginalDeviceCategoryID() + ",DeviceCategoryID), OriginalDevicecategoryID=" + Host.getnOriginalDeviceCategoryID() + ""
                        + ",DeviceID=" + Host.getnDeviceID() + ",AddressWidth = " + Host.getnAddressWidth() + ",DataCollectionType = " + Host.getnCollectionType() + ""
                        + ",ManageNode = " + Host.getnIsManaged() + " ,Manufacturer = ?, Model = ? "
                        + "WHERE siteID = " + DBConnection.nSiteID + " and ManageNode >=0 and SystemID = " + nSystemID;
                // The original host name is bound twice, filling both HostName and
                // OriginalHostName.
                params.add(strIPAddress);
                params.add(Host.getStrSystemName());
                params.add(Host.getStrOriginalHostName());
                params.add(Host.getStrOriginalHostName());
                params.add(Host.getStrDomainName());
                params.add(Host.getStrProcessorID());
                params.add(strMacID);
                params.add(Host.getStrGateWayIP());
                params.add(Host.getStrFQDN());
                params.add(Host.getStrBiosSerialNo());
                params.add(Host.getStrOsName());
                params.add(Host.getStrManufacturer());
                params.add(Host.getStrModel());
            }

            Discovery.logger.info("DiscoveryDetailsThread::Update Discovery Details through SystemID :: " + strSQL);
            // Every parameter is bound with setString, including null values from the host
            // getters.
            pstmt = Conn.prepareStatement(strSQL);
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            pstmt.executeUpdate();
            pstmt.close();

            // Reuses the shared Statement while no ResultSet from it is open.
            DiscoveryEngine.UpdateInventoryMasterOperation(2, nSystemID, stmt);
            rs = stmt.executeQuery("select DCID from dcsystemmapping where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID);

            // If the mapping names another probe it is moved to this one (DBConnection.nProbeID)
            // and its mapping time is reset. Rows flagged as custom pollers are excluded by the
            // WHERE clause, and a missing mapping is only logged.
            if (rs.next()) {
                if (rs.getInt("DCID") != DBConnection.nProbeID) {
                    // The ResultSet is closed before another statement runs on the same Statement,
                    // because JDBC keeps only one open ResultSet per Statement.
                    rs.close();
                    stmt.execute("update dcsystemmapping set DCID = " + DBConnection.nProbeID
                            + ", MappedTime = now(), MappedBy = 0, RuleID = 0, TimePeriod = now() where SiteID = " + DBConnection.nSiteID
                            + " and SystemID=" + nSystemID + " and isCustomPoller=0");
                } else {
                    rs.close();
                }
            } else {
                rs.close();
                Discovery.logger.error("System not found in DCInformer- SystemID-" + nSystemID);
            }
            // An empty version skips this block, and getStrVersion() must not return null. If the
            // version matches the configured agent version, ignoring case, the system's pending
            // agentupgradedetails row is deleted.
            if (!Host.getStrVersion().isEmpty()) {
                rs = stmt.executeQuery("select settingvalue from configsettings where settingkey='MIVIVIK_AGENT_VERSION'");
                if (rs.next()) {
                    if (rs.getString("settingvalue").equalsIgnoreCase(Host.getStrVersion())) {
                        rs.close();
                        rs = stmt.executeQuery("select SystemID from agentupgradedetails where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID);
                        if (rs.next()) {
                            stmt.execute("Delete from agentupgradedetails where  SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID);
                        }
                        rs.close();
                    } else {
                        rs.close();
                    }
                } else {
                    rs.close();
                }
            }
            // Counts masteragent rows for this system whose address equals the host's single
            // address field, while the update below writes strIPAddress, which is the first list
            // entry when the list has one.
            pstmt = Conn.prepareStatement("select count(systemid) as systemids from masteragent where ipaddress = ? and siteid = " + DBConnection.nSiteID + " and systemid = " + nSystemID);
            pstmt.setString(1, Host.getStrIPAddress());
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // A count of 0 means the stored address differs or no row exists. The address is
                // then rewritten, and every agent mapped under this master agent has its
                // PULL_MASTERAGENT_CONFIG job status set to 0.
                if (rs.getInt("systemids") == 0) {

                    rs.close();
                    String strSystemIdList = "";
                    // The count statement is closed before pstmt is reassigned, since the finally
                    // block closes only the last one.
                    pstmt.close();
                    pstmt = Conn.prepareStatement("Update masteragent set ipaddress = ? where siteid = " + DBConnection.nSiteID + " and systemid = " + nSystemID);
                    pstmt.setString(1, strIPAddress);
                    pstmt.executeUpdate();
                    rs = stmt.executeQuery("select ma.systemid from mappedagents ma join masteragent masa on ma.siteid=masa.siteid and ma.masteragentid = masa.masteragentid where ma.siteid = " + DBConnection.nSiteID + " and masa.systemid = " + nSystemID);

                    while (rs.next()) {
                        // Builds a comma list of IDs: mapped agents 12 and 15 give "12,15,", and
                        // the trailing comma is cut below to leave "12,15".
                        strSystemIdList += rs.getInt("systemid") + ",";
                    }
                    //close resultset
                    rs.close();
                    // With no mapped agents the update is skipped, so the IN list is never empty.
                    if (strSystemIdList.length() > 0) {
                        strSystemIdList = strSystemIdList.substring(0, strSystemIdList.length() - 1);
                        stmt.executeUpdate("Update agentjobinfo set status = 0 where timerid = " + JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant() + " and siteid = " + DBConnection.nSiteID + " and systemid in (" + strSystemIdList + ")");
                    }
                } else {
                    rs.close();
                }
            }
            // The returned object carries only these three values, taken from the host after its
            // manage state was set.
            obj.setnDeviceID(Host.getnDeviceID());
            obj.setnOriginalDeviceCategoryID(Host.getnOriginalDeviceCategoryID());
            obj.setnSystemID(nSystemID);
        } finally {
            // pstmt may already be closed here; null is passed as the connection because the
            // Connection belongs to the caller.
            DBConnection.closeStatement(pstmt);
            DBConnection.closeAll(null, rs, stmt);
        }
        return obj;
    }

    /**
     * This function will make the required entries in agentjobsmaster and
     * agentjobinfo for the given system
     *
     */
    public static void PopulateAgentJobs(int nSystemID, Connection conn) throws SQLException {
        Statement psStmt1 = null;
        try {
            // One multi-row INSERT creates 21 job types for the system, one row per (site, system,
            // type constant); nothing checks for existing rows first.
            StringBuilder insertQuery = new StringBuilder("Insert into agentjobsmaster (SiteID, SystemID, Type) values");
            String strQuery = "";
            psStmt1 = conn.createStatement();
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_RE_DISCOVERY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_FILE_INVENTORY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant()).append("),")
                    .append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant()).append(");");

            strQuery = insertQuery.toString();
            Discovery.logger.trace(insertQuery.toString());
            // The statement is shared by both inserts in this method and is closed in the finally
            // block.
            psStmt1.execute(strQuery);

            // Timer IDs are taken as the integers 1 to 26, each getting one agentjobinfo row. The
            // custom registry, both policy analyzer and custom WMI timers start at status 0, all
            // others at 1. At ID n the loop appends "(site,system,n,1)," or the same tuple ending
            // in 0.
            strQuery = "Insert into agentjobinfo (SiteID, SystemID, TimerID,Status) values ";
            for (int nIndex = 1; nIndex <= 26; nIndex++) {
                if (nIndex == JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant() || nIndex == JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant() || nIndex == JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant() || nIndex == JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()) {
                    strQuery = strQuery + "(" + DBConnection.nSiteID + "," + nSystemID + "," + nIndex + "," + 0 + "),";
                } else {
                    strQuery = strQuery + "(" + DBConnection.nSiteID + "," + nSystemID + "," + nIndex + "," + 1 + "),";
                }
            }
            // Drops the trailing comma left by the last tuple.
            strQuery = strQuery.substring(0, strQuery.length() - 1);

            psStmt1.execute(strQuery);

            // These ten configuration-pull types get agentjobsdetails rows. The detail insert
            // selects from agentjobsmaster, so it must run after the first insert above.
            ArrayList<Integer> TimerList = new ArrayList<Integer>();
            TimerList.add(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
            TimerList.add(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant());

            PopulateDetailsTable(TimerList, nSystemID, conn);
        } finally {
            DBConnection.closeStatement(psStmt1);
        }
    }

    /**
     * This function will make the required entries in agentjobsdetails for the
     * given timer types of the system
     *
     */
    public static void PopulateDetailsTable(ArrayList<Integer> TimerList, int nSystemID, Connection conn) throws SQLException {
        Statement stmt1 = null;
        try {
            // Builds an SQL list such as "(5,7,9)" from [5,7,9], adding the opening parenthesis
            // with the first ID; TimerList must not be empty, since with no IDs the string is only
            // ")".
            String strTimerList = "";

            for (Iterator<Integer> it = TimerList.iterator(); it.hasNext();) {
                int nTimerID = it.next();
                if (strTimerList.length() == 0) {
                    strTimerList = strTimerList + "(" + String.valueOf(nTimerID);
                } else {
                    strTimerList = strTimerList + "," + String.valueOf(nTimerID);
                }
            }
            strTimerList = strTimerList + ")";

            // Copies one detail row, with AgentRefID 0 and Status 0, for every agentjobsmaster row
            // of this system whose Type is in the list; two master rows of one type give two
            // detail rows.
            String strQuery = "Insert into agentjobsdetails (AgentJobMasterID, AgentRefID, Status) "
                    + "Select AgentJobMasterID, 0,0 from agentjobsmaster "
                    + "where SystemId =" + nSystemID + " and SiteId=" + DBConnection.nSiteID + " and Type in " + strTimerList;
            stmt1 = conn.createStatement();
            stmt1.execute(strQuery);
        } finally {
            DBConnection.closeStatement(stmt1);
        }
    }
}
