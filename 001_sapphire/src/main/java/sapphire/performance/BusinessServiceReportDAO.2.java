package sapphire.performance;
import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {
	static Log logger = LogFactory.getLog("teckno.log");
	public ArrayList getDataIDsList(ArrayList QueryList, String timeScaleCondition, String filterBy, String tableName[], String reportID, Connection conn) {
		ArrayList IDsList = new ArrayList();
		Statement st1 = null;
		PreparedStatement pst = null, pst1 = null, pst2 = null;
		ResultSet rs = null, rs1 = null, rs2 = null;
		try {
			st1 = conn.createStatement();
			String Query = "", stackParamID = "0", limitCondition = "", limitCount = "0", limitFormat = "";
			for (int i = 0; i < QueryList.size(); i++) {
				if (Query.equals(""))
					Query = (String) QueryList.get(i);
				else
					Query += " Union " + (String) QueryList.get(i);
			}
			limitCondition = "";
			if (!filterBy.equalsIgnoreCase("All")) {
				String[] filterArr = filterBy.split(" ");
				limitCount = String.valueOf(Integer.parseInt(filterArr[1].trim()));
				limitFormat = filterArr[0];
			}
			if (limitFormat.equalsIgnoreCase("Top"))
				limitFormat = "desc";
			else
				limitFormat = "asc";

			if (QueryList.size() != 0) {
				if (!Query.trim().equals("")) {
					Query = Query + " order by data";
					if (!filterBy.equalsIgnoreCase("All")) {
						Query = Query + " " + limitFormat + " limit " + limitCount;
						limitCondition = limitFormat;
					} else {
						Query = Query + " desc";
						limitCondition = "desc";
					}
					int isAvailabilityParam = 0;
					pst = conn.prepareStatement("Select unitstype,Parameter,PollerID,IsParamInstanceBased,IsConsiderforAvailability from pollerdetail where paramid=?");
					pst1 = conn.prepareStatement("select Summ_Table,ReportTemplete,report_type,Table_Column from report_table where paramID=?");
					pst2 = conn.prepareStatement("Select DataID from datamaster where ParamID=? and SiteID=? and UniqueParameter=? and MonitoringID=?");
					rs1 = st1.executeQuery("Select * from (" + Query + ") r order by paramid,data " + limitCondition);
					while (rs1.next()) {
						String unitsType = "", Parameter = "", pollerID = "", isinstanceBased = "";
						stackParamID = "0";
						pst.setInt(1, rs1.getInt(5));
						rs = pst.executeQuery();
						if (rs.next()) {
							unitsType = rs.getString(1);
							Parameter = rs.getString(2);
							pollerID = rs.getString(3);
							isinstanceBased = rs.getString(4);
							isAvailabilityParam = rs.getInt(5);
						}
						rs.close();
						String dataTableName = tableName[0];
						String summarytable = "";
						pst1.setInt(1, rs1.getInt(5));
						rs = pst1.executeQuery();
						if (rs.next()) {
							summarytable = rs.getString(1);
							Parameter = rs.getString(2);
							if (rs.getString(3).equalsIgnoreCase("stackedbar"))
								stackParamID = rs.getString(4);
						}
						rs.close();
							if (!tableName[0].contains("coredatapoints")) {
								if (!dataTableName.contains(summarytable))
									dataTableName = tableName[0] + summarytable;
							}
						ArrayList dataList = new ArrayList();
						String stackDataID = "0";
						if (!stackParamID.equals("0")) {
							pst2.setInt(1, Integer.parseInt(stackParamID));
							pst2.setInt(2, rs1.getInt(2));
							pst2.setString(3, rs1.getString(3));
							pst2.setInt(4, rs1.getInt(1));
							rs2 = pst2.executeQuery();
							if (rs2.next())
								stackDataID = rs2.getString(1);
							rs2.close();
						}
						dataList.add(rs1.getString(1));// 0 host id
						dataList.add(rs1.getString(2));// 1 site id
						dataList.add(rs1.getString(4));// 2 dataid
						dataList.add(rs1.getString(3));// 3 uniqueparameter
						dataList.add(dataTableName);// 4 tablename
						dataList.add(timeScaleCondition);// 5 time scale condition
						dataList.add(rs1.getString(7));// 6 isCustomPoller
						dataList.add(stackDataID);// 7 stackID
						dataList.add(pollerID);// 8 pollerID
						dataList.add(isinstanceBased);// 9 isParamInstanceBased
						dataList.add(unitsType);// 10 unitsType
						dataList.add(Parameter);// 11 Parameter
						dataList.add(isAvailabilityParam);// 12 isAvailabilityParam
						dataList.add(tableName[2]);// 13 customTableName
						IDsList.add(dataList);
					}
					rs1.close();
					pst.close();
					pst1.close();
					pst2.close();
				}
			}

		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataIDsList).java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (st1 != null) {
					st1.close();
				}
				if (pst1 != null) {
					pst1.close();
				}
				if (pst2 != null) {
					pst2.close();
				}
			} catch (Exception e) {
			}
		}
		return IDsList;
	}

	public String getHostDataIds(ArrayList selectedHosts, String reportID, String tableName, String timeScaleCondition, String filterBy, int isCustomPoller, String paramID, String instanceparam,
			String displayType, Connection conn, String telantName) {
		ArrayList hostList = null;
		ArrayList hostSiteList = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String query = "";
		try {

			hostList = (ArrayList) selectedHosts.get(0);
			hostSiteList = (ArrayList) selectedHosts.get(1);
			String instanceCondition = "", isParamInstanceBased = "0", inventorymasterQuery = "", UniqueParameters = "", pollerID = "0", subQuery = "", resQuery = "";
			String selectedInstanceQuery = "", systemCondition = "";
			int instanceType = 2;
			pst = conn.prepareStatement("Select pollerID, IsParamInstanceBased from pollerdetail where ParamID= ?");
			pst.setInt(1, Integer.parseInt(paramID));
			rs = pst.executeQuery();
			if (rs.next()) {
				pollerID = rs.getString(1);
				isParamInstanceBased = rs.getString(2);
			}
			rs.close();
			pst.close();
			if (isCustomPoller == 0) {
				instanceType = 1;
				pst = conn.prepareStatement("Select IsInstanceBased from pollermaster where pollerID=?");
				pst.setInt(1, Integer.parseInt(pollerID));
				rs = pst.executeQuery();
				if (rs.next()) {
					isParamInstanceBased = rs.getString(1);
				}
				rs.close();
				pst.close();
			}
			if (tableName.equalsIgnoreCase("coredatapoints")) {
				String year = "Select ("+timeScaleCondition.replace("between", "").split("and")[0]+")";
				String year1 = getDataFromQuery(year, telantName);
				String months = "Select ("+timeScaleCondition.replace("between", "").split("and")[1]+")";
				String months1 = getDataFromQuery(months, telantName);
				String dateQuery = "Select Getdayforcoredatapoints ('"+year1+"','"+months1+"')";
				
				timeScaleCondition = " " + getDataFromQuery(dateQuery, telantName).replace("day", "c.day") + " and c.timeperiod " + timeScaleCondition;
			} else
				timeScaleCondition = " and c.timeperiod " + timeScaleCondition;
			Set<String> SiteID = new HashSet<String>(hostSiteList);
			Object[] UniqueSiteID = SiteID.toArray();
			for (int k = 0; k < UniqueSiteID.length; k++) {
				String siteKey = UniqueSiteID[k].toString();
				String siteID = String.valueOf(Long.parseLong(siteKey.trim()));
				String UniqueSystems = "";
				for (int i = 0; i < hostSiteList.size(); i++) {
					if (siteKey.equals((String) hostSiteList.get(i))) {
						String hostID = String.valueOf(Long.parseLong(((String) hostList.get(i)).trim()));
						if (UniqueSystems.equals(""))
							UniqueSystems = hostID;
						else
							UniqueSystems += "," + hostID;
					}
				}
				if (isCustomPoller == 0) {
					if (subQuery.equals(""))
						subQuery = " (dm.SiteID=" + siteID + " and dm.MonitoringId in(" + UniqueSystems + "))";
					else
						subQuery += " or (dm.SiteID=" + siteID + " and dm.MonitoringId in(" + UniqueSystems + "))";
				} else {
					if (resQuery.equals(""))
						resQuery = " (dm.SiteID=" + siteID + " and dm.MonitoringId in(" + UniqueSystems + "))";
					else
						resQuery += " or (dm.SiteID=" + siteID + " and dm.MonitoringId in(" + UniqueSystems + "))";
				}
			}
			if (isCustomPoller == 1)
				subQuery = resQuery;
			if (!subQuery.equals(""))
				subQuery = " and (" + subQuery + ")";
			if (!reportID.equalsIgnoreCase("0")) {
				// For multiple instances reports
				selectedInstanceQuery = "";
				systemCondition = "";
				if (isParamInstanceBased.equals("1") && !instanceparam.trim().equalsIgnoreCase("All") && !instanceparam.trim().equals("")) {
					selectedInstanceQuery = " and InstanceName = ?";
					UniqueParameters = "'" + escapeLiteral(instanceparam) + "'";
				}
				pst = conn.prepareStatement("SELECT PollerID, InstanceName FROM reportinstances where reportid=? and Type=? " + selectedInstanceQuery);
				pst.setInt(1, Integer.parseInt(reportID));
				pst.setInt(2, instanceType);
				if (!selectedInstanceQuery.equals(""))
					pst.setString(3, instanceparam);
				rs = pst.executeQuery();
				String arr[];
				while (rs.next()) {
					if (rs.getString(2).contains("|@@|")) {
						// instance stored as "systemId|@@|interfaceName"
						arr = rs.getString(2).split("\\|\\@\\@\\|");
						String systemId = arr[0];
						String interfaceName = escapeLiteral(arr[1]);
						if (!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All")) {
							if (systemCondition.equals(""))
								systemCondition = "(dm.uniqueparameter in('" + interfaceName + "') and i.SystemID in (" + systemId + "))";
							else
								systemCondition += "or (dm.uniqueparameter in('" + interfaceName + "') and i.SystemID in (" + systemId + "))";
						}
					} else {
						if (!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All")) {
							if (UniqueParameters.equals(""))
								UniqueParameters = "'" + escapeLiteral(rs.getString(2)) + "'";
							else
								UniqueParameters += ",'" + escapeLiteral(rs.getString(2)) + "'";
						}
					}
				}
				rs.close();
				pst.close();
				if (!UniqueParameters.equals(""))
					instanceCondition = " and dm.uniqueparameter in(" + UniqueParameters + ")";
				if (isCustomPoller == 0)
					inventorymasterQuery = " inner join inventorymaster i on i.siteid =dm.siteid and i.systemid =dm.monitoringid and i.configpoll= 1 and i.managenode =1 ";
				query = "(select dm.monitoringid,dm.siteid,dm.uniqueparameter,c.dataid,dm.paramid,avg(c.data) as data,dm.iscustompoller from datamaster dm " + inventorymasterQuery + " inner join " + tableName
						+ " c on c.siteid =dm.siteid and c.dataid =dm.dataid where dm.paramid =" + paramID + " " + timeScaleCondition + "  " + subQuery + " and  dm.iscustompoller=" + isCustomPoller + " "
						+ instanceCondition;
				if (!systemCondition.equals(""))
					query = query + "and (" + systemCondition + ")";
				query = query + " group by c.DataID)";
			} else {
				// For Ad-Hoc Reports
				if (isParamInstanceBased.equals("1") && !instanceparam.equals(""))
					instanceCondition = " and dm.uniqueparameter = '" + escapeLiteral(instanceparam) + "'";
				if (isCustomPoller == 0)
					inventorymasterQuery = " inner join inventorymaster i on i.siteid =dm.siteid and i.systemid =dm.monitoringid and i.configpoll= 1 and i.managenode =1 ";
				query = "(select dm.monitoringid,dm.siteid,dm.uniqueparameter,c.dataid,dm.paramid,avg(c.data) as data,dm.iscustompoller from datamaster dm " + inventorymasterQuery + " inner join " + tableName
						+ " c on c.siteid =dm.siteid and c.dataid =dm.dataid where dm.paramid =" + paramID + " " + subQuery + " and dm.iscustompoller=" + isCustomPoller + " " + timeScaleCondition + " "
						+ instanceCondition + " group by c.DataID)";
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getHostDataIds).java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
			}
		}
		return query;
	}

	public String[] getTableName(String timeScale, String fromTime, String toTime, String dataType,String mysqlTimezone, Connection conn) {
		String tableName[] = new String[3];
		String query = "";
		PreparedStatement pst = null;
		ResultSet rs = null;
		java.util.Date fromDate, toDate;
		try {
			
			if(mysqlTimezone==null || mysqlTimezone.trim().isEmpty())
				mysqlTimezone=TimezoneUtils.mySqlTimeZone;
			mysqlTimezone = escapeLiteral(mysqlTimezone);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long daysDiff = 0;
			if ((fromTime != null && !fromTime.trim().equals("")) || timeScale.contains("and")) {
				if (timeScale.contains("and")) {
					fromTime = timeScale.split("and")[0].trim();
					toTime = timeScale.split("and")[1].trim();
				}
				fromTime = formatter.format(formatter.parse(fromTime));
				if (toTime != null && !toTime.trim().equals(""))
					toTime = formatter.format(formatter.parse(toTime));
				fromDate = formatter.parse(fromTime);
				if (dataType.equals("0")) {
					toDate = formatter.parse(toTime);
					daysDiff = (toDate.getTime() - fromDate.getTime()) / (24 * 60 * 60 * 1000);
					tableName[0] = "coredatapoints";
					tableName[1] = " between CONVERT_TZ('" + fromTime + "','"+mysqlTimezone+"',@@global.time_zone) and CONVERT_TZ('" + toTime + "','"+mysqlTimezone+"',@@global.time_zone)";
					pst = conn.prepareStatement("select TableName from custom_time_table where TimeDuration >= ? order by TimeDuration limit 1");
					pst.setLong(1, daysDiff);
					rs = pst.executeQuery();
					if (rs.next())
						tableName[2] = rs.getString(1);
					rs.close();
					pst.close();
				} else {
					daysDiff = (new Date().getTime() - fromDate.getTime()) / (24 * 60 * 60 * 1000);
					pst = conn.prepareStatement("select TableName from custom_time_table where TimeDuration >= ? order by TimeDuration limit 1");
					pst.setLong(1, daysDiff);
					rs = pst.executeQuery();
					if (rs.next()) {
						if(rs.getString(1).equalsIgnoreCase("coredatapoints"))
							tableName[0] ="hourly";
						else
							tableName[0] = rs.getString(1);
						tableName[1] = " between CONVERT_TZ('" + fromTime + "','"+mysqlTimezone+"',@@global.time_zone) and CONVERT_TZ('" + toTime + "','"+mysqlTimezone+"',@@global.time_zone)";
					}
					rs.close();
					pst.close();
					tableName[2] = tableName[0];
				}
			} else {
				if (dataType.equals("0"))
					pst = conn.prepareStatement("SELECT TimeZoneQuery,Actual,table_from as 'summarizeIntervalForCoredata' FROM time_table where Templete=?");
				else
					pst = conn.prepareStatement("SELECT TimeZoneQuery,Summarized,table_from FROM time_table where Templete=?");
				pst.setString (1, timeScale);
				rs = pst.executeQuery();
				if (rs.next()) {
					tableName[0] = rs.getString(2);
					tableName[1] = rs.getString(1);
					if (tableName[1] != null)
						tableName[1] = tableName[1].replace("MACRO_TIME_ZONE",mysqlTimezone);
					tableName[2] = rs.getString(3);
				}
				rs.close();
				pst.close();
				if (tableName[0] == null) {
					timeScale = timeScale.replace("Last", "").replace("rd", "").replace("nd", "").replace("th", "").replace("Day", "");
					timeScale = String.valueOf(Integer.parseInt(timeScale.trim()));
					tableName[0] = "coredatapoints";
					tableName[1] = "between current_date - interval " + timeScale + " day and concat(current_date - interval " + timeScale + " day ,' 23:59:59')";
					tableName[2] = "coredatapoints";
				}
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getTableName).java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
			}
		}
		return tableName;
	}

	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public String getDataFromQuery(String query, String telantName) {
		String data = "";
		Statement st = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = new connection().getConnection(telantName);
			st = conn.createStatement();
			rs = st.executeQuery(query);
			if (rs.next())
				data = rs.getString(1);
			rs.close();
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	public String getDataFromQuery(String query, Connection conn, String telantName) {
		String data = "";
		Statement st = null;
		ResultSet rs = null;
		boolean isLocalConn = false;
		try {
			if (conn == null) {
				conn = new connection().getConnection(telantName);
				isLocalConn = true;
			}
			st = conn.createStatement();
			rs = st.executeQuery(query);
			if (rs.next())
				data = rs.getString(1);
			rs.close();
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (isLocalConn && conn != null) {
					conn.close();
				}
			}catch (Exception e) {
				 logger.error(" In Finally catch of BusinessServiceReportDAO.java (getDataFromQuery)",e);
			}
		}
		return data;
	}
}
