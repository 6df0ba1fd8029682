/*
 * Drains one of five static queues, each mapping a time-period string to the system IDs pinged in
 * that period, and writes the results to the database. Producers call PushDataIntoMAP with a queue
 * number, and a thread given the same number through setnType before start reads that queue in an
 * endless loop, one time-period entry per pass. For up to 100 IDs per pass it resolves a DataID,
 * marks the systems reachable and inserts one availability row per ID. IDs past the first 100 are
 * pushed back into the same queue.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PingUpdateThread extends Thread {
	@Override
	public void run() {
		
		
		System.out.println("SAPP ** DEBUG :: SystemToDataIDMap11111");
		try {
			// The queue is chosen once, so calling setnType after start has no effect. A value
			// outside 0 to 4 keeps the private map from the field initializer, which
			// PushDataIntoMAP never fills, so the thread only idles.
			if (nTypeQueue == 0) {
				MapPingThread = MapPing0;
			} else if (nTypeQueue == 1) {
				MapPingThread = MapPing1;
			} else if (nTypeQueue == 2) {
				MapPingThread = MapPing2;
			} else if (nTypeQueue == 3) {
				MapPingThread = MapPing3;
			} else if (nTypeQueue == 4) {
				MapPingThread = MapPing4;
			}
			Discovery.logger.info("PingUpdateThread Entry");
			// Kept open across passes; the finally block closes only statements and the result
			// set, never this connection.
			Connection MySQLConn = new DBConnection().getConnection();

			Statement Stmt = null;
			ResultSet rs = null;
			CallableStatement callableStmt = null;
			PreparedStatement pStmt = null;
			int nDataID = -1;

			while (true) {
				System.out.println("SAPP ** DEBUG :: SystemToDataIDMap22222222");
				Discovery.logger.info("PingUpdateThread Started");
				try {
					StringBuilder StrCoreDataQuery = new StringBuilder("Insert into Coredatapoints (SiteID, DataID, Data, TimePeriod, Day) values");

					// Checked at the top of every pass, so a dropped connection is replaced before
					// any statement is created.
					if (MySQLConn == null || MySQLConn.isClosed() || !DBConnection.isValidConnection(MySQLConn)) {
						DBConnection.closeConnection(MySQLConn);
						MySQLConn = new DBConnection().getConnection();
					}

					Stmt = MySQLConn.createStatement();

					String strTimePeriod;
					ArrayList<Integer> arraySystem;
					Map.Entry<String, ArrayList<Integer>> objLocal = null;

					// Locks the same object that PushDataIntoMAP locks, so taking and removing an
					// entry is atomic against producers. A HashMap has no order, so which time
					// period comes out first is unspecified.
					synchronized (MapPingThread) {
						if (MapPingThread.size() > 0) {
							objLocal = MapPingThread.entrySet().iterator().next();
							MapPingThread.remove(objLocal.getKey());
						}
					}
					if (objLocal != null) {
						strTimePeriod = objLocal.getKey();
						arraySystem = objLocal.getValue();

						// Entries beyond the first batch are re-queued for a later pass
						if (arraySystem != null && arraySystem.size() > 100) {
							Discovery.logger.info("Data size of the queue" + arraySystem.size());
							// Example: with 250 IDs under one key, indices 100 to 249 (150 IDs) go
							// back into this same queue. The key was removed above, so they form a
							// new list that a later pass takes.
							for (int nLoopCount = 100; nLoopCount < arraySystem.size(); nLoopCount++) {
								Discovery.logger.info("Data is more than 50 so pushing to queue" + arraySystem.size());
								PushDataIntoMAP(strTimePeriod, arraySystem.get(nLoopCount).intValue(), nTypeQueue);
							}
						}
						StringBuilder SystemIdsList = new StringBuilder(0);
						int nRowCount = 0;
						Discovery.logger.info("PingUpdate Queue Started Processing ... ");

						// Handles at most the first 100 IDs. nDataID is not reset between
						// iterations.
						for (int nLoopCount = 0; nLoopCount < arraySystem.size() && nLoopCount < 100; nLoopCount++) {
							Integer SystemId = arraySystem.get(nLoopCount);
							SystemIdsList.append(SystemId).append(",");
							// The cache is checked first so the DataMaster query can be skipped.
							if (SystemToDataIDMap.containsKey(SystemId)) {

								nDataID = ((Integer) SystemToDataIDMap.get(SystemId)).intValue();
							} else {
								rs = Stmt.executeQuery("SELECT SQL_CACHE DataID From DataMaster Where ParamID=84 and MonitoringID=" + SystemId + " and SiteID="
										+ DBConnection.nSiteID);
								if (!rs.next()) {
									rs.close();
									// The second argument 1 is Statement.RETURN_GENERATED_KEYS, so
									// getGeneratedKeys below returns the new row's DataID.
									Stmt.executeUpdate("insert into Datamaster (SiteID, MonitoringID, ParamID, UniqueParameter, TimePeriod) values ("
											+ DBConnection.nSiteID + ", " + SystemId + ", 84, 'System Availability', now());", 1);

									rs = Stmt.getGeneratedKeys();
									if (rs.next()) {
										nDataID = rs.getInt(1);
										if (nDataID > 0) {
											Discovery.logger.debug("getDataID generated new DataID:: " + nDataID + ", Calling Procedure:: CALL PopulateActivethresholddetails(1, "
															+ nDataID + ", " + DBConnection.nSiteID + ")");
											
											// Runs only for a positive key from a row inserted
											// just now, not for a DataID found by the lookup.
											callableStmt = MySQLConn.prepareCall("{CALL PopulateActivethresholddetails(1, " + nDataID + ", " + DBConnection.nSiteID + ")}");
											callableStmt.execute();
											callableStmt.close();
										}
									}
									rs.close();
								} else {
									nDataID = rs.getInt("DataID");
									rs.close();
								}
							}
							// Each tuple takes two placeholders, one for TimePeriod and one for
							// the day() argument. Data is always 100.0.
							StrCoreDataQuery.append("(" + DBConnection.nSiteID + ", " + nDataID + ", " + 100.0D + ", ?, day(?)),");
							nRowCount++;
						}

						if (SystemIdsList.length() > 0) {
							SystemIdsList.deleteCharAt(SystemIdsList.length() - 1);
						}
						// Drops the comma after the last tuple. The insert prefix keeps the length
						// above zero, so the nDataID test is what decides.
						if (StrCoreDataQuery.length() > 0 && nDataID != -1) {
							StrCoreDataQuery.deleteCharAt(StrCoreDataQuery.length() - 1);
						}
						// Sets status 1 and clears the error text, but only on rows that are still
						// at status 0.
						Stmt.execute("Update Inventorymaster set SystemStatus=1, ErrorDescription=' --'  where  SiteID=" + DBConnection.nSiteID
										+ " and SystemID in (" + SystemIdsList.toString() + ") and SystemStatus = 0;");

						// Both time columns get the queue key, and ReversePingStatus is reset to
						// 0.
						String strPingUpdateStmt = "update pingcollectiondetails set LastResponseTime = ?, PingCollectionAttemptTime = ?"
								+ ", ReversePingStatus = 0 where siteid = " + DBConnection.nSiteID + " and systemid  in (" + SystemIdsList.toString() + ")";
						pStmt = MySQLConn.prepareStatement(strPingUpdateStmt);
						pStmt.setString(1, strTimePeriod);
						pStmt.setString(2, strTimePeriod);
						pStmt.execute();
						pStmt.close();

						Discovery.logger.info(StrCoreDataQuery.toString());
						pStmt = MySQLConn.prepareStatement(StrCoreDataQuery.toString());
						// Parameters are bound in pairs per row: with 3 rows, row 0 takes indices
						// 1 and 2 and row 2 takes 5 and 6.
						for (int nRow = 0; nRow < nRowCount; nRow++) {
							pStmt.setString(2 * nRow + 1, strTimePeriod);
							pStmt.setString(2 * nRow + 2, strTimePeriod);
						}
						pStmt.execute();
						Thread.sleep(2L);
					} else {
						try {
							// The queue is empty, so the thread waits 5 seconds before polling
							// again.
							Thread.sleep(5000L);
						} catch (Exception ex) {
							Discovery.logger.error("Exception in PingUpdateThread Sleep" + ex, ex);
						}
					}
				} catch (Exception ex) {
					// A failure in one pass is logged and the loop continues with the next pass.
					Discovery.logger.error("Exception during the Ping Update Thread " + ex, ex);
				} finally {
					// Runs after every pass, on success or failure, so statements do not pile up
					// across the endless loop.
					try {
						DBConnection.closeAll(null, null, callableStmt);
						DBConnection.closeStatement(pStmt);
						pStmt = null;
						DBConnection.closeAll(null, rs, Stmt);
					} catch (Exception ex) {
						Discovery.logger.error("Exception in PingUpdateThread Statment close Sleep" + ex, ex);
					}
				}
			}

		} catch (Exception ex) {
			// Reached when code outside the per-pass try throws; run then returns and the thread
			// ends.
			System.out.println("SAPP ** DEBUG :: SystemToDataIDMap33333");
			Discovery.logger.error("Exception in the Ping Update Thread " + ex, ex);
		}
	}

	/**
	 * Shared by every producer and consumer. Each one locks the map object itself around compound
	 * steps.
	 */
	public static Map<String, ArrayList<Integer>> MapPing0 = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	public static Map<String, ArrayList<Integer>> MapPing1 = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	public static Map<String, ArrayList<Integer>> MapPing2 = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	public static Map<String, ArrayList<Integer>> MapPing3 = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	public static Map<String, ArrayList<Integer>> MapPing4 = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	private Map<String, ArrayList<Integer>> MapPingThread = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	/**
	 * Queue number from 0 to 4. It must be set before start because run reads it only once.
	 */
	private int nTypeQueue = 0;

	public int getnType() {
		return nTypeQueue;
	}

	public void setnType(int nTypeQueue) {
		this.nTypeQueue = nTypeQueue;
	}

	/**
	 * Cache from system ID to DataID, shared by all threads of this class.
	 */
	private static Map<Integer, Integer> SystemToDataIDMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());

	/**
	 * Appends nSystemID to the list stored under strTime in queue nType and creates the list on
	 * first use. A repeated ID is added again. An nType outside 0 to 4 does nothing, and
	 * exceptions are logged rather than thrown.
	 */
	public static void PushDataIntoMAP(String strTime, int nSystemID, int nType) {
		try {
			System.out.println("SAPP ** DEBUG :: PingUpdateConsumer PushDataIntoMAP1111");
			if (nType == 0) {
				// The lock makes the get, add and put one step, so a consumer cannot remove the
				// key between them.
				synchronized (MapPing0) {
				ArrayList<Integer> objLocal = MapPing0.get(strTime);
				if (objLocal != null) {
					objLocal.add(Integer.valueOf(nSystemID));
				} else {
					objLocal = new ArrayList<Integer>();
					objLocal.add(Integer.valueOf(nSystemID));
				}
				// Putting back an existing list changes nothing; for a new list this is what
				// registers the key.
				MapPing0.put(strTime, objLocal);
				}
			} else if (nType == 1) {
				synchronized (MapPing1) {
				ArrayList<Integer> objLocal = MapPing1.get(strTime);
				if (objLocal != null) {
					objLocal.add(Integer.valueOf(nSystemID));
				} else {
					objLocal = new ArrayList<Integer>();
					objLocal.add(Integer.valueOf(nSystemID));
				}
				MapPing1.put(strTime, objLocal);
				}
			} else if (nType == 2) {
				synchronized (MapPing2) {
				ArrayList<Integer> objLocal = MapPing2.get(strTime);
				if (objLocal != null) {
					objLocal.add(Integer.valueOf(nSystemID));
				} else {
					objLocal = new ArrayList<Integer>();
					objLocal.add(Integer.valueOf(nSystemID));
				}
				MapPing2.put(strTime, objLocal);
				}
			} else if (nType == 3) {
				synchronized (MapPing3) {
				ArrayList<Integer> objLocal = MapPing3.get(strTime);
				if (objLocal != null) {
					objLocal.add(Integer.valueOf(nSystemID));
				} else {
					objLocal = new ArrayList<Integer>();
					objLocal.add(Integer.valueOf(nSystemID));
				}
				MapPing3.put(strTime, objLocal);
				}
			} else if (nType == 4) {
				synchronized (MapPing4) {
				ArrayList<Integer> objLocal = MapPing4.get(strTime);
				if (objLocal != null) {
					objLocal.add(Integer.valueOf(nSystemID));
				} else {
					objLocal = new ArrayList<Integer>();
					objLocal.add(Integer.valueOf(nSystemID));
				}
				MapPing4.put(strTime, objLocal);
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception in PushDataIntoMap " + ex, ex);
		}
	}
}
