package sapphire.performance;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;

/**
 * Builds baseline threshold reports from the dynamic-baseline tables. Both public methods share
 * one query and differ only in how rows are returned.
 */
public class BusinessServiceReportDAO {
	
	static Log logger = LogFactory.getLog( "teckno.log" );
	

	
	/**
	 * Returns one flat list of cells, 6 per row, or 7 when isInstanceBased is 1, so the caller
	 * must split it by that width. Null systems or timescale gives an empty list.
	 */
	public ArrayList getBaselineData(int isInstanceBased,String paramId,String systems, String timescale,String mysqlTimezone, String language,Connection conn) {
		ArrayList list = new ArrayList();
		try {
			if (systems == null || timescale == null) {
				return list;
			}
			String subQuery1 = "";
			String tableName = "activethresholddetails";

			if (Sapphire.isServer) {
				tableName = "activethreshold_view";
				subQuery1 = " a.SiteID= dm.SiteID AND ";
			}
			I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get(language);
			HashMap<String,String> map=new HashMap<String,String>();
			// systems is a comma list of "siteId$monitoringId". An entry without "$" throws here,
			// so the catch below returns an empty list. Ids are grouped per site, e.g.
			// "1$5,1$6,2$9" gives {1="5,6", 2="9"}.
			String[] array=systems.split(",");
			for(String temp:array) {
				String[] tempArt=temp.split("\\$");
				if(map.containsKey(tempArt[0])) {
					map.put(tempArt[0],map.get(tempArt[0])+","+tempArt[1]);
				}else {
					map.put(tempArt[0],tempArt[1]);
				}
			}
			String subQuery="";
			List<String> values = new ArrayList<String>();
			// Each site's bind values are added in the same pass as its condition, so they stay
			// aligned with the "?" order whatever order the HashMap gives.
			for(Map.Entry<String, String> entry:map.entrySet()) {
				String[] ids = entry.getValue().split(",");
				String condition = "(brm.siteid = ? AND bs.monitoringid  in (" + placeholders(ids.length) + "))";
				values.add(entry.getKey());
				for (String id : ids) {
					values.add(id);
				}
				if(subQuery.equals("")) {
					subQuery=condition;
				}else {
					subQuery=subQuery+" OR "+condition;
				}
			}
			if(!subQuery.equals("")) {
				// Only these fixed digits reach the SQL text. Any other label falls back to 15
				// days.
				switch(timescale) {
				case "Last 30 Days":
					timescale="30";
					break;
				case "Last 60 Days":
					timescale="60";
					break;
				case "Last 90 Days":
					timescale="90";
					break;
				default:
					timescale="15";
					break;
						
				}
				// The window runs from midnight N days ago up to the second before today's
				// midnight, both taken in the report timezone and converted back to the server
				// zone. For example, 30 covers the 30 whole days before today. ORDER BY host,
				// UniqueParameter, event is what lets the loop below merge consecutive rows.
				StringBuilder builder=new StringBuilder();
				builder.append("SELECT CASE WHEN dm.iscustompoller=0 THEN (SELECT HostName FROM inventorymaster WHERE systemid=bs.monitoringid AND siteid=brm.siteid LIMIT 1)")
					.append(" ELSE (SELECT resourcename FROM resource_details WHERE Resourceid=dm.monitoringid AND siteid=dm.siteid) END AS host_name ")
					.append(" ,IFNULL((SELECT eventname FROM business_event_master WHERE eventid=btm.eventid LIMIT 1),'Default_Event') AS eVent_name,dm.UniqueParameter,")
					.append(" CASE WHEN CONCAT_WS('',CONCAT('E$',a.error,','),CONCAT('W$',a.warning,','),CONCAT('I$',a.info))='' THEN '--' ELSE CONCAT_WS(',',CONCAT('E$',a.error),CONCAT('W$',a.warning),CONCAT('I$',a.info)) ")
					.append("  END  AS servity,CASE WHEN  a.formula='>' THEN IFNULL(CONCAT('E$',CAST(DATA+(DATA*(errorpercentage/100))AS DECIMAL(18,2)),',','W$', CAST(DATA+(DATA*(warningpercentage/100)) AS DECIMAL(18,2) ),',','I$',CAST(DATA+(DATA*(infopercentage/100))AS DECIMAL(18,2))),'--') ")
					.append(" ELSE IFNULL(CONCAT('E$',CAST(DATA-(DATA*(infopercentage/100)) AS DECIMAL(18,2)),',','W$',CAST(DATA-(DATA*(warningpercentage/100))AS DECIMAL(18,2)),',','i$'")
					.append(" ,CAST(DATA-(DATA*(errorpercentage/100))AS DECIMAL(18,2))),'--') END AS new_servity, IFNULL(CONVERT_TZ(btm.creationdate,@@global.time_zone,'MACRO_TIME_ZONE'),'0000-00-00 00:00:00') ")
					.append(" AS date_ ,site.siteName as sitename FROM baseline_rule_master brm INNER JOIN baseline_sysinfo bs ON bs.siteid=brm.SiteID AND bs.RuleID=brm.RuleID\t")
					.append(" INNER JOIN pollerdetail pd ON  pd.ParamID=bs.ParamID INNER JOIN pollermaster pm ON pm.pollerid=pd.pollerid AND pm.siteid=pd.siteid INNER JOIN datamaster dm ON ")
					.append("  dm.SiteID=brm.SiteID AND bs.MonitoringID=dm.MonitoringID AND dm.IsCustomPoller=bs.IsCustomPoller AND dm.ParamID=bs.ParamID INNER JOIN ")
					.append(tableName).append(" a ON a.DataID=dm.DataID  AND ").append(subQuery1).append(" a.isdynamicbaseline =1")
					.append(" INNER JOIN baseline_threshold_master btm ON dm.SiteID=btm.SiteID AND dm.DataID=btm.DataID INNER JOIN sitemaster site on site.siteID=brm.siteID WHERE  (")
					.append(subQuery).append(") AND bs.paramid=? AND btm.creationdate BETWEEN ")
					.append(" CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) HOUR -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) SECOND - INTERVAL ")
					.append(timescale).append(" DAY ,'MACRO_TIME_ZONE',@@global.time_zone) ")
					.append(" AND CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) HOUR -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) SECOND-INTERVAL 1 SECOND,'MACRO_TIME_ZONE',@@global.time_zone) \tORDER BY 1,3,2 ,6 desc,a.thresholdpriority ASC");
				// bs.paramid=? comes after every site condition in the text, so its value must be
				// bound last.
				values.add(paramId);
				String mainquery=builder.toString();
				try (PreparedStatement pst = prepareReportQuery(conn, mainquery, mysqlTimezone, values); ResultSet rs = pst.executeQuery();) {
					String uniquePara = "";
					String hostname = "";
					String eventName = "";
					int sno = 1;
					while (rs.next()) {
						// A row that repeats the previous host, event and parameter becomes a
						// continuation row that only shows the derived threshold and date. The
						// first row can never be one. uniquePara is updated only in instance mode,
						// so otherwise it stays empty.
						if (!hostname.equals("") && (hostname.equals(rs.getString(1))) && (eventName.equals(rs.getString(2))) && (uniquePara.equals(rs.getString(3)))) {
							list.add(" ");
							list.add(" ");
							if(isInstanceBased==1) {
								list.add(" ");
							}
							list.add(" ");
							list.add(" ");
							list.add(getBaselineThreshold(rs.getString(5), i18n));
							list.add(rs.getString(6));
						}else {
							String tempHost = "";
							// The serial number advances only when the host changes. A new event
							// for the same host leaves the number and host cells blank.
							if (!(hostname.equals(rs.getString(1)))) {
								if (Sapphire.isServer) {
									tempHost = rs.getString("sitename") + " --> " + rs.getString(1);
								} else {
									tempHost = rs.getString(1);
								}
								list.add(String.valueOf(sno));
								list.add(tempHost);
								sno++;
							} else {
								list.add("");
								list.add("");
							}
							if(isInstanceBased==1) {
								uniquePara=rs.getString(3);
								list.add(rs.getString(3));
							}
							list.add(rs.getString(2));
							list.add(getBaselineThreshold(rs.getString(4), i18n));
							list.add(getBaselineThreshold(rs.getString(5), i18n));
							list.add(rs.getString(6));
						}
						hostname = rs.getString(1);
						eventName = rs.getString(2); 
					}
				}
			}
		} catch (Exception e) {
			// Rows added before a failure stay in the returned list.
			logger.error("BusinessServiceReportDAO.java :: (getBaselineData) :: " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(stackTrace.toString());
			}
		}
		return list;	
	}



	/**
	 * Same query and merging as getBaselineData, but each report row is its own inner list.
	 */
	public ArrayList getBaselineData1(int isInstanceBased,String paramId,String systems, String timescale,String mysqlTimezone, String language,Connection conn) {
		ArrayList list1 = new ArrayList();
		try {
			if (systems == null || timescale == null) {
			return list1;
			}
			String subQuery1 = "";
			String tableName = "activethresholddetails";

			if (Sapphire.isServer) {
				tableName = "activethreshold_view";
				subQuery1 = " a.SiteID= dm.SiteID AND ";
			}
			I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get(language);
			HashMap<String,String> map=new HashMap<String,String>();
			String[] array=systems.split(",");
			for(String temp:array) {
				String[] tempArt=temp.split("\\$");
				if(map.containsKey(tempArt[0])) {
					map.put(tempArt[0],map.get(tempArt[0])+","+tempArt[1]);
				}else {
					map.put(tempArt[0],tempArt[1]);
				}
			}
			String subQuery="";
			List<String> values = new ArrayList<String>();
			for(Map.Entry<String, String> entry:map.entrySet()) {
				String[] ids = entry.getValue().split(",");
				String condition = "(brm.siteid = ? AND bs.monitoringid  in (" + placeholders(ids.length) + "))";
				values.add(entry.getKey());
				for (String id : ids) {
					values.add(id);
				}
				if(subQuery.equals("")) {
					subQuery=condition;
				}else {
					subQuery=subQuery+" OR "+condition;
				}
			}
			if(!subQuery.equals("")) {
				switch(timescale) {
				case "Last 30 Days":
					timescale="30";
					break;
				case "Last 60 Days":
					timescale="60";
					break;
				case "Last 90 Days":
					timescale="90";
					break;
				default:
					timescale="15";
					break;
						
				}
				StringBuilder builder=new StringBuilder();
				builder.append("SELECT CASE WHEN dm.iscustompoller=0 THEN (SELECT HostName FROM inventorymaster WHERE systemid=bs.monitoringid AND siteid=brm.siteid LIMIT 1)")
					.append(" ELSE (SELECT resourcename FROM resource_details WHERE Resourceid=dm.monitoringid AND siteid=dm.siteid) END AS host_name ")
					.append(" ,IFNULL((SELECT eventname FROM business_event_master WHERE eventid=btm.eventid LIMIT 1),'Default_Event') AS eVent_name,dm.UniqueParameter,")
					.append(" CASE WHEN CONCAT_WS('',CONCAT('E$',a.error,','),CONCAT('W$',a.warning,','),CONCAT('I$',a.info))='' THEN '--' ELSE CONCAT_WS(',',CONCAT('E$',a.error),CONCAT('W$',a.warning),CONCAT('I$',a.info)) ")
					.append("  END  AS servity,CASE WHEN  a.formula='>' THEN IFNULL(CONCAT('E$',CAST(DATA+(DATA*(infopercentage/100))AS DECIMAL(18,2)),',','W$', CAST(DATA+(DATA*(warningpercentage/100)) AS DECIMAL(18,2) ),',','I$',CAST(DATA+(DATA*(infopercentage/100))AS DECIMAL(18,2))),'--') ")
					.append(" ELSE IFNULL(CONCAT('E$',CAST(DATA-(DATA*(errorpercentage/100)) AS DECIMAL(18,2)),',','W$',CAST(DATA-(DATA*(warningpercentage/100))AS DECIMAL(18,2)),',','i$'")
					.append(" ,CAST(DATA-(DATA*(errorpercentage/100))AS DECIMAL(18,2))),'--') END AS new_servity, IFNULL(CONVERT_TZ(btm.creationdate,@@global.time_zone,'MACRO_TIME_ZONE'),'0000-00-00 00:00:00') ")
					.append(" AS date_ ,site.siteName as sitename FROM baseline_rule_master brm INNER JOIN baseline_sysinfo bs ON bs.siteid=brm.SiteID AND bs.RuleID=brm.RuleID\t")
					.append(" INNER JOIN pollerdetail pd ON  pd.ParamID=bs.ParamID INNER JOIN pollermaster pm ON pm.pollerid=pd.pollerid  INNER JOIN datamaster dm ON ")
					.append("  dm.SiteID=brm.SiteID AND bs.MonitoringID=dm.MonitoringID AND dm.IsCustomPoller=bs.IsCustomPoller AND dm.ParamID=bs.ParamID INNER JOIN ")
					.append(tableName).append(" a ON a.DataID=dm.DataID AND ").append(subQuery1).append(" a.isdynamicbaseline =1")
					.append(" INNER JOIN baseline_threshold_master btm ON dm.SiteID=btm.SiteID AND dm.DataID=btm.DataID INNER JOIN sitemaster site on site.siteID=brm.siteID WHERE  (")
					.append(subQuery).append(") AND bs.paramid=? AND btm.creationdate BETWEEN ")
					.append(" CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) HOUR -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) SECOND - INTERVAL ")
					.append(timescale).append(" DAY ,'MACRO_TIME_ZONE',@@global.time_zone) ")
					.append(" AND CONVERT_TZ(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')- INTERVAL HOUR(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) HOUR -INTERVAL MINUTE(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) MINUTE-INTERVAL SECOND(CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')) SECOND-INTERVAL 1 SECOND,'MACRO_TIME_ZONE',@@global.time_zone) \tORDER BY 1,3,2 ,6 desc,a.thresholdpriority ASC");
				values.add(paramId);
				String mainquery=builder.toString();
				try (PreparedStatement pst = prepareReportQuery(conn, mainquery, mysqlTimezone, values); ResultSet rs = pst.executeQuery();) {
					String uniquePara = "";
					String hostname = "";
					String eventName = "";
					int sno = 1;
					while (rs.next()) {
						ArrayList list=new ArrayList();
						if (!hostname.equals("") && (hostname.equals(rs.getString(1))) && (eventName.equals(rs.getString(2))) && (uniquePara.equals(rs.getString(3)))) {
							list.add(" ");
							list.add(" ");
							if(isInstanceBased==1) {
								list.add(" ");
							}
							list.add(" ");
							list.add(" ");
							list.add(getBaselineThreshold(rs.getString(5), i18n));
							list.add(rs.getString(6));	
						}else {
							String tempHost = "";
							if (!(hostname.equals(rs.getString(1)))) {
								if (Sapphire.isServer) {
									tempHost = rs.getString("sitename") + " --> " + rs.getString(1);
								} else {
									tempHost = rs.getString(1);
								}
								list.add(String.valueOf(sno));
								list.add(tempHost);
								sno++;
							} else {
								list.add("");
								list.add("");
							}
							if(isInstanceBased==1) {
								uniquePara=rs.getString(3);
								list.add(rs.getString(3));
							}	
							list.add(rs.getString(2));
							list.add(getBaselineThreshold(rs.getString(4), i18n));
							list.add(getBaselineThreshold(rs.getString(5), i18n));
							list.add(rs.getString(6));
						}		
						hostname = rs.getString(1);
						eventName = rs.getString(2);	
						list1.add(list);
					}
				}
			}
		} catch (Exception e) {
			logger.error("BusinessServiceReportDAO.java :: (getBaselineData) :: " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(stackTrace.toString());
			}
		}
		return list1;	
	}
	

	/**
	 * For example, 3 gives "?,?,?". The split above always yields at least one id, so the IN list
	 * is never empty.
	 */
	private String placeholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.toString();
	}

	/**
	 * Every quoted 'MACRO_TIME_ZONE' becomes a parameter bound to timezone. Every other "?" takes
	 * the next entry of values in textual order. A literal "?" anywhere else in the query would
	 * also consume a value.
	 */
	private PreparedStatement prepareReportQuery(Connection conn, String query, String timezone, List<String> values) throws SQLException {
		String marker = "'MACRO_TIME_ZONE'";
		List<String> bound = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		int next = 0;
		for (int i = 0; i < query.length(); i++) {
			if (query.startsWith(marker, i)) {
				sql.append('?');
				bound.add(timezone);
				// This skips the rest of the marker. The loop's own increment covers the last
				// character.
				i += marker.length() - 1;
			} else {
				char c = query.charAt(i);
				if (c == '?') {
					bound.add(values.get(next++));
				}
				sql.append(c);
			}
		}
		PreparedStatement pst = conn.prepareStatement(sql.toString());
		// If binding fails, the statement is closed here, because the caller's try-with-resources
		// never receives it.
		try {
			for (int i = 0; i < bound.size(); i++) {
				pst.setString(i + 1, bound.get(i));
			}
		} catch (SQLException e) {
			pst.close();
			throw e;
		}
		return pst;
	}

	/**
	 * Turns "E$220.00,W$210.00" into "Critical : 220.00 Warning : 210.00 ". Each entry ends with a
	 * space.
	 */
	private String getBaselineThreshold(String ins, I18n i18n) {
		StringBuilder builder = new StringBuilder();
		for  (String s : ins.split(",")) {
			String[] temp = s.split("\\$");
			String title = i18n.tr("Info");
			// Only E and W get their own titles. Any other letter, including the lowercase "i$"
			// from the query, is shown as Info.
			if (temp[0].equalsIgnoreCase("E")) {
				title = i18n.tr("Critical");
			} else if (temp[0].equalsIgnoreCase("W")) {
				title = i18n.tr("Warning");
			}
			// An entry with no "$", such as "--", shows the title with a blank value.
			if (temp.length <= 1) {
				builder.append(title).append(" : ").append(" ");
			}else {
				builder.append(title).append(" : ").append(temp[1]).append(" ");
			}
		}
		return builder.toString();
	}
	
}
