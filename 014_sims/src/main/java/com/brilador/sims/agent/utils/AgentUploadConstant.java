/*
 * Maps each upload category to a fixed integer code and turns a code back into its constant. The
 * codes run from 1 to 43 with no gaps.
 */
package com.brilador.sims.agent.utils;

public enum AgentUploadConstant {
	/**
	 * Each code is distinct, so getById finds at most one match. If a code were reused, getById
	 * would return the constant declared first, because values() follows declaration order.
	 */
	DISCOVERY_DATA(1), INVENTORY_DATA(2), PERFORMANCE_DATA(3), EVENT_LOG_DATA(4), AUTOMATION_JOB_STATUS(5), DOWNLOAD_JOB_STATUS(6), ANTIVIRUS_DATA(7), INVENTORY_TABLE_STATUS(8), INVENTORY_SW_PRODUCTKEY_PULL(9), INVENTORY_DB_DATA(10), INVENTORY_SWTAG_DATA(11)
	, INVENTORY_REG_CUSTOM_INV(12), INVENTORY_WMI_CUSTOM_INV(13), INVENTORY_STATUS(14), INVENTORY_INSTALLED_APPS(15), INVENTORY_APP_PATHS(16), INVENTORY_SWTAGS(17), INVENTORY_ANTI_VIRUS(18), VNC_DATA(19), UPLOAD_INFORMER(20)
	, EVENT_LOG_RENAME(21), ROUTINE_TASK_DATA(22), INVENTORY_POLICY_ANYALER_CUSTOM(23), INFORM_SW(24), PATCH_JOB_STATUS_UPDATE(25), UPDATE_SW(26), PERFORMANCE_DATA_SERVICE(27), PATCH_SCAN_UPLOAD(28), JOB_RESET(29)
	, INV_DATA_PUSH(30), INV_TABLE_STATUS_UPDATE(31), INV_DC_STATUS_UPDATE(32), INV_INSTALLED_SW_DATA(33), INV_CUSTOM_WMI_CLASS_INFO(34), INV_CUSTOM_REGISTRY_INFO(35), INV_DB_INV_DATA(36), INV_EXE_DATA(37), INV_ANTIVIRUS_DATA(38)
	, INV_POLICY_DATA(39), INV_CHANGE_LOG_DATA(40), INV_CUSTOM_POLICY_DATA(41), PING_UPDATE(42), AGENT_CONFIG_UPDATE(43);

	private int m_value;

	private AgentUploadConstant(int Value) {
		this.m_value = Value;
	}

	public int GetAgentUploadConstant() {
		return m_value;
	}

	/**
	 * Scans every constant one by one. An unknown code such as 0 or 44 returns null, so callers
	 * must check for null before using the result.
	 */
	public static AgentUploadConstant getById(int i) {
		for (AgentUploadConstant e : values()) {
			if (e.GetAgentUploadConstant() == i) {
				return e;
			}
		}
		return null;
	}
}
