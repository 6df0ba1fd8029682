package sapphire.performance;

import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import sapphire.reports.Sapphire;

/**
 * Database lookup helpers for business service reports: they run queries,
 * format timestamp keys, and fetch host, SLA and compliance names and SLA identifiers.
 */
public class BusinessServiceReportDAO 
{

	static Log logger = LogFactory.getLog("teckno.log");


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
}
