/*
 * Spring configuration that connects to RabbitMQ and declares the messaging topology.
 * connectionFactory reads server.properties, and the RabbitTemplate and RabbitAdmin beans are
 * built on that factory. getQueueNames reads ServerConfiguration.properties and expands each
 * configured topic into a set of partition queue names. amqpAdmin then declares a queue, an
 * exchange and a binding for each of those names. Both property files are found from
 * DBConnection.installedPath with "/ConsoleManagement" removed.
 */
package com.pririnia.rabbit;

import com.pririnia.security.encryption.EncryptionUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableRabbit
public class RabbitConfig{
    
	// bean will load the RabbitTemplate
	@Bean
    public RabbitTemplate getRabbitTemplate(){
    	// In a @Configuration class, Spring routes calls to connectionFactory() to the one shared
    	// bean, so the template and the admin use the same factory.
    	return new RabbitTemplate(connectionFactory());
    }
	
    @Bean
    public AmqpAdmin amqpAdmin() {
    	// declare a durable quorum queue, a direct exchange and a binding per queue name
        RabbitAdmin admin = new RabbitAdmin(connectionFactory());
        // Every queue is durable, not exclusive and not auto-deleted, with the arguments the agent
        // consumer app declares it with, so either may start first.
        Map<String, Object> args = new HashMap<String, Object>(1);
        args.put("x-queue-type", "quorum");
        
        // If getQueueNames failed it returns an empty array, and nothing is declared.
        for(String queueName: getQueueNames()) {
        	Queue queue = new Queue(queueName, true, false, false, args);
        	try {
			admin.declareQueue(queue);
        	} catch (AmqpException ex) {
        		// declared already with other arguments: used as it is
        		Discovery.logger.error("Queue " + queueName + " exists with other arguments: " + ex.getMessage());
        		// Skipping ahead also leaves out the exchange and the binding for this name.
        		continue;
        	}
			// The exchange takes the queue's name and the binding uses that name as routing key,
			// so sending with the same name as exchange and key, as RabbitProducer does, reaches
			// this queue.
			admin.declareExchange(new DirectExchange(queueName));
			admin.declareBinding(BindingBuilder.bind(queue).to(new DirectExchange(queueName)).with(queueName));			
        }
        return admin;
    }
    
	@Bean   
	public String[] getQueueNames() {
		List<String> queueList = new ArrayList<String>();
		// Stays empty if any step throws, such as a missing file or a missing key, where
		// parseInt(null) throws; names collected before the failure are dropped.
		String queueArr[]= new String[0];
		try {
		Properties prop = new Properties();
		String strInstalledPath= DBConnection.installedPath;
	  	strInstalledPath=strInstalledPath.replace("/ConsoleManagement", "");
		// Backslashes are turned into forward slashes so that Windows-style install paths still
		// resolve.
		try (FileInputStream in = new FileInputStream(strInstalledPath.replace("\\","/") + "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/utils/ServerConfiguration.properties")) {
			prop.load(in);
		}
		// Each "Key" property gives how many partitions its topic has, and the order of these
		// calls sets the order of the names in the array.
		int count =Integer.parseInt(prop.getProperty("DiscoveryTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("DiscoveryTopic"));
		count =Integer.parseInt(prop.getProperty("InventoryDataTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("InventoryDataTopic"));
		count =Integer.parseInt(prop.getProperty("DiscoveryResponseTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("DiscoveryResponseTopic"));
		count =Integer.parseInt(prop.getProperty("AgentJobStatusTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("AgentJobStatusTopicName"));
		count =Integer.parseInt(prop.getProperty("PerformanceDataTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("PerformanceDataTopicName"));
		count =Integer.parseInt(prop.getProperty("PatchMgmtDataTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("PatchMgmtDataTopicName"));
		count =Integer.parseInt(prop.getProperty("AutomationDataTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("AutomationDataTopicName"));
		count =Integer.parseInt(prop.getProperty("GenericAgentTaskStatusTopicKey") );
		queueList = getQueueList(queueList,count,prop.getProperty("GenericAgentTaskStatusTopicName"));
		count =Integer.parseInt(prop.getProperty("PingUpdateTopicNameKeys") );
		queueList = getQueueList(queueList,count,prop.getProperty("PingUpdateTopicName"));

		count = 0;
		queueArr = new String[queueList.size()];
		for(String name: queueList) {
			queueArr[count] = name;
			count+=1;
		}
		}catch(Exception e) {
		System.out.println("Exception in getting queue names " + e.getMessage());	
		}
		return queueArr;
	}
	
	/**
	 * Appends to the given list and returns that same list; for count 3 and "Disc" it adds "Disc",
	 * "Disc_1" and "Disc_2", and for a count of 0 or less it adds nothing.
	 */
	private List<String> getQueueList( List<String> queueList,int count,String queuename ){

		for(int i=0; i<count; i++) {
			if(i>0){
				queueList.add(queuename+"_"+i);
				}else{
					queueList.add(queuename);
				}
		}
		
		return queueList;
	}
	
	// reads an optional integer setting, ignoring missing, malformed or out of range values
	private Integer getIntProperty(Properties props, String key, int min) {
		try {
			int value = Integer.parseInt(props.getProperty(key).trim());
			return value >= min ? value : null;
		} catch (Exception e) {
			return null;
		}
	}
	
	@Bean
	public ConnectionFactory connectionFactory() {
		try {
			CachingConnectionFactory factory = new CachingConnectionFactory();
			Properties props = new Properties();
			String strInstalledPath= DBConnection.installedPath;
			strInstalledPath=strInstalledPath.replace("/ConsoleManagement", "");
			try (FileInputStream in = new FileInputStream(strInstalledPath.replace("\\","/") + "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties")) {
				props.load(in);
			}
			// Each setting is applied only when present, otherwise the factory's default is kept.
			if(props.getProperty("host")!=null) {
			factory.setHost(props.getProperty("host"));
			}
			if(props.getProperty("port")!=null) {
			// A non-numeric port throws here, and the whole bean then becomes null.
			factory.setPort(Integer.parseInt(props.getProperty("port")));
			}
			if(props.getProperty("username")!=null) {
			factory.setUsername(props.getProperty("username"));
			}
			if(props.getProperty("password")!=null) {
			// The stored password is encrypted; it is decrypted with the AES file at the default
			// path that JobUtils.setAESPath caches.
			factory.setPassword(EncryptionUtil.decrypt(JobUtils.setAESPath(), props.getProperty("password")));
			}
			Integer connectionTimeout = getIntProperty(props, "connectionTimeout", 0);
			if(connectionTimeout!=null) {
			factory.setConnectionTimeout(connectionTimeout);
			}
			// A minimum of 1 means a configured "0" is ignored and the default cache size is kept;
			// the two timing settings accept 0.
			Integer channelCacheSize = getIntProperty(props, "channelCacheSize", 1);
			if(channelCacheSize!=null) {
			factory.setChannelCacheSize(channelCacheSize);
			}
			Integer requestHeartBeat = getIntProperty(props, "requestHeartBeat", 0);
			if(requestHeartBeat!=null) {
			factory.setRequestedHeartBeat(requestHeartBeat);
			}
			return factory;
		} catch (Exception e) {
			Discovery.logger.error("Exception in connection factory bean creation of RabbitMQ hence returning null instead of connection obj"+e.getMessage(),e);
		}
		// Returned after the failure is logged, so beans built on the factory receive null.
		return null;
	}
}
