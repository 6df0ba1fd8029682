/*
 * Inventories one storage array through a command-line client and writes what it finds into the
 * inventory database. InventoryNode must run first. It sends the getall command, validates and
 * parses the reply into the shared navicliInfo field, and fetches pool and LUN lists for two
 * device IDs. It then checks that the parsed array name still matches the name stored for this
 * system. Most Add* methods then read navicliInfo and persist one category, optionally comparing
 * stored rows with current values through DoChangeLog first. They return 1 on success and -1 when
 * an exception escapes, which includes the case where navicliInfo was never set.
 */
package com.brilador.sims.datacollector.inventory;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.EMCClariion.EMCClariionUtil;
import com.brilador.sims.util.SAN.SANDBUtil;
import com.brilador.sims.util.SAN.SANDiskUtil;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.GetData;
import com.brilador.sims.util.navicli.NavicliInfo;
import com.brilador.sims.util.navicli.NavicliUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * One instance serves one node. The reply parsed by InventoryNode is kept in navicliInfo and read
 * by the Add* methods afterwards, so the instance carries state between calls.
 */
public class EMCClariionInventory implements ParentInventory {

    /**
     * Prefix that every CLI request starts with. InventoryNode appends a subcommand (getall,
     * storagepool -list or lun -list) and a carriage return to it.
     */
    private final String commandpart;
    /**
     * Only the inventory key check sets this, and it is never reset. After runs without a name
     * mismatch, getErrorMsg keeps returning null or an older message.
     */
    private String strErrorMsg;
    private final NodeInfo nodeInfo;
    /**
     * Null until InventoryNode passes response validation, and replaced on each later successful
     * call. An early return leaves the value from a previous run in place.
     */
    private NavicliInfo navicliInfo;
    /**
     * Used only as the receiver of DoChangeLog calls in the change-log blocks below.
     */
    private CLIDataCollector objDochngeLog = new CLIDataCollector();

    /**
     * Stores the node and the command prefix without checking them. Nothing is contacted until
     * InventoryNode runs.
     */
    EMCClariionInventory(NodeInfo nodeInfo, String strCmdPart) {
        commandpart = strCmdPart;
        this.nodeInfo = nodeInfo;
    }

    @Override
    public String getErrorMsg() {
        // Returns the message built by the most recent failing key check on this instance, or null
        // if none has failed yet.
        return strErrorMsg;
    }

    @Override
    public int InventoryNode() {

        // Status codes: -2 when the reply fails validation or an exception occurs before parsing
        // completes. -1 once parsing succeeds. 1 when a pool or LUN fetch for a supported device
        // succeeds. -3 when the key check finds a different array name; this overrides any earlier
        // value, including 1.
        int nInventoryStatus = -2;

        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: started. IPAddress: " + nodeInfo.getStrIPAddress());
        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: User Name: " + nodeInfo.getStrUserName());
        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Password: ********");
        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Command Part: " + commandpart);

        try {
            String strCommand;
            // The getall reply is the main source for every Add* method. It feeds
            // parseGetAllResponse and parseAllEntityInformation below.
            strCommand = commandpart + " getall \r";

            String strResp;
            // 15L is passed as the wait limit to the client helper. The node's configured timeout
            // is used only by the validation call below.
            strResp = NavicliUtil.getLocalInfo(strCommand, 15L);

            CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Started Processing the respone");
            boolean validResponse;
            // Validation gets the command, the node timeout and the raw reply. Only a true result
            // lets parsing start.
            validResponse = NavicliUtil.isValidGetAllResponse(strCommand, this.nodeInfo.getlTimeOut(), strResp);
            CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: validResponse Check: " + validResponse);
            
            // Returning here also skips the key check. An invalid reply therefore yields -2 with
            // no key comparison, and navicliInfo is not replaced.
            if (!validResponse) {
                CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Response is INVALID. Modelling terminated");
                return nInventoryStatus;
            }
            // A fresh object per run keeps data from an earlier inventory out of this one.
            navicliInfo = new NavicliInfo();

            // Both parse steps run before any field of navicliInfo is read, here or in the Add*
            // methods. If either throws, the outer catch leaves the status at -2.
            navicliInfo.parseGetAllResponse(strResp);
            navicliInfo.parseAllEntityInformation();

            // Reaching this line means the getall reply parsed without throwing. The status rises
            // to 1 only if one of the extra list commands below succeeds.
            nInventoryStatus = -1;

            // Only device IDs 2308 and 2309 receive the pool and LUN queries. Any other ID keeps
            // status -1 and logs that it is not supported.
            if ((nodeInfo.getnDeviceID() == 2308) || (nodeInfo.getnDeviceID() == 2309)) {
                
                // Pool and LUN fetches sit in separate try blocks, so a failure in one still lets
                // the other run. Either success alone is enough to set status 1.
                try {
                    try {
                        CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Encrypted Storage Pool Command :: " + commandpart.trim());
                    } catch (Exception e) {
                        CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Exception while encrypting the command. Message: " + e.getMessage());
                        CLIDataCollector.PrintStacktrace(e);
                    }
                    CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Started Fetching the Storage Pool Information.");

                    String getPool = commandpart + " storagepool -list \r";
                    // The marker "Pool Name" is passed to getUnitResponse along with the pool
                    // listing command, using the same 15L limit. If the fetch or the parse throws,
                    // the status is not raised here.
                    String storagePoolStr = NavicliUtil.getUnitResponse(getPool, "Pool Name", null, null, 15L);
                    navicliInfo.parseStoragePoolInfo(storagePoolStr);
                    nInventoryStatus = 1;
                    CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Storage Pool Information : " + storagePoolStr);
                    CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Commented storagePoolStr :\n" + storagePoolStr);
                   
                } catch (Exception e) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while processing storage pool information. Message = " + e.getMessage());
                    CLIDataCollector.PrintStacktrace(e);
                }

                try {
                     String getLun = commandpart + " lun -list \r";
                     // The LUN listing is fetched the same way with the marker "LOGICAL UNIT
                     // NUMBER". parseAdditionalLunInfo then adds its result to the already parsed
                     // navicliInfo.
                     String lunInfoResp = NavicliUtil.getUnitResponse(getLun, "LOGICAL UNIT NUMBER", null, null, 15L);
                     navicliInfo.parseAdditionalLunInfo(lunInfoResp);
                     nInventoryStatus = 1;  
                     CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Commented Get LUN Response = " + lunInfoResp);  
                } catch (Exception e) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while processing additional LUN information. Message = " + e.getMessage());
                    CLIDataCollector.PrintStacktrace(e);
                }

             } else {
                // Unsupported devices still go through the key check below, keeping status -1
                // unless the names differ.
                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode::Device not supported.");
            }

        } catch (Exception ex) {
            // The status keeps whatever value it had reached when the exception was thrown, and
            // the key check below still runs.
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while modelling EMC Clariion.");
            CLIDataCollector.PrintStacktrace(ex);
        }
        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: ended. IPAddress: " + nodeInfo.getStrIPAddress());

        // Inventory Key Check
        {
            // Runs after every path except the invalid-response return. Example: stored "ArrayA"
            // against parsed "arraya" compares equal ignoring case, so nothing changes. "ArrayA"
            // against "ArrayB" sets strErrorMsg and status -3.
            try {
                // If navicliInfo is still null because parsing never began, this access throws,
                // the catch below logs it, and the status stays unchanged.
                if (navicliInfo.arrayInfoString != null) {

                    // The array info text is parsed into key/value pairs. The value under "Array
                    // Name" becomes the new key to compare.
                    Properties arrayProps = NavicliInfo.parsePropsFromString(navicliInfo.arrayInfoString);
                    String strArrayName = arrayProps.getProperty("Array Name");

                    // Reads the name recorded for this system and site. It serves as the inventory
                    // key that the freshly parsed array name must match.
                    String strSQL = "Select SystemName as OutputValue from Inventorymaster where SystemID = " +
                            nodeInfo.getnSystemID() + " and SiteID = " + DBConnection.nSiteID;

                    String strInventoryKey = CLIDataCollector.getValueFromQuery(strSQL);

                    // An empty stored or parsed name skips the check. A null from either side
                    // throws on trim and is caught below, leaving the status as it was.
                    if (strInventoryKey.trim().length() > 0 && strArrayName.trim().length() > 0 && (strInventoryKey.trim().compareToIgnoreCase(strArrayName.trim()) != 0)) {
                        strErrorMsg = "Inventory Key Check Failed . Old Key = " + strInventoryKey + " New Key = " + strArrayName;
                        nInventoryStatus = -3;
                    }
                }
            } catch (Exception ex) {
                CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception during Inventory Key Check.");
                CLIDataCollector.PrintStacktrace(ex);
            }
        }

        return nInventoryStatus;
    }

    @Override
    public int AddStorageInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            if (nodeInfo.getnDeviceID() == 2308) {
                // Needs clariionRaidInfo from InventoryNode; a null reference there throws and the
                // method returns -1.
                double dRaidCap = navicliInfo.clariionRaidInfo.raidCapacity;
                // Rounds to two decimals: 1234.5678 times 100 is 123456.78, Math.round gives
                // 123457, and dividing by 100.0 yields 1234.57.
                dRaidCap = Math.round(dRaidCap * 100.0) / 100.0;

                // The three literals and the RAID level text are constants. Drive count and
                // capacity are converted to strings, and the three capacity getters supply the
                // remaining values.
                SANDBUtil.AddRaidInfo(nSystemID, "N/A", "N/A", "Fibre Channel",
                        "RAID 1,1/0,0,3,5", navicliInfo.clariionRaidInfo.driveCount + "", dRaidCap + "",
                        navicliInfo.clariionRaidInfo.getConfigCapacity(),
                        navicliInfo.clariionRaidInfo.getUsedCapacity(),
                        navicliInfo.clariionRaidInfo.getFreeCapacity());
            } else if (nodeInfo.getnDeviceID() == 2309) {
                // Errors in this branch are printed and swallowed here, so the method returns 1
                // even when no row was written.
                try {
                    double totalCapacity;
                    // Total is used plus free, rounded to two decimals. Example: 700.125 + 299.5 =
                    // 999.625, and 99962.5 rounds to 99963, giving 999.63.
                    totalCapacity = navicliInfo.getUsedCapacityForVNXBlock() + navicliInfo.getFreeCapacityForVNXBlock();
                    totalCapacity = Math.round(totalCapacity * 100.0) / 100.0;
                    // Used and free are rounded on their own, not taken from the rounded total.
                    double dUsedCapacity = Math.round(navicliInfo.getUsedCapacityForVNXBlock() * 100.0) / 100.0;
                    double dFreeCapacity = Math.round(navicliInfo.getFreeCapacityForVNXBlock() * 100.0) / 100.0;
                    CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Total Capacity : "+ totalCapacity);

                // The rounded total is passed twice, as the text capacity and as the numeric
                // configured capacity, followed by the separately rounded used and free values.
                SANDBUtil.AddRaidInfo(nSystemID, "N/A", "N/A", "Fibre Channel",
                        "RAID 1,1/0,0,3,5", navicliInfo.clariionRaidInfo.driveCount + "", totalCapacity + "",
                            totalCapacity, dUsedCapacity, dFreeCapacity);
               
                } catch (Exception e) {
                CLIDataCollector.PrintStacktrace(e);
            }
            }
            // Reached for every device ID, including those with no branch above.
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for StorageInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageGroupInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // ChangeLog
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                // Change-log pattern shared by the Add* methods below. The table's previous values
                // of the recordKey columns for this system and site are read first. Current values
                // are then collected as one list per key column, in recordKey order. DoChangeLog
                // compares the two using the table name and the given numeric code.
                try {
                    ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                    // Preparing Current Data
                    ArrayList<String> pVCurData = new ArrayList<String>();

                    ArrayList<String> recordKey = new ArrayList<String>();

                    String strSelectQuery;
                    String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                    // Preparing Previous Data
                    recordKey.add("GroupName");
                    // recordKey serves both as the selected column list and as the key handed to
                    // DoChangeLog, so both sides describe the GroupName column.
                    strSelectQuery = CLIDataCollector.FormSelectQuery("StorageGroup", recordKey, strWhereCondition);
                    CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);


                    // Preparing Current Data
                    for (NavicliInfo.ClariionRaidGroupInfo clariionRaidGroupInfo : navicliInfo.clariionRaidGroupInfoArr) {
                        // Names are taken from clariionRaidGroupInfoArr in array order. If the
                        // array is null, the loop throws, but only the change log is skipped.
                        pVCurData.add(clariionRaidGroupInfo.raidGroupName);
                    }

                    // All names go into one inner list because recordKey has a single column.
                    pvvCurData.add(pVCurData);

                    // -1 fills the argument after the system ID in every DoChangeLog call in this
                    // class. 169 is the code used for this table.
                    objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 169, "StorageGroup", recordKey);
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for RaidGroupInfo.");
                }
            }

            // Runs whether or not change logging was requested or succeeded.
            EMCClariionUtil.AddClariionRaidGroupsInfo(nSystemID, navicliInfo);
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for  RaidGroupInfo.");
            CLIDataCollector.PrintStacktrace(ex);

            return -1;
        }
    }

    @Override
    public int AddStorageProductInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {

            // Vendor, description and the two N/A values are literals. Model, firmware version and
            // serial number come from the parsed RAID info.
            SANDBUtil.AddRaidProductInfo(nSystemID, navicliInfo.clariionRaidInfo.model, "EMC",
                    navicliInfo.clariionRaidInfo.fwVer, navicliInfo.clariionRaidInfo.serialNo,
                    "EMC Networked Storage System", "N/A", "N/A");

            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for RaidProductInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageDiskGroup(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            if (navicliInfo.clariionDiskInfoArr != null) {
                // ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {
                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                        // Preparing Current Data
                        ArrayList<String> pVCurData = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();

                        String strSelectQuery;
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                        // Preparing Previous Data
                        recordKey.add("ElementName");
                        // Previous names come from StorageDiskDrive, so they must use the same
                        // DISK_ naming as the records written below for the comparison to line up.
                        strSelectQuery = CLIDataCollector.FormSelectQuery("StorageDiskDrive", recordKey, strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

                        // Preparing Current Data
                        for (NavicliInfo.ClariionDiskInfo clariionDiskInfo : navicliInfo.clariionDiskInfoArr) {
                            // Must match diskMOName below so the change log compares the keys that
                            // actually get stored. Example: system 42 and identifier "A B" give
                            // "DISK_42_A_B".
                            String strName = "DISK_" + nSystemID + "_" + clariionDiskInfo.diskIdentifier.replaceAll(" ", "_");

                            pVCurData.add(strName);
                        }

                        pvvCurData.add(pVCurData);

                        // 121 is the code this class uses for disk drive changes.
                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 121, "StorageDiskDrive", recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for DiskDriveInfo.");
                    }
                }

                // Each disk has its own try block. A failing disk is logged with the properties
                // collected so far, and the loop continues with the next one.
                for (NavicliInfo.ClariionDiskInfo clariionDiskInfoArr : navicliInfo.clariionDiskInfoArr) {
                    // Created before the try so the catch can print it. Properties is a Hashtable,
                    // so a null field value makes put throw NullPointerException, which skips that
                    // disk.
                    Properties diskProp = new Properties();
                    try {
                        NavicliInfo.ClariionDiskInfo clariionDiskInfo = clariionDiskInfoArr;

                        // Spaces become underscores, so "A B" turns into "A_B". This form is used
                        // for the display name, the stats key and the record name.
                        String diskIdentifier = clariionDiskInfo.diskIdentifier.replaceAll(" ", "_");

                        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Disk Identifier = " + diskIdentifier);

                        String diskMOName = "DISK_" + nSystemID + "_" + diskIdentifier;
                        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Disk MO Name = " + diskMOName);

                        // The record name carries the system ID so disks from different systems do
                        // not share a name.
                        diskProp.put("MO_NAME", diskMOName);
                        diskProp.put("MO_DISPLAY_NAME", diskIdentifier);
                        diskProp.put("MO_TYPE", "DISK");
                        diskProp.put("MO_IS_CONTAINER", "false");
                        // Information
                        diskProp.put("VENDOR", clariionDiskInfo.vendor);
                        diskProp.put("MODEL", clariionDiskInfo.diskModel);
                        diskProp.put("FIRMWARE_VERSION", clariionDiskInfo.prodRevision);
                        diskProp.put("SERIAL_NUMBER", clariionDiskInfo.serialNumber);
                        diskProp.put("DISK_TYPE", clariionDiskInfo.driveType);
                        // Raw and configured capacity are both set from the single diskCapacity
                        // value.
                        diskProp.put("RAW_CAPACITY", clariionDiskInfo.diskCapacity);
                        diskProp.put("CONFIGURED_CAPACITY", clariionDiskInfo.diskCapacity);
                        diskProp.put("ONLINE_STATE", clariionDiskInfo.diskState);
                        // raidGroupId links the disk to its pool or raid group.
                        diskProp.put("ASSOCIATED_POOL", clariionDiskInfo.raidGroupId);

                        // Mapping
                        diskProp.put("STATS_KEY", diskIdentifier);
                        diskProp.put("NO_OF_LUNS", clariionDiskInfo.numLuns);

                        // Counters
                        diskProp.put("HARD_READ_ERRORS", clariionDiskInfo.hardReadErrors);
                        diskProp.put("HARD_WRITE_ERRORS", clariionDiskInfo.hardWriteErrors);
                        diskProp.put("SOFT_READ_ERRORS", clariionDiskInfo.softReadErrors);
                        diskProp.put("SOFT_WRITE_ERRORS", clariionDiskInfo.softWriteErrors);
                        diskProp.put("DISK_KEY", clariionDiskInfo.diskKey);

                        // The node's device ID is passed along with the collected properties.
                        SANDiskUtil.AddDiskDriveInfo(nSystemID, this.nodeInfo.getnDeviceID(), diskProp);

                        CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Successfully added drive " + diskIdentifier + " attributes to the DO");
                    } catch (Exception e) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while modelling the disk " + diskProp + " :: Message :" + e.getMessage());
                        CLIDataCollector.PrintStacktrace(e);
                    }
                }
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for  DiskDriveInfo.");
            CLIDataCollector.PrintStacktrace(ex);

            return -1;
        }
    }

    @Override
    public int AddStorageLunInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // ChangeLog
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                try {
                    ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                    // Preparing Current Data
                    ArrayList<String> pVLunName = new ArrayList<String>();
                    // Names and capacities are parallel lists, so index i of each refers to the
                    // same LUN. Their order in pvvCurData follows recordKey: LUNName first,
                    // Capacity second.
                    ArrayList<String> pVCapacity = new ArrayList<String>();

                    ArrayList<String> recordKey = new ArrayList<String>();

                    String strSelectQuery;
                    String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                    // Preparing Previous Data
                    recordKey.add("LUNName");
                    recordKey.add("Capacity");
                    strSelectQuery = CLIDataCollector.FormSelectQuery("StoragelunsInfo", recordKey, strWhereCondition);
                    CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

                    // Walks the map's values in whatever order the map yields. Keys are not used,
                    // and each value is cast to the LUN info type.
                    for (Map.Entry entry : navicliInfo.clariionRaidLunInfoMap.entrySet()) {
                        NavicliInfo.ClariionRaidLunInfo mRaidLuninfo = (NavicliInfo.ClariionRaidLunInfo) entry.getValue();

                        pVLunName.add(mRaidLuninfo.lunName);
                        pVCapacity.add(mRaidLuninfo.capacity);
                    }

                    pvvCurData.add(pVLunName);
                    pvvCurData.add(pVCapacity);

                    objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 171, "StoragelunsInfo",
                            recordKey);
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for ClariionRaidLunInfo.");
                }
            }
            CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Persisting Clariion Raid Lun Information");
            // Runs even if the change log threw, so LUN data is still written.
            EMCClariionUtil.AddClariionRaidLunInfo(nSystemID, navicliInfo);
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for ClariionRaidLunInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }

    }

    @Override
    public int AddStoragePool(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            if (navicliInfo.storagePoolList != null) {
                // ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {

                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                        // Preparing Current Data
                        ArrayList<String> pVName = new ArrayList<String>();
                        ArrayList<String> pVTotCapacity = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();

                        String strSelectQuery;
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                        // Preparing Previous Data
                        recordKey.add("Name");
                        // Pools are compared on name and total capacity, so a capacity change on
                        // an existing pool shows up too.
                        recordKey.add("TotalCap");

                        strSelectQuery = CLIDataCollector.FormSelectQuery("StoragePool", recordKey, strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                        // End of Preparing Previous Data

                        // Preparing Current Data

                        for (NavicliInfo.ClariionStoragePool storagePool : navicliInfo.storagePoolList) {

                            pVName.add(storagePool.storagePoolName);
                            String strCapacity;
                            // Uses the subscribed capacity text as is when present. Otherwise user
                            // and available capacity are summed: "100.5" and "50.25" give
                            // "150.75". A null or non-numeric value throws and aborts the whole
                            // change log, while the pools below are still persisted.
                            if ((storagePool.totalSubscribedCapacity == null)
                                    || (storagePool.totalSubscribedCapacity.trim().isEmpty())) {
                                strCapacity = String.valueOf(
                                        Double.parseDouble(storagePool.userCapacity) + Double.parseDouble(storagePool.availableCapacity));
                            } else {
                                strCapacity = storagePool.totalSubscribedCapacity;
                            }

                            pVTotCapacity.add(strCapacity);
                        }

                        pvvCurData.add(pVName);
                        pvvCurData.add(pVTotCapacity);

                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 110, "StoragePool", recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for RaidStoragePool.");
                    }
                }
                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Persisting Storage Pool Information :: " + navicliInfo.storagePoolList.size());
                // The whole list is handed over in one call; the size is logged just before.
                SANDBUtil.AddRaidStoragePool(nSystemID, navicliInfo.storagePoolList);
            } else {
                CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Storage Pool Not modelled");
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for RaidStoragePool.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageGroupProcessorInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {

        try {
            if (navicliInfo.storageGrouppList != null) {
                // ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {
                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                        // Preparing Current Data
                        ArrayList<String> pVGroupName = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();

                        String strSelectQuery;
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                        // Preparing Previous Data
                        recordKey.add("Name");
                        strSelectQuery = CLIDataCollector.FormSelectQuery("StorageGroupProcessors", recordKey, strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                        // End of Preparing Previous Data

                        // Preparing Current Data
                        for (NavicliInfo.ClariionStorageGroup storageGroup : navicliInfo.storageGrouppList) {

                            // Names come from the getter, one per group in list order.
                            pVGroupName.add(storageGroup.getStorageGroupName());
                        }

                        pvvCurData.add(pVGroupName);

                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 174, "StorageGroupProcessors",
                                recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for StorageGroupInfo.");
                    }
                }
                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Persisting Storage Group Information :: " + navicliInfo.storageGrouppList.size());
                // Called even if the change log threw, as long as the list itself is not null.
                SANDBUtil.AddRaidStorageGroupInfo(nSystemID, navicliInfo.storageGrouppList);
            } else {
                CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Storage Group not modelled");
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for StorageGroupInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageEnclosure(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            if (navicliInfo.spEnclosure != null) {
                // ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {
                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                        // Preparing Current Data
                        ArrayList<String> pVName = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();

                        String strSelectQuery;
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                        // Preparing Previous Data
                        recordKey.add("Name");
                        strSelectQuery = CLIDataCollector.FormSelectQuery("StorageProcessorEnclosure", recordKey,
                                strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                        // End of Preparing Previous Data

                        // Preparing Current Data
                        pVName.add(navicliInfo.spEnclosure.getEnclosureName());
                        // A single-element column holding the one enclosure name.
                        pvvCurData.add(pVName);

                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 176, "StorageProcessorEnclosure",
                                recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for ClariionStorageEnclosure.");
                    }
                }
                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Persisting Storage Enclosure Details ");
                // Receives only the enclosure object, not the whole parsed data.
                EMCClariionUtil.AddClariionStorageEnclosure(nSystemID, navicliInfo.spEnclosure);
            } else {
                CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: SP Enclosure infomration is null");
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for ClariionStorageEnclosure .");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageDiskEnclosure(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            if (navicliInfo.diskEnclosureList != null) {
                // ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {
                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                        // Preparing Current Data
                        ArrayList<String> pVName = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();

                        String strSelectQuery;
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                        // Preparing Previous Data
                        recordKey.add("Name");
                        strSelectQuery = CLIDataCollector.FormSelectQuery("StorageDiskArrayEnclosure", recordKey, strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

                        // End of Preparing Previous Data

                        // Preparing Current Data
                        for (NavicliInfo.ClariionDiskArrrayEnclosure diskEnclosure : navicliInfo.diskEnclosureList) {
                            // getDriveName supplies the Name column compared in the change log.
                            pVName.add(diskEnclosure.getDriveName());
                        }

                        pvvCurData.add(pVName);

                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 177, "StorageDiskArrayEnclosure",
                                recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for ClariionDiskEnclosure.");
                    }
                }
                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Persisting Disk Enclosure Details ");
                // Runs after the change log, whether or not the change log succeeded.
                EMCClariionUtil.AddClariionDiskEnclosure(nSystemID, navicliInfo.diskEnclosureList);
            } else {
                CLIDataCollector.logger.warn("[EMCClariionInventory] InventoryNode:: Persisting Disk Enclosure Not Modelled ");
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for ClariionDiskEnclosure .");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }

    }

    @Override
    public int AddStorageHostPortMapInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // ChangeLog
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                try {
                    ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                    // Preparing Current Data
                    ArrayList<String> pVDisplayName = new ArrayList<String>();

                    ArrayList<String> recordKey = new ArrayList<String>();

                    String strSelectQuery;
                    String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                    // Preparing Previous Data
                    recordKey.add("DisplayName");
                    strSelectQuery = CLIDataCollector.FormSelectQuery("StorageHostPortMap", recordKey, strWhereCondition);
                    CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                    // End of Preparing Previous Data

                    // Preparing Current Data
                    for (NavicliInfo.ClariionHostPortMap clariionHostPortMapArr : navicliInfo.clariionHostPortMapArr) {
                        // raidPortDisplayName is the key that DisplayName rows are compared
                        // against.
                        pVDisplayName.add(clariionHostPortMapArr.raidPortDisplayName);
                    }

                    pvvCurData.add(pVDisplayName);

                    objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 178, "StorageHostPortMap",
                            recordKey);
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for ClariionHostPortMapInfo.");
                }
            }
            EMCClariionUtil.AddClariionHostPortMapInfo(nSystemID, navicliInfo);
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for ClariionHostPortMapInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageControllerInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {

        try {
            // ChangeLog
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                try {
                    ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                    // Preparing Current Data
                    ArrayList<String> pVName = new ArrayList<String>();

                    ArrayList<String> recordKey = new ArrayList<String>();

                    String strSelectQuery;
                    String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                    // Preparing Previous Data
                    recordKey.add("Name");
                    strSelectQuery = CLIDataCollector.FormSelectQuery("StorageProcessorInfo", recordKey,
                            strWhereCondition);
                    CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                    // End of Preparing Previous Data

                    // Preparing Current Data
                    pVName.add(navicliInfo.clariionRaidControllerInfo.displayName);
                    // Only one controller name is compared, taken from clariionRaidControllerInfo.
                    pvvCurData.add(pVName);

                    objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 122, "StorageProcessorInfo",
                            recordKey);
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for RaidControllerInfo.");
                }
            }
            // The delete runs after the change log has read the old rows. Reversing the order
            // would leave nothing previous to compare, so every name would look new.
            String strDeleteStmt = "Delete from StorageProcessorInfo Where siteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            // The port count is the length of the controller port array, and the next three values
            // are fixed text. If the port array or raid info is null, this throws after the delete
            // has already run, and -1 is returned.
            SANDBUtil.AddRaidControllerInfo(nSystemID, navicliInfo.clariionRaidControllerInfo.displayName,
                    navicliInfo.clariionRaidControllerInfo.state, navicliInfo.clariionRaidControllerPortInfoArr.length,
                    "OK", "OK", "--", navicliInfo.clariionRaidInfo.location);

            CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Successfully added RaidController attributes to the DO");
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for RaidControllerInfo .");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStoragePortInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // A null array name throws on the next line, before anything is deleted, and the
            // method returns -1.
            String raidName = navicliInfo.clariionRaidInfo.name;

            // Spaces become underscores. Array name "My Array" with port index 3 gives port name
            // "My_Array_PORT3".
            raidName = raidName.replaceAll(" ", "_");
            CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Raid Name: " + raidName);

            // ChangeLog
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                try {
                    CLIDataCollector.logger.info("Change Log Enabled :: ");
                    ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();

                    // Preparing Current Data
                    ArrayList<String> pVName = new ArrayList<String>();

                    ArrayList<String> recordKey = new ArrayList<String>();

                    String strSelectQuery;
                    String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;

                    // Preparing Previous Data
                    recordKey.add("Name");
                    strSelectQuery = CLIDataCollector.FormSelectQuery("StoragePort", recordKey, strWhereCondition);
                    CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                    // End of Preparing Previous Data

                    // Preparing Current Data
                    for (NavicliInfo.ClariionRaidControllerPortInfo clariionRaidControllerPortInfoArr : navicliInfo.clariionRaidControllerPortInfoArr) {
                        // Built exactly like portName below so previous and current names line up.
                        pVName.add(raidName + "_PORT" + clariionRaidControllerPortInfoArr.portIndex);
                    }
                    for (ArrayList<String> PrevData : pvvPrevData) {
                        for (String str : PrevData) {
                            System.out.println("Previoues Data :: " + str);
                        }
                    }

                    pvvCurData.add(pVName);
                    for (ArrayList<String> CurData : pvvCurData) {
                        for (String str : CurData) {
                            System.out.println("Previoues Data :: " + str);
                        }
                    }

                    objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 180, "StoragePort", recordKey);
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for PortInfo .");
                }
            }

            // Deleting Previously discovered ports

            String strDeleteStmt = "Delete from StoragePort Where siteID = " + DBConnection.nSiteID + " and SystemID = "
                    + nSystemID;
            CLIDataCollector.logger.info(strDeleteStmt);
            // As with controllers, the delete follows the change-log read so the previous port
            // names are still available for comparison.
            CLIDataCollector.executeSQL(strDeleteStmt);

            // Iterates the same port array as the change log. A null array throws here after the
            // delete, and the method returns -1.
            for (NavicliInfo.ClariionRaidControllerPortInfo clariionRaidControllerPortInfoArr : navicliInfo.clariionRaidControllerPortInfoArr) {
                String portName;

                portName = raidName + "_PORT" + clariionRaidControllerPortInfoArr.portIndex;

                // Port state is stored as parsed, without mapping.
                String portState = clariionRaidControllerPortInfoArr.state;
                // Display name for the port. Example with raidName "ARR1" and port index 2:
                // "ARR1_PORT2" becomes "_PORT2" once the raid name is removed, then " PORT2",
                // then "PORT2" after trim. The node's IP, if present in the name, is replaced by
                // the controller display name first.
                String fcInfoPortName = portName.replaceAll(nodeInfo.getStrIPAddress(),
                        navicliInfo.clariionRaidControllerInfo.displayName).replaceAll(raidName, "")
                        .replaceAll("_", " ").trim();

                // Speed is converted to text and paired with the fixed unit GB/s. The FC ID, port
                // type and WWN are passed unchanged, and the role text is fixed.
                SANDBUtil.AddPortInfo(nSystemID, portName, clariionRaidControllerPortInfoArr.portIndex, portState,
                        clariionRaidControllerPortInfoArr.speed + "", "GB/s", clariionRaidControllerPortInfoArr.fcId,
                        clariionRaidControllerPortInfoArr.portType, clariionRaidControllerPortInfoArr.wwn,
                        fcInfoPortName, "Storage System");

                CLIDataCollector.logger.info("[EMCClariionInventory] InventoryNode:: Successfully added " + portName + " attributes to the DO");
            }
            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while Inserting detail for  detail for PortInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    @Override
    public int AddStorageVolumeInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    @Override
    public int AddStorageDiskDriveInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

}
