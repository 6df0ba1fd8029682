/*
 * Links one inventory configuration id to a schema id, with int flags for visibility and for
 * whether the item is required for collection. The class is package-private, so only code in this
 * package can use it.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * Silences an IDE inspection that would suggest making the fields final; they must stay non-final
 * because the setters reassign them.
 */
@SuppressWarnings("CanBeFinal")
class InvConfigDetails 
{

	
	private int nConfigID;
	private int nSchemaID;
	private int nIsVisible;
	private int nIsRequiredForCollection;
	public int getnConfigID() {
		return nConfigID;
	}
	public void setnConfigID(int nConfigID) {
		this.nConfigID = nConfigID;
	}
	public int getnSchemaID() {
		return nSchemaID;
	}
	public void setnSchemaID(int nSchemaID) {
		this.nSchemaID = nSchemaID;
	}
	public int getnIsVisible() {
		return nIsVisible;
	}
	public void setnIsVisible(int nIsVisible) {
		this.nIsVisible = nIsVisible;;
	}
	
	public int getnIsRequiredForCollection() {
		return nIsRequiredForCollection;
	}
	public void setnIsRequiredForCollection(int nIsRequiredForCollection) {
		this.nIsRequiredForCollection = nIsRequiredForCollection;
	}
	
	
	
	
}
