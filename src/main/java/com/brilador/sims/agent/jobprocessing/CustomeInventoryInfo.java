/*
 * Describes one custom inventory item tied to a configuration profile. It holds root, key and
 * attribute names, an optional display name and where-condition, and recursive and registry flags.
 * Each of the two filling constructors sets a different subset of fields, and the no-argument
 * constructor leaves everything unset so that setters can fill it.
 */
package com.brilador.sims.agent.jobprocessing;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * With NON_NULL, Jackson leaves out any String property that is still null when it serializes. The
 * int properties are primitives, so they are always written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CustomeInventoryInfo 
{
	/**
	 * The fields have no access modifier, so classes in this package can read and write them
	 * directly without going through the setters.
	 */
	int nConfigProfileID;	
	String strRootName;
	String strKeyName;
	String strAttributeName;
	String strDisplayName;
	String strWhereCondition;
	public String getStrWhereCondition() {
		return strWhereCondition;
	}
	public void setStrWhereCondition(String strWhereCondition) {
		this.strWhereCondition = strWhereCondition;
	}
	int nIsRecursive;
	int nIsRegistry;
	
	/**
	 * This form sets nIsRecursive but leaves strDisplayName, strWhereCondition and nIsRegistry
	 * unset, so the serialized form omits the display name and where-condition.
	 */
	public CustomeInventoryInfo(int nConfigProfileID,String strRootName,String strKeyName,String strAttributeName,int nIsRecursive)
	{
		this.nConfigProfileID = nConfigProfileID;
		this.strRootName = strRootName;
		this.strKeyName = strKeyName;
		this.strAttributeName = strAttributeName;
		this.nIsRecursive=nIsRecursive;
	}
	
	/**
	 * This form sets strDisplayName but leaves nIsRecursive and nIsRegistry at 0 and
	 * strWhereCondition null.
	 */
	public CustomeInventoryInfo(int nConfigProfileID,String strRootName,String strKeyName,String strAttributeName,String strDisplayName)
	{
		this.nConfigProfileID = nConfigProfileID;
		this.strRootName = strRootName;
		this.strKeyName = strKeyName;
		this.strAttributeName = strAttributeName;
		this.strDisplayName=strDisplayName;
	}
	
	/**
	 * Lets Jackson, or any caller, create an empty instance and fill it through setters. Here all
	 * Strings are null and both ints are 0.
	 */
	public CustomeInventoryInfo()
	{
		
	}
	
	public int getnConfigProfileID() {
		return nConfigProfileID;
	}

	public void setnConfigProfileID(int nConfigProfileID) {
		this.nConfigProfileID = nConfigProfileID;
	}

	public String getStrDisplayName() {
		return strDisplayName;
	}

	public void setStrDisplayName(String strDisplayName) {
		this.strDisplayName = strDisplayName;
	}

	public String getStrRootName() {
		return strRootName;
	}

	public void setStrRootName(String strRootName) {
		this.strRootName = strRootName;
	}
 
	public String getStrKeyName() {
		return strKeyName;
	}

	public void setStrKeyName(String strKeyName) {
		this.strKeyName = strKeyName;
	}

	public String getStrAttributeName() {
		return strAttributeName;
	}

	public void setStrAttributeName(String strAttributeName) {
		this.strAttributeName = strAttributeName;
	}

	public int getnIsRecursive() {
		return nIsRecursive;
	}

	public void setnIsRecursive(int nIsRecursive) {
		this.nIsRecursive = nIsRecursive;
	}

	public int getnIsRegistry() {
		return nIsRegistry;
	}

	public void setnIsRegistry(int nIsRegistry) {
		this.nIsRegistry = nIsRegistry;
	}

	
}
