/*
 * Writes Clariion storage data held in NavicliInfo objects to database tables, one method per
 * table: RAID groups, LUNs, storage processor enclosures, disk array enclosures and host port
 * maps. Each method first deletes rows keyed by DBConnection.nSiteID and the given system ID, then
 * builds INSERT text by string concatenation and passes it to CLIDataCollector.executeSQL. Groups,
 * LUNs and the processor enclosure get one statement per row, while disk enclosures and host port
 * maps go into a single multi-row INSERT. A static initializer loads event properties from a file
 * once, and getSeverityFromEventProps maps a health status phrase to a value from those
 * properties.
 */
package com.brilador.sims.util.EMCClariion;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.SAN.SANDBUtil;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.navicli.NavicliInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EMCClariionUtil {
	/**
	 * Filled once by the static block; it is created before the file is opened, so it is non-null
	 * even when loading fails, and lookups then return null.
	 */
	private static Properties eventProperties;

	static {
		// Relative path, so it is resolved against the process working directory.
		String filePath = "./../Config/vnx.event.properties";
		InputStream fileStream = null;

		try {
			eventProperties = new Properties();
			fileStream = new FileInputStream(filePath);
			eventProperties.load(fileStream);
		} catch (Exception exp) {
			// A load failure is only logged; class initialization still completes, and severity
			// lookups then return null for matched phrases or the default for unmatched ones.
			CLIDataCollector.logger.error("Exception while loading the event properties. Message: " + exp.getMessage());
		} finally {
			// Closing in finally releases the stream whether or not load succeeded; the null check
			// covers the case where the FileInputStream constructor itself threw.
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (Exception exp) {
				CLIDataCollector.logger.error(
						"[EMClariionUtil] static:: Exception caught while closing the file. Message: " + exp.getMessage());
			}
		}

	}
	
	/**
	 * Replaces the StorageGroup rows of this site and system: the delete removes the previous set,
	 * so groups no longer reported disappear, then each group is inserted by its own statement. A
	 * null clariionRaidGroupInfoArr throws in the loop after the delete has already run.
	 */
	public static void AddClariionRaidGroupsInfo(int nSystemID, NavicliInfo pNavicliInfoDO) throws Exception {
		String strDeleteStmt = "Delete from StorageGroup Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
		CLIDataCollector.logger.trace(strDeleteStmt);
		CLIDataCollector.executeSQL(strDeleteStmt);	
		
		for(NavicliInfo.ClariionRaidGroupInfo clariionRaidGroupInfo : pNavicliInfoDO.clariionRaidGroupInfoArr) {
			// AddClariionRaidGroupInfo catches its own exceptions, so a failing group is printed
			// and the loop continues with the next one.
			AddClariionRaidGroupInfo(nSystemID, clariionRaidGroupInfo);
			CLIDataCollector.logger.info(
					"[EMClariionUtil] AddClariionRaidGroupsInfo:: Successfully added raid group  " + clariionRaidGroupInfo.raidGroupName + " attributes to the DO");
		}
	}
	
	public static void AddClariionRaidGroupInfo(int nSystemID, NavicliInfo.ClariionRaidGroupInfo pClariionRaidGroupInfo) throws Exception {
		try {
		// The site and system IDs are written bare, every other value inside single quotes; the
		// group name passes through SANDBUtil.escapeSql before being embedded.
		String strInsertStmt = "Insert into StorageGroup (SiteID, SystemID, GroupName, DriveType, LogicalCapcity, FreeCapacity, MaxNumOfLuns, MaxNumOfDisks, LunExpansionEnabled) Values (";
				strInsertStmt = strInsertStmt + DBConnection.nSiteID;
				strInsertStmt = strInsertStmt + ", "; 
				strInsertStmt = strInsertStmt + nSystemID;
				strInsertStmt = strInsertStmt + ", '"; 
				strInsertStmt = strInsertStmt + SANDBUtil.escapeSql(pClariionRaidGroupInfo.raidGroupName);
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.driveType;
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.logicalCapacity;
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.freeCapacity;
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.maxNumLuns;
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.maxNumDisks;
				strInsertStmt = strInsertStmt + "', '"; 
				strInsertStmt = strInsertStmt + pClariionRaidGroupInfo.lunExpansionEnabled;
				strInsertStmt = strInsertStmt + "');"; 
			CLIDataCollector.logger.trace(strInsertStmt);
			CLIDataCollector.executeSQL(strInsertStmt);
			CLIDataCollector.logger.info(
					"[EMClariionUtil] AddClariionRaidGroupsInfo:: Successfully added raid group  " + pClariionRaidGroupInfo.raidGroupName + " attributes to the DO");
		} catch(Exception exp) {
			// Exceptions from building or running the insert are printed and not rethrown, so the
			// caller's loop is not interrupted.
			CLIDataCollector.PrintStacktrace(exp);
		}
	}

	/**
	 * Inserts one LUN per value of clariionRaidLunInfoMap; keys are ignored. No table-wide delete
	 * happens here; each LUN removes only its own previous row.
	 */
	public static void AddClariionRaidLunInfo(int nSystemID, NavicliInfo pNavicliInfoDO) throws Exception {
		try {
		Iterator iter = pNavicliInfoDO.clariionRaidLunInfoMap.entrySet().iterator();
		while (iter.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iter.next();
			// The cast expects every map value to be a ClariionRaidLunInfo; a ClassCastException
			// or a null map ends the loop in the catch below, which logs at info level without
			// rethrowing, so entries after the failing one are skipped.
			AddClariionRaidLun(nSystemID, (NavicliInfo.ClariionRaidLunInfo)mEntry.getValue());
		}
		}catch(Exception exp){
			CLIDataCollector.logger.info("[EMClariionUtil] AddClariionRaidLunInfo :: Exception : "+exp.toString());
		}
	}
	
	public static void AddClariionRaidLun(int nSystemID, NavicliInfo.ClariionRaidLunInfo pClariionRaidLunInfo) throws Exception {
		CLIDataCollector.logger.info("[EMClariionUtil] AddClariionRaidLun:: Persisting Lun Information Lun Name:"+
		pClariionRaidLunInfo.lunName);

		try 
		{
			// Deleting by site, system and LUN number first makes a rerun replace that LUN's row
			// rather than add a second; LUNs absent from the map keep their old rows.
			String strDeleteStmt = "Delete from StoragelunsInfo Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and LUNNum = '" + pClariionRaidLunInfo.lunNumber + "';";
			CLIDataCollector.logger.trace(strDeleteStmt);
			CLIDataCollector.executeSQL(strDeleteStmt);		
		
			// The column list fixes the order of the values appended below: group, number, name,
			// RAID type, WWN, capacity, state, drive type, auto trespass, auto assign.
			String strInsertStmt = "Insert into StoragelunsInfo (SiteID, SystemID, GroupName, LUNNum, LUNName, RaidType, WWN, Capacity, State, ";
				strInsertStmt = strInsertStmt + " DriveType,  AutoTresPass, AutoAssign) Values ("; 
			strInsertStmt = strInsertStmt + DBConnection.nSiteID;
			strInsertStmt = strInsertStmt + ", "; 
			strInsertStmt = strInsertStmt + nSystemID;
			strInsertStmt = strInsertStmt + ", '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.raidGroupName;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.lunNumber;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + SANDBUtil.escapeSql(pClariionRaidLunInfo.lunName);
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.raidType;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.wwn;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.capacity;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.state;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.driveType;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.autoTrespass;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + pClariionRaidLunInfo.autoAssign;
				strInsertStmt = strInsertStmt + "');"; 
				
			CLIDataCollector.logger.trace(strInsertStmt);
			CLIDataCollector.executeSQL(strInsertStmt);
			CLIDataCollector.logger.info(
					"[EMClariionUtil] AddClariionRaidLun:: Successfully added LUN NO  " + pClariionRaidLunInfo.lunNumber + " attributes to the DO");
		}catch(Exception exp)
		{
			CLIDataCollector.PrintStacktrace(exp);
		}
	}	

	/**
	 * Tests the trimmed, lower-cased status for phrases in a fixed order and returns the property
	 * of the first match, so a status containing both "ok but" and "major failure" yields OK_BUT.
	 * For example " Major Failure " becomes "major failure" and returns the Major_failure
	 * property. Both "unknown" and "unkown" map to Unknown. A null status or one matching no
	 * phrase returns "5"; a matched key absent from the file returns null.
	 */
	public static synchronized String getSeverityFromEventProps(String healthStat) {
		String loggType = "5";

		if (healthStat != null) {
			healthStat = healthStat.trim();
			if (healthStat.toLowerCase().contains("ok but")) {
				loggType = eventProperties.getProperty("OK_BUT");
			} else if (healthStat.toLowerCase().contains("degraded/warning")) {
				loggType = eventProperties.getProperty("Degraded/Warning");
			} else if (healthStat.toLowerCase().contains("minor failure")) {
				loggType = eventProperties.getProperty("Minor_failure");
			} else if (healthStat.toLowerCase().contains("major failure")) {
				loggType = eventProperties.getProperty("Major_failure");
			} else if (healthStat.toLowerCase().contains("critical failure")) {
				loggType = eventProperties.getProperty("Critical_failure");
			} else if (healthStat.toLowerCase().contains("non-recoverable error")) {
				loggType = eventProperties.getProperty("Non_recoverable_error");
			} else if (healthStat.toLowerCase().contains("unknown") || healthStat.toLowerCase().contains("unkown")) {
				loggType = eventProperties.getProperty("Unknown");
			}
		}

		return loggType;
	}

	public static void AddClariionStorageEnclosure(int nSystemID, NavicliInfo.ClariionStorageEnclosure spEnclosure) {
		String strInsertStmt = "";
		// A getter returning null throws inside this try after the delete has run, leaving the
		// system with no enclosure row; the error is only logged.
		try {

			/* DELETE ANY EXISTING ENCLOSURE FOR SYSTEM ID -- START */
			String strDeleteStmt = "Delete from StorageProcessorEnclosure Where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
			CLIDataCollector.logger.trace(strDeleteStmt);
			CLIDataCollector.executeSQL(strDeleteStmt);
			/* DELETE ANY EXISTING ENCLOSURE FOR SYSTEM ID -- END */

			String strCurrentSpeed = spEnclosure.getCurrentSpeed().trim().replaceAll("[^\\d.]", "");
			// Both speeds keep only digits and dots, so "4Gbps" becomes "4" and " 2.5 Gb " becomes
			// "2.5".
			String strMaxSpeed = spEnclosure.getMaximumSpeed().trim().replaceAll("[^\\d.]", "");
			
			/* PERSIST THE ENCLOSURE TO DATABASE -- START */	
			strInsertStmt = "Insert into StorageProcessorEnclosure (SiteID, SystemID, Name, DriveType, CurrentSpeed, MaxSpeed, SPAState, SPBState, PowerA0State, PowerA1State, PowerB0State, PowerB1State ) Values (";
			strInsertStmt = strInsertStmt + DBConnection.nSiteID;
			strInsertStmt = strInsertStmt + ", "; 
			strInsertStmt = strInsertStmt + nSystemID;
			strInsertStmt = strInsertStmt + ", '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getEnclosureName().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getEnclosureDeiveType().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + strCurrentSpeed;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + strMaxSpeed;
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getSpaState().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getSpbState().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getPowerA0State().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getPowerA1State().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getPowerB0State().trim();
			strInsertStmt = strInsertStmt + "', '"; 
			strInsertStmt = strInsertStmt + spEnclosure.getPowerB1State().trim();
			strInsertStmt = strInsertStmt + "');";
			
			CLIDataCollector.logger.trace(strInsertStmt);
			CLIDataCollector.executeSQL(strInsertStmt);
			/* PERSIST THE ENCLOSURE TO DATABASE -- END */	
			
		} catch (Exception exp) {
			CLIDataCollector.logger.error(
					"[EMClariion] AddClariionStorageEnclosure:: Exception caught. Message: " + exp);
			CLIDataCollector.PrintStacktrace(exp);
		}
	}
	
	/**
	 * Clears the system's disk enclosure rows, then collects every enclosure into one multi-row
	 * INSERT; each row is closed with "),(" so the next values group can follow directly.
	 */
	public static void AddClariionDiskEnclosure(int nSystemID, List<NavicliInfo.ClariionDiskArrrayEnclosure> diskEnclosureList) {
		String strInsertStmt = "";
		
		try {
			/* DELETE ANY EXISTING ENCLOSURE FOR SYSTEM ID -- START */
			String strDeleteStmt = "Delete from StorageDiskArrayEnclosure Where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
			CLIDataCollector.logger.trace(strDeleteStmt);
			CLIDataCollector.executeSQL(strDeleteStmt);
			/* DELETE ANY EXISTING ENCLOSURE FOR SYSTEM ID -- END */

			/* PERSIST THE ENCLOSURE TO DATABASE -- START */
			strInsertStmt = "Insert into StorageDiskArrayEnclosure (SiteID, SystemID, Name, DriveType, CurrentSpeed, MaxSpeed, PowerAState, PowerBState, ";
					strInsertStmt = strInsertStmt +
							"LCCARevision, LCCBRevision, LCCASerial, LCCBSerial) Values (";
			// Holds the statement text as it stood before the current row, so a row that fails
			// midway can be cut back out.
			String strRowStart = strInsertStmt;
					
			for (NavicliInfo.ClariionDiskArrrayEnclosure diskEnclosure : diskEnclosureList) {	
				try {				
						// Snapshot taken before any getter runs, so a getter that throws after
						// some fields were appended leaves nothing partial once the catch restores
						// it.
						strRowStart = strInsertStmt;
						String strCurrentSpeed = diskEnclosure.getCurrentSpeed().trim().replaceAll("[^\\d.]", "");
						String strMaxSpeed = diskEnclosure.getMaximumSpeed().trim().replaceAll("[^\\d.]", "");
								strInsertStmt = strInsertStmt + DBConnection.nSiteID;
								strInsertStmt = strInsertStmt + ", "; 
								strInsertStmt = strInsertStmt + nSystemID;
								strInsertStmt = strInsertStmt + ", '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getDriveName().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getDriveType().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + strCurrentSpeed;
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + strMaxSpeed;
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getPowerAState().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getPowerBState().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getLccARevision().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getLccBRevision().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getLccASerial().trim();
								strInsertStmt = strInsertStmt + "', '"; 
								strInsertStmt = strInsertStmt + diskEnclosure.getLccBSerial().trim();
										strInsertStmt = strInsertStmt + "'),(";
				}catch(Exception exp) {
					CLIDataCollector.logger.error(
							"[EMClariion] AddClariionStorageEnclosure:: Exception while populating Disk Enclosure. Message: " + exp);
					// Restoring the snapshot drops only the failed row; rows appended earlier stay
					// and later rows are appended after them.
					strInsertStmt = strRowStart;
					CLIDataCollector.PrintStacktrace(exp);
				}
			}
			// Replace the trailing "),(" of the last row with ");"
			if (strInsertStmt.endsWith("),(")) {
				// Subtracting 2 removes ",(" and keeps "')", so a tail of "...'),(" becomes
				// "...');".
				strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() - 2) + ";";
			}
			CLIDataCollector.logger.trace(strInsertStmt);
			CLIDataCollector.executeSQL(strInsertStmt);
			/* PERSIST THE ENCLOSURE TO DATABASE -- END */	
		} catch (Exception exp) {
			CLIDataCollector.logger.error(
					"[EMClariion] AddClariionStorageEnclosure:: Exception caught. Message: " + exp);
			CLIDataCollector.PrintStacktrace(exp);
		}
	
	}
	
	/**
	 * Deletes the system's host port rows even when clariionHostPortMapArr is null, which leaves
	 * the system with no rows; otherwise all entries go into one multi-row INSERT.
	 */
	public static void AddClariionHostPortMapInfo(int nSystemID, NavicliInfo pNavicliInfoDO) {
		String strInsertStmt = "";
		try
		{
			String strDeleteStmt = "Delete from StorageHostPortMap Where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;
			CLIDataCollector.logger.trace(strDeleteStmt);
			CLIDataCollector.executeSQL(strDeleteStmt);		
			
			
			if (pNavicliInfoDO.clariionHostPortMapArr != null) {
				strInsertStmt = "Insert into StorageHostPortMap (SiteID, SystemID, DisplayName, HBAPortWWN, ServerName, ServerIP, HbaModel, HbaVendor, HbaDeviceDriver, StorageGroupName) Values (";
				// No per-row snapshot is kept here: an exception while appending any entry
				// abandons the whole insert, after the delete has already run.
				for (NavicliInfo.ClariionHostPortMap clariionHostPortMapArr : pNavicliInfoDO.clariionHostPortMapArr) {						
							strInsertStmt = strInsertStmt + DBConnection.nSiteID;
							strInsertStmt = strInsertStmt + ", ";
							strInsertStmt = strInsertStmt + nSystemID;
							strInsertStmt = strInsertStmt + ", '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.raidPortDisplayName;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.hbaPortWwn;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + SANDBUtil.escapeSql(clariionHostPortMapArr.hostServerName);
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.hostServerIp;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.hbaModel;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.hbaVendor;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + clariionHostPortMapArr.hbaDeviceDriver;
							strInsertStmt = strInsertStmt + "', '";
							strInsertStmt = strInsertStmt + SANDBUtil.escapeSql(clariionHostPortMapArr.storageGroupName);
							strInsertStmt = strInsertStmt + "'),(";						
				}				
				if (strInsertStmt.endsWith("),(")) {
					// Same trim as for disk enclosures: "...'),(" loses ",(" and gains ";", ending
					// "...');".
					strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() - 2) + ";";
				}		
				CLIDataCollector.logger.trace(strInsertStmt);
				// An empty array leaves the text ending in "Values (" with no ";", so this check
				// runs executeSQL only when at least one row was appended.
				if (strInsertStmt.endsWith(";")) {
					CLIDataCollector.executeSQL(strInsertStmt);
				}
			}
		}catch (Exception ex) {
			CLIDataCollector.logger.error("[EMClariion] AddClariionHostPortMapInfo :: Exception caught. Message: "
					+ ex.toString());
			CLIDataCollector.PrintStacktrace(ex);
		}
	}

}
