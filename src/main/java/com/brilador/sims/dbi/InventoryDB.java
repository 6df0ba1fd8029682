/*
 * Stores virtual-machine inventory for one site and probe over a single JDBC connection that the
 * constructor opens. getInventoryNodes selects the hosts that are due for collection and sets each
 * one's InventoryStatus to 2 so later selections skip it. It then attaches credentials taken
 * either from stored profile values or from a password vault. UpdateInventoryStatus records the
 * outcome of a collection, and ExecutableRestartInventory puts status-2 rows back to 0. Each
 * Insert method replaces one table's rows for a host or guest by deleting the old rows for
 * m_nSiteID and inserting the new ones. Several of them first pass the old and new key values to
 * the supplied Datacollector's DoChangeLog.
 */
package com.brilador.sims.dbi;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.Util.PasswordVaultUtil;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.VInventory.GuestCDRomDetails;
import com.brilador.sims.VInventory.GuestCPUAlloc;
import com.brilador.sims.VInventory.GuestDataStoreDetails;
import com.brilador.sims.VInventory.GuestHardDisk;
import com.brilador.sims.VInventory.GuestInfo;
import com.brilador.sims.VInventory.GuestMemoryAlloc;
import com.brilador.sims.VInventory.GuestNICDetails;
import com.brilador.sims.VInventory.GuestVideoCard;
import com.brilador.sims.VInventory.HostCPUDetails;
import com.brilador.sims.VInventory.HostDataStoreDetails;
import com.brilador.sims.VInventory.HostInfo;
import com.brilador.sims.VInventory.HostMemoryDetails;
import com.brilador.sims.VInventory.HostNICDetails;
import com.brilador.sims.VInventory.VApplicationInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

public class InventoryDB {

	/**
	 * Assigned only by the constructor. It is kept only when the connection passes isValid and is
	 * set back to null when that check fails. The Insert methods test it before use.
	 * UpdateInventoryStatus, ExecutableRestartInventory, getGuestSystemID and getInventoryNodes
	 * call isClosed on it directly inside their try blocks, so a null connection surfaces there as
	 * a logged exception.
	 */
	private Connection Conn = null;
	public static Logger logger;
	/**
	 * A path relative to the working directory. The static block loads it before the logger is
	 * fetched.
	 */
	static final String logFile = "../Config/Conf_VMachineMon.properties";
	/**
	 * Copied from the connection helper only after the connection validates, and stays -1
	 * otherwise. Every delete in this class is scoped by it, and both queries in getInventoryNodes
	 * filter on it.
	 */
	public int m_nSiteID = -1;
	/**
	 * Compared with dcsystemmapping.DCID, so getInventoryNodes returns only systems mapped to this
	 * probe ID.
	 */
	public int m_nProbeID = -1;
	/**
	 * Read from the PASSWORDVAULT_INTEGRATION setting at the start of each getInventoryNodes call.
	 * A value of 0 means stored profile values are used as they are. Any other value makes that
	 * call query the vault, and the value is passed to it as the vault type.
	 */
	private int passwordVaultType = 0;
	static {
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(InventoryDB.class.getName());
	}

	/**
	 * Opens the connection through MySQLConnection, where a positive return from createConnection
	 * counts as success. The connection is then checked with isValid using the shared timeout. The
	 * site and probe IDs are copied only when that check passes. Exceptions are logged and not
	 * thrown, so callers should call isValidConnection before using the object.
	 */
	public InventoryDB() {
		try {
			MySQLConnection Connection = new MySQLConnection();
			int nRet = 0;
			nRet = Connection.createConnection();
			if (nRet > 0) {
				this.Conn = Connection.getConnection();
				// JDBC's isValid takes its timeout in seconds. A connection that exists but does
				// not answer within DBCONNECTION_TIMEOUT is dropped, exactly as if none had been
				// made.
				if (this.Conn == null || (Conn != null && !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT)))) {
					logger.error("Unable to Connect to Database");
					this.Conn = null;
				} else {
					logger.info("Database connected successfully");
					m_nSiteID = Connection.nSiteID;
					m_nProbeID = Connection.nProbeID;
				}
			} else {
				logger.error("Unable to CreateConnection to Database");
				this.Conn = null;
			}
		} catch (Exception e) {
			logger.error("Exception in InventoryDB :" + e);
		}
	}

	/**
	 * Returns true only when a connection exists and answers isValid within the timeout. A null
	 * connection, a failed check and an SQLException all give false.
	 */
	public boolean isValidConnection() {
		boolean bIsValid = false;

		try {
			if (Conn == null || (Conn != null && !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT)))) {
				bIsValid = false;
			} else {
				bIsValid = true;
			}
		} catch (SQLException ex) {
			logger.error("Exception in isValidConnection :" + ex, ex);
		}
		return bIsValid;
	}

	/**
	 * Nothing reopens Conn, so after this call isValidConnection returns false, because isValid on
	 * a closed connection is false.
	 */
	public void DBClose() {
		try {
			if (Conn != null) {
				Conn.close();
			}
		} catch (SQLException ex) {
			logger.error("Exception in DBClose :" + ex);
		}
	}

	/**
	 * Records the result of one collection attempt for a system. Any positive nStatus is stored
	 * with the success text, and zero or a negative value with the failure text. For example,
	 * nStatus 1 stores "Data Collection Success" and nStatus -1 stores "Data Collection Failed".
	 * Errors are logged and not reported to the caller.
	 */
	public void UpdateInventoryStatus(int nSystemID, int nStatus) {
		Statement stmt = null;

		try {
			if (!Conn.isClosed()) {
				stmt = Conn.createStatement();

				String Error = "";
				if (nStatus > 0) {
					Error = "Data Collection Success";
				} else {
					Error = "Data Collection Failed";
				}

				// Writing any status other than 2 lifts the mark set by getInventoryNodes. Setting
				// InventoryAttemptTime to now() keeps the host out of the next selection until
				// InventoryPollInterval seconds have passed.
				String strQueryT = "Update vmdiscovery Set InventoryStatus='" + nStatus
						+ "', InventoryAttemptTime=now(), InventoryCollectionTime=now(), ErrorDescription='" + Error
						+ "' where SystemID='" + nSystemID + "'";
				stmt.execute(strQueryT);
			}
		} catch (Exception e) {
			logger.error("Exception in UpdateInventoryStatus :" + e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in UpdateInventoryStatus :" + ex);
			}
		}
	}

	/**
	 * Moves every row with InventoryStatus 2 and virtualization type 0, 1 or 3 back to status 0,
	 * so getInventoryNodes can select those rows again. The update is not filtered by site or
	 * probe. Returns true once the update has run. Returns false if the connection was closed, if
	 * the update threw, or if closing the statement failed.
	 */
	public boolean ExecutableRestartInventory() {
		Statement stmt = null;
		boolean status = false;
		try {
			if (!Conn.isClosed()) {
				stmt = Conn.createStatement();

				// These virtualization types are the same three that getInventoryNodes filters on,
				// so this update covers exactly the rows that method can mark.
				String strQueryT = "Update vmdiscovery SET InventoryStatus=0 where InventoryStatus=2 and VirtualizationType in (0, 1, 3);";
				stmt.execute(strQueryT);
				status = true;
			}
		} catch (Exception e) {
			logger.error("Exception in ExecutableRestartInventory : " + e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in ExecutableRestartInventory : " + ex);
				status = false;
			}
		}
		return status;
	}

	// Returns the GuestSystemID of the Guest if the Guest is already present
	// in the vmguestdiscovery table, otherwise -1.
	public int getGuestSystemID(String GuestUUID) {
		PreparedStatement stmt = null;
		ResultSet result = null;
		int nGuestSystemID = -1;
		try {
			if (!Conn.isClosed()) {
				// IN with one placeholder matches only the exact UUID text. If several rows share
				// that UUID, the first row the database returns is used.
				String strQuery = "SELECT GuestSystemID FROM vmguestdiscovery where GUUID in (?)";

				stmt = Conn.prepareStatement(strQuery);
				stmt.setString(1, GuestUUID);

				result = stmt.executeQuery();
				if (result.next()) {
					nGuestSystemID = result.getInt("GuestSystemID");
				} else {
					// This early return still runs the finally block, so both the result set and
					// the statement are closed.
					return -1;
				}
			}
		} catch (Exception e) {
			logger.error("Exception in getGuestSystemID :" + e);
		} finally {
			try {
				if (result != null) {
					result.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in getGuestSystemID :" + ex);
				// A failure while closing throws away an ID that was already read, and -1 is
				// returned instead.
				nGuestSystemID = -1;
			}
		}
		return nGuestSystemID;
	}

	/**
	 * Builds the work list for this site and probe. A host qualifies when its last attempt is
	 * older than its poll interval or its collection time is the zero datetime, when
	 * PlanMaintainEval is false for it, when ManageNode is 0 or 1, and when it is not already at
	 * status 2. It must also have status 1, a virtualization type of 0, 1 or 3, and Credentials
	 * other than -1. The method counts the matching hosts, sizes the arrays from that count,
	 * selects the hosts and sets each to status 2. It then fills in user name, password, port and
	 * SSL flag for each host. Returns null if any step throws.
	 */
	public ProfileDetails[] getInventoryNodes() {
		ProfileDetails[] Profile = null;
		Statement stmt = null, intStat = null;
		ResultSet result = null;
		int nCount = -1;
		JSONObject vaultCredentails = null;
		try {
			if (!Conn.isClosed()) {
				String strSQL = "";
				stmt = Conn.createStatement();

				// Read the password vault integration setting
				strSQL = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
				result = stmt.executeQuery(strSQL);
				if (result.next()) {
					// The value is kept in the field and is not reset, so if the setting row is
					// missing, the value from the previous call (initially 0) stays in effect.
					passwordVaultType = result.getInt("SettingValue");
				}
				result.close();

				// This count and the select below must use the same filter, because the count
				// alone sets the size of the Profile and nSystemID arrays that the select then
				// fills by index.
				strSQL = "select count(inv.siteID) as count from inventorymaster inv, vmdiscovery vmd, dcsystemmapping dcm ";
				strSQL += "where vmd.siteid = inv.siteid and vmd.systemid = inv.systemid and vmd.siteid = dcm.siteid and vmd.systemid = dcm.systemid ";
				strSQL += "and vmd.siteid = " + m_nSiteID + " and dcm.DCID = " + m_nProbeID;
				// Example: a host last attempted 600 seconds ago with InventoryPollInterval 300
				// qualifies, since 600 > 300. One attempted 120 seconds ago does not, unless its
				// collection time is the zero datetime. <=> is MySQL's null-safe equality, so a
				// NULL collection time gives false here rather than NULL.
				strSQL += " and ((TIMESTAMPDIFF(SECOND, vmd.InventoryAttemptTime, now()) > inv.InventoryPollInterval or vmd.InventoryCollectionTime <=> '0000-00-00 00:00:00')) ";
				strSQL += "and !PlanMaintainEval(inv.SystemID,inv.SiteID) and inv.ManageNode in(1,0) and vmd.InventoryStatus != 2 and vmd.status=1 and ";
				strSQL += "vmd.VirtualizationType in (0, 1, 3) and vmd.Credentials != -1;";

				result = stmt.executeQuery(strSQL);

				// A COUNT without GROUP BY returns one row even when nothing matches. So when no
				// hosts are due, nCount is 0 and the caller receives a zero-length array, not
				// null.
				if (result.next()) {
					nCount = result.getInt("count");
				} else {
					return null;
				}

				if (result != null) {
					result.close();
				}

				// Entries are created only by the select loop, one per returned row, in select
				// order. nSystemID[i] always holds the SystemID for Profile[i].
				Profile = new ProfileDetails[nCount];

				int nIdx = 0;
				int[] nSystemID = new int[nCount];
				strSQL = "select vmd.SystemID as SystemID, inv.IPAddress as HostName, vmd.VirtualizationType as VirtualizationType, ";
				strSQL += "vmd.isNewHost as isNewHost from inventorymaster inv, vmdiscovery vmd, dcsystemmapping dcm ";
				strSQL += "where vmd.siteid = inv.siteid and vmd.systemid = inv.systemid and vmd.siteid = dcm.siteid and vmd.systemid = dcm.systemid ";
				strSQL += "and vmd.siteid = " + m_nSiteID + " and dcm.DCID = " + m_nProbeID + " ";
				strSQL += "and ((TIMESTAMPDIFF(SECOND,vmd.InventoryAttemptTime,now()) > inv.InventoryPollInterval or vmd.InventoryCollectionTime <=> '0000-00-00 00:00:00')) ";
				strSQL += "and !PlanMaintainEval(inv.SystemID,inv.SiteID) and inv.ManageNode in(1,0) and vmd.InventoryStatus != 2 and vmd.status = 1 and ";
				strSQL += "vmd.VirtualizationType in (0, 1, 3) and vmd.Credentials != -1;";

				result = stmt.executeQuery(strSQL);

				while (result.next()) {
					Profile[nIdx] = new ProfileDetails();
					nSystemID[nIdx] = result.getInt("SystemID");
					Profile[nIdx].setNSystemID(nSystemID[nIdx]);
					Profile[nIdx].setHostName(result.getString("HostName"));
					Profile[nIdx].setNVirtualizationType(result.getInt("VirtualizationType"));
					// The new-node flag is set only when isNewHost is above 0. Otherwise the
					// setter is never called for this profile.
					if (result.getInt("isNewHost") > 0)
						Profile[nIdx].setbIsnewNode(true);

					// The status-2 update is written for each row as soon as it is read. It uses a
					// separate statement because executing another query on stmt would close the
					// result set that is still being iterated.
					intStat = Conn.createStatement();
					intStat.execute("Update vmdiscovery set InventoryStatus=2 where SystemID=" + nSystemID[nIdx]);
					intStat.close();

					nIdx++;
				}

				if (result != null) {
					result.close();
				}
				boolean isValidPassword = true;
				// Credentials are loaded for each host only after all hosts have been set to
				// status 2. This loop reuses stmt because the select's result set is now closed.
				for (int j = 0; j < nSystemID.length; j++) {
					boolean passwordVault = false;
					isValidPassword = true;
					// Each row holds one credential value from the host's profile with data
					// collection type 7, and its ColumnID decides which setter in the switch below
					// receives it.
					result = stmt.executeQuery(
							"select ColumnID, Profilevalues,profileid from imsprofilevalues imp, hostcredentials hcd where imp.profileid=hcd.CredentialProfileID and hcd.datacollectiontype=7 and hcd.systemid="
									+ nSystemID[j]);

					// Created anew for each host and filled at most once, from the vault response.
					// Keys are reference_id values and values are the text of the matching vault
					// fields.
					Map<Integer, String> passwordVaultMap = new HashMap<>();
					while (result.next()) {
						// The vault is called only on the host's first credential row, and only
						// when integration is on. passwordVault then stays true, so the remaining
						// rows reuse the same map instead of calling the vault again.
						if (passwordVaultType != 0 && !passwordVault) {
							passwordVault = true;
							passwordVaultMap.clear();

							// Passes this site, the credential profile ID from the current row, 0,
							// the shared connection and the vault type.
							vaultCredentails = PasswordVaultUtil.passwordVaultClient(m_nSiteID,
									result.getInt("profileid"), 0, Conn, passwordVaultType);
							// Each mapping links a ColumnID used by the switch to the name of the
							// vault response field that carries it. A mapping is added to the map
							// only when that field is present in the response.
							String query = "select reference_id,response_field from password_vault_mapping where Profile_Type=0 and reference_id in(5,6,31,114)";

							// A response counts as usable only when it is non-empty and the text
							// of its status field equals 200. Anything else is handled as a vault
							// failure for this host.
							if (!vaultCredentails.isEmpty() && vaultCredentails.get("status").toString().equals("200")) {
								try (Statement inStatement = Conn.createStatement();
										ResultSet inResultSet = inStatement.executeQuery(query);) {
									while (inResultSet.next()) {
										if (vaultCredentails.get(inResultSet.getString(2)) != null)
											passwordVaultMap.put(inResultSet.getInt(1),
													vaultCredentails.get(inResultSet.getString(2)).toString());
									}
								}
							} else {
								// Once this is false, no later row of this host reaches the
								// switch. Fields already set on the profile stay as they are, but
								// the password is set to an empty string.
								isValidPassword = false;
								Profile[j].setPassword("");
								String msg = (String) vaultCredentails.get("message");
								// Messages longer than 250 characters are cut to their first 249.
								// For example, a 300-character message is stored as 249
								// characters.
								if (msg != null && msg.length() > 250) {
									msg = msg.substring(0, 249);
								}
								Profile[j].setErrorMessage(msg);
								// Stores the message as ErrorDescription, sets InventoryStatus to
								// -1 and sets the attempt time to now(). This takes the host out
								// of status 2, so the poll interval then controls when it is
								// selected again.
								try (PreparedStatement preparedStatement = Conn.prepareStatement(
										"update vmdiscovery set ErrorDescription = ?, InventoryAttemptTime=now(),InventoryStatus = -1 where SystemID =?");) {
									preparedStatement.setString(1, msg);
									preparedStatement.setInt(2, nSystemID[j]);
									preparedStatement.executeUpdate();
								}
								logger.info(
										"Exception occured in Password Vault" + vaultCredentails.get("message"));
								
							}

						}
						
						// Each row fills one field. A vault value is used when the map holds that
						// ColumnID, and otherwise the row's own ProfileValues is used. Example:
						// with the vault on and a map holding only 5 and 6, the user name and
						// password come from the vault, while the port (31) and SSL flag (114)
						// come from ProfileValues.
						if(isValidPassword) {
							switch (result.getInt("ColumnID")) {
							case 5:
								if (passwordVaultType != 0 && passwordVaultMap.containsKey(5))
									Profile[j].setUserName(passwordVaultMap.get(5));
								else
									Profile[j].setUserName(result.getString("ProfileValues"));
	
								break;
	
							case 6:
								// Stored passwords are passed through EncryptionUtil.decrypt with
								// DiscoveryDB.strAESInstallationPath. Passwords from the vault are
								// set exactly as returned.
								if (passwordVaultType != 0 && passwordVaultMap.containsKey(6))
									Profile[j].setPassword(passwordVaultMap.get(6));
								else
									Profile[j].setPassword(EncryptionUtil.decrypt(DiscoveryDB.strAESInstallationPath,
											result.getString("ProfileValues")));
	
								break;
	
							case 31:
								if (passwordVaultType != 0 && passwordVaultMap.containsKey(31)) {
									// Integer.parseInt throws on vault text that is not numeric.
									// That exception reaches the outer catch, so the whole call
									// returns null.
									int temp = Integer.parseInt(passwordVaultMap.get(31));
									Profile[j].setNPort(temp);
								} else {
									Profile[j].setNPort(result.getInt("ProfileValues"));
								}
								break;
	
							case 114:
								if (passwordVaultType != 0 && passwordVaultMap.containsKey(114)) {
									int temp = Integer.parseInt(passwordVaultMap.get(114));
									Profile[j].setNIsSSLEnabled(temp);
								} else {
									Profile[j].setNIsSSLEnabled(result.getInt("ProfileValues"));
								}
								break;
							}
						}
					}
					if (result != null) {
						result.close();
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception in getInventoryNodes :" + e, e);
			// Any failure discards the entire list. Rows already set to status 2 earlier in this
			// call are not changed back here.
			Profile = null;
		} finally {
			try {
				if (result != null) {
					result.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				// intStat is normally closed inside the loop. This closes it if an exception
				// struck between its creation and that close.
				if (intStat != null) {
					intStat.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in getInventoryNodes :" + ex);
				Profile = null;
			}
		}
		return Profile;
	}

	/**
	 * Replaces a host's CPU rows. Existing rows for this site and system are deleted, then all
	 * entries are written in one multi-row insert. Values are appended seven per CPU in column
	 * order, so the Nth value binds to the Nth placeholder. For example, two CPUs give fourteen
	 * parameters.
	 */
	public int InsertHostCPUDetails(HostCPUDetails[] CPU, int nSystemID) {
		Statement stmt = null;
		try {

			// Checked before any work, so a dropped connection returns -1 without touching the
			// table. Every Insert method begins with this same check.
			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertHostCPUDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmhostcpu where Siteid = " + m_nSiteID + " and Systemid =" + nSystemID;

			String strQuery = "Insert into vmhostcpu (SystemID, Model, MHz, CPUCount, CoreCount, ThreadCount, Manufacturer) values "
					+ rowPlaceholders(CPU.length, 7);
			ArrayList<Object> values = new ArrayList<>();

			for (int nIndex = 0; nIndex < CPU.length; nIndex++) {
				values.add(nSystemID);
				values.add(CPU[nIndex].getModel());
				values.add(CPU[nIndex].getMHz());
				values.add(CPU[nIndex].getNCPUCount());
				values.add(CPU[nIndex].getnCPUCoreCount());
				values.add(CPU[nIndex].getnCPUThreadCount());
				values.add(CPU[nIndex].getManufacturer());
			}

			// The delete runs only after all values have been gathered, so an exception thrown by
			// a getter leaves the existing rows in place.
			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, values.toArray());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertHostCPUDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertHostCPUDetails :" + ex);
				// A failure to close the statement returns -1 even when the rows were already
				// written.
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Uses the same delete-then-insert pattern as the CPU method, with five columns per datastore.
	 * When bDoChangeLog is set, the current Location, Name and Capacity rows are read and passed
	 * to DoChangeLog together with the new values, all before the delete.
	 */
	public int InsertHostDataStoreDetails(HostDataStoreDetails[] DataStore, Datacollector dbObj,
			SystemDetails objDetails, int nSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertHostDataStoreDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmhostdatastore where Siteid = " + m_nSiteID + " and Systemid = "
					+ nSystemID;

			String strQuery = "Insert into vmhostdatastore (SystemID, Name, Location, Capacity, FreeSpace) values "
					+ rowPlaceholders(DataStore.length, 5);
			ArrayList<Object> values = new ArrayList<>();

			for (int nIndex = 0; nIndex < DataStore.length; nIndex++) {
				ArrayList<String> vecData4ChangeLog = new ArrayList<String>();

				values.add(nSystemID);
				values.add(DataStore[nIndex].getName());
				values.add(DataStore[nIndex].getLocation());
				values.add(DataStore[nIndex].getCapacity());
				values.add(DataStore[nIndex].getFreeSpace());
				// Change-log values are added in the same order as the recordKey list built below:
				// Location, then Name, then Capacity.
				vecData4ChangeLog.add(DataStore[nIndex].getLocation());
				vecData4ChangeLog.add(DataStore[nIndex].getName());
				vecData4ChangeLog.add(DataStore[nIndex].getCapacity());
				pvvData4ChangeLog.add(vecData4ChangeLog);
			}

			if (bDoChangeLog) {
				try {
					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT Location as Location, Name as Name, Capacity as Capacity FROM vmhostdatastore WHERE systemID = "
							+ nSystemID;
					recordKey.add("Location");
					recordKey.add("Name");
					recordKey.add("Capacity");

					// Reads the rows currently in the table into pvvPrevData. This must happen
					// before the delete below, otherwise the old rows would already be gone.
					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "vmhostdatastore", recordKey);
				} catch (Exception ex) {
					// Change-log errors are logged and swallowed, so the inventory write still
					// goes ahead.
					logger.error("InsertHostDataStoreDetails:: Exception caught!! Description : " + ex);
				}

			}
			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, values.toArray());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertHostDataStoreDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertHostDataStoreDetails :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the single vmhostinfo row for a host and copies its host name into both HostName
	 * and OriginalHostName of inventorymaster. When bDoChangeLog is set, HostName is the only
	 * column compared.
	 */
	public int InsertHostInfo(HostInfo Info, Datacollector dbObj, SystemDetails objDetails, int nSystemID,
			boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertHostInfo:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmhostinfo where Siteid = " + m_nSiteID + " and Systemid=" + nSystemID;

			String strQuery = "Insert into vmhostinfo (SystemID, HostName, OSArch, GuestOSCount) values (?,?,?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(Info.getHostName());
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT HostName as HostName FROM vmhostinfo WHERE systemID = " + nSystemID;
					recordKey.add("HostName");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "vmhostinfo", recordKey);

				} catch (Exception ex) {
					logger.error("InsertHostInfo:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				// The four values bind to the four placeholders in column order, each as text
				// produced by bindStrings.
				bindStrings(pStmt, nSystemID, Info.getHostName(), Info.getOSArch(), Info.getNGuestInstalled());
				pStmt.execute();
			}

			try (PreparedStatement pStmt = Conn.prepareStatement(
					"Update inventorymaster set HostName = ?, OriginalHostName = ? where systemid = ?")) {
				// bindStrings fills only parameters 1 and 2. The system ID is bound separately, as
				// an int, at position 3.
				bindStrings(pStmt, Info.getHostName(), Info.getHostName());
				pStmt.setInt(3, nSystemID);
				pStmt.execute();
			}

			// Only when the site ID is above 1 is the equivalent update also stored as SQL text in
			// inventorymasteroperations, with OperationType 2 and the current time.
			if (m_nSiteID > 1) {
				// quoteText keeps the host name inside its single quotes in the stored text, so
				// a'b is written as a''b. A null name is concatenated as the word null.
				strQuery = "Update inventorymaster set HostName ='" + quoteText(Info.getHostName()) + "' , "
						+ "OriginalHostName='" + quoteText(Info.getHostName()) + "' " + "where systemid=" + nSystemID
						+ ";";
				try (PreparedStatement pStmt = Conn.prepareStatement(
						"INSERT INTO inventorymasteroperations (SiteID, SystemID, OperationType, Statement, OpertionTime) "
								+ "VALUES (?, ?, 2, ?, now())")) {
					pStmt.setInt(1, m_nSiteID);
					pStmt.setInt(2, nSystemID);
					// All double quotes are removed from the statement text before it is stored.
					pStmt.setString(3, strQuery.replaceAll("\"", ""));
					pStmt.execute();
				}
			}
		} catch (Exception e) {
			logger.error("Exception in InsertHostInfo :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertHostInfo :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the single memory row for a host. The memory size is the only change-log column.
	 */
	public int InsertHostMemoryDetails(HostMemoryDetails Memory, Datacollector dbObj, SystemDetails objDetails,
			int nSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertHostMemoryDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmhostmemory where Siteid = " + m_nSiteID + " and Systemid="
					+ nSystemID;

			String strQuery = "Insert into vmhostmemory (SystemID, MemorySize) values (?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(Memory.getMemorySize());
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT MemorySize as MemorySize FROM vmhostmemory WHERE systemID = " + nSystemID;
					recordKey.add("MemorySize");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "vmhostmemory", recordKey);
				} catch (Exception ex) {
					logger.error("InsertHostMemoryDetails:: Exception caught!! Description : " + ex);
				}

			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nSystemID, Memory.getMemorySize());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertHostMemoryDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertHostMemoryDetails :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces all NIC rows of a host with one multi-row insert of six values per NIC. The change
	 * log compares MAC address and NIC name.
	 */
	public int InsertHostNICDetails(HostNICDetails[] NIC, Datacollector dbObj, SystemDetails objDetails, int nSystemID,
			boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertHostNICDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmhostnics where Siteid = " + m_nSiteID + " and Systemid=" + nSystemID;

			String strQuery = "Insert into vmhostnics (SystemID, NICName, NICKey, IPAddress, SUBNetMask, MACAddress) values "
					+ rowPlaceholders(NIC.length, 6);
			ArrayList<Object> values = new ArrayList<>();

			for (int nIndex = 0; nIndex < NIC.length; nIndex++) {
				ArrayList<String> vecData4ChangeLog = new ArrayList<String>();

				values.add(nSystemID);
				values.add(NIC[nIndex].getNICName());
				values.add(NIC[nIndex].getNICKey());
				values.add(NIC[nIndex].getIPAddress());
				values.add(NIC[nIndex].getSUBNetMask());
				values.add(NIC[nIndex].getMACAddress());

				// Change-log rows follow recordKey order: MAC address first, then NIC name.
				vecData4ChangeLog.add(NIC[nIndex].getMACAddress());
				vecData4ChangeLog.add(NIC[nIndex].getNICName());
				pvvData4ChangeLog.add(vecData4ChangeLog);
			}

			if (bDoChangeLog) {
				try {

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT MACAddress as MACAddress, NICName as NICName FROM vmhostnics WHERE systemID = "
							+ nSystemID;
					recordKey.add("MACAddress");
					recordKey.add("NICName");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "vmhostnics", recordKey);
				} catch (Exception ex) {
					logger.error("InsertHostNICDetails:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, values.toArray());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertHostNICDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}

			} catch (SQLException ex) {
				logger.error("Exception in InsertHostNICDetails :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the vmapplicationinfo row for a host with its build, name, vendor and version. The
	 * change log compares name and version only.
	 */
	public int InsertVMInfo(VApplicationInfo About, Datacollector dbObj, SystemDetails objDetails, int nSystemID,
			boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertVMInfo:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from vmapplicationinfo where Siteid = " + m_nSiteID + " and Systemid="
					+ nSystemID;

			String strQuery = "Insert into vmapplicationinfo (SystemID, Build, Name, Vendor, Version) values (?,?,?,?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(About.getName());
					vecData4ChangeLog.add(About.getVersion());
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT Name as Name, Version as Version FROM vmapplicationinfo WHERE systemID = "
							+ nSystemID;
					recordKey.add("Name");
					recordKey.add("Version");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "vmapplicationinfo",
							recordKey);
				} catch (Exception ex) {
					logger.error("InsertVMInfo:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nSystemID, About.getBuild(), About.getName(), About.getVendor(),
						About.getVersion());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertVMInfo :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertVMInfo :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces all guestnic rows for one guest. These rows are keyed by GuestSystemID, not
	 * SystemID, and each NIC contributes eight values.
	 */
	public int InsertGuestNICDetails(GuestNICDetails[] NIC, Datacollector dbObj, SystemDetails objDetails,
			int nGuestSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestNICDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestnic where Siteid = " + m_nSiteID + " and GuestSystemID="
					+ nGuestSystemID;

			String strQuery = "Insert into guestnic (GuestSystemID, Summary, Label, MACAddressType,"
					+ " MACAddress, DeviceStatus, DeviceConnected, AllowedGuestControl) values "
					+ rowPlaceholders(NIC.length, 8);
			ArrayList<Object> values = new ArrayList<>();

			// Both strings are reassigned for every NIC below, so no value carries over from the
			// previous entry.
			String MacAddress = new String("");
			String MacType = new String("");

			for (int nIndex = 0; nIndex < NIC.length; nIndex++) {
				ArrayList<String> vecData4ChangeLog = new ArrayList<String>();

				// The MAC address and its type are stored only as a pair. If either one is empty,
				// both are written as empty strings. For example, a NIC with a type but an empty
				// address stores two empty strings.
				if (NIC[nIndex].getMACAddressType().length() != 0 && NIC[nIndex].getMACAddress().length() != 0) {
					MacAddress = NIC[nIndex].getMACAddress();
					MacType = NIC[nIndex].getMACAddressType();
				} else {
					MacAddress = "";
					MacType = "";
				}

				values.add(nGuestSystemID);
				values.add(NIC[nIndex].getSummary());
				values.add(NIC[nIndex].getLabel());
				values.add(MacType);
				values.add(MacAddress);
				values.add(NIC[nIndex].isDeviceStatus());
				values.add(NIC[nIndex].isDeviceConnected());
				values.add(NIC[nIndex].isAllowedGuestControl());
				// The change log uses getMACAddress directly, so it can hold an address that the
				// insert above replaced with an empty string.
				vecData4ChangeLog.add(NIC[nIndex].getMACAddress());
				vecData4ChangeLog.add(NIC[nIndex].getLabel());
				pvvData4ChangeLog.add(vecData4ChangeLog);

			}

			if (bDoChangeLog) {
				try {
					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT MACAddress as MACAddress, Label as Label FROM guestnic WHERE GuestSystemID = "
							+ nGuestSystemID;
					recordKey.add("MACAddress");
					recordKey.add("Label");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "guestnic", recordKey);
				} catch (Exception ex) {
					logger.error("InsertGuestNICDetails:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			// With no NICs, rowPlaceholders would give an empty values list, so the insert is
			// skipped. The guest then has no NIC rows after the delete.
			if (NIC.length > 0) {
				try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
					bindStrings(pStmt, values.toArray());
					pStmt.execute();
				}
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestNICDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestNICDetails :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the single CD-ROM row for a guest. No change log is kept for this table, and every
	 * value is bound as the text produced by String.valueOf.
	 */
	public int InsertGuestCDRomDetails(GuestCDRomDetails CDRomDetails, int nGuestSystemID) {
		Statement stmt = null;

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestCDRomDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestcdromdetails where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestcdromdetails (GuestSystemID, Summary, Label, DeviceStatus, DeviceConnected, AllowedGuestControl) values (?,?,?,?,?,?)";

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, CDRomDetails.getSummary(), CDRomDetails.getLabel(),
						CDRomDetails.getDeviceStatus(), CDRomDetails.isDeviceConnected(),
						CDRomDetails.isAllowedGuestControl());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestCDRomDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestCDRomDetails :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the guestcpualloc row. The CPU count is converted to its decimal string so that the
	 * change-log row holds strings, like the other tables do.
	 */
	public int InsertGuestCPUDetails(GuestCPUAlloc CPUAlloc, Datacollector dbObj, SystemDetails objDetails,
			int nGuestSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestCPUDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestcpualloc where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestcpualloc (GuestSystemID, CPUCount) values (?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(Integer.toString(CPUAlloc.getNCPUCount()));
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT CPUCount as CPUCount FROM guestcpualloc WHERE GuestSystemID = "
							+ nGuestSystemID;
					recordKey.add("CPUCount");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "guestcpualloc", recordKey);
				} catch (Exception ex) {
					logger.error("InsertGuestCPUDetails:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, CPUAlloc.getNCPUCount());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestCPUDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestCPUDetails :" + ex);
				return -1;
			}
		}

		return 1;
	}

	/**
	 * Replaces the guestdatastore row with the vmx path and its three directories. Vmxpath is the
	 * only column compared in the change log.
	 */
	public int InsertGuestDataStoreDetails(GuestDataStoreDetails DataStore, Datacollector dbObj,
			SystemDetails objDetails, int nGuestSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();

		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestDataStoreDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestdatastore where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestdatastore (GuestSystemID, Vmxpath, LogDirectory," + " "
					+ "SnapshotDirectory, SuspendDirectory) values (?,?,?,?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(DataStore.getVmxpath());
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT Vmxpath as Vmxpath FROM guestdatastore WHERE GuestSystemID = "
							+ nGuestSystemID;
					recordKey.add("Vmxpath");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "guestdatastore", recordKey);
				} catch (Exception ex) {
					logger.error("InsertGuestDataStoreDetails:: Exception caught!! Description : " + ex);
				}

			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, DataStore.getVmxpath(), DataStore.getLogDirectory(),
						DataStore.getSnapshotDirectory(), DataStore.getSuspendDirectory());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestDataStoreDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestDataStoreDetails :" + ex);
				return -1;
			}

		}

		return 1;
	}

	/**
	 * Replaces a guest's disk rows using prepared statements and a batch rather than a multi-row
	 * insert. Null entries are skipped, as are disks missing a summary or a label. nFlag records
	 * whether any row was batched, so executeBatch runs only when there is something to send.
	 * Example: of three disks where the second has no label, two rows are inserted.
	 */
	public int InsertGuestHardDisk(GuestHardDisk[] HardDisk, int nGuestSystemID) {
		PreparedStatement pStmt = null;
		int nFlag = 0, nIndex = 0;
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestHardDisk:: DB connection lost.");
				return -1;
			}

			// The site ID is written into the SQL text, while the guest ID is bound as a
			// parameter.
			pStmt = Conn.prepareStatement(
					"Delete from guestharddisk where Siteid = " + m_nSiteID + " and GuestSystemid = ?;");

			pStmt.setInt(1, nGuestSystemID);

			pStmt.execute();
			pStmt.close();
			// Nulled so that the variable can hold the insert statement next, and so the finally
			// block closes only a statement that is still open.
			pStmt = null;

			pStmt = Conn.prepareStatement(
					"Insert into guestharddisk (GuestSystemID, Summary, Label) values(?,?,?);");

			for (nIndex = 0; nIndex < HardDisk.length; nIndex++) {
				if (HardDisk[nIndex] != null) {
					if (HardDisk[nIndex].getSummary() != null && HardDisk[nIndex].getLabel() != null) {
						pStmt.setInt(1, nGuestSystemID);
						pStmt.setString(2, HardDisk[nIndex].getSummary());
						pStmt.setString(3, HardDisk[nIndex].getLabel());
						pStmt.addBatch();
						nFlag = 1;
					}
				}
			}

			if (nFlag == 1) {
				pStmt.executeBatch();
				pStmt.clearBatch();
			}
			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			logger.error("Exception in InsertGuestHardDisk :" + e);
			return -1;
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestHardDisk :" + ex);
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Replaces the guestinfo row with the guest name, OS type and location ID. No change log is
	 * kept for this table.
	 */
	public int InsertGuestInfo(GuestInfo Info, int nGuestSystemID) {
		Statement stmt = null;
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestInfo:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestinfo where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestinfo (GuestSystemID, GuestName, OSType," + " " + "LocationID) values (?,?,?,?)";

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, Info.getGuestName(), Info.getOSType(), Info.getLocationID());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestInfo :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestInfo :" + ex);
				return -1;
			}
		}

		return 1;
	}

	/**
	 * Replaces the guestmemoryalloc row. The long allocation is converted to decimal text for the
	 * change log and is bound as text for the insert.
	 */
	public int InsertGuestMemory(GuestMemoryAlloc Memory, Datacollector dbObj, SystemDetails objDetails,
			int nGuestSystemID, boolean bDoChangeLog) {
		Statement stmt = null;
		ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<>();
		ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<>();
		try {

			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestMemory:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestmemoryalloc where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestmemoryalloc (GuestSystemID, MemoryAllocation) values (?,?)";

			if (bDoChangeLog) {
				try {
					ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
					vecData4ChangeLog.add(Long.toString(Memory.getLMemoryAllocation()));
					pvvData4ChangeLog.add(vecData4ChangeLog);

					String strSelectQuery = "";
					ArrayList<String> recordKey = new ArrayList<String>();
					strSelectQuery = "SELECT MemoryAllocation as MemoryAllocation FROM guestmemoryalloc WHERE GuestSystemID = "
							+ nGuestSystemID;
					recordKey.add("MemoryAllocation");

					dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

					dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1l, "guestmemoryalloc",
							recordKey);
				} catch (Exception ex) {
					logger.error("InsertGuestMemory:: Exception caught!! Description : " + ex);
				}
			}

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, Memory.getLMemoryAllocation());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestMemory :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in InsertGuestMemory :" + ex);
				return -1;
			}
		}

		return 1;
	}

	/**
	 * Replaces the guestvideocard row, with no change log. A failure to close the statement is
	 * logged, but the method still returns 1.
	 */
	public int InsertGuestVideoCardDetails(GuestVideoCard VideoCard, int nGuestSystemID) {
		Statement stmt = null;

		try {
			if (Conn == null || Conn.isClosed() || !(Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))) {
				logger.error("InsertGuestVideoCardDetails:: DB connection lost.");
				return -1;
			}

			stmt = Conn.createStatement();

			String strDeleteQuery = "Delete from guestvideocard where Siteid = " + m_nSiteID + " and GuestSystemid="
					+ nGuestSystemID;

			String strQuery = "Insert into guestvideocard (GuestSystemID, Summary, Label, Supported3d, "
					+ "NoDisplaySupported, VideoRamSize) values (?,?,?,?,?,?)";

			stmt.execute(strDeleteQuery);
			try (PreparedStatement pStmt = Conn.prepareStatement(strQuery)) {
				bindStrings(pStmt, nGuestSystemID, VideoCard.getSummary(), VideoCard.getLabel(),
						VideoCard.is_3dSupported(), VideoCard.getNNoDisplaySupported(), VideoCard.getVideoRamSize());
				pStmt.execute();
			}

		} catch (Exception e) {
			logger.error("Exception in InsertGuestVideoCardDetails :" + e);
			return -1;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				logger.error("Exception in InsertGuestVideoCardDetails :" + ex);
			}

		}
		return 1;
	}

	/**
	 * Builds the VALUES tuples for a multi-row insert: each tuple has nColumns question marks, and
	 * nRows tuples are joined by commas. Example: (2, 3) gives (?,?,?),(?,?,?), and nRows 0 gives
	 * an empty string.
	 */
	private static String rowPlaceholders(int nRows, int nColumns) {
		String row = "(" + String.join(",", Collections.nCopies(nColumns, "?")) + ")";
		return String.join(",", Collections.nCopies(nRows, row));
	}

	/**
	 * Binds each value in order to parameters 1, 2, 3 and so on, as text produced by
	 * String.valueOf. Numbers and booleans therefore arrive as their string form, and a null
	 * arrives as the text null rather than SQL NULL. Placeholders beyond values.length are left
	 * unbound by this call.
	 */
	private static void bindStrings(PreparedStatement pStmt, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			pStmt.setString(i + 1, String.valueOf(values[i]));
		}
	}

	/**
	 * Doubles every backslash and every single quote so the text can sit inside a single-quoted
	 * SQL literal. For example, a'b\c becomes a''b\\c. A null input is returned as null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
