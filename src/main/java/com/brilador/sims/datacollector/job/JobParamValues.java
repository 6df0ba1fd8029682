/*
 * Plain holder for one job parameter: an id plus name, value and type strings.
 */
package com.brilador.sims.datacollector.job;

public class JobParamValues 
{
    public long lParamID;
    public String strParamNames; 
    public String strParamValues; 
    public String strParamTypes; 
}
