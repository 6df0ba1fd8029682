package com.pririnia.security.encryption;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the stored secrets with the Key and IV of an AES.properties key file, as
 * UpgradeHandlingAES creates it, and the salted SHA-256 hash of user passwords.
 */
public class EncryptionUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The install's key file, seen from the programs' working directory ConsoleManagement/bin. */
	private static final String AES_FILE_PATH = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";

	public static String getAesFilePathForPwdEncryption() {
		// Programs under Plugins/<name>/bin (the log analyzer) sit one folder deeper.
		return new java.io.File(AES_FILE_PATH).exists() || !new java.io.File("../" + AES_FILE_PATH).exists() ? AES_FILE_PATH : "../" + AES_FILE_PATH;
	}

	public static String GetNewKey(int nKeySize) throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(nKeySize);
		return Base64.getEncoder().encodeToString(keyGenerator.generateKey().getEncoded());
	}

	public static String GetNewIV() {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		return Base64.getEncoder().encodeToString(iv);
	}

	public static String DecryptString(String strIV, String strKey, String strCipherText) throws GeneralSecurityException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, strIV, strKey).doFinal(Base64.getDecoder().decode(strCipherText));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static String EncryptString(String strIV, String strKey, String strText) throws GeneralSecurityException {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, strIV, strKey).doFinal(strText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	private static Cipher cipher(int nMode, String strIV, String strKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(nMode, new SecretKeySpec(Base64.getDecoder().decode(strKey), "AES"), new IvParameterSpec(Base64.getDecoder().decode(strIV)));
		return cipher;
	}

	/**
	 * Neither this nor decrypt declares a checked exception: a missing key file or a value that is
	 * no cipher text of that key ends in an IllegalStateException.
	 */
	public static String encrypt(String strAESFile, String strText) {
		try {
			return EncryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strText);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
			throw new IllegalStateException("Encryption with " + strAESFile + " failed: " + ex.getMessage(), ex);
		}
	}

	public static String decrypt(String strAESFile, String strCipherText) {
		try {
			return DecryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strCipherText);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
			throw new IllegalStateException("Decryption with " + strAESFile + " failed: " + ex.getMessage(), ex);
		}
	}

	public static String getEncodedString(String strText, String strAESFile) {
		return encrypt(strAESFile, strText);
	}

	public static String getDecodedString(String strCipherText, String strAESFile) {
		return decrypt(strAESFile, strCipherText);
	}

	/**
	 * Gives Base64 of "<64 hex SHA-256 of password + salt>_SAPP_<16 hex salt>", the form that
	 * UpgradeHandlingAES.getHashedPassword(plain, hashed) checks a password against.
	 */
	public static String getHashedPassword(String strPlainPassword) {
		try {
			byte[] salt = new byte[8];
			RANDOM.nextBytes(salt);
			String strSalt = String.format("%016x", new BigInteger(1, salt));
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((strPlainPassword + strSalt).getBytes(StandardCharsets.UTF_8));
			String strHash = String.format("%064x", new BigInteger(1, hash));
			return Base64.getEncoder().encodeToString((strHash + "_SAPP_" + strSalt).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
	}
}
