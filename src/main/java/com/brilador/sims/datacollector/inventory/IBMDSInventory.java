/*
 * Inventories one storage subsystem: it fetches the device profile text through SMCliUtil, parses
 * it into SMCliInfo, picks the controller that answers at the node's IP address, and writes
 * subsystem, product, controller, port and volume rows through SANDBUtil. InventoryNode must run
 * first and succeed, because it fills the shared smCliInfo, raidInfo and controllerInfo fields
 * that every Add method with a body reads. Called earlier, those methods hit a null field, and
 * their catch turns that into -1. Each Add method returns 1 on success or when it has nothing to
 * store. The controller, port and volume methods can first pass stored and current names to
 * DoChangeLog.
 */
package com.brilador.sims.datacollector.inventory;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.SAN.SANDBUtil;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.GetData;
import com.brilador.sims.util.smcli.SMCliInfo;
import com.brilador.sims.util.smcli.SMCliUtil;

import java.util.ArrayList;

public class IBMDSInventory implements ParentInventory {

    private final NodeInfo nodeInfo;
    /**
     * Set only when the inventory key check fails, and null until then; getErrorMsg and
     * getErrorMessage both return it.
     */
    private String strErrorMsg;
    /**
     * Set by modelRaid to the parsed controller whose address matches the node's IP; the product
     * and port methods read only this controller.
     */
    private SMCliInfo.ControllerInfo controllerInfo = null;
    private SMCliInfo.RaidInfo raidInfo = null;
    private SMCliInfo smCliInfo = null;
    /**
     * Used only to call DoChangeLog with the stored and current name lists.
     */
    private CLIDataCollector objDochngeLog = new CLIDataCollector();

    public IBMDSInventory(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public String getErrorMsg() {
        return strErrorMsg;
    }

    /**
     * Returns 1 when modelling succeeds and the key check passes, -3 when the stored and parsed
     * subsystem names differ, and -2 otherwise. This covers a failed model, a null parsed name,
     * and an exception in the check.
     */
    public int InventoryNode() {
        int nInventoryStatus = -2;
        CLIDataCollector.logger.info("[LsiRaidDataModeller-modelData] Modelling started...");
        boolean bModelled = false;
        try {
            bModelled = modelRaid();
            if (bModelled) {
                // Inventory key check
                try {
                    if (raidInfo.name != null) {
                        String strSQL = "Select SystemName as OutputValue from Inventorymaster where SystemID = " + nodeInfo.getnSystemID() + " and SiteID = " + DBConnection.nSiteID;
                        String strInventoryKey = CLIDataCollector.getValueFromQuery(strSQL);
                        // The check fails only when both names are non-blank and differ ignoring
                        // case and surrounding spaces. Stored " DS1 " against parsed "ds1" gives
                        // 1, and a blank stored name always gives 1.
                        if ((strInventoryKey.trim().length() > 0) && (raidInfo.name.trim().length() > 0) && (strInventoryKey.trim().compareToIgnoreCase(raidInfo.name.trim()) != 0)) {
                            strErrorMsg = "Inventory Key Check Failed . Old Key = " + strInventoryKey + " New Key = " + raidInfo.name;
                            nInventoryStatus = -3;
                        } else {
                            nInventoryStatus = 1;
                        }
                    }
                } catch (Exception ex) {
                    CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception during Inventory Key Check.");
                    CLIDataCollector.PrintStacktrace(ex);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.PrintStacktrace(e);
        }

        CLIDataCollector.logger.info("[LsiRaidDataModeller-modelData] Modelling Done :: " + bModelled);
        return nInventoryStatus;
    }

    private boolean modelRaid() throws Exception {
        long lTimeout = nodeInfo.getlTimeOut();
        String strIPAddress = nodeInfo.getStrIPAddress();
        try {
            // The timeout and IP address come from the node and are passed straight to the profile
            // fetch.
            String strResp = SMCliUtil.getProfileResponse(strIPAddress, lTimeout);
            CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid] Response :: " + strResp);

            if (!SMCliUtil.isValidProfileResponse(strResp)) {
                CLIDataCollector.logger.error("[LsiRaidDataModeller-modelRaid] INVALID Response. Modelling Terminated.");
                return false;
            }

            smCliInfo = new SMCliInfo();
            smCliInfo.parse(strResp);
            // parse loads the text, and parseAllInfo must also return true before any field is
            // trusted; either failure ends modelling with false.
            if (!smCliInfo.parseAllInfo()) {
                CLIDataCollector.logger.error("[LsiRaidDataModeller-modelRaid] Unable to parse the Response-INVALID-Modelling Terminated.");
                return false;
            }

            CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid]  Response is VALID.");
            // Pick subsystem WWI, name and firmware versions out of the raw profile
            try {
                if (strResp != null) {
                    // These flags keep the first NVSRAM line that does not contain "None" and the
                    // first AMW line. World-wide identifier and name lines have no flag, so a
                    // later matching line overwrites an earlier one.
                    boolean isNVSVersionFound = false;
                    boolean isAMWVersionFound = false;
                    final String[] lines = strResp.split("\n");
                    for (final String strLine : lines) {
                        if (strLine.contains("Storage Subsystem world-wide identifier (ID)")) {
                            // Only the text between the first and second colon is kept. For
                            // example, "x: a:b" yields "a". A line with no colon throws, and the
                            // empty catch below stops the scan.
                            final String[] arString = strLine.split(":");
                            smCliInfo.raidInfo.SubSysWWI = arString[1].trim();
                        } else if (strLine.contains("NVSRAM version") && !isNVSVersionFound && !strLine.contains("None")) {
                            isNVSVersionFound = true;
                            final String[] arString = strLine.split(":");
                            smCliInfo.raidInfo.NVSRAMVer = arString[1].trim();
                        } else if (strLine.contains("AMW version") && !isAMWVersionFound) {
                            isAMWVersionFound = true;
                            final String[] arString = strLine.split(":");
                            smCliInfo.raidInfo.AMWRAMVer = arString[1].trim();
                        } else if (strLine.contains("PROFILE FOR STORAGE SUBSYSTEM")) {
                            final String[] arString = strLine.split(":");
                            // The name is the text after the colon up to "(", trimmed again.
                            // For example, " ABC (x)" gives "ABC". A line without "(" throws, and
                            // the empty catch ends the scan, so lines after it are not read.
                            final String strData = arString[1].trim().substring(0, arString[1].trim().indexOf("(")).trim();
                            smCliInfo.raidInfo.SubSysName = strData;
                        }
                    }
                }
            } catch (Exception e1) {
            }

        } catch (Exception e) {
            CLIDataCollector.logger.error("[LsiRaidDataModeller-modelRaid] Problem while parsing SmCli response for " + strIPAddress);
            CLIDataCollector.PrintStacktrace(e);
            return false;
        }
        // raidInfo is assigned only here, after parsing succeeded, so every earlier false return
        // leaves it null and InventoryNode then reports -2.
        raidInfo = smCliInfo.raidInfo;
        // The IP match is an exact test on the primary address, and when several controllers match,
        // the last one wins.
        for (SMCliInfo.ControllerInfo ctrInfoArr : smCliInfo.ctrInfoArr) {
            if (ctrInfoArr.ipAddress.trim().equals(strIPAddress)) {
                controllerInfo = ctrInfoArr;
            }
            else {

                if (ctrInfoArr.ipAddressList != null && ctrInfoArr.ipAddressList.contains(strIPAddress)) {
                    // The controller's primary address is replaced with the polled address it was
                    // found under in its address list.
                    ctrInfoArr.ipAddress = strIPAddress;
                    controllerInfo = ctrInfoArr;
                }
                else
                    CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid] Skipping LSI Controller IP :: " + ctrInfoArr.ipAddress + " OR IPList :: " + ctrInfoArr.ipAddressList);
            }
        }

        // Without a matching controller the product and port methods would have nothing to read,
        // so modelling fails.
        if (controllerInfo == null) {
            CLIDataCollector.logger.error("[LsiRaidDataModeller-modelRaid] No Controller matching MO IP. Cannot be modelled");
            return false;
        }


        CLIDataCollector.logger.info("SAN::::LsiDataModeller::::modelRaid()::::Successfully added the RAID DO to the DB");

        return true;
    }


    public String getErrorMessage() {
        return strErrorMsg;
    }


    public int AddStorageInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {

            // Rows are keyed by the node's own system ID, not by the nSystemID argument.
            // Capacities go through convertCapacityInGBToTB, and the disk count is the length of
            // diskArr.
            String raidCap = String.valueOf(SMCliInfo.convertCapacityInGBToTB(raidInfo.raidCapacity));
            SANDBUtil.AddRaidInfo(nodeInfo.getnSystemID(), raidInfo.SubSysName, raidInfo.SubSysWWI, controllerInfo.interfaceType
                    , "RAID 1,1/0,0,3,5", smCliInfo.diskArr.length + "", raidCap,
                    SMCliInfo.convertCapacityInGBToTB(smCliInfo.raidInfo.configCapacity)
                    , SMCliInfo.convertCapacityInGBToTB(smCliInfo.raidInfo.usedCapacity),
                    SMCliInfo.convertCapacityInGBToTB(smCliInfo.raidInfo.freeCapacity));
            return 1;

        } catch (Exception ex) {
            CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while Inserting detail for StorageInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    public int AddStorageProductInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {

            // Model, maker and description come from the matched controller only. The NVSRAM and
            // AMW versions come from the raw profile scan in modelRaid.
            SANDBUtil.AddRaidProductInfo(nodeInfo.getnSystemID(), controllerInfo.model, controllerInfo.manuf,
                    controllerInfo.bwVersion, "N/A", controllerInfo.prodDesc, raidInfo.NVSRAMVer, raidInfo.AMWRAMVer);
            return 1;

        } catch (Exception ex) {
            CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while Inserting detail for StorageProductInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    public int AddStorageDiskDriveInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        // Stub: reports success without writing anything.
        return 1;
    }

    public int AddStorageControllerInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {

            // The stored controller names are compared with all current ones for the change log,
            // then all controller rows for this site and system are deleted and one row is
            // inserted per controller.
            ArrayList<ArrayList<String>> pvvStoredData = new ArrayList<ArrayList<String>>();
            // The change log runs only when the caller asks for it and the schema says a change
            // log is available.
            if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                try {
                    ArrayList<String> storedKey = new ArrayList<String>();
                    storedKey.add("Name");
                    String strStoredQuery = CLIDataCollector.FormSelectQuery("StorageProcessorInfo", storedKey,
                            "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID);
                    CLIDataCollector.fetchMultipleRows(strStoredQuery, storedKey, pvvStoredData);
                    ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();
                    for (SMCliInfo.ControllerInfo ctrInfoArr : smCliInfo.ctrInfoArr) {
                        ArrayList<String> pVName = new ArrayList<String>();
                        // Current names are built in the same "CONTROLLER IN SLOT " form that the
                        // insert loop below stores.
                        pVName.add("CONTROLLER IN SLOT " + ctrInfoArr.name);
                        pvvCurData.add(pVName);
                    }
                    objDochngeLog.DoChangeLog(pvvStoredData, pvvCurData, nSystemID, -1, 122L, "StorageProcessorInfo", storedKey);
                } catch (Exception ex) {
                    // A change log failure is only logged, so the delete and the inserts still
                    // run.
                    CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while doing ChangeLog for RaidControllerInfo.");
                }
            }
            // The delete uses the nSystemID argument, while the inserts use the node's system ID.
            // Rows are replaced cleanly only when the caller passes the node's own ID.
            String strDeleteStmt = "Delete from StorageProcessorInfo Where siteID = " + DBConnection.nSiteID +
                    " and SystemID = " + nSystemID + ";";
            CLIDataCollector.logger.trace(strDeleteStmt);
            CLIDataCollector.executeSQL(strDeleteStmt);

            int numberOfIOInterfaces = 0;
            for (SMCliInfo.ControllerInfo ctrInfoArr : smCliInfo.ctrInfoArr) {
                 String controllerId = "CONTROLLER IN SLOT " + ctrInfoArr.name;
                // The count is reset for each controller, so one without a port array gets 0
                // rather than the previous controller's count.
                numberOfIOInterfaces = 0;
                if (ctrInfoArr.portArr != null)
                    numberOfIOInterfaces = ctrInfoArr.portArr.length;
                CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid] Successfully added RAID attributes to the DO");
                SANDBUtil.AddRaidControllerInfo(nodeInfo.getnSystemID(), controllerId, ctrInfoArr.status,
                        numberOfIOInterfaces, "OK", "OK", "N/A", "N/A");
            }


            return 1;

        } catch (Exception ex) {
            CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while Inserting detail for StorageControllerInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    public int AddStoragePortInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // With no port array, nothing is deleted or inserted and the method still returns 1.
            if (controllerInfo.portArr != null) {

                //Do ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {

                        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();
                        ArrayList<String> pVName = new ArrayList<String>();

                        ArrayList<String> recordKey = new ArrayList<String>();
                        String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;
                        recordKey.add("Name");
                        String strSelectQuery = CLIDataCollector.FormSelectQuery("StoragePort", recordKey, strWhereCondition);
                        CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);

                        // Change log names use the same "PORT " plus port number form as the
                        // inserted rows.
                        for (SMCliInfo.ControllerInfo.PortInfo portInfo : controllerInfo.portArr) {
                            CLIDataCollector.logger.info("Processing PortInfo : " + portInfo);
                            String portName = "PORT " + portInfo.portNo;
                            pVName.add(portName);
                        }
                        pvvCurData.add(pVName);

                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 180L, "StoragePort", recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while doing ChangeLog for PortInfo .");
                    }
                }

                String strDeleteStmt = "Delete from StoragePort Where siteID = " + DBConnection.nSiteID +
                        " and SystemID = " + nSystemID;
                CLIDataCollector.logger.info(strDeleteStmt);
                // The delete runs before any insert. If a later port throws, the ports inserted so
                // far stay and the method returns -1.
                CLIDataCollector.executeSQL(strDeleteStmt);

                for (SMCliInfo.ControllerInfo.PortInfo portInfo : controllerInfo.portArr) {
                    CLIDataCollector.logger.info("Processing PortInfo : " + portInfo);
                    String portName = "PORT " + portInfo.portNo;
                    // Underscores become spaces and the ends are trimmed, so a controller name
                    // "A_1" gives "Controller A 1".
                    String fcInfoPortName = "Controller " + controllerInfo.name.replaceAll("_"," ").trim();
                    // The port number must be a decimal integer string; otherwise
                    // NumberFormatException ends the loop through the catch.
                    int nPortNo = Integer.parseInt(portInfo.portNo);
                    String strType;
                    // Only ports whose type contains "fibre" or "iscsi", in any case, store their
                    // topology; all others store "N/A".
                    if (portInfo.type.toLowerCase().contains("fibre"
                    ) || portInfo.type.toLowerCase().contains("iscsi"))
                        strType = portInfo.topology;
                    else
                        strType = "N/A";
                    SANDBUtil.AddPortInfo(nodeInfo.getnSystemID(), portName, nPortNo, portInfo.status,
                            portInfo.speed, "GB/s", portInfo.address, strType, portInfo.wwn, fcInfoPortName,"Storage System");
                    CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid] Successfully added " + portName + " attributes to the DO");
                }
            }

            return 1;
        } catch (Exception ex) {
            CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while Inserting detail for StoragePortInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    public int AddStorageVolumeInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        try {
            // A null volume array stores nothing and still returns 1.
            if (smCliInfo.volumeArr != null) {

                //Do ChangeLog
                if (bChangeLogReq && enSchema.bIsChangeLogAvail) {
                    try {
                         ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
                         ArrayList<ArrayList<String>> pvvCurData = new ArrayList<ArrayList<String>>();
                         ArrayList<String> pVName = new ArrayList<String>();

                         ArrayList<String> recordKey = new ArrayList<String>();
                         String strWhereCondition = "SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;
                         recordKey.add("Name");
                         String strSelectQuery = CLIDataCollector.FormSelectQuery("StorageVolume", recordKey, strWhereCondition);
                         CLIDataCollector.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                         for (SMCliInfo.VolumeInfo volumeInfo : smCliInfo.volumeArr) {
                             pVName.add(volumeInfo.name);
                        }
                        pvvCurData.add(pVName);
                        objDochngeLog.DoChangeLog(pvvPrevData, pvvCurData, nSystemID, -1, 102L, "StorageVolume", recordKey);
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error("[EMCClariionInventory] InventoryNode:: Exception while doing ChangeLog for PortInfo .");
                    }
                }

                // Each volume object is passed whole to AddIBMStorageVolume, and no delete
                // statement runs in this method before these inserts.
                for (SMCliInfo.VolumeInfo volumeInfo : smCliInfo.volumeArr) {
                    SANDBUtil.AddIBMStorageVolume(nodeInfo.getnSystemID(), volumeInfo);
                    CLIDataCollector.logger.info("[LsiRaidDataModeller-modelRaid] ADDED Volume VOL NO =" + volumeInfo.volGrpId + "VOL Name =" + volumeInfo.name);
                }
            }

            return 1;
        }

        catch (Exception ex) {
            CLIDataCollector.logger.error("[IBMDSInventory] InventoryNode:: Exception while Inserting detail for StorageVolumeInfo.");
            CLIDataCollector.PrintStacktrace(ex);
            return -1;
        }
    }

    /**
     * Like the other bodies that only return 1, this reports success and stores nothing.
     */
    public int AddStorageGroupInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageGroupProcessorInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageLunInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStoragePool(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageEnclosure(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageDiskEnclosure(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageHostPortMapInfo(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }

    public int AddStorageDiskGroup(int nSystemID, GetData enSchema, boolean bChangeLogReq) {
        return 1;
    }
}
