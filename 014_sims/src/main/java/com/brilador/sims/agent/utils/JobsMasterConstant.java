/*
 * Maps each job kind to a fixed integer code and turns a code back into its constant.
 */
package com.brilador.sims.agent.utils;

public enum JobsMasterConstant {

	PERFORM_RE_DISCOVERY(1), PERFORM_HW_INVENTORY(2), PERFORM_SW_INVENTORY(3), PERFORM_FILE_INVENTORY(4), 
	PERFORM_CUSTOM_INVENTORY(5), PULL_DB_INVENTORY_CONFIG(6), PULL_CUSTOM_REGISTRY_CONFIG(7), PULL_DOWNLOAD_CONFIG(8)
	, PULL_MASTERAGENT_CONFIG(9), PERFORM_AUTOMATION_JOB(10), PULL_PERFORMANCE_CONFIG(11), PULL_EVENT_LOG_CONFIG(12), 
	PULL_AGENT_CONFIGURATION(13), PULL_VNC_CONFIGURATION(14), PULL_PRODUCTKEY_CONFIGURATION(15), PULL_INV_SCHEMA(16)
	, PULL_POLICYANLYZER_CONFIG_DEFAULT(17), PULL_POLICYANLYZER_CONFIG_CUSTOM(18), PULL_WUA_DETAILS(19), 
	PULL_CUSTOM_WMI_CONFIG(20), PULL_EVENT_LOG_STATUS(21), PERFORM_PATCH_MGMT_JOBS(22), PERFORM_AGENT_UPGRADE(23), 
	GENERIC_JOB_STATUS(24),  MASTER_SW_STATUS_UPDATE(25), ONE_TIME_DISCOVERY_UPDATE(26),
	/**
	 * The codes run from 1 to 26 and then jump to 30, so getById returns null for 27, 28 and 29.
	 */
	PERFORM_EXT_INVENTORY(30);

	private int m_value;

	private JobsMasterConstant(int Value) {
		this.m_value = Value;
	}

	public int GetJobsMasterConstant() {
		return m_value;
	}

	/**
	 * Scans every constant in declaration order and returns null for any unknown code.
	 */
	public static JobsMasterConstant getById(int i) {
		for (JobsMasterConstant e : values()) {
			if (e.GetJobsMasterConstant() == i) {
				return e;
			}
		}
		return null;
	}
}
