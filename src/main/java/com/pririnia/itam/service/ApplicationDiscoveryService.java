/*
 * Builds the SQL behind the application discovery screens and passes each query, with its
 * parameter list and the session's tenant name, to ApplicationDiscoveryUtil, which runs it and
 * shapes the result. The screens covered are the sensor, host and application grids, the combo
 * boxes, a tree panel, and the tab and dependency views; discovery rules are stored as scheduled
 * jobs. Each grid call also leaves an export query and a column header string in the session, and
 * getExcelJSONData reads them back, so a grid must be loaded before its export. Saving or editing
 * a rule fills a map of parameterised queries plus literal "Repl" copies, lets
 * setJobsMasterDetailsAndLookupDetails add the detail and lookup inserts, and hands the map and
 * the audit entries to insertOrUpdateApplicationDirectoryDetails. Most public methods log a
 * failure and return their default value, while getSensorDetailsMap, getStringData and
 * setApplnDiscRuleAuditLogObject rethrow it wrapped in a RuntimeException.
 */
package com.pririnia.itam.service;

import com.pririnia.itam.dao.ApplicationDiscoveryDAO;
import com.pririnia.itam.dao.ApplicationDiscoveryInterface;
import com.pririnia.itam.dao.ApplicationDiscoveryUtil;
import com.pririnia.itam.model.ApplicationDiscoveryRule;
import com.pririnia.itam.model.SensorDetails;
import com.pririnia.tkd.model.AuditlogConfigDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;

@SuppressWarnings("unchecked")
@Repository
public class ApplicationDiscoveryService implements ApplicationDiscoveryDAO, ApplicationDiscoveryInterface {

	@Autowired
	private Sapphire sapphire;

	/**
	 * Supplies getSubLocationIDs for the org-unit filter of the host, application and host-name
	 * grids; its result is spliced straight into an IN list.
	 */
	@Autowired
	private ITAMDAO itam;

	/**
	 * Supplies site-ID validation, the client IP recorded in audit rows, and the stack-trace
	 * printing used by the catch blocks.
	 */
	@Autowired
	private Sapphire1 sapphire1;

	/**
	 * Runs the queries assembled in this class and turns their rows into JSON, maps, strings,
	 * counts or model objects; each call passes the session's telantName along.
	 */
	@Autowired
	private ApplicationDiscoveryUtil appDiscoveryUtil;

	/**
	 * Same type as itam; only the org-unit case of setJobsMasterDetailsAndLookupDetails goes
	 * through this reference.
	 */
	@Autowired
	private ITAMDAO itamdao;

	/**
	 * Logs under the fixed name "teckno.log" rather than under the class name.
	 */
	private static final Log logger=LogFactory.getLog("teckno.log");

	/**
	 * Returns the store data for one combo box chosen by the requestFrom parameter. Each case
	 * fills queryToExecute and, where there are placeholders, dataRecord in placeholder order. An
	 * unknown or absent requestFrom leaves both empty, and getComboStoreData is still called with
	 * an empty query. The language comes from LANGUAGE_UNICODE, so i18n is null when the session's
	 * code has no map entry. On any exception the method returns "".
	 */
	@Override
	public String getComboboxJSONData(HttpSession session, HttpServletRequest request){
		I18n i18n=Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
		String jsonData="";
		StringBuilder queryToExecute=new StringBuilder();
		String telantName=(String)session.getAttribute("TELANTNAME");
		List dataRecord=new ArrayList();
		String reqFrom="";
		String siteID="";
		// schedularID stays 0 unless the request supplies it, so a missing parameter queries
		// scheduler 0.
		int schedularID=0;
		boolean isTranslattionRequired=true;
		try{
			if(request.getParameter("requestFrom")!=null){
				reqFrom=request.getParameter("requestFrom");
			}
			if(request.getParameter("siteID")!=null){
				siteID=request.getParameter("siteID");
			}
			// reqFrom starts as "" because a switch on a null String throws NullPointerException;
			// "" simply matches no case.
			switch(reqFrom){
			case "specificIPSystems" :
				isTranslattionRequired=true;
				if(request.getParameter("schedularID")!=null){
					// A non-numeric schedularID makes parseInt throw NumberFormatException, and
					// the catch below turns that into an empty result.
					schedularID=Integer.parseInt(request.getParameter("schedularID"));
				}
				// Lists the distinct stored values of one job parameter for one scheduler. The
				// same column is selected twice, so both returned columns carry the same text, and
				// the group by leaves one row per value.
				queryToExecute.append("select jml.jobparamvalue as ipaddress,jml.jobparamvalue as ipaddress ")
				.append("from jobsmaster jm inner join jobsmasterdetail jmd on jm.siteid=jmd.siteid and jm.schedularid=jmd.schedularid ")
				.append("inner join jobsmasterlookup jml on jm.siteid=jml.siteid and jm.schedularid=jml.schedularid ")
				.append("and jmd.jobtypeid in (?) where jm.siteid=? and jm.schedularid = ? and jml.jobparamid = ? ")
				.append("group by jml.jobparamvalue ");

				// The order must match the four placeholders: jobtypeid 16004, siteid,
				// schedularid, jobparamid 515. Example: siteID "3" and schedularID 12 give [16004,
				// "3", 12, 515].
				dataRecord.add(16004);
				dataRecord.add(siteID);
				dataRecord.add(schedularID);
				dataRecord.add(515);
				break;

			case "applicationDiscCredProfiles" :
				// Profile names are shown as stored, so translation is switched off for this list.
				isTranslattionRequired=false;
				// The implicit join keeps only profiles that have rows in
				// application_profilevalues, and DISTINCT removes the duplicates the join
				// produces. The table ID 35 is written into the text, while the site is bound as
				// the only parameter.
				queryToExecute.append("SELECT distinct im.ProfileID,im.ProfileName FROM imsprofilemaster im,application_profilevalues addmpv ")
				.append("where im.SiteId=addmpv.SiteId and im.ProfileID=addmpv.ProfileID and im.TableID=").append(35).append(" and im.SiteID = ?");
				dataRecord.add(siteID);
				break;

			case "baselineCompliantRules" :
				isTranslattionRequired=false;
				// There are no placeholders, so dataRecord stays empty and the rules are listed
				// without any site filter.
				queryToExecute.append("SELECT RuleID, RuleName FROM itbaselinerulesmaster ");
				break;
			}
			jsonData=appDiscoveryUtil.getComboStoreData(queryToExecute.toString(), dataRecord, i18n, isTranslattionRequired, telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getComboboxJSONData method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return jsonData;
	}

	/**
	 * Builds and runs the grid query for the screen named by requestFrom. For the paged grids, the
	 * select list lives in gridColums and the FROM/WHERE/ORDER tail lives in queryToExecute. The
	 * same tail can then be reused behind a different column list as the export query. The limit
	 * clause is appended to the tail only after that copy is taken, so exports are never paged. An
	 * unknown requestFrom, a bad number or a rejected sort column ends with the empty JSONObject
	 * created at the start.
	 */
	@Override
	public JSONObject getGridJSONData(HttpSession session, HttpServletRequest request,int start, int limit) {
		I18n i18n=Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
		String mySqltimezone=(String)session.getAttribute("MYSQL_USER_TIMEZONE");
		JSONObject json=new JSONObject();
		String sortBy="";
		String direction="asc";
		String searchText="";
		// start and limit are ints, so the clause is always numeric; start 50 and limit 25 give "
		// limit 50 , 25".
		String limiCondition=" limit "+start+" , "+limit;
		StringBuilder queryToExecute=new StringBuilder();
		StringBuilder excelQuery=new StringBuilder();
		StringBuilder gridColums=new StringBuilder();
		StringBuilder whereCondition=new StringBuilder();
		StringBuilder excelData=new StringBuilder();
		String fullDataFetchQuery="";
		String requestFrom="";
		String siteID="";
		String OSType="";
		String baselineCompliantNodes="";
		String category="";
		String groupByField="";
		String orgUnit="";
		String rootId="2";
		String logicalGroupID="";
		String appCode="";
		int systemID=0;
		int schedularID=0;
		String assystSensorCondition="";
		// The logged-in user ID is written into the brsi joins below, which restrict host and
		// application rows to systems mapped to that user.
		String loggedUserID=(String)session.getAttribute("LOGGEDUSERID");
		String telantName=(String)session.getAttribute("TELANTNAME");
		try{
			if(request.getParameter("sort")!=null){
				// toSortColumn accepts only word characters and dots and otherwise throws
				// IllegalArgumentException, which lands in the catch below and returns an empty
				// grid.
				sortBy=toSortColumn(request.getParameter("sort"));
			}
			if(request.getParameter("dir")!=null){
				// Anything other than "desc" (in any case, with surrounding spaces ignored)
				// becomes "asc", so the direction text is always one of two words.
				direction="desc".equalsIgnoreCase(request.getParameter("dir").trim()) ? "desc" : "asc";
			}
			if(request.getParameter("searchText")!=null){
				searchText=request.getParameter("searchText");
			}
			if(request.getParameter("requestFrom")!=null){
				requestFrom=request.getParameter("requestFrom");
			}
			// The validated site value is spliced into find_in_set and IN lists, so it may name
			// several sites.
			siteID=sapphire1.validateSiteId(session,request.getParameter("siteID"));

			// requestFrom defaults to "", so the switch never meets a null.
			switch(requestFrom){
			case "ApplnDiscRulesList" :
				// Without a sort parameter, the rule list is ordered by site and then by
				// scheduler.
				if(sortBy.equals("")){
					sortBy=" jm.siteid,jm.schedularid ";
				}

				// SQL_CALC_FOUND_ROWS lets MySQL report the unpaged row count after the limited
				// query runs. ruleid joins site ID and scheduler ID with "|$$|", the format that
				// deleteADDMConfigRule splits on. Times are converted from the server zone to the
				// user's zone, and a zero LastSubmittedTime shows "--". For JobScheduledType 1,
				// the next time comes from the GetNextScheduleTime function, with -1 shown as
				// "--". Otherwise ScheduledTime is shown only while the job has never been
				// submitted.
				gridColums.append("select SQL_CALC_FOUND_ROWS sm.sitename as sitename,concat(jm.siteid,'|$$|',jm.SchedularID) as ruleid,jm.jobname as rulename, ")
				.append("if(jm.LastSubmittedTime='0000-00-00 00:00:00','--',date_format(convert_tz(jm.LastSubmittedTime,@@global.time_zone,'").append(mySqltimezone).append("'),'%Y-%m-%d %H:%i:%s')) as lastsubmittedtime, ")
				.append("if(jm.JobScheduledType = 1,if(GetNextScheduleTime(jm.SchedularInfoID,jm.LastSubmittedTime,0,jm.siteid) = '-1','--', ")
				.append("date_format(convert_tz(GetNextScheduleTime(jm.SchedularInfoID,jm.LastSubmittedTime,0,jm.siteid),@@global.time_zone,'").append(mySqltimezone).append("'),'%Y-%m-%d %H:%i:%s')), ")
				.append("ifnull(if(jm.LastSubmittedTime = '0000-00-00 00:00:00',date_format(convert_tz(jm.ScheduledTime,@@global.time_zone,'")
				.append(mySqltimezone).append("'),'%Y-%m-%d %H:%i:%s'),'--'),'--')) as nextscheduledtime ");

				// Only visible, deletable jobs of job type 16004 are listed, and the group by
				// leaves one row per scheduler.
				queryToExecute.append("FROM jobsmaster jm inner join jobsmasterdetail jmd on jm.siteid=jmd.siteid and jm.schedularid=jmd.schedularid ")
				.append("inner join sitemaster sm on jm.siteid=sm.siteid where find_in_set(jm.siteid,'")
				.append(siteID).append("') and jmd.jobtypeid=").append(16004).append(" ")
				.append("and sm.siteid=jm.siteid and jm.isvisible = 1 and jm.isDeletionAllowed = 1 ")

				.append("group by jm.schedularid order by ")
				.append(sortBy).append(" ").append(direction);
				queryToExecute.append(limiCondition);
				// Appending the tail to the column list yields the complete statement.
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, telantName);
				break;

			case "ApplnDiscSensorDetails" :
				if(sortBy.equals("")){
					sortBy="sensorname";
				}
				// When the tenant check in appDiscoveryUtil returns false, sensors whose appname
				// starts with the excluded prefix are hidden; the other sensor and application
				// listings repeat the same condition.
				if(!appDiscoveryUtil.isAxiosCustomer(telantName)){
					assystSensorCondition=" and adm.appname not like 'assyst%' ";
				}
				// The pollertype subquery names the sensor's logical group from the category
				// tables, skipping pollergroupIDs 67, 130 and 132. It falls back to 'Others' when
				// no row matches.
				gridColums.append("select SQL_CALC_FOUND_ROWS adm.AppCode as appcode,adm.appname as sensorname,adm.icon as icon,adm.RemoteCopyStatus as remotecopystatus, ")
				.append("portscannerstatus as portscanner,fingerprintscannerstatus as fingerprintscanner,  ")
				.append("adm.IsEnabled as status, ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
				.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
				.append("group by PollerGroupid ),'Others')  as pollertype ");

				// The tail starts with " from" so that it can follow either the grid column list
				// or the export column list.
				queryToExecute.append(" from applicationdiscmaster adm where adm.sensorName is not null ")
				.append(assystSensorCondition)
				.append(" order by ")
				.append(sortBy).append(" ").append(direction);


				// The export version turns status codes into words. For remote copy, port scanner
				// and fingerprint scanner, 1 is Enabled, 0 is Disabled and any other value is Not
				// Applicable. IsEnabled is Enabled only at 1. Example: RemoteCopyStatus 2, which
				// updateSensorDetails stores when remote copy is not required, exports as Not
				// Applicable.
				excelQuery.append("select adm.appname as sensorname,ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
				.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
				.append("group by PollerGroupid ),'Others')  as pollertype, ")
				.append("if(RemoteCopyStatus=1,'Enabled',if(RemoteCopyStatus = 0,'Disabled','Not Applicable'))  as remotecopystatus, ")
				.append("if(IsEnabled=1,'Enabled','Disabled') as status, ")
				.append("if(PortScannerStatus=1,'Enabled',if(PortScannerStatus=0,'Disabled','Not Applicable')) as portscanner, ")
				.append("if(FingerprintScannerStatus=1,'Enabled',if(FingerprintScannerStatus=0,'Disabled','Not Applicable')) as fingerprintscanner ")
				.append(queryToExecute);

				// The stored export query replaces whatever an earlier grid load left;
				// getExcelJSONData later overwrites this attribute with the export rows.
				if(session.getAttribute("APPLICATION_DISCOVERY_SENSOR_LIST")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_SENSOR_LIST");
				}
				session.setAttribute("APPLICATION_DISCOVERY_SENSOR_LIST", excelQuery.toString());

				// The header spec is a list of comma-separated "label_alias" pairs, where each
				// alias matches a column of the export query. With untranslated labels it starts
				// "Sensor Name_sensorname,Category_pollertype".
				excelData.append(i18n.tr("Sensor Name")).append("_sensorname,")
				.append(i18n.tr("Category")).append("_pollertype,")
				.append(i18n.tr("Remote Copy")).append("_remotecopystatus,")
				.append(i18n.tr("Sensor Status")).append("_status,")
				.append(i18n.tr("Port Scanner")).append("_portscanner,")
				.append(i18n.tr("Fingerprint Scanner")).append("_fingerprintscanner");
				if(session.getAttribute("APPLICATION_DISCOVERY_SENSOR_LIST_COLUMNS")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_SENSOR_LIST_COLUMNS");
				}
				session.setAttribute("APPLICATION_DISCOVERY_SENSOR_LIST_COLUMNS", excelData.toString());
				// Paging is added only now, after excelQuery has already copied the unpaged tail.
				queryToExecute.append(limiCondition);
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, i18n, telantName);
				break;

			// Host grid: one row per managed host, with the number of discovered applications on
			// it. It can be filtered by search text, category, OS type, org unit, logical group,
			// sensor and baseline rules.
			case "ApplnDiscHostDetails" :
				if(sortBy.equals("")){
					sortBy="hostname";
				}
				// IP addresses are stored as text, so sorting goes through INET_ATON to compare
				// them numerically. An address ending in .9 then sorts before one ending in .10
				// instead of after it.
				if(sortBy.equalsIgnoreCase("ipaddress")){
					sortBy="INET_ATON(i.ipaddress)";
				}
				if(request.getParameter("rootId")!=null){
					// Parsing and re-printing the root ID keeps only an integer in the query; a
					// non-numeric value throws and the grid comes back empty. Without the
					// parameter, the default "2" is used.
					rootId=String.valueOf(Integer.parseInt(request.getParameter("rootId").trim()));
				}
				// Grouping by host makes count(adm.AppName) the number of applications per host.
				groupByField=" group by i.siteid,i.systemid ";
				if(searchText.length()!=0){
					// The search text is escaped before it goes inside the quoted LIKE patterns,
					// and it matches either the host name or the IP address as a substring.
					whereCondition.append(" and (i.HostName like '%").append(escapeSqlLiteral(searchText)).append("%' or i.IPAddress like '%").append(escapeSqlLiteral(searchText)).append("%') ");
				}
				if(request.getParameter("category")!=null){
					category=request.getParameter("category");
				}
				if(request.getParameter("OSType")!=null){
					OSType=request.getParameter("OSType");
				}
				if(request.getParameter("logicalGroupID")!=null){
					logicalGroupID=request.getParameter("logicalGroupID").trim();
				}
				if(request.getParameter("appCode")!=null){
					appCode=request.getParameter("appCode").trim();
				}
				if(logicalGroupID.length()!=0){
					// parseInt keeps the logical group ID and the app code numeric; a non-numeric
					// value throws and ends the call with an empty grid.
					whereCondition.append(" and adm.logicalgroupid = ").append(Integer.parseInt(logicalGroupID)).append(" ");
				}
				if(appCode.length()!=0){
					whereCondition.append(" and adm.appcode = ").append(Integer.parseInt(appCode)).append(" ");
				}
				if(request.getParameter("baselineCompliantNodes")!=null){
					baselineCompliantNodes=request.getParameter("baselineCompliantNodes");
					// Single quotes are stripped before the rule list is handed to
					// getBaseLineSystemIDs.
					baselineCompliantNodes=baselineCompliantNodes.replace("'", "");
				}
				// "All" or a blank value adds no baseline filter; otherwise hosts are limited to
				// the system IDs returned for the chosen rules.
				if(!baselineCompliantNodes.trim().equalsIgnoreCase("All") && !baselineCompliantNodes.trim().equalsIgnoreCase("")){
					whereCondition.append(" and i.systemid in (").append(appDiscoveryUtil.getBaseLineSystemIDs(siteID, baselineCompliantNodes,telantName)).append(") ");
				}
				// The literal text "null" is treated like a missing parameter, and "All" or a
				// blank value adds no org-unit filter.
				if(request.getParameter("orgUnit")!=null && !request.getParameter("orgUnit").equalsIgnoreCase("null")){
					orgUnit=request.getParameter("orgUnit");
					if(!orgUnit.equalsIgnoreCase("All") && orgUnit.trim().length()!=0){
						whereCondition.append(" and lvd.locationid IN ( ").append(itam.getSubLocationIDs(orgUnit,telantName).toString()).append(" ) ");
					}
				}
				if(!OSType.equalsIgnoreCase("All") && OSType.trim().length()!=0){
					// toQuotedList rewrites the OS list into quoted, escaped items, so " a ,'b'"
					// becomes "'a','b'".
					whereCondition.append(" and i.ostype IN ( ").append(toQuotedList(OSType)).append(" ) ");
				}
				if(!category.equalsIgnoreCase("All") && category.trim().length()!=0){
					// A chosen category list is reduced to integers by toIntegerList. With "All"
					// or nothing chosen, the fixed list 1,4,6,21,22,28,29 applies, so the grid is
					// always limited to those categories.
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append(toIntegerList(category)).append(" ) ");
				}
				else{
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append("1,4,6,21,22,28,29").append(" ) ");
				}
				if(!appDiscoveryUtil.isAxiosCustomer(telantName)){
					assystSensorCondition=" and adm.appname not like 'assyst%' ";
					whereCondition.append(assystSensorCondition);
				}
				gridColums.append("select SQL_CALC_FOUND_ROWS i.HostName as hostname,i.IpAddress as ipaddress,i.ostype as ostype,i.datacollectiontype as dctype,aad.systemid as systemid, ")
				.append("i.systemstatus as status,i.isvpnclient as isvpnclient,aad.siteid as siteid,sm.sitename as sitename, ")
				.append(" count(adm.AppName) as appCount ");
				// The brsi join keeps only hosts mapped to the logged-in user under the same
				// rootId that lvm.rootid must match. Rows with aad.Status 2 are excluded, and only
				// managed nodes with lvd.type 0 are counted.
				queryToExecute.append("from addm_application_details aad ")
				.append("inner join applicationdiscmaster adm on aad.applicationid=adm.appcode ")
				.append("inner join inventorymaster i on aad.siteid = i.siteid and aad.systemid=i.systemid ")
				.append("inner join locationviewdetails lvd on i.siteid=lvd.siteid and i.systemid=lvd.systemid ")
				.append("inner join locationviewmaster lvm on lvd.locationid=lvm.locationid ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = ")
				.append(rootId).append(" ")
				.append("inner join sitemaster sm on aad.siteid=sm.siteid ")
				.append("where i.managenode=1 and adm.sensorname is not null and aad.Status <> 2 and lvd.type=0 and lvm.rootid = ")
				.append(rootId).append(" ")
				.append("and i.siteid in (").append(siteID).append(") ")
				.append(whereCondition)
				.append(groupByField)
				.append(" order by ")
				.append(sortBy).append(" ").append(direction);


				// Sapphire.isServer adds a leading site-name column to the export, and the header
				// string below follows the same switch so that columns and labels line up.
				if(Sapphire.isServer){
					excelQuery.append("select sm.sitename as sitename,i.HostName as hostname,i.IpAddress as ipaddress,count(adm.AppName) as appCount ");
				}
				else{
					excelQuery.append("select i.HostName as hostname,i.IpAddress as ipaddress,count(adm.AppName) as appCount ");
				}
				excelQuery.append(queryToExecute);

				if(session.getAttribute("APPLICATION_DISCOVERY_HOST_LIST")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_HOST_LIST");
				}
				session.setAttribute("APPLICATION_DISCOVERY_HOST_LIST", excelQuery.toString());

				// This host header is a plain list of comma-separated labels, without the "_alias"
				// suffixes used by the sensor and application exports.
				if(Sapphire.isServer){
					excelData.append(i18n.tr("Site Name")).append(",")
					.append(i18n.tr("Host Name")).append(",")
					.append(i18n.tr("IP Address")).append(",")
					.append(i18n.tr("Application Count"));				
				}
				else{
					excelData.append(i18n.tr("Host Name")).append(",")
					.append(i18n.tr("IP Address")).append(",")
					.append(i18n.tr("Application Count"));				
				}
				if(session.getAttribute("APPLICATION_DISCOVERY_HOST_LIST_COLUMNS")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_HOST_LIST_COLUMNS");
				}
				session.setAttribute("APPLICATION_DISCOVERY_HOST_LIST_COLUMNS", excelData.toString());
				queryToExecute.append(limiCondition);
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				// Host rows go through their own JSON builder in appDiscoveryUtil rather than
				// through getGridJSONObject.
				json=appDiscoveryUtil.getApplicationDiscoveryHostGridJSONObject(fullDataFetchQuery, i18n, telantName);
				break;

			// Application grid: one row per site and application, with the number of hosts running
			// it. It shares the host grid's filters, except that the search matches the
			// application name only.
			case "ApplnDiscApplnDetails" :
				if(sortBy.equals("")){
					sortBy="adm.AppName";
				}
				if(request.getParameter("rootId")!=null){
					rootId=String.valueOf(Integer.parseInt(request.getParameter("rootId").trim()));
				}
				// Grouping by site and application makes count(i.systemid) the host count for each
				// application.
				groupByField=" group by aad.siteid,aad.applicationid ";
				if(searchText.length()!=0){
					// The escaped search text is matched as a substring of the application name.
					whereCondition.append(" and adm.AppName like '%").append(escapeSqlLiteral(searchText)).append("%' ");
				}
				if(request.getParameter("category")!=null){
					category=request.getParameter("category");
				}
				if(request.getParameter("OSType")!=null){
					OSType=request.getParameter("OSType");
				}
				if(request.getParameter("logicalGroupID")!=null){
					logicalGroupID=request.getParameter("logicalGroupID").trim();
				}
				if(request.getParameter("appCode")!=null){
					appCode=request.getParameter("appCode").trim();
				}
				if(logicalGroupID.length()!=0){
					whereCondition.append(" and adm.logicalgroupid = ").append(Integer.parseInt(logicalGroupID)).append(" ");
				}
				if(appCode.length()!=0){
					whereCondition.append(" and adm.appcode = ").append(Integer.parseInt(appCode)).append(" ");
				}
				if(request.getParameter("baselineCompliantNodes")!=null){
					baselineCompliantNodes=request.getParameter("baselineCompliantNodes");
					baselineCompliantNodes=baselineCompliantNodes.replace("'", "");
				}
				if(!baselineCompliantNodes.trim().equalsIgnoreCase("All") && !baselineCompliantNodes.trim().equalsIgnoreCase("")){
					whereCondition.append(" and i.systemid in (").append(appDiscoveryUtil.getBaseLineSystemIDs(siteID, baselineCompliantNodes,telantName)).append(") ");
				}
				if(request.getParameter("orgUnit")!=null && !request.getParameter("orgUnit").equalsIgnoreCase("null")){
					orgUnit=request.getParameter("orgUnit");
					if(!orgUnit.equalsIgnoreCase("All") && orgUnit.trim().length()!=0){
						whereCondition.append(" and lvd.locationid IN ( ").append(itam.getSubLocationIDs(orgUnit,telantName).toString()).append(" ) ");
					}
				}
				if(!OSType.equalsIgnoreCase("All") && OSType.trim().length()!=0){
					whereCondition.append(" and i.ostype IN ( ").append(toQuotedList(OSType)).append(" ) ");
				}
				if(!category.equalsIgnoreCase("All") && category.trim().length()!=0){
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append(toIntegerList(category)).append(" ) ");
				}
				else{
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append("1,4,6,21,22,28,29").append(" ) ");
				}
				if(!appDiscoveryUtil.isAxiosCustomer(telantName)){
					assystSensorCondition=" and adm.AppName not like 'assyst%' ";
					whereCondition.append(assystSensorCondition);
				}
				// Uses the same category subquery as the sensor grid, returned here as
				// categoryname.
				gridColums.append("select SQL_CALC_FOUND_ROWS adm.AppName as appname,adm.appcode as appcode,adm.icon as icon,count(i.systemid) as count, ")
				.append("ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
				.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
				.append("group by PollerGroupid ),'Others') as categoryname,aad.siteid as siteid,sm.sitename as sitename ");

				queryToExecute.append("from addm_application_details aad ")
				.append("inner join applicationdiscmaster adm on aad.applicationid=adm.appcode ")
				.append("inner join inventorymaster i on aad.siteid = i.siteid and aad.systemid=i.systemid ")
				.append("inner join locationviewdetails lvd on i.siteid=lvd.siteid and i.systemid=lvd.systemid ")
				.append("inner join locationviewmaster lvm on lvd.locationid=lvm.locationid ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = ")
				.append(rootId).append(" ")
				.append("inner join sitemaster sm on aad.siteid=sm.siteid ")
				.append("where i.managenode=1 and adm.sensorname is not null and aad.Status <> 2 and lvd.type=0 and lvm.rootid = ")
				.append(rootId).append(" ")
				.append("and i.siteid in (").append(siteID).append(") ")
				.append(whereCondition)
				.append(groupByField)
				.append(" order by ")
				.append(sortBy).append(" ").append(direction);

				// The export columns differ only by the site-name column added when
				// Sapphire.isServer is set, and the header spec below mirrors that choice.
				if(Sapphire.isServer){
					excelQuery.append("select sm.sitename as sitename,adm.AppName as appname,")
					.append("ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
					.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
					.append("group by PollerGroupid ),'Others') as categoryname, ")
					.append("count(i.systemid) as count ");
				}
				else{
					excelQuery.append("select adm.AppName as appname,")
					.append("ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
					.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
					.append("group by PollerGroupid ),'Others') as categoryname, ")
					.append("count(i.systemid) as count ");
				}
				excelQuery.append(queryToExecute);

				if(session.getAttribute("APPLICATION_DISCOVERY_APP_LIST")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_APP_LIST");
				}
				session.setAttribute("APPLICATION_DISCOVERY_APP_LIST", excelQuery.toString());

				if(Sapphire.isServer){
					excelData.append(i18n.tr("Site Name")).append("_sitename,")
					.append(i18n.tr("Application Name")).append("_appname,")
					.append(i18n.tr("Category")).append("_categoryname,")
					.append(i18n.tr("Host Count")).append("_count");
				}
				else{
					excelData.append(i18n.tr("Application Name")).append("_appname,")
					.append(i18n.tr("Category")).append("_categoryname,")
					.append(i18n.tr("Host Count")).append("_count");
				}
				if(session.getAttribute("APPLICATION_DISCOVERY_APP_LIST_COLUMNS")!=null){
					session.removeAttribute("APPLICATION_DISCOVERY_APP_LIST_COLUMNS");
				}
				session.setAttribute("APPLICATION_DISCOVERY_APP_LIST_COLUMNS", excelData.toString());
				queryToExecute.append(limiCondition);
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, i18n, telantName);
				break;

			// Lists the applications found on one host. systemID is required, and a missing or
			// non-numeric value makes parseInt throw, so the grid comes back empty. There is no
			// paging and no request-driven sort; rows are ordered by application name.
			case "ApplnNameList" :
				systemID=Integer.parseInt(request.getParameter("systemID"));
				if(!appDiscoveryUtil.isAxiosCustomer(telantName)){
					assystSensorCondition=" and appdm.AppName not like 'assyst%' ";
				}
				// siteID is compared with = in this query, so it must hold a single site.
				queryToExecute.append("select SQL_CALC_FOUND_ROWS aad.siteid as siteid,aad.systemid as systemid, aad.applicationid as appId,appdm.AppName as appName,aad.dataId as dataId,appdm.icon as icon ")
				.append("from applicationdiscmaster appdm inner join addm_application_details aad on appdm.appcode=aad.applicationid ")
				.append("where appdm.sensorname is not null and aad.Status <> 2 ")
				.append(assystSensorCondition)
				.append(" and aad.siteid = ").append(siteID).append(" and aad.systemid=").append(systemID).append(" order by appdm.AppName");

				// gridColums is empty in this case, so the statement is queryToExecute alone.
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, i18n, telantName);
				break;

			// Lists the hosts running one application. appCode and rootId are required; if either
			// is absent, trim on null throws and the grid comes back empty.
			case "HostNameList" :
				appCode=String.valueOf(Integer.parseInt(request.getParameter("appCode").trim()));
				rootId=String.valueOf(Integer.parseInt(request.getParameter("rootId").trim()));

				if(request.getParameter("category")!=null){
					category=request.getParameter("category");
				}
				if(request.getParameter("OSType")!=null){
					OSType=request.getParameter("OSType");
				}
				if(request.getParameter("baselineCompliantNodes")!=null){
					baselineCompliantNodes=request.getParameter("baselineCompliantNodes");
					baselineCompliantNodes=baselineCompliantNodes.replace("'", "");
				}
				// Shares the baseline, org-unit, OS and category filters of the host grid, but has
				// no search-text or logical-group filter.
				if(!baselineCompliantNodes.trim().equalsIgnoreCase("All") && !baselineCompliantNodes.trim().equalsIgnoreCase("")){
					whereCondition.append(" and i.systemid in (").append(appDiscoveryUtil.getBaseLineSystemIDs(siteID, baselineCompliantNodes,telantName)).append(") ");
				}
				if(request.getParameter("orgUnit")!=null && !request.getParameter("orgUnit").equalsIgnoreCase("null")){
					orgUnit=request.getParameter("orgUnit");
					if(!orgUnit.equalsIgnoreCase("All") && orgUnit.trim().length()!=0){
						whereCondition.append(" and lvd.locationid IN ( ").append(itam.getSubLocationIDs(orgUnit,telantName).toString()).append(" ) ");
					}
				}
				if(!OSType.equalsIgnoreCase("All") && OSType.trim().length()!=0){
					whereCondition.append(" and i.ostype IN ( ").append(toQuotedList(OSType)).append(" ) ");
				}
				if(!category.equalsIgnoreCase("All") && category.trim().length()!=0){
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append(toIntegerList(category)).append(" ) ");
				}
				else{
					whereCondition.append(" and dcm.devicecategoryid IN ( ").append("1,4,6,21,22,28,29").append(" ) ");
				}
				if(!appDiscoveryUtil.isAxiosCustomer(telantName)){
					assystSensorCondition=" and appdm.appname not like 'assyst%' ";
					whereCondition.append(assystSensorCondition);
				}
				// groupByField is never set in this case, so the statement has no group by. Rows
				// are always ordered by host name, whatever the sort parameters say.
				queryToExecute.append("select SQL_CALC_FOUND_ROWS aad.siteid as siteid,sm.sitename as sitename,aad.systemid as systemid, aad.applicationid as appId,i.hostname as hostname,i.ipaddress as ipaddress,aad.dataId as dataId,appdm.icon as icon ")
				.append("from applicationdiscmaster appdm inner join addm_application_details aad on appdm.appcode=aad.applicationid ")
				.append("inner join inventorymaster i on aad.siteid=i.siteid and aad.systemid=i.systemid ")
				.append("inner join locationviewdetails lvd on i.siteid=lvd.siteid and i.systemid=lvd.systemid ")
				.append("inner join locationviewmaster lvm on lvd.locationid=lvm.locationid ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = ")
				.append(rootId).append(" ")
				.append("inner join sitemaster sm on aad.siteid=sm.siteid ")
				.append("where appdm.sensorname is not null and aad.Status <> 2  and i.managenode = 1  and lvd.type=0 and lvm.rootid = ")
				.append(rootId).append(" and aad.siteid in ( ").append(siteID).append(" ) and appdm.appcode = ").append(appCode).append(" ")
				.append(whereCondition)
				.append(groupByField)
				.append(" order by i.hostname ");
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, telantName);
				break;
			// Lists the hosts attached to one discovery rule's job through jobsmasterdetail, one
			// row per site and system. schedularID is required and must be numeric.
			case "nodeLevelHosts" :
				schedularID=Integer.parseInt(request.getParameter("schedularID"));
				queryToExecute.append("select SQL_CALC_FOUND_ROWS i.systemid as systemid,i.hostname as hostname ")
				.append("from jobsmaster jm inner join jobsmasterdetail jmd on jm.siteid=jmd.siteid and jm.schedularid=jmd.schedularid ")
				.append("inner join inventorymaster i on jmd.siteid=i.siteid and jmd.systemid=i.systemid ")
				.append("and jmd.jobtypeid in (").append(16004).append(") where jm.siteid=")
				.append(siteID).append(" and jm.schedularid = ").append(schedularID).append(" group by jmd.siteid,jmd.systemid ");
				fullDataFetchQuery=gridColums.append(queryToExecute).toString();
				json=appDiscoveryUtil.getGridJSONObject(fullDataFetchQuery, telantName);
				break;
			}
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getGridJSONData method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return json;
	}

	/**
	 * Prepares an export of the sensor grid or the application grid. It reads the query string
	 * that getGridJSONData stored under the matching session key and replaces that attribute with
	 * the rows from getExcelJSONArray. It returns URL parameters naming the data key, the column
	 * key and a translated file name, for example
	 * "&data=APPLICATION_DISCOVERY_SENSOR_LIST&columns=APPLICATION_DISCOVERY_SENSOR_LIST_COLUMNS&filename="
	 * followed by the name. Any other requestFrom returns "" and leaves the session untouched. If
	 * the grid was never loaded, the stored query passed on is null.
	 */
	@Override
	public String getExcelJSONData(HttpSession session,String requestFrom){
		I18n i18n=Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
		String telantName=(String)session.getAttribute("TELANTNAME");
		String urlParams="";
		try{
			switch(requestFrom){
			case "ApplnDiscSensorDetails":
				urlParams="&data=APPLICATION_DISCOVERY_SENSOR_LIST&columns=APPLICATION_DISCOVERY_SENSOR_LIST_COLUMNS&filename="+i18n.tr("ApplicationDiscoverySensorList");
				session.setAttribute("APPLICATION_DISCOVERY_SENSOR_LIST", appDiscoveryUtil.getExcelJSONArray((String)session.getAttribute("APPLICATION_DISCOVERY_SENSOR_LIST"),i18n, telantName));
				break;
			case "ApplnDiscApplnDetails":
				urlParams="&data=APPLICATION_DISCOVERY_APP_LIST&columns=APPLICATION_DISCOVERY_APP_LIST_COLUMNS&filename="+i18n.tr("ApplicationWiseApplicationDiscoveryDetails");
				session.setAttribute("APPLICATION_DISCOVERY_APP_LIST", appDiscoveryUtil.getExcelJSONArray((String)session.getAttribute("APPLICATION_DISCOVERY_APP_LIST"),i18n, telantName));
				break;
			}
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getExcelJSONData method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return urlParams;
	}

	/**
	 * Loads one sensor's name, icon, status flags and category into the given SensorDetails, using
	 * its appcode as the only bound parameter; on failure the object is returned as it came in.
	 */
	@Override
	public SensorDetails getSensorDetails(SensorDetails sensorDetails,I18n i18n, String telantName){
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		try{
			selectQuery.append("select adm.appname as appname,adm.icon as icon,adm.RemoteCopyStatus as remotecopystatus, ")
			.append("portscannerstatus as portscanner,fingerprintscannerstatus as fingerprintscanner, ")
			.append("adm.IsEnabled as status, ifnull((select imstab.columnname from pollercategorydetails pdetails, imstablesdetail imstab ")
			.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
			.append("group by PollerGroupid ),'Others')  as pollertype from applicationdiscmaster adm where appcode = ?");
			dataRecord.add(sensorDetails.getAppCode());
			sensorDetails=appDiscoveryUtil.getSensorDetails(selectQuery.toString(), dataRecord, sensorDetails, i18n, telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getSensorDetails method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return sensorDetails;
	}

	/**
	 * Saves a sensor's four switches and records an audit entry for each switch that changed.
	 * Features the sensor does not support are first forced to 2. The stored values are then read
	 * through getSensorDetailsMap and compared field by field. The update runs only when at least
	 * one field differs; with no change, the method still reports success. It returns false when
	 * the update status is 0 or when anything throws, including the RuntimeException from
	 * getSensorDetailsMap.
	 */
	@Override
	public boolean updateSensorDetails(SensorDetails sensorDetails,HttpServletRequest request, HttpSession session){
		int status=0;
		boolean queryResult=false;
		StringBuilder updateQuery=new StringBuilder();
		StringBuilder updateReplQuery=new StringBuilder();
		Map<String, String> sensorDetailsMap=new HashMap<String, String>();
		List<AuditlogConfigDetail> configList=new ArrayList<>();
		String oldSensorStatus  ="";
		String newSensorStatus  	="";
		String oldRemoteCopyStatus	="";
		String newRemoteCopyStatus	="";
		String oldPortScannerStatus="";
		String newPortScannerStatus="";
		String oldFingerprintScannerStatus="";
		String newFingerprintScannerStatus="";
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			String IPAddress =sapphire1.getClientIp(request);
			int userId  =NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID"));

			updateQuery.append("update applicationdiscmaster set isEnabled = ?,remotecopystatus = ?, portscannerstatus = ? , fingerprintscannerstatus = ? where appcode = ? ");
			
			// Unsupported features are stored as 2, which the sensor export shows as Not
			// Applicable.
			if(!sensorDetails.getIsRemoteCopyRequired()){
				sensorDetails.setRemoteCopyStatus(2);
			}
			if(!sensorDetails.getIsPortScannerRequired()){
				sensorDetails.setPortScannerStatus(2);
			}
			if(!sensorDetails.getIsFingerprintScannerRequired()){
				sensorDetails.setFingerprintScannerStatus(2);
			}
			
			// getSensorDetailsMap is given the app code as a one-item list. If a key read below is
			// missing, parseInt(null) throws NumberFormatException, and the method returns false
			// without updating.
			sensorDetailsMap=getSensorDetailsMap(sensorDetails.getAppCode()+"",sensorDetailsMap, telantName);
			String sensorName=sensorDetailsMap.get("sensorNames");
			String sensorStatus=sensorDetailsMap.get("sensorStatus");
			String remoteCopyStatus=sensorDetailsMap.get("remoteCopyStatus");
			String portscannerstatus=sensorDetailsMap.get("portscannerstatus");
			String fingerprintscannerstatus=sensorDetailsMap.get("fingerprintscannerstatus");

			// The audit text labels 0 as Disabled and any other value as Enabled. Example: a
			// stored status of 1 and a new status of 0 add one "Sensor Status" entry from Enabled
			// to Disabled.
			if(Integer.parseInt(sensorStatus)!=sensorDetails.getStatus()){
				oldSensorStatus=(Integer.parseInt(sensorStatus)==0 ? "Disabled" : "Enabled");
				newSensorStatus=(sensorDetails.getStatus()==0 ? "Disabled" : "Enabled");

				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(1,
						24,sensorDetails.getAppCode(),
						"Sensor Status",oldSensorStatus,newSensorStatus,
						userId, IPAddress, 2,sensorName);
				configList.add(auditlogConfDetails);
			}
			if(Integer.parseInt(remoteCopyStatus)!=sensorDetails.getRemoteCopyStatus()){
				oldRemoteCopyStatus=(Integer.parseInt(remoteCopyStatus)==0 ? "Disabled" : "Enabled");
				newRemoteCopyStatus=(sensorDetails.getRemoteCopyStatus()==0 ? "Disabled" : "Enabled");

				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(1,
						24,sensorDetails.getAppCode(),
						"Remote Copy",oldRemoteCopyStatus,newRemoteCopyStatus,
						userId, IPAddress, 2,sensorName);
				configList.add(auditlogConfDetails);
			}
			if(Integer.parseInt(portscannerstatus)!=sensorDetails.getPortScannerStatus()){
				oldPortScannerStatus=(Integer.parseInt(portscannerstatus)==0 ? "Disabled" : "Enabled");
				newPortScannerStatus=(sensorDetails.getPortScannerStatus()==0 ? "Disabled" : "Enabled");

				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(1,
						24,sensorDetails.getAppCode(),
						"Port Scanner",oldPortScannerStatus,newPortScannerStatus,
						userId, IPAddress, 2,sensorName);
				configList.add(auditlogConfDetails);
			}
			if(Integer.parseInt(fingerprintscannerstatus)!=sensorDetails.getFingerprintScannerStatus()){
				oldFingerprintScannerStatus=(Integer.parseInt(fingerprintscannerstatus)==0 ? "Disabled" : "Enabled");
				newFingerprintScannerStatus=(sensorDetails.getFingerprintScannerStatus()==0 ? "Disabled" : "Enabled");

				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(1,
						24,sensorDetails.getAppCode(),
						"Fingerprint Scanner",oldFingerprintScannerStatus,newFingerprintScannerStatus,
						userId, IPAddress, 2,sensorName);
				configList.add(auditlogConfDetails);
			}
			// updateReplQuery repeats the update with the values written into the text. The Object
			// array gives the parameterised version its values in placeholder order: isEnabled,
			// remote copy, port scanner, fingerprint scanner, appcode.
			if(!configList.isEmpty()){
				updateReplQuery.append("update applicationdiscmaster set isEnabled = ").append(sensorDetails.getStatus()).append(",")
				.append("remotecopystatus = ").append(sensorDetails.getRemoteCopyStatus()).append(", ")
				.append("portscannerstatus = ").append(sensorDetails.getPortScannerStatus()).append(" , ")
				.append("fingerprintscannerstatus = ").append(sensorDetails.getFingerprintScannerStatus()).append(" ")
				.append("where appcode = ").append(sensorDetails.getAppCode());
				
				status=appDiscoveryUtil.executeUpdate(updateQuery.toString(), updateReplQuery.toString(), configList, telantName, 
						new Object[]{sensorDetails.getStatus(),sensorDetails.getRemoteCopyStatus(),sensorDetails.getPortScannerStatus(),
					    	sensorDetails.getFingerprintScannerStatus(),sensorDetails.getAppCode()});
			}
			else{
				// No field changed, so nothing is written and the call still counts as successful.
				status=1;
			}
			if(status==0){
				queryResult=false;
			}
			else{
				queryResult=true;
			}
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (updateSensorDetails method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return queryResult;
	}

	/**
	 * Fetches the name and status columns for a comma-separated list of app codes. The whole list
	 * is bound once for find_in_set. FIELD needs the codes written into the text so that rows come
	 * back in list order: "5,3" returns code 5's row before code 3's. Failures are rethrown so
	 * that callers see them.
	 */
	@Override
	public Map<String, String> getSensorDetailsMap(String appCodes,Map<String, String> sensorDetailsMap,String telantName) {
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		try{
			selectQuery.append("select AppCode as appcode,appname as sensorname,IsEnabled as status,RemoteCopyStatus as remotecopy,portscannerstatus as portscanner,fingerprintscannerstatus as fingerprintscanner from applicationdiscmaster where find_in_set(AppCode,?) order by FIELD(AppCode,").append(appCodes).append(")");
			dataRecord.add(appCodes);
			sensorDetailsMap=appDiscoveryUtil.getSensorDetailsMap(selectQuery.toString(), dataRecord, sensorDetailsMap, telantName);
			return sensorDetailsMap;
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getSensorDetailsMap method) *** "+exception.getMessage());
			throw new RuntimeException(exception);
		}
	}

	/**
	 * Loads a sensor's identification rules for one data collection type, ordered by weightage.
	 * The two left joins translate the identification ID and condition through lookup tables 129
	 * and 132, leaving the names null when no lookup row exists. Parameters follow placeholder
	 * order: 129, 132, appcode, osType.
	 */
	@Override
	public SensorDetails getRuleDetails(SensorDetails sensorDetails,int osType,I18n i18n, String telantName){
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		try{
			selectQuery.append("SELECT distinct ltd2.meaning as identificationCondition,ltd1.meaning as identificationName,asad.IdentificationValue as identificationValue ")
			.append("FROM addm_sensor_application_dependencies asad ")
			.append("inner join applicationdiscmaster adm on asad.appcode=adm.appcode ")
			.append("left join lookuptablesdetail ltd1 on asad.IdentificaionID=ltd1.value and ltd1.tableid = ? ")
			.append("left join lookuptablesdetail ltd2 on asad.IdentificationCondition=ltd2.value and ltd2.tableid = ? ")
			.append("where asad.appcode = ? and datacollectiontype = ? order by asad.weightage");
			dataRecord.add(129);
			dataRecord.add(132);
			dataRecord.add(sensorDetails.getAppCode());
			dataRecord.add(osType);
			sensorDetails=appDiscoveryUtil.getRuleDetails(selectQuery.toString(), dataRecord, sensorDetails, osType,i18n, telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getRuleDetails method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return sensorDetails;
	}

	/**
	 * Builds the tab list, with content, for one discovered application instance. The list query
	 * gets its three parameters here. The details query has five placeholders but no parameter
	 * list of its own, and it is passed together with appId to
	 * getApplicationDiscoveryTabListWithContent. On failure "" is returned.
	 */
	@Override
	public String getTabList(String siteID,int appId, int systemId,int dataId,I18n i18n, String telantName){
		String tabList="";
		StringBuilder selectTabListQuery=new StringBuilder();
		List tabListdataRecord=new ArrayList();
		StringBuilder selectTabDetailsQuery=new StringBuilder();
		try{
			// remoteDataId is always the empty string in these rows, and tabs come back in
			// DisplayTabID order.
			selectTabListQuery.append(" select DISTINCT aadl.siteid as siteid,aadl.systemid as systemid,aadl.dataid as dataid, ")
			.append("aadl.DisplayTabID as tabid,addmtm.tabname as tabname,'' as remoteDataId, addmtm.ViewType as viewtype ")
			.append("from addm_application_details_data aadl ")
			.append("inner join ADDM_TabViewMaster addmtm on aadl.siteid=addmtm.siteid and aadl.DisplayTabID=addmtm.tabid ")
			.append("where aadl.siteid = ? and aadl.systemid=? and aadl.dataid=? order by aadl.DisplayTabID ");
			tabListdataRecord.add(siteID);
			tabListdataRecord.add(systemId);
			tabListdataRecord.add(dataId);

			// The Java literals become '\\\\' and '\\' in SQL, which MySQL reads as two
			// backslashes and one, so doubled backslashes in stored values are collapsed: a stored
			// a\\b is shown as a\b. Rows with aad.Status 2 are left out.
			selectTabDetailsQuery.append("select aadl.keyName as 'key',Replace(aadl.keyvalue, '\\\\\\\\','\\\\') as 'value',aadl.groupid as groupid ")
			.append("from addm_application_details aad ")
			.append("inner join addm_application_details_data aadl on aad.siteid=aadl.siteid and aad.dataid=aadl.dataid ")
			.append("where aad.Status <> 2 and aadl.siteid=? and aadl.systemid=? and aad.applicationid = ? and aadl.displaytabid = ? and aad.dataid = ? ");
			tabList=appDiscoveryUtil.getApplicationDiscoveryTabListWithContent(selectTabListQuery.toString(), tabListdataRecord, appId, selectTabDetailsQuery.toString(), i18n, telantName);
		}
		catch(Exception exception){
			logger.error("Exception In ApplicationDiscoveryService.java (getTabList method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return tabList;
	}

	/**
	 * Fetches the host, icon and application name of one discovered application instance,
	 * identified by site, system and data ID in that parameter order.
	 * getADDMDependencyDaigramDetails then builds the diagram JSON; on failure an empty JSONObject
	 * is returned.
	 */
	@Override
	public JSONObject getDependencyDaigramDetails(int siteID, int appId, int systemId,int dataId, I18n i18n, String telantName){
		JSONObject dependencyDetails=new JSONObject();
		StringBuilder getDependencyIdsQuery=new StringBuilder();
		List dependencyIdsDataRecord=new ArrayList();
		try{
			getDependencyIdsQuery.append("SELECT aad.siteid  AS siteid,i.hostname as hostname,i.ipaddress as ipaddress,aad.dataid AS dataid,adm.icon as icon, ")
			.append("adm.AppName as appname,aad.ApplicationID as appid ")
			.append("from addm_application_details aad ")
			.append("inner join applicationdiscmaster adm on aad.applicationid=adm.appcode ")
			.append("inner join inventorymaster i on aad.siteid=i.siteid and aad.systemid=i.systemid ")
			.append("WHERE aad.Status <> 2 and aad.siteid = ? AND aad.systemid = ? AND aad.dataid = ?");

			dependencyIdsDataRecord.add(siteID);
			dependencyIdsDataRecord.add(systemId);
			dependencyIdsDataRecord.add(dataId);

			dependencyDetails=appDiscoveryUtil.getADDMDependencyDaigramDetails(getDependencyIdsQuery.toString(),dependencyIdsDataRecord, i18n, telantName);
		}
		catch(Exception exception){
			logger.error("Exception In ApplicationDiscoveryService.java (getDependencyDaigramDetails method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return dependencyDetails;
	}

	/**
	 * Builds the tree panel data from a logical-group query and an application query, passing the
	 * requested node through to setExtJsTreePanelData. Both queries bind the user ID and use brsi
	 * rootid 0, and the application query also binds a logical group ID.
	 */
	@Override
	public String getExtJSTreePanelData(HttpServletRequest request,I18n i18n){
		StringBuilder logicalGroupListingQuery=new StringBuilder();
		StringBuilder appListingQuery=new StringBuilder();
		String treeData="";
		// getSession(true) creates a session when none exists, in which case telantName is simply
		// null.
		HttpSession session=request.getSession(true);
		String telantName=(String)session.getAttribute("TELANTNAME");
		try {
			String node = request.getParameter("node");
			String assystSensorCondition="";
			// The prefix filter reaches only the application query; the group query is not
			// filtered by it.
			if(!appDiscoveryUtil.isAxiosCustomer(telantName)){

				assystSensorCondition=" and appdm.appname not like 'assyst%' ";
			}
			// Each group's name and description are joined with the '5EP@R@T0R' text into one
			// column, or the column is 'Others' when no category row matches. Groups are sorted by
			// that combined text.
			logicalGroupListingQuery.append("select distinct adm.logicalGroupID as logicalGroupID,ifnull((select CONCAT(imstab.columnname,'5EP@R@T0R',imstab.Description) from pollercategorydetails pdetails, imstablesdetail imstab ")
			.append("where imstab.columnid=pdetails.pollergroupID and pdetails.pollergroupID not in(67,130,132) and columnid = adm.logicalgroupid ")
			.append("group by PollerGroupid ),'Others') as logicalgroupNameAndIcon ")
			.append("from applicationdiscmaster adm inner join addm_application_details aad on adm.appcode=aad.applicationid ")
			.append("INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=aad.siteID AND brsi.systemID=aad.systemID AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 ")
			.append("where sensorname is not null and aad.Status <> 2 order by logicalgroupNameAndIcon");
			appListingQuery.append("select distinct appdm.appcode,appdm.appname,icon from applicationdiscmaster appdm ")
			.append("inner join addm_application_details aad on appdm.appcode=aad.applicationid ")
			.append("INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=aad.siteID AND brsi.systemID=aad.systemID AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 ")
			.append("where appdm.sensorname is not null and aad.Status <> 2 and appdm.logicalGroupID = ? ")
			.append(assystSensorCondition)
			.append(" order by appdm.appname");
			// NumberUtils.toInt returns 0 when LOGGEDUSERID is missing or not numeric.
			treeData=appDiscoveryUtil.setExtJsTreePanelData(logicalGroupListingQuery.toString(),node,appListingQuery.toString(), i18n, NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID")), telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getExtJSTreePanelData method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return treeData;
	}

	/**
	 * Creates a discovery rule as a job. enable and sheduleRepeat pick exactly one of three
	 * shapes: enabled and repeating (JobScheduledType 1, with scheduler saving requested); enabled
	 * once (type 0, with the chosen time converted from the user's zone); or disabled (type 0,
	 * zero time, IsEnabled 0). Each shape adds a parameterised jobsmaster insert and its literal
	 * copy, an audit-master insert pair and one creation audit entry. The detail and lookup
	 * queries are then added, and insertOrUpdateApplicationDirectoryDetails runs the whole set.
	 * Returns that call's status, or 0 on failure.
	 */
	@Override
	public int saveADDMConfigRule(ApplicationDiscoveryRule applnDiscRule,HttpServletRequest request){
		StringBuilder insertQuery 			=new StringBuilder();
		StringBuilder replQuery  			 	=new StringBuilder();
		StringBuilder auditInsertQuery 	=new StringBuilder();
		StringBuilder auditReplQuery 		=new StringBuilder();
		List dataRecord										 			=new ArrayList();
		List auditDataRecord							 			=new ArrayList();
		HashMap<String,String> insertQueryMap					=new HashMap<>();
		HashMap<String,List>dataRecordMap				 		=new HashMap<>();
		HashMap schedulerDetailsMap								 	=new HashMap<>();
		HttpSession session 									 			=request.getSession();
		String telantName 							= (String)session.getAttribute("TELANTNAME");
		// enable defaults to "0", so a request without the parameter takes the disabled path.
		String enable									 				="0";
		String schedulerType							=	"";
		String scheduleTime 									= "0000-00-00 00:00:00";
		// Priority 3000 is used unless the one-time path reads a priority parameter; the repeating
		// and disabled paths never read one.
		String priority 											= "3000";
		List<Integer> systemIds 					=new ArrayList<>();
		int status 												=0;
		try{
			// Tells insertOrUpdateApplicationDirectoryDetails that this is a new job;
			// updateADDMConfigRule puts "1" here and also adds the scheduler ID.
			insertQueryMap.put("isEditJob", "0");

			String mySqltimezone = (String)session.getAttribute("MYSQL_USER_TIMEZONE");
			String loggedInUserName = (String)session.getAttribute("login");
			String IPAddress = sapphire1.getClientIp(request);
			if(request.getParameter("enable")!=null){
				enable=request.getParameter("enable");
			}
			if(request.getParameter("sheduleRepeat")!=null){
				schedulerType=request.getParameter("sheduleRepeat");
			}
			//To add scheduler
			if(!schedulerType.equalsIgnoreCase("once") && enable.equals("1")){
				// The repeating case requests scheduler saving with the rule's SchedulerInfoID.
				// The other cases set callScheduleSaving to 0 and pass only enable, type and name.
				schedulerDetailsMap.put("callScheduleSaving", 1);
				schedulerDetailsMap.put("OldSchedulerInfoID", applnDiscRule.getSchedulerInfoID());
				schedulerDetailsMap.put("isEdit"									, 0);
				schedulerDetailsMap.put("jobProfileName"					, applnDiscRule.getRuleName());
				schedulerDetailsMap.put("enable"            			, enable);
				schedulerDetailsMap.put("schedulerType"						, schedulerType);
			}
			else {
				schedulerDetailsMap.put("callScheduleSaving", 0);
				schedulerDetailsMap.put("enable", enable);
				schedulerDetailsMap.put("schedulerType", schedulerType);
				schedulerDetailsMap.put("jobProfileName", applnDiscRule.getRuleName());
			}
			//To add JobsMaster details for repeating schedule case
			if((!schedulerType.equalsIgnoreCase("once") && enable.equals("1"))){
				// Six placeholders: site, name, priority, user, selected sites, and a fixed token
				// string for SchedularInfoID, the same token that the literal copy writes
				// unquoted.
				insertQuery.append("insert into jobsmaster (SiteID, JobName,JobPriority, JobScheduledType, LastSubmittedTime, IsDeletionAllowed,")
				.append("IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType,SchedularInfoID) ").append("values(?, ?, ?, 1, now(), 1,")
				.append("1, ?, ?,1,2,?)");

				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add(session.getAttribute("LOGGEDUSERID"));
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add("5CHEDULAR_1NFO_1D_MACR0");

				// The literal copy has an extra leading SchedularID column whose value is a fixed
				// token. The rule name is escaped because it sits inside double quotes.
				replQuery.append("insert into jobsmaster (").append("SchedularID,SiteID, JobName,JobPriority, JobScheduledType, LastSubmittedTime, ")
				.append("IsDeletionAllowed,IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType,SchedularInfoID) ")
				.append("values(5CHEDULER_1D_MACR0,")
				.append(applnDiscRule.getSiteID()).append(",\"").append(escapeSqlLiteral(applnDiscRule.getRuleName()))
				.append("\",").append(priority).append(", 1,now(), 1,")
				.append("1,").append((String)session.getAttribute("LOGGEDUSERID")).append(",").append(applnDiscRule.getSiteID()).append(",1,2,")
				.append("5CHEDULAR_1NFO_1D_MACR0)");
			}

			//To add JobsMaster details for one-time schedule case
			if(schedulerType.equalsIgnoreCase("once") && enable.equals("1")){
				if (request.getParameter("priority")!=null){
					priority=request.getParameter("priority");
				}
				if(request.getParameter("datetime")!=null){
					scheduleTime=request.getParameter("datetime");
				}
				// CONVERT_TZ moves the user's time from the session's MySQL zone to the server
				// zone, and the format keeps only hours and minutes, so seconds are dropped.
				insertQuery .append("insert into jobsmaster (SiteID, JobName,JobPriority, JobScheduledType,ScheduledTime, ").append(
						"LastSubmittedTime, IsDeletionAllowed,IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType) ")
						.append("values(?, ?, ?, 0, date_format(CONVERT_TZ(?,?,@@global.time_zone),'%Y-%m-%d %H:%i'),now(), ")
						.append("1,1, ?, ?,1,2)");
				// Parameter order follows the placeholders: site, name, priority, time, zone,
				// user, selected sites.
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add(scheduleTime);
				dataRecord.add(mySqltimezone);
				dataRecord.add(session.getAttribute("LOGGEDUSERID"));
				dataRecord.add(applnDiscRule.getSiteID());

				replQuery .append("insert into jobsmaster (SchedularID, SiteID, JobName,JobPriority, JobScheduledType,ScheduledTime, ").append(
						"LastSubmittedTime, IsDeletionAllowed,IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType) ")
						.append("values(5CHEDULER_1D_MACR0,")
						.append(applnDiscRule.getSiteID()).append(",\"").append(escapeSqlLiteral(applnDiscRule.getRuleName())).append("\",")
						.append("\"").append(escapeSqlLiteral(priority)).append("\", 0,date_format(CONVERT_TZ(\"").append(escapeSqlLiteral(scheduleTime)).append("\",\"").append(mySqltimezone).append("\",@@global.time_zone),'%Y-%m-%d %H:%i'),now(), ")
						.append("1,1,").append((String)session.getAttribute("LOGGEDUSERID")).append(",").append(applnDiscRule.getSiteID()).append(",1,2)");
			}

			// Disabled rules are inserted with IsEnabled 0 and a zero ScheduledTime; the literal
			// copy runs the zero time string through CONVERT_TZ instead.
			if(!enable.equals("1")){
				insertQuery .append("insert into jobsmaster (SiteID, JobName, JobPriority, JobScheduledType, ScheduledTime, ").append(
						"LastSubmittedTime,IsDeletionAllowed,IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType) ")
						.append("values(?,?,?,0, \"0000-00-00 00:00:00")
						.append("\",now(),1,0,?,?,1,2)");
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add(session.getAttribute("LOGGEDUSERID"));
				dataRecord.add(applnDiscRule.getSiteID());

				replQuery .append("insert into jobsmaster (SchedularID, SiteID, JobName,JobPriority, JobScheduledType,ScheduledTime, ").append(
						"LastSubmittedTime, IsDeletionAllowed,IsEnabled, UserID,SelectedSites,IsVisible,JobConfigType) ")
						.append("values(5CHEDULER_1D_MACR0,")
						.append(applnDiscRule.getSiteID()).append(",\"").append(applnDiscRule.getRuleName())
						.append("\",").append(priority).append(", 0,date_format(CONVERT_TZ(\"")
						.append(scheduleTime).append("\",\"").append(mySqltimezone).append("\",@@global.time_zone),'%Y-%m-%d %H:%i'),now(), ")
						.append("1,0,").append((String)session.getAttribute("LOGGEDUSERID")).append(",").append(applnDiscRule.getSiteID()).append(",1,2)");
			}
			insertQueryMap.put("JobsMasterInsertQuery", insertQuery.toString());
			dataRecordMap.put("JobsMasterDataRecord", dataRecord);
			insertQueryMap.put("JobsMasterReplQuery", replQuery.toString());

			// Enabled rules record SubmissionTime as now() and disabled rules record the zero
			// time. Both start at TaskState 0, with the scheduler ID given as a fixed token.
			if(enable.equals("1")){
				auditInsertQuery.append("insert into AutomationTask_AuditMaster(SiteID,SchedularID,JobTypeID,JobName,JobOwner, ")
				.append("SubmissionTime,TaskState,IPAddress,userid) ")
				.append("values(?,?,?,?,?,now(),0,?,?)");
				auditDataRecord.add(applnDiscRule.getSiteID());
				auditDataRecord.add("5CHEDULER_1D_MACR0");
				auditDataRecord.add(16004);
				auditDataRecord.add(applnDiscRule.getRuleName());
				auditDataRecord.add(loggedInUserName);
				auditDataRecord.add(IPAddress);
				auditDataRecord.add((String)session.getAttribute("LOGGEDUSERID"));
				// replace turns each backslash in the login name into four in the literal copy, so
				// a\b is written as a\\\\b; the bound parameter list carries the name unchanged.
				auditReplQuery.append("insert into AutomationTask_AuditMaster(AuditID,SiteID,SchedularID,")
				.append("JobTypeID,JobName,JobOwner, SubmissionTime,TaskState,IPAddress,userid) ")
				.append("values(AUD1T_1D_MACR0")
				.append(",").append(applnDiscRule.getSiteID()).append(",5CHEDULER_1D_MACR0,")
				.append(16004).append(",\"").append(applnDiscRule.getRuleName())
				.append("\",\"").append(loggedInUserName.replace("\\", "\\\\\\\\")).append("\",now(),0,\"")
				.append(IPAddress).append("\",\"").append((String)session.getAttribute("LOGGEDUSERID")).append("\")");
			}
			else{
				auditInsertQuery.append("insert into AutomationTask_AuditMaster(SiteID,SchedularID,JobTypeID,JobName,JobOwner, ")
				.append("SubmissionTime,TaskState,IPAddress,userid) ")
				.append("values(?,?,?,?,?,\"0000-00-00 00:00:00\",0,?,?)");
				auditDataRecord.add(applnDiscRule.getSiteID());
				auditDataRecord.add("5CHEDULER_1D_MACR0");
				auditDataRecord.add(16004);
				auditDataRecord.add(applnDiscRule.getRuleName());
				auditDataRecord.add(loggedInUserName);
				auditDataRecord.add(IPAddress);
				auditDataRecord.add((String)session.getAttribute("LOGGEDUSERID"));
				auditReplQuery.append("insert into AutomationTask_AuditMaster(AuditID,SiteID,SchedularID,")
				.append("JobTypeID,JobName,JobOwner, SubmissionTime,TaskState,IPAddress,userid) ")
				.append("values(AUD1T_1D_MACR0")
				.append(",").append(applnDiscRule.getSiteID()).append(",5CHEDULER_1D_MACR0,")
				.append(16004).append(",\"").append(applnDiscRule.getRuleName())
				.append("\",\"").append(loggedInUserName.replace("\\", "\\\\\\\\")).append("\",\"")
				.append("0000-00-00 00:00:00").append("\",0,\"").append(IPAddress).append("\",\"").append((String)session.getAttribute("LOGGEDUSERID")).append("\")");
			}
			insertQueryMap.put("AuditMasterInsertQuery", auditInsertQuery.toString());
			dataRecordMap.put("AuditMasterDataRecord", auditDataRecord);
			insertQueryMap.put("AuditMasterReplQuery", auditReplQuery.toString());
			// A single audit entry, with reference 23 and empty parameter and value fields,
			// records the creation under the rule name.
			List<AuditlogConfigDetail> configList=new ArrayList<>();
			AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail();
			auditlogConfDetails.setSiteId(NumberUtils.toInt(applnDiscRule.getSiteID()));
			auditlogConfDetails.setRefrenceId(23);
			auditlogConfDetails.setConfigParameter("");
			auditlogConfDetails.setOldValue("");
			auditlogConfDetails.setNewValue("");
			auditlogConfDetails.setUserId(NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID")));
			auditlogConfDetails.setIpAddress(IPAddress);
			auditlogConfDetails.setNatureOfChange(1);
			auditlogConfDetails.setProfile_Name(applnDiscRule.getRuleName());
			configList.add(auditlogConfDetails);
			// This must run before the util call, because it adds the JobsMasterDetail and
			// JobsMasterLookup queries to insertQueryMap and returns the system IDs the rule
			// covers.
			systemIds=setJobsMasterDetailsAndLookupDetails(insertQueryMap,systemIds,applnDiscRule,session);
			status=appDiscoveryUtil.insertOrUpdateApplicationDirectoryDetails(insertQueryMap,dataRecordMap,request, schedulerDetailsMap,systemIds,applnDiscRule, configList, telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (saveADDMConfigRule method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return status;
	}

	/**
	 * Edits an existing rule. It uses the same three-way split on enable and sheduleRepeat as
	 * saveADDMConfigRule, but issues updates keyed by site and scheduler ID. It queues deletes for
	 * the rule's jobsmasterlookup and jobsmasterdetail rows beside the fresh inserts from
	 * setJobsMasterDetailsAndLookupDetails, and always sets the audit task state to 1. The stored
	 * rule is read before anything is written, so the audit diff compares saved values with
	 * submitted ones. Returns the util status, or 0 on failure.
	 */
	@Override
	public int updateADDMConfigRule(ApplicationDiscoveryRule newApplnDiscRule,HttpServletRequest request){
		StringBuilder updateQuery 			=new StringBuilder();
		StringBuilder deleteQuery 			=new StringBuilder();
		StringBuilder replQuery  				=new StringBuilder();
		List dataRecord						 				=new ArrayList();
		StringBuilder auditInsertQuery 	=new StringBuilder();
		StringBuilder auditReplQuery 		=new StringBuilder();
		List auditDataRecord							=new ArrayList();
		HashMap<String,String> insertQueryMap					=new HashMap<>();
		HashMap<String,List>dataRecordMap 					=new HashMap<>();
		HashMap schedulerDetailsMap								=new HashMap<>();
		HttpSession session 											=request.getSession();
		String telantName 												= (String)session.getAttribute("TELANTNAME");
		// enable defaults to "" here, which also leads to the disabled path.
		String enable														="";
		String schedulerType										=	"";
		String scheduleTime 										= "0000-00-00 00:00:00";
		String priority 												= "3000";
		List<Integer> systemIds									=new ArrayList<>();
		ApplicationDiscoveryRule oldApplnDiscRule		=new ApplicationDiscoveryRule();
		int status 													=0;
		try{
			insertQueryMap.put("isEditJob", "1");
			// The scheduler ID travels in the same map as the queries, next to the edit flag.
			insertQueryMap.put("schedulerID", newApplnDiscRule.getSchedulerID()+"");
			String mySqltimezone = (String)session.getAttribute("MYSQL_USER_TIMEZONE");
			String loggedInUserName = (String)session.getAttribute("login");
			String IPAddress = sapphire1.getClientIp(request);
			if(request.getParameter("enable")!=null){
				enable=request.getParameter("enable");
			}
			if(request.getParameter("sheduleRepeat")!=null){
				schedulerType=request.getParameter("sheduleRepeat");
			}
			//To update scheduler
			if((!schedulerType.equalsIgnoreCase("once") && enable.equals("1"))){
				schedulerDetailsMap.put("callScheduleSaving",1);
				schedulerDetailsMap.put("OldSchedulerInfoID",newApplnDiscRule.getSchedulerInfoID());
				schedulerDetailsMap.put("isEdit",1);
				schedulerDetailsMap.put("jobProfileName",newApplnDiscRule.getRuleName());
				schedulerDetailsMap.put("enable",enable);
				schedulerDetailsMap.put("schedulerType",schedulerType);
				// The repeating path keeps the default priority 3000 and sets schedularinfoid from
				// a fixed token.
				updateQuery.append("Update jobsmaster set JobName =?, jobscheduledtype = 1,")
				.append("JobPriority=?, LastSubmittedTime=now(), schedularinfoid =  ?, isenabled = 1 where siteid = ? and schedularid=?");
				dataRecord.add(newApplnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add("5CHEDULAR_1NFO_1D_MACR0");
				dataRecord.add(newApplnDiscRule.getSiteID());
				dataRecord.add(newApplnDiscRule.getSchedulerID());
				replQuery.append("Update jobsmaster set JobName = \"").append(newApplnDiscRule.getRuleName())
				.append("\",jobscheduledtype = 1,JobPriority=").append(priority).append(", LastSubmittedTime=now(), ")
				.append("schedularinfoid = 5CHEDULAR_1NFO_1D_MACR0 , isenabled = 1 ").append("where siteid = ")
				.append(newApplnDiscRule.getSiteID()).append(" and schedularid = ").append(newApplnDiscRule.getSchedulerID());
			}
			else {
				schedulerDetailsMap.put("callScheduleSaving", 0);
				schedulerDetailsMap.put("enable", enable);
				schedulerDetailsMap.put("schedulerType", schedulerType);
				schedulerDetailsMap.put("jobProfileName", newApplnDiscRule.getRuleName());
			}
			//To update jobsmaster details for one-time schedule case
			if((schedulerType.equalsIgnoreCase("once") && enable.equals("1"))){
				if (request.getParameter("priority")!=null){
					priority=request.getParameter("priority");
				}
				if(request.getParameter("datetime")!=null){
					scheduleTime=request.getParameter("datetime");
				}
				// One-time edits clear schedularinfoid to 0 and convert the chosen time from the
				// user's zone, as on save.
				updateQuery.append("Update jobsmaster set JobName =?, jobscheduledtype = 0,")
				.append("JobPriority=?, ScheduledTime=date_format(CONVERT_TZ(?,?,@@global.time_zone),'%Y-%m-%d %H:%i'), schedularinfoid =  0, isenabled = 1 where siteid = ? and schedularid=?");
				dataRecord.add(newApplnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add(scheduleTime);
				dataRecord.add(mySqltimezone);
				dataRecord.add(newApplnDiscRule.getSiteID());
				dataRecord.add(newApplnDiscRule.getSchedulerID());
				replQuery.append("Update jobsmaster set JobName = \"").append(escapeSqlLiteral(newApplnDiscRule.getRuleName()))
				.append("\",jobscheduledtype = 0, JobPriority=\"").append(escapeSqlLiteral(priority))
				.append("\", ScheduledTime=date_format(CONVERT_TZ(\"").append(escapeSqlLiteral(scheduleTime)).append("\",\"").append(mySqltimezone)
				.append("\",@@global.time_zone),'%Y-%m-%d %H:%i'), schedularinfoid = 0 , isenabled = 1 ")
				.append("where siteid = ").append(newApplnDiscRule.getSiteID()).append(" and schedularid = ").append(newApplnDiscRule.getSchedulerID());
			}
			if(!enable.equals("1")){
				// Disabling zeroes both ScheduledTime and LastSubmittedTime and sets isenabled to
				// 0.
				updateQuery.append("Update jobsmaster set JobName =?, jobscheduledtype = 0, JobPriority=? ,")
				.append(" ScheduledTime='0000-00-00 00:00:00', LastSubmittedTime='0000-00-00 00:00:00',isenabled = 0 ")
				.append("where siteid = ? and schedularid=?");
				dataRecord.add(newApplnDiscRule.getRuleName());
				dataRecord.add(priority);
				dataRecord.add(newApplnDiscRule.getSiteID());
				dataRecord.add(newApplnDiscRule.getSchedulerID());
				replQuery.append("Update jobsmaster set JobName = \"").append(newApplnDiscRule.getRuleName())
				.append("\",jobscheduledtype = 0, JobPriority=").append(priority)
				.append(", ScheduledTime=\"0000-00-00 00:00:00\", LastSubmittedTime=\"0000-00-00 00:00:00\", isenabled = 0 ")
				.append("where siteid = ").append(newApplnDiscRule.getSiteID()).append(" and schedularid = ").append(newApplnDiscRule.getSchedulerID());
			}

			insertQueryMap.put("JobsMasterUpdateQuery", updateQuery.toString());
			dataRecordMap.put("JobsMasterDataRecord", dataRecord);
			insertQueryMap.put("JobsMasterReplQuery", replQuery.toString());

			//To Delete JobsMasterLookup details
			deleteQuery=new StringBuilder();
			// dataRecord and replQuery are replaced with new objects rather than cleared.
			// dataRecordMap still holds the earlier list as JobsMasterDataRecord, and clearing it
			// would empty those parameters.
			dataRecord=new ArrayList();
			replQuery=new StringBuilder();
			deleteQuery .append("delete from jobsmasterlookup where siteid = ? and schedularid=?");
			dataRecord.add(newApplnDiscRule.getSiteID());
			dataRecord.add(newApplnDiscRule.getSchedulerID());
			replQuery .append("delete from jobsmasterlookup where siteid = ")
			.append(newApplnDiscRule.getSiteID())
			.append(" and schedularid=").append(newApplnDiscRule.getSchedulerID());
			insertQueryMap.put("JobsMasterLookupDeleteQuery", deleteQuery.toString());
			dataRecordMap.put("JobsMasterLookupDeleteDataRecord", dataRecord);
			insertQueryMap.put("JobsMasterLookupDeleteReplQuery", replQuery.toString());

			//To Delete JobsMasterDetail details
			deleteQuery=new StringBuilder();
			// New objects again, so that JobsMasterLookupDeleteDataRecord keeps its two values.
			dataRecord=new ArrayList();
			replQuery=new StringBuilder();
			deleteQuery .append("delete from jobsmasterdetail where siteid = ? and schedularid=?");
			dataRecord.add(newApplnDiscRule.getSiteID());
			dataRecord.add(newApplnDiscRule.getSchedulerID());
			replQuery .append("delete from jobsmasterdetail where siteid = ").append(newApplnDiscRule.getSiteID())
			.append(" and schedularid=").append(newApplnDiscRule.getSchedulerID());
			insertQueryMap.put("JobsMasterDetailDeleteQuery", deleteQuery.toString());
			dataRecordMap.put("JobsMasterDetailDeleteDataRecord", dataRecord);
			insertQueryMap.put("JobsMasterDetailDeleteReplQuery", replQuery.toString());

			//To update automationtaskaudit details.
			if(enable.equals("1")){
				// Both branches set TaskState 1 and refresh the IP and owner. Only SubmissionTime
				// differs: now() when enabled, the zero time when disabled.
				auditInsertQuery.append("update Automationtask_auditmaster ")
				.append("set SubmissionTime=now(),TaskState=1 ,IPAddress=? ,jobowner=? where siteID=? ")
				.append("and SchedularID=?");
				auditDataRecord.add(IPAddress);
				auditDataRecord.add(loggedInUserName);
				auditDataRecord.add(newApplnDiscRule.getSiteID());
				auditDataRecord.add(newApplnDiscRule.getSchedulerID());
				auditReplQuery.append("update Automationtask_auditmaster ")
				.append("set SubmissionTime=now(),TaskState=1 ,")
				.append("IPAddress=\"").append(IPAddress).append("\", jobowner = \"").append(loggedInUserName.replace("\\", "\\\\\\\\"))
				.append("\" where siteID=").append(newApplnDiscRule.getSiteID()).append(" and SchedularID= ")
				.append(newApplnDiscRule.getSchedulerID()).append(" ");
			}
			else{
				auditInsertQuery.append("update Automationtask_auditmaster ")
				.append("set SubmissionTime=\"0000-00-00 00:00:00")
				.append("\",TaskState=1 ,IPAddress=? ,jobowner=? where siteID=? ")
				.append("and SchedularID=?");
				auditDataRecord.add(IPAddress);
				auditDataRecord.add(loggedInUserName);
				auditDataRecord.add(newApplnDiscRule.getSiteID());
				auditDataRecord.add(newApplnDiscRule.getSchedulerID());
				auditReplQuery.append("update Automationtask_auditmaster ")
				.append("set SubmissionTime=\"")
				.append("0000-00-00 00:00:00")
				.append("\",TaskState=1 ,")
				.append("IPAddress=\"").append(IPAddress).append("\", jobowner = \"")
				.append(loggedInUserName.replace("\\", "\\\\\\\\")).append("\" where siteID=").append(newApplnDiscRule.getSiteID())
				.append(" and SchedularID= ").append(newApplnDiscRule.getSchedulerID()).append(" ");
			}
			insertQueryMap.put("AuditMasterInsertQuery", auditInsertQuery.toString());
			dataRecordMap.put("AuditMasterDataRecord", auditDataRecord);
			insertQueryMap.put("AuditMasterReplQuery", auditReplQuery.toString());
			systemIds=setJobsMasterDetailsAndLookupDetails(insertQueryMap,systemIds,newApplnDiscRule,session);
			// Only the rule ID and site are copied. getApplicationDiscoveryRule then loads the
			// stored rule into that object, using the rule ID as the scheduler ID.
			oldApplnDiscRule.setRuleId(newApplnDiscRule.getRuleId());
			oldApplnDiscRule.setSiteID(newApplnDiscRule.getSiteID());
			oldApplnDiscRule       = getApplicationDiscoveryRule(oldApplnDiscRule,mySqltimezone,telantName);
			// The diff runs before the util call, so it sees the rule as it was. NumberUtils.toInt
			// gives 0 when LOGGEDUSERID is absent.
			List<AuditlogConfigDetail> configList=setApplnDiscRuleAuditLogObject(oldApplnDiscRule,newApplnDiscRule,NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID")),IPAddress, telantName);
			status=appDiscoveryUtil.insertOrUpdateApplicationDirectoryDetails(insertQueryMap,dataRecordMap,request, schedulerDetailsMap,systemIds,newApplnDiscRule, configList, telantName);
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (updateADDMConfigRule method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return status;
	}

	/**
	 * Builds the audit entries for a rule edit. A changed discovery type yields one entry naming
	 * both types and skips the per-type target checks; otherwise the targets of the current type
	 * are compared. Sensors and credential profiles are compared in every case. A list counts as
	 * changed when the sizes differ or when the old list lacks an item of the new one: old "a,b"
	 * against new "b,a" adds nothing, while old "a,a" against new "a,b" adds an entry. Any failure
	 * is rethrown, so updateADDMConfigRule returns 0 without writing.
	 */
	@Override
	public List<AuditlogConfigDetail> setApplnDiscRuleAuditLogObject(ApplicationDiscoveryRule oldApplnDiscRule,ApplicationDiscoveryRule newApplnDiscRule,int userId,String IPAddress,String telantName){
		List<AuditlogConfigDetail> configList=new ArrayList<>();
		try{
			if(oldApplnDiscRule.getDiscoveryType()!=newApplnDiscRule.getDiscoveryType()){
				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Discovery Type",getDiscoveryType(oldApplnDiscRule.getDiscoveryType()),getDiscoveryType(newApplnDiscRule.getDiscoveryType()),
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
			}
			else {
				String oldOUTree="";
				String newOUTree="";
				String oldOUPath="";
				String newOUPath="";
				String oldRules="";
				String newRules="";
				List<String> oldIPAddres;
				List<String> newIPAddres;

				switch(newApplnDiscRule.getDiscoveryType()){
				case 1:

					// Start IP and end IP are compared as strings, and each one produces its own
					// entry.
					if(!oldApplnDiscRule.getStartIP().equals(newApplnDiscRule.getStartIP())){
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Start IP",oldApplnDiscRule.getStartIP(),newApplnDiscRule.getStartIP(),
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					if(!oldApplnDiscRule.getEndIP().equals(newApplnDiscRule.getEndIP())){
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"End IP",oldApplnDiscRule.getEndIP(),newApplnDiscRule.getEndIP(),
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					break;
				case 2:
					oldIPAddres = Arrays.asList(oldApplnDiscRule.getSpecificIP().replace("\"", "").split(","));
					newIPAddres = Arrays.asList(newApplnDiscRule.getSpecificIP().split(","));
					if(!(oldIPAddres.size()==newIPAddres.size()) || ((oldIPAddres.size()==newIPAddres.size()) && !oldIPAddres.containsAll(newIPAddres))){
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Specific IP List",oldApplnDiscRule.getSpecificIP().replace("\"", ""),newApplnDiscRule.getSpecificIP(),
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					break;
				case 3:
					// The old rule's node-level systems are reloaded from the job details through
					// getStringData("SystemIds"), overwriting the loaded value. The token
					// "_5EPARAT0R_" is turned into commas before the split.
					oldApplnDiscRule.setNodeLevelSystems(getStringData("SystemIds", oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ","));
					List<String> oldSystemIds = Arrays.asList(oldApplnDiscRule.getNodeLevelSystems().split(","));
					List<String> newSystemIds = Arrays.asList(newApplnDiscRule.getNodeLevelSystems().split(","));
					if(!(oldSystemIds.size()==newSystemIds.size()) || ((oldSystemIds.size()==newSystemIds.size()) && !oldSystemIds.containsAll(newSystemIds))){
						// Host names are looked up for both sides only when the ID lists differ,
						// so the entry shows names rather than IDs.
						String oldHostNames	= getStringData("HostNames",oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						String newHostNames	= getStringData("HostNames",newApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Host Name",oldHostNames,newHostNames,
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					break;
				case 4:
					// Tree changes and unit changes are checked separately, so changing both adds
					// two entries.
					if(!oldApplnDiscRule.getOrgUnitTreeId().equals(newApplnDiscRule.getOrgUnitTreeId())){
						oldOUTree	= getStringData("OrgUnitTree", oldApplnDiscRule, telantName);
						newOUTree	= getStringData("OrgUnitTree", newApplnDiscRule, telantName);
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Organization Unit Tree",oldOUTree,newOUTree,
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					List<String> oldOrgUnitIds = Arrays.asList(oldApplnDiscRule.getOrgUnitId().replace("\"", "").split(","));
					List<String> newOrgUnitIds = Arrays.asList(newApplnDiscRule.getOrgUnitId().split(","));
					if(!(oldOrgUnitIds.size()==newOrgUnitIds.size()) || ((oldOrgUnitIds.size()==newOrgUnitIds.size()) && !oldOrgUnitIds.containsAll(newOrgUnitIds))){
						oldOUPath	= getStringData("OrgUnit", oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						newOUPath	= getStringData("OrgUnit", newApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Organization Unit",oldOUPath,newOUPath,
								userId, IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					break;
				case 5:
					List<String> oldBaselineRules = Arrays.asList(oldApplnDiscRule.getBaselineCompliantRules().replace("\"", "").split(","));
					List<String> newBaselineRules = Arrays.asList(newApplnDiscRule.getBaselineCompliantRules().split(","));
					if(!(oldBaselineRules.size()==newBaselineRules.size()) || ((oldBaselineRules.size()==newBaselineRules.size()) && !oldBaselineRules.containsAll(newBaselineRules))){
						oldRules	= getStringData("BaselineCompliantRules", oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						newRules	= getStringData("BaselineCompliantRules", newApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
						AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
								23,newApplnDiscRule.getRuleId(),
								"Compliance Baseline Rule",oldRules,newRules,
								userId,IPAddress, 2,newApplnDiscRule.getRuleName());
						configList.add(auditlogConfDetails);
					}
					break;
				}
			}

			//To find out difference between old Sensor list and new Sensor list
			List<String> oldSensorsList;
			List<String> newSensorsList;
			// Each sensor item has the form code|remote|port|fingerprint, and the loops below read
			// parts 1 to 3. An item with fewer parts throws ArrayIndexOutOfBoundsException, which
			// is rethrown.
			oldSensorsList = Arrays.asList(oldApplnDiscRule.getSensorsList().split(","));
			newSensorsList = Arrays.asList(newApplnDiscRule.getSensorsList().split(","));
			// When the lists differ, four entries are added together: names, remote copy, port
			// scanner and fingerprint scanner, each written as comma-joined labels in list order.
			if(!(oldSensorsList.size()==newSensorsList.size()) || ((oldSensorsList.size()==newSensorsList.size()) && !oldSensorsList.containsAll(newSensorsList))){
				String oldSensors	= getStringData("SensorNames", oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
				String newSensors	= getStringData("SensorNames", newApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
				String remoteCopy="";
				String portScanner="";
				String fingerpringScanner="";
				StringBuilder oldSensorRemoteCopy										=new StringBuilder();
				StringBuilder oldPortScannerStatus									=new StringBuilder();
				StringBuilder oldFingerprintScannerStatus						=new StringBuilder();
				StringBuilder newSensorRemoteCopy										=new StringBuilder();
				StringBuilder newPortScannerStatus									=new StringBuilder();
				StringBuilder newFingerprintScannerStatus						=new StringBuilder();
				// Each flag maps 0 to Disabled and any other value to Enabled, with a comma
				// written before every label except the first. Example: "12|1|0|2,15|0|0|0" gives
				// remote "Enabled,Disabled", port "Disabled,Disabled" and fingerprint
				// "Enabled,Disabled".
				for(String sensorDetails : oldSensorsList){
					remoteCopy			 = sensorDetails.split("\\|")[1];
					portScanner			=sensorDetails.split("\\|")[2];
					fingerpringScanner=sensorDetails.split("\\|")[3];
					if(oldSensorRemoteCopy.length()==0){
						if(remoteCopy.equals("0")){
							oldSensorRemoteCopy.append("Disabled");
						}
						else{
							oldSensorRemoteCopy.append("Enabled");
						}
					}
					else{
						if(remoteCopy.equals("0")){
							oldSensorRemoteCopy.append(",").append("Disabled");
						}
						else{
							oldSensorRemoteCopy.append(",").append("Enabled");
						}
					}
					if(oldPortScannerStatus.length()==0){
						if(portScanner.equals("0")){
							oldPortScannerStatus .append("Disabled");
						}
						else{
							oldPortScannerStatus .append("Enabled");
						}
					}
					else{
						if(portScanner.equals("0")){
							oldPortScannerStatus .append(",").append("Disabled");
						}
						else{
							oldPortScannerStatus .append(",").append("Enabled");
						}
					}
					if(oldFingerprintScannerStatus .length()==0){
						if(fingerpringScanner.equals("0")){
							oldFingerprintScannerStatus .append("Disabled");
						}
						else{
							oldFingerprintScannerStatus .append("Enabled");
						}
					}
					else{
						if(fingerpringScanner.equals("0")){
							oldFingerprintScannerStatus .append(",").append("Disabled");
						}
						else{
							oldFingerprintScannerStatus .append(",").append("Enabled");
						}
					}
				}
				// Applies the same conversion to the submitted list.
				for(String sensorDetails : newSensorsList){
					remoteCopy			 = sensorDetails.split("\\|")[1];
					portScanner 		 =sensorDetails.split("\\|")[2];
					fingerpringScanner=sensorDetails.split("\\|")[3];
					if(newSensorRemoteCopy.length()==0){
						if(remoteCopy.equals("0")){
							newSensorRemoteCopy.append("Disabled");
						}
						else{
							newSensorRemoteCopy.append("Enabled");
						}
					}
					else{
						if(remoteCopy.equals("0")){
							newSensorRemoteCopy.append(",").append("Disabled");
						}
						else{
							newSensorRemoteCopy.append(",").append("Enabled");
						}
					}
					if(newPortScannerStatus.length()==0){
						if(portScanner.equals("0")){
							newPortScannerStatus.append("Disabled");
						}
						else{
							newPortScannerStatus .append("Enabled");
						}
					}
					else{
						if(portScanner.equals("0")){
							newPortScannerStatus .append(",").append("Disabled");
						}
						else{
							newPortScannerStatus .append(",").append("Enabled");
						}
					}
					if(newFingerprintScannerStatus .length()==0){
						if(fingerpringScanner.equals("0")){
							newFingerprintScannerStatus .append("Disabled");
						}
						else{
							newFingerprintScannerStatus .append("Enabled");
						}
					}
					else{
						if(fingerpringScanner.equals("0")){
							newFingerprintScannerStatus .append(",").append("Disabled");
						}
						else{
							newFingerprintScannerStatus .append(",").append("Enabled");
						}
					}
				}
				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Sensors List: Sensor Name",
						oldSensors,newSensors,
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
				auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Sensors List: Remote Copy",
						oldSensorRemoteCopy.toString(),newSensorRemoteCopy.toString(),
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
				auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Sensors List: Port Scanner",
						oldPortScannerStatus.toString(),newPortScannerStatus.toString(),
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
				auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Sensors List: Fingerprint Scanner",
						oldFingerprintScannerStatus.toString(),newFingerprintScannerStatus.toString(),
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
			}		
			List<String> oldCredentailsList;
			// A null stored list becomes "" so that the split and getStringData below can run.
			// "".split(",") yields one empty item, so any non-empty new list is still reported as
			// a change.
			if(oldApplnDiscRule.getCredentialProfileList()!=null){
				oldCredentailsList=Arrays.asList(oldApplnDiscRule.getCredentialProfileList().replace("\"", "").split(","));
			}
			else{
				oldApplnDiscRule.setCredentialProfileList("");
				oldCredentailsList=Arrays.asList(oldApplnDiscRule.getCredentialProfileList().split(","));
			}
			// The submitted profile list is split directly, so it must not be null.
			List<String> newCredentailsList = Arrays.asList(newApplnDiscRule.getCredentialProfileList().split(","));
			if(!(oldCredentailsList.size()==newCredentailsList.size()) || ((oldCredentailsList.size()==newCredentailsList.size()) && !oldCredentailsList.containsAll(newCredentailsList))){
				String oldCredentails = getStringData("CredentailProfileNames", oldApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
				String newCredentails = getStringData("CredentailProfileNames", newApplnDiscRule, telantName).replace("_5EPARAT0R_", ",");
				AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(newApplnDiscRule.getSiteID()),
						23,newApplnDiscRule.getRuleId(),
						"Credential Profiles",oldCredentails,newCredentails,
						userId, IPAddress, 2,newApplnDiscRule.getRuleName());
				configList.add(auditlogConfDetails);
			}
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (setApplnDiscRuleAuditLogObject method) *** "+exception.getMessage());
			throw new RuntimeException(exception);
		}
		return configList;
	}

	/**
	 * Looks up display text for one part of a rule, chosen by type, and returns what
	 * appDiscoveryUtil.getStringData makes of the rows; callers replace "_5EPARAT0R_" in the
	 * result with commas. Lists are bound as one comma-separated value for find_in_set, with
	 * double quotes removed first. An unknown type sends an empty query. Failures are rethrown.
	 */
	@Override
	public String getStringData(String type,ApplicationDiscoveryRule applnDiscRule, String telantName){
		String stringData="";
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		try{
			switch(type){
			case "OrgUnitTree" :
				selectQuery .append("SELECT locationname FROM locationviewmaster WHERE locationparent=1 and locationid = ?");
				dataRecord.add(applnDiscRule.getOrgUnitTreeId());
				break;
			case "OrgUnit":
				selectQuery .append("select oupath from locationviewmaster where find_in_set(locationid,?)");
				dataRecord.add(applnDiscRule.getOrgUnitId().replace("\"", ""));
				break;
			case  "BaselineCompliantRules" :
				selectQuery .append("SELECT RuleName RuleDescription FROM itbaselinerulesmaster where find_in_set(RuleID,?)");
				dataRecord.add(applnDiscRule.getBaselineCompliantRules().replace("\"", ""));
				break;
			case  "HostNames" :
				selectQuery .append("select hostName from inventorymaster where managenode=1 and siteid =? and find_in_set(systemid,?)");
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getNodeLevelSystems());
				break;
			// The same scheduler lookup as the nodeLevelHosts grid, used here to recover the
			// systems that a stored node-level rule covers.
			case "SystemIds":
				selectQuery .append("select i.systemid as systemid ")
				.append("from jobsmaster jm inner join jobsmasterdetail jmd on jm.siteid=jmd.siteid and jm.schedularid=jmd.schedularid ")
				.append("inner join inventorymaster i on jmd.siteid=i.siteid and jmd.systemid=i.systemid ")
				.append("and jmd.jobtypeid in (").append(16004).append(") ")
				.append("where jm.siteid=? and jm.schedularid = ? ").append("group by jmd.siteid,jmd.systemid ");
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getSchedulerID());
				break;
			case  "CredentailProfileNames" :
				selectQuery .append("SELECT ProfileName FROM imsprofilemaster where TableID = ? and SiteID = ? " +
						"and find_in_set(profileid,?)");
				dataRecord.add(35);
				dataRecord.add(applnDiscRule.getSiteID());
				dataRecord.add(applnDiscRule.getCredentialProfileList().replaceAll("\"", ""));
				break;
			// Strips the three flag suffixes to leave the app codes. For "12|1|0|2,15|0|0|0",
			// removing "|0" gives "12|1|2,15", removing "|1" gives "12|2,15", and removing "|2"
			// gives "12,15". toIntegerList then puts the codes into FIELD, so the names come back
			// in list order.
			case "SensorNames":
				String appCodes=applnDiscRule.getSensorsList().replaceAll("\\|0", "")
				.replaceAll("\\|1", "").replaceAll("\\|2", "");
				selectQuery.append("select appname from applicationdiscmaster where find_in_set(AppCode,?) order by FIELD(AppCode,").append(toIntegerList(appCodes)).append(")");
				dataRecord.add(appCodes);
				break;
			}
			stringData=appDiscoveryUtil.getStringData(selectQuery.toString(), dataRecord,telantName);
			return stringData;
		}
		catch(Exception exception){
			logger.error("Exception In ApplicationDiscoveryService.java (getStringData method) *** "+exception.getMessage());
			throw new RuntimeException(exception);
		}
	}

	/**
	 * Maps the stored discovery type 1 to 5 to its audit label; any other value gives "".
	 */
	@Override
	public String getDiscoveryType(int discType){
		String discTypeLabel="";
		switch(discType){
		case 1:
			discTypeLabel="IP Range";
			break;
		case 2:
			discTypeLabel="Specific IP";
			break;
		case 3:
			discTypeLabel="Node Level";
			break;
		case 4:
			discTypeLabel="Organization Unit";
			break;
		case 5:
			discTypeLabel="Baseline Compliant Nodes";
			break;
		}
		return discTypeLabel;
	}

	/**
	 * Resolves the systems a rule targets and registers the jobsmasterdetail and jobsmasterlookup
	 * inserts in insertQueryMap. Types 1, 2, 4 and 5 query managed nodes of the fixed category
	 * list and data collection types 1 and 4, mapped to the user, in the rule's site. Type 3 takes
	 * the IDs straight from the rule. The criteria pairs are (1,1), (1,1), (4,4), (6,2) and (7,1).
	 * An unknown type keeps (1,1) and the list passed in. If anything throws, neither insert is
	 * registered and the current systemIds is returned.
	 */
	@Override
	public List<Integer> setJobsMasterDetailsAndLookupDetails(HashMap insertQueryMap,List<Integer> systemIds,ApplicationDiscoveryRule applnDiscRule,
			HttpSession session){
		StringBuilder insertQuery					=new StringBuilder();
		StringBuilder replQuery 					  =new StringBuilder();
		StringBuilder getSystemIds					=new StringBuilder();
		int criteria													=1;
		int criteriaValue											=1;
		String loggedUserID 									= (String)session.getAttribute("LOGGEDUSERID");
		String telantName 										= (String)session.getAttribute("TELANTNAME");
		try{
			switch(applnDiscRule.getDiscoveryType()){
			case 1:
				criteria 		= 1;
				criteriaValue 	= 1;
				// INET_ATON turns both bounds and each host address into numbers, so the range
				// test is inclusive and numeric rather than textual.
				getSystemIds  .append("select i.systemid as systemid from inventorymaster i ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = 0 ")
				.append("where i.managenode=1 and dcm.devicecategoryid in ( ").append("1,4,6,21,22,28,29").append(" ) ")
				.append("and i.DataCollectionType in ( ").append("1,4").append(" ) ")
				.append("and  INET_ATON(ipaddress) between INET_ATON(\"").append(escapeSqlLiteral(applnDiscRule.getStartIP())).append("\") and INET_ATON(\"")
				.append(escapeSqlLiteral(applnDiscRule.getEndIP())).append("\") ")
				.append("and i.siteid = ").append(applnDiscRule.getSiteID());
				systemIds=appDiscoveryUtil.getSystemIds(getSystemIds.toString(), telantName);
				break;
			case 2:
				criteria 		= 1;
				criteriaValue 	= 1;
				// find_in_set matches exact addresses from the comma-separated list, which is
				// escaped because it sits inside double quotes.
				getSystemIds.append("select i.systemid as systemid from inventorymaster i ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = 0 ")
				.append("where i.managenode=1 and dcm.devicecategoryid in ( ").append("1,4,6,21,22,28,29").append(" ) ")
				.append("and i.DataCollectionType in ( ").append("1,4").append(" ) ")
				.append("and find_in_set(ipaddress,\"").append(escapeSqlLiteral(applnDiscRule.getSpecificIP())).append("\") ")
				.append("and i.siteid = ").append(applnDiscRule.getSiteID());
				systemIds=appDiscoveryUtil.getSystemIds(getSystemIds.toString(), telantName);
				break;
			case 3:
				criteria 		= 4;
				criteriaValue 	= 4;
				// Each ID is parsed with parseInt and added to the list passed in. An empty list
				// or a non-numeric item throws, so the inserts below are not registered.
				String[] tempSystemIds = applnDiscRule.getNodeLevelSystems().split(",");
				for(int systemCount=0;systemCount<tempSystemIds.length;systemCount++){
					systemIds.add(Integer.parseInt(tempSystemIds[systemCount]));
				}
				break;
			case 4:
				criteria 		= 6;
				criteriaValue 	= 2;
				// The org-unit tree ID sets both the brsi root and lvm.rootid, and
				// itamdao.getSubLocationIDs widens the chosen units to their sub-locations.
				getSystemIds.append("select i.systemid as systemid from locationviewmaster lvm ")
				.append("inner join locationviewdetails lvd on lvm.locationid=lvd.locationid ")
				.append("inner join inventorymaster i on lvd.siteid=i.siteid and lvd.systemid=i.systemid ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = ").append(Integer.parseInt(String.valueOf(applnDiscRule.getOrgUnitTreeId()).trim())).append(" ")
				.append("where i.managenode=1 and lvd.type=0 and dcm.devicecategoryid in ( ").append("1,4,6,21,22,28,29").append(" ) ")
				.append("and i.DataCollectionType in ( ").append("1,4").append(" ) ")
				.append("and lvm.rootid=").append(Integer.parseInt(String.valueOf(applnDiscRule.getOrgUnitTreeId()).trim())).append(" ")
				.append("and find_in_set(lvd.locationid,\"").append(itamdao.getSubLocationIDs(applnDiscRule.getOrgUnitId(),telantName).toString()).append("\") ")
				.append("and i.siteid = ").append(applnDiscRule.getSiteID());
				systemIds=appDiscoveryUtil.getSystemIds(getSystemIds.toString(), telantName);
				break;
			case 5:
				criteria 		= 7;
				criteriaValue 	= 1;
				// System IDs from getBaseLineSystemIDs for the rule's baseline rules limit the
				// inventory query.
				getSystemIds.append("select i.systemid as systemid from inventorymaster i ")
				.append("inner join devicecategorymaster dcm on i.originaldevicecategoryid=dcm.devicecategoryid ")
				.append("inner join bsmrolebasedsystem_info brsi  ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID = ").append(loggedUserID).append(" AND brsi.custompoller = 2 AND brsi.rootid = 0 ")
				.append("where i.managenode=1 and dcm.devicecategoryid in ( ").append("1,4,6,21,22,28,29").append(" ) ")
				.append("and i.DataCollectionType in ( ").append("1,4").append(" ) ")
				.append("and i.siteid = ").append(applnDiscRule.getSiteID()).append(" ")
				.append("and i.systemid in (").append(appDiscoveryUtil.getBaseLineSystemIDs(applnDiscRule.getSiteID(), applnDiscRule.getBaselineCompliantRules(), telantName)).append(") ");
				systemIds=appDiscoveryUtil.getSystemIds(getSystemIds.toString(), telantName);
				break;
			}
			insertQuery=new StringBuilder();
			replQuery=new StringBuilder();
			// The detail insert has no placeholders. Site, job type 16004 and the criteria are
			// written into the text, while system ID and scheduler ID appear as fixed tokens. The
			// literal copy adds a TaskID token column.
			insertQuery.append("insert into jobsmasterdetail (SiteID, JobTypeID, SystemID, Criteria, CriteriaValue,SchedularID) ")
			.append("values(").append(applnDiscRule.getSiteID()).append(",").append(16004).append(",5Y5TEM1D_MACR0")
			.append(",").append(criteria).append(",").append(criteriaValue)
			.append(",5CHEDULER_1D_MACR0)");

			replQuery.append("insert into jobsmasterdetail (TaskID,SiteID, JobTypeID, SystemID, Criteria, CriteriaValue,SchedularID) ")
			.append("values(TA5K_1D_MACR0,").append(applnDiscRule.getSiteID()).append(",").append(16004).append(",5Y5TEM1D_MACR0")
			.append(",").append(criteria).append(",").append(criteriaValue)
			.append(",5CHEDULER_1D_MACR0)");

			insertQueryMap.put("JobsMasterDetailInsertQuery", insertQuery.toString());
			insertQueryMap.put("JobsMasterDetailReplQuery", replQuery.toString());

			
			insertQuery=new StringBuilder();
			replQuery=new StringBuilder();

			// The lookup insert has five placeholders, but no parameter list is built here. The
			// literal copy uses tokens for every value except the site.
			insertQuery.append("insert into jobsmasterlookup (SiteID,JobParamID, JobParamValue,SchedularID,TaskID) ").append("values( ?, ?, ?, ?, ?)");
			replQuery.append("insert into jobsmasterlookup (SlNo,SiteID,JobParamID, JobParamValue,SchedularID,TaskID) ")
			.append("values(S1N0_MACR0,").append(applnDiscRule.getSiteID())
			.append(",J0B_PARAM_1D_MACR0,\"J0B_PARAM_VALUE_MACR0\",5CHEDULER_1D_MACR0,TA5K_1D_MACR0)");
			insertQueryMap.put("JobsMasterLookupInsertQuery", insertQuery.toString());
			insertQueryMap.put("JobsMasterLookupReplQuery", replQuery.toString());
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (setJobsMasterDetailsAndLookupDetails method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return systemIds;
	}

	/**
	 * Reports whether a rule name is free. Only a new rule (ruleID 0) is checked: jobs with that
	 * name are counted in the listed sites, and the name is free when the count is 0. Any other
	 * ruleID returns true. ruleID is parsed before the try, so a missing or non-numeric value
	 * throws NumberFormatException to the caller. A failure inside the try returns false.
	 */
	@Override
	public boolean checkIsNameExist(HttpServletRequest request){
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		String ruleName = request.getParameter("ruleName");
		String siteID = request.getParameter("siteID");
		String ruleID =request.getParameter("ruleID");
		int ruleID1 = Integer.parseInt(ruleID);
		boolean returnResult=false;
		int status=0;
		HttpSession session = request.getSession();
		String telantName = (String)session.getAttribute("TELANTNAME");
		if(ruleID1==0){
			try{
				// SchedularID <> ? is bound to ruleID, which is always "0" when this query runs.
				selectQuery.append("SELECT count(JobName) FROM jobsmaster where find_in_set(SiteID,?) and JobName=? and SchedularID <> ?");
				dataRecord.add(siteID);
				dataRecord.add(ruleName);
				dataRecord.add(ruleID);
				status = appDiscoveryUtil.getTotalRowCount(selectQuery.toString(),dataRecord,telantName);
				if(status==0){
					returnResult=true;
				}
				else{
					returnResult=false;
				}
			}
			catch (Exception exception) {
				logger.error("Exception In ApplicationDiscoveryService.java (checkIsNameExist method) *** "+exception.getMessage());
				sapphire1.printStackTrace(exception);
			}
		}
		else{
			returnResult=true;
		}
		return returnResult;
	}

	/**
	 * Deletes the checked rules. Each check value is "site|$$|scheduler", as produced by the rule
	 * grid's ruleid column, and both parts are parsed as integers. For each rule, five statements
	 * are queued in order: lookup rows, detail rows, jobdetails rows, the jobsmaster row, and an
	 * audit-master update to TaskState 2. Each statement ends with "|@@|" and the site ID, so
	 * "3|$$|17" yields " delete from jobsmasterlookup where siteid = 3 and schedularid = 17
	 * |@@|3". Without check values the loop throws and nothing is deleted.
	 */
	@Override
	public void deleteADDMConfigRule(HttpServletRequest request,HttpSession session){
		List<String> deleteQueryList=new ArrayList<>();
		StringBuilder getRuleName=new StringBuilder();
		List dataRecord = new ArrayList();
		String ruleName="";
		try{
			String telantName =(String)session.getAttribute("TELANTNAME");
			int userID =NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID"));
			String[] profileDetails=request.getParameterValues("check");
			String IPAddress=sapphire1.getClientIp(request);
			List<AuditlogConfigDetail> configList=new ArrayList<>();
			AuditlogConfigDetail auditlogConfDetails=new AuditlogConfigDetail();
			getRuleName.append("select jobname from jobsmaster where siteid = ? and schedularid = ?");
			for(String profileDetail :profileDetails){
				// The regex escapes | and $, so the literal text "|$$|" is the separator.
				String[] IDsInfo=profileDetail.split("\\|\\$\\$\\|");
				String siteID=String.valueOf(Integer.parseInt(IDsInfo[0].trim()));
				String ruleID=String.valueOf(Integer.parseInt(IDsInfo[1].trim()));

				deleteQueryList.add(" delete from jobsmasterlookup where siteid = "+siteID+" and schedularid = "+ruleID+" |@@|"+siteID);
				deleteQueryList.add(" delete from jobsmasterdetail where siteid = "+siteID+" and schedularid = "+ruleID+" |@@|"+siteID);
				deleteQueryList.add(" delete from jobdetails where siteid = "+siteID+" and schedularid = "+ruleID+" |@@|"+siteID);
				deleteQueryList.add(" delete from jobsmaster where siteid = "+siteID+" and schedularid = "+ruleID+" |@@|"+siteID);
				// jobowner is written as a fixed token, while the login is passed separately to
				// appDiscoveryUtil.deleteADDMConfigRule.
				deleteQueryList.add(" Update automationtask_auditmaster set TaskState=2 ,IPAddress=\""+IPAddress+"\" ,jobowner=\"LOGGED_USER_MACRO\" where siteid = "+siteID+" and schedularid = "+ruleID+"|@@|"+siteID);
				// The rule name is read before anything is deleted, so that the delete audit entry
				// can carry it; the parameter list is cleared and refilled for each rule.
				dataRecord.clear();
				dataRecord.add(siteID);
				dataRecord.add(ruleID);
				ruleName=appDiscoveryUtil.getStringData(getRuleName.toString(), dataRecord, telantName);
				auditlogConfDetails=new AuditlogConfigDetail(NumberUtils.toInt(siteID), 23, NumberUtils.toInt(ruleID), "", "", "", userID, IPAddress, 3,ruleName);
				configList.add(auditlogConfDetails);
			}
			appDiscoveryUtil.deleteADDMConfigRule(deleteQueryList,configList,telantName, (String)session.getAttribute("login"));
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (deleteADDMConfigRule method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
	}

	/**
	 * Loads a stored rule's job rows, one per lookup row, so that
	 * setApplicationDiscoveryRuleDetails can fold them into applnDiscRule. Parameters follow
	 * placeholder order: user time zone, site, and rule ID as scheduler ID. scheduledtime is 0
	 * unless the job is one-time with a real time, which is then shown in the user's zone to the
	 * minute. The system-ID query and its list are passed empty. On failure the rule is returned
	 * as given.
	 */
	@Override
	public ApplicationDiscoveryRule getApplicationDiscoveryRule(ApplicationDiscoveryRule applnDiscRule,String mySqlTimeZone,String telantName){
		StringBuilder jobDetailsQuery			=new StringBuilder();
		List jobDetailsdataRecord							=new ArrayList();
		List systemIdsdataRecord							=new ArrayList();
		StringBuilder systemIdsQuery	=new StringBuilder();
		try{
			jobDetailsQuery.append("select distinct jm.schedularid,jm.jobname,jm.schedularinfoid,jm.isenabled,jmd.jobtypeid,jml.jobparamid,jml.jobparamvalue, ")
			.append("if(jm.JobScheduledType = 0,if(jm.ScheduledTime =\"0000-00-00 00:00:00\",0,date_format(CONVERT_TZ(jm.ScheduledTime,@@global.time_zone,?),'%Y-%m-%d %H:%i')),0) as scheduledtime ")
			.append("from jobsmaster jm inner join jobsmasterdetail jmd on jm.siteid=jmd.siteid and jm.schedularid=jmd.schedularid ")
			.append("inner join jobsmasterlookup jml on jm.siteid=jml.siteid and jm.schedularid=jml.schedularid ")
			.append("and jmd.jobtypeid in (").append(16004).append(") where jm.siteid=? and jm.schedularid=?  group by jml.siteid,jml.slno ");
			jobDetailsdataRecord.add(mySqlTimeZone);
			jobDetailsdataRecord.add(applnDiscRule.getSiteID());
			jobDetailsdataRecord.add(applnDiscRule.getRuleId());
			applnDiscRule=appDiscoveryUtil.setApplicationDiscoveryRuleDetails(jobDetailsQuery.toString(),systemIdsQuery.toString(), jobDetailsdataRecord, systemIdsdataRecord, applnDiscRule, telantName);
		}
		catch(Exception exception){
			logger.error("Exception In ApplicationDiscoveryService.java (getApplicationDiscoveryRule method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return applnDiscRule;
	}

	/**
	 * Returns a key/label map for one filter list chosen by requestFor; an unknown value yields an
	 * empty map. Only the category list asks getMap to translate its labels.
	 */
	@Override
	public Map<String, String> getMap(String siteID,I18n i18n,HttpServletRequest request,String requestFor,String telantName){
		StringBuilder selectQuery=new StringBuilder();
		List dataRecord=new ArrayList();
		Map<String, String> map=new HashMap<String, String>();
		int rootId=2;
		try{
			switch(requestFor){
			case "category" :
				// The fixed category list is bound as one string for find_in_set.
				selectQuery.append("SELECT DeviceCategoryID,DeviceCategoryName FROM devicecategorymaster where find_in_set(DeviceCategoryID, ? ) GROUP BY DeviceCategoryName");
				dataRecord.add("1,4,6,21,22,28,29");
				map=appDiscoveryUtil.getMap(selectQuery.toString(), dataRecord,i18n,true, telantName);
				break;
			case "orgUnitTree" :
				selectQuery .append("SELECT locationid,locationname FROM locationviewmaster WHERE locationparent=1 ");
				map=appDiscoveryUtil.getMap(selectQuery.toString(), dataRecord, i18n,false, telantName);
				break;
			case "orgUnit" :
				if(request.getParameter("rootId")!=null){
					// NumberUtils.toInt gives 0 for a non-numeric rootId; without the parameter,
					// the root stays 2.
					rootId=NumberUtils.toInt(request.getParameter("rootId"));
				}
				// Lists the org units under the root that hold managed nodes, labelling a unit
				// whose parent is 1 as 'All'. The union adds the root itself, and grouping by
				// oupath leaves one entry per path. The root ID fills both placeholders.
				selectQuery .append("SELECT locationid,oupath FROM(SELECT if(lvm.LocationParent=1,'All',lvd.locationid) as locationid,lvm.oupath FROM locationviewmaster lvm ")
				.append(" INNER JOIN locationviewdetails lvd ON lvm.locationid=lvd.locationid ")
				.append(" INNER JOIN inventorymaster im ON im.siteid=lvd.siteid AND im.systemid=lvd.systemid ")
				.append(" WHERE lvd.type=0 AND lvd.rootid=? AND im.managenode=1 ")
				.append(" UNION SELECT lvm.locationid,lvm.oupath FROM locationviewmaster lvm ")
				.append(" WHERE lvm.locationid=?)t GROUP BY t.oupath ");
				dataRecord.add(rootId);
				dataRecord.add(rootId);
				map=appDiscoveryUtil.getMap(selectQuery.toString(), dataRecord,i18n,false, telantName);
				break;
			case "baselineCompliantRules" :
				selectQuery .append("SELECT RuleID,RuleName FROM itbaselinerulesmaster GROUP By RuleName");
				map=appDiscoveryUtil.getMap(selectQuery.toString(), dataRecord,i18n,false, telantName);
				break;
			case "operatingSystem" :
				// OSType serves as both key and label, and null or empty types are left out.
				selectQuery.append("SELECT OSType,OSType FROM inventorymaster WHERE FIND_IN_SET(siteID,?) AND OSType IS NOT NULL AND ManageNode=1 AND ostype <> '' GROUP BY OSType");
				dataRecord.add(siteID);
				map=appDiscoveryUtil.getMap(selectQuery.toString(), dataRecord,i18n,false, telantName);
				break;
			}
		}
		catch (Exception exception) {
			logger.error("Exception In ApplicationDiscoveryService.java (getMap method) *** "+exception.getMessage());
			sapphire1.printStackTrace(exception);
		}
		return map;
	}

	/**
	 * Escapes backslashes first, so the backslashes added for quotes are not doubled again: a'b\c
	 * becomes a\'b\\c. A null value throws NullPointerException.
	 */
	private static String escapeSqlLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * Allows only letters, digits, underscores and dots, so "adm.AppName" passes and "name desc"
	 * throws IllegalArgumentException. An all-blank value trims to "", which passes and lets the
	 * caller's default sort apply.
	 */
	private static String toSortColumn(String column){
		String sortColumn=column.trim();
		if(!sortColumn.matches("[\\w.]*")){
			throw new IllegalArgumentException("Invalid sort column: "+column);
		}
		return sortColumn;
	}

	/**
	 * Keeps only integers, dropping quotes and spaces around each item, so "'1', \"4\",6" becomes
	 * "1,4,6". An empty item, as in "1,,4" or "", throws NumberFormatException.
	 */
	private static String toIntegerList(String values){
		StringBuilder list=new StringBuilder();
		for(String value : values.split(",")){
			if(list.length()!=0){
				list.append(",");
			}
			list.append(Integer.parseInt(value.replace("'", "").replace("\"", "").trim()));
		}
		return list.toString();
	}

	/**
	 * Trims each item, removes one matching pair of surrounding quotes, escapes the rest and wraps
	 * it in single quotes, so " a ,'b'" becomes "'a','b'". A lone quote has length 1 and is kept,
	 * giving "'\''".
	 */
	private static String toQuotedList(String values){
		StringBuilder list=new StringBuilder();
		for(String value : values.split(",")){
			String item=value.trim();
			if(item.length()>1 && ((item.startsWith("'") && item.endsWith("'")) || (item.startsWith("\"") && item.endsWith("\"")))){
				item=item.substring(1, item.length()-1);
			}
			if(list.length()!=0){
				list.append(",");
			}
			list.append("'").append(escapeSqlLiteral(item)).append("'");
		}
		return list.toString();
	}
}
