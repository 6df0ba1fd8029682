/*
 * Refreshes, for one customer database connection, the pending agent work rows in agentjobsdetails
 * and rebuilds static concurrent maps that other threads read, each keyed by the customer name,
 * the separator "$$SAPP$$" and a system or scheduler id. run() drives a fixed sequence: a one-time
 * load of parameter IDs whose values need decryption, an optional reload of inventory schema maps,
 * then the job processors that delete and reinsert detail rows, the configuration pulls, and
 * finally the map builders that read those rows back. The methods defined here catch and log their
 * own exceptions, so one failing step usually lets the next one run, while an exception escaping
 * any step ends run() early. The setters must be called before run(), which hands the connection
 * to DBConnection.closeConnection when it ends.
 */
package com.brilador.sims.agent.jobprocessing;

import com.Ostermiller.util.Base64;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.utils.JobsMasterConstant;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.pririnia.security.encryption.EncryptionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Worker whose setters receive the customer name, site id and connection before run(); until they
 * are called the customer is "ims" and the site is 1, and without a connection run() logs an
 * exception from its first query and does nothing else.
 */
public class JobSchedularEngineWorkerThread extends WorkerParameters {

    /**
     * Holds, per customer$$SAPP$$schedularid, either the JSON of a JobData written by
     * ProcessAutomationJob or the comma-joined parameter values written by FillJobsInfo; for a key
     * both write, whichever ran last wins.
     */
    public static Map<String, String> AutomationJobMap = new ConcurrentHashMap<String, String>();
    /**
     * Holds the JSON job data of automation jobs whose type is 16004, as a list per
     * customer$$SAPP$$schedularid; entries are appended on every pass and never removed here, so a
     * job still pending across passes gains one more copy each time.
     */
    public static Map<String, ArrayList<String>> AutomationADDMMap = new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * Per customer$$SAPP$$systemid, a raw map from an Integer job Type or TimerID to the list of
     * AgentRefID strings for that Type, or to null for timer keys; PrimaryMapObject rebuilds it
     * and ProcessSlaveDownloadJob adds to it afterwards.
     */
    public static Map<String, Map> PrimaryJobMap = new ConcurrentHashMap<>();
    public static Map<String, ArrayList<CustomeInventoryInfo>> MapCustomClassInvListObj = new ConcurrentHashMap<String, ArrayList<CustomeInventoryInfo>>();
    public static Map<String, ArrayList<CustomeInventoryInfo>> MapCustomRegistryInvListObj = new ConcurrentHashMap<String, ArrayList<CustomeInventoryInfo>>();
    /**
     * Used as a set: the value is always an empty string and only the presence of a
     * customer$$SAPP$$systemid key matters.
     */
    public static Map<String, String> xmppEnabledSystemMap = new ConcurrentHashMap<String, String>();
    /**
     * Raw map from customer$$SAPP$$schedularid$$SAPP$$systemid to the JobData built by
     * ProcessPatchMgmtJobMapFill; keys are overwritten on later passes but never removed here.
     */
    public static Map PatchMgmtMap = new ConcurrentHashMap<String, JobData>();
    /**
     * The name "ims" is special: while DBConnection.nProbeID is 1, any other customer name
     * switches the probe lookup to DBConnection.GetVirtualProbeID.
     */
    private String customerName = "ims";
    private String threadName = "";
    /**
     * Bound into most site-filtered queries of this class; the static helpers take their site as a
     * parameter or from DBConnection.nSiteID instead.
     */
    private int siteId = 1;
    /**
     * Supplied by setConnection and handed to DBConnection.closeConnection when run() ends,
     * whether or not a step failed.
     */
    private Connection conn = null;

    /**
     * ColumnID values in imsprofilevalues; getSubscriptionProfile selects only these IDs and
     * routes each row to the matching field of the subscription account or the proxy details.
     */
    public static final int COLID_PROXYIP = 153;
    public static final int COLID_PROXYPORT = 154;
    public static final int COLID_PROXYUSER = 155;
    public static final int COLID_PROXYPASSWORD = 156;
    public static final int COLID_USERNAME = 157;
    public static final int COLID_PASSWORD = 158;
    public static final int COLID_EMAILADDRESS = 160;

    @Override
    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }

    @Override
    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    @Override
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void run() {
        Discovery.logger.info("JobSchedularEngineWorker Thread started :: " + customerName);
        PreparedStatement pStmt = null;
        ResultSet rs1 = null;
        int nIsInventorySchemaPullRequired = 0;
        try {
            // The flag is set to true before the list is filled, so later workers that see it skip
            // the fill even when this fill logged an error.
            if (!JobSchedularEngine.bIsPasswordDecryptionRequuiredMapFilled) {
                JobSchedularEngine.bIsPasswordDecryptionRequuiredMapFilled = true;
                FillPassWordDecryptionReuiredParamIDList(conn);
            }

            // A stored value of 1 forces a schema reload: removing the customer's cached entry
            // makes the check below call FillInventorySchemaMaps, and writing 0 back makes the
            // request one-shot. Any other value, or a missing row, leaves the cached schema as it
            // is.
            pStmt = conn.prepareStatement("select settingvalue from configsettings where settingkey = 'IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED';");
            rs1 = pStmt.executeQuery();
            if (rs1.next()) {
                nIsInventorySchemaPullRequired = rs1.getInt("settingvalue");
                if (nIsInventorySchemaPullRequired == 1) {
                    JobSchedularEngine.invSchemaStatusMap.remove(customerName);
                    pStmt = conn.prepareStatement("Update configsettings set settingvalue = 0 where settingkey = 'IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED';");
                    pStmt.executeUpdate();
                }
            }
            DBConnection.closeAll(null, rs1, pStmt);

            // The argument -1 means all systems. The maps are built only when this customer has no
            // cached entry: on its first pass, after the forced reload above, or after an earlier
            // fill stored nothing because it failed.
            if (!JobSchedularEngine.invSchemaStatusMap.containsKey(customerName)) {
                FillInventorySchemaMaps(conn, customerName, -1);
            }

            // Runs on every pass regardless of the cache, so systems added since the schema was
            // loaded still get a schema pull row.
            PopulateSystemsReadyForInvSchemaPull(conn, customerName);
            int probeId = 1;

            // Same probe selection as in ProcessInventoryJob; a result of -1 from the virtual
            // lookup skips only the configuration pull, and all later steps still run.
            if (DBConnection.nProbeID == 1
                    && !customerName.equalsIgnoreCase("ims")) {
                probeId = DBConnection.GetVirtualProbeID(customerName, conn);
            } else {
                probeId = DBConnection.nProbeID;
            }

            if (probeId != -1) {
                ConfigurationPullPopulation.PopulateConfigurationPull(conn, siteId, probeId);
            }

            // Order matters: the job processors rewrite agentjobsdetails before PrimaryMapObject
            // reads the rows with status 0 back, and ProcessSlaveDownloadJob must follow
            // PrimaryMapObject because the latter first drops every PrimaryJobMap key of this
            // customer.
            ProcessAutomationJob(conn);
            ProcessInventoryJob(conn);
            ProcessDownloadJob(conn);
            ProcessMasterAgentInfo(conn);
            JobUtils.UpdateRegsitryConfigMap(conn, customerName);
            ConfigurationPullPopulation.UpdatePatchDeployDetailsMap(conn, siteId, customerName);
            // The detail rows for the patch job types are written first, then the JobData for the
            // same kind of jobs is cached in PatchMgmtMap.
            ProcessPatchMgmtJob(conn);
            ProcessPatchMgmtJobMapFill(conn);
            ConfigurationPullPopulation.UpdateProdcutKeyMap(conn);
            ConfigurationPullPopulation.UpdateDatabaseQueryMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateAgentConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdatePerformanceConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateEventLogConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.PopualtePolicyAnalyzerPackage(conn, siteId, customerName);
            ConfigurationPullPopulation.PopualteUserDefinedPolicyAnalyzerPackage(conn, siteId, customerName);
            ConfigurationPullPopulation.PopulateAgentDefaultProfile(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateUSBWhitelistingMap(conn, siteId, customerName);
            PrimaryMapObject(conn, customerName);
            ProcessAgentUpgrade(conn);
            // Placed after PrimaryMapObject so the MASTER_SW_STATUS_UPDATE entries it adds survive
            // that method's removal of the customer's keys.
            ProcessSlaveDownloadJob(conn, customerName);
            PopulateXmppEnabledSystemsMap(conn);
            fillAgentProbe(conn);
            // Runs last, so it is reached only when no earlier step let an exception escape to the
            // catch below.
            JobProcessor.UpdateSelfHealthTimerStatus(2, 2008, conn, siteId, customerName);

            DBConnection.closeConnection(conn);
        } catch (Exception ex) {
            Discovery.logger.error("Exception in JobSchedularEngineWorker " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeConnection(conn);
            DBConnection.closeAll(null, rs1, pStmt);
        }
    }

    /**
     * Builds, for every system with pending detail rows or pending timers, a map of job Type to
     * AgentRefID list plus TimerID keys, and merges it into PrimaryJobMap. It is static, so the
     * caller passes the connection and the customer name used in the keys.
     */
    public static void PrimaryMapObject(Connection conn, String customerName) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try {
            Map AgentLocalMap = null;
            int nSystemID = -1;
            ArrayList<String> agentReferID = new ArrayList<>();
            Map AgentTempMap = null;
            int nTempType = -1;

            // This removes only this customer's keys before its entries are rebuilt.
            PrimaryJobMap.keySet().removeIf(k -> k.startsWith(customerName + "$$SAPP$$"));

            // Rows come ordered by system, then Type, which the grouping below relies on. Example:
            // rows (5,7,"a,b"), (5,7,"c"), (5,9,"d"), (6,7,"e") give system 5 the map {7:[a,b,c],
            // 9:[d]}, stored when the row for system 6 arrives, and system 6 the map {7:[e]},
            // stored after the loop.
            psStmt = conn.prepareStatement("select master.systemid as SystemID , master.type as Type, det.Agentrefid "
                    + " as AgentRefID from  agentjobsdetails det inner join agentjobsmaster master  where det.agentjobmasterid"
                    + " = master.agentjobmasterid and status = 0 order by master.systemid, Type, AgentRefID");
            rs = psStmt.executeQuery();
            while (rs.next()) {
                // A change of SystemID flushes the finished map of the previous system before
                // starting an empty one for the new system.
                if ((nSystemID == -1) || (nSystemID != rs.getInt("SystemID"))) {
                    if (AgentLocalMap != null) {
                        // If the key already exists, putAll merges the new Type keys into the
                        // stored map in place, replacing the lists of Types present in both.
                        if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                            AgentTempMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + nSystemID);
                            AgentTempMap.putAll(AgentLocalMap);
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentTempMap);
                        } else {
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentLocalMap);
                        }
                    }
                    nSystemID = rs.getInt("SystemID");
                    // Resetting the Type makes the first row of the new system always start a new
                    // list, even if its Type equals the last Type of the previous system.
                    nTempType = -1;
                    AgentLocalMap = new HashMap<>();

                }
                // A row with the same Type as the previous row extends the list already stored
                // under that Type. AgentRefID values are split on commas; a null AgentRefID
                // throws, which the catch below logs and which ends the rebuild with the systems
                // stored so far left in place.
                if ((nTempType != -1) && (nTempType == rs.getInt("Type"))) {
                    agentReferID.addAll(Arrays.asList(rs.getString("AgentRefID").split(",")));
                } else {
                    agentReferID = new ArrayList<>();
                    agentReferID.addAll(Arrays.asList(rs.getString("AgentRefID").split(",")));
                    nTempType = rs.getInt("Type");
                }
                AgentLocalMap.put(rs.getInt("Type"), agentReferID);
            }

            rs.close();
            psStmt.close();
            psStmt = null;

            // Flushes the last system, which the loop never reaches; nSystemID stays -1 when the
            // query returned no rows, so nothing is stored then.
            if (AgentLocalMap != null && nSystemID != -1) {
                if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                    AgentTempMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + nSystemID);
                    AgentTempMap.putAll(AgentLocalMap);
                    PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentTempMap);
                } else {
                    PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentLocalMap);
                }
            }

            nSystemID = -1;
            AgentLocalMap = null;
            // The second pass adds TimerID keys to the same per-system maps. It has no ORDER BY,
            // yet a system whose rows arrive in separate runs is still combined, because each
            // flush merges into the entry already stored; a TimerID equal to a Type from the first
            // pass replaces that Type's list with null.
            psStmt = conn.prepareStatement("select TimerID , SystemID from agentjobinfo where status = 0 and TimerID not in (1,2,3,4,5,7,8,10,20,22,23)");
            rs = psStmt.executeQuery();
            while (rs.next()) {
                if ((nSystemID == -1) || (nSystemID != rs.getInt("SystemID"))) {
                    if (AgentLocalMap != null) {
                        if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                            AgentTempMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + nSystemID);
                            AgentTempMap.putAll(AgentLocalMap);
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentTempMap);
                        } else {
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentLocalMap);
                        }
                    }
                    nSystemID = rs.getInt("SystemID");
                    AgentLocalMap = new HashMap<>();
                }
                // The null value means the key carries no AgentRefIDs; only its presence is
                // recorded.
                AgentLocalMap.put(rs.getInt("TimerID"), null);
            }

            rs.close();
            psStmt.close();
            psStmt = null;

            if (AgentLocalMap != null && nSystemID != -1) {
                if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                    AgentTempMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + nSystemID);
                    AgentTempMap.putAll(AgentLocalMap);
                    PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentTempMap);
                } else {
                    PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentLocalMap);
                }
            }
        } catch (Exception ex) {
            Discovery.logger.error("Exception in Mapping PrimaryJobObject" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }
        Discovery.logger.info("PrimaryMapObject:: Exit");
    }

    /**
     * Runs three passes, for ProbeScheduleDetail.monitoringid 1, 2 and 3, queuing
     * PERFORM_HW_INVENTORY, PERFORM_SW_INVENTORY and PERFORM_CUSTOM_INVENTORY respectively. In
     * each pass every selected system (managed, not in progress for that inventory type, scheduled
     * on this probe) has its detail rows for that job type deleted and gets one new row,
     * AgentRefID 0 and status 0, per matching agentjobsmaster entry.
     */
    public void ProcessInventoryJob(Connection conn) {

        final int PERFORM_HW_INVENTORY = JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant();
        final int PERFORM_SW_INVENTORY = JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant();
        final int PERFORM_CUSTOM_INVENTORY = JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant();
        final int PULL_CUSTOM_REGISTRY_CONFIG = JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant();
        final int PULL_CUSTOM_WMI_CONFIG = JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant();

        int probeId = 1;
        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        StringBuilder sbQuery = new StringBuilder();
        try {
            // Same probe rule as run(): a customer other than "ims" on probe 1 uses its virtual
            // probe id, otherwise the global probe id is used.
            if (DBConnection.nProbeID == 1
                    && !customerName.equalsIgnoreCase("ims")) {
                probeId = DBConnection.GetVirtualProbeID(customerName, conn);
            } else {
                probeId = DBConnection.nProbeID;
            }
            // GROUP BY ProbeSchedulerID, which the join makes equal to the SystemID, returns each
            // system once per pass even when it matches several joined rows.
            sbQuery.append("SELECT InventoryMaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster, ")
                    .append("probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm,inventoryschedulerdatatable invschdata  where  ajm.systemid = Inventorymaster.systemid and ")
                    .append(" ajm.type = 7 AND invschdata.systemid = InventoryMaster.systemid  and invschdata.siteid = inventorymaster.siteid and ")
                    .append(" invschdata.inprogress=0 and  iad.SiteID = InventoryMaster.SiteID AND iad.SystemID = InventoryMaster.SystemID AND ")
                    .append(" InventoryMaster.siteid = ? ")
                    .append(" AND inventorymaster.ManageNode = 1 and InventoryMaster.systemid = ProbeScheduleDetail.ProbeSchedulerID")
                    .append(" and ProbeScheduleDetail.TaskTypeID = 1 and ProbeScheduleDetail.TaskCategoryID = 5 and ProbeScheduleDetail.ProbeID = ?")
                    .append(" and  ProbeScheduleDetail.monitoringid =1 and invschdata.InventoryType = ProbeScheduleDetail.monitoringid group by ProbeScheduleDetail.ProbeSchedulerID");
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, probeId);
            rs = psStmt.executeQuery();
            // This pass has no per-row try, so an SQLException on one system ends the method and
            // skips the software and custom passes; the software pass below catches per row and
            // moves on.
            while (rs.next()) {
                psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join AgentJobsMaster am on am.agentjobmasterid = aj.agentjobmasterid where  am.siteid =  ? and systemid = ? and Type = ?");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, PERFORM_HW_INVENTORY);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster  where Siteid = ? and  Systemid = ? and type = ?");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, PERFORM_HW_INVENTORY);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
            }

            rs.close();
            psStmt.close();
            psStmt = null;

            sbQuery = new StringBuilder();
            // Same selection as the first pass except that monitoringid is 2, feeding the software
            // inventory job.
            sbQuery.append("SELECT InventoryMaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster,")
                    .append(" probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm,inventoryschedulerdatatable invschdata  where  invschdata.systemid = InventoryMaster.SystemID")
                    .append(" AND invschdata.SiteID = InventoryMaster.SiteID and  ajm.systemid = Inventorymaster.systemid and invschdata.inprogress=0 and ")
                    .append(" ajm.type = 7 AND iad.SiteID = InventoryMaster.SiteID AND iad.SystemID = InventoryMaster.SystemID AND ")
                    .append(" InventoryMaster.siteid = ? ")
                    .append(" AND inventorymaster.ManageNode = 1 and InventoryMaster.systemid = ProbeScheduleDetail.ProbeSchedulerID")
                    .append(" and ProbeScheduleDetail.TaskTypeID = 1 and ProbeScheduleDetail.TaskCategoryID = 5 and ProbeScheduleDetail.ProbeID = ?")
                    .append(" and  ProbeScheduleDetail.monitoringid =2 and invschdata.InventoryType = ProbeScheduleDetail.monitoringid group by ProbeScheduleDetail.ProbeSchedulerID");
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, probeId);
            rs = psStmt.executeQuery();
            while (rs.next()) {
                try {

                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join AgentJobsMaster am on am.agentjobmasterid = aj.agentjobmasterid where  am.siteid =  ? and systemid = ? and Type = ?");
                    psStmt1.setInt(1, siteId);
                    psStmt1.setInt(2, rs.getInt("SystemID"));
                    psStmt1.setInt(3, PERFORM_SW_INVENTORY);
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                    psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster  where Siteid = ? and  Systemid = ? and type = ?");
                    psStmt1.setInt(1, siteId);
                    psStmt1.setInt(2, rs.getInt("SystemID"));
                    psStmt1.setInt(3, PERFORM_SW_INVENTORY);
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                    // For systems with an entry in HostToCredentialMap the software job is deleted
                    // and reinserted again, this time matched only by type and SystemID, so master
                    // rows of that system under any site are reset as well.
                    if (ConfigurationPullPopulation.HostToCredentialMap.containsKey(customerName + "$$SAPP$$" + rs.getInt("SystemID"))) {
                        psStmt1 = conn.prepareStatement("delete details.* from agentjobsdetails details inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.type = ? and master.SystemID = ?");
                        psStmt1.setInt(1, PERFORM_SW_INVENTORY);
                        psStmt1.setInt(2, rs.getInt("SystemID"));
                        psStmt1.execute();
                        psStmt1.close();
                        psStmt1 = null;
                        psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster  where type = ? and Systemid = ?");
                        psStmt1.setInt(1, PERFORM_SW_INVENTORY);
                        psStmt1.setInt(2, rs.getInt("SystemID"));
                        psStmt1.execute();
                        psStmt1.close();
                        psStmt1 = null;
                    }
                } catch (SQLException ex1) {
                    Discovery.logger.error("Exception in Jobscheduler while performing SW_Inventory" + ex1.getMessage(), ex1);
                    if (psStmt1 != null) {
                        psStmt1.close();
                        psStmt1 = null;
                    }
                }
            }

            rs.close();
            psStmt.close();
            psStmt = null;

            sbQuery = new StringBuilder();
            // Third pass, monitoringid 3; each selected system also gets its registry and WMI
            // configuration pull rows rebuilt.
            sbQuery.append("SELECT InventoryMaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster, ")
                    .append("probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm, inventoryschedulerdatatable invschdata  where  ajm.systemid = Inventorymaster.systemid and ")
                    .append(" ajm.type = 7 AND iad.SiteID = InventoryMaster.SiteID  and invschdata.Systemid =iad.Systemid AND iad.SystemID = InventoryMaster.SystemID AND ")
                    .append(" InventoryMaster.siteid = ?")
                    .append(" AND inventorymaster.ManageNode = 1 and InventoryMaster.systemid = ProbeScheduleDetail.ProbeSchedulerID")
                    .append(" and ProbeScheduleDetail.TaskTypeID = 1 and ProbeScheduleDetail.TaskCategoryID = 5 and ProbeScheduleDetail.ProbeID = ? and invschdata.inprogress=0 ")
                    .append(" and  ProbeScheduleDetail.monitoringid =3 and invschdata.InventoryType = ProbeScheduleDetail.monitoringid group by ProbeScheduleDetail.ProbeSchedulerID");
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, probeId);

            rs = psStmt.executeQuery();
            while (rs.next()) {

                psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join AgentJobsMaster am on am.agentjobmasterid = aj.agentjobmasterid where  am.siteid =  ? and systemid = ? and Type = ?");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, PERFORM_CUSTOM_INVENTORY);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster  where Siteid = ? and  Systemid = ? and type = ?");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, PERFORM_CUSTOM_INVENTORY);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;

                // Registry and WMI configuration pull rows are cleared first, so a system whose
                // profile lookups below yield nothing ends up with none of them.
                psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj  inner join AgentJobsMaster am on am.AgentJobMasterID  = aj.AgentJobMasterID where am.siteid = ? and am.systemid = ? and  am.Type in ( ?, ?)");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, PULL_CUSTOM_REGISTRY_CONFIG);
                psStmt1.setInt(4, PULL_CUSTOM_WMI_CONFIG);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;

                // The procedure writes the session variable @ProfileID, read back by the next
                // SELECT; both must run on this same connection because MySQL user variables are
                // per session. The third argument 1 feeds the registry pull here, and 2, below,
                // the WMI pull.
                psStmt1 = conn.prepareStatement("{call getconfigprofileid(?,?,?, @ProfileID)}");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, 1);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = conn.prepareStatement("select @ProfileID");
                rs1 = psStmt1.executeQuery();
                // An empty ProfileID skips the insert; a null one makes length() throw, which the
                // outer catch logs and which ends the whole method.
                if (rs1.next() && rs1.getString(1).length() > 0) {

                    String strProfileID = rs1.getString(1);
                    rs1.close();
                    psStmt1.close();
                    psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where siteid = ? and Systemid = ? and type = ?");
                    // The profile id becomes the AgentRefID of the registry pull row, set as a
                    // string.
                    psStmt1.setString(1, strProfileID);
                    psStmt1.setInt(2, siteId);
                    psStmt1.setInt(3, rs.getInt("SystemID"));
                    psStmt1.setInt(4, PULL_CUSTOM_REGISTRY_CONFIG);
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                } else {
                    rs1.close();
                    psStmt1.close();
                    psStmt1 = null;
                }

                // Same lookup with argument 2, whose profile id goes to the PULL_CUSTOM_WMI_CONFIG
                // row.
                psStmt1 = conn.prepareStatement("{call getconfigprofileid(?,?,?, @ProfileID)}");
                psStmt1.setInt(1, siteId);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.setInt(3, 2);
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = conn.prepareStatement("select @ProfileID");
                rs1 = psStmt1.executeQuery();
                if (rs1.next() && rs1.getString(1).length() > 0) {

                    String strProfileID = rs1.getString(1);
                    rs1.close();
                    psStmt1.close();
                    psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where siteid = ? and Systemid = ? and type = ?");
                    psStmt1.setString(1, strProfileID);
                    psStmt1.setInt(2, siteId);
                    psStmt1.setInt(3, rs.getInt("SystemID"));
                    psStmt1.setInt(4, PULL_CUSTOM_WMI_CONFIG);
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                } else {
                    rs1.close();
                    psStmt1.close();
                    psStmt1 = null;
                }
            }

            rs.close();
            psStmt.close();
            psStmt = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception Process Inventory Job" + ex.getMessage(), ex);
        } finally {
            // Both pairs are passed to closeAll even after an exception, since either statement
            // may still be open at that point.
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeAll(null, rs1, psStmt1);
        }
    }

    /**
     * Builds a JobData for each pending job of types 10025, 10027, 10064 and 10065 on VPN-client
     * systems of this site and stores it in PatchMgmtMap. Only type 10065 gets a subscription
     * account, proxy details, an approved patch list and its job parameters; the other types carry
     * just the scalar fields.
     */
    public void ProcessPatchMgmtJobMapFill(Connection conn) {
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        Statement stmt1 = null;
        ResultSet rs1 = null;
        String strSQLTemp = "";

        try {

            stmt1 = conn.createStatement();

            // GROUP_CONCAT of monitoringid gives InventoryTypes as a comma list, for example "1,2"
            // for a job scheduled with two inventory types; rows come ordered by JobPriority.
            psStmt1 = conn.prepareStatement("SELECT  j.SystemID as SystemID, j.SchedularID as SchedularID,jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, group_concat(p.monitoringid) as InventoryTypes, j.TaskID FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, inventorymaster master " + " where j.SiteID =  ? and jtm.jobtypeid = j.JobTypeID and j.status=0 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3"
                    + " and p.MonitoringID != 4   and master.systemid = j.systemid and master.siteid = j.siteid and master.isvpnclient = 1 and j.JobTypeID in (10025,10027,10064,10065) " + " group by p.ProbeSchedulerID order by j.JobPriority");
            psStmt1.setInt(1, siteId);
            rs = psStmt1.executeQuery();
            while (rs.next()) {
                long lJobtypeID = rs.getLong("JobTypeID");
                // A new JobData per row, so jobs never share parameter or patch state.
                JobData Job = new JobData();
                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));
                Job.setStrInventoryTypes(rs.getString("InventoryTypes"));
                Job.setlTaskID(rs.getLong("TaskID"));
                if (lJobtypeID == 10065) {
                    strSQLTemp = "";
                    SubscriptionAccount objSubscriptAccount = new SubscriptionAccount();
                    ServerInfo objProxydetails = new ServerInfo();
                    // Fills the two objects passed in, since the method returns nothing; they stay
                    // empty when the system has no profile mapping.
                    getSubscriptionProfile(conn, rs.getInt("SystemID"), objSubscriptAccount, objProxydetails, siteId);
                    Job.setProxySettings(objProxydetails);
                    Job.setSubscriptAccount(objSubscriptAccount);
                    ArrayList<DataMap> vecDeployPatchIDs = new ArrayList<>();
                    // Patch ids and package names are appended to this fresh list in deploy
                    // priority order.
                    getApprovedPatches(conn, rs.getInt("SystemID"), vecDeployPatchIDs, siteId);
                    Job.setVecDeployPatches(vecDeployPatchIDs);
                }

                if (lJobtypeID == 10065) {
                    long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                    if (lConsiderTaskID == 0) {
                        strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID ="
                                + rs.getInt("SchedularID") + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                    } else {
                        strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID ="
                                + rs.getInt("SchedularID") + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                    }

                    // The SQL is built by concatenating the int SchedularID and siteId; stmt1 is
                    // reused for every job and its result set closed after each.
                    rs1 = stmt1.executeQuery(strSQLTemp);
                    while (rs1.next()) {
                        JobParamValues JobParam = new JobParamValues();
                        JobParam.setLParamID(rs1.getLong("JobParamID"));
                        JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                        JobParam.setStrParamNames(rs1.getString("ParamNames"));
                        JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                        Job.setVecJobParams(JobParam);
                    }
                    rs1.close();
                }

                // Entries stay in the map after their job leaves status 0, since nothing here
                // removes keys.
                PatchMgmtMap.put(customerName + "$$SAPP$$" + rs.getInt("SchedularID") + "$$SAPP$$" + rs.getInt("SystemID"), Job);

            }

            rs.close();
            rs = null;
            psStmt1.close();
            psStmt1 = null;

        } catch (Exception ex) {
            Discovery.logger.error("Exception in ProcessPatchMgmtJobMapFill" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt1);
            DBConnection.closeAll(null, rs1, stmt1);
        }

    }

    /**
     * For each pending automation job on a VPN-client system whose type is outside the excluded
     * list and whose system has a PERFORM_AUTOMATION_JOB master, replaces that master's detail
     * rows with one holding the SchedularID, then caches the job's JobData as JSON.
     */
    public void ProcessAutomationJob(Connection conn) {

        final int PERFORM_AUTOMATION_JOB = JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant();
        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        try {
            psStmt = conn.prepareStatement("SELECT j.TaskID as TaskID, j.systemid As SystemID,j.schedularid as SchedularID, ajm.agentjobmasterid as AgentJobMasterID, j.jobtypeID as JobsTypeID"
                    + " FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, agentjobsmaster ajm , inventorymaster im where "
                    + " j.SiteID = ? and jtm.jobtypeid = j.JobTypeID and  j.status=0 and j.Status <> 3"
                    + " and p.ProbeSchedulerID=j.Jobid  and p.Tasktypeid=3 and p.MonitoringID != 4  and im.SystemID = j.SystemID AND im.IsVPNClient = 1 AND "
                    + " j.JobTypeID not in (17013, 17014, 10063, 10019, 10058, 10025, 10027, 10037, 10064, 10065) and "
                    + " ajm.Type = ? and ajm.systemid = j.systemid " + " group by p.ProbeSchedulerID order by j.JobPriority, j.schedularid;");
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, PERFORM_AUTOMATION_JOB);
            rs = psStmt.executeQuery();
            // Jobs of one system share its master row, so each iteration deletes the previous
            // job's row. Example: schedulers 11 and 12 on the same system, in that order, leave
            // only the row for 12 in agentjobsdetails, while both still get a map entry.
            while (rs.next()) {
                psStmt1 = conn.prepareStatement("DELETE  FROM  agentjobsdetails  WHERE  agentjobmasterid  = ? ");
                psStmt1.setInt(1, rs.getInt("AgentJobMasterID"));
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;

                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails ( Agentjobmasterid, AgentRefID, Status ) values (?,?,0);");
                psStmt1.setInt(1, rs.getInt("AgentJobMasterID"));
                psStmt1.setInt(2, rs.getInt("SchedularID"));
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;

                // GetAutomationJobData returns an empty JobData rather than null when nothing
                // matches or it fails, so serialization still proceeds.
                JobData objData = GetAutomationJobData(conn, rs.getInt("schedularid"), rs.getInt("TaskID"));
                ObjectMapper objMap = new ObjectMapper();
                String strData = objMap.writeValueAsString(objData);

                // Jackson writes at least "{}" for an object, so strData is not empty here and the
                // choice rests on JobsTypeID: 16004 goes to AutomationADDMMap, any other type to
                // AutomationJobMap.
                if (strData.length() > 0 && rs.getInt("JobsTypeID") != 16004) {
                    AutomationJobMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid"), strData);
                } else {
                    ArrayList<String> JobConfigList = null;
                    if (strData.length() > 0) {
                        // The list for an existing key is fetched and appended to rather than
                        // replaced.
                        if (AutomationADDMMap.containsKey(customerName + "$$SAPP$$" + rs.getString("schedularid"))) {
                            JobConfigList = AutomationADDMMap.get(customerName + "$$SAPP$$" + rs.getString("schedularid"));
                            JobConfigList.add(strData);
                            AutomationADDMMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid"), JobConfigList);
                        } else {
                            JobConfigList = new ArrayList<>();
                            JobConfigList.add(strData);
                            AutomationADDMMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid"), JobConfigList);
                        }
                    }
                }

            }

            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ProcessAutomationJob " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            // psStmt1 is non-null here only when an exception hit between its prepare and its
            // close.
            DBConnection.closeStatement(psStmt1);
        }
    }

    /**
     * Static loader, not called by run(), that maps customer$$SAPP$$schedularid to the
     * comma-joined parameter values of jobs in status 0, 2 or 3, writing into the same
     * AutomationJobMap that ProcessAutomationJob fills with JSON.
     */
    public static void FillJobsInfo(Connection conn, String customerName) {

        PreparedStatement psStmt = null;
        ResultSet rs = null;
        try {
            psStmt = conn.prepareStatement("SELECT jd.schedularid, group_concat(jk.jobparamvalue) as ParamValue FROM  jobdetails jd inner join jobsmasterlookup jk on "
                    + " jd.schedularid = jk.schedularid  where  jd.status in (0,2,3) group by jk. schedularid order by jk.jobparamid ");

            rs = psStmt.executeQuery();
            while (rs.next()) {
                AutomationJobMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid"), rs.getString("ParamValue"));
            }
            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in FillJobsInfo" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }
    }

    /**
     * For every system with a pending patch job of the listed types, replaces its
     * PERFORM_PATCH_MGMT_JOBS detail rows with one holding the SchedularID. When a system has
     * several such jobs each iteration deletes the previous row, so the last one in JobPriority
     * order remains. Only SQLException is caught, so any other exception escapes to run() and ends
     * the pass.
     */
    public void ProcessPatchMgmtJob(Connection conn) {
        final int PERFORM_PATCH_MGMT_JOBS = JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant();
        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        try {
            psStmt
                    = conn.prepareStatement("SELECT  distinct(j.systemid) As SystemID, j.SchedularID as SchedularID FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, inventorymaster im where"
                            + " j.SiteID = ? and jtm.jobtypeid = j.JobTypeID and  j.status=0 and j.Status <> 3"
                            + " and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3 and p.MonitoringID != 4  and im.SystemID = j.SystemID AND im.IsVPNClient = 1 AND "
                            + " j.JobTypeID in (10025, 10027, 10037, 10064, 10065) group by p.ProbeSchedulerID order by j.JobPriority;");
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();

            while (rs.next()) {
                psStmt1 = conn.prepareStatement("delete details.* from agentjobsdetails details inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.type = ? and master.SystemID = ?");
                psStmt1.setInt(1, PERFORM_PATCH_MGMT_JOBS);
                psStmt1.setInt(2, rs.getInt("SystemID"));
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where type = ? and Systemid = ?");
                psStmt1.setString(1, rs.getString("SchedularID"));
                psStmt1.setInt(2, PERFORM_PATCH_MGMT_JOBS);
                psStmt1.setInt(3, rs.getInt("SystemID"));
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
            }

            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;
        } catch (SQLException ex) {
            Discovery.logger.error("Exception in ProcessPatchmgmtJob" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeStatement(psStmt1);
        }
    }

    /**
     * Queues software packages up to a budget: MAX_SOFTWARE_PACKAGE_COUNT, or 1000 when the
     * setting is missing, minus the packages already busy, floored at 0.
     */
    public void ProcessDownloadJob(Connection conn) {

        final int PULL_DOWNLOAD_CONFIG = JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant();
        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        int nMaxPkgLimit = 1000;

        try {
            psStmt = conn.prepareStatement("select settingvalue from configsettings where settingkey = 'MAX_SOFTWARE_PACKAGE_COUNT'");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                nMaxPkgLimit = rs.getInt("settingvalue");
            }
            rs.close();
            psStmt.close();

            psStmt = conn.prepareStatement("select count(*) as output from swinformer where status in(2,3) or inprogress=1");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                // Rows with status 2 or 3, or in progress, use up the budget. Example: a setting
                // of 50 with 48 such rows leaves 2; with 60 rows the result -10 is raised to 0
                // below, and LIMIT 0 returns no rows, so nothing is queued.
                nMaxPkgLimit -= rs.getInt("output");
            }
            rs.close();
            psStmt.close();

            if (nMaxPkgLimit < 0) {
                nMaxPkgLimit = 0;
            }

            // Called before the selection query so the swinformer rows it may touch are seen by
            // that query.
            ConfigurationPullPopulation.PopulateDownloadJobs(conn, siteId, customerName);
            // For each site and master agent only the highest softwareid with status 0 is taken,
            // joined to a managed VPN-client system with systemstatus 1; the budget is an int
            // concatenated into the LIMIT clause.
            psStmt = conn.prepareStatement("select ma.systemid as SystemID,s.filename,s.checksum,s.softwareid,s.softwaretype from swinformer s "
                    + " inner join masteragent ma on ma.siteid=s.siteid and ma.masteragentid=s.masteragentid "
                    + " inner join (select siteid,masteragentid,max(softwareid) as softwareid from swinformer where status=0 and siteid=?"
                    + " group by siteid,masteragentid) tmp "
                    + " on s.siteid=tmp.siteid and s.masteragentid=tmp.masteragentid and s.softwareid=tmp.softwareid "
                    + " inner join inventorymaster i on i.siteid=tmp.siteid and i.systemid=ma.systemid "
                    + " where i.managenode=1 and i.isvpnclient=1 and i.systemstatus=1 "
                    + " order by ma.systemid limit " + nMaxPkgLimit);
            psStmt.setInt(1, siteId);
            int nSystemID = -1;
            rs = psStmt.executeQuery();
            while (rs.next()) {
                // Rows are sorted by SystemID, so the delete runs once per system, on its first
                // row, and every row adds one insert; a system reached through two master agents
                // ends with two rows.
                if (nSystemID != rs.getInt("SystemID")) {
                    nSystemID = rs.getInt("SystemID");
                    psStmt1 = conn.prepareStatement("delete details.* from agentjobsdetails details inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.type = ? and master.SystemID = ?");
                    psStmt1.setInt(1, PULL_DOWNLOAD_CONFIG);
                    psStmt1.setInt(2, rs.getInt("SystemID"));
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                }
                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where type = ? and Systemid = ?");
                psStmt1.setString(1, rs.getString("softwareid"));
                psStmt1.setInt(2, PULL_DOWNLOAD_CONFIG);
                psStmt1.setInt(3, rs.getInt("SystemID"));
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
            }

            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ProcessDownloadJob " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeStatement(psStmt1);
        }
    }

    /**
     * Removes all PERFORM_AGENT_UPGRADE detail rows of the site and then rebuilds them, with
     * AgentRefID set to DBConnection.strWindowsInstallerName when datacollectiontype is 1 and
     * strLinuxInstallerName otherwise. If the insert fails after the delete, the site has no
     * upgrade rows until the next pass.
     */
    public void ProcessAgentUpgrade(Connection conn) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try {
            int nSettingUpgradeValue = 0;
            // A missing row leaves 0, which selects the path that uses agentupgradedetails.
            psStmt = conn.prepareStatement("SELECT SettingValue AS OutputValue FROM configsettings WHERE settingkey = 'FORCE_AGENT_UPGRADE'");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                nSettingUpgradeValue = rs.getInt("OutputValue");
            }
            rs.close();
            psStmt.close();
            psStmt = null;
            psStmt = conn.prepareStatement("delete ajd from agentjobsdetails ajd inner join AgentJobsMaster ajm on ajm.AgentJobMasterID  = ajd.AgentJobMasterID  where  siteID = ?  and Type = ?");
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
            psStmt.execute();
            psStmt.close();
            psStmt = null;

            // With the setting at 1, every system of the site whose AgentVersion differs from the
            // version setting matching its datacollectiontype is queued; otherwise only systems
            // listed in agentupgradedetails are.
            if (nSettingUpgradeValue == 1) {
                psStmt = conn.prepareStatement("insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)"
                        + " select AgentJobMasterId, if(sys.datacollectiontype = 1, ?, ?) as installerName, 0 from Agentjobsmaster ajm"
                        + " inner join (SELECT iad.SiteID, iad.`SystemID` AS SystemID, im.datacollectiontype FROM imsagentdetails iad , `configsettings` cs, inventorymaster im"
                        + " WHERE iad.SiteID = im.SiteID and iad.SystemID = im.SystemID and iad.`AgentVersion` <> `cs`.`SettingValue` AND cs.`SettingKEY` = if(im.datacollectiontype = 1, 'MIVIVIK_AGENT_VERSION', 'MIVIVIK_LINUXAGENT_VERSION') AND iad.`SiteID` = ?)"
                        + " sys on ajm.SiteID = sys.SiteID and ajm.SystemID = sys.SystemID where ajm.type =?");
                psStmt.setString(1, DBConnection.strWindowsInstallerName);
                psStmt.setString(2, DBConnection.strLinuxInstallerName);
                psStmt.setInt(3, siteId);
                psStmt.setInt(4, JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
                psStmt.execute();
                psStmt.close();
                psStmt = null;
            } else {
                psStmt = conn.prepareStatement("insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)"
                        + " select AgentJobMasterId, if(im.datacollectiontype= 1, ?, ? ) as installerName, 0 from Agentjobsmaster ajm inner join inventorymaster im on"
                        + " ajm.SiteID = im.SiteID and ajm.SystemID = im.SystemID inner join agentupgradedetails aud on ajm.SiteId = aud.SiteID"
                        + " and ajm.SystemId = aud.SystemID where ajm.siteid = ? and ajm.Type =?");
                psStmt.setString(1, DBConnection.strWindowsInstallerName);
                psStmt.setString(2, DBConnection.strLinuxInstallerName);
                psStmt.setInt(3, siteId);
                psStmt.setInt(4, JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
                psStmt.execute();
                psStmt.close();
                psStmt = null;
            }
        } catch (SQLException ex) {
            Discovery.logger.error("Exception in ProcessAgentUpgrade " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }
    }

    /**
     * Loads the scalar fields and parameters of one pending job by scheduler and task id.
     * Parameter IDs in PasswordDecryptionRequiredParamIDList are decrypted with this customer's
     * key path and then Base64-encoded; all others pass through as stored. The result holds the
     * SchedularID in its job id field, and that value also selects the parameter rows.
     */
    private JobData GetAutomationJobData(Connection conn, int nSchedularID, int nTaskID) {
        JobData Job = new JobData();
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            String strSQLTemp = "";
            String strPreventAgentJobs = "10025,10027,10037,10064,10065";
            String strTemp = "";
            String strSQL = "SELECT  jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, group_concat(p.monitoringid) as InventoryTypes, j.TaskID "
                    + "FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p  where "
                    + "j.SiteID = " + siteId + " and jtm.jobtypeid = j.JobTypeID and j.status=0 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3 and p.MonitoringID != 4 and j.SchedularID= " + nSchedularID + ""
                    + " and j.JobTypeID not in (" + strPreventAgentJobs + ") and TaskID = " + nTaskID + " group by p.ProbeSchedulerID order by j.JobPriority limit 2";
            // The SQL is built by concatenating siteId, the scheduler id and the task id, all
            // ints.
            rs = stmt.executeQuery(strSQL);
            // LIMIT 2 allows a second row, which overwrites the scalar fields set by the first and
            // runs the parameter query again.
            while (rs.next()) {
                long lJobtypeID = rs.getLong("JobTypeID");
                Job.setLJobID(nSchedularID);
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));
                // Column 6 is the GROUP_CONCAT of monitoringid, read by position because it has
                // the alias InventoryTypes.
                Job.setStrInventoryTypes(rs.getString(6));
                Job.setlTaskID(rs.getLong("TaskID"));
                Discovery.logger.trace("AgentJobsCheck::: Priority --  " + Job.getLPriority());
                Discovery.logger.trace("AgentJobsCheck::: InventoryTypes --  " + Job.getStrInventoryTypes());

                long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                if (lConsiderTaskID == 0) {
                    strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID ="
                            + Job.getLJobID() + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                } else {
                    strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID ="
                            + Job.getLJobID() + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                }

                rs1 = stmt1.executeQuery(strSQLTemp);
                while (rs1.next()) {
                    JobParamValues JobParam = new JobParamValues();
                    JobParam.setLParamID(rs1.getLong("JobParamID"));
                    // The cast to int makes contains() box an Integer, matching the Integer
                    // elements added by FillPassWordDecryptionReuiredParamIDList; a boxed Long
                    // would never equal them. The list is filled at the start of run(), before
                    // this method can be reached.
                    if (JobSchedularEngine.PasswordDecryptionRequiredParamIDList.contains((int) rs1.getLong("JobParamID"))) {
                        strTemp = Base64.encode(EncryptionUtil.decrypt(JobUtils.getAESPath(customerName, 2), rs1.getString("JobParamValue")));
                    } else {
                        strTemp = rs1.getString("JobParamValue");
                    }
                    // For automation job 10001, param 1 has every $ replaced by DOLLAR_SAPP.
                    if ((JobParam.getLParamID() == 1) && (Job.getLJobTypeID() == 10001)) {
                        JobParam.setStrParamValues(strTemp.replace("$", "DOLLAR_SAPP"));
                    } else {
                        JobParam.setStrParamValues(strTemp);
                    }
                    JobParam.setStrParamNames(rs1.getString("ParamNames"));
                    JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                    Job.setVecJobParams(JobParam);
                }
                rs1.close();
            }
            rs.close();

        } catch (Exception ex) {
            Discovery.logger.error("Exception in GetAutomationJobData " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);
        }
        return Job;
    }

    /**
     * Maps customer$$SAPP$$systemid to the MasterAgentInfo built by ProcessMasterAgentInfo.
     */
    public static Map MasterAgentDetails = new ConcurrentHashMap();

    /**
     * Also sets the static JobProcessor.bXMPPStatus for this site, then adds a key for each system
     * whose timer profile has TimerID 43 set to 1; keys of systems that stop matching are not
     * removed here.
     */
    private void PopulateXmppEnabledSystemsMap(Connection conn) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try {
            JobProcessor.bXMPPStatus = JobUtils.GetXMPPStatus(conn, siteId, "");
            // The query has no site or customer filter beyond matching SiteID between the two
            // tables, so every site in this database contributes.
            psStmt = conn.prepareStatement("Select distinct SystemID from agenttimerprofiledetails atpd,  agenttimerprofilemapping atpm Where atpm.ProfileID = atpd.ProfileID and TimerID = 43 and TimerValue = 1 and atpm.SiteID = atpd.SiteID;");
            rs = psStmt.executeQuery();
            while (rs.next()) {
                xmppEnabledSystemMap.put(customerName + "$$SAPP$$" + rs.getInt("SystemID"), "");
            }
            rs.close();
        } catch (Exception e) {
            Discovery.logger.error("Error in PopulateXmppEnablesSystemsList :: " + e.getMessage(), e);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing worker. nTypeofMaster is 0 when
     * the system owns no master row or its master has no mapped agents, 1 when that master has
     * more than one mapped agent and 2 when it has exactly one.
     */
    public class MasterAgentInfo {

        private int nMasterAgentID;
        private int nTypeofMaster;
        private String strIPAddress;

        public int getnMasterAgentID() {
            return nMasterAgentID;
        }

        public void setnMasterAgentID(int nMasterAgentID) {
            this.nMasterAgentID = nMasterAgentID;
        }

        public int getnTypeofMaster() {
            return nTypeofMaster;
        }

        public void setnTypeofMaster(int nTypeofMaster) {
            this.nTypeofMaster = nTypeofMaster;
        }

        public String getStrIPAddress() {
            return strIPAddress;
        }

        public void setStrIPAddress(String strIPAddress) {
            this.strIPAddress = strIPAddress;
        }
    }

    /**
     * Joins three queries in memory: master agent id to 1 or 2 by mapped-agent count, system id to
     * the master agent it owns, and the mapped agents of managed VPN-client systems on this site,
     * which become the MasterAgentInfo entries. Example: master 7 on system 100 with three mapped
     * agents gives localMap {7:1}, so a mapped row for system 100 gets type 1, whatever its own
     * MasterAgentID.
     */
    public void ProcessMasterAgentInfo(Connection conn) {
        Map MasterAgentMap = new HashMap();
        Map localMap = new HashMap();
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;

        try {
            int nMasterID = -1;
            // Groups over every site; a master agent with one mapped row gets 2 and one with more
            // gets 1.
            psStmt1 = conn.prepareStatement("select MasterAgentID, if( count(MasterAgentID) > 1, 1,2) as CountMasterAgentID from mappedagents group by masteragentid");
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                localMap.put(rs1.getInt("MasterAgentID"), rs1.getInt("CountMasterAgentID"));
            }

            rs1.close();
            psStmt1.close();
            psStmt1 = null;
            // This removes this customer's entries, which stay absent until the loop below
            // refills them, so concurrent readers can briefly find nothing for this customer.
            MasterAgentDetails.keySet().removeIf(k -> k.toString().startsWith(customerName + "$$SAPP$$"));
            psStmt1 = conn.prepareStatement("select Systemid, masteragentid from masteragent");
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                MasterAgentMap.put(rs1.getInt("Systemid"), rs1.getInt("masteragentid"));
            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;

            // Only rows whose master agent sits on a managed VPN-client system of this site are
            // kept.
            psStmt1 = conn.prepareStatement("select mp.SystemID as SystemID, mp.MasterAgentID as MasterAgentID, ma.IPAddress from mappedagents mp "
                    + " inner join masteragent ma on mp.masteragentid = ma.masteragentid and mp.siteid = ma.siteid "
                    + " inner join inventorymaster inv  on inv.siteid = ma.siteid and inv.systemid = ma.systemid "
                    + " and inv.managenode = 1 and inv.isvpnclient= 1 where  mp.siteID = ma.SiteID and inv.siteid = mp.siteid and mp.SiteID = ?");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                MasterAgentInfo objInfo = new MasterAgentInfo();
                nMasterID = -1;
                // A MasterAgentID of 0 or less leaves the id at 0 and the IP address null, while
                // the type is still computed.
                if (rs1.getInt("MasterAgentID") > 0) {
                    nMasterID = rs1.getInt("MasterAgentID");
                    objInfo.setnMasterAgentID(nMasterID);
                    objInfo.setStrIPAddress(rs1.getString("IPAddress"));
                }
                if (MasterAgentMap.containsKey(rs1.getInt("SystemID"))) {
                    if (localMap.containsKey(MasterAgentMap.get(rs1.getInt("SystemID")))) {
                        // The Integer values stored in localMap are turned back into int through
                        // toString and parseInt.
                        objInfo.setnTypeofMaster(Integer.parseInt(localMap.get(MasterAgentMap.get(rs1.getInt("SystemID"))).toString()));
                    } else {
                        objInfo.setnTypeofMaster(0);
                    }
                } else {
                    objInfo.setnTypeofMaster(0);
                }
                // A system listed under several master agents keeps only the info from its last
                // row.
                MasterAgentDetails.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"), objInfo);
            }

            rs1.close();
            psStmt1.close();
            psStmt1 = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ProcessMasterAgentInfo" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs1, psStmt1);
            localMap.clear();

            MasterAgentMap.clear();
        }
    }

    /**
     * Returns 0, 1 or 2, or -1 after an exception. It starts at 1 when the system appears in
     * mappedagents under the master agent it owns on this site, and becomes 2 when it owns a
     * master agent with exactly one mapped agent. Example: system 100 owning master 7 mapped only
     * to itself gives 1, then 2; with three mapped agents it stays 1; a system owning no master
     * row stays 0.
     */
    public int TypeOfAgent(int nSystemID, Connection conn) {
        int IsMaster = 0;
        int MasterAgentID = 0;
        Statement Stmt = null;
        ResultSet rs = null;

        try {
            Stmt = conn.createStatement();

            // Built by concatenating ints into the SQL; only this first query filters on the site.
            rs = Stmt.executeQuery("select count(*) as outputValue from mappedagents mp, masteragent ma where ma.masteragentid=mp.masteragentid and ma.systemid=mp.systemid and mp.siteId= ma.siteid and "
                    + " mp.systemid=" + nSystemID + " and mp.siteID =" + siteId);
            if (rs.next()) {
                if (rs.getInt("outputValue") > 0) {
                    IsMaster = 1;
                }
                rs.close();
                // Runs only when the first count returned a row, which COUNT(*) always does, so
                // this lookup is reached on every successful call.
                rs = Stmt.executeQuery("select  masteragentid as outputvalue from masteragent where systemid=" + nSystemID);
                if (rs.next()) {
                    if (rs.getInt("outputvalue") > 0) {
                        MasterAgentID = rs.getInt("outputvalue");
                        rs.close();
                        rs = Stmt.executeQuery("select count(*) as outputvalue from mappedagents where masteragentid =" + MasterAgentID);
                        if (rs.next()) {
                            if (rs.getInt("outputvalue") == 1) {
                                IsMaster = 2;
                            }
                        }
                        rs.close();
                    }
                } else {
                    rs.close();
                }
            } else {
                rs.close();
            }

        } catch (Exception e) {
            Discovery.logger.error("Exception in TypeOfAgent" + e.getMessage(), e);
            // The error value -1 replaces any type found before the failure.
            IsMaster = -1;
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }

        return IsMaster;
    }

    /**
     * For every swinformer row with SlaveNotifyStatus 0, Status 1 and not in progress, puts a
     * one-element list with its UUID under MASTER_SW_STATUS_UPDATE in the system's PrimaryJobMap
     * entry, creating the entry when absent. Each row replaces that list, so a system with UUIDs
     * u1 then u2 ends with [u2]; the order within one system is not fixed by the query.
     */
    public void ProcessSlaveDownloadJob(Connection conn, String customerName) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        ArrayList<String> agentSoftwareUUID = null;
        try {
            psStmt = conn.prepareStatement("SELECT si.SystemID, si.UUID from swinformer si where si.SlaveNotifyStatus = 0 and si.Status = 1 AND si.InProgress <> 1 AND si.SiteID = ? order by SystemID");
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while (rs.next()) {
                Map AgentLocalMap = null;
                agentSoftwareUUID = new ArrayList<>();
                // Uses the customerName parameter, which run() passes with the same value as the
                // field.
                if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + rs.getInt("SystemID"))) {
                    AgentLocalMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + rs.getInt("SystemID"));
                } else {
                    AgentLocalMap = new HashMap();
                }
                agentSoftwareUUID.add(rs.getString("UUID"));
                AgentLocalMap.put(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant(), agentSoftwareUUID);
                PrimaryJobMap.put(customerName + "$$SAPP$$" + rs.getInt("SystemID"), AgentLocalMap);
            }
            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in ProcessSlaveDownloadJob " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }

    }

    // Maps each system to its data collector (probe) id.
    void fillAgentProbe(Connection MySQLConn) {
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            Stmt = MySQLConn.createStatement();
            // Reads every row of dcsystemmapping with no site filter; entries in
            // JobProcessor.ProbeIDQueue are added or overwritten per customer$$SAPP$$systemid and
            // never removed here.
            rs = Stmt.executeQuery("select SystemID, DCID from dcsystemmapping");
            while (rs.next()) {
                JobProcessor.ProbeIDQueue.put(customerName + "$$SAPP$$" + rs.getInt("SystemID"), rs.getInt("DCID"));
            }
            rs.close();
            rs = null;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in  JobCheckThread - SelfService : " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /**
     * Collects the JobParamID of every jobtypedetail row whose htmlcontenttype is 6 or 7 into the
     * shared list that GetAutomationJobData checks; calling it a second time would add each id
     * again.
     */
    private void FillPassWordDecryptionReuiredParamIDList(Connection conn) {
        String encryptionCheckQuery = "select JobParamID from jobtypedetail where htmlcontenttype in (6,7);";
        try (PreparedStatement ps = conn.prepareStatement(encryptionCheckQuery);) {
            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    JobSchedularEngine.PasswordDecryptionRequiredParamIDList.add(rs.getInt("JobParamID"));
                }
            }
        } catch (Exception e) {
            Discovery.logger.error("Error in FillPassWordDecryptionReuiredParamIDList :: " + e.getMessage(), e);
        }
    }

    /**
     * @Description: This function will call fill all configurationID mapped to
     * all systemids which inventory schema type.
     *
     * @param MySQLConn
     * @param strCustomerName
     * @param nSystemID
     *
     * @return integer
     */
    public static int FillInventorySchemaMaps(Connection MySQLConn, String strCustomerName, int nSystemID) {
        // Returns 1 on every path, including after a logged exception, so the value says nothing
        // about success. The SchemaMap is stored in invSchemaStatusMap only when every query
        // succeeded; after a failure no entry is stored, and run() tries again on its next pass.
        int nRet = 1;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
        ResultSet rs = null;
        SchemaMap custSchData = new SchemaMap();
        Map<String, Integer> configIdForDeviceId = new HashMap<>();
        Map<Integer, ArrayList<SchemaData>> schemaDataForConfigId = new HashMap<>();
        Map<Integer, ArrayList<Integer>> TableIdForConfigId = new HashMap<>();
        Map<Integer, ArrayList<InvMasterDetails>> invMasterTableDetailsForConfigId = new HashMap<>();
        Map<Integer, ArrayList<InvTableDetails>> invDetailsTableDetailsForTableId = new HashMap<>();
        Map<Integer, InvConfigMaster> invConfigMasterDetails = new HashMap<>();
        Map<Integer, ArrayList<InvConfigDetails>> invConfigDetails = new HashMap<>();
        Map<Integer, ArrayList<InvDeviceTypeMapping>> invDeviceTypeMapping = new HashMap<>();
        try {
            if (nSystemID == -1) {
                // With -1 all qualifying systems are read; any other value narrows the query to
                // that one SystemID, concatenated as an int.
                pStmt = MySQLConn.prepareStatement("select inv.SystemID, inv.deviceID, inv.deviceCategoryID, invmap.configID from inventorymaster inv "
                        + "join inventorydevicetypemapping invmap on inv.deviceid = invmap.deviceid "
                        + " and inv.devicecategoryid = invmap.devicecategoryid where inv.isVPNClient = 1 and inv.Datacollectiontype = 1 and inv.ScriptDel = 0");
            } else {
                pStmt = MySQLConn.prepareStatement("select inv.SystemID, inv.deviceID, inv.deviceCategoryID, invmap.configID from inventorymaster inv "
                        + "join inventorydevicetypemapping invmap on inv.deviceid = invmap.deviceid "
                        + " and inv.devicecategoryid = invmap.devicecategoryid where inv.isVPNClient = 1 and inv.Datacollectiontype = 1 and inv.ScriptDel = 0 and inv.SystemID= " + nSystemID);
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Inserts a schema pull row, with the configID as AgentRefID, only for a master
                // that has no detail rows at all, as the LEFT JOIN finds none; repeated passes
                // therefore do not stack rows. This static method uses DBConnection.nSiteID rather
                // than an instance site.
                pStmt1 = MySQLConn.prepareStatement("insert into agentjobsdetails select  ajm.AgentJobmasterID , ?, 0 from agentjobsmaster ajm \n"
                        + "left join agentjobsdetails ajd on ajm.AgentJobmasterID =ajd.AgentJobmasterID  where type = ? and siteID = ? and Systemid = ?\n"
                        + " and ajd.Agentjobmasterid is null;");
                pStmt1.setInt(1, rs.getInt("configID"));
                pStmt1.setInt(2, JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                pStmt1.setInt(3, DBConnection.nSiteID);
                pStmt1.setInt(4, rs.getInt("SystemID"));
                pStmt1.execute();
                DBConnection.closeStatement(pStmt1);
                // Keyed customer$$deviceID$$deviceCategoryID; systems sharing a device and
                // category collapse into one key, and different keys can hold the same configID.
                configIdForDeviceId.put(strCustomerName + "$$" + rs.getInt("deviceID") + "$$" + rs.getString("deviceCategoryID"), rs.getInt("configID"));
            }
            DBConnection.closeAll(null, rs, pStmt);

            // Iterates values, so a configID shared by several device keys is queried again and
            // its entry overwritten with the same content.
            for (int nConfigID : configIdForDeviceId.values()) {
                pStmt = MySQLConn.prepareStatement("select sch.SchemaID, AttributeID, Datacollectiontype, InventoryTableID, TableName, classname, NameSpace, QueryColumn,\n"
                        + "QueryColumnsType, TableColumnsType, Description, DataFormula, DefaultUnits, DerivedUnits, IsAttributeConsider, SNMPOids,\n"
                        + "SNMPOidName, SNMPFormula, SNMPOperationType, SNMPIndexOid, SNMPFilter, SNMPDataInsertionType, SNMPWeightage, IsChangelogPossible,\n"
                        + "IsEnableForChangelog, IsUniqueIDForInstance, IsAttributeConsiderForDC, IsEnableForPartialData, InventoryType, Displaycustomfield,\n"
                        + "TrimType, IsFilterMapRequired, IsObjectPathRequired, FilterRegTableID, ObjRegTableID from inventoryattributeschema sch inner join \n"
                        + "inventoryconfigdetails det where sch.schemaid = det.schemaid and det.configid = ?;");
                pStmt.setInt(1, nConfigID);
                rs = pStmt.executeQuery();
                ArrayList<SchemaData> arrSchemaData = new ArrayList<>();
                ArrayList<Integer> arrTableID = new ArrayList<>();
                while (rs.next()) {
                    SchemaData schData = new SchemaData();
                    schData.setnSchemaID(rs.getInt("SchemaID"));
                    schData.setnAttributeID(rs.getInt("AttributeID"));
                    schData.setnDataCollectionType(rs.getInt("Datacollectiontype"));
                    schData.setnInventoryTableID(rs.getInt("InventoryTableID"));
                    schData.setStrTableName(rs.getString("TableName"));
                    schData.setStrClassName(rs.getString("classname"));
                    schData.setStrNameSpace(rs.getString("NameSpace"));
                    schData.setStrQueryColumn(rs.getString("QueryColumn"));
                    schData.setStrQueryColumnsType(rs.getString("QueryColumnsType"));
                    schData.setStrTableColumnsType(rs.getString("TableColumnsType"));
                    schData.setStrDescription(rs.getString("Description"));
                    schData.setStrDataFormula(rs.getString("DataFormula"));
                    schData.setStrDefaultunits(rs.getString("DefaultUnits"));
                    schData.setStrDerivedUnits(rs.getString("DerivedUnits"));
                    schData.setnIsAttributeConsider(rs.getInt("IsAttributeConsider"));
                    schData.setStrSNMPOids(rs.getString("SNMPOids"));
                    schData.setStrSNMPOidName(rs.getString("SNMPOidName"));
                    schData.setStrSNMPFormula(rs.getString("SNMPFormula"));
                    schData.setnSNMPOperationType(rs.getInt("SNMPOperationType"));
                    schData.setStrSNMPIndexOid(rs.getString("SNMPIndexOid"));
                    schData.setStrSNMPFilter(rs.getString("SNMPFilter"));
                    schData.setStrSNMPDataInsertionType(rs.getString("SNMPDataInsertionType"));
                    schData.setnSNMPWeightage(rs.getInt("SNMPWeightage"));
                    schData.setnIsChnageLogPossible(rs.getInt("IsChangelogPossible"));
                    schData.setnIsEnabledForChangeLog(rs.getInt("IsEnableForChangelog"));
                    schData.setnIsUniqueIDForInstance(rs.getInt("IsUniqueIDForInstance"));
                    schData.setnIsAttributeConsiderForDC(rs.getInt("IsAttributeConsiderForDC"));
                    schData.setnIsEnableForPartialData(rs.getInt("IsEnableForPartialData"));
                    schData.setnInventoryType(rs.getInt("InventoryType"));
                    schData.setnDisplaycustomfield(rs.getInt("Displaycustomfield"));
                    schData.setnTrimType(rs.getInt("TrimType"));
                    schData.setnIsFilterMapRequired(rs.getInt("IsFilterMapRequired"));
                    schData.setnIsObjectPathRequired(rs.getInt("IsObjectPathRequired"));
                    schData.setnFilterRegTableID(rs.getInt("FilterRegTableID"));
                    schData.setnObjRegTableID(rs.getInt("ObjRegTableID"));
                    // Keeps each InventoryTableID once per config, in first-seen order, for the
                    // per-table loop below.
                    if (!arrTableID.contains(rs.getInt("InventoryTableID"))) {
                        arrTableID.add(rs.getInt("InventoryTableID"));
                    }
                    arrSchemaData.add(schData);
                }
                schemaDataForConfigId.put(nConfigID, arrSchemaData);
                TableIdForConfigId.put(nConfigID, arrTableID);
                DBConnection.closeAll(null, rs, pStmt);
            }

            for (int nConfigID : configIdForDeviceId.values()) {
                // One row per inventory table used by the config, through the schema rows that
                // belong to it.
                pStmt = MySQLConn.prepareStatement("select invtablesmaster.InventorytableID, invtablesmaster.InventoryTableName, invtablesmaster.Description, invtablesmaster.IsVirtualTable,\n"
                        + "invtablesmaster.priority from inventorytablesmaster invtablesmaster inner join inventoryattributeschema invasstrSchema on \n"
                        + "invtablesmaster.inventorytableid  = invasstrSchema.inventorytableid inner join inventoryconfigdetails det on  det.schemaid =\n"
                        + "invasstrSchema.schemaid where  det.configid = ? group by invtablesmaster.inventorytableid;");
                pStmt.setInt(1, nConfigID);
                rs = pStmt.executeQuery();
                ArrayList<InvMasterDetails> arrMasterDet = new ArrayList<>();
                while (rs.next()) {
                    InvMasterDetails invMaster = new InvMasterDetails();
                    invMaster.setnInventoryTableID(rs.getInt("InventorytableID"));
                    invMaster.setStrInventoryTableName(rs.getString("InventoryTableName"));
                    invMaster.setStrDescription(rs.getString("Description"));
                    invMaster.setnIsVirtualTable(rs.getInt("IsVirtualTable"));
                    invMaster.setnPriority(rs.getInt("priority"));
                    arrMasterDet.add(invMaster);
                }
                invMasterTableDetailsForConfigId.put(nConfigID, arrMasterDet);
                DBConnection.closeAll(null, rs, pStmt);
            }

            for (int nConfigID : TableIdForConfigId.keySet()) {
                ArrayList<Integer> arrTableIDs = new ArrayList<>();
                arrTableIDs = TableIdForConfigId.get(nConfigID);

                for (int nIterator = 0; nIterator < arrTableIDs.size(); nIterator++) {
                    pStmt = MySQLConn.prepareStatement("select AttributeID, InventoryTableId, AttributeName, Description, IsAttributeConsider from inventorytablesdetails where InventoryTableId = ?;");
                    pStmt.setInt(1, arrTableIDs.get(nIterator));
                    rs = pStmt.executeQuery();
                    ArrayList<InvTableDetails> arrInvTableDet = new ArrayList<>();
                    while (rs.next()) {
                        InvTableDetails invTableDet = new InvTableDetails();
                        invTableDet.setnAttributeId(rs.getInt("AttributeID"));
                        invTableDet.setnInventoryTableID(rs.getInt("InventoryTableId"));
                        invTableDet.setStrAttributeName(rs.getString("AttributeName"));
                        invTableDet.setStrDescription(rs.getString("Description"));
                        invTableDet.setnIsAttributeConsider(rs.getInt("IsAttributeConsider"));
                        arrInvTableDet.add(invTableDet);
                    }
                    // A table shared by several configs keeps the attribute list from its first
                    // query.
                    if (!invDetailsTableDetailsForTableId.containsKey(arrTableIDs.get(nIterator))) {
                        invDetailsTableDetailsForTableId.put(arrTableIDs.get(nIterator), arrInvTableDet);
                    }
                    DBConnection.closeAll(null, rs, pStmt);
                }
            }

            // Loads every config master row, not only the configs found above.
            pStmt = MySQLConn.prepareStatement("select ConfigID,ConfigurationName,ConfigurationDescription from inventoryconfigmaster;");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                InvConfigMaster invConfigMasterData = new InvConfigMaster();
                invConfigMasterData.setStrConfigurationName(rs.getString("ConfigurationName"));
                invConfigMasterData.setStrConfigurationDescription(rs.getString("ConfigurationDescription"));
                invConfigMasterDetails.put(rs.getInt("ConfigID"), invConfigMasterData);
            }
            DBConnection.closeAll(null, rs, pStmt);

            // Rows are ordered by configID so each config forms one consecutive run. Example: rows
            // (1,a), (1,b), (2,c) leave the live list as [c] and the map as {1:[a,b]} once config
            // 2 is seen; after the loop the map is {1:[a,b], 2:[c]}. The first put stores the live
            // list itself, but the later put for that config replaces it with a copy before the
            // list is cleared.
            pStmt = MySQLConn.prepareStatement("select ConfigID, SchemaID, IsVisible, IsRequiredForCollection from inventoryconfigdetails order by configID;");
            rs = pStmt.executeQuery();
            ArrayList<InvConfigDetails> arrInvConfigDetails = new ArrayList<>();
            int nConfigId = -1;
            while (rs.next()) {
                InvConfigDetails invConfigDetailsData = new InvConfigDetails();
                if (nConfigId == -1) {
                    invConfigDetails.put(rs.getInt("ConfigID"), arrInvConfigDetails);
                    invConfigDetailsData.setnConfigID(rs.getInt("ConfigID"));
                    invConfigDetailsData.setnIsVisible(rs.getInt("IsVisible"));
                    invConfigDetailsData.setnSchemaID(rs.getInt("SchemaID"));
                    invConfigDetailsData.setnIsRequiredForCollection(rs.getInt("IsRequiredForCollection"));
                    arrInvConfigDetails.add(invConfigDetailsData);
                } else if (nConfigId != rs.getInt("ConfigID")) {
                    invConfigDetails.put(nConfigId, new ArrayList<>(arrInvConfigDetails));
                    arrInvConfigDetails.clear();
                    invConfigDetailsData.setnConfigID(rs.getInt("ConfigID"));
                    invConfigDetailsData.setnIsVisible(rs.getInt("IsVisible"));
                    invConfigDetailsData.setnSchemaID(rs.getInt("SchemaID"));
                    invConfigDetailsData.setnIsRequiredForCollection(rs.getInt("IsRequiredForCollection"));
                    arrInvConfigDetails.add(invConfigDetailsData);
                } else {
                    invConfigDetailsData.setnConfigID(rs.getInt("ConfigID"));
                    invConfigDetailsData.setnIsVisible(rs.getInt("IsVisible"));
                    invConfigDetailsData.setnSchemaID(rs.getInt("SchemaID"));
                    invConfigDetailsData.setnIsRequiredForCollection(rs.getInt("IsRequiredForCollection"));
                    arrInvConfigDetails.add(invConfigDetailsData);
                }
                nConfigId = rs.getInt("ConfigID");
            }
            // Stores the last run, which the loop never flushes; an empty table leaves the map
            // empty.
            if (!arrInvConfigDetails.isEmpty()) {
                invConfigDetails.put(nConfigId, new ArrayList<>(arrInvConfigDetails));
                arrInvConfigDetails.clear();
            }

            DBConnection.closeAll(null, rs, pStmt);
            // Same grouping as above, by configID, for device and category pairs.
            pStmt = MySQLConn.prepareStatement("select DeviceID,ConfigID,DeviceCategoryID from inventorydevicetypemapping order by configID;");
            rs = pStmt.executeQuery();
            ArrayList<InvDeviceTypeMapping> arrDeviceTypeMapping = new ArrayList<>();
            nConfigId = -1;
            while (rs.next()) {
                InvDeviceTypeMapping invDeviceTypemap = new InvDeviceTypeMapping();
                if (nConfigId == -1) {
                    invDeviceTypeMapping.put(rs.getInt("ConfigID"), arrDeviceTypeMapping);
                    invDeviceTypemap.setnDeviceID(rs.getInt("DeviceID"));
                    invDeviceTypemap.setnDeviceCategoryID(rs.getInt("DeviceCategoryID"));
                    arrDeviceTypeMapping.add(invDeviceTypemap);
                } else if (nConfigId != rs.getInt("ConfigID")) {
                    invDeviceTypeMapping.put(nConfigId, new ArrayList<>(arrDeviceTypeMapping));
                    arrDeviceTypeMapping.clear();
                    invDeviceTypemap.setnDeviceID(rs.getInt("DeviceID"));
                    invDeviceTypemap.setnDeviceCategoryID(rs.getInt("DeviceCategoryID"));
                    arrDeviceTypeMapping.add(invDeviceTypemap);
                } else {
                    invDeviceTypemap.setnDeviceID(rs.getInt("DeviceID"));
                    invDeviceTypemap.setnDeviceCategoryID(rs.getInt("DeviceCategoryID"));
                    arrDeviceTypeMapping.add(invDeviceTypemap);
                }
                nConfigId = rs.getInt("ConfigID");
            }
            if (!arrDeviceTypeMapping.isEmpty()) {
                invDeviceTypeMapping.put(nConfigId, new ArrayList<>(arrDeviceTypeMapping));
                arrDeviceTypeMapping.clear();
            }
            DBConnection.closeAll(null, rs, pStmt);

            custSchData.setConfigIdForDeviceId(configIdForDeviceId);
            custSchData.setInvConfigDetails(invConfigDetails);
            custSchData.setInvConfigMasterDetails(invConfigMasterDetails);
            custSchData.setInvDetailsTableDetailsForTableId(invDetailsTableDetailsForTableId);
            custSchData.setInvDeviceTypeMapping(invDeviceTypeMapping);
            custSchData.setInvMasterTableDetailsForConfigId(invMasterTableDetailsForConfigId);
            custSchData.setSchemaDataForConfigId(schemaDataForConfigId);
            custSchData.setTableIdForConfigId(TableIdForConfigId);
            // All eight maps are attached before this single put, which replaces any earlier
            // SchemaMap of the customer as a whole.
            JobSchedularEngine.invSchemaStatusMap.put(strCustomerName, custSchData);

        } catch (Exception ex) {
            Discovery.logger.error("Exception in  FillInventorySchemaMaps : " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, pStmt);
            DBConnection.closeStatement(pStmt1);
        }

        return nRet;
    }

    /**
     * Same selection and insert as the first loop of FillInventorySchemaMaps, but with this
     * worker's siteId and without touching the cache; the LEFT JOIN guard means a master that
     * already has any detail row gets no new one.
     */
    public void PopulateSystemsReadyForInvSchemaPull(Connection conn, String strCustomerName) {
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
        ResultSet rs = null;

        try {
            pStmt = conn.prepareStatement("select inv.SystemID, inv.deviceID, inv.deviceCategoryID, invmap.configID from inventorymaster inv join inventorydevicetypemapping invmap on inv.deviceid = invmap.deviceid\n"
                    + " and inv.devicecategoryid = invmap.devicecategoryid where inv.isVPNClient = 1 and inv.Datacollectiontype = 1 and inv.ScriptDel = 0");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                pStmt1 = conn.prepareStatement("insert into agentjobsdetails select  ajm.AgentJobmasterID , ?, 0 from agentjobsmaster ajm \n"
                        + "left join agentjobsdetails ajd on ajm.AgentJobmasterID =ajd.AgentJobmasterID  where type = ? and siteID = ? and Systemid = ?\n"
                        + " and ajd.Agentjobmasterid is null;");
                pStmt1.setInt(1, rs.getInt("configID"));
                pStmt1.setInt(2, JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                pStmt1.setInt(3, siteId);
                pStmt1.setInt(4, rs.getInt("SystemID"));
                pStmt1.execute();
                DBConnection.closeStatement(pStmt1);
            }
            DBConnection.closeAll(null, rs, pStmt);
        } catch (Exception ex) {
            Discovery.logger.error("Exception in  PopulateSystemsReadyForInvSchemaPull : " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, pStmt);
            DBConnection.closeStatement(pStmt1);
        }
    }

    /**
     * Looks up the subscription and proxy profile ids mapped to the system, then copies the
     * matching profile values into the two objects passed in. Replacing a null argument with a new
     * object is local to this method, so a caller passing null receives nothing;
     * ProcessPatchMgmtJobMapFill passes new objects. A profile id of 0, which also results when
     * the system has no mapping row, skips that profile.
     */
    public static void getSubscriptionProfile(Connection MySQLConn, int nSystemID, SubscriptionAccount objSubAccount, ServerInfo objProxydetails, int nSiteID) {
        Statement stmt = null;
        ResultSet rs = null;

        try {
            int nSubProfileID = 0;
            int nProxyProfileID = 0;

            stmt = MySQLConn.createStatement();
            String strSQL = String.format("SELECT SubProfileID, ProxyProfileID FROM pm_mappedostype WHERE SiteID = %d AND SystemID = %d;", nSiteID, nSystemID);
            rs = stmt.executeQuery(strSQL);

            // Only the first mapping row is used if several exist.
            if (rs.next()) {
                nSubProfileID = rs.getInt("SubProfileID");
                nProxyProfileID = rs.getInt("ProxyProfileID");
            }
            rs.close();

            if (nSubProfileID > 0) {
                if (objSubAccount == null) {
                    objSubAccount = new SubscriptionAccount();
                }
                // The SQL is built with String.format and %d for the ints; the ColumnID list is
                // concatenated from the constants.
                strSQL = String.format("SELECT ProfileValues,ColumnID FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND ColumnID in (" + COLID_USERNAME + "," + COLID_PASSWORD + "," + COLID_EMAILADDRESS + ");", nSiteID, nSubProfileID);
                rs = stmt.executeQuery(strSQL);

                // Each row sets one field; a ColumnID appearing twice leaves the value of the
                // later row.
                while (rs.next()) {
                    switch (rs.getInt("ColumnID")) {
                        case COLID_USERNAME:
                            objSubAccount.setStrUsername(rs.getString("ProfileValues"));
                            break;
                        case COLID_PASSWORD:
                            objSubAccount.setStrPassword(rs.getString("ProfileValues"));
                            break;
                        case COLID_EMAILADDRESS:
                            objSubAccount.setStrEmail(rs.getString("ProfileValues"));
                            break;
                    }
                }
                rs.close();
            }

            if (nProxyProfileID > 0) {
                if (objProxydetails == null) {
                    objProxydetails = new ServerInfo();
                }
                strSQL = String.format("SELECT ColumnID,ProfileValues FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND ColumnID in (" + COLID_PROXYIP + "," + COLID_PROXYPORT + "," + COLID_PROXYUSER + "," + COLID_PROXYPASSWORD + ");", nSiteID, nProxyProfileID);
                rs = stmt.executeQuery(strSQL);

                while (rs.next()) {
                    switch (rs.getInt("ColumnID")) {
                        case COLID_PROXYIP:
                            objProxydetails.setStrServerIP(rs.getString("ProfileValues"));
                            break;
                        case COLID_PROXYPORT:
                            // getInt converts the stored profile value to the port number.
                            objProxydetails.setnPort(rs.getInt("ProfileValues"));
                            break;
                        case COLID_PROXYUSER:
                            objProxydetails.setStrUsername(rs.getString("ProfileValues"));
                            break;
                        case COLID_PROXYPASSWORD:
                            objProxydetails.setStrPassword(rs.getString("ProfileValues"));
                            break;
                    }
                }

                rs.close();
            }

        } catch (Exception exe) {
            Discovery.logger.error("getSubscriptionProfile::Exception caught,Description: " + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Appends to the caller's list, without clearing it, a PatchID to PackageName pair for each
     * approved patch with DeployStatus 4 on the system, in ds.priority order.
     */
    public static void getApprovedPatches(Connection conn, int nSystemID, ArrayList<DataMap> vecDeployPatchIDs, int nSiteID) {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // The site and system ids are ints formatted into the SQL with %d.
            String strSQL = String.format("SELECT pd.PackageName AS PackageName, pd.PatchID AS PatchID FROM pm_patchdetails pd, pm_deploysummary ds WHERE pd.SiteID = ds.SiteID AND pd.PatchID = ds.PatchID AND pd.isApproved = 1 AND ds.SiteID = %d AND ds.SystemID = %d AND ds.DeployStatus = 4 ORDER BY ds.priority;", nSiteID, nSystemID);
            rs = stmt.executeQuery(strSQL);

            while (rs.next()) {
                DataMap objPatchMap = new DataMap();
                objPatchMap.setKey(rs.getString("PatchID"));
                objPatchMap.setValue(rs.getString("PackageName"));
                vecDeployPatchIDs.add(objPatchMap);
            }
            rs.close();
        } catch (Exception exe) {
            Discovery.logger.error("getApprovedPatches::Exception caught, description: " + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

}
