/*
 * Wraps one DataMap list; the setter keeps the caller's list itself and the getter hands back that
 * same reference.
 */
package com.brilador.sims.agent.processengine.addm;

import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

public class GeneralSensor {
	private ArrayList<DataMap> DataMapList;

	public ArrayList<DataMap> getDataMapList() {
		return DataMapList;
	}

	public void setDataMapList(ArrayList<DataMap> dataMapList) {
		DataMapList = dataMapList;
	}
}
