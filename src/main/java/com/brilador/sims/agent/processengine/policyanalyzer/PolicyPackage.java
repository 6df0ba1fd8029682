package com.brilador.sims.agent.processengine.policyanalyzer;

/**
 * A policy analyzer package sent to an agent: the policy id, its file name and its XML
 * configuration.
 */
public class PolicyPackage {
	private int nPolicyID;
	private String strFileName;
	private String strXmlPolicyConfig;

	public int getnPolicyID() {
		return nPolicyID;
	}

	public void setnPolicyID(int nPolicyID) {
		this.nPolicyID = nPolicyID;
	}

	public String getStrFileName() {
		return strFileName;
	}

	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}

	public String getStrXmlPolicyConfig() {
		return strXmlPolicyConfig;
	}

	public void setStrXmlPolicyConfig(String strXmlPolicyConfig) {
		this.strXmlPolicyConfig = strXmlPolicyConfig;
	}
}
