package com.pririnia.login.service;

import com.Ostermiller.util.Base64;
import com.pririnia.bsm.service.ProductHealthScheduler;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.itsm.mailrouting.model.UserDetails;
import com.pririnia.itsm.mailrouting.model.UserMgmtMaster;
import com.pririnia.license.License;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.ims.model.Groupdetail;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {
	
	private static final Log logger = LogFactory.getLog("ITSM.log");
	
	@Autowired
	private SessionFactory sessionFactory;
	
	@Autowired
	private TicketOperationsDao ticketOperationsDao;
	
	@Autowired
	private LoginDAO loginDao;
	
	@Autowired
	private UserDataDao userDataDao;
	
	@Autowired
	private ServletContext servletContext;

	/** 
	 * Below method is used to set the logged in user Session data.
	 */
	@Transactional
	public void setLoggedInUserSessionData(HttpSession session, HttpServletRequest request) {
		// Any exception in the steps below ends the setup at that point. It is logged and not
		// rethrown, so the session keeps only the attributes set before the failure.
		try {
			int isClassicOrStandardView = 0;	//0:ClassicUI, 1:NewUI
			
			if (session.getAttribute("SESSION_SELECTEDPROJECT") != null)
				session.removeAttribute("SESSION_SELECTEDPROJECT");
			CustomAuthenticationUser customUser = getCustomAuthenticationUser();
			int loggedInUserId = customUser.getUserId();
			String userFullName = "", email = "", cellNo = "", profilePicture = "";
			int locationId = 0, departmentId = 0;
			
			UserDetails loginUser = loginDao.getUserDetails(loggedInUserId);
			Set<UserMgmtMaster> ummSet = loginUser.getUserMgmtMasters();
			// Each pass overwrites the profile fields, so the values come from the last entry
			// iterated. With an empty set, the "" and 0 defaults remain.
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
			// Empty email and phone values are stored as "--".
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
			if (profilePicture.length() != 0) {
				// URLEncoder uses form encoding, where a space becomes "+". Replacing it gives
				// path-style escaping, e.g. "my pic.png" becomes "my%20pic.png".
				setSessionValue(session, "UserImageName", (URLEncoder.encode(profilePicture, "UTF-8").replace("+", "%20")));
			}
			// An existing FILE_PATH is kept. The licence check below reads this attribute back as
			// the install path.
			if (session.getAttribute("FILE_PATH") == null) {
				session.setAttribute("FILE_PATH", customUser.getSapphireInstallPath());
			}
			if (customUser.isSamlUser())
				setSessionValue(session, "SAMLGLOBALLOGOUT", "yes");
			setLoginDataI18N(loggedInUserId, userName, session);
			setSessionValue(session, "announcementSession", "1");
			setLoginDataSessionTimeOut(session);
			String thirdPartyIntegration = "0";
			// This overwrites the "0" default. If the tenant attribute is absent, null is stored.
			thirdPartyIntegration = (String) servletContext.getAttribute(TenantContext.getCurrentTenant() + "_THIRD_PARTY_INTEGRATION");
			session.setAttribute("THIRD_PARTY_INTEGRATION_VALUE", thirdPartyIntegration);
			
			
			String isServer= "0" ;
			String siteID = "1";
			//Session for identification of Cloud or re deployment.
			if (Sapphire.isServer) {  
				 isServer = "1";
			 }
			setSessionValue(session, "ISSERVER", isServer);
			if(Sapphire.isServer) {
				String tenantName = (String) session.getAttribute("TELANTNAME");
				setSessionValue(session, "CUSTOMERFOLDER", tenantName+"/");			
			}else {
				setSessionValue(session, "CUSTOMERFOLDER", "");
			}
			
			// A non-server install always gets site "1". A server install takes the site from the
			// DAO and leaves SITEID unset when none is returned.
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
			
					
			
			// These tenant settings are unboxed from context attributes. If one is absent, the
			// unboxing throws and the catch below ends the setup.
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
			if(isEmailFeatureEnabled_topPane == 1 || isSMSToRecordFeatureEnabled== 1) {
				EmailorSMSEnabled= 1;
			}
			setSessionValue(session, "isEmailorSMSEnabled", EmailorSMSEnabled);
			
			
			int installType = ProductHealthScheduler.installType;
			setSessionValue(session, "SIMS_INSTALL_TYPE", installType+"");
			
			
			
			String accessid = "";
			int masterAdminFlag = 0;
			List<Integer> accessList = new ArrayList<Integer>(loginUser.getGroupdetails().size());
			for(Groupdetail groupdetail : loginUser.getGroupdetails()) {
				// Membership in group 1 marks the user as master admin. This flag outranks the
				// "Service Desk Admin" check when USERACCESSID is chosen.
				if(groupdetail.getId().getGroupId()==1) {
					masterAdminFlag = 1;
				}
				accessList.add(groupdetail.getId().getGroupId());
			}
			
			setSessionValue(session, "USERACCESSLIST", accessList);
			setSessionValue(session, "MASTER_ADMIN_ACCESS", masterAdminFlag);
			List<String> getAccessNodes = loginDao.getAccessNodesForLoggedInUser(accessList);
			
			if(getAccessNodes!=null) {
				
				// Access node names are joined with "|", e.g. ["A", "B"] gives "A|B".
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
					// Each privilege name is appended after a "|". The checks below search this
					// combined string with substring matches.
					accessid = accessid+"|"+obj; 
				}
			}
			
			//session for Timezome...for Locatization...
			setLoginDataTimeZone(loggedInUserId, session);
			//session for mysql Version.
			setMysqlVersion(session);
			
			setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "1");
			
			String temp_accessNodes ="";
			int checkFlag=0;
			// An Approval Manager whose string names none of these modules is marked "2", and the
			// comparison with access id 5 is skipped.
			if(accessid.contains("Approval Manager") && (!accessid.contains("Fault") && !accessid.contains("Performance") 
					&& !accessid.contains("Security") && !accessid.contains("Asset Life Cycle") && !accessid.contains("Reports")
					&& !accessid.contains("Settings"))) {
				
				setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "2");
				checkFlag=checkFlag+1;
			}
			if(checkFlag==0) {
			// temp_accessNodes is still "" here, so this branch is taken only when accessid is
			// empty.
			if(temp_accessNodes.equalsIgnoreCase(accessid)) {
				setSessionValue(session, "SAME_LIKE_SERVICEDESKUSER_OR_SERVICEDESKADMIN", "2");// this is for know both are same
			}else {
				
				// The user is marked "5" when the access string equals, ignoring case, the
				// "|"-joined nodes of access id 5.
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
			
			// Order matters. An exact "Service Desk User" gives 5 even for a master admin.
			// Otherwise master admin gives 1, any "Service Desk Admin" gives 2, and everything
			// else gives 5.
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
			int allowCMDB = SapUtil.getUserPrivilegeCheck(loggedInUserId, "Asset Management", sessionFactory);
			setSessionValue(session, "ALLOW_Asset_Management_TAB", allowCMDB);
			setSessionValue(session,"CMDB",allowCMDB);
			String telantName = TenantContext.getCurrentTenant();
			
			int isMyAssetDisplay = SapUtil.getUserPrivilegeCheck(loggedInUserId, "My Asset", sessionFactory);
			if(isMyAssetDisplay==1)
			{
				ArrayList allocatedAssetsHostName= new ArrayList();
					List<Object> getAssetNumber=  ticketOperationsDao.getListFromNativeQuery("select AssetNumber from assetmaster where status=0 and IsArchived=0 and UserID = ?",new String[]{loggedInUserId+""});
					int numberOfAssetsAllocated=1;
						if(getAssetNumber!=null)
						{
							allocatedAssetsHostName.add(String.valueOf(numberOfAssetsAllocated));
							numberOfAssetsAllocated+=1;
						}
				setSessionValue(session, "ASSETS_ALLOCATED_TO_USERS", allocatedAssetsHostName);
				String myassetVisible=(String)servletContext.getAttribute(telantName+"_MYASSET_VISIBILITY");
				
				if(myassetVisible.equals("1") && allocatedAssetsHostName.size() > 0 ){
					setSessionValue(session, "MyAssetTab", 1);
				}
				
			}
		
			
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
					if(strExprDate !=null && !strExprDate.equalsIgnoreCase("-1")) {
						setSessionValue(session, "LICENSEEXPDATE", "Evaluation period expires on "+strExprDate);
					}
				}
			}
			
			setLoginDataServiceDesk(loggedInUserId, allowCMDB, isMyAssetDisplay, session);
	
			int isNewUiEnabled = (Integer)servletContext.getAttribute(telantName+"_ENABLE_SERVICEDESK_NEWUI");
			// The new UI home page is used only when the tenant enables it and the user's saved
			// view is 1. View 0 means the classic UI.
			if(isNewUiEnabled==1 && isClassicOrStandardView==1) {
				setSessionValue(session, "SERVICEDESK_NEWUI_PAGE", isNewUiEnabled+"");		
				setSessionValue(session, "DEFAULT_SERVICEDESK_HOMEPAGE", "module=main_menu_newui");	
			}
	
			if (allowCMDB == 1) {
				setLoginDataCMDB(userName, session);
			}
			
			int paginationCount = (int)servletContext.getAttribute(telantName+"_DEFAULT_PAGINATION_DISPLAY_COUNT");
			
			// A zero or negative pagination setting falls back to 15.
			if(paginationCount==0 || paginationCount<0) {
				paginationCount = 15;
			}
			
			setSessionValue(session, "LISTINGPAGE_PAGINATION_COUNT", paginationCount+"");
			
			// This rounds to the nearest multiple of 10. For example, 15 gives 1.5, which rounds
			// to 20, and 24 gives 2.4, which rounds to 20. Counts below 5 give 0.
			int newUIPaginationCount = Math.round(paginationCount/10f)*10;
			setSessionValue(session, "NEWUI_PAGINATION_COUNT", newUIPaginationCount+"");

			String userAccessModule = "";
			Set<String> accessSet = userDataDao.checkSettingAccess(loggedInUserId);
			// Setting modules 1 to 8 are looked up as strings, since accessSet holds string ids.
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
			List<Integer> getProjectIds = (List<Integer>) ticketOperationsDao.getListFromHqlQuery(" SELECT s.projectId FROM SdProjectMaster s, SdProjectRoles sp, SdProjectRolesDetails spd WHERE s.projectId = sp.sdProjectMaster.projectId and sp.projectRoleId = spd.sdProjectRoles.projectRoleId and s.status = 0 and spd.userId = ?", new String[] {loggedInUserId+""});
			// The search stops at the first active project where role permission 26 for the user
			// returns 1.
			for(Integer obj : getProjectIds) {
				if(userDataDao.getSDRolePermission(loggedInUserId, obj, 26) == 1) {
					accessibleProjectId = 1;
					break;
				}
			}
			setSessionValue(session, "SD_ACCESSIBLE_PROJECTID", accessibleProjectId);

			// This applies only to links opened from email, and links naming feedback or asset
			// pages are excluded. "RequestNo" is 9 characters long, so the substring starts just
			// after it. A decoded value that is not a number throws, and the catch below ends the
			// setup.
			if(request.getParameter("url") != null && request.getParameter("IsFromEmail") != null && request.getParameter("IsFromEmail").equalsIgnoreCase("True") && !request.getParameter("url").contains("35Feedback") && !request.getParameter("url").contains("33AssetNumber") && !request.getParameter("url").contains("34MyAsset")) {
				String url = request.getParameter("url");
				// the Base64 encoded ticket number follows "RequestNo" in the url
				String problemID = url.substring(url.indexOf("RequestNo")+9, url.length());
				problemID = Base64.decode(problemID);
				userDataDao.isAccessToTicket(loggedInUserId, Integer.parseInt(problemID));
			}
			// toInt returns 0 when the setting is missing or not numeric.
			int thirdPartyKey = NumberUtils.toInt(SapUtil.getGLobalSettingValue("BLOCK_COPYRIGHT_MESSAGE", sessionFactory));
			setSessionValue(session, "THIRD_PARTY_KEY", thirdPartyKey+"");
			
			int screenWidth = 1366;
			// Everything in this block, including the forced password change, runs only when the
			// request carries screenWidth. A non-numeric or non-positive width becomes 1366. A
			// non-positive width overwrites an existing SCREENWIDTH, while a valid width is stored
			// only if none is set.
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
				// The forced change applies only while the first-login flag is 0. A user counts as
				// a domain user when the domain name is not blank. Type 0 exempts domain users,
				// type 1 exempts non-domain users, and any other type applies to everyone.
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
}
