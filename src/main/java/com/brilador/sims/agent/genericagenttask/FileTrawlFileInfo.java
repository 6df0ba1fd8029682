/*
 * Plain mutable record of one file's directory, name, version, manufacturer text and size, filled
 * through setters and carried in lists by GenericTaskStatus.
 */
package com.brilador.sims.agent.genericagenttask;

public class FileTrawlFileInfo {
	private String strDirName;
	private String strFileName;
	private String strVersion;
	private String strManufactor;
	/**
	 * No constructor sets defaults, so the strings stay null and the size 0 until set; an int caps
	 * the size at 2,147,483,647.
	 */
	private int nFileSize;
	
	public String getStrDirName() {
		return strDirName;
	}
	public void setStrDirName(String strDirName) {
		this.strDirName = strDirName;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public String getStrVersion() {
		return strVersion;
	}
	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
	public String getStrManufactor() {
		return strManufactor;
	}
	public void setStrManufactor(String strManufactor) {
		this.strManufactor = strManufactor;
	}
	public int getnFileSize() {
		return nFileSize;
	}
	public void setnFileSize(int nFileSize) {
		this.nFileSize = nFileSize;
	}
	

}
