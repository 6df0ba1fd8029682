/*
 * Checks an HTTPS host name by delegating to the platform default verifier captured when the class
 * loads.
 */
package com.brilador.sims.AppMon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class Verifier implements HostnameVerifier {
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Rejects the host when no default exists, or when the default is itself a Verifier, which
		// would recurse.
		if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof Verifier) {
			return false;
		}
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

}
