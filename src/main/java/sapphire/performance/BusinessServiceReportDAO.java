package sapphire.performance;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpSession;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;
import org.xnap.commons.i18n.I18n;
import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;
import sapphire.reports.GenericSummaryPDFCreation;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.reports.TimezoneUtils;

/**
 * Builds, per host or resource, the data point lists a business service report reads, one list per
 * report template. Every failure is logged here and never thrown to the caller.
 */
public class BusinessServiceReportDAO {
static Log logger = LogFactory.getLog("teckno.log");

/**
 * Description : This method is used to build the DataIDs List of the selected hosts and resources for each report template
 */
public HashMap getDataIDs(ArrayList selectedHosts, ArrayList selectedResources, String[] multipleReportTemplatesArray, String reportID, String timeScale, String fromTime, String toTime, String filterBy, String instanceParameters, String multipleOption,String dataType, String mysqlTimezone, String telantName)
{
	HashMap<String, ArrayList> filteredDataIds = new HashMap<String, ArrayList>();

	Connection conn = null;
	PreparedStatement pst = null,pst1 = null,pst2 = null,pst3 = null;
	ResultSet rs = null,rs1 =null;

	try 
	{
		conn = new connection().getConnection(telantName);

		// A reportID of "0" skips the saved_reports lookup. For a saved report whose template name
		// contains "Alarms", the stored dataType replaces the argument before table names are
		// worked out.
		if(!reportID.equals("0"))
		{
			String IsAlarmReport = getDataFromQuery("select ReportTemplete from saved_reports where SNO = ?", new String[]{reportID},telantName);

			if(IsAlarmReport.contains("Alarms"))
			{
				dataType = getDataFromQuery("Select dataType from saved_reports where SNO = ?", new String[]{reportID},telantName);
			}
		}

		if(mysqlTimezone == null || mysqlTimezone.trim().isEmpty())
		{
			mysqlTimezone = TimezoneUtils.mySqlTimeZone;
		}

		// Only indexes 0, 1 and 2 of the result are read below. Index 0 is the base name that
		// summary table names are appended to.
		String[] tableName = getTableName(timeScale, fromTime, toTime, dataType, mysqlTimezone, conn);

		if(filterBy.equalsIgnoreCase("All") && multipleOption.equalsIgnoreCase("1"))
		{
			ArrayList hostList = new ArrayList();
			ArrayList hostSiteList = new ArrayList();
			ArrayList resourceList = new ArrayList();
			ArrayList resourceSiteList = new ArrayList();

			// Each selection list holds two parallel lists: index 0 is bound as d.MonitoringID and
			// index 1 as d.SiteID, matched by position.
			if(selectedHosts != null && selectedHosts.size() != 0)
			{
				hostList = (ArrayList)selectedHosts.get(0);
				hostSiteList = (ArrayList)selectedHosts.get(1);
			}
			if(selectedResources != null && selectedResources.size() != 0)
			{
				resourceList = (ArrayList)selectedResources.get(0);
				resourceSiteList = (ArrayList)selectedResources.get(1);
			}

			//for selected host list
			ArrayList<String> UniqueParameters = new ArrayList<String>();
			String instanceCondition = "";
			int instances = 0;
			instances = isReportInstanceBased(reportID, 1, instances, conn);
			if(instances == 0)
			{
				pst = conn.prepareStatement("SELECT PollerID, InstanceName FROM reportinstances where reportid=? and Type=1 and PollerID <> 0");

				pst.setInt(1, Integer.parseInt(reportID));

				rs = pst.executeQuery();
				while(rs.next())
				{
					// Instance names of the form "host|@@|iface" keep only the part after the
					// separator. For example, "sw1|@@|eth0" adds "eth0".
					if(rs.getString(2).contains("|@@|"))
					{
						String[] arr = rs.getString(2).split("\\|\\@\\@\\|");
						String hostName  = arr[0];
						String interfaceName = arr[1];

						if(!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All"))
						{
							UniqueParameters.add(interfaceName);
						}						
					}
					else
					{
						if(!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All"))
						{
							UniqueParameters.add(rs.getString(2));
						}
					}

				}
				rs.close();
				pst.close();

				// With no instances, no IN clause is added, so every unique parameter of the
				// monitor matches.
				if(!UniqueParameters.isEmpty())
					instanceCondition = " and d.uniqueparameter in(" + placeholders(UniqueParameters.size()) + ")";
			}

			pst = conn.prepareStatement("Select PollerID,Table_Column from report_table where ReportTemplete=?");

			pst1 = conn.prepareStatement("select r.ParamID,r.PollerID,r.Summ_Table,d.IsCustomPoller,d.DataID,d.UniqueParameter,r.Units,pd.isconsiderforavailability from report_table r,datamaster d,pollerdetail pd "
					+ "where r.ParamID=d.ParamID and d.paramid = pd.paramid and r.ReportTemplete=? "+instanceCondition+" and d.MonitoringID = ? and d.SiteID = ?" 
					+ " and d.IsCustomPoller=0");

			pst2 = conn.prepareStatement("Select DataID from datamaster d1 inner join (select MonitoringID from datamaster where SiteID=? and UniqueParameter='' and DataID=? limit 1)d2  on d1.MonitoringID = d2.MonitoringID where d1.SiteID =? and d1.UniqueParameter = '' and d1.ParamID =?");

			pst3 = conn.prepareStatement("Select DataID from datamaster where ParamID=? and SiteID=? and UniqueParameter=? and MonitoringID=(select MonitoringID from datamaster where SiteID=? and UniqueParameter=? and DataID=? limit 1)");

			for(int i = 0; i < hostList.size(); i++)
			{
				ArrayList hostParams = new ArrayList();

				// The key suffix tells host entries ("_0") from resource entries ("_1"). For
				// example, monitor "12" at site "3" becomes "12_3_0".
				String mapKey = (String)hostList.get(i)+"_"+(String)hostSiteList.get(i)+"_0";

				int isParamSelected = 0;
				for(int j = 0; j < multipleReportTemplatesArray.length; j++)
				{
					String paramID = "0";
					String pollerID = "0";
					String summaryTableName = "0";
					int isCustomPoller = 0;
					String dataID = "0";
					String uniqueParameter = "";
					String unitsType = "";
					ArrayList templateParams = new ArrayList();
					String stackParamID = "0";

					if(!reportID.equalsIgnoreCase("0"))
					{
						pst.setString(1, multipleReportTemplatesArray[j]);
						rs = pst.executeQuery();
						if(rs.next())
							stackParamID = rs.getString(2);
						rs.close();

						// stackParamID is later passed to Integer.parseInt, so a blank
						// Table_Column must become "0" and any other value must be numeric.
						if(stackParamID.trim().equals(""))
							stackParamID = "0";
					}

					// Bind order must follow the SQL text: template, then one value per instance
					// in list order, then MonitoringID, then SiteID.
					pst1.setString(1, multipleReportTemplatesArray[j]);
					int paramIndex = 2;
					for(String instanceValue : UniqueParameters)
						pst1.setString(paramIndex++, instanceValue);
					pst1.setObject(paramIndex++, hostList.get(i));
					pst1.setObject(paramIndex, hostSiteList.get(i));
					rs = pst1.executeQuery();
					while(rs.next())
					{
						ArrayList instanceParams = new ArrayList();

						paramID = rs.getString(1);
						pollerID = rs.getString(2);
						summaryTableName = rs.getString(3);
						isCustomPoller = rs.getInt(4);
						dataID = rs.getString(5);
						uniqueParameter = rs.getString(6);
						unitsType = getDataFromQuery(rs.getString(7),telantName); 
						String stackDataID = "0";

						pst3.setInt(1,Integer.parseInt(stackParamID));
						pst3.setString(2,(String)hostSiteList.get(i));
						pst3.setString(3,uniqueParameter);
						pst3.setString(4,(String)hostSiteList.get(i));
						pst3.setString(5,uniqueParameter);
						pst3.setString(6,dataID);

						rs1 = pst3.executeQuery();
						// stackDataID stays "0" when no matching data point exists at the same
						// site.
						if(rs1.next())
							stackDataID = rs1.getString(1);
						rs1.close();

						if(isCustomPoller == 0)
						{
							String dataTableName = tableName[0];
							// Outside coredatapoints, the summary table name is appended to the
							// base name unless it is already part of it. For example, base "t_"
							// and summary "cpu" give "t_cpu".
							if(!tableName[0].contains("coredatapoints"))
							{
								if (!dataTableName.contains(summaryTableName))
									dataTableName = tableName[0] + summaryTableName;
							}		

							// The twelve entries are positional, and readers of this list depend
							// on the order. Index 9 holds stackDataID here, but holds
							// IsParamInstanceBased in resource entries.
							instanceParams.add((String)hostSiteList.get(i));
							instanceParams.add(multipleReportTemplatesArray[j]);
							instanceParams.add(dataTableName);
							instanceParams.add(tableName[1]);
							instanceParams.add(dataID);
							instanceParams.add(paramID);
							instanceParams.add(pollerID);
							instanceParams.add(uniqueParameter);
							instanceParams.add(unitsType);
							instanceParams.add(stackDataID);
							instanceParams.add(rs.getInt(8)); //adding the isconsiderforavailability flag
							instanceParams.add(tableName[2]);
							templateParams.add(instanceParams);
						}
						// A key enters the map once any template returns a row. Its value still
						// holds one list per template in template order, and those lists may be
						// empty.
						isParamSelected = 1;
					}
					rs.close();
					hostParams.add(templateParams);
				}
				if(isParamSelected == 1)
					filteredDataIds.put(mapKey, hostParams);
			}
			pst.close();
			pst1.close();
			pst2.close();
			pst3.close();

			//for selected resource list
			UniqueParameters = new ArrayList<String>();
			instances = isReportInstanceBased(reportID, 2, instances, conn);
			String resourceQueryHead = "select r.ParamID,r.PollerID,r.Summ_Table,d.IsCustomPoller,d.DataID,d.UniqueParameter,r.Units,pd.IsParamInstanceBased,pd.isconsiderforavailability from report_table r inner join datamaster d on r.paramid = d.paramid inner join pollerdetail pd on d.paramid = pd.paramid where r.ReportTemplete = ? ";
			String resourceQueryTail = " and d.MonitoringID=? and d.SiteID=? and d.IsCustomPoller=1 group by d.dataid";
			pst = conn.prepareStatement("Select PollerID,Table_Column from report_table where ReportTemplete=?");

			// Parameter 1 is set once here; parameter 2 is rebound for each template.
			pst1 = conn.prepareStatement("SELECT PollerID, InstanceName FROM reportinstances where reportid=? and Type=2 and PollerID= ?");
			pst1.setInt(1, Integer.parseInt(reportID));

			for(int i = 0; i < resourceList.size(); i++)
			{
				ArrayList resourceParams = new ArrayList();

				String mapKey = (String)resourceList.get(i)+"_"+(String)resourceSiteList.get(i)+"_1";

				int isParamSelected = 0;
				for(int j = 0; j < multipleReportTemplatesArray.length; j++)
				{
					String paramID = "0";
					String pollerID = "0";
					String summaryTableName = "";
					int isCustomPoller = 0;
					String dataID = "0";
					String uniqueParameter = "";
					String unitsType = "";
					ArrayList templateParams = new ArrayList();

					UniqueParameters = new ArrayList<String>();
					instanceCondition = "";
					if(!reportID.equalsIgnoreCase("0") && instances == 0)
					{
						String tempPollerID = "0";
						pst.setString(1, multipleReportTemplatesArray[j]);
						rs = pst.executeQuery();
						if(rs.next())
							tempPollerID = rs.getString(1);

						rs.close();

						pst1.setInt(2, Integer.parseInt(tempPollerID));
						rs = pst1.executeQuery();
						while(rs.next())
						{
							if(rs.getString(2).contains("|@@|"))
							{
								String[] arr = rs.getString(2).split("\\|\\@\\@\\|");
								String hostName  = arr[0];
								String interfaceName = arr[1];

								if(!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All"))
								{
									UniqueParameters.add(interfaceName);
								}

							}
							else
							{
								if(!rs.getString(1).equals("0") && !rs.getString(2).equalsIgnoreCase("All"))
								{
									UniqueParameters.add(rs.getString(2));
								}
							}

						}
						rs.close();

						if(!UniqueParameters.isEmpty())
							instanceCondition = " and d.uniqueparameter in(" + placeholders(UniqueParameters.size()) + ")";
					}

					pst2.close();
					pst2 = conn.prepareStatement(resourceQueryHead + instanceCondition + resourceQueryTail);
					pst2.setString(1, multipleReportTemplatesArray[j]);
					int paramIndex = 2;
					// The number of values bound here must equal the placeholders fixed into pst2
					// when it was prepared.
					for(String instanceValue : UniqueParameters)
						pst2.setString(paramIndex++, instanceValue);
					pst2.setObject(paramIndex++, resourceList.get(i));
					pst2.setObject(paramIndex, resourceSiteList.get(i));
					rs = pst2.executeQuery();
					while(rs.next())
					{
						ArrayList instanceParams = new ArrayList();

						paramID = rs.getString(1);
						pollerID = rs.getString(2);
						summaryTableName = rs.getString(3);
						isCustomPoller = rs.getInt(4);
						dataID = rs.getString(5);
						uniqueParameter = rs.getString(6);
						unitsType = getDataFromQuery(rs.getString(7), telantName); 


						if(isCustomPoller == 1)
						{
							String dataTableName = tableName[0];
							if(!tableName[0].contains("coredatapoints"))
							{
								if (!dataTableName.contains(summaryTableName))
									dataTableName = tableName[0] + summaryTableName;
							}		

							String isinstanceBased = rs.getString(8);

							instanceParams.add((String)resourceSiteList.get(i));
							instanceParams.add(multipleReportTemplatesArray[j]);
							instanceParams.add(dataTableName);
							instanceParams.add(tableName[1]);
							instanceParams.add(dataID);
							instanceParams.add(paramID);
							instanceParams.add(pollerID);
							instanceParams.add(uniqueParameter);
							instanceParams.add(unitsType);
							instanceParams.add(isinstanceBased);
							instanceParams.add(rs.getInt(9)); //adding the isconsiderforavailability flag
							instanceParams.add(tableName[2]);
							templateParams.add(instanceParams);
						}
						isParamSelected = 1;
					}
					rs.close();
					resourceParams.add(templateParams);
				}
				if(isParamSelected == 1)
					filteredDataIds.put(mapKey, resourceParams);
			}
			pst.close();
			pst1.close();
			pst2.close();
		}
		else
		{
			ArrayList tempList = new ArrayList();
			ArrayList hostList = new ArrayList();

			// This value is carried between templates rather than reset, so the contains check
			// below compares against the previous template's table name.
			String dataTableName = tableName[0];	

			pst  = conn.prepareStatement("select rt.ParamID,rt.PollerID,rt.Summ_Table,pcd.pollerid from report_table rt left join pollercategorydetails pcd on rt.pollerid = pcd.pollerid where rt.reporttemplete = ?");

			for(int i = 0; i < multipleReportTemplatesArray.length; i++)
			{
				String paramID = "0";
				String pollerID = "0";
				String summaryTableName = "";
				int isCustomPoller = 0;

				pst.setString(1, multipleReportTemplatesArray[i]);
				rs = pst.executeQuery();
				if(rs.next())
				{
					paramID = rs.getString(1);
					pollerID = rs.getString(2);
					summaryTableName = rs.getString(3);

					// A row in pollercategorydetails marks the template as custom-poller based,
					// and poller ID "60" always does.
					if(rs.getString(4) != null)
						isCustomPoller = 1;

					if(pollerID.equals("60"))
					{
						isCustomPoller = 1;
					}
				}
				rs.close();

				if(!tableName[0].contains("coredatapoints"))
				{
					if (!dataTableName.contains(summaryTableName))
						dataTableName = tableName[0] + summaryTableName;
				}		

				String templateList = "";
				// Non-custom templates use the selected hosts when there are any; otherwise the
				// selected resources are used.
				if(isCustomPoller == 0 && selectedHosts != null && selectedHosts.size() != 0)
					templateList = getHostDataIds(selectedHosts, reportID, dataTableName, tableName[1], filterBy,  isCustomPoller, paramID, "",  multipleOption, conn,telantName);
				else if(selectedResources != null && selectedResources.size() != 0)
					templateList = getHostDataIds(selectedResources, reportID, dataTableName, tableName[1], filterBy,  isCustomPoller, paramID, "",  multipleOption, conn,telantName);

				tempList.add(i, templateList);
			}
			pst.close();

			if(tempList.size() != 0)
				hostList = getDataIDsList(tempList, tableName[1], filterBy, tableName, reportID, conn);

			// All templates' lists are stored under the first template's name. An empty template
			// array throws here and ends in the catch below.
			filteredDataIds.put(multipleReportTemplatesArray[0], hostList);
		}
	} 
	catch (Exception e) {
		StackTraceElement[] stackTrace=null;
		stackTrace=e.getStackTrace();
		logger.error("In BusinessServiceReportDAO(getDataIDs).java :: "+e.getMessage());
		for(int i=0;i<stackTrace.length;i++){
			logger.error(" ---- "+stackTrace[i].toString());
		}
	}finally{
		// Close failures are ignored so that the connection close is still attempted.
		try{
			if(pst != null) pst.close();
			if(pst1 != null) pst1.close();
			if(pst2 != null) pst2.close();
			if(pst3 != null) pst3.close();
			if(conn != null) conn.close();
		}catch (Exception e1) {
		}
	}
	return filteredDataIds;
}

/**
 * Produces one JDBC placeholder per value. For example, 3 gives "?,?,?" and 0 gives an empty
 * string.
 */
private static String placeholders(int count)
{
	StringBuilder sb = new StringBuilder();
	for(int k = 0; k < count; k++)
		sb.append(k == 0 ? "?" : ",?");
	return sb.toString();
}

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

	/*
	 * Database lookup helpers for business service reports: they run queries,
	 * format timestamp keys, and fetch host, SLA and compliance names and SLA identifiers.
	 */



	/**
	 * Picks the timestamp format that fits the given table.
	 * @param tableName
	 * @return SimpleDateFormat
	 */
	public SimpleDateFormat getDateFormatter(String tableName){
		// Table names are matched by substring in this order and the first match wins, so a name
		// with "coredatapoints" or "sla_breachdata" gets seconds precision whatever else it
		// contains. Any other name falls back to the full date-time pattern.
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(tableName.contains("coredatapoints") || (tableName.contains("sla_breachdata"))){
                      formatter= new SimpleDateFormat("dd/MM HH:mm:ss");
               
		}else if(tableName.contains("hourly"))
			formatter= new SimpleDateFormat("dd/MM HH:mm");
		else if(tableName.contains("daily"))
			formatter= new SimpleDateFormat("dd/MM/yyyy");
		else if(tableName.contains("weekly"))			
			formatter= new SimpleDateFormat("MM/dd HH");
		else if(tableName.contains("monthly"))			
			formatter= new SimpleDateFormat("MM/yyyy");
		return formatter;
	}
	/**getDataMapOfTimestamp Method cover the master of the TimeStamp and Data value.
	 * It Will Returns the Map<timestamp,data values>.
	 * @param query
	 * @param tableName
	 * @param telantName
	 * @return Map
	 */
	public Map<Timestamp,Double> getDataMapOfTimestamp(String query,String tableName,String telantName)
	{
		// LinkedHashMap keeps the query's row order. A repeated timestamp overwrites the earlier
		// value, so the last row wins.
		Map<Timestamp,Double> data= new LinkedHashMap<Timestamp, Double>();
		Connection conn=null;
		Statement st=null;
		ResultSet rs = null;
		try {
			double scale = Math.pow(10, 2);
			connection con=new connection();
			conn=con.getConnection(telantName);
			st=conn.createStatement();
			rs = st.executeQuery(query);
			while(rs.next()){
				// Column 1 is the value and column 2 the timestamp. The value is rounded to two
				// decimals, e.g. 3.14159 * 100 = 314.159, which rounds to 314 and gives 3.14.
				data.put(rs.getTimestamp(2), (double)Math.round(rs.getDouble(1)* scale) / scale);
			}
			rs.close();
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());

			}
		}finally {
			try {
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;
	}
	/**getDataMapOfString Method cover the master of the String and Data value.
	 * It Will Returns the Map<String,data values>.
	 * @param query
	 * @param tableName
	 * @param telantName
	 * @return Map
	 */
	public Map<String,Double> getDataMapOfString(String query,String tableName,String telantName)
	{
		Map<String,Double> data= new LinkedHashMap<String,Double>();
		Connection conn=null;
		Statement st=null;
		ResultSet rs = null;
		try {
			double scale = Math.pow(10, 2);
			// The key format comes from the table name. With coarse formats such as "dd/MM/yyyy",
			// several rows on the same day collapse into one key and the last row wins.
			SimpleDateFormat sdf= getDateFormatter( tableName);
			connection con=new connection();
			conn=con.getConnection(telantName);
			st=conn.createStatement();
			rs = st.executeQuery(query);
			while(rs.next()){
				// A null timestamp makes format throw, which stops the loop and returns the
				// partial map.
				data.put(sdf.format(rs.getTimestamp(2)),  (double) Math.round(rs.getDouble(1)* scale) / scale);
			}
			rs.close();
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
			try {
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;
	}

	/**
	 * 
	 * @param query
	 * @param tableName
	 * @param telantName
	 * @return Map
	 */
	public Map getData(String query,String tableName,String telantName)
	{
		Map<String,String> data= new LinkedHashMap<String,String>();
		Connection conn=null;
		Statement st=null;
		ResultSet rs = null;
		try {
			connection con=new connection();
			conn=con.getConnection(telantName);
			st=conn.createStatement();
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(tableName.contains("coredatapoints") || (tableName.contains("sla_breachdata"))){
                                formatter= new SimpleDateFormat("dd/MM HH:mm:ss");
			}else if(tableName.contains("hourly"))
				formatter= new SimpleDateFormat("dd/MM HH:mm");
			else if(tableName.contains("daily"))
				formatter= new SimpleDateFormat("dd/MM/yyyy");
			else if(tableName.contains("weekly"))			
				formatter= new SimpleDateFormat("MM/dd HH");
			else if(tableName.contains("monthly"))			
				formatter= new SimpleDateFormat("MM/yyyy");	
			
			rs = st.executeQuery(query);
			while(rs.next()){
				String key=rs.getString(2);
				try {
					// When column 2 cannot be read as a timestamp, the raw string stays the key.
					// Values are kept as unrounded strings.
					key=formatter.format(rs.getTimestamp(2));
				} catch (Exception e) {
					key=rs.getString(2);
				}
				data.put(key,  rs.getString(1));
			}
			rs.close();
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
			try {
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;
	}

	/**
	 * 
	 * @param systemID
	 * @param siteID
	 * @param isCustomPoller
	 * @param telantName
	 * @return String
	 */
	public String getHostName(String systemID,String siteID,String isCustomPoller,String telantName){
		String data = "";
		Connection conn=null;
		PreparedStatement pst=null;
		ResultSet rs = null;
		try {

			connection con=new connection();
			conn=con.getConnection(telantName);

			// "0" selects the system poller tables. Any other value selects the custom poller
			// resource tables.
			if(isCustomPoller.equals("0")){//System Poller
				// In server mode the result is prefixed with the site name, e.g. "SiteA :: host1".
				if(Sapphire.isServer)
					pst=conn.prepareStatement("Select concat_ws('',s.SiteName,' :: ',i.HostName) from inventorymaster i,sitemaster s where i.SiteID=s.SiteID and i.SystemID = ? and i.SiteID = ?");
				else
					pst=conn.prepareStatement("Select HostName from inventorymaster where SystemID=? and SiteID=?");
			}else {//Custom Poller
				if(Sapphire.isServer)
					pst=conn.prepareStatement("Select concat_ws('',s.SiteName,' :: ',i.ResourceName) from resource_details i,sitemaster s where i.SiteID=s.SiteID and i.ResourceID=? and i.SiteID=?");
				
				else
					pst=conn.prepareStatement("Select ResourceName from resource_details where ResourceID=? and SiteID=?");
			}
			// A non-numeric id throws here, and the method returns "".
			pst.setInt(1, Integer.parseInt(systemID));
			pst.setInt(2, Integer.parseInt(siteID));
			rs = pst.executeQuery();
			// Only the first matching row is used. With no row the result stays "".
			if(rs.next())
				data = rs.getString(1);
			rs.close();
			pst.close();	

		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;

	}

	public String getSlaName(String slaID,String siteID,String telantName){
		String data = "";
		Connection conn=null;
		PreparedStatement pst=null;
		ResultSet rs = null;
		try {

			connection con=new connection();
			conn=con.getConnection(telantName);

				if(Sapphire.isServer)
					pst=conn.prepareStatement("Select concat_ws('',s.SiteName,' :: ',sm.Name) from sla_master sm,sitemaster s where sm.SiteID=s.SiteID and sm.slaID=? and sm.SiteID=?");
				else
					pst=conn.prepareStatement("Select Name from sla_master where slaID=? and SiteID=?");
			pst.setInt(1, Integer.parseInt(slaID));
			pst.setInt(2, Integer.parseInt(siteID));
			rs = pst.executeQuery();
			if(rs.next())
				data = rs.getString(1);
			rs.close();
			pst.close();	

		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getSlaName).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;
	}
	/**
	 * 
	 * @param slaID
	 * @param paramID
	 * @param siteID
	 * @param telantName
	 * @return String
	 */
	public String getComplianceValue(String slaID,String paramID,String siteID,String telantName){
		String data = "";
		Connection conn=null;
		PreparedStatement pst=null;
		ResultSet rs = null;
		try {

			connection con=new connection();
			conn=con.getConnection(telantName);

			// "647" reads the availability level. Every other id reads the health level.
			if(paramID.equals("647"))//Availability
				pst=conn.prepareStatement("Select AvailCompliancelevel from sla_master where slaID=? and SiteID=?");
			else//Health
				pst=conn.prepareStatement("Select HealthCompliancelevel from sla_master where slaID=? and SiteID=?");
			
			pst.setInt(1, Integer.parseInt(slaID));
			pst.setInt(2, Integer.parseInt(siteID));
			rs = pst.executeQuery();
			if(rs.next())
				data = rs.getString(1);
			rs.close();
			pst.close();	

		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getComplianceValue).java :: "+ e.getMessage());
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return data;
	}





	/**
	 * 
	 * @param reportID
	 * @param multipleReportTemplatesArray
	 * @param time
	 * @param fromTime
	 * @param toTime
	 * @param filterBy
	 * @param multipleoption
	 * @param user
	 * @param selectedslaID
	 * @param mysqlTimezone
	 * @param telantName
	 * @return HashMap
	 */
	public HashMap getSlaID(String reportID,String multipleReportTemplatesArray[],String time,String fromTime,String toTime,String filterBy,String multipleoption,String user,String selectedslaID,String mysqlTimezone,String telantName)
	{
		HashMap <String,ArrayList> slaIDs = new HashMap<String, ArrayList>();
		Connection conn=null;
		PreparedStatement pst = null;
		Statement st=null;
		Statement st1=null;
		ResultSet rs = null,rs1=null;
		UserMgmtCheck userObj = new UserMgmtCheck();
		PerformanceViewDAO impl = new PerformanceViewDAO();
		try {
			connection con=new connection();
			conn=con.getConnection(telantName);
			st=conn.createStatement();
			st1=conn.createStatement();
			// The " desc" default applies when filterBy is "All": results are sorted descending
			// with no limit.
			String accessResources = "0",userID = "0",limitCount="0",limitFormat=" desc";
			ArrayList slaIDsList = new ArrayList();
			userID = userObj.getUserid(conn, user);
			String timecondition = "";
			String timeSql = "";
			String[] timeBounds = null;
			// A blank fromTime uses the time-scale condition, which is written into the SQL text,
			// and timeBounds stays null. A null or non-blank fromTime takes the explicit range
			// path with bound parameters.
			if (fromTime != null && fromTime.trim().isEmpty()) {
				timecondition=new Sapphire().gettimescale(time, fromTime, toTime, mysqlTimezone,telantName);
				timeSql = timecondition;
			} else {
				timecondition = new Sapphire().getSystemTimeZoneDate(mysqlTimezone, fromTime, toTime, conn);
				// The range comes back as "start,end". Both parts are kept for binding to the "?"
				// placeholders.
				timeBounds = new String[] { (timecondition.split(","))[0], (timecondition.split(","))[1] };
				// This literal form is never run as SQL. It is only stored in each result entry
				// for callers.
				timecondition=" between '" + timeBounds[0] + "' and '" + timeBounds[1] + "'";
				timeSql = " between ? and ?";
			}
			if(!filterBy.equalsIgnoreCase("All")){
				String filterArr[] = filterBy.split(" ");
				// the limit goes straight into the SQL text, so it has to be a number
				limitCount = String.valueOf(Integer.parseInt(filterArr[1].trim()));
				// filterBy has the form "<Top|other> <n>". For example, "Top 5" becomes "desc
				// limit 5" and "Bottom 5" becomes "asc limit 5".
				limitFormat = filterArr[0];
				if(limitFormat.equalsIgnoreCase("Top"))
					limitFormat = "desc limit "+limitCount;
				else
					limitFormat = "asc limit "+limitCount;
			}
			// The part before the first "_" is the selected SLA id.
			String [] keyArr = selectedslaID.split("_");
			String slaIDlist="";
			String sitesubQuery="";
			String siteList="";
			String query="";
			String Query="";
			String paramID="0";
			pst=conn.prepareStatement("select Report_Values,ScopeID,siteID from reporttable_lookup where ReportID =?");
			pst.setInt(1, Integer.parseInt(reportID));
			rs = pst.executeQuery();
			while(rs.next()){
				String ScopeID = rs.getString(2);
				// Every scope except 10 adds its own site id. Scope 10 adds all active site ids
				// instead.
				if(!ScopeID.equals("10"))
				{
					if(siteList.equals(""))
						siteList=rs.getString(3);
					else
						siteList+=","+rs.getString(3);   
				}
				if(ScopeID.equals("11")){
					// When multipleoption is "1", scope 11 rows contribute only the selected SLA
					// id. When it is "0", every scope 11 row's Report_Values is added.
					if(multipleoption.equals("1") && keyArr[0].equals(rs.getString(1))){
						if(slaIDlist.equals(""))
							slaIDlist=rs.getString(1);
						else
							slaIDlist+=","+rs.getString(1);
					}else if(multipleoption.equals("0")){
						if(slaIDlist.equals(""))
							slaIDlist=rs.getString(1);
						else
							slaIDlist+=","+rs.getString(1);
					}
				}
				else if (ScopeID.equals("10")){
					// scope 10 covers every active site
					rs1=st1.executeQuery("select group_concat(siteid) from sitemaster where status=1");
					// group_concat returns null when there are no active sites, so nothing is
					// appended in that case.
					if(rs1.next() && (rs1.getString(1) != null)){
						if(siteList.isEmpty())
							siteList=rs1.getString(1);
						else
							siteList+=","+rs1.getString(1);
					}
					rs1.close();
				}
			}
			rs.close();
			pst.close();
			int paramadded=0;
			if(!slaIDlist.equals("")){
				// The collected ids become an extra filter clause. An empty list leaves the SLA id
				// unrestricted.
				slaIDlist=" and sm.slaid in("+slaIDlist+") ";
			}
			String uniqueparameter="";
			if(multipleoption.equals("0")){
				for (int i = 0; i < multipleReportTemplatesArray.length; i++) {
					String parameter="";
					if (multipleReportTemplatesArray[i]
						.equalsIgnoreCase("Business SLA Availability Compliance")) {
						paramID="647";
						parameter = " sm.availcompliancelevel";
					}
					else if (multipleReportTemplatesArray[i]
						.equalsIgnoreCase("Business SLA Health Compliance")) {
						paramID="648";
						parameter = " sm.healthcompliancelevel";
					}
					// Each template adds one union member, and each member carries one "between ?
					// and ?" pair when timeBounds is set.
					if(!Query.equals(""))
						Query += " union ";
				Query+="(select sm.slaid,sm.siteid,sb.data,sb.paramid from sla_master sm"+
				" inner join (select siteID,SLAID,Data,paramid from sla_breachdata where TimePeriod "+timeSql+" "+
				" and paramid ="+paramID+" group by slaid order by timeperiod desc) sb on sb.slaid =sm.slaid and sb.siteid =sm.siteid "+
				" inner join businessservicemaster bsm on sm.bsmRuleId = bsm.RuleId and sm.siteid =bsm.siteid "+
				" inner join bsmrolebasedsystem_info bsi on bsi.siteid = bsm.siteid and bsi.systemid = bsm.resourceid "+
				" where bsi.siteid in ("+siteList+") and bsi.userid = "+userID+" and bsi.custompoller=1 and bsi.rootid = 0 "+slaIDlist+" group by sm.slaid order by (sb.data - "+parameter+"))";
				}
				// The sort and limit apply to the combined union. "Top 5" therefore yields 5 rows
				// across all templates, not 5 per template.
				query="Select slaid,siteid,data,paramid from ("+Query+") as r order by data "+limitFormat+"";
				pst=conn.prepareStatement(query);
				// One pair of bounds is bound per union member. The count must equal the number of
				// members, which is the template array length.
				bindTimeBounds(pst, timeBounds, multipleReportTemplatesArray.length);
				rs = pst.executeQuery();
				while (rs.next()) {
					// The template name is derived from each row's paramid, because the union
					// mixes both kinds.
					if (rs.getString(4).equals("647")){
						uniqueparameter="Business SLA Availability Compliance";
					}
					else{
						uniqueparameter="Business SLA Health Compliance";
					}
					ArrayList slaIDstemp = new ArrayList();
					// Each entry is [slaid, siteid, paramid, time condition text, template name].
					slaIDstemp.add(rs.getString(1));
					slaIDstemp.add(rs.getString(2));
					slaIDstemp.add(rs.getString(4));
					slaIDstemp.add(timecondition);
					slaIDstemp.add(uniqueparameter);
					slaIDsList.add(slaIDstemp);
					paramadded=1;
				}	
				rs.close();
				pst.close();
				// The report id is added only when at least one row came back. Otherwise the map
				// stays empty.
				if(paramadded==1){
					slaIDs.put(reportID,slaIDsList);
				}
			}else{
				if(!keyArr[0].equals("")){
					// the SLA id goes straight into the SQL text, so it has to be a number
					slaIDlist=" and sm.slaid ="+Integer.parseInt(keyArr[0].trim());
				}
			// Here each template runs its own query, so the limit applies per template, and each
			// query holds exactly one bound pair.
			for (int i = 0; i < multipleReportTemplatesArray.length; i++) {
				String parameter="";
				if (multipleReportTemplatesArray[i].equalsIgnoreCase("Business SLA Availability Compliance")) {
					paramID="647";
					parameter = " sm.availcompliancelevel";
				}
				else if (multipleReportTemplatesArray[i].equalsIgnoreCase("Business SLA Health Compliance")) {
					paramID="648";
					parameter = " sm.healthcompliancelevel";
				}
				Query="select sm.slaid,sm.siteid,sb.data,sb.paramid from sla_master sm"+
				" inner join (select slaid,siteid,data,paramid from sla_breachdata where TimePeriod "+timeSql+" "+
				" and paramid ="+paramID+" group by slaid order by timeperiod desc) sb on sb.slaid =sm.slaid and sb.siteid =sm.siteid "+
				" inner join businessservicemaster bsm on sm.bsmRuleId = bsm.RuleId and sm.siteid =bsm.siteid "+
				" inner join bsmrolebasedsystem_info bsi on bsi.siteid = bsm.siteid and bsi.systemid = bsm.resourceid "+
				" where bsi.siteid in ("+siteList+") and bsi.userid = "+userID+" and bsi.custompoller=1 and bsi.rootid = 0 "+slaIDlist+" group by sm.slaid order by (sb.data - "+parameter+") "+limitFormat;
				pst=conn.prepareStatement(Query);
				bindTimeBounds(pst, timeBounds, 1);
				rs = pst.executeQuery();
				while (rs.next()) {
					// paramID is the one set for the current template, since each query covers a
					// single template.
					if (paramID.equals("647")){
						uniqueparameter="Business SLA Availability Compliance";
					}
					else{
						uniqueparameter="Business SLA Health Compliance";
					}
					ArrayList slaIDstemp = new ArrayList();
					slaIDstemp.add(rs.getString(1));
					slaIDstemp.add(rs.getString(2));
					slaIDstemp.add(rs.getString(4));
					slaIDstemp.add(timecondition);
					slaIDstemp.add(uniqueparameter);
					slaIDsList.add(slaIDstemp);
					paramadded=1;
				}	
				rs.close();
				pst.close();
			}
			if(paramadded==1)
			slaIDs.put(reportID,slaIDsList);
			}	
		} catch (Exception e) {
			logger.error("In BusinessServiceReportDAO(getSlaID).java :: "+ e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i =0 ; i < stackTrace.length ; i++)
			{
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally {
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
				if (conn != null) {
					conn.close();
				}
			} catch (Exception localException) {
			}
		}
		return slaIDs;
	}

	/**
	 * This binds the range start and end in sequence, count times, starting at parameter 1. A null
	 * bounds array means the time condition is already written into the SQL text, so nothing is
	 * bound.
	 */
	private static void bindTimeBounds(PreparedStatement ps, String[] bounds, int count) throws SQLException {
		if (bounds == null)
			return;
		int idx = 1;
		for (int i = 0; i < count; i++) {
			ps.setString(idx++, bounds[0]);
			ps.setString(idx++, bounds[1]);
		}
	}


    public String createBSMSummaryExcelReport(String reportID, String[] multiReportTemplatesArray, String filterBy, String userName, String reportTitle, String timeScale, String fromTime, String toTime, String chartType, String key, ArrayList selectedHosts, ArrayList selectedResources, String dataType, String language, String mysqlTimezone, Connection conn, Integer businessEventId, Integer percentileRank,String telantName) {
        ArrayList temp;
        ResultSet rs = null, rs1 = null;
        PreparedStatement pst = null, pst1 = null;
        String mySqlTimeZone = "";
        mySqlTimeZone = mysqlTimezone;
        String filename = "";

        ArrayList ExcelColumnValues = new ArrayList();
        ArrayList ExcelColumnHeadings = new ArrayList();
        ArrayList ExcelReportCategory = new ArrayList();
        temp = new ArrayList();
        String autoReportName = "";
        try {
            if (mySqlTimeZone == null || mySqlTimeZone.trim().isEmpty()) {
                mySqlTimeZone = TimezoneUtils.mySqlTimeZone;
            }
            autoReportName = reportID.split("=")[0];
            reportID = reportID.split("=")[1];
            GenericSummaryPDFCreation createExcel = new GenericSummaryPDFCreation();
            //For Alarms Reports
            if (key.contains("Alarms")) {
                if (fromTime.equals(" ")) {
                    filterBy = "  a.timeperiod " + getDataFromQuery("Select Query from time_table where templete = ? and type = 0", new String[]{timeScale}, telantName);
                } else if (!fromTime.equals("")) {
                    filterBy = "  a.timeperiod between '" + escapeLiteral(fromTime) + "' and '" + escapeLiteral(toTime) + "'";
                }
                if (selectedHosts == null || selectedHosts.size() == 0) {
                } else {
                    temp = getExcelColumnHeadings("Alarms", "0", multiReportTemplatesArray[0], language);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues(multiReportTemplatesArray[0], selectedHosts, chartType, "0", filterBy, mySqlTimeZone, conn, 0, 0,telantName, 0);
                    ExcelColumnValues.add(temp);
                    ExcelReportCategory.add(multiReportTemplatesArray[0]);
                }
                if (selectedResources == null || selectedResources.size() == 0) {
                } else {
                    temp = getExcelColumnHeadings("Alarms", "1", multiReportTemplatesArray[1], language);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues(multiReportTemplatesArray[1], selectedResources, chartType, "1", filterBy, mySqlTimeZone, conn, 0, 0,telantName, 0);
                    ExcelColumnValues.add(temp);
                    ExcelReportCategory.add(multiReportTemplatesArray[1]);
                }
                if (!fromTime.trim().equals("")) {
                    timeScale = fromTime + " to " + toTime;
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);

            } //For System and Resource Based Reports
            else if (key.contains("System Based") || key.contains("Resource Based")) {
                ArrayList tempCol = new ArrayList();
                if (key.equalsIgnoreCase("System Based")) {
                    tempCol = getExcelColumnHeadings("capacity", "0", multiReportTemplatesArray[0], language);
                } else {
                    tempCol = getExcelColumnHeadings("capacity", "1", multiReportTemplatesArray[0], language);
                }
                ArrayList list = getCapacityReportData1(key, conn, mySqlTimeZone);
                if (list.isEmpty()) {
                } else {
                    ArrayList<String> pollernames = (ArrayList<String>) list.get(0);
                    Map<String, ArrayList> map = (Map<String, ArrayList>) list.get(1);
                    for (String title : pollernames) {
                        ExcelColumnHeadings.add(tempCol);
                        ExcelColumnValues.add(map.get(title));
                        ExcelReportCategory.add(title);
                    }
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, "ALL", ExcelReportCategory, language,telantName);

            } else if (key.contains("Dynamic Threshold")) {
                String systems = "";
                String paramId = "";

                String[] temp1s = filterBy.split("==");
                if (temp1s.length == 1) {
                    pst1 = conn.prepareStatement("select paramId,Systems,TimePeriod from saved_reports where SNO=?");
                    pst1.setString(1, reportID);
                    rs = pst1.executeQuery();
                    if (rs.next()) {
                        paramId = rs.getString(1);
                        systems = rs.getString(2);
                    }

                    rs.close();
                    pst1.close();
                } else {
                    systems = temp1s[1];
                    paramId = temp1s[0];
                }

                int isInstanceBased = 0;
                pst1 = conn.prepareStatement("SELECT IsParamInstanceBased FROM pollerdetail WHERE  paramid = ? UNION SELECT pm.IsInstanceBased FROM pollermaster pm  INNER JOIN pollerdetail pd ON pm.pollerID=pd.pollerID WHERE pd.paramId=?");
                pst1.setString(1, paramId);
                pst1.setString(2, paramId);
                rs = pst1.executeQuery();
                while (rs.next()) {
                    if (rs.getInt(1) == 1) {
                        isInstanceBased = 1;
                    }
                }
                rs.close();
                pst1.close();
                ArrayList<String> columnHeadings = getExcelColumnHeadings("Dynamic Threshold", "" + isInstanceBased, multiReportTemplatesArray[0], language);
                ArrayList columnValues = getBaselineData1(isInstanceBased, paramId, systems, timeScale, mySqlTimeZone, language, conn);
                ExcelColumnHeadings.add(columnHeadings);
                ExcelColumnValues.add(columnValues);
                ExcelReportCategory.add(multiReportTemplatesArray[0]);
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);

            } else if (key.contains("GENERIC_BSM_CUSTOM")) {

                if (chartType.equalsIgnoreCase("listview")) {

                    ArrayList templateList = (ArrayList) getBSMQueryBuilderColumnValues("", reportID, selectedHosts, selectedResources, userName, timeScale, fromTime, toTime, "1", mySqlTimeZone, conn, 1,telantName);

                    ExcelColumnHeadings.add((ArrayList) templateList.get(0));
                    ExcelColumnValues.add((ArrayList) templateList.get(1));
                    ExcelReportCategory.add(reportTitle);
                    filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
                } else {
                    filename = createExcel.createBSMCustomChartEXCELReport(selectedHosts, selectedResources, reportID, "", timeScale, fromTime, toTime, "1", dataType, mySqlTimeZone, userName, multiReportTemplatesArray, reportTitle, language,telantName);
                }

            } else if (chartType.equalsIgnoreCase("listview")) {
                String TempselectedHosts = getHostsAsString(selectedHosts);
                String TempselectedResources = getHostsAsString(selectedResources);

                String tempTimePerido = timeScale;
                if (!fromTime.trim().equals("")) {
                    tempTimePerido = fromTime + "@@" + toTime;
                }
                I18n i18n = Sapphire.LANGUAGE_MAP.get(language);
                String category = key;
                Map<String, Object> listViewData = new HashMap<>();
                switch (category) {
                    case "server":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 0);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Desktop":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 1);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Network":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 2);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Synthetic Transactions":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 0);
                        break;
                    case "Application":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 1);
                        break;
                    case "Database":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 2);
                        break;
                    case "Enterprise":
                        listViewData = getPerformanceviewEnterprise(TempselectedHosts, TempselectedResources, conn, i18n);
                        break;
                    case "Server Infra Usage":
                        listViewData = getServerInfraUsage(TempselectedHosts, tempTimePerido, mySqlTimeZone, i18n, conn);
                        break;
                    case "Business Service Health":
                        listViewData = getServiceHealth(TempselectedResources, mySqlTimeZone, i18n, conn);
                        break;
                    case "Performance Enabled Devices":
                        listViewData = getPerformanceviewEnterprise(TempselectedHosts, TempselectedResources, conn, i18n);
                        break;
                    case "Network Bandwidth Usage":
                        listViewData = getNetworkBandWidth(TempselectedHosts, timeScale, mySqlTimeZone, i18n, conn);
                        break;
                    case "Server Downtime Report":
                        listViewData = getServerDownTimeReport(TempselectedHosts, tempTimePerido, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Server Downtime Report (detailed)":
                        listViewData = getServerDownTimeReport(TempselectedHosts, tempTimePerido, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "IPMI":
                        listViewData = getIPMISummary(TempselectedResources, i18n, conn);
                        break;
                    case "Transaction Downtime Report":
                        listViewData = getTransactionsDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Transaction Downtime Report (detailed)":
                        listViewData = getTransactionsDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Database Downtime Report":
                        listViewData = getDatabaseDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Database Downtime Report (detailed)":
                        listViewData = getDatabaseDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Application Downtime Report":
                        listViewData = getApplicationDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Application Downtime Report (detailed)":
                        listViewData = getApplicationDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Business Services Downtime Report":
                        listViewData = getBusinessServiceDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Business Services Downtime Report (detailed)":
                        listViewData = getBusinessServiceDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    default:
                        listViewData = getListviewData(Integer.parseInt(reportID), TempselectedHosts, TempselectedResources, mySqlTimeZone, tempTimePerido, i18n, conn);
                        break;
                }

                ExcelReportCategory.add(multiReportTemplatesArray[0]);
                if (listViewData.get("columanNames") != null) {
                    ExcelColumnHeadings.add((ArrayList) listViewData.get("columanNames"));
                }
                if (listViewData.get("data") != null) {
                    ArrayList<ArrayList<String>> tempList = (ArrayList<ArrayList<String>>) listViewData.get("data");
                    ExcelColumnValues.add(tempList);
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
            } else {
                //Get PollerID And ParamIDs for Multiple Template Reports
                ArrayList templateList = new ArrayList();
                int isCustomPoller = 0;
                ArrayList customPoll = new ArrayList();
                templateList = getTemplateList(reportID, multiReportTemplatesArray, timeScale, fromTime, toTime, dataType, filterBy, selectedHosts, selectedResources, mySqlTimeZone, conn,telantName);
                //Custom poller flag per template
                pst = conn.prepareStatement("select rt.ParamID,rt.PollerID,rt.Summ_Table,rt.Units,pcd.pollerid from report_table rt left join pollercategorydetails pcd on rt.pollerid = pcd.pollerid where ReportTemplete=?");
                for (int mn = 0; mn < multiReportTemplatesArray.length; mn++) {
                    isCustomPoller = 0;
                    pst.setString(1, multiReportTemplatesArray[mn]);
                    rs = pst.executeQuery();
                    if (rs.next()) {
                        if (rs.getString(5) != null) {
                            isCustomPoller = 1;
                        }
                        if (rs.getString(2).equals("60")) {
                            isCustomPoller = 1;
                        }
                    }
                    rs.close();
                    customPoll.add(isCustomPoller);
                    ExcelReportCategory.add(multiReportTemplatesArray[mn]);
                }
                pst.close();
                //Column Headings for System Reports
                temp = getSummaryExcelColumnHeadings("System Reports", customPoll.toString(), chartType, language, percentileRank, 0);
                ExcelColumnHeadings.add(temp);

                //Column Values for System Reports
                temp = getExcelColumnValues("System Reports", templateList, chartType, customPoll.toString(), filterBy, mySqlTimeZone, conn, businessEventId, percentileRank,telantName, 0);
                ExcelColumnValues.add(temp);

                //Column headings for the summary report of system resource reports
                if (chartType.equalsIgnoreCase("summary")) {
                    temp = getSummaryExcelColumnHeadings("System Reports", customPoll.toString(), "cumulativesummary", language, percentileRank, 0);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues("System Reports", templateList, "cumulativesummary", customPoll.toString(), filterBy, mySqlTimeZone, conn, businessEventId, percentileRank,telantName, 0);
                    ExcelColumnValues.add(temp);
                }
                if (!fromTime.trim().equals("")) {
                    timeScale = fromTime + " to " + toTime;
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
            }

        } catch (Exception e) {
            logger.error("***Exception in createBSMSummaryExcelReport***" + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(stackTrace[i].toString());
            }
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
                if (pst1 != null) {
                    pst1.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return filename;
    }

    //Get PollerID And ParamIDs for Multiple Template Reports
    public ArrayList<String> getTemplateList(String reportID, String[] multiReportTemplatesArray, String time, String from, String to, String dataType, String filterBy, ArrayList selectedHosts, ArrayList selectedResources, String mysqlTimezone, Connection con, String telantName) {
        String pollerID = "", paramID = "", summaryTableName = "";
        ArrayList hostList = new ArrayList();
        ResultSet rs1 = null;
        PreparedStatement pst = null;
        try {
            int isCustomPoller = 0;
            //Get TableName from Date/Time
            String[] tableName = getTableName(time, from, to, dataType, mysqlTimezone, con);
            ArrayList temphostList = new ArrayList();
            pst = con.prepareStatement("select rt.ParamID,rt.PollerID,rt.Summ_Table,rt.Units,pcd.pollerid from report_table rt left join pollercategorydetails pcd on rt.pollerid = pcd.pollerid where ReportTemplete=?");
            for (int mn = 0; mn < multiReportTemplatesArray.length; mn++) {
                isCustomPoller = 0;
                pst.setString(1, multiReportTemplatesArray[mn]);
                rs1 = pst.executeQuery();
                if (rs1.next()) {
                    paramID = rs1.getString(1);
                    pollerID = rs1.getString(2);
                    summaryTableName = rs1.getString(3);
                    if (rs1.getString(5) != null) {
                        isCustomPoller = 1;
                    }
                    if (pollerID.equals("60")) {
                        isCustomPoller = 1;
                    }
                }
                rs1.close();
                //Get Hosts or Resources data ID
                String dataTableName = tableName[0];
                if (!tableName[0].contains("coredatapoints")) {
                    dataTableName = tableName[0] + "" + summaryTableName;
                }
                String tempList = "";
                if (isCustomPoller == 0 && selectedHosts != null && selectedHosts.size() != 0) {
                    tempList = getHostDataIds(selectedHosts, reportID, dataTableName, tableName[1], filterBy, isCustomPoller, paramID, "", "0", con, telantName);
                } else if (selectedResources != null && selectedResources.size() != 0) {
                    tempList = getHostDataIds(selectedResources, reportID, dataTableName, tableName[1], filterBy, isCustomPoller, paramID, "", "0", con, telantName);
                }
                if (!tempList.trim().equals("")) {
                    temphostList.add(tempList);

                }

                //Paramid with host/Resource Data ID
                if (temphostList.size() != 0) {
                    hostList = getDataIDsList(temphostList, tableName[1], filterBy, tableName, reportID, con);
                }

            }
            pst.close();

        } catch (Exception e) {
            logger.error("***Exception in getTemplateList***" + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(stackTrace[i].toString());
            }
        } finally {
            try {

                if (rs1 != null) {
                    rs1.close();
                }
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return hostList;
    }

    public ArrayList<String> getSummaryExcelColumnHeadings(String reportType, String isCustomPoller, String template, String language, Integer percentileRank, Integer checkParam) {
        ArrayList columnHeadings = new ArrayList();
        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(language);

            columnHeadings.add(i18n.tr("SNo."));

            // Adding Parameters Headings
            if (isCustomPoller.contains("0")) {
                columnHeadings.add(i18n.tr("Instance"));
            } else if (template.equalsIgnoreCase("cumulativesummary")) {
                columnHeadings.add(i18n.tr("Resource Name"));
            } else {
                columnHeadings.add(i18n.tr("Instance"));
            }

            if (isCustomPoller.contains("0")) {

                //Adding Hosts/Resources Headings
                columnHeadings.add(i18n.tr("Host Name"));
                columnHeadings.add(i18n.tr("IP Address"));

            }
            //Adding Value Headings
            if (template.equalsIgnoreCase("cumulativesummary")) {
                columnHeadings.add(i18n.tr("Unit Type"));
                if (checkParam == 0 && percentileRank != 0) {
                    columnHeadings.add(percentileRank + "th " + i18n.tr("Percentile"));
                }
                columnHeadings.add(i18n.tr("Average"));
                columnHeadings.add(i18n.tr("Min Value"));
                columnHeadings.add(i18n.tr("Max Value"));

            } else {
                columnHeadings.add(i18n.tr("Unit Type"));
                columnHeadings.add(i18n.tr("Value"));
            }

        } catch (Exception e) {
            logger.error("***Exception in getSummaryExcelColumnHeadings***" + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(stack.toString());
            }
        }

        return columnHeadings;
    }
// Builds the Excel column headings for a report, chosen by report type, poller kind and template,
// each translated through the I18n instance for the given language.
public ArrayList<String> getExcelColumnHeadings(String reportType,String isCustomPoller,
String template,String language){
ArrayList columnHeadings = new ArrayList();
try{				
I18n i18n = Sapphire.LANGUAGE_MAP.get(language);
columnHeadings.add(i18n.tr("SNo."));
if(reportType.equalsIgnoreCase("Alarms") ){	
// Any flag value containing "0", such as "10", counts as a non-custom poller here.
if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Host Name"));
columnHeadings.add(i18n.tr("IP Address"));


}
else{
columnHeadings.add(i18n.tr("Resource Name"));

}
if(template.contains("Active Alarms") ){
columnHeadings.add(i18n.tr("Alert Message"));

columnHeadings.add(i18n.tr("Alert Time"));
}else{
columnHeadings.add(i18n.tr("Alert Message"));
columnHeadings.add(i18n.tr("Acknowledge Message"));
columnHeadings.add(i18n.tr("Ack User"));
columnHeadings.add(i18n.tr("Alert Time"));
columnHeadings.add(i18n.tr("Ack Time"));


}


}
else if(reportType.equalsIgnoreCase("Capacity")){

if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Host Name"));

}
else{
columnHeadings.add(i18n.tr("Resource Name"));

}
columnHeadings.add(i18n.tr("Rule Name"));
columnHeadings.add(i18n.tr(i18n.tr("Breached Indication")));
columnHeadings.add(i18n.tr("Anticipated Breach Time"));



}
else if(reportType.equalsIgnoreCase("Dynamic Threshold")){

columnHeadings.add(i18n.tr("Host/Resource Name"));

// Unlike the other branches, Instance is added only when the flag is exactly "1".
if(isCustomPoller.equals("1"))
columnHeadings.add(i18n.tr("Instance"));

columnHeadings.add(i18n.tr("Business Event Name"));

columnHeadings.add(i18n.tr("Static Threshold"));
columnHeadings.add(i18n.tr("Dynamic Threshold"));
columnHeadings.add(i18n.tr("Baselined Time"));

}
else{
// Resource Name replaces Instance only for a custom poller with the cumulativesummary template.
if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Instance"));

}else if(template.equalsIgnoreCase("cumulativesummary")){
columnHeadings.add(i18n.tr("Resource Name"));
}else{
columnHeadings.add(i18n.tr("Instance"));

}

if(isCustomPoller.contains("0"))
columnHeadings.add(i18n.tr("IP Address"));

// Case-insensitive match, while the Alarms check uses a case-sensitive contains.
if(template.equalsIgnoreCase("cumulativesummary")){
columnHeadings.add(i18n.tr("Unit Type"));
columnHeadings.add(i18n.tr(("Average")));
columnHeadings.add(i18n.tr(("Min Value")));
columnHeadings.add(i18n.tr("Max Value"));
}else{
columnHeadings.add(i18n.tr(("Unit Type")));
columnHeadings.add(i18n.tr(("Value")));
}


}

}catch(Exception e){

// Any exception, such as a language with no I18n entry or a null argument, is only logged, and the
// headings added so far are returned, possibly an empty list.
logger.error("***Exception in getExcelColumnHeadings***"+e.getMessage());
StackTraceElement s[]=null;
s=e.getStackTrace();
for(int t=0;t<s.length;t++){
logger.error(s[t].toString());
}


}
return columnHeadings;
}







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



	public Map getCoreData(String query,String tableName, String telantName){
		Map<String,String> data = new LinkedHashMap<String,String>();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null; 
		try{
			conn = new connection().getConnection(telantName);
			st = conn.createStatement(); 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(tableName.contains("coredatapoints") || tableName.contains("sla_breachdata")){
				formatter = new SimpleDateFormat("dd/MM HH:mm:ss");
			}else if (tableName.contains("hourly")) {
				formatter = new SimpleDateFormat("dd/MM HH:mm");
			}else if (tableName.contains("daily")) {
				formatter = new SimpleDateFormat("dd/MM/yyyy");
			}else if (tableName.contains("weekly")) {
				formatter = new SimpleDateFormat("MM/dd HH");
			}else if (tableName.contains("monthly")) {
				formatter = new SimpleDateFormat("MM/yyyy");
			}
			rs = st.executeQuery(query);
			while(rs.next()){
				String key = rs.getString(2);
				try{
					key = formatter.format(rs.getTimestamp(2));
				}catch(Exception e){
					key = rs.getString(2);
				}
				data.put(key, rs.getString(1)+"="+rs.getString(3));
			}

			rs.close();
		}
		catch(Exception e)
		{
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getCoreData).java :: "+ e.getMessage());
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(" ---- " +stackTrace[i].toString());
			}
		}
		finally {
			try {
				if (st != null){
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
	public String getChartDataByDays(int isReportViewer,ArrayList template,String chartType,String ReportTitle,String multipleOption,String chartDataXML,String mysqlTimezone, HttpSession session) {
		try {
			/*Localization support*/
			I18n i18n = Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
			String telantName=(String)session.getAttribute("TELANTNAME");
			String unitsType="";
			String xml = "";
			int j = 0;
			int noOfCharts=0;
			ArrayList Chart_Title = new ArrayList();
			String[] colors={"008000","eebb22","cc0000","20B2AA","F08080","808000","330066","660000","003300","000066","00ffff"};
			ArrayList finalData = new ArrayList();// contains pdf report xml data
			ArrayList XMLChartfinalData = new ArrayList();// contains report viewer xml data
			ArrayList XMLTimePeriod = new ArrayList();// contains timeperiods
			String CateXML ="";

			// fall back to the default MySQL timezone
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty() ) {
				mysqlTimezone=TimezoneUtils.mySqlTimeZone;
			}
			// loop to get data single or multiple as per template
			for (int i = 0; i < template.size(); i++) {
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String) dataList.get(0);
				String siteID = (String) dataList.get(1);
				String dataID = (String) dataList.get(2);
				String uniqueParameter = (String) dataList.get(3); // instanceVar

				String tableName = (String) dataList.get(4); // Table Name
				String timeCondition = (String) dataList.get(5);
				String isCustomPoller = (String) dataList.get(6);
				String isInstanceBased = (String) dataList.get(9);
				unitsType = (String) dataList.get(10);
				String parameter = (String) dataList.get(11);

				String hostName = getHostName(systemID, siteID,isCustomPoller, telantName);

				String query = "";
				String dayquery = "";
				String dataType = "1";
				String daySubQuery=",day(timeperiod)";
				if(tableName.contains("coredatapoints")){
					dayquery=getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName) + "','" + getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName) + "')",telantName);
					dataType="0";
					daySubQuery=",day";
				}

				query = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"')"+daySubQuery+" from "+tableName+" where DataID="+dataID+" and SiteID="+ siteID +" "+dayquery+" and Timeperiod "+ timeCondition +" order by Timeperiod";
				String exportFileName = ReportTitle + hostName + uniqueParameter;

				Map<String,String> queryData = getCoreData(query,tableName,telantName);
				Set dataSet = queryData.entrySet();
				Iterator dataIte = dataSet.iterator();
				String dataX[]= new String[queryData.size()];
				String dataY[]= new String[queryData.size()];
				String dayX[]= new String[queryData.size()];
				int k=0;

				String chartYaxisRange="";

				if(unitsType.contains("Percentage") || unitsType.contains("%")){
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'";
				}

				String canvasProp = "";
				if(chartType.equalsIgnoreCase("bar")){
					// canvas properties for bar charts
					canvasProp=" palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}

				// chart element with its properties
				if(j==0){
					xml = "<chart caption='"+ReportTitle+"' "+ canvasProp +" maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' " +
							"canvasBaseDepth='3' yAxisName='"+unitsType+"' "+chartYaxisRange+"  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : '  " +
							"plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='1' " +
							""+Sapphire1.getFusionChartExportFormat(i18n)+" exportAction='download' exportAtClient='0' exportHandler='FCExporter' exportFileName='"+exportFileName.replace(" ", "")+"' " +
							"axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0'  showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' " +
							"canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0'>";			
					Chart_Title.add(ReportTitle);
				}
				while(dataIte.hasNext()){
					Map.Entry dataEntry = (Map.Entry) dataIte.next();
					dataX[k] = (String)dataEntry.getKey();
					String arrVal[]=((String)dataEntry.getValue()).split("=");
					dataY[k] = arrVal[0];
					dayX[k] = arrVal[1];
					k++;
				}

				/* multiColor is use to show color of each parameter to be dynamic and singleColor
				 *  is use to use same color for multiple parameter*/
				String multiColorParam = "color='2d80ac'";
				String tempHostName = "";


				if(multipleOption.equalsIgnoreCase("0")){
					tempHostName = hostName;	// temp variable in case of multiple template
					if(j==0 || j>=10){
						multiColorParam = "";
					}else{
						multiColorParam = "color='"+colors[j]+"'";
					}
				}

				String Yname = tempHostName;
				if(isCustomPoller.equals("0")){ // if template data is of instance based poller, concat name of instance with hostname
					Yname = hostName + " : " + uniqueParameter + " (" + parameter + ")";
				}else if(isInstanceBased.equals("0")){ // if template data is instance base but not custom poller
					Yname = hostName + " (" + parameter + ")";
				}else{
					Yname = hostName + ":" + uniqueParameter + " (" + parameter + ")";
				}

				// Method used to divide single host data in more then one chart
				if(isReportViewer==0){
					ArrayList temp = new ArrayList();
					ArrayList alTmp = divideChartByDays(0,temp, dataX, dataY,dayX , Yname, multiColorParam, noOfCharts, i, dataType,telantName);
					noOfCharts = (Integer)alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLTimePeriod.add(alTmp.get(3));
				}else{
					ArrayList temp = new ArrayList();
					ArrayList alTmp = divideChartByDays(1,temp, dataX, dataY,dayX , Yname, multiColorParam, noOfCharts, i, dataType,telantName);
					noOfCharts = (Integer)alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLChartfinalData.add(alTmp.get(2));
					XMLTimePeriod.add(alTmp.get(3));
				}
			}

			if(isReportViewer==0){
				ArrayList isDone = setChartxmlDataForPDF(noOfCharts,xml,finalData,ReportTitle,XMLTimePeriod,isReportViewer,session);
				chartDataXML = isDone.toString();
			}else{
				chartDataXML = getChartxmlDataForReportViewer(noOfCharts,xml+CateXML,XMLChartfinalData,chartDataXML,isReportViewer);
				setChartxmlDataForPDF(noOfCharts,xml,finalData,ReportTitle,XMLTimePeriod,isReportViewer,session);
			}
		}catch(NumberFormatException e){
			logger.error("BusinessServiceReportDAO.java: getChartData)"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(stackTrace[i].toString());
			}
		}
		return chartDataXML;
	}

	public ArrayList divideChartByDays(int isReportViewer,ArrayList finalData, String[] dataX, String[] dataY, String[] dayX, String Yname, String multiColorParam, int noOfCharts, int templateNo, String dataType,String telantName) {
		 ArrayList alTemp = new ArrayList();
		try {
			String categoryXml = "";
			String arrVal[] ;
			String temp="";
			String xml = "";
			ArrayList timePeriodList = new ArrayList();

			if(isReportViewer==1){
				String setXML = "";
				int tempChartNo=0;
				if(templateNo==0){
					xml = "<categories>";
					for(int u=0; u<dataX.length; u++){
						xml = xml + "<category label='"+dataX[u]+"' />";
					}
					xml = xml + "</categories>";
				}
				String dayOfPoint = "";
				if(dataType.equals("0")){ //if dataType='0' that means data from coredatapoints (Frequent Data)
					for(int m=0;m<dataX.length;m++){
						if(m==0){
							xml = xml + "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
						}
						if(!dayOfPoint.equals(dayX[m])){
							if(m!=0){
								setXML = setXML + "</dataset>";	 
								categoryXml = categoryXml + "</categories>";
								finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
								timePeriodList.add(temp);
							}
							dayOfPoint = dayX[m];
							tempChartNo++;
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";	
							arrVal= dataX[m].split(" ");
							temp = getDataFromQuery("select concat(DATE_FORMAT(str_to_date('"+arrVal[0]+"','%d/%m'),'%D'),' ' ,monthname(str_to_date('"+arrVal[0]+"','%d/%m')))",telantName);
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						xml = xml + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"' />";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){
							if(!xml.endsWith("</dataset>")){
								xml = xml + "</dataset>";
							}
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";	
							}							
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}	
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add(temp);
						}
					}
				}else{
					for(int m=0;m<dataX.length;m++){					
						if(m==0){
							xml = xml + "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
						}
						xml = xml + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"' />";
						if(m==dataX.length-1){
							if(!xml.endsWith("</dataset>")){
								xml = xml + "</dataset>";
							}
							tempChartNo++; 
						}						
					}
					finalData.add((tempChartNo-1)+"="+categoryXml+xml);
					timePeriodList.add("");
				}
				if (tempChartNo > noOfCharts)
					noOfCharts = tempChartNo;
				alTemp.add(noOfCharts);
				alTemp.add(finalData);
				alTemp.add(xml);
				alTemp.add(timePeriodList);
			}else{
				String setXML = "";
				int tempChartNo=0;
				String dayOfPoint = "";
				if(dataType.equals("0")){//if dataType='0' that means data from coredatapoints (Frequent Data)
					for(int m=0;m<dataX.length;m++){

						if(!dayOfPoint.equals(dayX[m])){
							if(m!=0){
								setXML = setXML + "</dataset>";	 
								categoryXml = categoryXml + "</categories>";
								finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
								timePeriodList.add(temp);
							}
							dayOfPoint = dayX[m];
							tempChartNo++;
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";	
							arrVal= dataX[m].split(" ");
							temp = getDataFromQuery("select concat(DATE_FORMAT(str_to_date('"+arrVal[0]+"','%d/%m'),'%D'),' ' ,monthname(str_to_date('"+arrVal[0]+"','%d/%m')))",telantName);
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";	
							}							
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}	
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add(temp);
						}
					}
				}else{
					for(int m=0;m<dataX.length;m++){
						if(m==0){
							tempChartNo++; 
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){							
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";
							}
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add("");
						}
					}
				}
				if (tempChartNo > noOfCharts)
					noOfCharts = tempChartNo;
				alTemp.add(noOfCharts);
				alTemp.add(finalData);
				alTemp.add("");
				alTemp.add(timePeriodList);
			}
		} catch (Exception e) {
			logger.error("Exception divideChartByDataPonits = " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(stackTrace[i].toString());
			}
		}
		return alTemp;
	}



	/**
	 * Parses the data points of each template and forms the XML needed to
	 * plot the business service charts.
	 * 
	 * @param isReportViewer
	 *            1 when the charts are built for the report viewer, 0 for PDF
	 * @param template
	 *            list of template rows describing the data to chart
	 * @return chartDataXML the chart XML data as a string
	 */
	public String getChartDatabyDataPoints(int isReportViewer, ArrayList template, String chartType, String ReportTitle, String multipleOption, String chartDataXML, int dataLimit, String mysqlTimezone, HttpSession session, int businessEventId, String telantName) {
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
			String unitsType = "";
			String xml = "", chartYaxisRange;
			int i, j = 0;
			ArrayList alTmp;
			int dataPointsLimit = dataLimit;
			int xmlListSize = template.size();
			int dataPointsPerChart = dataLimit, totalChartNumbers;
			if (xmlListSize != 0) {
				dataPointsPerChart = (dataPointsLimit / xmlListSize); // number of constitutive
													// coloumns for creating 1 chart
			}
			int noOfCharts = 0;
			int dataPointsCount = 0; // data points already counted in the
						 // current chart
			ArrayList Chart_Title = new ArrayList();
			String colors[] = { "008000", "eebb22", "cc0000", "20B2AA", "F08080", "808000", "330066", "660000", "003300", "000066", "00ffff" };
			ArrayList finalData;
			finalData = new ArrayList();
			ArrayList XMLChartfinalData;
			XMLChartfinalData = new ArrayList();
			ArrayList XMLTimePeriod = new ArrayList();
			String CateXML = "";
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty()) {
				mysqlTimezone = TimezoneUtils.mySqlTimeZone;
			}
			for (i = 0; i < template.size(); i++) {
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String) dataList.get(0);
				String siteID = (String) dataList.get(1);
				String dataID = (String) dataList.get(2);
				String uniqueParameter = (String) dataList.get(3);
				String tableName = (String) dataList.get(4);
				String timeCondition = (String) dataList.get(5);
				String isCustomPoller = (String) dataList.get(6);
				String isInstanceBased = (String) dataList.get(9);
				unitsType = (String) dataList.get(10);
				String parameter = (String) dataList.get(11);
				String summarizeIntervalForCoreData = (String) dataList.get(13);
				String hostName = getHostName(systemID, siteID, isCustomPoller, telantName);
				String dayquery = "";
				String dataType = "1";
				if (tableName.contains("coredatapoints")) {
					dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[0] + ")", telantName) + "','"
							+ getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[1] + ")", telantName) + "')", telantName);
					dataType = "0";
				}
				String dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') from " + tableName + " where DataID=" + dataID + " and SiteID=" + siteID + " " + dayquery + " and Timeperiod " + timeCondition + " order by Timeperiod";
				String exportFileName = ReportTitle + hostName + uniqueParameter;
				Map<String, Double> queryData = getDataPointsFromQuery(mysqlTimezone, tableName, dataID, siteID, dayquery, timeCondition, businessEventId, summarizeIntervalForCoreData, null, null, false, telantName);
				List<String> dataX = new ArrayList<String>();
				List<Double> dataY = new ArrayList<Double>();
				for (Map.Entry<String, Double> dataEntry : queryData.entrySet()) {
					dataX.add(dataEntry.getKey());
					dataY.add(dataEntry.getValue());
				}
				totalChartNumbers = dataY.size() / 100;
				if (dataY.size() % 100 - 100 < 50) {
					totalChartNumbers++;
				}
				chartYaxisRange = "";
				if (unitsType.contains("Percentage") || unitsType.contains("%")) {
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'"; // 'minimum
														  // and
														  // maximum
														  // range
														  // of
														  // value'
				}
				String canvasProp = "";
				if (chartType.equalsIgnoreCase("bar")) {
					canvasProp = " palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}
				if (j == 0) {
					xml = "<chart caption='" + ReportTitle + "' " + canvasProp + " maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' canvasBaseDepth='3' yAxisName='" + unitsType + "' " + chartYaxisRange + "  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : '  plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='1' "
							+ Sapphire1.getFusionChartExportFormat(i18n) + " exportAction='download' exportAtClient='0' exportHandler='FCExporter' exportFileName='" + exportFileName.replace(" ", "") + "' axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0'  showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0'>"; // formatNumberScale='0':
																					  // To
																					  // prevent
																					  // the
																					  // FusionCharts
																					  // from
																					  // abbreviating
																					  // the
																					  // numbers.
					Chart_Title.add(ReportTitle);
				}
				String multiColorParam = "color='2d80ac'";
				String tempHostName = "";
				if (multipleOption.equalsIgnoreCase("0")) // If multiple color is
								// opted
				{
					tempHostName = hostName;
					if (j == 0 || j >= 10) {
						multiColorParam = "";
					} else {
						multiColorParam = "color='" + colors[j] + "'";
					}
				}
				String seriesName = tempHostName;
				if (isCustomPoller.equals("0")) {
					seriesName = hostName + " : " + uniqueParameter + " (" + parameter + ")";
				} else if (isInstanceBased.equals("0")) {
					seriesName = hostName + " (" + parameter + ")";
				} else {
					seriesName = hostName + ":" + uniqueParameter + " (" + parameter + ")";
				}
				if (isReportViewer == 0) {
					ArrayList temp = new ArrayList();
					alTmp = divideChartByDataPoints(0, temp, dataX, dataY, dataPointsPerChart, dataPointsCount, seriesName, multiColorParam, noOfCharts, i, dataType);
					noOfCharts = (Integer) alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLTimePeriod.add(alTmp.get(3));
				} else {
					ArrayList temp = new ArrayList();
					alTmp = divideChartByDataPoints(1, temp, dataX, dataY, dataPointsPerChart, dataPointsCount, seriesName, multiColorParam, noOfCharts, i, dataType);
					noOfCharts = (Integer) alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLChartfinalData.add(alTmp.get(2));
					XMLTimePeriod.add(alTmp.get(3));
				}
			}
			if (isReportViewer == 0) {
				ArrayList isDone = setChartxmlDataForPDF(noOfCharts, xml, finalData, ReportTitle, XMLTimePeriod, isReportViewer, session);
				chartDataXML = isDone.toString();
			} else {
				chartDataXML = noOfCharts + "NoOFCharts" + getChartxmlDataForReportViewer(noOfCharts, xml + CateXML, XMLChartfinalData, chartDataXML, isReportViewer);
				setChartxmlDataForPDF(noOfCharts, xml, finalData, ReportTitle, XMLTimePeriod, isReportViewer, session);

			}
		} catch (NumberFormatException e) {
			logger.error("BusinessServiceReportDAO.java: getChartDatabyDataPoints)" + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return chartDataXML;
	}

	/**
	 * This method appends the XML data to the previous XML data
	 * 
	 * @param noOfCharts
	 * @param xml
	 * @param finalData
	 * @param xmlString
	 */
	public String getChartxmlDataForReportViewer(int noOfCharts, String xml, ArrayList finalData, String xmlString, int isReportViewer) {
		try {
			if (isReportViewer == 1) {
				xmlString = xmlString + xml;
				for (int k = 0; k < finalData.size(); k++) {
					String dataxml = (String) finalData.get(k);
					{
						xmlString = xmlString + dataxml;
					}

				}
				xmlString = xmlString + "</chart>";
			} else {
				xmlString = xmlString + xml;
				for (int k = 0; k < finalData.size(); k++) {
					String dataxml = (String) finalData.get(k);
					xmlString = xmlString + dataxml;

				}

				xmlString = xmlString + "</chart>";
			}
		} catch (Exception e) {
			logger.error("Exception : BusinessServiceReportDAO(getChartxmlDataForReportViewer)" + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return xmlString;
	}

	/**
	 * This method builds the chart XML data needed for the pdf Report
	 * 
	 * @param noOfCharts
	 * @param xml
	 * @param finalData
	 * @param ReportTitle
	 * @param XMLTimePeriod
	 * @param isReportViewer
	 * @param session
	 * @return the list of chart XML strings
	 */
	public ArrayList setChartxmlDataForPDF(int noOfCharts, String xml, ArrayList finalData, String ReportTitle, ArrayList XMLTimePeriod, int isReportViewer, HttpSession session) {
		ArrayList Data = new ArrayList();
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
			ArrayList Chart_Title = new ArrayList();
			ArrayList DiffChartTitle = new ArrayList();
			int arrSize = XMLTimePeriod.size();
			ArrayList timePeriod = new ArrayList();
			if (arrSize != 0) {
				timePeriod = (ArrayList) XMLTimePeriod.get(arrSize - 1);
			}
			for (int y = 0; y < noOfCharts; y++) {
				String xmlString = "";
				if (isReportViewer == 1) {
					xmlString = xmlString + xml;

				} else {
					if (!timePeriod.get(y).equals("")) {
						xmlString = xmlString + ReportTitle + "ChartPDFData" + ReportTitle + "(Time Period : " + timePeriod.get(y) + ")ChartPDFData" + xml;
					} else {
						xmlString = xmlString + ReportTitle + "ChartPDFData" + ReportTitle + "ChartPDFData" + xml;
					}

				}

				for (int k = 0; k < finalData.size(); k++) {
					ArrayList al = (ArrayList) finalData.get(k);
					for (int w = 0; w < al.size(); w++) {
						String dataxml = (String) al.get(w);
						if (dataxml.startsWith(y + "=")) {

							dataxml = dataxml.replace(y + "=", "");
							xmlString = xmlString + dataxml;
						}

					}

				}
				xmlString = xmlString + "</chart>";

				Data.add(xmlString);
				DiffChartTitle.add(ReportTitle); // ## Making
								 // array list of
								 // report title

				if (!timePeriod.get(y).equals("")) {
					Chart_Title.add(ReportTitle + " (" + timePeriod.get(y) + ")"); // chart title
														  // with its
														  // time period
				} else {
					Chart_Title.add(ReportTitle);

				}
				if (isReportViewer == 1) {
					session.setAttribute("XMl_DATA_PDF_GENERIC", Data);

					session.setAttribute("DiffChartTitle", DiffChartTitle);
					session.setAttribute("Chart_Title", Chart_Title);

				}

			}
			if (noOfCharts == 0) {
				String xmlDummyData = "<chart caption='Test' formatNumberScale='0' showalternatehgridcolor = '0' showLegend='1' exportEnabled='1' " + Sapphire1.getFusionChartExportFormat(i18n)
						+ " exportAtClient='0' exportAction='Download' exportHandler='FCExporter' maxColWidth='45' exportFileName='Test' showAboutMenuItem='0'><categories><category label='Total Calls Mapped With SLA' /><category label='No Of Calls Violated' /><category label='SLA Compliance Violated(%)' /><category label='Total Calls Non-Violated' /><category label='SLA Compliance Non-Violated(%)' /></categories></chart>";

				Data.add(xmlDummyData);
				DiffChartTitle.add(ReportTitle);
				Chart_Title.add(ReportTitle);
				if (session != null) {
					session.setAttribute("XMl_DATA_PDF_GENERIC", Data);
					session.setAttribute("DiffChartTitle", DiffChartTitle);
					session.setAttribute("Chart_Title", Chart_Title);
				}
			}
		} catch (Exception e) {
			logger.error("BusinessServiceReportDAO.java :: (setChartxmlDataForPDF) : " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}

		return Data; // ## important Return Data for Array List Having diff
			     // XML_Data

	}

	/**
	 * Following method is used to form the multiple charts from the data points
	 * and the limit on number of data points per chart
	 * 
	 * @param dataX
	 *            - the time periods of the data points
	 * @param dataY
	 *            - the values of the data points
	 * @param dataPointsPerChart
	 *            - maximum number of data points to be considered for a single
	 *            chart
	 * @return a list holding the number of charts, the chart data list, the
	 *         chart XML and the time periods
	 */
	
	public ArrayList divideChartByDataPoints(int isReportViewer, ArrayList finalData, List<String> dataX, List<Double> dataY, int dataPointsPerChart, int dataPointsCount, String seriesName, String multiColorParam, int noOfCharts, int templateNo, String dataType) {
		ArrayList alTemp = new ArrayList();
		try {
			String categoryXml = "";
			String timeperiodString = "";
			String xml = "";
			ArrayList timePeriodList = new ArrayList();
			Iterator<String> dataxIte = dataX.iterator();
			Iterator<Double> datayIte = dataY.iterator();
			if (isReportViewer == 1) {
				if (dataX.size() > dataPointsPerChart && dataType.equals("0")) {
					String xValue, setXML = "";
					Double yValue;
					int tempChartNo = 0;
					if (templateNo == 0) {
						xml = "<categories>";
						for (String category : dataX) {
							xml = xml + "<category label='" + category + "' />";
						}
						xml = xml + "</categories>";
					}
					boolean isFirst = true;
					while (dataxIte.hasNext()) {
						if (isFirst) {
							xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							isFirst = false;
						}
						xValue = dataxIte.next();
						yValue = datayIte.next();
						if (dataPointsCount == 0) {
							tempChartNo++;
							setXML = "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
							timeperiodString = xValue;
						}
						setXML += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "' />";
						categoryXml += "<category label='" + xValue + "' />";
						if (++dataPointsCount == dataPointsPerChart) {
							setXML += "</dataset>";
							categoryXml += "</categories>";
							timeperiodString += " to " + xValue;
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							timePeriodList.add(timeperiodString);
							dataPointsCount = 0;
						}
						if (!dataxIte.hasNext()) {
							if (!xml.endsWith("</dataset>")) {
								xml += "</dataset>";
							}
							if (!setXML.endsWith("</dataset>")) {
								setXML += "</dataset>";
							}
							if (!categoryXml.endsWith("</categories>")) {
								categoryXml += "</categories>";
							}
							if (!timeperiodString.endsWith(" to " + xValue)) {
								timeperiodString += " to " + xValue;
								timePeriodList.add(timeperiodString);
							}
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							dataPointsCount = 0;
						}
					}
					if (tempChartNo > noOfCharts) {
						noOfCharts = tempChartNo;
					}
					alTemp.add(noOfCharts);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				} else {
					String xValue;
					Double yValue;
					if (templateNo == 0) {
						categoryXml = "<categories>";
						for (String category : dataX) {
							categoryXml += "<category label='" + category + "' />";
						}
						categoryXml += "</categories>";
					}
					xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
					}
					xml += "</dataset>";
					if (templateNo == 0) {
						xml = categoryXml + xml;
					}
					finalData.add("0=" + xml);
					timePeriodList.add("");
					alTemp.add(1);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				}
			} else {
				String xValue, setXML = "";
				Double yValue;
				int tempChartNo = 0;
				if (dataX.size() > dataPointsPerChart && dataType.equals("0")) {
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						if (dataPointsCount == 0) {
							tempChartNo++;
							setXML = "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
							timeperiodString = xValue;
						}
						setXML += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
						categoryXml += "<category label='" + xValue + "' />";
						if (++dataPointsCount == dataPointsPerChart) {
							setXML += "</dataset>";
							categoryXml += "</categories>";
							timeperiodString += " to " + xValue;
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							timePeriodList.add(timeperiodString);
							dataPointsCount = 0;
						}
						if (!dataxIte.hasNext()) {
							if (!setXML.endsWith("</dataset>")) {
								setXML += "</dataset>";
							}
							if (!categoryXml.endsWith("</categories>")) {
								categoryXml += "</categories>";
							}
							if (!timeperiodString.endsWith(" to " + xValue)) {
								timeperiodString += " to " + xValue;
								timePeriodList.add(timeperiodString);
							}
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							dataPointsCount = 0;
						}
					}
					if (tempChartNo > noOfCharts) {
						noOfCharts = tempChartNo;
					}

					alTemp.add(noOfCharts);
					alTemp.add(finalData);
					alTemp.add("");
					alTemp.add(timePeriodList);
				} else {
					if (templateNo == 0) {
						categoryXml = "<categories>";
						for (String category : dataX) {
							categoryXml += "<category label='" + category + "' />";
						}
						categoryXml += "</categories>";
					}
					xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
					}

					xml += "</dataset>";
					if (templateNo == 0) {
						xml = categoryXml + xml;
					}

					finalData.add("0=" + xml);
					timePeriodList.add("");
					alTemp.add(1);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				}
			}
		} catch (Exception e) {
			logger.error("Exception divideChartByDataPonits = " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return alTemp;
	}

	/*
	 * Builds the capacity report. Each public method returns a two-element list: the poller type names
	 * in query order, then a LinkedHashMap from poller type name to that poller's host rows.
	 */

    /**
     * filterBy has the form "pollerIDs==systemIDs". For example "3,5==101,102" limits the report
     * to pollers 3 and 5 and monitoring IDs 101 and 102. Null, "", "null" or "15" means no filter.
     * On any exception the error is logged and an empty list is returned.
     */
    public ArrayList getCapacityReportData(String title, Connection conn, String filterBy, String mysqlTimeZone) {
        ArrayList cpList = new ArrayList();
        PreparedStatement pst = null;
        PreparedStatement pst1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int isCustomPoller = 0;

        String pollerType = "";
        String systemIDs = "";
        if (mysqlTimeZone == null || "".equals(mysqlTimeZone)) {
            // This is the target zone for CONVERT_TZ. When the caller gives none, the shared
            // default is used.
            mysqlTimeZone = TimezoneUtils.mySqlTimeZone;
        }

        try {
            if (!"".equals(filterBy) && filterBy != null && !filterBy.equalsIgnoreCase("null") && !filterBy.equals("15")) {

                // With no "==" in filterBy, only pollerType is set and systemIDs stays "", so the
                // unfiltered query is used.
                String[] temp = filterBy.split("==");
                pollerType = temp[0];
                if (temp.length > 1) {
                    systemIDs = temp[1];
                }
            }

            String CPquery = "";
            // true when the query below also filters on the selected system IDs
            boolean bySystemIDs = false;
            // isCustomPoller is 1 for "Resource Based" and 0 otherwise. It selects which rows of
            // cp_sysinfo count, and whether hostnames come from resource_details or
            // inventorymaster.
            if (title.equalsIgnoreCase("Resource Based")) {
                isCustomPoller = 1;
            }

            // "Resource Based" always takes this query, even when system IDs were given. The
            // ID-filtered query below only resolves hostnames from inventorymaster.
            if (title.equalsIgnoreCase("Resource Based") || systemIDs.equals("")) {
                CPquery = "SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','),"
                        + "GROUP_CONCAT(LEFT(ttime,16) SEPARATOR ',') FROM   (SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm "
                        + "INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerType,  (SELECT pm.pollerid FROM pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId "
                        + "WHERE paramid=css.paramid LIMIT 1)  AS pollerID ,"
                        + "CASE WHEN css.isCustomPoller =0 THEN  (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID "
                        + "and siteID=css.siteID LIMIT 1) ELSE ( SELECT resourceName FROM resource_details WHERE resourceID =css.MonitoringID "
                        + "and siteID=css.siteID LIMIT 1) END AS hostname,s.siteName,cmm.rulename, CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a "
                        + " INNER JOIN activethresholddetails b ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID "
                        + " INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName"
                        + " WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1) "
                        + "IS NULL THEN 0 ELSE 1 END AS STATUS, (SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--') FROM alertlist a "
                        + " INNER JOIN activethresholddetails b ON a.DataID=b.DataID "
                        + " INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  "
                        + " INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName"
                        + " WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime FROM cp_master cmm INNER JOIN"
                        + " cp_sysinfo css ON cmm.RuleID=css.RuleID INNER JOIN sitemaster s on s.siteID=cmm.siteID "
                        + " WHERE  css.iscustompoller= ?  HAVING pollerid = ?) AS temp GROUP BY hostname";
            } else {
                bySystemIDs = true;
                // The system IDs are bound as one comma-separated string. find_in_set compares
                // whole list items against css.monitoringid.
                CPquery = "SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','), GROUP_CONCAT(ttime SEPARATOR ',') FROM   "
                        + "(SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm INNER JOIN  pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerType,  (SELECT pm.pollerid FROM  pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerID , (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID and siteID=css.siteID LIMIT 1)AS hostname, s.siteName,cmm.rulename, "
                        + "CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a  "
                        + "INNER JOIN activethresholddetails b  ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  "
                        + "INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID   INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1)  IS NULL THEN 0 ELSE 1 END AS STATUS, "
                        + "(SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--') FROM alertlist a  "
                        + "INNER JOIN activethresholddetails b ON a.DataID=b.DataID   INNER JOIN datamaster d ON d.DataID=b.DataID  "
                        + "INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID   INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime FROM cp_master cmm INNER JOIN "
                        + " cp_sysinfo css ON cmm.RuleID=css.RuleID inner join sitemaster s  on s.siteID=cmm.siteID "
                        + "WHERE   css.iscustompoller= ?  AND   find_in_set(css.monitoringid,?)  HAVING pollerid = ? )AS temp GROUP BY hostname";
            }

            String subQuery = "";
            String[] pollerIDs = new String[0];
            // "ALL" or an empty pollerType means no poller restriction. Otherwise one placeholder
            // is added per ID, so "3,5" gives " and pm.PollerID in (?,?)".
            if (!pollerType.equalsIgnoreCase("ALL") && !pollerType.equals("")) {
                pollerIDs = pollerType.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < pollerIDs.length; i++) {
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                subQuery = " and pm.PollerID in (" + placeholders + ")";
            }
            ArrayList pollerNames = new ArrayList();
            Map<String, ArrayList> dataMap = new LinkedHashMap<String, ArrayList>();
            pst = conn.prepareStatement("SELECT DISTINCT pm.PollerID ,pollertype  FROM cp_master cm INNER JOIN cp_sysinfo cs ON cm.RuleID=cs.RuleID "
                    + "INNER JOIN pollerdetail pd ON pd.ParamID=cs.ParamID INNER JOIN pollermaster pm ON pm.PollerID=pd.PollerID "
                    + "where cs.isCustomPoller=?  " + subQuery);
            pst.setInt(1, isCustomPoller);
            // Index 1 holds isCustomPoller, so poller IDs start at index 2. They are trimmed, so
            // "3, 5" binds "3" and "5".
            for (int i = 0; i < pollerIDs.length; i++) {
                pst.setString(i + 2, pollerIDs[i].trim());
            }
            rs = pst.executeQuery();
            while (rs.next()) {
                pollerNames.add(rs.getString(2));
                // One statement is prepared for each poller row. Parameter order is: the time zone
                // for the STATUS subquery, the time zone for ttime, isCustomPoller, the system IDs
                // when filtering, and the poller ID for HAVING.
                pst1 = conn.prepareStatement(CPquery);
                pst1.setString(1, mysqlTimeZone);
                pst1.setString(2, mysqlTimeZone);
                pst1.setInt(3, isCustomPoller);
                // The system ID placeholder comes before the HAVING pollerid placeholder. This
                // shifts the poller ID from index 4 to index 5.
                if (bySystemIDs) {
                    pst1.setString(4, systemIDs);
                    pst1.setInt(5, rs.getInt(1));
                } else {
                    pst1.setInt(4, rs.getInt(1));
                }
                rs1 = pst1.executeQuery();
                ArrayList rows = new ArrayList();
                while (rs1.next()) {
                    String hostName = rs1.getString(2);
                    // In server mode the site name is prefixed to the host, e.g. "SiteA -->
                    // host1".
                    if (Sapphire.isServer) {
                        hostName = rs1.getString(1) + " --> " + hostName;
                    }
                    ArrayList list = new ArrayList();
                    list.add(hostName);
                    // Each row is [host, rule names, breach flags, first breach times]. The
                    // GROUP_CONCAT comma lists become newline-separated so each rule shows on its
                    // own line.
                    list.add(rs1.getString(3).replace(",", "\n"));
                    String breached = rs1.getString(4);
                    breached = breached.replace(",", "\n");
                    list.add(breached);
                    // ttime is '--' when a rule has no alert. The unfiltered query cuts it to 16
                    // characters, e.g. "2020-01-02 03:04".
                    list.add(rs1.getString(5).replace(",", "\n"));
                    rows.add(list);
                }
                rs1.close();
                pst1.close();
                dataMap.put(rs.getString(2), rows);
            }
            rs.close();
            pst.close();
            cpList.add(pollerNames);
            cpList.add(dataMap);
        } catch (Exception e) {
            logger.error("BusinessServiceReportDAO.java :: (getCapacityReportData) :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                logger.error(stackTrace1.toString());
            }
        } 
        return cpList;
    }

    /**
     * Unfiltered variant of getCapacityReportData. Each row starts with a serial-number column,
     * and breach flags are shown as No/Yes.
     */
    public ArrayList getCapacityReportData1(String title, Connection conn, String mysqlTimeZone) {
        if (mysqlTimeZone == null || "".equals(mysqlTimeZone)) {
            mysqlTimeZone = TimezoneUtils.mySqlTimeZone;
        }
        ArrayList cpList = new ArrayList();
        PreparedStatement pst = null;
        PreparedStatement pst1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int isCustomPoller = 0;
        try {
            if (title.equalsIgnoreCase("Resource Based")) {
                isCustomPoller = 1;
            }
            ArrayList pollerNames = new ArrayList();
            Map<String, ArrayList> dataMap = new LinkedHashMap<String, ArrayList>();
            pst = conn.prepareStatement("SELECT DISTINCT pm.PollerID ,pollertype  FROM cp_master cm INNER JOIN cp_sysinfo cs ON cm.RuleID=cs.RuleID INNER JOIN "
                    + "pollerdetail pd ON pd.ParamID=cs.ParamID INNER JOIN pollermaster pm ON pm.PollerID=pd.PollerID where cs.isCustomPoller=?");
            pst.setInt(1, isCustomPoller);
            rs = pst.executeQuery();
            while (rs.next()) {
                pollerNames.add(rs.getString(2));
                pst1 = conn.prepareStatement("SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','), "
                        + "GROUP_CONCAT(LEFT(ttime,16) SEPARATOR ',') FROM   (SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm "
                        + "INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  AS pollerType,  "
                        + "(SELECT pm.pollerid FROM  pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerID , CASE WHEN css.isCustomPoller =0 THEN  (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID  and siteID=css.siteID LIMIT 1) "
                        + "ELSE ( SELECT resourceName FROM resource_details WHERE resourceID =css.MonitoringID  and siteID=css.siteID LIMIT 1) END AS hostname,s.siteName,cmm.rulename, "
                        + "CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a  INNER JOIN "
                        + "activethresholddetails b ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN  "
                        + "cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName  "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1) IS NULL THEN 0 ELSE 1 END AS STATUS, "
                        + "(SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--')  FROM alertlist a  INNER JOIN activethresholddetails b "
                        + "ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  "
                        + " INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime  "
                        + "FROM cp_master cmm INNER JOIN cp_sysinfo css ON cmm.RuleID=css.RuleID INNER JOIN sitemaster s on s.siteID=cmm.siteID  "
                        + "WHERE  css.iscustompoller= ?  HAVING pollerid = ?) AS temp GROUP BY hostname");
                pst1.setString(1, mysqlTimeZone);
                pst1.setString(2, mysqlTimeZone);
                pst1.setInt(3, isCustomPoller);
                pst1.setInt(4, rs.getInt(1));
                rs1 = pst1.executeQuery();
                ArrayList rows = new ArrayList();
                // sno advances for every row, but it is only written out in server mode. Otherwise
                // the first column is "".
                int sno = 1;
                String snoVal = "";
                while (rs1.next()) {
                    String hostName = rs1.getString(2);
                    snoVal = "";
                    if (Sapphire.isServer) {
                        hostName = rs1.getString(1) + " --> " + hostName;
                        snoVal = String.valueOf(sno);
                    }
                    ArrayList list = new ArrayList();
                    list.add(snoVal);
                    list.add(hostName);
                    // The breach flags stay comma-separated here. For example "0,1,0" becomes
                    // "No,Yes,No".
                    String temp = rs1.getString(4).replace("0", "No");
                    temp = temp.replace("1", "Yes");
                    list.add(rs1.getString(3).replace(",", "\n"));
                    list.add(temp);
                    list.add(rs1.getString(5).replace(",", "\n"));
                    rows.add(list);
                    sno++;
                }
                rs1.close();
                pst1.close();
                dataMap.put(rs.getString(2), rows);
            }
            rs.close();
            pst.close();
            cpList.add(pollerNames);
            cpList.add(dataMap);
        } catch (Exception e) {
            logger.error("BusinessServiceReportDAO.java :: (getCapacityReportData) :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                logger.error(stackTrace1.toString());
            }
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (pst1 != null) {
                    pst1.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception ex) {
            }
        }
        return cpList;
    }

	/*
	 * Builds baseline threshold reports from the dynamic-baseline tables. Both public methods share
	 * one query and differ only in how rows are returned.
	 */
	
	

	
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
			I18n i18n = Sapphire.LANGUAGE_MAP.get(language);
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
		ArrayList rows = new ArrayList();
		try {
			if (systems == null || timescale == null) {
			return rows;
			}
			String subQuery1 = "";
			String tableName = "activethresholddetails";

			if (Sapphire.isServer) {
				tableName = "activethreshold_view";
				subQuery1 = " a.SiteID= dm.SiteID AND ";
			}
			I18n i18n = Sapphire.LANGUAGE_MAP.get(language);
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
					.append("  END  AS servity,CASE WHEN  a.formula='>' THEN IFNULL(CONCAT('E$',CAST(DATA+(DATA*(errorpercentage/100))AS DECIMAL(18,2)),',','W$', CAST(DATA+(DATA*(warningpercentage/100)) AS DECIMAL(18,2) ),',','I$',CAST(DATA+(DATA*(infopercentage/100))AS DECIMAL(18,2))),'--') ")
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
						rows.add(list);
					}
				}
			}
		} catch (Exception e) {
			logger.error("BusinessServiceReportDAO.java :: (getBaselineData) :: " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(stackTrace.toString());
			}
		}
		return rows;	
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
	


	public HashMap
	getDataPoints(List selectedHosts,List selectedResources,String reportID,String customQueryID,String timeScale,String fromTime,String toTime,String multipleOption,String dataType,String mysqlTimezone,String username,String telantName){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "", value="", formattedTime = "";
		Date date = null;
		List<String> hostOrResSiteList = null,hostOrResList = null;
		List selectedHostsOrRes = null;
		StringBuilder strBuilder = new StringBuilder();
		HashMap<String, String> siteSystemMap = new LinkedHashMap<String, String>();
		HashMap<String, HashMap<String, String>> mainMap1 = new HashMap<String, HashMap<String,String>>();
		Set<Date> timeHashSet ;
		Set<Date> timeTreeSet ;
		boolean isMultipleDataSet = false;
		try{
			conn = new connection().getConnection(telantName);
			new Sapphire();
			if(customQueryID!=null && customQueryID.trim().equals("")){
				ps = conn.prepareStatement("select paramID from saved_reports where SNo = ?");
				ps.setString(1, reportID);
				rs = ps.executeQuery();
				if(rs.next()){
					customQueryID = rs.getString(1);
				}
				rs.close();ps.close();
			}
			ps = conn.prepareStatement("select query,displayname from asset_inv_querybuilder where ID = ?");
			customQueryID = customQueryID.replace("CustomQuery=", "");
			ps.setString(1, customQueryID);
			rs = ps.executeQuery();
			if(rs.next()){
				query = rs.getString(1);
			}
			rs.close();ps.close();
			if (query.contains("MACRO_ACCESS_NODES")) {
				// carry out the siteid based on the selected system ids
				if(selectedHosts.size()==0){
					selectedHostsOrRes = Sapphire.getSelectedPerformanceSystemIds(reportID,username,conn,telantName);
				}else{
					selectedHostsOrRes = selectedHosts;
				}
			} else {
				// carry out based on the selected resource id
				if(selectedResources.size()==0){
					selectedHostsOrRes =  Sapphire.getSelectedPerformanceResourceIds(reportID,username,conn,false,telantName);
				}else{
					selectedHostsOrRes = selectedResources;
				}
			}
			if(selectedHostsOrRes.size()!=0){
				hostOrResList = (ArrayList)selectedHostsOrRes.get(0);
				hostOrResSiteList = (ArrayList)selectedHostsOrRes.get(1);
			}
			if (hostOrResSiteList != null) {
				for (int nIndex = 0; nIndex < hostOrResSiteList.size(); nIndex++) {
					value = hostOrResSiteList.get(nIndex);
					if (siteSystemMap.containsKey(value)) {
						siteSystemMap.put(value,siteSystemMap.get(value) + ","+ hostOrResList.get(nIndex));
					} else {
						siteSystemMap.put(value, hostOrResList.get(nIndex));
					}
				}	
				for (Map.Entry<String, String> entry : siteSystemMap.entrySet()) {
					if (strBuilder.toString().equals("")) {
						strBuilder.append("((dm.SiteID=").append(entry.getKey()).append(" and dm.MonitoringId in(").append(entry.getValue()).append("))");
					}else{
						strBuilder.append(" or ").append("(dm.SiteID=").append(entry.getKey()).append(" and dm.MonitoringId in(").append(entry.getValue()).append("))");
					}
				}	
				if (strBuilder.length() != 0) {
					strBuilder.append(")");
				}
				query = query.replace("MACRO_ACCESS_NODES",strBuilder);
				query = query.replace("MACRO_ACCESS_RESOURCES", strBuilder);
			}
			if((fromTime==null || fromTime.trim().equals("")) && !timeScale.contains("and")){
				ps = conn.prepareStatement("select actual,summarized from time_table where templete = ?");
				ps.setString(1, timeScale);
				rs = ps.executeQuery();
				if(rs.next()){
					if(!rs.getString(1).trim().equals("")){
						dataType = "0";
					}else{
						dataType = "1";
					}
				}
				rs.close();ps.close();
			}else{
				dataType = "1";
			}
			String[] tableName =getTableName(timeScale,fromTime,toTime,dataType,mysqlTimezone,conn);
			if(query.contains("MACRO_TABLENAME")){
				if(dataType.equals("0")){
				int firstIndex = 0, lastIndex=0;
					do {
						firstIndex = query.indexOf("MACRO_TABLENAME");
						lastIndex = query.indexOf(" ", firstIndex);
						if(query.indexOf(".", firstIndex)!=-1){
							if(query.indexOf(" ", firstIndex) < query.indexOf(".", firstIndex)){
								lastIndex = query.indexOf(" ", firstIndex);
							}else{
								lastIndex = query.indexOf(".", firstIndex);
							}
						}
						query = query.replace(query.substring(firstIndex, lastIndex), tableName[0]);
					} while (query.contains("MACRO_TABLENAME"));
				}else{
					query = query.replace("MACRO_TABLENAME", tableName[0]);
				}
			}
			query = query.replace("MACRO_TIMESCALE", tableName[1]);
			query = query.replace("MACRO_TIME_ZONE", mysqlTimezone);
			
			// time label format depends on the table granularity
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(tableName[0].contains("coredatapoints") || tableName[0].contains("sla_breachdata")) {
				formatter = new SimpleDateFormat("dd/MM HH:mm:ss");
			} else if (tableName[0].contains("hourly")) {
				formatter = new SimpleDateFormat("dd/MM HH:mm");
			} else if (tableName[0].contains("daily")) {
				formatter = new SimpleDateFormat("dd/MM/yyyy");
			} else if (tableName[0].contains("weekly")) {
				formatter = new SimpleDateFormat("MM/dd HH");
			} else if (tableName[0].contains("monthly")) {
				formatter = new SimpleDateFormat("MM/yyyy");
			}
			
			if(multipleOption.equals("0")){
				isMultipleDataSet = true;
			}
			if(!query.contains("MACRO_")){
				ps = conn.prepareStatement(query);
				logger.info("QueryBuilderReport :: "+ query);
				rs = ps.executeQuery();
				if(isMultipleDataSet){
					timeHashSet = new HashSet<Date>();
					timeTreeSet = new TreeSet<Date>();
					LinkedHashMap<Date, String> subMap = null;
					LinkedHashMap<String, String> subMap1 = null;
					HashMap<String, HashMap<Date, String>> mainMap = new HashMap<String, HashMap<Date,String>>();
					while(rs.next()){
						value = rs.getString("hostname")+"_("+rs.getString("ipaddress")+")_"+rs.getString("uniqueparameter")+"_"+rs.getString("parameter");
						date = rs.getTimestamp("timeperiod");
						if(mainMap.containsKey(value)){
							mainMap.get(value).put(date, rs.getString("data"));
						}else{
							subMap = new LinkedHashMap<Date, String>();
							subMap.put(date, rs.getString("data"));
							mainMap.put(value, subMap);
						}
						timeHashSet.add(date);
					}
					rs.close();
					// fill every series with all time points, "null" where a series has no value
					timeTreeSet.addAll(timeHashSet);
					Iterator ite;
					for(Map.Entry entry:mainMap.entrySet()){
						subMap = (LinkedHashMap<Date, String>)entry.getValue();
						subMap1 = new LinkedHashMap<String, String>();
						ite = timeTreeSet.iterator();
						while(ite.hasNext()){
							date = (Date)ite.next();
							if(subMap.containsKey(date)){
								formattedTime = formatter.format(date);
								subMap1.put(formattedTime, subMap.get(date));
							}else{
								formattedTime = formatter.format(date);
								subMap1.put(formattedTime, "null");
							}
						}
						mainMap1.put((String)entry.getKey(), subMap1);
					}
				}else {
					LinkedHashMap<String, String> subMap = null;
					while (rs.next()) {
						value = rs.getString("hostname") + "_(" + rs.getString("ipaddress") + ")_"
								+ rs.getString("uniqueparameter") + "_" + rs.getString("parameter");
						formattedTime = formatter.format(rs.getTimestamp("timeperiod"));
						if (mainMap1.containsKey(value)) {
							mainMap1.get(value).put(formattedTime, rs.getString("data"));
						} else {
							subMap = new LinkedHashMap<String, String>();
							subMap.put(formattedTime, rs.getString("data"));
							mainMap1.put(value, subMap);
						}
					}
					rs.close();
				}
			}
		}catch(Exception e){
			logger.error("Exception occured at BusinessServiceReportDAO.java (getDataPoints) :: "+e.getMessage());
			for(StackTraceElement stack : e.getStackTrace()){
				logger.error(" --- "+stack.toString());
			}
		}finally{
			try{
				if(rs!=null){
					rs.close(); rs=null;
				}
				if(ps!=null){
					ps.close(); ps=null;
				}
				if(conn!=null){
					conn.close(); conn=null;
				}
			}catch(Exception e){
				logger.error("In finally catch of BusinessServiceReportDAO.java (getDataPoints) :: "+e.getMessage());
				for(StackTraceElement stack : e.getStackTrace()){
					logger.error(" --- "+stack.toString());
				}
			}
		}
		return mainMap1;
	}
	
	
	public List getBSMQueryBuilderColumnValues(String QueryID,String reportID,ArrayList selectedHosts,ArrayList selectedResources,String username,String timeScale,String fromTime,String toTime,String dataType,String mysqlTimeZone,Connection conn, int dataFormat,String telantName) {
		
		StringBuilder strBuilder = new StringBuilder();
		HashMap<String, String> siteSystemMap = new LinkedHashMap<String, String>();
		List columnHeadings = new ArrayList();
		List columnValues = new ArrayList();
		List hostOrResSiteList = null,hostOrResList = null;
		List params = new ArrayList();
		String value="", title="";
		String[] column_details = null;
		new Sapphire();
		ArrayList selectedHostsOrRes = null;
		int isCustomPoller = 0;
		PreparedStatement pst = null; ResultSet rs=null;
		try{
			if(QueryID!=null && QueryID.trim().equals("")){
				pst = conn.prepareStatement("select paramID from saved_reports where SNo = ?");
				pst.setString(1, reportID);
				rs = pst.executeQuery();
				if(rs.next()){
					QueryID = rs.getString(1);
				}
				rs.close();pst.close();
			}
			pst = conn.prepareStatement("select DisplayName,Query,Column_Details from asset_inv_querybuilder where ID = ?");
			pst.setString(1, QueryID.replace("CustomQuery=", ""));
			rs = pst.executeQuery();
			if(rs.next()){
				title = rs.getString("DisplayName");
				QueryID = rs.getString("Query");
				column_details =  rs.getString(3).split(",");
			}
			rs.close();pst.close();
			if (QueryID.contains("MACRO_ACCESS_NODES")) {
				// carry out the siteid based on the selected system ids
				isCustomPoller = 0;
				if(selectedHosts.size()==0){
					selectedHostsOrRes = Sapphire.getSelectedPerformanceSystemIds(reportID,username,conn,telantName);
				}else{
					selectedHostsOrRes = selectedHosts;
				}
			} else {
				// carry out based on the selected resource id
				isCustomPoller = 1;
				if(selectedResources.size()==0){
					selectedHostsOrRes = Sapphire.getSelectedPerformanceResourceIds(reportID,username,conn,false,telantName);
				}else{
					selectedHostsOrRes = selectedResources;
				}
			}
			if(selectedHostsOrRes.size()!=0){
				hostOrResList = (ArrayList)selectedHostsOrRes.get(0);
				hostOrResSiteList = (ArrayList)selectedHostsOrRes.get(1);
			}
			if (hostOrResSiteList != null) {
				for (int nIndex = 0; nIndex < hostOrResSiteList.size(); nIndex++) {
					value = (String) hostOrResSiteList.get(nIndex);
					if (siteSystemMap.containsKey(value)) {
						siteSystemMap.put(value,siteSystemMap.get(value) + ","+ (String) hostOrResList.get(nIndex));
					} else {
						siteSystemMap.put(value, (String) hostOrResList.get(nIndex));
					}
				}
				if(isCustomPoller==0){
					for (Map.Entry<String, String> entry : siteSystemMap.entrySet()) {
						if (strBuilder.toString().equals("")) {
							strBuilder.append("((i.SiteID=").append(entry.getKey())
									.append(" and i.SystemID in(")
									.append(entry.getValue()).append("))");
						} else {
							strBuilder.append(" or ").append("(i.SiteID=")
									.append(entry.getKey()).append(" and i.SystemID in(")
									.append(entry.getValue()).append("))");
						}
					}
				}else{
					for (Map.Entry<String, String> entry : siteSystemMap.entrySet()) {
						if (strBuilder.toString().equals("")) {
							strBuilder.append("((rd.SiteID=").append(entry.getKey())
							.append(" and rd.ResourceID in(")
							.append(entry.getValue()).append("))");
						} else {
							strBuilder.append(" or ").append("(rd.SiteID=")
							.append(entry.getKey()).append(" and rd.ResourceID in(")
							.append(entry.getValue()).append("))");
						}
					}
				}
				if (strBuilder.length() != 0) {
					strBuilder.append(")");
				}
			}
			QueryID = QueryID.replace("MACRO_ACCESS_NODES",
					strBuilder.toString());
			QueryID = QueryID.replace("MACRO_ACCESS_RESOURCES",
					strBuilder.toString());
			if((fromTime==null || fromTime.trim().equals("")) && !timeScale.contains("and")){
				pst = conn.prepareStatement("select actual,summarized from time_table where templete = ?");
				pst.setString(1, timeScale);
				rs = pst.executeQuery();
				if(rs.next()){
					if(!rs.getString(1).trim().equals("")){
						dataType = "0";
					}else{
						dataType = "1";
					}
				}
				rs.close();pst.close();
			}else{
				dataType = "1";
			}
			String[] tableName =getTableName(timeScale,fromTime,toTime,dataType,mysqlTimeZone,conn);
			if(QueryID.contains("MACRO_TABLENAME")){
				if(dataType.equals("0")){
				int firstIndex = 0, lastIndex=0;
					do {
						firstIndex = QueryID.indexOf("MACRO_TABLENAME");
						lastIndex = QueryID.indexOf(" ", firstIndex);
						if(QueryID.indexOf(".", firstIndex)!=-1){
							if(QueryID.indexOf(" ", firstIndex) < QueryID.indexOf(".", firstIndex)){
								lastIndex = QueryID.indexOf(" ", firstIndex);
							}else{
								lastIndex = QueryID.indexOf(".", firstIndex);
							}
						}
						QueryID = QueryID.replace(QueryID.substring(firstIndex, lastIndex), tableName[0]);
					} while (QueryID.contains("MACRO_TABLENAME"));
				}else{
					QueryID = QueryID.replace("MACRO_TABLENAME", tableName[0]);
				}
			}
			if(QueryID.contains("MACRO_SERVER")){
	 			int ser=0;
	 			if(Sapphire.isServer)
	 				ser=1;
	 			QueryID = QueryID.replace("MACRO_SERVER", ser+"");
	 	 	}
	 		
	 		if(QueryID.contains("MACRO_FROMTIME")) {
	 			QueryID = replarcMacroFromTime(QueryID, timeScale, fromTime, toTime, mysqlTimeZone, conn);
	 		}
			QueryID = QueryID.replace("MACRO_TIMESCALE", tableName[1]);
			QueryID = QueryID.replace("MACRO_TIME_ZONE", mysqlTimeZone);
			if(!QueryID.contains("MACRO_")){
				pst = conn.prepareStatement(QueryID);
				rs = pst.executeQuery();
				for(int i=0;i<column_details.length;i++){ 
					columnHeadings.add(column_details[i]);
				}
				if(dataFormat==0){
					while (rs.next()) {
						for (int i = 1; i <= columnHeadings.size(); i++) {
							if (rs.getString(i) != null) {
								String data = rs.getString(i);
								columnValues.add(data);
							} else {
								columnValues.add("--");
							}
						}
					}					
				}else{
					while(rs.next()){
						ArrayList temp= new ArrayList();
						for (int i = 1; i <= columnHeadings.size(); i++) {
							if (rs.getString(i) != null) {
								String data = rs.getString(i);
								temp.add(data);
							} else {
								temp.add("--"); 
							}
						}
						columnValues.add(temp);
					}
				}
				rs.close();pst.close();
			}
			params.add(columnHeadings);
			params.add(columnValues);
		} catch (Exception e) {
			logger.error(" The Query executed : " +QueryID);
			logger.error(" Exception occured at Summary_Table.java ::: " + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.info(" --- " + trace.toString());
			}
		} 
		return params;
	}




	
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
					List<String> instances = null;
					String key=i18n.tr("Instance") + " (" + i18n.tr(rs.getString("PollerType")) + ")$$$$" + rs.getString("ParamID");
					if (hostData.containsKey(key)) {
						instances =  hostData.get(key);
					} else {
						instances = new ArrayList<String>();
					}
					instances.add(rs.getString("UniqueParameter"));
					hostData.put(key, instances);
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
					String siteHosts = "";
					for (int i = 0; i < hostSiteList.size(); i++) {
						if (siteId.equals((String) hostSiteList.get(i))) {
							if (siteHosts.equals("")) {
								siteHosts = (String) hostList.get(i);
							} else {
								siteHosts += "," + (String) hostList.get(i);
							}
						}
					}
					if (hostlist.trim().equals("")) {
						hostlist = siteId + "@@" + siteHosts;
					} else {
						hostlist += "$$$" + siteId + "@@" + siteHosts;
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


	/*
	 * Builds the performance list view: column headers plus one row per host.
	 */

	
	/**
	 * customPoller 0 gives the CPU, memory and disk layout, and 1 gives the interface utilization
	 * layout. selectedSytems and selectesResources are passed to GetPerfreport unchanged.
	 */
	public Map<String, Object> getPerformanceListViewData(String selectedSytems, String selectesResources, String mySqlTimezone, I18n i18n, Connection conn, int customPoller) {
		
		Map<String,Object> mainMap = new HashMap<String,Object>();
		ArrayList<String> colNames = new ArrayList<String>();
		List<Map> rowData = new ArrayList<Map>();
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		CallableStatement call = null;
		
		try {
			String paramIds = "";
			Map<Integer, String> templateMap = new HashMap<Integer, String>();
			
			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Host Name"));
			colNames.add(i18n.tr("IP Address"));
			
			// Any customPoller other than 0 or 1 leaves paramIds empty, shows only the common
			// columns and uses the second per-host query.
			if(customPoller == 0) {
		
				colNames.add(i18n.tr("Status"));
				
				colNames.add(i18n.tr("Instance (CPU)"));
				colNames.add(i18n.tr("Average Load Percentage(%)"));
				
				colNames.add(i18n.tr("Memory Space Utillization (%)"));
				colNames.add(i18n.tr("Physical Memory Utilization (%)"));
				
				colNames.add(i18n.tr("Instance (Disk)"));
				colNames.add(i18n.tr("Disk Space Utilization (%)"));
				
				// These IDs go to GetPerfreport and must match the templateMap keys below.
				paramIds = "16,81,181,80";
				
				templateMap.put(16, i18n.tr("Average Load Percentage(%)"));
				templateMap.put(81, i18n.tr("Memory Space Utillization (%)"));
				templateMap.put(181, i18n.tr("Physical Memory Utilization (%)"));
				templateMap.put(80, i18n.tr("Disk Space Utilization (%)"));
			} else if(customPoller == 1) {
				
				paramIds = "145,146";
				colNames.add(i18n.tr("Type"));
				colNames.add(i18n.tr("Status"));
				
				colNames.add(i18n.tr("Instance (Interface)"));
				colNames.add(i18n.tr("Interface Inbound Utilization (%)"));
				colNames.add(i18n.tr("Interface Outbound Utilization (%)"));
				
				templateMap.put(145, i18n.tr("Interface Inbound Utilization (%)"));
				templateMap.put(146, i18n.tr("Interface Outbound Utilization (%)"));
			}
			
			colNames.add(i18n.tr("Last Poll Time"));
			colNames.add(i18n.tr("Performance Health"));
			colNames.add(i18n.tr("Alarms"));
			
			// With no systems selected, no query runs and the headers are returned with no rows.
			if(selectedSytems.length() != 0) {			
			
				call = conn.prepareCall("call GetPerfreport(?,?,?,?,?,?)");
				call.setString(1, paramIds);
				// The interval is fixed at the last three hours. Parameter 6 is the time zone
				// applied to returned times.
				call.setInt(2, 0);
				call.setString(3, "Last 3 Hours");
				call.setString(4, selectedSytems);
				call.setString(5, selectesResources);
				call.setString(6, mySqlTimezone);
				
				rs = call.executeQuery();
							
				String tempHostName = "";
				
				Map<String, List<String>> hostData = new LinkedHashMap<String, List<String>>();
				
				// Parameter 1 is the session time zone for CONVERT_TZ and parameter 2 the
				// SystemID. The columns are read by position, so their order must stay.
				if(customPoller == 0) {
					pst = conn.prepareStatement("Select " +
							
							"IFNULL((SELECT DATE_FORMAT(CONVERT_TZ(PerfLastCollectionTime,@@global.time_zone,?),'%d/%m/%y %h:%i:%s %p') " +
							"FROM perfcollectiondetails WHERE SystemID = i.SystemID AND SiteID = i.SiteID AND PerfLastCollectionTime <> '0000-00-00 00:00:00' ORDER BY PerfLastCollectionTime DESC LIMIT 1),'--') as lastPollTime," +
							
							"(CONCAT_WS('','<img src=\"'," +
					    	"IF((SELECT COUNT(ImageName) FROM devicetypes" +
					    	" WHERE DeviceID=i.DeviceID AND ImageName IS NOT NULL) =\"\",CASE WHEN ((SELECT DeviceCategoryIcon" +
					    	" FROM devicecategorymaster WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1)!='' OR (SELECT " +
					    	"DeviceCategoryIcon FROM devicecategorymaster WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1) " +
					    	"IS NULL) THEN (SELECT DeviceCategoryIcon FROM devicecategorymaster " +
					    	"WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1) ELSE 'Unknown_small.png' " +
					    	"END," +
					    	"(SELECT ImageName FROM devicetypes WHERE DeviceID=i.DeviceID AND ImageName IS NOT NULL))" +
					    	",'\" title=\"',i.OsType,'\"/>','','&nbsp;<img src=\"'," +
					    	"IF(i.DataCollectionType=0,'SNMP.bmp'," +
								"IF(i.DataCollectionType=1 AND i.isvpnclient = 1, 'Agent.jpg',"+
					    	"IF(i.DataCollectionType=1,'WMI.bmp',IF(i.DataCollectionType=2,'Wbem.bmp'" +
					    	",IF(i.DataCollectionType=4,'ssh.bmp',IF(i.DataCollectionType=10,'cli.png',i.DataCollectionType))))))," +
					    	"'\" title=\"',IF(i.DataCollectionType=0,'SNMP', " +
					    	"IF(i.DataCollectionType=1,'WMI', IF(i.DataCollectionType=2,'WBEM', IF(i.DataCollectionType=4,'SSH'" +
					    	",IF(i.DataCollectionType=10,'CLI',i.DataCollectionType))))),'\" />','','&nbsp;<img src=\"'," +
					    	"IF(i.SystemStatus,'green_dot.gif','red_dot.gif')," +
					    	"'\"  title=\"',IF(i.SystemStatus,'MACRO_DEVICE_IS_CURRENTLY_UP','MACRO_DEVICE_IS_CURRENTLY_DOWN'),'\" />'" +
					    	")) As status," +
					    	
					    	"(select GetPerfSummaryData(i.SystemID,i.SiteID,2)) AS PerformanceHealth,(select GetPerfSummaryData" +
					    	"(i.SystemID,i.SiteID,1)) As Alarms" +
				            " from inventorymaster i where   i.ConfigPoll = 1 and i.ManageNode=1  AND i.systemID=?");
				} else {
					
					pst = conn.prepareStatement("Select " +
				            
				            "IFNULL((SELECT DATE_FORMAT(CONVERT_TZ(PerfLastCollectionTime,@@global.time_zone,?),'%d/%m/%y %h:%i:%s %p') " +
				            "FROM perfcollectiondetails WHERE SystemID = i.SystemID AND SiteID = i.SiteID AND PerfLastCollectionTime <> '0000-00-00 00:00:00' ORDER BY PerfLastCollectionTime DESC LIMIT 1),'--') As lastpolltime," +
				           
				            "(CONCAT_WS('','<img src=\"'," +
				        	"IF((SELECT COUNT(ImageName) FROM devicetypes" +
				        	" WHERE DeviceID=i.DeviceID AND ImageName IS NOT NULL) =\"\",CASE WHEN ((SELECT DeviceCategoryIcon" +
				        	" FROM devicecategorymaster WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1)!='' OR (SELECT " +
				        	"DeviceCategoryIcon FROM devicecategorymaster WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1) " +
				        	"IS NULL) THEN (SELECT DeviceCategoryIcon FROM devicecategorymaster " +
				        	"WHERE DeviceCategoryID=i.DeviceCategoryID LIMIT 1) ELSE 'Unknown_small.png' " +
				        	"END," +
				        	"(SELECT ImageName FROM devicetypes WHERE DeviceID=i.DeviceID AND ImageName IS NOT NULL))" +
				        	",'\" title=\"',i.OsType,'\"/>','','&nbsp;<img src=\"'," +
				        	"IF(i.DataCollectionType=0,'SNMP.bmp',IF(i.DataCollectionType=1,'WMI.bmp',IF(i.DataCollectionType=2,'Wbem.bmp'" +
				        	",IF(i.DataCollectionType=4,'ssh.bmp',IF(i.DataCollectionType=10,'cli.png',i.DataCollectionType))))),'\" title=\"',IF(i.DataCollectionType=0,'SNMP', " +
				        	"IF(i.DataCollectionType=1,'WMI', IF(i.DataCollectionType=2,'WBEM', IF(i.DataCollectionType=4,'SSH'" +
				        	",IF(i.DataCollectionType=10,'CLI',i.DataCollectionType))))),'\" />','','&nbsp;<img src=\"'," +
				        	"IF(i.SystemStatus,'green_dot.gif','red_dot.gif')," +
				        	"'\"  title=\"',IF(i.SystemStatus,'MACRO_DEVICE_IS_CURRENTLY_UP','MACRO_DEVICE_IS_CURRENTLY_DOWN'),'\" />'" +
				        	")) As status," +
				            
				            "(select GetPerfSummaryData(i.SystemID,i.SiteID,2)) As performancehealth,(select GetPerfSummaryData" +
				            "(i.SystemID,i.SiteID,1)) As Alarms,d.DeviceCategoryName" + 
				            
				            "  from inventorymaster i, devicecategorymaster d," + 
				            " devicetypes dt,performanceconfigmap pcm,sitemaster s where i.siteid = s.siteid and i.ConfigPoll = 1 and i.ManageNode=1 and i.DeviceCategoryID = d.DeviceCategoryID and d.devicecategoryid=pcm.devicecategoryid" + 
				            " and dt.deviceid=pcm.deviceid and i.DeviceID = dt.DeviceID and " + 
				            " d.DeviceGroupID = 2 AND i.SystemID=?  order by d.devicecategoryid");
				}
								
				int sno = 1;
				// Rows come back one per parameter value and are grouped by HostName
				// (case-insensitive). A change of host flushes the collected host into rowData, so
				// only consecutive rows of the same host merge into one list-view row.
				while(rs.next()) {
					
					if(tempHostName.trim().length() != 0 && !tempHostName.equalsIgnoreCase(rs.getString("HostName"))) {
						rowData.add(getListViewRowData(hostData));
						hostData = new LinkedHashMap<String, List<String>>();
						// SNo counts hosts, not result rows. For example, three rows for host A
						// and two for host B give SNo 1 and 2.
						sno++;
					}
					
					// An empty hostData marks the first row of a host, so the per-host query runs
					// once per host, not once per parameter row.
					if(hostData.isEmpty()) {
						pst.setString(1, mySqlTimezone);
						pst.setInt(2, rs.getInt("SystemID"));
						rs1 = pst.executeQuery();
						
						if(rs1.next()) {
							ArrayList<String> tempList = new ArrayList<String>();
							tempList.add(rs1.getString(1));
							hostData.put(i18n.tr("Last Poll Time"), tempList);
							
							tempList = new ArrayList<String>();
							// The SQL can't call i18n, so it emits placeholder titles that are
							// swapped for translated text here.
							String status = rs1.getString(2);
							status = status.replaceAll("MACRO_DEVICE_IS_CURRENTLY_UP", i18n.tr("Device is currently up"));
							status = status.replaceAll("MACRO_DEVICE_IS_CURRENTLY_DOWN", i18n.tr("Device is currently down"));
							tempList.add(status);
							hostData.put(i18n.tr("Status"), tempList);
							
							tempList = new ArrayList<String>();
							// Column 3 holds an image file name. It is used both as the icon
							// source and to choose the tooltip text. Any other name keeps the
							// status text from the previous step.
							if(rs1.getString(3).equalsIgnoreCase("red_dot.gif"))
								status = i18n.tr("Performance collection is failed");
							else if(rs1.getString(3).equalsIgnoreCase("green_dot.gif"))
								status = i18n.tr("Performance collection is success");
							else if(rs1.getString(3).equalsIgnoreCase("orange_dot.gif"))
								status = i18n.tr("Performance collection is partial");
							else if(rs1.getString(3).equalsIgnoreCase("gray_dot.gif"))
								status = i18n.tr("Performance collection is not initiated");
							 
							tempList.add("<img src=\""+rs1.getString(3)+"\" title=\""+status+"\">");
							hostData.put(i18n.tr("Performance Health"), tempList);
							
							status = rs1.getString(4);
							tempList = new ArrayList<String>();
							tempList.add(status);
							hostData.put(i18n.tr("Alarms"), tempList);
							
							// Column 5 (DeviceCategoryName) exists only in the customPoller 1
							// query.
							if(customPoller == 1) {
								status = rs1.getString(5);
								tempList = new ArrayList<String>();
								tempList.add(status);
								hostData.put(i18n.tr("Type"), tempList);
							}
						}
						
						// Closed per host because the next host re-executes pst.
						rs1.close();
					}
					
					
					
					// Identity columns are set only from the first row of each host.
					if(!hostData.containsKey(colNames.get(0))) {
						List<String> tempList = new ArrayList<String>();
						tempList.add(i18n.tr(String.valueOf(sno)));
						hostData.put(colNames.get(0), tempList);
					}
					tempHostName = rs.getString("HostName");
					
					if(!hostData.containsKey(colNames.get(1))) {
						List<String> tempList = new ArrayList<String>();
						tempList.add(i18n.tr(rs.getString("HostName")));
						hostData.put(colNames.get(1), tempList);
					}
					
					if(!hostData.containsKey(i18n.tr("IP Address"))) {
						List<String> tempList = new ArrayList<String>();
						tempList.add(rs.getString("IpAddress"));
						hostData.put(i18n.tr("IP Address"), tempList);
					}
					
					List<String> tempList = null;
					// templateMap turns ParamID into the same translated header used in colNames.
					// Values for instance-based parameters pile up in one list, one entry per
					// instance. A ParamID missing from templateMap stores its value under a null
					// key.
					if(hostData.containsKey(templateMap.get(rs.getInt("ParamID")))) {
						tempList = hostData.get(templateMap.get(rs.getInt("ParamID")));
					} else {
						tempList = new ArrayList<String>();
					}
				
					tempList.add(rs.getString("Data"));
					hostData.put(templateMap.get(rs.getInt("ParamID")), tempList);
					
					if(rs.getInt("IsInstanceBased") == 1) {
						List<String> instances = null;
						// Built to match headers such as "Instance (CPU)", e.g. PollerType "Disk"
						// gives "Instance (Disk)". UniqueParameter is added once per host even
						// when several parameters report the same instance.
						String key = i18n.tr("Instance") +" ("+ i18n.tr(rs.getString("PollerType"))+")";
						if(hostData.containsKey(key)) {
							instances = hostData.get(key);
						} else {
							instances = new ArrayList<String>();
						}
						if(!instances.contains(rs.getString("UniqueParameter"))) {
							instances.add(rs.getString("UniqueParameter"));
						}
						hostData.put(key, instances);
					}
					
				}
				pst.close();
				rs.close();
				call.close();
				
				// The last host is never followed by a host change, so it is flushed here.
				if(!hostData.isEmpty()) {
					rowData.add(getListViewRowData(hostData));
				}
			}
			
			mainMap = getListviewActuvalData(colNames, rowData, i18n);
			
		} catch (Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getHostsAsString) :: "+e.getMessage());
	        for(StackTraceElement stack : e.getStackTrace())
	        {
	            logger.error(" --- "+stack.toString());
	                               
	        }
		} finally {
			try {
				if(rs1!=null)
				  rs1.close();
				if(rs!=null)
				  rs.close();
				if(call!=null)
					call.close();
				if(pst!=null)
		        pst.close();
		    }
		  catch(Exception e){
			  logger.error("In finally catch of BusinessServiceReportDAO.java (getListviewData) :: "+e.getMessage());
		  }
		}
		
		return mainMap;
	}



	private static String buildSelectionClause(String selections, String siteColumn, String idColumn, List<String> params) {
		StringBuilder clause = new StringBuilder();
		for(String s : selections.split("\\$\\$\\$")){
			String[] temp = s.split("\\@\\@");
			String[] ids = temp[1].split(",");
			if(clause.length()!=0){
				clause.append(" OR ");
			}
			clause.append("(").append(siteColumn).append(" = ? AND  ").append(idColumn).append(" IN (");
			params.add(temp[0].trim());
			for(int j=0;j<ids.length;j++){
				if(j>0){
					clause.append(",");
				}
				clause.append("?");
				params.add(ids[j].trim());
			}
			clause.append("))");
		}
		return clause.toString();
	}

	public Map<String,Object> getPerformanceResources(String resources,String mysqlTimezone,Connection conn,I18n i18n,int type) {
		Map<String,Object> mainMap = new HashMap<String, Object>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		try {
			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Name"));
			colNames.add(i18n.tr("Availability"));
			colNames.add(i18n.tr("Type"));
			colNames.add(i18n.tr("Resource Health"));
			colNames.add(i18n.tr("Last Poll Time"));
			colNames.add(i18n.tr("Next Poll Time"));
			colNames.add(i18n.tr("Alarms"));
			colNames.add(i18n.tr("Poll Status"));

			/** Collecting all the data based on the resource ID's and site ID's */
			String query = "";
			// Any type other than 1 or 2 selects group 67 only.
			String condationQuery = " in ( 67 )";
			if(type==1){
				condationQuery = " not in (63,67,130,257)";
			}else if(type==2){
				condationQuery = " in ( 63 )";
			}
			query = "Select rd.resourceName as resourceName, "
					+ "(concat_ws('',(SELECT GetPerfCustomPollerAvailabilityData(rd.resourceid,rd.siteid)))) As aval,"
					+ "pm.PollerType as type ,"
					+ "(concat_ws('','<img src=\"',if(rd.PollCollectionStatus=1,'green_dot.gif',if(rd.PollCollectionStatus=2,'gray_dot.gif',if(rd.PollCollectionStatus=3,'orange_dot.gif','red_dot.gif'))),'\"  title=\"',if(rd.PollCollectionStatus=1,'MACRO_PERFORMANCE_COLLECTION_SUCCESS',if(rd.PollCollectionStatus=2,'MACRO_PERFORMANCE_COLLECTION_NOT_INITIATED',if(rd.PollCollectionStatus=3,'MACRO_PERFORMANCE_COLLECTION_PARTIAL','MACRO_PERFORMANCE_COLLECTION_FAILED'))), '' ,'\" />')) as resourcehealth,"
					+ "IFNULL(DATE_FORMAT(CONVERT_TZ(pollcollectionTime,@@global.time_zone,'MACRO_TIME_ZONE'),'%d/%m/%y %h:%i:%s %p'),'--') As lastpollTime,"
					+ "CASE WHEN pollcollectionstatus=2 THEN DATE_FORMAT((CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')+INTERVAL pollinterval MINUTE),'%d/%m/%y %h:%i:%s %p') "
					+ "WHEN pollcollectionstatus = 0 THEN DATE_FORMAT(IFNULL((CONVERT_TZ(PollCollectionAttemptTime,@@global.time_zone,'MACRO_TIME_ZONE')+INTERVAL pollinterval MINUTE),"
					+ "CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')+INTERVAL pollinterval MINUTE),"
					+ "'%d/%m/%y %h:%i:%s %p') ELSE DATE_FORMAT(IFNULL(IF(TIMESTAMPDIFF(MINUTE,pollcollectionattempttime,pollcollectiontime)>pollinterval,"
					+ "CONVERT_TZ(pollcollectiontime,@@global.time_zone,'MACRO_TIME_ZONE')+INTERVAL pollinterval MINUTE,"
					+ "CONVERT_TZ(PollCollectionAttemptTime,@@global.time_zone,'MACRO_TIME_ZONE')+INTERVAL pollinterval MINUTE),"
					+ "CONVERT_TZ(NOW(),@@global.time_zone,'MACRO_TIME_ZONE')+ INTERVAL pollinterval MINUTE),'%d/%m/%y %h:%i:%s %p') END as nextpolltime,"
					+ "(select GetPerfSummaryData(rd.ResourceID,rd.SiteID,3)) As Alarms,"
				    + "(concat_ws('','<img src=\"',if(rd.IsEnabled=1,'green_dot.gif','red_dot.gif'),'\"  title=\"',if(rd.IsEnabled=1,'MACRO_ENABLED','MACRO_DISABLED'), '' ,'\" />')) as pollStatus "
					+ "  from resource_details rd, resourcepollermapping rpm, pollermaster pm, pollercategorydetails pcd,sitemaster s "
					+ "where rd.siteid = s.siteid and pcd.PollerGroupID "+condationQuery+" and rd.ResourceID = rpm.ResourceID and pm.PollerID = rpm.PollerID and pm.PollerID = pcd.PollerID";

			List<String> params = new ArrayList<String>();
			String subQuery = buildSelectionClause(resources, "rd.SiteId", "rd.resourceID", params);
			if(subQuery.length()!=0){
				query = query+" ANd ( "+subQuery+")";
			}

			// Count the placeholders before replacing them, because afterwards they cannot be told
			// apart from the "?" of the selection clause. The -1 limit keeps trailing empty
			// pieces, so a placeholder at the very end is still counted. All time zone
			// placeholders sit in the select list, ahead of the appended selection clause. That is
			// why they are bound first.
			int zoneCount = query.split("'MACRO_TIME_ZONE'", -1).length - 1;
			query = query.replace("'MACRO_TIME_ZONE'", "?");
			// These texts are substituted into SQL string literals, so they become part of the
			// query text rather than bound values.
			query = query.replace("MACRO_PERFORMANCE_COLLECTION_SUCCESS", i18n.tr("Performance collection is success"));
			query = query.replace("MACRO_PERFORMANCE_COLLECTION_NOT_INITIATED", i18n.tr("Performance collection is not initiated"));
			query = query.replace("MACRO_PERFORMANCE_COLLECTION_FAILED", i18n.tr("Performance collection is failed"));
			query = query.replace("MACRO_PERFORMANCE_COLLECTION_PARTIAL", i18n.tr("Performance collection is partial"));

			pst = conn.prepareStatement(query);
			int index = 1;
			for(int z=0;z<zoneCount;z++){
				pst.setString(index++, mysqlTimezone);
			}
			for(String p : params){
				pst.setString(index++, p);
			}
			rs = pst.executeQuery();
			String s;
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			int sno=1;
			while(rs.next()) {
				ArrayList<String> row = new ArrayList<String>() ;
				// Leading serial number for the "SNo." header. The nine headers match this column
				// plus the eight selected columns.
				row.add(String.valueOf(sno));
				for(int i=1;i<=count;i++){
					// A NULL column value makes s.replace throw. The catch below then ends the
					// loop, and only the rows collected so far are returned.
					s = rs.getString(i);

					s = s.replace("MACRO_RESOURCE_IS_CURRENTLY_UP", i18n.tr("Resource is currently up"));
					s = s.replace("MACRO_RESOURCE_IS_CURRENTLY_DOWN", i18n.tr("Resource is currently down"));
					s = s.replace("MACRO_ENABLED", i18n.tr("Enabled"));
					s = s.replace("MACRO_DISABLED", i18n.tr("Disabled"));
					s = s.replace("MACRO_UNKNOWN", i18n.tr("Unknown"));
					// Strips this inline style from the HTML the database returns.
					s = s.replaceAll("cursor:pointer;", "");
					row.add(s);
				}
				data.add(row);
				sno+=1;
			}
			// Closing here and again in finally is harmless, since closing an already closed JDBC
			// object does nothing.
			rs.close();
			pst.close();
		} catch (Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getPerformanceResources) :: " + e.getMessage());
			for (StackTraceElement stack : e.getStackTrace()) {
				logger.error(" --- "+stack.toString());
			}
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
				logger.error("In finally catch of BusinessServiceReportDAO.java (getPerformanceResources) :: " + e.getMessage());
			}
		}
		mainMap.put("columanNames", colNames);
		mainMap.put("data", data);
		return mainMap;
	}

	public Map<String,Object>  getPerformanceviewEnterprise(String selecetedSystems, String selectedResources, Connection conn, I18n i18n) {
		Map<String,Object> mainMap = new HashMap<String, Object>();
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		ArrayList<String> colNames = new ArrayList<String>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {

			long before = System.currentTimeMillis();
			System.out.println("Execution time before"+ before);

			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Device Category"));
			colNames.add(i18n.tr("Alarms"));
			colNames.add(i18n.tr("Device Ratio (Affected/Total)"));

			StringBuffer query1 = new StringBuffer();

			/** Collecting Device Category Data */
			query1.append("select DeviceCategoryIcon,DeviceCategoryName,alarms,CONCAT_WS('','<font color =\"red\">',affected,'</font>/',total) as 'Affected/Total',");

			query1.append("DeviceCategoryID,TabName,PerformanceViewID,SiteID ");
			query1.append("from(SELECT ");
			query1.append("IF(DeviceCategoryIcon IS NULL, '--', DeviceCategoryIcon) ");
			query1.append("DeviceCategoryIcon,");
			query1.append("IF(isserver = 1, CONCAT(sm.sitename,'-->',DeviceCategoryName), ");
			query1.append("DeviceCategoryName) DeviceCategoryName,");
			query1.append("(SELECT COUNT(a.siteid) FROM alertlist a ");

			query1.append(" INNER JOIN  inventorymaster i ON a.systemid = i.SystemID AND  a.SiteID = i.SiteID ");
			query1.append("LEFT JOIN pollercategorydetails p ON p.pollerid=a.pollid ");
			query1.append("LEFT JOIN ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.AlertID ");
			query1.append("WHERE (b.`AlarmStatus`!=-2  OR b.`SiteID` IS NULL) ");
			query1.append("AND a.");
			query1.append("ackstatus = 0  and ");
			query1.append("i.DeviceCategoryID= dm.DeviceCategoryID ");
			query1.append("AND  MACRO_ALERT_NODES ");
			query1.append("AND p.Pollerid IS NULL AND a.PollID NOT IN(87,21,60,93)) as alarms,( ");
			query1.append("SELECT "); 
			query1.append(" COUNT(DISTINCT a.SystemID) FROM alertlist a INNER JOIN  inventorymaster i ON a.systemid = i.SystemID AND  a.SiteID = i.SiteID ");
			query1.append(" LEFT JOIN pollercategorydetails p ON a.PollID=p.PollerID LEFT JOIN ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.AlertID ");
			query1.append("where  MACRO_NODES ");
			query1.append(" AND ");  
			query1.append("  i.DeviceCategoryID = dm.DeviceCategoryID and (b.`AlarmStatus`!=-2  OR b.`SiteID` IS NULL) and a.ackstatus = 0  AND p.PollerID IS NULL AND a.PollID NOT IN(87,21,60,93) ");
			query1.append("AND i.ConfigPoll = 1 AND i.Managenode=1) ");
			query1.append("as affected, "); 
			query1.append(" COUNT(i.siteid) as 'total', ");
			query1.append("dm.DeviceCategoryID, ");
			// Any other DeviceGroupID, including NULL, maps to 'Server'.
			query1.append("IF(DeviceGroupID = 2, 'Network',(IF(DeviceGroupID = 3,'Device',IF(DeviceGroupID = 0,'Desktop',IF(DeviceGroupID = 4,");
			query1.append("'Laptop',IF(DeviceGroupID = 5,'VirtualMachine','Server')))))) AS TabName,");
			query1.append("PerformanceViewID AS PerformanceViewID, ");
			query1.append("sm.SiteID AS SiteID ");
			query1.append("FROM devicecategorymaster dm "); 
			query1.append("INNER JOIN  inventorymaster i  ON i.DeviceCategoryID= dm.DeviceCategoryID ");
			query1.append("LEFT JOIN sitemaster sm ON sm.siteid =i.siteid LEFT JOIN sitedetail sd ON sd.siteid=sm.siteid ");
			query1.append("WHERE  MACRO_NODES AND i.ConfigPoll = 1 AND Managenode=1   ");
			query1.append("AND DeviceCategoryName !='Unknown' GROUP BY DeviceCategoryID ");
			query1.append(") tmp ");

			/** Collecting Database, Synthetic Transaction and Application Poller Alarms */
			query1.append("UNION SELECT (CASE WHEN PollerGroupID =63 THEN 'Database.gif' WHEN PollerGroupID =67 THEN 'Service.jpg' ELSE 'Application.gif' END), ");
			query1.append("(CASE WHEN (siteid IS NOT NULL AND isserver=1) THEN CONCAT(sitename,(CASE WHEN PollerGroupID =63 THEN 'Databases'  WHEN PollerGroupID =67 THEN 'Synthetic Transactions' ");
			query1.append("ELSE 'Application' END)) ELSE (CASE WHEN PollerGroupID =63 THEN 'Databases'  WHEN PollerGroupID =67 THEN 'Synthetic Transactions' ELSE 'Application' END) END),");
			query1.append("alertcount, ");
			query1.append("CONCAT_WS('','<font color =\"red\">',affected,'</font>/',total) as  `Affected/Total`,0, ");
			query1.append("(CASE WHEN PollerGroupID =63 THEN 'Databases'  WHEN PollerGroupID =67 THEN 'Synthetic Transactions' ELSE 'Application' END) AS TabName, ");
			query1.append("(CASE WHEN PollerGroupID =63 THEN 5  WHEN PollerGroupID =67 THEN 58 ELSE 64 END) AS PerformanceViewID, ");
			query1.append("Siteid ");
			query1.append("FROM (SELECT sm.sitename,isserver,p.");
			query1.append("PollerGroupID,COUNT(a.alertid) AS alertcount, ");
			query1.append("COUNT(DISTINCT a.systemid) affected,COUNT(DISTINCT p.resourceid) total,0,p.siteid ");
			// Every poller group other than 63 and 67 is folded into -1000. This makes them group
			// into a single Application row.
			query1.append(" FROM  (SELECT rd.siteid,pcd.pollerid,(CASE WHEN pcd.PollerGroupID =63 THEN 63 WHEN pcd.PollerGroupID =67 THEN 67 ELSE -1000 END ) AS PollerGroupID , rd.resourceid AS resourceid  ");		
			query1.append(" FROM  resource_details rd ");
			query1.append(", resourcepollermapping rpm, pollercategorydetails pcd ");
			query1.append("WHERE rd.ResourceID = rpm.ResourceID  AND rpm.PollerID = pcd.PollerID ");		
			query1.append("AND MACRO_RESOURCES AND pcd.pollerid not in (87,93)) p  LEFT ");
			query1.append("JOIN alertlist a ON a.pollid =p.pollerid  AND a.ackstatus =0 AND p.resourceid = a.systemID AND p.siteID = a.siteID AND MACRO_ALERT_RESOURCES   LEFT JOIN sitemaster sm ");
			query1.append("ON sm.`SiteID`=p.`SiteID`  LEFT JOIN sitedetail sd ON sd.siteid=sm.siteid  LEFT JOIN ");
			query1.append("ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.AlertID "); 
			query1.append("WHERE (b.`AlarmStatus`!=-2  OR b.`SiteID` IS NULL) ");
			query1.append("GROUP BY p.PollerGroupID) Final ");

			/** Collecting Services and Processes */
			query1.append("UNION SELECT 'ThresholdRules_small.png' , ");
			query1.append("(CASE WHEN (sm.SiteName IS NOT NULL AND isserver=1) THEN CONCAT(sm.sitename,CASE WHEN p.pollerid =11 THEN 'System Processes' ELSE 'Windows Services' END) ");
			query1.append("ELSE  (CASE WHEN p.pollerid =11 THEN 'System Processes' ELSE 'Windows Services' END)  END ) ,");
			query1.append("COUNT(a.alertid),(SELECT convert( CONCAT_WS('','<font color =\"red\">', COUNT(DISTINCT a.systemid),'</font>/',p.systemid) using utf8) ),0, "); 
			query1.append("(CASE WHEN p.pollerid =11 THEN 'System Processes'  "); 
			query1.append(" ELSE 'Windows Services' END) AS TabName , (CASE WHEN p.pollerid =11 THEN 'process' ELSE 'service' END) ");
			query1.append("AS TabID,p.siteid  FROM (SELECT i.siteid,i.pollerid,COUNT(DISTINCT i.SystemID) AS systemid ");
			query1.append("FROM perfinstance_configmaster pcm   LEFT JOIN perfinstance_collectiondetails i ON pcm.SiteID=i.SiteID AND pcm.pollerid=i.pollerid AND ");
			query1.append("pcm.uniqueparameter=i.uniqueparameter ");
			query1.append(" WHERE MACRO_NODES AND pcm.PollerID IN(11,12) GROUP BY pcm.PollerID) ");
			query1.append("p LEFT JOIN  alertlist a ON  a.SiteID = p.SiteID AND a.pollid =p.pollerid  AND a.ackstatus = 0 LEFT JOIN sitemaster sm ON  sm.`SiteID`=p.`SiteID` ");
			query1.append(" LEFT JOIN sitedetail sd ON sd.siteid=sm.siteid  LEFT JOIN ac_alertlist b ON a.`SiteID`=b.`SiteID` AND a.`ac_alertid`=b.AlertID ");
			query1.append(" WHERE (b.`AlarmStatus`!=-2  OR b.`SiteID` IS NULL) GROUP BY p.pollerid");

			String query = query1.toString();
			List<String> resourceParams = new ArrayList<String>();
			// The clause is wrapped in parentheses so its ORs stay inside the surrounding AND
			// conditions.
			String resourceClause = "("+buildSelectionClause(selectedResources, "rd.SiteId", "rd.resourceID", resourceParams)+")";

			List<String> nodeParams = new ArrayList<String>();
			String nodeClause = "("+buildSelectionClause(selecetedSystems, "i.SiteId", "i.SystemID", nodeParams)+")";
			List<String> alertNodeParams = new ArrayList<String>();
			String alertNodeClause = "("+buildSelectionClause(selecetedSystems, "a.SiteId", "a.SystemID", alertNodeParams)+")";

			List<String> alertResourceParams = new ArrayList<String>();
			String alertResourceClause = "("+buildSelectionClause(selectedResources, "a.SiteId", "a.SystemID", alertResourceParams)+")";

			List<String> params = new ArrayList<String>();
			// Macros are expanded left to right, and each one's values are appended in the same
			// pass. This keeps params in the same order as the "?" marks. A macro used several
			// times, such as MACRO_NODES, adds its values once per use. The last branch handles
			// MACRO_ALERT_RESOURCES, the only other name the pattern can match.
			Matcher macro = Pattern.compile("MACRO_(?:ALERT_)?(?:NODES|RESOURCES)").matcher(query);
			StringBuffer expanded = new StringBuffer();
			while(macro.find()){
				String name = macro.group();
				String clause;
				List<String> values;
				if("MACRO_RESOURCES".equals(name)){
					clause = resourceClause;
					values = resourceParams;
				}else if("MACRO_NODES".equals(name)){
					clause = nodeClause;
					values = nodeParams;
				}else if("MACRO_ALERT_NODES".equals(name)){
					clause = alertNodeClause;
					values = alertNodeParams;
				}else{
					clause = alertResourceClause;
					values = alertResourceParams;
				}
				// quoteReplacement stops "$" or "\" in the clause from being read as group
				// references by appendReplacement.
				macro.appendReplacement(expanded, Matcher.quoteReplacement(clause));
				params.addAll(values);
			}
			macro.appendTail(expanded);
			query = expanded.toString();
			pst = conn.prepareStatement(query);
			int index = 1;
			for(String p : params){
				pst.setString(index++, p);
			}
			rs = pst.executeQuery();
			int sno=1;
			while(rs.next()) {
				ArrayList<String> row = new ArrayList<String>() ;
				row.add(String.valueOf(sno));
				// Only the category name goes through i18n. Columns 5 to 8 are selected but never
				// read here.
				row.add(i18n.tr(rs.getString(2)));
				row.add(rs.getString(3));
				row.add(rs.getString(4));
				data.add(row);
				sno+=1;
			}
			rs.close();
			pst.close();
			long after = System.currentTimeMillis(); 
			System.out.println("Execution time after: "+ after);
			long total = after - before;
			// Integer division gives whole seconds, e.g. 2500 ms prints 2.
			System.out.println("Total Time: "+total/1000);
		} catch (Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getPerformanceviewEnterprise) :: " + e.getMessage());
			for (StackTraceElement stack : e.getStackTrace()) {
				logger.error(" --- "+stack.toString());
			}
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
				logger.error("In finally catch of BusinessServiceReportDAO.java (getPerformanceviewEnterprise) :: " + e.getMessage());
			}
		}
		mainMap.put("columanNames", colNames);
		mainMap.put("data", data);
		return mainMap;
	}

	public String getPerformanceSystems(String systems, Connection con, int pollerType)
	{
		String result ="";

		try
		{
			// Input is "siteID@@id1,id2$$$siteID@@id3". Each entry is filtered against
			// inventorymaster, and the output uses the same format with the surviving IDs.
			String[] dynamicSystems = systems.split("\\$\\$\\$");

			String resourceCategoryIDs = "1,6,13";

			if (pollerType == 1)
				resourceCategoryIDs = "4,29";

			Sapphire sapp = new Sapphire();

			String query = "";

			for (String str:dynamicSystems)
			{
				String [] temp = str.split("\\@\\@");

				// Entries without "@@" are skipped silently.
				if (temp.length >= 2)
				{
					String[] systemIDs = temp[1].split(",");
					String inList = placeholders(systemIDs.length);

					// Poller types 0 and 1 run the same query and differ only in the category list
					// chosen above. Any other type uses the joined query, which ignores that list.
					switch (pollerType)
					{
					case 0: {			
						// The ifnull makes a site with no matching systems report "0" instead of
						// NULL, so every well-formed entry produces output.
						query = "Select ifnull(group_concat(systemID),0) from inventorymaster where DeviceCategoryID in ("+resourceCategoryIDs+") AND systemID IN ("+inList+") AND SiteID = ?";			
						break;
					}
					case 1: {
						query = "Select ifnull(group_concat(systemID),0) from inventorymaster where DeviceCategoryID in ("+resourceCategoryIDs+") AND systemID IN ("+inList+") AND SiteID = ?";			
						break;
					}
					default:
						query = "Select  ifnull(group_concat(systemID),0) from inventorymaster i, devicecategorymaster d, devicetypes dt,performanceconfigmap pcm,sitemaster s where i.siteid = s.siteid and i.ConfigPoll = 1 and i.ManageNode=1 and i.DeviceCategoryID = d.DeviceCategoryID and d.devicecategoryid=pcm.devicecategoryid and dt.deviceid=pcm.deviceid and i.DeviceID = dt.DeviceID and  d.DeviceGroupID = 2 and i.SystemID IN ("+inList+") and i .siteID = ? order by d.devicecategoryid";
					break;
					}

					// When getVersion returns 0, the session group_concat limit is raised first so
					// that long ID lists are not truncated inside the concatenated result.
					if(sapp.getVersion(con) == 0)
					{
						try(PreparedStatement pstvar = con.prepareStatement("set session group_concat_max_len = 100000");)
						{
							pstvar.execute();
						}
					}

					try(PreparedStatement pstsys= con.prepareStatement(query);)
					{
						// Binding order follows the SQL text: every system ID fills the IN list,
						// then the site ID fills the final placeholder.
						int idx = 1;
						for (String systemID : systemIDs)
							pstsys.setString(idx++, systemID.trim());
						pstsys.setString(idx, temp[0].trim());

						try(ResultSet rsSystems = pstsys.executeQuery();)
						{
							if(rsSystems.next())
							{
								if(rsSystems.getString(1) != null)
								{
									if(result.length() == 0)
										result=temp[0]+"@@"+rsSystems.getString(1);
									else
										result += "$$$"+temp[0]+"@@"+rsSystems.getString(1);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception occured at BusinessServiceReportDAO.java (getPerformanceSystems) :: "+e.getMessage());
			for(StackTraceElement stack : e.getStackTrace())
			{
				logger.error(" --- "+stack.toString());
			}
		}

		// Returned when no entry produced a row or an exception occurred before any did. Callers
		// always get a parseable pair.
		if(result.trim().length() == 0)
			result = "0@@0";
		return result;
	}

	public Map<String, Object> getServerInfraUsage(String selectedHosts, String timeScale,String mysqlTimezone,I18n i18n,Connection con)
	{
		Map<String, Object> mainMap = new HashMap<String, Object>();
		ArrayList<String> colNames = new ArrayList<>();

		// An empty selection is passed to the procedure unchanged. Otherwise it is narrowed to the
		// server categories first.
		if(selectedHosts.trim().length() != 0)
			selectedHosts = getPerformanceSystems(selectedHosts, con, 0);

		try
		{
			//set heading of columns

			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Host Name"));
			colNames.add(i18n.tr("IP Address"));
			colNames.add(i18n.tr("CPU Cores"));
			colNames.add(i18n.tr("Average Load Percentage"));
			colNames.add(i18n.tr("Total Physical Memory (GB)"));
			colNames.add(i18n.tr("Free Physical Memory (GB)"));
			colNames.add(i18n.tr("Physical Memory Utilization (%)"));
			colNames.add(i18n.tr("Instance (Disk)"));
			colNames.add(i18n.tr("Disk Total Size (GB)"));
			colNames.add(i18n.tr("Disk Used Space (GB)"));
			colNames.add(i18n.tr("Disk Space Utilization (%)"));
			colNames.add(""+i18n.tr("Instance (Interface)")+"$$$$277");
			colNames.add(i18n.tr("Total Traffic (Mbps)"));
			colNames.add(""+i18n.tr("Instance (Interface)")+"$$$$82");
			colNames.add(i18n.tr("Traffic Utilization (%)"));

			//fetch data from database

			String paramsIDs = "16,180,179,181,3,848,80,277,82";

			Map<Integer, String> colMap = new HashMap<Integer, String>();
			colMap.put(16, i18n.tr("Average Load Percentage"));
			colMap.put(180, i18n.tr("Total Physical Memory (GB)"));
			colMap.put(179, i18n.tr("Free Physical Memory (GB)"));
			colMap.put(181, i18n.tr("Physical Memory Utilization (%)"));
			colMap.put(3, i18n.tr("Disk Total Size (GB)"));
			colMap.put(848, i18n.tr("Disk Used Space (GB)"));
			colMap.put(80, i18n.tr("Disk Space Utilization (%)"));
			colMap.put(277, i18n.tr("Total Traffic (Mbps)"));
			colMap.put(82, i18n.tr("Traffic Utilization (%)"));

			Map<String , List<String>> hostData = new LinkedHashMap<String , List<String>>();
			List<Map> rowData= new ArrayList<Map>();
			List<String> tempList = new ArrayList<String>();

			try(CallableStatement cst = con.prepareCall("call GetPerfreport(?,?,?,?,?,?)"))
			{

				cst.setString(1, paramsIDs);
				cst.setInt(2, 0);
				cst.setString(3, timeScale);
				cst.setString(4, selectedHosts);
				cst.setString(5,"");
				cst.setString(6, mysqlTimezone);
				try(ResultSet rs = cst.executeQuery();)
				{
					String tempHostName = "";
					int sno = 1;
					while(rs.next())
					{
						// Rows are grouped by consecutive HostName (case-insensitive), so the
						// procedure must return each host's rows together. A change of host
						// flushes the finished row and starts a new one.
						if( tempHostName.trim().length() != 0 && !tempHostName.equalsIgnoreCase(rs.getString("HostName")))
						{
							rowData.add(getListViewRowData(hostData));
							hostData = new LinkedHashMap<String , List<String>>();
							sno++;
						}

						// No of cores of host
						if(hostData.isEmpty())
						{
							try(PreparedStatement pst = con.prepareStatement("Select NumberOfCores from ComputerSystem where SystemID = ? and SiteID = ?");)
							{
								pst.setString(1, rs.getString("SystemID"));
								pst.setString(2, rs.getString("SiteID"));

								try(ResultSet rs1 = pst.executeQuery();)
								{
									if(rs1.next())
									{
										ArrayList<String> l = new ArrayList<>();
										if(rs1.getString(1) == null)
											l.add("0");
										else
											l.add(rs1.getString(1));
										hostData.put(i18n.tr("CPU Cores"),l );
									}
								}
							}
						}

						if(!hostData.containsKey(colNames.get(0)))
						{
							tempList = new ArrayList<String>();
							tempList.add(String.valueOf(sno));
							hostData.put(colNames.get(0), tempList);
						}

						tempHostName = rs.getString("HostName");

						if(!hostData.containsKey(colNames.get(1)))
						{
							tempList = new ArrayList<String>();
							tempList.add(i18n.tr(rs.getString("HostName")));
							hostData.put(colNames.get(1), tempList);
						}

						if(!hostData.containsKey(i18n.tr("IP Address")))
						{
							tempList = new ArrayList<String>();
							tempList.add(rs.getString("IpAddress"));
							hostData.put(i18n.tr("IP Address"), tempList);
						}

						tempList = null;

						if(hostData.containsKey(colMap.get(rs.getInt("ParamID"))))
							tempList = hostData.get(colMap.get(rs.getInt("ParamID")));
						else
							tempList = new ArrayList<String>();

						Double data = rs.getDouble("Data");

						//converting memory into GBs and traffic into Mbps

						if((rs.getInt("ParamID") == 179) || (rs.getInt("ParamID") == 180))
						{	
							// Memory is reported in units of 1024 per GB and rounded to two
							// decimals, e.g. 8392.7 / 1024 = 8.196, which gives 8.2.
							data = data / 1024;
							data = Math.round(data * 100.0) / 100.0;
						}
						
						else if(rs.getInt("ParamID") == 277)
						{
							data = data / 1004;
							data = Math.round(data * 100.0) / 100.0;
						}

						tempList.add(data.toString());
						hostData.put(colMap.get(rs.getInt("ParamID")), tempList);


						// instance based
						if (rs.getInt("IsInstanceBased") == 1)
						{
							List<String> instances= null;
							String key = i18n.tr("Instance") +" ("+i18n.tr(rs.getString("PollerType"))+")"; // disk , interface
							// Both interface parameters share the poller type, so the
							// "$$$$paramID" suffix keeps their instance lists in separate columns.
							// It matches the suffixed headings in colNames.
							if(rs.getInt("ParamID") == 277 || rs.getInt("ParamID") == 82)
								key = key + "$$$$"+rs.getString("ParamID");
							if (hostData.containsKey (key))
							{
								instances = hostData.get(key);
							}
							else
							{
								instances = new ArrayList<String>();
							}

							// Each instance is listed once per host even when several parameters
							// report it.
							if( instances.contains(rs.getString("UniqueParameter")))
							{

							}
							else
							{
								instances.add(rs.getString("UniqueParameter"));
							}
							hostData.put(key, instances);
						}
					}
				}
			}
			// The last host is never flushed inside the loop, so it is added here.
			if(!hostData.isEmpty())
			{
				rowData.add(getListViewRowData(hostData));
			}


			mainMap = getListviewActuvalData(colNames, rowData, i18n);

		}
		catch (Exception e)
		{
			logger.error("Exception occured at BusinessServiceReportDAO.java (getPerformanceSystems) :: "+e.getMessage());
			for(StackTraceElement stack : e.getStackTrace())
			{
				logger.error(" --- "+stack.toString());
			}
		}

		return mainMap;
	}

	public Map<String,Object> getServiceHealth(String selectedResources, String mySqlTimezone, I18n i18n, Connection con)
	{
		Map<String,Object> mainMap = new HashMap<>();
		ArrayList<String> colNames = new ArrayList<String>();
		List<ArrayList<String>> rowData = new ArrayList<ArrayList<String>>();

		try
		{
			String subQuery = "";
			List<String> subQueryParams = new ArrayList<String>();
			for(String rule : selectedResources.split("\\$\\$\\$"))
			{
				String[] temp = rule.split("\\@\\@");
				String[] resourceIDs = temp[1].split(",");
				subQueryParams.add(temp[0].trim());
				for (String resourceID : resourceIDs)
					subQueryParams.add(resourceID.trim());
				if(subQuery.length() == 0)
					subQuery = " (bsm.SiteId = ? AND  bsm.resourceID IN ("+placeholders(resourceIDs.length)+"))";
				else
					subQuery +=" OR (bsm.SiteId = ? AND  bsm.resourceID IN ("+placeholders(resourceIDs.length)+"))";
			}

			// The query is built from raw HTML fragments. Availability becomes an image tag, and a
			// health value of -1 is shown as "--".
			String query = "SELECT if((select IsServer from sitedetail limit 1) = 1,concat(s.sitename,' --> ',RuleName),RuleName) As RuleName,"
					+ "(concat_ws('','<img src=\"',if(bsm.availabilitystatus = -1, 'gray_dot.gif',if(bsm.availabilitystatus = 100,'green_dot.gif', 'red_dot.gif')),"
					+ "'\" title=\"',if(bsm.availabilitystatus=-1, '"+i18n.tr("Macro not available")+"', if(bsm.availabilitystatus=100,'"+i18n.tr("BSM is currently up")+"','"+i18n.tr("BSM is currently down")+"')),'\" />')) As Availability,"
					+ "if(bsm.HealthValue = -1, '--', concat(HealthValue,' %')) as Health,IFNULL (DATE_FORMAT(CONVERT_TZ(bsm.TimePeriod,@@global.time_zone,?),'%d/%m/%y %h:%i:%s %p'),'--') As LastPollTime,"
					+ "(select GetPerfSummaryData(bsm.ResourceID,bsm.SiteID,3)) As Alarms,"
					+ "(Select if(ErrorDescription is null or ErrorDescription='','--',ErrorDescription) from resource_details where ResourceID=bsm.ResourceID and SiteID=bsm.SiteID limit 1) As errorDesc,"
					+ "(Select if(count(Name)>0,Name,'--')  from sla_master where siteID= bsm.SiteID and bsmruleid=bsm.RuleID) as SLAName,"
					+ "(select GetSlaLatestData(bsm.RuleID,bsm.SiteID,647,2)) As AvailabilityCompliance,"
					+ "(select GetSlaLatestData(bsm.RuleID,bsm.SiteID,648,2)) As HealthCompliance FROM businessservicemaster bsm,sitemaster s where s.SiteID = bsm.SiteID And ("+subQuery+")"; 

			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Rule Name"));
			colNames.add(i18n.tr("Availability"));
			colNames.add(i18n.tr("Health"));
			colNames.add(i18n.tr("Last Poll Time"));
			colNames.add(i18n.tr("Alarms"));
			colNames.add(i18n.tr("Error Description"));
			colNames.add(i18n.tr("Business SLA Name"));
			colNames.add(i18n.tr("Availability Compliance (%)"));
			colNames.add(i18n.tr("Health Compliance (%)"));

			try (PreparedStatement pst = con.prepareStatement(query)) 
			{
				int idx = 1;
				// The timezone comes first because the CONVERT_TZ placeholder precedes the WHERE
				// clause. Then each rule contributes its site ID followed by its resource IDs,
				// matching the order of the subQuery fragments.
				pst.setString(idx++, mySqlTimezone);
				for (String param : subQueryParams)
					pst.setString(idx++, param);

				try (ResultSet rs = pst.executeQuery())
				{
					int sno=1;
					while(rs.next())
					{
						ArrayList<String>list = new ArrayList<>();
						list.add(String.valueOf(sno));
						list.add(rs.getString(1));
						list.add(rs.getString(2));
						list.add(rs.getString(3));
						list.add(rs.getString(4));
						list.add(rs.getString(5));
						list.add(rs.getString(6));
						list.add(rs.getString(7));
						// Removes the trailing non-breaking space that the compliance functions
						// place before the closing cell tag.
						list.add(rs.getString(8).replace("</span>&nbsp;</td>", "</span></td>"));
						list.add(rs.getString(9).replace("</span>&nbsp;</td>", "</span></td>"));

						rowData.add(list);
						sno++;
					}
				}
			}

		}
		catch (Exception e) 
		{
			logger.error("Exception occured at BusinessServiceReportDAO.java (getServiceHealth) :: "+e.getMessage());
			for(StackTraceElement stack : e.getStackTrace())
			{
				logger.error(" --- "+stack.toString());
			}
		}

		// Both keys are always present. After a failure the row list may be empty or partial.
		mainMap.put("columanNames", colNames);
		mainMap.put("data", rowData);
		return mainMap;
	}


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
						" ( o.Timeperiod <= 'MACRO_FROMTIME' and (o.Timeperiod + interval value minute) >= 'MACRO_FROMTIME' )  or (o.Timeperiod >='MACRO_TOTIME' and (o.Timeperiod + interval value minute) <='MACRO_TOTIME' ))").append(subQuery).append(" Group by o.siteid,o.dataid");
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


    /**
     * Returns a two-element array of from and to times for the named time scale. The array itself
     * is never null, but both elements stay null if the stored expression yields no row.
     */
    public String[] getFromAndToTimeTimeScale(String timeScale, String mySqlTimezone, Connection con) {
        String[] date = new String[2];
        Sapphire sapp = null;
        try {
            String tempQuery = "";

            // The time_table row holds only the select list of a query, with MACRO_TIME_ZONE as a
            // placeholder. A missing row leaves tempQuery empty.
            try (PreparedStatement pst = con.prepareStatement("select t.TimeZoneFromandToTimes from time_table t where t.Templete=?")) {
                pst.setString(1, timeScale);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        tempQuery = rs.getString(1);
                    }
                }
            }
            // An unknown time scale falls back to the current time for both ends of the range.
            if (tempQuery.length() != 0) {
                tempQuery = "Select " + tempQuery;
                // The zone is inlined as text, so it is escaped for a quoted literal before the
                // fragment is run. The fragment must return the from time in column 1 and the to
                // time in column 2.
                tempQuery = tempQuery.replace("MACRO_TIME_ZONE", escapeSqlLiteral(mySqlTimezone));

                try (PreparedStatement pst = con.prepareStatement(tempQuery);
                        ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        date[0] = Sapphire.getFormatedDate(rs.getString(1));
                        date[1] = Sapphire.getFormatedDate(rs.getString(2));
                    }
                }
            } else {
                sapp = new Sapphire();
                date[0] = sapp.getTimeStamp(new Date());
                date[1] = sapp.getTimeStamp(new Date());
            }
        } catch (Exception ex) {
            // Any failure, including a null timeScale result or bad SQL in the stored fragment,
            // also yields the current time for both ends.
            sapp = new Sapphire();
            date[0] = sapp.getTimeStamp(new Date());
            date[1] = sapp.getTimeStamp(new Date());
            logger.error("Exception occured at BusinessServiceReportDAO.java (getFromAndToTimeTimeScale) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return date;
    }

    public String replarcMacroFromTime(String query, String timeScale, String fromTime, String toTime, String mysqlTimeZone, Connection con) {
        try {
            // Only a blank fromTime triggers the time-scale lookup, and then toTime is overwritten
            // as well. A non-blank fromTime keeps the caller's toTime as given.
            if (fromTime == null || fromTime.trim().length() == 0) {
                String[] date = getFromAndToTimeTimeScale(timeScale, mysqlTimeZone, con);
                fromTime = date[0];
                toTime = date[1];
            }
            query = query.replace("MACRO_FROMTIME", escapeSqlLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeSqlLiteral(toTime));
        } catch (Exception ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (replarcMacroFromTime) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return query;
    }

    /**
     * Returns the first column of the first row as a string, or "" when there is no row or
     * anything fails.
     */
    public String getDataFromQuery(String query, String[] params, String telantName) {
        String data = "";
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            con = new connection().getConnection(telantName);
            pst = con.prepareStatement(query);
            // Binding is skipped for an empty array. A null array throws, which is caught, so the
            // result is "".
            if(params.length>0)new Sapphire1().setParams(pst,params);
            rs = pst.executeQuery();
            if (rs.next()) {
                data = rs.getString(1);
            }
            rs.close();
            pst.close();
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = null;
            stackTrace = ex.getStackTrace();
            logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: " + ex.getMessage());
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(" ---- " + stackTrace[i].toString());
            }
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
            }
        }
        return data;
    }

    /**
     * Prepares a value for use inside single quotes: backslashes are doubled, then quotes are
     * doubled, e.g. a'b\c becomes a''b\\c.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Normalises a comma list of integers, e.g. " 3, 7,12" becomes "3,7,12". An empty or
     * non-numeric part, including an empty input, throws NumberFormatException.
     */
    private static String toNumericList(String value) {
        StringBuilder list = new StringBuilder();
        for (String part : value.split(",")) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(Long.parseLong(part.trim()));
        }
        return list.toString();
    }

    /**
     * Returns 1 when the report has a row for this type with PollerID 0, otherwise returns the
     * passed instance unchanged. A non-numeric reportID throws NumberFormatException, which is not
     * caught here.
     */
    private int isReportInstanceBased(String reportID, int type, int instance, Connection con) {

        // ********** Get Report Instance *******************
        try (PreparedStatement pst = con.prepareStatement("SELECT InstanceName FROM reportinstances where reportid = ? and Type=? and PollerID=0")) {
            pst.setInt(1, Integer.parseInt(reportID));
            pst.setInt(2, type);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    instance = 1;
                }
            }
        } catch (SQLException ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (isReportInstanceBased) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return instance;
    }

    public Map<String, Object> getTransactionsDowntimeReport(String selectedResources, String timeScale, String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection con, int type) {

        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            // Only type 1 gets the extra Downtime header, keeping headers aligned with the
            // per-record query's extra column.
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));
            int ser = 0;
            // In server mode each resource name is prefixed with its site name and "-->".
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, con);
            String fromTime = dateAr[0];
            String totime = dateAr[1];

            String subQuery = "";

            // Site and resource ids go through Long parsing, so only numbers reach the SQL text.
            // Malformed or empty input throws and ends in the empty-map path.
            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                long siteId = Long.parseLong(tempArr[0].trim());
                String resourceIds = toNumericList(tempArr[1]);
                if (subQuery.length() == 0) {
                    // For "1@@3,4$$$2@@5" this builds " (rd.SiteId = 1 AND rd.resourceID IN (3,4))
                    // OR (rd.SiteId = 2 AND rd.resourceID IN (5))".
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery = subQuery + " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                // The outer parentheses keep the ORs from escaping the preceding AND conditions.
                // With no pairs, no resource filter is added.
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                // Durations are minutes shown as days : HH : mm, e.g. 1565 minutes gives 1 : 02 :
                // 05. When value is null, the time is counted from timeperiod to the range end.
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME'))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (24,129,166,168,171) AND pc.pollerconfigid in (12,61,58,65,72) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");

                // This branch has no config-detail join, so it reports '--' as the address. Null
                // values here are counted up to now() rather than the range end. The column count
                // must match the first select for UNION ALL.
                builderQuery = builderQuery.append(" UNION ALL select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,'--' as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now()))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now())),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now())),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (17,31) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                // Each select is parenthesised so it can carry its own ORDER BY inside the UNION.
                // Downtime is converted from the server zone to the caller's zone.
                builderQuery = builderQuery.append("(select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue as ipaddress,pm.pollertype,DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (24,129,166,168,171) and pc.pollerconfigid in (12,61,58,65,72) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename)");

                // Same as the first per-record select but for the second parameter set, with '--'
                // in place of the address.
                builderQuery = builderQuery.append(" UNION ALL (select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,'--' as ipaddress,pm.pollertype,DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (17,31) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename)");
            }
            // Macros are replaced only after both union parts are assembled, so every occurrence
            // in both parts is filled. The three macro names do not overlap, so replacement order
            // does not matter.
            query = builderQuery.toString();

            query = query.replace("MACRO_FROMTIME", escapeSqlLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeSqlLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeSqlLiteral(mysqlTimezone));
            // Column names are stored only once the query has been built, so a failure before this
            // point returns an empty map.
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, con));

        } catch (Exception ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getTransactionsDowntimeReport) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

	/*
	 * Builds downtime reports for database, application and business-service resources as SQL text.
	 * Each report returns a map with the header list under "columanNames" and the rows under "data".
	 * The key is matched as an exact string, so its spelling is part of what these methods return.
	 */

    public Map<String, Object> getDatabaseDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            // Headers must line up with the select list; only the per-record query selects a
            // Downtime column.
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));

            int ser = 0;
            // In server mode each resource name is prefixed with its site name, e.g.
            // "SiteA-->db01". The flag is spliced into the SQL IF as 1 or 0.
            if (Sapphire.isServer) {
                ser = 1;
            }

            // Index 0 is the range start and index 1 the end. A null array throws here and ends in
            // the catch.
            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);
            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";

            // $ is a regex metacharacter, hence the escapes. An empty selection yields one empty
            // group, which fails Long.parseLong, so the method returns an empty map.
            for (String s : selectedResources.split("\\$\\$\\$")) {
                // Only the first two parts are read; a group without "@@" throws
                // ArrayIndexOutOfBoundsException.
                String[] tempArr = s.split("\\@\\@");
                // Round-tripping through Long lets only a plain integer reach the SQL text, e.g. "
                // 007 " becomes "7". Anything else throws NumberFormatException.
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            // The OR chain needs the outer parentheses because AND binds tighter than OR. Without
            // them every group after the first would bypass all the preceding conditions.
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                // Totals downtime per data series. o.value is summed as minutes; where it is null,
                // the minutes from o.timeperiod to the range end are counted instead. The result
                // is shown as D : HH : mm, e.g. 1505 minutes gives 1 : 01 : 05 (1505/1440 = 1 day,
                // remainder 65 = 1 hour and 5 minutes).
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue")
                        .append(" as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME'))/60/24),0),' : ',")
                        .append("LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),0),(24*60)),60),0),2,'0')),")
                        .append("Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid ")
                        .append("and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid ")
                        .append("inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = ")
                        .append("dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and ")
                        .append("dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and ")
                        .append("rd.resourceid = rcd.resourceid and rcd.pollerconfigid = ")
                        .append("pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (94,110,118,328,629,1680) ")
                        .append("AND pc.pollerconfigid in (24,28,33,80,89,168) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                // One row per record, ordered by resource name. Downtime is converted from the
                // server's global time zone to mysqlTimezone. A null o.value is measured up to
                // now() rather than the range end, so an open record keeps growing after
                // MACRO_TOTIME.
                builderQuery = builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("rcd.configvalue as ipaddress,pm.pollertype,")
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,")
                        .append("'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),")
                        .append("Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),")
                        .append("2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid ")
                        .append("and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid ")
                        .append("and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid ")
                        .append("and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (94,110,118,328,629,1680) ")
                        .append("AND pc.pollerconfigid in (24,28,33,80,89,168) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename");
            }
            // The placeholders sit inside single quotes in the template, so each value is escaped
            // for a quoted literal before it is substituted. A null value throws and ends in the
            // catch.
            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));

            // Headers go in before the rows are fetched, so a failing fetch leaves a map with
            // headers but no "data" key.
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getDatabaseDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    /**
     * Same shape and duration arithmetic as the database report; only the paramid and
     * pollerconfigid filters differ.
     */
    public Map<String, Object> getApplicationDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));
            int ser = 0;
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);
            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";
            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue".concat(" ")
                                .concat("as ipaddress,pm.pollertype,"))
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,")
                        .append("'MACRO_TOTIME'))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF")
                        .append("(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME")
                        .append("')),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd").append(" inner join resourcepollermapping rpm ")
                        .append("on rd.siteid = rpm.siteid").append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid")
                        .append(" = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and")
                        .append(" rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (709,895,487,191,213,657,748,304,306,1008,736,825,782,1165) ")
                        .append("AND pc.pollerconfigid in (105,137,46,54,38,94,115,76,85,140,108,128,124,148) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                builderQuery = builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("rcd.configvalue".concat(" as ipaddress,pm.pollertype,"))
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'")
                        .append("),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute")
                        .append(",o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(")
                        .append("minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),")
                        .append("(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),")
                        .append("' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',")
                        .append("LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'").append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid")
                        .append(" = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and ")
                        .append("rd.resourceid = rcd.resourceid and rcd.pollerconfigid = ")
                        .append("pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (709,895,487,191,213,657,748,304,306,1008,736,825,782,1165) ")
                        .append("AND pc.pollerconfigid in (105,137,46,54,38,94,115,76,85,140,108,128,124,148) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename");
            }
            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));

            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getApplicationDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    /**
     * Filters on a single poller and parameter instead of id lists, and has no hostname or poller
     * type column. Headers follow the same type split as the other reports.
     */
    public Map<String, Object> getBusinessServiceDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        StringBuilder builderQuery = new StringBuilder();
        String query = "";
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));

            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));

            int ser = 0;
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);

            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";

            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }

            // Sums o.value per data series. Where that sum is null, the minutes from o.timeperiod
            // to the range end are used instead.
            if (type == 0) {
                builderQuery.append("select rd.siteid, rd.resourceid,").append("IF(").append(ser).append("= 1,Concat(")
                        .append("(select Sitename from sitemaster where Siteid = rd.siteid),'-->',")
                        .append("rd.resourcename),").append("rd.resourcename) as resourcename,")
                        .append("if(sum(o.value) is null,concat(FLOOR(TIMESTAMPDIFF(minute,o.Timeperiod ,")
                        .append("'MACRO_TOTIME')/1440),").append(" \": \", FLOOR((TIMESTAMPDIFF(minute,o.Timeperiod ")
                        .append(",'MACRO_TOTIME')%1440)/60), \" : \", FLOOR(TIMESTAMPDIFF(minute,o.Timeperiod ")
                        .append(",'MACRO_TOTIME')%60)) ,")
                        .append("Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',")
                        .append("LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60)").append(",0),2,'0'),'")
                        .append(" : ', LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)' ")
                        .append("from resource_details rd").append(" inner join resourcepollermapping rpm ")
                        .append("on rd.siteid = rpm.siteid").append(" and rd.resourceid = rpm.resourceid ")
                        .append("inner join pollermaster pm on rpm.pollerid = pm.pollerid ")
                        .append("inner join pollerdetail pd on pm.pollerid = pd.pollerid ")
                        .append("inner join datamaster d on rd.siteid = d.siteid and ")
                        .append("rd.resourceid = d.monitoringid ")
                        .append("inner join other_perf_record o ").append("on d.siteid = o.siteid and ")
                        .append("d.dataid = o.dataid  where rpm.pollerid = 60 and ")
                        .append("pd.paramid = 647 and d.iscustompoller=1 ").append("AND o.timeperiod between ")
                        .append("'MACRO_FROMTIME' and 'MACRO_TOTIME' ").append(subQuery)
                        .append(" group by o.dataid, o.siteid");
            } else {
                // There is no ORDER BY here, so row order is whatever the database returns.
                builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,")
                        .append("'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute")
                        .append(",o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(")
                        .append("TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),")
                        .append("(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),")
                        .append("' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',")
                        .append("LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'").append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster d on rd.siteid = d.siteid and rd.resourceid")
                        .append(" = d.monitoringid")
                        .append(" inner join other_perf_record o on d.siteid = o.siteid and ")
                        .append("d.dataid = o.dataid")
                        .append(" where rpm.pollerid = 60 and pd.paramid = 647 and d.iscustompoller=1 ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery);
            }

            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 4, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getBusinessServiceDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    public String[] getFromAndToTime(String fromTime, String toTime, String timeScale, String mysqlTimezone,
            Connection conn) {
        String[] dateAr = null;
        try {
            if ((fromTime != null && !fromTime.trim().isEmpty()) || timeScale.contains("@@")) {
                if (timeScale.contains("@@")) {
                    // With more than one "@@", only the first two parts are used.
                    dateAr = timeScale.split("@@");
                    fromTime = dateAr[0];
                    toTime = dateAr[1];
                }
                dateAr = getServerTimeFromCustomTime(fromTime, toTime, mysqlTimezone, conn);
            } else {
                int timePeriod = 15;
                switch (timeScale) {
                    case "Last 30 Days": {
                        timePeriod = 30;
                        break;
                    }
                    case "Last 60 Days": {
                        timePeriod = 60;
                        break;
                    }
                    case "Last 90 Days": {
                        timePeriod = 90;
                        break;
                    }
                    default:
                        timePeriod = 15;
                        break;
                }
                dateAr = getFromAndEndDateFromDays(timePeriod, mysqlTimezone, conn);
                // Only an empty array takes this path; a null result throws on .length and the
                // method returns null.
                if (dateAr.length < 1) {
                    // fall back to the current time for both ends of the range
                    dateAr = new String[2];
                    Sapphire sapp = new Sapphire();
                    dateAr[0] = sapp.getTimeStamp(new Date());
                    dateAr[1] = sapp.getTimeStamp(new Date());
                }
            }
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getFromAndToTime) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return dateAr;
    }

    /**
     * Re-renders a comma list of ids as plain integers, e.g. " 3, 04 ,5" becomes "3,4,5", so only
     * digits and commas reach the SQL. A trailing comma is dropped by split, but an empty or
     * non-numeric entry between commas throws NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }


	
	/**
	 * This method return the server time.
	 * @param fromDate : Start date of analysis.
	 * @param toDate : End date of analysis
	 * @param timezoneVal : Time zone of user
	 * @param con : Connection object
	 * @return String[] : contains fromDate and toDate in server time.
	**/
	public String[] getServerTimeFromCustomTime(String fromDate,String toDate,String timezoneVal,Connection con)
	{	
		try(PreparedStatement psDate=con.prepareStatement("SELECT CONVERT_TZ(?, ? ,@@global.time_zone),CONVERT_TZ(?, ?, @@global.time_zone)"))
		{
			psDate.setString(1, fromDate);
			psDate.setString(2, timezoneVal);
			psDate.setString(3, toDate);
			psDate.setString(4, timezoneVal);
			try(ResultSet rsDate = psDate.executeQuery())
			{
				if(rsDate.next())
				{
					fromDate = rsDate.getString(1);
					toDate = rsDate.getString(2);
				}
			}
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getServerTimeFromCustomTime) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return new String[]{fromDate,toDate};
	}
	
	
	/**
	 * Runs the given query and returns its rows, numbered, from the third column onwards.
	 * @param query : The query to run
	 * @param type : 0 = every row numbered; otherwise rows repeating the first two columns of the previous row
	 *               get no number and blank values before column startFrom
	 * @param startFrom : First column still filled in for repeated rows
	 * @param con : Connection object
	 * @return the list of rows
	 */
	public List<ArrayList<String>> getListOfRecords(String query,int type,int startFrom,Connection con)
	{
		String tmp = "";
		int i=0;
		List<ArrayList<String>> data=new ArrayList<ArrayList<String>>();
		
		try(PreparedStatement ps = con.prepareStatement(query))
		{
			try(ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData rsm = rs.getMetaData();
				int cnt = rsm.getColumnCount();
				int slno = 1;
				if(type == 0) {
					while(rs.next()) 
					{
						ArrayList<String> row = new ArrayList<String>();
						row.add(String.valueOf(slno));
						for(i = 3; i <= cnt; i++) {
							row.add(rs.getString(i));
						}
						data.add(row);
						slno ++ ;
					}
				} else {
					while(rs.next()) 
					{
						ArrayList<String> row = new ArrayList<String>();
						if(tmp.equals(rs.getInt(1)+","+rs.getInt(2))){
								row.add("");
							for(i = 3; i <= cnt; i++) {
									if(i>=startFrom)
										row.add(rs.getString(i));
									else
										row.add("");
							}
						} else {
							row.add(String.valueOf(slno));
							for(i = 3; i <= cnt; i++) {
								row.add(rs.getString(i));
							}
							slno ++ ;
						}
						tmp= (rs.getInt(1)+","+rs.getInt(2));
						data.add(row);
					}
				}
			}
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getListOfRecords) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return data;
	}
	
	/**
	 * Get the data from database for IPMI summary.
	 * @param selectedResources : The filter for selected resources
	 * @param i18n : The instance of {@link I18n}
	 * @param con : Connection object
	 * @return mainMap which contains the coloumn names and data , 
	 */
	public Map<String, Object> getIPMISummary(String selectedResources,I18n i18n,Connection con)
	{
		Map<String, Object> mainMap = new HashMap<String, Object>();
		ArrayList<String> colNames = new ArrayList<String>();
		List<List<String>> data = new ArrayList<List<String>>();
		String parameter="";
		int siteID = 0,resourceID = 0;
		StringBuilder query = new StringBuilder();
		try
		{
			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Resource Name"));
			colNames.add(i18n.tr("Parameter"));	
			colNames.add(i18n.tr("Instance"));
			colNames.add(i18n.tr("Status"));
			String subQuery = "";
			// values bound to the placeholders of subQuery, in order
			List<String> subQueryParams = new ArrayList<String>();
			for(String sid:selectedResources.split("\\$\\$\\$")) 
			{
				String[] tempArr = sid.split("\\@\\@");
				subQueryParams.add(tempArr[0].trim());
				StringBuilder placeholders = new StringBuilder();
				for(String resId : tempArr[1].split(",")) {
					placeholders.append(placeholders.length()==0 ? "?" : ",?");
					subQueryParams.add(resId.trim());
				}
				if(subQuery.length()==0)
				{
					subQuery = " (rd.SiteId = ? AND rd.resourceID IN ("+placeholders+"))";
				} else {
					subQuery += " OR (rd.SiteId = ? AND rd.resourceID IN ("+placeholders+"))";
				}
			}
			query = query.append("select  rd.siteid,rd.resourceid,if((select IsServer from sitedetail limit 1) = 1,concat(s.sitename,' --> ',rd.resourcename),rd.resourcename) as resourcename,pd.parameter," +
								 "if(pd.isParamInstanceBased=1,d.UniqueParameter,'-NA-') as instance,")
									.append(" (select if(c.data=100,'<img src=\\'Information.png\\' height=\\'12\\' width=\\'12\\' title=\\'")
									.append(i18n.tr("Sensor status OK"))
									.append("\\'/>&nbsp;','<img src=\\'Error.png\\' height=\\'12\\' width=\\'12\\' title=\\'")
									.append(i18n.tr("Sensor has issue"))
									.append("\\'/>&nbsp;')")
									.append(" from  coredatapoints c where c.siteid = d.siteid and c.dataid = d.dataid order by timeperiod desc limit 1)as value")
									.append(" from resource_Details rd")
									.append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
									.append(" inner join datamaster d  on rd.siteid = d.siteid and rd.resourceid = d.monitoringid")
									.append(" inner join pollerdetail  pd on pd.paramid = d.paramid")
									.append(" inner join sitemaster s on rd.siteid = s.siteid")
									.append(" where rpm.pollerid=71 and  d.iscustompoller=1 and d.paramid in (825,831,832,1358,1349,1351,1350,1352,1354) and (")
									.append(subQuery)
									.append(") group by d.siteid ,d.dataid order by SiteID,ResourceID,Parameter,UniqueParameter");
			
			try(PreparedStatement psData=con.prepareStatement("Select * from ("+query.toString()+") temp where temp.value is not null")) 
			{
				for(int p=0;p<subQueryParams.size();p++) {
					psData.setString(p+1, subQueryParams.get(p));
				}
				try(ResultSet rsData = psData.executeQuery())
				{
					int slno = 1;
					while(rsData.next()){
						List<String> list = new ArrayList<String>();
						list.add(String.valueOf(slno));
						if(siteID == rsData.getInt("siteid") && resourceID == rsData.getInt("resourceid")){						
							list.add("");
							if(parameter.equals(rsData.getString("parameter"))){
								list.add("");
							} else {
								list.add(rsData.getString("parameter"));
							}
							list.add(rsData.getString("instance"));
							list.add(rsData.getString("value"));
						} else {
							list.add(rsData.getString("resourcename"));
							list.add(i18n.tr(rsData.getString("parameter")));
							list.add(rsData.getString("instance"));
							list.add(rsData.getString("value"));
						}
						siteID = rsData.getInt("siteid");
						resourceID = rsData.getInt("resourceid");
						parameter = rsData.getString("parameter");
						data.add(list);
						slno++;
					}
				}
			}
			mainMap.put("columanNames",colNames); 
			mainMap.put("data",data);
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getIPMISummary) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return mainMap;
	}
	
	public String getChartData(int isReportViewer,ArrayList template,String chartType,String ReportTitle,String multipleOption,String chartDataXML
			,String mysqlTimezone,HttpSession session, Integer businessEventId,String telantName)
	{
		String unitsType ="";
		String xml ="";
		int j=0;
		int noOfCharts=0;
		ArrayList Chart_Title = new ArrayList();
		String[] colors = {"008000","eebb22","cc0000","20B2AA","F08080","808000","330066","660000","003300","000066","00ffff"};
		ArrayList categoryLabels = new ArrayList();
		ArrayList dataReport = new ArrayList();
		String CateXML="";
		try
		{
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty()) {
				mysqlTimezone = TimezoneUtils.mySqlTimeZone;
			}
			
			
			HashMap<String,String> dateAndValue = new HashMap<String,String>();
			HashMap<String,Map<String,Double>> hostDateValue=new HashMap<String, Map<String,Double>>();
			HashMap<String,String> hostmulticolour=new HashMap<String, String>();
			HashMap<String, java.util.Set<String>> hostDataTime=new HashMap<String, java.util.Set<String>>();
			Set<String> dataTime = new TreeSet<String>();
			List<String> seriesNameList = new ArrayList<String>();
			HashMap<String,String> catagoriesMap=new HashMap<String, String>();
			List<String> dataTypeList = new ArrayList<String>();
			
			String dateFormat = "";
			for(int i=0;i<template.size();i++)
			{
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String)dataList.get(0);
				String siteID = (String)dataList.get(1);
				String dataID = (String)dataList.get(2);
				String uniqueParameter = (String)dataList.get(3);
				String tableName = (String)dataList.get(4);
				String timeCondition = (String)dataList.get(5);
				String isCustomPoller = (String)dataList.get(6);
				String isInstanceBased = (String)dataList.get(9);
				unitsType = (String)dataList.get(10);
				String parameter = (String)dataList.get(11);
				String summarizeIntervalForCoreData = (String)dataList.get(13);
				
				String hostName= getHostName(systemID, siteID, isCustomPoller,telantName);
				String dayquery ="";
				String dataType = "1";
				String daySubQuery = ",day(timeperiod)";
				String dataQuery;
				if(tableName.contains("coredatapoints")) {				
					dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('"+getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName)+"','"+getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName)+ "')",telantName);
					dataType = "0";
					daySubQuery = ",day";
				}
			
				dataTypeList.add(dataType);
				dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone +"')"+daySubQuery+" from "+tableName+" where DataID="+dataID+" and SiteID="+siteID+" "+ dayquery +" and Timeperiod "+timeCondition+" order by Timeperiod";
				Map<String, Double> queryData = getDataPointsFromQuery(mysqlTimezone,tableName,dataID,siteID,dayquery,timeCondition,businessEventId,summarizeIntervalForCoreData,null,null, false,telantName);
				
				String exportFileName = ReportTitle + hostName + uniqueParameter;
				
				if(tableName.contains("coredatapoints") || tableName.contains("sla_breachdata")) {
					dateFormat = "dd/MM HH:mm:ss"; 			
				}else if(tableName.contains("hourly")) {
					dateFormat = "dd/MM HH:mm"; 			
				}else if(tableName.contains("daily")) {
					dateFormat = "dd/MM/yyyy";
				}
				else if(tableName.contains("weekly")) {
					dateFormat = "MM/dd HH";
				}
				else if(tableName.contains("monthly")) {
					dateFormat = "MM/yyyy";
				}
				
				String chartYaxisRange = "";
				
				if(unitsType.contains("Percentage") || unitsType.contains("%"))
				{
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'";
				}
				
				String canvasProp = "";
				if(chartType.equalsIgnoreCase("bar")) {
					canvasProp = " palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}
				if(j==0)
				{			
					xml = "<chart caption='" + ReportTitle + "' " + canvasProp + " maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' canvasBaseDepth='3' yAxisName='" + unitsType + "' "
												+ chartYaxisRange + "  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : ' " 
												+ " plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='0' exportAction='download' exportAtClient='1' " 
												+ "exportFileName='"+exportFileName.replace(" ","")+"' axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0' " 
												+ " showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0' connectNullData='1'>";
					Chart_Title.add(ReportTitle);
				}
				String multiColorParam ="color='2d80ac'";
				String tempHostName = "";
				
				if(multipleOption.equalsIgnoreCase(( "0" ) ) )
				{
					tempHostName = hostName;
					if(j==0 || j>=10)
						multiColorParam="";
					else
						multiColorParam="color='"+colors[j]+"'";
				}	
				
				String seriesName= tempHostName;
				if(isCustomPoller.equals("0"))
				{
					seriesName= hostName+" : "+uniqueParameter+" ("+parameter+")";
				}
				else if(isInstanceBased.equals("0"))
				{
					seriesName= hostName+" ("+parameter+")";
				}
				else
				{
					seriesName= hostName+":"+uniqueParameter+" ("+parameter+")";
				}	
				
				dateAndValue = new LinkedHashMap<String, String>();
				
				for(Map.Entry<String, Double> entry : queryData.entrySet()) 
				{
					dataTime.add(entry.getKey());
				}
				seriesNameList.add(seriesName);
				hostDateValue.put(seriesName, queryData);
				hostDataTime.put(seriesName, dataTime);
				hostmulticolour.put(seriesName, multiColorParam);	 	
				
			}
			
			String alTmp = "";
			
			if(isReportViewer == 0)
			{
				alTmp = divideChart(xml, isReportViewer, hostDateValue, hostmulticolour, hostDataTime, seriesNameList, dateFormat);
			}
			else
			{
				alTmp = divideChart(xml, isReportViewer, hostDateValue, hostmulticolour, hostDataTime, seriesNameList, dateFormat);
			}
			
			if(isReportViewer == 0)
			{
				ArrayList isDone = setChartxmlDataPDF(ReportTitle,alTmp,isReportViewer,session);
				chartDataXML = isDone.toString();
			}
			else
			{
				chartDataXML =alTmp;
				setChartxmlDataPDF(ReportTitle,alTmp,isReportViewer,session);
			}

		}catch(NumberFormatException e) {
			logger.error("BusinessServiceReportDAO.java: getChartData)"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
				logger.error( stackTrace[i].toString());
			}
		 }
		return chartDataXML;
	}
	
	
	private String divideChart(String xml,int reportViewer,HashMap<String,Map<String,Double>>hostDateValue,
			HashMap<String,String> hostmulticolour,HashMap<String, java.util.Set<String>>hostDataTime,List<String>seriesNameList,String dateFormat)
	{
		StringBuilder catagoriesData = new StringBuilder("");
		StringBuilder DataSet = new StringBuilder("");
		String XmlData = "";
		String chartEnd ="</chart>";
		try
		{
			if(!hostDataTime.isEmpty() && !hostDateValue.isEmpty())
			{
				catagoriesData.append("<categories>");
				// categories are taken from the first series only
				int i=0;
				if(i<seriesNameList.size()){
					
					Set<String> dat=hostDataTime.get(seriesNameList.get(i));
					Set<String> dateTime = new LinkedHashSet<String>();
					for(String da:dat){
						dateTime.add(da);
					}
							
					for(Iterator itr=dateTime.iterator();itr.hasNext();)
					{
				 		catagoriesData.append("<category label='").append(itr.next()).append("' />");
					}
			
				
			}	
			catagoriesData.append("</categories>");
			
			for(int i1=0;i1<seriesNameList.size();i1++)
			{
				
				DataSet.append("<dataset seriesName='").append(seriesNameList.get(i1)).append("' ").append(hostmulticolour.get(seriesNameList.get(i1))).append(" renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >");
				Map<String,Double> dateValuePair=hostDateValue.get(seriesNameList.get(i1));
				
				Set<String> dateTime=hostDataTime.get(seriesNameList.get(i1));
				String val1;
			
		        for(Iterator itr=dateTime.iterator();itr.hasNext();)
		        {
		        	val1=(String)itr.next();
					DataSet.append("<set value='").append(dateValuePair.get(val1)).append("' toolText='[").append(seriesNameList.get(i1)).append("] Value @ ").append(val1).append("="+dateValuePair.get(val1)).append("'/>");
		        }
		        
				DataSet.append("</dataset>");
			
			}
			XmlData = xml + catagoriesData + DataSet + chartEnd;
			
			}else
			{
				
				XmlData = "</chart>";
			}
		
		
		}catch(Exception e)
		{	logger.error("Exception divideChart = "+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
			logger.error(stackTrace[i].toString());
			}
			
		}
		
		return XmlData;
		
	}
	
	private ArrayList setChartxmlDataPDF(String ReportTitle,String alTmp,int reportViewer,HttpSession session)
	{
		ArrayList<String> ArrayData = new ArrayList<String>();
		
		
		String Data=ReportTitle+"ChartPDFData"+alTmp;
		ArrayData.add(Data);
		try
		{
			if(reportViewer==1)
			session.setAttribute("XMl_DATA_PDF_GENERIC", ArrayData);
		}catch(Exception e)
		{
			logger.error("BusinessServiceReportDAO.java :: (setChartxmlDataForPDF) : " + e.getMessage()); 
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
			logger.error( stackTrace[i].toString());
			}
		}
		
		return ArrayData;
	}

	
	
	//method to get Custom event optgroup for business service report
			public Map<String,Map<Integer,String>> getBusinessEventOptGroups(Connection conn,String telantName){
				PreparedStatement pst =null;
				ResultSet rs = null;
				boolean isLocalConn = false;
				Map<String,Map<Integer,String>> optGroupMap = new LinkedHashMap<String ,Map<Integer,String> >();
				try{
					if(conn == null){
						conn =new connection().getConnection(telantName);
						isLocalConn = true;
					}
					String query = "select distinct bm.eventId, bm.eventName from Business_Event_Master bm, Business_Event_Details bd where bm.eventId = bd.eventId and bd.eventType = ? order by bm.eventName";
					pst = conn.prepareStatement(query);
					for(byte eventType = 1; eventType <= 3; eventType++){
						pst.setInt(1, eventType);
						rs = pst.executeQuery();
						Map<Integer,String> optionsMap = new LinkedHashMap<Integer ,String >();
						if(rs.next()){
							switch(eventType){
								case 1:
									optGroupMap.put("Monthly", optionsMap);
									break;
								case 2:
									optGroupMap.put("Weekly", optionsMap);
									break;
								case 3:
									optGroupMap.put("Custom", optionsMap);
									break;
							}			
							do{
								optionsMap.put(rs.getInt(1), rs.getString(2));
							}while(rs.next());
						}			
						rs.close();	
					}
				}catch (Exception e) {
					logger.error(" Exception occured at BusinessServiceReportDAO.java (getBusinessEventOptGroups) ", e);
				}finally{
					try {
						if(rs != null){
							rs.close();
							rs = null;
						}if(pst != null){
							pst.close();
							pst = null;
						}if(isLocalConn){
							if(conn != null){
								conn.close();
								conn = null;
							}
						}
					}catch (Exception e) {
						logger.error(" In finally catch of BusinessServiceReportDAO.java (getBusinessEventOptGroups) ", e);
					}
				}
				return optGroupMap;
			}
			public Double getNthPercentileValue(List<Double> dataPoints, Integer percentileRank)
			{
				double percentileValue = 0;
				if(percentileRank != 0){
					if(!dataPoints.isEmpty()){
						List <Double>dataList = new ArrayList<Double>(dataPoints);
						Collections.sort(dataList);
						double percentilePoint = Math.floor(dataList.size() * (percentileRank/100f));
						if(percentilePoint > 0){
				        	percentileValue = dataList.get((int)percentilePoint-1);
						}
					}
				}
			    return percentileValue;
			}
			
			public String getSummarizationInterval(String timeScale, String fromTime, String toTime, String dataType,Connection conn,String telantName){
				ResultSet rs = null;
				PreparedStatement pst = null;
				boolean isLocalConn = false;
				if(conn == null){
					conn =new connection().getConnection(telantName);
					isLocalConn = true;
				}
				String summarizeBy = "";
				try{
					if((fromTime != null && !fromTime.trim().equals("")) || (timeScale.contains("and"))){// custom time range is used
						if(timeScale.contains("and")){
							fromTime = timeScale.split("and")[0].trim();
							toTime = timeScale.split("and")[1].trim();
						}
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date fromDate = formatter.parse(fromTime);
						long daysDiff = (new Date().getTime() - fromDate.getTime()) / (1000*60*60*24);
						pst = conn.prepareStatement("select TableName from custom_time_table where TimeDuration >= ? order by TimeDuration limit 1");
						pst.setLong(1, daysDiff);
						rs= pst.executeQuery();
						if(rs.next()){
							if(rs.getString(1).equalsIgnoreCase("coredatapoints")) 
								summarizeBy = "hourly";
							else
								summarizeBy = rs.getString(1);
						}
						rs.close();
						pst.close();
					}
					else{ // calenderbased time range is used
						if(dataType.equals("0")){ ///raw data selected
							pst = conn.prepareStatement("SELECT Actual FROM time_table where Templete=?");
						}else{
							pst = conn.prepareStatement("SELECT Summarized FROM time_table where Templete=?");
						}
						pst.setString(1, timeScale);
						rs= pst.executeQuery();
						if(rs.next()){
							summarizeBy = rs.getString(1);
						}
						rs.close();
						pst.close();
						if(summarizeBy == null || summarizeBy.trim().isEmpty()){
							summarizeBy = "coredatapoints";
						}
					}
				}catch (Exception e) {
					logger.error(" Exception occured at BusinessServiceReportDAO.java (summarizeCoredatapoints) ", e);
				}finally{
					try {
						if(rs != null){
							rs.close();
							rs = null;
						}if(pst != null){
							pst.close();
							pst = null;
						}if(isLocalConn){
							if(conn != null){
								conn.close();
							}
						}
					}catch (Exception e) {
						logger.error(" In finally catch of BusinessServiceReportDAO.java (summarizeCoredatapoints) ", e);
					}
				}
				return summarizeBy;
			}
			
			/** summarize coredatapoints between duration - to reduce number of points*/
			public Map<String,Double> summarizeCoreDataPoints(String summarizeIntervalForCoreData,String mysqlTimezone,String dataID,String siteID,String dayQuery,String timeCondition,String telantName)
			{
				String dataQuery = "";
				Map<String, Double> summarizedData = null;
				try {
					dataQuery = "select round((sum(data)/count(siteId)),2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') from coredatapoints where DataID="+dataID+" and SiteID="+siteID+""+dayQuery+" and Timeperiod "+timeCondition+" group by date_format(timeperiod, '%s') order by timeperiod";
					if(summarizeIntervalForCoreData.equals("hourly")){
						dataQuery = String.format(dataQuery,"%Y-%m-%d %H");
					}else if(summarizeIntervalForCoreData.equals("daily")){
						dataQuery = String.format(dataQuery,"%Y-%m-%d");
					}else if(summarizeIntervalForCoreData.equals("monthly")){
						dataQuery = String.format(dataQuery,"%Y-%m");
					}
					summarizedData = getDataMapOfString(dataQuery,summarizeIntervalForCoreData,telantName);
				} catch (Exception e) {
					logger.error("Exception occured at BusinessServiceReportDAO.java (summarizeCoreDataPoints) ", e);
				}
				
				
				return summarizedData;
			}
			
			public void getSummarizedPoints(String summarizeBy, Map<Timestamp, Double> data, Map<String,Double> avgMap, Map<String,Double> minMap,Map<String,Double> maxMap, boolean isMinMaxReq){
				List <Timestamp> timeList = new ArrayList<Timestamp>();
				List <Double> valueList = new ArrayList<Double>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
				if(data != null && !data.isEmpty()){
					if(summarizeBy.equals("coredatapoints")){//business event data is taken from core datapoints
						for(Map.Entry<Timestamp, Double> entry : data.entrySet()){
							avgMap.put(sdf.format(entry.getKey()), entry.getValue());
							timeList.add(entry.getKey());
							valueList.add(entry.getValue());
						}
						if(isMinMaxReq){
							Double minValue = Collections.min(valueList);
							String time = sdf.format(timeList.get(valueList.indexOf(minValue)));
							minMap.put(time, minValue); //min value 
							Double maxValue = Collections.max(valueList);
							time = sdf.format(timeList.get(valueList.indexOf(maxValue)));
							maxMap.put(time, maxValue); //max value 
						}
					}else if(summarizeBy.equals("hourly")){ //business event data is taken from hourly summarization
						SimpleDateFormat sdfHr = getDateFormatter("hourly");
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getHourOfDay() == dt2.getHourOfDay()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
					}else if(summarizeBy.equals("daily")){ //business event data is taken from daily summarization
						SimpleDateFormat sdfHr = getDateFormatter("daily");
						
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getDayOfMonth() == dt2.getDayOfMonth()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
						
					}else if(summarizeBy.equals("monthly")){//business event data is taken from monthly summarization
						SimpleDateFormat sdfHr = getDateFormatter("monthly");
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getMonthOfYear() == dt2.getMonthOfYear()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
					}
					if(!summarizeBy.equals("coredatapoints") && !avgMap.isEmpty() && !timeList.isEmpty()){//last bucket of the loop
						calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, getDateFormatter(summarizeBy), sdf,isMinMaxReq);
					}
					if(avgMap.isEmpty() && !data.isEmpty()){//wrong summarize happened (may be timeperiod mismatched)
						data.clear();
						data = null;
						calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, getDateFormatter(summarizeBy), sdf,isMinMaxReq);
					}
				}
			}
			
			private void calculateAvgMinMaxEveryNthTime(Map<String, Double> avgMap, Map<String, Double> minMap, Map<String, Double> maxMap, List <Timestamp> timeList,
					List <Double> valueList, SimpleDateFormat sdfHr, SimpleDateFormat sdf, boolean isMinMaxReq){
				Double sum = 0d;
				Double avg = 0d;
				for(Double value : valueList){
					sum += value;
				}
				avg = sum/valueList.size();
				Timestamp time = timeList.get(0);
				avgMap.put(sdfHr.format(time), avg);
				
				
				if(isMinMaxReq){
					Double minValue = Collections.min(valueList);
					Timestamp minValueTime = timeList.get(valueList.indexOf(minValue));
					minMap.put(sdf.format(minValueTime), minValue); //min value
					
					Double maxValue = Collections.max(valueList);
					Timestamp maxValueTime= timeList.get(valueList.indexOf(maxValue));
					maxMap.put(sdf.format(maxValueTime), maxValue); //max value
				}

			}
			
			/**get min and max from businessEventData */
			public void getMinMaxFromMap(Map<Timestamp, Double> businessEventData, Map<String,Double> queryData, Map<String,Double> minMap,Map<String,Double> maxMap, String tableName){
				List <Timestamp> timeList = new ArrayList<Timestamp>();
				List <Double> valueList = new ArrayList<Double>();
				SimpleDateFormat sdf = getDateFormatter(tableName);	
				
				for(Map.Entry<Timestamp, Double> entry : businessEventData.entrySet()){
					queryData.put(sdf.format(entry.getKey()), entry.getValue());
					timeList.add(entry.getKey());
					valueList.add(entry.getValue());
				}
				
				if(minMap != null && maxMap != null){
					if(!valueList.isEmpty()){
						Double minValue = Collections.min(valueList);
						String strTimestamp = sdf.format(timeList.get(valueList.indexOf(minValue))); 
						minMap.put(strTimestamp, minValue);
						minValue = Collections.max(valueList);
						strTimestamp = sdf.format(timeList.get(valueList.indexOf(minValue)));
						maxMap.put(strTimestamp, minValue);			
					}
				}
			}
			
			/** get min, max and average from map */
			public String getMinMaxAvgValue(Map<String,Double> map, int type){
				String result = "";
				Double value = 0d;
				if(type == 1 || type == 2 ){ // for min and max value
					List <String> timeList = new ArrayList<String>();
					List <Double> valueList = new ArrayList<Double>();
					for(Map.Entry<String, Double> entry : map.entrySet()){
						timeList.add(entry.getKey());
						valueList.add(entry.getValue());
					}
					if(valueList.isEmpty()){ // no data points
						return "0";
					}
					if(type == 1){ //for minimum value
						value = Collections.min(valueList);
					}else if(type == 2){//for maximum value
						value = Collections.max(valueList);
					}
					result = value + " ("+timeList.get(valueList.indexOf(value))+")"; 
				}
				else if(type == 3){ // for average value
					double scale = Math.pow(10, 2);
					for(Map.Entry<String, Double> entry : map.entrySet()){
						value += entry.getValue();
					}
					value = value/map.size();
					result = ((double)(Math.round(value*scale))/scale)+"";
				}
				if(result == null || result.trim().isEmpty()){
					result = "0";
				}
				
				return result;
			}
			
			
			public Double getAvgValue(List<Double> data){
				Double avgValue= 0d;
				for(Double value : data){
					avgValue += value;
				}
				avgValue = avgValue/data.size();
				double scale = Math.pow(10, 2);
				avgValue = ((double)(Math.round(avgValue*scale))/scale);
				return avgValue;
			}
			
			public Map<String,Double> getDataPointsFromQuery(String mysqlTimezone,String tableName,String dataID,String siteID,String dayquery,String timeCondition, int businessEventId,String summarizeIntervalForCoreData,
					Map<String,Double> minMap,Map<String,Double> maxMap, boolean isMinMaxReq,String telantName){
				Map<String, Double> queryData = null;
				String dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') from "+tableName+" where DataID="+dataID+" and SiteID="+siteID+" "+dayquery+" and Timeperiod "+timeCondition+" order by Timeperiod";
				if(businessEventId == 0){ // Default
					if(tableName.contains("coredatapoints") && !summarizeIntervalForCoreData.equals("coredatapoints")){
						queryData = summarizeCoreDataPoints(summarizeIntervalForCoreData,mysqlTimezone,dataID,siteID,dayquery,timeCondition,telantName); //summarize according to summarization interval
					}else{
						queryData = getDataMapOfString(dataQuery,tableName,telantName);///getting data points from raw table
					}
				}else{ // custom event data used
					String from = getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName);
					String to = getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName);
					dataQuery = "call Nth_percentile_basedon_BusinessEvent('"+mysqlTimezone+"', '"+tableName+"', "+dataID+", '"+siteID+"', '"+from+"', '"+to+"', "+businessEventId+",0,'0',0,1)";
					Map<Timestamp, Double> businessEventData = getDataMapOfTimestamp(dataQuery, tableName,telantName);
					queryData = new LinkedHashMap<>();
					if(tableName.contains("coredatapoints")){ //data from core datapoints
						getSummarizedPoints(summarizeIntervalForCoreData, businessEventData, queryData, minMap, maxMap, isMinMaxReq);
					}else{ //getting data from summarized tables (hourly, daily, monthly)
						getMinMaxFromMap(businessEventData, queryData, minMap, maxMap, tableName); 
					}
				}
				return queryData;
			}
	
}
