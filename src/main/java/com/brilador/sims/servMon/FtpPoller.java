/*
 * Polls an FTP resource by reading connection settings from a table keyed by display labels,
 * decrypting the stored password, and running CFtp until the server is reachable or the retry
 * count is used up. The resulting CFtpStat is turned into an OutputData whose params map each
 * metric label to a one-element list of strings. Any parsing or runtime error is logged and leaves
 * the result null.
 */
package com.brilador.sims.servMon;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.OutputData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class FtpPoller 
{

	public static Logger logger;
	/**
	 * When true, the Password entry is decrypted using the key properties file at
	 * strAESInstallationPath.
	 */
	boolean DECRYPT = true;
   static {	
		logger = Logger.getLogger(FtpPoller.class);
	}
   
   /**
    * A relative path, resolved against the process working directory.
    */
   static
   String strAESInstallationPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
	public FtpPoller()
	{
	}
	

	/**
	 * Returns null when confDetailList is null or when any exception is raised. Because the loop
	 * below is a do-while, retries of 0 or 1 still make one attempt.
	 */
	public OutputData poll(int nResourceID, String resourceName, Hashtable<String, String> confDetailList, int retries) 
	{
		Hashtable<String, String> params  = confDetailList;
		OutputData outputData = null;
		
		try {
			if(params == null){
				logger.error("configValue hashtable = null for" +resourceName);
				return outputData;
			}
			
			String server = params.get("FTP Server Hostname/IP Address");
			// A missing or non-numeric port throws NumberFormatException, which is caught below
			// and yields null.
			int port      = Integer.parseInt(params.get("FTP Port"));
			String userName = params.get("Username");
			String password = params.get("Password");
			if(DECRYPT)	password = EncryptionUtil.decrypt(strAESInstallationPath,password);	
			
			String uploadFile = params.get("Specify File For FTP Transaction");
			String homeDir = params.get("Specify Directory Location On Server For FTP Transaction");
			// A missing entry for any of these three keys makes toString throw, so the poll
			// returns null.
			String modeStr = params.get("Connection Mode").toString();
			String transTypeStr = params.get("Transfer Type").toString();
			String sSecuredFTP = params.get("Use Secured Connection For FTP").toString();
			
			// An absent password becomes the empty string.
			if(password == null)
				password = "";
			if(server != null)
				server = server.trim();
			if(userName != null)
				userName = userName.trim();
			if(uploadFile != null)
				uploadFile = uploadFile.trim();
			if(homeDir !=null)
				homeDir = homeDir.trim();
			if(sSecuredFTP != null)
				sSecuredFTP = sSecuredFTP.trim();

			logger.debug("server "+server+" port "+port+" user "+userName+" up |"+
					uploadFile+"| home |"+homeDir+"| mode |"+modeStr+
					"| trans |"+transTypeStr+" | secFtp |"+sSecuredFTP);
			
			int mode = 0;
			int transType = 0;
			int securedFTP = 0;
			
			// An empty mode or transfer type defaults to "1". The secured flag has no default, so
			// an empty value throws while parsing.
			modeStr = modeStr.equalsIgnoreCase("")? "1":modeStr;
			transTypeStr = transTypeStr.equalsIgnoreCase("")? "1":transTypeStr;

			mode = Integer.parseInt(modeStr);
			transType = Integer.parseInt(transTypeStr);

			securedFTP = Integer.parseInt(sSecuredFTP);

			// Empty directory and file values are passed to CFtp as null. An absent key makes
			// equalsIgnoreCase throw.
			if(homeDir.equalsIgnoreCase(""))
				homeDir = null;
			if(uploadFile.equalsIgnoreCase(""))
				uploadFile = null;
			CFtp ftp = null;
			CFtpStat ftpStat = null;
			int retryInd = 0;
			// Each attempt uses a new CFtp. Example: with retries 3 and the server down, three
			// attempts run and retryInd ends at 3.
			do{
				ftp = null;
				ftp = new CFtp();
				ftpStat = ftp.ftp(server, port, userName, password, uploadFile, homeDir, mode, transType, securedFTP);
				retryInd++;
			}while(ftpStat.serverAvail == false && retryInd < retries);
			logger.info("Number of Retries "+retryInd+" for "+resourceName);

			outputData = new OutputData();
			outputData.ResourceID = nResourceID;
			outputData.ResourceName = resourceName;
			outputData.uniqueParam = resourceName;
			outputData.params = new Hashtable<String,ArrayList<String>>();
			// Temp is a scratch list. Each put stores a copy, so clearing Temp does not affect the
			// stored lists. ArrayList.add returns true, so every block runs.
			ArrayList<String> Temp = new ArrayList<String>();
			
			if(Temp.add((ftpStat.serverAvail) ? "100.0" : "0.0")){
				outputData.params.put("FTP Server Availability", new ArrayList<String>(Temp));
				Temp.clear();
			}
			// Detailed metrics are reported only when the server was reached.
			if(ftpStat.serverAvail)
			{
				if(Temp.add(new Double(ftpStat.serviceAvail).toString())){
					outputData.params.put("FTP Transaction Health", new ArrayList<String>(Temp));
					Temp.clear();
				}
				if(Temp.add(new Double(ftpStat.loginTime).toString())){
					outputData.params.put("FTP Login Time", new ArrayList<String>(Temp));
					Temp.clear();
				}
				if(Temp.add(new Double(ftpStat.uploadSize).toString())){
					outputData.params.put("FTP Upload File Size", new ArrayList<String>(Temp));
					Temp.clear();
				}
				if(Temp.add(new Double(ftpStat.uploadTime).toString())){
					outputData.params.put("FTP File Upload Time", new ArrayList<String>(Temp));
					Temp.clear();	
				}
				if(Temp.add(new Double(ftpStat.downloadSize).toString())){
					outputData.params.put("FTP Download File Size", new ArrayList<String>(Temp));
					Temp.clear();	
				}
				if(Temp.add(new Double(ftpStat.downloadTime).toString())){
					outputData.params.put("FTP File Download Time", new ArrayList<String>(Temp));
					Temp.clear();	
				}
				if(Temp.add(new Double(ftpStat.ulThroughput).toString())){
					outputData.params.put("FTP Upload Throughput", new ArrayList<String>(Temp));
					Temp.clear();	
				}
				if(Temp.add(new Double(ftpStat.dlThroughput).toString())){
					outputData.params.put("FTP Download Throughput", new ArrayList<String>(Temp));
					Temp.clear();	
				}
			}
			outputData.dataCollectStatus = (ftpStat.serverAvail)?1:0;
			if(ftpStat.serverAvail == false){
				outputData.dataCollectStatus = 0;
				outputData.errorDesc = "Connection error";
			}
			// Whenever serviceAvail is not 100, errorDesc takes CFtp's message, replacing
			// "Connection error" when both conditions hold.
			if(ftpStat.serviceAvail != 100){
				outputData.errorDesc = ftpStat.errorMsg;
			}
		}catch(NumberFormatException nfe){
			logger.error("Exception in ftp poll", nfe);
		}catch(Exception e){
			logger.error("Exception in ftp poll", e);
		}finally{
			// Requests garbage collection after every poll, whatever the outcome.
			System.gc();
		}
		return outputData;
	}
	public static void main(String[] str)
	{
		FtpPoller ftp = new FtpPoller();
	}
}
