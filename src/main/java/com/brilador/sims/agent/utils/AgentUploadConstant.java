/*
 * Lists the agent upload message types, each with a fixed integer code, and finds the constant for
 * a code by scanning all constants in turn.
 */
package com.brilador.sims.agent.utils;

public enum AgentUploadConstant {

	DISCOVERY_DATA(1), 
	INVENTORY_DATA(2), 
	PERFORMANCE_DATA(3), 
	EVENT_LOG_DATA(4), 
	AUTOMATION_JOB_STATUS(5),
	DOWNLOAD_JOB_STATUS(6),
	ANTIVIRUS_DATA(7),
	INVENTORY_TABLE_STATUS(8),
	INVENTORY_SW_PRODUCTKEY_PULL(9),
	INVENTORY_DB_DATA(10),
	INVENTORY_SWTAG_DATA(11),
	INVENTORY_REG_CUSTOM_INV(12),
	INVENTORY_WMI_CUSTOM_INV(13),
	INVENTORY_STATUS(14),
	INVENTORY_INSTALLED_APPS(15),
    INVENTORY_APP_PATHS(16),
    INVENTORY_SWTAGS(17),
  	INVENTORY_ANTI_VIRUS(18),
  	VNC_DATA(19),
  	UPLOAD_INFORMER(20),
  	EVENT_LOG_RENAME(21),
  	/**
  	 * Codes have gaps: 22, 52 and 53 have no constant, so getById returns null for them.
  	 */
  	INVENTORY_POLICY_ANYALER_CUSTOM(23),
	INFORM_SW(24),
	PATCH_JOB_STATUS_UPDATE(25),
	UPDATE_SW(26),
	PERFORMANCE_DATA_SERVICE(27),
	PATCH_SCAN_UPLOAD(28),
	JOB_RESET(29),
	INV_DATA_PUSH(30),
	INV_TABLE_STATUS_UPDATE(31),
	INV_DC_STATUS_UPDATE(32),
	INV_INSTALLED_SW_DATA(33),
	INV_CUSTOM_WMI_CLASS_INFO(34),
	INV_CUSTOM_REGISTRY_INFO(35),
	INV_DB_INV_DATA(36),
	INV_EXE_DATA(37),
	INV_ANTIVIRUS_DATA(38),
	INV_POLICY_DATA(39),
	INV_CHANGE_LOG_DATA(40),
	INV_CUSTOM_POLICY_DATA(41),
	PING_UPDATE(42),
	AGENT_CONFIG_UPDATE(43),
	INVENTORY_STATUS_LINUX(44),
	LINUX_UPDATE_PATCH_DETAILS( 45),
	JOB_STATUS_JOBID_UPDATE(46),
	AGENT_DB_CORRUPTION(47),
	UPDATE_SWINFORMER_DETAILS(48),
	UPDATE_SWINFORMER_FILE_CHANGED(49),
	JOB_STATUS_TRACK_UPDATE(50),
	MASTERAGENT_CONNECTIVITY_STATUS(51),
	AGENT_CONFIGURATION_PULL(54),
	INVENTORY_WINDOWS_STORE_APPS(55),
	;
	/**
	 * This is the integer code for the constant. ordinal()+1 equals it only up to EVENT_LOG_RENAME
	 * (21); from the gap at 22 onward the two differ.
	 */
	private int m_value;

	private AgentUploadConstant(int value) {
		m_value = value;
	}

	public int GetAgentUploadConstant() {
		return m_value;
	}

	/**
	 * Checks each constant in declaration order and returns the first whose code matches. Any id
	 * without a constant, for example 0 or 52, returns null, and null is the only sign that the id
	 * is unknown.
	 */
	public static AgentUploadConstant getById(int id) {
		for (AgentUploadConstant e : values()) {
			if (e.GetAgentUploadConstant() == id)
				return e;
		}
		return null;
	}
}
