/*
 * Holds a list of PatchDeatils behind a getter and setter; the setter stores the given list
 * itself, and the field stays null until it is set.
 */
package com.brilador.sims.agent.processengine.syrotra;

import java.util.ArrayList;

public class VEC_PATCHDEATIL {
	
	ArrayList<PatchDeatils> vec_PatchDeatils;

	public ArrayList<PatchDeatils> getVec_PatchDeatils() {
		return vec_PatchDeatils;
	}

	public void setVec_PatchDeatils(ArrayList<PatchDeatils> vec_PatchDeatils) {
		this.vec_PatchDeatils = vec_PatchDeatils;
	}
}
