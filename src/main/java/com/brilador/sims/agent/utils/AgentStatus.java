/*
 * Plain mutable holder for two integers, a type and a status.
 */
package com.brilador.sims.agent.utils;

public class AgentStatus {
	private int nType;
	private int nStatus;

	public int getnType() {
		return nType;
	}

	public void setnType(int nType) {
		this.nType = nType;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
}
