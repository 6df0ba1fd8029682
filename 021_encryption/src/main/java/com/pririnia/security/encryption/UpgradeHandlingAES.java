/*
 * Moves stored secrets from base64 encoding to keyed encryption and salted SHA-256 hashes. main
 * reads the install path and install type from a registry export, then, by install type, writes a
 * fresh AES.properties key file and re-encrypts the database password in the console config file.
 * It also re-encrypts the passwords in config files listed in Base64EncryptedPwdFiles.properties,
 * then in one transaction hashes user passwords and encrypts the table columns listed in
 * Base64.properties. The steps share static fields (base folder, install path, install type, local
 * path), so getInstallPath must run before the rest. Each property rewrite first copies the file
 * to a _backup copy, and restorePropertiesFile copies those back after a failure.
 */
package com.pririnia.security.encryption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Every member is static and the upgrade context lives in static fields, so calls depend on one
 * another and a second run in the same process starts from the values the first one left.
 */
public class UpgradeHandlingAES {    
    /**
     * Folder that holds AES.properties and Base64.properties; ConvertOtherCrendDetails reads this
     * field instead of a parameter, so it must point at the current database's war folder before
     * each call.
     */
    private static String strBaseFilePath="";
    public static String strMiviVikInstallatPath="";
    public static String strDabasServerAccess="";
    public static int nDBPort=3306;
    /**
     * Set by getInstallPath from the InstallType registry value; while empty it matches neither
     * "MSPServer" nor "ClusterMember", which sends main down the single-server branch.
     */
    private static String strInstallType="";
    /**
     * Shared source of random bytes for the password salts.
     */
    private static SecureRandom Random = new SecureRandom();
    /**
     * Kept in a field so the catch in main can pass the processed customer names to
     * restorePropertiesFile; it is still null if the failure comes before the list is built.
     */
    private static List<String> customerList=null;
    /**
     * True only in the MSP branch; main's catch passes it to restorePropertiesFile as isNew.
     */
    private static boolean isServer=false;
    /**
     * Install folder read from the registry; encryptOtherConfigProperties falls back to the
     * AES.properties under its security folder.
     */
    public static String strLocalPath="";
    
    public static void main(String[] args) 
    {
        try 
        {
              // args[0] is the war folder that receives AES.properties and args[1] is the install
              // path; any other argument count only prints an error.
              if(args.length==2) {
                  // Must run first: it fills strInstallType, which picks the branch below. It also
                  // sets strMiviVikInstallatPath, which args[1] then overwrites.
                  strLocalPath = getInstallPath("Sapphire-IMS");
                  /***********************************************************
                    STEP 1: Create AES.properties file inside the given base folder
                    STEP 2: Encrypt MASTER CONFIG DB Password with new AES.properties file
                    STEP 3: Hash USER table PWD columns base64 data
                    STEP 4: Encrypt other table columns and config file passwords base64 data with AES.properties file except the USER table PWD columns base64 data
                    ****************************************************************/  
                  strBaseFilePath = args[0];
                  strMiviVikInstallatPath = args[1];
                  // Single-server branch, also taken when the install type is empty or unknown.
                  if (!strInstallType.equalsIgnoreCase("MSPServer") && !strInstallType.equalsIgnoreCase("ClusterMember")) {
                      // The key file has to exist before step 2, because
                      // encryptSappDBConfigPassword encrypts with the AES.properties in this
                      // folder.
                      createAESPropertiesFile(strBaseFilePath);                                                                                                                       //STEP 1

                      encryptSappDBConfigPassword(strBaseFilePath, false);                                                                                                                  //STEP 2
                      
                      // A one-entry list, so CUSTOMER_WARFILE entries and the restore step work on
                      // the single master war.
                      customerList = new ArrayList<>();
                      customerList.add("MiviVik");
                      // Runs outside the database transaction; if a later step fails, only the
                      // catch in main (restorePropertiesFile) puts the config files back from
                      // their backups.
                      upgradePwdOfProperTiesFilesToAes(strLocalPath, strBaseFilePath, false, customerList, false);                                                                                //STEP 4
                      
                      // Auto-commit is off so hashing and column encryption are committed
                      // together, only after both finish.
                      try (Connection con = new DBConnection().getInstance("ims");) {
                      con.setAutoCommit(false);
                      convertUserDetails("ims", con);                                                                                                                                     //STEP 3
                      ConvertOtherCrendDetails("ims", con);                                                                                                                               //STEP 4
                      con.commit();
                      con.setAutoCommit(true);
                       }
                      // The key file is copied into the security folder only after the commit
                      // succeeds.
                      CopyFile(strBaseFilePath + "/AES.properties", strLocalPath+"\\ConsoleManagement\\AppData\\security\\MiviVik.properties" );
                  }
                  else if (strInstallType.equalsIgnoreCase("MSPServer")) {
                        // Points the base folder at the MSP war folder instead of the master war
                        // folder taken from args[0].
                        strBaseFilePath = strBaseFilePath.replaceAll("MiviVik.war", "SapphireMSP.war");
                        isServer=true;
                        /***********************************************************
                        STEP 1: Create AES.properties file inside the SapphireMSP.war base folder
                        STEP 2: Encrypt MASTER DB Password with new AES.properties file
                        STEP 3: Hash all MSP and customer USER table PWD columns base64 data
                        STEP 4: Encrypt all other table columns base64 data 
                                with AES.properties file except the USER table PWD columns 
                                base64 data of MASTER and all Customer DBs
                        **********************************************************/
                        createAESPropertiesFile(strBaseFilePath);                                                                               //STEP 1
         
                        // isMSP true makes a failed step restore the config files in server mode.
                        encryptSappDBConfigPassword(strBaseFilePath, true);                                                                          //STEP 2

                        // Keeps the MSP war path, because the customer loop below rewrites
                        // strBaseFilePath.
                        String strMAsterWar = strBaseFilePath;
                        Map<String, String> mapCrds = null;
                        try (Connection con = new DBConnection().getInstance("ims");) {
                        con.setAutoCommit(false);
                        // Returns each MSP user's new hash by userName, so the customer databases
                        // can reuse it.
                        mapCrds = convertMSPUserDetails("ims", con);                                                                            //STEP 3
                        ConvertOtherCrendDetails("ims", con);                                                                                   //STEP 4
                             
                        CopyFile(strBaseFilePath + "/AES.properties", strLocalPath + "\\ConsoleManagement\\AppData\\security\\MiviVik.properties");
                        // Customer names are read on the same connection, inside the open
                        // transaction.
                        customerList = GetCustomerNames(con);
                        String strPrevWar = "SapphireMSP.war";
                        for (String strCust : customerList) {
                            // Each pass swaps the previous war name for the current one, e.g.
                            // ".../SapphireMSP.war" becomes ".../c1.war", then ".../c2.war".
                            // ConvertOtherCrendDetails therefore reads the current customer's key
                            // file and column list.
                            strBaseFilePath = strBaseFilePath.replaceAll(strPrevWar, strCust + ".war");
                            // Each customer database gets its own new key, written before its
                            // columns are encrypted with it.
                            createAESPropertiesFile(strBaseFilePath);
                            convertCustomerUserDetails(strCust, mapCrds, con);
                            ConvertOtherCrendDetails(strCust, con);
                            strPrevWar = strCust + ".war";
                            CopyFile(strBaseFilePath + "/AES.properties", strLocalPath + "\\ConsoleManagement\\AppData\\security\\" + strCust + ".properties");
                        }

                        // Takes the MSP war path; upgradePropertiesFileOfAllCustWar swaps the war
                        // name per customer, so each customer's config files use that customer's
                        // key file.
                        upgradePwdOfProperTiesFilesToAes(strLocalPath, strMAsterWar, isServer, customerList, false);                                    //STEP 4
                        // One commit covers the MSP tables and every customer database.
                        con.commit();
                        
                        con.setAutoCommit(true);
                  }}
                  else if (strInstallType.equalsIgnoreCase("ClusterMember")) {
                        // A cluster member writes its key file to the local security folder and
                        // does no database steps.
                        strBaseFilePath = strLocalPath + "\\ConsoleManagement\\AppData\\security";
                        createAESPropertiesFile(strBaseFilePath);                                                                               //STEP 1

                         encryptSappDBConfigPassword(strBaseFilePath, false);                                                                                                                  //STEP 2
                      
                        customerList = new ArrayList<>();
                        customerList.add("MiviVik");
                        upgradePwdOfProperTiesFilesToAes(strLocalPath, strBaseFilePath, false, customerList, false); 
                      
                      }
              }
              else {
                  System.err.println("Error . In correct argument count");              
              }
        }
        catch (Exception e) 
        {
            System.err.println("Exception during the upgrade "+ e.getMessage());
            for (StackTraceElement ste : e.getStackTrace()) {
                System.err.println(" ---- " + ste.toString());
            }
            // Any failure copies config backups back under the install path, using the customer
            // list as far as it was built.
            restorePropertiesFile(strMiviVikInstallatPath, isServer, customerList);
            printStackTrace(e);
        }       
    }
    /**
     * Runs steps 1, 3 and 4 for one new customer on a connection the caller owns. The war path and
     * install path overwrite the static fields, so ConvertOtherCrendDetails reads this customer's
     * key file and Base64.properties.
     */
    public static void newCustomerCreation(String strWarFileName, String sapphireDetailpath,String strCustomerDbName, Connection con) throws Exception
    {   
        try{
        strBaseFilePath = strWarFileName; 
        strMiviVikInstallatPath = sapphireDetailpath;
        DBConnection.setResetConfFile();
        /***********************************************************
        STEP 1: Create AES.properties file inside the customer war folder
        STEP 3: Hash USER table PWD columns base64 data
        STEP 4: Encrypt other table columns base64 data with AES.properties file except the USER table PWD columns base64 data
        ****************************************************************/
        createAESPropertiesFile(strBaseFilePath);                                    //STEP 1
        
        ArrayList<String> strCusoList=new ArrayList<>();
        strCusoList.add(strCustomerDbName);
        // With isNew and isCustomer both true, only the CUSTOMER_WARFILE entries are rewritten,
        // named after this customer and encrypted with its key file. This does not happen when the
        // install type is ClusterMember.
        upgradePwdOfProperTiesFilesToAes(strMiviVikInstallatPath, strBaseFilePath, true, strCusoList, true);
        
         con.setAutoCommit(false);
         convertUserDetails(strCustomerDbName, con);                                  //STEP 3
                ConvertOtherCrendDetails(strCustomerDbName, con);                     //STEP 4
        con.commit();
                con.setAutoCommit(true);
        }
        catch(Exception e){
                try {
                    // Rolls back only if the transaction is still open, and restores auto-commit
                    // before rethrowing the original exception.
                    if (!con.getAutoCommit()) con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException se) {    
                     System.err.println("Exception during the newCustomerCreation "+ e);  
                }
                System.err.println("Exception during the newCustomerCreation "+ e); 
        throw e;
        }
   }

      /**
       * BigInteger drops leading zero bytes, so the result is left-padded to two hex digits per
       * byte. For example {0x00,0x0f} gives "f", padding 3 adds "000", and the result is "000f".
       */
      private static String toHex(byte[] array) {   
        BigInteger bi = new BigInteger(1, array);
        String hex = bi.toString(16);
        int paddingLength = (array.length * 2) - hex.length();
        if(paddingLength > 0)
        {
            return String.format("%0"  +paddingLength + "d", 0) + hex;
        }else{
            return hex;
        }
    }
    
    /**
     * Reads two hex characters per byte, e.g. "0aff" gives {10, -1}; an odd trailing character is
     * ignored.
     */
    private static byte[] fromHex(String hex) {   
      byte[] bytes = new byte[hex.length() / 2];    
      for(int i = 0; i<bytes.length ;i++) {
        bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }   
      return bytes;
    }
    
    // Salted SHA-256 hash of a base64 encoded password, stored as base64("<hex hash>_SAPP_<salt>")
    private static String getHashedPassword(String strEnryptPWD) {
     
        try {
            
            // 16 random bytes give 32 hex characters; only the first 16 are kept as the salt.
            byte bytes[] = new byte[16];
			Random.nextBytes(bytes);
            String strSalt = toHex(bytes).substring(0, 16);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");  
            // Hashes the decoded old plaintext followed by the salt, both as UTF-8.
            byte[] bytPassword = messageDigest.digest((new String(Base64.decode(strEnryptPWD), StandardCharsets.UTF_8) + strSalt).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeBytes((toHex(bytPassword) + "_SAPP_" + strSalt).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("during the getHashedPassword "+ e.getMessage());
            // Throws an unchecked exception, so the convert loops abort and main never reaches
            // commit.
            throw new IllegalStateException("Password could not be hashed", e);
        }
    }
    /**
     * Recomputes a stored hash for a candidate password: the salt is taken from after "_SAPP_" in
     * the stored value, and the result has the same format, ready to compare. A stored value
     * without the separator fails at arr[1], is caught, and returns null.
     */
    public static String getHashedPassword(String strPassword, String strEnryptPWD) {
        String generatedPassword = null;
        try {
            String[] arr = new String(Base64.decode(strEnryptPWD)).split("_SAPP_");
            if(arr.length > 0){
                String temp = strPassword + arr[1];
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] bytes = messageDigest.digest(temp.getBytes(StandardCharsets.UTF_8));
                generatedPassword = Base64.encodeBytes((toHex(bytes) + "_SAPP_" + arr[1]).getBytes());
            }
        } catch (Exception e) {
            System.out.println("Exception during the getHashedPassword "+ e.getMessage());
        }
        return generatedPassword;
    }
    
    
    //===========================================================================================
    //STEP -  3 START  Below code is Hash USER table PWD columns base64 data
    //===========================================================================================    
       private static void convertUserDetails(String strDBName, Connection con) throws Exception 
           {
             // Reads every userdetails row and rewrites its password by userName, inside the
             // caller's transaction; the first failure is logged and rethrown.
             try (
                 PreparedStatement userDetails = con.prepareStatement("Select userName, Password from "+ strDBName+".userdetails");
                 ResultSet userInfo = userDetails.executeQuery(); 
                 PreparedStatement userDetailsUpd = con.prepareStatement("Update "+ strDBName+".userdetails set password = ? where userName = ? ");
                ) {
                    while (userInfo.next()) {
                        String strPassword = userInfo.getString("Password");
                        // The stored value must be base64 of the plaintext, since
                        // getHashedPassword decodes it before hashing.
                        userDetailsUpd.setString(1, getHashedPassword(strPassword));
                        userDetailsUpd.setString(2, userInfo.getString("userName"));
                        userDetailsUpd.executeUpdate();
                    }            
             }
                catch (Exception e) {
                    System.err.println("Exception in the convertUserDetails update "+ e);
                    printStackTrace(e);
                    throw e;
                }
        }
       
    /**
     * Same hashing as convertUserDetails on msp_userdetails. It also returns userName mapped to
     * the exact stored value, salt included, so customer rows for the same user receive an
     * identical hash.
     */
    private static Map<String,String> convertMSPUserDetails(String strDBName, Connection con) throws Exception 
       {
         Map<String, String> map = new HashMap<>();
         try (
                 PreparedStatement userDetails = con.prepareStatement("Select userName, Password from " + strDBName + ".msp_userdetails");
                 ResultSet userInfo = userDetails.executeQuery();
                 PreparedStatement userDetailsUpd = con.prepareStatement("Update " + strDBName + ".msp_userdetails set Password = ? where userName = ? ");            
            ){
                String strhashcode = "";
                while (userInfo.next()) {
                    String strEncPass = userInfo.getString("Password");
                    strhashcode = getHashedPassword(strEncPass);
                    userDetailsUpd.setString(1, strhashcode);
                    userDetailsUpd.setString(2, userInfo.getString("userName"));
                    userDetailsUpd.executeUpdate();
                    // If a userName appears more than once, the map keeps the hash from the last
                    // row.
                    map.put(userInfo.getString("userName"), strhashcode);
                }
            }
            catch (Exception e) {
                System.err.println("Exception in the convertMSPUserDetails update "+ e);
                printStackTrace(e);
                throw e;
            }
        return map;
       }
       
       private static void convertCustomerUserDetails(String strDbName, Map<String,String> m, Connection con) throws Exception 
       {
            try (
                 PreparedStatement userDetails = con.prepareStatement("Select userName, Password from "+ strDbName+".userdetails");
                 ResultSet userInfo = userDetails.executeQuery(); 
                 PreparedStatement userDetailsUpd = con.prepareStatement("Update "+ strDbName+".userdetails set password = ? where userName = ? ");
                ) {
                    while (userInfo.next()) {

                        // Users that also exist in the MSP master reuse the master hash
                        if(m.containsKey(userInfo.getString("userName"))){
                            userDetailsUpd.setString(1, m.get(userInfo.getString("userName")));
                        }else {
                            // Users not in the MSP map get a new hash with their own salt.
                            userDetailsUpd.setString(1, getHashedPassword(userInfo.getString("Password")));
                        }
                        userDetailsUpd.setString(2, userInfo.getString("userName"));
                        userDetailsUpd.executeUpdate();
                    }            
             }
                catch (Exception e) {
                    System.err.println("Exception in the convertCustomerUserDetails update "+ e);
                    printStackTrace(e);
                    throw e;
                }
        }
  //=================================================================================          
  //STEP -  3 END  Above code is Hash USER table PWD columns base64 data
  //=================================================================================  
    
    
  //=================================================================================          
  //STEP -  4 START  Below code is Encrypt Other Table Columns
  //=================================================================================  
       private static void ConvertOtherCrendDetails(String strDBName, Connection con) throws Exception {
        // Each key in Base64.properties is a table name. Its value is a comma column list,
        // optionally followed by "$$SAPP$$" and a where clause, with an optional
        // "$$MACRO_SITEID$$" marker. For example, "pwd,token$$SAPP$$type=1" selects pwd and token
        // where type=1 and encrypts each non-empty cell.
        String strAesFileName=strBaseFilePath+ "/AES.properties";
        InputStream is= null;
           try {
               int nColCount=0;
               boolean bExistFlag=false;
               String strfileName = strBaseFilePath+ "/Base64.properties";
               try (InputStream inCon = new FileInputStream(strfileName);) {
                   is = inCon;
                    Properties configProp = new Properties();
                    configProp.load(is);
                    
                    for (final String name : configProp.stringPropertyNames()) {
                         String strTableName=name;
                         // Tables missing from this database are skipped, so one list can serve
                         // databases with different schemas.
                         bExistFlag=checkTableExistorNot(strTableName, con, strDBName);
                         if(bExistFlag) {//If table is not exist means just skip. 
                              // The marker may appear anywhere in the value; it selects the siteId
                              // branch and is then removed before splitting.
                              boolean nSapp=configProp.getProperty(name).contains("$$MACRO_SITEID$$");
                              String strUpdate= configProp.getProperty(name).replace("$$MACRO_SITEID$$", "");
                              // Splits on the literal $$SAPP$$: index 0 is the column list and
                              // index 1, if present, the filter.
                              String strCols[]=strUpdate.split("\\$\\$SAPP\\$\\$");
                              String strWhere="";
                              if(strCols.length>1)
                                   if(strCols[1]!=null)
                                        strWhere=" where "+ strCols[1];
                              if(!nSapp) {
                                   // Branch without site scoping: only the listed columns,
                                   // narrowed by the optional filter.
                                   try (PreparedStatement prepstmt = con.prepareStatement("Select "+strCols[0]+" from "+ strDBName+"."+strTableName+strWhere+"");
                                        ResultSet rs = prepstmt.executeQuery();){
                                        ResultSetMetaData rsMD = rs.getMetaData();
                                        nColCount= rsMD.getColumnCount();
                                        String strBaseDecoded[]=new String[nColCount];
                                        String strAESEncoder[]= new String[nColCount];
                                        String strCol[]= new String[nColCount];
                                        String strBaseEncoded="";
                                        while (rs.next()) {
                                             for (int i = 0; i < nColCount; i++){
                                                  strCol[i]=rsMD.getColumnName(i+1);
                                                  strBaseEncoded=rs.getString(i+1);
                                                  // Null, blank and literal "null" cells are left as
                                                  // they are.
                                                  if(strBaseEncoded!=null && !strBaseEncoded.trim().isEmpty() && !strBaseEncoded.equalsIgnoreCase("null")){
                                                      strBaseDecoded[i]=new String(Base64.decode(strBaseEncoded));
                                                            // Encrypts with the key file in strBaseFilePath, the
                                                            // one created for this database.
                                                            strAESEncoder[i]= EncryptionUtil.encrypt(strAesFileName, strBaseDecoded[i]);
                                                       String andFlag="";
                                                       if(!strWhere.equalsIgnoreCase("")){
                                                            andFlag=" and "+strCols[1];
                                                       }
                                                      
                                                       // Rows are matched by their old value (plus the
                                                       // filter), not by key. Every row holding that value
                                                       // is rewritten by the first update, and later rows
                                                       // with the same value then match nothing.
                                                       try (PreparedStatement updStmt = con.prepareStatement("Update "+ strDBName+"."+strTableName+" set "+strCol[i]+"=? where "+strCol[i]+"=? "+andFlag)) {
                                                            updStmt.setString(1, strAESEncoder[i]);
                                                            updStmt.setString(2, strBaseEncoded);
                                                            updStmt.executeUpdate();
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                              else{
                                   // siteId is selected first so that each update can be narrowed
                                   // to the row's site.
                                   try (PreparedStatement prepstmt = con.prepareStatement("Select siteId,"+strCols[0]+" from "+ strDBName+"."+strTableName+strWhere+"");
                                        ResultSet rs = prepstmt.executeQuery();){
                                        ResultSetMetaData rsMD = rs.getMetaData();
                                        // For example, columns "pwd,token" give 3 result columns,
                                        // so nColCount is 2 and j walks result columns 2 and 3.
                                        nColCount= rsMD.getColumnCount()-1;//Due to siteid column
                                        String strBaseDecoded[]=new String[nColCount];
                                        String strAESEncoder[]= new String[nColCount];
                                        String strCol[]= new String[nColCount];
                                        String strBaseEncoded="";
                                        Object strSiteId=null;
                                        while (rs.next()) {
                                             strSiteId=rs.getObject(1);
                                             for (int i = 0,j=2; i < nColCount; i++,j++){
                                                  strCol[i]=rsMD.getColumnName(j);
                                                  strBaseEncoded=rs.getString(j);
                                                  if(strBaseEncoded!=null && !strBaseEncoded.trim().isEmpty() && !strBaseEncoded.equalsIgnoreCase("null")){
                                                       strBaseDecoded[i]=new String(Base64.decode(strBaseEncoded));
                                                            strAESEncoder[i]= EncryptionUtil.encrypt(strAesFileName, strBaseDecoded[i]);  
                                                      
                                                       String andFlag="";
                                                       if(!strWhere.equalsIgnoreCase("")){
                                                            andFlag=" and "+strCols[1];
                                                       }
                                                                                                        

                                                       // Adds siteID to the match, so only rows from the
                                                       // same site with the same old value change.
                                                       try (PreparedStatement updStmt = con.prepareStatement("Update "+ strDBName+"."+strTableName+" set "+strCol[i]+"=? where "+strCol[i]+"=? and siteID=? "+andFlag)) {
                                                            updStmt.setString(1, strAESEncoder[i]);
                                                            updStmt.setString(2, strBaseEncoded);
                                                            updStmt.setObject(3, strSiteId);
                                                            updStmt.executeUpdate();
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                          }                             
                    }
               }
            }
            catch (Exception e) {
                                // Rethrows so the caller does not commit.
                                System.err.println("Exception in Update tables"+ e);
                                printStackTrace(e);
                                throw e;
                        }
      }
       
//=================================================================================          
//STEP -  4 END  Above code is Encrypt Other Table Columns With exception of the USER table PWD columns
//=================================================================================  
       
    public static String getInstallPath(String productName) {
        // Exports the product's registry key with regedit to Regout.txt in the working folder,
        // reads ApplicationPath and InstallType from the UTF-16 export, then deletes the file. Any
        // failure is thrown as IllegalStateException.
        String installPath="";
         try {           
            
            File fInstallPath = new File(".");
            String strInstallPath = "";           
            // The absolute path of "." ends in "."; dropping that character leaves a trailing
            // separator, and backslashes are doubled before "Regout.txt" is appended.
            strInstallPath= fInstallPath.getAbsolutePath().substring(0,fInstallPath.getAbsolutePath().length()-1).replace("\\", "\\\\");
            strInstallPath=strInstallPath+ "Regout.txt";
            File fileavailabe = new File(strInstallPath);
            // An existing export file is reused instead of calling regedit again.
            if(!fileavailabe.exists())
            {
                // A 64-bit JVM reads the WOW6432Node view of the registry key.
                if (System.getProperty("sun.arch.data.model").equals("64")) {
                    Runtime runtime = Runtime.getRuntime();
                    System.out.println("regedit /E "+"\"" +strInstallPath+"\"  "+"\"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\"+productName+"\"");
                    runtime.exec("regedit /E "+"\"" +strInstallPath+"\"  "+"\"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\"+productName+"\"").waitFor();
                    System.out.println("Sapphire installed path file created successfully");
                } else {
                    Runtime.getRuntime().exec("regedit /E "+"\"" +strInstallPath+"\"  "+"\"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\"+productName+"\"").waitFor();
                    System.out.println("Sapphire installed path file created successfully");
                }
            }
            
            //Read Installation path from file
            try (FileInputStream fis = new FileInputStream(strInstallPath);
                 InputStreamReader isr = new InputStreamReader(fis, "UTF16");
                 BufferedReader br = new BufferedReader(isr);) {
                String s;
                while ((s = br.readLine()) != null) {                
                    if (s.contains("ApplicationPath")) {
                        // An export line looks like "Name"="value"; skipping the three characters
                        // of "=" and dropping the last character leaves value, e.g.
                        // "InstallType"="MSPServer" gives MSPServer.
                        int n = s.indexOf("\"=");
                        int m = s.length() - 1;
                        n += 3;
                        installPath = s.substring(n, m);
                        // continue stops an ApplicationPath line from also being read as the
                        // install type.
                        continue;
                    }
                    if (s.contains("InstallType")) {
                        int n = s.indexOf("\"=");
                        int m = s.length() - 1;
                        n += 3;
                        strInstallType = s.substring(n, m);
                    }
                    
                }
            }
            // Deleting the export makes the next call read the registry again.
            fileavailabe.delete();

        } catch (Exception ex) {
            System.err.println("Util :: Exception Caught in getInstallPath. Message: " + ex);
            throw new IllegalStateException("Install path could not be read", ex);
        }
        // Export files escape backslashes as pairs; collapsing them gives a normal Windows path,
        // which is also stored as the install path field.
        installPath=installPath.replace("\\\\", "\\");
        strMiviVikInstallatPath=installPath;
        return installPath;
    }
    
     /**
      * Returns the DBName of customers with status 0. When SIMS_INSTALL_TYPE is 4 only addonId '0'
      * qualifies; otherwise the addon id from msp_addondetails is used. These names serve both as
      * schema names and as war folder names.
      */
     private static ArrayList<String> GetCustomerNames(Connection con) {
        ArrayList<String> arrCustNames = new ArrayList<>();
        try {
            try (Statement stmt = con.createStatement();
                ResultSet result = stmt.executeQuery("select DBName,warfilename from customermaster cm where cm.CustomerStatus = 0 and cm.addonId in (select AddonId from customermaster where AddonId in (if((select SettingValue from configsettings where SettingKey='SIMS_INSTALL_TYPE')=4 ,'0',(SELECT addonId FROM msp_addondetails ))))");) {
                while (result.next()) {
                    arrCustNames.add(result.getString("DBName"));
                }
            }
        } catch (Exception e) {
            System.err.println("Exception in the UserDetails update" + e);
            throw new IllegalStateException("Customer list could not be read", e);
        }
        return arrCustNames;
    }
    
    /**
     * Prints only the stack frames; callers print the message themselves.
     */
    public static void printStackTrace(Exception e) {
        for (StackTraceElement ste : e.getStackTrace()) {
            System.err.println(" ---- " + ste.toString());
        }
    }

    /**
     * Copies bytes in 1 KB chunks and overwrites the destination; a failure is rethrown unchecked.
     * Closing the streams again in finally does no harm after a normal close.
     */
    private static void CopyFile(String strSrc, String strDest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File fSrc = new File(strSrc);
            File fDest = new File(strDest);
            in = new FileInputStream(fSrc);
            out = new FileOutputStream(fDest);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            System.out.println("File is copied successful!");
        } catch (Exception e) {
            printStackTrace(e);
            throw new IllegalStateException("File copy failed", e);
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { }
            try { if (out != null) out.close(); } catch (IOException e) { }
        }
    }
    
    public static String getInstallType() {
        return strInstallType;
    }
    
   public static String getMiviVikInstallatPath() {
        return strMiviVikInstallatPath;
    }
     
   /**
    * Reads DatabasePassword from the console config file, strips surrounding quotes, decodes
    * base64, and encrypts with the given folder's AES.properties. It puts the quotes back and
    * rewrites the file, which first makes a backup. A missing key yields null, fails at the quote
    * check, and still takes the restore path.
    */
   public static void encryptSappDBConfigPassword(String strBaseFilePath, boolean isMSP) throws Exception {
        String strFName="";
        try{
            strFName = strMiviVikInstallatPath+ "/ConsoleManagement/Config/Conf_MiviVik.properties";

            String strPwd= getPropertyValueByKey(strFName,"DatabasePassword");
            
            boolean isQuote=false;
            if(strPwd.contains("\"")){
                strPwd=RemoveDoubleQuotes(strPwd);
                isQuote=true;
            }
            
            strPwd=new String(Base64.decode(strPwd));

            strPwd= EncryptionUtil.encrypt(strBaseFilePath+ "/AES.properties", strPwd);
            
            if(isQuote==true)
                strPwd = "\"" + strPwd + "\"";

            setPropertyValueByKey(strFName, "DatabasePassword", strPwd);
            }
        catch (IOException e) {
            System.err.println("*************File Not Found :: "+e.getMessage());
            for (StackTraceElement ste : e.getStackTrace()) {
                System.err.println(" ---- " + ste.toString());
            }
            // No customer list is passed, so only entries without CUSTOMER_WARFILE are restored.
            restorePropertiesFile(strMiviVikInstallatPath, isMSP, null);
            throw e;
        }
        catch(Exception e){
            restorePropertiesFile(strMiviVikInstallatPath, isMSP, null);
            throw e;
        }
    }

   /**
    * Returns null when the key is absent; an IOException such as a missing file is only printed
    * and also returns null.
    */
   public static String getPropertyValueByKey(String sFilePath, String sKey) throws Exception {
        String sValue = null;
        try
        {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(sFilePath);) {
                props.load(in);
                sValue = props.getProperty(sKey);
                in.close();
            }          
         
        }
        catch (IOException e) {
            
            System.err.println(" Exception caught ::: "+ e.getMessage());
            
        }
        catch(Exception e){
            throw e;
        }
        return sValue;
    }
   
   /**
    * Loads all entries, copies the file to its _backup name, and writes the entries back with one
    * value changed. Each call overwrites the backup with the file as it was just before this
    * write. Properties.store keeps neither the original comments nor the key order.
    */
   public static void setPropertyValueByKey(String sFilePath, String sKey, String sValue) throws Exception {
        try
        {
            Properties props = new Properties();
                try (InputStream in = new FileInputStream(sFilePath);) {
                    Properties p = new Properties();
                    p.load(in);

                    for (String key : p.stringPropertyNames()) {
                      props.setProperty(key, p.getProperty(key));
                    }
                }
            
            // For example, "server.properties" is backed up as "server_backup.properties", which
            // is the name restoreFunctionCall looks for.
            String strNewPath=sFilePath.replace(".properties","_backup.properties");
            CopyFile(sFilePath, strNewPath);
            
            try (OutputStream out = new FileOutputStream(sFilePath);) {
                props.setProperty(sKey, sValue);
                props.store(out, null);
                out.close();

            }
       }
        catch(Exception e){
            throw e;
        }
    }
   
   /**
    * Writes a new Key and IV from EncryptionUtil into AES.properties, replacing any existing file
    * in that folder.
    */
   public static void createAESPropertiesFile(String strSppPath)throws Exception {
        try{
            Properties props = new Properties();
            try (OutputStream out = new FileOutputStream(strSppPath+ "/AES.properties");) {
                props.setProperty("Key", EncryptionUtil.GetNewKey(128));
                props.setProperty("IV", EncryptionUtil.GetNewIV());
                props.store(out, null);
            }
            
        }
        catch(Exception e){
            throw e;
        }
    }

   /**
    * Each key in Base64EncryptedPwdFiles.properties is a file path template using
    * SAPP_INSTALLED_PATH and sometimes CUSTOMER_WARFILE. Its value lists property names separated
    * by $$SAPP$$. The key decides which key file encrypts that file. A failure restores the
    * backups and rethrows.
    */
   public static void upgradePwdOfProperTiesFilesToAes(String strSappInstallPath, String strMaserPath,boolean isNew, List<String> listCust, boolean isCustomer )  throws Exception {
        String strAESFileName= EncryptionUtil.getAesFilePathForPwdEncryption();
        try {

            try (InputStream in = new FileInputStream(strSappInstallPath+"\\ConsoleManagement\\AppData\\security\\Base64EncryptedPwdFiles.properties");) {
                // When called without main, as from newCustomerCreation, the install type is still
                // empty, so the registry is read here.
                strInstallType = getInstallType();
                if (strInstallType == null || strInstallType.trim().isEmpty())
                    getInstallPath("Sapphire-IMS");

                Properties pPropsForSearchString = new Properties();
                pPropsForSearchString.load(in);

                Set<String> keys = pPropsForSearchString.stringPropertyNames();
                String strKeyNew = null;
                                
                for (String key : keys) {
                    String strInput = pPropsForSearchString.getProperty(key);
                    // For example, "Password$$SAPP$$User" gives the property names Password and
                    // User.
                    String[] nCount = strInput.split("\\$\\$SAPP\\$\\$");
                    // The console config file is skipped; encryptSappDBConfigPassword already
                    // handles its password.
                    if (key.equals("SAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_MiviVik.properties")) {
                        continue;
                    }
                    if (key.equals("SAPP_INSTALLED_PATH/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties")  && isNew==false) {
                        String strNewKey = key.replace("SAPP_INSTALLED_PATH", strSappInstallPath);
                        String strNewFilePath = strSappInstallPath + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security";
                        encryptOtherConfigProperties(strNewFilePath + "/AES.properties", strNewKey, nCount);
                        continue;
                    }
                      // Skipped for single-customer runs and cluster members; those fall through
                      // to the else below. A server-mode run (isNew) encrypts with the MSP war's
                      // key file.
                      if (key.equals("SAPP_INSTALLED_PATH/WebManagement/standalone/deployments/MobileApp.war/WEB-INF/classes/com/pririnia/rest/jobprocessor/CloudConnectionDetails.properties")  && isCustomer==false && !strInstallType.equalsIgnoreCase("ClusterMember")) {
                        String strNewKey = key.replace("SAPP_INSTALLED_PATH", strSappInstallPath);
                        String strNewFilePath = strSappInstallPath + "/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security";
                        if(isNew==true) {
                            strNewFilePath = strSappInstallPath + "/WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security";
                        }
                        encryptOtherConfigProperties(strNewFilePath + "/AES.properties", strNewKey, nCount);
                    }
                        
                        else {
                        if (key.contains("CUSTOMER_WARFILE") && !strInstallType.equalsIgnoreCase("ClusterMember")) {
                            if (isCustomer==false) {
                                // Passes the MSP or master key file path; the helper swaps the war
                                // name for each customer in turn.
                                upgradePropertiesFileOfAllCustWar(listCust, strMaserPath + "/AES.properties", key.replace("SAPP_INSTALLED_PATH", strSappInstallPath), nCount);
                            } else {
                                strKeyNew = key.replace("SAPP_INSTALLED_PATH", strSappInstallPath).replace("CUSTOMER_WARFILE", listCust.get(0) + ".war");
                                encryptOtherConfigProperties(strMaserPath + "/AES.properties", strKeyNew, nCount);
                            }
                        }
                        else {
                            if(isCustomer==false){
                                // Shared files use the key file path from EncryptionUtil and are
                                // rewritten only in full upgrades, never for one new customer.
                                encryptOtherConfigProperties(strAESFileName, key.replace("SAPP_INSTALLED_PATH", strSappInstallPath), nCount);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            restorePropertiesFile(strSappInstallPath, isNew, listCust);
            throw e;
        }
    }
   
   /**
    * For customers [c1, c2], the key file path moves from SapphireMSP.war to c1.war to c2.war. The
    * file template first has CUSTOMER_WARFILE replaced by c1.war, then c1.war is replaced by
    * c2.war. A path without SapphireMSP.war keeps the same key file for every customer.
    */
   public static void upgradePropertiesFileOfAllCustWar(List<String> listCust, String strMaserPath,String strKey, String[] strProp )  throws Exception {
        String strPreWarName="SapphireMSP.war";
        try {            
            for (String strCustName : listCust) {
                strMaserPath = strMaserPath.replaceAll(strPreWarName, strCustName + ".war");

                if(strKey.contains("CUSTOMER_WARFILE"))
                    strKey = strKey.replace("CUSTOMER_WARFILE", strCustName + ".war");
                else
                    strKey = strKey.replace(strPreWarName, strCustName + ".war");

                
                encryptOtherConfigProperties(strMaserPath, strKey, strProp);
                strPreWarName= strCustName + ".war";
                        
            }
        } catch (Exception e) {
            throw e;
        }
    }
   
   /**
    * Uses the local security folder's AES.properties when the given key file does not exist. A
    * target file that does not exist is left alone. Each listed property is rewritten with its own
    * backup-and-write cycle.
    */
   public static void encryptOtherConfigProperties(String strNewFilePath, String strNewKey, String[] strProp) throws Exception {

        try {
            int len = 0;
            if (!new File(strNewFilePath).exists()) {
                strNewFilePath=strLocalPath+"\\ConsoleManagement\\AppData\\security\\AES.properties";
            }            
            for (String cols : strProp) {
                boolean isQuote=false;
                if (new File(strNewKey).exists()) {                    
                        String strKeyValue = getPropertyValueByKey(strNewKey, cols);
                        // Absent properties are skipped, so a listed name need not exist in every
                        // file.
                        if (strKeyValue == null) continue;
                        
                        if(strKeyValue.contains("\"")){
                            strKeyValue=RemoveDoubleQuotes(strKeyValue);
                            isQuote=true;
                        }
                        
                        // Values in DatabaseInfo.properties and application.properties are
                        // encrypted as stored, without base64 decoding.
                        if (!strNewKey.contains("DatabaseInfo.properties") && !strKeyValue.trim().isEmpty() && !strNewKey.contains("application.properties")) {
                            strKeyValue = new String(Base64.decode(strKeyValue));
                        }
                        if(!strKeyValue.trim().isEmpty()){
                            // Blank values stay blank instead of being encrypted.
                            strKeyValue = EncryptionUtil.encrypt(strNewFilePath, strKeyValue);
                        }
                        if(isQuote==true)
                            strKeyValue = "\"" + strKeyValue + "\"";
                        setPropertyValueByKey(strNewKey, cols, strKeyValue);
                }
            }
        }catch (IOException e) {
            System.err.println("*************File Not Found :: "+strNewKey+"    "+ e.getMessage());
            for (StackTraceElement ste : e.getStackTrace()) {
                System.err.println(" ---- " + ste.toString());
            }
        }
        catch (Exception e) {
            throw e;
        }
    }
   
   /**
    * Returns "" for null and strips one pair of quotes only when both ends are quoted. For
    * example, "\"abc\"" gives abc, while "\"abc" and a lone quote come back unchanged.
    */
   public static String RemoveDoubleQuotes(String strfield){
            if(strfield == null){
                return "";
            }else if(strfield.length() >1 && strfield.charAt(0) == '"' && strfield.charAt(strfield.length()-1) == '"' ){
                strfield = strfield.substring(1,strfield.length()-1);
                return strfield;
            }else {
                return strfield;
            }
        }
   
   /**
    * The result of delete is not checked.
    */
   private static void deleteOldFile(String strFileName) throws IOException {
       File f = new File(strFileName);
       f.delete();
   }
   
   /**
    * Copies the whole source into the destination through channels; the source file stays in
    * place.
    */
   private static void renameNewCreatedFile(String strSrc, String strDes) throws IOException  {
       try (FileChannel src = new FileInputStream(strSrc).getChannel();
               FileChannel dest = new FileOutputStream(strDes).getChannel();) {
           {
               dest.transferFrom(src, 0, src.size());
           }
       }
   }
  
   /**
    * Does nothing without a backup; otherwise replaces the file with the backup's content. Errors
    * are printed rather than thrown, so the other files still get restored.
    */
   private static void restoreFunctionCall(String ProperFile) 
   {
       try 
       {
            String strbackupfilename=ProperFile.replace(".properties","_backup.properties");
            if (!new File(strbackupfilename).exists()) return;
            deleteOldFile(ProperFile);
            String strNewFile=ProperFile.replace("_backup.properties", ".properties");
            renameNewCreatedFile(strbackupfilename, strNewFile);
       }
       catch (Exception e) {
            System.err.println("Exception during the restore of " + ProperFile + " " + e);
            printStackTrace(e);
       }
   } 
   
   /**
    * Walks the same template list as the upgrade. CUSTOMER_WARFILE entries are restored once per
    * listed customer and skipped when the list is null; every other entry is restored at its
    * install path. All exceptions are swallowed, so calling this from a catch block never hides
    * the original failure.
    */
   private static void restorePropertiesFile(String strSappInstallPath,boolean isNew, List<String> listCust) 
   {
       try {

            try (InputStream in = new FileInputStream(strSappInstallPath+"\\ConsoleManagement\\AppData\\security\\Base64EncryptedPwdFiles.properties");) {

                Properties pPropsForfile = new Properties();
                pPropsForfile.load(in);

                for (String key : pPropsForfile.stringPropertyNames()) {
                        if (key.equals("SAPP_INSTALLED_PATH/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties")  && isNew==false) {
                            restoreFunctionCall(key.replace("SAPP_INSTALLED_PATH", strSappInstallPath));
                        } else {
                            if (key.contains("CUSTOMER_WARFILE")) {
                                if(listCust!=null){
                                    for (String strCustName : listCust) {
                                            String strKeyNew = key.replace("SAPP_INSTALLED_PATH", strSappInstallPath).replace("CUSTOMER_WARFILE", strCustName + ".war");
                                            restoreFunctionCall(strKeyNew);
                                    }                                    
                                }
                            }
                            else {
                                restoreFunctionCall(key.replace("SAPP_INSTALLED_PATH", strSappInstallPath));
                            }
                        }
                }
            }

        } catch (Exception e) {

        }
   }
   
   /**
    * Runs a select on the table and reports false for any SQLException, not only for a missing
    * table.
    */
   private static boolean checkTableExistorNot(String strtable, Connection con, String strDbName) throws Exception
   {
       String SelectTableSQL="";
       SelectTableSQL="select * from "+strDbName+"." +strtable;
       try (PreparedStatement cstmt = con.prepareStatement(SelectTableSQL);
               ResultSet rsCount = cstmt.executeQuery();) {

       } catch (SQLException e) {            
            return false;
       }
     
       return true;
   }   
}
