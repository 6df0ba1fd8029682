/*
 * Builds, for one system, the list of pollers and poll intervals the agent should collect, from
 * enabled rows in perf_poller and perf_instance plus process and service entries from
 * ProcessServiceMonitoring. The static PerformancePollerHashMap is shared by every instance and
 * records which system IDs have pollers; PollerConfigured runs the poller query only for systems
 * in it. When the JobProcessor.bXMPPStatus flag is set and a system is missing,
 * UpdatePerfPollerMapOnDemand counts its perf_poller rows and adds it. For the logical disk,
 * interface, disk IO and SMART pollers, GetPollerInstanceDetail supplies enabled instance names,
 * and for interface rows it also supplies the interface speed.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Performance {
	
	/**
	 * Only the presence of a system ID key matters, and the stored value is always the marker "1";
	 * int IDs are autoboxed to Integer keys.
	 */
	public static Map PerformancePollerHashMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Only these four poller IDs get their enabled instance names listed in PollerConfigured.
	 */
	final int POLLERID_LOGICAL_DISK = 1;
	final int POLLERID_INTERFACE = 3;
	final int POLLERID_DISK_IO = 31;
	final int POLLERID_SMART = 62;
	
	public static int DataValidForAlarmInHours = 6;//hours
	public static final int POLLERID_PROACTIVE = 94;
	public static final int PARAMID_PROACTIVE_NODATA = 1330;
	public static final String UQPARAM_PROACTIVE_NODATA = "Agent data arrival failure";
	public static final int PERF_DATA_RETAIN_TIMERID = 45;
		
	public static final long THREE_MINUTES_IN_MILLISECONDS = 180000;
	public static final long FIVE_MINUTES_IN_MILLISECONDS = 300000;
	
	/**
	 * Returns null when the system has no enabled poller and no process or service entry, and
	 * otherwise the pollers followed by the process and service entries.
	 */
	public ArrayList<PollerInterval> PollerConfigured(int nSystemID, String strCustomerName) {
		
		ArrayList<PollerInterval> PollerID = null;
		
		Connection MySQLConn =null;

		Statement Stmt = null;
		ResultSet rs = null;
		boolean bFlag=false;
		
		try {

			// Fill the poller map on demand when the system is not known yet
			if(JobProcessor.bXMPPStatus) {
				
				if(!PerformancePollerHashMap.containsKey(nSystemID)) {
					Discovery.logger.info("GetPollerInstanceDetail : SystemID "+ nSystemID+ " is not available in PerformancePollerHashMap. So trying to fill map fill system id configured.");
					UpdatePerfPollerMapOnDemand(nSystemID);
				}
				
			}
			
			if (PerformancePollerHashMap.size()>0 && PerformancePollerHashMap.containsKey(nSystemID)) {
				
				Discovery.logger.trace("GetPollerInstanceDetail : SystemID "+ nSystemID+ " is enabled for performance collection");


				MySQLConn = new DBConnection().getCustomerConnection(strCustomerName);	

				Stmt = MySQLConn.createStatement();

				// The grouping gives one row per PollerID that has at least one enabled instance
				// for this system and site.
				rs = Stmt.executeQuery("select PollerID, PollInterval from perf_poller pp,perf_instance pi where pi.uid=pp.uid and pi.enabled=1 and pp.SystemID=" + nSystemID + " and pp.SiteID=" + DBConnection.nSiteID +" group by pollerid");

				while(rs.next())
				{
					
					ArrayList<PollerInstanceDetail> PollerData = null;
					int nPollerID = -1;
					// The list is created only on the first row, so no rows leaves the result null
					// unless process or service entries are added later.
					if (PollerID == null) {
						PollerID = new ArrayList<PollerInterval>();
					}
					PollerInterval Poller = new PollerInterval();
					
					Poller.setnPollerID(rs.getInt("PollerID"));
					Poller.setnPollInterval(rs.getInt("PollInterval"));
					nPollerID=Poller.getnPollerID();
					
					ArrayList<String> Instance_list = null;
					// Other pollers keep a null Instance_list and do not get the
					// instance-configured flag.
					if(nPollerID == POLLERID_LOGICAL_DISK || nPollerID == POLLERID_INTERFACE || 
					   nPollerID == POLLERID_DISK_IO	  || nPollerID == POLLERID_SMART)
					{
						PollerData = GetPollerInstanceDetail(Poller.getnPollerID(), nSystemID, strCustomerName);
						// A null result from GetPollerInstanceDetail, meaning no enabled instances
						// or an exception there, leaves Instance_list null and the flag unset.
						if (PollerData != null) {
							Instance_list = new ArrayList<String>();
							Iterator<PollerInstanceDetail> iter = PollerData.iterator();
							while(iter.hasNext()) {
								Instance_list.add(iter.next().getStrInstanceName());
							}
							Poller.setbInstnaceConfigured(true);
						}
						Poller.setInstance_list(Instance_list);	
					}else {
						Poller.setInstance_list(Instance_list);
					}
					
					PollerID.add(Poller);

					//atleast one enabled uid then we are setting FLAG
					bFlag=true;

				}
				rs.close();

				// The removal means that, with the XMPP flag set, the next call runs the count
				// query again; a system whose perf_poller rows exist but are all disabled is added
				// and removed on each call.
				if(!bFlag) {
					PerformancePollerHashMap.remove(nSystemID);
					Discovery.logger.trace("GetPollerInstanceDetail : SystemID "+ nSystemID+ " is not enabled for performance collection. So removed");
				}
			} else {
				Discovery.logger.trace("GetPollerInstanceDetail : SystemID "+ nSystemID+ " is not enabled for performance collection");
			}


			// Process and service entries are added whether or not the system is in the map. Each
			// entry becomes its own PollerInterval whose single instance is the unique parameter,
			// and its long interval is cast to int.
			ArrayList<ProcServiceData> ProcServiceData_list = null;
			ProcessServiceMonitoring objProcServiceMonitoring = new ProcessServiceMonitoring();
			ProcServiceData_list = objProcServiceMonitoring.getProcessService(nSystemID, strCustomerName);
			
			if (ProcServiceData_list != null) {
				Iterator<ProcServiceData> iter = ProcServiceData_list.iterator();
				
				// Creating the list here lets process or service entries alone produce a non-null
				// result.
				if (PollerID == null) {
					PollerID = new ArrayList<PollerInterval>();
				}
				
				while(iter.hasNext()) {
					PollerInterval Poller = new PollerInterval();
					ProcServiceData PollerData = iter.next();
					ArrayList<String> Instance_list = new ArrayList<String>();
					
					Poller.setnPollerID(PollerData.getnPollerID());
					Instance_list.add(PollerData.getStrUniqueParameter());
					Poller.setInstance_list(Instance_list);
					Poller.setbInstnaceConfigured(true);
					Poller.setnPollInterval((int)PollerData.getlPollInterval());
					
					PollerID.add(Poller);
				}				
			} else {
				Discovery.logger.trace("GetPollerInstanceDetail : SystemID "+ nSystemID+ " is not enabled for Process or Service performance collection.");
			}			

		} catch (Exception exe) {
			// The exception is only logged, so the caller receives whatever was built before it,
			// which may be partial or null.
			Discovery.logger.error("Exception in PollerConfigured"+exe.getMessage(),exe);
		}
		finally{
			DBConnection.closeAll(MySQLConn, rs, Stmt);

		}
		return PollerID;
	}
	
	/**
	 * Uses the default connection from getConnection, not the customer connection. It counts all
	 * perf_poller rows for the system and site, without checking whether instances are enabled.
	 */
	private void UpdatePerfPollerMapOnDemand(int nSystemID) {
		
		Statement Stmt = null;
		ResultSet rs = null;
		Connection MySQLConn =null;
		
		try {
			MySQLConn = new DBConnection().getConnection();
			Stmt = MySQLConn.createStatement();
			rs = Stmt.executeQuery("select count(SiteID) AS OutputValue from perf_poller where SystemID = "+ nSystemID +" and  SiteID = "+ DBConnection.nSiteID);
			if(rs.next()) {
				if(rs.getInt("OutputValue") > 0) {
					if (!PerformancePollerHashMap.containsKey(nSystemID)) {
						PerformancePollerHashMap.put(nSystemID, "1");
					}
				}
			}
			rs.close();
		}catch(Exception ex) {
			Discovery.logger.error("UpdatePerfPollerMapOnDemand :: Exception caught. Message:: "+ex.getMessage(),ex);
		} finally {
			DBConnection.closeAll(MySQLConn, rs, Stmt);
		}
		return;
	}
	
	
	/**
	 * Returns the enabled instances of one poller on one system, or null when there are no rows or
	 * an exception occurs before the first row.
	 */
	public ArrayList<PollerInstanceDetail> GetPollerInstanceDetail(int nPollerID, int nSystemID, String strCustomerName)
	{
		
		ArrayList<PollerInstanceDetail> PollerData = null;
		
		Connection MySQLConn = null;

		Statement Stmt = null;
		PreparedStatement Stmt_Temp = null;
		ResultSet rs = null;
		ResultSet rs1 = null;

		try {
			
			MySQLConn = new DBConnection().getCustomerConnection(strCustomerName);

			Stmt = MySQLConn.createStatement();
			// Prepared once and reused for every interface row; only InterfaceName changes between
			// executions.
			Stmt_Temp = MySQLConn.prepareStatement("Select InterfaceSpeed from interfacedetails where InterfaceName=? and SystemID=" + nSystemID+" and siteid="+DBConnection.nSiteID);
			
			rs = Stmt.executeQuery("SELECT pp.PollerID as PollerID, pi.InstanceName as InstanceName FROM perf_instance pi, perf_poller pp where pp.SiteID=pi.SiteID and pp.UID=pi.UID and pp.SystemID=" + nSystemID + " and pp.SiteID=" + DBConnection.nSiteID + " and pp.pollerid=" + nPollerID +" and pi.Enabled = 1;");

			while(rs.next()){
				if (PollerData == null) {
					PollerData = new ArrayList<PollerInstanceDetail>();
				}
				

				PollerInstanceDetail PollerInstance = new PollerInstanceDetail();

				PollerInstance.setnPollerID(rs.getInt("PollerID"));
				PollerInstance.setStrInstanceName(rs.getString("InstanceName"));
				
				// Only interface rows look up a speed. If there is no matching interfacedetails
				// row, the speed stays unset.
				if(PollerInstance.getnPollerID()==POLLERID_INTERFACE)
				{
					Stmt_Temp.setString(1, PollerInstance.getStrInstanceName());
					rs1 = Stmt_Temp.executeQuery();
					if(rs1.next()){
						PollerInstance.setStrInterfaceSpeed(rs1.getString("InterfaceSpeed"));
					}
					rs1.close();
				}

				PollerData.add(PollerInstance);
			}
			rs.close();

		}
		catch (Exception exe) {
			Discovery.logger.error("Exception in GetPollerInstanceDetail"+exe.getMessage(),exe);
		}
		finally{
			// The first call passes a null connection, so only rs1 and Stmt_Temp close there, and
			// the connection closes in the second call after rs and Stmt.
			DBConnection.closeAll(null, rs1, Stmt_Temp);
			DBConnection.closeAll(MySQLConn, rs, Stmt);
		}
		return PollerData;
	}

}
