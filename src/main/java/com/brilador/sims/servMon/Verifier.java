/*
 * Hostname verifier whose verify method returns true for every host and session.
 */
package com.brilador.sims.servMon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class Verifier implements HostnameVerifier
{
	public boolean verify(String hostname, SSLSession session)
	{
		return true;
	}
}
