package sapphire.performance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");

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
}
