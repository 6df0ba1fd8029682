/*
 * Holds antivirus inventory as three separate lists: detail records, services and events. Each
 * list has a plain getter and setter, and each setter keeps the list reference it is given.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class AntivirusData {
	
	/**
	 * None of the three lists is initialised, so each getter returns null until its setter has
	 * been called.
	 */
	private ArrayList<Antivirusdetails> vecAVDetails;  
	private ArrayList<AntivirusService> vecAVServices;
	private ArrayList<AntivirusEvent> vecAVEvents;
	
	public ArrayList<Antivirusdetails> getVecAVDetails() {
		return vecAVDetails;
	}
	public void setVecAVDetails(ArrayList<Antivirusdetails> vecAVDetails) {
		this.vecAVDetails = vecAVDetails;
	}
	public ArrayList<AntivirusService> getVecAVServices() {
		return vecAVServices;
	}
	public void setVecAVServices(ArrayList<AntivirusService> vecAVServices) {
		this.vecAVServices = vecAVServices;
	}
	public ArrayList<AntivirusEvent> getVecAVEvents() {
		return vecAVEvents;
	}
	public void setVecAVEvents(ArrayList<AntivirusEvent> vecAVEvents) {
		this.vecAVEvents = vecAVEvents;
	}
	
	
	


}
