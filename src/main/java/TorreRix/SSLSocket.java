package TorreRix;

import javax.net.ssl.HttpsURLConnection;

import com.brilador.sims.servMon.MySSLSocketFactory;

/**
 * With SSLStatus=1 the web service is reached over https: the WSDL and the calls then accept the
 * server's own certificate and host name.
 */
public class SSLSocket {

    public static boolean bSSLStatus = false;

    public static void InitSSL() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(new MySSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((hostName, session) -> true);
            bSSLStatus = true;
        } catch (Exception ex) {
            TorreRix_2.logger.error("Exception in InitSSL" + ex);
            bSSLStatus = false;
        }
    }
}
