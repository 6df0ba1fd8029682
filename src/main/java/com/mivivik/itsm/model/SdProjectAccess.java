package com.mivivik.itsm.model;

/** What the user may do in a service desk project (session attribute ProjectCommonSettings<ProjectID>, set by the project's screens). */
public class SdProjectAccess {

	private boolean kbManager;
	private int isTechnicianUser;
	private int isAppManagerUser;

	public boolean isKbManager() {
		return kbManager;
	}

	public int getIsTechnicianUser() {
		return isTechnicianUser;
	}

	public int getIsAppManagerUser() {
		return isAppManagerUser;
	}

}
