package sapphire.performance;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;

public class BusinessServiceReportDAO {
	static Log logger = LogFactory.getLog("teckno.log");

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
							List<String> test= null;
							String key = i18n.tr("Instance") +" ("+i18n.tr(rs.getString("PollerType"))+")"; // disk , interface
							// Both interface parameters share the poller type, so the
							// "$$$$paramID" suffix keeps their instance lists in separate columns.
							// It matches the suffixed headings in colNames.
							if(rs.getInt("ParamID") == 277 || rs.getInt("ParamID") == 82)
								key = key + "$$$$"+rs.getString("ParamID");
							if (hostData.containsKey (key))
							{
								test = hostData.get(key);
							}
							else
							{
								test = new ArrayList<String>();
							}

							// Each instance is listed once per host even when several parameters
							// report it.
							if( test.contains(rs.getString("UniqueParameter")))
							{

							}
							else
							{
								test.add(rs.getString("UniqueParameter"));
							}
							hostData.put(key, test);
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
	 * Builds a comma-separated list of count "?" marks, e.g. 3 gives "?,?,?" and 0 gives an empty
	 * string. Callers pass split() lengths, which are at least 1.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
}
