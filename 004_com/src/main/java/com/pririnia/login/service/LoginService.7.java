package com.pririnia.login.service;

import com.Ostermiller.util.Base64;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.itsm.mailrouting.model.UserDetails;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.UserCredentialsModel;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.security.event.AuthenticationSuccessEvent;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.pririnia.tkd.dao.UserManagementDAO;
import com.mivivik.dao.IConfigSettingDAO;
import com.mivivik.util.SapUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.util.matcher.IpAddressMatcher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.ServletContextAware;
import sapphire.reports.Sapphire;

/**
 * Handles password reset, account unlock, post-authentication routing through the OTP check, and
 * portal access checks by tenant-scoped settings.
 */
@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {

	private static final Log logger = LogFactory.getLog("ITSM.log");

	@Autowired
	private LoginDAO loginDao;

	@Autowired
	private UserManagementDAO userDAO;

	@Autowired
	private OTPService otpService;

	@Autowired
	private IConfigSettingDAO configSettingDao;

	
	/**
	 * Clears the change-password and unlock-account state and both OTP resend counters from the
	 * session.
	 */
	public void removeSessiondata(HttpSession session)
	{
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
		// These keys end with the OTP purpose text, so they must match the purpose strings
		// exactly, spaces and slash included.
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
	            String telantName = (String) request.getSession().getAttribute(
	                    "TELANTNAME");
	            String customerAliasName = (String) request.getServletContext()
	                    .getAttribute(
	                            telantName + "_CUSTOMER_ALIAS");
	            customerAliasName = customerAliasName == null ? "": customerAliasName
	                            .trim();
	            boolean passwordResetStatus = false;
	            UserCredentialsModel userModel = new UserCredentialsModel();
	            String loggedip = SapUtil.getRemoteAddressAndHostName(request);
	            userModel.setUserLoogedInIP(loggedip);
	            userModel.setUserName(userName);
	            userModel.setLoggedinUser(userName);
	            // Domain ID, collector type and user ID are read from the model after this call,
	            // and nothing above sets them, so it must run before the branches below.
	            userDAO.setUserCredentialsModelData(userModel);
	            
	            // A blank or whitespace-only password fails without any DAO call. A null password
	            // throws, and the method returns the default error text.
	            if (!newPassword.trim().isEmpty()) {
	            	// NumberUtils.toInt gives 0 for a missing or non-numeric setting. Such a user
	            	// then takes the non-AD path even if a domain ID is set.
	            	int singleSignOn = NumberUtils.toInt(configSettingDao.findBySettingKey("SINGLE_SIGNON_SETTING"), 0);
	        		if (userModel.getDomainID() != 0 && singleSignOn != 0) {
	                    userModel.setLdapOperationType("1");
	                    if (userModel.getCollectorType() == 0) {
	                    	// The LDAP path takes the password encrypted with the tenant's AES key
	                    	// path. The cloud-connector path below takes it only Base64-encoded.
	                    	String encryptedPassword = EncryptionUtil.encrypt(Sapphire.getAesPath(telantName),
									newPassword);
	                    	userModel.setNewPassword(encryptedPassword);
	                    	encryptedPassword = null;
	                    	statusResult = userDAO.resetAdUserPasswordUsingLDAP(userModel);
	        				
	        			} else {
	        				 userModel.setNewPassword(Base64.encode(newPassword));;
	        				statusResult = userDAO.executeCloudConnectorCall(userModel, customerAliasName);
	        				
	        			}
	                    
	                    // Success is recognised only by this exact text, compared
	                    // case-insensitively after trimming. If the DAO's reply wording changes,
	                    // the reset is still done but no change notification is sent.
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

	                // The change notification is sent only after a confirmed reset, on either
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

	        // An empty string is returned if an exception occurs, unlike the error text returned
	        // by the password change.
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
	            // Both a domain ID and a nonzero single sign-on setting are needed for the AD
	            // path, the same rule as the password reset.
	            if (userModel.getDomainID() != 0 && singleSignOn != 0) {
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

			// The authentication is stored first and read back on the next lines, so the principal
			// used below is the one just set.
			SecurityContextHolder.getContext().setAuthentication(authResult);

			// Unboxing throws if the tenant attribute is absent. The outer catch then redirects
			// with loginErrorID=2.
			int tfAuth = (Integer) request.getServletContext().getAttribute(
					telantName + "_TWO_FACTOR_AUTHENTICATION_LOGIN");
			Authentication auth = SecurityContextHolder.getContext()
					.getAuthentication();
			CustomAuthenticationUser user = null;
			user = (CustomAuthenticationUser) auth.getPrincipal();
			user.setCustomerAliasName(telantName);

			// check if new alert message is available or not
			if (user.isUserNotify()) {
				HttpSession session = request.getSession();
				session.setAttribute("USER_CONCURRENT_ALERT", 1);
				response.sendRedirect(context + "/userCocurentNotify.do");
			} else {
				browserDetails(request.getHeader("User-Agent"), user);
				if (tfAuth == 1) {

					int otpErrorID = 0;
					if (auth != null && auth.getPrincipal() != null
							&& auth.getPrincipal() instanceof CustomAuthenticationUser) {
						boolean isTFAEnabledForUser = otpService
								.isTFAEnabledForUser(user.isTfauthStatus());

						boolean isValidSubnet = false;

						String loggedip = SapUtil.getRemoteAddress(request);

						// Only this exact IPv4 loopback string is replaced with the host's own
						// address, so a local login is matched against the subnet list by that
						// address.
						if (loggedip.equals("127.0.0.1")) {
							InetAddress ownIP = InetAddress.getLocalHost();
							loggedip = (ownIP.getHostAddress());
						}
						
						// A tenant already bound to the thread is kept. This one is set only when
						// none is present.
						if(TenantContext.getCurrentTenant()==null){
							TenantContext.setCurrentTenant(telantName);
						}

						isValidSubnet = otpService.validateSubnetMask(
								loggedip, otpService.getWhiteListedSubnets());

						// An OTP is required only when the user has two-factor enabled and the
						// address matches no whitelisted subnet. Otherwise login goes straight to
						// the home page.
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
								// A failed OTP send sends the user back to the login page with
								// this error ID instead of the OTP page.
								otpErrorID = 16;
							}
							if (otpErrorID == 0) {
								HttpSession session = request.getSession();
								setSessionValue(session,
										"ONE_TIME_PASSWORD_FROM_REDIRECTION",
										"1");
								// The key ends with the purpose text passed to sendOtp above. The
								// resend counter for this login starts at "0".
								setSessionValue(
										session,
										"ONE_TIME_PASSWORD_RESEND_COUNTER_Login Authentication",
										"0");
								response.sendRedirect(context
										+ "/tfLogin.do");
							} else {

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
				response.sendRedirect(context + "/LoginPage.do?loginErrorID=2");
			} catch (IOException ex) {
				logger.error(
						"Exception In LoginService.java (successAuthenticationHandler method) *** "
								+ ex.getMessage(), ex);
			}
		}
	}

	/**
	 * The event is published before the success handler runs, so listeners see it before the
	 * redirect. A null publisher is skipped. IO and servlet errors are only logged.
	 */
	public void redirectToHomePage(ApplicationEventPublisher eventPublisher,
			AuthenticationSuccessHandler authSuccessHandler,
			Authentication authResult, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			if (eventPublisher != null) {
				eventPublisher
						.publishEvent(new AuthenticationSuccessEvent(
								authResult));
			}

			authSuccessHandler.onAuthenticationSuccess(request, response,
					authResult);
		} catch (IOException | ServletException e) {
			logger.error(
					"Exception In LoginService.java (redirectToHomePage method) *** "
							+ e.getMessage());
		}
	}
	
	public void setLoginDataInSession(HttpServletRequest request, HttpSession session) {
		try {
			Map<String,String> loginPageData = new HashMap<String,String>(5); 
			// An existing map is reused, so keys from earlier requests stay unless overwritten
			// here.
			if (session.getAttribute("LOGIN_PAGE_DATA_IN_MAP") != null) {
				loginPageData = (Map<String,String>)session.getAttribute("LOGIN_PAGE_DATA_IN_MAP");
			}			
			// Parameters are checked in this fixed order, and only the first one present is
			// stored.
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
				if (request.getParameter("url") != null) {
					// A "url" parameter overrides the MSPServerUrl value stored just above.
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
         // If an exception occurs, the result stays invalid with this default error ID.
         String redirectionPage = "LoginPage.do?loginErrorID=4";
        try {
            CustomAuthenticationUser customUser = getCustomAuthenticationUser();
            if(customUser!=null && customUser.getUserId()!=0){
                if(customUser.isOtpValidate()){
                    UserDetails loginUser = loginDao.getUserDetails(customUser.getUserId());
                    if(loginUser != null){
                        int isSiteRegistered = 0;
                        // In server mode a site ID must exist before login is allowed. In any
                        // other mode the site counts as registered.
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

	/**
	 * Returns true when the request must be refused: the restriction is on and the address is
	 * outside the allowed list. If either setting is missing, it returns false.
	 */
	@Transactional(readOnly = true)
	public boolean validatePortalAccess(HttpServletRequest request, String userName) {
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
					// Type 0 refuses every outside address. Any other type refuses only users
					// whose additional field value is "1".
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

	/**
	 * Entries containing "/" are matched as CIDR ranges, and other entries by exact text. A null
	 * or blank address, or an empty list, gives false.
	 */
	private boolean isValidSubNetRequest(String ipAddress){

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
							// An entry that cannot be parsed throws. The catch then returns false,
							// and the remaining entries are not checked.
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

}
