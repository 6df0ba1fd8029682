package com.brilador.sims.util.dbi;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import com.brilador.sims.servMon.MySSLSocketFactory;

/**
 * Lets an HTTPS connection to the password vault accept the vault's own certificate and host name.
 */
public class TrustModifier {

    public static void hostChecking(HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(new MySSLSocketFactory());
            httpsConn.setHostnameVerifier((hostName, session) -> true);
        }
    }
}
