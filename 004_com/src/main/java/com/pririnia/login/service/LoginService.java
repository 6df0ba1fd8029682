package com.pririnia.login.service;

import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;

import com.Ostermiller.util.Base64;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.octo.captcha.service.CaptchaServiceException;
import com.pririnia.IdpModel;
import com.pririnia.SapphireConstatnts;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.ForgotPasswordDTO;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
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
import java.util.Map;
import java.util.Set;
import java.util.Timer;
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

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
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
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.ldap.CommunicationException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.AccessTokenProvider;
import org.springframework.security.oauth2.client.token.AccessTokenProviderChain;
import org.springframework.security.oauth2.client.token.grant.code.AuthorizationCodeResourceDetails;
import org.springframework.security.oauth2.common.AuthenticationScheme;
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

import sapphire.reports.Sapphire;
import sapphire.servicedesk.utils.GetConfigurationData;
import sapphire.servicedesk.utils.GetLoginData;
import sapphire.servicedesk.utils.GetUserData;
import sapphire.servicedesk.utils.SapphireServicedeskUtils;
import sapphire.ui.CaptchaServiceSingleton;

@Service
public class LoginService {

	private static final Log logger = LogFactory.getLog("teckno.log");

	@Autowired
	private LoginDAO loginDao;

	@Autowired 
	private connection connection;

	@Autowired 
	private Sapphire sapphire;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	@Qualifier("accessTokenConverter")
	private GoogleAccessTokenConverter accessTokenConverter;

	@Autowired
	private OTPService otpService;

	@Autowired
	@Qualifier("oauth2ClientContext")
	private OAuth2ClientContext oauth2ClientContext;

	@Autowired
	JKSKeyManager jKSKeyManager;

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
	public static Map<String, Map<String, IdpIcon>> metaDataProviders = new LinkedHashMap<>();
	// customer list of Idp <ims,Idp> 
	public static Map<String, List<MetadataProvider>> customerMetaDataProviders = new HashMap<>();

	private static String META_DATA_FILE_PATH = "";

	private static final AccessTokenProvider accessTokenProvider;

	/**
	 * @param request                   This method will decide where to send users
	 *                                  after successful authentication.
	 */
	public String getLoginRedirectionPage(HttpServletRequest request) {

		String returnPage = "ServiceDesk_Home";
		Connection conn = null;
		try {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			CustomAuthenticationUser customUser = (CustomAuthenticationUser) auth.getPrincipal();
			if (customUser.getUsername() != null && customUser.getPassword() != null
					&& customUser.getCustomerDBName() != null && customUser.getLoginErrorID() == 0) {

				if (customUser.isOtpValidate() == false) {
					return "redirect:loginFailed.do?loginErrorId=15";
				}

				conn = connection.getConnection();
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
				if (session.getAttribute("USER_TIMEZONE") != null) {
					session.removeAttribute("USER_TIMEZONE");
				}
				session.setAttribute("USER_TIMEZONE", userTimeZone);
				if (session.getAttribute("MYSQL_USER_TIMEZONE") != null) {
					session.removeAttribute("MYSQL_USER_TIMEZONE");
				}
				session.setAttribute("MYSQL_USER_TIMEZONE",
						Sapphire.getMySqlTimeZone(userTimeZone, conn, customerDBName));

                loginDao.setLoggedinUserData(loginModel, userName, customerDBName, conn);

				// set logged in user details in session
				if (session.getAttribute("LOGGEDUSERID") != null) {
					session.removeAttribute("LOGGEDUSERID");
				}
				session.setAttribute("LOGGEDUSERID", loginModel.getUserID() + "");

				if (session.getAttribute("LOGGEDUSERFULLNAME") != null) {
					session.removeAttribute("LOGGEDUSERFULLNAME");
				}
				session.setAttribute("LOGGEDUSERFULLNAME", loginModel.getFullName());

				session.setAttribute("LOGGEDUSERLOCATION", loginModel.getLocationId());
				session.setAttribute("LOGGEDUSERDEPARTMENT", loginModel.getDepartmentId());

				sapphire.setMultiLagunageInSession(customerDBName, userName, session, conn);

				// set user access modules in session
				sapphire.getAccessModules(customerDBName, userName, conn, session, loginModel.getUserID() + "");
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
				session.setAttribute("allowedProjectList", allowedProjectList);

				// set default project in session
				int defaultProjectID = userData.getDefaultProject(conn, loginModel.getUserID() + "", userName,
						customerDBName);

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

				File fileTo = new File(".");
				String fileLocation = fileTo.getAbsolutePath().substring(0, fileTo.getAbsolutePath().length() - 5);

				File profileFile = new File(fileLocation + "/SapphireUploadFiles/"
						+ (Sapphire.isServer == true ? customerDBName + "/" : "") + profilePicture);
				if (!profileFile.exists()) {
					profilePicture = "img/UploadPhoto.png";
				}

				if (session.getAttribute("LOGGEDUSERID_USERID") != null) {
					session.removeAttribute("LOGGEDUSERID_USERID");
				}
				profilePicture = URLEncoder.encode(profilePicture, "UTF-8").replace("+", "%20");
				session.setAttribute("LOGGEDUSERID_USERID", profilePicture);

				//Get UserMobile Default View Settings
				int defaultView = userMgmt.getMoblieDefaultView(conn, customerDBName, loginModel.getUserID() + "");

				// set mobile widget
				session.setAttribute("MOBILEWIDGETS",
						userMgmt.getAccessWidgets(loginModel.getUserID(), customerDBName, conn));

				Map<Integer, String> moduleMap = (Map) session.getAttribute("moduleMap");

				if (moduleMap != null && !moduleMap.containsKey(defaultView)) {
					Map.Entry<Integer, String> entry = moduleMap.entrySet().iterator().next();
					defaultView = entry.getKey();
				}

				// set Service Desk only Flag in Session
				int isOnlyServiceDesk = 0;

				if (session.getAttribute("isOnlyServiceDesk") != null) {
					session.removeAttribute("isOnlyServiceDesk");
				}

				if (moduleMap.size() == 1 && moduleMap.containsKey(6)) {
					session.setAttribute("isOnlyServiceDesk", "yes");
				}

				//To support multisite
				Map<String, String> siteMap = sapphire.getSiteList(customerDBName, loginModel.getUserID() + "", Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE")));

				if(session.getAttribute("SITEMAPLIST") != null) {
					session.removeAttribute("SITEMAPLIST");
				}
				session.setAttribute("SITEMAPLIST", siteMap);
				if(session.getAttribute("SELECTEDSITES") != null) {
					session.removeAttribute("SELECTEDSITES");		
				}
				session.setAttribute("SELECTEDSITES", sapphire.getDefaultSelectedSite(loginModel.getUserID()+"", customerDBName));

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

					String userID = (String) session.getAttribute("LOGGEDUSERID");

					int isSignedInOrOut = 0;
					String signInCheck = "";
					String signOutCheck = "checked";

					isSignedInOrOut = userData.getIsSignedInOrOut(conn, (String) session.getAttribute("LOGGEDUSERID"),
							customerDBName);

					if (isSignedInOrOut == 1) {
						signInCheck = "checked";
						signOutCheck = "";
					}

					session.setAttribute("signInCheck", signInCheck);
					session.setAttribute("signOutCheck", signOutCheck);

					//Getting User Theme List For Display as Popup in Header
					Map<Integer, String> themeList = new HashMap<>();
					themeList = new SapphireServicedeskUtils().getThemeList(conn,customerDBName);
					session.setAttribute("themeMap", themeList);

					//getting User selected Theme
					String userTheme = userData.getUserTheme(conn,customerDBName,(String) session.getAttribute("LOGGEDUSERID"));
					session.setAttribute("userTheme",userTheme); 

					if(defaultView == 6) {
						int isProjectScreenLanding = new GetUserData().getUserSdHomeProject(conn, customerDBName, (String) session.getAttribute("LOGGEDUSERID"));

						if(isProjectScreenLanding == 1) {
							returnPage ="redirect:ProjectSelection.jsp";
						}else {

							int defaultLandingPage = new GetConfigurationData().getDefaultHomePage(conn, customerDBName, session);

							// set ifTechnician and All request


							int isTechician = userData.hasRoleAccessForProject(conn, userID, defaultProjectID + "",
									"Technician", customerDBName);
							session.setAttribute("isTechician", isTechician);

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

							int isProjectTechnician = userData.getSLAAccess(session);

							int workGrouprequestsAccess = userData.getWorkGroupRequestsAccess(conn, userID,
									defaultProjectID + "", customerDBName, session);

							int submissionAccess = userData.getSDRolePermission(conn, userID, defaultProjectID + "",
									"9", customerDBName);
							session.setAttribute("submissionAccess", submissionAccess);

							Map<String, String> settingUtil = ConfigSettings.configMap.get(customerDBName);

							String[] selfServiceMenu = settingUtil.get("SERVICEDESK_SELFSERVICE_MENU").split("\\|\\|");

							int serviceCatalogEnable = Integer
									.parseInt(settingUtil.get("SERVICEDESK_SERVICE_CATALOG_ENABLE"));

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
						returnPage =  "redirect:sappMobileDashboard.jsp?moduleId="+defaultView;

					}

				} else { // if user have no servicedesk module then redirect to the mobile dashboard

					returnPage =  "redirect:sappMobileDashboard.jsp?moduleId="+defaultView;
				}

			}else {
				//if Username or password or dbname NULL or error happen redirect to login page
				returnPage = "redirect:login_page.jsp";
			}
		} catch (Exception ex) {
			logger.error("LoginService.java :: (--Exception Caught--) occured in getLoginRedirectionPage " + ex.getMessage());
			for (StackTraceElement stackTrace : ex.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		}  finally {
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
		String schema ="";
		Connection conn = null;
		try {
			conn =  connection.getConnection();
			// for core installations always get schema name from Connection
			if (SapphireConstatnts.INSTALLATION_TYPE == 0) {
				SapphireConstatnts.INSTALLATION_TYPE = NumberUtils.toInt(loginDao.getSettingValue("SIMS_INSTALL_TYPE", "ims", conn), 0);
			}
			int installtype = SapphireConstatnts.INSTALLATION_TYPE;
			if (installtype == 1 || installtype == 2) {
				schema = conn.getCatalog();
				logger.debug("Current JDBC Connection Connected Catalog(DB) Name " + conn.getCatalog());
				if (validateSchema(schema, conn)) {
					return schema;
				} else {
					schema = conn.getCatalog();
				}
			}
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
		if (schema != null && !schema.trim().isEmpty()) {
			boolean isOpenConn = false;
			if (conn == null) {
				conn = connection.getConnection();
				isOpenConn = true;
			}
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				try (ResultSet rs = dmd.getCatalogs()) {
					while (rs.next()) {
						if (schema.equalsIgnoreCase(rs.getString(1))) {
							schemaExists = true;
							break;
						}
					}
				}

			} catch (Exception e) {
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
		try (Connection conn = connection.getConnection();) {
			if (metaDataProviders.get(schema.toLowerCase()) == null) {
				Map<String, IdpIcon> tempMap = new LinkedHashMap<>();
				metaDataProviders.put(schema.toLowerCase(), tempMap);
			}
			map = metaDataProviders.get(schema.toLowerCase());
			if (isIdpConfigurationExists(schema, conn) && map.isEmpty()) {
				loadmetaData(request, schema);
			}
			map = metaDataProviders.get(schema.toLowerCase());

		} catch (Exception e) {
			logger.error("LoginService.java :: Exception caught getMetadataProviders " + e.getMessage(), e);
		}
		return map;
	}

	/**
	 * @param request    Load Metadata File and (Provider ID and Tenant Name)
	 * @param schemaName
	 */
	public void loadmetaData(HttpServletRequest request, String schemaName) {

		try (Connection conn = connection.getConnection();) {

			schemaName = schemaName.toLowerCase();
			List<MetadataProvider> metadatList = customerMetaDataProviders.get(schemaName);
			// create list
			if (metadatList == null) {
				metadatList = new ArrayList<>();
			} else {
				// Clear existing repository...
				metadatList.clear();
			}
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
			synchronized (MetadataManager.class) {
				SapphireMetadataGenerator filter = (SapphireMetadataGenerator) this.applicationContext.getBean(SapphireMetadataGenerator.class);
				MetadataManager manager = (MetadataManager) applicationContext.getBean("metadata", CachingMetadataManager.class);
				Iterator<?> iterator = metaDataProviders.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Map<String, IdpIcon>> setMap = (Map.Entry<String, Map<String, IdpIcon>>) iterator.next();
					Map<String, IdpIcon> customerProviders = setMap.getValue();
					if (!customerProviders.isEmpty()) {
						// Clear existing repository...
						customerProviders.clear();
					}
					String profileIds = loginDao.getEnabledIdpProfiles(setMap.getKey(), conn);
					if (profileIds != null && !profileIds.isEmpty()) {
						Map<String, SAMLConfig> samlMap = loginDao.getEnabledSAMLProfiles(setMap.getKey(), conn, profileIds);
						Iterator<?> iter = samlMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, SAMLConfig> mapEntry = (Map.Entry<String, SAMLConfig>) iter.next();
							SAMLConfig config = mapEntry.getValue();
							config.setBaseUrl(baseUrl);
							ExtendedMetadataDelegate delegate = getExtendedMetataDataDelegate(config, customerProviders);
							if (delegate != null) {
								metadatList.add(delegate);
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
							oauth2Resource.setClientSecret(Base64.decode(oAuth.getClientSecret()));
							oauth2Resource.setClientAuthenticationScheme(AuthenticationScheme.query);
							oauth2Resource.setAuthenticationScheme(AuthenticationScheme.form);
							//Can change url based on the acutal in the environment
							oauth2Resource.setPreEstablishedRedirectUri(baseUrl + "/oAuth2/applicationLogin/alias/" + oAuth.getAlias());
							oauth2Resource.setUseCurrentUri(false);
							if(oAuth.getDefaultScopes().trim().isEmpty()) {
								if (oAuth.getProfileType()==3) {
									oauth2Resource.setScope(Arrays.asList("email", "profile", "offline_access"));
								} else { // For google
									oauth2Resource.setScope(Arrays.asList("openid", "email", "profile"));
								}
							} else {
								oauth2Resource.setScope(Arrays.asList(oAuth.getDefaultScopes().split(",")));
							}
							OAuth2RestTemplate rest = new OAuth2RestTemplate(oauth2Resource, oauth2ClientContext);
							rest.setAccessTokenProvider(accessTokenProvider);
							rest.setRequestFactory(getRequestFactory());
							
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

							String btn=oAuth.getIcon();
							if(btn.equalsIgnoreCase("microsoft")) {
								btn= "windows";
							}
							IdpIcon icon = new IdpIcon("oAuth2/applicationLogin/alias/" + oAuth.getAlias(),oAuth.getIcon(),oAuth.getIconColor(), btn , oAuth.getDisplayName(), oAuth.getAlias());
							icon.setType(oAuth.getProfileType());
							customerProviders.put(oAuth.getAlias(), icon);
						}
					}
				}
				if (request!=null) {
					schemaName = schemaName.toLowerCase();
					ServletContext servletContext = request.getServletContext();
					if (servletContext.getAttribute(schemaName + "_OAUTH2TOKENSERVICES")!=null) {
						servletContext.removeAttribute(schemaName + "_OAUTH2TOKENSERVICES");
						servletContext.removeAttribute(schemaName + "_OAUTH2RESTTEMPLATES");
					}
					servletContext.setAttribute(schemaName + "_OAUTH2TOKENSERVICES", tokenServices);
					servletContext.setAttribute(schemaName + "_OAUTH2RESTTEMPLATES", restTemplate);
				}

				//Maintain per Customer collection of Provider.
				customerMetaDataProviders.put(schemaName, metadatList);
				List<MetadataProvider> allMetadataProviders = new ArrayList<MetadataProvider>();
				customerMetaDataProviders.entrySet().forEach(entrySet -> {
					allMetadataProviders.addAll(entrySet.getValue());
				});
				manager.setProviders(allMetadataProviders);
				manager.refreshMetadata();
			}
		} catch (Exception ex) {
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
		return loginDao.getIdpDefaultAlias(schema);
	}

	/**
	 * @param request
	 * @param model
	 */
	public void getIdpModel(HttpServletRequest request, IdpModel model) {
		try (Connection conn = connection.getConnection();) {
			String schema = "";
			if (request.getParameter("customerName") != null) {
				schema = request.getParameter("customerName");
			}
			if (schema.trim().isEmpty()) {
				schema = getSchemaName(request);
			}
			boolean isExists = false;
			if (!schema.trim().isEmpty()) {
				isExists = validateSchema(schema, conn);
			}
			if (isExists) {
				Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
				setAESPath(schema);
				int securityPin = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN"), 0);
				int securityQuestion = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION"), 0);
				int tfaForgotPassword = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0);
				int tfaUnlock = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0);
				int forgotPasswordEnabled = NumberUtils.toInt(settingUtil.get("PASSWORD_RESET_ENABLE"));
				if (securityPin == 0 && securityQuestion == 0 && tfaForgotPassword == 0) {
					forgotPasswordEnabled = 0;
				}
				if (forgotPasswordEnabled == 1) {
					String text = settingUtil.get("PASSWORD_RESET_TEXT");
					if (text == null || text.trim().isEmpty()) {
						text = "Forgot Password";
					}
					model.setForgotPasswordText(text);
				}
				model.setForgotPasswordEnabled(forgotPasswordEnabled);
				int userUnlockEnabled = NumberUtils.toInt(settingUtil.get("UNLOCK_AD_ACCOUNT"));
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
					if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 2) {
						model.setGoogleAuth(true);
					} else if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 3){
						icon.setIdpUrl(icon.getIdpUrl() + "?customerName=" + schema);
						list.add(icon);
					} else {
						list.add(icon);
					}
				}

				String defaultUrl = loginDao.getIdpDefaultAlias(schema);
				if (!defaultUrl.trim().isEmpty() && customerProviders.get(defaultUrl) != null) {
					IdpIcon icon = customerProviders.get(defaultUrl);
					if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 2) {
						model.setGoogleDefault(true);
						model.setDefaultUrl("");
					} else if (icon.getIdpUrl().contains("oAuth2") && icon.getType() == 3){
						model.setDefaultUrl(icon.getIdpUrl() + "?customerName=" + schema);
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
		String query = "select count(ProfileID) from "+schema+".imsprofilemaster where TableID = 38";
		try (PreparedStatement pst = conn.prepareStatement(query)) {
			try (ResultSet rs = pst.executeQuery()) {
				if(rs.next() && rs.getInt(1)!=0) {
					isExists = true;
				}
			}
		} catch (SQLException se) {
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
			String fileName = saml.getAlias().replaceAll(" ", "_") + "_" + saml.getFederationMetadata();
			if (!saml.getCustomerAliasName().trim().isEmpty()) {
				fileName = saml.getCustomerAliasName().replace(" ", "_") + "_" + fileName;
			}
			StaticBasicParserPool parserPoll = (StaticBasicParserPool) applicationContext.getBean("parserPool",StaticBasicParserPool.class);
			if (META_DATA_FILE_PATH.isEmpty()) {
				META_DATA_FILE_PATH = new Sapphire().getWARFilePath();
				META_DATA_FILE_PATH = META_DATA_FILE_PATH + "/WEB-INF/classes/metadata/";
			}
			// Setting up data
			FilesystemResource classPathResource = new FilesystemResource(META_DATA_FILE_PATH + fileName);
			Timer timer = new Timer();
			ResourceBackedMetadataProvider resourceBack = new ResourceBackedMetadataProvider(timer, classPathResource);
			resourceBack.setParserPool(parserPoll);
			delegate = new ExtendedMetadataDelegate(resourceBack, getExtendedMetadata(saml));
			delegate.setMetadataTrustCheck(false);
			delegate.setMetadataTrustCheck(false);
			delegate.initialize();
			List<String> idpNames = parseProvider(delegate);
			String tempAlias = saml.getAlias().replace(" ", "");
			if(!saml.getCustomerAliasName().trim().isEmpty()) {
				tempAlias = saml.getCustomerAliasName().replace(" ", "").toUpperCase()+tempAlias;
			}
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

		String tempAlias = saml.getAlias().replace(" ", "_");
		if (!saml.getCustomerAliasName().trim().isEmpty()) {
			tempAlias = saml.getCustomerAliasName().replace(" ", "_") + "_" + tempAlias;
		}
		ExtendedMetadata metadata = new ExtendedMetadata();
		if (saml.getValidateSign() == 1) {
			// passing signagture key which we used to sign saml request
			metadata.setSigningKey(tempAlias);
			// passing enctyption key which is used sign saml request
			metadata.setEncryptionKey(tempAlias);
		}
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
			if (schema == null || schema.trim().isEmpty()) {
				schema = "ims";
			}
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
        String url = "saml/login/alias/"+tempAlias+"?idp=" + idpId;        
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
			dto.setCaptcha(NumberUtils.toInt(settingUtil.get("ENABLE_CAPTCHA")));
			// 0 for Change Password, otherwise Unlock Account
			dto.setPageType(type);
			dto.setPinEnabled(NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN")));
			dto.setQuestionEnabled(NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION")));
			dto.setSecurityPinMaxLength(NumberUtils.toInt(settingUtil.get("MAXSIZE_OF_SECRETPIN")));
			dto.setSecurityPinMinLength(NumberUtils.toInt(settingUtil.get("MINSIZE_OF_SECRETPIN")));
			dto.setPasswordStrength(NumberUtils.toInt(settingUtil.get("ENABLE_PASSWORD_STRENGTH_DISPLAY")));

			dto.setMaxOTPResendCount(NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_RESEND_COUNT"), 1));
			if(type == 0) {
				dto.setTwoFactorAuthentication(NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0));
			} else {
				dto.setTwoFactorAuthentication(NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0));
			}

			dto.setQuestionMap(loginDao.getQuestions(schema, conn));
			loginDao.getPasswordPolicy(schema, dto);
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

		Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
		try {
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
			int userId = loginDao.getUserId(schema, userName, conn);//valid user name
			if(userId == 0) {
				message = "Wrong user name.";
			}else {

				String pin = request.getParameter("pin");//for validation of security PIN
				String questionId = request.getParameter("questionId");//user selected question's id
				String ans = request.getParameter("answer");//user provided answer for question

				Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
				int securityQuestion = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITY_QUESTION"), 0);
				int securityPin = NumberUtils.toInt(settingUtil.get("ENABLE_SECURITYPIN"));
				boolean isValidPin = false;


				int tfaForgotPassword = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0);
				int tfaUnlock = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0);

				if (securityPin == 0 && securityQuestion == 0 && tfaForgotPassword == 0 && tfaUnlock == 0) {
					return "Security details not configured, this time action not allowed";
				}

				if(securityPin == 0) {
					isValidPin = true;
				}else if(validatePin(schema,userName,pin)){//validate security pin with existing pin
					isValidPin = true;
				}

				if (!isValidPin) {
					message = "Invalid Pin";
				} else {

					if (securityQuestion == 1) {
						if (!validateUserQuestion(schema, userName, questionId, ans)) {
							message = "Invalid Secret Answer";
							return message;
						}
					}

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
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// first digit is never zero
			for (int i = 0; i < size; ++i) {
				int otp = 0;
				do {
					otp = random.nextInt(9);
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
		String statusResult = "Error while processing";
		try {

			UserCredentialsModel userModel = new UserCredentialsModel();
			userModel.setUserLoogedInIP(loggedInIP);
			userModel.setUserID(userId);
			userModel.setUserName(userName);
			userModel.setLoggedinUser(userName);
			userModel.setCustDatabaseName(schema);

			loginDao.setUserCredentialsModelData(userModel);

			if (!newPassword.trim().isEmpty()) {
				userModel.setLdapOperationType("0");
				if (userModel.getCollectorType() == 0) {
					newPassword = EncryptionUtil.encrypt(Sapphire.aesPathMap.get(schema.toLowerCase()), newPassword); //encrypt password
					userModel.setNewPassword(newPassword);
					statusResult = changeUserPasswordUsingLdap(userModel, conn,schema);
				} else { //For OnPrem Connector

					newPassword = Base64.encode(newPassword);
					userModel.setNewPassword(newPassword);
					statusResult = executeCloudConnectorCall(userModel, conn);
					if (!statusResult.trim().equalsIgnoreCase("Password is reset successfully.")) {
						statusResult = "Password reset failed.";
					}
				}
			} else {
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
						while ((line = bufferR.readLine()) != null) {
							statusResult = line.trim();
						}
					}
				}
				proc.destroy();
			}
			statusResult = statusResult.replace("$$", " ");
			statusResult = updateLoginAtteptFailedCount(userModel,statusResult,conn);
		} catch (Exception e) {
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
			loginDao.setLdapContextSourceDetails(jObj, userModel, conn);
			jObj.put("adPasswordPort", "");
			jObj.put("adAccountPort", userModel.getLdapServerAccountPort());
			LdapTemplate ldapTemplate = loginDao.getLdapTemplate(jObj);
			Attribute lockoutTimeAttribute = new BasicAttribute("lockoutTime", "0");
			ModificationItem passwordMofificationAttribute = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, lockoutTimeAttribute);
			String userBaseDn = userModel.getBaseDomainName();
			userBaseDn = userBaseDn.substring(0,userBaseDn.toUpperCase().indexOf("DC=")-1);
			ldapTemplate.modifyAttributes(userBaseDn,new ModificationItem[] { passwordMofificationAttribute });
			statusResult = "Account is Unlocked successfully.";
			statusResult = updateLoginAtteptFailedCount(userModel,statusResult,conn);
			userModel.setNewPassword(null);
		} catch (Exception ex) {
			statusResult = "Unlocking the account Failed; Error Description: ";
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
			jObj.put("adPasswordPort", userModel.getLdapServerPasswordPort());
			jObj.put("adAccountPort", "");
			LdapTemplate ldapTemplate = loginDao.getLdapTemplate(jObj);
			Attribute passwordAttribute = new BasicAttribute("unicodePwd", encodePassword(
					EncryptionUtil.decrypt(Sapphire.aesPathMap.get(userModel.getCustDatabaseName().toLowerCase()), userModel.getNewPassword())));
			ModificationItem passwordMofificationAttribute = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordAttribute);
			String userBaseDn = userModel.getBaseDomainName();
			userBaseDn = userBaseDn.substring(0,userBaseDn.toUpperCase().indexOf("DC=")-1);
			ldapTemplate.modifyAttributes(userBaseDn,new ModificationItem[] { passwordMofificationAttribute });
			statusResult = "Password is reset successfully.";
			userModel.setNewPassword(null);
		} catch (Exception ex) {
			statusResult = "Failed to reset the password; Error Description: ";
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

			userModel.setLdapServerPassword(Base64.encode(EncryptionUtil.decrypt(Sapphire.aesPathMap.get(userModel.getCustDatabaseName().toLowerCase()),
					userModel.getLdapServerPassword())));
			jsonNode.put("ldapServerPassword", userModel.getLdapServerPassword());
			jsonNode.put("ldapServerDomainName", userModel.getLdapServerDomainName());
			jsonNode.put("ldapServerPortNumber", userModel.getLdapServerPortNumber());
			jsonNode.put("ldapServerPasswordPort", userModel.getLdapServerPasswordPort());
			jsonNode.put("ldapServerAccountPort", userModel.getLdapServerAccountPort());

			String originalString = jsonNode.toString();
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

			String encryptedString = SapphireConstatnts.encrypt(originalString, "<encryption-key>");
			RabbitMQ obj = new RabbitMQ(userModel.getCloudConnectorName()+("ims".equalsIgnoreCase(userModel.getCustDatabaseName()) ? "MiviVik" :userModel.getCustDatabaseName()), "127.0.0.1");
			statusResult = obj.Sender(encryptedString);
			logger.debug("############## Cloud Connector Call Response ############# " + statusResult);
			if (statusResult == null)
			{
				statusResult = "Error while processing";
			}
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

	public void successAuthenticationHandler(ApplicationEventPublisher eventPublisher, AuthenticationSuccessHandler authSuccessHandler,
			Authentication authResult, HttpServletRequest request, HttpServletResponse response) throws IOException {

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Authentication success. Updating SecurityContextHolder to contain: " + authResult);
			}

			SecurityContextHolder.getContext().setAuthentication(authResult);

			String schema ="ims";
			HttpSession session = request.getSession();
			CustomAuthenticationUser user = null;
			if(authResult.getPrincipal() != null && authResult.getPrincipal() instanceof CustomAuthenticationUser) {
				user = (CustomAuthenticationUser) authResult.getPrincipal();
				if(session.getAttribute("CUSTOMER") == null) {
					session.setAttribute("CUSTOMER", user.getCustomerDBName());
				}
			}
			if(session.getAttribute("CUSTOMER") != null) {
				schema = (String)String.class.cast(session.getAttribute("CUSTOMER"));
			}

			if(loginDao.getSettingValue("TWO_FACTOR_AUTHENTICATION_LOGIN_MOBILE", schema).equals("1")) { //2factor enable

				boolean isTFAEnabledForUser = otpService.isTFAEnabledForUser(schema, user.isTfauthStatus());
				boolean isValidSubnet = false;
				String loggedip = getRemoteAddress(request);
				isValidSubnet = otpService.validateSubnetMask(loggedip,otpService.getWhiteListedSubnets(schema));

				if(!isValidSubnet && isTFAEnabledForUser) {
					if (user != null) {
						user.setOtpValidate(false);
					}
					logger.debug("**** Two Factor Authentication Enabled, Sending OTP ****");
					otpService.sendOTP(request, session, 1, 1);
					session.setAttribute("TF_LOGIN_ATTR", true);					
					logger.debug("**** OTP Sent Successfully and redirecting to OTP acceptance screen ****");
					String context = request.getContextPath();
					response.sendRedirect(context + "/tfLoginOTPPage.do");
				}else {
					logger.debug("**** Two Factor Authentication Enabled, due to white listed subnet or ip address, skipping OTP verification ****");

					redirectToHomePage(eventPublisher, authSuccessHandler, authResult, request, response);

				}
			} else { //2factor disable
				redirectToHomePage(eventPublisher, authSuccessHandler, authResult, request, response);
			}

		} catch (Exception e) {
			int loginErrorId = 2;
			logger.error("Exception In LoginService.java (successAuthenticationHandler method) *** " + e.getMessage());
			String context = request.getContextPath();
			if (e.getMessage() != null) {
				loginErrorId = NumberUtils.toInt(e.getMessage(), 2);
			}
			response.sendRedirect(context + "/loginFailed.do?loginErrorId=" + loginErrorId);
		}

	}

	/**
	 * @param schema
	 * @return
	 */
	public String setAESPath(String schema) {

		String aespath = "";
		try {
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
		if (SapphireConstatnts.INSTALLATION_TYPE == 1 || SapphireConstatnts.INSTALLATION_TYPE == 2) {
			return true;
		}
		try (Connection conn = new connection().getConnection()) {

			String query="select CustomerStatus from customermaster where AliasName=?";
			try (PreparedStatement pst = conn.prepareStatement(query)) {
				pst.setString(1, customerDbName);
				try (ResultSet rs = pst.executeQuery()) {
					if(rs.next()) {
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
		boolean access = false;
		Integer portalAccess = 0;

		try (Connection conn = new connection().getConnection();) {		

			HttpSession session = request.getSession();
			if (session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION") == null) {
				sapphire.qtimer(schema, request);
			}
			
			if (session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION") != null) {
				 portalAccess = (Integer)session.getAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION");
			}
			if (portalAccess == 1) { // Restrict User Mobile Portal Access
				
				String remoteIp = LoginService.getRemoteAddress(request);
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

		String remoteAddress = request.getHeader("X-FORWARDED-FOR");
		if (remoteAddress == null || "".equals(remoteAddress.trim())) {
			remoteAddress = request.getRemoteAddr();
		}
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
		AuthorizationCodeAccessTokenProvider provider1 = new AuthorizationCodeAccessTokenProvider();
		Office365AuthorizationCodeAccessTokenProvider provider2 = new Office365AuthorizationCodeAccessTokenProvider();

		provider1.setRequestFactory(getRequestFactory());
		provider2.setRequestFactory(getRequestFactory());

		accessTokenProvider = new AccessTokenProviderChain(Arrays.asList(provider1, provider2));
	}
	
	
}
