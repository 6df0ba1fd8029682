/*
 * A Thread subclass that stores a group name, type, topic name and poll period through one setter;
 * its run method is empty, so a started thread ends at once.
 */
package com.brilador.sims.agent.threadhandler;

public class ThreadLeaders extends Thread {
	private String m_strGroupName = "";

	private int m_nType = -1;

	private String m_strTopicName = "";

	private int m_nPollPeriod = 1000;

	public void SetThreadLeaders(String strGroupName, int nType, String m_strTopicName, int nPollPeriod) {
		// Every group name gets "Group" appended, so "Disc_1" becomes "Disc_1Group".
		m_strGroupName = strGroupName + "Group";
		m_nType = nType;
		// The parameter has the same name as the field, so the field must be written through this.
		this.m_strTopicName = m_strTopicName;
		m_nPollPeriod = nPollPeriod;
	}

	@Override
	public void run() {
	}
}
