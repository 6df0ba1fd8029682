package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Fields in the incoming JSON with no matching setter are skipped instead of failing the whole
 * read. This lets the sender add inventory attributes without breaking parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class installInfo {

    /**
     * @return the nIsSoftwareAddOn
     */
    public int getnIsSoftwareAddOn() {
        return nIsSoftwareAddOn;
    }

    /**
     * @param nIsSoftwareAddOn the nIsSoftwareAddOn to set
     */
    public void setnIsSoftwareAddOn(int nIsSoftwareAddOn) {
        // Unlike the string setters, the int flags are stored exactly as given, and any int value
        // is accepted.
        this.nIsSoftwareAddOn = nIsSoftwareAddOn;
    }

    /**
     * @return the nIs64Bit
     */
    public int getnIs64Bit() {
        return nIs64Bit;
    }

    /**
     * @param nIs64Bit the nIs64Bit to set
     */
    public void setnIs64Bit(int nIs64Bit) {
        this.nIs64Bit = nIs64Bit;
    }

    /**
     * @return the strSourceInstallPath
     */
    public String getStrSourceInstallPath() {
        return strSourceInstallPath;
    }

    /**
     * @param strSourceInstallPath the strSourceInstallPath to set
     */
    public void setStrSourceInstallPath(String strSourceInstallPath) {
        // Every string setter trims surrounding whitespace before storing, so getters never return
        // leading or trailing blanks. A null argument is stored as null, so a JSON null for any
        // string field leaves the field null.
        this.strSourceInstallPath = strSourceInstallPath == null ? null : strSourceInstallPath.trim();
    }

    /**
     * @return the strGUID
     */
    public String getStrGUID() {
        return strGUID;
    }

    /**
     * @param strGUID the strGUID to set
     */
    public void setStrGUID(String strGUID) {
        // An all-blank GUID is stored as the empty string, not null.
        this.strGUID = strGUID == null ? null : strGUID.trim();
    }

    /**
     * @return the strProductCodes
     */
    public String getStrProductCodes() {
        return strProductCodes;
    }

    /**
     * @param strProductCodes the strProductCodes to set
     */
    public void setStrProductCodes(String strProductCodes) {
        this.strProductCodes = strProductCodes == null ? null : strProductCodes.trim();
    }

    /**
     * @return the strLanguageCode
     */
    public String getStrLanguageCode() {
        return strLanguageCode;
    }

    /**
     * @param strLanguageCode the strLanguageCode to set
     */
    public void setStrLanguageCode(String strLanguageCode) {
        this.strLanguageCode = strLanguageCode == null ? null : strLanguageCode.trim();
    }

    /**
     * @return the strIsOptionalFeature
     */
    public String getStrIsOptionalFeature() {
        return strIsOptionalFeature;
    }

    /**
     * @param strIsOptionalFeature the strIsOptionalFeature to set
     */
    public void setStrIsOptionalFeature(String strIsOptionalFeature) {
        this.strIsOptionalFeature = strIsOptionalFeature == null ? null : strIsOptionalFeature.trim();
    }

    /**
     * @return the strOptionalFeatureStatus
     */
    public String getStrOptionalFeatureStatus() {
        return strOptionalFeatureStatus;
    }

    /**
     * @param strOptionalFeatureStatus the strOptionalFeatureStatus to set
     */
    public void setStrOptionalFeatureStatus(String strOptionalFeatureStatus) {
        this.strOptionalFeatureStatus = strOptionalFeatureStatus == null ? null : strOptionalFeatureStatus.trim();
    }

    /**
     * @return the strInstallDate
     */
    public String getStrInstallDate() {
        return strInstallDate;
    }

    /**
     * @param strInstallDate the strInstallDate to set
     */
    public void setStrInstallDate(String strInstallDate) {
        this.strInstallDate = strInstallDate == null ? null : strInstallDate.trim();
    }

    /**
     * @return the strVendor
     */
    public String getStrVendor() {
        return strVendor;
    }

    /**
     * @param strVendor the strVendor to set
     */
    public void setStrVendor(String strVendor) {
        this.strVendor = strVendor == null ? null : strVendor.trim();
    }

    /**
     * @return the strVersion
     */
    public String getStrVersion() {
        return strVersion;
    }

    /**
     * @param strVersion the strVersion to set
     */
    public void setStrVersion(String strVersion) {
        this.strVersion = strVersion == null ? null : strVersion.trim();
    }

    /**
     * @return the strdisplay
     */
    public String getStrdisplay() {
        return strdisplay;
    }

    /**
     * @param strdisplay the strdisplay to set
     */
    public void setStrdisplay(String strdisplay) {
        this.strdisplay = strdisplay == null ? null : strdisplay.trim();
    }

    

    /**
     * @return the struninstall
     */
    public String getStruninstall() {
        return struninstall;
    }

    /**
     * @param struninstall the struninstall to set
     */
    public void setStruninstall(String struninstall) {
        this.struninstall = struninstall == null ? null : struninstall.trim();
    }

    /**
     * @return the strIsSoftwarePatch
     */
    public String getStrIsSoftwarePatch() {
        return strIsSoftwarePatch;
    }

    /**
     * @param strIsSoftwarePatch the strIsSoftwarePatch to set
     */
    public void setStrIsSoftwarePatch(String strIsSoftwarePatch) {
        this.strIsSoftwarePatch = strIsSoftwarePatch == null ? null : strIsSoftwarePatch.trim();
    }

    /**
     * @return the strParentDisplayName
     */
    public String getStrParentDisplayName() {
        return strParentDisplayName;
    }

    /**
     * @param strParentDisplayName the strParentDisplayName to set
     */
    public void setStrParentDisplayName(String strParentDisplayName) {
        this.strParentDisplayName = strParentDisplayName == null ? null : strParentDisplayName.trim();
    }

    /**
     * @return the strParentKeyName
     */
    public String getStrParentKeyName() {
        return strParentKeyName;
    }

    /**
     * @param strParentKeyName the strParentKeyName to set
     */
    public void setStrParentKeyName(String strParentKeyName) {
        this.strParentKeyName = strParentKeyName == null ? null : strParentKeyName.trim();
    }

    /**
     * @return the strReleaseType
     */
    public String getStrReleaseType() {
        return strReleaseType;
    }

    /**
     * @param strReleaseType the strReleaseType to set
     */
    public void setStrReleaseType(String strReleaseType) {
        this.strReleaseType = strReleaseType == null ? null : strReleaseType.trim();
    }

    /**
     * @return the strSystemComponent
     */
    public String getStrSystemComponent() {
        return strSystemComponent;
    }

    /**
     * @param strSystemComponent the strSystemComponent to set
     */
    public void setStrSystemComponent(String strSystemComponent) {
        this.strSystemComponent = strSystemComponent == null ? null : strSystemComponent.trim();
    }

    /**
     * @return the strWindowsInstaller
     */
    public String getStrWindowsInstaller() {
        return strWindowsInstaller;
    }

    /**
     * @param strWindowsInstaller the strWindowsInstaller to set
     */
    public void setStrWindowsInstaller(String strWindowsInstaller) {
        this.strWindowsInstaller = strWindowsInstaller == null ? null : strWindowsInstaller.trim();
    }

    /**
     * @return the strInstallLocation
     */
    public String getStrInstallLocation() {
        return strInstallLocation;
    }

    /**
     * @param strInstallLocation the strInstallLocation to set
     */
    public void setStrInstallLocation(String strInstallLocation) {
        this.strInstallLocation = strInstallLocation == null ? null : strInstallLocation.trim();
    }

    /**
     * @return the strEstimatedSize
     */
    public String getStrEstimatedSize() {
        return strEstimatedSize;
    }

    /**
     * @param strEstimatedSize the strEstimatedSize to set
     */
    public void setStrEstimatedSize(String strEstimatedSize) {
        // The size is kept as text: it is trimmed but not parsed, so non-numeric values pass
        // through unchanged.
        this.strEstimatedSize = strEstimatedSize == null ? null : strEstimatedSize.trim();
    }

    /**
     * @return the strPublisher
     */
    public String getStrPublisher() {
        return strPublisher;
    }

    /**
     * @param strPublisher the strPublisher to set
     */
    public void setStrPublisher(String strPublisher) {
        this.strPublisher = strPublisher == null ? null : strPublisher.trim();
    }

    /**
     * String fields stay null until their setter runs, so a getter returns null for any attribute
     * absent from the input.
     */
    private String strdisplay;
    private String struninstall;
    private String strVersion;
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
    private String strEstimatedSize;
    private String strPublisher;
    private String strGUID;
    private String strProductCodes;
    private String strLanguageCode;
    private String strSourceInstallPath;
    /**
     * Defaults to 0 when the input has no value for it.
     */
    private int nIs64Bit;
    /**
     * Defaults to 1, not 0, so an object built without this attribute reports 1. To get 0, set it
     * explicitly.
     */
    private int nIsSoftwareAddOn=1;
}
