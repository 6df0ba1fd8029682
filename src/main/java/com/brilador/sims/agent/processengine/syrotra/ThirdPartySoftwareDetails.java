/*
 * A plain mutable holder for one package's feed data and the outcome of looking it up. Callers
 * fill it through the setters and read it back through the getters, and each setter stores its
 * argument as given, with no validation, conversion or cross-field check.
 */
package com.brilador.sims.agent.processengine.syrotra;

/**
 * One third-party package as the Chocolatey or Homebrew feed describes it, with the result of
 * looking it up (connectivity issue, error description), for TPPMEngineWorkerThread.
 */
public class ThirdPartySoftwareDetails {

	/**
	 * Every String field starts as an empty string, so a new object returns "" rather than null
	 * from each String getter until a setter stores null.
	 */
	private String strTitle = "";
	private String strVersion = "";
	private String strAuthor = "";
	private String str32BitContentUrl = "";
	private String str64BitContentUrl = "";
	/**
	 * Both sizes default to 0 when never set, so 0 cannot be told apart from an unset size.
	 */
	private long l32BitUpdateSize;
	private long l64BitUpdateSize;
	private String strErrorDescription = "";
	private String strMSIorEXE = "";
	private String strSilentArgs = "";
	private String strPublishedDate = "";
	private String strUpdatedTime = "";
	/**
	 * Defaults to 0. Any int is stored as passed, and nothing limits it to 0 or 1.
	 */
	private int nHasConnectivityIssue;

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getStrVersion() {
		return strVersion;
	}

	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}

	public String getStrAuthor() {
		return strAuthor;
	}

	public void setStrAuthor(String strAuthor) {
		this.strAuthor = strAuthor;
	}

	public String getStr32BitContentUrl() {
		return str32BitContentUrl;
	}

	public void setStr32BitContentUrl(String str32BitContentUrl) {
		this.str32BitContentUrl = str32BitContentUrl;
	}

	public String getStr64BitContentUrl() {
		return str64BitContentUrl;
	}

	public void setStr64BitContentUrl(String str64BitContentUrl) {
		this.str64BitContentUrl = str64BitContentUrl;
	}

	public long getL32BitUpdateSize() {
		return l32BitUpdateSize;
	}

	public void setL32BitUpdateSize(long l32BitUpdateSize) {
		this.l32BitUpdateSize = l32BitUpdateSize;
	}

	public long getL64BitUpdateSize() {
		return l64BitUpdateSize;
	}

	public void setL64BitUpdateSize(long l64BitUpdateSize) {
		this.l64BitUpdateSize = l64BitUpdateSize;
	}

	public String getStrErrorDescription() {
		return strErrorDescription;
	}

	public void setStrErrorDescription(String strErrorDescription) {
		this.strErrorDescription = strErrorDescription;
	}

	public String getStrMSIorEXE() {
		return strMSIorEXE;
	}

	public void setStrMSIorEXE(String strMSIorEXE) {
		this.strMSIorEXE = strMSIorEXE;
	}

	public String getStrSilentArgs() {
		return strSilentArgs;
	}

	public void setStrSilentArgs(String strSilentArgs) {
		this.strSilentArgs = strSilentArgs;
	}

	public String getStrPublishedDate() {
		return strPublishedDate;
	}

	public void setStrPublishedDate(String strPublishedDate) {
		this.strPublishedDate = strPublishedDate;
	}

	public String getStrUpdatedTime() {
		return strUpdatedTime;
	}

	public void setStrUpdatedTime(String strUpdatedTime) {
		this.strUpdatedTime = strUpdatedTime;
	}

	public int getnHasConnectivityIssue() {
		return nHasConnectivityIssue;
	}

	public void setnHasConnectivityIssue(int nHasConnectivityIssue) {
		this.nHasConnectivityIssue = nHasConnectivityIssue;
	}

}
