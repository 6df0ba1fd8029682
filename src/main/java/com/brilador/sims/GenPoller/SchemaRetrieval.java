/*
 * Holds macro, MBean, attribute, column, condition and filter strings, all starting empty, plus
 * two integer codes starting at 0.
 */
package com.brilador.sims.GenPoller;

public class SchemaRetrieval {
	
	public String MacroName= new String();
	public String MBeanName= new String();
	public String MBeanAttribute= new String();
	public String CompositeColoumn= new String();
	public String whereCondition = new String();
	public String ValueFilter = new String();
	public int nOperationType=0;
	public int nComposite=0;
}
