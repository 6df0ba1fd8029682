/*
 * Groups a list of ChangeLogInfo entries under one table ID and one system ID for exchange as
 * JSON.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * When reading, Jackson skips unknown JSON properties instead of failing. When writing, it leaves
 * out a changeLogList that is null or an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ChangeLogWrapper {
	private int nTableID;
	private int nSystemID;
	private ArrayList<ChangeLogInfo> changeLogList;

	public int getnTableID() {
		return nTableID;
	}

	public void setnTableID(int nTableID) {
		this.nTableID = nTableID;
	}

	public int getnSystemID() {
		return nSystemID;
	}

	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	public ArrayList<ChangeLogInfo> getChangeLogList() {
		return changeLogList;
	}

	public void setChangeLogList(ArrayList<ChangeLogInfo> changeLogList) {
		this.changeLogList = changeLogList;
	}
}
