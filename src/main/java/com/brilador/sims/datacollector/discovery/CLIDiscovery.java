/*
 * Discovers one storage device at a given IP address over a command-line connection and records
 * the outcome in the inventory database. A thread runs discover, which looks up any existing
 * inventorymaster row for the address and then tries each credential profile in list order. For
 * each profile it merges profile values with optional password vault values, asks CLIDisFactory
 * for a model-specific ParentDiscovery, and runs it. A success inserts or updates the inventory
 * row along with its ping, poller mapping and credential rows, and ends the loop; a failure writes
 * a failed inventory row and the collected per-profile errors only on the last profile.
 * UpdateDiscoveryStatus keeps this probe's discoveryjobdetails row in step, and escapeSql quotes
 * device names and error text placed in SQL literals.
 */
package com.brilador.sims.datacollector.discovery;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.main.Discovery;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.PasswordVaultUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Holds one device's address, credential profile list and rule ID, plus the credential fields that
 * discover fills from each profile; those fields carry over from one profile to the next and are
 * never reset.
 */
public class CLIDiscovery implements Runnable{
	/**
	 * Discovers CLI managed RAID devices
	 */
	private String strIPAddress;
	// CLI credential details
	private String strUserName;
	/**
	 * Holds the password as plain text: profile values are decrypted with EncryptionUtil before
	 * being stored here, while vault values are stored as received.
	 */
	private String strPassword;
	private String strVendor;
	/**
	 * Model name that selects the discovery implementation in CLIDisFactory and, for new nodes,
	 * the OS type and device ID written to inventory; discover trims it before use.
	 */
	private String strModel;
	/**
	 * Passed unchanged to the factory; stays 10 unless a profile or the vault supplies a TIME_OUT
	 * value.
	 */
	private long lTimeOut = 10; // default time out
	/**
	 * ManageNode states stored in inventorymaster: 1 is managed and 0 unmanaged, while the two
	 * negative values are written for nodes discovered or failed while no license was available.
	 */
	private final int MANAGED_NODE = 1;
	private final int UNMANAGED_NODE = 0;
	private final int DISCOVERED_UNLICENSED = -1;
	private final int DISFAILED_UNLICENSED = -2;
	/**
	 * Status codes for discoveryjobdetails; NODE_DISCOVERY_FAILED shares the value -1 with
	 * DISCOVERED_UNLICENSED, but the two are written to different columns of different tables.
	 */
	private final int NODE_DISCOVERY_FAILED = -1;
	private final int NODE_DISCOVERY_STARTED = 3;
	private final int NODE_DISCOVERY_SUCCESS = 1;
	private final int SYSTEM_UP = 1;
	// CLIDiscovery Vendor mapping in IMSProfileValues
	private final int USER_NAME = 5;
	private final int PASSWORD = 6;
	private final int VENDOR = 190;
	private final int MODEL = 191;
	private final int TIME_OUT = 192;
	
	public final static int MSP_PROBE = 2;
	
	// Password vault integration type, 0 when disabled
	private int passwordVaultType = 0;
	
	// Set of CredProfileIDs:: Applied for this device
	private List<Integer> alCredProfileID = new ArrayList<Integer>();
	/**
	 * Rule ID written with each row inserted into nodediscoveryerrors; the dcsystemmapping insert
	 * uses 0 instead.
	 */
	private int nRuleID = 0;

	
	/**
	 * 
	 * @param strIPAddress :: IPAddress of the node
	 */
	public CLIDiscovery(String strIPAddress, List<Integer> alCredProfileID, int nRuleID){
		try{
			this.strIPAddress = strIPAddress;
			// Stores the caller's list itself. Its order is the order in which profiles are tried,
			// and its last entry decides when failure rows are written; an empty list means
			// discover makes no attempts.
			this.alCredProfileID = alCredProfileID;
			this.nRuleID = nRuleID;
		}catch(Exception ex){
			CLIDataCollector.logger.error("CLIDiscovery:: Exception caught. Description: "+ex);
			CLIDataCollector.PrintStacktrace(ex);
		}
	}
	
	/**
	 * Thread entry point: SQL and JSON parse failures that escape discover are only printed, so
	 * the thread ends without rethrowing.
	 */
	public void run(){
		try{
			CLIDataCollector.logger.info("Discover Thread Started .. ");
			discover();
			CLIDataCollector.logger.info("Discover Thread Ended.. .. ");
		}
		catch(SQLException ex){
			CLIDataCollector.PrintStacktrace(ex);
		}
		catch(ParseException px){
			CLIDataCollector.PrintStacktrace(px);
		}
	}
	
	/**
	 * Tries each credential profile until one discovers the device, then writes the result. Only
	 * NumberFormatException is caught here; SQL and parse errors go to the caller, and the result
	 * set and statement are closed in finally either way.
	 */
	public void discover() throws SQLException,ParseException {
		CLIDataCollector.logger.error(
			"discover:: Started for IPAddress : " + strIPAddress);
		// nSystemID stays -1 and nManageNode 0 unless an inventorymaster row exists; nScope stays
		// -1 unless the discovery command carries a -scope argument.
		int nSystemID = -1, nManageNode = 0, nScope = -1;
		boolean bDiscovered = false;
		String strInsertSQL = "", strUpdateSQL = "";
		Statement Stmt = null;
		ResultSet rs = null;
		JSONObject vaultCredentails = null;
		// Password vault values and response field mapping
		Map<Integer, String> passwordVaultMap = new HashMap<Integer, String>();		
		Map<Integer, String> passwordVaultRefMap = new HashMap<Integer, String>();
		Map<Integer, String> mErrorMap = new HashMap<Integer, String>();
		try {
			// Checked once before the loop; it picks the ManageNode value written for new nodes
			// and which state changes are applied to existing ones.
			boolean bIsLicenseAvail = CLIDataCollector.isLicenseAvail(1, 1, 1);
			String strSelectSQL = "SELECT count(SystemID) as Count, SystemID, ManageNode from inventorymaster where IPAddress = '"+strIPAddress.trim()+"' and SiteID = "+DBConnection.nSiteID;
			Stmt = CLIDataCollector.Conn.createStatement();	
			rs = Stmt.executeQuery(strSelectSQL);
			// count() with plain columns and no GROUP BY returns one row even when nothing
			// matches, so it is the Count test, not rs.next alone, that decides whether the node
			// is already known.
			if (rs.next() && (rs.getInt("Count")>0)) {
				nSystemID = rs.getInt("SystemID");
				nManageNode = rs.getInt("ManageNode");
				CLIDataCollector.logger.info("System already discovered :: "
					+ strIPAddress + " SystemID :: "
					+ nSystemID);
			}
			
			// Read the password vault integration type
			 strSelectSQL = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
			 rs = Stmt.executeQuery(strSelectSQL);
			 if(rs.next()) {
				 // Any nonzero value turns on vault lookups for every profile below; the value is
				 // passed through to PasswordVaultUtil.
				 passwordVaultType = rs.getInt("SettingValue");
			   }
			 rs.close();
			 
			 // 1-based position of the current profile; nIndex == alCredProfileID.size() marks the
			 // last attempt, the only one that records a failure.
			 int nIndex = 0;
			for(int nCredProfileID : alCredProfileID) {
				nIndex ++;
				// Sets the vault credentials in passwordVaultMap
				if(passwordVaultType != 0) {
					int profileType = 0;
					// Cleared for each profile so values from one profile's vault entry never
					// carry into the next.
					passwordVaultMap.clear();
					vaultCredentails = PasswordVaultUtil.passwordVaultClient(DBConnection.nSiteID, nCredProfileID, profileType, CLIDataCollector.Conn, passwordVaultType);
					
					// The reference-to-field mapping is loaded once per discover call and reused
					// for later profiles.
					if(passwordVaultRefMap.isEmpty()) {
						// to get ResponseField from Password Vault Mapping Table[password_vault_mapping] based on referenceID 
						 String strSQL = "select reference_id,response_field from password_vault_mapping where Profile_Type=0 and reference_id in(5,6,190,191,192)";
						 rs = Stmt.executeQuery(strSQL);
						   while(rs.next()) {
							   passwordVaultRefMap.put(rs.getInt(1), rs.getString(2));
						   }
						   rs.close();
					}
					// Only a response with status 200 is copied. The mapping gives, for each
					// reference ID, the JSON key to read, and keys absent from the response fall
					// back to the profile value; for example, if reference 5 maps to a key present
					// in the response, that value becomes strUserName.
					if(!vaultCredentails.isEmpty() && vaultCredentails.get("status").toString().equals("200")) {
						for(Integer referenceId:passwordVaultRefMap.keySet()) {
							//putting vault credentials based on the referenceId and its ResponseField value. 			
							if(vaultCredentails.get(passwordVaultRefMap.get(referenceId)) != null) {
								passwordVaultMap.put(referenceId, vaultCredentails.get(passwordVaultRefMap.get(referenceId)).toString());
							}							
						}
					}else {
						// On a non-200 response the vault message is logged and every field in the
						// switch below comes from the profile rows.
						CLIDataCollector.logger.info("Exception occured in Password Vault"+vaultCredentails.get("message"));
					}
					vaultCredentails.clear();
				}				
				
				// Populate CLIDiscovery credentials 
				String strSQL = "Select ColumnID, ProfileValues from imsprofilevalues where ProfileID = "+nCredProfileID;
				rs = Stmt.executeQuery(strSQL);
				
				while(rs.next()){
					switch(rs.getInt("ColumnID")){
					case USER_NAME:
						if(passwordVaultType != 0 && passwordVaultMap.containsKey(this.USER_NAME))
							strUserName = passwordVaultMap.get(this.USER_NAME);
						else
							strUserName = rs.getString("ProfileValues");
						break;
					case PASSWORD:
						if(passwordVaultType != 0 && passwordVaultMap.containsKey(this.PASSWORD))
							strPassword = passwordVaultMap.get(this.PASSWORD);
						else 
							strPassword = EncryptionUtil.decrypt(CLIDataCollector.strAESInstalledPath, rs.getString("ProfileValues"));
						break;
					case VENDOR:
						if(passwordVaultType != 0 && passwordVaultMap.containsKey(this.VENDOR))
							strVendor = passwordVaultMap.get(this.VENDOR);
						else
							strVendor = rs.getString("ProfileValues");
						break;
					case MODEL:
						if(passwordVaultType != 0 && passwordVaultMap.containsKey(this.MODEL))
							strModel = passwordVaultMap.get(this.MODEL);
						else
							strModel = rs.getString("ProfileValues");
						break;
					case TIME_OUT:
						if(passwordVaultType != 0 && passwordVaultMap.containsKey(this.TIME_OUT))
							lTimeOut = Long.parseLong(passwordVaultMap.get(this.TIME_OUT));
						else
							lTimeOut = rs.getLong("ProfileValues");
						break;	
					}
				}
				// strModel must already be set by this or an earlier profile, or by the vault,
				// because trim runs before the factory call.
				strModel = strModel.trim();
				// A null result means the model has no implementation; that profile is logged as
				// unsupported and the next one is tried.
				ParentDiscovery discObj = CLIDisFactory.CLIDiscoveryBuilder(strModel, strIPAddress, strUserName, strPassword, lTimeOut);
				if (discObj != null) {
					
					// Existing nodes already marked with a negative ManageNode skip the device
					// probe here, so bDiscovered stays false for them.
					if(nSystemID <= 0 || nManageNode == MANAGED_NODE || nManageNode == UNMANAGED_NODE){
						UpdateDiscoveryStatus(NODE_DISCOVERY_STARTED, 
							"Discovering the node.");
						bDiscovered = discObj.discoveryNode();
					}
					// New node: the model picks the OS type text and device ID written to
					// inventory, and unmatched models keep an empty OS type and device ID -1. The
					// third model name must match case exactly, unlike the first two.
					if (nSystemID <= 0) {
						int nDeviceID = -1;
						String strOSType = "";
						if (strModel.equalsIgnoreCase("Clariion RAID")) {
							strOSType = "EMC Clariion RAID";
							nDeviceID = 2308;
						}
						else if (strModel.equalsIgnoreCase("VNX-BLOCK RAID")) {
								strOSType = "EMC VNX Block RAID";
								nDeviceID = 2309;
						}
						else if (strModel.equals("DS Series RAID")) {
								strOSType = "IBM DS Series RAID";
								nDeviceID = 2310;
						}
						if (bDiscovered) {
							CLIDataCollector.logger.error("discover:: Node "+ strIPAddress+ ", got discovered successfully.");
							UpdateDiscoveryStatus(NODE_DISCOVERY_SUCCESS,
								"Node is discovered. Found to be Storage Device.");
							String strCommand = discObj.getCommand();
							// Scope is the text after "-scope" (six characters) up to the end of
							// the command. For "show -scope 0", indexOf gives 5, the substring
							// runs from 11 to 13, and " 0" trims to 0; non-numeric text throws
							// NumberFormatException.
							if (strCommand != null && strCommand.contains("-scope")) {
							String strScope = strCommand.substring(
							strCommand.indexOf("-scope") + 6,
								strCommand.trim().length());
								strScope = strScope.trim();
								nScope = Integer.parseInt(strScope);
							}
							// Licensed nodes start as managed; otherwise the discovered-unlicensed
							// state is stored, with the same columns.
							if (bIsLicenseAvail) {
								strInsertSQL = "INSERT INTO inventorymaster ( SiteID, "
									+ "IPAddress, ManageNode, DiscoveredTime, LatestDiscoveredTime, SystemStatus, "
									+ "HostName, OriginalHostName, SystemName, ScriptDel, "
									+ "Datacollectiontype, DeviceCategoryID, "
									+ "OriginalDevicecategoryID, DeviceID, DataCollectionStatus, DomainName, "
									+ "OSType, ConfigProfileID, FQDN, "
									+ "ErrorDescription) values("
									+ DBConnection.nSiteID
									+ ",'"
									+ strIPAddress.trim()
									+ "',"
									+ MANAGED_NODE
									+ ", now(), now(), "
									+ SYSTEM_UP
									+ ",'"
									+ strIPAddress.trim()
									+ "','"
									+ strIPAddress.trim()
									+ "','"
									+ escapeSql(discObj.getRaidName().trim())
									+ "',"
									+ nScope
									+ ","
									+ 10 + ","
									+ 11 + ","
									+ 11
									+ "," + nDeviceID + ", " + 2 + ", 'OTHERS','" + strOSType + "', 1, 'N/A', '--' );";
							} else {
								strInsertSQL = "INSERT INTO inventorymaster ( SiteID, "
									+ "IPAddress, ManageNode, DiscoveredTime, LatestDiscoveredTime, SystemStatus, "
									+ "HostName, OriginalHostName, SystemName, ScriptDel, "
									+ "Datacollectiontype, DeviceCategoryID, "
									+ "OriginalDevicecategoryID, DeviceID, DataCollectionStatus, DomainName, "
									+ "OSType, ConfigProfileID, FQDN, ErrorDescription) values("
									+ DBConnection.nSiteID
									+ ",'"
									+ strIPAddress.trim()
									+ "',"
									+ DISCOVERED_UNLICENSED
									+ ", now(), now(), "
									+ SYSTEM_UP
									+ ",'"
									+ strIPAddress.trim()
									+ "','"
									+ strIPAddress.trim()
									+ "','"
									+ escapeSql(discObj.getRaidName().trim())
									+ "',"
									+ nScope
									+ ","
									+ 10 + ","
									+ 11 + ","
									+ 11
									+ "," + nDeviceID + ", " + 2 + ", 'OTHERS','" + strOSType + "', 1, 'N/A', '--' );";
							}
						} else {
							// A failed new node is recorded only after the last profile fails:
							// ManageNode is unmanaged when licensed and failed-unlicensed
							// otherwise. Earlier failures fall through to the next profile without
							// writing a row.
							if (bIsLicenseAvail
								&& (nIndex == alCredProfileID.size())) {
							UpdateDiscoveryStatus(NODE_DISCOVERY_FAILED,
								"Discovery failed for the Node.");
								mErrorMap.put(nCredProfileID, discObj.getErrorMsg());
								strInsertSQL = "INSERT INTO inventorymaster ( SiteID, IPAddress, ManageNode, "
									+ "DiscoveredTime, LatestDiscoveredTime, SystemStatus, Datacollectiontype, "
									+ "DeviceCategoryID, OriginalDevicecategoryID, DeviceID, OSType, ConfigProfileID, ErrorDescription) values("
									+ DBConnection.nSiteID
									+ ",'"
									+ strIPAddress.trim()
									+ "',"
									+ UNMANAGED_NODE
									+ ", now(), now(), "
									+ SYSTEM_UP
									+ ","
									+ 10 + ","
									+ 11 + ","
									+ 11 + ","
									+ nDeviceID + ",'" + strOSType + "', 1, '" + escapeSql(discObj.getErrorMsg()) + "' );";
							CLIDataCollector.logger.error("discover:: Node Discover for IPAddress :: "+ strIPAddress+ " failed. Error description : "+ discObj.getErrorMsg());
						} else if (nIndex == alCredProfileID.size()) {
							UpdateDiscoveryStatus(NODE_DISCOVERY_FAILED,
								"Discovery failed for the Node.");
							mErrorMap.put(nCredProfileID, discObj.getErrorMsg());
							strInsertSQL = "INSERT INTO inventorymaster (SiteID, IPAddress, ManageNode, DiscoveredTime, "
									+ "LatestDiscoveredTime, SystemStatus, Datacollectiontype, DeviceCategoryID, "
									+ "OriginalDevicecategoryID, DeviceID, OSType, ConfigProfileID, ErrorDescription) values("
									+ DBConnection.nSiteID
									+ ",'"
									+ strIPAddress.trim()
									+ "',"
									+ DISFAILED_UNLICENSED
									+ ", now(), now(), "
									+ SYSTEM_UP
									+ ","
									+ 10 + ","
									+ 11 + ","
									+ 11 + ","
									+ nDeviceID + ",'" + strOSType + "', 1, '" + escapeSql(discObj.getErrorMsg()) + "' );";
							CLIDataCollector.logger.error("discover:: Node Discover for IPAddress :: "+ strIPAddress+ " failed. Error description : "+ discObj.getErrorMsg());
						}
					}
				} else if (bDiscovered
						&& (nManageNode == MANAGED_NODE
								|| nManageNode == UNMANAGED_NODE
								|| nManageNode == DISCOVERED_UNLICENSED || nManageNode == DISFAILED_UNLICENSED)) {
							// Existing node rediscovered: the stored SystemName acts as a
							// discovery key. A different non-empty RAID name, compared ignoring
							// case, marks the job failed without touching the inventory row, while
							// equal names, or an empty name on either side, count as a match.
							strSQL = "Select SystemName as OutputValue from Inventorymaster where SystemID = "
									+ nSystemID + " and SiteID = " + DBConnection.nSiteID;
							String strDiscoveryKey = CLIDataCollector.getValueFromQuery(strSQL);
							if (	strDiscoveryKey != null 
									&&	strDiscoveryKey.trim().length() > 0 
									&& discObj.getRaidName().trim().length() > 0 
									&& strDiscoveryKey.trim().compareToIgnoreCase(discObj.getRaidName().trim()) != 0 ) {
									UpdateDiscoveryStatus(
											NODE_DISCOVERY_FAILED,
											"Discovery Key Check Failed Old Key = "+ strDiscoveryKey + " New Value = "+ discObj.getRaidName());	
							}
							else {
								UpdateDiscoveryStatus(
										NODE_DISCOVERY_SUCCESS,
										"Node is discovered. Found to be Storage Device.");
								String strCommand = discObj.getCommand();
								if (strCommand != null && strCommand.contains("-scope")) {
									nScope = Integer.parseInt(strCommand.substring(strCommand.indexOf("-scope")+ 6, strCommand.trim().length()).trim());
								}
								// HostNameUpdateStatus 1 keeps the existing OriginalHostName
								int nHostNameUpdateStatus = 0;
								// An empty query result leaves the status at 0, so
								// OriginalHostName is overwritten along with HostName.
								strSQL = "Select HostNameUpdateStatus as OutputValue from Inventorymaster where SystemID = "
										+ nSystemID
										+ " and SiteID = "
										+ DBConnection.nSiteID;
								String strOutputValue = CLIDataCollector.getValueFromQuery(strSQL);
								if (!strOutputValue.trim().isEmpty())
									nHostNameUpdateStatus = Integer.parseInt(strOutputValue);
								// Licensed discovered-unlicensed nodes and already-managed nodes
								// become managed, and licensed failed-unlicensed nodes become
								// unmanaged. Any other state, such as an unmanaged node, builds no
								// update, so only the status and error tables change below.
								if (	(nManageNode == DISCOVERED_UNLICENSED && bIsLicenseAvail)	|| (nManageNode == MANAGED_NODE) ) {
										if(nHostNameUpdateStatus != 1)
											strUpdateSQL = " Update Inventorymaster set SystemStatus = "
												+ SYSTEM_UP
												+ ", ErrorDescription ='--', ManageNode = "
												+ MANAGED_NODE
												+ " ,LatestDiscoveredTime = now(), HostName = '"
												+ strIPAddress.trim()
												+ "', OriginalHostName = '"
												+ strIPAddress.trim()
												+ "', SystemName = '"
												+ escapeSql(discObj.getRaidName().trim())
												+ "', ScriptDel = " + nScope
												+ " where SystemID = " + nSystemID
												+ " and SiteID = " + DBConnection.nSiteID;
										else
											strUpdateSQL = " Update Inventorymaster set SystemStatus = "
												+ SYSTEM_UP
												+ ", ErrorDescription ='--', ManageNode = "
												+ MANAGED_NODE
												+ " ,LatestDiscoveredTime = now(), HostName = '"
												+ strIPAddress.trim()
												+ "', SystemName = '"
												+ escapeSql(discObj.getRaidName().trim())
												+ "', ScriptDel = " + nScope
												+ " where SystemID = " + nSystemID
												+ " and SiteID = " + DBConnection.nSiteID;
									}	
								else if (	(nManageNode == DISFAILED_UNLICENSED)	&& bIsLicenseAvail	) {
										if(nHostNameUpdateStatus != 1)
											strUpdateSQL = " Update Inventorymaster set SystemStatus = "
												+ SYSTEM_UP
												+ ", ErrorDescription ='--', ManageNode = "
												+ UNMANAGED_NODE
												+ " ,LatestDiscoveredTime = now(), HostName = '"
												+ strIPAddress.trim()
												+ "', OriginalHostName = '"
												+ strIPAddress.trim()
												+ "', SystemName = '"
												+ escapeSql(discObj.getRaidName().trim())
												+ "', ScriptDel = " + nScope
												+ " where SystemID = " + nSystemID
												+ " and SiteID = " + DBConnection.nSiteID;
										else
											strUpdateSQL = " Update Inventorymaster set SystemStatus = "
												+ SYSTEM_UP
												+ ", ErrorDescription ='--', ManageNode = "
												+ UNMANAGED_NODE
												+ " ,LatestDiscoveredTime = now(), HostName = '"
												+ strIPAddress.trim()
												+ "', SystemName = '"
												+ escapeSql(discObj.getRaidName().trim())
												+ "', ScriptDel = " + nScope
												+ " where SystemID = " + nSystemID
												+ " and SiteID = " + DBConnection.nSiteID;
								}
							}	
					} else if ((nIndex == alCredProfileID.size()) && (!bDiscovered)) {
						// Existing node whose last profile failed: the row is refreshed with empty
						// error text and runs at once, leaving ManageNode and SystemName as they
						// were.
						UpdateDiscoveryStatus(NODE_DISCOVERY_FAILED,
							"Discovery failed for the Node.");
						// HostNameUpdateStatus 1 keeps the existing OriginalHostName
						int nHostNameUpdateStatus = 0;
						strSQL = "Select HostNameUpdateStatus as OutputValue from Inventorymaster where SystemID = "
								+ nSystemID
								+ " and SiteID = " + DBConnection.nSiteID;
						String strOutputValue = CLIDataCollector.getValueFromQuery(strSQL);
						if(!strOutputValue.trim().isEmpty())
							nHostNameUpdateStatus = Integer.parseInt(strOutputValue);
						if(nHostNameUpdateStatus != 1)
		
							strUpdateSQL = " Update Inventorymaster set SystemStatus = "
								+ SYSTEM_UP + ", ErrorDescription ='', LatestDiscoveredTime = now(), HostName = '"
								+ strIPAddress.trim() + "', OriginalHostName = '"
								+ strIPAddress.trim() + "' where SystemID = "
								+ nSystemID + " and SiteID = " + DBConnection.nSiteID;
						else
							strUpdateSQL = " Update Inventorymaster set SystemStatus = "
								+ SYSTEM_UP + ", ErrorDescription ='', LatestDiscoveredTime = now(), HostName = '"
								+ strIPAddress.trim() + "' where SystemID = "
								+ nSystemID + " and SiteID = " + DBConnection.nSiteID;
	
						CLIDataCollector.executeSQL(strUpdateSQL);
					}
					// A new-node insert is followed by reading back the new SystemID by address
					// and RAID name, and the ping, mapping, credential and error rows below need
					// that ID; the "is null" form is used when the RAID name is null.
					if (strInsertSQL.trim().length() > 0) {
						CLIDataCollector.logger.info("Discover Insert New System Query :: "+ strInsertSQL);
						CLIDataCollector.executeSQL(strInsertSQL);
						strSelectSQL = "Select SystemID as OutputValue from inventorymaster where IPAddress = '"
							+ strIPAddress.trim() +"' and SystemName "
							+ (discObj.getRaidName() == null ? "is null" : "= '" + escapeSql(discObj.getRaidName().trim()) + "'");
						CLIDataCollector.logger.info("System Check if already Discovered :: "+ strSelectSQL);
						rs = Stmt.executeQuery(strSelectSQL);
						if (rs.next()) {
							nSystemID = rs.getInt("OutputValue");
							String strPingInsertSQL = "INSERT INTO pingcollectiondetails(SiteID, "
								+ "SystemID, LastResponseTime, PingCollectionAttemptTime, "
								+ "PingCollectionStatus, DeleteNodeResetTime)  values ("
								+ DBConnection.nSiteID
								+ ","
								+ nSystemID
								+ ", now(), now(), 1, now());";
							CLIDataCollector.executeSQL(strPingInsertSQL);
							// Maps the system to this probe; if a row for the key already exists,
							// the DCID is replaced and the mapping time, owner, rule and period
							// are reset.
							strSQL = "INSERT INTO dcsystemmapping (SiteID, SystemID, DCID, IsCustomPoller, "
								+ "MappedTime, MappedBy, RuleID, TimePeriod) values("
								+ DBConnection.nSiteID
								+ ", "
								+ nSystemID
								+ ", "
								+ DBConnection.nProbeID
								+ ", "
								+ 0
								+ ", now(), 0, 0, now()) " 
								+ "ON DUPLICATE KEY UPDATE DCID = VALUES(DCID), MappedTime = now(), MappedBy = "
								+ 0
								+ ", RuleID = "
								+ 0
								+ ", TimePeriod = now();";
							CLIDataCollector.executeSQL(strSQL);
							CLIDataCollector.executeSQL("call OUandMasterAgentMapper(5"
									+ ", '"	+ nSystemID	+ "');");
							// This is to Update the SDDC Status if device in MSP Mode
							if (DBConnection.INSTALLATION_TYPE == 2) {
								// Operations 1 and 4 follow an insert, while the update path below
								// uses operation 2.
								CLIDataCollector.UpdateInventoryMasterOperation(1, nSystemID, Stmt);
								CLIDataCollector.UpdateInventoryMasterOperation(4, nSystemID, Stmt);
							}
							// Credential rows are written only on success, so a failed new node
							// gets inventory, ping and mapping rows but no credential profile.
							// strInsertSQL is reused here for these statements.
							if (bDiscovered) {
								strInsertSQL = "INSERT INTO hostcredentials(SiteID, SystemID, DatacollectionType, "
									+ "CredentialProfileID) values("
									+ DBConnection.nSiteID + "," + nSystemID
									+ "," + 10
									+ "," + nCredProfileID + ")";
								CLIDataCollector.executeSQL(strInsertSQL);
								strInsertSQL = "select GetConfigProfileIDAndPopulate_Isdt"
									+ "(1,"
									+ DBConnection.nSiteID + "," + nSystemID
									+ "," + 10
									+ ")";
								CLIDataCollector.executeSQL(strInsertSQL);
							}
						}
					} else if (strUpdateSQL.trim().length() > 0 && bDiscovered) {
						// Runs only when an update was built and discovery succeeded, then points
						// hostcredentials at the profile that worked.
						CLIDataCollector.executeSQL(strUpdateSQL);
						CLIDataCollector.logger.info("Discover Update System Query :: "+ strUpdateSQL);
						// This is to Update the SDDC Status if device in MSP Mode
						if (DBConnection.INSTALLATION_TYPE == 2) {
							CLIDataCollector.UpdateInventoryMasterOperation(2, nSystemID, Stmt);
						}
						strUpdateSQL = "UPDATE hostcredentials set DatacollectionType = "+ 10 
								+ ", CredentialProfileID = "+ nCredProfileID + " where SystemID = " + nSystemID + " and SiteID = "
								+ DBConnection.nSiteID;
						CLIDataCollector.executeSQL(strUpdateSQL);
					}
					// Every failed profile with an error message is collected, keyed by profile
					// ID, so a repeated ID keeps only its latest message.
					if (!bDiscovered && discObj.getErrorMsg() != null)
						mErrorMap.put(nCredProfileID, discObj.getErrorMsg());
					// On the last failed attempt, the system's earlier errors for this collection
					// type are replaced by one multi-row insert of all collected messages. For a
					// new node, nSystemID was already read back above, so these rows point at the
					// new inventory row.
					if (!bDiscovered && (nIndex == alCredProfileID.size())
							&& discObj.getErrorMsg() != null
							&& discObj.getErrorMsg().trim().length() > 0) {
						String strErrorSQL = "DELETE FROM nodediscoveryerrors where DataCollectionType = "
							+ 10
							+ " and SystemID = "
							+ nSystemID
							+ " and SiteID = " + DBConnection.nSiteID;
					CLIDataCollector.executeSQL(strErrorSQL);
					strErrorSQL = "INSERT INTO nodediscoveryerrors(SiteID, SystemID, "
							+ "RuleID, DataCollectionType, ProfileID, Error) values ";
					for(    Map.Entry<Integer, String> mMap  :  mErrorMap.entrySet() ) {
						strErrorSQL = strErrorSQL
								+ "("
								+ DBConnection.nSiteID
								+ ","
								+ nSystemID
								+ ","
								+ nRuleID
								+ ","
								+ 10
								+ ","
								+ mMap.getKey()
								+ ",'"
								+ escapeSql(mMap.getValue())
								+ "'),(";
					}
					// drop the trailing ",(" left by the last row
					if(strErrorSQL.endsWith("),(")) {
						// With one entry the text ends "...,'timeout'),(" and removing two
						// characters leaves "...,'timeout')".
						strErrorSQL = strErrorSQL.substring(0,strErrorSQL.length()-2);							
					}
					if(mErrorMap.size() > 0)
						CLIDataCollector.executeSQL(strErrorSQL);
				}
				else if(bDiscovered){
						// A success clears every stored error for the system, across all
						// collection types.
						String strErrorSQL = "DELETE FROM nodediscoveryerrors where SystemID = "
								+ nSystemID + " and SiteID = " + DBConnection.nSiteID;
						CLIDataCollector.executeSQL(strErrorSQL);
					}
				} else {
					CLIDataCollector.logger.error("discover:: Node "+ strIPAddress+ ", discovery failed. Device type not supported!!");
					}
					// The first profile that discovers the node ends the loop, so later profiles
					// are never tried.
					if (bDiscovered) {
							break;
							}
			
				}
			passwordVaultMap.clear();
			passwordVaultRefMap.clear();
			}catch (NumberFormatException ex) {
			CLIDataCollector.logger.error("discover:: Exception caught. Description : " + ex);
			CLIDataCollector.PrintStacktrace(ex);
			} finally {
			// Nested finally blocks close the statement even when closing the result set throws.
			try {
			if (rs != null)
			rs.close();
			} catch (Exception exRs) {
			CLIDataCollector.logger.error("discover:: Exception caught on closing RecordSet " + exRs);
			CLIDataCollector.PrintStacktrace(exRs);
			} finally {
			try {
			if (Stmt != null)
				Stmt.close();
			} catch (Exception exStmt) {
			CLIDataCollector.logger.error("discover:: Exception caught on closing Statement " + exStmt);
			CLIDataCollector.PrintStacktrace(exStmt);
					}
				}
			}
		}
	
	/**
	 * Updates the discovery status based on the operations 
	 * Started, Failed and Success
	 * @param nStatus
	 * @param strDesc
	 * @return 1 => Success
	 */
	int UpdateDiscoveryStatus(int nStatus, String strDesc){
		String strSQL = "";
		// only this probe's rows for the address that are still in progress or started
		String strWhere = " Where IPAddress = '"+strIPAddress+"' and ProbeID = "+DBConnection.nProbeID+" and Status in ("+Discovery.CLI_DISOVERYINPROGRESS+", "+NODE_DISCOVERY_STARTED+")";
		switch(nStatus){
		case NODE_DISCOVERY_STARTED:
			strSQL = "UPDATE discoveryjobdetails set status = "+nStatus+", Description = '"+escapeSql(strDesc)+"',  StartTime = now()"+strWhere;
			break;
		case DISFAILED_UNLICENSED:
		case NODE_DISCOVERY_FAILED:
		case NODE_DISCOVERY_SUCCESS:
			strSQL = "UPDATE discoveryjobdetails set status = "+nStatus+", Description = '"+escapeSql(strDesc)+"', EndTime = now()"+strWhere;
			break;
		default:
			break;
		}
		CLIDataCollector.executeSQL(strSQL);
		return 1;
	}

	/**
	 * Escapes a value for use inside a quoted SQL string literal.
	 */
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
