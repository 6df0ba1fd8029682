package com.brilador.sims.agent.processengine.syrotra;

import java.util.ArrayList;

/**
 * This Class Holds All the Patch Deatails
 */


public class PatchDeatils {

	
	/********************************************************
	 * This Variable Holds the KBArticle of Patch ( Ex : 123456 )
	 *******************************************************/
	private String strKbArticleID;
	
	/********************************************************
	 * This Variable Holds the Title of the Patch
	 *******************************************************/
	private String strTitle;
	
	/********************************************************
	 * This Variable Holds the Vendor Title Description
	 *******************************************************/
	private String strDescription;
	
	/********************************************************
	 * This Variable Holds the String Value which Informs the
	 * Severity of the Patch
	 *******************************************************/
	private String strSeverity;
		
	/********************************************************
	 * This Variable Holds the Support URL of the Patch
	 *******************************************************/
	private String strSupportURL;
	
	/********************************************************
	 * This Variable Holds the Information URL of the Patch
	 *******************************************************/
	private String strInfoURL;
	
	/********************************************************
	 * This Variable Holds the Microsoft Security Bullene ID 
	 * Like MS(12-345)
	 *******************************************************/
	private String strBulletinID;
	
	/********************************************************
	 * This Variable Holds the String Which informs the Patch
	 * is Installed in the Agent Machine or not
	 *******************************************************/
	private String strInstalled;
	
	/********************************************************
	 * This Variable Holds UnInstallation Notes If Patch is
	 * UnInstalled
	 *******************************************************/
	private String strUnInstallNotes;
	
	/********************************************************
	 * This Variable Holds the String Value of Patch Size
	 * In Bytes
	 *******************************************************/
	private String strPatchSizeInBytes;
	
	/********************************************************
	 * This Variable Holds the String Value of Patch Size
	 * In KB
	 *******************************************************/
	private String strPatchSizeInKB;
	
	/********************************************************
	 * This Variable Holds the String Name of the Product Effected
	 *******************************************************/
	private String strProductName;
	
	/********************************************************
	 * This Variable Holds the Update ID of Each Patch
	 *******************************************************/
	private String strUpdateID;
	
	/********************************************************
	 * This Variable Holds the String Updation Classification of
	 * the Patch
	 *******************************************************/
	private String strClassifiaction;
	
	/********************************************************
	 * This Variable Holds the DownloadURL of Patch
	 *******************************************************/
	private ArrayList<String> strDownloadURL;
	
	/********************************************************
	 * This Variable Holds the RebootBehaviour of the Patch
	 *******************************************************/
	private String strRebootBehaviour;
	
	/********************************************************
	 * This Variable Holds the String Value of Deploy With 
	 * Paramtere
	 *******************************************************/
	private String strDeploywithParam;
	
	/********************************************************
	 * This Variable Holds the String Value of Date when 
	 * Patch is Posted or Released
	 *******************************************************/
	private String strDatePosted;
	
	/*******************************************************
	 *  Methods To Set and Get the Variabel Information
	 *******************************************************/
	
	public String getStrDatePosted() {
		// Every field in this class starts null because there is no constructor or initializer, so
		// each getter can return null before its setter is called.
		return strDatePosted;
	}
	public void setStrDatePosted(String strDatePosted) {
		this.strDatePosted = strDatePosted;
	}
	public String getStrBulletinID() {
		return strBulletinID;
	}
	public void setStrBulletinID(String strBulletinID) {
		this.strBulletinID = strBulletinID;
	}
	/**
	 * Accessor names carry the field's spelling, so the bean property is strClassifiaction; code
	 * looking it up by name must use that spelling.
	 */
	public String getStrClassifiaction() {
		return strClassifiaction;
	}
	public void setStrClassifiaction(String strClassifiaction) {
		this.strClassifiaction = strClassifiaction;
	}
	public String getStrDescription() {
		return strDescription;
	}
	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object. No
	 * default is set, so this is null until the setter runs.
	 */
	public ArrayList<String> getStrDownloadURL() {
		return strDownloadURL;
	}
	/**
	 * Keeps the caller's list reference, not a copy; null is accepted.
	 */
	public void setStrDownloadURL(ArrayList<String> strDownloadURL) {
		this.strDownloadURL = strDownloadURL;
	}
	/**
	 * Info and support URLs are plain strings; nothing here checks that they are well formed.
	 */
	public String getStrInfoURL() {
		return strInfoURL;
	}
	public void setStrInfoURL(String strInfoURL) {
		this.strInfoURL = strInfoURL;
	}
	/**
	 * Installed state is text, not a boolean; this class puts no rule on which values mean
	 * installed.
	 */
	public String getStrInstalled() {
		return strInstalled;
	}
	public void setStrInstalled(String strInstalled) {
		this.strInstalled = strInstalled;
	}
	public String getStrKbArticleID() {
		return strKbArticleID;
	}
	public void setStrKbArticleID(String strKbArticleID) {
		this.strKbArticleID = strKbArticleID;
	}
	/**
	 * Size is kept as text and nothing here parses or checks it; the byte and KB values are set
	 * separately and are not kept in step with each other.
	 */
	public String getStrPatchSizeInBytes() {
		return strPatchSizeInBytes;
	}
	public void setStrPatchSizeInBytes(String strPatchSizeInBytes) {
		this.strPatchSizeInBytes = strPatchSizeInBytes;
	}
	public String getStrPatchSizeInKB() {
		return strPatchSizeInKB;
	}
	public void setStrPatchSizeInKB(String strPatchSizeInKB) {
		this.strPatchSizeInKB = strPatchSizeInKB;
	}
	public String getStrProductName() {
		return strProductName;
	}
	public void setStrProductName(String strProductName) {
		this.strProductName = strProductName;
	}
	/**
	 * Reboot behaviour is free text here; callers decide how its values are read.
	 */
	public String getStrRebootBehaviour() {
		return strRebootBehaviour;
	}
	public void setStrRebootBehaviour(String strRebootBehaviour) {
		this.strRebootBehaviour = strRebootBehaviour;
	}
	public String getStrSeverity() {
		return strSeverity;
	}
	public void setStrSeverity(String strSeverity) {
		this.strSeverity = strSeverity;
	}
	public String getStrSupportURL() {
		return strSupportURL;
	}
	public void setStrSupportURL(String strSupportURL) {
		this.strSupportURL = strSupportURL;
	}
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrUnInstallNotes() {
		return strUnInstallNotes;
	}
	public void setStrUnInstallNotes(String strUnInstallNotes) {
		this.strUnInstallNotes = strUnInstallNotes;
	}
	public String getStrUpdateID() {
		return strUpdateID;
	}
	public void setStrUpdateID(String strUpdateID) {
		this.strUpdateID = strUpdateID;
	}
	public String getStrDeploywithParam() {
		return strDeploywithParam;
	}
	public void setStrDeploywithParam(String strDeploywithParam) {
		this.strDeploywithParam = strDeploywithParam;
	}
	
	
}
