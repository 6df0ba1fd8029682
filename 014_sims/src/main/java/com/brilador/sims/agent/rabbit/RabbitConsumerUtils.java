/*
 * Holds static, process-wide RabbitMQ state: a consumer and a producer connection slot, the type
 * codes 1 and 2 (the same values RabbitUtils uses), and connection settings kept as strings. Every
 * non-constant field starts null.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Connection;

public class RabbitConsumerUtils {

	public static Connection conn = null;
	
	public static Connection Publishconn = null;
	
	public final static int RABBIT_CONSUMER = 1;
	public final static int RABBIT_PRODUCER = 2;
	
	public static String rabbitHostName = null;
	
	public static String rabbitUserName = null;
	
	public static Integer RabbitPort = null;
	
	public static String rabbitPassword = null;
	public static String rabbitChannelCacheSize = null;
	public static String rabbitConnectionTimeout = null;
	public static String rabbitRequestedHeartBeat = null;
	public static String preFetchCount = null;
	public static String pingPreFetchCount = null;
	
	public static String retryAttempts = null;
}
