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

/**
 * Builds the performance list view: column headers plus one row per host.
 */
public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");
	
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
						List<String> test = null;
						// Built to match headers such as "Instance (CPU)", e.g. PollerType "Disk"
						// gives "Instance (Disk)". UniqueParameter is added once per host even
						// when several parameters report the same instance.
						String key = i18n.tr("Instance") +" ("+ i18n.tr(rs.getString("PollerType"))+")";
						if(hostData.containsKey(key)) {
							test = hostData.get(key);
						} else {
							test = new ArrayList<String>();
						}
						if(!test.contains(rs.getString("UniqueParameter"))) {
							test.add(rs.getString("UniqueParameter"));
						}
						hostData.put(key, test);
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

}
