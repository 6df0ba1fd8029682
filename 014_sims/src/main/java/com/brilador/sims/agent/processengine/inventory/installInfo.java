/*
 * Mutable record of one installed-software entry built for Jackson binding, with unknown JSON
 * properties ignored. Unlike FileInfo, no field has an initialiser and there is no constructor, so
 * every string left out of the input stays null and nIs64Bit stays 0. Flags such as
 * strIsSoftwarePatch and strSystemComponent are held as strings, not booleans, so no conversion to
 * true or false happens here.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Keeps deserialisation from failing when the input carries keys that have no matching setter
 * here.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class installInfo {
	/**
	 * Defaults to null, not "", as do all the other string fields; code reading these must allow
	 * for null when a key was absent from the input.
	 */
	private String strdisplay;
	private String struninstall;
	private String strVersion;
	/**
	 * Date stored as raw text with no parsing or format check.
	 */
	private String strInstallDate;
	private String strVendor;
	private String strSystemComponent;
	private String strWindowsInstaller;
	private String strReleaseType;
	private String strParentKeyName;
	private String strParentDisplayName;
	private String strIsSoftwarePatch;
	private String strIsOptionalFeature;
	private String strOptionalFeatureStatus;
	private String strInstallLocation;
	/**
	 * Size held as a string, so no numeric range or unit is enforced by this class.
	 */
	private String strEstimatedSize;
	private String strPublisher;
	/**
	 * strGUID, strProductCodes and strLanguageCode are plain strings; nothing here checks their
	 * format or case.
	 */
	private String strGUID;
	private String strProductCodes;
	private String strLanguageCode;
	private String strSourceInstallPath;
	/**
	 * The only numeric field, an int that is 0 until set; any value passes through the setter
	 * unchanged, since no range is checked.
	 */
	private int nIs64Bit;

	
	public int getnIs64Bit() {
		return nIs64Bit;
	}
	public void setnIs64Bit(int nIs64Bit) {
		this.nIs64Bit = nIs64Bit;
	}
	public String getStrSourceInstallPath() {
		return strSourceInstallPath;
	}
	public void setStrSourceInstallPath(String strSourceInstallPath) {
		this.strSourceInstallPath = strSourceInstallPath;
	}
	public String getStrGUID() {
		return strGUID;
	}
	public void setStrGUID(String strGUID) {
		this.strGUID = strGUID;
	}
	public String getStrProductCodes() {
		return strProductCodes;
	}
	public void setStrProductCodes(String strProductCodes) {
		this.strProductCodes = strProductCodes;
	}
	public String getStrLanguageCode() {
		return strLanguageCode;
	}
	public void setStrLanguageCode(String strLanguageCode) {
		this.strLanguageCode = strLanguageCode;
	}
	public String getStrIsOptionalFeature() {
		return strIsOptionalFeature;
	}
	public void setStrIsOptionalFeature(String strIsOptionalFeature) {
		this.strIsOptionalFeature = strIsOptionalFeature;
	}
	public String getStrOptionalFeatureStatus() {
		return strOptionalFeatureStatus;
	}
	public void setStrOptionalFeatureStatus(String strOptionalFeatureStatus) {
		this.strOptionalFeatureStatus = strOptionalFeatureStatus;
	}
	
	public String getStrInstallDate() {
		return strInstallDate;
	}
	public void setStrInstallDate(String strInstallDate) {
		this.strInstallDate = strInstallDate;
	}
	
	public String getStrVendor() {
		return strVendor;
	}
	public void setStrVendor(String strVendor) {
		this.strVendor = strVendor;
	}
	public String getStrVersion() {
		return strVersion;
	}
	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
	/**
	 * Accessors use the lowercase-suffixed names strdisplay and struninstall, so the JSON keys
	 * Jackson binds for these two follow that spelling, e.g. "strdisplay".
	 */
	public String getStrdisplay() {
		return strdisplay;
	}
	public void setStrdisplay(String strdisplay) {
		this.strdisplay = strdisplay;
	}
	public String getStruninstall() {
		return struninstall;
	}
	public void setStruninstall(String struninstall) {
		this.struninstall = struninstall;
	}
	public String getStrIsSoftwarePatch() {
		return strIsSoftwarePatch;
	}
	public void setStrIsSoftwarePatch(String strIsSoftwarePatch) {
		this.strIsSoftwarePatch = strIsSoftwarePatch;
	}
	public String getStrParentDisplayName() {
		return strParentDisplayName;
	}
	public void setStrParentDisplayName(String strParentDisplayName) {
		this.strParentDisplayName = strParentDisplayName;
	}
	public String getStrParentKeyName() {
		return strParentKeyName;
	}
	public void setStrParentKeyName(String strParentKeyName) {
		this.strParentKeyName = strParentKeyName;
	}
	public String getStrReleaseType() {
		return strReleaseType;
	}
	public void setStrReleaseType(String strReleaseType) {
		this.strReleaseType = strReleaseType;
	}
	public String getStrSystemComponent() {
		return strSystemComponent;
	}
	public void setStrSystemComponent(String strSystemComponent) {
		this.strSystemComponent = strSystemComponent;
	}
	public String getStrWindowsInstaller() {
		return strWindowsInstaller;
	}
	public void setStrWindowsInstaller(String strWindowsInstaller) {
		this.strWindowsInstaller = strWindowsInstaller;
	}
	public String getStrInstallLocation() {
		return strInstallLocation;
	}
	public void setStrInstallLocation(String strInstallLocation) {
		this.strInstallLocation = strInstallLocation;
	}
	public String getStrEstimatedSize() {
		return strEstimatedSize;
	}
	public void setStrEstimatedSize(String strEstimatedSize) {
		this.strEstimatedSize = strEstimatedSize;
	}
	public String getStrPublisher() {
		return strPublisher;
	}
	public void setStrPublisher(String strPublisher) {
		this.strPublisher = strPublisher;
	}
	
	
	

}
