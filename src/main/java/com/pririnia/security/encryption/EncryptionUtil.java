package com.pririnia.security.encryption;

import java.io.File;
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
	private static final String MARKER = "_SAPP_";
	/** The install's key file, seen from the programs' working directory ConsoleManagement/bin. */
	private static final String AES_FILE_PATH = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";

	public static String getAesFilePathForPwdEncryption() {
		// Programs under Plugins/<name>/bin (the log analyzer) sit one folder deeper.
		if (!new File(AES_FILE_PATH).exists() && new File("../" + AES_FILE_PATH).exists()) {
			return "../" + AES_FILE_PATH;
		}
		return AES_FILE_PATH;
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

	/**
	 * Gives the text of a value that EncryptString made with this IV and key. A value that is no
	 * such cipher text, or was made with another key, throws.
	 */
	public static String DecryptString(String strIV, String strKey, String strCipherText) throws GeneralSecurityException {
		String[] parts = new String(Base64.getDecoder().decode(strCipherText.trim()), StandardCharsets.UTF_8).split(MARKER);
		if (parts.length != 2) {
			throw new GeneralSecurityException("not an encrypted value");
		}
		String strPlain = new String(cipher(Cipher.DECRYPT_MODE, strIV, strKey).doFinal(fromHex(parts[0])), StandardCharsets.UTF_8);
		if (!strPlain.endsWith(parts[1])) {
			throw new GeneralSecurityException("encrypted with another key");
		}
		return strPlain.substring(0, strPlain.length() - parts[1].length());
	}

	/**
	 * The stored form is Base64 of "<hex of the AES cipher text>_SAPP_<16 hex salt>", the salt
	 * encrypted after the text. Like the password hashes, it contains "_SAPP_" once decoded, which
	 * is how UpgradeHandlingAES tells converted values from Base64 ones.
	 */
	private static String EncryptString(String strIV, String strKey, String strText) throws GeneralSecurityException {
		String strSalt = String.format("%016x", RANDOM.nextLong());
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, strIV, strKey).doFinal((strText + strSalt).getBytes(StandardCharsets.UTF_8));
		String strStored = String.format("%0" + (encrypted.length * 2) + "x", new BigInteger(1, encrypted)) + MARKER + strSalt;
		return Base64.getEncoder().encodeToString(strStored.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] fromHex(String strHex) {
		byte[] bytes = new byte[strHex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(strHex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static Cipher cipher(int nMode, String strIV, String strKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(nMode, new SecretKeySpec(Base64.getDecoder().decode(strKey), "AES"), new IvParameterSpec(Base64.getDecoder().decode(strIV)));
		return cipher;
	}

	/**
	 * Neither this nor decrypt declares a checked exception: a missing key file or a value that is
	 * no cipher text of that key ends in an IllegalStateException. Empty values are stored
	 * unencrypted (see UpgradeHandlingAES.encryptOtherConfigProperties), so decrypt gives them back
	 * as they are.
	 */
	public static String encrypt(String strAESFile, String strText) {
		try {
			return EncryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strText);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
			throw new IllegalStateException("Encryption with " + strAESFile + " failed: " + ex.getMessage(), ex);
		}
	}

	public static String decrypt(String strAESFile, String strCipherText) {
		if (strCipherText == null || strCipherText.trim().isEmpty()) {
			return strCipherText;
		}
		try {
			return DecryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strCipherText);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
			throw new IllegalStateException("Decryption with " + strAESFile + " failed: " + ex.getMessage(), ex);
		}
	}

	public static String getEncodedString(String strText, String strAESFile) {
		return encrypt(strAESFile, strText);
	}

	/**
	 * Gives the text of a stored value: an encrypted one is decrypted with the key file, one of
	 * the older installs (plain Base64) is decoded.
	 */
	public static String getDecodedString(String strStoredText, String strAESFile) throws IOException {
		try {
			String strDecoded = new String(Base64.getDecoder().decode(strStoredText.trim()), StandardCharsets.UTF_8);
			if (!strDecoded.contains(MARKER)) {
				return strDecoded;
			}
			return DecryptString(LocalUtil.GetIV(strAESFile), LocalUtil.GetKey(strAESFile), strStoredText);
		} catch (GeneralSecurityException | IllegalArgumentException ex) {
			throw new IOException("Decoding with " + strAESFile + " failed: " + ex.getMessage(), ex);
		}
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
			return Base64.getEncoder().encodeToString((strHash + MARKER + strSalt).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
	}
}
