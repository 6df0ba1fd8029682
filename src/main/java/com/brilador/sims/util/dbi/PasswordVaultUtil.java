/*
 * Fetches a profile's details from a password vault web service over HTTP or HTTPS and returns its
 * JSON reply. passwordVaultClient reads the parameter column names for the vault type, the
 * profile's timeout and those columns' values, appends them to the base address that getUrlString
 * builds from configsettings, customermaster and password_vault_configuration, and sends a GET.
 * Failures come back as a JSON object with status and message rather than as exceptions. The
 * static INSTALL_TYPE is shared by all calls.
 */
package com.brilador.sims.util.dbi;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PasswordVaultUtil {

    /**
     * Overwritten from SIMS_INSTALL_TYPE by each getUrlString call; without that setting row, the
     * value from an earlier call, initially 0, is kept.
     */
    private static Integer INSTALL_TYPE = 0;

    public static JSONObject passwordVaultClient(int siteId, int profileId, int profileType, Connection connection, int passwordvaultType) throws ParseException {

        String response = null;
        int timeOut = 0;
        String columnNames = "";
        String urlString = "";
        Map<String, String> map = new LinkedHashMap<>();
        // Each meaning returned for the vault type is used both as a column name in paramQuery and
        // as a URL parameter name.
        String lookUpQuery = "SELECT meaning FROM lookuptablesdetail WHERE tableID =? and value =?";
        String timeOutQuery = "SELECT pv.timeOut FROM password_vault_profile pv INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId WHERE pvi.profileId =?";
        JSONParser parser = new JSONParser();
        JSONObject json = new JSONObject();
        HttpURLConnection conn = null;
        try {
            try (PreparedStatement stmt = connection.prepareStatement(lookUpQuery)) {
                stmt.setInt(1, 165);
                stmt.setInt(2, passwordvaultType);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Rows a and b give "a,b," here, and the trim below leaves "a,b".
                        columnNames += rs.getString(1) + ",";
                    }
                    if (!columnNames.isEmpty()) {
                        columnNames = columnNames.substring(0, columnNames.length() - 1);
                    }
                }
                try (PreparedStatement stmt1 = connection.prepareStatement(timeOutQuery)) {
                    stmt1.setInt(1, profileId);
                    try (ResultSet rs = stmt1.executeQuery()) {
                        if (rs.next()) {
                            timeOut = rs.getInt("timeOut");
                        }
                    }
                }
                // Column names cannot be bound as parameters, so they are joined into the SELECT
                // text; only profileId is bound.
                if(!columnNames.isEmpty()){
                    String profileColumnValues[] = columnNames.split(",");
                    String paramQuery = "SELECT " + columnNames + " FROM password_vault_profile pv INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId where profile_type = " + profileType+ " and  pvi.profileId =?";
                    try (PreparedStatement stmt2 = connection.prepareStatement(paramQuery)) {
                        stmt2.setInt(1, profileId);
                        try (ResultSet rs = stmt2.executeQuery()) {
                            // Names are split in SELECT order, so column i maps to name i-1; if
                            // several rows match, later rows overwrite earlier values and the last
                            // row wins.
                            while (rs.next()) {
                                for (int i = 1; i <= profileColumnValues.length; i++) {
                                    map.put(profileColumnValues[i - 1], rs.getString(i));
                                }
                            }
                        }
                    }

                }
            }
            // No lookup names or no matching profile row both leave the map empty, giving status
            // 405 without any HTTP call.
            if (map.isEmpty()) {
                json.put("status", 405);
                json.put("message", "Password Vault Profile is not mapped");
            } else {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Only values are URL-encoded; a null column value makes URLEncoder.encode
                    // throw, which the outer catch reports as status 500.
                    urlString += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                }
                String PASSWORDVAULT_REST_URL = getUrlString(connection, siteId);
                // The base address already ends in query parameters, so vaultType and the profile
                // values follow with &, e.g. ...&authToken=t&vaultType=2&user=x.
                PASSWORDVAULT_REST_URL += "&vaultType=" + passwordvaultType + urlString;
                CLIDataCollector.logger.info("Waiting for Connection. (Password Vault)");
                URL url = new URL(PASSWORDVAULT_REST_URL);
                conn = (HttpURLConnection) url.openConnection();
                // Must come before getResponseCode, which opens the connection; for HTTPS it
                // installs the accept-all socket factory and host name check.
                TrustModifier.hostChecking(conn);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // timeOut is in seconds, so 30 becomes 30000 ms; 0, the default when no row was
                // found, means no connect timeout, and no read timeout is set.
                conn.setConnectTimeout(timeOut*1000);
                // The first getResponseCode sends the request; the later calls return the same
                // cached code.
                CLIDataCollector.logger.info("Connected (Password Vault) " + conn.getResponseCode());
                // A non-200 reply returns its code and message as status and message, and the
                // finally block still disconnects.
                if (conn.getResponseCode() != 200) {
                    CLIDataCollector.logger.info("Response code from PasswordVault Plugin" + conn.getResponseCode());
                    CLIDataCollector.logger.info("Response Message from PasswordVault Plugin" + conn.getResponseMessage());
                    json.put("status", conn.getResponseCode());
                    json.put("message", conn.getResponseMessage());
                    return json;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String responseString = "";
                // Lines are joined without separators, which leaves JSON valid because line breaks
                // are only whitespace there.
                while ((response = br.readLine()) != null) {
                    responseString += response;
                }
                if (responseString != null && !responseString.trim().isEmpty()) {
                    // A body that is JSON but not an object throws ClassCastException, reported
                    // below as status 500; an empty body leaves the empty json object with no
                    // status key.
                    json = (JSONObject) parser.parse(responseString);
                }
            }
        } catch (Exception exception) {
            CLIDataCollector.logger.error("PasswordVaultutil : Exception caught in passwordVaultClient()::  " + exception.getMessage(), exception);
            // A fresh object drops any partial content before the 500 status is set.
            json = new JSONObject();
            json.put("status", 500);
            json.put("message", "Password Vault request failed: " + exception.getMessage());
        }
        finally{
           if (conn != null) {
                conn.disconnect();
            }
        }
        return json;
    }

    /**
     * Any database error, including a non-numeric install type, is rethrown as
     * IllegalStateException, which the caller's catch turns into status 500.
     */
    private static String getUrlString(Connection connection,int siteId) throws UnsupportedEncodingException {
        String httpSchema = "http";
        String ipaddress = "";
        String tenantDB = "";
        String baseUrl = "";
        int port = 0;
        String authKey =  "";
        String authToken =  "";
        int isSSL = 0;
        String configQuery = "select SettingValue from configsettings where SettingKEY =?";
        String cmasterQuery = "select AliasName from customermaster where CustomerStatus = 0";
        try {
            /* Block to get installType Master or Tenant */

            try (PreparedStatement stmt = connection.prepareStatement(configQuery);) {
                stmt.setString(1, "SIMS_INSTALL_TYPE");
                try (ResultSet rs = stmt.executeQuery();) {
                    if (rs.next()) {
                        INSTALL_TYPE = Integer.parseInt(rs.getString("SettingValue"));
                    }
                }
            }
            /* Block to get Tenant DB or personal DB NAME*/
            if (INSTALL_TYPE == 1) {
                // Type 1 uses the fixed schema ims, types 2 to 4 the AliasName of the first
                // customermaster row with CustomerStatus 0, and any other type an empty schema
                // name.
                tenantDB = "ims";
            } else if (INSTALL_TYPE == 2 || INSTALL_TYPE == 3 || INSTALL_TYPE == 4) {
                try (PreparedStatement stmt = connection.prepareStatement(cmasterQuery);ResultSet rs = stmt.executeQuery();) {
                    if (rs.next()) {
                        tenantDB = rs.getString("AliasName");
                    }
                }
            }
            String vaultQuery = "select auth_key,auth_token,ipAddress,isSSL,port from password_vault_configuration where siteId = ?";
            try (PreparedStatement stmt2 = connection.prepareStatement(vaultQuery)) {
                stmt2.setInt(1, siteId);
                try (ResultSet rs = stmt2.executeQuery()) {
                    // With no configuration row for the site, the defaults stay: empty host and
                    // keys, port 0 and plain http.
                    if (rs.next()) {
                        authKey = rs.getString("auth_key");
                        authToken = rs.getString("auth_token");
                        ipaddress = rs.getString("ipAddress");
                        isSSL = rs.getInt("isSSL");
                        port = rs.getInt("port");
                    }
                }
            }
            httpSchema = isSSL == 1 ? "https" : "http" ;
        } catch (Exception e) {
            CLIDataCollector.logger.error("GenericPoller : Exception caught in getUrlString()::  " + e.getMessage(), e);
            throw new IllegalStateException("Unable to read password vault configuration", e);
        }
        // Outside the try, so a null auth_key or auth_token column makes encode throw to the
        // caller; e.g. isSSL 1, port 8443, schema ims and site 3 give an https address on port
        // 8443 with schemaName=ims&siteId=3 followed by the encoded keys.
        baseUrl = httpSchema+"://"+ipaddress+":"+port+"/"+"PasswordVault"+"/getVaultDetails?schemaName="+URLEncoder.encode(tenantDB, "UTF-8")+"&siteId="+siteId+"&authKey="+URLEncoder.encode(authKey, "UTF-8")+"&authToken="+URLEncoder.encode(authToken, "UTF-8");
        return baseUrl;
    }
}
