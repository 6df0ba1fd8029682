/*
 * Carries a system id, meter and blacklist profile-time strings, and a list of integer ids. There
 * is no constructor, so the strings and the list start as null.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class SignalTypeDetail {
	private int nSystemID;
	private String strMeterProfileTime;
	private String strBlacklistProfileTime;
	/**
	 * The field name starts with a capital letter, so the setter assigns it without this. The
	 * setter keeps the caller's list reference rather than a copy.
	 */
	private ArrayList<Integer> SignalingIDs;

	public int getnSystemID() {
		return nSystemID;
	}

	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	public String getStrMeterProfileTime() {
		return strMeterProfileTime;
	}

	public void setStrMeterProfileTime(String strMeterProfileTime) {
		this.strMeterProfileTime = strMeterProfileTime;
	}

	public String getStrBlacklistProfileTime() {
		return strBlacklistProfileTime;
	}

	public void setStrBlacklistProfileTime(String strBlacklistProfileTime) {
		this.strBlacklistProfileTime = strBlacklistProfileTime;
	}

	public ArrayList<Integer> getSignalingIDs() {
		return SignalingIDs;
	}

	public void setSignalingIDs(ArrayList<Integer> signalingIDs) {
		SignalingIDs = signalingIDs;
	}

}
