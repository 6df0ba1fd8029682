package com.brilador.sims.backup;

import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.logmonalert.LogmonAlert;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Every 5 minutes, exports each UTC day after lastbackupdate up to yesterday, or only advances
 * that date when backup is disabled.
 */
public class DataBackup extends Thread{

	public void run() {
		try {
			while(true) {
				try {

					ArrayList<String> columns = new ArrayList<String>();
					ArrayList<String> Row = new ArrayList<String>();
					String strSQL;
					String backupState;
					String lastBackupDate;
					columns.add("dailybackupstate");
					columns.add("lastbackupdate");

					// A missing row makes Row.get throw. The catch below logs it, and the whole
					// cycle is retried after the sleep.
					strSQL = "SELECT dailybackupstate, lastbackupdate FROM loganalyzer_outputsettings WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
					LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, columns, Row);
					backupState = Row.get(0);
					lastBackupDate = Row.get(1);

					// If Backup state is enabled then run continuous loop
					// Else just update last backup date of previous day
					if (Integer.parseInt(backupState) == 1){
						//If date is not yet set in mysql then create and set first time
						if(lastBackupDate.trim().length() == 0){
							// The first run stores today, so nothing is exported until the next
							// day. This date comes from the default time zone, not UTC.
							lastBackupDate = UpdateLastBackupDate();
						}
						// Check for last backup date
						DateTime lastBackup = new DateTime(lastBackupDate, DateTimeZone.UTC);
						DateTime today = new DateTime(DateTimeZone.UTC);
						// Backup till today - 1 day
						DateTime backupTillDay = today.minusDays(1);
						// backupFromDay is midnight UTC, while backupTillDay keeps the current
						// time of day. If the last backup was three days ago, the two following
						// days are exported, up to and including yesterday.
						DateTime backupFromDay = lastBackup.plusDays(1);
						int nRetryCounter = 0;
						// If last backup was not yesterday, then loop and process till yesterday
						while(backupTillDay.getMillis() >= backupFromDay.getMillis()){
							// Check Probe Type
							// Get SiteID accordingly
							ArrayList<Integer> alSiteIDs = new ArrayList<Integer>();
							// Any probe type other than 1 exports all active sites together. Type
							// 1 exports only its own site.
							if (LogAnalyzerMain.mysqlCon.m_nProbeType != 1) {
								// Get all the active SiteIDs from Mysql and process them 
								strSQL = "SELECT cd.`SiteID` FROM `customerdetails` cd WHERE cd.`Status` = 1;";
								columns.clear();			
								columns.add("SiteID");

								ArrayList<ArrayList<String>> logmonRows = new ArrayList<ArrayList<String>>();

								LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL, columns, logmonRows);
								if(logmonRows.size() > 0){
									int nSize = logmonRows.size();
									for (int nItr = 0; nItr < nSize; nItr++){
										alSiteIDs.add(Integer.parseInt(logmonRows.get(nItr).get(0)));
									}

								}
								else{
									// Leave the day loop; the next cycle tries again
									LogAnalyzerMain.logger.error("DataBackup:: No SiteID available for data back up.");
									break;
								}

							}
							else {
								alSiteIDs.add(LogAnalyzerMain.mysqlCon.m_nSiteID);
							}				

							// Format the backup day as yyyy_MM_dd for the export
							String backupDate = String.format("%04d", backupFromDay.getYear()) + "_" + String.format("%02d", backupFromDay.getMonthOfYear()) + "_" + String.format("%02d", backupFromDay.getDayOfMonth());
							// The indexes are exported in order 1 to 6, stopping at the first
							// failure. A retry runs all six again from index 1.
							boolean bBackupSucess = LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.NETFLOW)
									? LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.SYSLOG)
											? LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.EVENTLOG)
													? LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.SNMPTRAPS)
															? LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.CUSTOMLOG)
																	? LogAnalyzerMain.esCon.ExportIndex(backupDate, alSiteIDs, LogmonAlert.SFLOW) : false : false : false : false : false;
							if (bBackupSucess){
								// Update last backup date as same as backupFromDay
								backupDate = String.format("%04d", backupFromDay.getYear()) + "-" + String.format("%02d", backupFromDay.getMonthOfYear()) + "-" + String.format("%02d", backupFromDay.getDayOfMonth());
								LogAnalyzerMain.logger.info("DataBackup:: Backup success. Date: " + backupDate);
								// The date is stored as yyyy-MM-dd, the form parsed at the next
								// cycle, and only after all six exports succeed. It is stored for
								// this site's ID only, even when many sites were exported.
								strSQL = "UPDATE loganalyzer_outputsettings SET lastbackupdate = '" + backupDate + "' WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
								LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
								// Add one more day
								backupFromDay = backupFromDay.plusDays(1);
								nRetryCounter = 0;
							}
							else{
								// If backup fails more than 5 times, then skip the day
								nRetryCounter++;
								// A day is skipped after six failed attempts in a row. Its date is
								// not stored, so lastbackupdate changes only when a later day
								// succeeds.
								if (nRetryCounter > 5){
									LogAnalyzerMain.logger.error("DataBackup:: Backup failed. Skipping the data of date: " + backupDate);
									backupFromDay = backupFromDay.plusDays(1);
									nRetryCounter = 0;
								}
								else
									LogAnalyzerMain.logger.warn("DataBackup:: Unknown error during backup. Will try once again. Date: " + backupDate);
							}
						}
					}
					else {
						// Just update last date as yesterday
						DateTime lastBackup = new DateTime(DateTimeZone.UTC);
						// Storing yesterday means that re-enabling backup starts from today and
						// never fills in the days while it was off.
						lastBackup = lastBackup.minusDays(1);
						String backupDate = String.format("%04d", lastBackup.getYear()) + "-" + String.format("%02d", lastBackup.getMonthOfYear()) + "-" + String.format("%02d", lastBackup.getDayOfMonth());
						LogAnalyzerMain.logger.error("DataBackup:: Backup is disabled. Skipping : " + backupDate);
						strSQL = "UPDATE loganalyzer_outputsettings SET lastbackupdate = '" + backupDate + "' WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
						LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
					}
				} catch (Exception ex) {
					LogAnalyzerMain.logger.error("DataBackup:: Exception caught during backup. Message: " + ex);
				} 
				// Sleep for 5 mins
				try{
					// 300000 ms is 5 minutes. An interrupt is logged, and the loop continues.
					sleep(300000);
				}
				catch (Exception ex){
					LogAnalyzerMain.logger.error("DataBackup:: Exception caught during sleep of thread. Message: " + ex);
				}
			}	
		} catch (Exception e) {
			LogAnalyzerMain.logger.error(e);
		}
	}


	private static String UpdateLastBackupDate(){
		// Just want to update current timestamp as first time last backup date
		String strSQL;
		String formattedDate = "";
		try{
			DateTime today = new DateTime();
			formattedDate = String.format("%04d", today.getYear()) + "-" + String.format("%02d", today.getMonthOfYear()) + "-" + String.format("%02d", today.getDayOfMonth());
			LogAnalyzerMain.logger.info("DataBackup:: Updating current timestamp as lastbackuptime with first time. Date: " + formattedDate);
			strSQL = "UPDATE loganalyzer_outputsettings SET lastbackupdate = '" + formattedDate + "' WHERE siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
			LogAnalyzerMain.mysqlCon.executeSQL(strSQL);		
		} catch (Exception ex){
			LogAnalyzerMain.logger.error("DataBackup:: Exception caught during UpdateLastBackupDate. Message: " + ex);
		}
		return formattedDate;
	}

}
