/*
 * Sends one-time passwords for two-factor authentication by email, by an HTTP SMS gateway or both,
 * and also sends password-change and unlock-account notices by email. sendOTP is the entry point:
 * it identifies the user, reads per-schema settings from ConfigSettings.configMap, creates or
 * reuses a token in the TokenStore, hands off to otpSMSSenderAction or otpMailSenderAction, and
 * records an audit row through LoginDAO. Resend limits are tracked in HttpSession attributes keyed
 * by schema, user and feature. Failures travel as RuntimeExceptions whose message is a numeric
 * code string, which the helpers pass upward or replace with a default code. The remaining public
 * methods check client addresses against whitelisted subnets and decide whether two-factor
 * authentication applies to a user.
 */
package com.pririnia.login.service;

import IMSPackage.EWSModel;
import IMSPackage.ExchangeWebServiceMailSender;
import IMSPackage.connection;

import com.pririnia.login.dao.LoginDAO;
import com.pririnia.login.model.EmailOtp;
import com.pririnia.login.model.SmsOtp;
import com.pririnia.login.model.TwoFactorAuthAuditDetail;
import com.pririnia.login.model.TwoFactorAuthenticationDetail;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.security.TokenStore;
import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.settingsutil.ConfigSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import microsoft.exchange.webservices.data.core.ExchangeService;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.IpAddressMatcher;
import org.springframework.stereotype.Service;

import sapphire.reports.Sapphire;

/**
 * Spring singleton: the class keeps no per-request fields, so per-user state lives only in the
 * session, the token store and the database.
 */
@Service
public class OTPService implements TwoFactorAuthenticationDetail {

	/**
	 * Data access for SMTP settings, email content, user contact details, user ids and audit rows.
	 */
	@Autowired
	private LoginDAO loginDao;

	/**
	 * Holds generated tokens per user and schema; sendOTP writes it on a fresh send and reads it
	 * back on a resend, so a resend carries the same code.
	 */
	@Autowired
	private TokenStore tokenStore;

	/**
	 * Used only to resolve a user name with its domain details in sendOTP; the static members of
	 * the same class are used elsewhere.
	 */
	@Autowired
	private Sapphire sapphire;
	
	
	/**
	 * Logger is looked up by a fixed name rather than by this class, so its output goes wherever
	 * that name is configured.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");

	//Email send action for OTP
	/**Email send action for OTP
	 * @param emailOTPModel
	 */
	public void otpMailSenderAction(EmailOtp emailOTPModel){
		try {
			// Per-schema settings map, used for the mail profile id and, for mail type 3, the SMTP
			// address and port.
			Map<String, String> settingUtil =ConfigSettings.configMap.get(emailOTPModel.getCustDatabaseName());
			int mailProfileId = 0;
			int SMTPPort =25;
			String smptAddress ="";
			// Fills the model's SMTP server, port, auth flags, from address and mail type from the
			// database; it must run before the switch below reads getMailType.
			loginDao.setSMTPModelData(emailOTPModel, emailOTPModel.getCustDatabaseName());
			String contextName				= loginDao.getCustmerWarFilePath(emailOTPModel.getCustDatabaseName());
			TwoFactorAuthAuditDetail twoFactAuthAuditDetail = null;
			emailOTPModel.setCustWarFilePath(contextName);
			//Set logo path
			String customer_Logo_Path		= emailOTPModel.getCustWarFilePath() + "/PDF/";
			if(Sapphire.isServer && Sapphire.isPathExist(customer_Logo_Path + emailOTPModel.getCustDatabaseName() + "logo/" + "customer_logo.gif")){
				customer_Logo_Path 	= customer_Logo_Path + emailOTPModel.getCustDatabaseName() + "logo/";
			}
			
			// File URL for the logo, embedded only on the SMTP path; a malformed URL is reported
			// as code "9".
			URL url 						= new URL("file:///" + customer_Logo_Path + "customer_logo.gif");

			StringBuilder htmlMessage		= new StringBuilder();
			StringBuilder customer_Logo		= new StringBuilder();

			// Loads subject and body text into the model; the first flag is true on this OTP path
			// and false in changePasswordUnlockAccountNotification.
			loginDao.setOtpEmailModelData(emailOTPModel, true,false);
			//get email body from otp model
			htmlMessage.append("<tr><td><font style='font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 11px;font-weight: normal;text-decoration: none;'>");
			// htmlMessage holds only the body rows and closing tags; the opening html, body and
			// table tags come from customer_Logo, which each mail type builds differently.
			htmlMessage.append(emailOTPModel.getEmailBody());
			htmlMessage.append("</font></td></tr><tr><td><br></td></tr>");

			// The footer link row is added only when getThirdPartyIntegration returns 0.
			if(emailOTPModel.getThirdPartyIntegration() == 0) {
				htmlMessage.append("<tr><td><table width='450'><tr><td align='right' style='font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;'>"
						+ "<a href='").append(emailOTPModel.getSapphireIMSURL()).append("'>Powered by MiviVik</a></td></tr></table></td></tr>");
			}
			htmlMessage.append("</table></body></html>");

			// The recipient is looked up by user id here rather than passed in, so sendOTP reads
			// it back from the model for the audit record.
			emailOTPModel.setToEmailAddress(loginDao.getUserEmailAddress(emailOTPModel.getUserID(), emailOTPModel.getCustDatabaseName()));
			EWSModel ewsModel = new EWSModel();

			ExchangeService exchangeService = null;
			// toInt yields 0 when the setting is missing or not a number; only mail types 2 and 3
			// use the profile id.
			mailProfileId = NumberUtils.toInt(settingUtil.get("MODERNAUTH_MAIL_PROFILE"));
			// All non-SMTP mail types share this EWSModel; its header refers to the logo by the
			// fixed content id customer_logo.gif, with the file path supplied through setEmbedURL.
			if(emailOTPModel.getMailType() != 0){
				customer_Logo.append("<html><body><table><tr><td align='left'><img src=\"cid:customer_logo.gif\"><br/></td></tr><tr><td>");
				ewsModel.setFrom(emailOTPModel.getFromAddress());
				ewsModel.setProjectId("0");
				ewsModel.setEmbedURL(customer_Logo_Path+"customer_logo.gif");
				String [] ewsEmailid 		= { emailOTPModel.getToEmailAddress() };
				ewsModel.setAddToRecipients(ewsEmailid);
				ewsModel.setSubject(emailOTPModel.getEmailSubject());
				ewsModel.setMessage(customer_Logo.toString() + htmlMessage.toString());
				ewsModel.setCustDatabaseName(emailOTPModel.getCustDatabaseName());
			}

			// 0 sends through Commons Email SMTP, 1 through Exchange Web Services with stored
			// credentials, 2 through Exchange with modern authentication, 3 through modern SMTP;
			// any other value sends nothing and raises no error.
			switch(emailOTPModel.getMailType()){
			case 0:
				HtmlEmail emailObj = new HtmlEmail();
				createSMTPEmailObject(emailObj, emailOTPModel);//set smtp details
				// embed attaches the logo and returns a generated content id that the img tag must
				// reference, so the header can only be built after this call.
				String cid = emailObj.embed(url, "image");
				customer_Logo.append("<html><body><table><tr><td align='left'><img src=\"cid:").append(cid).append("\"><br/></td></tr>");
				setEmailIDInObject(emailObj, emailOTPModel);
				emailObj.setSubject(emailOTPModel.getEmailSubject());
				emailObj.setHtmlMsg(customer_Logo.toString() + htmlMessage.toString());
				emailObj.setTextMsg("Your email client does not support HTML messages");
				Session emailSession =emailObj.getMailSession();
				Properties prop = emailSession.getProperties();
				// JavaMail's sendpartial lets the message go to valid recipients when some
				// addresses are rejected; it is set on the session before send.
				prop.put("mail.smtp.sendpartial", "true");
				emailObj.send();			
				break;
			case 1:
				// Replaces the from address set above with the stored value for project id "0".
				ewsModel.setFrom(loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "FROM_ADDRESS",emailOTPModel.getCustDatabaseName()));
				ewsModel.setUserName(loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "FROM_SMTP_NAME",emailOTPModel.getCustDatabaseName()));
				// The stored password is decrypted with the key path registered for the
				// lower-cased schema name.
				ewsModel.setPassword(EncryptionUtil.decrypt(Sapphire.aesPathMap.get(emailOTPModel.getCustDatabaseName().toLowerCase()),
					loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "SMTP_PASSWORD", emailOTPModel.getCustDatabaseName())));
				ExchangeWebServiceMailSender ewsSender = new ExchangeWebServiceMailSender();
				ewsSender.mailSenderForTheEWS(ewsModel);				
				break;
			case 2:
				exchangeService = SMTPService.getModernExchangeServiceForMailProfile(exchangeService,mailProfileId,emailOTPModel.getCustDatabaseName(),emailOTPModel.getFromAddress(),"0");
				ewsSender = new ExchangeWebServiceMailSender();
				ewsSender.mailSenderForTheEWSModernAuth(ewsModel, exchangeService);				
				break;
			case 3:
				// Address and port come from settings at send time; a missing port becomes 0
				// through toInt.
				smptAddress = settingUtil.get("SMTP_ADDRESS");
				SMTPPort = NumberUtils.toInt(settingUtil.get("SMTP_PORT"));
				SMTPService.mailSenderForModernSMTP(ewsModel,"", emailOTPModel.getCustDatabaseName(), mailProfileId, SMTPPort, smptAddress, emailOTPModel.getFromAddress(),"0");				
				break;
			default:
				break;
			}
		} catch (MalformedURLException | EmailException e) {
			logger.error("Exception In OTPService.java (otpMailSenderAction method) *** Block 1 " + e.getMessage());
			logger.debug("Exception In OTPService.java (otpMailSenderAction method) *** ", e);
			throw new RuntimeException("9");
		} catch (Exception e) {
			logger.error("Exception In OTPService.java (otpMailSenderAction method) *** Block 2 " + e.getMessage());
			logger.debug("Exception In OTPService.java (otpMailSenderAction method) *** ", e);
			if(e.getMessage() != null){
				int otpErrorID = NumberUtils.toInt(e.getMessage());
				if(otpErrorID != 0){
					throw new RuntimeException(e.getMessage());
				}else{
					throw new RuntimeException("12");
				}
			}else{
				throw new RuntimeException("12");
			}
		}
	}

	/**
	 * @param smsOTP
	 * @return String
	 */
	public String otpSMSSenderAction(SmsOtp smsOTP){
		// The looked-up number is returned so sendOTP can record where the SMS went.
		String mobileNumber		= "";
		try {
			mobileNumber = loginDao.getUserMobileNumber(smsOTP.getUserID(), smsOTP.getCustDatabaseName());
			smsOTP.setMobileNumber(mobileNumber);
			// Loads gateway settings into the model, including the request type, gateway URL and
			// success text used below.
			loginDao.setOtpSmsModelData(smsOTP);
			// Gateway type is compared after trimming and upper-casing, so " http " selects the
			// HTTP branch; every other type throws "12".
			String smsGatewayType = smsOTP.getSmsGatewayType().trim().toUpperCase();
			switch (smsGatewayType) {
			  case "HTTP":
				  sendOTPThroughHTTP(smsOTP.getSmsHttpRequestType(), smsOTP.getSmsHttpURL(), smsOTP.getSmsGatewaySuccessMsg());
				  break;			  
			  default:
				  throw new RuntimeException("12");			  
			}
		} catch (Exception e) {
			logger.error("Exception In OTPService.java (otpSMSSenderAction method) ***" + e.getMessage());
			logger.debug("Exception In OTPService.java (otpSMSSenderAction method) ***", e);
			
			// Same code mapping as otpMailSenderAction: "9" from sendOTPThroughHTTP passes
			// through, while non-numeric or null messages become "12".
			if(e.getMessage() != null){
				int otpErrorID = NumberUtils.toInt(e.getMessage());
				if(otpErrorID != 0){
					throw new RuntimeException(e.getMessage());
				}else{
					throw new RuntimeException("12");
				}
			}else{
				throw new RuntimeException("12");
			}
		}
		return mobileNumber;
	}
	
	/**
	 * @param requestType
	 * @param gateWayURL
	 * @param gatwaySuccessMsg
	 */
	private void sendOTPThroughHTTP(String requestType, String gateWayURL, String gatwaySuccessMsg){
		try{
				String USER_AGENT = "Mozilla/5.0";
				URL obj=null;
				String strURLParameters="";
				logger.debug(String.format("OTP Sending through SMS gateway. SMS gateway request type = %s ", requestType));
				// GET sends the whole configured URL; POST splits it at '?' and posts the part
				// after it, so gateway/send?to=1&msg=x posts "to=1&msg=x" to gateway/send.
				if (requestType.equalsIgnoreCase("GET")) {
					obj = new URL(gateWayURL);
				} else if (requestType.equalsIgnoreCase("POST")) {
					String [] strRetval= gateWayURL.split("\\?");
					String strConnectionURL=strRetval[0];
					strURLParameters=strRetval[1];
					obj = new URL(strConnectionURL);
				}
				// Any other request type leaves obj null, so nothing is sent and no error is
				// raised.
				if(obj != null){
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					
					//add request header
					con.setRequestMethod(requestType);
					con.setRequestProperty("User-Agent", USER_AGENT);
					con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
					
					// Send post request
					con.setDoOutput(true);
					if(requestType.equalsIgnoreCase("POST")){
						try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
								wr.writeBytes(strURLParameters);
								wr.flush();
						}}
					// getResponseCode sends the request; for error statuses HttpURLConnection's
					// getInputStream throws, which ends as code "9".
					int responseCode = con.getResponseCode();
					logger.debug(String.format("SMS gateway response code %s ", responseCode));	
					String line="";
					StringBuilder response = new StringBuilder();					
					// Lines are concatenated without separators, so a success text spanning a line
					// break would not be found.
					try (	InputStream inputSt = con.getInputStream();
								InputStreamReader inputStr = new InputStreamReader(inputSt);
							BufferedReader bufferR = new BufferedReader(inputStr)) {
							while((line = bufferR.readLine()) != null) {
								response.append(line);
							}
					}
					
					// Success is a case-insensitive substring test: with success text "ok", a
					// response "Status: OK" passes.
					String successMsg=gatwaySuccessMsg.toUpperCase();
					String gateWayMsg=response.toString().toUpperCase();
					logger.debug(String.format("SMS gateway response string from server %s ", gateWayMsg));
					if(!gateWayMsg.contains(successMsg)){
						throw new RuntimeException("9");
					}
				}
		  }catch(Exception e){
				logger.error("Exception In OTPService.java (sendSmsMsgThroughHTTP method) *** " + e.getMessage());
				throw new RuntimeException("9");
		  }
	}
	

	/** Basis on various request OTP code will be generated and send through mobile or email
	 * @param request
	 * @param session
	 * @param requestedOTPFor
	 * @param sendOTPType
	 * @return String
	 */
	public String sendOTP(HttpServletRequest request,HttpSession session,int requestedOTPFor, int sendOTPType) {
		
		// Returned unchanged unless a resend finds no stored token; it is also returned when
		// settings disable the OTP or the resend limit is reached and nothing is sent.
		String message = "OTP sent successfully";
		// Used as the schema when the session holds no CUSTOMER attribute.
		String schema = "ims";
		// Built only after a send succeeds and saved after the try block, so the JDBC connection
		// is already closed by then.
		TwoFactorAuthAuditDetail twoFactAuthAuditDetail = null;
		
		// The connection serves the user-name lookup and is closed by try-with-resources.
		try (Connection conn = new connection().getConnection()){
			Authentication authResult =  SecurityContextHolder.getContext().getAuthentication();
			int userId = 0,otpResendCount = 0;
			String userName = "", requestFeature = "";
			// requestedOTPFor 1 is login, where the user is already authenticated; 2 and 3 happen
			// before login, so the user name comes from the request parameter.
			if (requestedOTPFor == 1) {
				if (authResult.getPrincipal() != null && authResult.getPrincipal() instanceof CustomAuthenticationUser){
					CustomAuthenticationUser user = (CustomAuthenticationUser) authResult.getPrincipal();
					userId = user.getUserId();
					userName = user.getUsername();
					// Caches the principal's customer database in the session, so later calls and
					// the resend key use the same schema.
					if(session.getAttribute("CUSTOMER") == null){
						session.setAttribute("CUSTOMER", user.getCustomerDBName());
					}
				}
				if(session.getAttribute("CUSTOMER") != null){
					schema = String.class.cast(session.getAttribute("CUSTOMER"));
				}
			}else {
				if(session.getAttribute("CUSTOMER") != null){
					schema = String.class.cast(session.getAttribute("CUSTOMER"));
				}
				if(request.getParameter("userName") != null){
					userName = request.getParameter("userName");
				}
				if(userName != null) {
					// The result holds the user name and domain details joined by a separator
					// token; only the part before the first separator is kept, and an empty result
					// leaves the typed name.
					String userNameWithDomain = sapphire.getUserNameWithDomainDetails(conn, userName, "", schema);
					if(userNameWithDomain.length()!=0){
						String[] temp1 = userNameWithDomain.split("_5EP@R@T0R_");
						userName = temp1[0];
					}
				}
				// User id is resolved by name within the schema; the resend key below uses the
				// name, not the id.
				userId = loginDao.getUserId(schema, userName);
			}
			// sendOTPType 1 is a fresh send: it resets the resend counter, so the check below
			// starts from 0.
			if (sendOTPType == 1) {
				otpResendCount = 0;
				if (session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_"
						+ requestedOTPFor) != null) {
					session.removeAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_"
							+ requestedOTPFor);
				}
			}
			// The counter is stored as a String, and a value that does not parse gives 0. Trace
			// with the default limit 1: the first resend finds no counter, sends with count 0 and
			// stores "0"; the second reads 0, raises it to 1, and since 1 is not below 1 nothing
			// is sent.
			if (session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_"
					+ requestedOTPFor) != null) {
				otpResendCount = NumberUtils.toInt((String) session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_"
						+ schema + "_" + userName + "_" + requestedOTPFor), 0);
				++otpResendCount;
			}
			
			Map<String, String> settingUtil				=ConfigSettings.configMap.get(schema);
			
			int twoFactorAuthentication 		= 0;
			
			// Each feature reads its own enable flag; an unknown feature leaves it 0 and nothing
			// is sent.
			switch(requestedOTPFor){
			case 1: 
				requestFeature = "Login Authentication";
				twoFactorAuthentication = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_LOGIN_MOBILE"), 0);
				break;
			case 2: 
				requestFeature = "Forgot / Change Password";
				twoFactorAuthentication = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_CHANGE_PASSWORD_MOBILE"), 0);
				break;
			case 3: 
				requestFeature = "Unlock Account";
				twoFactorAuthentication = NumberUtils.toInt(settingUtil.get("TWO_FACTOR_AUTHENTICATION_UNLOCK_ACCOUNT_MOBILE"), 0);
				break;
			default:
				break;
					
			}
			// Defaults when a setting is absent or not numeric: mode 2 (email), a 5-minute
			// lifetime, 1 resend and 6 digits.
			int otpMode = NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_MODE"), 2);
			int maxOTPLifeTimeMins = NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_MAX_LIFE_TIME"), 5);
			int maxOTPResendCount = NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_RESEND_COUNT"), 1);
			int OTPDigits = NumberUtils.toInt(settingUtil.get("ONE_TIME_PASSWORD_DIGITS"), 6);
			String customerTitle = settingUtil.get("CUSTOMER_TITLE");
			// Stored on every call, before the enable check.
			session.setAttribute("maxOTPLifeTimeMins", maxOTPLifeTimeMins);
			if (twoFactorAuthentication == 1 && otpResendCount < maxOTPResendCount) {
				String token = "";
				if (sendOTPType == 1) {
					token =LoginService.genarateOTP(OTPDigits);
					// The store keeps the token one minute longer than the lifetime given to the
					// message models; the lifetime is set per schema before each put.
					tokenStore.setMaxLifetime(maxOTPLifeTimeMins + 1, schema);
					tokenStore.putToken(userName, token, schema);
				} else {
					// A resend reuses the stored code rather than generating a new one; when
					// getToken returns null, the method returns an error message without sending
					// or throwing.
					token =tokenStore.getToken(userName, schema);					
					if(token == null){
						message = "Unable to authenticate. Unknown error";						
						return message;
					}
					// The token is put back after the lifetime is set again, the same sequence as
					// a fresh send.
					tokenStore.setMaxLifetime(maxOTPLifeTimeMins + 1, schema);
					tokenStore.putToken(userName, token,schema);
				}
				if (token != null && !token.isEmpty()) {
					
					// otpMode 1 is SMS, 2 is email and 3 tries both; any other mode sends nothing
					// and leaves no audit record.
					switch (otpMode) {

					case 1:
						SmsOtp smsOTP = new SmsOtp(userId, token, maxOTPLifeTimeMins, schema, sendOTPType, customerTitle,requestFeature);
						otpSMSSenderAction(smsOTP);
						// Audit channel 1 records the mobile number that otpSMSSenderAction stored
						// in the model.
						twoFactAuthAuditDetail = new TwoFactorAuthAuditDetail(smsOTP.getUserID(),
								smsOTP.getGeneratedOTP(), smsOTP.getOtpRequestFeature(), smsOTP.getOtpResendCount(),
								smsOTP.getMobileNumber(),1);
						break;

					case 2:
						EmailOtp emailOTPModel = new EmailOtp(userId, token, maxOTPLifeTimeMins, schema, sendOTPType,customerTitle,requestFeature);
						otpMailSenderAction(emailOTPModel);
						twoFactAuthAuditDetail = new TwoFactorAuthAuditDetail(emailOTPModel.getUserID(),
								emailOTPModel.getGeneratedOTP(), emailOTPModel.getRequestFeature(),
								emailOTPModel.getOtpResendCount(), emailOTPModel.getToEmailAddress(),2);
						break;

					// Each channel is tried in its own try block, so one failing does not stop the
					// other; only when both fail is the SMS exception rethrown, and the outer
					// catch turns it into "9".
					case 3:
						
						Throwable th = null;
						Throwable th1 = null;
						String sentTo = "";
						try {
							smsOTP = new SmsOtp(userId, token, maxOTPLifeTimeMins, schema, sendOTPType,customerTitle,requestFeature);
							sentTo = otpSMSSenderAction(smsOTP);
						} catch (Exception e) {
							th = e;
							logger.error("Mobile App OTP Sending through SMS " + e.getMessage(), e);
						}
						try {
							emailOTPModel = new EmailOtp(userId, token, maxOTPLifeTimeMins, schema, sendOTPType, customerTitle, requestFeature);
							otpMailSenderAction(emailOTPModel);
							// sentTo collects the destinations, such as the number and the email
							// joined by a comma, or just the email when SMS failed.
							if (!sentTo.trim().isEmpty()) {
								sentTo += ",";
							}
							sentTo += emailOTPModel.getToEmailAddress();
						} catch (Exception e) {
							th1 = e;
							logger.error("Mobile App OTP Sending through Email " + e.getMessage(), e);
						}
						if (th != null && th1 != null) {
							throw new RuntimeException(th.getMessage(), th);
						}
						
						twoFactAuthAuditDetail = new TwoFactorAuthAuditDetail(userId, token, requestFeature,
								sendOTPType, sentTo, 3);
						break;
					default:
						break;					
					}
					// Only resends store the counter, so after a fresh send the key is absent and
					// the first resend starts from 0.
					if (sendOTPType != 1) {
						if (session.getAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_"
								+ requestedOTPFor) != null) {
							session.removeAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_"
									+ requestedOTPFor);
						}
						session.setAttribute("ONE_TIME_PASSWORD_RESEND_COUNT_" + schema + "_" + userName + "_" + requestedOTPFor,
								otpResendCount + "");
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception In OTPService.java (sendOTP method) *** " + e.getMessage());
			logger.debug("Exception In OTPService.java (sendOTP method) *** " + e);
			throw new RuntimeException("9");
		}
		// The audit save sits outside the try, so its exceptions reach the caller unmapped.
		if (twoFactAuthAuditDetail != null) {
			loginDao.saveTwoFactorAuthAuditDetails(twoFactAuthAuditDetail, schema);
		}
		return message;
	}

	/** Set mail configuration details like SMTP address, credentials for sending email from application
	 * @param emailObj
	 * @param emailOTPModel
	 */
	public void createSMTPEmailObject(HtmlEmail emailObj,EmailOtp emailOTPModel){
		try {
			// Server, port and security flags come from the model filled by
			// loginDao.setSMTPModelData, so that call must come first.
			emailObj.setHostName(emailOTPModel.getSmtpServerName());
			emailObj.setSmtpPort(emailOTPModel.getSmtpPort());
			if(emailOTPModel.isSmtpAuthEnabled()){
				// Authentication is set only when enabled; the password is decrypted with the
				// lower-cased schema's key path.
				emailObj.setAuthentication(emailOTPModel.getSmtpUserName(),EncryptionUtil.decrypt(Sapphire.aesPathMap.get(emailOTPModel.getCustDatabaseName().toLowerCase()),emailOTPModel.getSmtpPassword()));
			}
			if(emailOTPModel.isTlsAuthEnabled()){
				// STARTTLS is both enabled and required, so the send fails instead of continuing
				// unencrypted when the server does not offer it.
				emailObj.setStartTLSEnabled(true);
				emailObj.setStartTLSRequired(true);
			}
			if(emailOTPModel.isSslAuthEnabled()){
				// SSL on connect opens the socket already encrypted, separate from STARTTLS.
				emailObj.setSSLOnConnect(true);
			}
			// A blank display tag sends the bare address; otherwise the tag is shown as the sender
			// name.
			if(emailOTPModel.getFromAddressDisplayTag().trim().isEmpty()){
				emailObj.setFrom(emailOTPModel.getFromAddress());
			}else{
				emailObj.setFrom(emailOTPModel.getFromAddress(), emailOTPModel.getFromAddressDisplayTag());
			}
		} catch (Exception e) {
			// Any failure here becomes code "9", which otpMailSenderAction passes through.
			logger.error("Exception In OTPService.java (createSMTPEmailObject method) *** " + e.getMessage());
			logger.debug("Exception In OTPService.java (createSMTPEmailObject method) *** ", e);
			throw new RuntimeException("9");
		}
	}

	/**
	 * @param emailObj
	 * @param emailOTPModel
	 */
	public void setEmailIDInObject(HtmlEmail emailObj,EmailOtp emailOTPModel){
		try {
			// Strict syntax check before adding; both an invalid address and a rejection by addTo
			// become code "11".
			InternetAddress iNetEmail = new InternetAddress(emailOTPModel.getToEmailAddress());
			iNetEmail.validate();
			emailObj.addTo(emailOTPModel.getToEmailAddress());
		} catch (AddressException | EmailException e) {
			logger.error("Exception In OTPService.java (setEmailIDInObject method) *** " + e.getMessage());
			logger.debug("Exception In OTPService.java (setEmailIDInObject method) *** ", e);
			throw new RuntimeException("11");
		}
	}	
	
    /**
     * @param remoteIPAddress
     * @param whiteListedSubnets
     * @return boolean
     */
    public boolean validateSubnetMask(String remoteIPAddress,List<String> whiteListedSubnets) {
		// start, end and the remote last octet are reused across entries.
		int start=0,end=0,remoteIPValue=0;
		try {	
			// A null address, a null list or an empty list gives false.
			if(remoteIPAddress != null && whiteListedSubnets != null && whiteListedSubnets.size() > 0){
				for (String IPWithSbunet : whiteListedSubnets) {
					if(IPWithSbunet != null && !IPWithSbunet.trim().isEmpty()) {
						if(IPWithSbunet.contains("-")) {
							String rangePrefix=IPWithSbunet.trim().split("-")[0].trim();
							rangePrefix=rangePrefix.substring(0, rangePrefix.lastIndexOf('.') + 1);
							String remotePrefix=remoteIPAddress.substring(0, remoteIPAddress.lastIndexOf('.') + 1);
							IPWithSbunet=IPWithSbunet.replaceAll("([\\d]{0,3}\\.){3}", "");
							start=NumberUtils.toInt(IPWithSbunet.split("-")[0].trim(),0);
							end=NumberUtils.toInt(IPWithSbunet.split("-")[1].trim(),0);
							remoteIPValue=NumberUtils.toInt(remoteIPAddress.replaceAll("([\\d]{0,3}\\.){3}", ""),0);
							if(rangePrefix.equals(remotePrefix) && remoteIPValue >= start && remoteIPValue <= end){
								return true;
							}
						}else {
							IpAddressMatcher ipAddressMatch = new IpAddressMatcher(IPWithSbunet.trim());
							if(ipAddressMatch.matches(remoteIPAddress))
								return true;
						}
					}
				}
			}else{
				// No remote address or no whitelisted subnets to check against
				return false;
			}
		} catch (Exception e){
			// An exception from any entry ends the scan, and the method returns false without
			// checking later entries.
			logger.error("Exception In OTPService.java (validateSubnetMask method) *** " + e.getMessage());
		}		
		return false;
	}
	
	/**
	 * @param schema
	 * @return List<String>
	 */
	public List<String> getWhiteListedSubnets(String schema){
		// The DAO appends to this list; on failure, whatever was added before the error is
		// returned, possibly nothing.
		List<String> whiteListedSubnets =new ArrayList<>();
		try {
			loginDao.getWhiteListedSubnets(schema,whiteListedSubnets);			
		} catch (Exception e) {
			logger.error("Exception In OTPService.java (getWhiteListedSubnets method) *** " + e.getMessage());
		}
		return whiteListedSubnets;
	}
	
	/**
	 * @param schema
	 * @param tfauthStatusOfUser
	 * @return boolean
	 */
	public boolean isTFAEnabledForUser(String schema,boolean tfauthStatusOfUser){
		boolean tfaEnabledStatusForUser = false;
		// Type 1 requires two-factor for every user and type 2 only for users whose flag is true;
		// any other type, or a lookup failure, gives false.
		int tfaEnableTypeForLogin = 1;
		try {
			tfaEnableTypeForLogin=loginDao.getTypeOfTfaForLogin(schema,tfauthStatusOfUser);
			if(1 == tfaEnableTypeForLogin){
		    	tfaEnabledStatusForUser=true;
		    }else if(2 == tfaEnableTypeForLogin && tfauthStatusOfUser){
		    	tfaEnabledStatusForUser=true;
		    }
		} catch (Exception e) {
			logger.error("Exception In OTPService.java (isTFAEnabledForUser method) *** " + e.getMessage());
		}
		return tfaEnabledStatusForUser;
	}
	

	/**
	 * @param userID
	 * @param schema
	 * @param isChangePassword
	 * This service is for notify to the user while user change password or unlock his/her account.
	 * based on the customer settings this service will work
	 */
	public void changePasswordUnlockAccountNotification(int userID, String schema, boolean isChangePassword) {
		try {
			// A zero user id or a blank schema sends nothing.
			if(userID != 0 && schema != null && !schema.trim().isEmpty()) {
				Map<String, String> settingUtil				=ConfigSettings.configMap.get(schema);
				String smptAddress ="";
				int mailProfileId = 0;
				int SMTPPort =25;
				
				// The setting chosen by isChangePassword gates the notice; it is sent only when
				// that setting equals 1.
				String notifyEnabledSettingKey = "UNLOCK_ACCOUNT_NOTIFICATION";
				if(isChangePassword) {
					notifyEnabledSettingKey = "PASSWORD_CHANGE_NOTIFICATION";
				}
				int notifyEnabled 	= NumberUtils.toInt(settingUtil.get(notifyEnabledSettingKey),0);
				if(notifyEnabled == 1) {
					String customerTitle = settingUtil.get("CUSTOMER_TITLE");
					// Falls back to a fixed product title when none is configured.
					if(customerTitle == null || customerTitle.trim().isEmpty()) {
						customerTitle = "MiviVik";
					}
					EmailOtp emailOTPModel = new EmailOtp();
					//Set Customer Name to the model
					emailOTPModel.setCustDatabaseName(schema);
					emailOTPModel.setUserID(userID);
					//set customer title configured in settings
					emailOTPModel.setCustomerTitle(customerTitle);
					// Same sequence as otpMailSenderAction: SMTP settings, war path and logo
					// folder, body, recipient, then dispatch by mail type.
					loginDao.setSMTPModelData(emailOTPModel, schema);
					String contextName				= loginDao.getCustmerWarFilePath(emailOTPModel.getCustDatabaseName());
					emailOTPModel.setCustWarFilePath(contextName);
					//Set logo path
					String customer_Logo_Path		= emailOTPModel.getCustWarFilePath() + "/PDF/";
					if(Sapphire.isServer && Sapphire.isPathExist(customer_Logo_Path + emailOTPModel.getCustDatabaseName() + "logo/" + "customer_logo.gif")){
						customer_Logo_Path 	= customer_Logo_Path + emailOTPModel.getCustDatabaseName() + "logo/";
					}
					
					URL url 						= new URL("file:///" + customer_Logo_Path + "customer_logo.gif");

					StringBuilder htmlMessage		= new StringBuilder();
					StringBuilder customer_Logo		= new StringBuilder();

					//Set required email content 
					loginDao.setOtpEmailModelData(emailOTPModel, false, isChangePassword);
					htmlMessage.append("<tr><td><font style='font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 11px;font-weight: normal;text-decoration: none;'>");
					htmlMessage.append(emailOTPModel.getEmailBody());
					htmlMessage.append("</font></td></tr><tr><td><br></td></tr>");

					if(emailOTPModel.getThirdPartyIntegration() == 0) {
						htmlMessage.append("<tr><td><table width='450'><tr><td align='right' style='font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;'>"
								+ "<a href='").append(emailOTPModel.getSapphireIMSURL()).append("'>Powered by MiviVik</a></td></tr></table></td></tr>");
					}
					htmlMessage.append("</table></body></html>");

					emailOTPModel.setToEmailAddress(loginDao.getUserEmailAddress(userID, emailOTPModel.getCustDatabaseName()));
					//get mail profile from settings
					mailProfileId = NumberUtils.toInt(settingUtil.get("MODERNAUTH_MAIL_PROFILE"));
					EWSModel ewsModel = new EWSModel();
					// Created once here for both Exchange mail types.
					ExchangeWebServiceMailSender ewsSender = new ExchangeWebServiceMailSender();
					if(emailOTPModel.getMailType() != 0){
						customer_Logo.append("<html><body><table><tr><td align='left'><img src=\"cid:customer_logo.gif\"><br/></td></tr><tr><td>");
						ewsModel.setFrom(emailOTPModel.getFromAddress());
						ewsModel.setProjectId("0");
						ewsModel.setEmbedURL(customer_Logo_Path+"customer_logo.gif");
						String [] ewsEmailid 		= { emailOTPModel.getToEmailAddress() };
						ewsModel.setAddToRecipients(ewsEmailid);
						ewsModel.setSubject(emailOTPModel.getEmailSubject());
						ewsModel.setMessage(customer_Logo.toString() + htmlMessage.toString());
						ewsModel.setCustDatabaseName(emailOTPModel.getCustDatabaseName());
					}

					// Mail type values mean the same as in otpMailSenderAction; unknown values
					// send nothing.
					switch(emailOTPModel.getMailType()){
					case 0:
						HtmlEmail emailObj = new HtmlEmail();
						createSMTPEmailObject(emailObj, emailOTPModel);//set smtp details
						String cid = emailObj.embed(url, "image");
						customer_Logo.append("<html><body><table><tr><td align='left'><img src=\"cid:").append(cid).append("\"><br/></td></tr>");
						setEmailIDInObject(emailObj, emailOTPModel);
						emailObj.setSubject(emailOTPModel.getEmailSubject());
						emailObj.setHtmlMsg(customer_Logo.toString() + htmlMessage.toString());
						emailObj.setTextMsg("Your email client does not support HTML messages");
						Session emailSession =emailObj.getMailSession();
						Properties prop = emailSession.getProperties();
						prop.put("mail.smtp.sendpartial", "true");
						emailObj.send();			
						break;
					case 1:
						ewsModel.setFrom(loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "FROM_ADDRESS",emailOTPModel.getCustDatabaseName()));
						ewsModel.setUserName(loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "FROM_SMTP_NAME",emailOTPModel.getCustDatabaseName()));
						ewsModel.setPassword(EncryptionUtil.decrypt(Sapphire.aesPathMap.get(emailOTPModel.getCustDatabaseName().toLowerCase()),loginDao.getEWSConfigSettings(ewsModel.getProjectId(), "SMTP_PASSWORD", emailOTPModel.getCustDatabaseName())));
						ewsSender.mailSenderForTheEWS(ewsModel);				
						break;
					case 2:
						ExchangeService exchangeService = null;
						exchangeService = SMTPService.getModernExchangeServiceForMailProfile(exchangeService,mailProfileId,emailOTPModel.getCustDatabaseName(),emailOTPModel.getFromAddress(),"0");
						ewsSender.mailSenderForTheEWSModernAuth(ewsModel, exchangeService);				
						break;
					case 3:
						smptAddress = settingUtil.get("SMTP_ADDRESS");
						SMTPPort = NumberUtils.toInt(settingUtil.get("SMTP_PORT"));
						SMTPService.mailSenderForModernSMTP(ewsModel,"", emailOTPModel.getCustDatabaseName(), mailProfileId, SMTPPort, smptAddress, emailOTPModel.getFromAddress(),"0");				
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			// Unlike the OTP path, every failure is only logged, so the caller never sees a mail
			// error.
			logger.error("Exception In OTPService.java (changePasswordUnlockAccountNotification method) " +  e.getMessage());
		}
	}
	
}
