package com.pririnia.login.service;

import com.Ostermiller.util.Base64;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.itsm.mailrouting.model.UserDetails;
import com.pririnia.itsm.mailrouting.model.UserMgmtMaster;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.ims.model.CustomerMaster;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.itsm.service.TicketOperationsService;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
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
import sapphire.reports.Sapphire;
import sapphire.servicedesk.utils.GetUserData;

@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {
	private static final Log logger = LogFactory.getLog("ITSM.log");
	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private TicketOperationsDao ticketOperationsDao;
	@Autowired
	private TicketOperationsService ticketOperationsService;
	@Autowired
	private LoginDAO loginDao;
	@Autowired
	private UserDataDao userDataDao;
	@Autowired
	private ServletContext servletContext;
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
			// NumberUtils.toInt gives 0 for a null or non-numeric value, so a missing user id is
			// looked up as user 0.
			String telantName =(String) session.getAttribute("TELANTNAME");
			int loggedInUserId = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
			int isClassicOrStandardView = 0;
			int accessID = 0;
			String subModuleName="";

			UserDetails userDetail = loginDao.getUserDetails(loggedInUserId);
			Set<UserMgmtMaster> ummSet = userDetail.getUserMgmtMasters();

			// Only the values from the last element visited are kept. With more than one element,
			// the Set's iteration order decides which access id and UI view apply.
			for (UserMgmtMaster umm : ummSet) {
				accessID = umm.getAccessId();
				isClassicOrStandardView = umm.getUiInterface();
			}
			// Get the Site ID from the Request/Session
			String siteID = request.getParameter("siteid");
			// A "siteid" request parameter takes precedence over the session value.
			if (siteID == null)
				siteID = (String) session.getAttribute("SITEID");

			int allowHome = 0;
			// Codes for allowHome: 1 is the home page, 2 the performance view, 3 the CMDB or
			// service desk default chosen by project list, 4 the CMDB default, and 0 the service
			// desk default. Access ids other than 3 and 5 always get 1.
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
					// Asset Management rights give 4 when the user has no allowed projects and 3
					// otherwise. Any module right tested below then overrides this with 1.
					if (SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory) == 1) {
						if (allowedProjectList.isEmpty())
							allowHome = 4;
						else
							allowHome = 3;
					}
					// Fault and Performance count only together with a BSM role. Security,
					// Inventory, the compliance rights and Reports count on their own.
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

			int isConfig = 0;
			// Missing settings read as 0, meaning off. The preference password change setting
			// defaults to 1 instead.
			int loginPasswordReset = NumberUtils.toInt(SapUtil.getGLobalSettingValue("PASSWORD_RESET_ENABLE", sessionFactory));
			int loginUnlockAccount = NumberUtils.toInt(SapUtil.getGLobalSettingValue("UNLOCK_AD_ACCOUNT", sessionFactory));
			int preferencePasswordReset = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ALLOW_USER_PASSWD_CHANGE ", sessionFactory), 1);
			// The attribute is read per tenant and unboxed. If it is missing, the
			// NullPointerException ends in the catch below.
			int forcePasswordReset = (Integer) Sapphire.applicationScope.getAttribute(TenantContext.getCurrentTenant() + "_FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER");
			int isNewUiEnabled = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ENABLE_SERVICEDESK_NEWUI", sessionFactory), 0);
			int allowChangePwdRedirect = 1;
			if (session.getAttribute("REDIRECT_CHANGE_USER_PWD") == null)
				allowChangePwdRedirect = 0;

			// A forced password change outranks the security question page. It needs user changes
			// disallowed, the tenant flag set, a first-login flag of 0, and the
			// REDIRECT_CHANGE_USER_PWD session marker.
			if (preferencePasswordReset == 0 && forcePasswordReset == 1 && userDetail.getIsFirstLogIn() == 0 && allowChangePwdRedirect == 1)
				isConfig = 1; // Password Reset
			else if (loginPasswordReset == 1 || loginUnlockAccount == 1) {
				// Value 2 is set only when self reset or unlock is enabled and the user has no
				// security question rows.
				List getUserQuestionDetails = ticketOperationsDao
						.getListFromHqlQuery(" SELECT uqd FROM Userquestiondetails uqd WHERE uqd.userId = ? ", new String[] { String.valueOf(loggedInUserId) });
				if (getUserQuestionDetails == null || getUserQuestionDetails.isEmpty())
					isConfig = 2; // Security Page
			}

			String requestURL = "", CSATValue = "";
			Map<String, String> loginPageData = null;

			// The login page data is removed from the session here and cleared further down, so a
			// deep link is followed once only.
			if (session.getAttribute("LOGIN_PAGE_DATA_IN_MAP") != null) {
				loginPageData = (Map) session.getAttribute("LOGIN_PAGE_DATA_IN_MAP");
				session.removeAttribute("LOGIN_PAGE_DATA_IN_MAP");
			}

			// The source flags are tried in this order and the first match wins. When no flag
			// matches, the URL is simply Base64 decoded.
			if (loginPageData != null && loginPageData.containsKey("LOGIN_PAGE_DATA_URL")) {
				String url = loginPageData.get("LOGIN_PAGE_DATA_URL");
				// Email links carrying asset, my-asset or CSAT markers skip this branch and reach
				// the later branches.
				if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_EMAIL") && loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_EMAIL").equalsIgnoreCase("True")
						&& !url.contains("33AssetNumber") && !url.contains("34MyAsset") && !url.contains("CSAT")) {
					url = com.Ostermiller.util.Base64.decode(url);
					// Asset, approval and feedback links pass without a ticket check. Any other
					// link must end in a Base64 ticket id after "RequestNo" that the user can
					// access, or requestURL stays empty.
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
					url = com.Ostermiller.util.Base64.decode(url);
					String[] strs = url.split("\\|&&\\|");
					// strs[0] is a prefix of url, so its length marks where the first segment
					// ends. For "x?problemID=42|&&|y" the id runs from index 12 to 14, giving
					// "42".
					String problemID = url.substring(url.indexOf("problemID=") + 10, strs[0].length());
					boolean isAccess = userDataDao.isAccessToTicket(loggedInUserId,  NumberUtils.toInt(problemID));
					if (isAccess) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_EMAIL_MLA")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_EMAIL_MLA").equalsIgnoreCase("True")) {
					url = com.Ostermiller.util.Base64.decode(url);
					String[] strs = url.split("\\|&\\|&\\|");
					String problemID = url.substring(url.indexOf("problemID=") + 10, strs[0].length());
					boolean isAccess = userDataDao.isAccessToTicket(loggedInUserId,  NumberUtils.toInt(problemID));
					if (isAccess) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_SY") && loginPageData.get("LOGIN_PAGE_DATA_SY").equalsIgnoreCase("True")) {
					url = com.Ostermiller.util.Base64.decode(url);
					// The survey id is everything after the 9 characters of "SurveyID=". The link
					// is kept only when getSurveyAccess returns 1.
					int suryveyID = NumberUtils.toInt(url.substring(url.indexOf("SurveyID=") + 9, url.length()));
					int surveyFlag = userDataDao.getSurveyAccess(suryveyID, loggedInUserId,session);
					if (surveyFlag == 1) {
						requestURL = url;
					} 
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_COMPLIANCE")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_COMPLIANCE").equalsIgnoreCase("True")) {
					requestURL = com.Ostermiller.util.Base64.decode(url);
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_MSP") && loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_MSP").equalsIgnoreCase("True")) {
					// Server-to-probe links are Base64 and also supply the subModuleName used by
					// codes 27 to 31 and 35. Other MSP links are AES decrypted with
					// Sapphire.aesPathMSP.
					if (loginPageData.containsKey("LOGIN_PAGE_SERVER_TO_PROBE")
							&& loginPageData.get("LOGIN_PAGE_SERVER_TO_PROBE").equalsIgnoreCase("True")) {
						requestURL = com.Ostermiller.util.Base64.decode(url);
						subModuleName=getsubModuleName(requestURL); 
					} else {
						requestURL = EncryptionUtil.decrypt(Sapphire.aesPathMSP, url);
					}
				
				} else if (loginPageData.containsKey("LOGIN_PAGE_DATA_IS_FROM_CSAT")
						&& loginPageData.get("LOGIN_PAGE_DATA_IS_FROM_CSAT").equalsIgnoreCase("True")) {
					// The raw text after "CSAT=" is kept for the 36Feedback page. Only the part
					// before it is decoded.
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
					if (MSPServerUrl.equalsIgnoreCase("Yes")) {
						String ipAddress = "localhost";
						String port = "80";
						String isSSlEnabled = "http";
						int installeType = NumberUtils.toInt((String) session.getAttribute("SIMS_INSTALL_TYPE"));
						if (installeType == 3) {
							CustomerMaster customer = loginDao.getCustomerDetailsWithLimit();
							ipAddress = customer.getIpaddress();
							port = customer.getPort();
							// An SSL flag other than 0 or 1 keeps "http".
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

			// A pending approval map is consumed once. It replaces any URL chosen from the login
			// page data and switches on the checks below.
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
				// The value comes back as "eligible||currentState".
				String Values = userDataDao.getNextStateAccess(problemId, loggedInUserId, nextStateId);
				String eligibleforStateChange = Values.split("\\|\\|")[0];
				String currentState = Values.split("\\|\\|")[1];
				if (isMultiApproval != null && !isMultiApproval.equals("")) {
					if (multiApprovalIds != null && multiApprovalIds.contains(loggedInUserId + "")) {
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
				// The first matching refusal wins: a different requesting user, then a state
				// change that is not allowed, then missing mandatory fields. An empty statUrl lets
				// 20Ticket and 21Ticket links go ahead.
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
			// A feedback flag of 1 overrides every earlier choice with code "33", which opens
			// FeedbackListDetails.do.
			if (isFromFeedback == 1)
				requestURL = "33";

			// With no target URL, the page is chosen by isConfig, then inventory rights, then
			// allowHome.
			if (requestURL == null || requestURL.trim().equalsIgnoreCase("")) {
				switch (isConfig) {
					case 1: // Forced Password Change
						// The new UI pages are used only when the new UI is enabled, the user's
						// view is 1 and the access id is 5.
						if (isNewUiEnabled == 1 && isClassicOrStandardView == 1 && accessID == 5)
							redirectURL = "setSessionData.do?isFromOtherUrl=yes&forcePwdChangePage=yes";
						else
							redirectURL = "preferenceConfiguration.do?reqID=2&serviceDesk=no";
						break;
					case 2: // If Security Question's are Mandatory, then ask to do
							// configuration
						if (isNewUiEnabled == 1 && isClassicOrStandardView == 1 && accessID == 5) {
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
									int UserAllowedProjectList = 0;
									// A stored default home page has the form "name=value". It
									// becomes a request attribute before reDirectionPage runs, so
									// "a=b" sets attribute "a" to "b".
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
				// Bare codes map to fixed pages here. URLs carrying a ticket, survey, asset,
				// approval or feedback marker are rewritten by the chain further down.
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
						// Unknown codes go to the home page, except survey URLs and targets that
						// came from a pending approval map.
						default:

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

				// Each URL takes only the first marker branch that matches, so the order of these
				// tests matters.
				if (redirectURL.contains("18RequestNo")) {

					problemID = redirectURL.substring(redirectURL.indexOf("RequestNo") + 9, redirectURL.length());
					if (isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId=" + problemID;
					} else {
						redirectURL = "Edit_Request.jsp?ticketid=RequestNo" + problemID;
					}
				} else if (redirectURL.contains("33AssetNumber")) {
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
					// The first two "|&&|" segments are copied into the query as they are. The
					// ticket id is everything after "Ticket".
					Urlparams = redirectURL.split("\\|&&\\|");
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
					// Segment 2 carries "projectId=N". Segment 4 is not forwarded; the access
					// flags worked out here are added in its place.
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
					// Multi-approval links use "|&|&|" between their parts. The owner ids inside
					// them are joined by "|&&|" and are rejoined with commas, so "5|&&|9" becomes
					// "5,9".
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
					problemID = redirectURL.substring(redirectURL.indexOf("Feedback") + 8, redirectURL.length());
					redirectURL = "ImplementFeedback.jsp?FeedbackType=1&problemId=" + problemID;

				} else if (redirectURL.contains("36Feedback")) {
					problemID = redirectURL.substring(redirectURL.indexOf("Feedback") + 8, redirectURL.length());
					redirectURL = "ImplementFeedback.jsp?FeedbackType=2&feedbackValue=" + CSATValue + "&problemId=" + problemID;
				}

				// Every target taken from a request URL passes this check. An empty target or one
				// that is not relative falls back to the home page.
				if (redirectURL == null || redirectURL.trim().equalsIgnoreCase(""))
					redirectURL = "HomePage.jsp";
				else if (!isRelativeTarget(redirectURL))
					redirectURL = "HomePage.jsp";
			}
			// Every new UI target needs a default project. Without one, users lacking Asset
			// Management are sent back to login with error 2, and the others go to the asset
			// dashboard.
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
			// The exception is only logged. The method then returns whatever redirectURL held when
			// the failure happened, which is "HomePage.jsp" only if no branch had assigned it yet.
			logger.error(" LoginService :: (--Exception Caught--) occured in getRedirectionURL " + ex.getMessage(), ex);
		}
		return redirectURL;
	}

	private static boolean isRelativeTarget(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > ' ')
				sb.append(c);
		}
		// Backslashes count as slashes, so "\\host" fails the same "//" test as "//host".
		String target = sb.toString().replace('\\', '/');
		if (target.startsWith("//"))
			return false;
		// A colon before the first '/', '?' or '#' would start a scheme such as "http:". A colon
		// after any of those is ordinary path or query text.
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			if (c == ':')
				return false;
			if (c == '/' || c == '?' || c == '#')
				break;
		}
		return true;
	}
}
