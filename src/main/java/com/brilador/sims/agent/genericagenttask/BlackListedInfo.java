/*
 * Pairs a process string with an int installer type. Neither field is initialised, so they start
 * as null and 0.
 */
package com.brilador.sims.agent.genericagenttask;

public class BlackListedInfo {
	private String strProcess;
	private int nInstallerType;

	public String getStrProcess() {
		return strProcess;
	}

	public void setStrProcess(String strProcess) {
		this.strProcess = strProcess;
	}

	public int getnInstallerType() {
		return nInstallerType;
	}

	public void setnInstallerType(int nInstallerType) {
		this.nInstallerType = nInstallerType;
	}
}
