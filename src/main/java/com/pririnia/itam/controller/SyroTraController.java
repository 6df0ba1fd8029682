package com.pririnia.itam.controller;

import IMSPackage.connection;

import com.pririnia.itam.service.SyroTraService;
import com.pririnia.itam.util.JsonDateFotmatConverter;
import com.pririnia.itam.util.SyroTraUtil;
import com.pririnia.rest.util.Util;
import com.pririnia.tkd.service.ExportExcel;
import com.mivivik.ims.model.Locationviewmaster;
import com.mivivik.itam.dto.PatchProfile;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;
import sapphire.ui.SapphireConfigsettings;

/**
 * 
 * It is a handler or controller class which handles the
 * operation such as retrieval, updation
 * on Patch Management.
 * 
 **/

@Controller
public class SyroTraController {

	/**
	 * It is a logging framework for logging patch management operation information,
	 * error message into the file.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");
	private static final String CLASS_NAME = "com.pririnia.itam.controller.SyroTraController";
	private static final String ON_CHANGE_FUMCTION = "changeSite()";
	private static final String REMOVE_JERK = "removeJerk()";
	private final String FORMAT = "yyyy-MM-dd HH:mm";
	private static final String MESH_NODE_ID_VALUE = "MESH_SERVER_URL";
	private static final String MESH_TOKEN_ID_VALUE = "MESH_SERVER_TOKEN";
	private static final String THIRDPARTY_SYROTRA_KEYVALUE = "THIRDPARTY_SYROTRA_STATUS";
	private static final String WINDOWS_SYROTRA_KEYVALUE = "PATCH_SCAN_STATUS";
	private static final String LINUX_SYROTRA_KEYVALUE = "LINUX_PATCH_SCAN_AND_DEPLOY_STATUS";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Service which retrieves and updates the patch management data such as the
	 * patch deploy details.
	 */
	@Autowired
	private SyroTraService syroTraService;

	/**
	 * Bean which provides the site information.
	 */
	@Autowired
	private Sapphire sapphire;

	/**
	 * Bean which validates the selected site.
	 */
	@Autowired
	private Sapphire1 sapphire1;

	/**
	 * DAO which provides the location and patch system information.
	 */
	@Autowired
	private ITAMDAO itamDao;

	/**
	 * Utility which provides the patch management columns, headers and search
	 * filters.
	 */
	@Autowired
	private SyroTraUtil syroTraUtil;

	@GetMapping("patchDeployListView")
	public String patchDeployListView(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "patchDeployListView";
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			String siteID = request.getParameter("siteID");
			siteID = sapphire1.validateSiteId(model, session, siteID);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String userName = (String) session.getAttribute("login");
			String mysqlEquiUserTimeZone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
			Map<String, String> params = getParamsMap(request);
			params.put("tenantName", telantName);

			String patchType1 = "osPatches";
			String type = "WinPatch";

			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			} else {
				params.put("type", type);
			}
			if (request.getParameter("patchType1") != null) {
				patchType1 = request.getParameter("patchType1");
				params.put("patchType1", patchType1);
			} else {
				params.put("patchType1", patchType1);
			}
			params.put("pageType", "patchDeploy");
			model.addAttribute("pageType", "Patch Deploy");
			if (request.getParameter("customProfile") != null
					&& request.getParameter("customProfile").equals("Yes")) {
				syroTraService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
			}

			setAdvanceFilterDetails(params, model, i18n);
			String searchFilterColumns = syroTraUtil.getSearchDropDownFilters(type,
					"Patch Deploy", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);
			if (type.equalsIgnoreCase("WinPatch")) {
				// Retrieving the customize columns of the patch deploy grid.
				String windowsCustomizeColumns = syroTraService.getcustomizeColumns(userName, i18n);
				model.addAttribute("customizeColumns",
						syroTraService.getcustomizeColumnsGridFormation(windowsCustomizeColumns, i18n,
								mysqlEquiUserTimeZone, "gridColumns"));
				model.addAttribute("customizedView", "");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("image", "windows_small.png");
			} else {
				String linuxColumnNames = "Schedule Time,Initiated Time,Completion Time,Title";
				model.addAttribute("customizeColumns",
						syroTraService.getcustomizeColumnsGridFormation(linuxColumnNames, i18n,
								mysqlEquiUserTimeZone, "gridColumns"));
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("image", "linux_small_icon.png");
			}

			// setting the page Filter values for Windows as well as for Linux
			if (params.containsKey("internalstatus") && !params.get("internalstatus").isEmpty()) {
				model.addAttribute("internalstatus", params.get("internalstatus"));
			}
			if (params.containsKey("categoryValue")
					&& !params.get("categoryValue").isEmpty()) {
				model.addAttribute("categoryValue",
						params.get("categoryValue"));
			}

			// Setting the page dialog error description for the patch deploy grid
			if (params.get("patchType1") != null
					&& !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription",
						syroTraService.getErrorDescriptions(params));
			} else {
				model.addAttribute("OSPerrorDescription", syroTraService.getErrorDescriptions(params));
			}

			model.addAttribute("type", type);
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("patchTypeValue", syroTraUtil.getPatchTypeValue(i18n));
			model.addAttribute("customFieldsList", SyroTraUtil
					.getSyroTraCustomFilters(i18n, "WINDOWSDEPLOY"));
			model.addAttribute("timeScale", syroTraService.getTimeScale());
			model.addAttribute("scanTime", syroTraService.getScanTime((type.equalsIgnoreCase("WinPatch"))
					? "windowsDeploy"
					: "LinuxDeploy", type));
			setBasicAttributes(model, siteID, session, "Patch Deploy", i18n, request, type,
					telantName);

			model.addAttribute("profileId",
					(params.get("profileId") == null) ? 0
							: NumberUtils.toInt(params.get("profileId")));

			syroTraService.getConfiguredProfiles(model, Integer.parseInt(siteID), 44,
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "patchDeploy",
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(), (String) session.getAttribute("login"),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return "patchDeploy";
	}

	@GetMapping("getPatchDeployGridData")
	@ResponseBody
	public Map<String, Object> getPatchDeployGridData(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String METHOD_NAME = "getPatchDeployGridData";
		Map<String, Object> gridMap = new LinkedHashMap<>();
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String userName = (String) session.getAttribute("login");
			String mysqlEquiUserTimeZone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");

			String customColumnNames = syroTraService.getcustomizeColumns(userName, i18n);
			String customizedColumns = syroTraService.getcustomizeColumnsGridFormation(customColumnNames, i18n,
					mysqlEquiUserTimeZone, "queryColumns");

			Map<String, String> params = getParamsMap(request);
			params.put("tenantName", telantName);

			params.put("systems", getSystemTypes(params, session));
			String type = "WinPatch";
			if (request.getParameter("type") != null) {

				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}

			params.put("pageType", "patchDeploy");

			if (params.get("profileId") != null
					&& NumberUtils.toInt(params.get("profileId")) != 0) {
				syroTraService.getCustomPatchDetails(params);
			}

			String userID = (String) session.getAttribute("LOGGEDUSERID");
			String locationIds = itamDao.getSubLocationIDs(
					params.get("locationID") != null && !params.get("locationID").isEmpty() ? params.get("locationID")
							: "2",
					telantName).toString();
			gridMap = syroTraService.getPatchDeployDetails(params, customizedColumns, i18n, userID, locationIds,
					telantName, mysqlEquiUserTimeZone);
			if (params.get("IsExcel").equalsIgnoreCase("true")) {
				String coutomizedColumnIndex = syroTraService
						.getcustomizeColumnsGridFormation(customColumnNames,i18n, mysqlEquiUserTimeZone,"columnIndex");
				ExportExcel excel = new ExportExcel();
				String[] header = syroTraUtil.getHeaderNames(customColumnNames, type, i18n,
						"Patch Deploy");
				String[] columnNames = syroTraUtil.getColumnNames(coutomizedColumnIndex, type, i18n,
						"Patch Deploy");
				JsonConfig jsonConfig = new JsonConfig();
				JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
				jsonConfig.registerJsonValueProcessor(java.util.Date.class, jsonprocessor);
				Workbook wb = excel.prepareWorkbook(header,
						JSONArray.fromObject(gridMap.get("rows"), jsonConfig),
						i18n.tr("Patch Deploy Status"),
						columnNames);
				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Patch Deploy Status") + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
			return gridMap;
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	@PostMapping("performOnDemendRedeploy")
	@ResponseBody
	public void performOnDemendRedeploy(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "performOnDemendRedeploy";
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			String[] patchSystemIDs = request.getParameter("patchsystemIDS").split(",");
			if (request.getParameter("type").equalsIgnoreCase("WinPatch")
					&& (request.getParameter("patchType1")
							.equalsIgnoreCase("osPatches")
					|| request.getParameter("patchType1")
							.equalsIgnoreCase("thirdPartyPatches"))) {
				syroTraService.performWindowsPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
			if (request.getParameter("type").equalsIgnoreCase("LinPatch")
					&& request.getParameter("patchType1")
							.equalsIgnoreCase("thirdPartyPatches")) {
				syroTraService.performWindowsPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
			if (request.getParameter("type").equalsIgnoreCase("LinPatch")
					&& request.getParameter("patchType1")
							.equalsIgnoreCase("osPatches")) {
				syroTraService.performLinuxPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
	}

	@GetMapping("InstalledPatchesListView")
	public String InstalledPatchesListView(Model model, HttpServletRequest request, HttpSession session) {
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			String siteID = request.getParameter("siteID");
			siteID = sapphire1.validateSiteId(model, session, siteID);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			setAdvanceFilterDetails(params, model, i18n);

			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}

			model.addAttribute("pageType", "Installed Patches");
			String searchFilterColumns = syroTraUtil.getSearchDropDownFilters(type,
					"Installed Patches", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);
			model.addAttribute("isServer", Sapphire.isServer);

			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("image", "windows_small.png");

			} else {
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("image", "linux_small_icon.png");

			}

			// setting the page Filter values for Windows as well as for Linux
			if (params.containsKey("productType")
					&& !params.get("productType").isEmpty()) {
				model.addAttribute("productType",
						params.get("productType"));
			}
			if (params.containsKey("product")
					&& !params.get("product").isEmpty()) {
				model.addAttribute("product", params.get("product"));
			}
			if (params.containsKey("categoryValue")
					&& !params.get("categoryValue").isEmpty()) {
				model.addAttribute("categoryValue",
						params.get("categoryValue"));
			}
			model.addAttribute("type", type);

			setBasicAttributes(model, siteID, session, "Installed Patches", i18n, request,
					type, telantName);

		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (patchDeployListView method)" + e.getMessage(), e);
		}
		return "installedPatches";
	}

	@GetMapping("getinstalledPatchesGridData")
	@ResponseBody
	public Map<String, Object> getinstalledPatchesGridData(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String METHOD_NAME = "getinstalledPatchesGridData";
		Map<String, Object> gridMap = new LinkedHashMap<>();
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));

			Map<String, String> params = getParamsMap(request);
			String userID = (String) session.getAttribute("LOGGEDUSERID");
			params.put("tenantName", telantName);
			params.put("systems", getSystemTypes(params, session));
			String locationIds = itamDao.getSubLocationIDs(
					params.get("locationID") != null && !params.get("locationID").isEmpty() ? params.get("locationID")
							: "2",
					telantName).toString();
			String type = "WinPatch";
			if (request.getParameter("type") != null) {

				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}
			gridMap = syroTraService.getInstalledPatchesDetails(params, i18n, userID, locationIds, telantName);

			if (params.get("IsExcel").equalsIgnoreCase("true")) {
				ExportExcel excel = new ExportExcel();
				String[] header = syroTraUtil.getHeaderNames("", params.get("type"),
						i18n, "Installed Patches");
				String[] columnNames = syroTraUtil.getColumnNames("", params.get("type"),
						i18n, "Installed Patches");
				Workbook wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows")),
						i18n.tr("Installed Patches"), columnNames);
				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Installed Patches") +".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
			return gridMap;
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	private void setBasicAttributes(Model model, String siteID, HttpSession session, String tabSelected, I18n i18n,
			HttpServletRequest request, String type, String telantName) {
		String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
		model.addAttribute("subTabNavigationBar", syroTraService.getSubNavigationBar(i18n, type));
		model.addAttribute("siteID", siteID);
		model.addAttribute("tabSelected", tabSelected);
		model.addAttribute("siteSelectBox",
				sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUMCTION, "sites", false, request));
		model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));

		// The Settings named platform value is getting for windows as well as for
		// Linux.
		SapphireConfigsettings configSettings = new SapphireConfigsettings();
		String patchScanStatus = type.equalsIgnoreCase("WinPatch")
				? configSettings.getSettingValue(WINDOWS_SYROTRA_KEYVALUE, telantName)
				: configSettings.getSettingValue(LINUX_SYROTRA_KEYVALUE, telantName);
		model.addAttribute("patchScanStatus", patchScanStatus);
		model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
		String status = "";
		if (type.equalsIgnoreCase("WinPatch")) {
			if (patchScanStatus.equals("0")) {
				status += "<img src=\"red_square.JPG\">" + "   <b>"
						+ i18n.tr("The windows patch management feature is turned Off   ");
			}
		} else {
			if (patchScanStatus.equals("0")) {
				status += "<img src=\"red_square.JPG\">" + "   <b>"
						+ i18n.tr("The linux patch management feature is turned Off   ");

			}
		}
		status += "</b>";
		model.addAttribute("patchStatus", status);
	}

	/**
	 * It is a method to show the missing patches page for Windows or Linux.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@RequestMapping("syroTraMissingPatches")
	public String getPatchScanDetailPage(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getPatchScanDetailPage";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String rootID = (params.get("rootID") == null) ? "2"
					: params.get("rootID");

			rootID = !rootID.contains("'") && !rootID.contains("\"") ? rootID
					: rootID.replace("'", "").replace("\"", "");

			params.put("rootID", rootID);
			model.addAttribute("rootID", rootID);
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			String userID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);

			String patchType1 = "osPatches";
			String siteID = null;

			if (params.get("siteID") != null) {
				siteID = params.get("siteID");
			} else if (params.get("site") != null) {
				siteID = params.get("site");
			} else if (params.get("SelectedSite") != null) {
				siteID = params.get("SelectedSite");
			} else {
				siteID = sapphire.getDefaultSelectedSite(userID, tenantName);
			}

			siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
					: siteID.replace("'", "").replace("\"", "");
			siteID = siteID.equalsIgnoreCase("all")
					? sapphire.getAllSitesList(userID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);

			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}

			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("customizedView", "");

				syroTraService.determineColumnsToDisplay(params);
				model.addAttribute("gridColumns",
						SyroTraUtil.replaceDynamicColumns(params));
				model.addAttribute("gridColumnsMap",
						SyroTraUtil.getDynamicColumnOrderForMissingPatches(params, i18n));
				if (params.get("Dashboard") != null) {
					String parameters = "";
					if (params.get("product") != null) {
						parameters += "&product=" + params.get("product").replace("+", " ");
					}
					if (params.get("categoryValue") != null) {
						parameters += "&categoryValue=" + params.get("categoryValue");
					}
					if (params.get("servicePackUpdateRollup") != null) {
						parameters += "&servicePackUpdateRollup=yes";
					}
					if (params.get("patchType1") != null) {
						parameters += "&patchType1=" + params.get("patchType1");
					}
					if (params.get("packType") != null) {
						parameters += "&packType=" + params.get("packType").replace("+", " ");
					}
					if (params.get("missingType") != null
							&& params.get("missingType").equalsIgnoreCase("os")) {
						parameters += "&missingType=os";
					}
					if (params.get("patchType") != null) {
						parameters += "&patchType=" + params.get("patchType");
					}
					model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
				}
			} else {
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("customizedView", "display: none;");
				if (params.get("Dashboard") != null) {
					String parameters = "";
					if (params.get("categoryValue") != null) {
						parameters += "&categoryValue=" + params.get("categoryValue");
					}
					if (params.get("status") != null) {
						parameters += "&status=" + params.get("status");
					}
					if (params.get("osType") != null) {
						parameters += "&osType=" + params.get("osType");
					}
					if (params.get("product") != null) {
						parameters += "&product=" + params.get("product");
					}
					if (params.get("patchType1") != null) {
						parameters += "&patchType1=" + params.get("patchType1");
					}
					if (params.get("patchType") != null) {
						parameters += "&patchType="
								+ params.get("patchType").replace("+", " ");
						model.addAttribute("selectedPatchType",
								params.get("patchType").replace("+", " "));
					}
					if (params.get("classification") != null) {
						parameters += "&classification="
								+ params.get("classification").replace("+", " ");
						model.addAttribute("classification",
								params.get("classification").replace("+", " "));
					}
					model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
				}
				model.addAttribute("linuxOSTypesMap", syroTraService.getLinuxOSTypes(i18n));
			}

			setBasicAttributes(model, params.get("siteID"), session,
					"Missing Patches", i18n, request, type, tenantName);
			model.addAttribute("type", type);
			Map<String, String> selectedFields = SyroTraUtil.getSelectedFields(params);
			List<Object> searchMap = SyroTraUtil.getAdvanceSearchFields(i18n, params);
			if (Sapphire.isServer) {
				model.addAttribute("siteCaption", i18n.tr("Site"));
			}
			model.addAttribute("searchMap", searchMap);
			model.addAttribute("selectedFields", selectedFields);
			params.put("systems", getSystemTypes(params, session));
			model.addAttribute("customFieldsList", null);
			setMissingPatchesFilters(model, i18n);
			if (params.get("classification") != null
					&& !params.get("classification").equalsIgnoreCase("All")) {
				model.addAttribute("selectedClassification",
						params.get("classification").replace("+", " "));
			}
			if (params.get("patchType") != null
					&& !params.get("patchType").equalsIgnoreCase("All")) {
				model.addAttribute("selectedPatchType",
						params.get("patchType").replace("+", " "));
			}
			model.addAttribute("params", params);
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("patchTypeValue", syroTraUtil.getPatchTypeValue(i18n));
			setAdvanceFilterDetails(params, model, i18n);
			String searchFilterColumns = syroTraUtil.getSearchDropDownFilters(type,
					"Missing Patches", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return "WindowsMissingPatches";
	}

	/**
	 * Collects the request parameters, joining multiple values with commas.
	 * 
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client.
	 */
	private Map<String, String> getParamsMap(HttpServletRequest request) {
		Map<String, String> params = new LinkedHashMap<>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String temp = "";
			for (String s : entry.getValue()) {
				if (temp.isEmpty()) {
					temp = s;
				} else {
					temp += "," + s;
				}
			}
			params.put(entry.getKey(), temp);
		}
		return params;
	}

	/**
	 * It is a method to show the patch scan page.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@RequestMapping("syroTraScan")
	public String getPatchScan(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getPatchScan";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String tenantName = (String) session.getAttribute("TELANTNAME");
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String userName = (String) session.getAttribute("login");
			Map<String, String> params = getParamsMap(request);
			params.put("userID", loggedInUserID);
			params.put("tenantName", tenantName);
			params.put("userName", userName);
			String siteID = (params.get("siteID") == null)
					? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
					: siteID.replace("'", "").replace("\"", "");
			siteID = siteID.equalsIgnoreCase("all")
					? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);
			params.put("pageType", "scan");

			String type = "WinPatch";
			String patchType1 = "osPatches";
			if (request.getParameter("customProfile") != null
					&& request.getParameter("customProfile").equals("Yes")) {
				syroTraService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
				model.addAttribute("rootID", params.get("rootID"));
				model.addAttribute("type", params.get("type"));
				model.addAttribute("patchType1", params.get("patchType1"));
				type = params.get("type");
			} else {
				String rootID = (params.get("rootID") == null) ? "2"
						: params.get("rootID");
				rootID = !rootID.contains("'") && !rootID.contains("\"") ? rootID
						: rootID.replace("'", "").replace("\"", "");

				params.put("rootID", rootID);
				model.addAttribute("rootID", rootID);
				if (request.getParameter("type") != null) {
					type = params.get("type");
					type = !type.contains("'") && !type.contains("\"") ? type
							: type.replace("'", "").replace("\"", "");
					params.put("type", type);
				} else {
					params.put("type", type);
				}

				if (request.getParameter("patchType1") != null) {
					patchType1 = params.get("patchType1");
					patchType1 = !patchType1.contains("'") && !patchType1.contains("\"") ? patchType1
							: patchType1.replace("'", "").replace("\"", "");
					params.put("patchType1", patchType1);
					model.addAttribute("patchType1", patchType1);
					} else {
					params.put("patchType1", patchType1);
					model.addAttribute("patchType1", patchType1);
				}
			}
			model.addAttribute("type", type);
			model.addAttribute("patchTypeValue", syroTraUtil.getPatchTypeValue(i18n));
			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
				if (params.get("Dashboard") != null) {
					String parameter = "";
					if (params.get("status") != null) {
						parameter += "&status=" + params.get("status");
					}
					if (params.get("patchType1") != null) {
						parameter += "&patchType1=" + params.get("patchType1");
					}
					model.addAttribute("Dashboard", parameter);
				}
			} else {
				if (params.get("Dashboard") != null) {
					String parameter = "";
					if (params.get("status") != null) {
						parameter += "&status=" + params.get("status");
					}
					if (params.get("patchType1") != null) {
						parameter += "&patchType1=" + params.get("patchType1");
					}
					model.addAttribute("Dashboard", parameter);
				}
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
			}

			if (params.get("patchType1") != null
					&& !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription",
						syroTraService.getErrorDescriptions(params));
			} else {
				model.addAttribute("OSPerrorDescription", syroTraService.getErrorDescriptions(params));
			}

			model.addAttribute("customizedView", "");

			model.addAttribute("systemType", (params.get("systemType") == null) ? "All"
					: params.get("systemType"));
			model.addAttribute("profileId",
					(params.get("profileId") == null) ? 0
							: NumberUtils.toInt(params.get("profileId")));
			model.addAttribute("scanTime", syroTraService.getScanTime("scan", type));
			model.addAttribute("timeScale", syroTraService.getTimeScale());
			model.addAttribute("locationID",
					(params.get("locationID") == null) ? 2 : params.get("locationID"));

			setBasicAttributes(model, params.get("siteID"), session,
					"Patch Scan", i18n, request, type, tenantName);
			setAdvanceFilterDetails(params, model, i18n);
			syroTraService.determiningColumnsNamesforPatchScan(params);
			model.addAttribute("gridColumnsNamesForPatchScan", SyroTraUtil.replaceDynamicColumns(params));
			model.addAttribute("gridColumnsNamesMappingForPatchScan",
					SyroTraUtil.getDynamicColumnOrderForPatchScan(params, i18n));
			model.addAttribute("customFieldsList", SyroTraUtil
					.getSyroTraCustomFilters(i18n, "PATCHSCAN"));
			syroTraService.getConfiguredProfiles(model, Integer.parseInt(siteID.contains(",") ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : siteID), 43,
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "scan",
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(), (String) session.getAttribute("login"),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return "Patch_Scan_List";
	}

	/**
	 * It is a method that will bring the profile types for the patch Management
	 * Wizard.
	 * 
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getProfileListForWizard")
	@ResponseBody
	public Map getProfileTypes(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getProfileTypes";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			return syroTraService.getProfileTypes(i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring the domains of the selected site for the
	 * inclusion profiles.
	 * 
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getDomainsForInclusionProfile")
	@ResponseBody
	public Map getInclusionDomains(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getInclusionDomains";
		try {
			Map<String, String> params = getParamsMap(request);
			List<Map<String, String>> domainNames = syroTraService
					.getInclusionDomains(params.get("selectedSite"));
			Map<Object, Object> domainMap = new HashMap<>();
			domainMap.put("rows", domainNames);
			domainMap.put("total", domainNames.size());
			return domainMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring all details of the selected OU tree from the
	 * entire list which are configured for the patch Management Wizard.
	 * 
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getOUTreeForSyroTra")
	@ResponseBody
	public Map getOUTreeForSyroTra(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getOUTreeForSyroTra";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			List<Map<String, String>> locationList = syroTraService.getOUTreeForSyroTra(params, i18n);
			logger.debug("In getOUTreeForSyroTra, OU Trees obtained --> " + locationList);
			Map<Object, Object> locationMap = new HashMap<>();
			locationMap.put("rows", locationList);
			locationMap.put("total", locationList.size());
			return locationMap;

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	private void setBasicAttributes(Model model, String siteID, HttpServletRequest request, I18n i18n,
			String telantName) {
		HttpSession session = request.getSession();
		String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
		siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
				: siteID.replace("'", "").replace("\"", "");
		model.addAttribute("siteID", siteID);
		model.addAttribute("siteSelectBox",
				sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUMCTION,
						"patchSiteSelect", false, request));
		model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));

		SapphireConfigsettings configSettings = new SapphireConfigsettings();
		String patchScanStatus = configSettings.getSettingValue(WINDOWS_SYROTRA_KEYVALUE,
				telantName);
		model.addAttribute("patchScanStatus", patchScanStatus);

		String status = "";

		if (patchScanStatus.equals("1")) {
			status += "<img src=\"green_strength.JPG\">" + "  <b>"
					+ i18n.tr("The windows patch management feature is turned On  ");
		} else {
			status += "<img src=\"red_square.JPG\">" + "   <b>"
					+ i18n.tr("The windows patch management feature is turned Off   ");
		}
		status += "</b>";
		model.addAttribute("patchStatus", status);
	}

	private void setAdvanceFilterDetails(Map<String, String> params, Model model, I18n i18n) {
		try {
			Locationviewmaster location = syroTraService.getLocationData(
					NumberUtils.toInt(params.get("rootID"), 2),
					NumberUtils.toInt(params.get("locationID"), 2));
			if (location != null) {
				params.put("selectedLocation", "" + location.getId().getLocationId());
				model.addAttribute("selectedLocationName", i18n.tr(location.getLocationName()));
			}

			Map<String, String> selectedFields = SyroTraUtil.getSelectedFields(params);
			List<Object> searchMap = SyroTraUtil.getAdvanceSearchFields(i18n, params);
			model.addAttribute("searchMap", searchMap);
			model.addAttribute("selectedFields", selectedFields);
			model.addAttribute("customFieldsList", null);
			model.addAttribute("params", params);
		} catch (NumberFormatException e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (setAdvanceFilterDetails method)" + e.getMessage(), e);
		}
	}

	/**
	 * It is a method that resolves the selected site and adds the site details
	 * to the model.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param session It is an object which holds server and client information.
	 * @param siteID  An identity of site of the site. 
	 */
	public void setModelData(Model model, HttpSession session, String siteID) {
		I18n i18n = (I18n) session.getAttribute("I18N_OBJECT");
		String telantName = (String) session.getAttribute("TELANTNAME");
		if (siteID == null) {
			siteID = sapphire
					.getDefaultSelectedSiteFromSession((String) session.getAttribute("LOGGEDUSERID"),
							session, false);
		} else if ("".equals(siteID)) {
			siteID = sapphire
					.getDefaultSelectedSiteFromSession((String) session.getAttribute("LOGGEDUSERID"),
							session, false);
		} else if (siteID.equalsIgnoreCase("ALL")) {
			siteID = sapphire.getAllSitesList((String) session.getAttribute("LOGGEDUSERID"), false,
					telantName);
		}

		if (Sapphire.isServer) {
			model.addAttribute("siteCaption", i18n.tr("Site"));
			model.addAttribute("siteName", sapphire.getSiteName(siteID, telantName));
		}
		model.addAttribute("siteID", siteID);
	}

	/**
	 * Selecting The default Patch Management List page according to Type of Patch Management.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 */
	private String selectingSyroTraWizardPage(HttpServletRequest request) {
		Map<String, String> params = getParamsMap(request);
		String returnPage = null;
		String syroTraWizardValue = "";
		if (params.get("type") != null) {
			syroTraWizardValue = params.get("type");
		}
		switch (syroTraWizardValue) {
		case "WinPatch":
			returnPage = "SyroTra";
			break;
		case "LinPatch":
			returnPage = "LinuxSyroTra";
			break;
		case "ThirdPartyPatch":
			returnPage = "ThirdPartySyroTra";
			break;
		default:
			break;
		}
		return returnPage;
	}

	/**
	 * It is a method that shows the patch management list page with the feature
	 * status of the selected patch type.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client.
	 * @param model     An object which stores data and provides them to the view.
	 */
	@GetMapping("getEnablingSyroTraWizardPage")
	public String enablingSyroTraFeatureInPatchWizard(HttpServletRequest request, Model model) {
		final String METHOD_NAME = "enablingSyroTraFeatureInPatchWizard";
		Map<String, String> params = getParamsMap(request);
		String returnPage = null;
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		String syroTraWizardValue = "";
		try {
			if (params.get("type") != null) {
				syroTraWizardValue = params.get("type");
			}
			switch (syroTraWizardValue) {
			case "WinPatch":
				params.put("settingKeyValue", "PATCH_SCAN_STATUS");
				String settingKeyValueForWindowsSyroTra = syroTraService
						.gettingPatchScanStatusValue(params);
				if (settingKeyValueForWindowsSyroTra
						.equalsIgnoreCase("1")) {
					model.addAttribute("windowsSyroTraFeatureTurnedOn",
							i18n.tr("The Windows Patch Management Feature is  turned On"));
				} else {
					model.addAttribute("windowsSyroTraFeatureTurnedOff",
							i18n.tr("The Windows Patch Management Feature is  turned Off"));
					model.addAttribute("enablingSyroTraFeature",
							i18n.tr("Enable windows syrotra feature to add"));
				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue", settingKeyValueForWindowsSyroTra);
				model.addAttribute("settingKeyNameForWindows", WINDOWS_SYROTRA_KEYVALUE);
				returnPage = "SyroTraList";
				break;
			case "LinPatch":
				params.put("settingKeyValue", "LINUX_PATCH_SCAN_AND_DEPLOY_STATUS");
				String settingKeyValueForLinuxSyroTra = syroTraService.gettingPatchScanStatusValue(params);
				if (settingKeyValueForLinuxSyroTra
						.equalsIgnoreCase("1")) {
					model.addAttribute("linuxSyroTraFeatureTurnedOn",
							i18n.tr("The Linux Patch Management Feature is  turned On"));
				} else {
					model.addAttribute("linuxSyroTraFeatureTurnedOff",
							i18n.tr("The Linux Patch Management Feature is  turned Off"));
					model.addAttribute("enablingSyroTraFeatureForLinux",
							i18n.tr("Enable linux syrotra feature to add"));
				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue", settingKeyValueForLinuxSyroTra);
				model.addAttribute("settingKeyNameForLinux", LINUX_SYROTRA_KEYVALUE);
				returnPage = "LinuxSyroTraList";
				break;
			case "ThirdPartyPatch":
				params.put("settingKeyValue", "THIRDPARTY_SYROTRA_STATUS");
				String settingKeyValueForThirdPartySyroTra = syroTraService
						.gettingPatchScanStatusValue(params);
				if (settingKeyValueForThirdPartySyroTra
						.equalsIgnoreCase("1")) {
					model.addAttribute("thirdPartySyroTraFeatureTurnedOn",
							i18n.tr("The Third Party Patch Management Feature is turned On"));
				} else {
					model.addAttribute("thirdPartySyroTraFeatureTurnedOff",
							i18n.tr("The thirdParty syrotra feature is turned Off"));
					model.addAttribute("enablingSyroTraFeatureForThirdParty",
							i18n.tr("Enable thirdParty syrotra feature to add"));
				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue",
						settingKeyValueForThirdPartySyroTra);
				model.addAttribute("settingKeyNameForThirdPartyPatch",
						THIRDPARTY_SYROTRA_KEYVALUE);
				returnPage = "ThirdPartySyroTraList";
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + exception.getMessage(), exception);
		}
		return returnPage;
	}

	/**
	 * It is a method that shows the patch management wizard page with the
	 * selected inclusion, exclusion and critical profiles.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getSyroTraWizardAdd")
	public String getSyroTraWizardAddPage(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getSyroTraWizardAdd";
		Map<String, String> params = getParamsMap(request);
		String returningSyroTraWizardPage = selectingSyroTraWizardPage(request);
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			request.setAttribute("SelectedSite", params.get("SelectedSite"));
			model.addAttribute("SelectedSite", params.get("SelectedSite"));
			int queryType = 0;
			if (params.get("profileid") != null) {
				String syroTraWizardType = "";
				if (params.get("type") != null) {
					syroTraWizardType = params.get("type");
				}
				switch (syroTraWizardType) {
				case "WinPatch":
					queryType = 0;
					break;
				case "LinPatch":
					queryType = 1;
					break;
				case "ThirdPartyPatch":
					queryType = 0;
					break;
				default:
					break;
				}

				model.addAttribute("profileid",
						params.get("profileid"));
				model.addAttribute("selectedInclusion", syroTraService.getSelectedInclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						queryType));
				model.addAttribute("selectedExclusion", syroTraService.getSelectedExclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						queryType));
				model.addAttribute("selectedCritical", syroTraService.getSelectedCriticalProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						queryType));
			}
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return returningSyroTraWizardPage;
	}

	/**
	 * It is a method that shows the Linux patch management wizard page with the
	 * selected inclusion, exclusion and critical profiles.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getLinuxSyroTraWizardAdd")
	public String getLinuxSyroTraWizardAddPage(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getLinuxSyroTraWizardAddPage";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			request.setAttribute("SelectedSite", params.get("SelectedSite"));
			model.addAttribute("SelectedSite", params.get("SelectedSite"));
			if (params.get("profileid") != null) {
				model.addAttribute("profileid",
						params.get("profileid"));
				model.addAttribute("selectedInclusion", syroTraService.getSelectedInclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						1));
				model.addAttribute("selectedExclusion", syroTraService.getSelectedExclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						1));
				model.addAttribute("selectedCritical", syroTraService.getSelectedCriticalProfiles(
						params.get("profileid"), params.get("SelectedSite"),
						1));

			}
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);

		}
		return "LinuxSyroTra";
	}

	/**
	 *It is a method that will bring all details of the inclusion from the entire list which are configured for the patch management of the wizard
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getInclusionProfiles")
	@ResponseBody
	public Map getInclusionProfiles(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getInclusionProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			List<Map<String, String>> inclusionList = syroTraService.getInclusionProfiles(params);
			Map<Object, Object> inclusionMap = new HashMap<>();
			inclusionMap.put("rows", inclusionList);
			return inclusionMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring all details of the exclusion from the entire list which are configured for the patch management of the wizard
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getExclusionProfiles")
	@ResponseBody
	public Map getExclusionProfiles(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getExclusionProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			List<Map<String, String>> exclusionList = syroTraService.getExclusionProfiles(params);
			Map<Object, Object> exclusionMap = new HashMap<>();
			exclusionMap.put("rows", exclusionList);
			return exclusionMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring all details of the critical from the entire list which are configured for the patch management of the wizard
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getCriticalProfiles")
	@ResponseBody
	public Map getCriticalProfiles(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getCriticalProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			List<Map<String, String>> exclusionList = syroTraService.getCriticalProfiles(params);
			Map<Object, Object> exclusionMap = new HashMap<>();
			exclusionMap.put("rows", exclusionList);
			return exclusionMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring all details of the system type from the entire list which are configured for the patch management of the wizard

	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getSystemTypesForPatchMangement")
	@ResponseBody
	public Map getSystemTypes(HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getSystemTypes";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, Object> result = new HashMap<>(2);
			result.put("rows", SyroTraUtil.getSystemTypes(i18n));
			return result;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will bring the patch scan grid data or export it to
	 * Excel.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getPatchScanListGridData")
	@ResponseBody
	public Map getPatchScanGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
		final String METHOD_NAME = "getPatchScanGridData";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String siteID = (params.get("siteID") == null)
					? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
					: siteID.replace("'", "").replace("\"", "");
			siteID = siteID.equalsIgnoreCase("all")
					? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("pageType", "scan");
			if (params.get("profileId") != null
					&& NumberUtils.toInt(params.get("profileId")) != 0) {
				syroTraService.getCustomPatchDetails(params);
			}
			params.put("siteID", siteID);
			params.put("userID", loggedInUserID);
			params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));
			params.put("systems", getSystemTypes(params, session));
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				syroTraService.determiningColumnsNamesforPatchScan(params);
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}
			if (params.get("isExcel") != null) {
				String[] columnNames = null;
				String[] headerNames = null;
				if (type.equalsIgnoreCase("WinPatch")) {
					syroTraService.determiningColumnsNamesforPatchScan(params);
					columnNames = SyroTraUtil.getmissingColumnsNamesForPatchScan(params).split(",");
					StringBuilder headers = new StringBuilder();
					headers.append("Host Name").append(",")
						   .append("System Status").append(",")
						   .append("System Type").append(",")
						   .append("Agent Version").append(",");
					for (String col : syroTraService.getDynamicColumnsNamesForPatchScan(params).split(",")) {
						headers.append(i18n.tr(col)).append(",");
					}
					headerNames = headers.toString().substring(0, headers.length() - 1).split(",");
				} else {
					columnNames = SyroTraUtil.getPatchScanPageColumnAndHeaderNamesForLinux(i18n, 1);
					headerNames = SyroTraUtil.getPatchScanPageColumnAndHeaderNamesForLinux(i18n, 2);
				}

				Map<String, Object> excelData = syroTraService.getPatchScanGridData(params, 2, i18n);
				String fileName = type.equalsIgnoreCase("WinPatch") ? "WindowsPatchScanStatusList"
						: "LinuxPatchScanStatusList";
				ExportExcel excel = new ExportExcel();

				Workbook wb = excel.prepareWorkbook(headerNames,
						JSONArray.fromObject(excelData.get("rows")), i18n.tr(fileName), columnNames);
				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr(fileName) + ".xlsx");

				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}

			return syroTraService.getPatchScanGridData(params, 1, i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method to show the patch scan page, with Linux as the default
	 * patch type.
	 * 
	 * @param model   An object which stores data and provides them to view.
	 * @param request It is an object given by the server to process the HTTP
	 *                request from the client and this request contains info about
	 *                client user and requested resource.
	 * @param session It is an object which holds server and client information.
	 */
	@GetMapping("getLinuxPatchScan")
	public String getLinuxPatchScan(Model model, HttpServletRequest request, HttpSession session) {
		final String METHOD_NAME = "getLinuxPatchScan";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String rootID = (params.get("rootID") == null) ? "2"
					: params.get("rootID");
			rootID = !rootID.contains("'") && !rootID.contains("\"") ? rootID
					: rootID.replace("'", "").replace("\"", "");
			params.put("rootID", rootID);
			model.addAttribute("rootID", rootID);
			String userName = (String) session.getAttribute("login");
			params.put("pageType", "scan");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String siteID = (params.get("siteID") == null)
					? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
					: siteID.replace("'", "").replace("\"", "");
			siteID = siteID.equalsIgnoreCase("all")
					? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);

			String type = "LinPatch";
			String patchType1 = "osPatches";
			if (request.getParameter("customProfile") != null
					&& request.getParameter("customProfile").equals("Yes")) {
				syroTraService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
				model.addAttribute("rootID", params.get("rootID"));
				type = params.get("type");
			}
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
				model.addAttribute("customizedView", "display: none;");
			} else {
				params.put("type", type);
			}

			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
			} else {
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
			}
			if (params.get("Dashboard") != null) {
				String parameters = "";
				if (params.get("status") != null) {
					parameters += "&status=" + params.get("status");
				}
				if (params.get("osType") != null) {
					parameters += "&osType=" + params.get("osType");
				}
				if (params.get("product") != null) {
					parameters += "&product=" + params.get("product");
				}
				model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
			}

			if (request.getParameter("patchType1") != null) {
				patchType1 = params.get("patchType1");
				patchType1 = !patchType1.contains("'") && !patchType1.contains("\"") ? patchType1
						: patchType1.replace("'", "").replace("\"", "");
				params.put("patchType1", patchType1);
			} else {
				params.put("patchType1", patchType1);
			}
			if (params.get("patchType1") != null
					&& !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription",
						syroTraService.getErrorDescriptions(params));
			} else {
				model.addAttribute("OSPerrorDescription", syroTraService.getErrorDescriptions(params));
			}

			setBasicAttributes(model, params.get("siteID"), session,
					"Patch Scan", i18n, request, type, tenantName);
			setAdvanceFilterDetails(params, model, i18n);
			model.addAttribute("type", type);
			model.addAttribute("patchTypeValue", syroTraUtil.getPatchTypeValue(i18n));
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("locationID",
					(params.get("locationID") == null) ? 2 : params.get("locationID"));
			model.addAttribute("systemType", (params.get("systemType") == null) ? "All"
					: params.get("systemType"));
			model.addAttribute("customFieldsList", SyroTraUtil
					.getSyroTraCustomFilters(i18n, "PATCHSCAN"));
			model.addAttribute("profileId",
					(params.get("profileId") == null) ? 0
							: NumberUtils.toInt(params.get("profileId")));
			model.addAttribute("timeScale", syroTraService.getTimeScale());
			model.addAttribute("scanTime", syroTraService.getScanTime("scan", type));
			syroTraService.getConfiguredProfiles(model, Integer.parseInt(siteID.contains(",") ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : siteID), 43,
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "scan",
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(), (String) session.getAttribute("login"),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return "Patch_Scan_List";
	}

	/**
	 * It is a method that adds the severity, classification, date and product
	 * filter lists for the missing patches page.
	 * @param model   An object which stores data and provides them to view.
	 * @param i18n    It is a java-i18n library creator.
	 */
	public void setMissingPatchesFilters(Model model, I18n i18n) {
		model.addAttribute("severityMap", SyroTraUtil.getSeverityMap(i18n));
		model.addAttribute("classificationMap",
				syroTraService.getClassification(i18n));
		model.addAttribute("dateMap", syroTraService.getDateTemplates(i18n));
		model.addAttribute("productMap", syroTraService.getProductList(i18n));
	}

	/**
	 * It is a method that will bring the grid data of the missing patches or
	 * export it to Excel.
	 *
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client and this request contains info about
	 *                  client user and requested resource.
	 * @param session   It is an object which holds server and client information.
	 */
	@GetMapping("getMissingPatchesGridData")
	@ResponseBody
	public Map getMissingPatchesGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
		final String METHOD_NAME = "getMissingPatchesGridData";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			String siteID = (params.get("siteID") == null)
					? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = !siteID.contains("'") && !siteID.contains("\"") ? siteID
					: siteID.replace("'", "").replace("\"", "");
			siteID = siteID.equalsIgnoreCase("all")
					? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);
			params.put("userID", loggedInUserID);
			params.put("systems", getSystemTypes(params, session));
			params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));
			params.put("systems", getSystemTypes(params, session));
			String type = "LinPatch";

			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = !type.contains("'") && !type.contains("\"") ? type
						: type.replace("'", "").replace("\"", "");
				params.put("type", type);
			}

			if (params.get("isExcel") != null) {
				String[] columnNames = null;
				String[] headerNames = null;
				if (type.equalsIgnoreCase("WinPatch")) {
					syroTraService.determineColumnsToDisplay(params);
					columnNames = SyroTraUtil.getMissingPatchesColumnNames(params).split(",");
					StringBuilder headers = new StringBuilder();
					headers.append("KB Article").append(",")
						   .append("Title").append(",")
						   .append("Severity").append(",")
						   .append("Approval Status").append(",");
					for (String col : syroTraService.getDynamicColumnNamesForMissingPatches(params).split(",")) {
						headers.append(i18n.tr(col)).append(",");
					}
					headerNames = headers.toString().substring(0, headers.length() - 1).split(",");
				} else {
					columnNames = syroTraUtil.getLinuxColumnAndHeaderNames(i18n, 1);
					headerNames = syroTraUtil.getLinuxColumnAndHeaderNames(i18n, 2);
				}
				Map<String, Object> excelData = syroTraService.getMissingPatchesGridData(params, 2, i18n);
				String fileName = type.equalsIgnoreCase("WinPatch") ? "WindowsMissingPatchesList"
						: "LinuxMissingPatchesList";
				ExportExcel excel = new ExportExcel();

				Workbook wb = excel.prepareWorkbook(headerNames,	JSONArray.fromObject(excelData.get("rows")), i18n.tr(fileName), columnNames);
				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr(fileName) + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}

			return syroTraService.getMissingPatchesGridData(params, 1, i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * It is a method that will be used to update the status of a patch profile
	 * and return the wizard page of the patch type.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client.
	 * @param session   It is an object which holds server and client information.
	 * @param response  It is an object to store the client response data.
	 */
	@PostMapping("syroTraStatusUpdate")
	public String performStatusUpdateForProfiles(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String METHOD_NAME = "performStatusUpdateForProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			boolean updateStatus = syroTraService.updatePatchProfileStatus(params);
			String statusMessage = updateStatus ? "Profile Updated successfully "
					: "Error in updating profile " + params.get("profileID");
			logger.info(statusMessage);
			String returnPage = null;
			String syroTraWizardValue = "";
			if (params.get("type") != null) {
				syroTraWizardValue = params.get("type");
			}
			switch (syroTraWizardValue) {
			case "WinPatch":
				returnPage = "SyroTra";
				break;
			case "LinPatch":
				returnPage = "LinuxSyroTra";
				break;
			case "ThirdPartyPatch":
				returnPage = "ThirdPartySyroTra";
				break;
			default:
				break;
			}
			return returnPage;

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);

		}
		return null;

	}

	/**
	 * It is a method that will be used to redirect the
	 * profile details page.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client.
	 * @param session   It is an object which holds server and client information.
	 * @param model     An object which stores data and provides them to view.
	 */
	@RequestMapping("syroTraProfile.do")
	public String syroTraProfile(HttpServletRequest request, HttpSession session, Model model) {
		final String METHOD_NAME = "syroTraProfile";
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		String returnPage = "SyroTraPopUp";
		PatchProfile profileDetails = new PatchProfile();
		JSONObject parameters = null;
		try {
			String strParameters = request.getParameter("parameters");
			if (strParameters != null) {
				strParameters = strParameters.replace("AMPERSAND", "&");
				parameters = JSONObject.fromObject(strParameters);
			}
			syroTraService.setProfileDetails(profileDetails, strParameters);
			if (parameters.getInt("profileId") == 0) {
				profileDetails.setCreatedBy((String) session.getAttribute("login"));
			}
			model.addAttribute("profileDetails", profileDetails);

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);

		}
		return returnPage;
	}

	/**
	 * It is a method that saves a new patch profile, or updates an existing one
	 * when the logged-in user is its creator.
	 * 
	 * @param profileDetails   It is an object given by the server to process the profile details from the client.
	 * @param request          It is an object given by the server to process the HTTP server request from the client.
	 * @param session          It is an object which holds server and client information.
	 */
	@PostMapping("savePatchProfileDetails.do")
	public String savePatchProfileDetails(PatchProfile profileDetails, HttpServletRequest request,
			HttpSession session) {
		final String METHOD_NAME = "savePatchProfileDetails";
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get((String) request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		String type = "";
		String returnvalue = "";
		String logeduserName = (String) session.getAttribute("login");
		try {
			type = (profileDetails.getProfileId().intValue() == 0) ? "insert" : "update";
			if (type.equals("insert")) {
				syroTraService.savePatchProfileDetails(profileDetails, type);
				returnvalue = "redirect:PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
						+ (type.equals("insert") ? i18n.tr("Profile added successfully")
								: i18n.tr("Profile updated successfully"))
						+ "&paramValue=syroTra&profileId=" + profileDetails.getProfileId() + "";
			} else {
				// the profile's stored creator, not the posted one, must be the logged-in user
				Map<String, String> stored = new HashMap<>();
				stored.put("profileId", String.valueOf(profileDetails.getProfileId()));
				stored.put("pageType", profileDetails.getPageType());
				syroTraService.getCustomPatchDetails(stored);
				if (logeduserName.equals(stored.get("userId"))) {
					syroTraService.savePatchProfileDetails(profileDetails, type);
					returnvalue = "redirect:PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
							+ (type.equals("insert") ? i18n.tr("Profile added successfully")
									: i18n.tr("Profile updated successfully"))
							+ "&paramValue=syroTra&profileId=" + profileDetails.getProfileId() + "";
				} else {
					returnvalue = "redirect:PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
							+ i18n.tr("Profile cannot be updated by anyone else other than creator.")
							+ "&paramValue=syroTra&profileId=" + profileDetails.getProfileId() + "";
				}
			}
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);

		}
		return returnvalue;
	}

	/**
	 * It is a method that will bring the patch system IDs of the selected sites
	 * for the requested system type.
	 * 
	 * @param params    The request parameters holding the site IDs and system type.
	 * @param session   It is an object which holds server and client information.
	 */
	private String getSystemTypes(Map<String, String> params, HttpSession session) {
		final String METHOD_NAME = "getSystemsBasedOnProfiles";
		String systemsToInclude = "";
		try {
			String tenantDB = (String) session.getAttribute("TELANTNAME");
			ITAMDAO itam = new ITAMDAO();
			String siteArr[] = params.get("siteID").split(",");
			if (params.get("systemType") == null
					|| params.get("systemType").equalsIgnoreCase("normal")) {
				try (Connection conn = new connection().getConnection(tenantDB);) {

					for (int i = 0; i < siteArr.length; i++) {

						systemsToInclude = joinSystemIDs(systemsToInclude,
								itam.getPatchSystemIDs(siteArr[i], "Normal", session, conn));
					}
				}
			} else {
				if (params.get("systemType") != null
						&& !params.get("systemType").equalsIgnoreCase("ALL")) {
					try (Connection conn = new connection().getConnection(tenantDB);) {
						for (int i = 0; i < siteArr.length; i++) {

							systemsToInclude = joinSystemIDs(systemsToInclude,
									itam.getPatchSystemIDs(siteArr[i], "Critical", session, conn));
						}
					}

				} else {
					try (Connection conn = new connection().getConnection(tenantDB);) {
						for (int i = 0; i < siteArr.length; i++) {

							systemsToInclude = joinSystemIDs(systemsToInclude,
									itam.getPatchSystemIDs(siteArr[i], "ALL", session, conn));
						}
					}

				}
			}

		} catch (SQLException e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + METHOD_NAME + " method)" + e.getMessage(), e);

		}
		return systemsToInclude;
	}

	private static String joinSystemIDs(String systems, String siteSystems) {
		if (systems == null || systems.isEmpty()) {
			return siteSystems;
		}
		if (siteSystems == null || siteSystems.isEmpty()) {
			return systems;
		}
		return systems + "," + siteSystems;
	}

	/**
	 * It is a method that will be used to delete the custom log profile based on site id and  its profile id.
	 *  
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client.
	 * @param session   It is an object which holds server and client information.
	 */
	@RequestMapping("deleteCustomPatchProfile.do")
	@ResponseBody
	public String deleteCustomLogProfile(HttpServletRequest request, HttpSession session) {
		boolean nStatus = false;
		try {
			nStatus = syroTraService.deleteCustomPatchProfile(
					NumberUtils.toInt(request.getParameter("siteId")),
					NumberUtils.toInt(request.getParameter("profileId")));

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (deleteCustomLogProfile method)" + e.getMessage(), e);

		}

		return (nStatus) ? "true" : "false";
	}

	/**
	 * It is a method that will be used to validate is the PatchManProfileName
	 * already exist or not.
	 * 
	 * @param request   It is an object given by the server to process the HTTP
	 *                  request from the client.
	 * @param session   It is an object which holds server and client information.
	 */
	@RequestMapping("PatchManProfileNameValidation.do")
	@ResponseBody
	public String PatchManProfileNameValidation(HttpServletRequest request, HttpSession session) {
		boolean nStatus = false;

		try {
			nStatus = syroTraService.PatchManProfileNameValidation(
					NumberUtils.toInt(request.getParameter("siteId")),
					request.getParameter("profileName"), request.getParameter("pageType"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (PatchManProfileNameValidation method)" + e.getMessage(), e);

		}

		return (nStatus) ? "true" : "false";
	}

	/**
	 * It is a method that adds the saved custom profile settings of the scan or
	 * patch deploy page to the model.
	 * @param params   The request parameters holding the custom profile details.
	 * @param model    An object which stores data and provides them to view.
	 * @param userName The name of the logged-in user.
	 */
	private void setCustomProfileDetails(Map<String, String> params, Model model, String userName) {
		String pageType = params.get("pageType");
		if (pageType.equals("scan") || pageType.equals("patchDeploy")) {
			model.addAttribute("selectedScanTime", params.get("scanTime"));
			model.addAttribute("selectedTimeScale", params.get("timeScale"));
			model.addAttribute("userId", params.get("userId"));
			model.addAttribute("accessType", params.get("accessType"));
			model.addAttribute("loggeduserId", userName);
			model.addAttribute("selectedErrorDescription", params.get("errorDescription"));

		}
		if (pageType.equals("scan")) {
			model.addAttribute("scanSearchValue", params.get("searchFilterValue"));
			model.addAttribute("selectedCriteria", params.get("criteriaArr"));
		} else if (pageType.equals("patchDeploy")) {
			model.addAttribute("searchFilter", params.get("searchFilter"));
			model.addAttribute("searchFieldValue", params.get("searchFilterValue"));
			model.addAttribute("selectedCriteria", params.get("criteriaArr"));
		}
	}
	
	@GetMapping("getMeshCentralUrlValue")
	@ResponseBody
	public String getMeshCentralRestResponseJSONURL(HttpServletRequest request, HttpSession session,
				HttpServletResponse response) throws URISyntaxException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnsupportedEncodingException, URISyntaxException{
			String telantName = (String) session.getAttribute("TELANTNAME");
			Map<String, String> params = getParamsMap(request);
			String hostName = params.get("hostName");
	        ResponseEntity<String> responseEntity = null;
	        RestTemplate restTemplate = Util.restTemplateInstance();
	        String meshNodeIdUrl = getSettingKeyValue(telantName, MESH_NODE_ID_VALUE);
	        StringBuilder url = new StringBuilder();
	        url.append(meshNodeIdUrl)
	        .append("/getMachineDetails/").append(UriUtils.encodePathSegment(hostName, "UTF-8"));
	        URI uri = new URI(url.toString());
			HttpHeaders httpHeader = Util.createHeaders("MeshCentral", "<MESH_PASSWORD>");
			httpHeader.add("contentType", "application/json");
			HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeader);
			responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
			System.out.println("+++++++++++++++++++++++"+responseEntity.getBody());
			return responseEntity.getBody();
			}
	
	@GetMapping("getMeshcentralTokenIdAdmin")
	@ResponseBody
	public String getMeshCentralRestResponseJSONTokenIDAdmin(HttpServletRequest request, HttpSession session,
				HttpServletResponse response) throws URISyntaxException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnsupportedEncodingException, URISyntaxException{
			String telantName = (String) session.getAttribute("TELANTNAME");
			Map<String, String> params = getParamsMap(request);
			String adminTokenId = params.get("adminTokenId");
	        ResponseEntity<String> responseEntity = null;
	        RestTemplate restTemplate = Util.restTemplateInstance();
	        String meshNodeIdUrl = getSettingKeyValue(telantName, MESH_NODE_ID_VALUE);
	        String meshCentralTokenIdValue = getSettingKeyValue(telantName, MESH_TOKEN_ID_VALUE);
	        StringBuilder url = new StringBuilder();
	        url.append(meshNodeIdUrl)
	        .append("/getToken/")
	        .append(meshCentralTokenIdValue).append("/").append(adminTokenId);
	        URI uri = new URI(url.toString());
			HttpHeaders httpHeader = Util.createHeaders("MeshCentral", "<MESH_PASSWORD>");
			httpHeader.add("contentType", "application/json");
			HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeader);
			responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
			return responseEntity.getBody();
			}
	
	@GetMapping("getMeshcentralTokenIdViwer")
	@ResponseBody
	public String getMeshCentralRestResponseJSONTokenIDviwer(HttpServletRequest request, HttpSession session,
				HttpServletResponse response) throws URISyntaxException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnsupportedEncodingException, URISyntaxException{
			String telantName = (String) session.getAttribute("TELANTNAME");
			Map<String, String> params = getParamsMap(request);
			String viewerTokenId = params.get("viewerTokenId");
	        ResponseEntity<String> responseEntity = null;
	        RestTemplate restTemplate = Util.restTemplateInstance();
	        String meshNodeIdUrl = getSettingKeyValue(telantName, MESH_NODE_ID_VALUE);
	        String meshCentralTokenIdValue = getSettingKeyValue(telantName, MESH_TOKEN_ID_VALUE);
	        StringBuilder url = new StringBuilder();
	        url.append(meshNodeIdUrl)
	        .append("/getToken/")
	        .append(meshCentralTokenIdValue).append("/").append(viewerTokenId);
	        URI uri = new URI(url.toString());
			HttpHeaders httpHeader = Util.createHeaders("MeshCentral", "<MESH_PASSWORD>");
			httpHeader.add("contentType", "application/json");
			HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeader);
			responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
			return responseEntity.getBody();
			}
		
	private String getSettingKeyValue(String telantName,String settingKeyValue) {
	    	 String settingValue = "";
	    	 try {
	    		 try(Connection conn = new connection().getConnection(telantName)) { 
	 	       	String query1 = "select settingvalue from configsettings where settingkey = ?";
	 	       try (PreparedStatement preparedStatement = conn.prepareStatement(query1)) {
	 	    	   preparedStatement.setString(1, settingKeyValue);
	 	    	   try (ResultSet resultSet = preparedStatement.executeQuery()) {
	 		    	   if(resultSet.next()) {
	 		    		   settingValue = resultSet.getString("settingvalue");
	 		    	   }
	 	    	   }
	 	       }
	 		} 
				} catch (SQLException sQLException) {
					logger.error("In Sapphire.java(getSettingKeyValue) ***** "+ sQLException.getMessage(), sQLException);
				}
	    	 return settingValue; 
	     }	
	}
