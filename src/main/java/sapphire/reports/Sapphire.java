/*
 * Shared helpers for the web pages and services: they find the install through an exported
 * registry file, read tenant settings from ConfigSettings.configMap, and run SQL against the
 * tenant schema, whose name is joined into the query text. The site methods build on one another:
 * getSiteAccess yields the comma-separated blocked sites that getSiteList, getDefaultSelectedSite
 * and getAllSitesList exclude, and getSiteSystemIDs does the per-scope lookup behind
 * getSelectedPerformanceSystemIds. State shared by every caller sits in public static fields:
 * qtimer overwrites the customer and sign-out settings, LANGUAGE_MAP caches one I18n per language
 * for the session and select builders, and aesPathMap caches key file paths. Most failures are
 * logged and turned into an empty, zero or default result instead of being thrown.
 */
package sapphire.reports;

import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;

import com.Ostermiller.util.Base64;
import com.pririnia.settingsutil.ConfigSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

import sapphire.performance.BusinessServiceReportDAO;
import sapphire.servicedesk.utils.GetUserData;
import sapphire.ui.SapphireConfigsettings;

public class Sapphire {
	
    static StringBuffer locationTreeBuffer = null;
    
    /**
     * Single commons-logging logger that every method here writes to. It is declared before the
     * static fields near the end of the class, so it already exists when their initializers run
     * registryRead at class load.
     */
    static Log logger = LogFactory.getLog("teckno.log");
    
    /**
     * When true, tenant-specific file names get the schema or tenant plus "_" in front
     * (getInstalledPath, getAesPath); when false one shared file name is used.
     */
    public static boolean isServer = false;
    /**
     * This field and the five string fields below are static and written by qtimer, so they hold
     * whichever tenant's settings were loaded last, for every request in the JVM.
     */
    public static String customerAliasName = "";
    public static String customerName = "";
    public static String displayColumns = "";
    public static String searchType = "";
    public static String attachmentsCustomPath = "";
    public static String arivalRequestsAttachmentsCustomPath = "";
    /**
     * Sign-out interval and alert defaults (30 and 5) that stay in force until qtimer parses the
     * tenant's USER_AUTO_SIGN_OUT_INTERVAL and USER_AUTO_SIGN_OUT_ALERT settings.
     */
    public static int signInInterval=30;
    public static int alertInterval=5;
    public static int nHttpPort=80;
    public static int nHttpsPort=8443;
    public static boolean bHttpsEnabled=false;
    public static boolean bStatus=false;
    public static  Map<String, String> settingPrivilageAccess = new HashMap<String,String>();
    /**
     * Cache of key file paths keyed by lower-cased tenant, filled lazily by getAesPath; the
     * synchronized wrapper makes each computeIfAbsent run under the map's lock.
     */
    public static Map<String, String> aesPathMap= Collections.synchronizedMap(new HashMap<String,String>());
    /**
     * One I18n per language code. setMultiLagunageInSession adds entries under a lock on
     * Sapphire.class and republishes the map in the ServletContext; getAccessModules and
     * getMultiSiteSelectList look it up with the session's LANGUAGE_UNICODE.
     */
    public static final Map<String,I18n> LANGUAGE_MAP = Collections.synchronizedMap(new HashMap<String,I18n>());
    public static final Map<String,String> CUSTOMER_MAP = new HashMap<>();


	/**
	 * Finds the deployed web application directory from where this class's own .class resource was
	 * loaded. getResource resolves "Sapphire.class" relative to this package, the URL path is cut
	 * just before "/WEB-INF/classes/sapphire/reports/Sapphire.class", then percent-decoded.
	 * Example: "/C:/srv/app.war/WEB-INF/classes/sapphire/reports/Sapphire.class" gives
	 * "C:/srv/app.war". If the path lacks that suffix, indexOf returns -1 and substring throws, so
	 * "" is returned after logging.
	 */
	public String getWARFilePath(){
		String myclassname = "Sapphire.class";
		String myClassPath = "/WEB-INF/classes/sapphire/reports/";
		
		String className="";
		String file_path="";
		String exactpath=new String("");

		try{
			URL url=Sapphire.class.getResource(myclassname);
			className=url.getFile();	
			file_path=className.substring(0,className.indexOf(myClassPath+myclassname));
			String sub_string=java.net.URLDecoder.decode(file_path,"UTF8");
			// Drops the first character, the "/" that a file URL puts before a Windows drive
			// letter.
			exactpath=sub_string.substring(1, sub_string.length());
		}catch(Exception e){
			logger.error("ERROR:: Exception while getting WAR File path : "+e.getMessage());
			e.printStackTrace();
		}		
			

		return exactpath;

	}
	
    /**
     * Returns the full path of AssetInfo.properties (schema-prefixed when isServer) under the
     * deployed web application's WEB-INF\classes, found from the ApplicationPath value of the
     * install's registry key. The key is exported to instldpath.txt in the working directory only
     * when that file is missing, so an existing file is reused as is. The result is "" when
     * anything fails or no ApplicationPath line is found.
     */
    public static String getInstalledPath(String schema) {
        String final_path = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = new connection().getConnection();
            //Getting path from registry editor and store as text file 
            File current_dir = new File(".");
            // The absolute path of "." ends in that ".", which is cut off to leave the working
            // directory with its trailing separator, e.g. "C:\srv\bin\." becomes "C:\srv\bin\".
            String absolute_path = current_dir.getAbsolutePath().substring(0, current_dir.getAbsolutePath().length() - 1);
            // Every backslash is doubled before the file name is appended; the same string serves
            // the existence check, the regedit command line and the reader.
            absolute_path = absolute_path.replace("\\", "\\\\");
            String text_file = absolute_path + "instldpath.txt";
            File sapphire_path = new File(text_file);
            if (!sapphire_path.exists()) {
                // A 64-bit JVM exports the key from the WOW6432Node branch, any other from the
                // plain SOFTWARE branch. A missing sun.arch.data.model property throws here and
                // ends in the "" result.
                if (System.getProperty("sun.arch.data.model").equals("64")) {
                    Runtime run = Runtime.getRuntime();
                    Process process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");

                    // The export has to be complete before the file is opened below, so the call
                    // blocks until regedit exits.
                    process1.waitFor();
                } else {
                    Runtime run = Runtime.getRuntime();
                    Process process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
                    process1.waitFor();
                }
            }
            //Reading text file to get the Application path from registry
            FileInputStream registry_file = new FileInputStream(text_file);
            // Files written by regedit /E are UTF-16 text, so they are read with the UTF16 charset
            // instead of the platform default.
            InputStreamReader registry_inputstream = new InputStreamReader(registry_file, "UTF16");
            BufferedReader input_reader = new BufferedReader(registry_inputstream);
            String line = "";
            while ((line = input_reader.readLine()) != null) {
                // A matching line looks like "ApplicationPath"="C:\\Apps\\X". indexOf finds the
                // quote closing the value name, +3 skips the three characters quote, equals,
                // quote, and end_index drops the closing quote, leaving C:\\Apps\\X with its
                // backslashes still doubled as in the export. A later matching line overwrites an
                // earlier one.
                if (line.contains("ApplicationPath")) {
                    int start_index = line.indexOf("\"=");
                    int end_index = line.length() - 1;
                    start_index = start_index + 3;

                    final_path = line.substring(start_index, end_index);
                    // The doubled backslashes in the appended part match the doubled ones the
                    // export leaves in the value.
                    final_path = final_path + "\\\\WebManagement\\\\standalone\\\\deployments\\\\SapphireIMS.war\\\\WEB-INF\\\\classes\\\\" + (isServer ? schema + "_" : "") + "AssetInfo.properties";
                }
            }
            input_reader.close();


        } catch (Exception e) {
            logger.error("ERROR:: MobileAPP ::: Exception while getting getInstalledPath File path : " + e.getMessage(), e);

        } finally {
            connection.close(ps);
            connection.close(conn);
        }
        return final_path;
    }	
	
	/**
	 * Reverses encryptString: the text is Base64-decoded with the Ostermiller Base64 class; no key
	 * is involved.
	 */
	public String decryptString(String encryptedString){
		String decryptedString=new String("");
		decryptedString=Base64.decode(encryptedString);
		return decryptedString;
	}
	
	/**
	 * For each active site the database function getbsmrolebasedsystems is called for the user
	 * with modes 0, 1 and 2 and an empty fourth argument, then for each location whose parent is 1
	 * with modes 2 and 1, passing the location ID both as second argument and quoted as fourth.
	 * Whatever getDataFromQuery returns is not kept, so the method depends only on what the
	 * function does in the database. The caller owns the connection; only the statement is closed
	 * here.
	 */
	public void setRoleBasedSystems(String userID,HttpSession session, Connection con, String schema){
		Statement st=null;
		ResultSet rs = null;
		BusinessServiceReportDAO bsmDAO = new BusinessServiceReportDAO();
		try {
			st= con.createStatement();
			rs=st.executeQuery( "SELECT SiteID, SiteName FROM "+schema+".sitemaster where Status=1");
				
						while(rs.next()){		
							
							bsmDAO.getDataFromQuery("Select "+schema+".getbsmrolebasedsystems("+userID+","+rs.getString(1)+",0,'',0)", con, schema);
							bsmDAO.getDataFromQuery("Select  "+schema+".getbsmrolebasedsystems("+userID+","+rs.getString(1)+",1,'',0)", con, schema);
							bsmDAO.getDataFromQuery("Select  "+schema+".getbsmrolebasedsystems("+userID+","+rs.getString(1)+",2,'',0)", con, schema);
						}								
								// The site results are closed before the same statement runs the
								// location query.
								rs.close();	
				//To get the locations based tables for the given user						
		rs=st.executeQuery( "select LocationID from "+schema+".locationviewmaster where locationparent=1");
		
					while(rs.next()){
						// Here the location ID takes the place that holds the site ID in the site
						// loop above.
						bsmDAO.getDataFromQuery("Select  "+schema+".getbsmrolebasedsystems("+userID+","+rs.getString(1)+",2,'"+rs.getInt(1)+"',0)", con, schema);
						bsmDAO.getDataFromQuery("Select  "+schema+".getbsmrolebasedsystems("+userID+","+rs.getString(1)+",1,'"+rs.getInt(1)+"',0)", con, schema);
					}	
					rs.close();
			
		
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;			
			stackTrace = e.getStackTrace();			
				logger.error("**** Sapphire.java(setRoleBasedSystems) :::: "+e.getMessage());
			
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- "+stackTrace[i].toString());
			}
			
		}finally{
			connection.close(st);
		}			
	}
	
    /**
     * Returns a license value as a string, "0" when anything fails, including a tenant with no
     * settings map. Site "0" or "-1" is replaced by the first active site the query returns, and
     * "|--|"-separated site lists become comma lists. The validation class
     * IMSPackage.SIMS_Validate is loaded by reflection, so it needs a public no-argument
     * constructor, a public consolePath field and the methods named below. Install type "3" maps
     * modules 8, 14 and 15 to 113, 115 and 116; its other modules read the stored value from
     * getData. Other install types ask getLicenseInfo, or getLicenseExpDate for module 100.
     */
    public static String GetLicense(Connection conn, String consolePath, int moduleNumber, String siteID, String schema) {
        Statement stmt = null;
        ResultSet rs = null;
        String licenseCount = "0";
        try {
            stmt = conn.createStatement();
            String siteDIALL = siteID;
            Map<String, String> settingUtil = (Map) ConfigSettings.configMap.get(schema);
            String setUp = settingUtil.get("SIMS_INSTALL_TYPE");
            if (siteID.equals("0") || siteID.equals("-1")) {
                rs = stmt.executeQuery("select SiteID from " + schema + ".sitemaster where status=1");
                if (rs.next()) {
                    siteID = rs.getString(1);
                    siteDIALL = siteID;
                }
                rs.close();
            }
            if (siteDIALL.contains("|--|")) {
                siteDIALL = siteDIALL.replace("|--|", ",");
            }
            // Chained assignment: both consolePath and libPath gain the "\bin" suffix, and libPath
            // is what the validator's consolePath field receives.
            String libPath = consolePath = consolePath + "\\bin";
            Class simeClass = Class.forName("IMSPackage.SIMS_Validate");
            Object simwrapperObject = simeClass.newInstance();
            Object simobj = simwrapperObject;
            simeClass.getField("consolePath").set(simobj, libPath);

            if (setUp.equals("3")) {
                if (moduleNumber == 8) {
                    moduleNumber = 113;
                    Method calledMethod = simeClass.getMethod("gettingMsplicenceinfo", int.class);
                    licenseCount = calledMethod.invoke(simobj, moduleNumber).toString();
                } else if (moduleNumber == 14) {
                    moduleNumber = 115;
                    Method calledMethod = simeClass.getMethod("gettingMsplicenceinfo", int.class);
                    licenseCount = calledMethod.invoke(simobj, moduleNumber).toString();
                } else if (moduleNumber == 15) {
                    moduleNumber = 116;
                    Method calledMethod = simeClass.getMethod("gettingMsplicenceinfo", int.class);
                    licenseCount = calledMethod.invoke(simobj, moduleNumber).toString();
                } else {
                    // The stored value is decrypted by the database in the query. listPlaceholders
                    // and bindList split siteDIALL the same way, so for "3,7" the text gets "?,?",
                    // the sites bind to 1 and 2, and bindList returns 3 for ModuleID. When several
                    // rows match, the last one read wins.
                    try (PreparedStatement pst = conn.prepareStatement("select AES_DECRYPT(LInfo,'AES_KEY_PLACEHOLDER') LInfo from " + schema + ".getData where SiteID in (" + listPlaceholders(siteDIALL) + ") and ModuleID=?")) {
                        int index = bindList(pst, 1, siteDIALL);
                        pst.setInt(index, moduleNumber);
                        rs = pst.executeQuery();
                        while (rs.next()) {
                            licenseCount = rs.getString(1);
                        }
                        rs.close();
                    }
                }
            } else {
                if (moduleNumber != 100) {
                    Method calledMethod = simeClass.getMethod("getLicenseInfo", int.class);
                    licenseCount = calledMethod.invoke(simobj, moduleNumber).toString();
                } else {
                    Method calledMethod = simeClass.getMethod("getLicenseExpDate");
                    licenseCount = calledMethod.invoke(simobj).toString();
                }
            }
        } catch (Exception e) {
            logger.info(" **** Sapphire.java (GetLicense):::: " + e.getMessage());
            e.printStackTrace();
        } finally {
            connection.close(stmt);
        }
        return licenseCount;
    }

    /**
     * Starts from a fixed name for field IDs 11 and 13 to 17 ("" for any other ID), then reads the
     * visible permission rows of that project and field for the roles in listOfFixedFieldIds. Rows
     * are ordered by AccessToRole and each overwrites the previous name, so the row sorting last
     * decides; with no visible row the fixed name stays. Any failure is printed and leaves the
     * name reached so far.
     */
    public static String getFieldDisplayName(Connection conn, int fieldID, String selectedProjectID, String schema, String listOfFixedFieldIds) {
        Statement st = null;
        ResultSet rs = null;
        String DisplayName = "";
        try {
            st = conn.createStatement();
            if (fieldID == 11) {
                DisplayName = "Service";
            } else if (fieldID == 13) {
                DisplayName = "DerivedField1";
            } else if (fieldID == 14) {
                DisplayName = "DerivedField2";
            } else if (fieldID == 15) {
                DisplayName = "DerivedField3";
            } else if (fieldID == 16) {
                DisplayName = "Approval Manager";
            } else if (fieldID == 17) {
                DisplayName = "Work Group";
            }

            // One "?" per comma-separated role; the project and field take parameters 1 and 2, so
            // the roles are bound from 3 onward.
            try (PreparedStatement pst = conn.prepareStatement("select  displayName from " + schema + ".sd_fixedfileds_permissions where ProjectID=? and"
                    + "  FieldID=? and AccessToRole in(" + listPlaceholders(listOfFixedFieldIds) + ") and isvisible=1 order by AccessToRole")) {
                pst.setString(1, selectedProjectID);
                pst.setInt(2, fieldID);
                bindList(pst, 3, listOfFixedFieldIds);
                rs = pst.executeQuery();
                while (rs.next()) {
                    DisplayName = rs.getString(1);
                }
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close(st);
        }
        return DisplayName;
    }
	
	/**
	 * Parses and reformats with the same "yyyy-MM-dd HH:mm" pattern, so single-digit fields gain a
	 * leading zero and text after the minutes, such as seconds, is dropped because parse stops
	 * where the pattern ends. The formatter is lenient by default, so out-of-range fields roll
	 * over. Input that cannot be parsed is logged and returned unchanged.
	 */
	public static String getFormatedDate(String dateString){
		try {

		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    dateString = formatter.format(formatter.parse(dateString));
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;			
			stackTrace = e.getStackTrace();			
				logger.error("**** Sapphire.java(getFormatedDate) :::: "+e.getMessage());
			
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}
		
	    return dateString;
	}
	
	/**
	 * Base64-encodes the text with the Ostermiller Base64 class; decryptString reverses it.
	 */
	public String encryptString(String inputString){
		String encryptedString=new String("");
		encryptedString=Base64.encode(inputString);
		return encryptedString;
	}
	
	
        /**
         * Same registry lookup as getInstalledPath, but returns the ApplicationPath value with
         * "/ConsoleManagement" appended, e.g. C:\\Apps becomes C:\\Apps/ConsoleManagement. Here
         * the regedit process is destroyed after it exits and the reader is closed by
         * try-with-resources. installedWarPath calls this during class initialization, and a
         * failure gives "".
         */
        public String registryRead() {
        String final_path ="";
        try {
            //Getting path from registry editor and store as text file
            File current_dir = new File(".");
            String absolute_path = current_dir.getAbsolutePath().substring(0, current_dir.getAbsolutePath().length() - 1);
            absolute_path = absolute_path.replace("\\", "\\\\");
            String text_file = absolute_path + "instldpath.txt";
            File sapphire_path = new File(text_file);
            if (!sapphire_path.exists()) {
                Runtime run = Runtime.getRuntime();
                Process process1 = null;
                if (System.getProperty("sun.arch.data.model").equals("64")) {
                     process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");                    
                } else {
                     process1 = run.exec("regedit /E \"" + text_file + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");                    
                }
                process1.waitFor();
                process1.destroy();
            }
            try (FileInputStream registry_file = new FileInputStream(text_file); InputStreamReader registry_inputstream = new InputStreamReader(registry_file, "UTF16"); BufferedReader input_reader = new BufferedReader(registry_inputstream);
			) {
                //Reading text file to get the Application path from registry
                String line = "";
                while ((line = input_reader.readLine()) != null) {
                    if (line.contains("ApplicationPath")) {
                        int start_index = line.indexOf("\"=");
                        int end_index = line.length() - 1;
                        start_index = start_index + 3;

                        final_path = line.substring(start_index, end_index);
                        final_path = final_path + "/ConsoleManagement";
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Exception In Sapphire.java (registryRead method) *** " + e.getMessage());
	        for (StackTraceElement stackTrace : e.getStackTrace()) {
	            logger.error(" ---- "+stackTrace.toString());
			}

        }
        return final_path;
    }
	
	/**
	 * Returns the database server's current time as "yyyy-MM-dd HH:mm:ss", so it follows the
	 * server clock and time zone, not the JVM's. A null connection or a failed query gives "".
	 * Only the statement is closed; the connection stays with the caller.
	 */
	public String getCurentDateTime(Connection conn){
		ResultSet rs=null;
		Statement stmt = null;
		String date="";
		try{
			if(conn!=null){
				stmt=conn.createStatement();
				rs=stmt.executeQuery( "Select DATE_FORMAT(now(), '%Y-%m-%d %H:%i:%s')");
				while(rs.next()){
					date=rs.getString(1);
				}
				rs.close();
			}else{
				logger.error(" **** SapphireConfigsettings.java(getCurentDateTime) :::: connection is not established");
			}
		}catch(Exception e){
			logger.error(" **** SapphireConfigsettings.java(getCurentDateTime) :::: "+e.getMessage());
			
			StackTraceElement[] stackTrace = null;			
			stackTrace = e.getStackTrace();			
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error("---- "+stackTrace[i].toString());
			}
		}finally{
			connection.close(stmt);
		}
		return date;
	}
	
	/**
	 * Opens its own connection and builds the comma-separated list of sites that the site
	 * privilege rules attach to the user: rules naming one of the user's groups (category 2) or
	 * the user directly (category 3) contribute their category 1 entries. The Hashtable removes
	 * duplicates, so the order of the list is not defined. An empty result becomes "0", which
	 * keeps a caller's "not in (...)" clause valid.
	 */
	public String getSiteAccess(String UserID, String schema) {
		DataSource dataSource = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		String ImageName = null;
		String SiteAccess = "";
		try {
			conn = new connection().getConnection();
			st = conn.createStatement();
			String AccessID = "";
			try (PreparedStatement pst = conn.prepareStatement("Select GroupID from " + schema + ".groupdetail where UserID=?")) {
				pst.setString(1, UserID);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (AccessID.equalsIgnoreCase("")) {
						AccessID = rs.getString(1);
					} else {
						// Group IDs are joined without quotes and placed straight into the in()
						// list of the next query.
						AccessID = AccessID + "," + rs.getString(1);
					}
				}
				rs.close();
			}
			Hashtable ht = new Hashtable();
			// With no groups the list becomes in(NULL), which matches no row in SQL, so only the
			// user's own rules can add sites.
			rs = st.executeQuery("Select AccessTo from " + schema + ".site_privilege_details where RuleID in(select RuleID from " + schema + ".site_privilege_details where AccessCategory=2 and AccessTo in(" + (AccessID.isEmpty() ? "NULL" : AccessID) + ")) and AccessCategory=1");
			while (rs.next()) {
				// Hashtable refuses null keys and values, so a null AccessTo throws here and the
				// method ends with "0".
				ht.put(rs.getString(1), rs.getString(1));
			}
			rs.close();
			try (PreparedStatement pst = conn.prepareStatement("Select AccessTo from " + schema + ".site_privilege_details where RuleID in(select RuleID from " + schema + ".site_privilege_details where AccessCategory=3 and AccessTo=?) and AccessCategory=1")) {
				pst.setString(1, UserID);
				rs = pst.executeQuery();
				while (rs.next()) {
					ht.put(rs.getString(1), rs.getString(1));
				}
				rs.close();
			}
			Enumeration en = ht.keys();
			while (en.hasMoreElements()) {
				if (SiteAccess.equalsIgnoreCase("")) {
					SiteAccess = en.nextElement().toString();
				} else {
					SiteAccess = SiteAccess + "," + en.nextElement().toString();
				}
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In Sapphire.java(getSiteAccess function) :: " + e.getMessage());
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- " + stackTrace[i].toString());
			}
		} finally {
			connection.close(st);
			connection.close(conn);
		}
		if (SiteAccess.equalsIgnoreCase("")) {
			SiteAccess = "0";
		}
		return SiteAccess;
	}	
	/**
	 * Copies the tenant's settings into the static fields, which every request in the JVM shares,
	 * then puts five configsettings values into the session, creating one if needed.
	 * Integer.parseInt throws NumberFormatException on a missing or non-numeric interval, which
	 * stops the method before any session attribute is set. SQL failures go to java.util.logging.
	 * Other runtime exceptions, such as a tenant with no settings map, are not caught and reach
	 * the caller.
	 */
	public void qtimer(String schema, HttpServletRequest request) {
		try (Connection conn = new connection().getConnection();
				Statement st = conn.createStatement();) {
			HttpSession sessionScope = request.getSession(true);
			Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
			customerAliasName=settingUtil.get("AliasName");
			customerName = settingUtil.get("CustomerName");
			searchType = settingUtil.get("SERVICEDESK_USER_SEARCH_KEY");
			displayColumns = settingUtil.get("SERVICEDESK_USERSEARCH_DISPLAY_COLUMNS");
			attachmentsCustomPath = settingUtil.get("ATTACHMENTSPATH");
			signInInterval = Integer.parseInt(settingUtil.get("USER_AUTO_SIGN_OUT_INTERVAL"));
			alertInterval = Integer.parseInt(settingUtil.get("USER_AUTO_SIGN_OUT_ALERT"));
			arivalRequestsAttachmentsCustomPath = settingUtil.get("SD_ARCHIVALREQUESTS_ATTACHMENTSPATH");

			ResultSet rs = st.executeQuery(
					"select SettingValue from " + schema + ".configsettings where SettingKEY='SIMS_EXTERNAL_IP_ADDRESS'");
			if (rs.next()) {
				sessionScope.setAttribute("SIMS_EXTERNAL_IP_ADDRESS", rs.getString(1));
			}
			rs.close();

			rs = st.executeQuery("select SettingValue from " + schema
					+ ".configsettings where SettingKEY='USER_PORTAL_ACCESS_RESTRICTION_MESSAGE'");
			if (rs.next()) {
				sessionScope.setAttribute("USER_PORTAL_ACCESS_RESTRICTION_MESSAGE", rs.getString(1));
			}
			rs.close();

			rs = st.executeQuery(
					"select SettingValue from " + schema + ".configsettings where SettingKEY='USER_ADDITIONAL_FIELD_NAME'");
			if (rs.next()) {
				sessionScope.setAttribute("USER_ADDITIONAL_FIELD_NAME", rs.getString(1));
			}
			rs.close();

			rs = st.executeQuery(
					"select SettingValue from " + schema + ".configsettings where SettingKEY='USER_MOBILE_PORTAL_ACCESS_RESTRICTION'");
			if (rs.next()) {
				// getInt needs a numeric setting value here and in the next block; otherwise the
				// driver's SQLException ends the method.
				sessionScope.setAttribute("USER_MOBILE_PORTAL_ACCESS_RESTRICTION", rs.getInt(1));
			}
			rs.close();

			rs = st.executeQuery(
					"select SettingValue from " + schema + ".configsettings where SettingKEY='USER_PORTAL_ACCESS_RESTRICTION_TYPE'");
			if (rs.next()) {
				sessionScope.setAttribute("USER_PORTAL_ACCESS_RESTRICTION_TYPE", rs.getInt(1));
			}
			rs.close();
		} catch (NumberFormatException e) {
			logger.error("Sapphire.java (Session scope settings) ::" + e.getMessage());
			StackTraceElement[] stackTrace_footer = null;
			stackTrace_footer = e.getStackTrace();
			for (int i_footer = 0; i_footer < stackTrace_footer.length; i_footer++) {
				logger.error("---- " + stackTrace_footer[i_footer].toString());
			}
		} catch (SQLException ex) {
			Logger.getLogger(Sapphire.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	
	/**
	 * Returns 0 for no asset role, 1 when the user holds a role inherited from 1 (admin), 2 for
	 * one inherited from 2 (operator), and 3 for both. Example: a user in both lists gets
	 * privilege 1 and flag 1, then privilege 2, and the final check turns that into 3. A user only
	 * in the operator list goes straight to 2, because flag stays 0. Any failure is logged and
	 * returns the value reached so far.
	 */
	public int getAssetPrivilege(String loggedUserID,String schema){
		Connection conn=null;
		Statement st=null;
		ResultSet rs=null;
		int privilege=0;
		int flag=0;
		// The role ID lists start as "0" so that the in() clauses below stay valid when no role
		// inherits from 1 or 2.
		String adminPrivilegeID="0";
		String operatorPrivilegeID="0";
		int count=0;
		try{
			conn=new connection().getConnection();
			st=conn.createStatement();
			rs=st.executeQuery("select AssetRoleID from "+schema+".assetroles where InheritedFrom='1'");
			while(rs.next()){
				if(count==0)
					adminPrivilegeID=rs.getString(1);
				else
					adminPrivilegeID=adminPrivilegeID+","+rs.getString(1);
				
				count++;
			}
			rs.close();
			count=0;
			rs=st.executeQuery("select AssetRoleID from "+schema+".assetroles where InheritedFrom='2'");
			while(rs.next()){
				if(count==0)
					operatorPrivilegeID=rs.getString(1);
				else
					operatorPrivilegeID=operatorPrivilegeID+","+rs.getString(1);
				
				count++;
			}
			rs.close();
			
			try(PreparedStatement pst=conn.prepareStatement("select UserID from "+schema+".assetusers where UserID=? and AssetRoleID in ("+adminPrivilegeID+")")){
				pst.setString(1, loggedUserID);
				rs=pst.executeQuery();
				if(rs.next()){
					privilege=1;
					flag=1;
				}
				rs.close();
			}
			try(PreparedStatement pst=conn.prepareStatement("select UserID from "+schema+".assetusers where UserID=? and AssetRoleID in ("+operatorPrivilegeID+")")){
				pst.setString(1, loggedUserID);
				rs=pst.executeQuery();
				if(rs.next()){
					privilege=2;
				}
				rs.close();
			}
			if(flag==1 && privilege==2)
				privilege=3;
		}catch(Exception e){
			StackTraceElement[] stackTrace = null;			
			stackTrace = e.getStackTrace();			
				logger.error("In Sapphire.java(getAssetPrivilege function) :: "+e.getMessage());
			
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(" ---- "+stackTrace[i].toString());
			}
		}finally{
			try{
				if(st!=null)
					st.close();	
				
				if(conn!=null)
					conn.close();
			}catch(Exception e){
				
			}
		}
		return privilege;
	}
	/**
	 * Same registry lookup as the single-argument getInstalledPath, but returns the path of the
	 * given property file in the sapphire\actions classes folder, schema-prefixed when isServer.
	 * Failures are only printed and give "".
	 */
	public static String getInstalledPath(String schema,String propertyFile){
		String final_path="";
		try{
			//Getting path from registry editor and store as text file 
			File current_dir=new File(".");
			String absolute_path=current_dir.getAbsolutePath().substring(0,current_dir.getAbsolutePath().length()-1);
			absolute_path=absolute_path.replace("\\","\\\\");
			String text_file=absolute_path+"instldpath.txt";
			File sapphire_path=new File(text_file);
			if(!sapphire_path.exists()){
				if(System.getProperty("sun.arch.data.model").equals("64")){
					Runtime run=Runtime.getRuntime();
					Process process1=run.exec("regedit /E \""+text_file+"\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
					process1.waitFor();
		    	}else{
		    		Runtime run=Runtime.getRuntime();
		    		Process process1=run.exec("regedit /E \""+text_file+"\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
		    		process1.waitFor();
		    	}
			}
			//Reading text file to get the Application path from registry
			FileInputStream registry_file = new FileInputStream(text_file);
			InputStreamReader registry_inputstream = new InputStreamReader(registry_file,"UTF16");
			BufferedReader input_reader = new BufferedReader(registry_inputstream);
			String line="";
			while((line=input_reader.readLine())!=null)
			{
				if(line.contains("ApplicationPath")){
					int start_index=line.indexOf("\"=");
					int end_index=line.length()-1;
					start_index=start_index+3;
		    	
					final_path=line.substring(start_index, end_index);
					final_path=final_path+"\\\\WebManagement\\\\standalone\\\\deployments\\\\SapphireIMS.war\\\\WEB-INF\\\\classes\\\\sapphire\\\\actions\\\\"+(isServer ? schema+"_":"")+propertyFile;
				}
			}
			input_reader.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return final_path;
	}
    
    /**
     * Chooses the session language: "en_gb" unless MULTILANGUAGE_SUPPORT_TYPE is 1 and the user's
     * servicereqmaster_lookup row holds a non-blank Language. The choice is stored as
     * LANGUAGE_UNICODE, and the first session to use a language creates its I18n from the
     * app.i18n.Messages bundle. The parse comes first, so a missing or non-numeric setting sets
     * neither session attribute.
     */
    public void setMultiLagunageInSession(String schema, String userName, HttpSession session,Connection conn) 
    {
    	String language = "en_gb";
    	int multilanguage = 0;
    	try 
    	{
    		Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
    		multilanguage = Integer.parseInt(settingUtil.get("MULTILANGUAGE_SUPPORT_TYPE"));
    		if(multilanguage == 1)
    		{
				try(PreparedStatement pst= conn.prepareStatement("SELECT Language FROM "+ schema +".servicereqmaster_lookup where UserName = ?")){
					pst.setString(1, userName);
					try(ResultSet rs = pst.executeQuery();){
						if(rs.next()){
						if(rs.getString(1) != null && rs.getString(1).trim().length() != 0){
						    language = rs.getString(1);
						}
						}
					}
				}
    		}
			session.setAttribute("LANGUAGE_UNICODE", language);
			final ServletContext applicatioContext = session.getServletContext();
			// The lock on Sapphire.class makes the check and put one step, so two sessions cannot
			// create the same language's I18n twice. The context attribute is removed and set
			// again with the same map object.
			synchronized (Sapphire.class) {
				if (!Sapphire.LANGUAGE_MAP.containsKey(language)) 
				{
					Sapphire.LANGUAGE_MAP.put(language, I18nFactory.getI18n(app.i18n.I18nLang.class, "app.i18n.Messages", new Locale(language)));
					if (applicatioContext.getAttribute("LANGUAGE_MAP") != null )
						applicatioContext.removeAttribute("LANGUAGE_MAP");
					applicatioContext.setAttribute("LANGUAGE_MAP", Sapphire.LANGUAGE_MAP);
				}
			}
			session.setAttribute("MULTILANGUAGE_SUPPORT_TYPE", multilanguage);
    	} catch(Exception e) {
    		logger.error("Sapphire.java (setMultiLagunageInSession) ::"+e.getMessage());
			for (final StackTraceElement stackTrace: e.getStackTrace()) 
			      logger.error("---- "+stackTrace.toString());
    	}
    }

	public static String getMySqlTimeZone(String javaTimeZoneID, Connection conn, String schema) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String mysqlTimeZone = null;
		try {
			ps = conn.prepareStatement("SELECT canonical_id FROM " + schema + ".time_zone_mapping where id= ? ");
			ps.setString(1, javaTimeZoneID);
			rs = ps.executeQuery();
			if (rs.next())
				mysqlTimeZone = rs.getString(1);
			rs.close();
			ps.close();
			if (mysqlTimeZone == null) {
				ps = conn.prepareStatement("select @@global.time_zone");
				rs = ps.executeQuery();
				if (rs.next())
					mysqlTimeZone = rs.getString(1);
				rs.close();
				ps.close();
			}
		} catch (Exception e) {
			try {
				ps = conn.prepareStatement("select @@global.time_zone");
				rs = ps.executeQuery();
				if (rs.next())
					mysqlTimeZone = rs.getString(1);
				rs.close();
				ps.close();
			} catch (Exception ex) {
			}
				logger.error("In Sapphire.java(getTimeZone function) :: " + e.getMessage());
			for (final StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}

		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				logger.error("In Sapphire.java(getTimeZone function) finally block:: " + e.getMessage());
			}
		}
		return mysqlTimeZone;
	}
	
	/**
	 * Collects, in ascending module order (LinkedHashMap keeps insertion order), the modules 1 to
	 * 5 for which checkUserMgmt returns 1 and the mobile access set holds the number, mapped to
	 * their names in the session language. Module 6 also needs a service desk user or admin role
	 * and access to a project. The map goes into the session as moduleMap even when empty; the
	 * result says whether it has any entry. On an exception the session is not updated, but the
	 * result still reflects the entries added so far.
	 */
	public Boolean getAccessModules(String schema,String userName,Connection conn, HttpSession session,String userId){
		Map<Integer,String> map = new LinkedHashMap<Integer,String>();
		try  {
			UserMgmtCheck userMgmt = new UserMgmtCheck();
			Set<Integer> accessSet = userMgmt.getMobileAccessModules(conn,userId,schema);
			I18n i18n = Sapphire.LANGUAGE_MAP.get(((String) session.getAttribute("LANGUAGE_UNICODE")));
			Map<Integer,String> moduleMap = userMgmt.getSapphireModules(schema,conn,i18n);
			if (1==userMgmt.checkUserMgmt(conn, userName, "Fault", schema,userId) && accessSet.contains(1))
				map.put(1, moduleMap.get(1));
			if (1==userMgmt.checkUserMgmt(conn, userName, "Performance", schema,userId) && accessSet.contains(2))
				map.put(2,moduleMap.get(2));
			if (1==userMgmt.checkUserMgmt(conn, userName, "Security", schema,userId) && accessSet.contains(3))
				map.put(3,moduleMap.get(3));
			if (1==userMgmt.checkUserMgmt(conn, userName, "Inventory", schema,userId) && accessSet.contains(4))
				map.put(4,moduleMap.get(4));
			if (1==userMgmt.checkUserMgmt(conn, userName, "Compliance View", schema,userId) && accessSet.contains(5))
				map.put(5,moduleMap.get(5));
			int hasProject = new GetUserData().isAccessibletoProject(conn, userId, schema);
			if ((1==userMgmt.checkUserMgmt(conn, userName, "Service Desk User", schema,userId)
					|| 1==userMgmt.checkUserMgmt(conn, userName, "Service Desk Admin", schema,userId)) 
			&& hasProject==1 && accessSet.contains(6))
				map.put(6,moduleMap.get(6));
			session.setAttribute("moduleMap", map);
		
		} catch (Exception e) {
			logger.error("In Sapphire.java(getAccessModules) finally block:: " + e.getMessage());
			for(final StackTraceElement stackTrace : e.getStackTrace())
				logger.error(" ---- " + stackTrace.toString());
		}
		
		if (map.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Formats the date as "MMMM dd, yyyy HH:mm:ss z" in the given zone, with month names from the
	 * default locale. TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad zone
	 * gives GMT time instead of an error. A null date throws inside the try and gives "".
	 */
	public String getLastLoginTime(String userTimeZone_Header, Date lastLoginDate) {
		String dateStr = "";
		try{
			final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("MMM d,yyyy HH:mm:ss");
			displayTimeFormat.setTimeZone(TimeZone.getTimeZone(userTimeZone_Header));
			SimpleDateFormat displayLastLoginTimeFormat = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss z");
			displayLastLoginTimeFormat.setTimeZone(TimeZone.getTimeZone(userTimeZone_Header));
			dateStr = displayLastLoginTimeFormat.format(lastLoginDate);
		}catch(Exception e){
			logger.error("In Sapphire.java(getLastLoginTime) :: "+e.getMessage());
			for (final StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		}
		return dateStr;
	}
	
	/**
	 * Looks up the names of the comma-separated site IDs and joins them with commas in the order
	 * the database returns them. bindList trims each ID, so "1, 4" binds "1" and "4". Failures
	 * give the names gathered so far, or "".
	 */
	public String getSiteName(String siteID, String schema) {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String siteName = "";
		try {
			conn = new connection().getConnection();
			pst = conn.prepareStatement("select SiteName from " + schema + ".sitemaster where SiteID in (" + listPlaceholders(siteID) + ")");
			bindList(pst, 1, siteID);
			int count = 0;
			rs = pst.executeQuery();
			while (rs.next()) {
				if (count == 0)
					siteName = rs.getString(1);
				else
					siteName = siteName + "," + rs.getString(1);
				
				count++;
			}
			rs.close();
			pst.close();
		} catch (Exception e) {
				logger.error("In Sapphire.java(getSiteName function) :: " + e.getMessage());
			for (final StackTraceElement stackTrace : e.getStackTrace()) {
				logger.error(" ---- " + stackTrace.toString());
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pst != null)
					pst.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return siteName;
	}
	
	/**
	 * Same rules as the other getSiteAccess, but on the caller's connection, which stays open;
	 * only statements and result sets are closed. A HashSet removes duplicates and accepts a null
	 * AccessTo. An empty result is returned as "0".
	 */
	public String getSiteAccess(String UserID,Connection conn, String schema) {

		PreparedStatement pst = null;
		ResultSet rs = null;
		String SiteAccess = "";
		try {
			String AccessID = "";
			pst = conn.prepareStatement("Select GroupID from " + schema + ".groupdetail where UserID=?");
			pst.setString(1, UserID);
			rs = pst.executeQuery();
			while (rs.next()) {
				if (AccessID.trim().length() == 0) {
					AccessID = rs.getString(1);
				} else {
					AccessID = AccessID + "," + rs.getString(1);
				}
			}
			rs.close();
			pst.close();
			Set<String> set = new HashSet<>();
			pst = conn.prepareStatement(
					"Select AccessTo from " + schema + ".site_privilege_details where RuleID in(select RuleID from " + schema
							+ ".site_privilege_details where AccessCategory=2 and AccessTo in(" + (AccessID.isEmpty() ? "NULL" : AccessID) + ")) and AccessCategory=1 ");
			rs = pst.executeQuery();
			while (rs.next()) {
				set.add(rs.getString(1));
			}
			rs.close();
			pst.close();
			pst = conn.prepareStatement("Select AccessTo from " + schema
					+ ".site_privilege_details where RuleID in (select RuleID from " + schema
					+ ".site_privilege_details where AccessCategory=3 and AccessTo=?) and AccessCategory=1");
			pst.setString(1, UserID);
			rs = pst.executeQuery();
			while (rs.next()) {
				set.add(rs.getString(1));
			}
			rs.close();
			pst.close();
			for (String site : set) {
				if (SiteAccess.trim().length() == 0) {
					SiteAccess = site;
				} else {
					SiteAccess = SiteAccess + "," + site;
				}
			}
		} catch (Exception e) {
				logger.error("In Sapphire.java(getSiteAccess function) :: " + e.getMessage());
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				logger.error(" ---- " + stackTraceElement.toString());
			}
		} finally {
			try {
				if (rs != null) {
				rs.close();
				rs = null;
				}
				if (pst != null) {
				pst.close();
				pst = null;
				}
			} catch (Exception e) {
			}
		}
		if (SiteAccess.equalsIgnoreCase("")) {
			SiteAccess = "0";
		}
		return SiteAccess;
	}
	
	/**
	 * Maps site ID to translated site name for active sites not blocked for the user, in database
	 * order. The blocked list is computed on the same connection before the statement is prepared.
	 * A null i18n throws inside the loop; the failure is logged and the partial map returned.
	 */
	public Map<String, String> getSiteList(String schema, String userId,I18n i18n) 
	{
		Map<String, String> map = new java.util.LinkedHashMap<String, String>();
		try (Connection conn = new connection().getConnection();
			 PreparedStatement pst = conn.prepareStatement("SELECT SiteID,SiteName FROM "
					+ schema + ".sitemaster where Status=1 and SiteID not in ("
					+ getSiteAccess(userId, conn, schema) + ")");
			 ResultSet rs = pst.executeQuery();)
		{
			while (rs.next()) 
			{
				map.put(rs.getString(1), i18n.tr(rs.getString(2)));
			}
		} catch (Exception e) {
			logger.error("In Sapphire.java(getSiteList function) :: " + e.getMessage());
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				logger.error(" ---- " + stackTraceElement.toString());
			}
		}
		return map;
	}
	
	/**
	 * Returns the user's default site or sites: the distinct category 4 entries of the rules
	 * naming the user (category 3) or one of the user's groups (category 2), minus the blocked
	 * sites, as a comma-separated list. ifnull turns a missing group_concat into "", which the
	 * isEmpty check relies on; then the first active unblocked site is taken. "0" is returned when
	 * neither gives anything or a failure occurs.
	 */
	public String getDefaultSelectedSite(String loggedInUserID,String schema) {

		PreparedStatement pst = null;
		ResultSet rs = null;
		String siteID = "0";
		try (Connection conn = new connection().getConnection();) {
			String blockedSites = getSiteAccess(loggedInUserID, conn, schema);
			String query = "select ifnull(group_concat(distinct accessto),'') "
					+ "from "+schema+".site_privilege_details "
					+ "where accesscategory = 4 "
					+ "and ruleid in (select ruleid from "+schema+".site_privilege_details "
					+ "where (accessto = ? and accesscategory = 3) "
					+ "or (accesscategory = 2 and accessto in(Select GroupID from "+schema+".groupdetail where UserID=?))) "
					+ "and accessto not in("+blockedSites+")";
			pst = conn.prepareStatement(query);
			pst.setString(1, loggedInUserID);
			pst.setString(2, loggedInUserID);
			rs = pst.executeQuery();
			if (rs.next()) {
				siteID = rs.getString(1);
			}
			rs.close();
			pst.close();
			if(siteID.isEmpty()) {
				pst = conn.prepareStatement(
						"SELECT SiteID FROM " + schema
						+ ".sitemaster where Status=1 and SiteID not in ("+blockedSites+")  limit 1");
				rs = pst.executeQuery();
				if (rs.next()) {
					siteID = rs.getString(1);
				}
				rs.close();
				pst.close();
				}
			
		} catch (Exception e) {
			logger.error("In Sapphire.java(getDefaultSelectedSite function) :: " + e.getMessage());
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				logger.error(" ---- " + stackTraceElement.toString());
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pst != null)
					pst.close();
			} catch (Exception e) {
			}
		}
		return siteID;
	}
	
	public String getUserNameWithDomainDetails(Connection conn, String userName, String domainName, String schemaName) {
		String tempUserName = "";
		try {
			tempUserName = userName;
			if (userName.contains("@")) 
			{
				String temp[] = userName.split("\\@");
				if (temp.length != 2)
					return "";
				try(PreparedStatement pst = conn.prepareStatement("select ud.username as username, ud.DomainName as DomainName from "+ schemaName +".userdetails ud inner join "+ schemaName +".usermgmt_master um on ud.userid = um.userid where um.userPrincipalName = ? and ud.domainid != 0");)
				{
					pst.setString(1, userName);
				try(ResultSet	 rs = pst.executeQuery();)
					{
						if (rs.next()) 
						{
							userName = rs.getString("username");
							domainName = rs.getString("DomainName");
						}
					}
				}
			} 
			else if (userName.contains("\\")) 
			{
				String temp[] = userName.split("\\\\");
				if (temp.length != 2)
					return "";
				userName = temp[1];
				domainName = temp[0];
			}
			try(PreparedStatement pst = conn.prepareStatement("SELECT username,DomainName FROM " + schemaName + ".userdetails WHERE username LIKE ? OR username = ?");
					 ) 
			{
				pst.setString(1, "%\\\\" + userName);
				pst.setString(2, userName);
				try(ResultSet rs = pst.executeQuery();)
				{
					Map<String, String> map = new java.util.HashMap<>();
					while (rs.next()) 
					{
						// Keys are "username@@domain" in lower case, so the checks below match
						// whatever the letter case of the input.
						map.put(rs.getString("username").toLowerCase() + "@@" + rs.getString("DomainName").toLowerCase(), rs.getString("DomainName"));
					}
					if (!map.isEmpty()) 
					{
						// Example: input "dom\abc" gives domainName "dom" and userName "abc"; a
						// stored row username "DOM\abc", domain "DOM" yields the key
						// "dom\abc@@dom", which matches here, so "dom\abc", the marker and 1 are
						// returned. This check lowercases domainName, so a plain name with a null
						// domainName throws and ends in "".
						if (map.containsKey(domainName.toLowerCase() + "\\" + userName.toLowerCase() + "@@" + domainName.toLowerCase())) 
						{
							return domainName + "\\" + userName + "_5EP@R@T0R_" + map.size();
						}if ((tempUserName.contains("@")) || (tempUserName.contains("\\"))) 
						{
							if (map.containsKey(userName.toLowerCase() + "@@" + domainName.toLowerCase())) 
							{
								return userName + "_5EP@R@T0R_" + map.size();
							}
						} else {
							return userName + "_5EP@R@T0R_" + map.size();
						}
					}
				}	
				}
		}catch(Exception e){
				logger.error("Exception In Sapphire.java (getUserNameWithDomainDetails method) *** "+e.getMessage());
				for(final StackTraceElement stackTrace : e.getStackTrace())
					logger.error(" ---- " + stackTrace.toString());
			}
	      return "";
	}
	
	/**
	 * Runs the command through "cmd.exe /c" and appends each line of its standard output to
	 * Output, each preceded by a newline, so lines "a" and "b" give "\na\nb". Standard error is
	 * not read. The process is destroyed once its output ends. The result is false only when an
	 * exception is thrown, whatever the command's exit code.
	 */
	public static boolean execCommand(String command, StringBuffer Output) {
		try {

			String commands[] = {"cmd.exe", "/c", " " + command};
			// Executing the command
	
			Runtime runTime = Runtime.getRuntime();
			Process process = runTime.exec(commands);
	
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line ;
			while ((line = reader.readLine()) != null) {
				Output.append("\n");
				Output.append(line);
			}
			process.destroy();

		} catch (Exception e) {
				logger.error("Exception In Sapphire.java (execCommand method) *** "+e.getMessage());
			for (final StackTraceElement stackTrace: e.getStackTrace())
				  logger.error(" ---- "+stackTrace.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the two quoted bounds "'from' and 'to'" to follow a BETWEEN (the keyword itself is
	 * not included, unlike gettimescale). "customtime" quotes the given times; "" runs from
	 * midnight two days ago to now; "All" runs from the epoch to now. Any other scale is looked up
	 * in time_table and its two bound expressions are evaluated by the database. When nothing
	 * matches or evaluation fails, the scale text itself is returned.
	 */
	public String getTimeSubQuery(String timeScale,String fromTime,String toTime,String schema)
	{
	SapphireConfigsettings setting=new SapphireConfigsettings();
	Calendar cl= Calendar.getInstance();
	cl.setTime(new Date());
	long Time_Long=cl.getTimeInMillis();
	int	int_to_year=0;
	int int_to_month=0;
	int int_to_day=0;
	int int_to_hour=0;
	int int_to_min=0;
	int int_to_sec=0;
	int_to_year=cl.get(Calendar.YEAR);
	int_to_month=(cl.get(Calendar.MONTH)+1);
	int_to_day=cl.get(Calendar.DAY_OF_MONTH);
	int_to_hour=cl.get(Calendar.HOUR_OF_DAY);
	int_to_min=cl.get(Calendar.MINUTE);
	int_to_sec=cl.get(Calendar.SECOND);
	Date d_FromDate=null;
	String timesub_Query="";
	if(timeScale.equalsIgnoreCase("customtime"))
	{
		timesub_Query=" '"+fromTime+"' and '"+toTime+"'";
	}
	else
	{
		if("".equals(timeScale))
		{
		// Subtracts 48 hours plus the time elapsed today. At 14:30:15 that removes 172,800,000 +
		// 52,215,000 ms, landing on midnight two days back, with only the milliseconds left over,
		// which getTimeStamp drops. The int products stay below about 259,200,000, well inside int
		// range.
		Time_Long=Time_Long-(48*(60*60*1000)+(int_to_hour*60*60*1000+int_to_min*60*1000+int_to_sec*1000));//Going back to midnight two days before the current date
		Calendar c1= Calendar.getInstance();
		c1.setTimeInMillis(Time_Long);
		d_FromDate=c1.getTime();
		}
		if(timeScale.equalsIgnoreCase("All"))
		{
			Calendar c1= Calendar.getInstance();
			c1.setTimeInMillis(0);
			d_FromDate=c1.getTime();
		}
		if(d_FromDate==null)
		{
			DataSource dataSource=null;
			Connection conn=null;
			Statement st = null;
			Statement st1 = null;
			ResultSet rs=null;
			ResultSet rs1=null;
			try{
				conn=new connection().getConnection();
				st=conn.createStatement();
				st1=conn.createStatement();

				Map<String, String> settingUtil = ConfigSettings.configMap.get(schema);
				String startMonth = settingUtil.get("START_MONTH_CALENDAR_YEAR");
				// time_table is not schema-qualified, so it is read from the connection's default
				// schema; each row's Templete is compared with the scale in Java, ignoring case.
				rs=st.executeQuery("select Templete,Query from time_table");
				while(rs.next())
				{
				if(timeScale.equalsIgnoreCase(rs.getString(1)))
				{
				String FROM="";
				String TO="";
				String query=rs.getString(2);
				// "0" is put in front of the configured start month, so a setting of 4 becomes
				// "04".
				query=query.replace("MACRO_STARTMONTH_YEAR", "0"+startMonth);
				if(query.contains("between"))
				{
					// Removing "between" and splitting on "and" gives the from and to expressions;
					// only the first two pieces are used, each evaluated with its own SELECT to
					// get concrete times.
					String[] from_to=query.replace("between","").split("and");
					try
					{
						rs1=st1.executeQuery("select "+from_to[0]);
						if(rs1.next())
						{
							FROM=rs1.getString(1);
						}
						rs1.close();
						rs1=st1.executeQuery("select "+from_to[1]);
						if(rs1.next())
						{
							TO=rs1.getString(1);
						}
						rs1.close();
						timesub_Query="'"+FROM+"' and '"+TO+"'";
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				}
				}
				rs.close();
			if(timesub_Query.trim().equalsIgnoreCase(""))
			{
				timesub_Query=timeScale;
			}
			}catch(Exception e){
				StackTraceElement[] stackTrace = null;			
				stackTrace = e.getStackTrace();			
				
					logger.error("In Sapphire.java(getTimeSubQuery function) :: "+e.getMessage());
				
				for (int i = 0; i < stackTrace.length; i++) {
					logger.error(" ---- "+stackTrace[i].toString());
				}			
				
			}finally{
				try{					
					
					if(st!=null)
						st.close();
					
					if(st1!=null)
						st1.close();
					
					if(conn!=null)
						conn.close();					
				}catch(Exception e){
				}
			}
		}
		else
		{
		// Both bounds are formatted by getTimeStamp in the JVM's default time zone.
		timesub_Query="'"+new Sapphire().getTimeStamp(d_FromDate)+"' and '"+new Sapphire().getTimeStamp(new Date())+"'";
		}
	}
	return timesub_Query;
	}
	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss" in the JVM's default zone; a new formatter is made on every
	 * call, so no formatter is shared between threads.
	 */
	public String getTimeStamp(Date date)
	{

	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	return formatter.format(date);
	}

    /**
     * One "?" per comma piece, joined with commas: "a,b,c" gives "?,?,?". This split drops
     * trailing empty pieces, so "1,2," gives two marks where listPlaceholders gives three. ""
     * gives "?"; a string of only commas yields no pieces, deleteCharAt(-1) throws and "" is
     * returned, as it is for null.
     */
    public String getQuestionMarks(String value) 
    {
        StringBuilder qMarks = new StringBuilder();
        try {
            int length = value.split(",").length;
            for (int q = 0; q < length; q++) {
                qMarks.append("?,");
            }
            qMarks.deleteCharAt(qMarks.length() - 1);
        } catch (Exception e) 
        {
        	logger.error(" In Sapphire.java (getQuestionMarks) :: "+e.getMessage());
        }
        return qMarks.toString();
    }

    /**
     * Binds each list element with setObject from indexToStart onward, matching the marks
     * getQuestionMarks made; the index moves only locally, so the caller must count the list size
     * itself. An SQLException is rethrown unchecked.
     */
    public void setParams(PreparedStatement pst, java.util.List list, int indexToStart) 
    {
        try {
            for (Object p : list) 
            {
                pst.setObject(indexToStart++, p);
            }
        } catch (SQLException se) 
        {
            throw new RuntimeException(se);
        }
    }
    
    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the count is always commas + 1 and
     * equals what bindList binds: "a,,b," gives four marks, "" gives one.
     */
    private static String listPlaceholders(String values) {
        StringBuilder marks = new StringBuilder();
        int length = values.split(",", -1).length;
        for (int i = 0; i < length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /**
     * Binds each piece trimmed as a string and returns the next free parameter index, so callers
     * can bind the parameters that follow the list.
     */
    private static int bindList(PreparedStatement ps, int index, String values) throws SQLException {
        for (String value : values.split(",", -1)) {
            ps.setString(index++, value.trim());
        }
        return index;
    }

    /**
     * With NOFOLLOW_LINKS a symbolic link counts as existing even when its target is missing. A
     * string that is not a valid path makes Paths.get throw, which is logged and gives false.
     */
    public static boolean isPathExist(String Path) 
    {
       try
       {
    	   java.nio.file.Path path = java.nio.file.Paths.get(Path);
           return  Files.exists(path, LinkOption.NOFOLLOW_LINKS);
       }catch(Exception e)
       {
       logger.error(" Exception occured at HtmlContentResServlet.java (isPathExist) :: "+e.getMessage());
       }
       return false;
    }   

    /** The install's deployed web application (its WEB-INF/classes holds the key files and settings), from the registry. */
    public static String warFilePath = installedWarPath();
    /** The key file of the MSP server itself. */
    public static String aesPathMSP = warFilePath + "/WEB-INF/classes/com/pririnia/security/AES.properties";
    /** The web application's context, set when the web application starts serving. */
    public static ServletContext applicationScope = null;

    /**
     * Runs at class initialization through the static field above. registryRead's result ends in
     * "/ConsoleManagement", so its parent is the ApplicationPath directory, and the web deployment
     * path is appended to that. When the registry lookup yields "", the result is "", and the key
     * file paths built from it start at "/WEB-INF".
     */
    private static String installedWarPath() {
        String consolePath = new Sapphire().registryRead();
        return consolePath.isEmpty() ? "" : new File(consolePath).getParent() + "/WebManagement/standalone/deployments/MiviVik.war";
    }

    /** The tenant's key file (a server keeps one a tenant), remembered in aesPathMap. */
    public static String getAesPath(String tenant) {
        // The cache key is lower-cased but the file name keeps the tenant as first given: with
        // isServer true, a first call for "T1" stores ".../T1_AES.properties" under "t1", and a
        // later call for "t1" gets that same path. A null tenant throws.
        return aesPathMap.computeIfAbsent(tenant.toLowerCase(), t -> warFilePath + "/WEB-INF/classes/com/pririnia/security/" + (isServer ? tenant + "_" : "") + "AES.properties");
    }

    /** The records-a-page selector of the list pages, the session's LISTINGPAGE_PAGINATION_COUNT (15 unless set) selected. */
    public static String getPaginationSelectedList(HttpSession session, String onChangeFunction) {
        // The session value must be a String or the cast throws. It is compared as text with the
        // five options; a value outside them marks none, and the browser then shows the first
        // option, 15.
        String selected = session.getAttribute("LISTINGPAGE_PAGINATION_COUNT") == null ? "15" : (String) session.getAttribute("LISTINGPAGE_PAGINATION_COUNT");
        StringBuilder html = new StringBuilder("<select id='paginationCount' name='paginationCount' onchange='" + onChangeFunction + "'>");
        for (String count : new String[] { "15", "25", "50", "75", "100" }) {
            html.append("<option value='").append(count).append(count.equals(selected) ? "' selected>" : "'>").append(count).append("</option>");
        }
        return html.append("</select>").toString();
    }

    /** The sites the user may open (those the site privileges do not block), as a multiple select, an "All" option first when asked. */
    public String getMultiSiteSelectList(String userId, String selectedSites, String onChangeFunction, String selectName, boolean withAll, HttpServletRequest request) {
        // String.valueOf turns a null selectedSites into "null", so nothing is selected. The sites
        // come from getSiteList with the session's TELANTNAME as schema. Nothing is caught here:
        // with withAll set and no cached I18n for the session language, the "All" label throws to
        // the caller.
        HttpSession session = request.getSession();
        I18n i18n = LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
        java.util.List<String> selected = java.util.Arrays.asList(String.valueOf(selectedSites).split(","));
        StringBuilder html = new StringBuilder("<select multiple id='" + selectName + "' name='" + selectName + "' onchange='" + onChangeFunction + "'>");
        if (withAll) {
            html.append("<option value='All'").append(selected.contains("All") ? " selected" : "").append(">").append(i18n.tr("All")).append("</option>");
        }
        for (Map.Entry<String, String> site : getSiteList((String) session.getAttribute("TELANTNAME"), userId, i18n).entrySet()) {
            html.append("<option value='").append(site.getKey()).append("'").append(selected.contains(site.getKey()) ? " selected" : "").append(">").append(site.getValue()).append("</option>");
        }
        return html.append("</select>").toString();
    }

    /** The display name of a service desk field in the project, over all the roles it is set for. */
    public static String getFieldDisplayName(int fieldID, String selectedProjectID, String schema) {
        // group_concat without GROUP BY always returns exactly one row, so rs.next() is not
        // checked; ifnull gives "0" when the project has no permission rows, and the roles list
        // then holds just that value.
        try (Connection conn = new connection().getConnection(schema);
                PreparedStatement pst = conn.prepareStatement("select ifnull(group_concat(distinct AccessToRole), '0') from " + schema + ".sd_fixedfileds_permissions where ProjectID=?")) {
            pst.setString(1, selectedProjectID);
            try (ResultSet rs = pst.executeQuery()) {
                rs.next();
                return getFieldDisplayName(conn, fieldID, selectedProjectID, schema, rs.getString(1));
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getFieldDisplayName) :: " + e.getMessage());
        }
        return "";
    }

    /** Runs a routine call that leaves its answer in @Result and gives that answer ("" when null). */
    public String getQueryData(String query, Connection conn) {
        // The query must leave its answer in the MySQL user variable @Result. User variables
        // belong to the connection, so the second SELECT has to run on the same connection; if the
        // query does not set it, a value left earlier on that connection is returned.
        String data = "";
        try (Statement st = conn.createStatement()) {
            st.execute(query);
            try (ResultSet rs = st.executeQuery("select @Result")) {
                if (rs.next() && rs.getString(1) != null)
                    data = rs.getString(1);
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getQueryData) :: " + e.getMessage());
        }
        return data;
    }

    /** The first value of a query's first row ("" when there is none). */
    public String getResult(String query, Connection conn) {
        // Only the first column of the first row is read; no row, a null value or a failure give
        // "".
        String data = "";
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            if (rs.next() && rs.getString(1) != null)
                data = rs.getString(1);
        } catch (Exception e) {
            logger.error("In Sapphire.java(getResult) :: " + e.getMessage());
        }
        return data;
    }

    /**
     * Adds the managed systems of the sites (a comma-separated list) that the user's role gives him,
     * each with its site, narrowed by scope type: 0 the whole site, 1 a domain, 2 organization units
     * (location IDs), 3 an operating system, 4 a device category (param: comma-separated values).
     */
    public void getSiteSystemIDs(int scopeType, String siteIDs, String userID, String param, ArrayList<Integer> sites, ArrayList<Integer> systemids, Connection conn) {
        // scopeType picks the extra condition from filters (0 adds none) and, for 2 only, the join
        // to locationviewdetails. It is used as an array index outside the try, so a value outside
        // 0 to 4 throws to the caller. find_in_set does not trim the list, hence the spaces
        // removed from siteIDs: "1, 2" is bound as "1,2". Results are appended to the caller's
        // lists in step, ordered by site then system, so index i in both is one pair.
        String[] filters = { "", " and find_in_set(i.DomainName, ?)", " and find_in_set(l.LocationID, ?)", " and find_in_set(i.OSType, ?)", " and find_in_set(i.DeviceCategoryID, ?)" };
        String query = "select distinct i.SiteID, i.SystemID from inventorymaster i inner join bsmrolebasedsystem_info brsi on brsi.SiteID = i.SiteID and brsi.SystemID = i.SystemID"
                + " and brsi.UserID = ? and brsi.CustomPoller = 2" + (scopeType == 2 ? " inner join locationviewdetails l on l.SiteID = i.SiteID and l.SystemID = i.SystemID and l.Type = 0" : "")
                + " where i.ManageNode = 1 and find_in_set(i.SiteID, ?)" + filters[scopeType] + " order by i.SiteID, i.SystemID";
        try (PreparedStatement pst = conn.prepareStatement(query)) {
            pst.setString(1, userID);
            pst.setString(2, siteIDs.replace(" ", ""));
            if (scopeType != 0)
                pst.setString(3, param);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    sites.add(rs.getInt(1));
                    systemids.add(rs.getInt(2));
                }
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getSiteSystemIDs) :: " + e.getMessage());
        }
    }

    /** The user's from and to times (in time zone tz) in the database server's time zone, as "from,to". */
    public String getSystemTimeZoneDate(String tz, String from, String to, Connection conn) {
        // convert_tz yields NULL for a zone the server does not know, which reaches the result as
        // "null,null". A failed query returns the two times unchanged.
        try (PreparedStatement pst = conn.prepareStatement("select convert_tz(?, ?, @@global.time_zone), convert_tz(?, ?, @@global.time_zone)")) {
            pst.setString(1, from);
            pst.setString(2, tz);
            pst.setString(3, to);
            pst.setString(4, tz);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next())
                    return rs.getString(1) + "," + rs.getString(2);
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getSystemTimeZoneDate) :: " + e.getMessage());
        }
        return from + "," + to;
    }

    /** The time condition of a time scale: " between 'from' and 'to'", custom times as given, a time_table template worked out in time zone tz. */
    public String gettimescale(String timeScale, String fromTime, String toTime, String tz, String telantName) {
        // The template's MACRO_TIME_ZONE is replaced by tz and the resulting expression, run as a
        // SELECT, must give the from and to times as its first two columns. "customtime" returns
        // the given times without zone conversion. No template, no row or a failure give "".
        if (timeScale.equalsIgnoreCase("customtime"))
            return " between '" + fromTime + "' and '" + toTime + "'";
        try (Connection conn = new connection().getConnection(telantName);
                PreparedStatement pst = conn.prepareStatement("select TimeZoneFromandToTimes from time_table where Templete = ?")) {
            pst.setString(1, timeScale);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    try (Statement st = conn.createStatement(); ResultSet times = st.executeQuery("select " + rs.getString(1).replaceAll("MACRO_TIME_ZONE", tz))) {
                        if (times.next())
                            return " between '" + times.getString(1) + "' and '" + times.getString(2) + "'";
                    }
                }
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(gettimescale) :: " + e.getMessage());
        }
        return "";
    }

    /** The active sites the user may open, comma-separated; virtual probe sites only when asked for. */
    public String getAllSitesList(String userId, boolean withVirtualProbes, String telantName) {
        // getSiteAccess gives "0" when nothing is blocked, so find_in_set then excludes only a
        // site with ID 0. A null isVirtualProbe counts as not virtual. The list is in SiteID order
        // and limited by the server's group_concat_max_len.
        try (Connection conn = new connection().getConnection(telantName);
                PreparedStatement pst = conn.prepareStatement("select ifnull(group_concat(SiteID order by SiteID), '') from sitemaster where Status = 1 and not find_in_set(SiteID, ?)"
                        + (withVirtualProbes ? "" : " and ifnull(isVirtualProbe, 0) = 0"))) {
            pst.setString(1, getSiteAccess(userId, conn, telantName));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next())
                    return rs.getString(1);
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getAllSitesList) :: " + e.getMessage());
        }
        return "";
    }

    /** The sites selected in the session (SELECTEDSITES), else the user's default site, kept in the session; only the first when asked. */
    public String getDefaultSelectedSiteFromSession(String userId, HttpSession session, boolean firstOnly) {
        // The default is stored in the session, so later calls reuse it until SELECTEDSITES
        // changes; with firstOnly, "3,7" gives "3".
        String sites = (String) session.getAttribute("SELECTEDSITES");
        if (sites == null || sites.trim().isEmpty()) {
            sites = getDefaultSelectedSite(userId, (String) session.getAttribute("TELANTNAME"));
            session.setAttribute("SELECTEDSITES", sites);
        }
        return firstOnly ? sites.split(",")[0] : sites;
    }

    /** The systems a saved report covers (its reporttable_lookup scopes) that the user may see: the system IDs, then their site IDs. */
    public static ArrayList getSelectedPerformanceSystemIds(String reportID, String userName, Connection conn, String telantName) {
        // Returns a raw list of two parallel string lists: system IDs, then their site IDs. Each
        // report row's scope name gives its position in scopes, which is the scopeType passed to
        // getSiteSystemIDs with the row's site and Report_Values, so only systems of the user's
        // role come back. A scope outside that list makes Report_Values a plain list of system
        // IDs, each paired with the row's SiteID as it stands.
        ArrayList<String> ids = new ArrayList<>(), sites = new ArrayList<>();
        String userID = new UserMgmtCheck().getUserid(conn, userName);
        String[] scopes = { "Site Level", "Domain Level", "Organization Unit", "Operating System", "Device Category" };
        try (PreparedStatement pst = conn.prepareStatement("select t.Scope, r.SiteID, r.Report_Values from reporttable_lookup r inner join thresholdscope t on t.ScopeID = r.ScopeID where r.ReportID = ?")) {
            pst.setString(1, reportID);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    int type = java.util.Arrays.asList(scopes).indexOf(rs.getString(1));
                    if (type < 0) {
                        for (String system : rs.getString(3).split(",")) {
                            ids.add(system.trim());
                            sites.add(rs.getString(2));
                        }
                        continue;
                    }
                    ArrayList<Integer> siteList = new ArrayList<>(), systemList = new ArrayList<>();
                    new Sapphire().getSiteSystemIDs(type, rs.getString(2), userID, rs.getString(3), siteList, systemList, conn);
                    for (int i = 0; i < systemList.size(); i++) {
                        ids.add(String.valueOf(systemList.get(i)));
                        sites.add(String.valueOf(siteList.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getSelectedPerformanceSystemIds) :: " + e.getMessage());
        }
        return new ArrayList<>(java.util.Arrays.asList(ids, sites));
    }

    /**
     * The resources a saved report covers that the user may see: the resource IDs, then their site
     * IDs. Resource scopes give all of a site's resources, a poller's or the listed ones; SLA scopes
     * give their SLA IDs when asked for.
     */
    public static ArrayList getSelectedPerformanceResourceIds(String reportID, String userName, Connection conn, boolean withSla, String telantName) {
        // Returns a raw list of two parallel string lists: IDs, then their site IDs. Resources
        // come from rows of the user's role with CustomPoller 3 (systems use 2). "Resource All"
        // and "Resource Site Level" both give every such resource of the row's site; "Resource
        // Level" and "Poller Level" match Report_Values through find_in_set. With withSla, a union
        // adds the listed SLA IDs of "Sla Level" rows, and the report ID is bound a second time as
        // parameter 3; the union also removes duplicate pairs.
        ArrayList<String> ids = new ArrayList<>(), sites = new ArrayList<>();
        String userID = new UserMgmtCheck().getUserid(conn, userName);
        String query = "select distinct rd.ResourceID, rd.SiteID from reporttable_lookup r inner join thresholdscope t on t.ScopeID = r.ScopeID"
                + " inner join resource_details rd on rd.SiteID = r.SiteID inner join bsmrolebasedsystem_info brsi on brsi.SiteID = rd.SiteID and brsi.SystemID = rd.ResourceID"
                + " and brsi.UserID = ? and brsi.CustomPoller = 3 left join resourcepollermapping rpm on rpm.ResourceID = rd.ResourceID where r.ReportID = ? and (t.Scope in ('Resource All', 'Resource Site Level')"
                + " or (t.Scope = 'Resource Level' and find_in_set(rd.ResourceID, r.Report_Values)) or (t.Scope = 'Poller Level' and find_in_set(rpm.PollerID, r.Report_Values)))"
                + (withSla ? " union select s.SlaID, s.SiteID from reporttable_lookup r inner join thresholdscope t on t.ScopeID = r.ScopeID inner join sla_master s on s.SiteID = r.SiteID"
                        + " and find_in_set(s.SlaID, r.Report_Values) where r.ReportID = ? and t.Scope = 'Sla Level'" : "");
        try (PreparedStatement pst = conn.prepareStatement(query)) {
            pst.setString(1, userID);
            pst.setString(2, reportID);
            if (withSla)
                pst.setString(3, reportID);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(1));
                    sites.add(rs.getString(2));
                }
            }
        } catch (Exception e) {
            logger.error("In Sapphire.java(getSelectedPerformanceResourceIds) :: " + e.getMessage());
        }
        return new ArrayList<>(java.util.Arrays.asList(ids, sites));
    }

    /** 1 for a database server of major version 8 or later, 0 for older ones, whose group_concat limit callers raise. */
    public int getVersion(Connection conn) {
        // The major version comes from the JDBC driver's metadata; a failure is logged and treated
        // as an older server (0).
        try {
            return conn.getMetaData().getDatabaseMajorVersion() >= 8 ? 1 : 0;
        } catch (Exception e) {
            logger.error("In Sapphire.java(getVersion) :: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Hands a configuration statement already run on the central database to the probes of a
     * distributed install (SIMS_INSTALL_TYPE 2): one config_replication row a site ("All": every
     * active site), which the probes apply. Other installs keep no probes and nothing is queued.
     */
    public void replicateConfigData(String siteId, String query, String telantName) {
        // A single insert-select queues the statement once per matching active site with Status 0.
        // siteId is bound twice: "All" satisfies the first test, and otherwise find_in_set matches
        // it as a comma list without spaces. A tenant with no settings map, or any install type
        // other than "2", returns before a connection is opened.
        Map<String, String> settingUtil = ConfigSettings.configMap.get(telantName);
        if (settingUtil == null || !"2".equals(settingUtil.get("SIMS_INSTALL_TYPE")))
            return;
        try (Connection conn = new connection().getConnection(telantName);
                PreparedStatement pst = conn.prepareStatement("insert into config_replication (SiteID, Query, CreatedTime, Status) select SiteID, ?, now(), 0 from sitemaster where Status = 1 and (? = 'All' or find_in_set(SiteID, ?))")) {
            pst.setString(1, query);
            pst.setString(2, siteId);
            pst.setString(3, siteId);
            pst.executeUpdate();
        } catch (Exception e) {
            logger.error("In Sapphire.java(replicateConfigData) :: " + e.getMessage());
        }
    }

    /** Whether every active site of the tenant is a virtual probe. */
    public static boolean verifyIfOnlyVirtualProbe(String telantName) {
        // Each comparison ifnull(isVirtualProbe,0) = 1 counts as 1 or 0, so the sum is the number
        // of virtual probe sites. With no active site, count(*) is 0 and the > 0 test gives false
        // before the null sum matters.
        try (Connection conn = new connection().getConnection(telantName);
                PreparedStatement pst = conn.prepareStatement("select count(*), sum(ifnull(isVirtualProbe, 0) = 1) from sitemaster where Status = 1");
                ResultSet rs = pst.executeQuery()) {
            return rs.next() && rs.getInt(1) > 0 && rs.getInt(1) == rs.getInt(2);
        } catch (Exception e) {
            logger.error("In Sapphire.java(verifyIfOnlyVirtualProbe) :: " + e.getMessage());
        }
        return false;
    }
}
