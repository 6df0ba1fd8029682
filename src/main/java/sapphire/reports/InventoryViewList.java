/*
 * Serves the inventory device grid: it reads filter, search, sort and paging parameters, builds
 * MySQL queries over inventorymaster joined to bsmrolebasedsystem_info for the logged-in user, and
 * answers with one page of rows as JSON or by redirecting to InventoryViewList.jsp. setColumnNames
 * decides the user's visible columns and writes INVENTORYVIEWCOLUMNLIST, DISPLAY_TAB_NAME and
 * INVENTORYVIEW_CONFIGID to the session. doPost reads all three and indexes the two arrays by
 * dynamic-column position, so setColumnNames has to run earlier in the same session. doPost also
 * leaves the built rows, an unpaged export query and its header line in the session for a later
 * Excel export. toSqlList turns comma lists taken from the request or session into quoted SQL IN
 * lists.
 */
package sapphire.reports;

import IMSPackage.connection;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.softwaremanagement.ITAMDAO;

/**
 * Holds no per-request state in fields; everything a request needs lives in doPost locals and the
 * HTTP session.
 */
public class InventoryViewList extends HttpServlet {	
	private static final long serialVersionUID = 1L;
	Log logger = LogFactory.getLog("teckno.log");

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// GET takes exactly the POST path, so the grid can pass its filters as query-string
		// parameters.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		Connection conn = null;
		Statement st = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		Statement st1 = null;
		Statement st2 = null;
		Statement st3 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		Vector vector = null;
		Vector vector_support = null;
		Vector vector_support1 = null;
		PreparedStatement pst = null;
		
		ITAMDAO itam = new ITAMDAO();
		try {
			getServletContext();
			// getSession(true) creates a session when none exists. Tenant, login, language and
			// site choice are all read from it, and the tenant name picks the database connection.
			HttpSession session = request.getSession(true);
			String telantName = (String) session.getAttribute("TELANTNAME");
			connection con = new connection();
			conn = con.getConnection(telantName);
			st = conn.createStatement();
			st1 = conn.createStatement();
			st2 = conn.createStatement();
			st3 = conn.createStatement();
			vector = new Vector();
			vector_support = new Vector();
			// Expires 0 keeps clients from caching the reply, because the rows depend on session
			// state as well as on the parameters.
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html; charset=UTF-8");
			
			String username = (String) session.getAttribute("login");
			// Translator for the session language. Every column label comparison below goes
			// through it, so it must be the same language that setColumnNames used when it
			// translated the stored labels.
			I18n i18n = Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
			String message_in = "";
			if (username == null) {
				username = "admin";
			}
			String search = request.getParameter("search");
			SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String siteid = null;
			String SubQuery = new String("");
			String CategoryID1 = new String("");
			String LocationID1 = new String("");
			String DomainName1 = new String("");
			String OSType1 = new String("");		
			String baselinerule = new String("");
			String Locationquery = "";
			// Root of the location tree used in every rootid join; it is 2 unless the request
			// names another.
			String rootlocation = "2";
			int start = 0, limit = 10,total = 0;
			String limitCondition = "";
			String excelQuery = "";
			String siteIDAll = null;
			Sapphire sap_obj = new Sapphire();
			Sapphire1 sap1_obj = new Sapphire1();
			boolean isVirtualProbe=false; 
			boolean virtualProbeOnly = false;

			if(request.getParameter("CategoryID")!=null) {
				CategoryID1 = request.getParameter("CategoryID");
			}
			if(request.getParameter("LocationID")!=null) {
				LocationID1 = request.getParameter("LocationID");
			}
			if(request.getParameter("DomainName")!=null) {
				DomainName1 = request.getParameter("DomainName");
			}
			if(request.getParameter("OSType")!=null) {
				OSType1=request.getParameter("OSType");
			}
			if (request.getParameter("baselinerules") != null) {
				baselinerule =request.getParameter("baselinerules");
			}	
			if (request.getParameter("rootlocation") != null) {
				// Parsing and re-formatting lets only an integer reach the SQL: " 3 " becomes "3",
				// and a non-numeric value throws NumberFormatException, which the outer catch
				// logs.
				rootlocation = String.valueOf(Integer.parseInt(request.getParameter("rootlocation").trim()));
			}
			// Site order of precedence: an explicit site parameter wins and is saved back to
			// SESSION_SITEID; otherwise the session value is reused; otherwise the user's default
			// site is computed and saved. For "All", siteIDAll holds a subquery of active sites
			// outside the getSiteAccess list rather than a plain ID.
			String site = request.getParameter("site");
			if (site == null) {
				if (session.getAttribute("SESSION_SITEID") != null) {
					siteid = (String) session.getAttribute("SESSION_SITEID");
					if(siteid.equalsIgnoreCase("All")) {
						siteIDAll = "SELECT SiteID FROM sitemaster where Status=1 and SiteID not in (" + new Sapphire().getSiteAccess((String)session.getAttribute("LOGGEDUSERID"),telantName) + ")";
					}else {
						siteIDAll = siteid;
					}
				}else {
					siteid = new Sapphire().getDefaultSelectedSiteFromSession((String)session.getAttribute("LOGGEDUSERID"),session, false);
					siteIDAll = siteid;
					session.setAttribute("SESSION_SITEID", siteid);	
				}
			}else {
				if(site.equalsIgnoreCase("All")) {
					siteIDAll = "SELECT SiteID FROM sitemaster where Status=1 and SiteID not in (" + new Sapphire().getSiteAccess((String)session.getAttribute("LOGGEDUSERID"),telantName) + ")";
					siteid = "All";
				}else {
					siteid = site;
					siteIDAll = siteid;
					isVirtualProbe = sap1_obj.isVirtualProbe(conn,siteid);
				}
				session.setAttribute("SESSION_SITEID",siteid);	
			}
			// Each filter is skipped when it is empty or "All"; otherwise it appends an AND clause
			// to SubQuery, which the page, count and export queries all share. For example
			// CategoryID=3,5 yields " and i.DeviceCategoryID in('3','5')".
			if(!(CategoryID1.trim().equalsIgnoreCase("All") || CategoryID1.trim().equalsIgnoreCase(""))) {
				SubQuery = " and i.DeviceCategoryID in(" + toSqlList(CategoryID1) + ")";
			}
			if(!(LocationID1.trim().equalsIgnoreCase("All") || 	LocationID1.trim().equalsIgnoreCase(""))) {
				// The chosen locations are widened to include their sub-locations. Locationquery
				// adds the l alias to the count query's FROM list, while the row queries already
				// left-join locationviewdetails as l.
				StringBuilder sb = itam.getSubLocationIDs(LocationID1,telantName);
				Locationquery = ",locationviewdetails l ";
				SubQuery = SubQuery+"and l.locationid in (" + sb.toString() + ") and l.systemid = i.systemid and l.siteid = i.siteid and l.rootid = " + rootlocation + " and i.managenode in (0,1)";
			}
			if(!(DomainName1.trim().equalsIgnoreCase("All") || DomainName1.trim().equalsIgnoreCase(""))) {
				SubQuery = SubQuery + " and i.DomainName in (" + toSqlList(DomainName1) + ")";
			}
			if(!(OSType1.trim().equalsIgnoreCase("All") || OSType1.trim().equalsIgnoreCase(""))) {
				SubQuery = SubQuery + " and i.OSType in (" + toSqlList(OSType1) + ")";
			}
		
			if(!(baselinerule.trim().equalsIgnoreCase("All") || baselinerule.trim().equalsIgnoreCase(""))) {
				String rulesiteID = "";					
				// Quotes are removed because the rule list is placed inside a single-quoted
				// procedure argument.
				String baselinerules = baselinerule.replace("'", "");
				// On a server install with one explicit site, rules are evaluated for that site
				// alone; otherwise they are evaluated for every active site.
				if(Sapphire.isServer && request.getParameter("site")!= null && !request.getParameter("site").equalsIgnoreCase("All")) {
					rulesiteID = " and siteID in(" + toSqlList(request.getParameter("site")) + ") ";
				}
				String ruleSubQuery = "";
				String ruleSystemID = "";
				rs = st.executeQuery("SELECT SiteID FROM sitemaster where Status=1" +rulesiteID);
				while(rs.next()){
					// One stored-procedure call per site returns the matching SystemIDs, and each
					// site adds its own OR branch so an ID matches only within its own site. With
					// sites 1 and 3 the result reads ( i.siteID =1 and i.SystemID in (...) ) or (
					// i.siteID =3 and i.SystemID in (...)).
					ruleSystemID = new Sapphire().getQueryData("call GetITRuleBasedSystemIDs(1,'"+baselinerules+"',"+rs.getString(1)+",1,@Result)",conn);
					if(ruleSubQuery.equals("")){
						ruleSubQuery = " ( i.siteID =" + rs.getString(1)+" and i.SystemID in ("+ruleSystemID+") ) ";
					}else{
						ruleSubQuery = ruleSubQuery + " or ( i.siteID =" + rs.getString(1)+" and i.SystemID in ("+ruleSystemID+")) ";
					}
				}
				rs.close();
				// The OR branches are wrapped in one pair of parentheses so they combine with the
				// earlier AND filters as a single condition.
				SubQuery = SubQuery+" and ("+ruleSubQuery+") ";
			}
			String loggedUserID =  (String) session.getAttribute("LOGGEDUSERID") ; 
			String TempSiteID=siteid;	
			
			if(TempSiteID.equalsIgnoreCase("All")){
				TempSiteID=sap_obj.getDefaultSelectedSite((String) session.getAttribute("LOGGEDUSERID"),telantName);
			}			
			String tempSite = "";
			// For "All", siteid is replaced by the list of sites the user may see, so it can feed
			// an IN list; otherwise an explicit site parameter overrides the session value.
			if(null != siteid && siteid.equalsIgnoreCase("All")){		
				siteid = new Sapphire().getAllSitesList(loggedUserID,true,telantName);
				isVirtualProbe = sap1_obj.isVirtualProbe(conn,siteid);
			}else{
				siteid = (site != null) ? site : siteid;
			}
			if(null != siteid &&  !siteid.equalsIgnoreCase("All")){
				tempSite = " and siteID in ("+siteid+")";
			}
			// Each site ID is quoted for the IN lists below; "1,4" becomes '1','4'.
			String siteList = toSqlList(siteid);
			// When the tenant has only virtual probes, the query block below is skipped and the
			// reply carries an empty row list with total 0.
			virtualProbeOnly = Sapphire.verifyIfOnlyVirtualProbe(telantName);				
			if (request.getParameter("start") != null) {
				start = Integer.parseInt(request.getParameter("start"));
			}

			if (request.getParameter("limit") != null) {
				limit = Integer.parseInt(request.getParameter("limit"));
			}
			// MySQL offset,count paging: start=20 and limit=10 give "limit 20,10", which is rows
			// 21 to 30 of the ordered result. A non-numeric value throws and ends in the catch
			// block.
			limitCondition = "limit " + start + "," + limit;
			String ColumnNames = "";
			int columnCount = 0;
			// The column list comes only from the session. If setColumnNames has not stored one,
			// no dynamic columns are added and each row carries just the host cell.
			if(session.getAttribute("INVENTORYVIEWCOLUMNLIST")!=null){
				ColumnNames = (String)session.getAttribute("INVENTORYVIEWCOLUMNLIST");	
			}
			
			// columnCount counts every comma-separated label, including the leading Hostname label
			// that setColumnNames always writes, and numberOfColumns adds one more. For
			// "Hostname,OS,Model": columnCount is 3, two dynamic columns are selected, and
			// numberOfColumns is 4.
			if(ColumnNames.trim().length()>0){
				if(ColumnNames.trim().split(",").length>0){
					columnCount=ColumnNames.trim().split(",").length;
				}
			}
			
			int numberOfColumns = columnCount + 1;
			String dynamicQuery = "";
			String dynamicExcelQuery = "";
			String [] arrColumns = ColumnNames.trim().split(",");
			
			// One sortable SQL expression per recognised dynamic column, added in the same order
			// as the select list, so the sort lookup below can map a grid position to an
			// expression.
			List<String> columnDBArray = new ArrayList<String>();
			
			// By default the newest-discovered devices come first.
			String orderby = " order by DiscoveredTime desc ";
			String excelCOlumnNames = i18n.tr("Host Name");
			// Each label is compared with its translated name. A match appends one expression to
			// the screen query and one to the export query, one export header and one sort
			// expression. A label that matches nothing, such as the leading Hostname, adds
			// nothing.
			for(int i=1;i<=columnCount;i++){
				if(arrColumns[i-1].equals(i18n.tr("OS"))){
					excelCOlumnNames += ","+i18n.tr("OS");
					dynamicExcelQuery = dynamicExcelQuery + ",i.ostype as 'OSType' ";
					// The screen value packs "text|@@|image": the OS name or --, then the device
					// type image, else the category icon, else --. The row loop splits on |@@| to
					// build the icon cell.
					dynamicQuery = dynamicQuery+",concat(ifnull(i.ostype,'--'),'|@@|',if(d.imagename is null,if( dcat.DeviceCategoryIcon is null, '--', dcat.DeviceCategoryIcon),d.imagename)) as 'OSType' ";
					columnDBArray.add("i.ostype");
				}else if(arrColumns[i-1].equals(i18n.tr("Processor"))){
					excelCOlumnNames += ","+i18n.tr("Processor");
					dynamicExcelQuery = dynamicExcelQuery + ",if(p.name is null,'--',group_concat(distinct p.name separator ',')) as 'Processor' ";
					dynamicQuery = dynamicQuery+",if(p.name is null,'--',group_concat(distinct p.name separator ',')) as 'Processor' ";
					columnDBArray.add("p.name");
				}else if(arrColumns[i-1].equals(i18n.tr("Model"))){
					excelCOlumnNames += ","+i18n.tr("Model");
					dynamicExcelQuery = dynamicExcelQuery+ ",IFnull(c.Model,'--') as 'Model' ";
					dynamicQuery = dynamicQuery+ ",IFnull(c.Model,'--') as 'Model' ";
					columnDBArray.add("c.Model");
				}else if(arrColumns[i-1].equals(i18n.tr("Hard Disk(GB)"))){
					excelCOlumnNames += ","+i18n.tr("Hard Disk(GB)");				
					// Size in GB summed over all of the system's disk drives: collection type 4
					// divides by 10^9 and other types divide by 2^30. A 500107862016-byte disk
					// shows 500.11 for type 4 and 465.76 otherwise.
					dynamicExcelQuery =  dynamicExcelQuery+",IFNULL((SELECT IF(i.DataCollectionType=4,(ROUND(sum(IFNULL(dd.Size,0))/1000000000, 2)),(ROUND(sum(IFNULL(dd.Size,0))/1073741824, 2))) FROM diskdrive dd WHERE dd.siteID=i.siteID AND dd.systemID=i.systemID),'--') AS 'Size' ";
					dynamicQuery =  dynamicQuery+",IFNULL((SELECT IF(i.DataCollectionType=4,(ROUND(sum(IFNULL(dd.Size,0))/1000000000, 2)),(ROUND(sum(IFNULL(dd.Size,0))/1073741824, 2))) FROM diskdrive dd WHERE dd.siteID=i.siteID AND dd.systemID=i.systemID),'--') AS 'Size' ";
					// The sort form uses '0' in place of '--' and adds 0, so MySQL compares the
					// values as numbers and not as text.
					columnDBArray.add("IFNULL((SELECT IF(i.DataCollectionType=4,(ROUND(sum(IFNULL(dd.Size,0))/1000000000, 2)),(ROUND(sum(IFNULL(dd.Size,0))/1073741824, 2))) FROM diskdrive dd WHERE dd.siteID=i.siteID AND dd.systemID=i.systemID),'0')+0");
				}else if(arrColumns[i-1].equals(i18n.tr("RAM (MB)"))){
					excelCOlumnNames += ","+i18n.tr("RAM (MB)");
					// Each memory module is rounded up to whole MB before summing; an
					// 8589934592-byte module counts as 8192.
					dynamicExcelQuery =  dynamicExcelQuery+",IFNULL((SELECT SUM(CEIL(IFNULL(pm.Capacity,0)/1048576)) FROM PhysicalMemory pm WHERE pm.siteID=i.siteID AND pm.systemID=i.systemID),'--') AS 'Capacity' ";
					dynamicQuery =  dynamicQuery+",IFNULL((SELECT SUM(CEIL(IFNULL(pm.Capacity,0)/1048576)) FROM PhysicalMemory pm WHERE pm.siteID=i.siteID AND pm.systemID=i.systemID),'--') AS 'Capacity' ";
					columnDBArray.add("IFNULL((SELECT SUM(CEIL(IFNULL(pm.Capacity,0)/1048576)) FROM PhysicalMemory pm WHERE pm.siteID=i.siteID AND pm.systemID=i.systemID),'0')+0");
				}else if(arrColumns[i-1].equals(i18n.tr("Status"))){	
					excelCOlumnNames += ","+i18n.tr("Status");
					// The export form writes translated status text directly. The screen form
					// keeps English text plus an icon name so the row loop can translate the text
					// for the tooltip. A dead-node flag wins over systemstatus; 1 means up, 0
					// means down, and anything else is Unknown.
					dynamicExcelQuery =  dynamicExcelQuery+",if(pcd.isnodedead = 1 , '"+i18n.tr("Zombie device")+"', if(i.systemstatus = 1,'"+i18n.tr("Device is currently up")+"',if(i.systemstatus = 0,'"+i18n.tr("Device is currently down")+"','"+i18n.tr("Unknown")+"') )) as 'Status' ";					
					dynamicQuery =  dynamicQuery+",concat(if(pcd.isnodedead = 1 , 'Zombie device', if(i.systemstatus = 1,'Device is currently up',if(i.systemstatus = 0,'Device is currently down','Unknown') )),'|@@|', if(pcd.isnodedead = 1 , 'gray_dot.gif' ,if(i.systemstatus = 1,'green_dot.gif', if(i.systemstatus = 0,'red_dot.gif','notavailable.gif')))) as 'Status' ";
					columnDBArray.add("Status");
				}else if(arrColumns[i-1].replace("&nbsp;", " ").equals(i18n.tr("Logged&nbsp;in&nbsp;Users".replace("&nbsp;", " ")))){
					excelCOlumnNames += ","+i18n.tr("Logged in Users");				
					dynamicExcelQuery = dynamicExcelQuery+ ",if (c.userName is null ,'--',group_concat(distinct c.UserName separator ',') ) as 'Logged in Users' ";
					dynamicQuery = dynamicQuery+ ",if (c.userName is null ,'--',group_concat(distinct c.UserName separator ',') ) as 'Logged in Users' ";
					columnDBArray.add("c.UserName");
				}else if(arrColumns[i-1].replace("&nbsp;", " ").equals(i18n.tr("Processor&nbsp;Type".replace("&nbsp;", " ")))){
					excelCOlumnNames += ","+i18n.tr("Processor Type");	
					dynamicExcelQuery = dynamicExcelQuery+",if (p.addresswidth is null ,'--',concat(p.addresswidth,' bit') ) as 'Processor Type' ";
					dynamicQuery = dynamicQuery+",if (p.addresswidth is null ,'--',concat(p.addresswidth,' bit') ) as 'Processor Type' ";			
					columnDBArray.add("p.addresswidth");
				}
				else if(arrColumns[i-1].replace("&nbsp;", " ").equals(i18n.tr("BIOS&nbsp;Serial&nbsp;Number".replace("&nbsp;", " ")))){
					excelCOlumnNames += ","+i18n.tr("BIOS Serial Number");	
					dynamicExcelQuery = dynamicExcelQuery+ ",ifnull(if(i.BIOSSerialNo='','--',i.BIOSSerialNo), '--') as 'BIOS Serial Number' ";
					dynamicQuery = dynamicQuery+ ",ifnull(if(i.BIOSSerialNo='','--',i.BIOSSerialNo), '--') as 'BIOS Serial Number' ";			
					columnDBArray.add("i.BIOSSerialNo");
				}
				else if(arrColumns[i-1].replace("&nbsp;", " ").equals(i18n.tr("Device Category"))){
					excelCOlumnNames += ","+i18n.tr("Device Category");	
					dynamicExcelQuery = dynamicExcelQuery + ",(select ifnull(group_concat(dcm.Devicecategoryname separator ',<br>'),'--') from devicecategorymaster dcm where i.devicecategoryid=dcm.devicecategoryid and dcm.devicecategoryid in (select devicecategoryid from devicecategorymaster where devicecategoryid<>-1)) as 'Device_Category' ";
					// Unlike the export form, the screen form leaves a missing category as NULL;
					// the row loop then shows it as --.
					dynamicQuery = dynamicQuery + ",(select group_concat(dcm.Devicecategoryname separator ',<br>') from devicecategorymaster dcm where i.devicecategoryid=dcm.devicecategoryid and dcm.devicecategoryid in (select devicecategoryid from devicecategorymaster where devicecategoryid<>-1)) as 'Device_Category' ";
					columnDBArray.add("Device_Category");
				}
			}
			// Grid sort keys by position: SNo and title sort by host name. From who onward,
			// position n maps to columnDBArray entry n-2, so who is the first dynamic column and
			// when is the second. A key beyond the recognised columns makes get throw into the
			// catch block.
			String columnIndexArray[] = { "SNo", "title", "who", "when", "id",
					"id1", "id2", "os", "app", "ip", "disTime", "picName",
					"dataCollType", "systemStatus", "dataCollectionStatus",
					"configPoll" };
			String sortStr = "";
			if (request.getParameter("sort") != null) {
				String sort = request.getParameter("sort");
				for (int i = 0; i < columnIndexArray.length; i++) {
					if (columnIndexArray[i].equalsIgnoreCase(sort)) {
						 if (i < 2) {
							sortStr = "i.HostName";
						}else{
							sortStr = columnDBArray.get(i-2).toString();
						}
						break;
					}
				}
				// only a known sort direction goes into the SQL
				String dir = "desc".equalsIgnoreCase(request.getParameter("dir")) ? "desc" : "asc";
				orderby = " order by " + sortStr + " " + dir + " ";
			}
					
			if (virtualProbeOnly == false) {  

				// A search equal to the translated Host/IP Address placeholder counts as no
				// search. The redirect below sends that placeholder when no search was given.
				if (search != null && !search.equalsIgnoreCase(i18n.tr("Host/IP Address"))) {
					// escape the search text before it is placed inside the SQL string literals
					String searchText = search.replace("\\", "\\\\").replace("'", "''");
					// The export query uses the same joins and filters but no paging, adds the
					// site name from sitemaster and uses the export column forms. It is only
					// stored in the session and is not run here.
					excelQuery = "SELECT distinct HostName "+ dynamicExcelQuery+",sitename as sitename  FROM inventorymaster i " +
					"INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID=" + loggedUserID + " " +
					"AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" " +
					"left join devicetypes d on d.DeviceID = i.DeviceID " +
					"left join processor p on i.siteid = p.siteid and  i.systemid = p.systemid " +
					"left join computersystem c on i.siteid = c.siteid and  i.systemid = c.systemid " +
					"left Join PingCollectionDetails pcd on i.siteid = pcd.siteid and  i.SystemID = pcd.Systemid " +
					"left join devicecategorymaster dcat on dcat.devicecategoryid = i.devicecategoryid "+
					"left join locationviewdetails l on l.systemid = i.systemid and l.siteid = i.siteid and l.type = 0 AND l.rootID="+rootlocation+" "+
					"inner join sitemaster sm on i.siteid=sm.siteid " +
					 					" WHERE ManageNode=1 "+
					"and i.siteID in (" + siteList + ") " +
					"and  ( i.HostName like '%" + searchText + "%' " +
					"or IPAddress like '%" + searchText + "%' ) " + SubQuery + " group by i.siteid,i.systemid " + orderby;
					
					// Page query: the four fixed columns HostName, SiteID, SystemID and IPAddress,
					// then the dynamic columns. The group by gives one row per site and system,
					// and the group_concat columns rely on it.
					rs = st .executeQuery("SELECT distinct HostName, i.SiteID, i.SystemID, IPAddress "+dynamicQuery+" FROM inventorymaster i "
															+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID="+ loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" "
															+ "left join devicetypes d on d.DeviceID = i.DeviceID "
															+ "left join processor p on i.siteid = p.siteid and  i.systemid = p.systemid "
															+ "left join computersystem c on i.siteid = c.siteid and  i.systemid = c.systemid "
															+ "left Join PingCollectionDetails pcd on i.siteid = pcd.siteid and  i.SystemID = pcd.Systemid "
															+ "left join devicecategorymaster dcat on dcat.devicecategoryid = i.devicecategoryid "
															+ "left join locationviewdetails l on l.systemid = i.systemid and l.siteid = i.siteid and l.type = 0 AND l.rootID="+rootlocation
															+ " WHERE ManageNode=1 and i.siteID in ("+ siteList+ ") "
															+ " and ( i.HostName like '%" + searchText + "%' "
															+ "or IPAddress like '%" + searchText + "%' ) "
															+ SubQuery + " group by i.siteid,i.systemid " + orderby + limitCondition);

					// Total for the pager: counts distinct host, site, system and IP rows under
					// the same filters, without the paging limit and without the joins that only
					// the dynamic columns need.
					pst1 = conn.prepareStatement("select count(*) from " + "( SELECT distinct HostName, i.SiteID, i.SystemID, IPAddress "
															+ "FROM inventorymaster i "
															+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID="+ loggedUserID+ " "
															+ "AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" "
															+ Locationquery
															+ " where  ManageNode=1 and i.siteID in ("+ siteList+ ") "
															+ "and ( i.HostName like '%" + searchText + "%' "
															+ "or IPAddress like '%" + searchText + "%' ) "
															+ SubQuery + " order by DiscoveredTime desc ) tmp");

				} else {
					excelQuery = "SELECT distinct HostName "+ dynamicExcelQuery+",sitename as sitename  FROM inventorymaster i "+
					"INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID=" + loggedUserID + " " +
					"AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" " +
					"left join devicetypes d on d.DeviceID = i.DeviceID " +
					"left join processor p on i.siteid = p.siteid and  i.systemid = p.systemid " +
					"left join computersystem c on i.siteid = c.siteid and  i.systemid = c.systemid " +
					"left Join PingCollectionDetails pcd on i.siteid = pcd.siteid and  i.SystemID = pcd.Systemid " +
					"left join devicecategorymaster dcat on dcat.devicecategoryid = i.devicecategoryid "+
					"left join locationviewdetails l on l.systemid = i.systemid and l.siteid = i.siteid and l.type = 0 AND l.rootID="+rootlocation+" "+
					"inner join sitemaster sm on i.siteid=sm.siteid " +
					" WHERE  ManageNode=1 and i.siteID in (" + siteList + ") " + SubQuery + " group by i.siteid,i.systemid " + orderby;

					rs = st .executeQuery("SELECT distinct HostName, i.SiteID, i.SystemID, IPAddress "+ dynamicQuery
															+ " FROM inventorymaster i "
															+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID="+ loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" "
															+ "left join devicetypes d on d.DeviceID = i.DeviceID "+"left join processor p on i.siteid = p.siteid and  i.systemid = p.systemid "
															+ "left join computersystem c on i.siteid = c.siteid and  i.systemid = c.systemid "
															+ "left Join PingCollectionDetails pcd on i.siteid = pcd.siteid and  i.SystemID = pcd.Systemid "
															+ "left join devicecategorymaster dcat on dcat.devicecategoryid = i.devicecategoryid "
															+ "left join locationviewdetails l on l.systemid = i.systemid and l.siteid = i.siteid and l.type = 0 AND l.rootID="+rootlocation
															+ " WHERE  ManageNode=1 and i.siteID in ("+ siteList+ ") "
															+ SubQuery + " group by i.siteid,i.systemid " + orderby+ limitCondition);

					pst1 = conn.prepareStatement("select count(*) from " + "( SELECT distinct HostName, i.SiteID, i.SystemID, IPAddress "
																+ "FROM inventorymaster i "
																+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID="+ loggedUserID+ " "
																+ "AND brsi.custompoller = 2 AND brsi.rootid = "+rootlocation+" "
																+ Locationquery
																+ " where  ManageNode=1 and i.siteID in ("+ siteList+ ") "
																+ SubQuery + " order by DiscoveredTime desc ) tmp");
				}

				// The previous page's rows are dropped from the session before the new list is
				// stored.
				Vector checking = (Vector) session.getAttribute("INVENTORYVIEWLIST");
				if (checking != null) {
					session.removeAttribute("INVENTORYVIEWLIST");
				}
				// Per-column arrays written by setColumnNames; index i matches the i-th dynamic
				// column.
				String InventoryViewConfigID[] = (String[]) session.getAttribute("INVENTORYVIEW_CONFIGID");
				String InventoryViewConfigID1[] = (String[]) session.getAttribute("DISPLAY_TAB_NAME");

				// The count query returns a single row, so total ends up holding its value.
				rs1 =  pst1.executeQuery();
				while (rs1.next()) {
					total = rs1.getInt(1);
				}
				rs1.close();
				pst1.close();

				// Column names from the metadata show which dynamic columns hold packed
				// text|@@|image values.
				ResultSetMetaData RSMD = rs.getMetaData(); 

				while (rs.next()) {
					DomainsVector form = null;
					// One slot per label; the loop fills indices 0 to columnCount-2, one per
					// dynamic column.
					String arrRs2[] = new String[(columnCount)];
					for (int i = 0; i < columnCount - 1; i++) {
						// dynamic columns follow HostName, SiteID, SystemID and IPAddress
						int rsColumnCount = 6+i-1;
						// OSType and Status cells hold "text|@@|image"; when there is no second
						// part, the image falls back to Unknown_small.png.
						if (RSMD.getColumnName(rsColumnCount).equalsIgnoreCase("OSType") || RSMD.getColumnName(rsColumnCount).equalsIgnoreCase("Status")) {
							String FileName = "Unknown_small.png";
							String str[] = rs.getString(rsColumnCount).split("\\|@@\\|");
							if(str.length==2){
								FileName = rs.getString(rsColumnCount).split("\\|@@\\|")[1];
							}
							
							//row padding required only for OsType
							String space="";
							if(!(RSMD.getColumnName(rsColumnCount).equalsIgnoreCase("Status"))) {
								// OS cells get one &nbsp; per character of the column's display
								// name, both before the icon and, for config 386, between the icon
								// and the text.
								for(int ii = 0; ii < InventoryViewConfigID1[i].length(); ii++) {
									space = space + "&nbsp;";
								}
							}
								
							String title = rs.getString(rsColumnCount).split("\\|@@\\|")[0];	
							// The image must exist under the WAR path; if it does not, the cell is
							// rebuilt with notavailable.gif and the text Unknown.
							String strFileName=new Sapphire().getWARFilePath();
							strFileName=strFileName+"\\"+FileName;	
							
							// Only the three English status texts are translated for the tooltip;
							// any other title, such as an OS name, is shown as stored.
							message_in = title;
							if (title != null && title.equalsIgnoreCase("Zombie device")) {
								message_in = i18n.tr("Zombie device");
							} else if (title != null && title.equalsIgnoreCase("Device is currently up")) {
								message_in = i18n.tr("Device is currently up");
							} else if (title != null && title.equalsIgnoreCase("Device is currently down")) {
								message_in = i18n.tr("Device is currently down");
							}
							
							// Config ID 386 places the text inline after the icon; every other
							// column puts |&&| between the HTML and the plain text.
							if(title !=null && InventoryViewConfigID[i].equals("386")){
								arrRs2[i] = space+"<img src='" + FileName + "' title='"+message_in+"'"        + " border='0' />"+space+ title;
							}else{
								arrRs2[i] = space+"<img src='" + FileName + "' title='"+message_in+"'"        + " border='0' />|&&|" + title;	
							}
							
							File f1 = new File(strFileName);	
							boolean exits = f1.exists();
							if(exits==false){
								arrRs2[i] = null;
							}
							if (arrRs2[i] == null) {
								message_in = i18n.tr("Unknown");
								arrRs2[i] = space+"<img src='notavailable.gif' title='"+message_in+"' class='domians'   " + " border='0' />|&&|Unknown";	
							}
						} else {							
							// Plain columns are copied as they are, with NULL shown as --.
							if (rs.getString(rsColumnCount) != null) {								
								arrRs2[i] = rs.getString(rsColumnCount);
							} else {
								arrRs2[i] = "--";

							}
						}
					}
					
					String siteName = "";
					// On a server install, the host tooltip puts the site name in front of the IP
					// address; elsewhere it shows the IP alone.
					if(Sapphire.isServer){
						siteName = new Sapphire().getSiteName(rs.getString(2),telantName) +" --> "+ rs.getString(4);							
					}else{
						siteName = rs.getString(4);							
					}					
					// The host cell is a clickable span leading to the details page for this site
					// and system, followed by |&&| and the bare host name.
					String HostName= "<span style='cursor:pointer' title='"+siteName+"' onclick='javascript:window.location.href=\"InventoryDetails.jsp?siteid="+rs.getString(2)+"&systemid="+rs.getString(3)+"\"'>"+rs.getString(1)+"</span>"+"|&&|"+rs.getString(1)+"";
					// The constructor is chosen by numberOfColumns; the branch for N passes the
					// host name, site ID, host HTML and arrRs2[0] through arrRs2[N-2]. The longer
					// forms pad their trailing arguments with empty strings.
					if (numberOfColumns == 1) {

						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName);
					}else if (numberOfColumns == 2) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]);
					} else if (numberOfColumns == 3) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1]);
					} else if (numberOfColumns == 4) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2]);
					} else if (numberOfColumns == 5) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3]);
					} else if (numberOfColumns == 6) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4]);
					} else if (numberOfColumns == 7) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5]);
					} else if (numberOfColumns == 8) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5], arrRs2[6]);
					} else if (numberOfColumns == 9) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5], arrRs2[6], arrRs2[7]);
					} else if (numberOfColumns == 10) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5], arrRs2[6], arrRs2[7], arrRs2[8]);
					} else if (numberOfColumns == 11) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5], arrRs2[6], arrRs2[7], arrRs2[8],
								arrRs2[9], "", "", "", "", "", "");
					} else if (numberOfColumns == 12) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0],
								arrRs2[1], arrRs2[2], arrRs2[3], arrRs2[4],
								arrRs2[5], arrRs2[6], arrRs2[7], arrRs2[8],
								arrRs2[9], arrRs2[10], "", "", "", "", "");
					} else if (numberOfColumns == 13) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11], "",
								"", "", "");
					} else if (numberOfColumns == 14) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11],
								arrRs2[12], "", "", "", "");
					} else if (numberOfColumns == 15) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11],
								arrRs2[12], arrRs2[13], "", "", "", "");
					} else if (numberOfColumns == 16) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11],
								arrRs2[12], arrRs2[13], arrRs2[14], "", "");
					} else if (numberOfColumns == 17) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11],
								arrRs2[12], arrRs2[13], arrRs2[14], arrRs2[15],
								"", "");
					} else if (numberOfColumns == 18) {
						form = new DomainsVector(rs.getString(1), rs.getString(2), HostName, arrRs2[0]
								.trim(), arrRs2[1], arrRs2[2], arrRs2[3],
								arrRs2[4], arrRs2[5], arrRs2[6], arrRs2[7],
								arrRs2[8], arrRs2[9], arrRs2[10], arrRs2[11],
								arrRs2[12], arrRs2[13], arrRs2[14], arrRs2[15],
								arrRs2[16], "");
					}
					vector.add(form);
				}
				rs.close();
			}
			// The row list is stored even when the queries were skipped, so after this request the
			// session holds only this request's rows, possibly none.
			session.setAttribute("INVENTORYVIEWLIST", vector);
			if (session.getAttribute("SUMMARY_EXCEL_QUERY") != null) {
				session.removeAttribute("SUMMARY_EXCEL_QUERY");
			}
			// Export query and header line for the Excel download; the query is empty when the
			// tenant has only virtual probes.
			session.setAttribute("SUMMARY_EXCEL_QUERY", excelQuery);	
			if (session.getAttribute("SUMMARY_EXCEL_COLUMNS") != null) {
				session.removeAttribute("SUMMARY_EXCEL_COLUMNS");
			}
			session.setAttribute("SUMMARY_EXCEL_COLUMNS", excelCOlumnNames);
			
			
			
			// json-lib turns each DomainsVector into a JSON object. The body is wrapped as
			// ({total:N,rows:[...]}), where total is the unpaged count, not the page size.
			JSONArray jsonArray = JSONArray.fromObject(vector);
			int jsonSize = total;
			if (jsonSize == 0) {
				jsonSize = 1;
			}
			String requestList = "({total:" + total + ",rows:" + jsonArray + "})";

			// getjsonobject asks for a direct JSON reply. Without it the request redirects to the
			// JSP and carries the filters along, and a missing search is sent as the placeholder
			// text.
			if (null == search) {
				if (request.getParameter("getjsonobject") != null) {
					PrintWriter out = response.getWriter();
					out.write(requestList);
					out.flush();
				} else {
					response.sendRedirect(request.getContextPath()
							+ "/InventoryViewList.jsp?search="
							+ "Host/IP Address" + "&site=" + siteid+"&CategoryID="+URLEncoder.encode(CategoryID1)+"&LocationID="+URLEncoder.encode(LocationID1)+"&DomainName="+URLEncoder.encode(DomainName1)+"&OSType="+URLEncoder.encode(OSType1)+"&baselinerules="+baselinerule+"&rootlocation="+rootlocation);			
				}
			} else {
				if (request.getParameter("getjsonobject") != null) {
					PrintWriter out = response.getWriter();
					out.write(requestList);
					out.flush();
				} else {
					response.sendRedirect(request.getContextPath()
							+ "/InventoryViewList.jsp?search="
							+ URLEncoder.encode(search) + "&site=" + siteid+"&CategoryID="+URLEncoder.encode(CategoryID1)+"&LocationID="+URLEncoder.encode(LocationID1)+"&DomainName="+URLEncoder.encode(DomainName1)+"&OSType="+URLEncoder.encode(OSType1)+"&baselinerules="+baselinerule+"&rootlocation="+rootlocation);			
				}
			}
		} catch (Exception e) {
			// Failures are only logged, first the message and then each stack frame; nothing is
			// written to the response.
			e.printStackTrace();
			StackTraceElement stackTrace[] = null;
			stackTrace = e.getStackTrace();
			logger.error("In InventoryViewList.java :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" -- " + stackTrace[i].toString());
			}

		} finally {
			// Under JDBC, closing a Statement also closes its current ResultSet. Errors raised
			// while closing are swallowed.
			try {
				if (st != null)
					st.close();
				if (st1 != null)
					st1.close();
				if (st2 != null)
					st2.close();
				if (st3 != null)
					st3.close();
				if (pst != null)
					pst.close();
				if (pst1 != null)
					pst1.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Builds a quoted SQL IN list from a comma list: each item is trimmed, one matching pair of
	 * surrounding single or double quotes is removed, backslashes and single quotes are doubled,
	 * and the item is wrapped in single quotes. "1,'2', x" becomes '1','2','x'; an empty string
	 * gives ''; null gives null.
	 */
	private static String toSqlList(String list) {
		if (list == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String item : list.split(",")) {
			String value = item.trim();
			if (value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\"")))) {
				value = value.substring(1, value.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append('\'').append(value.replace("\\", "\\\\").replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	/**
	 * Decides which inventory columns the user sees and publishes them to the session for doPost.
	 * Its finally block closes the connection it is given, so a caller must not use that
	 * connection afterwards.
	 */
	public void setColumnNames(HttpSession session,Connection conn){
		PreparedStatement pstmt = null;
		ResultSet rs=null,rs1=null;
		PreparedStatement pstmt1=null;
		
		I18n i18n = Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
		try{
			String username = (String) session.getAttribute("login");
			if (username == null) {
				username = "admin";
			}
			// NOVALUES stands for a user with no saved column choice.
			String ColumnName = "NOVALUES",InventoryViewID1="";
			pstmt = conn.prepareStatement("SELECT InvColLookup FROM servicereqmaster_lookup where UserName=?");
			pstmt.setString(1,username);
			rs = pstmt.executeQuery();
			if(rs.next()){
				ColumnName = rs.getString(1);
			}
			rs.close();
			pstmt.close();	
			// Visible views at inventory level 210, in weightage order. Each ID is prefixed with a
			// comma, e.g. ",5,7", so the string can follow HOSTNAME directly.
			pstmt = conn.prepareStatement("select ivm.InventoryViewID from inventoryviewmaster ivm,inventoryviewmapper ivmap where ivmap.InventoryViewID = ivm.InventoryViewID and ivmap.IsVisible = 1 and ivm.InventoryLevel=210 order by ivm.weightage asc");
			rs = pstmt.executeQuery();
			while(rs.next()) {
				InventoryViewID1=InventoryViewID1+","+rs.getString(1);
			}
			rs.close();
			pstmt.close();
				
			
			// With no saved choice, the default becomes HOSTNAME followed by every visible view,
			// e.g. "HOSTNAME,5,7".
			if(ColumnName.trim().equalsIgnoreCase("") || ColumnName.trim().equalsIgnoreCase("NOVALUES")) {
				ColumnName = "HOSTNAME"+InventoryViewID1;
			}
			
			// HOSTNAME stands for view ID 0, so "HOSTNAME,5,7" becomes "0,5,7".
			if(ColumnName.contains("HOSTNAME")) {
				ColumnName = ColumnName.replace("HOSTNAME,", "0,");
				ColumnName = ColumnName.replace("HOSTNAME", "0");
			}			
			
			String values="";
			String orderBy="";
			// Quoting each ID for FIELD keeps the views in the user's order: "0,5,7" gives ORDER
			// BY FIELD(ivm.InventoryViewID, '0', '5', '7').
			if (ColumnName.length() > 0) {
				String[] splitValues = ColumnName.split(",");
				for(int i=0;i<splitValues.length;i++) {
					if(values.equals("")) {
						values = "'"+splitValues[i]+"'";
					}else {
						values = values+", '"+splitValues[i]+"'";
					}
				}
			}
			if(!values.equals("")) {
				orderBy = "ORDER BY FIELD(ivm.InventoryViewID, "+values+")";
			}
			
			// find_in_set against the whole bound ID string picks the listed views, and the FIELD
			// clause keeps their order.
			pstmt = conn.prepareStatement("select ivm.InventoryViewID,ivm.PredictingQuery from inventoryviewmaster ivm,inventoryviewmapper ivmap where ivmap.InventoryViewID = ivm.InventoryViewID and ivm.InventoryLevel=210 and find_in_set(ivm.InventoryViewID, ?) "+orderBy);
			pstmt.setString(1,ColumnName);
			rs = pstmt.executeQuery();
			String InventoryViewID = "";
			int columnCount = 0;
			int j=0;
			
			values = "";
			while(rs.next()) {
				// Each view's PredictingQuery is stored SQL run as is. Every result row whose
				// first value is 1 appends the view's ID and counts one column, and a view with no
				// such row is left out.
				pstmt1 = conn.prepareStatement(rs.getString(2));
				rs1 =  pstmt1.executeQuery();
				while(rs1.next()) {
					if(rs1.getString(1).equalsIgnoreCase("1")) {
						if(InventoryViewID.equalsIgnoreCase("")) {
							InventoryViewID=rs.getString(1);
							values="'"+rs.getString(1)+"'";
						}else {
							InventoryViewID=InventoryViewID+","+rs.getString(1);
							values=values+",'"+rs.getString(1)+"'";
						}
						columnCount++;
					}
				}
				rs1.close();
				pstmt1.close();
			}
			rs.close();
			pstmt.close();
			
			// The display names are fetched in the order of the views that were kept.
			orderBy = " ORDER BY FIELD(InventoryViewID, "+values+")";
			
			// The label list always starts with the translated Hostname; doPost counts it as a
			// column and matches the rest against its known labels.
			String ColumnNames = i18n.tr("Hostname");
			// Both arrays are sized by the count of kept views and filled in the same row order as
			// the labels, so index j lines up with the j-th label after Hostname.
			String InventoryViewConfigID[] = new String[columnCount];
			String InventoryViewConfigID1[] = new String[columnCount];
			if(!InventoryViewID.equalsIgnoreCase("")) {
				pstmt = conn.prepareStatement("Select DisplayTabName,InventoryViewConfigID from inventoryviewdetails where find_in_set(InventoryViewID, ?) "+orderBy);
				pstmt.setString(1,InventoryViewID);
				rs = pstmt.executeQuery();
				j=0;
				while(rs.next()) {
					ColumnNames = ColumnNames + ","+i18n.tr(rs.getString(1));	
					InventoryViewConfigID[j] = rs.getString(2);
					InventoryViewConfigID1[j] = rs.getString(1);
					j++;
				}
				rs.close();
				pstmt.close();
			}
			
			// All three attributes are replaced on each successful call, so doPost reads a
			// matching label list and arrays.
			if(session.getAttribute("INVENTORYVIEWCOLUMNLIST")!=null)
				session.removeAttribute("INVENTORYVIEWCOLUMNLIST");
			session.setAttribute("INVENTORYVIEWCOLUMNLIST", ColumnNames);
			if(session.getAttribute("DISPLAY_TAB_NAME")!=null)
				session.removeAttribute("DISPLAY_TAB_NAME");
			session.setAttribute("DISPLAY_TAB_NAME", InventoryViewConfigID1);
			if(session.getAttribute("INVENTORYVIEW_CONFIGID")!=null)
				session.removeAttribute("INVENTORYVIEW_CONFIGID");
			session.setAttribute("INVENTORYVIEW_CONFIGID", InventoryViewConfigID);
		}catch(Exception e){
			// An error before the session writes leaves the previous column settings in the
			// session; it is logged at info level with each stack frame.
			logger.info("***** In catch of InventoryViewList.java (setColumnNames) :"+e.getMessage());
			StackTraceElement stackTrace[] = e.getStackTrace();
			for(int nIndex=0;nIndex<stackTrace.length;nIndex++){
				logger.info("---- "+stackTrace[nIndex].toString());
			}
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(rs1!=null)
					rs1.close();
				if(pstmt!=null)
					pstmt.close();
				if(pstmt1!=null)
					pstmt1.close();
				// The connection belongs to the caller but is closed here.
				if(conn!=null)
					conn.close();
			}catch(Exception e){
				logger.info("***** In finally catch of InventoryViewList.java (setColumnNames) :"+e.getMessage());
				StackTraceElement stackTrace[] = e.getStackTrace();
				for(int nIndex=0;nIndex<stackTrace.length;nIndex++){
					logger.info("---- "+stackTrace[nIndex].toString());
				}
			}
		}
	}
}
