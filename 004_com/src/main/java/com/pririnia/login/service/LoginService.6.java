package com.pririnia.login.service;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.ForgotPasswordModel;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.ConfigSettingKeys;
import com.mivivik.dao.IConfigSettingDAO;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2RestOperations;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.ServletContextAware;
import sapphire.reports.Sapphire1;

@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface{
	private final static Log logger = LogFactory.getLog("ITSM.log");
	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private TicketOperationsDao ticketOperationsDao;
	@Autowired
	private LoginDAO loginDao;
	@Autowired
	private ServletContext servletContext;
	@Autowired
	private OTPService otpService;
	@Autowired private IConfigSettingDAO configSettingDao;
	
	@Autowired
	private Sapphire1 sapphire1;
	
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	public boolean getRoleAccessToShowOldUI(HttpSession session){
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
	
	/**
	 * Returns null when there is no authentication or the principal is another type.
	 */
	public CustomAuthenticationUser getCustomAuthenticationUser() {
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
	
	/**
	 * Does nothing unless the session holds an OAuth2 alias. The template is looked up per tenant
	 * under "<tenant>_OAUTH2RESTTEMPLATES", and revoke failures are logged at debug only and never
	 * reach the caller.
	 */
	public void revokeOAuth2Token(HttpSession session) {
		OAuth2RestOperations rest = null;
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
					OAuth2AccessToken accessToken = (OAuth2AccessToken) rest.getAccessToken();
					RestTemplate template = new RestTemplate();
					HttpHeaders headers = new HttpHeaders();
					headers.add("Content-type", "application/x-www-form-urlencoded");
		
					HttpEntity<String> request = new HttpEntity<String>(headers);
					// The access token is sent as a query parameter of the revoke request.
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
			
			int subReqID = 0;
			String userNameWithDomain = "";
			if (request.getParameter("subReqID") != null) {
				subReqID = NumberUtils.toInt((String) request.getParameter("subReqID"));
			}
			// A missing or non-numeric subReqID becomes 0, which matches no case. That value, like
			// any unlisted one, leaves jObj untouched.
			switch(subReqID) {
				case 1: {
						String loginID = "";
						if (request.getParameter("loginID") != null) {
							loginID = ((String)request.getParameter("loginID")).trim();
						}
						
						String captchValue = "";
						// The captcha key is the session ID plus "_" and the client captchaID when
						// sent. For example, session "ABC" with captchaID "7" gives "ABC_7".
						String captchaID = session.getId();
						if (request.getParameter("captchValue") != null) {
							captchValue = request.getParameter("captchValue");
						}
						
						if (request.getParameter("captchaID") != null) {
							captchaID = captchaID + "_" + (String)request.getParameter("captchaID");
						}
						
						// The DAO result is fields joined by a separator token: result code, user
						// ID, then an optional full name. With fewer than two fields the user is
						// reported as not matched.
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
								// Both settings default to 0 when missing or non-numeric.
								// Change-password only gives 5, unlock only gives 6, both give 3,
								// and neither keeps the 4 from the DAO.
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
						String secretPin = "0";
						String secretAnswer = "";
						
						if (request.getParameter("userID") != null) {
							userID = NumberUtils.toInt((String) request.getParameter("userID"));
						}
						
						if (request.getParameter("secretPin") != null) {
							secretPin = request.getParameter("secretPin");
						}
						
						// The pin, answer and captcha are each checked on their own and all three
						// results are returned. A failed check does not skip the others.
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
					// Fewer than three fields fall back to a non-AD user with zero length and
					// complexity.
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
					
					// A processingID starts a change or unlock request, and a oneTimePassword
					// finishes one. Defaults are put first so every exit returns the same keys.
					if(request.getParameter("processingID") != null) {
						jObj.put("isTwoFactorAuth", 0);
						jObj.put("otpMaxLifeTime", 0);
						jObj.put("otpMaxResendCount", 0);
						jObj.put("errorMessage", "Error while processing");
						
						processingID = NumberUtils.toInt((String) request.getParameter("processingID"));
						
						// Any other processingID keeps the defaults, so the client gets "Error
						// while processing".
						if(processingID == 1 || processingID == 2) {
							loginDao.validate_ChangePass_UnlockAccount_DataInServerSide(jObj, request, session);
							
							//processingID 1 = Change Password Request
							//processingID 2 = Unlock Account Request
							if(jObj.getInt("isHavingError") == 0) {
								String loginID = "";
								int userID = 0;
								if(session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME") != null) {
									loginID = (String) session.getAttribute("LOGIN_PAGE_CHANGE_PASS_UNLOCK_ACCOUNT_USER_NAME");
								}
								
								// A non-empty lookup result replaces the login ID with its part
								// before the separator. An empty result keeps the session value.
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
								
								// tfAuth 1 sends an OTP and leaves the actual change or unlock to
								// the later oneTimePassword request. Any other value, including a
								// missing or non-numeric setting, performs it now.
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
										
										// Life time and resend count default to 1 when the setting
										// is missing or non-numeric.
										int otpMaxLifeTime = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_MAX_LIFE_TIME.name()),1);
										int otpMaxResendCount = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_RESEND_COUNT.name()),1);
										
										jObj.put("isTwoFactorAuth", 1);
										jObj.put("otpMaxLifeTime", otpMaxLifeTime);
										jObj.put("otpMaxResendCount", otpMaxResendCount);
										
										// The counter key includes the feature label, so
										// change-password and unlock keep separate counters,
										// restarted at "0" for each new OTP.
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
									// Without two-factor, the operation runs only while security
									// question and pin are enabled; otherwise the administrator
									// message is returned.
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
						// -1 means the OTP was not checked and 0 means it was checked and did not
						// match.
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
						
						// A blank login ID after the domain lookup is rejected before any OTP
						// check.
						if(!loginID.trim().isEmpty()) {
							boolean isOTPValid = false;
							// An exception while validating is logged and counts as an invalid
							// OTP.
							try {
								isOTPValid = otpService.validateOtp(loginID, oneTimePassword);
							} catch (Exception e) {
								logger.error(" LoginService.java :: (--Exception Caught--) validateChangePasswordAndUnlockAccountData "+e.getMessage(), e);
							}
							
							if(isOTPValid) {
								// This step's request carries only the OTP, so the operation type
								// comes from the session-stored request ID. Only 1 runs the
								// password change; every other value, including an absent ID left
								// at 0, runs the unlock.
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
			// The stack trace is written one frame per log line.
			for (StackTraceElement stackTrace : e.getStackTrace()) {
			    logger.error(" ---- "+stackTrace.toString());
			}
		}
	}
	
}
