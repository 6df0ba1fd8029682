package com.pririnia.security.encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens connections to the install's MySQL databases with the server, user and encrypted
 * password of ConsoleManagement/Config/Conf_MiviVik.properties, decrypted with the install's key
 * file unless another is given. The file is read once and again after setResetConfFile().
 */
public class DBConnection {

	private static Properties confProperties = null;

	public static synchronized void setResetConfFile() {
		confProperties = null;
	}

	public Connection getInstance(String strDBName) throws Exception {
		return getInstance(strDBName, UpgradeHandlingAES.getMiviVikInstallatPath() + UpgradeHandlingAES.IMS_AES_PATH + "/AES.properties");
	}

	public Connection getInstance(String strDBName, String strAESFile) throws Exception {
		Properties conf = getConfProperties();
		String strPassword = EncryptionUtil.decrypt(strAESFile, UpgradeHandlingAES.RemoveDoubleQuotes(conf.getProperty("DatabasePassword")));
		String strURL = "jdbc:mysql://" + UpgradeHandlingAES.RemoveDoubleQuotes(conf.getProperty("DatabaseServer")) + ":"
				+ UpgradeHandlingAES.RemoveDoubleQuotes(conf.getProperty("DatabasePort")) + "/" + strDBName + "?zeroDateTimeBehavior=convertToNull";
		return DriverManager.getConnection(strURL, UpgradeHandlingAES.RemoveDoubleQuotes(conf.getProperty("DatabaseUser")), strPassword);
	}

	private static synchronized Properties getConfProperties() throws IOException {
		if (confProperties == null) {
			Properties conf = new Properties();
			try (FileInputStream input = new FileInputStream(UpgradeHandlingAES.getMiviVikInstallatPath() + "/ConsoleManagement/Config/Conf_MiviVik.properties")) {
				conf.load(input);
			}
			confProperties = conf;
		}
		return confProperties;
	}
}
