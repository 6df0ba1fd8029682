package com.brilador.sims.servMon;

import com.pririnia.base64util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CHttp {
	
	int downloadFailCount =0; 
	char []data;
	boolean redirected = false;
	boolean chunkedData = false;
	// Set of component image URLs.
	HashSet<URL> componentUrls;
	// URLs of the pages currently being followed through redirections.
	HashSet<String> visitedUrls = new HashSet<String>();
	// URL of the monitored page
	URL pageUrl=null;
	// Reader of the webpage content
	BufferedReader in=null;
	// Used to read the images
	BufferedReader fileIn = null;
	// HTTP statics recieved
	CHttpStat httpStat=null;
	// Connection header
	CConnectionHdr connectHdr = null;
	// Img len
	int IMGLEN= " src=".length();
	
	
	boolean DEBUG=false;
	boolean doHostVarification = false;
	boolean doTrustedAuthorityCheck = false;
	int nStatusCode=0;
	String strHeader="";
	String strContent="";
	Boolean bLoginStatus = false;
	// ChromeDriver Path
	static String strDriverPath = "../lib/Selenium/chromedriver.exe";
	static Logger  logger;
	static String logFile="../Config/Conf_ServMon.properties";
	
	public CHttp(){
		
		ServMon.loadLogFile(logFile);
		logger = LogManager.getLogger(CHttp.class.getName());
		// Allocate 
		httpStat = new CHttpStat();
		componentUrls = new HashSet<URL>();
	}
	
	public static void main(String[] args){
	
		CHttp http = new CHttp();
		http.http("https://www.sample-portal.example",false,false,"",null);
		http.printHttp();
	}
	
	/***
	 * Main Http entry point
	 * @param url
	 * @return
	 */
	public CHttpStat http(String url,boolean doHostVarification,boolean doTrustedAuthorityCheck, String sCustomContent, HashMap<String, String> mapData)
	{
		URLConnection urlConnect=null;
		HttpURLConnection HttpurlConnect = null;
				
		// Check Varication and Trusted Authority Check
		this.doHostVarification = doHostVarification;
		this.doTrustedAuthorityCheck = doTrustedAuthorityCheck;
		if(mapData!=null)
		{
			strUsername = mapData.containsKey("Username") ? mapData.get("Username") : "";
			strPassword = mapData.containsKey("Password") ? mapData.get("Password") : "";
		}
	
		try
		{
			logger.info("Configured params URL " +url);
			// First Format URL
			url = formatURL(url);
			if(url==null){
				logger.error("Error in formatURL() " +url) ;
				httpStat.errorDesc="Error while formatting URL";
				return httpStat;
			}
			visitedUrls.add(url);
			// Try to connect
			urlConnect=connect(url);
			if(urlConnect==null)
			{
				httpStat.serverAvail=false;
				httpStat.errorDesc = "Connection failure with URL : "+url;
				logger.error("Connection Failed "+url);
				return httpStat;
			}		
			//HTTP Status code
			HttpurlConnect = (HttpURLConnection)urlConnect;
			int nResponsecode = HttpurlConnect.getResponseCode();
			logger.info("Http URL response code - " +nResponsecode);
			if(nResponsecode>=400)
			{
				httpStat.serverAvail=false;
				httpStat.errorDesc = "Connection failure with URL : "+url + " - Error code : " + nResponsecode;
				logger.error("Connection Failed "+url);
				return httpStat;
			}
			// Get information about then page "url" at "datanput stream".
			
				in = new BufferedReader(new InputStreamReader(urlConnect.getInputStream()));	
			
			//Read the response
			int resp = -1;
			resp = recieveResponse(urlConnect);
			if(resp == 1)
			{
				httpStat.serverAvail=true;
				// Does the content matches to user content ??
				if(sCustomContent != null && sCustomContent.length() > 0)
				{
					String dataTemp= new String(data);
					httpStat.bCustomContent = dataTemp.contains(sCustomContent);
				}
				// Service is available
				// Count the number of images [redirection count] found in the webpage.
				// Check how many are not downloaded.
				// If all is download then 100% else some ratio.
				// + 1 denotes for the main html page.Initialize the downloadCount.
				httpStat.serviceAvail=100.0*((componentUrls.size()-downloadFailCount)+1)/(componentUrls.size()+1);
				httpStat.serviceAvail=setPrec(httpStat.serviceAvail,2);
				if((httpStat.totalDlTime == 0) && (httpStat.totalDlSize != 0)){
					httpStat.totalDlTime=0.01;
					httpStat.htmlDlTime = 0.01;
				}
				if(httpStat.totalDlTime!=0){
					// Calculate total KB per sec.
					httpStat.totalThroughput=(httpStat.totalDlSize/httpStat.totalDlTime);
				}
				else{
					httpStat.totalThroughput=0;
				}
				// Get two digit precision
				httpStat.totalThroughput=setPrec(httpStat.totalThroughput,2);
			}
			// Redirection
			else if(resp == 0){
				httpStat = new CHttpStat();
				// Create a new connection and follow the redirection
				URL urlRedir = new URL(urlConnect.getURL(),connectHdr.location);
				if(visitedUrls.contains(urlRedir.toString())){
					logger.error("Redirection loop at "+urlRedir);
					httpStat.errorDesc="Redirection loop at URL : "+urlRedir;
					return httpStat;
				}
				httpStat=http(urlRedir.toString(),doHostVarification,doTrustedAuthorityCheck, sCustomContent, mapData);
			}
			else if(resp == -1){
				logger.error("Recieve Response Failed");
				return httpStat;
			}
			
		}
		catch(Exception e){
			logger.error("Exception ",e);
		}
		finally
		{
			try
			{
				visitedUrls.remove(url);
				if(in!=null)
					in.close();
				if(urlConnect!=null)
					disconnect(urlConnect);
			}
			catch(Exception e){
				
				// Ignore
			}
		}
		return httpStat;
	}
	
	/***
	 * Try to connect to the given url
	 * @param url
	 * @return
	 */
	URLConnection connect(String url)
	{
		   URL urlObj=null;
		   try{
			   urlObj = new URL(url);
		        if(urlObj.getProtocol().equalsIgnoreCase("http")) {
		        	
		           HttpURLConnection urlCon = (HttpURLConnection)urlObj.openConnection();	           
		           if(strUsername.length() > 0  && strPassword.length() > 0) {
			           
			            final String strCredential = strUsername + ":" + strPassword;			            
			            final String basicAuth = "Basic "+ new String(Base64.encode(strCredential.getBytes()));
			            urlCon.setRequestProperty("Authorization", basicAuth);
				    }
		           if((strUserAgent!=null) && (strUserAgent.length() >0)){
		        	   urlCon.setRequestProperty("User-Agent",strUserAgent);
		           }
		           urlCon.setConnectTimeout(10000);
				   urlCon.setReadTimeout(30000);
		           urlCon.connect();
		           return urlCon;
		         
		        }else if (urlObj.getProtocol().equalsIgnoreCase("https"))
		        {
		            
		            HttpsURLConnection urlCon = (HttpsURLConnection)urlObj.openConnection();		           	            
		            if(strUsername.length() > 0 && strPassword.length() > 0) {	            
		            	final String strCredential = strUsername + ":" + strPassword;		            	
		            	final String basicAuth = "Basic "+ new String(Base64.encode(strCredential.getBytes()));
		            	urlCon.setRequestProperty("Authorization", basicAuth);
		            }		            
		            if((strUserAgent!=null) && (strUserAgent.length() >0)){
		            	urlCon.setRequestProperty("User-Agent",strUserAgent);
		            }		            
		           urlCon.setConnectTimeout(10000);
				   urlCon.setReadTimeout(10000);        	
		    	  
				
					if(!doHostVarification)
					{
						urlCon.setHostnameVerifier(new Verifier());		
					}
					if(!doTrustedAuthorityCheck)
					{
						urlCon.setSSLSocketFactory(new MySSLSocketFactory());
					}
					
					HttpsURLConnection.setFollowRedirects(true);
					
					urlCon.connect();					
		           return urlCon;
		        }
		        else
		        	return null;
		       
		   }catch(Exception e){
			   logger.error("Connection Exception",e);
		   }
		        return null;
		   
	}
	
	/***
	 * Disconnect the URLConnection
	 * @param con
	 */
	void disconnect(URLConnection con)
	{
		try
		{
			if(con instanceof HttpURLConnection){
				HttpURLConnection httpCon = (HttpURLConnection)con;
				httpCon.disconnect();
			}
			else if(con instanceof HttpsURLConnection){
				HttpsURLConnection  httpsCon = (HttpsURLConnection)con;
				httpsCon.disconnect();
			}
			else
			{
				logger.error("Unable to close the connection ");
			}
		}
		catch(Exception e){
			logger.error(e);
		}
	}
	
	/***
	 * Recieve reponse from the given url
	 * @param urlCon
	 */
	int recieveResponse(URLConnection urlCon)
	{
		Timestamp start=null;
		Timestamp stop=null;
	
		try{
			
			start=new Timestamp((Calendar.getInstance().getTime()).getTime());
			
			pageUrl=urlCon.getURL();
			//Read the connection Header.
			connectHdr=readHeader(urlCon);
			if(connectHdr==null){
				logger.error("Error in reading Header");
				httpStat.errorDesc = "Error in reading header";
				return -1;
			}
			logger.info("Response Status " +connectHdr.status);
			// Check the status.
			if((connectHdr.status < 300)|| (connectHdr.status > 307)||(connectHdr.status == 306) )
			{
				if(connectHdr.status!=200)
				{
					logger.error("Response not equal to 200");
					httpStat.errorDesc="Response not equal to 200";
					return -1;
				}
			}
			else{
				logger.warn("Redirection " +connectHdr.location );
				// As it is a redirection , don't go further.But return to retry redirection.
				return 0;
			}
			// Read the data part.
			// Read content-length bytes if known, otherwise read chunk data.
			if(connectHdr.contentLen > 0)
			{
				// Read contentLen size of bytes.		
				logger.info("Read contentLen bytes " +connectHdr.contentLen);
				if(!readData())
				{
					logger.error("Read data failed");
					httpStat.errorDesc="Read data failed";
					return -1;
				}				
			}
			else
			{
				logger.info("chunk data");
				if(!readChunkData())
						return -1;
			}
	
			// End of download
			stop=new Timestamp((Calendar.getInstance().getTime()).getTime());
			long diffTime=stop.getTime()-start.getTime();
			//get Time in second.
			httpStat.htmlDlTime=(new Long(diffTime).doubleValue()/1000.0);
			// HTTP url is available.Only main webpage is checked.
			httpStat.serviceAvail=10;
			// Get 2 digit precision
			httpStat.htmlDlSize=setPrec(httpStat.htmlDlSize,2);
			httpStat.htmlDlTime=setPrec(httpStat.htmlDlTime,2);
			httpStat.totalDlSize=httpStat.htmlDlSize;
			httpStat.totalDlTime=httpStat.htmlDlTime;
			// Process the file.The action is to get the relative path.
			// Read data part to detect embedded urls
			if(!processData(urlCon))
			{
				logger.error("Process Data failed");
				httpStat.errorDesc="Process data failed";
				return -1;
			}
			logger.info("Number of Components Found " + componentUrls.size() );
			// read files.
			if(readFiles()){
				return 1;
			}
			else{
				logger.error("Read Files Failed");
				httpStat.errorDesc="Read files failed";
				return -1;
			}
		}
		catch(Exception e)
		{
				logger.error("Exception in ReadRespose() " +e);
		}
		return -1;
	}
		
	
	/***
	 * Read the data of content length size
	 *	
	 */
	boolean readData()
	{
		int rd=0;
		int totalRd=0;

		try{
			data=new char[connectHdr.contentLen+1];
			
			// Read data
			while(totalRd < connectHdr.contentLen)
			{
				rd= in.read(data,totalRd,connectHdr.contentLen-totalRd);
				if(rd == -1)
				{
					
					break;				
				}
				totalRd+=rd;
			}
			// get KB size.
			httpStat.htmlDlSize=1.0*connectHdr.contentLen/1024.0;
			if(DEBUG)
				logger.info(new String(data));
			
			return true;
		}catch(IOException ioe) {
			logger.error("Ioexcpeiton in reading data of size content length",ioe);
		}
		return false;
	}
	
	/***
	 * Get the component url of image files.
	 */
	boolean processData(URLConnection urlCon)
	{
		// Keep the file contents in string.Chnages for html files 
		// may be necessary.
		 
		String dataStr=null;
		String comp=null;
		String tempDataStr=null;
		int imgInd=0;
		int imgEnd=0;
		int imgEnd2=0;
		int imgEnd3=0;
		
		StringTokenizer strTok=null;
			
		if(data==null)
		{
			logger.error("Process Data failed since data = null for " +urlCon.getURL());
			return false;
		}

		dataStr=new String(data);
		int imgIndCaps=0;
		while(true)
		{
			//Assume format src=URL or SRC=URL
			imgIndCaps=dataStr.indexOf(" SRC=",imgInd);
			imgInd=dataStr.indexOf(" src=",imgInd);
			// Termination or src or SRC were found.
			if(imgInd==-1&&imgIndCaps==-1)
				break;
			// To avoid substraction of large integer;
			if(imgInd==-1)
				imgInd=imgIndCaps;
			if(imgIndCaps<imgInd &&imgIndCaps!=-1)
				imgInd=imgIndCaps;
	
			if(imgInd==-1)
				break;
			// IMGLEN == length  of " src="	
			imgInd=imgInd+IMGLEN;

			//Find the previous '<' and '>'.This ensures that the current found is within
			// <> pair.This may be styling data.But still it can occur.		
			int openBrack=0;
			openBrack=dataStr.lastIndexOf("<",imgInd);
			
			if(openBrack==-1)
				continue;
			int closeBrack=0;
			closeBrack=dataStr.lastIndexOf(">",imgInd);
			if(openBrack<closeBrack)
				continue;
			
			// To avoid such data like "= 'http://imagescontent.bluehost"
			// Remove space " \  " " ' < are not valid character.
			while(((dataStr.charAt(imgInd)==' ')||(dataStr.charAt(imgInd)=='\\')||(dataStr.charAt(imgInd)=='\"')||(dataStr.charAt(imgInd)=='<')||(dataStr.charAt(imgInd)=='\'')))
				imgInd++;
			
			tempDataStr=dataStr.substring(imgInd);
			//Get the token based on \ space newline ? " '
			strTok=new StringTokenizer(tempDataStr,"\\ \r\n?\"\'");
					
			// Atleast one token is present.
			if(strTok.countTokens()<1)
			{
				logger.info("Token Count < 1, count = " +strTok.countTokens()) ;
				return false;
			}
			comp=strTok.nextToken();
			// Remove space of the url. " http://... " 
			comp.trim();
			//Some urls contain src="http://www.bluehost.com/logo" 
			// Remove the " if present.
			comp=comp.replaceAll("\"","");
			
			// Is this url form an image file.If so get the url and add in the set
			// Store only image files.
			if(comp.endsWith(".jpg")||comp.endsWith(".jpeg")||comp.endsWith(".bmp")||comp.endsWith(".gif")||comp.endsWith(".swf"))
			{
				// Save as absolute path.As the set will allow only one comp url. 
				String urlNew=null;
				try
				{
					// Get the new url.It is relative to webpage url.
					
					urlNew=new URL(urlCon.getURL(),comp).toString();
					if(componentUrls.add(new URL(urlNew)))
					{
						// Image file is found 
						logger.info("New image ="+urlNew);
					}
				}
				catch(Exception e)
				{ 
					logger.error("Exception in getting relative url"+e);
				}
			}
		}
		return true;
	}
	
	/***
	 * Read the chunk data
	 * 
	 */
	boolean readChunkData()
	{
		// Read the data till now
		int dataLen=0;
		
		// read the data till \r\n\r\n
		boolean prev=false;//Indicate that previous line contains "0"
		// Read one line.
		String line=new String();
		// Read the response data
		String dataStr="";
		try{
			// Read the body lines
 			while((line=in.readLine())!=null)
			{
				if(DEBUG)
					logger.info(line);

				dataStr=dataStr+line+"\r\n";
				if(line.startsWith("0"))
				{
					prev=true;
					continue;
				}
				if(prev==true)
				{
					if(line.equals(""))
					{
						in.mark(1);
						if(in.read()==-1)
							break;
						in.reset();
						prev=false;
					}
					else
						prev=false;
				}							
			}
			// No need to remove  "0" and ""
			dataLen=dataStr.length();
			logger.info("DataLen " + dataLen);
			//add space for one extra character.
			data=new char[dataLen+1];
			data=dataStr.toCharArray();
			// Calculate KB 
			httpStat.htmlDlSize=1.0*dataStr.length()/1024.0;
		}
		catch(IOException ioe){
			logger.error("ERROR: Io exception while downloading ",ioe);
			return false;
		}
		return true;
	}
	/***
	 * Read files.
	 */
	boolean readFiles()
	{
		URL urlNew=null;
		Iterator iter=null;
		iter= componentUrls.iterator();
		while(iter.hasNext())
		{
			urlNew=(URL)iter.next();
			
			if(!getFile(urlNew)){
				downloadFailCount++;
			}
		}
		// Add the component found to get the total data downloaded
		httpStat.totalDlSize+=httpStat.totalCompSize;
		httpStat.totalDlTime+=httpStat.totalCompTime;
		// Get two digit precision.
		httpStat.totalDlSize=setPrec(httpStat.totalDlSize,2);
		httpStat.totalDlTime=setPrec(httpStat.totalDlTime,2);
		httpStat.totalCompSize=setPrec(httpStat.totalCompSize,2);
		httpStat.totalCompTime=setPrec(httpStat.totalCompTime,2);
		return true;
	}

	/***
	 * Try to get the file for the given url
	 * @param newUrl
	 * @return
	 */
	boolean getFile(URL newUrl)
	{
		int contLen=-1;
		int totalRd=0;
		Timestamp start=null;
		Timestamp stop=null;
		
		try{
			logger.info("Request Image "+newUrl.toString());
			
			start=new Timestamp((Calendar.getInstance().getTime()).getTime());			
			// try to connect
			
			String savedUsername=strUsername;
			if(pageUrl==null || !pageUrl.getHost().equalsIgnoreCase(newUrl.getHost()))
				strUsername="";
			URLConnection urlFileConnect = connect(newUrl.toString());
			strUsername=savedUsername;
			if(urlFileConnect==null)
			{
				logger.error("getFile() failed due to connection error for " +newUrl);
				return false;
			}
			fileIn= new BufferedReader(new InputStreamReader(urlFileConnect.getInputStream(), StandardCharsets.ISO_8859_1));
			// Read the connection header
			CConnectionHdr connectHdr=readHeader(urlFileConnect);
			if(connectHdr==null)
			{
				logger.error("Connect Hdr == null "+newUrl.toString());
				return false;
			}
			// Read body, does not store anything.
			if((totalRd=readBody(connectHdr))==-1)
			{
				logger.error("Read body failed for "+newUrl.toString());
				return false;
			}
			
			stop=new Timestamp((Calendar.getInstance().getTime()).getTime());
			long diffTime=stop.getTime()-start.getTime();
			//get Time Diff in second.
			httpStat.totalCompTime+=(new Long(diffTime).doubleValue()/1000.0);
			// get the size of the image file downloaded.
			httpStat.totalCompSize+=(1.0*totalRd/1024);
		}
		catch(Exception e)
		{
			logger.error("File recieve failed for "+newUrl.toString(),e);
			return false;
		}
		finally
		{
			try
			{
				if(fileIn!=null)
					fileIn.close();
			}
			catch(Exception e)
			{
				logger.error("Exception in finally of getFile() "+e);
			}
		}
		return true;
	}
	
	/***
	 *  Get precision of 2 digit
	 * @param val
	 * @param prec
	 * @return
	 */
	double setPrec(double val,int prec)
	{
		BigDecimal deci=null;
		try{
			// This check must
			if(val>0){
				// Set the precison
				deci=new BigDecimal(val);
				//set round method = round to nearest number or decimal.
				deci=deci.setScale(prec,4);
				return deci.doubleValue();
			}
		}
		catch(Exception e){
			logger.error(e);
		}
		return val;
	}

	/***
	 * Read the Header.
	 * @param urlCon
	 * @return
	 */
	CConnectionHdr readHeader(URLConnection urlCon)
	{
		
		int contLen=0;
		String str=null;
		StringTokenizer strTok=null;
		String response="";
		CConnectionHdr connectHdr=null;
		try
		{
			connectHdr = new CConnectionHdr();
		
			response=urlCon.getHeaderField(0);		
			if(response==null)
			{
				logger.error("Header status field is null");
				return null;
			}
			strTok=new StringTokenizer(response," ");
			if(strTok.countTokens() < 2)
			{
				logger.error("Less than 2 tokens in status line "+response);
				return null;
			}
			
			// Get the status from the header
			strTok.nextToken();
			str=strTok.nextToken();
			connectHdr.status=Integer.parseInt(str);
			
			//Store the content length in connectHdr.
			connectHdr.contentLen=urlCon.getContentLength();
			if(urlCon.getContentEncoding()!=null)
				connectHdr.transEnc=urlCon.getContentEncoding();
			if(urlCon.getContentType()!=null)
				connectHdr.contentType=urlCon.getContentType();
			if(urlCon.getHeaderField("Connection")!=null)
				connectHdr.connection=urlCon.getHeaderField("Connection");
			if(urlCon.getHeaderField("location")!=null)
				connectHdr.location=urlCon.getHeaderField("location");
				
			Map map = urlCon.getHeaderFields();

			Set set = map.keySet();

			Iterator iter = set.iterator();			
			logger.info("--------------HEADER-------------------");
			
		    // Display elements 
		    while(iter.hasNext()) { 

		    	String key = (String)iter.next();
		    	List	 list = (List)map.get(key);
		    	
		        Iterator listIter = list.iterator();
		        
		        while(listIter.hasNext())
		        {
		         String value = (String)listIter.next();
		         logger.info(key+" =>> "+value);
		        }
		    }
			
			logger.info("----------------------------------------");			
				
		}	
		catch(NumberFormatException nfe)
		{
			logger.error("Number format exception "+response);
			return null;
		}
		return connectHdr;		
	}
	
	/***
	 * Read the body of the file till contLen amount of data
	 * @param connectHdr
	 * @return
	 */
	int readBody(CConnectionHdr connectHdr)
	{
		String line=null;
		int totalRd=0;
		
		try{

			// Read the raw characters;
			char[] buf=new char[4096];
			int rd=0;
			while((rd=fileIn.read(buf))!=-1)
			{
				totalRd+=rd;
				// Unknown length (-1) reads until the end of the stream
				if(connectHdr.contentLen!=-1&&(totalRd>=connectHdr.contentLen))
					return totalRd;
			}
			return totalRd;
		}catch(Exception e)
		{
			logger.error(e);
		}
		return -1;
	}
	
	/***
	 * Adds "http://" in front of the string if no "http://" or "https://" is present
	 * and checks that the result is a valid URL
	 * @param urlStr
	 * @return
	 */
	String formatURL(String urlStr){
		try{
			// First remove space in front and last
			urlStr=urlStr.trim();
			if((urlStr.startsWith("http://")==false) && (urlStr.startsWith("https://")==false))
				urlStr="http://"+urlStr;

			// Now check for valid Url.
			URL urlToCheck=new URL(urlStr);		
		}
		catch(MalformedURLException e){
			logger.error("Exception in Formatting URL "+urlStr+" | "+e);
			return null;
		}
		return urlStr;
	}	
	
	public void printHttp(){
		System.out.println("--------------------------------------------");
		System.out.println("HTTP STAT...");
		System.out.println("Server Available "+httpStat.serverAvail);
		System.out.println("Service Available "+httpStat.serviceAvail);
		System.out.println("download Fail "+downloadFailCount);
		System.out.println("redir index"+componentUrls.size());
		if(httpStat.serverAvail){
			System.out.println("Total download Size "+httpStat.totalDlSize+"KB");
			System.out.println("Total download Time "+httpStat.totalDlTime+"secs");
			System.out.println("html page Size "+httpStat.htmlDlSize+"KB");
			System.out.println("html page downld Time "+httpStat.htmlDlTime+"secs");
			System.out.println("Total Component Size "+httpStat.totalCompSize+"KB");
			System.out.println("Total Component Time "+httpStat.totalCompTime+"secs");
			System.out.println("Total throughput "+httpStat.totalThroughput+"Kb/sec");
		}
		System.out.println("--------------------------------------------");
	}
	String strUsername="";
	String strPassword="";
	String strUserAgent="";
	// For Http Login Authentication
	CHttpStat httpDoLogin(String URL,boolean doHostVarification,boolean doTrustedAuthorityCheck, String strCustomContent, HashMap<String, String> mapElement) throws IOException
	{
		int nRetCode=-1;
		int nRespStatus=-1;
		// Check Varication and Trusted Authority Check
		this.doHostVarification = doHostVarification;
		this.doTrustedAuthorityCheck = doTrustedAuthorityCheck;
		
		try
		{
			logger.info("Connection URL for Login Authentication :: "+ URL);
			nRetCode = Connect(URL, mapElement);				
			if(nRetCode==-1 || (nRetCode) >= 400)
			{
				httpStat.serverAvail=false;
				if(nRetCode==-1)
					httpStat.errorDesc = "Failed to Connect URL";
				else
					httpStat.errorDesc = "Connection failure with URL : "+URL + " - Error code : " + nRetCode;
				logger.error("httpDoLogin :: Connection failure with URL : "+ URL + " - Error code : " + nRetCode);
				return httpStat;
			}
			else{
				nRespStatus = GetResponseData();
				//Read the response
				
				if(nRespStatus == 1)
				{
					httpStat.serverAvail=true;
					// Does the content matches to user content ??
					if(strCustomContent != null && strCustomContent.length() > 0)
					{
						String dataTemp= new String(data);
						httpStat.bCustomContent = dataTemp.contains(strCustomContent);
					}
					// Service is available
					// Count the number of images [redirection count] found in the webpage.
					// Check how many are not downloaded.
					// If all is download then 100% else some ratio.
					// + 1 denotes for the main html page.Initialize the downloadCount.
					httpStat.serviceAvail=100.0*((componentUrls.size()-downloadFailCount)+1)/(componentUrls.size()+1);
					httpStat.serviceAvail=setPrec(httpStat.serviceAvail,2);
					if((httpStat.totalDlTime == 0) && (httpStat.totalDlSize != 0)){
						httpStat.totalDlTime=0.01;
						httpStat.htmlDlTime = 0.01;
					}
					if(httpStat.totalDlTime!=0){
						// Calculate total KB per sec.
						httpStat.totalThroughput=(httpStat.totalDlSize/httpStat.totalDlTime);
					}
					else{
						httpStat.totalThroughput=0;
					}
					// Get two digit precision
					httpStat.totalThroughput=setPrec(httpStat.totalThroughput,2);
					
					httpStat.bLoginStatus = bLoginStatus;
				}
				else if (nRespStatus == -1) 
				{
					httpStat.serverAvail=false;
					logger.error("Recieve Response Failed");
					return httpStat;					
				}				
			}
		}
		catch(Exception ex)
		{
			logger.error("Exception at httpDoLogin :: " + ex.getMessage());
		}finally {
			if(in!=null) {
				in.close();
			}
		 }
		return httpStat;
	}
	
	public int Connect(String URL, HashMap<String, String> mapElement) throws IOException{
					
		String baseURL = "";
		WebDriver driver =  null;
		
	    String Username = mapElement.containsKey("Username") ? mapElement.get("Username") : "" ;
	    String Password = mapElement.containsKey("Password") ? mapElement.get("Password") : "" ;
	    String LoginContent = mapElement.containsKey("Content to Verify Login") ? mapElement.get("Content to Verify Login") : "" ;
	    	
		String strUName_Type = mapElement.containsKey("User_Type")? mapElement.get("User_Type") : "";
	    String strPwd_Type = mapElement.containsKey("Pwd_Type") ? mapElement.get("Pwd_Type") : "";
	    String strLogin_Type = mapElement.containsKey("Login_Type") ? mapElement.get("Login_Type") : "";
	    String strLogout_Type = mapElement.containsKey("Logout_Type") ? mapElement.get("Logout_Type") : "";
	    
	    String strUName_ID = mapElement.containsKey("User_ID") ? mapElement.get("User_ID") : "";
	    String strPwd_ID = mapElement.containsKey("Pwd_ID") ? mapElement.get("Pwd_ID") : "";
	    String strLogin_ID = mapElement.containsKey("Login_ID") ? mapElement.get("Login_ID") : "";
	    String strLogout_ID = mapElement.containsKey("Logout_ID") ? mapElement.get("Logout_ID") : "";
		
	
		try
		{
			baseURL = formatURL(URL);
			if(baseURL==null){
				logger.error("Connect(Login) :: Error while formatting URL => "+URL) ;				
				return -1;
			}

			// Chrome Settings
			ChromeOptions cOptions = new ChromeOptions();
			cOptions.setHeadless(true);
			cOptions.setExperimentalOption("w3c", false);
			cOptions.setCapability("goog:chromeOptions", cOptions);
			if(baseURL.startsWith("https://")) {
				logger.trace("Connect(Login) :: HTTPS URL Detected");
				
				if(!doHostVarification || !doTrustedAuthorityCheck)
				{
					cOptions.setCapability("acceptSslCerts", true);		
					cOptions.setCapability("acceptInsecureCerts", true);
				}
			}
						
			    LoggingPreferences logPrefs = new LoggingPreferences();
			    logPrefs.enable("performance", Level.ALL);
			    cOptions.setCapability("loggingPrefs", logPrefs);
			    logger.trace("Connect(Login) :: Enable Network Performance Logs..");
			
			if(DEBUG){
				System.setProperty("webdriver.chrome.logfile", "../log/chromedriver.log"); 
				System.setProperty("webdriver.chrome.verboseLogging", "true");
			}
			
			System.setProperty("webdriver.chrome.driver", strDriverPath);
			driver = new ChromeDriver(cOptions);
			logger.info("Connect(Login) :: Initiating WebDriver......");
						    
			try {
				driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
				driver.manage().timeouts().pageLoadTimeout(30, TimeUnit.SECONDS);
				logger.info("Connecting to Login URL => " + baseURL);
				driver.get(baseURL);
				WebDriverWait waitElement = new WebDriverWait(driver, 10);
				WebDriverWait waitLogin = new WebDriverWait(driver, 5);
				
				waitElement.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@"+strUName_Type+"='"+strUName_ID+"']")));
				WebElement wUsername = driver.findElement(By.xpath("//*[@"+strUName_Type+"='"+strUName_ID+"']"));			
				
				waitLogin.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@"+strPwd_Type+"='"+strPwd_ID+"']")));
				WebElement wPassword = driver.findElement(By.xpath("//*[@"+strPwd_Type+"='"+strPwd_ID+"']"));	
								
				waitLogin.until(ExpectedConditions.elementToBeClickable(By.xpath("//*[contains(@"+strLogin_Type+",'"+strLogin_ID+"')]")));
				WebElement wLogin = driver.findElement(By.xpath("//*[contains(@"+strLogin_Type+",'"+strLogin_ID+"')]"));
							
				
				wUsername.sendKeys(Username);
				wPassword.sendKeys(Password);	
				
				wLogin.click();
				logger.info("Connect(Login) :: Login Event Performed....."+strLogin_Type+" = "+strLogin_ID);
				try {
					WebDriverWait wDriver=new WebDriverWait(driver, 10);
					wDriver.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@"+strLogout_Type+",'"+strLogout_ID+"')]")));	
				}catch(WebDriverException webEx){
					logger.trace("Timeout Exception while loading URL :: " + webEx.getMessage());
				}
				if(!baseURL.equals(driver.getCurrentUrl())){
					logger.info("Connect(Login) :: Navigating to <"+baseURL+"> from <"+driver.getCurrentUrl());
					driver.navigate().to(baseURL);
				}
		 }catch(WebDriverException webEx){
			
				logger.error("Exception at Connect(Login) :: "+webEx.getMessage());
				webEx.printStackTrace();
				  
		  }
			nStatusCode = getHeaders(driver, baseURL);
			if(nStatusCode == -1) {
				return -1;
			}
											
			if (nStatusCode == 200 || (nStatusCode >= 300 && nStatusCode <= 307) && (nStatusCode != 306))
			{
				strContent = driver.getPageSource();
				if(strContent.contains(LoginContent)) 
				{
					bLoginStatus = true;
					logger.info("Login successfull. Login Content \""+LoginContent+"\" Found.");
				}
				else { 
					logger.error("Login Failed. Login Content \""+LoginContent+"\" Not Found.");
			    }
				// Keep the web page content for reading the response data
				in= new BufferedReader(new StringReader(strContent));
				getImageURLs(driver);
							
			}
			
			try{				
				logger.trace("Logout URL :: "+driver.getCurrentUrl()); 

				WebDriverWait waitLogout = new WebDriverWait(driver, 10);
				if(strLogout_Type.equalsIgnoreCase("onclick")){

					waitLogout.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[starts-with(@"+strLogout_Type+",'"+strLogout_ID+"')]")));							
					WebElement element = driver.findElement(By.xpath("//*[starts-with(@"+strLogout_Type+",'"+strLogout_ID+"')]"));			
					((JavascriptExecutor)driver).executeScript("arguments[0].click();", element);

				}else{
					waitLogout.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[contains(@"+strLogout_Type+",'"+strLogout_ID+"')]")));			
					WebElement wLogout = driver.findElement(By.xpath("//*[contains(@"+strLogout_Type+",'"+strLogout_ID+"')]"));
					wLogout.click();	
				}
				logger.info("Connect(Login) :: Logout Event Performed....."+strLogout_Type+"="+strLogout_ID);
				
		   } catch(WebDriverException webEx){ 
			  logger.error("Exception at Connect(Logout) :: "+webEx.getMessage());	
			  webEx.printStackTrace();
		   }
					
	}catch(Exception ex){
		logger.error("Exception at Connect :: "+ex.getMessage());
		ex.printStackTrace();
		return -1;
	}
	finally {
		if (driver!=null){
			driver.quit();
			driver=null;			
			logger.info("Connect :: Quitting WebDriver......");
		}
	}
      return nStatusCode;
	}
	
	int getHeaders(WebDriver driver, String strURL){
		int status= -1;
		String strCurrentURL="", messageUrl="";
		boolean bURLMatched = false;
		try{
			
			strCurrentURL = driver.getCurrentUrl();
			logger.trace("List of log entries -");
			try {
			    for (LogEntry entry : driver.manage().logs().get("performance")) {
			      JSONObject json = new JSONObject(entry.getMessage());
			      JSONObject message = json.getJSONObject("message");
			      String method = message.getString("method");
			      if (method != null && !"".equals(method)&& "Network.responseReceived".equals(method)) {
			    	  logger.trace(json.toString());
			      JSONObject params = message.getJSONObject("params");
			      JSONObject response = params.getJSONObject("response");			      
			        messageUrl = response.getString("url");			        
			        if(status == -1 && bURLMatched == false){
			        	status = response.getInt("status");
			        	strHeader= response.get("headers").toString();
				    }
			        if(strCurrentURL.equals(messageUrl)){			        	
			        	status =  response.getInt("status");
			        	strHeader= response.get("headers").toString();
			        	bURLMatched = true;
			        }else if(strURL.contains(messageUrl) || strCurrentURL.equals(messageUrl))
			        	if(bURLMatched == false) {
			        		status =  response.getInt("status");
				        	strHeader= response.get("headers").toString();
			        	}		        	
			      }
			    }
			    } catch (JSONException e) {
			      e.printStackTrace();
			      logger.error("Exception at getHeaders :: "+e.getMessage());
			    }			
			  
			  logger.info("RESPONSE :: "+ strCurrentURL + ": " + status);
			  logger.info("HEADERS :: "+strHeader);
			  
		}catch(Exception ex){
			logger.error("Exception at getHeaders :: "+ex.getMessage());
			return -1;
		}		
		return status;
	}
	
	int getImageURLs(WebDriver driver){
		
		try{
			URL urlNew=null;
			String strImgUrl ="";
			
			List<WebElement> ImgList = driver.findElements(By.tagName("img"));
			  
		    for(WebElement imgElement: ImgList){
		    	strImgUrl = imgElement.getAttribute("src");
		    	if(strImgUrl==null)
		    		continue;
				if(strImgUrl.endsWith(".jpg")||strImgUrl.endsWith(".jpeg")||strImgUrl.endsWith(".bmp")||strImgUrl.endsWith(".gif")||strImgUrl.endsWith(".swf")){
					logger.trace(strImgUrl);
					urlNew = new URL(strImgUrl);
					componentUrls.add(urlNew);
				}
		    }
		
		}catch(Exception ex){
			logger.error("Exception at getImageURLs :: "+ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
		
		return 1;
	}
	
	
	/***
	 * Read the response data of the logged in page
	 */
	int GetResponseData()
	{
		Timestamp start=null;
		Timestamp stop=null;
	
		try{
			
			start=new Timestamp((Calendar.getInstance().getTime()).getTime());
			
			//Read the connection Header.
			connectHdr=ParseHeader();
						
			if(connectHdr==null){
				logger.error("GetResponseData :: Error in reading Header");
				httpStat.errorDesc = "Error in reading header";
				return -1;
			}
			// Check the status.
			if((connectHdr.status >= 300)&& (connectHdr.status <= 307)&&(connectHdr.status != 306) )
			{
				// Redirection is only logged, the page content is still read.
				logger.info("GetResponseData :: Redirection " +connectHdr.location );				
			}
			else if (connectHdr.status != 200){
				httpStat.serverAvail = false;
				logger.error("GetResponseData :: Response not equal to 200. StatusCode = " + connectHdr.status);
				httpStat.errorDesc="Response not equal to 200";
				return -1;
			}
			// Read the data part.
			// Read content-length bytes if known, otherwise read chunk data.
			if(connectHdr.contentLen > 0)
			{
				// Read contentLen size of bytes.		
				logger.info("GetResponseData :: Read contentLen bytes " +connectHdr.contentLen);
				if(!readData())
				{
					logger.error("GetResponseData :: Read data failed");
					httpStat.errorDesc="Read data failed";
					return -1;
				}				
			}
			else
			{
				logger.info("GetResponseData :: Read chunk data");
				if(!readChunkData())
						return -1;
			}
	
			// End of download
			stop=new Timestamp((Calendar.getInstance().getTime()).getTime());
			long diffTime=stop.getTime()-start.getTime();
			//get Time in second.
			httpStat.htmlDlTime=(new Long(diffTime).doubleValue()/1000.0);
			// HTTP url is available.Only main webpage is checked.
			httpStat.serviceAvail=10;
			// Get 2 digit precision
			httpStat.htmlDlSize=setPrec(httpStat.htmlDlSize,2);
			httpStat.htmlDlTime=setPrec(httpStat.htmlDlTime,2);
			httpStat.totalDlSize=httpStat.htmlDlSize;
			httpStat.totalDlTime=httpStat.htmlDlTime;
			
			if(componentUrls == null){
				return 1;
			}
				
			logger.info("GetResponseData :: Number of Components Found " + componentUrls.size() );
			
			// read files.
			if(readFiles()){
				return 1;
			}
			else{
				logger.error("GetResponseData :: Read Files Failed");
				httpStat.errorDesc="Read files failed";

			}
		}
		catch(Exception ex)
		{
			logger.error("Exception at GetResponseData :: "+ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
		return -1;
	}
	
	CConnectionHdr ParseHeader(){
		
		CConnectionHdr connectHeader = null;
		try{
			
			connectHeader = new CConnectionHdr();
			connectHeader.status = nStatusCode;
			if(strHeader!=null && strHeader.length()>0){
				JSONObject json = new JSONObject(strHeader);
				for(Iterator<String> iter = json.keys();iter.hasNext();) {
				    String key = iter.next();
				    if(key.equalsIgnoreCase("Content-Length"))
				    connectHeader.contentLen = json.getInt(key);
				    if(key.equalsIgnoreCase("Connection"))
				    connectHeader.connection = json.getString(key);
				    else if(key.equalsIgnoreCase("Content-Type"))
				    	connectHeader.contentType = json.getString(key);
				    else if(key.equalsIgnoreCase("Location"))
				    	connectHeader.location = json.getString(key);
				    else if(key.equalsIgnoreCase("Transfer-Encoding"))
				    	connectHeader.transEnc = json.getString(key);			    
				 				   
				}
				
			}else{logger.error("ParseHeader :: Header not found!!");}
						
		}catch(Exception ex){			
			logger.error("Exception at ParseHeader :: "+ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		return connectHeader;
		
	}		
}
