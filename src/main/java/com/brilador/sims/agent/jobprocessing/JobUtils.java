/*
 * Loads agent settings from the SQL database into in-memory structures. It gathers database
 * credentials per system from shared maps, custom inventory definitions grouped by profile into
 * maps on JobSchedularEngineWorkerThread, and timer, connection, proxy and VNC values into one
 * AgentTimerConfiguration. It also reads poller instance and process/service monitoring rows, and
 * picks the AES properties file path. When the class is first loaded, a static initializer opens
 * its own connection and caches an XMPP flag, which getAgentConfiguration later consults. Most
 * methods take a connection from the caller, close only the statements and result sets they open,
 * and log exceptions rather than throw them, returning whatever was built so far.
 */
package com.brilador.sims.agent.jobprocessing;

import com.Ostermiller.util.Base64;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class JobUtils {

	/**
	 * Cached XMPP enabled flag. It is assigned only in the static initializer, so it keeps its
	 * class-load value for the life of the class.
	 */
	private static boolean bXMPPStatus = false;
	
	static
	{
		// Runs once when the class is initialized. The no-argument overload opens and closes its
		// own connection, so the database must be reachable at class load or the flag stays false.
		bXMPPStatus = GetXMPPStatus();
	}

	/**
	 * Looks up the credential ids for a system under the key customer + "$$SAPP$$" + systemID,
	 * then fetches each credential's config from CredentialInfoMap under the same prefix. For
	 * example, customer "cust", system 7 and credential set {3,5} read "cust$$SAPP$$3" and
	 * "cust$$SAPP$$5". Ids missing from the info map are skipped. The result is empty, never null,
	 * when nothing matches or an exception occurs.
	 */
	public static ArrayList<DatabaseQueryConfig> GetDatabaseQueryConfig(int nSystemID, String customerName)
	{
		ArrayList<DatabaseQueryConfig> objQueryConfigList = new ArrayList<DatabaseQueryConfig>();
		DatabaseQueryConfig objDBConfig = null;
		try
		{
			if(ConfigurationPullPopulation.HostToCredentialMap.containsKey(customerName + "$$SAPP$$" + nSystemID))
			{
				Set setCredentials = ConfigurationPullPopulation.HostToCredentialMap.get(customerName + "$$SAPP$$" + nSystemID);
				Iterator itrSet = setCredentials.iterator();
				while (itrSet.hasNext()) 
				{
					// The set elements must be Integers. Any other type throws, and the outer
					// catch returns the configs collected up to that point.
					int nCredential = (Integer) itrSet.next();
					if(ConfigurationPullPopulation.CredentialInfoMap.containsKey(customerName + "$$SAPP$$" + nCredential))
					{
						objDBConfig = (DatabaseQueryConfig)ConfigurationPullPopulation.CredentialInfoMap.get(customerName + "$$SAPP$$" + nCredential);
						objQueryConfigList.add(objDBConfig);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Discovery.logger.error("Exception in GetDatabaseQueryConfig:" + ex.getMessage(), ex);
		}
		return objQueryConfigList;
	}
	
	/**
	 * Rebuilds both custom inventory maps from custominventoryconfigdetails. Registry rows
	 * (isregistry=1) go into MapCustomRegistryInvListObj and other rows into
	 * MapCustomClassInvListObj, each keyed by customer + "$$SAPP$$" + ConfigProfileID. Grouping
	 * depends on the ORDER BY ConfigProfileID: consecutive rows collect in one list, which is
	 * stored when the id changes and once more after the loop.
	 */
	public static void UpdateRegsitryConfigMap(Connection conn, String customerName)
	{
		Discovery.logger.info( "UpdateRegsitryConfigMap:: Exit");
		String strSQL = "";
		PreparedStatement psStmt = null;
		ResultSet rs = null;
		int nConfigProfileID = -1;
		
		ArrayList<CustomeInventoryInfo> alCustomInventory = new ArrayList<CustomeInventoryInfo>();
		try
		{
			// Cleared before querying, so a failed query leaves this map empty rather than stale.
			JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.clear();
			
			strSQL = "select ConfigProfileID, IsRegistry, RootName, KeyName, AttributeName, IsRecursive, WhereCondition from custominventoryconfigdetails where isregistry = 1 order by ConfigProfileID";
			psStmt = conn.prepareStatement(strSQL);
			rs = psStmt.executeQuery();
			nConfigProfileID = -1;
			while(rs.next())
			{
				// -1 is the "no profile yet" sentinel, so the first row adopts its own profile id
				// instead of triggering a store.
				if(nConfigProfileID == -1)
				{
					nConfigProfileID = rs.getInt("ConfigProfileID");
				}
				
				// Example: profile ids 4, 4, 9. The first two rows go into one list. On the third
				// row the id changes, so that list is stored under "cust$$SAPP$$4", a new list
				// starts, and row three is added to it. The flush after the loop stores profile 9.
				if(nConfigProfileID != rs.getInt("ConfigProfileID"))
				{
					JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.put(customerName + "$$SAPP$$" + nConfigProfileID, alCustomInventory);
					nConfigProfileID = rs.getInt("ConfigProfileID");
					alCustomInventory = new ArrayList<CustomeInventoryInfo>();
				}
				
				CustomeInventoryInfo objInventroyInfo = new CustomeInventoryInfo(rs.getInt("ConfigProfileID"),
																					rs.getString("RootName"),
																					rs.getString("KeyName"),
																					rs.getString("AttributeName"), 
																					rs.getInt("IsRecursive"));
				
				objInventroyInfo.setnIsRegistry(rs.getInt("IsRegistry"));																	
				
				alCustomInventory.add(objInventroyInfo);
			}
			rs.close();
			psStmt.close();
			psStmt = null;
			
			// Stores the last group. The list is empty only when the query returned no rows, and
			// then nothing is stored.
			if(!alCustomInventory.isEmpty())
			{
				JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.put(customerName + "$$SAPP$$" + nConfigProfileID, alCustomInventory);
				// Starts a fresh list so the non-registry pass does not append to the list just
				// stored in the registry map.
				alCustomInventory = new ArrayList<CustomeInventoryInfo>();
			}
			
			// Resets the sentinel so the second pass groups its rows the same way.
			nConfigProfileID = -1;
			// group_concat merges the attribute and display names of rows that share rootname,
			// keyname, WhereCondition and profile into comma-joined strings, one entry per group.
			// Rows are ordered by profile first, which the profile grouping below requires.
			strSQL = "select ConfigProfileID, cc.rootname as RootName,  cc.keyname as KeyName, "
                    + "group_concat(cc.attributename) as AttributeName, cc.WhereCondition as  WhereCondition, "
                    + "group_concat(cc.displayname) as DisplayName " 
                    + "from custominventoryconfigdetails cc where cc.isregistry=0  "
                    + " group by rootname,keyname,WhereCondition, ConfigProfileID  order by ConfigProfileID, RootName";
			psStmt = conn.prepareStatement(strSQL);
			rs = psStmt.executeQuery();
			
			// Cleared only once the second query has run. If the registry pass throws, the catch
			// skips this, and the class map keeps its previous contents.
			JobSchedularEngineWorkerThread.MapCustomClassInvListObj.clear();
			while(rs.next())
			{
				if(nConfigProfileID == -1)
				{
					nConfigProfileID = rs.getInt("ConfigProfileID");
				}
				
				if(nConfigProfileID != rs.getInt("ConfigProfileID"))
				{
					JobSchedularEngineWorkerThread.MapCustomClassInvListObj.put(customerName + "$$SAPP$$" + nConfigProfileID, alCustomInventory);
					nConfigProfileID = rs.getInt("ConfigProfileID");
					alCustomInventory = new ArrayList<CustomeInventoryInfo>();
				}
				
				// Non-registry rows use the constructor that takes the DisplayName string, where
				// the registry pass passes the IsRecursive int.
				CustomeInventoryInfo objInventroyInfo = new CustomeInventoryInfo(rs.getInt("ConfigProfileID"),
																					rs.getString("RootName"),
																					rs.getString("KeyName"),
																					rs.getString("AttributeName"), 
																					rs.getString("DisplayName"));
				objInventroyInfo.setStrWhereCondition(rs.getString("WhereCondition"));		
				objInventroyInfo.setnIsRegistry(0);
				alCustomInventory.add(objInventroyInfo);
			}
			rs.close();
			psStmt.close();
			psStmt = null;
			
			if(!alCustomInventory.isEmpty())
			{
				JobSchedularEngineWorkerThread.MapCustomClassInvListObj.put(customerName + "$$SAPP$$" + nConfigProfileID, alCustomInventory);
			}
			
		}
		catch(Exception ex)
		{
			Discovery.logger.error("Exception in UpdateRegistryConfigMap" + ex.getMessage(), ex);			
		}
		finally {
			// The caller's connection is not handed to closeAll, so it is left for the caller.
			DBConnection.closeAll(null, rs, psStmt);
		}
		Discovery.logger.info("UpdateRegsitryConfigMap:: Exit");
	}
	
	/**
	 * Builds the agent configuration in stages on one Statement, in this order: poll timers
	 * (connectivitysettings=0) with XMPP and REPEATER expansion, then extra global SettingIDs,
	 * then an XMPP fallback, then server and proxy connectivity values, then the configuration
	 * type, then VNC settings. An exception outside the inner try blocks skips every later stage,
	 * but the partly filled object is still returned.
	 */
	public static AgentTimerConfiguration getAgentConfiguration(int nProfileID, Connection conn, ArrayList<Integer> SettingIDs)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = null;
		String strComSql = null;
		String strPollSql = null;
		// Ensures the profile id comes from the first row of whichever of the two timer queries
		// yields rows first.
		int nFlag = 0;
		boolean bXMPPConfRead = false;
		boolean bInformerConStatus = false;
		
		AgentTimerConfiguration TimerConfigObj = new AgentTimerConfiguration();
		ArrayList<TimerInfo> TimerData = new ArrayList<TimerInfo>();
		
		// These are local constants. Timer 44 is admitted by the poll query even when not visible,
		// setting ids 1 and 2 select global setting groups in GetAgentConfDetails, and profile 1
		// is the threshold for the configuration-type lookup.
		int DEFAULT_PROFILE_ID = 1;
		int REPEATER_TIMERID = 44;
		int XMPP_SETTING_ID = 1;
		int REPEATER_SETTING_ID = 2;

		try
		{
			// Selects only timers with status 0 for this profile at the agent's site. The
			// REPEATER_TIMERID clause admits that timer regardless of isvisible.
			strPollSql = "SELECT distinct atpm.ProfileID, atm.TimerID , atm.RootKey, atm.SectionID , atm.TimerName,"
                    + " atpd.TimerValue ,atm.IsServiceCheckRequired,atm.IsAgentServiceRestartRequired"
                    + " FROM agenttimerstatus ats, agenttimerprofiledetails atpd,agenttimermaster atm, AgentTimerProfileMapping atpm"
                    + " where atpm.profileid=ats.profileid  and ats.profileid=atpd.profileid and ats.systemId = atpm.systemid"
                    + " and ats.timerid=atpd.timerid and atpd.timerid=atm.timerid and ats.siteid=atpd.siteid and atpd.siteid=atpm.siteid"
                    + " and atm.connectivitysettings=0 and ( atm.TimerID = " + REPEATER_TIMERID
                    + " or atm.isvisible = 1 ) and ats.status = 0 and atpm.ProfileID= " + nProfileID
                    + " and ats.siteid=" + DBConnection.nSiteID;

			strComSql = "SELECT distinct atm.TimerName,atpd.TimerValue, atpd.ProfileID from agenttimermaster atm, agenttimerprofiledetails atpd, AgentTimerProfileMapping atpm, agenttimerstatus ats" 
                    + " where atpm.profileid=ats.profileid  and ats.profileid=atpd.profileid and ats.systemId = atpm.systemid"
                    + " and ats.timerid=atpd.timerid and atpd.timerid=atm.timerid and ats.siteid=atpd.siteid and atpd.siteid=atpm.siteid"
                    + " and atm.connectivitysettings=1 and atm.isvisible=1 and ats.status = 0 and atpd.profileID = " + nProfileID
                    + " and ats.siteid=" + DBConnection.nSiteID;
           
			strSql = "";
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strPollSql);
			while(rs.next())
			{
				if(nFlag ==  0)
				{
					TimerConfigObj.setnProfileID(rs.getInt("ProfileID"));
					nFlag++;
				}
				
				TimerInfo objTimer = new TimerInfo();
				objTimer.setStrRootKey(rs.getString("RootKey"));
				objTimer.setStrTimerName(rs.getString("TimerName"));
				
				
				String strTimerValue = rs.getString("TimerValue");
				
				// RootKey and TimerName are dereferenced outside the inner try blocks, so a null
				// here ends the whole method through the outer catch.
				if(objTimer.getStrRootKey().equalsIgnoreCase("XMPP")
					&& objTimer.getStrTimerName().equalsIgnoreCase("Enabled"))
				{
					try
					{
						// A null timer value throws inside this inner try. It is only logged, and
						// processing of the current row continues.
						if(strTimerValue.equals("1"))
						{
							ArrayList<TimerInfo> AgntTimerInfo = null;
							// When XMPP is enabled, every XMPP detail row is added to TimerData
							// ahead of the Enabled row itself. A detail named Status or
							// InformerConnStatus with value "1" sets the matching flag.
							AgntTimerInfo = GetAgentConfDetails(XMPP_SETTING_ID, conn);
							
							if(AgntTimerInfo != null  && AgntTimerInfo.size() > 0)
							{
								for(TimerInfo TmrInfo:AgntTimerInfo)
								{
									if(TmrInfo.getStrTimerName().equalsIgnoreCase("Status")
											&& TmrInfo.getStrTimerValue().equals("1"))
									{
										bXMPPConfRead = true;
									}
									if(TmrInfo.getStrTimerName().equalsIgnoreCase("InformerConnStatus")
											&& TmrInfo.getStrTimerValue().equals("1"))
									{
										bInformerConStatus = true;
									}
									TimerData.add(TmrInfo);
								}
							}
						}
					}
					catch(Exception ex)
					{
						Discovery.logger.error("Exception in getAgentConfiguration while getting XMPP details. Message :: " + ex.getMessage(), ex);
					}
				}
				if(objTimer.getStrRootKey().equalsIgnoreCase("REPEATER")
						&& objTimer.getStrTimerName().equalsIgnoreCase("Enabled"))
				{
					try
					{
						if(strTimerValue.equals("1"))
						{
							ArrayList<TimerInfo> AgntTimerInfo = null;
							// The REPEATER details are appended unfiltered. Unlike the XMPP
							// branch, no flags are derived from them.
							AgntTimerInfo = GetAgentConfDetails(REPEATER_SETTING_ID, conn);
							
							if(AgntTimerInfo != null  && AgntTimerInfo.size() > 0)
							{
								for(TimerInfo TmrInfo:AgntTimerInfo)
								{
									TimerData.add(TmrInfo);
								}
							}
						}
					}
					catch(Exception ex)
					{
						Discovery.logger.error("Exception in getAgentConfiguration while getting Repeater details. Message :: " + ex.getMessage(), ex);
					}
				}
				
				if(objTimer.getStrRootKey().equalsIgnoreCase("AGENT_REGISTRY"))
				{
					// AGENT_REGISTRY values are stored encrypted. They are decrypted with the key
					// file at strAESPath and then Base64-encoded, so consumers receive Base64
					// text. strAESPath must be set before this runs.
					objTimer.setStrTimerValue(Base64.encode(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.strAESPath, strTimerValue)));
				}
				else
				{
					objTimer.setStrTimerValue(strTimerValue);
				}
				
				objTimer.setnIsServiceCheckReq(rs.getInt("IsServiceCheckRequired"));
				objTimer.setnIsServiceRestartReq(rs.getInt("IsAgentServiceRestartRequired"));
				objTimer.setnTimerID(rs.getInt("TimerID"));
				objTimer.setnSectionID(rs.getInt("SectionID"));
				TimerData.add(objTimer);
			}
			rs.close();
			
			// Appends the details of each requested global setting. A Status of "1" in any of them
			// counts as XMPP read and suppresses the fallback below. The try wraps the whole loop,
			// so one failing id skips the remaining ones.
			if(SettingIDs != null && SettingIDs.size() > 0)
			{
				try
				{
					for(int nSettingID:SettingIDs)
					{
						ArrayList<TimerInfo> AgntTimerInfo = null;
						AgntTimerInfo = GetAgentConfDetails(nSettingID, conn);
						
						if(AgntTimerInfo != null  && AgntTimerInfo.size() > 0)
						{
							for(TimerInfo TmrInfo:AgntTimerInfo)
							{
								if(TmrInfo.getStrTimerName().equalsIgnoreCase("Status")
										&& TmrInfo.getStrTimerValue().equals("1"))
								{
									bXMPPConfRead = true;
								}
								
								if(TmrInfo.getStrTimerName().equalsIgnoreCase("InformerConnStatus")
										&& TmrInfo.getStrTimerValue().equals("1"))
								{
									bInformerConStatus = true;
								}
								
								TimerData.add(TmrInfo);
							}
						}
					}
				}
				catch(Exception e) {
					Discovery.logger.error("Exception while getting agent global settings in getAgentConfiguration. Message :: " + e.getMessage(), e);
				}
			}
			
			// Fallback for when no detail row reported Status "1" but the class-load check found
			// XMPP enabled. Example: the Enabled timer is "0" and SettingIDs is null, so
			// bXMPPConfRead stays false; with bXMPPStatus true, the setting-1 details are still
			// appended.
			if(!bXMPPConfRead && bXMPPStatus)
			{
				ArrayList<TimerInfo> AgntTimerInfo = GetAgentConfDetails(XMPP_SETTING_ID, conn);
		
				if(AgntTimerInfo != null  && AgntTimerInfo.size() > 0)
				{
					for(TimerInfo TmrInfo:AgntTimerInfo)
					{
						TimerData.add(TmrInfo);
					}
				}
			}
			
			// Attaches the timer list before the connectivity stages, so the timer data survives
			// if a later query throws.
			TimerConfigObj.setTimerInfoList(TimerData);
			if(strSql != null && strSql.trim().length() > 0)
			{
				stmt.executeUpdate(strSql);
			}
			
			// Each connectivity row is matched by name, case-insensitively, to a single field, and
			// unknown names are ignored. Ports, SSL and enabled flags use getInt, so they rely on
			// the driver converting the stored text to a number.
			if(strComSql != null && strComSql.trim().length() > 0)
			{
				rs = stmt.executeQuery(strComSql);			
				while(rs.next())
				{
					// Takes the profile id here only when the poll query returned no rows.
					if(nFlag ==  0)
					{
						TimerConfigObj.setnProfileID(rs.getInt("ProfileID"));
						nFlag++;
					}
					
					if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_SERVER_IP"))
					{
						TimerConfigObj.setStrPrimaryServerIP(rs.getString("TimerValue"));
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_SERVER_PORT"))
					{
						TimerConfigObj.setnPrimaryServerPort(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_SERVER_IP"))
					{
						TimerConfigObj.setStrSecondaryServerIP(rs.getString("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_SERVER_PORT"))
					{
						TimerConfigObj.setnSecondaryServerPort(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_PROXY_IP"))
					{
						TimerConfigObj.setStrPrimaryProxyIP(rs.getString("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_PROXY_IP"))
					{
						TimerConfigObj.setStrSecondaryProxyIP(rs.getString("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_PROXY_PORT"))
					{
						TimerConfigObj.setnPrimaryProxyPort(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_PROXY_PORT"))
					{
						TimerConfigObj.setnSecondaryProxyPort(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_PROXY_USERNAME"))
					{
						TimerConfigObj.setStrPrimaryProxyUserName(rs.getString("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_PROXY_PASSWORD"))
					{
						// Proxy passwords are decrypted and then Base64-encoded, the same way as
						// AGENT_REGISTRY values.
						TimerConfigObj.setStrPrimaryProxyPwd(Base64.encode(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.strAESPath, rs.getString("TimerValue"))));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_PROXY_USERNAME"))
					{
						TimerConfigObj.setStrSecondaryProxyUserName(rs.getString("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_PROXY_PASSWORD"))
					{
						TimerConfigObj.setStrSecondaryProxyPwd(Base64.encode(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.strAESPath, rs.getString("TimerValue"))));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_SSL"))
					{
						TimerConfigObj.setnPrimarySSLStatus(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_SSL"))
					{
						TimerConfigObj.setnSecondarySSLStatus(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("PRIMARY_SERVER_ENABLED"))
					{
						TimerConfigObj.setnPrimaryServerEnabled(rs.getInt("TimerValue"));		
					}
					else if(rs.getString("TimerName").equalsIgnoreCase("SECONDARY_SERVER_ENABLED"))
					{
						TimerConfigObj.setnSecondaryServerEnabled(rs.getInt("TimerValue"));		
					}
				}
				rs.close();
			}
			
			// Runs only for profile ids above 1. A profile id of 0, meaning neither query returned
			// rows, or of 1 leaves the server configuration type at its default. Only the first
			// matching CONFIGURATION_TYPE row is used.
			if (TimerConfigObj.getnProfileID() > DEFAULT_PROFILE_ID)
			{
				strSql = "SELECT atpd.TimerValue from agenttimermaster atm, agenttimerprofiledetails atpd, AgentTimerProfileMapping atpm where atpd.timerid=atm.timerid and atpd.siteid=atpm.siteid and atm.TimerName like 'CONFIGURATION_TYPE' and atpm.ProfileID= " + nProfileID + " and atpd.ProfileID = " + TimerConfigObj.getnProfileID() + " and atpd.siteid=" + DBConnection.nSiteID;
				rs = stmt.executeQuery(strSql);
				if(rs.next())
				{
					TimerConfigObj.setnServerConfigType(rs.getInt("TimerValue"));
				}
				rs.close();	
			}
			
			// Read for every profile. SQL_CACHE is a MySQL query-cache hint. Keys are matched
			// case-insensitively, and VNC_PASSWORD is decrypted and then Base64-encoded.
			rs = stmt.executeQuery("Select SQL_CACHE SettingKey, settingvalue from configsettings where settingkey in ('ENABLE_VNC_FEATURE','ENABLE_USER_ACCEPTANCE_VNC','VNC_DEFAULT_ACTION','VNC_TIMEOUT','DISABLE_LOCAL_INPUT_VNC','CUSTOM_MESSAGE_VNC','VNC_SETTINGS_COLLECTION_TIME','DEFAULT_PASSWORD','VNC_PASSWORD')");
			while(rs.next())
			{
				if(rs.getString("SettingKey").equalsIgnoreCase("CUSTOM_MESSAGE_VNC"))
				{
					TimerConfigObj.setStrCustomMessageVnc(rs.getString("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("ENABLE_VNC_FEATURE"))
				{
					TimerConfigObj.setnEnableVnc(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("ENABLE_USER_ACCEPTANCE_VNC"))
				{
					TimerConfigObj.setnEnableUserAcceptance(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("VNC_DEFAULT_ACTION"))
				{
					TimerConfigObj.setnDefaultActionVnc(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("VNC_TIMEOUT"))
				{
					TimerConfigObj.setnTimeoutVnc(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("DISABLE_LOCAL_INPUT_VNC"))
				{
					TimerConfigObj.setnDisableLocalInput(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("VNC_SETTINGS_COLLECTION_TIME"))
				{
					TimerConfigObj.setnVncCollectionTime(rs.getInt("settingvalue"));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("VNC_PASSWORD"))
				{
					TimerConfigObj.setStrPasswordVNC(Base64.encode(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.strAESPath, rs.getString("settingvalue"))));
				}
				else if(rs.getString("SettingKey").equalsIgnoreCase("DEFAULT_PASSWORD"))
				{
					TimerConfigObj.setnIsDefaultPassword(rs.getInt("settingvalue"));
				}
			}
			rs.close();
		}
		catch(Exception ex)
		{
			Discovery.logger.error("Exception in getAgentConfiguration" + ex.getMessage(), ex);	
		}
		finally
		{
			// Every query above ran on this single Statement. Under JDBC, executing a new query
			// closes the statement's previous result set, so only the last one and the statement
			// are left to close here.
			DBConnection.closeAll(null, rs, stmt);
		}
		return TimerConfigObj;
	}
	
	/**
	 * First finds the global profile id for this setting at the agent's site and probe, using only
	 * the first match. It then loads that profile's SettingKey, DetailKey and ProfileValue rows as
	 * TimerInfo root key, name and value. It returns null when no profile row exists or a failure
	 * happens before the list is created, an empty list when the profile has no details, and a
	 * partial list if reading fails midway.
	 */
	public static ArrayList<TimerInfo> GetAgentConfDetails(int nSettingID, Connection conn)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String strSQL = "";
		ArrayList<TimerInfo> AgntTimerInfo = null;
	 
		try
		{
			strSQL = "SELECT ProfileID AS OutputValue"
                    + " FROM agentglobalprofile_master agpm"
                    + " WHERE agpm.`SiteID` = " + DBConnection.nSiteID + ""
                    + " AND agpm.`ProbeID` = " + DBConnection.nProbeID + " AND SettingID = " + nSettingID;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSQL);
			
			if(rs.next())
			{			
				int nProfileID = rs.getInt("OutputValue");
				rs.close();
				strSQL = "SELECT SettingKey, DetailKey, ProfileValue"
                        + " FROM agentglobalprofile_detail agpd, "
                        + " agentglobalprofile_master agpm,"
                        + " agentglobalsettings_detail agsd ,"
                        + " agentglobalsettings_master agsm "
                        + " WHERE agsm.`SettingID` =  agpm.`SettingID`"
                        + " AND agsd.`DetailID` = agpd.`DetailID` "
                        + " AND agpm.`ProfileID` = agpd.`ProfileID`"
                        + " AND  agpd.`ProfileID` = " + nProfileID 
                        + " AND agpm.SettingID = " + nSettingID
                        + " AND agpd.`SiteID` = " + DBConnection.nSiteID;
			
				rs = stmt.executeQuery(strSQL);
				AgntTimerInfo = new ArrayList<TimerInfo>();
				while(rs.next())
				{
					TimerInfo TmrInfo = new TimerInfo();
					TmrInfo.setStrRootKey(rs.getString("SettingKey"));
					TmrInfo.setStrTimerName(rs.getString("DetailKey"));
					TmrInfo.setStrTimerValue(rs.getString("ProfileValue"));
					AgntTimerInfo.add(TmrInfo);
				}	
				rs.close();
			}
			else
			{
				rs.close();
			}
		}
		catch(Exception ex)
		{
			Discovery.logger.error("Exception in GetAgentConfDetails" + ex.getMessage(), ex);	
		}
		finally
		{
			DBConnection.closeAll(null, rs, stmt);
		}
		return AgntTimerInfo;
	}
	

	/**
	 * Reports whether XMPP is enabled. It opens its own connection, finds the profile for setting
	 * 1 at the configured site and probe, and reads that profile's detail 6 as a boolean. The
	 * result is false when there is no usable connection, no profile row, no detail row, or an
	 * exception. It closes the connection because it opened it.
	 */
	public static boolean GetXMPPStatus()
	{
		Connection MySQLConn = null;
		Statement Stmt = null;
		ResultSet rs = null;
 
		int nProfileID = -1;
		try
		{
			MySQLConn = new DBConnection().getConnection();
			if(MySQLConn == null || MySQLConn.isClosed())
			{
				Discovery.logger.error("Mysql connection object returns null");
				return false;
			}
			//Check XMPP conf is enabled/Disabled. If it null then XMPP conf is not configured.
			Stmt = MySQLConn.createStatement();
			rs = Stmt.executeQuery("SELECT ProfileID AS OutputValue FROM agentglobalprofile_master agpm WHERE agpm.`SettingID` = 1 AND agpm.`SiteID` = " + DBConnection.nSiteID + " AND agpm.`ProbeID` = " + DBConnection.nProbeID);
			
			if(rs.next())
			{			
				nProfileID = rs.getInt("OutputValue");	
				rs.close();
				Discovery.logger.info("XMPP profile is configured.");
				rs = Stmt.executeQuery("SELECT agpd.`ProfileValue` AS STATUS FROM agentglobalprofile_detail agpd WHERE agpd.`DetailID` = 6 AND agpd.`ProfileID` = "+ nProfileID +" AND agpd.`SiteID` = "+ DBConnection.nSiteID +"");
				if(rs.next())
				{
					// The finally block still runs after this return and closes the result set,
					// the statement and the connection. getBoolean follows the driver's
					// conversion, for example "1" gives true and "0" gives false.
					return rs.getBoolean("STATUS");
				}
				rs.close();	
			}
		}
		catch(Exception e)
		{
			Discovery.logger.error("GetXMPPStatus:: Exception Caught. Message:: " + e);
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(Stmt != null)
				{
					Stmt.close();
					Stmt = null; 
				}
			}
			catch(Exception exStmt) 
			{
				Discovery.logger.error("GetXMPPStatus:: Exception in Statement close. Message:: " + exStmt);
			}
			try
			{
				if(MySQLConn != null )
				{
					MySQLConn.close();
					MySQLConn = null;
				}
			}
			catch(Exception ExConn)
			{
				Discovery.logger.error("GetXMPPStatus:: Exception in  connection close. Message:: " + ExConn);
			}
		}
		
		return false;
		
	}    
	
	/**
	 * Same lookup as the no-argument overload, but on the caller's connection and with an explicit
	 * site id in place of DBConnection.nSiteID. It returns false for a closed or invalid
	 * connection and does not close the connection.
	 */
	public static boolean GetXMPPStatus(Connection MySQLConn, int siteId, String customerName)
	{
		Statement Stmt = null;
		ResultSet rs = null;
 
		int nProfileID = -1;
		try
		{	
			
			if(MySQLConn == null || MySQLConn.isClosed() || !(DBConnection.isValidConnection(MySQLConn)))
			{
				return false;
			}
			
			//Check XMPP conf is enabled/Disabled. If it null then XMPP conf is not configured.
			Stmt = MySQLConn.createStatement();
			rs = Stmt.executeQuery("SELECT ProfileID AS OutputValue FROM agentglobalprofile_master agpm WHERE agpm.`SettingID` = 1 AND agpm.`SiteID` = " + siteId + " AND agpm.`ProbeID` = " + DBConnection.nProbeID);
			
			if(rs.next())
			{			
				nProfileID = rs.getInt("OutputValue");	
				rs.close();
				Discovery.logger.info("XMPP profile is configured.");
				rs = Stmt.executeQuery("SELECT agpd.`ProfileValue` AS STATUS FROM agentglobalprofile_detail agpd WHERE agpd.`DetailID` = 6 AND agpd.`ProfileID` = "+ nProfileID +" AND agpd.`SiteID` = "+ siteId +"");
				if(rs.next())
				{
					return rs.getBoolean("STATUS");
				}
				rs.close();	
			}
		}
		catch(Exception e)
		{
			Discovery.logger.error("GetXMPPStatus:: Exception Caught. Message:: " + e.getMessage(), e);
		}
		finally
		{
			DBConnection.closeAll(null, rs, Stmt);
		}
		
		return false;
		
	}    
	
	/**
	 * Returns the enabled performance instances of one poller for a system at the agent's site.
	 * The result is null, not empty, when there are no rows.
	 */
	public static ArrayList<PollerInstanceDetail> GetPollerInstanceDetail(int nPollerID, int nSystemID, Connection conn)
	{
		ArrayList<PollerInstanceDetail> PollerData = null;
		  
		Statement Stmt = null; PreparedStatement Stmt_Temp = null;
		ResultSet rs = null; ResultSet rs1 = null;
		try
		{
			Stmt = conn.createStatement();
			// Prepared once and executed for each qualifying row, with the instance name bound as
			// the interface name.
			Stmt_Temp = conn.prepareStatement("Select InterfaceSpeed from interfacedetails where InterfaceName=? and SystemID="+nSystemID+" and siteid="+DBConnection.nSiteID);
			
			rs = Stmt.executeQuery("SELECT pp.PollerID as PollerID, pi.InstanceName as InstanceName FROM perf_instance pi, perf_poller pp where pp.SiteID=pi.SiteID and pp.UID=pi.UID and pp.SystemID="+nSystemID+" and pp.SiteID=" +DBConnection.nSiteID+ " and pp.pollerid=" +nPollerID+ " and pi.Enabled = 1;");
			while(rs.next())
			{
				if(PollerData == null)
				{
					PollerData = new ArrayList<PollerInstanceDetail>();						
				}
				PollerInstanceDetail PollerInstance = new PollerInstanceDetail();
				PollerInstance.setnPollerID(rs.getInt("PollerID"));
				PollerInstance.setStrInstanceName(rs.getString("InstanceName")); 
				// Only poller 3 instances get an interface speed. Other pollers leave it unset, as
				// does an instance with no matching interface row.
				if(PollerInstance.getnPollerID() == 3)
				{
					 Stmt_Temp.setString(1, PollerInstance.getStrInstanceName());
					 rs1 = Stmt_Temp.executeQuery();
					 if(rs1.next())
					 {
						 PollerInstance.setStrInterfaceSpeed(rs1.getString("InterfaceSpeed"));
					 }
					 rs1.close();                                          
				 }	
				PollerData.add(PollerInstance);
			}
			rs.close();			
		}
		catch(Exception exe)
		{
			Discovery.logger.error("Exception in GetPollerInstanceDetail" + exe.getMessage(), exe);	
		} 		
		finally {
			DBConnection.closeAll(null, rs, Stmt);
            // The per-row result set and the prepared statement are closed separately from the
            // outer pair.
            DBConnection.closeAll(null, rs1, Stmt_Temp);
		}
		return PollerData;
	}
	
	/**
	 * Returns the collection rows of pollers 11 and 12 with CurrentPollStatus 0 for one system at
	 * the agent's site. Each row becomes ProcServiceData(poller id, interval as long, unique
	 * parameter). The result is null when no rows match.
	 */
	public static ArrayList<ProcServiceData> getProcessService(int nSystemID, Connection conn)
	{
		ArrayList<ProcServiceData> PollerData = null;
		  
		Statement Stmt = null;
		ResultSet rs = null;
		try
		{
			Stmt = conn.createStatement();
			rs = Stmt.executeQuery("SELECT PerfInstance_collectiondetails.UniqueParameter as UniqueParameter, PerfInstance_collectiondetails.pollerid as pollerid, PerfInstance_collectiondetails.PollInterval as PollInterval from PerfInstance_collectiondetails where PerfInstance_collectiondetails.Pollerid in (11,12) and PerfInstance_collectiondetails.CurrentPollStatus = 0 and PerfInstance_collectiondetails.SystemID="+nSystemID+" and PerfInstance_collectiondetails.SiteID="+DBConnection.nSiteID);

			while(rs.next())
			{
				if(PollerData == null)
				{
					PollerData = new ArrayList<ProcServiceData>();
				}
				Discovery.logger.trace(" Process/Service Monitoring is enabled for systemid " +nSystemID);
				ProcServiceData PollerInstance = new ProcServiceData(rs.getInt("pollerid"), rs.getLong("PollInterval"), rs.getString("UniqueParameter"));
				PollerData.add(PollerInstance);				
			}
			rs.close();
		}
		catch(Exception exe)
		{
			Discovery.logger.error("Exception in getProcessService" + exe.getMessage(), exe);	
		}
		finally	{
			DBConnection.closeAll(null, rs, Stmt);
		}
		return PollerData;
	}

    /**
     * Only value 1 selects the first branch of getAESPath. Every other value, including 2, takes
     * the customer-name branch.
     */
    public final static int ENCRYPTION_TYPE_MSP = 1;
    public final static int ENCRYPTION_TYPE_OTHERES = 2;

    /**
     * Resolves the AES properties file path under the parent of the install path. For example,
     * "/opt/app/bin" becomes base "/opt/app", and each candidate path is appended to it. Type 1
     * tries the first candidate and then the shared one. Other types use a per-customer file, or
     * the shared file for a null customer or "ims". If the chosen file is missing, the last
     * candidate is returned without an existence check. Calls are serialized by the class lock.
     */
    public static synchronized String getAESPath(String customerName, int encryptType) {
        try {
            String strInstallPath = com.brilador.sims.agent.database.DBConnection.getInstallPath();
            // A null install path, or one without "/", throws here, since lastIndexOf returns -1
            // and substring(0, -1) is out of range. The catch then returns an empty string.
            strInstallPath = strInstallPath.substring(0, strInstallPath.lastIndexOf("/"));
            String strPath = "";

            if (encryptType == ENCRYPTION_TYPE_MSP) {
                strPath = strInstallPath + getAESMspPath();
                Discovery.logger.info("AES Path" + strPath);

                if (!new File(strPath).exists()) {
                    strPath = strInstallPath + getAESOtherPath();
                    Discovery.logger.info("AES Path" + strPath);
                }
            } else {
                // Customer names are compared case-insensitively, so "IMS" also selects the shared
                // file.
                if (customerName != null && !customerName.equalsIgnoreCase("ims")) {
                    strPath = strInstallPath + getAESOtherPathWithAccountName(customerName);
                } else {
                    strPath = strInstallPath + getAESOtherPath();
                }
            }

            // Fall back to the standalone war deployment when the chosen file is missing
            if (!new File(strPath).exists()) {
                strPath = strInstallPath + getAESMantisPath();
            }
            Discovery.logger.info("AES Path" + strPath);

            return strPath;
        } catch (Exception ex) {
            Discovery.logger.error("Exception in getAESPath() :: " + ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Each helper returns a fixed path that starts with a slash, so plain concatenation onto the
     * base works.
     */
    private static String getAESMspPath() {
        return "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties";
    }

    private static String getAESOtherPath() {
        return "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
    }

    /**
     * The customer name is lower-cased in the file name, so "Cust" resolves to
     * "cust_AES.properties".
     */
    private static String getAESOtherPathWithAccountName(String customerName) {
        return "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/classes/com/pririnia/security/"
                + customerName.toLowerCase() + "_AES.properties";
    }

    private static String getAESMantisPath() {
        return "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
    }
}
