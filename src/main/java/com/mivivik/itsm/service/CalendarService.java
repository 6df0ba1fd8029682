/*
 * Builds and serves per-user calendar events for service tickets. storeCalendarEventData first
 * deletes the user's stored SdCalendarsEventsData rows. It then rebuilds them from survey details,
 * active SLA breach times, ticket reminders and grid-control additional params. The read methods
 * turn those rows into JSON or CalendarModel objects for display, filtering, viewing and overlap
 * checks. createCalendarEvent, updateCalendarEvent and deleteCalendarEvent keep a user-made event
 * and its additional-param rows (start, end, title, description, tied by one data id) in step, and
 * add or remove SdCalendarsEventsSynchData rows when invitations are requested; sendMeetingRequest
 * gathers recipients and queues the invitation mail.
 */
package com.mivivik.itsm.service;

import com.pririnia.itsm.mailrouting.model.UserMgmtMaster;
import com.mivivik.dao.IHibernateRepositoryOperations;
import com.mivivik.itsm.dao.SdMailConversationDao;
import com.mivivik.itsm.dao.TicketOperationsDao;
import com.mivivik.itsm.dao.TicketPersistOperationsDao;
import com.mivivik.itsm.dao.UserDataDao;
import com.mivivik.itsm.model.CalendarModel;
import com.mivivik.itsm.model.SdCalendarsEventsData;
import com.mivivik.itsm.model.SdCalendarsEventsSynchData;
import com.mivivik.itsm.model.SdServiceReqMaster;
import com.mivivik.util.SapUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xnap.commons.i18n.I18n;

/**
 * Calendar ids follow one scheme across the methods: 1 marks survey events, 2 SLA events, 3
 * reminder events and 4 events built from additional params or created by the user.
 * getCalendarEventsByFilterData relies on these same numbers to match its type checkboxes. Most
 * methods catch BeansException, NumberFormatException and NullPointerException, log them and
 * return whatever default or partly built result they hold, so callers get no error signal for
 * those cases.
 */
@Service
public class CalendarService implements Serializable {

	private static final long serialVersionUID = -6358398426043511574L;
	private static final Log logger = LogFactory.getLog("ITSM.log");

	@Autowired
	TicketOperationsDao ticketOpertionsDao;

	@Autowired
	UserDataDao userDataDao;

	@Autowired
	TicketPersistOperationsDao ticketPersistOperationsDao;

	@Autowired
	TicketPersistOperationsService ticketPersistOperationsService;

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private IHibernateRepositoryOperations hibernateRepositoryOperations;

	@Autowired
	private SdMailConversationDao sdMailConversationDao;

	/**
	 * Servlet context used by sendMeetingRequest to read the mail subject template stored under
	 * the key telantName + "_DEFAULT_CALENDAR_MAIL_SUBJECTLINE".
	 */
	@Autowired
	ServletContext application;

	/**
	 * Rebuilds every generated calendar event of one user inside one transaction. It runs in this
	 * order: seed the four calendars when the id query returns null, delete the old rows, then
	 * store SLA, survey, reminder and additional-param events. Because the delete runs first, an
	 * exception caught midway leaves the user with only the events stored so far. The method
	 * returns "success" in every path, including after a caught exception.
	 */
	@Transactional
	public String storeCalendarEventData(HttpSession session, HttpServletRequest request, I18n i18n, int userId) {

		String msg = "success";

		String userTimeZone = "";
		int insertStatus = 0;
		int selectedProjectId = 0;

		try {

			// The time zone is read into userTimeZone but nothing later in this method uses it.
			if ((String) session.getAttribute("USER_TIMEZONE") != null) {
				userTimeZone = (String) session.getAttribute("USER_TIMEZONE");
			}

			// Update user calendar settings data id in session
			if (selectedProjectId != 0) {
				if ((String) session.getAttribute("USER_TIMEZONE") != null) {
					session.setAttribute("SDPROJECTID1", selectedProjectId);
				}
			}

			// The seeding below creates calendars titled Survey, SLA, Reminder and AdditionalEvent
			// with ids matching the calendar numbers used by saveCalendarEventData calls (2, 1, 3,
			// 4 as passed here).
			List getCalendarId = ticketOpertionsDao.getListFromHqlQuery(" SELECT scd.calendarId FROM SdCalendarsData scd " , new String[0]);
			if (getCalendarId == null) {
				ticketPersistOperationsDao.saveCalendarData("Survey", "Survey", 2, (byte) 0);
				ticketPersistOperationsDao.saveCalendarData("SLA", "SLA", 1, (byte) 0);
				ticketPersistOperationsDao.saveCalendarData("Reminder", "Reminder", 3, (byte) 0);

				// Storing additional param list in calendar events
				Integer isAdditionalEventExist = (Integer) ticketOpertionsDao.getUniqueValueFromHQLQuery(" SELECT scd.calendarId FROM SdCalendarsData scd WHERE scd.title = 'AdditionalEvent' ", new String[0]);
				// AdditionalEvent is looked up by title before insert so a second seeding pass
				// does not add a duplicate row for it.
				if (isAdditionalEventExist == null) {
					ticketPersistOperationsDao.saveCalendarData("AdditionalEvent", "AdditionalEvent",4, (byte) 0);
				}
			}

			// Clear previously stored events of this user before rebuilding them
			ticketOpertionsDao.updateDeleteTransaction(" DELETE FROM SdCalendarsEventsData where userId=? OR userId=0",new String[] { String.valueOf(userId) });

			// SLA events are stored before survey events; each store method checks its own project
			// list, so a user with no enabled projects for a type simply gets no rows of that
			// type.
			storeSlaViolatedRecordsInfo(userId);
			// Survey events are built only when the user has at least one project returned for
			// this setting; the survey list itself comes from getSurveyListDetails using the
			// session and request.
			List<Integer> surveyEventEnabledProjectList = userDataDao.getCalEventEnabledProjectList(userId, 35);
			JSONArray surveyInfoArray = new JSONArray();
			if (surveyEventEnabledProjectList != null && surveyEventEnabledProjectList.size() > 0) {
				surveyInfoArray = ticketPersistOperationsService.getSurveyListDetails(session, i18n, request);
				if (!surveyInfoArray.isEmpty() && surveyInfoArray.size() > 0) {
					for (int i = 0; i < surveyInfoArray.size(); i++) {
						JSONObject childJsonObject = surveyInfoArray.getJSONObject(i);

						// Each survey becomes a calendar-1 event titled "Survey [<Title>]", with
						// the surveyId string in the slot where the other event types put the
						// ticket's problem id. getCalendarEventsData and the filter method rely on
						// the "Survey" text in the title to skip the ticket lookup. StartTime and
						// EndTime must be in yyyy-MM-dd HH:mm form; otherwise convertStringToDate
						// returns null for them.
						insertStatus = ticketPersistOperationsDao.saveCalendarEventData(1, "Survey [" + (String) childJsonObject.getString("Title") + "]",
								convertStringToDate((String) childJsonObject.getString("StartTime")), convertStringToDate((String) childJsonObject.getString("EndTime")), "", "", "",
								(byte) 0, "", (byte) 0, (String) childJsonObject.getString("surveyId"), "", 0, userId);
					}

				}

			}

			// Reminders and additional-param events come last; each has its own try/catch, so a
			// failure in one does not stop the other.
			storeRemindersInfo(userId);
			
			storeCalendarEventAdditionalParamInfo(userId);

		} catch (BeansException | NumberFormatException | NullPointerException ex) {

			logger.error(" CalendarService :: (--Exception Caught--) occured in storeCalendarEventData " + ex.getMessage(), ex);
		}

		return msg;
	}

	/**
	 * Adds one calendar-2 event per open SLA escalation on tickets the user submitted, owns or
	 * approves, for every active SLA rule in the user's enabled projects. The event start depends
	 * on whether the SLA has an advance notification configured in
	 * GenericNotificationConfigDetails. Without one, the event starts and ends at the estimated
	 * breach time. With one, it starts that many minutes earlier.
	 */
	public void storeSlaViolatedRecordsInfo(int userId) {

		try {
			List<Integer> sLAEventEnabledProjectList = userDataDao.getCalEventEnabledProjectList(userId, 34);
			if (sLAEventEnabledProjectList != null && sLAEventEnabledProjectList.size() > 0) {
				String paramName = "projectId";
				Object value = sLAEventEnabledProjectList;
				// The project id list is bound as one named parameter so the IN clause expands to
				// all enabled projects in a single query.
				String query = "SELECT ed.slaId, ed.name FROM EscalationDetails ed WHERE ed.sdProjectMaster.projectId in(:projectId) and ed.isSlaruleActive = 1 ";
				List<Object[]> slaData = hibernateRepositoryOperations.findByNamedParam(query, paramName, value);

				for (Object[] obj : slaData) {

					int avaliable = 0;

					// Only the presence of a configuration row matters here, so the counter can
					// only end as 0 or 1.
					List getConfiguredId = ticketOpertionsDao.getListFromHqlQuery(" SELECT gncd.configurationId FROM GenericNotificationConfigDetails gncd WHERE gncd.genericNotifyChildId = ? " , new String[] { String.valueOf(((Integer) obj[0]).intValue()) });
					if (getConfiguredId != null && !getConfiguredId.isEmpty()) { // Check if it is have advance notification
						avaliable++;
					}

					if (avaliable == 0) { // If no advanced notification found then take start time of sla breach time
						// Both SQL branches drop tickets whose history already contains a state
						// listed in the holidays detail of the category described as 'HELP DESK
						// SLA END STATE' for this SLA. The trailing if(count>0,0,1) evaluates to
						// false for such tickets. isSla_Breached=0 keeps only escalations not yet
						// breached.
						List<Object[]> slaData1 = ticketOpertionsDao.getValuesFromSQLQuery(" select el.Estimated_SLABreachTime as 'startTime' ,el.Estimated_SLABreachTime as 'endTime' ,sd.RequestID,sd.problemid "
								+ "from escalation_lookup  el,sd_Servicereqmaster sd where el.slaid = ? and el.isSla_Breached=0 "
								+ "and el.problemid=sd.problemid and (sd.SubmittedBy = ? or sd.Owner = ? or sd.ApprovalManager = ? ) "
								+ "and  if((select  count(newstateid) from sd_Servicerequest_history where problemid=sd.problemid and NewStateID in"
								+ "(select Value from holidaysdetail where SLAID=el.SLAID and CategoryID in"
								+ "(select CategoryID from holidaysmaster where Description = 'HELP DESK SLA END STATE')))>0,0,1) "
								, new String[] { String.valueOf(((Integer) obj[0]).intValue()), String.valueOf(userId), String.valueOf(userId),
										String.valueOf(userId) });
						if(slaData1 != null ){
							for (Object[] obj1 : slaData1) {
								// The title is "SLA - <RequestID> [<breach time>]" and the event
								// is flagged all-day (byte 1) because start and end are the same
								// instant. The breach time string is cut to minutes by
								// convertStringToDate, since parsing stops after HH:mm.
								ticketPersistOperationsDao.saveCalendarEventData(2, "SLA - " + obj1[2].toString() + " [" + obj1[1].toString() + "]",
										convertStringToDate(obj1[0].toString()), convertStringToDate(obj1[1].toString()), "", "", "", (byte) 1, "",
										(byte) 0, (String) obj1[3].toString(), "", 0, userId);
							}
						}
					} else { // If advanced notification found then take start time as start time of sla breach - interval set for notification time
						// The start is the breach time minus gcd.intimationtime_min minutes, taken
						// only from level-1 notification rows. For example, a breach time of 15:00
						// with an intimation of 30 minutes gives an event from 14:30 to 15:00.
						// More than one matching level-1 row would yield one event per row.
						List<Object[]> slaData1 = ticketOpertionsDao.getValuesFromSQLQuery("select (el.Estimated_SLABreachTime - interval gcd.intimationtime_min minute ) as 'startTime' , el.Estimated_SLABreachTime as 'endTime' ,sd.RequestID,sd.problemid "
								+ "from escalation_lookup  el,genericnotificationconfigdetails gcd ,sd_Servicereqmaster sd where el.slaid = ? and el.slaid=gcd.genericnotify_childid "
								+ "and el.isSla_Breached=0 and gcd.notificationlevel=1 and el.problemid=sd.problemid "
								+ "and (sd.SubmittedBy=? or sd.Owner=? or sd.ApprovalManager=?) "
								+ "and  if((select  count(newstateid) from sd_Servicerequest_history where problemid=sd.problemid and NewStateID in"
								+ "(select Value from holidaysdetail where SLAID=el.SLAID and CategoryID in"
								+ "(select CategoryID from holidaysmaster where Description = 'HELP DESK SLA END STATE')))>0,0,1) "
								,new String[] { String.valueOf(((Integer) obj[0]).intValue()),String.valueOf(userId), String.valueOf(userId),String.valueOf(userId) });

						if(slaData1 != null ){
							for (Object[] obj1 : slaData1) {
								// Unlike the branch above, these events are stored with the
								// all-day flag 0 so the calendar shows the lead-up interval.
								ticketPersistOperationsDao.saveCalendarEventData(2, "SLA - " + obj1[2].toString() + " [" + obj1[1].toString() + "]",
										convertStringToDate(obj1[0].toString()), convertStringToDate(obj1[1].toString()), "", "", "", (byte) 0, "", (byte) 0,
										(String) obj1[3].toString(), "", 0, userId);
							}
						}
					}

				}
			}
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in storeSlaViolatedRecordsInfo " + ex.getMessage(), ex);
		}

	}

	/**
	 * Adds one calendar-3 event for each future reminder date on the user's tickets, for each
	 * project returned for the reminder setting. Reminder dates come from additional-param values
	 * (sdsa.data) whose field is linked to an active reminder. The SQL is rebuilt per project
	 * because the project id is bound twice among eight positional parameters.
	 */
	public void storeRemindersInfo(int userId){
		
		StringBuilder builder = null;
		try{
			
			// Store Reminder
			List<Integer> reminderCalEventProjectList = userDataDao.getCalEventEnabledProjectList(userId, 36);
			if (reminderCalEventProjectList != null && reminderCalEventProjectList.size() > 0) { // Checking user role permission for calendar settings
				
				for (int selectedProjectId : reminderCalEventProjectList) {
					
					builder = new StringBuilder();
					// For reminders with a pre-notification profile, the start is the date minus
					// PreNotificationOneInterval/60 minutes. For example, an interval of 1800
					// gives a start 30 minutes before the reminder value.
					builder.append(" select sr.Name,sdsm.RequestID ,(sdsa.data - interval (sr.PreNotificationOneInterval/60) minute ) as 'startTime',sdsa.data as 'endTime',sdsa.problemid "
							+ "from sd_reminders sr ,sd_servicereq_additionalparams sdsa,sd_Servicereqmaster sdsm  where sr.prenotificationoneProfileID<>0 "
							+ "and sr.status=0 and sr.projectid = ? and sr.fieldid=sdsa.fieldid and sdsa.data <> '' and sdsa.data <> 'null' "
							+ "and sdsa.problemid=sdsm.problemid and sdsa.data >= now() "
							+ "and (sdsm.SubmittedBy = ? or sdsm.Owner = ? or sdsm.ApprovalManager = ? ) ");
					// The second half of the union covers reminders without a pre-notification
					// profile. It reports 0 as startTime, which the loop below uses to choose an
					// all-day event.
					builder.append(" union ");
					builder.append(" select sr.Name,sdsm.RequestID ,0 as 'startTime',sdsa.data as 'endTime',sdsa.problemid from sd_reminders sr ,sd_servicereq_additionalparams sdsa,sd_Servicereqmaster sdsm  "
							+ "where sr.prenotificationoneProfileID=0 and sr.status=0 and sr.projectid = ? and sr.fieldid=sdsa.fieldid "
							+ "and sdsa.data <> '' and sdsa.data <> 'null' and sdsa.problemid=sdsm.problemid and sdsa.data >= now() "
							+ "and (sdsm.SubmittedBy = ?  or sdsm.Owner = ? or sdsm.ApprovalManager = ? ) ");

					// The eight values follow the placeholders in order: project, three user ids
					// for the first select, then project and three user ids again for the second.
					List<Object[]> reminderList = ticketOpertionsDao.getValuesFromSQLQuery(builder.toString(), new String[] { String.valueOf(selectedProjectId),
							String.valueOf(userId), String.valueOf(userId), String.valueOf(userId), String.valueOf(selectedProjectId), String.valueOf(userId),
							String.valueOf(userId), String.valueOf(userId) });

					for (Object[] obj : reminderList) {

						// The pattern accepts years 19xx or 20xx and one- or two-digit months and
						// days. For example, a value with month 3 and day 7 written without
						// leading zeros still counts as date-only. A value with a time part fails
						// matches(), because matches() requires the whole string to fit.
						Pattern pattern = Pattern.compile("((19|20)\\d{2})-([1-9]|0[1-9]|1[0-2])-(0[1-9]|[1-9]|[12][0-9]|3[01])"); // Check the remainder contains date format or not
						Matcher matcher = pattern.matcher((String) obj[3].toString());
						Date remainderDate = null;
						if (matcher.matches()) {
							remainderDate = convertStringToDateOnly((String) obj[3].toString()); // If there is not time saved then we will store date only format
						} else {
							remainderDate = convertStringToDate((String) obj[3].toString()); // If there is time also stored then we will store date+ time format
						}

						// startTime comes back as the text "0" for the second union branch; any
						// other value is a computed date-time that becomes the event start.
						if (!obj[2].toString().equals("0")) { // With pre-notification: event starts at the notification time
							ticketPersistOperationsDao.saveCalendarEventData(3, "Reminder - " + (String) obj[1].toString() + " [" + obj[0].toString() + "]",
									convertStringToDate((String) obj[2].toString()), remainderDate, "", "", "", (byte) 0, "", (byte) 0,
									(String) obj[4].toString(), "", 0, userId);
						} else {   // Without pre-notification: all-day event on the reminder date
							ticketPersistOperationsDao.saveCalendarEventData(3, "Reminder - " + (String) obj[1].toString() + " [" + obj[0].toString() + "]",
									remainderDate, remainderDate, "", "", "", (byte) 1, "", (byte) 0, (String) obj[4].toString(), "", 0, userId);
						}
					}
				}

			}
			
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in storeRemindersInfo " + ex.getMessage(), ex);
	
		}
		
	}
	
	/**
	 * Turns grid-control additional params of the user's tickets into calendar-4 events, for each
	 * project returned for the additional-param setting. For each grid field visible to the user's
	 * project roles, it finds the child fields of that grid. For each ticket where the user is
	 * owner, submitter or approval manager, it reads the child values in groups of four: start,
	 * end, title, description. Each complete group with non-empty start and end becomes one event.
	 */
	public void storeCalendarEventAdditionalParamInfo(int userId){
		
		List<Integer> listOfAccessIds = null;
		int fieldId = 0;
		List<Integer> eventFieldIds = null;
		try {
			listOfAccessIds = new ArrayList<Integer>();
			eventFieldIds = new ArrayList<Integer>();
			
			// Store Calendar event Additional param list 
			List<Integer> calEventEnabledProjectList = userDataDao.getCalEventEnabledProjectList(userId, 37);
			if (calEventEnabledProjectList != null && calEventEnabledProjectList.size() > 0) { 
				
				for (int projectId : calEventEnabledProjectList) {

					// The user's role ids in this project decide which grid fields
					// getAdditionalFieldIds returns.
					listOfAccessIds = userDataDao.getUserProjectRoles(userId, projectId);
					
					// Get All Field Ids of Additional Param which are having gridcontrol values.
					List getFieldIds = ticketPersistOperationsDao.getAdditionalFieldIds(listOfAccessIds, projectId);
					for (Object obj : getFieldIds) {

						Object[] fieldIds = (Object[]) obj;
						fieldId = ((Integer) fieldIds[0]).intValue();

						// Get Field Ids of Additional Param which belong to this grid control
						eventFieldIds = ticketOpertionsDao.getListFromHqlQuery(" SELECT sa.fieldid FROM SdAdditionalparams sa WHERE sa.gridControlFieldId = ? "
								, new String[] { String.valueOf(fieldId) });

						// Get all tickets of the project where the user is owner, submitter or approval manager
						List<Object[]> getTicketList = ticketOpertionsDao.getValuesFromHQLQuery(" SELECT srm.requestId,srm.problemId,srm.currentStatus FROM SdServiceReqMaster srm "
								+ "WHERE srm.sdProjectMaster.projectId = ? and ( srm.owner = ? OR srm.submittedBy = ? OR srm.approvalManager = ? ) "
								, new String[] { String.valueOf(projectId), String.valueOf(userId), String.valueOf(userId),
										String.valueOf(userId) });

						for (Object[] obj1 : getTicketList) {

							String startDate = "";
							String endDate = "";
							String title = "";
							String desc = "";
							// currentStatus of the ticket is passed to
							// getServiceReqAdditionalParamlistForCalendar; an empty or null result
							// skips the ticket entirely.
							int stateId = (int) obj1[2];
							int isAllDay = 0;
							List additionalParamList = ticketPersistOperationsDao.getServiceReqAdditionalParamlistForCalendar(projectId, eventFieldIds, (int) obj1[1], fieldId, stateId);

							if (additionalParamList != null && !additionalParamList.isEmpty()) {
								
								List<Object[]> serviceRequestAdditionalParamsList = ticketPersistOperationsDao.getServiceRequestadditionalParamsList(eventFieldIds, (String) obj1[1].toString());
								int i = 0;
								String values = "";
								List<String> fields = new ArrayList<>();
								
								// Every fourth row closes a group and resets i, values and fields,
								// so rows after the last full group of four are never saved. For
								// example, rows a, b, c, d, e give one event built from a to d,
								// and e is dropped.
								for (Object[] obj2 : serviceRequestAdditionalParamsList) {
									
									i++;
									fields.add(obj2[0].toString().trim());
									if (values.equals("")) {
										values = (String) obj2[0].toString().trim();
									} else {
										values = values + "," + (String) obj2[0].toString().trim();
									}
									
									if (i == 4) {
										if (!values.equals("")) {

											String[] arr = fields.toArray(new String[0]);
											// With four collected values, arr is [start, end,
											// title, description]. The length checks keep the
											// defaults when fewer values are present; a missing
											// description becomes two spaces.
											if (arr.length > 2) {
												startDate = arr[0];
												endDate = arr[1];
												title = arr[2];
											}
											if (arr.length > 3) {
												desc = arr[3];
											} else {
												desc = "  ";
											}

											String startTime = "";
											String endTime = "";
											// Stored values may be wrapped in single quotes, so
											// the quotes are removed before splitting on the
											// space. A value with a date and a time splits into
											// two parts. A date alone gives one part and marks the
											// event all-day.
											String[] time1 = startDate.replace("'", "").split(" ");
											String[] time2 = endDate.replace("'", "").split(" ");

											if (time1.length == 2) {
												startTime = time1[1];
											} else {
												isAllDay = 1;
											}

											if (time2.length == 2) {
												endTime = time2[1];
											} else {
												isAllDay = 1;
											}

											// Identical start and end also mark the event all-day,
											// so a single-instant entry shows as a whole day.
											if (startDate.equals(endDate)) {
												isAllDay = 1;
											}

											if (title.contains("'")) {
												title = title.replace("'", "");
											}

											// The ticket's request id is appended as "
											// [<requestId>]" unless the title already contains it.
											// The filter and view code depend on this bracketed
											// form, and updateCalendarEvent strips it again before
											// saving.
											if (!title.contains("[" + (String) obj1[0].toString() + "]")) {
												title = title + " [" + (String) obj1[0].toString() + "]";
											}

											if (!startDate.equals("") && !endDate.equals("")) {
												// All-day events are parsed with the date-only
												// pattern so a value without a time still yields a
												// Date. Timed events use the yyyy-MM-dd HH:mm
												// pattern. The additional-field slot receives
												// obj2[1] from the last row of the group.
												ticketPersistOperationsDao.saveCalendarEventData(4, title,
														isAllDay == 1 ? convertStringToDateOnly(startDate) : convertStringToDate(startDate),
														isAllDay == 1 ? convertStringToDateOnly(endDate) : convertStringToDate(endDate), "", "", "",
														(byte) isAllDay, "", (byte) 0, (String) obj1[1].toString(), desc,
														(int) obj2[1], userId);
											}

											i = 0;
											values = "";
											fields.clear();
										}
									}

								}
							}
						}
					}
				}
			}
			
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			
			logger.error(" CalendarService :: (--Exception Caught--) occured in storeCalendarEventAdditionalParamInfo " + ex.getMessage(), ex);
		}
		
	}
	
	/**
	 * Parses a yyyy-MM-dd HH:mm string and returns null, after logging, when the text cannot be
	 * parsed. The whole-string check is not made, so trailing seconds are ignored: a value with
	 * :45 after the minutes still gives the same minute. A date-only string fails and yields null.
	 * A null argument throws NullPointerException inside the format and is also caught, so the
	 * result is null.
	 */
	public Date convertStringToDate(String dateString) {

		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString);

		} catch (BeansException | NumberFormatException | NullPointerException | ParseException ex) {

			logger.error(" CalendarService :: (--Exception Caught--) occured in convertStringToDate " + ex.getMessage(), ex);
		}
		return date;
	}

	/**
	 * Same as convertStringToDate but with the yyyy-MM-dd pattern. Any trailing time text is
	 * ignored, so a full date-time string yields midnight of that day.
	 */
	public Date convertStringToDateOnly(String dateString) {

		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);

		} catch (BeansException | NumberFormatException | NullPointerException | ParseException ex) {

			logger.error(" CalendarService :: (--Exception Caught--) occured in convertStringToDateOnly " + ex.getMessage(), ex);
		}

		return date;
	}

	/**
	 * Returns the logged-in user's stored events as JSON only when the request parameter eventType
	 * is "events". Any other value, or a missing parameter, falls to the default branch and yields
	 * an empty array. Each object carries the raw event fields plus the ticket's request id and
	 * project id, and a colour chosen from the title text.
	 */
	@Transactional(readOnly = true)
	public JSONArray getCalendarEventsData(HttpSession session, HttpServletRequest request) {

		JSONArray calendarJsonArray = new JSONArray();
		JSONObject eventObj = null;
		String eventType = "";
		try {

			if (request.getParameter("eventType") != null) {
				eventType = request.getParameter("eventType");
			}

			// userId comes from SapUtil.getLoggedinUserId, so this query only returns rows stored
			// by storeCalendarEventData or createCalendarEvent for that user id.
			int userId = SapUtil.getLoggedinUserId(session);
			String requestId = "";
			String allDay = "true";
			int projectId = 0;

			switch (eventType) {

			case "events":
				List<Object[]> eventList = ticketOpertionsDao.getValuesFromHQLQuery(" SELECT ce.eventId,ce.calendarId,ce.title,ce.startDate,ce.endDate,ce.location,ce.notes,ce.url,"
						+ "ce.isAllDay,ce.reminder,ce.referenceId,ce.description,ce.additionalFieldId,ce.dataId FROM SdCalendarsEventsData ce WHERE userId=?"
						, new String[] { String.valueOf(userId) });
				for (Object[] list : eventList) {
					eventObj = new JSONObject();
					eventObj.put("id", (int) list[0]);
					eventObj.put("cid", (int) list[1]);
					eventObj.put("title", (String) list[2].toString());
					eventObj.put("start", new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) list[3]));
					// An end time of exactly midnight is shown as 23:59 of the same day. For
					// example, an end formatted as yyyy-MM-dd 00:00 becomes yyyy-MM-dd 23:59, so
					// the event covers that whole day.
					eventObj.put("end", new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) list[4]).replace(" 00:00", " 23:59"));
					eventObj.put("loc", (String) list[5].toString());
					eventObj.put("notes", (String) list[6].toString());
					eventObj.put("url", (String) list[7].toString());
					if (((Byte) list[8]).byteValue() == 1) {
						allDay = "true";
					} else {
						allDay = "false";
					}
					eventObj.put("allDays", allDay);
					eventObj.put("rem", (String) list[9].toString());
					eventObj.put("problemId", (String) list[10].toString());
					eventObj.put("desc", (String) list[11].toString());
					eventObj.put("additionalField", (int) list[12]);
					eventObj.put("additionalRefernceID", (int) list[13]);

					// Survey events hold a survey id rather than a problem id, so only other
					// events load SdServiceReqMaster. requestId and projectId are declared outside
					// the loop and are only set in this branch.
					if (!list[2].toString().contains("Survey")) {
						SdServiceReqMaster reqObj = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, Integer.parseInt(list[10].toString()));
						requestId = reqObj.getRequestId();
						projectId = reqObj.getSdProjectMaster().getProjectId();
					}

					eventObj.put("requestId", requestId);
					eventObj.put("projectId", projectId);
					eventObj.put("additionalRefernceID", (int) list[13]);
					// Colour is picked by the first matching word in the title, in the order SLA,
					// Survey, Reminder. A user-made title that contains one of these words
					// therefore takes that type's colour.
					if (list[2].toString().contains("SLA")) {
						eventObj.put("color", "#F65744");
					} else if (list[2].toString().contains("Survey")) {
						eventObj.put("color", "#03a9f4");
					} else if (list[2].toString().contains("Reminder")) {
						eventObj.put("color", "#b6a980");
					} else {
						eventObj.put("color", "#80b6b6");
					}
					calendarJsonArray.add(eventObj);
				}
				break;

			default:
				break;
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getCalendarEventsData " + ex.getMessage(), ex);
		}

		return calendarJsonArray;
	}

	/**
	 * Builds a CalendarModel for one event identified by the problemId and dataId request
	 * parameters. It fills the event fields, the ticket's request id and project, the display name
	 * of the grid field the data id belongs to, and the invitation settings stored in
	 * SdCalendarsEventsSynchData. When problemId is missing or 0, only an empty model is returned.
	 */
	@Transactional(readOnly = true)
	public CalendarModel calendarEventView(HttpSession session, HttpServletRequest request) {

		int problemId = 0;
		int userId = 0;
		int projectId = 0;
		CalendarModel modelObj = new CalendarModel();
		String closeCategory = "";
		String cancelStateId = "";
		int nDataId = 0;
		String strDataId = "";
		Map<Integer, String> requestIds = new HashMap<>();

		try {

			if (request.getParameter("problemId") != null) {
				problemId = Integer.parseInt(request.getParameter("problemId"));
			}
			if (request.getParameter("dataId") != null) {
				strDataId = request.getParameter("dataId");
			}
			// userId and projectId are read from the session but are not used by the queries
			// below.
			if (session.getAttribute("LOGGEDUSERID") != null) {
				userId = Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
			}
			if (session.getAttribute("SDPROJECTID1") != null) {
				projectId = (int) session.getAttribute("SDPROJECTID1");
			}

			if (problemId != 0 && problemId != 0) {
				modelObj.setProblemId(problemId);
				List<Object[]> getEventDetail = ticketOpertionsDao.getValuesFromHQLQuery(" SELECT ced.title,ced.description,ced.startDate,ced.dataId,ced.eventId,ced.isAllDay,ced.endDate "
						+ "FROM SdCalendarsEventsData ced WHERE ced.referenceId = ? and ced.dataId = ? ", new String[] { String.valueOf(problemId), strDataId });

				// If more than one event row matches the reference and data id, each row
				// overwrites the model, so the last row wins.
				for (Object[] obj : getEventDetail) {

					modelObj.setTitle(obj[0].toString());
					modelObj.setDescription(obj[1].toString());
					modelObj.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) obj[2]));
					modelObj.setDataId((int) obj[3]);
					modelObj.setEventId((int) obj[4]);
					modelObj.setIsAllDay(((Byte) obj[5]).byteValue());
					modelObj.setEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) obj[6]));

				}
				SdServiceReqMaster reqObj = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
				modelObj.setReference(reqObj.getRequestId());
				modelObj.setProjectId(reqObj.getSdProjectMaster().getProjectId());

				// dataId is kept as text for the positional HQL parameters and converted with
				// NumberUtils.toInt for the named query. A non-numeric value there becomes 0
				// instead of throwing.
				nDataId = NumberUtils.toInt(strDataId);

				// The display name is taken from the grid-control parent (sa1) of the field that
				// owns this data id; when nothing matches, the model keeps its own default.
				String getCalendarEventDisplayName = (String) ticketOpertionsDao
						.getUniqueValueFromHQLQuery(
								" SELECT DISTINCT sa1.fieldDisplayname FROM SdCalendarsEventsData ce, SdServicereqAdditionalparams ssa, SdAdditionalparams sa," + " SdAdditionalparams sa1 " 
										+ "WHERE ssa.dataId = ce.dataId and sa.fieldid = ssa.sdAdditionalparams.fieldid and sa.gridControlFieldId = sa1.fieldid " 
										+ "and ssa.dataId = ? and ssa.problemId = ? ",new String[] { strDataId, String.valueOf(problemId) });
				
				if(getCalendarEventDisplayName != null) {
					modelObj.setCalendarEventDisplayName(getCalendarEventDisplayName);
				}

				String synchDataQuery = "SELECT submitter,owner,approvalManager,cc,externalMail FROM SdCalendarsEventsSynchData WHERE problemId=:problemId and dataId=:dataId";
				String[] paramNames = { "problemId", "dataId" };
				Object[] values = { problemId, nDataId };

				List<Object[]> synchData = hibernateRepositoryOperations.findByNamedParam(synchDataQuery, paramNames, values);
				if (synchData != null && !synchData.isEmpty()) {
					// Any synch row marks the event as synchronised and copies the recipient
					// flags. With several rows the last one's values remain.
					for (Object[] oSynch : synchData) {
						modelObj.setIsSynched(1);
						modelObj.setSubmitter((int) oSynch[0]);
						modelObj.setOwner((int) oSynch[1]);
						modelObj.setApprovalManager((int) oSynch[2]);
						modelObj.setCcMail((int) oSynch[3]);
						modelObj.setExtMail((String) oSynch[4]);

					}
				}

				else {
					modelObj.setIsSynched(0);
					modelObj.setSubmitter(0);
					modelObj.setOwner(0);
					modelObj.setApprovalManager(0);
					modelObj.setCcMail(0);
					modelObj.setExtMail("");
				}
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in calendarEventView " + ex.getMessage(), ex);
		}

		return modelObj;
	}

	/**
	 * Returns fieldId to display name for the additional fields of one ticket that have
	 * macro_html_type 18 and that the user's roles can access. Field visibility follows the
	 * ticket's control-flow values: each joined alias of sd_additionalparams_details checks one
	 * category id against either 0 (any value) or the ticket's own value.
	 */
	@Transactional(readOnly = true)
	public Map<Integer, String> getCalendarEventAdditionaField(HttpSession session, HttpServletRequest request) {

		int problemId = 0;
		int userId = 0;

		Map<Integer, String> additionalFieldIds = new HashMap<>();

		try {

			if (request.getParameter("problemId") != null && !request.getParameter("problemId").equalsIgnoreCase("null")) {
				problemId = Integer.parseInt(request.getParameter("problemId"));
			}
			if (session.getAttribute("LOGGEDUSERID") != null) {
				userId = Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
			}
			// calproject sets the project used to load the user's roles. The loop below then
			// replaces projectId with the ticket's own project for the field query.
			int projectId = NumberUtils.toInt(request.getParameter("calproject"));
			int subcategory = 0;
			int serviceId = 0;
			int DF1 = 0;
			int DF2 = 0;
			int DF3 = 0;
			int currentStatus = 0;

			// getUserRoles returns a comma-separated string; it is split and passed on as a list
			// of role id strings.
			String[] accessIdArray = ticketOpertionsDao.getUserRoles(userId, projectId).split(",");
			List listOfAccessIds = new ArrayList<>(Arrays.asList(accessIdArray));

			List<Object[]> getProblemList = ticketOpertionsDao.getValuesFromHQLQuery(" SELECT rm.sdProjectMaster.projectId, rm.subCategory, rm.derivedField1, rm.derivedField2, rm.derivedField3, rm.currentStatus, rm.sdService.serviceId FROM SdServiceReqMaster rm WHERE  rm.problemId = ? ", new String[] { String.valueOf(problemId) });
			for (Object[] obj : getProblemList) {
				projectId = (int) obj[0];
				subcategory = (int) obj[1];
				DF1 = (int) obj[2];
				DF2 = (int) obj[3];
				DF3 = (int) obj[4];
				currentStatus = (int) obj[5];
				serviceId = (int) obj[6];

				StringBuilder builder = new StringBuilder();
				builder.append(" SELECT r.FIELDID,sdad.field_displayname FROM sd_additionalparams_details r,sd_additionalparams_details su,sd_additionalparams sdad,macromaster mm ,sd_additionalparams_details st,sd_additionalparams_details df1,sd_additionalparams_details df2,sd_additionalparams_details df3  ");
	            builder.append(" where r.FIELDID = su.FIELDID and r.FIELDID = st.FIELDID and st.FIELDID = su.FIELDID and su.FIELDID = df1.FIELDID and df1.FIELDID = df2.FIELDID and df2.FIELDID = df3.FIELDID  ");
	            builder.append(" and r.FIELDID in (SELECT FIELDID FROM sd_additionalparams where Status=0 and GridControlFieldID=0 and ProjectID = ? ) ");
	            builder.append(" and r.CONTROLFLOW_CATEGORYID =1 and ( r.CONTROLFLOW_CATEGORY_VALUE=0 OR r.CONTROLFLOW_CATEGORY_VALUE = ? ) ");
	            builder.append(" and st.CONTROLFLOW_CATEGORYID =3 and (st.CONTROLFLOW_CATEGORY_VALUE=0 OR st.CONTROLFLOW_CATEGORY_VALUE = ? ) ");
	            builder.append(" and df1.CONTROLFLOW_CATEGORYID=4 and (df1.CONTROLFLOW_CATEGORY_VALUE=0 OR df1.CONTROLFLOW_CATEGORY_VALUE = ? ) ");
	            builder.append(" and df2.CONTROLFLOW_CATEGORYID=5 and (df2.CONTROLFLOW_CATEGORY_VALUE=0 OR df2.CONTROLFLOW_CATEGORY_VALUE = ? ) ");
	            builder.append(" and df3.CONTROLFLOW_CATEGORYID=6 and (df3.CONTROLFLOW_CATEGORY_VALUE=0 OR df3.CONTROLFLOW_CATEGORY_VALUE = ? ) ");
	            builder.append(" and su.CONTROLFLOW_CATEGORYID =2 and (su.CONTROLFLOW_CATEGORY_VALUE=0 OR su.CONTROLFLOW_CATEGORY_VALUE = ? ) and sdad.fieldid=r.fieldid and sdad.macroid=mm.macroid and mm.macro_html_type=18 "
	            		+ "and sdad.projectid = ? and sdad.status=0 order by r.FIELDID ");

				// The bind order must match the placeholders. The first is the project in the
				// subquery. Then come the service id for category 1, current status for category
				// 3, DF1, DF2 and DF3 for categories 4 to 6, and subcategory for category 2. The
				// project id comes last for sdad.
				List<Object[]> getAdditionalFieldsList = ticketOpertionsDao.getValuesFromSQLQuery(builder.toString() , 
						new String[] { String.valueOf(projectId), String.valueOf(serviceId), String.valueOf(currentStatus), String.valueOf(DF1), String.valueOf(DF2), String.valueOf(DF3), String.valueOf(subcategory) ,String.valueOf(projectId)});
				
				for (Object[] obj1 : getAdditionalFieldsList) {
					// checkIsFieldIdIsAccessible filters the field by role and status. The
					// returned ids become the map keys, so a field id seen twice keeps its last
					// display name.
					List accessibleFieldId = ticketPersistOperationsDao.checkIsFieldIdIsAccessible((int) obj1[0], listOfAccessIds, currentStatus);
					for (Object obj2 : accessibleFieldId) {
						additionalFieldIds.put((int) obj2, obj1[1].toString());
					}
				}

			}
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getCalendarEventAdditionaField " + ex.getMessage(), ex);
		}
		return additionalFieldIds;
	}

	/**
	 * Creates a user event on a ticket and stores its values as four additional-param rows.
	 * tempDataId links the event to those rows: it is the ticket's most recent non-zero data id
	 * plus 1, or the requested dataId plus 1 when none exist. For example, a latest data id of 7
	 * gives 8. The result model is filled only when the event and the last param insert both
	 * report success. It is otherwise empty.
	 */
	@Transactional
	public CalendarModel createCalendarEvent(HttpSession session, HttpServletRequest request) {

		CalendarModel calendarModel = new CalendarModel();
		try {
			
			String telantName = (String) session.getAttribute("TELANTNAME");
			int projectId = NumberUtils.toInt(request.getParameter("calproject"));
			// requestId and dataId must be numeric, and a missing or bad value throws
			// NumberFormatException. That exception is caught and logged, and an empty model is
			// returned. calproject uses NumberUtils.toInt and falls back to 0.
			int problemId = Integer.parseInt(request.getParameter("requestId"));
			int dataID = Integer.parseInt(request.getParameter("dataId"));
			int userId = SapUtil.getLoggedinUserId(session);
			String dataID1 = String.valueOf(dataID);
			int tempDataId = 1;

			String title = request.getParameter("title");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			String desc = request.getParameter("description");
			int synchExtCalCheck = 0;
			if(request.getParameter("synchExtCalCheck") != null) {
				synchExtCalCheck = NumberUtils.toInt(request.getParameter("synchExtCalCheck"), 0);
			}		

			String requestId = "";
			SdServiceReqMaster reqObj = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			requestId = reqObj.getRequestId();

			// Next data id for the additional params of the new event
			List getDataId = ticketOpertionsDao.getListFromHqlQuery(" SELECT sa.dataId FROM SdServicereqAdditionalparams sa WHERE sa.problemId = ? and sa.dataId <> 0 ORDER BY sa.paramId DESC " , new String[] { String.valueOf(problemId) });
			if (getDataId != null && !getDataId.isEmpty()) {

				dataID1 = getDataId.get(0).toString();
				tempDataId = Integer.parseInt(dataID1);
				tempDataId++;
			}
			else {
				tempDataId = Integer.parseInt(dataID1) + 1;
			}
			
			// The incremented dataID is passed as the third argument of the four saves (dataID,
			// +1, +2, +3). The order of values is start, end, title, description, the same order
			// in which storeCalendarEventAdditionalParamInfo reads a group of four.
			dataID = dataID + 1;

			// The new event is not all-day (byte 0). Dates are parsed as yyyy-MM-dd HH:mm, so a
			// start or end without a time is stored as null.
			int eventId = ticketPersistOperationsDao.saveCalendarEventData(4, title, convertStringToDate(startDate), convertStringToDate(endDate), "", "", "",(byte) 0, "", (byte) 0, String.valueOf(problemId), desc, tempDataId, userId);
			int insertStatus = ticketPersistOperationsDao.saveServicereqAdditionalParams(problemId, startDate, dataID, projectId , tempDataId);
			insertStatus = ticketPersistOperationsDao.saveServicereqAdditionalParams(problemId, endDate, dataID + 1, projectId , tempDataId);
			insertStatus = ticketPersistOperationsDao.saveServicereqAdditionalParams(problemId, title, dataID + 2,  projectId , tempDataId);
			insertStatus = ticketPersistOperationsDao.saveServicereqAdditionalParams(problemId, desc, dataID + 3,  projectId , tempDataId);

			if (insertStatus > 0 && eventId != 0) {
				calendarModel.setEventId(eventId);
				calendarModel.setCalendarId(4);
				calendarModel.setTitle(title + "[" + requestId + "]");
				calendarModel.setStartDate(startDate);
				calendarModel.setEndDate(endDate);
				calendarModel.setLocation("");
				calendarModel.setNotes("");
				calendarModel.setUrl("");
				calendarModel.setIsAllDay(0);
				calendarModel.setReminder("");
				calendarModel.setProblemId(problemId);
				calendarModel.setDescription(desc);
				calendarModel.setAdditionalFieldId(0);
				calendarModel.setDataId(tempDataId);
				calendarModel.setProjectId(projectId);
				calendarModel.setReference(requestId);
				// setting color for different calendar events
				if(calendarModel.getTitle().contains("SLA")) {
					calendarModel.setColor("#F65744");
				} else if(calendarModel.getTitle().contains("Survey")) {
					calendarModel.setColor("#03a9f4");
				} else if(calendarModel.getTitle().contains("Reminder")) {
					calendarModel.setColor("#b6a980");
				} else {
					calendarModel.setColor("#80b6b6");
				}
			}

			// With synchExtCalCheck 1, the chosen recipient flags are stored for this ticket and
			// data id, and an invitation with sequence 0 (new event) is queued. The external
			// address list is kept only when others is 1.
			if (synchExtCalCheck == 1) {
		
				int submitter = NumberUtils.toInt(request.getParameter("submitter"));
				int owner = NumberUtils.toInt(request.getParameter("owner"));
				int appManager = NumberUtils.toInt(request.getParameter("appManager"));
				int cc = NumberUtils.toInt(request.getParameter("ccMail"));
				int others = NumberUtils.toInt(request.getParameter("others"));
				String extMail = "";
				if (others == 1) {
					if (request.getParameter("extEmail") != null) {
						extMail = request.getParameter("extEmail");
					}
				}
				// The start and end are reshaped to a compact form: a space becomes T and dashes
				// and colons are removed, so yyyy-MM-dd HH:mm becomes yyyyMMddTHHmm. The values
				// are only printed.
				String calStartDate = startDate.replace(" ", "T").replaceAll("-", "").replaceAll(":", "");
				String calEndDate = endDate.replace(" ", "T").replaceAll("-", "").replaceAll(":", "");
				System.out.println("calStartDate:"+calStartDate+"   calEndDate:"+calEndDate);
				SdCalendarsEventsSynchData synchdata = new SdCalendarsEventsSynchData(submitter, owner, appManager, cc, extMail, problemId, tempDataId);
				sessionFactory.getCurrentSession().save(synchdata);
		    	sendMeetingRequest(submitter, owner, appManager, cc, others, extMail, problemId, tempDataId, userId, 0, title, telantName);
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in createCalendarEvent " + ex.getMessage(), ex);
		}
		return calendarModel;
	}

	/**
	 * Updates an event and its four additional-param values in one transaction. It then replaces
	 * the event's synch row, which is deleted every time and recreated with an update invitation
	 * (sequence 1) only when synchExtCalCheck is 1. The declared ParseException is never thrown
	 * from this body, since the date parsing goes through convertStringToDate.
	 */
	@Transactional
	public CalendarModel updateCalendarEvent(HttpSession session , HttpServletRequest request) throws ParseException {

		CalendarModel calendarModel = new CalendarModel();
		try {
			
			int projectId = NumberUtils.toInt(request.getParameter("calproject"));
		    String telantName = (String) session.getAttribute("TELANTNAME");
			int problemId = Integer.parseInt(request.getParameter("problemId"));
			int userId = SapUtil.getLoggedinUserId(session);

			String dataID = request.getParameter("dataId");
			String title = request.getParameter("title");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			String desc = request.getParameter("description");
			// eventId and isAllDay are required numeric parameters; a missing value stops the
			// update through the caught NumberFormatException before anything is written.
			int eventId = Integer.parseInt(request.getParameter("eventId"));
			int isAllDay = Integer.parseInt(request.getParameter("isAllDay"));
			int synchExtCalCheck = 0;
			if(request.getParameter("synchExtCalCheck") != null) {
				synchExtCalCheck = NumberUtils.toInt(request.getParameter("synchExtCalCheck"), 0);
			}
			
			String requestId = "";
			String dataID1 = "";
			int tempDataId = 0;

			// Event without data id: take the next data id of the ticket
			if (dataID.equals("0")) {
				Object result = ticketOpertionsDao.getUniqueValueFromHQLQuery(" SELECT sra.dataId FROM SdServicereqAdditionalparams sra WHERE sra.problemId = ? and sra.dataId <> 0 ORDER BY sra.paramId DESC ", new String[] { String.valueOf(problemId) });
				if(result != null) {
					int getDataId = (int) result ;
					if (getDataId != 0) {
						tempDataId = getDataId;
						tempDataId++;
					}
				}	
			}
			
			SdServiceReqMaster reqObj = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			requestId = reqObj.getRequestId();

			// The displayed title carries " [requestId]"-style text, which is removed here so the
			// stored title does not accumulate the request id on each edit.
			if (title.contains("[" + requestId + "]"))
				title = title.replace("[" + requestId + "]", "");

			dataID = dataID.replace("'", "");
			if (tempDataId != 0) {
				dataID = dataID + tempDataId;
			}
			int insertStatus = ticketPersistOperationsDao.updateCalendarEventData(problemId, Integer.valueOf(dataID), title, convertStringToDate(startDate), convertStringToDate(endDate), desc, projectId, eventId);
			// The last argument picks which of the four values is rewritten: 4 description, 3
			// title, 2 end, 1 start. Only the status of the last call, for the start value, is
			// tested below.
			int updateStatus = ticketPersistOperationsDao.updateSdservicereqAdditionalparamsdata(desc, problemId, dataID, 4);
			updateStatus = ticketPersistOperationsDao.updateSdservicereqAdditionalparamsdata(title, problemId, dataID, 3);
			updateStatus = ticketPersistOperationsDao.updateSdservicereqAdditionalparamsdata(endDate, problemId, dataID, 2);
			updateStatus = ticketPersistOperationsDao.updateSdservicereqAdditionalparamsdata(startDate, problemId, dataID, 1);

			if (insertStatus > 0 && updateStatus > 0) {
				// Location, notes, url, reminder and data id are taken from the stored event row,
				// because the request does not send them.
				SdCalendarsEventsData obj = (SdCalendarsEventsData) sessionFactory.getCurrentSession().get(SdCalendarsEventsData.class, eventId);

				calendarModel.setEventId(eventId);
				calendarModel.setCalendarId(obj.getCalendarId());
				calendarModel.setTitle(title + "[" + requestId + "]");
				calendarModel.setStartDate(startDate);
				calendarModel.setEndDate(endDate);
				calendarModel.setLocation(obj.getLocation());
				calendarModel.setNotes(obj.getNotes());
				calendarModel.setUrl(obj.getUrl());
				calendarModel.setIsAllDay(isAllDay);
				calendarModel.setReminder(obj.getReminder());
				calendarModel.setProblemId(problemId);
				calendarModel.setDescription(desc);
				calendarModel.setAdditionalFieldId(obj.getAdditionalFieldId());
				calendarModel.setDataId(obj.getDataId());
				calendarModel.setProjectId(projectId);
				calendarModel.setReference(requestId);

				if(calendarModel.getTitle().contains("SLA")) {
					calendarModel.setColor("#F65744");
				} else if(calendarModel.getTitle().contains("Survey")) {
					calendarModel.setColor("#03a9f4");
				} else if(calendarModel.getTitle().contains("Reminder")) {
					calendarModel.setColor("#b6a980");
				} else {
					calendarModel.setColor("#80b6b6");
				}
			}

			int submitter = NumberUtils.toInt(request.getParameter("submitter"));
			int owner = NumberUtils.toInt(request.getParameter("owner"));
			int appManager = NumberUtils.toInt(request.getParameter("appManager"));
			int cc = NumberUtils.toInt(request.getParameter("ccMail"));
			int others = NumberUtils.toInt(request.getParameter("others"));
			String extMail = "";
			if (others == 1) {
				if(request.getParameter("extEmail") != null) {
					extMail = request.getParameter("extEmail");
				}
			}
			String calStartDate = startDate.replace(" ", "T").replaceAll("-", "").replaceAll(":", "");
			String calEndDate = endDate.replace(" ", "T").replaceAll("-", "").replaceAll(":", "");
			System.out.println("calStartDate:"+calStartDate+"   calEndDate:"+calEndDate);
		    
			// The old synch row is always removed, so turning synchronisation off on an update
			// leaves the event with no recipients stored.
			ticketOpertionsDao.deleteSdCalendarsEventsSynchData(problemId, NumberUtils.toInt(dataID));
		    if (synchExtCalCheck == 1) {
				SdCalendarsEventsSynchData synchdata = new SdCalendarsEventsSynchData(submitter, owner, appManager, cc, extMail, problemId, NumberUtils.toInt(dataID));
				sessionFactory.getCurrentSession().save(synchdata);
				sendMeetingRequest(submitter, owner, appManager, cc, others, extMail, problemId, NumberUtils.toInt(dataID), userId, 1, title, telantName);
			} 

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in updateCalendarEvent " + ex.getMessage(), ex);
		}

		return calendarModel;
	}

	/**
	 * Deletes one event, its synch rows and its additional-param rows, and returns "success" only
	 * when both the event row and the param rows were actually deleted. Cancellation notices
	 * (sequence 2) are queued from the synch details before the synch rows are deleted, because
	 * getCalendarSynchDetails joins the event to its synch row and finds nothing once either is
	 * gone.
	 */
	@Transactional
	public String deleteCalendarEvent(HttpSession session , HttpServletRequest request) {
		String msg = "fail";
		int problemId = 0;
		int eventId = 0;
		int dataId = 0;
		try {

			if (request.getParameter("problemId") != null) {
				problemId = Integer.parseInt(request.getParameter("problemId"));
			}
			if (request.getParameter("eventId") != null) {
				eventId = Integer.parseInt(request.getParameter("eventId"));
			}
			if (request.getParameter("dataId") != null) {
				dataId = Integer.parseInt(request.getParameter("dataId"));
			}
			int deleteStatus1 = 0;
			int deleteStatus2 = 0;
			String telantName = (String) session.getAttribute("TELANTNAME");
			List calendarDetails = getCalendarSynchDetails(problemId, dataId);
			if (calendarDetails != null && !calendarDetails.isEmpty()) {
			    List<Object[]> calendarDetailsList = calendarDetails;
			    for(Object[] calendar : calendarDetailsList) {
			    	// A non-empty external mail list turns on the others flag so those addresses
			    	// receive the cancellation as well. The organiser is the event's stored userId
			    	// (index 6) and the title comes from index 5.
			    	String extMail = (String)calendar[4];
			    	int others = 0;
			    	if(!extMail.equals("")) {
			    		others=1;
			    	}
			    	sendMeetingRequest((int)calendar[0], (int)calendar[1], (int)calendar[2], (int)calendar[3], others, extMail, problemId, dataId, (int)calendar[6], 2, (String)calendar[5], telantName);
			    }
			    ticketOpertionsDao.updateDeleteTransaction(" DELETE FROM SdCalendarsEventsSynchData sds WHERE sds.problemId = ? and sds.dataId = ? "
			    		,new String[] { String.valueOf(problemId),String.valueOf(dataId) });
			}
			deleteStatus1 = ticketOpertionsDao.updateDeleteTransaction(" DELETE FROM SdCalendarsEventsData sdc WHERE sdc.eventId = ? ", new String[] { String.valueOf(eventId) });
			deleteStatus2 = ticketOpertionsDao.updateDeleteTransaction(" DELETE FROM SdServicereqAdditionalparams sds WHERE sds.problemId = ? and sds.dataId = ? ", new String[] { String.valueOf(problemId), String.valueOf(dataId) });

			if (deleteStatus1 > 0 && deleteStatus2 > 0) {
				msg = "success";
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in deleteCalendarEvent " + ex.getMessage(), ex);
		}
		return msg;
	}
	
	/**
	 * Returns rows of submitter, owner, approval manager and cc flags, external mail, event title
	 * and event user id for an event and its synch row. The result is an empty list when nothing
	 * matches, or null when the repository returns null. problemId is bound as text because
	 * referenceId holds the problem id as a String, while dataId is bound as a number.
	 */
	public List getCalendarSynchDetails(int problemId, int dataId) {
		
		List calendarDetailsList = null;
		try {
			calendarDetailsList = new ArrayList<>();
			String query = "SELECT synch.submitter,synch.owner,synch.approvalManager,synch.cc,synch.externalMail,cal.title,cal.userId FROM SdCalendarsEventsData cal,SdCalendarsEventsSynchData synch WHERE cal.referenceId=synch.problemId and cal.dataId=synch.dataId and cal.referenceId=:problemId and cal.dataId=:dataId";
			String[] paramNames = {"problemId", "dataId"};
			Object[] values = {String.valueOf(problemId), dataId};
			calendarDetailsList = hibernateRepositoryOperations.findByNamedParam(query, paramNames, values);
		
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getCalendarSynchDetails " + ex.getMessage(), ex);
		}
		return calendarDetailsList;
	}

	/**
	 * Builds the request-id choices for a search in one project. It uses the project's end-state
	 * categories and cancel state so that getListOfProblemIdAndRequestId can exclude closed and
	 * cancelled tickets. Key -1 holds a "-- choose --" entry added only when some tickets match.
	 * The result is a HashMap, so iteration order is not the insert order.
	 */
	@Transactional(readOnly = true)
	public Map getRequestIdBasedOnSearch(HttpSession session, String searchText, I18n i18n, int projectId) {

		int userId = 0;
		String closeCategory = "";
		String cancelStateId = "";
		Map requestIds = new HashMap<>();
		try {

			if (session.getAttribute("LOGGEDUSERID") != null) {
				userId = Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
			}
			if (SapUtil.getSdSettingValue("SERVICEDESK_END_STATE_CATEGORYID", 0, projectId, sessionFactory) != null) {
				closeCategory = SapUtil.getSdSettingValue("SERVICEDESK_END_STATE_CATEGORYID", 0, projectId, sessionFactory);
			}
			if (SapUtil.getSdSettingValue("SERVICEDESK_CANCEL_STATEID", 0, projectId, sessionFactory) != null) {
				cancelStateId = SapUtil.getSdSettingValue("SERVICEDESK_CANCEL_STATEID", 0, projectId, sessionFactory);
			}

			// An empty setting gives an array with one empty string, which is still passed on as a
			// one-element list.
			String[] closeCategoryArray = closeCategory.split(",");

			List<Object[]> getProblemRequestIdList = ticketPersistOperationsDao.getListOfProblemIdAndRequestId(userId, new ArrayList<String>(Arrays.asList(closeCategoryArray)), projectId, cancelStateId, searchText);

			if (getProblemRequestIdList != null && getProblemRequestIdList.size() > 0) {
				requestIds.put(-1, i18n.tr("-- choose --"));
			}
			for (Object[] obj : getProblemRequestIdList) {
				requestIds.put((int) obj[0], i18n.tr(obj[1].toString()));
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getRequestIdBasedOnSearch " + ex.getMessage(), ex);
		}
		return requestIds;
	}

	/**
	 * Maps every asset id to its asset number passed through i18n.tr. The LinkedHashMap keeps the
	 * order in which the query returns rows. A caught exception after creation returns the entries
	 * added so far.
	 */
	@Transactional(readOnly = true)
	public Map<Integer, String> getAssetList(I18n i18n) {

		Map<Integer, String> assetMap = null;
		try {

			assetMap = new LinkedHashMap<>();

			String query = "Select AssetID,AssetNumber FROM assetmaster";
			List<Object[]> assetArray = ticketOpertionsDao.getValuesFromSQLQuery(query, new String[] {});

			for (Object[] obj : assetArray) {
				assetMap.put((Integer) obj[0], i18n.tr((String) obj[1]));
			}
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getAssetList " + ex.getMessage(), ex);
		}

		return assetMap;
	}

	/**
	 * Like getCalendarEventsData, but each event must pass two checks. Its calendar type checkbox
	 * (sla, survey, reminder, cal) must be 1. For non-survey events, isCalendarEventMatched must
	 * also accept the ticket for the chosen projects, locations, departments and CIs. Start and
	 * end here include seconds, and a midnight end is not moved to 23:59.
	 */
	@Transactional(readOnly = true)
	public JSONArray getCalendarEventsByFilterData(HttpSession session, HttpServletRequest request) {

		JSONArray calendarJsonArray = new JSONArray();
		JSONObject eventObj = null;
		try {

			String requestId = "";
			String allDay = "true";
			int projectId = 0;
			int userId = SapUtil.getLoggedinUserId(session);
			List<Integer> projectList = new ArrayList<Integer>();
			List<Integer> locationList = new ArrayList<Integer>();
			List<Integer> deptList = new ArrayList<Integer>();
			List<Integer> ciList = new ArrayList<Integer>();

			String projectIds = "0";
			if (request.getParameter("projectFilter") != null) {
				projectIds = request.getParameter("projectFilter");

				// Project ids are always split when the parameter is present. Non-numeric entries
				// become 0 through NumberUtils.toInt and, unlike the other filters, are not
				// treated as "no filter".
				String[] projIdArray = projectIds.split(",");
				for (String strProjectId : projIdArray) {
					projectList.add(NumberUtils.toInt(strProjectId));
				}
			}

			String locationIds = "0";
			if (request.getParameter("filterLocation") != null) {
				locationIds = request.getParameter("filterLocation");
				// "null" or "0" leaves the location list empty. A list that contains 0 anywhere is
				// also emptied. For example, "3,0,5" yields an empty list, and the lists below
				// follow the same rule.
				if (!locationIds.equals("null") && !locationIds.equals("0")) {
					String[] locationIdArray = locationIds.split(",");
					for (String strLocationId : locationIdArray) {
						locationList.add(NumberUtils.toInt(strLocationId));
					}
					if (locationList.contains(0)) {
						locationList.clear();
					}
				}
			}

			String deptIds = "0";
			if (request.getParameter("filterDept") != null) {
				deptIds = request.getParameter("filterDept");
				if (!deptIds.equals("null") && !deptIds.equals("0")) {
					String[] deptIdArray = deptIds.split(",");
					for (String strDeptId : deptIdArray) {
						deptList.add(NumberUtils.toInt(strDeptId));
					}
					if (deptList.contains(0)) {
						deptList.clear();
					}
				}
			}

			String CIs = "0";
			if (request.getParameter("filterCI") != null) {
				CIs = request.getParameter("filterCI");
				if (!CIs.equals("null") && !CIs.equals("0")) {
					String[] ciArray = CIs.split(",");
					for (String strCIId : ciArray) {
						ciList.add(NumberUtils.toInt(strCIId));
					}
					if (ciList.contains(0)) {
						ciList.clear();
					}
				}
			}

			int slaEvent = NumberUtils.toInt(request.getParameter("sla"));
			int surveyEvent = NumberUtils.toInt(request.getParameter("survey"));
			int reminderEvent = NumberUtils.toInt(request.getParameter("reminder"));
			int calEvent = NumberUtils.toInt(request.getParameter("cal"));

			List<Object[]> eventList = ticketOpertionsDao.getValuesFromHQLQuery(" SELECT ce.eventId,ce.calendarId,ce.title,ce.startDate,ce.endDate,ce.location,ce.notes,ce.url,"
					+ "ce.isAllDay,ce.reminder,ce.referenceId,ce.description,ce.additionalFieldId,ce.dataId FROM SdCalendarsEventsData ce WHERE userId=?", new String[] { String.valueOf(userId) });

			for (Object[] list : eventList) {

				String problemId = (String) list[10];
				String title = (String) list[2];
				// calendarId is the event type here: 1 survey, 2 SLA, 3 reminder, 4 calendar
				// event. A type whose checkbox value is not exactly 1 is excluded.
				int eventType = (int) list[1];
				int isEventEnabled = 0;

				if (eventType == 1 && surveyEvent == 1) {
					isEventEnabled = 1;
				} else if (eventType == 2 && slaEvent == 1) {
					isEventEnabled = 1;
				} else if (eventType == 3 && reminderEvent == 1) {
					isEventEnabled = 1;
				} else if (eventType == 4 && calEvent == 1) {
					isEventEnabled = 1;
				}

				int isFilterSelected = 1;

				if (isEventEnabled == 1) {

					// Survey events have no ticket to match against the filters, so they keep
					// isFilterSelected at 1 and pass whenever the survey checkbox is on.
					if (!title.startsWith("Survey [")) {
						isFilterSelected = ticketOpertionsDao.isCalendarEventMatched(projectList, locationList, deptList, ciList, NumberUtils.toInt(problemId));
					}

					if (isFilterSelected == 0) {
						isEventEnabled = 0;
					}
				}

				if (isEventEnabled == 1) {
					eventObj = new JSONObject();
					eventObj.put("id", (int) list[0]);
					eventObj.put("cid", (int) list[1]);
					eventObj.put("title", (String) list[2].toString());
					eventObj.put("start", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) list[3]));
					eventObj.put("end", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) list[4]));
					eventObj.put("loc", (String) list[5].toString());
					eventObj.put("notes", (String) list[6].toString());
					eventObj.put("url", (String) list[7].toString());
					if (((Byte) list[8]).byteValue() == 1) {
						allDay = "true";
					} else {
						allDay = "false";
					}
					eventObj.put("allDays", allDay);
					eventObj.put("rem", (String) list[9].toString());
					eventObj.put("problemId", (String) list[10].toString());
					eventObj.put("desc", (String) list[11].toString());
					eventObj.put("additionalField", (int) list[12]);
					eventObj.put("additionalRefernceID", (int) list[13]);

					if (!list[2].toString().contains("Survey")) {
						SdServiceReqMaster reqObj = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, Integer.parseInt(list[10].toString()));
						requestId = reqObj.getRequestId();
						projectId = reqObj.getSdProjectMaster().getProjectId();
					}

					eventObj.put("requestId", requestId);
					eventObj.put("projectId", projectId);
					eventObj.put("additionalRefernceID", (int) list[13]);
					if (list[2].toString().contains("SLA")) {
						eventObj.put("color", "#F65744");
					} else if (list[2].toString().contains("Survey")) {
						eventObj.put("color", "#03a9f4");
					} else if (list[2].toString().contains("Reminder")) {
						eventObj.put("color", "#b6a980");
					} else {
						eventObj.put("color", "#80b6b6");
					}
					calendarJsonArray.add(eventObj);
				}
			}

		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getCalendarEventsData " + ex.getMessage(), ex);
		}

		return calendarJsonArray;
	}
	
	/**
	 * Returns a conflict message for each other calendar-4 event on a ticket with the same
	 * non-zero asset number whose time range overlaps the given start and end. calEventId excludes
	 * the event being edited; callers creating an event can pass an id that matches no row. The
	 * ParseException from bad date text is declared and propagates to the caller, because the
	 * catch block does not include it.
	 */
	@Transactional(readOnly = true)
	public JSONArray getCollisionList(String startDate, String endDate, int problemId, int calEventId, HttpSession session) throws ParseException{
		
		JSONArray collisionJsonArray = new JSONArray();
		try {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate1 = dateFormat.parse(startDate);
			Date endDate1 = dateFormat.parse(endDate);
		    
			SdServiceReqMaster sdReq = ticketOpertionsDao.getSdServiceReqMaster(problemId);
			// sdReq must exist; a missing ticket leads to the NullPointerException branch and an
			// empty result.
			int nAssetNumber = sdReq.getAssetNumber();
			
			int loggedUserID = SapUtil.getLoggedinUserId(session);
			I18n i18n = SapUtil.getI18nFromSession(session);
			String userTimeZone = (String) session.getAttribute("USER_TIMEZONE");
		    
	    	String query2 = "SELECT  scal.startDate,scal.endDate,um.fullName,scal.title, sp.projectName FROM SdServiceReqMaster sreq,SdCalendarsEventsData scal,UserMgmtMaster um, SdProjectMaster sp WHERE"
	    			+ " scal.calendarId=4 and scal.referenceId=sreq.problemId "
	    			+ "and sp.projectId = sreq.sdProjectMaster.projectId and sreq.assetNumber=:assetNumber and sreq.assetNumber<>0 and um.userDetails.userId=scal.userId and scal.eventId<>:eventId";
 
	    	String[] paramNames = { "assetNumber","eventId" };
			Object[] values = { nAssetNumber,calEventId};
	    	List<Object[]> calEventlist = hibernateRepositoryOperations.findByNamedParam(query2, paramNames, values);
	    	calEventlist.forEach((obj) ->{
	    		
	    		Date startDate2 = (Date) obj[0];
	    		Date endDate2 = (Date) obj[1];

				// Overlap means start1 <= end2 and start2 <= end1, both inclusive. For example, a
				// new event from 10:00 to 11:00 and an existing one from 11:00 to 12:00 touch at
				// 11:00 and are reported as a collision.
				if((startDate1.compareTo(endDate2) < 0 || startDate1.compareTo(endDate2) ==0) &&
					(startDate2.compareTo(endDate1) < 0 || startDate2.compareTo(endDate1) == 0)) {
					
					JSONObject eventObj = new JSONObject();
					// Conflict times are converted to the session user's time zone and then to
					// that user's date-time format before they go into the message.
					String collisionStartDate = SapUtil.getFormatedTimeZoneDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(startDate2), userTimeZone);
					String collisionEndDate = SapUtil.getFormatedTimeZoneDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(endDate2), userTimeZone);
					String userFormatStartTime = ticketOpertionsDao.userDateTimeFormat(collisionStartDate, loggedUserID, 1, i18n);
					String userFormatEndTime = ticketOpertionsDao.userDateTimeFormat(collisionEndDate, loggedUserID, 1, i18n);
					// The message reads "<project> : <creator> created an event - <title> :
					// <start> to <end>".
					String conflictMessage = (String) obj[4]+" : "+(String)obj[2]+" created an event - "+(String)obj[3]+" : "+userFormatStartTime+ " to "+userFormatEndTime;
					eventObj.put("conflictMessage", conflictMessage); 
					System.out.println("conflictMessage: " + conflictMessage);
					collisionJsonArray.add(eventObj);
				}
	    		
	    	});
	    	
	    	
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getCollisionList " + ex.getMessage(), ex);
	    }
		return collisionJsonArray;
		
	}

	/**
	 * Queues one calendar mail for a ticket event when at least one recipient is selected. It adds
	 * each address only once, in the order submitter, owner, approval manager, ticket cc list,
	 * external list. The sequence argument picks the action text: 0 new, 1 updated, 2 cancelled.
	 * sequence + 1 is stored with the notification. The organiser address comes from userId.
	 */
	public void sendMeetingRequest(int submitter, int owner, int appManager, int cc, int others, String extMail, int problemId, int tempDataId, int userId, int sequence, String eventTitle, String telantName) {
		
		try {
			SdServiceReqMaster sdRequest = ticketOpertionsDao.getSdServiceReqMaster(problemId);
			if(sdRequest != null) {
				ArrayList<String> emailList = new ArrayList<String>();
				if(submitter == 1) {
					UserMgmtMaster userMgmt = ticketOpertionsDao.getUsermgmtMasterInstance(String.valueOf(sdRequest.getSubmittedBy()));
					if(!emailList.contains(userMgmt.getEmailAddress())) {
						emailList.add(userMgmt.getEmailAddress());
					}
				}
				// Owner and approval manager are skipped when the ticket holds 0 for them; the
				// submitter is looked up whenever its flag is 1.
				if(owner == 1 && sdRequest.getOwner()!= 0) {
					UserMgmtMaster userMgmt = ticketOpertionsDao.getUsermgmtMasterInstance(String.valueOf(sdRequest.getOwner()));
					if(!emailList.contains(userMgmt.getEmailAddress())) {
						emailList.add(userMgmt.getEmailAddress());
					}
				}
				if(appManager == 1 && sdRequest.getApprovalManager()!= 0) {
					UserMgmtMaster userMgmt = ticketOpertionsDao.getUsermgmtMasterInstance(String.valueOf(sdRequest.getApprovalManager()));
					if(!emailList.contains(userMgmt.getEmailAddress())) {
						emailList.add(userMgmt.getEmailAddress());
					}
				}
				if(cc == 1 && !sdRequest.getCcMailId().equals("")) {
					// Cc and external lists are comma-separated and each entry is taken as
					// written, so an address with surrounding spaces is kept as a separate entry.
					String[] ccmailArray = sdRequest.getCcMailId().split(",");
					for(String ccmailId : ccmailArray) {
						if(!emailList.contains(ccmailId)) {
							emailList.add(ccmailId);
						}
					}
				}
				if(others == 1 && !extMail.equals("")) {
					String[] extmailArray = extMail.split(",");
					for(String extmailId : extmailArray) {
						if(!emailList.contains(extmailId)) {
							emailList.add(extmailId);
						}
					}
				}
		
				if(!emailList.isEmpty()) {
					UserMgmtMaster userMgmt = ticketOpertionsDao.getUsermgmtMasterInstance(String.valueOf(userId));
					String organizerMailId = userMgmt.getEmailAddress();
					// The subject comes from the servlet context for this telantName. Each
					// placeholder found is replaced with a bracketed value. For example, {Action}
					// with sequence 2 becomes "[Action : Event Cancelled]". A missing template
					// leads to the caught NullPointerException, and no mail is queued.
					String subject = (String) application.getAttribute(telantName +"_DEFAULT_CALENDAR_MAIL_SUBJECTLINE");
					String requestId = sdRequest.getRequestId();
					String action = "New Event Invitation";
					if(sequence == 1) {
						action = "Event Updated";
					} else if(sequence == 2) {
						action = "Event Cancelled";
					}
					
					if(subject.contains("{Request ID}")) {
						subject = subject.replace("{Request ID}", "[Record ID : "+requestId+"]");
					}
					if(subject.contains("{Action}")) {
						subject = subject.replace("{Action}", "[Action : "+action+"]");
					}
					if(subject.contains("{Title}")) {
						subject = subject.replace("{Title}", "[Event Title : "+eventTitle+"]");
					}
					   
					ticketOpertionsDao.saveSdMailNotification(problemId, organizerMailId, StringUtils.join(emailList, ","), "", subject, action, userId, "0", new Date(), "", SapUtil.getTimeStamp(new Date()), sequence+1, tempDataId);
				}
			}	
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarSService :: (--Exception Caught--) occured in sendMeetingRequest " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the email address of the ticket's submitter, or "" when no user matches or a caught
	 * exception occurs.
	 */
	public String getTicketSubmitterMailId(int problemId) {
		
		String mailAddress = "";
		try {
			String query = "SELECT distinct um.emailAddress FROM UserMgmtMaster um,SdServiceReqMaster sreq WHERE um.userDetails.userId=sreq.submittedBy and sreq.problemId=:problemId";
	    	String[] paramNames = { "problemId" };
			Object[] values = { problemId };
			Object oMail = hibernateRepositoryOperations.findByNamedParamUniqueResult(query, paramNames, values);
		    if(oMail != null) {
		    	mailAddress = (String) oMail;
		    }
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getTicketSubmitterMailId " + ex.getMessage(), ex);
		}
		return mailAddress;
	}
	
	/**
	 * Returns the email address of the ticket's owner, or "" when the ticket has no matching user
	 * or a caught exception occurs.
	 */
	public String getTicketOwnerMailId(int problemId) {
		
		String mailAddress = "";
		try {
			String query = "SELECT distinct um.emailAddress FROM UserMgmtMaster um,SdServiceReqMaster sreq WHERE um.userDetails.userId=sreq.owner and sreq.problemId=:problemId";
	    	String[] paramNames = { "problemId" };
			Object[] values = { problemId};
			Object oMail = hibernateRepositoryOperations.findByNamedParamUniqueResult(query, paramNames, values);
		    if(oMail != null) {
		    	mailAddress = (String) oMail;
		    }
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getTicketOwnerMailId " + ex.getMessage(), ex);
		}
		return mailAddress;
	}
	
	/**
	 * Collects approver addresses from active multi-approval rows (status 0) and uses the ticket's
	 * single approval manager only when there are none. Each multi-approval address is appended
	 * after a comma, so two approvers A and B give ",A,B". The fallback sets the single address
	 * with no comma, and the result is "" when neither source gives one.
	 */
	public String getTicketApprovalMangerMailId(int problemId) {
		
		String mailAddress = "";
		try {
			String query = "Select distinct um.emailAddress from UserMgmtMaster um,SdServicerequestMultiapproval multi where multi.status=0 and um.userDetails.userId=multi.owner and multi.sdServicereqmaster.problemId=:problemId";
		    String[] paramNames = { "problemId" };
			Object[] values = { problemId };
			List multiAppList = hibernateRepositoryOperations.findByNamedParam(query, paramNames, values);
			if (multiAppList != null && multiAppList.size() > 0) {
				for (Object oMail : multiAppList) {
					mailAddress = mailAddress + "," + (String) oMail;
				}
			} else {
			  String query2 = "Select distinct um.emailAddress from UserMgmtMaster um,SdServiceReqMaster sreq Where um.userDetails.userId=sreq.approvalManager and sreq.problemId=:problemId";
			  Object appEmail = hibernateRepositoryOperations.findByNamedParamUniqueResult(query2, paramNames, values);	
			  if(appEmail != null) {
			    	mailAddress = (String) appEmail;
			  }
			}
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getTicketApprovalMangerMailId " + ex.getMessage(), ex);
		}
		return mailAddress;
	}
	
	/**
	 * Returns the ticket's stored cc mail text as is, which may be a comma-separated list, or ""
	 * when the value is null.
	 */
	public String getTicketCCMailId(int problemId) {
		
		String mailAddress = "";
		try {
			String query = "SELECT ccMailId FROM SdServiceReqMaster WHERE problemId=:problemId";
	    	String[] paramNames = { "problemId" };
			Object[] values = { problemId };
			Object oMail = hibernateRepositoryOperations.findByNamedParamUniqueResult(query, paramNames, values);
		    if(oMail != null) {
		    	mailAddress = (String) oMail;
		    }
		} catch (BeansException | NumberFormatException | NullPointerException ex) {
			logger.error(" CalendarService :: (--Exception Caught--) occured in getTicketCCMailId " + ex.getMessage(), ex);
		}
		return mailAddress;
	}
	
}
