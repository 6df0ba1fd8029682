/*
 * Builds file paths to AES properties files in the deployments folder that sits beside the install
 * directory given by DBConnection.getInstallPath(). getAESPath works out a new path on every call,
 * choosing by encryption type and customer name. setAESPath works out only the default path and
 * caches it in strAESPath, so later calls return the cached value. Both methods are synchronized
 * on the class, and both return an empty string when something fails.
 */
package com.pririnia.rabbit;

import java.io.File;

public class JobUtils {
 
  private static boolean bXMPPStatus=false;
   
  /**
   * Cache filled by setAESPath; while it is null or blank, the next setAESPath call resolves the
   * path again.
   */
  public static String strAESPath="";
  /**
   * getAESPath compares only against ENCRYPTION_TYPE_MSP, so every other value, including
   * ENCRYPTION_TYPE_OTHERES, takes the customer-name branch.
   */
  public static final int ENCRYPTION_TYPE_MSP = 1;
  public static final int ENCRYPTION_TYPE_OTHERES = 2;
    
  //Return AES File Path
 public static synchronized String getAESPath(String customerName, int encryptType){
        try{
            String strPath="";
                       
            String strInstallPath = DBConnection.getInstallPath();
            // Drops the last path segment, so "/opt/app/ConsoleManagement" becomes "/opt/app"; a
            // path with no "/" makes substring throw, and the catch then returns "".
            strInstallPath = strInstallPath.substring(0, strInstallPath.lastIndexOf("/"));
            
            if(encryptType == ENCRYPTION_TYPE_MSP){
                strPath = strInstallPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties";
                                  
                File file=new File(strPath);
                // Falls back to the MiviVik file when the SapphireMSP one is absent; the fallback
                // file is not checked for existence.
                if(!file.exists()) {
                    strPath = strInstallPath + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
                }
            }else{
                
                // A null name or "ims" in any case uses the shared file; any other name gets its
                // own file, so "Acme" gives "acme_AES.properties".
                if((customerName==null) || (customerName.equalsIgnoreCase("ims") )){
                strPath = strInstallPath + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
                }
               else{
                strPath = strInstallPath + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/" + customerName.toLowerCase() + "_AES.properties";
                }
            }
            return strPath;
        }catch(Exception ex){
          Discovery.logger.error("Exception in getAESPath() :: " + ex.getMessage(), ex);
          return "";
        }
    }
  

 //Resolve the AES File Path once and return it
 public static synchronized String  setAESPath(){
      // A failure stores "", so the next call retries instead of keeping a broken value.
      if(strAESPath==null || strAESPath.trim().isEmpty()){
        try{
        String strPath="";
        strPath = DBConnection.getInstallPath();
        strPath = strPath.substring(0, strPath.lastIndexOf("/"));          
        strPath = strPath.concat("/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties");                                    
        strAESPath=strPath;
        }catch(Exception Ex){
          Discovery.logger.error("Exception in setAESPath() :: "+Ex);
          strAESPath="";
        }
      }
     return strAESPath;
    }
  
  
}
