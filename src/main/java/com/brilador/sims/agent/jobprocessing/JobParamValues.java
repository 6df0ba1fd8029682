package com.brilador.sims.agent.jobprocessing;

/**
 * this class is to collect profile details for a job from server
 */

public class JobParamValues {

    /**
     * lParamID starts at -1 and the three strings start as "" rather than null, so reads before
     * any setter give -1 and "".
     */
    public long getLParamID() {
        return lParamID;
    }

    public void setLParamID(long lParamID) {
        this.lParamID = lParamID;
    }

    public String getStrParamNames() {
        return strParamNames;
    }

    /**
     * The setters store what is passed, including null, which replaces the empty-string defaults.
     */
    public void setStrParamNames(String strParamNames) {
        this.strParamNames = strParamNames;
    }

    public String getStrParamTypes() {
        return strParamTypes;
    }

    public void setStrParamTypes(String strParamTypes) {
        this.strParamTypes = strParamTypes;
    }

    public String getStrParamValues() {
        return strParamValues;
    }

    public void setStrParamValues(String strParamValues) {
        this.strParamValues = strParamValues;
    }

    // parameter id
    private long lParamID = -1;

/*
	 * String delimited values of parameter name, which will be retrieved from Profile master		  
*/
    private String strParamNames = "";

/*
	 *  String delimited values of parameter Type,which will be retrieved from Profile master,
	 *  which further will be pointing to lookup value master, there will match with display name and parametertype 
*/
    private String strParamTypes = "";

/*
	 *  String delimited values of parameter value
	 *  eg:- username:admin,passsword:admin	  
*/
    private String strParamValues = "";


}
