package sapphire.performance;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");

	public ArrayList<String> getExcelColumnValues(String reportParameter, ArrayList templateList, String chartType, String isCustomPoller, String filterBy, String mysqlTimezone, Connection conn, Integer businessEventId, Integer percentileRank, String telantName, Integer checkParam) {

		ArrayList columnValues = new ArrayList();
		ArrayList tempValues = new ArrayList();

		PreparedStatement pst = null;
		PreparedStatement pst1 = null;

		Statement st = null;
		Statement st1 = null;
		ResultSet rs = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			st = conn.createStatement();
			st1 = conn.createStatement();

			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty()) {
				mysqlTimezone = TimezoneUtils.mySqlTimeZone;
			}

			filterBy = filterBy.replace("MACRO_TIME_ZONE", mysqlTimezone);

			if (reportParameter.contains("Alarms")) {
				if (isCustomPoller.equals("0")) {

					if (templateList != null && templateList.size() != 0) {
						ArrayList hostList = (ArrayList) templateList.get(0);
						ArrayList hostSiteList = (ArrayList) templateList.get(1);

						Set<String> SiteID = new HashSet<String>(hostSiteList);

						String subQuery = "";
						String UniqueSystems = "";
						String siteID = "";

						Object[] UniqueSiteID = SiteID.toArray();

						// One "(site and systems)" condition per distinct site, joined with OR
						for (int k = 0; k < UniqueSiteID.length; k++) {
							siteID = UniqueSiteID[k].toString();
							UniqueSystems = "";
							for (int i = 0; i < hostSiteList.size(); i++) {
								if (siteID.equals((String) hostSiteList.get(i))) {
									if (UniqueSystems.equals("")) {
										UniqueSystems = (String) hostList.get(i);
									} else {
										UniqueSystems = UniqueSystems + "," + (String) hostList.get(i);
									}
								}
							}

							if (subQuery.equals("")) {
								subQuery = " (a.SiteID=" + siteID + " and a.SystemID in(" + UniqueSystems + "))";
							} else {
								subQuery = subQuery + " or (a.SiteID=" + siteID + " and a.SystemID in(" + UniqueSystems + "))";
							}

						}

						StringBuilder strBaseQuery = new StringBuilder();
						StringBuilder strBaseWhereCondition = new StringBuilder();
						String withSiteName = "";
						if (reportParameter.equalsIgnoreCase("Host Active Alarms")) {
							if (Sapphire.isServer) {
								withSiteName = " concat_ws('',s.SiteName,' --> ',i.HostName) AS DomainName,";
							} else {
								withSiteName = " i.HostName AS DomainName,";
							}
							strBaseQuery.append("SELECT * FROM (SELECT ").append(withSiteName).append("if(a.DependentResourceStatus is null or a.DependentResourceStatus='null',concat_ws('',CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END),").append(" concat_ws('',CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END,' [Dependent Resource : ',a.DependentResourceStatus,' ]')) as AlertMessage,").append(" CONVERT_TZ(a.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS TimePeriod,i.ipaddress AS IpAddress").append(" FROM alertlist a LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID LEFT JOIN inventorymaster i ON a.siteid = i.siteid AND a.systemid = i.systemid ").append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ");

							strBaseWhereCondition.append(" WHERE (").append(subQuery).append(") AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL) AND (d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.pollid = 16 AND a.dataid = 0 AND a.applogid = 0)) AND a.pollid != 87 AND ").append(filterBy).append(" order by TimePeriod desc) temp WHERE DomainName IS NOT NULL");
							pst = conn.prepareStatement(strBaseQuery.toString() + strBaseWhereCondition);

							rs = pst.executeQuery();
							int sno = 1;
							while (rs.next()) {
								tempValues = new ArrayList();
								tempValues.add(String.valueOf(sno));
								tempValues.add(rs.getString(1));
								tempValues.add(rs.getString("IpAddress"));
								tempValues.add(rs.getString(2));
								tempValues.add(sdf.format(rs.getTimestamp(3)));
								columnValues.add(tempValues);
								sno++;

							}
							rs.close();
							pst.close();

						} else if (reportParameter.equalsIgnoreCase("Host Acknowledged Alarms")) {
							if (Sapphire.isServer) {
								withSiteName = " concat_ws('',s.SiteName,' --> ', i.HostName) AS DomainName,";
							} else {
								withSiteName = " i.HostName AS DomainName,";
							}

							strBaseQuery.append("SELECT * FROM (SELECT ").append(withSiteName).append(" IF(b.DependentResourceStatus IS NULL OR b.DependentResourceStatus='null',CONCAT_WS('',CASE WHEN b.InfoVal=0 THEN b.AlertMessage WHEN b.InfoVal=1 THEN CONCAT(b.alertmessage,' ',b.AdditionalInfo) ELSE b.AdditionalInfo END),CONCAT_WS('',CASE WHEN b.InfoVal=0 THEN b.AlertMessage WHEN b.InfoVal=1 THEN CONCAT(b.alertmessage,' ',b.AdditionalInfo) ELSE b.AdditionalInfo END,' [Dependent Resource : ',b.DependentResourceStatus,' ]')) AS AlertMessage,").append(" CONVERT_TZ(b.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS TimePeriod,").append(" IF(a.DependentResourceStatus IS NULL OR a.DependentResourceStatus='null' OR a.DependentResourceStatus='',a.AlertMessage,CONCAT(a.AlertMessage,' [Dependent Resource : ',a.DependentResourceStatus,' ]')) AS AckAlertMessage,").append(" CONVERT_TZ(a.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS AckTimePeriod,").append(" a.AckUser AS AckUser,i.ipaddress AS IpAddress FROM alertlistarchive b LEFT JOIN alertlistarchive a ON b.siteid = a.siteid AND b.ResolveID = a.alertid ").append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID").append(" LEFT JOIN inventorymaster i ON a.siteid = i.siteid AND a.systemid = i.systemid").append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ").append(" WHERE (").append(subQuery).append(") AND b.ResolveID != 0 AND a.ResolveID = 0 AND (d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.pollid = 16 AND a.dataid = 0 AND a.applogid = 0)) AND b.pollid != 87 AND ").append(filterBy).append(" order by AckTimePeriod desc) temp WHERE DomainName IS NOT NULL");

							pst = conn.prepareStatement(strBaseQuery.toString());

							rs = pst.executeQuery();
							int sno = 1;
							while (rs.next()) {
								tempValues = new ArrayList();
								tempValues.add(String.valueOf(sno));
								tempValues.add(rs.getString(1));
								tempValues.add(rs.getString("IpAddress"));
								tempValues.add(rs.getString(2));
								tempValues.add(rs.getString(4));
								tempValues.add(rs.getString(6));
								tempValues.add(sdf.format(rs.getTimestamp(3)));
								tempValues.add(sdf.format(rs.getTimestamp(5)));
								columnValues.add(tempValues);
								sno++;

							}
							rs.close();
							pst.close();
						}
					}

				}

				if (isCustomPoller.equals("1")) {
					if (templateList != null && templateList.size() != 0) {
						Map<String, Object> map = new Sapphire1().getResourceSubquery(templateList);

						Object subQuery = map.get("subQuery");

						ArrayList<String> paramsList = (ArrayList<String>) map.get("queryParam");
						StringBuilder strBaseQuery = new StringBuilder();
						String withSiteName = "";
						if (reportParameter.equalsIgnoreCase("Resource Active Alarms")) {
							if (Sapphire.isServer) {
								withSiteName = " concat_ws('',s.SiteName,' --> ',CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END ) AS DomainName,";
							} else {
								withSiteName = " CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,";
							}

							strBaseQuery.append("SELECT * FROM (SELECT ").append(withSiteName).append("if(a.DependentResourceStatus is null or a.DependentResourceStatus='null',concat_ws('',CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END), concat_ws('',CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END,' [Dependent Resource : ',a.DependentResourceStatus,' ]')) as AlertMessage,").append(" CONVERT_TZ(a.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS TimePeriod ,'--' AS IpAddress FROM alertlist a").append(" LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid").append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID").append(" LEFT JOIN inventorymaster i ON a.siteid = i.siteid AND a.systemid = i.systemid").append(" LEFT JOIN resource_details r ON r.siteID = a.siteID AND a.systemid = r.resourceID");
							if (map.get("RESOURCE") != null) {
								strBaseQuery.append(" ").append(map.get("RESOURCE"));
							}

							strBaseQuery.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid");
							if (map.get("loganalyzer_customlogsettings") != null) {
								strBaseQuery.append(" ").append(map.get("loganalyzer_customlogsettings"));
							}
							strBaseQuery.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid");
							if (map.get("sla_master") != null) {
								strBaseQuery.append(" ").append(map.get("sla_master"));
							}

							strBaseQuery.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid and bs.resourceid = r.resourceid and bs.ruleid = sm.bsmruleid").append(" LEFT JOIN loganalyzer_thresoldmaster lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid");

							if (map.get("nFlowIDs") != null) {
								strBaseQuery.append(" ").append(map.get("nFlowIDs"));
							}

							strBaseQuery.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ").append(" WHERE ").append(subQuery).append(" AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL) AND a.pollid != 87 AND ").append(filterBy).append(" order by TimePeriod desc) temp WHERE DomainName IS NOT NULL");

							pst = conn.prepareStatement(strBaseQuery.toString());
							for (int i = 0; i < paramsList.size(); i++) {
								pst.setString(i + 1, paramsList.get(i));
							}

							rs = pst.executeQuery();
							int sno = 1;
							while (rs.next()) {
								tempValues = new ArrayList();
								tempValues.add(String.valueOf(sno));
								tempValues.add(rs.getString(1));
								tempValues.add(rs.getString("IpAddress"));
								tempValues.add(rs.getString(2));
								tempValues.add(sdf.format(rs.getTimestamp(3)));
								columnValues.add(tempValues);
								sno++;

							}
							rs.close();
							pst.close();
						} else if (reportParameter.equalsIgnoreCase("Resource Acknowledged Alarms")) {
							if (Sapphire.isServer) {
								withSiteName = " concat_ws('',s.SiteName,' --> ',CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END) AS DomainName,";
							} else {
								withSiteName = " CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,";
							}

							strBaseQuery.append("SELECT * FROM (SELECT ").append(withSiteName).append(" IF(b.DependentResourceStatus IS NULL OR b.DependentResourceStatus='null',CONCAT_WS('',CASE WHEN b.InfoVal=0 THEN b.AlertMessage WHEN b.InfoVal=1 THEN CONCAT(b.alertmessage,' ',b.AdditionalInfo) ELSE b.AdditionalInfo END),CONCAT_WS('',CASE WHEN b.InfoVal=0 THEN b.AlertMessage WHEN b.InfoVal=1 THEN CONCAT(b.alertmessage,' ',b.AdditionalInfo) ELSE b.AdditionalInfo END,' [Dependent Resource : ',b.DependentResourceStatus,' ]')) AS AlertMessage,").append(" CONVERT_TZ(b.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS TimePeriod,").append(" IF(a.DependentResourceStatus IS NULL OR a.DependentResourceStatus='null' OR a.DependentResourceStatus='',a.AlertMessage,CONCAT(a.AlertMessage,' [Dependent Resource : ',a.DependentResourceStatus,' ]')) AS AckAlertMessage,").append(" CONVERT_TZ(a.TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') AS AckTimePeriod,").append(" a.AckUser AS AckUser,'--' AS IpAddress FROM alertlistarchive b INNER JOIN alertlistarchive a ON b.siteid = a.siteid AND b.ResolveID = a.alertid").append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID").append(" LEFT JOIN inventorymaster i ON a.siteid = i.siteid AND a.systemid = i.systemid").append(" LEFT JOIN resource_details r ON r.siteID = a.siteID AND a.systemid = r.resourceID");

							if (map.get("RESOURCE") != null) {
								strBaseQuery.append(" ").append(map.get("RESOURCE"));
							}
							strBaseQuery.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid");
							if (map.get("loganalyzer_customlogsettings") != null) {
								strBaseQuery.append(" ").append(map.get("loganalyzer_customlogsettings"));
							}
							strBaseQuery.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid");
							if (map.get("sla_master") != null) {
								strBaseQuery.append(" ").append(map.get("sla_master"));
							}

							strBaseQuery.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid AND bs.resourceid = r.resourceid AND bs.ruleid = sm.bsmruleid").append(" LEFT JOIN loganalyzer_thresoldmaster lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid");

							if (map.get("nFlowIDs") != null) {
								strBaseQuery.append(" ").append(map.get("nFlowIDs"));
							}

							strBaseQuery.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ").append(" WHERE ").append(subQuery).append(" AND b.ResolveID != 0 AND a.ResolveID = 0 AND b.pollid != 87 AND ").append(filterBy).append(" order by AckTimePeriod DESC ) temp WHERE DomainName IS NOT NULL");

							pst = conn.prepareStatement(strBaseQuery.toString());
							for (int i = 0; i < paramsList.size(); i++) {
								pst.setString(i + 1, paramsList.get(i));
							}

							rs = pst.executeQuery();
							int sno = 1;
							while (rs.next()) {
								tempValues = new ArrayList();
								tempValues.add(String.valueOf(sno));
								tempValues.add(rs.getString(1));
								tempValues.add(rs.getString("IpAddress"));
								tempValues.add(rs.getString(2));
								tempValues.add(rs.getString(4));
								tempValues.add(rs.getString(6));
								tempValues.add(sdf.format(rs.getTimestamp(3)));
								tempValues.add(sdf.format(rs.getTimestamp(5)));
								columnValues.add(tempValues);
								sno++;

							}
							rs.close();
							pst.close();
						}
					}
				}

			} else {

				columnValues = new ArrayList();
				if (templateList != null && templateList.size() != 0) {
					for (int i = 0; i < templateList.size(); i++) {
						ArrayList dataList = (ArrayList) templateList.get(i);
						String systemID = (String) dataList.get(0);
						String siteID = (String) dataList.get(1);
						String dataID = (String) dataList.get(2);
						String uniqueParameter = (String) dataList.get(3);
						String summarytableName = (String) dataList.get(4);
						String timeCondition = (String) dataList.get(5);
						String customPoller = (String) dataList.get(6);
						String isInstanceBased = (String) dataList.get(9);
						String unitType = (String) dataList.get(10);
						String parameter = (String) dataList.get(11);
						Integer isAvailabilityParam = (Integer) dataList.get(12);
						String summarizeIntervalForCoreData = (String) dataList.get(13);

						String hostName = getHostName(systemID, siteID, customPoller, telantName);

						String instanceName = hostName;

						if (customPoller.equals("0")) {
							instanceName = instanceName + " " + uniqueParameter;
						} else if (isInstanceBased.equals("1")) {
							instanceName = instanceName + " : " + uniqueParameter;
						}

						instanceName = instanceName + " (" + parameter + ")";

						String ipAddress = "--";
						String dataQuery = "";
						String dayquery = "";

						if (summarytableName.contains("coredatapoints"))

							dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[0] + ")", telantName) + "','" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[1] + ")", telantName) + "')", telantName);

						tempValues = new ArrayList();
						if (chartType.equalsIgnoreCase("cumulativesummary")) {
							String dataValue = "--";
							String minValue = "--";
							String maxValue = "--";
							String percentileValue = "-NA-";

							if (businessEventId == 0) {
								if (summarytableName.contains("coredatapoints"))

									dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[0] + ")", telantName) + "','" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[1] + ")", telantName) + "')", telantName);

								rs = st.executeQuery("Select round(avg(Data),2) from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by Timeperiod");
								if (rs.next()) {
									dataValue = rs.getString(1);
								}
								rs.close();

								if (summarytableName.equalsIgnoreCase("coredatapoints")) {
									dataQuery = "Select concat_ws('',round(Data,2),' (',CONVERT_TZ(TimePeriod,@@global.time_zone,'" + mysqlTimezone + "'),')') from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by round(data,2) asc,Timeperiod desc limit 1";
								} else {
									dataQuery = "Select concat_ws('',round(Min,2),' (',CONVERT_TZ(MinTimePeriod,@@global.time_zone,'" + mysqlTimezone + "'),')') from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by round(data,2) asc,MinTimePeriod desc limit 1";
								}
								rs = st.executeQuery(dataQuery);
								if (rs.next()) {
									minValue = rs.getString(1);
								}
								rs.close();

								if (summarytableName.equalsIgnoreCase("coredatapoints")) {
									dataQuery = "Select concat_ws('',round(Data,2),' (',CONVERT_TZ(TimePeriod,@@global.time_zone,'" + mysqlTimezone + "'),')') from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by round(data,2) desc,Timeperiod desc limit 1";
								} else {
									dataQuery = "Select concat_ws('',round(Max,2),' (',CONVERT_TZ(MaxTimePeriod,@@global.time_zone,'" + mysqlTimezone + "'),')') from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by round(data,2) desc,MaxTimeperiod desc limit 1";
								}
								rs = st.executeQuery(dataQuery);
								if (rs.next()) {
									maxValue = rs.getString(1);
								}
								rs.close();

								if (checkParam == 0 && percentileRank != 0 && isAvailabilityParam == 0) {
									// Nearest-rank percentile: take the row at position round(rank% * count)
									float percentileIndex = percentileRank / 100.0f;
									int nSize = 0;
									dataQuery = "Select count(siteId) from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition;
									rs = st.executeQuery(dataQuery);
									if (rs.next()) {
										nSize = rs.getInt(1);
									}
									rs.close();

									int percentilePoint = Math.round(percentileIndex * nSize);
									percentilePoint = (percentilePoint == 0) ? 1 : percentilePoint;
									dataQuery = "Select round(Data, 2) from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + "" + dayquery + " and Timeperiod " + timeCondition + " order by round(data,2) limit " + (percentilePoint - 1) + ",1";
									rs = st.executeQuery(dataQuery);
									if (rs.next()) {
										percentileValue = rs.getString(1);
									}
									rs.close();
								}

							} else {
								Map<String, Double> minMap = new LinkedHashMap<String, Double>();
								Map<String, Double> maxMap = new LinkedHashMap<String, Double>();
								Map<String, Double> queryData = getDataPointsFromQuery(mysqlTimezone, summarytableName, dataID, siteID, dayquery, timeCondition, businessEventId, summarizeIntervalForCoreData, minMap, maxMap, true, telantName);

								minValue = getMinMaxAvgValue(minMap, 1);
								maxValue = getMinMaxAvgValue(maxMap, 2);
								dataValue = getMinMaxAvgValue(queryData, 3);

								List<Double> dataPoints = new ArrayList<Double>();
								for (Map.Entry<String, Double> entry : queryData.entrySet()) {
									dataPoints.add(entry.getValue());
								}

								percentileValue = getNthPercentileValue(dataPoints, percentileRank) + "";
							}

							if (customPoller.equals("0")) {
								ipAddress = getDataFromQuery("select IpAddress from inventorymaster where SystemID=" + systemID + " and SiteID=" + siteID + "", telantName);
							}

							tempValues.add(String.valueOf(i + 1));
							tempValues.add(instanceName);

							if (isCustomPoller.contains("0")) {
								tempValues.add(hostName);
								tempValues.add(ipAddress);

							}
							tempValues.add(unitType);
							if (checkParam == 0 && percentileRank != 0) {
								tempValues.add(percentileValue);
							}
							tempValues.add(dataValue);
							tempValues.add(minValue);
							tempValues.add(maxValue);
							columnValues.add(tempValues);
						} else {
							if (customPoller.equals("0")) {
								ipAddress = getDataFromQuery("select IpAddress from inventorymaster where SystemID=" + systemID + " and SiteID=" + siteID + "", telantName);
							}
							rs = st.executeQuery("Select concat_ws('',round(Data,2),' (',CONVERT_TZ(TimePeriod,@@global.time_zone,'" + mysqlTimezone + "'),')')  from " + summarytableName + " where DataID=" + dataID + " and SiteID=" + siteID + " and Timeperiod " + timeCondition + " order by Timeperiod");
							int j = 0;
							String sno = String.valueOf(i + 1);
							// Only the first row of each item carries its labels; later rows are blanked
							while (rs.next()) {
								if (j != 0) {
									instanceName = " ";
									hostName = " ";
									ipAddress = " ";
									unitType = " ";
									sno = "";
								}
								tempValues = new ArrayList();
								tempValues.add(sno);
								tempValues.add(instanceName);
								if (isCustomPoller.contains("0")) {
									tempValues.add(hostName);
									tempValues.add(ipAddress);
								}
								tempValues.add(unitType);
								tempValues.add(rs.getString(1));
								columnValues.add(tempValues);
								j++;
							}
							rs.close();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("***Exception in getExcelColumnValues***" + e);
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
				logger.error(stackTrace[i].toString());
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (st1 != null) {
					st1.close();
				}
				if (pst != null) {
					pst.close();
				}
				if (pst1 != null) {
					pst1.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				logger.error("***In finally catch of BusinessServiceReportDAO.java (getExcelColumnValues)***" + e);
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for (int i = 0; i < stackTrace.length; i++)
					logger.error(stackTrace[i].toString());
			}
		}
		return columnValues;
	}

}
