/*
 * Carries one agent's identity and reported attributes between discovery and the database code.
 * AgentInfo reads the system id, version, location and asset tag from it, and returns a fresh
 * instance holding only location and asset tag.
 */
package com.brilador.sims.agent.processengine.AgentInfo;

public class imsAgentDetails {

	/**
	 * Matched against the SystemID column, together with a site id, to find the agent's row.
	 */
	private int nSystemID;
	/**
	 * Written to AgentVersion and compared case-insensitively with the stored value.
	 */
	private String strVersion;
	private String strFileName;
	/**
	 * Written to the LogicalGroup column, and ignored for change detection when blank in the
	 * server-owned-tag branch.
	 */
	private String strLocation;
	/**
	 * Written to the AgentAssetTag column.
	 */
	private String strAgentAssetTag;
	private String strSelfServiceVersion;
	private String strSelfServiceFilename;
	private int nConfigpull;
	/**
	 * Only set through the six-argument constructor, since no setter exists for it or for the
	 * installer type.
	 */
	private int nIsMSIAgent;
	private int nAgentInstallerType;
	
	public imsAgentDetails(){
		
	}
	
	/**
	 * Leaves the file names null, and config pull, MSI flag and installer type at 0.
	 */
	public imsAgentDetails(String strVersion, String strLocation,
			String strAgentAssetTag, String strSelfServiceVersion, int nSystemID) {

		this.nSystemID = nSystemID;
		this.strVersion = strVersion;
		this.strLocation = strLocation;
		this.strAgentAssetTag = strAgentAssetTag;
		this.strSelfServiceVersion = strSelfServiceVersion;
	}
		
	/** The form the discovery gives: the agent's MSI flag and installer type come with it. */
	public imsAgentDetails(String strVersion, String strLocation, String strAgentAssetTag, int nSystemID,
			int nIsMSIAgent, int nAgentInstallerType) {
		// Delegates so the shared fields are set in one place, with the self-service version left
		// null.
		this(strVersion, strLocation, strAgentAssetTag, null, nSystemID);
		this.nIsMSIAgent = nIsMSIAgent;
		this.nAgentInstallerType = nAgentInstallerType;
	}

	public int getnIsMSIAgent() {
		return nIsMSIAgent;
	}

	public int getnAgentInstallerType() {
		return nAgentInstallerType;
	}

	public int getNSystemID() {
		return nSystemID;
	}
	public void setNSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public int getnConfigpull() {
		return nConfigpull;
	}
	public void setnConfigpull(int nConfigpull) {
		this.nConfigpull = nConfigpull;
	}
	public String getStrVersion() {
		return strVersion;
	}
	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public String getStrLocation() {
		return strLocation;
	}
	public void setStrLocation(String strLocation) {
		this.strLocation = strLocation;
	}
	public String getStrAgentAssetTag() {
		return strAgentAssetTag;
	}
	public void setStrAgentAssetTag(String strAgentAssetTag) {
		this.strAgentAssetTag = strAgentAssetTag;
	}
	public String getStrSelfServiceVersion() {
		return strSelfServiceVersion;
	}
	public void setStrSelfServiceVersion(String strSelfServiceVersion) {
		this.strSelfServiceVersion = strSelfServiceVersion;
	}
	public String getStrSelfServiceFilename() {
		return strSelfServiceFilename;
	}
	public void setStrSelfServiceFilename(String strSelfServiceFilename) {
		this.strSelfServiceFilename = strSelfServiceFilename;
	}
	
}
