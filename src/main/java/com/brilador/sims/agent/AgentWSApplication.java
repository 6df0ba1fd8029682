/*
 * Starts a Spring Boot application with Rabbit listeners enabled, and once startup completes
 * launches the agent's background work. One consumer engine thread is started first, then a batch
 * of ping update threads whose count comes from the shared Common settings. Any failure while
 * launching is logged here and not rethrown.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.processengine.jobprocessor.PingUpdateThread;
import com.brilador.sims.agent.utils.Common;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;

/**
 * The three listed classes are kept out of component scanning, so this context does not register
 * them as beans.
 */
@SpringBootApplication
@ComponentScan(excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = { DmartRabbitConsumerApplication.class,
		com.brilador.sims.agent.webserviceimpl.ProducerEngine.class, com.brilador.sims.agent.jobprocessing.JobCheckInfo.class }))
@EnableRabbit
@Configuration
public class AgentWSApplication implements CommandLineRunner {
   /**
    * Runs once the Spring context has started, after all Rabbit beans exist.
    */
   @Override
    public void run(String... args) throws Exception {
       try {
           Discovery.logger.info("###############################################################");
           Discovery.logger.info("#   Rabbit-MQ Consumer Spring Boot Application            #");
           Discovery.logger.info("###############################################################");

           Discovery.logger.info("Starting Agent Consumer Engine Thread...");
           ConsumerEngineThread ConsumerEngine = new ConsumerEngineThread();
           ConsumerEngine.start();

           Discovery.logger.info("Before starting PingUpdatethread");
           // One ping thread per index from 0 to n-1. Each gets its index through setnType before
           // initializeMaps and start. A count of 0 starts none. A negative count throws, and the
           // catch below logs it.
           PingUpdateThread[] PingUpdateThreadObj = new PingUpdateThread[Common.getInstance().getnPingUpdateTopicKey()];

           // For example, a count of 3 gives three threads whose types are 0, 1 and 2, each set up
           // before it starts.
           for (int i = 0; i < Common.getInstance().getnPingUpdateTopicKey(); i++) {
               PingUpdateThreadObj[i] = new PingUpdateThread();
               PingUpdateThreadObj[i].setnType(i);
               PingUpdateThreadObj[i].initializeMaps();
               PingUpdateThreadObj[i].start();
           }
           Discovery.logger.info("After starting PingUpdatethread");

       }catch(Exception e){
           Discovery.logger.error("Exception in launching consumer jar "+e.getMessage(), e);
       }
    }

    // SpringApplication builds the context and then calls run above with the same arguments.
    public static void main(String[] args) {
        SpringApplication.run(AgentWSApplication.class, args);
    }
}
