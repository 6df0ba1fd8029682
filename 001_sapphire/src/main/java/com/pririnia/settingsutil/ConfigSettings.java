package com.pririnia.settingsutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configsettings rows (SettingKey to SettingValue) of each tenant's database, by tenant.
 */
public class ConfigSettings {

	public static Map<String, Map<String, String>> configMap = new ConcurrentHashMap<>();
}
