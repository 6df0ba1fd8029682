/*
 * Mutable holder for one patch entry: name, numeric ID, version and deploy status. The two strings
 * start empty instead of null, the ID starts at 0, and the deploy status starts at -1, so a status
 * that was never set can be told apart from 0.
 */
package com.brilador.sims.linuxagent;

public class LinuxPatchDetails 
{
	private String strPatchName;
	private long lPatchID = 0;
	private String strPatchVersion;
	private int nDeployStatus = -1;
	
	public  LinuxPatchDetails()
	{
			strPatchName = "";
			strPatchVersion = "";
	}

	public int getnDeployStatus() { return nDeployStatus; }

	public void setnDeployStatus(int nDeployStatu) { nDeployStatus = nDeployStatu; }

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
