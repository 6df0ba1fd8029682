/*
 * Groups what belongs to one inventory configuration id: schema data, table master records, device
 * type mappings, table details, per-configuration detail rows and the configuration's name and
 * description. Each list field starts as null and is replaced whole by its setter. The setter
 * keeps the caller's list reference rather than copying it. The getters likewise return the stored
 * lists, so edits made through them change this object.
 */
package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;

@SuppressWarnings("CanBeFinal")
class InvSchemaDetails 
{

    /**
     * @return the invDeviceTypeMapping
     */
    public ArrayList<InvDeviceTypeMapping> getInvDeviceTypeMapping() {
        return invDeviceTypeMapping;
    }

    /**
     * @param invDeviceTypeMapping the invDeviceTypeMapping to set
     */
    public void setInvDeviceTypeMapping(ArrayList<InvDeviceTypeMapping> invDeviceTypeMapping) {
        this.invDeviceTypeMapping = invDeviceTypeMapping;
    }

    /**
     * @return the invConfigMasterDetails
     */
    public InvConfigMaster getInvConfigMasterDetails() {
        return invConfigMasterDetails;
    }

    /**
     * @param invConfigMasterDetails the invConfigMasterDetails to set
     */
    public void setInvConfigMasterDetails(InvConfigMaster invConfigMasterDetails) {
        this.invConfigMasterDetails = invConfigMasterDetails;
    }

	
	/**
	 * nConfigID starts at 0 until setnConfigID is called.
	 */
	private int nConfigID;
	private ArrayList<SchemaData> schData;
    private ArrayList<InvMasterDetails>invMasDetails;
    private ArrayList<InvDeviceTypeMapping>invDeviceTypeMapping;
	private ArrayList<InvTableDetails>invTableDetails;
	private ArrayList<InvConfigDetails>invConfigDetails;
        /**
         * This is the only field created up front, so getInvConfigMasterDetails returns an empty
         * InvConfigMaster even if its setter is never called. The list getters return null in that
         * case.
         */
        private InvConfigMaster invConfigMasterDetails = new InvConfigMaster();
	
	public int getnConfigID() {
		return nConfigID;
	}
	public void setnConfigID(int nConfigID) {
		this.nConfigID = nConfigID;
	}
	public ArrayList<SchemaData> getSchData() {
		return schData;
	}
	public void setSchData(ArrayList<SchemaData> schData) {
		this.schData = schData;
	}
	public ArrayList<InvMasterDetails> getInvMasDetails() {
		return invMasDetails;
	}
	public void setInvMasDetails(ArrayList<InvMasterDetails> invMasDetails) {
		this.invMasDetails = invMasDetails;
	}
	public ArrayList<InvTableDetails> getInvTableDetails() {
		return invTableDetails;
	}
	public void setInvTableDetails(ArrayList<InvTableDetails> invTableDetails) {
		this.invTableDetails = invTableDetails;
	}
	public ArrayList<InvConfigDetails> getInvConfigDetails() {
		return invConfigDetails;
	}
	public void setInvConfigDetails(ArrayList<InvConfigDetails> invConfigDetails) {
		this.invConfigDetails = invConfigDetails;
	}


}
