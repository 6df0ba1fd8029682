/*
 * Serves the alarm grids and exports of the reporting screens. The branch is chosen by which
 * marker parameter is present: UniqueAlarmsPopup, AlarmsListView, SoftwareBlockListJobStatus,
 * AlarmJobStatus, logsdetail, ForMyDashBoard or FaultListView. One tenant connection is opened
 * before dispatch. The grid branches turn request and session values into SQL fragments plus an
 * ordered bind list, run their queries and write "({total:N,rows:[...]})", with a zero total sent
 * as 1. The alarm grids also save their unpaged query text, bind list and column labels in the
 * session; FaultListView reruns that saved query, stores the rows under another session key and
 * redirects to ExtExportServlet, so a grid request must come first in the same session. Errors are
 * logged, the outer handler answers 500 while the response is uncommitted, and finally closes the
 * shared JDBC objects.
 */
package sapphire.reports;

import IMSPackage.connection;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.softwaremanagement.ITAMDAO;

/**
 * One servlet handles every alarm-related grid and export request. Its only instance field is the
 * logger, so all per-request values live as locals inside doPost and concurrent requests share
 * nothing but that logger.
 */
public class Get_Alarms extends HttpServlet{
private static final long serialVersionUID = 1L;
/**
 * Commons Logging logger fetched by the fixed name "teckno.log" rather than by class, so its
 * output goes wherever that name is configured. Every catch block below writes the exception
 * message first and then logs each stack frame as a separate error line.
 */
Log logger=LogFactory.getLog("teckno.log");

/**
 * Guards a client-supplied sort field before it is pasted into ORDER BY, since a column name
 * cannot be a bind parameter. A null sort yields the literal NULL, giving "ORDER BY NULL", which
 * MySQL accepts as no particular order. Anything outside letters, digits, underscore and dot (for
 * example "name desc" or an empty string) throws IllegalArgumentException, which the outer catch
 * in doPost turns into a logged error and status 500. "a.TimePeriod" passes through unchanged.
 */
private static String sortColumn(String sort){
	if(sort==null){
		return "NULL";
	}
	if(!sort.matches("[A-Za-z0-9_.]+")){
		throw new IllegalArgumentException("Invalid sort column: "+sort);
	}
	return sort;
}

/**
 * Normalises the direction word that follows the column in ORDER BY. Null or blank gives an empty
 * string, so the database default order applies. " asc " gives "ASC" and "Desc" gives "DESC". Any
 * other word throws IllegalArgumentException, which ends the request through the outer catch with
 * status 500.
 */
private static String sortDirection(String dir){
	if(dir==null || dir.trim().equals("")){
		return "";
	}
	if(dir.trim().equalsIgnoreCase("ASC") || dir.trim().equalsIgnoreCase("DESC")){
		return dir.trim().toUpperCase();
	}
	throw new IllegalArgumentException("Invalid sort direction: "+dir);
}

/**
 * Builds the bind values for the location-scoped derived tables of the list-view queries. Each
 * such table contains one "bsi.rootid = ?" followed by one "find_in_set(lvd.locationid, ?)", so
 * the pair repeats once per table. With root "2", ids "5,7" and joins 3 the result is [2, "5,7",
 * 2, "5,7", 2, "5,7"]. Callers insert this list at position 0 because these tables precede every
 * WHERE placeholder in the SQL text. joins must equal the number of such tables, or every later
 * bind shifts by two.
 */
private static List<String> locationParams(String rootlocation, String locationIDs, int joins){
	List<String> params = new ArrayList<String>();
	for(int i=0;i<joins;i++){
		params.add(rootlocation);
		params.add(locationIDs);
	}
	return params;
}
/**
 * GET requests take exactly the same path as POST, so every branch reads its inputs from
 * query-string or form parameters alike.
 */
@Override
public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
	doPost(request,response);
}

/**
 * Dispatches on the first of seven marker parameters present, tested in a fixed order, so a
 * request carrying two markers is served only by the earlier branch. The connection, statements
 * and result sets are declared up front so the finally block can close the shared ones. Statements
 * used only by one branch are closed inside that branch.
 */
@SuppressWarnings("unchecked")
public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException 
{
	String color,systemid;
	Statement st=null;
	Statement st1=null;
	Statement st2=null;
	PreparedStatement pst=null,pst1=null,pst2=null,pst3=null,pst4=null,pst5=null,ps=null,pstAckAlarm=null;
	Connection conn=null;
	ResultSet rs=null,rs1=null,rs2=null,rsAckAlarm=null;
	try {			
		// This content type is set before any getWriter call, which fixes the writer's UTF-8
		// encoding. The setCharacterEncoding calls made in each branch come after getWriter, when
		// the servlet API no longer changes the writer's encoding.
		response.setContentType("text/html;charset=utf-8");
		HttpSession session=request.getSession(true);
		// The tenant name from the session picks which database the connection points at. The
		// session language picks the translator; if that language has no entry in LANGUAGE_MAP,
		// i18n is null and the first tr call throws into the outer catch.
		String telantName=(String)session.getAttribute("TELANTNAME");
		I18n i18n=Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
		conn = new connection().getConnection(telantName);
		st=conn.createStatement();
		st1=conn.createStatement();
		st2=conn.createStatement();
		String userTimezone=(String)session.getAttribute("USER_TIMEZONE");
		// This MySQL zone name is pasted into CONVERT_TZ in the SELECT lists so stored times are
		// shown in the user's zone. It is also passed with the requested range to
		// getSystemTimeZoneDate, whose comma-joined result supplies the BETWEEN bounds.
		String mysqlTimezone=(String)session.getAttribute("MYSQL_USER_TIMEZONE");
		Sapphire sapp = new Sapphire();
		// Decodes percent-encoded parameters in the AlarmsListView and SoftwareBlockListJobStatus
		// branches. URLCodec.decode returns null for a null input, so a missing parameter stays
		// null here and only fails where it is later dereferenced.
		URLCodec urlCodec = new URLCodec("UTF-8");
		// Popup grid for one selection. The type token chooses the source: current alarms from
		// alertlist, or acknowledged alarms paired up from alertlistarchive.
		if(request.getParameter("UniqueAlarmsPopup")!=null){			
			systemid=new String();
			color=new String();
			String type=new String();
			String siteID="";
			String category="";
			String selectAll="0";
			String from_time="";
			String to_time="";
			String PageCount="";
			String ackuser="";
			String ackuserQuery="";
			String pollerID="";
			String slaCategory="";
			String fromInventory="0";
			String limitCondition="";
			Integer totalSizeForGrid=0;
			int startIndex=0;
			int endIndex=15;
			String systemType="0";
			String uniqueInstance="All";
			String ResourceName="";
			String processServicesubQuery="";
			// Bind values must follow the exact order of the ? marks in the final SQL. That order
			// is: the site list, then the searchQuery2 values, then the ack user, then the
			// process/service values, and last the from and to times. Every later add or insert
			// must respect this text order.
			List paramsList = new ArrayList();
			int nIndex=0;
			// The whole popup selection arrives packed in the make parameter. A missing make
			// throws inside the StringTokenizer constructor and ends the request with status 500.
			String temp_parameter=request.getParameter("make");
			// StringTokenizer treats each character of "||" as a delimiter and drops empty tokens.
			// So "RED||5=x" and "RED|5=x" split the same way, and an empty field would shift every
			// later field by one position.
			StringTokenizer string_token=new StringTokenizer(temp_parameter,"||");
			String sub_query = "";
			String customPollerId = "";
			String rootlocationAlarm = "2";
			String locationIdAlarm = "";
			String DeviceCategoryIDRequest = "";
			// Each pass consumes exactly sixteen tokens, so when more are sent only the last group
			// of sixteen survives. Fewer than sixteen makes nextToken throw
			// NoSuchElementException, ending the request with status 500. systemid keeps only the
			// text before the first "=", so "42=host1" becomes "42".
			while(string_token.hasMoreTokens()){
				color = string_token.nextToken();
				systemid = string_token.nextToken();
				systemid = systemid.split("=")[0];
				type = string_token.nextToken();
				siteID = string_token.nextToken();
				category = string_token.nextToken();
				selectAll = string_token.nextToken();
				from_time = string_token.nextToken();				
				to_time = string_token.nextToken();				
				ackuser = string_token.nextToken();
				PageCount = string_token.nextToken();
				pollerID = string_token.nextToken();
				slaCategory = string_token.nextToken();
				fromInventory = string_token.nextToken();				
				systemType = string_token.nextToken();
				uniqueInstance = string_token.nextToken();
				ResourceName=string_token.nextToken();
			}			
			// getSystemTimeZoneDate returns the two bounds joined by a comma. They become the last
			// two bind values, used by the BETWEEN on alarm time or ack time.
			String tempTime=sapp.getSystemTimeZoneDate(mysqlTimezone,from_time,to_time,conn);  
			from_time=tempTime.split(",")[0];                     
			to_time=tempTime.split(",")[1];   
			// "All" is replaced by the comma list of active sites from one GROUP_CONCAT, for
			// example "1,3,4". When no site is active the result is NULL and the list falls back
			// to "1".
			if(siteID!= null && siteID.equalsIgnoreCase("All")){
				pst = conn.prepareStatement("SELECT GROUP_CONCAT(SiteID) FROM sitemaster WHERE STATUS=1");
				rs =  pst.executeQuery();
				if(rs.next() && rs.getString(1)!=null){
					siteID = rs.getString(1);
				}else{
					siteID = "1";
				}
				rs.close();
				pst.close();
			}
			String [] siteIDArr = siteID.split(",");			
			StringBuilder strBaseQuery = new StringBuilder();
			StringBuilder strBaseCountQuery = new StringBuilder();
			String columnNames = "";
			// Poll id 87 is excluded from every popup query. The colour filter below is appended
			// to this same fragment, which is pasted as text and carries no binds.
			String searchQuery1 = " AND a.pollid != 87 ";
			String searchQuery2 = "";
			String joinQuery = "";
			// The whole comma list is a single bind value because the query tests
			// FIND_IN_SET(a.siteID, ?), which searches a comma-separated string. A value of "1,3"
			// matches sites 1 and 3.
			paramsList.add(siteID);			
			if (request.getParameter("DeviceCategoryID") != null){				
				DeviceCategoryIDRequest = request.getParameter("DeviceCategoryID");	
			}			
			// For device category -2, -3 or -4, pollerID holds poller category ids. These are
			// translated into the poller ids of resources the logged-in user may see at the
			// allowed locations, and pollerID is replaced with that list.
			if(DeviceCategoryIDRequest!=null && !DeviceCategoryIDRequest.trim().isEmpty() && (DeviceCategoryIDRequest.equals("-2") || DeviceCategoryIDRequest.equals("-3") || DeviceCategoryIDRequest.equals("-4"))){
				locationIdAlarm = "Select DISTINCT lvm.locationid from locationviewmaster lvm";
				// One ? per category id goes into the IN list. The bind loops below must therefore
				// supply the category ids before the site ids, matching the order of the IN lists
				// in the SQL.
				sub_query = "Select distinct PollerGroupID from pollercategorydetails where pollercategoryid IN ( " + sapp.getQuestionMarks(pollerID) + " )";
				// Defaults are root 2 and every location id in locationviewmaster. The session
				// macros, when present, override both and are pasted into the SQL as text rather
				// than bound.
				if(session.getAttribute("MACRO_ROOTID_ALARMS")!=null){
					rootlocationAlarm = (String)session.getAttribute("MACRO_ROOTID_ALARMS");
				}
				if(session.getAttribute("MACRO_LOCATIONIDS_ALARMS")!=null){
					locationIdAlarm = (String)session.getAttribute("MACRO_LOCATIONIDS_ALARMS");
				}
				pst = conn.prepareStatement("select pcd.PollerID as PollerID from resource_details rd, resourcepollermapping rpm, pollermaster pm, pollercategorydetails pcd,sitemaster s,bsmrolebasedsystem_info bsi,locationviewdetails lvd where rd.siteid = s.siteid and pcd.PollergroupID IN ( " + sub_query + " ) " + 
																			"and rd.ResourceID = rpm.ResourceID and pm.PollerID = rpm.PollerID and pm.PollerID = pcd.PollerID and lvd.SiteID = rd.SiteID AND lvd.SystemID = rd.ResourceID AND lvd.Type = 2 AND bsi.SiteID =rd.siteID AND bsi.SystemID = rd.ResourceID " + 
																			"AND bsi.CustomPoller = 3 AND rd.SiteID IN ( "+sapp.getQuestionMarks(siteID)+" ) and lvd.LocationID IN ( "+locationIdAlarm+" ) AND bsi.RootID IN( "+rootlocationAlarm+" ) AND bsi.userID = "+(String)session.getAttribute("LOGGEDUSERID"));
				// Binds the category ids first and the site ids after, in SQL order. With pollerID
				// "4,7" and siteID "1,2", indexes 1 and 2 receive 4 and 7, and indexes 3 and 4
				// receive 1 and 2.
				int categoryParamIndex = 1;
				for(String categoryID : pollerID.split(",")){
					pst.setString(categoryParamIndex++, categoryID);
				}
				for(String site : siteID.split(",")){
					pst.setString(categoryParamIndex++, site);
				}
				rs =  pst.executeQuery();
				// Collects the poller ids into a comma list such as "8,9,11". The loop also stops
				// at the first row whose id is NULL. With no rows, pollerID becomes an empty
				// string, which fails each equality test below.
				while(rs.next() && rs.getString(1)!=null){
					if(customPollerId.equals("")){
						customPollerId	= rs.getString(1);
					}else{
						customPollerId = customPollerId + "," + rs.getString(1);
					}
				}
				pollerID=customPollerId;
				rs.close();
				pst.close();
			} 
			// Chooses the alarm filter. The cases are: a specific poller with a specific resource
			// name; other pollers except 11 and 12; the device-category case (-1); a single
			// system; or no extra filter. Every case also picks the lt join, which supplies
			// threshold rule names for DomainName.
			if(!pollerID.equals("0") && !pollerID.equals("-1") && !ResourceName.equalsIgnoreCase("All")){	
				// Matches the resource name against whichever name source fits the alarm's kind:
				// inventory host, resource, log title, threshold rule or SLA name. The same value
				// is therefore bound five times. FIND_IN_SET then takes pollerID as one comma-list
				// value.
				searchQuery2 = " AND ((i.hostname = ? AND ((d.iscustompoller =0 AND a.pollid != 16) OR (d.iscustompoller IS NULL AND a.applogid = 0)))"+
								" OR (r.resourcename = ? AND d.iscustompoller =1 AND a.pollid NOT IN (16, 21))"+
								" OR (l.title = ? AND (d.iscustompoller IS NULL AND a.applogid != 0))"+
								" OR (lt.rulename = ? AND a.pollid = 16 AND a.dataid = 1)"+
								" OR (sm.name = ? AND a.pollid=21)) AND FIND_IN_SET(a.pollid, ?) ";
				// For poller 16 with one of the two default flow threshold names, the rule table
				// is joined only through the user's role rows. Rules then qualify without needing
				// a row in loganalyzer_thresoldsystemdetails.
				if(pollerID.equals("16") && (ResourceName.equalsIgnoreCase("Default netflow threshold - host")|| ResourceName.equalsIgnoreCase("Default sflow threshold - host"))){
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm "+
								" INNER JOIN bsmrolebasedsystem_info bsi on bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and"+
								" bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				} else {
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds"+
								" ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = ltds.siteid and bsi.systemid = ltds.systemid "+
								" and bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				}
				// Five ResourceName values, then pollerID, in the same order as the placeholders
				// in searchQuery2.
				paramsList.add(ResourceName);
				paramsList.add(ResourceName);
				paramsList.add(ResourceName);
				paramsList.add(ResourceName);
				paramsList.add(ResourceName);
				paramsList.add(pollerID);
			}else if(!pollerID.equals("-1") && !pollerID.equals("0") && !pollerID.equals("11") && !pollerID.equals("12")){
				searchQuery2 = " AND (((d.iscustompoller =0 AND a.pollid != 16) OR (d.iscustompoller IS NULL AND a.applogid = 0))"+
								" OR (d.iscustompoller =1 AND a.pollid NOT IN (16, 21))"+
								" OR (d.iscustompoller IS NULL AND a.applogid != 0)"+
								" OR (a.pollid = 16 AND a.dataid = 1)"+
								" OR (a.pollid=21)) AND a.pollid in("+sapp.getQuestionMarks(pollerID)+") ";
				paramsList.addAll(Arrays.asList(pollerID.split(",")));
				if(pollerID.equals("16") && (ResourceName.equalsIgnoreCase("Default netflow threshold - host")|| ResourceName.equalsIgnoreCase("Default sflow threshold - host"))){
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm "+
								" INNER JOIN bsmrolebasedsystem_info bsi on bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and"+
								" bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				} else {
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds"+
								" ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = ltds.siteid and bsi.systemid = ltds.systemid "+
								" and bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				}
			} else if(pollerID.equals("-1")){
				if (request.getParameter("DeviceCategoryID") != null){				
					DeviceCategoryIDRequest = request.getParameter("DeviceCategoryID");	
				}
				searchQuery2 = " AND (find_in_set (i.DeviceCategoryID, ?) AND (d.iscustompoller=0 OR (d.iscustompoller IS NULL AND a.dataid = 0 AND a.applogid = 0))) ";
				paramsList.add(DeviceCategoryIDRequest);
				joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds"+
								" ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = ltds.siteid and bsi.systemid = ltds.systemid "+
								" and bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
			}else if(!systemid.equalsIgnoreCase("All")){
				searchQuery2 = " AND (find_in_set (i.systemid, ?) AND (d.iscustompoller=0 OR (d.iscustompoller IS NULL AND a.dataid = 0 AND a.applogid = 0))) ";
				paramsList.add(systemid);
				if(pollerID.equals("16") && (ResourceName.equalsIgnoreCase("Default netflow threshold - host")|| ResourceName.equalsIgnoreCase("Default sflow threshold - host"))){
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm "+
								" INNER JOIN bsmrolebasedsystem_info bsi on bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and"+
								" bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				} else {
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds"+
								" ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = ltds.siteid and bsi.systemid = ltds.systemid "+
								" and bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				}
			} else {
				if(pollerID.equals("16") && (ResourceName.equalsIgnoreCase("Default netflow threshold - host")|| ResourceName.equalsIgnoreCase("Default sflow threshold - host"))){
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm "+
								" INNER JOIN bsmrolebasedsystem_info bsi on bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and"+
								" bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				} else {
					joinQuery = " LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds"+
								" ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = ltds.siteid and bsi.systemid = ltds.systemid "+
								" and bsi.userid = "+(String) session.getAttribute("LOGGEDUSERID")+" where bsi.custompoller = 2 and bsi.rootid = 0)lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid";
				}
			}
			// Only the acknowledged-alarms popup filters by ack user. The value is appended after
			// the earlier searchQuery2 values, so its ? comes next in order.
			if(!ackuser.equalsIgnoreCase("All") && type.equalsIgnoreCase("AcknowledgeAlarms")){
				searchQuery2 = searchQuery2 + " AND a.AckUser = ? ";
				paramsList.add(ackuser);
			}			
			// Pollers 11 and 12 add a bound poll-id test. For a named instance they also test the
			// data parameter against d.UniqueParameter: 11 allows paramid 85 or 86, and 12 allows
			// 87. The two ifs never both match because pollerID holds one value.
			if(pollerID.equals("11") || pollerID.equals("12")){
				if(!uniqueInstance.equalsIgnoreCase("All")){
					if(pollerID.equals("11")){
						processServicesubQuery = " and a.PollID = ? and d.paramid in (85, 86) and d.UniqueParameter = ?";
						paramsList.add(pollerID);
						paramsList.add(uniqueInstance);
					}if(pollerID.equals("12")){
						processServicesubQuery = " and a.PollID = ? and d.paramid in (87) and d.UniqueParameter = ?";
						paramsList.add(pollerID);
						paramsList.add(uniqueInstance);
					}
				} else {
					processServicesubQuery = " and a.PollID = ? ";
					paramsList.add(pollerID);
				}
			}
			String orderBy = "";
			// Both sort parts are checked before being pasted into the SQL. An invalid value
			// aborts the request with status 500.
			String sort = sortColumn(request.getParameter("sort"));
			String dir = sortDirection(request.getParameter("dir"));
			orderBy = " ORDER BY "+sort+" "+dir;
			// Paging arrives as an offset and a row count: start 30 and limit 15 give " limit
			// 30,15", which is rows 31 to 45. start must be sent whenever limit is, and both must
			// be integers. Without a limit parameter no LIMIT clause is added.
			if (request.getParameter("limit") != null){
				String start = request.getParameter("start").trim();
				String limit = request.getParameter("limit").trim();
				if(start!=null) startIndex = Integer.parseInt(start);
				if(limit!=null) endIndex = Integer.parseInt(limit);
				limitCondition = " limit "+startIndex+","+endIndex;
			}			
			// Maps the popup colour to alerttype: GREEN is 1, YELLOW is 2, RED is 3. All, or any
			// other word, adds no filter.
			if(!color.equalsIgnoreCase("All")){
				if(color.equalsIgnoreCase("GREEN"))
					searchQuery1 = searchQuery1 + " AND a.alerttype = 1";
				else if(color.equalsIgnoreCase("YELLOW"))
					searchQuery1 = searchQuery1 + " AND a.alerttype = 2";
				else if(color.equalsIgnoreCase("RED"))
					searchQuery1 = searchQuery1 + " AND a.alerttype = 3";
			}			
			// Acknowledged alarms: each archived alarm a is paired with the archive row b whose
			// alertid equals a's resolveid in the same site. Rows are kept where a has a resolve
			// id and b has none, and the time filter applies to b's time. DomainName picks the log
			// title, inventory host, threshold rule name, SLA name or resource name according to
			// iscustompoller, applogid, dataid and pollid. It is NULL when no branch applies.
			if(type.equalsIgnoreCase("AcknowledgeAlarms")){
				strBaseQuery.append("SELECT * from (select b.AlertMessage as AckAlertMessage, DATE_FORMAT(CONVERT_TZ(b.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') as AckTimePeriod, DATE_FORMAT(CONVERT_TZ(a.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') as TimePeriod,")
									.append(" a.alerttype AS alerttype,CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,")
									.append(" s.siteName AS SNO, a.systemid AS systemID, a.siteid AS siteID, a.pollId AS pollID, b.AckUser as AckUser,")
									.append(" b.DependentResourceStatus as AckDependentResourceStatus, b.ResolveDuration as ResolveDuration, a.dataID AS dataID, a.resolveid AS AlertID,")
									.append(" CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END AS AlertMessage,")
									.append(" a.DependentResourceStatus as DependentResourceStatus, a.AC_ID AS AC_ID, a.AC_AlertID AS AC_AlertID, a.applogid,if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) AS ipaddress from alertlistarchive a left join alertlistarchive b on a.`SiteID`=b.`SiteID` and a.`resolveid`=b.`alertid` ")
									.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
									.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.ipaddress from inventorymaster im INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = im.siteid and bsi.systemid = im.systemid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 2 and bsi.rootid = 0 "+")i ON a.siteid = i.siteid AND a.systemid = i.systemid")
									.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename,'--' AS ipaddress from resource_details rd INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = rd.siteid and bsi.systemid = rd.resourceID and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 1 and bsi.rootid = 0 and rd.PollerCategoryId <> 11)r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
									.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
									.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid")
									.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid AND bs.resourceid = r.resourceid AND bs.ruleid = sm.bsmruleid")
									.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ").append(joinQuery)
									.append(" WHERE FIND_IN_SET(a.siteID, ?) and a.`ResolveID` != 0 and b.`ResolveID` = 0")
									.append(searchQuery1);
				// The count query shares the same FROM and WHERE, so one paramsList binds both.
				// count() over the DomainName expression skips NULLs, which matches the outer
				// "DomainName IS NOT NULL" filter of the row query.
				strBaseCountQuery.append(" select count(CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END) AS cnt ")
									.append(" from alertlistarchive a left join alertlistarchive b on a.`SiteID`=b.`SiteID` and a.`resolveid`=b.`alertid` ")
									.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
									.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname from inventorymaster im INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = im.siteid and bsi.systemid = im.systemid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 2 and bsi.rootid = 0 "+")i ON a.siteid = i.siteid AND a.systemid = i.systemid")
									.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename from resource_details rd INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = rd.siteid and bsi.systemid = rd.resourceID and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 1 and bsi.rootid = 0 and rd.PollerCategoryId <> 11)r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
									.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
									.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid")
									.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid AND bs.resourceid = r.resourceid AND bs.ruleid = sm.bsmruleid")
									.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID ").append(joinQuery)
									.append(" WHERE FIND_IN_SET(a.siteID, ?) and a.`ResolveID` != 0 and b.`ResolveID` = 0")
									.append(searchQuery1);				
				// The time bounds are added last because the BETWEEN pair is the final placeholder
				// in both queries. ORDER BY and LIMIT carry no binds.
				paramsList.add(from_time);
				paramsList.add(to_time);
				pst = conn.prepareStatement(strBaseCountQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND b.TimePeriod BETWEEN ? AND ? "); // count query
				for(int i=0;i<paramsList.size();i++){
					pst.setObject(i+1, paramsList.get(i));
				}
				rs = pst.executeQuery();
				if(rs.next()) {
					totalSizeForGrid = rs.getInt(1);
				} 
				rs.close();
				pst.close();
				
				// The row query orders and limits the inner select, then wraps it so rows without
				// a resolvable name are dropped. It uses exactly the same bind list as the count.
				pst = conn.prepareStatement(strBaseQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND  b.TimePeriod BETWEEN ? AND ? "+orderBy + " "+ limitCondition + " ) temp WHERE DomainName IS NOT NULL"); // main query 
				for(int i=0;i<paramsList.size();i++){
					pst.setObject(i+1, paramsList.get(i));
				}
				rs = pst.executeQuery();
				// Each entry joins a translated header and a grid field name with an underscore,
				// and entries are comma-separated. The site column is included only when
				// Sapphire.isServer is set.
				if(Sapphire.isServer)
					columnNames = i18n.tr("Site Name")+"_"+"SNo"+","+i18n.tr("Resource Name")+"_"+"domainName"+","+i18n.tr("IP Address")+"_"+"app"+","+i18n.tr("Alarm Time")+"_"+"id"+","+i18n.tr("Severity")+"_"+"id2"+","+i18n.tr("Alarm Message")+"_"+"title"+","+i18n.tr("Ack Time")+"_"+"id1"+","
									+i18n.tr("Acknowledge Message")+"_"+"who"+","+i18n.tr("Ack By")+"_"+"when"+","+i18n.tr("Resolve Duration")+"_"+"os";
				else
					columnNames = i18n.tr("Resource Name")+"_"+"domainName"+","+i18n.tr("IP Address")+"_"+"app"+","+i18n.tr("Alarm Time")+"_"+"id"+","+i18n.tr("Severity")+"_"+"id2"+","+i18n.tr("Alarm Message")+"_"+"title"+","+i18n.tr("Ack Time")+"_"+"id1"+","
									+i18n.tr("Acknowledge Message")+"_"+"who"+","+i18n.tr("Ack By")+"_"+"when"+","+i18n.tr("Resolve Duration")+"_"+"os";
				if(session.getAttribute("ALARMSCOLUMNS")!=null){
					session.removeAttribute("ALARMSCOLUMNS");    
				}
				session.setAttribute("ALARMSCOLUMNS", columnNames);
				
				if(session.getAttribute("UNIQUE_RECENTACKALARMS_QUERY")!=null){
					session.removeAttribute("UNIQUE_RECENTACKALARMS_QUERY");    
				}
				// Saved without LIMIT, together with its bind list, so that a later FaultListView
				// request can rerun the whole result for export.
				session.setAttribute("UNIQUE_RECENTACKALARMS_QUERY", strBaseQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND  b.TimePeriod BETWEEN ? AND ? "+orderBy + " ) temp WHERE DomainName IS NOT NULL");
				if(session.getAttribute("UNIQUE_RECENTACKALARMS_QUERY_PARAMETERS")!=null){
					session.removeAttribute("UNIQUE_RECENTACKALARMS_QUERY_PARAMETERS");    
				}
				session.setAttribute("UNIQUE_RECENTACKALARMS_QUERY_PARAMETERS", paramsList);
			}else{
				
				// Current alarms come from alertlist. Rows whose linked ac_alertlist entry has
				// AlarmStatus -2 are left out, while alarms with no linked entry are kept.
				String deviceCategoryIDCondition = "";
				String deviceCategoryIDCondition1 = "";
				String deviceCategoryIDCondition2 = "";
				String deviceCategoryIDCondition3 = "";
				// For poller -1 the query is further limited to inventory systems placed at the
				// allowed locations. locationviewdetails is inner-joined, only nodes with
				// ManageNode and ConfigPoll set are named, and the site ids get their own IN list.
				if(pollerID.equals("-1")){
					locationIdAlarm = " select DISTINCT lvm.locationid from locationviewmaster lvm ";
					if(session.getAttribute("MACRO_ROOTID_ALARMS")!=null){
						rootlocationAlarm = (String)session.getAttribute("MACRO_ROOTID_ALARMS");
					}
					if(session.getAttribute("MACRO_LOCATIONIDS_ALARMS")!=null){
						locationIdAlarm = (String)session.getAttribute("MACRO_LOCATIONIDS_ALARMS");
					}
					deviceCategoryIDCondition = "  im.DeviceCategoryID, ";
					deviceCategoryIDCondition1 = " inner join locationviewdetails lvd on a.siteID = lvd.siteID and a.systemid = lvd.systemid   ";
					deviceCategoryIDCondition2 = " and im.ManageNode=1 and im.ConfigPoll=1 ";
					deviceCategoryIDCondition3 = " lvd.rootid IN("+rootlocationAlarm+") and lvd.locationid IN("+locationIdAlarm+") and lvd.siteid IN("+sapp.getQuestionMarks(siteID)+") and lvd.type = 0 AND ";
					// These site ids are inserted at the front because "lvd.siteid IN(...)"
					// precedes "FIND_IN_SET(a.siteID, ?)" in the WHERE clause. With siteID "1,3",
					// "1" and "3" go ahead of the whole existing list.
					paramsList.addAll(0, Arrays.asList(siteID.split(",")));
				}
				
				strBaseQuery.append("SELECT * FROM (SELECT CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END AS AlertMessage,")
				.append(" DATE_FORMAT(CONVERT_TZ(a.TimePeriod,@@global.time_zone,'"+mysqlTimezone+"'),'%Y-%m-%d %H:%i:%s') AS TimePeriod, a.AlertID, a.alerttype AS alerttype,")
				.append(" CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,")
				.append(" s.siteName AS SNO, a.pollId as pollID, a.systemid, a.siteid AS siteID,'', a.DependentResourceStatus, '1', a.dataID, a.AC_ID, a.AC_AlertID,if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) AS ipaddress FROM alertlist a")
				.append(deviceCategoryIDCondition1)
				.append(" LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid")
				.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
				.append(" LEFT JOIN (select im.siteID,im.systemid, "+deviceCategoryIDCondition+" im.hostname,im.ipaddress from inventorymaster im INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = im.siteid and bsi.systemid = im.systemid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
				.append(" where bsi.custompoller = 2 and bsi.rootid = 0 "+deviceCategoryIDCondition2+" )i ON a.siteid = i.siteid AND a.systemid = i.systemid")
				.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename,'--' AS ipaddress from resource_details rd INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = rd.siteid and bsi.systemid = rd.resourceID and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
				.append(" where bsi.custompoller = 1 and bsi.rootid = 0 and rd.PollerCategoryId <> 11)r ON r.siteID = a.siteID AND a.systemid = r.resourceID")
				.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
				.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid")
				.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid and bs.resourceid = r.resourceid and bs.ruleid = sm.bsmruleid")
				.append(joinQuery)
				.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
				.append(" WHERE "+deviceCategoryIDCondition3+" FIND_IN_SET(a.siteID, ?) AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL) ")
				.append(searchQuery1);
				
				strBaseCountQuery.append("SELECT count(CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END) as count FROM alertlist a")
				.append(deviceCategoryIDCondition1)
				.append(" LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid")
				.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
				.append(" LEFT JOIN (select im.siteID,im.systemid, "+deviceCategoryIDCondition+" im.hostname from inventorymaster im INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = im.siteid and bsi.systemid = im.systemid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
				.append(" where bsi.custompoller = 2 and bsi.rootid = 0 "+deviceCategoryIDCondition2+" )i ON a.siteid = i.siteid AND a.systemid = i.systemid")
				.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename from resource_details rd INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = rd.siteid and bsi.systemid = rd.resourceID and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
				.append(" where bsi.custompoller = 1 and bsi.rootid = 0 and rd.PollerCategoryId <> 11)r ON r.siteID = a.siteID AND a.systemid = r.resourceID")
				.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
				.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid")
				.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid and bs.resourceid = r.resourceid and bs.ruleid = sm.bsmruleid")
				.append(joinQuery)
				.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
				.append(" WHERE "+deviceCategoryIDCondition3+" FIND_IN_SET(a.siteID, ?) AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL) ")
				.append(searchQuery1);
				
				paramsList.add(from_time);
				paramsList.add(to_time);
				pst = conn.prepareStatement(strBaseCountQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND a.TimePeriod BETWEEN ? AND ? "); // count query
				for(int i=0;i<paramsList.size();i++){
					pst.setObject(i+1, paramsList.get(i));
				}
				rs = pst.executeQuery();
				if(rs.next()) {
					totalSizeForGrid = rs.getInt(1);
				} 
				rs.close();
				pst.close();
				
				pst = conn.prepareStatement(strBaseQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND  a.TimePeriod BETWEEN ? AND ? "+orderBy + " "+ limitCondition + ") temp WHERE DomainName IS NOT NULL "); // main query 
				for(int i=0;i<paramsList.size();i++){
					pst.setObject(i+1, paramsList.get(i));
				}
				rs = pst.executeQuery();
				// This grid maps IP to field id, alarm time to who, and severity to when. These
				// pairings differ from the acknowledged popup, so each export follows its own
				// list.
				if(Sapphire.isServer)
					columnNames = i18n.tr("Site Name")+"_"+"SNo"+","+i18n.tr("Resource Name")+"_"+"domainName"+","+i18n.tr("IP Address")+"_id"+","+i18n.tr("Alarm Time")+"_"+"who"+","+i18n.tr("Severity")+"_"+"when"+","+i18n.tr("Alarm Message")+"_"+"title";
				else
					columnNames = i18n.tr("Resource Name")+"_"+"domainName"+","+i18n.tr("IP Address")+"_id"+","+i18n.tr("Alarm Time")+"_"+"who"+","+i18n.tr("Severity")+"_"+"when"+","+i18n.tr("Alarm Message")+"_"+"title";
				
				if(session.getAttribute("ALARMSCOLUMNS")!=null){
					session.removeAttribute("ALARMSCOLUMNS");    
				}
				session.setAttribute("ALARMSCOLUMNS", columnNames);
				
				if(session.getAttribute("UNIQUE_RECENTALARMS_QUERY")!=null){
					session.removeAttribute("UNIQUE_RECENTALARMS_QUERY");    
				}
				// Saved under keys separate from the acknowledged popup, so each popup kind keeps
				// its own export query.
				session.setAttribute("UNIQUE_RECENTALARMS_QUERY", strBaseQuery.toString()+" "+ searchQuery2 + processServicesubQuery + " AND  a.TimePeriod BETWEEN ? AND ? "+orderBy + " ) temp WHERE DomainName IS NOT NULL");
				if(session.getAttribute("UNIQUE_RECENTALARMS_QUERY_PARAMETERS")!=null){
					session.removeAttribute("UNIQUE_RECENTALARMS_QUERY_PARAMETERS");    
				}
				session.setAttribute("UNIQUE_RECENTALARMS_QUERY_PARAMETERS", paramsList); 
			}
			String severity=" ";
			JSONArray jsonArray   =   new JSONArray();
			// Builds one JSON object per row. Column 4 is alerttype in both query shapes, which is
			// why it is read by position rather than by name.
			while(rs.next()){
				String alertMessage=rs.getString("AlertMessage");
				// Rows with pollID 60 have their dependent-resource status appended to the
				// message, for example "Down [ Dependent Resources : db1 ]".
				if(rs.getString("pollID").equals("60") && rs.getString("DependentResourceStatus")!=null && !rs.getString("DependentResourceStatus").equals("")){
					alertMessage+=" [ "+i18n.tr("Dependent Resources")+" : "+rs.getString("DependentResourceStatus")+" ]";
				}
				String timePeriod=rs.getString("TimePeriod");
				String alertid=rs.getString("AlertID");
				String hostName=rs.getString("DomainName");
				String SiteID=rs.getString("siteID");
				// Severity becomes an icon prefixed to the message: 1 shows information, 2 shows
				// warning, 3 shows error.
				if(rs.getString(4).equalsIgnoreCase("1")){
					severity="<span><img src='Information.png' height='12' width='12'/></span>";
				}
				if(rs.getString(4).equalsIgnoreCase("2")){
					severity="<span><img src='Warning.png' height='12' width='12'/></span>";
				}
				if(rs.getString(4).equalsIgnoreCase("3")){
					severity="<span><img src='Error.png' height='12' width='12'/></span>";
				}
				alertMessage = severity+" "+alertMessage;
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AlertMessage", alertMessage);
				jsonObject.put("TimePeriod", timePeriod);
				jsonObject.put("AlertID", alertid);
				jsonObject.put("DomainName", hostName);
				jsonObject.put("SiteID", SiteID);
				jsonObject.put("SiteName", rs.getString("SNO"));
				jsonObject.put("IpAddress", rs.getString("ipaddress"));
				
				// Acknowledged rows add ack time, ack user, ack message and resolve duration.
				// pollID 60 again appends dependent resources, this time from the acknowledgement
				// row's own status.
				if(type.equalsIgnoreCase("AcknowledgeAlarms")){
					String AckAlertMessage=rs.getString("AckAlertMessage");
					int ResolveDuration=rs.getInt("ResolveDuration");
					jsonObject.put("AckTimePeriod", rs.getString("AckTimePeriod"));
					jsonObject.put("AckUser", rs.getString("AckUser"));
					if(rs.getString("pollID").equals("60") && !rs.getString("AckDependentResourceStatus").equals("")){
						AckAlertMessage+=" [ "+i18n.tr("Dependent Resources")+" : "+rs.getString("AckDependentResourceStatus")+" ]";
					}
					jsonObject.put("AckAlertMessage", AckAlertMessage);
					// Splits seconds into days, hours, minutes and seconds. 93784 gives 1 day, 26
					// % 24 = 2 hours, 1563 % 60 = 3 minutes and 4 seconds.
					int days = (ResolveDuration/(86400));  
					int hours = (ResolveDuration/(3600)) % 24;  
					int mins = (ResolveDuration/60) % 60;
					int sec= ResolveDuration % 60;
					String ResolveDuration1 = days+" "+i18n.tr("Day(s)")+" "+hours+" "+i18n.tr("Hour(s)")+" "+mins+" "+ i18n.tr("Minute(s)")+" "+sec+" "+i18n.tr("Second(s)");
					jsonObject.put("ResolveDuration", ResolveDuration1);
				}
				jsonArray.add(jsonObject);
			}
			rs.close();
			pst.close();
			int jsonSize=totalSizeForGrid;
			if(jsonSize==0)
			{
				jsonSize=1;
			}
			// The output is a parenthesised object literal "({total:N,rows:[...]})". Because a
			// zero count is raised to 1, an empty page reports total 1 with rows [].
			String requestList="({total:"+jsonSize+",rows:"+jsonArray+"})";							
			PrintWriter out=response.getWriter();								
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json");
			out.print(requestList);
			out.flush();									
		}else if(request.getParameter("AlarmsListView")!=null) {
			DomainsVector form1 = null;			
			Vector vector1=new Vector();
			String type=urlCodec.decode(request.getParameter("type"));
			String pagecount=urlCodec.decode(request.getParameter("pagecount"));
			String time=urlCodec.decode(request.getParameter("timeScale"));
			String from=urlCodec.decode(request.getParameter("from"));
			String to=urlCodec.decode(request.getParameter("to"));
			String search_str=urlCodec.decode(request.getParameter("search"));
			String pollercategoryID=urlCodec.decode(request.getParameter("pollercategory"));
			String Severity=urlCodec.decode(request.getParameter("Severity"));
			String CategoryID=urlCodec.decode(request.getParameter("CategoryID"));
			String LocationID=urlCodec.decode(request.getParameter("LocationID"));
			String DomainName=urlCodec.decode(request.getParameter("DomainName"));
			String OSType=urlCodec.decode(request.getParameter("OSType"));
			String baselinerules=urlCodec.decode(request.getParameter("baselinerules"));
			String title="Recent Alarms";
			String rootlocation=urlCodec.decode(request.getParameter("rootlocation"));
			String siteID=urlCodec.decode(request.getParameter("site"));
			String[] siteIDArr=null;			
			String ac_status="";
			String ac_id="";
			String ac_alertid="";
			// Presence alone decides: any value, even an empty one, selects the ac_alertlist
			// query.
			boolean isActualAlarms = (urlCodec.decode(request.getParameter("actuAlalarms")) != null) ? true : false;		
			List paramsList = new ArrayList();
			int nIndex=0;
			int startIndex=0;
			int endIndex=0;
			int totalSizeForGrid=0;
			String limitCondition="";
			String orderBy="";
			String sort = request.getParameter("sort");
			String dir = sortDirection(request.getParameter("dir"));
			
			// Grid field names map to SQL expressions: title and who sort by AlertMessage, when by
			// AckUser, id by alarm time, id1 by ack time, id2 by ResolveDuration, dataCollType by
			// ipaddress. Anything else goes through sortColumn. The a. and b. aliases resolve
			// because ORDER BY sits inside the inner select.
			if("title".equalsIgnoreCase(sort))
				orderBy = " ORDER BY AlertMessage "+dir;
			else if("when".equalsIgnoreCase(sort))
				orderBy = " ORDER BY AckUser "+dir;
			else if("id".equalsIgnoreCase(sort))
				orderBy = " ORDER BY a.TimePeriod "+dir;
			else if("id1".equalsIgnoreCase(sort))
				orderBy = " ORDER BY b.TimePeriod "+dir;
			else if("id2".equalsIgnoreCase(sort))
				orderBy = " ORDER BY  ResolveDuration "+dir;
			else if("who".equalsIgnoreCase(sort))
				orderBy = " ORDER BY AlertMessage "+dir;
			else if("dataCollType".equalsIgnoreCase(sort))
				orderBy = " ORDER BY ipaddress "+dir;				
			else 
				orderBy = " ORDER BY "+sortColumn(sort)+" "+dir;
				
			// Unlike the popup, a NULL GROUP_CONCAT is kept here. siteID then becomes null and the
			// split below throws into the outer catch.
			if(siteID!= null && siteID.equalsIgnoreCase("All")){
				pst = conn.prepareStatement("SELECT GROUP_CONCAT(SiteID) FROM sitemaster WHERE STATUS=1");
				rs =  pst.executeQuery();
				if(rs.next()){
					siteID = rs.getString(1);
				}			
				rs.close();
				pst.close();
			}

			siteIDArr = siteID.split(",");			
			if (request.getParameter("limit") != null){
				String start = request.getParameter("start").trim();
				String limit = request.getParameter("limit").trim();
				if(start!=null) startIndex = Integer.parseInt(start);
				if(limit!=null) endIndex = Integer.parseInt(limit);
				limitCondition = " limit "+startIndex+","+endIndex;
			}		
			if(type.equals("2")){
				title="Recent Acknowledge Alarms";
			}
			String severity_Type="";
			// Severity names map to AlertType 3, 2 and 1. This condition is replaced below when a
			// non-zero alertType parameter is sent.
			if(!Severity.equalsIgnoreCase("All")){
				if(Severity.equalsIgnoreCase("RED")){
					severity_Type=" and a.AlertType=3 ";
				}else if(Severity.equalsIgnoreCase("YELLOW")){
					severity_Type=" and a.AlertType=2 ";
				}else if(Severity.equalsIgnoreCase("GREEN")){
					severity_Type=" and a.AlertType=1 ";
				}
			}
			String searchQuery1 = " AND a.pollid != 87 ";
			String searchQuery2 = "";
			String Table_Name="";
			// Each site id gets its own ? in "a.siteID in (...)". The location pairs are later
			// inserted in front of these values.
			paramsList.addAll(Arrays.asList(siteID.split(",")));
			// The category, domain and OS filters test inventory columns with FIND_IN_SET on one
			// bound list. Each also sets searchQuery2 to the same inventory-only custom-poller
			// clause.
			if(!CategoryID.equalsIgnoreCase("All") && !CategoryID.equals("")){
				searchQuery1 = searchQuery1+" and find_in_set(i.DeviceCategoryID, ?) ";
				searchQuery2 = " AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0)) ";
				paramsList.add(CategoryID);
			}
			if(!DomainName.equalsIgnoreCase("All") && !DomainName.equals("")){
				searchQuery1 = searchQuery1+" and find_in_set(i.DomainName, ?) ";
				searchQuery2 = " AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0)) ";
				paramsList.add(DomainName);
			}
			if(!OSType.equalsIgnoreCase("All") && !OSType.equals("")){
				searchQuery1 = searchQuery1+" and find_in_set(i.OSType, ?) ";
				searchQuery2 = " AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0)) ";
				paramsList.add(OSType);
			}
			// A chosen location widens the custom-poller test to 0 or 1. With no location, the
			// root id stands in, so getSubLocationIDs below expands the whole tree.
			if(!LocationID.equalsIgnoreCase("All") && !LocationID.trim().equals("")){
				searchQuery2 = " AND (d.iscustompoller in (0,1) OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0)) ";
			}else
				LocationID=rootlocation;
			
			// The search text is bound unchanged to LIKE, so it matches a whole name unless the
			// client sends % or _ itself. "Hostname" is the placeholder meaning no search. Regular
			// alarms test five name sources; AC alarms test three.
			if(!search_str.equalsIgnoreCase("Hostname") && !search_str.equals("")){
				if(!isActualAlarms){
					searchQuery2 = searchQuery2+" AND ((i.hostname LIKE ? AND ((d.iscustompoller =0 AND a.pollid != 16) OR (d.iscustompoller IS NULL AND a.applogid = 0))) OR (r.resourcename LIKE ? AND d.iscustompoller =1 AND a.pollid NOT IN (16, 21)) OR (l.title LIKE ? AND (d.iscustompoller IS NULL AND a.applogid != 0)) OR (lt.rulename LIKE ? AND a.pollid = 16 AND a.dataid = 1) OR (sm.name LIKE ? AND a.pollid=21)) ";
					paramsList.add(search_str);
					paramsList.add(search_str);
					paramsList.add(search_str);					
					paramsList.add(search_str);
					paramsList.add(search_str);
				} else {
					searchQuery2 = searchQuery2+" and ((i.hostname like ? AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0))) or (r.resourcename like ? AND d.iscustompoller =1) or (l.title like ? AND (d.iscustompoller IS NULL AND a.applogid != 0))) ";
					paramsList.add(search_str);
					paramsList.add(search_str);
					paramsList.add(search_str);					
				}
			}			
			// A non-zero alertType parameter replaces the Severity mapping with a bound value. For
			// example, alertType 2 gives " and a.AlertType = ? " bound to "2".
			if(request.getParameter("alertType")!=null && !request.getParameter("alertType").trim().equals("0")){
				 severity_Type=" and a.AlertType = ? ";
				 paramsList.add(urlCodec.decode(request.getParameter("alertType")));
			}
			searchQuery2 = searchQuery2 + severity_Type; 
			String fromTime="";
			String toTime="";
			String urlFromtime="";
			String urlTOtime="";
			String ac_Description = "";
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The rule list is stored in the MySQL session variable @baselineRules, and
			// GetITRuleBasedSystemIDs is called per site with it. Both calls must use this same
			// connection for the variable to be visible. Each site adds an OR group, so sites 1
			// and 3 give "(i.SystemID in(..) and i.siteID = 1) or (i.SystemID in(..) and i.siteID
			// = 3)". A non-numeric site id throws NumberFormatException.
			if(!baselinerules.equalsIgnoreCase("All") && !baselinerules.equals("") && !baselinerules.equals("null")){
				String RuleSiteID="";
				String ruleQuery = "";
				String ruleSystemId = "";
				pst = conn.prepareStatement("SET @baselineRules = ?");
				pst.setString(1, baselinerules);
				pst.execute();
				pst.close();
				for(String site: siteIDArr){
					int ruleSiteID = Integer.parseInt(site.trim());
					ruleSystemId = sapp.getQueryData("call GetITRuleBasedSystemIDs(2,@baselineRules,"+ruleSiteID+","+(String) session.getAttribute("LOGGEDUSERID")+",@Result)", conn);
					if(ruleQuery.equalsIgnoreCase(""))
						ruleQuery=" (i.SystemID in("+ruleSystemId+") and i.siteID = "+ruleSiteID+") ";
					else
						ruleQuery=ruleQuery+" or (i.SystemID in("+ruleSystemId+") and i.siteID = "+ruleSiteID+") ";
				}
				if(!ruleQuery.equalsIgnoreCase("")){
					searchQuery1=searchQuery1+" and ("+ruleQuery+") ";
				}
				if(!searchQuery2.contains("AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0))")){
					searchQuery2 = " AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0)) ";
				}else {
					searchQuery2 = searchQuery2 + " AND (d.iscustompoller =0 OR (d.iscustompoller IS NULL AND a.applogid = 0)) ";
				}				
			}	
			// A specific poller category adds one bound poll id. pollerparam adds one bound data
			// parameter id unless it is absent or "0".
			if(!pollercategoryID.equalsIgnoreCase("All")){				
				searchQuery2 = searchQuery2 + " and a.pollid = ?";
				paramsList.add(pollercategoryID);
			}
			String pollerparam=request.getParameter("pollerparam");
			if(pollerparam!=null && !pollerparam.equals("0")){
				searchQuery2 = searchQuery2 + " and d.paramid = ?";
				paramsList.add(pollerparam);
			}
			// With no explicit from, timeScale names a time_table row whose stored SQL expression
			// is run as "select <expr>" after MACRO_TIME_ZONE is swapped for the user's zone. That
			// query must return from and to timestamps. fromTime and toTime keep seconds for
			// binding; urlFromtime and urlTOtime drop them for popup links. An unknown template
			// leaves all four empty.
			if(from.equals("")){
				String TimeZoneFromandToTimes="";				
				pst=conn.prepareStatement("SELECT TimeZoneFromandToTimes FROM time_table where Templete= ?");
				pst.setString(1, time);
				rs=pst.executeQuery();
				if(rs.next()){						
					TimeZoneFromandToTimes = rs.getString(1).replaceAll("MACRO_TIME_ZONE",mysqlTimezone);
					pst1 = conn.prepareStatement("select "+TimeZoneFromandToTimes);
					rs1 = pst1.executeQuery();
					if(rs1.next()){
						fromTime=sdf.format(rs1.getTimestamp(1));
						toTime=sdf.format(rs1.getTimestamp(2));
						urlFromtime=sdf1.format(rs1.getTimestamp(1));
						urlTOtime=sdf1.format(rs1.getTimestamp(2));
					}
					rs1.close();
					pst1.close();
				}
				rs.close();
				pst.close();
			}else{
				// An explicit range is converted by getSystemTimeZoneDate, and the same strings
				// serve both binding and links.
				String tempTime=sapp.getSystemTimeZoneDate(mysqlTimezone,from,to,conn);
				fromTime=tempTime.split(",")[0];
				toTime=tempTime.split(",")[1];
				urlFromtime=fromTime;
				urlTOtime=toTime;
			}			
			ITAMDAO itamDao = new ITAMDAO();
			// Expands the chosen location into itself plus its sub-locations as one comma list.
			// That list is bound to every "find_in_set(lvd.locationid, ?)".
			String locationIDs=itamDao.getSubLocationIDs(LocationID,telantName).toString();
			String[] siteIDsArr=siteID.split(",");			
			StringBuilder strBaseQuery = new StringBuilder();
			StringBuilder strBaseCountQuery = new StringBuilder();
			
			if(type.equals("1")){				
				// AC alarms from ac_alertlist take their names only from inventory, resources or
				// log settings. Columns 14 and 15 carry alarmstatus and description for the status
				// icon and tooltip.
				if(isActualAlarms){
					if(search_str.equalsIgnoreCase("Hostname")){
						search_str = "";
					}
					strBaseQuery.append("SELECT * FROM (SELECT a.AlertMessage AS AlertMessage, DATE_FORMAT(CONVERT_TZ(a.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') AS TimePeriod, a.AlertID,")
										.append(" a.alerttype AS alerttype, CASE WHEN (d.iscustompoller IS NULL AND applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0),")
										.append(" i.HostName, r.resourcename) END AS DomainName, s.siteName AS SNO, a.systemid, a.siteid, a.pollId as pollID, '', a.DependentResourceStatus, '1', a.dataID, a.alarmstatus, a.description,if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) AS ipaddress FROM ac_alertlist a")
										.append(" LEFT JOIN datamaster d on a.siteID = d.siteID and a.dataID = d.dataID")
										.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.deviceCategoryId,im.domainName,im.osType,im.ipaddress from inventorymaster im INNER JOIN locationviewdetails lvd on im.siteid = lvd.siteid and im.systemid = lvd.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootid = lvd.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))i ON a.siteid = i.siteid AND a.systemid = i.systemid")
										.append(" LEFT JOIN (select rd.siteID,rd.resourceID , rd.resourcename,'--' AS ipaddress from  resource_details rd INNER JOIN locationviewdetails lvd on rd.siteid = lvd.siteid and rd.resourceid = lvd.systemid and lvd.type=2 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid =  ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 3 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
										.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
										.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
										.append(" WHERE a.siteID in (").append(sapp.getQuestionMarks(siteID)).append(")")
										.append(searchQuery1);
					strBaseCountQuery.append("SELECT count(CASE WHEN (d.iscustompoller IS NULL AND applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0),i.HostName, r.resourcename) END),if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) as count FROM ac_alertlist a")
										.append(" LEFT JOIN datamaster d on a.siteID = d.siteID and a.dataID = d.dataID")
										.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.deviceCategoryId,im.domainName,im.osType,im.ipaddress from inventorymaster im INNER JOIN locationviewdetails lvd on im.siteid = lvd.siteid and im.systemid = lvd.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootid = lvd.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))i ON a.siteid = i.siteid AND a.systemid = i.systemid")
										.append(" LEFT JOIN (select rd.siteID,rd.resourceID,rd.resourcename,'--' AS ipaddress from  resource_details rd INNER JOIN locationviewdetails lvd on rd.siteid = lvd.siteid and rd.resourceid = lvd.systemid and lvd.type=2 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid =  ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 3 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
										.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
										.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
										.append(" WHERE a.siteID in (").append(sapp.getQuestionMarks(siteID)).append(")")
										.append(searchQuery1);				
					// This query has two location-scoped tables, i and r, so two root/location
					// pairs go in front. Site ids, filter values and the time pair follow.
					paramsList.addAll(0, locationParams(rootlocation, locationIDs, 2));
					paramsList.add(fromTime);
					paramsList.add(toTime);
					pst = conn.prepareStatement(strBaseCountQuery.toString()+" "+ searchQuery2 + " and  a.TimePeriod between ? and ?");
					for(int i=0;i<paramsList.size();i++){
						pst.setObject(i+1, paramsList.get(i));
					}
					rs = pst.executeQuery();
					if(rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					} 
					rs.close();
					pst.close();				
					// LIMIT here sits outside the wrapping select, so it pages only the rows that
					// survive the DomainName filter.
					pst = conn.prepareStatement(strBaseQuery.toString()+" "+ searchQuery2 + " and  a.TimePeriod between ? and ? "+ orderBy + ") temp WHERE domainname IS NOT NULL " + limitCondition);
					for(int i=0;i<paramsList.size();i++){
						pst.setObject(i+1, paramsList.get(i));
					}
					rs = pst.executeQuery();
					if(session.getAttribute("AC_RECENTALARMS_QUERY")!=null){
						session.removeAttribute("AC_RECENTALARMS_QUERY");    
					}
					// Saved for a FaultListView export sent with isActualAlarms set to yes.
					session.setAttribute("AC_RECENTALARMS_QUERY", strBaseQuery.toString()+" "+ searchQuery2 + " and  a.TimePeriod between ? and ? "+ orderBy + ") temp WHERE domainname IS NOT NULL");
					if(session.getAttribute("AC_RECENTALARMS_QUERY_PARAMETERS")!=null){
						session.removeAttribute("AC_RECENTALARMS_QUERY_PARAMETERS");    
					}
					session.setAttribute("AC_RECENTALARMS_QUERY_PARAMETERS", paramsList); 
				} else {
					// Regular alarms: the inventory table joins only for polls other than 16, the
					// SLA table only for polls 21 and 60, and the threshold rule table only for
					// poll 16. Each name source therefore joins only for the polls it names.
					strBaseQuery.append("SELECT * from (SELECT CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END AS AlertMessage,")
										.append(" DATE_FORMAT(CONVERT_TZ(a.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') AS TimePeriod, a.AlertID, a.alerttype AS alerttype,")
										.append(" CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,")
										.append(" s.siteName AS SNO, a.systemid, a.siteid, a.pollId as pollID, '', a.DependentResourceStatus, '1', a.dataID, a.AC_ID, a.AC_AlertID, a.applogid,if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) AS ipaddress FROM alertlist a")
										.append(" LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid")
										.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
										.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.deviceCategoryId,im.domainName,im.osType,im.ipaddress from inventorymaster im INNER JOIN locationviewdetails lvd on im.siteid = lvd.siteid and im.systemid = lvd.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootid = lvd.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))i ON a.siteid = i.siteid AND a.systemid = i.systemid and a.pollid!=16")
										.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename,'--' AS ipaddress from  resource_details rd INNER JOIN locationviewdetails lvd on rd.siteid = lvd.siteid and rd.resourceid = lvd.systemid and lvd.type=2 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid =  ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 3 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
										.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
										.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid and a.pollid in (21,60)")
										.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid and bs.resourceid = r.resourceid and bs.ruleid = sm.bsmruleid")
										.append(" LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN locationviewdetails lvd ON lvd.siteid = ltds.siteid and lvd.systemid = ltds.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid and a.pollid=16")
										.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
										.append(" WHERE a.siteID in (").append(sapp.getQuestionMarks(siteID)).append(") AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL)")
										.append(searchQuery1);
					strBaseCountQuery.append("SELECT count(CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END) as count FROM alertlist a")
										.append(" LEFT JOIN ac_alertlist aa ON aa.siteid = a.siteid AND aa.alertid = a.ac_alertid")
										.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
										.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.deviceCategoryId,im.domainName,im.osType from inventorymaster im INNER JOIN locationviewdetails lvd on im.siteid = lvd.siteid and im.systemid = lvd.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootid = lvd.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))i ON a.siteid = i.siteid AND a.systemid = i.systemid and a.pollid!=16")
										.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename from  resource_details rd INNER JOIN locationviewdetails lvd on rd.siteid = lvd.siteid and rd.resourceid = lvd.systemid and lvd.type=2 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid =  ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 3 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
										.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
										.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid and a.pollid in (21,60)")
										.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid and bs.resourceid = r.resourceid and bs.ruleid = sm.bsmruleid")
										.append(" LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN locationviewdetails lvd ON lvd.siteid = ltds.siteid and lvd.systemid = ltds.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
										.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid and a.pollid=16")
										.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
										.append(" WHERE a.siteID in (").append(sapp.getQuestionMarks(siteID)).append(") AND (aa.AlarmStatus != -2 OR aa.AlarmStatus IS NULL)")
										.append(searchQuery1);
					// This query has three location-scoped tables, i, r and lt, so three
					// root/location pairs go in front.
					paramsList.addAll(0, locationParams(rootlocation, locationIDs, 3));
					paramsList.add(fromTime);
					paramsList.add(toTime);
					pst = conn.prepareStatement(strBaseCountQuery.toString()+" "+ searchQuery2 + " AND a.TimePeriod BETWEEN ? AND ?");
					for(int i=0;i<paramsList.size();i++){
						pst.setObject(i+1, paramsList.get(i));
					}
					rs = pst.executeQuery();
					if(rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					} 
					rs.close();
					pst.close();				
					pst = conn.prepareStatement(strBaseQuery.toString()+" "+ searchQuery2 + " AND  a.TimePeriod BETWEEN ? AND ? "+ orderBy + ") temp WHERE domainname IS NOT NULL " + limitCondition);
					for(int i=0;i<paramsList.size();i++) {
						pst.setObject(i+1, paramsList.get(i));
					}
					rs = pst.executeQuery();
					if(session.getAttribute("LISTVIEW_RECENTALARMS_QUERY")!=null){
						session.removeAttribute("LISTVIEW_RECENTALARMS_QUERY");    
					}
					session.setAttribute("LISTVIEW_RECENTALARMS_QUERY", strBaseQuery.toString()+" "+ searchQuery2 + " AND  a.TimePeriod BETWEEN ? AND ? "+ orderBy + " ) temp WHERE domainname IS NOT NULL");
					if(session.getAttribute("LISTVIEW_RECENTALARMS_QUERY_PARAMETERS")!=null){
						session.removeAttribute("LISTVIEW_RECENTALARMS_QUERY_PARAMETERS");    
					}
					session.setAttribute("LISTVIEW_RECENTALARMS_QUERY_PARAMETERS", paramsList);
				}					
			}
			// Acknowledged list view pairs archive rows the way the popup does, but b must also
			// share a's systemid. SQL_CALC_FOUND_ROWS lets FOUND_ROWS() report the total without a
			// separate count query.
			if(type.equals("2")){
				strBaseQuery.append("SELECT SQL_CALC_FOUND_ROWS * from (select b.AlertMessage as AckAlertMessage, DATE_FORMAT(CONVERT_TZ(b.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') as AckTimePeriod, DATE_FORMAT(CONVERT_TZ(a.TimePeriod,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i:%s') as TimePeriod,")
									.append(" a.alerttype AS alerttype,CASE WHEN (d.iscustompoller IS NULL AND a.applogid!=0) THEN l.title ELSE IF(d.iscustompoller = 0 OR (d.iscustompoller IS NULL AND a.applogid = 0 AND a.dataid = 0), i.HostName, IF(a.pollid = 16 AND a.applogid = 0 AND a.dataid = 1, lt.rulename, IF(a.pollid = 21, sm.name, r.resourcename))) END AS DomainName,")
									.append(" s.siteName AS SNO, a.systemid AS systemID, a.siteid AS siteID, a.pollId AS pollID, b.AckUser as AckUser,")
									.append(" b.DependentResourceStatus as AckDependentResourceStatus, b.ResolveDuration as ResolveDuration, a.dataID AS dataID, a.resolveid AS AlertID,")
									.append(" CASE WHEN a.InfoVal=0 THEN a.AlertMessage WHEN a.InfoVal=1 THEN CONCAT(a.alertmessage,' ',a.AdditionalInfo) ELSE a.AdditionalInfo END AS AlertMessage,")
									.append(" a.DependentResourceStatus as DependentResourceStatus, a.AC_ID AS AC_ID, a.AC_AlertID AS AC_AlertID, a.applogid,if(d.iscustompoller = 0, i.ipaddress, r.ipaddress ) AS ipaddress from alertlistarchive a left join alertlistarchive b on a.`SiteID`=b.`SiteID` and a.systemid=b.systemid and a.`resolveid`=b.`alertid` ")
									.append(" LEFT JOIN datamaster d ON a.siteID = d.siteID AND a.dataID = d.dataID")
									.append(" LEFT JOIN (select im.siteID,im.systemid,im.hostname,im.deviceCategoryId,im.domainName,im.osType,im.ipaddress from inventorymaster im INNER JOIN locationviewdetails lvd on im.siteid = lvd.siteid and im.systemid = lvd.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootid = lvd.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))i ON a.siteid = i.siteid AND a.systemid = i.systemid and a.pollid!=16")
									.append(" LEFT JOIN (select rd.siteID,rd.resourceID, rd.resourcename,'--' as ipaddress from  resource_details rd INNER JOIN locationviewdetails lvd on rd.siteid = lvd.siteid and rd.resourceid = lvd.systemid and lvd.type=2 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid =  ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 3 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))r ON r.siteID = a.siteID AND a.systemid = r.resourceID ")
									.append(" LEFT JOIN loganalyzer_customlogsettings l ON l.siteid = a.siteid AND l.id = a.applogid")
									.append(" LEFT JOIN sla_master sm ON sm.siteid=a.siteid AND sm.slaid=a.systemid and a.pollid in (21,60)")
									.append(" LEFT JOIN businessservicemaster bs ON bs.siteid = a.siteid AND bs.resourceid = a.systemid AND bs.resourceid = r.resourceid AND bs.ruleid = sm.bsmruleid")
									.append(" LEFT JOIN (select distinct ltm.siteid,ltm.ruleid,ltm.rulename from loganalyzer_thresoldmaster ltm inner JOIN loganalyzer_thresoldsystemdetails ltds ON ltm.siteid=ltds.siteid AND ltm.ruleid = ltds.ruleid INNER JOIN locationviewdetails lvd ON lvd.siteid = ltds.siteid and lvd.systemid = ltds.systemid and lvd.type=0 INNER JOIN bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and lvd.rootid = bsi.rootid and bsi.userid = ").append((String)session.getAttribute("LOGGEDUSERID"))
									.append(" where bsi.custompoller = 2 and bsi.rootid = ? and find_in_set(lvd.locationid, ?))lt ON lt.siteid=a.siteid AND lt.ruleid = a.systemid and a.pollid=16")
									.append(" INNER JOIN sitemaster s ON a.siteID = s.siteID")
									.append(" WHERE a.siteID in (").append(sapp.getQuestionMarks(siteID)).append(") and a.`ResolveID` != 0 and b.`ResolveID` = 0")
									.append(searchQuery1);
				paramsList.addAll(0, locationParams(rootlocation, locationIDs, 3));
				paramsList.add(fromTime);
				paramsList.add(toTime);
				pst = conn.prepareStatement(strBaseQuery.toString()+" "+ searchQuery2 + " AND  b.TimePeriod BETWEEN ? AND ? "+ orderBy + " ) temp WHERE domainname IS NOT NULL "+ limitCondition);
				for(int i=0;i<paramsList.size();i++){
					pst.setObject(i+1, paramsList.get(i));
				}
				rs = pst.executeQuery();
				// FOUND_ROWS() must run on the same connection right after the row query, with no
				// statement in between. It then returns that query's row count, ignoring LIMIT.
				pstAckAlarm = conn.prepareStatement("SELECT FOUND_ROWS()"); 
				rsAckAlarm =  pstAckAlarm.executeQuery();
				if(rsAckAlarm.next()) {
					totalSizeForGrid = rsAckAlarm.getInt(1);
				}	
				rsAckAlarm.close();
				pstAckAlarm.close();			
				if(session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY")!=null){
					session.removeAttribute("LISTVIEW_RECENTACKALARMS_QUERY");    
				}
				session.setAttribute("LISTVIEW_RECENTACKALARMS_QUERY", strBaseQuery.toString()+" "+ searchQuery2 + " AND  b.TimePeriod BETWEEN ? AND ? "+ orderBy + " ) temp WHERE domainname IS NOT NULL");
				if(session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY_PARAMETERS")!=null){
					session.removeAttribute("LISTVIEW_RECENTACKALARMS_QUERY_PARAMETERS");    
				}
				session.setAttribute("LISTVIEW_RECENTACKALARMS_QUERY_PARAMETERS", paramsList);
			}
			String gridData = "";			
			String fieldData = "";
			String appLogId = "";
			// Rows are read mostly by position. Positions 4 to 9 mean alerttype, DomainName, site
			// name, systemid, siteid and pollID in all three query shapes. Position 12 is
			// ResolveDuration only in the acknowledged shape, and 14 and 15 differ between AC and
			// regular alarms.
			while(rs.next()){
				String severity=" ";
				String severityName="";
				String dataID=rs.getString(13);
				if(rs.getString(4).equalsIgnoreCase("1")){
					severity="<span><img src='Information.png' height='12' width='12'/></span>";
					severityName="Info";
				}
				if(rs.getString(4).equalsIgnoreCase("2")){
					severity="<span><img src='Warning.png' height='12' width='12'/></span>";
					severityName="Warning";
				}
				if(rs.getString(4).equalsIgnoreCase("3")){
					severity="<span><img src='Error.png' height='12' width='12'/></span>";
					severityName="Error";
				}
				String listType = "CurrentAlarms";			
				String ackMsg=rs.getString(1);
				String alertTime="";
				String time1=sdf.format(rs.getTimestamp(2));
				String ackMessage="";
				String alarmMessage="";
				// For acknowledged rows the roles swap. Column 1 is the acknowledgement text, so
				// ackMsg is re-read by name as the alarm text and alertTime as the alarm time.
				// message (column 1) and time1 (column 2) then hold the acknowledgement.
				if(type.equals("2")){
					listType = "AcknowledgeAlarms";				
					String dependentAckResources="";
					ackMsg=rs.getString("AlertMessage");
					alertTime=sdf.format(rs.getTimestamp("TimePeriod"));
					dependentAckResources=rs.getString("DependentResourceStatus");
					ac_id=rs.getString("AC_ID");
					ac_alertid=rs.getString("AC_AlertID");
					if(rs.getString(9).equals("60") && dependentAckResources!=null && !dependentAckResources.equals("")){
						ackMsg+=" [ "+i18n.tr("Dependent Resources")+" : "+dependentAckResources+" ]";
					}
					ackMessage=ackMsg;
				}			
				String message = rs.getString(1);
				// Column 11 is the alarm's dependent-resource status in the current shapes, and
				// the acknowledgement's status in the acknowledged shape.
				if(rs.getString(9).equals("60") && rs.getString(11)!=null && !rs.getString(11).equals("")){
					message+=" [ "+i18n.tr("Dependent Resources")+" : "+rs.getString(11)+" ]";
				}
				alarmMessage = message;
				String hostname=rs.getString(5);
				String categoryParam = "All";
				// A systemid of "0" opens the detail popup in the Log category; any other id uses
				// All.
				if(rs.getString(7).equals("0")){
					categoryParam="Log";								
				}
				String addsiteName = "";
				if(Sapphire.isServer){
					addsiteName = rs.getString(6);
				}
				String systemUrl="";
				// AC rows link to the AC rule data page. The status icon comes from alarmstatus
				// values -2 to 2, with the translated description as tooltip; "--" is left
				// untranslated.
				if(isActualAlarms){
					ac_Description=rs.getString(15);
					if(ac_Description!=null && !ac_Description.equals("--")){
						ac_Description=i18n.tr(ac_Description);
					}
					systemUrl="<span style='cursor:pointer' onclick='parent.popUpPage(\"acRulesData.do?ACAlerts=yes&SiteID="+rs.getString(8)+"&alertID="+rs.getString(3)+"&status="+rs.getInt(14)+"&resourceName="+hostname+"\",1000,450,\" \")'>"+hostname+"</a>";
					switch (rs.getInt(14)) {
						case -2:
							ac_status = "<span style='cursor:pointer' title='"+ac_Description+"'><img src='black.PNG' height='12' width='12'/></span>";
							break;
						case -1:
							ac_status="<span style='cursor:pointer' title='"+ac_Description+"'><img src='red_dot.gif' height='12' width='12'/></span>";
							break;
						case 0:
							ac_status = "<span style='cursor:pointer' title='"+ac_Description+"'><img src='gray_dot.gif' height='12' width='12'/></span>";
							break;
						case 1:
							ac_status = "<span style='cursor:pointer' title='"+ac_Description+"'><img src='green_dot.gif' height='12' width='12'/></span>";
							break;
						case 2:
							ac_status = "<span style='cursor:pointer' title='"+ac_Description+"'><img src='orange_3D.gif' height='12' width='12'/></span>";
							break;
					}
				} else {
					appLogId = rs.getString("applogid");
					// Regular rows link to the per-system alert list, carrying site, system,
					// poller, dataID, applogid and the minute-precision time range.
					systemUrl="<span style='cursor:pointer'  onclick='parent.popUpPage(\"all_system_alert_list.jsp?site="+rs.getString(8)+"&systemid="+rs.getString(7)+"&type="+listType+"&Severity=All&category="+categoryParam+"&FROM="+urlFromtime+"&TO="+urlTOtime+"&PollerId="+rs.getString(9)+"&dataID="+dataID+"&ackuser=All&Perf=yes&ResourceName="+hostname+"&appLogId="+appLogId+"\",1000, 450,\" \")' >"+hostname+"</a>";
				}		
				
				// Reads type again from the raw request parameter rather than the decoded value.
				if(request.getParameter("type").equals("2")){
					String ack_msg=severity+" "+ackMsg;
					String msg=message;
					// Same day/hour/minute/second split as the popup, from column 12 parsed as an
					// integer. A NULL ResolveDuration makes Integer.parseInt throw
					// NumberFormatException.
					int days = (Integer.parseInt(rs.getString(12))/(86400));  
					int hours = (Integer.parseInt(rs.getString(12))/(3600)) % 24;  
					int mins = (Integer.parseInt(rs.getString(12))/60) % 60;
					int sec= Integer.parseInt(rs.getString(12)) % 60;
					String ResolveDuration = days+" "+i18n.tr("Day(s)")+" "+hours+" "+i18n.tr("Hour(s)")+" "+mins+" "+ i18n.tr("Minute(s)")+" "+sec+" "+i18n.tr("Second(s)");
					
					// The argument order fills the list-view grid fields of DomainsVector. Column
					// 10 is AckUser and column 8 is the site id.
					form1 = new DomainsVector(addsiteName,systemUrl,ack_msg,msg,rs.getString(10),alertTime,time1,ResolveDuration,rs.getString(8),"",ac_id,ac_alertid,hostname,rs.getString("ipaddress"));
				} else if(request.getParameter("type").equals("1")){
					if(isActualAlarms){
						String msg=severity+" "+message;
						form1 = new DomainsVector(addsiteName,systemUrl,msg,"","",time1,"","","",ac_status,"","","",rs.getString("ipaddress"));
					} else {
						String msg=severity+" "+message;
						// Regular rows pass AlertID (column 3), siteid (column 8, used twice),
						// AC_ID (column 14) and AC_AlertID (column 15).
						form1 = new DomainsVector(addsiteName,systemUrl,msg,"",rs.getString(3),time1,rs.getString(8),"",rs.getString(8),"",rs.getString(14),rs.getString(15),hostname,rs.getString("ipaddress"));
					}
				}
				vector1.add(form1);					
			}
			rs.close();
			pst.close();
			// JSONArray.fromObject serialises each DomainsVector through its bean getters, so the
			// row keys are that class's property names.
			JSONArray jsonArray1   =   JSONArray.fromObject(vector1); 
			int jsonSize=totalSizeForGrid;
			if(jsonSize==0){
				jsonSize=1;
			}
			String requestList="({total:"+jsonSize+",rows:"+jsonArray1+"})";
			PrintWriter out=response.getWriter();							
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json");
			out.print(requestList);
			out.flush();
		} else if(request.getParameter("SoftwareBlockListJobStatus")!=null){
			String searchQuery="",CategoryID1="",LocationID1="",DomainName1="",OSType1="",rootlocation="2";		
			String severity_Type="";
			String str_severity="ALL";
			String SiteID = "";
			String limitCondition="";
			String start="";
			String limit="";
			int totalSizeForGrid=0;
			int startIndex=0;
			int endIndex=0;
			DomainsVector blackListForm = null;		
			Vector blackListVector=new Vector();
			Sapphire sapObj = new Sapphire();
			List paramList = new ArrayList();
			try{
				// start defaults to an empty string here, so a limit sent without start fails in
				// Integer.parseInt with NumberFormatException.
				if (request.getParameter("limit") != null){
					if(request.getParameter("start")!=null) {
						start = request.getParameter("start").trim();
					}
					if(request.getParameter("limit")!=null){
						limit = request.getParameter("limit").trim();
					}
					if(start!=null) startIndex = Integer.parseInt(start);
					if(limit!=null) endIndex = Integer.parseInt(limit);
					limitCondition = " limit "+startIndex+","+endIndex;
				}		
				if(request.getParameter("CategoryID")!=null && !request.getParameter("CategoryID").equalsIgnoreCase("")){
					CategoryID1=request.getParameter("CategoryID");
				}
				if(request.getParameter("LocationID")!=null){
					LocationID1=request.getParameter("LocationID");
				}
				if(request.getParameter("DomainName")!=null){
					DomainName1=request.getParameter("DomainName");
				}		
				if(request.getParameter("OSType")!=null){
					OSType1=request.getParameter("OSType");
				}if(request.getParameter("rootlocation")!=null){
					rootlocation=request.getParameter("rootlocation");
				}
				// A missing SiteID falls back to the session's default site, and "All" expands to
				// the user's site list; both come from Sapphire.
				SiteID=urlCodec.decode(request.getParameter("SiteID"));
				if(SiteID==null){
					SiteID = sapObj.getDefaultSelectedSiteFromSession((String) session.getAttribute("LOGGEDUSERID"),session,false);
				}
				if (SiteID.equalsIgnoreCase("All")){
					SiteID = sapObj.getAllSitesList((String) session.getAttribute("LOGGEDUSERID"),false,telantName);
				}
				// Bind values follow the clause order: site ids, then category, domain and OS ids,
				// then location ids and the root.
				searchQuery = " and js.siteid in (" + sapObj.getQuestionMarks(SiteID) + ")";
				paramList.addAll(Arrays.asList(SiteID.split(",")));
				if(request.getParameter("Severity")!=null){
					str_severity=request.getParameter("Severity");
				}		
				// Severity here is numeric: 3, 2 or 1 adds an AlertType test, while 0 or any other
				// value adds none.
				if(!str_severity.equalsIgnoreCase("0")){
					if(str_severity.equalsIgnoreCase("3")){
						severity_Type=" and a.AlertType=3 ";
					}else if(str_severity.equalsIgnoreCase("2")){
						severity_Type=" and a.AlertType=2 ";
					}else if(str_severity.equalsIgnoreCase("1")){
						severity_Type=" and a.AlertType=1 ";
					}
				}
				if(!CategoryID1.equalsIgnoreCase("All") && !CategoryID1.equals("")){
					searchQuery = searchQuery+" and i.DeviceCategoryID in(" + sapObj.getQuestionMarks(CategoryID1) + ") ";
					paramList.addAll(Arrays.asList(CategoryID1.split(",")));
				}
				if(!DomainName1.equalsIgnoreCase("All") && !DomainName1.equals("")){
					searchQuery = searchQuery+" and i.DomainName in(" + sapObj.getQuestionMarks(DomainName1) +") ";
					paramList.addAll(Arrays.asList(DomainName1.split(",")));
				}
				if(!OSType1.equalsIgnoreCase("All") && !OSType1.equals("")){
					searchQuery = searchQuery+" and i.OSType in(" + sapObj.getQuestionMarks(OSType1) +") ";
					paramList.addAll(Arrays.asList(OSType1.split(",")));
				}
				if(!LocationID1.equalsIgnoreCase("All") && !LocationID1.equals("")){
					searchQuery = searchQuery+" and lvd.locationid in ("+sapObj.getQuestionMarks(LocationID1)+") and lvd.rootid = ? ";
					paramList.addAll(Arrays.asList(LocationID1.split(",")));
					paramList.add(rootlocation);
				}
				searchQuery = searchQuery + severity_Type;				
				StringBuilder blackListQuery = new StringBuilder();
				// SQL_CALC_FOUND_ROWS records the unlimited row count for the FOUND_ROWS() call
				// after the loop, and LIMIT comes last. Times are shown in the user's zone to the
				// minute, or as "--" when missing.
				blackListQuery = blackListQuery.append("select SQL_CALC_FOUND_ROWS i.hostname,js.packagename,js.softwarename,IFNULL(DATE_FORMAT(convert_tz(js.scheduletime,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i'),'--'),")
										.append(" IFNULL(DATE_FORMAT(convert_tz(js.finishedTime,@@global.time_zone,'").append(mysqlTimezone).append("'),'%Y-%m-%d %H:%i'),'--'),js.status,")
										.append(" js.alertmessage,js.statusdescription,smd.Managementvalue as product from inventorymaster i")
										.append(" inner join locationviewdetails lvd on i.siteid = lvd.siteid and i.systemid = lvd.systemid")
										.append(" inner join jobstatusinfo js on i.siteid = js.siteid and i.systemid =  js.systemid")
										.append(" inner join installedapps app on js.siteid = app.siteid AND app.issoftwareaddon =0 and js.systemid = app.systemid")
										.append(" inner join softwaremaster sm on app.siteid = sm.siteid and app.code = sm.code and sm.Description = js.softwarename")
										.append(" inner join software_management_details smd on sm.productid = smd.detailsid")
										.append(" inner join alertlist a on js.siteid = a.siteid and js.systemid = a.systemid")
										.append(" where js.type=2 and i.managenode in (1,0)").append(searchQuery).append(limitCondition);
				pst = conn.prepareStatement(blackListQuery.toString());
				// setParams binds paramList starting at index 1, in list order.
				sapObj.setParams(pst, paramList, 1);
				rs=pst.executeQuery();
				while(rs.next()){
					String status1="";
					String title="--";
					String alertMSG="--";
					// The alert message is wrapped in a span that uses itself as tooltip; an empty
					// or NULL message shows "--".
					if(rs.getString(7)!=null && !rs.getString(7).equals("")){
						alertMSG = "<span title='"+rs.getString(7)+"'>"+rs.getString(7)+"</span>";
					}
					if(rs.getString(8)!=null){
						title=rs.getString(8);
					}
					// Job status 0 means posted, 1 shows information, 2 or 3 show warning, and -1
					// shows error. Each icon is titled with the status description, or "--" when
					// there is none. Other values leave the status cell empty.
					if(rs.getInt(6)==0){
						status1="<span><img src='gray_dot.gif' title='Job is posted' height='12' width='12'/></span>";
					}else if(rs.getInt(6)==1){
						status1="<span><img src='Information.png' title='"+title+"' height='12' width='12'/></span>";
					}else if(rs.getInt(6)==2 || rs.getInt(6)==3){
						status1="<span><img src='Warning.png' title='"+title+"' height='12' width='12'/></span>";
					}else if(rs.getString(6).equals("-1")){
						status1="<span><img src='Error.png' title='"+title+"' height='12' width='12'/></span>";
					}
					blackListForm = new DomainsVector(rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5),status1,alertMSG,rs.getString(9));
					blackListVector.add(blackListForm);
				}
				rs.close();
				pst.close();
				// Runs after the row loop on the same connection with no query in between, so it
				// still reports the count of the SQL_CALC_FOUND_ROWS query.
				pst=conn.prepareStatement("SELECT FOUND_ROWS()");
				rs=pst.executeQuery();
				if(rs.next()) {
					totalSizeForGrid=rs.getInt(1);
				}
				rs.close();
				pst.close();
				JSONArray jsonArray1   =   JSONArray.fromObject(blackListVector);
				int jsonSize=totalSizeForGrid;
				if(jsonSize==0)	{
					jsonSize=1;
				}
				String requestList="({total:"+jsonSize+",rows:"+jsonArray1+"})";
				PrintWriter out=response.getWriter();				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				out.print(requestList);
				out.flush();
				// Saved after the response is written: the rows go under BLACKLISTED_ALARM_STATUS
				// and the export headers under ITAEXCEL_BLACKLIST_ALRAM_JOBDETAILS, ready for a
				// later export request.
				if(session.getAttribute("BLACKLISTED_ALARM_STATUS")!=null){
					session.removeAttribute("BLACKLISTED_ALARM_STATUS");          
				}
				session.setAttribute("BLACKLISTED_ALARM_STATUS",blackListVector);
				String blackListExcel=i18n.tr("Target Host")+"_SNo,"+i18n.tr("Package Name")+"_domainName,"+i18n.tr("Software Name")+"_title,"+i18n.tr("Product")+"_id2,"+i18n.tr("Schedule Time")+"_who,"+i18n.tr("Finished Time")+"_when,"+i18n.tr("Status")+"_id,"+i18n.tr("Alert Message")+"_id1";
				session.setAttribute("ITAEXCEL_BLACKLIST_ALRAM_JOBDETAILS",blackListExcel);
			}catch(Exception e){
				logger.error("***********************  I am in Catch block of Get_Alarms.java :: "+e.getMessage());
				StackTraceElement[] stackTrace=null;
				stackTrace=e.getStackTrace();
				for (int i = 0; i < stackTrace.length; i++) {
					logger.error("---- "+stackTrace[i].toString());
				}
			}
		} else if(request.getParameter("AlarmJobStatus")!=null){
			DomainsVector form = null;
			DomainsVector form1 = null;
			DomainsVector blackListForm=null;
			Vector vector=new Vector();
			Vector vector1=new Vector();
			Vector blackListVector=new Vector();
			String DisplayType="none";
			String CategoryID1="";
			String LocationID1="";
			String locationid="";
			String DomainName1="";
			String OSType1="";
			String str_severity="ALL";
			String search="HostName";						
			String SiteID=request.getParameter("SiteID");		
			String pollercategoryID="";
			String baselinerule="";
			String baselinerules="";
			String rootlocation="2";
			String messageIn="";
			String parameter="";
			String parameter1="";
			int count=0;
			int startIndex=0;
			int endIndex=0;
			int totalSizeForGrid=0;
			String limitCondition="";
			String fromTime="";
			String toTime="";
			List<String> pollerList = new ArrayList<String>();
			List<String> paramList = new ArrayList<String>();
			ITAMDAO itamDao = new ITAMDAO();	
			String strQuery="";
			// NumberUtils.toInt returns 0 when the session user id is missing or not a number, so
			// the user filters then match user 0.
			int loggedUserID = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
			if (request.getParameter("limit") != null){		
				String start = request.getParameter("start").trim();
				String limit = request.getParameter("limit").trim();
				if(start!=null) startIndex = Integer.parseInt(start);
				if(limit!=null) endIndex = Integer.parseInt(limit);
				limitCondition = " limit "+startIndex+","+endIndex;
			}
			if(request.getParameter("search")!=null){
				search=request.getParameter("search");
			}
			if(request.getParameter("Severity")!=null){
				str_severity=request.getParameter("Severity");
			}
			// Severity names Error, Info and Warning become 3, 1 and 2. The default "ALL" and any
			// other text add no AlertType condition.
			if(str_severity.equalsIgnoreCase("error")){
				str_severity="3";
			}
			if(str_severity.equalsIgnoreCase("Info")){
				str_severity="1";
			}
			if(str_severity.equalsIgnoreCase("Warning")){
				str_severity="2";
			}
			try{
				if(request.getParameter("CategoryID")!=null && !request.getParameter("CategoryID").equalsIgnoreCase("")){
					CategoryID1=request.getParameter("CategoryID");
				}
				if(request.getParameter("LocationID")!=null){
					LocationID1=request.getParameter("LocationID");
				}
				if(request.getParameter("locationid")!=null){
					locationid=request.getParameter("locationid");
				}
				if(request.getParameter("DomainName")!=null){
					DomainName1=request.getParameter("DomainName");
				}		
				if(request.getParameter("OSType")!=null){
					OSType1=request.getParameter("OSType");
				}				
				if(request.getParameter("baselinerules")!=null && !request.getParameter("baselinerules").equalsIgnoreCase("null")){
					baselinerule=request.getParameter("baselinerules");					
				}
				if(request.getParameter("SiteID")!=null){
					if(request.getParameter("SiteID").equalsIgnoreCase("All"))
						SiteID = new Sapphire().getAllSitesList((String)session.getAttribute("LOGGEDUSERID"),false,telantName);
					else
						SiteID = request.getParameter("SiteID");
				}else
					SiteID = new Sapphire().getDefaultSelectedSiteFromSession((String)session.getAttribute("LOGGEDUSERID"),session,false);
				if(request.getParameter("pollercategory")!=null){
					pollercategoryID=request.getParameter("pollercategory");
				}
				if(request.getParameter("rootlocation")!=null){
					rootlocation=request.getParameter("rootlocation");
				}
				if(request.getParameter("pageCount")!=null){
					count=Integer.parseInt(request.getParameter("pageCount"));
				}
				if(request.getParameter("fromTime")!=null){
					fromTime=request.getParameter("fromTime");
				}
				if(request.getParameter("toTime")!=null){
					toTime=request.getParameter("toTime");
				}
				String searchQuery="";
				String site="";
				String subQuery =" and (";
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String table_name="";												
				// Each filter uses one ? per id, and its values go into paramList in clause order.
				// They are later bound from index 8 of the inventory statements.
				if(!CategoryID1.equalsIgnoreCase("All") && !CategoryID1.equals("")){
					searchQuery = searchQuery+" and i.DeviceCategoryID in("+sapp.getQuestionMarks(CategoryID1)+") ";
					paramList.addAll(Arrays.asList(CategoryID1.split(",")));
				}			
				if(!DomainName1.equalsIgnoreCase("All") && !DomainName1.equals("")){
					searchQuery = searchQuery+" and i.DomainName in(" + sapp.getQuestionMarks(DomainName1) + ") ";
					paramList.addAll(Arrays.asList(DomainName1.split(",")));
				}			
				if(!OSType1.equalsIgnoreCase("All") && !OSType1.equals("")){
					searchQuery = searchQuery+" and i.OSType in(" + sapp.getQuestionMarks(OSType1) + ") ";
					paramList.addAll(Arrays.asList(OSType1.split(",")));
				}			
				// An empty or All location means the root. getSubLocationIDs then turns it into
				// that location and its descendants as one comma list.
				if(LocationID1.equalsIgnoreCase("All") || LocationID1.equals("")){
					LocationID1=rootlocation;
				}			
				LocationID1=itamDao.getSubLocationIDs(LocationID1,telantName).toString();
				String pollerQuery="";
				// This poll filter applies only to the resource/SLA/uni statements. "null"
				// excludes the polls listed by innerPollerQuery; "All" inlines that same list via
				// getResult; a list of ids binds each id from index 12; an empty value adds
				// nothing.
				if(!pollercategoryID.equalsIgnoreCase("")){
					String innerPollerQuery="select group_concat(pollerid) from (select c.PollerID from pollercategorymaster a,pollercategorydetails b,pollermaster c where a.PollerCategoryID=b.PollerCategoryID and b.PollerID=c.PollerID or c.PollerID in(21,16,60) group by c.PollerId)t";
					if(pollercategoryID.equals("null")){						
						pollerQuery = pollerQuery+" and t.pollid not in("+innerPollerQuery+")";
					}else if(!pollercategoryID.equalsIgnoreCase("All")) {
						pollerQuery = pollerQuery+" and t.pollid in("+sapp.getQuestionMarks(pollercategoryID)+")";
						pollerList.addAll(Arrays.asList(pollercategoryID.split(",")));
					}else if(pollercategoryID.equalsIgnoreCase("All")){
						pollerQuery = pollerQuery+" and t.pollid in("+sapp.getResult(innerPollerQuery,conn)+")";						
					}					
				}	
				String searchText="";
				// The search text becomes "%text%" in each LIKE, so "Hostname" or an empty value
				// matches every name.
				if(!search.equalsIgnoreCase("Hostname") && !search.equals("")){
					searchText = search;
				}
				// Resolves the job query's site list: a missing or empty value gives the session
				// default, and "All" gives the user's sites. The result is bound once to
				// FIND_IN_SET.
				String siteID=request.getParameter("SiteID");			
				if(siteID==null || siteID.equals("")){
					siteID = sapp.getDefaultSelectedSiteFromSession((String)session.getAttribute("LOGGEDUSERID"),session,false);
				}else if(siteID.equalsIgnoreCase("All")){
					siteID = sapp.getAllSitesList((String)session.getAttribute("LOGGEDUSERID"),false, telantName);
				}				
				if(!baselinerule.equalsIgnoreCase("All") && !baselinerule.equals("") && !baselinerule.equals("null")){
					String RuleSiteID="";
					if(Sapphire.isServer){
						if(request.getParameter("SiteID")!=null && !request.getParameter("SiteID").equalsIgnoreCase("All")){
							RuleSiteID=" and siteID in("+request.getParameter("SiteID")+") ";
						}
					}				
				}
				String  packageName="--";
				String  hostName_Job="";
				String scheduleTime ="--";
				String finishedTime="--";
				String  status="";
				String alertType="0";
				String gridData="";
				String fieldData="";
				String alerttype="";
				int avail=0;
				String hidden="true";
				String alertTypeCondition="";				
				// The same condition reaches the inventory statements through searchQuery and is
				// inlined into each part of the open-alarm resource union.
				if(!str_severity.equals("0")){
					if(str_severity.equals("1")){							
						alertTypeCondition = " and a.AlertType=1 ";
					}else if(str_severity.equals("2")){							
						alertTypeCondition = " and a.AlertType=2 ";
					}else if(str_severity.equals("3")){							
						alertTypeCondition = " and a.AlertType=3 ";
					}
				}
				searchQuery = searchQuery + alertTypeCondition;
				int isCustomPoller = 0;				
				// Open alarm for an inventory system. Binds are: 1 site, 2 alert, 3 root, 4
				// locations, 5 and 6 the time range, 7 the LIKE pattern, then paramList from 8.
				// Results are ordered by time, so the row read is the earliest.
				String hostAlarmQuery="select a.AlertMessage,i.HostName,convert_tz(a.TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') AS TimePeriod,a.alertType,a.DependentResourceStatus,a.PollId " +
									" from alertlist a "+
									" inner join inventorymaster i on a.siteID=i.siteID and a.systemid=i.systemid "+
									" inner join locationviewdetails lvd on lvd.siteID = a.siteID and lvd.systemId = a.systemId and lvd.type=0 "+
									" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "+
									" where a.siteID=? and a.alertID=? and a.AckStatus = 0 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=2 and bsi.userid="+loggedUserID+" "+
									" and a.TimePeriod between ? and ? and i.HostName like ? "+searchQuery+" and a.pollID != 87  order by a.TimePeriod";
				pst1=conn.prepareStatement(hostAlarmQuery);	
				// Open alarm for a resource, SLA or uni entry. Each union part takes its own
				// root/location pair (binds 1 to 6, set once below). The outer filter then binds 7
				// site, 8 alert, 9 and 10 the time range, 11 the pattern, and any pollerQuery ids
				// from 12.
				strQuery="select AlertMessage,name,convert_tz(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') as Timeperiod,alertType,DependentResourceStatus,PollId from ("
											+" select a.AlertMessage,i.resourceName as name,a.TimePeriod AS TimePeriod,a.alertType,a.DependentResourceStatus,a.PollId,a.siteid,a.alertid from alertlist a "
											+" inner join resource_details i on a.systemid=i.resourceID and a.siteID=i.siteID "
											+" inner join locationviewdetails lvd on lvd.siteID = i.siteID and lvd.systemId = i.resourceID and lvd.type=2 "
											+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
											+" where a.AckStatus = 0 and a.pollID != 87 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=3 and bsi.UserID = "+loggedUserID+""+alertTypeCondition
											+" Union "
											+" select a.AlertMessage,i.Name as name,a.TimePeriod AS TimePeriod,a.alertType,a.DependentResourceStatus,a.PollId,a.siteid, a.alertid from alertlist a "
											+" inner join sla_master i on a.systemid=i.slaID and a.siteID=i.siteID "
											+" inner join businessservicemaster bm on i.bsmruleid=bm.ruleid and i.siteid=bm.siteid "
											+" inner join locationviewdetails lvd on lvd.siteID = bm.siteID and lvd.systemId = bm.resourceid and lvd.type=2 "
											+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
											+" where a.AckStatus = 0 and a.pollID != 87 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=3 and bsi.UserID = "+loggedUserID+""+alertTypeCondition
											+" Union "
											+" select a.AlertMessage,i.uni_Name as name,a.TimePeriod AS TimePeriod,a.alertType,a.DependentResourceStatus,a.PollId,a.siteid, a.alertid from alertlist a "
											+" inner join uni_alertdetails i on a.siteID=i.siteID and a.systemid=i.Uni_number "
											+" inner join uni_sysdetails u on i.siteid=u.siteid and i.uni_number = u.Uni_Number "
											+" inner join locationviewdetails lvd on lvd.siteID = i.siteID and lvd.systemId = u.scopeInfo and lvd.type=0 "
											+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
											+" where a.AckStatus = 0 and a.pollID != 87 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=2 and bsi.UserID = "+loggedUserID+""+alertTypeCondition
											+" ) t where t.siteid = ? and t.alertid = ? and t.TimePeriod between ? and ? and t.name like ? ";
				if(!pollerQuery.isEmpty()){
					strQuery+=pollerQuery;
				}				
				pst2=conn.prepareStatement(strQuery);	
				// The fixed pairs are bound once, outside the job loop. JDBC keeps parameter
				// values across executions, so the loop only rebinds index 7 onward.
				pst2.setString(1,rootlocation);
				pst2.setString(2,LocationID1);
				pst2.setString(3,rootlocation);
				pst2.setString(4,LocationID1);
				pst2.setString(5,rootlocation);
				pst2.setString(6,LocationID1);
				// Resolved alarm for an inventory system, taken from the archive by parentID equal
				// to the job's alert id and a non-zero resolveID. The bind layout matches pst1.
				strQuery="select a.AlertMessage,i.HostName,convert_tz(a.TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') AS TimePeriod, a.resolveID,a.AckUser,a.siteID,a.alertType,a.DependentResourceStatus,a.PollId " +
										" from alertlistarchive a "+
										" inner join inventorymaster i on a.systemid=i.systemid and a.siteID=i.siteID "+
										" inner join locationviewdetails lvd on lvd.siteID = i.siteID and lvd.systemId = i.systemId and lvd.type=0 "+
										" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "+
										" where a.siteID=? and a.parentID =? and a.resolveID!=0 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=2 and bsi.userid="+loggedUserID+""+
										" and a.TimePeriod between ? and ? and i.HostName like ? "+searchQuery;
				pst3=conn.prepareStatement(strQuery);			
				// Resolved alarm for resource, SLA or uni entries: a union like pst2, with
				// parentid in place of alertid. Columns 4 and 6 carry resolveID and siteID for the
				// acknowledgement lookup.
				strQuery="select AlertMessage,name,convert_tz(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') as Timeperiod,resolveID,AckUser,siteID,alertType,DependentResourceStatus,PollId from ("
												+" select a.AlertMessage,i.resourceName as name,a.TimePeriod AS TimePeriod,a.resolveID,a.AckUser,a.siteID,a.alertType,a.DependentResourceStatus,a.PollId, a.parentid from alertlistarchive a "
												+" inner join resource_details i on a.siteID=i.siteID and a.systemid=i.resourceID  "
												+" inner join locationviewdetails lvd on lvd.siteID = i.siteID and lvd.systemId = i.resourceid and lvd.type=2 "
												+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
												+" where a.resolveID!=0 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=3 and bsi.UserID = "+loggedUserID+""
												+" Union "
												+" select a.AlertMessage,i.Name,a.TimePeriod AS TimePeriod,a.resolveID,a.AckUser,a.siteID,a.alertType,a.DependentResourceStatus,a.PollId, a.parentid from alertlistarchive a "
												+" inner join sla_master i on a.systemid=i.slaID and a.siteID=i.siteID "
												+" inner join businessservicemaster bm on i.bsmruleid=bm.ruleid and i.siteid=bm.siteid "
												+" inner join locationviewdetails lvd on lvd.siteID = bm.siteID and lvd.systemId = bm.resourceid "
												+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
												+" where a.resolveID!=0 and lvd.type=2 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=3 and bsi.UserID = "+loggedUserID+""
												+" Union "
												+" select a.AlertMessage,i.uni_Name,a.TimePeriod AS TimePeriod,a.resolveID,a.AckUser,a.siteID,a.alertType,a.DependentResourceStatus,a.PollId, a.parentid  from alertlistarchive a "
												+" inner join uni_alertdetails i on a.siteID=i.siteID and a.systemid=i.Uni_number "
												+" inner join uni_sysdetails u on i.siteid=u.siteid and i.uni_number = u.Uni_Number "
												+" inner join locationviewdetails lvd on lvd.siteID = i.siteID and lvd.systemId = u.scopeInfo "
												+" inner join bsmrolebasedsystem_info bsi on bsi.siteid = lvd.siteid and bsi.systemid = lvd.systemid and bsi.rootID = lvd.rootID "
												+" where a.resolveID!=0 and lvd.type=0 and lvd.rootid=? and find_in_set(lvd.locationid, ?) and bsi.custompoller=2 and bsi.UserID = "+loggedUserID+""
												+" ) t where t.siteid = ? and t.parentid = ? and t.TimePeriod between ? and ? and t.name like ?";
				if(!pollerQuery.isEmpty()){
					strQuery+=pollerQuery;
				}		
				pst4=conn.prepareStatement(strQuery);
				pst4.setString(1,rootlocation);
				pst4.setString(2,LocationID1);
				pst4.setString(3,rootlocation);
				pst4.setString(4,LocationID1);
				pst4.setString(5,rootlocation);
				pst4.setString(6,LocationID1);
				// Finds the acknowledgement row: the archive row whose alertID equals the resolved
				// alarm's resolveID and which has no resolveID itself.
				pst5=conn.prepareStatement("select AlertMessage,convert_tz(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') AS TimePeriod from alertlistarchive where siteID=? and alertID=? and resolveID=0");	
				// Counts unacknowledged alertlist rows for the job's alert that have a notify
				// package. A non-zero count sends the job to the open-alarm statements.
				ps = conn.prepareStatement("Select count(a.siteID) from alertlist a inner join notify_packagedetails n on a.siteid = n.siteid and a.NotifyID=n.NotifyID "
										+" where a.siteID= ? and a.AlertID=? and a.NotifyId !=0 and a.Ackstatus=0");
				// Type 1 jobs on inventory systems in the site list, newest schedule first.
				// Columns are: 1 alert id, 2 site, 3 package, 4 host, 5 and 6 times, 7 status, 8
				// description, 9 isCustomPoller.
				String pstQuery="Select js.AlertID,js.siteID,js.Packagename,i.hostname,convert_tz(js.ScheduleTime,@@global.time_zone,'"+mysqlTimezone+"') AS ScheduleTime, convert_tz(js.FinishedTime,@@global.time_zone,'"+mysqlTimezone+"') AS FinishedTime,js.Status,js.StatusDescription,js.isCustomPoller from jobstatusinfo js inner join inventorymaster i on js.siteID=i.siteID and js.systemid=i.systemID and js.type = 1 where find_in_set(i.siteid, ?)  order by ScheduleTime desc";				
				pst=conn.prepareStatement(pstQuery);
				pst.setString(1, siteID);
				rs=pst.executeQuery();
				while(rs.next()) {											
					String alertMessage="--";
					String resourceName="";
					String alerttime="--";
					String ackMessage="--";
					String acktime="--";
					String ackUser="--";
					int cnt=0;
					int ins=0;
					ps.setInt(1, rs.getInt(2));
					ps.setInt(2, rs.getInt(1));
					rs1=ps.executeQuery();
					if(rs1.next())
						cnt=rs1.getInt(1);
					rs1.close();
					isCustomPoller = rs.getInt(9);
					// isCustomPoller 0 uses the inventory statement; any other value uses the
					// resource/SLA/uni union.
					if(cnt!=0) {
						if(isCustomPoller==0){
							pst1.setInt(1, rs.getInt(2));
							pst1.setInt(2, rs.getInt(1));
							pst1.setString(3, rootlocation);
							pst1.setString(4, LocationID1);
							pst1.setString(5, fromTime);
							pst1.setString(6, toTime);
							pst1.setString(7, "%"+searchText+"%");
							sapp.setParams(pst1,paramList,8);
							rs1=pst1.executeQuery();
						} else {
							pst2.setInt(7, rs.getInt(2));
							pst2.setInt(8, rs.getInt(1));
							pst2.setString(9, fromTime);
							pst2.setString(10, toTime);
							pst2.setString(11, "%"+searchText+"%");
							// With "All" the poll ids are already inlined in the SQL. Otherwise
							// pollerList holds any listed ids, and an empty list binds nothing.
							if(!pollercategoryID.equalsIgnoreCase("All")){
								sapp.setParams(pst2,pollerList,12);
							}
							rs1=pst2.executeQuery();
						}
						// Only the first matching alarm is used. It marks the job for output and
						// adds one to the grid total.
						if(rs1.next()) {
							alertMessage=rs1.getString(1);
							resourceName=rs1.getString(2);
							alerttime=sdf.format(rs1.getTimestamp(3));
							alerttype=rs1.getString(4);
							ins=1;
							totalSizeForGrid=totalSizeForGrid+1;
							// pollID 60 appends dependent resources; an empty or literal "null"
							// status is ignored.
							if(rs1.getString(6).equals("60") && !rs1.getString(5).equals("") && !rs1.getString(5).equals("null")){
								alertMessage+=" [ Dependent Resources : "+rs1.getString(5)+"]";
							}
						}rs1.close();
					} else {						
						if(isCustomPoller==0){
							pst3.setInt(1, rs.getInt(2));
							pst3.setInt(2, rs.getInt(1));
							pst3.setString(3, rootlocation);
							pst3.setString(4, LocationID1);
							pst3.setString(5, fromTime);
							pst3.setString(6, toTime);
							pst3.setString(7, "%"+searchText+"%");
							sapp.setParams(pst3,paramList,8);
							rs1=pst3.executeQuery();
						} else {
							pst4.setInt(7, rs.getInt(2));
							pst4.setInt(8, rs.getInt(1));
							pst4.setString(9, fromTime);
							pst4.setString(10, toTime);
							pst4.setString(11, "%"+searchText+"%");
							if(!pollercategoryID.equalsIgnoreCase("All")){
								sapp.setParams(pst4,pollerList,12);
							}
							rs1=pst4.executeQuery();
						}
						if(rs1.next()) {
							alertMessage=rs1.getString(1);
							resourceName=rs1.getString(2);
							alerttime=sdf.format(rs1.getTimestamp(3));
							ackUser=rs1.getString(5);
							alerttype=rs1.getString(7);		
							// Looks up the acknowledgement by the archived row's site (column 6)
							// and resolveID (column 4).
							pst5.setInt(1, rs1.getInt(6));
							pst5.setInt(2, rs1.getInt(4));			
							rs2=pst5.executeQuery();
							if(rs2.next()) {
								ackMessage=rs2.getString(1);
								acktime=sdf.format(rs2.getTimestamp(2));												
							}
							rs2.close();
							ins=1;
							if(rs1.getString(9).equals("60") && !rs1.getString(8).equals("") && !rs1.getString(8).equals("null")){
								alertMessage+=" [ Dependent Resources : "+rs1.getString(8)+"]";
							}
							totalSizeForGrid=totalSizeForGrid+1;
						}rs1.close();
					}					
					// Job columns, with "--" for a missing package or time. Times are formatted
					// with seconds.
					packageName = (rs.getString(3)!=null) ? rs.getString(3) : "--";
					hostName_Job = (rs.getString(4)!=null) ? rs.getString(4) : "";
					scheduleTime = (rs.getString(5)!=null) ? sdf.format(rs.getTimestamp(5)) : "--";
					finishedTime = (rs.getString(6)!=null) ? sdf.format(rs.getTimestamp(6)) : "--";

					String title="";
					if(rs.getString(8)!=null){
						title=rs.getString(8).trim();
					}
					// Any negative job status counts as an error here, whereas the blacklist
					// branch tests -1 only.
					if(rs.getInt(7)==0){
						status="<span><img src='gray_dot.gif' title='Job is posted' height='12' width='12'/></span>";
					}else if(rs.getInt(7)==1){
						status="<span><img src='Information.png' title='"+title+"' height='12' width='12'/></span>";
					}else if(rs.getInt(7)==2 || rs.getInt(7)==3){
						status="<span><img src='Warning.png' title='"+title+"' height='12' width='12'/></span>";
					}else if(rs.getInt(7)<0){
						status="<span><img src='Error.png' title='"+title+"' height='12' width='12'/></span>";
					}
					String severity=" ";
					String severityName="";
					if(alerttype.equalsIgnoreCase("1")){
						severity="<span><img src='Information.png' height='12' width='12'/></span>";
						severityName="Info";
					}
					if(alerttype.equalsIgnoreCase("2")){
						severity="<span><img src='Warning.png' height='12' width='12'/></span>";
						severityName="Warning";
					}
					if(alerttype.equalsIgnoreCase("3")){
						severity="<span><img src='Error.png' height='12' width='12'/></span>";
						severityName="Error";
					}
					// Single quotes are stripped from the tooltip copies so the title attribute
					// stays well formed. The site name is looked up once per output row.
					if(ins!=0) {						
						String siteName = new Sapphire().getSiteName(rs.getString(2),telantName);
						if(!alertMessage.equals("--")){
							alertMessage = severity+" <span title='"+alertMessage.replace("'", "")+"'>"+alertMessage+"</span>";
						}
						if(!ackMessage.equals("--")){
							ackMessage = "<span title='"+ackMessage.replace("'", "")+"'>"+ackMessage+"</span>";
						}						
						siteName = "<span title='"+siteName+"'>"+siteName+"</span>";
						form1 = new DomainsVector(packageName,hostName_Job,scheduleTime,finishedTime,status,alertMessage,resourceName,alerttime,ackMessage,acktime,ackUser,siteName);
						vector1.add(form1);
					}
				}rs.close();
				ps.close();
				pst.close();
				pst1.close();
				pst2.close();
				pst3.close();
				pst4.close();
				pst5.close();
				JSONArray jsonArray1   =   JSONArray.fromObject(vector1); 
				int jsonSize=totalSizeForGrid;
				if(jsonSize==0)
				{
					jsonSize=1;
				}
				String requestList="({total:"+jsonSize+",rows:"+jsonArray1+"})";							
				PrintWriter out=response.getWriter();								
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				out.print(requestList);
				out.flush();
				// Export headers for the job grid, with a leading site column only when
				// Sapphire.isServer is set. They are saved with the rows after the response has
				// been written.
				String addsiteName="";
				if(Sapphire.isServer){
					hidden = "false";
					 addsiteName = i18n.tr("Site Name")+"_picName,";
				}
				String exportcolumns= addsiteName + i18n.tr("Package Name")+"_SNo,"+ i18n.tr("Host Name")+"_domainName,"+ i18n.tr("Schedule Time")+"_title,"+i18n.tr("Finished Time")+"_who,"+
										i18n.tr("Status")+"_when," + i18n.tr("Resource Name")+"_id," + i18n.tr("Severity")+"_id1,"+i18n.tr("Alert Message")+"_id2,"+i18n.tr("Alert Time")+"_os," +
										i18n.tr("Acknowledge Message")+"_app," + i18n.tr("Ack Time")+"_ip," + i18n.tr("Ack User")+"_disTime";   
				session.setAttribute("ALARMJOBSTATUS",exportcolumns);
				if(session.getAttribute("ALARMSJOBS")!=null){
					session.removeAttribute("ALARMSJOBS");    
				}
				session.setAttribute("ALARMSJOBS", vector1);
			}catch(Exception e){
				logger.error("***********************  I am in Catch block of Get_Alarms.java (AlarmJobStatus) :: "+e.getMessage());
				StackTraceElement[] stackTrace=null;
				stackTrace=e.getStackTrace();
				for (int i = 0; i < stackTrace.length; i++) {
					logger.error("---- "+stackTrace[i].toString());
				}
			}
		} else if(request.getParameter("logsdetail")!=null) {
			String system=request.getParameter("systemid");
			String siteID=request.getParameter("site");
			String tableName="";
			long daysDiff=0;
			String pageType="";
			String query="";
			String query1="";
			String limitCondition="";
			String from="";
			String to="";
			Vector v=new Vector();
			int totalSizeForGrid=0;
			int startIndex=0;
			int endIndex=0;
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");			
			try{
				if (request.getParameter("limit") != null){		
					String start = request.getParameter("start").trim();
					String limit = request.getParameter("limit").trim();
					if(start!=null) startIndex = Integer.parseInt(start);
					if(limit!=null) endIndex = Integer.parseInt(limit);
					limitCondition = " limit "+startIndex+","+endIndex;
				}
				if(request.getParameter("from")!=null){
					from=request.getParameter("from");
				} if(request.getParameter("to")!=null){
					to=request.getParameter("to");
				}				
				// Both bounds must parse as "yyyy-MM-dd HH:mm". A missing bound stays "" and parse
				// throws ParseException, which this branch's catch answers with status 500.
				// Parsing and re-formatting drops any seconds.
				String fromTime=formatter.format(formatter.parse(from));
				String toTime=formatter.format(formatter.parse(to));			
				Date fromDate=formatter.parse(fromTime);
				Date toData=formatter.parse(toTime);
				// The difference is measured in hours. A 24-hour span gives 24 and selects the
				// daily table; a 23-hour span keeps the hourly one.
				daysDiff=(toData.getTime()-fromDate.getTime())/(60*60*1000);
				if(request.getParameter("pageType")!=null){
					pageType=request.getParameter("pageType");
				}
				// Any other pageType leaves tableName empty, so the SQL below cannot run and the
				// catch answers 500.
				if(pageType.equalsIgnoreCase("Event Logs")){
					if(daysDiff>23)	tableName="tblloganalyzer_eventlogsdaily";
					else tableName="tblloganalyzer_eventlogshourly";
				}else if(pageType.equalsIgnoreCase("Sys logs")){
					if(daysDiff>23)	tableName="tblloganalyzer_syslogsdaily";
					else tableName="tblloganalyzer_syslogshourly";
				}else if(pageType.equalsIgnoreCase("SNMP Traps")){
					if(daysDiff>23)	tableName="tblloganalyzer_snmplogsdaily";
					else tableName="tblloganalyzer_snmplogshourly";
				}
				List<String> logParams = new ArrayList<String>();
				// Only three site/system combinations build queries. A site of All with a specific
				// system builds none, leaving query and query1 empty.
				if(siteID.equalsIgnoreCase("All") && system.equalsIgnoreCase("All")){
					HashMap siteProducts = new HashMap();
					query="Select SystemID,siteid from "+tableName+" where startdate >= ? and enddate <= ? group by systemid,siteid"+limitCondition;
					query1="Select count(distinct SystemID,siteid) from "+tableName+" where startdate >= ? and enddate <= ?";
				} else if(!siteID.equalsIgnoreCase("All") && system.equalsIgnoreCase("All")){
					query="Select distinct SystemID,siteid from "+tableName+" Where SiteID in ("+sapp.getQuestionMarks(siteID)+") and startdate >= ? and enddate <= ?"+limitCondition;
					query1="Select count(distinct SystemID) from "+tableName+" Where SiteID in ("+sapp.getQuestionMarks(siteID)+") and startdate >= ? and enddate <= ?";
					logParams.addAll(Arrays.asList(siteID.split(",")));
				} else if(!siteID.equalsIgnoreCase("All") && !system.equalsIgnoreCase("All")){
					query="Select distinct SystemID,siteid from "+tableName+" Where SiteID in ("+sapp.getQuestionMarks(siteID)+") and SystemID=? and startdate >= ? and enddate <= ?"+limitCondition;
					query1="Select count(distinct SystemID) from "+tableName+" Where SiteID in ("+sapp.getQuestionMarks(siteID)+") and SystemID=? and startdate >= ? and enddate <= ?";
					logParams.addAll(Arrays.asList(siteID.split(",")));
					logParams.add(system);
				}
				// The bound values are the raw from and to parameters, not the normalised strings.
				logParams.add(from);
				logParams.add(to);
				// Runs the count first for the grid total, then the limited list of distinct
				// systems, with the same binds.
				pst=conn.prepareStatement(query1);
				for(int i=0;i<logParams.size();i++){
					pst.setObject(i+1, logParams.get(i));
				}
				rs=pst.executeQuery();
				if(rs.next()){
					totalSizeForGrid=rs.getInt(1);
				}rs.close();
				pst.close();
				pst=conn.prepareStatement(query);
				for(int i=0;i<logParams.size();i++){
					pst.setObject(i+1, logParams.get(i));
				}
				rs=pst.executeQuery();
				// Per-system statements fetch the host and site name, the total product count for
				// category 1, and the product count per category name.
				pst1=conn.prepareStatement("Select HostName,(Select SiteName from sitemaster where siteID=inventorymaster.SiteID) from inventorymaster where SiteID=? and SystemID=?");
				pst2=conn.prepareStatement("Select if(sum(ProductCount) is null,0,sum(ProductCount)) from "+tableName+" where SiteID=? and SystemID=? and categoryID=1 and startdate >= ? and enddate <= ?");
				pst3=conn.prepareStatement("Select if(sum(ProductCount) is null,0,sum(ProductCount)) from "+tableName+" where SiteID=? and SystemID=? and categoryID=1 and categoryName=? and startdate >= ? and enddate <= ?");
				while(rs.next()) {	
					DomainsVector form = null;	
					String totalCount="0";
					String hostName="";
					String siteName="";
					pst1.setString(1, rs.getString(2));
					pst1.setString(2, rs.getString(1));
					rs1=pst1.executeQuery();
					 while(rs1.next()){
							hostName=rs1.getString(1);
							siteName=rs1.getString(2);
					 }rs1.close();
					pst2.setString(1, rs.getString(2));
					pst2.setString(2, rs.getString(1));
					pst2.setString(3, from);
					pst2.setString(4, to);
					rs1=pst2.executeQuery();
					 while(rs1.next()){
							totalCount=rs1.getString(1);
					 }rs1.close();
					 // Distinct category names are re-read for every system through the shared
					 // plain statement. The i-th name's count fills tempCount[i], so at most eight
					 // names fit.
					 rs1=st1.executeQuery("Select distinct CategoryName from "+tableName+" where categoryID=1");
					 int i=0;
					 String[] tempCount=new String[8];
					 while(rs1.next()){
						tempCount[i]="0";
						pst3.setString(1, rs.getString(2));
						pst3.setString(2, rs.getString(1));
						pst3.setString(3, rs1.getString(1));
						pst3.setString(4, from);
						pst3.setString(5, to);
						rs2=pst3.executeQuery();
						if(rs2.next()){
							tempCount[i]=rs2.getString(1);
						}rs2.close();
						i++;
					 }rs1.close();
					 // Picks the DomainsVector constructor by how many category counts were found;
					 // from four names onward, unused slots are padded with empty strings. With no
					 // names, form stays null and a null entry is added.
					 if(i==1){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0]);
					 }else if(i==2){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1]);
					 }else if(i==3){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2]);
					 }else if(i==4){						 
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2],tempCount[3],"","","");
					 }else if(i==5){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2],tempCount[3],tempCount[4],"","");
					 }else if(i==6){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2],tempCount[3],tempCount[4],tempCount[5],"");
					 }else if(i==7){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2],tempCount[3],tempCount[4],tempCount[5],tempCount[6]);
					 }else if(i==8){
						 form = new DomainsVector(siteName,hostName,totalCount,tempCount[0],tempCount[1],tempCount[2],tempCount[3],tempCount[4],tempCount[5],tempCount[6],tempCount[7]);
					 }	
					 v.add(form);
				}rs.close();
				pst.close();
				pst1.close();
				pst2.close();
				pst3.close();
				JSONArray jsonArray1   =   JSONArray.fromObject(v); 
				int jsonSize=totalSizeForGrid;
				if(jsonSize==0)
				{
					jsonSize=1;
				}
				String requestList="({total:"+jsonSize+",rows:"+jsonArray1+"})";							
				PrintWriter out=response.getWriter();								
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				out.print(requestList);
				out.flush();				
			}catch(Exception e){
				logger.error("***********************  I am in Catch block of Get_Alarms.java (logdetails) :: "+e.getMessage());
				if(!response.isCommitted()){
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				StackTraceElement[] stackTrace=null;
				stackTrace=e.getStackTrace();
				for (int i = 0; i < stackTrace.length; i++) {
					logger.error("---- "+stackTrace[i].toString());
				}
			}			
		}else if(request.getParameter("ForMyDashBoard")!=null){
			int count=0;			
			int startIndex = 0;
			int endIndex = 0;
			int totalSizeForGrid=0;
			String limitCondition = "";
			String siteID=request.getParameter("SiteID");
			String img="",mapusers="",DashboardName="";
			Vector vector=new Vector();
			DomainsVector form=null;
			// The grid total comes from the totalSize parameter, not from a count query. A missing
			// or non-numeric value throws into the outer catch.
			totalSizeForGrid=Integer.parseInt(request.getParameter("totalSize"));						
			if (request.getParameter("limit") != null){
				String start = request.getParameter("start").trim();
				String limit = request.getParameter("limit").trim();
				if(start!=null) startIndex = Integer.parseInt(start);
				if(limit!=null) endIndex = Integer.parseInt(limit);
				limitCondition = " limit "+startIndex+","+endIndex;
			}			
			// One ? per site id. Creation time is shown in the user's zone, or as "--" when the
			// stored value is the zero date.
			pst=conn.prepareStatement("select MappingID, DashboardName,refreshInterval,MappedUsers,if(DATE_FORMAT(CreatedTime,'%Y-%m-%d %H:%i:%s')='0000-00-00 00:00:00','--',DATE_FORMAT(convert_tz(CreatedTime,@@global.time_zone,'"+mysqlTimezone+"'),'%Y-%m-%d %H:%i:%s')),siteid from bsmuserdashboardmapping where siteID in ("+sapp.getQuestionMarks(siteID)+") and UserID="+(String)session.getAttribute("LOGGEDUSERID")+""+limitCondition);
			String[] dashboardSiteIDs=siteID.split(",");
			for(int i=0;i<dashboardSiteIDs.length;i++){
				pst.setString(i+1, dashboardSiteIDs[i]);
			}
			rs=pst.executeQuery();
			while(rs.next()){
				count=count+1;	
				// The icons call page functions with the mapping id, refresh interval and site id.
				img="<img src='configure_project.png' title='View Dashboard' style='height: 20px;cursor:pointer;' onclick='viewDashboard("+rs.getString(1)+","+rs.getString(3)+","+rs.getString(6)+")'/>";
				mapusers="<img src='requestStatus.png' title='Map Users' style='cursor:pointer;' onclick='mapDashboardUsers("+rs.getString(1)+","+rs.getString(6)+")'/>";
				// With more than one site, the dashboard name is prefixed by its site name, as in
				// "North --> Ops".
				if(siteID.split(",").length>1){
					DashboardName=new Sapphire().getSiteName(rs.getString(6),telantName)+" --> "+rs.getString(2);
				}else{
					DashboardName=rs.getString(2);
				}
				form = new DomainsVector(rs.getString(1),DashboardName,rs.getString(6),img,mapusers,rs.getString(5));  
				vector.add(form);
			}rs.close();
			JSONArray jsonArray1 = JSONArray.fromObject(vector); 
			int jsonSize=totalSizeForGrid;
			if(jsonSize==0){
				jsonSize=1;
			}
			String requestList="({total:"+jsonSize+",rows:"+jsonArray1+"})";							
			PrintWriter out=response.getWriter();								
			response.setCharacterEncoding("UTF-8");	
			response.setContentType("application/json");
			out.print(requestList);
			out.flush();
		} else if(request.getParameter("FaultListView")!=null){
			String type= request.getParameter("type");
			String fileName= request.getParameter("fileName");
			String colNames= request.getParameter("params");
			String pageType= request.getParameter("pageType");
			boolean isActualAlarms = false;
			if(request.getParameter("isActualAlarms")!=null){
				isActualAlarms = (request.getParameter("isActualAlarms").trim().equalsIgnoreCase("yes"));
			}
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DomainsVector form = null;
			Vector vector=new Vector();
			String query="";
			String ac_id="";
			String ac_alertid="";
			List paramsList = null;
			// Type 2 picks the list-view or popup acknowledged query by pageType. Otherwise
			// isActualAlarms picks the AC query, else the list-view or popup current-alarm query.
			// When nothing was stored, query stays empty and this branch writes no response.
			if(type.equals("2")){
				if(pageType!=null && pageType.equalsIgnoreCase("ListView")){
					if(session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY")!=null){
						query = (String) session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY");
						paramsList = (ArrayList)session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY_PARAMETERS");
					}
				} else {
					if(session.getAttribute("UNIQUE_RECENTACKALARMS_QUERY")!=null){
						query = (String) session.getAttribute("UNIQUE_RECENTACKALARMS_QUERY");
						paramsList = (ArrayList)session.getAttribute("UNIQUE_RECENTACKALARMS_QUERY_PARAMETERS");
					}	
				}
			} else {
				if(isActualAlarms){
					if(session.getAttribute("AC_RECENTALARMS_QUERY")!=null){
						query = (String) session.getAttribute("AC_RECENTALARMS_QUERY");
						paramsList = (ArrayList)session.getAttribute("AC_RECENTALARMS_QUERY_PARAMETERS");
					}	
				} else {
					if(pageType!=null && pageType.equalsIgnoreCase("ListView")){
						if(session.getAttribute("LISTVIEW_RECENTALARMS_QUERY")!=null){
					    	query = (String) session.getAttribute("LISTVIEW_RECENTALARMS_QUERY");
							paramsList = (ArrayList)session.getAttribute("LISTVIEW_RECENTALARMS_QUERY_PARAMETERS");
					    }
					} else {
						if(session.getAttribute("UNIQUE_RECENTALARMS_QUERY")!=null){
							query = (String) session.getAttribute("UNIQUE_RECENTALARMS_QUERY");
							paramsList = (ArrayList)session.getAttribute("UNIQUE_RECENTALARMS_QUERY_PARAMETERS");
						}
					}
				}
			}
			// Binds the saved list by position; it must be the list saved together with that same
			// query.
			if(!query.equals("")){				
				pst=conn.prepareStatement(query);
				if((type.equals("2") && pageType!=null && pageType.equalsIgnoreCase("ListView") && session.getAttribute("LISTVIEW_RECENTACKALARMS_QUERY")!=null) || 
						(isActualAlarms && session.getAttribute("AC_RECENTALARMS_QUERY")!=null) ||
							(!isActualAlarms && pageType!=null && pageType.equalsIgnoreCase("ListView") && session.getAttribute("LISTVIEW_RECENTALARMS_QUERY")!=null)){
					for(int i=0;i<paramsList.size();i++){
						pst.setObject(i+1, paramsList.get(i));
					}
				} else {
					for(int i=0;i<paramsList.size();i++){
						pst.setObject(i+1, paramsList.get(i));
					}
				}
				rs=pst.executeQuery();
				// Column positions follow the saved query's shape, as in the list view. Severity
				// names are translated, and 3 is labelled Critical.
				while(rs.next()){
					String severityName="";
					if(rs.getString(4).equalsIgnoreCase("1")){
						severityName=i18n.tr("Info");
					}
					if(rs.getString(4).equalsIgnoreCase("2")){
						severityName=i18n.tr("Warning");
					}
					if(rs.getString(4).equalsIgnoreCase("3")){
						severityName=i18n.tr("Critical");
					}
					String listType = i18n.tr("CurrentAlarms");			
					String ackMsg=rs.getString(1);
					String alertTime="";
					String time1=sdf.format(rs.getTimestamp(2));
					String ackMessage="";
					String alarmMessage="";
					String IpAddress = rs.getString("ipaddress");
					if(IpAddress == null){
						IpAddress = "--";
					}
					// Acknowledged rows swap roles as in the list view: ackMsg holds the alarm
					// text and message holds the acknowledgement.
					if(type.equals("2")){
						listType = i18n.tr("AcknowledgeAlarms");				
						String dependentAckResources="";
						ackMsg=rs.getString("AlertMessage");
						alertTime=sdf.format(rs.getTimestamp("TimePeriod"));
						dependentAckResources=rs.getString("DependentResourceStatus");
						ac_id=rs.getString("AC_ID");
						ac_alertid=rs.getString("AC_AlertID");
						if(rs.getString("pollID").equals("60") && dependentAckResources!=null && !dependentAckResources.equals("")){
							ackMsg+=" [ "+i18n.tr("Dependent Resources")+" : "+dependentAckResources+" ]";
						}
						ackMessage=ackMsg;
					}			
					String message = rs.getString(1);
					if(rs.getString("pollID").equals("60") && rs.getString(11)!=null && !rs.getString(11).equals("")){
						message+=" [ "+i18n.tr("Dependent Resources")+" : "+rs.getString(11)+" ]";
					}
					alarmMessage = message;
					String hostname=rs.getString(5);		
					// Type is read again from the raw parameter. The resolve duration is split
					// into days, hours, minutes and seconds as in the grids.
					if(request.getParameter("type").equals("2")){
						String msg=message;
						int days = (Integer.parseInt(rs.getString(12))/(86400));  
						int hours = (Integer.parseInt(rs.getString(12))/(3600)) % 24;  
						int mins = (Integer.parseInt(rs.getString(12))/60) % 60;
						int sec= Integer.parseInt(rs.getString(12)) % 60;
						String ResolveDuration = days+" "+i18n.tr("Day(s)")+" "+hours+" "+i18n.tr("Hour(s)")+" "+mins+" "+ i18n.tr("Minute(s)")+" "+sec+" "+i18n.tr("Second(s)");								
						// Export rows carry plain text with no icons or links, and IP "--" when
						// absent.
						form = new DomainsVector(rs.getString(6),hostname,ackMsg,msg,rs.getString(10),alertTime,time1,severityName,ResolveDuration,IpAddress);
					} else {						
						if(isActualAlarms){								
							// The AC export adds column 15, the alarm description.
							form = new DomainsVector(rs.getString(6),hostname,message,time1,severityName,rs.getString(15),"","","",IpAddress);
						} else {							
							form = new DomainsVector(rs.getString(6),hostname,message,time1,severityName,IpAddress);
						}
					}
					vector.add(form);
				}rs.close();
				pst.close();
				// The rows are saved under the key named in the redirect's data parameter, with
				// file name and column list passed through. The export servlet can then read them
				// from the same session.
				if(type.equals("2")){
					if(session.getAttribute("RECENT_ACK_ALARMS")!=null){
						session.removeAttribute("RECENT_ACK_ALARMS");          
					}
					session.setAttribute("RECENT_ACK_ALARMS", vector);
					response.sendRedirect("./ExtExportServlet?data=RECENT_ACK_ALARMS&filename="+fileName+"&columns="+colNames);
				} else {
					if(isActualAlarms){								
						if(session.getAttribute("AC_RECENT_ALARMS")!=null){
							session.removeAttribute("AC_RECENT_ALARMS");          
						}
						session.setAttribute("AC_RECENT_ALARMS", vector);
						response.sendRedirect("./ExtExportServlet?data=AC_RECENT_ALARMS&filename="+fileName+"&columns="+colNames);
					} else {				
						if(session.getAttribute("RECENT_ALARMS")!=null){
							session.removeAttribute("RECENT_ALARMS");          
						}
						session.setAttribute("RECENT_ALARMS", vector);
						response.sendRedirect("./ExtExportServlet?data=RECENT_ALARMS&filename="+fileName+"&columns="+colNames);
					}
				}
			}
		}		
	}catch (Exception e) {
		// Any exception not handled inside a branch ends here, including invalid sort input and
		// malformed make tokens. It is logged with its stack frames and answered with 500 when
		// nothing has been committed yet.
		logger.error("***********************  I am in Catch block of Get_Alarms.java :: "+e.getMessage());
		if(!response.isCommitted()){
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		StackTraceElement[] stackTrace=null;
		stackTrace=e.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			logger.error("---- "+stackTrace[i].toString());
		}
	}finally{
		// Closes the objects shared across branches. Statements used only inside a branch (pst2 to
		// pst5, ps, pstAckAlarm) are closed in that branch.
		try{
			if(pst!=null){
				pst.close();
			}
			if(pst1!=null){
				pst1.close();
			}
			if(st!=null){
				st.close();
			}
			if(st1!=null){
				st1.close();
			}
			if(st2!=null){
				st2.close();
			}
			if(rs!=null){
				rs.close();
			}
			if(conn!=null){
				conn.close();
			}
		}catch(Exception e){
			logger.error("*********************** In finally catch of Get_Alarms.java"+e.getMessage());
			StackTraceElement[] stackTrace=null;
			stackTrace=e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error("---- "+stackTrace[i].toString());
			}
		}
	}
}
}
