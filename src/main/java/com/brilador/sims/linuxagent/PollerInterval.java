/*
 * Records a poller's ID, its poll interval and a list of instance names, plus a flag saying
 * whether instances were configured. The flag and the list are set separately, so nothing keeps
 * them consistent.
 */
package com.brilador.sims.linuxagent;

import java.util.ArrayList;

public class PollerInterval {

	private int nPollerID;
	private int nPollInterval;
	private boolean bInstnaceConfigured;
	private ArrayList<String> Instance_list;
	
	/**
	 * Package-private, so only this package can create one; the list stays null until set.
	 */
	PollerInterval()
	{
		bInstnaceConfigured = false;
	}
	
	public boolean isbInstnaceConfigured() {
		return bInstnaceConfigured;
	}
	public void setbInstnaceConfigured(boolean bInstnaceConfigured) {
		this.bInstnaceConfigured = bInstnaceConfigured;
	}
	/**
	 * Returns the stored list itself, so changes made through it affect this object.
	 */
	public ArrayList<String> getInstance_list() {
		return Instance_list;
	}
	public void setInstance_list(ArrayList<String> instance_list) {
		Instance_list = instance_list;
	}
	public int getnPollInterval() {
		return nPollInterval;
	}
	public void setnPollInterval(int nPollInterval) {
		this.nPollInterval = nPollInterval;
	}
	public int getnPollerID() {
		return nPollerID;
	}
	public void setnPollerID(int nPollerID) {
		this.nPollerID = nPollerID;
	}
}
