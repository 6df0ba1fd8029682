package com.pririnia.settingsutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configsettings rows (SettingKey to SettingValue) of each tenant's database, by tenant.
 */
public class ConfigSettings {

	public static Map<String, Map<String, String>> configMap = new ConcurrentHashMap<>();

	/** The service desk's project settings (sd_configsettings) of each tenant: SettingKey_ProjectID to SettingValue. */
	public static Map<String, Map<String, String>> sdConfigMap = new ConcurrentHashMap<>();
}
