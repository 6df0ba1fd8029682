/*
 * Runs a background thread on a loopback UDP port and ends the whole process when a datagram's
 * trimmed text is 10000. The constructor starts the thread, so creating an instance is enough to
 * begin listening.
 */
package com.brilador.sims.GenPoller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UDPServ extends Thread{


	final static int BUFF_LEN = 100;
	int port = 0;
	String processId = null;
	
	static Logger logger = LogManager.getLogger(GenericPoller.class);

	public UDPServ(int port) {
		super();
		this.port = port;
		// The thread runs once the object exists; calling start() again would throw.
		start();
	}
	
    public void run() {
        server();
    }    
	    
	// Listens for a datagram carrying the code 10000 and exits the process when it arrives.
	void server() {
		int code = 0; 
	    byte [] buff = new byte[BUFF_LEN]; 
	    DatagramSocket servSock = null;
	    DatagramPacket pkt = null;
	    try {
	     	// A bind failure, such as the port already in use, ends the process.
	     	servSock = new DatagramSocket(port, InetAddress.getLoopbackAddress());  
	    }
	    catch(IOException ioe)  {
	      logger.error("IOException Exiting" + ioe.toString());
	      System.exit(0);
	    }
	    catch(Exception excep)  {
	      logger.error(excep+" Exiting");
	      System.exit(0);
	    }
		while (true) {
			try {
				// A fresh packet each pass restores the full 100-byte length; longer datagrams are
				// truncated.
				pkt = new DatagramPacket(buff, BUFF_LEN );
				servSock.receive(pkt);
				byte[] dataByte = pkt.getData();
				String data = new String(dataByte, 0, pkt.getLength());
				logger.info("Data recieved by UDP Server: "+data);
				int dataRecieved = 0;
				try{
					data = data.trim();
					logger.info("data after trim "+data);
					// Non-numeric text leaves dataRecieved at 0, so it is ignored rather than
					// fatal.
					dataRecieved = Integer.parseInt(data);
				}catch (NumberFormatException nfe) {
					logger.error(nfe+" Data Recieved "+data);
				}
				if(dataRecieved == 10000 || data.equalsIgnoreCase("10000")){
					logger.warn("Data send by Client matches with neumeric Code. Exiting......");
					System.exit(0);
				}
				logger.debug("Data Recived doesn't match");
			}catch(IOException ioe){
				logger.error(ioe);
			}catch (Exception e) {
				logger.error(e);
				logger.fatal("Exiting due to Exception . Exiting......");
				System.exit(0);
			}
		}	
	}
	public static void main(String args[]) {
		
	}
}
