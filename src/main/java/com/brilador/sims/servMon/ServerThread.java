package com.brilador.sims.servMon;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Accepts one socket connection on a background thread, waiting up to 15 seconds. acceptConnection
 * starts the thread and run blocks in accept. getSocket joins the thread and returns the socket,
 * or throws if none arrived.
 */
class ServerThread extends Thread {
	ServerSocket serv;
	Socket sock;

	static Logger logger = LogManager.getLogger(ServerThread.class.getName());
	public ServerThread(ServerSocket serv) {
		this.serv = serv;

		sock = null;
	}

	/**
	 * Blocks until run has finished; a null sock means accept timed out or failed.
	 */
	public Socket getSocket() throws Exception {
			join();
		if (sock == null) {
			logger.error("Accept Connection Failed throw exception");
			throw new Exception("Accept Connection Failed");
		}

		return sock;
	}

	public void acceptConnection() {
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("", e);
		}
	}

	public void run() {
		try {
			logger.info("Waiting for incoming connection");

			// accept() will only return when the timeout has expired or
			// a connection has been made

			serv.setSoTimeout(15000); // in millisecond

			// A timeout raises SocketTimeoutException, which is caught as an IOException and
			// leaves sock null.
			sock = serv.accept();
			logger.info("Connection Accepted");

		} catch (SocketException ex) {
			logger.error(ex);
		} catch (IOException ex) {
			logger.error(ex);
		} catch (Exception e) {
			logger.error(e);
		}

	}
}
