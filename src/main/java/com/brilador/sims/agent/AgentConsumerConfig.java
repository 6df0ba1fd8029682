/*
 * Builds the Spring beans that connect the agent to MySQL and RabbitMQ and declares the queues it
 * consumes from. afterPropertiesSet loads application.properties into props, and dataSource reads
 * it for optional Hikari pool overrides before handing the pool to DBConnection. connectionFactory
 * checks a Windows registry value for the message-queue plugin. When the value is missing it
 * clears bIsMQPluginInstalled and returns null, and listenerContainer and dynamicBean then return
 * null as well. Queue names come from a properties file under the installed path, and amqpAdmin
 * and getQueues give each name quorum-queue arguments, with extra TTL and length limits for the
 * error-response queue.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.consumerengine.ErrorMessageRetry;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.rabbit.DynamicBean;
import com.brilador.sims.agent.rabbit.RabbitConsumerUtils;
import com.brilador.sims.agent.utils.Common;
import com.zaxxer.hikari.HikariDataSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.sql.DataSource;

import org.aopalliance.aop.Advice;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.RetryInterceptorBuilder;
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
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.retry.interceptor.RetryOperationsInterceptor;

@Configuration
@EnableRabbit
public class AgentConsumerConfig implements InitializingBean {

	/**
	 * Filled by afterPropertiesSet, which Spring runs on this configuration object before it calls
	 * the bean methods, so dataSource can read it without a null check.
	 */
	private Properties props;
	/**
	 * Starts true and is set false only by connectionFactory, when the registry output lacks
	 * ApplicationPath. listenerContainer and dynamicBean take a ConnectionFactory parameter, so
	 * that bean is built before they test this flag.
	 */
	static boolean bIsMQPluginInstalled = true;

	@Bean
	public DataSource dataSource() throws FileNotFoundException, IOException {
		// The URL and credentials built below are read from DBConnection's static fields after
		// this load.
		DBConnection.loadConnectionProp();
		String connectStr = "jdbc:mysql://" + DBConnection.dbServer + ":" + DBConnection.dbPort
				+ "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
		DataSource dataSource = DataSourceBuilder.create().url(connectStr).driverClassName("com.mysql.cj.jdbc.Driver")
				.username(DBConnection.dbUserName).password(DBConnection.dbPassword).build();
		HikariDataSource hikariDataSource = null;
		// The cast relies on DataSourceBuilder choosing Hikari, which it prefers when Hikari is on
		// the classpath; any other pool type would throw ClassCastException here.
		hikariDataSource = (HikariDataSource) dataSource;

		// Each Hikari key is optional: when it is absent, the pool keeps Hikari's default. When it
		// is present, the value is stored in DBConnection and applied to the pool, and a
		// non-numeric value throws NumberFormatException and fails the bean.
		if (props.getProperty("spring.datasource.hikari.minimum-idle") != null) {
			DBConnection.nMinIdleConnection = Integer.parseInt(props.getProperty("spring.datasource.hikari.minimum-idle"));
			hikariDataSource.setMinimumIdle(DBConnection.nMinIdleConnection);
		}
		if (props.getProperty("spring.datasource.hikari.maximum-pool-size") != null) {
			DBConnection.nMaxPoolSize = Integer.parseInt(Objects.requireNonNull(props.getProperty("spring.datasource.hikari.maximum-pool-size")));
			hikariDataSource.setMaximumPoolSize(DBConnection.nMaxPoolSize);
		}
		if (props.getProperty("spring.datasource.hikari.connection-timeout") != null) {
			DBConnection.nConnectionTimeout = Integer.parseInt(props.getProperty("spring.datasource.hikari.connection-timeout"));
			// Hikari takes this timeout in milliseconds, and the idle timeout below as well.
			hikariDataSource.setConnectionTimeout(DBConnection.nConnectionTimeout);
		}
		if (props.getProperty("spring.datasource.hikari.connection-test-query") != null) {
			DBConnection.strValidationQuery = (props.getProperty("spring.datasource.hikari.connection-test-query"));
			hikariDataSource.setConnectionTestQuery(DBConnection.strValidationQuery);
		}
		if (props.getProperty("spring.datasource.hikari.idle-timeout") != null) {
			DBConnection.nIdleTimeout = Integer.parseInt(props.getProperty("spring.datasource.hikari.idle-timeout"));
			hikariDataSource.setIdleTimeout(DBConnection.nIdleTimeout);
		}
		// The pool is published to DBConnection before the two setup calls that follow.
		DBConnection.dataSource = dataSource;
		DBConnection.setConfigurationValues();
		DBConnection.setRabbitConnectionInfo();
		return dataSource;
	}

	@Bean
	public QueueInfo getConsumerQueueNames() {
		return new QueueInfo();
	}


	@Bean
	public SimpleMessageListenerContainer listenerContainer(ConnectionFactory connectionFactory,
															MessageListenerAdapter listenerAdapter) throws FileNotFoundException, IOException {
		// Only a plugin-present run configures this container; no queue names are set on it here.
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
		if (bIsMQPluginInstalled) {
			container.setConnectionFactory(connectionFactory);
			// At most one consumer thread, so messages on this container are handled one at a
			// time.
			container.setMaxConcurrentConsumers(1);
			container.setMessageListener(listenerAdapter);
			container.setAcknowledgeMode(AcknowledgeMode.AUTO);
			// With false, the container keeps running and retrying when a queue does not exist
			// yet, instead of failing startup.
			container.setMissingQueuesFatal(false);
			Advice[] adviceChain = new Advice[1];
			// The same retry interceptor as the listener factory, so failures are retried and then
			// passed to ErrorMessageRetry.
			adviceChain[0] = rabbitListenerInterceptor();
			container.setAdviceChain(adviceChain);
			// A rejected message is not put back on the queue, which keeps a failing message from
			// being redelivered in a loop.
			container.setDefaultRequeueRejected(false);
			return container;
		} else {
			Discovery.logger.error("MessageQueue plugin is not installed in server hence not creating queue consumers");
			return null;
		}
	}

	@Bean
	public ConnectionFactory connectionFactory() {
		try {
			//Find MQ is installed or not
			String strOutput = null;
			String strLocation = "HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Plugin\\SapphireIMSMQPlugin";

			// The command prints the ApplicationPath value only when the registry key has it.
			// Where reg cannot run, exec throws and the outer catch returns null.
			Process process = Runtime.getRuntime().exec("reg query \"" + strLocation + "\" /v ApplicationPath");
			InputStream is = process.getInputStream();
			int c;
			StringBuilder sw = new StringBuilder();
			// Each byte is appended as one char until end of stream, which is enough to find the
			// ASCII text checked next.
			while ((c = is.read()) != -1)
				sw.append((char) c);
			strOutput = sw.toString();
			// The test is only whether the text "ApplicationPath" appears anywhere in the command
			// output.
			if (strOutput == null || !strOutput.contains("ApplicationPath")) {
				bIsMQPluginInstalled = false;
				Discovery.logger.error("MessageQueue plugin is not installed in server hence not attempting to connect");
				return null;
			} else {
				Discovery.logger.info("MessageQueue plugin is installed in server hence attempting to connect");
			}
			// This client factory carries host, port, credentials and TLS, and is wrapped by the
			// CachingConnectionFactory further down.
			com.rabbitmq.client.ConnectionFactory rabbitConnectionFactory = new com.rabbitmq.client.ConnectionFactory();
			rabbitConnectionFactory.setHost(RabbitConsumerUtils.rabbitHostName);
			rabbitConnectionFactory.setPort(RabbitConsumerUtils.RabbitPort);
			rabbitConnectionFactory.setUsername(RabbitConsumerUtils.rabbitUserName);
			rabbitConnectionFactory.setPassword(RabbitConsumerUtils.rabbitPassword);

			// When the flag is 1, the client certificate (PKCS12) and trust store (JKS) are loaded
			// from paths under the parent of the installed path. Otherwise the client library's
			// own TLSv1.2 setup is used, without either store.
			if (RabbitConsumerUtils.rabbitVerifyPeer == 1) {
				try {
					// Example: installedPath "/X/ConsoleManagement" with rabbitCertPath "/c.p12"
					// gives "/X/c.p12".
					String ClientCertPath =(DBConnection.installedPath.replace(
									"/ConsoleManagement", "")) + RabbitConsumerUtils.rabbitCertPath;
					String strTrustStore = (DBConnection.installedPath
							.replace("/ConsoleManagement", "")) + RabbitConsumerUtils.rabbitTrustStorePath;
					char[] keyPassphrase = RabbitConsumerUtils.rabbitCertPWD.toCharArray();
					KeyStore ks = KeyStore.getInstance("PKCS12");
					ks.load(new FileInputStream(ClientCertPath), keyPassphrase);

					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(ks, keyPassphrase);

					char[] trustPassphrase = RabbitConsumerUtils.rabbitTrustStorePWD.toCharArray();
					KeyStore tks = KeyStore.getInstance("JKS");
					tks.load(new FileInputStream(strTrustStore), trustPassphrase);

					TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
					// Only the trust managers from this store are passed to the TLS context below.
					tmf.init(tks);
					SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
					sslContext.init(null, tmf.getTrustManagers(), null);


					rabbitConnectionFactory.useSslProtocol(sslContext);
				} catch (Exception ex) {
					// Any failure while loading either store falls back to a TLSv1.2 context built
					// from the JVM default trust managers, so startup continues.
					Discovery.logger.error("Unable to load RabbitMQ key/trust store, using default trust store " + ex.getMessage(), ex);
					SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
					sslContext.init(null, null, null);
					rabbitConnectionFactory.useSslProtocol(sslContext);
				}
			} else {
				rabbitConnectionFactory.useSslProtocol("TLSv1.2");
			}

			CachingConnectionFactory factory = new CachingConnectionFactory(rabbitConnectionFactory);

			// The cluster address list is used only when clustering is enabled and
			// IsNodeIPClustered accepts it. Otherwise the flag is reset to 0, and amqpAdmin then
			// declares queues without single-active-consumer.
			if (RabbitConsumerUtils.nIsRabbitMQClustered == 1 &&
					DBConnection.IsNodeIPClustered(RabbitConsumerUtils.rabbitClusterAddr)) {
				factory.setAddresses(RabbitConsumerUtils.rabbitClusterAddr);
			} else {
				RabbitConsumerUtils.nIsRabbitMQClustered = 0;

			}
			// 120000 ms is a two-minute connect timeout; the heartbeat is requested in seconds,
			// here 20.
			factory.setConnectionTimeout(120000);
			factory.setChannelCacheSize(1000);
			factory.setRequestedHeartBeat(20);
			return factory;
		} catch (Exception ex) {
			Discovery.logger.error("Exception in connection factory bean creation of RabbitMQ hence returning null instead of connection obj" + ex.getMessage(), ex);
			return null;
		}
	}

	@Bean
	MessageListenerAdapter listenerAdapter() {
		return new MessageListenerAdapter();
	}

	@Bean
	DynamicBean dynamicBean(DataSource dataSource, ConnectionFactory prefetchTenRabbitListenerContainerFactory)
			throws FileNotFoundException, IOException, NamingException {
		if (bIsMQPluginInstalled) {
			// dataSource() is called on the proxied configuration, so it returns the singleton
			// pool rather than building a second one.
			return new DynamicBean(dataSource(), prefetchTenRabbitListenerContainerFactory, getQueueNames(),
					rabbitListenerInterceptor(), getRabbitTemplate());
		} else {
			return null;
		}
	}

	@Bean
	public RabbitListenerContainerFactory<SimpleMessageListenerContainer>
	prefetchTenRabbitListenerContainerFactory(ConnectionFactory rabbitFactory) throws FileNotFoundException, IOException {
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
		factory.setConnectionFactory(rabbitFactory);
		// Prefetch limits how many unacknowledged messages each consumer holds; the value comes
		// from RabbitConsumerUtils.
		factory.setPrefetchCount(RabbitConsumerUtils.nPreFetchCount);
		Advice[] adviceChain = new Advice[1];
		adviceChain[0] = rabbitListenerInterceptor();
		factory.setAdviceChain(adviceChain);
		return factory;
	}

	@Bean
	public RetryOperationsInterceptor rabbitListenerInterceptor() {

		// Stateless retry replays the listener call in the same thread without redelivery. With a
		// multiplier of 1.0 the wait stays at the initial interval, capped by the maximum: for
		// example 3 attempts and 1000 ms wait twice for 1000 ms. After the last attempt,
		// ErrorMessageRetry receives the message.
		return RetryInterceptorBuilder.stateless()
				.maxAttempts(RabbitConsumerUtils.nRetryAttempt)
				.backOffOptions(RabbitConsumerUtils.nInitialRetryInterval, 1.0, RabbitConsumerUtils.nMaxIntervalBetweenRetries)
				.recoverer(new ErrorMessageRetry(getRabbitTemplate())).build();
	}

	@Bean
	public MessageConverter jsonMessageConverter() {
		return new Jackson2JsonMessageConverter();
	}

	@Bean
	AmqpAdmin amqpAdmin() {
		Map<String, Object> args;
		Map<String, Object> argsError = null;
		Queue queue;
		// connectionFactory() runs before the clustered flag is read below, so the flag already
		// reflects its reset.
		RabbitAdmin admin = new RabbitAdmin(connectionFactory());
		try {
			args = new HashMap<>(2);
			Common common = Common.getInstance();
			// One shared argument map is used for every queue except the error-response one.
			args.put("x-queue-type", "quorum");
			if (RabbitConsumerUtils.nIsRabbitMQClustered == 1) {
				args.put("x-single-active-consumer", true);
			}
			for (String queueName : getQueueNames()) {
				// Only the exact error-response name, ignoring case, matches here; suffixed copies
				// such as "Name_1" take the ordinary arguments.
				if (common.getErrorResponseTopicName() != null && queueName.equalsIgnoreCase(common.getErrorResponseTopicName())) {
					argsError = new HashMap<>(3);
					argsError.put("x-queue-type", "quorum");
					// Days are converted to milliseconds for the TTL; for example, 7 days gives
					// 604800000.
					argsError.put("x-message-ttl", TimeUnit.MILLISECONDS.convert(common.getNumberOfDaysforPurg(), TimeUnit.DAYS));
					argsError.put("x-max-length", common.getMaxMessageSize());
					// The queue is durable, not exclusive and not auto-deleted. A direct exchange
					// of the same name is bound to it with its own name as routing key, so a
					// message sent to exchange X with key X lands on queue X.
					queue = new Queue(queueName, true, false, false, argsError);
					admin.declareQueue(queue);
					admin.declareExchange(new DirectExchange(queueName));
					admin.declareBinding(BindingBuilder.bind(queue).to(new DirectExchange(queueName)).with(queueName));
				} else {
					queue = new Queue(queueName, true, false, false, args);
					admin.declareQueue(queue);
					admin.declareExchange(new DirectExchange(queueName));
					admin.declareBinding(BindingBuilder.bind(queue).to(new DirectExchange(queueName)).with(queueName));
				}
			}
		} catch (Exception ex) {
			// Declarations after a failing one are skipped, but the admin is still returned.
			Discovery.logger.error("Exception in the initialization of RabbitAdmin Bean class ::" + ex.getMessage(), ex);
		}
		return admin;
	}

	@Bean
	public RabbitTemplate getRabbitTemplate() {
		RabbitTemplate template = new RabbitTemplate(connectionFactory());
		// jsonMessageConverter() resolves to the same converter bean, so templates send and read
		// JSON.
		template.setMessageConverter(jsonMessageConverter());
		return template;
	}

	@Bean
	public String[] getQueueNames() {
		List<String> queueList = new ArrayList<>();
		// Any step below that throws fails this bean, so no empty queue name is handed on.
		String[] queueArr = {""};
		try {
			Properties prop = new Properties();
			// For example, installed path "C:\\App/ConsoleManagement" gives "C:\\App", and
			// backslashes then become forward slashes before the fixed relative path is appended.
			String strInstalledPath = DBConnection.installedPath.replace("/ConsoleManagement", "");
			try (FileInputStream in = new FileInputStream(strInstalledPath.replace("\\", "/") + "/WebManagement/standalone" +
					"/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/utils/ServerConfiguration.properties")) {
				prop.load(in);
			}
			// Each *Key property is the number of queues for its topic. A missing key makes
			// parseInt throw.
			int count = Integer.parseInt(prop.getProperty("DiscoveryTopicKey"));
			getQueueList(queueList, count, prop.getProperty("DiscoveryTopic"));

			count = Integer.parseInt(prop.getProperty("InventoryDataTopicKey"));
			getQueueList(queueList, count, prop.getProperty("InventoryDataTopic"));

			count = Integer.parseInt(prop.getProperty("AgentJobStatusTopicKey"));
			getQueueList(queueList, count, prop.getProperty("AgentJobStatusTopicName"));

			count = Integer.parseInt(prop.getProperty("PerformanceDataTopicKey"));
			getQueueList(queueList, count, prop.getProperty("PerformanceDataTopicName"));

			count = Integer.parseInt(prop.getProperty("PatchMgmtDataTopicKey"));
			getQueueList(queueList, count, prop.getProperty("PatchMgmtDataTopicName"));

			count = Integer.parseInt(prop.getProperty("AutomationDataTopicKey"));
			getQueueList(queueList, count, prop.getProperty("AutomationDataTopicName"));

			count = Integer.parseInt(prop.getProperty("GenericAgentTaskStatusTopicKey"));
			getQueueList(queueList, count, prop.getProperty("GenericAgentTaskStatusTopicName"));

			// This count key ends in "Keys", unlike most keys above.
			count = Integer.parseInt(prop.getProperty("PingUpdateTopicNameKeys"));
			getQueueList(queueList, count, prop.getProperty("PingUpdateTopicName"));

			count = Integer.parseInt(prop.getProperty("ErrorResponseTopicKeys"));
			getQueueList(queueList, count, prop.getProperty("ErrorResponseTopicName"));
			count = 0;
			queueArr = new String[queueList.size()];
			// count is reused here as the index while the list is copied into the array in topic
			// order.
			for (String name : queueList) {
				queueArr[count] = name;
				count++;
			}

		} catch (Exception e) {
			Discovery.logger.error("Exception in getting queue names " + e.getMessage());
			throw new IllegalStateException("Exception in getting queue names " + e.getMessage(), e);
		}
		return queueArr;
	}

	/**
	 * Appends names to the given list in place; the returned list is the same object and callers
	 * ignore it. For example, count 3 and "Disc" add "Disc", "Disc_1" and "Disc_2". A count of 0
	 * or less adds nothing.
	 */
	private List<String> getQueueList(List<String> queueList, int count, String queuename) {
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				queueList.add(new StringBuilder().append(queuename).append("_").append(i).toString());
			} else {
				queueList.add(queuename);
			}
		}
		return queueList;
	}

	/**
	 * Builds the same Queue definitions as amqpAdmin, with the same error-queue arguments, but
	 * does not declare them on the broker.
	 */
	@Bean
	public List<Queue> getQueues() {
		Map<String, Object> args = new HashMap<>(2);
		Map<String, Object> argsError = null;
		Common common = Common.getInstance();
		args.put("x-queue-type", "quorum");
		if (RabbitConsumerUtils.nIsRabbitMQClustered == 1) {
			args.put("x-single-active-consumer", true);
		}

		List<Queue> queueList = new ArrayList<>();
		for (String queueName : getQueueNames()) {
			if (common.getErrorResponseTopicName() != null && queueName.equalsIgnoreCase(common.getErrorResponseTopicName())) {
				argsError = new HashMap<>(3);
				argsError.put("x-queue-type", "quorum");
				argsError.put("x-message-ttl", TimeUnit.MILLISECONDS.convert(common.getNumberOfDaysforPurg(), TimeUnit.DAYS));
				argsError.put("x-max-length", common.getMaxMessageSize());
				queueList.add(new Queue(queueName, true, false, false, argsError));
			} else {
				queueList.add(new Queue(queueName, true, false, false, args));
			}
		}
		return queueList;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		ClassPathResource resource = new ClassPathResource("application.properties");
		props = PropertiesLoaderUtils.loadProperties(resource);
	}
}
