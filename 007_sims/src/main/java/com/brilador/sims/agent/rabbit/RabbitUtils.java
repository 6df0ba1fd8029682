/*
 * Holds static RabbitMQ state shared process-wide: a consumer connection, a publish connection and
 * a channel pool. getConnection returns conn whatever type is asked.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Connection;

import org.apache.commons.pool2.impl.GenericObjectPool;

public class RabbitUtils {
    
     public static Connection conn =  null;
      public static Connection Publishconn =  null;
     public static  final int RABBIT_CONSUMER=1;
    public static  final int RABBIT_PRODUCER=2;
     public static GenericObjectPool channelPoolObj = null;
    public static Connection getConnection(int nType)
    {
        return conn;
    }
}
