package com.brilador.sims.Test;

import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Login test of an application server found by ADDM, with the parameters of a profile (the
 * ConfigParams names of application_profilevalues: "Server Hostname/IP Address", "JMX Port",
 * "Port", "SSL is enabled", "Authentication is enabled", "Modify Apache Status URL",
 * "Server Status URL", "Username", "Password"). A server with a JMX port is logged in over JMX
 * with the user and password; Apache reads its status page; any other server must accept a
 * connection on its port.
 */
public class ServerTest {

	private static final int TIMEOUT = 10000;

	/** The parameters as "name$$$$value|name$$$$value". */
	public static boolean test(String strPollerName, String strParamList) {
		Hashtable<String, String> params = new Hashtable<>();
		StringTokenizer tokens = new StringTokenizer(strParamList, "|");
		while (tokens.hasMoreTokens()) {
			String[] pair = tokens.nextToken().split("\\$\\$\\$\\$", 2);
			params.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return test(strPollerName, params);
	}

	public static boolean test(String strPollerName, Hashtable<String, String> params) {
		String strHost = params.getOrDefault("Server Hostname/IP Address", "").trim();
		try {
			if (params.containsKey("JMX Port")) {
				JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + strHost + ":" + params.get("JMX Port").trim() + "/jmxrmi");
				Map<String, Object> env = new HashMap<>();
				env.put(JMXConnector.CREDENTIALS, new String[] { params.getOrDefault("Username", ""), params.getOrDefault("Password", "") });
				try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
					return connector.getMBeanServerConnection().getMBeanCount() > 0;
				}
			}
			int nPort = Integer.parseInt(params.getOrDefault("Port", "").trim());
			if (strPollerName.equalsIgnoreCase("Apache")) {
				String strURL = ("1".equals(params.get("SSL is enabled")) ? "https://" : "http://") + strHost + ":" + nPort + "/server-status?auto";
				if ("1".equals(params.get("Modify Apache Status URL")))
					strURL = params.get("Server Status URL");
				HttpURLConnection http = (HttpURLConnection) new URL(strURL).openConnection();
				http.setConnectTimeout(TIMEOUT);
				http.setReadTimeout(TIMEOUT);
				if ("1".equals(params.get("Authentication is enabled")))
					http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((params.get("Username") + ":" + params.get("Password")).getBytes("UTF-8")));
				try {
					return http.getResponseCode() == HttpURLConnection.HTTP_OK;
				} finally {
					http.disconnect();
				}
			}
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(strHost, nPort), TIMEOUT);
				return true;
			}
		} catch (Exception ex) {
			Discovery.logger.info("ServerTest:: " + strPollerName + " login failed on " + strHost + " :: " + ex.getMessage());
			return false;
		}
	}
}
