/*
 * Reads the Key and IV entries of an AES key properties file for EncryptionUtil, loading the file
 * anew on every call.
 */
package com.pririnia.security.encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the Key and IV of an AES.properties key file.
 */
public class LocalUtil {

	public static String GetKey(String strAESFile) throws IOException {
		return load(strAESFile).getProperty("Key");
	}

	public static String GetIV(String strAESFile) throws IOException {
		return load(strAESFile).getProperty("IV");
	}

	/**
	 * Nothing is cached: a missing file throws IOException, and an absent entry gives null.
	 */
	private static Properties load(String strAESFile) throws IOException {
		Properties aesProp = new Properties();
		try (FileInputStream input = new FileInputStream(strAESFile)) {
			aesProp.load(input);
		}
		return aesProp;
	}
}
