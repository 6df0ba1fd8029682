/*
 * Pairs an int attribute value with a string value. There is no constructor, so they start as 0
 * and null.
 */
package com.brilador.sims.agent.genericagenttask;

public class CustomFormData {

	private int nAttributeValue;
	private String strValue;

	public int getnAttributeValue() {
		return nAttributeValue;
	}

	public void setnAttributeValue(int nAttributeValue) {
		this.nAttributeValue = nAttributeValue;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
