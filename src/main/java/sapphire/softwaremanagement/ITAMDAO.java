/*
 * Reads and writes one tenant's configuration, profile, job and audit tables through JDBC, with
 * every method except getPatchSystemIDs opening its own connection via
 * connection().getConnection(telantName). Most methods catch and log errors and then return a
 * default such as "0", "" or 0 instead of throwing. Each write runs a prepared statement locally
 * and then passes a literal-value copy of the same SQL to sapphireObj.replicateConfigData,
 * together with a site ID or "All", and escapeSql protects the quoted text in that copy.
 * populateJobsMaster returns the generated SchedularID and populateJobsMasterDetail returns a
 * TaskID, and later calls read both values back from their input maps under those keys.
 */
package sapphire.softwaremanagement;

import IMSPackage.connection;

import SyroTra.PatchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringJoiner;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;

/**
 * Each instance holds one Sapphire helper and one scratch query string, and every call made on
 * that instance shares both fields.
 */
public class ITAMDAO {

	/**
	 * Each main catch block writes the exception message and then every stack frame to this logger
	 * as separate error lines.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");
	/**
	 * Every write method calls replicateConfigData on this helper, and only after its local
	 * statement has succeeded.
	 */
	Sapphire sapphireObj = new Sapphire();
	/**
	 * Holds the last replication text built by setSettingValue; no other method in this class
	 * reads or writes it.
	 */
	String queryString = "";

	/**
	 * Makes a value fit inside a double-quoted SQL literal in the replicated text. Backslashes are
	 * doubled before quotes are escaped; the reverse order would also double the backslash just
	 * added in front of each quote. For example, a"b\ becomes a\"b\\. A null value comes back as
	 * null, and string concatenation then writes it as the word null.
	 */
	private String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * @return siteID[profileIDs]
	 */
	public HashMap siteIDAndProfileIDSeparator(String profileIDs) {
		// Splits a comma list of siteID$profileID pairs into a map from site ID to that site's
		// profile IDs, keeping input order within each site. For example, "1$10,1$11,2$5" gives
		// {1=[10, 11], 2=[5]}. A null input, a non-numeric site ID or an entry without "$" throws
		// inside the try, so the error is logged and the map keeps only the entries parsed before
		// it. Duplicate pairs are stored twice.
		HashMap<Integer, ArrayList<String>> siteIDProfileID = new HashMap<Integer, ArrayList<String>>();
		try {
			String[] profileIDArry = profileIDs.split(",");

			for (int nLoop = 0; nLoop < profileIDArry.length; nLoop++) {
				String strIn = profileIDArry[nLoop];
				// The text before the first "$" must parse as an integer. Index 1 below is the
				// text after that "$", and anything after a second "$" is dropped.
				Integer nSiteID = Integer.parseInt(strIn.split("\\$")[0]);
				if (siteIDProfileID.containsKey(nSiteID)) {
					ArrayList<String> siteProfileIDs = siteIDProfileID.get(nSiteID);
					siteProfileIDs.add(strIn.split("\\$")[1]);
					siteIDProfileID.put(nSiteID, siteProfileIDs);
				} else {
					ArrayList<String> siteProfileIDs = new ArrayList<String>();
					siteProfileIDs.add(strIn.split("\\$")[1]);
					siteIDProfileID.put(nSiteID, siteProfileIDs);
				}
			}
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(siteIDAndProfileIDSeparator) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		}
		return siteIDProfileID;
	}

	/**
	 * This Method to delete profileIDs in iMS profile tables
	 * from imsprofilevalues
	 * and imsprofilemaster
	 * 
	 * @param profileIDs
	 * @param telantName
	 * @return boolean
	 */
	public boolean deleteIMSProfileIDs(String profileIDs, String telantName) {
		// status is overwritten by each delete, so the returned flag reflects only the
		// imsprofilemaster delete for the last site the key set yields. An empty map or a failure
		// before any delete leaves status at 0, and the method returns false.
		Connection conn = null;
		PreparedStatement pst = null;
		int status = 0;
		try {
			conn = new connection().getConnection(telantName);

			HashMap<Integer, ArrayList<String>> sitePolicy = siteIDAndProfileIDSeparator(profileIDs);
			Set<Integer> keys = sitePolicy.keySet();
			for (Integer key : keys) {

				// The blacklist timestamp is updated locally and replicated once per site inside
				// the loop, before that site's rows are deleted.
				pst = conn
						.prepareStatement("UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"BLACKLIST_PROFILE_LAST_UPDATED_TIME\"");
				pst.executeUpdate();
				pst.close();
				String query = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"BLACKLIST_PROFILE_LAST_UPDATED_TIME\"";
				sapphireObj.replicateConfigData(key + "", query, telantName);

				// ArrayList.toString gives "[10, 11]", and stripping the brackets and spaces
				// leaves "10,11". find_in_set matches each row's profileid against that list, and
				// the same text is spliced into the replicated IN list.
				String profileid = sitePolicy.get(key).toString()
						.replace("[", "").replace("]", "").replaceAll(" ", "");
				query = "delete from imsprofilevalues where profileid in("
						+ profileid + ") and siteid in(" + key + ")";

				// Value rows are deleted first and master rows second, and each delete is
				// replicated right after it runs. A failure at any step ends the loop, so every
				// later statement is neither run nor replicated.
				pst = conn
						.prepareStatement("delete from imsprofilevalues where find_in_set(profileid, ?) and find_in_set(siteid, ?)");
				pst.setString(1, profileid);
				pst.setInt(2, key);
				status = pst.executeUpdate();
				pst.close();

				sapphireObj.replicateConfigData(key + "", query, telantName);
				query = "delete from imsprofilemaster where profileid in("
						+ profileid + ") and siteid in(" + key + ")";

				pst = conn
						.prepareStatement("delete from imsprofilemaster where find_in_set(profileid, ?) and find_in_set(siteid, ?)");
				pst.setString(1, profileid);
				pst.setInt(2, key);
				status = pst.executeUpdate();
				pst.close();

				sapphireObj.replicateConfigData(key + "", query, telantName);
			}
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(deleteIMSProfileIDs) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(deleteIMSProfileIDs) ****** " +
								e1.getMessage());
			}
		}
		if (status > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This Method to get setting value from configsetting table
	 * 
	 * @param settingKey
	 * @param telantName
	 * @return string
	 */
	public String getSettingvalue(String settingKey, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// The default "0" is returned when the key has no row or the query fails. A SQL NULL in
		// the column gives null instead.
		String settingValue = "0";

		try {
			conn = new connection().getConnection(telantName);
			pst = conn
					.prepareStatement("SELECT SettingValue FROM ConfigSettings where SettingKey=?");
			pst.setString(1, settingKey);
			rs = pst.executeQuery();
			if (rs.next()) {
				settingValue = rs.getString(1);
			}
			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getSettingvalue) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getSettingvalue) ****** " +
								e1.getMessage());
			}
		}
		return settingValue;
	}

	/**
	 * Update a setting value in configsettings and replicate it to all sites
	 * 
	 * @param settingValue
	 * @param SettingKey
	 * @param telantName
	 */
	public void setSettingValue(String settingValue, String SettingKey,
			String telantName) {
		// The local update binds both values as parameters, while the replicated copy embeds them
		// as escaped, double-quoted literals. Replication goes to "All" and only runs once the
		// local update has succeeded.
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = new connection().getConnection(telantName);
			queryString = "update configsettings set SettingValue=\""
					+ escapeSql(settingValue) + "\" where SettingKEY=\"" + escapeSql(SettingKey)
					+ "\"";
			pst = conn
					.prepareStatement("Update configsettings set settingvalue=? where SettingKey=?");
			pst.setString(1, settingValue);
			pst.setString(2, SettingKey);
			pst.executeUpdate();
			pst.close();
			sapphireObj.replicateConfigData("All", queryString, telantName);
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(setSettingValue) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(setSettingValue) ****** " +
								e1.getMessage());
			}
		}
	}

	/**
	 * Returns the comma separated profile values of the given column
	 * 
	 * @param profileID
	 * @param siteID
	 * @param columnID
	 * @param telantName
	 * @return string
	 */
	public String getHostProfileIDs(String profileID, String siteID,
			String columnID, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Returns the profilevalues of every matching row joined by commas, or "" when nothing
		// matches. profileID and siteID are themselves comma lists matched with find_in_set, so
		// "10,11" and "1" select both profiles on site 1. While the result is still empty, an
		// empty value keeps it empty, and the next value is then taken without a leading comma.
		String hostProfileIds = "";

		try {
			conn = new connection().getConnection(telantName);
			pst = conn
					.prepareStatement("select profilevalues from imsprofilevalues where find_in_set(profileid, ?) and find_in_set(siteid,?) and columnid=?");
			pst.setString(1, profileID);
			pst.setString(2, siteID);
			pst.setString(3, columnID);
			rs = pst.executeQuery();
			while (rs.next()) {
				if (hostProfileIds.equals("")) {
					hostProfileIds = rs.getString(1);
				} else {
					hostProfileIds += "," + rs.getString(1);
				}
			}
			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getHostProfileIDs) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getHostProfileIDs) ****** " +
								e1.getMessage());
			}
		}
		return hostProfileIds;
	}


	/**
	 * Expands each selected location ID through the database function GetSubLocationIDs and
	 * returns the union, with duplicates dropped and first-seen order kept. Single quotes are
	 * stripped first, so "'1','2'" becomes 1 and 2; if the function returns "1,3" and then "2,3",
	 * the result is "1,3,2". The builder is filled only after every query has run, so any error,
	 * including a NULL function result, returns it empty.
	 */
	public StringBuilder getSubLocationIDs(String selectedLocationIDs,
			String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();

		try {
			conn = new connection().getConnection(telantName);
			String lID = selectedLocationIDs.replace("'", "");
			ArrayList aLIDS = new ArrayList();
			String[] splitLID = lID.split(",");

			// One prepared statement is reused for every ID, and each result set is closed before
			// the next execution.
			pst = conn.prepareStatement("select GetSubLocationIDs(?)");
			for (int i = 0; i < splitLID.length; i++) {
				pst.setString(1, splitLID[i]);

				rs = pst.executeQuery();
				if (rs.next()) {
					String[] dLIDS = rs.getString(1).split(",");
					for (int j = 0; j < dLIDS.length; j++) {
						// Exact string equality decides duplicates, so "3" and " 3" count as
						// different IDs.
						if (!(aLIDS.contains(dLIDS[j]))) {
							aLIDS.add(dLIDS[j]);
						}
					}
				}
				rs.close();
			}
			pst.close();

			int count = 0;
			// Joining by hand yields "a,b,c" with no trailing comma, and an empty list leaves the
			// builder empty.
			for (Object o : aLIDS) {
				if (count != 0)
					sb.append(",");
				sb.append(o.toString());
				count++;
			}
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getSubLocationIDs) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getSubLocationIDs) ****** " +
								e1.getMessage());
			}
		}
		return sb;
	}

	/**
	 * Inserts one JobsMaster row in a transaction and returns its generated key as the scheduler
	 * ID, or 0 after a rollback on any failure. All 23 values are bound as strings taken from the
	 * map, so a missing key binds SQL NULL.
	 */
	public int populateJobsMaster(HashMap data, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		HashMap<String, String> jobsMasterData = data;
		int schedularID = 0;
		try {
			conn = new connection().getConnection(telantName);
			// Auto-commit is off so the insert can still be rolled back if building or replicating
			// the copy fails. Commit happens only after replicateConfigData returns.
			conn.setAutoCommit(false);

			pst = conn
					.prepareStatement(
							"insert into JobsMaster(SiteID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType, NotifyID, IsTask, AutomationParamID, AutomationID, AutomationBranchID, IsDynamicDiscoveryRule, ModuleType, MaxRetryCount, JobRetryTimeInterval, IsEnabled, UserID, SelectedSites) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, jobsMasterData.get("SiteID"));
			pst.setString(2, jobsMasterData.get("JobName"));
			pst.setString(3, jobsMasterData.get("JobDescription"));
			pst.setString(4, jobsMasterData.get("JobPriority"));
			pst.setString(5, jobsMasterData.get("JobScheduledType"));
			pst.setString(6, jobsMasterData.get("ScheduledTime"));
			pst.setString(7, jobsMasterData.get("LastSubmittedTime"));
			pst.setString(8, jobsMasterData.get("SchedularInfoID"));
			pst.setString(9, jobsMasterData.get("IsDeletionAllowed"));
			pst.setString(10, jobsMasterData.get("IsVisible"));
			pst.setString(11, jobsMasterData.get("JobConfigType"));
			pst.setString(12, jobsMasterData.get("NotifyID"));
			pst.setString(13, jobsMasterData.get("IsTask"));
			pst.setString(14, jobsMasterData.get("AutomationParamID"));
			pst.setString(15, jobsMasterData.get("AutomationID"));
			pst.setString(16, jobsMasterData.get("AutomationBranchID"));
			pst.setString(17, jobsMasterData.get("IsDynamicDiscoveryRule"));
			pst.setString(18, jobsMasterData.get("ModuleType"));
			pst.setString(19, jobsMasterData.get("MaxRetryCount"));
			pst.setString(20, jobsMasterData.get("JobRetryTimeInterval"));
			pst.setString(21, jobsMasterData.get("IsEnabled"));
			pst.setString(22, jobsMasterData.get("UserID"));
			pst.setString(23, jobsMasterData.get("SelectedSites"));
			pst.executeUpdate();

			// The key is read back so the replicated insert can carry it as an explicit
			// SchedularID column. If no key is returned, nothing is replicated, the insert is
			// still committed, and 0 is returned.
			rs = pst.getGeneratedKeys();
			if (rs.next()) {
				schedularID = rs.getInt(1);

				// Only JobName and JobDescription pass through escapeSql. ScheduledTime,
				// LastSubmittedTime and SelectedSites are quoted as given, and all other values
				// are written bare, so a missing one appears as the word null.
				String query = "insert into JobsMaster(SiteID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType, NotifyID, IsTask, AutomationParamID, AutomationID, AutomationBranchID, IsDynamicDiscoveryRule, ModuleType, MaxRetryCount, JobRetryTimeInterval, IsEnabled, UserID, SelectedSites, SchedularID) values("
						+ jobsMasterData.get("SiteID")
						+ ",\""
						+ escapeSql(jobsMasterData.get("JobName"))
						+ "\","
						+ "\""
						+ escapeSql(jobsMasterData.get("JobDescription"))
						+ "\","
						+ jobsMasterData.get("JobPriority")
						+ ","
						+ jobsMasterData.get("JobScheduledType")
						+ ","
						+ "\""
						+ jobsMasterData.get("ScheduledTime")
						+ "\","
						+ "\""
						+ jobsMasterData.get("LastSubmittedTime")
						+ "\","
						+ jobsMasterData.get("SchedularInfoID")
						+ ","
						+ jobsMasterData.get("IsDeletionAllowed")
						+ ","
						+ jobsMasterData.get("IsVisible")
						+ ","
						+ jobsMasterData.get("JobConfigType")
						+ ","
						+ jobsMasterData.get("NotifyID")
						+ ","
						+ jobsMasterData.get("IsTask")
						+ ","
						+ jobsMasterData.get("AutomationParamID")
						+ ","
						+ jobsMasterData.get("AutomationID")
						+ ","
						+ jobsMasterData.get("AutomationBranchID")
						+ ","
						+ jobsMasterData.get("IsDynamicDiscoveryRule")
						+ ","
						+ jobsMasterData.get("ModuleType")
						+ ","
						+ jobsMasterData.get("MaxRetryCount")
						+ ","
						+ jobsMasterData.get("JobRetryTimeInterval")
						+ ","
						+ jobsMasterData.get("IsEnabled")
						+ ","
						+ jobsMasterData.get("UserID")
						+ ","
						+ "\""
						+ jobsMasterData.get("SelectedSites")
						+ "\"" + "," + schedularID + ")";
				sapphireObj.replicateConfigData(
						jobsMasterData.get("SiteID"), query, telantName);
			}

			rs.close();
			pst.close();

			conn.commit();
		} catch (Exception e) {
			// Reset so the caller never receives the key of a row that was rolled back.
			schedularID = 0;
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					logger.error("In ITAMDAO.java(populateJobsMaster) connection rollback error ***** " +
									ex.getMessage());
				}
			}
			logger.error("In ITAMDAO.java(populateJobsMaster) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(populateJobsMaster) ****** " +
								e1.getMessage());
			}
		}
		return schedularID;
	}

	/**
	 * Follows the same transaction and replication pattern as populateJobsMaster for one
	 * jobsMasterDetail row. It returns the generated TaskID, or 0 on failure, which is the kind of
	 * value populateJobsMasterLookup reads under its TaskID key.
	 */
	public int populateJobsMasterDetail(HashMap data, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		HashMap<String, String> jobsMasterDetailData = data;
		int taskID = 0;
		try {
			conn = new connection().getConnection(telantName);
			conn.setAutoCommit(false);

			pst = conn
					.prepareStatement(
							"insert into jobsMasterDetail(SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey, IsScheduled, Criteria, CriteriaValue, IsAutomaticTaggingRequired) values(?,?,?,?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, jobsMasterDetailData.get("SiteID"));
			pst.setString(2, jobsMasterDetailData.get("SchedularID"));
			pst.setString(3, jobsMasterDetailData.get("JobTypeID"));
			pst.setString(4, jobsMasterDetailData.get("SystemID"));
			pst.setString(5, jobsMasterDetailData.get("CredentialProfileID"));
			pst.setString(6, jobsMasterDetailData.get("UniqueKey"));
			pst.setString(7, jobsMasterDetailData.get("IsScheduled"));
			pst.setString(8, jobsMasterDetailData.get("Criteria"));
			pst.setString(9, jobsMasterDetailData.get("CriteriaValue"));
			pst.setString(10, jobsMasterDetailData.get("IsAutomaticTaggingRequired"));
			pst.executeUpdate();

			rs = pst.getGeneratedKeys();
			if (rs.next()) {
				taskID = rs.getInt(1);

				// Only UniqueKey is quoted and escaped; Criteria and CriteriaValue are written
				// bare without quotes, like the ID fields. The generated TaskID is appended as the
				// final column.
				String query = "insert into jobsMasterDetail(SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey, IsScheduled, Criteria, CriteriaValue, IsAutomaticTaggingRequired,TaskID) values("
						+ jobsMasterDetailData.get("SiteID")
						+ ","
						+ jobsMasterDetailData.get("SchedularID")
						+ ","
						+ jobsMasterDetailData.get("JobTypeID")
						+ ","
						+ jobsMasterDetailData.get("SystemID")
						+ ","
						+ jobsMasterDetailData.get("CredentialProfileID")
						+ ","
						+ "\""
						+ escapeSql(jobsMasterDetailData.get("UniqueKey"))
						+ "\""
						+ ","
						+ jobsMasterDetailData.get("IsScheduled")
						+ ","
						+ jobsMasterDetailData.get("Criteria")
						+ ","
						+ jobsMasterDetailData.get("CriteriaValue")
						+ ","
						+ jobsMasterDetailData.get("IsAutomaticTaggingRequired")
						+ "," + taskID + ")";
				sapphireObj.replicateConfigData(jobsMasterDetailData.get("SiteID"), query, telantName);
			}

			rs.close();
			pst.close();

			// Commit follows replication, so a replication error rolls back the local insert as
			// well.
			conn.commit();
		} catch (Exception e) {
			taskID = 0;
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					logger.error("In ITAMDAO.java(populateJobsMasterDetail) connection rollback error ***** " +
									ex.getMessage());
				}
			}
			logger.error("In ITAMDAO.java(populateJobsMasterDetail) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(populateJobsMasterDetail) ****** " +
								e1.getMessage());
			}
		}
		return taskID;
	}

	/**
	 * Inserts one jobsMasterLookup row with no generated key and replicates a literal copy in
	 * which only JobParamValue is quoted and escaped. It commits after replication, and any
	 * failure rolls back and is only logged.
	 */
	public void populateJobsMasterLookup(HashMap data, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		HashMap<String, String> jobsMasterLookupData = data;
		try {
			conn = new connection().getConnection(telantName);
			conn.setAutoCommit(false);

			pst = conn
					.prepareStatement("insert into jobsMasterLookup(SiteID, SchedularID, JobParamID, JobParamValue, TaskID) values(?,?,?,?,?)");
			pst.setString(1, jobsMasterLookupData.get("SiteID"));
			pst.setString(2, jobsMasterLookupData.get("SchedularID"));
			pst.setString(3, jobsMasterLookupData.get("JobParamID"));
			pst.setString(4, jobsMasterLookupData.get("JobParamValue"));
			pst.setString(5, jobsMasterLookupData.get("TaskID"));
			pst.executeUpdate();
			pst.close();

			String query = "insert into jobsMasterLookup(SiteID, SchedularID, JobParamID, JobParamValue, TaskID) values("
					+ jobsMasterLookupData.get("SiteID")
					+ ","
					+ jobsMasterLookupData.get("SchedularID")
					+ ","
					+ jobsMasterLookupData.get("JobParamID")
					+ ","
					+ "\""
					+ escapeSql(jobsMasterLookupData.get("JobParamValue")) + "\"" + ","
					+ jobsMasterLookupData.get("TaskID") + ")";
			sapphireObj.replicateConfigData(
					jobsMasterLookupData.get("SiteID"), query, telantName);

			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					logger.error("In ITAMDAO.java(populateJobsMasterLookup) connection rollback error ***** " +
									ex.getMessage());
				}
			}
			logger.error("In ITAMDAO.java(populateJobsMasterLookup) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(populateJobsMasterLookup) ****** " +
								e1.getMessage());
			}
		}
	}


	/**
	 * Returns the data collection type for the system at the site only when it is a managed node
	 * (managenode=1). It returns "" when the system is absent or unmanaged, or when the query
	 * fails.
	 */
	public String getDataCollectionType(String siteID, String systemID,
			String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String dataCollectionType = "";

		try {
			conn = new connection().getConnection(telantName);
			pst = conn
					.prepareStatement("select datacollectiontype from inventorymaster where siteid=? and systemid=? and managenode=1");
			pst.setString(1, siteID);
			pst.setString(2, systemID);
			rs = pst.executeQuery();
			if (rs.next()) {
				dataCollectionType = rs.getString(1);
			}
			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getDataCollectionType) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getDataCollectionType) ****** " +
								e1.getMessage());
			}
		}
		return dataCollectionType;
	}


	/**
	 * Returns the comma list of system IDs to patch for the site and the logged-in user, or "0"
	 * when none match or anything fails. The connection belongs to the caller and is not closed
	 * here. The session must be non-null, because LOGGEDUSERID is read before the try and an
	 * exception there reaches the caller.
	 */
	public String getPatchSystemIDs(String siteID, String systemType, HttpSession session, Connection conn) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringJoiner str_inclusion_list = new StringJoiner(",");
		StringJoiner str_exclusion_list = new StringJoiner(",");
		StringJoiner str_critical_list = new StringJoiner(",");
		String inclusionSystemIDs = "";
		String exclusionSystemIDs = "";
		String criticalSystemIDs = "";
		String systemsToInclude = "0";
		String profilevalues = "";
		int columnID = 0;
		PatchUtil PUtil = new PatchUtil();
		String loggedUserID = (String) session.getAttribute("LOGGEDUSERID");

		try {
			// Profile rows of table 15 for the site are sorted into three lists by ColumnID. A
			// NULL Profilevalues throws on isEmpty, and the method then returns "0".
			pst = conn.prepareStatement("select ipv.ColumnID,ipv.Profilevalues FROM imsprofilemaster ipm " +
						"INNER JOIN imsprofilevalues ipv ON ipm.siteid=ipv.siteid AND ipm.profileid=ipv.profileid " +
						"WHERE ipm.tableid=15 AND ipm.siteid=?");
			pst.setString(1, siteID);
			rs = pst.executeQuery();
			while (rs.next()) {
				profilevalues = rs.getString("Profilevalues");
				columnID = rs.getInt("ColumnID");

				if (columnID == 69 && !profilevalues.isEmpty())// Inclusion Systems
				{
					str_inclusion_list.add(profilevalues.trim());
				}

				if (columnID == 70 && !profilevalues.isEmpty())// Exclusion Systems
				{
					str_exclusion_list.add(profilevalues.trim());
				}

				if (columnID == 71 && !profilevalues.isEmpty())// Critical Systems
				{
					str_critical_list.add(profilevalues.trim());
				}
			}
			rs.close();
			pst.close();
			// Each empty list becomes "0", so PatchUtil always receives a non-empty list.
			if (str_inclusion_list.toString().isEmpty()) {
				str_inclusion_list.add("0");
			}
			if (str_exclusion_list.toString().isEmpty()) {
				str_exclusion_list.add("0");
			}
			if (str_critical_list.toString().isEmpty()) {
				str_critical_list.add("0");
			}
			// Resolve inclusion, exclusion and critical systemIDs from the imsprofilevalues lists
			inclusionSystemIDs = PUtil.getInclustionList(new Integer(siteID), str_inclusion_list.toString(), conn);
			exclusionSystemIDs = PUtil.getExclutionList(new Integer(siteID), str_exclusion_list.toString(), conn);
			criticalSystemIDs = PUtil.getCriticalList(new Integer(siteID), str_critical_list.toString(), conn);
			// Raises the group_concat length limit for this session so a long ID list is not cut
			// short at the server default. The setting stays on the caller's connection after this
			// method returns.
			pst = conn.prepareStatement("SET SESSION GROUP_CONCAT_MAX_LEN= 4294967295");
			pst.executeUpdate();
			pst.close();

			// Example with inclusion 1,2,3, critical 2 and exclusion 3: "Critical" selects 2,
			// "Normal" selects 1, and any other type selects 1,2, with case ignored when matching.
			// Every branch also requires a managed node with datacollectiontype 1 and a
			// bsmrolebasedsystem_info row for this user with custompoller 2 and rootid 0. A null
			// systemType throws and yields "0".
			if (systemType.equalsIgnoreCase("Critical")) { 
				pst = conn
						.prepareStatement("select group_concat(i.systemid) from inventorymaster i "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
								+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
								+ "where i.siteid=? and i.systemid in ("
								+ criticalSystemIDs + ") and i.systemid not in ("
								+ exclusionSystemIDs + ") and i.managenode=1 and "
								+ "i.datacollectiontype=1");
				pst.setString(1, loggedUserID);
				pst.setString(2, siteID);
			} else if (systemType.equalsIgnoreCase("Normal")) {
				pst = conn.prepareStatement("select group_concat(i.systemid) from inventorymaster i "
						+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
						+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
						+ "where i.siteid=?  and i.systemid in (" + 
						inclusionSystemIDs + ")  and i.systemid not in (" + criticalSystemIDs + ")  and i.systemid not in ("
						+ exclusionSystemIDs + ")  and i.managenode=1 and "
						+ "i.datacollectiontype=1");
				pst.setString(1, loggedUserID);
				pst.setString(2, siteID);
			} else {
				pst = conn.prepareStatement("select group_concat(i.systemid) from inventorymaster i "
						+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
						+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
						+ "where i.siteid=?  and  i.systemid in ("
						+ inclusionSystemIDs + "," + criticalSystemIDs
						+ ") and i.systemid not in (" + exclusionSystemIDs
						+ ") and i.managenode=1 and "
						+ "i.datacollectiontype=1");
				pst.setString(1, loggedUserID);
				pst.setString(2, siteID);
			}

			rs = pst.executeQuery();
			// group_concat returns one row even when nothing matches, holding NULL, and both NULL
			// and blank results map to "0".
			if (rs.next()) {
				if (rs.getString(1) != null
						&& !(rs.getString(1).trim().equals(""))) {
					systemsToInclude = rs.getString(1);
				} else {
					systemsToInclude = "0";
				}
			}
			else
			{
				systemsToInclude = "0";
			}

			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getPatchSystemIDs) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getPatchSystemIDs) ****** " +
								e1.getMessage());
			}
		}
		return systemsToInclude;
	}


	/**
	 * Looks up the question text by ID and returns it translated through i18n.tr. It returns ""
	 * when no row is found or when the lookup or translation throws.
	 */
	public String getQuestion(String Qid, I18n i18n, String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String question = "";

		try {
			conn = new connection().getConnection(telantName);
			pst = conn
					.prepareStatement("SELECT question FROM questionmaster WHERE questionid = ?");
			pst.setString(1, Qid);
			rs = pst.executeQuery();
			if (rs.next()) {
				question = i18n.tr(rs.getString(1));
			}
			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("In ITAMDAO.java(getQuestion) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				logger.info("In finally catch of ITAMDAO.java(getQuestion) ****** " +
								e1.getMessage());
			}
		}
		return question;
	}

	/**
	 * Inserts an audit row stamped with now() and replicates a copy that carries the generated
	 * AuditID. The replicated text also contains now(), so its SubmissionTime is taken when the
	 * copy runs rather than copied from the local row. Only SQLException is caught, so a runtime
	 * error such as a null JobOwner skips the explicit rollback and logging. That error reaches
	 * the caller after the finally block closes the result set, statement and connection.
	 */
	public void populateAutomationTask_AuditMaster(HashMap data,
			String telantName) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		HashMap<String, String> automationTaskAuditMaster = data;
		try {
			conn = new connection().getConnection(telantName);
			conn.setAutoCommit(false);

			pst = conn
					.prepareStatement(
							"insert into AutomationTask_AuditMaster(SiteID,SchedularId,JobTypeID,JobName,JobOwner,IPAddress,SubmissionTime,userid) values(?,?,?,?,?,?,now(),?)",
							Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, automationTaskAuditMaster.get("SiteID"));
			pst.setString(2, automationTaskAuditMaster.get("SchedularId"));
			pst.setString(3, automationTaskAuditMaster.get("JobTypeID"));
			pst.setString(4, automationTaskAuditMaster.get("JobName"));
			pst.setString(5, automationTaskAuditMaster.get("JobOwner"));
			pst.setString(6, automationTaskAuditMaster.get("IPAddress"));
			pst.setString(7, automationTaskAuditMaster.get("userid"));
			pst.executeUpdate();

			rs = pst.getGeneratedKeys();
			if (rs.next()) {
				// Each backslash in JobOwner becomes four, whereas escapeSql doubles backslashes
				// in JobName and userid. IPAddress is quoted as given.
				String query = "insert into AutomationTask_AuditMaster(SiteID,SchedularId,JobTypeID,JobName,JobOwner,IPAddress,SubmissionTime,AuditID,userid) values("
						+ automationTaskAuditMaster.get("SiteID")
						+ ","
						+ automationTaskAuditMaster.get("SchedularId")
						+ ","
						+ automationTaskAuditMaster.get("JobTypeID")
						+ ","
						+ "\""
						+ escapeSql(automationTaskAuditMaster.get("JobName"))
						+ "\","
						+ "\""
						+ automationTaskAuditMaster.get("JobOwner").replace(
								"\\", "\\\\\\\\")
						+ "\","
						+ "\""
						+ automationTaskAuditMaster.get("IPAddress") + "\","
						+ "now()" + "," + rs.getInt(1) + ",\""
						+ escapeSql(automationTaskAuditMaster.get("userid")) + "\")";
				sapphireObj.replicateConfigData(
						automationTaskAuditMaster.get("SiteID"), query,
						telantName);
			}

			rs.close();
			pst.close();

			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					logger.error("In ITAMDAO.java(populateAutomationTask_AuditMaster) connection rollback error ***** " +
									ex.getMessage());
				}
			}
			logger.error("In ITAMDAO.java(populateAutomationTask_AuditMaster) ***** " +
							e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
				logger.info("In finally catch of ITAMDAO.java(populateAutomationTask_AuditMaster) ****** " +
								e1.getMessage());
			}
		}
	}
}
