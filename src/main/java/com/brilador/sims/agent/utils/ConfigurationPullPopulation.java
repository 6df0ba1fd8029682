/*
 * Loads agent configuration from the database into static, synchronized in-memory maps, and
 * requeues agent pull jobs in agentjobsdetails, for one site and customer per call. Most map keys
 * are customerName + "$$SAPP$$" + an ID, so customer "acme" and system 12 give "acme$$SAPP$$12"
 * and several customers can share the same maps. The job code follows one pattern: it finds
 * agentjobinfo rows with Status 0 for a timer type, deletes the matching agentjobsdetails rows,
 * and inserts fresh ones with Status 0 and an AgentRefID that is 0, a count, or a comma list of
 * profile IDs. No method here reads a map that another method of this class fills, so the refresh
 * methods can run in any order. Most methods catch and log their exceptions, which leaves their
 * maps filled only up to the failing row.
 */
package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.genericagenttask.GenericAgentTask;
import com.brilador.sims.agent.genericagenttask.Generictask;
import com.brilador.sims.agent.jobprocessing.DatabaseQueryConfig;
import com.brilador.sims.agent.jobprocessing.JobUtils;
import com.brilador.sims.agent.jobprocessing.PatchDeployDetails;
import com.brilador.sims.agent.jobprocessing.PatchDownload;
import com.brilador.sims.agent.jobprocessing.PollerInstanceDetail;
import com.brilador.sims.agent.jobprocessing.PollerInterval;
import com.brilador.sims.agent.jobprocessing.ProcServiceData;
import com.brilador.sims.agent.jobprocessing.WhiteListingInfo;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;
import com.brilador.sims.agent.processengine.eventlog.EventLog;
import com.brilador.sims.agent.processengine.eventlog.EventLogCollInfo;
import com.brilador.sims.agent.processengine.inventory.ProductKey;
import com.brilador.sims.agent.processengine.inventory.Schema;
import com.brilador.sims.agent.processengine.jobprocessor.CredentialInfo;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.jobprocessor.swInformer;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyAnalyzer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ConfigurationPullPopulation {

        /**
         * Credential profile cache filled by UpdateDatabaseQueryMap. The key is customerName +
         * "$$SAPP$$" + credential profile ID, and the value is the DatabaseQueryConfig built from
         * that profile's application_profilevalues rows. A profile whose DB type stays
         * DB_TYPE_INVALID is not stored.
         */
        public static Map CredentialInfoMap = Collections.synchronizedMap(new HashMap());
        /**
         * The key is customerName + "$$SAPP$$" + system ID, and the value is a Set of Integer
         * credential profile IDs for that managed VPN-client system. A system reached from several
         * database inventory profiles gets the union of their credential IDs.
         */
        public static Map<String,Set> HostToCredentialMap =  Collections.synchronizedMap(new HashMap<String,Set>());

        /**
         * Selects the database inventory profiles in imsprofilemaster by tableID. The next two
         * constants are the imsprofilevalues column IDs that hold a profile's credential profile
         * IDs and its host profile IDs.
         */
        public static final int DATABASE_INVENTORY_TABLE_ID					    =    34;
        public static final int DB_CREDENTIAL_PROFILE_COLUMN_ID                                 =    237;
        public static final int DB_HOST_PROFILE_COLUMN_ID                                 =    238;

        /*Poller IDs*/
        public static final int POLLERID_ORACLE                                                 =    19;      /*Oracle Poller ID*/
	public static final int POLLERID_MSSQL                                                   =    18;      /*Microsoft SQL Poller ID*/

        /*Default ports*/
	public static final int ORACLE_DEFAULT_PORT                                              =    1521;
	public static final int MSSQL_DEFAULT_PORT                                               =    1433;

        /*DB Types*/
	public static final int DB_TYPE_ORACLE                                                   =    1;
	public static final int DB_TYPE_MSSQL                                                    =    2;
	public static final int DB_TYPE_INVALID                                                  =    0;

        /*Oracle Poller configuration IDs*/

	public static final int ORACLE_PORT 					                = 0x00000022; /* 34        */
	public static final int ORACLE_USERNAME		                                        = 0x00000023; /* 35     */
	public static final int ORACLE_PASSWORD		                                        = 0x00000024; /* 36     */
        public static final int ORACLE_SERVICE_NAME                                            	= 0x00000025; /* 37     */
        public static final int ORACLE_SID                                                            = 0x00000086;

        /*MSSQL Poller Configuration IDs*/

	public static final int MSSQL_SCHEMANAME                                  	        = 0x00000085; /* 133      */
	public static final int MSSQL_PORT                                  	                = 0x00000019; /* 25      */
	public static final int MSSQL_USERNAME                                   	        = 0x0000001A; /* 26      */
	public static final int MSSQL_PASSWORD                                              	= 0x0000001B; /* 27      */
	public static final int MSSQL_WINDOWS_AUTH                                             = 0x00000083; /* 131      */
	public static final int MSSQL_DOMAINNAME                                               = 0x00000084; /* 132      */

        /**
         * Product key settings that UpdateProdcutKeyMap rebuilds from productkeyconfiguration rows
         * with Status 1. Unlike the maps, this is a plain ArrayList with no synchronized wrapper.
         */
        public static ArrayList<ProductKey> ProductKeyArray = new ArrayList<ProductKey>();

        /**
         * Maps customerName + "$$SAPP$$" + system ID to the agent profile ID from
         * AgentTimerProfileMapping. AgentConfigurationDetails maps customerName + "$$SAPP$$" +
         * that profile ID to the result of JobUtils.getAgentConfiguration, so a lookup goes from
         * system to profile to configuration.
         */
        public static Map AgentConfigurationMaster = Collections.synchronizedMap(new HashMap());
        public static Map AgentConfigurationDetails = Collections.synchronizedMap(new HashMap());
        /**
         * Maps customerName + "$$SAPP$$" + system ID to the non-empty ArrayList<PollerInterval>
         * that PollerConfigured builds for that system.
         */
        public static Map PerformanceMaster = Collections.synchronizedMap(new HashMap());
        /**
         * Maps customerName + "$$SAPP$$" + system ID to the EventLogCollInfo returned for a system
         * that has a pending event log configuration pull.
         */
        public static Map AgentEventLogConfigurationMaster = Collections.synchronizedMap(new HashMap());

        /**
         * Preshipped policy data keyed by customerName + "$$SAPP$$" + OSType from
         * POLICYANALYZERPACKAGE. The next map holds each managed system's OS type code, 1 to 5,
         * derived from its DeviceID in PopualtePolicyAnalyzerPackage.
         */
        public static Map AgentPolicyAnalzerPreshippedMaster = Collections.synchronizedMap(new HashMap());
        public static Map AgentpolicyAnalyzerMaster  = Collections.synchronizedMap(new HashMap());
        /**
         * Maps customerName + "$$SAPP$$" + system ID to a comma list of user defined policy IDs.
         * The next two maps hold, per customerName + "$$SAPP$$" + policy ID, the XML from
         * PolicyAnalyzer.constructXMLforPolicy and the policy name.
         */
        public static Map AgentUserDefinedPolicyAnalzerSystem = Collections.synchronizedMap(new HashMap());
        public static Map AgentUserDefinedpolicyAnalyzerConfig = Collections.synchronizedMap(new HashMap());
        public static Map AgentUDpolicyIDMap = Collections.synchronizedMap(new HashMap());
        /**
         * Maps customerName + "$$SAPP$$" + software ID to the swInformer download job that
         * PopulateDownloadJobs chose for a master agent.
         */
        public static Map AgentDownloadMap = Collections.synchronizedMap(new HashMap());
        /**
         * Maps customerName + "$$SAPP$$" + system ID to the PatchDeployDetails that
         * PatchDeployInfo built for that system's pending patch deploy job.
         */
        public static Map<String,PatchDeployDetails> AgentPatchDeployDetails = Collections.synchronizedMap(new HashMap<String,PatchDeployDetails>());
        /**
         * Keyed by plain system ID, without the customer prefix, to a comma list of USB
         * whitelisting config IDs. AgentUSBWhiteListingMap below is keyed by plain config ID, so
         * each config is loaded once even when many systems use it.
         */
        public static Map<Integer,String> WhiteListingProfileMapping = Collections.synchronizedMap(new HashMap<Integer,String>());
        public static Map<Integer,WhiteListingInfo> AgentUSBWhiteListingMap= Collections.synchronizedMap(new HashMap<Integer,WhiteListingInfo>());

                /**
         * Queues one job of a system again: its agentjobsdetails row of that job type and
         * reference (a scheduler id, or 0 for the inventory jobs) is deleted and inserted anew
         * with status 0, from the system's agentjobsmaster row of that type.
         */
        public static void RepopulateAgentJobsTable(int siteId, int nSystemID, int nJobType, String strAgentRefID, Connection conn) throws SQLException {
            // The delete runs before the insert because the insert adds one row per matching
            // agentjobsmaster row; without the delete, each master row would get a second details
            // row for the same reference. Both statements run on the caller's connection with no
            // commit or rollback here. The try-with-resources closes them, and an SQLException
            // goes straight to the caller.
            try (PreparedStatement psDelete = conn.prepareStatement("delete details.* from agentjobsdetails details inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.siteid = ? and master.SystemID = ? and master.type = ? and details.AgentRefID = ?");
                 PreparedStatement psInsert = conn.prepareStatement("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where siteid = ? and Systemid = ? and type = ?")) {
                psDelete.setInt(1, siteId);
                psDelete.setInt(2, nSystemID);
                psDelete.setInt(3, nJobType);
                psDelete.setString(4, strAgentRefID);
                psDelete.execute();
                psInsert.setString(1, strAgentRefID);
                psInsert.setInt(2, siteId);
                psInsert.setInt(3, nSystemID);
                psInsert.setInt(4, nJobType);
                psInsert.execute();
            }
        }

        /**
         * Requeues this probe's agent pull jobs. For each timer type it checks agentjobinfo for
         * Status 0 rows on systems that are mapped to DBConnection.nProbeID and have
         * iscustompoller 0, then rewrites agentjobsdetails for that type. DB inventory, product
         * key, event log configuration and both policy analyzer types rewrite every master row of
         * the type with AgentRefID 0. Performance and event log status work per pending system,
         * and custom registry and WMI write profile ID lists. Only the DB inventory and product
         * key sections set the agentjobinfo rows to Status 1.
         */
        public  static void PopulateConfigurationPull(Connection conn, int siteId, String customerName){
            Discovery.logger.info("ENTRY :: PopulateConfigurationPull ");
            PreparedStatement psStmt1 = null;
            PreparedStatement psStmt2 = null;
            ResultSet rs1 = null ;
            ResultSet rs2 = null ;
            Statement stmt=null;
            try {
                stmt = conn.createStatement();


                // The join keeps only systems of this probe that are not custom pollers. The WHERE
                // clause already requires Status 0, so the Status check below holds whenever a row
                // comes back, and one row is enough to take the branch.
                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();

                    // This delete and the insert below filter only by type. They therefore rewrite
                    // the details of every agentjobsmaster row of this type, on all sites and
                    // systems, not just those of the pending rows.
                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    // AgentRefID is the literal 0 here, and Status 0 marks each new details row as
                    // pending.
                    psStmt1 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster "
                    + " where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    // Setting this probe's agentjobinfo rows to Status 1 means the select above
                    // finds nothing on the next call. The global rewrite then happens once per
                    // round of pending rows, until something sets them back to 0.
                    psStmt1 = conn.prepareStatement("Update agentjobinfo aji inner join dcsystemmapping dc "
                    + "on aji.siteid = dc.siteid and aji.systemid = dc.systemid  and dc.iscustompoller = 0 "
                    + "set aji.STATUS = 1 where  dc.dcid = ? "
                    + " and aji.TimerID = ?");
                    psStmt1.setInt(1, DBConnection.nProbeID);
                    psStmt1.setInt(2, JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                }
                else {
                    // When no row is pending, only the result set and statement are closed and
                    // agentjobsdetails is left as it is.
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                // Same three steps as the DB inventory block: a global delete, an insert with
                // AgentRefID 0, then Status 1 for this probe's product key rows.
                psStmt1.setInt(1, JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID "
                    + " where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster "
                    + " where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement("Update agentjobinfo aji inner join dcsystemmapping dc "
                    + "on aji.siteid = dc.siteid and aji.systemid = dc.systemid  and dc.iscustompoller = 0 "
                    + "set aji.STATUS = 1 where  dc.dcid = ? "
                    + " and aji.TimerID = ?");
                    psStmt1.setInt(1, DBConnection.nProbeID);
                    psStmt1.setInt(2, JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();
                    psStmt1 = null;
                }
                else {
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                // For the inventory schema type only the check runs. Neither branch changes
                // agentjobsdetails or agentjobinfo.
                psStmt1.setInt(1, JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();
                    psStmt1=null;
                }
                else {
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                // SystemId is selected as well because this type is requeued per system. Each
                // pending row's system gets its own delete and insert, limited to siteId, that
                // system and the type. Example: pending rows for systems 12 and 15 rewrite only
                // the details under those two systems' master rows.
                psStmt1 = conn.prepareStatement("select Status, info.SystemId from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                while (rs1.next()) {
                    // The statement is prepared anew for each row. agentjobinfo is not updated, so
                    // the same systems are requeued on every call while their rows stay at Status
                    // 0.
                    psStmt2 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID "
                    + " where Siteid = ? and systemid = ? and type = ?");
                    psStmt2.setInt(1, siteId);
                    psStmt2.setInt(2, rs1.getInt("SystemId"));
                    psStmt2.setInt(3, JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                    psStmt2.execute();
                    psStmt2.close();

                    psStmt2 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, 0,0 from agentjobsmaster "
                    + " where Siteid = ? and systemid = ? and type = ?");
                    psStmt2.setInt(1, siteId);
                    psStmt2.setInt(2, rs1.getInt("SystemId"));
                    psStmt2.setInt(3, JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                    psStmt2.execute();
                    psStmt2.close();
                }
                rs1.close();
                psStmt1.close();
                psStmt1=null;

                // Event log configuration is rewritten globally like the DB inventory block, but
                // without the Status 1 update, so it repeats on every call while a pending row
                // exists.
                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID "
                    + "where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status) "
                    +" select Agentjobmasterid, 0,0 from agentjobsmaster  where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = null;

                }
                else {
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                psStmt1 = conn.prepareStatement("select Status, info.SystemID from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                // Every pending row's SystemID is used. Its event-log count is written as
                // AgentRefID into that system's agentjobsmaster rows of this type, because the
                // delete and insert below filter by site, system and type.
                while(rs1.next()){
                    int nSystemID = rs1.getInt("SystemID");

                    // nStatus below holds this count, not a job status. Example: system 7 with
                    // three loganalyzer_eventlogdetail rows and one settings row whose
                    // eventlogcollect is above 0 gives Count 3.
                    psStmt2 = conn.prepareStatement("Select count(*) as Count from loganalyzer_eventlogdetail lda inner join loganalyzer_otherinputsettings ldc "
                        +"Where ldc.systemID = lda.systemID and ldc.SiteID = lda.SiteID and ldc.eventlogcollect > 0 and lda.SiteID = ? and lda.systemID = ?");
                    psStmt2.setInt(1, siteId);
                    psStmt2.setInt(2, nSystemID);
                    rs2 = psStmt2.executeQuery();
                    // Count(*) always returns exactly one row, so this branch runs for every
                    // pending system. The count is 0 when nothing is set to collect.
                    if(rs2.next()){
                        int nStatus = rs2.getInt("Count");

                        rs2.close();
                        psStmt2.close();
                        psStmt2 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where "
                        + "Siteid = ? and systemid = ? and type = ?");
                        psStmt2.setInt(1, siteId);
                        psStmt2.setInt(2, nSystemID);
                        psStmt2.setInt(3, JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                        psStmt2.execute();
                        psStmt2.close();

                        psStmt2 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status) "
                        +" select Agentjobmasterid, ?,0 from agentjobsmaster  where Siteid = ? and systemid = ? and type = ?");
                        psStmt2.setInt(1, nStatus);
                        psStmt2.setInt(2, siteId);
                        psStmt2.setInt(3, nSystemID);
                        psStmt2.setInt(4, JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                        psStmt2.execute();
                        psStmt2.close();
                        psStmt2 = null;
                    }
                    rs2.close();
                    if(psStmt2 !=null){
                        psStmt2.close();
                        psStmt2=null;
                    }
                }
                rs1.close();
                psStmt1.close();
                psStmt1=null;

                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                // The default and custom policy analyzer blocks follow the event log configuration
                // pattern: a global delete, then an insert with AgentRefID 0, with no change to
                // agentjobinfo.
                psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where "
                    + "type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status) "
                    +" select Agentjobmasterid, 0,0 from agentjobsmaster  where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                }
                else {
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                psStmt1 = conn.prepareStatement("select Status from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
                    + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                psStmt1.setInt(2, DBConnection.nProbeID);

                rs1 = psStmt1.executeQuery();
                if(rs1.next() && rs1.getInt("Status") == 0){
                    rs1.close();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where "
                    + "type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                    psStmt1 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status) "
                    +" select Agentjobmasterid, 0,0 from agentjobsmaster  where type = ?");
                    psStmt1.setInt(1, JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                    psStmt1.execute();
                    psStmt1.close();

                }
                else {
                    rs1.close();
                    if(psStmt1 !=null){
                        psStmt1.close();
                        psStmt1=null;
                    }
                }

                // Local maps from system ID to a comma list of custom inventory config profile
                // IDs, one for registry profiles and one for WMI profiles. They last only for this
                // call and are consumed by the two loops near the end.
                Map<Integer,String>CustomRegistryMap = Collections.synchronizedMap(new HashMap<Integer,String>());
                Map<Integer,String>CustomWMIMap = Collections.synchronizedMap(new HashMap<Integer,String>());

                // A single count over both custom types lets the method skip host profile
                // resolution, which calls a stored procedure per host profile, when nothing is
                // pending. The two maps then stay empty and the loops below change no rows.
                int nConfigCount = 0;
                psStmt1= conn.prepareStatement ( "select Count(*) as OutputCount from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
                    + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID in (?,?) "
                    + "where info.Status = 0 and mapping.dcid = ?");
                psStmt1.setInt(1, JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
                psStmt1.setInt(2, JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                psStmt1.setInt(3, DBConnection.nProbeID);
                rs1 = psStmt1.executeQuery();
                if(rs1.next()){
                    nConfigCount = rs1.getInt("OutputCount");
                }
                rs1.close();
                psStmt1.close();
                psStmt1 = null;

                if(nConfigCount > 0){
                    // Grouping by configprofileid gives one row per enabled config profile.
                    // HostProfileID holds a comma list of host profile IDs, and this query takes
                    // no site parameter.
                    psStmt1 = conn.prepareStatement("Select cd.ConfigProfileID, cd.HostProfileID, cd.IsRegistry  from custominventoryconfigdetails cd "
                        +"Inner join custominventoryconfigmaster cm on cm.SiteID = cd.SiteID and cm.ConfigProfileID = cd.ConfigProfileID "
                        +"Where cm.IsEnabled = 1 group by configprofileid");
                    rs1 = psStmt1.executeQuery();
                    while(rs1.next()){
                        String strConfigProfileID = rs1.getString("ConfigProfileID");
                        String strHostProfileIDs = rs1.getString("HostProfileID");
                        String []strHostProfileIDList = strHostProfileIDs.split(",");
                        if(strHostProfileIDList != null && strHostProfileIDList.length >= 1 && strConfigProfileID.length() > 0){
                            for (int nIndex = 0; nIndex < strHostProfileIDList.length; nIndex++) {
                                // Each entry must be a plain integer. A non-numeric entry throws
                                // NumberFormatException, which the outer catch handles, and every
                                // remaining section of the method is skipped.
                                int nHostProfileID = Integer.parseInt(strHostProfileIDList[nIndex]);
                                // Clearing @result first means a value left by the previous host
                                // profile cannot be read back if the procedure leaves the variable
                                // unset. A null result skips the profile.
                                psStmt2 = conn.prepareStatement("SET @result = null");
                                psStmt2.execute();
                                // The procedure gets 4, siteId, the host profile ID, 0 and '00'.
                                // It returns through @result a comma list of system IDs, which the
                                // next query reads on the same session.
                                psStmt2.execute("call GetSystembasedschedularid(4,"+siteId+","+nHostProfileID+",0,'00',@result);");
                                rs2 = psStmt2.executeQuery("select @result");
                                if(rs2.next() && rs2.getString("@result") != null){
                                    String strSystemIDs = rs2.getString("@result");
                                    String []strSystemIDList = strSystemIDs.split(",");
                                    if(strSystemIDList != null && strSystemIDList.length >= 1){
                                        for(int nLoopIndex = 0; nLoopIndex < strSystemIDList.length; nLoopIndex++){
                                            int nSystemID = Integer.parseInt(strSystemIDList[nLoopIndex]);
                                            // IsRegistry 1 sends the profile to the registry map,
                                            // and any other value sends it to the WMI map.
                                            // Example: config profiles 5 and then 9 that both
                                            // resolve to registry system 12 give CustomRegistryMap
                                            // 12 -> "5,9", in the order of the outer result set.
                                            if(rs1.getInt("IsRegistry") == 1){
                                                if(CustomRegistryMap.containsKey(nSystemID)){
                                                    String strConfProfileIDs = CustomRegistryMap.remove(nSystemID);
                                                    strConfProfileIDs = strConfProfileIDs + "," + strConfigProfileID;
                                                    CustomRegistryMap.put(nSystemID, strConfProfileIDs);
                                                }
                                                else
                                                    CustomRegistryMap.put(nSystemID, strConfigProfileID);
                                            } else {
                                                if(CustomWMIMap.containsKey(nSystemID)){
                                                    String strConfProfileIDs = CustomWMIMap.remove(nSystemID);
                                                    strConfProfileIDs = strConfProfileIDs + "," + strConfigProfileID;
                                                    CustomWMIMap.put(nSystemID, strConfProfileIDs);
                                                }else
                                                    CustomWMIMap.put(nSystemID, strConfigProfileID);
                                            }
                                        }
                                    }
                                }
                                rs2.close();
                                psStmt2.close();
                                psStmt2 = null;
                            }
                        }
                    }

                    rs1.close();
                    psStmt1.close();
                    psStmt1 = null;
                }


            // Still inside the outer try. Each pending custom registry row also carries ProfileID,
            // the profile list already stored in agentjobinfo.
            psStmt1 = conn.prepareStatement ( "select Status, info.SystemID, info.ProfileID from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
            + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
            + "where info.Status = 0 and mapping.dcid = ?");
            psStmt1.setInt(1, JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
            psStmt1.setInt(2, DBConnection.nProbeID);

            rs1 = psStmt1.executeQuery();
            // Declared outside the loop and reused by the WMI pass below, which assigns both
            // before use.
            int nSystemID = 0;
            String ProfileID = "";
            while (rs1.next()) {
                try{
                    nSystemID = rs1.getInt("SystemID");
                    ProfileID = rs1.getString("ProfileID");

                    // A system with a pending row but no map entry keeps its details untouched,
                    // and a map entry with no pending row is never written. Removing the entry
                    // means a second pending row for the same system finds nothing to add.
                    if(CustomRegistryMap.containsKey(nSystemID)){
                        String strProfileID = CustomRegistryMap.remove(nSystemID);
                        // The resolved list goes first and the existing ProfileID after it.
                        // Example: map value "5,9" and ProfileID "3" give "5,9,3", while an empty
                        // ProfileID gives "5,9". A null ProfileID throws here and is handled by
                        // the per-row catch.
                        if(ProfileID.length() > 0){
                            ProfileID = strProfileID + "," + ProfileID;
                        } else {
                            ProfileID= strProfileID;
                        }
                        rs2.close();
                        // The delete is limited by site, system and type, while the insert selects
                        // master rows by type and system only. The combined list becomes the
                        // AgentRefID of each new pending row.
                        psStmt2 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where siteid = ? and Systemid = ? and  type = ?");
                        psStmt2.setInt(1, siteId);
                        psStmt2.setInt(2, nSystemID);
                        psStmt2.setInt(3, JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
                        psStmt2.execute();
                        psStmt2.close();
                        psStmt2 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where type = ? and SystemID = ?");
                        psStmt2.setString(1,ProfileID);
                        psStmt2.setInt(2, JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
                        psStmt2.setInt(3, nSystemID);
                        psStmt2.execute();
                        psStmt2.close();
                        psStmt2 = null;
                    }
                }
                catch(Exception x){
                    // An error in one row is logged and the loop moves on to the next system. The
                    // finally hands rs2 and psStmt2 to DBConnection.closeAll after every row.
                    Discovery.logger.error("Exception caught PULL_CUSTOM_REGISTRY_CONFIG " + x.getMessage(), x);
                }
                finally{
                    DBConnection.closeAll (null, rs2, psStmt2);
                }
            }

            rs1.close();
            psStmt1.close();
            psStmt1 = null;

            // Same steps as the registry pass, using PULL_CUSTOM_WMI_CONFIG and CustomWMIMap.
            psStmt1 = conn.prepareStatement ( "select Status, info.SystemID, info.ProfileID from agentjobinfo info inner join dcsystemmapping mapping on mapping.siteid = info.siteid and "
            + "mapping.systemid = info.systemid  and mapping.iscustompoller = 0 and info.TimerID = ? "
            + "where info.Status = 0 and mapping.dcid = ?");
            psStmt1.setInt(1, JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
            psStmt1.setInt(2, DBConnection.nProbeID);

            rs1 = psStmt1.executeQuery();
            while (rs1.next()) {
                try{
                    nSystemID = rs1.getInt("SystemID");
                    ProfileID = rs1.getString("ProfileID");

                    if(CustomWMIMap.containsKey(nSystemID)){
                        String strProfileID = CustomWMIMap.remove(nSystemID);
                        if(ProfileID.length() > 0){
                            ProfileID = strProfileID + "," + ProfileID;
                        } else {
                            ProfileID= strProfileID;
                        }
                        rs2.close();
                        psStmt2 = conn.prepareStatement("delete aj from agentjobsdetails aj inner join agentjobsmaster jm on jm.AGENTJOBMASTERID = aj.AGENTJOBMASTERID where siteid = ? and Systemid = ? and  type = ?");
                        psStmt2.setInt(1, siteId);
                        psStmt2.setInt(2, nSystemID);
                        psStmt2.setInt(3, JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                        psStmt2.execute();
                        psStmt2.close();
                        psStmt2 = conn.prepareStatement ("Insert into agentjobsdetails  (Agentjobmasterid, AgentRefID, Status)  select Agentjobmasterid, ?,0 from agentjobsmaster  where type = ? and SystemID = ?");
                        psStmt2.setString(1,ProfileID);
                        psStmt2.setInt(2, JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                        psStmt2.setInt(3, nSystemID);
                        psStmt2.execute();
                        psStmt2.close();
                        psStmt2 = null;
                    }
                }
                catch(Exception ex){
                    Discovery.logger.error("Exception caught in select statement of Custom WMI Inventory " +  ex.getMessage(), ex);
                }
                finally{
                    DBConnection.closeAll (null, rs2, psStmt2);
                }
            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;

            } catch(Exception ex){
                // Any exception outside the per-row blocks ends up here and skips every later
                // section. Statements already executed are not rolled back here.
                Discovery.logger.error("Exception caught in Custom Registry Inventory " + ex.getMessage(), ex);
            } finally{
                // Releases whatever the last section left open, wherever the method stopped.
                DBConnection.closeAll (null, rs2, psStmt2);
                DBConnection.closeAll (null, rs1, psStmt1);
                DBConnection.closeStatement (stmt);
             }
            Discovery.logger.info("EXIT :: PopulateConfigurationPull ");
        }

        /**
         * Rebuilds AgentDownloadMap with at most one pending download per master agent. For every
         * MasterAgentID that has a swinformer row at status 0, it picks that agent's row on this
         * site that is not in progress and has fewer retries than the PATCH_DOWNLOAD_RETRIES
         * setting, highest SoftwareID first and then by priority. It fills in a missing
         * correlation UUID and checksum, marks related patch jobs as started, attaches credentials
         * when the row has a credential profile, and stores the swInformer. A master agent whose
         * checksum cannot be computed gets no entry.
         */
        public static void PopulateDownloadJobs(Connection conn, int siteId, String customerName){
        Discovery.logger.info("PopulateDownloadJobs Entry");
        PreparedStatement psStmt = null;
        PreparedStatement psStmt3 = null;
        PreparedStatement psStmt4 = null;
        Statement Stmt =null;
        Statement Stmt2 =null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs3 = null;
        ResultSet rs4 = null;
        try {
            String workinghrs = "";
            String strSQL = "";
            int nPatchid = -1;
            int nCredProfID=0;
            // Cleared before any query, so a failure part way through leaves only the entries
            // built so far.
            AgentDownloadMap.clear();
            psStmt = conn.prepareStatement("select distinct(MasterAgentID) from swinformer where status = 0");
            rs1 = psStmt.executeQuery();

            Stmt = conn.createStatement();
            // A second Statement is needed because executing an update on Stmt while rs is open
            // would close rs. Stmt2 carries the writes while Stmt reads.
            Stmt2 =  conn.createStatement();
            while(rs1.next()){
                int nMasterID = rs1.getInt("MasterAgentID");
                int nSoftwareID = -1;
                // WORKING_HOURS is read again for each master agent. A missing setting row leaves
                // workinghrs with the value from the previous agent, or empty for the first one.
                rs = Stmt.executeQuery("select SQL_CACHE settingvalue from configsettings where settingkey ='WORKING_HOURS'");
                if(rs.next())
                    workinghrs = rs.getString("settingvalue");
                rs.close();
                if(workinghrs.length() > 0)
                {
                    // The value is split on its comma into start and end times for the SQL between
                    // test. Example: "09:00:00,18:00:00" picks Bandwidth at 10:30 and
                    // NonWorkingHrBandwidth at 20:00. A value with no comma throws
                    // ArrayIndexOutOfBoundsException, which ends the method through the outer
                    // catch.
                    String[] workinghrsSplit = workinghrs.split(",");
                    strSQL = "select  UUID, sw.MasterAgentID as MasterAgentID, "
                             + "replace(sw.FileName,'$','DOLLAR_SAPP') as FileName, sw.Status as Status, "
                             + "sw.InProgress as InProgress, sw.SoftwareID as SoftwareID, "
                             + "sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount, sw.patchid as patchid,"
                             + "sw.CredentialProfileID as credprofid, "
                             + "case when current_time between '"+workinghrsSplit[0]+"' and '"+workinghrsSplit[1]+"' "
                             + "then Bandwidth else NonWorkingHrBandwidth end as BANDWIDTH from swinformer sw ,masteragent ma "
                             + "where ma.masteragentid =sw.masteragentid and "
                             + "ma.siteid =sw.siteid and sw.MasterAgentID=" + nMasterID + " and sw.Siteid=" + siteId + " and status =0 and Inprogress=0 and "
                             + "retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') order by sw.Softwareid desc,sw.priority limit 1";
                }
                else
                {
                    // Without working hours, Bandwidth is used at all times.
                    strSQL = "select  UUID, sw.MasterAgentID as MasterAgentID, "
                             + "replace(sw.FileName,'$','DOLLAR_SAPP') as FileName, sw.Status as Status, "
                             + "sw.InProgress as InProgress, sw.SoftwareID as SoftwareID, "
                             + "sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount, sw.patchid as patchid, "
                             + "Bandwidth as BANDWIDTH,sw.CredentialProfileID as credprofid from swinformer sw ,masteragent ma "
                             + "where ma.masteragentid =sw.masteragentid and "
                             + "ma.siteid =sw.siteid and sw.MasterAgentID=" + nMasterID + " and sw.Siteid=" + siteId + " and status =0 and Inprogress=0 and "
                             + "retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') order by sw.Softwareid desc,sw.priority limit 1";

                }
                Discovery.logger.info("PopulateDownloadJobs:: Started with masteragentID: "+nMasterID);
                rs = Stmt.executeQuery(strSQL);
                if(rs.next()){
                    String corrId = "";
                    swInformer Data = new swInformer();
                    // A row without a UUID gets a random one. It is written back to that
                    // swinformer row by MasterAgentID and SoftwareID so that later calls reuse the
                    // same value.
                    if(rs.getString("UUID").length() == 0) {
                        corrId = UUID.randomUUID().toString();
                        Data.setStrUUID(corrId);
                        Stmt2.execute("update swinformer set UUID='"+corrId+"' where MasterAgentID="+rs.getInt("MasterAgentID")+" and SoftwareID="+rs.getInt("SoftwareID"));
                    } else {
                        corrId=rs.getString("UUID");
                    }
                    Data.setStrUUID(corrId);
                    Data.setnMasterAgentID(rs.getInt("MasterAgentID"));
                    Data.setnSystemID(0);
                    // The SQL replaces each '$' in FileName with DOLLAR_SAPP, so "a$b.msi" arrives
                    // as "aDOLLAR_SAPPb.msi". The checksum code below also uses this replaced
                    // name.
                    Data.setStrFileName(rs.getString("FileName"));
                    Data.setnStatus(rs.getInt("Status"));
                    Data.setnRetryCount(rs.getInt("retrycount"));
                    Data.setnInProgress(rs.getInt("InProgress"));
                    Data.setbSoftwareID(rs.getInt("SoftwareID"));
                    nSoftwareID = rs.getInt("SoftwareID");
                    Data.setnSoftwareType(rs.getInt("SoftwareType"));
                    nPatchid=rs.getInt("patchid");
                    nCredProfID=rs.getInt("credprofid");
                    // An empty checksum is computed by JobProcessor.getCheckSum only when the row
                    // has no credential profile. When it has one, the fixed string "111" is used
                    // instead.
                    if(rs.getString("CheckSum").equalsIgnoreCase("")){
                        String strCheckSum = "";
                        String strFileName = "";
                        int nMasterAgentId = -1;
                        int nSoftwareid = -1;
                        Discovery.logger.info("PopulateDownloadJobs:: Chksum found to be empty for masteragentID: "+nMasterID+"::"+rs.getString("FileName"));
                        strCheckSum = (nCredProfID==0)?JobProcessor.getCheckSum(rs.getString("FileName"), rs.getInt("SoftwareType")):"111";
                        nMasterAgentId = rs.getInt("MasterAgentID");
                        nSoftwareid    = rs.getInt("SoftwareID");
                        Discovery.logger.info("PopulateDownloadJobs:: Chksum cal completed for masteragentID: "+nMasterID+"::"+rs.getString("FileName")+"::"+strCheckSum);
                        // continue skips this master agent without reaching rs.close(). The next
                        // executeQuery on Stmt closes that result set, as JDBC requires when a
                        // Statement is executed again.
                        if(strCheckSum.isEmpty())
                        {
                            Discovery.logger.error("Exception in Calculating Checksum :: Hence skipping download job with MasterAgentID " + nMasterAgentId + " and SoftwareID " + nSoftwareid);
                            continue;
                        }
                        else
                        {
                            strFileName = rs.getString("FileName");
                            Discovery.logger.info("ConfigPullOp: Before:"+strFileName);
                            Discovery.logger.info("ConfigPullOp: After:"+strFileName);
                            // The checksum is written to every pending swinformer row with this
                            // file name, an empty checksum and the same presence or absence of a
                            // credential profile, not only to this master agent's row. Other
                            // master agents that get the same file then reuse the value instead of
                            // computing it again.
                            try (PreparedStatement psChecksum = conn.prepareStatement("update swinformer set checksum = ? where Filename = ? and checksum = '' and status = 0 and inprogress = 0 and (ifnull(CredentialProfileID,0) = 0) = ?")) {
                                psChecksum.setString(1, strCheckSum);
                                psChecksum.setString(2, strFileName);
                                // The third parameter is compared with the SQL truth value of
                                // ifnull(CredentialProfileID,0) = 0. With nCredProfID 0 it is
                                // true, so only rows without a credential profile are updated;
                                // otherwise only rows that have one are updated.
                                psChecksum.setBoolean(3, nCredProfID == 0);
                                psChecksum.executeUpdate();
                            }
                            Data.setStrCheckSum(strCheckSum);
                        }
                    }
                    else
                        Data.setStrCheckSum(rs.getString("CheckSum"));

                    Data.setBandwidth(rs.getInt("BANDWIDTH"));
                    // A nonzero patch ID marks as started the patch jobs of every system mapped to
                    // this master agent: IsMasterAgentDownload becomes 100, the start time is set,
                    // the finish time is cleared and a status text is written. Rows already at
                    // IsMasterAgentDownload 1 and rows with the listed internal statuses are left
                    // untouched.
                    if(nPatchid != 0){
                        Stmt2.executeUpdate("Update Patch_jobdetails pjd inner join mappedagents mp  on mp.siteid=pjd.siteid and mp.systemid=pjd.systemid set pjd.starttime = now(), "
                        + "pjd.IsMasterAgentDownload=100, pjd.finishtime='0000-00-00 00:00:00' ,  pjd.status='Master agent started download.' where pjd.IsMasterAgentDownload!=1  "
                        + "and mp.masteragentid="+nMasterID+" and pjd.internalstatus not in (12,6,-6,5,4) and pjd.patchid ="+nPatchid+" and  pjd.siteid =" + siteId);
                    }

                    // For a credential profile, imsprofilevalues column 5 gives the user name and
                    // column 6 the password. Column 8 holds another profile ID whose column 30
                    // gives the domain; if there are several such rows, the last one wins.
                    if(nCredProfID!=0){
                        CredentialInfo credInfo = new CredentialInfo();
                        credInfo.setnCredProfID(nCredProfID);
                        psStmt3 = conn.prepareStatement("Select columnid, profilevalues as value from imsprofilevalues where profileid = ? and columnid in (5,6,8);");
                        psStmt3.setInt(1, nCredProfID);
                        rs3 = psStmt3.executeQuery();
                        while(rs3.next()){
                            if(rs3.getInt("columnid")==5) {
                                credInfo.setStrUserName(rs3.getString("value"));
                            } else if (rs3.getInt("columnid")==6){
                                credInfo.setStrPassword(rs3.getString("value"));
                            } else if(rs3.getInt("columnid")==8){
                                psStmt4 = conn.prepareStatement("Select columnid, profilevalues as value from imsprofilevalues where profileid = ? and columnid in (30);");
                                // The stored value must parse as an integer; otherwise the
                                // exception ends the method through the outer catch.
                                psStmt4.setInt(1, Integer.parseInt(rs3.getString("value")));
                                rs4 = psStmt4.executeQuery();
                                while(rs4.next()){
                                    credInfo.setStrDomainName(rs4.getString("value"));
                                }
                                rs4.close();
                                psStmt4.close();
                               psStmt4=null;
                            }
                        }
                        rs3.close();
                        psStmt3.close();
                        psStmt3=null;

                        Data.setCredInfo(credInfo);
                    }

                    // The key uses the software ID, not the master agent. If two master agents
                    // choose rows with the same SoftwareID, only the later one stays in the map.
                    AgentDownloadMap.put(customerName + "$$SAPP$$" + nSoftwareID, Data);
                }
                rs.close();
            }
            rs1.close();
            psStmt.close();

        } catch (Exception ex) {
            Discovery.logger.error("Exception caught in PopulateDownloadJobs " + ex.getMessage(), ex);
        } finally {
                DBConnection.closeAll(null, rs, Stmt);
                DBConnection.closeStatement(Stmt2);
                DBConnection.closeAll(null, rs1, psStmt);
                DBConnection.closeAll(null, rs3, psStmt3);
                DBConnection.closeAll(null, rs4, psStmt4);
        }
    }

    /**
     * Rebuilds CredentialInfoMap and HostToCredentialMap for the site. Each database inventory
     * profile lists credential profile IDs, each read once into a DatabaseQueryConfig, and host
     * profile IDs, which a stored procedure turns into system IDs. Of those systems, only
     * inventorymaster rows with managenode 1 and isvpnclient 1 are kept, and each gets the
     * profile's credential IDs added to its set. Both maps are cleared first, so a failing query
     * leaves them empty or partly filled.
     */
    public static void UpdateDatabaseQueryMap(Connection conn, int siteId, String customerName)
    {
        Discovery.logger.info("UpdateDatabaseQueryMap:: Exit");
        Statement stmt1 = null;
        Statement stmt2 =null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;

        try{
            stmt1 = conn.createStatement();
            stmt2 = conn.createStatement();
            if(CredentialInfoMap.size() > 0)
                CredentialInfoMap.clear();
            if(HostToCredentialMap.size()>0)
                HostToCredentialMap.clear();
            rs1 = stmt1.executeQuery("select profileid as db_profile_ids "+
             " from imsprofilemaster where siteid="+siteId+" and tableID="+DATABASE_INVENTORY_TABLE_ID);
             while(rs1.next())
             {
                int nProfileID = rs1.getInt("db_profile_ids");
                // group_concat always returns one row. Its value is null when the profile has no
                // rows in the credential column, and then the set stays empty and no credentials
                // are loaded.
                rs2 = stmt2.executeQuery("select group_concat(profilevalues) as credential_profile_list"+
                        " from imsprofilevalues where siteid="+siteId+" and profileid="+nProfileID+" and columnid="+DB_CREDENTIAL_PROFILE_COLUMN_ID);
                if(rs2.next())
                {
                    String strCredentialProfile = rs2.getString("credential_profile_list");
                    rs2.close();
                    // The set collects every credential ID of this profile, including IDs that end
                    // up uncached because their DB type stays invalid.
                    Set setCredentials = new HashSet();
                    if(strCredentialProfile != null && strCredentialProfile.length() >0)
                    {
                        String[] strCredentialArray = strCredentialProfile.split(",");
                        for(int nIndex1 = 0;nIndex1 < strCredentialArray.length; nIndex1++)
                        {
                            int nCredentialProfileID = Integer.parseInt(strCredentialArray[nIndex1]);
                            setCredentials.add (nCredentialProfileID);
                            // A credential profile shared by several database profiles is read
                            // only once per call.
                            if(!CredentialInfoMap.containsKey(customerName + "$$SAPP$$" + nCredentialProfileID))
                            {
                                // Only the first row's pollerid decides the DB type, and this loop
                                // sets no type when it is neither POLLERID_MSSQL nor
                                // POLLERID_ORACLE. Example: a first row with pollerid 19 makes the
                                // profile Oracle, and its rows with config IDs 34 to 37 and 134
                                // fill the fields.
                                boolean bPollerIDObtained = false;
                                DatabaseQueryConfig objDBQuery = new DatabaseQueryConfig();
                                rs2 = stmt2.executeQuery("select pollerid,pollerconfigid,profilevalues" +
                                        " from application_profilevalues where siteid="+siteId+
                                        " and profileid="+nCredentialProfileID);
                                while(rs2.next())
                                {
                                    if(!bPollerIDObtained)
                                    {
                                        if(rs2.getInt("pollerid") == POLLERID_MSSQL)
                                            objDBQuery.setnDBType(DB_TYPE_MSSQL);
                                        else if(rs2.getInt("pollerid") == POLLERID_ORACLE)
                                            objDBQuery.setnDBType(DB_TYPE_ORACLE);
                                        bPollerIDObtained = true;
                                    }
                                    int nPollerConfigID = rs2.getInt("pollerconfigid");
                                    if(objDBQuery.getnDBType()==DB_TYPE_ORACLE)
                                    {
                                        switch(nPollerConfigID)
                                        {
                                            case ORACLE_USERNAME:
                                                objDBQuery.setStrUsername(rs2.getString("profilevalues"));
                                                break;

                                            case ORACLE_PASSWORD:
                                                objDBQuery.setStrPassword(rs2.getString("profilevalues"));
                                                break;

                                            case ORACLE_PORT:
                                                int nPort = rs2.getInt("profilevalues");
                                                objDBQuery.setnPort(nPort==0?ORACLE_DEFAULT_PORT:nPort);
                                                break;

                                            case ORACLE_SERVICE_NAME:
                                                // Service name and SID share the instance field. The
                                                // first of the two in row order is kept, and
                                                // nIsServiceName records which one it was: 1 for
                                                // service name, 0 for SID.
                                                if(objDBQuery.getStrInstance().length() == 0)
                                                {
                                                    objDBQuery.setStrInstance(rs2.getString("profilevalues"));
                                                    objDBQuery.setnIsServiceName(1);
                                                }
                                                break;

                                            case ORACLE_SID:
                                                if(objDBQuery.getStrInstance().length() == 0)
                                                {
                                                    objDBQuery.setStrInstance(rs2.getString("profilevalues"));
                                                    objDBQuery.setnIsServiceName(0);
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                    else if(objDBQuery.getnDBType()==DB_TYPE_MSSQL)
                                    {
                                        switch(nPollerConfigID)
                                        {
                                            case MSSQL_USERNAME:
                                                objDBQuery.setStrUsername(rs2.getString("profilevalues"));
                                                break;

                                            case MSSQL_PASSWORD:
                                                objDBQuery.setStrPassword(rs2.getString("profilevalues"));
                                                break;

                                            case MSSQL_PORT:
                                                int nPort = rs2.getInt("profilevalues");
                                                objDBQuery.setnPort(nPort==0?MSSQL_DEFAULT_PORT:nPort);
                                                break;

                                            case MSSQL_WINDOWS_AUTH:
                                                objDBQuery.setnAuthenticationType(rs2.getInt("profilevalues"));
                                                break;

                                            case MSSQL_DOMAINNAME:
                                                objDBQuery.setStrDomain(rs2.getString("profilevalues"));
                                                break;

                                            case MSSQL_SCHEMANAME:
                                                objDBQuery.setStrSchemaName((rs2.getString("profilevalues")));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                rs2.close();

                                if(objDBQuery.getnDBType() != DB_TYPE_INVALID )
                                {
                                    // Boxing the ID gives the same key string as the containsKey
                                    // check above, for example "acme$$SAPP$$7".
                                    CredentialInfoMap.put(customerName + "$$SAPP$$" + new Integer( nCredentialProfileID ), objDBQuery );
                                }
                            }
                        }
                        // This tests the whole map, not only this profile's entries. Host
                        // resolution therefore also runs for a profile whose own credentials were
                        // not cached, once any earlier profile has cached one.
                        if(CredentialInfoMap.size() > 0)
                        {
                            rs2 = stmt2.executeQuery("select group_concat(distinct profilevalues) as host_profile_list" +
                                    " from imsprofilevalues where siteid="+siteId+" and profileid="+nProfileID+
                                    " and columnid="+DB_HOST_PROFILE_COLUMN_ID);
                            if(rs2.next())
                            {
                                String strHostProfile = rs2.getString("host_profile_list");
                                if(strHostProfile != null && strHostProfile.length()>0)
                                {
                                    rs2.close();
                                    // Resetting the session variable means a value from an earlier
                                    // profile cannot be read back if the procedure leaves it
                                    // unset.
                                    stmt2.execute("set @db_configured_systems = null");
                                    // The distinct host profile list goes in quoted as one string,
                                    // with 4, siteId, 0 and '1,4' as the other arguments. The
                                    // result is a comma list of system IDs that goes straight into
                                    // the IN clause below.
                                    stmt2.execute("CALL GetSystembasedschedularid(4,"+siteId
                                    +",'"+strHostProfile+"',0,'1,4',@db_configured_systems);");
                                    rs2 = stmt2.executeQuery("Select @db_configured_systems as db_configured_systems;");
                                    if(rs2.next())
                                    {
                                        String strSystems = rs2.getString("db_configured_systems");
                                        if(strSystems != null && strSystems.length() > 0)
                                        {
                                            rs2.close();
                                            rs2 = stmt2.executeQuery("Select systemid as agent_system_id from "+
                                            "inventorymaster where siteid="+siteId
                                            +" and SystemID in ("+strSystems+
                                            ") and managenode=1 and isvpnclient=1");
                                            while(rs2.next())
                                            {
                                                int nSystemID = Integer.parseInt(rs2.getString("agent_system_id"));
                                                // A new system gets this profile's set object
                                                // itself, so systems of one profile share that Set.
                                                // The merge branch copies the stored set before
                                                // adding to it, so the shared object is never
                                                // changed. Example: system 12 holding {3} and a
                                                // profile with {3, 8} ends up with {3, 8}.
                                                if(!HostToCredentialMap.containsKey(customerName + "$$SAPP$$" + nSystemID))
                                                    HostToCredentialMap.put(customerName + "$$SAPP$$" + nSystemID, setCredentials);
                                                else
                                                {
                                                    Set setOldCredential = new HashSet(HostToCredentialMap.get(customerName + "$$SAPP$$" + nSystemID));
                                                    Iterator itrSet = setCredentials.iterator();
                                                    while(itrSet.hasNext())
                                                    {
                                                        int nCredentialProfileID = (int)itrSet.next();
                                                        if(!setOldCredential.contains(nCredentialProfileID))
                                                            setOldCredential.add(nCredentialProfileID);
                                                    }
                                                    HostToCredentialMap.remove(customerName + "$$SAPP$$" + nSystemID);
                                                    HostToCredentialMap.put(customerName + "$$SAPP$$" + new Integer(nSystemID), setOldCredential);
                                                }
                                            }
                                            rs2.close();
                                        }
                                        // If no system has been mapped yet, the cached credentials
                                        // are dropped. containsKey then fails again, so later
                                        // profiles reload the credentials they need.
                                        if(HostToCredentialMap.isEmpty())
                                        {
                                            CredentialInfoMap.clear();
                                        }
                                    }
                                    rs2.close();
                                }
                            }
                            rs2.close();
                        }

                    }
                }
                rs2.close();
            }
            rs1.close();

        }
        catch(Exception ex)
        {
            Discovery.logger.error("UpdateDatabaseQueryMap:: Exception caught:" + ex.getMessage(), ex);
        }finally{
             DBConnection.closeAll (null, rs1, stmt1);
             DBConnection.closeAll (null, rs2, stmt2);
        }
            Discovery.logger.info("UpdateDatabaseQueryMap:: Exit");
    }


    /**
     * Replaces ProductKeyArray with one ProductKey per productkeyconfiguration row that has Status
     * 1. The list is cleared only after the query succeeds, so a failing query keeps the previous
     * list, while a failure part way through the rows leaves it partly filled.
     */
    public static void UpdateProdcutKeyMap(Connection conn)   {

        Discovery.logger.info("UpdateProdcutKeyMap:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs =   null;
        try {
             psStmt1=conn.prepareStatement ( "SELECT RegClassName AS RegistryPath, "
             +"ProductName AS ProductName, "
             +"ProductKeyParam AS ProductKeyParam, "
             +"Version as ProductVersion, "
             +"RootName as RootName , "
             + "CollectionType, "
             + "EncryptionType, "
             + "UseRegEx, "
             + "ProductConfigID, "
             + "ispredefiened, "
             + "Conditions "
             + " FROM productkeyconfiguration where  Status = 1");
             rs=psStmt1.executeQuery();

             ProductKeyArray.clear();
             while (rs.next())
             {
                 ProductKey ProductKeyInstance = new ProductKey(rs.getString("RegistryPath"), rs.getString("ProductName"),rs.getString("ProductKeyParam"),rs.getString("ProductVersion"), rs.getString("RootName"), rs.getString("Conditions"), rs.getInt("ispredefiened"), rs.getInt("ProductConfigID"), rs.getInt("CollectionType"), rs.getInt("EncryptionType"), rs.getInt("UseRegEx"));
		 ProductKeyArray.add(ProductKeyInstance);
             }
             rs.close() ;
             psStmt1.close();
             psStmt1 = null;
         }
         catch(Exception ex)
         {
             Discovery.logger.error("UpdateProductKeyMap:: Exception :"+ex.getMessage(), ex);
         }finally
         {
            DBConnection.closeAll (null, rs, psStmt1);
         }
         Discovery.logger.info("UpdateProdcutKeyMap:: Exit");
    }


    /**
     * Rebuilds the two agent configuration maps for the site from AgentTimerProfileMapping rows
     * with status 0. A system with several distinct profiles keeps the profile of its last row.
     * The set of profile IDs removes repeats, so JobUtils.getAgentConfiguration runs once per
     * profile however many systems share it. AgentConfigurationDetails is cleared only after the
     * first map is refilled, so the first map can briefly name profiles whose details are absent.
     */
    public static void UpdateAgentConfigurationMap(Connection conn, int siteId, String customerName){
        Discovery.logger.info("UpdateAgentConfigurationMap:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;
        try{
            Set<Integer> ProfileIDList = new HashSet<>();
            psStmt1 = conn.prepareStatement("select distinct SystemID, ProfileID from AgentTimerProfileMapping where status = 0 and siteid = ?");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();
            AgentConfigurationMaster.clear();
            while(rs1.next()){
                AgentConfigurationMaster.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"), rs1.getInt("ProfileID"));
                ProfileIDList.add(rs1.getInt("ProfileID"));
            }
            rs1.close();
            psStmt1.close();
            psStmt1=null;
            AgentConfigurationDetails.clear();
            for (Integer integer : ProfileIDList) {
                int nProfileID = integer;
                AgentConfigurationDetails.put(customerName + "$$SAPP$$" + nProfileID, JobUtils.getAgentConfiguration(nProfileID, conn, null));
            }
        }
        catch(Exception ex){
            Discovery.logger.error("UpdateAgentConfigurationMap::  Exception :"+ex.getMessage(), ex);
        }
        finally{
             DBConnection.closeAll (null, rs1, psStmt1);
        }
        Discovery.logger.info("UpdateAgentConfigurationMap:: Exit");
    }

    /**
     * Rebuilds PerformanceMaster for systems with a pending PULL_PERFORMANCE_CONFIG row on this
     * site; unlike PopulateConfigurationPull, there is no probe filter. Each system's list comes
     * from PollerConfigured. A null or empty list stores nothing, so a system with no enabled
     * pollers and no process or service entries has no key.
     */
    public static void UpdatePerformanceConfigurationMap(Connection conn, int siteId, String customerName){

        Discovery.logger.info("UpdatePerformanceConfigurationMap:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;
        try{
            psStmt1 = conn.prepareStatement("SELECT systemid   from agentjobinfo where status = 0 and TimerID = ? and Siteid = ?");
            psStmt1.setInt(1, JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
            psStmt1.setInt(2, siteId);
            rs1 = psStmt1.executeQuery();
            PerformanceMaster.clear();
            while(rs1.next()){

                ArrayList<PollerInterval> Intervalobject = PollerConfigured(rs1.getInt("SystemID"), conn);
                if(Intervalobject!=null && Intervalobject.size() >0)
                    PerformanceMaster.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"), Intervalobject);

            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;
        }
        catch(Exception ex){
            Discovery.logger.error("UpdatePerformanceConfigurationMap::  Exception :"+ex.getMessage(), ex);
        }
        finally{
             DBConnection.closeAll (null, rs1, psStmt1);
        }
        Discovery.logger.info("UpdatePerformanceConfigurationMap:: Exit");

    }

    /**
     * Builds the performance poller list of one system. It adds one PollerInterval per poller that
     * has an enabled instance in perf_poller and perf_instance, then one per process or service
     * entry from JobUtils.getProcessService. Pollers 1, 3, 31 and 62 also get instance names from
     * JobUtils.GetPollerInstanceDetail; other pollers get a null instance list. The site comes
     * from DBConnection.nSiteID, not from a parameter. The result is null when neither source
     * yields an entry, and after an exception it holds whatever was built so far.
     */
    private static ArrayList<PollerInterval> PollerConfigured(int nSystemID, Connection conn){
        ArrayList<PollerInterval> PollerID = null ;
        Statement Stmt = null;
        ResultSet rs = null;
	int POLLERID_LOGICAL_DISK = 1;
	int POLLERID_DISK_IO = 31;
	int POLLERID_SMART = 62;
	int POLLERID_INTERFACE = 3;

        try {
            Stmt = conn.createStatement();
            // Grouping by pollerid yields one row per poller, so a poller with several enabled
            // instances still appears once.
            rs = Stmt.executeQuery("select PollerID, PollInterval from perf_poller pp,perf_instance pi where pi.uid=pp.uid and pi.enabled=1 and pp.SystemID="+nSystemID+" and pp.SiteID="+DBConnection.nSiteID +" group by pollerid");

            while(rs.next()){

                ArrayList<PollerInstanceDetail> PollerData = null;
                int nPollerID = -1;
                if(PollerID == null)
                        PollerID = new ArrayList<PollerInterval>();

                PollerInterval Poller = new PollerInterval();

                Poller.setnPollerID(rs.getInt("PollerID"));
                Poller.setnPollInterval(rs.getInt("PollInterval"));
                nPollerID =  Poller.getnPollerID();

                ArrayList<String> Instance_list = null;
                if(nPollerID != POLLERID_LOGICAL_DISK && nPollerID != POLLERID_INTERFACE && nPollerID != POLLERID_DISK_IO && nPollerID != POLLERID_SMART ){
                    /* Instance details are collected only for disk, disk IO, SMART and interface pollers */
                    Poller.setInstance_list(Instance_list);
                } else {
                    // Example: a disk poller with two configured instances gets an Instance_list
                    // of their two names and is flagged as configured. If this call returns null,
                    // the list stays null and the flag is not set.
                    PollerData = JobUtils.GetPollerInstanceDetail(Poller.getnPollerID(),nSystemID,conn);

                    if(PollerData != null){
                        Instance_list = new ArrayList<String>();
                        Iterator<PollerInstanceDetail> iter = PollerData.iterator();
                        while(iter.hasNext())
                            Instance_list.add(iter.next().getStrInstanceName());
                        Poller.setbInstnaceConfigured(true);
                    }
                    Poller.setInstance_list(Instance_list);
                }
                PollerID.add(Poller);
            }
            rs.close();

            ArrayList<ProcServiceData> ProcServiceData_list = null;
            ProcServiceData_list  = JobUtils.getProcessService(nSystemID, conn);
            if(ProcServiceData_list != null){
                Iterator<ProcServiceData> iter = ProcServiceData_list.iterator();
                if(PollerID == null)
                        PollerID = new ArrayList<PollerInterval>();

                // Each process or service becomes its own PollerInterval with a single instance,
                // its unique parameter, so several entries may share one poller ID. The long poll
                // interval is cast to int, which wraps for values above Integer.MAX_VALUE.
                while(iter.hasNext()){
                    PollerInterval Poller = new PollerInterval();
                    ProcServiceData PollerData =  iter.next();
                    ArrayList<String> Instance_list  = new ArrayList<String>();
                    Poller.setnPollerID(PollerData.getnPollerID());
                    Instance_list.add(PollerData.getStrUniqueParameter());
                    Poller.setInstance_list(Instance_list);
                    Poller.setbInstnaceConfigured(true);
                    Poller.setnPollInterval((int)PollerData.getlPollInterval());
                    PollerID.add(Poller);
                }
            } else{
                Discovery.logger.trace("GetPollerInstanceDetail : SystemID " +nSystemID+" is not enabled for Process or Service performance collection.");
            }
        }
        catch(Exception exe){
            Discovery.logger.error("Exception in PollerConfigured"+ exe.getMessage(), exe);
        }
        finally{
            DBConnection.closeAll (null, rs, Stmt);
        }
        return PollerID;
    }

    /**
     * Rebuilds AgentEventLogConfigurationMaster for systems of the site that have a pending
     * PULL_EVENT_LOG_CONFIG row. The join with inventorymaster supplies device ID, data collection
     * type and device category, which EventLog.GetEventLogCollInfo receives with 30 as its second
     * argument. A null result stores nothing, and the map is cleared only after the query
     * succeeds.
     */
    public static void UpdateEventLogConfigurationMap(Connection conn, int siteId, String customerName){
        Discovery.logger.info("UpdateEventLogConfigurationMap:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;
        try{
            psStmt1 = conn.prepareStatement("SELECT info.systemid as SystemID, master.DatacollectionType as DataCollectionType, master.deviceid as DeviceID, master.devicecategoryid  as DeviceCategoryID "
                + "from agentjobinfo info, inventorymaster master where status = 0 and TimerID = ? and info.Siteid = ? and info.siteid = master.siteid and info.systemid = master.systemid ");
            psStmt1.setInt(1, JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
            psStmt1.setInt(2, siteId);
            rs1 = psStmt1.executeQuery();
            AgentEventLogConfigurationMaster.clear();
            while(rs1.next()){
                    EventLogCollInfo eventLogObj = EventLog.GetEventLogCollInfo(rs1.getInt("SystemID"), 30, rs1.getInt("DeviceID"), rs1.getInt("DataCollectionType"), rs1.getInt("DeviceCategoryID"),conn);
                    if(eventLogObj != null)
                        AgentEventLogConfigurationMaster.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"), eventLogObj);
            }
            rs1.close();
            psStmt1.close();
            psStmt1=null;
        }
        catch(Exception ex){
            Discovery.logger.error("UpdateEventLogConfigurationMap::  Exception :"+ex.getMessage(), ex);
        }
        finally{
             DBConnection.closeAll (null, rs1, psStmt1);
        }
        Discovery.logger.info("UpdateEventLogConfigurationMap:: Exit");
    }


    /**
     * Fills the preshipped policy map for each OSType in POLICYANALYZERPACKAGE, and maps each
     * managed node of the site to an OS type code derived from its DeviceID. Neither map is
     * cleared, so entries from earlier calls remain, including systems that are no longer managed
     * or whose DeviceID now maps to nothing.
     */
    public static void PopualtePolicyAnalyzerPackage(Connection conn, int siteId, String customerName){
        Discovery.logger.info("PopualtePolicyAnalyzerPackage:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;
        final short WINDOWS_XP                                         = 2;
        final short WINDOWS_2003_SERVER                                = 4;
        final short WINDOWS_2003                                       = 11;
        final short WINDOWS_2008_SERVER                                = 1010; //Windows 2008
        final short WINDOWS_7                                          = 2128;
        final short WINDOWS_2008_R2                                    = 2129; //Windows 2008 R2
        final short WINDWOS_2008_R                                     = 2176;
        final short WINDOWS_2008                                       = 2185;
        final short WINDOWS_8                                          = 2220;
        try{

            psStmt1 = conn.prepareStatement("SELECT OSType FROM POLICYANALYZERPACKAGE WHERE Siteid = ?");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();

            while(rs1.next()){
               AgentPolicyAnalzerPreshippedMaster.put(customerName + "$$SAPP$$" + rs1.getInt("OSType"),PolicyAnalyzer.getPolicyXmlInfo(rs1.getInt("OSType"),conn,siteId));
            }
            rs1.close();
            psStmt1.close();


            psStmt1 = conn.prepareStatement("SELECT SystemID, DeviceID FROM InventoryMaster WHERE Siteid = ? and managenode =1");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();

            while(rs1.next())
            {
                int nOsType = -1;
                // DeviceIDs map to codes as follows: WINDOWS_XP to 1, the two 2003 IDs to 2,
                // WINDOWS_7 to 3, the four 2008 IDs to 4 and WINDOWS_8 to 5. Any other DeviceID
                // gives -1 and is not stored. The final short locals are compile-time constants,
                // which makes them valid case labels for the int switch.
                switch(rs1.getInt("DeviceID"))
                 {
                    case WINDOWS_XP :
                            nOsType =1;
                            break;
                    case WINDOWS_2003_SERVER     :
                    case WINDOWS_2003   :
                            nOsType=2;
                            break;
                    case WINDOWS_7 :
                            nOsType=3;
                            break;
                    case WINDOWS_2008_SERVER    :
                    case WINDOWS_2008_R2  :
                    case WINDWOS_2008_R  :
                    case WINDOWS_2008  :
                            nOsType=4;
                            break;
                    case WINDOWS_8 :
                    nOsType=5;
                        break;
                    default:
                            nOsType=-1;
                    break;
                 }
                if (nOsType!=-1){
                    AgentpolicyAnalyzerMaster.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"),nOsType);
                }
            }

            rs1.close();
            psStmt1.close();
            psStmt1 = null;
        }
        catch(Exception ex){
            Discovery.logger.error("PopualtePolicyAnalyzerPackage::  Exception :"+ex.getMessage(), ex);
        }
        finally{
             DBConnection.closeAll (null, rs1, psStmt1);
        }
        Discovery.logger.info("PopualtePolicyAnalyzerPackage:: Exit");
    }


    /**
     * Loads the site's user defined policies and each system's policy list in three steps. First,
     * each policy gets its name and XML. Next, each system mapped in policycustommapping gets its
     * comma list of policy IDs. Last, pending PULL_POLICYANLYZER_CONFIG_CUSTOM agentjobinfo rows
     * add their ProfileID to the system's list. None of the three maps is cleared, so entries for
     * policies or systems that have disappeared remain from earlier calls.
     */
    public static void PopualteUserDefinedPolicyAnalyzerPackage(Connection conn, int siteId, String customerName){
        Discovery.logger.info("PopualteUserDefinedPolicyAnalyzerPackage:: Exit");
        PreparedStatement psStmt1 = null;
        ResultSet rs1 = null;

        try{

            psStmt1 = conn.prepareStatement("Select PolicyID, PolicyName from policycustompackage Where SiteID = ?;");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();

            while(rs1.next()){
               AgentUDpolicyIDMap.put(customerName + "$$SAPP$$" + rs1.getInt("PolicyID"),rs1.getString("PolicyName"));
               AgentUserDefinedpolicyAnalyzerConfig.put(customerName + "$$SAPP$$" + rs1.getInt("PolicyID"),PolicyAnalyzer.constructXMLforPolicy(rs1.getInt("PolicyID"), conn, siteId));
            }
            rs1.close();
            psStmt1.close();


            psStmt1 = conn.prepareStatement("Select SystemID , group_concat(pcp.PolicyID) As PolicyID from policycustommapping pcm , policycustompackage pcp "
                                        + " Where pcp.SiteID = pcm.SiteID and pcp.SiteID = ? and pcp.PolicyID = pcm.PolicyID group by pcm.systemID;");
            psStmt1.setInt(1, siteId);
            rs1 = psStmt1.executeQuery();

            // Tracks the systems written in this call. A third-step value is then appended only to
            // a list built in this call, and it overwrites a stale list left by an earlier call.
            Set<String> setRefreshedSystems = new HashSet<>();
            while(rs1.next())
            {
                AgentUserDefinedPolicyAnalzerSystem.put(customerName + "$$SAPP$$" + rs1.getInt("SystemID"), rs1.getString("PolicyID"));
                setRefreshedSystems.add(customerName + "$$SAPP$$" + rs1.getInt("SystemID"));
            }
            rs1.close();
            psStmt1.close();


            // LENGTH(ProfileID) > 0 excludes null and empty values, so every row that reaches the
            // loop has something to add.
            psStmt1 = conn.prepareStatement("Select SystemID, ProfileID from agentjobinfo Where TimerID = ? and LENGTH(ProfileID) > 0  and SiteID = ? and Status = 0;");
            psStmt1.setInt(1,JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
            psStmt1.setInt(2, siteId);
            rs1 = psStmt1.executeQuery();


            int  nSystemID = 0;
            while(rs1.next())
            {
                nSystemID = rs1.getInt("SystemID");
                // Example: the mapping gives system 12 "4,7" and its pending ProfileID is "9", so
                // the list becomes "4,7,9". A system with no mapping gets "9", and a second
                // pending row for it with "11" then makes "9,11".
                if(setRefreshedSystems.contains(customerName + "$$SAPP$$" + nSystemID))
                {
                    String  strPolicyIDTemp = AgentUserDefinedPolicyAnalzerSystem.get(customerName + "$$SAPP$$" + nSystemID).toString();
                    String strProfileID = rs1.getString("ProfileID");
                     if(!strProfileID.isEmpty()){
                        strPolicyIDTemp = strPolicyIDTemp+","+strProfileID;
                    }
                    AgentUserDefinedPolicyAnalzerSystem.put(customerName + "$$SAPP$$" + nSystemID, strPolicyIDTemp);
                }
                else {
                    AgentUserDefinedPolicyAnalzerSystem.put(customerName + "$$SAPP$$" + nSystemID, rs1.getString("ProfileID"));
                    setRefreshedSystems.add(customerName + "$$SAPP$$" + nSystemID);
                }

            }
            rs1.close();
            psStmt1.close();
            psStmt1 = null;
        }
        catch(Exception ex){
            Discovery.logger.error("PopualteUserDefinedPolicyAnalyzerPackage::  Exception :"+ex.getMessage(), ex);
        }
        finally{
             DBConnection.closeAll (null, rs1, psStmt1);
        }
        Discovery.logger.info("PopualteUserDefinedPolicyAnalyzerPackage:: Exit");
    }


    public static Map InvSchemaMasterMap = Collections.synchronizedMap(new HashMap());
    public static Map InvSchemaDetailsMap = Collections.synchronizedMap(new HashMap());

    /**
     * Rebuilds the inventory schema cache. InvSchemaMasterMap gets each ConfigID matching the
     * INV_SCHEMA_DATA setting, with value 0. InvSchemaDetailsMap gets, per ConfigID, one Schema
     * per distinct inventory table that has attributes required for collection. Only the master
     * map is cleared, so details of configs that are no longer listed stay in InvSchemaDetailsMap.
     * An exception ends the loop and leaves the remaining configs without fresh details.
     */
    public static void UpdateInvSchemaKeyMap(Connection conn)   {

	PreparedStatement psStmt1 = null;
	ResultSet rs =   null;
	try {
            psStmt1=conn.prepareStatement   ( "select ConfigID from inventoryconfigmaster where configid in( select settingvalue from configsettings where settingkey = 'INV_SCHEMA_DATA')");
            rs=psStmt1.executeQuery();

            InvSchemaMasterMap.clear();
            while (rs.next()) 	{

                InvSchemaMasterMap.put(rs.getInt("ConfigID"), 0);
            }
            rs.close() ;
            psStmt1.close();
            psStmt1=null;
            // The keys are the Integer ConfigIDs put above, turned back into int through toString
            // and parseInt.
            Iterator it= InvSchemaMasterMap.entrySet().iterator();
            while( it.hasNext()){
                Map.Entry pair =(Map.Entry)it.next();

                psStmt1 = conn.prepareStatement ( "SELECT distinct(ias.inventorytableid) as OutputValue FROM inventoryconfigdetails ic, inventoryattributeschema ias "
                                + " where ic.IsRequiredForCollection =1 and ias.IsAttributeConsiderForDC = 1\n"
                                + " and ic.schemaid = ias.schemaid and ic.configid = ?");

		psStmt1.setInt(1, Integer.parseInt(pair.getKey().toString()));
		rs=psStmt1.executeQuery();
                ArrayList<Schema> InvSchemaList = new ArrayList<>();
		// GetInventorySchema runs one query per table, so a config with n tables costs n + 1
		// queries in all.
		while(rs.next()) {
                     InvSchemaList.add(GetInventorySchema(conn, rs.getInt("OutputValue"), Integer.parseInt(pair.getKey().toString())) );
		}
                InvSchemaDetailsMap.put(Integer.parseInt(pair.getKey().toString()), InvSchemaList);

                rs.close() ;
                rs=null;
                psStmt1.close();
                psStmt1=null;

            }


        }catch(Exception ex){
            Discovery.logger.error("UpdateInvSchemaKeyMap::  Exception :"+ex.getMessage(), ex);

        }finally {
            DBConnection.closeAll (null, rs, psStmt1);
        }
    }

    /**
     * Builds the Schema of one inventory table for one config from rows of attributes that are
     * required for collection and considered for data collection. The first row sets the
     * table-level fields, and every row calls each add method once, so the column lists grow
     * together. The column numbers in the getters follow the SELECT order, and the query column is
     * added twice: to the query column list and to the query argument list. No rows give an empty
     * Schema, and an exception returns what was filled so far.
     */
    public static Schema GetInventorySchema(Connection MySQLConn, int nTableID, int nConfigID){
        Statement Stmt = null;
        ResultSet rs = null;
        Schema invData=new Schema();
        String strSQL="";

        try {
            Stmt = MySQLConn.createStatement();

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT ias.TableName, ias.ClassName, ias.NameSpace, ias.IsEnableForPartialData,")
                        .append("ias.QueryColumn, ias.QueryColumnsType, (SELECT AttributeName FROM inventorytablesdetails where attributeid = ias.attributeid )as TableColumns, ")
                        .append("ias.ischangelogPossible, ias.IsEnableforchangelog, ias.IsUniqueidforinstance,  ias.InventoryType ")
                        .append("FROM inventoryconfigdetails ic, inventoryattributeschema ias  where ic.IsRequiredForCollection =1 and ias.IsAttributeConsiderForDC = 1 ")
                        .append(" and ic.schemaid = ias.schemaid and ias.inventorytableid=").append(nTableID).append(" and ic.configid = ").append(nConfigID);

            rs = Stmt.executeQuery(queryBuilder.toString());
            // nCount only marks the first row and never goes past 1.
            int nCount=0;
            while(rs.next()){
                if(nCount==0)
                {
                    invData.setStrTableName(rs.getString(1));
                    invData.setStrClassName(rs.getString(2));
                    invData.setStrNameSpace(rs.getString(3));
                    invData.setIsEnableForPartialData(rs.getInt(4));
                    invData.setnInventoryType(rs.getInt(11));
                    nCount++;
                }
                invData.addStrQueryColumn(rs.getString(5));
                invData.addQueryColumnsType(rs.getString(6));
                invData.addTblColArgs(rs.getString(7));
                invData.addQueColArgs(rs.getString(5));
                invData.addIschangelogPossible(new Integer(rs.getInt(8)));
                invData.addIsEnableforchangelog(new Integer(rs.getInt(9)));
                invData.addIsUniqueidforinstance (new Integer(rs.getInt(10)));

            }
            rs.close();
       }
        catch(Exception exe){
            Discovery.logger.error("Exception in GetInventorySchema"+ exe.getMessage(), exe);
        }
        finally{
            DBConnection.closeAll (null, rs, Stmt);
        }
        return invData;
    }

    /**
     * Fills AgentPatchDeployDetails from pending jobdetails rows of job type 10025 on the site,
     * using job parameters 89 and 139. Sorting by JobID and then JobParamID puts each job's 89 row
     * before its 139 row. Example: job 50 with rows (89, value 4, system 12) and (139, value 777)
     * stores PatchDeployInfo(conn, 12, 777, 4) under customerName + "$$SAPP$$12". A job without an
     * 89 row reuses the previous job's system and profile, a later job for the same system
     * replaces an earlier one, and the map is not cleared.
     */
    public static void UpdatePatchDeployDetailsMap(Connection conn, int siteId, String customerName)   {
        Discovery.logger.info("UpdatePatchDeployDetailsMap:: Exit");
	PreparedStatement psStmt = null;
	ResultSet rs =   null;
	try {
            psStmt=conn.prepareStatement   ( "SELECT j.SystemID, jml.JobParamID,jml.JobParamValue FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl WHERE j.JobTypeID = 10025 AND j.SchedularID = jml.SchedularID AND jtl.jobparamid = jml.jobparamid AND jtl.jobtypeid = j.jobtypeid and jtl.JobParamID in (89,139) AND j.SiteID = jml.SiteID and j.`Status` = 0 AND j.SiteID = ? ORDER BY JobID,jml.JobParamID;");
            psStmt.setInt(1, siteId);
            rs=psStmt.executeQuery();
            int nSystemID = 0;
            int nPatchID = 0;
            int nProfileID=0;
            while (rs.next()) 	{
                if(rs.getInt("JobParamID") == 89){
                    nSystemID = rs.getInt("SystemID");
                    nProfileID = rs.getInt("JobParamValue");
                }
                else if(rs.getInt("JobParamID") == 139){
                    nPatchID = rs.getInt("JobParamValue");
                    AgentPatchDeployDetails.put(customerName + "$$SAPP$$" + nSystemID, PatchDeployInfo(conn,nSystemID, nPatchID, nProfileID));
                }
            }
            rs.close() ;
            psStmt.close();
            psStmt=null;
        }catch(Exception ex){
            Discovery.logger.error("UpdatePatchDeployDetailsMap::  Exception :"+ex.getMessage(), ex);

        }finally {
            DBConnection.closeAll (null, rs, psStmt);
        }
        Discovery.logger.info("UpdatePatchDeployDetailsMap:: Exit");
    }


    /**
     * Builds the deploy settings of one patch for one system. Reboot settings come from
     * Imsprofilevalues of the profile when nProfileID is above 0, or from job parameters of the
     * parent scheduler of the system's patch_jobdetails row when it is 0. Both sources fill the
     * same seven setters: profile columns 75, 78, 79, 215, 216, 217 and 218, or job parameters 140
     * and 489 to 494, in that order. Every download with status 1 is then listed. The site is
     * DBConnection.nSiteID, and an exception returns the object filled so far.
     */
    public static PatchDeployDetails PatchDeployInfo(Connection MySQLConn, int nSystemID, int nPatchID, int nProfileID){

        PatchDeployDetails objDeployDetails = new PatchDeployDetails();
        PreparedStatement psStmt = null;
        ResultSet rs =  null;
        try {
            psStmt=MySQLConn.prepareStatement ( "select p.KBArticleID as KBArticleID ,p.Title as Title, p.UpdateID as UpdateID , p.PatchID as PatchID from patch_details p, patch_downloads pd where p.patchid = ? and p.patchid=pd.patchid" );
           psStmt.setInt(1, nPatchID);
            rs=psStmt.executeQuery();

             // The join with patch_downloads gives one row per download and only the first is
             // read, so a patch without downloads leaves these fields unset.
             if(rs.next())
             {
                objDeployDetails.setStrKBArticleID(rs.getString("KBArticleID"));
                objDeployDetails.setStrTitle(rs.getString("Title"));
                objDeployDetails.setStrUpdateID(rs.getString("UpdateID"));
                objDeployDetails.setnPatchID(rs.getInt("PatchID"));
              }
              rs.close();
              psStmt.close();


              if(nProfileID>0){
                  psStmt=MySQLConn.prepareStatement("select ColumnID,ProfileValues from Imsprofilevalues where columnid in (75,78,79,215,216,217,218) and profileid = ? and SiteID = ?");
                  psStmt.setInt(1, nProfileID);
                  psStmt.setInt(2,DBConnection.nSiteID);
                  rs=psStmt.executeQuery();
                  while(rs.next()){
                      int nColumnID =rs.getInt("ColumnID");
                     switch(nColumnID){
                          case 75:
                              objDeployDetails.setnRebootType(rs.getInt("ProfileValues"));
                              break;
                          case 78:
                              objDeployDetails.setnSnoozeCount(rs.getInt("ProfileValues"));
                              break;
                          case 79:
                              objDeployDetails.setnRebootInterval(rs.getInt("ProfileValues"));
                              break;
                          case 215:
                              objDeployDetails.setnLastRebootInterval(rs.getInt("ProfileValues"));
                              break;
                          case 216:
                              objDeployDetails.setnDefaultAction(rs.getInt("ProfileValues"));
                              break;
                          case 217:
                              objDeployDetails.setnDefaultActionTime(rs.getInt("ProfileValues"));
                              break;
                          case 218:
                              objDeployDetails.setStrRebootMessage(rs.getString("ProfileValues"));
                              break;
                     }
                  }
                  rs.close();
                  psStmt.close();
              }
              else if(nProfileID == 0){

                  psStmt=MySQLConn.prepareStatement("select jml.JobParamID, jml.JobParamValue from jobsmasterlookup jml  inner join patch_jobdetails pjd on pjd.siteid=jml.siteid and  pjd.ParentSchedularID=jml.SchedularID where  pjd.SystemID = ? and pjd.PatchID = ? and pjd.SiteID = ?");
                  psStmt.setInt(1,nSystemID);
                  psStmt.setInt(2,nPatchID);
                  psStmt.setInt(3,DBConnection.nSiteID);
                  rs=psStmt.executeQuery();
                  while(rs.next()){
                      int nJobParamID=rs.getInt("JobParamID");
                      switch(nJobParamID){
                          case 140:
                              objDeployDetails.setnRebootType(rs.getInt("JobParamValue"));
                              break;
                          case 489:
                              objDeployDetails.setnSnoozeCount(rs.getInt("JobParamValue"));
                              break;
                          case 490:
                              objDeployDetails.setnRebootInterval(rs.getInt("JobParamValue"));
                              break;
                          case 491:
                              objDeployDetails.setnLastRebootInterval(rs.getInt("JobParamValue"));
                              break;
                          case 492:
                              objDeployDetails.setnDefaultAction(rs.getInt("JobParamValue"));
                              break;
                          case 493:
                              objDeployDetails.setnDefaultActionTime(rs.getInt("JobParamValue"));
                              break;
                          case 494:
                              objDeployDetails.setStrRebootMessage(rs.getString("JobParamValue"));
                              break;
                      }

                  }
                  rs.close();
                  psStmt.close();
              } else{
                  // A negative profile ID reads no settings. The result set and statement closed
                  // here were already closed above, and closing them again is a no-op under JDBC.
                  rs.close();
                  psStmt.close();
              }

             psStmt=MySQLConn.prepareStatement("select DownloadID, DownloadURL, DownloadLocation from patch_downloads where status = 1 and patchid = ?");
             psStmt.setInt(1, nPatchID);
             rs=psStmt.executeQuery();
             ArrayList<PatchDownload>ArrayDownloadDetails = new  ArrayList<PatchDownload>();
             while(rs.next())
             {
                 PatchDownload DownloadDetails = new PatchDownload();
                 DownloadDetails.setnDownloadID(rs.getInt("DownloadID"));
                 DownloadDetails.setStrDownloadURL(rs.getString("DownloadURL"));
                 DownloadDetails.setStrDownloadLocation(rs.getString("DownloadLocation"));
                 ArrayDownloadDetails.add(DownloadDetails);
             }
             rs.close();
             psStmt.close();

             objDeployDetails.setDownloadDetails(ArrayDownloadDetails);
         }
        catch(Exception exe){
            Discovery.logger.error("Exception in PatchDeployInfo: "+exe.getMessage(), exe);
        }
        finally{
             DBConnection.closeAll (null, rs, psStmt);
         }
        return objDeployDetails;
     }

    /**
     * Finds the site's VPN-client systems with DataCollectionType 1 that have no
     * agenttimerprofilemapping row, using the right join and the null test, and calls
     * DiscoveryEngine.PopulateTimerInfo for each. It then sets every agentjobinfo row of those
     * systems on the site to Status 0, which is the value the pull job queries above look for.
     */
    public static void PopulateAgentDefaultProfile(Connection conn, int siteId, String customerName)   {
        Discovery.logger.info("PopulateAgentDefaultProfile:: Exit");
	PreparedStatement psStmt = null;
	ResultSet rs =  null;
        String systemIDs = "";
        int nSystemID = 0;
	try {
            psStmt=conn.prepareStatement  ("Select im.SystemID from agenttimerprofilemapping apm "+
                    "right join inventorymaster im on apm.SystemID = im.SystemID and im.SiteID = apm.SiteID "+
                    "Where im.IsVPNClient = 1 and im.DataCollectionType = 1 and im.SiteID = ? and apm.SystemID is null;");
            psStmt.setInt(1, siteId);
            rs=psStmt.executeQuery();
            while(rs.next()){
                nSystemID = rs.getInt("SystemID");
                // Example: systems 12 and 15 build "12,15,", and the trailing comma is cut below
                // to give the IN list "12,15". When there are no systems the string stays empty
                // and the update is skipped.
                systemIDs = systemIDs + nSystemID + ",";
                DiscoveryEngine.PopulateTimerInfo(rs.getInt("SystemID"), conn, siteId, customerName);
            }
            rs.close();
            psStmt.close();
            psStmt=null;
            if(!systemIDs.isEmpty()){
                systemIDs = systemIDs.substring(0,systemIDs.length()-1);
                psStmt=conn.prepareStatement  ("Update agentjobinfo Set Status = 0 Where SystemID in ("+systemIDs+") and SiteID = ?");
                psStmt.setInt(1, siteId);
                psStmt.execute();
                psStmt.close();
                psStmt = null;
            }
        }
        catch(Exception ex){
            Discovery.logger.error("PopulateAgentDefaultProfile::  Exception :"+ex.getMessage(), ex);
        }
        finally {
            DBConnection.closeAll (null, rs, psStmt);
        }
        Discovery.logger.info("PopulateAgentDefaultProfile:: Exit");
    }

    /**
     * Rebuilds the USB whitelisting maps. GetConfigIDforSystem runs with the site and 1 before the
     * select, which then reads ConfigIDsforSystemIDs joined to inventorymaster, with no site
     * filter, and groups config IDs per system. Each config ID is loaded once through
     * GenericAgentTask.ProfileFound: the first task detail's value, parsed as an integer, becomes
     * the type, and the second becomes the value. Only SQLException and NumberFormatException are
     * caught; any other exception reaches the caller with the maps partly filled.
     */
    public static void UpdateUSBWhitelistingMap(Connection conn, int siteId, String customerName){
        Discovery.logger.info("UpdateUSBWhitelistingMap:: Exit");
	PreparedStatement psStmt1 = null;
	ResultSet rs1 =   null;
	try {
            // Both maps are cleared before the procedure runs, so readers see them empty until the
            // loop below refills them.
            WhiteListingProfileMapping.clear();
            AgentUSBWhiteListingMap.clear();
            psStmt1=conn.prepareStatement ( "call GetConfigIDforSystem(?,1);");
            psStmt1.setInt(1, siteId);
            psStmt1.execute();
            psStmt1.close();

            psStmt1=conn.prepareStatement ( "Select cs.SiteID, cs.SystemID as systemID, Group_Concat(ConfigID) as ConfigID from ConfigIDsforSystemIDs cs inner join inventorymaster im on cs.SiteID = im.SiteID and cs.SystemID = im.SystemID Group by cs.SiteID, cs.SystemID;");
            rs1=psStmt1.executeQuery();
            while(rs1.next()){
                int nSystemID = rs1.getInt("systemID");
                String strTaskconfigids = rs1.getString("ConfigID");
                if (!strTaskconfigids.equals("")) {
                    WhiteListingProfileMapping.put(nSystemID,strTaskconfigids);
                    if (!(strTaskconfigids.trim().equalsIgnoreCase(""))) {
                        String[]strarray = strTaskconfigids.split(",");
                        for (String strarray1 : strarray) {
                            // A config used by several systems is loaded only for the first; later
                            // systems find it already in AgentUSBWhiteListingMap.
                            if(!AgentUSBWhiteListingMap.containsKey(Integer.parseInt(strarray1))){
                                int nType = 0;
                                int nMofchanged = 0;
                                WhiteListingInfo infoWhite = new WhiteListingInfo();
                                GenericAgentTask agentTask = new GenericAgentTask();
                                Generictask  usb = new Generictask();
                                ArrayList<Generictask> ArrayUSB = new ArrayList<>();
                                usb.setnTaskID(GenericAgentTask.USB_WHITELISTING);
                                int nTemp = Integer.parseInt(strarray1);
                                agentTask.ProfileFound(conn,ArrayUSB,usb, nTemp,nType, GenericAgentTask.strAgentVersion,nMofchanged, GenericAgentTask.strMofversion);
                                infoWhite.setnType(Integer.parseInt(ArrayUSB.get(0).getVecGenericTaskDetails().get(0).getStrValue()));

                                String strValue =ArrayUSB.get(0).getVecGenericTaskDetails().get(1).getStrValue();
                                // Each ';' in the value gets "#" and the config ID inserted before
                                // it. Example: config 7 with value "a;b;" gives "a#7;b#7;".
                                strValue=strValue.replaceAll(";", "#".concat(strarray1).concat(";"));
                                infoWhite.setStrValue(strValue);
                                AgentUSBWhiteListingMap.put(Integer.parseInt(strarray1),infoWhite);
                            }
                        }

                    }
                }
            }
            rs1.close();
            psStmt1.close();
            psStmt1=null;

        }  catch (SQLException | NumberFormatException ex){
            Discovery.logger.error("Exception in UpdateUSBWhitelistingMap: "+ex.getMessage(), ex);

        } finally{
                DBConnection.closeAll (null, rs1, psStmt1);
    }
        Discovery.logger.info("UpdateUSBWhitelistingMap:: Exit");

    }
}
