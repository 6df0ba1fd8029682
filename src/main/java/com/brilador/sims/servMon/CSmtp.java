/*
 * Probes an SMTP server by mailing one generated test message from the given address back to
 * itself, and records availability, upload size, time and throughput in a CSmtpStat. smtp() drives
 * the steps in order: connect and read the 220 greeting, EHLO with HELO as fallback, an optional
 * STARTTLS upgrade followed by a second greeting, optional AUTH LOGIN, the MAIL/RCPT/DATA
 * exchange, then QUIT. Every send and recv helper works through the shared in/out fields, which
 * doHandshake replaces so that later traffic runs over TLS. Each step returns false on failure and
 * smtp() stops there, still returning the partly filled stats.
 */
package com.brilador.sims.servMon;

import com.pririnia.base64util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSmtp 
{
	/**
	 * Body length in characters used when smtp() is given a size of 0.
	 */
	static final int MAIL_SIZE = 1000;
	int size = 0;
	Socket sock = null;

	String from = null;
	String to = null;
	String subject = null;
	BufferedReader in = null;
	PrintWriter out = null;

	CSmtpStat smtpStat = null;
	char [] data;
	static Logger logger;	
	static String logFile = "../Config/Conf_ServMon.properties";

	/**
	 * Read timeout in milliseconds (30 s), applied with setSoTimeout; the connect timeout below is
	 * 15 s.
	 */
	static final int TIMEOUT = 30 * 1000;
	static final int CONNECT_TIMEOUT = 15 * 1000;
	/**
	 * Values for securedSmtp. INSECURE and TLS both start on a plain socket, and TLS is upgraded
	 * after the first greeting; SSL is encrypted from the first byte.
	 */
	static final int INSECURE = 0;
	static final int SSL = 1;
	static final int TLS = 2;

	/**
	 * The logger is static, so each new instance reloads the log configuration and reassigns the
	 * shared logger.
	 */
	public CSmtp() 
	{
		subject = "Test_Mail_From_MiviVik";
		ServMon.loadLogFile(logFile);
		logger = LogManager.getLogger(CSmtp.class.getName());
		smtpStat = new CSmtpStat();
		logger.info("in CSmtp()");
	}

	public static void main(String arg[])
	{
		CSmtp smtp = new CSmtp();
		smtp.smtp("mail.example", 25, "tester@mail.example", "tester@mail.example", "PASSWORD_PLACEHOLDER", 39, INSECURE, TLS);
	}

	/**
	 * The recipient is always the sender, so the message loops back to the same mailbox. smtpAuth
	 * 0 skips login. The stats object is returned on every path, and serviceAvail becomes 100 only
	 * after the server accepts the message data.
	 */
	public CSmtpStat smtp(String server, int port, String from, String userName, 
			String password, int size, int smtpAuth, int securedSmtp) 
	{
		boolean retVal = false;
		this.from = from;
		to = from;
		// Example: size 0 gives a 1000-character body, while size 39 gives exactly 39 characters.
		this.size = (size == 0) ? MAIL_SIZE : size;

		try {
			logger.info("in smtp()");
			if(connect(server, port, securedSmtp) == false){
				logger.error("Connect error");
				return smtpStat;
			}
			
			String ip = null;
			String resp = null;
			// The local host address is used as the EHLO/HELO argument.
			InetAddress host = java.net.InetAddress.getLocalHost();
			ip = host.getHostAddress();

			send("EHLO "+ip);
			if(recvMultiLine("250") == false){
				logger.info("EHLO response Failed");
				send("HELO "+ip);
				if(recvMultiLine("250") == false){
					logger.info("HELO response Failed");
					return smtpStat;
				}
			}

			// After STARTTLS the earlier greeting no longer counts under the SMTP rules, so EHLO
			// (or HELO) is sent again over the encrypted channel.
			if(securedSmtp == TLS){
				if(doHandshake() == false){
					logger.error("handshake failed");
					return smtpStat;
				}
				send("EHLO "+ip);
				if(recvMultiLine("250") == false){
					logger.info("EHLO response Failed");
					send("HELO "+ip);
					if(recvMultiLine("250") == false){
						logger.info("HELO response Failed");
						return smtpStat;
					}
				}
			}

			if(login(userName, password, smtpAuth) == false) {
				logger.error("Login error");
				return smtpStat;
			}
			// QUIT is attempted only after a successful send, and its result is only logged.
			if(sendMail() == true){
				smtpStat.serviceAvail = 100;
				logger.info("Send mail success");
				if(logout() == true)
					logger.info("Logged out");
			}else
				logger.error("Send mail Failed");

			disconnect();
			logger.info("Disconnected");
		} catch(Exception e) {
			logger.error("Error",e);
		} finally {
			// Closes the socket even when an early return or an exception skipped disconnect().
			try {
				if(sock != null && !sock.isClosed())
					sock.close();
			} catch(IOException ioe) {
				logger.error("Disconnection error",ioe);
			}
		}
		return smtpStat;
	}

	boolean login(String userName, String password, int smtpAuth)
	{
		String resp = null;
		try {
			// A value of 0 means the server needs no authentication.
			if(smtpAuth == 0){
				return true;
			}else{
				send("AUTH LOGIN");
				resp = recv();
				if(resp == null){
					logger.error("AUTH cmd Response is NULL");
					return false;
				}
				// A 502 reply (command not implemented) counts as success, so servers without AUTH
				// still pass the probe.
				if(resp.startsWith("502"))
					return true;
				
				if(!resp.startsWith("334")) {
					logger.error("AUTH cmd Error "+resp);
					return false;
				}
				// AUTH LOGIN sends the user name and then the password, each Base64-encoded. The
				// server prompts with 334 between them and confirms with 235.
				send(Base64.encode(userName));
				if(recv("334") == false){
					logger.error("Authentication error ");
					return false;
				}else {
					// Keeps the encoded password out of the log.
					sendWithoutPrint(Base64.encode(password));
					if(recv("235"))
						return true;
					else
					{ 
						logger.error("Authentication error ");
						return false;
					}
				}
			}
		}catch(UnknownHostException ihe){
			logger.error("Error in finding ip address" + ihe.toString());
			return false;
		}catch(IOException io){
			logger.error("IOException ",io);
			return false;
		}catch(Exception e) {
			logger.error("IOException ",e);
			return false;
		}
	}
	boolean doHandshake()
	{
		try {
			send("STARTTLS");
			if(!recvMultiLine("220")) {
				logger.error("Starting explicit mode failed");
				return false;
			}
			// Wraps the already connected plain socket. The true flag makes closing the TLS socket
			// also close the underlying one.
			SSLSocketFactory sslSockFact = (SSLSocketFactory)MySSLSocketFactory.getDefault();
			SSLSocket sslSock = (SSLSocket)sslSockFact.createSocket(sock, sock.getInetAddress().getHostName(), sock.getPort(), true);

			sslSock.setUseClientMode(true);
			// Calls setUseClientMode before startHandshake, because the mode must be set before
			// the handshake begins.
			sslSock.startHandshake();

			in = new BufferedReader(new InputStreamReader(sslSock.getInputStream()));
			// From here on, send and recv use the TLS streams, while sock still refers to the
			// plain socket.
			out = new PrintWriter(sslSock.getOutputStream(), true);

			return true;
		}catch(Exception e){
			logger.error("", e);
			return false;
		}
	}
	/**
	 * Reads one reply, which may span several lines. A fourth character of '-' marks a
	 * continuation, and lines are read until one starts with the same code followed by a space;
	 * for example, "250-SIZE", "250-8BITMIME", "250 OK" stops at "250 OK". Only that last line is
	 * compared with statusStr. End of stream or a line shorter than four characters throws inside
	 * the try, and the method returns false.
	 */
	boolean recvMultiLine(String statusStr)
	{
		String resp = null;
		try {
			resp = in.readLine().trim();
			logger.info("MultiLineResp: "+resp);
			String status = resp.substring(0, 3);
			String delim = resp.substring(3, 4);
			String tok = status+" ";
			if(delim.equals("-")){
				do{
					resp = in.readLine().trim();
					logger.info("MultiLineResp: "+resp);
				}while(resp.startsWith(tok) == false);
			}
			if(!resp.startsWith(statusStr)){
				logger.error("Status Str =>"+statusStr+" != response =>" +resp);
				return false;
			}
			return true;
		}catch(Exception e){
			logger.error("Exception"+e);
			return false;
		}
	}
	public boolean sendMail()
	{
		String resp = null;
		String mailHdr = null;
		Timestamp start = null;
		Timestamp stop = null;

		// The empty line at the end separates the headers from the body.
		mailHdr = 	"From: " +from+ "\r\n" +
		"To: " +to+ "\r\n" +
		"Subject: " + subject + "\r\n" +
		"\r\n";

		try {
			send("MAIL FROM:<"+from+">");
			if(recv("250") == false) {
				logger.error("MAIL FROM: response != 250 " +resp);
				return false;
			}

			send("RCPT TO:<"+to+">");
			if(recv("250") == false) {
				logger.error("RCPT TO: response != 250"+resp);
				return false;
			}
			// Timing starts before DATA and stops after the final 250, so it covers the DATA round
			// trip and the server's acceptance as well as the body.
			start = new Timestamp(Calendar.getInstance().getTime().getTime());
			send("DATA");

			if(recv("354") == false) {
				logger.error("DATA response != 250"+resp);
				return false;
			}
			sendData(mailHdr);
			// uploadSize is kept in KB, counted as characters divided by 1024.
			smtpStat.uploadSize += (1.0 *mailHdr.length()) / 1024;

			// The body repeats a fixed 35-character line. Example: size 39 gives index 1, so one
			// full line is written and then 39 % 35 = 4 characters, for 39 in total. Size 20 gives
			// index 0, so only the first 20 characters are written.
			if(size > 0){
				int index = 0;
				String mailStr = "This is a test mail from MiviVik.\r\n";
				int mailStrLen = mailStr.length();
				for(index = 0; index < (size)/mailStrLen; index++){
					out.write(mailStr);
				}
				if(index == 0)
				{
					out.write(mailStr.substring(0,size));
					logger.info("size of the mail sent "+size);
				}else {
					if((size % (index * mailStrLen)) > 0)
						out.write(mailStr.substring(0, size % (index * mailStrLen)));
					
					logger.info("size of the mail sent " + ((index * mailStrLen) + (size % (index * mailStrLen))));
				}
			}	

			// CRLF "." CRLF ends the DATA section; these are the 5 bytes counted below.
			sendData("\r\n.\r\n");
			smtpStat.uploadSize += (1.0*size/1024);
			smtpStat.uploadSize += ((double)5/1024);//5 bytes for the end-of-data marker
			if(recv("250") == false) {
				logger.error("DATA: response != 250 "+resp);
				return false;
			}
			stop = new Timestamp(Calendar.getInstance().getTime().getTime());
			long diffTime = stop.getTime() - start.getTime();
			smtpStat.uploadTime = new Long(diffTime).doubleValue() / 1000;

			// A transfer faster than a millisecond measures as 0 seconds. Setting 0.01 s keeps the
			// throughput division defined.
			if((smtpStat.uploadTime == 0) && (smtpStat.uploadSize != 0)) {
				smtpStat.uploadTime = 0.01;
			}

			if(smtpStat.uploadTime != 0){
				// Throughput is in KB/s and is rounded to 2 decimals.
				smtpStat.throughput = smtpStat.uploadSize / smtpStat.uploadTime;
				smtpStat.throughput = setPrec(smtpStat.throughput, 2);   
			}
			smtpStat.uploadSize = setPrec(smtpStat.uploadSize, 2);
			smtpStat.uploadTime = setPrec(smtpStat.uploadTime, 2);

			return true;
		}catch(IOException ioe) {
			logger.error("IOException "+resp);
			return false;
		}
	}

	/**
	 * Appends CRLF and flushes so the command reaches the server before the reply is read.
	 */
	void send(String cmd)
	{
		out.write(cmd+"\r\n");
		logger.info("CMD: "+cmd);
		out.flush();
	}
	void sendWithoutPrint(String cmd)
	{
		out.write(cmd+"\r\n");
		logger.info("CMD: *******");
		out.flush();
	}
	/**
	 * Writes the text exactly as given, with no CRLF added.
	 */
	void sendData(String str)
	{
		out.write(str);
		logger.info(str);
		out.flush();
	}
	/**
	 * Returns the trimmed line, or null at end of stream.
	 */
	String recv() throws IOException
	{
		String resp = null;
		resp = in.readLine();
		if(resp != null)
			resp = resp.trim();
		logger.info("RESP: "+ resp);
		return resp;
	}

	/**
	 * True only when a line arrived and begins with status.
	 */
	boolean recv(String status) throws IOException
	{
		String resp = null;
		resp = in.readLine();
		logger.info("RESP: "+resp);
		
		if(resp != null)
			resp = resp.trim();
		
		if(resp != null && resp.startsWith(status))
			return true;
		else
			return false;
	}

	/**
	 * Requires data to hold at least size characters and size to be at least 1; the last slot
	 * receives a NUL.
	 */
	void fillData()
	{
		int index = 0;
		while(index < size - 1) data[index++] = 'e';
		logger.info("Inside fill data size = "+size);
		data[size-1] = '\0';
	}

	public void printSmtp()
	{
		System.out.println("--------------------------------------------");
		System.out.println("SMTP STAT.");
		System.out.println("Server Avail " + smtpStat.serverAvail);
		System.out.println("Service Avail " + smtpStat.serviceAvail);
		// Connection time is printed only when the server was reached, and transfer figures only
		// when the mail was sent.
		if(smtpStat.serverAvail){
			System.out.println("Connection time " + smtpStat.connecTime);
		}
		if(smtpStat.serviceAvail != 0){
			System.out.println("Upload size " + smtpStat.uploadSize + " KB");
			System.out.println("Upload Time " + smtpStat.uploadTime + " sec");
			System.out.println("Throughput " + smtpStat.throughput + " KB/sec");
		}
		System.out.println("--------------------------------------------");
	}

	public boolean connect(String server, int port, int securedSmtp)
	{
		try {
			logger.info("Waiting for connection");
			// Any securedSmtp value other than the three constants leaves sock null, so
			// setSoTimeout throws and the catch returns false.
			if(securedSmtp == INSECURE || securedSmtp == TLS){
				sock = new Socket();
				sock.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT);
			}else if(securedSmtp == SSL)
			{
				sock = new MySSLSocketFactory().createSocket();
				sock.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT);
			}

			sock.setSoTimeout(TIMEOUT);
			logger.info("Connected");

			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new PrintWriter(sock.getOutputStream() , true);

			// Set as soon as the socket and streams are open, before the greeting is checked, so a
			// port that answers without 220 still counts as server available.
			smtpStat.serverAvail = true;
			/**************** expect 220 *************************/
			logger.info("waiting for response.");
			if(recvMultiLine("220") == true){
				return true;
			}
			else{
				logger.error("Intial response != 220");
				return false;
			}
		}catch(UnknownHostException uhe) {
			logger.error("Unknown host ",uhe);
			return false;
		}catch(IOException ioe) {
			logger.error("IOException while in creating io stream for socket",ioe);
			return false;
		}catch(Exception e) {
			logger.error("Exception in connect ",e);
			return false;
		}
	}	
	public boolean logout()
	{	
		Timestamp start = null;
		Timestamp stop = null;
		try {
			// QUIT is written directly and not logged; the server's closing reply is 221.
			out.write("QUIT\r\n");
			out.flush();
			String resp = in.readLine();
			if(resp != null && resp.startsWith("221")){   
				return true;
			}else{
				logger.error("Log out doesn't return 221"+resp);
				return false;
			}
		}catch(IOException ioe){
			logger.error("Logout Error",ioe);
			return false;
		}
	}
	public boolean disconnect()
	{
		try {
			// For TLS sessions these are the TLS streams set by doHandshake.
			out.close();  	
			in.close();
			sock.close();
			return true;
		}catch(IOException ioe) {
			logger.error("Disconnection error",ioe);
			return false;
		}
	}

	/**
	 * Rounds half-up to prec decimals, for example 1.23456 with prec 2 gives 1.23. Zero, negative
	 * and NaN values are returned unchanged. An infinite value makes BigDecimal throw, and the
	 * catch returns it as is.
	 */
	double setPrec(double val, int prec) 
	{
		BigDecimal deci = null;
		try {
			if(val > 0){
				deci = new BigDecimal(val);
				deci = deci.setScale(prec, BigDecimal.ROUND_HALF_UP);
				return deci.doubleValue();
			}
			else
				return val;
		}catch(Exception e){logger.error(e); return val;}
	}


}
