package com.pririnia.login.servlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pririnia.security.encryption.UpgradeHandlingAES;
import com.pririnia.settingsutil.ConfigSettings;

import IMSPackage.connection;
import sapphire.reports.InventoryViewList;
import sapphire.reports.Sapphire;
import sapphire.reports.TimezoneUtils;
import sapphire.servicedesk.utils.GetUserData;

/**
 * The web UI's sign-in: POST username and password (and customer, the alias or database of a
 * customermaster row, when the install serves several; else the install's database ims). The active
 * user (UserStatus 0) of the tenant's userdetails is checked against its stored salted hash; then
 * the session gets what the screens read (TELANTNAME, CUSTOMER, login, LOGGEDUSERID, USER_TIMEZONE,
 * MYSQL_USER_TIMEZONE, LANGUAGE_UNICODE, the inventory grid's columns, the service desk's
 * allowedProjectList, DEFAULTUSERPROJECT and page sizes) and the tenant's configsettings and
 * sd_configsettings are loaded into ConfigSettings.configMap and sdConfigMap.
 * Success redirects to the inventory list, a refused sign-in answers 401.
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Log logger = LogFactory.getLog("teckno.log");

	@Override
	public void init() throws ServletException {
		Sapphire.applicationScope = getServletContext();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String userName = request.getParameter("username");
		String password = request.getParameter("password");
		String tenant = tenant(request.getParameter("customer"));
		String userId = null;
		if (tenant != null && userName != null && password != null) {
			try (Connection conn = new connection().getConnection(tenant);
					PreparedStatement pst = conn.prepareStatement("select UserID, Password from userdetails where userName = ? and UserStatus = 0")) {
				pst.setString(1, userName);
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next() && rs.getString(2) != null && rs.getString(2).equals(UpgradeHandlingAES.getHashedPassword(password, rs.getString(2)))) {
						userId = rs.getString(1);
						HttpSession oldSession = request.getSession(false);
						if (oldSession != null)
							oldSession.invalidate();
						HttpSession session = request.getSession(true);
						try {
							fillSession(session, conn, tenant, userName, userId);
						} catch (Exception e) {
							session.invalidate();
							throw e;
						}
					}
				}
			} catch (Exception e) {
				logger.error("LoginServlet.java :: " + e.getMessage(), e);
				userId = null;
			}
		}
		if (userId == null) {
			logger.info("Refused sign-in of " + userName + " from " + request.getRemoteAddr());
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid user name or password");
			return;
		}
		logger.info("Logged in UserName : " + userName);
		response.sendRedirect(request.getContextPath() + "/InventoryViewList");
	}

	/** The tenant's database: ims, or that of the customermaster row named; null for an unknown customer. */
	private static String tenant(String customer) {
		if (customer == null || customer.trim().isEmpty())
			return "ims";
		try (Connection conn = new connection().getConnection();
				PreparedStatement pst = conn.prepareStatement("select DBName from customermaster where AliasName = ? or DBName = ?")) {
			pst.setString(1, customer.trim());
			pst.setString(2, customer.trim());
			try (ResultSet rs = pst.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			logger.error("LoginServlet.java (tenant) :: " + e.getMessage());
			return null;
		}
	}

	private static void fillSession(HttpSession session, Connection conn, String tenant, String userName, String userId) throws Exception {
		Map<String, String> settings = new HashMap<>();
		try (PreparedStatement pst = conn.prepareStatement("select SettingKey, SettingValue from configsettings"); ResultSet rs = pst.executeQuery()) {
			while (rs.next())
				settings.put(rs.getString(1), rs.getString(2));
		}
		ConfigSettings.configMap.put(tenant, settings);
		Map<String, String> sdSettings = new HashMap<>();
		try (PreparedStatement pst = conn.prepareStatement("select SettingKey, ProjectID, SettingValue from sd_configsettings"); ResultSet rs = pst.executeQuery()) {
			while (rs.next())
				sdSettings.put(rs.getString(1) + "_" + rs.getString(2), rs.getString(3));
		}
		ConfigSettings.sdConfigMap.put(tenant, sdSettings);
		try (PreparedStatement pst = conn.prepareStatement("select @@global.time_zone"); ResultSet rs = pst.executeQuery()) {
			if (rs.next())
				TimezoneUtils.mySqlTimeZone = rs.getString(1);
		}
		session.setAttribute("TELANTNAME", tenant);
		session.setAttribute("CUSTOMER", tenant);
		session.setAttribute("login", userName);
		session.setAttribute("LOGGEDUSERID", userId);
		String userTimeZone = TimeZone.getDefault().getID();
		session.setAttribute("USER_TIMEZONE", userTimeZone);
		session.setAttribute("MYSQL_USER_TIMEZONE", Sapphire.getMySqlTimeZone(userTimeZone, conn, tenant));
		new Sapphire().setMultiLagunageInSession(tenant, userName, session, conn);
		// the inventory grid's columns (setColumnNames closes the connection it is given)
		new InventoryViewList().setColumnNames(session, new connection().getConnection(tenant));
		// the service desk's projects the user may open, and the one shown first
		Map<String, String> allowedProjects = new GetUserData().getAllowedProjects(userId, tenant);
		session.setAttribute("allowedProjectList", allowedProjects);
		int defaultProject = new GetUserData().getDefaultProject(userId, userName, tenant);
		if (defaultProject == 0 && !allowedProjects.isEmpty())
			defaultProject = Integer.parseInt(allowedProjects.keySet().iterator().next());
		session.setAttribute("DEFAULTUSERPROJECT", defaultProject + "");
		// list page sizes: the DEFAULT_PAGINATION_DISPLAY_COUNT setting (15 when unset or not above 0), the new UI's rounded to tens
		int paginationCount = 0;
		try {
			paginationCount = Integer.parseInt(settings.getOrDefault("DEFAULT_PAGINATION_DISPLAY_COUNT", "0").trim());
		} catch (NumberFormatException e) {
			paginationCount = 0;
		}
		if (paginationCount <= 0)
			paginationCount = 15;
		session.setAttribute("LISTINGPAGE_PAGINATION_COUNT", paginationCount + "");
		session.setAttribute("NEWUI_PAGINATION_COUNT", Math.round(paginationCount / 10f) * 10 + "");
	}
}
