/*
 * Mutable holder grouping one EventLogInfo, a list of FilterInfo entries, a Schema from the
 * inventory package and two strings; the objects start null while the two strings start as "".
 */
package com.brilador.sims.agent.processengine.eventlog;

import com.brilador.sims.agent.processengine.inventory.Schema;

import java.util.ArrayList;

public class EventLogCollInfo {
	
	/**
	 * The getter returns this same list object, not a copy, so changes made through it alter this
	 * holder's state.
	 */
	private ArrayList<FilterInfo> FilterInfo;
	
	private EventLogInfo EvtLogInfo;
	
	private Schema ELSchema;
	
	private String strEventLogTypes="";
	private String strEventLogNdeInt="";
	
	public EventLogInfo getEvtLogInfo() {
		return EvtLogInfo;
	}
	public void setEvtLogInfo(EventLogInfo evtLogInfo) {
		EvtLogInfo = evtLogInfo;
	}
	public ArrayList<FilterInfo> getFilterInfo() {
		return FilterInfo;
	}
	public void setFilterInfo(ArrayList<FilterInfo> filterInfo) {
		FilterInfo = filterInfo;
	}
	public Schema getELSchema() {
		return ELSchema;
	}
	public void setELSchema(Schema eLSchema) {
		ELSchema = eLSchema;
	}
	public String getStrEventLogNdeInt() {
		return strEventLogNdeInt;
	}
	public void setStrEventLogNdeInt(String strEventLogNdeInt) {
		this.strEventLogNdeInt = strEventLogNdeInt;
	}
	public String getStrEventLogTypes() {
		return strEventLogTypes;
	}
	public void setStrEventLogTypes(String strEventLogTypes) {
		this.strEventLogTypes = strEventLogTypes;
	}
	
	

}
