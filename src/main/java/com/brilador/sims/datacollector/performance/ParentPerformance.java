/*
 * Contract for performance collectors: collect first, then read the error message.
 */
package com.brilador.sims.datacollector.performance;

public interface ParentPerformance 
{
	int CollectPerformance();
	
	String getErrorMsg();

}
