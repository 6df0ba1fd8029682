/*
 * Starts a Spring Boot process with Spring's Rabbit listener annotations turned on. main first
 * fills static configuration and Rabbit connection values in DBConnection, then builds the Spring
 * context, which calls run once startup finishes. run only writes a startup banner.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.stereotype.Component;

@SpringBootApplication
@ComponentScan(excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = { AgentWSApplication.class,
		com.brilador.sims.agent.webserviceimpl.ProducerEngine.class, com.brilador.sims.agent.jobprocessing.JobCheckInfo.class }))
@EnableRabbit
@Component
public class DmartRabbitConsumerApplication implements CommandLineRunner {

	public static void main(String args[]) {

		// These run before the Spring context starts, because AgentConsumerConfig reads
		// DBConnection.installedPath and RabbitConsumerUtils fields while its beans are being
		// created.
		DBConnection.setConfigurationValues();
		DBConnection.setRabbitConnectionInfo();
		// Spring Boot calls run below only after every bean has been created.
		SpringApplication.run(DmartRabbitConsumerApplication.class, args);

	}

	@Override
	public void run(String... args) throws Exception {

		// Only logging happens here. Any exception is logged and not rethrown, so startup
		// continues.
		try {
			Discovery.logger.info("###############################################################");
			Discovery.logger.info("#   Rabbit-MQ Consumer Spring Boot Application            #");
			Discovery.logger.info("###############################################################");
			Discovery.logger.info("Before starting PingUpdatethread");
			Discovery.logger.info("After starting PingUpdatethread");

		} catch (Exception err) {
			// getMessage() can be null, which prints as "null"; passing err keeps the stack trace
			// in the log.
			Discovery.logger.error("Exception in launching consumer jar " + err.getMessage(), err);
		}
	}

}
