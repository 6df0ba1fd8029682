/*
 * Reports one patch job's outcome for a system through public fields; nulls and empty strings are
 * left out of the JSON.
 */
package com.brilador.sims.agent.processengine.syrotra;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class PatchMgmtStatus {
	
	public int nSystemID;
	public int nJobStatus;
	public String statusDesc;
	
	public int nJobID;
	public int nJobTypeID;
	public int nPatchID;
	public int nInternalPatchStatus;
	public int nRebootRequired;
	public int nPatchScanType;
	public String checksum;
	public String errorDesc;

	/**
	 * Package-private; sets checksum and errorDesc to empty strings instead of null.
	 */
	PatchMgmtStatus(){
		checksum = "";
		errorDesc= "";
		nPatchScanType = 0;
	}
}
