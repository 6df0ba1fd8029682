/*
 * Pairs a policy name with its list of PolicyResult rows, matching the name and list inputs of
 * setPolicyStatus.
 */
package com.brilador.sims.agent.processengine.policyanalyzer;

import java.util.ArrayList;

public class PolicyAnalyzerData {
    /**
     * Starts as an empty string, not null, which setPolicyStatus treats as the default policy.
     */
    private String strPolicyName = "";

    /**
     * Has no default and stays null until set.
     */
    private ArrayList<PolicyResult> resultList;

    public String getStrPolicyName() {
        return strPolicyName;
    }

    public void setStrPolicyName(String strPolicyName) {
        this.strPolicyName = strPolicyName;
    }

   

    public ArrayList<PolicyResult> getResultList() {
        return resultList;
    }

    public void setResultList(ArrayList<PolicyResult> resultList) {
        this.resultList = resultList;
    }
}
