/*
 * Runs a background thread on a master probe that checks every three minutes whether each
 * monitored agent's performance data has stopped arriving, and raises an "Agent data arrival
 * failure" alert when it is more than three poll intervals late. Each cycle reads one threshold
 * row for poll 94 and param 1330 and builds a device query from its category list. For each stale
 * system it runs a tolerance counter kept in alertlisttemp, then a suppression check against the
 * latest alert, and then either inserts a new alert or increments that alert's SupressCount. A map
 * kept for the thread's lifetime caches each system's data ID across cycles. Each cycle that
 * completes stamps the thread's self-health timer.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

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
 * Meant to be started as a thread; run only leaves its loop on a non-master probe or an exception
 * raised outside the per-cycle try.
 */
public class GenProActiveAlarm extends Thread{

	@Override
	public void run() {
		Connection MySQLConn = null;
		Statement Stmt = null;
		Statement StmtLocal = null;
		ResultSet rs = null;
		ResultSet rsLocal = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		// Maps system ID to data ID for the thread's whole life, so getDataID is called once per
		// system rather than every cycle.
		HashMap<Integer, Integer> DataList = new HashMap<>();
		
		try {
			// The connection is opened and closed before m_nProbeType is read; a failure here
			// reaches the outer catch and ends the thread.
			MySQLConn = new DBConnection().getConnection();
			MySQLConn.close();
			MySQLConn = null;
			if(DBConnection.m_nProbeType != 1) {
				Discovery.logger.warn("GenProActiveAlarm:: This is not a master setup. Exiting thread!!!");	
				return;
			}
			
			// Each pass gets a fresh connection and closes it in the finally, so a database
			// failure costs one cycle only.
			while(true) {
				String strSelectQuery = "";
				String strDeviceCategoryIDs = "";
				String strUnResolveTemp = "";
				String strThresholdCap = "";
				String strAlertTag = "";
				boolean bSuppressCons = false;
				boolean bFlag = true;
				int nNotifyID = 0;
				int nGenTicketID = 0;
				int nToleranceCnt = 0;
				int nToleranceIntervinMins = 0;
				int nSuppressIntervalinMins = 0;
				int nThresholdNumber = 0;
				
				// The label lets "break cycle" leave the try early; the finally and the
				// three-minute sleep still run.
				cycle:
				try {				
					MySQLConn = new DBConnection().getConnection();
					Stmt = MySQLConn.createStatement();
					StringBuilder query = new StringBuilder();
					StringBuilder queryBuilder = new StringBuilder();
					// Only the first matching threshold row is used; its settings drive every
					// system checked in this cycle.
					query.append("select td.Info as DeviceCategoryIDs, td.ErrorNotifyID as NotifyID, ")
					.append("td.ErrorTicketGenID as TicketGenID, td.AlertTag as AlertTag, td.ThresholdCaption as ThresholdCaption, ")
					.append("td.UnResolved_Template as UnResolved_Template, td.TolerenceCount as TolerenceCount, td.ToleranceInterval as ")
					.append("ToleranceInterval, td.Consecutive as Consecutive, td.SuppressInterval as SuppressInterval, td.ThresholdNumber as ")
					.append("ThresholdNumber from thresholdmaster tm inner join thresholddetail td on tm.siteid = td.siteid and tm.thresholdid = ")
					.append("td.thresholdid where tm.siteid = ").append(DBConnection.nSiteID).append(" and tm.pollid = ").append(94)
					.append(" and tm.paramid = ").append(1330).append(";");
					
					rs = Stmt.executeQuery(query.toString());
					
					if(!rs.next()) {
						// With no threshold configured, the cycle still counts as healthy and is
						// skipped.
						JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_PERF_PROACTIVE_ALARM_THREAD, MySQLConn);
						break cycle;
					}
					
					strDeviceCategoryIDs = rs.getString("DeviceCategoryIDs");
					nNotifyID = rs.getInt("NotifyID");
					nGenTicketID = rs.getInt("TicketGenID");
					strAlertTag = rs.getString("AlertTag");
					strThresholdCap = rs.getString("ThresholdCaption");
					strUnResolveTemp = rs.getString("UnResolved_Template");
					nToleranceCnt = rs.getInt("TolerenceCount");
					nToleranceIntervinMins = rs.getInt("ToleranceInterval");
					// Inverted: a Consecutive value of false turns suppression on, and true makes
					// every untolerated stale pass produce a new alert.
					bSuppressCons = !rs.getBoolean("Consecutive");
					nSuppressIntervalinMins = rs.getInt("SuppressInterval");
					nThresholdNumber = rs.getInt("ThresholdNumber");
					
					// "all", in any case, drops the category filter; any other non-empty value is
					// placed as it stands inside an IN (...) list, so it must be a comma-separated
					// ID list.
					if(strDeviceCategoryIDs != null && strDeviceCategoryIDs.compareToIgnoreCase("all") == 0) {
						// Per system, takes the latest upload time across the two collection
						// tables (zero dates and nulls excluded) and the largest poll interval
						// among enabled pollers, instance collection details and agent timer 4
						// profiles, for managed VPN-client nodes only.
						queryBuilder.append("select i.hostname,x.systemid,max(x.outputvalue) as lastuploadtime,max(y.pollinterval) as pollinterval from ")
						.append("(select siteid,systemid,lastcollectiontime as outputvalue from perfinstance_collectiondetails where SiteID = ").append(DBConnection.nSiteID)
						.append(" and LastCollectionTime is not null union all select siteid,systemid,perflastcollectiontime ")
						.append("as outputvalue from perfcollectiondetails where SiteID = ").append(DBConnection.nSiteID).append(" and PerfLastCollectionTime <> ")
						.append("'0000-00-00 00:00:00') x inner join inventorymaster i on i.SiteID = x.SiteID and i.SystemID = x.SystemID inner join ")
						.append("(select pp.siteid,pp.systemid,pp.pollinterval from perf_poller pp inner join perf_instance pi on pp.siteid = pi.siteid ")
						.append("and pp.uid = pi.uid where pp.siteid = ").append(DBConnection.nSiteID).append(" and pi.enabled = 1 union all select ")
						.append("siteid,systemid,pollinterval from perfinstance_collectiondetails where siteid = ").append(DBConnection.nSiteID).append(" union ")
						.append("all select apd.siteid,apm.systemid,cast(apd.timervalue as unsigned) as pollinterval from agenttimerprofiledetails ")
						.append("apd inner join agenttimerprofilemapping apm on apd.siteid=apm.siteid and apd.profileid=apm.profileid where apd.siteid = ")
						.append(DBConnection.nSiteID).append(" and apd.timerid = 4)y on y.siteid = i.siteid and y.systemid = i.systemid where i.SiteID = ")
						.append(DBConnection.nSiteID).append(" and i.isvpnclient = 1 and i.managenode = 1 and i.datacollectiontype = 1 and i.configpoll =")
						.append(" 1 group by x.systemid");
						strSelectQuery = queryBuilder.toString();
					}
					else if(strDeviceCategoryIDs != null && strDeviceCategoryIDs.length() != 0) {
						queryBuilder.append("select i.hostname,x.systemid,max(x.outputvalue) as lastuploadtime,max(y.pollinterval) as pollinterval from ")
						.append("(select siteid,systemid,lastcollectiontime as outputvalue from perfinstance_collectiondetails where SiteID = ").append(DBConnection.nSiteID)
						.append(" and LastCollectionTime is not null union all select siteid,systemid,perflastcollectiontime ")
						.append("as outputvalue from perfcollectiondetails where SiteID = ").append(DBConnection.nSiteID).append(" and PerfLastCollectionTime <> ")
						.append("'0000-00-00 00:00:00') x inner join inventorymaster i on i.SiteID = x.SiteID and i.SystemID = x.SystemID inner join ")
						.append("(select pp.siteid,pp.systemid,pp.pollinterval from perf_poller pp inner join perf_instance pi on pp.siteid = ")
						.append("pi.siteid and pp.uid = pi.uid where pp.siteid = ").append(DBConnection.nSiteID).append(" and pi.enabled = 1 union all select ")
						.append("siteid,systemid,pollinterval from perfinstance_collectiondetails where siteid = ").append(DBConnection.nSiteID).append(" union ")
						.append("all select apd.siteid,apm.systemid,cast(apd.timervalue as unsigned) as pollinterval from agenttimerprofiledetails apd ")
						.append("inner join agenttimerprofilemapping apm on apd.siteid=apm.siteid and apd.profileid=apm.profileid where apd.siteid = ")
						.append(DBConnection.nSiteID).append(" and apd.timerid = 4)y on y.siteid = i.siteid and y.systemid = i.systemid where i.SiteID = ")
						.append(DBConnection.nSiteID).append(" and i.DeviceCategoryID in (").append(strDeviceCategoryIDs).append(") and i.isvpnclient = 1 and ")
						.append("i.managenode = 1 and i.datacollectiontype = 1 and i.configpoll = 1 group by x.systemid");
						strSelectQuery = queryBuilder.toString();
					}
					else {
						// A null or empty category list leaves nothing to scan, but the cycle
						// still closes rs and stamps self-health.
						bFlag = false;
						Discovery.logger.info("GenProActiveAlarm:: DeviceID is Empty");						
					}
					
					rs.close();

					if(bFlag) {
						rs = Stmt.executeQuery(strSelectQuery);
						// A second statement is needed because running another query on Stmt would
						// close the rs still being iterated.
						StmtLocal = MySQLConn.createStatement();
						
						while(rs.next()) {
							int nPollInterval = 0;
							String strSystemID = "";
							String strHostname = "";
							Calendar LastDataUploadTime = Calendar.getInstance();
							Calendar currTime = Calendar.getInstance();
							
							strHostname = rs.getString("hostname");
							strSystemID = rs.getString("systemid");
							nPollInterval = rs.getInt("pollinterval");
							// Any parse failure here, or a null time, throws into the cycle's
							// catch, which skips every system left in this pass.
							LastDataUploadTime.setTime(sdf.parse(rs.getString("lastuploadtime")));
							
							// No data received for three poll intervals
							if(currTime.getTimeInMillis() - LastDataUploadTime.getTimeInMillis() > nPollInterval * 1000 * 3 ) {
								// Reached when the last upload is older than three poll intervals:
								// with a 300 s interval the limit is 900,000 ms, so an upload 16
								// minutes (960,000 ms) ago lands here.
								boolean Tolerated = false;
								String strQuery = "";
								int nDataID = (DataList.get(Integer.parseInt(strSystemID)) == null) ? 0 : DataList.get(Integer.parseInt(strSystemID));
								
								// Zero counts as "not cached", so a data ID of 0 returned by
								// getDataID is fetched again on the next stale pass.
								if(nDataID == 0) {
									nDataID = Performance.getDataID(Integer.parseInt(strSystemID), Performance.POLLERID_PROACTIVE, Performance.PARAMID_PROACTIVE_NODATA, "Agent data arrival failure", MySQLConn, DBConnection.nSiteID, "ims");
									DataList.put(Integer.parseInt(strSystemID), nDataID);
								}
								
								// A tolerance count of 0 skips this block; Tolerated stays false
								// and the alert path runs at once.
								if(nToleranceCnt != 0) {
									boolean tempListData = false;
									int nCurrentTolerance = 0;
									Calendar lastTolerated = Calendar.getInstance();
									
									// One alertlisttemp row per site, system, threshold and data
									// ID holds the running tolerance count and when it last grew.
									strSelectQuery = "select currenttolerence, lasttolerated from alertlisttemp where siteid = " + DBConnection.nSiteID + " and "
									+ "systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
									
									rsLocal = StmtLocal.executeQuery(strSelectQuery);
									
									if(rsLocal.next()) {
										nCurrentTolerance = rsLocal.getInt("currenttolerence");
										lastTolerated.setTime(sdf.parse(rsLocal.getString("lasttolerated")));
										tempListData = true;
									}
									
									rsLocal.close();
									
									// With no row yet, the first stale pass inserts one and is
									// tolerated.
									if(tempListData) {
										if(nToleranceIntervinMins != 0) {
											// With a 10-minute interval the window is 600,000 ms;
											// once that long has passed since the last tolerated
											// pass, the count restarts at 1 instead of growing.
											if(currTime.getTimeInMillis() - lastTolerated.getTimeInMillis() >= 60000 * nToleranceIntervinMins) {
												strQuery = "update alertlisttemp set currenttolerence = 1, lasttolerated = now() where siteid = " + DBConnection.nSiteID + " and "
												+ "systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												
												Tolerated = true;
											}
											else {
												// With a tolerance count of 2, a stored count of 1
												// becomes 2 and is tolerated; a stored count of 2
												// gives 3 > 2, so the row is deleted and this pass
												// alerts, letting the cycle start over.
												if( nCurrentTolerance + 1 > nToleranceCnt) {
													strQuery = "delete from alertlisttemp where siteid = " + DBConnection.nSiteID + " and "
													+ "systemid = " + strSystemID + " and thresholdnumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
													
													Tolerated = false;
												}
												else {
													strQuery = "update alertlisttemp set currenttolerence = currenttolerence + 1, lasttolerated = now() where siteid = " + DBConnection.nSiteID + " and "
													+ "systemid = " + strSystemID + " and thresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
													
													Tolerated = true;
												}
											}
										}
										else{
											// Same rule as inside the interval window, applied
											// when no tolerance interval is set, so the count
											// never resets on time alone.
											if( nCurrentTolerance + 1 > nToleranceCnt) {
												strQuery = "delete from alertlisttemp where siteid = " + DBConnection.nSiteID + " and "
												+ "systemid = " + strSystemID + " and thresholdnumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												
												Tolerated = false;
											}
											else {
												strQuery = "update alertlisttemp set currenttolerence = currenttolerence + 1, lasttolerated = now() where siteid = " + DBConnection.nSiteID + " and "
												+ "systemid = " + strSystemID + " and ThresholdNumber = " + nThresholdNumber + " and dataid = " + nDataID + ";";
												
												Tolerated = true;
											}
										}
									}
									else {
										strQuery = "Insert into alertlisttemp(SiteID, ThresholdNumber, SystemID, AlertType, DataID, LastTolerated) values ("
										+ DBConnection.nSiteID + ", " + nThresholdNumber + ", " + strSystemID + ", 2, " + nDataID + ", now());";
										
										Tolerated = true;
									}
									
									if(!strQuery.isEmpty())
										StmtLocal.executeUpdate(strQuery);
								}
								
								// Reached when tolerance is off or the tolerance count has just
								// been exceeded.
								if(!Tolerated) {
									int nAlertID = 0;
									// Stays alertlist when no earlier alert is found; the table is
									// only changed by the lookup or by the correlation check
									// below.
									String strTableName = "alertlist";
									boolean GenAlert = false;
									
									// Finds the latest alert for this threshold and system, so
									// both the suppression window and SupressCount apply to the
									// right row.
									if(bSuppressCons) {
										Calendar lastAlertGen = Calendar.getInstance();
										
										queryBuilder = new StringBuilder();
										// Chooses, for each alertlist row, whichever of it and its
										// linked ac_alertlist row is later; with no linked row the
										// comparison is null and the alertlist row wins. Linked
										// rows with AlarmStatus -2 are left out, and ORDER BY 1
										// DESC LIMIT 1 keeps the newest.
										queryBuilder.append("SELECT CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),a.timeperiod) THEN ")
										.append("b.timeperiod ELSE a.timeperiod END AS MaxTimePeriod, ")
										.append("CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),a.timeperiod) THEN b.ALertID ELSE a.AlertID ")
										.append("END AS AlertID, CASE WHEN TIMESTAMPDIFF(MINUTE,NOW(),b.timeperiod)>TIMESTAMPDIFF(MINUTE,NOW(),")
										.append("a.timeperiod) THEN 'AC_AlertList' ELSE 'AlertList' END AS AlertTable FROM alertlist a LEFT JOIN ")
										.append("ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.`AlertID` WHERE a.SiteID = ").append(DBConnection.nSiteID)
										.append(" AND (b.AlarmStatus != -2 OR b.`SiteID` IS NULL) AND a.PollID = ").append(94).append(" AND a.ThresholdNumber = ")
										.append(nThresholdNumber).append(" AND a.systemid = ").append(strSystemID).append(" ORDER BY 1 DESC LIMIT 1;");
										strSelectQuery = queryBuilder.toString();
										
										rsLocal = StmtLocal.executeQuery(strSelectQuery);
										
										// With no earlier alert, nAlertID stays 0 and lastAlertGen
										// stays at now.
										if(rsLocal.next()) {
											lastAlertGen.setTime(sdf.parse(rsLocal.getString("MaxTimePeriod")));
											nAlertID = rsLocal.getInt("AlertID");
											strTableName = rsLocal.getString("AlertTable");
										}
										
										rsLocal.close();
										
										// A suppress interval of 0 generates an alert only when none
										// exists yet; otherwise each stale pass only adds to
										// SupressCount. With 30, an
										// alert is held back while the previous one is under
										// 1,800,000 ms old.
										if(nSuppressIntervalinMins != 0) {										
											if((currTime.getTimeInMillis() - lastAlertGen.getTimeInMillis()) < (60000 * nSuppressIntervalinMins ) && (nAlertID != 0))
												GenAlert = false;
											else
												GenAlert = true;
										}
										else
											GenAlert = (nAlertID == 0);
									}
									else
										GenAlert = true;
									
									if(GenAlert) {
										int nCorrelationEnabled = 0;
										String strFormula = "UnAvailable";
										
										// A nonzero StatusKey in the first ac_keys row sends new
										// alerts to ac_alertlist; a missing row reads as 0 and
										// means alertlist.
										strSelectQuery = "Select ak.StatusKey as OutputValue from ac_keys ak where siteID=" + DBConnection.nSiteID;
										rsLocal = StmtLocal.executeQuery(strSelectQuery);
										
										if(rsLocal.next()) {
											nCorrelationEnabled = rsLocal.getInt("OutputValue");
										}
										
										rsLocal.close();
										
										if(nCorrelationEnabled == 0)
											strTableName = "alertlist";
										else
											strTableName = "ac_alertlist";
										
										// Quotes become spaces. The template must not be null; the
										// values are copied as they are.
										String strMessage = strUnResolveTemp.replaceAll("'", " ");
										strMessage = strMessage.replaceAll("\\$\\$Formula\\$\\$", strFormula);				
										// quoteReplacement keeps any "$" or "\" in the host name,
										// caption or tag literal; a null in any of them throws and
										// ends the cycle.
										strMessage = strMessage.replaceAll("\\$\\$Hostname\\$\\$", Matcher.quoteReplacement(strHostname));					
										strMessage = strMessage.replaceAll("\\$\\$Threshold Caption\\$\\$", Matcher.quoteReplacement(strThresholdCap));
										strMessage = strMessage.replaceAll("\\$\\$Alert Tag\\$\\$", Matcher.quoteReplacement(strAlertTag));
										strMessage = strMessage.replaceAll("\\$\\$Unique Parameter\\$\\$", "Agent data arrival failure");					
										
										// Only the table name is joined into the SQL, and it is
										// one of two fixed names; every value is bound, with
										// TimePeriod set to now(), AlertType 2 and PollID 94.
										String strInsert = "insert into " + strTableName + " (SiteID, ThresholdNumber, SystemID, AlertMessage, TimePeriod, AlertType, PollID,"
										+ " DataID, NotifyID, TicketGenID, ThresholdCaption, AlertTag, Formula_Description) values (?, ?, ?, ?, now(), 2, ?, ?, ?, ?, ?, ?, ?)";
										try(PreparedStatement pstmt = MySQLConn.prepareStatement(strInsert)) {
											pstmt.setInt(1, DBConnection.nSiteID);
											pstmt.setInt(2, nThresholdNumber);
											pstmt.setInt(3, Integer.parseInt(strSystemID));
											pstmt.setString(4, strMessage);
											pstmt.setInt(5, 94);
											pstmt.setInt(6, nDataID);
											pstmt.setInt(7, nNotifyID);
											pstmt.setInt(8, nGenTicketID);
											pstmt.setString(9, strThresholdCap);
											pstmt.setString(10, strAlertTag);
											pstmt.setString(11, strFormula);
											pstmt.executeUpdate();
										}
									}
									else {
										// A suppressed alert only raises the count on the alert
										// row and table the lookup returned.
										strQuery = "update " + strTableName + " set SupressCount = SupressCount + 1 where siteid = " + DBConnection.nSiteID + " and alertid = " + nAlertID + ";";
										StmtLocal.executeUpdate(strQuery);
									}
								}
							}
						}
					}
					
					// In the empty-category case rs is already closed, and a second close has no
					// effect under JDBC.
					rs.close();		
					// Runs only when the pass completes; an exception skips it, so the health
					// timer shows a stalled cycle.
					JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_PERF_PROACTIVE_ALARM_THREAD, MySQLConn);
				}
				catch(Exception ex) {
					Discovery.logger.error("GenProActiveAlarm:: Exception while processing!! Message: " + ex.getMessage(), ex);
				}
				finally {
					// Inner resources are closed before the connection that owns them.
					DBConnection.closeAll(null, rsLocal, StmtLocal);
					DBConnection.closeAll(MySQLConn, rs, Stmt);
				}
				
				try {
					// 3 × 60 × 1000 = 180,000 ms between cycles.
					Thread.sleep(3 * 60 * 1000);
				}
				catch(InterruptedException ex) {
					// An interrupt is only logged; the loop carries on with the next cycle.
					Discovery.logger.error("GenProActiveAlarm:: Exception on thread sleep!! Message: " + ex.getMessage(), ex);
				}
			}
		}
		catch(Exception ex) {
			// Only failures outside a cycle's own try end up here, and the thread then finishes.
			Discovery.logger.error("GenProActiveAlarm:: General exception!! Message: " + ex.getMessage(), ex);
		}
		finally {
			DBConnection.closeAll(MySQLConn, rs, Stmt);
		}
	}
}
