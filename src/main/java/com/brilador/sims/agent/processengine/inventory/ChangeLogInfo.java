package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of an inventory table: its change type and the changed parameters with their values,
 * paired by position.
 */
public class ChangeLogInfo {
	private int nChangeType;
	private List<String> parameter = new ArrayList<>();
	private List<String> values = new ArrayList<>();

	public int getnChangeType() {
		return nChangeType;
	}

	public void setnChangeType(int nChangeType) {
		this.nChangeType = nChangeType;
	}

	public List<String> getParameter() {
		return parameter;
	}

	public void setParameter(List<String> parameter) {
		this.parameter = parameter;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
}
