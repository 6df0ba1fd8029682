package sapphire.performance;
import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
			ArrayList<String> hostUniqueParameters = UniqueParameters;
			UniqueParameters = new ArrayList<String>();
			instances = isReportInstanceBased(reportID, 2, instances, conn);
			pst2 = conn.prepareStatement("select r.ParamID,r.PollerID,r.Summ_Table,d.IsCustomPoller,d.DataID,d.UniqueParameter,r.Units,pd.IsParamInstanceBased,pd.isconsiderforavailability from report_table r inner join datamaster d on r.paramid = d.paramid inner join pollerdetail pd on d.paramid = pd.paramid where r.ReportTemplete = ? "+instanceCondition+" and d.MonitoringID=? and d.SiteID=? and d.IsCustomPoller=1 group by d.dataid");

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

					pst2.setString(1, multipleReportTemplatesArray[j]);
					int paramIndex = 2;
					// The number of values bound here must equal the placeholders fixed into pst2
					// when it was prepared.
					for(String instanceValue : hostUniqueParameters)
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

}
