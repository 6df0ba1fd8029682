/*
 * Opens a SQL Server connection for one profile. The constructor opens a MySQL connection through
 * MySqlConnection and, if it is open, calls GetConfigSettings. That method reads the profile's
 * host, port, database, user and Base64 password, may replace the user and password with values
 * from a password vault, and then calls createConnection. getConnection opens conn on demand and
 * reuses it while it stays open.
 */
package dbi;

import com.brilador.sims.Util.PasswordVaultUtil;

import com.pririnia.base64util.Base64;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Each instance holds the ePO settings of the one profile it was made for.
 */
public class MSSQLConnection {

    /**
     * Opened on demand by getConnection and reused until closed.
     */
    private Connection conn = null;
    private String IPAddress;
    private String Port;
    private String Username;
    /**
     * Holds the Base64 form, either as stored in the table or re-encoded from the vault value.
     */
    private String Password;
    private String DbName;
    private String ProfileId;
    /**
     * Configuration connection set by the constructor and read by GetConfigSettings; it stays null
     * when MySqlConnection fails.
     */
    private Connection MySqlConn;

    public static Logger logger;

    static String logFile = "../Config/Conf_McAfee.properties";
    
    /**
     * 0 means no vault lookup; any other value read from configsettings is passed to
     * passwordVaultClient.
     */
    private int passwordVaultType = 0;
    JSONObject vaultCredentails = null;

    static {
        PasswordVaultUtil.loadLogFile(logFile);
        logger = LogManager.getLogger(MSSQLConnection.class.getName());
    }

    public String getProfileId() {
        return ProfileId;
    }

    public String getIPAddress() {
        return IPAddress;
    }

    public Connection getConnection() {
        try {
            if (conn == null || conn.isClosed()) {
                try {
                    Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
                } catch (ClassNotFoundException ex) {
                    System.err.println("Exception Class Not Found Exception :: " + ex);
                    // System.exit(0) ends the whole JVM with status 0 when the driver cannot be
                    // loaded or instantiated.
                    System.exit(0);
                } catch (Exception ex) {
                    System.err.println("Exception in static Constructor" + ex);
                    System.exit(0);
                }
                String strConnection = "jdbc:microsoft:sqlserver://" + IPAddress + ":" + Port + ";databaseName=" + DbName;

                // The stored password is Base64, possibly wrapped in double quotes.
                conn = DriverManager.getConnection(strConnection, Username, Base64.decode(RemoveDoubleQuotes(Password)));
                return conn;
            } else {
                return conn;
            }

        } catch (Exception e) {
            logger.error("Exception in getConnection : ", e);
            try {
                // Every failed attempt waits ten seconds, so each failing call to getConnection or
                // createConnection takes at least that long.
                Thread.sleep(1000 * 10);
            } catch (Exception ex) {
                logger.error("Exception in getConnection : ", ex);
            }
        }
        return null;
    }

    /**
     * Maps getConnection's result to a code: -1 for null or an exception, 1 when open and 0 when
     * closed. GetConfigSettings returns this code.
     */
    public int createConnection() {
        try {
            Connection MyCon = getConnection();
            if (MyCon == null) {
                logger.error("Connection Failed");
                return -1;
            } else if (MyCon.isClosed() != true) {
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
     * Strips one pair of quotes only when both ends are quotes and the length is above 1. For
     * example, "x" with quotes becomes x, "" becomes empty and a lone quote is unchanged; a null
     * argument throws.
     */
    static String RemoveDoubleQuotes(String data) {
        if (data.length() > 1 && (data.charAt(0) == '\"' && data.charAt(data.length() - 1) == '\"')) {
            data = data.substring(1, data.length() - 1);
        }
        return data;
    }

    /**
     * Settings are read only when the MySQL connection opens; otherwise every connection field
     * stays null.
     */
    public MSSQLConnection(String strProfileId) {
        ProfileId = strProfileId;
        try {
            MySqlConnection mySqlConnection = new MySqlConnection();
            int nRet = mySqlConnection.createConnection();
            if (nRet > 0) {
                MySqlConn = mySqlConnection.getConnection();
                if (!MySqlConn.isClosed()) {
                    logger.info("Database connected successfully");
                    GetConfigSettings();
                }
            } else {
                logger.error("Unable to Connect to Database");
            }
        } catch (Exception e) {
            logger.error("Exception During the MySql Connection");
        }
    }

    /**
     * Returns createConnection's code, or -1 when the configuration connection is closed or any
     * step throws.
     */
    public int GetConfigSettings() {
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String query = "";
        int profileType = 12; //12 IS THE ProfileType for MCAfee
        try {
            if (!MySqlConn.isClosed()) {
                stmt = MySqlConn.createStatement();
                pstmt = MySqlConn.prepareStatement("SELECT ProfileID, IPAddress, Port, DBName, UserName, Password  FROM mcafee_config where ProfileID = ?");
                pstmt.setString(1, ProfileId);
                rs = pstmt.executeQuery();
                // With no row for the profile, the fields stay null and the connection fails.
                while (rs.next()) {
                    // With several matching rows, the last one wins, and ProfileId takes the
                    // stored value.
                    ProfileId = rs.getString(1);
                    IPAddress = rs.getString(2);
                    Port = rs.getString(3);
                    DbName = rs.getString(4);
                    Username = rs.getString(5);
                    Password = rs.getString(6);
                }
                
               
                query = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
                // Reassigning rs leaves the first ResultSet open until pstmt closes in finally,
                // which closes it with the statement.
                rs = stmt.executeQuery(query);
                if (rs.next()) {
                    passwordVaultType = rs.getInt("SettingValue");
                }
                rs.close();
                
                if (passwordVaultType != 0) {
                    // A non-numeric ProfileId makes parseInt throw, which the catch turns into -1.
                    vaultCredentails = PasswordVaultUtil.passwordVaultClient(1, Integer.parseInt(ProfileId), profileType, MySqlConn, passwordVaultType);
                    // Vault values replace the table's only when the response is non-empty and its
                    // status reads "200"; otherwise the stored credentials stay. A non-empty
                    // response without a status key throws, which gives -1.
                    if (!vaultCredentails.isEmpty() && vaultCredentails.get("status").toString().equals("200")) {
                        Username = vaultCredentails.get("userName").toString();
                        Password = vaultCredentails.get("content").toString();
                        // The vault gives the password in plain text; it is kept in the Base64 form
                        // of mcafee_config, which getConnection decodes.
                        Password = Base64.encode(Password);
                    } else {
                        logger.info("Exception occured in Password Vault" + vaultCredentails.get("message"));
                    }
                }
                
                // The SQL Server connection is tried only once the credentials are final.
                return createConnection();
            } else {
                logger.error("Connection Is Already Closed");
                return -1;
            }
        } catch (Exception e) {
            logger.error("Error During the reading the configuation settings" + e);
            return -1;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {
                logger.error("Exception during the closing");
            }
        }
    }

    /**
     * Closes only conn; MySqlConn is left as it is.
     */
    public void DBClose() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
            logger.error("Exception in DBClose :", ex);
        }
    }
}
