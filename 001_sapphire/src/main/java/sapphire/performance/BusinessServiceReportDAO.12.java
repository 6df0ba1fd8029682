package sapphire.performance;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");

	
	public Map<String, Object> getListviewData(int reportID, String selectedHosts, String selectedResources, String mySqltimezone, String timeScale, I18n i18n, Connection conn) {

		// Passed to GetPerfreport as the filter mode: 2 when both hosts and resources are given, 1
		// for resources only, 0 otherwise.
		int isCustomPooler = 0;
		if (selectedResources.trim().length() != 0 && selectedHosts.trim().length() != 0) {
			isCustomPooler = 2;
		} else if (selectedResources.trim().length() != 0)
			isCustomPooler = 1;

		String multiRepotrTemplate = "";
		PreparedStatement pst = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		CallableStatement call = null;

		List<String> colNames = new ArrayList<String>();
		List<Map> rowData = new ArrayList<Map>();
		Map<String, Object> mainMap = new HashMap<String, Object>();
		ArrayList<String> invFields = new ArrayList<String>();
		Map<String, String> invMap = new HashMap<String, String>();
		ArrayList<String> userFields = new ArrayList<String>();
		Map<String, String> userMap = new HashMap<String, String>();

		try {

			pst = conn.prepareStatement("select Multiple_ReportTemplate from saved_reports where SNO = ?");
			pst.setInt(1, reportID);
			rs = pst.executeQuery();
			if (rs.next()) {
				multiRepotrTemplate = rs.getString(1);
			}
			rs.close();
			pst.close();

			/* Building a Query to execute for fetch performance data */
			String paramIds = "";

			List<String> templateNames = new ArrayList<String>();
			// The saved template is a "||&&||"-joined list. Entries containing INV_ become
			// inventory config ids, entries containing UDF_ become user field ids, and everything
			// else is a report template name. INV_ wins if an entry contains both.
			for (String s : multiRepotrTemplate.split("\\|\\|\\&\\&\\|\\|")) {
				if (s.contains("INV_") || s.contains("UDF_")) {
					if (s.contains("INV_")) {
						invFields.add(s.replace("INV_", ""));
					} else if (s.contains("UDF_")) {
						userFields.add(s.replace("UDF_", ""));
					}
				} else {
					templateNames.add(s);
				}
			}

			/* Building Column Names for List View */
			colNames.add(i18n.tr("SNo."));

			// Column order matters later: index 0 is always SNo. and index 1 is always the host or
			// resource name, because row building looks these up by position.
			if (selectedHosts.trim().length() != 0 && selectedResources.trim().length() != 0) {
				colNames.add(i18n.tr("Host/Resource Name"));
				colNames.add(i18n.tr("IP Address"));
			} else if (selectedHosts.trim().length() != 0) {
				colNames.add(i18n.tr("Host Name"));
				colNames.add(i18n.tr("IP Address"));
			} else
				colNames.add(i18n.tr("Resource Name"));

			if (!invFields.isEmpty()) {
				String invField = placeholders(invFields.size());
				pst = conn.prepareStatement("select ReportCategoryName,DefinitionQuery from inventoryreport_configmaster where moduleID=22 AND ConfigID In (" + invField + ")");
				for (int i = 0; i < invFields.size(); i++) {
					pst.setString(i + 1, invFields.get(i));
				}
				rs = pst.executeQuery();
				while (rs.next()) {
					colNames.add(i18n.tr(rs.getString(1)));
					invMap.put(i18n.tr(rs.getString(1)), rs.getString(2));
				}

				rs.close();
				pst.close();

			}

			if (!userFields.isEmpty()) {
				String invField = placeholders(userFields.size());
				pst = conn.prepareStatement("select DisplayName,DataFetchingQuery from inventoryreport_configparams where Report_Type=24 AND SNO in (" + invField + ") ");
				for (int i = 0; i < userFields.size(); i++) {
					pst.setString(i + 1, userFields.get(i));
				}
				rs = pst.executeQuery();
				while (rs.next()) {
					colNames.add(i18n.tr(rs.getString(1)));
					userMap.put(i18n.tr(rs.getString(1)), rs.getString(2));
				}

				rs.close();
				pst.close();

			}

			pst = conn.prepareStatement("select pm.PollerType, rt.ReportTemplete, rt.paramId,pm.IsInstanceBased from pollermaster pm "
					+ " inner join pollerdetail pd on pm.pollerID = pd.PollerId inner "
					+ " join report_table rt on pd.paramId = rt.ParamID where  rt.ParamId is not null AND rt.ParamID != 'NULL' AND rt.ReportTemplete IN (" + placeholders(templateNames.size()) + ");");
			for (int i = 0; i < templateNames.size(); i++) {
				pst.setString(i + 1, templateNames.get(i));
			}
			rs = pst.executeQuery();

			Map<String, String> templateMap = new HashMap<String, String>();

			while (rs.next()) {
				if (rs.getInt(4) == 1) {
					// Instance-based params get an extra column whose name ends in "$$$$" plus the
					// param id, so each param has its own instance column.
					colNames.add(i18n.tr("Instance") + " (" + i18n.tr(rs.getString(1) + ")$$$$" + rs.getInt(3)));
				}
				colNames.add(i18n.tr(rs.getString(2)));
				// Builds a comma-joined id list for the procedure, for example "12,15".
				if (paramIds.equals(""))
					paramIds = rs.getString(3);
				else
					paramIds += "," + rs.getString(3);

				// Maps a param id to its translated template column, so each data row can find its
				// column.
				templateMap.put(rs.getString(3), i18n.tr(rs.getString(2)));

			}
			rs.close();
			pst.close();

			call = conn.prepareCall("call GetPerfreport(?,?,?,?,?,?)");
			call.setString(1, paramIds);
			call.setInt(2, isCustomPooler);
			call.setString(3, timeScale);
			call.setString(4, selectedHosts);
			call.setString(5, selectedResources);
			call.setString(6, mySqltimezone);
			rs = call.executeQuery();

			String tempHostName = "";
			Map<String, List<String>> hostData = new LinkedHashMap<String, List<String>>();
			int sno = 1;
			while (rs.next()) {
				// Result rows are grouped by consecutive HostName, compared ignoring case. When
				// the name changes, the finished host is flushed and the serial number moves on.
				// This relies on the procedure returning each host's rows together.
				if (tempHostName.trim().length() != 0 && !tempHostName.equalsIgnoreCase(rs.getString("HostName"))) {
					rowData.add(getListViewRowData(hostData));
					hostData = new LinkedHashMap<String, List<String>>();
					sno = sno + 1;
				}

				// The inventory and user field queries run once per host, on its first row. Only
				// the first column of the first result row is kept.
				if (hostData.isEmpty()) {
					String tempString;
					if (!invMap.isEmpty()) {
						for (Entry<String, String> entry : invMap.entrySet()) {
							tempString = entry.getValue();
							// replaceAll treats the replacement as a regex replacement, so "$" or
							// "\" in a system or site id changes the result.
							tempString = tempString.replaceAll("MACRO_SYSTEMID", rs.getString("systemID"));
							tempString = tempString.replaceAll("MACRO_SITEID", rs.getString("siteID"));
							pst = conn.prepareStatement(tempString);
							rs1 = pst.executeQuery();
							if (rs1.next()) {
								ArrayList<String> temp = new ArrayList<String>();
								temp.add(rs1.getString(1));
								hostData.put(entry.getKey(), temp);
							}
							rs1.close();
							pst.close();
						}
					}
					if (!userMap.isEmpty()) {
						for (Entry<String, String> entry : userMap.entrySet()) {
							tempString = entry.getValue();
							tempString = tempString.replaceAll("MACRO_SYSTEMID", rs.getString("systemID"));
							tempString = tempString.replaceAll("MACRO_SITEID", rs.getString("siteID"));
							pst = conn.prepareStatement(tempString);
							rs1 = pst.executeQuery();
							if (rs1.next()) {
								ArrayList<String> temp = new ArrayList<String>();
								temp.add(rs1.getString(1));
								hostData.put(entry.getKey(), temp);
							}
							rs1.close();
							pst.close();
						}

					}
				}
				if (!hostData.containsKey(colNames.get(0))) {
					List<String> tempList = new ArrayList<String>();
					tempList.add(i18n.tr(String.valueOf(sno)));
					hostData.put(colNames.get(0), tempList);
				}

				tempHostName = rs.getString("HostName");

				if (!hostData.containsKey(colNames.get(1))) {
					List<String> tempList = new ArrayList<String>();
					tempList.add(i18n.tr(rs.getString("HostName")));
					hostData.put(colNames.get(1), tempList);
				}

				// This value is only emitted when an "IP Address" column exists. Flattening reads
				// only the keys listed in colNames.
				if (!hostData.containsKey(i18n.tr("IP Address"))) {
					List<String> tempList = new ArrayList<String>();
					tempList.add(rs.getString("IpAddress"));
					hostData.put(i18n.tr("IP Address"), tempList);
				}

				List<String> tempList = null;
				if (hostData.containsKey(templateMap.get(rs.getString("ParamID")))) {
					tempList = hostData.get(templateMap.get(rs.getString("ParamID")));
				} else {
					tempList = new ArrayList<String>();
				}
				// Each data row for a param adds one value to that column, so one host can span
				// several output lines.
				tempList.add(rs.getString("Data"));
				hostData.put(templateMap.get(rs.getString("ParamID")), tempList);
				
				if(rs.getInt("IsInstanceBased")==1)
				{
					List<String> test = null;
					String key=i18n.tr("Instance") + " (" + i18n.tr(rs.getString("PollerType")) + ")$$$$" + rs.getString("ParamID");
					if (hostData.containsKey(key)) {
						test =  hostData.get(key);
					} else {
						test = new ArrayList<String>();
					}
					test.add(rs.getString("UniqueParameter"));
					hostData.put(key, test);
				}
			}
			rs.close();
			call.close();

			// Flushes the last host, which the change-of-name check inside the loop never reaches.
			if (!hostData.isEmpty())
				rowData.add(getListViewRowData(hostData));

			/* Flattening the collected host rows into list view rows */
			mainMap = getListviewActuvalData(colNames, rowData, i18n);

		} catch (Exception e) {
			// On failure the error is logged and mainMap is returned. It is still the empty map
			// unless flattening already finished.
			logger.error("Exception occured at BusinessServiceReportDAO.java (getListviewData) :: " + e.getMessage());
			for (StackTraceElement stack : e.getStackTrace()) {
				logger.error(" --- " + stack.toString());
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (call != null) {
					call.close();
				}

				if (pst != null) {
					pst.close();
				}

				invFields = null;
				userFields = null;
				userMap = null;
				invMap = null;
				rowData = null;
			} catch (Exception e1) {
				logger.error("In finally catch of BusinessServiceReportDAO.java (getListviewData) :: " + e1.getMessage());
			}
		}
		return mainMap;
	}

	/**
	 * Builds a JDBC IN-list, for example 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	private Map<String, Object> getListViewRowData(Map<String, List<String>> map) {

		Map<String, Object> dataMap = new HashMap<String, Object>();

		// rowSize is the longest column list, which is how many output lines this host produces.
		int rowSize = 0;
		for (Entry<String, List<String>> entry : map.entrySet()) {
			if (entry.getValue().size() > rowSize)
				rowSize = entry.getValue().size();
		}

		dataMap.put("data", map);
		dataMap.put("rowSize", rowSize);

		return dataMap;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getListviewActuvalData(List<String> colNames, List<Map> rowData, I18n i18n) {

		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, List<String>> dataMap;
		List<String> rowList;
		List<List<String>> mainList = new ArrayList<List<String>>();
		int rowSize;

		for (Map temMap : rowData) {

			dataMap = (Map<String, List<String>>) temMap.get("data");
			rowSize = (int) temMap.get("rowSize");

			// A column missing from the host map shows "-NA-". A column present but shorter than
			// rowSize shows "". So SNo., name and IP appear only on a host's first line.
			for (int i = 0; i < rowSize; i++) {

				rowList = new ArrayList<String>();
				for (String colName : colNames) {
					if (dataMap.containsKey(colName)) {
						List<String> tempList = dataMap.get(colName);
						if (tempList.size() > i)
							rowList.add(tempList.get(i));
						else
							rowList.add("");
					} else {
						rowList.add(i18n.tr("-NA-"));
					}
				}

				mainList.add(rowList);
			}

		}

		map.put("columanNames", colNames);
		map.put("data", mainList);

		return map;

	}

	public String getHostsAsString(List selectedHosts) {
		String hostlist = "";
		try {
			if (selectedHosts.size() >= 2) {
				ArrayList hostList = (ArrayList) selectedHosts.get(0);
				ArrayList hostSiteList = (ArrayList) selectedHosts.get(1);
				Set<String> set = new HashSet<String>(hostSiteList);
				for (String siteId : set) {
					String hostlist1 = "";
					for (int i = 0; i < hostSiteList.size(); i++) {
						if (siteId.equals((String) hostSiteList.get(i))) {
							if (hostlist1.equals("")) {
								hostlist1 = (String) hostList.get(i);
							} else {
								hostlist1 += "," + (String) hostList.get(i);
							}
						}
					}
					if (hostlist.trim().equals("")) {
						hostlist = siteId + "@@" + hostlist1;
					} else {
						hostlist += "$$$" + siteId + "@@" + hostlist1;
					}
				}
			}

		} catch (Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getHostsAsString) :: " + e.getMessage());
			for (StackTraceElement stack : e.getStackTrace()) {
				logger.error(" --- " + stack.toString());
			}
		}
		if (hostlist.trim().length() == 0)
			hostlist = "0@@0";
		return hostlist;
	}

}
