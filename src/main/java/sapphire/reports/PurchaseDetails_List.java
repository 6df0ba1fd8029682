/*
 * Serves the asset and configuration-item list grid: each request builds an SQL query from request
 * parameters, filter state held in the HTTP session and saved search profiles, then either returns
 * one page of rows as JSON or redirects to a list page that carries the resolved filters. doPost
 * reads paging and sort input and settles the list type. It then resets or restores the per-type
 * session filters, turns custom criteria into IN subqueries, picks the display columns from a
 * profile or the user's saved layout, and runs a count query and a paged data query that share one
 * WHERE clause. Filters, the active profile id, the column headers and the unpaged query are
 * written back to the session. getMyAssetListDetails separately lists one user's allocated,
 * non-archived assets, and the static helpers escape text or check numeric id lists before they
 * are spliced into SQL.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.Ostermiller.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sapphire.servicedesk.utils.GetUserData;
import sapphire.ui.SapphireConfigsettings;

/**
 * Keeps no request data in fields: every value lives in locals of doPost, so concurrent requests
 * share only the logger and whatever they share through the session and database.
 */
public class PurchaseDetails_List extends HttpServlet  {
	
	/**
	 * Logs go to the category named by this string, not to one derived from the class; every catch
	 * block below writes the message plus one line per stack frame here.
	 */
	final Log logger = LogFactory.getLog("teckno.log");
		
	/**
	 * GET is handled exactly like POST, so grid loads and redirects behave the same whichever
	 * method the page uses.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response)throws IOException,ServletException {
		doPost(request, response);
	}
		
	/**
	 * Works in two modes chosen by the limit parameter: with it, the response is a JSON page of
	 * grid rows plus a total count; without it, the method only updates session state and
	 * redirects to a list JSP. Any failure, from a non-numeric parameter to an SQL error, lands in
	 * the final catch and is only logged, so the client then gets neither a body nor a redirect.
	 */
	public void doPost(HttpServletRequest request,HttpServletResponse response)throws IOException,ServletException {
		Connection conn = null;
		Statement st = null,st1 = null;
		PreparedStatement pstmt = null;
		// rs is reused for almost every query on st, and running a new query on st closes the
		// result set still open on it; that is why the row loop runs its per-row lookup on st1 and
		// rs1.
		ResultSet rs = null,rs2 = null,rs1 = null;
		// gridRows collects one DomainsVector per asset row and columnHeaders one per displayed
		// column, preceded by one empty header.
		Vector gridRows = null;
		Vector columnHeaders = null;
		// arrList holds the column headers in display order and is created only when a sort
		// parameter is sent; the same condition guards filling it and reading it, so it is never
		// touched while null.
		ArrayList<String> arrList=null;
		try {				
			HttpSession session=null;
			String subname="";
			getServletContext();
			AssetManagementGlobalFields globalFields=new AssetManagementGlobalFields();
			// The tenant name stored in the session selects the database connection and is passed
			// to every settings, user-data and privilege call below.
			session = request.getSession(true);
			String telantName = (String)session.getAttribute("TELANTNAME");
			conn =  new connection().getConnection(telantName);			
			st = conn.createStatement();
			st1 = conn.createStatement();
			gridRows = new Vector();
			columnHeaders = new Vector();
			
			// An Expires date of zero marks the response as already expired, so browsers fetch the
			// grid again instead of reusing a cached page; the HTML content type set here is
			// replaced with JSON when a page of rows is written.
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html;charset=utf-8");			
			String username=(String)session.getAttribute("login");
			String user_id=(String)session.getAttribute("LOGGEDUSERID");  
			// Without a login in the session the name falls back to admin, and that name then
			// selects whose saved column layout is read from servicereqmaster_lookup.
			if(username==null){
				username="admin";
			}
			// Most of these start as the string "0"; the Perf block overwrites the service-desk
			// fields with raw request values, which are checked by sqlIdList only when they are
			// substituted into a configured query.
			String SelectedConsiderParent="0";
			String subQu = "";
			String globalSearchQuery = "";
			String searchString = "";
			String OUQuery1 = "";
			String OUQuery2 = "";
			boolean considerProfileColumns = false;
			String roleIds = "0";
			String userIDs = "0";
			String projectID = "0";
			String serviceid = "0";
			String category = "0";
			String subCategory = "0";
			String DF1 = "0";String DF2 = "0";String DF3 = "0";
			String location = "0";
			String department = "0";
			String owner = "0";
			String submitter = "0";
			String locationid = "0";
			int AssetNumber_Disabling=0;
			if (request.getParameter("sort") != null) {
				arrList = new ArrayList<String>();
			}
			
			// Paging uses offset,count: start=50 and limit=25 give " limit 50,25", and a missing
			// start means offset 0. A non-numeric start or limit makes parseInt throw and the
			// request ends in the catch block. Without a limit parameter no clause is built and
			// the method takes the redirect path instead of returning rows.
			String limitCondition = "";
			int totalSizeForGrid = 0;
			int startIndex = 0;
			int limitIndex = 50;
			if(request.getParameter("limit")!=null){
				String start = request.getParameter("start");
				String limit = request.getParameter("limit");
				if (start != null) {
					startIndex = Integer.parseInt(start);
				}
				if (limit != null) {
					limitIndex = Integer.parseInt(limit);
				}
				limitCondition = " limit "+startIndex + "," + limitIndex;
			}
			// By default rows are ordered by result column 1, which is always AssetID, highest id
			// first; ORDER BY uses a column position, and the sort handling further down replaces
			// it with another position.
			String orderByColumn ="1", dir ="desc";
			String isAssetSearch = "0";
			// Only the words asc or desc, in any letter case, ever reach the ORDER BY; any other
			// value keeps desc.
			if(request.getParameter("dir")!=null){
				String requestedDir = request.getParameter("dir").trim();
				if(requestedDir.equalsIgnoreCase("asc") || requestedDir.equalsIgnoreCase("desc")){
					dir = requestedDir;
				}
			}
			if(request.getParameter("isAssetSearch")!=null){
				isAssetSearch = request.getParameter("isAssetSearch");
			}
			int assetModuleID = 1;
			// moduleId is honored only when IsCiMgmt is 0 or 1; otherwise module 1 is used. A
			// non-numeric moduleId makes parseInt throw before anything else is queried.
			if(request.getParameter("IsCiMgmt")!=null && (request.getParameter("IsCiMgmt").equalsIgnoreCase("0") || request.getParameter("IsCiMgmt").equalsIgnoreCase("1")) && request.getParameter("moduleId")!=null){
				assetModuleID = Integer.parseInt(request.getParameter("moduleId"));
			}
			// Falls back to Asset when no module row matches; when several rows match, the last
			// one read wins. The name prefixes headers such as the Number and Type columns.
			String assetModuleName = "Asset";
			rs=st.executeQuery("Select ModuleName from asset_module_master where moduleid = "+assetModuleID);	
			while(rs.next()){
				assetModuleName = rs.getString(1);
			}
			rs.close();

			// CMDB_ASSETNUMBER_DISABLE is expected to be 0, 1 or 2 and, together with IsCiMgmt,
			// decides whether an AssetNumber column is shown; a non-numeric setting throws here
			// and ends the request.
			AssetNumber_Disabling=Integer.parseInt(new SapphireConfigsettings().getSettingValue("CMDB_ASSETNUMBER_DISABLE", telantName));
			// CMDB_ASSETTYPES_DISPLAY decides the item-type range filter for asset lists and
			// whether fixed component columns are dropped from the layout.
			String displayType = new SapphireConfigsettings().getSettingValue("CMDB_ASSETTYPES_DISPLAY", telantName);
			Properties props = new Properties();
			// Location mode joins locationviewdetails on site and system id. locationid still
			// holds its initial "0" here, so a LID in the session is taken whenever present and
			// then removed, which makes it apply to this one request; without it the filter asks
			// for location 0.
			if(request.getParameter("IsLoc") != null && request.getParameter("IsLoc").equals("yes")){
				if(locationid==null || locationid.equals("0")){
					if((String)session.getAttribute("LID") != null){
						locationid = (String)session.getAttribute("LID");
						session.removeAttribute("LID");
					}
				}
				OUQuery1 = ",locationviewdetails l";
				OUQuery2 = " and am.siteid = l.siteid and am.systemid = l.systemid and l.locationid in ("+locationid+") ";
			}
			// Perf mode copies the service-desk context (project, service, category, subcategory,
			// derived fields, location, department, owner, submitter) from the request; these feed
			// the macros of the configured SearchQuery and the Perf redirect URL. projectID taken
			// here is reset further down before it is used.
			if( request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes")){
				roleIds = "0";
				userIDs = "0";
				projectID = request.getParameter("projectID");
				serviceid = request.getParameter("serviceID");
				category = request.getParameter("category");
				subCategory = request.getParameter("subCategory");
				DF1 = request.getParameter("derivedField1");
				DF2 = request.getParameter("derivedField2");
				DF3 = request.getParameter("derivedField3");
				location = request.getParameter("location");
				department = request.getParameter("department");
				owner = request.getParameter("owner");
				submitter = request.getParameter("submitter");
			}
			// Global footer search: the escaped text is matched with LIKE '%text%' against the
			// asset number, system name, department, location, host, site, allocated user and many
			// detail, serial, purchase, warranty, hardware and cost columns, all OR-ed into one
			// AND group. Escaping quotes and backslashes keeps the typed text inside its quoted
			// literal.
			if(request.getParameter("frmGlobalSearch") != null) {
				searchString = sqlText(request.getParameter("footerSearchText"));
				globalSearchQuery = "and ( ( (am.AssetNumber) like '%"+searchString+"%') OR ( (select sdm.DepartmentName from departmentmaster sdm where sdm.DepartmentID = am.Department ) like '%"+searchString+"%') " +
						" OR ( (select servicedesklocationmaster.LocationName from  servicedesklocationmaster where servicedesklocationmaster.LocationID=am.Location) like '%"+searchString+"%') OR( (select inventorymaster.HostName from  inventorymaster where inventorymaster.SystemID=am.SystemID and inventorymaster.SiteID=am.siteID) like '%"+searchString+"%') " +
						" OR ( (select misc_details.CategoryValue from  misc_details where misc_details.MID=7 and misc_details.CategoryID=am.SiteName) like '%"+searchString+"%') " +
						" OR ( (am.SystemName) like '%"+searchString+"%') " +
						" OR ( (select usermgmt_master.FullName from  usermgmt_master where usermgmt_master.UserID=am.UserID) like '%"+searchString+"%') " +
						" OR  ( am.assetid in (select assetid from assetdetails where am.assetid=assetdetails.assetid and (assetvalue<>\" \" or assetvalue <> null) and assetdetails.Assetvalue like '%"+searchString+"%' ))" +
						" OR  ( am.assetid in (select am.assetid from assetmaster a inner join assetmake_manufacturer am on a.assetid = am.assetid where a.status = 0 and  am.serialnumber like '%"+searchString+"%'))" +
						" OR  ( am.assetid in (select assetid from assetcontrolflowdetails where am.assetid=assetcontrolflowdetails.assetid and (assetvalue<>\" \" or assetvalue <> null) and assetcontrolflowdetails.Assetvalue like '%"+searchString+"%' ) )" +
						" OR  ( am.assetid in (select assetid from Assetmake_manufacturer where am.assetid=Assetmake_manufacturer.assetid and (((manufacturer<>\" \" or manufacturer <> null) and Assetmake_manufacturer.manufacturer like '%"+searchString+"%' ) OR  ((model<>\" \" or model <> null) and Assetmake_manufacturer.model like '%"+searchString+"%' ) OR  ((serialnumber<>\" \" or serialnumber <> null) and Assetmake_manufacturer.serialnumber like '%"+searchString+"%' ) )))" +
						" OR  ( am.assetid in (select assetid from assetpurchase where am.assetid=assetpurchase.assetid and (((vendor<>\" \" or vendor <> null) and assetpurchase.vendor like '%"+searchString+"%' ) OR  ((purchasedate<>\" \" or purchasedate <> null) and assetpurchase.purchasedate like '%"+searchString+"%' ) OR  ((PONumber<>\" \" or PONumber <> null) and assetpurchase.PONumber like '%"+searchString+"%' )  OR  ((InvoiceNumber<>\" \" or InvoiceNumber <> null) and assetpurchase.InvoiceNumber like '%"+searchString+"%' ) " +
						" OR  ((InvoiceDate<>\" \" or InvoiceDate <> null) and assetpurchase.InvoiceDate like '%"+searchString+"%' )  OR  ((GRNNumber<>\" \" or GRNNumber <> null) and assetpurchase.GRNNumber like '%"+searchString+"%' )  OR  ((GRNDate<>\" \" or GRNDate <> null) and assetpurchase.GRNDate like '%"+searchString+"%' ) ) ))" +
						" OR  ( am.assetid in (select assetid from AssetAMC_Warranty where am.assetid=AssetAMC_Warranty.assetid and (((WarrantyStartDate<>\" \" or WarrantyStartDate <> null) and AssetAMC_Warranty.WarrantyStartDate like '%"+searchString+"%' ) OR  ((WarrantyEndDate<>\" \" or WarrantyEndDate <> null) and AssetAMC_Warranty.WarrantyEndDate like '%"+searchString+"%' )" +
						" OR  ((AMCStartDate<>\" \" or AMCStartDate <> null) and AssetAMC_Warranty.AMCStartDate like '%"+searchString+"%' )  OR  ((AMCEndDate<>\" \" or AMCEndDate <> null) and AssetAMC_Warranty.AMCEndDate like '%"+searchString+"%' )  OR  ((DeploymentDate<>\" \" or DeploymentDate <> null) and AssetAMC_Warranty.DeploymentDate like '%"+searchString+"%' )) ))" +
						" OR  ( am.assetid in (select assetid from AssetHardware_OSComponents where am.assetid=AssetHardware_OSComponents.assetid and (((Processor<>\" \" or Processor <> null) and AssetHardware_OSComponents.Processor like '%"+searchString+"%' ) OR  ((RAMSize<>\" \" or RAMSize <> null) and AssetHardware_OSComponents.RAMSize like '%"+searchString+"%' )" +
						" OR  ((HardDiskSize<>\" \" or HardDiskSize <> null) and AssetHardware_OSComponents.HardDiskSize like '%"+searchString+"%' )  OR  ((OperatingSystem<>\" \" or OperatingSystem <> null) and AssetHardware_OSComponents.OperatingSystem like '%"+searchString+"%' )  OR  ((BatterySerialNumber<>\" \" or BatterySerialNumber <> null) and AssetHardware_OSComponents.BatterySerialNumber like '%"+searchString+"%' ) " +
						" OR  ((DisplaySize<>\" \" or DisplaySize <> null) and AssetHardware_OSComponents.DisplaySize like '%"+searchString+"%' )  OR  ((InternalStorage<>\" \" or InternalStorage <> null) and AssetHardware_OSComponents.InternalStorage like '%"+searchString+"%' )  OR  ((ExternalStorageMake<>\" \" or ExternalStorageMake <> null) and AssetHardware_OSComponents.ExternalStorageMake like '%"+searchString+"%' ) " +
						" OR  ((ExternalStorageCapacity<>\" \" or ExternalStorageCapacity <> null) and AssetHardware_OSComponents.ExternalStorageCapacity like '%"+searchString+"%' )  OR  ((OSVersion<>\" \" or OSVersion <> null) and AssetHardware_OSComponents.OSVersion like '%"+searchString+"%' )  OR  ((IMEINumber<>\" \" or IMEINumber <> null) and AssetHardware_OSComponents.IMEINumber like '%"+searchString+"%' ) " +
						" OR  ((TotalPorts<>\" \" or TotalPorts <> null) and AssetHardware_OSComponents.TotalPorts like '%"+searchString+"%' )  OR  ((ConnectivityType<>\" \" or ConnectivityType <> null) and AssetHardware_OSComponents.ConnectivityType like '%"+searchString+"%' )  OR  ((PrinterType<>\" \" or PrinterType <> null) and AssetHardware_OSComponents.PrinterType like '%"+searchString+"%' )" +
						" OR ((PrintMode<>\" \" or PrintMode <> null) and AssetHardware_OSComponents.PrintMode like '%"+searchString+"%' ))))" +
						" OR  ( am.assetid in (select assetid from assetcost_details where am.assetid=assetcost_details.assetid and (((AssetCost<>\" \" or AssetCost <> null) and assetcost_details.AssetCost like '%"+searchString+"%' ) OR  ((CurrentCost<>\" \" or CurrentCost <> null) and assetcost_details.CurrentCost like '%"+searchString+"%' )" +
						" OR  ((SalvageValue<>\" \" or SalvageValue <> null) and assetcost_details.SalvageValue like '%"+searchString+"%' )) ))  )"; 
			}
			// The parent/child restriction comes from the request first; without it, the value
			// remembered in the session for list type 4 or 5 is reused. "1" later keeps only child
			// assets, "2" only non-child assets, and any other value adds no restriction.
			if(request.getParameter("ConsiderParent") != null){
				SelectedConsiderParent = request.getParameter("ConsiderParent");
			}else if(request.getParameter("requestType") != null){
				if(request.getParameter("requestType").equalsIgnoreCase("4")){
					if((String)session.getAttribute("asset_active_ConsiderParent") != null){
						SelectedConsiderParent = (String)session.getAttribute("asset_active_ConsiderParent");
					}
				}else if(request.getParameter("requestType").equalsIgnoreCase("5")){
					if((String)session.getAttribute("asset_archive_ConsiderParent") != null){
						SelectedConsiderParent = (String)session.getAttribute("asset_archive_ConsiderParent");
					}
				}
			}  
			// Site resolution order: the site parameter, then the first active site not in the
			// user's excluded list, then SITEID already in the session; whichever wins is written
			// back to SITEID.
			String SiteID=request.getParameter("site");
			Sapphire Sapobj=new Sapphire();
			// The returned comma list is used inside NOT IN by every query below, so it names the
			// sites to hide rather than the ones allowed.
			String globalSiteAccess = Sapobj.getSiteAccess(user_id,telantName);
			if(SiteID==null){			
				rs=st.executeQuery("Select SiteID from sitemaster where Status!=0 and SiteID not in("+globalSiteAccess+") limit 1");		
				while(rs.next()){
					SiteID=rs.getString(1);
				}
				rs.close();
				if(SiteID==null){
					SiteID=(String)session.getAttribute("SITEID");
				}				
			}
			session.setAttribute("SITEID",SiteID);			
			String blockedSites = globalSiteAccess;
			String blockedSitesInServer =blockedSites;
			// check is server or not

			if(Sapphire.isServer)
				blockedSitesInServer = "1,"+blockedSites;
			assetSearchProfiles searchProfile = new assetSearchProfiles();			
			String requestType = request.getParameter("requestType");
			// Without requestType the list type is derived: IsCiMgmt=1 gives 6, or 7 when
			// archive=1; anything else gives 4, or 5 when archive=1. Every later branch picks its
			// session attribute names from this value.
			if(request.getParameter("requestType")==null){
				if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1")){
					requestType = "6";
					if(request.getParameter("archive")!= null && request.getParameter("archive").equals("1")){
						requestType = "7";
					}
				}else{
					requestType = "4";
					if(request.getParameter("archive")!= null && request.getParameter("archive").equals("1")){
						requestType = "5";
					}
				}
			}
			int defaultProfileId = 0;            
			// Types 4 and 5: a plain load (no searchtext, no noprofile) wipes the remembered
			// filters of that list and applies the user's default profile for this type and
			// module, when one exists; a search or noprofile request only wipes them. The inner
			// null check always passes because the attribute has just been removed.
			if(requestType.equalsIgnoreCase("4")){
				if(request.getParameter("searchtext") == null && request.getParameter("noprofile") == null){
					session.removeAttribute("SESSION_ACTIVEASSETPROFILE");
					session.removeAttribute("asset_active_allocate");
					session.removeAttribute("asset_active_status");
					session.removeAttribute("asset_active_type");
					session.removeAttribute("asset_active_searchstr");
					session.removeAttribute("asset_active_ConsiderParent");
					if(session.getAttribute("SESSION_ACTIVEASSETPROFILE")== null){
						defaultProfileId = new GetUserData().getDefaultProfile("0",requestType,user_id,assetModuleID +"", telantName);
						if(defaultProfileId != 0){
							searchProfile.setSearchProfileParams(defaultProfileId,request);
						}
					}
				}
				else{
					session.removeAttribute("SESSION_ACTIVEASSETPROFILE");
					session.removeAttribute("asset_active_allocate");
					session.removeAttribute("asset_active_status");
					session.removeAttribute("asset_active_type");
					session.removeAttribute("asset_active_searchstr");
					session.removeAttribute("asset_active_ConsiderParent");
				}
			}else if(requestType.equalsIgnoreCase("5")){
				if(request.getParameter("searchtext") == null && request.getParameter("noprofile") == null){
					session.removeAttribute("SESSION_ARCHIVEASSETPROFILE");
					session.removeAttribute("asset_archive_allocate");
					session.removeAttribute("asset_archive_status");
					session.removeAttribute("asset_archive_type");
					session.removeAttribute("asset_archive_searchstr");
					session.removeAttribute("asset_archive_ConsiderParent");
					session.removeAttribute("Archive_Allparamvalue");
					if(session.getAttribute("SESSION_ARCHIVEASSETPROFILE")== null){
						defaultProfileId = new GetUserData().getDefaultProfile("0",requestType,user_id,assetModuleID +"", telantName);
						if(defaultProfileId != 0){
							searchProfile.setSearchProfileParams(defaultProfileId,request);
						}
					}
				}
				else{
					session.removeAttribute("SESSION_ARCHIVEASSETPROFILE");
					session.removeAttribute("asset_archive_allocate");
					session.removeAttribute("asset_archive_status");
					session.removeAttribute("asset_archive_type");
					session.removeAttribute("asset_archive_searchstr");
					session.removeAttribute("asset_archive_ConsiderParent");
					session.removeAttribute("Archive_Allparamvalue");
				}
			}else if(requestType.equalsIgnoreCase("6")){
				if(request.getParameter("searchtext") == null && request.getParameter("noprofile") == null ){
					if(session.getAttribute("SESSION_ACTIVECIPROFILE")== null){
						defaultProfileId = new GetUserData().getDefaultProfile("0",requestType,user_id,assetModuleID +"",  telantName);
						if(defaultProfileId != 0){
							searchProfile.setSearchProfileParams(defaultProfileId,request);
						}
					}
				}else{
					session.removeAttribute("SESSION_ACTIVECIPROFILE");
					session.removeAttribute("ci_active_type");
					session.removeAttribute("ci_active_searchstr");
					session.removeAttribute("Allparamvalue_CI");
				}
			}else if(requestType.equalsIgnoreCase("7")){
				if(request.getParameter("searchtext") == null && request.getParameter("noprofile") == null ){
					if(session.getAttribute("SESSION_ARCHIVECIPROFILE")== null){
						defaultProfileId = new GetUserData().getDefaultProfile("0",requestType,user_id,assetModuleID+"", telantName);
						if(defaultProfileId != 0){
							searchProfile.setSearchProfileParams(defaultProfileId,request);
						}
					}
				}else{
					session.removeAttribute("SESSION_ARCHIVECIPROFILE");
					session.removeAttribute("ci_archive_type");
					session.removeAttribute("ci_archive_searchstr");
					session.removeAttribute("Archive_Allparamvalue_CI");
				}
			}
			// Perf requests share the active-asset session keys and always look up the default
			// profile of type 4, whatever requestType holds.
			if(request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes")){
				if(request.getParameter("searchtext") == null && request.getParameter("noprofile")== null){
					if(session.getAttribute("SESSION_ACTIVEASSETPROFILE")== null){
						defaultProfileId = new GetUserData().getDefaultProfile("0","4",user_id,assetModuleID +"",  telantName);
						if(defaultProfileId != 0){
							searchProfile.setSearchProfileParams(defaultProfileId,request);
						}
					}
				}
				else{
					session.removeAttribute("SESSION_ACTIVEASSETPROFILE");
					session.removeAttribute("asset_active_allocate");
					session.removeAttribute("asset_active_status");
					session.removeAttribute("asset_active_type");
					session.removeAttribute("asset_active_searchstr");
					session.removeAttribute("asset_active_ConsiderParent");
				}
			}
			// Saved custom criteria are read from a key chosen by list type: CI lists use the _CI
			// keys, asset lists the plain ones. For the active list and Perf mode, clear=yes
			// ignores them for this request.
			String sessionAllparamvalue = null;
			if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1")){
				if(requestType.equalsIgnoreCase("6")){
					sessionAllparamvalue = (String)session.getAttribute("Allparamvalue_CI");
				}else if(requestType.equalsIgnoreCase("7")){
					sessionAllparamvalue = (String)session.getAttribute("Archive_Allparamvalue_CI");
				}
			}else{
				if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
					String clear = request.getParameter("clear");
					if(clear!=null && clear.equalsIgnoreCase("yes")){
						sessionAllparamvalue = null;
					}else{
						sessionAllparamvalue = (String)session.getAttribute("Allparamvalue");
					}
				}else if(requestType.equalsIgnoreCase("5")){
					sessionAllparamvalue = (String)session.getAttribute("Archive_Allparamvalue");
				}
			}
			// An explicit searchprofileId is recorded as the active asset profile, even for CI
			// lists, and applied to the request; a non-numeric id throws before anything is
			// stored.
			if(request.getParameter("searchprofileId") != null){				
				int profileId = Integer.parseInt(request.getParameter("searchprofileId"));
				session.setAttribute("SESSION_ACTIVEASSETPROFILE", request.getParameter("searchprofileId"));
				searchProfile.setSearchProfileParams(profileId,request);
			}
			// The saved criteria are read again after the profile step, so they reflect the
			// session as it is now; this read ignores clear=yes, but the restore below also
			// requires that no clear parameter was sent.
			if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1")){
				if(requestType.equalsIgnoreCase("6")){
					sessionAllparamvalue = (String)session.getAttribute("Allparamvalue_CI");
				}else if(requestType.equalsIgnoreCase("7")){
					sessionAllparamvalue = (String)session.getAttribute("Archive_Allparamvalue_CI");
				}
			}else{
				if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
					sessionAllparamvalue = (String)session.getAttribute("Allparamvalue");
				}else if(requestType.equalsIgnoreCase("5")){
					sessionAllparamvalue = (String)session.getAttribute("Archive_Allparamvalue");
				}
			}                                
			String arrAllparamvalue[] = null;
			arrAllparamvalue = request.getParameterValues("Allparamvalue");
			String Allparamvalue = "",SearchSubQuery = "";
			Hashtable ht1 = new Hashtable();
			Hashtable ht2 = new Hashtable();
			Hashtable ht3 = new Hashtable();
			// Session criteria are reused only when the request brings none of its own and has no
			// JobName, clear or Go parameter; the stored form joins entries with four pipe
			// characters, which the split undoes.
			if(arrAllparamvalue == null && sessionAllparamvalue != null && request.getParameter("JobName") == null && request.getParameter("clear") == null && request.getParameter("Go") == null){
				arrAllparamvalue = sessionAllparamvalue.split("\\|\\|\\|\\|");
			}
			// Each criterion has the form id|==|operator|==|value. The entries are re-joined into
			// Allparamvalue for storage, and each becomes one AND am.AssetID in (subquery) clause;
			// an entry with fewer than three parts throws and ends the request.
			if(arrAllparamvalue != null){
				String allAssetIds="0";
				for(int i=0; i < arrAllparamvalue.length; i++){
					if(Allparamvalue.equalsIgnoreCase("")){
						Allparamvalue=arrAllparamvalue[i];
					}else{
						Allparamvalue=Allparamvalue+"||||"+arrAllparamvalue[i];
					}			
					String[] Arr = arrAllparamvalue[i].split("\\|\\=\\=\\|");
					String SDAddParamID = Arr[0];
					String Criteria = Arr[1];
					String SubCriteria = "";
					String Value = sqlText(Arr[2]);
					
					// Operator mapping: "=" gives = 'v', "<>" gives not in ( 'v' ), and any
					// operator made only of letters and spaces, such as like, gives like '%v%'.
					// Any other operator raises IllegalArgumentException, so only these three
					// shapes are ever placed in the clause.
					if(Criteria.equalsIgnoreCase("=")){
						SubCriteria = "= '"+Value+"'";
					}
					else if(Criteria.equalsIgnoreCase("<>")){
						SubCriteria =" not in ( '"+Value+"' )";
					}
					else if(Criteria.trim().matches("[A-Za-z ]+")){
						SubCriteria = Criteria + " '%"+Value+"%'";
					}
					else{
						throw new IllegalArgumentException("Invalid search criteria: "+Criteria);
					}
					  
					// The id part picks the source: |&&| an assetdetails item, |--| an
					// assetcontrolflowdetails field, |$$| a fixed component field whose table and
					// column come from assetcomponentfixedfields. For example a|&&|12 with
					// operator = and value Dell adds and am.AssetID in (select AssetID from
					// assetdetails where ... ItemDetailsID = 12 and AssetValue = 'Dell' ...). The
					// numeric part must pass sqlIdList.
					if(SDAddParamID.contains("|&&|")){
						String[] ArrSDAddParamID=SDAddParamID.split("\\|\\&\\&\\|");
						SearchSubQuery = SearchSubQuery + " and am.AssetID in (select AssetID from assetdetails where SiteID not in ("+blockedSites+") and ItemDetailsID = "+sqlIdList(ArrSDAddParamID[1])+" and AssetValue "+SubCriteria+" group by AssetID,SiteID)";
					}else if(SDAddParamID.contains("|--|")){
						String[] ArrSDAddParamID=SDAddParamID.split("\\|\\-\\-\\|");
						SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetcontrolflowdetails where SiteID not in ("+blockedSites+") and AssetDetailsID = "+sqlIdList(ArrSDAddParamID[1])+" and AssetValue "+SubCriteria+" group by AssetID,siteid)";
					}else if(SDAddParamID.contains("|$$|")){ 
						String[] ArrSDAddParamID=SDAddParamID.split("\\|\\$\\$\\|");
						String tableName = "";
						String columnName = "";
						rs = st.executeQuery("SELECT TableName,ColumnName FROM assetcomponentfixedfields acf,assetcomponents ac where acf.ComponentID=ac.ComponentID and acf.FieldId="+sqlIdList(ArrSDAddParamID[1])+"");
						if(rs.next()){
							tableName = rs.getString(1);
							columnName = rs.getString(2);
						}
						rs.close();
						SearchSubQuery = SearchSubQuery + " and am.AssetID in (select AssetID from " +tableName+" where "+columnName+ " "+SubCriteria+")";
					}else{
						 // Any other id names a fixed field, with anything after |@@| ignored;
						 // each known name searches its own assetmaster column or joined lookup
						 // table (host name, user full name, status value, project, department,
						 // location, site), and an unknown name adds no clause. Every subquery
						 // also hides the excluded sites.
						 SDAddParamID = SDAddParamID.split("\\|\\@\\@\\|")[0];
							if(SDAddParamID.equalsIgnoreCase("SystemName")){
								//SystemName
									SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster where SiteID not in ("+blockedSites+") and SystemName "+SubCriteria+" group by AssetID,siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("Hostname")){   
									SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,inventorymaster im where am.SiteID not in ("+blockedSites+") and am.SystemID=im.SystemID and im.Hostname "+SubCriteria+" and im.SiteID=am.SiteID  group by am.AssetID,am.siteid)";  
							}else if(SDAddParamID.equalsIgnoreCase("Assetnumber")){
								   
									SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster where SiteID not in ("+blockedSites+") and AssetNumber "+SubCriteria+" group by AssetID,siteid)";
						
							}else if(SDAddParamID.equalsIgnoreCase("AllocatedTo")){
								    
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,usermgmt_master um where am.SiteID not in ("+blockedSites+") and um.UserID=am.UserID and um.FullName "+SubCriteria+" group by am.AssetID,am.siteid)";      
							}else if(SDAddParamID.equalsIgnoreCase("Filter")){
								   
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,assetflowdetails af where am.SiteID not in ("+blockedSites+") and am.FilterID=af.FlowDetailsID and Value "+SubCriteria+"  group by am.AssetID,am.siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("Project")){
								   
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,misc_details md where am.SiteID not in ("+blockedSites+") and am.Project=md.CategoryID and md.MID=3 and CategoryValue "+SubCriteria+" group by am.AssetID,am.siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("Department")){
								    
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am, departmentmaster dm where am.SiteID not in ("+blockedSites+") and am.Department=dm.DepartmentID and  dm.DepartmentName "+SubCriteria+" group by AssetID,siteid)";      
							}else if(SDAddParamID.equalsIgnoreCase("Location")){
									
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am, servicedesklocationmaster slm where am.SiteID not in ("+blockedSites+") and am.Location=slm.LocationID and slm.LocationName "+SubCriteria+" group by AssetID,siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("SiteName")){
								   
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,misc_details md where am.SiteID not in ("+blockedSites+") and am.SiteName=md.CategoryID and md.MID=7 and CategoryValue "+SubCriteria+" group by am.AssetID,am.siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("ExtensionNo")){
								//ExtensionNo
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster where SiteID not in ("+blockedSites+") and ExtensionNo "+SubCriteria+" group by AssetID,siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("ParentAsset")){
								//ParentAsset
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster am,inventorymaster im where am.SiteID not in ("+blockedSites+") and am.ParentAsset=im.SystemID and im.Hostname "+SubCriteria+" and im.SiteID=am.SiteID  group by am.AssetID,am.siteid)";
							}else if(SDAddParamID.equalsIgnoreCase("Reconciliation")){
										// Reconciliation matches when either of the two mapping
										// key values meets the criterion.
										SearchSubQuery=SearchSubQuery+" and am.AssetID in (Select AssetID from assetmaster where SiteID not in ("+blockedSites+") and ( (mappingkeyvalueone "+SubCriteria+") OR (mappingkeyvaluetwo "+SubCriteria+") )group by AssetID,siteid)";
							}
					}
				}
			}
			// Persists the rebuilt criteria: the key for this list type is cleared first and set
			// again only when criteria exist, and setAssetFilterParameterIdName then receives them
			// under customParams. Any IsCiMgmt other than "0", including a missing one, takes the
			// CI branch, which acts only for types 6 and 7.
			if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("0")){
				if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
					session.removeAttribute("Allparamvalue");
				}else if(requestType.equalsIgnoreCase("5")){
					session.removeAttribute("Archive_Allparamvalue");
				}
				if(!Allparamvalue.equalsIgnoreCase("")){
					if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
						session.setAttribute("Allparamvalue", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}else if(requestType.equalsIgnoreCase("5")){
						session.setAttribute("Archive_Allparamvalue", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}
				}
			}else{
				if(requestType.equalsIgnoreCase("6")){
					session.removeAttribute("Allparamvalue_CI");
				}else if(requestType.equalsIgnoreCase("7")){
					session.removeAttribute("Archive_Allparamvalue_CI");
				}
				if(!Allparamvalue.equalsIgnoreCase("")){
					if(requestType.equalsIgnoreCase("6")){
						session.setAttribute("Allparamvalue_CI", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}else if(requestType.equalsIgnoreCase("7")){
						session.setAttribute("Archive_Allparamvalue_CI", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}
				}
			}
			String typefilter = "";
			String userIds = "";
			String state = "";
			String searchtext = "";
			String perf=request.getParameter("Perf");
			String ImpactValue = "";
			// IMPACTED_ASSET_SOURCE chooses what the quick search and the AssetNumber column use:
			// 1 the asset number, 2 the linked inventory host name, 3 the system name. When
			// several rows exist, the last one read wins.
			rs=st.executeQuery("SELECT SettingValue FROM configsettings where SettingKEY='IMPACTED_ASSET_SOURCE'");
			while(rs.next()){
				ImpactValue = rs.getString(1);
			}
			rs.close();
			// projectID restarts at "0" here, discarding the Perf request value. In Perf mode it
			// becomes the session project, else the user's default project, else the first allowed
			// project the map yields, and the impacted-source setting is then read again for that
			// project.
			projectID ="0";
			if(perf != null && !perf.trim().equalsIgnoreCase("null")  ){
				if(session.getAttribute("SESSION_SELECTEDPROJECT")==null){
					int defaultProjectID = new GetUserData().getDefaultProject(user_id,username, telantName);
					if(defaultProjectID!=0){
						projectID = defaultProjectID+"";
					}else{
						Map projectsList = new GetUserData().getAllowedProjects(user_id, telantName);
						Set projectEntries=projectsList.entrySet();
						Iterator projectIterator = projectEntries.iterator();
						while(projectIterator.hasNext()){ 
							Map.Entry <String, String>projectEntry = (Map.Entry) projectIterator.next();
							projectID = projectEntry.getKey();
							break;
						}
					}
				}else{
					projectID = (String)session.getAttribute("SESSION_SELECTEDPROJECT");
				}
				ImpactValue=new SapphireConfigsettings().getSettingValue("IMPACTED_ASSET_SOURCE","0",projectID,telantName);
			}
			
			String Subquery = "";

		    // Quick-search text comes from the request, or else from the session key of the
		    // current list type; the literal text Number is treated as no search.
		    if(request.getParameter("searchtext") != null){
		    	searchtext = request.getParameter("searchtext");
		    	if(searchtext.equalsIgnoreCase("Number")){
		    		searchtext = "";
		    	}
		    }else if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
		    	if(session.getAttribute("asset_active_searchstr")!=null){
		    		searchtext = (String)session.getAttribute("asset_active_searchstr");
		    	}
		    }else if(requestType.equalsIgnoreCase("5")){
				if(session.getAttribute("asset_archive_searchstr")!=null){
					searchtext = (String)session.getAttribute("asset_archive_searchstr");
				}
			}else if(requestType.equalsIgnoreCase("6")){
				if(session.getAttribute("ci_active_searchstr")!=null){
					searchtext = (String)session.getAttribute("ci_active_searchstr");
				}
			}else if(requestType.equalsIgnoreCase("7")){
				if(session.getAttribute("ci_archive_searchstr")!=null){
					searchtext = (String)session.getAttribute("ci_archive_searchstr");
				}
			}

			// Example: source 1 with text A-12 adds and am.AssetNumber like "%A-12%". Source 2
			// refers to alias iim, which exists only in the query form that joins inventorymaster;
			// that form is chosen later by the same source and non-empty text.
			if(searchtext !=null && !searchtext.equalsIgnoreCase(""))
			{
				if(ImpactValue.equalsIgnoreCase("1")){
					   Subquery=" and am.AssetNumber like \"%"+sqlText(searchtext)+"%\"";
				}else if(ImpactValue.equalsIgnoreCase("2")){
					   Subquery="and iim.SystemID=am.SystemID and iim.SiteID=am.SiteID and iim.HostName like \"%"+sqlText(searchtext)+"%\"";
				}else if(ImpactValue.equalsIgnoreCase("3")){
					   Subquery=" and am.SystemName like \"%"+sqlText(searchtext)+"%\"";
				}
			}
		   
		   // Type filter: without JobName it comes from the typefilter parameters, comma-joined,
		   // or from the session key of the list type; AssetType and CIType jobs take it from
		   // systemid, and other jobs leave it empty.
		   if(request.getParameter("JobName")==null){
			   if(request.getParameter("typefilter")!=null){
				    String[] arr=request.getParameterValues("typefilter");
				    typefilter=arrParsing(arr);
			   }else if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
				   if(session.getAttribute("asset_active_type")!=null){
					   typefilter = (String)session.getAttribute("asset_active_type");
				   }
			   }else if(requestType.equalsIgnoreCase("5")){
				   if(session.getAttribute("asset_archive_type")!=null){
					   typefilter = (String)session.getAttribute("asset_archive_type");
				   }
			   }else if(requestType.equalsIgnoreCase("6")){
				   if(session.getAttribute("ci_active_type")!=null){
					   typefilter = (String)session.getAttribute("ci_active_type");
				   }
			   }else if(requestType.equalsIgnoreCase("7")){
				   if(session.getAttribute("ci_archive_type")!=null){
					   typefilter = (String)session.getAttribute("ci_archive_type");
				   }
			   }
			   
		   }else if(request.getParameter("JobName").equalsIgnoreCase("AssetType") || request.getParameter("JobName").equalsIgnoreCase("CIType") ){
			   typefilter=request.getParameter("systemid");
		   }
		   // All or empty means no type restriction; any other value must be a numeric id list or
		   // the request fails.
		   if(!typefilter.equalsIgnoreCase("All") && !typefilter.equalsIgnoreCase(""))
			{    
				Subquery=Subquery+" and am.ItemTypeID in("+sqlIdList(typefilter)+")";
			}
			// For asset lists with display setting 0, module 1 hides item types 10000 to 19999 and
			// other modules keep only ids above 10000; setting 1 keeps only ids above 10000. For
			// example ItemTypeID 10500 is hidden from module 1 under setting 0 but shown for
			// module 4.
			if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("0")){
				if(displayType.equalsIgnoreCase("0")){
					if(assetModuleID == 1){
						Subquery = Subquery + " and (am.ItemTypeID < 10000 or am.ItemTypeID > 19999)" ;
					}else{
						Subquery = Subquery + " and am.ItemTypeID > 10000";
					}
				}else if(displayType.equalsIgnoreCase("1")){
					Subquery = Subquery + " and am.ItemTypeID > 10000";
				}
				
			}
			// CI management switches to module 3 only here, after the module name and type range
			// used the requested module; the column headers, privilege clause and main queries
			// below use 3.
			if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equalsIgnoreCase("1")){
				assetModuleID = 3;
			}
			// All together with other users collapses to All, and a single All also stays All
			// through arrParsing, so both mean no user filter; otherwise the selected users become
			// a comma-joined id list.
			if(request.getParameter("Users")!=null){
				String[] arr=request.getParameterValues("Users");
				if(Arrays.asList(arr).contains("All") && Arrays.asList(arr).size() > 1){
					userIds = "All";
				}else{
					userIds=arrParsing(arr);
				}
		    }else if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))) {
		    	if(session.getAttribute("asset_active_allocate")!=null){
		    		userIds = (String)session.getAttribute("asset_active_allocate");
		    	}
		    }else if(requestType.equalsIgnoreCase("5")){
				if(session.getAttribute("asset_archive_allocate")!=null){
					userIds = (String)session.getAttribute("asset_archive_allocate");
				}
			}
			if(!userIds.equalsIgnoreCase("All") && !userIds.equalsIgnoreCase(""))
			{    
			    
				Subquery=Subquery+" and am.UserID in ("+sqlIdList(userIds)+")";
			}
		  // Status filter: from the state parameters or the session key of types 4 and 5, or from
		  // systemid for an AssetStatus job; it restricts am.FilterID.
		  if(request.getParameter("JobName")==null){	
				if(request.getParameter("state")!=null){
				    String[] arr=request.getParameterValues("state");
				    state=arrParsing(arr);
				}else if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
					if(session.getAttribute("asset_active_status")!=null){
				    	state = (String)session.getAttribute("asset_active_status");
				    }
				}else if(requestType.equalsIgnoreCase("5")){
					if(session.getAttribute("asset_archive_status")!=null){
						state = (String)session.getAttribute("asset_archive_status");
					}
				}
		  }else if(request.getParameter("JobName").equalsIgnoreCase("AssetStatus")){	
			  state = request.getParameter("systemid");
		  }
		  // JobName drill-downs Location, department and SiteName each add an IN clause on the
		  // matching assetmaster column, using systemid as a numeric id list.
		  if(request.getParameter("JobName")!=null && request.getParameter("JobName").equalsIgnoreCase("Location")){
				Subquery = Subquery+" and am.Location in("+sqlIdList(request.getParameter("systemid"))+")";
			}
	
		  if(request.getParameter("JobName")!=null && request.getParameter("JobName").equalsIgnoreCase("department")){
			  	Subquery=Subquery+" and am.Department in("+sqlIdList(request.getParameter("systemid"))+")";
			}
		  if(!state.equalsIgnoreCase("All") && !state.equalsIgnoreCase(""))
			{   
				Subquery=Subquery+" and am.FilterID in ("+sqlIdList(state)+")";
			}
		  if(request.getParameter("JobName")!=null && request.getParameter("JobName").equalsIgnoreCase("SiteName")){
			  	Subquery=Subquery+" and am.SiteName in("+sqlIdList(request.getParameter("systemid"))+")";
			}
		  
		  // Barcode job: collects the ids of assets whose scanner status code equals systemid,
		  // bound as a parameter. The list starts as "0" and each match is appended, e.g. 0,5,9
		  // for matches 5 and 9 or just 0 with none, so the IN list is never empty.
		  if(request.getParameter("JobName")!=null && request.getParameter("JobName").equalsIgnoreCase("Barcode")){
			  	String barcodeAssetIds="0";
			  pstmt=conn.prepareStatement("select assetId from assetbarcodescannermaster where assetid !=0 and statuscode = ?");
			  pstmt.setString(1,request.getParameter("systemid"));
			  rs1=pstmt.executeQuery();
			  while(rs1.next()){
				  if(barcodeAssetIds.isEmpty()){
					  barcodeAssetIds=rs1.getString(1);  
				  }else{
					  barcodeAssetIds=barcodeAssetIds+","+rs1.getString(1);
				  }
			  }
			  rs1.close();
			  pstmt.close();
			 
			  	Subquery=Subquery+" and am.assetId in("+barcodeAssetIds+")";
			}
		  // A SiteName parameter adds the same site restriction whether or not a job is given.
		  if(request.getParameter("SiteName")!=null){
			  	Subquery=Subquery+" and am.SiteName in("+sqlIdList(request.getParameter("SiteName"))+")";
			}
		  
		   // NOVALUES marks that no column layout has been found yet; layouts are read from the
		   // AssetColLookup column, or CIColLookup for CI lists.
		   String ColumnName = "NOVALUES";
		   String tableColName = "AssetColLookup";
		   if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1")){
			   tableColName = "CIColLookup";
		   }
		   

		   // Saving a profile (profileId other than -1): with editSearch,
		   // sd_searchprofiles_details rows are deleted first, only parameter 20 when customValue
		   // is the text null, otherwise all but parameter 14. The current filters are then copied
		   // into the session keys of this list type and the profile becomes the active one.
		   if(request.getParameter("profileId")!=null && !request.getParameter("profileId").equals("-1")){
			   int profileId = Integer.parseInt(request.getParameter("profileId"));
			   String selectedcustomValue="";
			   if(request.getParameter("editSearch")!= null){
				   selectedcustomValue=request.getParameter("customValue").trim();
				   int status=0;
				   if(selectedcustomValue == null || "null".equalsIgnoreCase(selectedcustomValue)){
					   status= st.executeUpdate("delete from sd_searchprofiles_details where ProfileID="+profileId+" and ParameterID = 20");				   
				   }else{
					   status= st.executeUpdate("delete from sd_searchprofiles_details where ProfileID="+profileId+" and ParameterID !=14");
				   }
			   }
				if(requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes"))){
					session.setAttribute("asset_active_type", typefilter);
					session.setAttribute("asset_active_allocate", userIds);
					session.setAttribute("asset_active_status", state);
					session.setAttribute("asset_active_searchstr", searchtext);
					session.setAttribute("asset_active_ConsiderParent", SelectedConsiderParent);
					if(!Allparamvalue.equalsIgnoreCase(""))
					{
						session.setAttribute("Allparamvalue", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);		
					}
					session.setAttribute("SESSION_ACTIVEASSETPROFILE", request.getParameter("profileId"));
				}else if(requestType.equalsIgnoreCase("5")){
					session.setAttribute("asset_archive_type", typefilter);
					session.setAttribute("asset_archive_allocate", userIds);
					session.setAttribute("asset_archive_status", state);
					session.setAttribute("asset_archive_searchstr", searchtext);
					session.setAttribute("asset_archive_ConsiderParent", SelectedConsiderParent);					
					if(!Allparamvalue.equalsIgnoreCase(""))
					{
						session.setAttribute("Archive_Allparamvalue", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}
					session.setAttribute("SESSION_ARCHIVEASSETPROFILE", request.getParameter("profileId"));
				}else if(requestType.equalsIgnoreCase("6")){
					session.setAttribute("ci_active_type", typefilter);
					session.setAttribute("ci_active_searchstr", searchtext);
					
					if(!Allparamvalue.equalsIgnoreCase(""))
					{
						session.setAttribute("Allparamvalue_CI", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);
					}
					session.setAttribute("SESSION_ACTIVECIPROFILE", request.getParameter("profileId"));
				}else if(requestType.equalsIgnoreCase("7")){
					session.setAttribute("ci_archive_type", typefilter);
					session.setAttribute("ci_archive_searchstr", searchtext);					
					if(!Allparamvalue.equalsIgnoreCase(""))
					{
						session.setAttribute("Archive_Allparamvalue_CI", Allparamvalue);
						Map<String, String> setFilterParameterIdName = new LinkedHashMap<String, String>();
						setFilterParameterIdName.put("customParams", Allparamvalue);
						session.setAttribute("setAssetFilterParameterIdName", setFilterParameterIdName);						
					}
					session.setAttribute("SESSION_ARCHIVECIPROFILE", request.getParameter("profileId"));
				}
				// selectedcustomValue stays empty unless editSearch was sent, and empty still
				// counts as set, so profile details are stored; only the text null skips storing
				// and drops the saved active-list criteria.
				if(selectedcustomValue!=null && !"null".equalsIgnoreCase(selectedcustomValue)){
					searchProfile.storeProfileDetails(profileId,Integer.parseInt(requestType),request);
				}
				else {
					session.removeAttribute("Allparamvalue");
				}
				
		   }
		   
		   // A profile id of -1 means none. Only the active profile of the current list type can
		   // supply columns; Perf mode uses the active-asset profile.
		   String profileID="-1";
			   if(session.getAttribute("SESSION_ACTIVEASSETPROFILE") != null 
						&& !session.getAttribute("SESSION_ACTIVEASSETPROFILE").equals("-1") 
							&& (requestType.equalsIgnoreCase("4") || (request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes")))){
				considerProfileColumns = true;
				profileID = (String)session.getAttribute("SESSION_ACTIVEASSETPROFILE");
			}
			if(session.getAttribute("SESSION_ARCHIVEASSETPROFILE") != null 
					&& !session.getAttribute("SESSION_ARCHIVEASSETPROFILE").equals("-1") 
					&& requestType.equalsIgnoreCase("5")){
				considerProfileColumns = true;
				profileID = (String)session.getAttribute("SESSION_ARCHIVEASSETPROFILE");
			}
			if(session.getAttribute("SESSION_ACTIVECIPROFILE") != null 
					&& !session.getAttribute("SESSION_ACTIVECIPROFILE").equals("-1") 
					&& requestType.equalsIgnoreCase("6")){
				considerProfileColumns = true;
				profileID = (String)session.getAttribute("SESSION_ACTIVECIPROFILE");
			}
			if(session.getAttribute("SESSION_ARCHIVECIPROFILE") != null 
					&& !session.getAttribute("SESSION_ARCHIVECIPROFILE").equals("-1") 
					&& requestType.equalsIgnoreCase("7")){
				considerProfileColumns = true;
				profileID = (String)session.getAttribute("SESSION_ARCHIVECIPROFILE");
			}
			// Profile columns are read only if the profile belongs to this user or has access 0,
			// and matches profile type 4 in Perf mode or the request type otherwise; the last row
			// wins and no row keeps NOVALUES.
			if(considerProfileColumns){
				if(request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes") ){
					rs=st.executeQuery("select "+tableColName+" from sd_searchprofiles_master where (userid="+user_id+" or access=0) and profiletype=4 and profileID="+sqlIdList(profileID));
				}else{
					rs=st.executeQuery("select "+tableColName+" from sd_searchprofiles_master where (userid="+user_id+" or access=0) and profiletype="+sqlIdList(requestType)+" and profileID="+sqlIdList(profileID));
				}
				while(rs.next()){
					ColumnName =rs.getString(1);
				}
				rs.close();
				// For CI lists an empty profile layout is filled in: settings 0 and 1 give
				// AssetNumber,ItemTypeID and setting 2 gives ItemTypeID alone, since IsCiMgmt is
				// known to be 1 here.
				if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1") && ColumnName.trim().equalsIgnoreCase("")){
					if(AssetNumber_Disabling==0){
						ColumnName = "AssetNumber,ItemTypeID";
					}else if(AssetNumber_Disabling==1 && request.getParameter("IsCiMgmt").equals("1")){
						ColumnName = "AssetNumber,ItemTypeID";
					}else if(AssetNumber_Disabling==1 && request.getParameter("IsCiMgmt").equals("0")){
						ColumnName = "ItemTypeID";
					}else if(AssetNumber_Disabling==2 && request.getParameter("IsCiMgmt").equals("1")){
						ColumnName = "ItemTypeID";
					}else if(AssetNumber_Disabling==2 && request.getParameter("IsCiMgmt").equals("0")){
						ColumnName = "AssetNumber,ItemTypeID";
					}
				}
			}else{ // No active search profile: use the user's saved column layout
				// Without a profile, the user's saved layout is used. Setting 1 removes the text
				// AssetNumber, from asset lists and setting 2 from CI lists; only an entry
				// followed by a comma is removed. IsCiMgmt must be sent whenever the setting is
				// not 0, otherwise equals is called on null and the request fails.
				pstmt=conn.prepareStatement("SELECT "+tableColName+" FROM servicereqmaster_lookup where UserName = ? ");
				pstmt.setString(1,username);
				rs=pstmt.executeQuery();
				while(rs.next())
				{
					if(AssetNumber_Disabling==0){
						ColumnName =rs.getString(1);
					}else if(AssetNumber_Disabling ==1 && request.getParameter("IsCiMgmt").equals("1")){
						ColumnName =rs.getString(1);
					}else if(AssetNumber_Disabling ==1 && request.getParameter("IsCiMgmt").equals("0")){
						ColumnName =rs.getString(1).replace("AssetNumber,","");
					}else if(AssetNumber_Disabling==2 && request.getParameter("IsCiMgmt").equals("1")){
						ColumnName =rs.getString(1).replace("AssetNumber,","");
					}else if(AssetNumber_Disabling==2 && request.getParameter("IsCiMgmt").equals("0")){
						ColumnName =rs.getString(1);
					}
				}
				rs.close();
				pstmt.close();
			}

		   String tempColumns = ColumnName;
		   // Display setting 0 drops fixed component columns, marked Asset|$$|, from the layout;
		   // each is removed together with its preceding comma, e.g. AssetNumber,Asset|$$|7
		   // becomes AssetNumber.
		   if(displayType.equalsIgnoreCase("0")){
			   String[] arrColumnName = tempColumns.split("\\,");
			   for(int i = 0;i<arrColumnName.length;i++){
				   if(arrColumnName[i].contains("Asset|$$|")){
					   tempColumns = tempColumns.replace( "," + arrColumnName[i],"");
				   }
			   } 
		   }
		   ColumnName = tempColumns;
		   // Empty or unset layouts fall back to number, type, status and user columns; asset
		   // lists under settings 1 and 2 leave AssetNumber out, while CI lists and setting 0 keep
		   // all four.
		   if(ColumnName.trim().equalsIgnoreCase("") || ColumnName.trim().equalsIgnoreCase("NOVALUES")){
				if(AssetNumber_Disabling == 0 ){
					ColumnName = "AssetNumber,ItemTypeID,FilterId,UserID";
				}else if(AssetNumber_Disabling == 1 && request.getParameter("IsCiMgmt").equals("1")){
					ColumnName = "AssetNumber,ItemTypeID,FilterId,UserID";
				}else if(AssetNumber_Disabling == 1 && request.getParameter("IsCiMgmt").equals("0")){
					ColumnName = "ItemTypeID,FilterId,UserID";
				}else if(AssetNumber_Disabling == 2 && request.getParameter("IsCiMgmt").equals("1")){
					ColumnName = "AssetNumber,ItemTypeID,FilterId,UserID";
				}else if(AssetNumber_Disabling == 2 && request.getParameter("IsCiMgmt").equals("0")){
					ColumnName = "ItemTypeID,FilterId,UserID";
				}
			}
		   // Each layout entry becomes one select expression and one header. columnCount starts as
		   // the number of entries and is lowered only for report columns without a query, since
		   // no expression is added for them.
		   String arrcolumns[] = ColumnName.split("\\,");
		   String headerName = "";
		   // The first header is empty and stands before every layout column; the sort list leaves
		   // it out, which is why sort positions start after AssetID and SiteID.
		   DomainsVector form1 = new DomainsVector(headerName);
		   columnHeaders.add(form1);
		   Hashtable columnDetails = new Hashtable();
		   ColumnName = "";
		   int columnCount = arrcolumns.length;
		   for(int i = 0;i<arrcolumns.length;i++) {
			    String Alias = arrcolumns[i];
			    int columnFLAG = 0;
				// Asset|&&|id columns show all assetdetails values of that item for the row,
				// joined by commas, or -- when there are none; the header is the configured
				// parameter name.
				if(arrcolumns[i].contains("Asset|&&|")){
					String arrcolumnstemp[] = arrcolumns[i].split("\\|\\&\\&\\|");
					rs=st.executeQuery("Select ParameterName,ItemDetailsID from assetitemtype_configuration where ItemDetailsID="+arrcolumnstemp[1]);
					if(rs.next()){
						headerName = rs.getString(1);
					}
					rs.close();
					arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
					String columnQuery="(Select if(group_concat(AssetValue) is null,'--',group_concat(AssetValue)) from assetdetails where ItemDetailsID="+arrcolumnstemp[1]+" and AssetID=am.AssetID)";
					if(ColumnName.equalsIgnoreCase("")){
						ColumnName=columnQuery;						
					}else{
						ColumnName=ColumnName+","+columnQuery;
					}
				}else if(arrcolumns[i].contains("Asset|--|")){ 
					int fieldType = 0,fixedFieldMacroID = 0;
					String arrcolumnstemp[] = arrcolumns[i].split("\\|\\-\\-\\|");
					rs=st.executeQuery("Select ParameterName,AssetDetailsID,FieldType,MacroID from assetcontrolflowconfig_additionalparams where AssetDetailsID="+arrcolumnstemp[1]);
					if(rs.next()){
						headerName = rs.getString(1);
						fieldType = rs.getInt(3);
						fixedFieldMacroID = rs.getInt(4); 
					}
					rs.close(); 
					arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
					if(fieldType == 0){
						String columnQuery="(select if(group_concat(AssetValue) is null,'--',group_concat(AssetValue)) from assetcontrolflowdetails where AssetDetailsID="+arrcolumnstemp[1]+""+
								" and AssetID=am.AssetID and AssetStatus_ID = (Select AssetStatus_ID from assetstatus ast where ast.AssetID=am.AssetID order by AssetStatus_ID desc limit 1 ))";

						if(ColumnName.equalsIgnoreCase("")){
							ColumnName=columnQuery;
						}else{
							ColumnName=ColumnName+","+columnQuery;
						}
					}else {
						 String tempQuery = "";
						if(fixedFieldMacroID == 1){
							 tempQuery = "if(am.SystemName = 0,'--',am.SystemName)" ;
						 }else if(fixedFieldMacroID == 2){
							 tempQuery = "if(am.Project = 0,'--',(select sdm.CategoryValue from misc_details sdm where sdm.CategoryID = am.Project ))" ;
						 }else if(fixedFieldMacroID == 3){
							 tempQuery = "if(am.ParentAsset = 0,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.ParentAsset and im.SiteID = am.SiteID))";
						 }else if(fixedFieldMacroID == 5){
							 tempQuery = "if(am.ExtensionNo = '','--',am.ExtensionNo)" ;
						 }else if(fixedFieldMacroID == 4){
								 tempQuery = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))" ;
						}else if(fixedFieldMacroID == 6){
							 tempQuery = "if(am.SiteName = 0,'--',(select sdm.CategoryValue from misc_details sdm where sdm.CategoryID = am.SiteName ))";
						 }else if(fixedFieldMacroID == 7){
							 tempQuery = "if(am.Department = 0,'--',(select sdm.DepartmentName from departmentmaster sdm where sdm.DepartmentID = am.Department ))";
						 }else if(fixedFieldMacroID == 8){
							 tempQuery = "if(am.Location = 0,'--',(select sdm.LocationName from servicedesklocationmaster sdm where sdm.LocationID = am.Location ))";
						 }else if(fixedFieldMacroID == 9){
								 // The user name gets a red Disabled or Deleted marker in HTML for
								 // user status 1 or 2; status 0 and any other value show the plain
								 // full name.
								 tempQuery = "if(am.UserID=0,'--',(select case userstatus when 0 then um.FullName when 1 then concat_ws('','&nbsp;<font color=\\'#F75D59\\'><b>(Disabled)</b></font> ',um.FullName) when 2 then concat_ws('','&nbsp;<font color=\\'#F75D59\\'><b>(Deleted)</b></font> ',um.FullName) else um.FullName end from usermgmt_master um, userdetails ud where um.userid = ud.userid and um.UserID =am.UserID))";
						}
						 if(ColumnName.equalsIgnoreCase("")){
								ColumnName=tempQuery;
							}else{
								ColumnName=ColumnName+","+tempQuery;
							}
					}
					columnFLAG = 1;
				}else if(arrcolumns[i].contains("Asset|$$|")){
					String arrcolumnstemp[] = arrcolumns[i].split("\\|\\$\\$\\|");
					String tableName = "";
					String columnName = "";
					rs=st.executeQuery("Select afm.DisplayName,afm.FieldID,ac.tablename,af.ColumnName,af.html_type from assetcomponentfixedfields_mapping afm,assetcomponentfixedfields af,assetcomponents ac where afm.ComponentID=ac.ComponentID and afm.FieldID=af.FieldID and afm.FieldID="+arrcolumnstemp[1]+" group by afm.FieldID");
					if(rs.next()){
						int htmlType = rs.getInt(5);
						if(htmlType == 2){
							columnName = "Date("+rs.getString(4)+")";
						}else{
							columnName = rs.getString(4);
						}
						headerName = rs.getString(1);
						tableName = rs.getString(3);
						columnName = rs.getString(4);
					}
					rs.close();
					arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
					String columnQuery="(Select "+columnName+" from "+tableName+" where AssetID=am.AssetID)";
					if(ColumnName.equalsIgnoreCase("")){
						ColumnName=columnQuery;						
					}else{
						ColumnName=ColumnName+","+columnQuery;
					}
				}else if(arrcolumns[i].contains("Asset|**|")){
					String clName="",displayName = "";
					String arrcolumnstemp[] = arrcolumns[i].split("\\|\\*\\*\\|");
						pstmt=conn.prepareStatement("SELECT Sno,DisplayName,DataFetchingQuery FROM Assetreport_configparams where Sno=?");
				        pstmt.setString(1,arrcolumnstemp[1]);
				        rs = pstmt.executeQuery();
				        if(rs.next()){
							headerName = rs.getString(2);
							displayName = rs.getString(2);
							clName  = rs.getString(3);
						}  
						rs.close();
						pstmt.close();
						if(clName == null || clName.isEmpty()){
							columnCount--;
						}else{
							arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
							clName = "("+clName+") as '"+displayName+"'";
							if(ColumnName.equalsIgnoreCase("")){
								ColumnName=clName;						
							}else{
								ColumnName=ColumnName+","+clName;
							}
						}
				}else{
					String Query = "";
					String tabLabel=assetModuleName;
					logger.error(" **** DEBUG :: tabLabel :: "+tabLabel);					
					if(arrcolumns[i].equalsIgnoreCase("AssetNumber")){
						if(AssetNumber_Disabling==0){
							if(ImpactValue.equalsIgnoreCase("1") || request.getParameter("IsCiMgmt").equals("1")){
								Query = "if(am.AssetNumber='','--',am.AssetNumber)";
								headerName = tabLabel+" Number";
							}else if(ImpactValue.equalsIgnoreCase("2")){
								Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
								headerName = "Host Name";
							}else if(ImpactValue.equalsIgnoreCase("3")){
								Query = "if(am.SystemName='','--',am.SystemName)";
								headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
							}
						}else if(AssetNumber_Disabling == 1 && request.getParameter("IsCiMgmt").equals("1")){
							if(ImpactValue.equalsIgnoreCase("1") || request.getParameter("IsCiMgmt").equals("1")){
								Query = "if(am.AssetNumber='','--',am.AssetNumber)";
								headerName = tabLabel+" Number";
							}else if(ImpactValue.equalsIgnoreCase("2")){
								Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
								headerName = "Host Name";
							}else if(ImpactValue.equalsIgnoreCase("3")){
								Query = "if(am.SystemName='','--',am.SystemName)";
								headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
							}
						}else if(AssetNumber_Disabling == 1 && request.getParameter("IsCiMgmt").equals("0")){
							if(ImpactValue.equalsIgnoreCase("2")){
								Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
								headerName = "Host Name";
							}else if(ImpactValue.equalsIgnoreCase("3")){
								Query = "if(am.SystemName='','--',am.SystemName)";
								headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
							}
						}else if(AssetNumber_Disabling == 2 && request.getParameter("IsCiMgmt").equals("0")){
							if(ImpactValue.equalsIgnoreCase("1") || request.getParameter("IsCiMgmt").equals("1")){
								Query = "if(am.AssetNumber='','--',am.AssetNumber)";
								headerName = tabLabel+" Number";
							}else if(ImpactValue.equalsIgnoreCase("2")){
								Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
								headerName = "Host Name";
							}else if(ImpactValue.equalsIgnoreCase("3")){
								Query = "if(am.SystemName='','--',am.SystemName)";
								headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
							}
						}else if(AssetNumber_Disabling == 2 && request.getParameter("IsCiMgmt").equals("1")){
							if(ImpactValue.equalsIgnoreCase("2")){
								Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
								headerName = "Host Name";
							}else if(ImpactValue.equalsIgnoreCase("3")){
								Query = "if(am.SystemName='','--',am.SystemName)";
								headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
							}
						}
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
					}else if(arrcolumns[i].equalsIgnoreCase("ItemTypeID")){
						// im is the joined assetitemtype_master row, so the type name needs no
						// subquery; the header is the module name plus Type.
						Query = "if(im.ItemType='','--',im.ItemType)";
						headerName = tabLabel+" Type";
					}else if(arrcolumns[i].equalsIgnoreCase("FilterId")){					 
						Query = "if(am.FilterID=0,'--',(Select Value from assetflowdetails where FlowDetailsID=am.FilterID))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,23,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("UserID")){
						Query = "if(am.UserID=0,'--',(select case userstatus when 0 then um.FullName when 1 then concat_ws('','&nbsp;<font color=\\'#F75D59\\'><b>(Disabled)</b></font> ',um.FullName) when 2 then concat_ws('','&nbsp;<font color=\\'#F75D59\\'><b>(Deleted)</b></font> ',um.FullName) else um.FullName end from usermgmt_master um, userdetails ud where um.userid = ud.userid and  um.UserID=am.UserID))";
						headerName = globalFields.getAdditionalFieldNames(1, telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("LinkedInventory")){
						Query = "if(am.SystemID = 0,'--',if((select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID) is null,'--',(select im.Hostname from inventorymaster im where im.SystemID = am.SystemID and im.SiteID = am.SiteID)))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,4,0,telantName);
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						columnFLAG = 1;
					}else if(arrcolumns[i].equalsIgnoreCase("FixedAssetNumber")){
						Query = "if(am.AssetNumber='','--',am.AssetNumber)";
						headerName = tabLabel+" Number";
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						columnFLAG = 1;
					}else if(arrcolumns[i].equalsIgnoreCase("SystemName")){
						Query = "if(am.SystemName = '','--',am.SystemName)";
						headerName = globalFields.getFixedFieldNames(assetModuleID,1,0,telantName);
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						columnFLAG = 1;
					}else if(arrcolumns[i].equalsIgnoreCase("Project")){
						Query = "if(am.Project = 0,'--',(select CategoryValue from misc_details where MID=3 and CategoryID=am.Project))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,2,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("Department")){
						Query = "if(am.Department = 0,'--',(select DepartmentName from departmentmaster where DepartmentID=am.Department))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,7,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("Location")){
						Query = "if(am.Location = 0,'--',(select LocationName from servicedesklocationmaster where LocationID=am.Location))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,8,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("SiteName")){
						Query = "if(am.SiteName = 0,'--',(select CategoryValue from misc_details where MID=7 and CategoryID=am.SiteName))";
						headerName = globalFields.getFixedFieldNames(assetModuleID,6,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("ExtensionNo")){
						Query = "if(am.ExtensionNo = 0,'--',am.ExtensionNo)";
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						headerName = globalFields.getFixedFieldNames(assetModuleID,5,0,telantName);
					}else if(arrcolumns[i].equalsIgnoreCase("Reconciliation")){
						Query = "(select concat_ws('',mappingkeyvalueone,if(mappingkeyvaluetwo<>'',if(mappingkeyvalueone<>'',concat(',',mappingkeyvaluetwo),mappingkeyvaluetwo),'--')) as 'MappingKey' from assetmaster where AssetID=am.AssetID)";
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						headerName = "Reconciliation Rule";
						columnFLAG = 1;
					}else if(arrcolumns[i].equalsIgnoreCase("assetCreationTime")){
						Query = "date_format(am.assetcreationtime,'%Y-%m-%d %H:%i:%s')";
						arrcolumns[i] = arrcolumns[i]+"MACRO_ASSETID";
						headerName = "Asset Creation Time";
					}else if(arrcolumns[i].equalsIgnoreCase("Verification Status")){
						// Shows the newest barcode scan status of the asset: 1 Verified, 0 or 2
						// Verify, 3 Mismatch, anything else --.
						Query = "(select IF(Statuscode=1,'Verified',IF(Statuscode=0,'Verify',IF(Statuscode=2,'Verify',IF(Statuscode=3,'Mismatch','--')))) from assetbarcodescannermaster Where assetid=am.AssetID  order by created_time desc limit 1)";
						headerName = "Verification Status";
					}
					if(ColumnName.equalsIgnoreCase("")){
						ColumnName=Query;						
					}else{
						ColumnName = ColumnName+","+Query;
					}
				}
				// Each column appends its header to columnHeaders and, when sorting, to arrList in
				// the same order, so a header index maps onto a result position.
				form1 = new DomainsVector(headerName);
				columnHeaders.add(form1);
				if(request.getParameter("sort")!=null){
					arrList.add(headerName);
				}
			}
		   // Every row starts with AssetID and SiteID, so layout expressions begin at result
		   // column 3. UserID is appended only when no expression mentions it; the test is a
		   // substring match, so the user column, which contains am.UserID, already satisfies it.
		   ColumnName="AssetID,am.SiteID,"+ColumnName;
		   if(!ColumnName.contains("UserID")){
			   ColumnName=ColumnName+",UserID";
		   }
		   if(session.getAttribute("SAVEDPROGRAMSCOLUMNS")!=null){
				session.removeAttribute("SAVEDPROGRAMSCOLUMNS");
			}
		   // The headers are kept in the session under SAVEDPROGRAMSCOLUMNS, and the unpaged query
		   // under SAVEDPROGRAMS once the rows are built.
		   session.setAttribute("SAVEDPROGRAMSCOLUMNS", columnHeaders);
		   String archive="0";
		   // archive must be a numeric id list; it is compared directly with am.IsArchived, and
		   // the default "0" selects non-archived assets.
		   if(request.getParameter("archive")!=null){
			   archive = sqlIdList(request.getParameter("archive"));
		   }
		   String isCustomField="0";
		   if(request.getParameter("isCustomField")!=null){
			   isCustomField = request.getParameter("isCustomField");
		   }
		   String componentID="";
		   if(request.getParameter("componentID")!=null){
			   componentID = request.getParameter("componentID");
		   }
		   String fieldType="";
		   if(request.getParameter("fieldType")!=null){
			   fieldType = request.getParameter("fieldType");
		   }
		   // siteIDAll is the excluded-site list and goes into NOT IN of every main query.
		   String siteIDAll=globalSiteAccess;
		   String privilegeQuery = "";
		   // Privilege clause: Perf mode excludes item types listed in the project's
		   // SERVICEDESK_BLOCKED_ASSETS setting; otherwise AssetManagement builds the clause, with
		   // module 3 for CI lists and the requested module for asset lists.
		   if(perf != null && !perf.trim().equalsIgnoreCase("null") ){
			   String BlockedAssets ="0";
			   BlockedAssets=new SapphireConfigsettings().getSettingValue("SERVICEDESK_BLOCKED_ASSETS","0",projectID,telantName);	
			   privilegeQuery="and am.ItemTypeID not in ("+BlockedAssets+")";	
		   }else if(request.getParameter("IsCiMgmt")!=null && request.getParameter("IsCiMgmt").equals("1")){
			   privilegeQuery = new AssetManagement().getAssetviewPrivilegeQuery(user_id,3,"1",telantName);
		   } else {
			   privilegeQuery = new AssetManagement().getAssetviewPrivilegeQuery(user_id,1,""+assetModuleID,telantName);
		   }
		   // "1" keeps assets whose ischildAsset is non-zero and "2" those where it is zero; "0"
		   // and other values add nothing.
		   if(!SelectedConsiderParent.equals("0")){
				if(SelectedConsiderParent.equals("1")){
					subQu=	" and am.ischildAsset<>0";
				}else if(SelectedConsiderParent.equals("2")){
					subQu=	" and ischildAsset=0";
				}
			}
		   String searchQuery = " ";
		   String searchQueryAndCondition = " ";
		   // Perf mode may add a derived table configured in AssetList.properties, applied only to
		   // users matching its RoleIDs or UserIDs, or to everyone when both are 0. A submitter
		   // left at "0" defaults to the current user.
		   if(request.getParameter("Perf") != null && request.getParameter("Perf").equals("yes")){
			   if(submitter.equals("0")){
				   submitter = user_id;
			   }
			   int isApplicable = 0;
			   try {
				   // In server mode each tenant reads its own properties file prefixed with the
				   // tenant name; a missing or unreadable file is only logged and leaves props
				   // empty, which changes no clause.
				   String path="AssetList.properties";
				    if(Sapphire.isServer)
					   path=telantName+"_AssetList.properties";
					FileInputStream fis = new FileInputStream(Sapphire.warFilePath+"/WEB-INF/classes/"+path);
					try{
						props.load(fis);	
					}finally{
						if(fis!=null){
							fis.close(); 
						}
					}
			   } catch(Exception e) {
				   logger.error("In PurchaseDetails_List.java::Exception while reading AssetList.properties");
				   StackTraceElement[] stackTrace = null;
				   stackTrace = e.getStackTrace();
				   for( int j = 0; j < stackTrace.length; j++ ){
					logger.error("---- " + stackTrace[j].toString() );     
				   }
			   }
			   if(props.getProperty("RoleIDs") != null  && !props.getProperty("RoleIDs").trim().equals("")){
				   roleIds = props.getProperty("RoleIDs");
			   }
			   if( props.getProperty("UserIDs") != null  && !props.getProperty("UserIDs").trim().equals("")){
				   userIDs = props.getProperty("UserIDs");
			   }
			   // Membership is tested on comma-wrapped lists so ids match whole: roles 3,12
			   // against access list 1,12 search ,1,12, for ,3, (no) and ,12, (yes), giving
			   // isApplicable 1; the user id is tested against UserIDs the same way.
			   if(roleIds.equals("0")&& userIDs.equals("0")){
				   isApplicable++;
			   }else{
				   String listOfAccessIDs = new GetUserData().getUserRoles(user_id,projectID, telantName);
				   String[] roleID = roleIds.split(","); 
				   for(int j =0;j<roleID.length;j++){
					   if(("," + listOfAccessIDs + ",").contains(","+roleID[j]+",")){
						   isApplicable++;
					   }
				   }
				   if(("," + userIDs + ",").contains(","+user_id+",")){
					  isApplicable++;
				   }
			   }
			   
			   // For matching users, BlockedAssets=0 removes the privilege clause, and SearchQuery
			   // becomes a derived table temp joined on temp_AssetID, with its macros replaced by
			   // the current user id and the Perf ids. Each Perf id must be a numeric list here,
			   // otherwise sqlIdList throws and the request fails.
			   if(isApplicable != 0){
				   if(props.getProperty("BlockedAssets") != null && props.getProperty("BlockedAssets").equals("0")){
					   privilegeQuery = " ";
				   }
				   if(props.getProperty("SearchQuery") != null ){
					   searchQuery = " , ("+props.getProperty("SearchQuery")+") as temp";
					   searchQuery = searchQuery.replace("MACRO_SUBMITTER",user_id).replace("MACRO_SERVICE",sqlIdList(serviceid)).replace("MACRO_CATEGORY",sqlIdList(category)).replace("MACRO_SUBCATEGORY",sqlIdList(subCategory)).replace("MACRO_DERIVEDFIELD1",sqlIdList(DF1)).replace("MACRO_DERIVEDFIELD2",sqlIdList(DF2)).replace("MACRO_DERIVEDFIELD3",sqlIdList(DF3)).replace("MACRO_LOCATION",sqlIdList(location)).replace("MACRO_DEPARTMENT",sqlIdList(department)).replace("MACRO_OWNER",sqlIdList(owner));
					   searchQueryAndCondition = "  and  am.assetid=temp_AssetID ";
				   }
			   }
		   }
			// sort must be one of the known tokens; its position in that list indexes the header
			// list, and the ORDER BY column is that index plus 3. Example: sort=who gives index 1,
			// header arrList[1] and ORDER BY 4, the second layout column. An unknown token gives
			// -1 and the get call throws.
			if(request.getParameter("sort")!=null)
			{
				int index = getIndexOfSortingParameter(request.getParameter("sort"),arrList);
				String selectedColumnForSort = arrList.get(index);
				 String returnValue = getQueryColumn(selectedColumnForSort,index,Integer.parseInt(request.getParameter("IsCiMgmt")));
				 orderByColumn = returnValue;
			}	
		   String excelQuery = "";
		   if((request.getParameter("limit")!=null))
			{
				// The query forms differ in joins: inventorymaster iim is joined when source 2
				// search text refers to iim, and the location join is used otherwise. Each form
				// runs a count without paging to get the total, then the page query with ORDER BY
				// and LIMIT, and keeps the unpaged query text for SAVEDPROGRAMS.
				if(ImpactValue.equalsIgnoreCase("2")  && searchtext !=null && !searchtext.equalsIgnoreCase("")){
					if(request.getParameter("frmGlobalSearch") != null) {
						excelQuery = "Select "+ColumnName+" from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" order by "+orderByColumn+" "+dir+" ";
						 rs = st.executeQuery("Select count(am.AssetID) from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" ");
						if(rs.next()){
							totalSizeForGrid = rs.getInt(1);
						}
						rs.close();
						 rs=st.executeQuery("Select "+ColumnName+" from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" order by "+orderByColumn+" "+dir+" "+limitCondition);
					}else{
						excelQuery = "Select "+ColumnName+" from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" order by "+orderByColumn+" "+dir+" ";
						 rs = st.executeQuery("Select count(am.AssetID) from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" ");
						if(rs.next()){
							totalSizeForGrid = rs.getInt(1);
						}
						rs.close();
						rs=st.executeQuery("Select "+ColumnName+" from assetmaster am,assetitemtype_master im,inventorymaster iim "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+" "+subQu+" "+globalSearchQuery+searchQueryAndCondition+" order by "+orderByColumn+" "+dir+" "+limitCondition);
					}
				}else{
					if(request.getParameter("frmGlobalSearch") != null) {
						excelQuery = "Select "+ColumnName+" from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1  and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" order by "+orderByColumn+" "+dir+" ";
						 rs = st.executeQuery("Select count(am.AssetID) from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1  and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" ");
						if(rs.next()){
							totalSizeForGrid = rs.getInt(1);
						}
						rs.close();
						rs=st.executeQuery("Select "+ColumnName+" from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1  and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" order by "+orderByColumn+" "+dir+" "+limitCondition);
					}else{
						excelQuery = "Select "+ColumnName+" from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" order by "+orderByColumn+" "+dir+" ";
						rs = st.executeQuery("Select count(am.AssetID) from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" ");
						if(rs.next()){
							totalSizeForGrid = rs.getInt(1);
						}
						rs.close();
						rs=st.executeQuery("Select "+ColumnName+" from assetmaster am,assetitemtype_master im "+OUQuery1+" "+searchQuery+" where am.itemtypeid = im.itemtypeid and im.IsDisplay = 1 and im.assetmodule_id= "+assetModuleID+" "+Subquery+" "+SearchSubQuery+" and am.SiteID not in ("+siteIDAll+") and am.status=0 and am.IsArchived="+archive+" " +privilegeQuery+"  "+subQu+"  "+globalSearchQuery+searchQueryAndCondition+OUQuery2+" order by "+orderByColumn+" "+dir+" "+limitCondition);
					}
				}
				// Row loop: the per-row lookup runs on st1 because executing another query on st
				// would close rs while it is still being read.
				while(rs.next()){
					String AssetID=rs.getString(1);
					String siteid=rs.getString(2);
					String RecordExist="0",childExist="0";
					// RecordExits is 1 when a service request references the asset id directly or
					// through an asset-type additional field; ChildExits is 1 when ci_relationship
					// lists at least one child of the asset.
					rs1=st1.executeQuery("select if((Select count(ProblemId) from sd_servicereqmaster where AssetNumber ="+AssetID+" and problemid!=0 limit 1 )>0,1,if((select count(paramid) from sd_servicereq_additionalparams  where data='"+AssetID+"')>0,if((Select count(rm.ProblemId) from sd_servicereqmaster rm,sd_additionalparams am, sd_servicereq_additionalparams ad where  am.IsAssetField='1' and am.FIELDID=ad.FIELDID and data='"+AssetID+"' and rm.problemid=ad.problemid  )>0,1,0),0)) as RecordExits, (select if((count(ChildID))<>0,1,0) from ci_relationship where ParentID="+AssetID+" and sno!=0)as ChildExits");
					if(rs1.next()){	
						RecordExist=rs1.getString(1);
						childExist=rs1.getString(2);
					}
					rs1.close();
					DomainsVector form = null;
					 // The row takes the asset id, then site, record and child flags packed into
					 // one string such as 2,1,0, then columnCount values read from result column 3
					 // onward; trailing empty strings fill the remaining constructor slots.
					 if(columnCount==1){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),"","");
					 }else if(columnCount==2){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),""); 
					 }else if(columnCount==3){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),"");
					 }else if(columnCount==4){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),"");
					 }else if(columnCount==5){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),""); 
					 }else if(columnCount==6){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),""); 
					 }else if(columnCount==7){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),""); 
					 }else if(columnCount==8){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),"");
					 }else if(columnCount==9){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),""); 
					 }else if(columnCount==10){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12));
					 }else if(columnCount==11){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),"","","","","","","","");
					 }else if(columnCount==12){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),"","","","","","","");
					 }else if(columnCount==13){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),"","","","","","");
					 }else if(columnCount==14){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),"","","","","");
					 }else if(columnCount==15){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),"","","","");
					 }else if(columnCount==16){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),"","","");
					 }else if(columnCount==17){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),rs.getString(19),"","");
					 }else if(columnCount==18){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),rs.getString(19),rs.getString(20),"");
					 }else if(columnCount==19){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),rs.getString(19),rs.getString(20),rs.getString(21));
					 }else if(columnCount==20){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),rs.getString(19),rs.getString(20),rs.getString(21),rs.getString(22));
					 }else if(columnCount==21){
						 form = new DomainsVector(AssetID,siteid+","+RecordExist+","+childExist,rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14),rs.getString(15),rs.getString(16),rs.getString(17),rs.getString(18),rs.getString(19),rs.getString(20),rs.getString(21),rs.getString(22),rs.getString(23));
					}
					 gridRows.add(form);
				}
				rs.close();
				
				String checking = (String)session.getAttribute("SAVEDPROGRAMS");
				if(checking!=null){
					session.removeAttribute("SAVEDPROGRAMS");
				}
				// SAVEDPROGRAMS keeps the full filtered query with its ORDER BY but without LIMIT,
				// replacing any earlier value.
				session.setAttribute("SAVEDPROGRAMS", excelQuery);
				JSONArray jsonArray = JSONArray.fromObject(gridRows);
				// An empty result still reports total 1, so the body reads ({total:1,rows:[]});
				// otherwise total is the count query result, not the page size.
				int jsonSize = totalSizeForGrid;
				if(jsonSize == 0)
					jsonSize = 1;
				String requestList = "({total:" + jsonSize +",rows:"+jsonArray+"})";
				PrintWriter out = response.getWriter(); // Write the grid rows as JSON
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				out.write(requestList);
				out.flush();
			}
			
			if(searchtext == null){
				searchtext="";
			}
			String isglobalsearchtext="";
			// Redirect mode: the resolved filters go to the list JSP, or to the archive JSP when
			// archive is not 0. Numeric parameters pass through NumberUtils.toInt, which turns
			// missing or non-numeric values into 0, and the type, state, search and job texts are
			// URL-encoded.
			if(request.getParameter("limit")==null){
				int nIsAssetSearch = NumberUtils.toInt(request.getParameter("isAssetSearch"));
				String strJobName = null;
				if(request.getParameter("JobName") != null){
					strJobName = URLEncoder.encode(request.getParameter("JobName"), "UTF-8");
				}
				int nSiteId = NumberUtils.toInt(request.getParameter("site"));
				int nSystemId = NumberUtils.toInt(request.getParameter("systemid"));
				int nIsArchive = NumberUtils.toInt(request.getParameter("archive"));
				int nIsCiMgmt = NumberUtils.toInt(request.getParameter("IsCiMgmt"));
				String strState = URLEncoder.encode(state, "UTF-8");
				String strTypeFilter = URLEncoder.encode(typefilter, "UTF-8");
				// LazyProfileId, when sent, is Base64-decoded into the profile id; otherwise the
				// active profile found above, or -1, is passed on.
				String searchProfileId = request.getParameter("LazyProfileId") == null ? profileID :  new String(Base64.decode(request.getParameter("LazyProfileId")));
				// Perf redirects also carry the service-desk context; archive redirects carry
				// neither JobName, systemid nor profileId. toptable adds the footer search back so
				// the page can repeat it.
				if(perf != null && !perf.trim().equalsIgnoreCase("null") && !perf.trim().equalsIgnoreCase("") ){
					if(archive.equals("0")){
						if(request.getParameter("toptable") != null){
							isglobalsearchtext = "&frmGlobalSearch=yes&footerSearchText="+request.getParameter("footerSearchText");
						}
						response.sendRedirect("./PurchaseDetails_List.jsp?IsCiMgmt="+nIsCiMgmt+"&moduleId="+assetModuleID+"&typefilter="+strTypeFilter+"&searchtext="+URLEncoder.encode(searchtext)+"&Perf=yes&userIds="+ userIds+"&state="+strState+"&DisLocDep=1&siteid="+nSiteId+"&archive="+nIsArchive+"&JobName="+strJobName+"&systemid="+nSystemId+"&SelectedConsiderParent="+SelectedConsiderParent+"&projectID="+projectID+"&serviceID="+serviceid+"&category="+category+"&subCategory="+subCategory+"&derivedField1="+DF1+"&derivedField2="+DF2+"&derivedField3="+DF3+"&location="+location+"&department="+department+"&submitter="+submitter+"&owner="+owner+"&isCustomField="+isCustomField+"&componentID="+componentID+"&fieldType="+fieldType+"&isAssetSearch="+nIsAssetSearch+isglobalsearchtext+"&profileId="+searchProfileId);
					 }else{
						 if(request.getParameter("toptable") != null){
							 isglobalsearchtext = "&frmGlobalSearch=yes&footerSearchText="+request.getParameter("footerSearchText");
						}
						 response.sendRedirect("./PurchaseDetails_Archive_List.jsp?IsCiMgmt="+nIsCiMgmt+"&moduleId="+assetModuleID+"&typefilter="+strTypeFilter+"&searchtext="+URLEncoder.encode(searchtext)+"&Perf=yes&userIds="+userIds+"&state="+strState+"&DisLocDep=1&siteid="+nSiteId+"&archive="+nIsArchive+"&SelectedConsiderParent="+SelectedConsiderParent+"&isCustomField="+isCustomField+"&componentID="+componentID+"&fieldType="+fieldType+"&isAssetSearch="+nIsAssetSearch+isglobalsearchtext);
					 }
				 }else{
					 if(archive.equals("0")){
						 if(request.getParameter("toptable") != null){
							 isglobalsearchtext = "&frmGlobalSearch=yes&footerSearchText="+request.getParameter("footerSearchText");
						}
						 response.sendRedirect("./PurchaseDetails_List.jsp?IsCiMgmt="+nIsCiMgmt+"&moduleId="+assetModuleID+"&typefilter="+strTypeFilter+"&searchtext="+URLEncoder.encode(searchtext)+"&userIds="+userIds+"&state="+strState+"&DisLocDep=1&siteid="+nSiteId+"&archive="+nIsArchive+"&JobName="+strJobName+"&systemid="+nSystemId+"&SelectedConsiderParent="+SelectedConsiderParent+"&isAssetSearch="+nIsAssetSearch+isglobalsearchtext+"&profileId="+searchProfileId);
					 }else{
						 if(request.getParameter("toptable") != null){
							 isglobalsearchtext = "&frmGlobalSearch=yes&footerSearchText="+request.getParameter("footerSearchText");
						}
						 response.sendRedirect("./PurchaseDetails_Archive_List.jsp?IsCiMgmt="+nIsCiMgmt+"&moduleId="+assetModuleID+"&typefilter="+strTypeFilter+"&searchtext="+URLEncoder.encode(searchtext)+"&userIds="+userIds+"&state="+strState+"&DisLocDep=1&siteid="+nSiteId+"&archive="+nIsArchive+"&SelectedConsiderParent="+SelectedConsiderParent+"&isAssetSearch="+nIsAssetSearch+isglobalsearchtext);
					 }
				 }
			}
		}catch(Exception e)
		{
			// Errors are only logged with their stack frames; no error status or body is sent to
			// the client.
			logger.error("PurchaseDetails_List.java ::"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for( int i = 0; i < stackTrace.length; i++ ){
				logger.error("---- " + stackTrace[i].toString() );     
			}
		}finally{
			// Statements and the connection are closed here whether or not the request succeeded;
			// exceptions from closing are swallowed.
			try{
				if(st!=null)st.close();if(st1!=null) st1.close();
				if(pstmt != null ) pstmt.close();
				if(conn!=null)conn.close();
			}catch(Exception e){}
		}
	}
	
	// Fetches the assets allocated to the given user
	public ArrayList<DomainsVector> getMyAssetListDetails(int logginUser, String telantName){
		Connection conn = null;
		Statement st = null,st1 = null;
		ResultSet rs = null,rs1 = null;
		ArrayList<DomainsVector> myAssetList = new ArrayList<DomainsVector>();
		try{
			conn =  new connection().getConnection(telantName);
			st = conn.createStatement();
			st1 = conn.createStatement();
			DomainsVector form1 = null;
			int AssetNumber_Disabling=0;
			AssetNumber_Disabling=Integer.parseInt(new SapphireConfigsettings().getSettingValue("CMDB_ASSETNUMBER_DISABLE", telantName));
			String moduleIds = "";
			String allocateStatusIds="1";
			rs = st.executeQuery("select moduleid from asset_module_master where moduleid>3");
			while(rs.next()){
				moduleIds = rs.getString(1);
				rs1=st1.executeQuery("select flowdetailsid from assetflowdetails where moduleid ="+rs.getString(1));
				if(rs1.next()){
					allocateStatusIds=allocateStatusIds+","+rs1.getString(1);
				}
				rs1.close();
			}
			rs.close();
			// Settings 0 and 2 show AssetNumber, or the AssetID when the number is empty or the
			// text null; setting 1 shows the AssetID in both places.
			if(AssetNumber_Disabling == 0 || AssetNumber_Disabling == 2){
				rs=st.executeQuery("SELECT a.AssetID, if((a.AssetNumber = '' or a.AssetNumber = 'null'),a.AssetID,a.AssetNumber), a.ItemTypeID,a.SystemID,a.SystemName,a.SiteID,a.IsArchived, f.Value FROM assetmaster a , assetflowdetails f where a.FilterID=f.FlowDetailsID and a.UserID="+logginUser+" and a.IsArchived=0 and f.FlowDetailsID in("+allocateStatusIds+")");
			}else if(AssetNumber_Disabling == 1){
				rs=st.executeQuery("SELECT a.AssetID, a.AssetID, a.ItemTypeID,a.SystemID,a.SystemName,a.SiteID,a.IsArchived, f.Value FROM assetmaster a , assetflowdetails f where a.FilterID=f.FlowDetailsID and a.UserID="+logginUser+" and a.IsArchived=0 and f.FlowDetailsID in("+allocateStatusIds+")");
			}
			// Type name and host name are looked up per row on st1, leaving rs on st open; a
			// missing type or host row leaves an empty string.
			while(rs.next()){
				int itemTypeId = rs.getInt(3); 
				int systemId = rs.getInt(4); 
				String itemTypeName = "";
				String hostName = "";
				rs1 = st1.executeQuery("SELECT ItemType FROM assetitemtype_master where ItemTypeID="+itemTypeId);
				if(rs1.next()){
					itemTypeName = rs1.getString(1);
				}
				rs1.close();
				
				rs1 = st1.executeQuery("SELECT HostName FROM inventorymaster  where SystemID="+systemId+" and siteID="+rs.getString(6));
				if(rs1.next()){
					hostName = rs1.getString(1);
				}
				rs1.close();
				 // Field order: asset id, display number, type name, host name, status value, site
				 // id, archived flag, system id.
				 form1 = new DomainsVector(rs.getString(1),rs.getString(2),itemTypeName,hostName,rs.getString(8),rs.getString(6),rs.getString(7),systemId+"");
				 myAssetList.add(form1);
			}
			rs.close();
		}catch(Exception e){
			logger.error("PurchaseDetails_List.java(getMyAssetListDetails function) ::"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for( int i = 0; i < stackTrace.length; i++ ){
				logger.error("---- " + stackTrace[i].toString() );     
			}
		}finally{
			try{
				if(st!=null)st.close();
				if(st1!=null) st1.close();
				if(conn!=null)conn.close();
			}catch(Exception e){}
		}
		return myAssetList;
	}

	/**
	 * Prefixes backslash, single quote and double quote with a backslash, e.g. O'Neil\x becomes
	 * O\'Neil\\x. Backslashes are doubled first so the ones added for quotes are not doubled
	 * again. null is returned as null.
	 */
	private static String sqlText(String value){
		if(value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * Accepts one or more optionally negative integers separated by commas, with optional spaces,
	 * e.g. " 3, -1 ,12", and returns the input unchanged; null, an empty string or anything else
	 * such as 3,a raises IllegalArgumentException.
	 */
	private static String sqlIdList(String value){
		if(value == null || !value.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")){
			throw new IllegalArgumentException("Invalid id list: "+value);
		}
		return value;
	}

	/**
	 * Joins the values with commas, e.g. {2,5} gives 2,5; an empty array returns "0". The values
	 * themselves are not checked.
	 */
	public String arrParsing(String[] arr){
		String data="0";
		for(int i=0; i < arr.length; i++){
			if(i==0){
				data=arr[i];	
			}else{
				data=data+","+arr[i];
			}
		}
		return data;
	}
	
	 /**
	  * Returns the position of sortParam among twenty fixed grid field names, e.g. title 0 and who
	  * 1, or -1 when it is not one of them; arrList does not affect the result.
	  */
	 public int getIndexOfSortingParameter(String sortParam, ArrayList<String> arrList){
		 int index = 1;
		 ArrayList<String> sortParameters = new ArrayList<String>(Arrays.asList("title", "who", "when", "id","id1","id2","os","app","ip","disTime","picName","dataCollType","systemStatus","dataCollectionStatus","configPoll","osname","col19","col20","col21","col22"));
		 index = sortParameters.indexOf(sortParam);
		 return index;
	 }
	 
	 /**
	  * Converts a header index into a 1-based result column: AssetID and SiteID occupy columns 1
	  * and 2, so index 0 becomes 3. The result depends on index alone.
	  */
	 public String getQueryColumn(String selectedColumnForSort, int index, int isCi){
	    return ""+(index + 3);
	}

}
