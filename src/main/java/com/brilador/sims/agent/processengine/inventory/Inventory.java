/*
 * Stores the inventory an agent reports for one site and system in MySQL tables, and then derives
 * values in other tables from it. Version one uploads replace a whole table. Version two uploads
 * dispatch on the table name and apply each row as a modified, added or deleted change. Installed
 * applications also get software codes, suite codes and changelog entries. Software codes come
 * from the static MapSoftwareCodeList cache, which every instance shares and which falls back to
 * SoftwareMaster. Every method uses the caller's Connection and closes only the statements and
 * result sets it opens, never the connection.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.keyvalue.MultiKey;

public class Inventory {

	/**
	 * Table id written to Changelog rows for optional features. It is also the character index in
	 * the changeloginfo bit string, so 76 selects the 77th character.
	 */
	private final int OPTIONAL_FEATURE_TABLEID = 76;
	/**
	 * Table id for installed applications; as a bit index it selects the first character of the
	 * changeloginfo string.
	 */
	private final int INSTALLED_APPS_TABLEID = 0;
	/**
	 * Operation selector for ChangelogBitsCalc: read the bit string, and create it when the system
	 * has none yet.
	 */
	private final int CHANGELOG_QUERY = 0;
	/**
	 * Operation selector for ChangelogBitsCalc: set this table's character to '1' and write the
	 * string back.
	 */
	private final int CHANGELOG_UPDATE = 1;
	/**
	 * Operation code a version two row carries in nInvUpload; the switches send these rows to
	 * ProcessModifiedInventoryData.
	 */
	private final int MODIFIED_INSTANCE_INV_UPLOAD = 1;
	/**
	 * Operation code for added rows. These are deleted by key and then inserted, and
	 * preProcessInstalledAppsData gives them extra default columns.
	 */
	private final int ADDED_INSTANCE_INV_UPLOAD = 2;
	/**
	 * Operation code for deleted rows. These only need key columns, and for installed apps they
	 * keep their columns unchanged.
	 */
	private final int DELETED_INSTANCE_INV_UPLOAD = 3;
	
	/**
	 * Static and shared by all instances and threads. It maps MultiKey(description, customerName)
	 * to a SoftwareMaster code. It is filled in bulk by FillSoftwareList and one entry at a time
	 * by getSoftwareCode; nothing in this class removes entries.
	 */
	public static Map<MultiKey, Integer> MapSoftwareCodeList = new ConcurrentHashMap<>();

	/**
	 * To insert the inventory data into the database
	 * @param MySQLConn
	 * @param Data
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */
	public void InsertInventoryData(Connection MySQLConn, InventoryData Data, int siteId, String customerName)
			throws SQLException {
		// Version one path: the incoming key/value list replaces every row the site and system has
		// in the named table.
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		int nColumnPosition = 0;
		String strFirstElement = null;
		try {

			boolean stopTableIteration = false;
			// Checking Computersystem
			if (Data.getStrTableName() != null && Data.getStrTableName().equalsIgnoreCase("Computersystem")) {
				int nFirstInventory = 0;
				pStmt = MySQLConn
						.prepareStatement("Select count(*) as OutputValue from computersystem " + "where Siteid=? "
								+ "and SystemID=?");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, Data.getnSystemID());
				rs = pStmt.executeQuery();
				if (rs.next()) {
					// A count of 0 means this is the system's first Computersystem upload; any
					// positive count turns on the username check below.
					nFirstInventory = rs.getInt("OutputValue");
				}
				rs.close();
				pStmt.close();
				pStmt = null;

				//// if username is empty in computersystem then return
				//// without getting inserted to db
				if (nFirstInventory != 0) {
					if (Data.getData() != null && Data.getData().size() > 0) {
						for (DataMap data : Data.getData()) {
							if (data.getKey().equalsIgnoreCase("username")) {
								// An empty string or the literal text "null" both count as a
								// missing username. For example, username "null" on a second
								// upload stops the whole table and keeps the old row.
								if (data.getValue() == null || data.getValue().equals("")
										|| data.getValue().equals("null")) {
									Discovery.logger.info(
											"The value of username in Computersystem was empty. So, returning without inserting it.");
									stopTableIteration = true; // set flag to
																// exit out
																// of
																// loop
																// through
																// table
									break; // exit out of loop with found
											// inner if for current key
								}
							}
						}
					}
				}
			}

			// Returning here skips the delete below, so the row already stored stays as it was.
			if (stopTableIteration) {
				return;
			}

			// // deleting the previous data before inserting the new data
			pStmt = MySQLConn.prepareStatement(
					"Delete from " + Data.getStrTableName() + " where Siteid=? and SystemID=?");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, Data.getnSystemID());
			pStmt.execute();
			pStmt.close();
			pStmt = null;
			// With no data the table is simply left empty for the system, and
			// processAdditionalInventoryOperation is not run.
			if (Data.getData() != null && Data.getData().size() > 0) {
				String strColumns = "";
				String strValues = "";
				// First pass: builds the column list from the first row only. The keys up to the
				// first repeat of the first key form one row. Keys [Name, Size, Name, Size] give
				// columns SiteID,SystemID,Name,Size and four placeholders.
				for (int j = 0; j < Data.getData().size(); j++) {
					DataMap invData = Data.getData().get(j);
					if (j == 0) {
						strFirstElement = invData.getKey();
						strColumns = "SiteID,SystemID";
						strValues = "?,?";
					}
					if (strFirstElement.equalsIgnoreCase(invData.getKey()) && j != 0) {
						break;
					} else {
						// A column named groups is wrapped in backticks so MySQL reads it as an
						// identifier and not as a keyword.
						if (invData.getKey().equalsIgnoreCase("groups")) {
							strColumns = strColumns + ",`" + invData.getKey() + "`";
						} else {
							strColumns = strColumns + "," + invData.getKey();
						}
						strValues = strValues + ",?";
					}
				}

				// The statement has one placeholder per column; every row must carry the same keys
				// in the same order for the binding below to line up.
				String strSQL = "INSERT INTO " + Data.getStrTableName() + "(" + strColumns + ") values ("
						+ strValues + ");";
				// Auto-commit is turned off so the whole batch runs as one transaction. Switching
				// it back on after executeBatch commits it, and the finally block rolls back if
				// anything failed before that point.
				MySQLConn.setAutoCommit(false);
				pStmt = MySQLConn.prepareStatement(strSQL);
				nColumnPosition = 1;
				// Second pass: binds values. Each time the first key reappears, the finished row
				// is added to the batch and binding restarts at position 1. For two rows of two
				// columns, each row binds positions 1 to 4: site, system, then its two values.
				for (int j = 0; j < Data.getData().size(); j++) {
					DataMap invData = Data.getData().get(j);
					if (j == 0) {
						strFirstElement = invData.getKey();
						pStmt.setInt(nColumnPosition, siteId);
						nColumnPosition = nColumnPosition + 1;
						pStmt.setInt(nColumnPosition, Data.getnSystemID());
						nColumnPosition = nColumnPosition + 1;
					}
					if (strFirstElement.equalsIgnoreCase(invData.getKey()) && j != 0) {
						pStmt.addBatch();

						nColumnPosition = 1;
						pStmt.setInt(nColumnPosition, siteId);
						nColumnPosition = nColumnPosition + 1;
						pStmt.setInt(nColumnPosition, Data.getnSystemID());
						nColumnPosition = nColumnPosition + 1;
					}

					// The marker '$$None$$' and the text "null" become SQL NULL. In
					// Computersystem, a value containing **** also becomes NULL. Types.INTEGER is
					// only the type hint passed with the null.
					if (invData.getValue().contains("'$$None$$'")) {
						pStmt.setNull(nColumnPosition, Types.INTEGER);
					} else if (invData.getValue().equals("null")) {
						pStmt.setNull(nColumnPosition, Types.INTEGER);
					} else if (Data.getStrTableName().equalsIgnoreCase("Computersystem")
							&& invData.getValue().contains("****")) {
						pStmt.setNull(nColumnPosition, Types.INTEGER);
					} else {
						// Only one leading and one trailing quote character are stripped. Inner
						// quotes reach the database unchanged.
						String strValue = TrimQuote(invData.getValue());
						pStmt.setString(nColumnPosition, strValue);
					}
					nColumnPosition = nColumnPosition + 1;
				}

				// The last row is only added here, because inside the loop a row is added to the
				// batch only when the next row begins.
				pStmt.addBatch();
				pStmt.executeBatch();
				pStmt.close();
				pStmt = null;
				// Re-enabling auto-commit commits the open batch transaction, as JDBC requires
				// when the mode changes mid-transaction.
				MySQLConn.setAutoCommit(true);

				// Derived updates run on the lowercased table name, after the commit, so they read
				// the rows just stored.
				processAdditionalInventoryOperation(MySQLConn, Data.getStrTableName().toLowerCase(), siteId,
						Data.getnSystemID(), customerName);
			}

		} finally {
			// Auto-commit is still off here only when an exception came before the commit. The
			// partial batch is rolled back and the connection is handed back in auto-commit mode.
			if (!MySQLConn.getAutoCommit()) {
				MySQLConn.rollback();
				MySQLConn.setAutoCommit(true);
			}
			// The connection argument is null on purpose, so the caller's connection stays open.
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * Processes the v2 inventory data based on the table name and then runs the additional inventory operations
	 *
	 * @param MySQLConn
	 * @param Data
	 * @param siteId
	 * @param customerName
	 * @throws Exception
	 */
	public void InsertInventoryData_v2(Connection MySQLConn, InventoryData_v2 Data, int siteId, String customerName)
			throws Exception {
		// The switch compares the lowercased name. An optionalfeature upload is renamed to
		// installedapps and falls through, so both take the installed apps path. The installedapps
		// name is then what preProcessInstalledAppsData uses to choose the changelog table id.
		switch (Data.getStrTableName().toLowerCase()) {
		case "optionalfeature": // Same process for both Optionalfeature and Installedaps
			Data.setStrTableName("installedapps");
		case "installedapps":
			processInstalledAppsData_v2(MySQLConn, Data, siteId, customerName);
			break;
		case "windowsstoreapps":
			processWindowsStoreApps(MySQLConn, Data, siteId, customerName);
			break;
		default:
			processInventoryData_v2(MySQLConn, Data, siteId, customerName);
			break;
		}
		// Runs after the per-row work. No case in processAdditionalInventoryOperation matches
		// installedapps or windowsstoreapps, so for those tables this call does nothing.
		processAdditionalInventoryOperation(MySQLConn, Data.getStrTableName().toLowerCase(), siteId, Data.getnSystemID(), customerName);
	}

	/**
	 *
	 * @param MySQLConn
	 * @param Data
	 * @param siteId
	 * @param customerName
	 * @throws Exception
	 */
	public void processInventoryData_v2(Connection MySQLConn, InventoryData_v2 Data, int siteId, String customerName)
			throws Exception {
		// Generic version two path. Rows are applied in list order, and each handler checks its
		// own row's shape, logs a bad row and skips it without throwing.
		List<InventoryDataStruct_v2> Invdata = new ArrayList<>();
		Invdata = Data.getData();
		for (InventoryDataStruct_v2 InvDataStruct : Invdata) {

			switch (InvDataStruct.getnInvUpload()) {
			case MODIFIED_INSTANCE_INV_UPLOAD:// InvModifiedType
				ProcessModifiedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId,
						Data.getnSystemID(), customerName);
				break;
			case ADDED_INSTANCE_INV_UPLOAD:// InvInsertType
				ProcessAddedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, Data.getnSystemID(),
						customerName);
				break;
			case DELETED_INSTANCE_INV_UPLOAD: // InvDeletedType
				ProcessDeletedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId,
						Data.getnSystemID(), customerName);
				break;
			// An unknown operation code is logged and that row is skipped; the rows after it are
			// still processed.
			default:
				Discovery.logger.error(
						"InsertNewInventoryData:: processInventoryData_v2:: Default case which is wrong case so ignoring");
				break;
			}

		}

	}

	/**
	 *
	 * preProcessInstalledAppsData method pre-processing the installedapps &
	 * optionalfeature data operation(insert, update, delete modified)
	 *
	 * @param MySQLConn
	 * @param InvDataStruct
	 * @param strTableName
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @param listInstalledAppsUtil
	 * @param listSoftwareChangelogs
	 * @throws Exception
	 */
	public void preProcessInstalledAppsData(Connection MySQLConn, InventoryDataStruct_v2 InvDataStruct,
			String strTableName, int siteId, int nSystemID, String customerName,
			List<InstalledAppsUtilClass> listInstalledAppsUtil, List<SoftwareChangeLogWrapper> listSoftwareChangelogs)
			throws Exception {

		// Turns one installed apps row into installedapps columns. It also collects product codes
		// for the suite update and changelog entries, which the caller uses after all rows are
		// written.
		String strSoftwareDescription = "";
		int nSoftwareCode = 0;

		// The loop keeps the last key value, so the software description is the final entry of the
		// key values. An empty key list leaves the description empty.
		for (String strKeyValue : InvDataStruct.getKeyValue()) {
			strSoftwareDescription = strKeyValue;
		}

		if (!strSoftwareDescription.isEmpty()) {
			//// Software description is available fetch the software code
			nSoftwareCode = getSoftwareCode(MySQLConn, siteId, customerName, strSoftwareDescription);
			int nIndex = InvDataStruct.getKeyColumn().indexOf("DisplayName");
			InvDataStruct.setKeyColumnWithIndex(nIndex, "Code");
			InvDataStruct.setKeyValueWithIndex(nIndex, Integer.toString(nSoftwareCode));
		} else {
			Discovery.logger.info("preProcessInstalledAppsData:: Error fetching the Software Description");
		}

		// We wont modify columns for deleted one
		if (InvDataStruct.getnInvUpload() != DELETED_INSTANCE_INV_UPLOAD) {
			// Removing the DisplayName column
			InvDataStruct.RemoveIndexColumns(InvDataStruct.getColumns().indexOf("DisplayName"));

			// Add additional QUERY columns of Installedapps
			if (InvDataStruct.getnInvUpload() == ADDED_INSTANCE_INV_UPLOAD) {
				// Added rows get Code, Classification 0 and Status 1 as extra insert columns.
				// Modified rows keep their stored values for these.
				InvDataStruct.AddIndexColumns("Code", Integer.toString(nSoftwareCode));
				InvDataStruct.AddIndexColumns("Classification", "0");
				InvDataStruct.AddIndexColumns("Status", "1");
			}

			// Renaming the columns to the Installedapps column names
			InvDataStruct.setIndexColumns(InvDataStruct.getColumns().indexOf("DisplayVersion"), "Version");
			InvDataStruct.setIndexColumns(InvDataStruct.getColumns().indexOf("InstallDate"), "InstalledDate");
			InvDataStruct.setIndexColumns(InvDataStruct.getColumns().indexOf("InstallSource"), "install_source_path");
			InvDataStruct.setIndexColumns(InvDataStruct.getColumns().indexOf("SoftwareArchitecture"),
					"Software_architecture");

			//// Collecting the ProductCodes to Calculate the SuiteCode later
			//// and removing it for the further process
			int nIndexProductCodes = InvDataStruct.getColumns().indexOf("ProductCodes");
			if (nIndexProductCodes != -1) { // ProductCodes column may be missing
				String strProductCodes = InvDataStruct.getValues().get(nIndexProductCodes);
				if (strProductCodes != null && strProductCodes.length() > 0) {
					InstalledAppsUtilClass InstallAppsUtilObj = new InstalledAppsUtilClass();
					InstallAppsUtilObj.setProductCodes(strProductCodes);
					InstallAppsUtilObj.setSuiteCode(nSoftwareCode);
					listInstalledAppsUtil.add(InstallAppsUtilObj);
				}
			}
			InvDataStruct.RemoveIndexColumns(InvDataStruct.getColumns().indexOf("ProductCodes"));

			// For Microsoft SQL Server, the edition and version are fetched from
			// the mssqladvance_xxx table
			if (strSoftwareDescription.toLowerCase().contains("microsoft sql server")) {
				UpdateMSSQLVerionAndEdition(MySQLConn, InvDataStruct, strSoftwareDescription.toLowerCase(), siteId,
						nSystemID, customerName);
			}
		}

		// Collecting the SoftwareChangeLogWrapper object for the ChangeLog
		// Calculation
		// There is no need of collecting data for modified one
		if (InvDataStruct.getnInvUpload() != MODIFIED_INSTANCE_INV_UPLOAD) {
			// IsChangeLogRequired provides whether to add or delete the
			// changelog for the software
			boolean bIsChangeLogRequired = true;
			// Need to check the config that whether to consider software patch
			if (DBConnection.IS_PATCH_CONSIDERED_FOR_CHANGELOG == 0) {
				String strSoftwarePatchValue = InvDataStruct.getValueWithIndex(
						InvDataStruct.getColumns().indexOf("IsSoftwarePatch"));
				if (!strSoftwarePatchValue.isEmpty() && strSoftwarePatchValue.matches("1")) {
					bIsChangeLogRequired = false;
				}
			}
			if (bIsChangeLogRequired) {
				// Add the all the required data for changelog table
				SoftwareChangeLogWrapper objSoftwareChangeLogs = new SoftwareChangeLogWrapper();
				objSoftwareChangeLogs.setnSystemID(nSystemID);
				// Gives table id 0 for installedapps and 76 for anything else. Alert type 1 marks
				// an added row and 0 a deleted one.
				objSoftwareChangeLogs
						.setnTableID(strTableName.equalsIgnoreCase("installedapps") ? INSTALLED_APPS_TABLEID : OPTIONAL_FEATURE_TABLEID);
				objSoftwareChangeLogs.setSoftwareName(strSoftwareDescription);
				objSoftwareChangeLogs.setSoftwareCode(nSoftwareCode);
				objSoftwareChangeLogs.setAlertType(
						(InvDataStruct.getnInvUpload() == ADDED_INSTANCE_INV_UPLOAD) ? 1 : 0);
				listSoftwareChangelogs.add(objSoftwareChangeLogs);
			}
		}
	}

	/**
	 * processInstalledAppsData_v2 method preprocessing all the collected
	 * Window's Installedapps data operation(insert, update, delete modified)
	 *
	 * @param MySQLConn
	 * @param Data
	 * @param siteId
	 * @param customerName
	 * @throws Exception
	 */
	public void processInstalledAppsData_v2(Connection MySQLConn, InventoryData_v2 Data, int siteId,
			String customerName) throws Exception {

		// Order matters: each row is preprocessed and then applied, and after the loop the suite
		// codes and changelogs read the rows that were just written.
		PreparedStatement pStmt = null;

		int nSystemID = Data.getnSystemID();
		List<InventoryDataStruct_v2> Invdata = Data.getData();
		List<InstalledAppsUtilClass> listInstalledAppsUtil = new ArrayList<>();
		List<SoftwareChangeLogWrapper> listSoftwareChangeLogs = new ArrayList<>();

		// The two lists start empty and collect entries across all rows, so the suite update and
		// changelog steps each run once per upload.
		for (InventoryDataStruct_v2 InvDataStruct : Invdata) {
			preProcessInstalledAppsData(MySQLConn, InvDataStruct, Data.getStrTableName(), siteId, nSystemID,
					customerName, listInstalledAppsUtil, listSoftwareChangeLogs);

			switch (InvDataStruct.getnInvUpload()) {
			case MODIFIED_INSTANCE_INV_UPLOAD:// InvModifiedType
				ProcessModifiedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			case ADDED_INSTANCE_INV_UPLOAD:// InvInsertType
				ProcessAddedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			case DELETED_INSTANCE_INV_UPLOAD: // InvDeletedType
				ProcessDeletedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			default:
				Discovery.logger.error(
						"InsertNewInventoryData:: processInstalledAppsData_v2:: Default case which is wrong case so ignoring");
				break;
			}
		}
		// Suite codes from product codes are set before the changelogs are built, so
		// processSoftwareChangelogs reads the final SuiteCode of each software.
		postProcessInstalledAppsData(MySQLConn, siteId, nSystemID, customerName, listInstalledAppsUtil);
		processSoftwareChangelogs(MySQLConn, siteId, nSystemID, customerName, listSoftwareChangeLogs);

	}

	/**
	 * Derived installedapps updates for one system after an upload: suite codes from product
	 * codes, product identification codes, product key names, the optional uninstall job, suite
	 * categorization and executable ownership.
	 */
	public void postProcessInstalledAppsData(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName,
			List<InstalledAppsUtilClass> listInstalledAppsUtil) throws SQLException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {

			StringBuilder strUpdateQueryBuilder = new StringBuilder();

			// Update suitecode based on the collected productcodes
			for (InstalledAppsUtilClass InstalledAppsUtilobj : listInstalledAppsUtil) {
				// find_in_set matches the GUID against the comma-separated product code list. With
				// ProductCodes "{A},{B}", the rows whose GUID is {A} or {B} get this software's
				// code as SuiteCode. length(GUID)>0 keeps empty GUIDs from matching.
				strUpdateQueryBuilder.append("Update Installedapps set SuiteCode=? ").append("where Siteid=? and SystemID=? ")
						.append("and length(GUID)>0 ").append("and find_in_set(GUID, ?);");

				pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
				pStmt.setInt(1, InstalledAppsUtilobj.getSuiteCode());
				pStmt.setInt(2, siteId);
				pStmt.setInt(3, nSystemID);
				pStmt.setString(4, InstalledAppsUtilobj.getProductCodes());
				pStmt.executeUpdate();
				pStmt.close();

				// The builder is emptied so the next iteration does not append a second copy of
				// the query.
				strUpdateQueryBuilder.delete(0, strUpdateQueryBuilder.length());
			}

			// Updating Productidentification Code based on Installedapps GUID value
			strUpdateQueryBuilder.append("Update Installedapps set ProductIdentificationCode="
					+ "(CASE WHEN SUBSTRING_INDEX(VERSION,'.',1) IN(10,11) THEN MID(Guid,4,2) "
					+ "WHEN SUBSTRING_INDEX(VERSION,'.',1) NOT IN(10,11) THEN MID(Guid,11,4) ELSE '' END) "
					+ "WHERE Siteid =? AND Systemid = ? AND LENGTH(Guid)>1 AND LOCATE('Office',InstallLocation) >1;");

			pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

			//// Here we need to update the productkeyinfo table for MS office
			//// installedapps guid
			AdditionalProductKeyInfo(MySQLConn, siteId, nSystemID, strCustomerName);

			strUpdateQueryBuilder.delete(0, strUpdateQueryBuilder.length());

			//// Updating the discovered blacklist software details
			pStmt = MySQLConn
					.prepareStatement("Select SettingValue from Configsettings where SettingKey = 'BLACKLIST_SOFTWARE_UNINSTALLATION';");
			rs = pStmt.executeQuery();

			// A setting value of 1 queues the uninstall job for this system. Any other value, or
			// no setting row, skips it.
			if (rs.next()) {
				// Setting value - 0 means disabled
				// Setting value - 1 means enabled
				if (rs.getInt("SettingValue") == 1) {
					// These are closed before being replaced by the procedure call. The closes
					// after the if run again on already closed objects, which JDBC allows.
					rs.close();
					pStmt.close();
					pStmt = MySQLConn.prepareStatement("call PostSWUninstallJob(?,?,1,@Result);");
					pStmt.setInt(1, siteId);
					pStmt.setInt(2, nSystemID);
					pStmt.execute();
				}
			}
			rs.close();
			pStmt.close();

			//// Suite categorization is updated after the installed apps updates
			processSuiteCategorization(MySQLConn, siteId, nSystemID, strCustomerName);

			Additional_InstalledApps_Update(MySQLConn, siteId, nSystemID, strCustomerName);
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * Writes one Changelog entry per collected software, after its suite code has been read from
	 * InstalledApps.
	 */
	public void processSoftwareChangelogs(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName,
			List<SoftwareChangeLogWrapper> listSoftwareChangeLogs) throws SQLException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {

			// Change in the installedapps is recorded into changelog
			for (SoftwareChangeLogWrapper ObjSoftwareChangeLog : listSoftwareChangeLogs) {
				// Fetching the SuiteCode of the software
				pStmt = MySQLConn.prepareStatement(
						"Select SuiteCode from InstalledApps where siteid=? and systemid=? and code=?;");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.setInt(3, ObjSoftwareChangeLog.getSoftwareCode());
				rs = pStmt.executeQuery();

				if (rs.next()) {
					ObjSoftwareChangeLog.setSuiteCode(rs.getInt("SuiteCode"));
				}
				rs.close();
				pStmt.close();

				// Adding the ChangeLog entry
				CalculateSoftwareChangeLogs(MySQLConn, ObjSoftwareChangeLog, siteId, strCustomerName);
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * processSuiteCategorization method updates installedapps suitecode based on suite categorization
	 *
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void processSuiteCategorization(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName)
			throws SQLException {

		// Assigns each installed app of a software group the group's suite code when the group's
		// required software is present and its excluded software is absent on this system.
		PreparedStatement pStmt = null, pStmt2 = null;
		ResultSet rs = null, rs2 = null;

		try {
			StringBuilder strQueryBuilder = new StringBuilder();

			// true if any software of the group with ComponentConstraint 1 is installed
			boolean bIsMustPresent = false;
			// true if any software of the group with ComponentConstraint 3 is installed
			boolean bIsMustNotPresent = false;
			// The suite is assigned only when bIsMustPresent is true and bIsMustNotPresent is false

			strQueryBuilder.append("Select SoftwareGroupID, SuiteName,IsConsider ").append("from softwaregroupmaster ")
					.append("where SoftwareGroupID !='' and grouptype =1 and IsApproved = 1 and Isenabled = 1 ")
					.append("order by PriorityCategory,Priority;");

			pStmt = MySQLConn.prepareStatement(strQueryBuilder.toString());
			rs = pStmt.executeQuery();

			while (rs.next()) {

				// Both flags are reset for each group, so one group's result never carries over to
				// the next.
				bIsMustPresent = false;
				bIsMustNotPresent = false;

				strQueryBuilder.delete(0, strQueryBuilder.length());

				// For this group, counts the installed apps on this system whose software has
				// constraint 1 and those with constraint 3, one result row per constraint.
				strQueryBuilder
						.append("select sgd.ComponentConstraint, count(sgd.ComponentConstraint) as Count from ")
						.append("softwaregroupdetails sgd inner join softwaremaster s on s.Description=sgd.SoftwareName inner join ")
						.append("installedapps i on s.siteid=i.siteid and s.code=i.code ")
						.append("where sgd.ComponentConstraint  in (1,3) and sgd.SoftwareGroupID=? and i.siteid=? and i.systemid=? ")
						.append("group by sgd.ComponentConstraint;");

				pStmt2 = MySQLConn.prepareStatement(strQueryBuilder.toString());
				pStmt2.setInt(1, rs.getInt("SoftwareGroupID"));
				pStmt2.setInt(2, siteId);
				pStmt2.setInt(3, nSystemID);
				rs2 = pStmt2.executeQuery();

				while (rs2.next()) {
					if (rs2.getInt("ComponentConstraint") == 1
							&& rs2.getInt("Count") > 0) {
						bIsMustPresent = true;
					} else if (rs2.getInt("ComponentConstraint") == 3
							&& rs2.getInt("Count") > 0) {
						bIsMustNotPresent = true;
					}
				}
				rs2.close();
				pStmt2.close();

				// For example, one constraint 1 app and no constraint 3 app installed gives the
				// suite. A constraint 3 app also present blocks it, and so does having only
				// constraint 3 apps.
				if (bIsMustPresent && !bIsMustNotPresent) {
					strQueryBuilder.delete(0, strQueryBuilder.length());
					// Sets SuiteCode to the SoftwareMaster code whose description equals the
					// group's SuiteName. When IsConsider is 1, the CASE condition accepts any
					// suite code of 0 or more, so existing suite codes are overwritten; otherwise
					// only rows still at 0 are changed.
					strQueryBuilder.append("Update InstalledApps i inner join ")
							.append("SoftwareMaster s on s.siteid=i.siteid and s.code=i.code inner join ")
							.append("softwaregroupdetails sgd ").append("ON s.Description=sgd.SoftwareName ")
							.append("Set i.SuiteCode=(select code from ")
							.append("SoftwareMaster where siteid=i.siteid and description=?) ")
							.append("where sgd.SoftwareGroupID=? and i.siteid=? and i.systemid=? ")
							.append("and Case when ?=1 Then i.Suitecode>=0 Else i.suitecode =0 end;");

					pStmt2 = MySQLConn.prepareStatement(strQueryBuilder.toString());
					pStmt2.setString(1, rs.getString("SuiteName"));
					pStmt2.setInt(2, rs.getInt("SoftwareGroupID"));
					pStmt2.setInt(3, siteId);
					pStmt2.setInt(4, nSystemID);
					pStmt2.setInt(5, rs.getInt("IsConsider"));
					pStmt2.executeUpdate();
					pStmt2.close();
				}
			}
			rs.close();
			pStmt.close();
		} finally {
			// Both pairs are closed, because an exception can leave the inner statement of the
			// current group open.
			DBConnection.closeAll(null, rs, pStmt);
			DBConnection.closeAll(null, rs2, pStmt2);
		}

	}

	/**
	 * To update the modified data from inventory_v2 into the database
	 * @param Conn
	 * @param strTableName
	 * @param InvModifiedData
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void ProcessModifiedInventoryData(Connection Conn, String strTableName,
			InventoryDataStruct_v2 InvModifiedData, int siteId, int nSystemID, String strCustomerName)
			throws SQLException {

		// Applies one modified row as UPDATE table SET columns WHERE SiteID, SystemID and key
		// columns match. Column and key lists must be the same length as their value lists.
		PreparedStatement pStmt = null;
		try {

			// A row that is incomplete or whose lists are out of step is logged and skipped
			// without an exception, so the other rows of the upload still go through.
			if (InvModifiedData.getKeyColumn().isEmpty() || InvModifiedData.getKeyValue().isEmpty()
					|| InvModifiedData.getColumns().isEmpty() || InvModifiedData.getValues().isEmpty()
					|| InvModifiedData.getKeyColumn().size() != InvModifiedData.getKeyValue().size()
					|| InvModifiedData.getColumns().size() != InvModifiedData.getValues().size()) {

				Discovery.logger.error(
						"ProcessModifiedInventoryData:: ProcessModifiedInventoryData:: InvModifiedData does not contains proper data format - "
								+ InvModifiedData.toString());
				return;
			}

			int nColumnPosition = 0;
			StringBuilder strUpdateQueryBuilder = new StringBuilder();

			// The table and column names come from the upload and are placed into the SQL text;
			// only the values are bound as parameters.
			strUpdateQueryBuilder.append("Update ").append(strTableName).append(" set ");
			// creating Update query with ? at their respective places
			for (String strColumn : InvModifiedData.getColumns()) {
				nColumnPosition++;
				strUpdateQueryBuilder.append(strColumn).append("=?,");
			}
			// Removes the trailing comma left by the last column=? entry.
			strUpdateQueryBuilder.deleteCharAt(strUpdateQueryBuilder.length() - 1);
			strUpdateQueryBuilder.append(" where SiteID=? and SystemID=? and ");

			// Ends as the index of the last placeholder: columns plus site and system plus keys.
			// With 3 columns and 2 keys: columns take 1 to 3, site 4, system 5, keys 6 and 7, so
			// nKeyPosition ends at 7.
			int nKeyPosition = nColumnPosition + 2; // +2 is added to give the
													// race for the
													// siteid,systemid
			// creating Where condition with ? at their respective places
			for (String strKeyColumn : InvModifiedData.getKeyColumn()) {
				nKeyPosition++;
				strUpdateQueryBuilder.append(strKeyColumn).append("=? and ");
			}
			// Removes the trailing " and ", which is five characters long.
			strUpdateQueryBuilder.delete(strUpdateQueryBuilder.length() - 5, strUpdateQueryBuilder.length());

			pStmt = Conn.prepareStatement(strUpdateQueryBuilder.toString());

			// Inserting Update the value - following same order so it should not madeup
			int nPositionPointer = 1;
			// The conditional increment stops at the last column's position, so after the loop the
			// pointer still sits on that column. With 3 values it binds 1, 2, 3 and stays at 3.
			for (String strValue : InvModifiedData.getValues()) {
				// The same null markers as the version one insert: '$$None$$' or the text "null"
				// are stored as SQL NULL.
				if (strValue.contains("'$$None$$'")) {
					pStmt.setNull(nPositionPointer, Types.INTEGER);
				} else if (strValue.equals("null")) {
					pStmt.setNull(nPositionPointer, Types.INTEGER);
				} else {
					pStmt.setString(nPositionPointer, TrimQuote(strValue));
				}
				nPositionPointer = (nPositionPointer < nColumnPosition) ? nPositionPointer + 1 : nPositionPointer;
			}
			// Inserting Where condition value - following same order so it should not madeup
			nPositionPointer++;
			pStmt.setInt(nPositionPointer, siteId);
			nPositionPointer++;
			pStmt.setInt(nPositionPointer, nSystemID);
			nPositionPointer++;

			for (String strKeyValue : InvModifiedData.getKeyValue()) {
				pStmt.setString(nPositionPointer, TrimQuote(strKeyValue));
				// Key values go into the placeholders after site and system, and the pointer stops
				// at nKeyPosition.
				nPositionPointer = (nPositionPointer < nKeyPosition) ? (nPositionPointer + 1) : nPositionPointer;
			}

			// An update that matches no row changes nothing and is not reported as an error.
			pStmt.executeUpdate();
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * To insert the inventory added rows into the database
	 * @param Conn
	 * @param strTableName
	 * @param InvAddedData
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void ProcessAddedInventoryData(Connection Conn, String strTableName, InventoryDataStruct_v2 InvAddedData,
			int siteId, int nSystemID, String strCustomerName) throws SQLException {

		// Applies one added row as delete by key, then insert. A row the agent sends again
		// therefore replaces the stored row rather than adding a duplicate.
		PreparedStatement pStmt = null;
		try {

			// Same shape check as the modified path. A malformed row is logged and skipped.
			if (InvAddedData.getKeyColumn().isEmpty() || InvAddedData.getKeyValue().isEmpty()
					|| InvAddedData.getColumns().isEmpty() || InvAddedData.getValues().isEmpty()
					|| InvAddedData.getKeyColumn().size() != InvAddedData.getKeyValue().size()
					|| InvAddedData.getColumns().size() != InvAddedData.getValues().size()) {

				Discovery.logger.error("ProcessAddedInventoryData:: InvAddedData does not contains proper data format - "
						+ InvAddedData.toString());
				return;
			}

			// Preparing Delete query
			StringBuilder strQueryBuilder = new StringBuilder();

			strQueryBuilder.append("Delete from ").append(strTableName).append(" where SiteID=? and SystemID=? and ");

			// Starts at 2 for site and system, then counts one per key. With 2 keys it ends at 4,
			// the last placeholder.
			int nKeyPosition = 2;// +2 is added to give the race for the siteid,systemid (stating position will be 2 so
									// next position will 3)

			// creating Where condition with ? at their respective places
			for (String strKeyColumn : InvAddedData.getKeyColumn()) {
				nKeyPosition++;
				strQueryBuilder.append(strKeyColumn).append("=? and ");
			}
			strQueryBuilder.delete(strQueryBuilder.length() - 5, strQueryBuilder.length());

			pStmt = Conn.prepareStatement(strQueryBuilder.toString());

			// Pushing the Where condition value - following same order so it should not madeup
			int nPositionPointer = 1;
			pStmt.setInt(nPositionPointer, siteId);
			nPositionPointer++;
			pStmt.setInt(nPositionPointer, nSystemID);
			nPositionPointer++;

			for (String strKeyValue : InvAddedData.getKeyValue()) {
				pStmt.setString(nPositionPointer, TrimQuote(strKeyValue));
				nPositionPointer = (nPositionPointer < nKeyPosition) ? (nPositionPointer + 1) : nPositionPointer;
			}
			// Clears any earlier row with the same key, including one left by an earlier upload.
			pStmt.executeUpdate();

			pStmt.close();

			strQueryBuilder.delete(0, strQueryBuilder.length());

			// Ends as the total placeholder count. With 4 columns it ends at 6, so six ? are
			// generated below.
			int nColumnPosition = 2;// +2 is added to give the race for the
									// siteid,systemid
									// (stating position will be 2 so next
									// position will 3)

			// Preparing insert query
			strQueryBuilder.append("Insert into ").append(strTableName).append("(SiteID,SystemID,");
			// creating Insert query with ? at their respective places
			for (String strColumn : InvAddedData.getColumns()) {
				nColumnPosition++;
				strQueryBuilder.append(strColumn).append(",");
			}
			strQueryBuilder.deleteCharAt(strQueryBuilder.length() - 1);
			strQueryBuilder.append(") values(");
			for (int nParamPosition = 1; nParamPosition <= nColumnPosition; nParamPosition++) {
				strQueryBuilder.append("?,");
			}
			strQueryBuilder.deleteCharAt(strQueryBuilder.length() - 1);
			strQueryBuilder.append(");");

			pStmt = Conn.prepareStatement(strQueryBuilder.toString());
			// Pushing the insert values at their respective places
			nPositionPointer = 1;
			pStmt.setInt(nPositionPointer, siteId);
			nPositionPointer++;
			pStmt.setInt(nPositionPointer, nSystemID);
			nPositionPointer++;

			// Values bind from position 3, and the pointer stops at the last placeholder. NULL
			// markers follow the same rules as in the modified path.
			for (String strValue : InvAddedData.getValues()) {
				if (strValue.contains("'$$None$$'")) {
					pStmt.setNull(nPositionPointer, Types.INTEGER);
				} else if (strValue.equals("null")) {
					pStmt.setNull(nPositionPointer, Types.INTEGER);
				} else {
					pStmt.setString(nPositionPointer, TrimQuote(strValue));
				}
				nPositionPointer = (nPositionPointer < nColumnPosition) ? nPositionPointer + 1 : nPositionPointer;
			}

			pStmt.executeUpdate();
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * To Delete the inventory deleted rows from the database
	 * @param Conn
	 * @param strTableName
	 * @param InvDeletedData
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void ProcessDeletedInventoryData(Connection Conn, String strTableName,
			InventoryDataStruct_v2 InvDeletedData, int siteId, int nSystemID, String strCustomerName)
			throws SQLException {

		// Applies one deleted row: removes every row of this site and system whose key columns
		// match the given key values.
		PreparedStatement pStmt = null;
		try {

			// Only the key lists are checked; columns and values are not used by a delete.
			if (InvDeletedData.getKeyColumn().isEmpty() || InvDeletedData.getKeyValue().isEmpty()
					|| InvDeletedData.getKeyColumn().size() != InvDeletedData.getKeyValue().size()) {

				Discovery.logger
						.error("ProcessDeletedInventoryData:: InvDeletedData does not contains proper data format - "
								+ InvDeletedData.toString());
				return;
			}

			// Preparing Delete query
			StringBuilder strQueryBuilder = new StringBuilder();

			// When several rows share the key values, all of them are removed.
			strQueryBuilder.append("Delete from ").append(strTableName).append(" where SiteID=? and SystemID=? and ");

			int nKeyPosition = 2;// +2 is added to give the race for the
									// siteid,systemid
			// (stating position will be 2 so next position will 3)

			// creating Where condition with ? at their respective places
			for (String strKeyColumn : InvDeletedData.getKeyColumn()) {
				nKeyPosition++;
				strQueryBuilder.append(strKeyColumn).append("=? and ");
			}
			strQueryBuilder.delete(strQueryBuilder.length() - 5, strQueryBuilder.length());

			pStmt = Conn.prepareStatement(strQueryBuilder.toString());

			// Pushing the Where condition value - following same order so it should not madeup

			int nPositionPointer = 1;
			pStmt.setInt(nPositionPointer, siteId);
			nPositionPointer++;

			pStmt.setInt(nPositionPointer, nSystemID);
			nPositionPointer++;

			for (String strKeyValue : InvDeletedData.getKeyValue()) {
				pStmt.setString(nPositionPointer, TrimQuote(strKeyValue));
				nPositionPointer = (nPositionPointer < nKeyPosition) ? (nPositionPointer + 1) : nPositionPointer;
			}
			pStmt.executeUpdate();
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * To process the some additional inventory operations
	 * @param MySQLConn
	 * @param strInvTableName
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void processAdditionalInventoryOperation(Connection MySQLConn, String strInvTableName, int siteId,
			int nSystemID, String customerName) throws SQLException {
		// Dispatches on the lowercased table name to the derived update that belongs to it; any
		// other table name does nothing. Processor and computersystem share one update, because
		// each recomputes computersystem from the processor row.
		switch (strInvTableName) {
		case "tempbuff_software_executable":
			AdditionalSoftwareExecutableInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "processor":
		case "computersystem":
			// Need to update computersystem table hyperthreading, cores,
			// logicalprocessors based on the processor table
			AdditionalComputerSystemInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "logicaldisk":
			// Calculating the diskutilization based on the collected disk
			// properties of logicaldisk
			AdditionalLogicalDiskInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "bluetooth_interface":
			// Need to update Bluetooth_Interface DeviceClass based on
			// DecimalDeviceClass
			AdditionalBluetoothInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "diskdrive":
			// Need to update type of interface is SATA or not.
			AdditionalDiskDriveInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "operatingsystem":
			// Need to update the version of a linux os
			AdditionalOSInventory(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "oraclehomeinfo":
		case "oraclecomponent":
			// Need to calculate and insert the oracle product details of oraclehomeinfo and oraclecomponent
			InsertOracleSoftware(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "productkeyinfo":
			// Need to update Productname based on the productconfigurationid
			// or Installedapps.guid
			AdditionalProductKeyInfo(MySQLConn, siteId, nSystemID, customerName);
			break;
		case "software_appv46_clientapplication":
			//// AppV Inventory to be moved to installedapps
			Additional_AppV_clientapp(MySQLConn, siteId, nSystemID, customerName, strInvTableName);
			break;
		case "software_appv50_clientapplication":
			//// AppV Inventory to be moved to installedapps
			Additional_AppV_clientapp(MySQLConn, siteId, nSystemID, customerName, strInvTableName);
			break;
		}

	}

	/**
	 * To insert the oracle properties inventory into the database
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void InsertOracleSoftware(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		// Mirrors Oracle database components into InstalledApps as rows with detected_source 3. It
		// adds the ones newly found, removes the ones no longer reported, and logs both in the
		// changelog.
		PreparedStatement pStmt = null, pStmt2 = null;
		ResultSet rs = null, rs2 = null;

		try {
			StringBuilder strQuery = new StringBuilder();
			List<SoftwareChangeLogWrapper> listSoftwareChangelogs = new ArrayList<>();
			// Takes distinct rdbms components together with their Oracle home, so the edition and
			// location come from the home the component belongs to.
			strQuery.append(
					"select distinct c.ExtensionName, c.ActiveInstallVersion,c.InstallTime , h.homename, h.edition, h.location from ")
					.append("oraclehomeinfo h inner join oraclecomponent c on h.siteid=c.siteid and h.systemid=c.systemid and h.homename=c.homename ")
					.append("where h.siteid=? and h.systemid=? and ( c.OracleRelease in ('oracle.rdbms') or c.name in ('oracle.rdbms') );");
			pStmt = MySQLConn.prepareStatement(strQuery.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				String strSoftwareDescription = rs.getString("ExtensionName");

				// The component's ExtensionName is the software description; getSoftwareCode may
				// create a SoftwareMaster row for it.
				int nSoftwareCode = getSoftwareCode(MySQLConn, siteId, customerName, strSoftwareDescription);

				strQuery.delete(0, strQuery.length());
				// The row counts as present only when code, version and edition all match. A new
				// version of the same product gives a count of 0, so another row is inserted.
				strQuery.append("Select count(siteid) as Output from InstalledApps ")
						.append("where siteid=? and systemid=? and code=? and version=? and edition=?;");

				pStmt2 = MySQLConn.prepareStatement(strQuery.toString());
				pStmt2.setInt(1, siteId);
				pStmt2.setInt(2, nSystemID);
				pStmt2.setInt(3, nSoftwareCode);
				pStmt2.setString(4, rs.getString("ActiveInstallVersion"));
				pStmt2.setString(5, rs.getString("edition"));
				rs2 = pStmt2.executeQuery();

				if (rs2.next()) {
					if (rs2.getInt("Output") == 0) {

						rs2.close();
						pStmt2.close();
						strQuery.delete(0, strQuery.length());
						// Most columns are fixed placeholders. detected_source 3 marks the row as
						// Oracle-derived, which the removal pass below depends on. An empty
						// location is stored as 'N/A'.
						strQuery.append(
								"Insert into InstalledApps(SiteID,SystemID,Code,UnInstallString,Classification,Status,TimePeriod,Version,")
								.append("Vendor,InstalledDate,SystemComponent,WindowsInstaller,ReleaseType,ParentKeyName,ParentDisplayName,IsSoftwarePatch,IsOptionalFeature,InstallLocation,EstimatedSize,GUID,LanguageCode,edition,detected_source,install_source_path,software_architecture) ")
								.append("Values(?,?,?,'N/A',0,1,now(),?,'Oracle Corporation',?,0,0,'N/A','N/A','N/A',0,0,if (?='','N/A',?),'N/A','','', ?,3,'N/A',0);");
						pStmt2 = MySQLConn.prepareStatement(strQuery.toString());
						pStmt2.setInt(1, siteId);
						pStmt2.setInt(2, nSystemID);
						pStmt2.setInt(3, nSoftwareCode);
						pStmt2.setString(4, rs.getString("ActiveInstallVersion"));
						pStmt2.setString(5, rs.getString("InstallTime"));
						pStmt2.setString(6, rs.getString("location"));
						pStmt2.setString(7, rs.getString("location"));
						pStmt2.setString(8, rs.getString("edition"));
						pStmt2.executeUpdate();

						SoftwareChangeLogWrapper objSoftwareChangeLogs = new SoftwareChangeLogWrapper();
						objSoftwareChangeLogs.setnSystemID(nSystemID);
						objSoftwareChangeLogs.setnTableID(INSTALLED_APPS_TABLEID);
						objSoftwareChangeLogs.setSoftwareName(strSoftwareDescription);
						objSoftwareChangeLogs.setSoftwareCode(nSoftwareCode);
						// Alert type 1 records an addition, the same as for added installed apps.
						objSoftwareChangeLogs.setAlertType(1);
						listSoftwareChangelogs.add(objSoftwareChangeLogs);
					}
				}
				rs2.close();
				pStmt2.close();
			}

			rs.close();
			pStmt.close();

			// Here we are doing the reverse process for deleting if product
			// deleted
			strQuery.delete(0, strQuery.length());
			// The removal pass picks this system's detected_source 3 rows whose software
			// description no longer appears as an oraclecomponent ExtensionName.
			strQuery.append("select ia.code, sm.description from InstalledApps ia inner join ")
					.append("softwaremaster sm on ia.siteid=sm.siteid and ia.code=sm.code left join ")
					.append("oraclecomponent c on c.siteid=ia.siteid and c.systemid=ia.systemid and c.extensionname=sm.description ")
					.append("where ia.siteid=? and ia.systemid=? and ia.detected_source=3 and c.extensionname is null;");

			pStmt = MySQLConn.prepareStatement(strQuery.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			while (rs.next()) {

				int nSoftwareCode = rs.getInt("code");
				String strSoftwareDescription = rs.getString("description");

				// The delete matches on code alone, so every InstalledApps row of that code for
				// the system is removed.
				pStmt2 = MySQLConn
						.prepareStatement("Delete from InstalledApps where siteid=? and systemid=? and code=?;");
				pStmt2.setInt(1, siteId);
				pStmt2.setInt(2, nSystemID);
				pStmt2.setInt(3, nSoftwareCode);
				pStmt2.executeUpdate();
				pStmt2.close();

				SoftwareChangeLogWrapper objSoftwareChangeLogs = new SoftwareChangeLogWrapper();
				objSoftwareChangeLogs.setnSystemID(nSystemID);
				objSoftwareChangeLogs.setnTableID(INSTALLED_APPS_TABLEID);
				objSoftwareChangeLogs.setSoftwareName(strSoftwareDescription);
				objSoftwareChangeLogs.setSoftwareCode(nSoftwareCode);
				objSoftwareChangeLogs.setAlertType(0);
				listSoftwareChangelogs.add(objSoftwareChangeLogs);
			}
			rs.close();
			pStmt.close();

			// Changelogs are written after both passes, so the suite code lookup sees the final
			// InstalledApps state.
			processSoftwareChangelogs(MySQLConn, siteId, nSystemID, customerName, listSoftwareChangelogs);

		} finally {
			DBConnection.closeAll(null, rs, pStmt);
			DBConnection.closeAll(null, rs2, pStmt2);
		}
	}

	/**
	 * For Microsoft SQL Server software, fetches the edition and version from
	 * the mssqladvance_xxx table and updates them in the given data.
	 *
	 * @param MySQLConn
	 * @param invDataStruct
	 * @param strSoftwareDescription
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws Exception
	 */
	public void UpdateMSSQLVerionAndEdition(Connection MySQLConn, InventoryDataStruct_v2 invDataStruct,
			String strSoftwareDescription, int siteId, int nSystemID, String customerName) throws Exception {

		// Replaces a SQL Server row's edition and version with the SKUNAME and VERSION properties
		// from the release's mssqladvance table.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String strMSSQLTableName = "";
			String strMSSQLEdition = "";
			String strMSSQLVersion = "";

			// Selecting the mssqladvance table based on the SQL Server release
			if (strSoftwareDescription.contains("microsoft sql server 2005")) {
				strMSSQLTableName = "mssqladvance_2005";
			} else if (strSoftwareDescription.contains("microsoft sql server 2008")) {
				strMSSQLTableName = "mssqladvance_2008";
			} else if (strSoftwareDescription.contains("microsoft sql server 2012")) {
				strMSSQLTableName = "mssqladvance_2012";
			} else if (strSoftwareDescription.contains("microsoft sql server 2014")) {
				strMSSQLTableName = "mssqladvance_2014";
			} else if (strSoftwareDescription.contains("microsoft sql server 2016")) {
				strMSSQLTableName = "mssqladvance_2016";
			} else if (strSoftwareDescription.contains("microsoft sql server 2017")) {
				strMSSQLTableName = "mssqladvance_2017";
			} else if (strSoftwareDescription.contains("microsoft sql server 2019")) {
				strMSSQLTableName = "mssqladvance_2019";
			}

			if (!strMSSQLTableName.isEmpty()) {
				// The table name comes from the fixed list above; Limit 1 takes a single property
				// row when several exist.
				pStmt = MySQLConn.prepareStatement("Select mspropertystrvalue From " + strMSSQLTableName
						+ " where SiteID = ? and SystemID = ? and mspropertyname='SKUNAME' Limit 1;");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				rs = pStmt.executeQuery();
				if (rs.next()) {
					strMSSQLEdition = rs.getString("mspropertystrvalue");
				}
				rs.close();
				pStmt.close();

				pStmt = MySQLConn.prepareStatement("Select mspropertystrvalue From " + strMSSQLTableName
						+ " where SiteID = ? and SystemID = ? and mspropertyname='VERSION' Limit 1;");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				rs = pStmt.executeQuery();
				if (rs.next()) {
					strMSSQLVersion = rs.getString("mspropertystrvalue");
				}
				rs.close();
				pStmt.close();
			}

			// Need to check whether Edition details are empty or not.
			if (!strMSSQLEdition.isEmpty()) {
				invDataStruct.AddIndexColumns("Edition", strMSSQLEdition);
			}

			// Need to check whether Version details are empty or not.
			if (!strMSSQLVersion.isEmpty()) {
				// The Version column, renamed from DisplayVersion by the caller, is removed and
				// added again with the SQL Server property value.
				invDataStruct.RemoveIndexColumns(invDataStruct.getColumns().indexOf("Version"));
				invDataStruct.AddIndexColumns("Version", strMSSQLVersion);
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * AdditionalSoftwareExecutableInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalSoftwareExecutableInventory(Connection MySQLConn, int siteId, int nSystemID,
			String customerName) throws SQLException {
		PreparedStatement pStmt = null;
		try {
			// The stored procedure does the executable calculation from the staging table; the
			// third argument is fixed at 1 on this path.
			pStmt = MySQLConn.prepareStatement("call calculate_software_executables(?,?,1)");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}

	}

	/**
	 * AdditionalComputerSystemInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalComputerSystemInventory(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		// Fills missing computersystem core, logical processor and hyperthreading values from the
		// processor table.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			int nNumberOfCores = 0;
			int nNumberOfLogicalProcessors = 0;
			String strUpdateQuery = "";
			pStmt = MySQLConn.prepareStatement(
					"select p.numberofcores, p.numberoflogicalprocessors from processor p where p.SiteID = ? and p.SystemID = ?;");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			// Only the first processor row returned is read; adding to the zero start values just
			// assigns it.
			if (rs.next()) {
				nNumberOfCores += rs.getInt("numberofcores");
				nNumberOfLogicalProcessors += rs.getInt("NumberOfLogicalProcessors");

				// The counts are written into the SQL text as integers. Cores: keep a stored
				// value, otherwise use the processor's count, or NumberOfProcessors when that
				// count is 0. Logical processors: keep, otherwise logical, then cores, then
				// NumberOfProcessors. HyperThreading is 1 when cores are fewer than logical
				// processors; with cores 4 and logical 8 on empty columns it stores 4, 8 and 1.
				strUpdateQuery = "update computersystem cs "
						+ "set cs.NumberOfCores=if(cs.NumberOfCores is null, if( ifnull(" + nNumberOfCores + ",0) =0, "
						+ "cs.NumberOfProcessors, " + nNumberOfCores + "), cs.NumberOfCores ), "
						+ "cs.NumberOfLogicalProcessors=if(cs.NumberOfLogicalProcessors is null, if(ifnull("
						+ nNumberOfLogicalProcessors + ",0)=0, if(ifnull(" + nNumberOfCores + ",0)=0, "
						+ "cs.NumberOfProcessors, " + nNumberOfCores + ")," + nNumberOfLogicalProcessors + "), "
						+ "cs.NumberOfLogicalProcessors), "
						+ "cs.HyperThreading=if( if(cs.NumberOfCores is null, if( ifnull(" + nNumberOfCores
						+ ",0) =0, cs.NumberOfProcessors, " + nNumberOfCores + "), cs.NumberOfCores )"
						+ " < if(cs.NumberOfLogicalProcessors is null, if(ifnull(" + nNumberOfLogicalProcessors
						+ ",0)=0, if(ifnull(" + nNumberOfCores + ",0)=0, cs.NumberOfProcessors, " + nNumberOfCores
						+ ")," + nNumberOfLogicalProcessors + "), cs.NumberOfLogicalProcessors ), 1, 0) "
						+ "where cs.SiteID = " + siteId + " and cs.SystemID = " + nSystemID + ";";

				pStmt.executeUpdate(strUpdateQuery);
			}
			rs.close();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * AdditionalLogicalDiskInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalLogicalDiskInventory(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		PreparedStatement pStmt = null;
		try {
			// Percentage of used space rounded to two decimals: Size 500 and FreeSpace 125 give
			// 75.00.
			pStmt = MySQLConn.prepareStatement(
					"Update logicaldisk set DiskUtilization = ROUND((((Size - FreeSpace)*100)/Size),2) where SiteID = ? and SystemID = ?");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * AdditionalBluetoothInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalBluetoothInventory(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		// Fills DeviceClass for each Bluetooth device by looking up the major and minor class bits
		// of its decimal class value in Bluetooth_Class.
		PreparedStatement pStmt = null, Bluetooth_pStmt = null;
		ResultSet rs = null, Bluetooth_rs = null;
		try {
			String strDecimalValue = null;
			String strBluetoothClass = null;
			pStmt = MySQLConn.prepareStatement(
					"Select DeviceAddress, DecimalDeviceClass from Bluetooth_Interface where SiteID=? and SystemID = ?;");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			// All the per-device values are reset at the start of each row, so a failed row cannot
			// reuse the previous device's class.
			while (rs.next()) {
				strBluetoothClass = null;
				String strBinaryValue = null;
				String strMajorBinary = null;
				String strMinorBinary = null;
				strDecimalValue = rs.getString("DecimalDeviceClass");

				try {
					// Null and the text "null" skip the lookup; quote characters are removed
					// before the number is parsed.
					if (strDecimalValue != null && !strDecimalValue.equals("null")) {
						if (strDecimalValue.contains("'")) {
							strDecimalValue = strDecimalValue.replaceAll("'", "");
						}
						// Pads the binary form to at least 13 digits and reads from its right end.
						// Minor is bits 2 to 7 and major is bits 8 to 12. Decimal 524 becomes
						// 0001000001100, so minor is 000011 and major is 00010.
						strBinaryValue = String.format("%13s", Long.toBinaryString(Long.parseLong(strDecimalValue)))
								.replace(' ', '0');
						strMinorBinary = strBinaryValue.substring(strBinaryValue.length() - 8,
								strBinaryValue.length() - 2);
						strMajorBinary = strBinaryValue.substring(strBinaryValue.length() - 13,
								strBinaryValue.length() - 8);

						Bluetooth_pStmt = MySQLConn.prepareStatement(
								"Select BluetoothClass from Bluetooth_Class where MajorBinary = ? and MinorBinary = ?;");
						Bluetooth_pStmt.setString(1, strMajorBinary);
						Bluetooth_pStmt.setString(2, strMinorBinary);

						Bluetooth_rs = Bluetooth_pStmt.executeQuery();

						// When no class matches both parts, the major class alone is used as the
						// fallback.
						if (Bluetooth_rs.next()) {
							strBluetoothClass = Bluetooth_rs.getString("BluetoothClass");
						} else {
							Bluetooth_rs.close();
							Bluetooth_pStmt.close();
							Bluetooth_pStmt = null;
							Bluetooth_pStmt = MySQLConn
									.prepareStatement("Select MajorClass from Bluetooth_Class where MajorBinary = ?;");
							Bluetooth_pStmt.setString(1, strMajorBinary);
							Bluetooth_rs = Bluetooth_pStmt.executeQuery();
							if (Bluetooth_rs.next()) {
								strBluetoothClass = Bluetooth_rs.getString("MajorClass");
							}
						}
						Bluetooth_rs.close();
						Bluetooth_pStmt.close();
						Bluetooth_pStmt = null;
					}
				} catch (NumberFormatException | SQLException ex) {
					Discovery.logger.error("Exception in the Bluetooth interface inventory data" + ex.getMessage(), ex);
				}

				// Without a class nothing is updated, so DeviceClass keeps its stored value.
				if (strBluetoothClass != null) {
					Bluetooth_pStmt = MySQLConn.prepareStatement(
							"Update bluetooth_interface set DeviceClass = ? where SiteID=? and SystemID = ? and DeviceAddress = ?");
					Bluetooth_pStmt.setString(1, strBluetoothClass);
					Bluetooth_pStmt.setInt(2, siteId);
					Bluetooth_pStmt.setInt(3, nSystemID);
					Bluetooth_pStmt.setString(4, rs.getString("DeviceAddress"));
					Bluetooth_pStmt.executeUpdate();
					Bluetooth_pStmt.close();
					Bluetooth_pStmt = null;
				}
			}
			rs.close();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
			DBConnection.closeAll(null, Bluetooth_rs, Bluetooth_pStmt);
		}
	}

	/**
	 * AdditionalDiskDriveInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalDiskDriveInventory(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		PreparedStatement pStmt = null;
		try {
			// Marks a drive SATA when its controller description matches any pattern. '%Serial%'
			// also covers the 'Serial ATA' pattern. Drives that don't match keep their
			// InterfaceType.
			pStmt = MySQLConn.prepareStatement(
					"Update diskdrive dd set dd.InterfaceType = 'SATA' where dd.SiteID = ? and dd.SystemID = ? and (dd.IDEControllerDescription like '%SATA%'"
							+ " or dd.IDEControllerDescription like '%S-ATA%' or dd.IDEControllerDescription like '%Serial ATA%' or dd.IDEControllerDescription like '%Serial%');");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * AdditionalOSInventory
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param customerName
	 * @throws SQLException
	 */
	public void AdditionalOSInventory(Connection MySQLConn, int siteId, int nSystemID, String customerName)
			throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			Discovery.logger.debug(
					"InsertInventoryData::Getting information of linux machine details from inventorymaster");
			String strversion = "";
			int nVersion = 0;
			// Only systems whose inventorymaster row has data collection type 4 and an OS type
			// containing Linux are matched.
			pStmt = MySQLConn.prepareStatement(
					"select os.Version from inventorymaster im inner join operatingsystem os on im.siteid = os.siteid and im.systemid = os.systemid "
							+ "where im.siteid = ?  and im.systemid = ? and im.datacollectiontype = 4 and im.ostype like '%Linux%'");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);

			rs = pStmt.executeQuery();

			if (rs.next()) {
				strversion = rs.getString("Version");
				if (strversion != null && !strversion.isEmpty()) {
					// The major version is the part before the first dot of the first
					// space-separated word: "7.9 (Core)" gives 7. Text that isn't numeric throws
					// NumberFormatException, which goes up to the caller.
					nVersion = Integer.valueOf(strversion.split(" ")[0].split("[.]")[0]);
					Discovery.logger.debug("InsertInventoryData::Operatingsystem version is----" + strversion);
					try (PreparedStatement pStmt1 = MySQLConn.prepareStatement(
							"UPDATE pm_mappedostype SET osversion = ? WHERE SiteID = ? AND SystemID = ?");) {
						pStmt1.setInt(1, nVersion);
						pStmt1.setInt(2, siteId);
						pStmt1.setInt(3, nSystemID);
						pStmt1.executeUpdate();
					}
				}
			}
			rs.close();
			pStmt.close();
			pStmt = null;
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}

	}

	/**
	 * AdditionalProductKeyInfo
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void AdditionalProductKeyInfo(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName)
			throws SQLException {
		// Refreshes product names and presence flags of product keys. The steps run in order,
		// because the presence checks read the names set by the first two.
		PreparedStatement pStmt = null;
		try {

			StringBuilder strUpdateQueryBuilder = new StringBuilder();

			// Keys of exactly five characters get their product name from the product
			// configuration with the same productconfigid.
			strUpdateQueryBuilder.append("Update productkeyinfo pki inner join ")
					.append("productkeyconfiguration pkc on pkc.siteid=pki.siteid and pkc.productconfigid=pki.productconfigid ")
					.append("set pki.productname=pkc.productname ").append("where length(pki.productkey)=5 ")
					.append("and pki.siteid=? and pki.systemid=?;");

			pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

			strUpdateQueryBuilder.delete(0, strUpdateQueryBuilder.length());

			// Keys linked by GUID to installed Microsoft Office software take the software's
			// SoftwareMaster description as product name.
			strUpdateQueryBuilder.append("Update productkeyinfo p inner join ")
					.append("InstalledApps ia on p.siteid=ia.siteid and p.systemid=ia.systemid and p.guid=ia.guid ")
					.append("inner join Softwaremaster sm on sm.siteid=ia.siteid and sm.code=ia.code ")
					.append("set p.productname=sm.description ")
					.append("where p.siteid=? and p.systemid=? and ia.guid!='' ")
					.append("and sm.description like '%Microsoft%Office%';");

			pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

			strUpdateQueryBuilder.delete(0, strUpdateQueryBuilder.length());

			// Need to set whether the ProductID is present in Installed
			// Applications or not.
			strUpdateQueryBuilder.append("Update productkeyinfo pki ")
					.append("left join softwaremaster sm on pki.siteid=sm.siteid and sm.description=pki.Productname ")
					.append("left join InstalledApps ia on sm.siteid=ia.siteid and sm.code=ia.code and ia.siteid=pki.siteid and ia.systemid=pki.systemid ")
					.append("SET IsPresentInInventory=IF(ia.siteid is null,'NO','YES') where pki.siteid=? and pki.SystemID=?;");
			pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

			strUpdateQueryBuilder.delete(0, strUpdateQueryBuilder.length());

			// Second chance: a key still not YES becomes YES when the system's OS name contains
			// the product name. instr returns 0 when the name is not found, which fails the join.
			strUpdateQueryBuilder.append("Update productkeyinfo pki ")
					.append("left join operatingsystem os on os.siteid=pki.siteid and os.systemid=pki.systemid and instr(os.name,pki.Productname) ")
					.append("SET IsPresentInInventory=IF(os.siteid is null,'NO','YES') where pki.siteid=? and pki.SystemID=? and IsPresentInInventory <>'YES';");
			pStmt = MySQLConn.prepareStatement(strUpdateQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * Additional_AppV_clientapp
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @param strAppVTablename
	 * @throws SQLException
	 */
	public void Additional_AppV_clientapp(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName,
			String strAppVTablename) throws SQLException {
		// Mirrors AppV client applications from the given table into InstalledApps as rows with
		// detected_source 4. It adds new ones, removes missing ones and logs both in the
		// changelog.
		PreparedStatement pStmt = null, pStmt2 = null;
		ResultSet rs = null;

		int nSoftwareCode = 0;
		String strSoftwareDescription = "";

		try {

			StringBuilder strQueryBuilder = new StringBuilder();
			List<SoftwareChangeLogWrapper> listSoftwareChangelogs = new ArrayList<>();

			// Making sure Softwaremaster is updated with AppV software descriptions
			strQueryBuilder.append("Insert into Softwaremaster (siteid, description) ")
					.append("Select saca.SiteID,saca.Name from ").append(strAppVTablename)
					.append(" saca left join softwaremaster sm on sm.siteid=saca.siteid and sm.description=saca.name ")
					.append("where saca.siteid=? and saca.systemid=? and sm.description is null;");

			pStmt = MySQLConn.prepareStatement(strQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();

			strQueryBuilder.delete(0, strQueryBuilder.length());

			// Adding the new softwares found through appv to installedapps and changelog
			strQueryBuilder

					.append("Select distinct sm.code,if(length(saca.version)=0,'N/A',saca.version) as version, sm.description from ")
					.append(strAppVTablename).append(" saca inner join ")
					.append("softwaremaster sm on sm.siteid=saca.siteid and sm.description=saca.name ")
					.append("left join installedapps ia on ia.siteid=sm.siteid and ia.systemid=saca.systemid and ia.code=sm.code ")
					.append("where saca.siteid=? and saca.systemid=? and ia.siteid is null group by saca.siteid, saca.systemid, sm.code;");

			pStmt = MySQLConn.prepareStatement(strQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			while (rs.next()) {

				strQueryBuilder.delete(0, strQueryBuilder.length());
				// detected_source 4 marks AppV-derived rows; the removal pass below selects on it.
				strQueryBuilder
						.append("Insert into InstalledApps(SiteID,SystemID,Code,UnInstallString,Classification,Status,TimePeriod,")
						.append("Version,Vendor,InstalledDate,SystemComponent,WindowsInstaller,ReleaseType,ParentKeyName,")
						.append("ParentDisplayName,IsSoftwarePatch,IsOptionalFeature,InstallLocation,EstimatedSize,GUID,LanguageCode,detected_source,")
						.append("SuiteCode,Description,OptionalFeatureStatus,ProductCodes,install_source_path,software_architecture) ")
						.append("Values (?,?,?,'N/A',0,1,now(),?,'N/A','N/A',0,0,'N/A','N/A','N/A',0,0,'N/A','N/A','','',4,0,'',0,'','',0);");

				pStmt2 = MySQLConn.prepareStatement(strQueryBuilder.toString());
				pStmt2.setInt(1, siteId);
				pStmt2.setInt(2, nSystemID);
				pStmt2.setInt(3, rs.getInt("code"));
				pStmt2.setString(4, rs.getString("version"));
				pStmt2.executeUpdate();
				pStmt2.close();

				SoftwareChangeLogWrapper objSoftwareChangeLogs = new SoftwareChangeLogWrapper();
				objSoftwareChangeLogs.setnSystemID(nSystemID);
				objSoftwareChangeLogs.setnTableID(INSTALLED_APPS_TABLEID);
				objSoftwareChangeLogs.setSoftwareName(rs.getString("description"));
				objSoftwareChangeLogs.setSoftwareCode(rs.getInt("code"));
				objSoftwareChangeLogs.setAlertType(1);
				listSoftwareChangelogs.add(objSoftwareChangeLogs);
			}
			rs.close();
			pStmt.close();

			// Removing the softwares no longer found through appv and adding them to changelog
			strQueryBuilder.delete(0, strQueryBuilder.length());
			// The removal pass picks detected_source 4 rows whose description no longer matches
			// any name in the AppV table for this system.
			strQueryBuilder.append("select ia.code, sm.description from InstalledApps ia inner join ")
					.append("softwaremaster sm on ia.siteid=sm.siteid and ia.code=sm.code left join ")
					.append(strAppVTablename)
                    .append(" c on c.siteid=ia.siteid and c.systemid=ia.systemid and c.name=sm.description ")
					.append("where ia.siteid=? and ia.systemid=? and ia.detected_source=4 and c.name is null;");

			pStmt = MySQLConn.prepareStatement(strQueryBuilder.toString());
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			rs = pStmt.executeQuery();

			while (rs.next()) {

				nSoftwareCode = rs.getInt("code");
				strSoftwareDescription = rs.getString("description");

				pStmt2 = MySQLConn
						.prepareStatement("Delete from InstalledApps where siteid=? and systemid=? and code=?;");
				pStmt2.setInt(1, siteId);
				pStmt2.setInt(2, nSystemID);
				pStmt2.setInt(3, nSoftwareCode);
				pStmt2.executeUpdate();
				pStmt2.close();

				SoftwareChangeLogWrapper objSoftwareChangeLogs = new SoftwareChangeLogWrapper();
				objSoftwareChangeLogs.setnSystemID(nSystemID);
				objSoftwareChangeLogs.setnTableID(INSTALLED_APPS_TABLEID);
				objSoftwareChangeLogs.setSoftwareName(strSoftwareDescription);
				objSoftwareChangeLogs.setSoftwareCode(nSoftwareCode);
				objSoftwareChangeLogs.setAlertType(0);
				listSoftwareChangelogs.add(objSoftwareChangeLogs);
			}
			rs.close();
			pStmt.close();

			// Runs after both passes, with alert 1 for added and 0 for removed software.
			processSoftwareChangelogs(MySQLConn, siteId, nSystemID, strCustomerName, listSoftwareChangelogs);

		} finally {
			// If auto-commit was off, turning it on commits the open transaction, as JDBC requires
			// when the mode changes.
			if (!MySQLConn.getAutoCommit()) {
				MySQLConn.setAutoCommit(true);
			}
			DBConnection.closeAll(null, rs, pStmt);
			DBConnection.closeAll(null, null, pStmt2);
		}
	}

	/**
	 * To insert the software changelog records into the database
	 * @param conn
	 * @param ChangeLogWrapperObject
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */
	public void CalculateSoftwareChangeLogs(Connection conn, SoftwareChangeLogWrapper ChangeLogWrapperObject,
			int siteId, String customerName) throws SQLException {

		// Writes one Changelog row for a software and one Changelog_details row carrying its name.
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			int nChangelogID = -1;
			pStmt = conn.prepareStatement(
					"Insert into Changelog( SiteID,SystemID,TableID,Code,SuiteCode,Alerttype,IsAlertRequired) "
							+ "values(?,?,?,?,?,?,?);", Statement.RETURN_GENERATED_KEYS);
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, ChangeLogWrapperObject.getnSystemID());
			pStmt.setInt(3, ChangeLogWrapperObject.getnTableID());
			pStmt.setInt(4, ChangeLogWrapperObject.getSoftwareCode());
			pStmt.setInt(5, ChangeLogWrapperObject.getSuiteCode());
			pStmt.setInt(6, ChangeLogWrapperObject.getAlertType());

			// Insert into changlog with its IsAlertRequired flag
			int nIsAlertRequired = 0;
			// An alert is raised when the software has no suite (suite code 0) or is the suite
			// itself. Code 12 with suite 12 alerts; code 12 with suite 30 does not.
			if (ChangeLogWrapperObject.getSuiteCode() == 0
					|| ChangeLogWrapperObject.getSoftwareCode() == ChangeLogWrapperObject.getSuiteCode()) {
				// Alert is required when the software is not part of a suite or is the suite itself
				nIsAlertRequired = 1;
			}
			pStmt.setInt(7, nIsAlertRequired);
			pStmt.executeUpdate();

			// The generated key links the detail row to its Changelog row. When no key comes back,
			// nChangelogID stays -1 and the detail insert is skipped.
			rs = pStmt.getGeneratedKeys();
			if (rs.next()) {
				nChangelogID = rs.getInt(1);
			}
			rs.close();
			pStmt.close();
			pStmt = null;

			if (nChangelogID >= 0) {
				pStmt = conn.prepareStatement(
						"Insert into Changelog_details(SiteId,ChangelogId,ParamName,ParamValue,ChangeLogStatus) "
								+ "values (?,?,?,?,1);");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nChangelogID);
				pStmt.setString(3, "Name");
				pStmt.setString(4, ChangeLogWrapperObject.getSoftwareName());
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * To insert the installed applications into tempbuff_installedapps and calculate the installedapps
	 * @param MySQLConn
	 * @param nSystemID
	 * @param vpInstallInfo
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */
	public void insertInstalledApp(Connection MySQLConn, int nSystemID, ArrayList<installInfo> vpInstallInfo,
			int siteId, String customerName) throws SQLException {
		// Staging path for installed applications: fills tempbuff_installedapps with defaulted
		// values, lets CalculateInstalledApps work out the changes, then empties the staging rows.
		Statement Stmt = null;
		PreparedStatement pStmt = null;
		String strSQL = "";
		installInfo tspII = null;
		int nCount = 0;
		int nTableID = OPTIONAL_FEATURE_TABLEID;
		try {
			// The lock on Inventory.class lets only one thread in this process at a time run the
			// delete, fill, calculate and clear steps.
			synchronized (Inventory.class) {
				// Clears staging rows left over for this system before the new list is written.
				strSQL = "delete from tempbuff_installedapps where SystemID = " + nSystemID + " and siteid = " + siteId;
				Stmt = MySQLConn.createStatement();
				Stmt.execute(strSQL);

				// Status is fixed at 2 in the SQL text, so there are 24 placeholders and not 25.
				strSQL = "INSERT into tempbuff_installedapps (SiteID,SystemID,Code,Description,UnInstallString,"
						+ "Status,Version,Vendor,InstalledDate,SystemComponent,WindowsInstaller,ReleaseType,ParentKeyName,"
						+ "ParentDisplayName,IsSoftwarePatch, IsOptionalFeature, OptionalFeatureStatus,InstallLocation, "
						+ "EstimatedSize, GUID, ProductCodes, LanguageCode, install_source_path, software_architecture, IsSoftwareAddOn ) "
						+ "values (?,?,?,?,?,2,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?)";
				pStmt = MySQLConn.prepareStatement(strSQL);

				if (vpInstallInfo != null && vpInstallInfo.size() > 0) {
					for (int ite = 0; ite < vpInstallInfo.size(); ite++) {
						tspII = vpInstallInfo.get(ite);

						// Empty or null fields get defaults: "N/A" for text, "0" for flags, and ""
						// for GUID, product codes and source path.
						if (tspII.getStruninstall() == null || tspII.getStruninstall().length() == 0) {
							tspII.setStruninstall("N/A");
						}

						if (tspII.getStrVersion() == null || tspII.getStrVersion().length() == 0) {
							tspII.setStrVersion("N/A");
						}

						if (tspII.getStrVendor() == null || tspII.getStrVendor().length() == 0) {
							tspII.setStrVendor("N/A");
						}

						if (tspII.getStrInstallDate() != null && tspII.getStrInstallDate().length() != 0) {

							try {
								String strOutputTimeFormat = "yyyyMMdd";
								String StrOutputTimeString = "";
								// Trying each of the input formats until one parses
								String[] formats = { "E dd MMM yyyy hh:mm:ss a z", "E dd MMM yyyy hh:mm:ss z",
										"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssX",
										"yyyy-MM-dd HH:mm:ss.SSSSSSSSS Z" };
								for (String format : formats) {
									try {
										LocalDateTime dateTime = LocalDateTime.parse(tspII.getStrInstallDate(),
												DateTimeFormatter.ofPattern(format));
										StrOutputTimeString = dateTime.format(DateTimeFormatter.ofPattern(strOutputTimeFormat));
										break; // Break if it was successful
									} catch (Exception ex) {
										StrOutputTimeString = "";
									}
								}

								if (!StrOutputTimeString.equals("")) {
									tspII.setStrInstallDate(StrOutputTimeString);
								} else {
									tspII.setStrInstallDate(tspII.getStrInstallDate());
								}

							} catch (DateTimeParseException e) {
								tspII.setStrInstallDate(tspII.getStrInstallDate());
							}
						} else {
							tspII.setStrInstallDate("N/A");
						}

						if (tspII.getStrSystemComponent() == null || tspII.getStrSystemComponent().length() == 0) {
							tspII.setStrSystemComponent("0");
						}

						if (tspII.getStrWindowsInstaller() == null || tspII.getStrWindowsInstaller().length() == 0) {
							tspII.setStrWindowsInstaller("0");
						}

						if (tspII.getStrReleaseType() == null || tspII.getStrReleaseType().length() == 0) {
							tspII.setStrReleaseType("N/A");
						}

						if (tspII.getStrParentKeyName() == null || tspII.getStrParentKeyName().length() == 0) {
							tspII.setStrParentKeyName("N/A");
						}

						if (tspII.getStrParentDisplayName() == null || tspII.getStrParentDisplayName().length() == 0) {
							tspII.setStrParentDisplayName("N/A");
						}

						// nTableID starts as the optional feature id. It switches to installed
						// apps once any entry lacks either optional feature field and never
						// switches back, so a single such entry decides the mode for the whole
						// list.
						if (tspII.getStrIsOptionalFeature() == null || tspII.getStrIsOptionalFeature().length() == 0) {
							tspII.setStrIsOptionalFeature("0");
							nTableID = INSTALLED_APPS_TABLEID;
						}

						if (tspII.getStrOptionalFeatureStatus() == null
								|| tspII.getStrOptionalFeatureStatus().length() == 0) {
							tspII.setStrOptionalFeatureStatus("0");
							nTableID = INSTALLED_APPS_TABLEID;
						}

						if (tspII.getStrInstallLocation() == null || tspII.getStrInstallLocation().length() == 0) {
							tspII.setStrInstallLocation("N/A");
						}

						if (tspII.getStrEstimatedSize() == null || tspII.getStrEstimatedSize().length() == 0) {
							tspII.setStrEstimatedSize("N/A");
						}

						if (tspII.getStrPublisher() == null || tspII.getStrPublisher().length() == 0) {
							tspII.setStrPublisher("N/A");
						}

						if (tspII.getStrGUID() == null || tspII.getStrGUID().length() == 0) {
							tspII.setStrGUID("");
						}

						if (tspII.getStrProductCodes() == null || tspII.getStrProductCodes().length() == 0) {
							tspII.setStrProductCodes("");
						}

						if (tspII.getStrSourceInstallPath() == null || tspII.getStrSourceInstallPath().length() == 0) {
							tspII.setStrSourceInstallPath("");
						}

						// LanguageCode is always stored as empty
						if (tspII.getStrLanguageCode() == null || tspII.getStrLanguageCode().length() == 0) {
							tspII.setStrLanguageCode("");
						} else {
							tspII.setStrLanguageCode("");
						}

						Discovery.logger.debug(
								"InstalledApps - parameter - parentdisplay " + tspII.getStrParentDisplayName()
										+ " getStrSystemComponent- " + tspII.getStrSystemComponent()
										+ " getStrParentKeyName- " + tspII.getStrParentKeyName() + " getStruninstall- "
										+ tspII.getStruninstall() + " getStrWindowsInstaller- "
										+ tspII.getStrWindowsInstaller() + " getStrdisplay- " + tspII.getStrdisplay());

						// The add-on check runs when the display name isn't "N/A" and the entry is
						// not a system component. With no parent key, an uninstall string on a
						// non-Windows-Installer entry, or a Windows Installer entry, sets the
						// add-on flag to 0; otherwise the object keeps its value.
						if ((tspII.getStrdisplay() == null || tspII.getStrdisplay().length() == 0
								|| tspII.getStrdisplay().compareToIgnoreCase("N/A") != 0)
								&& tspII.getStrSystemComponent().compareToIgnoreCase("1") != 0) {

							// Condition to identify Software AddOn
							if (tspII.getStrParentKeyName() == null || tspII.getStrParentKeyName().length() == 0
									|| tspII.getStrParentKeyName().compareToIgnoreCase("N/A") == 0) {
								if (tspII.getStruninstall().compareToIgnoreCase("N/A") != 0
										&& tspII.getStrWindowsInstaller().compareToIgnoreCase("0") == 0) {
									tspII.setnIsSoftwareAddOn(0);
								}
								if (tspII.getStrWindowsInstaller().compareToIgnoreCase("1") == 0) {
									tspII.setnIsSoftwareAddOn(0);
								}
							}
						}

						// adding the row to the batch
						String strVendor = (tspII.getStrPublisher() != null && tspII.getStrPublisher().length() != 0
								&& tspII.getStrPublisher().compareToIgnoreCase("N/A") != 0)
								? tspII.getStrPublisher()
								: tspII.getStrVendor();
						pStmt.setInt(1, siteId);
						pStmt.setInt(2, nSystemID);
						// May insert a new SoftwareMaster row for an unknown name, inside the
						// lock.
						pStmt.setInt(3, getSoftwareCode(MySQLConn, siteId, customerName, tspII.getStrdisplay()));
						pStmt.setString(4, tspII.getStrdisplay());
						pStmt.setString(5, tspII.getStruninstall());
						pStmt.setString(6, tspII.getStrVersion());
						pStmt.setString(7, strVendor);
						pStmt.setString(8, tspII.getStrInstallDate());
						pStmt.setString(9, tspII.getStrSystemComponent());
						pStmt.setString(10, tspII.getStrWindowsInstaller());
						pStmt.setString(11, tspII.getStrReleaseType());
						pStmt.setString(12, tspII.getStrParentKeyName());
						pStmt.setString(13, tspII.getStrParentDisplayName());
						pStmt.setObject(14, tspII.getStrIsSoftwarePatch());
						pStmt.setString(15, tspII.getStrIsOptionalFeature());
						pStmt.setString(16, tspII.getStrOptionalFeatureStatus());
						pStmt.setString(17, tspII.getStrInstallLocation());
						pStmt.setString(18, tspII.getStrEstimatedSize());
						pStmt.setString(19, tspII.getStrGUID());
						pStmt.setString(20, tspII.getStrProductCodes());
						pStmt.setString(21, tspII.getStrLanguageCode());
						pStmt.setString(22, tspII.getStrSourceInstallPath());
						pStmt.setString(23, String.valueOf(tspII.getnIs64Bit()));
						pStmt.setString(24, String.valueOf(tspII.getnIsSoftwareAddOn()));
						pStmt.addBatch();
						nCount++;

						// Sends the batch every 200 rows: 450 entries go out as 200, 200 and then
						// the last 50 after the loop.
						if (nCount == 200) {
							pStmt.executeBatch();
							pStmt.clearBatch();
							nCount = 0;
						}
					}
					if (nCount > 0) {
						pStmt.executeBatch();
						pStmt.clearBatch();
					}

					StringBuffer strTempBuffer = new StringBuffer();
					// The changelog bit for this table decides the procedure's mode argument. When
					// the bit is clear, the procedure runs with 0 (or 2) and then the bit is set,
					// so later uploads run with 1 (or 3).
					switch (nTableID) {
					case INSTALLED_APPS_TABLEID:
						// strTempBuffer carries the string the query step read, so the update step
						// writes back that same string with one character changed.
						if (ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, siteId, INSTALLED_APPS_TABLEID,
								CHANGELOG_QUERY, customerName)) {
							// Changelog bit already set for this table
							Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + siteId + ", 1)");
						} else {
							Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + siteId + ", 0)");
							ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, siteId, INSTALLED_APPS_TABLEID,
									CHANGELOG_UPDATE, customerName);
						}
						break;
					case OPTIONAL_FEATURE_TABLEID:
						if (ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, siteId, OPTIONAL_FEATURE_TABLEID,
								CHANGELOG_QUERY, customerName)) {
							// Changelog bit already set for this table
							Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + siteId + ", 3)");
						} else {
							Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + siteId + ", 2)");
							ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, siteId, OPTIONAL_FEATURE_TABLEID,
									CHANGELOG_UPDATE, customerName);
						}
						break;
					default:
						Discovery.logger.error("Invalid type");
						break;
					}

					// Runs after the procedure, so executables are matched against the
					// recalculated installedapps rows.
					Additional_InstalledApps_Update(MySQLConn, siteId, nSystemID, customerName);

					// The staging rows are removed once the calculation has used them.
					Stmt.executeUpdate("Delete from tempbuff_installedapps where SiteID = " + siteId + " and SystemID = "
							+ nSystemID);

				} else {
					// With an empty list, the staging rows have already been deleted and no
					// calculation runs.
					Discovery.logger.info("insertInstalledApp - The given vector is empty and no software inserted.");
				}
			}
		} finally {
			// Only the statements are closed; the connection stays with the caller.
			DBConnection.closeStatement(pStmt);
			DBConnection.closeStatement(Stmt);
		}
	}

	/**
	 * To update changebits for changelog using CHANGELOG_QUERY and CHANGELOG_UPDATE flag
	 *
	 * @param stmt
	 * @param strChangeLogBits
	 * @param nSystemID
	 * @param nSiteID
	 * @param nTableID
	 * @param nOperation
	 * @param customerName
	 * @return
	 * @throws SQLException
	 */
	private boolean ChangelogBitsCalc(Statement stmt, StringBuffer strChangeLogBits, int nSystemID, int nSiteID,
			int nTableID, int nOperation, String customerName) throws SQLException {
		// Reads or sets this system's per-table bit in the changeloginfo string. Each character
		// position is one table id.
		ResultSet rs = null;
		boolean bRet = false;

		try {
			switch (nOperation) {
			case CHANGELOG_QUERY:
				// Query: returns true when the character at nTableID is '1', and copies the string
				// into the buffer for a later update. The values are written into the SQL text.
				rs = stmt.executeQuery("select chageBits from changeloginfo where systemid =" + nSystemID
						+ " and SiteId = " + nSiteID);
				if (rs.next()) {
					// the character at the table id position holds the bit of that table
					if (rs.getString("chageBits").charAt(nTableID) == '1') {
						bRet = true;
					}
					strChangeLogBits.append(rs.getString("chageBits"));
					rs.close();
				} else {
					rs.close();
					//// character array is initialised - for a new systemid
					char[] ChangeLogArray = new char[255];
					Arrays.fill(ChangeLogArray, '0');

					stmt.execute("Insert into changelogInfo (SiteID, SystemID, ChageBits) values (" + nSiteID + ", "
							+ nSystemID + ", '" + String.valueOf(ChangeLogArray) + "')");
					strChangeLogBits.append(ChangeLogArray);
				}
				break;

			case CHANGELOG_UPDATE:
				// Update: the buffer must already hold the string from a query call, since
				// setCharAt fails on a position beyond its length.
				strChangeLogBits.setCharAt(nTableID, '1');
				stmt.execute("update changelogInfo set ChageBits = '" + strChangeLogBits.toString()
						+ "' where systemid = " + nSystemID + " and SiteId = " + nSiteID);
				break;
			default:
				break;
			}
		} finally {
			DBConnection.closeResultSet(rs);
		}
		return bRet;
	}

	/**
	 * To update the discovery status into the Inventorypartialdcinfo table using InventoryTableID and SystemID
	 * @param MySQLConn
	 * @param nTableID
	 * @param nSystemID
	 * @param nStatus
	 * @param strErrorDesc
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */
	public void UpdateClassLevelDCStatusNew(Connection MySQLConn, int nTableID, int nSystemID, int nStatus,
			String strErrorDesc, int siteId, String customerName) throws SQLException {
		// Records one inventory class's collection status and message for a system, updating the
		// existing row or inserting one.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String strError = "";
			// An empty description is replaced by the standard message for the status; a status
			// not listed leaves the message empty. A null description throws.
			if (strErrorDesc.length() == 0) {
				switch (nStatus) {
				case 1:
					strError = "Data collection is success.";
					break;
				case 0:
					strError = "Data collection is failed.";
					break;
				case -1:
					strError = "Data collection is failed.";
					break;
				case -3:
					strError = "Error occurred while uploading the data to server.";
					break;
				case -2:
					strError = "Data collection is failed not shown on UI.";
					break;
				}
			} else {
				strError = strErrorDesc;
			}

			pStmt = MySQLConn.prepareStatement(
					"Select status as OutputValue from inventorypartialdcinfo where SiteID = ? and SystemID = ? and InventoryTableID = ?;");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.setInt(3, nTableID);
			rs = pStmt.executeQuery();

			// Select-then-write: a row that exists is updated. The update also stamps
			// LastSuccessfulDCTime, whatever the status.
			if (rs.next()) {
				rs.close();
				pStmt.close();

				pStmt = null;
				pStmt = MySQLConn.prepareStatement(
						"update inventorypartialdcinfo set ErrorDescription=?, Status=?, Timeperiod = now(), LastSuccessfulDCTime = now() where SiteID=? and SystemID=? and InventoryTableID =?;");
				pStmt.setString(1, strError);
				pStmt.setInt(2, nStatus);
				pStmt.setInt(3, siteId);
				pStmt.setInt(4, nSystemID);
				pStmt.setInt(5, nTableID);
				pStmt.executeUpdate();
				pStmt.close();
			} else {
				rs.close();
				pStmt = MySQLConn.prepareStatement(
						"insert into inventorypartialdcinfo (SiteID, SystemID, InventoryTableID, ErrorDescription, Status, LastSuccessfulDCTime ) values (?, ?, ?, ?, ?, now() );");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.setInt(3, nTableID);
				pStmt.setString(4, strError);
				pStmt.setInt(5, nStatus);
				pStmt.executeUpdate();
				pStmt.close();
			}

		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * To update the discovery status into the inventorymaster table using the SystemID
	 * @param MySQLConn
	 * @param nSystemID
	 * @param nCollStatus
	 * @param nInventoryType
	 * @param strInventoryType
	 * @param strErrorDescription
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */
	public void UpdateDCStatus(Connection MySQLConn, int nSystemID, int nCollStatus, int nInventoryType,
			String strInventoryType, String strErrorDescription, int siteId, String customerName) throws SQLException {

		// Records a collection result in inventorymaster and inventoryschedulerdatatable and
		// removes the matching probe schedule entries. A positive nInventoryType updates one type;
		// otherwise the comma-separated list in strInventoryType is used.
		Discovery.logger.trace("Entered UpdateDCStatus for Systemid " + nSystemID + " and inventory type "
				+ nInventoryType + " and strInventoryType  " + strInventoryType + " and Error  "
				+ strErrorDescription);
		Statement Stmt = null;
		int nClassLevelUpdate = 0;
		String strSQL = "";
		String strSQLQuery = "";
		try {
			Stmt = MySQLConn.createStatement();

			if (nInventoryType > 0) {
				nClassLevelUpdate = 1;
				// The times are stored as formatted text in day/month/year 12-hour form. Values
				// are written into the SQL text; only the error description is a bound parameter.
				strSQL = "Update InventoryMaster SET " + "Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),"
						+ "'%d/%m/%y %h:%i:%s %p'), " + "Datacollectionattempttime = "
						+ "FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
						+ "ErrorDescription = ?, " + "DatacollectionStatus = "
						+ nCollStatus + " where Siteid = " + siteId + " and SystemID = " + nSystemID;

				executeWithParameters(MySQLConn, strSQL, Arrays.asList(strErrorDescription));

				// Success stamps both the collection time and the attempt time; failure only
				// stamps the attempt time. Both clear inprogress.
				if (nCollStatus == 1) {
					strSQL = "Update inventoryschedulerdatatable SET "
							+ "Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = "
							+ "FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," + "ErrorDescription =?, "
							+ "DataCollectionStatus = " + nCollStatus
							+ ",inprogress=0  where Siteid =" + siteId + " and SystemID = " + nSystemID
							+ " and InventoryType = " + nInventoryType;
				} else {
					strSQL = "Update inventoryschedulerdatatable SET "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "ErrorDescription  =?, " + "DataCollectionStatus = "
							+ nCollStatus + ",inprogress=0 where Siteid=" + siteId + " and SystemID = " + nSystemID
							+ " and InventoryType = " + nInventoryType;

				}

				executeWithParameters(MySQLConn, strSQL, Arrays.asList(strErrorDescription));

				// The key is the customer name, system id and site id joined by $$SAPP$$. When a
				// probe id is known, the delete is limited to that probe's entries.
				if (ConsumerEngineThread.AgentProbeIDQueue
						.containsKey(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId)) {
					strSQL = "Delete from probescheduledetail where SiteID = " + siteId
							+ " and ProbeID = " + ConsumerEngineThread.AgentProbeIDQueue
							.get(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId)
							+ " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1"
							+ " and MonitoringID = " + nInventoryType;
				} else {
					strSQL = "Delete from probescheduledetail where SiteID = " + siteId
							+ " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1"
							+ " and MonitoringID = " + nInventoryType;
				}

				Stmt.execute(strSQL);

			}

			// Taken only when nInventoryType is 0 or less; the same steps then apply to every type
			// in the list.
			if (nClassLevelUpdate != 1) {
				if (nCollStatus == 1) {

					strSQL = "Update inventoryschedulerdatatable SET "
							+ "Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
							+ "ErrorDescription =?, " + "DataCollectionStatus = "
							+ nCollStatus + ",inprogress=0  where Siteid =" + siteId + " and SystemID = " + nSystemID
							+ " and InventoryType in( " + strInventoryType + ");";

					executeWithParameters(MySQLConn, strSQL, Arrays.asList(strErrorDescription));

					// On success, inventorymaster gets the fixed text ' --' as its error
					// description. That SQL has no placeholder, so it runs on the plain statement
					// below.
					strSQL = "Update inventorymaster set "
							+ "Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "ErrorDescription =' --', " + "DatacollectionStatus = " + nCollStatus 
							+ " where Systemid =" + nSystemID + " and Siteid =" + siteId;
				} else {

					strSQL = "Update InventoryMaster SET "
							+ "Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
							+ "Datacollectionattempttime = "
							+ "FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
							+ "ErrorDescription = ? ," 
							+ "DatacollectionStatus = "
							+ nCollStatus + " where Siteid = " + siteId + " and SystemID = " + nSystemID;

					// An empty type list leaves the scheduler table alone on failure.
					if (strInventoryType.length() > 0) {
						strSQLQuery = "Update inventoryschedulerdatatable SET " + " Datacollectionattempttime = "
								+ "FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," + "ErrorDescription = ?, "
								+ "DataCollectionStatus = " + nCollStatus
								+ ",inprogress=0  where Siteid = " + siteId + " and SystemID = " + nSystemID
								+ " and InventoryType in (" + strInventoryType + ")";
					}
				}

				// Matches the branches above: the success SQL has no placeholder, while the
				// failure SQL needs the bound description.
				if (nCollStatus == 1) {
					Stmt.executeUpdate(strSQL);
				} else {
					executeWithParameters(MySQLConn, strSQL, Arrays.asList(strErrorDescription));
				}
				if (strSQLQuery.length() > 0 && nClassLevelUpdate != 1) {

					if (strInventoryType.length() > 0) {
						executeWithParameters(MySQLConn, strSQLQuery, Arrays.asList(strErrorDescription));
					}
				}

				if (ConsumerEngineThread.AgentProbeIDQueue
						.containsKey(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId)) {
					strSQL = "Delete from probescheduledetail where SiteID = " + siteId
							+ " and ProbeID = " + ConsumerEngineThread.AgentProbeIDQueue
							.get(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId)
							+ " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1"
							+ " and MonitoringID in (" + strInventoryType + ")";
				} else {
					strSQL = "Delete from probescheduledetail where SiteID = " + siteId
							+ " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1"
							+ " and MonitoringID in (" + strInventoryType + ")";
				}
				Discovery.logger.trace("Delete Probescheduledetail Entries  ::  " + strSQL);
				Stmt.execute(strSQL);
			}

		} finally {
			DBConnection.closeStatement(Stmt);
		}
	}

	/**
	 * To Insert the DatabaseInventory Inventory into database
	 * @param conn
	 * @param objDBInventory
	 * @param siteId
	 * @param customerName
	 * @return
	 */
	public boolean InsertDatabaseInventory(Connection conn, DatabaseInventoryInfo objDBInventory, int siteId,
			String customerName) {

		// Replaces a system's SQL Server and Oracle inventory. It returns true when the data was
		// stored or was empty, and false after a SQLException.
		Statement stmt = null;
		String strQuery = "", strSubQuery = "";
		boolean bFirstTime = true;
		boolean bIsEmptyData = false;

		try {
			stmt = conn.createStatement();

			// Both MS SQL & ORACLE list will be empty if agent fails to get the data
			if (objDBInventory.getObjMSSQLList().isEmpty() && objDBInventory.getObjOracleList().isEmpty()) {
				bIsEmptyData = true;
			}

			// Removing all the old entries
			stmt.execute("delete from db_oracle_instance_info where systemid=" + objDBInventory.getnSystemID()
					+ " and siteId = " + siteId);

			stmt.execute("delete from db_oracle_feature_usage where systemid=" + objDBInventory.getnSystemID()
					+ " and siteId = " + siteId);

			stmt.execute("delete from db_oracle_installed_options where systemid=" + objDBInventory.getnSystemID()
					+ " and siteId = " + siteId);

			stmt.execute("delete from db_mssql_instance_info where systemid=" + objDBInventory.getnSystemID()
					+ " and siteId = " + siteId);

			if (bIsEmptyData) {
				return true;
			}

			for (DatabaseInstanceInfo objInstance : objDBInventory.getObjMSSQLList()) {
				for (DatabaseTableInfo objTable : objInstance.getObjTableInfoList()) {

					// If the data list or column list for a table is empty then there is no intent of proceeding
					if (objTable.getQueryDataList() == null || objTable.getQueryDataList().size() <= 0
							|| objTable.getQueryColumns() == null || objTable.getQueryColumns().size() <= 0) {
						continue;
					}

					strQuery = "";
					strSubQuery = "";
					bFirstTime = true;
					// Joins the column names with commas; they go straight into the SQL text.
					for (String strQueryColumn : objTable.getQueryColumns()) {
						if (!bFirstTime) {
							strSubQuery += ",";
						} else {
							bFirstTime = false;
						}
						strSubQuery += strQueryColumn;
					}

					strQuery = "insert into " + objTable.getStrTableName() + " (siteid,systemid,"
							+ strSubQuery + ") values ";
					String strValues = "";
					String strFirstKey = "";
					List<String> listValues = new ArrayList<>();
					bFirstTime = true;

					// Splits the flat key/value list into rows: each repeat of the first key
					// starts a new row. Keys [A,B,A,B] give (site,sys,?,?),(site,sys,?,?), and
					// values bind in list order.
					for (DataMap objMap : objTable.getQueryDataList()) {
						if (bFirstTime) {
							// Obtaining first column inorder to find that whether all the column and its data are
							// collected
							strFirstKey = objMap.getKey();
							bFirstTime = false;
						} else {
							if (strFirstKey.equalsIgnoreCase(objMap.getKey())) {
								// once all column and its data are collected then enclosing that value with bracket
								// and putting a preceder for the new data
								strValues += "),(" + siteId + "," + objDBInventory.getnSystemID() + ",";
							} else {
								// adding separator for the new column data
								strValues += ",";
							}
						}

						strValues += "?";
						listValues.add(objMap.getValue());

					}
					if (strValues.length() > 0) {
						// Adds the opening site and system values and the closing parenthesis
						// around the first and last rows.
						strValues = "(" + siteId + "," + objDBInventory.getnSystemID() + "," + strValues + ")";
						strQuery += strValues;

						executeWithParameters(conn, strQuery, listValues);
					}
				}
			}

			// Oracle rows carry an extra instance_name placeholder. Later rows get it when each
			// row boundary is found, and the first row's instance name is put at index 0 at the
			// end, so it lines up with the first placeholder.
			for (DatabaseInstanceInfo objInstance : objDBInventory.getObjOracleList()) {
				for (DatabaseTableInfo objTable : objInstance.getObjTableInfoList()) {

					// If the data list or column list for a table is empty then there is no intent of proceeding
					if (objTable.getQueryDataList() == null || objTable.getQueryDataList().size() <= 0
							|| objTable.getQueryColumns() == null || objTable.getQueryColumns().size() <= 0) {
						continue;
					}

					strQuery = "";
					strSubQuery = "";
					bFirstTime = true;
					for (String strQueryColumn : objTable.getQueryColumns()) {
						if (!bFirstTime) {
							strSubQuery += ",";
						} else {
							bFirstTime = false;
						}
						strSubQuery += strQueryColumn;
					}

					strQuery = "insert into " + objTable.getStrTableName()
							+ " (siteid,systemid,instance_name," + strSubQuery + ") values ";
					String strValues = "";
					String strFirstKey = "";
					List<String> listValues = new ArrayList<>();
					bFirstTime = true;

					for (DataMap objMap : objTable.getQueryDataList()) {
						if (bFirstTime) {
							// Obtaining first column inorder to find that whether all the column and its data are
							// collected
							strFirstKey = objMap.getKey();
							bFirstTime = false;
						} else {
							if (strFirstKey.equalsIgnoreCase(objMap.getKey())) {
								// once all column and its data are collected then enclosing that value with bracket
								// and putting a preceder for the new data
								strValues += "),(" + siteId + "," + objDBInventory.getnSystemID() + ",?,";
								listValues.add(objInstance.getStrInstanceName());
							} else {
								// adding separator for the new column data
								strValues += ",";
							}
						}

						strValues += "?";
						listValues.add(objMap.getValue());
					}
					if (strValues.length() > 0) {
						listValues.add(0, objInstance.getStrInstanceName());
						strValues = "(" + siteId + "," + objDBInventory.getnSystemID() + ",?," + strValues + ")";
						strQuery += strValues;

						Discovery.logger.trace(strQuery);
						executeWithParameters(conn, strQuery, listValues);
					}
				}
			}
		} catch (SQLException ex) {
			Discovery.logger.error("InsertDatabaseInventory:: Exception for SystemID:" + objDBInventory.getnSystemID()
					+ ", Message:" + ex.getMessage(), ex);
			return false;
		} finally {
			DBConnection.closeStatement(stmt);
		}
		return true;
	}

	/**
	 * inserting custom class Inventory Info into Mysql Table
	 *
	 * @param conn
	 * @param customOut
	 * @param nSystemID
	 * @throws SQLException
	 */
	public void StoreCustomClassInfo(Connection conn, ArrayList<CustomClassQueryInfo> customOut, int nSystemID,
			int siteId, String customerName) throws SQLException {

		// Replaces a system's custom class results with one multi-row insert. An empty list
		// changes nothing, so the old rows stay.
		Statement stmt = null;

		try {
			if (customOut.size() > 0) {
				stmt = conn.createStatement();
				StringBuilder strBuilder = new StringBuilder();

				stmt.execute("delete from CustomClassInventoryInfo where siteid =" + siteId + " and SystemID="
						+ nSystemID);

				strBuilder.append(
						"insert into customclassinventoryinfo (SiteID, systemId, ConfigProfileID,  AttributeName, DisplayName, AttributeValue, ErrorDesc) ")
						.append(" values ");

				List<String> listValues = new ArrayList<>();
				for (int nCount = 0; nCount < customOut.size(); nCount++) {
					CustomClassQueryInfo obj = customOut.get(nCount);

					// The config profile id is written into the SQL text; the four text fields are
					// bound, and String.valueOf turns a null into the text "null".
					strBuilder.append("(").append(siteId).append(",").append(nSystemID).append(",")
							.append(obj.getnConfigProfileID()).append(",?,?,?,?),");
					listValues.add(String.valueOf(obj.getStrAttributeName()));
					listValues.add(String.valueOf(obj.getStrDisplayName()));
					listValues.add(String.valueOf(obj.getStrAttributeValue()));
					listValues.add(String.valueOf(obj.getStrErrorDescription()));
				}

				Discovery.logger.trace("Insery query in StoreCustomClassInfo" + strBuilder.toString());
				// Removes the trailing comma after the last row tuple. The trace log before it
				// shows the query with the comma still there.
				strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), "");
				strBuilder.append(";");
				executeWithParameters(conn, strBuilder.toString(), listValues);
			}
		} finally {
			DBConnection.closeStatement(stmt);
		}

	}

	/**
	 * To insert RegistryTrawl inventory into MySQL "registryinventoryinfo" table.
	 * @param conn
	 *            - Connection Object.
	 * @param customOut
	 *            - ArrayList of RegistryInventory Object.
	 * @param nSystemID
	 *            - SystemID of the Client.
	 * @throws SQLException
	 */
	public void StoreRegistryTrawlInfo(Connection conn, ArrayList<RegistryTrawlInfo> customOut, int nSystemID,
			int siteId, String customerName) throws SQLException {

		// Replaces a system's registry results. An empty list changes nothing, so the old rows
		// stay.
		Statement stmt = null;
		try {
			if (customOut.size() > 0) {
				stmt = conn.createStatement();
				StringBuilder strBuilder = new StringBuilder();

				stmt.execute("delete from registryinventoryinfo where systemid =" + nSystemID + " and SiteID = " + siteId);

				strBuilder.append(
						"insert into registryinventoryinfo (SiteID, systemId, ConfigProfileID, KeyName, KeyValue, KeyData) ")
						.append(" values ");
				List<String> listValues = new ArrayList<>();
				for (int nCount = 0; nCount < customOut.size(); nCount++) {
					int nConfigID = customOut.get(nCount).getnConfigProfileID();
					strBuilder.append("(");
					strBuilder.append(siteId);
					strBuilder.append(",");
					strBuilder.append(nSystemID);
					strBuilder.append(",");
					strBuilder.append(nConfigID);
					strBuilder.append(",?,?,?),");
					listValues.add(String.valueOf(customOut.get(nCount).getStrRegistryKey()));
					listValues.add(String.valueOf(customOut.get(nCount).getStrRegistryValue()));
					// KeyData is passed as it is, unlike the two String.valueOf fields, so a null
					// is not turned into the text "null".
					listValues.add(customOut.get(nCount).getStrRegistryData());
				}

				strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), "");
				strBuilder.append(";");
				Discovery.logger.trace("Insery query in StoreRegistryTrawlInfo" + strBuilder.toString());
				executeWithParameters(conn, strBuilder.toString(), listValues);
			}
		} finally {
			DBConnection.closeStatement(stmt);
		}
	}

	/**
	 *
	 * This InsertExecutableData methods used to store the FileInfo object information to MySql "tempbuff_software_executable"
	 * table.
	 *
	 * @param conn
	 *            - Connection Object.
	 * @param nSystemID
	 *            - Integer. SystemID of the Client.
	 * @param nSourceID
	 *            - Integer. SourceID of the File DataCollection
	 * @param vecExecutable
	 *            - FileInfo Objects.
	 * @param nSoftwareCode
	 *            - Software code of the respective processes.
	 * @throws SQLException
	 *
	 */
	public void InsertExecutableData(Connection conn, int nSystemID, int nSourceID, ArrayList<FileInfo> vecExecutable,
			int nSoftwareCode, int siteId, String customerName) throws SQLException {

		// Stages executable file details in tempbuff_software_executable and, unless the software
		// code was -1, runs Calculate_Software_Executables for the system.
		PreparedStatement psStmt = null;
		ResultSet rs = null;
		try {
			String strQuery = "";
			boolean bDataFound = false;
			int nIndex = 0;
			int nFlag = 0;

			// A code of -1 is stored as 0 and sets nFlag, which suppresses the procedure call at
			// the end.
			if (nSoftwareCode == -1) {
				nSoftwareCode = 0;
				nFlag = 1;
			}

			if (vecExecutable != null && vecExecutable.size() > 0) {
				strQuery = "INSERT INTO tempbuff_software_executable (SiteID, SystemID, SourceID, SoftwareCode, FileName, FileSize, FileVersion, FileDescription, ProductName, ProductVersion, Manufacturer,"
						+ " OriginalFileName, LegalTrademark, LegalCopyright, FilePath, User, "
						+ " CommandLine, PID, CreationDate, TimeGenerated, Type, InstallerType, FileHash, VerifiedPublisher) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

				psStmt = conn.prepareStatement(strQuery);

				for (nIndex = 0; nIndex < vecExecutable.size(); nIndex++) {
					FileInfo objData = vecExecutable.get(nIndex);
					String strCreationDate = objData.getStrUTCCreationDate();
					String strTimeGenerated = objData.getStrUTCTimeGenerated();

					// UTC times are converted with DBConnection.GetLocalTime. A missing or empty
					// result is replaced by the current time in yyyy/MM/dd HH:mm:ss form.
					if (objData.getStrUTCCreationDate() != null && objData.getStrUTCCreationDate().length() > 0) {
						strCreationDate = DBConnection.GetLocalTime(objData.getStrUTCCreationDate());
					}
					if (strCreationDate == null || strCreationDate.length() == 0) {
						DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
						LocalDateTime now = LocalDateTime.now();
						strCreationDate = dtf.format(now);
					}

					if (objData.getStrUTCTimeGenerated() != null && objData.getStrUTCTimeGenerated().length() > 0) {
						strTimeGenerated = DBConnection.GetLocalTime(objData.getStrUTCTimeGenerated());
					}

					if (strTimeGenerated == null || strTimeGenerated.length() == 0) {
						DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
						LocalDateTime now = LocalDateTime.now();
						strTimeGenerated = dtf.format(now);
					}

					if (objData != null && objData.getStrFileName().length() != 0) {
						// From source 2, files whose path has Windows starting at index 3 are
						// skipped: C:\Windows\... has it at index 3.
						if (nSourceID != 2 || objData.getStrPath().indexOf("Windows") != 3) {
							psStmt.setInt(1, siteId);
							psStmt.setInt(2, nSystemID);
							psStmt.setInt(3, nSourceID);
							psStmt.setInt(4, nSoftwareCode);
							psStmt.setString(5, objData.getStrFileName());
							psStmt.setString(6, objData.getStrFileSize());
							psStmt.setString(7, objData.getStrFileVersion());
							psStmt.setString(8, objData.getStrFileDescription());
							psStmt.setString(9, objData.getStrProductName());
							psStmt.setString(10, objData.getStrProductVersion());
							psStmt.setString(11, objData.getStrManufacturer());
							psStmt.setString(12, objData.getStrOriginalFileName());
							psStmt.setString(13, objData.getStrLegalTradeMark());
							psStmt.setString(14, objData.getStrLegalCopyright());
							psStmt.setString(15, objData.getStrPath());
							psStmt.setString(16, objData.getStrUser());
							psStmt.setString(17, objData.getStrCommandLine());
							psStmt.setString(18, objData.getStrPID());
							psStmt.setString(19, strCreationDate);
							psStmt.setString(20, strTimeGenerated);
							psStmt.setInt(21, objData.getnType());
							psStmt.setInt(22, objData.getnInstallerType());
							psStmt.setString(23, objData.getStrFileHash());
							psStmt.setString(24, objData.getStrVerifiedPublisher());

							psStmt.addBatch();
							if ((nIndex + 1 == 0) || (nIndex == (vecExecutable.size() - 1))) {
								psStmt.executeBatch();
								psStmt.clearBatch();
							}

							bDataFound = true;
						}
					}
				}

				// This executeBatch sends any rows still queued, for example when the last element
				// of the list was skipped.
				if (bDataFound) {
					psStmt.executeBatch();
					psStmt.close();
					psStmt = null;

					/*
					 * After updating tempbuff_software_executable table, the procedure "Calculate_Software_Executables" is
					 * called to calculate the software executables.
					 */
					if (nFlag == 0) {
						Discovery.logger.debug("Calculate_Software_Executables before calling");
						psStmt = conn.prepareStatement("Call Calculate_Software_Executables(?,?,?);");
						psStmt.setInt(1, siteId);
						psStmt.setInt(2, nSystemID);
						psStmt.setInt(3, nSourceID);
						psStmt.execute();

						psStmt.close();
						psStmt = null;
						Discovery.logger.debug("Calculate_Software_Executables after calling");
					}
				} else {
					rs = psStmt
							.executeQuery("select count(*) as outputvalue from tempbuff_software_executable where "
									+ "SystemID = " + nSystemID + " and SiteID = " + siteId + ";");

					// When none of the received files was staged, the procedure still runs if
					// staged rows remain for the system and nFlag is 0.
					if (rs.next()) {
						if (nFlag == 0) {
							if (rs.getInt("outputvalue") > 0) {
								rs.close();
								rs = null;
								psStmt.close();
								psStmt = null;

								/*
								 * When none of the received executables was inserted, the procedure is called here
								 * if the tempbuff_software_executable table still has entries for the system.
								 */

								Discovery.logger.debug("Calculate_Software_Executables before calling");
								psStmt = conn.prepareStatement("Call Calculate_Software_Executables(?,?,?);");
								psStmt.setInt(1, siteId);
								psStmt.setInt(2, nSystemID);
								psStmt.setInt(3, nSourceID);
								psStmt.execute();

								psStmt.close();
								psStmt = null;
								Discovery.logger.debug("Calculate_Software_Executables after calling");
							}
						}
					}
				}
			}
		} finally {
			DBConnection.closeAll(null, rs, psStmt);
		}
	}

	/**
	 * To insert the antivirus details, services and events into the database
	 *
	 * @param conn
	 * @param Antivirus_Data
	 * @param nSystemID
	 * @param siteId
	 * @param customerName
	 * @throws SQLException
	 */

	public void AntivirusDataInsert(Connection conn, AntivirusData Antivirus_Data, int nSystemID, int siteId,
			String customerName) throws SQLException {
		// Replaces a system's antivirus details, summary, services and events, using the
		// vendor-specific key names the agent sends.
		Statement Stmt = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			Stmt = conn.createStatement();
			ArrayList<Antivirusdetails> AVDetails = Antivirus_Data.getVecAVDetails();

			String strKey = "";
			String strSQL = "";
			String accessEnable = "--";
			String productUptoDate = "--";
			String version = "";
			String productname = "";
			int avid = 0;

			// Case-insensitive keys, so detail keys find their column ids whatever case the table
			// stores.
			Map<String, Integer> avcolumid = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

			Stmt.execute("Delete from antivirusdatadetails where SiteID=" + siteId + " and SystemID=" + nSystemID);

			// One pass builds an IN list with one placeholder per key and picks out four summary
			// values. When several vendor keys of a group appear, the last one wins.
			for (int i = 0; i < AVDetails.size(); i++) {
				if (i == 0) {
					strSQL = "select AntivirusColumnID,AVID,AntivirusColumnName from antivirusdetails where AntivirusColumnName in(";
				}

				Antivirusdetails AVDetails_Data = AVDetails.get(i);
				strKey = AVDetails_Data.getKey();

				// Set variable to verify Access Scanning Enable on Client's
				// Machine
				if (strKey.equalsIgnoreCase("AccessScanningEnable")
						|| strKey.equalsIgnoreCase("AccessScanningEnabled")
						|| strKey.equalsIgnoreCase("AccessScanningEnableBitDefender")
						|| strKey.equalsIgnoreCase("OASTrendMicro") || strKey.equalsIgnoreCase("OASKaspersky")
						|| strKey.equalsIgnoreCase("OASSC") || strKey.equalsIgnoreCase("OASESET")
						|| strKey.equalsIgnoreCase("OASPanda") || strKey.equalsIgnoreCase("OASEtrust")
						|| strKey.equalsIgnoreCase("OASAvast")) {

					accessEnable = AVDetails_Data.getValue();
				} else if (strKey.equalsIgnoreCase("ProductUptoDate")
						|| strKey.equalsIgnoreCase("ProductUptoDateMcafee")
						|| strKey.equalsIgnoreCase("ProductUptoDateBitDefender")
						|| strKey.equalsIgnoreCase("ProductUptoDateTrendMicro")
						|| strKey.equalsIgnoreCase("ProductUptoDateKaspersky") || strKey.equalsIgnoreCase("ProductUptoDateSC")
						|| strKey.equalsIgnoreCase("ProductUptoDateESET") || strKey.equalsIgnoreCase("ProductUptoDatePanda")
						|| strKey.equalsIgnoreCase("ProductUptoDateEtrust") || strKey.equalsIgnoreCase("ProductUptoDateAvast")) {

					productUptoDate = AVDetails_Data.getValue();
				} else if (strKey.equalsIgnoreCase("VersionNumber") || strKey.equalsIgnoreCase("Version")
						|| strKey.equalsIgnoreCase("VersionBitDefender")
						|| strKey.equalsIgnoreCase("VersionTrendMicro") || strKey.equalsIgnoreCase("VersionKaspersky")
						|| strKey.equalsIgnoreCase("VersionSC") || strKey.equalsIgnoreCase("VersionESET")
						|| strKey.equalsIgnoreCase("VersionAvast") || strKey.equalsIgnoreCase("VersionPanda")
						|| strKey.equalsIgnoreCase("VersionEtrust")) {

					version = AVDetails_Data.getValue();
				} else if (strKey.equalsIgnoreCase("DisplayName") || strKey.equalsIgnoreCase("DisplayNameMcafee")
						|| strKey.equalsIgnoreCase("DisplayNameBitDefender")
						|| strKey.equalsIgnoreCase("DisplayNameTrendMicro")
						|| strKey.equalsIgnoreCase("DisplayNameKaspersky") || strKey.equalsIgnoreCase("DisplayNameSC")
						|| strKey.equalsIgnoreCase("DisplayNameESET") || strKey.equalsIgnoreCase("DisplayNameAvast")
						|| strKey.equalsIgnoreCase("DisplayNamePanda") || strKey.equalsIgnoreCase("DisplayNameEtrust")) {

					productname = AVDetails_Data.getValue();
				}
				strSQL = strSQL.concat("?,");
			}

			// With no details, strSQL stays empty, no lookup runs, and rs stays null.
			if (strSQL.length() > 0) {
				strSQL = strSQL.subSequence(0, strSQL.length() - 1).toString();
				strSQL = strSQL.concat(")");

				// A scrollable result set is requested so that the rs.next() check below can be
				// undone with beforeFirst.
				pStmt = conn.prepareStatement(strSQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				for (int i = 0; i < AVDetails.size(); i++) {
					pStmt.setString(i + 1, AVDetails.get(i).getKey());
				}
				rs = pStmt.executeQuery();
			}

			if (rs != null && rs.next()) {
				rs.beforeFirst();
				while (rs.next()) {
					avcolumid.put(rs.getString("AntivirusColumnName"), rs.getInt("AntivirusColumnID"));
					// avid ends as the AVID of the last row read, so one product id is stored for
					// the system.
					avid = rs.getInt("AVID");
				}
				rs.close();
			}
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}

			strSQL = ""; // clearing the previous values
			List<String> listDetailValues = new ArrayList<>();
			for (int i = 0; i < AVDetails.size(); i++) {
				Antivirusdetails AVDetails_Data = AVDetails.get(i);
				Integer nColumnID = avcolumid.get(AVDetails_Data.getKey());
				// Keys with no known column id are left out; line breaks are stripped from the
				// stored values.
				if (nColumnID == null) {
					continue;
				}
				if (strSQL.length() == 0) {
					strSQL = "insert into antivirusdatadetails (SiteID, AntiVirusColumnID, SystemID, Data) values ";
				}

				strSQL = strSQL.concat("(" + siteId + "," + nColumnID + "," + nSystemID + ",?),");
				listDetailValues.add(stripLineBreaks(AVDetails_Data.getValue()));
			}

			if (strSQL.length() > 0) {
				strSQL = strSQL.subSequence(0, strSQL.length() - 1).toString();
				executeWithParameters(conn, strSQL, listDetailValues);
			}

			// For AVID 2, a scan value of "3" is stored as true and "2" as false; other values are
			// kept as they are.
			if (avid == 2 && accessEnable.equalsIgnoreCase("3")) {
				accessEnable = "true";
			}
			if (avid == 2 && accessEnable.equalsIgnoreCase("2")) {
				accessEnable = "false";
			}

			Stmt.execute("Delete from antivirusdatamaster where SiteID=" + siteId + " and SystemID=" + nSystemID);

			// Storing the accessscanning details of the client system
			if (avid > 0) {
				strSQL = "insert into antivirusdatamaster (SiteID, SystemID, AVID, ScanEnabled, ProductUptoDate,Version,ProductName) values ("
						+ siteId + "," + nSystemID + "," + avid + ",?,?,?,?)";
				executeWithParameters(conn, strSQL, Arrays.asList(accessEnable, productUptoDate, version, productname));
			}

			ArrayList<AntivirusService> AVService = Antivirus_Data.getVecAVServices();

			strSQL = "";
			List<String> listServiceValues = new ArrayList<>();
			// Building one insert query with multiple values
			for (int i = 0; i < AVService.size(); i++) {
				if (i == 0) {
					strSQL = "Insert into antivirusservices (SiteID, SystemID, ServiceName, Status, Caption) values ";
				}

				AntivirusService AVService_Data = AVService.get(i);
				strSQL = strSQL.concat("(" + siteId + ", " + nSystemID + ",?, ?, ?),");
				listServiceValues.add(String.valueOf(AVService_Data.getStrServiceName()));
				listServiceValues.add(String.valueOf(AVService_Data.getStrServiceStatus()));
				listServiceValues.add(String.valueOf(AVService_Data.getStrServiceCaption()));
			}

			// The old services are deleted after the insert has been built; an empty service list
			// leaves the system with none.
			Stmt.execute("Delete from antivirusservices where SiteID=" + siteId + " and SystemID=" + nSystemID);

			if (strSQL.length() > 0) {
				strSQL = strSQL.subSequence(0, strSQL.length() - 1).toString();

				Discovery.logger.trace(strSQL);
				executeWithParameters(conn, strSQL, listServiceValues);
			}

			ArrayList<AntivirusEvent> AVEvent = Antivirus_Data.getVecAVEvents();

			String message = "";
			// Unlike details and services, existing events are not deleted first, so each call
			// appends its events.
			if (AVEvent != null) {
				strSQL = "";
				List<String> listEventValues = new ArrayList<>();
				// Building one insert query with multiple values
				for (int i = 0; i < AVEvent.size(); i++) {
					if (i == 0) {
						strSQL = "Insert into antivirusevent (SiteID, SystemID, Category, EventCode, RecordNumber, "
								+ "Message, SourceName, TimeWritten, Type, CollectionTime) values ";
					}

					AntivirusEvent AVEvent_Data = AVEvent.get(i);
					message = AVEvent_Data.getStrMessage();

					// Each double quote becomes two spaces before line breaks are stripped.
					message = message.replaceAll("\"", "  ");

					strSQL = strSQL.concat("(" + siteId + ", " + nSystemID + ", " + AVEvent_Data.getnCategory() + ", "
							+ AVEvent_Data.getlEventCode() + ", " + AVEvent_Data.getlRecordNumber()
							+ ", ?, ?, ?, ?,now()),");
					listEventValues.add(stripLineBreaks(message));
					listEventValues.add(stripLineBreaks(String.valueOf(AVEvent_Data.getStrSourceName())));
					listEventValues.add(stripLineBreaks(String.valueOf(AVEvent_Data.getStrTimeWritten())));
					listEventValues.add(stripLineBreaks(String.valueOf(AVEvent_Data.getStrType())));
				}

				if (strSQL.length() > 0) {
					strSQL = strSQL.subSequence(0, strSQL.length() - 1).toString(); //// last ","

					Discovery.logger.trace(strSQL);
					executeWithParameters(conn, strSQL, listEventValues);
				}
			}
			// Clears the caller's detail list, so the same AntivirusData object holds no details
			// after the call.
			AVDetails.clear();
		} finally {
			DBConnection.closeAll(null, rs, Stmt);
			DBConnection.closeStatement(pStmt);
		}
	}

	/**
	 * This CalculateChangeLogs method used to add the changelog entries and their details.
	 *
	 * @param conn
	 *            - Connection Object.
	 * @param ChangeLogWrapperObject
	 *            - The object holding the changelog entries.
	 * @param siteId
	 *            - Integer. siteID of the Client.
	 * @throws SQLException
	 */
	public void CalculateChangeLogs(Connection conn, ChangeLogWrapper ChangeLogWrapperObject, int siteId,
			String customerName) throws SQLException {

		// Writes one Changelog row for each ChangeLogInfo in the wrapper, with its change type,
		// plus one detail row per parameter.
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			int nChangelogID = -1;
			int nChangeLogStatus = 0, nObjectnum = 0;

			while (ChangeLogWrapperObject.getChangeLogList().size() != nObjectnum) {

				pStmt = conn
						.prepareStatement(
								"Insert into Changelog( SiteID,SystemID,TableID,Alerttype,TimePeriod) values(?,?,?,?,now());",
								Statement.RETURN_GENERATED_KEYS);
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, ChangeLogWrapperObject.getnSystemID());
				pStmt.setInt(3, ChangeLogWrapperObject.getnTableID());
				pStmt.setInt(4, ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getnChangeType());
				pStmt.addBatch();

				pStmt.execute();

				rs = pStmt.getGeneratedKeys();
				if (rs.next()) {
					nChangelogID = rs.getInt(1);
				}

				rs.close();
				pStmt.close();
				pStmt = null;

				if (nChangelogID >= 0) {

					pStmt = conn.prepareStatement(
							"Insert into Changelog_details(SiteId,ChangelogId,ParamName,ParamValue,ChangeLogStatus) "
									+ "values (?,?,?,?,?);");

					for (int j = 0; j < ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getParameter()
							.size(); j++) {

						pStmt.setInt(1, siteId);
						pStmt.setInt(2, nChangelogID);
						pStmt.setString(3,
								ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getParameter().get(j));
						pStmt.setString(4,
								ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getValues().get(j));

						// The last parameter of an entry gets status 1 and the others 0: three
						// parameters give 0, 0, 1.
						if (j == (ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getValues().size() - 1)) {
							nChangeLogStatus = 1;
						} else {
							nChangeLogStatus = 0;
						}
						pStmt.setInt(5, nChangeLogStatus);

						pStmt.addBatch();
						pStmt.execute();
					}

					pStmt.close();
					pStmt = null;
					nObjectnum++;
				}
			}
		} finally {
			DBConnection.closeAll(null, rs, pStmt);
		}
	}

	/**
	 * inserting Software Components Inventory info into Mysql Table
	 *
	 * @param nSystemID
	 * @param SwTagInfo
	 * @param conn
	 * @throws SQLException
	 */
	public void InsertSwTag(int nSystemID, ArrayList<SwIdTagInfo> SwTagInfo, Connection conn, int siteId,
			String customerName) throws SQLException {

		// Stores software identification tags. It reuses or creates a Swid_Master row per tag,
		// then writes component links and license usage for it.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			if (!SwTagInfo.isEmpty()) {

				stmt = conn.createStatement();
				// Old usage rows are removed only when the list isn't empty.
				stmt.execute("delete from Swid_Usage where SiteID = " + siteId + " and SystemID =" + nSystemID);
				for (int nLoopCount = 0; nLoopCount < SwTagInfo.size(); nLoopCount++) {
					int nSwidCode = 0;
					boolean bSwidFound = false;
					// The lookup is by SoftwareID alone, not by site, so a master row created for
					// any site is reused.
					try (PreparedStatement pst = conn
							.prepareStatement("select swid_code from Swid_Master where SoftwareID = ?")) {
						pst.setString(1, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareID()));
						rs = pst.executeQuery();
						if (rs.next()) {
							nSwidCode = rs.getInt("swid_code");
							bSwidFound = true;
						}
						rs.close();
					}

					if (!bSwidFound) {
						// Creates the master row; its generated key becomes the swid code.
						String strQuery = "insert into Swid_Master (SiteID,  ProductTitle, ProductVersion, Entitlement, SoftwareCreatorName, SoftwareID, SoftwareLicensorName, SoftwareLicensorRegID, TagCreatorName, TagCreatorRegID, ComponentID) values ("
								+ siteId + ",?,?,?,?,?,?,?,?,?,?);";
						try (PreparedStatement pst = conn.prepareStatement(strQuery,
								Statement.RETURN_GENERATED_KEYS)) {
							pst.setString(1, String.valueOf(SwTagInfo.get(nLoopCount).getStrProductTitle()));
							pst.setString(2, String.valueOf(SwTagInfo.get(nLoopCount).getStrProductVersion()));
							pst.setString(3, String.valueOf(SwTagInfo.get(nLoopCount).getnEntitlementRequired()));
							pst.setString(4, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareCreatorName()));
							pst.setString(5, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareID()));
							pst.setString(6, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareLicensorName()));
							pst.setString(7, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareLicensorRegid()));
							pst.setString(8, String.valueOf(SwTagInfo.get(nLoopCount).getStrTagCreatorName()));
							pst.setString(9, String.valueOf(SwTagInfo.get(nLoopCount).getStrTagCreatorRegid()));
							pst.setString(10, String.valueOf(SwTagInfo.get(nLoopCount).getStrComponentUniqueID()));
							pst.executeUpdate();
							rs = pst.getGeneratedKeys();
							if (rs.next()) {
								nSwidCode = rs.getInt(1);
							}
							rs.close();
						}
					}

					// Without a code, neither a lookup hit nor a generated key, the tag's links
					// and usage are skipped.
					if (nSwidCode > 0) {
						StringBuilder strComplex = new StringBuilder();
						List<String> listComplexValues = new ArrayList<>();
						if (SwTagInfo.get(nLoopCount).getArrayListComplexOf() != null) {
							for (int nLoopComCount = 0; nLoopComCount < SwTagInfo.get(nLoopCount)
									.getArrayListComplexOf().size(); nLoopComCount++) {
								// ComplexOf entries are stored with flag 0 and ComponentOf entries
								// with flag 1, all in one multi-row insert.
								strComplex.append("(").append(siteId).append(",").append(nSwidCode).append(",?,0),");
								listComplexValues.add(String.valueOf(
										SwTagInfo.get(nLoopCount).getArrayListComplexOf().get(nLoopComCount)));
							}
						}
						if (SwTagInfo.get(nLoopCount).getArrayListComponentOf() != null) {
							for (int nLoopComCount = 0; nLoopComCount < SwTagInfo.get(nLoopCount)
									.getArrayListComponentOf().size(); nLoopComCount++) {
								strComplex.append("(").append(siteId).append(",").append(nSwidCode).append(",?,1),");
								listComplexValues.add(String.valueOf(
										SwTagInfo.get(nLoopCount).getArrayListComponentOf().get(nLoopComCount)));
							}
						}
						if (strComplex.length() > 0) {
							strComplex.deleteCharAt(strComplex.length() - 1);
							strComplex
									.insert(0,
											"Insert into Swid_Component_Details (SiteID, Swid_Code, ComponentOrComplexID,ComponentOrComplex) values ");

							// The ON DUPLICATE KEY UPDATE clause turns a repeat of an existing key
							// into an update, so the insert does not fail on it.
							strComplex.insert(strComplex.length(),
									"ON DUPLICATE KEY UPDATE " + "ComponentOrComplexID = values(ComponentOrComplexID), "
											+ "ComponentOrComplex = values (ComponentOrComplex), "
											+ "TimePeriod=values(TimePeriod)");

							executeWithParameters(conn, strComplex.toString(), listComplexValues);
						}

						strComplex.delete(0, strComplex.length());

						// One usage row per license linkage, with the three text fields bound as
						// parameters.
						ArrayList<LicenseLinkage> arrayLinkage = SwTagInfo.get(nLoopCount).getArrayListLicenseLinkage();
						if (arrayLinkage != null) {
							List<String> listUsageValues = new ArrayList<>();
							for (int nLoopUsageCount = 0; nLoopUsageCount < arrayLinkage.size(); nLoopUsageCount++) {
								strComplex.append("(").append(siteId).append(",").append(nSystemID).append(",")
										.append(nSwidCode).append(",?,?,?),");
								listUsageValues.add(
										String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrActivationStatus()));
								listUsageValues.add(String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrChannelType()));
								listUsageValues.add(String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrCustomerType()));
							}
							if (strComplex.length() > 0) {
								strComplex.deleteCharAt(strComplex.length() - 1);
								strComplex.insert(0,
										"insert into Swid_Usage (SiteID, SystemID, Swid_Code, ActivationStatus, ChannelType, CustomerType) values ");
								executeWithParameters(conn, strComplex.toString(), listUsageValues);
							}
						}
					}
				} // for
			}
		} finally {
			DBConnection.closeAll(null, rs, stmt);
		}
	}

	/**
	 * Update VNC Server Settings into Mysql table "imsagentvncinfo".
	 *
	 * @param Vnc
	 *            - The object seting for the Vnc Queries.
	 * @param conn
	 *            - Connection Object.
	 * @param siteId
	 *            - Integer. siteID of the Client.
	 * @throws SQLException
	 */
	public void UpdateServerSettingsVNC(VncServerSettings Vnc, Connection conn, int siteId, String customerName)
			throws SQLException {

		// Saves a system's VNC settings, updating the existing row or inserting one. Numeric
		// settings go into the SQL text and the two texts are bound.
		ResultSet rs = null;
		String strSQL = "";
		Statement Stmt = null;
		try {
			Stmt = conn.createStatement();

			rs = Stmt.executeQuery("Select count(*) as OutputValue from imsagentvncinfo  where "
					+ "SiteID = " + siteId + " and SystemID = " + Vnc.getnSystemid());

			if (rs.next()) {
				StringBuilder queryBuilder = new StringBuilder();
				// VncSettingStatus becomes 1 only when the incoming status is 1; otherwise the
				// stored value is kept. The insert leaves it at the column default.
				if (rs.getInt("OutputValue") > 0) {
					queryBuilder.append("update imsagentvncinfo set ")
							.append("LocalInputsDisable=").append(Vnc.getnDisableLocalInput()).append(",")
							.append("CustomMessage=?,")
							.append("EnableUserAcceptance=").append(Vnc.getnEnableUserAcceptance()).append(",")
							.append("Timeout=").append(Vnc.getnTimeoutVnc()).append(",")
							.append("DefaultAction=").append(Vnc.getnDefaultActionVnc()).append(", ")
							.append("Description=?, ")
							.append("VncSettingStatus = if(").append(Vnc.getnStaus())
							.append(" =1, 1, VncSettingStatus) ")
							.append("where systemid=").append(Vnc.getnSystemid())
							.append(" and siteid=").append(siteId);
					strSQL = queryBuilder.toString();
				} else {

					queryBuilder
							.append("insert into imsagentvncinfo(SiteID, SystemID, LocalInputsDisable, ")
							.append("CustomMessage, EnableUserAcceptance, Timeout, DefaultAction, Description) ")
							.append("values (").append(siteId).append(",")
							.append(Vnc.getnSystemid()).append(",")
							.append(Vnc.getnDisableLocalInput()).append(",")
							.append("?,")
							.append(Vnc.getnEnableUserAcceptance()).append(",")
							.append(Vnc.getnTimeoutVnc()).append(",")
							.append(Vnc.getnDefaultActionVnc()).append(",")
							.append("?)");
					strSQL = queryBuilder.toString();
				}
				rs.close();
				// Both queries have exactly two placeholders in the same order, custom message and
				// then description, so one parameter list fits either.
				executeWithParameters(conn, strSQL,
						Arrays.asList(String.valueOf(Vnc.getStrCustomMessageVnc()), String.valueOf(Vnc.getStrDescription())));
			} else {
				rs.close();
			}
		} finally {
			DBConnection.closeAll(null, rs, Stmt);
		}
	}

	/**
	 * Binds every value as a string in order from position 1; the list must have one value per
	 * placeholder. The statement is closed by try-with-resources.
	 */
	private static void executeWithParameters(Connection conn, String strSQL, List<String> listValues)
			throws SQLException {
		try (PreparedStatement pst = conn.prepareStatement(strSQL)) {
			for (int nIndex = 0; nIndex < listValues.size(); nIndex++) {
				pst.setString(nIndex + 1, listValues.get(nIndex));
			}
			pst.execute();
		}
	}

	/**
	 * Removes LF and CR characters; null passes through unchanged.
	 */
	private static String stripLineBreaks(String value) {
		return (value == null) ? null : value.replace("\n", "").replace("\r", "");
	}

	/**
	 *
	 * To trim the quote(' or ") from the given string and return it.
	 *
	 * @param value
	 *            - String. Input value to trim the quote.
	 * @return String. If given input value have '(Single Quote) & "(Double Quote) in its string then the same will trim in the
	 *         given String otherwise it just return the given string.
	 *
	 */
	public static String TrimQuote(String value) {
		// Strips one leading and one trailing quote: 'abc' gives abc, and "x' gives x. A lone
		// quote is emptied by the first cut and the second check then throws; the exception is
		// logged and the empty string is returned. For null, the exception is logged and null is
		// returned.
		String strValue = value;
		try {
			if (!value.isEmpty()) {
				if ((strValue.charAt(0) == '\'') || (strValue.charAt(0) == '"')) {
					strValue = strValue.substring(1, strValue.length());
				}
				if ((strValue.charAt(strValue.length() - 1) == '\'') || (strValue.charAt(strValue.length() - 1) == '"')) {
					strValue = strValue.substring(0, strValue.length() - 1);
				}
			}
		} catch (Exception e) {
			Discovery.logger.error("Exception in TrimQuote: Value: " + value + " Exception:" + e.getMessage(), e);
		}
		return strValue;
	}

	/**
	 * FillSoftwareList method is used to get both software code and software description from Softwaremaster table and store it
	 * in Map which is static global variable. The same map used in getSoftwareCode method to get software code based on given
	 * software description.
	 *
	 * @param conn
	 * @param nSiteID
	 * @param strCustomerName
	 */
	public void FillSoftwareList(Connection conn, int nSiteID, String strCustomerName) {

		Discovery.logger.info("Entry into the FillSoftwareList");

		// Loads every code of the site but keys it by description and customer name. A
		// SQLException is logged and leaves the map with whatever was loaded before it.
		try (PreparedStatement pst = conn.prepareStatement("Select code, description from SoftwareMaster where siteid=?;")) {
			pst.setInt(1, nSiteID);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					// Creating new Multikey with combination of softwaredescription and customername inorder to get
					// softwarecode based on both, while fetching the softwarecode
					MultiKey multikey = new MultiKey(rs.getString("description"), strCustomerName);
					MapSoftwareCodeList.put(multikey, rs.getInt("code"));
				}
			}
		} catch (SQLException ex) {
			Discovery.logger.error("Exception in FillSoftwareList:: Exception:" + ex.getMessage(), ex);
		}
	}

	/**
	 * getSoftwareCode method is used to fetch the softwarecode for given softwaredescription. This method will use the
	 * MapSoftwareCodeList which is static global variable and filled by calling FillSoftwareList method when the map is empty.
	 *
	 * @param conn
	 * @param nSiteID
	 * @param strCustomerName
	 * @param strSoftwareDescription
	 * @return
	 */
	public int getSoftwareCode(Connection conn, int nSiteID, String strCustomerName, String strSoftwareDescription) {

		// Resolves a description to a SoftwareMaster code, in order: from the cache, from a
		// select, or from an insert whose generated key becomes the new code. It returns 0 after a
		// SQLException.
		int nSoftwareCode = 0;

		try {

			// The bulk fill runs only while the map is empty. Once any entry exists, other sites
			// and customers are filled one miss at a time.
			if (MapSoftwareCodeList.isEmpty()) {
				FillSoftwareList(conn, nSiteID, strCustomerName);
			}

			MultiKey multikeytoGet = new MultiKey(strSoftwareDescription, strCustomerName);

			// From MapSoftwareCodeList we will get softwarecode for a
			// softwarename of a customer where the combination of two such as
			// multikey
			nSoftwareCode = MapSoftwareCodeList.getOrDefault(multikeytoGet, nSoftwareCode);

			// If softwarecode is not in the map then we need to get and fill
			// softwarecode using select query
			if (nSoftwareCode == 0) {
				// A cache miss falls back to the database and caches what it finds, so the next
				// call for the same name needs no query.
				try (PreparedStatement pst = conn
						.prepareStatement("Select code from SoftwareMaster where siteid=? and description=?;")) {
					pst.setInt(1, nSiteID);
					pst.setString(2, strSoftwareDescription);
					try (ResultSet rs = pst.executeQuery()) {
						if (rs.next()) {
							nSoftwareCode = rs.getInt("code");
							// adding the found entry to the Map here
							MultiKey multikeytoInsert = new MultiKey(strSoftwareDescription, strCustomerName);
							MapSoftwareCodeList.put(multikeytoInsert, rs.getInt("code"));
						}
					}
				}
			}

			// If softwarecode is empty then its not exist in the softwaremaster
			// so we need to insert to get new softwarecode.
			// The generated key is used as the new softwarecode
			if (nSoftwareCode == 0) {

				// An unknown description gets a new SoftwareMaster row, so every caller receives a
				// real code for it.
				try (PreparedStatement pst = conn.prepareStatement(
						"Insert into SoftwareMaster (SiteID, Description) values (?, ?);",
						Statement.RETURN_GENERATED_KEYS)) {
					pst.setInt(1, nSiteID);
					pst.setString(2, strSoftwareDescription);
					pst.executeUpdate();

					try (ResultSet rs = pst.getGeneratedKeys()) {
						if (rs.next()) {
							nSoftwareCode = rs.getInt(1);

							// since its a new entry been added to
							// Softwaremaster we are adding to the Map here
							MultiKey multikeytoInsert = new MultiKey(strSoftwareDescription, strCustomerName);
							MapSoftwareCodeList.put(multikeytoInsert, nSoftwareCode);
						}
					}
				}
			}

		} catch (SQLException ex) {
			Discovery.logger.error("Exception in FillSoftwareList:: Exception:" + ex.getMessage(), ex);
			nSoftwareCode = 0;
		}
		return nSoftwareCode;
	}

	/**
	 * Additional_InstalledApps_Update used to update the softwarecode of the software executables which are present in the
	 * install location of an installed application.
	 *
	 * @param MySQLConn
	 * @param siteId
	 * @param nSystemID
	 * @param strCustomerName
	 * @throws SQLException
	 */
	public void Additional_InstalledApps_Update(Connection MySQLConn, int siteId, int nSystemID, String strCustomerName)
			throws SQLException {

		PreparedStatement pStmt = null;
		try {

			// Gives unassigned executables (software code 0) the code of the installed app whose
			// InstallLocation occurs in their file path. Install locations ending in a Meaning
			// value of lookup table 128 are excluded.
			pStmt = MySQLConn
					.prepareStatement("Update software_executable_master sem use index(SoftwareCode_index) "
							+ "inner join software_executable_details sed on sed.siteid=sem.siteid "
							+ "and sed.filecode=sem.filecode "
							+ "inner join installedapps ia on ia.siteid=sem.siteid and ia.systemid=sed.systemid "
							+ "inner join softwaremaster sw  on sw.siteid=sed.siteid and sw.code=ia.code "
							+ "set sem.softwarecode= ia.code "
							+ "where ia.InstallLocation !='N/A' "
							+ "and NOT EXISTS( "
							+ "SELECT Meaning FROM lookuptablesdetail WHERE tableid =128 "
							+ "AND STRCMP(Meaning,RIGHT(ia.InstallLocation,LENGTH(Meaning))) =0) "
							+ "AND LOCATE(ia.InstallLocation,sed.filepath) "
							+ "and ia.siteid=? and ia.systemid=? and sem.softwarecode=0;");

			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();
		} finally {
			DBConnection.closeAll(null, null, pStmt);
		}
	}

	/**
	 * Replaces a system's Windows Store apps: deletes the old rows, then batch-inserts the apps
	 * that have a display name. An empty list leaves the table empty for the system.
	 */
	public void insertWindowsStoreApps(Connection MySQLConn, int nSystemID,
			ArrayList<WindowsStoreApps> vecWindowsStoreApps, int siteId, String customerName) throws SQLException {

		Discovery.logger.trace(
				"insertWindowsStoreApps :: Entry for SystemID - " + nSystemID + " and Customer Name - " + customerName);

		// 1. Delete existing Windows Store
		// Apps details for the client and then insert
		try (PreparedStatement pst = MySQLConn
				.prepareStatement("Delete from WindowsStoreApps where systemid = ? and siteid=?;")) {
			pst.setInt(1, nSystemID);
			pst.setInt(2, siteId);
			pst.executeUpdate();
		}

		// 2. Insert collected Windows Store
		// Apps details for the client using Bulk Insert
		String strQuery = "Insert into WindowsStoreApps (SiteID, SystemID, SoftwareCode, Name, DisplayName, Publisher, "
				+ "Architecture, Version, PackageFullName, InstallLocation, PackageFamilyName, Dependencies) "
				+ "Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		try (PreparedStatement pst = MySQLConn.prepareStatement(strQuery)) {
			// 3. Check if the collected Windows Store Apps details is empty or not
			// If the collected details is not empty then insert details for client
			if (!vecWindowsStoreApps.isEmpty()) {
				for (int nCount = 0; nCount < vecWindowsStoreApps.size(); nCount++) {
					WindowsStoreApps objWindowsStoreApps = vecWindowsStoreApps.get(nCount);

					// Apps without a display name are skipped, since the display name is what the
					// software code is looked up by.
					if (!objWindowsStoreApps.getStrDisplayName().isEmpty()) {
						int nSoftwareCode = 0;

						nSoftwareCode = getSoftwareCode(MySQLConn, siteId, customerName,
								objWindowsStoreApps.getStrDisplayName());

						pst.setInt(1, siteId);
						pst.setInt(2, nSystemID);
						pst.setInt(3, nSoftwareCode);
						pst.setString(4, objWindowsStoreApps.getStrName());
						pst.setString(5, objWindowsStoreApps.getStrDisplayName());
						pst.setString(6, objWindowsStoreApps.getStrPublisher());
						pst.setString(7, objWindowsStoreApps.getStrArchitecture());
						pst.setString(8, objWindowsStoreApps.getStrVersion());
						pst.setString(9, objWindowsStoreApps.getStrPackageFullName());
						pst.setString(10, objWindowsStoreApps.getStrInstallLocation());
						pst.setString(11, objWindowsStoreApps.getStrPackageFamilyName());
						pst.setString(12, objWindowsStoreApps.getStrDependencies());
						pst.addBatch();
					}
				}
				if (pst != null) {
					pst.executeBatch();
					pst.clearBatch();
				}
			}
		}

		Discovery.logger.trace("insertWindowsStoreApps :: Exit");
	}

	/**
	 * This method is to process Window Store Apps based on the collected details.
	 *
	 * @param MySQLConn
	 * @param Data
	 * @param siteId
	 * @param customerName
	 * @throws Exception
	 */
	public void processWindowsStoreApps(Connection MySQLConn, InventoryData_v2 Data, int siteId, String customerName)
			throws Exception {

		// Applies the version two row operations to WindowsStoreApps, then fills in a software
		// code for every row still at 0.
		Discovery.logger.trace("processWindowsStoreApps :: Entry");
		int nSystemID = Data.getnSystemID();
		List<InventoryDataStruct_v2> Invdata = Data.getData();

		for (InventoryDataStruct_v2 InvDataStruct : Invdata) {
			switch (InvDataStruct.getnInvUpload()) {
			case MODIFIED_INSTANCE_INV_UPLOAD:// InvModifiedType
				ProcessModifiedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			case ADDED_INSTANCE_INV_UPLOAD:// InvInsertType
				ProcessAddedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			case DELETED_INSTANCE_INV_UPLOAD: // InvDeletedType
				ProcessDeletedInventoryData(MySQLConn, Data.getStrTableName(), InvDataStruct, siteId, nSystemID,
						customerName);
				break;
			default:
				Discovery.logger.error(
						"InsertNewInventoryData:: processWindowsStoreApps:: Default case which is wrong case so ignoring");
				break;
			}
		}

		// Fetching the Windows Store Apps which got the softwarecode as zero to get the softwarecode

		try (PreparedStatement pst = MySQLConn.prepareStatement(
				"select DisplayName from WindowsStoreApps where systemid = ? and siteid=? and SoftwareCode = 0;")) {
			pst.setInt(1, nSystemID);
			pst.setInt(2, siteId);

			try (ResultSet rs = pst.executeQuery()) {
				// The update matches on display name, so every row of the system with that name
				// gets the same code; getSoftwareCode may create the SoftwareMaster entry first.
				while (rs.next()) {

					String strDisplayName = "";
					strDisplayName = rs.getString("DisplayName");

					int nSoftwareCode = 0;
					nSoftwareCode = getSoftwareCode(MySQLConn, siteId, customerName, strDisplayName);

					// Updating the softwarecode for given displayname
					try (PreparedStatement pst2 = MySQLConn.prepareStatement(
							"Update WindowsStoreApps set SoftwareCode=? where siteid=? and systemid=? and Displayname = ?")) {
						pst2.setInt(1, nSoftwareCode);
						pst2.setInt(2, siteId);
						pst2.setInt(3, nSystemID);
						pst2.setString(4, strDisplayName);
						pst2.executeUpdate();
					}
				}
			}
		}

		Discovery.logger.trace("processWindowsStoreApps :: Exit");
	}
}
