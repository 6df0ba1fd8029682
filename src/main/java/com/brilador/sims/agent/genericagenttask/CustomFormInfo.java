package com.brilador.sims.agent.genericagenttask;

public class CustomFormInfo {
	private int nJobID=0;
	private int nFormID=0;
	private String strFormData;
	/**
	 * The form type defaults to 1, not 0. Job id, form id and expire time default to 0.
	 */
	private int nFormType=1;
	private int nExpireTime = 0;
	private String strFormName;
	private String strImageName;
	private String strHtaCheckSum;

	/**
	 * @return the strHtaCheckSum
	 */
	public String getStrHtaCheckSum() {
		return strHtaCheckSum;
	}

	/**
	 * @param strHtaCheckSum the strHtaCheckSum to set
	 */
	public void setStrHtaCheckSum(String strHtaCheckSum) {
		this.strHtaCheckSum = strHtaCheckSum;
	}

	/**
	 * @return the strImageName
	 */
	public String getStrImageName() {
		return strImageName;
	}

	/**
	 * @param strImageName the strImageName to set
	 */
	public void setStrImageName(String strImageName) {
		this.strImageName = strImageName;
	}

	/**
	 * @return the strFormName
	 */
	public String getStrFormName() {
		return strFormName;
	}

	/**
	 * @param strFormName the strFormName to set
	 */
	public void setStrFormName(String strFormName) {
		this.strFormName = strFormName;
	}

	/**
	 * @return the nExpireTime
	 */
	public int getnExpireTime() {
		return nExpireTime;
	}

	/**
	 * @param nExpireTime the nExpireTime to set
	 */
	public void setnExpireTime(int nExpireTime) {
		this.nExpireTime = nExpireTime;
	}
	/**
	 * Every string field starts empty rather than null, so string methods can be called on a new
	 * instance without a null check. A setter can still store null later.
	 */
	public CustomFormInfo(){
		strFormData ="";
		strFormName="";
		strImageName ="";
		strHtaCheckSum="";
	}
	public int getnJobID() {
		return nJobID;
	}
	public void setnJobID(int nJobID) {
		this.nJobID = nJobID;
	}
	public int getnFormID() {
		return nFormID;
	}
	public void setnFormID(int nFormID) {
		this.nFormID = nFormID;
	}
	public String getStrFormData() {
		return strFormData;
	}
	public void setStrFormData(String strFormData) {
		this.strFormData = strFormData;
	}
	
	public int getnFormType() {
		return nFormType;
	}
	public void setnFormType(int nFormType) {
		this.nFormType = nFormType;
	}
	
}
