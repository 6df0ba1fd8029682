/*
 * Applies status messages from agents to a customer's database. ProcessData splits the incoming
 * string on the $$SAPP$$ delimiter and opens a connection for the customer named in the last
 * field. It then picks a branch from the job-type name in the second field. Each branch runs SQL
 * updates or deletes on that one connection, either inline or through the static helpers below,
 * which use the open connection and do not close it. The helpers clear pending agent job detail
 * rows, move job, inventory and download status forward, and set notify flags. A failure in any
 * branch is logged and rethrown unchecked by messageErrorRetry, so the caller sees the message as
 * failed.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.jobprocessing.AgentTimerConfiguration;
import com.brilador.sims.agent.jobprocessing.TimerInfo;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.JobsMasterConstant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StatusUpdateConsumer implements AgentConsumer
{
	
	/**
	 * Job status codes that UpdateGenericJobStatus turns into descriptions. SUCCESS (1) and FAILED
	 * (-1) are the finished states that the jobdetails updates in ProcessData skip through 'status
	 * not in (1,-1)'.
	 */
	static final int JOB_STATUS_NEW			= 0;
	static final int JOB_STATUS_QUEUED		= 2;
	static final int JOB_STATUS_STARTED		= 3;
	static final int JOB_STATUS_SUCCESS		= 1;
	static final int JOB_STATUS_FAILED		= -1;
	static final int JOB_STATUS_DEVICE_UNREACHABLE	= -2;
	static final int JOB_STATUS_PENDING_RESTART	= -3;
	/**
	 * Download status codes compared in UpdateSWInformer. STARTED (2) also clears matching job
	 * detail rows and stamps StartTime, while SUCCESS (1) and FAILED (-1) stamp FinishedTime.
	 */
	public static final int DOWNLOAD_STATUS_SUCCESS =  1;
	public static final int DOWNLOAD_STATUS_FAILED =  -1;
	public static final int DOWNLOAD_STATUS_STARTED =  2;
	private RabbitTemplate template;

	@Autowired
	QueueInfo queueInfo;

	/**
	 * Leaves template null; only the one-argument constructor sets it.
	 */
	public StatusUpdateConsumer()
	{

	}

	public StatusUpdateConsumer(RabbitTemplate template) {
		this.template = template;
	}

	@Override
	public void ProcessData(String strData, Message message) throws Exception {

		PreparedStatement stmt = null;

		int value = 0;
		String strOrgData = strData;
		String customerName = "";
		// The delimiter is escaped because split takes a regular expression, in which $ is
		// special. The inner markers $$SAPP_AUTOMATION_JOBS$$ and $$DNSJOB$$ survive this split
		// because neither contains $$SAPP$$.
		String[] strInput = strData.split("\\$\\$SAPP\\$\\$");

		if (strInput.length >= 5) {
			customerName = strInput[strInput.length - 1];
			// The connection is chosen by customer name and closed by try-with-resources after the
			// branch runs, whether or not it throws.
			try (Connection conn = new DBConnection().getCustomerConnection(customerName)) {

				int nSystemId = Integer.parseInt(strInput[0]);
				int siteId = Integer.parseInt(strInput[strInput.length - 2]);
				// An unknown job-type name makes valueOf throw IllegalArgumentException, which the
				// generic catch turns into a failed message. A known name with no case below runs
				// no SQL and is only logged as completed.
				JobsMasterConstant ConstantObject = JobsMasterConstant.valueOf(JobsMasterConstant.class, strInput[1]);

				switch (ConstantObject) {
				// Automation and patch-management jobs share this branch. The inner switch further
				// down tells them apart only to choose the acknowledgement value.
				case PERFORM_AUTOMATION_JOB:

				case PERFORM_PATCH_MGMT_JOBS:

					// delete the related entries from agentjobsdetails table
					stmt = conn.prepareStatement("delete det.* from agentjobsdetails  det "
							+ "inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid "
							+ "where master.type =? and master.systemid = ?");
					stmt.setInt(1, ConstantObject.GetJobsMasterConstant());
					stmt.setInt(2, nSystemId);
					stmt.execute();
					stmt.close();
					stmt = null;

					// The payload has one of three shapes: a scheduler id and job id joined by
					// $$SAPP_AUTOMATION_JOBS$$, the same pair joined by $$DNSJOB$$, or a bare
					// scheduler id. For example, 10$$SAPP_AUTOMATION_JOBS$$20 marks job 20 of
					// scheduler 10 as started (status 3), unless its status is already 1 or -1.
					if (strInput[2] != null && strInput[2].length() > 0 && strInput[2].contains("$$SAPP_AUTOMATION_JOBS$$")) {
						String[] strUpdateInfo = strInput[2].split("\\$\\$SAPP_AUTOMATION_JOBS\\$\\$");
						stmt = conn.prepareStatement("Update jobdetails "
								+ "set status = 3, statusdescription = 'Job processing started.' "
								+ "where siteid =? and systemid = ? and Schedularid  = ? and jobid = ? and status not in (1,-1)");
						stmt.setInt(1, siteId);
						stmt.setInt(2, nSystemId);
						stmt.setInt(3, Integer.parseInt(strUpdateInfo[0]));
						stmt.setInt(4, Integer.parseInt(strUpdateInfo[1]));
						stmt.execute();
						stmt.close();
						stmt = null;

					} else if(strInput[2] != null && strInput[2].length() > 0 && strInput[2].contains("$$DNSJOB$$")) {
							// Only parameters 3 and 4 are bound here; the shared block below binds
							// site and system and runs the statement.
							String[] strUpdateInfo = strInput[2].split("\\$\\$DNSJOB\\$\\$");
							stmt = conn.prepareStatement("Update jobdetails "
									+ "set status = 3, statusdescription = 'Job processing started.' "
									+ "where siteid =? and systemid = ? and Schedularid  = ? and jobid = ? and status not in (1,-1)");
							stmt.setInt(3, Integer.parseInt(strUpdateInfo[0]));
							stmt.setInt(4, Integer.parseInt(strUpdateInfo[1]));
					} else {
						// With no job id, every unfinished job of the scheduler for this site and
						// system is marked started.
						stmt = conn.prepareStatement("Update jobdetails set status = 3 where siteid=? and systemid = ? and Schedularid  = ? and status not in (1,-1)");
						stmt.setInt(3, Integer.parseInt(strInput[2]));
					}
					// The first shape has already run its statement and nulled stmt, so this block
					// runs only for the DNS and bare-scheduler shapes. strInput[0] is the same
					// value as nSystemId.
					if (stmt != null) {
					stmt.setInt(1, siteId);
					stmt.setInt(2, Integer.parseInt(strInput[0]));
					stmt.execute();
					stmt.close();
					stmt = null;
					}

					// The outer case admits only these two types, so value is always 3 for
					// automation or 4 for patch management.
					switch (ConstantObject) {
					case PERFORM_AUTOMATION_JOB:
						value = 3;
						break;
					case PERFORM_PATCH_MGMT_JOBS:
						value = 4;
						break;
					}

					// Resets the matching acknowledgement row to status 0 and stamps it with the
					// database clock.
					stmt = conn.prepareStatement(
							"Update agent_xmpp_ackdetail a set a.status = 0,a.xmppacktime = now() where a.siteid = ? and a.systemid = ? and a.value = ?;");
					stmt.setInt(1, siteId);
					stmt.setInt(2, nSystemId);
					stmt.setInt(3, value);
					stmt.execute();
					stmt.close();
					stmt = null;
					break;

				case PERFORM_FILE_INVENTORY:
				case PERFORM_CUSTOM_INVENTORY:
				case PERFORM_SW_INVENTORY:
				case PERFORM_HW_INVENTORY:
				case PERFORM_EXT_INVENTORY:

					// Maps each inventory job type to the InventoryType number used in
					// inventoryschedulerdatatable: hardware 1, software 2, custom 3, file 4,
					// extended 5.
					int nInventoryType = 0;
					// map the inventory type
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
					}

					// Status 3 with a positive inventory type takes only the class-level path of
					// UpdateInventoryStatus, which stamps the attempt time and sets inprogress = 1
					// for that one type. The empty type list passed here is therefore never placed
					// in any query.
					UpdateInventoryStatus(conn, 3, nInventoryType, nSystemId, "Job processing started.", "", siteId,
							customerName);
					// Clears this type's pending job details and marks its agentjobinfo timer row
					// done before the site-scoped delete below.
					ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId, siteId, customerName);
					// delete the related entries from agentjobsdetails table
					stmt = conn.prepareStatement("delete det.* from agentjobsdetails  det "
							+ "inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid "
							+ "where master.type =? and master.systemid = ? and master.siteid = ?");
					stmt.setInt(1, ConstantObject.GetJobsMasterConstant());
					stmt.setInt(2, nSystemId);
					stmt.setInt(3, siteId);
					stmt.execute();
					stmt.close();
					stmt = null;
					break;

				case ONE_TIME_DISCOVERY_UPDATE:
					// Here the third field is a reference GUID string, not a number. Rows are
					// removed by that GUID and the site only; the system id is not part of the
					// filter.
					stmt = conn.prepareStatement("delete det.* from Agent_Data_Details  det "
							+ " where RefGUID = ? and SiteID = ?");
					stmt.setString(1, strInput[2]);
					stmt.setInt(2, siteId);
					stmt.execute();
					stmt.close();
					stmt = null;

					// TODO STATUSUPDATE UPDATE Completed ONETIMEDiscoveryExtended
					break;
				case PULL_AGENT_CONFIGURATION:

					ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId, siteId, customerName);
					ObjectMapper objMapData = new ObjectMapper();
					// The third field carries JSON for AgentTimerConfiguration. Only timers named
					// DOWNLOAD_BANDWIDTH, matched in any letter case, are stored, with the value
					// written as text into masteragent.Bandwidth. A timer with a null name throws
					// here and fails the message.
					AgentTimerConfiguration objRequestData = objMapData.readValue(strInput[2],
							AgentTimerConfiguration.class);

					if (objRequestData != null && objRequestData.getTimerInfoList() != null) {

						for (TimerInfo objInfo : objRequestData.getTimerInfoList()) {
							if (objInfo.getStrTimerName().equalsIgnoreCase("DOWNLOAD_BANDWIDTH")) {
								stmt = conn.prepareStatement(
										"Update masteragent set Bandwidth = ? Where systemID = ? and SiteID = ?");
								stmt.setString(1, objInfo.getStrTimerValue());
								stmt.setInt(2, nSystemId);
								stmt.setInt(3, siteId);
								stmt.execute();
								stmt.close();
								stmt = null;

							}
						}
					}

					break;
				// These configuration pulls read nothing from the payload; they only clear the
				// type's job details and mark its timer row done.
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
				case PULL_AGENTDB_QUERY:
					// TODO Need to set the inprogress to zero while inrV queue
					// gives response back
					ConfigurationUpdate(conn, ConstantObject.GetJobsMasterConstant(), nSystemId, siteId, customerName);
					break;
				case PULL_INV_SCHEMA:

					// Job details are cleared before the schema flag is set.
					// UpdateStatusForInventorySchemaPull logs and swallows its own errors, so in
					// this branch only this delete can fail the message.
					stmt = conn.prepareStatement("delete det.* from agentjobsdetails  det "
							+ "inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid "
							+ "where master.type =? and master.systemid = ? and master.siteid = ?");
					stmt.setInt(1, ConstantObject.GetJobsMasterConstant());
					stmt.setInt(2, nSystemId);
					stmt.setInt(3, siteId);
					stmt.execute();
					stmt.close();
					stmt = null;

					UpdateStatusForInventorySchemaPull(conn, nSystemId, siteId, customerName);

					break;
				case PULL_DOWNLOAD_CONFIG:

					// The payload is the software id, download status and UUID in the third to
					// fifth fields. With fewer than seven fields, these positions overlap the site
					// id or the customer name.
					int nSwID = Integer.parseInt(strInput[2]);
					int nStatus = Integer.parseInt(strInput[3]);
					String strUUID = strInput[4];
					UpdateSWInformer(conn, nSystemId, nSwID, nStatus, strUUID, siteId, customerName);

					break;
				case GENERIC_JOB_STATUS:

					// The third field is the job id and the fourth is the new status, one of the
					// JOB_STATUS codes. nStatus is the variable declared in the download case; it
					// is reused here because all switch cases share one scope.
					int nJobId = Integer.parseInt(strInput[2]);
					nStatus = Integer.parseInt(strInput[3]);
					UpdateGenericJobStatus(conn, nSystemId, nJobId, nStatus, siteId, customerName);

					break;

				case PERFORM_AGENT_UPGRADE:

					RemoveUpgradeFile(conn, nSystemId, siteId, customerName);

					break;
				case MASTER_SW_STATUS_UPDATE:

					// The third field is a bracketed UUID text, for example [ab12], which becomes
					// ab12 and is bound as one UUID value for the site. A field of two characters
					// or fewer, such as [], or one made only of brackets notifies every software
					// entry of the system instead.
					if (strInput[2].length() > 2) {
						strUUID = strInput[2].replace("[", "");
						strUUID = strUUID.replace("]", "");
						if (strUUID.length() > 0) {
							UpdateSlaveSWInformerStatus(conn, nSystemId, strUUID, siteId, customerName);
						} else {
							UpdateSlaveSWInformerStatus(conn, nSystemId, siteId, customerName);
						}
					} else {
						UpdateSlaveSWInformerStatus(conn, nSystemId, siteId, customerName);
					}
					break;
				}

				Discovery.logger
						.debug("StatusUpdateConsumer :: Processing completed for message ====> " + strOrgData);
			} catch (SQLException ex) {
				// A dropped database connection is reported with a fixed-message exception in
				// place of the SQLException. Any other SQL error is passed on as it is.
				if (DBConnection.IsDBConnectionInterrupted(ex)) {
					messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
				} else {
					messageErrorRetry(strOrgData, ex);
				}
			} catch (Exception ex) {
				messageErrorRetry(strOrgData, ex);
			}
		} else {

			// A message with fewer than five fields is logged and failed without opening a
			// connection.
			Discovery.logger.error("StatusUpdateConsumer :: Expected data size is 5 but it was less than 5 so rejecting the data ====> " + strOrgData);			
			messageErrorRetry(strOrgData, new Exception("Invalid JSON data size which is less than 5 size"));
		}
	}

	/**
	 * Logs the message and its cause, then always throws unchecked. As a result ProcessData never
	 * returns normally after a failure, and its caller receives the exception.
	 */
	private void messageErrorRetry(String strOrgData, Exception ex) {

		Discovery.logger.error("StatusUpdateConsumer :: Processing failed for message ==> " + strOrgData
									   + " , Exception ==>" + ex.getMessage(), ex);
		throw new RuntimeException(ex);
	}

	/***
	 * Removes the agent job details of the given type and marks the agent job info as done
	 * 
	 * @param nType
	 * @param nSystemID
	 */
	private static void ConfigurationUpdate(Connection conn, int nType , int nSystemID, int siteId, String customerName) 
			throws SQLException
	{
		String values = "";
		PreparedStatement psStmt1 = null;
		try{
			// The filters sit in the join condition; with an inner join this removes the same rows
			// that a WHERE clause would.
			psStmt1 = conn.prepareStatement("delete det.*  from agentjobsdetails  det "
					+ "inner join AgentJobsmaster master  on master.agentjobmasterid  = det.agentjobmasterid "
					+ "and master.Siteid = ? and master.Systemid = ? and master.type =?");
			psStmt1.setInt(1, siteId);
			psStmt1.setInt(2, nSystemID);
			psStmt1.setInt(3, nType);

			psStmt1.executeUpdate();

			// Each statement is closed and nulled once it is done, so the finally block has a
			// statement left to close only when a step threw.
			psStmt1.close();
			psStmt1 = null;



			// agentjobinfo rows are matched by comparing TimerID with the job-type constant, then
			// set to status 1 with the database's current time.
			psStmt1 = conn.prepareStatement("update agentjobinfo set status = 1, TimePeriod = now() where SiteId = ? and Systemid = ? and TimerID =?");
			psStmt1.setInt(1, siteId);
			psStmt1.setInt(2, nSystemID);
			psStmt1.setInt(3, nType);

			psStmt1.executeUpdate();
			
			psStmt1.close();
			psStmt1 = null;

		}
		finally {
			DBConnection.closeStatement(psStmt1);
		}
	}

	
	/*** 
	 * Marks the inventory scripts of the system for deletion in Inventorymaster
	 * @param nSystemID
	 * @param customerName 
	 */

	private static void UpdateStatusForInventorySchemaPull(Connection conn, int nSystemID, int nSiteID, String customerName)
	{
		PreparedStatement pStmt = null;
		try {
			// Flags every Inventorymaster row of the system and site with scriptdel = 1. Unlike
			// the other helpers, this one logs errors and does not throw them.
			pStmt = conn.prepareStatement("Update Inventorymaster set scriptdel = 1 "
					+ "where siteID = ? and Systemid = ?;");
			pStmt.setInt(1, nSiteID);
			pStmt.setInt(2,nSystemID);
			pStmt.execute();
		}
		catch (Exception ex){
			Discovery.logger.error("Exception in UpdateStatusForInventorySchemaPull " + ex.getMessage(),ex);
		}
		finally	{
			DBConnection.closeStatement(pStmt);
		}	
	}
	/**
	 * Updates the Data Collection Status in inventoryschedulerdatatable or InventoryMaster
	 * @param nCollStatus
	 * @param nInventoryType
	 * @param nSystemID
	 *
	 */
	private static void UpdateInventoryStatus(Connection conn, int nCollStatus, int nInventoryType, int nSystemID,
											  String strErrorDescription, String strInventoryType, int siteId, String customerName)
			throws SQLException
	{
		Statement Stmt = null;
		int nClassLevelUpdate = 0;
		String strSQL = "";
		String strSQLQuery="";
		try{
			Stmt = conn.createStatement();


			Discovery.logger.trace("Entered UpdateInventoryStatus for Systemid " + nSystemID + " and inventory type " + nInventoryType);

			// A positive inventory type sets nClassLevelUpdate to 1, so the inner test is always
			// true and the whole-system block further down is skipped. Only types of zero or less
			// reach that block.
			if(nInventoryType > 0)
			{

				nClassLevelUpdate = 1;
				if(nClassLevelUpdate == 1)
				{
					// Status 1 stamps the collection and attempt times, stores the status and
					// clears inprogress. Status 3 stamps only the attempt time and sets inprogress
					// = 1 without changing DataCollectionStatus. Any other status is stored with
					// an attempt time and inprogress cleared. Times are text formatted as
					// day/month/two-digit year with 12-hour time and AM/PM.
					if(nCollStatus == 1)
					{
						strSQL = "Update inventoryschedulerdatatable " +
								"SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription ='" + strErrorDescription +"'" +
								", DataCollectionStatus = " + nCollStatus + ",inprogress=0 " +
								" where Siteid =" + siteId + " and SystemID = " + nSystemID + " and InventoryType = " + nInventoryType;
					}
					else if(nCollStatus == 3)
					{
						strSQL = "Update inventoryschedulerdatatable " +
								"SET Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), " +
								"ErrorDescription  ='" + strErrorDescription +"', inprogress = 1" +
								" where Siteid=" + siteId + " and SystemID = " + nSystemID + " and InventoryType = " + nInventoryType;
					}
					else{
						strSQL = "Update inventoryschedulerdatatable " +
								"SET Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), " +
								"ErrorDescription  ='" + strErrorDescription +"', DataCollectionStatus = " + nCollStatus + ",inprogress=0 "
								+" where Siteid=" + siteId + " and SystemID = " + nSystemID + " and InventoryType = " + nInventoryType;
					}
					Stmt.executeUpdate(strSQL);
				}
			}

			// On the whole-system path, InventoryMaster gets the status; for status 1 the
			// description is written as ' --' instead of strErrorDescription. For other statuses,
			// when strInventoryType is a non-empty comma list, the scheduler rows of those types
			// are also updated, with inprogress set to 1 only for status 3.
			if(nClassLevelUpdate != 1)
			{
				if(nCollStatus == 1)
				{
					strSQL = "Update inventorymaster set Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')" +
							", Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')" +
							", ErrorDescription =' --'" +
							", DatacollectionStatus = " + nCollStatus + " where Systemid =" + nSystemID + " and Siteid =" + siteId ;
				}
				else
				{
					strSQL = "Update InventoryMaster SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), " +
							"Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," +
							"ErrorDescription = '" + strErrorDescription + "'" +
							", DatacollectionStatus = " + nCollStatus  + " where Siteid = " + siteId+ " and " +
							"SystemID = " + nSystemID ;

					if(strInventoryType.length() > 0)
					{
						if(nCollStatus == 3){
							strSQLQuery = "Update inventoryschedulerdatatable " +
									"SET  Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," +
									"ErrorDescription = '" + strErrorDescription + "', DataCollectionStatus = " + nCollStatus + ", inprogress=1 " +
									" where Siteid = " + siteId + " and SystemID = " + nSystemID + " and InventoryType in (" + strInventoryType + ")";
						}
						else{
							strSQLQuery = "Update inventoryschedulerdatatable " +
									"SET  Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," +
									"ErrorDescription = '" + strErrorDescription + "', DataCollectionStatus = " + nCollStatus + ", inprogress=0 " +
									" where Siteid = " + siteId + " and SystemID = " + nSystemID + " and InventoryType in (" + strInventoryType + ")";
						}
					}
				}
				// Failures in these two updates are only logged, so the probe schedule delete and
				// the status-3 flag below still run.
				try
				{
					Stmt.executeUpdate(strSQL);	

					if(strSQLQuery.length() > 0)
					{
						if(nClassLevelUpdate != 1)
						{
							if(strInventoryType.length() > 0)
							{
								Stmt.executeUpdate(strSQLQuery);
							}
						}
					}
				}
				catch (SQLException exe)
				{
					Discovery.logger.error("Exception in UpdateInventoryStatus:" + exe.getMessage(), exe);
				}

				// The key joins customer, system and site with $$SAPP$$. When
				// ConsumerEngineThread.AgentProbeIDQueue holds a probe id for that key, the delete
				// is narrowed to that probe. In both forms the system id is matched against
				// ProbeSchedulerID.
				if(ConsumerEngineThread.AgentProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId))
				{
					strSQL = "Delete from probescheduledetail where SiteID="+siteId+" and ProbeID = " + ConsumerEngineThread.AgentProbeIDQueue.get(customerName+"$$SAPP$$"+nSystemID+"$$SAPP$$"+siteId) + " and ProbeSchedulerID = "+nSystemID+" and TaskTypeID = 1 and MonitoringID in ("+strInventoryType+")";
				}
				else{
					strSQL = "Delete from probescheduledetail where SiteID="+siteId+" and ProbeSchedulerID = "+nSystemID+" and TaskTypeID = 1 and MonitoringID in ("+strInventoryType+")";
				}
				Discovery.logger.trace("Delete Probescheduledetail Entries  ::  " + strSQL);
				Stmt.execute(strSQL);
				// Status 3 also sets InventoryDataCollectionStatus = 1 on the system's
				// inventorymaster rows.
				if(nCollStatus == 3)
				{
					strSQL = "update inventorymaster set InventoryDataCollectionStatus = 1 where systemid = " + nSystemID + " and siteid =" + siteId;
					Stmt.execute(strSQL);
				}

				Stmt.close();
				Stmt = null;
			}
		}
		finally
		{
			DBConnection.closeStatement(Stmt);
		}
	}




	/**
	 * Records a software download status. swinformer rows are matched by SoftwareID and site
	 * alone, so every row with that software id at the site is updated.
	 */
	public static void UpdateSWInformer(Connection conn,int nSystemId, int nSwID, int nStatus, String strUUID, int siteId, String customerName)
			throws SQLException
	{		
		PreparedStatement psStmt = null;
		try
		{
			// A started download first removes agentjobsdetails rows whose AgentRefID equals the
			// software id as text.
			if(nStatus == DOWNLOAD_STATUS_STARTED)
			{
				psStmt = conn.prepareStatement("Delete from agentjobsdetails Where AgentRefID = ?");
				psStmt.setString(1, Integer.toString(nSwID));
				psStmt.execute();

				psStmt.close();
				psStmt = null;
			}
			// The column list depends on nStatus. Status 2 adds StartTime = now(), status 1 or -1
			// adds FinishedTime = now(), and any other value sets only status. Parameter positions
			// stay 1 to 3 in every form.
			psStmt = conn.prepareStatement("Update swinformer "
					+ "set status = if( status in (1,-1), status, ?) " + // a finished status (1 or -1) is kept as it is
					(nStatus == DOWNLOAD_STATUS_STARTED ? " , StartTime = now()" : "")
					+ (nStatus ==DOWNLOAD_STATUS_SUCCESS || nStatus == DOWNLOAD_STATUS_FAILED ? " , FinishedTime = now()" : "")
					+ " where SoftwareID = ? and siteid = ?");
			psStmt.setInt(1, nStatus);
			psStmt.setInt(2, nSwID);
			psStmt.setInt(3, siteId);
			psStmt.execute();

			psStmt.close();
			psStmt = null;
		}finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/**
	 * Writes a job status and its matching description to Jobdetails. A status outside the
	 * JOB_STATUS codes is stored with an empty description.
	 */
	public static void UpdateGenericJobStatus(Connection conn,int nSystemID,int nJobID,int nStatus, int siteId, String customerName)
			throws SQLException
	{
		PreparedStatement psStmt = null;
		try	{


			String strErrDesc = "";

			switch(nStatus)
			{
			case JOB_STATUS_PENDING_RESTART:
				strErrDesc = "System requires a restart.";
				break;
			case JOB_STATUS_DEVICE_UNREACHABLE:
				strErrDesc = "Device is unreachable.";
				break;
			case JOB_STATUS_FAILED:
				strErrDesc = "Job failed.";
				break;
			case JOB_STATUS_NEW:
				strErrDesc = "Job is posted.";
				break;
			case JOB_STATUS_SUCCESS:
				strErrDesc = "Job completed successfully.";
				break;
			case JOB_STATUS_QUEUED:
				strErrDesc = "Job is queued.";
				break;
			case JOB_STATUS_STARTED:
				strErrDesc = "Job processing started.";
				break;
			}

			// With a positive system id, only that system's rows of job type 10010 and inventory
			// type 4 change, and the site's type-4 scheduler row is set in progress whatever the
			// status. Type 4 is the number ProcessData maps PERFORM_FILE_INVENTORY to. With an id
			// of zero or less, the job is matched by JobID alone and siteId is not used.
			if( nSystemID > 0)
			{
				psStmt = conn.prepareStatement("UPDATE Jobdetails SET Status = ?, StatusDescription = ? WHERE JobID = ? AND SystemID = ? AND JobTypeID=10010 AND InventoryType=4");

				psStmt.setInt(1, nStatus);
				psStmt.setString(2, strErrDesc);
				psStmt.setInt(3, nJobID);
				psStmt.setInt(4, nSystemID);

				psStmt.execute();

				psStmt.close();
				psStmt = null;
				
				psStmt = conn.prepareStatement("update inventoryschedulerdatatable set inprogress=1 where SiteID=? and SystemID=? and InventoryType=4");
				psStmt.setInt(1 , siteId);
				psStmt.setInt(2, nSystemID);
				psStmt.execute();
				psStmt.close();
				psStmt = null;
			}
			else
			{
				psStmt = conn.prepareStatement("UPDATE Jobdetails SET Status = ?, StatusDescription = ? WHERE JobID = ?");

				psStmt.setInt(1, nStatus);
				psStmt.setString(2, strErrDesc);
				psStmt.setInt(3, nJobID);

				psStmt.execute();

				psStmt.close();
				psStmt = null;
			}

		}finally
		{
			DBConnection.closeStatement(psStmt);
		}
	}
	
	/***
	 * Remove agent upgrade job from agent side
	 * @param nSystemID
	 * @param customerName 
	 */

	public static void RemoveUpgradeFile(Connection conn, int nSystemID, int siteId, String customerName)
			throws SQLException
	{
		PreparedStatement psStmt = null;
		try	{
			// Deletes the system's pending job detail rows at the given site whose master row has
			// type 23.
			psStmt = conn.prepareStatement("Delete details.* from agentjobsdetails details "
					+ "inner join agentjobsmaster master on details.agentjobmasterid = master.agentjobmasterid where master.type = 23 "
					+ "and master.SystemID = ? and master.SiteId = ?");
			psStmt.setInt(1, nSystemID);
			psStmt.setInt(2, siteId);
			psStmt.execute();

			psStmt.close();
			psStmt = null;

		}finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/***
	 * Sets the slave notify status in swinformer to 1 for all software entries of the system.
	 * @param nSystemID
	 * @param customerName 
	 */

	public static void UpdateSlaveSWInformerStatus(Connection conn, int nSystemID, int siteId, String customerName)
			throws SQLException
	{
		PreparedStatement psStmt = null;
		try	{
			// Matching by system and site flags every software entry of the system.
			psStmt = conn.prepareStatement("Update swinformer set SlaveNotifyStatus = 1 Where SystemID = ? and siteId = ?");
			psStmt.setInt(1, nSystemID);
			psStmt.setInt(2, siteId);
			psStmt.execute();

			psStmt.close();
			psStmt = null;

		}finally {
			DBConnection.closeStatement(psStmt);
		}
	}

	/***
	 * Sets the slave notify status in swinformer to 1 for the software entries with the given UUID(s).
	 * @param nSystemID
	 * @param strID
	 * @param customerName 
	 */

	public static void UpdateSlaveSWInformerStatus(Connection conn, int nSystemID, String strID, int siteId, String customerName)
			throws SQLException
	{
		PreparedStatement psStmt = null;
		try	{
			// Matching is by UUID and site only; the system id is not in the filter, and strID is
			// bound as a single value.
			psStmt = conn.prepareStatement("Update swinformer set SlaveNotifyStatus = 1 Where UUID = ? and siteId = ?");
			psStmt.setString(1, strID);
			psStmt.setInt(2, siteId);
			psStmt.execute();

			psStmt.close();
			psStmt = null;

		}finally {
			DBConnection.closeStatement(psStmt);
		}
	}

}
