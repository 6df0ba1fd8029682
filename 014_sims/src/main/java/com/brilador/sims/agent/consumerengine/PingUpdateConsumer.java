/*
 * Collects ping-update notifications into a shared map keyed by time period, then on each message
 * drains one time-period batch of systems into the database. For each batch it resolves or creates
 * a DataID per system, marks those systems as up in Inventorymaster, stamps their
 * pingcollectiondetails with the period as response and attempt time, and inserts one availability
 * value of 100.0 per system into Coredatapoints. Batches are capped at 100 systems, and any extras
 * are queued again for a later message. The map is static and shared by all listener threads, so
 * every access to it goes through its own lock.
 */
package com.brilador.sims.agent.consumerengine;

import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PingUpdateConsumer implements AgentConsumer {

	// The Map will be accessed by RabbitHandler Threads So Synchronized
	private static Map<String, ArrayList<Integer>> MapPing = Collections
			.synchronizedMap(new HashMap<String, ArrayList<Integer>>());

	/**
	 * Cache from system ID to DataID that is checked before DataMaster is queried.
	 */
	private static Map<Integer, Integer> SystemToDataIDMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());

	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.pingUpdateQueues.split(',')}", containerFactory = "pingListenerContainer")
	public void ProcessData(String strData) throws Exception {
		Statement Stmt = null;
		ResultSet rs = null;
		CallableStatement callableStmt = null;
		try (Connection conn = new DBConnection().getConnection()) {
			// Expected layout is fields separated by "$$SAPP$$": system ID at index 0, type at
			// index 2 and time period at index 3. Shorter messages queue nothing but still trigger
			// the drain below.
			String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");
			if (strInputData.length > 3) {
				int nSystemID = Integer.parseInt(strInputData[0]);
				int nType = Integer.parseInt(strInputData[2]);
				String strTime = strInputData[3];
				AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);
				// Only PING_UPDATE messages add their system to the map; other types just cause a
				// drain.
				switch (ConstantObject) {
				case PING_UPDATE:
					int nTypeQueue = nSystemID % 5;
					PushDataIntoMAP(strTime, nSystemID);
					break;
				default:
					break;
				}
			}
			int nDataID = -1;
			int nCoreRows = 0;
			StringBuilder StrCoreDataQuery = new StringBuilder(
					"Insert into Coredatapoints (SiteID, DataID, Data, TimePeriod, Day) values");
			Map.Entry<String, ArrayList<Integer>> objLocal = null;
			Stmt = conn.createStatement();
			// Checking, taking and removing the entry all happen under the map's lock, so two
			// threads can never drain the same time period.
			synchronized (MapPing) {
				if (MapPing.size() > 0) {
					objLocal = MapPing.entrySet().iterator().next();
					MapPing.remove(objLocal.getKey());
				}
			}
			if (objLocal != null) {
				String strTimePeriod = objLocal.getKey();
				ArrayList<Integer> arraySystem = objLocal.getValue();
				// Systems beyond the first 100 are pushed back for a later run
				if (arraySystem != null && arraySystem.size() > 100) {
					Discovery.logger.info("Data size of the queue" + arraySystem.size());
					// For example, 130 queued systems put indices 100–129 (30 systems) back under
					// the same time key in a new list, because the old entry was already removed;
					// indices 0–99 are handled now.
					for (int nLoopCount = 100; nLoopCount < arraySystem.size(); nLoopCount++) {
						Discovery.logger.info("Data is more than 50 so pushing to queue" + arraySystem.size());
						PushDataIntoMAP(strTimePeriod, arraySystem.get(nLoopCount));
					}
				}
				StringBuilder SystemIdsList = new StringBuilder(0);
				Discovery.logger.info("PingUpdate Queue Started Processing ... ");
				for (int nLoopCount = 0; nLoopCount < arraySystem.size() && nLoopCount < 100; nLoopCount++) {
					Integer SystemId = arraySystem.get(nLoopCount);
					SystemIdsList.append(SystemId);
					SystemIdsList.append(",");
					// A cache miss falls back to DataMaster. If no row exists there, one is
					// inserted, and its generated key becomes the DataID.
					if (SystemToDataIDMap.containsKey(SystemId)) {
						nDataID = SystemToDataIDMap.get(SystemId);
					} else {
						rs = Stmt.executeQuery("SELECT SQL_CACHE DataID From DataMaster Where ParamID=" + 84
								+ " and MonitoringID=" + SystemId + " and SiteID=" + DBConnection.nSiteID);
						if (!rs.next()) {
							rs.close();
							Stmt.executeUpdate("insert into Datamaster (SiteID, MonitoringID, ParamID, UniqueParameter, TimePeriod) values ("
									+ DBConnection.nSiteID + ", " + SystemId + ", " + 84 + ", 'System Availability', now());",
									java.sql.Statement.RETURN_GENERATED_KEYS);
							rs = Stmt.getGeneratedKeys();
							if (rs.next()) {
								nDataID = rs.getInt(1);
								if (nDataID > 0) {
									Discovery.logger
											.debug("getDataID generated new DataID:: " + nDataID
													+ ", Calling Procedure:: CALL PopulateActivethresholddetails(1, "
													+ nDataID + ", " + DBConnection.nSiteID + ")");
									// A newly created positive DataID is passed to this procedure,
									// together with the site ID.
									callableStmt = conn.prepareCall("{CALL PopulateActivethresholddetails(1, " + nDataID
											+ ", " + DBConnection.nSiteID + ")}");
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
					// One row is added per system handled. Both placeholders of each row are bound
					// to the time period.
					StrCoreDataQuery.append("(" + DBConnection.nSiteID + ", " + nDataID + ", 100.0, ?, day(?)),");
					nCoreRows++;

				}

				// Drops the trailing comma so the list fits the SQL "in (...)" clause.
				if (SystemIdsList.length() > 0) {
					SystemIdsList.deleteCharAt(SystemIdsList.length() - 1);
				}
				// Drops the trailing comma after the last values row.
				if (StrCoreDataQuery.length() > 0 && nDataID != -1) {
					StrCoreDataQuery.deleteCharAt(StrCoreDataQuery.length() - 1);
				}
				// Switches systems in the batch from status 0 to 1 and resets their error
				// description.
				Stmt.execute(
						"Update Inventorymaster set SystemStatus=1, ErrorDescription=' --' "
								+ " where  SiteID=" + DBConnection.nSiteID + " and SystemID in (" + SystemIdsList.toString()
								+ ") and SystemStatus = 0;");
				// UpdatePingCollectionDetail

				String strPingUpdateStmt = "update pingcollectiondetails set LastResponseTime = ?"
						+ ", PingCollectionAttemptTime = ?, ReversePingStatus = 0 "
						+ "where siteid = " + DBConnection.nSiteID + " and systemid  in (" + SystemIdsList.toString()
						+ ");";

				try (PreparedStatement pingStmt = conn.prepareStatement(strPingUpdateStmt)) {
					pingStmt.setString(1, strTimePeriod);
					pingStmt.setString(2, strTimePeriod);
					pingStmt.execute();
				}

				Discovery.logger.info(StrCoreDataQuery.toString());
				try (PreparedStatement coreStmt = conn.prepareStatement(StrCoreDataQuery.toString())) {
					// Each values row has two placeholders (TimePeriod and day(?)), so 100 rows
					// bind 200 parameters, all set to the time period.
					for (int nParam = 1; nParam <= nCoreRows * 2; nParam++) {
						coreStmt.setString(nParam, strTimePeriod);
					}
					coreStmt.execute();
				}

			}
		} catch (Exception ex) {
			Discovery.logger
					.error("Exception in PingUpdateConsumer Consumer " + strData + "  Exception - " + ex.getMessage(),
							ex);
			// Waits one second before rethrowing so the container sees the failure.
			Thread.sleep(1000);
			throw ex;
		} finally {
			if (callableStmt != null) {
				callableStmt.close();
			}
			if (Stmt != null) {
				Stmt.close();
			}
		}
	}

	/**
	 * Appends the system to the list for the given time period, creating the list on first use.
	 * Duplicates are kept, so a system pushed twice appears twice in the batch.
	 */
	public void PushDataIntoMAP(String strTime, int nSystemID) {
		synchronized (MapPing) {
			ArrayList<Integer> objLocal = MapPing.get(strTime);
			if (objLocal != null) {
				objLocal.add(nSystemID);
			} else {
				objLocal = new ArrayList<Integer>();
				objLocal.add(nSystemID);
			}
			MapPing.put(strTime, objLocal);
		}
	}
}
