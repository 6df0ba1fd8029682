/*
 * Carries one tab or column entry: a view type and group number, tab, reserve-parameter, column
 * name and column value strings, and its own list of DataMap objects. Every accessor reads or
 * writes one field directly, with no validation.
 */
package com.brilador.sims.agent.processengine.addm;

import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

public class SensorKeyData {
	private int nViewType;
	/**
	 * Has the same name and int type as the group number in DependentInfo; both default to 0 when
	 * unset.
	 */
	private int nGroupID;
	private String strTabName;
	private String strReservParam;
	private String strColumnName;
	private String strColumnVal;
	/**
	 * Held as the caller's list reference; it stays null until setSensorDataMapObj runs.
	 */
	private ArrayList<DataMap> sensorDataMapObj;

	public String getStrTabName() {
		return strTabName;
	}

	public void setStrTabName(String strTabName) {
		this.strTabName = strTabName;
	}

	public String getStrReservParam() {
		return strReservParam;
	}

	public void setStrReservParam(String strReservParam) {
		this.strReservParam = strReservParam;
	}

	public String getStrColumnName() {
		return strColumnName;
	}

	public void setStrColumnName(String strColumnName) {
		this.strColumnName = strColumnName;
	}

	public String getStrColumnVal() {
		return strColumnVal;
	}

	public void setStrColumnVal(String strColumnVal) {
		this.strColumnVal = strColumnVal;
	}

	public int getnViewType() {
		return nViewType;
	}

	public void setnViewType(int nViewType) {
		this.nViewType = nViewType;
	}

	public int getnGroupID() {
		return nGroupID;
	}

	public void setnGroupID(int nGroupID) {
		this.nGroupID = nGroupID;
	}

	public ArrayList<DataMap> getSensorDataMapObj() {
		return sensorDataMapObj;
	}

	public void setSensorDataMapObj(ArrayList<DataMap> sensorDataMapObj) {
		this.sensorDataMapObj = sensorDataMapObj;
	}
}
