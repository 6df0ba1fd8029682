package com.pririnia.itam.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * Writes the dates of the patch grids' rows as yyyy-MM-dd HH:mm when they are turned into JSON.
 */
public class JsonDateFotmatConverter implements JsonValueProcessor {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private static Object format(Object value) {
		return value instanceof Date ? new SimpleDateFormat(FORMAT).format((Date) value) : value == null ? "" : value;
	}
}
