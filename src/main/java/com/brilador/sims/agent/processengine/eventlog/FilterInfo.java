/*
 * Pairs a filter string with an operation-type string; both start as "" so an unset instance reads
 * back empty, not null.
 */
package com.brilador.sims.agent.processengine.eventlog;

public class FilterInfo {

	private String strFilter="";
	private String strOperationType="";

	public String getStrFilter() {
		return strFilter;
	}
	public void setStrFilter(String strFilter) {
		this.strFilter = strFilter;
	}
	
	public String getStrOperationType() {
		return strOperationType;
	}
	public void setStrOperationType(String strOperationType) {
		this.strOperationType = strOperationType;
	}
	
}
