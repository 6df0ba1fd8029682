/*
 * Batches ping results per queue and writes them to each customer's database. PushDataIntoMAP
 * groups system IDs under a "time##site##customer" key in one map of the static Arr_MapPing list.
 * initializeMaps appends maps, and setnType picks the index a thread drains, so that map must
 * exist before the thread starts. run repeatedly takes the first key in insertion order and
 * handles at most 100 systems. It updates inventory through DiscoveryEngine, records availability
 * rows for ConfigPoll systems, marks non-zombie systems up and updates pingcollectiondetails;
 * systems beyond the first 100 are pushed back into the queue.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PingUpdateThread extends Thread {

    /**
     * One map per queue index; the index is the order in which initializeMaps added it.
     */
    public static ArrayList<Map<String, ArrayList<Integer>>> Arr_MapPing = new ArrayList<>();
    /**
     * Replaced in run by the shared map at nTypeQueue, so run and PushDataIntoMAP lock the same
     * object.
     */
    private Map<String, ArrayList<Integer>> MapPing = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nTypeQueue = 0;

    public int getnType() {
        return nTypeQueue;
    }

    public void setnType(int nTypeQueue) {
        this.nTypeQueue = nTypeQueue;
    }

    /**
     * Shared by all instances; the key is "SystemID$$SAPP$$SiteID" and the value is the DataID, so
     * each system and site pair hits DataMaster only once per process.
     */
    private static ConcurrentHashMap<String, Integer> SystemToDataIDMap = new ConcurrentHashMap<>();

    @Override
    public void run() {
        try {
            // If no map exists yet at nTypeQueue, this throws and the outer catch ends the thread.
            MapPing = Arr_MapPing.get(nTypeQueue);
            Discovery.logger.info("PingUpdateThread Entry");
            Statement Stmt = null;
            ResultSet rs = null;
            CallableStatement callableStmt = null;
            // nDataID keeps its value across loop passes, since it is declared outside the loop.
            int nDataID = -1, nLoopCount = 0;
            StringBuilder StrCoreDataQuery = new StringBuilder();
            while (true) {
                Discovery.logger.debug("PingUpdateThread Started");
                try {
                    Map.Entry<String, ArrayList<Integer>> objLocal = null;
                    // Taking and removing the entry under the map's lock means a concurrent
                    // PushDataIntoMAP for the same key starts a fresh list instead of adding to
                    // the one being processed.
                    synchronized (MapPing) {
                        if (!MapPing.isEmpty()) {
                            objLocal = MapPing.entrySet().iterator().next();
                            MapPing.remove(objLocal.getKey());
                        }
                    }
                    if (objLocal != null) {
                        boolean bIsBSMEnabled = false;
                        String PingDataKey = objLocal.getKey();
                        Discovery.logger.debug("*****" + PingDataKey);
                        // A key such as "T$$SAPP$$0##3##cust" splits into ["T$$SAPP$$0", "3",
                        // "cust"]. Its first part then splits into time "T" and zombie flag "0".
                        String[] strInputData = PingDataKey.split("##");
                        String[] strPingData = strInputData[0].split("\\$\\$SAPP\\$\\$");
                        String strTimePeriod = strPingData[0];
                        int nIsZombieNode = 0;
                        // The zombie flag defaults to 0 when the part is missing or is the literal
                        // "null"; a non-numeric flag or site throws NumberFormatException, which
                        // is caught below and drops the already-removed entry.
                        if (strPingData.length > 1 && !strPingData[1].equalsIgnoreCase("null")) {
                            nIsZombieNode = Integer.parseInt(strPingData[1]);
                        }
                        Integer nSiteID = Integer.parseInt(strInputData[1]);
                        String customerName = strInputData[2];
                        // Opens one customer connection per entry, closed by try-with-resources;
                        // any failure inside is logged at the catch below, and the entry is not
                        // requeued.
                        try (Connection CustomerConn = new DBConnection().getCustomerConnection(customerName)) {
                            Stmt = CustomerConn.createStatement();
                            // The builder is reused across entries, so it is emptied first.
                            StrCoreDataQuery.delete(0, StrCoreDataQuery.length());
                            StrCoreDataQuery.append("Insert into Coredatapoints (SiteID, DataID, Data, TimePeriod, Day) values");
                            ArrayList<Integer> arraySystem = objLocal.getValue();
                            // Only the first 100 systems are handled now. For a list of 250,
                            // indices 100 to 249 (150 IDs) go back under a key rebuilt as
                            // "time$$SAPP$$flag", so a missing or "null" flag comes back as 0.
                            if (arraySystem != null && arraySystem.size() > 100) {
                                Discovery.logger.debug("Data size of the queue" + arraySystem.size());
                                for (nLoopCount = 100; nLoopCount < arraySystem.size(); nLoopCount++) {
                                    Discovery.logger.info("Data is more than 50 so pushing to queue" + arraySystem.size());
                                    PushDataIntoMAP(strTimePeriod + "$$SAPP$$" + nIsZombieNode, arraySystem.get(nLoopCount), nTypeQueue, nSiteID, customerName);
                                }
                            }
                            StringBuilder SystemIdsList = new StringBuilder(0);
                            int nCoreDataRows = 0;
                            Discovery.logger.debug("PingUpdate Queue Started Processing ... ");
                            for (nLoopCount = 0; nLoopCount < arraySystem.size() && nLoopCount < 100; nLoopCount++) {
                                Integer SystemId = arraySystem.get(nLoopCount);
                                // Calls the inventory update with codes 2 and then 5 for every
                                // system in the batch, whatever its ConfigPoll value.
                                DiscoveryEngine.UpdateInventoryMasterOperation(2, SystemId, CustomerConn, nSiteID, customerName);
                                DiscoveryEngine.UpdateInventoryMasterOperation(5, SystemId, CustomerConn, nSiteID, customerName);
                                SystemIdsList.append(SystemId).append(",");
                                rs = Stmt.executeQuery("Select ConfigPoll from InventoryMaster where SiteID=" + nSiteID + " and SystemID=" + SystemId);
                                // Only systems with ConfigPoll 1 get an availability row and set
                                // bIsBSMEnabled.
                                if (rs.next() && rs.getInt("ConfigPoll") == 1) {
                                    rs.close();
                                    bIsBSMEnabled = true;
                                    if (SystemToDataIDMap.containsKey(SystemId + "$$SAPP$$" + nSiteID)) {
                                        nDataID = SystemToDataIDMap.get(SystemId + "$$SAPP$$" + nSiteID);
                                    } else {
                                        // On a cache miss, looks up the ParamID 84 DataMaster row;
                                        // if there is none, it inserts one labelled 'System
                                        // Availability' and uses the generated key.
                                        rs = Stmt.executeQuery("SELECT  DataID From DataMaster Where ParamID=84 and MonitoringID=" + SystemId + " and SiteID=" + nSiteID);
                                        if (!rs.next()) {
                                            rs.close();
                                            Stmt.executeUpdate("insert into Datamaster (SiteID, MonitoringID, ParamID, UniqueParameter, TimePeriod) values (" + nSiteID + ", " + SystemId + ", 84, 'System Availability', now());", Statement.RETURN_GENERATED_KEYS);
                                            rs = Stmt.getGeneratedKeys();
                                            if (rs.next()) {
                                                nDataID = rs.getInt(1);
                                                // The threshold procedure is called only for a newly
                                                // generated DataID greater than 0.
                                                if (nDataID > 0) {
                                                    Discovery.logger.debug("getDataID generated new DataID:: " + nDataID + ", Calling Procedure:: CALL PopulateActivethresholddetails(1, " + nDataID + ", " + nSiteID + ")");
                                                    callableStmt = CustomerConn.prepareCall("{CALL PopulateActivethresholddetails(1, " + nDataID + ", " + nSiteID + ")}");
                                                    callableStmt.execute();
                                                    callableStmt.close();
                                                }
                                            }
                                            rs.close();
                                        } else {
                                            nDataID = rs.getInt("DataID");
                                            rs.close();
                                        }
                                        SystemToDataIDMap.put(SystemId + "$$SAPP$$" + nSiteID, nDataID);
                                    }
                                    // Each row carries 100.0 and two placeholders. With two rows,
                                    // after trimming the comma, the SQL reads "(3,10,100.0,?,
                                    // day(?)),(3,11,100.0,?, day(?))", with parameters 1 to 4.
                                    StrCoreDataQuery.append("(").append(nSiteID).append(",").append(nDataID).append(",100.0,?, day(?)),");
                                    nCoreDataRows++;
                                }
                                // JDBC allows closing a result set that is already closed, so this
                                // is harmless when the branch above already closed rs.
                                rs.close();
                            }
                            if (SystemIdsList.length() > 0) {
                                // Drops the trailing comma, turning "5,7," into "5,7" for the IN
                                // lists below.
                                SystemIdsList.deleteCharAt(SystemIdsList.length() - 1);
                            }
                            if (StrCoreDataQuery.length() > 0 && nDataID != -1) {
                                StrCoreDataQuery.deleteCharAt(StrCoreDataQuery.length() - 1);
                            }
                            // Zombie batches skip the status update and the availability insert,
                            // but still reach the pingcollectiondetails update.
                            if (nIsZombieNode == 0) {
                                // Only rows still at SystemStatus 0 are switched to 1.
                                String strInvtUP = "Update Inventorymaster set SystemStatus=1, ErrorDescription=' --'  where  SiteID=" + nSiteID + " and SystemID in (" + SystemIdsList.toString() + ") and SystemStatus = 0;";
                                Stmt.execute(strInvtUP);
                                if (bIsBSMEnabled) {
                                    Discovery.logger.trace(StrCoreDataQuery);
                                    try (PreparedStatement coreDataStmt = CustomerConn.prepareStatement(StrCoreDataQuery.toString())) {
                                        // Row n binds parameters 2n+1 and 2n+2: row 0 uses 1 and
                                        // 2, row 1 uses 3 and 4.
                                        for (int nRow = 0; nRow < nCoreDataRows; nRow++) {
                                            coreDataStmt.setString(2 * nRow + 1, strTimePeriod);
                                            coreDataStmt.setString(2 * nRow + 2, strTimePeriod);
                                        }
                                        coreDataStmt.execute();
                                    }
                                }
                            }
                            // Both time columns get the raw time string from the key, and
                            // ReversePingStatus is reset to 0 for every system in the batch.
                            String strPingUpdateStmt = "update pingcollectiondetails set LastResponseTime = ?, PingCollectionAttemptTime = ?, ReversePingStatus = 0 where siteid = " + nSiteID + " and systemid  in (" + SystemIdsList.toString() + ");";
                            try (PreparedStatement pingUpdateStmt = CustomerConn.prepareStatement(strPingUpdateStmt)) {
                                pingUpdateStmt.setString(1, strTimePeriod);
                                pingUpdateStmt.setString(2, strTimePeriod);
                                pingUpdateStmt.execute();
                            }
                        } catch (Exception exp) {
                            Discovery.logger.error("Exception in PingUpdateThread operation" + exp.getMessage(), exp);
                        }
                    } else {
                        try {
                            // An empty queue is polled again after 5000 ms.
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException ex) {
                            Discovery.logger.error("Exception in PingUpdateThread Sleep - " + ex.getMessage(), ex);
                        }
                    }
                } catch (NumberFormatException ex) {
                    Discovery.logger.error("Exception during the Ping Update Thread - " + ex.getMessage(), ex);
                } finally {
                    try {
                        // Closes the statements left from this pass, so each entry starts with
                        // none open.
                        DBConnection.closeAll(null, null, callableStmt);
                        DBConnection.closeAll(null, rs, Stmt);
                    } catch (Exception ex) {
                        Discovery.logger.error("Exception in PingUpdateThread Statment close Sleep - " + ex.getMessage(), ex);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception escaping both inner handlers ends run, and with it the thread. One
            // example is an ArrayIndexOutOfBoundsException from a key with fewer than three "##"
            // parts.
            Discovery.logger.error("Exception in the Ping Update Thread - " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds the key as "strTime##site##customer", for example "T$$SAPP$$0##3##cust". It then
     * appends nSystemID to that key's list, creating the list if needed. Locking the same map
     * object as run keeps additions and removals from interleaving. An nType with no map throws,
     * and the error is only logged, so the ID is lost.
     */
    public static void PushDataIntoMAP(String strTime, int nSystemID, int nType, int nSiteID, String customerName) {
        try {
            String PingDataKey = strTime + "##" + String.valueOf(nSiteID) + "##" + customerName;
            synchronized (Arr_MapPing.get(nType)) {
                ArrayList objLocal = Arr_MapPing.get(nType).get(PingDataKey);
                if (objLocal != null) {
                    objLocal.add(nSystemID);
                } else {
                    objLocal = new ArrayList<>();
                    objLocal.add(nSystemID);
                }
                // Storing an existing key again keeps its position, because LinkedHashMap order is
                // by first insertion.
                Arr_MapPing.get(nType).put(PingDataKey, objLocal);
            }
        } catch (Exception ex) {
            Discovery.logger.error("Exception in PushDataIntoMap " + ex, ex);
        }
    }

    /**
     * Each call appends one map, whose index is the list size before the call: the first call
     * creates index 0, the next index 1. setnType and PushDataIntoMAP's nType must use these
     * indices.
     */
    public void initializeMaps() {
        try {
            Map<String, ArrayList<Integer>> localMap = Collections.synchronizedMap(new LinkedHashMap<String, ArrayList<Integer>>());
            Arr_MapPing.add(localMap);
        } catch (Exception ex) {
            Discovery.logger.error("Exception in initializeMaps " + ex, ex);
        }
    }

}
