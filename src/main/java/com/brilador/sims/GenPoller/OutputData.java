/*
 * Holds one resource's collection result: string lists keyed by parameter in params, or DataObject
 * lists in paramsWithUniqueInstance, plus status and error text.
 */
package com.brilador.sims.GenPoller;

import java.util.ArrayList;
import java.util.Hashtable;

public class OutputData {
	public int ResourceID;
	public String ResourceName;
	public Hashtable <String, ArrayList<String>> params;
	public int dataCollectStatus;
	public String errorDesc;
	public String uniqueParam;
	
	public boolean IsMultipleInstance;
	public Hashtable <String, ArrayList<DataObject>> paramsWithUniqueInstance;
	
	public OutputData(){
		// ResourceID starts at -1, both tables start empty and ResourceName stays null.
		ResourceID = -1;
		params = new Hashtable <String, ArrayList<String>>();
		uniqueParam = "";
		errorDesc = "";
		dataCollectStatus = 0;
		IsMultipleInstance = false;
		paramsWithUniqueInstance = new Hashtable<String, ArrayList<DataObject>>();
	}
	
}
