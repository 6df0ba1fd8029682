/*
 * Writes storage-array inventory into SQL tables: product details, support contacts, controllers,
 * Fibre Channel data, storage groups, pools, capacity, ports, disks, volumes and volume groups.
 * Each writing method builds its statement as text by string concatenation, scopes it by the
 * static DBConnection.nSiteID and a caller-supplied system ID, and runs it through
 * CLIDataCollector.executeSQL. Most follow a replace pattern: a delete for the same site and
 * system runs first, then the insert. AddManagedPortInfo and AddManagedDiskInfo instead look a row
 * up and insert it only when it is absent. Exceptions are caught inside each writing method and
 * logged through CLIDataCollector, so callers get no failure signal beyond a sentinel return value
 * where one exists.
 */
package com.brilador.sims.util.SAN;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.navicli.NavicliInfo;
import com.brilador.sims.util.smcli.SMCliInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Holds only static members, so every call reads the current DBConnection.nSiteID at the moment
 * the statement is built; changing that value between calls moves the following writes to another
 * site.
 */
public class SANDBUtil {

    /**
     * Pattern with at most three fraction digits and no forced zeros; with the default half-even
     * rounding, 1.23456 formats as "1.235", 12.5 as "12.5" and 3.0 as "3".
     */
    private static final DecimalFormat formatter = new DecimalFormat("###.###");

    /**
     * Turns any value into text and doubles each single quote so it can sit inside a quoted SQL
     * literal, e.g. O'Brien becomes O''Brien; a null value yields the four letters null.
     */
    public static String escapeSql(final Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Replaces the single DeviceDetails row for this site and system with one built from the given
     * strings; a null string other than the firmware version is written as the text null.
     */
    public static void AddRaidProductInfo(final int nSystemID, final String strModel, final String strManu, String strFirmwareVer, final String strSerialNo, final String strProductDesc, final String strNVSRamVersion, final String strAMWVersion) {
        try {

            // Removing the old row first keeps at most one DeviceDetails row per site and system,
            // provided every write goes through this method.
            String strDeleteStmt = "Delete from devicedetails Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);

            CLIDataCollector.executeSQL(strDeleteStmt);

            CLIDataCollector.logger.trace(strDeleteStmt);

            String strInsertStmt = "Insert into DeviceDetails (SiteID, SystemID, Model, Manufacturer, firmware_version, DeviceDescription, serial_number, NVSRAMversion, AMWversion) values (";
            strInsertStmt = strInsertStmt + DBConnection.nSiteID;
            strInsertStmt = strInsertStmt + ", ";
            strInsertStmt = strInsertStmt + nSystemID;
            strInsertStmt = strInsertStmt + ",'";
            strInsertStmt = strInsertStmt + strModel;
            strInsertStmt = strInsertStmt + "','";
            strInsertStmt = strInsertStmt + strManu;
            strInsertStmt = strInsertStmt + "','";
            // A missing firmware version is stored as "--" rather than the text null.
            strInsertStmt = strInsertStmt + (strFirmwareVer == null ? "--" : strFirmwareVer);
            // The description is placed before the serial number to match the column order
            // DeviceDescription, serial_number in the column list above.
            strInsertStmt = strInsertStmt + "','" + strProductDesc + "', '" + strSerialNo;
            strInsertStmt = strInsertStmt + "','";
            strInsertStmt = strInsertStmt + strNVSRamVersion;
            strInsertStmt = strInsertStmt + "','";
            strInsertStmt = strInsertStmt + strAMWVersion;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.logger.info(strInsertStmt);

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }

    }

    /**
     * Replaces the StorageTechSupport row for this site and system with the given contact strings,
     * using the same delete-then-insert pattern as AddRaidProductInfo.
     */
    public static void AddRaidTechSupportInfo(final int nSystemID, final String strSupportEnggName, final String strSupportMailID, final String strPhoneNo, final String strMobileNo, final String strContactAddress) {
        try {
            String strDeleteStmt = "Delete from StorageTechSupport Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.executeSQL(strDeleteStmt);

            String strInsertStmt = "Insert into StorageTechSupport (SiteID, SystemID, SupportEnggName, SupportMailID, PhoneNo, MobileNo, ContactAddress) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strSupportEnggName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strSupportMailID;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strPhoneNo;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strMobileNo;
            strInsertStmt = strInsertStmt + "', ' ";
            strInsertStmt = strInsertStmt + strContactAddress;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Adds one StorageProcessorInfo row per call; no delete runs first, so calling it again for
     * the same controller adds another row. The display name fills both Name and ElementName.
     */
    public static void AddRaidControllerInfo(final int nSystemID, final String strDisplayName, final String strState, final int nNumOfPorts, final String strPSStatus, final String strBatteryStatus, final String strRaidGroups, final String strLocation) {
        try {
            String strInsertStmt = "Insert into StorageProcessorInfo (SiteID, SystemID, Name, ElementName, Status, NumOfPorts, PSStatus, BatteryStatus, RaidGroups, Location) Values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strDisplayName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strDisplayName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strState;
            strInsertStmt = strInsertStmt + "', '";
            // The port count is written inside quotes, so the database receives it as a text
            // literal such as '4'.
            strInsertStmt = strInsertStmt + nNumOfPorts;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strPSStatus;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strBatteryStatus;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strRaidGroups;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strLocation;
            strInsertStmt = strInsertStmt + "');";

            // The statement is logged before it runs, so it still appears in the trace when
            // executeSQL throws.
            CLIDataCollector.logger.trace(strInsertStmt);

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddRaidControllerInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Replaces this system's StorageFc rows with a single row holding only the WWN; AddFcInfo
     * deletes from the same table with the same filter, so whichever of the two runs last decides
     * what remains.
     */
    public static void AddRaidFcInfo(final int nSystemID, final String strWWN) {
        try {
            String strDeleteStmt = "Delete from StorageFc Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.executeSQL(strDeleteStmt);

            String strInsertStmt = "Insert into StorageFc (SiteID, SystemID, WWN) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strWWN;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Rebuilds the storage-group tables for one system: one StorageGroupProcessors row per group,
     * plus HBA/SP/port and HLU/ALU mapping rows parsed from each group's link text.
     */
    public static void AddRaidStorageGroupInfo(final int nSystemID, final List<NavicliInfo.ClariionStorageGroup> storageGroupList) {
        try {
            // The three deletes run once, before the loop, so rows written for earlier groups in
            // this call are not removed by later ones.
            String strDeleteStmt = "Delete from StorageGroupProcessors Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            strDeleteStmt = "Delete from StorageGroupHLUALUMap Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            strDeleteStmt = "Delete from StorageGroupHBAPortMap Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            // Each group has its own try block; a failure while writing one group is logged and
            // the loop moves on to the next, with earlier groups' rows kept.
            for (NavicliInfo.ClariionStorageGroup storageGroup : storageGroupList) {
                try {

                    // A null link object becomes an empty string, which both stores an empty
                    // hluAluLink column and skips the parsing further down.
                    final String hluAluLink = (storageGroup.getHluAlu() == null ? "" : storageGroup.getHluAlu().toString());
                    final String hbaPortLink = (storageGroup.getHbaPortLink() == null ? "" : storageGroup.getHbaPortLink().toString());
                    String strInsertStmt = "Insert into StorageGroupProcessors (SiteID, SystemID, Name, UID, Shareable, hluAluLink) Values (";
                    strInsertStmt = strInsertStmt + DBConnection.nSiteID;
                    strInsertStmt = strInsertStmt + ", ";
                    strInsertStmt = strInsertStmt + nSystemID;
                    strInsertStmt = strInsertStmt + ", '";
                    strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupName());
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupUID());
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + escapeSql(storageGroup.getShareable());
                    strInsertStmt = strInsertStmt + "', '";
                    // The whole HLU/ALU link text, brackets included, is kept in the group row
                    // besides being split into mapping rows below.
                    strInsertStmt = strInsertStmt + escapeSql(hluAluLink);
                    strInsertStmt = strInsertStmt + "');";

                    CLIDataCollector.logger.trace(strInsertStmt);
                    CLIDataCollector.executeSQL(strInsertStmt);
                    List hbaPorpList = new ArrayList();
                    List hbaList = new ArrayList();
                    List spList = new ArrayList();
                    List portList = new ArrayList();
                    CLIDataCollector.logger.info("[EMCClariionData] AddRaidStorageGroupInfo:: HBA PORT String : " + hbaPortLink);
                    // Builds three parallel lists from the HBA port text, one entry per
                    // well-formed link.
                    if (hbaPortLink != null && !hbaPortLink.equals("")) {
                        String[] hbuArr;
                        // Square brackets are stripped and the text is split on commas; e.g.
                        // "[hba1@SP@A@0, hba2@SP@B@1]" gives "hba1@SP@A@0" and " hba2@SP@B@1",
                        // whose leading space is trimmed when the row is written.
                        hbuArr = hbaPortLink.replaceAll("\\[", "").replaceAll("\\]", "").trim().split(",");
                        for (String link : hbuArr) {
                            final String[] linkArr = link.split("@");
                            Properties prop = new Properties();
                            // Links with fewer than four @-separated parts add nothing to the
                            // three lists; only an empty Properties is appended for them.
                            if (linkArr.length > 3) {
                                prop.put("hbaName", linkArr[0]);
                                hbaList.add(linkArr[0]);
                                // The SP name joins the second and third parts, so "hba1@SP@A@0"
                                // yields HBA "hba1", SP "SPA" and port "0".
                                spList.add(linkArr[1].concat(linkArr[2]));
                                prop.put("spName", linkArr[1].concat(linkArr[2]));
                                portList.add(linkArr[3]);
                                prop.put("portName", linkArr[3]);
                            }
                            hbaPorpList.add(prop);
                        }
                    }

                        CLIDataCollector.logger.info("[EMCClariionData] AddRaidStorageGroupInfo:: Hlu Alu Link: " + hluAluLink);

                        List hluList = new ArrayList();
                        List aluList = new ArrayList();
                        // HLU/ALU text is parsed the same way, e.g. "[1@5, 2@6]" gives the HLU
                        // list [1, 2] and the ALU list [5, 6].
                        if (hluAluLink != null && !hluAluLink.isEmpty()) {
                            String[] hluArr;
                            hluArr = hluAluLink.replaceAll("\\[", "").replaceAll("\\]", "").trim().split(",");
                            for (String link : hluArr) {
                                Properties prop = new Properties();
                                final String[] linkArr = link.split("@");
                                // Only links with at least two parts contribute; any parts after
                                // the second are ignored.
                                if (linkArr.length > 1) {
                                    prop.put("hluName", linkArr[0]);
                                    hluList.add(link.split("@")[0]);
                                    aluList.add(link.split("@")[1]);
                                    prop.put("aluName", linkArr[1]);
                                }
                            }
                        }

                        // The three lists are filled together in the loop above, so their sizes
                        // always match; the check mainly stops an insert with no value rows.
                        if (!hbaList.isEmpty() && hbaList.size() == spList.size() && spList.size() == portList.size()) {
                            // All of the group's mappings go into one multi-row insert, each
                            // iteration adding a row that ends in "),(".
                            strInsertStmt = "Insert into StorageGroupHBAPortMap (SiteID, SystemID, Name, LinkID, HBAID, SP, Port) Values (";
                            for (int i = 0; i < hbaList.size(); i++) {
                                strInsertStmt += DBConnection.nSiteID;
                                strInsertStmt += ", ";
                                strInsertStmt = strInsertStmt + nSystemID;
                                strInsertStmt = strInsertStmt + ", '";
                                strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupName());
                                strInsertStmt = strInsertStmt + "', '";
                                // LinkID is the escaped group name plus the row index, e.g. SG1_0,
                                // SG1_1 for a group named SG1.
                                strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupName()) + "_" + i;
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + ((String) hbaList.get(i)).trim();
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + ((String) spList.get(i)).trim();
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + ((String) portList.get(i)).trim();
                                strInsertStmt = strInsertStmt + "'),(";
                            }
                            // Dropping the last two characters of the trailing "),(" leaves ")"
                            // and then ";" closes the statement, e.g. "...'0'),(" becomes
                            // "...'0');".
                            if (strInsertStmt.endsWith("),(")) {
                                strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() - 2) + ";";
                            }
                            CLIDataCollector.logger.trace(strInsertStmt);
                            CLIDataCollector.executeSQL(strInsertStmt);
                        }
                        CLIDataCollector.logger.info("[EMCClariionData] AddRaidStorageGroupInfo:: HLU List: " + hluList);
                        CLIDataCollector.logger.info("[EMCClariionData] AddRaidStorageGroupInfo:: ALU List: " + aluList);
                        // A single HLU or ALU entry is enough to write a row; pairs are matched by
                        // position in the two lists.
                        if (!hluList.isEmpty() && hluList.size() == aluList.size()) {
                            strInsertStmt = "Insert into StorageGroupHLUALUMap (SiteID, SystemID, Name, LinkID, HLU, ALU) Values (";
                            for (int i = 0; i < hluList.size(); i++) {
                                strInsertStmt += DBConnection.nSiteID;
                                strInsertStmt += ", ";
                                strInsertStmt = strInsertStmt + nSystemID;
                                strInsertStmt = strInsertStmt + ", '";
                                strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupName());
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + escapeSql(storageGroup.getStorageGroupName()) + "_" + i;
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + ((String) hluList.get(i)).trim();
                                strInsertStmt = strInsertStmt + "', '";
                                strInsertStmt = strInsertStmt + ((String) aluList.get(i)).trim();
                                strInsertStmt = strInsertStmt + "'),(";
                            }
                            if (strInsertStmt.endsWith("),(")) {
                                strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() - 2) + ";";
                            }
                            CLIDataCollector.logger.trace(strInsertStmt);
                            CLIDataCollector.executeSQL(strInsertStmt);
                        }
                } catch (Exception e) {
                    CLIDataCollector.logger.error("[EMCClariionData] AddRaidStorageGroupInfo:: Adding Storage Group Entity Failed :: Information :: " + storageGroup);
                    CLIDataCollector.PrintStacktrace(e);
                }
            }
            // The count is the size of the input list and includes groups whose write failed.
            CLIDataCollector.logger.info("[EMCClariionData] AddRaidStorageGroupInfo:: Total Number of Storage Groups Updated count :" + storageGroupList.size());
        } catch (Exception e) {
            CLIDataCollector.logger.error("[EMCClariionData] AddRaidStorageGroupInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Replaces this system's StoragePool rows with one multi-row insert built from all pools in
     * the list.
     */
    public static void AddRaidStoragePool(final int nSystemID, final List<NavicliInfo.ClariionStoragePool> storagePoolList) {
        // Accumulates across loop iterations; it stays null until the first pool is processed, and
        // each pool appends one value row ending in "),(".
        String strInsertStmt = null;
        try {
            CLIDataCollector.logger.info("[EMCClariionData] AddRaidStoragePool:: Starts");

            String strDeleteStmt = "Delete from StoragePool Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            for (NavicliInfo.ClariionStoragePool storagePool : storagePoolList) {
                // Rows already added; restored if this pool's row fails half way
                String strRowStart = strInsertStmt;

                try {
                    CLIDataCollector.logger.info("[EMCClariionData] AddRaidStoragePool:: Storage Pool Information Updating.");
                    CLIDataCollector.logger.info("[EMCClariionData] AddRaidStoragePool:: Pool Information : " + storagePool.toString());
                    // The column header is added only once, when the first pool starts, or again
                    // when earlier failures have reset the text back to null.
                    if (strInsertStmt == null) {
                        strInsertStmt = "Insert into StoragePool (SiteID, SystemID, PoolID,  ElementName,  NumberOfSpares,  TotalDisks, UsedCap, ConsumedCap,  RemainingManagedSpace,  TotalManagedSpace, PercentSubscribed,  OperationalStatus,  DiskType) Values (";
                    }

                    strInsertStmt += DBConnection.nSiteID;
                    strInsertStmt += ", ";
                    strInsertStmt += nSystemID;
                    strInsertStmt = strInsertStmt + ", '";
                    // Every pool field, including counts and capacities, is written as a quoted
                    // literal; a null field becomes the text null.
                    strInsertStmt = strInsertStmt + storagePool.storagePoolId;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.storagePoolName;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.numOfLuns;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.numOfDisks;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.userCapacity;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.consumedCapacity;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.availableCapacity;
                    strInsertStmt = strInsertStmt + "', '";
                    // When the subscribed total is blank it is derived as user plus available
                    // capacity, e.g. "100.5" and "20" give 120.5; a capacity that does not parse
                    // as a number throws and sends control to the catch below.
                    strInsertStmt = strInsertStmt + ((storagePool.totalSubscribedCapacity != null && !storagePool.totalSubscribedCapacity.trim().isEmpty()) ? storagePool.totalSubscribedCapacity : (Double.parseDouble(storagePool.userCapacity) + Double.parseDouble(storagePool.availableCapacity)));
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.percentSubscribed;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.status;
                    strInsertStmt = strInsertStmt + "', '";
                    strInsertStmt = strInsertStmt + storagePool.diskType;
                    strInsertStmt = strInsertStmt + "'),(";
                } catch (Exception e) {
                    // Rolls the text back to what it held before this pool, so a partly built
                    // value row never reaches the statement; when the first pool fails, this
                    // resets it to null.
                    strInsertStmt = strRowStart;
                    CLIDataCollector.logger.error("[EMCClariionData] AddRaidStoragePool:: Adding Storage Pool Entity Failed :: Information :: " + storagePool);
                    CLIDataCollector.PrintStacktrace(e);
                }
            }
            // With an empty list, or when every pool fails, the text is still null here; the
            // resulting NullPointerException is caught by the outer handler and no insert runs,
            // though the delete above has already happened.
            if (strInsertStmt.endsWith("),(")) {
                strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() - 2) + ";";
            }
            CLIDataCollector.logger.trace(strInsertStmt);
            CLIDataCollector.executeSQL(strInsertStmt);
            CLIDataCollector.logger.info("[EMCClariionData] AddRaidStoragePool:: Storage Pool Adding :: ends");
            // The count is the size of the input list, not the number of rows actually written.
            CLIDataCollector.logger.info("[EMCClariionData] AddRaidStoragePool:: Total Number of Storage Groups Updated count : " + storagePoolList.size());

        } catch (Exception e) {
            CLIDataCollector.logger.error("[EMCClariionData] AddRaidStoragePool:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Replaces this system's StorageDetails row, cutting each capacity to at most two decimal
     * places before writing.
     */
    public static void AddRaidInfo(final int nSystemID, final String strSSName, final String strWWI, final String sysInterface, final String raidLevel, final String noOfDrives, String sysCapacity, final Double configCapacity, final Double usedCapacity, final Double freeCapacity) {
        try {

            String strDeleteStmt = "Delete from StorageDetails Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.info(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            /*
             * Format Capacity values to have only two digits after decimal
             */
            if (sysCapacity.contains(".") && ((sysCapacity.length() - (sysCapacity.indexOf(".") + 1)) > 2)) {
                // Truncation, not rounding: "123.4567" becomes "123.45", while "123.4" and "123"
                // pass unchanged; a null sysCapacity throws here, after the delete has already
                // run.
                sysCapacity = sysCapacity.substring(0, sysCapacity.indexOf(".") + 3);
            }

            // The Double values are converted with String.valueOf, so a null capacity is written
            // as the text null and 45.6789 becomes "45.67".
            String strconfigCapacity = String.valueOf(configCapacity);
            if (strconfigCapacity.contains(".") && ((strconfigCapacity.length() - (strconfigCapacity.indexOf(".") + 1)) > 2)) {
                strconfigCapacity = strconfigCapacity.substring(0, strconfigCapacity.indexOf(".") + 3);
            }

            String strusedCapacity = String.valueOf(usedCapacity);
            if (strusedCapacity.contains(".") && ((strusedCapacity.length() - (strusedCapacity.indexOf(".") + 1)) > 2)) {
                strusedCapacity = strusedCapacity.substring(0, strusedCapacity.indexOf(".") + 3);
            }

            String strfreeCapacity = String.valueOf(freeCapacity);
            if (strfreeCapacity.contains(".") && ((strfreeCapacity.length() - (strfreeCapacity.indexOf(".") + 1)) > 2)) {
                strfreeCapacity = strfreeCapacity.substring(0, strfreeCapacity.indexOf(".") + 3);
            }

            String strInsertStmt = "Insert into StorageDetails (SiteID, SystemID, SubSystemName, SubSystemWWI, SysInterface, RaidLevel, NumOfDrives, SysCapacity, ConfigCap, UsedCap, FreeCap) Values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strSSName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strWWI;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + sysInterface;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + raidLevel;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + noOfDrives;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + sysCapacity;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strconfigCapacity;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strusedCapacity;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strfreeCapacity;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.logger.info(strInsertStmt);

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception e) {
            CLIDataCollector.logger.error("[EMCClariionData] AddRaidInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Finds or creates a StorageManagedPort row by port name and returns its PortID, or -1 when no
     * ID could be read or an exception occurred.
     */
    public static int AddManagedPortInfo(final int nSystemID, final String portName, final String strOwner, final String strLocation, final String strDiscoveredTime) {
        int nPortID = -1;

        try {
            // The same select is reused after the insert, so the ID assigned by the database can
            // be read back.
            String strSelectStmt = "Select PortID as OutputValue from StorageManagedPort Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and Name = '" + portName + "';";
            String strOutputValue = CLIDataCollector.getValueFromQuery(strSelectStmt);

            // An empty result means no row exists; the ID then stays -1.
            if (!strOutputValue.trim().isEmpty()) {
                nPortID = Integer.parseInt(strOutputValue);
            }

            // An ID of 0 or below counts as absent and leads to an insert rather than an update.
            if (nPortID < 1) {

                String strSQLStmt = "Insert into StorageManagedPort (SiteID, SystemID, Name, Owner, Location, DiscoveredTime) Values (";
                strSQLStmt += DBConnection.nSiteID;
                strSQLStmt += ", ";
                strSQLStmt += nSystemID;
                strSQLStmt = strSQLStmt + ", '";
                strSQLStmt = strSQLStmt + portName;
                // Owner is written as the four-letter text NULL in quotes, not an SQL null; the
                // strOwner argument is not used in either branch.
                strSQLStmt = strSQLStmt + "', 'NULL', '";
                strSQLStmt = strSQLStmt + strLocation;
                strSQLStmt = strSQLStmt + "', '";
                strSQLStmt = strSQLStmt + strDiscoveredTime;
                strSQLStmt = strSQLStmt + "');";

                CLIDataCollector.executeSQL(strSQLStmt);

                // Reads the new row's PortID back; if the select still returns nothing, -1 is
                // returned.
                strOutputValue = CLIDataCollector.getValueFromQuery(strSelectStmt);
                if (!strOutputValue.trim().isEmpty()) {
                    nPortID = Integer.parseInt(strOutputValue);
                }

            } else {

                // An existing port keeps its PortID, and only Owner, Location and DiscoveredTime
                // are refreshed.
                String strSQLStmt = "Update StorageManagedPort set Owner = 'NULL', Location = '" + strLocation + "', DiscoveredTime = '" + strDiscoveredTime + "' Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and PortID = " + nPortID + ";";
                CLIDataCollector.executeSQL(strSQLStmt);

            }
        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddManagedPortInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
        // An exception from the second parse leaves the ID at -1, but one raised after the first
        // successful parse returns the ID already found.
        return nPortID;

    }

    /**
     * Adds one StoragePort row after normalising the speed and WWN text; no delete runs first, so
     * repeated calls for a port add more rows.
     */
    public static void AddPortInfo(final int nSystemID, final String Name, final int portIndex, final String portState, String strSpeed, final String strUnit, final String strFCID, final String strType, String strWWN, String strPortName, String strNodeType) {
        try {
            // Keeps only digits and dots, so "8 Gbps" becomes "8" and "4.25Gb" becomes "4.25";
            // text with no digits such as "Unknown" ends up empty and is stored as "N/A".
            strSpeed = strSpeed.replaceAll("[^\\d.]", "");
            if (strSpeed.trim().length() == 0) {
                strSpeed = "N/A";
            }
            // Only the exact text "n/ a" is rewritten; other spellings are stored as given, and a
            // null WWN throws here.
            if (strWWN.equals("n/ a")) {
                strWWN = "N/A";
            }
            String strInsertStmt = "Insert into StoragePort (SiteID, SystemID, Name, PortIndex, Status, Speed, Unit, FCID, Type, WWN, PortName, NodeType) Values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + Name;
            strInsertStmt = strInsertStmt + "', ";
            // The port index is the only value after the IDs written without quotes, as a numeric
            // literal.
            strInsertStmt = strInsertStmt + portIndex;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + portState;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strSpeed;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strUnit;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strFCID;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strType;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strWWN;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strPortName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strNodeType;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.logger.info(strInsertStmt);

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddPortInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Writes one StorageFcPort row; the delete matches every port of the system, so after several
     * calls for different ports only the last call's row remains.
     */
    public static void AddFcPortInfo(final int nSystemID, final int nPortID, final String portName, final String fcId, final String portType) {
        try {
            String strDeleteStmt = "Delete from StorageFcPort Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.executeSQL(strDeleteStmt);

            String strInsertStmt = "Insert into StorageFcPort (SiteID, SystemID, PortID, Name, FCID, Type) Values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt += ", ";
            strInsertStmt += nPortID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + portName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + fcId;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + portType;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddFcPortInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Writes one StorageFc row with port and node details; like AddRaidFcInfo it first deletes all
     * of this system's StorageFc rows, so only the most recent call's row survives.
     */
    public static void AddFcInfo(final int nSystemID, final int nPortID, final String portName, final String wwn, final String strPortName, final String nodeName, final String strType) {
        try {
            String strDeleteStmt = "Delete from StorageFc Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.executeSQL(strDeleteStmt);

            String strInsertStmt = "Insert into StorageFc (SiteID, SystemID, PortID, Name, WWN, PortName, NodeName, NodeType) Values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt += ", ";
            strInsertStmt += nPortID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + portName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + wwn;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strPortName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + nodeName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + strType;
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddFcInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
    }

    /**
     * Makes sure a StorageDiskDrive row exists for the disk name, inserting one with only the IDs
     * and ElementName when none is found, and returns the name it was given.
     */
    public static String AddManagedDiskInfo(final int nSystemID, final String diskMOName, final String strOwner, final String strLocation, final String strDiscoveredTime) {
        String strOutputValue = "";
        int nCount = -1;

        try {

            // Counts matching rows by ElementName; AddIBMDiskDrive writes the same table and sets
            // ElementName to the same value as Name.
            String strSelectStmt = "Select count(siteID) as OutputValue from StorageDiskDrive Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and ElementName = '" + diskMOName + "';";
            strOutputValue = CLIDataCollector.getValueFromQuery(strSelectStmt);
            if (strOutputValue.trim().length() > 0) {
                nCount = Integer.parseInt(strOutputValue);
            }
            // An empty result leaves the count at -1, which is treated the same as zero and leads
            // to an insert.
            if (nCount < 1) {
                String strSQLStmt = "Insert into StorageDiskDrive (SiteID, SystemID, ElementName) Values (";
                strSQLStmt += DBConnection.nSiteID;
                strSQLStmt += ", ";
                strSQLStmt += nSystemID;
                strSQLStmt = strSQLStmt + ", '";
                strSQLStmt = strSQLStmt + diskMOName;
                strSQLStmt = strSQLStmt + "');";

                CLIDataCollector.logger.trace(strSQLStmt);

                CLIDataCollector.executeSQL(strSQLStmt);
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error("[SANDBUtil] AddManagedDiskInfo:: Exception caught. Message: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        }
        // The given name is returned even when the lookup or insert failed.
        return diskMOName;
    }

    /**
     * Replaces the StorageDiskGroup row for one disk of the system; the delete is narrowed by
     * DiskName, so other disks' rows stay.
     */
    static void AddDiskProductInfo(final int nSystemID, final String strDiskName, final Properties diskProp) {
        try {

            String strDeleteStmt = "Delete from StorageDiskGroup Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and DiskName = '" + strDiskName + "';";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            /*
             * Add raid disk product values
             */
            String strInsertStmt = "Insert into StorageDiskGroup (SiteID, SystemID, DiskName, Vendor, Model, Manufacturer, FirewareVer, ProductDesc, SerialNo, Status) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strDiskName;
            strInsertStmt = strInsertStmt + "', '";
            // A key missing from the properties is written as "--", so no column receives the text
            // null from a missing key.
            strInsertStmt = strInsertStmt + diskProp.getProperty("DISK_VENDOR", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("MODEL", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("MANUFACTURER", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("FIRMWARE_VERSION", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("DESCRIPTION", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SERIAL_NUMBER", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("ONLINE_STATE", "--");
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.logger.trace(strInsertStmt);

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.logger.error("[SANDBUtil] AddDiskProductInfo:: Exception caught. Message: " + ex.getMessage());
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Replaces one disk's StorageDiskTechSupport row, filling each contact column from the
     * properties with "--" for missing keys.
     */
    static void AddDiskTechSupportInfo(final int nSystemID, final String strDiskName, final Properties diskProp) {
        try {

            String strDeleteStmt = "Delete from StorageDiskTechSupport Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and DiskName = '" + strDiskName + "';";
            CLIDataCollector.executeSQL(strDeleteStmt);

            String strInsertStmt = "Insert into StorageDiskTechSupport (SiteID, SystemID, DiskName, SupportEnggName, SupportMailID, PhoneNo, MobileNo, ContactAddress) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt = strInsertStmt + ", '";
            strInsertStmt = strInsertStmt + strDiskName;
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SUPPORT_PERSON_NAME", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SUPPORT_EMAIL_ID", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SUPPORT_PHONE_NUMBER", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SUPPORT_MOBILE_NUMBER", "--");
            strInsertStmt = strInsertStmt + "', '";
            strInsertStmt = strInsertStmt + diskProp.getProperty("SUPPORT_CONTACT_ADDRESS", "--");
            strInsertStmt = strInsertStmt + "');";

            CLIDataCollector.executeSQL(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Replaces a StorageDiskDrive row for the disk named by the MO_NAME property, mapping property
     * keys onto drive columns.
     */
    public static void AddIBMDiskDrive(final int nSystemID, final Properties diskProp) {
        try {
            String strMOName = diskProp.getProperty("MO_NAME");
            // The delete filters on SystemID and Name only, not on site, so a matching row stored
            // under another site ID is removed too.
            String strDeleteStmt = "DELETE FROM StorageDiskDrive Where SystemID = " + nSystemID + " and Name = '" + strMOName + "';";
            CLIDataCollector.executeSQL(strDeleteStmt);
            // Logging comes after execution, so a statement whose execution throws is not traced.
            CLIDataCollector.logger.trace(strDeleteStmt);

            // MODE fills DriveType, RAW_CAPACITY fills MaxMediaSize, FRU_NUMBER fills
            // chassisnumber and DRIVE_PATH_REDUNDANCY fills DataRedundancy.
            String strInsertStmt = "INSERT INTO StorageDiskDrive ( siteid, SystemID, Name, ElementName, Status, FormattedCapacity,  DriveType, MaxMediaSize, chassisnumber, serialnumber,DataRedundancy ) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt += ",'";
            strInsertStmt += strMOName;
            strInsertStmt += "','";
            strInsertStmt += strMOName;
            strInsertStmt += "','";
            // These lookups have no default, so a missing key is written as the text null, unlike
            // the "--" used by AddDiskProductInfo.
            strInsertStmt += diskProp.getProperty("ONLINE_STATE");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("CONFIGURED_CAPACITY");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("MODE");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("RAW_CAPACITY");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("FRU_NUMBER");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("SERIAL_NUMBER");
            strInsertStmt += "','";
            strInsertStmt += diskProp.getProperty("DRIVE_PATH_REDUNDANCY");
            strInsertStmt += "');";

            CLIDataCollector.executeSQL(strInsertStmt);
            CLIDataCollector.logger.trace(strInsertStmt);

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }

    }

    /**
     * Replaces a storagevolume row by volume name for the system, after reducing the capacity to
     * its numeric text.
     */
    public static void AddIBMStorageVolume(final int nSystemID, final SMCliInfo.VolumeInfo volumeInfo) {
        try {
            // As in AddIBMDiskDrive, the delete is not limited to the current site.
            String strDeleteStmt = "DELETE FROM storagevolume Where SystemID = " + nSystemID + " and Name = '" + volumeInfo.name + "';";
            CLIDataCollector.executeSQL(strDeleteStmt);
            CLIDataCollector.logger.trace(strDeleteStmt);

            // The cleaned capacity is stored back into the caller's VolumeInfo object, e.g.
            // "1,024.000 GB" becomes "1024.000" and stays that way for later uses of the object.
            volumeInfo.capacity = volumeInfo.capacity.replaceAll("[^\\d.]", "");

            String strInsertStmt = "INSERT INTO storagevolume ( siteid, SystemID, Name, OperationalStatus, Capacityrequested, DiskGroupID, RaidLevel, WriteCachePolicy, ReadCachePolicy ) values (";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt += ",'";
            strInsertStmt += volumeInfo.name;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.status;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.capacity;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.volGrpId;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.raidLevel;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.writeCache;
            strInsertStmt += "','";
            strInsertStmt += volumeInfo.readCache;
            strInsertStmt += "');";
            CLIDataCollector.executeSQL(strInsertStmt);
            CLIDataCollector.logger.trace(strInsertStmt);
        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    /**
     * Replaces a StorageVolumeGroupInfo row named by strEntityName, copying status, RAID level and
     * the four capacity fields from the volume group.
     */
    public static void AddIBMStorageVolumeGroupInfo(final int nSystemID, final String strEntityName, final SMCliInfo.VolumeGroupInfo volumeGroup) {
        try {
            // The row is matched by system and the given name only; no site filter applies.
            String strDeleteStmt = "DELETE FROM StorageVolumeGroupInfo Where SystemID = " + nSystemID + " and Name = '" + strEntityName + "';";
            CLIDataCollector.executeSQL(strDeleteStmt);
            CLIDataCollector.logger.trace(strDeleteStmt);

            String strInsertStmt = "INSERT INTO StorageVolumeGroupInfo(SiteID, SystemID, Name, Status, RaidLevel, FreeCapacity, TotalCapacity, UsedCapacity, ConfigCapacity) values( ";
            strInsertStmt += DBConnection.nSiteID;
            strInsertStmt += ", ";
            strInsertStmt += nSystemID;
            strInsertStmt += ",'";
            strInsertStmt += strEntityName;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.status;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.raidLevel;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.freeCapacity;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.totalCapacity;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.usedCap;
            strInsertStmt += "','";
            strInsertStmt += volumeGroup.confCap;
            strInsertStmt += "');";

            CLIDataCollector.executeSQL(strInsertStmt);
            CLIDataCollector.logger.trace(strInsertStmt);
        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
    }

    public static void addIBMHostGroup(String hostName, String[] hostPortWwns, String hostType, String[] hostAlias) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public static void addVolumeLunMapRow(SMCliInfo.VolumeLunMapInfo volumeLunMapInfo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public static void addIBMHost(String hostName, String[] hostPortWwns, String hostType, String[] hostAlias) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
