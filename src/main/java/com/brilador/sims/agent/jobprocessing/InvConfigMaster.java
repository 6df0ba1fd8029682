/*
 * Holds the name and description of an inventory configuration as two mutable strings, both null
 * until set. InvSchemaDetails creates one of these by default.
 */
package com.brilador.sims.agent.jobprocessing;

@SuppressWarnings("CanBeFinal")
class InvConfigMaster 
{

	
	private String strConfigurationName;
	private String strConfigurationDescription;
	
	public String getStrConfigurationName() {
		return strConfigurationName;
	}
	public void setStrConfigurationName(String strConfigurationName) {
		this.strConfigurationName = strConfigurationName;
	}
	public String getStrConfigurationDescription() {
		return strConfigurationDescription;
	}
	public void setStrConfigurationDescription(String strConfigurationDescription) {
		this.strConfigurationDescription = strConfigurationDescription;
	}
	
	
	
}
