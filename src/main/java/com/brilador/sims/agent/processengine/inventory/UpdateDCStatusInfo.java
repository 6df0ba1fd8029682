/*
 * Public fields for one inventory type's collection status and error text.
 */
package com.brilador.sims.agent.processengine.inventory;

public class UpdateDCStatusInfo {
	
	public int nInventoryType;
	public String strInventoryType;
	public int nCollStatus;
	public String strErrorDescription;
}
