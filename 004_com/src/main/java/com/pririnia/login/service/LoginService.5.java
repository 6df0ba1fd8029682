package com.pririnia.login.service;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.net.URLEncoder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.ServletContextAware;

import sapphire.performance.PerformanceViewDAO;

/**
 * Spring service that turns the requested main and sub-menu into a page location and keeps the
 * menu state in the HTTP session. The injected SessionFactory is used only for the SapUtil lookups
 * in the performance-dashboard and report cases.
 */
@Service
public class LoginService implements Serializable, ServletContextAware,
		SapphireConstantsInterface {

	/**
	 * Messages go to the logger named "ITSM.log", not to one named after this class.
	 */
	private static final Log logger = LogFactory.getLog("ITSM.log");

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Works out the page to send the user to for the requested menu and
	 * sub-menu, and records the active menu in the session.
	 */
	@Transactional(readOnly = true)
	public String reDirectionPage(HttpSession session,
			HttpServletRequest request) {

		// This default is returned when neither switch matches. On an exception, the value at the
		// time of failure is returned instead.
		String location = "HomePage.jsp";
		try {
			// A new DAO is built on every call. Only the two dashboard cases use it.
			PerformanceViewDAO performanceViewDAO = new PerformanceViewDAO();
			String mainMenuID = "", subMenuID = "", userAgent = "";
			int browserVersion = 0;

			userAgent = request.getHeader("User-Agent");
			browserVersion = SapUtil.getIEBrowserVersion(userAgent);

			// The version is stored on every call, so BROWSERVERSION_IE always reflects the most
			// recent request.
			session.setAttribute("BROWSERVERSION_IE", browserVersion);
			// This may be null if the session has no TELANTNAME. It is passed unchecked to the DAO
			// calls.
			String telantName = (String) session.getAttribute("TELANTNAME");
			// Request attributes are read first and request parameters second, so a parameter with
			// the same name wins. Both ids start as "" rather than null, so the String switches
			// below never throw on a missing value; they just match nothing.
			if (request.getAttribute("module") != null) {
				mainMenuID = request.getAttribute("module").toString();
			}
			if (request.getAttribute("subModule") != null) {
				subMenuID = request.getAttribute("subModule").toString();
			}
			if (request.getParameter("module") != null) {
				mainMenuID = request.getParameter("module");
			}
			if (request.getParameter("subModule") != null) {
				subMenuID = request.getParameter("subModule");
			}

			// Both menu keys are dropped before the switches, so a case that sets only MAINMENU_ID
			// does not keep the previous sub id. The sub id is removed only when MAINMENU_ID is
			// present.
			if (session.getAttribute("MAINMENU_ID") != null) {
				session.removeAttribute("MAINMENU_ID");
				session.removeAttribute("MAINMENU_SUB_ID");
			}

			if (session.getAttribute("ACTIVE_TAB_NO") != null) {
				session.removeAttribute("ACTIVE_TAB_NO");
			}

			// Together with the removal above, ACTIVE_TAB_NO is "0" after every call, whatever
			// menu is chosen.
			session.setAttribute("ACTIVE_TAB_NO", "0");

			switch (mainMenuID) {

			case "main_menu_newui":
				location = "setSessionData.do";
				break;

			case "main_menu_sd_home":

				// Only this case clears ACTIVETABINDEX, so the service-desk home opens without a
				// tab index from earlier navigation.
				if (session.getAttribute("ACTIVETABINDEX") != null) {
					session.removeAttribute("ACTIVETABINDEX");
				}

				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_home");

				// Versions 1 to 9 get the separate page. A version of 0 is excluded and goes to
				// the standard page along with every higher version.
				if ((browserVersion != 0) && (browserVersion <= 9)) {
					location = "ServiceDesk_Home_IE.jsp?isSD=Yes";
				} else {
					location = "ServiceDesk_Home.jsp?isSD=Yes";
				}
				break;
			case "main_menu_cmdb":

				// When myasset is present, MAINMENU_SUB_ID is not set, so after the clearing above
				// it stays absent.
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				// Only the presence of isSD is tested, not its value, so any value (even "no")
				// sets ISSDLINK and adds isSD=yes. The same holds in every isSD check below.
				if (request.getParameter("myasset") != null) {
					if (request.getParameter("isSD") != null) {
						session.setAttribute("ISSDLINK", "yes");
						location = "MyAssets?isSD=yes";
					} else {
						location = "MyAssets";
					}
				} else {
					if (request.getParameter("isSD") != null) {
						session.setAttribute("ISSDLINK", "yes");
						location = "Logs_dashboard.jsp?FaultID=11&isSD=yes";
					} else {
						location = "Logs_dashboard.jsp?FaultID=11";
					}
					session.setAttribute("MAINMENU_SUB_ID", "sub_menu_asset");
				}
				break;
			case "main_menu_sd_request":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_mybreq");
				location = "ViewTickets?myrequest=yes&projectType=4";
				break;
			case "main_menu_sd_incident":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_mybreq");
				location = "ViewTickets?myrequest=yes&projectType=1";
				break;
			case "main_menu_sd_problem":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_mybreq");
				location = "ViewTickets?myrequest=yes&projectType=2";
				break;
			case "main_menu_sd_change":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_mybreq");
				location = "ViewTickets?myrequest=yes&projectType=3";
				break;
			case "main_menu_sd_kb":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_sercat");
				location = "QuickTemplate.jsp";
				break;
			case "main_menu_settings":
				// Main menus outside the service desk clear ISSDLINK. Cases that neither set nor
				// clear it leave any earlier value in the session.
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_settings");
				location = "Settings.jsp";
				break;
			case "main_menu_home":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_home");
				location = "HomePage.jsp";
				break;
			case "main_menu_fault":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_alarms");
				location = "List_view.jsp?FaultID=1";
				break;
			case "main_menu_perf":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_dashboard");
				String configId = "0";
				String refreshInterval = "0";
				// The whole site string goes to the DAO here. The sub-menu dashboard below passes
				// only the first comma-separated site.
				String selectedSite = SapUtil
						.getDefaultSelectedSiteFromSession(
								(String) session.getAttribute("LOGGEDUSERID"),
								session, false, this.sessionFactory);

				// When DASHBOARD_CONFIG_ID is already in the session, configId stays "0" and the
				// refresh interval below is looked up for config "0". The session value itself is
				// not read here.
				if (session.getAttribute("DASHBOARD_CONFIG_ID") == null) {
					configId = performanceViewDAO.getDashboardID(
							(String) session.getAttribute("LOGGEDUSERID"),
							selectedSite, telantName);
				}
				refreshInterval = performanceViewDAO
						.getRefreshInterval(configId,
								(String) session.getAttribute("LOGGEDUSERID"),
								selectedSite, telantName);
				// Example: configId "12" and interval "30" give
				// "ConfigID=12&ModuleID=2&refreshInterval=30". The location carries this twice:
				// URL-encoded as "ConfigID%3D12%26ModuleID%3D2%26refreshInterval%3D30" inside
				// ParametersString, and raw as separate query parameters. URLEncoder.encode
				// declares UnsupportedEncodingException, which the outer catch handles.
				String paramsString = "ConfigID=" + configId
						+ "&ModuleID=2&refreshInterval=" + refreshInterval
						+ "";
				location = "PerformanceView.jsp?PerformanceViewID=245&ParametersString="
						+ URLEncoder.encode(paramsString, "UTF-8")
						+ "&"
						+ paramsString;
				break;
			case "main_menu_inv":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				location = "getDashboardListView.do?FaultID=17";
				break;
			case "main_menu_sd_settings":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_settings");
				location = "SDProjectSettingsListing.jsp?module=project";
				break;
			case "main_menu_secu":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				location = "getDashboardListView.do?FaultID=8";
				break;
			case "main_menu_sd_tab":
				// main_ID is concatenated as received. When it is absent, the URL carries
				// "main_ID=null".
				session.setAttribute("MAINMENU_ID", mainMenuID);
				location = "SD_AdditionalTab.jsp?main_ID="
						+ request.getParameter("main_ID");
				break;
			default:
				break;
			}
			// This switch runs after the main-menu switch, so a recognised sub-menu overrides the
			// location and the MAINMENU_ID/MAINMENU_SUB_ID set there. An empty or unknown
			// subMenuID matches no case, and the main-menu result stands.
			switch (subMenuID) {

			case "sub_menu_alarms":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_alarms");
				location = "List_view.jsp?FaultID=1";
				break;
			case "sub_menu_crn":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_crn");
				location = "Logs_dashboard.jsp?FaultID=6";
				break;
			case "sub_menu_logm":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_logm");
				location = "Logs_dashboard.jsp?FaultID=7";
				break;
			case "sub_menu_chnl":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_chnl");
				location = "getDashboardListView.do?FaultID=5";
				break;
			case "sub_menu_eventlog":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_eventlog");
				location = "Logs_dashboard.jsp?FaultID=2";
				break;

			case "sub_menu_eventlog_new":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				// The _new variants keep the older entry's MAINMENU_SUB_ID, so the same menu item
				// stays marked while the page moves to logsReportViewer.do.
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_eventlog");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=3";
				break;
			case "sub_menu_syslog":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_syslog");
				location = "Logs_dashboard.jsp?FaultID=3";
				break;

			case "sub_menu_syslog_new":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_syslog");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=2";
				break;
			case "sub_menu_snmptraps":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_snmptraps");
				location = "Logs_dashboard.jsp?FaultID=4";
				break;

			case "sub_menu_snmptraps_new":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_snmptraps");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=4";
				break;
			case "sub_menu_applicationlog":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_applicationlog");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=5";
				break;			
			case "sub_menu_server":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_server");
				// The ParametersString value here is written already encoded, the same form
				// URLEncoder produces in the dashboard cases, so it must not be encoded again.
				location = "PerformanceView.jsp?PerformanceViewID=2&TabName=Servers&DeviceCategoryID=1,6,13&ParametersString=DeviceCategoryID%3D1%2C6%2C13%26TabName%3DServer";
				break;
			case "sub_menu_database":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_database");
				location = "PerformanceView.jsp?PerformanceViewID=5";
				break;
			case "sub_menu_device":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_device");
				location = "PerformanceView.jsp?PerformanceViewID=11";
				break;
			case "sub_menu_enterprise":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_enterprise");
				location = "PerformanceView.jsp?PerformanceViewID=188";
				break;
			case "sub_menu_ntw":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_ntw");
				location = "PerformanceView.jsp?PerformanceViewID=13";
				break;
			case "sub_menu_service":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_service");
				location = "PerformanceView.jsp?PerformanceViewID=58";
				break;
			case "sub_menu_app":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_app");
				location = "PerformanceView.jsp?PerformanceViewID=64";
				break;
			case "sub_menu_storage":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_storage");
				location = "PerformanceView.jsp?PerformanceViewID=248";
				break;
			case "sub_menu_bsm":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_bsm");
				location = "PerformanceView.jsp?PerformanceViewID=199&ModuleID=1";
				break;
			case "sub_menu_map":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_map");
				location = "mapViewer.jsp";
				break;
			case "sub_menu_cp":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_cp");
				location = "PerformanceView.jsp?PerformanceViewID=336";
				break;
			case "sub_menu_dashboard":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_dashboard");
				String config_id = "0";
				String refresh_interval = "0";
				String sitesSelected = SapUtil
						.getDefaultSelectedSiteFromSession(
								(String) session.getAttribute("LOGGEDUSERID"),
								session, false, this.sessionFactory);
				// Only the first site is used. "3,7" gives siteID[0] = "3". An empty string still
				// yields one element "", so index 0 exists. A null site string throws at this
				// split, after the menu keys are set but before location changes.
				String[] siteID = sitesSelected.split(",");

				if (session.getAttribute("DASHBOARD_CONFIG_ID") == null) {
					config_id = performanceViewDAO.getDashboardID(
							(String) session.getAttribute("LOGGEDUSERID"),
							siteID[0], telantName);
				}
				refresh_interval = performanceViewDAO.getRefreshInterval(
						config_id, (String) session.getAttribute("LOGGEDUSERID"),
						siteID[0], telantName);
				// Example: config_id "5", interval "60" and site "3" give
				// "ConfigID=5&ModuleID=2&refreshInterval=60&SiteID=3". As in the main-menu
				// dashboard, this goes into the URL both encoded and raw.
				String ParametersString = "ConfigID=" + config_id
						+ "&ModuleID=2&refreshInterval=" + refresh_interval
						+ "&SiteID=" + siteID[0];
				location = "PerformanceView.jsp?PerformanceViewID=245&ParametersString="
						+ URLEncoder.encode(ParametersString, "UTF-8")
						+ "&" + ParametersString;
				break;
			case "sub_menu_sladashboard":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sladashboard");
				location = "PerformanceView.jsp?PerformanceViewID=260";
				break;
			case "sub_menu_netflow":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_netflow");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=1";
				break;
			case "sub_menu_sflow":
				session.setAttribute("MAINMENU_ID", "main_menu_perf");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sflow");
				location = "logsReportViewer.do?faultViewPageType=1&logTypeID=6";
				break;
			case "sub_menu_patchmgmt":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_patchmgmt");
				location = "getDashboardListView.do?FaultID=8";
				break;
			case "sub_menu_linux_patchmgmt":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_linux_patchmgmt");
				location = "getDashboardListView.do?FaultID=23";
				break;
			case "sub_menu_tasks":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_tasks");
				location = "RemoteMgmtTasks.jsp?type=icon&mainmenu=yes";
				break;
			case "sub_menu_symantec":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_symantec");
				location = "AntiVirus";
				break;
			case "sub_menu_mcafee":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_mcafee");
				location = "McafeeList.jsp?topMenuListing=yes";
				break;
			case "sub_menu_processflow":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_processflow");
				location = "AutomationListing.jsp";
				break;
			case "sub_menu_powermgmt":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_powermgmt");
				location = "TaskConfiguration.jsp?jobTypeId=2086&TaskName=System Power Management&SubTaskName=Power Options&Taskid=1007&mainmenu=yes";
				break;
			case "sub_menu_policy":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_policy");
				location = "PolicyAnalyzerDetails.jsp";
				break;
			case "sub_menu_itaudit":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_itaudit");
				location = "ITAutomation_AuditLog";
				break;
			case "sub_menu_backup":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_backup");
				location = "getDashboardListView.do?FaultID=25";
				break;
			case "sub_menu_agent_tasks":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_agent_tasks");
				location = "USBListing.jsp";
				break;
			case "sub_menu_os_deployment":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_os_deployment");
				location = "Logs_dashboard.jsp?FaultID=24";
				break;
			case "sub_menu_operation_dashboard":
				session.setAttribute("MAINMENU_ID", "main_menu_secu");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_operation_dashboard");
				location = "OperationDashBoardList.jsp";
				break;
			case "sub_menu_disc":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_disc");
				location = "over_view.jsp?search=Hostname&rootlocation=2";
				break;
			case "sub_menu_inve":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_inve");
				location = "InventoryViewList.jsp?search=Host/IP Address&rootlocation=2";
				break;
			case "sub_menu_resource":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_resource");
				location = "ResourceViewList.jsp?ViewID=0&search=&type=&criteria=&locationid=null&val=1&AllParamValue=";
				break;
			case "sub_menu_spview":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_spview");
				location = "SwitchView.jsp";
				break;
			case "sub_menu_logical":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_logical");

				if (request.getParameter("isServer") != null) {
					location = "OUView.jsp";
				} else {
					location = "OUView.jsp";
				}
				break;
			case "sub_menu_Compliance":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Compliance");
				location = "getDashboardListView.do?FaultID=18";
				break;
			case "sub_menu_Software":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Software");
				location = "getDashboardListView.do?FaultID=19";
				break;
			case "sub_menu_SoftwareMetering":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID",
						"sub_menu_SoftwareMetering");
				location = "getDashboardListView.do?FaultID=26";
				break;
			case "sub_menu_liccomp":
				// All three compliance sub-menus record sub_menu_Compliance as the sub id, not
				// their own case name.
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Compliance");
				location = "LicenseCompliance.jsp?oucomp=yes&cslid=1/OUCompView&treepath=1/OUCompView&type=1&complianttype=";
				// Removing before setting gives the same result as setting alone. cslid and
				// treepath always end as "1/OUCompView" and type as "1", matching the query
				// string. The three compliance cases differ only in type: 1 here, 3 for
				// sub_menu_itcomp and 2 for sub_menu_oscomp.
				if ((String) session.getAttribute("cslid") != null) {
					session.removeAttribute("cslid");
					session.setAttribute("cslid", "1/OUCompView");
				} else {
					session.setAttribute("cslid", "1/OUCompView");
				}
				if ((String) session.getAttribute("treepath") != null) {
					session.removeAttribute("treepath");
					session.setAttribute("treepath", "1/OUCompView");
				} else {
					session.setAttribute("treepath", "1/OUCompView");
				}
				if ((String) session.getAttribute("type") != null) {
					session.removeAttribute("type");
					session.setAttribute("type", "1");
				} else {
					session.setAttribute("type", "1");
				}
				break;
			case "sub_menu_itcomp":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Compliance");
				location = "LicenseCompliance.jsp?oucomp=yes&cslid=1/OUCompView&treepath=1/OUCompView&type=3&complianttype=";
				if ((String) session.getAttribute("cslid") != null) {
					session.removeAttribute("cslid");
					session.setAttribute("cslid", "1/OUCompView");
				} else {
					session.setAttribute("cslid", "1/OUCompView");

				}
				if ((String) session.getAttribute("treepath") != null) {
					session.removeAttribute("treepath");
					session.setAttribute("treepath", "1/OUCompView");
				} else {
					session.setAttribute("treepath", "1/OUCompView");

				}
				if ((String) session.getAttribute("type") != null) {
					session.removeAttribute("type");
					session.setAttribute("type", "3");
				} else {
					session.setAttribute("type", "3");
				}
				break;
			case "sub_menu_oscomp":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Compliance");
				location = "LicenseCompliance.jsp?oucomp=yes&cslid=1/OUCompView&treepath=1/OUCompView&type=2&complianttype=";
				if ((String) session.getAttribute("cslid") != null) {
					session.removeAttribute("cslid");
					session.setAttribute("cslid", "1/OUCompView");
				} else {
					session.setAttribute("cslid", "1/OUCompView");

				}
				if ((String) session.getAttribute("treepath") != null) {
					session.removeAttribute("treepath");
					session.setAttribute("treepath", "1/OUCompView");

				} else {
					session.setAttribute("treepath", "1/OUCompView");
				}
				if ((String) session.getAttribute("type") != null) {
					session.removeAttribute("type");
					session.setAttribute("type", "2");
				} else {
					session.setAttribute("type", "2");
				}
				break;
			case "sub_menu_vmview":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_vmview");
				location = "VMInventoryView?site=All";
				break;
			case "sub_menu_topoview":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_topoview");
				location = "mapViewer.jsp?topo=yes";
				break;
			case "sub_menu_asset":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_asset");
				int moduleId = 1;
				if (request.getParameter("moduleId") != null) {
					// Integer.parseInt throws NumberFormatException for non-numeric text such as
					// "x". The catch then returns the location set before this case, with the menu
					// keys already changed. AssetModule_ID stores the raw parameter, not the
					// parsed number.
					moduleId = Integer.parseInt(request.getParameter("moduleId"));
					session.setAttribute("AssetModule_ID",
							request.getParameter("moduleId"));
				} else {
					session.setAttribute("AssetModule_ID", "1");
				}
				// The parsed number is stored as text, so "2" is stored as "2". Without the
				// parameter it is "1", matching AssetModule_ID.
				session.setAttribute("MAINMENU_ASSET_MODULEID", moduleId + "");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=11&moduleId=" + moduleId
							+ "&isSD=yes";
				} else {
					location = "Logs_dashboard.jsp?FaultID=11&moduleId=" + moduleId;
				}
				break;
			case "sub_menu_contract":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_contract");
				session.setAttribute("AssetModule_ID", "2");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=12&isSD=yes&moduleId=2";
				} else {
					location = "Logs_dashboard.jsp?FaultID=12&moduleId=2";
				}
				break;
			case "sub_menu_ci":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_ci");
				session.setAttribute("AssetModule_ID", "3");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=16&isSD=yes&moduleId=3";
				} else {
					location = "Logs_dashboard.jsp?FaultID=16&moduleId=3";
				}
				break;
			case "sub_menu_myasset":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_myasset");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "MyAssets?isSD=yes";
				} else {
					location = "MyAssets";
				}
				break;

			case "sub_menu_treeview":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_treeview");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "cmdbView.jsp?isSD=yes&isCMDBTree=yes";
				} else {
					location = "cmdbView.jsp?isCMDBTree=yes";
				}
				break;

			case "sub_menu_sysreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sysreport");
				// equalsIgnoreCase is called on the lookup result directly. A null result would
				// throw and fall through to the catch. Only "1", in any letter case, selects the
				// built-in template list.
				if (SapUtil.getGLobalSettingValue("ENABLE_INBUILT_REPORTS",
						this.sessionFactory).equalsIgnoreCase("1")) {
					location = "ReportTemplates_List.jsp";
				} else {
					location = "Report_List";
				}
				break;
			case "sub_menu_slareport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_slareport");
				location = "Report_List?SLAReports=yes";
				break;
			case "sub_menu_loganalreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_loganalreport");
				location = "LogReports.do";
				break;
			case "sub_menu_schedreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_schedreport");
				location = "AutoReport.jsp";
				break;

			case "sub_menu_sutreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sutreport");
				location = "SystemUpTimeReport.jsp";
				break;
			case "sub_menu_misreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_misreport");
				location = "MultipleReports_List";
				break;
			case "sub_menu_offreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_offreport");
				location = "OfflineReports_List";
				break;
			case "sub_menu_advanceReports":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_advanceReports");
				location = "ARIntegration.jsp?sdReport=no";
				break;
			case "sub_menu_invassetreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_invassetreport");
				location = "getITAMReportListView.do?reportModuleID=1";
				break;
			case "sub_menu_itautomationreport":
				session.setAttribute("MAINMENU_ID", "main_menu_reports");
				session.setAttribute("MAINMENU_SUB_ID",
						"sub_menu_itautomationreport");
				location = "getITAMReportListView.do?reportModuleID=2";
				break;
			case "sub_menu_sd_home":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_home");
				// This uses the same version test as main_menu_sd_home, but here the older-browser
				// page is opened without isSD=Yes.
				if ((browserVersion != 0) && (browserVersion <= 9)) {
					location = "ServiceDesk_Home_IE.jsp";
				} else {
					location = "ServiceDesk_Home.jsp?isSD=Yes";
				}
				break;
			case "sub_menu_sd_dashboard":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_dashboard");
				location = "ServiceDesk_Home_Reports.jsp";
				break;

			case "sub_menu_sd_sercat":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_sercat");
				location = "QuickTemplate.jsp";
				break;

			case "sub_menu_sd_prefer":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prefer");
				location = "ChangePassword.jsp?serviceDesk=yes";
				break;

			case "sub_menu_sd_sin":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_sin");
				location = "SignIn.jsp";
				break;

			case "sub_menu_sd_sout":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_sout");
				location = "SignOut.jsp";
				break;
			case "sub_menu_sd_schreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_schreq");
				location = "AutoTicketGenerate.jsp";
				break;

			case "sub_menu_sd_importreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_importreq");
				location = "SDRequestImportConfiguration.jsp";
				break;
			case "sub_menu_sd_repository":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_repository");
				location = "QuickTemplate.jsp?type=3";
				break;
			case "sub_menu_sd_servicecatalog":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_servicecatalog");
				location = "ServiceCatalog.jsp?serviceAccess=1";
				break;

			case "sub_menu_sd_req_subreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_subreq");
				location = "Submit_Ticket.jsp?type=4";
				break;
			case "sub_menu_sd_req_mybreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_mybreq");
				// firstscreen=yes is added only while no my_request_curr_status is stored in the
				// session. The incident, problem and change lists below test the same keys, so a
				// value saved from one project type affects the others.
				if ((String) session.getAttribute("my_request_curr_status") == null) {
					location = "ViewTickets?myrequest=yes&firstscreen=yes&projectType=4";
				} else {
					location = "ViewTickets?myrequest=yes&projectType=4";
				}
				break;
			case "sub_menu_sd_req_wgreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_wgreq");
				if ((String) session.getAttribute("workgroup_request_subCategoryFilter") == null) {
					location = "ViewTickets?workgrouprequest=yes&firstscreen=yes&projectType=4";
				} else {
					location = "ViewTickets?workgrouprequest=yes&projectType=4";
				}
				break;

			case "sub_menu_sd_req_allreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_allreq");
				if ((String) session.getAttribute("all_request_subCategoryFilter") == null) {
					location = "ViewTickets?allRequests=yes&firstscreen=yes&projectType=4";
				} else {
					location = "ViewTickets?allRequests=yes&projectType=4";
				}
				break;

			case "sub_menu_sd_req_myteamreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_myteamreq");
				if ((String) session.getAttribute("myteam_request_subCategoryFilter") == null) {
					location = "ViewTickets?myteamrequest=yes&firstscreen=yes&projectType=4";
				} else {
					location = "ViewTickets?myteamrequest=yes&projectType=4";
				}
				break;

			case "sub_menu_sd_slareq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_slareq");
				location = "SlaVoilatedTickets?projectType=4";
				break;

			case "sub_menu_sd_req_emailreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_request");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_req_emailreq");
				location = "Email_Requests?projectType=4&failedmail=no";
				break;

			case "sub_menu_sd_inc_subreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_subreq");
				location = "Submit_Ticket.jsp?type=1";
				break;
			case "sub_menu_sd_inc_mybreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_mybreq");
				if ((String) session.getAttribute("my_request_curr_status") == null) {
					location = "ViewTickets?myrequest=yes&firstscreen=yes&projectType=1";
				} else {
					location = "ViewTickets?myrequest=yes&projectType=1";
				}
				break;
			case "sub_menu_sd_inc_wgreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_wgreq");
				if ((String) session.getAttribute("workgroup_request_subCategoryFilter") == null) {
					location = "ViewTickets?workgrouprequest=yes&firstscreen=yes&projectType=1";
				} else {
					location = "ViewTickets?workgrouprequest=yes&projectType=1";
				}
				break;

			case "sub_menu_sd_inc_allreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_allreq");
				if ((String) session.getAttribute("all_request_subCategoryFilter") == null) {
					location = "ViewTickets?allRequests=yes&firstscreen=yes&projectType=1";
				} else {
					location = "ViewTickets?allRequests=yes&projectType=1";
				}
				break;

			case "sub_menu_sd_inc_myteamreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_myteamreq");
				if ((String) session.getAttribute("myteam_request_subCategoryFilter") == null) {
					location = "ViewTickets?myteamrequest=yes&firstscreen=yes&projectType=1";
				} else {
					location = "ViewTickets?myteamrequest=yes&projectType=1";
				}
				break;

			case "sub_menu_sd_slainc":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_slainc");
				location = "SlaVoilatedTickets?projectType=1";
				break;

			case "sub_menu_sd_inc_emailreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_incident");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_inc_emailreq");
				location = "Email_Requests?projectType=1&failedmail=no";
				break;

			case "sub_menu_sd_prob_subreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_subreq");
				location = "Submit_Ticket.jsp?type=2";
				break;
			case "sub_menu_sd_prob_mybreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_mybreq");
				if ((String) session.getAttribute("my_request_curr_status") == null) {
					location = "ViewTickets?myrequest=yes&firstscreen=yes&projectType=2";
				} else {
					location = "ViewTickets?myrequest=yes&projectType=2";
				}
				break;
			case "sub_menu_sd_prob_wgreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_wgreq");
				if ((String) session.getAttribute("workgroup_request_subCategoryFilter") == null) {
					location = "ViewTickets?workgrouprequest=yes&firstscreen=yes&projectType=2";
				} else {
					location = "ViewTickets?workgrouprequest=yes&projectType=2";
				}
				break;

			case "sub_menu_sd_prob_allreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_allreq");
				if ((String) session.getAttribute("all_request_subCategoryFilter") == null) {
					location = "ViewTickets?allRequests=yes&firstscreen=yes&projectType=2";
				} else {
					location = "ViewTickets?allRequests=yes&projectType=2";
				}
				break;

			case "sub_menu_sd_prob_myteamreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_prob_myteamreq");
				if ((String) session.getAttribute("myteam_request_subCategoryFilter") == null) {
					location = "ViewTickets?myteamrequest=yes&firstscreen=yes&projectType=2";
				} else {
					location = "ViewTickets?myteamrequest=yes&projectType=2";
				}
				break;

			case "sub_menu_sd_slapro":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_slapro");
				location = "SlaVoilatedTickets?projectType=2";
				break;

			case "sub_menu_sd_pro_emailreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_problem");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_pro_emailreq");
				location = "Email_Requests?projectType=2&failedmail=no";
				break;

			case "sub_menu_sd_change_subreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_subreq");
				location = "Submit_Ticket.jsp?type=3";
				break;
			case "sub_menu_sd_change_mybreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_mybreq");
				if ((String) session.getAttribute("my_request_curr_status") == null) {
					location = "ViewTickets?myrequest=yes&firstscreen=yes&projectType=3";
				} else {
					location = "ViewTickets?myrequest=yes&projectType=3";
				}
				break;
			case "sub_menu_sd_change_wgreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_wgreq");
				if ((String) session.getAttribute("workgroup_request_subCategoryFilter") == null) {
					location = "ViewTickets?workgrouprequest=yes&firstscreen=yes&projectType=3";
				} else {
					location = "ViewTickets?workgrouprequest=yes&projectType=3";
				}
				break;

			case "sub_menu_sd_change_allreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_allreq");
				if ((String) session.getAttribute("all_request_subCategoryFilter") == null) {
					location = "ViewTickets?allRequests=yes&firstscreen=yes&projectType=3";
				} else {
					location = "ViewTickets?allRequests=yes&projectType=3";
				}
				break;

			case "sub_menu_sd_change_myteamreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_change_myteamreq");
				if ((String) session.getAttribute("myteam_request_subCategoryFilter") == null) {
					location = "ViewTickets?myteamrequest=yes&firstscreen=yes&projectType=3";
				} else {
					location = "ViewTickets?myteamrequest=yes&projectType=3";
				}
				break;

			case "sub_menu_sd_slachg":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_slachg");
				location = "SlaVoilatedTickets?projectType=3";
				break;
			case "sub_menu_sd_chg_emailreq":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_change");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_chg_emailreq");
				location = "Email_Requests?projectType=3&failedmail=no";
				break;
			case "sub_menu_sd_kb_solu":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_kb_solu");
				location = "QuickTemplate.jsp?type=1&filterby=0";
				break;
			case "sub_menu_sd_kb_kedb":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_kb");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_kb_kedb");
				location = "QuickTemplate.jsp?type=2&filterby=0";
				break;

			// These labels start with main_menu_ but are matched against subMenuID, so they must
			// arrive through subModule, not module.
			case "main_menu_sd_report_customrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_report");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_report_customrep");
				location = "ServiceDeskReport_List";
				break;

			case "main_menu_sd_report_sdrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_report");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_report_sdrep");
				location = "SD_Reports.jsp";
				break;

			case "main_menu_sd_report_schrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_report");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_report_schrep");
				location = "AutoReport.jsp?sdreports=yes";
				break;

			case "main_menu_sd_report_offline":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_report");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_report_offline");
				location = "OfflineReports_List?sdreports=yes";
				break;

			case "main_menu_sd_advance_report":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_report");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_advance_report");
				location = "ARIntegration.jsp?sdReport=yes";
				break;
			// This gives the same location as main_menu_sd_settings in the first switch, but also
			// records a sub id.
			case "main_menu_sd_settings_project":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_settings");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_settings_project");
				location = "SDProjectSettingsListing.jsp?module=project";
				break;
			case "main_menu_sd_settings_custrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_settings");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_settings_custrep");
				location = "ServiceDeskReport_List";
				break;
			case "main_menu_sd_settings_sdrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_settings");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_settings_sdrep");
				location = "SD_Reports.jsp";
				break;
			case "main_menu_sd_settings_schrep":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_settings");
				session.setAttribute("MAINMENU_SUB_ID",
						"main_menu_sd_settings_schrep");
				location = "AutoReport.jsp?sdreports=yes";
				break;

			case "sub_menu_sd_subTab":
				// Both menu keys come straight from request parameters. subModule is read again as
				// a parameter, so if the sub-menu id arrived only as a request attribute, the sub
				// id is set to null and thereby removed.
				session.setAttribute("MAINMENU_ID",
						request.getParameter("subModuleMain"));
				session.setAttribute("MAINMENU_SUB_ID",
						request.getParameter("subModule"));
				location = "SD_AdditionalTab.jsp?sub_ID="
						+ request.getParameter("sub_ID");
				break;
			case "main_menu_Asset_Dash":
				session.removeAttribute("ISSDLINK");
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Asset_Dash");
				String assetmoduleId = "1";
				// An explicit moduleId parameter wins. Otherwise the user's LOGGEDUSERMODULEVIEW
				// from the session is used.
				if (request.getParameter("moduleId") != null) {
					assetmoduleId = request.getParameter("moduleId");
				} else {
					assetmoduleId = (String) session
							.getAttribute("LOGGEDUSERMODULEVIEW");
				}
				// NumberUtils.toInt returns 0 for null or non-numeric text instead of throwing. So
				// "x" becomes moduleId=0 in the URL, while MAINMENU_ASSET_MODULEID keeps "x". If
				// both the parameter and LOGGEDUSERMODULEVIEW are absent, the stored string is
				// "null" and the URL gets 0.
				int nAssetModuleId = NumberUtils.toInt(assetmoduleId);
				// This value is taken from the request parameter even when the session fallback
				// above was used. With no parameter it is null, and under the Servlet API a null
				// value removes AssetModule_ID.
				session.setAttribute("AssetModule_ID",
						request.getParameter("moduleId"));
				session.setAttribute("MAINMENU_ASSET_MODULEID", assetmoduleId + "");
				location = "Logs_dashboard.jsp?FaultID=11&moduleId=" + nAssetModuleId;
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=11&moduleId=" + nAssetModuleId
							+ "&isSD=yes";
				}
				break;
			case "main_menu_Contract_Dash":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Contract_Dash");
				// The contract and CI dashboards store a fixed MAINMENU_ASSET_MODULEID of "2" or
				// "3". Unlike main_menu_Asset_Dash, they do not clear ISSDLINK.
				location = "Logs_dashboard.jsp?FaultID=12&moduleId=2";
				session.setAttribute("MAINMENU_ASSET_MODULEID", "2");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=12&isSD=yes&moduleId=2";
				}
				break;
			case "main_menu_CI_Dash":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_CI_Dash");
				location = "Logs_dashboard.jsp?FaultID=16&moduleId=3";
				session.setAttribute("MAINMENU_ASSET_MODULEID", "3");
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "Logs_dashboard.jsp?FaultID=16&isSD=yes&moduleId=3";
				}
				break;
			case "main_menu_MyAsset":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_MyAsset");
				location = "MyAssets";
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "MyAssets?isSD=yes";
				}
				break;

			case "main_menu_Tree_View":

				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Tree_View");
				location = "cmdbView.jsp";
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "cmdbView.jsp?isSD=yes";
				}
				break;
			case "main_menu_Asset_List":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Asset_List");
				String assetModuleId = "0";
				if (request.getParameter("moduleId") != null) {
					assetModuleId = request.getParameter("moduleId");
				}
				// Without a moduleId parameter, "0" is used for both the stored id and the URL.
				int nModuleId = NumberUtils.toInt(assetModuleId);
				session.setAttribute("MAINMENU_ASSET_MODULEID", assetModuleId + "");
				location = "PurchaseDetails_List?IsCiMgmt=0&moduleId=" + nModuleId;
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "PurchaseDetails_List?IsCiMgmt=0&isSD=yes&moduleId="
							+ nModuleId;
				}
				break;
			case "main_menu_Contract_List":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Contract_List");
				location = "LegalDocumentListing.jsp";
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "LegalDocumentListing.jsp?isSD=yes";
				}
				break;
			case "main_menu_CI_List":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_CI_List");
				location = "PurchaseDetails_List?IsCiMgmt=1";
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "PurchaseDetails_List?IsCiMgmt=1&isSD=yes";
				}
				break;
			case "main_menu_Asset_Reconcilation":
				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
				session.setAttribute("MAINMENU_SUB_ID", "main_menu_Asset_Reconcilation");
				String aModuleId = "0";
				if (request.getParameter("moduleId") != null) {
					aModuleId = request.getParameter("moduleId");
				}
				int nAModuleId = NumberUtils.toInt(aModuleId);
				session.setAttribute("MAINMENU_ASSET_MODULEID", aModuleId + "");
				location = "AssetRecon?moduleId=" + nAModuleId;
				if (request.getParameter("isSD") != null) {
					session.setAttribute("ISSDLINK", "yes");
					location = "AssetRecon?isSD=yes&moduleId=" + nAModuleId;
				}
				break;
			case "sub_menu_sd_tech_chart":
				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_tech_chart");
				location = "sd_technicianChart.jsp";
				break;
			case "sub_menu_addm":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_addm");
				location = "applicationDiscoveryView.do";
				break;
			}
		} catch (Exception ex) {
			// Any exception in either switch ends up here. The method then returns whatever
			// location held when the failure happened, which may be a value from the main-menu
			// switch rather than HomePage.jsp. Session attributes written before the failure stay
			// in place.
			logger.error(" LoginService :: (--Exception Caught--) occured in reDirectionPage "
					+ ex.getMessage(), ex);
		}
		return location;
	}

}
