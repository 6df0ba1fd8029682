/*
 * Raises "Agent data arrival failure" alerts for one site when managed systems stop uploading
 * performance data. The caller must set the site, customer, connection and thread name before
 * calling run. run first loads a threshold definition for poll 94 and param 1330. It then lists
 * qualifying systems with their last upload time and poll interval, and passes each late system
 * through a tolerance counter in alertlisttemp and a suppression check against its newest alert
 * before inserting an alert. run owns the connection: it closes it and clears the thread's running
 * flag in the launcher map when it finishes, even on failure.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Worker with per-run settings injected through setters, because run takes no arguments.
 */
public class GenProActiveAlarmWorkerThread extends WorkerParameters{
	
	private String customerName = "ims";
	private String threadName = "";
	private int siteId = 1;
	/**
	 * The connection is closed by run, so each run needs a fresh one set through setConnection.
	 */
	private Connection MySQLConn = null;
	
	public void setCustomer(String customerName) {
		this.customerName = customerName;
	}
	public void setConnection(Connection connection) {
		MySQLConn = connection;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	
	@Override
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	/**
	 * Works in one pass with two statements. Stmt drives the threshold lookup and then the
	 * per-system cursor. StmtLocal runs the per-system reads and writes, so they do not disturb
	 * that cursor.
	 */
	public void run()
	{
		
		Statement Stmt = null;
		Statement StmtLocal = null;

		ResultSet rs = null;
		ResultSet rsLocal = null;
			
		// Database timestamps are read as strings and parsed in the JVM's default time zone, the
		// same zone Calendar.getInstance uses for the current time they are compared with.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String strSelectQuery = "";
		
		// Caches system ID to data ID for this run only. A cached 0 counts as missing, so
		// getDataID is called again whenever it returned 0.
		HashMap<Integer, Integer> DataList = new HashMap<Integer, Integer>();
		
		try
		{
			// Only probe type 1 does any work. Other setups just log, but the outer finally still
			// clears the running flag and closes the connection.
			if(DBConnection.m_nProbeType==1){
				// Stays true only when a threshold row exists and it yields a usable device query.
				boolean bFlag = true;
				
				String strDeviceCategoryIDs = "";
				String strUnResolveTemp = "";
				String strThresholdCap = "";
				String strAlertTag = "";
				
				boolean bSuppressCons = false;
				
				int nNotifyID = 0;
				int nGenTicketID = 0;
				
				int nToleranceCnt = 0;
				int nToleranceIntervinMins = 0;
				int nSuppressIntervalinMins = 0;
				int nThresholdNumber = 0;
				
				bFlag = true;
				try
				{
					Stmt = MySQLConn.createStatement();
					StringBuilder query = new StringBuilder();
					StringBuilder queryBuilder = new StringBuilder();
					
					// Only the first row is read, so if several threshold details match, the rest
					// are ignored.
					query.append("select td.Info as DeviceCategoryIDs, td.ErrorNotifyID as NotifyID, ")
							.append("td.ErrorTicketGenID as TicketGenID, td.AlertTag as AlertTag, td.ThresholdCaption as ThresholdCaption, ")
							.append("td.UnResolved_Template as UnResolved_Template, td.TolerenceCount as TolerenceCount, td.ToleranceInterval as ")
							.append("ToleranceInterval, td.Consecutive as Consecutive, td.SuppressInterval as SuppressInterval, td.ThresholdNumber as ")
							.append("ThresholdNumber from thresholdmaster tm inner join thresholddetail td on tm.siteid = td.siteid and tm.thresholdid = ")
							.append("td.thresholdid where tm.siteid = ").append(this.siteId).append(" and tm.pollid = ")
							.append(94).append(" and tm.paramid = ").append(1330)
							.append(";");
							
					rs = Stmt.executeQuery(query.toString());
					if(rs.next())
					{
						strDeviceCategoryIDs = rs.getString("DeviceCategoryIDs");
						nNotifyID = rs.getInt("NotifyID");
						nGenTicketID = rs.getInt("TicketGenID");
						strAlertTag = rs.getString("AlertTag");
						strThresholdCap = rs.getString("ThresholdCaption");
						strUnResolveTemp = rs.getString("UnResolved_Template");
						nToleranceCnt = rs.getInt("TolerenceCount");
						nToleranceIntervinMins = rs.getInt("ToleranceInterval");
						// The stored flag is inverted: suppression applies when Consecutive is
						// false.
						bSuppressCons = !rs.getBoolean("Consecutive");
						nSuppressIntervalinMins = rs.getInt("SuppressInterval");
						nThresholdNumber = rs.getInt("ThresholdNumber");
						
						// "all", matched case-insensitively, means no device category filter is
						// applied.
						if(strDeviceCategoryIDs != null && strDeviceCategoryIDs.compareToIgnoreCase("all")==0)
						{
							// For each system, the last upload time is the latest of the instance
							// and perf collection times, skipping null and zero dates. The poll
							// interval is the largest from enabled perf pollers, instance
							// collection details, or agent timer profile timer 4. Only VPN-client,
							// managed, config-polled inventory rows qualify.
							queryBuilder.append("select i.hostname,x.systemid,max(x.outputvalue) as lastuploadtime,max(y.pollinterval) as pollinterval from ")
										.append("(select siteid,systemid,lastcollectiontime as outputvalue from perfinstance_collectiondetails where SiteID = ")
										.append(this.siteId).append(" and LastCollectionTime is not null union all select siteid,systemid,perflastcollectiontime ")
										.append("as outputvalue from perfcollectiondetails where SiteID = ").append(this.siteId).append(" and PerfLastCollectionTime <> ")
										.append("'0000-00-00 00:00:00') x inner join inventorymaster i on i.SiteID = x.SiteID and i.SystemID = x.SystemID inner join ")
										.append("(select pp.siteid,pp.systemid,pp.pollinterval from perf_poller pp inner join perf_instance pi on pp.siteid = pi.siteid ")
										.append("and pp.uid = pi.uid where pp.siteid = ").append(this.siteId).append(" and pi.enabled = 1 union all select ")
										.append("siteid,systemid,pollinterval from perfinstance_collectiondetails where siteid = ").append(this.siteId).append(" union ")
										.append("all select apd.siteid,apm.systemid,cast(apd.timervalue as unsigned) as pollinterval from agenttimerprofiledetails ")
										.append("apd inner join agenttimerprofilemapping apm on apd.siteid=apm.siteid and apd.profileid=apm.profileid where apd.siteid = ")
										.append(this.siteId).append(" and apd.timerid = 4)y on y.siteid = i.siteid and y.systemid = i.systemid where i.SiteID = ")
										.append(this.siteId).append(" and i.isvpnclient = 1 and i.managenode = 1 and i.configpoll =")
										.append(" 1 group by x.systemid");
										
							strSelectQuery = queryBuilder.toString();
						}
						else
						{
							// An empty or null category list disables the scan instead of running
							// a query with an empty IN clause.
							if((strDeviceCategoryIDs == null) || (strDeviceCategoryIDs.length() == 0))
							{
								bFlag = false;
								Discovery.logger.info("GenProActiveAlarm:: DeviceID is Empty");
							}
							else
							{
								// Same query with a category filter. The stored Info text is
								// inserted verbatim, so it must already be a valid comma-separated
								// SQL list.
								queryBuilder.append("select i.hostname,x.systemid,max(x.outputvalue) as lastuploadtime,max(y.pollinterval) as pollinterval from ")
											.append("(select siteid,systemid,lastcollectiontime as outputvalue from perfinstance_collectiondetails where SiteID = ")
											.append(this.siteId).append(" and LastCollectionTime is not null union all select siteid,systemid,perflastcollectiontime ")
											.append("as outputvalue from perfcollectiondetails where SiteID = ").append(this.siteId).append(" and PerfLastCollectionTime <> ")
											.append("'0000-00-00 00:00:00') x inner join inventorymaster i on i.SiteID = x.SiteID and i.SystemID = x.SystemID inner join ")
											.append("(select pp.siteid,pp.systemid,pp.pollinterval from perf_poller pp inner join perf_instance pi on pp.siteid = ")
											.append("pi.siteid and pp.uid = pi.uid where pp.siteid = ").append(this.siteId).append(" and pi.enabled = 1 union all select ")
											.append("siteid,systemid,pollinterval from perfinstance_collectiondetails where siteid = ").append(this.siteId).append(" union ")
											.append("all select apd.siteid,apm.systemid,cast(apd.timervalue as unsigned) as pollinterval from agenttimerprofiledetails apd ")
											.append("inner join agenttimerprofilemapping apm on apd.siteid=apm.siteid and apd.profileid=apm.profileid where apd.siteid = ")
											.append(this.siteId).append(" and apd.timerid = 4)y on y.siteid = i.siteid and y.systemid = i.systemid where i.SiteID = ")
											.append(this.siteId).append(" and i.DeviceCategoryID in (").append(strDeviceCategoryIDs).append(") and i.isvpnclient = 1 and ")
											.append("i.managenode = 1 and i.configpoll = 1 group by x.systemid");
											
									strSelectQuery = queryBuilder.toString();
							}
						}
					}
					else
					{
						// With no threshold configured, self-health is still reported so the
						// thread does not look stalled.
						bFlag = false;
						JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_PERF_PROACTIVE_ALARM_THREAD, MySQLConn, this.siteId, this.customerName);
					}
					
					// Closed before Stmt is reused for the device query.
					rs.close();
		
					if(bFlag)
					{
						rs = Stmt.executeQuery(strSelectQuery);
						// A second statement is needed because executing another query on Stmt
						// would close the open cursor rs.
						StmtLocal = MySQLConn.createStatement();
						
						// Any exception inside this loop ends the scan for the remaining systems,
						// because the catch sits outside the loop.
						while(rs.next())
						{
							int nPollInterval = 0;
							String strSystemID = "";
							String strHostname = "";
							Calendar LastDataUploadTime = Calendar.getInstance();
							Calendar currTime = Calendar.getInstance();
							
							int nDataID;
							boolean Tolerated = false;

							strHostname = rs.getString("hostname");
							strSystemID = rs.getString("systemid");
							nPollInterval = rs.getInt("pollinterval");
							// For example, a 300-second poll interval flags a system once its last
							// upload is more than 900,000 ms (15 minutes) old. A poll interval of
							// 0 flags any upload that is already in the past.
							LastDataUploadTime.setTime(sdf.parse(rs.getString("lastuploadtime")));
							
							// Data is considered late once three poll intervals have passed without an upload
							if(currTime.getTimeInMillis() - LastDataUploadTime.getTimeInMillis() > nPollInterval * 1000 * 3)
							{
								Tolerated = false;
								String strQuery = "";	
								
								nDataID = (DataList.get(Integer.parseInt(strSystemID)) == null ? 0 : DataList.get(Integer.parseInt(strSystemID))); 
								
								// Zero means not cached yet, so the data ID is resolved and stored
								// for later systems in this run.
								if(nDataID == 0)
								{
									nDataID = Performance.getDataID(Integer.parseInt(strSystemID), Performance.POLLERID_PROACTIVE, Performance.PARAMID_PROACTIVE_NODATA,"Agent data arrival failure",MySQLConn,this.siteId,this.customerName);
									DataList.put(Integer.parseInt(strSystemID), nDataID);
								}
								
								// A tolerance count of 0 skips the counter, leaving Tolerated
								// false so every late system goes straight to the alert stage.
								if(nToleranceCnt != 0)
								{
									boolean tempListData = false;
									int nCurrentTolerance=0;
									Calendar lastTolerated = Calendar.getInstance();
									
									// The counter row is keyed by site, system, threshold number
									// and data ID.
									strSelectQuery = "select currenttolerence, lasttolerated from alertlisttemp where siteid = " + this.siteId + 
											" and systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
									rsLocal = StmtLocal.executeQuery(strSelectQuery);
									if(rsLocal.next())
									{
										nCurrentTolerance = rsLocal.getInt("currenttolerence");
										lastTolerated.setTime(sdf.parse(rsLocal.getString("lasttolerated")));
										tempListData = true;
									}
									rsLocal.close();
									
									if(tempListData)
									{
										// With a tolerance interval, a counter last touched longer
										// ago than the interval starts over at 1 and this pass is
										// tolerated. Within the interval, counting continues as in
										// the no-interval branch.
										if(nToleranceIntervinMins != 0)
										{
											if(currTime.getTimeInMillis() - lastTolerated.getTimeInMillis() >= nToleranceIntervinMins * 60 * 1000)
											{
												strQuery = "update alertlisttemp set currenttolerence = 1, lasttolerated = now() where siteid = " + this.siteId + 
														" and systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												Tolerated = true;
											}
											else
											{
												// Example with a count of 3: a stored value of 2
												// becomes 3 and is tolerated. At 3, 3 + 1 > 3, so
												// the row is deleted and an alert follows, and the
												// next late pass starts over with an insert.
												if(nCurrentTolerance + 1 > nToleranceCnt)
												{
													strQuery = "delete from alertlisttemp where siteid = " + this.siteId + " and systemid = " + strSystemID +
															" and thresholdnumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
													Tolerated = false;
												}
												else
												{
													strQuery = "update alertlisttemp set currenttolerence = currenttolerence + 1, lasttolerated = now() where siteid = " 
															+ this.siteId + " and systemid = " + strSystemID + " and thresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
													Tolerated = true;
												}
											}
										}
										else
										{
											if(nCurrentTolerance + 1 > nToleranceCnt)
											{
												strQuery = "delete from alertlisttemp where siteid = " + this.siteId + " and systemid = " + strSystemID +
														" and thresholdnumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												Tolerated = false;
											}
											else
											{
												strQuery = "update alertlisttemp set currenttolerence = currenttolerence + 1, lasttolerated = now() where siteid = " 
														+ this.siteId + " and systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												Tolerated = true;
											}
										}
									}
									else
									{
										// The first late pass for a system only creates the
										// counter row and never alerts. The starting counter value
										// comes from the table's column default.
										strQuery = "Insert into alertlisttemp(SiteID, ThresholdNumber, SystemID, AlertType, DataID, LastTolerated) values (" + this.siteId + ", " +
												nThresholdNumber + ", " + strSystemID + ", 2, " + nDataID + ", now());";
										Tolerated = true;
									}
									
									if(!strQuery.isEmpty())
										StmtLocal.executeUpdate(strQuery);
								}
								
								if(!Tolerated)
								{
									int nAlertID = 0;
									// Only the SupressCount update uses this default. The query
									// below may replace it with the table that holds the newest
									// alert.
									String strTableName = "alertlist";
									boolean GenAlert = false;
									
									// With suppression on, the newest alert for this system and
									// threshold decides. A new alert is raised once
									// SuppressInterval minutes have passed since it, or when none
									// exists. Otherwise that alert's SupressCount is bumped. A
									// SuppressInterval of 0 raises one only when none exists.
									if(bSuppressCons)
									{
										Calendar lastAlertGen = Calendar.getInstance();
										queryBuilder = new StringBuilder();
										// Joins each alertlist row to its ac_alertlist counterpart
										// and takes the later of the two time periods. It skips
										// counterparts with AlarmStatus -2 and keeps only the
										// newest match, so it reports the alert ID and table that
										// the suppression check compares against.
										queryBuilder.append("SELECT CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),a.timeperiod) THEN ")
													.append("b.timeperiod ELSE a.timeperiod END AS MaxTimePeriod, ")
													.append("CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),a.timeperiod) THEN b.ALertID ELSE a.AlertID ")
													.append("END AS AlertID, CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),")
													.append("a.timeperiod) THEN 'AC_AlertList' ELSE 'AlertList' END AS AlertTable FROM alertlist a LEFT JOIN ")
													.append("ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.`AlertID` WHERE a.SiteID = ").append(this.siteId)
													.append(" AND (b.AlarmStatus != -2 OR b.`SiteID` IS NULL) AND a.PollID = ").append(94)
													.append(" AND a.ThresholdNumber = ").append(nThresholdNumber)
													.append(" AND a.systemid = ").append(strSystemID)
													.append(" ORDER BY 1 DESC LIMIT 1;");
										strSelectQuery = queryBuilder.toString();
										rsLocal = StmtLocal.executeQuery(strSelectQuery);
										if(rsLocal.next())
										{
											lastAlertGen.setTime(sdf.parse(rsLocal.getString("MaxTimePeriod")));
											nAlertID = rsLocal.getInt("AlertID");
											strTableName = rsLocal.getString("AlertTable");
										}
										rsLocal.close();
										
										if(nSuppressIntervalinMins != 0)
										{
											// With no earlier alert, lastAlertGen stays at the
											// current time, so nAlertID == 0 is what forces the
											// alert. Example: with a 30-minute interval and a last
											// alert 20 minutes ago, no alert is raised and that
											// alert's SupressCount is bumped.
											if(currTime.getTimeInMillis() - lastAlertGen.getTimeInMillis() >= nSuppressIntervalinMins * 60 * 1000 || nAlertID == 0)
												GenAlert = true;
											else
												GenAlert = false;
										}
										else
											GenAlert = (nAlertID == 0);
									}
									else
										GenAlert = true;
									
									if(GenAlert)
									{
										// StatusKey in ac_keys picks the target table. A missing
										// row or a 0 value sends the alert to alertlist, and
										// anything else sends it to ac_alertlist.
										int nCorrelationEnabled = 0;
										String strFormula = "UnAvailable";
										strSelectQuery = "Select ak.StatusKey as OutputValue from ac_keys ak where siteID=" + this.siteId;
										rsLocal = StmtLocal.executeQuery(strSelectQuery);
										if(rsLocal.next())
											nCorrelationEnabled = rsLocal.getInt("OutputValue");
										rsLocal.close();
										if(nCorrelationEnabled == 0)
											strTableName = "alertlist";
										else
											strTableName = "ac_alertlist";
										
										// Single quotes in the template become spaces before the
										// placeholders are filled. quoteReplacement keeps any $ or
										// \ in the hostname, caption and tag literal instead of
										// treating them as group references.
										String strMessage = strUnResolveTemp.replaceAll("'", " ");
										strMessage = strMessage.replaceAll("\\$\\$Formula\\$\\$", strFormula);
										strMessage = strMessage.replaceAll("\\$\\$Hostname\\$\\$", Matcher.quoteReplacement(strHostname));
										strMessage = strMessage.replaceAll("\\$\\$Threshold Caption\\$\\$", Matcher.quoteReplacement(strThresholdCap));
										strMessage = strMessage.replaceAll("\\$\\$Alert Tag\\$\\$", Matcher.quoteReplacement(strAlertTag));
										strMessage = strMessage.replaceAll("\\$\\$Unique Parameter\\$\\$", "Agent data arrival failure");
										// Cleared because strQuery may still hold the
										// tolerance-stage delete, which would otherwise run again
										// after the insert.
										strQuery = "";
										// Only the table name is concatenated, and it can only be
										// one of two fixed values. All other fields are bound
										// parameters.
										try(PreparedStatement alertStmt = MySQLConn.prepareStatement("insert into " + strTableName + " (SiteID, ThresholdNumber, SystemID, AlertMessage, TimePeriod, AlertType, PollID, DataID, NotifyID, TicketGenID, ThresholdCaption, AlertTag, Formula_Description) values ("
											+ "?, ?, ?, ?, now(), 2, ?, ?, ?, ?, ?, ?, ?)"))
										{
											alertStmt.setInt(1, this.siteId);
											alertStmt.setInt(2, nThresholdNumber);
											alertStmt.setInt(3, Integer.parseInt(strSystemID));
											alertStmt.setString(4, strMessage);
											alertStmt.setInt(5, 94);
											alertStmt.setInt(6, nDataID);
											alertStmt.setInt(7, nNotifyID);
											alertStmt.setInt(8, nGenTicketID);
											alertStmt.setString(9, strThresholdCap);
											alertStmt.setString(10, strAlertTag);
											alertStmt.setString(11, strFormula);
											alertStmt.executeUpdate();
										}
									}
									else
										strQuery = "update " + strTableName + " set SupressCount = SupressCount + 1 where siteid = " + this.siteId + " and alertid = " + nAlertID + ";";
										
									// Runs the SupressCount update when suppression held back a
									// new alert.
									if(!strQuery.isEmpty())
										StmtLocal.executeUpdate(strQuery);
								}
							}
						}
					}
					// When no device query ran, rs was already closed above, and closing it again
					// has no effect.
					rs.close();
					
					// Reached only after a pass without exceptions. A failure skips this
					// self-health update.
					JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_PERF_PROACTIVE_ALARM_THREAD, MySQLConn, this.siteId, this.customerName);
				}
				catch(Exception ex)
				{
					// Logged and swallowed, so the finally blocks still release resources and
					// clear the running flag.
					Discovery.logger.error("GenProActiveAlarm:: Exception while processing!! Message: " + ex.getMessage(), ex);
				}
				finally
				{
					// The per-system resources are closed first. The main cursor, statement and
					// connection are closed next.
					DBConnection.closeAll(null, rsLocal, StmtLocal);
					DBConnection.closeAll(MySQLConn, rs, Stmt);
				}
			}
			else
				Discovery.logger.debug("GenProActiveAlarm:: This is not a master setup. Exiting thread!!!");
		}
		catch(Exception e)
		{
			Discovery.logger.error("GenProActiveAlarm:: General exception!! Message: " + e.getMessage(), e);
		}
		finally
		{
			// Done in finally so the launcher sees the thread as stopped after success, failure or
			// the non-master exit.
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
			// On the non-master path this is the only place the connection is closed, since the
			// inner finally never ran.
			DBConnection.closeAll(MySQLConn, rs, Stmt);
		}
	}


}
