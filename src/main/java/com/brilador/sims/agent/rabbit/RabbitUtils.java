/*
 * Creates and caches the two process-wide RabbitMQ connections, one for consumers and one for
 * producers, together with the channel pool that producers borrow from. getConnection locks the
 * class, reads the broker settings from server.properties under the install path, and builds a
 * connection with automatic and topology recovery. The producer path also reads ChannelCount from
 * ServerConfiguration.properties and creates a new channelPoolObj whose factory gets the new
 * connection. A closed producer connection is cleared on the next call, which rebuilds both that
 * connection and the pool.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.impl.DefaultExceptionHandler;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngineWorkerThread;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.pool2.impl.GenericObjectPool;

public class RabbitUtils {

	public static Connection conn = null;
	
	public static Connection Publishconn = null;
	
	public final static int RABBIT_CONSUMER = 1;
	public final static int RABBIT_PRODUCER = 2;
	
	/**
	 * Stays null until the first successful producer branch of getConnection runs; AgentProducer
	 * and DirectExchange borrow from it.
	 */
	public static GenericObjectPool channelPoolObj = null;
	
	/**
	 * Returns the cached connection for nType, or null if creating it failed. Any type other than
	 * 2 is treated as a consumer request.
	 */
	public static Connection getConnection(int nType) {
		try {
			synchronized (RabbitUtils.class) {
				
				// Only the producer connection is checked for closure; a closed consumer
				// connection stays cached and is returned as is.
				if(nType == RABBIT_PRODUCER && Publishconn != null && !Publishconn.isOpen()){
					Discovery.logger.info("getConnection : RabbitMQ Producer - Connection is closed");
					Publishconn = null;
				}
				
				if((nType == RABBIT_CONSUMER) && (conn == null)) {
					ConnectionFactory factory = new ConnectionFactory();
					Properties props = new Properties();
					String strInstalledPath = DBConnection.installedPath;
					// getInstallPath ends the path in "/ConsoleManagement", so "C:\App/ConsoleManagement"
					// becomes "C:\App", then the backslashes turn into slashes, giving "C:/App".
					strInstalledPath=strInstalledPath.replace("/ConsoleManagement", "");
					try (FileInputStream fis = new FileInputStream(strInstalledPath.replace("\\", "/")+"/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties")) {
						props.load(fis);
					}
					
					// Missing keys leave the ConnectionFactory defaults in place.
					if (props.getProperty("host") != null)
						factory.setHost(props.getProperty("host"));
					// A non-numeric port throws NumberFormatException, which the outer catch logs,
					// and conn stays null.
					if (props.getProperty("port") != null)
						factory.setPort(Integer.parseInt(props.getProperty("port")));
					if (props.getProperty("username") != null)
						factory.setUsername(props.getProperty("username").toString());
					if (props.getProperty("password") != null)
						factory.setPassword(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.setAESPath(), props.getProperty("password").toString()));
					
					// With automatic recovery, the client reconnects every 10 s after a network
					// failure; topology recovery re-declares exchanges, queues, bindings and
					// consumers. The connection attempt times out after 120 s.
					factory.setAutomaticRecoveryEnabled(true);
					factory.setConnectionTimeout(120000); //in milliseconds
					factory.setTopologyRecoveryEnabled(true);
					factory.setNetworkRecoveryInterval(10000); //in milliseconds
					
					// Register exception handler
					ExceptionHandler eh = new DefaultExceptionHandler() {
					    @Override
					    public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) 
					    {
					        Discovery.logger.error("Consumer - Error raised by: " + channel.getChannelNumber() + " With the Exception : " + exception);
					    }
					};

					factory.setExceptionHandler(eh);
					conn = factory.newConnection();
				} else if ((nType == RABBIT_PRODUCER) && (Publishconn == null)) {
					Discovery.logger.info("getConnection : RabbitMQ Producer - Creating the connection");
					ConnectionFactory factory = new ConnectionFactory();
					Properties props = new Properties();
					String strInstalledPath = DBConnection.installedPath;
					strInstalledPath=strInstalledPath.replace("/ConsoleManagement", "");
					try (FileInputStream fis = new FileInputStream(strInstalledPath.replace("\\", "/")+"/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties")) {
						props.load(fis);
					}
					
					if (props.getProperty("host") != null)
						factory.setHost(props.getProperty("host"));
					if (props.getProperty("port") != null)
						factory.setPort(Integer.parseInt(props.getProperty("port")));
					if (props.getProperty("username") != null)
						factory.setUsername(props.getProperty("username").toString());
					if (props.getProperty("password") != null)
						factory.setPassword(EncryptionUtil.decrypt(JobSchedularEngineWorkerThread.setAESPath(), props.getProperty("password").toString()));
					
					factory.setAutomaticRecoveryEnabled(true);
					factory.setConnectionTimeout(120000); //in milliseconds
					factory.setTopologyRecoveryEnabled(true);
					factory.setNetworkRecoveryInterval(10000); //in milliseconds
					
					// Register exception handler
					ExceptionHandler eh = new DefaultExceptionHandler() {
					    @Override
					    public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) 
					    {
					        Discovery.logger.error("Producer - Error raised by: " + channel.getChannelNumber() + " With the Exception : " + exception);
					    }
					};

					factory.setExceptionHandler(eh);
					
					// ChannelCount is read from a second file, ServerConfiguration.properties, in
					// the utils package directory.
					Properties props1 = new Properties();
					strInstalledPath = DBConnection.installedPath;
					strInstalledPath=strInstalledPath.replace("/ConsoleManagement", "");
					try (FileInputStream fis = new FileInputStream(strInstalledPath.replace("\\", "/")+"/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/utils/ServerConfiguration.properties")) {
						props1.load(fis);
					}
					
					ObjectMaster objChannelFactory = new ObjectMaster();
					// objChannelFactory receives Publishconn only after newConnection succeeds below.
					channelPoolObj = new GenericObjectPool(objChannelFactory);
					if(props1.getProperty("ChannelCount") != null) {
						// Max total and max idle are equal, so with ChannelCount=5 up to 5
						// channels exist and all 5 may sit idle. Without the key the limit is 20.
						channelPoolObj.setMaxTotal(Integer.parseInt(props1.getProperty("ChannelCount")));
						channelPoolObj.setMaxIdle(Integer.parseInt(props1.getProperty("ChannelCount")));
					}else {
						channelPoolObj.setMaxTotal(20);
						channelPoolObj.setMaxIdle(20);
					}
					
					// If newConnection throws, the new pool already exists but its factory never
					// gets a connection, while Publishconn stays null, so the next call builds
					// both again.
					Publishconn = factory.newConnection();
					objChannelFactory.SetConnection(Publishconn);
				}
			}
		} catch (Exception e) {
			Discovery.logger.error("Exception in getConnection in RabbitMq" + e.getMessage(), e);
		}
		// The field is read after the lock is released, so it is whatever the last successful
		// creation left, or null.
		if(nType == RABBIT_PRODUCER){
			return Publishconn;
			
		}else{
			return conn;
		}
			
	}
	
}
