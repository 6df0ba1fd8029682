/*
 * Holds query, key, value and schema strings with flags; strings start empty, IsFormulaRequired
 * starts at -1.
 */
package com.brilador.sims.GenPoller;

public class SchemaData {
	public String query = new String();
	public String key = new String();
	public String value = new String();
	public String strDefaultSchema = new String();
	public int cumulativeParam = 0;
	public boolean DerivationLevel=false;
	public int IsFormulaRequired=-1;
	
}
