package com.pririnia.login.service;

import com.Ostermiller.util.Base64;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

/**
 * Spring service that picks the landing page after login and stores menu and access attributes in
 * the session.
 */
@Service
public class LoginService implements Serializable,ServletContextAware,SapphireConstantsInterface{
    

	private static final Log logger = LogFactory.getLog("ITSM.log");
	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private TicketOperationsDao ticketOperationsDao;
	
	@Autowired
	private UserDataDao userDataDao;
	
	@Autowired
	private ServletContext servletContext;
	

	@SuppressWarnings("deprecation")
	public String setLoginSessionAttributes(HttpSession session, HttpServletRequest request,HttpServletResponse response) {
		String redirect = "";
		String allowHome = "0";
		String getAccessId="0";
		String changePwdSettingValue="";
		String isFirstLogin = "0";  // whether this is the user's first login
		List<Object[]> getSyystemIdAndFirstLogin;
		// Runs before the try, so a missing or non-numeric LOGGEDUSERID propagates to the caller
		// instead of yielding "".
		int loggedInUserId = Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
		try {
			
			
					
        			//================= For Force password change to first logged in user
        			changePwdSettingValue = SapUtil.getGLobalSettingValue("FORCE_CHANGE_PWD_TO_FIRST_LOGGED_USER",sessionFactory);
        			if(changePwdSettingValue == null) {
        				changePwdSettingValue="";
        			}
        			// getting the login name from session
        		
                    // Set AccessUser Account details into session.
			        String loggedInUserName = (String) session.getAttribute("login"); // Get User Name from Session
                    String accessSystem = null;
                    getSyystemIdAndFirstLogin = ticketOperationsDao.getValuesFromHQLQuery(
                    " SELECT ud.systemId, ud.isFirstLogIn FROM UserDetails ud WHERE ud.userName = ? ",  new String[]{loggedInUserName});
                    // Keeps the last row. With no row, accessSystem stays null and isFirstLogin
                    // stays "0", which the force-change checks treat as needing a password change.
                    for (Object[] obj : getSyystemIdAndFirstLogin) {  //getting systemid and first loogedin check.
                    	accessSystem = obj[0].toString();
                    	isFirstLogin = obj[1].toString();
			        }
                   
			        if (session.getAttribute("ACCESSUSERS") != null) {
				        session.removeAttribute("ACCESSUSERS");
			        }
			        // Storing null here removes the attribute, per the servlet API.
			        session.setAttribute("ACCESSUSERS", accessSystem);
					// With no row, getAccessId stays "0" and allowHome falls to "1".
					Integer getAccessId2 = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT um.accessId FROM UserMgmtMaster um WHERE um.userDetails.userId = ? ",  new String[]{(String) session.getAttribute("LOGGEDUSERID")});
					if (getAccessId2 != null) {
						getAccessId =  String.valueOf(getAccessId2);
					}
					// Access ID 5 can get "3" for Asset Management, but any module check below
					// overrides it with "1". With neither, it stays "0" and uses the default
					// switch branch.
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
						// BSMACCESSCHECK is set only for access ID 3.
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
				List<Object> getUserQuestionDetails = ticketOperationsDao.getListFromHqlQuery(" SELECT uqd FROM Userquestiondetails uqd WHERE uqd.userId = ? ", new String[]{String.valueOf(loggedInUserId)});
				if(getUserQuestionDetails != null && getUserQuestionDetails.size() > 0) {
					isConfig=1;
				}
				String resetDisabled =SapUtil.getGLobalSettingValue("PASSWORD_RESET_ENABLE", sessionFactory);
				// Read per tenant from the servlet context, keyed by the current tenant prefix.
				String AD_UNLockDisabled = (String)servletContext.getAttribute(TenantContext.getCurrentTenant()+"_UNLOCK_AD_ACCOUNT");
				if(resetDisabled == null) {
        			resetDisabled="";
        		}
        		if(AD_UNLockDisabled == null) {
        			AD_UNLockDisabled="";
        		}
				
                // Order matters. Stored security questions, or both settings not "1", set isConfig
                // to 1. The forced first-login change below runs last and resets it to 0.
                if(!resetDisabled.equalsIgnoreCase("1") && !AD_UNLockDisabled.equalsIgnoreCase("1")) {                   
                	 isConfig = 1; // question setting set 1 when both  lost password and unlock ad disabled settings are disabled
                }
                
              // Force Change password for first logged user at the time of first logged in
                if(changePwdSettingValue.equalsIgnoreCase("1") && isFirstLogin.equalsIgnoreCase("0")) {
               	 isConfig = 0;    
                }
                 
                // A missing or non-numeric setting counts as 0.
                int isNewUiEnabled = NumberUtils.toInt(SapUtil.getGLobalSettingValue("ENABLE_SERVICEDESK_NEWUI", sessionFactory), 0);
                int isClassicOrStandardView = 0;
            	// The setSessionData.do routes below need both this value and isNewUiEnabled to be
            	// 1.
            	Integer uiInterFace = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT um.uiInterface FROM UserMgmtMaster um where um.userDetails.userId = ?  ", new String[]{String.valueOf(loggedInUserId)});
            	if (uiInterFace != null) {
            		isClassicOrStandardView = uiInterFace;
            	}
            
/*********************************Redirect to required url*****************************************/
			String requestURL = "";
			
			if (request.getParameter("redirectURL") != null) {
				requestURL = request.getParameter("redirectURL");
			}

			// Checked after the parameter, so a request attribute overrides a redirectURL
			// parameter.
			if (request.getAttribute("redirectURL") != null) {
				requestURL = request.getAttribute("redirectURL").toString();
			}
			
			if (requestURL != null && !requestURL.trim().isEmpty()) {
				String redirectURL="";
				String[] Urlparams=null;
				String problemID="";
				// Values carrying one of these tokens are used as given. Any other value is
				// Base64-decoded first.
				if(requestURL.contains("18RequestNo") || requestURL.contains("19SurveyID") || requestURL.contains("20Ticket") || requestURL.contains("21Ticket") || requestURL.contains("20isMultApproval") || requestURL.contains("m/modifyState.jsp") || requestURL.contains("21RequestNo") || requestURL.contains("33AssetNumber") || requestURL.contains("34MyAsset") || requestURL.contains("35Feedback") || requestURL.contains("41SingleApproval") || requestURL.contains("42MultiApproval"))  
				{
					redirectURL=requestURL;
				}
				else
				{
					redirectURL = Base64.decode(requestURL);
				}

				
				int suryveyID;
				
				// Only token-free values reach this switch. Numeric codes map to fixed pages, and
				// anything else becomes HomePage.jsp unless it already contains "Survey.jsp".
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
				
				// These branches run after the switch whatever it produced. The first token
				// matched in this order wins.
				if(redirectURL.contains("18RequestNo")) // for mail request URL
				{
					problemID=redirectURL.substring((redirectURL.indexOf("RequestNo") + 9),redirectURL.length());
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1)
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
					else
						redirectURL="Edit_Request.jsp?ticketid=RequestNo"+problemID;
				}
				else if(redirectURL.contains("19SurveyID")){
					// The text after "SurveyID=" must parse as an int. Otherwise the exception is
					// caught below and the method returns "".
					suryveyID = Integer.parseInt(redirectURL.substring((redirectURL.indexOf("SurveyID=") + 9),redirectURL.length()));
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1) {
						redirectURL = "setSessionData.do?isFromOtherUrl=yes&isFromSurvey=yes&isFromCalendarView=no&surveyId="+suryveyID;
						logger.info("LoginService :: 19Survey :: redirectURL 1 = " + redirectURL);	
					}
					else
						redirectURL = "Survey.jsp?SurveyID=" + suryveyID;
				}
				else if(redirectURL.contains("20Ticket")){// for mail ticket URL
					problemID=redirectURL.substring((redirectURL.indexOf("Ticket") + 6),redirectURL.length());
					// Needs at least two "|&&|" parts in the old UI, since parts 0 and 1 are
					// copied into the query string.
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
					// Needs at least seven "|&&|" parts. Part 2 must look like "name=<int>" to
					// give the project ID. Part 4 is not copied; the computed permission values go
					// in its place.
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
					String[] strs = redirectURL.split("\\|&&\\|");
					// Takes the ID from after "problemID=" up to the end of the first "|&&|" part,
					// which is a prefix of the whole string. For
					// "41SingleApprovalproblemID=77|&&|nextStateId=3", (16+10, 28) gives "77" and
					// nextStateId gives 3.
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
					// Multi-approval links use "|&|&|" between parts. Part 1 holds currentStateId
					// and part 2 must end with a numeric nextStateId.
					String[] strs = redirectURL.split("\\|&\\|&\\|");
					problemID=redirectURL.substring((redirectURL.indexOf("problemID=") + 10),strs[0].length());
					int currentStateId = Integer.parseInt(strs[1].substring((strs[1].indexOf("currentStateId=")+15),strs[1].length()));
					String multiApproverOwnerIds = redirectURL.substring((redirectURL.indexOf("multiApproverOwnerIds=") + 22),redirectURL.length());
					// Owner IDs after "multiApproverOwnerIds=" are "|&&|"-separated and rejoined
					// with commas: "5|&&|9" becomes "5,9".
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
					problemID=redirectURL.substring((redirectURL.indexOf("Feedback") + 8),redirectURL.length());
					// The decoded ID is used for the lookups. The redirect URLs carry the raw,
					// still-encoded value.
					String decodedProblemID = String.valueOf(Base64.decode(problemID));
					String query = "select count(problemid) from Sd_Userfeedback_Data where problemId=?";
					int feedbackCount = (((BigInteger) ticketOperationsDao.getFirstValueFromSQLQuery(query, new String[]{decodedProblemID})).intValue());
					int stateId = Integer.parseInt(ticketOperationsDao.getEndState(ticketOperationsDao.getProjectIdFromTicket(Integer.parseInt(decodedProblemID))).toString());
					String stateName = ticketOperationsDao.getStateName(stateId);
					// With no stored feedback, the new UI opens the state-change page. Otherwise
					// it opens the edit page.
					if(isNewUiEnabled == 1 && isClassicOrStandardView == 1 && feedbackCount == 0) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&isFeedback=1&stateId="+stateId+"&stateName="+stateName+"&showStateChangePage=yes&problemId="+problemID;
					}
					else if(isNewUiEnabled == 1 && isClassicOrStandardView == 1 && feedbackCount != 0) {
						redirectURL="setSessionData.do?isFromOtherUrl=yes&showEditPage=yes&problemId="+problemID;
					} else {
						redirectURL="Edit_Request.jsp?endStateId="+stateId+"&isFromFeedback=yes&ticketid=RequestNo"+problemID;
					}
				}
				
				// Every computed target passes this check. Any non-local one is replaced by
				// HomePage.jsp. An empty target leaves redirect as "".
				if(redirectURL != null && !redirectURL.trim().equalsIgnoreCase("")){
					if (isLocalRedirect(redirectURL, request)) {
						redirect = redirectURL;
					} else {
						redirect = "HomePage.jsp";
					}
				}
			}
			
			else if(isConfig==0 && isFirstLogin.equalsIgnoreCase("0")) {
				redirect = "ChangePassword.jsp?isHomePage=yes";
			} 
			else if (SapUtil.getInventoryUserPermission(loggedInUserId, sessionFactory)) {
				session.setAttribute("MAINMENU_ID", "main_menu_inv");
				session.setAttribute("MAINMENU_SUB_ID", "sub_menu_inve");
				redirect = "InventoryViewList";
			}else {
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
					// DEFAULT_SERVICEDESK_HOMEPAGE holds "name=value". The pair is exposed as a
					// request attribute before reDirectionPage runs.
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
			// Any failure is logged, and the method returns the redirect set so far, usually "".
			logger.error(" LoginService :: (--Exception Caught--) occured in setLoggedInUserSessionData " + ex.getMessage(), ex);
		}
		return redirect;
	}

	/**
	 * Accepts relative targets and absolute or scheme-relative ones whose host is this server.
	 * Everything else returns false.
	 */
	private static boolean isLocalRedirect(String url, HttpServletRequest request) {
		// Strips ASCII control characters, space and DEL, and turns backslashes into slashes
		// before parsing, so hidden whitespace or "\\" cannot disguise a scheme-relative "//host"
		// target.
		String target = url.replaceAll("[\\x00-\\x20\\x7f]", "").replace('\\', '/');
		int delim = target.length();
		for (char c : new char[]{'/', '?', '#'}) {
			int idx = target.indexOf(c);
			if (idx >= 0 && idx < delim) {
				delim = idx;
			}
		}
		// A colon counts as a scheme separator only before the first '/', '?' or '#'. For example,
		// "Page.jsp?t=a:b" has no scheme and is local, while "javascript:x" has one.
		int colon = target.indexOf(':');
		boolean hasScheme = colon >= 0 && colon < delim;
		if (!hasScheme && !target.startsWith("//")) {
			return true;
		}
		String rest = hasScheme ? target.substring(colon + 1) : target;
		// A scheme without "//" has no host to compare, so it is rejected.
		if (!rest.startsWith("//")) {
			return false;
		}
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
		// A bracketed IPv6 host keeps its brackets, so "[::1]:80" yields "[::1]", not a cut at the
		// first colon inside it.
		if (authority.startsWith("[")) {
			int close = authority.indexOf(']');
			host = close > 0 ? authority.substring(0, close + 1) : authority;
		} else {
			int portIdx = authority.indexOf(':');
			host = portIdx >= 0 ? authority.substring(0, portIdx) : authority;
		}
		String serverName = request.getServerName();
		// Returns true only for a non-empty host equal, ignoring case, to this request's server
		// name.
		return !host.isEmpty() && serverName != null && host.equalsIgnoreCase(serverName);
	}
	
}
