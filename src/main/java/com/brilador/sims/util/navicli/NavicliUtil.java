/*
 * Runs NaviCli commands and returns their text output, either through a remote TCP service or by
 * launching the command as a local process. getNavicliResponse tries the remote path first and
 * falls back to the local one when that yields null. Each local launch is paired with a
 * MonitorProcess thread that destroys the process after the timeout in seconds unless it is
 * interrupted once stdout has been read to the end. isValidGetAllResponse checks a response for
 * array data, and when the secure CLI asks about an untrusted certificate it reruns the command
 * through acceptCertificate to answer the prompt.
 */
package com.brilador.sims.util.navicli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

public class NavicliUtil {
 	
	/**
	 * Static holder used only by main's read loop.
	 */
	private static String line ;
	
	/**
	 * Reads a saved response file and joins its lines with no separator, because readLine strips
	 * the line breaks, then hands the text to NavicliInfo.parseGetAllResponse.
	 */
	public static void main(String[] args) throws Exception {
    	String fileName = "E:\\navi.txt";
    	FileReader fileReader = new FileReader(fileName);
    	BufferedReader bufferedReader = new BufferedReader(fileReader);

    	String resp = "";
    	
    	while ((line = bufferedReader.readLine()) != null) {
            resp = resp.concat(line);
        }
    	
    	System.out.println("[NavicliUtil} main:: RESP = "+resp);
    	
    	if(resp!=null) {
        	NavicliInfo navicliInfo = new NavicliInfo();
        	navicliInfo.parseGetAllResponse(resp);
        	System.out.println("");
    	}
        
    }
 	
 	/**
 	 * Exceptions from either attempt are logged and swallowed, so a remote failure never stops the
 	 * local attempt. The result is null only when both attempts fail or return null. An empty
 	 * remote reply becomes an empty string rather than null, which skips the local fallback.
 	 */
 	public static String getNavicliResponse(String command, String remoteHost, int remotePort, int timeout){
		String response = null;
		
		try {
			CLIDataCollector.logger.info("getNavicliResponse:: Trying Remote NaviCli access");
			response = getRemoteInfo(command, remoteHost, remotePort, timeout);
		} catch (Exception e) {
			CLIDataCollector.logger.error("getNavicliResponse:: Exception in getRemoteInfo : "+e.getMessage());
			CLIDataCollector.PrintStacktrace(e);
		}
		try {
			if(response == null) {
				CLIDataCollector.logger.info("getNavicliResponse:: Trying Local NaviCli access");
				response = getLocalInfo(command, timeout);
			}
		} catch(Exception e) {
			CLIDataCollector.logger.error("getNavicliResponse:: Exception in getLocalInfo : "+e.getMessage());
			CLIDataCollector.PrintStacktrace(e);
		}
		
		return response;
	}
	
	/**
	 * Sends the command bytes in the platform default charset with no length prefix, then reads
	 * one length-prefixed reply. The finally block closes the socket on success and on failure
	 * alike.
	 */
	public static String getRemoteInfo(String command, String remoteHost, int remotePort, int timeout) throws Exception {
		CLIDataCollector.logger.info("getRemoteInfo:: cmd = "+command+", remoteHost = "+remoteHost+", remotePort = "+remotePort+", timeout = "+timeout);
		// timeout is in seconds, as for the local NaviCli; the socket takes milliseconds
		NavicliTcpUtil naviTcp = new NavicliTcpUtil(remoteHost, remotePort, timeout * 1000);
		try {
		byte[] cmdBytes = command.getBytes();
		naviTcp.write(cmdBytes, cmdBytes.length);
		CLIDataCollector.logger.info("getRemoteInfo:: WRITE OVER");
		byte[] rspBytes = naviTcp.read();
		CLIDataCollector.logger.info("getRemoteInfo:: READ OVER");
		String response = new String(rspBytes);
		CLIDataCollector.logger.trace("getRemoteInfo:: RESP ="+response);
		return response;
		} finally {
		naviTcp.close();
		}
	}
 	
	/**
	 * Runs the command locally and accepts the output only when it contains checkString. In every
	 * other case, including a thrown exception, it logs the response and returns null.
	 */
	public static String getUnitResponse (String command, String checkString, String simsProxyIP, String simsProxyPort, long timeout)
	{
		String resp=null;
		try
		{
			resp = getLocalInfo(command, timeout);
			if(resp != null && resp.contains(checkString))
			{
				return resp;
			}
		}
		catch(Exception e)
		{
			CLIDataCollector.logger.info("[NavicliUtil] getUnitResponse:: Message: " + e.getMessage());
			CLIDataCollector.PrintStacktrace(e);
		}
		
		try 
		{
			CLIDataCollector.logger.info("[NavicliUtil] getUnitResponse:: Invalid Response For : " + command + " Check String: " +checkString + " Not Found");
		} 
		catch(Exception e) 
		{
			CLIDataCollector.logger.error("[NavicliUtil] getUnitResponse:: Exception while decrypting username, password, commandpart. Message = "+e.getMessage());
			CLIDataCollector.PrintStacktrace(e);
		}
		
		CLIDataCollector.logger.info("[NavicliUtil] getUnitResponse:: Invalid Response : " + resp);
		return null;
	}//method ends
 	
	/**
	 * Launches bare navicli with no arguments and treats it as present unless its stdout shows a
	 * shell not-found message. If the launch or the read throws, the result is false.
	 */
	public static boolean isNavicliExistsInPath(long timeout)  throws Exception 
	{
		boolean exists = true;
		InputStream is = null;
		
		try 
		{
			String[] cmdArr = {"navicli"};
		 	Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp=new MonitorProcess(timeout, p);
            mp.start();
 			is = p.getInputStream();
 			StringBuilder sb = new StringBuilder();
 	        int b;
 	        // Reading until -1 blocks until the process closes stdout, normally when it exits or
 	        // when MonitorProcess destroys it.
 	        while((b=is.read())!=-1) {
 	            sb.append((char)b);
 	        }//while
 	        // Interrupting the monitor makes its sleep throw InterruptedException, so it returns
 	        // without killing the process.
 	        mp.interrupt();
 	        
 	        String resp = sb.toString();
 	        if(resp.contains("command not found") || resp.contains("not recognized as an internal or external command"))
 	        {
 	        	exists = false;
 	        }
		} 
		catch(Exception ex) 
		{
			CLIDataCollector.PrintStacktrace(ex);
			exists = false;
		} 
		finally
		{
			if(is != null) is.close();
		}
		
		return exists;
	}//method ends
	
	/**
	 * Same check as isNavicliExistsInPath, applied to naviseccli.
	 */
	public static boolean isNaviSecureCliExistsInPath(long timeout)  throws Exception 
	{
		boolean exists = true;
		InputStream is = null;
		
		try 
		{
			String[] cmdArr = {"naviseccli"};
		 	Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp=new MonitorProcess(timeout, p);
            mp.start();
 			is = p.getInputStream();
 			StringBuilder sb = new StringBuilder();
 	        int b;
 	        while((b=is.read())!=-1) {
 	            sb.append((char)b);
 	        }//while
 	        mp.interrupt();
 	        
 	        String resp = sb.toString();
 	        if(resp.contains("command not found") || resp.contains("not recognized as an internal or external command"))
 	        {
 	        	exists = false;
 	        }
		} 
		catch(Exception ex) 
		{
			CLIDataCollector.PrintStacktrace(ex);
			exists = false;
		} 
		finally 
		{
			if(is != null) is.close();
		}
		
		return exists;
	}//method ends
	
	/**
	 * Runtime.exec(String) splits the command on whitespace. Only stdout is read, and each byte
	 * becomes one char. The method returns null if the launch or the read throws.
	 */
	public static String getLocalInfo(String command, long timeout){
		 String respString = null;
         InputStream is = null;
		 try {
			 	CLIDataCollector.logger.info("getLocalInfo:: Before Excecuting: " + command);
			 	CLIDataCollector.logger.info("getLocalInfo:: ENVIRONMENT PATH :"+System.getProperty("java.library.path"));
			 	Process p = Runtime.getRuntime().exec(command);
			 	
			 	CLIDataCollector.logger.info("getLocalInfo:: Excecuted  " + command);
	            // timeout is in seconds, because MonitorProcess sleeps timeout*1000 ms; for
	            // example, 60 gives 60000 ms before destroy.
	            MonitorProcess mp=new MonitorProcess(timeout, p);
	            mp.start();
	 			
	 			CLIDataCollector.logger.info("getLocalInfo:: Reading from STDOUT");
	 			is = p.getInputStream();
	 			StringBuilder sb = new StringBuilder();
	 	        int b;
	 	        
	 	        while((b=is.read())!=-1) {
	 	            sb.append((char)b);
	 	        }//while
	 	        
	 	       mp.interrupt();
	 	       respString = sb.toString();
	 	        
	 	        CLIDataCollector.logger.trace("getLocalInfo:: RESULT = "+respString);
	 	        
	 	} catch(Exception ex) {
			CLIDataCollector.PrintStacktrace(ex);
		}
		return respString;
	}//method ends
	
	/**
	 * A response is valid when it contains "array" in any letter case. A certificate prompt that
	 * offers option [2] triggers a second run through acceptCertificate, and only that run's
	 * output is tested. A prompt without that option, or a null response, is logged and gives
	 * false. command and timeout are used only for the rerun.
	 */
	public static boolean isValidGetAllResponse(String command, long timeout, String respString)  {
		boolean isValid = false;

    	try {
	    	if(respString!=null){
		    	if (respString.contains("Unable to validate the identity of the server.  There are issues with the certificate presented"))
		    	{
		    		if(respString.contains("[2] Accept and store")) {
		    			String response=null;
	 	         		try {
	 	         			response=acceptCertificate(command, timeout);
	 		        	} catch (Exception ex) {
	 		        		CLIDataCollector.logger.info("isValidGetAllResponse:: Exception while accepting the certificate. Message = "+ex);
	 		        		CLIDataCollector.PrintStacktrace(ex);
	 		        	}
	 		        	isValid = response != null && response.toLowerCase().contains("array");
		    		} else {
		    			CLIDataCollector.logger.info("isValidGetAllResponse:: Certificate Exception and the option to install the certificate has been modified. Error Message = "+respString);
		    		}
		    	}else if (respString.toLowerCase().contains("array")){
		    		isValid = true;
		    	}
	    	}else {
				CLIDataCollector.logger.info("isValidGetAllResponse:: Even Array Information not available :  Error Response");
	    	}
    	}catch(Exception ex) {
			CLIDataCollector.PrintStacktrace(ex);
		}
		
		return isValid;
	}//method ends
	
	/**
	 * Reruns the command and collects stdout in chunks of up to 256 bytes, each decoded separately
	 * with the default charset. The first time the accumulated text contains "Accept and store",
	 * it writes 2 plus the platform line separator to the process's stdin. Searching the whole
	 * builder rather than each chunk catches the phrase even when it is split across two reads. It
	 * returns whatever was read, which may be partial if an exception stopped the loop.
	 */
	public static String acceptCertificate(String command, long timeout) {
		InputStream is = null;
		OutputStream os = null;
		StringBuilder sb = new StringBuilder();
		
		try {
			Process p = Runtime.getRuntime().exec(command);
			
	        MonitorProcess mp=new MonitorProcess(timeout, p);
	        mp.start();
	 		is = p.getInputStream();
	        
	        byte[] barr = new byte[256];
	        int b;
	        boolean optionProvided = false;
	        
	        // answer the certificate prompt with option 2 once it appears
	        while((b=is.read(barr))!=-1) {
	 	    	sb.append(new String(barr, 0, b));
	 	    	if(sb.indexOf("Accept and store") != -1 && !optionProvided) {
	 	    		os = p.getOutputStream();
		            os.write(("2"+System.getProperty("line.separator")).getBytes());
		            os.flush();
		            // The builder keeps the phrase after it first appears, so without this flag
		            // every later chunk would send another answer.
		            optionProvided = true;
	 	    	}
	        }
	        mp.interrupt();
		}catch(Exception e) {
			CLIDataCollector.logger.error("acceptCertificate:: Exception while accepting the certificate. Description: "+e.getMessage());
			CLIDataCollector.PrintStacktrace(e);
		}finally {
			if(is != null) {
				try {
					is.close();
				}catch(Exception e) {
					CLIDataCollector.logger.error("acceptCertificate:: Exception while closing the InputStream. Description: "+e.getMessage());
					CLIDataCollector.PrintStacktrace(e);
				}
			}
			if(os != null) {
				try {
					os.close();
				}catch(Exception e) {
					CLIDataCollector.logger.error("acceptCertificate:: Exception while closing the OutputStream. Description: "+e.getMessage());
					CLIDataCollector.PrintStacktrace(e);
				}
			}
		}
		
		return sb.toString();
	}
	 
    /**
     * Watchdog thread that sleeps for timeoutVal seconds and then destroys the process. Callers
     * interrupt it once stdout has ended, which cancels the kill.
     */
    public static class MonitorProcess extends Thread{
        /**
         * Measured in seconds, since run multiplies it by 1000. The constructor always overwrites
         * this default.
         */
        public long timeoutVal=20000;
        public Process processVal=null;
        public MonitorProcess(long tOut, Process p){
            timeoutVal=tOut;
            processVal=p;
        }
        
        @Override
        public void run(){
        	CLIDataCollector.logger.info("Wait for "+timeoutVal+" for NaviCLI to complete");
            try{
            	Thread.sleep(timeoutVal*1000);
            	CLIDataCollector.logger.info("Wait for "+timeoutVal+" Secs OVER. Kill process if running");
                processVal.destroy();
            }catch(InterruptedException e){
            	// An interrupt means the caller finished reading, so the process is left running
            	// to exit on its own.
            	return;
            }catch(Exception e){
            	CLIDataCollector.logger.info(e.getMessage());
            	CLIDataCollector.PrintStacktrace(e);
            }
        }
    }
}
