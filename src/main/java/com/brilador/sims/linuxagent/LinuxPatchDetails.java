/*
 * Holds one patch's name, ID, version, deploy status, download URLs and deploy error text for
 * Jackson to read and write through its getters and setters. Unknown JSON properties are ignored
 * on reading, and NON_EMPTY leaves null or empty strings and lists out of the output.
 */
package com.brilador.sims.linuxagent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class LinuxPatchDetails {

	private String strPatchName;
	private long lPatchID=0;
	private String strPatchVersion;
	/**
	 * Stays -1 until a deploy status is set.
	 */
	private int nDeployStatus=-1;
	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private ArrayList<String> listPatchDownLoadURL;
	private String strDeployErrorDesc;

	public String getStrDeployErrorDesc() {
		return strDeployErrorDesc;
	}

	public void setStrDeployErrorDesc(String strDeployErrorDesc) {
		this.strDeployErrorDesc = strDeployErrorDesc;
	}

	public ArrayList<String> getListPatchDownLoadURL() {
		return listPatchDownLoadURL;
	}

	public void setListPatchDownLoadURL(ArrayList<String> listPatchDownLoadURL) {
		this.listPatchDownLoadURL = listPatchDownLoadURL;
	}

	/**
	 * Name and version start as empty strings rather than null, so NON_EMPTY omits them from
	 * output until they are set.
	 */
	public LinuxPatchDetails() {
		this.strPatchName = "";
		this.strPatchVersion = "";
	}

	public int getnDeployStatus() {
		return nDeployStatus;
	}

	public void setnDeployStatus(int nDeployStatu) {
		this.nDeployStatus = nDeployStatu;
	}

	public String getStrPatchName() {
		return strPatchName;
	}

	public void setStrPatchName(String strPatchName) {
		this.strPatchName = strPatchName;
	}

	public long getlPatchID() {
		return lPatchID;
	}

	public void setlPatchID(long lPatchID) {
		this.lPatchID = lPatchID;
	}

	public String getStrPatchVersion() {
		return strPatchVersion;
	}

	public void setStrPatchVersion(String strPatchVersion) {
		this.strPatchVersion = strPatchVersion;
	}
}
