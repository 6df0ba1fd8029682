/*
 * Pairs a device id with a device category id. Both ints start at 0 and change only through the
 * setters. InvSchemaDetails keeps a list of these.
 */
package com.brilador.sims.agent.jobprocessing;

@SuppressWarnings("CanBeFinal")
class InvDeviceTypeMapping 
{

    private int nDeviceID;
    private int nDeviceCategoryID;

	public int getnDeviceID() {
		return nDeviceID;
	}

	public void setnDeviceID(int nDeviceID) {
		this.nDeviceID = nDeviceID;
	}

	public int getnDeviceCategoryID() {
		return nDeviceCategoryID;
	}

	public void setnDeviceCategoryID(int nDeviceCategoryID) {
		this.nDeviceCategoryID = nDeviceCategoryID;
	}


}
