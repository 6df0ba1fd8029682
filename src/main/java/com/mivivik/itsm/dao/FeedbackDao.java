/*
 * Data access for user feedback. One method runs caller-supplied SQL on a plain JDBC connection;
 * the others work through the Hibernate session bound to the current context of the injected
 * SessionFactory. Those Hibernate methods read survey settings and active feedback questions and
 * options, call a named stored procedure, and save submitted answers, so callers need a current
 * session to exist. Caught failures are logged and rethrown, with SQLException wrapped in
 * RuntimeException.
 */
package com.mivivik.itsm.dao;

import com.mivivik.itsm.model.FeedbackMasterData;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class FeedbackDao implements Serializable{
	
	private static final long serialVersionUID = 5284824481547755368L;

	private static final Log logger =  LogFactory.getLog("ITSM.log");

	/**
	 * Injected by Spring into this field. Every Hibernate method uses getCurrentSession, so the
	 * class never opens or closes sessions itself.
	 */
	@Autowired SessionFactory sessionFactory;
	
	/**
	 * Runs the given SQL as it is and maps the second column of each row to itself, so the query
	 * must return at least two columns. The LinkedHashMap keeps the order in which values are
	 * first seen, and a repeated value stays in its first position. The caller keeps ownership of
	 * the connection, which is not closed here.
	 */
	public Map<Object, Object> getFeedbackDynamicSelectValMap(Connection conn, String dynamicQuery){

		Map<Object, Object> dynamicSelectValMap = new LinkedHashMap<>();

		PreparedStatement pst = null;
		ResultSet rs = null;
		try{	
			pst = conn.prepareStatement(dynamicQuery);
			rs  = pst.executeQuery();
			while(rs.next())
			{
				dynamicSelectValMap.put(rs.getString(2), rs.getString(2));				
			}
			// Closing here and again in finally is harmless, because JDBC treats close on an
			// already closed object as a no-op.
			rs.close(); 
			pst.close();
			return dynamicSelectValMap;
		}catch(NullPointerException | HibernateException he){
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in getFeedbackDynamicSelectValMap "+he.getMessage());
			throw he;
		} catch (SQLException e)
		{
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in getFeedbackDynamicSelectValMap "+e.getMessage());
			// Wrapping in RuntimeException keeps checked exceptions out of the method signature.
			throw new RuntimeException(e);
		} finally
		{
			try{
				if(rs != null)
					rs.close();
				if(pst != null)
					pst.close();
			}catch(NullPointerException | SQLException e){
				logger.error("In finally catch of FeedbackDao :: (--Exception Caught--) occured in getFeedbackDynamicSelectValMap "+e.getMessage(),e);
			}
		}
		
	}

	/**
	 * Returns rows of [isProcedureOrCustomClass, isProcedureNameOrClassName] for the survey whose
	 * surveyId equals feedbackId. An unknown id gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getValuesForIsProcedureOrCustomclass(int feedbackId){

		try {

			Query hqlQuery = sessionFactory.getCurrentSession().createQuery(" SELECT sm.isProcedureOrCustomClass, sm.isProcedureNameOrClassName FROM SurveyMaster sm WHERE sm.surveyId = :feedbackId  ");
			hqlQuery.setInteger("feedbackId", feedbackId);
			return (List<Object[]>) hqlQuery.list();

		} catch(NullPointerException | HibernateException he){
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in getValuesForIsProcedureOrCustomclass "+he.getMessage());
			throw he;
		}

	}

	/**
	 * The procedure name goes straight into the SQL text, so it must be a valid procedure
	 * identifier; only feedbackId is bound as a parameter. The call to list() is what runs the
	 * CALL, and its result is thrown away.
	 */
	public void callCustomProcedure(int feedbackId, String procedureName){

		try {

			StringBuilder query = new StringBuilder();
			query.append(" CALL ").append(procedureName).append(" (:feedbackId) ");
			Query sqlQuery = sessionFactory.getCurrentSession().createSQLQuery(query.toString());
			sqlQuery.setParameter("feedbackId", feedbackId);
			sqlQuery.list(); 

		} catch(NullPointerException | HibernateException he){
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in callCustomProcedure "+he.getMessage());
			throw he;
		}

	}

	/**
	 * Returns [id, type, weightage] for the project's active questions (status 0, module type 1)
	 * whose isfeedback equals feedbackType, sorted by display order.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getUserFeedbackQuestionByProject(int projectId, int feedbackType){
		try {
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery("select id,type,weightage from SdUserfeedbackQuestions where moduleType=1 and status=0 and isfeedback=:feedbackType and sdProjectMaster.projectId=:projectId order by displayOrder");
			hqlQuery.setInteger("feedbackType", feedbackType);
			hqlQuery.setInteger("projectId", projectId);
			return (List<Object[]>) hqlQuery.list();
		} catch(NullPointerException | HibernateException he){
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in getUserFeedbackQuestionByProject "+he.getMessage());
			throw he;
		}
	}

	/**
	 * Returns [id, name, rating, isDefault] for the active options of one question config in the
	 * project, sorted by display order.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getUserFeedbackOptionsByQuestion(int projectId, int configId){
		try {
			Query hqlQuery = sessionFactory.getCurrentSession().createQuery("Select id,name,rating,isDefault from SdUserfeedbackOptions where status=0 and sdProjectMaster.projectId=:projectId and configId=:configId order by displayOrder");
			hqlQuery.setInteger("projectId", projectId);
			hqlQuery.setInteger("configId", configId);
			return (List<Object[]>) hqlQuery.list();
		} catch(NullPointerException | HibernateException he){
			logger.error(" FeedbackDao :: (--Exception Caught--) occured in getUserFeedbackOptionsByQuestion "+he.getMessage());
			throw he;
		}
	}

	/**
	 * Builds one answer record stamped with the current time and saves it in the current session.
	 * The row may only be written when the session flushes, so a failure at that point can surface
	 * outside this method.
	 */
	public void insertFeedbackMasterData(String requestId, int questionId, String answer, String comment, int loggedInUserId){
		try {
			FeedbackMasterData data = new FeedbackMasterData();
				data.setRequestId(requestId);
				data.setQuestionid(questionId);
				data.setAnswer(answer);
				data.setComments(comment);
				data.setSubmittime(new Date());
				data.setSubmittedBy(loggedInUserId);
				sessionFactory.getCurrentSession().save(data);
		}catch(HibernateException he){
			logger.error("FeedbackDao :: (--Exception Caught--) occured in insertFeedbackMasterData "+he.getMessage());
			throw he;
		}catch(Exception e){
			logger.error("TicketPersistOperationsDao :: (--Exception Caught--) occured in saveUserFeedback "+e.getMessage());
			throw e;
		}

	}

}
