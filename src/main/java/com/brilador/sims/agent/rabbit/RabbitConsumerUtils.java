/*
 * Holds process-wide RabbitMQ settings in mutable static fields, covering connection, credentials,
 * TLS, clustering, retry and prefetch. DynamicBean reads nPreFetchCount from here when it builds
 * its listener containers.
 */
package com.brilador.sims.agent.rabbit;

public class RabbitConsumerUtils {
    public static final int RABBIT_CONSUMER = 1;
    public static final int RABBIT_PRODUCER = 2;
    public static String rabbitHostName = null;
    public static String rabbitUserName = null;
    public static Integer RabbitPort = null;
    public static String rabbitPassword = null;
    public static int nRetryAttempt = 3;
    public static int nInitialRetryInterval = 2000;
    public static int nMaxIntervalBetweenRetries = 120000;
    /**
     * This is the typed prefetch value, 20 by default, that DynamicBean puts into every container
     * it builds.
     */
    public static Integer nPreFetchCount = 20;
    public static String rabbitTrustStorePath = null;
    public static String rabbitCertPath = null;
    public static String rabbitTrustStorePWD = null;
    public static String rabbitCertPWD = null;
    public static int rabbitVerifyPeer = 0;
    public static int nIsRabbitMQClustered = 0;
    public static String rabbitClusterAddr = null;
    // read from server.properties by agent.db.DBConnection
    public static String rabbitChannelCacheSize = null;
    public static String rabbitConnectionTimeout = null;
    public static String rabbitRequestedHeartBeat = null;
    /**
     * Kept as a raw string. Nothing in this class converts it into nPreFetchCount.
     */
    public static String preFetchCount = null;
    public static String pingPreFetchCount = null;
    public static String retryAttempts = null;
}
