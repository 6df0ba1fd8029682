/*
 * Runs one FTP round trip with commons-net and records the outcome in the CFtpStat held by this
 * object. ftp() sets up the client and its timeouts, connects, logs in, sets the transfer mode and
 * file type and changes directory. Then upload() and download() time the transfer and fill in
 * sizes and throughput through seconds(), throughput() and setPrec(). A failure at any step stores
 * errorMsg and returns the stat early, and finally disconnects in every case. Because ftpStat is
 * created once per object, a second ftp() call on the same object starts with the values left by
 * the first.
 */
package com.brilador.sims.servMon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * FTP test class, on commons-net: connects, logs in, changes to the given directory, uploads the
 * given local file there and downloads it back, timing each step into ftpStat (times in seconds,
 * sizes in KB, throughput in KB/sec).
 * mode 1 = passive, any other = active; transType 1 = binary, any other = ASCII;
 * securedFTP 0 = plain, 1 = SSL (implicit FTPS), 2 = TLS (explicit, AUTH TLS).
 */
public class CFtp {

	static Logger logger = LogManager.getLogger(CFtp.class.getName());
	/**
	 * Timeouts are in milliseconds: 30 seconds for control replies and data transfer, and 15
	 * seconds to connect.
	 */
	final static int TIMEOUT = 30 * 1000;
	final static int CONNECT_TIMEOUT = 15 * 1000;
	final static int PASSIVE = 1;
	final static int BINARY = 1;
	final static int INSECURE = 0;
	final static int SSL = 1;

	CFtpStat ftpStat = new CFtpStat();

	public CFtpStat ftp(String server, int port, String user, String password, String uploadFile, String homeDir,
			int mode, int transType, int securedFTP) {
		// Value 1 gives implicit FTPS, and every nonzero value other than 1 gives explicit FTPS.
		FTPClient client = (securedFTP == INSECURE) ? new FTPClient() : new FTPSClient(securedFTP == SSL);
		// The trust manager checks the server certificate chain, and endpoint checking also
		// matches the certificate against the host name.
		if (client instanceof FTPSClient) {
			((FTPSClient) client).setTrustManager(TrustManagerUtils.getValidateServerCertificateTrustManager());
			((FTPSClient) client).setEndpointCheckingEnabled(true);
		}
		client.setConnectTimeout(CONNECT_TIMEOUT);
		client.setDefaultTimeout(TIMEOUT);
		client.setDataTimeout(TIMEOUT);
		try {
			long start = System.currentTimeMillis();
			client.connect(server, port);
			ftpStat.connecTime = seconds(start);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				ftpStat.errorMsg = "Connection refused by server: " + client.getReplyString().trim();
				return ftpStat;
			}
			// This is set to true only after a positive greeting reply, so a refused or failed
			// connection never sets it.
			ftpStat.serverAvail = true;
			start = System.currentTimeMillis();
			if (!client.login(user, password)) {
				ftpStat.errorMsg = "Login failed: " + client.getReplyString().trim();
				return ftpStat;
			}
			ftpStat.loginTime = seconds(start);
			// PBSZ 0 followed by PROT P asks the server to protect the data channel; it must come
			// before any transfer.
			if (client instanceof FTPSClient) {
				((FTPSClient) client).execPBSZ(0);
				((FTPSClient) client).execPROT("P");
			}
			if (mode == PASSIVE) {
				client.enterLocalPassiveMode();
			} else {
				client.enterLocalActiveMode();
			}
			client.setFileType(transType == BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			// A null homeDir skips the change, and transfers use the login directory.
			if (homeDir != null && !client.changeWorkingDirectory(homeDir)) {
				ftpStat.errorMsg = "Directory " + homeDir + " not found: " + client.getReplyString().trim();
				return ftpStat;
			}
			// Because && short-circuits, the download runs only after a successful upload. A null
			// uploadFile skips both transfers and still counts as available.
			if (uploadFile != null && !(upload(client, new File(uploadFile)) && download(client, new File(uploadFile).getName()))) {
				return ftpStat;
			}
			// Reached only when every step succeeded, so any error leaves serviceAvail unset.
			ftpStat.serviceAvail = 100.0;
			client.logout();
		} catch (IOException ioe) {
			logger.error("FTP transaction with " + server + ":" + port + " failed", ioe);
			ftpStat.errorMsg = ioe.toString();
		} finally {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
			} catch (IOException ioe) {
				logger.error("Disconnection failed", ioe);
			}
		}
		return ftpStat;
	}

	boolean upload(FTPClient client, File file) throws IOException {
		if (!file.isFile()) {
			ftpStat.ulFileAvail = false;
			ftpStat.errorMsg = "File " + file + " not found";
			return false;
		}
		long start = System.currentTimeMillis();
		try (InputStream in = new FileInputStream(file)) {
			// try-with-resources closes the local stream before the upload result is checked.
			ftpStat.uploadStat = client.storeFile(file.getName(), in);
		}
		if (!ftpStat.uploadStat) {
			ftpStat.ulClear();
			ftpStat.errorMsg = "Upload failed: " + client.getReplyString().trim();
			return false;
		}
		ftpStat.uploadTime = seconds(start);
		// The size comes from the local file length, so 2048 bytes gives 2.0 KB.
		ftpStat.uploadSize = setPrec(file.length() / 1024.0);
		ftpStat.ulThroughput = throughput(ftpStat.uploadSize, ftpStat.uploadTime);
		return true;
	}

	boolean download(FTPClient client, String name) throws IOException {
		long[] size = { 0 };
		// The stream discards bytes and only counts them; the one-element array lets the anonymous
		// class update a value from the enclosing method.
		OutputStream counter = new OutputStream() {
			public void write(int b) {
				size[0]++;
			}

			public void write(byte[] b, int off, int len) {
				size[0] += len;
			}
		};
		long start = System.currentTimeMillis();
		ftpStat.downloadStat = client.retrieveFile(name, counter);
		if (!ftpStat.downloadStat) {
			ftpStat.dlFileAvail = false;
			ftpStat.dlClear();
			ftpStat.errorMsg = "Download failed: " + client.getReplyString().trim();
			return false;
		}
		ftpStat.downloadTime = seconds(start);
		ftpStat.downloadSize = setPrec(size[0] / 1024.0);
		ftpStat.dlThroughput = throughput(ftpStat.downloadSize, ftpStat.downloadTime);
		return true;
	}

	// A step too fast for the millisecond clock counts as 0.01 s, as the other monitors do
	static double seconds(long start) {
		double time = setPrec((System.currentTimeMillis() - start) / 1000.0);
		// For example, 4 ms rounds to 0.0 and becomes 0.01, which also keeps throughput() from
		// dividing by zero, while 1234 ms gives 1.23.
		return time == 0 ? 0.01 : time;
	}

	static double throughput(double sizeKB, double time) {
		// For example, 2.0 KB over 0.5 s gives 4.0 KB/sec.
		return setPrec(sizeKB / time);
	}

	static double setPrec(double val) {
		// Rounds to two decimals, half up, so 2.9296875 becomes 293 hundredths, or 2.93.
		return Math.round(val * 100) / 100.0;
	}
}
