/*
 * Reads connection settings from two properties files into shared static fields and opens MySQL
 * connections to a named database on the configured server. getConnection calls readFile on every
 * call, so each new connection uses the files' current contents. The first connection that finds
 * the SIMS_INSTALL_TYPE row also fixes INSTALLATION_TYPE for the rest of the process. Passwords
 * are decrypted with EncryptionUtil using the key file path it supplies. TorreRix_2 reads these
 * static fields after getConnection returns.
 */
package TorreRix;

import com.pririnia.security.encryption.EncryptionUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class handles the database related things.
 *
 */
public class database {

    /**
     * -1 means not yet loaded. getConnection queries configsettings only while the value is -1, so
     * if that row is missing the query repeats on each later connection.
     */
    public static int INSTALLATION_TYPE = -1;
    public static String DBServerIP;
    public static int DBServerPort;
    public static String DBServerUserName;
    public static String DBServerPassword;
    public static String strWSDLLocation;
    /**
     * Parsed from SSLStatus in the client file; TorreRix_2 initializes SSL only when it is 1.
     */
    public static int nIsSSLStatus;
    public static String strWebServerUserName;
    public static String strWebServerPassword;
    /**
     * Supplies ClientURL, WSUserName, WSPassword and SSLStatus.
     */
    private static final String confFile = "../Config/Conf_ITAMClient.properties";

    /**
     * Supplies the database server address, port, user and encrypted password.
     */
    private static final String ServerProplogFile = "../Config/Conf_MiviVik.properties";

    /*
     * This method is used for get the connection of a Customer.
     *
     * @param strCustomerName String variable which contains the name of a Customer which is used to get
     * the specific connection for that customer.
     * @return Connection variable which has connection information of a speicific customer.
     * @see Connection
     */
    public static String aesFilePath = "";
    /**
     * Returns null when readFile does not return 1. An SQLException from connecting or from the
     * settings query is logged rather than rethrown, and the method then returns whatever Conn
     * holds.
     */
    public Connection getConnection(String strCustomerName) throws IOException, SQLException {
        Connection Conn = null;
        try{
	        if (readFile(confFile,ServerProplogFile)!=1) {
	            TorreRix_2.logger.info("Failed to read the MYSQL Configuration from Conf_MiviVik.properties.");
	            return Conn;
	        }
	        String connectStr = "jdbc:mysql://" + DBServerIP + ":" + DBServerPort + "/"
	                + strCustomerName + "?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true";
	        Conn = DriverManager.getConnection(connectStr, DBServerUserName, DBServerPassword);
	        if (Conn != null) {
	            Statement Stmt = null;
	            ResultSet rs = null;
	            try {
	            Stmt = Conn.createStatement();
	            if (INSTALLATION_TYPE == -1) {
	                rs = Stmt.executeQuery("SELECT SettingValue FROM configsettings where Settingkey = 'SIMS_INSTALL_TYPE'");
	                if (rs.next()) {
	                    INSTALLATION_TYPE = rs.getInt("SettingValue");
	                }
	            }
	            } finally {
	            // The nested finally closes the statement even if closing the result set throws;
	            // the connection itself stays open and is returned.
	            try {
	            if (rs != null) {
	                rs.close();
	                rs = null;
	            }
	            } finally {
	            if (Stmt != null) {
	                Stmt.close();
	                Stmt = null;
	            }
	            }
	            }
	        }
        } catch (SQLException sqlex) {
            TorreRix_2.logger.info("Exception caught with getInstance : "+ sqlex.toString()); 
            TorreRix_2.PrintStackTraceError(sqlex);
                
        }
        return Conn;
    }

    /**
     * Strips one pair of surrounding double quotes, and only when both ends are quotes and the
     * length is at least 2. For example, "\"abc\"" becomes abc, a lone quote is unchanged, and
     * null is returned as null.
     */
    static String RemoveDoubleQuotes(String data) {
        if (data != null && data.length() > 1) {
            if (data.charAt(0) == '\"' && data.charAt(data.length() - 1) == '\"') {
                data = data.substring(1, data.length() - 1);
            }
        }
        return data;
    }

    /**
     * Returns 1 on success and 0 otherwise. The database file is loaded first, and the client file
     * is then loaded into the same Properties object, so matching keys from the client file
     * override those read afterwards.
     */
    static int readFile(String file, String fileDBProp) {
        Properties properties = new Properties();
        try {
            try (FileInputStream fisDBProp = new FileInputStream(fileDBProp)) {
                properties.load(fisDBProp);
            }
            DBServerIP = RemoveDoubleQuotes(properties.getProperty("DatabaseServer"));
            String strDBServerPort = RemoveDoubleQuotes(properties.getProperty("DatabasePort"));
            DBServerUserName = RemoveDoubleQuotes(properties.getProperty("DatabaseUser"));
            // the database password is stored encrypted
            aesFilePath = EncryptionUtil.getAesFilePathForPwdEncryption();
            // When DatabasePassword is absent, DBServerPassword keeps its previous static value,
            // which is null before any successful read.
            if (properties.getProperty("DatabasePassword") != null) {
                DBServerPassword = EncryptionUtil.decrypt(aesFilePath, RemoveDoubleQuotes(properties.getProperty("DatabasePassword")));
            }
            try (FileInputStream fisClient = new FileInputStream(file)) {
                properties.load(fisClient);
            }
          
            strWSDLLocation = properties.getProperty("ClientURL").trim();
            
            strWebServerUserName = properties.getProperty("WSUserName");
            if (properties.getProperty("WSPassword") != null) {
                strWebServerPassword = EncryptionUtil.decrypt(aesFilePath, properties.getProperty("WSPassword").toString());
            }
            // A missing or non-numeric SSLStatus makes parseInt throw NumberFormatException, which
            // the handler below turns into 0.
            nIsSSLStatus = Integer.parseInt(properties.getProperty("SSLStatus"));
            // These checks run after the client file is read, so the web-service and SSL fields
            // are already updated even when 0 is returned.
            if (strDBServerPort == null) {
                TorreRix_2.logger.info("DatabasePort Entry not found in MiviVik.properties");
                return 0;
            }
            if (DBServerIP == null) {
                TorreRix_2.logger.info("DatabaseServer Entry not found in MiviVik.properties");
                return 0;
            }
            if (DBServerUserName == null) {
                TorreRix_2.logger.info("DatabaseUser Entry not found in MiviVik.properties");
                return 0;
            }
            if (DBServerPassword == null) {
                TorreRix_2.logger.info("DatabasePassword Entry not found in MiviVik.properties");
                return 0;
            }
            DBServerIP = RemoveDoubleQuotes(DBServerIP);
            strDBServerPort = RemoveDoubleQuotes(strDBServerPort);
            DBServerUserName = RemoveDoubleQuotes(DBServerUserName);
            DBServerPassword = RemoveDoubleQuotes(DBServerPassword);
            // For example, a DatabasePort of "\"3306\"" is unquoted to 3306 and parsed here; a
            // non-numeric port leads to the NumberFormatException handler.
            DBServerPort = Integer.parseInt(strDBServerPort);
            return 1;
        } catch (NumberFormatException nfe) {
            TorreRix_2.logger.info("DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
            return 0;
        } catch (FileNotFoundException fnfe) {
            TorreRix_2.logger.info("SappireIMS.properties not found in config folder.");
            return 0;
        } catch (IOException ex) {
            TorreRix_2.logger.info("Exception in Read Property File.");
            return 0;
        }
    }
    /**
     * Returns true only if "select 1" executes without throwing. Any exception, including one from
     * a null conn, yields false and is logged.
     */
    public static boolean isValidConnection(Connection conn)
    {
            boolean  bFlag = false;
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.executeQuery("select 1");
                bFlag = true;
            } catch (Exception ex) {
            	TorreRix_2.logger.info("Exception occured in isValidConnection :: " + ex.getMessage());
            }
            finally
            {
            	try
            	{
            		if( stmt != null )
            			stmt.close();
            	}catch (Exception ex) {
                	TorreRix_2.logger.info("Exception occured while trying to close connection in isValidConnection ::" + ex.getMessage());
                }
            }
            return bFlag;
    }
}
