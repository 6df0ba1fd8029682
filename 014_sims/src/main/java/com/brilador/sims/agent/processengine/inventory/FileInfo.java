/*
 * Mutable record of file attributes meant to be filled by Jackson: unknown JSON properties are
 * skipped, and any property the input lacks keeps the default set here or in the constructor. All
 * text values are held as strings, including size, process id and the UTC timestamps, so no
 * parsing or format check happens in this class; the two int fields are its only numeric members.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Lets Jackson read JSON that has extra properties without failing; without it an unrecognised key
 * would raise an error during deserialisation.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FileInfo {
	
	/**
	 * Every string starts as the empty string rather than null, so a field never set by input or a
	 * setter reads back as ""; a setter can still store null.
	 */
	private String strFileName="";
	private String strFileSize="";
	private String strFileVersion="";
	private String strOriginalFileName="";
	private String strProductName="";
	private String strProductVersion="";
	private String strManufacturer="";
	private String strLegalCopyright="";
	private String strLegalTradeMark="";
	private String strUser="";
	private String strCommandLine="";
	private String strPath="";
	private String strPID="";
	/**
	 * Kept as text exactly as received; no date parsing or time-zone conversion is done here.
	 */
	private String strUTCCreationDate="";
	/**
	 * The only string without an initialiser here; the constructor sets it to "" instead, so its
	 * default matches the others.
	 */
	private String strFileDescription;
	private String strUTCTimeGenerated="";
	/**
	 * nType and nInstallerType both start at 1 via the constructor, not 0, so an object built
	 * without these inputs reports 1.
	 */
	private int nType;
	private int nInstallerType;
	
	
	public String getStrLegalCopyright() {
		return strLegalCopyright;
	}
	public void setStrLegalCopyright(String strLegalCopyright) {
		this.strLegalCopyright = strLegalCopyright;
	}
	public String getStrLegalTradeMark() {
		return strLegalTradeMark;
	}
	public void setStrLegalTradeMark(String strLegalTradeMark) {
		this.strLegalTradeMark = strLegalTradeMark;
	}
	public String getStrUser() {
		return strUser;
	}
	public void setStrUser(String strUser) {
		this.strUser = strUser;
	}
	public String getStrCommandLine() {
		return strCommandLine;
	}
	public void setStrCommandLine(String strCommandLine) {
		this.strCommandLine = strCommandLine;
	}
	public String getStrPath() {
		return strPath;
	}
	public void setStrPath(String strPath) {
		this.strPath = strPath;
	}
	public String getStrPID() {
		return strPID;
	}
	public void setStrPID(String strPID) {
		this.strPID = strPID;
	}
	public String getStrFileDescription() {
		return strFileDescription;
	}
	public void setStrFileDescription(String strFileDescription) {
		this.strFileDescription = strFileDescription;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getnInstallerType() {
		return nInstallerType;
	}
	public void setnInstallerType(int nInstallerType) {
		this.nInstallerType = nInstallerType;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public String getStrFileSize() {
		return strFileSize;
	}
	public void setStrFileSize(String strFileSize) {
		this.strFileSize = strFileSize;
	}
	public String getStrFileVersion() {
		return strFileVersion;
	}
	public void setStrFileVersion(String strFileVersion) {
		this.strFileVersion = strFileVersion;
	}
	public String getStrOriginalFileName() {
		return strOriginalFileName;
	}
	public void setStrOriginalFileName(String strOriginalFileName) {
		this.strOriginalFileName = strOriginalFileName;
	}
	public String getStrProductName() {
		return strProductName;
	}
	public void setStrProductName(String strProductName) {
		this.strProductName = strProductName;
	}
	public String getStrProductVersion() {
		return strProductVersion;
	}
	public void setStrProductVersion(String strProductVersion) {
		this.strProductVersion = strProductVersion;
	}
	public String getStrManufacturer() {
		return strManufacturer;
	}
	public void setStrManufacturer(String strManufacturer) {
		this.strManufacturer = strManufacturer;
	}
	public String getStrUTCCreationDate() {
		return strUTCCreationDate;
	}
	public void setStrUTCCreationDate(String strUTCCreationDate) {
		this.strUTCCreationDate = strUTCCreationDate;
	}
	public String getStrUTCTimeGenerated() {
		return strUTCTimeGenerated;
	}
	public void setStrUTCTimeGenerated(String strUTCTimeGenerated) {
		this.strUTCTimeGenerated = strUTCTimeGenerated;
	}
	
	
	/**
	 * Runs before Jackson applies setters, so values present in the JSON overwrite these defaults
	 * while absent ones keep them; for example, input with only strFileName yields nType 1 and
	 * strFileDescription "".
	 */
	public FileInfo(){
		strFileDescription="";
		nType= 1;
		nInstallerType=1;
		
	}

}
