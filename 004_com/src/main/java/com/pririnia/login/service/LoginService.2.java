package com.pririnia.login.service;
import com.blueconic.browscap.BrowsCapField;
import com.blueconic.browscap.UserAgentParser;
import com.blueconic.browscap.UserAgentService;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.IdpIcon;
import com.pririnia.login.model.LoginModel;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.pririnia.tkd.dao.UserManagementDAO;
import com.pririnia.tkd.service.IDPProviderService;
import com.mivivik.dao.IConfigSettingDAO;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.itsm.service.TicketOperationsService;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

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
import sapphire.reports.Sapphire1;
import sapphire.servicedesk.utils.PopUpNotificationServlet;

/**
 * Service class for the login functionalities.
 */
@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {

	private static final long serialVersionUID = -6358398426043511574L;

	private static final Log logger = LogFactory.getLog("ITSM.log");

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
	
	@Autowired
	private TicketOperationsDao ticketOperationsDao;

	
	@Autowired
	private TicketOperationsService ticketOperationsService;

	/**
	 * Login DAO Object
	 */
	@Autowired
	private LoginDAO loginDao;

	/**
	 * User Data DAO Object
	 */
	@Autowired
	private UserDataDao userDataDao;

	@Autowired
	private ServletContext servletContext;

	@Autowired
	private OTPService otpService;

	@Autowired
	private UserManagementDAO userDAO;

	@Autowired
	private IConfigSettingDAO configSettingDao;




	private static UserAgentParser parser=null;

	@Autowired
	private Sapphire1 sapphire1;

	@Autowired
	IDPProviderService iDPProviderService;
	
	static {
		// The parser is loaded once, when the class loads. Any failure is swallowed and parser
		// stays null.
		try
		{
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
		

		// The tenant is taken from the TELANTNAME session attribute, the same key getPreLoginInfo
		// uses.
		Map<String, IdpIcon> idpMap = iDPProviderService.getMetaDataProviders(request, (String) session.getAttribute("TELANTNAME"));
		return idpMap;

	}
	

	/**
	 * Getting Initial Values to the Model Object while loading the
	 * Login page
	 */

	@Transactional(readOnly = true)
	public LoginModel getPreLoginInfo(HttpSession session, HttpServletRequest request) {

		String mivivikLoginHeader = "";

		int passwordResetEnable = 0;
		int unlockAdAccount = 0;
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
			// The tenant id prefixes every context attribute key below. For example, tenant "t1"
			// reads "t1_PASSWORD_RESET_ENABLE".
			String teantId = (String) session.getAttribute("TELANTNAME");

			mivivikLoginHeader = (String) servletContext.getAttribute(teantId + "_MIVIVIK_LOGIN_HEADER");

			String tempPasswordResetEnable = (String) servletContext.getAttribute(teantId + "_PASSWORD_RESET_ENABLE");
			// A missing or empty value means 0 (off). A non-numeric value throws and ends the
			// method through the outer catch.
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

			// Password reset is offered only when at least one check is switched on (secret pin,
			// security question, or two factor for change password). Otherwise it is forced off,
			// whatever the tenant setting says.
			if ((secretPinEnabled == 0) && (securityQuestionEnabled == 0) && (passwordResetTwoFactorAuthEnabled == 0))
				passwordResetEnable = 0;
			if (passwordResetEnable == 1) {
				// Falls back to the default label when the text is missing or blank.
				passwordResetDisaplyText = (String) servletContext.getAttribute(teantId + "_PASSWORD_RESET_TEXT");
				if (passwordResetDisaplyText == null || passwordResetDisaplyText.trim().isEmpty())
					passwordResetDisaplyText = "Change Password";
			}

			// Same rule for unlocking an account, with the unlock two factor setting in place of
			// the change password one.
			if ((secretPinEnabled == 0) && (securityQuestionEnabled == 0) && (unlockAccountTwoFactorAuthEnabled == 0))
				unlockAdAccount = 0;

			if (unlockAdAccount == 1) {
				unlockConfigText = (String) servletContext.getAttribute(teantId + "_UNLOCK_ACCOUNT_TEXT");
				// Unlike the reset text, this is not trimmed, so a whitespace-only value is kept.
				if (unlockConfigText == null || unlockConfigText.isEmpty())
					unlockConfigText = "Unlock Account";

			}

			// There is no null guard here. A missing or non-numeric value throws, and the catch
			// below returns the model with none of the setters below having run.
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
			// This is a static field shared by every request. Each call overwrites it with this
			// request's base URL.
			PopUpNotificationServlet.URL_DATA = requestContext;
			if (logger.isDebugEnabled()) {
				logger.debug("URL_DATA :::: " + requestContext);
			}

			
			modelObj.setMivivikLoginHeader(mivivikLoginHeader);
			modelObj.setPasswordResetEnable(passwordResetEnable);
			modelObj.setUnlockAdAccount(unlockAdAccount);

			// Both type fields are always "0" here.
			modelObj.setPasswordResetEnableType(passwordResetEnableType);
			modelObj.setPasswordResetDisaplyText(passwordResetDisaplyText);
			modelObj.setUnlockAdAccountType(unlockAdAccountType);
			modelObj.setUnlockConfigText(unlockConfigText);

			modelObj.setBlockCopyrightMessage(blockCopyrightMessage);
			modelObj.setMivivikLoginFooter(mivivikLoginFooter);

			modelObj.setLoginPageDesign(loginPageDesignType);
			String thirdPartyIntegration = "0";
			// The "0" default is overwritten. A missing attribute stores null in the session.
			thirdPartyIntegration = (String) servletContext.getAttribute(teantId + "_THIRD_PARTY_INTEGRATION");
			session.setAttribute("THIRD_PARTY_INTEGRATION_VALUE", thirdPartyIntegration);
			String alias="";


			//To get All IDP Icons
							
               Map<String, IdpIcon> idpMap = iDPProviderService.getMetaDataProviders(request, (String) session.getAttribute("TELANTNAME"));
			
				if(!idpMap.isEmpty())
				{ 
					
					
				
					
				alias=getIdpDefaultAlias();
				
				
				  // The automatic redirect to the default IdP happens only when the request has no
				  // loginErrorID. That lets the error branch below show the ssoLogout page
				  // instead.
				  if (!alias.trim().isEmpty() &&idpMap.containsKey(alias) && request.getParameter("loginErrorID")==null)
				  {
					
					
					IdpIcon icon=idpMap.get(alias);
					
					// Execution continues after this. Only the error branch below replaces the
					// page, and that branch cannot run on this path.
					modelObj.setLoginPage("redirect:"+icon.getIdpUrl());
				   				   
					 
				}
				  // The display name comes from the first key the map yields, not from the default
				  // alias chosen above.
				  String idpName=(String) idpMap.keySet().toArray()[0];
				  

					
					IdpIcon icon=idpMap.get(idpName);
				  
					  request.setAttribute("idpName", icon.getDisplayName());
				  }

				
					         request.setAttribute("idpProviders", idpMap);
				             request.setAttribute("ipdSize", idpMap.size());
					  
					         // Error details are set only when the default alias is a known IdP.
					         // An empty map leaves alias as "", so this never matches then.
					         if(request.getParameter("loginErrorID")!=null && alias!=null && idpMap.containsKey(alias))
					         {
					        	 
					        	 // NumberUtils.toInt returns 0 for a non-numeric value, which
					        	 // falls through to the default icon and an empty class.
					        	 int loginErrorID= NumberUtils.toInt(request.getParameter("loginErrorID"));
					        	 String errorIcon="expireTimeIco.png";
					        	 request.setAttribute("errorPage", "error");
					        	 String errorClass="";
					        	 modelObj.setLoginPage("ssoLogout");
					        	 // Only 8 and 5 get their own icon and class. Every other id keeps
					        	 // expireTimeIco.png and an empty class.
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
			// Whatever was set on the model before the failure is returned. Fields set after that
			// point keep their defaults.
			logger.error(" LoginService :: (--Exception Caught--) occured in getPreLoginInfo " + ex.getMessage(), ex);
		}
		return modelObj;
	}




}
