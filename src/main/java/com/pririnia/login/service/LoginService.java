/*
 * Handles the server side of login for a multi-tenant application. It works out the tenant
 * (schema) for a request and builds the SAML and OAuth2 identity providers shown on the login
 * page. After authentication it fills the HTTP session with the user's data and picks the page the
 * user is sent to. It also runs forgot-password and unlock-account flows, checking PIN, secret
 * answer, captcha and one-time password before changing a local or LDAP account. Provider state
 * lives in the static maps metaDataProviders and customerMetaDataProviders, which loadmetaData
 * rebuilds and hands to the SAML metadata manager. Session setup runs in a fixed order:
 * setLoggedInUserSessionData stores DEFAULT_SERVICEDESK_HOMEPAGE, which setLoginSessionAttributes
 * and getRedirectionURL later split and pass to reDirectionPage.
 */
package com.pririnia.login.service;

import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;

import com.Ostermiller.util.Base64;
import com.blueconic.browscap.BrowsCapField;
import com.blueconic.browscap.Capabilities;
import com.blueconic.browscap.ParseException;
import com.blueconic.browscap.UserAgentParser;
import com.blueconic.browscap.UserAgentService;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivivik.ConfigSettingKeys;
import com.mivivik.dao.IConfigSettingDAO;
import com.mivivik.ims.model.CustomerMaster;
import com.mivivik.ims.model.Groupdetail;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.itsm.service.TicketOperationsService;
import com.mivivik.util.SapUtil;
import com.octo.captcha.service.CaptchaServiceException;
import com.pririnia.IdpModel;
import com.pririnia.SapphireConstatnts;
import com.pririnia.bsm.service.ProductHealthScheduler;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.itsm.mailrouting.model.UserDetails;
import com.pririnia.itsm.mailrouting.model.UserMgmtMaster;
import com.pririnia.license.License;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.ForgotPasswordDTO;
import com.pririnia.login.model.ForgotPasswordModel;
import com.pririnia.login.model.IdpIcon;
import com.pririnia.login.model.LoginModel;
import com.pririnia.login.model.OAuthConfig;
import com.pririnia.login.model.SAMLConfig;
import com.pririnia.login.model.UserCredentialsModel;
import com.pririnia.rest.jobprocessor.RabbitMQ;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.security.JKSKeyManager;
import com.pririnia.security.SapphireMetadataGenerator;
import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.security.oauth2.AuthorizationCodeAccessTokenProvider;
import com.pririnia.security.oauth2.GoogleAccessTokenConverter;
import com.pririnia.security.oauth2.GoogleRemoteTokenServices;
import com.pririnia.security.oauth2.Office365AuthorizationCodeAccessTokenProvider;
import com.pririnia.security.oauth2.Office365AuthorizationCodeResourceDetails;
import com.pririnia.security.oauth2.Office365RemoteTokenServices;
import com.pririnia.settingsutil.ConfigSettings;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.pririnia.tkd.dao.UserManagementDAO;
import com.pririnia.tkd.service.IDPProviderService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import multiLang.i18nLang;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.hibernate.SessionFactory;
import org.opensaml.saml2.metadata.EntitiesDescriptor;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.saml2.metadata.provider.ResourceBackedMetadataProvider;
import org.opensaml.util.resource.FilesystemResource;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.StaticBasicParserPool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.ldap.CommunicationException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestOperations;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.AccessTokenProvider;
import org.springframework.security.oauth2.client.token.AccessTokenProviderChain;
import org.springframework.security.oauth2.client.token.grant.code.AuthorizationCodeResourceDetails;
import org.springframework.security.oauth2.common.AuthenticationScheme;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.saml.metadata.CachingMetadataManager;
import org.springframework.security.saml.metadata.ExtendedMetadata;
import org.springframework.security.saml.metadata.ExtendedMetadataDelegate;
import org.springframework.security.saml.metadata.MetadataManager;
import org.springframework.security.saml.websso.ArtifactResolutionProfileImpl;
import org.springframework.security.saml.websso.SingleLogoutProfileImpl;
import org.springframework.security.saml.websso.WebSSOProfileConsumerImpl;
import org.springframework.security.saml.websso.WebSSOProfileImpl;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.util.matcher.IpAddressMatcher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.ServletContextAware;
import org.xnap.commons.i18n.I18nFactory;

import sapphire.performance.PerformanceViewDAO;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.servicedesk.utils.GetConfigurationData;
import sapphire.servicedesk.utils.GetLoginData;
import sapphire.servicedesk.utils.GetUserData;
import sapphire.servicedesk.utils.PopUpNotificationServlet;
import sapphire.servicedesk.utils.SapphireServicedeskUtils;
import sapphire.ui.CaptchaServiceSingleton;

/**
 * Service class for the login functionalities.
 */
@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {

	private static final long serialVersionUID = -6358398426043511574L;

	/**
	 * Static so that static helpers such as getLoginErrorMsg and getRemoteAddress can log through
	 * the same logger as the instance methods.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");

	@Autowired
	private LoginDAO loginDao;

	/**
	 * Source of plain JDBC connections. Every method that opens one closes it itself, through
	 * try-with-resources or a finally block, except where a caller passes its own connection in.
	 */
	@Autowired 
	private connection connection;

	/**
	 * Helper that prepares session data after login: queue timer, language, access modules,
	 * role-based systems and site lists.
	 */
	@Autowired 
	private Sapphire sapphire;

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * One converter instance is shared by every Google and Office 365 remote token service that
	 * loadmetaData builds.
	 */
	@Autowired
	@Qualifier("accessTokenConverter")
	private GoogleAccessTokenConverter accessTokenConverter;

	/**
	 * Sends, resends and validates one-time passwords, checks whitelisted subnets and sends
	 * change-password notifications.
	 */
	@Autowired
	private OTPService otpService;

	/**
	 * Passed to every OAuth2RestTemplate that loadmetaData builds, so all aliases share this
	 * client context.
	 */
	@Autowired
	@Qualifier("oauth2ClientContext")
	private OAuth2ClientContext oauth2ClientContext;

	/**
	 * Its keystore is reloaded from the WAR by refreshMetadata before the SAML metadata is
	 * reloaded.
	 */
	@Autowired
	JKSKeyManager jKSKeyManager;

	/**
	 * This profile and the five SAML profile beans below are only touched by setResponseSkew,
	 * which raises their allowed response skew to the largest clock skew of any enabled SAML
	 * profile.
	 */
	@Autowired
	SingleLogoutProfileImpl logoutProfile;

	@Autowired
	@Qualifier("hokWebSSOprofileConsumer")
	WebSSOProfileConsumerImpl hokWebSSOprofileConsumer;

	@Autowired
	@Qualifier("hokWebSSOProfile")
	WebSSOProfileConsumerImpl hokWebSSOProfile;

	@Autowired
	ArtifactResolutionProfileImpl artifactResolutionProfileImpl;

	@Autowired
	WebSSOProfileImpl webSSOprofile;

	@Autowired
	@Qualifier("webSSOprofileConsumer")
	WebSSOProfileConsumerImpl webSSOprofileConsumer;

	// Idp <Customer,Idp>
	public static Map<String, Map<String, IdpIcon>> metaDataProviders = new ConcurrentHashMap<>();
	// customer list of Idp <ims,Idp> 
	public static Map<String, List<MetadataProvider>> customerMetaDataProviders = new HashMap<>();

	/**
	 * Folder that holds SAML metadata files. It is filled on first use by
	 * getExtendedMetataDataDelegate as the WAR path plus WEB-INF/classes/metadata/ and then kept
	 * for the life of the class.
	 */
	private static String META_DATA_FILE_PATH = "";

	/**
	 * A single daemon timer shared by every ResourceBackedMetadataProvider for its refresh tasks,
	 * so building providers per tenant does not add a timer thread each time, and it never keeps
	 * the JVM alive on shutdown.
	 */
	private static final Timer METADATA_TIMER = new Timer("metadata-refresh", true);

	/**
	 * Provider chain set once in the first static block and attached to every OAuth2RestTemplate
	 * that loadmetaData builds.
	 */
	private static final AccessTokenProvider accessTokenProvider;

	/**
	 * Starting Section for default job parameter values
	 */

	public static final int JOB_PARAMID_HOSTNAME = 262;
	public static final int JOB_PARAMID_OPERATING_SYSTEM = 263;
	public static final int JOB_PARAMID_SSL_ENABLED = 265;
	public static final int JOB_PARAMID_PORT = 266;
	public static final int JOB_PARAMID_FILTER = 268;


	/**
	 * Hibernate Session Factory Object
	 */
	@Autowired
	private SessionFactory sessionFactory;
	
	/**
	 * Runs the native SQL and HQL queries for privileges, projects, assets, menus and home-page
	 * options during session setup.
	 */
	@Autowired
	private TicketOperationsDao ticketOperationsDao;

	
	/**
	 * Used by getRedirectionURL to check mandatory fields before a mobile state change.
	 */
	@Autowired
	private TicketOperationsService ticketOperationsService;


	/**
	 * User Data DAO Object
	 */
	@Autowired
	private UserDataDao userDataDao;

	/**
	 * Holds tenant-prefixed settings such as <tenant>_THIRD_PARTY_INTEGRATION; it is autowired and
	 * can also be replaced through setServletContext.
	 */
	@Autowired
	private ServletContext servletContext;


	/**
	 * DAO used only by the request-based changePasswordRequestProcess and
	 * unlockAccountRequestProcess overloads.
	 */
	@Autowired
	private UserManagementDAO userDAO;

	/**
	 * Looks up single settings such as OTP life time, OTP resend count and SINGLE_SIGNON_SETTING
	 * by key.
	 */
	@Autowired
	private IConfigSettingDAO configSettingDao;




	/**
	 * User-agent parser loaded in a static block. If that load fails it stays null and
	 * browserDetails builds it on first use.
	 */
	private static UserAgentParser parser=null;

	/**
	 * Resolves a login name with its domain details; callers keep the part before the separator.
	 */
	@Autowired
	private Sapphire1 sapphire1;

	/**
	 * Supplies the identity-provider icons for getPreLoginInfo and getidpMap.
	 */
	@Autowired
	IDPProviderService iDPProviderService;

	/**
	 * @param request                   This method will decide where to send users
	 *                                  after successful authentication.
	 */
	public String getLoginRedirectionPage(HttpServletRequest request) {

		// Default page returned when no other choice is made, including when an exception is
		// caught below before a redirect has been chosen.
		String returnPage = "ServiceDesk_Home";
		Connection conn = null;
		try {
			// The cast assumes the authenticated principal is a CustomAuthenticationUser; any
			// other type throws, is logged below and the default page is returned.
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			CustomAuthenticationUser customUser = (CustomAuthenticationUser) auth.getPrincipal();
			// Only a login with user name, password and database name present and error id 0
			// builds the session; anything else goes back to login_page.jsp.
			if (customUser.getUsername() != null && customUser.getPassword() != null
					&& customUser.getCustomerDBName() != null && customUser.getLoginErrorID() == 0) {

				// A login still waiting for its one-time password check goes to the failure page
				// with error id 15 before any session data is written;
				// successAuthenticationHandler sets this flag to false when it sends an OTP.
				if (customUser.isOtpValidate() == false) {
					return "redirect:loginFailed.do?loginErrorId=15";
				}

				// One connection is shared by every lookup below and closed in the finally block
				// whatever happens.
				conn = connection.getConnection();
				// getSession(true) creates a session if the request has none, so every attribute
				// below lands in a live session.
				HttpSession session = request.getSession(true);

				// create all instances
				GetLoginData getLoginData = new GetLoginData();
				UserMgmtCheck userMgmt = new UserMgmtCheck();
				GetUserData userData = new GetUserData();
				LoginModel loginModel = new LoginModel();

				// get all required parameters for setting session attributes
				String userName = customUser.getUsername();
				String password = customUser.getPassword();
				String customerDBName = customUser.getCustomerDBName();

				logger.info("Logged in UserName : " + userName);
				logger.info("User logged from IP Address : " + getRemoteAddress(request));

				// set CUSTOMER details in session
				if (session.getAttribute("CUSTOMER") != null) {
					session.removeAttribute("CUSTOMER");
				}
				session.setAttribute("CUSTOMER", customerDBName);

				// init Q-Timer
				sapphire.qtimer(customerDBName, request);

				// init of SESSION_SELECTEDPROJECT
				if (session.getAttribute("SESSION_SELECTEDPROJECT") != null) {
					// Any project selected in an earlier session is dropped and is not replaced
					// here.
					session.removeAttribute("SESSION_SELECTEDPROJECT");
				}

				// set userName details in session
				if (session.getAttribute("login") != null) {
					session.removeAttribute("login");
				}
				session.setAttribute("login", userName);

				// set password details in session
				if (session.getAttribute("ENCRYPTED_LOGINUSER_PASSWORD") != null) {
					session.removeAttribute("ENCRYPTED_LOGINUSER_PASSWORD");
				}
				session.setAttribute("ENCRYPTED_LOGINUSER_PASSWORD", password);

				// The install path carried by the principal wins; a null or blank one falls back
				// to the value sapphire.registryRead() returns.
				String consolePath = "";
				if (customUser.getSapphireInstallPath() != null
						&& customUser.getSapphireInstallPath().trim().length() != 0) {
					consolePath = customUser.getSapphireInstallPath();
				} else {
					consolePath = sapphire.registryRead();
				}

				if (session.getAttribute("FILE_PATH") != null) {
					session.removeAttribute("FILE_PATH");
				}
				session.setAttribute("FILE_PATH", consolePath);

				// set initial user time zone in session
				String userTimeZone = getLoginData.getuserTimeZone(conn, userName, customerDBName);
				// The user's time zone and its MySQL name are both kept in the session for later
				// date handling.
				if (session.getAttribute("USER_TIMEZONE") != null) {
					session.removeAttribute("USER_TIMEZONE");
				}
				session.setAttribute("USER_TIMEZONE", userTimeZone);
				if (session.getAttribute("MYSQL_USER_TIMEZONE") != null) {
					session.removeAttribute("MYSQL_USER_TIMEZONE");
				}
				session.setAttribute("MYSQL_USER_TIMEZONE",
						Sapphire.getMySqlTimeZone(userTimeZone, conn, customerDBName));

                // Fills loginModel with the user's id, full name, location, department and profile
                // picture, which the next session attributes read.
                loginDao.setLoggedinUserData(loginModel, userName, customerDBName, conn);

				// set logged in user details in session
				if (session.getAttribute("LOGGEDUSERID") != null) {
					session.removeAttribute("LOGGEDUSERID");
				}
				// The numeric user id is stored as a String; later code reads LOGGEDUSERID back
				// with a String cast.
				session.setAttribute("LOGGEDUSERID", loginModel.getUserID() + "");

				if (session.getAttribute("LOGGEDUSERFULLNAME") != null) {
					session.removeAttribute("LOGGEDUSERFULLNAME");
				}
				session.setAttribute("LOGGEDUSERFULLNAME", loginModel.getFullName());

				session.setAttribute("LOGGEDUSERLOCATION", loginModel.getLocationId());
				session.setAttribute("LOGGEDUSERDEPARTMENT", loginModel.getDepartmentId());

				// Runs before getSiteList below, which looks up the i18n object by the session's
				// LANGUAGE_UNICODE value.
				sapphire.setMultiLagunageInSession(customerDBName, userName, session, conn);

				// set user access modules in session
				sapphire.getAccessModules(customerDBName, userName, conn, session, loginModel.getUserID() + "");
				// Records this login for the user, then reads the stored login time back into
				// LAST_LOGIN_TIME.
				userMgmt.setLoginTime(loginModel.getUserID() + "", conn, customerDBName);

				Date lastLoginTime = userMgmt.getLoginTime(loginModel.getUserID() + "", conn, customerDBName);

				// set loggedin user last login details in session
				if (session.getAttribute("LAST_LOGIN_TIME") != null) {
					session.removeAttribute("LAST_LOGIN_TIME");
				}
				session.setAttribute("LAST_LOGIN_TIME", lastLoginTime);

				// set all permissions for logged in user
				sapphire.setRoleBasedSystems(loginModel.getUserID() + "", session, conn, customerDBName);

				// set all allowed projects in session
				Map allowedProjectList = userData.getAllowedProjects(conn, loginModel.getUserID() + "", customerDBName);
				// Keys of allowedProjectList are project ids as Strings; the code below parses one
				// of them when no default project is set.
				session.setAttribute("allowedProjectList", allowedProjectList);

				// set default project in session
				int defaultProjectID = userData.getDefaultProject(conn, loginModel.getUserID() + "", userName,
						customerDBName);

				// With no saved default project the first entry of allowedProjectList is used. The
				// counter only lets the first entry through, so at most one entry is read; e.g. a
				// first key "7" gives defaultProjectID 7. An empty map keeps 0.
				if (defaultProjectID == 0) {
					Set st = allowedProjectList.entrySet();
					Iterator itr = st.iterator();
					int i = 1;
					if (itr.hasNext()) {
						if (i == 1) {
							Map.Entry mp = (Map.Entry) itr.next();
							defaultProjectID = Integer.parseInt((String) mp.getKey());
						}
						i++;
					}
				}

				// DEFAULTUSERPROJECT and selectedProjectSlick both hold the chosen project id as a
				// String.
				if (session.getAttribute("DEFAULTUSERPROJECT") != null) {
					session.removeAttribute("DEFAULTUSERPROJECT");
				}
				session.setAttribute("DEFAULTUSERPROJECT", defaultProjectID + "");

				if (session.getAttribute("selectedProjectSlick") != null) {
					session.removeAttribute("selectedProjectSlick");
				}
				session.setAttribute("selectedProjectSlick", defaultProjectID + "");

				String projectShortName = userData.getProjectShortName(defaultProjectID, customerDBName);
				if (session.getAttribute("projectShortName") != null) {
					session.removeAttribute("projectShortName");
				}
				session.setAttribute("projectShortName", projectShortName);

				String projectName = userData.getProjectName(defaultProjectID, customerDBName);
				if (session.getAttribute("projectName") != null) {
					session.removeAttribute("projectName");
				}
				session.setAttribute("projectName", projectName);

				String profilePicture = loginModel.getProfilePicture();

				// The absolute path of "." ends in "/.", and dropping the last five characters
				// removes that plus a three-letter last folder; e.g. a working directory
				// /srv/app/bin gives /srv/app/bin/. and then /srv/app/.
				File fileTo = new File(".");
				String fileLocation = fileTo.getAbsolutePath().substring(0, fileTo.getAbsolutePath().length() - 5);

				// On a server install each tenant's uploads sit in a sub-folder named after the
				// customer database. A missing file falls back to the default placeholder image.
				File profileFile = new File(fileLocation + "/SapphireUploadFiles/"
						+ (Sapphire.isServer == true ? customerDBName + "/" : "") + profilePicture);
				if (!profileFile.exists()) {
					profilePicture = "img/UploadPhoto.png";
				}

				if (session.getAttribute("LOGGEDUSERID_USERID") != null) {
					session.removeAttribute("LOGGEDUSERID_USERID");
				}
				// URLEncoder turns spaces into "+", which is replaced by %20 so the name works in
				// a URL path; e.g. "my photo.png" becomes my%20photo.png.
				profilePicture = URLEncoder.encode(profilePicture, "UTF-8").replace("+", "%20");
				session.setAttribute("LOGGEDUSERID_USERID", profilePicture);

				//Get UserMobile Default View Settings
				int defaultView = userMgmt.getMoblieDefaultView(conn, customerDBName, loginModel.getUserID() + "");

				// set mobile widget
				session.setAttribute("MOBILEWIDGETS",
						userMgmt.getAccessWidgets(loginModel.getUserID(), customerDBName, conn));

				// moduleMap maps module ids to names as kept in the session; id 6 is treated below
				// as the Service Desk module.
				Map<Integer, String> moduleMap = (Map) session.getAttribute("moduleMap");

				// If the user's saved mobile default view is not one of the accessible modules,
				// the first module in the map's iteration order is used instead.
				if (moduleMap != null && !moduleMap.containsKey(defaultView)) {
					Map.Entry<Integer, String> entry = moduleMap.entrySet().iterator().next();
					defaultView = entry.getKey();
				}

				// set Service Desk only Flag in Session
				int isOnlyServiceDesk = 0;

				if (session.getAttribute("isOnlyServiceDesk") != null) {
					session.removeAttribute("isOnlyServiceDesk");
				}

				// Marks a user whose only module is 6, the Service Desk; with more modules the
				// attribute stays removed.
				if (moduleMap.size() == 1 && moduleMap.containsKey(6)) {
					session.setAttribute("isOnlyServiceDesk", "yes");
				}

				//To support multisite
				Map<String, String> siteMap = sapphire.getSiteList(customerDBName, loginModel.getUserID() + "", Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE")));

				// The site list and the default selected sites replace any values from an earlier
				// login.
				if(session.getAttribute("SITEMAPLIST") != null) {
					session.removeAttribute("SITEMAPLIST");
				}
				session.setAttribute("SITEMAPLIST", siteMap);
				if(session.getAttribute("SELECTEDSITES") != null) {
					session.removeAttribute("SELECTEDSITES");		
				}
				session.setAttribute("SELECTEDSITES", sapphire.getDefaultSelectedSite(loginModel.getUserID()+"", customerDBName));

				// The value is a CSS display setting; the site selector is hidden unless this is a
				// server install, where an empty value leaves it visible.
				String siteSelectionDisplay = "none;";

				if (Sapphire.isServer == true) {
					siteSelectionDisplay = "";
				}

				if(session.getAttribute("SITESELECTIONDISPLAY") != null) {
					session.removeAttribute("SITESELECTIONDISPLAY");
				}
				session.setAttribute("SITESELECTIONDISPLAY", siteSelectionDisplay);


				//if Service Desk module is available then set User Time Status, Tech work group, Theme list for this project
				if (moduleMap != null && moduleMap.containsKey(6)) {

					// userID is the String stored in LOGGEDUSERID above and is passed to every
					// role check below.
					String userID = (String) session.getAttribute("LOGGEDUSERID");

					int isSignedInOrOut = 0;
					String signInCheck = "";
					String signOutCheck = "checked";

					isSignedInOrOut = userData.getIsSignedInOrOut(conn, (String) session.getAttribute("LOGGEDUSERID"),
							customerDBName);

					// isSignedInOrOut 1 moves "checked" to signInCheck; any other value leaves it
					// on signOutCheck.
					if (isSignedInOrOut == 1) {
						signInCheck = "checked";
						signOutCheck = "";
					}

					session.setAttribute("signInCheck", signInCheck);
					session.setAttribute("signOutCheck", signOutCheck);

					//Getting User Theme List For Display as Popup in Header
					Map<Integer, String> themeList = new HashMap<>();
					// The empty map created just above is replaced at once by the theme list.
					themeList = new SapphireServicedeskUtils().getThemeList(conn,customerDBName);
					session.setAttribute("themeMap", themeList);

					//getting User selected Theme
					String userTheme = userData.getUserTheme(conn,customerDBName,(String) session.getAttribute("LOGGEDUSERID"));
					session.setAttribute("userTheme",userTheme); 

					// Only a Service Desk default view (6) runs the landing-page logic; any other
					// view goes to the mobile dashboard for that module id.
					if(defaultView == 6) {
						// A user set to land on the project screen goes there and skips the
						// configured landing page.
						int isProjectScreenLanding = new GetUserData().getUserSdHomeProject(conn, customerDBName, (String) session.getAttribute("LOGGEDUSERID"));

						if(isProjectScreenLanding == 1) {
							returnPage ="redirect:ProjectSelection.jsp";
						}else {

							// defaultLandingPage picks one of seven pages below; a value outside 1
							// to 7 keeps the plain ServiceDesk_Home default set at the start of
							// the method.
							int defaultLandingPage = new GetConfigurationData().getDefaultHomePage(conn, customerDBName, session);

							// set ifTechnician and All request


							int isTechician = userData.hasRoleAccessForProject(conn, userID, defaultProjectID + "",
									"Technician", customerDBName);
							// Role checks return 1 when the user holds that role in the default
							// project; each result is stored for the pages to read.
							session.setAttribute("isTechician", isTechician);

							// Permission 1 is stored as allRequestAccess; the separate
							// allRequestsAccess result below is what decides landing page 5.
							int allRequestRoleAccess = userData.getSDRolePermission(conn, userID, defaultProjectID + "",
									"1", customerDBName);
							session.setAttribute("allRequestAccess", allRequestRoleAccess);

							// set isSubmitter for logged in user
							int isSubmitter = userData.hasRoleAccessForProject(conn, userID, defaultProjectID + "",
										"Submitter",
									customerDBName);

							session.setAttribute("isSubmitter", isSubmitter);

							int allRequestsAccess = userData.getAllRequestsAccess(conn, userID, defaultProjectID + "",
									customerDBName, session);

							// set isAppMngr for logged in user
							int isAppManager = userData.hasRoleAccessForProject(conn, userID, defaultProjectID + "",
									"Approval Manager", customerDBName);

							session.setAttribute("isAppManager", isAppManager);

							// getSLAAccess works from the session only; its result decides whether
							// landing page 7, the SLA-violated list, is allowed.
							int isProjectTechnician = userData.getSLAAccess(session);

							int workGrouprequestsAccess = userData.getWorkGroupRequestsAccess(conn, userID,
									defaultProjectID + "", customerDBName, session);

							// Permission 9 decides whether landing page 3, the submit page, is
							// allowed.
							int submissionAccess = userData.getSDRolePermission(conn, userID, defaultProjectID + "",
									"9", customerDBName);
							session.setAttribute("submissionAccess", submissionAccess);

							// Per-tenant settings keyed by customer database name.
							Map<String, String> settingUtil = ConfigSettings.configMap.get(customerDBName);

							// SERVICEDESK_SELFSERVICE_MENU is a ||-separated list; e.g. "1||0||1"
							// gives a first element "1", which together with catalog enable 1
							// allows landing page 4, the quick-template list.
							String[] selfServiceMenu = settingUtil.get("SERVICEDESK_SELFSERVICE_MENU").split("\\|\\|");

							int serviceCatalogEnable = Integer
									.parseInt(settingUtil.get("SERVICEDESK_SERVICE_CATALOG_ENABLE"));

							// Pages that need a privilege fall back to ServiceDesk_Home with an
							// alertMessage when it is missing. ViewTickets, SubmitRequest and SLA
							// links carry the project id Base64 encoded while ServiceDesk_Home and
							// getQuickTemplate take it plain; e.g. project 12 is sent as MTI=.
							if (defaultLandingPage == 1) {
								returnPage ="redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID + "&pageType=1";
							} else if (defaultLandingPage == 2) {
								returnPage ="redirect:ViewTickets?myrequest=yes&ProjectID="
										+ Base64.encode(String.valueOf(defaultProjectID)) + "&pageType=3";
							} else if (defaultLandingPage == 3) {
								if (submissionAccess == 1) {
									returnPage ="redirect:SubmitRequest.jsp?selectedProject="
											+ Base64.encode(String.valueOf(defaultProjectID)) + "&pageType=2";

								} else {
									returnPage ="redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID
											+ "&pageType=1&alertMessage=You do not have submit privilege for this project";
								}
							} else if (defaultLandingPage == 4) {
								if (selfServiceMenu[0].equals("1") && serviceCatalogEnable == 1) {
									returnPage ="redirect:getQuickTemplate.do?quickType=categoryList&projectId="
											+ defaultProjectID;
								} else {
									returnPage ="redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID
											+ "&pageType=1&alertMessage=You do not have Quick Template privilege";
								}
							} else if (defaultLandingPage == 5) {
								if (allRequestsAccess == 1) {
									returnPage ="redirect:ViewTickets?allrequest=yes&ProjectID="
											+ Base64.encode(String.valueOf(defaultProjectID)) + "&pageType=4";
								} else {
									returnPage =  "redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID
											+ "&pageType=1&alertMessage=You do not have All Request privilege";
								}
							} else if (defaultLandingPage == 6) {
								if (workGrouprequestsAccess == 1) {
									returnPage =  "redirect:ViewTickets?myworkrequest=yes&ProjectID="
											+ Base64.encode(String.valueOf(defaultProjectID)) + "&pageType=5";
								} else {
									returnPage =  "redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID
											+ "&pageType=1&alertMessage=You do not have My Workgroup privilege";
								}
							} else if (defaultLandingPage == 7) {
								if (isProjectTechnician == 1) {
									returnPage =  "redirect:SLAViolatedTickets?slaViolated=yes&pageType=6&ProjectID="
											+ Base64.encode(String.valueOf(defaultProjectID));
								} else {
									returnPage =  "redirect:ServiceDesk_Home.jsp?selectedProject=" + defaultProjectID
											+ "&pageType=1&alertMessage=You do not have SLA Violated Requests privilege";
								}
							}
						}

					}else {
						// Service Desk users whose default view is another module go to the mobile
						// dashboard for that module.
						returnPage =  "redirect:sappMobileDashboard.jsp?moduleId="+defaultView;

					}

				} else { // if user have no servicedesk module then redirect to the mobile dashboard

					// Users without the Service Desk module always go to the mobile dashboard of
					// their default view.
					returnPage =  "redirect:sappMobileDashboard.jsp?moduleId="+defaultView;
				}

			}else {
				//if Username or password or dbname NULL or error happen redirect to login page
				returnPage = "redirect:login_page.jsp";
			}
		} catch (Exception ex) {
			// Errors are logged with the stack trace line by line, and whatever returnPage holds
			// at that point is returned.
			logger.error("LoginService.java :: (--Exception Caught--) occured in getLoginRedirectionPage " + ex.getMessage());
			for (StackTraceElement stackTrace : ex.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		}  finally {
			// Closes the shared connection whatever the outcome; a failure while closing is
			// ignored.
			try {
				if(conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
		return returnPage ;
	}

	/**
	 * To get customer's tenant name
	 * @param request
	 * @return
	 */

	public String getSchemaName(HttpServletRequest request) {
		// An empty result means no tenant could be found; getIdpModel, for one, then marks the
		// customer as invalid.
		String schema ="";
		Connection conn = null;
		try {
			conn =  connection.getConnection();
			// for core installations always get schema name from Connection
			if (SapphireConstatnts.INSTALLATION_TYPE == 0) {
				// INSTALLATION_TYPE is cached in a static field: while it is 0 the setting
				// SIMS_INSTALL_TYPE is read from the ims schema, with a missing or non-numeric
				// value giving 0, so later calls skip the lookup once it is set.
				SapphireConstatnts.INSTALLATION_TYPE = NumberUtils.toInt(loginDao.getSettingValue("SIMS_INSTALL_TYPE", "ims", conn), 0);
			}
			int installtype = SapphireConstatnts.INSTALLATION_TYPE;
			// For install types 1 and 2 the tenant is the catalog the JDBC connection is bound to,
			// returned at once when a database of that name exists.
			if (installtype == 1 || installtype == 2) {
				schema = conn.getCatalog();
				logger.debug("Current JDBC Connection Connected Catalog(DB) Name " + conn.getCatalog());
				if (validateSchema(schema, conn)) {
					return schema;
				} else {
					// When validation fails the catalog name is kept as a fallback, but a
					// host-name match below can still replace it.
					schema = conn.getCatalog();
				}
			}
			// Otherwise the tenant comes from the first label of the server name when it has at
			// least three labels and is not a dotted IPv4 address; e.g. tenant.host.domain gives
			// tenant, while host.domain gives nothing.
			String serverName = request.getServerName();
			logger.info("Requested Server IS  " + serverName);
			boolean isIP = validateIpAddress(serverName);
			if (!isIP) {
				String subHosts[] = serverName.split("\\.");
				if (subHosts.length > 2) {
					String tempSchemaName = subHosts[0];
					// check databse is available for schema name.
					if (validateSchema(tempSchemaName, conn)) {
						schema = tempSchemaName;
					}
				}
			}
		} catch (Exception ex) {
			logger.error("LoginService.java :: (--Exception Caught--) occured in getSchemaName " + ex.getMessage());
			for (StackTraceElement stackTrace : ex.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		} finally {
			// The connection opened here is always closed; a close failure is logged at debug
			// level only.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.debug("LoginService.java :: Exception caught while closing JDBC Connection " + e.getMessage(), e);
			}
		}
		return schema;
	}

	/**
	 * Validate Schema (Customer Database Name)
	 * @param schema
	 * @return
	 */
	public boolean validateSchema(String schema, Connection conn) {

		boolean schemaExists = false;
		// A null or blank name throws IllegalArgumentException rather than returning false, so
		// callers test for blank names first.
		if (schema != null && !schema.trim().isEmpty()) {
			boolean isOpenConn = false;
			// When no connection is passed one is opened here and closed in finally; a connection
			// from the caller is left open for the caller.
			if (conn == null) {
				conn = connection.getConnection();
				isOpenConn = true;
			}
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				// Scans every catalog the server reports and compares names ignoring case, so ACME
				// matches a database named acme.
				try (ResultSet rs = dmd.getCatalogs()) {
					while (rs.next()) {
						if (schema.equalsIgnoreCase(rs.getString(1))) {
							schemaExists = true;
							break;
						}
					}
				}

			} catch (Exception e) {
				// Metadata errors are logged at debug level and leave the result false.
				logger.debug("Exception caught while validating Schema " + e.getMessage(), e);
			} finally {
				try {
					if (isOpenConn && conn != null) {
						conn.close();
					}
				} catch (SQLException e) {}
			}
		} else {
			throw new IllegalArgumentException("Schema name can't be null or empty");
		}

		return schemaExists;
	}

	/**
	 * valiation for ip address
	 * @param ipAddress
	 * @return boolean true/false
	 */
	public boolean validateIpAddress(String ipAddress) {

		// Matches exactly four dot-separated decimal octets from 0 to 255, with optional leading
		// zeros; e.g. 010 passes as one octet, while 300 or 256 in any position fails, as do host
		// names and IPv6 forms.
		final String PATTERN = "^(" + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
				+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])" + ")$";
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(ipAddress);
		return matcher.matches();

	}

	/**
	 * @param request
	 * @param schema
	 * @return
	 */
	public Map<String, IdpIcon> getMetadataProviders(HttpServletRequest request, String schema) {
		Map<String, IdpIcon> map = null;
		// The connection is used only for the configuration count; loadmetaData opens its own.
		try (Connection conn = connection.getConnection();) {
			// Keys are lower-cased, so tenant names differing only in case share one entry. An
			// empty LinkedHashMap is registered first so that loadmetaData fills this same map
			// object in place.
			if (metaDataProviders.get(schema.toLowerCase()) == null) {
				Map<String, IdpIcon> tempMap = new LinkedHashMap<>();
				metaDataProviders.put(schema.toLowerCase(), tempMap);
			}
			map = metaDataProviders.get(schema.toLowerCase());
			// Metadata loads only when the tenant has identity-provider profiles and nothing is
			// cached yet, so a filled map is served from memory without a reload.
			if (isIdpConfigurationExists(schema, conn) && map.isEmpty()) {
				loadmetaData(request, schema);
			}
			// Read again after the load because loadmetaData refills the maps for this and every
			// other cached tenant.
			map = metaDataProviders.get(schema.toLowerCase());

		} catch (Exception e) {
			// On error the map read so far is returned, which is null when the failure happens
			// before the first lookup.
			logger.error("LoginService.java :: Exception caught getMetadataProviders " + e.getMessage(), e);
		}
		return map;
	}

	/**
	 * @param request    Load Metadata File and (Provider ID and Tenant Name)
	 * @param schemaName
	 */
	public void loadmetaData(HttpServletRequest request, String schemaName) {

		// Rebuilds the provider lists of every tenant in metaDataProviders, not only schemaName,
		// then hands the SAML metadata providers of all tenants to the shared metadata manager.
		try (Connection conn = connection.getConnection();) {

			schemaName = schemaName.toLowerCase();
			// The tenant's previous SAML provider list is emptied in place, so its old delegates
			// are not added to the manager again.
			List<MetadataProvider> metadatList = customerMetaDataProviders.get(schemaName);
			// create list
			if (metadatList == null) {
				metadatList = new ArrayList<>();
			} else {
				// Clear existing repository...
				metadatList.clear();
			}
			// These two maps collect the OAuth token services and rest templates of every tenant
			// visited below, keyed by alias, and are published under the requested tenant's name
			// at the end.
			Map<String, GoogleRemoteTokenServices> tokenServices = new HashMap<>();
			Map<String, OAuth2RestTemplate> restTemplate = new HashMap<>();
			//Tenant db allias and idp icon
			if (metaDataProviders.get(schemaName) == null) {
				Map<String, IdpIcon> tempMap = new LinkedHashMap<>();
				metaDataProviders.put(schemaName, tempMap);
			}
			String baseUrl = getBaseUrl(request, schemaName, conn);
			// for mobile app base url
			int lastindex = baseUrl.lastIndexOf("/");
			if (lastindex != -1) {
				String newstr = baseUrl.substring(0, lastindex);
				baseUrl = newstr + "/MobileApp";

			}
			// Locks on the MetadataManager class so two reloads do not interleave clearing the
			// icon maps and replacing the manager's provider list.
			synchronized (MetadataManager.class) {
				// Both beans are fetched from the application context on each reload; the manager
				// bean is the one named metadata.
				SapphireMetadataGenerator filter = (SapphireMetadataGenerator) this.applicationContext.getBean(SapphireMetadataGenerator.class);
				MetadataManager manager = (MetadataManager) applicationContext.getBean("metadata", CachingMetadataManager.class);
				// Every cached tenant is reloaded, its icon map cleared and refilled in place so
				// holders of the map object see the new icons.
				Iterator<?> iterator = metaDataProviders.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Map<String, IdpIcon>> setMap = (Map.Entry<String, Map<String, IdpIcon>>) iterator.next();
					Map<String, IdpIcon> customerProviders = setMap.getValue();
					if (!customerProviders.isEmpty()) {
						// Clear existing repository...
						customerProviders.clear();
					}
					// Enabled profile ids come back as one string; null or empty means the tenant
					// has no enabled identity providers and its icon map stays empty.
					String profileIds = loginDao.getEnabledIdpProfiles(setMap.getKey(), conn);
					if (profileIds != null && !profileIds.isEmpty()) {
						Map<String, SAMLConfig> samlMap = loginDao.getEnabledSAMLProfiles(setMap.getKey(), conn, profileIds);
						Iterator<?> iter = samlMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, SAMLConfig> mapEntry = (Map.Entry<String, SAMLConfig>) iter.next();
							// Each enabled SAML profile gets the base URL and a metadata delegate
							// built from its file; a profile whose delegate comes back null is
							// skipped.
							SAMLConfig config = mapEntry.getValue();
							config.setBaseUrl(baseUrl);
							ExtendedMetadataDelegate delegate = getExtendedMetataDataDelegate(config, customerProviders);
							if (delegate != null) {
								metadatList.add(delegate);
								// Both the IdP delegate and the service-provider metadata produced
								// by the generator are added, and the response skew is raised to
								// this profile's clock skew when that is larger.
								metadatList.add(filter.processMetadataInitialization(request, config));
								setResponseSkew(config.getClockSkew());
							}
						}

						Map<String, OAuthConfig> oAuthMap = loginDao.getEnabledOAuth2Profiles(setMap.getKey(), conn, profileIds);
						iter = oAuthMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, OAuthConfig> mapEntry = (Map.Entry<String, OAuthConfig>) iter.next();
							OAuthConfig oAuth = mapEntry.getValue();
							AuthorizationCodeResourceDetails oauth2Resource = null;
							// Profile type 2 uses the Google token and authorization endpoints;
							// every other type uses the Office 365 endpoints with the profile's
							// tenant id put in place of MACRO_TELNETID.
							if (oAuth.getProfileType()==2) {
								oauth2Resource = new com.pririnia.security.oauth2.AuthorizationCodeResourceDetails();
								oauth2Resource.setAccessTokenUri("https://accounts.google.com/o/oauth2/token");
								oauth2Resource.setUserAuthorizationUri("https://accounts.google.com/o/oauth2/auth?access_type=offline");
							} else { //for Office 365 OAuth 2.0
								oauth2Resource = new Office365AuthorizationCodeResourceDetails();
								oauth2Resource.setAccessTokenUri("https://login.microsoftonline.com/MACRO_TELNETID/oauth2/token".replace("MACRO_TELNETID", oAuth.getTelnetId()));
								oauth2Resource.setUserAuthorizationUri("https://login.microsoftonline.com/MACRO_TELNETID/oauth2/authorize".replace("MACRO_TELNETID", oAuth.getTelnetId()));
							}
							oauth2Resource.setClientId(oAuth.getClientId());
							// The client secret is stored Base64 encoded and decoded here; the
							// same decoded value is given to the token service below.
							oauth2Resource.setClientSecret(Base64.decode(oAuth.getClientSecret()));
							// The client id and secret go to the token endpoint as query
							// parameters, and the access token is sent to resources as form data.
							oauth2Resource.setClientAuthenticationScheme(AuthenticationScheme.query);
							oauth2Resource.setAuthenticationScheme(AuthenticationScheme.form);
							//Can change url based on the acutal in the environment
							oauth2Resource.setPreEstablishedRedirectUri(baseUrl + "/oAuth2/applicationLogin/alias/" + oAuth.getAlias());
							oauth2Resource.setUseCurrentUri(false);
							// Blank default scopes fall back per provider: type 3 gets email,
							// profile and offline_access, all others openid, email and profile. A
							// set value is split on commas without trimming, e.g. "openid,email"
							// gives two scopes.
							if(oAuth.getDefaultScopes().trim().isEmpty()) {
								if (oAuth.getProfileType()==3) {
									oauth2Resource.setScope(Arrays.asList("email", "profile", "offline_access"));
								} else { // For google
									oauth2Resource.setScope(Arrays.asList("openid", "email", "profile"));
								}
							} else {
								oauth2Resource.setScope(Arrays.asList(oAuth.getDefaultScopes().split(",")));
							}
							// Every alias gets its own rest template bound to the shared client
							// context, the shared provider chain and a request factory that uses
							// the JVM trust store.
							OAuth2RestTemplate rest = new OAuth2RestTemplate(oauth2Resource, oauth2ClientContext);
							rest.setAccessTokenProvider(accessTokenProvider);
							rest.setRequestFactory(getRequestFactory());
							
							// Google tokens are checked against Google's tokeninfo endpoint; other
							// types use Office365RemoteTokenServices pointed at the directory
							// endpoint for the profile's tenant.
							GoogleRemoteTokenServices token = null;
							if (oAuth.getProfileType()==2) { // For Google
								token = new GoogleRemoteTokenServices();
								token.setAccessTokenConverter(accessTokenConverter);
								token.setCheckTokenEndpointUrl("https://www.googleapis.com/oauth2/v1/tokeninfo");
								token.setAccessTokenConverter(accessTokenConverter);
							} else { // For Microsoft 365
								Office365RemoteTokenServices office365Token = new Office365RemoteTokenServices();
								office365Token.setAccessTokenConverter(accessTokenConverter);
								office365Token.setCheckTokenEndpointUrl("https://graph.windows.net/MACRO_TELNETID/me?api-version=1.6".replace("MACRO_TELNETID", oAuth.getTelnetId()));
								token = office365Token;
							}
							token.setClientId(oAuth.getClientId());
							token.setClientSecret(Base64.decode(oAuth.getClientSecret()));
							token.setRestTemplate(rest);
							tokenServices.put(oAuth.getAlias(), token);
							restTemplate.put(oAuth.getAlias(), rest);

							// The icon name microsoft is shown with the windows button style; the
							// IdpIcon still keeps the raw icon name as well.
							String btn=oAuth.getIcon();
							if(btn.equalsIgnoreCase("microsoft")) {
								btn= "windows";
							}
							// OAuth icons link to oAuth2/applicationLogin/alias/<alias> and are
							// keyed by alias in the tenant's map; the profile type is kept so
							// getIdpModel can tell Google (2) from type 3.
							IdpIcon icon = new IdpIcon("oAuth2/applicationLogin/alias/" + oAuth.getAlias(),oAuth.getIcon(),oAuth.getIconColor(), btn , oAuth.getDisplayName(), oAuth.getAlias());
							icon.setType(oAuth.getProfileType());
							customerProviders.put(oAuth.getAlias(), icon);
						}
					}
				}
				// With a null request the OAuth maps are built but not published to the servlet
				// context.
				if (request!=null) {
					schemaName = schemaName.toLowerCase();
					ServletContext servletContext = request.getServletContext();
					// Both attributes are replaced under <tenant>_OAUTH2TOKENSERVICES and
					// <tenant>_OAUTH2RESTTEMPLATES; revokeOAuth2Token reads the rest templates
					// back from there by alias.
					if (servletContext.getAttribute(schemaName + "_OAUTH2TOKENSERVICES")!=null) {
						servletContext.removeAttribute(schemaName + "_OAUTH2TOKENSERVICES");
						servletContext.removeAttribute(schemaName + "_OAUTH2RESTTEMPLATES");
					}
					servletContext.setAttribute(schemaName + "_OAUTH2TOKENSERVICES", tokenServices);
					servletContext.setAttribute(schemaName + "_OAUTH2RESTTEMPLATES", restTemplate);
				}

				//Maintain per Customer collection of Provider.
				customerMetaDataProviders.put(schemaName, metadatList);
				// The manager gets the union of every tenant's lists, so a reload for one tenant
				// keeps the SAML providers of the others registered before refreshMetadata
				// re-reads them all.
				List<MetadataProvider> allMetadataProviders = new ArrayList<MetadataProvider>();
				customerMetaDataProviders.entrySet().forEach(entrySet -> {
					allMetadataProviders.addAll(entrySet.getValue());
				});
				manager.setProviders(allMetadataProviders);
				manager.refreshMetadata();
			}
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so callers carry on with whatever the maps hold
			// at that point.
			logger.error(" In Catch of LoginService.java (loadmetaData) *** " + ex.getMessage());
			for (StackTraceElement trace : ex.getStackTrace()) {
				logger.error(" --- " + trace.toString());
			}
		}
	}

	/**
	 * @param schema
	 * @return
	 */
	public String getIdpDefaultAlias(String schema) {
		// Tenant-specific lookup; the no-argument overload further down logs errors and returns ""
		// instead.
		return loginDao.getIdpDefaultAlias(schema);
	}

	/**
	 * @param request
	 * @param model
	 */
	public void getIdpModel(HttpServletRequest request, IdpModel model) {
		try (Connection conn = connection.getConnection();) {
			String schema = "";
			// An explicit customerName parameter wins over the tenant derived from the request's
			// connection or host.
			if (request.getParameter("customerName") != null) {
				schema = request.getParameter("customerName");
			}
			if (schema.trim().isEmpty()) {
				schema = getSchemaName(request);
			}
			boolean isExists = false;
			// Blank names skip validateSchema, which would otherwise throw
			// IllegalArgumentException.
			if (!schema.trim().isEmpty()) {
				isExists = validateSchema(schema, conn);
			}
			if (isExists) {
				// settingUtil holds the tenant's cached settings; setAESPath makes sure the later
				// PIN and answer checks can find the tenant's AES file.
				Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
				setAESPath(schema);
				// Missing or non-numeric settings count as 0 through NumberUtils.toInt.
				int securityPin = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN"), 0);
				int securityQuestion = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION"), 0);
				int tfaForgotPassword = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0);
				int tfaUnlock = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0);
				int forgotPasswordEnabled = NumberUtils.toInt(settingUtil.get("PASSWORD_RESET_ENABLE"));
				// Forgot password is offered only if at least one check is on: PIN, security
				// question or mobile two-factor for password change. E.g. PASSWORD_RESET_ENABLE 1
				// with all three at 0 ends as 0.
				if (securityPin == 0 && securityQuestion == 0 && tfaForgotPassword == 0) {
					forgotPasswordEnabled = 0;
				}
				// A blank configured label falls back to the fixed text.
				if (forgotPasswordEnabled == 1) {
					String text = settingUtil.get("PASSWORD_RESET_TEXT");
					if (text == null || text.trim().isEmpty()) {
						text = "Forgot Password";
					}
					model.setForgotPasswordText(text);
				}
				model.setForgotPasswordEnabled(forgotPasswordEnabled);
				int userUnlockEnabled = NumberUtils.toInt(settingUtil.get("UNLOCK_AD_ACCOUNT"));
				// Unlock is offered only with PIN, security question or mobile two-factor for
				// unlock switched on, the same rule as forgot password.
				if (securityPin == 0 && securityQuestion == 0 && tfaUnlock == 0) {
					userUnlockEnabled = 0;
				}
				if (userUnlockEnabled == 1) {
					String text = settingUtil.get("UNLOCK_ACCOUNT_TEXT");
					if (text == null || text.trim().isEmpty()) {
						text = "Unlock Account";
					}

					model.setUserUnlockText(text);
				}
				model.setUserUnlockEnabled(userUnlockEnabled);

				// A tenant's first visit registers an empty map; either way metadata loads only
				// when that map is empty and the tenant schema has profiles.
				if (metaDataProviders.get(schema.toLowerCase()) == null) {
					metaDataProviders.put(schema.toLowerCase(),new LinkedHashMap<>());
					if (isIdpConfigurationExists(schema, conn)) {
						loadmetaData(request, schema);
					}
				}else{
					Map<String, IdpIcon> customerProviders = metaDataProviders.get(schema.toLowerCase());
					if (customerProviders.isEmpty() && isIdpConfigurationExists(schema, conn)) {
						loadmetaData(request, schema);
					}
				}
				List<IdpIcon> list = new LinkedList<IdpIcon>();

				Map<String, IdpIcon> customerProviders = metaDataProviders.get(schema.toLowerCase());

				Iterator<?> iterator = customerProviders.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, IdpIcon> mapEntry = (Map.Entry<String, IdpIcon>) iterator.next();
					IdpIcon icon = mapEntry.getValue();
					// Google OAuth (type 2) is not listed as an icon but sets googleAuth. Type 3
					// OAuth icons get ?customerName=<tenant> appended once; the change is made on
					// the cached icon, which is why the check stops a second append. SAML icons
					// are listed as they are.
					if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 2) {
						model.setGoogleAuth(true);
					} else if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 3){
						if (!icon.getIdpUrl().contains("?customerName=")) {
							icon.setIdpUrl(icon.getIdpUrl() + "?customerName=" + schema);
						}
						list.add(icon);
					} else {
						list.add(icon);
					}
				}

				// The tenant's default alias is used only when an icon exists for it: a Google
				// default sets googleDefault with an empty URL, any other sets the icon's URL as
				// the default.
				String defaultUrl = loginDao.getIdpDefaultAlias(schema);
				if (!defaultUrl.trim().isEmpty() && customerProviders.get(defaultUrl) != null) {
					IdpIcon icon = customerProviders.get(defaultUrl);
					if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 2) {
						model.setGoogleDefault(true);
						model.setDefaultUrl("");
					} else {
						model.setDefaultUrl(icon.getIdpUrl());
					}
				} else {
					model.setDefaultUrl("");
				}
				model.setIdpList(list);
				model.setValidCustomer(true);
				model.setSchemaName(schema);
			} else {
				// An unknown customer gets an invalid flag and an empty default URL, with no icon
				// list.
				model.setValidCustomer(false);
				model.setDefaultUrl("");
			}
		} catch (Exception ex) {
			logger.error(" In Catch of LoginService.java (loadmetaData) *** " + ex.getMessage());
			for (StackTraceElement trace : ex.getStackTrace()) {
				logger.error(" --- " + trace.toString());
			}
		}
	}

	private boolean isIdpConfigurationExists(String schema, Connection conn) {

		boolean isExists = false;
		// Counts profiles with TableID 38 in the tenant's imsprofilemaster table; any nonzero
		// count means identity providers are configured. The schema name is part of the SQL text
		// because a table qualifier cannot be a bound parameter.
		String query = "select count(ProfileID) from "+schema+".imsprofilemaster where TableID = 38";
		try (PreparedStatement pst = conn.prepareStatement(query)) {
			try (ResultSet rs = pst.executeQuery()) {
				if(rs.next() && rs.getInt(1)!=0) {
					isExists = true;
				}
			}
		} catch (SQLException se) {
			// SQL errors are logged and treated as no configuration.
			logger.error(" In Catch of LoginService.java (isIdpConfigurationExists) *** " + se.getMessage());
			for (StackTraceElement trace : se.getStackTrace()) {
				logger.error(" --- " + trace.toString());
			}
		}
		return isExists;
	}

	/**
	 * @param request
	 * @param schemaName
	 * @return
	 */
	public String getBaseUrl(HttpServletRequest request, String schemaName, Connection conn) {

		// SP_BASE_URL from tenant settings takes priority for host and path, while the scheme
		// always comes from the probe's isSSLEnabled flag, 0 giving http and anything else https.
		Map<String, String> settingUtil = ConfigSettings.configMap.get(schemaName);
		String baseUrl = settingUtil.get("SP_BASE_URL");
		//get probe details
		Map<String,String> map = LoginDAO.getProbeDetails(schemaName,conn);
		int isSSL = Integer.parseInt(map.get("isSSLEnabled"));
		StringBuilder builder = new StringBuilder();
		if (isSSL == 0) {
			builder.append("http://");
		} else {
			builder.append("https://");
		}
		if (baseUrl.trim().isEmpty()) {
			String ipAddress = map.get("hostName");
			int port = Integer.parseInt(map.get("port"));
			builder.append(ipAddress);
			if (port != 80 && port != 443) {
				builder.append(":").append(port);
			}
			builder.append(request.getContextPath());
			baseUrl = builder.toString();
		} else {
			builder.append(baseUrl);
			baseUrl = builder.toString();
		}
		return baseUrl;
	}

	/**
	 * @param saml
	 * @param metaDataProviders
	 * @return ExtendedMetadataDelegate
	 */
	private ExtendedMetadataDelegate getExtendedMetataDataDelegate(SAMLConfig saml, Map<String, IdpIcon> metaDataProviders) {
		ExtendedMetadataDelegate delegate = null;
		try {
			// The file name is the alias with spaces as underscores, an underscore, then the
			// federation metadata name, prefixed by the customer alias when set; e.g. customer
			// acme, alias My IdP and file fed.xml give acme_My_IdP_fed.xml.
			String fileName = saml.getAlias().replaceAll(" ", "_") + "_" + saml.getFederationMetadata();
			if (!saml.getCustomerAliasName().trim().isEmpty()) {
				fileName = saml.getCustomerAliasName().replace(" ", "_") + "_" + fileName;
			}
			// The shared XML parser pool bean is given to every metadata provider.
			StaticBasicParserPool parserPoll = (StaticBasicParserPool) applicationContext.getBean("parserPool",StaticBasicParserPool.class);
			// The folder is worked out once from the WAR path and reused for every later file.
			if (META_DATA_FILE_PATH.isEmpty()) {
				META_DATA_FILE_PATH = new Sapphire().getWARFilePath();
				META_DATA_FILE_PATH = META_DATA_FILE_PATH + "/WEB-INF/classes/metadata/";
			}
			// Setting up data
			FilesystemResource classPathResource = new FilesystemResource(META_DATA_FILE_PATH + fileName);
			// All providers share METADATA_TIMER for their background refresh tasks.
			Timer timer = METADATA_TIMER;
			ResourceBackedMetadataProvider resourceBack = new ResourceBackedMetadataProvider(timer, classPathResource);
			resourceBack.setParserPool(parserPoll);
			delegate = new ExtendedMetadataDelegate(resourceBack, getExtendedMetadata(saml));
			delegate.setMetadataTrustCheck(false);
			delegate.setMetadataTrustCheck(false);
			// initialize() loads and parses the file. Errors are caught below and logged, and the
			// return value is null only if they happen before the delegate is created.
			delegate.initialize();
			// The first entity ID found in the metadata becomes the idp parameter of the icon's
			// login URL.
			List<String> idpNames = parseProvider(delegate);
			// The URL alias drops spaces and is prefixed by the upper-cased customer alias, e.g.
			// customer acme and alias My IdP give ACMEMyIdP, unlike the underscore form used for
			// key names in getExtendedMetadata.
			String tempAlias = saml.getAlias().replace(" ", "");
			if(!saml.getCustomerAliasName().trim().isEmpty()) {
				tempAlias = saml.getCustomerAliasName().replace(" ", "").toUpperCase()+tempAlias;
			}
			// Keyed by the raw alias, so two profiles with the same alias in one tenant leave only
			// the later icon.
			metaDataProviders.put(saml.getAlias(), getIdpIcon(saml, idpNames.get(0), tempAlias));
		} catch (org.opensaml.util.resource.ResourceException ex) {
			logger.error("meta data file is not found");
			logger.debug("meta data file is not found  ", ex);
		} catch (MetadataProviderException ex) {
			logger.debug("meta data provider is not found  ", ex);
		}
		return delegate;
	}

	/**
	 * @param responseSkew Need to change to lesser number Response is not coming
	 *                     within the specified time, configuring more time to get
	 *                     response for that we can change
	 */
	public void setResponseSkew(int responseSkew) {
		// Only ever raises: each profile's skew becomes the larger of its current value and
		// responseSkew, so loading a profile with 60 after one with 300 leaves 300 on every
		// profile.
		if (logoutProfile.getResponseSkew() < responseSkew) {
			logoutProfile.setResponseSkew(responseSkew);
		}
		if (webSSOprofileConsumer.getResponseSkew() < responseSkew) {
			webSSOprofileConsumer.setResponseSkew(responseSkew);
		}
		if (hokWebSSOprofileConsumer.getResponseSkew() < responseSkew) {
			hokWebSSOprofileConsumer.setResponseSkew(responseSkew);
		}
		if (hokWebSSOProfile.getResponseSkew() < responseSkew) {
			hokWebSSOProfile.setResponseSkew(responseSkew);
		}
		if (artifactResolutionProfileImpl.getResponseSkew() < responseSkew) {
			artifactResolutionProfileImpl.setResponseSkew(responseSkew);
		}
		if (webSSOprofile.getResponseSkew() < responseSkew) {
			webSSOprofile.setResponseSkew(responseSkew);
		}
	}

	/**
	 * @param saml
	 */
	private ExtendedMetadata getExtendedMetadata(SAMLConfig saml) {

		// Key alias uses underscores: customer acme and alias My IdP give acme_My_IdP, the name of
		// the signing and encryption key.
		String tempAlias = saml.getAlias().replace(" ", "_");
		if (!saml.getCustomerAliasName().trim().isEmpty()) {
			tempAlias = saml.getCustomerAliasName().replace(" ", "_") + "_" + tempAlias;
		}
		ExtendedMetadata metadata = new ExtendedMetadata();
		// ValidateSign 1 names the same key for both signing and encryption; any other value
		// leaves the defaults.
		if (saml.getValidateSign() == 1) {
			// passing signagture key which we used to sign saml request
			metadata.setSigningKey(tempAlias);
			// passing enctyption key which is used sign saml request
			metadata.setEncryptionKey(tempAlias);
		}
		// AutnReqSign 0 turns off signed logout requests and responses; any other value requires
		// both.
		if (saml.getAutnReqSign() == 0) {
			metadata.setRequireLogoutRequestSigned(false);
			metadata.setRequireLogoutResponseSigned(false);
		} else {
			metadata.setRequireLogoutRequestSigned(true);
			metadata.setRequireLogoutResponseSigned(true);
		}
		return metadata;
	}

	/**
	 * @param provider
	 * @return
	 * @throws MetadataProviderException <br>
	 *                                   Add supported aliases to result list
	 * 
	 */
	public List<String> parseProvider(MetadataProvider provider) throws MetadataProviderException {
		// Collects entity IDs from a single EntityDescriptor or, walking recursively, from every
		// nested EntitiesDescriptor; any other root type yields an empty list.
		List<String> result = new LinkedList<String>();
		XMLObject object = provider.getMetadata();
		// Add supported aliases for EntityDescriptor
		if (object instanceof EntityDescriptor) {
			addDescriptor(result, (EntityDescriptor) object);
			// Add supported aliases for EntitiesDescriptor
		} else if (object instanceof EntitiesDescriptor) {
			addDescriptors(result, (EntitiesDescriptor) object);
		}
		return result;
	}

	/**
	 * @param result
	 * @param descriptor
	 * @throws MetadataProviderException <br>
	 *                                   Parse entity ID and add to the result list
	 * 
	 */
	private void addDescriptor(List<String> result, EntityDescriptor descriptor) throws MetadataProviderException {
		String entityID = descriptor.getEntityID();
		logger.debug("Found metadata EntityDescriptor with ID " + entityID);

		result.add(entityID);

	}

	/**
	 * @param result
	 * @param descriptors
	 * @throws MetadataProviderException <br>
	 *                                   /Parse child EntityDescriptors and add to the
	 *                                   result list
	 */
	private void addDescriptors(List<String> result, EntitiesDescriptor descriptors) throws MetadataProviderException {
		logger.debug("Found metadata EntitiesDescriptor with ID " + descriptors.getID());

		// Parse child EntitiesDescriptors
		if (descriptors.getEntitiesDescriptors() != null) {
			for (EntitiesDescriptor descriptor : descriptors.getEntitiesDescriptors()) {
				addDescriptors(result, descriptor);
			}
		}

		// Parse child EntityDescriptors
		if (descriptors.getEntityDescriptors() != null) {
			for (EntityDescriptor descriptor : descriptors.getEntityDescriptors()) {
				addDescriptor(result, descriptor);
			}
		}

	}

	/**
	 * @param request
	 * @param schema  reload metadata once for accepting new url and jks path
	 */
	public void refreshMetadata(HttpServletRequest request, String schema) {
		try {
			// A missing or blank tenant name falls back to the ims schema.
			if (schema == null || schema.trim().isEmpty()) {
				schema = "ims";
			}
			// The keystore is reloaded from WEB-INF/classes/security under the WAR path before the
			// metadata, so the delegates built next use the reloaded keys.
			String path = new Sapphire().getWARFilePath();
			path = path + "/WEB-INF/classes/security/IMSKeystore.jks";
			FileSystemResource classPathResource = new FileSystemResource(path);
			jKSKeyManager.reloadKeyStore(classPathResource, "<keystore-password>");
			loadmetaData(request, schema);

		} catch (Exception e) {
			logger.error(" In Catch of LoginService.java (refreshMetadata) *** " + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" --- " + trace.toString());
			}
		}
	}

	/**
	 * @param saml
	 * @param idpId
	 * @param tempAlias
	 * @return
	 */
	private IdpIcon getIdpIcon(SAMLConfig saml, String idpId, String tempAlias) {
        String alias = saml.getAlias();
        alias = alias.replace(" ", "");
        // The login URL is relative to the context, e.g. saml/login/alias/ACMEMyIdP?idp=<entity
        // id>, using the alias built by the caller.
        String url = "saml/login/alias/"+tempAlias+"?idp=" + idpId;        
        // The icon name microsoft is shown with the windows button style, as for OAuth icons.
        String btn=saml.getIcon();
		if(btn.equalsIgnoreCase("microsoft")) {
			btn= "windows";
		}
        IdpIcon icon = new IdpIcon(url,saml.getIcon(),saml.getIconColor(),btn, saml.getDisplayName(),saml.getAlias());
        return icon;
	}




	/**
	 * @param schema
	 * @return
	 */
	public static String getLoginErrorMsg(String schema) {

		// Static variant for callers without the bean: it opens its own connection and reads
		// USER_LOGIN_ERROR_MSG from the tenant schema. A null or blank value gives the default
		// text; an exception returns an empty string.
		String errMsg = "";
		String query = "Select SettingValue from "+schema+".configsettings where SettingKEY = ?";
		try (Connection conn = new connection().getConnection();
				PreparedStatement pst = conn.prepareStatement(query)) {
			pst.setString(1, "USER_LOGIN_ERROR_MSG");
			try(ResultSet rs = pst.executeQuery()){
				if(rs.next()) {
					errMsg = rs.getString(1);
				}
			}
			if(errMsg == null || errMsg.trim().equals("")) {
				errMsg = "Authentication failed. Please login again.";
			}
		}catch(Exception e) {
			logger.error(" LoginService :: (--Exception Caught--) occured getLoginErrorMsg",e);
		}
		return errMsg;
	}

	/**
	 * @param schema
	 * @param session
	 */
	public void checkThirdPartyEnabled(String schema, HttpSession session) {
		try(Connection conn = connection.getConnection()) {
			// Copies THIRD_PARTY_INTEGRATION from the tenant settings into the session, using "0"
			// for an unknown tenant or a blank value.
			Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
			String value = "";
			if(settingUtil != null) {
				value = settingUtil.get("THIRD_PARTY_INTEGRATION");
			}
			if(value == null || value.trim().isEmpty()) {
				value = "0";
			}
			if (session.getAttribute("THIRD_PARTY_INTEGRATION") != null) {
				session.removeAttribute("THIRD_PARTY_INTEGRATION");
			}
			session.setAttribute("THIRD_PARTY_INTEGRATION", value);
		} catch (SQLException e) {
			logger.error("MobileApp :: while checking third party integration exception caught ", e);
		}
	}

	/**
	 * @param userName
	 * @param schema
	 * @return
	 */
	public String getUserFullName(String userName, String schema) {
		return loginDao.getUserFullName(userName, schema);
	}

	/**
	 * @param schema
	 * @return
	 */
	public int getSecurityStatusForChangeUnlock(String schema) {
		int status = 0;//no option
		//1 Change Password
		//2 Unlock Account
		//3 Both options
		if (NumberUtils.toInt(loginDao.getSettingValue("ENABLE_SECURITYPIN", schema)) == 0
				&& NumberUtils.toInt(loginDao.getSettingValue("ENABLE_SECURITY_QUESTION", schema)) == 0) {

			// Reached only when both PIN and security question are off; the two mobile two-factor
			// settings then pick the code, e.g. change 1 and unlock 1 give 3. If PIN or question
			// is on the result stays 0.
			int twoFactorAuthChangePassword = NumberUtils.toInt(loginDao.getSettingValue("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE", schema));
			int twoFactorAuthUnlockAccount = NumberUtils.toInt(loginDao.getSettingValue("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE", schema));

			if (twoFactorAuthChangePassword == 1 && twoFactorAuthUnlockAccount == 0) {
				status = 1;
			}
			if (twoFactorAuthChangePassword == 0 && twoFactorAuthUnlockAccount == 1) {
				status = 2;
			}
			if (twoFactorAuthChangePassword == 1 && twoFactorAuthUnlockAccount == 1) {
				status = 3;
			}
		}
		return status;
	}

	/**
	 * @param type
	 * @param schema
	 * @param session
	 * @return
	 */
	public ForgotPasswordDTO getForgotPasswordDetails(int type, String schema, HttpSession session) {

		ForgotPasswordDTO dto = new ForgotPasswordDTO();
		try (Connection conn = connection.getConnection();) {
			Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
			// Copies the tenant's captcha, PIN, question, PIN length and password-strength
			// settings into the DTO; missing or non-numeric values read as 0.
			dto.setCaptcha(NumberUtils.toInt(settingUtil.get("ENABLE_CAPTCHA")));
			// 0 for Change Password, otherwise Unlock Account
			dto.setPageType(type);
			dto.setPinEnabled(NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN")));
			dto.setQuestionEnabled(NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION")));
			dto.setSecurityPinMaxLength(NumberUtils.toInt(settingUtil.get("MAXSIZE_OF_SECRETPIN")));
			dto.setSecurityPinMinLength(NumberUtils.toInt(settingUtil.get("MINSIZE_OF_SECRETPIN")));
			dto.setPasswordStrength(NumberUtils.toInt(settingUtil.get("ENABLE_PASSWORD_STRENGTH_DISPLAY")));

			// Resend count defaults to 1 when the setting is missing or not a number.
			dto.setMaxOTPResendCount(NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_RESEND_COUNT"), 1));
			if(type == 0) {
				// The two-factor flag comes from the change-password setting for type 0 and from
				// the unlock setting for any other type.
				dto.setTwoFactorAuthentication(NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0));
			} else {
				dto.setTwoFactorAuthentication(NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0));
			}

			// Questions are read over the open connection; the password policy is written into the
			// DTO by the DAO from the schema name alone.
			dto.setQuestionMap(loginDao.getQuestions(schema, conn));
			loginDao.getPasswordPolicy(schema, dto);
			// OTP life time in minutes is kept in the session rather than in the DTO.
			session.setAttribute("maxOTPLifeTimeMins", NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_MAX_LIFE_TIME")));

		} catch (SQLException e) {
			logger.error("MobileApp :: while getting forgot password details exception caught :: " + e.getMessage(), e);
		}
		return dto;
	}

	/**
	 * @param request
	 * @param schema
	 */
	public void setPreLoginInfo(HttpServletRequest request, String schema) {

		// If the tenant has no settings map, the first get below throws inside the try and is
		// logged, leaving no request attributes set.
		Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
		try {
			// The four flags stay 0 for missing or blank values and become 0 through
			// NumberUtils.toInt for non-numbers.
			int secretPinEnabled = 0;
			int securityQuestionEnabled = 0;
			int passwordResetTFAEnabled = 0;
			int unlockAccountTFAEnabled = 0;
			String value = settingUtil.get("ENABLE_SECURITYPIN");
			if (value != null && !value.trim().isEmpty()) {
				secretPinEnabled = NumberUtils.toInt(value);
			} else {
				secretPinEnabled = 0;
			}

			value = settingUtil.get("ENABLE_SECURITY_QUESTION");
			if (value != null && !value.trim().isEmpty()) {
				securityQuestionEnabled = NumberUtils.toInt(value);
			} else {
				securityQuestionEnabled = 0;
			}

			value = settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE");
			if (value != null && !value.trim().isEmpty()) {
				passwordResetTFAEnabled = NumberUtils.toInt(value);
			} else {
				passwordResetTFAEnabled = 0;
			}

			value = settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE");
			if (value != null && !value.trim().isEmpty()) {
				unlockAccountTFAEnabled = NumberUtils.toInt(value);
			} else {
				unlockAccountTFAEnabled = 0;
			}

			// PASSWORD_RESET_ENABLE is forced to "0" when missing or when PIN, question and mobile
			// password two-factor are all off; otherwise the raw value passes through, and only
			// exactly "1" adds the label.
			value = settingUtil.get("PASSWORD_RESET_ENABLE");
			if (value != null && !value.trim().isEmpty()) {
				if (secretPinEnabled == 0 && securityQuestionEnabled == 0 && passwordResetTFAEnabled == 0) {
					value = "0";
				}
			} else {
				value = "0";
			}
			request.setAttribute("PASSWORD_RESET_ENABLE", value);
			if (value.equals("1")) {
				value = settingUtil.get("PASSWORD_RESET_TEXT");
				if (value == null || value.trim().isEmpty()) {
					value = "Forgot Password";
				}
				request.setAttribute("PASSWORD_RESET_TEXT", value);
			}

			// UNLOCK_AD_ACCOUNT follows the same rule using the mobile unlock two-factor flag.
			value = settingUtil.get("UNLOCK_AD_ACCOUNT");
			if (value != null && !value.trim().isEmpty()) {
				if (secretPinEnabled == 0 && securityQuestionEnabled == 0 && unlockAccountTFAEnabled == 0) {
					value = "0";
				}
			} else {
				value = "0";
			}
			request.setAttribute("UNLOCK_AD_ACCOUNT", value);
			if (value.equals("1")) {
				value = settingUtil.get("UNLOCK_ACCOUNT_TEXT");
				if (value == null || value.trim().isEmpty()) {
					value = "Unlock Account";
				}
				request.setAttribute("UNLOCK_ACCOUNT_TEXT", value);
			}
		} catch (Exception e) {
			logger.error("MobileApp :: while getting PreLoginInfo exception caught :: " + e.getMessage(), e);
		}
	}

	/**
	 * @param schema
	 * @param userName
	 * @param pin              vadtate enterd security PIN with user's security PIN
	 * @return
	 */
	public boolean validatePin(String schema, String userName, String pin) {
		boolean valid = false;
		// The entered PIN is encrypted with the tenant's AES file and compared with the stored
		// cipher text, so matching relies on the same input always encrypting the same way;
		// aesPathMap must already hold the tenant, as setAESPath ensures.
		pin = EncryptionUtil.encrypt(Sapphire.aesPathMap.get(schema.toLowerCase()), pin);
		String dbPin = loginDao.getSecurityPin(userName, schema);
		valid = pin.equals(dbPin);
		return valid;
	}

	/**
	 * Validate captcha Response
	 * @param sessionId
	 * @param value
	 * @return
	 */

	public boolean validateCaptcha(String sessionId, String value) {

		boolean isResponseCorrect = false;
		try {
			// Returns false when the captcha service throws, e.g. for an id it does not know.
			isResponseCorrect = CaptchaServiceSingleton.getInstance().validateResponseForID(sessionId, value);
		} catch (CaptchaServiceException e) {
			logger.debug("MobileApp :: while getting validateCaptcha exception caught :: " + e.getMessage(), e);
		}
		return isResponseCorrect;
	}

	/**
	 * @param schema
	 * @param userName
	 * @param password
	 * @param pageType
	 * @param ipAddress
	 * @param request                   This method is used to manage user
	 *                                  Operations Like Forgot Password and Unlock
	 *                                  Account
	 */
	public String userOperations(String schema, String userName, String password,int pageType,String ipAddress,HttpServletRequest request) {

		String message ="";
		try (Connection conn = connection.getConnection();) {
			// User id 0 means the name is unknown, and nothing else is checked.
			int userId = loginDao.getUserId(schema, userName, conn);//valid user name
			if(userId == 0) {
				message = "Wrong user name.";
			}else {

				// PIN, question id and answer come straight from request parameters, not from the
				// method arguments.
				String pin = request.getParameter("pin");//for validation of security PIN
				String questionId = request.getParameter("questionId");//user selected question's id
				String ans = request.getParameter("answer");//user provided answer for question

				Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
				// Security question defaults to 0 when missing; the PIN setting also reads as 0
				// when missing or not numeric.
				int securityQuestion = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION"), 0);
				int securityPin = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN"));
				boolean isValidPin = false;


				int tfaForgotPassword = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0);
				int tfaUnlock = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0);

				// With no PIN, no question and neither mobile two-factor option, the operation is
				// refused before any check.
				if (securityPin == 0 && securityQuestion == 0 && tfaForgotPassword == 0 && tfaUnlock == 0) {
					return "Security details not configured, this time action not allowed";
				}

				// A disabled PIN counts as valid; an enabled one must match the stored PIN.
				if(securityPin == 0) {
					isValidPin = true;
				}else if(validatePin(schema,userName,pin)){//validate security pin with existing pin
					isValidPin = true;
				}

				if (!isValidPin) {
					message = "Invalid Pin";
				} else {

					// With questions enabled a wrong answer returns at once, before any account is
					// changed.
					if (securityQuestion == 1) {
						if (!validateUserQuestion(schema, userName, questionId, ans)) {
							message = "Invalid Secret Answer";
							return message;
						}
					}

					// Domain id 0 marks a local account updated in the database; any other id is
					// an AD account changed through LDAP or the connector. pageType 0 changes the
					// password and 1 unlocks; other values leave the message empty.
					int domainId = loginDao.getUserDomainId(schema, userId, conn);
					if(domainId == 0){// non-domain users
						if (pageType == 0) {//Change Password

							message = loginDao.updateUserPassword(schema, userId, userName, ipAddress, password,
									"---", 0, conn);

						} else if(pageType == 1) {//Unlock Account

							message = loginDao.updateLoginFailedAttemptCount(schema, userId, userName, ipAddress,
									"---", 3, conn);

						}
					}else{//AD Users
						if(pageType == 0) {//Change Password
							message = changePasswordRequestProcess(ipAddress, userId, userName, password, schema, conn);

						} else if(pageType == 1) {//Unlock Account
							message = unlockAccountRequestProcess(ipAddress, userId, userName, schema, conn);
						}
					}
					//2 Factor Authentication
					if(pageType == 0 && message.equalsIgnoreCase("Password is reset successfully.")) {
						otpService.changePasswordNotification(userId, schema);
					}
				}
			}
		} catch (Exception e) {
			logger.error("MobileApp :: while getting userOperations exception caught :: " + e.getMessage(), e);
		}
		return message;
	}

	/**
	 * @param schema
	 * @param userName
	 * @param questionId
	 * @param ans               validate user entered answer
	 * @return
	 */
	public boolean validateUserQuestion(String schema, String userName, String questionId, String ans) {
		boolean valid = false;
		try {
			String dbAns = loginDao.getUserQuestionAns(schema, userName, questionId);
			if(dbAns != null && !dbAns.trim().isEmpty()) {

				dbAns = EncryptionUtil.decrypt(Sapphire.aesPathMap.get(schema.toLowerCase()), dbAns);
				valid = dbAns.equals(ans);
			}
		} catch (Exception e) {
			logger.error("MobileApp :: while getting validateUserQuestion exception caught :: " + e.getMessage(), e);
		}
		return valid;
	}

	/**
	 * @param size
	 * @return generate numeric OTP of the given length for Unlock Account and Forgot Password
	 */
	public static String genarateOTP(int size) {

		StringBuilder generatedToken = new StringBuilder();
		try {
			// SHA1PRNG is requested by name; a JVM without it turns the checked exception into an
			// unchecked RuntimeException.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// first digit is never zero
			for (int i = 0; i < size; ++i) {
				// Only the first digit is redrawn on 0, so the code keeps its full length when
				// read as a number; e.g. size 6 yields 100000 to 999999. Later digits can be 0,
				// and size 0 or less gives an empty string.
				int otp = 0;
				do {
					otp = random.nextInt(10);
				} while(otp == 0 && generatedToken.length() == 0);
				generatedToken.append(otp);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException();
		}
		return generatedToken.toString();
	}

	/**
	 * @param schema
	 * @return get maximum number of time OTP can resend
	 */
	public int getOTPMaxResendCount(String schema) {
		int maxOTPResendCount = 1;
		try (Connection conn = connection.getConnection();) {
			Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
			// Defaults to 1 when the setting is missing or not numeric; the same default as
			// getForgotPasswordDetails.
			maxOTPResendCount = NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_RESEND_COUNT"), 1);
		} catch (SQLException e) {
			logger.error("MobileApp :: while getting getOTPMaxResendCount exception caught :: " + e.getMessage(), e);
		}
		return maxOTPResendCount;
	}

	/**
	 * @param userName
	 * @param schema
	 * @param json
	 */
	public void getLDAPServerPasswordPolicy(String userName, String schema, JSONObject json) {
		try (Connection conn = connection.getConnection();) {
			int userId = loginDao.getUserId(schema, userName, conn);
			String str = loginDao.getLDAPServerPasswordPolicy(userId, schema, conn);
			// The DAO joins three fields with a separator: AD flag, minimum length and complexity.
			// Fewer than three fields sets all three JSON values to 0.
			String[] resultArray = str.split("\\|\\|5ePaRaT0R\\|\\|");
			if(resultArray.length >= 3) {
				json.put("isADUser", NumberUtils.toInt(resultArray[0]));
				json.put("passMinLength", NumberUtils.toInt(resultArray[1]));
				json.put("passComplexity", NumberUtils.toInt(resultArray[2]));
			}else {
				json.put("isADUser", 0);
				json.put("passMinLength", 0);
				json.put("passComplexity", 0);
			}

		} catch (SQLException e) {
			logger.error("MobileApp :: while getting getLDAPServerPasswordPolicy exception caught :: " + e.getMessage(), e);
		}
	}

	/**
	 * @param loggedInIP
	 * @param userId
	 * @param userName
	 * @param newPassword
	 * @param schema
	 * @param conn
	 * @return
	 */
	public String changePasswordRequestProcess(String loggedInIP, int userId, String userName, String newPassword,
			String schema, Connection conn) {
		// Returned as is if anything below throws.
		String statusResult = "Error while processing";
		try {

			UserCredentialsModel userModel = new UserCredentialsModel();
			userModel.setUserLoogedInIP(loggedInIP);
			userModel.setUserID(userId);
			userModel.setUserName(userName);
			userModel.setLoggedinUser(userName);
			userModel.setCustDatabaseName(schema);

			// The DAO fills the model with LDAP server, domain, customer and collector details.
			// Collector type 0 changes the password over LDAP from here; any other type goes
			// through the on-prem connector.
			loginDao.setUserCredentialsModelData(userModel);

			if (!newPassword.trim().isEmpty()) {
				// Operation type "0" marks a password change for executeCloudConnectorCall and
				// updateLoginAtteptFailedCount.
				userModel.setLdapOperationType("0");
				if (userModel.getCollectorType() == 0) {
					// For LDAP the password is AES-encrypted into the model and decrypted again in
					// changeUserPasswordUsingLdap just before it is encoded for the directory.
					newPassword = EncryptionUtil.encrypt(Sapphire.aesPathMap.get(schema.toLowerCase()), newPassword); //encrypt password
					userModel.setNewPassword(newPassword);
					statusResult = changeUserPasswordUsingLdap(userModel, conn,schema);
				} else { //For OnPrem Connector

					// For the connector it is Base64 encoded instead; any reply other than the
					// success text becomes a generic failure.
					newPassword = Base64.encode(newPassword);
					userModel.setNewPassword(newPassword);
					statusResult = executeCloudConnectorCall(userModel, conn);
					if (!statusResult.trim().equalsIgnoreCase("Password is reset successfully.")) {
						statusResult = "Password reset failed.";
					}
				}
			} else {
				// A blank new password is refused without contacting any server.
				statusResult = "Password reset failed.";
			}

		} catch (Exception e) {
			logger.error("Exception in LoginService.java changePasswordRequestProcess() method " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		} 
		return statusResult;
	}

	/**
	 * @param loggedInIP
	 * @param userId
	 * @param userName
	 * @param schema
	 * @param conn
	 * @return
	 */
	public String unlockAccountRequestProcess(String loggedInIP, int userId, String userName, String schema, Connection conn) {
		String statusResult = "Error while processing";
		try {

			UserCredentialsModel userModel = new UserCredentialsModel();
			userModel.setUserLoogedInIP(loggedInIP);
			userModel.setUserName(userName);
			userModel.setUserID(userId);
			userModel.setLoggedinUser(userName);
			userModel.setCustDatabaseName(schema);

			loginDao.setUserCredentialsModelData(userModel);
			// Operation type "1" marks an unlock; on the connector path any reply other than the
			// unlock success text becomes a generic failure.
			userModel.setLdapOperationType("1");
			if (userModel.getCollectorType() == 0) {
				statusResult = unlockADUserAccountUsingLdap(userModel, conn,schema);
			} else { //For OnPrem Connector

				statusResult = executeCloudConnectorCall(userModel, conn);
				if (!statusResult.trim().equalsIgnoreCase("Account is Unlocked successfully.")) {
					statusResult = "Account unlock failed.";
				}
			}

		} catch (Exception e) {
			logger.error("Exception in LoginService.java unlockAccountRequestProcess() method " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		} 
		return statusResult;
	}

	/**
	 * @param userModel
	 * @param conn
	 * @return
	 */
	public String executeLDAPCommandLineCall(UserCredentialsModel userModel, Connection conn) {

		String statusResult = "";
		StringBuilder userCommand = new StringBuilder();
		try {

			//build the LDAP client command line from user model data
			if (userModel.getLdapOperationType().equals("0")) {
				// Builds a quoted command line for the LDAP client in the install path: mode "1"
				// passes server, credentials, domain, base DN, password port, new password and
				// customer id; the other branch passes mode "4", then 1, domain id, the same
				// server details, account port and user name.
				userCommand.append("\"").append(userModel.getServerInstallPath()).append("SIMS_LDAPClient.exe")
				.append("\"").append(" ")
				.append("\"1\"").append(" ")
				.append("\"").append(userModel.getLdapServerIpAddress()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerUserName()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerPassword()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerDomainName()).append("\"").append(" ")
				.append("\"").append(userModel.getBaseDomainName()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerPasswordPort()).append("\"").append(" ")
				.append("\"").append(userModel.getNewPassword()).append("\"").append(" ")
				.append("\"").append(userModel.getCustomerID()).append("\"");
			} else {
				userCommand.append("\"").append(userModel.getServerInstallPath()).append("SIMS_LDAPClient.exe")
				.append("\"").append(" ")
				.append("\"4\"").append(" ")
				.append("1").append(" ")
				.append("\"").append(userModel.getDomainID()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerIpAddress()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerUserName()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerPassword()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerDomainName()).append("\"").append(" ")
				.append("\"").append(userModel.getBaseDomainName()).append("\"").append(" ")
				.append("\"").append(userModel.getLdapServerAccountPort()).append("\"").append(" ")
				.append("\"").append(userModel.getUserName()).append("\"").append(" ")
				.append("\"").append(userModel.getCustomerID()).append("\"");
			}
			userModel.setLdapCommandName(userCommand.toString());
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(userModel.getLdapCommandName());
			String line = "";
			try (InputStream inputSt = proc.getInputStream()) {
				try (InputStreamReader inputStr = new InputStreamReader(inputSt)) {
					try (BufferedReader bufferR = new BufferedReader(inputStr)) {
						// Only the last output line is kept, trimmed, as the result.
						while ((line = bufferR.readLine()) != null) {
							statusResult = line.trim();
						}
					}
				}
				// The process is destroyed once its output has been read to the end.
				proc.destroy();
			}
			// "$$" in the output stands for spaces, e.g. Password$$is$$reset$$successfully.
			// becomes the text updateLoginAtteptFailedCount compares against.
			statusResult = statusResult.replace("$$", " ");
			statusResult = updateLoginAtteptFailedCount(userModel,statusResult,conn);
		} catch (Exception e) {
			// Any error, including a failure to start the process, gives the generic message.
			statusResult = "Error while processing";
			logger.error("Exception In LoginService.java (executeLDAPCommandLineCall method) *** " + e.getMessage());
		}
		return statusResult;
	}

	/**
	 * @param userModel
	 * @param conn
	 * @return
	 */
	public String unlockADUserAccountUsingLdap(UserCredentialsModel userModel, Connection conn, String schema)
	{
		String statusResult = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("schema", schema);
			// Connection details for the LDAP template come from the DAO; only the account port is
			// set, the password port left empty.
			loginDao.setLdapContextSourceDetails(jObj, userModel, conn);
			jObj.put("adPasswordPort", "");
			jObj.put("adAccountPort", userModel.getLdapServerAccountPort());
			LdapTemplate ldapTemplate = loginDao.getLdapTemplate(jObj);
			// Writing 0 to the lockoutTime attribute clears the account lockout on the directory
			// entry.
			Attribute lockoutTimeAttribute = new BasicAttribute("lockoutTime", "0");
			ModificationItem passwordMofificationAttribute = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, lockoutTimeAttribute);
			String userBaseDn = userModel.getBaseDomainName();
			// The DN is cut just before its first DC= component and the comma before it, giving a
			// name relative to the template's base; e.g. CN=user1,OU=Staff,DC=corp,DC=local
			// becomes CN=user1,OU=Staff.
			userBaseDn = userBaseDn.substring(0,userBaseDn.toUpperCase().indexOf("DC=")-1);
			ldapTemplate.modifyAttributes(userBaseDn,new ModificationItem[] { passwordMofificationAttribute });
			statusResult = "Account is Unlocked successfully.";
			// Success also resets the failed-login count through the DAO, whose message replaces
			// the local text.
			statusResult = updateLoginAtteptFailedCount(userModel,statusResult,conn);
			// Clears the password field on the model once the change is done.
			userModel.setNewPassword(null);
		} catch (Exception ex) {
			statusResult = "Unlocking the account Failed; Error Description: ";
			// CommunicationException is tested first because in Spring LDAP it is a subclass of
			// NamingException, which would otherwise match it.
			if(ex instanceof CommunicationException) {
				statusResult = statusResult+"The connection to the LDAP server failed.";
			}else if(ex instanceof NamingException) {
				statusResult = statusResult+"Bind to LDAP server failed(Unknown Username/Bad Password)";
			}else {
				statusResult = "Your account unlock failed.";
			}
			logger.error("Exception In LoginService.java (unlockADUserLdap method) *** " + ex.getMessage());
		}
		return statusResult;
	}

	private String encodePassword(String password)
	{
		// The unicodePwd attribute takes the password in double quotes as UTF-16LE bytes, so each
		// char is split into low byte then high byte; e.g. ab becomes 22 00 61 00 62 00 22 00 in
		// hex.
		String quotedPassword = "\"" + password + "\"";
		char[] unicodePwd = quotedPassword.toCharArray();
		byte[] pwdArray = new byte[unicodePwd.length * 2];
		for (int i = 0; i < unicodePwd.length; i++)
		{
			pwdArray[i * 2 + 1] = (byte) (unicodePwd[i] >>> 8);
			pwdArray[i * 2 + 0] = (byte) (unicodePwd[i] & 0xff);
		}
		return new String(pwdArray);
	}

	/**
	 * @param userModel
	 * @param conn
	 * @return
	 */
	public String changeUserPasswordUsingLdap(UserCredentialsModel userModel, Connection conn, String schema)
	{
		String statusResult = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("schema", schema);
			loginDao.setLdapContextSourceDetails(jObj, userModel, conn);
			// Only the password port is set here and the account port left empty, the reverse of
			// the unlock call.
			jObj.put("adPasswordPort", userModel.getLdapServerPasswordPort());
			jObj.put("adAccountPort", "");
			LdapTemplate ldapTemplate = loginDao.getLdapTemplate(jObj);
			// The encrypted password in the model is decrypted with the tenant's AES file and then
			// quoted and encoded for unicodePwd.
			Attribute passwordAttribute = new BasicAttribute("unicodePwd", encodePassword(
					EncryptionUtil.decrypt(Sapphire.aesPathMap.get(userModel.getCustDatabaseName().toLowerCase()), userModel.getNewPassword())));
			ModificationItem passwordMofificationAttribute = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordAttribute);
			String userBaseDn = userModel.getBaseDomainName();
			// The DN is trimmed before its first DC= component, as in the unlock call.
			userBaseDn = userBaseDn.substring(0,userBaseDn.toUpperCase().indexOf("DC=")-1);
			ldapTemplate.modifyAttributes(userBaseDn,new ModificationItem[] { passwordMofificationAttribute });
			statusResult = "Password is reset successfully.";
			userModel.setNewPassword(null);
		} catch (Exception ex) {
			statusResult = "Failed to reset the password; Error Description: ";
			// Same exception order as the unlock call: the connection failure subclass first, then
			// bind failures, then a generic message.
			if(ex instanceof CommunicationException) {
				statusResult = statusResult+"The SSL connection to the LDAP server failed.";
			}else if(ex instanceof NamingException) {
				statusResult = statusResult+"Bind to LDAP server failed(Unknown Username/Bad Password)";
			}else {
				statusResult = "Error while processing";
			}
			logger.error("Exception In LoginService.java (changeUserPasswordLdap method) *** " + ex.getMessage());
		}
		return statusResult;
	}

	/**
	 * @param userModel
	 * @param conn
	 * @return
	 */
	public String executeCloudConnectorCall(UserCredentialsModel userModel, Connection conn)
	{
		String statusResult = "";
		try {

			// Packs the model into a flat JSON object for the connector.
			ObjectNode jsonNode = JsonNodeFactory.instance.objectNode();
			jsonNode.put("userID", userModel.getUserID());
			jsonNode.put("userName", userModel.getUserName());
			jsonNode.put("oldPassword", userModel.getOldPassword());
			jsonNode.put("newPassword", userModel.getNewPassword());
			jsonNode.put("domainID", userModel.getDomainID());
			jsonNode.put("userStatus", userModel.getUserStatus());
			jsonNode.put("ouName", userModel.getOuName());
			jsonNode.put("serverName", userModel.getServerName());
			jsonNode.put("guid", userModel.getGuid());
			jsonNode.put("baseDomainName", userModel.getBaseDomainName());
			jsonNode.put("customerID", userModel.getCustomerID());
			jsonNode.put("collectorType", userModel.getCollectorType());
			jsonNode.put("collectorID", userModel.getCollectorID());
			jsonNode.put("jobName", userModel.getJobName());
			jsonNode.put("cloudConnectorName", userModel.getCloudConnectorName());
			jsonNode.put("ldapServerIpAddress", userModel.getLdapServerIpAddress());
			jsonNode.put("ldapServerUserName", userModel.getLdapServerUserName());

			// The LDAP server password is decrypted with the tenant's AES file and re-encoded as
			// Base64 before sending; the model's own field is overwritten with that form.
			userModel.setLdapServerPassword(Base64.encode(EncryptionUtil.decrypt(Sapphire.aesPathMap.get(userModel.getCustDatabaseName().toLowerCase()),
					userModel.getLdapServerPassword())));
			jsonNode.put("ldapServerPassword", userModel.getLdapServerPassword());
			jsonNode.put("ldapServerDomainName", userModel.getLdapServerDomainName());
			jsonNode.put("ldapServerPortNumber", userModel.getLdapServerPortNumber());
			jsonNode.put("ldapServerPasswordPort", userModel.getLdapServerPasswordPort());
			jsonNode.put("ldapServerAccountPort", userModel.getLdapServerAccountPort());

			String originalString = jsonNode.toString();
			// A prefix tells the connector the operation: adpasswordreset for type "0",
			// adaccountunlock for "1"; other types send the bare JSON.
			switch (userModel.getLdapOperationType())
			{
			case "0":
				originalString = "adpasswordreset$$SAPP$$" + jsonNode.toString();
				break;
			case "1":
				originalString = "adaccountunlock$$SAPP$$" + jsonNode.toString();
				break;
			default:
				break;
			}

			// The whole message is encrypted before it is queued.
			String encryptedString = SapphireConstatnts.encrypt(originalString, "<encryption-key>");
			// The queue name is the connector name plus the tenant, with the ims tenant using a
			// fixed suffix instead; the broker is on the local host.
			RabbitMQ obj = new RabbitMQ(userModel.getCloudConnectorName()+("ims".equalsIgnoreCase(userModel.getCustDatabaseName()) ? "MiviVik" :userModel.getCustDatabaseName()), "127.0.0.1");
			statusResult = obj.Sender(encryptedString);
			logger.debug("############## Cloud Connector Call Response ############# " + statusResult);
			// Sender's reply is the result text; a null reply becomes the generic error.
			if (statusResult == null)
			{
				statusResult = "Error while processing";
			}
			// Cleans the reply: "$$" becomes spaces and the LDAP:: marker is removed, e.g.
			// LDAP::Password$$is$$reset$$successfully. becomes Password is reset successfully.
			statusResult = statusResult.replace("$$", " ").trim();
			statusResult = statusResult.replace("LDAP::", " ").trim();
			statusResult = updateLoginAtteptFailedCount(userModel,statusResult,conn);
		} catch (Exception e) {
			statusResult = "Error while processing";
			logger.error("Exception In LoginService.java (executeCloudConnectorCall method) *** " + e.getMessage(), e);
		}
		return statusResult;
	}

	/**
	 * @param userModel
	 * @param statusResult
	 * @param conn
	 * @return
	 */
	public String updateLoginAtteptFailedCount(UserCredentialsModel userModel,String statusResult,Connection conn) {

		try {
			// For type "0" only the password success text triggers the DAO update with flag 2; for
			// any other type only the unlock success text triggers it with flag 1. The DAO's
			// return replaces the status, and other texts pass through unchanged.
			if(userModel.getLdapOperationType().equals("0")) {
				if(statusResult.trim().equalsIgnoreCase("Password is reset successfully.")) {
					statusResult = loginDao.updateLoginFailedAttemptCount(userModel.getCustDatabaseName(), userModel.getUserID(),
							userModel.getUserName(),userModel.getUserLoogedInIP(),userModel.getLdapServerIpAddress(), 2, conn);
				}
			}else if(statusResult.trim().equalsIgnoreCase("Account is Unlocked successfully.")) {
				statusResult = loginDao.updateLoginFailedAttemptCount(userModel.getCustDatabaseName(), userModel.getUserID(),
						userModel.getUserName(),userModel.getUserLoogedInIP(),userModel.getLdapServerIpAddress(), 1, conn);
			}
		} catch (Exception e) {
			statusResult = "Error while processing";
			logger.error("Exception In LoginService.java (updateLoginAtteptFailedCount method) *** " + e.getMessage());
		}
		return statusResult;
	}

	/**
	 * @param schema
	 * @return
	 */
	public String setAESPath(String schema) {

		String aespath = "";
		try {
			// Caches the AES properties path per lower-cased tenant; on a server install the file
			// name is prefixed with the tenant, e.g. acme_AES.properties. The return value is ""
			// when the path was already cached, so aesPathMap is the place to read it.
			if (!Sapphire.aesPathMap.containsKey(schema.toLowerCase())) {
				String warFilePath = loginDao.getCustmerWarFilePath(schema);
				aespath = warFilePath + "/WEB-INF/classes/com/pririnia/security/"
						+ (Sapphire.isServer == true ? schema + "_" : "") + "AES.properties";
				Sapphire.aesPathMap.put(schema.toLowerCase(), aespath);
			}

		} catch (Exception e) {
			logger.error("Exception In LoginService.java (setAESPath method) *** " + e.getMessage());
		}
		return aespath;
	}

	public void redirectToHomePage(ApplicationEventPublisher eventPublisher, AuthenticationSuccessHandler authSuccessHandler, Authentication authResult, HttpServletRequest request, HttpServletResponse response) {

		// Publishes the success event when a publisher is given, then lets the success handler
		// write the redirect; IO and servlet errors are only logged.
		try {
			//Publish Event
			if (eventPublisher != null) {
				eventPublisher.publishEvent(new AuthenticationSuccessEvent(authResult));
			}
			//Redirect to Home Page
			authSuccessHandler.onAuthenticationSuccess(request, response, authResult);

		} catch (IOException | ServletException e) {
			logger.error("Exception In LoginService.java (redirectToHomePage method) *** " + e.getMessage(), e);
		}
	}

	public boolean isValidCustomer(String customerDbName) {

		boolean flag = false;
		// Install types 1 and 2 accept any name without a query.
		if (SapphireConstatnts.INSTALLATION_TYPE == 1 || SapphireConstatnts.INSTALLATION_TYPE == 2) {
			return true;
		}
		try (Connection conn = new connection().getConnection()) {

			String query="select CustomerStatus from customermaster where AliasName=?";
			try (PreparedStatement pst = conn.prepareStatement(query)) {
				pst.setString(1, customerDbName);
				try (ResultSet rs = pst.executeQuery()) {
					if(rs.next()) {
						// Only a CustomerStatus of 0 counts as valid; an unknown alias or an SQL
						// error gives false.
						flag = rs.getInt("CustomerStatus")==0;
					}
				}
			}
		} catch (SQLException e) {
			logger.error(" TenantInterceptor Exception caught ::" + e.getMessage());
			logger.debug(e);
		}
		return flag;
	}

	/**
	 * @param userName
	 * @param schema
	 * @return
	 */
	public String getUserNameWithDomainDetails(String userName, String schema) {
		String userNameWithDomain = "";
		try (Connection conn = new connection().getConnection()) {

			// The helper returns name and domain joined by a separator and the part before it
			// replaces userName; a null name or an empty result returns the input unchanged.
			if(userName !=null) {
				userNameWithDomain = sapphire.getUserNameWithDomainDetails(conn,userName,"",schema);
				if(userNameWithDomain.length() != 0) {
					String temp1[] =userNameWithDomain.split("_5EP@R@T0R_");
					userName =temp1[0];
				}
			}
		} catch (SQLException e) {
			logger.error("Exception In LoginService.java (getUserNameWithDomainDetails method) *** " + e.getMessage(), e);
		}
		return userName;
	}

	public static String getMultiDomainUserLoginErrorMsg(String schema) {

		String errMsg = "";
		// Same pattern as the static getLoginErrorMsg, reading MULTI_DOMAIN_USER_MESSAGE with its
		// own default text.
		String query = "Select SettingValue from "+schema+".configsettings where SettingKEY = ?";
		try (Connection conn = new connection().getConnection();
				PreparedStatement pst = conn.prepareStatement(query)) {
			pst.setString(1, "MULTI_DOMAIN_USER_MESSAGE");
			try(ResultSet rs = pst.executeQuery()){
				if(rs.next()) {
					errMsg = rs.getString(1);
				}
			}
			if(errMsg == null || errMsg.trim().equals("")) {
				errMsg = "Incorrect username or password. Enter username in the format domain\\username or UPN and password and try again.";
			}
		}catch(Exception e) {
			logger.error(" LoginService :: (--Exception Caught--) occured getMultiDomainUserLoginErrorMsg",e);
		}
		return errMsg;
	}

	public static ClientHttpRequestFactory getRequestFactory() {
		try{
			// default JVM trust store and hostname verification
			SSLContext sslContext = SSLContexts.custom()
					.loadTrustMaterial((KeyStore) null, null)
					.build();
			// Each call builds a new HTTP client; it is called once per OAuth alias in
			// loadmetaData and twice in the static block. Returns null if the SSL context cannot
			// be built.
			SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();
			HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
			requestFactory.setHttpClient(httpClient);
			return requestFactory;
		}catch(NoSuchAlgorithmException | KeyStoreException | KeyManagementException ex){
			logger.error(ex, ex);
		}
		return null;
	}

	/**
	 * @param userName
	 * @param schema
	 * @return
	 */
	public String validateUserName(String userName, String schema) {
		return loginDao.validateUserName(userName, schema);
	}

	/**
	 * @param request
	 * @param schema
	 * @param userName
	 * @return
	 */
	public boolean checkPortalAccess(HttpServletRequest request, String schema,String userName)
	{
		// true means the request is refused: the log lines below report missing portal access in
		// exactly those cases.
		boolean access = false;
		Integer portalAccess = 0;

		try (Connection conn = new connection().getConnection();) {		

			HttpSession session = request.getSession();
			// If the session lacks the restriction flag, qtimer is run for the tenant before the
			// flag is read again.
			if (session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION") == null) {
				sapphire.qtimer(schema, request);
			}
			
			if (session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION") != null) {
				 portalAccess = (Integer)session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION");
			}
			// Restriction applies only when the flag is exactly 1 and the caller's address matches
			// none of the allowed entries; type 0 refuses everyone outside, other types refuse
			// only users whose additional field holds "1".
			if (portalAccess == 1) { // Restrict User Mobile Portal Access
				
				String remoteIp = LoginService.getRemoteAddress(request);
				// The type attribute is unboxed with an int cast, so it must be present whenever
				// the restriction flag is 1.
				int accessType = (int)session.getAttribute("USER_PORTAL_ACCESS_RESTRICTION_TYPE");
				boolean isValid = isValidSubNetRequest(remoteIp,session);
				if(!isValid)
				{
					if (accessType == 0) { // Restrict using System Defined IP Address
						access = true;
						logger.info(userName + " don't have portal access form requested IP Address ("+remoteIp+")");
					} else {

						String fieldName = (String) session.getAttribute("USER_ADDITIONAL_FIELD_NAME");
						String val =	loginDao.getAddtionalFiledValue(userName,fieldName,conn,schema);
						if ("1".equals(val)) {
							access = true;
							logger.info(userName + " don't have portal access form requested IP Address ("+remoteIp+")");
							
						}
					}
				}
			}
		} catch (SQLException se) {
			logger.error(" LoginService :: (--Exception Caught--) occured checkPortalAccess" + se.getMessage(), se);
		}
		return access;
	}

	/**
	 * @param request
	 * @return
	 */
	public static String getRemoteAddress(HttpServletRequest request) {

		String remoteAddress = request.getRemoteAddr();
		if (remoteAddress.equals("127.0.0.1")) {
			try {
				remoteAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException ex) {
				logger.warn("LoginService :: (--Exception Caught--) occured getRemoteAddress " + ex.getMessage(), ex);
			}
		}
		return remoteAddress;
	}
	
	/**
	 *  VALIDATE IP ADDRESS AND SUBNETMASK
	 * @param ipAddress
	 * @param session
	 * @return
	 */
	private boolean isValidSubNetRequest(String ipAddress,HttpSession session) {

		boolean flag = false;
		try {

			if (ipAddress == null || ipAddress.trim().isEmpty()) {
				return false;
			} 

			// SIMS_EXTERNAL_IP_ADDRESS is a comma list of CIDR ranges and single addresses. An
			// entry with a slash is matched as a range by IpAddressMatcher, others by exact text
			// ignoring case and outer spaces; a missing list matches nothing.
			String subNetMask = (String) session.getAttribute("SIMS_EXTERNAL_IP_ADDRESS");

			if(subNetMask != null) {

				String[] subNet = subNetMask.split(",");
				for (String s : subNet) {

					if (s.contains("/")) {
						IpAddressMatcher ipAddressMatch = new IpAddressMatcher(s.trim());
						if(ipAddressMatch.matches(ipAddress)){
							flag =true;
							break;
						}
					} else {
						if(ipAddress.trim().equalsIgnoreCase(s.trim())) {
							flag =true;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error("Exception occured while validating SubNetMask and IP Address " + e.getMessage(), e);
		}
		return flag;
	}
	
	
	static {
		// AccessTokenProviderChain asks its providers in order whether they support the resource
		// details; the one chain is shared by every OAuth2RestTemplate.
		AuthorizationCodeAccessTokenProvider provider1 = new AuthorizationCodeAccessTokenProvider();
		Office365AuthorizationCodeAccessTokenProvider provider2 = new Office365AuthorizationCodeAccessTokenProvider();

		provider1.setRequestFactory(getRequestFactory());
		provider2.setRequestFactory(getRequestFactory());

		accessTokenProvider = new AccessTokenProviderChain(Arrays.asList(provider1, provider2));
	}
	
	

	
	static {
		try
		{
			  // Loads the user-agent parser when the class loads; any failure is swallowed and
			  // leaves parser null for browserDetails to build later.
			  parser=new UserAgentService().loadParser(Arrays.asList(BrowsCapField.BROWSER,
	                    BrowsCapField.DEVICE_TYPE,
	                    BrowsCapField.PLATFORM,
	                    BrowsCapField.RENDERING_ENGINE_VERSION,
	                    BrowsCapField.RENDERING_ENGINE_NAME,
	                    BrowsCapField.PLATFORM_MAKER,
	                    BrowsCapField.RENDERING_ENGINE_MAKER,
	                    BrowsCapField.PLATFORM_DESCRIPTION));
	    }
		catch(Exception e)
		{
			
		}
	
	}
	

	
	
	@Transactional(readOnly=true)
	public Map<String, IdpIcon> getidpMap(HttpSession session, HttpServletRequest request) {
		

		// Delegates to the IdP provider service with the tenant stored in the session under
		// TELANTNAME.
		Map<String, IdpIcon> idpMap = iDPProviderService.getMetaDataProviders(request, (String) session.getAttribute("TELANTNAME"));
		return idpMap;

	}
	

	/**
	 * Getting Initial Values to the Model Object while loading the
	 * Login page
	 */

	@Transactional(readOnly = true)
	public LoginModel getPreLoginInfo(HttpSession session, HttpServletRequest request) {

		// Builds the login page model from tenant-prefixed servlet context attributes and global
		// settings; the tenant key is the session's TELANTNAME.
		String mivivikLoginHeader = "";

		int passwordResetEnable = 0;
		int unlockAdAccount = 0;
		// The two type fields always stay "0".
		String passwordResetEnableType = "0";
		String unlockAdAccountType = "0";
		String passwordResetDisaplyText = "";
		String unlockConfigText = "";
		int blockCopyrightMessage = 0;
		String mivivikLoginFooter = "";
		int loginPageDesignType = 0;
		int secretPinEnabled = 0;
		int securityQuestionEnabled = 0;
		int passwordResetTwoFactorAuthEnabled = 0;
		int unlockAccountTwoFactorAuthEnabled = 0;

		LoginModel modelObj = new LoginModel();

		try {
			String teantId = (String) session.getAttribute("TELANTNAME");

			mivivikLoginHeader = (String) servletContext.getAttribute(teantId + "_MIVIVIK_LOGIN_HEADER");

			// Missing or empty values fall back to 0; a non-numeric value throws and ends in the
			// catch with a partly filled model.
			String tempPasswordResetEnable = (String) servletContext.getAttribute(teantId + "_PASSWORD_RESET_ENABLE");
			if (tempPasswordResetEnable != null && !tempPasswordResetEnable.isEmpty()) {
				passwordResetEnable = Integer.parseInt(tempPasswordResetEnable);
			} else
				passwordResetEnable = 0;
			String tempUnlockAdAccount = (String) servletContext.getAttribute(teantId + "_UNLOCK_AD_ACCOUNT");
			if (tempUnlockAdAccount != null && !tempUnlockAdAccount.isEmpty()) {
				unlockAdAccount = Integer.parseInt(tempUnlockAdAccount);
			} else
				unlockAdAccount = 0;

			String tempLoginPageDesignType = (String) servletContext
					.getAttribute(teantId + "_LOGINPAGE_DESIGN_TYPE");
			if (tempLoginPageDesignType != null && !tempLoginPageDesignType.isEmpty()) {
				loginPageDesignType = Integer.parseInt(tempLoginPageDesignType);
			} else
				loginPageDesignType = 0;

			// Code to check if secret pin is enabled or not
			String tempSecretPinEnabled = SapUtil.getGLobalSettingValue("ENABLE_SECURITYPIN", sessionFactory);
			// PIN, security question and both two-factor flags come from global settings through
			// the session factory rather than from the servlet context.
			if (tempSecretPinEnabled != null && !tempSecretPinEnabled.isEmpty()) {
				secretPinEnabled = Integer.parseInt(tempSecretPinEnabled);
			} else
				secretPinEnabled = 0;

			// Code to check if security question is enabled or not
			String tempSecurityQuestionEnabled = SapUtil.getGLobalSettingValue("ENABLE_SECURITY_QUESTION",
					sessionFactory);
			if (tempSecurityQuestionEnabled != null && !tempSecurityQuestionEnabled.isEmpty()) {
				securityQuestionEnabled = Integer.parseInt(tempSecurityQuestionEnabled);
			} else
				securityQuestionEnabled = 0;

			// Code to check if two factor authentication is enabled for change
			// password or not
			String tempPasswordResetTwoFactorAuthEnabled = SapUtil
					.getGLobalSettingValue("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD", sessionFactory);
			if (tempPasswordResetTwoFactorAuthEnabled != null && !tempPasswordResetTwoFactorAuthEnabled.isEmpty()) {
				passwordResetTwoFactorAuthEnabled = Integer.parseInt(tempPasswordResetTwoFactorAuthEnabled);
			} else
				passwordResetTwoFactorAuthEnabled = 0;

			// Code to check if two factor authentication is enabled for unlock
			// account or not
			String tempUnlockAccountTwoFactorAuthEnabled = SapUtil
					.getGLobalSettingValue("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT", sessionFactory);
			if (tempUnlockAccountTwoFactorAuthEnabled != null && !tempUnlockAccountTwoFactorAuthEnabled.isEmpty()) {
				unlockAccountTwoFactorAuthEnabled = Integer.parseInt(tempUnlockAccountTwoFactorAuthEnabled);
			} else
				unlockAccountTwoFactorAuthEnabled = 0;

			// Password reset needs at least one check on: PIN, question or two-factor for change
			// password. The default label here is Change Password.
			if ((secretPinEnabled == 0) && (securityQuestionEnabled == 0) && (passwordResetTwoFactorAuthEnabled == 0))
				passwordResetEnable = 0;
			if (passwordResetEnable == 1) {
				passwordResetDisaplyText = (String) servletContext.getAttribute(teantId + "_PASSWORD_RESET_TEXT");
				if (passwordResetDisaplyText == null || passwordResetDisaplyText.trim().isEmpty())
					passwordResetDisaplyText = "Change Password";
			}

			// Unlock needs PIN, question or two-factor for unlock, with Unlock Account as the
			// default label.
			if ((secretPinEnabled == 0) && (securityQuestionEnabled == 0) && (unlockAccountTwoFactorAuthEnabled == 0))
				unlockAdAccount = 0;

			if (unlockAdAccount == 1) {
				unlockConfigText = (String) servletContext.getAttribute(teantId + "_UNLOCK_ACCOUNT_TEXT");
				if (unlockConfigText == null || unlockConfigText.isEmpty())
					unlockConfigText = "Unlock Account";

			}

			// BLOCK_COPYRIGHT_MESSAGE must be present and numeric; otherwise parseInt throws and
			// the rest of the model stays unset.
			blockCopyrightMessage = Integer
					.parseInt((String) servletContext.getAttribute(teantId + "_BLOCK_COPYRIGHT_MESSAGE"));

			mivivikLoginFooter = (String) servletContext.getAttribute(teantId + "_MIVIVIK_LOGIN_FOOTER");

			String requestContext = "";
			if (request.getServerPort() == 80 || request.getServerPort() == 443) {
				requestContext = request.getScheme() + "://" + request.getServerName() + request.getContextPath();
			} else {
				requestContext = request.getScheme() + "://" + request.getServerName() + ":"
						+ request.getServerPort() + request.getContextPath();
			}
			PopUpNotificationServlet.URL_DATA = requestContext;
			if (logger.isDebugEnabled()) {
				logger.debug("URL_DATA :::: " + requestContext);
			}

			
			modelObj.setMivivikLoginHeader(mivivikLoginHeader);
			modelObj.setPasswordResetEnable(passwordResetEnable);
			modelObj.setUnlockAdAccount(unlockAdAccount);

			modelObj.setPasswordResetEnableType(passwordResetEnableType);
			modelObj.setPasswordResetDisaplyText(passwordResetDisaplyText);
			modelObj.setUnlockAdAccountType(unlockAdAccountType);
			modelObj.setUnlockConfigText(unlockConfigText);

			modelObj.setBlockCopyrightMessage(blockCopyrightMessage);
			modelObj.setMivivikLoginFooter(mivivikLoginFooter);

			modelObj.setLoginPageDesign(loginPageDesignType);
			String thirdPartyIntegration = "0";
			// Copied to the session as is, null when the tenant has no such attribute.
			thirdPartyIntegration = (String) servletContext.getAttribute(teantId + "_THIRD_PARTY_INTEGRATION");
			session.setAttribute("THIRD_PARTY_INTEGRATION_VALUE", thirdPartyIntegration);
			String alias="";


			//To get All IDP Icons
							
               Map<String, IdpIcon> idpMap = iDPProviderService.getMetaDataProviders(request, (String) session.getAttribute("TELANTNAME"));
			
				// When any provider exists, the default alias turns the login page into a redirect
				// to that provider, unless the page is reporting a login error; the first
				// provider's display name is offered as idpName.
				if(!idpMap.isEmpty())
				{ 
					
					
				
					
				alias=getIdpDefaultAlias();
				
				
				  if (!alias.trim().isEmpty() &&idpMap.containsKey(alias) && request.getParameter("loginErrorID")==null)
				  {
					
					
					IdpIcon icon=idpMap.get(alias);
					
					modelObj.setLoginPage("redirect:"+icon.getIdpUrl());
				   				   
					 
				}
				  String idpName=(String) idpMap.keySet().toArray()[0];
				  

					
					IdpIcon icon=idpMap.get(idpName);
				  
					  request.setAttribute("idpName", icon.getDisplayName());
				  }

				
					         // The full provider map and its size go to the page for drawing the
					         // buttons.
					         request.setAttribute("idpProviders", idpMap);
				             request.setAttribute("ipdSize", idpMap.size());
					  
					         // After a failed login with a default provider the page shows an
					         // error block and uses ssoLogout: id 8 shows the internal-problem
					         // icon, 5 the admin icon, any other the expiry icon.
					         if(request.getParameter("loginErrorID")!=null && alias!=null && idpMap.containsKey(alias))
					         {
					        	 
					        	 int loginErrorID= NumberUtils.toInt(request.getParameter("loginErrorID"));
					        	 String errorIcon="expireTimeIco.png";
					        	 request.setAttribute("errorPage", "error");
					        	 String errorClass="";
					        	 modelObj.setLoginPage("ssoLogout");
					        	 if(loginErrorID==8)
					        	 {
					        		 
					        		 errorIcon="internalProblem.png";
					        		 errorClass="internalProbBlk";
					        	 }
					        	 else if(loginErrorID==5)
					        	 {
					        		 
					        		 errorIcon="admin.png";
					        		 errorClass="applnProbBlk";

					        	 }
					        	 
					        	 request.setAttribute("errorIcon", errorIcon);
					        	 request.setAttribute("errorClass", errorClass);
					        	 request.setAttribute("LOGIN_ERROR_ID", loginErrorID);
					        	 					        	 				        		 
					         }
		

		} catch (Exception ex) {
			logger.error(" LoginService :: (--Exception Caught--) occured in getPreLoginInfo " + ex.getMessage(), ex);
		}
		return modelObj;
	}






	/** 
	 * Below method is used to set the logged in user Session data.
	 */
	@Transactional
	public void setLoggedInUserSessionData(HttpSession session, HttpServletRequest request) {
		try {
			int isClassicOrStandardView = 0;	//0:ClassicUI, 1:NewUI
			
			if (session.getAttribute("SESSION_SELECTEDPROJECT") != null)
				session.removeAttribute("SESSION_SELECTEDPROJECT");
			// The principal gives the user id; everything else is loaded fresh through the DAO.
			CustomAuthenticationUser customUser = getCustomAuthenticationUser();
			int loggedInUserId = customUser.getUserId();
			String userFullName = "", email = "", cellNo = "", profilePicture = "";
			int locationId = 0, departmentId = 0;
			
			UserDetails loginUser = loginDao.getUserDetails(loggedInUserId);
			Set<UserMgmtMaster> ummSet = loginUser.getUserMgmtMasters();
			// If the user has several UserMgmtMaster rows, the last one iterated sets each field.
			for(UserMgmtMaster umm : ummSet) {
				userFullName = umm.getFullName();
				isClassicOrStandardView = umm.getUiInterface();
				email = umm.getEmailAddress();
				cellNo = umm.getCellNo();
				profilePicture = umm.getProfilePicture();
				locationId = umm.getLocationId();
				departmentId = umm.getDepartmentId();
			}
			String userName = loginUser.getUserName();
			// Empty email and phone are shown as --.
			if (email.equals(""))
				email = "--";
			if (cellNo.equals(""))
				cellNo = "--";
			setSessionValue(session, "login", userName);
			setSessionValue(session, "LOGGEDUSERID", loggedInUserId + "");
			setSessionValue(session, "LOGGEDUSERFULLNAME", userFullName);
			setSessionValue(session, "USEREMAIL", email);
			setSessionValue(session, "USERPHONE", cellNo);
			setSessionValue(session, "USERLOCATION", locationId);
			setSessionValue(session, "USERDEPARTMENT", departmentId);
			// A non-empty picture name is URL-encoded with spaces as %20, as in
			// getLoginRedirectionPage.
			if (profilePicture.length() != 0) {
				setSessionValue(session, "UserImageName", (URLEncoder.encode(profilePicture, "UTF-8").replace("+", "%20")));
			}
			// A FILE_PATH set by an earlier step is kept; otherwise the principal's install path
			// is used.
			if (session.getAttribute("FILE_PATH") == null) {
				session.setAttribute("FILE_PATH", customUser.getSapphireInstallPath());
			}
			// SAML logins are marked so that logout can be global.
			if (customUser.isSamlUser())
				setSessionValue(session, "SAMLGLOBALLOGOUT", "yes");
			// Language, announcement flag and session time-out are set before the tenant flags
			// below.
			setLoginDataI18N(loggedInUserId, userName, session);
			setSessionValue(session, "announcementSession", "1");
			setLoginDataSessionTimeOut(session);
			String thirdPartyIntegration = "0";
			thirdPartyIntegration = (String) servletContext.getAttribute(TenantContext.getCurrentTenant() + "_THIRD_PARTY_INTEGRATION");
			session.setAttribute("THIRD_PARTY_INTEGRATION_VALUE", thirdPartyIntegration);
			
			
			String isServer= "0" ;
			String siteID = "1";
			//Session for identification of Cloud or re deployment.
			if (Sapphire.isServer) {  
				 isServer = "1";
			 }
			// ISSERVER "1" means a server install; then CUSTOMERFOLDER is the tenant name plus a
			// slash and SITEID comes from the DAO's first site, left unset when none exists.
			// Otherwise SITEID is "1" and CUSTOMERFOLDER is empty.
			setSessionValue(session, "ISSERVER", isServer);
			if(Sapphire.isServer) {
				String tenantName = (String) session.getAttribute("TELANTNAME");
				setSessionValue(session, "CUSTOMERFOLDER", tenantName+"/");			
			}else {
				setSessionValue(session, "CUSTOMERFOLDER", "");
			}
			
			if (isServer.equalsIgnoreCase("0")) {
				setSessionValue(session, "SITEID", siteID);
			} else {
				siteID=null;
				Integer getSiteId = (Integer) loginDao.getSiteIdWithLimit();
				if (getSiteId!= null) {
					siteID = String.valueOf(getSiteId);
					setSessionValue(session, "SITEID", siteID);
				}
			}
			
					
			
			// These servlet context attributes are unboxed with int casts, so each must be present
			// as an Integer for the tenant.
			int passwordResetEnabled = (int)servletContext.getAttribute(TenantContext.getCurrentTenant() + "_ALLOW_USER_PASSWD_CHANGE");
			setSessionValue(session, "PASSWORD_ALLOWED", passwordResetEnabled + "");
			
			int catalogEnabled = (int)servletContext.getAttribute(TenantContext.getCurrentTenant() + "_SERVICEDESK_SERVICE_CATALOG_ENABLE");
			setSessionValue(session, "DISABLE_SERVICE_CATELOG", catalogEnabled + "");
			
			Integer isInbuiltAccount = (int) loginUser.getDeletionAllowed();
			setSessionValue(session, "IS_INBUILT_ACCOUNT", isInbuiltAccount.toString());
			
			//session for email feature displayed or not on top navigation.
			int isEmailFeatureEnabled_topPane = (int)servletContext.getAttribute(TenantContext.getCurrentTenant() + "_ENABLE_SERVICEDESK_EMAIL_REQUEST_FEATURE");
			setSessionValue(session, "IS_EMAILFEATURE_ENALED", isEmailFeatureEnabled_topPane+"");
			
			//session for SMS to Record feature displayed or not on top navigation.
			int isSMSToRecordFeatureEnabled = (int)servletContext.getAttribute(TenantContext.getCurrentTenant() + "_SMS_TO_TICKET_FEATURE");
			setSessionValue(session, "IS_SMSTORECORDFEATURE_ENALED", isSMSToRecordFeatureEnabled+"");
			
			// Whether the Email or the SMS feature is enabled.
			int EmailorSMSEnabled = 0; // 1 for Yes, 0 for No
			// isEmailorSMSEnabled is 1 when either top-bar feature is on.
			if(isEmailFeatureEnabled_topPane == 1 || isSMSToRecordFeatureEnabled== 1) {
				EmailorSMSEnabled= 1;
			}
			setSessionValue(session, "isEmailorSMSEnabled", EmailorSMSEnabled);
			
			
			int installType = ProductHealthScheduler.installType;
			setSessionValue(session, "SIMS_INSTALL_TYPE", installType+"");
			
			
			
			String accessid = "";
			int masterAdminFlag = 0;
			// Collects the user's group ids; group 1 marks a master administrator.
			List<Integer> accessList = new ArrayList<Integer>(loginUser.getGroupdetails().size());
			for(Groupdetail groupdetail : loginUser.getGroupdetails()) {
				if(groupdetail.getId().getGroupId()==1) {
					masterAdminFlag = 1;
				}
				accessList.add(groupdetail.getId().getGroupId());
			}
			
			setSessionValue(session, "USERACCESSLIST", accessList);
			setSessionValue(session, "MASTER_ADMIN_ACCESS", masterAdminFlag);
			// accessid is built as a |-joined list of access node names followed by privilege
			// names; e.g. nodes A and B with privilege P give A|B|P, and with no nodes it starts
			// with a bar, as in |P.
			List<String> getAccessNodes = loginDao.getAccessNodesForLoggedInUser(accessList);
			
			if(getAccessNodes!=null) {
				
				for(String obj : getAccessNodes) {
					if(accessid.isEmpty()) {
						accessid = obj;
					}
					else {
						accessid = accessid+"|"+obj;  
					}
				}
			}
	
			List<String> getPrivilegeAccess = (List<String>) ticketOperationsDao.getListFromNativeQuery("SELECT DISTINCT privilege_name FROM privilege_master pm INNER JOIN privilege_details pd ON pm.privilegeid=pd.privilegeid INNER JOIN groupdetail gd ON gd.groupid=pd.groupid WHERE gd.UserID=?", new String[] {loggedInUserId+""});
			if(getPrivilegeAccess!=null) {
				for(String obj: getPrivilegeAccess) {	
					accessid = accessid+"|"+obj; 
				}
			}
			
			//session for Timezome...for Locatization...
			setLoginDataTimeZone(loggedInUserId, session);
			//session for mysql Version.
			setMysqlVersion(session);
			
			// Default value 1; the checks below may change it to 2 or 5.
			setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "1");
			
			String temp_accessNodes ="";
			int checkFlag=0;
			// Approval managers without Fault, Performance, Security, Asset Life Cycle, Reports or
			// Settings in their list get 2 and skip the comparison below; the tests are substring
			// matches.
			if(accessid.contains("Approval Manager") && (!accessid.contains("Fault") && !accessid.contains("Performance") 
					&& !accessid.contains("Security") && !accessid.contains("Asset Life Cycle") && !accessid.contains("Reports")
					&& !accessid.contains("Settings"))) {
				
				setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "2");
				checkFlag=checkFlag+1;
			}
			if(checkFlag==0) {
			// temp_accessNodes is still empty here, so this branch is taken only when accessid is
			// empty.
			if(temp_accessNodes.equalsIgnoreCase(accessid)) {
				setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "2");// this is for know both are same
			}else {
				
				// Otherwise the access nodes of access id 5 are joined the same way; an exact
				// match ignoring case gives 5.
				List<String> getTempAccessNodesForAccessId5 = (List<String>) ticketOperationsDao.getListFromHqlQuery(" SELECT umd.accessNodes FROM UserMgmtDetails umd WHERE umd.accessId = 5 ", new String[0]);
				if(getTempAccessNodesForAccessId5!=null) {
					for(String obj : getTempAccessNodesForAccessId5) {
						if(temp_accessNodes.equalsIgnoreCase("")) {
							temp_accessNodes = obj;
						}else {
							temp_accessNodes = temp_accessNodes+"|"+obj;
						}
					}
				}
				if(temp_accessNodes.equalsIgnoreCase(accessid)) {
					setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "5");// this is for know both are same
				}
			}
			}
			
			// USERACCESSID is reduced to one code: exactly Service Desk User gives 5, a master
			// admin 1, a list containing Service Desk Admin 2, anything else 5. The exact-name
			// test comes first, so a master admin whose list is just that name gets 5.
			if(accessid.trim().equalsIgnoreCase("Service Desk User")) {
				accessid = "5";
			}
			else if(masterAdminFlag == 1) {
				accessid = "1";
			}
			else if(accessid.trim().contains("Service Desk Admin")) {
				accessid = "2";
			}
			else {
				accessid = "5";
			}
			setSessionValue(session, "USERACCESSID", accessid);
			
			
			/**
			 * Setting user login details.
			 */
			SapUtil.setLoginTime(loggedInUserId, sessionFactory, userFullName);
			// The login time is written first and then read back into LAST_LOGIN_TIME.
			Date lastLoginDetail = SapUtil.getLoginTime(loggedInUserId, sessionFactory);
			setSessionValue(session, "LAST_LOGIN_TIME", lastLoginDetail);	
			
			SapUtil.setRoleBasedSystems(loggedInUserId, sessionFactory, session);
			
			/**
			 * Saved Module View of a User.
			 */
			String myModuleView = loginDao.getModuleViewData(loggedInUserId);
			setSessionValue(session, "LOGGEDUSERMODULEVIEW", myModuleView);
			
			// My Asset
			setSessionValue(session, "MyAssetTab", 0);
			// The Asset Management privilege is stored under two keys, ALLOW_Asset_Management_TAB
			// and CMDB.
			int allowCMDB = SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory);
			setSessionValue(session, "ALLOW_Asset_Management_TAB", allowCMDB);
			setSessionValue(session,"CMDB",allowCMDB);
			String telantName = TenantContext.getCurrentTenant();
			
			int isMyAssetDisplay = SapUtil.getUserPrivilegeCheck(loggedInUserId, "My Asset", sessionFactory);
			if(isMyAssetDisplay==1)
			{
				ArrayList allocatedAssetsHostName= new ArrayList();
					// Only the count of assets matters: the list holds "1", "2" and so on, one
					// entry per asset, not the asset numbers.
					List<Object> getAssetNumber=  ticketOperationsDao.getListFromNativeQuery("select AssetNumber from assetmaster where status=0 and IsArchived=0 and UserID = ?",new String[]{loggedInUserId+""});
					int numberOfAssetsAllocated=1;
						if(getAssetNumber!=null)
						{
							for(Object assetNumber : getAssetNumber)
							{
								allocatedAssetsHostName.add(String.valueOf(numberOfAssetsAllocated));
								numberOfAssetsAllocated+=1;
							}
						}
				setSessionValue(session, "ASSETS_ALLOCATED_TO_USERS", allocatedAssetsHostName);
				String myassetVisible=(String)servletContext.getAttribute(telantName+"_MYASSET_VISIBILITY");
				
				// MyAssetTab becomes 1 only when the tenant's _MYASSET_VISIBILITY attribute is "1"
				// and at least one asset is assigned; that attribute must be present.
				if(myassetVisible.equals("1") && allocatedAssetsHostName.size() > 0 ){
					setSessionValue(session, "MyAssetTab", 1);
				}
				
			}
		
			
			// Graph display option is unboxed from the tenant attribute, so it must be present.
			int graphDisplayOption = (int) servletContext.getAttribute(telantName+"_SAPPHIRE_GRAPH_DISPLAY_OPTION");
			setSessionValue(session, "GRAPHS_CUSTOMIZATION_FLAG", (int)graphDisplayOption);
			/**
			 * License expiration message.
			 */
			setSessionValue(session, "LICENSEEXPDATE", "");
			
			
			
			// the licence is not checked for install type 3
			if(installType != 3) {
				
				
				String consolePath = (String)session.getAttribute("FILE_PATH");
				
				int strisRegistered = License.getLicenceType(consolePath); // 1 is an evaluation licence
				if(strisRegistered ==1) {
					String strExprDate = License.getExpireDate(consolePath);
					// An expiry of null or "-1" shows no message.
					if(strExprDate !=null && !strExprDate.equalsIgnoreCase("-1")) {
						setSessionValue(session, "LICENSEEXPDATE", "Evaluation period expires on "+strExprDate);
					}
				}
			}
			
			// Runs after the My Asset step because setLoginDataServiceDesk reads
			// ASSETS_ALLOCATED_TO_USERS from the session.
			setLoginDataServiceDesk(loggedInUserId, allowCMDB, isMyAssetDisplay, session);
	
			int isNewUiEnabled = (Integer)servletContext.getAttribute(telantName+"_ENABLE_SERVICEDESK_NEWUI");
			// The new UI home page is used only when the tenant enables it and the user chose the
			// standard view (uiInterface 1); it overrides the DEFAULT_SERVICEDESK_HOMEPAGE set
			// just above.
			if(isNewUiEnabled==1 && isClassicOrStandardView==1) {
				setSessionValue(session, "SERVICEDESK_NEWUI_PAGE", isNewUiEnabled+"");		
				setSessionValue(session, "DEFAULT_SERVICEDESK_HOMEPAGE", "module=main_menu_newui");	
			}
	
			// The CMDB home page is worked out only for users with Asset Management.
			if (allowCMDB == 1) {
				setLoginDataCMDB(userName, session);
			}
			
			int paginationCount = (int)servletContext.getAttribute(telantName+"_DEFAULT_PAGINATION_DISPLAY_COUNT");
			
			// Zero or negative counts fall back to 15; the new UI rounds to the nearest ten, e.g.
			// 15 becomes 20, 14 becomes 10 and 25 becomes 30.
			if(paginationCount==0 || paginationCount<0) {
				paginationCount = 15;
			}
			
			setSessionValue(session, "LISTINGPAGE_PAGINATION_COUNT", paginationCount+"");
			
			int newUIPaginationCount = Math.round(paginationCount/10f)*10;
			setSessionValue(session, "NEWUI_PAGINATION_COUNT", newUIPaginationCount+"");

			String userAccessModule = "";
			Set<String> accessSet = userDataDao.checkSettingAccess(loggedInUserId);
			// Lists setting areas 1 to 8 that the user has. A comma is added before each check
			// once the string is non-empty, so missing areas leave empty slots; e.g. areas 1 and 3
			// give 1,,3,,,,,.
			for(int i = 1; i <= 8; ++i) {
				if(! userAccessModule.isEmpty()) {
					userAccessModule += ",";
				}
				if(accessSet.contains(i+"")) {
					userAccessModule += i+"";
				}
			}
			setSessionValue(session, "USER_SETTING_ACCESS", userAccessModule);
			
			int accessibleProjectId = 0;
			// SD_ACCESSIBLE_PROJECTID becomes 1 as soon as one active project where the user has a
			// role grants permission 26.
			List<Integer> getProjectIds = (List<Integer>) ticketOperationsDao.getListFromHqlQuery(" SELECT s.projectId FROM SdProjectMaster s, SdProjectRoles sp, SdProjectRolesDetails spd WHERE s.projectId = sp.sdProjectMaster.projectId and sp.projectRoleId = spd.sdProjectRoles.projectRoleId and s.status = 0 and spd.userId = ?", new String[] {loggedInUserId+""});
			for(Integer obj : getProjectIds) {
				if(userDataDao.getSDRolePermission(loggedInUserId, obj, 26) == 1) {
					accessibleProjectId = 1;
					break;
				}
			}
			setSessionValue(session, "SD_ACCESSIBLE_PROJECTID", accessibleProjectId);

			// Links from email other than feedback, asset number and My Asset carry a ticket
			// number that is checked for access here.
			if(request.getParameter("url") != null && request.getParameter("IsFromEmail") != null && request.getParameter("IsFromEmail").equalsIgnoreCase("True") && !request.getParameter("url").contains("35Feedback") && !request.getParameter("url").contains("33AssetNumber") && !request.getParameter("url").contains("34MyAsset")) {
				String url = request.getParameter("url");
				// the Base64 encoded ticket number follows "RequestNo" in the url
				String problemID = url.substring(url.indexOf("RequestNo")+9, url.length());
				problemID = Base64.decode(problemID);
				userDataDao.isAccessToTicket(loggedInUserId, Integer.parseInt(problemID));
			}
			int thirdPartyKey = NumberUtils.toInt(SapUtil.getGLobalSettingValue("BLOCK_COPYRIGHT_MESSAGE", sessionFactory));
			setSessionValue(session, "THIRD_PARTY_KEY", thirdPartyKey+"");
			
			// Width defaults to 1366, non-positive values reset to 1366, and the session keeps the
			// first width seen. The forced password change and the authenticationFailed cleanup
			// below run only when screenWidth is sent.
			int screenWidth = 1366;
			if (request.getParameter("screenWidth") != null) {
				screenWidth = NumberUtils.toInt(request.getParameter("screenWidth"),1366);
				if(screenWidth<=0) {
					screenWidth = 1366;
					setSessionValue(session, "SCREENWIDTH", screenWidth+"");
				}
				if(session.getAttribute("SCREENWIDTH")==null) {
				setSessionValue(session, "SCREENWIDTH", screenWidth+"");
				}
				Integer forceChangePwd = (Integer)Sapphire.applicationScope.getAttribute(telantName+"_FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER");
				Integer forceChangePwdType = (Integer)Sapphire.applicationScope.getAttribute(telantName+"_FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER_TYPE");
				// Forced change applies on the first login (isFirstLogIn 0). Type 0 exempts AD
				// users and type 1 exempts local users; a user has a domain when its domain name
				// is non-blank.
				if(forceChangePwd==1 && loginUser.getIsFirstLogIn()==0) {
					int isADUser = 1;
					if(loginUser.getDomainName()==null || loginUser.getDomainName().trim().isEmpty()) {
						isADUser = 0;
					}
					boolean changeUserPwd = true;
					if(forceChangePwdType==0 && isADUser==1) {
						changeUserPwd = false;
					}else if(forceChangePwdType==1 && isADUser==0) {
						changeUserPwd = false;
					}
					if(changeUserPwd)
					setSessionValue(session, "REDIRECT_CHANGE_USER_PWD", 1);
				}
				
				if (session.getAttribute("authenticationFailed") != null) {
					session.removeAttribute("authenticationFailed");
					return;
				}
			}
			return;
			
		}
		catch (Exception ex) {
			logger.error(" LoginService :: (--Exception Caught--) occured in setLoggedInUserSessionData " + ex.getMessage(), ex);
		}
	}

	

	@SuppressWarnings("deprecation")
	public String setLoginSessionAttributes(HttpSession session, HttpServletRequest request,HttpServletResponse response) {
		String redirect = "";
		String allowHome = "0";
		String getAccessId="0";
		String changePwdSettingValue="";
		String isFirstLogin = "0";  // whether this is the user's first login
		List<Object[]> getSyystemIdAndFirstLogin;
		// LOGGEDUSERID must already be in the session as a numeric String; this parse sits outside
		// the try, so a missing value throws to the caller.
		int loggedInUserId = Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
		try {
			
			
					
        			//================= For Force password change to first logged in user
        			changePwdSettingValue = SapUtil.getGLobalSettingValue("FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER",sessionFactory);
        			// A missing setting is treated as "".
        			if(changePwdSettingValue == null) {
        				changePwdSettingValue="";
        			}
        			// getting the login name from session
        		
                    // Set AccessUser Account details into session.
			        String loggedInUserName = (String) session.getAttribute("login"); // Get User Name from Session
                    String accessSystem = null;
                    // If several rows match the user name, the last row's system id and
                    // first-login flag are kept.
                    getSyystemIdAndFirstLogin = ticketOperationsDao.getValuesFromHQLQuery(
                    " SELECT ud.systemId, ud.isFirstLogIn FROM UserDetails ud WHERE ud.userName = ? ",  new String[]{loggedInUserName});
                    for (Object[] obj : getSyystemIdAndFirstLogin) {  //getting systemid and first loogedin check.
                    	accessSystem = obj[0].toString();
                    	isFirstLogin = obj[1].toString();
			        }
                   
			        if (session.getAttribute("ACCESSUSERS") != null) {
				        session.removeAttribute("ACCESSUSERS");
			        }
			        session.setAttribute("ACCESSUSERS", accessSystem);
					Integer getAccessId2 = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT um.accessId FROM UserMgmtMaster um WHERE um.userDetails.userId = ? ",  new String[]{(String) session.getAttribute("LOGGEDUSERID")});
					if (getAccessId2 != null) {
						getAccessId =  String.valueOf(getAccessId2);
					}
					// allowHome codes: access id 5 starts at 0, becomes 3 with Asset Management
					// and 1 with any of the listed module rights, the later check winning; access
					// id 3 gives 2 with BSM roles or 1 without; every other id gives 1.
					if (getAccessId.equals("5")) {
						allowHome = "0";
						if (SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory) == 1) {
							allowHome = "3";
						}
						if (((userDataDao.checkUserMgmt(loggedInUserId, "Fault") == 1) && (SapUtil.checkBSMRoles(loggedInUserId, sessionFactory) == 1))
								|| ((userDataDao.checkUserMgmt(loggedInUserId, "Performance") == 1) && (SapUtil.checkBSMRoles(loggedInUserId, sessionFactory) == 1))
								|| userDataDao.checkUserMgmt(loggedInUserId, "Security") == 1 || userDataDao.checkUserMgmt(loggedInUserId, "Inventory") == 1
								|| userDataDao.checkUserMgmt(loggedInUserId, "Compliance View") == 1 || userDataDao.checkUserMgmt(loggedInUserId, "Compliance Operations") == 1
								|| userDataDao.checkUserMgmt(loggedInUserId, "Reports") == 1) {
							allowHome = "1";
						}
					} else if (getAccessId.equals("3")) {
						int allowBsm = SapUtil.checkBSMRoles(loggedInUserId, sessionFactory);
						session.setAttribute("BSMACCESSCHECK", "" + allowBsm);
						if (allowBsm == 1) {
							allowHome = "2";
						} else {
							allowHome = "1";
						}
					} else {
						allowHome = "1";
					}

				int isConfig=0;
				// isConfig 1 means security questions are stored or not needed; 0 sends the user
				// to ChangePassword.jsp when no redirect URL is pending and it is the first login.
				List<Object> getUserQuestionDetails = ticketOperationsDao.getListFromHqlQuery(" SELECT uqd FROM Userquestiondetails uqd WHERE uqd.userId = ? ", new String[]{String.valueOf(loggedInUserId)});
				if(getUserQuestionDetails != null && getUserQuestionDetails.size() > 0) {
					isConfig=1;
				}
				String resetDisabled =SapUtil.getGLobalSettingValue("PASSWORD_RESET_ENABLE", sessionFactory);
				String AD_UNLockDisabled = (String)servletContext.getAttribute(TenantContext.getCurrentTenant()+"_UNLOCK_AD_ACCOUNT");
				if(resetDisabled == null) {
        			resetDisabled="";
        		}
        		if(AD_UNLockDisabled == null) {
        			AD_UNLockDisabled="";
        		}
				
                // When neither forgot password nor unlock is enabled, no questions are needed.
                if(!resetDisabled.equalsIgnoreCase("1") && !AD_UNLockDisabled.equalsIgnoreCase("1")) {                   
                	 isConfig = 1; // question setting set 1 when both  lost password and unlock ad disabled settings are disabled
                }
                
              // Force Change password for first logged user at the time of first logged in
                if(changePwdSettingValue.equalsIgnoreCase("1") && isFirstLogin.equalsIgnoreCase("0")) {
               	 // A forced change on first login resets isConfig to 0 whatever the questions.
               	 isConfig = 0;    
                }
                 
                // New UI applies only when the tenant enables it; uiInterface 1 marks the standard
                // view, and a missing value keeps the classic view 0.
                int isNewUiEnabled = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ENABLE_SERVICEDESK_NEWUI", sessionFactory), 0);
                int isClassicOrStandardView = 0;
            	Integer uiInterFace = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT um.uiInterface FROM UserMgmtMaster um where um.userDetails.userId = ?  ", new String[]{String.valueOf(loggedInUserId)});
            	if (uiInterFace != null) {
            		isClassicOrStandardView = uiInterFace;
            	}
            
/*********************************Redirect to required url*****************************************/
			String requestURL = "";
			
			// A redirectURL request attribute overrides the parameter of the same name.
			if (request.getParameter("redirectURL") != null) {
				requestURL = request.getParameter("redirectURL");
			}

			if (request.getAttribute("redirectURL") != null) {
				requestURL = request.getAttribute("redirectURL").toString();
			}
			
			if (requestURL != null && !requestURL.trim().isEmpty()) {
				String redirectURL="";
				String[] Urlparams=null;
				String problemID="";
				// Links that carry one of the known email markers are used as they are; anything
				// else is Base64-decoded first.
				if(requestURL.contains("18RequestNo") || requestURL.contains("19SurveyID") || requestURL.contains("20Ticket") || requestURL.contains("21Ticket") || requestURL.contains("20isMultApproval") || requestURL.contains("m/modifyState.jsp") || requestURL.contains("21RequestNo") || requestURL.contains("33AssetNumber") || requestURL.contains("34MyAsset") || requestURL.contains("35Feedback") || requestURL.contains("41SingleApproval") || requestURL.contains("42MultiApproval"))  
				{
					redirectURL=requestURL;
				}
				else
				{
					redirectURL = Base64.decode(requestURL);
				}

				
				int suryveyID;
				
				// Plain values are menu codes mapped by the switch, e.g. "14" becomes
				// Settings.jsp; an unknown value becomes HomePage.jsp unless it already names
				// Survey.jsp.
				if(!redirectURL.contains("18RequestNo") 
						&& !redirectURL.contains("19SurveyID") 
						&& !redirectURL.contains("20Ticket") 
						&& !redirectURL.contains("21Ticket") 
						&& !redirectURL.contains("20isMultApproval") 
						&& !redirectURL.contains("m/modifyState.jsp") 
						&& !redirectURL.contains("21RequestNo") 
						&& !redirectURL.contains("33AssetNumber") 
						&& !redirectURL.contains("34MyAsset") 
						&& !redirectURL.contains("35Feedback") 
						&& !redirectURL.contains("41SingleApproval") 
						&& !redirectURL.contains("42MultiApproval")) 
				{
							switch (redirectURL) {
							case "1": if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
								redirectURL = "setSessionData.do?isFromOtherUrl=yes&showSLAPage=yes";
							} else {
								redirectURL = "SlaVoilatedTickets";
							}
									break;
							case "2": 
							case "12":
									if(isNewUiEnabled == 1) {  //for new UI
										redirectURL = "setSessionData.do";
									} else {
										redirectURL = "ServiceDesk_Home.jsp";
									}
									break;
							case "3": 
							case "9":
							case "10": redirectURL = "List_view.jsp?FaultID=1";
									break;
							case "4": redirectURL = "over_view.jsp?search=Hostname&rootlocation=2";
									break;
							case "5": redirectURL = "getDashboardListView.do?FaultID=8";
									break;
							case "6": redirectURL = "replication_health.jsp";
									break;
							case "7": redirectURL = "RemoteMgmt_List";
									break;
							case "8": redirectURL = "Logs_dashboard.jsp?FaultID=11";
									break;
							case "11": redirectURL = "PerformanceView.jsp?PerformanceViewID=199&ModuleID=1";
									break;
							case "13": redirectURL = "HomePage.jsp";
									break;
							case "14": redirectURL = "Settings.jsp";
									break;
							case "15": request.setAttribute("subModule", "sub_menu_oscomp");
									redirectURL = "InventoryComplianceView.do?type=SWCView&subType=inv_Agreements";
									break;
							case "16": request.setAttribute("subModule", "sub_menu_liccomp");
									redirectURL = "InventoryComplianceView.do?type=SWCView&subType=software_Licenses";
									break;
							case "17": request.setAttribute("subModule", "sub_menu_itcomp");
									redirectURL = "InventoryComplianceView.do?type=ITCView";
									break;
							case "18RequestNo": 
									problemID=redirectURL.substring((redirectURL.indexOf("RequestNo") + 9),redirectURL.length());
									redirectURL="Edit_Request.jsp?ticketid=RequestNo"+problemID;
									break;
							case "19SurveyID": 
												suryveyID = Integer.parseInt(redirectURL.substring((redirectURL.indexOf("SurveyID=") + 9),redirectURL.length()));
												redirectURL = "Survey.jsp?SurveyID=" + suryveyID;
									           break;
							case "20Ticket":
										problemID=redirectURL.substring((redirectURL.indexOf("Ticket") + 6),redirectURL.length());
										Urlparams = redirectURL.split("\\|&&\\|");
										redirectURL="Modify_State_Stage2.jsp?bulkCalls=0&"+Urlparams[0]+"&mobile=yes&mtype=yes&"+Urlparams[1]+"&ticketid="+problemID;
										break;
							case "21Ticket":
										problemID=redirectURL.substring((redirectURL.indexOf("Ticket") + 6),redirectURL.length());
										Urlparams = redirectURL.split("\\|&&\\|");
										redirectURL="Modify_State_Stage2.jsp?bulkCalls=0&"+Urlparams[0]+"&mobile=yes&mtype=yes&"+Urlparams[1]+"&ticketid="+problemID;
										break;
							case "22":
										redirectURL="MyAssets.jsp";
										break;
							case "23":
										redirectURL = "Logs_dashboard.jsp?FaultID=12";
									    break;
							case "24":
										redirectURL = "Logs_dashboard.jsp?FaultID=16";
									    break;
							case "25":
										redirectURL = "cmdbView.jsp";
									    break;
							case "27": redirectURL = "LogMonView.jsp";
									break;
							case "28": redirectURL = "LogMonView.jsp?logtype=2";
									break;
							case "29": redirectURL = "LogMonView.jsp?logtype=3";
									break;
						    case "30": redirectURL = "LogMonView.jsp?logtype=4";
									break;
							case "31": redirectURL = "LogMonView.jsp?logtype=5";
									break;
							case "32": 
										redirectURL = "InventoryComplianceView.do?type=SWCView&subType=license_Information";
									    break;
							case "33": redirectURL = "LogMonView.jsp?logtype=6";
									break;
							default :  // home page for any other redirect value
										if(!redirectURL.contains("Survey.jsp")) { //If redirect to survey page redirectURL contains survey.jsp. In this case, the default Home page URL should not executed.
											redirectURL = "HomePage.jsp";
										}
							break;
							}
				}
				
				// Marker links are rewritten for the new UI when the tenant enables it and the
				// user chose the standard view, otherwise for the classic pages; e.g.
				// 18RequestNo<id> becomes Edit_Request.jsp?ticketid=RequestNo<id> in the classic
				// UI.
				if(redirectURL.contains("18RequestNo")) // for mail request URL
				{
					problemID=redirectURL.substring((redirectURL.indexOf("RequestNo") + 9),redirectURL.length());
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1)
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
					else
						redirectURL="Edit_Request.jsp?ticketid=RequestNo"+problemID;
				}
				else if(redirectURL.contains("19SurveyID")){
					suryveyID = Integer.parseInt(redirectURL.substring((redirectURL.indexOf("SurveyID=") + 9),redirectURL.length()));
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromSurvey=yes&isFromCalendarView=no&surveyId="+suryveyID;
						logger.info("LoginService :: 19Survey :: redirectURL 1 = " + redirectURL);	
					}
					else
						redirectURL = "Survey.jsp?SurveyID=" + suryveyID;
				}
				else if(redirectURL.contains("20Ticket")){// for mail ticket URL
					// 20Ticket and 21Ticket links carry |&&|-separated parts; the first two parts
					// go into the classic state-change URL and the text after Ticket is the ticket
					// id.
					problemID=redirectURL.substring((redirectURL.indexOf("Ticket") + 6),redirectURL.length());
					Urlparams = redirectURL.split("\\|&&\\|");
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
						logger.info("LoginService :: 20Ticket :: redirectURL 1 = " + redirectURL);	
					} else {
						redirectURL="Modify_State_Stage2.jsp?bulkCalls=0&"+Urlparams[0]+"&mobile=yes&mtype=yes&"+Urlparams[1]+"&ticketid="+problemID;
						logger.info("LoginService :: 20Ticket :: redirectURL 2 = " + redirectURL);
					}
				}
				else if(redirectURL.contains("21Ticket")){ // for mail ticket URL
					problemID=redirectURL.substring((redirectURL.indexOf("Ticket") + 6),redirectURL.length());
					Urlparams = redirectURL.split("\\|&&\\|");
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
						logger.info("LoginService :: 21Ticket :: redirectURL 1 = " + redirectURL);	
					} else {
						redirectURL="Modify_State_Stage2.jsp?bulkCalls=0&"+Urlparams[0]+"&mobile=yes&mtype=yes&"+Urlparams[1]+"&ticketid="+problemID;
						logger.info("LoginService :: 21Ticket :: redirectURL 2 = " + redirectURL);	
					}
				}
				else if(redirectURL.contains("20isMultApproval"))
				{
					// Multi-approval links need at least seven |&&| parts: part 2 holds
					// projectId=<id>, used for approval-manager change permission 4 and read-only
					// permission 24, and part 4 is not copied.
					Urlparams = redirectURL.split("\\|&&\\|");
					String projectId = Urlparams[2].split("=")[1] ;
					int appManagerChangeAccess = userDataDao.getSDRolePermission(loggedInUserId, Integer.parseInt(projectId), 4);
					boolean isReadOnlyAccesBooleanVal = userDataDao.getSDReadOnlyAccessPermission(loggedInUserId, Integer.parseInt(projectId), 24);
					int isReadOnlyAccess = 0;
					if(isReadOnlyAccesBooleanVal) isReadOnlyAccess = 1 ;
					redirectURL=
								"EditTicket_ApprovalManagersInfo.jsp?"+Urlparams[0]+"&"+
																		Urlparams[1]+"&"+
																		Urlparams[2]+"&"+
																		Urlparams[3]+"&appManagerChangeAccess="+appManagerChangeAccess+"&isArchived=0&isReadOnlyAccess="+isReadOnlyAccess+"&"+
																		Urlparams[5]+"&"+
																		Urlparams[6];
				}
				else if(redirectURL.contains("41SingleApproval")) // single mail single approval url.
				{
					// The problem id runs from problemID= up to the end of the first |&&| part,
					// and nextStateId= runs to the end; the classic UI takes the id Base64
					// encoded.
					String[] strs = redirectURL.split("\\|&&\\|");
					problemID=redirectURL.substring((redirectURL.indexOf("problemID=") + 10),strs[0].length());
					int nextStateIDd = Integer.parseInt(redirectURL.substring((redirectURL.indexOf("nextStateId=")+12),redirectURL.length()));
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&isFromSingleApproval=yes&showEditPage=yes&problemId="+problemID+"&nextStateId="+nextStateIDd;
					} else {
						redirectURL="Edit_Request.jsp?ticketid=RequestNo"+Base64.encode(problemID);
					}
				}
				else if(redirectURL.contains("42MultiApproval")) // multi mail url for multi approval
				{
					// 42MultiApproval uses |&|&| between parts: part 1 holds currentStateId, part
					// 2 nextStateId, and the owner ids after multiApproverOwnerIds= are joined
					// with commas.
					String[] strs = redirectURL.split("\\|&\\|&\\|");
					problemID=redirectURL.substring((redirectURL.indexOf("problemID=") + 10),strs[0].length());
					int currentStateId = Integer.parseInt(strs[1].substring((strs[1].indexOf("currentStateId=")+15),strs[1].length()));
					String multiApproverOwnerIds = redirectURL.substring((redirectURL.indexOf("multiApproverOwnerIds=") + 22),redirectURL.length());
					String[] multiArray = multiApproverOwnerIds.split("\\|&&\\|");
					multiApproverOwnerIds = String.join(",", multiArray);
					int nextMultiStateId = Integer.parseInt(strs[2].substring((strs[2].indexOf("nextStateId=")+12),strs[2].length()));
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&isFromMultiApproval=yes&showEditPage=yes&problemId="+problemID+"&currentStateId="+currentStateId+"&nextMultiStateId="+nextMultiStateId+"&multiApproverOwnerIds="+multiApproverOwnerIds;
						logger.info("LoginService :: 42MultiApproval :: redirectURL 1 = " + redirectURL);	
					}
					else {
						redirectURL="Edit_Request.jsp?ticketid=RequestNo"+Base64.encode(problemID);
					}
				}
				else if(redirectURL.contains("35Feedback")) { // for mail feedback URL
					// The Base64 id is decoded to count feedback rows and find the project's end
					// state; with no feedback yet the new UI opens the state-change page,
					// otherwise the edit page.
					problemID=redirectURL.substring((redirectURL.indexOf("Feedback") + 8),redirectURL.length());
					String decodedProblemID = String.valueOf(Base64.decode(problemID));
					String query = "select count(problemid) from Sd_Userfeedback_Data where problemId=?";
					int feedbackCount = (((BigInteger) ticketOperationsDao.getFirstValueFromSQLQuery(query, new String[]{decodedProblemID})).intValue());
					int stateId = Integer.parseInt(ticketOperationsDao.getEndState(ticketOperationsDao.getProjectIdFromTicket(Integer.parseInt(decodedProblemID))).toString());
					String stateName = ticketOperationsDao.getStateName(stateId);
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1 && feedbackCount == 0) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&isFeedback=1&stateId="+stateId+"&stateName="+stateName+"&showStateChangePage=yes&problemId="+problemID;
					}
					else if(isNewUiEnabled == 1 && isClassicOrStandardView == 1 && feedbackCount != 0) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
					} else {
						redirectURL="Edit_Request.jsp?endStateId="+stateId+"&isFromFeedback=yes&ticketid=RequestNo"+problemID;
					}
				}
				
				// The final URL is used only if isLocalRedirect accepts it; anything else sends
				// the user to HomePage.jsp.
				if(redirectURL != null && !redirectURL.trim().equalsIgnoreCase("")){
					if (isLocalRedirect(redirectURL, request)) {
						redirect = redirectURL;
					} else {
						redirect = "HomePage.jsp";
					}
				}
			}
			
			else if(isConfig==0 && isFirstLogin.equalsIgnoreCase("0")) {
				// A first login without security setup goes to the change-password page.
				redirect = "ChangePassword.jsp?isHomePage=yes";
			} 
			else if (SapUtil.getInventoryUserPermission(loggedInUserId, sessionFactory)) {
				// Users with the inventory permission go to the inventory list with its menu
				// selected.
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_inve");
				redirect = "InventoryViewList";
			}else {
				// With no pending URL, allowHome 1 goes home, 2 to the performance view, and 3 or
				// anything else to the service desk home from DEFAULT_SERVICEDESK_HOMEPAGE, a
				// key=value pair set as a request attribute for reDirectionPage; e.g.
				// module=main_menu_sd_home gives ServiceDesk_Home.jsp.
				String[] defaultServiceDeskHomePage=null;
				switch (allowHome) {
				case "1":
					session.setAttribute("MAINMENU_ID", "main_menu_home");
					redirect = "HomePage.jsp";
					break;
				case "2":
					session.setAttribute("MAINMENU_ID", "main_menu_perf");
					session.setAttribute("MAINMENU_SUB_ID", "sub_menu_enterprise");
					session.setAttribute("ACTIVE_TAB_NO_FOR_VIEW723", "1");
					redirect = "PerformanceView.jsp?PerformanceViewID=188";
					break;
				case "3":
					if (session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE") != null) {
						defaultServiceDeskHomePage =((String) session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE")).split("=");
					}
					request.setAttribute(defaultServiceDeskHomePage[0], defaultServiceDeskHomePage[1]);
					redirect = reDirectionPage(session, request);
					break;
				default:
					if (session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE") != null) {
						defaultServiceDeskHomePage = ((String) session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE")).split("=");
					}
					request.setAttribute(defaultServiceDeskHomePage[0], defaultServiceDeskHomePage[1]);
					redirect = reDirectionPage(session, request);
					break;
				}
			}
		} catch (Exception ex) {
			logger.error(" LoginService :: (--Exception Caught--) occured in setLoggedInUserSessionData " + ex.getMessage(), ex);
		}
		return redirect;
	}

	private static boolean isLocalRedirect(String url, HttpServletRequest request) {
		// Control characters, spaces and DEL are removed and backslashes turned into slashes
		// first, so a scheme or a leading // is still found when such characters split it; e.g. "
		// /\\h/p" is read as //h/p.
		String target = url.replaceAll("[\\x00-\\x20\\x7f]", "").replace('\\', '/');
		// delim is the first /, ? or #; a colon before it marks a scheme, as in mailto:x, while
		// a/b:c has none.
		int delim = target.length();
		for (char c : new char[]{'/', '?', '#'}) {
			int idx = target.indexOf(c);
			if (idx >= 0 && idx < delim) {
				delim = idx;
			}
		}
		int colon = target.indexOf(':');
		boolean hasScheme = colon >= 0 && colon < delim;
		// With no scheme and no leading //, the target is relative and accepted, e.g. HomePage.jsp
		// or setSessionData.do?x=1.
		if (!hasScheme && !target.startsWith("//")) {
			return true;
		}
		String rest = hasScheme ? target.substring(colon + 1) : target;
		// A scheme not followed by // is refused.
		if (!rest.startsWith("//")) {
			return false;
		}
		// The authority runs to the next /, ? or #; user info up to the last @ and any port are
		// dropped, and a bracketed IPv6 host keeps its brackets.
		String authority = rest.substring(2);
		int end = authority.length();
		for (char c : new char[]{'/', '?', '#'}) {
			int idx = authority.indexOf(c);
			if (idx >= 0 && idx < end) {
				end = idx;
			}
		}
		authority = authority.substring(0, end);
		authority = authority.substring(authority.lastIndexOf('@') + 1);
		String host;
		if (authority.startsWith("[")) {
			int close = authority.indexOf(']');
			host = close > 0 ? authority.substring(0, close + 1) : authority;
		} else {
			int portIdx = authority.indexOf(':');
			host = portIdx >= 0 ? authority.substring(0, portIdx) : authority;
		}
		String serverName = request.getServerName();
		// Accepted only when that host equals the request's server name ignoring case; e.g.
		// //Other/x is refused on host h while //H/x is accepted.
		return !host.isEmpty() && serverName != null && host.equalsIgnoreCase(serverName);
	}
	


	/**
	 * Works out the page to send the user to for the requested menu and
	 * sub-menu, and records the active menu in the session.
	 */
	@Transactional(readOnly = true)
	public String reDirectionPage(HttpSession session,
			HttpServletRequest request) {

		// HomePage.jsp is returned for an unknown menu or on error.
		String location = "HomePage.jsp";
		try {
			PerformanceViewDAO performanceViewDAO = new PerformanceViewDAO();
			String mainMenuID = "", subMenuID = "", userAgent = "";
			int browserVersion = 0;

			userAgent = request.getHeader("User-Agent");
			// IE versions 1 to 9 pick the _IE service desk pages below; 0 is treated as not IE.
			browserVersion = SapUtil.getIEBrowserVersion(userAgent);

			session.setAttribute("BROWSERVERSION_IE", browserVersion);
			String telantName = (String) session.getAttribute("TELANTNAME");
			// Request parameters override request attributes for module and subModule; the
			// attributes are how setLoginSessionAttributes and getRedirectionURL pass the choice
			// in.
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

			// The old menu selection is cleared and ACTIVE_TAB_NO reset to "0" before the switches
			// set new values.
			if (session.getAttribute("MAINMENU_ID") != null) {
				session.removeAttribute("MAINMENU_ID");
				session.removeAttribute("MAINMENU_SUB_ID");
			}

			if (session.getAttribute("ACTIVE_TAB_NO") != null) {
				session.removeAttribute("ACTIVE_TAB_NO");
			}

			session.setAttribute("ACTIVE_TAB_NO", "0");

			switch (mainMenuID) {

			// Both switches run: a matching subModule overrides the location and menu ids chosen
			// from the module.
			case "main_menu_newui":
				location = "setSessionData.do";
				break;

			case "main_menu_sd_home":

				if (session.getAttribute("ACTIVETABINDEX") != null) {
					session.removeAttribute("ACTIVETABINDEX");
				}

				session.setAttribute("MAINMENU_ID", "main_menu_sd_home");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_sd_home");

				if ((browserVersion != 0) && (browserVersion <= 9)) {
					location = "ServiceDesk_Home_IE.jsp?isSD=Yes";
				} else {
					location = "ServiceDesk_Home.jsp?isSD=Yes";
				}
				break;
			case "main_menu_cmdb":

				session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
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
				// Dashboard config id is looked up only when DASHBOARD_CONFIG_ID is not in the
				// session, otherwise it stays "0"; the parameter string is appended both
				// URL-encoded and raw.
				String selectedSite = SapUtil
						.getDefaultSelectedSiteFromSession(
								(String) session.getAttribute("LOGGEDUSERID"),
								session, false, this.sessionFactory);

				if (session.getAttribute("DASHBOARD_CONFIG_ID") == null) {
					configId = performanceViewDAO.getDashboardID(
							(String) session.getAttribute("LOGGEDUSERID"),
							selectedSite, telantName);
				}
				refreshInterval = performanceViewDAO
						.getRefreshInterval(configId,
								(String) session.getAttribute("LOGGEDUSERID"),
								selectedSite, telantName);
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
				session.setAttribute("MAINMENU_ID", mainMenuID);
				// main_ID is taken straight from the request parameter.
				location = "SD_AdditionalTab.jsp?main_ID="
						+ request.getParameter("main_ID");
				break;
			default:
				break;
			}
			switch (subMenuID) {

			// Sub-menu ids also set their parent main menu, e.g. sub_menu_crn sets
			// main_menu_fault.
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

			// The _new log entries keep the older sub-menu id as MAINMENU_SUB_ID but open
			// logsReportViewer.do with a logTypeID.
			case "sub_menu_eventlog_new":
				session.setAttribute("MAINMENU_ID", "main_menu_fault");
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
				// Only the first of the comma-separated selected sites is used, and it is added as
				// SiteID.
				String[] siteID = sitesSelected.split(",");

				if (session.getAttribute("DASHBOARD_CONFIG_ID") == null) {
					config_id = performanceViewDAO.getDashboardID(
							(String) session.getAttribute("LOGGEDUSERID"),
							siteID[0], telantName);
				}
				refresh_interval = performanceViewDAO.getRefreshInterval(
						config_id, (String) session.getAttribute("LOGGEDUSERID"),
						siteID[0], telantName);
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
			// The three compliance entries set cslid, treepath and type in the session; type is 1,
			// 3 and 2 for liccomp, itcomp and oscomp.
			case "sub_menu_liccomp":
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_Compliance");
				location = "LicenseCompliance.jsp?oucomp=yes&cslid=1/OUCompView&treepath=1/OUCompView&type=1&complianttype=";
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
				// moduleId must be numeric here; a bad value throws and the location set before
				// this switch is returned.
				if (request.getParameter("moduleId") != null) {
					moduleId = Integer.parseInt(request.getParameter("moduleId"));
					session.setAttribute("AssetModule_ID",
							request.getParameter("moduleId"));
				} else {
					session.setAttribute("AssetModule_ID", "1");
				}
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
				// The inbuilt-reports setting "1" picks the template list; any other value the
				// report list.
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

			// Main and sub menu ids come straight from request parameters.
			case "sub_menu_sd_subTab":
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
				// Without a moduleId parameter the user's saved module view is used;
				// AssetModule_ID still gets the raw parameter, and setting it to null removes the
				// attribute.
				if (request.getParameter("moduleId") != null) {
					assetmoduleId = request.getParameter("moduleId");
				} else {
					assetmoduleId = (String) session
							.getAttribute("LOGGEDUSERMODULEVIEW");
				}
				int nAssetModuleId = NumberUtils.toInt(assetmoduleId);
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
				// The asset list and reconciliation pages default to module 0 when no moduleId is
				// sent.
				if (request.getParameter("moduleId") != null) {
					assetModuleId = request.getParameter("moduleId");
				}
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
			logger.error(" LoginService :: (--Exception Caught--) occured in reDirectionPage "
					+ ex.getMessage(), ex);
		}
		return location;
	}


	
	/**
	 * Spring calls this for ServletContextAware beans; it replaces the autowired context.
	 */
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	public boolean getRoleAccessToShowOldUI(HttpSession session){
		// Returns true when the user is the value of project parameter 1 or 5 in any active
		// project, and stores those project ids, ordered by display order, in the session.
		boolean showNewUI = false;
		try{
			String loggedInUserId = (String)session.getAttribute("LOGGEDUSERID");
			
			List<String> getLoggedInUserRole = ticketOperationsDao.getListFromHqlQuery("SELECT distinct pm.projectId from SdProjectMaster pm, SdProjectDetails pd where pm.status=0 and pm.projectId =pd.sdProjectMaster.projectId and (pd.sdProjectParametersMaster.parameterId=1 or pd.sdProjectParametersMaster.parameterId=5) and pd.parameterValue=? order by pm.displayOrder asc", new String[]{loggedInUserId});
			if(getLoggedInUserRole!=null && getLoggedInUserRole.size()>0){
				showNewUI = true;
			}
			session.setAttribute("SETTINGS_ACCESS_PROJECTS", getLoggedInUserRole);
		} catch(Exception ex) {
			logger.error(" LoginService :: (--Exception Caught--) occured in getRoleAccessToShowOldUI "+ex.getMessage(), ex);
		}
		return showNewUI;
	}
	
	public CustomAuthenticationUser getCustomAuthenticationUser() {
		// Null when there is no authentication or the principal is another type, such as a plain
		// String.
		Object principal = null;
		CustomAuthenticationUser user = null;
		
		if(SecurityContextHolder.getContext().getAuthentication() != null)
			principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		
		if (principal != null && principal instanceof CustomAuthenticationUser) {
			user = (CustomAuthenticationUser) principal;
		}
		
		return user;
	}
	
	@Transactional(readOnly=true)
	public String getIdpDefaultAlias() {
		// Empty string on error, so callers can test with trim().isEmpty().
		String alias = "";
		try {
			alias = loginDao.getIdpDefaultAlias();
		} catch (Exception e) {
			logger.error(this.getClass().getName() + " :: (--Exception Caught--) occured ", e);
		}
		return alias;
	}
	
	@Transactional(readOnly=true)
	public String getLoginErrorMsg(){
		// Global-setting counterpart of the static per-schema version; blank falls back to the
		// default text.
		String errMsg = "";
		try {
			errMsg =  SapUtil.getGLobalSettingValue("USER_LOGIN_ERROR_MSG", sessionFactory);
			if (errMsg == null || errMsg.trim().equals("")) {
				errMsg = "Authentication failed. Please login again.";
			}
		}catch (Exception e) {
			logger.error(this.getClass().getName()+" :: (--Exception Caught--) occured getLoginErrorMsg", e);
		}
		
		return errMsg;
	}
	
	public void revokeOAuth2Token(HttpSession session) {
		OAuth2RestOperations rest = null;
		// Only sessions that logged in through OAuth carry OAUTH2ALIASNAME; the rest template that
		// loadmetaData published for the tenant supplies the access token.
		if(session.getAttribute("OAUTH2ALIASNAME")!=null){
			String telantName = (String)session.getAttribute("TELANTNAME");
			String aliasName = String.class.cast(session
					.getAttribute("OAUTH2ALIASNAME"));
			@SuppressWarnings("unchecked")
			Map<String, OAuth2RestTemplate> restMap = (Map<String, OAuth2RestTemplate>)servletContext.getAttribute(telantName+"_OAUTH2RESTTEMPLATES");
			if (restMap.containsKey(aliasName)) {
				rest = restMap.get(aliasName);
			}
			if(rest!=null){
				try {
					// The token is posted to Google's revoke endpoint; any failure is logged at
					// debug level only.
					OAuth2AccessToken accessToken = (OAuth2AccessToken) rest.getAccessToken();
					RestTemplate template = new RestTemplate();
					HttpHeaders headers = new HttpHeaders();
					headers.add("Content-type", "application/x-www-form-urlencoded");
		
					HttpEntity<String> request = new HttpEntity<String>(headers);
					URI uri = new URI("https://accounts.google.com/o/oauth2/revoke?token=" + accessToken.getValue());
					
					template.postForObject(uri, request, String.class);
				} catch (Exception e) {
					logger.debug(this.getClass().getName()+" Exception caught :: while revoking access token ", e);
				}
			}
		}
	}
	
	// Get The Server setting value
	public String getSettingValue(String settingKey){
		return SapUtil.getGLobalSettingValue(settingKey, sessionFactory);
	}
	
	@Transactional
	public Map<Integer,String> getSecretQuestionInMap(){
		// Question id to question text for every row of questionmaster.
		return loginDao.getMap("SELECT QuestionID, Question FROM questionmaster", new String[] {});
	}
	
	@Transactional
	public void getPasswordModelData(ForgotPasswordModel cpm) {
		loginDao.setPasswordModelData(cpm);
	}
	
	@Transactional
	public void validateChangePasswordAndUnlockAccountData(JSONObject jObj, HttpServletRequest request, HttpSession session) {
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			
			// subReqID picks the step: 1 login id and captcha, 2 PIN, answer and captcha, 5
			// password policy and captcha, 6 processing or OTP check; other values leave jObj
			// unchanged.
			int subReqID = 0;
			String userNameWithDomain = "";
			if (request.getParameter("subReqID") != null) {
				subReqID = NumberUtils.toInt((String) request.getParameter("subReqID"));
			}
			switch(subReqID) {
				case 1: {
						String loginID = "";
						if (request.getParameter("loginID") != null) {
							loginID = ((String)request.getParameter("loginID")).trim();
						}
						
						String captchValue = "";
						// Captcha ids are the session id, suffixed with _<captchaID> when the page
						// sends one; e.g. session S and captcha 2 give S_2.
						String captchaID = session.getId();
						if (request.getParameter("captchValue") != null) {
							captchValue = request.getParameter("captchValue");
						}
						
						if (request.getParameter("captchaID") != null) {
							captchaID = captchaID + "_" + (String)request.getParameter("captchaID");
						}
						
						// The DAO answer is separator-joined: result code, user id and an optional
						// full name; fewer than two fields gives result 0.
						String[] resultArray = loginDao.validateLoginID(loginID).split("\\|\\|5ePaRaT0R\\|\\|");
						if(resultArray.length >= 2) {
							jObj.put("result", NumberUtils.toInt(resultArray[0]));
							jObj.put("userID", NumberUtils.toInt(resultArray[1]));
							if (resultArray.length >= 3) {
								jObj.put("fullName", resultArray[2]);
							} else {
								jObj.put("fullName", "");
							}
							// For result 4, the result is replaced according to the two factor authentication settings
							if(NumberUtils.toInt(resultArray[0]) == 4) {
								// Result 4 is refined by the two-factor settings: change only
								// gives 5, unlock only 6, both 3; neither keeps 4.
								int twoFactorAuthChangePassword = NumberUtils.toInt(getSettingValue("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD"), 0);
								int twoFactorAuthUnlockAccount = NumberUtils.toInt(getSettingValue("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT"), 0);
								if(twoFactorAuthChangePassword == 1 && twoFactorAuthUnlockAccount == 0) {
									jObj.put("result", 5);
								}
								if(twoFactorAuthChangePassword == 0 && twoFactorAuthUnlockAccount == 1) {
									jObj.put("result", 6);
								}
								if(twoFactorAuthChangePassword == 1 && twoFactorAuthUnlockAccount == 1) {
									jObj.put("result", 3);
								}
							}
						} else {
							//result = 0 - User name does not match
							jObj.put("result", 0);
							jObj.put("userID", 0);
							jObj.put("fullName", "");
						}
						jObj.put("resultCaptcha", loginDao.validateCaptcha(captchaID, captchValue));
					
				}
				break;
				
				case 2: {
						String captchValue = "";
						String captchaID = session.getId();
						
						int userID = 0;
						int secretQuestionID = 0;
						// PIN defaults to "0" when not sent.
						String secretPin = "0";
						String secretAnswer = "";
						
						if (request.getParameter("userID") != null) {
							userID = NumberUtils.toInt((String) request.getParameter("userID"));
						}
						
						if (request.getParameter("secretPin") != null) {
							secretPin = request.getParameter("secretPin");
						}
						
						// PIN, answer and captcha are checked separately and each result is
						// returned, so the page can tell which one failed.
						jObj.put("resultPin", loginDao.validateSecretPin(userID, secretPin, telantName));
						
						if (request.getParameter("secretQuestionID") != null) {
							secretQuestionID = NumberUtils.toInt((String) request.getParameter("secretQuestionID"));
						}
						
						if (request.getParameter("secretAnswer") != null) {
							secretAnswer = request.getParameter("secretAnswer");
						}
						
						jObj.put("resultAnswer", loginDao.validateSecretAnswer(userID, secretQuestionID, secretAnswer, telantName));
					
						if (request.getParameter("captchValue") != null) {
							captchValue = request.getParameter("captchValue");
						}
						
						if (request.getParameter("captchaID") != null) {
							captchaID = captchaID + "_" + (String)request.getParameter("captchaID");
						}
						
						jObj.put("resultCaptcha", loginDao.validateCaptcha(captchaID, captchValue));
					
				}
				break;
				
				case 5: {
					int userID = 0;
					
					if (request.getParameter("userID") != null) {
						userID = NumberUtils.toInt((String) request.getParameter("userID"));
					}
					
					//result= 1 (Is AD User) 0 (Is Not AD User) || MinPasswordLength (From Password Policy)|| Complexity
					String[] resultArray = loginDao.getLDAPServerPasswordPolicy(userID).split("\\|\\|5ePaRaT0R\\|\\|");
					// Fewer than three policy fields sets all three JSON values to 0, as in
					// getLDAPServerPasswordPolicy.
					if(resultArray.length >= 3) {
						jObj.put("isADUser", NumberUtils.toInt(resultArray[0]));
						jObj.put("passMinLength", NumberUtils.toInt(resultArray[1]));
						jObj.put("passComplexity", NumberUtils.toInt(resultArray[2]));
					} else {
						jObj.put("isADUser", 0);
						jObj.put("passMinLength", 0);
						jObj.put("passComplexity", 0);
					}
					
					String captchValue = "";
					String captchaID = session.getId();
					
					if (request.getParameter("captchValue") != null) {
						captchValue = request.getParameter("captchValue");
					}
					
					if (request.getParameter("captchaID") != null) {
						captchaID = captchaID + "_" + (String)request.getParameter("captchaID");
					}
					
					jObj.put("resultCaptcha", loginDao.validateCaptcha(captchaID, captchValue));
				}
				break;
				
				case 6: {
					int processingID = 0;
					
					// With processingID the response starts from failure defaults; with
					// oneTimePassword instead, the OTP is checked and the stored request is
					// carried out.
					if(request.getParameter("processingID") != null) {
						jObj.put("isTwoFactorAuth", 0);
						jObj.put("otpMaxLifeTime", 0);
						jObj.put("otpMaxResendCount", 0);
						jObj.put("errorMessage", "Error while processing");
						
						processingID = NumberUtils.toInt((String) request.getParameter("processingID"));
						
						if(processingID == 1 || processingID == 2) {
							// The DAO validation fills isHavingError and isSecurityAndPinDisabled
							// in jObj, which are read next.
							loginDao.validate_ChangePass_UnlockAccount_DataInServerSide(jObj, request, session);
							
							//processingID 1 = Change Password Request
							//processingID 2 = Unlock Account Request
							if(jObj.getInt("isHavingError") == 0) {
								String loginID = "";
								int userID = 0;
								if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME") != null) {
									loginID = (String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME");
								}
								
								// The domain part is stripped so the OTP and account calls use the
								// bare login name.
								userNameWithDomain = sapphire1.getUserNameWithDomainDetails(loginID, "", TenantContext.getCurrentTenant());
								if(userNameWithDomain.length() != 0){
									String[] temp1 = userNameWithDomain.split("_5EP@R@T0R_");
									loginID = temp1[0];
								}
								
								if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_ID") != null) {
									userID = NumberUtils.toInt((String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_ID"));
								}
								
								int tfAuth = 0;
								if(processingID == 1) {
									tfAuth = NumberUtils.toInt(loginDao.getSettingValue("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD"), 0);
								} else if(processingID == 2) {
									tfAuth = NumberUtils.toInt(loginDao.getSettingValue("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT"), 0);
								}
								
								// With two-factor on, an OTP is sent and the page gets its life
								// time and resend limit, each defaulting to 1; the resend counter
								// for that feature starts at "0" for otpResendAction.
								if(tfAuth == 1) {
									try {
										String requestfeature = "";
										if(processingID == 1) {
											requestfeature = "Forgot / Change Password";
											otpService.sendOtp(userID, loginID, requestfeature);
										} else {
											requestfeature = "Unlock Account";
											otpService.sendOtp(userID, loginID, requestfeature);
										}
										
										int otpMaxLifeTime = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_MAX_LIFE_TIME.name()),1);
										int otpMaxResendCount = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_RESEND_COUNT.name()),1);
										
										jObj.put("isTwoFactorAuth", 1);
										jObj.put("otpMaxLifeTime", otpMaxLifeTime);
										jObj.put("otpMaxResendCount", otpMaxResendCount);
										
										setSessionValue(session, "ONE_TIME_PASSWORD_RESEND_COUNTER_" + requestfeature, "0");
									} catch (Exception e) {
										if(processingID == 1) {
											jObj.put("errorMessage", "Unable to change password. Unknown error");
										} else {
											jObj.put("errorMessage", "Unable to unlock account. Unknown error");
										}
										logger.error("Exception In LoginService.java (validateChangePasswordAndUnlockAccountData method) *** "+e.getMessage(), e);
									}
								} else {
									// Without two-factor the change runs at once, but only when
									// isSecurityAndPinDisabled is false.
									if(Boolean.FALSE.equals(jObj.getBoolean("isSecurityAndPinDisabled"))) {
										if(processingID == 1) {
											String newPassword = "";
											if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD") != null) {
												newPassword = (String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD");
											}
											
											String changePassResult = changePasswordRequestProcess(request, loginID, newPassword);
											jObj.put("errorMessage", changePassResult);
										} else {
											String unlockResult = unlockAccountRequestProcess(request, loginID);
											jObj.put("errorMessage", unlockResult);
										}
									} else {
										jObj.put("errorMessage", "Unable to process your request this time, Please contact administrator.");
									}
								}
							}
						}
					} else if(request.getParameter("oneTimePassword") != null) {
						// -1 marks an OTP step that could not be checked and 0 a wrong OTP.
						jObj.put("isOTPValid", -1);
						jObj.put("errorMessage", "Error while processing");
						
						String oneTimePassword = request.getParameter("oneTimePassword");
						String loginID = "";
						
						if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME") != null) {
							loginID = (String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME");
						}
						
						userNameWithDomain = sapphire1.getUserNameWithDomainDetails(loginID, "", TenantContext.getCurrentTenant());
						if(userNameWithDomain.length() != 0){
							String[] temp1 = userNameWithDomain.split("_5EP@R@T0R_");
							loginID = temp1[0];
						}
						
						if(!loginID.trim().isEmpty()) {
							boolean isOTPValid = false;
							try {
								isOTPValid = otpService.validateOtp(loginID, oneTimePassword);
							} catch (Exception e) {
								logger.error(" LoginService.java :: (--Exception Caught--) validateChangePasswordAndUnlockAccountData "+e.getMessage(), e);
							}
							
							if(isOTPValid) {
								// The stored request id picks the action: 1 changes the password,
								// any other value, including a missing id, unlocks.
								if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_REQUEST_ID") != null) {
									processingID = NumberUtils.toInt((String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_REQUEST_ID"));
								}
								
								if(processingID == 1) {
									String newPassword = "";
									if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD") != null) {
										newPassword = (String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD");
									}
									String changePassResult = changePasswordRequestProcess(request, loginID, newPassword);
									jObj.put("errorMessage", changePassResult);
								} else {
									String unlockResult = unlockAccountRequestProcess(request, loginID);
									jObj.put("errorMessage", unlockResult);
								}
							} else {
								jObj.put("isOTPValid", 0);
								jObj.put("errorMessage", "Please provide valid one time password");
							}
						} else {
							jObj.put("isOTPValid", -1);
							jObj.put("errorMessage", "Invalid Login ID");
						}
					}
					
				}
				break;
			}
		} catch(Exception e) {
			logger.error("Exception in LoginService.java validateChangePasswordAndUnlockAccountData() method "+e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
			    logger.error(" ---- "+stackTrace.toString());
			}
		}
	}
	


	
	public void removeSessiondata(HttpSession session)
	{
		// Clears every value the login-page change/unlock flow keeps in the session, including
		// both OTP resend counters.
		if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME")!=null )
		{
			session.removeAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME");
		}
		if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD")!=null)
		{
			session.removeAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_NEW_PASSWORD");
		}
		
		if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_ID")!=null)
		{
			session.removeAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_ID");
		}
		if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_REQUEST_ID")!=null)
		{
			session.removeAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_REQUEST_ID");
		}
		if(session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNTER_Forgot / Change Password")!=null)
		{
			session.removeAttribute("ONE_TIME_PASSWORD_RESEND_COUNTER_Forgot / Change Password");
		}
		
		if(session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNTER_Unlock Account")!=null)
		{
			session.removeAttribute("ONE_TIME_PASSWORD_RESEND_COUNTER_Unlock Account");	
		}
		
		
	}

	 public String changePasswordRequestProcess(HttpServletRequest request, String userName,
	            String newPassword) {
	        String statusResult = "Error while processing";
	        try {
	            // Tenant comes from the session and the customer alias from the servlet context,
	            // "" when missing; the alias is passed to the connector call.
	            String telantName = (String) request.getSession().getAttribute(
	                    "TELANTNAME");
	            String customerAliasName = (String) request.getServletContext()
	                    .getAttribute(
	                            telantName + "_CUSTOMER_ALIAS");
	            customerAliasName = customerAliasName == null ? "": customerAliasName
	                            .trim();
	            boolean passwordResetStatus = false;
	            UserCredentialsModel userModel = new UserCredentialsModel();
	            // The logged address includes the client's host name.
	            String loggedip = SapUtil.getRemoteAddressAndHostName(request);
	            userModel.setUserLoogedInIP(loggedip);
	            userModel.setUserName(userName);
	            userModel.setLoggedinUser(userName);
	            // The DAO fills domain, collector and LDAP details for the user name.
	            userDAO.setUserCredentialsModelData(userModel);
	            
	            if (!newPassword.trim().isEmpty()) {
	            	// AD handling needs both a domain id and single sign-on on; otherwise the
	            	// account is treated as local and gets a hashed password.
	            	int singleSignOn = NumberUtils.toInt(configSettingDao.findBySettingKey("SINGLE_SIGNON_SETTING"), 0);
	        		if (userModel.getDomainID() != 0 && singleSignOn != 0) {
	                    // This path marks a password change with operation type "1".
	                    userModel.setLdapOperationType("1");
	                    if (userModel.getCollectorType() == 0) {
	                    	// The password is encrypted into the model and the local copy dropped
	                    	// straight after.
	                    	String encryptedPassword = EncryptionUtil.encrypt(Sapphire.getAesPath(telantName),
									newPassword);
	                    	userModel.setNewPassword(encryptedPassword);
	                    	encryptedPassword = null;
	                    	statusResult = userDAO.resetAdUserPasswordUsingLDAP(userModel);
	        				
	        			} else {
	        				 userModel.setNewPassword(Base64.encode(newPassword));;
	        				statusResult = userDAO.executeCloudConnectorCall(userModel, customerAliasName);
	        				
	        			}
	                    
	                    // Only the exact success text, ignoring case and outer spaces, counts as
	                    // success.
	                    if (statusResult.trim().equalsIgnoreCase(
                                "Password is reset successfully.")) {
	                        passwordResetStatus = true;
	                    }
	                } else {
	                    // NON - AD USER REQUEST FOR PASSWORD RESET
	                    String hasedPassword=EncryptionUtil.getHashedPassword(newPassword);
	                    userModel.setNewPassword(hasedPassword);
	                    hasedPassword=null;
	                    if (userDAO.passwordResetNonADuser(userModel)) {
	                        passwordResetStatus = true;
	                        statusResult = "Your password has been reset successfully.";
	                    } else {
	                        statusResult = "Password reset failed.";
	                    }
	                }

	                // The change notification is sent only after a successful reset on either
	                // path.
	                if (passwordResetStatus) {
	                    otpService.changePasswordNotification(
	                            userModel.getUserID());
	                }

	            } else {
	                statusResult = "Password reset failed.";
	            }

	        } catch (Exception e) {
	            logger.error(
	                    "Exception in LoginService.java changePasswordRequestProcess() method "
	                            + e.getMessage());
	            for (StackTraceElement stackTrace : e.getStackTrace()) {
	                logger.error(" ---- " + stackTrace.toString());
	            }
	        }
	        return statusResult;
	    }

	 public String unlockAccountRequestProcess(HttpServletRequest request,
	            String userName) {

	        // The result stays empty when an exception is thrown.
	        String statusResult = "";
	        try {

	            String telantName = (String) request.getSession().getAttribute(
	                    "TELANTNAME");

	            String customerAliasName = (String) request.getServletContext()
	                    .getAttribute(
	                            telantName + "_CUSTOMER_ALIAS");
	            customerAliasName = customerAliasName == null ? ""
	                    : customerAliasName.trim();

	            UserCredentialsModel userModel = new UserCredentialsModel();
	            String loggedip = SapUtil.getRemoteAddressAndHostName(request);

	            userModel.setUserLoogedInIP(loggedip);
	            userModel.setUserName(userName);
	            userModel.setLoggedinUser(userName);
	            userDAO.setUserCredentialsModelData(userModel);
	            int singleSignOn = NumberUtils.toInt(configSettingDao.findBySettingKey("SINGLE_SIGNON_SETTING"), 0);
	            if (userModel.getDomainID() != 0 && singleSignOn != 0) {
	            	// This path marks an unlock with operation type "4"; the LDAP or connector
	            	// reply is returned as is.
	            	userModel.setLdapOperationType("4");
	                if (userModel.getCollectorType() == 0) {
	                	statusResult = userDAO.unlockADUserAccountUsingLdap(userModel);
	                } else {
	                	statusResult = userDAO.executeCloudConnectorCall(userModel, customerAliasName);
	                }
	            } else {
	                // NON - AD USER REQUEST FOR UNLOCK ACCOUNT
	                boolean unlockResult = userDAO
	                        .unlockAccountNonADuser(userModel);
	                if (unlockResult) {
	                    statusResult = "Your account unlocked successfully.";
	                } else {
	                    statusResult = "Your account unlock failed.";
	                }
	            }

	        } catch (Exception e) {
	            logger.error(
	                    "Exception in LoginService.java unlockAccountRequestProcess() method "
	                            + e.getMessage());
	            for (StackTraceElement stackTrace : e.getStackTrace()) {
	                logger.error(" ---- " + stackTrace.toString());
	            }

	        }

	        return statusResult;
	    }
	
	
	@Transactional
	public void successAuthenticationHandler(ApplicationEventPublisher eventPublisher,AuthenticationSuccessHandler authSuccessHandler,Authentication authResult, HttpServletRequest request, HttpServletResponse response) {
		String context="";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Authentication success. Updating SecurityContextHolder to contain: "
						+ authResult);
			} 
			
			context = request.getContextPath();
			String telantName = (String) request.getSession().getAttribute(
					"TELANTNAME");

			// The authentication is placed in the security context before the principal is read
			// back from it.
			SecurityContextHolder.getContext().setAuthentication(authResult);

			// The tenant's _TWO_FACTOR_AUTHENTICATION_LOGIN attribute must be an Integer; a
			// missing one throws and the user lands on the login page with error 2.
			int tfAuth = (Integer) request.getServletContext().getAttribute(
					telantName + "_TWO_FACTOR_AUTHENTICATION_LOGIN");
			Authentication auth = SecurityContextHolder.getContext()
					.getAuthentication();
			CustomAuthenticationUser user = null;
			user = (CustomAuthenticationUser) auth.getPrincipal();
			user.setCustomerAliasName(telantName);

			// check if new alert message is available or not
			if (user.isUserNotify()) {
				// A concurrent-login alert takes priority and skips both browser detection and
				// two-factor.
				HttpSession session = request.getSession();
				session.setAttribute("USER_CONCURRENT_ALERT", 1);
				response.sendRedirect(context + "/userCocurentNotify.do");
			} else {
				// Browser, platform and device from the User-Agent are stored on the principal.
				browserDetails(request.getHeader("User-Agent"), user);
				if (tfAuth == 1) {

					int otpErrorID = 0;
					if (auth != null && auth.getPrincipal() != null
							&& auth.getPrincipal() instanceof CustomAuthenticationUser) {
						// An OTP is required when the user has two-factor on and the client
						// address is outside the whitelisted subnets; a loopback client is first
						// replaced by this host's address.
						boolean isTFAEnabledForUser = otpService
								.isTFAEnabledForUser(user.isTfauthStatus());

						boolean isValidSubnet = false;

						String loggedip = SapUtil.getRemoteAddress(request);

						if (loggedip.equals("127.0.0.1")) {
							InetAddress ownIP = InetAddress.getLocalHost();
							loggedip = (ownIP.getHostAddress());
						}
						
						// Sets the tenant from the session when the tenant context is still null.
						if(TenantContext.getCurrentTenant()==null){
							TenantContext.setCurrentTenant(telantName);
						}

						isValidSubnet = otpService.validateSubnetMask(
								loggedip, otpService.getWhiteListedSubnets());

						if (!isValidSubnet && isTFAEnabledForUser) {

							try {
								// send OTP
								user.setOtpValidate(false);
								otpService.sendOtp(user.getUserId(),
										user.getUsername(), "Login Authentication");

							} catch (Exception e) {
								logger.error(
										"Exception In LoginService.java (successfulAuthentication method) *** "
												+ e.getMessage(), e);
								// 16 is the login error id shown when the OTP cannot be sent.
								otpErrorID = 16;
							}
							if (otpErrorID == 0) {
								HttpSession session = request.getSession();
								// Marks the OTP page as reached by redirect and starts the login
								// resend counter at "0".
								setSessionValue(session,
										"ONE_TIME_PASSWORD_FROM_REDIRECTION",
										"1");
								setSessionValue(
										session,
										"ONE_TIME_PASSWORD_RESEND_COUNTER_Login Authentication",
										"0");
								response.sendRedirect(context
										+ "/tfLogin.do");
							} else {

								// Send failures return mobile users to the mobile login page and
								// others to the web login page.
								if (user != null && user.isMobile()) {
									response.sendRedirect(context
											+ "/mobileLogin.do?loginErrorID="
											+ otpErrorID);
								} else {
									response.sendRedirect(context
											+ "/LoginPage.do?loginErrorID="
											+ otpErrorID);
								}
							}
						} else {

							redirectToHomePage(eventPublisher, authSuccessHandler, authResult, request, response);
						}
					} else {
						response.sendRedirect(context
								+ "/LoginPage.do?loginErrorID=" + otpErrorID);
					}
				} else {
					redirectToHomePage(eventPublisher, authSuccessHandler, authResult, request, response);
				}
			}
			
		} catch (Exception e) {
			logger.error(
					"Exception In LoginService.java (successAuthenticationHandler method) *** "
							+ e.getMessage(), e);
			try {
				// Any error ends on the login page with error id 2.
				response.sendRedirect(context + "/LoginPage.do?loginErrorID=2");
			} catch (IOException ex) {
				logger.error(
						"Exception In LoginService.java (successAuthenticationHandler method) *** "
								+ ex.getMessage(), ex);
			}
		}
	}

	
	public void setLoginDataInSession(HttpServletRequest request, HttpSession session) {
		try {
			// Keeps the deep-link parameters of the login page in one session map for
			// getRedirectionURL after authentication; an existing map is reused and updated.
			Map<String,String> loginPageData = new HashMap<String,String>(5); 
			if (session.getAttribute("LOGIN_PAGE_DATA_IN_MAP") != null) {
				loginPageData = (Map<String,String>)session.getAttribute("LOGIN_PAGE_DATA_IN_MAP");
			}			
			// Only the first parameter found in this order is stored: SIMS (email, with a CSAT
			// flag), SY (survey), SIMSCOMPLIANCE, MSPServerUrl (with optional url and
			// serverToProbe), url, SA, MLA.
			if (request.getParameter("SIMS") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("SIMS"));
				loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_EMAIL","true");
				if (request.getParameter("CSAT") != null) {
					loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_CSAT","true");
				}
			} else if (request.getParameter("SY") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("SY"));
				loginPageData.put("LOGIN_PAGE_DATA_SY","true");
			}else if (request.getParameter("SIMSCOMPLIANCE") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("SIMSCOMPLIANCE"));
				loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_COMPLIANCE","true");
			}else if (request.getParameter("MSPServerUrl") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("MSPServerUrl"));
				loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_MSP","true");
				loginPageData.put("LOGIN_PAGE_DATA_MSP_SERVER_URL","yes");
				// For MSP links a url parameter replaces the MSPServerUrl value as the target.
				if (request.getParameter("url") != null) {
					loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("url"));
				}
				if (request.getParameter("serverToProbe") != null) {
					loginPageData.put("LOGIN_PAGE_SERVER_TO_PROBE",request.getParameter("serverToProbe"));
				}
			} else if (request.getParameter("url") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("url"));
			}else if (request.getParameter("SA") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("SA"));
				loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_EMAIL_SA","true");
			} else if (request.getParameter("MLA") != null) {
				loginPageData.put("LOGIN_PAGE_DATA_URL",request.getParameter("MLA"));
				loginPageData.put("LOGIN_PAGE_DATA_IS_FROM_EMAIL_MLA","true");
			}
			if (session.getAttribute("LOGIN_PAGE_DATA_IN_MAP") != null) {
				session.removeAttribute("LOGIN_PAGE_DATA_IN_MAP");
			}
			session.setAttribute("LOGIN_PAGE_DATA_IN_MAP",loginPageData);
		}catch (Exception e) {
			logger.error("Exception in LoginService.java setLoginDataInSession() method "+e.getMessage());
		}
		
	}
	
	
	@Transactional
    public void checkUserIsValid(JSONObject jsonObj) {
         boolean isValidUser = false;
         // Default answer is login error 4, used when there is no principal, user id 0 or no user
         // record.
         String redirectionPage = "LoginPage.do?loginErrorID=4";
        try {
            CustomAuthenticationUser customUser = getCustomAuthenticationUser();
            if(customUser!=null && customUser.getUserId()!=0){
                // An OTP still pending gives error 14.
                if(customUser.isOtpValidate()){
                    UserDetails loginUser = loginDao.getUserDetails(customUser.getUserId());
                    if(loginUser != null){
                        int isSiteRegistered = 0;
                        // On a server install at least one site must be registered, otherwise
                        // error 1.
                        if (Sapphire.isServer) {
                            Integer getSiteId = (Integer) loginDao.getSiteIdWithLimit();
                            if (getSiteId != null) {
                                isSiteRegistered = 1;
                            }
                        }else{
                            isSiteRegistered = 1;
                        }
                        if(isSiteRegistered == 0){
                            redirectionPage = "LoginPage.do?loginErrorID=1";   
                        }else{
                            isValidUser = true;
                            redirectionPage = "";
                        }
                    }else{
                         redirectionPage = "LoginPage.do?loginErrorID=4";
                    }
                }else
                {
                     redirectionPage = "LoginPage.do?loginErrorID=14";
                }
            }else{
                redirectionPage = "LoginPage.do?loginErrorID=4";
            }
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in checkUserIsValid " + ex.getMessage(), ex);
        }
        jsonObj.put("isValidUser",isValidUser);
        jsonObj.put("redirectionURL", redirectionPage);
    }

	@Transactional(readOnly = true)
	public boolean validatePortalAccess(HttpServletRequest request, String userName) {
		// true means the request is refused, as in checkPortalAccess, but here the settings come
		// from the application scope by tenant; both settings must be present for any check.
		boolean portalAccess = false;
		String remoteIpAddress = SapUtil.getRemoteAddress(request);
		Integer webPortalAccess = (Integer) Sapphire.applicationScope.getAttribute(
				TenantContext.getCurrentTenant()+"_"+"USER_WEB_PORTAL_ACCESS_RESTRICTION");
		Integer accessType = (Integer) Sapphire.applicationScope.getAttribute(
				TenantContext.getCurrentTenant()+"_"+"USER_PORTAL_ACCESS_RESTRICTION_TYPE");
		if (webPortalAccess != null && accessType != null) {
			if(webPortalAccess.intValue()==1){
				boolean isValid=isValidSubNetRequest(remoteIpAddress);
				if(!isValid){							
					if(accessType.intValue()==0){
						portalAccess=true;
						logger.info(userName+" don't have portal access form requested IP Address ("+remoteIpAddress+")");
					}else
					{
						String fieldName=(String) Sapphire.applicationScope.getAttribute(
								TenantContext.getCurrentTenant()+"_"+"USER_ADDITIONAL_FIELD_NAME");
						String fieldValue=loginDao.getAddtionalFiledValue(userName,fieldName);
						if("1".equalsIgnoreCase(fieldValue)){
							portalAccess=true;
							logger.info(userName+" don't have portal access form requested IP Address ("+remoteIpAddress+")");
						}
					
					}
				}
			}
			
		}
		return portalAccess;
	}

	private boolean isValidSubNetRequest(String ipAddress){

		// Same matching rules as the session variant, reading the list from
		// <tenant>_SIMS_EXTERNAL_IP_ADDRESS in the application scope and returning on the first
		// match.
		boolean flag=false;
		
		try {


			if (ipAddress != null && !ipAddress.trim().isEmpty()) {
				String tenantName=TenantContext.getCurrentTenant();
				String subNetMask = (String) Sapphire.applicationScope
						.getAttribute(tenantName + "_SIMS_EXTERNAL_IP_ADDRESS");
				if (subNetMask != null && !subNetMask.trim().isEmpty()) {

					// comma-separated list of CIDR ranges or single addresses
					String[] subNet = subNetMask.split(",");
					for (String s : subNet) {
						if (s.contains("/")) {
							IpAddressMatcher ipAddressMatch = new IpAddressMatcher(s.trim());
							if (ipAddressMatch.matches(ipAddress)) {
								flag = true;
								return flag;
							}
						} else if (ipAddress.trim().equalsIgnoreCase(s.trim())) {
							flag = true;
							return flag;
						}
					}
				}
				
			}
			else
			{
				return false;
			}

		} catch (Exception e) {
			logger.error("Exception occured while validating SubNetMask and IP Address " + e.getMessage(), e);
		}
		return flag;
	}


	/**
	 * Works out the page the logged in user is sent to, from the session, the request and the user's access rights.
	 *
	 * @param request
	 * @param session
	 * @return the redirect URL, "HomePage.jsp" if anything fails
	 */
	@Transactional
	public String getRedirectionURL(HttpServletRequest request, HttpSession session) {
		String redirectURL = "HomePage.jsp";
		try {
			String telantName =(String) session.getAttribute("TELANTNAME");
			int loggedInUserId = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
			int isClassicOrStandardView = 0;
			int accessID = 0;
			String subModuleName="";

			// accessID and uiInterface come from the last UserMgmtMaster row iterated.
			UserDetails userDetail = loginDao.getUserDetails(loggedInUserId);
			Set<UserMgmtMaster> ummSet = userDetail.getUserMgmtMasters();

			for (UserMgmtMaster umm : ummSet) {
				accessID = umm.getAccessId();
				isClassicOrStandardView = umm.getUiInterface();
			}
			// Get the Site ID from the Request/Session
			String siteID = request.getParameter("siteid");
			if (siteID == null)
				siteID = (String) session.getAttribute("SITEID");

			// allowHome codes: 1 home page, 2 performance view, 3 service desk or CMDB home, 4
			// CMDB home. For access id 5 it starts at 0, Asset Management gives 3, or 4 when the
			// user has no allowed projects, and any listed module right gives 1.
			int allowHome = 0;
			switch (accessID) {
				case 3:
					int allowBsm = SapUtil.checkBSMRoles(loggedInUserId, sessionFactory);
					session.setAttribute("BSMACCESSCHECK", "" + allowBsm);
					if (allowBsm == 1) {
						allowHome = 2;
					} else {
						allowHome = 1;
					}
					break;
				case 5:
					Map allowedProjectList = new GetUserData().getAllowedProjects((String) session.getAttribute("LOGGEDUSERID"), telantName);
					if (SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory) == 1) {
						if (allowedProjectList.isEmpty())
							allowHome = 4;
						else
							allowHome = 3;
					}
					if ((userDataDao.checkUserMgmt(loggedInUserId, "Fault") == 1 && SapUtil.checkBSMRoles(loggedInUserId, sessionFactory) == 1)
							|| (userDataDao.checkUserMgmt(loggedInUserId, "Performance") == 1 && SapUtil.checkBSMRoles(loggedInUserId, sessionFactory) == 1)
							|| (userDataDao.checkUserMgmt(loggedInUserId, "Security") == 1) || (userDataDao.checkUserMgmt(loggedInUserId, "Inventory") == 1)
							|| (userDataDao.checkUserMgmt(loggedInUserId, "Compliance View") == 1)
							|| (userDataDao.checkUserMgmt(loggedInUserId, "Compliance Operations") == 1)
							|| (userDataDao.checkUserMgmt(loggedInUserId, "Reports") == 1)) {
						allowHome = 1;
					}
					break;
				default:
					allowHome = 1;
			}

			// isConfig 1 forces a password change (preference change off, force on, first login,
			// flag set in the session); 2 asks for security questions when forgot password or
			// unlock is enabled and none are stored.
			int isConfig = 0;
			int loginPasswordReset = NumberUtils.toInt(SapUtil.getGLobalSettingValue("PASSWORD_RESET_ENABLE", sessionFactory));
			int loginUnlockAccount = NumberUtils.toInt(SapUtil.getGLobalSettingValue("UNLOCK_AD_ACCOUNT", sessionFactory));
			int preferencePasswordReset = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ALLOW_USER_PASSWD_CHANGE", sessionFactory), 1);
			// Unboxed from the application scope, so the tenant attribute must be present.
			int forcePasswordReset = (Integer) Sapphire.applicationScope.getAttribute(TenantContext.getCurrentTenant() + "_FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER");
			int isNewUiEnabled = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ENABLE_SERVICEDESK_NEWUI", sessionFactory), 0);
			int allowChangePwdRedirect = 1;
			if (session.getAttribute("REDIRECT_CHANGE_USER_PWD") == null)
				allowChangePwdRedirect = 0;

			if (preferencePasswordReset == 0 && forcePasswordReset == 1 && userDetail.getIsFirstLogIn() == 0 && allowChangePwdRedirect == 1)
				isConfig = 1; // Password Reset
			else if (loginPasswordReset == 1 || loginUnlockAccount == 1) {
				List getUserQuestionDetails = ticketOperationsDao
						.getListFromHqlQuery(" SELECT uqd FROM Userquestiondetails uqd WHERE uqd.userId = ? ", new String[] { String.valueOf(loggedInUserId) });
				if (getUserQuestionDetails == null || getUserQuestionDetails.isEmpty())
					isConfig = 2; // Security Page
			}

			String requestURL = "", CSATValue = "";
			Map<String, String> loginPageData = null;

			// The deep-link map is taken out of the session so it is used once; it is also cleared
			// further down.
			if (session.getAttribute("LOGIN_PAGE_DATA_IN_MAP") != null) {
				loginPageData = (Map) session.getAttribute("LOGIN_PAGE_DATA_IN_MAP");
				session.removeAttribute("LOGIN_PAGE_DATA_IN_MAP");
			}

			if (loginPageData != null && loginPageData.containsKey("LOGIN_PAGE_DATA_URL")) {
				String url = loginPageData.get("LOGIN_PAGE_DATA_URL");
				// Email links other than asset, My Asset and CSAT are Base64-decoded; My Asset,
				// multi-approval, RequestNoTicket and feedback links pass as they are, while plain
				// ticket links are kept only if the user can access the ticket whose encoded id
				// follows RequestNo.
				if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_EMAIL") && loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_EMAIL").equalsIgnoreCase("True")
						&& !url.contains("33AssetNumber") && !url.contains("34MyAsset") && !url.contains("CSAT")) {
					url = com.Ostermiller.util.Base64.decode(url);
					if (url.contains("MyAsset") || url.indexOf("isMultApproval") != -1 || url.indexOf("RequestNoTicket") != -1 || url.indexOf("35Feedback") != -1) {
						requestURL = url;
					} else {
						String problemID = url.substring(url.indexOf("RequestNo") + 9, url.length());
						problemID = com.Ostermiller.util.Base64.decode(problemID);
						boolean isAccess = userDataDao.isAccessToTicket(loggedInUserId,  NumberUtils.toInt(problemID));
						if (isAccess)
							requestURL = url;
					}

				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_EMAIL_SA")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_EMAIL_SA").equalsIgnoreCase("True")) {
					// Single approval: the problem id sits between problemID= and the end of the
					// first |&&| part; the link is kept only with access to that ticket.
					url = com.Ostermiller.util.Base64.decode(url);
					String[] strs = url.split("\\|&&\\|");
					String problemID = url.substring(url.indexOf("problemID=") + 10, strs[0].length());
					boolean isAccess = userDataDao.isAccessToTicket(loggedInUserId,  NumberUtils.toInt(problemID));
					if (isAccess) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_EMAIL_MLA")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_EMAIL_MLA").equalsIgnoreCase("True")) {
					// Multi approval uses |&|&| between parts and is kept only with access to the
					// ticket.
					url = com.Ostermiller.util.Base64.decode(url);
					String[] strs = url.split("\\|&\\|&\\|");
					String problemID = url.substring(url.indexOf("problemID=") + 10, strs[0].length());
					boolean isAccess = userDataDao.isAccessToTicket(loggedInUserId,  NumberUtils.toInt(problemID));
					if (isAccess) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_SY") && loginPageData.get("LOGIN_PAGE_DATA_SY").equalsIgnoreCase("True")) {
					// Survey links are kept only when getSurveyAccess returns 1 for the id after
					// SurveyID=.
					url = com.Ostermiller.util.Base64.decode(url);
					int suryveyID = NumberUtils.toInt(url.substring(url.indexOf("SurveyID=") + 9, url.length()));
					int surveyFlag = userDataDao.getSurveyAccess(suryveyID, loggedInUserId,session);
					if (surveyFlag == 1) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_COMPLIANCE")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_COMPLIANCE").equalsIgnoreCase("True")) {
					requestURL = com.Ostermiller.util.Base64.decode(url);
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_MSP") && loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_MSP").equalsIgnoreCase("True")) {
					// MSP links flagged serverToProbe "True" are Base64-decoded and their code
					// mapped to a sub-menu; other MSP links are AES-decrypted with the MSP key
					// path.
					if (loginPageData.containsKey("LOGIN_PAGE_SERVER_TO_PROBE")
							&& loginPageData.get("LOGIN_PAGE_SERVER_TO_PROBE").equalsIgnoreCase("True")) {
						requestURL = com.Ostermiller.util.Base64.decode(url);
						subModuleName=getsubModuleName(requestURL); 
					} else {
						requestURL = EncryptionUtil.decrypt(Sapphire.aesPathMSP, url);
					}
				
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_CSAT")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_CSAT").equalsIgnoreCase("True")) {
					// CSAT links carry CSAT=<value> after the encoded URL, e.g. abcCSAT=5 gives
					// url abc and value 5; the value is used for 36Feedback links.
					String[] divideURL = url.split("CSAT=");
					url = divideURL[0];
					requestURL = com.Ostermiller.util.Base64.decode(url);
					CSATValue = divideURL[1];
				} else {
					requestURL = com.Ostermiller.util.Base64.decode(url);
				}

				if (loginPageData.containsKey("LOGIN_PAGE_DATA_MSP_SERVER_URL")) {
					String MSPServerUrl = "";
					MSPServerUrl = loginPageData.get("LOGIN_PAGE_DATA_MSP_SERVER_URL");
					// The MSP server URL defaults to http on localhost port 80; install type 3
					// takes host, port and SSL flag from the customer record, and the third-party
					// setting picks one of two fixed application paths.
					if (MSPServerUrl.equalsIgnoreCase("Yes")) {
						String ipAddress = "localhost";
						String port = "80";
						String isSSlEnabled = "http";
						int installeType = NumberUtils.toInt((String) session.getAttribute("SIMS_INSTALL_TYPE"));
						if (installeType == 3) {
							CustomerMaster customer = loginDao.getCustomerDetailsWithLimit();
							ipAddress = customer.getIpaddress();
							port = customer.getPort();
							if (customer.getIsSslenabled() == 0)
								isSSlEnabled = "http";
							else if (customer.getIsSslenabled() == 1)
								isSSlEnabled = "https";
						}
						String thirdPartyIntegrationSettingValue = (String) servletContext.getAttribute(telantName + "_THIRD_PARTY_INTEGRATION");
						if (thirdPartyIntegrationSettingValue == null)
							thirdPartyIntegrationSettingValue = "0";
						if (thirdPartyIntegrationSettingValue.equals("1")) {
							MSPServerUrl = isSSlEnabled + "://" + ipAddress + ":" + port + "/assystITAM";
						} else {
							MSPServerUrl = isSSlEnabled + "://" + ipAddress + ":" + port + "/SapphireMSP";
						}
						if (session.getAttribute("MSPSERVERURL") != null)
							session.removeAttribute("MSPSERVERURL");
						session.setAttribute("MSPSERVERURL", MSPServerUrl);
					}
				}
			}

			int problemId = 0, nextStateId = 0, requestUserId = 0;
			String isMultiApproval = "", multiApprovalIds = "";
			boolean isMobile = false;

			// A pending mobile approval from the session replaces any deep link and marks the flow
			// as mobile.
			if (session.getAttribute("MULTIAPPROVALMAP") != null) {
				Map<String, String> multiMap = (Map) session.getAttribute("MULTIAPPROVALMAP");
				session.removeAttribute("MULTIAPPROVALMAP");

				problemId = NumberUtils.toInt(multiMap.get("problemID"));
				nextStateId = NumberUtils.toInt(multiMap.get("nextStateID"));
				requestUserId = NumberUtils.toInt(multiMap.get("userId"));
				isMultiApproval = multiMap.get("isMultiApproval");
				multiApprovalIds = multiMap.get("multiApprovalIds");
				requestURL = multiMap.get("url");
				isMobile = true;

			}

			String statUrl = "";
			if (isMobile) {
				// getNextStateAccess answers eligibility and current state name joined by ||.
				String Values = userDataDao.getNextStateAccess(problemId, loggedInUserId, nextStateId);
				String eligibleforStateChange = Values.split("\\|\\|")[0];
				String currentState = Values.split("\\|\\|")[1];
				// For multi-approval the request counts as the user's only if the user's id is
				// among multiApprovalIds split on non-digits; e.g. "[4, 9]" allows users 4 and 9.
				if (isMultiApproval != null && !isMultiApproval.equals("")) {
					if (multiApprovalIds != null && Arrays.asList(multiApprovalIds.split("\\D+")).contains(loggedInUserId + "")) {
						requestUserId = loggedInUserId;
					} else {
						requestUserId = 0;
					}
				}

				String isMandatoryMissed = "";
				String[] values = null;
				if (eligibleforStateChange.equals("true")) {
					isMandatoryMissed = ticketOperationsService.validateMandatoryFields(problemId, loggedInUserId);
					values = isMandatoryMissed.split("\\|\\|");
				}
				// statUrl carries a refusal message, checked in order: not the requesting user,
				// state change not allowed, then mandatory fields missing when the first field of
				// validateMandatoryFields is 1.
				if (loggedInUserId != requestUserId && problemId != 0) {
					statUrl = "m/modifyState.jsp?isMobile=yes&msg=The requested state change operation is not permitted for <b>"
							+ (String) session.getAttribute("LOGGEDUSERFULLNAME") + "</b>.";
				} else if (eligibleforStateChange.trim().equals("false") && problemId != 0) {
					statUrl = "m/modifyState.jsp?isMobile=yes&msg=The requested state change operation is not permitted.The request is already in <b>"
							+ currentState + "</b>.";
				} else if (values != null && problemId != 0 && values[0].equals("1")) {
					statUrl = "m/modifyState.jsp?isMobile=yes&msg=Some of the mandatory fields are not configured. Please configure to proceed with state change.";
				}
			}

			if (loginPageData != null)
				loginPageData.clear();

			int isFromFeedback = 0;
			if (request.getParameter("isFromFeedback") != null)
				isFromFeedback = NumberUtils.toInt(request.getParameter("isFromFeedback"));
			// isFromFeedback=1 forces the feedback list, code 33.
			if (isFromFeedback == 1)
				requestURL = "33";

			// With no target, isConfig decides first, then the inventory permission, then
			// allowHome.
			if (requestURL == null || requestURL.trim().equalsIgnoreCase("")) {
				switch (isConfig) {
					case 1: // Forced Password Change
						// The new-UI pages are used only for access id 5 users on the standard
						// view with the new UI enabled.
						if (isNewUiEnabled == 1 && isClassicOrStandardView == 1 && accessID == 5)
							redirectURL = "setSessionData.do?isFromOtherUrl=yes&forcePwdChangePage=yes";
						else
							redirectURL = "preferenceConfiguration.do?reqID=2&serviceDesk=no";
						break;
					case 2: // If Security Question's are Mandatory, then ask to do
							// configuration
						if (isNewUiEnabled == 1 && isClassicOrStandardView == 1 && accessID == 5) {
							// The security-details page is shown on the first login only; later
							// logins go straight to the new UI.
							if(userDetail.getIsFirstLogIn() == 0) {
								redirectURL = "setSessionData.do?isFromOtherUrl=yes&securityDetailsPage=yes";
							} else
								redirectURL = "setSessionData.do";
						} else
							redirectURL = "preferenceConfiguration.do?reqID=3&serviceDesk=no";

						break;
					default:
						// If the Inventory Module Permission is Enabled then redirect
						// to Inventory Home
						if (SapUtil.getInventoryUserPermission(loggedInUserId, sessionFactory)) {
							session.setAttribute("MAINMENU_ID", "main_menu_inv");
							session.setAttribute("MAINMENU_SUB_ID", "sub_menu_inve");
							redirectURL = "InventoryViewList";
						} else {
							String[] defaultServiceDeskHomePage = null;
							String[] defaultCMDBHomePage = null;
							switch (allowHome) {
								case 1:
									session.setAttribute("MAINMENU_ID", "main_menu_home");
									redirectURL = "HomePage.jsp";
									break;
								case 2:
									session.setAttribute("MAINMENU_ID", "main_menu_perf");
									session.setAttribute("MAINMENU_SUB_ID", "sub_menu_enterprise");
									session.setAttribute("ACTIVE_TAB_NO_FOR_VIEW723", "1");
									redirectURL = "PerformanceView.jsp?PerformanceViewID=188";
									break;
								case 3:
									// allowHome 3 uses the CMDB home when UserAllowedProjectList,
									// the project count set during session setup, is 0, and the
									// service desk home otherwise; the key=value is passed to
									// reDirectionPage.
									int UserAllowedProjectList = 0;
									if (session.getAttribute("UserAllowedProjectList") != null)
										UserAllowedProjectList = (Integer) session.getAttribute("UserAllowedProjectList");
									if (UserAllowedProjectList == 0) {
										if (session.getAttribute("DEFAULT_CMDB_HOMEPAGE") != null)
											defaultServiceDeskHomePage = ((String) session.getAttribute("DEFAULT_CMDB_HOMEPAGE")).split("=");
										session.setAttribute("CMDB_HOME", "yes");
									} else {
										if (session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE") != null)
											defaultServiceDeskHomePage = ((String) session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE")).split("=");
									}
									request.setAttribute(defaultServiceDeskHomePage[0], defaultServiceDeskHomePage[1]);
									redirectURL = reDirectionPage(session, request);
									break;
								case 4:
									if (session.getAttribute("DEFAULT_CMDB_HOMEPAGE") != null)
										defaultCMDBHomePage = ((String) session.getAttribute("DEFAULT_CMDB_HOMEPAGE")).split("=");
									session.setAttribute("CMDB_HOME", "yes");
									request.setAttribute(defaultCMDBHomePage[0], defaultCMDBHomePage[1]);
									redirectURL = reDirectionPage(session, request);
									break;
								default:
									// A pending redirectProblemIds attribute sends the user to
									// HomePage.jsp before the service desk home is considered.
									if (session.getAttribute("redirectProblemIds") != null && session.getAttribute("redirectProblemIds") != "") {
										session.setAttribute("MAINMENU_ID", "main_menu_home");
										redirectURL = "HomePage.jsp";
									} else {
										if (session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE") != null)
											defaultServiceDeskHomePage = ((String) session.getAttribute("DEFAULT_SERVICEDESK_HOMEPAGE")).split("=");
										request.setAttribute(defaultServiceDeskHomePage[0], defaultServiceDeskHomePage[1]);
										redirectURL = reDirectionPage(session, request);
									}
									break;
							}
						}
						break;
				}
			} else {
				redirectURL = requestURL;
				String problemID = "";
				String assetId = "";
				String[] Urlparams = null;
				// Menu codes map as in setLoginSessionAttributes; codes 27 to 31 and 35 go through
				// reDirectionPage.do with the sub-menu worked out for MSP links.
				if (!redirectURL.contains("18RequestNo") && !redirectURL.contains("19SurveyID") && !redirectURL.contains("20Ticket")
						&& !redirectURL.contains("21Ticket") && !redirectURL.contains("20isMultApproval") && !redirectURL.contains("m/modifyState.jsp")
						&& !redirectURL.contains("21RequestNo") && !redirectURL.contains("33AssetNumber") && !redirectURL.contains("34MyAsset")
						&& !redirectURL.contains("35Feedback") && !redirectURL.contains("36Feedback") && !redirectURL.contains("41SingleApproval")
						&& !redirectURL.contains("42MultiApproval")) {
					switch (redirectURL) {
						case "1":

							if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
									redirectURL = "setSessionData.do?isFromOtherUrl=yes&showSLAPage=yes";
							} else
								redirectURL = "SlaVoilatedTickets";
							break;
						case "12":

						case "2":

							redirectURL = isNewUiEnabled == 1 ? "setSessionData.do" : "ServiceDesk_Home.jsp";
							break;
						case "9":

						case "10":

						case "3":

							redirectURL = "List_view.jsp?FaultID=1";
							break;
						case "4":

							redirectURL = "over_view.jsp?search=Hostname&rootlocation=2";
							break;

						case "5":

							redirectURL = "getDashboardListView.do?FaultID=8";
							break;
						case "6":
							redirectURL = "replication_health.jsp";
							break;
						case "7":

							redirectURL = "RemoteMgmt_List";
							break;
						case "8":

							redirectURL = "Logs_dashboard.jsp?FaultID=11";
							break;
						case "11":

							redirectURL = "PerformanceView.jsp?PerformanceViewID=199&ModuleID=1";
							break;
						case "13":
							redirectURL = "HomePage.jsp";
							break;
						case "14":

							redirectURL = "Settings.jsp";
							break;
						case "15":

							request.setAttribute("subModule", "sub_menu_oscomp");
							redirectURL = "InventoryComplianceView.do?type=SWCView&subType=inv_Agreements";
							break;
						case "16":
							request.setAttribute("subModule", "sub_menu_liccomp");
							redirectURL = "InventoryComplianceView.do?type=SWCView&subType=software_Licenses";
							break;
						case "17":

							request.setAttribute("subModule", "sub_menu_itcomp");
							redirectURL = "InventoryComplianceView.do?type=ITCView";
							break;
						case "18RequestNo":

							problemID = redirectURL.substring(redirectURL.indexOf("RequestNo") + 9, redirectURL.length());
							redirectURL = "Edit_Request.jsp?ticketid=RequestNo" + problemID;
							break;
						case "19SurveyID":
							int suryveyID = Integer.parseInt(redirectURL.substring(redirectURL.indexOf("SurveyID=") + 9, redirectURL.length()));
								redirectURL = "Survey.jsp?SurveyID=" + suryveyID;
							break;
						case "20Ticket":

							problemID = redirectURL.substring(redirectURL.indexOf("Ticket") + 6, redirectURL.length());
							Urlparams = redirectURL.split("\\|&&\\|");
							redirectURL = "Modify_State_Stage2.jsp?bulkCalls=0&" + Urlparams[0] + "&mobile=yes&mtype=yes&" + Urlparams[1] + "&ticketid=" + problemID;
							break;
						case "21Ticket":

							problemID = redirectURL.substring(redirectURL.indexOf("Ticket") + 6, redirectURL.length());
							Urlparams = redirectURL.split("\\|&&\\|");
							redirectURL = "Modify_State_Stage2.jsp?bulkCalls=0&" + Urlparams[0] + "&mobile=yes&mtype=yes&" + Urlparams[1] + "&ticketid=" + problemID;
							break;

						case "22":

							redirectURL = "MyAssets.jsp";
							break;
						case "23":
							redirectURL = "Logs_dashboard.jsp?FaultID=12";
							break;
						case "24":

							redirectURL = "Logs_dashboard.jsp?FaultID=16";
							break;
						case "25":

							redirectURL = "cmdbView.jsp";
							break;
						case "27":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
							break;
						case "28":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
							break;
						case "29":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
							break;
						case "30":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
							break;
						case "31":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
							break;
						case "32":
							redirectURL = "InventoryComplianceView.do?type=" + "SWCView&" + "subType=license_Information";
							break;
						case "33AssetNumber":
							assetId = redirectURL.substring(redirectURL.indexOf("AssetNumber") + 11, redirectURL.length());
							redirectURL = "PurchaseDetail_Edit.jsp?moduleId=1&foruserListing=yes&siteid=" + new Sapphire().encryptString(siteID) + "&assetno="
									+ assetId + "&privilege=" + new Sapphire().encryptString("1") + "&archive=0";
							break;
						case "34MyAsset":
							redirectURL = "MyAssets.jsp";
							break;
						case "33":
							redirectURL = "FeedbackListDetails.do";
							break;
						case "35":
							redirectURL = "reDirectionPage.do?subModule=" + subModuleName;
						break;
						default:

							// Survey.jsp targets are kept, converted for the new UI; other unknown
							// codes become HomePage.jsp except on the mobile approval path.
							if (redirectURL.contains("Survey.jsp")) {
								if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
										int syId = Integer.parseInt(redirectURL.substring(redirectURL.indexOf("SurveyID=") + 9, redirectURL.length()));
										redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromSurvey=yes&isFromCalendarView=no&surveyId=" + syId;
									logger.info("LoginService :: 19Survey :: redirectURL 1 = " + redirectURL);
								}
							} else if(!isMobile)
								redirectURL = "HomePage.jsp";
					}
				}

				if (redirectURL.contains("18RequestNo")) {

					problemID = redirectURL.substring(redirectURL.indexOf("RequestNo") + 9, redirectURL.length());
					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId=" + problemID;
					} else {
						redirectURL = "Edit_Request.jsp?ticketid=RequestNo" + problemID;
					}
				} else if (redirectURL.contains("33AssetNumber")) {
					// Asset links from email open the asset edit page with privilege "0", with the
					// site id encrypted.
					assetId = redirectURL.substring(redirectURL.indexOf("AssetNumber") + 11, redirectURL.length());
					redirectURL = "PurchaseDetail_Edit.jsp?moduleId=1&foruserListing=yes&siteid=" + new Sapphire().encryptString(siteID) + "&assetno=" + assetId
							+ "&privilege=" + new Sapphire().encryptString("0") + "&archive=0";
				} else if (redirectURL.contains("34MyAsset")) {

					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1){
						redirectURL = "asset.do"+"?"+ "pageRedirect=assetHome&isFromOtherUrl=myasset";
					} else {
					session.setAttribute("MAINMENU_ID", "main_menu_cmdb");
					session.setAttribute("MAINMENU_SUB_ID", "sub_menu_myasset");
					redirectURL = "MyAssets";
					}
				} else if (redirectURL.contains("19SurveyID")) {
					int suryveyID = Integer.parseInt(redirectURL.substring(redirectURL.indexOf("SurveyID=") + 9, redirectURL.length()));
					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
					redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromSurvey=yes&isFromCalendarView=no&surveyId=" + suryveyID;
						logger.info("LoginService :: 19Survey :: redirectURL 1 = " + redirectURL);
						} else
						redirectURL = "Survey.jsp?SurveyID=" + suryveyID;
				} else if (redirectURL.contains("20Ticket")) {

					problemID = redirectURL.substring(redirectURL.indexOf("Ticket") + 6, redirectURL.length());
					Urlparams = redirectURL.split("\\|&&\\|");
					// Mobile state-change links use statUrl instead when a refusal message was
					// built.
					if (statUrl.equals(""))
						redirectURL = "Modify_State_Stage2.jsp?bulkCalls=0&" + Urlparams[0] + "&mobile=yes&mtype=yes&" + Urlparams[1] + "&ticketid=" + problemID;
					else
						redirectURL = statUrl;

					logger.info("LoginService :: 20Ticket :: redirectURL 2 = " + redirectURL);

				} else if (redirectURL.contains("21Ticket")) {

					problemID = redirectURL.substring(redirectURL.indexOf("Ticket") + 6, redirectURL.length());
					Urlparams = redirectURL.split("\\|&&\\|");
					if (statUrl.equals(""))
						redirectURL = "Modify_State_Stage2.jsp?bulkCalls=0&" + Urlparams[0] + "&mobile=yes&mtype=yes&" + Urlparams[1] + "&ticketid=" + problemID;
					else
						redirectURL = statUrl;
				} else if (redirectURL.contains("20isMultApproval")) {
					Urlparams = redirectURL.split("\\|&&\\|");
					String projectId = Urlparams[2].split("=")[1];
					int appManagerChangeAccess = userDataDao.getSDRolePermission(loggedInUserId, Integer.parseInt(projectId),
							4);
					boolean isReadOnlyAccesBooleanVal = userDataDao.getSDReadOnlyAccessPermission(loggedInUserId, Integer.parseInt(projectId), 24);
					int isReadOnlyAccess = 0;
					if (isReadOnlyAccesBooleanVal) {
						isReadOnlyAccess = 1;
					}
					redirectURL = "EditTicket_ApprovalManagersInfo.jsp?" + Urlparams[0] + "&" + Urlparams[1] + "&" + Urlparams[2] + "&" + Urlparams[3]
							+ "&appManagerChangeAccess=" + appManagerChangeAccess + "&isArchived=0&isReadOnlyAccess=" + isReadOnlyAccess + "&" + Urlparams[5] + "&"
							+ Urlparams[6];

				} else if (redirectURL.contains("41SingleApproval")) {
					String[] strs = redirectURL.split("\\|&&\\|");
					problemID = redirectURL.substring(redirectURL.indexOf("problemID=") + 10, strs[0].length());
					int nextStateIDd = Integer.parseInt(redirectURL.substring(redirectURL.indexOf("nextStateId=") + 12, redirectURL.length()));
					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromSingleApproval=yes&showEditPage=yes&problemId=" + problemID + "&nextStateId=" + nextStateIDd;
						logger.info("LoginService :: 41SingleApproval :: redirectURL 1 = " + redirectURL);
					} else {
					redirectURL = "Edit_Request.jsp?ticketid=RequestNo" + Base64.encode(problemID);
					}
				} else if (redirectURL.contains("42MultiApproval")) {
					String[] strs = redirectURL.split("\\|&\\|&\\|");
					problemID = redirectURL.substring(redirectURL.indexOf("problemID=") + 10, strs[0].length());
					int currentStateId = Integer.parseInt(strs[1].substring(strs[1].indexOf("currentStateId=") + 15, strs[1].length()));
					String multiApproverOwnerIds = redirectURL.substring(redirectURL.indexOf("multiApproverOwnerIds=") + 22, redirectURL.length());
					String[] multiArray = multiApproverOwnerIds.split("\\|&&\\|");
					multiApproverOwnerIds = String.join(",", multiArray);
					int nextMultiStateId = Integer.parseInt(strs[2].substring(strs[2].indexOf("nextStateId=") + 12, strs[2].length()));

					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromMultiApproval=yes&showEditPage=yes&problemId=" + problemID +"&currentStateId=" +currentStateId
								+ "&nextMultiStateId="+nextMultiStateId + "&multiApproverOwnerIds="+multiApproverOwnerIds;
						logger.info("LoginService :: 42MultiApproval :: redirectURL 1 = " + redirectURL);
					} else {
					redirectURL = "Edit_Request.jsp?ticketid=RequestNo" + Base64.encode(problemID);
					}
				} else if (redirectURL.contains("35Feedback")) {
					// 35Feedback opens feedback type 1 and 36Feedback type 2 with the CSAT value
					// taken from the link.
					problemID = redirectURL.substring(redirectURL.indexOf("Feedback") + 8, redirectURL.length());
					redirectURL = "ImplementFeedback.jsp?FeedbackType=1&problemId=" + problemID;

				} else if (redirectURL.contains("36Feedback")) {
					problemID = redirectURL.substring(redirectURL.indexOf("Feedback") + 8, redirectURL.length());
					redirectURL = "ImplementFeedback.jsp?FeedbackType=2&feedbackValue=" + CSATValue + "&problemId=" + problemID;
				}

				// Empty targets and any target isRelativeTarget refuses fall back to HomePage.jsp.
				if (redirectURL == null || redirectURL.trim().equalsIgnoreCase(""))
					redirectURL = "HomePage.jsp";
				else if (!isRelativeTarget(redirectURL))
					redirectURL = "HomePage.jsp";
			}
			// New-UI targets need a default project: without one, users with Asset Management go
			// to the asset dashboard and others back to login error 2 with Invalid_user set.
			if(redirectURL.contains("setSessionData.do")) {
				int projectId = userDataDao.getDefaultprojectId(loggedInUserId);
				if (projectId == 0) {
					int allowCMDB = SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory);
					if (allowCMDB == 0) {
						session.setAttribute("Invalid_user", "yes");
						redirectURL = "LoginPage.do?loginErrorID=2";
					} else {
						redirectURL = "reDirectionPage.jsp?subModule=main_menu_Asset_Dash&moduleId=1";
					}
				} 
			}
		}catch (Exception ex) {
			logger.error(" LoginService :: (--Exception Caught--) occured in getRedirectionURL " + ex.getMessage(), ex);
		}
		return redirectURL;
	}

	private static boolean isRelativeTarget(String url) {
		// Drops spaces and control characters and treats backslashes as slashes; a leading // or
		// any colon before the first /, ? or # refuses the URL. E.g. setSessionData.do?a=b:c
		// passes, mailto:x and //h/p fail.
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > ' ')
				sb.append(c);
		}
		String target = sb.toString().replace('\\', '/');
		if (target.startsWith("//"))
			return false;
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			if (c == ':')
				return false;
			if (c == '/' || c == '?' || c == '#')
				break;
		}
		return true;
	}


    public void setSessionValue(HttpSession session, String sessionID, Object sessionValue) {

        // Removes the old value before setting the new one; a null value leaves the attribute
        // removed, as setAttribute(name, null) does.
        if (session.getAttribute(sessionID) != null) {
            session.removeAttribute(sessionID);
        }
        session.setAttribute(sessionID, sessionValue);
    }

    /**
     * Loads the projects and access flags of a service desk user into the HTTP session
     * and picks the default service desk home page.
     */
    private void setLoginDataServiceDesk(int loggedInUserId, int sitemapIsCmdb,
            int sitemapIdCmdb, HttpSession session) {

        try {
            String telantName = (String) session.getAttribute("TELANTNAME");
            // Allowed project maps per ITIL type: 1 incident, 2 problem, 3 change, 4 request,
            // matching the session names set below.
            Map<Integer, String> allowedIncidentProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "1");
            Map<Integer, String> allowedProblemProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "2");
            Map<Integer, String> allowedChangeProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "3");
            Map<Integer, String> allowedRequestProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "4");

            Map allowedInbuiltReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 13);
            Map allowedScheduleReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 14);
            Map allowedCustomReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 15);
            Map<Integer, String> allowedProjectList = userDataDao.getAllowedProjects(loggedInUserId);

            //Store the Default Project IDs
            int defaultProjectID = userDataDao.getDefaultprojectId(loggedInUserId);

            // DefaultProject keeps the raw id, while DEFAULTUSERPROJECT below keeps it as a
            // String.
            session.setAttribute("DefaultProject", defaultProjectID);

            setSessionValue(session, "ALLOWED_PROJECTS" + loggedInUserId, allowedProjectList);
            setSessionValue(session, "allowedIncidentProjectList", allowedIncidentProjectList);
            setSessionValue(session, "allowedProblemProjectList", allowedProblemProjectList);
            setSessionValue(session, "allowedChangeProjectList", allowedChangeProjectList);
            setSessionValue(session, "allowedRequestProjectList", allowedRequestProjectList);
            // The allowed-project count is read back by getRedirectionURL to choose between
            // service desk and CMDB home.
            setSessionValue(session, "UserAllowedProjectList", allowedProjectList.size());
            String selectedProject_Incident = "0", selectedProject_Problem = "0", selectedProject_Change = "0",
                    selectedProject_Request = "0";
            ArrayList list = null;
            int adminOrmanager = SapUtil.isProjectAdminOrManager(loggedInUserId, sessionFactory);

            setSessionValue(session, "SDPROJECTADMIN", adminOrmanager);

            //For inbuilt reports accesss in service desk
            if (allowedInbuiltReportsProjectList.size() > 0) {
                setSessionValue(session, "INBUILTREPORTSTABACCESS", "1");
            }
            if (allowedProjectList.size() > 1) {
                setSessionValue(session, "PROJECTSSUMMARY", "1");
            }
            if (allowedScheduleReportsProjectList.size() > 0) {
                setSessionValue(session, "SCHEDULEREPORTSTABACCESS", "1");
            }
            if (allowedCustomReportsProjectList.size() > 0) {
                setSessionValue(session, "CUSTOMREPORTSTABACCESS", "1");

            }
            // The offline reports tab follows the scheduled-reports list.
            if (allowedScheduleReportsProjectList.size() > 0) {
                session.setAttribute("OFFLINEREPORTSTABACCESS", "1");
            }
            if (allowedIncidentProjectList.size() > 0) {
                setSessionValue(session, "INCIDENTACCESS", "1");
                selectedProject_Incident = "0";
                list = new ArrayList(allowedIncidentProjectList.keySet());
                // The default project is selected when it is found in the list, else the first key
                // in the map's order.
                if (list.contains(defaultProjectID + "")) {
                    selectedProject_Incident = defaultProjectID + "";
                } else {
                    selectedProject_Incident = list.get(0).toString();
                }
                if (!selectedProject_Incident.equals("0")) {
                    setSessionValue(session, "SELECTEDPROJECT_INCIDENT", selectedProject_Incident);
                }
            }
            if (allowedProblemProjectList.size() > 0) {
                setSessionValue(session, "PROBLEMACCESS", "1");
                selectedProject_Problem = "0";
                list = new ArrayList(allowedProblemProjectList.keySet());
                if (list.contains(defaultProjectID + "")) {
                    selectedProject_Problem = defaultProjectID + "";
                } else {
                    selectedProject_Problem = list.get(0).toString();
                }
                if (!selectedProject_Problem.equals("0")) {
                    setSessionValue(session, "SELECTEDPROJECT_PROBLEM", selectedProject_Problem);
                }
            }
            if (allowedChangeProjectList.size() > 0) {
                setSessionValue(session, "CHANGEACCESS", "1");
                selectedProject_Change = "0";
                list = new ArrayList(allowedChangeProjectList.keySet());
                if (list.contains(defaultProjectID + "")) {
                    selectedProject_Change = defaultProjectID + "";
                } else {
                    selectedProject_Change = list.get(0).toString();
                }
                if (!selectedProject_Change.equals("0")) {
                    setSessionValue(session, "SELECTEDPROJECT_CHANGE", selectedProject_Change);
                }
            }
            if (allowedRequestProjectList.size() > 0) {
                setSessionValue(session, "REQUESTACCESS", "1");
                selectedProject_Request = "0";
                list = new ArrayList(allowedRequestProjectList.keySet());
                if (list.contains(defaultProjectID + "")) {
                    selectedProject_Request = defaultProjectID + "";
                } else {
                    selectedProject_Request = list.get(0).toString();
                }

                if (!selectedProject_Request.equals("0")) {
                    setSessionValue(session, "SELECTEDPROJECT_REQUEST", selectedProject_Request);
                }
            }
            Map<String, String> serviceRequest = new HashMap<String, String>(5);
            Map<String, String> incident = new HashMap<String, String>(5);
            Map<String, String> problem = new HashMap<String, String>(5);
            Map<String, String> change = new HashMap<String, String>(5);

            // Per-type menu flags: all requests, workgroup, SLA, email and my-team access, each
            // stored as a String.
            serviceRequest.put("ALL_SERVICEREQUESTACCESS_ENABLED", userDataDao.allRequestsAccess(loggedInUserId, 4, telantName) + "");
            serviceRequest.put("WORKGROUP_SERVICEREQUESTACCESS_ENABLED", userDataDao.getMyWorkgroupAccess(loggedInUserId, 4) + "");
            serviceRequest.put("SLA_SERVICEREQUESTACCESS_ENABLED", userDataDao.getSLAAccess(loggedInUserId, 4) + "");
            serviceRequest.put("EMAIL_SERVICEREQUESTACCESS_ENABLED", userDataDao.getIsTechnician(loggedInUserId, 4) + "");
            serviceRequest.put("MYTEAM_SERVICEREQUESTACCESS_ENABLED", userDataDao.getMyTeamRecordsAccess(loggedInUserId, 4) + "");

            incident.put("ALL_INCIDENTACCESS_ENABLED", userDataDao.allRequestsAccess(loggedInUserId, 1, telantName) + "");
            incident.put("WORKGROUP_INCIDENTACCESS_ENABLED", userDataDao.getMyWorkgroupAccess(loggedInUserId, 1) + "");
            incident.put("SLA_INCIDENTACCESS_ENABLED", userDataDao.getSLAAccess(loggedInUserId, 1) + "");
            incident.put("EMAIL_INCIDENTACCESS_ENABLED", userDataDao.getIsTechnician(loggedInUserId, 1) + "");
            incident.put("MYTEAM_INCIDENTACCESS_ENABLED", userDataDao.getMyTeamRecordsAccess(loggedInUserId, 1) + "");

            problem.put("ALL_PROBLEMACCESS_ENABLED", userDataDao.allRequestsAccess(loggedInUserId, 2, telantName) + "");
            problem.put("WORKGROUP_PROBLEMACCESS_ENABLED", userDataDao.getMyWorkgroupAccess(loggedInUserId, 2) + "");
            problem.put("SLA_PROBLEMACCESS_ENABLED", userDataDao.getSLAAccess(loggedInUserId, 2) + "");
            problem.put("EMAIL_PROBLEMACCESS_ENABLED", userDataDao.getIsTechnician(loggedInUserId, 2) + "");
            problem.put("MYTEAM_PROBLEMACCESS_ENABLED", userDataDao.getMyTeamRecordsAccess(loggedInUserId, 2) + "");

            change.put("ALL_CHANGEACCESS_ENABLED", userDataDao.allRequestsAccess(loggedInUserId, 3, telantName) + "");
            change.put("WORKGROUP_CHANGEACCESS_ENABLED", userDataDao.getMyWorkgroupAccess(loggedInUserId, 3) + "");
            change.put("SLA_CHANGEACCESS_ENABLED", userDataDao.getSLAAccess(loggedInUserId, 3) + "");
            change.put("EMAIL_CHANGEACCESS_ENABLED", userDataDao.getIsTechnician(loggedInUserId, 3) + "");
            change.put("MYTEAM_CHANGEACCESS_ENABLED", userDataDao.getMyTeamRecordsAccess(loggedInUserId, 3) + "");

            setSessionValue(session, "SERVICEREQUEST_MENU", serviceRequest);
            setSessionValue(session, "INCIDENT_MENU", incident);
            setSessionValue(session, "PROBLEM_MENU", problem);
            setSessionValue(session, "CHANGE_MENU", change);

            setSessionValue(session, "IS_DASHBOARDACCESS_ENABLED", userDataDao.getDashboardAccess(loggedInUserId) + "");
            int header_count = 0, subheader_count = 0;
            Map<String, Map> sd_AdditionalHeader = new HashMap<>();
            Map<String, Map> sd_AdditionalSubHeader = new HashMap<>();
            //2->Main Header Details 3->Sub Header Details
            List<Object[]> getSdMenuHeader = ticketOperationsDao.getValuesFromHQLQuery(" SELECT sm.menuId, sm.menuName, sm.link, sm.newTab FROM SdMenunames sm WHERE sm.type = 2 and sm.status = 0 ", new String[]{});
            if (getSdMenuHeader != null) {
                for (Object[] sdMenusHeader : getSdMenuHeader) {
                    Map<String, String> sd_Header_Details = new HashMap<>(4);
                    header_count++;
                    sd_Header_Details.put("ID", sdMenusHeader[0].toString());
                    sd_Header_Details.put("HeaderName", sdMenusHeader[1].toString());
                    sd_Header_Details.put("Link", sdMenusHeader[2].toString());
                    sd_Header_Details.put("NewTab", sdMenusHeader[3].toString());

                    sd_AdditionalHeader.put("HEADERDETAILS" + header_count, sd_Header_Details);
                }
            }
            List<Object[]> getSdMenuSubHeader = ticketOperationsDao.getValuesFromHQLQuery(" SELECT  sm.menuId, sm.parentId, sm.menuName, sm.link, sm.newTab FROM SdMenunames sm WHERE sm.type = 3 and sm.status = 0 ", new String[]{});
            if (getSdMenuSubHeader != null) {
                for (Object[] sdMenusSubHeader : getSdMenuSubHeader) {
                    Map<String, String> sd_Header_Details = new HashMap<>(5);
                    subheader_count++;
                    sd_Header_Details.put("DetailID", sdMenusSubHeader[0].toString());
                    sd_Header_Details.put("ID", sdMenusSubHeader[1].toString());
                    sd_Header_Details.put("Sub_Headername", sdMenusSubHeader[2].toString());
                    sd_Header_Details.put("Link", sdMenusSubHeader[3].toString());
                    sd_Header_Details.put("NewTab", sdMenusSubHeader[4].toString());

                    sd_AdditionalSubHeader.put("SUB_HEADERDETAILS" + subheader_count, sd_Header_Details);
                }
            }
            setSessionValue(session, "ADDITIONAL_HEADERDETAILS", sd_AdditionalHeader);
            setSessionValue(session, "ADDITIONAL_SUBHEADERDETAILS", sd_AdditionalSubHeader);
            //To get the default home page
            String defaultHomePage = "0";
            // The My Asset home page (option 7) needs assets in ASSETS_ALLOCATED_TO_USERS, which
            // is read only when the asset privilege is off and My Asset is on.
            boolean isMyAssetIsInMenu = false;
            ArrayList allocatedAssetsHostName = new ArrayList<>();
            if (sitemapIsCmdb == 1) {
                isMyAssetIsInMenu = true;
            }
            if (!isMyAssetIsInMenu && sitemapIdCmdb == 1) {
                if (session.getAttribute("ASSETS_ALLOCATED_TO_USERS") != null) {

                    allocatedAssetsHostName = (ArrayList) session.getAttribute("ASSETS_ALLOCATED_TO_USERS");
                }
            }
            // The user's own choice wins; none or 0 falls back to the tenant default.
            Integer getDefaultSdHomePage = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT srml.defaultSdhomePage FROM ServiceReqMasterLookup srml WHERE srml.userDetails.userId = ? ", new String[]{loggedInUserId + ""});
            if (getDefaultSdHomePage != null) {
                defaultHomePage = String.valueOf(getDefaultSdHomePage);
            }
            if (defaultHomePage.equals("0")) {
                defaultHomePage = (String) servletContext.getAttribute(telantName + "_SERVICEDESK_DEFAULT_HOME_PAGE");
            }

            if (defaultProjectID != 0) {
                setSessionValue(session, "DEFAULTUSERPROJECT", defaultProjectID + "");
            } else {

                // Without a default project the first allowed project's key becomes the default;
                // an empty list keeps 0.
                Set st = allowedProjectList.entrySet();
                Iterator itr = st.iterator();
                int i = 1;
                while (itr.hasNext()) {
                    if (i == 1) {
                        Map.Entry me = (Map.Entry) itr.next();
                        defaultProjectID = Integer.parseInt((String) me.getKey());
                        break;
                    }
                    i++;
                }
                setSessionValue(session, "DEFAULTUSERPROJECT", defaultProjectID + "");
            }
            String projectType = "1", subModule = "";

            if (session.getAttribute("DEFAULTUSERPROJECT") != null) {
                // The default project's type picks the incident, problem, change or request menu
                // below.
                projectType = userDataDao.getProjectType(Integer.parseInt((String) session.getAttribute("DEFAULTUSERPROJECT")));
            }
//We are going to set the default home page for service desk
            if (defaultHomePage.equals("1")) {
                // Home page codes: 1 service desk home, 2 my requests, 3 submit page for the
                // default project's type, 4 service catalog, 5 solutions, 6 repository, 7 My
                // Asset; e.g. code 2 with project type 3 gives
                // subModule=sub_menu_sd_change_mybreq.
                subModule = "module=main_menu_sd_home";
            } else if (defaultHomePage.equals("2")) {
                switch (projectType) {
                    case "1":
                        subModule = "subModule=sub_menu_sd_inc_mybreq";
                        break;
                    case "2":
                        subModule = "subModule=sub_menu_sd_prob_mybreq";
                        break;
                    case "3":
                        subModule = "subModule=sub_menu_sd_change_mybreq";
                        break;
                    case "4":
                        subModule = "subModule=sub_menu_sd_req_mybreq";
                        break;
                    default:
                        subModule = "module=main_menu_sd_home";
                        break;
                }
            } else if (defaultHomePage.equals("3")) {
                switch (projectType) {
                    case "1":
                        subModule = "subModule=sub_menu_sd_inc_subreq";
                        break;
                    case "2":
                        subModule = "subModule=sub_menu_sd_prob_subreq";
                        break;
                    case "3":
                        subModule = "subModule=sub_menu_sd_change_subreq";
                        break;
                    case "4":
                        subModule = "subModule=sub_menu_sd_req_subreq";
                        break;
                    default:
                        subModule = "module=main_menu_sd_home";
                        break;
                }
            } else if (defaultHomePage.equals("4")) {
                subModule = "subModule=sub_menu_sd_sercat";
            } else if (defaultHomePage.equals("5")) {
                subModule = "subModule=sub_menu_sd_kb_solu";
            } else if (defaultHomePage.equals("6")) {
                subModule = "subModule=sub_menu_sd_repository";
            } else if (defaultHomePage.equals("7") && allocatedAssetsHostName.size() > 0) {
                subModule = "module=main_menu_cmdb&isSD=yes&myasset=yes";
            } else {
                subModule = "module=main_menu_sd_home";
            }
            setSessionValue(session, "DEFAULT_SERVICEDESK_HOMEPAGE", subModule);
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in setLoginDataServiceDesk " + ex.getMessage(), ex);
        }

    }



    private void setLoginDataCMDB(String userName, HttpSession session) {
        try {
            String DefaultCMDBHomepage = "";
            String CMDBModule = "";
            String telantName = (String) session.getAttribute("TELANTNAME");
            // The user's saved CMDB home page; a hidden option (isVisible 0) falls back to the
            // tenant default, and a hidden tenant default to "1".
            Integer getCMDBDefaultHomePage = (Integer) ticketOperationsDao.getValueFromQuery("select DefaultCMDBhomepage from servicereqmaster_lookup where username = ? ", new String[]{userName});
            if (getCMDBDefaultHomePage != null) {
                DefaultCMDBHomepage = String.valueOf(getCMDBDefaultHomePage);
            }

            Integer CMDBDefaultHomePageIsVisisble = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT dho.isVisible FROM DefaultHomepageOptions dho WHERE dho.sno = ? ", new String[]{DefaultCMDBHomepage});
            if (CMDBDefaultHomePageIsVisisble != null && CMDBDefaultHomePageIsVisisble == 0) {
                DefaultCMDBHomepage = "0";
            }

            if (DefaultCMDBHomepage.equals("0")) {
                DefaultCMDBHomepage = (String) servletContext.getAttribute(telantName + "_CMDB_DEFAULT_HOME_PAGE");

                Integer CMDBDefaultHomePageIsVisisble1 = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT dho.isVisible FROM DefaultHomepageOptions dho WHERE dho.sno = ? ", new String[]{DefaultCMDBHomepage});
                if (CMDBDefaultHomePageIsVisisble1 != null && CMDBDefaultHomePageIsVisisble1 == 0) {
                    DefaultCMDBHomepage = "1";
                }
            }

            String assetRecon = (String) servletContext.getAttribute(telantName + "_RECON_VISIBILITY");
            String treeVisible = (String) servletContext.getAttribute(telantName + "_TREE_VISIBILITY");

            // Options 5 and 9 need tree view or reconciliation visibility "1", else the asset
            // dashboard is used.
            switch (DefaultCMDBHomepage) {
                case "1":
                    CMDBModule = "subModule=main_menu_Asset_Dash";
                    break;
                case "2":
                    CMDBModule = "subModule=main_menu_Contract_Dash";
                    break;
                case "3":
                    CMDBModule = "subModule=main_menu_CI_Dash";
                    break;
                case "4":
                    CMDBModule = "subModule=main_menu_MyAsset";
                    break;
                case "5":
                    if (treeVisible.equals("1")) {
                        CMDBModule = "subModule=main_menu_Tree_View";
                    } else {
                        CMDBModule = "subModule=main_menu_Asset_Dash";
                    }
                    break;

                case "6":
                    CMDBModule = "subModule=main_menu_Asset_List";
                    break;
                case "7":
                    CMDBModule = "subModule=main_menu_Contract_List";
                    break;
                case "8":
                    CMDBModule = "subModule=main_menu_CI_List";
                    break;
                case "9":
                    if (assetRecon.equals("1")) {
                        CMDBModule = "subModule=main_menu_Asset_Reconcilation";
                    } else {
                        CMDBModule = "subModule=main_menu_Asset_Dash";
                    }
                    break;
                default:
                    CMDBModule = "module=main_menu_cmdb";
                    break;

            }
            int CMDBDefaultFlag = 0;
            // If every type-0 option is hidden the asset dashboard is forced; any visible one
            // leaves the choice, and an empty list changes nothing.
            List<Integer> getIsInvisibleFromDefaultHompageOptionsOfType0 = ticketOperationsDao.getListFromHqlQuery(" SELECT dho.isVisible FROM DefaultHomepageOptions dho WHERE dho.type = 0 ", new String[]{});
            for (Integer obj : getIsInvisibleFromDefaultHompageOptionsOfType0) {
                if (obj != 0) {
                    CMDBDefaultFlag = 0;
                    break;
                } else {
                    CMDBDefaultFlag = 1;
                }
            }
            if (CMDBDefaultFlag == 1) {
                CMDBModule = "subModule=main_menu_Asset_Dash";
            }
            setSessionValue(session, "DEFAULT_CMDB_HOMEPAGE", CMDBModule);
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in setLoginDataCMDB " + ex.getMessage(), ex);
        }
    }

    private void setLoginDataI18N(int loggedInUserId, String userName, HttpSession session) {
        try {
            int languageId = 0;
            // Language id stays 0 when the user has no matching language row.
            Object langId = ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT lm.languageId FROM I18nLanguageMaster lm, ServiceReqMasterLookup sl WHERE lm.languageCode = sl.language and sl.userDetails.userName = ? ", new String[]{userName});
            if (langId != null) {
                languageId = (int) langId;
            }
            setSessionValue(session, "I18N_LANGUAGE_ID", languageId + "");

            // Only multi-language type 1 uses the user's language; otherwise en_gb.
            int multilanguage = NumberUtils.toInt(SapUtil.getGLobalSettingValue("MULTILANGUAGE_SUPPORT_TYPE", sessionFactory), 0);
            String language = "en_gb";
            if (multilanguage == 1) {
                String getLanguage = (String) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT srml.language FROM ServiceReqMasterLookup srml WHERE srml.userDetails.userId = ? ", new String[]{loggedInUserId + ""});
                if (getLanguage != null) {
                    language = getLanguage;
                }
            }
            setSessionValue(session, "LANGUAGE_UNICODE", language);
            // The i18n object for each language is built once and kept in the shared LANGUAGE_MAP.
            if (!Sapphire.LANGUAGE_MAP.containsKey(language)) {
                synchronized (Sapphire.LANGUAGE_MAP) {
                    Sapphire.LANGUAGE_MAP.put(language, I18nFactory.getI18n(i18nLang.class, "app.i18n.Messages", new Locale(language)));
                }
            }
            setSessionValue(session, "MULTILANGUAGE_SUPPORT_TYPE", multilanguage);
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in setLoginDataI18N " + ex.getMessage(), ex);
        }

    }

    private void setLoginDataSessionTimeOut(HttpSession session) {
        try {
            int sessionTimeOut = NumberUtils.toInt(SapUtil.getGLobalSettingValue("HTTP_SESSION_TIME_OUT", sessionFactory));
            // The setting is in minutes, e.g. 30 gives 1800 seconds; 0, negative or missing values
            // keep the container default.
            if (sessionTimeOut > 0) {
                session.setMaxInactiveInterval(sessionTimeOut * 60);
                session.setAttribute("HTTP_SESSION_TIME_OUT", sessionTimeOut * 60);
            }
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in setLoginDataSessionTimeOut " + ex.getMessage());
        }
    }

    private void setLoginDataTimeZone(int loggedInUserId, HttpSession session) {
        try {
            // Stores the user's zone, its MySQL name and both offsets.
            String userTimeZone = SapUtil.getUserBasedTimeZone(loggedInUserId, sessionFactory);
            setSessionValue(session, "USER_TIMEZONE", userTimeZone);

            String mySqlTimezone = SapUtil.getMySqlTimeZone(userTimeZone, sessionFactory);
            setSessionValue(session, "MYSQL_USER_TIMEZONE", mySqlTimezone);

            setSessionValue(session, "TIMEZONE_OFFCET", SapUtil.getTimezoneOffset(userTimeZone, 1, sessionFactory));
            setSessionValue(session, "SYSTEM_TIMEZONE_OFFCET", SapUtil.getTimezoneOffset(mySqlTimezone, 0, sessionFactory));
        } catch (Exception ex) {
            logger.error(" LoginService :: (--Exception Caught--) occured in setLoginDataTimeZone " + ex.getMessage());
        }
    }

    @Transactional
    public int otpResendAction(int otpRequestFor, Integer userId, String userName, String requestFeature, HttpSession session) {
        // Result codes: 2 resent, 1 resend limit reached, 0 error.
        int result = 0;
        String userNameWithDomain = "";
        String sessionID = "";
        try {
            // The domain part is stripped so the OTP service sees the bare login name.
            userNameWithDomain = sapphire1.getUserNameWithDomainDetails(userName, "", TenantContext.getCurrentTenant());
            if (userNameWithDomain.length() != 0) {
                String temp1[] = userNameWithDomain.split("_5EP@R@T0R_");
                userName = temp1[0];
            }
            int otpResendCount = 0;
            int otpMaxResend = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_RESEND_COUNT.name()), 1);
            // 1 login (user from the principal), 2 forgot password, 3 unlock, 4 password change
            // for a logged-in user, which shares the forgot-password counter; other values keep
            // the caller's requestFeature.
            switch (otpRequestFor) {
                case 1:
                    requestFeature = "Login Authentication";
                    CustomAuthenticationUser customUser = getCustomAuthenticationUser();
                    if (customUser != null) {
                        if (customUser.getUsername() != null) {
                            userName = customUser.getUsername();
                            userId = customUser.getUserId();
                        }
                    }
                    break;
                case 2:
                    requestFeature = "Forgot / Change Password";
                    break;
                case 3:
                    requestFeature = "Unlock Account";
                    break;
                case 4:
                    otpRequestFor = 2;
                    requestFeature = "Forgot / Change Password";
                    CustomAuthenticationUser customUser1 = getCustomAuthenticationUser();
                    if (customUser1 != null) {
                        if (customUser1.getUsername() != null) {
                            userName = customUser1.getUsername();
                            userId = customUser1.getUserId();
                        }
                    }
                    break;
            }
            // One counter per feature in the session, e.g. ONE_TIME_PASSWORD_RESEND_COUNTER_Unlock
            // Account; with a limit of 2, the third resend is refused.
            sessionID = "ONE_TIME_PASSWORD_RESEND_COUNTER_" + requestFeature;
            if (session.getAttribute(sessionID) != null) {
                otpResendCount = org.apache.commons.lang.math.NumberUtils.toInt((String) session.getAttribute(sessionID));
            }
            if (otpResendCount < otpMaxResend) {
                otpService.reSendOtp(userId, userName, requestFeature);
                otpResendCount = otpResendCount + 1;
                setSessionValue(session, sessionID, otpResendCount + "");
                result = 2;
            } else {
                result = 1;
            }

        } catch (Exception ex) {
            result = 0;
            logger.error(" LoginService.java :: (--Exception Caught--) occured in otpResendAction " + ex.getMessage(), ex);
        }
        return result;
    }

    @Transactional
    public String getProbeWarURL(int siteID) {
        // Non-positive site ids throw to the caller; an empty URL throws inside the try and is
        // only logged, so the blank value is returned.
        if (siteID <= 0) {
            throw new IllegalArgumentException("invalid parameter");
        }
        String probeURL = "";
        try {
            probeURL = loginDao.getProbeURL(siteID);
            if (probeURL.trim().isEmpty()) {
                throw new IllegalArgumentException("URL not found");
            }
        } catch (Exception e) {
            logger.error("Exception in LoginService.java getProbeWarURL() method " + e.getMessage());
            for (StackTraceElement stackTrace : e.getStackTrace()) {
                logger.error(" ---- " + stackTrace.toString());
            }
        }
        return probeURL;
    }

    @Transactional
    public Map<String, String> getProbeRedirectURLParamsMap(int userID, String reqURL) {
        // Invalid arguments throw to the caller; an inactive or login-blocked user throws inside
        // the try and yields an empty map.
        if (userID <= 0 || reqURL == null || reqURL.trim().isEmpty()) {
            throw new IllegalArgumentException("invalid parameters");
        }
        Map<String, String> requestMap = new HashMap<>();
        try {
            UserDetails userDetail = loginDao.getUserDetails(userID);
            // Only users with status 0 and login allowed 0 get parameters; name, password and the
            // serverToProbe flag are encrypted with the tenant's AES file.
            if (userDetail != null && userDetail.getUserStatus() == 0 && userDetail.getIsLoginAllowed() == 0) {
                requestMap.put("userName", EncryptionUtil.encrypt(Sapphire.getAesPath(TenantContext.getCurrentTenant()), userDetail.getUserName()));
                requestMap.put("password", EncryptionUtil.encrypt(Sapphire.getAesPath(TenantContext.getCurrentTenant()), userDetail.getPassword()));
                requestMap.put("serverToProbe", EncryptionUtil.encrypt(Sapphire.getAesPath(TenantContext.getCurrentTenant()), "yes"));
                requestMap.put("_csrfCrossSite", "CSRF_CROSS_SITE_TOKEN_PLACEHOLDER");
                requestMap.put("url", reqURL);
            } else {
                throw new IllegalArgumentException("invalid parameters");
            }
        } catch (Exception e) {
            logger.error("Exception in LoginService.java getProbeRedirectURLParamsMap() method " + e.getMessage());
            for (StackTraceElement stackTrace : e.getStackTrace()) {
                logger.error(" ---- " + stackTrace.toString());
            }
        }
        return requestMap;
    }

    private void browserDetails(String userAgent, CustomAuthenticationUser user) throws IOException, ParseException {
        // Double-checked load under the class lock for when the static block left parser null.
        if (parser == null) {
            synchronized (LoginService.class) {
                if (parser == null) {
                    parser = new UserAgentService().loadParser(Arrays.asList(BrowsCapField.BROWSER,
                            BrowsCapField.DEVICE_TYPE,
                            BrowsCapField.PLATFORM,
                            BrowsCapField.RENDERING_ENGINE_VERSION,
                            BrowsCapField.RENDERING_ENGINE_NAME,
                            BrowsCapField.PLATFORM_MAKER,
                            BrowsCapField.RENDERING_ENGINE_MAKER,
                            BrowsCapField.PLATFORM_DESCRIPTION
                    ));
                }
            }

        }

        Capabilities capabilities = parser.parse(userAgent);

        String browser = capabilities.getBrowser();
        String deviceType = capabilities.getDeviceType();
        String platform = capabilities.getPlatform();

        String desc = capabilities.getValue(BrowsCapField.PLATFORM_DESCRIPTION);

        user.setBrowserName(browser);
        // The platform description is preferred; the plain platform name is used when it is
        // missing.
        if (desc != null && !desc.isEmpty()) {
            user.setOsName(desc);//osName is representing device platform description
        } else {
            user.setOsName(platform);//osName is representing device platform
        }

        user.setDevice(deviceType);
    }

    @Transactional(readOnly = true)
    public String getMultiDomainUserLoginErrorMsg() {
        String errMsg = "";
        try {
            errMsg = SapUtil.getGLobalSettingValue("MULTI_DOMAIN_USER_MESSAGE", sessionFactory);
            if (errMsg == null || errMsg.trim().isEmpty()) {
                errMsg = "Incorrect username or password. Enter username in the format domain\\username or UPN and password and try again.";
            }
            // Two stored backslashes in a row are shown as one.
            errMsg = errMsg.replace("\\\\", "\\");
        } catch (Exception e) {
            logger.error(this.getClass().getName() + " :: (--Exception Caught--) occured getMultiDomainUserLoginErrorMsg", e);
        }
        return errMsg;
    }

    public void setMysqlVersion(HttpSession session) {
        try {
            int mySqlVersion = SapUtil.getMysqlVersion(sessionFactory);
            setSessionValue(session, "MYSQL_VERSION8", mySqlVersion);
        } catch (Exception e) {
            logger.error(this.getClass().getName() + " :: (--Exception Caught--) occured setMysqlVersion", e);
        }
    }

    private String getsubModuleName(String logTypeID) {
        String subModuleName = "";
        // Maps the MSP codes 27 to 31 and 35 to log and flow sub-menus; anything else gives an
        // empty name.
        switch (logTypeID) {
            case "27":
                subModuleName = "sub_menu_netflow";
                break;
            case "28":
                subModuleName = "sub_menu_syslog_new";
                break;
            case "29":
                subModuleName = "sub_menu_eventlog_new";
                break;
            case "30":
                subModuleName = "sub_menu_snmptraps_new";
                break;
            case "31":
                subModuleName = "sub_menu_applicationlog";
                break;
            case "35":
                subModuleName = "sub_menu_sflow";
                break;
        }

        return subModuleName;
    }
}
