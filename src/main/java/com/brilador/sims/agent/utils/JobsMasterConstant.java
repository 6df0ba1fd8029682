/*
 * Lists the master job types with fixed integer codes and finds the constant for a code by
 * scanning all constants.
 */
package com.brilador.sims.agent.utils;

public enum JobsMasterConstant { 
	 
	 
	PERFORM_RE_DISCOVERY(1),
	PERFORM_HW_INVENTORY(2),
	PERFORM_SW_INVENTORY(3),
	PERFORM_FILE_INVENTORY(4),
	PERFORM_CUSTOM_INVENTORY(5),
	PULL_DB_INVENTORY_CONFIG(6),
	PULL_CUSTOM_REGISTRY_CONFIG(7),
	PULL_DOWNLOAD_CONFIG(8),
	PULL_MASTERAGENT_CONFIG(9),
	PERFORM_AUTOMATION_JOB(10),
	PULL_PERFORMANCE_CONFIG(11),
	PULL_EVENT_LOG_CONFIG(12),

	PULL_AGENT_CONFIGURATION(13),
	PULL_VNC_CONFIGURATION(14),
	PULL_PRODUCTKEY_CONFIGURATION(15),
	PULL_INV_SCHEMA(16),
	PULL_POLICYANLYZER_CONFIG_DEFAULT(17),
	PULL_POLICYANLYZER_CONFIG_CUSTOM(18),
	PULL_WUA_DETAILS(19),
	PULL_CUSTOM_WMI_CONFIG(20),
	PULL_EVENT_LOG_STATUS(21),
	PERFORM_PATCH_MGMT_JOBS(22),
	PERFORM_AGENT_UPGRADE(23),
	GENERIC_JOB_STATUS(24),
	MASTER_SW_STATUS_UPDATE(25),
	ONE_TIME_DISCOVERY_UPDATE(26),
	/*lINUX*/
	LINUX_INV_TABLEID_COLLECTION(27),
	LINUX_GET_POLLERS_CONFIGURED(28),
	LINUX_GET_POLLER_INSTANCE_CONFIGURED(29),
	PERFORM_EXT_INVENTORY(30),

	/**
	 * Code 31 has no constant, so this last constant is the only one whose code differs from
	 * ordinal()+1, and getById(31) returns null.
	 */
	PULL_AGENTDB_QUERY(32);

    private int m_value; 
 
   
    private JobsMasterConstant(int value) { 
    	m_value = value; 
    } 
    
    public int GetJobsMasterConstant() { 
    	return m_value; 
    } 

    
    /**
     * Scans values() in declaration order and returns null for any code without a constant, such
     * as 0, 31 or 33.
     */
    public static JobsMasterConstant getById(int id) {
    	for(JobsMasterConstant e : values()) {
    		if (e.GetJobsMasterConstant() == id) return e;
    	}
    	return null;
    }
}
