/*
 * Package-private holder that pairs an integer suite code with a string of product codes; the
 * fields start as 0 and null.
 */
package com.brilador.sims.agent.processengine.inventory;

class InstalledAppsUtilClass {

	int nSuiteCode;
	String strProductCodes;
	
	
	public String getProductCodes() {
		return strProductCodes;
	}
	public void setProductCodes(String strProductCodes) {
		this.strProductCodes = strProductCodes;
	}
	public int getSuiteCode() {
		return nSuiteCode;
	}
	public void setSuiteCode(int nCode) {
		nSuiteCode = nCode;
	}
	
}
