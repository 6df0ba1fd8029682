/*
 * Runs one scheduling pass for a single customer database. A worker is configured through its
 * setters and then run() reads pending jobs, settings and inventory data over one JDBC connection.
 * It writes agent job rows back to the database and refreshes static maps that other agent code
 * reads. run() calls the steps in a fixed order: one-time lookup lists, then the inventory schema
 * cache, then job processing, then map refreshes. Most map keys start with the customer name,
 * often followed by "$$SAPP$$" and an ID, so workers for different customers keep separate entries
 * in the shared maps. Most steps catch and log their own exceptions, so one failing step does not
 * stop the later ones.
 */
package com.brilador.sims.agent.jobprocessing;

import com.Ostermiller.util.Base64;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.utils.JobsMasterConstant;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class JobSchedularEngineWorkerThread extends WorkerParameters {

    /**
     * Key is the customer name, "$$SAPP$$" and a scheduler ID. Value is the probe scheduler ID,
     * "$$SAPP$$" and the job serialized as JSON, written by ProcessAutomationJob for every job
     * type except 16004.
     */
    public static Map<String, String> AutomationJobMap = new ConcurrentHashMap<>();
    /**
     * Holds the same prefixed JSON value as AutomationJobMap, but only for job type 16004. It is
     * keyed by customer, scheduler ID and system ID, so one scheduler can hold a separate entry
     * for each system.
     */
    public static Map<String, String> AutomationADDMMap = new ConcurrentHashMap<>();

    /**
     * Per-system work list. Key is the customer name, "$$SAPP$$" and a system ID. Value maps a job
     * type or timer ID to a list of reference IDs, or to null for timer-only entries.
     * PrimaryMapObject and ProcessSlaveDownloadJob merge into it rather than replace it.
     */
    public static Map<String, Map> PrimaryJobMap = new ConcurrentHashMap<>();
    public static Map<String, ArrayList<CustomeInventoryInfo>> MapCustomClassInvListObj = new ConcurrentHashMap<>();
    public static Map<String, ArrayList<CustomeInventoryInfo>> MapCustomRegistryInvListObj = new ConcurrentHashMap<>();
    /**
     * Works as a set of systems whose agent timer 43 is set to 1; only the keys matter, and every
     * value is an empty string.
     */
    public static Map<String, String> xmppEnabledSystemMap = new ConcurrentHashMap<>();
    /**
     * Compared against job type IDs in GetAutomationJobData to decide the $ replacement and
     * whether remaining retries are computed.
     */
    public static final int WMI_SOFTWARE_INSTALL = 10001;
    public static final int WMI_SCRIPT_EXECUTION = 10021;
    /**
     * Patch job data keyed by customer, "_SAPP_", scheduler ID, "_SAPP_" and system ID.
     * ProcessPatchMgmtJobMapFill adds or replaces entries; nothing in this class removes them.
     */
    public static Map PatchMgmtMap = new ConcurrentHashMap<>();
    public static ArrayList<String> SystemPathExInv = new ArrayList<>();
    /**
     * Defaults to "ims" until setCustomer is called.
     */
    private String customerName = "ims";
    private String threadName = "";
    private int siteId = 1;
    /**
     * Owned by one pass: run closes it on every exit path, so each run needs a fresh connection.
     */
    private Connection conn = null;
    /**
     * ColumnID values in imsprofilevalues that getSubscriptionProfile routes to proxy and
     * subscription account fields.
     */
    public static final int COLID_PROXYIP = 153;
    public static final int COLID_PROXYPORT = 154;
    public static final int COLID_PROXYUSER = 155;
    public static final int COLID_PROXYPASSWORD = 156;
    public static final int COLID_USERNAME = 157;
    public static final int COLID_PASSWORD = 158;
    public static final int COLID_EMAILADDRESS = 160;
    /**
     * Cached by setAESPath. It stays empty after a failed build, so the next call tries again.
     */
    public static String strAESPath = "";
    /**
     * Per customer, the IS_INVENTORY_SCHEMA_FILLING_REQUIRED time the schema maps were last
     * filled at.
     */
    public static Map<String, String> LastSchemaPullUpdateTime = new ConcurrentHashMap<>();
    /**
     * Dead-node system IDs per lowercased customer name, replaced on each pass by
     * UpdateZombieNodeList.
     */
    public static Map<String, ArrayList<Integer>> MapZombieNodes = new ConcurrentHashMap<>();

    /**
     * Job type IDs from prevent_jobslist, stored as Integer, so the contains(int) test in
     * ProcessAutomationJob matches after autoboxing. The list is shared by all workers.
     */
    public static Vector vecPreventedJobsList = new Vector();

    /**
     * Also used as the schema name in ProcessDownloadJob's swinformer query and as the prefix of
     * every map key this worker writes.
     */
    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Must be set before run, and run closes this connection in its finally block, so a connection
     * can't be reused for a second pass.
     */
    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    /**
     * Bound into most site-filtered queries and passed on to the ConfigurationPullPopulation
     * calls. A few queries bind DBConnection.nSiteID instead.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Names this worker's entry in WorkerThreadLauncher.ThreadRunningStatusMap, which run sets to
     * 0 when it ends.
     */
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    /**
     * Static, so only the first pass in the process loads the prevented job list. Later passes for
     * any customer reuse that list.
     */
    private static boolean bFirstTime = true;

    /**
     * Runs one full pass for this worker's customer and site. The decryption ID list is filled
     * before ProcessAutomationJob, because GetAutomationJobData reads it for every parameter.
     * PrimaryMapObject runs before ProcessSlaveDownloadJob, so the UUID lists are added onto the
     * per-system maps just merged. The finally block resets the thread status entry even when a
     * step throws out of run.
     */
    public void run() {
        Discovery.logger.info("JobSchedularEngineWorker Thread started :: "
                + customerName);

        PreparedStatement pStmt = null;
        ResultSet rs1 = null;
        boolean bINVSchemaPullRequiredFlag = false;

        try {
            if (bFirstTime) {
                FillingPreventedJobList(conn);
                bFirstTime = false;
            }

            //Populate parameter ID for paramter which requires decryption
            if (!JobSchedularEngine.bIsPasswordDecryptionRequuiredMapFilled) {
                // The flag is set before the fill, so a worker that checks it while this fill is
                // still running skips a second fill.
                JobSchedularEngine.bIsPasswordDecryptionRequuiredMapFilled = true;
                FillPassWordDecryptionReuiredParamIDList(conn);
            }

            //This code will pull Inventory Schema
            pStmt = conn.prepareStatement("select settingvalue from configsettings where settingkey = 'IS_INVENTORY_SCHEMA_FILLING_REQUIRED';");
            // Reads the time a schema refresh was last requested. If the setting row is missing,
            // this check never triggers a refresh.
            rs1 = pStmt.executeQuery();
            if (rs1.next()) {
                // This is compared as text below. Text order matches time order only while the
                // setting keeps the same fixed-width form as the default, which sorts before any
                // time whose year is above zero.
                String strRecentSchemaPullUpdateTime = rs1.getString("settingvalue");
                // A refill is requested when the setting's time is later than the one this
                // customer's maps were filled at; the time is kept for the next run.
                if (strRecentSchemaPullUpdateTime.compareTo(LastSchemaPullUpdateTime.getOrDefault(customerName, "0000-00-00 00:00:00")) > 0) {
                    // The time is stored before the refill runs. If a cache already exists for
                    // this customer, a refill that fails is not retried until the setting changes
                    // again.
                    LastSchemaPullUpdateTime.put(customerName, strRecentSchemaPullUpdateTime);
                    bINVSchemaPullRequiredFlag = true;
                }
            }

            // Released before the long pass, because every later step opens its own statements.
            DBConnection.closeAll(null, rs1, pStmt);

            // The schema maps are rebuilt when this customer has no cached schema or the setting
            // asked for a refresh. Passing -1 covers every eligible system instead of one.
            if (!JobSchedularEngine.invSchemaStatusMap.containsKey(customerName) || bINVSchemaPullRequiredFlag) {
                FillInventorySchemaMaps(conn, customerName, -1);
            }
            // Runs on every pass. It adds a schema-pull job row for each eligible system that has
            // none yet, even when the cache was not rebuilt.
            PopulateSystemsReadyForInvSchemaPull(conn, customerName);

            //Update Zombie notes
            UpdateZombieNodeList(conn);

            int probeId = 1;
            if (DBConnection.nProbeID == 1 && !customerName.equalsIgnoreCase("ims")) {
                probeId = DBConnection.GetVirtualProbeID(customerName, conn);
            } else {
                probeId = DBConnection.nProbeID;
            }

            // Inventory, patch and agent upgrade jobs, and the configuration pull, are scheduled
            // only when this agent's probe ID is 1. The steps after this block run on every probe.
            if (DBConnection.nProbeID == 1) {
                ConfigurationPullPopulation.PopulateConfigurationPull(conn, siteId, customerName);
                ProcessInventoryJob(conn);
                ProcessPatchMgmtJob(conn);
                ConfigurationPullPopulation.PopulateAgentDefaultProfile(conn, siteId, customerName);
                ProcessAgentUpgrade(conn);
            }

            ProcessDownloadJob(conn);
            // ProcessAutomationJob reads the decryption ID list filled at the start of run
            // whenever it builds a job's parameters.
            ProcessAutomationJob(conn);
            ProcessMasterAgentInfo(conn);

            JobUtils.UpdateRegsitryConfigMap(conn, customerName);

            ConfigurationPullPopulation.UpdatePatchDeployDetailsMap(conn, siteId, customerName);
            // Rebuilds this customer's entries in PatchMgmtMap from pending patch jobs, after
            // UpdatePatchDeployDetailsMap has run on the same connection.
            ProcessPatchMgmtJobMapFill(conn);
            ConfigurationPullPopulation.UpdateProdcutKeyMap(conn);
            ConfigurationPullPopulation.UpdateDatabaseQueryMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateAgentConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdatePerformanceConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateEventLogConfigurationMap(conn, siteId, customerName);
            ConfigurationPullPopulation.PopualtePolicyAnalyzerPackage(conn, siteId, customerName);
            ConfigurationPullPopulation.PopualteUserDefinedPolicyAnalyzerPackage(conn, siteId, customerName);
            ConfigurationPullPopulation.UpdateUSBWhitelistingMap(conn, siteId, customerName);

            // Must run before ProcessSlaveDownloadJob, which adds its UUID lists onto the
            // per-system maps merged here.
            PrimaryMapObject(conn, customerName);
            ProcessSlaveDownloadJob(conn, customerName);
            PopulateXmppEnabledSystemsMap(conn);
            fillAgentProbe(conn);
            UpdatePendingSWInformer(conn);

            // Records a health timestamp for this scheduler thread. It is skipped if any call
            // above throws out of run.
            JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_JOB_SCHEDULAR_THREAD, conn, siteId, customerName);

            DBConnection.closeConnection(conn);
        } catch (Exception ex) {
            Discovery.logger.error("Exception in JobSchedularEngineWorker " + ex.getMessage(), ex);
        } finally {
            Discovery.logger.info("JobSchedularEngineWorker Thread ended :: "
                    + customerName);
            // Resets this thread's entry in the launcher's status map to 0 on every exit path,
            // including after an exception.
            WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
            DBConnection.closeConnection(conn);
            DBConnection.closeAll(null, rs1, pStmt);
        }

    }

    /**
     * Merges per-system job lists into PrimaryJobMap from two queries. First, pending agent job
     * detail rows for online systems are grouped by system and then by type, and each type maps to
     * the comma-split AgentRefID values of all its rows. Second, pending timers outside the
     * excluded list are added with null values. Each finished system map is merged with putAll, so
     * keys from earlier passes that are absent now are kept. For example, rows (5,7,"1,2"),
     * (5,7,"3"), (5,9,"4") give system 5 the map {7:[1,2,3], 9:[4]}.
     */
    public static void PrimaryMapObject(Connection conn, String customerName) {

        PreparedStatement psStmt = null;
        ResultSet rs = null;
        try {
            Map AgentLocalMap = null;
            int nSystemID = -1;
            ArrayList<String> agentReferID = new ArrayList<String>();
            Map AgentTempMap = null;
            int nTempType = -1;

            // The ORDER BY is required. The grouping relies on all rows of one system, and within
            // it all rows of one type, arriving next to each other.
            psStmt = conn.prepareStatement("select master.systemid as SystemID , master.type as Type, det.Agentrefid  as AgentRefID from  agentjobsdetails det inner join agentjobsmaster master inner join inventorymaster i where det.agentjobmasterid = master.agentjobmasterid and i.systemid = master.systemid and status = 0 and i.systemstatus = 1 order by master.systemid, Type, AgentRefID");
            rs = psStmt.executeQuery();
            while (rs.next()) {

                // A new system ID flushes the previous system's map before a new map is started.
                // On the first row there is nothing to flush, because AgentLocalMap is still null.
                if (nSystemID == -1 || nSystemID != rs.getInt("SystemID")) {
                    if (AgentLocalMap != null) {
                        // The existing inner map is updated in place and put back under the same
                        // key. putAll overwrites any type that appears again.
                        if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                            AgentTempMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + nSystemID);
                            AgentTempMap.putAll(AgentLocalMap);
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentTempMap);

                        } else {
                            PrimaryJobMap.put(customerName + "$$SAPP$$" + nSystemID, AgentLocalMap);
                        }
                    }
                    nSystemID = rs.getInt("SystemID");
                    // Resetting the type forces the first row of the new system to start a fresh
                    // reference list instead of extending the previous system's list.
                    nTempType = -1;
                    AgentLocalMap = new HashMap();
                }

                // This row has the same type as the previous row of this system, so its IDs extend
                // the list already stored under that type.
                if (nTempType != -1 && nTempType == rs.getInt("Type")) {
                    agentReferID.addAll(Arrays.asList(rs.getString("AgentRefID").split(",")));
                } else {
                    agentReferID = new ArrayList<>();
                    agentReferID.addAll(Arrays.asList(rs.getString("AgentRefID").split(",")));
                    nTempType = rs.getInt("Type");

                }
                // Put on every row. For a repeated type it stores the same list object again, so
                // the map always holds the growing list.
                AgentLocalMap.put(rs.getInt("Type"), agentReferID);

            }
            rs.close();
            psStmt.close();
            psStmt = null;

            // Flushes the last system, because the loop never sees a system change after its final
            // row.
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
            // Timer rows are keyed by TimerID with a null value. The inner HashMap accepts null
            // values, even though PrimaryJobMap itself is a ConcurrentHashMap, which does not.
            psStmt = conn.prepareStatement("select TimerID , SystemID from agentjobinfo where status = 0 and TimerID not in (1,2,3,4,5,7,8,10,20,22,23)");
            rs = psStmt.executeQuery();
            while (rs.next()) {
                // This query has no ORDER BY. If one system's rows are not adjacent, each run of
                // its rows is flushed and merged separately, and putAll keeps the union.
                if (nSystemID == -1 || nSystemID != rs.getInt("SystemID")) {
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
                    AgentLocalMap = new HashMap();
                }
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
     * Schedules inventory jobs for managed agent systems at this site. Four queries, one per
     * inventory kind (probescheduledetail.monitoringid 1, 2, 3 and 5), each pick systems whose
     * scheduled inventory of that kind is not in progress and that have an agent job master of
     * type 7. Each match is passed to ConfigurationPullPopulation.RepopulateAgentJobsTable with
     * that kind's job constant and "0" as the reference.
     */
    public void ProcessInventoryJob(Connection conn) {

        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        StringBuilder sbQuery = new StringBuilder();

        try {

            // Grouping by ProbeSchedulerID, which the join sets equal to the system ID, yields one
            // row per system even when the joins multiply rows.
            sbQuery.append("SELECT inventorymaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster, ")
                    .append("probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm,inventoryschedulerdatatable invschdata  where  ajm.systemid = inventorymaster.systemid and ")
                    .append(" ajm.type = 7 AND invschdata.systemid = inventorymaster.systemid  and invschdata.siteid = inventorymaster.siteid and ")
                    .append(" invschdata.inprogress=0 and  iad.SiteID = inventorymaster.SiteID AND iad.SystemID = inventorymaster.SystemID AND ")
                    .append(" inventorymaster.siteid = ? ")
                    .append(" AND inventorymaster.ManageNode = 1 and inventorymaster.systemid = probescheduledetail.ProbeSchedulerID")
                    .append(" and probescheduledetail.TaskTypeID = 1 and probescheduledetail.TaskCategoryID = 5 ")
                    .append(" and  probescheduledetail.monitoringid =1 and invschdata.InventoryType = probescheduledetail.monitoringid group by probescheduledetail.ProbeSchedulerID");

            //Hardware Inventory
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while (rs.next()) {

                ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant(), "0", conn);

            }
            rs.close();
            psStmt.close();
            psStmt = null;

            sbQuery = new StringBuilder();

            // Same selection for software inventory (monitoringid 2); only the order of the join
            // conditions differs.
            sbQuery.append("SELECT inventorymaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster,")
                    .append(" probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm,inventoryschedulerdatatable invschdata  where  invschdata.systemid = inventorymaster.SystemID")
                    .append(" AND invschdata.SiteID = inventorymaster.SiteID and  ajm.systemid = inventorymaster.systemid and invschdata.inprogress=0 and ")
                    .append(" ajm.type = 7 AND iad.SiteID = inventorymaster.SiteID AND iad.SystemID = inventorymaster.SystemID AND ")
                    .append(" inventorymaster.siteid = ? ")
                    .append(" AND inventorymaster.ManageNode = 1 and inventorymaster.systemid = probescheduledetail.ProbeSchedulerID")
                    .append(" and probescheduledetail.TaskTypeID = 1 and probescheduledetail.TaskCategoryID = 5 ")
                    .append(" and  probescheduledetail.monitoringid =2 and invschdata.InventoryType = probescheduledetail.monitoringid group by probescheduledetail.ProbeSchedulerID");
                    

            //Software Inventory
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while (rs.next()) {

                ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant(), "0", conn);

            }
            rs.close();
            psStmt.close();
            psStmt = null;

            sbQuery = new StringBuilder();

            // Custom inventory (monitoringid 3). Here invschdata joins through the agent details'
            // system ID, which the query also ties to the inventory system ID.
            sbQuery.append("SELECT inventorymaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster, ")
                    .append("probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm, inventoryschedulerdatatable invschdata  where  ajm.systemid = inventorymaster.systemid and ")
                    .append(" ajm.type = 7 AND iad.SiteID = inventorymaster.SiteID  and invschdata.Systemid =iad.Systemid AND iad.SystemID = inventorymaster.SystemID AND ")
                    .append(" inventorymaster.siteid = ?")
                    .append(" AND inventorymaster.ManageNode = 1 and inventorymaster.systemid = probescheduledetail.ProbeSchedulerID")
                    .append(" and probescheduledetail.TaskTypeID = 1 and probescheduledetail.TaskCategoryID = 5 and invschdata.inprogress=0 ")
                    .append(" and  probescheduledetail.monitoringid =3 and invschdata.InventoryType = probescheduledetail.monitoringid group by probescheduledetail.ProbeSchedulerID");

            //Custom Inventory
            psStmt = conn.prepareStatement(sbQuery.toString());
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while (rs.next()) {

                ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant(), "0", conn);

            }
            rs.close();
            psStmt.close();
            psStmt = null;

            //External Inventory Job
            psStmt = conn.prepareStatement("SELECT inventorymaster.SystemID as SystemID , ajm.Agentjobmasterid as Agentjobmasterid from inventorymaster, probescheduledetail, imsagentdetails iad ,agentjobsmaster ajm,inventoryschedulerdatatable invschdata  where  invschdata.systemid = inventorymaster.SystemID AND invschdata.SiteID = inventorymaster.SiteID and  ajm.systemid = inventorymaster.systemid and invschdata.inprogress=0 and ajm.type = 7 AND iad.SiteID = inventorymaster.SiteID AND iad.SystemID = inventorymaster.SystemID AND inventorymaster.siteid = ? and inventorymaster.DataCollectionType = 1 AND inventorymaster.ManageNode = 1 and inventorymaster.systemid = probescheduledetail.ProbeSchedulerID and probescheduledetail.TaskTypeID = 1 and probescheduledetail.TaskCategoryID = 5  and  probescheduledetail.monitoringid =5 and invschdata.InventoryType = probescheduledetail.monitoringid group by probescheduledetail.ProbeSchedulerID");
            // This query binds DBConnection.nSiteID rather than the worker's siteId and adds
            // DataCollectionType = 1. The job row is still written for siteId.
            psStmt.setInt(1, DBConnection.nSiteID);
            rs = psStmt.executeQuery();
            while (rs.next()) {

                ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant(), "0", conn);

            }
            rs.close();
            psStmt.close();
            psStmt = null;

        } catch (Exception ex) {
            Discovery.logger.error("Exception Process Inventory Job" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeAll(null, rs1, psStmt1);
        }
    }

    /**
     * Fills PatchMgmtMap with one JobData per pending patch job of types 10025, 10027, 10064 and
     * 10065 on VPN-client systems. Jobs of type 10027 or 10064 that are enabled for approval are
     * skipped. The rest get type-specific parameters, subscription and proxy settings, or approved
     * patch lists. For example, customer "ims", scheduler 12 and system 40 give the key
     * "ims_SAPP_12_SAPP_40".
     */
    public void ProcessPatchMgmtJobMapFill(Connection conn) {
        PreparedStatement psStmt1 = null;
        PreparedStatement psStmt2 = null;
        ResultSet rs2 = null;

        ResultSet rs = null;
        Statement stmt1 = null;
        ResultSet rs1 = null;

        String strSQLTemp = "";
        int status = 0;
        int OSID = 0;

        try {
            stmt1 = conn.createStatement();

            psStmt1 = conn.prepareStatement("SELECT  j.SystemID as SystemID, j.SchedularID as SchedularID,jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, j.TaskID FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, inventorymaster master  where j.SiteID =  ? and jtm.jobtypeid = j.JobTypeID and j.status=0 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3 and p.MonitoringID != 4   and master.systemid = j.systemid and master.siteid = j.siteid and master.isvpnclient = 1 and j.JobTypeID in (10025,10027,10064,10065)  group by p.ProbeSchedulerID order by j.JobPriority");
            psStmt1.setInt(1, siteId);
            rs = psStmt1.executeQuery();
            while (rs.next()) {
                long lJobtypeID = rs.getLong("JobTypeID");
                if (lJobtypeID == 10027 || lJobtypeID == 10064) {
                    // The approval switch is parameter 564 for type 10027 and 571 for type 10064.
                    // A value of "1", in any case, skips the job for this pass.
                    int nJobParamId = lJobtypeID == 10027 ? 564 : 571;
                    // A new statement is prepared for each job row and closed on every branch
                    // below, so none is left open when the loop continues.
                    psStmt2 = conn.prepareStatement("Select JobParamvalue from jobsmasterlookup where schedularid = ? and JobParamID = ? and SiteId = ?");
                    psStmt2.setInt(1, rs.getInt("SchedularID"));
                    psStmt2.setInt(2, nJobParamId);
                    psStmt2.setInt(3, siteId);
                    rs2 = psStmt2.executeQuery();
                    if (rs2.next()) {
                        // A null JobParamvalue would throw here and end the whole fill through the
                        // catch block, leaving any later jobs out of the map.
                        if (rs2.getString("JobParamvalue").equalsIgnoreCase("1")) {
                            // Skip jobs that are enabled for approval
                            rs2.close();
                            psStmt2.close();
                            continue;
                        }
                        rs2.close();
                        psStmt2.close();

                    } else {
                        rs2.close();
                        psStmt2.close();
                    }
                }
                // A fresh JobData is built for each row. The key built below decides whether it
                // replaces an earlier entry for the same scheduler and system.
                JobData Job = new JobData();

                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                // Patch jobs always carry inventory types "1,2", unlike automation jobs, which
                // take theirs from the scheduled tasks.
                Job.setStrInventoryTypes("1,2");
                Job.setLPriority(rs.getLong("JobPriority"));
                Job.setlTaskID(rs.getLong("TaskID"));

                Discovery.logger.info("ProcessPatchMgmtJobMapFill:: JobTypeID: " + lJobtypeID);
                if (lJobtypeID == 10027) {
                    // Type 10027 keeps raw parameter values in the temporary vector, without the $
                    // replacement applied to types 10025 and 10065.
                    psStmt2 = conn.prepareStatement("SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID = ?  and jtl.jobparamid = jml.jobparamid and   jml.SiteID = ?  order by jml.JobParamID");
                    psStmt2.setInt(1, rs.getInt("SchedularID"));
                    psStmt2.setInt(2, siteId);
                    rs1 = psStmt2.executeQuery();
                    while (rs1.next()) {
                        JobParamValuesTemp JobParam = new JobParamValuesTemp();
                        JobParam.setLParamID(rs1.getLong("JobParamID"));
                        JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                        JobParam.setStrParamNames(rs1.getString("ParamNames"));
                        JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                        Job.setVecJobParamsTempvec(JobParam);

                    }
                    rs1.close();
                    rs1 = null;
                    psStmt2.close();
                    psStmt2 = null;
                }

                if (lJobtypeID == 10065) {
                    strSQLTemp = "";

                    // getSubscriptionProfile and getApprovedPatches fill these objects in place.
                    // If the system has no profile IDs or approved patches, the objects stay as
                    // constructed.
                    SubscriptionAccount objSubscriptAccount = new SubscriptionAccount();
                    ServerInfo objProxydetails = new ServerInfo();
                    getSubscriptionProfile(conn, rs.getInt("SystemID"), objSubscriptAccount, objProxydetails, siteId);
                    Job.setProxySettings(objProxydetails);
                    Job.setSubscriptAccount(objSubscriptAccount);
                    ArrayList<DataMap> vecDeployPatchIDs = new ArrayList<DataMap>();
                    getApprovedPatches(conn, rs.getInt("SystemID"), vecDeployPatchIDs, siteId);
                    Job.setVecDeployPatches(vecDeployPatchIDs);
                }

                //Fill Job Param
                if (lJobtypeID == 10065 || lJobtypeID == 10025) {
                    long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                    if (lConsiderTaskID == 0) {
                        strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID =" + rs.getInt("SchedularID") + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                    } else {
                        strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes FROM jobsmasterlookup jml,jobtypedetail jtl where jml.SchedularID =" + rs.getInt("SchedularID") + "  and jtl.jobparamid = jml.jobparamid and   jml.SiteID =" + siteId + "  order by jml.JobParamID";
                    }
                    // Runs on the shared Statement stmt1 with the scheduler and site IDs
                    // concatenated into the SQL. rs1 is closed after the loop so stmt1 can run the
                    // next job's query.
                    rs1 = stmt1.executeQuery(strSQLTemp);
                    while (rs1.next()) {

                        // Type 10065 parameters go to the main parameter vector and type 10025
                        // parameters to the temporary one. Both replace each $ with DOLLAR_SAPP,
                        // so "a$b" is stored as "aDOLLAR_SAPPb".
                        if (lJobtypeID == 10065) {
                            JobParamValues JobParam = new JobParamValues();
                            JobParam.setLParamID(rs1.getLong("JobParamID"));
                            JobParam.setStrParamValues(rs1.getString("JobParamValue").replace("$", "DOLLAR_SAPP"));
                            JobParam.setStrParamNames(rs1.getString("ParamNames"));
                            JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                            Job.setVecJobParamsVec(JobParam);
                        } else {

                            JobParamValuesTemp JobParam = new JobParamValuesTemp();
                            JobParam.setLParamID(rs1.getLong("JobParamID"));
                            JobParam.setStrParamValues(rs1.getString("JobParamValue").replace("$", "DOLLAR_SAPP"));
                            JobParam.setStrParamNames(rs1.getString("ParamNames"));
                            JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                            Job.setVecJobParamsTempvec(JobParam);

                        }

                    }
                    rs1.close();
                }

                if (lJobtypeID == 10064) {
                    Discovery.logger.info("ProcessPatchMgmtJobMapFill:: JobTypeID is 10064");

                    // Joins the system's mapped master agent and OS mapping with any swinformer
                    // row for this scheduler. A missing swinformer row reads as status 0 through
                    // ifnull.
                    psStmt2 = conn.prepareStatement("Select mos.osid, ifnull(sw.status,0) as status, ifnull(sw.masteragentid,0) as masteragentid from mappedagents mp inner join pm_mappedostype mos  on mp.siteid = mos.siteid and mp.systemid = mos.systemid  left join swinformer sw on sw.siteid = mp.siteid and  sw.masteragentid = mp.masteragentid and sw.schedularid = ?  where mp.siteid = ? and mp.systemid = ? ");
                    psStmt2.setInt(1, rs.getInt("SchedularID"));
                    psStmt2.setInt(2, siteId);
                    psStmt2.setInt(3, rs.getInt("SystemID"));
                    Discovery.logger.info("ProcessPatchMgmtJobMapFill:: Sql query --- Select mos.osid, ifnull(sw.status,0) as status, ifnull(sw.masteragentid,0) as masteragentid from mappedagents mp inner join pm_mappedostype mos  on mp.siteid = mos.siteid and mp.systemid = mos.systemid  left join swinformer sw on sw.siteid = mp.siteid and  sw.masteragentid = mp.masteragentid and sw.schedularid = " + rs.getInt("SchedularID") + " where mp.siteid = " + siteId + " and mp.systemid = " + rs.getInt("SystemID") + " ");
                    rs1 = psStmt2.executeQuery();
                    while (rs1.next()) {
                        Discovery.logger.info("ProcessPatchMgmtJobMapFill:: Status " + rs1.getInt("status"));
                        Discovery.logger.info("ProcessPatchMgmtJobMapFill:: OSID " + rs1.getInt("OSID"));
                        status = rs1.getInt("status");
                        OSID = rs1.getInt("OSID");

                        // The job is stored when the master's software row has status 1, or
                        // otherwise when the OS ID is not 3. With no rows at all, a 10064 job is
                        // not stored.
                        if (status == 1) {
                            PatchMgmtMap.put(customerName + "_SAPP_" + rs.getInt("SchedularID") + "_SAPP_" + rs.getInt("SystemID"), Job);
                        } else if (OSID != 3) {
                            PatchMgmtMap.put(customerName + "_SAPP_" + rs.getInt("SchedularID") + "_SAPP_" + rs.getInt("SystemID"), Job);
                        }

                    }
                    rs1.close();
                    rs1 = null;
                    psStmt2.close();
                    psStmt2 = null;
                }

                // Every type except 10064 is stored without further checks; 10064 was handled by
                // the row checks above.
                if (lJobtypeID != 10064) {
                    PatchMgmtMap.put(customerName + "_SAPP_" + rs.getInt("SchedularID") + "_SAPP_" + rs.getInt("SystemID"), Job);

                }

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
            DBConnection.closeAll(null, rs2, psStmt2);
        }

    }

    /**
     * Rebuilds this customer's automation job entries. Each pending job row takes one of three
     * paths. Master-agent jobs only write an agent job row for the mapped master's automation job,
     * or close the job when the system is already up. Prevented job types past their time limit
     * are failed and unscheduled. All other jobs get an agent job row and are serialized to JSON
     * into AutomationJobMap, or into AutomationADDMMap for type 16004.
     */
    public void ProcessAutomationJob(Connection conn) {
        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {

            // AutomationJobMap is static and shared by every customer's worker, so only this
            // customer's entries are removed here. AutomationADDMMap is never
            // cleared here and keeps growing.
            AutomationJobMap.keySet().removeIf(strKey -> strKey.startsWith(customerName + "$$SAPP$$"));

            // Grouping by j.systemid keeps one row per system, so a system gets at most one
            // automation job entry per pass. Patch types and the other listed types are excluded
            // here.
            psStmt = conn.prepareStatement("SELECT j.TaskID as TaskID,p.ProbeID as ProbeID, p.ProbeSchedulerID as ProbeSchedulerID, p.TaskTypeID as TaskTypeID, p.MonitoringID as MonitoringID, j.systemid As SystemID,j.schedularid as SchedularID, ajm.agentjobmasterid as AgentJobMasterID, j.jobtypeID as JobsTypeID, j.ScheduleTime as JobScheduleTime, j.RetryCount, jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID, j.JobID as JobID, jtm.DCType as DCType, j.JobPriority, group_concat(p.monitoringid) as InventoryTypes, jm.JobScheduledType as JobScheduledType FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, agentjobsmaster ajm , inventorymaster im , jobsmaster jm where jm.SiteID = j.SiteID and jm.schedularid = j.schedularid and j.SiteID = ? and jtm.jobtypeid = j.JobTypeID and  j.status=0 and j.Status <> 3 and p.ProbeSchedulerID=j.Jobid  and p.Tasktypeid=3 and p.MonitoringID != 4  and im.SystemID = j.SystemID AND im.IsVPNClient = 1 AND  j.JobTypeID not in (17013, 10063, 10019, 10058, 10025, 10027, 10037, 10064, 10065) and  ajm.Type = ? and  ajm.systemid = j.systemid  group by j.systemid order by j.JobPriority, j.schedularid;");

            // The second parameter limits rows to systems that have an automation agent job
            // master.
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());

            rs = psStmt.executeQuery();
            while (rs.next()) {

                // JobProcessor.strMasterAgentJobs is parsed on every row. A non-numeric value
                // throws and ends this method through the catch block.
                if (rs.getInt("JobsTypeID") == Integer.parseInt(JobProcessor.strMasterAgentJobs)) {

                    int nSystemstatus = -1;
                    int nSlave = -1;
                    int nAgentJobMasterID = 0;

                    // The slave column is 1 when the system's own master ID equals the master it
                    // is mapped to. Only a system with a row and slave 0 goes on; with no row,
                    // nSlave stays -1 and the job is skipped.
                    psStmt1 = conn.prepareStatement("select iv.systemstatus as systemstatus ,if(ma.MasterAgentID= mp.MasterAgentID,1,0) as slave from masteragent ma inner join mappedagents mp on ma.Systemid =mp.SystemID inner join inventorymaster iv on ma.Systemid =iv.SystemID where ma.systemid = ?");
                    psStmt1.setInt(1, rs.getInt("SystemID"));
                    rs1 = psStmt1.executeQuery();

                    if (rs1.next()) {
                        nSystemstatus = rs1.getInt("systemstatus");
                        nSlave = rs1.getInt("slave");
                    }
                    rs1.close();
                    rs1 = null;
                    psStmt1.close();
                    psStmt1 = null;

                    if (nSlave > 0 || nSlave != 0) {
                        continue;
                    }

                    // A system that is already up closes its job with status 1 and loses its
                    // schedule row, so the job is not picked up again on later passes.
                    if (nSystemstatus == 1) {

                        psStmt1 = conn.prepareStatement("Update jobdetails jd set status = 1, StatusDescription = 'system is already up' where jd.SystemID = ? and jd.Schedularid = ? and SiteID = ?");
                        psStmt1.setInt(1, rs.getInt("SystemID"));
                        psStmt1.setInt(2, rs.getInt("SchedularID"));
                        psStmt1.setInt(3, DBConnection.nSiteID);
                        psStmt1.executeUpdate();
                        psStmt1.close();
                        psStmt1 = null;

                        psStmt1 = conn.prepareStatement("Delete from probescheduledetail where ProbeID = ? and ProbeSchedulerID = ? and TaskTypeID = ? and MonitoringID = ?");
                        psStmt1.setInt(1, rs.getInt("ProbeID"));
                        psStmt1.setInt(2, rs.getInt("ProbeSchedulerID"));
                        psStmt1.setInt(3, rs.getInt("TaskTypeID"));
                        psStmt1.setInt(4, rs.getInt("MonitoringID"));
                        psStmt1.execute();
                        psStmt1.close();
                        psStmt1 = null;
                        continue;
                    }

                    // Finds the automation job master of the master agent this system is mapped
                    // to. The agent job row is written only when one exists, and it is written for
                    // this job's own system ID.
                    psStmt1 = conn.prepareStatement("select ajm.Agentjobmasterid as Output from mappedagents map  inner join masteragent ma  inner join agentjobsmaster ajm where map.systemid = ? and map.Masteragentid = ma.Masteragentid and ajm.systemid = ma.systemid and ajm.type = ?");
                    psStmt1.setInt(1, rs.getInt("SystemID"));
                    psStmt1.setInt(2, JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());

                    rs1 = psStmt1.executeQuery();
                    if (rs1.next()) {
                        nAgentJobMasterID = rs1.getInt("Output");
                    }
                    rs1.close();
                    rs1 = null;
                    psStmt1.close();
                    psStmt1 = null;

                    if (nAgentJobMasterID > 0) {
                        if (DBConnection.nProbeID == 1) {
                            ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant(), rs.getString("SchedularID"), conn);
                        }
                    }
                    // Master-agent jobs never reach the JSON maps.
                    continue;
                } else if (vecPreventedJobsList.contains(rs.getInt("JobsTypeID"))) {
                    // Elapsed minutes are measured from jobsmaster.scheduledtime when
                    // JobScheduledType is 0, and from this detail row's ScheduleTime otherwise.
                    // For example, with a 30-minute TimeInterval, a job scheduled 45 minutes ago
                    // matches and is failed.
                    psStmt1 = conn.prepareStatement("select jm.schedularid, jm.MaxRetryCount as MaxRetryCount from jobsmaster jm, prevent_jobslist preventjobs where preventjobs.jobtypeid=? and if(jm.jobscheduledtype=0, (Timestampdiff(minute,jm.scheduledtime,now()) > preventjobs.TimeInterval), (Timestampdiff(minute,?,now()) > preventjobs.TimeInterval)) and  jm.schedularid=? and SiteID = ?");
                    psStmt1.setInt(1, rs.getInt("JobsTypeID"));
                    psStmt1.setString(2, rs.getString("JobScheduleTime"));
                    psStmt1.setInt(3, rs.getInt("SchedularID"));
                    psStmt1.setInt(4, DBConnection.nSiteID);
                    rs1 = psStmt1.executeQuery();
                    if (rs1.next()) {
                        int nMaxRetryCount = rs1.getInt("MaxRetryCount");
                        rs1.close();
                        rs1 = null;
                        psStmt1.close();
                        psStmt1 = null;
                        // Setting retrycount to MaxRetryCount leaves 0 remaining retries by the
                        // subtraction GetAutomationJobData uses.
                        psStmt1 = conn.prepareStatement("Update jobdetails jd set status = -1, StatusDescription = 'Job is failed due to Configured Time breached', retrycount =?  where jd.SystemID = ? and jd.Schedularid = ? and SiteID = ?");
                        psStmt1.setInt(1, nMaxRetryCount);
                        psStmt1.setInt(2, rs.getInt("SystemID"));
                        psStmt1.setInt(3, rs.getInt("SchedularID"));
                        psStmt1.setInt(4, DBConnection.nSiteID);
                        psStmt1.executeUpdate();
                        psStmt1.close();

                        psStmt1 = conn.prepareStatement("Delete from probescheduledetail where ProbeID = ? and ProbeSchedulerID = ? and TaskTypeID = ? and MonitoringID = ?");
                        psStmt1.setInt(1, rs.getInt("ProbeID"));
                        psStmt1.setInt(2, rs.getInt("ProbeSchedulerID"));
                        psStmt1.setInt(3, rs.getInt("TaskTypeID"));
                        psStmt1.setInt(4, rs.getInt("MonitoringID"));
                        psStmt1.execute();
                        psStmt1.close();
                        psStmt1 = null;
                        
                        GetAutomationJobData(conn, rs.getInt("schedularid"), rs.getInt("TaskID"), rs.getLong("JobsTypeID"), rs.getLong("DCType"), rs.getLong("JobPriority"), rs.getLong("ConsiderTaskID"), rs.getString("InventoryTypes"), rs.getInt("RetryCount"), rs.getInt("JobID"), rs.getInt("JobScheduledType"));
                        continue;
                    } else {
                        rs1.close();
                        rs1 = null;
                        psStmt1.close();
                        psStmt1 = null;
                    }
                }
                // Agent job rows are written only on probe 1, but the JSON entries below are built
                // on every probe.
                if (DBConnection.nProbeID == 1) {
                    ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant(), rs.getString("SchedularID"), conn);
                }

                JobData objData = GetAutomationJobData(conn, rs.getInt("schedularid"), rs.getInt("TaskID"), rs.getLong("JobsTypeID"), rs.getLong("DCType"), rs.getLong("JobPriority"), rs.getLong("ConsiderTaskID"), rs.getString("InventoryTypes"), rs.getInt("RetryCount"), rs.getInt("JobID"), rs.getInt("JobScheduledType"));
                // Jackson serializes the JobData through its public getters and fields, so state
                // without either is left out of the JSON. For example, probe scheduler 77 gives a
                // value beginning "77$$SAPP$${".
                ObjectMapper objMap = new ObjectMapper();

                String strData = objMap.writeValueAsString(objData);
                strData = rs.getInt("ProbeSchedulerID") + "$$SAPP$$" + strData;
                // Type 16004 entries are keyed by scheduler and system ID. All other types are
                // keyed by scheduler ID only, so if two systems share a scheduler in one pass,
                // only the later row's data is kept.
                if (strData.length() > 0 && rs.getInt("JobsTypeID") != 16004) {
                    AutomationJobMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid"), strData);
                } else if (strData.length() > 0) {
                    AutomationADDMMap.put(customerName + "$$SAPP$$" + rs.getString("schedularid") + "$$SAPP$$" + rs.getInt("SystemID"), strData);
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
            DBConnection.closeAll(null, rs1, psStmt1);
        }
    }

    /**
     * Writes agent job rows of the patch management type for each pending patch job of types
     * 10025, 10027, 10037, 10064 and 10065 on VPN-client systems, with the scheduler ID as
     * reference. Approval is checked only for type 10027; the JobData objects are built by
     * ProcessPatchMgmtJobMapFill, not here. Only SQLException is caught, so any other exception
     * leaves run and skips its remaining steps.
     */
    public void ProcessPatchMgmtJob(Connection conn) {

        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            psStmt = conn.prepareStatement("SELECT  distinct(j.systemid) As SystemID, j.SchedularID as SchedularID, j.JobTypeID as JobTypeID FROM jobdetails j,  jobtypemaster jtm, probescheduledetail p, inventorymaster im where j.SiteID = ? and jtm.jobtypeid = j.JobTypeID and  j.status=0 and j.Status <> 3 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3 and p.MonitoringID != 4  and im.SystemID = j.SystemID AND im.IsVPNClient = 1 AND  j.JobTypeID in (10025, 10027, 10037, 10064, 10065) group by p.ProbeSchedulerID order by j.JobPriority;");
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while(rs.next()) {
               
                   if(rs.getInt("JobTypeID") == 10027) {
                       psStmt1 = conn.prepareStatement("Select JobParamvalue from jobsmasterlookup where schedularid = ? and JobParamID = 564 and SiteId = ?");
                       psStmt1.setInt(1,rs.getInt("SchedularID") );
                       psStmt1.setInt(2,siteId );
                       rs1 = psStmt1.executeQuery();
                       if(rs1.next())
{
                    // Parameter 564 set to "1" marks the job as enabled for approval, so no agent
                    // job row is written for it.
                    if(rs1.getString("JobParamvalue").equalsIgnoreCase("1")) {
                       // Skip jobs that are enabled for approval
                       rs1.close();
                       psStmt1.close();
                       continue;
                    }
                    rs1.close();
                    psStmt1.close();
                    
                       } 
                       else {  
                    rs1.close();
                    psStmt1.close();
}
                       
                   }
                   
                ConfigurationPullPopulation.RepopulateAgentJobsTable(siteId, rs.getInt("SystemID"), JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant(), rs.getString("SchedularID"), conn);
            }
            rs.close();
            rs = null;
            psStmt.close();
            psStmt = null;

        } catch (SQLException ex) {
            Discovery.logger.error("Exception in ProcessPatchmgmtJob" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeAll(null, rs1, psStmt1);
        }
    }

    /**
     * Queues software downloads as agent job detail rows of type PULL_DOWNLOAD_CONFIG. The budget
     * is MAX_SOFTWARE_PACKAGE_COUNT (1000 if the setting is missing) minus downloads already
     * pending or in progress, floored at 0. For example, a setting of 50 with 12 in progress
     * leaves 38. Each eligible master contributes its newest waiting package that has a checksum.
     * Masters with a status 2 or 3 row are skipped.
     */
    public void ProcessDownloadJob(Connection conn) {

        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;

        int nMaxPkgLimit = 1000;
        try {

            psStmt = conn.prepareStatement("select settingvalue from configsettings where settingkey = 'MAX_SOFTWARE_PACKAGE_COUNT'");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                // A missing setting row keeps the default of 1000.
                nMaxPkgLimit = rs.getInt("settingvalue");
            }
            rs.close();
            psStmt.close();

            psStmt = conn.prepareStatement("select count(*) as output from swinformer s inner join masteragent m on s.siteid=m.siteid and m.masteragentid=s.masteragentid inner join inventorymaster i on i.siteid=m.siteid and i.systemid=m.systemid where i.managenode=1 and i.isvpnclient=1 and i.systemstatus=1 and (s.status in (2,3) or inprogress=1);");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                // Counts only online, managed, VPN-client masters with status 2 or 3 rows or
                // in-progress rows, so new and running downloads together stay within the setting.
                nMaxPkgLimit -= rs.getInt("output");
            }
            rs.close();
            psStmt.close();

            if (nMaxPkgLimit < 0) {
                nMaxPkgLimit = 0;
            }

            ConfigurationPullPopulation.PopulateDownloadJobs(conn, siteId, customerName);

            // Qualified with the customer's schema name, unlike the other queries, which use the
            // connection's default schema.
            psStmt = conn.prepareStatement("select distinct masteragentid from " + customerName + ".swinformer where status in (2,3)");
            rs = psStmt.executeQuery();
            // Starting with "0" keeps the NOT IN list from being empty when no master is busy. For
            // example, masters 4 and 9 give "0,4,9".
            StringBuilder strInprogressMasterAgents = new StringBuilder("0");
            while (rs.next()) {
                strInprogressMasterAgents.append(",");
                strInprogressMasterAgents.append(rs.getInt("masteragentid"));
            }
            rs.close();
            psStmt.close();

            // The budget and the busy list are concatenated into the SQL; only the site ID is
            // bound. With a budget of 0, LIMIT 0 returns no rows.
            psStmt = conn.prepareStatement("select ma.systemid as SystemID,s.filename,s.checksum,s.softwareid,s.softwaretype from swinformer s  inner join masteragent ma on ma.siteid=s.siteid and ma.masteragentid=s.masteragentid  inner join (select siteid,masteragentid,max(softwareid) as softwareid from swinformer where status=0 and siteid=? and checksum <> '' group by siteid,masteragentid) tmp  on s.siteid=tmp.siteid and s.masteragentid=tmp.masteragentid and s.softwareid=tmp.softwareid  inner join inventorymaster i on i.siteid=tmp.siteid and i.systemid=ma.systemid  where i.managenode=1 and i.isvpnclient=1 and i.systemstatus=1 and ma.masteragentid not in (" + strInprogressMasterAgents.toString() + ")  order by s.Softwareid desc limit " + nMaxPkgLimit);
            Discovery.logger.info("select ma.systemid as SystemID,s.filename,s.checksum,s.softwareid,s.softwaretype from swinformer s  inner join masteragent ma on ma.siteid=s.siteid and ma.masteragentid=s.masteragentid  inner join (select siteid,masteragentid,max(softwareid) as softwareid from swinformer where status=0 and siteid=? and checksum <> '' group by siteid,masteragentid) tmp  on s.siteid=tmp.siteid and s.masteragentid=tmp.masteragentid and s.softwareid=tmp.softwareid  inner join inventorymaster i on i.siteid=tmp.siteid and i.systemid=ma.systemid  where i.managenode=1 and i.isvpnclient=1 and i.systemstatus=1 and ma.masteragentid not in (" + strInprogressMasterAgents.toString() + ")  order by s.Softwareid desc limit " + nMaxPkgLimit);
            psStmt.setInt(1, siteId);
            int nSystemID = -1;
            rs = psStmt.executeQuery();
            while (rs.next()) {
                // The first row of each system clears that system's existing download detail rows
                // before its new packages are inserted.
                if (nSystemID != rs.getInt("SystemID")) {
                    nSystemID = rs.getInt("SystemID");
                    psStmt1 = conn.prepareStatement("delete details.* from agentjobsdetails details inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.siteid = ? and master.SystemID = ? and master.type=?");
                    psStmt1.setInt(1, siteId);
                    psStmt1.setInt(2, rs.getInt("SystemID"));
                    psStmt1.setInt(3, JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                }
                // INSERT ... SELECT from agentjobsmaster writes nothing if the system has no
                // master of this type.
                psStmt1 = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where siteid = ? and Systemid = ? and type = ?");
                psStmt1.setString(1, rs.getString("softwareid"));
                psStmt1.setInt(2, siteId);
                psStmt1.setInt(3, rs.getInt("SystemID"));
                psStmt1.setInt(4, JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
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
     * Rebuilds the site's agent upgrade job rows on every pass. All existing upgrade detail rows
     * for the site are deleted, then one is inserted for each target system, with the installer
     * name that matches its data collection type. When FORCE_AGENT_UPGRADE is 1, the targets are
     * all managed systems whose agent version differs from the configured version. Otherwise they
     * are the systems listed in agentupgradedetails.
     */
    public void ProcessAgentUpgrade(Connection conn) {

        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs = null;
        try {
            // Stays 0 when the setting row is missing, which selects the agentupgradedetails list
            // below.
            int nSettingUpgradeValue = 0;
            psStmt = conn.prepareStatement("SELECT SettingValue AS OutputValue FROM configsettings WHERE settingkey = 'FORCE_AGENT_UPGRADE'");
            rs = psStmt.executeQuery();
            if (rs.next()) {
                nSettingUpgradeValue = rs.getInt("OutputValue");
            }
            rs.close();
            psStmt.close();
            psStmt = null;

            // Deleting first means a system that no longer qualifies loses its upgrade row in this
            // pass.
            psStmt = conn.prepareStatement("delete ajd from agentjobsdetails ajd inner join AgentJobsMaster ajm on ajm.AgentJobMasterID  = ajd.AgentJobMasterID  where  siteID = ?  and Type = ?");
            psStmt.setInt(1, siteId);
            psStmt.setInt(2, JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
            psStmt.execute();
            psStmt.close();
            psStmt = null;

            if (nSettingUpgradeValue == 1) {
                // Data collection type 1 is compared against the Windows agent version setting,
                // and any other type against the Linux one.
                psStmt = conn.prepareStatement("select i.datacollectiontype,i.systemid from inventorymaster i inner join imsagentdetails im on im.siteid=i.siteid and im.systemid=i.systemid "
                        + " where i.managenode=1 and if (i.datacollectiontype=1,im.agentversion<> "
                        + "(select settingvalue from configsettings where settingkey='MIVIVIK_AGENT_VERSION'), "
                        + "im.agentversion<>(select settingvalue from configsettings where settingkey='MIVIVIK_LINUXAGENT_VERSION'))");
            } else {
                psStmt = conn.prepareStatement("select i.datacollectiontype,i.systemid from inventorymaster i inner join agentupgradedetails aud on aud.siteid=i.siteid and aud.systemid=i.systemid  where i.managenode=1");
            }
            rs = psStmt.executeQuery();
            while (rs.next()) {
                psStmt1 = conn.prepareStatement("insert into agentjobsdetails (Agentjobmasterid, AgentRefID, Status) select AgentJobMasterId, ?, 0 from Agentjobsmaster ajm where ajm.siteid=? and ajm.systemid=? and ajm.type=?");
                // Type 1 gets the Windows installer name and every other type the Linux one,
                // matching the version check of the forced query.
                if (rs.getInt("datacollectiontype") == 1) {
                    psStmt1.setString(1, DBConnection.strWindowsInstallerName);
                } else {
                    psStmt1.setString(1, DBConnection.strLinuxInstallerName);
                }
                psStmt1.setInt(2, siteId);
                psStmt1.setInt(3, rs.getInt("systemid"));
                psStmt1.setInt(4, JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
            }

            rs.close();
            psStmt.close();
            psStmt = null;

        } catch (SQLException ex) {
            Discovery.logger.error("Exception in ProcessAgentUpgrade " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeAll(null, null, psStmt1);
        }
    }

    /**
     * Builds the JobData for one automation job. Header fields come from the caller's row, system
     * paths are added when the inventory types include 5, and parameters come from
     * jobsmasterlookup with password-type values decrypted and Base64-encoded. On an exception it
     * logs and returns the job filled as far as it got, never null.
     */
    private JobData GetAutomationJobData(Connection conn, int nSchedularID, int nTaskID, long lJobTypeID, long lDCType, long lJobPriority, long lConsiderTaskID, String strInventoryTypes, int nRetryCount, int nOrginalJobID, int nJobScheduledType) {
        JobData Job = new JobData();
        Statement stmt = null;
        ResultSet rs = null;
        try {

            stmt = conn.createStatement();
            String strSQLTemp = "";
            String strTemp = "";

            // The scheduler ID, not jobdetails.JobID, becomes the job ID. The jobdetails ID is
            // kept as the original job ID.
            Job.setLJobID(nSchedularID);
            Job.setLJobTypeID(lJobTypeID);
            Job.setLDCType(lDCType);
            Job.setLPriority(lJobPriority);
            Job.setStrInventoryTypes(strInventoryTypes);
            Job.setlTaskID(nTaskID);
            Job.setnJobScheduledType(nJobScheduledType);
            Job.setlOriginalJobID(nOrginalJobID);

            // This is a text test, so "1,5" matches, and so does any list whose text contains the
            // digit 5.
            if (strInventoryTypes.contains("5")) {
                // Every row of Systempath is added, with no filter by system or site.
                strSQLTemp = "Select Winpath as OutputValue from Systempath";
                rs = stmt.executeQuery(strSQLTemp);
                while (rs.next()) {
                    Job.setVecSystemPathVec(rs.getString("OutputValue"));
                }
                rs.close();
            }
            Discovery.logger.trace("AgentJobsCheck::: Priority --  " + Job.getLPriority());
            Discovery.logger.trace("AgentJobsCheck::: InventoryTypes --  " + Job.getStrInventoryTypes());

            //Fill Job Param
            if (lConsiderTaskID == 0) {
                // Both queries select MaxRetryCount and JobScheduledType, which the retry step
                // below reads. The other branch limits params to this task ID or task 0.
                strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes, jm.MaxRetryCount, jm.JobScheduledType  FROM jobsmasterlookup jml,jobtypedetail jtl, jobsmaster jm where jml.SchedularID =" + Job.getLJobID() + "  and jm.SchedularID = jml.SchedularID and jtl.jobparamid = jml.jobparamid and jm.SiteID = jml.SiteID and jml.SiteID =" + siteId + "  order by jml.JobParamID";
            } else {
                strSQLTemp = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes, jm.MaxRetryCount, jm.JobScheduledType FROM jobsmasterlookup jml,jobtypedetail jtl, jobsmaster jm where jml.SchedularID =" + Job.getLJobID() + "  and jm.SchedularID = jml.SchedularID and jm.SiteID = jml.SiteID and jtl.jobparamid = jml.jobparamid and ( jml.taskid = " + Job.getlTaskID() + " or jml.taskid=0 ) and  jml.SiteID =" + siteId + "  order by jml.JobParamID";
            }

            rs = stmt.executeQuery(strSQLTemp);
            while (rs.next()) {
                JobParamValues JobParam = new JobParamValues();
                JobParam.setLParamID(rs.getLong("JobParamID"));
                // The IDs come from the list filled by FillPassWordDecryptionReuiredParamIDList.
                // The long ID is cast to int so it matches the list's Integer entries.
                if (JobSchedularEngine.PasswordDecryptionRequiredParamIDList.contains((int) rs.getLong("JobParamID"))) {
                    // The value is decrypted with the AES settings path from JobUtils.getAESPath
                    // and re-encoded as Base64 before it goes into the job.
                    strTemp = Base64.encode(EncryptionUtil.decrypt(JobUtils.getAESPath(customerName, 2), rs.getString("JobParamValue")));
                } else {
                    strTemp = rs.getString("JobParamValue");
                }

                // Only parameter 1 of a software install job has $ replaced with DOLLAR_SAPP;
                // other parameters and job types keep the raw text.
                if (JobParam.getLParamID() == 1 && Job.getLJobTypeID() == WMI_SOFTWARE_INSTALL) {
                    JobParam.setStrParamValues(strTemp.replace("$", "DOLLAR_SAPP"));
                } else {
                    JobParam.setStrParamValues(strTemp);
                }

                JobParam.setStrParamNames(rs.getString("ParamNames"));
                JobParam.setStrParamTypes(rs.getString("ParamTypes"));
                Job.setVecJobParamsVec(JobParam);

                if (lJobTypeID == WMI_SCRIPT_EXECUTION || lJobTypeID == WMI_SOFTWARE_INSTALL) {
                    // Recomputed on every parameter row with the same result. For example,
                    // MaxRetryCount 3 and RetryCount 1 give 2 remaining. The scheduled type read
                    // here overwrites the one passed in by the caller.
                    int nRemainingRetryCount = rs.getInt("MaxRetryCount") - nRetryCount;
                    Job.setnRetryRemaining(nRemainingRetryCount);
                    Job.setnJobScheduledType(rs.getInt("JobScheduledType"));
                }

            }
            rs.close();

        } catch (Exception ex) {
            Discovery.logger.error("Exception in GetAutomationJobData " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
        return Job;
    }

    public static Map MasterAgentDetails = new ConcurrentHashMap();

    /**
     * Refreshes JobProcessor.bXMPPStatus for the site. It then adds to xmppEnabledSystemMap every
     * system whose mapped timer profile sets timer 43 to 1. Entries are only added here, so a
     * system that leaves that profile keeps its key.
     */
    private void PopulateXmppEnabledSystemsMap(Connection conn) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        try {
            JobProcessor.bXMPPStatus = JobUtils.GetXMPPStatus(conn, siteId, "");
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
     * Adds the ID of every job parameter whose HTML content type is 6 or 7 to the shared
     * decryption list read by GetAutomationJobData. try-with-resources closes the statement and
     * result set. The list is not cleared first, so a repeated fill appends the same IDs again.
     */
    private void FillPassWordDecryptionReuiredParamIDList(Connection conn) {
        String encryptionCheckQuery = "select JobParamID from jobtypedetail where htmlcontenttype in (6,7);";
        try (PreparedStatement ps = conn.prepareStatement(encryptionCheckQuery); ResultSet rs = ps.executeQuery();) {
            while (rs.next()) {
                JobSchedularEngine.PasswordDecryptionRequiredParamIDList.add(rs.getInt("JobParamID"));

            }
        } catch (Exception e) {
            Discovery.logger.error("Error in FillPassWordDecryptionReuiredParamIDList :: " + e.getMessage(), e);
        }
    }

    /**
     * Replaces this customer's dead-node list with the systems whose ping details have IsNodeDead
     * = 1 at this site. The list starts with -100 before any rows are read, so the stored list is
     * never empty and the entry is replaced even when no node is dead. If the query fails, the
     * previous entry stays.
     */
    private void UpdateZombieNodeList(Connection conn) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        ArrayList<Integer> arrList = new ArrayList<Integer>();
        arrList.add(-100);
        try {

            psStmt = conn.prepareStatement("Select systemid from pingcollectiondetails where siteid = ? and IsNodeDead = 1");
            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();
            while (rs.next()) {
                arrList.add(rs.getInt("systemid"));
            }
            if (arrList.size() > 0) {
                // Keyed by the lowercased customer name, unlike the other maps, which use the name
                // as given.
                MapZombieNodes.remove(customerName.toLowerCase());
                MapZombieNodes.put(customerName.toLowerCase(), arrList);
            }
            rs.close();
            psStmt.close();
        } catch (Exception e) {
            Discovery.logger.error("Error in UpdateZombieNodeList :: " + e.getMessage(), e);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }

    }

    /**
     * Per-system record stored in MasterAgentDetails. It holds the master agent ID and its IP when
     * the mapping has a positive master ID, plus a type code set by ProcessMasterAgentInfo. As a
     * non-static inner class, each instance keeps a reference to the worker that created it.
     */
    public class MasterAgentInfo {

        private int nMasterAgentID;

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
        /**
         * Set to 0, 1 or 2 by ProcessMasterAgentInfo.
         */
        private int nTypeofMaster;
        private String strIPAddress;
    }

    /**
     * Rebuilds this customer's MasterAgentDetails entries, one for each agent mapped to a managed
     * VPN-client master. localMap gives each master ID the code 1 when more than one agent is
     * mapped to it, and 2 otherwise. MasterAgentMap gives each system that hosts a master that
     * master's ID. A hosting system gets its master's code; any other system gets 0. Example:
     * master 3 on system 10, with systems 10, 11 and 12 mapped, gives system 10 type 1 and systems
     * 11 and 12 type 0.
     */
    public void ProcessMasterAgentInfo(Connection conn) {

        Map MasterAgentMap = new HashMap();
        Map localMap = new HashMap();

        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;

        try {
            int nMasterID = -1;

            // CountMasterAgentID holds a code, not a count: 1 when the master has more than one
            // mapped agent, and 2 when it has one.
            psStmt1 = conn.prepareStatement("select MasterAgentID, if( count(MasterAgentID) > 1, 1,2) as CountMasterAgentID from mappedagents where siteid = ? group by masteragentid");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                localMap.put(rs1.getInt("MasterAgentID"), rs1.getInt("CountMasterAgentID"));
            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;

            // MasterAgentDetails is static and shared, so only this customer's entries are
            // removed before this site's are added back.
            MasterAgentDetails.keySet().removeIf(objKey -> objKey.toString().startsWith(customerName + "$$SAPP$$"));
            psStmt1 = conn.prepareStatement("select Systemid, masteragentid from masteragent where siteid = ?");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                MasterAgentMap.put(rs1.getInt("Systemid"), rs1.getInt("masteragentid"));
            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;

            psStmt1 = conn.prepareStatement("select mp.SystemID as SystemID, mp.MasterAgentID as MasterAgentID, ma.IPAddress from mappedagents mp "
                    + " inner join masteragent ma on mp.masteragentid = ma.masteragentid and mp.siteid = ma.siteid "
                    + " inner join inventorymaster inv  on inv.siteid = ma.siteid and inv.systemid = ma.systemid  and inv.managenode = 1 and inv.isvpnclient= 1 where "
                    + " mp.siteID = ma.SiteID and inv.siteid = mp.siteid and mp.SiteID = ?");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                MasterAgentInfo objInfo = new MasterAgentInfo();
                nMasterID = -1;

                // A zero or negative master ID leaves the master ID at 0 and the IP null.
                if (rs1.getInt("MasterAgentID") > 0) {
                    nMasterID = rs1.getInt("MasterAgentID");
                    objInfo.setnMasterAgentID(nMasterID);
                    objInfo.setStrIPAddress(rs1.getString("IPAddress"));
                }

                if (MasterAgentMap.containsKey(rs1.getInt("SystemID"))) {
                    if (localMap.containsKey(MasterAgentMap.get(rs1.getInt("SystemID")))) {
                        // The localMap values are Integers, so toString followed by parseInt gives
                        // back the same number.
                        objInfo.setnTypeofMaster(Integer.parseInt(localMap.get(MasterAgentMap.get(rs1.getInt("SystemID"))).toString()));
                    } else {
                        objInfo.setnTypeofMaster(0);
                    }
                } else {
                    objInfo.setnTypeofMaster(0);
                }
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
     * Returns 0, 1 or 2 for a system, or -1 on an error. It gives 1 when the system is mapped to a
     * master agent that runs on the system itself. It then sets 2, regardless of the first check,
     * when the system has a master agent row whose master has exactly one mapped agent. For
     * example, a master with only its own system mapped yields 2, and one with three mapped
     * systems yields 1.
     */
    public int TypeOfAgent(int nSystemID, Connection conn) {

        int IsMaster = 0;
        int MasterAgentID = 0;

        Statement Stmt = null;
        ResultSet rs = null;
        try {
            Stmt = conn.createStatement();

            // The IDs are concatenated into the SQL, and only this first query filters by site.
            rs = Stmt.executeQuery("select count(*) as outputValue from mappedagents mp, masteragent ma where ma.masteragentid=mp.masteragentid and ma.systemid=mp.systemid and mp.siteId= ma.siteid and  mp.systemid=" + nSystemID + " and mp.siteID =" + siteId);

            if (rs.next()) {
                if (rs.getInt("outputValue") > 0) {
                    IsMaster = 1;
                }
                rs.close();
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

            return IsMaster;

        } catch (Exception e) {
            Discovery.logger.error("Exception in TypeOfAgent" + e.getMessage(), e);
            return -1;
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /**
     * Handles finished software rows for this site (status 1, not yet notified, not in progress)
     * in system order. For the agent package file on a master agent system that is an online VPN
     * client with data collection type 4, it marks the row as notified and inserts a copy for that
     * master. Every row, matched or not, then adds its UUID to the system's
     * MASTER_SW_STATUS_UPDATE list in PrimaryJobMap. The customerName parameter shadows the field
     * of the same name.
     */
    public void ProcessSlaveDownloadJob(Connection conn, String customerName) {

        //creating slave notification by master according process-Central Download Model.
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;
        PreparedStatement psStmt2 = null;

        try {
            // Rows are ordered by SystemID so the per-system UUID list below sees all of one
            // system's rows together.
            psStmt = conn.prepareStatement("SELECT si.SystemID, si.UUID, si.Priority, si.FileName from swinformer si where si.SlaveNotifyStatus = 0 and si.Status = 1 AND"
                    + " si.InProgress <> 1 AND si.SiteID = ? order by SystemID");

            psStmt.setInt(1, siteId);
            rs = psStmt.executeQuery();

            Map AgentLocalMap = null;
            ArrayList<String> agentSoftwareUUID = null;
            int nPrevSystemID = -1;

            while (rs.next()) {

                // Only this file name is relayed to the master; other files go straight to the
                // status list below. A null FileName would throw and end the method through the
                // catch block.
                if (rs.getString("FileName").equalsIgnoreCase("MiviVikAgent.zip")) {

                    psStmt1 = conn.prepareStatement("select masteragentid as MasterAgentID from masteragent as ma inner join inventorymaster iv on ma.systemid = iv.systemid and ma.siteid = iv.siteid\n"
                            + "and iv.datacollectiontype = 4 and iv.isvpnclient = 1 and iv.systemstatus = 1 where ma.systemid = ?");
                    psStmt1.setInt(1, rs.getInt("SystemID"));
                    rs1 = psStmt1.executeQuery();

                    if (rs1.next()) {
                        Discovery.logger.info("ProcessSlaveDownloadJob:: inside masterAgent");

                        // Marking slaveNotifystatus 1 takes this row out of the next pass's query,
                        // so the copy below is inserted only once for it.
                        psStmt2 = conn.prepareStatement("update swinformer set slaveNotifystatus = 1 where uuid = ?");
                        psStmt2.setString(1, rs.getString("UUID"));
                        psStmt2.executeUpdate();
                        psStmt2.close();
                        Discovery.logger.info("ProcessSlaveDownloadJob:: uuid - " + rs.getString("UUID") + " systemid - " + rs.getString("SystemID") + "master agent id - " + rs1.getInt("MasterAgentID"));

                        // The inserted row copies the priority, system and UUID. Columns not
                        // listed take their table defaults.
                        psStmt2 = conn.prepareStatement("insert into swinformer (siteid , masteragentid, filename, priority, systemid,uuid) values (?,?,?,?,?,?)");
                        psStmt2.setInt(1, siteId);
                        psStmt2.setInt(2, rs1.getInt("MasterAgentID"));
                        psStmt2.setString(3, "MiviVikAgent.zip");
                        psStmt2.setInt(4, rs.getInt("Priority"));
                        psStmt2.setInt(5, rs.getInt("SystemID"));
                        psStmt2.setString(6, rs.getString("UUID"));
                        psStmt2.executeUpdate();
                        psStmt2.close();
                        psStmt2 = null;

                        rs1.close();
                        rs1 = null;
                        psStmt1.close();
                        psStmt1 = null;
                    } else {
                        Discovery.logger.info("ProcessSlaveDownloadJob:: else masterAgent");
                        rs1.close();
                        rs1 = null;
                        psStmt1.close();
                        psStmt1 = null;
                    }
                }

                AgentLocalMap = null;
                if (agentSoftwareUUID == null || nPrevSystemID != rs.getInt("SystemID")) {
                    agentSoftwareUUID = new ArrayList<>();
                    nPrevSystemID = rs.getInt("SystemID");
                }

                if (PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + rs.getInt("SystemID"))) {

                    AgentLocalMap = PrimaryJobMap.get(customerName + "$$SAPP$$" + rs.getInt("SystemID"));
                } else {

                    AgentLocalMap = new HashMap();
                }

                // A new list is made when the system changes, so a system with several pending rows
                // keeps all its UUIDs under MASTER_SW_STATUS_UPDATE. For example, UUIDs a then b
                // for system 9 leave [a, b]. Other keys already in that system's map are kept.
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
            DBConnection.closeAll(null, rs1, psStmt1);
            DBConnection.closeStatement(psStmt2);
        }
    }

    /**
     * Returns stalled software rows to status 0. Status 2 rows started an hour or more ago are
     * reset, and so are status 3 rows with an empty checksum. Both updates cover the whole table,
     * not just this site.
     */
    void UpdatePendingSWInformer(Connection MySQLConn) {
        Discovery.logger.info("UpdatePendingSWInformer:: Entry");
        Statement Stmt = null;

        try {
            Stmt = MySQLConn.createStatement();

            // For example, a status 2 row started 90 minutes ago is reset, while one started 30
            // minutes ago is left alone.
            Stmt.executeUpdate("Update swinformer set status =0 where status = 2 and starttime <= now() -interval 1 hour;");
            Stmt.executeUpdate("Update swinformer set status =0 where status = 3 and checksum = '';");

        } catch (Exception ex) {
            Discovery.logger.error("Exception in  UpdatePendingSWInformer : " + ex.toString());
        } finally {
            DBConnection.closeAll(null, null, Stmt);
        }
        Discovery.logger.info("UpdatePendingSWInformer:: Exit");
    }

    /**
     * Copies every system-to-DCID row of dcsystemmapping into JobProcessor.ProbeIDQueue under this
     * customer's key. Entries are added or replaced, never removed here.
     */
    void fillAgentProbe(Connection MySQLConn) {
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            Stmt = MySQLConn.createStatement();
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
     * Builds this customer's inventory schema cache and publishes it in
     * JobSchedularEngine.invSchemaStatusMap. It also makes sure each eligible agent system has a
     * schema-pull job row. An nSystemID of -1 covers all eligible systems, and any other value
     * covers only that system. The cache is assembled in local maps and published only after every
     * query succeeds, so on an error the previous cache stays. It always returns 1.
     */
    public static int FillInventorySchemaMaps(Connection MySQLConn, String strCustomerName, int nSystemID) {
        int nRet = 1;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
        ResultSet rs = null;

        // Built fresh on each call and not visible to other code until the final put.
        SchemaMap custSchData = new SchemaMap();

        Map<String, Integer> configIdForDeviceId = new HashMap<String, Integer>();
        Map<Integer, ArrayList<SchemaData>> schemaDataForConfigId = new HashMap<Integer, ArrayList<SchemaData>>();
        Map<Integer, ArrayList<Integer>> TableIdForConfigId = new HashMap<Integer, ArrayList<Integer>>();
        Map<Integer, ArrayList<InvMasterDetails>> invMasterTableDetailsForConfigId = new HashMap<Integer, ArrayList<InvMasterDetails>>();
        Map<Integer, ArrayList<InvTableDetails>> invDetailsTableDetailsForTableId = new HashMap<Integer, ArrayList<InvTableDetails>>();
        Map<Integer, InvConfigMaster> invConfigMasterDetails = new HashMap<Integer, InvConfigMaster>();
        Map<Integer, ArrayList<InvConfigDetails>> invConfigDetails = new HashMap<Integer, ArrayList<InvConfigDetails>>();
        Map<Integer, ArrayList<InvDeviceTypeMapping>> invDeviceTypeMapping = new HashMap<Integer, ArrayList<InvDeviceTypeMapping>>();

        try {

            if (nSystemID == -1) {
                // Eligible systems are VPN clients with data collection type 1 that are not
                // script-deleted and whose device and category map to an inventory configuration.
                pStmt = MySQLConn.prepareStatement("select inv.SiteID,inv.SystemID, inv.deviceID, inv.deviceCategoryID, invmap.configID from inventorymaster inv join "
                        + "inventorydevicetypemapping invmap on inv.deviceid = invmap.deviceid " + " and inv.devicecategoryid = invmap.devicecategoryid where inv.isVPNClient = 1 and "
                        + "inv.Datacollectiontype = 1 and inv.ScriptDel = 0");
            } else {
                pStmt = MySQLConn.prepareStatement("select inv.SiteID,inv.SystemID, inv.deviceID, inv.deviceCategoryID, invmap.configID from inventorymaster inv join "
                        + "inventorydevicetypemapping invmap on inv.deviceid = invmap.deviceid "
                        + " and inv.devicecategoryid = invmap.devicecategoryid where inv.isVPNClient = 1 and "
                        + "inv.Datacollectiontype = 1 and inv.ScriptDel = 0 and inv.SystemID= " + nSystemID);
            }

            rs = pStmt.executeQuery();
            while (rs.next()) {
                // The LEFT JOIN with IS NULL inserts only when the system's schema-pull master has
                // no detail rows yet, so repeated passes add no second row. The row's reference is
                // the config ID.
                pStmt1 = MySQLConn.prepareStatement("insert into agentjobsdetails select  ajm.AgentJobmasterID , ?, 0 from agentjobsmaster ajm left join agentjobsdetails ajd on "
                        + "ajm.AgentJobmasterID =ajd.AgentJobmasterID  where siteID = ? and Systemid = ? and type = ?  and ajd.Agentjobmasterid is null;");
                pStmt1.setInt(1, rs.getInt("configID"));
                pStmt1.setInt(2, rs.getInt("SiteID"));
                pStmt1.setInt(3, rs.getInt("SystemID"));
                pStmt1.setInt(4, JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                pStmt1.execute();
                DBConnection.closeStatement(pStmt1);
                // Key example: customer "ims", device 12 and category 3 give "ims$$12$$3". Several
                // keys may share one config ID.
                configIdForDeviceId.put(strCustomerName + "$$" + rs.getInt("deviceID") + "$$" + rs.getString("deviceCategoryID"), rs.getInt("configID"));
            }
            DBConnection.closeAll(null, rs, pStmt);

            // values() may repeat a config ID shared by several devices. Each repeat rebuilds the
            // same lists and replaces the same entry.
            for (int nConfigID : configIdForDeviceId.values()) {

                pStmt = MySQLConn.prepareStatement("select sch.SchemaID, AttributeID, Datacollectiontype, InventoryTableID, TableName, classname, NameSpace, QueryColumn,\n"
                        + "QueryColumnsType, TableColumnsType, Description, DataFormula, DefaultUnits, DerivedUnits, IsAttributeConsider, SNMPOids,\n"
                        + "SNMPOidName, SNMPFormula, SNMPOperationType, SNMPIndexOid, SNMPFilter, SNMPDataInsertionType, SNMPWeightage, IsChangelogPossible,\n"
                        + "IsEnableForChangelog, IsUniqueIDForInstance, IsAttributeConsiderForDC, IsEnableForPartialData, InventoryType, Displaycustomfield,\n"
                        + "TrimType, IsFilterMapRequired, IsObjectPathRequired, FilterRegTableID, ObjRegTableID from inventoryattributeschema sch inner join \n"
                        + "inventoryconfigdetails det where sch.schemaid = det.schemaid and det.configid = ?;");
                pStmt.setInt(1, nConfigID);
                rs = pStmt.executeQuery();

                SchemaData schData;
                ArrayList<SchemaData> arrSchemaData = new ArrayList<SchemaData>();
                ArrayList<Integer> arrTableID = new ArrayList<Integer>();

                while (rs.next()) {
                    schData = new SchemaData();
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

                    // arrTableID keeps each table ID once, in the order first seen.
                    if (!arrTableID.contains(rs.getInt("InventoryTableID"))) {
                        arrTableID.add(rs.getInt("InventoryTableID"));
                    }
                    arrSchemaData.add(schData);
                }
                // A config with no schema rows still gets two empty lists.
                schemaDataForConfigId.put(nConfigID, arrSchemaData);
                TableIdForConfigId.put(nConfigID, arrTableID);
                DBConnection.closeAll(null, rs, pStmt);
            }

            for (int nConfigID : configIdForDeviceId.values()) {
                pStmt = MySQLConn.prepareStatement("select invtablesmaster.InventorytableID, invtablesmaster.InventoryTableName, invtablesmaster.Description, invtablesmaster.IsVirtualTable,\n"
                        + "invtablesmaster.priority from inventorytablesmaster invtablesmaster inner join inventoryattributeschema invasstrSchema on \n"
                        + "invtablesmaster.inventorytableid  = invasstrSchema.inventorytableid inner join inventoryconfigdetails det on  det.schemaid =\n"
                        + "invasstrSchema.schemaid where  det.configid = ? group by invtablesmaster.inventorytableid;");
                pStmt.setInt(1, nConfigID);
                rs = pStmt.executeQuery();

                InvMasterDetails invMaster;
                ArrayList<InvMasterDetails> arrMasterDet = new ArrayList<InvMasterDetails>();
                while (rs.next()) {

                    invMaster = new InvMasterDetails();
                    invMaster.setnInventoryTableID(rs.getInt("InventorytableID"));
                    invMaster.setStrInventoryTableName(rs.getString("InventoryTableName"));
                    invMaster.setStrDescription(rs.getString("Description"));
                    invMaster.setnIsVirtualTable(rs.getInt("IsVirtualTable"));
                    invMaster.setnPriority(rs.getInt("priority"));
                    arrMasterDet.add(invMaster);
                }
                // The GROUP BY on table ID gives one entry per inventory table that the config
                // uses.
                invMasterTableDetailsForConfigId.put(nConfigID, arrMasterDet);
                DBConnection.closeAll(null, rs, pStmt);
            }

            // A table used by several configs is queried again for each of them, but only the
            // first result is stored.
            for (int nConfigID : TableIdForConfigId.keySet()) {

                ArrayList<Integer> arrTableIDs = new ArrayList<Integer>();
                arrTableIDs = TableIdForConfigId.get(nConfigID);
                for (int nIterator = 0; nIterator < arrTableIDs.size(); nIterator++) {
                    pStmt = MySQLConn.prepareStatement("select AttributeID, InventoryTableId, AttributeName, Description, IsAttributeConsider from inventorytablesdetails where InventoryTableId = ?;");
                    pStmt.setInt(1, arrTableIDs.get(nIterator));
                    rs = pStmt.executeQuery();

                    InvTableDetails invTableDet;
                    ArrayList<InvTableDetails> arrInvTableDet = new ArrayList<InvTableDetails>();

                    while (rs.next()) {
                        invTableDet = new InvTableDetails();
                        invTableDet.setnAttributeId(rs.getInt("AttributeID"));
                        invTableDet.setnInventoryTableID(rs.getInt("InventoryTableId"));
                        invTableDet.setStrAttributeName(rs.getString("AttributeName"));
                        invTableDet.setStrDescription(rs.getString("Description"));
                        invTableDet.setnIsAttributeConsider(rs.getInt("IsAttributeConsider"));
                        arrInvTableDet.add(invTableDet);
                    }

                    if (!invDetailsTableDetailsForTableId.containsKey(arrTableIDs.get(nIterator))) {
                        invDetailsTableDetailsForTableId.put(arrTableIDs.get(nIterator), arrInvTableDet);
                    }
                    DBConnection.closeAll(null, rs, pStmt);
                }

            }

            // The configuration master, configuration details and device mappings are read for
            // every configuration, not only the ones found above.
            pStmt = MySQLConn.prepareStatement("select ConfigID,ConfigurationName,ConfigurationDescription from inventoryconfigmaster;");
            rs = pStmt.executeQuery();
            InvConfigMaster invConfigMasterData;
            while (rs.next()) {
                invConfigMasterData = new InvConfigMaster();
                invConfigMasterData.setStrConfigurationName(rs.getString("ConfigurationName"));
                invConfigMasterData.setStrConfigurationDescription(rs.getString("ConfigurationDescription"));
                // Keyed by ConfigID; the stored object carries only the name and description.
                invConfigMasterDetails.put(rs.getInt("ConfigID"), invConfigMasterData);
            }
            DBConnection.closeAll(null, rs, pStmt);

            pStmt = MySQLConn.prepareStatement("select ConfigID, SchemaID, IsVisible, IsRequiredForCollection from inventoryconfigdetails order by configID;");
            rs = pStmt.executeQuery();
            InvConfigDetails invConfigDetailsData;
            ArrayList<InvConfigDetails> arrInvConfigDetails = new ArrayList<InvConfigDetails>();
            // Rows are grouped by ConfigID using the ORDER BY. The first group is stored as the
            // shared list itself, and at each ConfigID change the finished group is replaced by a
            // copy before the shared list is cleared, so no entry keeps the shared list. For
            // example, rows (2,a), (2,b), (5,c) give 2 → [a,b] and, after the loop, 5 → [c].
            int nConfigId = -1;
            while (rs.next()) {
                invConfigDetailsData = new InvConfigDetails();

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

            // Stores the last group, which no ConfigID change follows. With no rows, nothing is
            // stored.
            if (!arrInvConfigDetails.isEmpty()) {
                invConfigDetails.put(nConfigId, new ArrayList<>(arrInvConfigDetails));
                arrInvConfigDetails.clear();
            }
            DBConnection.closeAll(null, rs, pStmt);

            pStmt = MySQLConn.prepareStatement("select DeviceID,ConfigID,DeviceCategoryID from inventorydevicetypemapping order by configID;");
            rs = pStmt.executeQuery();
            InvDeviceTypeMapping invDeviceTypemap;
            ArrayList<InvDeviceTypeMapping> arrDeviceTypeMapping = new ArrayList<InvDeviceTypeMapping>();
            // Groups device mappings by ConfigID the same way as the configuration details above.
            nConfigId = -1;
            while (rs.next()) {
                invDeviceTypemap = new InvDeviceTypeMapping();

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

            // Adding data to the customer schema object
            custSchData.setConfigIdForDeviceId(configIdForDeviceId);
            custSchData.setInvConfigDetails(invConfigDetails);
            custSchData.setInvConfigMasterDetails(invConfigMasterDetails);
            custSchData.setInvDetailsTableDetailsForTableId(invDetailsTableDetailsForTableId);
            custSchData.setInvDeviceTypeMapping(invDeviceTypeMapping);
            custSchData.setInvMasterTableDetailsForConfigId(invMasterTableDetailsForConfigId);
            custSchData.setSchemaDataForConfigId(schemaDataForConfigId);
            custSchData.setTableIdForConfigId(TableIdForConfigId);

            // Publishing puts the whole SchemaMap in one call, so readers that go through the map
            // see either the old cache or the complete new one.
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
     * Adds a schema-pull job row, referencing the config ID, for each eligible agent system whose
     * schema-pull master has no detail rows yet. It uses the same selection and insert as
     * FillInventorySchemaMaps, but binds the worker's siteId instead of each row's SiteID and runs
     * on every pass.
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
                pStmt1 = conn.prepareStatement("insert into agentjobsdetails select  ajm.AgentJobmasterID , ?, 0 from agentjobsmaster ajm left join agentjobsdetails ajd on ajm.AgentJobmasterID =ajd.AgentJobmasterID  where siteID = ? and systemID = ? and type = ?  and ajd.Agentjobmasterid is null;");
                pStmt1.setInt(1, rs.getInt("configID"));
                pStmt1.setInt(2, siteId);
                pStmt1.setInt(3, rs.getInt("SystemID"));
                pStmt1.setInt(4, JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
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
     * Fills objSubAccount and objProxydetails in place from the system's subscription and proxy
     * profile IDs in pm_mappedostype. A profile ID of 0, or no mapping row, leaves the matching
     * object untouched. Each profile value row is routed by its ColumnID to one field, and other
     * ColumnIDs are ignored.
     */
    public static void getSubscriptionProfile(Connection MySQLConn, int nSystemID, SubscriptionAccount objSubAccount, ServerInfo objProxydetails, int nSiteID) {

        Statement stmt = null;
        ResultSet rs = null;

        try {
            int nSubProfileID = 0;
            int nProxyProfileID = 0;

            stmt = MySQLConn.createStatement();
            // Querying pm_mappedostype
            String strSQL = String.format("SELECT SubProfileID, ProxyProfileID FROM pm_mappedostype WHERE SiteID = %d AND SystemID = %d;", nSiteID, nSystemID);
            rs = stmt.executeQuery(strSQL);

            if (rs.next()) {
                nSubProfileID = rs.getInt("SubProfileID");
                nProxyProfileID = rs.getInt("ProxyProfileID");
            }
            rs.close();

            // If Subscription Profile ID exists
            if (nSubProfileID > 0) {
                // Only the username, password and email columns are read from the subscription
                // profile.
                strSQL = String.format("SELECT ProfileValues,ColumnID FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND ColumnID in (%d,%d,%d);", nSiteID, nSubProfileID, COLID_USERNAME, COLID_PASSWORD, COLID_EMAILADDRESS);
                rs = stmt.executeQuery(strSQL);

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

            // If Proxy Profile ID exists
            if (nProxyProfileID > 0) {
                strSQL = String.format("SELECT ColumnID,ProfileValues FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND ColumnID in (%d,%d,%d,%d);", nSiteID, nProxyProfileID, COLID_PROXYIP, COLID_PROXYPORT, COLID_PROXYUSER, COLID_PROXYPASSWORD);
                rs = stmt.executeQuery(strSQL);

                while (rs.next()) {
                    switch (rs.getInt("ColumnID")) {
                        case COLID_PROXYIP:
                            objProxydetails.setStrServerIP(rs.getString("ProfileValues"));
                            break;

                        case COLID_PROXYPORT:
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
     * Appends to vecDeployPatchIDs one entry per approved patch of this system whose deploy status
     * is 4, in deploy priority order, with the patch ID as key and the package name as value. The
     * list is appended to, not cleared, and is left partly filled on an error.
     */
    public static void getApprovedPatches(Connection conn, int nSystemID, ArrayList<DataMap> vecDeployPatchIDs, int nSiteID) {

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            // Patch Deploy Details
            String strSQL = String.format("SELECT pd.PackageName AS PackageName, pd.PatchID AS PatchID FROM pm_patchdetails pd, pm_deploysummary ds WHERE pd.SiteID = ds.SiteID AND pd.PatchID = ds.PatchID AND pd.isApproved = 1 AND "
                    + "ds.SiteID = %d AND ds.SystemID = %d AND ds.DeployStatus = 4 ORDER BY ds.priority;", nSiteID, nSystemID);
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

    /**
     * Builds and caches the AES properties path. The install path is cut at its last "/" and a
     * fixed relative path is appended. For example, an install path "/opt/app/bin" becomes
     * "/opt/app" followed by that suffix. If the path has no "/", substring throws, the error is
     * logged and the cache stays empty, so the next call tries again. Because the method is
     * synchronized, concurrent first calls build the path once.
     */
    public static synchronized String setAESPath() {
        if (strAESPath == null || strAESPath.trim().isEmpty()) {
            try {
                String strPath = DBConnection.getInstallPath();
                strPath = strPath.substring(0, strPath.lastIndexOf("/"));
                strPath = strPath.concat("/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties");
                strAESPath = strPath;
            } catch (Exception Ex) {
                Discovery.logger.error("Exception in setAESPath() :: " + Ex);
                strAESPath = "";
            }
        }
        return strAESPath;
    }

    /**
     * Replaces vecPreventedJobsList with every JobTypeID in prevent_jobslist. The list is cleared
     * before the query, so on a query error it stays empty until it is loaded again.
     */
    public static void FillingPreventedJobList(Connection conn) {

        PreparedStatement psStmt = null;
        ResultSet rs = null;
        try {
            vecPreventedJobsList.clear();

            psStmt = conn.prepareStatement("Select JobTypeID from prevent_jobslist");

            rs = psStmt.executeQuery();
            while (rs.next()) {
                vecPreventedJobsList.add(rs.getInt("JobTypeID"));
            }

        } catch (Exception e) {
            Discovery.logger.error("JobSchedularEngine :: FillingPreventedJobList:: (--Exception Caught--)" + e.getMessage(), e);
        } finally {
            DBConnection.closeAll(null, rs, psStmt);
        }
    }
}
