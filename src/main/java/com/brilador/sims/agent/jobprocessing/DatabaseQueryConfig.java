/*
 * Holds the connection settings for a database query: database type, port, authentication type, a
 * service-name flag, instance, username, password, domain and schema name. Every field starts at 0
 * or the empty string, so the getters return non-null values until a setter stores null. No setter
 * checks its input.
 */
package com.brilador.sims.agent.jobprocessing;

public class DatabaseQueryConfig 
{
	public String getStrDomain() {
		return strDomain;
	}
	public void setStrDomain(String strDomain) {
		this.strDomain = strDomain;
	}
	public String getStrSchemaName() {
		return strSchemaName;
	}
	public void setStrSchemaName(String strSchemaName) {
		this.strSchemaName = strSchemaName;
	}
	/**
	 * nDBType and nAuthenticationType are plain int codes; this class gives them no meaning and
	 * passes them through unchanged.
	 */
	public int getnDBType() {
		return nDBType;
	}
	public void setnDBType(int nDBType) {
		this.nDBType = nDBType;
	}
	public int getnPort() {
		return nPort;
	}
	public void setnPort(int nPort) {
		this.nPort = nPort;
	}
	public int getnAuthenticationType() {
		return nAuthenticationType;
	}
	public void setnAuthenticationType(int nAuthenticationType) {
		this.nAuthenticationType = nAuthenticationType;
	}
	public int getnIsServiceName() {
		return nIsServiceName;
	}
	public void setnIsServiceName(int nIsServiceName) {
		this.nIsServiceName = nIsServiceName;
	}
	public String getStrInstance() {
		return strInstance;
	}
	public void setStrInstance(String strInstance) {
		this.strInstance = strInstance;
	}
	public String getStrUsername() {
		return strUsername;
	}
	public void setStrUsername(String strUsername) {
		this.strUsername = strUsername;
	}
	public String getStrPassword() {
		return strPassword;
	}
	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}
	/**
	 * These are declared after the accessors that use them; Java allows that inside a class, so
	 * the order has no effect.
	 */
	private int nDBType = 0;
	private int nPort = 0;
	private int nAuthenticationType = 0;
	private int nIsServiceName = 0;
	private String strInstance ="";
	private String strUsername = "";
	private String strPassword = "";
	private String strDomain = "";
	private String strSchemaName = "";
}
