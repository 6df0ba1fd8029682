/*
 * Opens a XenAPI session over XML-RPC and keeps the resulting Connection for later calls. Connect
 * must run first, since it sets the connection that getConnection returns and that sessionClose
 * logs out of; getConnection returns null until then.
 */
package com.brilador.sims.vmperformance.xen;

import com.xensource.xenapi.APIVersion;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;

import java.net.URL;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xmlrpc.XmlRpcException;

public class XenConnect {

    private Connection connection;
    public static Logger logger = Logger.getLogger(XenConnect.class);
    final static String logFile = "../Config/Conf_VMPerformance.properties";

    static {
        PropertyConfigurator.configure(logFile);
    }

    public Set Connect(String strHostURL, String strUserName, String strPassword) {
        Set host = null;

        try {
            // The field is set before login, so after a failed login it is non-null even though no
            // session exists.
            connection = new Connection(new URL(strHostURL));
            // Logs in with the newest API version known to the client library.
            Session.loginWithPassword(connection, strUserName, strPassword, APIVersion.latest().toString());
            host = Host.getAll(connection);
            return host;
        } catch (Exception e) {
            // On failure the error text is published through the static errorDesc on XENPoller,
            // and null is returned instead of the host set.
            XENPoller.errorDesc = e.toString();
            System.out.println(e.toString());
            logger.error("Unable to Connect : " + e);

        }

        return host;
    }

    public Connection getConnection() {
        return connection;
    }
    //close a session
    public void sessionClose() {
        try {
            // Logout failures are logged and not rethrown, so the caller never sees these checked
            // exceptions.
            com.xensource.xenapi.Session.logout(connection);
        } catch (Types.BadServerResponse ex) {
            logger.error("sessionClose:: Exception caught. Description: " + ex);
        } catch (Types.XenAPIException ex) {
            logger.error("sessionClose:: Exception caught. Description: " + ex);
        } catch (XmlRpcException ex) {
            logger.error("sessionClose:: Exception caught. Description: " + ex);
        }

    }
}
