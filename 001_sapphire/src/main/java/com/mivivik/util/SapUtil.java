package com.mivivik.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web screens.
 */
public class SapUtil {

	/** The client's address: the first address of X-Forwarded-For when a proxy set it, else the peer's. */
	public static String getRemoteAddress(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
