/*
 * Describes one file or process entry: its name, size and versions; its product name and
 * manufacturer; legal text; the user, command line, path and PID; UTC creation and generation
 * times; two type codes; a hash; and a verified publisher. Every text value is a string, including
 * size and PID, so nothing is parsed or range-checked here. Defaults come from the field
 * initialisers and the no-argument constructor together, and between them every string starts
 * empty rather than null.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson ignores JSON properties that have no matching setter, so input with extra fields still
 * deserialises.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo {
	
	/**
	 * Size and PID are stored as text, so any caller that compares sizes or process IDs
	 * numerically must parse them first.
	 */
	private String strFileName = "";
	private String strFileSize = "";
	private String strFileVersion = "";
	private String strOriginalFileName = "";
	private String strProductName = "";
	private String strProductVersion = "";
	private String strManufacturer = "";
	
	private String strLegalCopyright = "";
	private String strLegalTradeMark = "";
	private String strUser = "";
	private String strCommandLine = "";
	private String strPath = "";
	private String strPID = "";
	private String strUTCCreationDate = "";
	/**
	 * Unlike the fields around it, the description gets its default in the constructor. A new
	 * object still starts with an empty string here, not null.
	 */
	private String strFileDescription;
	private String strUTCTimeGenerated = "";
	/**
	 * Both type codes are set to 1 in the constructor rather than left at 0, so an object whose
	 * setters were never called reports type 1 and installer type 1.
	 */
	private int nType;
	private int nInstallerType;
	/**
	 * The hash and the verified publisher also start empty through the constructor. Their setters
	 * accept null, which replaces that default.
	 */
	private String strFileHash;
	private String strVerifiedPublisher;
	
	
	public String getStrFileHash() {
		return strFileHash;
	}
	public void setStrFileHash(String strFileHash) {
		this.strFileHash = strFileHash;
	}
	public String getStrVerifiedPublisher() {
		return strVerifiedPublisher;
	}
	public void setStrVerifiedPublisher(String strVerifiedPublisher) {
		this.strVerifiedPublisher = strVerifiedPublisher;
	}
	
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
	 * Jackson builds objects through this no-argument constructor, so any field missing from the
	 * JSON keeps its default: empty text, or 1 for the two type codes.
	 */
	public FileInfo(){
		strFileDescription = "";
		nType = 1;
		nInstallerType = 1;
		strFileHash = "";
		strVerifiedPublisher = "";
	}

}
