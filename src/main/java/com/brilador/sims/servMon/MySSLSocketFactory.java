/*
 * Builds a TLS socket factory whose trust manager never rejects a client or server chain, and
 * hands every socket request to the factory of that context. The constructor sets up the context
 * once per instance, and each override forwards its arguments unchanged. getDefault gives a new
 * instance on each call rather than a shared one.
 */
package com.brilador.sims.servMon;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An SSL socket factory that accepts every server certificate, so that monitored servers with
 * self-signed certificates can be reached.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	/**
	 * Delegate built from the accept-all context; cipher suites and socket creation are those of
	 * the platform TLS provider.
	 */
	private final SSLSocketFactory factory;

	public MySSLSocketFactory() {
		// Both check methods return without throwing, which is how an X509TrustManager accepts a
		// chain, so any certificate passes.
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				// An empty array rather than null, so callers asking for accepted issuers get no
				// entries.
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers let the installed providers supply their defaults; only the trust
			// side is replaced.
			context.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			factory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// A missing TLS algorithm or a failed init surfaces as an unchecked exception, so
			// constructing the factory can throw IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public static SocketFactory getDefault() {
		return new MySSLSocketFactory();
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
