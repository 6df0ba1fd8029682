/*
 * Holds three text attributes: customer type, channel type and activation status.
 */
package com.brilador.sims.agent.processengine.inventory;

public class LicenseLinkage {
	/**
	 * These package-private fields start as null and accept any text; none of the values is
	 * checked against a fixed set here.
	 */
	String strCustomerType;
	String strChannelType;
	String strActivationStatus;

	public String getStrActivationStatus() {
		return strActivationStatus;
	}

	public void setStrActivationStatus(String strActivationStatus) {
		this.strActivationStatus = strActivationStatus;
	}

	public String getStrChannelType() {
		return strChannelType;
	}

	public void setStrChannelType(String strChannelType) {
		this.strChannelType = strChannelType;
	}

	public String getStrCustomerType() {
		return strCustomerType;
	}

	public void setStrCustomerType(String strCustomerType) {
		this.strCustomerType = strCustomerType;
	}

}
