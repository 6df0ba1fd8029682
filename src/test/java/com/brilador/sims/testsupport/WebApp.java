/*
 * Starts the webapp under src/main/webapp in an embedded Jetty server on a port the system picks,
 * after giving the named users stored password hashes. Tests then use signedIn() for an HttpClient
 * that holds a session cookie, and get/post to send form-encoded requests relative to base.
 * start() must run before any request helper, because base and server are set only there; update()
 * writes straight to the ims database.
 */
package com.brilador.sims.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.pririnia.security.encryption.EncryptionUtil;

/**
 * The web app of src/main/webapp (its web.xml) in Jetty on a free port, clients signed in through
 * LoginServlet, and the database helpers the web tests share.
 */
public final class WebApp {

	/**
	 * Set by start() to the scheme, host and port, with no trailing slash; uri() and post() add
	 * "/" and the path.
	 */
	public static String base;
	private static Server server;

	private WebApp() {
	}

	/** Gives the users their passwords (as the stored salted hash), then starts the web app. */
	public static void start(String... usersAndPasswords) throws Exception {
		// Arguments come in user, password pairs; an odd count would overrun the array on the last
		// user.
		for (int i = 0; i < usersAndPasswords.length; i += 2) {
			update("update userdetails set Password = ? where userName = ?", EncryptionUtil.getHashedPassword(usersAndPasswords[i + 1]), usersAndPasswords[i]);
		}
		// Port 0 lets the system choose a free port; the actual port is read back after start().
		server = new Server(0);
		WebAppContext app = new WebAppContext(InstallTree.ROOT.resolve("../src/main/webapp").normalize().toString(), "/");
		// Makes the webapp load classes from the test classpath before its own, so it runs against
		// the code under test.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
	}

	public static HttpClient signedIn(String user, String password) throws Exception {
		// The CookieManager keeps the session cookie for later calls, and with redirects off the
		// login's 302 is seen directly rather than followed.
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
		assertEquals(302, post(client, "LoginServlet", "username", user, "password", password).statusCode());
		return client;
	}

	/**
	 * Only values are URL-encoded; names are used exactly as given.
	 */
	public static String form(String... pairs) {
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2)
			parts.add(pairs[i] + "=" + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		return String.join("&", parts);
	}

	public static URI uri(String path, String... pairs) {
		// The '?' is always added, even with no pairs.
		return URI.create(base + "/" + path + "?" + form(pairs));
	}

	public static HttpResponse<String> get(HttpClient client, String path, String... pairs) throws Exception {
		return client.send(HttpRequest.newBuilder(uri(path, pairs)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> post(HttpClient client, String path, String... pairs) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + "/" + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(pairs))).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static void update(String sql, String... values) throws Exception {
		// Each call opens and closes its own connection, and every value is bound as a string.
		try (Connection conn = InstallTree.connect("ims"); PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setString(i + 1, values[i]);
			pst.executeUpdate();
		}
	}
}
