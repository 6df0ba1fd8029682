/*
 * Converts between text or bytes and Base64, encoding texts from their UTF-8 bytes and decoding
 * with the MIME decoder, which ignores line breaks in the input.
 */
package com.pririnia.base64util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of texts and bytes, with texts taken as UTF-8.
 */
public class Base64 {

	public static String encode(String strText) {
		return java.util.Base64.getEncoder().encodeToString(strText.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static String decode(String strEncoded) {
		return new String(java.util.Base64.getMimeDecoder().decode(strEncoded), StandardCharsets.UTF_8);
	}
}
