package com.pririnia.login.service;
import com.pririnia.tkd.dao.SapphireConstantsInterface;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.util.SapUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

@Service
public class LoginService implements Serializable, ServletContextAware, SapphireConstantsInterface {

    /**
     * This uses a shared named log category rather than one named after the class.
     */
    private static final Log logger = LogFactory.getLog("ITSM.log");

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private TicketOperationsDao ticketOperationsDao;
    @Autowired
    private UserDataDao userDataDao;
    @Autowired
    private ServletContext servletContext;

    /**
     * Removing the old value first makes the session report an unbind followed by a fresh bind
     * rather than a replacement. Under the servlet API, a null sessionValue leaves the attribute
     * removed.
     */
    public void setSessionValue(HttpSession session, String sessionID, Object sessionValue) {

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
            // Module codes "1" to "4" are incident, problem, change and request. The same
            // numbering is used in the access calls and the project type switch below.
            Map<Integer, String> allowedIncidentProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "1");
            Map<Integer, String> allowedProblemProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "2");
            Map<Integer, String> allowedChangeProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "3");
            Map<Integer, String> allowedRequestProjectList = ticketOperationsDao.getOrderedAllowedITILProjects(loggedInUserId, "4");

            // 13, 14 and 15 select the projects for inbuilt, scheduled and custom reports, as the
            // variable names show.
            Map allowedInbuiltReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 13);
            Map allowedScheduleReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 14);
            Map allowedCustomReportsProjectList = userDataDao.getAllowedReportsProjects(loggedInUserId, 15);
            Map<Integer, String> allowedProjectList = userDataDao.getAllowedProjects(loggedInUserId);

            //Store the Default Project IDs
            int defaultProjectID = userDataDao.getDefaultprojectId(loggedInUserId);

            // This stores the raw id, which may be 0. The resolved default, as a string, goes into
            // DEFAULTUSERPROJECT further down.
            session.setAttribute("DefaultProject", defaultProjectID);

            // The key carries the user id, so the name differs per user, for example
            // ALLOWED_PROJECTS42.
            setSessionValue(session, "ALLOWED_PROJECTS" + loggedInUserId, allowedProjectList);
            setSessionValue(session, "allowedIncidentProjectList", allowedIncidentProjectList);
            setSessionValue(session, "allowedProblemProjectList", allowedProblemProjectList);
            setSessionValue(session, "allowedChangeProjectList", allowedChangeProjectList);
            setSessionValue(session, "allowedRequestProjectList", allowedRequestProjectList);
            // Only the number of allowed projects is stored under this key, not the list.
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
            // The projects summary is enabled only when more than one project is allowed.
            if (allowedProjectList.size() > 1) {
                setSessionValue(session, "PROJECTSSUMMARY", "1");
            }
            if (allowedScheduleReportsProjectList.size() > 0) {
                setSessionValue(session, "SCHEDULEREPORTSTABACCESS", "1");
            }
            if (allowedCustomReportsProjectList.size() > 0) {
                setSessionValue(session, "CUSTOMREPORTSTABACCESS", "1");

            }
            // The offline reports flag follows the same scheduled reports list as
            // SCHEDULEREPORTSTABACCESS.
            if (allowedScheduleReportsProjectList.size() > 0) {
                session.setAttribute("OFFLINEREPORTSTABACCESS", "1");
            }
            // Each module flag and selected project is written only when its list is non-empty.
            // For an empty list the attribute is not removed, so a value already in the session is
            // kept.
            if (allowedIncidentProjectList.size() > 0) {
                setSessionValue(session, "INCIDENTACCESS", "1");
                selectedProject_Incident = "0";
                list = new ArrayList(allowedIncidentProjectList.keySet());
                if (list.contains(defaultProjectID + "")) {
                    selectedProject_Incident = defaultProjectID + "";
                } else {
                    // When the default project is not among the keys, the first key in the map's
                    // iteration order becomes the selected project.
                    selectedProject_Incident = list.get(0).toString();
                }
                // The selected project is stored only when it is not "0", so a key of "0" is never
                // kept as a selection.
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
            // Each module menu map holds the same five flags. Each flag is the string form of the
            // DAO result.
            Map<String, String> serviceRequest = new HashMap<String, String>(5);
            Map<String, String> incident = new HashMap<String, String>(5);
            Map<String, String> problem = new HashMap<String, String>(5);
            Map<String, String> change = new HashMap<String, String>(5);

            // Only the all-records check takes the tenant name.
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
                    // Keys are numbered from 1 in query result order. For example, three header
                    // rows give HEADERDETAILS1, HEADERDETAILS2 and HEADERDETAILS3.
                    header_count++;
                    // Every selected column must be non-null, because toString on a null ends the
                    // method through the catch below.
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
                    // "ID" holds the parent menu id, which matches the "ID" of a header map built
                    // above, so a sub header can be linked to its header.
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
            boolean isMyAssetIsInMenu = false;
            ArrayList allocatedAssetsHostName = new ArrayList<>();
            if (sitemapIsCmdb == 1) {
                isMyAssetIsInMenu = true;
            }
            // The allocated assets are read only when sitemapIsCmdb is not 1 and sitemapIdCmdb is
            // 1. In every other case the list stays empty, and home page 7 falls through to the
            // service desk home.
            if (!isMyAssetIsInMenu && sitemapIdCmdb == 1) {
                if (session.getAttribute("ASSETS_ALLOCATED_TO_USERS") != null) {

                    allocatedAssetsHostName = (ArrayList) session.getAttribute("ASSETS_ALLOCATED_TO_USERS");
                }
            }
            Integer getDefaultSdHomePage = (Integer) ticketOperationsDao.getUniqueValueFromHQLQuery(" SELECT srml.defaultSdhomePage FROM ServiceReqMasterLookup srml WHERE srml.userDetails.userId = ? ", new String[]{loggedInUserId + ""});
            if (getDefaultSdHomePage != null) {
                defaultHomePage = String.valueOf(getDefaultSdHomePage);
            }
            // A missing or 0 user preference falls back to the tenant-wide setting stored in the
            // servlet context under the tenant name plus "_SERVICEDESK_DEFAULT_HOME_PAGE".
            if (defaultHomePage.equals("0")) {
                defaultHomePage = (String) servletContext.getAttribute(telantName + "_SERVICEDESK_DEFAULT_HOME_PAGE");
            }

            if (defaultProjectID != 0) {
                setSessionValue(session, "DEFAULTUSERPROJECT", defaultProjectID + "");
            } else {

                // With no stored default project, the first entry of allowedProjectList is used.
                // The counter only ever lets the first entry through. For an empty list the value
                // stays 0 and "0" is stored.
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

            // DEFAULTUSERPROJECT was always set just above, so the project type always comes from
            // the DAO, and the "1" default is not used here.
            if (session.getAttribute("DEFAULTUSERPROJECT") != null) {
                projectType = userDataDao.getProjectType(Integer.parseInt((String) session.getAttribute("DEFAULTUSERPROJECT")));
            }
//We are going to set the default home page for service desk
            if (defaultHomePage.equals("1")) {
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

}
