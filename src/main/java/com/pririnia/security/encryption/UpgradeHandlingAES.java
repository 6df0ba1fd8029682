/*
 * Upgrades an installation's stored secrets from Base64 encoding to AES encryption, and replaces
 * user passwords in the database with salted SHA-256 hashes. main picks a mode by argument count:
 * a full upgrade that creates new key files, a patch upgrade driven by a list of changed files, a
 * single encode or decode of one value, or a small cloud-properties conversion. The install root
 * and install type come from a Windows registry export and are kept in the static fields
 * strMiviVikInstallatPath and strInstallType, which most other methods read, so one of the
 * registry readers must run before the conversion methods. Properties rewrites leave a _backup
 * copy beside each file, and the restore methods copy those back when a step fails. Most database
 * changes share one connection with auto-commit off and are committed once, at the end of each
 * branch.
 */
package com.pririnia.security.encryption;

import net.iharder.Base64;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UpgradeHandlingAES {

	/**
	 * War directory name that main rewrites into the ear/war layout held in SAPPHIRE_IMS_EAR_WAR.
	 */
	public static final String SAPPHIRE_IMS_WAR = "MiviVik.war";
	/**
	 * Suffix of per-customer key files; the full name is always "/" plus the lowercased customer
	 * name plus this suffix, e.g. customer "Acme" gives "/acme_AES.properties".
	 */
	public static final String UNDERSCORE_AES_PROPERTIES = "_AES.properties";
	/**
	 * Directory that receives AES.properties and the per-customer key files.
	 * ConvertOtherCrendDetails also reads Base64.properties from here, so it must point at the
	 * security directory before that method runs.
	 */
	private static String strBaseFilePath = "";
	/**
	 * Install root. Both registry readers overwrite it, and so do main, newCustomerCreation and
	 * the 4- and 6-argument modes, so its value is whatever the last of these set.
	 */
	public static String strMiviVikInstallatPath = "";
	/**
	 * Install type parsed from the registry export. It stays empty until a registry reader finds
	 * an InstallType line; values other than the MSP and cluster names are handled as a standalone
	 * install.
	 */
	private static String strInstallType = "";
	/**
	 * One shared SecureRandom that supplies the salt bytes for every new password hash.
	 */
	private static final SecureRandom Random = new SecureRandom();
	/**
	 * Active customer schema names. It is null until main or newCustomerCreation-style setup
	 * assigns it, and walk and handleAESPatchUpgradeProperties read it without a null check.
	 */
	private static List<String> customerList = null;
	/**
	 * Becomes true only in the MSP branch of main; it is passed to restorePropertiesFile on
	 * failure so that MSP-specific files are restored.
	 */
	private static boolean isServer = false;
	/**
	 * Install root read by getInstallPath at the start of the 2- and 3-argument modes. It is the
	 * fallback key location in encryptOtherConfigProperties and the base for walk and the
	 * batch-script update; in the other modes it stays empty.
	 */
	private static String strLocalPath = "";

	/**
	 * Path below the install root of the directory holding the AES.properties key file of the
	 * standard web application.
	 */
	static final String IMS_AES_PATH = "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/classes/com/pririnia/security";
	/**
	 * Same directory for the MSP war, used when the install type is the MSP server.
	 */
	private static final String MSP_AES_PATH = "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security";
	// Encryption Apis types
	private static final int STANDALONE_TYPE = 1;
	private static final int CLUSTER_TYPE = 2;
	private static final int MSP_TYPE = 3;

	/**
	 * Cluster key directory below the install root, built with the platform separator unlike the
	 * other paths, which use "/".
	 */
	private static final String CLUSTER_AES_PATH = String.format("%1$sConsoleManagement%1$sAppData%1$ssecurity", File.separator);
	/**
	 * Batch script whose "set imsMySQLPwd" line updateMySqlPasswordInBatchScript re-encrypts.
	 */
	private static final String CONFIG_BATCH_FILE_PATH = String.format("%1$sConsoleManagement%1$sDatabase%1$sconfig.bat", File.separator);

	/**
	 * Registry InstallType values are compared to this and to CLUSTER_MEMBER ignoring case.
	 */
	private static final String MSP_SERVER = "MSPServer";
	/**
	 * Schema name of the main application database, used both to open connections and to qualify
	 * table names.
	 */
	private static final String IMS = "ims";
	private static final String AES_PROPERTIES = "/AES.properties";
	/**
	 * Registry subkey appended to the vendor key when the install path is exported.
	 */
	private static final String SAPPHIRE_IMS = "Sapphire-IMS";
	private static final String CLUSTER_MEMBER = "ClusterMember";
	private static final String SAPPHIRE_MSP_WAR = "SapphireMSP.war";
	private static final String SAPPHIRE_IMS_EAR_WAR = "MiviVik.ear/MiviVik.war";

	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String strAESFile = "";
		String installedPath = "";
		boolean createAESFile = true;
		String newPropertiesPath = "";
		String completeAesFilePath = "";
		try {
			// The argument count picks the mode: 2 runs the full upgrade with new key files; 3
			// runs the patch upgrade with args[2] as the file list; 4 converts only the cloud
			// connection password; 5 encodes (args[0] is 1) or decodes (2) args[1] and prints the
			// result; 6 either creates a standalone key file or encrypts a cluster password.
			// Counts 4 to 6 return inside the switch; only 2 and 3 reach the upgrade below.
			switch (args.length) {
			case 2:
				createAESFile = true;
				break;
			case 3:
				createAESFile = false;
				newPropertiesPath = args[2];
				break;
			case 4:
				// Only the first two arguments are used here; the other two are ignored.
				strBaseFilePath = args[0];
				strMiviVikInstallatPath = args[1];
				encryptAESMSPUpgrade();
				return;
			case 5:
				String password = args[1];
				try {
					int operationType = Integer.parseInt(args[0].trim());
					String tempEncrypt = "";
					// This reader reuses a cached export file. If no InstallType was found, the
					// cache is deleted and read again, which forces a fresh registry export.
					installedPath = getInstallPathFroEncryption(SAPPHIRE_IMS, Boolean.FALSE);
					if (strInstallType.isEmpty()) {
						String path = getConsolePath(false);
						path += "instldpathEncry.txt";
						File tempFile = new File(path);
						if (tempFile.exists()) {
							tempFile.delete();
						}
						installedPath = getInstallPathFroEncryption(SAPPHIRE_IMS, Boolean.FALSE);
					}
					// The key file is chosen from the install type: MSP war, cluster AppData
					// directory, or otherwise the standard web application directory.
					if (MSP_SERVER.equalsIgnoreCase(strInstallType)) {
						completeAesFilePath = installedPath + MSP_AES_PATH + File.separator + "AES.properties";
					} else if (CLUSTER_MEMBER.equalsIgnoreCase(strInstallType)) {
						completeAesFilePath = installedPath + CLUSTER_AES_PATH + File.separator + "AES.properties";
					} else {
						completeAesFilePath = installedPath + IMS_AES_PATH + File.separator + "AES.properties";
					}
					// Any operation type other than 1 or 2 leaves the password unchanged, so the
					// input value is echoed.
					switch (operationType) {
					case 1:
						password = EncryptionUtil.getEncodedString(password, completeAesFilePath);
						break;
					case 2:
						password = EncryptionUtil.getDecodedString(password, completeAesFilePath);
						break;
					default:
						break;
					}
				} catch (Exception exp) {
					// A failure is printed to standard output, the same stream as a successful
					// result, as one line: the SAPP_ENCRYPTION_ERROR prefix, the message and then
					// every stack frame.
					StringBuilder encryptionException = new StringBuilder();
					encryptionException.append("SAPP_ENCRYPTION_ERROR");
					encryptionException.append(':').append("Exception in UpgradehandlingAES.java : ").append(exp.getMessage());
					for (StackTraceElement trace : exp.getStackTrace()) {
						encryptionException.append(" ").append(trace.toString());
					}
					System.out.println(encryptionException.toString());
					return;
				}
				System.out.println(password);
				return;
			case 6:
				// Unlike the 5-argument case, the type is parsed without trimming, so " 1" throws
				// NumberFormatException, which is caught by the outer handler.
				int nType = Integer.parseInt(args[0]);
				if (nType == STANDALONE_TYPE) {
					strBaseFilePath = args[1];
					strMiviVikInstallatPath = args[2];
					createAESPropertiesFile(strBaseFilePath);
					return;
				} else if (nType == CLUSTER_TYPE) {
					strAESFile = args[1];
					String strPassword = args[2];
					try {
						// Decryption only tests whether the value is already encrypted with this
						// key file. The value is encoded only when that throws, so running this
						// twice on the same input prints the same output as the first run.
						EncryptionUtil.DecryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strPassword);
					} catch (Exception ex) {
						strPassword = EncryptionUtil.getEncodedString(strPassword, strAESFile);
					}
					System.out.println(strPassword);
					return;
				} else {
					System.err.println("Error :: Invalid Type...");
					return;
				}
			default:
				System.err.println("Error . In correct argument count");
				return;
			}

			// This call must come before any branch below, because it sets strInstallType as a
			// side effect. It also sets strMiviVikInstallatPath, which is then overridden from
			// args[1] a few lines later.
			strLocalPath = getInstallPath(SAPPHIRE_IMS, Boolean.TRUE);

			strBaseFilePath = args[0];
			// The base path is moved to the ear layout only when it is not already there, so the
			// ear segment is never doubled. For example, "C:\X\SapphireIMS.war\c" becomes
			// "C:/X/MiviVik.ear/MiviVik.war/c".
			if (!strBaseFilePath.contains("MiviVik.ear")) {
				strBaseFilePath = strBaseFilePath.replace("\\", "/").replace(SAPPHIRE_IMS_WAR, SAPPHIRE_IMS_EAR_WAR);
			}
			strMiviVikInstallatPath = args[1];

			// Check weater its MSP or IMS directly from the install path
			// get the Property Key - value from the registry
			if (strInstallType.equalsIgnoreCase("MSPServer") || strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)) {
				if (strInstallType.equalsIgnoreCase("MSPServer")) {
					if (strBaseFilePath.contains("MiviVik.ear")) {
						// On an MSP server the key directory moves from the ear layout, or from
						// the old war name, to the MSP war directory.
						strBaseFilePath = strBaseFilePath.replace("\\", "/").replace(SAPPHIRE_IMS_EAR_WAR, SAPPHIRE_MSP_WAR);
					}
					strBaseFilePath = strBaseFilePath.replace(SAPPHIRE_IMS_WAR, SAPPHIRE_MSP_WAR);
					isServer = true;
					if (createAESFile) {
						createAESPropertiesFile(strBaseFilePath);
						encryptSappDBConfigPassword(strBaseFilePath, true);
						// Same directory in the ear layout; customer key files live there and it
						// is the key directory for the global properties upgrade below.
						String aesBaseFilePath = strBaseFilePath.replace(SAPPHIRE_MSP_WAR, SAPPHIRE_IMS_EAR_WAR);

						// The MSP users must be hashed first, because the returned map is what
						// lets each customer schema reuse the MSP hash for a user of the same
						// name.
						try (Connection conn = new DBConnection().getInstance(IMS)) {
							conn.setAutoCommit(false);
							// hash the MSP user passwords and keep them by user name
							Map<String, String> userDetailsMap = convertMSPUserDetails(IMS, conn);
							// encrypt the other credential columns
							ConvertOtherCrendDetails(IMS, conn, strBaseFilePath + AES_PROPERTIES);
							// The new MSP key file is copied into AppData security under the
							// application properties name.
							CopyFile(strBaseFilePath + AES_PROPERTIES, strLocalPath + "/ConsoleManagement/AppData/security/MiviVik.properties");

							// Convert user Details for customer
							customerList = GetCustomerNames(conn);
							String oldCustomerWarFileName = SAPPHIRE_MSP_WAR;
							for (String strCustomer : customerList) {
								// On the first pass this moves the path from the MSP war to the
								// ear war. After that, oldCustomerWarFileName already names the
								// ear war, so later passes leave the path unchanged.
								strBaseFilePath = strBaseFilePath.replaceAll(oldCustomerWarFileName, SAPPHIRE_IMS_EAR_WAR);
								createAESPropertiesFile(strBaseFilePath, strCustomer);
								convertCustomerUserDetails(strCustomer, userDetailsMap, conn);
								ConvertOtherCrendDetails(strCustomer, conn, strBaseFilePath + "/" + strCustomer + UNDERSCORE_AES_PROPERTIES);
								oldCustomerWarFileName = SAPPHIRE_IMS_EAR_WAR;
								CopyFile(strBaseFilePath + "/" + strCustomer + UNDERSCORE_AES_PROPERTIES,
										strLocalPath + "/ConsoleManagement/AppData/security/" + strCustomer + ".properties");
								// Upgrading password for Base64EncryptedPwdFiles.properties
								upgradePwdOfProperTiesFilesToAesNew(strLocalPath, aesBaseFilePath, true, strCustomer);
							}
							// Global properties files are converted once, after every customer,
							// with customer-war entries skipped because the loop above handled
							// them.
							upgradePwdOfProperTiesFilesToAesMSP(strLocalPath, aesBaseFilePath, isServer, customerList, false);
							updateCMDBImagesPathInDB(customerList, conn);
							// The hashes and column encryptions of the MSP schema and of every
							// customer are committed together; this code commits nothing earlier.
							conn.commit();
							conn.setAutoCommit(true);
						}

					} else {
						// The patch mode opens the connection with the MSP key file path printed
						// on the line before.
						System.out.println(strMiviVikInstallatPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties");
						try (Connection conn = new DBConnection().getInstance(IMS, strMiviVikInstallatPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties")) {
							customerList = GetCustomerNames(conn);
							// The image paths are updated before auto-commit is switched off, so
							// these updates are not part of the commit group below.
							updateCMDBImagesPathInDB(customerList, conn);
							conn.setAutoCommit(false);
							ConvertOtherCrendDetails(IMS, conn, strBaseFilePath + AES_PROPERTIES);
							for (String strCustomer : customerList) {
								strBaseFilePath = strBaseFilePath.replaceAll(SAPPHIRE_MSP_WAR, SAPPHIRE_IMS_EAR_WAR);
								ConvertOtherCrendDetails(strCustomer, conn, strBaseFilePath + "/" + strCustomer + UNDERSCORE_AES_PROPERTIES);
							}
							conn.commit();
							conn.setAutoCommit(true);
						}
						// Copies the customer property templates into the ear war once per
						// customer, then converts the files named in the patch list.
						walk(strLocalPath + "/WebManagement/MSPCustomerCreationData/CustomerPropList");
						handleAESPatchUpgradeProperties(newPropertiesPath, MSP_TYPE);
					}
				} else if (strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)) {
					if (createAESFile) {
						// A cluster member keeps its key file in AppData security, not in a war
						// directory.
						strBaseFilePath = strLocalPath + "/ConsoleManagement/AppData/security";
						// Create a properties file AES_properties
						createAESPropertiesFile(strBaseFilePath);
						// Encrypt Sapphire conf properties file including.
						encryptSappDBConfigPassword(strBaseFilePath, false);
						// A cluster member has a single entry here, so per-customer files are
						// converted only for it.
						customerList = new ArrayList<>();
						customerList.add("MiviVik");
						upgradePwdOfProperTiesFilesToAes(strLocalPath, strBaseFilePath, false, customerList, false);
					} else {
						handleAESPatchUpgradeProperties(newPropertiesPath, CLUSTER_TYPE);
					}
				}
			} else {
				// Standalone install: key file, database config password, properties files, then
				// the database, then a copy of the key into AppData security.
				if (createAESFile) {
					// Create a properties file AES_properties
					createAESPropertiesFile(strBaseFilePath);
					// Encrypt Sapphire conf properties file including.
					encryptSappDBConfigPassword(strBaseFilePath, false);

					customerList = new ArrayList<>(1);
					customerList.add("MiviVik");
					// Encrypt Property Files in ConsolManagement/Webmanagement path
					upgradePwdOfProperTiesFilesToAes(strLocalPath, strBaseFilePath, false, customerList, false);

					// set the data in userdetails table
					try (Connection conn = new DBConnection().getInstance(IMS)) {
						conn.setAutoCommit(false);
						// User passwords are hashed before the credential columns are encrypted;
						// both run in one transaction.
						convertUserDetails(IMS, conn);
						// encrypt the other credential columns
						String aesPathForPropertyFile = strBaseFilePath + AES_PROPERTIES;
						ConvertOtherCrendDetails(IMS, conn, aesPathForPropertyFile);
						conn.commit();
						conn.setAutoCommit(true);
					}
					CopyFile(strBaseFilePath + AES_PROPERTIES, strLocalPath + "/ConsoleManagement/AppData/security/MiviVik.properties");
				} else {
					// Encrypt Property Files in ConsolManagement/Webmanagement path
					handleAESPatchUpgradeProperties(newPropertiesPath, STANDALONE_TYPE);
					try (Connection conn = new DBConnection().getInstance(IMS)) {
						conn.setAutoCommit(false);
						// encrypt the other credential columns
						String aesPathForPropertyFile = strBaseFilePath + AES_PROPERTIES;
						ConvertOtherCrendDetails(IMS, conn, aesPathForPropertyFile);
						conn.commit();
						conn.setAutoCommit(true);
					}
				}
			}
			// change mysql encrypted password in batch script
			String aesPath = "";
			// The batch script is re-encrypted with the key file that matches the install type,
			// located from strLocalPath.
			if (strInstallType.equalsIgnoreCase(MSP_SERVER)) {
				aesPath = strLocalPath + MSP_AES_PATH + "/AES.properties";
			} else if (strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)) {
				aesPath = strLocalPath + CLUSTER_AES_PATH + "/AES.properties";
			} else {
				aesPath = strLocalPath + IMS_AES_PATH + "/AES.properties";
			}
			updateMySqlPasswordInBatchScript(aesPath);
		} catch (Exception ex) {
			// Any failure in the upgrade ends here, so the exception is not rethrown and main
			// exits normally after printing it.
			System.err.println("Exception during the upgrade " + ex.getMessage());
			// On failure the backed-up properties files are restored, and
			// strMiviVikInstallatPath and customerList are used as they stand at that moment.
			restorePropertiesFile(strMiviVikInstallatPath, isServer, customerList);
			printStackTrace(ex);
		}
	}

	/**
	 * Encrypting Single Schema
	 * 
	 * @param strBaseFilePathIn is AES file path
	 * @param strMiviVikInstallatPathIn to get the properties file Path.
	 * @param strDBName is schema name.
	 * @param conn is Database connection for application database.
	 * @throws Exception
	 */
	public static void newCustomerCreation(String strBaseFilePathIn, String strMiviVikInstallatPathIn, String strDBName, Connection conn) throws Exception {
		// Sets up one new customer schema in this order: a new key file named after the lowercased
		// schema, the customer's properties files, user password hashes, credential columns, a
		// commit, and a copy of the key file into AppData security. The local customerList shadows
		// the static field of the same name.
		try {
			strBaseFilePath = strBaseFilePathIn;
			strMiviVikInstallatPath = strMiviVikInstallatPathIn;
			DBConnection.setResetConfFile();

			createAESPropertiesFile(strBaseFilePath, strDBName);
			List<String> customerList = new ArrayList<>();
			customerList.add(strDBName);

			upgradePwdOfProperTiesFilesToAesNew(strMiviVikInstallatPath, strBaseFilePath, true, strDBName);
			// Auto-commit is switched off only after the file steps, so a failure in them leaves
			// the database untouched. The rollback below does not undo any file changes.
			conn.setAutoCommit(false);
			convertUserDetails(strDBName, conn);
			ConvertOtherCrendDetails(strDBName, conn, strBaseFilePath + "/" + strDBName.toLowerCase() + UNDERSCORE_AES_PROPERTIES);

			conn.commit();
			conn.setAutoCommit(true);
			CopyFile(strBaseFilePath + "/" + strDBName.toLowerCase() + UNDERSCORE_AES_PROPERTIES,
					strMiviVikInstallatPath + "/ConsoleManagement/AppData/security/" + strDBName + ".properties");

		} catch (Exception ex) {

			try {
				// Rollback runs only while a transaction is open. Auto-commit is then restored and
				// the original exception is rethrown, even when that cleanup fails.
				if (!conn.getAutoCommit()) {
					conn.rollback();
				}
				conn.setAutoCommit(true);
			} catch (SQLException sqlEx) {
				System.err.println("Exception during the newCustomerCreation " + ex);
			}
			System.err.println("Exception during the newCustomerCreation " + ex);

			throw ex;
		}
	}

	/**
	 * Converts the bytes to a zero-padded hex string.
	 * 
	 * @param array
	 */
	private static String toHex(byte[] array) {
		// With signum 1 the bytes are read as unsigned, and toString(16) drops leading zeros, so
		// padding restores two hex digits per byte. Example: {0x00, 0x0A} gives "a", padding is 4
		// - 1 = 3, "%03d" of 0 is "000", and the result is "000a".
		BigInteger bi = new BigInteger(1, array);
		String hex = bi.toString(16);
		int paddingLength = (array.length * 2) - hex.length();
		if (paddingLength > 0) {
			return String.format("%0" + paddingLength + "d", 0) + hex;
		} else {
			return hex;
		}
	}

	/**
	 * Takes the Base64 form of the clear password, not the clear text. The stored result is the
	 * Base64 of "<64 hex SHA-256 digits>_SAPP_<salt>".
	 */
	private static String getHashedPassword(String plainPassword) {
		try {
			byte[] salt = new byte[16];
			Random.nextBytes(salt);
			// 16 random bytes give 32 hex digits; only the first 16 are kept as the salt text, and
			// they are both hashed and stored.
			String strSalt = toHex(salt).substring(0, 16);
			MessageDigest digest = MessageDigest.getInstance("SHA-256"); // algorithm = SHA-256
			// The salt is appended after the decoded password before hashing, so verification must
			// rebuild the same password-then-salt order.
			String stremp = new String(Base64.decode(plainPassword), StandardCharsets.UTF_8) + strSalt;
			byte[] bytes = digest.digest(stremp.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeBytes((toHex(bytes) + "_SAPP_" + strSalt).getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			System.err.println("during the getHashedPassword " + ex.getMessage());
			// A hashing failure stops the caller's conversion instead of writing a null password.
			throw new IllegalStateException("Password could not be hashed", ex);
		}
	}

	public static String getHashedPassword(String plainPassword, String hashedPassword) {
		try {
			// Verification: the salt is read back from the stored value and appended to the given
			// clear password, not its Base64 form. The result is built in the same format, so the
			// caller compares it with the stored string. It returns null when the stored value has
			// no marker or when anything throws.
			String[] DBHashedPassword = new String(Base64.decode(hashedPassword)).split("_SAPP_");
			if (DBHashedPassword.length < 2) {
				return null;
			}
			plainPassword = plainPassword + DBHashedPassword[1];
			MessageDigest digest = MessageDigest.getInstance("SHA-256"); // algorithm = SHA-256
			byte[] hash = digest.digest(plainPassword.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeBytes((toHex(hash) + "_SAPP_" + DBHashedPassword[1]).getBytes());
		} catch (Exception ex) {
			System.out.println("Exception during the getHashedPassword " + ex.getMessage());
			return null;
		}
	}

	private static void convertUserDetails(String strDBName, Connection conn) throws Exception {
		try {
			// userdetails passwords are stored as Base64 of the clear text. A row is re-hashed
			// only when its decoded value lacks the hash marker, which makes a repeated run skip
			// rows already converted. A value that is not valid Base64 throws, and that ends the
			// whole method.
			try (PreparedStatement pst = conn.prepareStatement("Select userName, Password from " + strDBName + ".userdetails"); ResultSet rs = pst.executeQuery(); PreparedStatement pst1 = conn.prepareStatement("Update " + strDBName + ".userdetails set password = ? where userName = ? ");) {
				while (rs.next()) {
					String pass = rs.getString("Password");
					pass = new String(Base64.decode(pass));
					if (!pass.contains("_SAPP_")) {
						pst1.setString(1, getHashedPassword(rs.getString("Password")));
						pst1.setString(2, rs.getString("userName"));
						pst1.executeUpdate();
					}
				}
			}
			// The barcode table may not exist in every schema; its existence is probed with a
			// query first.
			boolean isTableExist = checkTableExistorNot("barcode_userdetails", conn, strDBName);
			if (isTableExist) {
				try (PreparedStatement pst = conn.prepareStatement("Select userName, Password from " + strDBName + ".barcode_userdetails"); ResultSet rs = pst.executeQuery(); PreparedStatement pst1 = conn.prepareStatement("Update " + strDBName + ".barcode_userdetails set password = ? where userName = ? ");) {
					while (rs.next()) {
						if (!isHashed(rs.getString("Password"))) {
							// As barcode user table have one more encoding
							pst1.setString(1, getHashedPassword(Base64.encodeBytes(rs.getString("Password").getBytes(StandardCharsets.UTF_8))));
							pst1.setString(2, rs.getString("userName"));
							pst1.executeUpdate();
						}
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("Exception in the convertUserDetails update " + ex);
			printStackTrace(ex);
			throw ex;
		}
	}

	/**
	 * Returns userName mapped to the stored hash for every MSP user, including rows that were
	 * already hashed. If a user name appears twice, the later row's hash wins in the map.
	 */
	private static Map<String, String> convertMSPUserDetails(String strDBName, Connection conn) throws Exception {
		Map<String, String> mspUserDetailsMap = new HashMap<>();
		try {
			String hashedPassword = "";
			try (PreparedStatement pst = conn.prepareStatement("Select userName, Password from " + strDBName + ".msp_userdetails"); ResultSet rs = pst.executeQuery(); PreparedStatement pst1 = conn.prepareStatement("Update " + strDBName + ".msp_userdetails set Password = ? where userName = ? ");) {
				while (rs.next()) {
					// Rows that are already hashed are not hashed again; their stored value is kept
					// in the map.
					if (isHashed(rs.getString("Password"))) {
						mspUserDetailsMap.put(rs.getString("userName"), rs.getString("Password"));
						continue;
					}
					hashedPassword = getHashedPassword(rs.getString("Password"));
					pst1.setString(1, hashedPassword);
					pst1.setString(2, rs.getString("userName"));
					pst1.executeUpdate();
					mspUserDetailsMap.put(rs.getString("userName"), hashedPassword);
				}
			}
		} catch (Exception ex) {
			System.err.println("Exception in the convertMSPUserDetails update " + ex);
			printStackTrace(ex);
			throw ex;
		}
		return mspUserDetailsMap;
	}

	private static void convertCustomerUserDetails(String strDBName, Map<String, String> mspUserDetailsMap, Connection conn) throws Exception {
		try {
			// A customer user whose name matches an MSP user always receives the MSP user's hash,
			// even if already hashed, so both logins share one password. Other users are hashed
			// only when not yet hashed.
			try (PreparedStatement pst = conn.prepareStatement("Select userName, Password from " + strDBName + ".userdetails"); ResultSet rs = pst.executeQuery(); PreparedStatement pst1 = conn.prepareStatement("Update " + strDBName + ".userdetails set password = ? where userName = ? ");) {
				while (rs.next()) {
					if (mspUserDetailsMap.containsKey(rs.getString("userName"))) {
						pst1.setString(1, mspUserDetailsMap.get(rs.getString("userName")));
					} else if (isHashed(rs.getString("Password"))) {
						continue;
					} else {
						pst1.setString(1, getHashedPassword(rs.getString("Password")));
					}
					pst1.setString(2, rs.getString("userName"));
					pst1.executeUpdate();
				}
			}
			// update barcode users table
			if (checkTableExistorNot("barcode_userdetails", conn, strDBName)) {
				try (PreparedStatement pst = conn.prepareStatement("Select userName, Password from " + strDBName + ".barcode_userdetails"); ResultSet rs = pst.executeQuery(); PreparedStatement pst1 = conn.prepareStatement("Update " + strDBName + ".barcode_userdetails set password = ? where userName = ? ");) {
					while (rs.next()) {
						if (isHashed(rs.getString("Password"))) {
							continue;
						}
						// As barcode user table have one more encoding
						pst1.setString(1, getHashedPassword(Base64.encodeBytes(rs.getString("Password").getBytes(StandardCharsets.UTF_8))));
						pst1.setString(2, rs.getString("userName"));
						pst1.executeUpdate();
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("Exception in the convertCustomerUserDetails update " + ex);
			printStackTrace(ex);
			throw ex;
		}
	}

	private static void ConvertOtherCrendDetails(String strCustomer, Connection conn, String aesPathForPropertyFile) throws Exception {
		try {
			// Base64.properties maps a table name to "columns$$SAPP$$where-clause", with an
			// optional $$MACRO_SITEID$$ flag. Tables missing from the schema are skipped. Each
			// selected value that is non-blank, not "null" and not hashed is Base64-decoded,
			// AES-encrypted with the given key file and written back.
			String path = strBaseFilePath + "/Base64.properties";
			try (InputStream in = new FileInputStream(path);) {
				Properties baseProp = new Properties();
				baseProp.load(in);
				Set<String> keySet = baseProp.stringPropertyNames();
				for (String key1 : keySet) {
					String tableName = key1;

					boolean isTableExist = checkTableExistorNot(tableName, conn, strCustomer);
					if (isTableExist) {
						// The flag switches to the branch that also selects siteId and adds it to
						// every update's condition.
						boolean isSiteIdExist = baseProp.getProperty(key1).contains("$$MACRO_SITEID$$");
						// Example value "pwd,token$$SAPP$$active=1": columnNames[0] is
						// "pwd,token", and the where clause becomes " where active=1".
						String[] columnNames = baseProp.getProperty(key1).replace("$$MACRO_SITEID$$", "").split("\\$\\$SAPP\\$\\$");
						String whereCondition = "";
						if ((columnNames.length > 1) && (columnNames[1] != null)) {
							whereCondition = " where " + columnNames[1];
						}
						String query;
						if (!isSiteIdExist) {
							query = "Select " + columnNames[0] + " from " + strCustomer + "." + tableName + whereCondition;
							try (PreparedStatement pst = conn.prepareStatement(query); ResultSet rs = pst.executeQuery()) {
								ResultSetMetaData rsmd = rs.getMetaData();
								int totalCount = rsmd.getColumnCount();
								// These arrays are indexed by result column and reused for every
								// row, so only the current row's entries are meaningful.
								String[] oldValues = new String[totalCount];
								String[] newValues = new String[totalCount];
								String[] columnName = new String[totalCount];
								while (rs.next()) {
									for (int i = 0; i < totalCount; i++) {
										columnName[i] = rsmd.getColumnName(i + 1);
										String olddata = rs.getString(i + 1);
										if ((olddata != null) && (!olddata.trim().isEmpty()) && (!(olddata.equalsIgnoreCase("null"))) && !isHashed(olddata)) {
											oldValues[i] = new String(Base64.decode(olddata));
											newValues[i] = EncryptionUtil.encrypt(aesPathForPropertyFile, oldValues[i]);
											String condition = "";
											if (!whereCondition.equalsIgnoreCase("")) {
												condition = " and " + columnNames[1];
											}
											// The row is found by its old value, not by a key.
											// Every row holding that same old value is updated at
											// once, and when the loop reaches those rows later
											// their update matches nothing. Example: "Update s.tbl
											// set pwd=? where pwd=?  and active=1".
											String update_query = "Update " + strCustomer + "." + tableName + " set " + columnName[i] + "=? where " + columnName[i] + "=? " + condition;
											try (PreparedStatement updateStmt = conn.prepareStatement(update_query)) {
												updateStmt.setString(1, newValues[i]);
												updateStmt.setString(2, olddata);
												updateStmt.executeUpdate();
											}
										}
									}
								}
							}
						} else {
							query = "Select siteId," + columnNames[0] + " from " + strCustomer + "." + tableName + whereCondition;
							try (PreparedStatement pst = conn.prepareStatement(query); ResultSet rs = pst.executeQuery()) {
								ResultSetMetaData rsmd = rs.getMetaData();
								// siteId is the first selected column, so the credential columns
								// start at index 2 and the count excludes it.
								int totalCount = (rsmd.getColumnCount() - 1);
								String[] oldValues = new String[totalCount];
								String[] newValues = new String[totalCount];
								String[] columnName = new String[totalCount];
								while (rs.next()) {
									String siteid = rs.getString(1);
									for (int i = 0; i < totalCount; i++) {
										columnName[i] = rsmd.getColumnName(i + 2);
										String olddata = rs.getString(i + 2);
										if ((olddata != null) && (!olddata.trim().isEmpty()) && (!(olddata.equalsIgnoreCase("null"))) && !isHashed(olddata)) {
											oldValues[i] = new String(Base64.decode(olddata));
											newValues[i] = EncryptionUtil.encrypt(aesPathForPropertyFile, oldValues[i]);
											String condition = "";
											if (!whereCondition.equalsIgnoreCase("")) {
												condition = " and " + columnNames[1];
											}
											String update_query = "Update " + strCustomer + "." + tableName + " set " + columnName[i] + "=? where " + columnName[i] + "=? and siteID=? " + condition;
											try (PreparedStatement updateStmt = conn.prepareStatement(update_query)) {
												updateStmt.setString(1, newValues[i]);
												updateStmt.setString(2, olddata);
												updateStmt.setString(3, siteid);
												updateStmt.executeUpdate();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("Exception in Update tables" + ex);
			printStackTrace(ex);
			throw ex;
		}
	}

	public static String getInstallPathFroEncryption(String KeyPath, Boolean isLogEnabled) {
		// The registry export file instldpathEncry.txt in the console bin directory is reused if
		// present; otherwise regedit /E writes the application's key under HKLM, using WOW6432Node
		// on a 64-bit JVM. The UTF-16 export is then parsed, which sets strInstallType and, at the
		// end, strMiviVikInstallatPath. Any failure is swallowed, and the result is then an empty
		// path.
		String strSapphirePath = "";

		try {
			String strAbsolutePath = getConsolePath(isLogEnabled);
			String strTextFile = strAbsolutePath + "instldpathEncry.txt";
			File fSapphirePath = new File(strTextFile);
			if (!fSapphirePath.exists()) {
				// If the JVM does not report this property, equals on null throws, the exception
				// is caught and an empty path is returned.
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					// Code for opening registry file using command prompt.
					Runtime run = Runtime.getRuntime();
					if (isLogEnabled) {
						System.out.println("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\" + KeyPath + "\"");
					}
					Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\" + KeyPath + "\"");
					process.waitFor();
					if (isLogEnabled) {
						System.out.println("Sapphire installed path file created successfully");
					}
				} else {
					Runtime run = Runtime.getRuntime();
					Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\" + KeyPath + "\"");
					process.waitFor();
					if (isLogEnabled) {
						System.out.println("Sapphire installed path file created successfully");
					}
				}
			}
			FileInputStream RegistryFile = new FileInputStream(strTextFile);
			InputStreamReader RegistryInputStream = new InputStreamReader(RegistryFile, "UTF16");
			try (BufferedReader bInputReader = new BufferedReader(RegistryInputStream);) {
				String strLine;
				int nStartIndex;
				while ((strLine = bInputReader.readLine()) != null) {
					// Reading the file to get Sapphire path value.
					if (strLine.contains("ApplicationPath")) {

						// Example line "ApplicationPath"="C:\\App": the index of the quote before
						// "=" plus 3 skips the three characters quote, equals, quote, and dropping
						// the last character removes the closing quote, which gives C:\\App. The
						// doubled backslash is collapsed after the loop.
						nStartIndex = strLine.indexOf("\"=");
						int nEndIndex = strLine.length() - 1;
						nStartIndex += 3;
						strSapphirePath = strLine.substring(nStartIndex, nEndIndex);
					} else if (strLine.contains("InstallType")) {

						if (isLogEnabled) {
							System.out.println("InstallType ======================== " + strLine);
						}
						nStartIndex = strLine.indexOf("\"=");
						int nEndIndex = strLine.length() - 1;
						nStartIndex += 3;
						strInstallType = strLine.substring(nStartIndex, nEndIndex);
					}
				}
			}
		} catch (Exception ex) {

			if (isLogEnabled) {
				System.err.println("Util :: Exception Caught in getInstallPath. Message: " + ex);
			}
		}
		// A registry export escapes every backslash, so doubled ones are collapsed back to single
		// ones.
		strSapphirePath = strSapphirePath.replace("\\\\", "\\");
		strMiviVikInstallatPath = strSapphirePath;
		return strSapphirePath;
	}

	/**
	 * Function for reading the installed path of Sapphire.
	 * 
	 * @param KeyPath
	 *            it is a link to the registry path for installation details.
	 * @return the installed path
	 */
	public static String getInstallPath(String KeyPath, Boolean isLogEnabled) {
		// Works like getInstallPathFroEncryption, but it always runs a fresh registry export into
		// instldpath.txt instead of reusing an existing file. It sets the same two static fields.
		String strSapphirePath = "";
		try {
			String strAbsolutePath = getConsolePath(isLogEnabled);
			String strTextFile = strAbsolutePath + "instldpath.txt";

			new File(strTextFile);
			if (System.getProperty("sun.arch.data.model").equals("64")) {
				// Code for opening registry file using command prompt.
				Runtime run = Runtime.getRuntime();
				if (isLogEnabled) {
					System.out.println("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\" + KeyPath + "\"");
				}
				Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\" + KeyPath + "\"");
				process.waitFor();
				if (isLogEnabled) {
					System.out.println("Sapphire installed path file created successfully");
				}
			} else {
				Runtime run = Runtime.getRuntime();
				Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\" + KeyPath + "\"");
				process.waitFor();
				if (isLogEnabled) {
					System.out.println("Sapphire installed path file created successfully");
				}
			}

			FileInputStream RegistryFile = new FileInputStream(strTextFile);
			InputStreamReader RegistryInputStream = new InputStreamReader(RegistryFile, "UTF16");
			try (BufferedReader bInputReader = new BufferedReader(RegistryInputStream);) {

				String strLine;
				int nStartIndex;

				while ((strLine = bInputReader.readLine()) != null) {
					// Reading the file to get Sapphire path value.
					if (strLine.contains("ApplicationPath")) {

						nStartIndex = strLine.indexOf("\"=");
						int nEndIndex = strLine.length() - 1;
						nStartIndex += 3;
						strSapphirePath = strLine.substring(nStartIndex, nEndIndex);
					} else if (strLine.contains("InstallType")) {
						if (isLogEnabled) {
							System.out.println("InstallType ======================== " + strLine);
						}
						nStartIndex = strLine.indexOf("\"=");
						int nEndIndex = strLine.length() - 1;
						nStartIndex += 3;
						strInstallType = strLine.substring(nStartIndex, nEndIndex);
					}
				}
			}
		} catch (Exception ex) {
			if (isLogEnabled) {
				System.err.println("Util :: Exception Caught in getInstallPath. Message: " + ex);
			}
		}
		strSapphirePath = strSapphirePath.replace("\\\\", "\\");
		strMiviVikInstallatPath = strSapphirePath;
		return strSapphirePath;
	}

	private static ArrayList<String> GetCustomerNames(Connection conn) {
		ArrayList<String> arrayCustomer = new ArrayList<>();
		// Only customers with CustomerStatus 0 are listed. A query failure is logged and yields
		// the names read so far, which may be none, so callers then process no customers.
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select DBName,warfilename from customermaster cm where cm.CustomerStatus = 0");) {
			while (rs.next()) {
				arrayCustomer.add(rs.getString("DBName"));
			}
		} catch (Exception ex) {
			System.err.println("Exception in the UserDetails update" + ex);
		}
		return arrayCustomer;
	}

	public static void printStackTrace(Exception e) {
		for (StackTraceElement stackTrace : e.getStackTrace()) {
			System.err.println(" ---- " + stackTrace.toString());
		}
	}

	/**
	 * Copies byte by byte, overwriting the destination. Failures are printed, not thrown, so
	 * callers go on even when the copy or backup did not happen.
	 */
	private static void CopyFile(String strSrc, String StrDes) {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {

			File srcFile = new File(strSrc);
			File destFile = new File(StrDes);

			inStream = new FileInputStream(srcFile);
			outStream = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];

			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0) {

				outStream.write(buffer, 0, length);

			}

			inStream.close();
			outStream.close();

			System.out.println("File is copied successful!");

		} catch (Exception e) {
			printStackTrace(e);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				printStackTrace(e);
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				printStackTrace(e);
			}
		}
	}

	public static String getInstallType() {
		return strInstallType;
	}

	public static String getMiviVikInstallatPath() {
		return strMiviVikInstallatPath;
	}

	public static void encryptSappDBConfigPassword(String aesFilePath, boolean isMSPServer) throws Exception {
		try {
			boolean containsDoubleQuotes = false;
			// The database password in the config file is read; if its Base64-decoded value lacks
			// the hash marker it is encrypted with aesFilePath/AES.properties and written back,
			// keeping surrounding quotes. setPropertyValueByKey leaves a _backup copy first.
			String sappDBConfPropPath = strMiviVikInstallatPath + "/ConsoleManagement/Config/Conf_MiviVik.properties";
			String dbPassword = getPropertyValueByKey(sappDBConfPropPath, "DatabasePassword");
			if (dbPassword.contains("\"")) {
				dbPassword = RemoveDoubleQuotes(dbPassword);
				containsDoubleQuotes = true;
			}
			String tdbPassword = new String(Base64.decode(dbPassword));
			if (!tdbPassword.contains("_SAPP_")) {
				dbPassword = EncryptionUtil.encrypt(aesFilePath + AES_PROPERTIES, tdbPassword);
				if (containsDoubleQuotes) {
					dbPassword = "\"" + dbPassword + "\"";
				}
				setPropertyValueByKey(sappDBConfPropPath, "DatabasePassword", dbPassword);
			}
		} catch (IOException e) {
			System.err.println("*************File Not Found :: " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				System.err.println(" ---- " + stackTrace.toString());
			}
		} catch (Exception e) {
			restorePropertiesFile(strMiviVikInstallatPath, isMSPServer, null);
			throw e;
		}
	}

	public static String getPropertyValueByKey(String propFilePath, String key) throws Exception {
		// Returns null when the key is absent or when the file cannot be read; the read error is
		// only logged.
		String value = null;
		try {
			Properties sappDBConfProp = new Properties();
			try (FileInputStream fileIS = new FileInputStream(propFilePath);) {
				sappDBConfProp.load(fileIS);
				value = sappDBConfProp.getProperty(key);
				fileIS.close();
			}
		} catch (IOException e) {
			System.err.println(" Exception caught ::: " + e.getMessage());
		} catch (Exception e) {
			throw e;
		}
		return value;
	}

	public static void setPropertyValueByKey(String properyFile, String key, String value) throws Exception {
		try {
			// Every existing property is copied into a fresh object and the file is backed up to
			// _backup before being overwritten. Properties.store rewrites the whole file, so the
			// original comments and key order are not kept. Each call overwrites the backup, so
			// after several calls it holds the state from before the last one only.
			Properties property = new Properties();
			try (InputStream in = new FileInputStream(properyFile);) {
				Properties baseProp = new Properties();
				baseProp.load(in);
				Set<String> keySet = baseProp.stringPropertyNames();
				for (String key1 : keySet) {
					property.setProperty(key1, baseProp.getProperty(key1));
				}
			}
			CopyFile(properyFile, properyFile.replace(".properties", "_backup.properties"));
			try (OutputStream output = new FileOutputStream(properyFile);) {

				property.setProperty(key, value);

				property.store(output, null);
				output.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public static void createAESPropertiesFile(String filePath) throws Exception {
		try {
			Properties aesProp = new Properties();
			// Writes a new random Key (the argument 128 is passed to GetNewKey) and a new IV,
			// replacing any existing AES.properties in filePath.
			try (OutputStream output = new FileOutputStream(filePath + AES_PROPERTIES);) {
				// set the properties value
				aesProp.setProperty("Key", EncryptionUtil.GetNewKey(128));
				aesProp.setProperty("IV", EncryptionUtil.GetNewIV());
				aesProp.store(output, null);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public static void createAESPropertiesFile(String filePath, String aliasName) throws Exception {
		try {
			Properties aesProp = new Properties();
			// Same as the one-argument form, but the file is named after the lowercased alias,
			// e.g. "Acme" gives filePath/acme_AES.properties.
			try (OutputStream output = new FileOutputStream(filePath + "/" + aliasName.toLowerCase() + UNDERSCORE_AES_PROPERTIES);) {
				// set the properties value
				aesProp.setProperty("Key", EncryptionUtil.GetNewKey(128));
				aesProp.setProperty("IV", EncryptionUtil.GetNewIV());
				aesProp.store(output, null);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reading the value of Base64decoded properties file. And insecrting the password in AES encrytpion type for the MSP server.
	 * 
	 * @param installedPath
	 *            installation path of IMS.
	 * @param aesFilePath
	 *            aes encryption file path.
	 * @throws Exception
	 */
	public static void upgradePwdOfProperTiesFilesToAesMSP(String installedPath, String aesFilePath, boolean isMSPServer, List<String> customerList, boolean isNewCustCreation) throws Exception {
		// Getting conf path from aes file
		String aesPathForOtherConfig = EncryptionUtil.getAesFilePathForPwdEncryption();
		// Each entry of Base64EncryptedPwdFiles.properties maps a file path with
		// SAPP_INSTALLED_PATH to password keys separated by $$SAPP$$. The config file is skipped
		// because encryptSappDBConfigPassword handles it, and customer-war entries are skipped
		// except on cluster members. The web-service and mobile app wars use the war's key file;
		// the rest use the path from getAesFilePathForPwdEncryption. With isNewCustCreation true,
		// every entry is skipped.
		try {
			try (FileInputStream fileIS = new FileInputStream(installedPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
				// If no install type is known yet, getInstallPath fills it, and that also
				// overwrites strMiviVikInstallatPath.
				strInstallType = getInstallType();
				if ((strInstallType == null) || (strInstallType.trim().isEmpty())) {
					getInstallPath(SAPPHIRE_IMS, Boolean.TRUE);
				}
				Properties baseProp = new Properties();
				baseProp.load(fileIS);
				Set<String> keySet = baseProp.stringPropertyNames();
				String[] propertValue = null;
				for (String key : keySet) {
					propertValue = baseProp.getProperty(key).split("\\$\\$SAPP\\$\\$");
					if (key.equals("SAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_MiviVik.properties")) {
						continue;
					} else if ((key.contains("WebManagement/standalone/deployments/SapphireWS.war")) && (!isNewCustCreation)) {
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						String asePathForSappWS = installedPath + IMS_AES_PATH;
						// On an MSP server the MSP key file is used only when the properties file
						// itself exists; a missing file is skipped later by
						// encryptOtherConfigProperties anyway.
						if (isMSPServer) {
							File file = new File(key);
							if (file.exists()) {
								asePathForSappWS = installedPath + MSP_AES_PATH;
							}
						}
						encryptOtherConfigProperties(asePathForSappWS + AES_PROPERTIES, key, propertValue);
					} else if ((key.contains("WebManagement/standalone/deployments/MobileApp.war")) && (!isNewCustCreation) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)))) {
						String asePathForMobApp = installedPath + IMS_AES_PATH;
						if (isMSPServer) {
							asePathForMobApp = installedPath + MSP_AES_PATH;
						}
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						encryptOtherConfigProperties(asePathForMobApp + AES_PROPERTIES, key, propertValue);
					} else if (((key.contains("CUSTOMER_WARFILE")) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)))) || (isNewCustCreation)) {
						continue;
					} else {
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						encryptOtherConfigProperties(aesPathForOtherConfig, key, propertValue);
					}
				}
			}
		} catch (Exception e) {
			// Upgrade failed. Restore the backed-up properties files.
			restorePropertiesFile(installedPath, isMSPServer, customerList);
			throw e;
		}
	}

	/**
	 * Reading the value of Base64decoded properties file. And insecrting the password in AES encrytpion type.
	 * 
	 * @param installedPath
	 *            installation path of IMS.
	 * @param aesFilePath
	 *            aes encryption file path.
	 * @throws Exception
	 */
	public static void upgradePwdOfProperTiesFilesToAes(String installedPath, String aesFilePath, boolean isMSPServer, List<String> customerList, boolean isNewCustCreation) throws Exception {
		// Getting conf path from aes file
		String aesPathForOtherConfig = EncryptionUtil.getAesFilePathForPwdEncryption();
		// Routes entries the same way as the MSP variant, except that customer-war entries are
		// converted here. Without the new-customer flag they go through every customer via
		// upgradePropertiesFileOfAllCustWar, using aesFilePath/AES.properties; with the flag, only
		// the ear war file is converted. The flag also skips every global entry in the last
		// branch.
		try {

			try (FileInputStream fileIS = new FileInputStream(installedPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
				strInstallType = getInstallType();
				if ((strInstallType == null) || (strInstallType.trim().isEmpty())) {
					getInstallPath(SAPPHIRE_IMS, Boolean.TRUE);
				}
				Properties baseProp = new Properties();
				baseProp.load(fileIS);
				Set<String> keySet = baseProp.stringPropertyNames();
				String[] propertValue = null;
				for (String key : keySet) {
					propertValue = baseProp.getProperty(key).split("\\$\\$SAPP\\$\\$");
					if (key.equals("SAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_MiviVik.properties")) {
						continue;
					} else if ((key.contains("WebManagement/standalone/deployments/SapphireWS.war")) && (!isNewCustCreation)) {
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						String asePathForSappWS = installedPath + IMS_AES_PATH;
						if (isMSPServer) {
							File file = new File(key);
							if (file.exists()) {
								asePathForSappWS = installedPath + MSP_AES_PATH;
							}
						}
						encryptOtherConfigProperties(asePathForSappWS + AES_PROPERTIES, key, propertValue);
					} else if ((key.contains("WebManagement/standalone/deployments/MobileApp.war")) && (!isNewCustCreation) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)))) {
						String asePathForMobApp = installedPath + IMS_AES_PATH;
						if (isMSPServer) {
							asePathForMobApp = installedPath + MSP_AES_PATH;
						}
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						encryptOtherConfigProperties(asePathForMobApp + AES_PROPERTIES, key, propertValue);
					} else if ((key.contains("CUSTOMER_WARFILE")) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)))) {
						// The customer prefix placeholder is removed, so the plain file name
						// without a customer prefix is converted.
						if (key.contains("MACRO_CUSTOMER")) {
							key = key.replace("MACRO_CUSTOMER", "");
						}
						System.err.println("Propertly path ==" + key);
						if (!isNewCustCreation) {
							upgradePropertiesFileOfAllCustWar(customerList, aesFilePath + AES_PROPERTIES, key.replace("SAPP_INSTALLED_PATH", installedPath), propertValue);
						} else {
							key = key.replace("SAPP_INSTALLED_PATH", installedPath);
							key = key.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
							encryptOtherConfigProperties(aesFilePath + AES_PROPERTIES, key, propertValue);
						}
					} else {
						if (!isNewCustCreation) {
							key = key.replace("SAPP_INSTALLED_PATH", installedPath);
							encryptOtherConfigProperties(aesPathForOtherConfig, key, propertValue);
						}
					}
				}
			}
		} catch (Exception e) {
			// Upgrade failed. Restore the backed-up properties files.
			restorePropertiesFile(installedPath, isMSPServer, customerList);
			throw e;
		}
	}

	public static void upgradePwdOfProperTiesFilesToAesNew(String installedPath, String aesFilePath, boolean isMSPServer, String customerName) throws Exception {
		// Converts only customer-war entries, except CloudConnectionDetails.properties, for one
		// customer, using its lowercased key file. Example: a key ending
		// CUSTOMER_WARFILE/WEB-INF/MACRO_CUSTOMERmail.properties for "Acme" becomes
		// <install>/.../<ear war>/WEB-INF/Acme_mail.properties. On a cluster member every entry is
		// skipped.
		try {

			try (FileInputStream fileIS = new FileInputStream(installedPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
				strInstallType = getInstallType();
				if ((strInstallType == null) || (strInstallType.trim().isEmpty())) {
					getInstallPath(SAPPHIRE_IMS, Boolean.TRUE);
				}
				Properties baseProp = new Properties();
				baseProp.load(fileIS);
				Set<String> keySet = baseProp.stringPropertyNames();
				String[] propertValue = null;
				for (String key : keySet) {
					propertValue = baseProp.getProperty(key).split("\\$\\$SAPP\\$\\$");
					if (key.equals("SAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_MiviVik.properties")) {
						continue;
					} else if ((key.contains("CUSTOMER_WARFILE")) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER))) && key.contains("CloudConnectionDetails.properties")) {
						continue;
					} else if ((key.contains("CUSTOMER_WARFILE")) && (!(strInstallType.equalsIgnoreCase(CLUSTER_MEMBER)))) {

						key = key.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
						key = key.replace("SAPP_INSTALLED_PATH", installedPath);
						key = key.replace("MACRO_CUSTOMER", customerName + "_");
						encryptOtherConfigProperties(aesFilePath + "/" + customerName.toLowerCase() + UNDERSCORE_AES_PROPERTIES, key, propertValue);

					} else {
						// Global Properties no need to consider
						continue;
					}
				}
			}
		} catch (Exception e) {
			// Upgrade failed. Restore the backed-up properties files.
			restorePropertiesFile(installedPath, customerName);
			throw e;
		}
	}

	private static void restorePropertiesFile(String installedPath, String customerName) {
		// Undoes upgradePwdOfProperTiesFilesToAesNew for one customer: each customer-war entry
		// except the cloud file is mapped to the same prefixed path and restored from its backup.
		// Every error is ignored.
		try (FileInputStream fileIS = new FileInputStream(installedPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
			Properties baseProp = new Properties();
			baseProp.load(fileIS);
			Set<String> keySet = baseProp.stringPropertyNames();
			for (String key : keySet) {

				if (key.contains("MACRO_CUSTOMER")) {
					key = key.replace("MACRO_CUSTOMER", customerName + "_");
				}
				if ((key.contains("CUSTOMER_WARFILE")) && (!key.contains("CloudConnectionDetails.properties"))) {
					restoreFunctionCall((key.replace("SAPP_INSTALLED_PATH", installedPath).replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR)));
				}
			}
		} catch (Exception e) {
		}
	}

	public static void upgradePropertiesFileOfAllCustWar(List<String> customerList, String aesBaseFilePath, String propFilePath, String[] propertiesKeys) throws Exception {
		// Placeholders are replaced on the first pass; because oldCustomerWarFileName then names
		// the ear war, the key path and the file path stay the same for the remaining customers.
		String oldCustomerWarFileName = SAPPHIRE_MSP_WAR;
		try {
			for (String strCustomer : customerList) {
				if (propFilePath.contains("MACRO_CUSTOMER")) {
					propFilePath = propFilePath.replace("MACRO_CUSTOMER", "");
				}
				aesBaseFilePath = aesBaseFilePath.replaceAll(oldCustomerWarFileName, SAPPHIRE_IMS_EAR_WAR);
				if (propFilePath.contains("CUSTOMER_WARFILE")) {
					propFilePath = propFilePath.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
				} else {
					propFilePath = propFilePath.replace(oldCustomerWarFileName, SAPPHIRE_IMS_EAR_WAR);
				}
				encryptOtherConfigProperties(aesBaseFilePath, propFilePath, propertiesKeys);
				oldCustomerWarFileName = SAPPHIRE_IMS_EAR_WAR;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * For encrypting the conf file passwords
	 * 
	 * @param aesFilePath
	 * @param propFilePath
	 * @param propertiesKeys
	 * @throws Exception
	 */
	public static void encryptOtherConfigProperties(String aesFilePath, String propFilePath, String[] propertiesKeys) throws Exception {
		boolean containsDoubleQuotes = false;
		try {
			// If the given key file is missing, the AppData security key file under strLocalPath
			// is used instead.
			File file = new File(aesFilePath);
			if (!file.exists()) {
				aesFilePath = strLocalPath + "/ConsoleManagement/AppData/security/AES.properties";
			}
			// The backup keeps the content from before any key of this file was changed.
			byte[] originalContent = new File(propFilePath).exists() ? Files.readAllBytes(Paths.get(propFilePath)) : null;
			// Keys that the file does not contain are skipped. A value is Base64-decoded first
			// unless the file is DatabaseInfo.properties or application.properties or the value is
			// blank, and only non-blank values are encrypted.
			for (String pwdKey : propertiesKeys) {
				containsDoubleQuotes = false;
				file = new File(propFilePath);
				if (file.exists()) {
					String dbPassword = getPropertyValueByKey(propFilePath, pwdKey);
					if (dbPassword != null) {
						if (dbPassword.contains("\"")) {
							dbPassword = RemoveDoubleQuotes(dbPassword);
							containsDoubleQuotes = true;
						}
						if (!propFilePath.contains("DatabaseInfo.properties") && (!dbPassword.trim().isEmpty()) && !(propFilePath.contains("application.properties"))) {
							dbPassword = new String(Base64.decode(dbPassword));
						}
						if (!dbPassword.trim().isEmpty()) {
							dbPassword = EncryptionUtil.encrypt(aesFilePath, dbPassword);
						}
						if (containsDoubleQuotes) {
							dbPassword = "\"" + dbPassword + "\"";
						}
						try {
							setPropertyValueByKey(propFilePath, pwdKey, dbPassword);
						} finally {
							if (originalContent != null) {
								// setPropertyValueByKey overwrites the backup on each key.
								// Rewriting it with the snapshot keeps the content from before
								// this method: with keys {a, b}, the backup would otherwise
								// already hold a in encrypted form.
								Files.write(Paths.get(propFilePath.replace(".properties", "_backup.properties")), originalContent);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			System.err.println("*************File Not Found :: " + propFilePath + "    " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				System.err.println(" ---- " + stackTrace.toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Removing the Language Specific quotes from the given value
	 * 
	 * @param data
	 * @return
	 */
	public static String RemoveDoubleQuotes(String data) {
		// Returns "" for null, and strips one pair of quotes only when both ends are quotes and
		// the length is above 1: "\"x\"" gives "x", while a lone "\"" is returned unchanged.
		if (data == null) {
			return "";
		} else if ((data.length() > 1) && (data.charAt(0) == '\"') && (data.charAt(data.length() - 1) == '\"')) {
			data = data.substring(1, data.length() - 1);
		}
		return data;
	}

	/**
	 * delete old file
	 * 
	 * @param aesPath
	 * @throws IOException
	 */
	private static void deleteOldFile(String aesPath) throws IOException {
		// The result of delete is ignored; the copy that follows overwrites the file in either
		// case.
		File file = new File(aesPath);
		file.delete();
	}

	/**
	 * rename the newly created file during upgrade
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	private static void renameNewCreatedFile(String source, String destination) throws IOException {
		// Copies the whole source content over the destination; the source file is kept.
		try (FileChannel sourceFile = new FileInputStream(source).getChannel(); FileChannel destFile = new FileOutputStream(destination).getChannel();) {
			destFile.transferFrom(sourceFile, 0, sourceFile.size());
		}
	}

	/**
	 * restore backup File during upgrade failure
	 * 
	 * @param filePath
	 */
	private static void restoreFunctionCall(String filePath) {
		// If a _backup file exists, the target is deleted and the backup content copied back in;
		// the backup itself stays. All errors are ignored, so a failed restore leaves no trace.
		try {
			File check = new File(filePath.replace(".properties", "_backup.properties"));
			if (check.exists()) {
				deleteOldFile(filePath);
				renameNewCreatedFile(filePath.replace(".properties", "_backup.properties"), filePath.replace("_backup.properties", ".properties"));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Restore the backed-up properties files if upgradation is failing
	 * 
	 * @param installedPath
	 * @param isMSPServer
	 * @param customerList
	 */
	private static void restorePropertiesFile(String installedPath, boolean isMSPServer, List<String> customerList) {
		// Restores every file listed in Base64EncryptedPwdFiles.properties from its backup,
		// without a customer prefix. Web-service war files on an MSP server are restored only when
		// they exist, and customer-war files only when customerList is not null. Every error is
		// ignored, so this never masks the exception that triggered it.
		try (FileInputStream fileIS = new FileInputStream(installedPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
			Properties baseProp = new Properties();
			baseProp.load(fileIS);
			Set<String> keySet = baseProp.stringPropertyNames();
			for (String key : keySet) {
				if (key.contains("MACRO_CUSTOMER")) {
					key = key.replace("MACRO_CUSTOMER", "");
				}
				if (key.contains("WebManagement/standalone/deployments/SapphireWS.war")) {
					key = key.replace("SAPP_INSTALLED_PATH", installedPath);
					if (isMSPServer) {
						File file = new File(key);
						if (file.exists()) {
							restoreFunctionCall(key);
						}
					} else {
						restoreFunctionCall(key);
					}

				} else if (key.contains("CUSTOMER_WARFILE")) {
					// Every customer shares the one ear/war file, so it is restored once.
					if (customerList != null) {
						restoreFunctionCall(key.replace("SAPP_INSTALLED_PATH", installedPath).replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR));
					}
				} else {
					key = key.replace("SAPP_INSTALLED_PATH", installedPath);
					restoreFunctionCall(key);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Checks the table exit or not
	 * 
	 * @param tableName
	 * @param conn
	 * @param strDbName
	 * @return true/false
	 * @throws Exception
	 */
	private static boolean checkTableExistorNot(String tableName, Connection conn, String strDbName) throws Exception {
		// Existence is tested by running a select on the table; any SQLException, whether for a
		// missing table or for another reason, gives false.
		String query = "select * from " + strDbName + "." + tableName;
		try {
			try (PreparedStatement pst = conn.prepareStatement(query); ResultSet rs = pst.executeQuery();) {
				return true;
			}

		} catch (SQLException s) {
			return false;
		}
	}

	/**
	 * Function to fetch the properties list from list of files
	 * 
	 * @param filePath
	 *            file path to the list of files
	 * @return list of properties file
	 */
	private static Set<String> getPropertiesList(String filePath) {
		// This maps build-tree paths to deployed paths relative to the install root. For example,
		// "/src/SAPP-WAR/WEB-INF/x.properties" becomes
		// "WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/x.properties".
		Set<String> propList = new HashSet<>();
		// Only lines ending in .properties that contain one of the listed folder markers are kept,
		// and the marker must come after position 0. Folders without a rename rule, such as
		// ConsoleManagement, keep their path with the leading slash removed. On a read error, the
		// paths collected so far are returned.
		File file = new File(filePath);
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String str;
			while ((str = br.readLine()) != null) {
				if (str.endsWith(".properties")) {
					int index = 0;
					if (str.contains("/ConsoleManagement/")) {
						index = str.indexOf("/ConsoleManagement/");
					} else if (str.contains("/SAPP-WAR/")) {
						index = str.indexOf("/SAPP-WAR/");
					} else if (str.contains("/SAPP-REPL-WAR/")) {
						index = str.indexOf("/SAPP-REPL-WAR/");
					} else if (str.contains("/WebManagement/")) {
						index = str.indexOf("/WebManagement/");
					} else if (str.contains("/SAPP-AGT-WAR/")) {
						index = str.indexOf("/SAPP-AGT-WAR/");
					} else if (str.contains("/MOBILE-APP/")) {
						index = str.indexOf("/MOBILE-APP/");
					} else if (str.contains("/SAPP-MSP-WAR/")) {
						index = str.indexOf("/SAPP-MSP-WAR/");
					} else if (str.contains("/ITSMWS-WAR/")) {
						index = str.indexOf("/ITSMWS-WAR/");
					} else if (str.contains("/ITOM-WAR/")) {
						index = str.indexOf("/ITOM-WAR/");
					} else if (str.contains("/ITSM-WAR/")) {
						index = str.indexOf("/ITSM-WAR/");
					} else {
						continue;
					}
					if (index > 0) {
						str = str.substring(index, str.length());
						if (str.startsWith("/")) {
							str = str.substring(1, str.length());
						}
						if (str.contains("SAPP-WAR/")) {
							str = str.replace("SAPP-WAR", SAPPHIRE_IMS_EAR_WAR);
							str = "WebManagement/standalone/deployments/" + str;
						} else if (str.contains("ITOM-WAR/")) {
							str = str.replace("ITOM-WAR", "MiviVik.ear/ITOM.war");
							str = "WebManagement/standalone/deployments/" + str;
						} else if (str.contains("ITSM-WAR/")) {
							str = str.replace("ITSM-WAR", "MiviVik.ear/ITSM.war");
							str = "WebManagement/standalone/deployments/" + str;
						} else if (str.contains("SAPP-REPL-WAR/")) {
							str = str.replace("SAPP-REPL-WAR", "MiviVikReplication.war");
							str = "WebManagement/standalone/deployments/" + str;
						} else if (str.contains("SAPP-AGT-WAR")) {
							str = str.replace("SAPP-AGT-WAR", "SapphireWS.war");
							str = "WebManagement/standalone/deployments/" + str;
						}
						// Doubled slashes are collapsed so that these paths compare equal to the
						// normalized keys in handleAESPatchUpgradeProperties.
						str = str.replace("//", "/");
						propList.add(str);
					}
				}
			}
		} catch (IOException e) {
			System.err.println("************* Exception caught while getting propertylist ::  " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				System.err.println(" ---- " + stackTrace.toString());
			}
		}
		return propList;

	}

	/**
	 * Function to Upgrade the patch file properties (Old Password)
	 * 
	 * @param filePath
	 *            filepath of the list of files
	 * @param instalationType
	 *            instaltion types(Standalone/Cluster/MSP)
	 */
	private static void handleAESPatchUpgradeProperties(String filePath, int instalationType) {
		try {
			Set<String> propList = getPropertiesList(filePath);
			// For every entry of Base64EncryptedPwdFiles.properties whose normalized path is in
			// the patch list, a key file is chosen and the listed keys are converted with
			// convertBase64ToAES. The default key file is the ear war's; ConsoleManagement, mobile
			// app and web-service entries use the MSP or cluster key file for those types. Every
			// exception is only logged.
			try (FileInputStream fileIS = new FileInputStream(strMiviVikInstallatPath + "/ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties");) {
				Properties properties = new Properties();
				properties.load(fileIS);
				Set<String> propSet = properties.stringPropertyNames();
				for (String key : propSet) {
					String tempString = key.replace("SAPP_INSTALLED_PATH/", "");
					tempString = tempString.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
					if (tempString.contains("MACRO_CUSTOMER")) {
						tempString = tempString.replace("MACRO_CUSTOMER", "");
					}
					// Only the files of the patch list are converted.
					if (!propList.contains(tempString)) {
						continue;
					}
					String[] keys = properties.getProperty(key).split("\\$\\$SAPP\\$\\$");
					key = key.replace("SAPP_INSTALLED_PATH", strMiviVikInstallatPath);
					String aesPath = strMiviVikInstallatPath + "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
					// Cluster members skip mobile app and customer-war entries.
					if ((instalationType == CLUSTER_TYPE) && ((key.contains("WebManagement/standalone/deployments/MobileApp.war") || (key.contains("CUSTOMER_WARFILE"))))) {
						continue;
					} else if ((key.contains("ConsoleManagement/")) || (key.contains("WebManagement/standalone/deployments/MobileApp.war")) || (key.contains("WebManagement/standalone/deployments/SapphireWS.war"))) {
						if (instalationType == MSP_TYPE) {
							aesPath = strMiviVikInstallatPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties";
						} else if (instalationType == CLUSTER_TYPE) {
							aesPath = strMiviVikInstallatPath + "/ConsoleManagement/AppData/security/AES.properties";
						}
					}
					// On MSP, a customer-war entry without a customer prefix uses the MSP key; a
					// prefixed one is converted once per customer in the static customerList,
					// which must be set before this runs.
					if ((key.contains("CUSTOMER_WARFILE")) && (instalationType == MSP_TYPE)) {
						String mspKey = key.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
						if (!mspKey.contains("MACRO_CUSTOMER")) {
							aesPath = strMiviVikInstallatPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties";
							convertBase64ToAES(aesPath, mspKey, keys);
							continue;
						} else {
							// check for Old or New AES file
							for (String customer : customerList) {
								aesPath = strMiviVikInstallatPath + IMS_AES_PATH + "/" + customer.toLowerCase() + UNDERSCORE_AES_PROPERTIES;
								File aesFile = new File(aesPath);
								// Check for the AES File
								if (aesFile.exists()) {
									// When the customer's own key file exists, the file name gets
									// the lowercased customer name plus "_" as its prefix.
									String mspKey2 = mspKey.replace("MACRO_CUSTOMER", customer.toLowerCase() + "_");
									System.out.println("::Debug::mspKey2 contains macro" + mspKey2);
									// call function to convert to AES
									convertBase64ToAES(aesPath, mspKey2, keys);
								} else {
									// use the AES file of the customer war
									String mspKey2 = key.replace("CUSTOMER_WARFILE", customer + ".war");
									mspKey = mspKey2.replace("MACRO_CUSTOMER", "");
									// The ear/war segment of IMS_AES_PATH is replaced by
									// "<customer>.war", so customer "Acme" uses
									// <install>/WebManagement/standalone/deployments/Acme.war/WEB-INF/classes/.../AES.properties.
									aesPath = (strMiviVikInstallatPath + IMS_AES_PATH.replace(SAPPHIRE_IMS_EAR_WAR, customer + ".war")) + AES_PROPERTIES;
									System.out.println("::Debug::mspKey contains macro and customer war" + mspKey);
									// call function to convert to AES
									convertBase64ToAES(aesPath, mspKey, keys);
								}
							}
							continue;
						}
					} else if (key.contains("CUSTOMER_WARFILE")) {
						// Outside MSP, customer-war entries are converted once in the ear war,
						// without a customer prefix.
						key = key.replace("CUSTOMER_WARFILE", SAPPHIRE_IMS_EAR_WAR);
						key = key.replace("MACRO_CUSTOMER", "");
					}
					convertBase64ToAES(aesPath, key, keys);
				}
			}
		} catch (Exception e) {
			System.err.println("************* Exception caught while getting propertylist ::  " + e.getMessage());
		}
	}

	/**
	 * Function to convert Base64 encrypted password to AES encrypted password
	 * 
	 * @param aesPath
	 *            AES File Path
	 * @param propertiesPath
	 *            Properties file path
	 * @param keys
	 *            Password keys of the Propeties file
	 */
	private static void convertBase64ToAES(String aesPath, String propertiesPath, String[] keys) {
		try {
			Properties properties = new Properties();
			// Each listed key is Base64-decoded, encrypted unless its decoded value holds the hash
			// marker, re-quoted if it was quoted, and the whole file is written back without a
			// backup. A missing key makes getProperty return null; the generic handler then logs
			// it, and the file is not rewritten at all.
			try (FileInputStream fileIS = new FileInputStream(propertiesPath);) {
				properties.load(fileIS);
			}
			for (String key : keys) {
				boolean containsDoubleQuotes = false;
				String value = properties.getProperty(key);
				if (value.contains("\"")) {
					value = RemoveDoubleQuotes(value);
					containsDoubleQuotes = true;
				}
				if (propertiesPath.contains("application.properties")) {
					try {
						// In application.properties a value that does not decode as Base64 is kept
						// as it is and encrypted directly.
						value = new String(Base64.decode(value));
					} catch (Exception e) {
						// Do nothing. Password may be Base64 encoded or open
					}
				} else {
					value = new String(Base64.decode(value));
				}
				if (!value.contains("_SAPP_")) {
					value = EncryptionUtil.encrypt(aesPath, value);
					if (containsDoubleQuotes) {
						value = "\"" + value + "\"";
					}
					properties.setProperty(key, value);
				}
			}
			try (OutputStream output = new FileOutputStream(propertiesPath);) {
				properties.store(output, null);
				output.close();
			}
		} catch (FileNotFoundException fne) {
			System.err.println("File Not Found :: SKiped " + propertiesPath);
		} catch (IOException ie) {
			System.err.println("File Not Found :: SKiped " + propertiesPath);
		} catch (Exception e) {
			System.err.println("Exception in convertBase64ToAES, Prop File Path : " + propertiesPath + ": AES Path: " + aesPath + "Exception ::" + e.getMessage());
		}
	}

	private static void encryptAESMSPUpgrade() {
		// Only the password of the cloud connection file is converted. The MSP key file is used
		// when it exists, otherwise the key copy in AppData security.
		String aesPath = strMiviVikInstallatPath + MSP_AES_PATH + AES_PROPERTIES;
		if (Files.notExists(Paths.get(aesPath))) {
			aesPath = strMiviVikInstallatPath + "/ConsoleManagement/AppData/security/MiviVik.properties";
		}
		String cloudProp = strMiviVikInstallatPath + "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war/WEB-INF/classes/com/pririnia/rest/jobprocessor/CloudConnectionDetails.properties";
		convertBase64ToAES(aesPath, cloudProp, new String[] { "password" });
	}

	public static void walk(String path) throws IOException {

		File root = new File(path);
		// listFiles returns null for a missing path or a non-directory, so the walk ends silently
		// there.
		File[] list = root.listFiles();

		if (list == null)
			return;

		for (File f : list) {
			if (f.isDirectory()) {
				walk(f.getAbsolutePath());
			} else {
				String strAbs = f.getParent();
				for (String strCustomer : customerList) {
					// The +16 skips "CustomerPropList" (16 characters), so only the sub-path below
					// it is kept. For example, ...\CustomerPropList\WEB-INF\a.properties for
					// customer "Acme" goes to
					// <local>\WebManagement\standalone\deployments\MiviVik.ear\MiviVik.war\WEB-INF\acme_a.properties.
					// The static customerList must be set first, and existing files are replaced.
					String strDes = strLocalPath + "/WebManagement/standalone/deployments/MiviVik.ear/MiviVik.war" + strAbs.substring(strAbs.indexOf("CustomerPropList") + 16, strAbs.length()) + "/" + strCustomer.toLowerCase() + "_" + f.getName();
					// Files.copy throws if the target directory does not exist; that IOException
					// propagates out of walk and main's handler catches it.
					Files.copy(f.getAbsoluteFile().toPath(), new File(strDes).toPath(), StandardCopyOption.REPLACE_EXISTING);

				}
			}
		}
	}

	/**
	 * Update the CMDB images path of all customers to point into the customer folder.
	 */
	private static void updateCMDBImagesPathInDB(List<String> customerList, Connection conn) {
		String imagPathelistQuery = "", imagePathListUpdateQuery = "", image = "";
		try {
			// For every customer with an sd_service table, rows whose image name starts with
			// cmdb_images get the customer folder inserted before the file name:
			// "cmdb_images/server.png" for "acme" becomes "cmdb_images/acme/server.png". Rows that
			// already contain "acme/" are written back unchanged.
			for (String customerName : customerList) {
				customerName = customerName.toLowerCase();
				boolean isTableExist = checkTableExistorNot("sd_service", conn, customerName);
				if (isTableExist) {
					imagPathelistQuery = "select DefaultImageName,serviceid from " + customerName + ".sd_service where defaultimageName like 'cmdb_images%'";
					imagePathListUpdateQuery = "update " + customerName + ".sd_service set DefaultImageName=? where serviceid=?";
					try (PreparedStatement pst = conn.prepareStatement(imagPathelistQuery); PreparedStatement ps = conn.prepareStatement(imagePathListUpdateQuery); ResultSet rs = pst.executeQuery()) {
						while (rs.next()) {
							if (rs.getString(1).contains("cmdb_images")) {
								image = rs.getString(1);
								String[] imagepathValues = image.split("/");
								if (!image.contains(customerName + "/")) {
									// replace changes every occurrence of the last path segment,
									// not only the final one, so a segment text that also appears
									// earlier in the path is prefixed there too.
									image = image.replace(imagepathValues[imagepathValues.length - 1], customerName + "/" + imagepathValues[imagepathValues.length - 1]);
								}
								ps.setString(1, image);
								ps.setInt(2, rs.getInt(2));
								ps.executeUpdate();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.err.println("Exception  (updateCMDBImagesPathInDB method) *** " + e.getMessage());
			for (StackTraceElement stackTrace : e.getStackTrace()) {
				System.err.println(" ---- " + stackTrace.toString());
			}
		}

	}

	/***
	 * This function will tell the password is hashed or not.
	 * 
	 * @param password
	 *            hashed password
	 * @return true if hashed
	 */
	private static boolean isHashed(String password) {
		try {
			// True only when the value decodes as Base64 and the decoded text contains the marker;
			// for example the Base64 of "abc_SAPP_1234" gives true.
			String pass = new String(Base64.decode(password));
			return pass.contains("_SAPP_");
		} catch (Exception e) {
			// Not Base64, so an open password
			return false;
		}
	}

	/**
	 * This function will get the ConsoleManagement bin path.
	 * 
	 * @return ConsoleManagement bin path.
	 */
	private static String getConsolePath(Boolean isLogEnabled) {
		// Derives the console bin directory from the working directory. Example:
		// "C:\App\WebManagement\bin" yields "C:\App\WebManagement\bin\" after the trailing "." is
		// dropped, then "C:\App\ConsoleManagement\bin\". That lacks "ConsoleManagement/bin" with a
		// forward slash, so it is cut to "C:\App\" plus "ConsoleManagement/bin/", and backslashes
		// are doubled. Without any ConsoleManagement segment, indexOf returns -1 and substring
		// throws; the path is then returned undoubled.
		String consolePath = null;
		String absolutepath = null;
		try {

			File current_dir = new File(".");
			absolutepath = current_dir.getAbsolutePath().substring(0, current_dir.getAbsolutePath().length() - 1);

			if (absolutepath.contains("WebManagement")) {
				absolutepath = absolutepath.replace("WebManagement", "ConsoleManagement");
			}
			if (!(absolutepath.contains("ConsoleManagement/bin"))) {
				absolutepath = absolutepath.substring(0, absolutepath.indexOf("ConsoleManagement"));
				absolutepath = absolutepath + "ConsoleManagement/bin/";
			}

			consolePath = absolutepath.replace("\\", "\\\\");
			return consolePath;
		} catch (Exception e) {
			if (isLogEnabled) {
				System.err.println(" Exception Caught in getConsolePath :: " + e.getMessage());
			}
		}
		return absolutepath;
	}

	/**
	 * Internal function to reset mysql encrypted password in batch script
	 * 
	 * @param aesFilePath
	 *            Encryption AES File Path
	 */
	private static void updateMySqlPasswordInBatchScript(String aesFilePath) {

		// Only lines starting with "set imsMySQLPwd" change: the text after the first "=", trimmed
		// and with surrounding quotes removed, is decoded with the key file and encrypted again
		// with it. Every line is then written back with "\n" endings. If the script cannot be
		// read, nothing is written.
		String configBatchFilePath = strLocalPath + CONFIG_BATCH_FILE_PATH;
		try (BufferedReader bufReader = new BufferedReader(new FileReader(new File(configBatchFilePath)))) {
			String fileLine;
			List<String> configLines = new ArrayList<>(10);
			String configMySqlPwd, mySqlPwdAesFilePath;
			while ((fileLine = bufReader.readLine()) != null) {
				// check if line starts with imsMySQLPwd
				if (fileLine.startsWith("set imsMySQLPwd")) {
					// Example: "set imsMySQLPwd=\"abc\"" yields "abc"; replace then changes every
					// occurrence of that text on the line.
					configMySqlPwd = fileLine.split("=", 2)[1].trim();
					if (configMySqlPwd.startsWith("\"")) {
						configMySqlPwd = configMySqlPwd.substring(1, configMySqlPwd.length() - 1);
					}

					mySqlPwdAesFilePath = "";

					fileLine = fileLine.replace(configMySqlPwd, EncryptionUtil.encrypt(aesFilePath, EncryptionUtil.getDecodedString(configMySqlPwd, aesFilePath)));
				}
				configLines.add(fileLine);
			}
			try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(new File(configBatchFilePath)));) {
				configLines.stream().forEach((String insertLine) -> {
					try {
						bufWriter.write(insertLine + "\n");
					} catch (IOException e1) {
						System.err.println();
					}
				});
			}

		} catch (IOException e) {
			System.err.println();
		}

	}
}
