package sapphire.performance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;

public class BusinessServiceReportDAO {
	static Log logger = LogFactory.getLog("teckno.log");

	/**
	 * Matches a quoted macro together with its quotes, or a bare "?". Any literal "?" in a query
	 * is therefore treated as a bind marker too.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("'MACRO_[A-Z_]+'|\\?");

	/**
	 * Replaces the quoted macros and the "?" markers of a query by bind
	 * parameters and collects their values in order of appearance.
	 */
	private static String toPlaceholders(String query, Map<String, String> macros, List<String> inlineParams,
			List<String> params) {
		Matcher m = PLACEHOLDER.matcher(query);
		StringBuffer sql = new StringBuffer();
		java.util.Iterator<String> inline = inlineParams.iterator();
		while (m.find()) {
			// Values are collected strictly in order of appearance, so macros and "?" markers may
			// be mixed freely. A macro missing from the map adds a null value. More "?" markers
			// than inline values makes inline.next() throw NoSuchElementException.
			params.add(m.group().equals("?") ? inline.next() : macros.get(m.group()));
			// The replacement is a plain "?" with no "$" or "\", so appendReplacement inserts it
			// literally; parameter values never pass through it.
			m.appendReplacement(sql, "?");
		}
		m.appendTail(sql);
		return sql.toString();
	}
	
	/**
	 * Gets the physical network interface speed (NIC speed)
	 *
	 * @param selectedHosts
	 *            the selected hosts
	 * @param timeScale
	 *            the time scale
	 * @param mySqlTimezone
	 *            the mysql timezone
	 * @param i18n
	 *            the i18n
	 * @param conn
	 *            the conn
	 * @return the network band width
	 */

	public Map<String, Object> getNetworkBandWidth(String selectedHosts, String timeScale, String mySqlTimezone,
			I18n i18n, Connection conn) {
		Map<String, Object> mainMap = new HashMap<>();
		ArrayList<String> colNames = new ArrayList<>();
		List<ArrayList<String>> rowData = new ArrayList<>();

		colNames.add(i18n.tr("SNo."));
		colNames.add(i18n.tr("Host Name"));
		colNames.add(i18n.tr("IP Address"));
		colNames.add(i18n.tr("Linked Asset"));
		colNames.add(i18n.tr("Interface Name"));
		colNames.add(i18n.tr("Allocated Speed (GB)"));
		colNames.add(i18n.tr("Utilization (%)"));

		// The three lookups are prepared once and rebound for every row of the procedure result,
		// instead of being prepared again per row.
		try (java.sql.CallableStatement call = conn.prepareCall("call GetPerfreport(?,?,?,?,?,?)");
				java.sql.PreparedStatement pst = conn
						.prepareStatement("SELECT am.AssetNumber FROM assetmaster am WHERE am.SiteID = ? AND am.SystemID = ? AND am.status = 0");
				java.sql.PreparedStatement pst1 = conn.prepareStatement(
						"select round((InterfaceSpeed/1000)/1048576,2) from interfacedetails where  SystemID=? and SiteID=? and InterfaceName=?");
				java.sql.PreparedStatement pst2 = conn.prepareStatement(
						"select round((Speed/1000)/1048576,2) from networkadapter where  SystemID=? and SiteID=? and Caption=?")) {

			call.setString(1, "82");
			call.setString(2, "0");
			call.setString(3, timeScale);
			call.setString(4, selectedHosts);
			call.setString(5, "");
			call.setString(6, mySqlTimezone);

			String tempHost = "";
			try (ResultSet rs = call.executeQuery()) {
				int sno = 1;
				while (rs.next()) {
					ArrayList<String> list = new ArrayList<>();
					// Consecutive rows for the same host, compared case-insensitively, leave the
					// first four columns blank. This assumes the procedure returns each host's
					// rows together; otherwise a host repeats with a new serial number.
					if (tempHost.length() != 0 && tempHost.equalsIgnoreCase(rs.getString("HostName"))) {
						list.add("");
						list.add("");
						list.add("");
						list.add("");
					} else {
						list.add(String.valueOf(sno));
						tempHost = rs.getString("HostName");// hostname
						list.add(rs.getString("HostName"));
						list.add(rs.getString("IpAddress"));
						pst.setString(1, rs.getString("SiteID"));
						pst.setString(2, rs.getString("SystemID"));
						try (ResultSet rs1 = pst.executeQuery()) {
							if (rs1.next()) {
								list.add(rs1.getString(1));
							} else {
								list.add("--");
							}
						}
						// The serial number counts hosts, not interface rows.
						sno++;
					}
					String speed = "--";
					// The speed is divided by 1000 and then by 1048576, rounded to 2 places. For
					// example, 1000000000 gives 1000000 / 1048576 = 0.95.
					pst1.setString(1, rs.getString("SysteMID"));
					pst1.setString(2, rs.getString("SiteiD"));
					pst1.setString(3, rs.getString("UniqueParameter"));
					try (ResultSet rs1 = pst1.executeQuery()) {
						if (rs1.next()) {
							speed = rs1.getString(1);
						}
					}
					// Only when interfacedetails yields no usable value is networkadapter tried,
					// matching on Caption instead of InterfaceName.
					if (speed == null || speed.equals("--") || speed.equals("")) {
						pst2.setString(1, rs.getString("SysteMID"));
						pst2.setString(2, rs.getString("SiteiD"));
						pst2.setString(3, rs.getString("UniqueParameter"));
						try (ResultSet rs1 = pst2.executeQuery()) {
							if (rs1.next()) {
								speed = rs1.getString(1);
							}
						}
					}
					if (speed == null || speed.equals("--") || speed.equals(""))
						speed = "--";
					list.add(rs.getString("UniqueParameter"));
					list.add(speed);
					list.add(rs.getString("data"));
					rowData.add(list);
				}
			}
		} catch (Exception exception) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getNetworkBandWidth) :: "
					+ exception.getMessage());
			for (StackTraceElement stack : exception.getStackTrace()) {
				logger.error(" --- " + stack.toString());
			}
		}
		// Callers read the key "columanNames" exactly as spelled. On any exception the map still
		// holds the headers and whatever rows were built before the failure.
		mainMap.put("columanNames", colNames);
		mainMap.put("data", rowData);
		return mainMap;
	}

	/**
	 * Gets the server down time report
	 *
	 * @param selectedHosts
	 *            the selected hosts
	 * @param timeScale
	 *            the time scale
	 * @param strFromTime
	 *            the from time
	 * @param strToTime
	 *            the to time
	 * @param mysqlTimezone
	 *            the mysql timezone
	 * @param i18n
	 *            the i18n
	 * @param conn
	 *            the conn
	 * @param type
	 *            the type 0= Availability Report & 1= Server downtime report
	 * @return the server down time report
	 */
	public Map<String, Object> getServerDownTimeReport(String selectedHosts, String timeScale, String strFromTime,
			String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
		Map<String, Object> mainMap = new HashMap<>();
		ArrayList<String> colNames = new ArrayList<>();
		List<ArrayList<String>> rowData = new ArrayList<>();
		try {
			// A blank host selection is not expanded and goes straight to the split below.
			if (selectedHosts.trim().length() != 0)
				selectedHosts = getPerformanceSystems(selectedHosts, conn, 0);

			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Server Name"));
			colNames.add(i18n.tr("IP Address"));
			if (type == 1) {
				colNames.add(i18n.tr("Downtime"));
			}
			colNames.add(i18n.tr("Duration (Day:HH:mm)"));
			if (type == 0) {
				colNames.add(i18n.tr("Planned Maintenance(Day:HH:mm)"));
				colNames.add(i18n.tr("Uptime(%)"));
				colNames.add(i18n.tr("Uptime with Planned Maintenance (%)"));
			}
			int ser = 0;
			// When isServer is set, the query prefixes each host name with its site name, as
			// "site-->host".
			if (Sapphire.isServer)
				ser = 1;
			String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);
			String fromTime = dateAr[0];
			String totime = dateAr[1];
			String subQuery = "";
			List<String> hostParams = new ArrayList<>();
			// each entry is siteId@@systemIds, entries separated by $$$
			for (String s : selectedHosts.split("\\$\\$\\$")) {
				// Each entry must contain "@@". Otherwise temp[1] throws, and the catch returns
				// the headers with no rows.
				String[] temp = s.split("\\@\\@");
				hostParams.add(temp[0].trim());
				StringBuilder ids = new StringBuilder();
				for (String id : temp[1].split(",")) {
					if (ids.length() != 0)
						ids.append(",");
					ids.append("?");
					hostParams.add(id.trim());
				}
				// Each site adds one "?" for its SiteId followed by one per system ID, in the same
				// order as hostParams.
				if (subQuery.length() == 0) {
					subQuery = "(i.SiteId = ? AND  i.SystemID IN (" + ids + "))";
				} else {
					subQuery += " OR (i.SiteId = ? AND  i.SystemID IN (" + ids + "))";
				}
			}
			if (subQuery.length() != 0) {
				subQuery = " AND (" + subQuery + ")";
			}
			String query = "";
			if (type == 0) {
				StringBuilder builder = new StringBuilder();
				builder.append("Select IF(").append(ser)
						.append("= 1,Concat((select Sitename from sitemaster where Siteid = i.siteid)");
				builder.append(",'-->',i.hostname),i.hostname)  as 'Server Name',i.ipaddress as 'Ip Address',");
				// Each outage runs from Timeperiod for "value" minutes and is clipped to the
				// report window. The clipped minutes are summed and shown as days : hours :
				// minutes. For example, 1570 minutes gives 1 day, 130 minutes left is 2 hours, and
				// 10 minutes remain, so "1 : 2 : 10".
				builder.append(
						" Concat(ifnull(Floor(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod),");
				builder.append(
						"IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute))))/(24*60)),0),' ");
				builder.append(": ',ifnull(Floor(mod(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod),");
				builder.append(
						"IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))),");
				builder.append(
						"(24*60))/(60)),0),' : ',ifnull(mod(mod(round(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME'");
				builder.append(
						",o.Timeperiod),IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))),0),(24*60)),60),0)) as 'Duration(Day:hh:mm)',");
				// @pm is assigned inside the day part and read by the hour and minute parts that
				// follow in the same Concat, so the day part must stay first.
				builder.append(
						"Concat(IFNULL(Floor((select (@pm :=IFNULL((Select SUM(timestampdiff(minute,IF('MACRO_FROMTIME' < p.starttime,p.starttime");
				// Planned maintenance counts when it starts or ends inside the window, and each
				// period is clipped to the window.
				builder.append(
						",'MACRO_FROMTIME'),IF('MACRO_TOTIME' > p.endtime,p.endtime,'MACRO_TOTIME'))) from plannedmaintenance p where p.siteid =i.siteid and ");
				builder.append(
						"p.systemid =i.systemid AND ((p.starttime between 'MACRO_FROMTIME' AND 'MACRO_TOTIME') OR p.endtime between 'MACRO_FROMTIME' AND ");
				builder.append("'MACRO_TOTIME' )),0))/60/24)),0),' : ',ifnull(Floor(mod(@pm,(60*24))/60),0),' : ',");
				builder.append("ifnull(mod(mod(round(@pm,0),(24*60)),60),0)) as 'Plan maintenace Duration(Day:hour:minute)',");
				// Uptime is (window minutes - outage minutes) / window minutes * 100, rounded to 2
				// places. For a 1440-minute window with 72 minutes down, that is 1368 / 1440 * 100
				// = 95.00.
				builder.append(
						"Round(((timestampdiff(minute,'MACRO_FROMTIME','MACRO_TOTIME')-SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME'");
				builder.append(
						",o.Timeperiod),IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))))/timestampdiff(minute,'MACRO_FROMTIME'");
				builder.append(",'MACRO_TOTIME'))* 100,2) as 'Uptime %',");
				builder.append(
						"Round(((timestampdiff(minute,'MACRO_FROMTIME','MACRO_TOTIME')-(select SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod),");
				builder.append(
						"IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute))))+ IFNULL((Select SUM(timestampdiff(minute,IF('MACRO_FROMTIME' <p.starttime,");
				builder.append(
						"p.starttime,'MACRO_FROMTIME'),IF('MACRO_TOTIME'>p.endtime,p.endtime,'MACRO_TOTIME'))) from plannedmaintenance p where p.siteid =i.siteid and p.systemid =i.systemid AND "
								+ "((p.starttime between 'MACRO_FROMTIME' AND 'MACRO_TOTIME') OR p.endtime between 'MACRO_FROMTIME' AND 'MACRO_TOTIME' )),0)))/timestampdiff(minute,'MACRO_FROMTIME','MACRO_TOTIME'))* 100,2)"
								+ " as 'Uptime With PM %'");
				builder.append(
						" From other_perf_record o inner join datamaster d on d.dataid =o.dataid and d.siteid =o.siteid  inner join inventorymaster i on ");
				builder.append("i.siteid =d.siteid and d.monitoringid =i.systemid and d.iscustompoller =0  where i.DeviceCategoryID = 1 ");
				builder.append("AND d.ParamID = 144 ").append(subQuery);
				// Keeps outages that start inside the window or are still running at its start.
				builder.append(
						" and ((o.Timeperiod between  'MACRO_FROMTIME' and 'MACRO_TOTIME') or ( o.Timeperiod <= 'MACRO_FROMTIME' and (o.Timeperiod + interval value minute) >= 'MACRO_FROMTIME' ) ");
				builder.append(
						"or (o.Timeperiod >='MACRO_TOTIME' and (o.Timeperiod + interval value minute) <='MACRO_TOTIME' )) ");
				// One result row per site and data item, so the serial number counts those pairs.
				builder.append(" Group by o.siteid,o.dataid");
				query = builder.toString();
			} else {
				StringBuilder builder = new StringBuilder();
				builder.append(" Select IF(").append(ser).append(
						"= 1,Concat((select Sitename from sitemaster where Siteid = i.siteid),'-->',i.hostname),i.hostname)  as 'Server Name',i.ipaddress"
								+ " as 'Ip Address', ");
				builder.append(
						"date_format(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i') as 'Downtime',");
				builder.append(
						" Concat(ifnull(Floor(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod)");
				builder.append(",IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute))))/(24*60)),0),' ");
				builder.append(
						": ',ifnull(Floor(mod(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod),");
				builder.append(
						"IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))),(24*60))/(60)),0),' ");
				builder.append(
						": ',ifnull(mod(mod(round(SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod)");
				builder.append(
						",IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))),0),(24*60)),60),0)) as 'Duration(Day:hh:mm)',");
				builder.append(
						" Round(((timestampdiff(minute,'MACRO_FROMTIME','MACRO_TOTIME')-SUM(timestampdiff(minute,IF(o.Timeperiod <'MACRO_FROMTIME','MACRO_FROMTIME',o.Timeperiod)");
				builder.append(
						",IF((o.Timeperiod + interval value minute) > 'MACRO_TOTIME','MACRO_TOTIME',(o.Timeperiod + interval value minute)))))/timestampdiff(minute,'MACRO_FROMTIME','MACRO_TOTIME'))* 100,2) as 'Uptime %' ");
				builder.append(
						" From other_perf_record o inner join datamaster d on d.dataid =o.dataid and d.siteid =o.siteid inner join inventorymaster i on i.siteid =d.siteid and ");
				builder.append(
						"d.monitoringid =i.systemid and d.iscustompoller =0  where i.DeviceCategoryID = 1  AND d.ParamID = 144 and ((o.Timeperiod between  'MACRO_FROMTIME' and 'MACRO_TOTIME') or");
				builder.append(
						" ( o.Timeperiod <= 'MACRO_FROMTIME' and (o.Timeperiod + interval value minute) >= 'MACRO_FROMTIME' )  or (o.Timeperiod >='MACRO_TOTIME' and (o.Timeperiod + interval value minute) <='MACRO_TOTIME' )) Group by o.siteid,o.dataid");
				query = builder.toString();
			}
			// Each key includes its quotes, so the whole quoted literal becomes a bind marker.
			// Each occurrence is bound separately with the same value.
			Map<String, String> macros = new HashMap<>();
			macros.put("'MACRO_FROMTIME'", fromTime);
			macros.put("'MACRO_TOTIME'", totime);
			macros.put("'MACRO_TIME_ZONE'", mysqlTimezone);
			List<String> params = new ArrayList<>();
			// Must run after the query is fully built, because parameter order follows the final
			// text.
			query = toPlaceholders(query, macros, hostParams, params);
			
			try (java.sql.PreparedStatement pst = conn.prepareStatement(query)) {
				for (int i = 0; i < params.size(); i++) {
					pst.setString(i + 1, params.get(i));
				}
				try (ResultSet rs = pst.executeQuery()) {
					int sno = 1;
					while (rs.next()) {
						ArrayList<String> list = new ArrayList<>();
						list.add(String.valueOf(sno));
						list.add(rs.getString(1)); // server name
						list.add(rs.getString(2)); // IP
						// Type 1 reads only four columns, so its query's uptime column is not
						// shown.
						list.add(rs.getString(3)); // down time (type 1) or duration
						list.add(rs.getString(4)); // duration (type 1) or planned maintenance
						if (type == 0) {
							list.add(rs.getString(5)); // Uptime (%)
							list.add(rs.getString(6)); // Uptime with planned maintenance (%)
						}
						rowData.add(list);
						sno++;
					}
				}
			}
		} catch (Exception exception) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getServerDownTimeReport) :: "
					+ exception.getMessage());
			for (StackTraceElement stack : exception.getStackTrace()) {
				logger.error(" --- " + stack.toString());
			}
		}
		mainMap.put("columanNames", colNames);
		mainMap.put("data", rowData);
		return mainMap;
	}

	/**
	 * This method will return formated date from and to time like as 1 days
	 * back
	 *
	 * @param differnceDays
	 *            the difference days
	 * @param mysqlTimezone
	 *            the mysql timezone
	 * @param conn
	 *            the conn
	 * @return the from and endate from days
	 */
	public String[] getFromAndEndDateFromDays(int differnceDays, String mysqlTimezone, Connection conn) {
		// Both entries stay null if the query returns no row.
		String[] date = new String[2];
		try {
			// Truncates the current time in the given zone to midnight, then converts it back to
			// the server's global zone. The start is that midnight minus differnceDays days; the
			// end is that midnight minus one second. With differnceDays = 1 at 14:30:15, this
			// gives yesterday 00:00:00 to 23:59:59. differnceDays is an int, so only digits and a
			// sign reach the SQL text.
			String query = "Select CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) HOUR"
					+ " -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE'))"
					+ " SECOND - INTERVAL " + differnceDays + " DAY ,'MACRO_TIME_ZONE',@@global.time_zone) As fromTime"
					+ " ,CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),"
					+ "@@global.time_zone,'MACRO_TIME_ZONE')) HOUR -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE"
					+ "-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) SECOND-INTERVAL 1 SECOND,'MACRO_TIME_ZONE',@@global.time_zone) as EndTime";

			Map<String, String> macros = new HashMap<>();
			macros.put("'MACRO_TIME_ZONE'", mysqlTimezone);
			List<String> params = new ArrayList<>();
			// No inline values are supplied, so this query must contain no bare "?".
			query = toPlaceholders(query, macros, new ArrayList<String>(), params);
			try (java.sql.PreparedStatement pst = conn.prepareStatement(query)) {
				for (int i = 0; i < params.size(); i++) {
					pst.setString(i + 1, params.get(i));
				}
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next()) {
						date[0] = Sapphire.getFormatedDate(rs.getString(1));
						date[1] = Sapphire.getFormatedDate(rs.getString(2));
					}
				}
			}

		} catch (Exception exception) {
			// On failure both bounds fall back to the current time, giving an empty range rather
			// than nulls.
			Sapphire sapp = new Sapphire();
			date[0] = sapp.getTimeStamp(new Date());
			date[1] = sapp.getTimeStamp(new Date());
			logger.error("Exception occured at BusinessServiceReportDAO.java (getFromAndEndDateFromDays) :: "
					+ exception.getMessage());
			for (StackTraceElement stack : exception.getStackTrace()) {
				logger.error(" --- " + stack.toString());
			}
		}
		return date;
	}

}
