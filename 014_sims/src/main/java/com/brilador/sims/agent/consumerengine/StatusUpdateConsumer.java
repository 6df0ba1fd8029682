/*
 * Consumes agent status messages from RabbitMQ and records their effects in the database. Each
 * message is split on the literal "$$SAPP$$" into a system id, a JobsMasterConstant name and
 * case-specific fields. ProcessData switches on the constant and runs deletes and updates on one
 * connection opened per message. The static helpers receive that connection and each handle one
 * table task; ConfigurationUpdate is shared by the inventory and configuration-pull cases. Static
 * state held in DBConnection, JobProcessor and JobSchedularEngine (site id, XMPP flag, probe ids,
 * scheduler maps) decides which rows are touched.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.jobprocessing.AgentTimerConfiguration;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngine;
import com.brilador.sims.agent.jobprocessing.TimerInfo;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.JobsMasterConstant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StatusUpdateConsumer implements AgentConsumer {

	final static int JOB_STATUS_NEW = 0; // Job is posted
	final static int JOB_STATUS_QUEUED = 2; // Job is queued
	final static int JOB_STATUS_STARTED = 3; // Job processing started
	final static int JOB_STATUS_SUCCESS = 1; // Job completed successfully
	final static int JOB_STATUS_FAILED = -1; // Job failed

	final static int JOB_STATUS_DEVICE_UNREACHABLE = -2; // Device is unreachable

	final static int JOB_STATUS_PENDING_RESTART = -3; // System requires a restart

	/**
	 * Download status codes compared by UpdateSWInformer to choose which timestamp columns are set
	 * alongside the status.
	 */
	public static final int DOWNLOAD_STATUS_SUCCESS = 1;
	public static final int DOWNLOAD_STATUS_FAILED = -1;
	public static final int DOWNLOAD_STATUS_STARTED = 2;
	
	@Autowired
	QueueInfo queueInfo;
	
	/**
	 * Subscribes to every queue named in the comma-separated statusUpdateQueues property of the
	 * queueInfo bean, using the listenerContainer factory; each message body arrives as strData.
	 */
	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.statusUpdateQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {
		// Declared outside the try so the finally block can close whichever statement was still
		// open when an exception was thrown.
		PreparedStatement stmt = null;
		int value = 0;
		// One connection per message, closed by try-with-resources; the helpers only borrow it and
		// never close it.
		try (Connection conn = new DBConnection().getConnection()) {
			// For example "12$$SAPP$$PULL_VNC_CONFIGURATION$$SAPP$$x" yields ["12",
			// "PULL_VNC_CONFIGURATION", "x"].
			String[] strInput = strData.split("\\$\\$SAPP\\$\\$");
			// Messages with fewer than three fields are dropped with no log. Cases that read
			// strInput[3] or strInput[4] need four or five fields; with fewer,
			// ArrayIndexOutOfBoundsException reaches the catch below.
			if (strInput.length >= 3) {
				int nSystemId = Integer.parseInt(strInput[0]);

				// The field must exactly match a constant name; any other text throws
				// IllegalArgumentException, which is handled by the catch below.
				JobsMasterConstant ConstantObject = Enum.valueOf(JobsMasterConstant.class, strInput[1]);
				switch (ConstantObject) {
				case PERFORM_AUTOMATION_JOB:
				case PERFORM_PATCH_MGMT_JOBS: {

					// Clears pending job detail rows of this job type for the system, with no site
					// filter.
					stmt = conn.prepareStatement(
							"delete det.* from agentjobsdetails  det inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid where master.type =? and master.systemid = ?");
					stmt.setInt(1, ConstantObject.GetJobsMasterConstant());
					stmt.setInt(2, nSystemId);
					stmt.execute();
					stmt.close();

					// 3 equals JOB_STATUS_STARTED; rows already at success (1) or failed (-1) are
					// left as they are. Field 2 is parsed as the scheduler id.
					stmt = conn.prepareStatement(
							"Update jobdetails set status = 3 where systemid = ? and Schedularid  = ? and status not in (1,-1)");
					stmt.setInt(1, Integer.parseInt(strInput[0]));
					stmt.setInt(2, Integer.parseInt(strInput[2]));
					stmt.execute();
					stmt.close();
					stmt = null;

					// Drops the shared scheduler entry keyed by the same scheduler id.
					if (JobSchedularEngine.AutomationADDMMap.containsKey(Integer.parseInt(strInput[2]))) {
						JobSchedularEngine.AutomationADDMMap.remove(Integer.parseInt(strInput[2]));
					}

					switch (ConstantObject) {
					case PERFORM_AUTOMATION_JOB:
						value = 3; // ack value for automation jobs
						break;
					case PERFORM_PATCH_MGMT_JOBS:
						value = 4; // ack value for patch management jobs
						break;
					default:
						break;
					}

					// Resets this system's XMPP acknowledgement row for the chosen value to status
					// 0 and stamps the ack time.
					stmt = conn.prepareStatement(
							"Update agent_xmpp_ackdetail a set a.status = 0,a.xmppacktime = now() where a.systemid = ? and a.value = ?;");
					stmt.setInt(1, nSystemId);
					stmt.setInt(2, value);
					stmt.execute();

				}
					// Closes the ack statement from inside the case but after its block, so stmt
					// still refers to it here.
					stmt.close();
					break;
				case PERFORM_FILE_INVENTORY:
				case PERFORM_CUSTOM_INVENTORY:
				case PERFORM_SW_INVENTORY:
				case PERFORM_HW_INVENTORY:
				case PERFORM_EXT_INVENTORY: {
					// Maps the constant to the InventoryType column value; for example
					// PERFORM_SW_INVENTORY gives 2, so only the scheduler row with InventoryType =
					// 2 is marked in progress.
					int nInventoryType = 0;
					switch (ConstantObject) {
					case PERFORM_FILE_INVENTORY:
						nInventoryType = 4;
						break;
					case PERFORM_CUSTOM_INVENTORY:
						nInventoryType = 3;
						break;
					case PERFORM_SW_INVENTORY:
						nInventoryType = 2;
						break;
					case PERFORM_HW_INVENTORY:
						nInventoryType = 1;
						break;
					case PERFORM_EXT_INVENTORY:
						nInventoryType = 5;
						break;
					default:
						break;
					}
					// Always passes STARTED with an empty type list. Because nInventoryType is 1
					// to 5 here, UpdateInventoryStatus only touches the scheduler table.
					UpdateInventoryStatus(conn, JOB_STATUS_STARTED, nInventoryType, nSystemId,
							"Job processing started.", "");
					ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId);
				}
					break;
				case ONE_TIME_DISCOVERY_UPDATE:
					// Field 2 is a reference GUID; every detail row carrying it is deleted.
					stmt = conn.prepareStatement(
							"delete det.* from Agent_Data_Details  det   where RefGUID = ?");
					stmt.setString(1, strInput[2]);
					stmt.execute();
					stmt.close();
					break;
				case PULL_AGENT_CONFIGURATION:
					 // Runs before the JSON is parsed, so a malformed payload still clears job
					 // details and stamps the timer before readValue throws.
					 ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId);
					
					 ObjectMapper objMapData = new ObjectMapper();
		             
					 AgentTimerConfiguration objRequestData = objMapData.readValue(strInput[2],
								                                                        AgentTimerConfiguration.class);
					 if (objRequestData != null) {
						 for (TimerInfo objInfo : objRequestData.getTimerInfoList()) {
							 // Only the timer named DOWNLOAD_BANDWIDTH, in any letter case, is
							 // copied (as a string) into masteragent.Bandwidth for this system and
							 // site; every other timer is ignored.
							 if (objInfo.getStrTimerName().equalsIgnoreCase("DOWNLOAD_BANDWIDTH")){
								 stmt = conn.prepareStatement("Update masteragent set Bandwidth = ? Where systemID = ? and SiteID = ?");
								  stmt.setString(1, objInfo.getStrTimerValue());
								  stmt.setInt(2,nSystemId);
								  stmt.setInt(3, DBConnection.nSiteID);
								  stmt.execute();
								  stmt.close();
							 }
						 }
					 }
					break;
				// These configuration pulls need only the shared cleanup and acknowledgement
				// reset.
				case PULL_PRODUCTKEY_CONFIGURATION:
				case PULL_PERFORMANCE_CONFIG:
				case PULL_EVENT_LOG_CONFIG:
				case PULL_CUSTOM_REGISTRY_CONFIG:
				case PULL_CUSTOM_WMI_CONFIG:
				case PULL_DB_INVENTORY_CONFIG:
				case PULL_MASTERAGENT_CONFIG:
				case PULL_VNC_CONFIGURATION:
				case PULL_EVENT_LOG_STATUS:
				case PULL_POLICYANLYZER_CONFIG_DEFAULT:
				case PULL_POLICYANLYZER_CONFIG_CUSTOM:
					ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId);
					break;
				case PULL_INV_SCHEMA:

					// Same job-detail delete as the automation case, then the inventory scripts
					// are flagged.
					stmt = conn.prepareStatement(
							"delete det.* from agentjobsdetails  det inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid where master.type =? and master.systemid = ?");
					stmt.setInt(1, ConstantObject.GetJobsMasterConstant());
					stmt.setInt(2, nSystemId);
					stmt.execute();
					stmt.close();

					// Swallows its own errors, so a failure there never triggers the
					// catch-and-sleep below.
					UpdateStatusForInventorySchemaPull(conn, nSystemId);
					break;
				case PULL_DOWNLOAD_CONFIG: {
					// Needs five fields: software id, download status and a UUID.
					int nSwID = Integer.parseInt(strInput[2]);
					int nStatus = Integer.parseInt(strInput[3]);
					String strUUID = strInput[4];
					UpdateSWInformer(conn, nSystemId, nSwID, nStatus, strUUID);
				}
					break;
				case GENERIC_JOB_STATUS: {
					// Needs four fields: job id and a status code from the JOB_STATUS constants.
					int nJobId = Integer.parseInt(strInput[2]);
					int nStatus = Integer.parseInt(strInput[3]);
					UpdateGenericJobStatus(conn, nSystemId, nJobId, nStatus);
				}
					break;
				case PERFORM_AGENT_UPGRADE:
					RemoveUpgradeFile(conn, nSystemId);
					break;
				case MASTER_SW_STATUS_UPDATE:
					// "[]" (length 2) updates by system. "[abc]" becomes "abc" and updates by
					// UUID. "[[]" strips to empty and falls back to the system. The stripped text
					// is bound as one value, so "[a,b]" matches the UUID "a,b".
					if (strInput[2].length() > 2) {
						String strUUID = strInput[2].replace("[", "");
						strUUID = strUUID.replace("]", "");
						if (strUUID.length() > 0)
							UpdateSlaveSWInformerStatus(conn, nSystemId, strUUID);
						else
							UpdateSlaveSWInformerStatus(conn, nSystemId);
					} else
						UpdateSlaveSWInformerStatus(conn, nSystemId);
					break;
				// Constants with no case here are acknowledged without any database change.
				default:
					break;
				}
			}
		} catch (Exception ex) {
			// Logs, holds this listener thread for 60 seconds, then rethrows so the listener
			// container sees the failure.
			Discovery.logger.error("Exception in status Consumer " + ex.getMessage(), ex);
			Thread.sleep(60000);
			throw ex;
		} finally {
			// The connection itself has already been closed by try-with-resources by this point.
			DBConnection.closeStatement(stmt);
		}

	}

	/**
	 * Clears pending job details for the site, system and type, then marks the agentjobinfo timer
	 * row whose TimerID equals the type as status 1 stamped with now. When XMPP is on for the
	 * system, it also resets the matching acknowledgement rows.
	 */
	private static void ConfigurationUpdate(Connection conn, int nType, int nSystemID) throws SQLException {
		String values = "";

		PreparedStatement psStmt1 = null;
		try {

			psStmt1 = conn.prepareStatement(
					"delete det.*  from agentjobsdetails  det inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid and Master.Siteid = ? and Master.Systemid = ? and master.type =?");
			psStmt1.setInt(1, DBConnection.nSiteID);
			psStmt1.setInt(2, nSystemID);
			psStmt1.setInt(3, nType);
			psStmt1.execute();
			psStmt1.close();

			// TimerID is matched against the same job-type number used as master.type above.
			psStmt1 = conn.prepareStatement(
					"update agentjobinfo set status = 1, TimePeriod = now() where SiteId = ? and Systemid = ? and TimerID =?");
			psStmt1.setInt(1, DBConnection.nSiteID);
			psStmt1.setInt(2, nSystemID);
			psStmt1.setInt(3, nType);
			psStmt1.execute();
			psStmt1.close();

			// Both the global XMPP flag and the system's entry in the shared map must be present;
			// otherwise acknowledgements are left as they are.
			if (JobProcessor.bXMPPStatus) {
				if (JobSchedularEngine.xmppEnabledSystemMap.containsKey(nSystemID)) {
					// Example: PULL_PERFORMANCE_CONFIG gives "14,31,32", and FIND_IN_SET then
					// resets rows whose value is 14, 31 or 32.
					JobsMasterConstant ConstantObject = JobsMasterConstant.getById(nType);
					switch (ConstantObject) {
					case PERFORM_FILE_INVENTORY:
						values = "9";
						break;
					case PERFORM_CUSTOM_INVENTORY:
						values = "9";
						break;
					case PERFORM_HW_INVENTORY:
						values = "9";
						break;
					case PERFORM_SW_INVENTORY:
						values = "9";
						break;
					case PULL_AGENT_CONFIGURATION:
						values = "10";
						break;
					case PULL_PERFORMANCE_CONFIG:
						values = "14,31,32";
						break;
					case PULL_EVENT_LOG_CONFIG:
						values = "15";
						break;
					case PULL_DB_INVENTORY_CONFIG:
						values = "9";
						break;
					case PULL_MASTERAGENT_CONFIG:
						values = "7";
						break;
					case PULL_VNC_CONFIGURATION:
						values = "11";
						break;
					default:
						// Under MySQL, FIND_IN_SET with an empty list matches nothing, so unlisted
						// types such as PERFORM_EXT_INVENTORY change no ack rows.
						values = "";
						break;
					}

					// values is a comma separated list of ack values
					psStmt1 = conn
							.prepareStatement("Update agent_xmpp_ackdetail a "
									+ "set a.status = 0,a.xmppacktime = now() where a.systemid = ? "
									+ "and FIND_IN_SET(a.value, ?);");
					psStmt1.setInt(1, nSystemID);
					psStmt1.setString(2, values);
					psStmt1.execute();
					psStmt1.close();
					// Set to null after closing so that, on the normal path, the finally block has
					// nothing left to close.
					psStmt1 = null;
				}
			}
		} finally {
			DBConnection.closeStatement(psStmt1);
		}
	}

	/**
	 * Errors are logged and not rethrown, so the caller continues even if the flag update fails.
	 */
	private static void UpdateStatusForInventorySchemaPull(Connection conn, int nSystemID) {
		PreparedStatement pStmt = null;
		try {
			// flag the inventory scripts for deletion
			pStmt = conn.prepareStatement("Update Inventorymaster set scriptdel = 1 where siteID = ? and Systemid = ?;");
			pStmt.setInt(1, DBConnection.nSiteID);
			pStmt.setInt(2, nSystemID);
			pStmt.execute();
		} catch (Exception ex) {
			Discovery.logger.error("Exception in UpdateStatusForInventorySchemaPull " + ex.getMessage(), ex);
		} finally {
			DBConnection.closeStatement(pStmt);
		}
	}

	/**
	 * SQL is built by string concatenation. A positive nInventoryType updates one scheduler row.
	 * Zero or less updates InventoryMaster instead, optionally updates the scheduler rows listed
	 * in strInventoryType, deletes the matching probe schedule entries, and on STARTED also marks
	 * inventory collection as running.
	 */
	private static void UpdateInventoryStatus(Connection conn, int nCollStatus, int nInventoryType, int nSystemID,
			String strErrorDescription, String strInventoryType) throws SQLException {
		Statement Stmt = null;
		int nClassLevelUpdate = 0;
		String strSQL = "", strSQLQuery = "";
		try {
			Stmt = conn.createStatement();
			Discovery.logger.trace(
					"Entered UpdateInventoryStatus for Systemid " + nSystemID + " and inventory type " + nInventoryType);

			if (nInventoryType > 0) {
				nClassLevelUpdate = 1;

				// SUCCESS sets both collection times, the status and inprogress=0. STARTED sets
				// only the attempt time and inprogress=1 and leaves DataCollectionStatus
				// unchanged. Any other status records the status with inprogress=0.
				if (nCollStatus == JOB_STATUS_SUCCESS) {
					strSQL = "Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
							+ "ErrorDescription ='" + strErrorDescription + "', DataCollectionStatus = "
							+ nCollStatus + ",inprogress=0  where Siteid =" + DBConnection.nSiteID
							+ " and SystemID = " + nSystemID + " and InventoryType = " + nInventoryType;
				} else if (nCollStatus == JOB_STATUS_STARTED) {
					strSQL = "Update inventoryschedulerdatatable SET Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "ErrorDescription  ='" + strErrorDescription + "', inprogress = 1 where Siteid="
							+ DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryType = "
							+ nInventoryType;
				} else {
					strSQL = "Update inventoryschedulerdatatable SET Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "ErrorDescription  ='" + strErrorDescription + "', DataCollectionStatus = "
							+ nCollStatus + ",inprogress=0 where Siteid=" + DBConnection.nSiteID + " and SystemID = "
							+ nSystemID + " and InventoryType = " + nInventoryType;
				}

				Stmt.executeUpdate(strSQL);
			}

			// Reached only when nInventoryType is zero or negative, because any positive type set
			// the flag above.
			if (nClassLevelUpdate != 1) {
				if (nCollStatus == JOB_STATUS_SUCCESS) {
					strSQL = "Update inventorymaster set Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "ErrorDescription =' --', DatacollectionStatus = " + nCollStatus + " where Systemid ="
							+ nSystemID + " and Siteid =" + DBConnection.nSiteID;
				} else {
					strSQL = "Update InventoryMaster SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
							+ "ErrorDescription = '" + strErrorDescription + "', DatacollectionStatus = "
							+ nCollStatus + " where Siteid = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;
					// strInventoryType is a comma-separated list pasted into an IN clause, for
					// example "1,2" updates InventoryType 1 and 2.
					if (strInventoryType.length() > 0) {
						if (nCollStatus == JOB_STATUS_STARTED) {

							strSQLQuery = "Update inventoryschedulerdatatable SET  "
									+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
									+ "ErrorDescription = '" + strErrorDescription + "', DataCollectionStatus = "
									+ nCollStatus + ", inprogress=1  where Siteid = " + DBConnection.nSiteID
									+ " and SystemID = " + nSystemID + " and InventoryType in ("
									+ strInventoryType + ")";
						} else {
							strSQLQuery = "Update inventoryschedulerdatatable SET  "
									+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
									+ "ErrorDescription = '" + strErrorDescription + "', DataCollectionStatus = "
									+ nCollStatus + ", inprogress=0  where Siteid = " + DBConnection.nSiteID
									+ " and SystemID = " + nSystemID + " and InventoryType in ("
									+ strInventoryType + ")";
						}

					}

				}

				// Master-table errors are logged and swallowed so the probe schedule delete below
				// still runs.
				try {
					Stmt.executeUpdate(strSQL);
					if (strSQLQuery.length() > 0 && nClassLevelUpdate != 1 && strInventoryType.length() > 0) {
						Stmt.executeUpdate(strSQLQuery);
					}

				} catch (SQLException exe) {
					Discovery.logger.error("Exception in UpdateInventoryStatus:" + exe.getMessage(), exe);
				}

				// When a probe id is known for the system, the delete is narrowed to that probe;
				// otherwise it matches every probe for this scheduler id.
				if (JobProcessor.ProbeIDQueue.containsKey(nSystemID)) {
					strSQL = "Delete from probescheduledetail where ProbeID = "
							+ JobProcessor.ProbeIDQueue.get(nSystemID) + " and ProbeSchedulerID = " + nSystemID
							+ " and TaskTypeID = 1"
							+ " and MonitoringID in (" + strInventoryType + ")";
				} else {
					strSQL = "Delete from probescheduledetail where ProbeSchedulerID = " + nSystemID
							+ " and TaskTypeID = 1"
							+ " and MonitoringID in (" + strInventoryType + ")";
				}

				Discovery.logger.trace("Delete Probescheduledetail Entries  ::  " + strSQL);

				Stmt.execute(strSQL);
				// Only a STARTED status raises InventoryDataCollectionStatus; other statuses leave
				// it unchanged.
				if (nCollStatus == JOB_STATUS_STARTED) {
					strSQL = "update inventorymaster set InventoryDataCollectionStatus = 1 where systemid = "
							+ nSystemID + " and siteid =" + DBConnection.nSiteID;
					Stmt.execute(strSQL);
				}
				Stmt.close();
				Stmt = null;

			}
		} finally {

			DBConnection.closeStatement(Stmt);
		}
	}

	/**
	 * Updates the swinformer row for a software id. When the status is STARTED it first removes
	 * agent job details whose AgentRefID equals that id as text.
	 */
	public static void UpdateSWInformer(Connection conn, int nSystemId, int nSwID, int nStatus, String strUUID)
			throws SQLException {
		PreparedStatement psStmt = null;
		try {
			if (nStatus == DOWNLOAD_STATUS_STARTED) {
				psStmt = conn.prepareStatement("Delete from agentjobsdetails Where AgentRefID = ?");
				psStmt.setString(1, Integer.toString(nSwID));
				psStmt.execute();
				psStmt.close();
			}
			// With nStatus = 1 the SQL is "Update swinformer set status = ?  , FinishedTime =
			// now() where SoftwareID = ? and status not in (1,-1)". The guard leaves rows that
			// already succeeded or failed unchanged.
			psStmt = conn.prepareStatement("Update swinformer set status = ? "
					+ (nStatus == DOWNLOAD_STATUS_STARTED ? " , StartTime = now()" : "")
					+ ((nStatus == DOWNLOAD_STATUS_SUCCESS || nStatus == DOWNLOAD_STATUS_FAILED)
							? " , FinishedTime = now()" : "")
					+ " where SoftwareID = ? and status not in (1,-1)");
			psStmt.setInt(1, nStatus);
			psStmt.setInt(2, nSwID);
			psStmt.execute();
			psStmt.close();
			psStmt = null;

		} finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/**
	 * Writes a job status together with a fixed description for the known JOB_STATUS codes.
	 */
	public static void UpdateGenericJobStatus(Connection conn, int nSystemID, int nJobID, int nStatus)
			throws SQLException {
		PreparedStatement psStmt = null;
		try {
			String strErrDesc = "";
			switch (nStatus) {
			case JOB_STATUS_STARTED:
				strErrDesc = "Job processing started.";
				break;
			case JOB_STATUS_NEW:
				strErrDesc = "Job is posted.";
				break;
			case JOB_STATUS_QUEUED:
				strErrDesc = "Job is queued.";
				break;
			case JOB_STATUS_SUCCESS:
				strErrDesc = "Job completed successfully.";
				break;
			case JOB_STATUS_PENDING_RESTART:
				strErrDesc = "System requires a restart.";
				break;
			case JOB_STATUS_FAILED:
				strErrDesc = "Job failed.";
				break;
			case JOB_STATUS_DEVICE_UNREACHABLE:
				strErrDesc = "Device is unreachable.";
				break;
			// Unrecognised codes are still stored, with an empty description.
			default:
				break;
			}
			// A positive system id limits the update to that system's rows with the fixed job type
			// and InventoryType 4. Zero or negative updates every row of the job.
			if (nSystemID > 0) {
				psStmt = conn.prepareStatement(
						"UPDATE Jobdetails SET Status = ?, StatusDescription = ? "
								+ "WHERE JobID = ? AND SystemID = ? AND JobTypeID=10010 AND InventoryType=4");
				psStmt.setInt(1, nStatus);
				psStmt.setString(2, strErrDesc);
				psStmt.setInt(3, nJobID);
				psStmt.setInt(4, nSystemID);
				psStmt.execute();
				psStmt.close();
				// Marks that system's InventoryType 4 scheduler row in progress whatever status
				// was received.
				psStmt = conn.prepareStatement(
						"update inventoryschedulerdatatable set inprogress=1 where SiteID=? and SystemID=? and InventoryType=4");
				psStmt.setInt(1, DBConnection.nSiteID);
				psStmt.setInt(2, nSystemID);
				psStmt.execute();
				psStmt.close();
				psStmt = null;

			} else {
				psStmt = conn.prepareStatement(
						"UPDATE Jobdetails SET Status = ?, StatusDescription = ? " + "WHERE JobID = ?");
				psStmt.setInt(1, nStatus);
				psStmt.setString(2, strErrDesc);
				psStmt.setInt(3, nJobID);
				psStmt.execute();
				psStmt.close();
				psStmt = null;
			}
		} finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/**
	 * Deletes the system's agent job details whose master row has type 23.
	 */
	public static void RemoveUpgradeFile(Connection conn, int nSystemID) throws SQLException {
		PreparedStatement psStmt = null;
		try {
			psStmt = conn.prepareStatement("Delete details.* from agentjobsdetails details"
					+ " inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid"
					+ " where master.type = 23"
					+ " and master.SystemID = ?");
			psStmt.setInt(1, nSystemID);
			psStmt.execute();
			psStmt.close();
			psStmt = null;
		} finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/**
	 * Flags every swinformer row of the system for slave notification.
	 */
	public static void UpdateSlaveSWInformerStatus(Connection conn, int nSystemID) throws SQLException {
		PreparedStatement psStmt = null;
		try {

			psStmt = conn.prepareStatement("Update swinformer set SlaveNotifyStatus = 1 Where SystemID = ?");
			psStmt.setInt(1, nSystemID);
			psStmt.execute();
			psStmt.close();
			psStmt = null;

		} finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/**
	 * Flags only the swinformer rows whose UUID equals strID exactly.
	 */
	public static void UpdateSlaveSWInformerStatus(Connection conn, int nSystemID, String strID) throws SQLException {
		PreparedStatement psStmt = null;
		try {

			psStmt = conn.prepareStatement("Update swinformer set SlaveNotifyStatus = 1 Where UUID = ?");
			psStmt.setString(1, strID);
			psStmt.execute();
			psStmt.close();
			psStmt = null;

		} finally {
			DBConnection.closeStatement(psStmt);
		}
	}
}
