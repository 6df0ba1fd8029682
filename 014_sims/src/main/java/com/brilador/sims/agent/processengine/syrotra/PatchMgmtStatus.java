/*
 * Plain data holder for a patch job's status that Jackson maps through its public fields, skipping
 * unknown JSON properties and leaving empty values out of output.
 */
package com.brilador.sims.agent.processengine.syrotra;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class PatchMgmtStatus{
    public int nSystemID;
    
	public int nJobStatus;
    /** Text corresponding to the current status of the job. */
    public String statusDesc;

    public int nJobID;

    public int nJobTypeID;

    /** Patch-ID */
    public int nPatchID;

    public int nInternalPatchStatus;

    public int nRebootRequired;

    /**
     * Starts as an empty string, which NON_EMPTY omits when serializing until error text is set.
     */
    public String errorDesc="";
    PatchMgmtStatus(){
    }
}
