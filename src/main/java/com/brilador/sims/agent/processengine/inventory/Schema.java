/*
 * Describes one inventory table for collection: its table and class names, a namespace, several
 * lists of column arguments, column types and per-column integer flags, and device and
 * inventory-type numbers. Each list grows by one entry per add call, or is swapped whole by its
 * setter. The getters hand back the live lists, so a caller that adds to a returned list changes
 * this schema. The query column string is built up by addStrQueryColumn as a comma-joined list.
 * The class is Serializable, and its fields are Strings, ints and ArrayLists of String or Integer.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.io.Serializable;
import java.util.ArrayList;

public class Schema implements Serializable {

	private String strTableName = "";
	private String strClassName = "";
	/**
	 * The three string lists are independent of each other, and nothing here keeps their sizes
	 * equal or their entries aligned by index.
	 */
	private ArrayList<String> TblColArgs = new ArrayList<String>();
	private ArrayList<String> QueColArgs = new ArrayList<String>();
	private ArrayList<String> QueryColumnsType = new ArrayList<String>();
	private String strNameSpace;
	/**
	 * Package-visible, unlike its neighbours. The constructor sets it to a non-null string so that
	 * addStrQueryColumn can call length() on the first add.
	 */
	String strQueryColumn;
	private ArrayList<Integer> IschangelogPossible = new ArrayList<Integer>();
	private ArrayList<Integer> IsEnableforchangelog = new ArrayList<Integer>();
	private ArrayList<Integer> IsUniqueidforinstance = new ArrayList<Integer>();
	private int IsEnableForPartialData;
	private int nDeviceID;
	private int nDeviceCategoryID;
	private int nInventoryType;

	public int getnDeviceCategoryID() {
		return nDeviceCategoryID;
	}

	public void setnDeviceCategoryID(int nDeviceCategoryID) {
		this.nDeviceCategoryID = nDeviceCategoryID;
	}

	public int getnDeviceID() {
		return nDeviceID;
	}

	public void setnDeviceID(int nDeviceID) {
		this.nDeviceID = nDeviceID;
	}

	public int getIsEnableForPartialData() {
		return IsEnableForPartialData;
	}

	public void setIsEnableForPartialData(int isEnableForPartialData) {
		IsEnableForPartialData = isEnableForPartialData;
	}

	public String getStrClassName() {
		return strClassName;
	}

	public void setStrClassName(String strClassName) {
		this.strClassName = strClassName;
	}

	public String getStrNameSpace() {
		return strNameSpace;
	}

	public void setStrNameSpace(String strNameSpace) {
		this.strNameSpace = strNameSpace;
	}

	public String getStrQueryColumn() {
		return strQueryColumn;
	}

	/**
	 * Joins with a comma only when something is already stored. Adding "a" and then "b" gives "a"
	 * and then "a,b". It expects the stored value to be non-null, as the constructor leaves it.
	 */
	public void addStrQueryColumn(String strQueryColumn) {
		if (this.strQueryColumn.length() > 0)
			this.strQueryColumn = this.strQueryColumn.concat("," + strQueryColumn);
		else
			this.strQueryColumn = strQueryColumn;
	}

	public String getStrTableName() {
		return strTableName;
	}

	public void setStrTableName(String strTableName) {
		this.strTableName = strTableName;
	}

	public ArrayList<String> getQueColArgs() {
		return QueColArgs;
	}

	public void addQueColArgs(String QueColArgs) {
		this.QueColArgs.add(QueColArgs);
	}

	public ArrayList<String> getQueryColumnsType() {
		return QueryColumnsType;
	}

	public void addQueryColumnsType(String QueryColumnsType) {
		this.QueryColumnsType.add(QueryColumnsType);
	}

	public ArrayList<String> getTblColArgs() {
		return TblColArgs;
	}

	public void addTblColArgs(String TblColArgs) {
		this.TblColArgs.add(TblColArgs);
	}

	/**
	 * Replaces the list object itself, so later addQueColArgs calls append to the list the caller
	 * passed in.
	 */
	public void setQueColArgs(ArrayList<String> QueColArgs) {
		this.QueColArgs = QueColArgs;
	}

	public void setQueryColumnsType(ArrayList<String> QueryColumnsType) {
		this.QueryColumnsType = QueryColumnsType;
	}

	public void setTblColArgs(ArrayList<String> TblColArgs) {
		this.TblColArgs = TblColArgs;
	}

	public void setStrQueryColumn(String strQueryColumn) {
		this.strQueryColumn = strQueryColumn;
	}

	public ArrayList<Integer> getIsEnableforchangelog() {
		return IsEnableforchangelog;
	}

	public void setIsEnableforchangelog(ArrayList<Integer> isEnableforchangelog) {
		IsEnableforchangelog = isEnableforchangelog;
	}

	public ArrayList<Integer> getIsUniqueidforinstance() {
		return IsUniqueidforinstance;
	}

	public void setIsUniqueidforinstance(ArrayList<Integer> isUniqueidforinstance) {
		IsUniqueidforinstance = isUniqueidforinstance;
	}

	public ArrayList<Integer> getIschangelogPossible() {
		return IschangelogPossible;
	}

	public void setIschangelogPossible(ArrayList<Integer> ischangelogPossible) {
		IschangelogPossible = ischangelogPossible;
	}

	public void addIsEnableforchangelog(Integer IsEnableforchangelog) {
		this.IsEnableforchangelog.add(IsEnableforchangelog);
	}

	public void addIsUniqueidforinstance(Integer IsUniqueidforinstance) {
		this.IsUniqueidforinstance.add(IsUniqueidforinstance);
	}

	public void addIschangelogPossible(Integer IschangelogPossible) {
		this.IschangelogPossible.add(IschangelogPossible);
	}

	public int getnInventoryType() {
		return nInventoryType;
	}

	public void setnInventoryType(int nInventoryType) {
		this.nInventoryType = nInventoryType;
	}

	/**
	 * Starts IsEnableForPartialData at 1, while nDeviceID and nDeviceCategoryID keep the int
	 * default 0. The table and class names and all the lists come from the field initializers.
	 */
	public Schema() {
		strNameSpace = "";
		strQueryColumn = "";
		IsEnableForPartialData = 1;
		nInventoryType=0;
	}
}
