/*
 * Opens the MySQL connection used by the other classes. The constructor calls readFile, which
 * loads server, port, user and encrypted password from a properties file into static fields shared
 * by every instance and decrypts the password; a failed read ends the process. getConnection then
 * connects lazily with those fields and reuses the connection while it is open. createConnection
 * reports the result as 1, 0 or -1, and DBClose closes it.
 */
package dbi;

import com.brilador.sims.Util.PasswordVaultUtil;

import com.pririnia.security.encryption.EncryptionUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MySqlConnection {

    /**
     * Belongs to each instance, while the settings are static, so every instance connects with
     * whatever the last readFile stored.
     */
    private Connection conn = null;
    private static String IPAddress;
    private static String Port;
    private static String Username;
    private static String Password;

    public static Logger logger;

    static String logFile = "../Config/Conf_McAfee.properties";

    static {
        PasswordVaultUtil.loadLogFile(logFile);
        logger = LogManager.getLogger(MySqlConnection.class.getName());
    }

    private static String confFile = "../Config/Conf_MiviVik.properties";

    public Connection getConnection() {
        try {
            if (conn == null || conn.isClosed()) {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection("jdbc:mysql://" + IPAddress + ":" + Port + "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true", Username, Password);
            } else {
                return conn;
            }

        } catch (Exception e) {
            logger.error("Exception in getConnection : ", e);
            conn = null;
        }
        return conn;
    }

    public int closeConnection() {
        return 0;
    }

    /**
     * A null from getConnection makes isClosed throw, which is caught, so null and errors both
     * give -1; an open connection gives 1 and a closed one 0.
     */
    public int createConnection() {
        try {
            Connection MyCon = getConnection();
            if (MyCon.isClosed() != true) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            logger.error("Exception in createConnection : ", e);
        }
        return -1;
    }

    /**
     * Each new instance rereads the file and refreshes the shared settings. A result of 0 logs a
     * fatal message and ends the JVM with status 0.
     */
    public MySqlConnection() {
        if (readFile("../Config/Conf_MiviVik.properties") == 0) {
            logger.fatal("Configuration File Format Read Error " + confFile + " Exiting.....");
            System.exit(0);
        }
    }

    /**
     * Returns 1 on success and 0 for a missing file, a missing key or any other exception, such as
     * a decryption failure. All four keys are required, and the null checks run before
     * RemoveDoubleQuotes, which would throw on null.
     */
    static int readFile(String file) {
        Properties properties = new Properties();
        try {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            IPAddress = properties.getProperty("DatabaseServer");
            Port = properties.getProperty("DatabasePort");
            Username = properties.getProperty("DatabaseUser");
            // Read into a local: the pool's threads share the static field, which holds only the
            // decrypted password.
            String strPassword = properties.getProperty("DatabasePassword");

            if (IPAddress == null) {
                logger.error("DatabaseServer Entry not found in MiviVik.properties");
                return 0;
            }
            if (Port == null) {
                logger.error("DatabasePort Entry not found in MiviVik.properties");
                return 0;
            }
            if (Username == null) {
                logger.error("DatabaseUser Entry not found in MiviVik.properties");
                return 0;
            }
            if (strPassword == null) {
                logger.error("DatabasePassword Entry not found in MiviVik.properties");
                return 0;
            }

            IPAddress = RemoveDoubleQuotes(IPAddress);
            Port = RemoveDoubleQuotes(Port);
            Username = RemoveDoubleQuotes(Username);
            // The quotes are stripped before decryption, which uses the key file path from
            // EncryptionUtil; a decryption error falls to the generic catch and returns 0.
            Password = EncryptionUtil.decrypt(EncryptionUtil.getAesFilePathForPwdEncryption(), RemoveDoubleQuotes(strPassword));
            logger.info("DBServerIP       =" + IPAddress);
            logger.info("DBServerPort     =" + Port);
            logger.info("DBServerUserName =" + Username);

            return 1;
        } catch (NumberFormatException nfe) {
            logger.error("DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
            return 0;
        } catch (FileNotFoundException fnfe) {
            logger.error("SappireIMS.properties not found in config folder.");
            return 0;
        } catch (Exception e) {
            logger.error("Exception in Read Property File", e);
            return 0;
        }
    }

    /**
     * Same quote rule as in MSSQLConnection; for example, a quoted 3306 becomes 3306.
     */
    static String RemoveDoubleQuotes(String data) {
        if (data.length() > 1 && (data.charAt(0) == '\"' && data.charAt(data.length() - 1) == '\"')) {
            data = data.substring(1, data.length() - 1);
        }
        return data;
    }

    
    public void DBClose() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
            logger.error("Exception in DBClose :" , ex);
        }
    }
}
