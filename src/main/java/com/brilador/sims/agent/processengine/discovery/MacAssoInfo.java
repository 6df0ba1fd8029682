/*
 * Holds one MAC-to-IP association for a system as a plain bean. Its three String setters strip
 * single and double quotes through this class's own copy of trimQuotes, while the system id is
 * stored as given.
 */
package com.brilador.sims.agent.processengine.discovery;

public class MacAssoInfo {
	private String strMacIDAssociate;
	private String strMacID;
	private String strIPAddress;
	
	
	public int getNSystemID() {
		return nSystemID;
	}
	public void setNSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public String getStrIPAddress() {
		return strIPAddress;
	}
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = trimQuotes(strIPAddress);
	}
	public String getStrMacID() {
		return strMacID;
	}
	public void setStrMacID(String strMacID) {
		this.strMacID =trimQuotes(strMacID) ;
	}
	public String getStrMacIDAssociate() {
		return strMacIDAssociate;
	}
	public void setStrMacIDAssociate(String strMacIDAssociate) {
		this.strMacIDAssociate =trimQuotes(strMacIDAssociate) ;
	}
	/**
	 * Declared after its accessors, which Java allows for fields; it defaults to 0 until set.
	 */
	private int nSystemID;
    
    /**
     * Removes every single and double quote anywhere in the text; null and empty input pass
     * through unchanged.
     */
    public static String trimQuotes(String strText) {
        if (strText != null && strText.length() != 0) {
           strText = strText.replace("\"", "");
           strText = strText.replace("'", "");
        }
        return strText;
    } 
}
