/*
 * Background refresher for two shared lookup caches, rebuilt from the database every 45 seconds.
 * SyslogMap maps an inventory IP address to "SystemID||||HostName" for each managed node that has
 * loganalyzer_filtersettings and for which PlanMaintainEval is false. UniAlertMap maps a
 * Uni_Number to a UnificationTemplate built from this site's uni_alertdetails rows. Each pass
 * refreshes SyslogMap, calls FillUniAlertDetails(0) for a full reload, then sleeps.
 * FillUniAlertDetails is public and static, so it can also be called with a non-zero number to
 * refresh one entry.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.main.LogAnalyzerMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PopulateSyslogEnabledIPs extends Thread
{
	/**
	 * Clear and refill run inside one block synchronized on this map, so a reader holding the same
	 * lock sees either the old contents or the new ones, never a half-filled map.
	 */
	public static Map<String, String> SyslogMap = Collections.synchronizedMap(new HashMap<String, String> ());
	/**
	 * Keyed by Uni_Number as the text fetched from the database.
	 */
	public static Map<String, UnificationTemplate> UniAlertMap = Collections.synchronizedMap(new HashMap<String, UnificationTemplate> ());
	
	public void run() 
	{
		try
		{
			while(true)
			{			
				try
				{
					ArrayList<String> columns = new ArrayList<String>();
					ArrayList<ArrayList<String>> logmonRows = new ArrayList<ArrayList<String>>();
					String strSQL ="SELECT inv.SystemID, inv.IPAddress, inv.HostName FROM "
										+ "loganalyzer_filtersettings lfs, "
										+ "InventoryMaster inv "
									+ "WHERE "
										+ "inv.SystemID=lfs.SystemID AND "
										+ "inv.SiteID=lfs.SiteID AND "
										+ "inv.ManageNode=1 "
										+ "AND !PlanMaintainEval(inv.systemid, inv.siteid);";
					columns.add("SystemID");
					columns.add("IPAddress");
					columns.add("HostName");
					// The code below reads each row of logmonRows by position, in the order of
					// columns: SystemID, IPAddress, HostName.
					LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL,columns,logmonRows);
						
					if(logmonRows.size() > 0)
					{
						synchronized(SyslogMap)
						{
						if(SyslogMap.size() > 0)
						SyslogMap.clear();
						int nSize = logmonRows.size();
						
						for(int nItr =0;nItr < nSize; nItr++)
						{
							ArrayList<String> systemRow = logmonRows.get(nItr);
							// A duplicate IP keeps the last row fetched. Example: SystemID 12 on
							// host web01 gives the value 12||||web01 under that IP's text.
							SyslogMap.put(systemRow.get(1), systemRow.get(0)+"||||"+systemRow.get(2));
						}
						}
					}
					else
					{
						// A query with no rows empties the cache rather than keeping the previous
						// contents.
						try
						{
							if(SyslogMap.size() > 0)
								SyslogMap.clear();
						}catch(Exception e)
						{
							LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught. Message :  " + e);
						}
					}
				}
				catch(Exception e)
				{
					LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught. Message :  " + e);
				}
				
				// Runs even when the syslog query failed, because the catch above does not leave
				// the loop.
				FillUniAlertDetails(0);
				
				try
				{
					Thread.sleep(45000);
				}
				catch(Exception e)
				{
					LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught. Message :  " + e);
				}
			}
		}
		catch(Exception e)
		{
			LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught. Message :  " + e);
		}
	}

	/**
	 * Reloads UniAlertMap from uni_alertdetails: 0 loads every row for this site, and any other
	 * value limits the query to that Uni_Number. A failure is logged and leaves the map unchanged,
	 * unless it happens partway through a full refill after the clear.
	 */
	public static void FillUniAlertDetails(int UniNumber)
	{
		try
		{
			ArrayList<String> columns = new ArrayList<String>();
			ArrayList<ArrayList<String>> unificationRows = new ArrayList<ArrayList<String>>();
			columns.add("Uni_Number");
			columns.add("NotifyID");
			columns.add("TicketGenID");
			columns.add("AlarmMsg");
			columns.add("OutputAlrtSeverity");
			columns.add("Uni_Name");
			String strSQL = "SELECT uad.Uni_Number, uad.NotifyID, uad.TicketGenID, uad.AlarmMsg, uad.OutputAlrtSeverity, uad.Uni_Name FROM "
								+ "uni_alertdetails uad "
							+ "WHERE "
								+ "siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID;
			if (UniNumber != 0)
			{
				strSQL = strSQL + " and uad.Uni_Number = " + UniNumber;
			}
		   	LogAnalyzerMain.mysqlCon.fetchMultipleRows(strSQL,columns,unificationRows);
	
			if(unificationRows.size() > 0)
			{
			
				// A full load clears the map first, so entries whose rows are gone are dropped; a
				// single-number load only adds or replaces its own entry.
				synchronized(UniAlertMap)
				{
				if(UniAlertMap.size() > 0 && UniNumber == 0)
				{
					UniAlertMap.clear();
				}
				int nSize = unificationRows.size();
				for(int nItr =0;nItr < nSize; nItr++)
				{
					ArrayList<String> unificationRow = unificationRows.get(nItr);
					UnificationTemplate Unitemplate = new UnificationTemplate();
					//NotifyID, TicketGenID, AlarmMsg, OutputAlrtSeverity, Uni_Name
					Unitemplate.setNotifyID(unificationRow.get(1));
					Unitemplate.setTicketGenID(unificationRow.get(2));
					Unitemplate.setAlarmMsgPattern(unificationRow.get(3));
					Unitemplate.setOutputAlertSeverity(unificationRow.get(4));
					Unitemplate.setProfileName(unificationRow.get(5));						
					// Reads columns by position, in the order they were added to columns; a
					// Uni_Number already in the map is replaced.
					UniAlertMap.put(unificationRow.get(0), Unitemplate);
				}
				}
			}
			else
			{
				// A full load with no rows empties the map; a single-number miss leaves it.
				try
				{
					if(UniAlertMap.size() > 0 && UniNumber == 0)
						UniAlertMap.clear();
				}catch(Exception e)
				{
					LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught in FillUniAlertDetails. Message :  " + e);
				}
			}
		}
		catch(Exception e)
		{
			LogAnalyzerMain.logger.error("PopulateSyslogEnabledIPs :: Exception caught in FillUniAlertDetails. Message :  " + e);
		}
	
	}
}
