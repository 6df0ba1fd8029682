/*
 * Wraps a single list of installInfo entries; the list is null until setVec_InstallInfo stores
 * one.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class VEC_INSTALLINFO {
	private ArrayList<installInfo> vec_InstallInfo;

	public ArrayList<installInfo> getVec_InstallInfo() {
		return vec_InstallInfo;
	}

	public void setVec_InstallInfo(ArrayList<installInfo> vec_InstallInfo) {
		this.vec_InstallInfo = vec_InstallInfo;
	}
}
