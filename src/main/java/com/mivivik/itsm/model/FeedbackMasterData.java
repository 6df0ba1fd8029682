package com.mivivik.itsm.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One answer of a feedback form, as FeedbackDao saves it: the request, the question, the answer
 * and comment, when and by whom. No table of it is named in the tree, so the entity keeps
 * Hibernate's default name.
 */
@Entity
public class FeedbackMasterData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String requestId;
	private int questionid;
	private String answer;
	private String comments;
	private Date submittime;
	private int submittedBy;

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setSubmittime(Date submittime) {
		this.submittime = submittime;
	}

	public void setSubmittedBy(int submittedBy) {
		this.submittedBy = submittedBy;
	}
}
