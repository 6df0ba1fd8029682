/*
 * Pairs a name string with a data string, both starting empty.
 */
package com.brilador.sims.GenPoller;

public class DataObject {
	public String 		UniqueName;
	public String 		Data;

	public DataObject(){
		UniqueName= "";
		Data = "";
	}
}
