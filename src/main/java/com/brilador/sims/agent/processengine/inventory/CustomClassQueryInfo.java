/*
 * Carries one custom attribute query result tied to a configuration profile: the attribute's name,
 * display name and value, plus an error description text.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null strings are left out of the JSON output. nConfigProfileID is a primitive int, so it can
 * never be null and is always written, as 0 if it was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CustomClassQueryInfo {
	private int nConfigProfileID;  
	private String strAttributeName;
	private String strDisplayName;	
	private String strAttributeValue;
	private String strErrorDescription;
	public int getnConfigProfileID() {
		return nConfigProfileID;
	}
	public void setnConfigProfileID(int nConfigProfileID) {
		this.nConfigProfileID = nConfigProfileID;
	}
	public String getStrAttributeName() {
		return strAttributeName;
	}
	public void setStrAttributeName(String strAttributeName) {
		this.strAttributeName = strAttributeName;
	}
	public String getStrDisplayName() {
		return strDisplayName;
	}
	public void setStrDisplayName(String strDisplayName) {
		this.strDisplayName = strDisplayName;
	}
	public String getStrAttributeValue() {
		return strAttributeValue;
	}
	public void setStrAttributeValue(String strAttributeValue) {
		this.strAttributeValue = strAttributeValue;
	}
	public String getStrErrorDescription() {
		return strErrorDescription;
	}
	public void setStrErrorDescription(String strErrorDescription) {
		this.strErrorDescription = strErrorDescription;
	}
	

}
