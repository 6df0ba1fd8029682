/*
 * Holds one JMX connection to a remote agent, set up from a host, credentials, port and poller ID.
 * setUrl stores those values and calls connect, which builds an RMI service URL only for poller
 * IDs 38, 40 and 41. It then opens a connector with the credentials and caches its
 * MBeanServerConnection for getMBeanServerConnection. getDefault lazily creates a shared instance,
 * but with the initial poller ID of -1 it makes no connection until setUrl is called. close clears
 * the settings and closes the connector.
 */
package com.brilador.sims.AppMon;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

public class JMXManager {
	private String m_HostName;
	private String m_UserName;
	private String m_Password;
	private int m_Port;
	private int m_PollerID;
	public static Logger logger = Logger.getLogger(JMXManager.class);
	private MBeanServerConnection mbsc;
	private JMXConnector connector;
	private static JMXManager singleton;

	/**
	 * Empty strings and -1 mark an unconfigured instance, and connect builds no URL for poller ID
	 * -1.
	 */
	public JMXManager() {
		m_HostName = new String();
		m_UserName = new String();
		m_Password = new String();
		m_Port = -1;
		m_PollerID = -1;
	}

	public void connect() {
		try {
			JMXServiceURL url = null;
			// Only these poller types are connected over JMX
			if (m_PollerID == 38) {
				url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + m_HostName + ":" + m_Port + "/jmxrmi");
			} else if (m_PollerID == 40) {
				url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + m_HostName + ":" + m_Port + "/jmxrmi");
			} else if (m_PollerID == 41) {
				url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + m_HostName + ":" + m_Port + "/jmxrmi");
			}
			// For any other poller ID, url stays null, the log shows null, no connector is opened
			// and mbsc keeps its earlier value.
			logger.info("Connecting using URL : " + url);
			Map env = new HashMap();
			// Credentials are passed as a two-element String array, user name then password, under
			// the standard JMXConnector.CREDENTIALS key.
			String[] creds = { m_UserName, m_Password };
			env.put(JMXConnector.CREDENTIALS, creds);
			if (url != null) {
				connector = JMXConnectorFactory.connect(url, env);
				mbsc = connector.getMBeanServerConnection();
			}
		}

		catch (Exception connectionExc) {
			// Failures are only logged, never rethrown, so after a failed connect
			// getMBeanServerConnection() returns null.
			mbsc = null;
			logger.error("Unable to connect JMX Agent : " + m_HostName + "\n" + connectionExc);
			System.out.println(connectionExc);

		}

	}

	/**
	 * Provide an instance Of JMX Manager
	 * 
	 * @return Instance of JMX mangager
	 * @throws Exception
	 */
	public static synchronized JMXManager getDefault() throws Exception {
		if (singleton == null) {
			singleton = new JMXManager();
			singleton.connect();
		}
		return singleton;
	}

	public void setUrl(String HostName, String UserName, String Password, int nPort, int nPollerID) {
		m_HostName = HostName;
		m_UserName = UserName;
		m_Password = Password;
		m_Port = nPort;
		m_PollerID = nPollerID;
		connect();
	}

	public MBeanServerConnection getMBeanServerConnection() {
		return mbsc;
	}

	public void close() throws Exception {
		m_HostName = "";
		m_UserName = "";
		m_Password = "";
		m_PollerID = -1;
		m_Port = -1;
		if (connector != null)
			connector.close();

	}

}
