/*
 * Shared static RabbitMQ state: consumer and publish connections, server credentials and role
 * constants, all left null here for other code to set and read.
 */
package com.pririnia.rabbit;

import com.rabbitmq.client.Connection;

public class RabbitConsumerUtils {
	public static Connection conn=null;
	public static Connection Publishconn=null;
	public static final int RABBIT_CONSUMER = 1;
	public static final int RABBIT_PRODUCER = 2;
	public static String rabbitHostName = null;
	public static String rabbitUserName = null;
	public static Integer RabbitPort = null;
	public static String rabbitPassword = null;
	
}
