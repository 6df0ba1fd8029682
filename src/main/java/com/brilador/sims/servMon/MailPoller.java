/*
 * Checks a mail service with a POP3 check and an SMTP check, then merges both results into one
 * OutputData record. poll pulls server names, ports, account details and option flags from a
 * string table and decrypts the password. It runs a retry loop for CPop and then one for CSmtp,
 * each ending once its server reports available. Per-protocol metrics are stored as single-value
 * lists, and combined E-mail availability and health are derived from both stats. The result is
 * null if the table is null or setup throws.
 */
package com.brilador.sims.servMon;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.OutputData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class MailPoller
{
	public static Logger logger = Logger.getLogger(MailPoller.class);
	/**
	 * When true, the Password setting is decrypted before use; when false, the stored value is
	 * passed on as it is.
	 */
	boolean 	DECRYPT 	  	= true;
	/**
	 * Key properties path handed to EncryptionUtil.decrypt.
	 */
	static String strAESInstallationPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
	
	/**
	 * retries caps the attempts for each protocol, and each loop runs at least once. With retries
	 * 2, a POP3 server that stays down costs two attempts before the SMTP loop starts. The POP3
	 * check finishes before the SMTP check begins.
	 */
	public OutputData poll(int nResourceID, String resourceName, Hashtable<String, String> confDetailList, int retries)
	{
		int nRetries				  = 0;
		Hashtable<String, String> 	params = confDetailList;
		String                     	smtpServer = null;
		String                     	smtpPortStr = null;
		String                     	popPortStr  = null;
		String                     	popServer   = null;
		String                     	emailID = null;
		String                     	password = null;
		String                     	userName = null;
		String                     	smtpAuthStr = null;
		String                     	mailSizeStr = null;
		String						securedSmtpStr = null;
		String						securedPopStr=null;
		CSmtp 							smtp				  = null; //for connecting smtp server.
		CPop  							pop  			      = null; //for connecting pop server
		OutputData 						outputData 			  = null;									
		CSmtpStat  						smtpStat 		      = null;
		CPopStat   						popStat  		      = null;
		ArrayList<String> 				Temp  	  			  = null;
		
		try
		{
		
			if(params == null)
			{
				logger.error("ConfigValue = null for "+resourceName);
				return outputData;
			}
			
			//initializing the common info of both i.e smtp client and pop client
			smtpServer	  = params.get("SMTP Server").toString().trim();
			// Each setting is read through toString, so a missing key throws NullPointerException.
			// The outer catch logs it and the method returns null.
			smtpPortStr   = params.get("SMTP Port").toString().trim();
			popServer     = params.get("POP3 Server").toString().trim();
		        popPortStr    = params.get("POP3 Port").toString().trim();
		        emailID       = params.get("E-mail Address").toString().trim();
		        userName      = params.get("Username").toString().trim();
		        password 	  = params.get("Password").toString();
			smtpAuthStr   = params.get("Enable SMTP Authentication").toString().trim();
			mailSizeStr   = params.get("Mail Size").toString();
			securedSmtpStr = params.get("Use Secured Connection For SMTP").toString();
			securedPopStr = params.get("Use Secured Connection For POP3").toString();
			if(DECRYPT)
				password = EncryptionUtil.decrypt(strAESInstallationPath, password);
			if(mailSizeStr!=null)
			   mailSizeStr = mailSizeStr.trim();
			// Ports and flags must be integers; a bad value throws here, aborts the poll and
			// leaves the result null.
			int smtpPort =  	   Integer.parseInt(smtpPortStr);
			int popPort =  	   Integer.parseInt(popPortStr);
			int smtpAuth =     Integer.parseInt(smtpAuthStr);
			int securedSmtp =Integer.parseInt(securedSmtpStr);
			int securedPop=Integer.parseInt(securedPopStr);
			int mailSize =     0;
			try
			{
				// Only the mail size has a fallback: a blank or non-numeric value such as "1kb"
				// becomes 1024 with a warning instead of failing the poll.
				mailSize =     Integer.parseInt(mailSizeStr);
			}
			catch(NumberFormatException nfe)
			{
				logger.warn(new StringBuffer().append( "Mail size set to default 1024 due to NumberFormatException. ").append( mailSizeStr).toString()); 
				mailSize =     1024; //set the default mailsize
			}
			nRetries = 0;
			// A new CPop is built for each attempt. The loop ends when popStat.serverAvail is true
			// or nRetries reaches retries.
			do
			{
				pop = null;
				pop = new CPop();
				popStat = pop.pop(popServer, popPort, emailID, userName, password,securedPop);
				nRetries++;
			}
			while(!popStat.serverAvail && nRetries < retries);
			logger.info(new StringBuffer().append( "[POP] Number of retries ").append( nRetries).append( " for ").append( resourceName).toString());
			//smtp start here.
			nRetries = 0;
			do
			{
				smtp = null;
				smtp = new CSmtp();
			    smtpStat = smtp.smtp(smtpServer,smtpPort, emailID, userName, password, mailSize,smtpAuth,securedSmtp);
				nRetries++;
			}
			while(!smtpStat.serverAvail && nRetries<retries);
			logger.info(new StringBuffer().append( "[SMTP] Number of retries ").append( nRetries).append( " for ").append( resourceName).toString());
			//smtp ends here.
			outputData = new OutputData();
			outputData.ResourceID = nResourceID;
			outputData.ResourceName = resourceName;
			outputData.uniqueParam = resourceName;
			outputData.params = new Hashtable();
			// Temp is reused for every metric: add a value, store a copy under the key, then clear
			// it. The clear on each line runs whatever the if yields.
			Temp = new ArrayList<String>();
			/*
			*Smtp server parameter information
			*/
			if(smtpStat == null)
			{
					// A null stat is reported as unavailable.
					if(Temp.add("0.0"))
						outputData.params.put ("SMTP Server Availability",new ArrayList<String>(Temp));Temp.clear();
			}
			else
			{
				if(Temp.add(smtpStat.serverAvail?"100.0":"0.0"))
					outputData.params.put ("SMTP Server Availability",new ArrayList<String>(Temp));Temp.clear();
				// Detail metrics are added only for a reachable server.
				if (smtpStat.serverAvail)
				{
					
					// This key ends with a space, and anything reading it must match it exactly as
					// written.
					if(Temp.add((new Double (smtpStat.serviceAvail)).toString()))
						outputData.params.put ("SMTP Transaction Health ",new ArrayList<String>(Temp));Temp.clear();
					if(Temp.add((new Double (smtpStat.uploadSize)).toString()))
						outputData.params.put ("SMTP Send Mail Size",new ArrayList<String>(Temp));Temp.clear();
						
					if (Temp.add( (new Double (smtpStat.uploadTime)).toString()))
						 outputData.params.put ("SMTP Sent Time",new ArrayList<String>(Temp));Temp.clear();
			
					if (Temp.add((new Double (smtpStat.throughput)).toString()))
						outputData.params.put ("SMTP Throughput",new ArrayList<String>(Temp));Temp.clear();
					
				 }
			}
			/*
			*Pop server parameter information
			*/
			if(popStat == null)
			{
					if(Temp.add("0.0"))
						outputData.params.put ("POP3 Server Availability",new ArrayList<String>(Temp));Temp.clear();
			}
			else
			{
				if(Temp.add(popStat.serverAvail?"100.0":"0.0"))
					outputData.params.put ("POP3 Server Availability",new ArrayList<String>(Temp));Temp.clear();
				
	
				if (popStat.serverAvail)
				{
					if(Temp.add((new Double(popStat.serviceAvail)).toString()))
						outputData.params.put ("POP3 Transaction Health",new ArrayList<String>(Temp));Temp.clear();
					if(Temp.add((new Double(popStat.loginTime)).toString()))
						outputData.params.put ("POP3 Login Time",new ArrayList<String>(Temp));Temp.clear();
					if(Temp.add((new Double(popStat.downloadTime)).toString()))
						outputData.params.put ("POP3 Download Time",new ArrayList<String>(Temp));Temp.clear();
					if(Temp.add((new Double(popStat.downloadSize)).toString()))
						outputData.params.put ("POP3 Download Size",new ArrayList<String>(Temp));Temp.clear();
					if(Temp.add( (new Double(popStat.throughput)).toString()))
						outputData.params.put ("POP3 Throughput",new ArrayList<String>(Temp));Temp.clear();
					
				}
			}
			/*
			*E-mail server parameter information
			*/
			if (smtpStat!=null && smtpStat.serverAvail && popStat!=null && popStat.serverAvail)
			{
				// Overall availability is 100.0 only when both servers answered; if either is
				// down, it is 0.0.
				if(Temp.add("100.0"))
					outputData.params.put ("E-Mail Server Availability",new ArrayList<String>(Temp));Temp.clear();
			}
			else
			{
				if(Temp.add("0.0"))
					outputData.params.put ("E-Mail Server Availability",new ArrayList<String>(Temp));Temp.clear();
			}
			// Health is 100.0 when both stats report exactly 100.0, 50.0 when just one does, and
			// 0.0 otherwise. For example, SMTP 100.0 and POP3 80.0 give 50.0, since only an exact
			// 100.0 counts.
			if  ((smtpStat!=null && smtpStat.serviceAvail == 100.0) && (popStat!=null && popStat.serviceAvail == 100.0))
			{
				if(Temp.add("100.0"))
					outputData.params.put ("E-Mail Transaction Health",new ArrayList<String>(Temp));Temp.clear();
			}
			else if( (smtpStat!=null && smtpStat.serviceAvail == 100.0) || (popStat!=null && popStat.serviceAvail == 100.0))
			{
				if(Temp.add("50.0"))
						outputData.params.put ("E-Mail Transaction Health",new ArrayList<String>(Temp));Temp.clear();
			}
			else
			{
				if(Temp.add("0.0"))
					outputData.params.put ("E-Mail Transaction Health",new ArrayList<String>(Temp));Temp.clear();
			}
			
			// Status 1 requires both servers to be reachable.
			outputData.dataCollectStatus = (popStat!=null &&  popStat.serverAvail && smtpStat!=null && smtpStat.serverAvail)?1:0;
				if(outputData.dataCollectStatus == 0)
				{
						outputData.dataCollectStatus = 0;
						// The SMTP message is set first and the POP3 message appended, so with
						// both servers down the two messages end up in one string.
						if(smtpStat!=null && !smtpStat.serverAvail)
							outputData.errorDesc = "SMTP server connection error";
						if(popStat!=null && !popStat.serverAvail)
							outputData.errorDesc +=". POP server connection error";
				}
				else if(popStat !=null && popStat.serviceAvail != 100.0)
					outputData.errorDesc = popStat.errorMsg;
		
		}
		catch(Exception excep)
		{
			logger.error("Exeception",excep);
		}finally{
			// Runs on every exit path, including the early null return.
			System.gc();
		}
			return outputData;
	}
	/**
	 * Creates an instance and does not poll.
	 */
	public static void main(String args[]){
		new MailPoller();
	}
}
