/*
 * Writes application discovery results for one system into the database. StoreADDMSensorInfo walks
 * a sensor bundle: it marks the first application's rows stale, then upserts one
 * addm_application_details row per reported installation path. For each row it rewrites the
 * key/value data and mapping info, and at the end it gives any row still stale status 2.
 * ResourceCreation upserts one ResourceOperation row and replaces its key/value details. Both
 * methods use a connection the caller passes in, issue no commit or rollback, log exceptions
 * instead of throwing them, and return a fixed value.
 */
package com.brilador.sims.agent.processengine.addm;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ADDM {

	/**
	 * Static, so one map is shared by every ADDM instance. ConcurrentHashMap allows access from
	 * several threads at once but rejects null keys and values.
	 */
	public static Map<String, GeneralSensor> MapListGeneralSensor = new ConcurrentHashMap<String, GeneralSensor>();

	/************************************************************************************************************************************************
	 * Function : StoreADDMSensorInfo Description : Stores the application details, tab data and mapping info of a sensor bundle. Always
	 * returns 1.
	 ******************************************************************************************************************************************/
	public int StoreADDMSensorInfo(Connection conn, SensorBundleInfo SensorBundleInfoObj, int siteId) {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs1 = null;
		// Application ID of the first sensor only. Both the stale-marking at the start and the
		// status 2 sweep at the end use it, so rows of other applications in the bundle are not
		// swept by this method.
		int nAppicationID = -1;
		boolean bFirst = false;
		// Set by the lookup or the insert for each sensor and used by all later writes for that
		// sensor. The key/value block is skipped while it is -1.
		int nDataID = -1;
		// ****************************************************Store all the sensor details *****************************************
		try {
			stmt = conn.createStatement();

			// With an empty sensor list nothing is written, not even the final sweep, and 1 is
			// still returned.
			if (SensorBundleInfoObj.ArraySensorList.size() > 0) {
				for (int nLoopCount = 0; nLoopCount < SensorBundleInfoObj.ArraySensorList.size(); nLoopCount++) // Get each server data one by one
				{
					SensorData ListSensorDetails = SensorBundleInfoObj.ArraySensorList.get(nLoopCount);
					// Mark the existing entries of this application as stale once per bundle
					if (!bFirst) {
						// Resets status and ResourceStatus to 0 on every row of this application
						// on the system, whatever its path, and sets the first sensor's profile
						// list on them. Rows reported below are set back to status 1.
						pstmt = conn.prepareStatement("Update addm_application_details set status = 0 , ProfileID = ?, ResourceStatus = 0  "
								+ " where siteid = ? and SystemID = ? and ApplicationID = ?");
						pstmt.setString(1, ListSensorDetails.getStrProfileList());
						pstmt.setInt(2, siteId);
						pstmt.setInt(3, SensorBundleInfoObj.nSystemID);
						pstmt.setInt(4, ListSensorDetails.getnApplicationID());
						pstmt.execute();
						pstmt.close();

						nAppicationID = ListSensorDetails.getnApplicationID();
						bFirst = true;
					}

					// A row is identified by site, system, application ID and installation path.
					// The same application at two paths therefore gives two rows, each with its
					// own DataID.
					pstmt = conn.prepareStatement("select DataID From addm_application_details " + " where siteid = ? and SystemID = ?"
							+ " and ApplicationID = ? and Installationpath = ?");
					pstmt.setInt(1, siteId);
					pstmt.setInt(2, SensorBundleInfoObj.nSystemID);
					pstmt.setInt(3, ListSensorDetails.getnApplicationID());
					pstmt.setString(4, ListSensorDetails.getStrApplicationInstallationpath());
					rs1 = pstmt.executeQuery();

					if (rs1.next()) {
						nDataID = rs1.getInt("DataID");
						rs1.close();
						pstmt.close();
						// Status 1 marks the row as reported in this bundle, which keeps it out of
						// the status 2 sweep at the end.
						pstmt = conn.prepareStatement("Update addm_application_details set status = 1, ResourceStatus= 0, ProfileID= ? "
								+ "  where siteid = ? and SystemID = ? and DataID = ?");
						pstmt.setString(1, ListSensorDetails.getStrProfileList());
						pstmt.setInt(2, siteId);
						pstmt.setInt(3, SensorBundleInfoObj.nSystemID);
						pstmt.setInt(4, nDataID);
						pstmt.execute();
						pstmt.close();
					}
					else {
						rs1.close();
						pstmt.close();
						String s = "insert into addm_application_details (SiteID, SystemID, ApplicationID,  ApplicationName, status, Installationpath, ProfileID) values (?,?,?,?,1,?,?)";
						// RETURN_GENERATED_KEYS lets the new DataID be read from getGeneratedKeys
						// without a second select.
						pstmt = conn.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
						pstmt.setInt(1, siteId);
						pstmt.setInt(2, SensorBundleInfoObj.nSystemID);
						pstmt.setInt(3, ListSensorDetails.getnApplicationID());
						pstmt.setString(4, ListSensorDetails.getStrApplicationDisplayName());
						pstmt.setString(5, ListSensorDetails.getStrApplicationInstallationpath());
						pstmt.setString(6, ListSensorDetails.getStrProfileList());
						pstmt.execute();
						rs1 = pstmt.getGeneratedKeys();
						if (rs1.next()) {
							nDataID = rs1.getInt(1);
						}
						rs1.close();
						pstmt.close();
					}
					// Old key/value rows of this DataID are deleted before they are rewritten, so
					// a repeated bundle replaces them instead of adding duplicates.
					stmt.execute("Delete from ADDM_Application_details_data where DataID = " + nDataID);

					if (nDataID != -1) {
						for (int nSensorLoopCount = 0; nSensorLoopCount < ListSensorDetails.getSensorTabData().size(); nSensorLoopCount++) {
							SensorKeyData objKeyData = ListSensorDetails.getSensorTabData().get(nSensorLoopCount);

							// A tab entry with no data map is skipped entirely: there is no tab
							// lookup and no row.
							if (objKeyData.getSensorDataMapObj() != null) {
								int nGroupID = objKeyData.getnGroupID();
								int nViewType = objKeyData.getnViewType();
								int nTabID = -1;
								String strTabName = objKeyData.getStrTabName();
								String strColmnName = objKeyData.getStrColumnName();
								String strColmnVal = objKeyData.getStrColumnVal();
								// The lookup filters by name only, so an existing tab of that name
								// is reused whatever its site. When none exists, one is inserted
								// with this site and its TabID is read back by selecting on the
								// name again.
								pstmt = conn.prepareStatement("select TabID from ADDM_TabViewMaster where TabName = ?");
								pstmt.setString(1, strTabName);
								rs1 = pstmt.executeQuery();
								if (rs1.next()) {
									nTabID = rs1.getInt("TabID");
									rs1.close();
								}
								else {
									rs1.close();
									pstmt.close();
									pstmt = conn.prepareStatement(
											"Insert into ADDM_TabViewMaster  (SiteID, TabName, ColumnName, columnval, ViewType) values (?,?,?,?,?)");
									pstmt.setInt(1, siteId);
									pstmt.setString(2, strTabName);
									pstmt.setString(3, strColmnName);
									pstmt.setString(4, strColmnVal);
									pstmt.setInt(5, nViewType);
									pstmt.execute();
									pstmt.close();
									pstmt = conn.prepareStatement("select TabID from ADDM_TabViewMaster where TabName = ?");
									pstmt.setString(1, strTabName);
									rs1 = pstmt.executeQuery();
									if (rs1.next()) {
										nTabID = rs1.getInt("TabID");
									}
									rs1.close();

								}
								pstmt.close();

								// Nothing is inserted when the map is empty or when no TabID was
								// found (still -1).
								if ((objKeyData.getSensorDataMapObj().size() > 0) && (nTabID != -1)) {
									String strQuery = "insert into ADDM_Application_details_data ( SiteID, SystemID, DataID, DisplayTabID, GroupID, KeyName, KeyValue ) values";
									// for every key/value in the list do
									for (int nDataLoop = 0; nDataLoop < objKeyData.getSensorDataMapObj().size(); nDataLoop++) {
										// Adds one seven-placeholder group per map entry,
										// separated by commas with no trailing comma. For example,
										// 3 entries give three groups and 21 parameters.
										strQuery = strQuery + "(?,?,?,?,?,?,?)";

										if (nDataLoop != (objKeyData.getSensorDataMapObj().size() - 1)) {
											strQuery = strQuery + ",";
										}
									}

									pstmt = conn.prepareStatement(strQuery);
									// nParam advances by 7 per entry, so entry k (counting from 0)
									// fills parameters 7k+1 to 7k+7. This must follow the column
									// order of the groups built above.
									int nParam = 1;
									for (int nDataLoop = 0; nDataLoop < objKeyData.getSensorDataMapObj().size(); nDataLoop++) {
										DataMap dtMap = objKeyData.getSensorDataMapObj().get(nDataLoop);
										pstmt.setInt(nParam++, siteId);
										pstmt.setInt(nParam++, SensorBundleInfoObj.getnSystemID());
										pstmt.setInt(nParam++, nDataID);
										pstmt.setInt(nParam++, nTabID);
										pstmt.setInt(nParam++, nGroupID);
										pstmt.setString(nParam++, dtMap.getKey());
										// Each backslash in the value is doubled before binding,
										// so C:\Apps is bound as C:\\Apps. Mapping values below
										// are treated the same way.
										pstmt.setString(nParam++, dtMap.getValue().replace("\\", "\\\\"));
									}
									pstmt.execute();
									pstmt.close();
								}
							}
						}
					}

					// Mapping rows of this DataID are replaced wholesale. All of them are deleted,
					// then one row is inserted per dependent entry. With a null dependent list the
					// delete still runs and nothing is added back.
					stmt.execute("delete from ADDM_MappingInfo where siteid = " + siteId + " and SystemID = "
							+ SensorBundleInfoObj.nSystemID + " and DataID = " + nDataID);
					if (ListSensorDetails.getDepentInfo() != null) {
						for (int nSensorLoopCount = 0; nSensorLoopCount < ListSensorDetails.getDepentInfo().size(); nSensorLoopCount++) {
							DependentInfo deptInfo = ListSensorDetails.getDepentInfo().get(nSensorLoopCount);

							pstmt = conn.prepareStatement(
									"insert into ADDM_MappingInfo (SiteID, SystemID, DataID,  KeyName, KeyValue, GroupID) values (?,?,?,?,?,?)");
							pstmt.setInt(1, siteId);
							pstmt.setInt(2, SensorBundleInfoObj.nSystemID);
							pstmt.setInt(3, nDataID);
							pstmt.setString(4, deptInfo.getStrMapKeyName());
							pstmt.setString(5, deptInfo.getStrMapKeyValue().replace("\\", "\\\\"));
							pstmt.setInt(6, deptInfo.getnGroupID());
							pstmt.execute();
							pstmt.close();

						}
					}
				}// end of for loop (nLoopCount)
				// Rows of the first application still at status 0 were not reported in this
				// bundle, so they get status 2. For example, with stored paths A and B and a
				// bundle that reports only A, A ends at status 1 and B at status 2.
				stmt.execute(
						"update addm_application_details set status =2 where  siteid = " + siteId + " and SystemID = " +
								SensorBundleInfoObj.nSystemID + " and ApplicationID = " + nAppicationID + " and status = 0");

			}
		}
		catch (Exception ex) {
			// An exception stops the remaining sensors. Writes that already ran are not undone
			// here.
			Discovery.logger.error("Exception during StoreADDMSensorInfo " + ex.getMessage(), ex);

			}
		finally {
			// Null goes in the connection slot, so only the last rs1, stmt and pstmt are handed to
			// closeAll, even after an exception.
			DBConnection.closeAll(null, rs1, stmt);
			DBConnection.closeAll(null, null, pstmt);
			}
		// Returns 1 whether or not the store succeeded.
		return 1;
	}

	/************************************************************************************************************************************************
	 * Function : ResourceCreation Description : Creates or refreshes a resource operation and stores its key/value details. Always
	 * returns 0.
	 ******************************************************************************************************************************************/
	public static int ResourceCreation(Connection conn, int nSystemID, int nDataID, String StrResourceName, int nAppCode, int npollerID,
			Hashtable MapList, int siteId, int nProfileID) {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strTemp = "";
		try {
			stmt = conn.createStatement();
			int nResourceOperationID = -1;
			// Stays -1 when the setting row is absent. Only a value greater than 0 adds the
			// profile ID row below.
			int nThirdPartyVaultStatus = -1;

			rs = stmt.executeQuery(
					"select settingValue from configsettings where settingkey='PASSWORDVAULT_INTEGRATION'");
			if (rs.next()) {
				// A non-numeric setting throws NumberFormatException. The catch logs it and
				// returns 0 before ResourceOperation is touched.
				nThirdPartyVaultStatus = Integer.parseInt(rs.getString("settingValue"));
				rs.close();
			}
			else {
				Discovery.logger.info("ThirdPartyVault is Not Enabled....");
				rs.close();
			}

			pstmt = conn.prepareStatement("select  ResourceOperationID from ResourceOperation where siteid = ? and SystemID = ?"
					+ " and ResourceName = ? and DataID = ?");
			pstmt.setInt(1, siteId);
			pstmt.setInt(2, nSystemID);
			pstmt.setString(3, StrResourceName);
			pstmt.setInt(4, nDataID);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				nResourceOperationID = rs.getInt("ResourceOperationID");
				rs.close();
				pstmt.close();
				// An existing operation is reset to status 0 with the current time, and all its
				// detail rows are deleted so the inserts below replace them.
				pstmt = conn.prepareStatement("update ResourceOperation set status = 0, TimePeriod = now() where siteid = ? and SystemID = ?"
						+ " and ResourceName = ? and DataID = ?");
				pstmt.setInt(1, siteId);
				pstmt.setInt(2, nSystemID);
				pstmt.setString(3, StrResourceName);
				pstmt.setInt(4, nDataID);
				pstmt.execute();
				pstmt.close();
				stmt.execute(
						"delete from ResourceOperationdetails where siteid =" + siteId + " and SystemID = " + nSystemID
								+ " and ResourceOperationID =" + nResourceOperationID);

			}
			else {
				rs.close();
				pstmt.close();
				// New operations are stored with ResourceType 1, nAppCode as SensorID and status
				// 0.
				strTemp = "insert into ResourceOperation (SiteID, SystemID, DataID, ResourceName, ResourceType, SensorID, PollerID, Status) values(";
				strTemp = strTemp + "?,?,?,?,1,?,?,0)";
				pstmt = conn.prepareStatement(strTemp, Statement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1, siteId);
				pstmt.setInt(2, nSystemID);
				pstmt.setInt(3, nDataID);
				pstmt.setString(4, StrResourceName);
				pstmt.setInt(5, nAppCode);
				pstmt.setInt(6, npollerID);
				pstmt.execute();
				rs = pstmt.getGeneratedKeys();
				if (rs.next()) {
					nResourceOperationID = rs.getInt(1);
				}
				rs.close();
				pstmt.close();
			}

			// Stays -1 when no generated key came back, and then no detail rows are written.
			if (nResourceOperationID > 0) {
				strTemp = "insert into ResourceOperationdetails (SiteID, SystemID, ResourceOperationID, `Key`, Value) values  ";
				// Adding the Profile ID as Key/Value in the ResouceoperationTable
				if (nThirdPartyVaultStatus > 0) {
					strTemp = strTemp + "(" + DBConnection.nSiteID + "," + nSystemID + "," + nResourceOperationID + ",'"
							+ "__PROFILE_ID__" + "','" + String.valueOf(nProfileID) + "')";
					stmt.execute(strTemp);
				}
				// Restarting the string keeps the profile row, which has already run, out of the
				// batch insert below.
				strTemp = "insert into ResourceOperationdetails (SiteID, SystemID, ResourceOperationID, `Key`, Value) values  ";
				Iterator<Map.Entry<String, String>> it = MapList.entrySet().iterator();
				List<String> listValues = new ArrayList<String>();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					// Entries with an empty key are removed from the caller's MapList through the
					// iterator and get no row.
					if (entry.getKey() == null || entry.getKey().length() == 0) {
						it.remove();
						continue;
					}

					// Site, system and operation ID are written in as numbers, while the key and
					// value are bound. Each group ends with a comma, so two entries give
					// "(s,sys,id,?,?),(s,sys,id,?,?)," before trimming.
					strTemp = strTemp + "(" + siteId + "," + nSystemID + "," + nResourceOperationID + ","
							+ "?,?)" + ",";
					listValues.add(entry.getKey());
					listValues.add(entry.getValue());
				}

				if (!listValues.isEmpty()) {
					// substring drops the trailing comma. listValues alternates key and value, so
					// entry k binds parameters 2k+1 and 2k+2, in the same order as the groups.
					pstmt = conn.prepareStatement(strTemp.substring(0, strTemp.length() - 1));
					for (int nParam = 0; nParam < listValues.size(); nParam++) {
						pstmt.setString(nParam + 1, listValues.get(nParam));
					}
					pstmt.execute();
					pstmt.close();
				}
			}
		}
		catch (Exception ex) {
			Discovery.logger.error("Exception during the ResouceCreation " + ex.getMessage(), ex);
			// This is the same value as on success, so the result does not show whether the
			// resource was stored.
			return 0;
			}
		finally {
			DBConnection.closeAll(null, rs, stmt);
			DBConnection.closeAll(null, null, pstmt);
		}
		return 0;
		}
}
