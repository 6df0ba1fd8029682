/*
 * Gathers the fields of one software identification tag: an entitlement number, four numeric
 * version parts, product title and version text, creator, licensor and tag-creator names with
 * their regids, software and component IDs, and lists of related IDs and LicenseLinkage entries.
 * There is no constructor, so the ints start at 0 and the strings and lists start at null until
 * set. Every field is package-visible, so classes in this package can read and write them without
 * the accessors.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class SwIdTagInfo {
	/**
	 * An int rather than a boolean; the class neither limits nor checks its range.
	 */
	int nEntitlementRequired;
	/**
	 * The four version parts are separate ints with no link to strProductVersion. Setting one
	 * never updates the other, and nothing here keeps them consistent.
	 */
	int nMajor;
	int nMinor;
	int nBuild;
	int nReview;
	String strProductTitle;
	String strProductVersion;
	String strSoftwareCreatorName;
	String strSoftwareCreatorRegid;
	String strSoftwareLicensorName;
	String strSoftwareLicensorRegid;
	String strSoftwareID;
	String strTagCreatorName;
	String strTagCreatorRegid;
	String strComponentUniqueID;
	/**
	 * These lists are null until their setters run, so a caller has to check for null before
	 * iterating. The getters return the same list object rather than a copy.
	 */
	ArrayList<String> arrayListComplexOf;
	ArrayList<String> arrayListComponentOf;
	ArrayList<LicenseLinkage> arrayListLicenseLinkage;

	public int getnEntitlementRequired() {
		return nEntitlementRequired;
	}

	public void setnEntitlementRequired(int nEntitlementRequired) {
		this.nEntitlementRequired = nEntitlementRequired;
	}

	public int getnMajor() {
		return nMajor;
	}

	public void setnMajor(int nMajor) {
		this.nMajor = nMajor;
	}

	public int getnMinor() {
		return nMinor;
	}

	public void setnMinor(int nMinor) {
		this.nMinor = nMinor;
	}

	public int getnBuild() {
		return nBuild;
	}

	public void setnBuild(int nBuild) {
		this.nBuild = nBuild;
	}

	public int getnReview() {
		return nReview;
	}

	public void setnReview(int nReview) {
		this.nReview = nReview;
	}

	public String getStrProductTitle() {
		return strProductTitle;
	}

	public void setStrProductTitle(String strProductTitle) {
		this.strProductTitle = strProductTitle;
	}

	public String getStrProductVersion() {
		return strProductVersion;
	}

	public void setStrProductVersion(String strProductVersion) {
		this.strProductVersion = strProductVersion;
	}

	public String getStrSoftwareCreatorName() {
		return strSoftwareCreatorName;
	}

	public void setStrSoftwareCreatorName(String strSoftwareCreatorName) {
		this.strSoftwareCreatorName = strSoftwareCreatorName;
	}

	public String getStrSoftwareCreatorRegid() {
		return strSoftwareCreatorRegid;
	}

	public void setStrSoftwareCreatorRegid(String strSoftwareCreatorRegid) {
		this.strSoftwareCreatorRegid = strSoftwareCreatorRegid;
	}

	public String getStrSoftwareLicensorName() {
		return strSoftwareLicensorName;
	}

	public void setStrSoftwareLicensorName(String strSoftwareLicensorName) {
		this.strSoftwareLicensorName = strSoftwareLicensorName;
	}

	public String getStrSoftwareLicensorRegid() {
		return strSoftwareLicensorRegid;
	}

	public void setStrSoftwareLicensorRegid(String strSoftwareLicensorRegid) {
		this.strSoftwareLicensorRegid = strSoftwareLicensorRegid;
	}

	public String getStrSoftwareID() {
		return strSoftwareID;
	}

	public void setStrSoftwareID(String strSoftwareID) {
		this.strSoftwareID = strSoftwareID;
	}

	public String getStrTagCreatorName() {
		return strTagCreatorName;
	}

	public void setStrTagCreatorName(String strTagCreatorName) {
		this.strTagCreatorName = strTagCreatorName;
	}

	public String getStrTagCreatorRegid() {
		return strTagCreatorRegid;
	}

	public void setStrTagCreatorRegid(String strTagCreatorRegid) {
		this.strTagCreatorRegid = strTagCreatorRegid;
	}

	public String getStrComponentUniqueID() {
		return strComponentUniqueID;
	}

	public void setStrComponentUniqueID(String strComponentUniqueID) {
		this.strComponentUniqueID = strComponentUniqueID;
	}

	public ArrayList<String> getArrayListComplexOf() {
		return arrayListComplexOf;
	}

	/**
	 * Stores the caller's list by reference, so later changes the caller makes show through
	 * getArrayListComplexOf.
	 */
	public void setArrayListComplexOf(ArrayList<String> arrayListComplexOf) {
		this.arrayListComplexOf = arrayListComplexOf;
	}

	public ArrayList<String> getArrayListComponentOf() {
		return arrayListComponentOf;
	}

	public void setArrayListComponentOf(ArrayList<String> arrayListComponentOf) {
		this.arrayListComponentOf = arrayListComponentOf;
	}

	public ArrayList<LicenseLinkage> getArrayListLicenseLinkage() {
		return arrayListLicenseLinkage;
	}

	/**
	 * Handles the list by reference like the other list setters, and makes no check for null or
	 * empty input.
	 */
	public void setArrayListLicenseLinkage(ArrayList<LicenseLinkage> arrayListLicenseLinkage) {
		this.arrayListLicenseLinkage = arrayListLicenseLinkage;
	}
}
