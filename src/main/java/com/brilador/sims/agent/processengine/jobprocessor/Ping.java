package com.brilador.sims.agent.processengine.jobprocessor;

import java.util.Date;

/**
 * Pairs a system ID with a response time. The Date is kept by reference, so later changes to it by
 * the caller show through here.
 */
public class Ping {

	private int nSystemID;

	/**
	 * @return the nSystemID
	 */
	public int getnSystemID() {
		return nSystemID;
	}
	/**
	 * @param nSystemID the nSystemID to set
	 */
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	/**
	 * @return the responseTime
	 */
	public Date getResponseTime() {
		return ResponseTime;
	}
	/**
	 * @param responseTime the responseTime to set
	 */
	public void setResponseTime(Date responseTime) {
		ResponseTime = responseTime;
	}
	/**
	 * Null until setResponseTime is called.
	 */
	private Date ResponseTime;
	


}
