package com.brilador.sims.servMon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * This is POP test class.
 * method pop() is the main method
 * It access connect(), login(), recieveMail() and logout() to test the entire fllow of POP
 * 
 */
public class CPop {
	
	String subject;
	String emailID = null;
    Socket sock = null;
    BufferedReader in = null;
    PrintWriter out = null;
    static String logFile = "../Config/Conf_ServMon.properties";
    static Logger logger;
    CPopStat popStat;
    
    final static int TIMEOUT = 30 * 1000;
    final static int CONNECT_TIMEOUT = 15  * 1000;
    final static int INSECURE = 0;
    final static int SSL = 1;
    final static int TLS = 2;
    
    int tlsCmd;
    
    public CPop() {
    	// -1 means neither STARTTLS (1) nor STLS (2) has been seen.
    	tlsCmd = -1;
        subject = "Test_Mail_From_MiviVik";
        popStat = new CPopStat();
        ServMon.loadLogFile(logFile);
        logger =LogManager.getLogger(CPop.class.getName());
    }
    
	 // For Testing purpose Only
    public static void main(String args[]) {
    	
    	CPop pop = new CPop();
    	pop.pop("pop.mail.yahoo.co.in", 995, "monitor@mail.example", "monitoruser", "PASSWORD_PLACEHOLDER", SSL);
    }
    
    /**
	 * Used to get the statistics of POP service 
	 * main method.. invokes connect(), login(), recieveMail(), logout(), dicsonnect()
	 * 
	 * @param server     user input
	 * @param port       server port
	 * @param email      user input
	 * @param userName   user input
	 * @param password   user input
	 * @param securedPop INSECURE, SSL or TLS
	 * 
	 */
    
	public CPopStat pop(String server, int port, String email, String userName, String password, int securedPop){
    	
  
		this.emailID = email;
		try {
					
			/* CONNECT - get the connection stats **/
			if(!connect(server, port, securedPop)) {
				// error connecting 
				this.popStat.serverAvail = false;
				this.popStat.serviceAvail = 0.0;
				logger.error("Connection error");
				return popStat;
			}
			
			logger.info("connect() success");
			// CAPA records whether STARTTLS or STLS is offered, and doHandshake depends on that.
			sendCapa();
			if(securedPop == TLS) {
				if(!doHandshake()) {
					logger.error("do Handshake failed");
					disconnect();
					return popStat;
				}
			}
			
			// Sent again so the capability list is read over the current stream, which in TLS mode
			// is now encrypted.
			sendCapa();
			
			/* Login Stats ** */
			if(!login(userName, password)) {
				logger.error("ERROR: Login failed");
				if(popStat.errorMsg == null || popStat.errorMsg.isEmpty()) {
					popStat.errorMsg = "Authentication Error";
				} else {
					String strError =  popStat.errorMsg;
					// Login's own message is kept after the prefix, e.g. "Authentication Error.
					// Password rejected".
					popStat.errorMsg = "Authentication Error. " + strError;
				}
				disconnect();
				return popStat;
			}
			
			logger.info("login() success");
			
			/**  Mail Down load stats */
			boolean status = false;
			status = recieveMail();
			
			if(!status){
				logger.error("Recieve mail failed");
				popStat.errorMsg = "Recieve mail failed";
				disconnect();
				return popStat;
			}
			
			if(popStat != null){
				// Availability is set only after retrieval succeeds; a logout or disconnect
				// failure does not change it.
				popStat.serviceAvail = 100.0;
				logger.info("receiveMail() succeess");
			}
			
			if(!logout()) {		// Logout stats ** /
				logger.error("Log out failure");
			} else { 
				logger.info("logout success ");
			}
			
			if(!disconnect()) { // disconnect and clean  ***/
				logger.error("Disconnection failed");
			} else { 
				logger.info("Disconnect success");
			}
		} catch (Exception e)  {
			// Any exception ends the test, and whatever was recorded so far is returned.
			logger.error(e);
		}
		
    	return popStat;
    }
    
    // Sends CAPA and records whether the server offers STARTTLS or STLS
    void sendCapa() {
    	String line;
    	
    	try {
    		send("CAPA");
    		// Reads until a lone "." or a "-ERR" line; if both commands are listed, tlsCmd keeps
    		// the last one seen.
    		do {
    			line = recv();
    			if(line.equalsIgnoreCase("STARTTLS")) {
    				tlsCmd = 1;
    			} else if(line.equalsIgnoreCase("STLS")) {
    				tlsCmd = 2;
    			}
    		} while(line != null && !line.trim().startsWith("-ERR") && !line.trim().equals("."));
    	} catch(Exception e) {
    		logger.error("Exception in sendCapa " + e);
    	}
    }
    
    boolean doHandshake() {
    	try {
    		if(tlsCmd == 1) {
    			send("STARTTLS");
    		} else if(tlsCmd == 2) {
    			send("STLS");
    		} else {
    			logger.error("tls not supported in capa command");
    			return false;
    		}
    		
    		// The +OK to STLS or STARTTLS arrives in clear text, so it must be read before the
    		// socket is wrapped.
    		if (!recv("+OK")) {
                logger.error("Starting explicit mode failed");
                return false;
            }
    		
    		SSLSocketFactory sslSockFact = (SSLSocketFactory) SSLSocketFactory.getDefault();
            // The final true means that closing the TLS socket also closes the plain socket under
            // it.
            SSLSocket sslSock = (SSLSocket) sslSockFact.createSocket(sock, sock.getInetAddress().getHostName(), sock.getPort(), true);
            sslSock.setUseClientMode(true);
            enableHostVerification(sslSock);
            // The handshake comes before the streams are swapped. From here on, in and out must
            // use the TLS socket, because the old ones carry the raw encrypted bytes.
            sslSock.startHandshake();
            in = new BufferedReader(new InputStreamReader(sslSock.getInputStream()));
            out = new PrintWriter(sslSock.getOutputStream(),true);
    		return true;
    	} catch(Exception e) {
    		logger.error("", e);
    		return false;
    	}
    }
    
    /**
	 * Retrieves all mails, looks for the test mail and deletes it.
	 * This method provides the download statistics of POP service
	 * 
	 * @return boolean true if success, false for error
	 */
	public boolean recieveMail() {
    
		int index, noOfMails = 0;
		int totalRd = 0, subjectHdrLen = 0;
		Timestamp start, stop;
		long downloadTime = 0;
		boolean mailFound = false, hdrEnd = false;
		String resp = null, lineStr;
		String subjectHdr = "Subject:";
		String boundaryText = ".boundary=";
		String boundary = null;
		boolean boundaryJustOver = false;
		start = stop = null;
		
		try {
			 subjectHdrLen = subjectHdr.length();
			 send("LIST");
	 	     if(!recv("+OK")){ // successful
	 		   logger.error("ERROR: List not returned OK");
	 		   return false;
	 		 }
	 	     index = 0;
	 	     // Each line before the lone "." counts as one message, and messages are then fetched
	 	     // as numbers 1 to that count.
	 	     while(true) { 
	 	    	 resp = recv();
	 			 if(resp.trim().equals(".")) {
	 				 logger.info("List response Ends");
	 				 break;
	 			 }
	 			 index++;
	 	     }
	 	     noOfMails = index;
	 	     for(index = 1; index <= noOfMails; index++) { 
	 			 downloadTime = 0;
	 			 totalRd = 0;
	 			 hdrEnd = boundaryJustOver = false;
	 			 boundary =  null;
	 			 mailFound = false;
		 		 send("RETR " + index);
		 		 if (!recv("+OK")) { //successful
		 			 logger.error("ERROR: RETR error for " + index);
		 			 // A message that RETR refuses is skipped, and the remaining messages are
		 			 // still read.
		 			 continue;
		 		  }
				  start = new Timestamp(Calendar.getInstance().getTime().getTime());
					while(true) {
					    lineStr = recvData();
					    // readLine strips the CRLF, so two bytes are added back per line; a
					    // 78-character line counts as 80 bytes. The count is taken before trim, so
					    // leading and trailing spaces are included.
					    totalRd += lineStr.length()+2;
					    lineStr = lineStr.trim();
					    // The first line that is blank after trimming ends the header. Subject and
					    // boundary are looked for only before it.
					    if (lineStr.equals("")) {
					    	hdrEnd = true;
					    }
							    
					    // "Subject:" is matched case-insensitively, and the trimmed rest of the
					    // line must equal subject exactly.
					    if(!hdrEnd && lineStr.regionMatches(true, 0, subjectHdr, 0, subjectHdrLen) && lineStr.length() >subjectHdrLen) {
							       String str = lineStr.substring(subjectHdrLen).trim();
							       if( str.equals(this.subject)) {
							    	   mailFound = true;
						    	   logger.info("Test Mail Found"); 
							       }
									
						}
						
						if (!hdrEnd && lineStr.startsWith(boundaryText)) {
							boundary = lineStr.substring(boundaryText.length()).trim();
							if (boundary.startsWith("\"")) {
								boundary = boundary.substring(1);
							}
							if (boundary.endsWith("\"")) {
								boundary = boundary.substring(0, boundary.length()-1);
							}
							logger.info("boundary = " + boundary);
						}
							
						// In the body without a boundary, only a lone "." ends the message.
						if (hdrEnd) {
							if (boundary != null) {
								if (lineStr.equals(boundary)) {
									boundaryJustOver = true;
									continue;
								}
								// After the header, once a boundary is known, a lone "." ends the
								// message only if it follows a boundary line with nothing but
								// blank lines between them. Any other line is skipped without
								// checking for the end.
								if (!boundaryJustOver) {
									continue;
								}
								if (!lineStr.equals(".")) {
									if (!lineStr.equals("")) {
										boundaryJustOver = false;
									}
									continue;
								}
								logger.info("Exit boudary found");
							} else if (!lineStr.equals(".")) {
								continue;
							} else {
								logger.info("Exit MESSAGE End . found");
							}
							// The clock stops here, before DELE, so the delete round trip is not
							// counted in the download time.
							stop = new Timestamp(Calendar.getInstance().getTime().getTime());
							long diffTime;
							diffTime = stop.getTime()-start.getTime();
							downloadTime += diffTime;
							if(mailFound) { // if test mail found
								
								logger.info("Mail found"); 
								this.delMail(index);
								// Every matching mail is deleted, but only the first one sets the
								// download statistics.
								if(!popStat.mailAvail)  {
									popStat.mailAvail = true;
									// update dl time and size stats
									popStat.downloadTime = ((new Long(downloadTime)).doubleValue())/1000.0;
								    // Converts bytes to KB; for example, 2048 bytes gives 2.0 KB.
								    popStat.downloadSize = (((double)(1) * (double)totalRd)/1024.0);
								    // A transfer too fast for the millisecond clock is given 0.01
								    // s, so throughput stays finite.
								    if(popStat.downloadTime == 0.0 && popStat.downloadSize != 0.0) {
								        popStat.downloadTime = 0.01;	
								    }
								    popStat.downloadSize = setPrec(popStat.downloadSize, 2);
								    if( popStat.downloadTime != 0.0) {
								    	// Uses the size already rounded to two places; 3.5 KB in
								    	// 0.25 s gives 14.0 KB/sec.
								    	popStat.throughput = popStat.downloadSize / popStat.downloadTime;
								    } else {
								    	popStat.throughput = 0.0; // error dlTime is zero
								    }
								    popStat.throughput = setPrec(popStat.throughput, 2);
								}
							} 
								break;
						}
					} //End inner while True
				} // End for
				// Returns true even when no test mail was found; mailAvail tells the two cases
				// apart.
				return true;
			} catch (IOException ioe) {
				logger.error("Exception While reading List",ioe);
			} catch (NumberFormatException nfe) {
				logger.error("Exception str to int error ",nfe);
			} catch (Exception io) {
				logger.error("Exception While reading List",io);
			}
			return false;
	}
	
	
	//***************************************************************
//	Local functiones
	//***************************************************************
	void send(String cmd) {
        out.write(cmd+"\r\n");
        logger.info("CMD: " + cmd);
        out.flush();
    }
	
	void sendWithoutPrint(String cmd) {
	    out.write(cmd+"\r\n");
	    logger.info("CMD: ******");
	    out.flush();
    }
	
	String recv() throws IOException {
        String resp = null;
        resp = in.readLine();
        logger.info("RESP: " +resp);
       return resp;
    }
	
	/**
	 * Unlike recv(), message lines are not logged.
	 */
	String recvData() throws IOException {
        return in.readLine();
	}
	
	private static void enableHostVerification(SSLSocket sslSock) {
		SSLParameters params = sslSock.getSSLParameters();
		// The "HTTPS" endpoint identification makes the handshake check the certificate's host
		// name against the host that was connected to.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		sslSock.setSSLParameters(params);
	}
	
	boolean recv(String status) throws IOException {
        String resp = null;
        resp = in.readLine();
        logger.info("RESP: " +resp);
        if(resp!= null)
        	resp = resp.trim();
        // The reply is trimmed and matched as a prefix; end of stream gives false.
        if(resp != null && resp.startsWith(status))  // succss
        	return true;
        else
        	return false;
    }

	double setPrec(double val, int prec) {
    	BigDecimal deci=null;
    	try {
        	// Zero, negative and NaN values are returned unchanged.
        	if(!(val > 0.0))
        		return val;
        	deci = new BigDecimal(val);
        	// BigDecimal(double) keeps the exact binary value, so 1.005 is really just under it
        	// and rounds to 1.0, not 1.01.
        	deci = deci.setScale(prec, BigDecimal.ROUND_HALF_UP);
        	return deci.doubleValue();
        } catch (Exception e)  {
        	logger.error( e);
        }
        return val;
    }
	
	/**
	 * This method receives current mail index number.
	 * used to delete the mail.
	 * 
	 * @param mailIndex current mail index number
	 * 
	 * @return boolean true if mail is deleted, false for error
	 */
	public boolean delMail(int mailIndex) {
		try {
		    send("DELE " + mailIndex);
		    if(!recv("+OK")) {
		    	logger.error("Error in deleting mail. ");
		    	return false;
		    } else {
				logger.info("Delete mail success. Index" + mailIndex);
			}
			return true;
		} catch(IOException ioe) {
		   logger.error("IOException in DELE response  " , ioe );
		}
		return false;
	}
	
	/**
	 * Connects to the POP server and reads its greeting.
	 * 
	 * @param server      the server address
	 * @param port        the server port
	 * @param securedPop  INSECURE, SSL or TLS
	 * 
	 * @return boolean true if the server answered +OK, false for error
	*/
	public boolean connect(String server, int port, int securedPop) {
		
        
        try{
			// TLS mode starts as a plain connection and is upgraded after CAPA in pop().
			if (securedPop == INSECURE || securedPop == TLS) {
				sock = new Socket();
				sock.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT);
			} else if (securedPop == SSL) {
				// The handshake runs on the first read, which is the greeting, with host checking
				// already set.
				SSLSocket sslSock = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
				enableHostVerification(sslSock);
				sock = sslSock;
				sock.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT);
			}
			// Each later read waits at most 30 s; connecting waits at most 15 s.
			sock.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		    out = new PrintWriter(sock.getOutputStream(),true);
			// Set as soon as TCP connects, so a missing greeting still counts the server as
			// available.
			this.popStat.serverAvail = true;
			if(recv("+OK")) {
				return true;
			}
			logger.error("ERROR:  not OK ");
			disconnect();
			return false;
         }catch(UnknownHostException uhe){
                  // cannot resolve host name
        	 logger.error("ERROR: Unknown host Cannot resolve Ip " + uhe.toString()); 
        	 this.popStat.errorMsg = "Unknown host cannot resolve IPAddress";
			 return false;
         }catch(IOException ioe){
                  // cannot create or get IOStream
			 logger.error("ERROR: IOException while in creating io stream for socket" + ioe.toString()); 
			 this.popStat.errorMsg = "Unable to create stream for socket";
			 try {
				 if (sock != null) sock.close();
			 } catch (IOException ce) {
				 logger.error("Exception in close in socket ", ce);
			 }
                  return false;
         } 
	}

	/**
	 * This method receives user name for login.
	 * Used to login into a server.
	 * 
	 * @param userName  the user name
	 * @param password  the password
	 * 
	 * @return boolean true if login success, false for error
	*/
	public boolean login(String userName, String password) {
		
		 String  resp = null;
		 Timestamp start, stop;
		 long diffTime;
		 
		 start  = stop = null;
		 start = new Timestamp(Calendar.getInstance().getTime().getTime());
		    
		 try { 
			 send("USER " + userName); //send user
			 if(!recv("+OK")){	// successful
				logger.error("login failed with user " + userName);
        		this.popStat.errorMsg = "Login failed with user : " + userName;
        		return false;
			 }

			// Logged masked so the password never reaches the log.
			sendWithoutPrint("PASS " + password); // send password
			if(!recv("+OK")){ // successful
			    logger.info("password rejected resp = ");
			    this.popStat.errorMsg = "Password rejected";
			    return  false;
			}
		} catch(IOException ioe) {
			logger.error("Exception in User " , ioe);
			return false;
		} catch(Exception io) {
			logger.error("Exception in User " , io);
			return false;
		} 	
		
		// loginTime spans USER through the PASS reply, in seconds; it is left unset on failure.
		stop = new Timestamp(Calendar.getInstance().getTime().getTime());
		diffTime = (stop.getTime() - start.getTime());
		popStat.loginTime = ((new Long(diffTime)).doubleValue())/1000.0;
		return true;
	}

	/**
	 * Used to logout of pop service
	 * 
	 * @return boolean true if logout success, false for error
	*/
	public boolean logout() {
		String resp = null;
		  out.write("QUIT\r\n");
		  out.flush();
		  try { // recv resp				
			resp = in.readLine();
			}	catch(IOException ioe){ 	
				logger.error("IOException in QUIT " + ioe + "resp=" + resp,ioe);
				return false;
			} 

		  // The QUIT reply is matched without trimming.
		  if(resp !=  null && resp.startsWith("+OK") ) {
			return  true;
		  }
		  return false;
	}
	/**
	 * This method clean up the socket on connect.
	 * Used before exiting. 
	 * 
	 * @return boolean true if closing success, false for error
	 */
	public boolean disconnect() {
		// Closes the writer, then the reader, then the socket; the first IOException stops the
		// rest.
		try {
			out.close();
			in.close();		
			sock.close();
			return true;
		} catch (IOException ioe) {
			   logger.error("Exception in close in socket ", ioe);
		}
		
		return false;
	}
	
	public void printPop() {
       System.out.println("--------------------------------------------");
       System.out.println("POP STAT...");
       System.out.println("Server Avail  " + popStat.serverAvail );
       System.out.println("Service Avail " + popStat.serviceAvail);
       System.out.println("Mail Avail    " + popStat.mailAvail);

       if(popStat.serverAvail) {
           System.out.println("Connection time " + popStat.connecTime);	
       }

       if(popStat.serviceAvail != 0.0) { // login is succesful ... 
          System.out.println("Login time " + popStat.loginTime +" sec");
          // A downloadSize of -1.0 suppresses the download lines.
          if(popStat.downloadSize != -1.0) {
        	  System.out.println("Download size " + popStat.downloadSize +" KB" );	
        	  System.out.println("Download Time " + popStat.downloadTime + " sec");
        	  System.out.println("Throughput " + popStat.throughput + " KB/sec");
         }
       }  
       
       logger.info("--------------------------------------------");
	}
}
