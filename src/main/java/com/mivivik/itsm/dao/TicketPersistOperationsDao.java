/*
 * Reads and writes service-desk ticket data through Hibernate: audit history, additional-field
 * values, multi-approval rows, work-group rules, SLA breaches, read/unread markers, bookmarks,
 * calendar events, survey answers and email-notification records. Every method works on
 * sessionFactory.getCurrentSession(), so it joins whatever session and transaction the caller has
 * bound to the thread, and no method here flushes or commits. Many methods reject bad ids up front
 * with IllegalArgumentException; failures are generally logged and rethrown unchanged, while
 * isMacroExist returns false instead. Several helpers run caller-built HQL or native SQL and bind
 * string parameters by position. Lookups such as isMacroExist and getWorkgroupValueById act as
 * gates for saveAdditionalFields, saveEditableAdditionalFieldValues and
 * getWorkGroupParameterMatched.
 */
package com.mivivik.itsm.dao;

import com.pririnia.itsm.mailrouting.model.SdAdditionalparams;
import com.pririnia.itsm.mailrouting.model.SdProjectMaster;
import com.pririnia.itsm.mailrouting.model.UserMgmtMaster;
import com.pririnia.settingsutil.ConfigSettings;
import com.mivivik.ims.model.GenericEmailnotificationsDetails;
import com.mivivik.ims.model.GenericEmailnotificationsMaster;
import com.mivivik.ims.model.ImsCallableprocedures;
import com.mivivik.itsm.model.AdditionalFiledData;
import com.mivivik.itsm.model.Automailer;
import com.mivivik.itsm.model.SDAuditLogDetails;
import com.mivivik.itsm.model.SdAdditionalfieldeditvalues;
import com.mivivik.itsm.model.SdAttachmentdetails;
import com.mivivik.itsm.model.SdCalendarsData;
import com.mivivik.itsm.model.SdCalendarsEventsData;
import com.mivivik.itsm.model.SdEncldetails;
import com.mivivik.itsm.model.SdReadunreadrecords;
import com.mivivik.itsm.model.SdSearchprofilesDetails;
import com.mivivik.itsm.model.SdSearchprofilesMaster;
import com.mivivik.itsm.model.SdServiceReqMaster;
import com.mivivik.itsm.model.SdServicereqAdditionalparams;
import com.mivivik.itsm.model.SdServicerequestMultiapproval;
import com.mivivik.itsm.model.SdUserfeedbackData;
import com.mivivik.itsm.model.SdUserfeedbackOptions;
import com.mivivik.itsm.model.SdUserfeedbackQuestions;
import com.mivivik.itsm.model.SdUserspecializations;
import com.mivivik.itsm.model.SurveyDataDetails;
import com.mivivik.itsm.model.SurveyDataMaster;
import com.mivivik.itsm.model.SurveyMaster;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring creates one shared instance and injects the session factory and the other DAO into it.
 * The instance holds no per-call state beyond those injected references.
 */
@Repository
public class TicketPersistOperationsDao implements Serializable {
	private static final long serialVersionUID = 1137184401565811494L;

	/**
	 * Source of the thread-bound session used by every method; getCurrentSession only works while
	 * a session context, normally a Spring-managed transaction, is active on the calling thread.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Used for the user lookup in getProfilePicture and for the deactivated-service list in
	 * getQuickTemplateList.
	 */
	@Autowired
	private TicketOperationsDao ticketOperationsDao;

	@Autowired
	private ServletContext application;

	/**
	 * Static logger shared by all methods, named by a fixed category string instead of by this
	 * class.
	 */
	private static final Log logger = LogFactory.getLog("ITSM.log");

	/**
	 * Returns the Fixed Fields Display Names values for respective fields
	 *
	 * @param tablename
	 *            String
	 * @param selectValue
	 *            String
	 * @param whereConition
	 *            String
	 * @param Id
	 *            int
	 * @return String
	 *
	 */
	public String getFixedFieldNames(String tablename, String selectValue, String whereConition, int Id) {
		// Zero is accepted here, unlike the sibling lookups that reject Id <= 0; only negative ids
		// are refused.
		if (Id < 0) {
			throw new IllegalArgumentException("The Id should not be less than zero");
		}
		// The condition column is pasted into the query text, so a null would become the literal
		// column name "null"; rejecting it keeps the statement well formed.
		if (whereConition == null) {
			throw new IllegalArgumentException("The whereConition should not be null");
		}
		// Stays empty when no row matches, so callers receive "" rather than null.
		String parameterName = "";
		try {
			Query query = null;
			// The three strings are inserted verbatim and only the id is bound. Example: tablename
			// "SdStatesMaster", selectValue "stateName", whereConition "stateId" gives "select
			// stateName from SdStatesMaster where stateId=:id".
			String reqQuery = "select " + selectValue + " from " + tablename + " where " + whereConition + "=:id";
			// These two names are physical table names and run as native SQL; every other
			// tablename is parsed as HQL, so it must name a mapped entity and the select and
			// condition must be its property names.
			if (tablename.equals("assetmaster") || tablename.equals("sd_workgroupmaster")) {
				query = sessionFactory.getCurrentSession().createSQLQuery(reqQuery);
			} else {
				query = sessionFactory.getCurrentSession().createQuery(reqQuery);
			}
			query.setInteger("id", Id);
			// Reading only the first row means several matching rows do not make uniqueResult
			// throw NonUniqueResultException.
			query.setMaxResults(1);
			// The value is rendered with toString, so a numeric column comes back as its decimal
			// text, e.g. 42 becomes "42".
			if (query.uniqueResult() != null) {
				parameterName = query.uniqueResult().toString();
			}
		} catch (HibernateException he) {
			// Failures are logged and rethrown unchanged so the caller's transaction sees the
			// original exception. The Exception branch compiles without a throws clause because
			// Java's precise rethrow knows the try block only throws unchecked exceptions.
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldNames " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldNames " + e.getMessage());
			throw e;
		}
		return parameterName;
	}

	/**
	 * This method will returns the Fixed Field Display Names values for
	 * respective fields.
	 *
	 * @param Id
	 *            int
	 * @param projectId
	 *            int
	 * @return String.
	 */
	@SuppressWarnings("unchecked")
	public String getFixedFieldDisplayNames(int Id, int projectId) {
		if (Id <= 0) {
			throw new IllegalArgumentException("The Id should not be less than or equal to zero");
		}
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		String parameterName = "";
		try {
			Query query = null;
			// GROUP BY fieldId folds duplicate permission rows of the field into one, and
			// setMaxResults(1) further keeps uniqueResult to a single value.
			query = sessionFactory.getCurrentSession()
					.createQuery("select displayName from SdFixedfiledsPermissions where fieldId=:fieldId and sdProjectMaster.projectId=:projectId GROUP BY fieldId");
			query.setInteger("fieldId", Id);
			query.setInteger("projectId", projectId);
			query.setMaxResults(1);
			// With no matching row uniqueResult returns null and toString throws
			// NullPointerException, which the Exception branch logs and rethrows; unlike
			// getFixedFieldNames there is no empty-string fallback.
			parameterName = query.uniqueResult().toString();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldDisplayNames " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldDisplayNames " + e.getMessage());
			throw e;
		}
		return parameterName;
	}

	/**
	 * Add the Fixed filed change history of the problem.
	 *
	 * @param problemId
	 *            int
	 * @param currentTime
	 *            java.util.Date
	 * @param NatureOfchange
	 *            String
	 * @param actionPerformedBy
	 *            String
	 * @param oldValue
	 *            String
	 * @param newValue
	 *            String
	 * @param parameter
	 *            is the variable which holds the user field name. i.e
	 *            "urgency", "category"..etc
	 * @param fieldID
	 *            int
	 * @param userID
	 *            int
	 * @return ID int
	 *
	 */
	public int saveSdAuditLogDetails(int problemId, java.util.Date currentTime, String NatureOfChange, String actionPerformedBy, String oldValue,
			String newValue, String parameter, int fieldID, int userID) {
		// Only userID is validated; problemId goes straight to Session.get, which yields null for
		// an unknown id and leaves the history row's request association null.
		if (userID <= 0) {
			throw new IllegalArgumentException("The userID should not be less than or equal to zero");
		}
		// ID is the value handed back to callers; id holds the generated key from save and stays 0
		// when nothing is written.
		int ID = 0;
		Integer id = 0;
		try {
			SDAuditLogDetails history = new SDAuditLogDetails();
			SdServiceReqMaster reqMaster = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			history.setSdServicereqmaster(reqMaster);
			history.setCurrentTime(currentTime);
			history.setNatureOfChange(NatureOfChange);
			history.setActionPerformedBy(actionPerformedBy);
			// Escaped apostrophes and double quotes are turned back into plain characters before
			// the values are compared and stored. Example: "O&amp;#39;Neil" becomes "O'Neil".
			if(oldValue!=null){
				oldValue = oldValue.replaceAll("&amp;#39;", "'").replaceAll("&amp;quot;", "\"");
			}
			history.setOldValue(oldValue);
			if(newValue!=null){
				newValue = newValue.replaceAll("&amp;#39;", "'").replaceAll("&amp;quot;", "\"");
			}
			history.setNewValue(newValue);
			history.setParameter(parameter);
			history.setFieldid(fieldID);
			history.setUserId(userID);
			// A history row is written only when the values differ ignoring case: both null skips,
			// null to "High" saves, "High" to "high" skips. Because decoding ran first,
			// "it&amp;#39;s" against "it's" also counts as unchanged and nothing is saved.
			if (oldValue == null ? newValue != null : !oldValue.equalsIgnoreCase(newValue)) {
				id = (Integer) sessionFactory.getCurrentSession().save(history);
			}
			// When no save happened id is still 0 and the method returns 0, so a caller can tell
			// that no history entry was recorded.
			if (id != 0) {
				ID = history.getHistoryId();
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSdAuditLogDetails " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSdAuditLogDetails " + e.getMessage());
			throw e;
		}
		return ID;
	}

	/**
	 * Save the mail details.
	 *
	 * @param problemID
	 *            int
	 * @param stateType
	 *            int
	 * @param userID
	 *            int
	 * @param historyId
	 *            String
	 *
	 */
	public void saveAutoMailer(int problemID, int stateType, int userID, String historyId) {
		try {
			// Queues one Automailer row for the problem: the caller's historyId string goes into
			// the oldState column, newState is fixed to "0" and templateId to 0. No argument is
			// validated here.
			Automailer automailer = new Automailer();
			automailer.setProblemId(problemID);
			automailer.setState(stateType);
			automailer.setUpdateUserId(userID);
			automailer.setOldState(historyId);
			automailer.setNewState("0");
			automailer.setTemplateId(0);
			// save makes the object persistent in the current session and assigns its identifier;
			// nothing here reads that identifier back.
			sessionFactory.getCurrentSession().save(automailer);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAutoMailer " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAutoMailer " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Retrives the Additional filed data respect to ProblemId and Additional
	 * fieldId.
	 *
	 * @param dataFieldID
	 *            int
	 * @param problemID
	 *            int
	 * @return List.
	 */
	@SuppressWarnings("unchecked")
	public List getAdditionalFieldData(int dataFieldID, int problemID) {
		if (problemID <= 0) {
			throw new IllegalArgumentException("The problemID should not be less than or equal to zero");
		}
		List additionalFieldList = new ArrayList();
		try {
			// Only rows with instanceId 0 are read; the field is matched through the
			// sdAdditionalparams association's fieldid, and the result is a list of data strings.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"SELECT data FROM SdServicereqAdditionalparams where instanceId=0 and sdAdditionalparams.fieldid=:dataFieldID and problemId=:problemId");
			query.setInteger("dataFieldID", dataFieldID);
			query.setInteger("problemId", problemID);
			// Hibernate returns an empty list when nothing matches, so callers see the same empty
			// result whether the default ArrayList or the query result is returned.
			if (null != query.list()) {
				additionalFieldList = query.list();
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldData " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldData " + e.getMessage());
			throw e;
		}
		return additionalFieldList;
	}

	/**
	 * Save the Additional filed data respect to ProblemId.
	 *
	 * @param problemId
	 *            int
	 * @param data
	 *            String
	 * @param fieldID
	 *            int
	 * @param projectID
	 *            int
	 * @param dataId
	 *            int
	 * @return ID int
	 *
	 */
	public int saveAdditionalFields(int problemId, String data, int fieldID, int projectID, int dataId) {
		int ID = 0;
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		// isMacroExist runs before the try and handles its own errors by returning false; then
		// nothing is saved and 0 is returned. A value is stored only when the field belongs to
		// this project, has status 0 and its macro row exists.
		boolean isMacroExists = isMacroExist(fieldID, projectID);
		try {
			if (isMacroExists) {
				SdServicereqAdditionalparams sdServicereqAdditionalparams = new SdServicereqAdditionalparams();
				// Session.get loads the field definition by its primary key fieldID so the new
				// value row can reference it.
				SdAdditionalparams sdAdditionalparams = (SdAdditionalparams) sessionFactory.getCurrentSession().get(SdAdditionalparams.class, fieldID);

				sdServicereqAdditionalparams.setProblemId(problemId);
				sdServicereqAdditionalparams.setData(data);
				sdServicereqAdditionalparams.setSdAdditionalparams(sdAdditionalparams);
				sdServicereqAdditionalparams.setProjectId(projectID);
				sdServicereqAdditionalparams.setDataId(dataId);
				// save returns the new row's generated key, which becomes the method's result.
				Integer id = (Integer) sessionFactory.getCurrentSession().save(sdServicereqAdditionalparams);

				// A key of 0 leaves ID at 0, indistinguishable from the skipped case.
				if (id != 0) {
					ID = id;
				}
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAdditionalFields " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAdditionalFields " + e.getMessage());
			throw e;
		}
		return ID;
	}

	/**
	 * Update the additional filed data with respect to problem id and
	 * additional filed id.
	 *
	 * @param problemId
	 *            int
	 * @param data
	 *            String
	 * @param fieldID
	 *            int
	 * @param projectID
	 *            int
	 * @return ID int
	 *
	 */
	public int updateAdditionalFields(int problemId, String data, int fieldID, int projectID) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		int ID = 0;
		try {
			// Bulk HQL update that bypasses loaded entities: SdServicereqAdditionalparams objects
			// already in this session keep their old data. Every row of the problem, project and
			// field is overwritten, including several grid rows with different dataId.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"update SdServicereqAdditionalparams set data=:data where projectId =:projectId and problemId=:problemId and sdAdditionalparams.fieldid=:fieldid");
			query.setString("data", data);
			query.setInteger("projectId", projectID);
			query.setInteger("problemId", problemId);
			query.setInteger("fieldid", fieldID);
			// The affected-row count is returned; 0 means no stored value matched, and nothing is
			// inserted in that case.
			ID = query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateAdditionalFields " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateAdditionalFields " + e.getMessage());
			throw e;
		}
		return ID;
	}

	/**
	 * Delete the additional filed data by problem id and additional field id.
	 *
	 * @param problemId
	 *            int
	 * @param fieldID
	 *            int
	 * @param projectID
	 *            int
	 *
	 */
	public void deleteAdditionalFields(int problemId, int fieldID, int projectID) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		try {
			// Removes every stored value of one field on the problem within the project, matching
			// rows the same way updateAdditionalFields does; the deleted count is discarded.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"delete from SdServicereqAdditionalparams where projectId =:projectId and problemId=:problemId and sdAdditionalparams.fieldid=:fieldid");
			query.setInteger("projectId", projectID);
			query.setInteger("problemId", problemId);
			query.setInteger("fieldid", fieldID);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteAdditionalFields " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteAdditionalFields " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will sets the last modification time of the problem.
	 *
	 * @param problemID
	 *            int
	 *
	 */
	public void setLastModificationTime(int problemID) {
		if (problemID <= 0) {
			throw new IllegalArgumentException("The problemID should not be less than or equal to zero");
		}
		try {
			// get returns a managed entity, so the new time is written by Hibernate's dirty
			// checking at flush without an explicit update. An unknown problemID yields null and
			// the setter throws NullPointerException, which is logged and rethrown.
			SdServiceReqMaster sdServiceReqMaster = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemID);
			// The timestamp comes from getCurrentDate, i.e. the application server's clock rather
			// than the database's.
			sdServiceReqMaster.setLastOperatedTime(getCurrentDate());
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in setLastModificationTime " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in setLastModificationTime " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will returns current date time.
	 *
	 * @return java.util.Date
	 *
	 */
	public java.util.Date getCurrentDate() {
		try {
			// Time is taken from the JVM clock at the moment of the call, with millisecond
			// precision.
			return new java.util.Date();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getCurrentDate " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getCurrentDate " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the list of work group data respective to project ID and user Id.
	 * 
	 * @param projectId
	 *            integer
	 * @param userId
	 *            integer
	 * @return List<Object[]>
	 */
	public List<Object[]> getWorkgroupListData(int projectId, int userId) {
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		if (userId <= 0) {
			throw new IllegalArgumentException("The userId should not be less than or equal to zero");
		}
		try {
			List<Object[]> list = new ArrayList<Object[]>();
			// Native SQL union of two ways a user reaches a group of the project with
			// WorkGroupStatus 0: through a project role the user holds, via detail rows of type 6
			// whose value is that role id, or directly, via detail rows of type 7 whose value is
			// the user id. UNION also removes duplicate rows when both paths or several roles
			// match.
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					" SELECT wm.WorkGroupID, wm.WorkGroupName FROM sd_workgroupmaster wm, sd_workgroupdetails wd, sd_project_roles rm, sd_project_roles_details rd where wm.ProjectID = ? and wm.ProjectID = rm.ProjectID and wm.WorkGroupStatus = 0 and wm.WorkGroupID = wd.WorkGroupID and ((wd.WorkGroupType = 6 and (wd.WorkGroupValue = rm.ProjectRoleID and rm.ProjectRoleID = rd.ProjectRoleID and rd.UserID = ? ))) union (SELECT wm.WorkGroupID, wm.WorkGroupName FROM sd_workgroupmaster wm, sd_workgroupdetails wd,sd_project_roles rm where wm.ProjectID = ? and wm.ProjectID = rm.ProjectID and wm.WorkGroupStatus = 0 and wm.WorkGroupID = wd.WorkGroupID and wd.WorkGroupType = 7 and wd.WorkGroupValue = ? ) ");
			// Four positional markers in text order: project and user for the role branch, then
			// project and user for the direct branch, so each id is bound twice.
			query.setInteger(0, projectId);
			query.setInteger(1, userId);
			query.setInteger(2, projectId);
			query.setInteger(3, userId);
			// Each row is Object[]{WorkGroupID, WorkGroupName}.
			list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupListData " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupListData " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Checks whether the work group parameter of the given type matches the
	 * given value. Returns 1 when no value is configured for the type.
	 *
	 * @param key
	 *            int
	 * @param workgroupType
	 *            int
	 * @param workgroupValue
	 *            int
	 * @return isParameter value of int values.
	 *
	 */
	@SuppressWarnings("unchecked")
	public int getWorkGroupParameterMatched(int key, int workgroupType, int workgroupValue) {
		try {

			int isParameter = 0;

			// Reads the first configured value of this type for the group; an empty string means
			// the group has no rule of this type.
			String workGroupVal = getWorkgroupValueById(key, workgroupType);

			// No rule of the type means the group places no restriction, so the parameter counts
			// as matched. Example: a group with no type-3 rows returns 1 for any workgroupValue.
			if (workGroupVal.equals("")) {
				isParameter = 1;
			} else {
				// Otherwise the exact (group, type, value) row must exist: a group with type-3
				// rows for values 4 and 9 returns 1 for 9 and 0 for 5.
				Query query = sessionFactory.getCurrentSession().createQuery(
						"Select sdWorkgroupmaster.workGroupId from SdWorkgroupdetails where sdWorkgroupmaster.workGroupId = :workGroupId and workGroupType = :workGroupType and workGroupValue = :workGroupValue");
				query.setInteger("workGroupId", key);
				query.setInteger("workGroupType", workgroupType);
				query.setInteger("workGroupValue", workgroupValue);

				// Results go to the query cache region "workGroupConfig", shared with
				// getWorkgroupValueById, getWorkgroupStatusForTypeTwelve and getWorkGroupIDs.
				// Caching only takes effect when the query cache is enabled, and Hibernate
				// invalidates cached results when these entities change through Hibernate.
				query.setCacheable(true);
				query.setCacheRegion("workGroupConfig");

				if (!query.list().isEmpty()) {
					isParameter = 1;
				} else {
					isParameter = 0;
				}
			}

			return isParameter;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupParameterMatched " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupParameterMatched " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method is responsible to provide the Work Group End State Values
	 * respect to search parameter.
	 *
	 * @param stateId
	 *            int
	 * @param projectId
	 *            int
	 * @return List<Object>
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getWorkgroupDetails(int stateId, int projectId) {
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		try {
			final StringBuilder builder = new StringBuilder();
			// Finds groups of the project whose detail rows of type 11 hold the given stateId,
			// restricted to masters with workGroupStatus 0; the inner join through the association
			// is what lets the master's status and project be filtered. The result is a list of
			// workGroupId values with no DISTINCT applied.
			builder.append(" SELECT wgd.sdWorkgroupmaster.workGroupId FROM SdWorkgroupdetails  wgd INNER JOIN wgd.sdWorkgroupmaster wgm ");
			builder.append(" WHERE  wgd.workGroupType = 11 and wgd.workGroupValue = :stateId ");
			builder.append(" and wgm.workGroupStatus = 0 and wgm.projectId = :projectId ");
			Query query = sessionFactory.getCurrentSession().createQuery(builder.toString());
			query.setInteger("stateId", stateId);
			query.setInteger("projectId", projectId);
			List<Object> list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupDetails " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupDetails " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method is returns count respect to workg roup.
	 *
	 * @param key
	 *            int
	 * @param workGroupType
	 *            int
	 * @param workGroupValue
	 *            int
	 * @return count int
	 *
	 */
	@SuppressWarnings("unchecked")
	public int getWorkgroupCount(int key, int workGroupType, int workGroupValue) {
		try {
			final StringBuilder builder = new StringBuilder();
			int count = 0;
			// Same existence test as the non-empty branch of getWorkGroupParameterMatched, but
			// without the no-rule shortcut and without caching.
			builder.append(" SELECT wd.sdWorkgroupmaster.workGroupId FROM SdWorkgroupdetails wd WHERE wd.sdWorkgroupmaster.workGroupId = :key and ");
			builder.append(" wd.workGroupType = :type and wd.workGroupValue = :value ");
			final Query query = sessionFactory.getCurrentSession().createQuery(builder.toString());
			query.setInteger("key", key);
			query.setInteger("type", workGroupType);
			query.setInteger("value", workGroupValue);
			// The count is capped at 1: three matching rows still yield 1, none yields 0.
			if (query.list().size() > 0) {
				++count;
			}
			return count;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupCount " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupCount " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the work group counts.
	 *
	 * @param workGroupId
	 *            int
	 * @param stateId
	 *            int
	 * @return count int
	 */
	@SuppressWarnings("unchecked")
	public int getWorkGroupCount1(int workGroupId, int stateId) {
		if (workGroupId <= 0) {
			throw new IllegalArgumentException("The workGroupId should not be less than or equal to zero");
		}
		try {
			int count = 0;
			final StringBuilder builder = new StringBuilder();
			// Native SQL evaluated per detail row of the group: if the group has no type-11 row at
			// all, the IF gives 1 for every row and the group passes for any stateId; otherwise
			// only a type-11 row whose value equals stateId passes. Example: type-11 values 2 and
			// 7 give 1 for stateId 7 and 0 for 3. A group with no detail rows at all yields 0.
			final Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"Select wd.WorkGroupID from sd_workgroupdetails wd where wd.WorkGroupID = ? and (if((Select wd1.WorkGroupValue from sd_workgroupdetails wd1 where wd1.WorkGroupID = wd.WorkGroupID and wd1.WorkGroupType=11 limit 1) is NULL,1,(if((wd.WorkGroupType=11 and wd.WorkGroupValue in ( ? )),1,0))))");
			query.setInteger(0, workGroupId);
			query.setInteger(1, stateId);
			// Several passing rows still count once, so the result is 1 or 0.
			if (query.list().size() > 0) {
				++count;
			}
			return count;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupCount1 " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupCount1 " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method returns the workgroup old id and old name from work group
	 * master.
	 *
	 * @param problemId
	 *            int
	 * @return List of objects.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getWorkGroupOldIdOldName(int problemId) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		try {
			final StringBuilder builder = new StringBuilder();
			// The subquery reads the group currently stored on the request, so this returns the
			// previous group only when called before the new group is written. A request without a
			// group, or an unknown problem, yields an empty list.
			builder.append(" SELECT wm.workGroupId,wm.workGroupName FROM SdWorkgroupmaster wm WHERE ");
			builder.append(" wm.workGroupId = ( SELECT srm.groupId FROM SdServiceReqMaster srm WHERE srm.problemId = :problemId )");
			final Query query = sessionFactory.getCurrentSession().createQuery(builder.toString());
			query.setInteger("problemId", problemId);
			final List<Object[]> list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupOldIdOldName " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupOldIdOldName " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method returns the workgroup new id and new name from workgroup
	 * master.
	 *
	 * @param workgroupId
	 *            int
	 * @return list of Objects.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getWorkGroupNewIdNewName(int workgroupId) {
		if (workgroupId <= 0) {
			throw new IllegalArgumentException("The workgroupId should not be less than or equal to zero");
		}
		try {
			// Single-row lookup by primary key returning Object[]{workGroupId, workGroupName}; an
			// unknown id yields an empty list rather than an exception.
			final Query query = sessionFactory.getCurrentSession().createQuery(
					" SELECT wm.workGroupId,wm.workGroupName FROM SdWorkgroupmaster wm WHERE wm.workGroupId = :id ");
			query.setInteger("id", workgroupId);
			final List<Object[]> list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupNewIdNewName " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupNewIdNewName " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the Status of Workgroup.
	 * 
	 * @param projectId
	 *            Integer.
	 * @return List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getWorkgroupStatusForTypeTwelve(int projectId) {
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		try {
			final StringBuilder builder = new StringBuilder();
			// Joins master and details by property comparison; for each group of the project with
			// workGroupStatus 0 and a type-12 detail row, one Object[]{workGroupValue,
			// workGroupType} is returned. group by wm.workGroupId keeps a single row per group, so
			// a group with several type-12 rows contributes only one of them.
			builder.append(" SELECT wd.workGroupValue,wd.workGroupType FROM SdWorkgroupmaster wm, SdWorkgroupdetails wd WHERE wm.workGroupStatus = 0 ");
			builder.append(" and wm.projectId = :id and wm.workGroupId = wd.sdWorkgroupmaster.workGroupId and ");
			builder.append(" wd.workGroupType = 12 group by wm.workGroupId ");
			final Query query = sessionFactory.getCurrentSession().createQuery(builder.toString());
			query.setInteger("id", projectId);
			// Cached in the shared "workGroupConfig" region like the other work-group
			// configuration reads.
			query.setCacheable(true);
			query.setCacheRegion("workGroupConfig");
			final List<Object[]> list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupStatusForTypeTwelve " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupStatusForTypeTwelve " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method gets the owner name from the problem id.
	 *
	 * @param problemId
	 *            int
	 * @return list of Objects.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getWorkgroupOwnerIdName(int problemId) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		try {
			// Returns Object[]{owner, fullName}: the correlated subquery finds the owner's full
			// name through UserMgmtMaster.userDetails.userId and yields null in the second slot
			// when no user record matches.
			final Query query = sessionFactory.getCurrentSession()
					.createQuery(
							" SELECT sr.owner,(SELECT um.fullName FROM UserMgmtMaster um  WHERE um.userDetails.userId = owner) FROM SdServiceReqMaster sr WHERE sr.problemId = :id ");
			query.setInteger("id", problemId);
			final List<Object[]> list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupOwnerIdName " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupOwnerIdName " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the list of Work groups respective to project ID.
	 *
	 * @param projectID
	 *            integer
	 * @return List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getWorkGroupIDs(int projectID) {
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		List<Object[]> workGroupIdList = new ArrayList<Object[]>();
		try {
			Query query = sessionFactory
					.getCurrentSession()
					.createQuery(
							"Select wm.workGroupId, wm.workGroupName from SdWorkgroupmaster wm,SdWorkgroupdetails wd where wm.workGroupStatus=0 and wm.projectId=:ProjectID and wm.workGroupId=wd.sdWorkgroupmaster.workGroupId and wd.workGroupType in (:workGroupType) group by wm.workGroupId");
			query.setInteger("ProjectID", projectID);
			// Only groups with at least one detail row of types 1, 2, 3, 4, 5, 8, 9 or 10 qualify;
			// groups defined solely by types 6, 7, 11 or 12 are left out. group by collapses the
			// master-detail join so each group appears once.
			query.setParameterList("workGroupType", new Integer[] { 1, 2, 3, 4, 5, 8, 9, 10 });
			query.setCacheable(true);
			query.setCacheRegion("workGroupConfig");
			// Rows are Object[]{workGroupId, workGroupName}, cached in the shared work-group
			// region.
			workGroupIdList = query.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupIDs " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkGroupIDs " + e.getMessage());
			throw e;
		}
		return workGroupIdList;
	}

	/**
	 * Returns the list of SLA violated Problem details respective to project
	 * ID.
	 *
	 * @param projectId
	 *            integer
	 * @return List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getViolatedSLAListData(int projectId) {
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		try {
			List<Object[]> list = new ArrayList<Object[]>();
			StringBuilder query1 = new StringBuilder();
			// DISTINCT removes repeated (problem, SLA name) pairs that arise when a problem has
			// several breached lookup rows for the same SLA.
			query1.append("SELECT DISTINCT el.problemid, ed.name ");
			query1.append("FROM escalation_lookup el, escalation_details ed,sd_servicereqmaster sm ");
			// The join to sd_servicereqmaster keeps only problems that exist in the request table;
			// the project filter is applied to the SLA definition in escalation_details, not to
			// the request.
			query1.append("WHERE ed.sla_id = el.slaid AND ed.projectid = :projectId AND el.issla_breached=1 AND sm.problemid=el.ProblemID ");
			Query query = sessionFactory.getCurrentSession().createSQLQuery(query1.toString());
			query.setInteger("projectId", projectId);
			list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getViolatedSLAListData " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getViolatedSLAListData " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the SLA Violated details by using ticket Id.
	 *
	 * @param ticketId
	 *            integer
	 * @return List<Objects[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getViolatedSLAData(int ticketId) {
		try {
			List<Object[]> list = new ArrayList<Object[]>();
			// Single-ticket form of getViolatedSLAListData: same breached flag and SLA join,
			// filtered by problem id, without the project filter or the request-table join.
			// ticketId is not validated; an unknown id simply gives an empty list.
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"select distinct el.problemid, ed.name from escalation_lookup el, escalation_details ed where ed.sla_id = el.slaid and el.problemid =:problemID and el.issla_breached=1");
			query.setInteger("problemID", ticketId);
			list = query.list();
			return list;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getViolatedSLAData " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getViolatedSLAData " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Delete the multi approval records using State ID and problem ID.
	 *
	 * @param stateID
	 *            int
	 * @param problemID
	 *            int
	 *
	 */
	public void deleteMultiApproval(int stateID, int problemID) {
		try {
			// Removes every multi-approval row of the problem for the state regardless of status,
			// including decided rows and the status-3 row holding the required approval count;
			// deleteMultiApprovals is the variant that removes only status-0 rows.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"delete from SdServicerequestMultiapproval where stateId=? and sdServicereqmaster.problemId=?");
			query.setInteger(0, stateID);
			query.setInteger(1, problemID);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteMultiApproval " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteMultiApproval " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Save the Multi Approval details.
	 *
	 * @param problemId
	 *            int
	 * @param approvalManagerID
	 *            int
	 * @param newStateId
	 *            int
	 * @param delegatedFrom
	 *            int
	 *
	 */
	public void saveMultiApproval(int problemId, int approvalManagerID, int newStateId, int delegatedFrom) {
		try {
			// Creates one approver row for the state with owner and delegatedFromOwner; status and
			// accessType are not set here and comment starts as an empty string.
			SdServicerequestMultiapproval multi = new SdServicerequestMultiapproval();
			// An unknown problemId makes get return null, leaving the row's request association
			// null.
			SdServiceReqMaster req = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			multi.setSdServicereqmaster(req);
			multi.setOwner(approvalManagerID);
			multi.setStateId(newStateId);
			multi.setDelegatedFromOwner(delegatedFrom);
			multi.setComment("");
			sessionFactory.getCurrentSession().save(multi);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveMultiApproval " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveMultiApproval " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Save the multi approval details.
	 *
	 * @param problemID
	 *            int
	 * @param owner
	 *            int
	 * @param status
	 *            int
	 * @param minNoOfApprovals
	 *            int
	 * @param newStateId
	 *            int
	 *
	 */
	public void saveMultiapprovalDetails(int problemID, int owner, int status, int minNoOfApprovals, int newStateId) {
		try {
			SdServicerequestMultiapproval multi = new SdServicerequestMultiapproval();
			SdServiceReqMaster req = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemID);
			multi.setSdServicereqmaster(req);
			multi.setOwner(owner);
			// status is narrowed to a byte, so values outside -128..127 wrap, e.g. 200 becomes
			// -56.
			multi.setStatus((byte) status);
			// minNoOfApprovals is stored in accessType; getMultiApprovalStatus reads it back from
			// the row whose status is 3 as the number of approvals required.
			multi.setAccessType(minNoOfApprovals);
			multi.setStateId(newStateId);
			sessionFactory.getCurrentSession().save(multi);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveMultiapprovalDetails " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveMultiapprovalDetails " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will update the approval manager.
	 *
	 * @param problemID
	 *            int
	 * @param oldAppID
	 *            int
	 * @param newAppID
	 *            int
	 * @param approvalID
	 *            int
	 * @param stateID
	 *            int
	 *
	 */
	public void updateApprovalManager(int problemID, int oldAppID, int newAppID, int approvalID, int stateID) {
		try {
			// Two bulk updates that belong together: first the approval row identified by id,
			// problem and current owner is reassigned to newAppID with delegatedFromOwner set to
			// oldAppID, then the request's approvalManager is set to newAppID. If step one matches
			// no row, step two still runs.
			Query query = sessionFactory
					.getCurrentSession()
					.createQuery(
							"update SdServicerequestMultiapproval set owner =?, delegatedFromOwner =? where sdServicereqmaster.problemId =? and  owner =?  and id=?");
			// Positional order is new owner, delegated-from, problem, old owner, approval row id;
			// oldAppID fills both the set clause and the where clause.
			query.setInteger(0, newAppID);
			query.setInteger(1, oldAppID);
			query.setInteger(2, problemID);
			query.setInteger(3, oldAppID);
			query.setInteger(4, approvalID);
			query.executeUpdate();
			Query querySerReq = sessionFactory.getCurrentSession().createQuery("update SdServiceReqMaster set approvalManager =? where problemId =?");
			querySerReq.setInteger(0, newAppID);
			querySerReq.setInteger(1, problemID);
			querySerReq.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateApprovalManager " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateApprovalManager " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Save the updated Action in multi approvals table.
	 *
	 * @param action
	 *            int
	 * @param comment
	 *            String
	 * @param accessType
	 *            int
	 * @param problemId
	 *            int
	 * @param currentStatus
	 *            int
	 * @param loggedUserId
	 *            int
	 *
	 */
	public void saveAction(int action, String comment, int accessType, int problemId, int currentStatus, int loggedUserId) {
		if (loggedUserId <= 0) {
			throw new IllegalArgumentException("The loggedUserId should not be less than or equal to zero");
		}
		try {
			// Records one approver's decision: rows are found by problem, state and the logged-in
			// user as owner, and their status, comment and accessType are overwritten. A user
			// without a row for that state changes nothing and no error is raised; several rows
			// for the same user and state are all updated.
			final Query query = sessionFactory
					.getCurrentSession()
					.createQuery(
							"Update SdServicerequestMultiapproval set status=:status,comment=:comment,accessType=:accessType where sdServicereqmaster.problemId=:problemId and stateId=:stateId and owner=:owner");
			query.setInteger("status", action);
			query.setString("comment", comment);
			query.setInteger("accessType", accessType);
			query.setInteger("problemId", problemId);
			// currentStatus is the ticket's state id and is matched against stateId, not against
			// the approval status column.
			query.setInteger("stateId", currentStatus);
			query.setInteger("owner", loggedUserId);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAction " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAction " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will returns objects of list.
	 *
	 * @param problemId
	 *            int
	 * @param currentStatus
	 *            int
	 * @return List<Objects>
	 *
	 *
	 */
	public List isApprExists(int problemId, int currentStatus) {
		try {
			// Looks for an approver row still at status 0 for the state and returns it as
			// Object[]{owner, delegatedFromOwner}.
			final Query query = sessionFactory
					.getCurrentSession()
					.createQuery(
							"select  ss.owner,ss.delegatedFromOwner from SdServicerequestMultiapproval ss where ss.sdServicereqmaster.problemId=:problemId and ss.stateId=:stateId and ss.status=0");
			query.setInteger("problemId", problemId);
			query.setInteger("stateId", currentStatus);
			// At most one row comes back; an empty list means no status-0 approver remains, and
			// with no order by, which pending row comes first is left to the database.
			query.setMaxResults(1);
			return query.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in isApprExists " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in isApprExists " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Delete the multi approval details using State ID and problem ID.
	 *
	 * @param stateID
	 *            int
	 * @param problemID
	 *            int
	 *
	 */
	public void deleteMultiApprovals(int stateID, int problemID) {
		try {
			// Differs from deleteMultiApproval only by status=0: decided rows and rows of any
			// other status survive, so the record of who approved or rejected is kept.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"delete from SdServicerequestMultiapproval where stateId=? and sdServicereqmaster.problemId=? and status=0");
			query.setInteger(0, stateID);
			query.setInteger(1, problemID);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteMultiApprovals " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteMultiApprovals " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Update the approval manager details againest to Problem Id.
	 *
	 * @param nextAppManager
	 *            int
	 * @param delManager
	 *            int
	 * @param problemId
	 *            int
	 *
	 */
	public void updateApprovalFields(int nextAppManager, int delManager, int problemId) {
		try {
			// Sets both approval-manager columns of the request in one bulk statement;
			// SdServiceReqMaster instances already loaded in this session do not see the new
			// values.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"update SdServiceReqMaster set approvalManager=:approvalManager , delegatedFromApprovalManager=:del where problemId=:problemId");
			query.setInteger("approvalManager", nextAppManager);
			query.setInteger("del", delManager);
			query.setInteger("problemId", problemId);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateApprovalFields " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateApprovalFields " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Save the enclosure details of the problem.
	 *
	 * @param problemId
	 *            int
	 * @param enclName
	 *            String
	 * @param enclText
	 *            String
	 * @param accessType
	 *            int
	 * @param comment
	 *            String
	 * @param loggedUserId
	 *            int
	 * @param currentdate
	 *            Date
	 *
	 */
	public void saveEnclDetails(int problemId, String enclName, String enclText, int accessType, String comment, int loggedUserId, Date currentdate) {
		try {
			// Links the enclosure to the request loaded by problemId and records submitter and
			// time from the arguments; an unknown problemId leaves the association null.
			SdEncldetails encl = new SdEncldetails();
			SdServiceReqMaster req = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			encl.setSdServicereqmaster(req);
			encl.setEnclName(enclName);
			encl.setEnclText(enclText);
			encl.setEnclComment(comment);
			encl.setEnclSubmittedBy(loggedUserId);
			encl.setEnclSubmittedTime(currentdate);
			sessionFactory.getCurrentSession().save(encl);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveEnclDetails " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveEnclDetails " + e.getMessage());
			throw e;
		}

	}

	/**
	 * This method returns the old and new values based on problem id.
	 *
	 * @param problemId
	 *            int
	 * @return List<Objects[]>
	 *
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getOldNewValues(int problemId) {
		try {
			// Ordering by historyId descending with one result picks the most recent audit row
			// whose parameter is exactly 'State', returned as Object[]{oldValue, newValue}. This
			// relies on historyId growing with insertion order; a problem whose state was never
			// logged yields an empty list.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"SELECT oldValue,newValue FROM SDAuditLogDetails where parameter = 'State' and sdServicereqmaster.problemId=:problemid order by historyId desc");
			query.setInteger("problemid", problemId);
			query.setMaxResults(1);
			return query.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getOldNewValues " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getOldNewValues " + e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will returns the multi approval status. i.e the user approved
	 * the status or rejected the the status.
	 *
	 * @param problemID
	 *            int
	 * @return userStatus.
	 */
	@SuppressWarnings("unchecked")
	public int getMultiApprovalStatus(int problemID) {
		// Only userStatus gets an initial value, -1, which is returned when none of the three
		// outcomes below applies; the counters are assigned before use.
		int minApprovals, approveStatus, rejStatus, pendingStatus, userStatus = -1;
		try {
			// The row with status 3 carries the required approval count in accessType, as written
			// by saveMultiapprovalDetails.
			final Query minAppQuery = sessionFactory.getCurrentSession().createQuery(
					"Select accessType from SdServicerequestMultiapproval where sdServicereqmaster.problemId=? and status=3");
			minAppQuery.setInteger(0, problemID);
			minAppQuery.setMaxResults(1);
			// The cast unboxes the query result, so such a row must exist: with none, uniqueResult
			// is null and the resulting NullPointerException is logged and rethrown.
			minApprovals = (int) minAppQuery.uniqueResult();
			pendingStatus = approveStatus = rejStatus = 0;
			// Every row other than the status-3 one is an approver row; its status byte is tallied
			// below.
			final Query query2 = sessionFactory.getCurrentSession().createQuery(
					"Select status from SdServicerequestMultiapproval where sdServicereqmaster.problemId=? and status<>3");
			query2.setInteger(0, problemID);
			final List<Byte> list = (List<Byte>) query2.list();
			// Comparing a Byte with an int literal unboxes it, so the tests compare values: 0
			// counts as pending, 1 as approved, 2 as rejected, and any other value is skipped.
			for (Byte status : list) {
				if (status == 0) {
					++pendingStatus;
				} else if (status == 1) {
					++approveStatus;
				} else {
					if (status != 2) {
						continue;
					}
					++rejStatus;
				}
			}
			// Precedence is exact approval count first, then any rejection, then any pending row.
			// Example with 2 required: [1,1,0] gives 1, [1,2,0] gives 2, [1,0,0] gives 0.
			if (approveStatus == minApprovals) {
				userStatus = 1;
			} else if (rejStatus > 0) {
				userStatus = 2;
			} else if (pendingStatus > 0) {
				userStatus = 0;
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getMultiApprovalStatus " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getMultiApprovalStatus " + e.getMessage());
			throw e;
		}
		return userStatus;
	}

	/**
	 * This method will store the procedure to be called. The procedure to be
	 * called will store into database.
	 *
	 * @param procedureToCall
	 *            String
	 *
	 */
	public void saveProcedure(String procedureToCall) {
		try {
			// Stores only the procedure name as a new ImsCallableprocedures row; nothing here
			// executes it.
			final ImsCallableprocedures procedure = new ImsCallableprocedures();
			procedure.setProcedureName(procedureToCall);
			sessionFactory.getCurrentSession().save(procedure);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveProcedure " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveProcedure " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the download path of the user's profile picture, or the default
	 * icon when the user has none.
	 *
	 * @param userId
	 *            int
	 * @return String
	 */
	public String getProfilePicture(int userId) {
		// Default relative path returned for userId 0, an unknown user, or a user without a
		// picture.
		String profileImage = "assets/images/icon/human.png";
		try {
			if (userId != 0) {
				// The user lookup is delegated to TicketOperationsDao, which takes the id as a
				// string.
				final UserMgmtMaster userDetails = (UserMgmtMaster) this.ticketOperationsDao.getUsermgmtMasterInstance(String.valueOf(userId));
				String picture = "";
				if (userDetails != null) {
					picture = userDetails.getProfilePicture();
				}
				// Both a null and an empty picture name fall back to the default icon.
				if (picture != null && !picture.equals("")) {
					try {
						// URLEncoder applies form encoding, which turns spaces into '+'; swapping
						// '+' for %20 gives path-style spaces. A literal '+' in the name was
						// already encoded as %2B, so only spaces change. Example: "my pic+1.png"
						// becomes "my%20pic%2B1.png".
						picture = URLEncoder.encode(picture, "UTF-8").replace("+", "%20");
					} catch (Exception ex) {
						// When encoding fails the raw picture name is used in the link and the
						// error is logged with its stack trace.
						logger.error(" TicketPersistOperationsDao :: (--Exception Caught--) occured in getProfilePicture :: Attachment "
								+ ex.getMessage(), ex);
					}
					// The same encoded name fills both query parameters, e.g.
					// "Download?fileName=a%20b.png&fileNameOriginal=a%20b.png".
					profileImage = "Download?fileName=" + picture + "&fileNameOriginal=" + picture;
				}
			}
			return profileImage;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getProfilePicture " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getProfilePicture " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Deletes the Additional field details respective to problemId and GridId.
	 * 
	 * @param problemId
	 *            integer
	 * @param fieldID
	 *            String
	 * @param projectID
	 *            integer
	 */
	public void deleteGridControlAdditionalFields(int problemId, String fieldID, int projectID) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		try {
			final List<Integer> lists = new ArrayList<Integer>();
			// fieldID is a comma-separated list such as "12,15,20", parsed to [12, 15, 20]. A
			// space or an empty element makes Integer.parseInt throw NumberFormatException, which
			// is logged and rethrown before anything is deleted.
			final String list[] = fieldID.split(",");
			for (String str : list) {
				lists.add(Integer.parseInt(str));
			}
			// The query mixes positional markers with a named list parameter: project and problem
			// are bound at positions 0 and 1, the field ids by the name "field".
			Query query = sessionFactory.getCurrentSession().createQuery(
					"delete from SdServicereqAdditionalparams where projectId =? and problemId=? and sdAdditionalparams.fieldid in (:field)");
			query.setInteger(0, projectID);
			query.setInteger(1, problemId);
			query.setParameterList("field", lists);
			query.executeUpdate();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteGridControlAdditionalFields " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteGridControlAdditionalFields " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the list of data respective to Query.
	 * 
	 * @param query
	 *            String
	 * @param params
	 *            String[]
	 * @param limit
	 *            integer
	 * @param start
	 *            integer
	 * @return List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getAssRecordsFromHQLQuery(String query,String[] params,int limit,int start){		

		// A blank or null query is reported as NullPointerException rather than
		// IllegalArgumentException.
		if(query==null || query.trim().equals("")){
			throw new NullPointerException("The query should not be empty or null");
		}
		try{
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			// Every parameter is bound as a String at positions 0..n-1 in array order, so the
			// query's ? markers must appear in that order and accept string values.
			if(params!=null){
				for(int i=0;i<params.length;i++){
					hqlQuery.setString(i, params[i]);
				}
			}
			// start is the zero-based first row and limit the page size; e.g. start 40 and limit
			// 20 return rows 41 to 60.
			hqlQuery.setFirstResult(start);
			hqlQuery.setMaxResults(limit);
			return hqlQuery.list();
		}catch(NullPointerException | HibernateException he){
			// Only NullPointerException and HibernateException are logged here; other runtime
			// exceptions propagate without a log entry.
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAssRecordsFromHQLQuery "+he.getMessage());
			throw he;
		}		
	}
	
	/**
	 * Save the user Feed back here.
	 *
	 * @param problemId
	 *            int
	 * @param questionId
	 *            int
	 * @param optionID
	 *            int
	 * @param userId
	 *            int
	 * @param projectId
	 *            int
	 * @param isFeedback
	 *            int
	 * @param feedbackValue
	 *            String
	 */
	public void saveUserFeedback(int problemId, int questionId, int optionID, int userId, int projectId, int isFeedback, String feedbackValue) {
		if (problemId <= 0) {
			throw new IllegalArgumentException("The problemId should not be less than or equal to zero");
		}
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		try {
			SdUserfeedbackData data = new SdUserfeedbackData();
			// Three Session.get lookups resolve the request, the question and the option; any
			// unknown id leaves that association null on the saved feedback row.
			SdServiceReqMaster req = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			data.setProjectId(projectId);
			data.setSdServicereqmaster(req);
			data.setUserId(userId);
			data.setIsfeedback(isFeedback);
			data.setFeedbackvalue(feedbackValue);
			SdUserfeedbackQuestions question = (SdUserfeedbackQuestions) sessionFactory.getCurrentSession().get(SdUserfeedbackQuestions.class, questionId);
			data.setSdUserfeedbackQuestions(question);
			SdUserfeedbackOptions option = (SdUserfeedbackOptions) sessionFactory.getCurrentSession().get(SdUserfeedbackOptions.class, optionID);
			data.setSdUserfeedbackOptions(option);
			sessionFactory.getCurrentSession().save(data);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveUserFeedback " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveUserFeedback " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Save the announcement data against to each user.
	 *
	 * @param announcementId
	 *            int
	 * @param userId
	 *            int
	 * @param acknowledge
	 *            int
	 *
	 */
	public void saveAnnouncementAcknowledge(int announcementId, int userId, int acknowledge){
		
		if(userId <= 0){
			throw new IllegalArgumentException("The userId should not be less than or equal to zero");
		}
		
		try{
			// Plain native insert with no lookup of an earlier acknowledgement, so repeated calls
			// for the same user and announcement insert again unless a database constraint
			// refuses.
			SQLQuery sqlQuery = sessionFactory.getCurrentSession().createSQLQuery(" insert into announcmentacknowledge(userId, announcement_id, acknowledge ) values(?,?,?) ");
			sqlQuery.setInteger(0, userId);
			sqlQuery.setInteger(1, announcementId);
			sqlQuery.setInteger(2, acknowledge);
			sqlQuery.executeUpdate();
		}catch(NullPointerException | HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveAnnouncementAcknowledge "+he.getMessage());
			throw he;
		}
	}

	/**
	 * This method will returns the request id prefix, sdConfigMap is the config
	 * setting parameters.
	 *
	 * @param projectId
	 *            int
	 * @param parentProblemId
	 *            integer
	 * @param telantName
	 *            String
	 * @return prefix String
	 *
	 */
	public String getRequestIDPrefix(int projectId, int parentProblemId, String telantName) {
		if (projectId <= 0) {
			throw new IllegalArgumentException("ProjectId should not be zero");

		}
		try {
			String prefix;
			// Tickets without a parent take the prefix from the project's request-number format
			// row; child tickets read the map stored under telantName in
			// ConfigSettings.sdConfigMap, key SERVICEDESK_PARENT_CHILD_REQUEST_FORMAT_TAG_ plus
			// the project id, e.g. project 7 reads ..._TAG_7.
			if (parentProblemId == 0) {
				Query query = sessionFactory.getCurrentSession().createQuery("Select prefix from SdRequestnumberformat where sdProjectMaster.projectId=:projectId");
				query.setInteger("projectId", projectId);

				// The format lookup is cached in the "requestNumberConfig" region.
				query.setCacheable(true);
				query.setCacheRegion("requestNumberConfig");

				query.setMaxResults(1);
				// A project without a format row makes uniqueResult null and toString throw, which
				// is logged and rethrown.
				prefix = query.uniqueResult().toString();
			} else {
				@SuppressWarnings("unchecked")
				final Map<String, String> sdConfigSetting = (Map<String, String>) ConfigSettings.sdConfigMap.get(telantName);
				prefix = sdConfigSetting.get("SERVICEDESK_PARENT_CHILD_REQUEST_FORMAT_TAG_" + projectId);
			}
			return prefix;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRequestIDPrefix " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRequestIDPrefix " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Save the Survey feed back master data.
	 * 
	 * @param surveyDataId				Integer
	 * @param surveyId					Integer
	 * @param userId					Integer
	 * @param overAllFeedBack			String
	 * @param surveyComment				String
	 * @param userFullname				String
	 * @param creationTime				Date
	 * 
	 */
	public void saveSurveyMasterData(int surveyDataId, int surveyId, int userId, String overAllFeedBack, String surveyComment, String userFullname, Date creationTime){
		
		if(surveyDataId <= 0){
			throw new IllegalArgumentException("surveyDataId should not be zero");
		}
		
		try{
			// An unknown surveyId makes get return null and leaves the survey association empty on
			// the saved row.
			SurveyMaster surveyObj = (SurveyMaster) sessionFactory.getCurrentSession().get(SurveyMaster.class, surveyId);
			SurveyDataMaster obj = new SurveyDataMaster();
			// The caller supplies surveyDataId; saveSurveyDataDetails later loads this master by
			// the same id, so the master must be saved first.
			obj.setSurveyDataId(surveyDataId);
			obj.setSurveyMaster(surveyObj);
			obj.setUserId(userId);
			obj.setOverAllFeedback(overAllFeedBack);
			obj.setAddComments(surveyComment);
			obj.setUserName(userFullname);
			obj.setCreationTime(creationTime);
			sessionFactory.getCurrentSession().save(obj);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSurveyMasterData "+he.getMessage());
			throw he;
		}catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSurveyMasterData "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Save the Survey feed back details.
	 * 
	 * @param surveyDataId		Integer
	 * @param questionId		Integer
	 * @param answer			String
	 * @param comment			String
	 * 
	 */
	public void saveSurveyDataDetails(int surveyDataId, int questionId, String answer, String comment){
		
		if(surveyDataId <= 0){
			throw new IllegalArgumentException("surveyDataId should not be zero");
		}
		
		try{
			// Within one session get finds a master saved just before even without a flush,
			// because the session's first-level cache holds it.
			SurveyDataMaster  masterObj = (SurveyDataMaster) sessionFactory.getCurrentSession().get(SurveyDataMaster.class, surveyDataId);
			SurveyDataDetails obj = new SurveyDataDetails();
			obj.setSurveyDataMaster(masterObj);
			obj.setQuestionId(questionId);
			obj.setAnswer(answer);
			obj.setComment(comment);
			sessionFactory.getCurrentSession().save(obj);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSurveyMasterData "+he.getMessage());
			throw he;
		}catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSurveyMasterData "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Save the Generic email notification master data.
	 * 
	 * @param subject						String
	 * @param bodyMessage					String
	 * @param createdTime					Date
	 * @param sentStatus					Integer
	 * @param scheduleTime					Date
	 * @param modu1eId						Integer
	 * @param moduleReferenceId				Integer
	 * @return								Integer
	 * 
	 */
	public int saveGenericEmailNotificationMaster(String subject, String bodyMessage, Date createdTime, int sentStatus, 
			Date scheduleTime, int modu1eId, int moduleReferenceId){
		
		int mailNotificationId = 0;
		int id = 0;
		try{
			GenericEmailnotificationsMaster masterObj = new GenericEmailnotificationsMaster();
			masterObj.setSubject(subject);
			masterObj.setBody(bodyMessage);
			masterObj.setMessageCreatedTime(createdTime);
			// sentStatus is narrowed to a byte.
			masterObj.setSentStatus((byte)sentStatus);
			masterObj.setMessageScheduledTime(scheduleTime);
			masterObj.setModuleId(modu1eId);
			masterObj.setModuleReferenceId(moduleReferenceId);
			// After save, the entity's emailNotificationId is returned; the
			// saveGenericEmailnotificationDetails overloads take this id to attach recipient rows.
			id = (Integer) sessionFactory.getCurrentSession().save(masterObj);
			if(id!=0){
				mailNotificationId = masterObj.getEmailNotificationId();
			}
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+he.getMessage());
			throw he;
		}catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+e.getMessage());
			throw e;
		}
		return mailNotificationId;		
	}
	
    /**
     * Save the details of genericEmailnotification Data, using the full name as user name.
     *
     * @param emailNotificationId               Integer
     * @param sendTo                            String
     * @param status                            Integer
     * @param userFullname                      String
     * @param managerEmailId                    String
     */
    public void saveGenericEmailnotificationDetails(int emailNotificationId, String sendTo, int status, String userFullname,String managerEmailId){
        try{
            // Loads the master by id so each recipient row points at the notification saved
            // earlier; an unknown id leaves the link null.
            GenericEmailnotificationsMaster masterObj = (GenericEmailnotificationsMaster) sessionFactory.getCurrentSession().get(GenericEmailnotificationsMaster.class, emailNotificationId);
            GenericEmailnotificationsDetails detailObj = new GenericEmailnotificationsDetails();
            detailObj.setGenericEmailnotificationsMaster(masterObj);
            detailObj.setSendTo(sendTo);
            detailObj.setStatus((byte)status);
            // This overload has no separate full-name argument and writes userFullname into both
            // userName and fullName; the six-argument overload keeps them apart.
            detailObj.setUserName(userFullname);
            detailObj.setManagerEmailId(managerEmailId);
            detailObj.setFullName(userFullname);
            sessionFactory.getCurrentSession().save(detailObj);
        }catch(HibernateException he){
            logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+he.getMessage());
            throw he;
        }catch (Exception e) {
            logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+e.getMessage());
            throw e;
        }
    }

	
	/**
	 * Save the details of emailnotification Data 
	 * 
	 * @param emailNotificationId		Integer
	 * @param sendTo				    String			 
	 * @param status					Integer
	 * @param userName					String
	 * @param managerEmailId			String
	 * @param fullName					String
	 * 
	 */
	public void saveGenericEmailnotificationDetails(int emailNotificationId, String sendTo, int status, String userName, String managerEmailId, String fullName){
		
		try{
			// Same as the overload above except that userName and fullName come from separate
			// arguments.
			GenericEmailnotificationsMaster masterObj = (GenericEmailnotificationsMaster) sessionFactory.getCurrentSession().get(GenericEmailnotificationsMaster.class, emailNotificationId);
			GenericEmailnotificationsDetails detailObj = new GenericEmailnotificationsDetails();
			detailObj.setGenericEmailnotificationsMaster(masterObj);
			detailObj.setSendTo(sendTo);
			detailObj.setStatus((byte)status);
			detailObj.setUserName(userName);
			detailObj.setManagerEmailId(managerEmailId);
			detailObj.setFullName(fullName);
			sessionFactory.getCurrentSession().save(detailObj);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+he.getMessage());
			throw he;
		}catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSurveyDataDetails "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * This method returns the list of Ticket states.
	 *
	 * @param projectId
	 *            int
	 * @param searchValue
	 *            String
	 * @return list
	 *
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getStateList(int projectId, String searchValue) {
		
		List<Object[]> stateList = null;
		
		try {
			stateList = new ArrayList<Object[]>();
			List<Integer> stateCategoryIdList = new ArrayList<Integer>();
			String searchCondition ="";
			// searchValue must not be null because equals is called on it; an empty string means
			// no name filter.
			if(!searchValue.equals("")){
				searchCondition =" and stateName like :search";
			}
			// The project's SERVICEDESK_END_STATE_CATEGORYID setting is a comma-separated list of
			// category ids such as "4,5"; without the setting, result is null and split throws
			// NullPointerException, which is logged and rethrown.
			Query query = sessionFactory.getCurrentSession().createQuery("select ss.settingValue from SdConfigsettings ss where ss.settingKey='SERVICEDESK_END_STATE_CATEGORYID' and sdProjectMaster.projectId=:projectId");
			query.setInteger("projectId", projectId);
			query.setMaxResults(1);
			String result = (String) query.uniqueResult();

			// Each element must be a plain integer: "4, 5" with a space fails in parseInt.
			String[] stateCategoryId = result.split(",");
			for (String s : stateCategoryId) {
				stateCategoryIdList.add(Integer.parseInt(s));
			}
			
			// Returns Object[]{stateId, stateName} for states linked to any listed category; with
			// no DISTINCT, a state in two listed categories can appear twice.
			Query query11 = sessionFactory.getCurrentSession().createQuery("select sm.stateId,sm.stateName from SdStatesMaster sm , SdStatecategoryDetails sd where sd.sdStatesmaster.stateId=sm.stateId and sd.stateCategoryId IN(:list) "+ searchCondition);
			query11.setParameterList("list", stateCategoryIdList);
			// Without a search term results are capped at 100 rows; with one, every match is
			// returned and the term is wrapped as %term% for a substring match, e.g. "open"
			// matches "Reopened".
			if(searchValue.equals("")){
				query11.setMaxResults(100);				
			}else{
				query11.setString("search", "%"+searchValue+"%");
			}
			stateList = query11.list();
			
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getStateList " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getStateList " + e.getMessage());
			throw e;
		}
		return stateList;
	}
	
	/**
	 * Returns the Location or Department name from the Query.
	 *
	 * @param locationOrDeptId		Integer
	 * @param query					String
	 * @return						String
	 */
	public String getLocationOrDeptName(int locationOrDeptId, String query){
		
		String locOrDeptName = "";
		try{
			// The caller supplies HQL with one positional ? for the id; only the first result is
			// used and it must be a String, otherwise the cast throws ClassCastException.
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			hqlQuery.setInteger(0, locationOrDeptId);
			hqlQuery.setMaxResults(1);
			Object obj = hqlQuery.uniqueResult();			
			// No match leaves the empty-string default.
			if(obj!=null){
				locOrDeptName = (String)obj;
			}
		}catch(HibernateException he){
        	logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getLocationOrDeptName "+he.getMessage());
        	throw he;			
		}catch(Exception e){
        	logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getLocationOrDeptName "+e.getMessage());
        	throw e;
		}
		return locOrDeptName;
	}
	
	/**
	 * Return the Location ID or Department ID with respect to the userID
	 *
	 * @param userId		Integer
	 * @param query			String
	 * @return				Integer
	 */
	public int getLocationIDOrDeptID(int userId, String query){
		
		try{
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			hqlQuery.setInteger(0, userId);
			hqlQuery.setMaxResults(1);
			// No row gives 0. The int cast first casts to Integer and unboxes, so the query must
			// select an Integer column; a Long result throws ClassCastException.
			if(hqlQuery.uniqueResult()==null){
				return 0;
			}
			return (int)hqlQuery.uniqueResult();		
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getLocationIDOrDeptID "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getLocationIDOrDeptID "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Save the attachment details of a transferred ticket.
	 *
	 * @param problemId				problemID
	 * @param attachName			String
	 * @param attachment			String
	 * @param access				Byte
	 * @param userId				userId
	 * @param startStateId			StartStateId
	 * @param currentTime			Date
	 * @param displayType			Byte
	 */
	public void saveTransferAttachFiles(int problemId, String attachName, String attachment, byte access, int userId, int startStateId, Date currentTime, byte displayType){
		
		try{
			SdAttachmentdetails attach = new SdAttachmentdetails();
			// The attachment row points to the request loaded by problemId, stores startStateId as
			// its state and gets an empty comment.
			SdServiceReqMaster req = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);			
			attach.setSdServicereqmaster(req);
			attach.setAttachmentName(attachName);
			attach.setAttachment(attachment);
			attach.setAccess(access);
			attach.setUserId(userId);
			attach.setStateId(startStateId);
			attach.setTime(currentTime);
			attach.setDisplayType(displayType);
			attach.setComment("");
			sessionFactory.getCurrentSession().save(attach);		
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in transferAttachFiles "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in transferAttachFiles "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Executes the given update query on the read/unread records.
	 * 
	 * @param query			String
	 * @param params		String[]
	 */
	public void updateSdreadUnReadRecords(String query,String[] params){		

		if(query==null || query.trim().equals("")){
			throw new NullPointerException("The query should not be empty or null");
		}
		try{
			// Runs caller-supplied HQL as a bulk statement with parameters bound as strings by
			// position in array order; SdReadunreadrecords entities already loaded in the session
			// do not see the change.
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			if(params!=null){
				for(int i=0;i<params.length;i++){
					hqlQuery.setString(i, params[i]);
				}
			}
			// The affected-row count is discarded.
			hqlQuery.executeUpdate();
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdreadUnReadRecords "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdreadUnReadRecords "+e.getMessage());
			throw e;
		}		
	}
	
	/**
	 * Save a read/unread record of the ticket.
	 *
	 * @param isRead			Integer
	 * @param owner				Integer
	 * @param problemId			Integer
	 * @param submittedBy		Integer
	 * @param userId			Integer
	 */
	public void saveSdreadUnreadRecords(int isRead, int owner, int problemId, int submittedBy, int userId){
		
		try{
			SdReadunreadrecords readObj = new SdReadunreadrecords();
			// isRead is narrowed to a byte. Nothing here checks for an existing row of the same
			// problem and user, and getSNoOfReadUnReadRecords returns only the first match.
			readObj.setIsRead((byte) isRead);
			readObj.setOwnerId(owner);
			readObj.setProblemId(problemId);
			readObj.setSubmittedBy(submittedBy);
			readObj.setUserId(userId);
			sessionFactory.getCurrentSession().save(readObj);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSdreadUnreadRecords "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveSdreadUnreadRecords "+e.getMessage());
			throw e;
		}
				
	}
	
	/**
	 * Returns the rows of the given SQL query, paged when pageNo and pageSize
	 * are greater than zero.
	 *
	 * @param query			String
	 * @param pageNo		integer
	 * @param pageSize		integer
	 * @return List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getRowsFromSQLQuery(String query, int pageNo, int pageSize){
		
		if(query==null || query.equals("")){
			throw new NullPointerException("The query should not be null or empty");
		}
		// pageNo 0 means unpaged; negative values are rejected.
		if(pageNo < 0){
			throw new IllegalArgumentException("PageNo should not be less than zero ");
		}
		try{
			SQLQuery sqlQuery = sessionFactory.getCurrentSession().createSQLQuery(query);
			// Pages start at 1: pageNo 3 with pageSize 20 skips 40 rows and returns up to 20.
			// pageNo 0, or a pageSize of 0 or less, returns every row.
			if(pageNo != 0 && pageSize > 0){
				sqlQuery.setFirstResult(pageSize*(pageNo - 1));
				sqlQuery.setMaxResults(pageSize);
			}
			// Multi-column native queries return Object[] rows with database-typed values; a
			// single-column query returns plain scalars despite the declared element type.
			return sqlQuery.list();
		}catch(HibernateException e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRowsFromSQLQuery "+e.getMessage(),e);
			throw e;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRowsFromSQLQuery "+e.getMessage(),e);
			throw e;
		}
	}
	
	/**
	 * Returns the first row of the given SQL query.
	 *
	 * @param query			String
	 * @return				List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getResolutionEffort(String query) {
		
		List<Object[]> list =  new ArrayList<Object[]>();
		
		try {			
			SQLQuery sqlQuery = sessionFactory.getCurrentSession().createSQLQuery(query);
			// Only the first row of the caller's native query is fetched; no rows gives an empty
			// list.
			sqlQuery.setMaxResults(1);
			if(sqlQuery.list()!=null){
				list = sqlQuery.list();
			}
						
		}catch(HibernateException e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getResolutionEffort "+e.getMessage(),e);
			throw e;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getResolutionEffort "+e.getMessage(),e);
			throw e;
		}		
		return list;
	}
	
	/**
	 * Returns the Additional field name and display names.
	 * 
	 * @param projectId			Integer
	 * @param accessPermissions	List<Integer>
	 * @param query				String
	 * @return					List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getAdditionaFields(int projectId, List<Integer> accessPermissions, String query){
		
		// accessPermissions must be non-empty so the IN list has values to bind; a null list
		// throws NullPointerException on this check.
		if(accessPermissions.size() <= 0){
			throw new IllegalArgumentException("Access permissions should not be empty");
		}
		List<Object[]> additionalFieldList = null;
		try{
			additionalFieldList = new ArrayList<Object[]>();
			// The caller's native query must start with a positional ? for projectId and contain a
			// named :accessIds list; both styles are bound.
			Query sqlQuery = sessionFactory.getCurrentSession().createSQLQuery(query);			
			sqlQuery.setInteger(0, projectId);
			sqlQuery.setParameterList("accessIds", accessPermissions);
			additionalFieldList = sqlQuery.list();
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionaFields "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionaFields "+e.getMessage());
			throw e;
		}
		return additionalFieldList;
	}
	
	/**
	 * Update the Custom View into database.
	 *
	 * @param columns			String
	 * @param loggedUserId		Integer
	 * @param projectId			Integer
	 * @return					integer
	 */
	public int updateCustomView(String columns, int loggedUserId, int projectId){
		int id =0;
		try{
			// Overwrites the user's stored column layout (specializationType 5) in the project and
			// returns the rows changed; 0 means no such row exists, and saveCustomView is the
			// method that inserts one.
			Query updateQuery = sessionFactory.getCurrentSession().createQuery("Update SdUserspecializations set specializationValue=? where specializationType=5 and userId=? and sdProjectMaster.projectId=?");
			updateQuery.setString(0, columns);
			updateQuery.setInteger(1, loggedUserId);
			updateQuery.setInteger(2, projectId);
			id= updateQuery.executeUpdate();
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateCustomView "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateCustomView "+e.getMessage());
			throw e;
		}
		return id;
	}
	
	/**
	 * Save the CustomView details into SdUserSpecializations table.
	 *
	 * @param columns			String
	 * @param loggedUserId		Integer
	 * @param projectId			Integer
	 * @return					Integer
	 */
	public int saveCustomView(String columns, int loggedUserId, int projectId){
		int id =0;
		try{
			SdUserspecializations userspecialization = new SdUserspecializations();
			userspecialization.setSpecializationValue(columns);
			userspecialization.setUserId(loggedUserId);
			// The project is loaded by id; the new row uses type 5, the same type updateCustomView
			// rewrites, and nothing here checks for an existing type-5 row.
			SdProjectMaster project = (SdProjectMaster) sessionFactory.getCurrentSession().get(SdProjectMaster.class, projectId);
			userspecialization.setSdProjectMaster(project);
			userspecialization.setSpecializationType((byte) 5);
			// Returns the generated key of the new row.
			id = (Integer) sessionFactory.getCurrentSession().save(userspecialization);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCustomView "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCustomView "+e.getMessage());
			throw e;
		}
		return id;
	}
	
	/**
	 * Update the Profile columns into SdSearchprofilesMaster
	 *
	 * @param columns						String
	 * @param profileId						Integer
	 *
	 */
	public void updateProfileColumns(String columns, int profileId){
		
		try{
			// Loads the search profile and sets its column lookup; an unknown profileId gives null
			// and the setter throws NullPointerException, which is logged and rethrown.
			SdSearchprofilesMaster profile = (SdSearchprofilesMaster) sessionFactory.getCurrentSession().get(SdSearchprofilesMaster.class, profileId);
			profile.setColLookup(columns);
			sessionFactory.getCurrentSession().update(profile);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateProfileColumns "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateProfileColumns "+e.getMessage());
			throw e;
		}		
	}
	
	/**
	 * Update or save the Locked columns into the SdUserspecializations or SdSearchprofilesDetails with respect to the form.
	 *
	 * @param lockedColumnscount				Integer
	 * @param loggedUserId 						Integer		
	 * @param projectId							Integer
	 * @param profileId							Integer
	 *
	 */
	public void saveUpdateLockedColumns(int lockedColumnscount, int loggedUserId, int projectId, int profileId){
		
		try{
			// profileId 0 stores the locked-column count on the user's own settings
			// (specialization type 8 for the user and project); any other value stores it on that
			// search profile as detail parameter 21. Each branch updates an existing row if found
			// and inserts one otherwise, as two separate statements.
			if(profileId == 0){
				String query = "Select specializationValue from SdUserspecializations where specializationType=8 and userId=? and sdProjectMaster.projectId=?";
				Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
				hqlQuery.setInteger(0, loggedUserId);
				hqlQuery.setInteger(1, projectId);
				hqlQuery.setMaxResults(1);
				if(hqlQuery.uniqueResult()!=null){
					Query updateQuery = sessionFactory.getCurrentSession().createQuery("Update SdUserspecializations set specializationValue=? where specializationType=8 and userId=? and sdProjectMaster.projectId=?");
					// The count is stored as text, e.g. 3 becomes "3".
					updateQuery.setString(0, String.valueOf(lockedColumnscount));
					updateQuery.setInteger(1, loggedUserId);
					updateQuery.setInteger(2, projectId);
					updateQuery.executeUpdate();
				}else{
					SdUserspecializations userspecialization = new SdUserspecializations();
					userspecialization.setSpecializationValue(String.valueOf(lockedColumnscount));
					userspecialization.setUserId(loggedUserId);
					SdProjectMaster project = (SdProjectMaster) sessionFactory.getCurrentSession().get(SdProjectMaster.class, projectId);
					userspecialization.setSdProjectMaster(project);
					userspecialization.setSpecializationType((byte) 8);
					sessionFactory.getCurrentSession().save(userspecialization);
				}				
			}else{
				String query = "Select parameterValue from SdSearchprofilesDetails where parameterId=21 and sdSearchprofilesMaster.profileId=?";
				Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
				hqlQuery.setInteger(0, profileId);
				hqlQuery.setMaxResults(1);
				if(hqlQuery.uniqueResult()!=null){
					Query updateQuery = sessionFactory.getCurrentSession().createQuery("Update SdSearchprofilesDetails set parameterValue=? where parameterId=21 and  sdSearchprofilesMaster.profileId=?");
					updateQuery.setString(0, String.valueOf(lockedColumnscount));
					updateQuery.setInteger(1, profileId);
					updateQuery.executeUpdate();
				}else{
					SdSearchprofilesDetails detail = new SdSearchprofilesDetails();
					detail.setParameterId(21);
					detail.setParameterValue(String.valueOf(lockedColumnscount));
					// The new detail row is linked to the profile loaded by id; an unknown
					// profileId leaves the link null.
					SdSearchprofilesMaster searchMaster = (SdSearchprofilesMaster) sessionFactory.getCurrentSession().get(SdSearchprofilesMaster.class, profileId);
					detail.setSdSearchprofilesMaster(searchMaster);
					sessionFactory.getCurrentSession().save(detail);					
				}
			}
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveUpdateLockedColumns "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveUpdateLockedColumns "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Returns the List of Service or Template lists respective of QuickSub Category IDs.
	 *
	 * @param userId			Integer
	 * @param quickSubcatId		Integer
	 * @param projectId			Integer
	 * @return					List<Object[]>					
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getQuickTemplateList(int userId, int quickSubcatId, int projectId){
		
		List<Object[]> quickTemplateList = null;
		try{
			quickTemplateList = new ArrayList<Object[]>();	
			String subString;
			final StringBuilder builder = new StringBuilder();
			// Deactivated services come from TicketOperationsDao as a ready comma-separated string
			// and are pasted into the query text to exclude those templates; an empty string adds
			// no condition.
			String deactivatedServiceId = ticketOperationsDao.getDeactivatedServiceIds(projectId);
			subString = "";
			if (!deactivatedServiceId.equals("")) {
				subString = " and qt.serviceId not in (" + deactivatedServiceId + ") ";
			}
			// Each row is Object[]{QuickCallTemplateID, Title, Description, ProjectType,
			// Accesibility}; ProjectType is parameter 3 of the project details. Accesibility is 1
			// when no role-based type-6 view-access rule of module 1 applies to the user in the
			// template's project; otherwise it is 1 only if such a rule also admits the template's
			// service, category and sub-category (each 'All' or equal), else 0.
			builder.append("Select qt.QuickCallTemplateID, qt.Title,qt.Description,").
				append(" (Select pd.ParameterValue from sd_project_details pd where pd.ProjectID=qt.ProjectID and pd.ParameterID = 3) as 'ProjectType',").
				append(" if((Select ad.ViewAccessID from sd_viewaccess_details ad,sd_project_roles rm,sd_project_roles_details").
				append(" rd where ad.ProjectID=qt.projectid and ad.ProjectID=rm.ProjectID and ad.ModuleType=1 and ad.AccessType=6").
				append(" and(ad.AccessValue = rm.ProjectRoleID and rm.ProjectRoleID = rd.ProjectRoleID and rd.UserID = ? )").
				append(" Union (Select ad.ViewAccessID from sd_viewaccess_details ad,sd_project_roles rm where ad.ProjectID=qt.projectid and ad.ProjectID=rm.ProjectID").
				append(" and ad.ModuleType=1 and ad.AccessType=6 and (ad.ModuleType=2 and ad.AccessValue = ? )) limit 1) is NULL,1,").
				append(" if((Select qt.QuickCallTemplateID from (Select ad.ViewAccessID as 'ViewAccessID',ad.ProjectID as 'ProjectID'").
				append(" from sd_viewaccess_details ad,sd_project_roles rm, sd_project_roles_details rd where ad.ProjectID=rm.ProjectID").
				append(" and ((ad.ModuleType=1 and ad.AccessType=6 and (ad.AccessValue = rm.ProjectRoleID and rm.ProjectRoleID = rd.ProjectRoleID  and rd.UserID = ? )))").
				append(" Union Select ad.ViewAccessID as 'ViewAccessID',ad.ProjectID as 'ProjectID' from sd_viewaccess_details ad,sd_project_roles rm").
				append(" where ad.ProjectID=rm.ProjectID and ((ad.ModuleType=1 and ad.AccessType=6 and (ad.ModuleType=2 and ad.AccessValue = ? ))) group by ad.ViewAccessID)").
				append(" as temp,sd_viewaccess_details ad1,sd_viewaccess_details ad2,sd_viewaccess_details ad3 where temp.projectID=qt.ProjectID").
				append(" and temp.ViewAccessID=ad1.ViewAccessID and ad1.ViewAccessID=ad2.ViewAccessID and ad2.ViewAccessID=ad3.ViewAccessID").
				append(" and ad1.ModuleType=1 and ((ad1.AccessType=4 and (ad1.AccessValue='All' or ad1.AccessValue=qt.ServiceID))").
				append(" and (ad2.AccessType=5 and (ad2.AccessValue='All' or ad2.AccessValue=qt.Category)) and (ad3.AccessType=3").
				append(" and (ad3.AccessValue='All' or ad3.AccessValue=qt.Sub_Category))) limit 1) is NULL,0,1)) as 'Accesibility'").
				append(" from sd_quickcalltemplates qt,sd_project_master pm,sd_project_roles rm1,sd_project_roles_details rd1 where pm.Status=0 and").
				append(" pm.ProjectID=qt.ProjectID and qt.ProjectID=rm1.ProjectID and rm1.ProjectRoleID=rd1.ProjectRoleID and rd1.UserId =? and qt.TemplateCategory =? and qt.projectId=?").
				append(subString).append(" group by qt.QuickCallTemplateID"); 
			Query query = sessionFactory.getCurrentSession().createSQLQuery(builder.toString());
			// Seven positional markers in text order: userId five times (four access subqueries
			// and the outer role join), then quickSubcatId and projectId.
			query.setInteger(0, userId);
			query.setInteger(1, userId);
			query.setInteger(2, userId);
			query.setInteger(3, userId);
			query.setInteger(4, userId);
			query.setInteger(5, quickSubcatId);
			query.setInteger(6, projectId);

			if(query.list()!=null){
				quickTemplateList = query.list();
			} 
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getQuickTemplateList "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getQuickTemplateList "+e.getMessage());
			throw e;
		}
		return quickTemplateList;
	}
	
	/**
	 * This method will updates the bookmarks data into table using BookmarkID as primary key.
	 * 
	 * @param bookmarkId			integer
	 * @param bookmarkName			String
	 * @param colorId				byte
	 * @param projectId				integer
	 * @param userId				integer
	 * @return rowsAffected 		integer
	 */
	public int updateBookmarkConfigDetails(int bookmarkId, String bookmarkName, byte colorId, int projectId, int userId){
		int rowsAffected = 0;
		try{
			// Bulk update keyed by bookmark id that rewrites name, color, project and user
			// together; the returned count is 1 for an existing bookmark and 0 otherwise.
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(
					" UPDATE SdBookmarks sdb SET sdb.name = ?, sdb.color = ?, sdb.projectid = ?, sdb.userid = ? WHERE sdb.bookmarkid = ? ");
			hqlQuery.setString(0, bookmarkName);
			hqlQuery.setByte(1, colorId);
			hqlQuery.setInteger(2, projectId);
			hqlQuery.setInteger(3, userId);
			hqlQuery.setInteger(4, bookmarkId);
			rowsAffected = hqlQuery.executeUpdate();
			return rowsAffected;
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateBookmarkConfigDetails "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateBookmarkConfigDetails "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * This method will delete the bookmarks saved in table using bookmarkId as primary key.
	 * 
	 * @param bookmarkId			integer
	 * @return rowsAffected 		integer
	 */
	public int deleteBookmarkConfig(int bookmarkId){
		int rowsAffected = 0;
		try{
			// Deletes only the bookmark row; rows in sd_bookmark_details that reference it are not
			// touched here.
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(" DELETE FROM SdBookmarks sdb WHERE sdb.bookmarkid = ? ");
			hqlQuery.setInteger(0, bookmarkId);
			rowsAffected = hqlQuery.executeUpdate();
			return rowsAffected;
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteBookmarkConfig "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteBookmarkConfig "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * This method will insert or update the sdbookmarkdetails into table with the help of state flag received.
	 * 
	 * @param bookmarkId			integer
	 * @param problemId				integer
	 * @param State					String
	 * @return rowsAffected			integer
	 */
	public int insertOrUpdateSdbookmarkdetails(int bookmarkId, int problemId, String State){
		try{			
			int rowsAffected = 0;
			SQLQuery query = null;
			// State is matched case-insensitively: "Save" inserts a new (bookmark, problem) link
			// and "update" moves the problem's links to bookmarkId. Any other value runs nothing
			// and returns 0; a null State throws NullPointerException, which is logged and
			// rethrown.
			switch(State.toLowerCase()){
			case "save" :
				query = sessionFactory.getCurrentSession().createSQLQuery(" INSERT INTO sd_bookmark_details (bookmarkid,problemid) VALUES (?,?) ");
				query.setInteger(0, bookmarkId);
				query.setInteger(1, problemId);
				rowsAffected  = query.executeUpdate();
				break;
			case "update" :
				// The update matches on problemId only, so every link of the problem ends up
				// pointing at the same bookmark.
				query = sessionFactory.getCurrentSession().createSQLQuery(" UPDATE sd_bookmark_details SET bookmarkid = ? WHERE problemId = ? ");
				query.setInteger(0, bookmarkId);
				query.setInteger(1, problemId);
				rowsAffected  = query.executeUpdate();
			}
			return rowsAffected;
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in insertOrUpdateSdbookmarkdetails "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in insertOrUpdateSdbookmarkdetails "+e.getMessage());
			throw e;
		}		
	}

	/**
	 * This method will returns the bookmarkNameList based on ProjectId and userId received limiting 6 records to display.
	 * 
	 * @param projectId				integer
	 * @param userId 				integer
	 * @return bookmarkNameList 	List<Object>
	 */
	public List<Object> getBookmarkConfigNameList(int projectId, int userId){
		try{
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(" SELECT sdb.name FROM SdBookmarks sdb WHERE sdb.projectid = ? and sdb.userid = ? ");
			hqlQuery.setInteger(0, projectId);
			hqlQuery.setInteger(1, userId);
			// At most six names are returned, in whatever order the database yields, since there
			// is no order by.
			hqlQuery.setMaxResults(6);
			return hqlQuery.list();
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getBookmarkConfigNameList "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getBookmarkConfigNameList "+e.getMessage());
			throw e;
		}				
	}
	
	/**
	 * Returns the list of distinct state Id respective to ProblemIds and Table.
	 * 
	 * @param problemIds	List<Integer>
	 * @param requestTable	String
	 * @return				List<Integer>
	 */
	@SuppressWarnings("unchecked")
	public List<Integer> getDistinctStateIds(List<Integer> problemIds,String requestTable){
		
		List<Integer> problemId = new ArrayList<Integer>();
		
		try{
			// requestTable is an entity name spliced into the HQL, so that entity must have
			// currentStatus and problemId properties; the result holds the distinct current
			// states, and problemIds should be non-empty for the IN clause.
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery("Select distinct currentStatus from "+requestTable+" where problemId in (:problemIds)");
			hqlQuery.setParameterList("problemIds",problemIds);
			problemId = hqlQuery.list();
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getDistinctStateIds "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getDistinctStateIds "+e.getMessage());
			throw e;
		}
		return problemId;
	}
	
	/**
	 * get the additional field field ids from sd_additionalparams_access_details
	 * 
	 * @param accessIds		List
	 * @param projectId		Integer
	 * @return 				list of additional field ids
	 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public List getAdditionalFieldIds(List accessIds, int projectId) {
    	
    	SQLQuery sqlQry = null;
    	try {
    		// projectId 0 searches every project and returns bare field ids; any other projectId
    		// restricts to that project and returns Object[]{fieldid, Field_displayname}. Both
    		// require macro html type 18, access category 1, field status 0 and an access id in
    		// the list.
    		if(projectId == 0){
    			sqlQry = sessionFactory.getCurrentSession().createSQLQuery(" select distinct sdad.fieldid from sd_additionalparams  sdad ,macromaster mm ,sd_additionalparams_access_details sdac where  sdad.macroid=mm.macroid and mm.macro_html_type=18 and sdad.fieldid=sdac.fieldid and sdac.FieldAccessCategory=1 and sdac.AccessID IN ( :accessIds ) and sdad.status=0 ");			
    		}else{
    			sqlQry = sessionFactory.getCurrentSession().createSQLQuery(" select distinct sdad.fieldid,sdad.Field_displayname from sd_additionalparams  sdad ,macromaster mm ,sd_additionalparams_access_details sdac where sdad.projectid = :projectId and sdad.macroid=mm.macroid and mm.macro_html_type=18 and sdad.fieldid=sdac.fieldid and sdac.FieldAccessCategory=1 and sdac.AccessID IN ( :accessIds ) and sdad.status=0 ");			
    		}
    		// 0 is appended to the caller's list, changing the argument itself, so rules with
    		// AccessID 0 match as well and the IN list is never empty. Calling twice with the same
    		// list appends 0 twice; an unmodifiable list throws UnsupportedOperationException.
    		accessIds.add(0);
    		// The named projectId parameter exists only in the second query text, so it is bound
    		// only then.
    		if(projectId != 0){
    			sqlQry.setParameter("projectId", projectId);
    		}
    		sqlQry.setParameterList("accessIds", accessIds);
    		return sqlQry.list();
		} catch (HibernateException he) {
			logger.error(
					"TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldIds "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error(
					"TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldIds "
							+ e.getMessage());
			throw e;
		}
	}
    
    /**
     * get additional field id list which are set in sd_servicereq_additionalparams table
     * 
     * @param eventFieldIds		List
     * @param problemId 		String
     * @return 					List which contains data and dataId
     */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Object[]> getServiceRequestadditionalParamsList(List eventFieldIds, String problemId) {

		try {
			// Returns Object[]{data, dataId} for stored values of the listed fields on the
			// problem, highest dataId first.
			Query hqlQry = sessionFactory.getCurrentSession().createQuery(
							" SELECT srad.data, srad.dataId FROM SdServicereqAdditionalparams srad WHERE srad.sdAdditionalparams.fieldid IN ( :evenFieldIds ) and srad.problemId = :problemId ORDER BY srad.dataId DESC ");
			hqlQry.setParameterList("evenFieldIds", eventFieldIds);
			// problemId arrives as a String and is parsed; a non-numeric value throws
			// NumberFormatException, which is logged and rethrown.
			hqlQry.setParameter("problemId", Integer.parseInt(problemId));
			return hqlQry.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldIds "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAdditionalFieldIds "
							+ e.getMessage());
			throw e;
		}
	}
	
	/**
	 * get the list of additional fields of the ticket that are accessible in
	 * the given state
	 * 
	 * @param projectId		Integer
	 * @param eventFieldIds	List
	 * @param problemId 	Integer
	 * @param fieldId 		Integer
	 * @param stateId 		Integer
	 * @return 				List of accessible additional fields
	 */
	public List getServiceReqAdditionalParamlistForCalendar( int projectId,
			List eventFieldIds, int problemId, int fieldId, int stateId) {

		SQLQuery qry = null;
		try {
			// sap and apad are related only through their filters: fieldId needs a category-1
			// access row whose permission is 0 or stateId, and for each such row every stored
			// value of the listed fields on the problem contributes its field id.
			qry = sessionFactory
							.getCurrentSession()
							.createSQLQuery(
											" select sap.fieldid as additionalField from sd_servicereq_additionalparams sap , sd_additionalparams_access_details apad "
													+ "where sap.projectid = :projectId and sap.fieldid in( :eventFieldIds ) "
													+ "and sap.problemid = :problemId and  apad.fieldid = :fieldId and apad.fieldaccesscategory=1 "
													+ "and apad.accesspermission in (0,"+stateId+") ");
			qry.setParameter("projectId", projectId);
			qry.setParameterList("eventFieldIds", eventFieldIds);
			qry.setParameter("problemId", problemId);
			qry.setParameter("fieldId", fieldId);
			return qry.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getServiceReqAdditionalParamlistForCalendar "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getServiceReqAdditionalParamlistForCalendar "
							+ e.getMessage());
			throw e;
		}
	}
    
    /**
     * Save calendar event data.
     * 
     * @param calendarId
     * 				Integer
     * @param title
     * 				String
     * @param startDate
     * 				Date
     * @param endDate
     * 				Date
     * @param location
     * 				String
     * @param notes
     * 				String
     * @param url
     * 				String
     * @param isAllDay
     * 				Byte
     * @param reminder
     * 				String
     * @param isNew
     * 				Byte
     * @param referenceId
     * 				String
     * @param description
     * 				String
     * @param dataId
     * 				Integer
     * @param userId
     * 				integer
     * @return 		integer
     */
	public int saveCalendarEventData(int calendarId, String title, Date startDate, Date endDate, String location, String notes,
			String url, byte isAllDay, String reminder, byte isNew, String referenceId, String description, int dataId, int userId) {

		int rowsAffected = 0;
		int eventId = 0;
		try {
			SdCalendarsEventsData obj = new SdCalendarsEventsData();
			obj.setCalendarId(calendarId);
			obj.setTitle(title);
			obj.setStartDate(startDate);
			obj.setEndDate(endDate);
			obj.setLocation(location);
			obj.setNotes(notes);
			obj.setUrl(url);
			obj.setIsAllDay(isAllDay);
			obj.setReminder(reminder);
			obj.setIsNew(isNew);
			obj.setReferenceId(referenceId);
			obj.setDescription(description);
			obj.setDataId(dataId);
			// save returns the generated key, held here in rowsAffected; when it is positive the
			// entity's eventId is returned, otherwise 0.
			rowsAffected = (Integer) sessionFactory.getCurrentSession().save(obj);
			if(rowsAffected > 0){
				eventId = obj.getEventId();
			}
			obj.setUserId(userId);
			return eventId;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCalendarEventData "+ he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCalendarEventData "+ e.getMessage());
			throw e;
		}
	}
	
	/**
	 * save the calendar details into database
	 * 
	 * @param title
	 * 				String
	 * @param description
	 * 				String
	 * @param colorId
	 * 				integer
	 * @param isHidden
	 * 				Byte
	 */
	public void saveCalendarData(String title, String description, int colorId, byte isHidden) {

		try {
			SdCalendarsData obj = new SdCalendarsData();
			obj.setTitle(title);
			obj.setDescription(description);
			obj.setColorId(colorId);
			obj.setIsHidden(isHidden);
			// Creates a calendar with title, description, color and hidden flag; the generated id
			// is not returned.
			sessionFactory.getCurrentSession().save(obj);
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCalendarData "+ he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveCalendarData "+ e.getMessage());
			throw e;
		}
	}
	
    /**
     * get list of problem id and request id
     * 
     * @param userId
     * 				Integer
     * @param closeCategoryIds
     * 				List
     * @param projectId
     * 				Integer
     * @param cancelStateId
     * 				String
     * @param searchString
     * 				String
     * @return 
     * 				List of problem Id and request id of the open tickets
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Object[]> getListOfProblemIdAndRequestId(int userId, List closeCategoryIds, int projectId, String cancelStateId, String searchString) {

		try {			
			// Returns up to 100 Object[]{ProblemID, requestid} of the project's tickets that the
			// user submitted, owns or must approve, ordered by request id. The ticket's state must
			// have status 0, not be an end state, not be in closeCategoryIds and not equal
			// cancelStateId.
			SQLQuery qry = sessionFactory.getCurrentSession().createSQLQuery(
							" Select ProblemID,requestid from sd_servicereqmaster rm, sd_statesmaster sm where rm.projectid = :projectId and rm.CurrentStatus=sm.StateID and sm.Status=0 and (sm.IsEndState=0 and   rm.CurrentStatus not in( :closeCategory ) and   rm.CurrentStatus<> :cancelStateId ) "
									+ " and (rm.submittedBy = :userId or rm.Owner = :userId or rm.ApprovalManager = :userId ) and requestid LIKE :searchString ORDER BY requestId ");
			qry.setParameter("projectId", projectId);
			qry.setParameterList("closeCategory", closeCategoryIds);
			qry.setParameter("cancelStateId", cancelStateId);
			qry.setParameter("userId", userId);
			qry.setParameter("userId", userId);
			qry.setParameter("userId", userId);
			// The search text is wrapped for a substring match, e.g. "104" matches "REQ-1045".
			qry.setParameter("searchString", "%" + searchString + "%");
			qry.setMaxResults(100);
			return qry.list();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getListOfProblemIdAndRequestId "
					+ he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getListOfProblemIdAndRequestId "
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * This method will return the list of fieldIds which is accessable with the respective user
	 *
	 * @param fieldId		Integer
	 * @param listOfAccessId	List
	 * @param currentState		Integer
	 * @return					List
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List checkIsFieldIdIsAccessible(int fieldId, List listOfAccessId,int currentState) {
		
		try{
			// Returns fieldId once per category-1 access row for it whose AccessID is in the
			// caller's list or 0 and whose AccessPermission is 0 or the current state; callers can
			// test the list for emptiness.
			SQLQuery sqlQry = sessionFactory.getCurrentSession().createSQLQuery(" SELECT fieldid FROM sd_additionalparams_access_details where FIELDID = :fieldId and FieldAccessCategory=1 and (AccessID in ( :listOfAccessIDs ) or AccessID=0) and (AccessPermission=0 or AccessPermission in( :currentStatus )) ");
			sqlQry.setParameter("fieldId", fieldId);
			sqlQry.setParameterList("listOfAccessIDs",listOfAccessId);
			sqlQry.setParameter("currentStatus", currentState);
			return sqlQry.list();
		}catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in checkIsFieldIdIsAccessible "
					+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in checkIsFieldIdIsAccessible "
					+ e.getMessage());
			throw e;
		}
		
	}

	/**
	 * update the sd_servicereq_additionalparams table.
	 * 
	 * @param data
	 * 			String
	 * @param problemId
	 * 			Integer
	 * @param dataId
	 * 			String
	 * @param limit
	 * 			Integer
	 * @return
	 * 		Integer
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int updateSdservicereqAdditionalparamsdata(String data, int problemId, String dataId, int limit) {
		
		int rowsAffected = 0;
		try {
			// First collects at most limit paramIds of the problem's rows with this dataId, then
			// updates only those rows, so limit caps how many values of the data group are
			// rewritten. Example: five rows with dataId "3" and limit 2 update two of them.
			SQLQuery qry = sessionFactory.getCurrentSession().createSQLQuery(" Select sp.paramId from Sd_Servicereq_Additionalparams sp where sp.problemId = ? and sp.dataId = ? ");
			qry.setInteger(0, problemId);
			qry.setString(1, dataId);
			qry.setMaxResults(limit);
			List paramList = qry.list();
			// No matching rows skips the update and returns 0, which also avoids binding an empty
			// IN list.
			if (paramList != null && !paramList.isEmpty()) {
				SQLQuery qry1 = sessionFactory.getCurrentSession().createSQLQuery(
								" UPDATE Sd_Servicereq_Additionalparams sra SET sra.data = ? WHERE sra.problemId = ? and sra.dataId = ? and sra.paramId IN ( :paramIdList ) ");
				qry1.setString(0, data);
				qry1.setInteger(1, problemId);
				qry1.setString(2, dataId);
				// The ids from the first query form the IN list; problemId and dataId are repeated
				// in the update's where clause.
				qry1.setParameterList("paramIdList", paramList);
				rowsAffected = qry1.executeUpdate();
			}
			return rowsAffected;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdservicereqAdditionalparamsdata "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdservicereqAdditionalparamsdata "
							+ e.getMessage());
			throw e;
		}
	}
	
	/**
	 * update the calender event data with respect to problem id.
	 * 
	 * @param problemId
	 * 			Integer
	 * @param dataID
	 * 			Integer
	 * @param title
	 * 			String
	 * @param startDate
	 * 			Date
	 * @param endDate
	 * 			Date
	 * @param desc
	 * 			String
	 * @param projectId
	 * 			Integer
	 * @param eventId
	 * 			Integer
	 * @return 
	 * 			Integer
	 */
	public int updateCalendarEventData( int problemId, int dataID, String title, Date startDate, Date endDate, String desc, int projectId, int eventId) {
		
		int affectedRows = 0;
		try {			
			// The event is found by referenceId and eventId; referenceId is compared with the
			// problem id bound as an integer.
			Query hqlQry = sessionFactory.getCurrentSession().createQuery(
					" UPDATE SdCalendarsEventsData sc SET sc.dataId = ? , sc.title = ? , sc.startDate = ?, sc.endDate = ?, sc.description = ?, sc.calendarId = ? WHERE sc.referenceId = ? and sc.eventId = ? ");
			hqlQry.setInteger(0, dataID);
			hqlQry.setString(1, title);
			// setTimestamp keeps the time of day, whereas setDate would drop it.
			hqlQry.setTimestamp(2, startDate);
			hqlQry.setTimestamp(3, endDate);
			hqlQry.setString(4, desc);
			// projectId is written into the event's calendarId.
			hqlQry.setInteger(5, projectId);
			hqlQry.setInteger(6, problemId);
			hqlQry.setInteger(7, eventId);
			affectedRows = hqlQry.executeUpdate();
			return affectedRows;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateCalendarEventData "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateCalendarEventData "
							+ e.getMessage());
			throw e;
		}
	}

	/**
	 * Save the additional field details into database
	 * 
	 * @param problemId
	 * 			Integer
	 * @param data
	 * 			String
	 * @param fieldId
	 * 			Integer
	 * @param projectId
	 * 			Integer
	 * @param dataId
	 * 			Integer
	 * @return
	 * 			Integer
	 */
	public int saveServicereqAdditionalParams(int problemId, String data, int fieldId, int projectId, int dataId) {
		
		int affectedRows = 0;		
		try {
			// No macro or id check happens here, unlike saveAdditionalFields: the value is saved
			// for any fieldId, and an unknown field leaves the association null. The returned
			// value is the new row's generated key.
			SdAdditionalparams paramObj = (SdAdditionalparams) sessionFactory.getCurrentSession().get(SdAdditionalparams.class, fieldId);			
			
			SdServicereqAdditionalparams obj = new SdServicereqAdditionalparams();
			obj.setProblemId(problemId);
			obj.setData(data);
			obj.setSdAdditionalparams(paramObj);
			obj.setProjectId(projectId);
			obj.setDataId(dataId);
			affectedRows = (Integer) sessionFactory.getCurrentSession().save(obj);
			return affectedRows;
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveServicereqAdditionalParams "
							+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveServicereqAdditionalParams "
							+ e.getMessage());
			throw e;
		}
	}

	/**
	 * get SMS Notification configuration settings
	 * 
	 * @param projectId
	 * 			Integer
	 * @param stateId
	 * 			Integer
	 * @param smsType
	 * 			Integer
	 * @return
	 * 			Integer
	 */
	@SuppressWarnings("unchecked")
	public int isSMSNotificationEnabled(int projectId, int stateId, int smsType) {

		int isSMSNotificationEnabled = 0;
		try {
			Query qry = null;
			
			// smsType 1 looks for a notification configured for the state; any other type looks
			// for one configured by template type. Both are limited to the project.
			if (smsType == 1) {
				qry = sessionFactory.getCurrentSession().createQuery(
						"select smsNotificationId from SdSmsNotificationMaster where sdProjectMaster.projectId=:projectId and forState=:stateId");
				qry.setInteger("projectId", projectId);
				qry.setInteger("stateId", stateId);
			} else {
				qry = sessionFactory.getCurrentSession().createQuery(	"select smsNotificationId from SdSmsNotificationMaster where sdProjectMaster.projectId=:projectId and templateType=:smsType");
				qry.setInteger("projectId", projectId);
				qry.setInteger("smsType", smsType);
			}
			
			// Results are cached in the "smsNotifyConfig" region.
			qry.setCacheable(true);
			qry.setCacheRegion("smsNotifyConfig");
			
			// With at most one row the size is 0 or 1, which serves as the returned flag.
			qry.setMaxResults(1);
				
			if (qry.list() != null) {
				isSMSNotificationEnabled = qry.list().size();
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in isSMSNotificationEnabled "+he.getMessage());
			throw he;
		}catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in isSMSNotificationEnabled "+e.getMessage());
			throw e;
		}
		return isSMSNotificationEnabled;
	}
	
	/**
	 * Returns the rows of the given SQL query; paged unless isGenExcel is set.
	 *
	 * @param query			String
	 * @param params		String[]
	 * @param limit			Integer
	 * @param start			Integer
	 * @param isGenExcel	Integer
	 * @return				List<Object[]>
	 */
	public List<Object[]> getAssetAssoRecordsFromSQLQuery(String query,String[] params,int limit,int start,int isGenExcel){
		
		if(query==null || query.trim().equals("")){
			throw new NullPointerException("The query should not be empty or null");
		}
		try{
			// Native SQL with string parameters bound by position, as in
			// getAssRecordsFromHQLQuery.
			Query hqlQuery = sessionFactory.getCurrentSession().createSQLQuery(query);
			if(params!=null){
				for(int i=0;i<params.length;i++){
					hqlQuery.setString(i, params[i]);
				}
			}
			// isGenExcel 0 applies the start/limit window; any other value returns every row.
			if(isGenExcel == 0){
				hqlQuery.setFirstResult(start);
				hqlQuery.setMaxResults(limit);
			}
			return hqlQuery.list();
		}catch(NullPointerException | HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getAssetAssoRecordsFromHQLQuery "+he.getMessage());
			throw he;
		}
	}

	/**
	 * Returns the total row count of the previous query using FOUND_ROWS().
	 *
	 * @return				Integer
	 */
	public int getTotalRowsCount(){
		try{
			// FOUND_ROWS() reports a count for the previous SELECT on the same database
			// connection, so this must run right after the paged query in the same session; with
			// SQL_CALC_FOUND_ROWS in that query it gives the total ignoring LIMIT, and any query
			// in between changes the answer.
			SQLQuery sqlQuery = sessionFactory.getCurrentSession().createSQLQuery("SELECT FOUND_ROWS()");
			sqlQuery.setMaxResults(1);
			// The native result arrives as BigInteger; intValue keeps only the low 32 bits, which
			// matters only above Integer.MAX_VALUE.
			BigInteger total = (BigInteger)sqlQuery.uniqueResult();
			return total.intValue();
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getTotalRowsCount "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * This method will return the boolean value whether the macro is exists or not with respect to the fieldId and projectId
	 *
	 * @param fieldId		Integer
	 * @param projectId		Integer
	 * @return				Boolean
	 */
	public boolean isMacroExist(int fieldId,int projectId) {
		
		boolean macroExists =false;
		Query qry = null;
		try {
			// True only when the field belongs to the project, has status 0 and its macroid has a
			// matching Macromaster row; an empty macroid string counts as absent.
			String query = "select sa.macroid from SdAdditionalparams sa , Macromaster mm where sa.macroid = mm.macroid and sa.fieldid = ? and sa.sdProjectMaster.projectId = ? and sa.status =0";
			qry = sessionFactory.getCurrentSession().createQuery(query);
			qry.setInteger(0,fieldId);
			qry.setInteger(1,projectId);
			qry.setMaxResults(1);
			Object value = qry.uniqueResult();
			if(value != null && !value.toString().isEmpty()){
				macroExists =true;
			}
		}catch (Exception e) {
			// Any failure, including a database error, is logged and reported as false instead of
			// rethrown, so gated callers such as saveAdditionalFields skip their save.
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in isMacroExist "+e.getMessage());
			e.printStackTrace();
		}
		return macroExists;
	}

	/**
	 * Returns the Query result of list.
	 * 
	 * @param projectId			Integer
	 * @param fieldId			String
	 * @return					List
	 */
	public List getLimitedAdditionalFields(int projectId,String fieldId) {
		Query qry=null;
		try{
			// Returns Object[]{fieldid, fieldDisplayname} for one field of the project; fieldId is
			// bound as a string.
			String query = "select sdad.fieldid, sdad.fieldDisplayname from SdAdditionalparams sdad where sdad.sdProjectMaster.projectId =:projectid and sdad.fieldid=:fieldId ";
			qry = sessionFactory.getCurrentSession().createQuery(query);
			qry.setInteger("projectid",projectId);
			qry.setString("fieldId", fieldId);

			// Results are cached in the "additionalFieldsConfig" region.
			qry.setCacheable(true);
			qry.setCacheRegion("additionalFieldsConfig");

		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getLimitedAdditionalFields "+e.getMessage());
			e.printStackTrace();
		}
		return qry.list();
	}
	
	/**
	 * Returns the Source Name respective to Source ID and Project ID.
	 * 
	 * @param sourceId				Integer
	 * @param projectId				Integer
	 * @return						String
	 */
	public String getSourceName(int sourceId, int projectId){
		// sourceId 0 is allowed; only negative values are rejected.
		if (sourceId < 0) {
			throw new IllegalArgumentException("The sourceId should not be less than or equal to zero");
		}
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		String sourceName = "";
		try {
			// Looks the filter up by the composite key (sourceFilterId, projectId); no match
			// leaves the empty-string default.
			Query query = sessionFactory.getCurrentSession().createQuery("select filterName from SdSourcefilter where id.sourceFilterId=:id and id.projectId=:projectId");
			query.setInteger("id", sourceId);
			query.setInteger("projectId", projectId);
			query.setMaxResults(1);
			if (query.uniqueResult() != null) {
				sourceName = (String) query.uniqueResult();
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getSourceName " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getSourceName " + e.getMessage());
			throw e;
		}
		return sourceName;
	}
	
	/**
	 * this method fetches the audit log details of the ticket for the given parameter.
	 * 
	 * @param problemId
	 * 				Integer
	 * @param parameter 
	 * 				String
	 * @return history details
	 * 				List<SDAuditLogDetails>
	 */
	@SuppressWarnings("unchecked")
	public List<SDAuditLogDetails> ticketAuditLogDetails(int problemId,String parameter){
		try{
			// Criteria query returning full SDAuditLogDetails entities of the problem with exactly
			// this parameter name, in no defined order; the path sdServicereqmaster.problemId
			// refers to the association's identifier.
			Criteria criteria = sessionFactory.getCurrentSession().createCriteria(SDAuditLogDetails.class);
			criteria.add(Restrictions.eq("sdServicereqmaster.problemId",problemId));
			criteria.add(Restrictions.eq("parameter",parameter));
     	    return criteria.list();
		}
		catch(NullPointerException | HibernateException he){
	      logger.error("TicketPersistOperationsDao :: (--Exception Caught- ) occured in ticketAuditLogDetails "+he.getMessage());
	      throw he;
		}
	}
	
	/**
	 * delete the ticket from escalationlookup and ticketTimeSliceInfo...
	 * 
	 * @param problemId
	 * 				Integer
	 * @return 1
	 * 				Integer
	 */
	@SuppressWarnings("rawtypes")
	public int deleteDataFromEscalationLookupAndTicketTimesLiceInfo(int problemId){
		try{
			// Removes the problem's escalation lookup rows, then its time-slice rows, in the
			// caller's transaction; if the second delete fails the first is undone only when that
			// transaction rolls back.
			Query query = sessionFactory.getCurrentSession()
			.createQuery("delete from EscalationLookup where problemId=:problemId");
			query.setInteger("problemId", problemId);		
			query.executeUpdate();
			
			Query query2 = sessionFactory.getCurrentSession()
			.createQuery("delete from TicketTimesliceinfo where problemId=:problemId");
			query2.setInteger("problemId", problemId);		
			query2.executeUpdate();
			
			// Success always returns 1; failures throw instead of returning a code.
			return 1;
		}
		catch(NullPointerException | HibernateException he){
	      logger.error("TicketPersistOperationsDao :: (--Exception Caught- ) occured in deleteDataFromEscalationLookupAndTicketTimesLiceInfo "+he.getMessage());
	      throw he;
		}
	}
	
	/**
	 * this method inserts the audit log details of the ticket when the value changed.
	 * 
	 * @param sdAuditLogDetails
	 * 				SDAuditLogDetails
	 * @param problemId 
	 * 				Integer
	 * @return history id
	 * 				Integer
	 */
	public int saveAuditLogDetails(SDAuditLogDetails sdAuditLogDetails,int problemId){
		try{
			int id = 0;
			int generatedHistoryId =0;
			SdServiceReqMaster reqMaster = (SdServiceReqMaster) sessionFactory.getCurrentSession().get(SdServiceReqMaster.class, problemId);
			// The request is set on the passed object even when it ends up not being saved, so the
			// caller's instance changes either way.
			sdAuditLogDetails.setSdServicereqmaster(reqMaster);
			// Same change test as saveSdAuditLogDetails, but on a caller-built entity and without
			// decoding escaped quotes; getOldValue must not be null, otherwise the
			// NullPointerException is logged and rethrown. Equal values ignoring case return 0.
			if (!sdAuditLogDetails.getOldValue().equalsIgnoreCase(
					sdAuditLogDetails.getNewValue())) {
				id = (Integer) sessionFactory.getCurrentSession().save(
						sdAuditLogDetails);
			}
			if (id != 0) {
				generatedHistoryId = sdAuditLogDetails.getHistoryId();
			}
			return generatedHistoryId;
		}
		catch(NullPointerException | HibernateException he){
	      logger.error("TicketPersistOperationsDao :: (--Exception Caught- ) occured in saveAuditLogDetails "+he.getMessage());
	      throw he;
		}
	}
	/**
	 * Provides the list of data using HQLQuery.
	 *
	 * @param query						String
	 * @param pageNo					Integer
	 * @param pageSize					Integer
	 * @param paramsList				Map<String,List<Integer>>
	 * @param profileFilterParamsString	Map<String,Date>
	 * @return							List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getRowsFromHQLQuery(String query, int pageNo, int pageSize, Map<String, List<Integer>> paramsList, Map<String,Date> profileFilterParamsString){
		if(query==null || query.equals("")){
			throw new NullPointerException("The query should not be null or empty");
		}
		if(pageNo < 0){
			throw new IllegalArgumentException("PageNo should not be less than zero ");
		}
		try{
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			
			// Each date entry is bound only when the query text contains ':' followed by its key,
			// so entries the query does not use are skipped instead of raising an
			// unknown-parameter error; setDate binds the date without time of day.
			if(profileFilterParamsString!=null){
				for(Map.Entry<String,Date> mapEntry : profileFilterParamsString.entrySet()){
					if(query.contains(":"+mapEntry.getKey())){
						hqlQuery.setDate(mapEntry.getKey(), mapEntry.getValue());
					}
				}
			}
			
			// List entries are bound as IN lists under the same text check.
			if(paramsList!=null){
				for(Map.Entry<String,List<Integer>> mapEntry : paramsList.entrySet()){
					if(query.contains(":"+mapEntry.getKey())){
						hqlQuery.setParameterList(mapEntry.getKey(), mapEntry.getValue());
					}
				}
			}
			// Paging works as in getRowsFromSQLQuery: pageNo 2 with pageSize 50 skips 50 rows and
			// returns up to 50.
			if(pageNo != 0 && pageSize > 0){
				hqlQuery.setFirstResult(pageSize*(pageNo - 1));
				hqlQuery.setMaxResults(pageSize);
			}
			return hqlQuery.list();
		}catch(HibernateException e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRowsFromHQLQuery "+e.getMessage(),e);
			throw e;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getRowsFromHQLQuery "+e.getMessage(),e);
			throw e;
		}
	}
	
	/**
	 * Saves an editable value of the additional field when its macro exists.
	 *
	 * @param data				String
	 * @param fieldID			Integer
	 * @param projectID			Integer
	 * @return					Integer
	 */
	public int saveEditableAdditionalFieldValues(String data,int fieldID , int projectID){
		
		if (projectID <= 0) {
			throw new IllegalArgumentException("The projectID should not be less than or equal to zero");
		}
		int ID = 0;
		try{
			
			// Gated by isMacroExist like saveAdditionalFields; a missing or inactive field, or a
			// lookup error, returns 0 without saving.
			boolean isMacroExists = isMacroExist(fieldID,projectID);
			
			if (isMacroExists) {
				// Stores the value as an editable option of the field for the project, not tied to
				// any problem.
				SdAdditionalfieldeditvalues sdAdditionalfieldeditvalues = new SdAdditionalfieldeditvalues();
				SdAdditionalparams sdAdditionalparams = (SdAdditionalparams) sessionFactory.getCurrentSession().get(SdAdditionalparams.class, fieldID);

				sdAdditionalfieldeditvalues.setValue(data);
				sdAdditionalfieldeditvalues.setSdAdditionalparams(sdAdditionalparams);
				sdAdditionalfieldeditvalues.setProjectId(projectID);
				
				Integer id = (Integer) sessionFactory.getCurrentSession().save(sdAdditionalfieldeditvalues);

				if (id != 0) {
					ID = id;
				}			
			}			
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveEditableAdditionalFieldValues " + he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveEditableAdditionalFieldValues " + e.getMessage());
			throw e;
		}
		return ID;
	}

	/**
	 * Returns the List of additionalField names and values respective to userId.
	 *
	 * @param userId			Integer
	 * @return					List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getUserAdditionalFields(int userId) {

		try {
			// Returns Object[]{fieldDisplayName, additionalFieldValue} of the user's values whose
			// field has isVisible 0, cached in the "userAdditionalFieldsConfig" region.
			Query hqlQuery = sessionFactory.getCurrentSession()
					.createQuery("Select uaf.fieldDisplayName,uav.additionalFieldValue from UserAdditionalfields uaf,UserAdditionalfieldvalues uav where uaf.isVisible=0 and uaf.additionalFieldId=uav.additionalFieldId and uav.userId=:userId");
			hqlQuery.setInteger("userId", userId);

			hqlQuery.setCacheable(true);
			hqlQuery.setCacheRegion("userAdditionalFieldsConfig");

			return hqlQuery.list();
		} catch (HibernateException e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getUserAdditionalFields " + e.getMessage(),e);
			throw e;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getUserAdditionalFields " + e.getMessage(),e);
			throw e;
		}
	}

	
	/**
	 * Update the field of SdReadunreadrecords with respect to the SNo.
	 *
	 * @param read			Integer
	 * @param SNo			Integer
	 */
	public void updateSdreadUnReadRecords(int read, int SNo) {
		
		try{
			// Loads one record by its SNo key and changes only isRead; an unknown SNo gives null
			// and a NullPointerException, logged and rethrown. getSNoOfReadUnReadRecords returns
			// the key this method expects.
			SdReadunreadrecords sdObj = (SdReadunreadrecords) sessionFactory.getCurrentSession().get(SdReadunreadrecords.class, SNo);
			sdObj.setIsRead((byte) read);
			sessionFactory.getCurrentSession().update(sdObj);
		}catch(HibernateException he){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdreadUnReadRecords " + he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in updateSdreadUnReadRecords " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns SNo details respective to problemId and UserId.
	 *
	 * @param problemId			Integer
	 * @param userId			Integer
	 * @return					Integer
	 */
	public int getSNoOfReadUnReadRecords(int problemId,int userId) {
		
		int recordNo = 0;
		try{
			// Takes the first record of the problem for the user; 0 is returned when none exists.
			Query query = sessionFactory.getCurrentSession().createQuery("SELECT sno FROM SdReadunreadrecords WHERE problemId = :problemId and userId = :userId");
			query.setInteger("problemId", problemId);
			query.setInteger("userId", userId);
			query.setMaxResults(1);
			if(query.uniqueResult()!=null){
				recordNo = (Integer) query.uniqueResult();
			}			
		}catch(HibernateException he){
			// Only HibernateException is logged here; other exceptions propagate without a log
			// entry.
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getSNoOfReadUnReadRecords " + he.getMessage());
			throw he;
		}
		return recordNo;
	}

	/**
	 * This method returns the WorkgroupValue based on WorkgroupType and WorkgroupId
	 *
	 * @param workGroupId		Integer
	 * @param workGroupType		Integer
	 * @return					String
	 */
	@SuppressWarnings("unchecked")
	public String getWorkgroupValueById(int workGroupId, int workGroupType) {

		String groupValue = "";
		try {
			// Returns the first stored value of the type for the group as a String; no rule yields
			// "", which getWorkGroupParameterMatched treats as unrestricted.
			Query query = sessionFactory.getCurrentSession().createQuery(
					"Select workGroupValue from SdWorkgroupdetails where sdWorkgroupmaster.workGroupId = :workGroupId and workGroupType = :workGroupType");
			query.setInteger("workGroupId", workGroupId);
			query.setInteger("workGroupType", workGroupType);

			// Cached in the shared "workGroupConfig" region, so repeated rule checks can skip the
			// database.
			query.setCacheable(true);
			query.setCacheRegion("workGroupConfig");

			query.setMaxResults(1);

			if (query.uniqueResult() != null) {
				groupValue = (String) query.uniqueResult();
			}
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getWorkgroupValueById " + he.getMessage());
			throw he;
		}
		return groupValue;
	}
	
	/**
	 * Returns the first row of the given HQL query for the problem.
	 *
	 * @param query			String
	 * @param problemId		Integer
	 * @return				List<Object[]>
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getResolutionEffort(String query,int problemId) {
		
		List<Object[]> list =  new ArrayList<Object[]>();
		
		try {			
			// HQL overload of getResolutionEffort: the caller's query must declare a named
			// :problemId parameter, and only the first row is fetched.
			Query sqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			sqlQuery.setInteger("problemId", problemId);
			sqlQuery.setMaxResults(1);
			if(sqlQuery.list()!=null){
				list = sqlQuery.list();
			}
						
		}catch(HibernateException e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getResolutionEffort "+e.getMessage(),e);
			throw e;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getResolutionEffort "+e.getMessage(),e);
			throw e;
		}		
		return list;
	}
/**
  * Deletes the Additional field details when the service id is changed respective to problemId and GridId.
  * 
  * @param problemId		Integer
  * @param additionafieldList List<AdditionalFiledData>
  */

	public void deleteChangeServiceAdditionalFields(int problemId,
			List<AdditionalFiledData> additionafieldList) {
		if (problemId <= 0) {
			throw new IllegalArgumentException(
					"The problemId should not be less than or equal to zero");
		}

		try {

			// Collects the field ids of the supplied list; a null list throws NullPointerException
			// in the loop, and the list should be non-empty so the IN clause has values.
			List fieldId_list = new ArrayList<>();
			for (AdditionalFiledData additionalfields : additionafieldList) {
				fieldId_list.add(additionalfields.getFieldId());
			}

			// Deletes every stored value of those fields on the problem, including all grid rows
			// whatever their dataId.
			Query qry = sessionFactory
					.getCurrentSession()
					.createQuery(
							"delete from SdServicereqAdditionalparams sd where sd.problemId = :problemId and sd.sdAdditionalparams.fieldid in( :fieldId_list )");
			qry.setParameter("problemId", problemId);
			qry.setParameterList("fieldId_list", fieldId_list);
			qry.executeUpdate();

		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteChangeServiceAdditionalFields "
					+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in deleteChangeServiceAdditionalFields "
					+ e.getMessage());
			throw e;
		}

	}
	
	/**
	 * Returns the Fixed Field Display Name for respective field.
	 * 
	 * @param Id			Integer
	 * @param projectId		Integer
	 * @return				String
	 */
	public String getFixedFieldDisplayName(int Id, int projectId) {
		if (Id <= 0) {
			throw new IllegalArgumentException("The Id should not be less than or equal to zero");
		}
		if (projectId <= 0) {
			throw new IllegalArgumentException("The projectId should not be less than or equal to zero");
		}
		String parameterName = "";
		try {
			Query query = null;
			// Like getFixedFieldDisplayNames but only rows with accessToRole 0 count, so a field
			// that has no such row throws NullPointerException on toString, which is logged and
			// rethrown.
			query = sessionFactory.getCurrentSession().createQuery(
					"select displayName from SdFixedfiledsPermissions where fieldId=:fieldId and sdProjectMaster.projectId=:projectId and accessToRole =0 GROUP BY fieldId");
			query.setInteger("fieldId", Id);
			query.setInteger("projectId", projectId);
			query.setMaxResults(1);
			parameterName = query.uniqueResult().toString();
		} catch (HibernateException he) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldDisplayName "
					+ he.getMessage());
			throw he;
		} catch (Exception e) {
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in getFixedFieldDisplayName "
					+ e.getMessage());
			throw e;
		}
		return parameterName;
	}
	
	
}
