/*
 * Sets up the RabbitMQ side of the agent consumer as Spring beans: a caching connection, two
 * listener container factories that differ only in default prefetch, a JSON-converting template, a
 * stateful retry interceptor and an admin that declares every consumer queue at startup. Settings
 * come from nullable string fields on RabbitConsumerUtils, each parsed with a built-in default
 * when null, and from two properties files found under DBConnection.installedPath. getQueueNames
 * turns the configured topics into numbered queue names, which amqpAdmin declares and binds and
 * getQueues wraps as Queue objects. Because the class is a @Configuration, calls to
 * connectionFactory() and getQueueNames() from other bean methods return the container's single
 * instance rather than building new ones.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.rabbit.RabbitConsumerUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.interceptor.RetryInterceptorBuilder;

@Configuration
@EnableRabbit
public class AgentConsumerConfig {

	@Bean
	public QueueInfo getConsumerQueueNames() {
		return new QueueInfo();
	}

	@Bean
	public RabbitListenerContainerFactory<SimpleMessageListenerContainer> listenerContainer(
			ConnectionFactory rabbitConnectionFactory) throws FileNotFoundException, IOException {
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
		factory.setConnectionFactory(rabbitConnectionFactory);
		int prefetchCount = RabbitConsumerUtils.preFetchCount == null ? 10
				: Integer.parseInt(RabbitConsumerUtils.preFetchCount);
		factory.setPrefetchCount(prefetchCount);
		return factory;
	}

	@Bean
	public RabbitListenerContainerFactory<SimpleMessageListenerContainer> pingListenerContainer(
			ConnectionFactory rabbitConnectionFactory) throws FileNotFoundException, IOException {
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
		factory.setConnectionFactory(rabbitConnectionFactory);
		int prefetchCount = RabbitConsumerUtils.pingPreFetchCount == null ? 20
				: Integer.parseInt(RabbitConsumerUtils.pingPreFetchCount);
		factory.setPrefetchCount(prefetchCount);
		return factory;
	}

	@Bean
	public ConnectionFactory connectionFactory() {
		CachingConnectionFactory connectionFactory = new CachingConnectionFactory(
				RabbitConsumerUtils.rabbitHostName);
		connectionFactory.setPort(RabbitConsumerUtils.RabbitPort);
		connectionFactory.setUsername(RabbitConsumerUtils.rabbitUserName);
		connectionFactory.setPassword(RabbitConsumerUtils.rabbitPassword);
		// Each tuning value is a nullable string: null picks the default (120000 ms connection
		// timeout, 100 cached channels, 20 second heartbeat), and a non-numeric string throws
		// while the bean is built. Host, port, user and password are passed through with no
		// defaults.
		int timeout = RabbitConsumerUtils.rabbitConnectionTimeout == null ? 120000
				: Integer.parseInt(RabbitConsumerUtils.rabbitConnectionTimeout);
		int cacheSize = RabbitConsumerUtils.rabbitChannelCacheSize == null ? 100
				: Integer.parseInt(RabbitConsumerUtils.rabbitChannelCacheSize);
		int heartBeat = RabbitConsumerUtils.rabbitRequestedHeartBeat == null ? 20
				: Integer.parseInt(RabbitConsumerUtils.rabbitRequestedHeartBeat);
		connectionFactory.setConnectionTimeout(timeout);
		connectionFactory.setChannelCacheSize(cacheSize);
		connectionFactory.setRequestedHeartBeat(heartBeat);
		return connectionFactory;
	}

	@Bean
	MessageListenerAdapter listenerAdapter() {
		return new MessageListenerAdapter();
	}

	@Bean
	public MethodInterceptor retryAdvice() throws FileNotFoundException, IOException {
		FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
		Properties props = new Properties();

		// Same path arithmetic as getQueueNames: "\ConsoleManagement" is cut out and backslashes
		// become slashes, so "C:\App\ConsoleManagement" becomes "C:/App" before the fixed relative
		// path to server.properties is appended. A missing file throws FileNotFoundException out
		// of this bean method.
		String strInstalledPath = DBConnection.installedPath;
		strInstalledPath = strInstalledPath.replace("\\ConsoleManagement", "");
		try (FileInputStream in = new FileInputStream(
				(strInstalledPath.replace("\\", "/") + "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/rabbit/server.properties"))) {
			props.load(in);
		}
		// Two attempts unless server.properties sets retryAttempts; a non-numeric value throws
		// NumberFormatException.
		int maxAttempts = 2;
		if (props.getProperty("retryAttempts") != null) {
			maxAttempts = Integer.parseInt(props.getProperty("retryAttempts"));
		}
		// Waits a fixed 5000 ms between attempts. Being stateful, the interceptor rethrows and
		// counts attempts across redeliveries of the same message rather than looping inside one
		// call.
		backOffPolicy.setBackOffPeriod(5000);
		return RetryInterceptorBuilder.stateful().backOffPolicy(backOffPolicy).maxAttempts(maxAttempts).build();
	}

	@Bean
	public MessageConverter jsonMessageConverter() {
		return new Jackson2JsonMessageConverter();
	}

	@Bean
	AmqpAdmin amqpAdmin() {
		RabbitAdmin rabbitAdmin = new RabbitAdmin(connectionFactory());
		// Queues are declared in lazy mode
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("x-queue-mode", "lazy");

		// For each name a durable, non-exclusive, non-auto-delete queue is declared, plus a direct
		// exchange of the same name bound to it with that name as routing key; "Disc_1" gets queue
		// Disc_1, exchange Disc_1 and key Disc_1. The declarations run at once while this bean is
		// built, so the broker must be reachable then.
		for (String queueName : getQueueNames()) {
			Queue queue = new Queue(queueName, true, false, false, map);

			rabbitAdmin.declareQueue(queue);
			rabbitAdmin.declareExchange(new DirectExchange(queueName));
			Binding binding = BindingBuilder.bind(queue).to(new DirectExchange(queueName)).with(queueName);
			rabbitAdmin.declareBinding(binding);
		}
		return rabbitAdmin;
	}

	@Bean
	public RabbitTemplate getRabbitTemplate() {
		RabbitTemplate template = new RabbitTemplate(connectionFactory());
		template.setMessageConverter(jsonMessageConverter());
		return template;

	}

	/**
	 * Builds the flat list of queue names from ServerConfiguration.properties. Every topic that is
	 * present adds count names, where count is its Key property or 5 if that is absent. Any
	 * exception (missing file, non-numeric key) is printed and fails this bean, so no empty queue
	 * name is handed on.
	 */
	@Bean
	public String[] getQueueNames() {
		List<String> queueList = new ArrayList<String>();
		String[] queueArr = { "" };
		int count = 5;
		try {
			Properties prop = new Properties();
			String strInstalledPath = DBConnection.installedPath;
			strInstalledPath = strInstalledPath.replace("\\ConsoleManagement", "");
			try (FileInputStream in = new FileInputStream((strInstalledPath.replace("\\",
					"/") + "/WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/utils/ServerConfiguration.properties"))) {
				prop.load(in);
			}

			// count carries over between the blocks below, but each block sets it before use, so
			// one topic's key never leaks into the next.
			String queueName = "";

			// With DiscoveryTopic=Disc and DiscoveryTopicKey=3 this adds Disc, Disc_1, Disc_2;
			// with no key it adds Disc through Disc_4. A key of 0 or less adds nothing for that
			// topic. Names land in the order of these blocks.
			if (prop.getProperty("DiscoveryTopic") != null) {
				if (prop.getProperty("DiscoveryTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("DiscoveryTopicKey"));

				queueName = prop.getProperty("DiscoveryTopic");
				getQueueList(queueList, count, queueName);
			}
			if (prop.getProperty("InventoryDataTopic") != null) {
				if (prop.getProperty("InventoryDataTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("InventoryDataTopicKey"));
				queueName = prop.getProperty("InventoryDataTopic");
				getQueueList(queueList, count, queueName);
			}
			if (prop.getProperty("DiscoveryResponseTopic") != null) {
				if (prop.getProperty("DiscoveryResponseTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("DiscoveryResponseTopicKey"));
				queueName = prop.getProperty("DiscoveryResponseTopic");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("AgentJobStatusTopicName") != null) {
				if (prop.getProperty("AgentJobStatusTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("AgentJobStatusTopicKey"));
				queueName = prop.getProperty("AgentJobStatusTopicName");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("PerformanceDataTopicName") != null) {
				if (prop.getProperty("PerformanceDataTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("PerformanceDataTopicKey"));
				queueName = prop.getProperty("PerformanceDataTopicName");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("PatchMgmtDataTopicName") != null) {
				if (prop.getProperty("PatchMgmtDataTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("PatchMgmtDataTopicKey"));
				queueName = prop.getProperty("PatchMgmtDataTopicName");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("AutomationDataTopicName") != null) {
				if (prop.getProperty("AutomationDataTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("AutomationDataTopicKey"));
				queueName = prop.getProperty("AutomationDataTopicName");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("GenericAgentTaskStatusTopicName") != null) {

				if (prop.getProperty("GenericAgentTaskStatusTopicKey") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("GenericAgentTaskStatusTopicKey"));
				queueName = prop.getProperty("GenericAgentTaskStatusTopicName");
				getQueueList(queueList, count, queueName);
			}

			if (prop.getProperty("PingUpdateTopicName") != null) {
				// This topic's count is read from PingUpdateTopicNameKeys, not from a property
				// ending in TopicKey as for the other topics.
				if (prop.getProperty("PingUpdateTopicNameKeys") == null)
					count = 5;
				else
					count = Integer.parseInt(
							prop.getProperty("PingUpdateTopicNameKeys"));
				queueName = prop.getProperty("PingUpdateTopicName");
				getQueueList(queueList, count, queueName);
			}
			// count is reused as the write index while copying the list into the array, so the
			// array keeps the list's order.
			count = 0;
			queueArr = new String[queueList.size()];
			for (String queue : queueList) {
				queueArr[count] = queue;
				count++;

			}

		} catch (Exception err) {
			System.out.println("Exception in getting queue names " + err.getMessage());
			throw new IllegalStateException("Exception in getting queue names " + err.getMessage(), err);

		}

		return queueArr;
	}

	/*
	 * Adds the base queue name and its numbered variants (name_1, name_2, ...)
	 * up to count entries.
	 */
	private List<String> getQueueList(List<String> queueList, int count, String queuename) {
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				queueList.add((queuename + "_" + i));
			} else {
				queueList.add(queuename);
			}
		}

		// Returns the same list it was given; getQueueNames relies only on the additions made in
		// place.
		return queueList;
	}

	@Bean
	public List<Queue> getQueues() {
		// Builds the same queue definitions as amqpAdmin (same names, durable, lazy) but only
		// returns them; nothing is declared with the broker here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("x-queue-mode", "lazy");
		List<Queue> queueList = new ArrayList<Queue>();
		for (String queueName : getQueueNames()) {
			Queue queue = new Queue(queueName, true, false, false, map);
			queueList.add(queue);
		}
		return queueList;
	}

}
