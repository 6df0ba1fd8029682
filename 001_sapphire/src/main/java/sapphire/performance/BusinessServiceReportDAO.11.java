package sapphire.performance;
import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import sapphire.reports.Sapphire;

public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");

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
		List param1 = new ArrayList();
		List param2 = new ArrayList();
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
					param1.add(column_details[i]);
				}
				if(dataFormat==0){
					while (rs.next()) {
						for (int i = 1; i <= param1.size(); i++) {
							if (rs.getString(i) != null) {
								String data = rs.getString(i);
								param2.add(data);
							} else {
								param2.add("--");
							}
						}
					}					
				}else{
					while(rs.next()){
						ArrayList temp= new ArrayList();
						for (int i = 1; i <= param1.size(); i++) {
							if (rs.getString(i) != null) {
								String data = rs.getString(i);
								temp.add(data);
							} else {
								temp.add("--"); 
							}
						}
						param2.add(temp);
					}
				}
				rs.close();pst.close();
			}
			params.add(param1);
			params.add(param2);
		} catch (Exception e) {
			logger.error(" The Query executed : " +QueryID);
			logger.error(" Exception occured at Summary_Table.java ::: " + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.info(" --- " + trace.toString());
			}
		} 
		return params;
	}


}
