/*
 * Resolves where an AES properties file lives. It takes the parent of the install path from
 * DBConnection and appends one of several fixed relative locations, chosen by encryption type and
 * customer name. Each candidate is probed with File.exists, and a miss moves on to the next,
 * ending at a standalone war location that is returned without a check.
 */
package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.File;

public class JobUtils {

    public final static int ENCRYPTION_TYPE_MSP = 1;
    /**
     * getAESPath tests only for the MSP value, so this value and any other int take the
     * customer-name branch.
     */
    public final static int ENCRYPTION_TYPE_OTHERES = 2;

    /**
     * Example: install path C:\A\Agent becomes C:\A before a location is appended. A path with no
     * backslash makes substring throw, which yields an empty string.
     */
    public static synchronized String getAESPath(String customerName, int encryptType) {
        try {
            String strInstallPath = DBConnection.getInstallPath();
            strInstallPath = strInstallPath.substring(0, strInstallPath.lastIndexOf("\\"));
            String strPath = "";

            if (encryptType == ENCRYPTION_TYPE_MSP) {
                strPath = strInstallPath + getAESMspPath();
                Discovery.logger.info("AES Path" + strPath);

                if (!new File(strPath).exists()) {
                    strPath = strInstallPath + getAESOtherPath();
                    Discovery.logger.info("AES Path" + strPath);
                }
            } else {
                // A null name, or ims in any case, picks the shared file; otherwise Acme becomes
                // acme_AES.properties.
                if (customerName != null && !customerName.equalsIgnoreCase("ims")) {
                    strPath = strInstallPath + getAESOtherPathWithAccountName(customerName);
                } else {
                    strPath = strInstallPath + getAESOtherPath();
                }
            }

            // Fall back to the standalone war deployment when the chosen file is missing
            if (!new File(strPath).exists()) {
                strPath = strInstallPath + getAESMantisPath();
            }
            Discovery.logger.info("AES Path" + strPath);

            return strPath;
        } catch (Exception ex) {
            // Errors such as a null install path are logged and returned as an empty string.
            Discovery.logger.error("Exception in getAESPath() :: " + ex.getMessage(), ex);
            return "";
        }
    }

    private static String getAESMspPath() {
        return "\\WebManagement\\standalone\\deployments\\SapphireMSP.war\\WEB-INF\\classes\\com\\pririnia\\security\\AES.properties";
    }

    private static String getAESOtherPath() {
        return "\\WebManagement\\standalone\\deployments\\MiviVik.ear\\MiviVik.war\\WEB-INF\\classes\\com\\pririnia\\security\\AES.properties";
    }

    private static String getAESOtherPathWithAccountName(String customerName) {
        return "\\WebManagement\\standalone\\deployments\\MiviVik.ear\\MiviVik.war\\WEB-INF\\classes\\com\\pririnia\\security\\"
                + customerName.toLowerCase() + "_AES.properties";
    }

    private static String getAESMantisPath() {
        return "\\WebManagement\\standalone\\deployments\\MiviVik.war\\WEB-INF\\classes\\com\\pririnia\\security\\AES.properties";
    }
}
