/*
 * Keeps the process-wide state that the agent workers share, as static synchronized queues and
 * maps, along with the codes for message types, job statuses and self-health components. It also
 * writes job, download and agent status reports into the MySQL tables. Every database method takes
 * its Connection from the caller and leaves it open, closing only the statements and result sets
 * it opens itself. Job status moves through jobdetails, and a finished job loses its
 * probescheduledetail row; download progress moves through swinformer and, once every entry of a
 * patch is finished, into Patch_jobdetails. The instance methods rely on the non-static job status
 * constants, so they need a JobProcessor object; the other methods are static.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.jobprocessing.AgentTimerConfiguration;
import com.brilador.sims.agent.jobprocessing.TimerInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * All shared fields are static, so every thread of the process sees one copy. The synchronized
 * wrappers make each single call atomic, but iterating one of these lists or maps still requires
 * holding the collection's own lock, as Collections.synchronizedList and synchronizedMap require.
 */
public class JobProcessor {
	    /**
	     * Not final, so it can be reassigned at run time, and UpdateJobStatus and
	     * UpdateJobStatusbyJobID read it on every delete. resetJobs writes the literal 3 into its
	     * SQL and does not read this field.
	     */
	    public static int TASK_TYPE_ID_JOBS = 3; //TaskTypeID of jobs in probescheduledetail
	    public static int counter = 0;
	    public static int nProgressCount = 0;
	    public static int nConfigCount = 0;
	    public static int nVncEnabled = 0; 
	    public static int nRoutineTaskCheckReq = 0;
	    public static int nUpdateTimerIntervalInMin = 5;
	    public static boolean bXMPPStatus = false;
	    /**
	     * A synchronized list. Adding and removing are atomic, but any loop over PingQ must run
	     * inside synchronized (PingQ) to avoid ConcurrentModificationException.
	     */
	    public static List<Ping> PingQ = Collections.synchronizedList(new ArrayList<Ping>());
		/**
		 * Contains the received XMPP messages data Q
		 */
		public static List<XMPPAckInfo> XMPPAckDataQ = Collections.synchronizedList(new ArrayList<XMPPAckInfo>());
		/**
		 * The same queue per customer, for XMPPAckWorkerThread
		 */
		public static Map<String, List<XMPPAckInfo>> MapXMPPAckDataQ = new ConcurrentHashMap<String, List<XMPPAckInfo>>();
	    /**
	     * These maps are raw types, so keys and values come back as Object and callers must cast
	     * them. Like the lists, they need the map's own lock when iterated.
	     */
	    public static Map PrimaryJobProcesingHashMap = Collections.synchronizedMap(new HashMap());
	    public static Map PrimaryPatchProcessingMap = Collections.synchronizedMap(new HashMap());
	    public static Map AgentConfigurationMap = Collections.synchronizedMap(new HashMap());
	    public static Map MasterAgentUpdateMap = Collections.synchronizedMap(new HashMap());
	    public static Map VNCUpdateMAp = Collections.synchronizedMap(new HashMap()); //To Track the VNC status
	    public static Map InvIPAddressMap = Collections.synchronizedMap(new HashMap()); //To Track IP Address change
	    
	    /**
		 * Contains latest VNC session data
		 */
		public static Map<String, String> VNCGetDataMap = Collections.synchronizedMap(new HashMap<String, String>());
	    /**
		 * Contains svcid for event log data collection
		 */
		public static List<Integer> EventLogQueue = Collections.synchronizedList(new ArrayList<Integer>());
		
		/**
		 * Contains svcid for performance data collection
		 */
		public static List<Integer> PerformanceQueue = Collections.synchronizedList(new ArrayList<Integer>());
		
		/**
		 * Contains svcid for discovery check (from discovery thread) data collection
		 */
		public static List<Integer> DiscoveryCheckQueue = Collections.synchronizedList(new ArrayList<Integer>());
		
		/**
		 * Contains svcid for inventory collection(from inventory thread)
		 */
		public static List<Integer> AgentInfoQueue = Collections.synchronizedList(new ArrayList<Integer>());
		/**
		 * Contains svcid for Agent Upload/Upgrade 
		 */
		public static List<Integer> AgentUploadQ = Collections.synchronizedList(new ArrayList<Integer>());
		//To track the Process Service Monitoring List
		public static List<Integer> ProcessServiceMonQ = Collections.synchronizedList(new ArrayList<Integer>());
				
		
	    public static Map swInformerUpdateMap = Collections.synchronizedMap(new HashMap());
	    	
	    /**
	     * resetJobs builds the key as customerName + "$$SAPP$$" + SystemID. For example, customer
	     * "cust" and system 42 give "cust$$SAPP$$42". A missing key makes resetJobs fall back to
	     * DBConnection.nProbeID.
	     */
	    public static Map<String, Integer> ProbeIDQueue = Collections.synchronizedMap(new HashMap()); //Probe ID per system, used when resetting jobs
	    
	    public static String strWindowsAgentInstallerName ="";
	    public static String strLinuxAgentInstallerName ="";
	    public static String strWindowsAgentVersion ="";
	    public static String strLinuxAgentVersion ="";
	    public static String strMasterAgentJobs ="17014"; 
		/**
		 * The job type IDs are kept as one comma-and-space separated string, not as a list, so
		 * anything that splits or embeds it depends on that exact format.
		 */
		public static String strPreventAgentJobs ="17013, 17014, 10063, 10019, 10058";
		
		public static String strSelfServiceVersion;
	    /**
	     * These are instance fields, but because each is final with a constant initializer it is a
	     * compile-time constant. That is what lets them serve as case labels in the switches
	     * below. The values 1, -1 and -2 are the finishing states that get a FinishedTime.
	     */
	    final int JOB_STATUS_NEW = 0;
	    final int JOB_STATUS_QUEUED = 2;
	    final int JOB_STATUS_STARTED = 3;
	    final int JOB_STATUS_SUCCESS = 1;
	    final int JOB_STATUS_FAILED = -1;
	    final int JOB_STATUS_DEVICE_UNREACHABLE = -2;
	    final int JOB_STATUS_PENDING_RESTART = -3;
	    final int WMI_SOFTWARE_INSTALL = 10001,WMI_SCRIPT_EXECUTION = 10021;
	    final int Linux_PatchScan = 10064,Linux_PatchDeploy = 10065;
	    final int DATACOLLECTION_IN_PROGRESS = 1;
	    public static final int SAPP_XMPP_FALLBACK = 2;
	    public static final int SAPP_XMPP_AUTOMATION_JOB = 3;
	    public static final int SAPP_XMPP_PATCHMGMT_JOB = 4;
	    public static final int SAPP_XMPP_ASSETTAG = 5;
	    public static final int SAPP_XMPP_LOGICALGROUP = 6;
	    public static final int SAPP_XMPP_MASTERAGENT = 7;
	    public static final int SAPP_XMPP_UPGRADE = 8;
	    public static final int SAPP_XMPP_INV_JOB = 9;
	    public static final int SAPP_XMPP_TIMERS = 10;
	    public static final int SAPP_XMPP_VNC = 11;
	    public static final int SAPP_XMPP_DOWNLOAD_JOB = 12;
	    public static final int SAPP_XMPP_ROUTINETASK = 13;
	    public static final int SAPP_XMPP_PERFORMANCE = 14;
	    public static final int SAPP_XMPP_EVENTLOG = 15;
	    public static final int SAPP_XMPP_REDISCOVERY = 16;
	    
	    public static final int SAPP_XMPP_COMMDETAIL = 17;
	    public static final int SAPP_XMPP_BANDWIDTH = 18;
	    public static final int SAPP_XMPP_RESTART = 19; //Agent Restart
	    public static final int SAPP_XMPP_REPEATER = 20; //Agent Repeater
	    public static final int SAPP_XMPP_OPENFIRE = 21; //OpenFire Restart
	    public static final int SAPP_XMPP_PERFPOLLER_CONFIG = 31;
	    public static final int SAPP_XMPP_PERFPROCESSMON_CONFIG = 32;
	  
	    public static final int SELF_HEALTH_TYPE_THREAD = 2;
	    
	    //Self health component IDs
	    public static final int SH_PERFORMANCE_PROCESS_THREAD = 3003;
	    /**
	     * The SH_ component IDs are matched as sd.TimerID by UpdateSelfHealthTimerStatus, together
	     * with sd.Type. An ID therefore finds its row only when it is used with the Type its row
	     * was stored with.
	     */
	    public static final int SH_ADDM_RELATIONSHIP_MAPPER = 4009;
	    public static final int SH_TIMERS_THREAD = 1000;
	    public static final int SH_DISCOVERY_DETAILS_THREAD = 2003;
	    public static final int SH_INVENTORY_CHECK_THREAD = 2004;
	    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
	    public static final int SH_CORE_DATA_THREAD = 3004;
	    public static final int SH_SOFTWARE_INFORMER_QUEUE_UPDATE_THREAD = 4011;
	    public static final int SH_JOB_CHECK_THREAD = 4012;
	    public static final int SH_PING_PUSH_THREAD = 2005;
	    public static final int SH_UPDATE_PING_THREAD = 2006;
	    public static final int SH_XMPP_ACKNOWLEDGE_THREAD = 4013;
	    public static final int SH_PERFORMANCE_POLLER_THREAD = 3005;
	    public static final int SH_ULTRA_VNC_PROCESS_THREAD = 4014;
	    public static final int SH_DISCOVERY_PROCESS_THREAD = 4015;
	    public static final int SH_INVENTORY_PROCESS_THREAD = 4016;
	    public static final int SH_JOB_PROCESS_THREAD = 4017;
	    public static final int SH_STATUS_UPDATE_THREAD = 4018;
	    public static final int SH_POPULATE_JOBS_THREAD = 2007;
	    public static final int SH_JOB_SCHEDULAR_THREAD = 2008;
	    public static final int SH_DISCOVERY_TOPIC_THREAD = 2009;
	    public static final int SH_PERF_PROACTIVE_ALARM_THREAD =  3006;

		/**
		 * Sets a job's status and description. With a non-null ErrDesc and nSystemID == -1,
		 * nSchedularID is matched as a JobID. Otherwise it is matched as a SchedularID together
		 * with SystemID. nOrginalJobID, when positive, narrows the SchedularID match to that job.
		 */
		public void UpdateJobStatus(Connection MySQLConn, int nSchedularID,
	            int nJobStatus, String ErrDesc, int nErrorLookupID, int nOrginalJobID, int nSystemID, int siteId, String customerName) throws SQLException
	    
		{
	        // One of six query shapes ends up here. Every shape has exactly one placeholder, for
	        // StatusDescription, and it is bound at the setString call, so a new shape must keep
	        // that single placeholder in first position.
	        String strSQL = "";
	        String strErrDesc = "";
	        StringBuilder queryBuilder;
	        Statement Stmt = null;
	        PreparedStatement psStmt = null;
	        try {
	            queryBuilder = new StringBuilder();
	            // Any non-null ErrDesc takes this branch, even an empty one. An empty description
	            // is therefore stored as empty and is not replaced by the default status text
	            // chosen in the else branch.
	            if (ErrDesc != null && ErrDesc.length() >= 0) {
	                strErrDesc = ErrDesc;
	                // Removes every double quote. For example, Job "A" failed becomes Job A
	                // failed. Other characters reach the database through the bound parameter
	                // unchanged.
	                strErrDesc = strErrDesc.replaceAll("\"", "");
	                // Success, failure and unreachable also stamp FinishedTime. Every other status
	                // leaves FinishedTime as it is.
	                if (nJobStatus == JOB_STATUS_SUCCESS
	                        || nJobStatus == JOB_STATUS_FAILED
	                        || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE) {
	                    // A SystemID of -1 is the sentinel that makes nSchedularID be read as a
	                    // JobID. The match is then on JobID and SiteID only.
	                    if (nSystemID == -1) //By JobID, skip SystemID
	                    {
	                        queryBuilder.append("update jobdetails set Status = ")
	                                .append(nJobStatus).append(", StatusDescription = ?").
	                                append(", ErrorLookupID = ")
	                                .append(nErrorLookupID).append(", FinishedTime = now() where ")
	                                .append("JobID = ").append(nSchedularID).append(" and SiteID = ").
	                                append(siteId);
	                    
	                    }
	                    else{
	                    	
	                    	// For example, nSchedularID 12, nSystemID 7, siteId 1, status 1 and
	                    	// nErrorLookupID 4 give: update jobdetails set Status = 1,
	                    	// StatusDescription = ?, ErrorLookupID = 4, FinishedTime = now() where
	                    	// SchedularID = 12 and SystemID =7 and SiteID = 1.
	                    	queryBuilder.append("update jobdetails set Status = ")
	                                .append(nJobStatus).append(", StatusDescription = ?").
	                                append(", ErrorLookupID = ")
	                                .append(nErrorLookupID).append(", FinishedTime = now() where ")
	                                .append("SchedularID = ").append(nSchedularID).append(" and SystemID =").
	                                append(nSystemID).append(" and SiteID = ").append(siteId);
	                    }
	                    strSQL = queryBuilder.toString();
	                } else {
	                	//By JobID, skip SystemID
	                	if (nSystemID == -1) {
	                		// Non-finishing statuses such as queued or started set only Status,
	                		// StatusDescription and ErrorLookupID.
	                		queryBuilder.append("update jobdetails set Status = ")
                            .append(nJobStatus).append(", StatusDescription = ?")
                            .append(", ErrorLookupID = ").append(nErrorLookupID)
                            .append(" where ").append("JobID = ").append(nSchedularID)
                            .append(" and SiteID = ").append(siteId);
	                		strSQL = queryBuilder.toString();
	                		
	                	}
	                	else
	                	{
		                    queryBuilder.append("update jobdetails set Status = ")
		                            .append(nJobStatus).append(", StatusDescription = ?").
		                                    append(", ErrorLookupID = ")
		                            .append(nErrorLookupID).append(" where ").append("SchedularID = ")
		                            .append(nSchedularID).append(" and SystemID = ").append(nSystemID).
		                                    append(" and SiteID = ")
		                            .append(siteId);
		                    strSQL = queryBuilder.toString();
	                	}
	                }
	            } else {
	                // With no description, the text comes from the status, using the same texts as
	                // GetJobStatusDescription. A status outside the seven constants leaves
	                // strErrDesc as "", which is stored.
	                switch (nJobStatus) {
	                    case JOB_STATUS_NEW:
	                        strErrDesc = "Job is posted.";
	                        break;
	                    case JOB_STATUS_QUEUED:
	                        strErrDesc = "Job is queued.";
	                        break;
	                    case JOB_STATUS_STARTED:
	                        strErrDesc = "Job processing started.";
	                        break;
	                    case JOB_STATUS_SUCCESS:
	                        strErrDesc = "Job completed successfully.";
	                        break;
	                    case JOB_STATUS_FAILED:
	                        strErrDesc = "Job failed.";
	                        break;
	                    case JOB_STATUS_DEVICE_UNREACHABLE:
	                        strErrDesc = "Device is unreachable.";
	                        break;
	                    case JOB_STATUS_PENDING_RESTART:
	                        strErrDesc = "System requires a restart.";
	                        break;
	                }
	                // Without a description, the match is always on SchedularID and SystemID, even
	                // when nSystemID is -1. ErrorLookupID is written as 0 whatever nErrorLookupID
	                // holds.
	                if (nJobStatus == JOB_STATUS_SUCCESS
	                        || nJobStatus == JOB_STATUS_FAILED
	                        || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE) {
	                    queryBuilder.append("update jobdetails set Status = ")
	                            .append(nJobStatus).append(", StatusDescription = ?").
	                                    append(", ErrorLookupID = 0, ")
	                            .append("FinishedTime = now() where SchedularID = ").
	                                    append(nSchedularID).append(" and SystemID = ")
	                            .append(nSystemID).append(" and SiteID = ").append(siteId);
	                    strSQL = queryBuilder.toString();
	                } else {
	                        queryBuilder.append("update jobdetails set Status = ")
	                                .append(nJobStatus).append(", StatusDescription = ?").
	                                        append(", ErrorLookupID = 0 ")
	                                .append("where SchedularID = ").append(nSchedularID).
	                                        append(" and SystemID = ").append(nSystemID).
	                                        append(" and SiteID = ")
	                                .append(siteId);
	                        strSQL = queryBuilder.toString();
                    }
	            }
	            // This can be appended because every shape above ends with its where clause. For
	            // example, nOrginalJobID 45 turns "... and SiteID = 1" into "... and SiteID = 1
	            // and JobID = 45". It is skipped for SystemID -1, whose JobID branch needs no
	            // narrowing.
	            if (nOrginalJobID > 0 && nSystemID != -1) {
	                strSQL += " and JobID = " + nOrginalJobID;
	            }
	            // The statement is prepared afresh on each call, and its one parameter receives
	            // the quote-stripped or default description.
	            psStmt = MySQLConn.prepareStatement(strSQL);
	            psStmt.setString(1, strErrDesc);
	            psStmt.execute();
	            // This statement is created on every call, but it is used only for finished jobs.
	            Stmt = MySQLConn.createStatement();
	            // The delete runs only after the update has succeeded; if the update throws, no
	            // schedule row is touched. Its choice between jd.jobid and jd.Schedularid follows
	            // the same test as the update branch above.
	            if (nJobStatus == JOB_STATUS_SUCCESS
	                    || nJobStatus == JOB_STATUS_FAILED
	                    || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE) {
	                //Remove the finished job from probeSchedulerDetail table
	                queryBuilder = new StringBuilder();
	                // Unless nSchedularID is a JobID, the join filters only on SchedularID and task type, so the schedule rows of
	                // every job sharing this SchedularID are removed, not only this system's.
	                queryBuilder.append("delete psd from probescheduledetail psd inner join jobdetails jd on ").append("psd.probeschedulerid = jd.jobid where ")
	                        .append(ErrDesc != null && nSystemID == -1 ? "jd.jobid = " : "jd.Schedularid = ")
	                        .append(nSchedularID).append(" and psd.TaskTypeID = ").append(TASK_TYPE_ID_JOBS);
	                strSQL = queryBuilder.toString();
	                Stmt.execute(strSQL);
	            }
	        } finally {
	                // Either statement can still be null here when an earlier step threw, for
	                // example if prepareStatement failed before Stmt was created.
	                DBConnection.closeStatement(psStmt);
	                DBConnection.closeStatement(Stmt);
	        }
	    }
		
	    /**
	     * Updates the download status of a swinformer entry and, once finished,
	     * the related patch job details.
	     * @param conn
	     * @param objSw
	     * @throws SQLException
	     */
	    public static void updateSwInformer(Connection conn, UpdateSWInformer objSw, int siteId, String customerName) throws SQLException {
	        PreparedStatement psStmt = null;
	        ResultSet rs = null;
	        try {
	            // A retry count of -1 makes the database increment retrycount itself and skips the
	            // timer-21 limit check that the else branch performs.
	            if (objSw.getnRetryCount() == -1) {
	                // Status 2 adds StartTime, and 1 or -1 adds FinishedTime. Any other status
	                // only sets status, retry count and the in-progress flag.
	                psStmt = conn.prepareStatement("UPDATE swinformer set status = ?, retrycount = retrycount+1, inprogress = 0 " +
	                        (objSw.getnStatus() == 2 ? " , StartTime = now()" : "") +
	                        ((objSw.getnStatus() == 1) || (objSw.getnStatus() == -1) ? " , FinishedTime = now()" : "") +
	                        " where siteid = ? and Masteragentid = ? and UUID = ?");
	                psStmt.setInt(1, objSw.getnStatus());
	                psStmt.setInt(2, siteId);
	                psStmt.setInt(3, objSw.getnMasterAgentID());
	                psStmt.setString(4, objSw.getStrUUID());
	                psStmt.execute();
	                // The statement is closed and the variable nulled so that the finally block
	                // does not close it again, since psStmt is reused for every later query.
	                psStmt.close();
	                psStmt = null;
	            } else {
					// The status becomes failed (-1) once the retry count reaches the timer value of timer 21 for the master agent
					psStmt = conn.prepareStatement("select if(atpd.timervalue <= ?, -1, " + objSw.getnStatus() + ") as JobStatus from agenttimerprofilemapping atp "
							+ "inner join agenttimerprofiledetails atpd on atpd.siteid = atp.siteid and atpd.profileid = atp.profileid inner join masteragent ma "
							+ "on atp.siteid = ma.siteid and atp.systemid = ma.systemid where ma.masteragentid = ? and atpd.timerid =21");
					// The retry count fills the comparison and the sent status is concatenated as
					// a number. For example, with a timer value of 3, a retry count of 3 gives
					// JobStatus -1, while a retry count of 2 returns the sent status.
					psStmt.setInt(1, objSw.getnRetryCount());
					psStmt.setInt(2, objSw.getnMasterAgentID());
					rs = psStmt.executeQuery();
					// With no matching timer profile row, the sent status stays. The status is
					// written back into objSw, so the caller and every later step here see the
					// possibly rewritten value.
					if (rs.next()) {
						objSw.setnStatus(rs.getInt("JobStatus"));
					}
	                rs.close();
	                psStmt.close();
	                psStmt = conn.prepareStatement("UPDATE swinformer set status = ?, retrycount = ?, inprogress = 0 " +
	                        (objSw.getnStatus() == 2 ? " , StartTime = now()" : "") +
	                        ((objSw.getnStatus() == 1) || (objSw.getnStatus() == -1) ? " , FinishedTime = now()" : "") +
	                        " where siteid = ? and Masteragentid = ? and UUID = ?");
	                psStmt.setInt(1, objSw.getnStatus());
	                psStmt.setInt(2, objSw.getnRetryCount());
	                psStmt.setInt(3, siteId);
	                psStmt.setInt(4, objSw.getnMasterAgentID());
	                psStmt.setString(5, objSw.getStrUUID());
	                psStmt.execute();
	                psStmt.close();
	                psStmt = null;
	            }

	            // Only the finishing statuses 1 and -1, after any rewrite to -1 above, go on to
	            // the file and patch bookkeeping.
	            if (objSw.getnStatus() == -1 || objSw.getnStatus() == 1) {
	                int nPatchID = 0;
	                int nStatuscount = -1;
	                int nflag = -1;
	                String statusdescription = "";
	                String strFileName = "";
	                String strChecksum = "";
	                // Only a successful download shares its result with other entries of the same
	                // file.
	                if (objSw.getnStatus() == 1) {
	                    psStmt = conn.prepareStatement("select filename,checksum from swinformer where masteragentid=? and siteid=? and UUID=?");
	                    psStmt.setInt(1, objSw.getnMasterAgentID());
	                    psStmt.setInt(2, siteId);
	                    psStmt.setString(3, objSw.getStrUUID());
	                    rs = psStmt.executeQuery();
	                    if (rs.next()) {
	                        strFileName = rs.getString("filename");
	                        strChecksum = rs.getString("checksum");
	                    }
	                    rs.close();
	                    psStmt.close();
	                    psStmt = null;
	                    if (strFileName.length() > 0) {
	                        // Copies the success status and checksum to every other entry of the
	                        // same master agent and file that is still in status 0, 2 or 3. One
	                        // finished download then completes them all at once.
	                        psStmt = conn.prepareStatement("update swinformer set status=?, checksum=?, FinishedTime = now(),StartTime=now() where masteragentid=? and siteid=? and filename=? and status in (0,2,3)");
	                        psStmt.setInt(1, objSw.getnStatus());
	                        psStmt.setString(2, strChecksum);
	                        psStmt.setInt(3, objSw.getnMasterAgentID());
	                        psStmt.setInt(4, siteId);
	                        psStmt.setString(5, strFileName);
	                        psStmt.executeUpdate();
	                        psStmt.close();
	                        psStmt = null;
	                    }
	                }
	                // The patch ID of this entry. When the entry has no patch, or no row is found,
	                // it stays 0 and the Patch_jobdetails step is skipped.
	                psStmt = conn.prepareStatement("Select Patchid from SWInformer where UUID = ? and MasterAgentID= ? and SiteID = ?");
	                psStmt.setString(1, objSw.getStrUUID());
	                psStmt.setInt(2, objSw.getnMasterAgentID());
	                psStmt.setInt(3, siteId);
	                rs = psStmt.executeQuery();
	                if (rs.next()) {
	                    nPatchID = rs.getInt("Patchid");
	                }
	                rs.close();
	                psStmt.close();
	                psStmt = null;
	                if (nPatchID != 0) {
	                    // Each matching row yields 1 when its status is 1 or -1, and 0 otherwise.
	                    psStmt = conn.prepareStatement("select if(status in (1,-1),1,0) from swinformer where UUID = ? and patchid= ? and MasterAgentID = ? and SiteID = ?");
	                    psStmt.setString(1, objSw.getStrUUID());
	                    psStmt.setInt(2, nPatchID);
	                    psStmt.setInt(3, objSw.getnMasterAgentID());
	                    psStmt.setInt(4, siteId);
	                    rs = psStmt.executeQuery();
	                    // nflag starts at -1, becomes 1 on a finished row, and locks at 0 on the
	                    // first unfinished one. For example, rows 1,1 give 1; rows 1,0,1 give 0;
	                    // no rows leave -1, so nothing is updated.
	                    while (rs.next()) {
	                        nStatuscount = rs.getInt(1);
	                        if (nStatuscount == 1) {
	                            if (nflag != 0) {
	                                nflag = 1;
	                            }
	                        } else {
	                            if (nflag != 0) {
	                                nflag = 0;
	                            }
	                        }
	                    }
	                    rs.close();
	                    psStmt.close();
	                    psStmt = null;
	                    // Patch jobs are updated only when every row for this UUID and patch is
	                    // finished.
	                    if (nflag == 1) {
	                        if (objSw.getnStatus() == 1) {
	                            statusdescription = "Master agent download success.";
	                        } else {
	                            statusdescription = "Master agent download failed.";
	                        }
	                        StringBuilder query = new StringBuilder();
	                        // Writes the download status (1 or -1) into ismasteragentdownload and
	                        // the text into status. It skips rows already marked 1 and rows whose
	                        // internal status is in the listed set, and it reaches systems through
	                        // mappedagents for this master agent and site.
	                        query.append("Update Patch_jobdetails pjd inner join mappedagents mp on ")
	                        .append(" pjd.siteid=mp.siteid and pjd.systemid = mp.systemid ")
	                        .append(" set pjd.finishtime = now() , pjd.ismasteragentdownload = ? ")
	                        .append(" , pjd.status = ? where pjd.ismasteragentdownload!=1 ")
	                        .append(" and pjd.patchid = ? and pjd.internalstatus not in (12,6,-6,5,4) and MasterAgentID = ? and pjd.siteid = ? ");
	                        
	                        psStmt = conn.prepareStatement(query.toString());
	                        psStmt.setInt(1, objSw.getnStatus());
	                        psStmt.setString(2, statusdescription);
	                        psStmt.setInt(3, nPatchID);
	                        psStmt.setInt(4, objSw.getnMasterAgentID());
	                        psStmt.setInt(5, siteId);
	                        psStmt.executeUpdate();
	                        psStmt.close();
	                        psStmt = null;
	                    }
	                }
	            }
	            // Closes a statement left open when a branch above ended without nulling it.
	            if (psStmt != null) {
	                psStmt.close();
	                psStmt = null;
	            }
	        } finally {
	            // The connection argument is null because the caller owns the connection. Only
	            // this method's result set and statement are closed.
	            DBConnection.closeAll(null, rs, psStmt);
	          }
	    }
	    
	    /**
	     * Inserts or updates the swinformer entry that tracks a software download.
	     * @param conn
	     * @param obj
	     * @throws SQLException
	     */
	    public static void InformSW(Connection conn, swInformer obj, int siteId, String customerName) throws SQLException
	    {
	        int nMasterAgentID = obj.getnMasterAgentID();
	        String strFileName = obj.getStrFileName();
	        int nSoftwareType = obj.getnSoftwareType();
	        int nSystemID = obj.getnSystemID();
	        Statement Stmt = null;
	        PreparedStatement psStmt = null;
	        ResultSet rs = null;
	        int nSoftwareID = -1;

	        String strSQL = "";
	        try {
	            // Status 3 returns before any database work, so nothing is inserted or updated for
	            // it.
	            if (obj.getnStatus() == 3)
	            {
	                return;
	            }
	            Stmt = conn.createStatement();
	            int Patchid = 0;
	            // The text before the first backslash is looked up as a patch_details updateid.
	            // For example, "ABC\x.cab" looks up "ABC". The regex "\\\\" matches one literal
	            // backslash.
	            if (strFileName.contains("\\")) {
	                String[] strTemp = strFileName.split("\\\\");

	                psStmt = conn.prepareStatement("select patchid as patchid from patch_details where updateid = ?");
	                psStmt.setString(1, strTemp[0]);
	                rs = psStmt.executeQuery();
	                if (rs.next()) {
	                    Patchid = rs.getInt("patchid");
	                }
	                rs.close();
	                psStmt.close();
	                psStmt = null;
	            }
	            // This stays empty throughout the method. Inserts store '' as the checksum, and
	            // the updates below compare against and write ''.
	            String strCheckSum = "";
	            String strUUID = obj.getStrUUID();
	            //An empty UUID always inserts a new entry
	            if (strUUID.length() > 0) {
	                // Finds the existing entry for this UUID and site. No row leaves nSoftwareID
	                // at -1, which leads to an insert.
	                psStmt = conn.prepareStatement("Select SoftwareID from swinformer where  UUID = ? and SiteID = ?");
	                psStmt.setString(1, strUUID);
	                psStmt.setInt(2, siteId);
	                rs = psStmt.executeQuery();

	                if (rs.next()) {
	                    nSoftwareID = rs.getInt("SoftwareID");
	                }
	                rs.close();
	                psStmt.close();
	                psStmt = null;

	            } else {
	                nSoftwareID = -1;
	            }

	            // New entries get priority 1000, the patch ID found above (0 when none), and the
	            // slave-notified flag taken from obj.
	            if (nSoftwareID == -1) {
	                strSQL = "Insert into swinformer (SystemID, MasterAgentID, UUID, "
	                        + "Patchid, FileName, SoftwareType, CheckSum, Priority,SlaveNotifyStatus, SiteID) Values (?, ?, ?, ?, ?, ?, ?, 1000, ?, ?)";
	                // RETURN_GENERATED_KEYS lets the new SoftwareID be read back from the insert.
	                psStmt = conn.prepareStatement(strSQL, Statement.RETURN_GENERATED_KEYS);
	                psStmt.setInt(1, obj.getnSystemID());
	                psStmt.setInt(2, nMasterAgentID);
	                psStmt.setString(3, obj.getStrUUID());
	                psStmt.setInt(4, Patchid);
	                psStmt.setString(5, strFileName);
	                psStmt.setInt(6, nSoftwareType);
	                psStmt.setString(7, strCheckSum);
	                psStmt.setInt(8, obj.getnIsSlaveNotified());
	                psStmt.setInt(9, siteId);
	                psStmt.execute();
	                rs = psStmt.getGeneratedKeys();
	                if (rs.next()) {
	                    nSoftwareID = rs.getInt(1);
	                }
	                rs.close();
	            } else //Update
	            {
	                // Software types 0, 2 and 3, type 1 without a patch, or a SystemID of -2 get
	                // the reset update. Type 1 with a patch goes straight to the status update
	                // below.
	                if (nSoftwareType == 0
	                        || (nSoftwareType == 1 && Patchid == 0)
	                        || (nSoftwareType == 0 && strFileName.equalsIgnoreCase("MiviVikAgent-4.0-Setup.exe"))
	                        || (nSoftwareType == 2)
	                        || (nSoftwareType == 3) || (nSystemID == -2)) {
	                    // SystemID -2 resets the entry without comparing checksums. The other case
	                    // resets only when the stored checksum differs from ''. Both skip entries
	                    // in progress or already at status 1.
	                    if (nSystemID == -2) {
	                        Stmt.executeUpdate("Update swinformer set Status=" + obj.getnStatus() + ", InProgress=0"
	                                + ",  Priority=1000, Patchid='" + Patchid + "', CheckSum='"
	                                + strCheckSum + "' where InProgress=0 and SoftwareID=" + nSoftwareID
	                                + " and SiteID = " + siteId + " and Status <> 1");
	                    } else {
	                        Stmt.executeUpdate("Update swinformer set Status=" + obj.getnStatus() + ", InProgress=0"
	                                + ", Priority=1000, Patchid='" + Patchid + "', CheckSum='" + strCheckSum
	                                + "' where InProgress=0 and Checksum!='" + strCheckSum + "' and SoftwareID="
	                                + nSoftwareID + " and SiteID = " + siteId + " and Status <> 1");
	                    }

	                }
	                // This second update runs for every existing entry, whether or not the reset
	                // above ran. It matches on SoftwareID alone and never changes a row already at
	                // status 1.
	                strSQL = "Update swinformer set Status=" + obj.getnStatus();

	                if (obj.getnStatus() == 2) {
	                    strSQL += ", StartTime = now()";
	                } else if ((obj.getnStatus() == 1) || (obj.getnStatus() == -1)) {
	                    strSQL += ",  FinishedTime = now()";
	                }

	                strSQL += " where SoftwareID = " + nSoftwareID + " and Status <> 1";

	                Stmt.executeUpdate(strSQL);
	                Discovery.logger.trace("Swinformer updated for SoftwareID : " + nSoftwareID);
	            }
	        } finally {
	            // Stmt is closed through closeAll and psStmt separately; both may be null if the
	            // method returned early or threw.
	            DBConnection.closeAll(null, rs, Stmt);
	            DBConnection.closeStatement(psStmt);
	        }
	    }

	    
	    /**
	     * Returns the CRC32 of a repository file as an unsigned decimal string, from 0 to
	     * 4294967295. Returns "" when the file is missing or cannot be read.
	     */
	    public static String getCheckSum(String strFileName, int nSoftwareType) {
	        try {
	            String FilePath = "";
	            // The return values of these two calls are ignored. The paths are then read from
	            // DBConnection's static fields.
	            DBConnection DB = new DBConnection();
	            DB.getSyroTraPath();
	            DB.getSoftwareRepositoryPath();
	            // Types 0, 2 and 3 read from SoftwareRepository.war, under the install path when
	            // the setting is "Local" and under the configured path otherwise. For example,
	            // install path /srv/app and file a.exe give
	            // /srv/app/ExternalWar/SoftwareRepository.war/a.exe.
	            if (DBConnection.SoftwareRepositoryPath.equalsIgnoreCase("Local")
	                    && (nSoftwareType == 0 || nSoftwareType == 2 || nSoftwareType == 3)) {
	                FilePath = DBConnection.installedPath;
	                FilePath = FilePath.concat("/ExternalWar/SoftwareRepository.war/");
	                FilePath = FilePath.concat(strFileName);
	                Discovery.logger.debug(FilePath);
	            } else if (!DBConnection.SoftwareRepositoryPath.equalsIgnoreCase("Local")
	                    && (nSoftwareType == 0 || nSoftwareType == 2 || nSoftwareType == 3)) {
	                FilePath = DBConnection.SoftwareRepositoryPath;
	                FilePath = FilePath.concat("/ExternalWar/SoftwareRepository.war/");
	                FilePath = FilePath.concat(strFileName);
	                Discovery.logger.debug(FilePath);
	            }

	            // Type 1 reads from SyroTra.war in the same way. Any other type leaves FilePath as
	            // "", which does not exist as a file, so the method returns "".
	            if (DBConnection.SyroTraPath.equalsIgnoreCase("Local") && (nSoftwareType == 1)) {
	                FilePath = DBConnection.installedPath;
	                FilePath = FilePath.concat("/ExternalWar/SyroTra.war/");
	                FilePath = FilePath.concat(strFileName);
	                Discovery.logger.debug(FilePath);
	            } else if (!DBConnection.SyroTraPath.equalsIgnoreCase("Local") && (nSoftwareType == 1)) {
	                FilePath = DBConnection.SyroTraPath;
	                FilePath = FilePath.concat("/ExternalWar/SyroTra.war/");
	                FilePath = FilePath.concat(strFileName);
	                Discovery.logger.debug(FilePath);
	            }
	            File fp = new File(FilePath);
	            if (!fp.exists()) {
	                return "";
	            }
	            FileInputStream file = null;
	            CheckedInputStream check = null;
	            BufferedInputStream in = null;
	            try {
	                // Compute CRC32 checksum    
	                file = new FileInputStream(FilePath);
	                check = new CheckedInputStream(file, new CRC32());
	                in = new BufferedInputStream(check);
	                while (in.read() != -1);
	                // getValue returns the 32-bit CRC as a non-negative long. For example, a CRC
	                // of all ones becomes "4294967295", not "-1".
	                return new Long(check.getChecksum().getValue()).toString();
	            } finally {
	                // file is closed before the wrappers around it. Closing them afterwards closes
	                // the same stream again, which FileInputStream allows.
	                if (file != null) {
	                    file.close();
	                }
	                if (check != null) {
	                    check.close();
	                }
	                if (in != null) {
	                    in.close();
	                }
	            }
	        } catch (Exception e) {
	            // Any failure, including an I/O error or a null path field, is logged and turned
	            // into "", the same value as a missing file.
	            Discovery.logger.error("Exception during the Checksum" + e.getMessage(), e);
	            return "";
	        }
	    }

	    /** The multi-tenant form: the software repository is the install's, whatever the customer. */
	    public static String getCheckSum(String strFileName, int nSoftwareType, String customerName) {
	        // customerName is ignored, so every customer's checksum comes from the same repository
	        // file.
	        return getCheckSum(strFileName, nSoftwareType);
	    }

	    /**
	     *
	     * @param nType
	     * @param nTimerID
	     * @param Conn
	     * @throws SQLException
	     */
	    /** The single-site form: the site this process serves. */
	    public static void UpdateSelfHealthTimerStatus(int nType,int nTimerID, Connection Conn) throws SQLException
	    {
	        // customerName is not read by the five-argument form, so the fixed string passed here
	        // has no effect on the update.
	        UpdateSelfHealthTimerStatus(nType, nTimerID, Conn, DBConnection.nSiteID, "ims");
	    }

	    /**
	     * Records the master agent connectivity an agent reports on its row of mappedagents
	     * (MasterConnectivity -1 marks a master agent it cannot reach).
	     */
	    public static void updateMasterAgentConnectivityStatus(Connection conn, MasterAgentStatus objStatus, int nSystemID, int siteId, String customerName) throws SQLException
	    {
	        // The error description is only logged; the table receives the connectivity status
	        // alone.
	        Discovery.logger.debug("updateMasterAgentConnectivityStatus:: " + customerName + " SystemID " + nSystemID + " status " + objStatus.getnMasterConnectivityStatus() + " " + objStatus.getStrErrorDescription());
	        // try-with-resources closes the statement even when executeUpdate throws. A system
	        // with no mappedagents row is updated nowhere and raises no error.
	        try (PreparedStatement pStmt = conn.prepareStatement("update mappedagents set MasterConnectivity = ? where SiteID = ? and SystemID = ?")) {
	            pStmt.setInt(1, objStatus.getnMasterConnectivityStatus());
	            pStmt.setInt(2, siteId);
	            pStmt.setInt(3, nSystemID);
	            pStmt.executeUpdate();
	        }
	    }

	    /** The form of the workers that know their site only. */
	    public static void UpdateSelfHealthTimerStatus(int nType,int nTimerID, Connection Conn, int siteId) throws SQLException
	    {
	        // The empty customer name has no effect, because the five-argument form does not use
	        // it.
	        UpdateSelfHealthTimerStatus(nType, nTimerID, Conn, siteId, "");
	    }

	    public static void UpdateSelfHealthTimerStatus(int nType,int nTimerID, Connection Conn, int siteId, String customerName) throws SQLException
	    {
	        Discovery.logger.info("UpdateSelfHealthTimerStatus:: Exit");
	        Statement Stmt = null;
	        String strSQL = "";
	        try {
	            // A null or closed connection is logged and the method returns without throwing,
	            // so that timer's LastResponseTime is simply not refreshed.
	            if (Conn == null || Conn.isClosed()){
	                Discovery.logger.error("UpdateSelfHealthTimerStatus:: Mysql connection object returns null for TimerID :: " + nTimerID);
	            }else{
	            Stmt = Conn.createStatement();
	            // Refreshes only an existing row for this Type, TimerID, probe and site. If no row
	            // matches, nothing is updated and nothing is inserted.
	            strSQL = "Update sh_timers_status_detail sd Set sd.LastResponseTime = now() Where "
	                    + "sd.Type = "+nType+" and sd.TimerID = " + nTimerID + " and sd.ProbeID = "
	                    + DBConnection.nProbeID + " and sd.SiteID = " + siteId;
	            
	            Stmt.executeUpdate(strSQL);}
	            
	        } finally {
	            DBConnection.closeStatement(Stmt);
	        }
	        Discovery.logger.info("UpdateSelfHealthTimerStatus:: Exit");
	    }

	    /**
	     *
	     * @param lTimerUpdateUnixTime
	     * @param nTimeInMinutes
	     * @return
	     */
	    public static long IsUpdateTimerRequired(long lTimerUpdateUnixTime, int nTimeInMinutes) {
	        // Returns the argument unchanged, or the current time in seconds once more than
	        // nTimeInMinutes minutes have passed. For example, with last 1000 and 5 minutes: now
	        // 1400 gives 400 > 300, so 1400 is returned; now 1200 or 1300 returns 1000.
	        try {
	            /*Current time in Unixtime seconds*/
	            Date now = new Date();
	            // Date.getTime is in milliseconds, so dividing by 1000 gives Unix seconds, the
	            // unit lTimerUpdateUnixTime must also be in.
	            long lCurrTimeInSeconds = now.getTime() / 1000;

	            // The comparison is strict, so exactly 300 seconds at 5 minutes does not refresh.
	            // A value of 0 minutes refreshes after any elapsed second.
	            if ((lCurrTimeInSeconds - lTimerUpdateUnixTime) > (nTimeInMinutes * 60)) {
	                lTimerUpdateUnixTime = lCurrTimeInSeconds;
	            }
	        } catch (Exception e) {
	            Discovery.logger.error("IsUpdateTimerRequired:: Exception caught. Message:: " + e.getMessage(), e);
	        }
	        return lTimerUpdateUnixTime;
	    }
	    
	    /**
	     * Resets the pending jobs of a system after an agent restart.
	     * @param conn
	     * @param nSystemID
	     * @throws SQLException 
	     */
	    public static void resetJobs(Connection conn, int nSystemID, int siteId, String customerName) throws SQLException {
	        Statement Stmt = null;
	        Statement Stmt2 = null;
	        ResultSet rs = null;
	        try {
	            Discovery.logger.trace("ResetJobs Entry for SystemID:" +nSystemID);
	            Stmt = conn.createStatement();
	            Stmt2 = conn.createStatement();
	      
	                //Handles multiple Probe IDs
	                if (ProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
	                	// Uses the probe recorded for this customer and system. Only schedule rows
	                	// of job type 3 with no monitoring ID, belonging to this system's jobs,
	                	// are removed.
	                	Stmt.execute("Delete p from probescheduledetail p inner join jobdetails j on j.jobid=p.ProbeschedulerID " +
                                "where p.probeid= " + ProbeIDQueue.get(customerName + "$$SAPP$$" + nSystemID) + " and p.TaskTypeID = 3" +
                                " and p.monitoringid=0 and j.SiteID = " + siteId +
                                " and j.SystemID=" + nSystemID);	
	                }
	                else{
	                	// With no recorded probe, the process's own probe ID is used.
	                	Stmt.execute("Delete p from probescheduledetail p inner join jobdetails j on j.jobid=p.ProbeschedulerID " +
                        "where p.probeid= " + DBConnection.nProbeID + " and p.TaskTypeID = 3" +
                        " and p.monitoringid=0 and j.SiteID = " + siteId +
                        " and j.SystemID=" + nSystemID);	
	                }

	            // Removes unfinished entries (status not 1 or -1) for the listed update files and
	            // the configured installer name. Finished downloads are kept.
	            Stmt.execute("delete from swinformer where siteid = " + siteId + " and SystemID = " +
	                    nSystemID + " and filename in ('wsusscn2.cab', '" + DBConnection.strInstallerName +
	                    "','WindowsUpdateAgent30-x86.exe','WindowsUpdateAgent30-x64.exe', 'WindowsUpdateAgent30-ia64.exe', 'MiviVikAgent.zip') and status not in (1,-1);");
	            
	            // When the system's own master agent ID equals its mapped master agent ID, the
	            // system is itself the master agent. In that case every pending download it serves
	            // is reset; otherwise only the system's own entries are. Only the first row is
	            // read.
	            rs = Stmt.executeQuery("select ma.masteragentid as MasterAgentID,  mp.masteragentid as SlaveID from masteragent ma inner join mappedagents mp on " +
	            		" ma.siteid=mp.siteid and ma.systemid=mp.systemid where mp.systemid="+nSystemID+" and mp.siteid="+siteId+"");
	            if(rs.next()){
	            	if(rs.getInt("MasterAgentID")==rs.getInt("SlaveID")){
	            		Stmt.executeUpdate("update swinformer set status=0,inprogress=0 where status in (2,3) and siteid="
	    		                  + siteId + " and masteragentid="+rs.getInt("MasterAgentID")+"");
	            	}
	            	else{
	            		Stmt.executeUpdate("update swinformer set status=0,inprogress=0 where status in (2,3) and siteid="
	      		                  + siteId + " and SystemID="+nSystemID+"" );
	            	}
	            }
	            rs.close();
	            
	            
	            // Pending, queued and started jobs go back to 0 with no description, except job
	            // type 10025, which is marked -1 with a restart message.
	            Stmt.executeUpdate("Update JobDetails set Status = if(jobtypeid=10025,-1,0), "
	                    + " StatusDescription = if(jobtypeid=10025,'Job Failed as Agent Service Restarted',null) where SiteID=" + siteId + " and SystemID = " + nSystemID + " and status in (0,2,3)");
	            
	            //Internal status changes on restart
	            rs = Stmt.executeQuery("select sno from patch_jobdetails where siteid=" + siteId + " and systemid=" + nSystemID + " and internalstatus in (0, 1, 2, 8, 7, 9, 10, 5, 4 ) and Retries <= 3");
	            while (rs.next()) {

	                Stmt2.executeUpdate("update patch_jobdetails set InternalStatus=11, " +
	                        "Status='Patch download aborted. Service restarted.' where sno=" + rs.getInt("sno") +
	                        " and siteid=" + siteId);
	            }
	            rs.close();



	            // Clears the inventory collection flags so that the system can be collected again
	            // after the restart.
	            Stmt.executeUpdate("update inventorymaster set InventoryDataCollectionStatus = 0  where siteid=" + siteId + " and systemid = " + nSystemID);
	            Stmt.executeUpdate("update inventoryschedulerdatatable set inprogress = 0  where siteid=" + siteId + " and systemid = " + nSystemID + " and inprogress=1");
	            // Stmt is closed and nulled so that the finally block does not close it a second
	            // time; rs was already closed above.
	            Stmt.close();
				Stmt = null;
	        } finally {
	            DBConnection.closeAll(null, rs, Stmt);
	            DBConnection.closeAll(null, null, Stmt2);

	        }
	    }

	    /** The text stored with a job status when the agent sends no description. */
	    private String GetJobStatusDescription(int nJobStatus) {
	        // Uses the same texts as the switch in UpdateJobStatus. A status outside the seven
	        // constants yields "".
	        switch (nJobStatus) {
	            case JOB_STATUS_NEW: return "Job is posted.";
	            case JOB_STATUS_QUEUED: return "Job is queued.";
	            case JOB_STATUS_STARTED: return "Job processing started.";
	            case JOB_STATUS_SUCCESS: return "Job completed successfully.";
	            case JOB_STATUS_FAILED: return "Job failed.";
	            case JOB_STATUS_DEVICE_UNREACHABLE: return "Device is unreachable.";
	            case JOB_STATUS_PENDING_RESTART: return "System requires a restart.";
	            default: return "";
	        }
	    }

	    /**
	     * Sets the status of one job of a system, matched by its JobID. A finished job (success,
	     * failure, unreachable) gets its FinishedTime and its probescheduledetail row removed.
	     */
	    public void UpdateJobStatusbyJobID(Connection MySQLConn, int nJobID, int nJobStatus, String ErrDesc, int nErrorLookupID,
	            int nSystemID, int siteId, String customerName) throws SQLException {
	        // Only these three states stamp FinishedTime and remove the schedule row.
	        boolean bFinished = nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED
	                || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE;
	        // A null description takes the status text. An empty one is kept empty, and double
	        // quotes are stripped as in UpdateJobStatus.
	        String strErrDesc = ErrDesc != null ? ErrDesc.replaceAll("\"", "") : GetJobStatusDescription(nJobStatus);
	        // For example, status 1 builds: update jobdetails set Status = ?, StatusDescription =
	        // ?, ErrorLookupID = ?, FinishedTime = now() where JobID = ? and SystemID = ? and
	        // SiteID = ?.
	        try (PreparedStatement psStmt = MySQLConn.prepareStatement("update jobdetails set Status = ?, StatusDescription = ?, ErrorLookupID = ?"
	                + (bFinished ? ", FinishedTime = now()" : "") + " where JobID = ? and SystemID = ? and SiteID = ?")) {
	            psStmt.setInt(1, nJobStatus);
	            psStmt.setString(2, strErrDesc);
	            psStmt.setInt(3, nErrorLookupID);
	            psStmt.setInt(4, nJobID);
	            psStmt.setInt(5, nSystemID);
	            psStmt.setInt(6, siteId);
	            psStmt.executeUpdate();
	        }
	        // Runs only after the update succeeded. It matches ProbeSchedulerID to the JobID and
	        // task type only, without site.
	        if (bFinished) {
	            try (PreparedStatement psStmt = MySQLConn.prepareStatement("delete from probescheduledetail where ProbeSchedulerID = ? and TaskTypeID = ?")) {
	                psStmt.setInt(1, nJobID);
	                psStmt.setInt(2, TASK_TYPE_ID_JOBS);
	                psStmt.executeUpdate();
	            }
	        }
	        Discovery.logger.trace("UpdateJobStatusbyJobID:: " + customerName + " JobID " + nJobID + " status " + nJobStatus);
	    }

	    /** Progress of a job the agent tracks (queued, started, done), with the status's own text. */
	    public void UpdateJobTrackStatus(Connection MySQLConn, int nJobID, int nJobStatus, int nSystemID, int siteId, String customerName) throws SQLException {
	        // Passes a null description and error lookup 0, so the stored text always comes from
	        // GetJobStatusDescription.
	        UpdateJobStatusbyJobID(MySQLConn, nJobID, nJobStatus, null, 0, nSystemID, siteId, customerName);
	    }

	    /**
	     * Updates the download status of a master agent's swinformer entry found by its SoftwareID
	     * (the agents that report no UUID): status, retry count, start or finish time.
	     */
	    public static void updateSwInformerForSoftwareID(Connection conn, UpdateSWInformer objSw, int siteId, String customerName) throws SQLException {
	        // Unlike updateSwInformer, the retry count is written exactly as sent, so -1 is stored
	        // as -1. There is no timer-21 limit check and no patch follow-up.
	        try (PreparedStatement psStmt = conn.prepareStatement("UPDATE swinformer set status = ?, retrycount = ?, inprogress = 0 "
	                + (objSw.getnStatus() == 2 ? " , StartTime = now()" : "")
	                + ((objSw.getnStatus() == 1) || (objSw.getnStatus() == -1) ? " , FinishedTime = now()" : "")
	                + " where siteid = ? and Masteragentid = ? and SoftwareID = ?")) {
	            psStmt.setInt(1, objSw.getnStatus());
	            psStmt.setInt(2, objSw.getnRetryCount());
	            psStmt.setInt(3, siteId);
	            psStmt.setInt(4, objSw.getnMasterAgentID());
	            psStmt.setInt(5, objSw.getnSoftwareID());
	            psStmt.executeUpdate();
	        }
	        Discovery.logger.trace("updateSwInformerForSoftwareID:: " + customerName + " SoftwareID " + objSw.getnSoftwareID());
	    }

	    /**
	     * The file of a software download changed on the server: the master agent's entry of that
	     * software starts its download again (status 0, no retries, no checksum) and the system's
	     * started jobs go back to new.
	     */
	    public static void resetJobForChangedFile(Connection conn, UpdateSWInformer objSw, int siteId, String customerName) throws SQLException {
	        // The entry is matched by SoftwareID and master agent rather than by UUID, and the
	        // cleared checksum makes the file count as new.
	        try (PreparedStatement psStmt = conn.prepareStatement("UPDATE swinformer set status = 0, retrycount = 0, inprogress = 0, CheckSum = '' "
	                + "where siteid = ? and Masteragentid = ? and SoftwareID = ?")) {
	            psStmt.setInt(1, siteId);
	            psStmt.setInt(2, objSw.getnMasterAgentID());
	            psStmt.setInt(3, objSw.getnSoftwareID());
	            psStmt.executeUpdate();
	        }
	        // Jobs are reset only for a positive SystemID, and only those in status 2 or 3.
	        // Finished and new jobs keep their status.
	        if (objSw.getnSystemID() > 0) {
	            try (PreparedStatement psStmt = conn.prepareStatement("update jobdetails set Status = 0, StatusDescription = ? where SiteID = ? and SystemID = ? and Status in (2,3)")) {
	                psStmt.setString(1, objSw.getStrStatusDescription());
	                psStmt.setInt(2, siteId);
	                psStmt.setInt(3, objSw.getnSystemID());
	                psStmt.executeUpdate();
	            }
	        }
	        Discovery.logger.debug("resetJobForChangedFile:: " + customerName + " SoftwareID " + objSw.getnSoftwareID() + " MasterAgentID " + objSw.getnMasterAgentID());
	    }

	    /**
	     * The agent's own database was corrupted and rebuilt: every configuration job of the system
	     * is set pending again, so the agent pulls all of it anew.
	     */
	    public static void AgentDBCorruptionUpdate(Connection conn, int nSystemID, int siteId, String customerName) throws SQLException {
	        try (PreparedStatement psStmt = conn.prepareStatement("update agentjobinfo set status = 0 where SiteID = ? and SystemID = ?")) {
	            psStmt.setInt(1, siteId);
	            psStmt.setInt(2, nSystemID);
	            // executeUpdate runs while the log message is being built, before info is called,
	            // so the reset happens even when info logging is off. The logged number is the
	            // count of rows changed.
	            Discovery.logger.info("AgentDBCorruptionUpdate:: " + customerName + " SystemID " + nSystemID + " jobs reset " + psStmt.executeUpdate());
	        }
	    }

	    /**
	     * The configuration an agent reports it runs with: each timer it names is marked applied
	     * (status 1) for the system.
	     */
	    public static void updateAgentConfigurationData(Connection conn, String strData, int nSystemID, int siteId, String customerName) throws Exception {
	        // Malformed JSON makes Jackson throw, and the exception reaches the caller. The JSON
	        // literal null yields a null object, which the check below handles.
	        AgentTimerConfiguration objConfig = new ObjectMapper().readValue(strData, AgentTimerConfiguration.class);
	        if (objConfig == null || objConfig.getTimerInfoList() == null) {
	            return;
	        }
	        // One statement is reused for each timer. A TimerID with no agenttimerstatus row
	        // changes nothing, and a duplicate TimerID is simply updated twice.
	        try (PreparedStatement psStmt = conn.prepareStatement("update agenttimerstatus set Status = 1, TimePeriod = now() where SiteID = ? and SystemID = ? and TimerID = ?")) {
	            for (TimerInfo objInfo : objConfig.getTimerInfoList()) {
	                psStmt.setInt(1, siteId);
	                psStmt.setInt(2, nSystemID);
	                psStmt.setInt(3, objInfo.getnTimerID());
	                psStmt.executeUpdate();
	            }
	        }
	        Discovery.logger.debug("updateAgentConfigurationData:: " + customerName + " SystemID " + nSystemID);
	    }
}
