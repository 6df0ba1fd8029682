/*
 * Turns discovered application records into monitored resources and keeps a per-application port
 * and timeout table for general sensors, repeating every three minutes on its own thread. run
 * reconnects when needed, calls CreateResource, then reloads the sensor table into
 * ADDM.MapListGeneralSensor and reports a health tick. CreateResource runs a mapping procedure.
 * Then, for each unprocessed detail row, it builds a parameter list per profile and tests a login
 * with it. On success it hands the parsed parameters to ADDM.ResourceCreation and records the
 * result in ADDM_RESOURCE. parseConfigValue turns the pipe-joined list into the table passed on.
 */
package com.brilador.sims.agent.processengine.addm;

import com.Ostermiller.util.Base64;
import com.brilador.sims.Test.ServerTest;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Runs as a background thread whose run method loops over repeated passes.
 */
public class RelationShipMapper extends Thread {

	/**
	 * Three statements are used so the outer rows, the per-profile rows and the single-value
	 * lookups can be open together, since re-executing a Statement closes the result set it last
	 * returned.
	 */
	public void CreateResource(Connection mainConnection) {
		Statement stmt = null, stmt1 = null, stmt2 = null;
		PreparedStatement pstmtKeyValue = null;
		ResultSet rs = null, rs1 = null, rs2 = null;
		String strQuery = "", strTemp = "";
		String strParamList = "", strInsertParamList = "", strResourceName = "";
		int nProfileID;
		try {
			stmt = mainConnection.createStatement();
			stmt1 = mainConnection.createStatement();
			stmt2 = mainConnection.createStatement();
			pstmtKeyValue = mainConnection.prepareStatement(
					"select KeyValue from addm_application_details_data where DataId = ? and SystemID = ? and KeyName = ?");
			// The Addm_Mapping procedure runs before rows are selected, so any rows it writes are
			// picked up in this same pass.
			stmt.execute("call Addm_Mapping()");
			strQuery = "select profileid, dataid, Systemid, applicationid from addm_application_details "
					+ "where resourcestatus = 0 and length(profileid)> 0";
			rs = stmt.executeQuery(strQuery);
			while (rs.next()) {
				int nPollerID = -1;
				// profileid holds a comma list, e.g. "3, 7" gives profiles 3 and 7, tried in that
				// order until one yields a resource; a non-numeric entry throws here and ends the
				// whole pass via the outer catch.
				String[] strProfileIds = rs.getString("profileid").split(",");
				for (String strProfileId : strProfileIds) {
					int nMapProfileID = Integer.parseInt(strProfileId.trim());
					strQuery = "select mas.PollerID, mas.pollertype as pollertype from addm_profiletocomponentmap map, pollermaster mas where  "
							+ "mas.pollerid = map.pollerid  and map.profileid = " + nMapProfileID
							+ " and map.appcode = " + rs.getInt("applicationid");
					rs1 = stmt1.executeQuery(strQuery); // Getting Poller details on the basis of profile ID
					// Only the first poller mapped to this profile and application is used; a
					// profile with no mapped poller is skipped.
					if (rs1.next()) {
						strParamList = "";
						strInsertParamList = "";
						nProfileID = Integer.parseInt(strProfileId.trim());
						String strPollerName = rs1.getString("pollertype");
						nPollerID = rs1.getInt("PollerID");
						strTemp = "SELECT PollerConfigID, ProfileValues ,ADDMMandatoryStatus, ConfigParams, ADDMQuery"
								+ " FROM application_profilevalues  det where PollerID = " + rs1.getInt("PollerID")
								+ " and ProfileID = " + nProfileID;
						// rs1 is closed before being reused for the profile values that the loop
						// below consumes.
						rs1.close();
						rs1 = stmt1.executeQuery(strTemp);
						while (rs1.next()) {
							// IP address, port and JMX entries take their value from discovered
							// data rather than the stored profile value: the IP from
							// InventoryMaster, the others from the detail data keyed by the
							// ADDMQuery name.
							if (rs1.getString("ADDMQuery").equalsIgnoreCase("IPAddress")
									|| rs1.getString("ADDMQuery").contains("Port")
									|| rs1.getString("ADDMQuery").contains("JMX")) {
								if (rs1.getString("ADDMQuery").equalsIgnoreCase("IPAddress")) {
									strTemp = "select IPaddress as KeyValue from InventoryMaster where SystemID ="
											+ rs.getInt("SystemID") + "";
									rs2 = stmt2.executeQuery(strTemp);
								} else {
									pstmtKeyValue.setInt(1, rs.getInt("DataID"));
									pstmtKeyValue.setInt(2, rs.getInt("SystemID"));
									pstmtKeyValue.setString(3, rs1.getString("ADDMQuery"));
									rs2 = pstmtKeyValue.executeQuery();
								}
								// Each parameter is appended as name$$$$value to strParamList for
								// the login test and as PollerConfigID$$$$value to
								// strInsertParamList for creation, joined by "|"; e.g. Port 8080
								// with config id 12 adds "Port$$$$8080" and "12$$$$8080".
								if (rs2.next()) {
									if (strParamList.length() == 0) {
										strParamList = rs1.getString("ConfigParams") + "$$$$" + rs2.getString("KeyValue");
										strInsertParamList = Integer.toString(rs1.getInt("PollerConfigID")) + "$$$$"
												+ rs2.getString("KeyValue");
									} else {
										strParamList = strParamList + "|" + rs1.getString("ConfigParams") + "$$$$"
												+ rs2.getString("KeyValue");
										strInsertParamList = strInsertParamList + "|"
												+ Integer.toString(rs1.getInt("PollerConfigID")) + "$$$$"
												+ rs2.getString("KeyValue");
									}
									rs2.close();
								} else {
									rs2.close();
									// With no discovered value the entry is left out of both lists
									// instead of failing the profile.
									continue;
								}

							} else {
								if (strParamList.length() == 0) {
									// Only the test list gets the Base64-decoded password; the
									// insert list keeps the stored encoded value.
									if (rs1.getString("ConfigParams").equalsIgnoreCase("Password")) {
										strParamList = rs1.getString("ConfigParams") + "$$$$"
												+ Base64.decode(rs1.getString("ProfileValues"));
									} else {
										strParamList = rs1.getString("ConfigParams") + "$$$$"
												+ rs1.getString("ProfileValues");
									}

									strInsertParamList = Integer.toString(rs1.getInt("PollerConfigID")) + "$$$$"
											+ rs1.getString("ProfileValues");
								} else {
									if (rs1.getString("ConfigParams").equalsIgnoreCase("Password")) {
										strParamList = strParamList + "|" + rs1.getString("ConfigParams") + "$$$$"
												+ Base64.decode(rs1.getString("ProfileValues"));
									} else {
										strParamList = strParamList + "|" + rs1.getString("ConfigParams") + "$$$$"
												+ rs1.getString("ProfileValues");
									}

									strInsertParamList = strInsertParamList + "|"
											+ Integer.toString(rs1.getInt("PollerConfigID")) + "$$$$"
											+ rs1.getString("ProfileValues");
								}
							}

						}
						rs1.close();
						try { // checking the available parameter enough to login or not
							boolean status = false;
							// JBoss is not logged into; it passes when the list mentions a port
							// and the JMX port is not -1, e.g. "JMX Port$$$$-1" fails while "JMX
							// Port$$$$9999" passes.
							if (!strPollerName.equalsIgnoreCase("JBoss")) {
								status = ServerTest.test(strPollerName, strParamList);
							} else {
								if (strParamList.toLowerCase().contains("port")
										&& !strParamList.toLowerCase().contains("jmx port$$$$-1")) {
									status = true;
								}
							}

							// Errors from the login test or resource creation are caught below, so
							// one failing profile lets the loop move on to the next.
							if (status) {
								Hashtable<String, String> objHashTable = parseConfigValue(strInsertParamList);
								// The resource name is hostname_application, comma-joined if
								// several rows match, or empty when none do.
								strTemp = "select if( Group_concat(inv.OriginalHostname, '_', ApplicationName) is null, '',"
										+ " Group_concat(inv.OriginalHostname, '_', ApplicationName) ) as ResName from addm_application_details det,"
										+ " Inventorymaster inv where inv.SystemID = det.systemid and inv.siteid = det.siteid and dataid ="
										+ rs.getInt("DataID");
								rs2 = stmt2.executeQuery(strTemp);
								strResourceName = "";
								if (rs2.next()) {
									strResourceName = rs2.getString("ResName");
								}
								rs2.close();

								ADDM.ResourceCreation(mainConnection, rs.getInt("SystemID"), rs.getInt("DataID"),
										strResourceName, rs.getInt("ApplicationID"), nPollerID, objHashTable, DBConnection.nSiteID, nProfileID);

								// An existing status 0 row for this data, system and profile is
								// flipped to 1; otherwise a new row is inserted with status 1.
								// Either way the profile loop stops, so later profiles are not
								// tried.
								strTemp = "select count(*) from ADDM_RESOURCE where status = 0 and  DataID = "
										+ rs.getInt("DataID") + " and SystemID = " + rs.getInt("SystemID")
										+ " and ProfileID = " + nProfileID;
								rs2 = stmt2.executeQuery(strTemp);
								if (rs2.next() && rs2.getInt(1) > 0) {
									rs2.close();
									stmt2.execute("Update Addm_Resource set status = 1 where DataID = "
											+ rs.getInt("DataID") + " and SystemID = " + rs.getInt("SystemID")
											+ " and ProfileID = " + nProfileID);
									break;
								}
								rs2.close();
								strQuery = "INSERT into ADDM_RESOURCE (SiteID, SystemID, DataID, ProfileID, Status) values ("
										+ DBConnection.nSiteID + "," + rs.getInt("SystemID") + ","
										+ rs.getInt("DataID") + "," + nProfileID + ",1);";
								stmt2.execute(strQuery);
								break;
							} else {
								Discovery.logger.info("Login failed");
							}

						} catch (Exception ex) {
							Discovery.logger.error("Error in Login " + ex.getMessage(), ex);
						}
					}
					rs1.close();
				}
				// The detail row is marked processed whether or not any profile succeeded, so
				// later passes skip it while its status stays 1.
				stmt2.execute("Update addm_application_details set ResourceStatus = 1 where SystemID = "
						+ rs.getInt("SystemID") + " and DataID = " + rs.getInt("DataID"));
			}
			rs.close();
		} catch (Exception ex) {
			Discovery.logger.error("Error while creating the Resource" + ex.getMessage(), ex);
		} finally {
			// Each statement is closed together with the result set last opened on it.
			DBConnection.closeAll(null, rs, stmt);
			DBConnection.closeAll(null, rs1, stmt1);
			DBConnection.closeAll(null, rs2, stmt2);
			if (pstmtKeyValue != null) {
				try {
					pstmtKeyValue.close();
				} catch (Exception ex) {
					Discovery.logger.error("Error while closing the statement" + ex.getMessage(), ex);
				}
			}
		}
	}

	@Override
	public void run() {
		Connection MyConn = null;
		Statement stmt = null, stmt1 = null;
		ResultSet rs = null, rs1 = null;
		String strQuery = "";
		try {
			while (true) {
				try {
					// The connection is kept across passes and replaced only when it is missing,
					// closed or fails validation.
					if (MyConn == null || MyConn.isClosed() || !DBConnection.isValidConnection(MyConn)) {
						DBConnection.closeConnection(MyConn);
						MyConn = new DBConnection().getConnection();
					}
					CreateResource(MyConn);

					stmt = MyConn.createStatement();
					stmt1 = MyConn.createStatement();
					// creating hashtable for general sensor, it will be used in service
					strQuery = "select  distinct det.Appcode as Appcode  from connectiondetails det , applicationdiscmaster master "
							+ "where det.appcode = master.appcode  and length(master.sensorname)>0 and length(port)>0 ";
					rs = stmt.executeQuery(strQuery);
					// Fills ADDM.MapListGeneralSensor under "ims$$SAPP$$" plus the application
					// code, one DataMap per port holding its timeout; entries are only added here,
					// so ports dropped from the database stay in the table.
					while (rs.next()) {
						strQuery = "select  distinct det.Appcode, Port, master.ntimeout as TimeOut from connectiondetails det , "
								+ "applicationdiscmaster master where det.appcode = master.appcode  and length(master.sensorname)>0"
								+ " and length(port)>0 and master.AppCode = " + rs.getInt("Appcode");
						rs1 = stmt1.executeQuery(strQuery);

						while (rs1.next()) {
							if (ADDM.MapListGeneralSensor.containsKey("ims$$SAPP$$" + rs.getInt("AppCode"))) {
								boolean bStatus = false;
								GeneralSensor objlist = ADDM.MapListGeneralSensor.get("ims$$SAPP$$" + rs.getInt("AppCode"));
								for (DataMap localMapObj : objlist.getDataMapList()) {
									// Ports are compared case-insensitively; a port already listed
									// is not added twice and keeps its earlier timeout.
									if (localMapObj.getKey().equalsIgnoreCase(rs1.getString("Port"))) {
										bStatus = true;
									}
								}
								if (!bStatus) {
									DataMap dataMapObj = new DataMap();
									dataMapObj.setKey(rs1.getString("Port"));
									dataMapObj.setValue(rs1.getString("TimeOut"));
									objlist.getDataMapList().add(dataMapObj);
									ADDM.MapListGeneralSensor.put("ims$$SAPP$$" + rs.getInt("AppCode"), objlist);
								}
							} else {
								DataMap dataMapObj = new DataMap();
								dataMapObj.setKey(rs1.getString("Port"));
								dataMapObj.setValue(rs1.getString("TimeOut"));
								GeneralSensor objList = new GeneralSensor();
								ArrayList<DataMap> DataMapList = new ArrayList<>();
								DataMapList.add(dataMapObj);
								objList.setDataMapList(DataMapList);
								ADDM.MapListGeneralSensor.put("ims$$SAPP$$" + rs.getInt("AppCode"), objList);
							}
						}
						rs1.close();

					}
					rs.close();

					// The health status is updated only when the pass finishes without an
					// exception.
					JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_ADDM_RELATIONSHIP_MAPPER, MyConn);

				} catch (Exception ex) {
					Discovery.logger.error("Exception during the Resource creation Thread" + ex.getMessage(), ex);
				} finally {
					DBConnection.closeAll(null, rs, stmt);
					DBConnection.closeAll(null, rs1, stmt1);
					try {
						// The three-minute wait sits in finally, so a failed pass is still
						// followed by a pause before the next attempt.
						Thread.sleep(180000);
					} catch (Exception ex) {
						Discovery.logger.error("Exception during the ADDM Map sleep" + ex.getMessage(), ex);
					}
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception in ADDM Map" + ex.getMessage(), ex);
		} finally {
			DBConnection.closeAll(null, rs, stmt);
			DBConnection.closeAll(MyConn, rs1, stmt1);
		}

	}

	/**
	 * Splits on "|" and then on '$', since StringTokenizer treats each character of "$$$$" as a
	 * delimiter and skips runs of them; "12$$$$8080|13$$$$" gives {12=8080, 13=""}, and an empty
	 * string gives an empty table.
	 */
	private static Hashtable<String, String> parseConfigValue(String confValues) {
		Hashtable<String, String> params = new Hashtable<String, String>();

		StringTokenizer strTokValues = new StringTokenizer(confValues, "|");
		while (strTokValues.hasMoreTokens()) {
			String tokVal = strTokValues.nextToken();
			StringTokenizer SubTok = new StringTokenizer(tokVal, "$$$$");
			// An entry made only of '$' characters, or one splitting into three or more pieces
			// such as a value containing '$', makes the whole result null.
			if (SubTok.countTokens() <= 0 || SubTok.countTokens() > 2) {
				return null;
			}
			String key;
			try {
				key = SubTok.nextToken();
			} catch (NoSuchElementException nse) {
				Discovery.logger.error(
						"In ConfigValue String Param is null fortoken = " + tokVal + "\n" + nse.getMessage(), nse);
				return null;
			}
			String val;
			try {
				val = SubTok.nextToken();
			} catch (NoSuchElementException nse) {
				Discovery.logger.error("Value is empty string for " + tokVal + "\n" + nse.getMessage(), nse);
				val = "";
			}
			params.put(key, val);
		}
		return params;
	}
}
