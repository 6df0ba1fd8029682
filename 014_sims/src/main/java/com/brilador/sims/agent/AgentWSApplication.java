/*
 * Boots a Spring Boot agent with RabbitMQ listeners enabled, builds its MySQL connection pool,
 * then starts worker threads. The dataSource bean loads connection settings into static
 * DBConnection fields, builds a JDBC URL and pool from them, and applies any Tomcat pool
 * properties found in the Spring environment. It then stores the pool back into DBConnection
 * before calling that class's configuration and Rabbit setup methods. Once the context is ready,
 * run starts one consumer thread plus as many ping update threads as Common reports.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.processengine.jobprocessor.PingUpdateThread;
import com.brilador.sims.agent.utils.Common;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sql.DataSource;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@SpringBootApplication
@EnableRabbit
@Configuration
public class AgentWSApplication implements CommandLineRunner {

	@Autowired
	Environment env;

	@Bean
	public DataSource dataSource() throws FileNotFoundException, IOException {

		// Called before the static dbServer, dbPort, dbUserName and dbPassword fields are read
		// below, since the URL and credentials are built from them.
		DBConnection.loadConnectionProp();
		String connectStr = "jdbc:mysql://" + DBConnection.dbServer + ":" + DBConnection.dbPort
				+ "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
		DataSource dataSource = DataSourceBuilder.create().url(connectStr).driverClassName("com.mysql.jdbc.Driver")
				.username(DBConnection.dbUserName).password(DBConnection.dbPassword).build();
		// The cast works only if DataSourceBuilder produced a Tomcat JDBC pool; any other pool
		// type throws ClassCastException here and bean creation fails.
		org.apache.tomcat.jdbc.pool.DataSource tomacat = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;

		// Each setting is applied only when its property is present, so missing keys keep the
		// pool's own defaults; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException and startup fails.
		if (env.getProperty("spring.datasource.tomcat.initial-size") != null) {
			tomacat.setInitialSize(Integer.valueOf(env.getProperty("spring.datasource.tomcat.initial-size")));
		}
		if (env.getProperty("spring.datasource.tomcat.max-wait") != null) {
			tomacat.setMaxWait(Integer.valueOf(env.getProperty("spring.datasource.tomcat.max-wait")));
		}
		if (env.getProperty("spring.datasource.tomcat.max-active") != null) {
			tomacat.setMaxActive(Integer.valueOf(env.getProperty("spring.datasource.tomcat.max-active")));
		}
		if (env.getProperty("spring.datasource.tomcat.max-idle") != null) {
			tomacat.setMaxIdle(Integer.valueOf(env.getProperty("spring.datasource.tomcat.max-idle")));
		}
		if (env.getProperty("spring.datasource.tomcat.min-idle") != null) {
			tomacat.setMinIdle(Integer.valueOf(env.getProperty("spring.datasource.tomcat.min-idle")));
		}
		if (env.getProperty("spring.datasource.tomcat.testOnBorrow") != null) {
			// Boolean.valueOf gives true only for "true" in any letter case, so a value such as
			// "yes" turns testOnBorrow off.
			tomacat.setTestOnBorrow(Boolean.valueOf(env.getProperty("spring.datasource.tomcat.testOnBorrow")));
		}
		if (env.getProperty("spring.datasource.tomcat.validationQuery") != null) {
			tomacat.setValidationQuery(env.getProperty("spring.datasource.tomcat.validationQuery"));
		}
		if (env.getProperty("spring.datasource.tomcat.time-between-eviction-runs-millis") != null) {
			tomacat.setTimeBetweenEvictionRunsMillis(Integer.valueOf(env.getProperty("spring.datasource.tomcat.time-between-eviction-runs-millis")));
		}
		if (env.getProperty("spring.datasource.tomcat.min-evictable-idle-time-millis") != null) {
			tomacat.setMinEvictableIdleTimeMillis(Integer.valueOf(env.getProperty("spring.datasource.tomcat.min-evictable-idle-time-millis")));
		}
		// The pool is assigned before the two setup calls, so both run with
		// DBConnection.dataSource already set.
		DBConnection.dataSource = dataSource;
		DBConnection.setConfigurationValues();
		DBConnection.setRabbitConnectionInfo();
		return dataSource;
	}

	// Launches the consumer engine thread and the ping update threads
	@Override
	public void run(String... args) throws Exception {
		// Any exception while starting threads is logged and swallowed, so the application keeps
		// running even if startup stops partway, for example after the consumer has started but
		// before the ping threads.
		try {
			Discovery.logger.info("###############################################################");
			Discovery.logger.info("#   Rabbit-MQ Consumer Spring Boot Application            #");
			Discovery.logger.info("###############################################################");
			Discovery.logger.info("Starting Agent Consumer Engine Thread...");
			ConsumerEngineThread ConsumerEngine = new ConsumerEngineThread();//to extract the related information from the received message and update the corresponding tables in the DB
			ConsumerEngine.start();

			Discovery.logger.info("Before starting PingUpdatethread");
			// ping update processing
			PingUpdateThread[] PingUpdateThreadObj = new PingUpdateThread[Common.getInstance().getnPingUpdateTopicKey()];
			// Each thread's type is its index, so a count of 3 gives types 0, 1 and 2; a count of
			// 0 starts no ping threads. Maps are initialized before start is called.
			for (int i = 0; i < Common.getInstance().getnPingUpdateTopicKey(); i++) {
				PingUpdateThreadObj[i] = new PingUpdateThread();
				PingUpdateThreadObj[i].setnType(i);
				PingUpdateThreadObj[i].initializeMaps();
				PingUpdateThreadObj[i].start();
			}
			Discovery.logger.info("After starting PingUpdatethread");

		} catch (Exception e) {
			// The exception is passed as the second argument, so its stack trace is logged along
			// with the message.
			Discovery.logger.error("Exception in launching consumer jar " + e.getMessage(), e);
		}
	}

	public static void main(String[] args) {
		// The command-line args are passed on, so run() receives them and command-line
		// property overrides are applied.
		SpringApplication.run(AgentWSApplication.class, args);

	}

}
