package com.pririnia.login.service;
import com.blueconic.browscap.BrowsCapField;
import com.blueconic.browscap.Capabilities;
import com.blueconic.browscap.ParseException;
import com.blueconic.browscap.UserAgentParser;
import com.blueconic.browscap.UserAgentService;
import com.pririnia.interceptor.TenantContext;
import com.pririnia.itsm.mailrouting.model.UserDetails;
import com.pririnia.login.dao.LoginDAO;
import com.pririnia.security.CustomAuthenticationUser;
import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.ConfigSettingKeys;
import com.mivivik.dao.IConfigSettingDAO;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.util.SapUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import multiLang.i18nLang;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.ServletContextAware;
import org.xnap.commons.i18n.I18nFactory;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;

@Service
public class LoginService implements Serializable, ServletContextAware,SapphireConstantsInterface {

    private static final Log logger = LogFactory.getLog("ITSM.log");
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
    @Autowired
    private IConfigSettingDAO configSettingDao;

    private static UserAgentParser parser;
    @Autowired
    private Sapphire1 sapphire1;

    private void setLoginDataCMDB(String userName, HttpSession session) {
        try {
            String DefaultCMDBHomepage = "";
            String CMDBModule = "";
            String telantName = (String) session.getAttribute("TELANTNAME");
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
            Object langId = ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT lm.languageId FROM I18nLanguageMaster lm, ServiceReqMasterLookup sl WHERE lm.languageCode = sl.language and sl.userDetails.userName = ? ", new String[]{userName});
            if (langId != null) {
                languageId = (int) langId;
            }
            setSessionValue(session, "I18N_LANGUAGE_ID", languageId + "");

            int multilanguage = NumberUtils.toInt(SapUtil.getGLobalSettingValue("MULTILANGUAGE_SUPPORT_TYPE", sessionFactory), 0);
            String language = "en_gb";
            if (multilanguage == 1) {
                String getLanguage = (String) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT srml.language FROM ServiceReqMasterLookup srml WHERE srml.userDetails.userId = ? ", new String[]{loggedInUserId + ""});
                if (getLanguage != null) {
                    language = getLanguage;
                }
            }
            setSessionValue(session, "LANGUAGE_UNICODE", language);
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
        int result = 0;
        String userNameWithDomain = "";
        String sessionID = "";
        try {
            userNameWithDomain = sapphire1.getUserNameWithDomainDetails(userName, "", TenantContext.getCurrentTenant());
            if (userNameWithDomain.length() != 0) {
                String temp1[] = userNameWithDomain.split("_5EP@R@T0R_");
                userName = temp1[0];
            }
            int otpResendCount = 0;
            int otpMaxResend = NumberUtils.toInt(configSettingDao.findBySettingKey(ConfigSettingKeys.ONE_TIME_PASSWORD_RESEND_COUNT.name()), 1);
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
        if (userID <= 0 || reqURL == null || reqURL.trim().isEmpty()) {
            throw new IllegalArgumentException("invalid parameters");
        }
        Map<String, String> requestMap = new HashMap<>();
        try {
            UserDetails userDetail = loginDao.getUserDetails(userID);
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
