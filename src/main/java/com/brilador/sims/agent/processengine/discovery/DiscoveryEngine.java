/*
 * Records one agent discovery report in the inventory database, using a single connection supplied
 * by the caller. The public entry method checks the customer and site, classifies the device from
 * WMI or SSH attributes, resolves a device type, and computes a managed state from license counts.
 * A known system is then handed to DiscoveryDetailsThread.ProcessDiscoveryUpdate. A new system
 * gets an InventoryMaster row plus its ping, scheduler, probe mapping, acknowledgement and timer
 * rows. The host object is mutated in place, so the category helpers must run before
 * UpdateDeviceID, and both before the license check and the insert. Auto-commit is off for the
 * whole run, with one commit at the end or a rollback on any exception.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.AgentInfo.AgentInfo;
import com.brilador.sims.agent.processengine.AgentInfo.imsAgentDetails;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.jobprocessor.MasterAgentStatus;
import com.brilador.sims.agent.rabbit.AgentProducerResponeData;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Every field is static, so separate DiscoveryEngine objects share the constants and the mutable
 * g_nLicenceCnt. The only per-object lock is the one CheckAndPopulateAgentTraceLog takes.
 */
public class DiscoveryEngine {
	/**
	 * checkBiosList returns this when the serial is empty after zeros are removed or is listed in
	 * imsprofilemaster. The main method then stores an empty serial for the system.
	 */
	public static int INVALID_BIOS_NO = -1;
	/**
	 * Result for a serial that passed both checks. checkBiosList also returns 0 on a database
	 * error, and the caller treats that like this value because it compares only against
	 * INVALID_BIOS_NO.
	 */
	public static int VALID_BIOS_NO = 1;
	public static int DELETED_NODE = -3;
	/**
	 * COMPLETE and INCOMPLETE are compared with the host's collection status in
	 * GetLicenseValidity. Any other status value matches none of the branches and leaves the
	 * managed state at 0.
	 */
	public static int COMPLETE = 1;
	public static int INCOMPLETE = 0;
	/**
	 * Mutable license limit read by GetLicenseValidity on install types that do not read GetData.
	 * At its initial -1 every host counts as at or over the limit, because a row count is never
	 * below -1. The value -2 skips counting entirely.
	 */
	public static int g_nLicenceCnt = -1;
	public static int DUALOS_ASSOCIATION = 3;
	/**
	 * UpdateDeviceID keeps the LAPTOP and VIRTUAL_DEVICE categories when a server OS is detected.
	 * Both also route it to the category-restricted device lookup instead of the general one.
	 */
	public static int LAPTOP_CATEGORYID = 21;
	public static int VIRTUAL_DEVICE_CATEGORYID = 22;
	/**
	 * UpdateDeviceID sets this category whenever IsThinClient finds a template match, after the
	 * device-type lookup and regardless of its outcome.
	 */
	public static int THIN_CLIENT = 28;
	/**
	 * UpdateDeviceID picks DOMAIN_CONTROLLER_CATEGORYID or SERVER_CATEGORYID when the OS name
	 * contains "Server". The chosen value then becomes the category filter for the server device
	 * lookup.
	 */
	public static int DOMAIN_CONTROLLER_CATEGORYID = 6;
	public static int SERVER_CATEGORYID = 1;
	/**
	 * DEFAULT_PROFILE_ID and DEFAULT_MAPPING_ID fill the agenttimerprofilemapping row and every
	 * agenttimerstatus row that PopulateTimerInfo creates.
	 */
	final static int DEFAULT_PROFILE_ID = 1;
	final static int DEFAULT_MAPPING_ID = 1;
	/**
	 * Bound into the agenttimermaster query so this timer is selected even when its isvisible flag
	 * is not 1. The connectivitysettings and TimerName filters still apply to it.
	 */
	final static int REPEATER_TIMERID = 44;
	
	/**
	 * Both category helpers can set WORKSTATION_CATEGORYID, and, like laptop and virtual, it sends
	 * UpdateDeviceID to the category-restricted lookup. DESKTOP_CATEGORYID is the SSH helper's
	 * fallback.
	 */
	public static int WORKSTATION_CATEGORYID = 29;
	public static int DESKTOP_CATEGORYID = 4;
	
	/**
	 * PCSystemType values from WMI collection. UpdateWMIDeviceCategoryID maps 2 to the laptop
	 * category and 3 to the workstation category, before it looks at battery or chassis data.
	 */
	public static int LAPTOP_PCSYSTEMTYPE = 2;
	public static int WORKSTATION_PCSYSTEMTYPE = 3;
	
	/**
	 * Battery statuses that do not imply a laptop. Only a status above 0 that is not 10 makes
	 * UpdateWMIDeviceCategoryID choose the laptop category.
	 */
	public static int NO_BATTERYSTATUS = 0;
	public static int UNDEFINED_BATTERYSTATUS = 10;
	
	/**
	 * Stored as inventorymasteroperations.OperationType. UpdateInventoryMasterOperation keeps one
	 * statement per site, system and type, so a later call of the same type replaces the earlier
	 * text.
	 */
	public static final int RECORD_INVENTORY_INSERT_OPERATION = 1;
	public static final int RECORD_INVENTORY_UPDATE_OPERATION = 2;
	public static final int RECORD_PING_INSERT_OPERATION = 4;
	public static final int RECORD_PING_UPDATE_OPERATION = 5;
	
	/**
	 * Collection types taken from hostDetails. The main method uses the SSH category rules only
	 * for 4, and UpdateDeviceID's literal check for 1 equals WMI_AGENT_TYPE.
	 */
	public static final int WMI_AGENT_TYPE = 1;
	public static final int SSH_AGENT_TYPE = 4;
	/**
	 * Operation type under which the Rolebasedsystemsaddition call text is recorded for a new
	 * system on multisite installs.
	 */
	public static final int RECORD_DYNAMIC_AGENT_DISCOVERY_OPERATION = 6;
	
	/**
	 * Compared with the resolved device ID, not a category, to decide whether the Linux OS mapping
	 * in pm_mappedostype is written.
	 */
	private static final int LINUX_FLAVOUR = 7;
	
	
	/**
	 * Decides whether discovery may run for this customer. Off master and MSP probe, it needs a
	 * customermaster row with a matching AliasName and status 0. AddonId must be above 0 for the
	 * add-on server wrapper and exactly 0 otherwise. On master and MSP probe, only the name "ims"
	 * passes, in any letter case. Any exception, such as a null name on that path, is logged and
	 * yields false.
	 */
	private boolean isValidCustomer(String customerDbName, Connection conn) {
		boolean flag = false;
		try {
			if (DBConnection.m_nInstallType != DBConnection.SIMS_INSTALL_TYPE_MASTER && DBConnection.m_nInstallType != DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE) {
				String query = "";
				if (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) {
					query = "select CustomerStatus from customermaster where AliasName=? and Customerstatus = 0 and  AddonId > 0";
				} else {
					query = "select CustomerStatus from customermaster where AliasName=? and Customerstatus = 0 and  AddonId = 0";
				}
				try (PreparedStatement pst = conn.prepareStatement(query)) {
					pst.setString(1, customerDbName);
					try (ResultSet rs = pst.executeQuery()) {
						if (rs.next()) {
							// The WHERE clause already requires status 0, so any returned row sets
							// the flag to true.
							flag = (rs.getInt("CustomerStatus") == 0);
						}
					}
				}
			} else {
				if (customerDbName.equalsIgnoreCase("ims")) {
					flag = true;
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception in the Validate customer " + ex, ex);
		}
		return flag;
	}
	
	/**
	 * Checks that the site exists for the customer. Off master and MSP probe, the table is
	 * qualified with customerDbName as a schema and the row must also have isvirtualprobe = 1. On
	 * master and MSP probe, the unqualified sitemaster is searched by ID only. Any row means
	 * valid. Only SQLException becomes false; other runtime exceptions reach the caller's catch.
	 */
	private boolean isValidSite(String customerDbName, int nSiteID, Connection conn) {
		boolean flag = false;
		try {
			if (DBConnection.m_nInstallType != DBConnection.SIMS_INSTALL_TYPE_MASTER && DBConnection.m_nInstallType != DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE) {
				// The customer name becomes a schema qualifier here, so the "ims" customer on
				// these install types is looked up in ims.sitemaster.
				String query = "select SiteID from " + customerDbName + ".sitemaster where siteid = ? and isvirtualprobe = 1";
				try (PreparedStatement pst = conn.prepareStatement(query)) {
					pst.setInt(1, nSiteID);
					try (ResultSet rs = pst.executeQuery()) {
						if (rs.next()) {
							flag = true;
						}
					}
				}
			} else {
				String query = "select SiteID from sitemaster where siteid = ?";
				try (PreparedStatement pst = conn.prepareStatement(query)) {
					pst.setInt(1, nSiteID);
					try (ResultSet rs = pst.executeQuery()) {
						if (rs.next()) {
							flag = true;
						}
					}
				}
			}
		} catch (SQLException ex) {
			Discovery.logger.error("Exception in the Validate customer " + ex.getMessage(), ex);
		}
		return flag;
	}
	
	/**
	 * Processes one discovery message end to end. After a commit it returns a response with RefID
	 * set to strGUID. It returns a response without RefID when the customer, site or WMI check
	 * rejects the message before any write, and null after a rollback. strGUID is also stored with
	 * the JSON result in Agent_Data_Details, and nProbeIDFromMQ feeds both the update path and the
	 * probe mapping of a new system.
	 */
	public AgentProducerResponeData DiscoverToSapphire(HostDetails hostDetails, String strGUID, int nIsZombie, Connection conn,
			int siteId, String customerName, String strOrgData, int nProbeIDFromMQ) throws SQLException {
		// Carries the system ID, device ID and original category that end up in the stored JSON.
		// For a known system it is replaced by whatever ProcessDiscoveryUpdate returns.
		DiscoveryInfo DiscoveryDetails = new DiscoveryInfo();
		AgentProducerResponeData Res = new AgentProducerResponeData();
		String strSQL = "";
		String strConfigID = "";
		int nManageNode = 0;
		// Every inserted InventoryMaster row gets IsVPNClient = 1, the flag GetLicenseValidity
		// filters on, so each new system counts toward the license total.
		int nIsVPNClient = 1;
		// Schema prefix passed to SetUserConfigHostName. It stays empty for "ims" and becomes the
		// customer name plus a dot for any other customer.
		String customerNameApped = "";
		boolean bNewDiscovery = false;
		try {
			// All writes below share one transaction, and the finally block turns auto-commit back
			// on. A null customerName throws on the next line, is caught below, and the method
			// rolls back and returns null.
			conn.setAutoCommit(false);
			if (!customerName.equalsIgnoreCase("ims")) {
				customerNameApped = customerName + ".";
			}
			if (!isValidCustomer(customerName, conn)) {
				// An empty response, without RefID, separates a skipped message from a failed one,
				// which returns null.
				return Res; // Since customer not allowed to run
			}
			if (!isValidSite(customerName, siteId, conn)) {
				return Res; // Since customer not allowed to run
			}
			// Rejects a report for an already known system only when both host name and OS name
			// are missing, treating it as a failed WMI collection. A new system with the same gaps
			// continues, with only FQDN and IP logged.
			if (((hostDetails.getStrOriginalHostName() == null || hostDetails.getStrOriginalHostName().length() == 0)
					&& (hostDetails.getStrOsName() == null || hostDetails.getStrOsName().length() == 0))
					&& hostDetails.getnSystemID() > 0) {
				Discovery.logger.info("SystemID \t: " + hostDetails.getnSystemID());
				Discovery.logger.info("FQDN     \t: " + hostDetails.getStrFQDN());
				Discovery.logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());
				Discovery.logger.error(
						"Please Check the WMI service is running in the System : " + hostDetails.getStrIPAddress()
								+ "   SystemID :" + hostDetails.getnSystemID());
				return Res; // Wmi not working properly
			}
			if ((hostDetails.getStrOriginalHostName() == null || hostDetails.getStrOriginalHostName().length() == 0)
					|| (hostDetails.getStrOsName() == null || hostDetails.getStrOsName().length() == 0)) {
				Discovery.logger.info("FQDN     \t: " + hostDetails.getStrFQDN());
				Discovery.logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());
			} else {
				Discovery.logger.info("Host Name\t: " + hostDetails.getStrOriginalHostName());
				Discovery.logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());
				Discovery.logger.info("DHCP Status\t:" + hostDetails.isbDHCPEnabled());
				Discovery.logger.info("OS Name\t\t: " + hostDetails.getStrOsName());
				Discovery.logger.info("Bios serialNo\t: " + hostDetails.getStrBiosSerialNo());
				Discovery.logger.info("Processor ID\t: " + hostDetails.getStrProcessorID());
			}
			MacAssoInfo macIDAssoInfo = new MacAssoInfo();
			String strTempOsCaption = "";
			if (hostDetails.getStrOsCaption() != null) {
				strTempOsCaption = hostDetails.getStrOsCaption();
			}
			// The OS caption is overwritten with the OS name because UpdateDeviceID matches device
			// types against the caption. Only an SSH agent reporting caption "MacOS" keeps it, so
			// the lookup keeps the OS name. Example: collection type 4 with caption "MacOS" keeps
			// "MacOS"; type 1 with caption "MacOS" gets the OS name instead.
			hostDetails.setStrOsCaption(hostDetails.getStrOsName());
			if ((hostDetails.getnCollectionType() == SSH_AGENT_TYPE) && (strTempOsCaption.equalsIgnoreCase("MacOS"))) {
				hostDetails.setStrOsCaption(strTempOsCaption);
			}
			// Category rules must run before UpdateDeviceID, which reads the original category to
			// choose between the general and the category-restricted lookup. Collection types
			// other than 1 and 4 fall back to the WMI rules.
			switch (hostDetails.getnCollectionType()) {
				case WMI_AGENT_TYPE:
					UpdateWMIDeviceCategoryID(hostDetails);
					break;
				case SSH_AGENT_TYPE:
					UpdateSSHDeviceCategoryID(hostDetails);
					break;
				default:
					UpdateWMIDeviceCategoryID(hostDetails);
			}
			// May replace the original category with a server or domain controller category, the
			// mapped category, -1 when nothing matches, or THIN_CLIENT. The values copied into
			// DiscoveryDetails next are the final ones.
			UpdateDeviceID(hostDetails, conn, siteId, customerName);
			DiscoveryDetails.setnDeviceID(hostDetails.getnDeviceID());
			DiscoveryDetails.setnOriginalDeviceCategoryID(hostDetails.getnOriginalDeviceCategoryID());
			// Here Find Manage Node Status Active/ Standby
			nManageNode = GetLicenseValidity(hostDetails, conn, siteId, customerName);
			Discovery.logger.info("UpDateIntoDB::ManageNode status while inserting discovery data  = "
					+ nManageNode);
			// Managed state is 1 or 0 under the license limit and -1 or -2 at or over it,
			// depending on collection status. It is stored as ManageNode, and only 1 lets a new
			// system get a scheduler row and config profile below.
			hostDetails.setnIsManaged(nManageNode);
			// Keep only the first of multiple GateWay IP values
			if (hostDetails.getStrGateWayIP() != null && hostDetails.getStrGateWayIP().length() > 0) {
				// Keeps the first comma-separated token and strips double and single quotes.
				// Example: "\"a\",\"b\"" stores a, and ",x" stores x because StringTokenizer skips
				// empty tokens. A value made only of commas has no token, so nextToken throws and
				// the message rolls back.
				StringTokenizer st = new StringTokenizer(hostDetails.getStrGateWayIP(), ",");
				hostDetails.setStrGateWayIP(st.nextToken());
				hostDetails.setStrGateWayIP(hostDetails.getStrGateWayIP().replace("\"", ""));
				hostDetails.setStrGateWayIP(hostDetails.getStrGateWayIP().replace("'", ""));
				Discovery.logger.trace("GateWay IP\t: " + hostDetails.getStrGateWayIP());
			} else {
				hostDetails.setStrGateWayIP("");
			}
			String strIPAddr = "";
			// Replace a 169.254 (APIPA) address with the first other address of the system
			replaceLinkLocalAddress: {
				// Replacement happens only when the reported address has this prefix and the
				// address list is non-empty. Entries are quote-trimmed, and the first one without
				// the prefix wins. If every entry is link-local, the reported address is kept. A
				// null reported address throws and rolls back the message.
				String strAPIPAFormat = "169.254.";
				if (hostDetails.getStrIPAddress().startsWith(strAPIPAFormat)
						&& hostDetails.getIpAddressVec() != null && hostDetails.getIpAddressVec().size() > 0) {
					for (Iterator iterator = hostDetails.getIpAddressVec().iterator(); iterator.hasNext();) {
						strIPAddr = (String) iterator.next();
						strIPAddr = HostDetails.trimQuotes(strIPAddr);
						if (!strIPAddr.startsWith(strAPIPAFormat)) {
							hostDetails.setStrIPAddress(strIPAddr);
							break replaceLinkLocalAddress;
						}
					}
				}
			}
			// The MAC stored with the system is the one at the same index as the chosen address.
			// It is taken only when the MAC and address lists have equal length; otherwise MacID
			// keeps what a fresh MacAssoInfo returns. The lookup uses List.contains and indexOf,
			// so the address must equal an entry exactly.
			if (hostDetails.getIpAddressVec() != null && hostDetails.getIpAddressVec().size() > 0 && hostDetails.getIpAddressVec()
					.contains(hostDetails.getStrIPAddress())) {
				int nIndex = hostDetails.getIpAddressVec().indexOf(hostDetails.getStrIPAddress());
				// Get Associated IPAddress and MacID
				macIDAssoInfo.setStrIPAddress(hostDetails.getIpAddressVec().get(nIndex));
				if (hostDetails.getMacIDVec() != null && hostDetails.getMacIDVec().size() == hostDetails
						.getIpAddressVec().size()) {
					macIDAssoInfo.setStrMacIDAssociate(hostDetails.getMacIDVec().get(nIndex));
				}
			}
			
			// House Keeping Checks Invalidity in BiosSerialNo
			int nValidBios = checkBiosList(hostDetails.getStrBiosSerialNo(), conn, siteId, customerName);
			// A serial that is blank, all zeros or listed in imsprofilemaster is stored empty. A 0
			// result from a database error is not -1, so that serial is kept.
			if (INVALID_BIOS_NO == nValidBios) {
				hostDetails.setStrBiosSerialNo("");
			}
			
			// System is already discovered
			if (hostDetails.getnSystemID() > 0) {
				// Discovered Earlier
				CheckAndPopulateAgentTraceLog(conn, hostDetails, customerName, siteId);
				// Known system: a trace row may be written first, then ProcessDiscoveryUpdate does
				// the update work and its DiscoveryInfo becomes the result. Jobs are reset only
				// when the host flags it.
				DiscoveryDetails = DiscoveryDetailsThread.ProcessDiscoveryUpdate(hostDetails, hostDetails.getnSystemID(),
						nIsZombie, conn, siteId, customerName, nProbeIDFromMQ);
				if (hostDetails.isbJobResetRequired()) {
					JobProcessor.resetJobs(conn, hostDetails.getnSystemID(), siteId, customerName);
				}
			} else {
				// New System Values to be populated
				bNewDiscovery = true;
				// Defaults used when nothing overrides them. The poll interval stays 86400 if
				// devicecategorypollinterval has no row for this site and category, and
				// nLocalSystemID stays -1 until the insert returns a key.
				int nInventoryPollInterval = 86400;
				int nLocalSystemID = -1;
				int nScriptDel = 0;
				// With automatic schema pull disabled, the new row gets ScriptDel 1. Otherwise
				// configsettings stamps the current time under
				// IS_INVENTORY_SCHEMA_FILLING_REQUIRED and ScriptDel is 0.
				if (DBConnection.IS_INVENTORY_SCHEMA_PULL_AUTO_ENABLED == 0) {
					nScriptDel = 1;
				} else {
					strSQL = "Update configsettings set settingValue = now() where settingkey = "
							+ "'IS_INVENTORY_SCHEMA_FILLING_REQUIRED';";
					try (PreparedStatement pStmt = conn.prepareStatement(strSQL)) {
						pStmt.executeUpdate();
					}
					nScriptDel = 0;
				}
				// Get the InventoryPollInterval from pollinterval table
				strSQL = "select InventoryPollInterval as OutputValue from devicecategorypollinterval where siteid"
						+ " = " + siteId + " and " + "DeviceCategoryID = " + hostDetails
								.getnOriginalDeviceCategoryID();
				// siteId and the category are ints concatenated into the query text, and only the
				// first returned row is read.
				try (PreparedStatement pst = conn.prepareStatement(strSQL)) {
					try (ResultSet rs = pst.executeQuery()) {
						if (rs.next()) {
							nInventoryPollInterval = rs.getInt("OutputValue");
						}
					}
				}
				// SetUserConfigHostName receives the schema prefix and supplies the value for the
				// HostName column. OriginalHostName still stores the name the agent reported.
				GetHostName hostname = new GetHostName();
				hostname.SetUserConfigHostName(hostDetails, conn, customerNameApped);
				// The insert has 27 parameters. SystemStatus is fixed at 1 and DiscoveredTime at
				// now(), and both DeviceCategoryID and OriginalDevicecategoryID receive the
				// original category (parameters 15 and 16).
				strSQL = "Insert into InventoryMaster "
						+ "(SiteID, IPAddress,SystemName,HostName,OriginalHostName,DomainName,MacID,OStype,processorid,"
						+ "BIOSSerialNo,IsDHCPEnabled,DataCollectionType,"
						+ "SystemStatus,ManageNode,defaultgateway,DiscoveredTime," + "DeviceCategoryID,"
						+ "OriginalDevicecategoryID, DeviceID, IsDomainController, IsVirtualMachine, "
						+ "FQDN, IsVPNClient, "
						+ "InventoryPollInterval, AddressWidth, UUID, ScriptDel, Manufacturer, Model)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,1,?,?,now(),?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// The insert and its generated-key read run under the Discovery.class monitor, the
				// same lock GetLicenseValidity holds while counting. Threads in this JVM therefore
				// insert one at a time, and never while another holds that lock.
				synchronized (Discovery.class) {
					try (PreparedStatement pst = conn.prepareStatement(strSQL, Statement.RETURN_GENERATED_KEYS)) {
						pst.setInt(1, siteId);
						pst.setString(2, hostDetails.getStrIPAddress());
						pst.setString(3, hostDetails.getStrSystemName());
						pst.setString(4, hostname.getStrHostName());
						pst.setString(5, hostDetails.getStrOriginalHostName());
						pst.setString(6, hostDetails.getStrDomainName());
						pst.setString(7, macIDAssoInfo.getStrMacIDAssociate());
						pst.setString(8, hostDetails.getStrOsName());
						pst.setString(9, hostDetails.getStrProcessorID());
						pst.setString(10, hostDetails.getStrBiosSerialNo());
						pst.setInt(11, (hostDetails.isbDHCPEnabled() ? 1 : 0));
						pst.setInt(12, hostDetails.getnCollectionType());
						pst.setInt(13, hostDetails.getnIsManaged());
						pst.setString(14, hostDetails.getStrGateWayIP());
						pst.setInt(15, hostDetails.getnOriginalDeviceCategoryID());
						pst.setInt(16, hostDetails.getnOriginalDeviceCategoryID());
						pst.setInt(17, hostDetails.getnDeviceID());
						pst.setInt(18, (hostDetails.isbIsDomainController() ? 1 : 0));
						pst.setInt(19, (hostDetails.isbIsVirtualMachine() ? 1 : 0));
						pst.setString(20, hostDetails.getStrFQDN());
						pst.setInt(21, nIsVPNClient);
						pst.setInt(22, nInventoryPollInterval);
						pst.setInt(23, hostDetails.getnAddressWidth());
						pst.setString(24, hostDetails.getStrUUID());
						pst.setInt(25, nScriptDel);
						pst.setString(26, hostDetails.getStrManufacturer());
						pst.setString(27, hostDetails.getStrModel());
						pst.executeUpdate();
						try (ResultSet rs = pst.getGeneratedKeys()) {
							if (rs.next()) {
								nLocalSystemID = rs.getInt(1);
							}
						}
					}
				}
				// Every follow-on row needs the generated SystemID, so all of them are skipped
				// when none came back. PopulateTimerInfo further down sits outside this check and
				// still runs with the system ID DiscoveryDetails holds.
				if (nLocalSystemID > 0) {
					DiscoveryDetails.setnSystemID(nLocalSystemID);
					// Multisite feature changes start
					if (DBConnection.nSiteID > 1) {
						// Multisite install (DBConnection.nSiteID above 1): the same insert is
						// rebuilt as literal SQL with the explicit SystemID, then stored rather
						// than executed, under OperationType 1. Strings pass through
						// escapeSqlLiteral and booleans appear as true or false. A null string is
						// appended by StringBuilder as the text null, inside the quotes.
						StringBuilder query = new StringBuilder();
						query.append("INSERT into InventoryMaster ")
								.append("(SiteID, SystemID,IPAddress,SystemName,HostName,OriginalHostName,")
								.append("DomainName,MacID,OStype,processorid,BIOSSerialNo,IsDHCPEnabled,DataCollectionType,")
								.append("SystemStatus,ManageNode,defaultgateway,DiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,")
								.append("IsDomainController,IsVirtualMachine,FQDN,IsVPNClient,InventoryPollInterval, AddressWidth, UUID, ScriptDel, Manufacturer, Model)")
								.append(" values ").append("(").append(siteId).append(",").append(nLocalSystemID)
								.append(",'").append(escapeSqlLiteral(hostDetails.getStrIPAddress())).append("','")
								.append(escapeSqlLiteral(hostDetails.getStrSystemName())).append("','")
								.append(escapeSqlLiteral(hostname.getStrHostName()))
								.append("','").append(escapeSqlLiteral(hostDetails.getStrOriginalHostName())).append("','")
								.append(escapeSqlLiteral(hostDetails.getStrDomainName())).append("','")
								.append(escapeSqlLiteral(macIDAssoInfo.getStrMacIDAssociate())).append("','")
								.append(escapeSqlLiteral(hostDetails.getStrOsName())).append("','")
								.append(escapeSqlLiteral(hostDetails.getStrProcessorID())).append("','")
								.append(escapeSqlLiteral(hostDetails.getStrBiosSerialNo())).append("',")
								.append(hostDetails.isbDHCPEnabled()).append(",")
								.append(hostDetails.getnCollectionType()).append(",1,")
								.append(hostDetails.getnIsManaged()).append(",'")
								.append(escapeSqlLiteral(hostDetails.getStrGateWayIP()))
								.append("',").append("now(),").append(hostDetails.getnOriginalDeviceCategoryID())
								.append(",").append(hostDetails.getnOriginalDeviceCategoryID())
								.append(",").append(hostDetails.getnDeviceID()).append(",")
								.append(hostDetails.isbIsDomainController()).append(",")
								.append(hostDetails.isbIsVirtualMachine()).append(",'")
								.append(escapeSqlLiteral(hostDetails.getStrFQDN()))
								.append("',").append(nIsVPNClient).append(",").append(nInventoryPollInterval)
								.append(", ").append(hostDetails.getnAddressWidth()).append(",'")
								.append(escapeSqlLiteral(hostDetails.getStrUUID())).append("',").append(nScriptDel).append(",'")
								.append(escapeSqlLiteral(hostDetails.getStrManufacturer()))
								.append("','").append(escapeSqlLiteral(hostDetails.getStrModel())).append("');");
						strSQL = query.toString();
						try (PreparedStatement pst = conn.prepareStatement("insert into " + "inventorymasteroperations"
								+ " (SiteID, SystemID, OperationType, Statement, OpertionTime)" + " values "
								+ "( ?,?,1,?,now()) ");) {
							pst.setInt(1, siteId);
							pst.setInt(2, DiscoveryDetails.getnSystemID());
							pst.setString(3, strSQL);
							pst.execute();
						}
						// Record the stored procedure call that updates the Rolebasedsystems table
						strSQL = "Call Rolebasedsystemsaddition(" + DiscoveryDetails.getnSystemID() + ", " + siteId
								+ ", 1);";
						// Records the role-based systems procedure call as text with operation
						// type 6. Like the insert text above, it is stored here, not called.
						try (PreparedStatement pst = conn.prepareStatement("insert into inventorymasteroperations "
								+ "(SiteID, SystemID, OperationType, Statement, OpertionTime)" + " values "
								+ "( ?,?,?,?,now())")) {
							pst.setInt(1, siteId);
							pst.setInt(2, DiscoveryDetails.getnSystemID());
							pst.setInt(3, DiscoveryEngine.RECORD_DYNAMIC_AGENT_DISCOVERY_OPERATION);
							pst.setString(4, strSQL);
							pst.execute();
						}
					}
					// Multisite feature changes complete
					// Update PingCollection Details
					try (PreparedStatement pst = conn.prepareStatement(
							"SELECT count(siteID) as OutputValue FROM PingCollectionDetails WHERE SiteID = " + "?"
									+ " and " + "Systemid = " + "?")) {
						// Ping row: if none exists for this system, one is inserted, but only
						// after confirming the InventoryMaster row is visible. If one exists, its
						// response and attempt times are refreshed and ReversePingStatus is
						// cleared.
						pst.setInt(1, siteId);
						pst.setInt(2, DiscoveryDetails.getnSystemID());
						try (ResultSet rs = pst.executeQuery()) {
							if (rs.next()) {
								if (rs.getInt("OutputValue") == 0) {
									// Insert
									try (PreparedStatement pst2 = conn.prepareStatement(
											"SELECT count(siteID) as OutputValue FROM InventoryMaster WHERE SiteID = "
													+ "?" + " and " + "Systemid = " + "?")) {
										pst2.setInt(1, siteId);
										pst2.setInt(2, DiscoveryDetails.getnSystemID());
										try (ResultSet rs2 = pst2.executeQuery()) {
											if (rs2.next()) {
												if (rs2.getInt("OutputValue") != 0) {
													// Get the PingInterval Timer from PollInterval Table
													int nPingPollInterval = 900;
													int nDeadNodeTimeInterval = 30;
													try (PreparedStatement pst3 = conn.prepareStatement(
															"select PingCollectionPollInterval, DeadNodeTimeInterval"
																	+ " from devicecategorypollinterval where siteid"
																	+ " = " + "?" + " and " + "DeviceCategoryID = "
																	+ "?");) {
														pst3.setInt(1, siteId);
														pst3.setInt(2, hostDetails.getnOriginalDeviceCategoryID());
														try (ResultSet rs3 = pst3.executeQuery()) {
															if (rs3.next()) {
																nPingPollInterval = rs3
																		.getInt("PingCollectionPollInterval");
																nDeadNodeTimeInterval = rs3
																		.getInt("DeadNodeTimeInterval");
															}
														}
													}
													
													// Times are formatted by the JVM in its default time
													// zone and stored as strings, unlike the now()
													// columns set by the database server.
													SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:"
															+ "ss");
													Date now = new Date();
													String strDate = sdfDate.format(now);
													// Insert into pingcollectiondetails
													try (PreparedStatement pst3 = conn.prepareStatement(
															"Insert into PingCollectionDetails "
																	+ "(SiteID, SystemID, LastResponseTime, DeleteNodeResetTime, "
																	+ "PingCollectionPollInterval, DeadNodeTimeInterval)" + " values"
																	+ " ( " + "?" + ", " + "?" + ", " + "?" + ", " + "?"
																	+ ", " + "?" + ", " + "?" + ")");) {
														// LastResponseTime and DeleteNodeResetTime start at
														// the same instant. The new row is then recorded as
														// a ping insert operation, which only has effect for
														// "ims" on sites other than 1.
														pst3.setInt(1, siteId);
														pst3.setInt(2, DiscoveryDetails.getnSystemID());
														pst3.setString(3, strDate);
														pst3.setString(4, strDate);
														pst3.setInt(5, nPingPollInterval);
														pst3.setInt(6, nDeadNodeTimeInterval);
														pst3.execute();
														UpdateInventoryMasterOperation(
																RECORD_PING_INSERT_OPERATION,
																DiscoveryDetails.getnSystemID(), conn, siteId,
																customerName);
													}
												}
											}
										}
									}
								} else {
									// Update
									SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// Refreshing an existing ping row uses one timestamp for both
									// LastResponseTime and PingCollectionAttemptTime, then records
									// it as a ping update operation.
									Date now = new Date();
									String strDate = sdfDate.format(now);
									try (PreparedStatement pst2 = conn.prepareStatement(
											"update pingcollectiondetails set LastResponseTime =?" + ","
													+ " PingCollectionAttemptTime = ?, ReversePingStatus = 0 where "
													+ "siteid = ? and systemid = ?");) {
										pst2.setString(1, strDate);
										pst2.setString(2, strDate);
										pst2.setInt(3, siteId);
										pst2.setInt(4, DiscoveryDetails.getnSystemID());
										pst2.execute();
										UpdateInventoryMasterOperation(RECORD_PING_UPDATE_OPERATION,
												DiscoveryDetails.getnSystemID(), conn, siteId, customerName);
									}
								}
							}
						}
					}
					
					// InventorySchedulerMapping
					try (PreparedStatement pst = conn.prepareStatement(
							"SELECT count(siteid) as OutputValue FROM inventoryschedulerdatatable WHERE SiteID = " + "?"
									+ " and " + "Systemid = " + "?")) {
						// Scheduler setup happens only for a managed system (nManageNode 1) that
						// has no inventoryschedulerdatatable row yet. Unmanaged or over-license
						// systems get no config profile here.
						pst.setInt(1, siteId);
						pst.setInt(2, DiscoveryDetails.getnSystemID());
						try (ResultSet rs = pst.executeQuery()) {
							if (rs.next()) {
								if ((rs.getInt("OutputValue") == 0) && (nManageNode == 1)) {
									// Get Config ProfileID
									try (PreparedStatement pst2 = conn.prepareStatement(
											"select GetConfigProfileIDAndPopulate_Isdt(1,?,?,?)");) {
										// The database function receives 1, the site, the system
										// and the collection type, and returns the profile ID as
										// text in its first column.
										pst2.setInt(1, siteId);
										pst2.setInt(2, DiscoveryDetails.getnSystemID());
										pst2.setInt(3, hostDetails.getnCollectionType());
										try (ResultSet rs2 = pst2.executeQuery()) {
											if (rs2.next()) {
												strConfigID = rs2.getString(1);
											}
											// Non-empty text must be a number, because
											// Integer.parseInt throws otherwise and the whole
											// message rolls back.
											if (strConfigID.length() > 0) {
												// Update Config Profile ID
												try (PreparedStatement pst3 = conn.prepareStatement(
														"UPDATE InventoryMaster SET ConfigProfileID = ? "
																+ " where SiteID = ? and systemid = ?");) {
													pst3.setInt(1, Integer.parseInt(strConfigID));
													pst3.setInt(2, siteId);
													pst3.setInt(3, DiscoveryDetails.getnSystemID());
													pst3.executeUpdate();
												}
											} else {
												/**
												 * No profile Associated with the node Use the Default profile
												 */
												try (PreparedStatement pst3 = conn.prepareStatement(
														"UPDATE InventoryMaster SET ConfigProfileID = 1 "
																+ " where SiteID = ? and systemid = ?");) {
													// Profile 1, the same value as DEFAULT_PROFILE_ID,
													// is written when the function returns empty text.
													pst3.setInt(1, siteId);
													pst3.setInt(2, DiscoveryDetails.getnSystemID());
													pst3.executeUpdate();
												}
											}
											// Records the profile assignment as an inventory
											// update operation.
											UpdateInventoryMasterOperation(RECORD_INVENTORY_UPDATE_OPERATION,
													DiscoveryDetails.getnSystemID(), conn, siteId, customerName);
										}
									}
								}
							}
						}
					}
					// / Update into DC system Mapping Table
					int nProbeID = 1;
					// Probe ID order: a local probe ID of 1 with a non-ims customer asks
					// DBConnection for the virtual probe ID. Otherwise a nonzero probe ID from the
					// message wins, then the local probe ID. Example: local 1, customer ims,
					// message 5 gives 5; local 3, message 0 gives 3.
					if ((DBConnection.nProbeID == 1) && (!customerName.equalsIgnoreCase("ims"))) {
						/**
						 * If virtual probe built, obtain virtual probe DCID from db
						 */
						nProbeID = DBConnection.GetVirtualProbeID(customerName, conn);
					} else if (nProbeIDFromMQ != 0) {
						nProbeID = nProbeIDFromMQ;
					} else {
						nProbeID = DBConnection.nProbeID;
					}
					// Maps the system to the chosen probe with IsCustomPoller, MappedBy and RuleID
					// all 0, and both time columns from now().
					try (PreparedStatement pst = conn.prepareStatement("insert into dcsystemmapping"
							+ " (SiteID, SystemID, DCID, IsCustomPoller, MappedTime, MappedBy, RuleID, TimePeriod)"
							+ " values " + "( ?,?,?, 0, now(), 0, 0, now())");) {
						pst.setInt(1, siteId);
						pst.setInt(2, DiscoveryDetails.getnSystemID());
						pst.setInt(3, nProbeID);
						pst.execute();
					}
					Discovery.logger.info(
							"Sending Signal for Inventory Collection, SystemID :: " + DiscoveryDetails.getnSystemID());
					StringBuilder queryBuilder = new StringBuilder();
					// Inserts one acknowledgement row per lookuptablesdetail value above 1 in
					// table 136, with AgentType set by the CASE. Values 2-21 and 31-32 give 1,
					// 22-27 give 2, 28 gives 3, and 29-30 give 4. Any other value gets NULL,
					// because the CASE has no ELSE.
					queryBuilder.append("INSERT INTO agent_xmpp_ackdetail(SiteID,SystemID,VALUE,AgentType) ")
							.append("SELECT  ? ,? ,VALUE,CASE ").append("WHEN VALUE BETWEEN 2 AND 21 THEN 1 ")
							.append("WHEN VALUE BETWEEN 22 AND 27 THEN 2 ").append("WHEN VALUE =28 THEN 3 ")
							.append("WHEN VALUE BETWEEN 29 AND 30 THEN 4 ").append(
									"WHEN VALUE BETWEEN 31 AND 32 THEN 1 END AS AgentType ")
							.append("FROM lookuptablesdetail WHERE tableid =136 AND VALUE > 1");
					strSQL = queryBuilder.toString();
					Discovery.logger.trace("Query to Populate agent_xmpp_ackdetail :: " + strSQL);
					try (PreparedStatement pst = conn.prepareStatement(strSQL);) {
						pst.setInt(1, siteId);
						pst.setInt(2, DiscoveryDetails.getnSystemID());
						pst.execute();
					}
				}
				// TimerProfile Table Updation
				PopulateTimerInfo(DiscoveryDetails.getnSystemID(), conn, siteId, customerName);
			}
			
			/* Check Linux Discovery , If its linux, Update the OSID in config Table */
			if (hostDetails.getnDeviceID() == LINUX_FLAVOUR) {
				// Runs for new and known systems alike when the resolved device ID equals
				// LINUX_FLAVOUR. UpdateLinuxOSID swallows its own errors, so a bad flavour never
				// rolls back discovery.
				UpdateLinuxOSID(conn, DiscoveryDetails.getnSystemID(), hostDetails.getStrLinuxDistribution(),
						customerName, siteId);
			}
			
			// ///////////////////////Capability Details//////////////////////
			DiscoveryDetailsThread.PopulateAgentJobs(DiscoveryDetails.getnSystemID(), conn, siteId, customerName,
					hostDetails.getnCollectionType());
			// Agent version, location, asset tag and installer details are stored against the
			// final system ID on both paths.
			imsAgentDetails objInfo = new imsAgentDetails(hostDetails.getStrVersion(), hostDetails.getStrLocation(),
					hostDetails.getStrAgentAssetTag(), DiscoveryDetails.getnSystemID(), hostDetails.getnIsMSIAgent(),
					hostDetails.getnAgentInstallerType());
			AgentInfo.updateAgentInfo(objInfo, conn, siteId, customerName);
			// The returned master agent ID is included in the JSON written to Agent_Data_Details.
			int nMasterAgentID = AgentInfo.UpdateMasterAgent(hostDetails.getStrIPAddress(), DiscoveryDetails
					.getnSystemID(), conn, siteId, customerName);
			// Master agent info update
			if ((hostDetails.isbJobResetRequired()) && (hostDetails.getStrMasterAgentConnectivityStatusDescription()
					!= null)) {
				// Connectivity status is written only when a job reset was requested and a
				// description is present.
				MasterAgentStatus objMasterAgentStatus = new MasterAgentStatus();
				objMasterAgentStatus.setnMasterConnectivityStatus(hostDetails.getnMasterAgentConnectivityStatus());
				objMasterAgentStatus.setStrErrorDescription(hostDetails
						.getStrMasterAgentConnectivityStatusDescription());
				JobProcessor.updateMasterAgentConnectivityStatus(conn, objMasterAgentStatus, DiscoveryDetails
						.getnSystemID(), siteId, customerName);
			}
			// Jackson serialises this DiscoveryInfo through its getters, and the resulting JSON
			// text is what UpdateDiscoveryData stores.
			DiscoveryInfo Info = new DiscoveryInfo(DiscoveryDetails.getnSystemID(), DiscoveryDetails.getnDeviceID(),
					DiscoveryDetails.getnOriginalDeviceCategoryID(), nMasterAgentID);
			ObjectMapper mapper = new ObjectMapper();
			String StrData = mapper.writeValueAsString(Info);
			// hostDetails' SystemID, 0 or less for a new system, selects insert versus update.
			// Info's SystemID is the key actually written.
			UpdateDiscoveryData(conn, strGUID, StrData, hostDetails.getnSystemID(), Info.getnSystemID(), siteId,
					customerName);
			Res.setStrRefID(strGUID);
			// The only commit. A path reaches it only after every write for the message has
			// succeeded.
			conn.commit();
			return Res;
		} catch (Exception exe) {
			// Logs the raw message before the exception. After the rollback the method falls
			// through to return null.
			Discovery.logger.error("DiscoveryConsumer :: Processing failed for message ====> " + strOrgData);
			Discovery.logger.error("Exception in Discover to Sapphire" + exe.getMessage(), exe);
			// rollback can itself throw SQLException, which then propagates to the caller after
			// the finally block runs.
			conn.rollback();
		} finally {
			// Restores auto-commit. Under JDBC, switching it on during an open transaction commits
			// that transaction, which applies to the early returns.
			conn.setAutoCommit(true);
		}
		return null;
	}
	
	/**
	 * Computes the host's managed state under the Discovery.class lock. With a limit of -2 nothing
	 * is counted: COMPLETE gives 1 and anything else 0. Otherwise the site's InventoryMaster rows
	 * with isVPNClient 1 and managenode 0 or 1 are counted. Below the limit, COMPLETE gives 1 and
	 * INCOMPLETE 0; at or above it, -1 and -2. Example: limit 50, count 49, COMPLETE gives 1;
	 * count 50 gives -1.
	 */
	int GetLicenseValidity(HostDetails hostDetails, Connection conn, int siteId, String customerName) throws SQLException {
		int nManageNode = 0;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		int nLicenseCnt_getdata = -1;
		int nLicenseCount = 0;
		// Bound as the key argument of AES_DECRYPT when reading the stored license value.
		String strEncrypted = "LICENSE_KEY_PLACEHOLDER";
		
		try {
			synchronized (Discovery.class) {
				if ((DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER)
						|| (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_WRAPPER)
						|| (DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER)
				) {
					pStmt = conn.prepareStatement(
							"SELECT cast(AES_DECRYPT(LInfo," + "?" + ") as char) as Outputvalue FROM GetData "
									+ "WHERE siteid = " + "?" + " AND moduleid = 13;");
					pStmt.setString(1, strEncrypted);
					pStmt.setInt(2, siteId);
					rs = pStmt.executeQuery();
					if (rs.next()) {
						// The decrypted text is read with getInt. No GetData row leaves the limit
						// at -1, and a NULL from AES_DECRYPT reads as 0 under JDBC rules. Either
						// way every count is at or above the limit, so the result is -1 or -2.
						nLicenseCnt_getdata = rs.getInt("OutputValue");
					}
					rs.close();
					pStmt.close();
					if (nLicenseCnt_getdata != -2) {
						pStmt = conn.prepareStatement("SELECT count(*) as Outputvalue FROM InventoryMaster WHERE "
								+ "SiteID = " + "?" + " and isVPNClient = 1 and managenode in (0,1)");
						pStmt.setInt(1, siteId);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							nLicenseCount = rs.getInt("OutputValue");
							// For a new system the count does not include it, since its insert
							// comes later. A known system whose row has managenode 0 or 1 counts
							// itself.
							if ((nLicenseCount < nLicenseCnt_getdata) && (hostDetails.getnCollectionStatus()
									== DiscoveryEngine.COMPLETE)) {
								nManageNode = 1;
							} else if ((nLicenseCount < nLicenseCnt_getdata) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.INCOMPLETE)) {
								nManageNode = 0;
							} else if ((nLicenseCount >= nLicenseCnt_getdata) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.COMPLETE)) {
								nManageNode = -1;
							} else if ((nLicenseCount >= nLicenseCnt_getdata) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.INCOMPLETE)) {
								nManageNode = -2;
							}
						}
						rs.close();
						pStmt.close();
					} else if (nLicenseCnt_getdata == -2) {
						
						if (hostDetails.getnCollectionStatus() == DiscoveryEngine.COMPLETE) {
							nManageNode = 1;
						} else {
							Discovery.logger.debug("HOST Got Collection Status as Incomelete " + hostDetails
									.getStrBiosSerialNo());
							nManageNode = 0;
						}
					}
				} else {
					// Same counting rule as the MSP branch, compared against the static limit
					// instead of the GetData value.
					if (g_nLicenceCnt != -2) {
						pStmt = conn.prepareStatement("SELECT count(*) as Outputvalue FROM InventoryMaster WHERE "
								+ "SiteID = " + "?" + " and isVPNClient = 1 and managenode in (0,1)");
						pStmt.setInt(1, siteId);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							nLicenseCount = rs.getInt("OutputValue");
							if ((nLicenseCount < DiscoveryEngine.g_nLicenceCnt) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.COMPLETE)) {
								nManageNode = 1;
							} else if ((nLicenseCount < DiscoveryEngine.g_nLicenceCnt) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.INCOMPLETE)) {
								nManageNode = 0;
							} else if ((nLicenseCount >= DiscoveryEngine.g_nLicenceCnt) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.COMPLETE)) {
								nManageNode = -1;
							} else if ((nLicenseCount >= DiscoveryEngine.g_nLicenceCnt) && (hostDetails
									.getnCollectionStatus() == DiscoveryEngine.INCOMPLETE)) {
								nManageNode = -2;
							}
						}
						rs.close();
						pStmt.close();
					} else if (DiscoveryEngine.g_nLicenceCnt == -2) {
						if (hostDetails.getnCollectionStatus() == DiscoveryEngine.COMPLETE) {
							nManageNode = 1;
						} else {
							Discovery.logger.debug("HOST Got Collection Status as Incomelete " + hostDetails
									.getStrBiosSerialNo());
							nManageNode = 0;
						}
					}
				}
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
		return nManageNode;
	}
	
	/**
	 * Classifies a BIOS serial. It returns INVALID_BIOS_NO when the serial is empty after removing
	 * every '0' character, or when imsprofilemaster has a TableId 18 profile with that exact name
	 * for the site, and VALID_BIOS_NO otherwise. Example: "0000" becomes "" and is invalid without
	 * a query; "00A0" becomes "A" and goes to the lookup. SQLException returns 0, and a null
	 * serial throws NullPointerException to the caller.
	 */
	int checkBiosList(String strBiosSerialNo, Connection conn, int siteId, String customerName) {
		int nRetVal = INVALID_BIOS_NO;
		int nResult = 0;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			// Check for only zero strings
			String strBiosDst = strBiosSerialNo;
			strBiosDst = strBiosDst.replace("0", "");
			int nLen = strBiosDst.length();
			if (nLen <= 0) {
				return INVALID_BIOS_NO;
			}
			// The lookup compares the original serial, zeros included, against ProfileName.
			pStmt = conn.prepareStatement("SELECT count(*) as OutputValue FROM imsprofilemaster WHERE SiteID = "
					+ "?" + " and TableId = 18 and ProfileName = " + "?");
			pStmt.setInt(1, siteId);
			pStmt.setString(2, strBiosSerialNo);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				nRetVal = rs.getInt("OutputValue");
			}
			rs.close();
			pStmt.close();
			// Any matching row, whatever the count, marks the serial invalid.
			if (nRetVal != 0) {
				// This BiosSerialNo is invalid
				nResult = INVALID_BIOS_NO;
			} else {
				nResult = VALID_BIOS_NO;
			}
		} catch (SQLException e) {
			Discovery.logger.error("Exception while retriving Bios list" + e.getMessage(), e);
			return 0;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
		return nResult;
	}
	
	/**
	 * Resolves the host's device ID, OS name and original category from devicetypes joined with
	 * inventorydevicetypemapping, matching model strings found inside the OS caption. A
	 * thin-client template may then override the category. The query used depends on the OS name
	 * and on the category set by the WMI or SSH helper. A failed lookup sets device ID and
	 * category to -1, and a null OS name skips every lookup.
	 */
	void UpdateDeviceID(HostDetails phostDetails, Connection conn, int siteId, String customerName)
			throws SQLException {
		int nModel = -1;
		StringBuilder strSQL = new StringBuilder();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Descending DeviceID order only for WMI collection
		String strOrder = "DESC";
		// Only WMI collection (type 1) breaks ties on deviceid descending, picking the highest ID.
		// Other types sort ascending by default.
		if (phostDetails.getnCollectionType() != 1) {
			strOrder = "";
		}
		try {
			// ////////////////////////////////////////////////////////
			// Get the Deviceid and Categoryid
			// 1. Check Model Contains server / domain controller
			// 2. If not get the DeviceID and CategoryID From DeviceTypes
			// ///////////////////////////////////////////////////////
			if (phostDetails.getStrOsName() != null) {
				// A case-sensitive "Server" in the OS name selects domain controller or server as
				// the lookup category. The host's original category is overwritten with it unless
				// it is laptop or virtual.
				if (phostDetails.getStrOsName().contains("Server")) {
					// check Domain Controller
					if (phostDetails.isbIsDomainController()) {
						nModel = DiscoveryEngine.DOMAIN_CONTROLLER_CATEGORYID;
						// Update Original CategoryID
						if ((phostDetails.getnOriginalDeviceCategoryID() != DiscoveryEngine.LAPTOP_CATEGORYID)
								&& (phostDetails.getnOriginalDeviceCategoryID()
										!= DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID)) {
							phostDetails.setnOriginalDeviceCategoryID(
									DiscoveryEngine.DOMAIN_CONTROLLER_CATEGORYID);
						}
					} else {
						nModel = DiscoveryEngine.SERVER_CATEGORYID;
						// Update Original CategoryID
						if ((phostDetails.getnOriginalDeviceCategoryID() != DiscoveryEngine.LAPTOP_CATEGORYID)
								&& (phostDetails.getnOriginalDeviceCategoryID()
										!= DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID)) {
							phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.SERVER_CATEGORYID);
						}
					}
				}
				
				// check for Server
				if ((nModel != DiscoveryEngine.SERVER_CATEGORYID) && (nModel
						!= DiscoveryEngine.DOMAIN_CONTROLLER_CATEGORYID)) {
					// General Case
					if ((phostDetails.getnOriginalDeviceCategoryID() != DiscoveryEngine.LAPTOP_CATEGORYID) && (
							phostDetails.getnOriginalDeviceCategoryID() != DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID)
							&& (phostDetails.getnOriginalDeviceCategoryID() != DiscoveryEngine.WORKSTATION_CATEGORYID)) {
						// General case: any device type whose model text occurs in the caption
						// qualifies, ordered by how much caption remains past the model's length.
						// Example: caption "ABC Pro X" (9 characters) with models "ABC" (remainder
						// 6) and "ABC Pro" (remainder 2) picks "ABC Pro". Ties go to the remainder
						// text, then deviceid in strOrder. Device ID and category both come from
						// the match.
						strSQL.append("select dt.deviceid, idm.devicecategoryid, dt.description from devicetypes "
								+ "dt, inventorydevicetypemapping idm where instr(?,model) > 0 and dt.deviceid = idm"
								+ ".deviceid order by length(substring(?,length(model)+1)), substring(?,length(model"
								+ ")+1),deviceid " + strOrder +
								" LIMIT 1");
						Discovery.logger.trace("General Case " + strSQL);
						pStmt = conn.prepareStatement(strSQL.toString());
						pStmt.setString(1, phostDetails.getStrOsCaption());
						pStmt.setString(2, phostDetails.getStrOsCaption());
						pStmt.setString(3, phostDetails.getStrOsCaption());
						rs = pStmt.executeQuery();
						if (rs.next()) {
							phostDetails.setnDeviceID(rs.getInt("deviceid"));
							phostDetails.setnOriginalDeviceCategoryID(rs.getInt("devicecategoryid"));
							// For MacOS agents the OS name stays MacOS
							if ((phostDetails.getStrOsCaption() != null) && (!phostDetails.getStrOsCaption()
									.equals("MacOS"))) {
								// The OS name becomes the device description unless the caption is
								// exactly "MacOS". The comparison is case-sensitive, so "macos"
								// still gets the description.
								phostDetails.setStrOsName(rs.getString("description"));
							}
						} else {
							// set the Deviceid and CategoryID to unknown
							phostDetails.setnDeviceID(-1);
							// No match sets both values to -1, and the thin-client check below may
							// still set THIN_CLIENT.
							phostDetails.setnOriginalDeviceCategoryID(-1);
						}
						rs.close();
						pStmt.close();
					} else {
						// Laptop or Virtual Machine
						Discovery.logger.trace("Laptop/VirtualMachine/Workstation Case " + strSQL);
						// Laptop, virtual and workstation case: the same containment match,
						// restricted to the host's current category, which is kept. A match always
						// replaces the OS name, even for caption "MacOS".
						strSQL.append("select dt.deviceid, dt.description from devicetypes dt, inventorydevicetypem"
								+ "apping idm where instr(?,model) > 0 and dt.deviceid = idm.deviceid and idm"
								+ ".devicecategoryid = ? order by length(substring(?,length(model)+1)), substring(?"
								+ ",length(model)+1),deviceid " + strOrder +
								" LIMIT 1");
						pStmt = conn.prepareStatement(strSQL.toString());
						pStmt.setString(1, phostDetails.getStrOsCaption());
						pStmt.setInt(2, phostDetails.getnOriginalDeviceCategoryID());
						pStmt.setString(3, phostDetails.getStrOsCaption());
						pStmt.setString(4, phostDetails.getStrOsCaption());
						rs = pStmt.executeQuery();
						if (rs.next()) {
							phostDetails.setnDeviceID(rs.getInt("deviceid"));
							phostDetails.setStrOsName(rs.getString("description"));
						} else {
							// set the Deviceid and CategoryID to unknown
							phostDetails.setnDeviceID(-1);
							phostDetails.setnOriginalDeviceCategoryID(-1);
						}
						rs.close();
						pStmt.close();
					}
				} else {
					// Server or Domain Server
					strSQL.append("select dt.deviceid, dt.description from devicetypes dt, inventorydevicetypem"
							+ "apping idm where instr(?,model) > 0 and dt.deviceid = idm.deviceid and idm"
							+ ".devicecategoryid = ? order by length(substring(?,length(model)+1)), substring(?,"
							+ "length(model)+1),deviceid " + strOrder +
							" LIMIT 1");
					// Server and domain controller case: the match is restricted to nModel, and on
					// success the category set above is kept.
					pStmt = conn.prepareStatement(strSQL.toString());
					pStmt.setString(1, phostDetails.getStrOsCaption());
					pStmt.setInt(2, nModel);
					pStmt.setString(3, phostDetails.getStrOsCaption());
					pStmt.setString(4, phostDetails.getStrOsCaption());
					rs = pStmt.executeQuery();
					Discovery.logger.trace("Server/DomainController Case " + strSQL);
					if (rs.next()) {
						phostDetails.setnDeviceID(rs.getInt("deviceid"));
						phostDetails.setStrOsName(rs.getString("description"));
					} else {
						// set the Deviceid and CategoryID to unknown
						phostDetails.setnDeviceID(-1);
						phostDetails.setnOriginalDeviceCategoryID(-1);
					}
					rs.close();
					pStmt.close();
				}
			}
			// Runs after every branch, including a null OS name. IsThinClient returns 1 or -1, so
			// only a template match changes the category.
			int nRet = IsThinClient(phostDetails.getStrManufacturer(), phostDetails.getStrModel(), conn,
					customerName);
			if (nRet > 0) {
				phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.THIN_CLIENT);
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}
	
	/**
	 * Records a freshly written row as literal SQL text in inventorymasteroperations, one row per
	 * site, system and operation type, replacing any earlier text for that key. It acts only for
	 * the "ims" customer on sites other than 1. The row is read back on the caller's connection,
	 * so it must already be written in the current transaction. A missing row or an unknown
	 * operation type stores nothing.
	 */
	public static void UpdateInventoryMasterOperation(int nOperationType, int nSystemID, Connection conn, int siteId,
			String customerName) throws SQLException {
		if (!customerName.equalsIgnoreCase("ims")) {
			return;
		}
		PreparedStatement pStmt = null;
		ResultSet SelectRs = null;
		try {
			if (siteId == 1) {
				return;
			}
			StringBuilder selectQuery = new StringBuilder();
			StringBuilder strSQLQuery = new StringBuilder();
			switch (nOperationType) {
				case RECORD_INVENTORY_INSERT_OPERATION:
					// Insert text: every column is quoted as a string literal, numbers included. A
					// NULL column becomes the quoted text null, because escapeSqlLiteral passes
					// null through and StringBuilder appends it as null.
					selectQuery.append(
							"Select IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,SystemName,DomainNam"
									+ "e,MacID,ProcessorID," + "DataCollectionType,SystemStatus,"
									+ "DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,"
									+ "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,"
									+ "OSType,IsIntelAMT,IntelAMTErrDesc,IntelAMTDataCollectionTime,"
									+ "IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,"
									+ "DefaultGateway,DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,"
									+ "OriginalDevicecategoryID,DeviceID,IsDomainController,"
									+ "IsVirtualMachine,IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,"
									+ "BIOSSerialNo,FQDN,ISVPNClient,AddressWidth, ConfigProfileID, UserMappedProfile"
									+ " from inventorymaster where siteid = " + "?" + " and systemID = ?");
					
					pStmt = conn.prepareStatement(selectQuery.toString());
					pStmt.setInt(1, siteId);
					pStmt.setInt(2, nSystemID);
					SelectRs = pStmt.executeQuery();
					if (SelectRs.next()) {
						strSQLQuery.append("insert into inventorymaster (SiteID,SystemID,IPAddress,HostName,"
								+ "OriginalHostName,HostNameUpdateStatus,SystemName,DomainName,MacID,"
								+ "ProcessorID,DataCollectionType,SystemStatus,"
								+ "DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,"
								+ "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,"
								+ "OSType,IsIntelAMT,IntelAMTErrDesc,IntelAMTDataCollectionTime,"
								+ "IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,"
								+ "DefaultGateway,DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,"
								+ "OriginalDevicecategoryID,DeviceID,IsDomainController,IsVirtualMachine,"
								+ "IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,BIOSSerialNo,"
								+ "FQDN,ISVPNClient,AddressWidth, ConfigProfileID, UserMappedProfile"
								+ ") values (").append(siteId).append(", ").append(nSystemID).append(", '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IPAddress"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("HostName"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("OriginalHostName"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("SystemName"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("DomainName"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("MacID"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("ProcessorID"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionType"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("SystemStatus"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionStatus"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("DataCollectionAttemptTime"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionTime"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("ErrorDescription"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ConfigPoll"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("InventoryPollInterval"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ManageNode"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("OSType"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsIntelAMT"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("IntelAMTErrDesc"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("IntelAMTDataCollectionAttemptTime"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DefaultGateway"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("DiscoveredTime"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("LatestDiscoveredTime"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("DeviceCategoryID"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("OriginalDevicecategoryID"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("DeviceID"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsDomainController"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("IsVirtualMachine"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsDeviceBootEnable"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("InventoryDataCollectionStatus"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ScriptDel"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("BIOSSerialNo"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("FQDN"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("ISVPNClient"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("AddressWidth"))).append("', '")
								.append(escapeSqlLiteral(SelectRs.getString("ConfigProfileID"))).append("', '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("UserMappedProfile"))).append("');");
					}
					SelectRs.close();
					pStmt.close();
					break;
				case RECORD_INVENTORY_UPDATE_OPERATION:
					// Update text carries the same columns as assignments, with siteID and
					// systemID appended as numbers in the WHERE clause.
					selectQuery.append(
							"Select OSType,IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,"
									+ "SystemName,DomainName,MacID," + "ProcessorID,DataCollectionType,SystemStatus,"
									+ "DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime,"
									+ "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,"
									+ "IsIntelAMT,IntelAMTErrDesc,IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,"
									+ "IntelAMTDataCollectionStatus," + "DeviceCategoryID,DeviceID,DiscoveredTime,"
									+ "BIOSSerialNo,IsDHCPEnabled,DefaultGateway,LatestDiscoveredTime, "
									+ "OriginalDevicecategoryID, IsDomainController,"
									+ "IsVirtualMachine,IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel, FQDN,ISVPNClient"
									+ ", AddressWidth, ConfigProfileID, UserMappedProfile"
									+ " from inventorymaster ").append(
									"where siteid = " + "?" + " and systemID = ?");
					
					pStmt = conn.prepareStatement(selectQuery.toString());
					pStmt.setInt(1, siteId);
					pStmt.setInt(2, nSystemID);
					SelectRs = pStmt.executeQuery();
					if (SelectRs.next()) {
						strSQLQuery.append("update inventorymaster set OSType = '").append(escapeSqlLiteral(SelectRs
								.getString("OSType"))).append("', IPAddress = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IPAddress"))).append("', HostName = '")
								.append(escapeSqlLiteral(SelectRs.getString("HostName"))).append("', OriginalHostName = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("OriginalHostName")))
								.append("', HostNameUpdateStatus = '")
								.append(escapeSqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append("', SystemName = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("SystemName"))).append("', DomainName = '")
								.append(escapeSqlLiteral(SelectRs.getString("DomainName"))).append("', MacID = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("MacID"))).append("', ProcessorID = '")
								.append(escapeSqlLiteral(SelectRs.getString("ProcessorID"))).append("', DataCollectionType = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionType"))).append("', SystemStatus = '")
								.append(escapeSqlLiteral(SelectRs.getString("SystemStatus"))).append("', DataCollectionStatus = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionStatus"))).append(
								"', DataCollectionAttemptTime = '").append(escapeSqlLiteral(SelectRs.getString(
								"DataCollectionAttemptTime"))).append("', DataCollectionTime = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DataCollectionTime"))).append("', ErrorDescription = '")
								.append(escapeSqlLiteral(SelectRs.getString("ErrorDescription"))).append("', ConfigPoll = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ConfigPoll"))).append("', InventoryPollInterval = '")
								.append(escapeSqlLiteral(SelectRs.getString("InventoryPollInterval"))).append("', ManageNode = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ManageNode"))).append("', IsIntelAMT = '")
								.append(escapeSqlLiteral(SelectRs.getString("IsIntelAMT"))).append("', IntelAMTErrDesc = '")
								.append(escapeSqlLiteral(SelectRs.getString("IntelAMTErrDesc"))).append("', IntelAMTDataCollectionTime = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append(
								"', IntelAMTDataCollectionAttemptTime = '").append(escapeSqlLiteral(SelectRs.getString(
								"IntelAMTDataCollectionAttemptTime"))).append("', IntelAMTDataCollectionStatus = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append(
								"', DeviceCategoryID = '").append(escapeSqlLiteral(SelectRs.getString("DeviceCategoryID")))
								.append("', DeviceID = '").append(escapeSqlLiteral(SelectRs.getString("DeviceID")))
								.append("', DiscoveredTime = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("DiscoveredTime"))).append("', BIOSSerialNo = '")
								.append(escapeSqlLiteral(SelectRs.getString("BIOSSerialNo"))).append("', IsDHCPEnabled = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append("', DefaultGateway = '")
								.append(escapeSqlLiteral(SelectRs.getString("DefaultGateway"))).append("', LatestDiscoveredTime = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("LatestDiscoveredTime"))).append(
								"', OriginalDevicecategoryID = '").append(escapeSqlLiteral(SelectRs.getString(
								"OriginalDevicecategoryID"))).append("', IsDomainController = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsDomainController"))).append("', IsVirtualMachine = '")
								.append(escapeSqlLiteral(SelectRs.getString("IsVirtualMachine"))).append("', IsDeviceBootEnable = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("IsDeviceBootEnable"))).append(
								"', InventoryDataCollectionStatus = '").append(escapeSqlLiteral(SelectRs.getString(
								"InventoryDataCollectionStatus"))).append("', ScriptDel = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ScriptDel"))).append("', FQDN = '")
								.append(escapeSqlLiteral(SelectRs.getString("FQDN"))).append("', ISVPNClient = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("ISVPNClient"))).append("', AddressWidth = '")
								.append(escapeSqlLiteral(SelectRs.getString("AddressWidth"))).append("', ConfigProfileID = '")
								.append(escapeSqlLiteral(SelectRs.getString("ConfigProfileID"))).append("', UserMappedProfile = '");
						strSQLQuery.append(escapeSqlLiteral(SelectRs.getString("UserMappedProfile"))).append("' where siteID = ").append(
								siteId).append(" and systemID = ").append(nSystemID).append(";");
					}
					SelectRs.close();
					pStmt.close();
					break;
				case RECORD_PING_INSERT_OPERATION:
					// insert into pingcollectiondetails
					String strSelectStmt = "Select LastResponseTime,PingCollectionAttemptTime,"
							+ "PingCollectionStatus,PingCollectionPollInterval,DeadNodeTimeInterval,"
							+ "IsNodeDead,DeleteNodeResetTime " + "from pingcollectiondetails Where " + "SiteID = "
							+ "?" + " and systemID = ?";
					// Ping insert text: the seven ping columns are appended as read, each in
					// quotes.
					pStmt = conn.prepareStatement(strSelectStmt.toString());
					pStmt.setInt(1, siteId);
					pStmt.setInt(2, nSystemID);
					SelectRs = pStmt.executeQuery();
					if (SelectRs.next()) {
						strSQLQuery.append("insert into pingcollectiondetails (SiteID,SystemID,"
								+ "LastResponseTime,PingCollectionAttemptTime," + "PingCollectionStatus,"
								+ "PingCollectionPollInterval,DeadNodeTimeInterval,"
								+ "IsNodeDead,DeleteNodeResetTime) ").append("values (").append(siteId).append(", ")
								.append(nSystemID).append(", '");
						strSQLQuery.append(SelectRs.getString("LastResponseTime")).append("', '").append(SelectRs
								.getString("PingCollectionAttemptTime")).append("', '");
						strSQLQuery.append(SelectRs.getString("PingCollectionStatus")).append("', '")
								.append(SelectRs.getString("PingCollectionPollInterval")).append("', '");
						strSQLQuery.append(SelectRs.getString("DeadNodeTimeInterval")).append("', '").append(SelectRs
								.getString("IsNodeDead")).append("', '");
						strSQLQuery.append(SelectRs.getString("DeleteNodeResetTime")).append("')").append(";");
					}
					SelectRs.close();
					pStmt.close();
					break;
				case RECORD_PING_UPDATE_OPERATION:
					// update into pingcollectiondetails
					// LastResponseTime,IsNodeDead
					strSelectStmt = "Select LastResponseTime,IsNodeDead from pingcollectiondetails Where " + "SiteID = "
							+ "?" + " and systemID = ?";
					pStmt = conn.prepareStatement(strSelectStmt.toString());
					pStmt.setInt(1, siteId);
					pStmt.setInt(2, nSystemID);
					SelectRs = pStmt.executeQuery();
					if (SelectRs.next()) {
						// Ping update text covers only LastResponseTime and IsNodeDead, and
						// IsNodeDead is appended without quotes.
						strSQLQuery.append("update pingcollectiondetails set ").append(
								"LastResponseTime = '").append(SelectRs.getString("LastResponseTime")).append(
								"', IsNodeDead = ").append(SelectRs.getString("IsNodeDead"));
						strSQLQuery.append(" where siteID = ").append(siteId).append(" and systemID = ").append(nSystemID)
								.append(";");
					}
					SelectRs.close();
					pStmt.close();
					break;
				default:
					// Invalid operation
					break;
			}
			// Upsert by count: an existing row for the same site, system and type gets the new
			// text and time; otherwise a row is inserted.
			if (strSQLQuery.length() != 0) {
				pStmt = conn.prepareStatement("select count(SiteID) as Count from inventorymasteroperations where SiteID = "
						+ "?" + " and SystemID = " + "?" + " and OperationType = " + "?");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.setInt(3, nOperationType);
				SelectRs = pStmt.executeQuery();
				if (SelectRs.next()) {
					if (SelectRs.getInt("Count") > 0) {
						// Update statement
						SelectRs.close();
						pStmt.close();
						pStmt = conn.prepareStatement(
								"update inventorymasteroperations set Statement = " + "?" + " , "
										+ "OpertionTime = now() where SiteID = " + "?" + " and SystemID = " + "?"
										+ " and OperationType = " + "?");
						pStmt.setString(1, strSQLQuery.toString());
						pStmt.setInt(2, siteId);
						pStmt.setInt(3, nSystemID);
						pStmt.setInt(4, nOperationType);
						pStmt.executeUpdate();
					} else {
						// insert statement
						SelectRs.close();
						pStmt.close();
						pStmt = conn.prepareStatement("insert into inventorymasteroperations (SiteID, SystemID, "
								+ "OperationType, Statement, OpertionTime)" + " values "
								+ "(?,?,?,?,now());");
						pStmt.setInt(1, siteId);
						pStmt.setInt(2, nSystemID);
						pStmt.setInt(3, nOperationType);
						pStmt.setString(4, strSQLQuery.toString());
						pStmt.execute();
					}
				}
				SelectRs.close();
				pStmt.close();
			}
		} finally {
			DBConnection.closeAll(null, SelectRs, pStmt);
		}
	}
	
	/**
	 * Prepares a value for use inside a single-quoted SQL literal by doubling backslashes and
	 * doubling single quotes. Example: a'b\c becomes a''b\\c. Null is returned unchanged.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Gives a system its default timer profile once. If agenttimerprofilemapping has no row for
	 * it, this inserts the mapping plus one agenttimerstatus row per selected timer, all with the
	 * default profile and mapping IDs and status 0. An existing mapping row means nothing is
	 * written. static synchronized locks DiscoveryEngine.class, not the Discovery.class monitor
	 * used elsewhere.
	 */
	public static synchronized void PopulateTimerInfo(int nSystemID, Connection conn, int siteId, String customerName)
			throws SQLException {
		PreparedStatement psStmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			psStmt = conn.prepareStatement(
					"Select systemid from agenttimerprofilemapping where siteID = " + "?" + " and systemID = ?");
			psStmt.setInt(1, siteId);
			psStmt.setInt(2, nSystemID);
			rs = psStmt.executeQuery();
			if (!rs.next()) {
				rs.close();
				psStmt.close();
				// No Entry in mapping Table
				// Insert the SystemID
				psStmt = conn.prepareStatement("INSERT INTO agenttimerprofilemapping (SiteID, ProfileID, SystemID, "
						+ "Status, MappingID, TimePeriod) " + "values(?,?,?,?,?,now());");
				psStmt.setInt(1, siteId);
				psStmt.setInt(2, DiscoveryEngine.DEFAULT_PROFILE_ID);
				psStmt.setInt(3, nSystemID);
				psStmt.setInt(4, 0);
				psStmt.setInt(5, DiscoveryEngine.DEFAULT_MAPPING_ID);
				psStmt.executeUpdate();
				psStmt.close();
				// Selects timers that are visible or equal to the repeater timer, excluding
				// connectivitysettings 1 and the CONFIGURATION_TYPE timer.
				psStmt = conn.prepareStatement(
						"select TimerID from agenttimermaster where (timerid=? or isvisible = 1) and connectivitysettings != 1 and TimerName != 'CONFIGURATION_TYPE'");
				// The repeater timer is always included
				psStmt.setInt(1, REPEATER_TIMERID);
				rs = psStmt.executeQuery();
				strSql = "INSERT INTO agenttimerstatus (SiteID, ProfileID, TimerID, SystemID, "
						+ "status, MappingID, TimePeriod) values ";
				// Get the TimerID from agenttimermaster
				while (rs.next()) {
					int nTimerID = rs.getInt("TimerID");
					// Builds one multi-row INSERT. With timers t1 and t2 the text ends in
					// (site,1,t1,sys,0,1,now()), (site,1,t2,sys,0,1,now()) once the trailing comma
					// is removed below.
					strSql += " (" + siteId + "," + DiscoveryEngine.DEFAULT_PROFILE_ID + "," + nTimerID + ","
							+ nSystemID + ",0," + DiscoveryEngine.DEFAULT_MAPPING_ID + ",now"
							+ "()),";
				}
				rs.close();
				psStmt.close();
				if (strSql.endsWith("),")) {
					strSql = strSql.substring(0, strSql.length() - 1);
				}
				psStmt = conn.prepareStatement(strSql);
				psStmt.executeUpdate();
				psStmt.close();
			} else {
				rs.close();
				psStmt.close();
			}
		} finally {
			DBConnection.closeAll(null, rs, psStmt);
		}
	}
	
	/**
	 * Stores the discovery JSON and the message GUID in Agent_Data_Details for nCurrentSystemId. A
	 * known host (nHostSystemId above 0) updates its row if present and inserts one otherwise; a
	 * new host always inserts. Inserts take SiteId and SystemId from inventorymaster, so nothing
	 * is written without an inventory row. A new system's row was inserted earlier in the same
	 * transaction, so it is visible here.
	 */
	private static void UpdateDiscoveryData(Connection conn, String strRefGUID, String strData, int nHostSystemId,
			int nCurrentSystemId, int siteId, String customerName) throws SQLException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		ResultSet rs = null;
		try {
			if (nHostSystemId > 0) {
				pStmt = conn.prepareStatement("Select SystemID from Agent_Data_Details Where SiteID = " + "?"
						+ " and SystemID = " + "?");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nCurrentSystemId);
				rs = pStmt.executeQuery();
				// A known host that has no Agent_Data_Details row yet gets one inserted instead of
				// updated.
				if (rs.next()) {
					pStmt1 = conn.prepareStatement(
							"Update Agent_Data_Details set RefGUID = " + "?" + ", Data = " + "?" +
									" Where SiteID = " + "?" + " and SystemID = " + "?");
					pStmt1.setString(1, strRefGUID);
					pStmt1.setString(2, strData);
					pStmt1.setInt(3, siteId);
					pStmt1.setInt(4, nCurrentSystemId);
					pStmt1.execute();
					pStmt1.close();
				} else {
					pStmt1 = conn.prepareStatement(
							"Insert into Agent_Data_Details " + " ( RefGUID, Data, SystemId, SiteId)" +
									" select " + "?" + " ," + "?" + " , SystemId ,SiteId  from " +
									"inventorymaster where SystemId = " + "?" + " and SiteId = " + "?" + " ");
					pStmt1.setString(1, strRefGUID);
					pStmt1.setString(2, strData);
					pStmt1.setInt(3, nCurrentSystemId);
					pStmt1.setInt(4, siteId);
					pStmt1.execute();
					pStmt1.close();
				}
				rs.close();
				pStmt.close();
			} else {
				pStmt = conn.prepareStatement(
						"Insert into Agent_Data_Details " + " ( RefGUID, Data, SystemId, SiteId)" + " select " + "?" +
								" ," + "?"
								+ " , SystemId ,SiteId  from inventorymaster where SystemId = " + "?" +
								" and SiteId = " + "?" + " ");
				pStmt.setString(1, strRefGUID);
				pStmt.setString(2, strData);
				pStmt.setInt(3, nCurrentSystemId);
				pStmt.setInt(4, siteId);
				pStmt.execute();
				pStmt.close();
			}
		} finally {
			DBConnection.closeStatement(pStmt1);
			DBConnection.closeAll(null, rs, pStmt);
		}
	}
	
	/**
	 * Appends a CSV trace line for a known system when the AGENT_DISCOVERY_TRACE_LOG setting is
	 * above 0. The file lives under the install path cut at "\ConsoleManagement", and gets a
	 * header line when first created. Fields are joined with commas, unquoted, and the MAC is the
	 * first entry of the MAC list. Every exception is logged and swallowed, so tracing never fails
	 * discovery. The synchronized lock is per instance.
	 */
	private synchronized void CheckAndPopulateAgentTraceLog(Connection conn, HostDetails Host, String customerName,
			int nSiteID) {
		FileWriter fw = null;
		try {
			if (getTraceEnabled(conn, customerName) > 0) {
				// indexOf returns -1 when the marker is absent, which makes substring throw. The
				// catch below logs it and no line is written.
				String strFilePath = DBConnection.getInstallPath().substring(0, DBConnection.getInstallPath().indexOf(
						"\\ConsoleManagement"));
				strFilePath = strFilePath + "\\WebManagement\\standalone\\log\\BiosTrace_AgentWS.csv";
				File fp = new File(strFilePath);
				if (!fp.exists()) {
					fp.createNewFile();
					fw = new FileWriter(strFilePath, true);
					fw.append(
							"CustomerName,SiteID,SystemID,OriginalHostName,IPAddress,DomainName,MacAddress,BiosSerialNumber,TimePeriod\n");
					fw.close();
					fw = null;
				}
				fw = new FileWriter(strFilePath, true);
				if (fw != null) {
					DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
					LocalDateTime now = LocalDateTime.now();
					// An empty or null MAC list makes get(0) throw, so no line is appended for
					// that system.
					fw.append(customerName + "," + nSiteID + "," + Host.getnSystemID() + "," + Host
							.getStrOriginalHostName() + "," + Host.getStrIPAddress() + "," + Host.getStrDomainName()
									+ "," + Host.getMacIDVec()
											.get(0) + "," + Host.getStrBiosSerialNo() + "," + now.format(dtf) + "\n");
					fw.flush();
					fw.close();
					fw = null;
				}
			}
		} catch (Exception e) {
			Discovery.logger.error("Exception caught in CheckAndPopulateAgentTraceLog:" + e.getMessage(), e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
					fw = null;
				}
			} catch (Exception e) {
				Discovery.logger.error("Exception caught when closing file writer:" + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Reads the trace setting as an int. No row, or any exception, gives 0, which keeps tracing
	 * off.
	 */
	private int getTraceEnabled(Connection conn, String customerName) {
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		try {
			pStmt = conn.prepareStatement(
					"Select SettingValue as OutPutValue from configsettings where SettingKEY ='AGENT_DISCOVERY_TRACE_LOG'");
			rs = pStmt.executeQuery();
			if (rs.next()) {
				return rs.getInt("OutPutValue");
			}
			rs.close();
			pStmt.close();
		} catch (Exception e) {
			Discovery.logger.error("Exception caught in getTraceEnabled:" + e.getMessage(), e);
			return 0;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
		return 0;
	}
	
	/**
	 * Checks thinclient_template in three steps: type 0 rows by manufacturer alone, type 1 rows by
	 * model alone, and type 2 rows by both. The first match returns 1. No match, or any exception,
	 * returns -1, so callers test for a positive result.
	 */
	private int IsThinClient(String strManufacturer, String strModel, Connection conn, String customerName) {
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		try {
			pStmt = conn.prepareStatement(
					"Select count(*) as OutPut from thinclient_template where type = 0 and manufacturer = ?;");
			pStmt.setString(1, strManufacturer);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt("OutPut") > 0) {
					return 1;
				}
			}
			rs.close();
			pStmt.close();
			pStmt = conn.prepareStatement(
					"Select count(*) as OutPut from thinclient_template where type = 1 and model = ?;");
			pStmt.setString(1, strModel);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt("OutPut") > 0) {
					return 1;
				}
			}
			rs.close();
			pStmt.close();
			pStmt = conn.prepareStatement(
					"Select count(*) as OutPut from thinclient_template where type = 2 and manufacturer = ?"
							+ " and model = ?;");
			pStmt.setString(1, strManufacturer);
			pStmt.setString(2, strModel);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt("OutPut") > 0) {
					return 1;
				}
			}
			rs.close();
			pStmt.close();
		} catch (Exception ex) {
			Discovery.logger.error("Exception in IsThinClient method :: " + ex.getMessage(), ex);
			return -1;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
		return -1;
	}
	
	/**
	 * Maps a Linux distribution string to an OS ID and upserts it into pm_mappedostype for the
	 * system. Whitespace is removed and letters upper-cased before the substring tests, and the
	 * first match wins. A missing system ID or flavour is logged and ends the method; an unknown
	 * flavour still writes OS ID 0. Every exception is logged and swallowed, so the caller's
	 * transaction continues.
	 */
	void UpdateLinuxOSID(Connection MySQLConn, int nSystemID, String strOSFlavour, String strCustomerName, int nSiteid)
			throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			// Check the systemid and osid, if either of them empty/ 0 return
			if ((nSystemID <= 0) || (strOSFlavour == null) || (strOSFlavour.length() == 0)) {
				Discovery.logger.error("UpdateLinuxOSID::can not update the os id, since systemid: " + nSystemID
						+ " and osflavour: " + strOSFlavour);
				return;
			}
			int nOSID = 0;
			// Remove the white space and change the letters to uppercase
			strOSFlavour = strOSFlavour.replaceAll("\\s+", "");
			strOSFlavour = strOSFlavour.toUpperCase().replaceAll(" ", "");
			// Currently these linux flavours are arrived, if new flavour comes up add some condition here.
			if (strOSFlavour.contains("REDHAT")) {
				nOSID = 1;
			} else if (strOSFlavour.contains("FEDORA")) {
				nOSID = 2;
			} else if (strOSFlavour.contains("CENTOS")) {
				nOSID = 7;
			} else if (strOSFlavour.contains("OPENSUSE")) {
				// OPENSUSE is tested before SUSE because it contains SUSE. Example: "opensuse
				// leap" normalises to "OPENSUSELEAP" and gets 6, not 5.
				nOSID = 6;
			} else if (strOSFlavour.contains("SUSE")) {
				nOSID = 5;
			} else if (strOSFlavour.contains("DEBIAN")) {
				nOSID = 4;
			} else if (strOSFlavour.contains("UBUNTU")) {
				nOSID = 3;
			} else if (strOSFlavour.contains("ORACLE")) {
				nOSID = 9;
			} else if (strOSFlavour.contains("LINUXMINT")) {
				nOSID = 10;
			} else {
				Discovery.logger.error("Unknown OSflavour found : " + strOSFlavour);
			}
			// Query to retrieve the OSID, using Systemid
			strOSFlavour = "SELECT OSID AS OutputValue FROM pm_mappedostype WHERE SiteID = " + "?" + " "
					+ "AND SystemID = " + "?" + ";";
			// strOSFlavour now holds the SQL text. An existing row for the system gets its OSID
			// updated; otherwise a row is inserted with zeros for the remaining flags.
			pStmt = MySQLConn.prepareStatement(strOSFlavour);
			pStmt.setInt(1, nSiteid);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				// Close the previous result set and prpared statement
				if (rs != null) {
					rs.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				pStmt = MySQLConn.prepareStatement(
						"UPDATE pm_mappedostype SET OSID = " + "?" + " " + "WHERE SiteID"
								+ " = " + "?" + " AND SystemID = " + "?" + ";");
				pStmt.setInt(1, nOSID);
				pStmt.setInt(2, nSiteid);
				pStmt.setInt(3, nSystemID);
				pStmt.execute();
				pStmt.close();
			} else {
				// Close the previous result set and prpared statement
				if (rs != null) {
					rs.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				// Create the row in pm_mappedostype table
				pStmt = MySQLConn.prepareStatement(
						"INSERT INTO pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID, "
								+ "IsSubscribed, InitFlag, IsCriticalSystem) VALUES (?, ?, ?, 0, 0, 0, 0, 0);");
				pStmt.setInt(1, nSiteid);
				pStmt.setInt(2, nSystemID);
				pStmt.setInt(3, nOSID);
				pStmt.execute();
				pStmt.close();
			}
		} catch (Exception exe) {
			Discovery.logger.error("UpdateLinuxOSID::Exception caught,description: " + exe.getMessage(), exe);
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
		return;
	}
	
	/**
	 * Sets the original category from SSH-reported model and chassis text. For caption "MacOS",
	 * virtualisation names or two hex identifiers in the chassis give virtual, a model containing
	 * "book" or a listed identifier gives laptop, and anything else desktop. Other systems check
	 * in order: virtual keywords in the model, laptop words in chassis then model, tower or
	 * workstation words in chassis, else desktop. A null model or caption is logged and leaves the
	 * category unchanged.
	 */
	void UpdateSSHDeviceCategoryID(HostDetails phostDetails) {
		try {
			// A null chassis type is treated as empty, so only the model tests can match.
			String strChassisType = (phostDetails.getStrChassisType() == null) ? "" : phostDetails.getStrChassisType();
			// The model is lower-cased once, so the keyword tests below ignore case. A null model
			// throws here.
			String strModel = phostDetails.getStrModel().toLowerCase();
			Discovery.logger.debug("UpdateSSHDeviceCategoryID:: Model - " + phostDetails
					.getStrModel() + " :: Chassistype - " + phostDetails.getStrChassisType());
			if (phostDetails.getStrOsCaption().equalsIgnoreCase("MacOS")) {
				if (strChassisType.toLowerCase().contains("vmware") || strChassisType.toLowerCase().contains(
						"virtualbox") || strChassisType.toLowerCase().contains("parallels") || strChassisType
								.toLowerCase().contains(
										"0x1ab8") || strChassisType.toLowerCase().contains("0x15ad")) {
					phostDetails.setbIsVirtualMachine(true);
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID);
				} else {
					// Example: model "XBook1,1" lower-cases to "xbook1,1", contains "book", and is
					// classed as laptop.
					if (strModel.contains("book")
							|| strModel.equalsIgnoreCase("Mac14,2")
							|| strModel.equalsIgnoreCase("Mac14,5")
							|| strModel.equalsIgnoreCase("Mac14,6")
							|| strModel.equalsIgnoreCase("Mac14,7")
							|| strModel.equalsIgnoreCase("Mac14,9")
							|| strModel.equalsIgnoreCase("Mac14,10")
							|| strModel.equalsIgnoreCase("Mac14,15")
							|| strModel.equalsIgnoreCase("Mac15,3")
							|| strModel.equalsIgnoreCase("Mac15,6")
							|| strModel.equalsIgnoreCase("Mac15,7")
							|| strModel.equalsIgnoreCase("Mac15,8")
							|| strModel.equalsIgnoreCase("Mac15,9")
							|| strModel.equalsIgnoreCase("Mac15,10")
							|| strModel.equalsIgnoreCase("Mac15,11")
							|| strModel.equalsIgnoreCase("Mac15,12")
							|| strModel.equalsIgnoreCase("Mac15,13")) {
						phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
					} else {
						phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.DESKTOP_CATEGORYID);
					}
				}
			} else {
				// Virtual keywords are checked first, so a virtual model with a laptop chassis
				// string is still classed as virtual.
				if (strModel.contains("vmware") || strModel.contains("virtual") || strModel.contains(
						"parallels") || strModel.contains("kvm") || strModel.contains("hvm domu") || strModel
								.contains("bochs")) {
					phostDetails.setbIsVirtualMachine(true);
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID);
				} else if (strChassisType.toLowerCase().contains("laptop") || strChassisType.toLowerCase().contains(
						"notebook") || strChassisType.toLowerCase().contains("portable")) {
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
				} else if (strModel.contains("laptop") || strModel.contains("notebook") || strModel.contains(
						"portable")) {
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
				} else if (strChassisType.toLowerCase().contains("mini tower") || strChassisType.toLowerCase().contains(
						"mini-tower") || strChassisType.toLowerCase().contains(
								"minitower") || strChassisType.toLowerCase().contains("workstation")) {
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.WORKSTATION_CATEGORYID);
				} else {
					phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.DESKTOP_CATEGORYID);
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("UpdateSSHDeviceCategoryID::Exception caught, description - " + ex
					.getMessage(), ex);
		}
	}
	
	/**
	 * Sets the original category from WMI data; the first matching rule wins. A model containing
	 * vmware or virtual gives virtual and the VM flag, PCSystemType 2 gives laptop and 3
	 * workstation, and a battery status above 0 other than 10 gives laptop. Otherwise any chassis
	 * entry accepted by isLaptop gives laptop. With no match the category stays as received, and a
	 * null model is logged with the category likewise unchanged.
	 */
	void UpdateWMIDeviceCategoryID(HostDetails phostDetails) {
		try {
			// Check for VirtualMachine
			if (phostDetails.getStrModel().toLowerCase().contains("vmware") || phostDetails.getStrModel().toLowerCase()
					.contains("virtual")) {
				phostDetails.setbIsVirtualMachine(true);
				phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.VIRTUAL_DEVICE_CATEGORYID);
			} // Laptop Check using PCSystemType
			else if (phostDetails.getnPCSystemType() == DiscoveryEngine.LAPTOP_PCSYSTEMTYPE) {
				phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
			} // Workstation Check using PCSystemType
			else if (phostDetails.getnPCSystemType() == DiscoveryEngine.WORKSTATION_PCSYSTEMTYPE) {
				phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.WORKSTATION_CATEGORYID);
			} // Laptop Check using BatteryStatus
			else if (phostDetails.getnBatteryStatus() > DiscoveryEngine.NO_BATTERYSTATUS && phostDetails
					.getnBatteryStatus()
					!= DiscoveryEngine.UNDEFINED_BATTERYSTATUS) {
				phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
			} // Laptop Check using ChassisType
			else if (phostDetails.getChassisVec() != null && phostDetails.getChassisVec().size() > 0) {
				// Example: PCSystemType 1, battery 0 and chassis list ["3","9"]. "3" fails, "9"
				// matches, and the loop stops with the laptop category.
				for (int nIndex = 0; nIndex < phostDetails.getChassisVec().size(); nIndex++) {
					if (isLaptop(phostDetails.getChassisVec().get(nIndex))) {
						phostDetails.setnOriginalDeviceCategoryID(DiscoveryEngine.LAPTOP_CATEGORYID);
						break;
					}
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("UpdateWMIDeviceCategoryID::Exception caught, description - " + ex
					.getMessage(), ex);
		}
	}
	
	/**
	 * Returns true only for the listed chassis codes, compared as exact strings, so " 9" or "09"
	 * do not match. A null code makes the String switch throw NullPointerException, which
	 * UpdateWMIDeviceCategoryID catches.
	 */
	boolean isLaptop(String strChassisType) {
		switch (strChassisType) {
			case "8":   // Portable
			case "31":  // Convertible
			case "32":  // Detachable
				return true;
		}
		switch (strChassisType) {
			case "9":   // Laptop
			case "10":  // Notebook
			case "11":  // Hand Held
			case "12":  // Docking Station
			case "14":  // Sub Notebook
			case "18":  // Expansion Chassis
			case "21":  // Peripheral Chassis
			case "30":  // Tablet
				return true;
		}
		return false;
	}
}
