/*
 * Registers one Spring AMQP listener container per configured queue name, while bean definitions
 * are still being collected. For each name, postProcessBeanDefinitionRegistry builds a
 * SimpleMessageListenerContainer definition. Each one shares the constructor-supplied connection
 * factory, retry advice and prefetch count. The consumer class is chosen by the first substring
 * that the queue name contains. Each consumer receives the shared RabbitTemplate and is invoked
 * through its ProcessData method. Names that match no substring get no container.
 */
package com.brilador.sims.agent.rabbit;

import com.brilador.sims.agent.consumerengine.DiscoveryConsumer;
import com.brilador.sims.agent.consumerengine.GenericJobStatusConsumer;
import com.brilador.sims.agent.consumerengine.InventoryConsumer;
import com.brilador.sims.agent.consumerengine.JobProcessorConsumer;
import com.brilador.sims.agent.consumerengine.SyroTraConsumer;
import com.brilador.sims.agent.consumerengine.PerformanceConsumer;
import com.brilador.sims.agent.consumerengine.PingUpdateConsumer;
import com.brilador.sims.agent.consumerengine.StatusUpdateConsumer;

import javax.sql.DataSource;

import org.aopalliance.aop.Advice;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.retry.interceptor.RetryOperationsInterceptor;

public class DynamicBean implements BeanDefinitionRegistryPostProcessor {

    DataSource dataSource;
    ConnectionFactory connectionFactory;
    MessageListenerAdapter listenerAdapter;
    String[] queueNames;
    RetryOperationsInterceptor retryAdvice;
    RabbitTemplate template;

    /**
     * Every container registered below reuses these collaborators. A null queueNames array makes
     * the registration loop throw a NullPointerException.
     */
    public DynamicBean(DataSource dataSource, ConnectionFactory connectionFactory, String[] queueNames, RetryOperationsInterceptor retryAdvice, RabbitTemplate template) {
        this.dataSource = dataSource;
        this.connectionFactory = connectionFactory;
        this.queueNames = queueNames;
        this.retryAdvice = retryAdvice;
        this.template = template;
    }

    /**
     * Left empty because all work happens in the registry callback.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

        // One advice array is shared by every container, so all queues retry through the same
        // interceptor.
        Advice[] adviceChain = {retryAdvice};
        for (String queueName : queueNames) {
            GenericBeanDefinition bd = new GenericBeanDefinition();

            bd.setBeanClass(SimpleMessageListenerContainer.class);
            bd.getPropertyValues().add("connectionFactory", connectionFactory);
            bd.getPropertyValues().add("queueNames", queueName);
            // In AUTO mode the container acknowledges a message once the listener returns.
            // Together with defaultRequeueRejected, a rejected message goes back on the queue
            // instead of being discarded.
            bd.getPropertyValues().add("acknowledgeMode", AcknowledgeMode.AUTO);
            // A queue that is missing on the broker does not stop its container from starting.
            bd.getPropertyValues().add("missingQueuesFatal", false);
            bd.getPropertyValues().add("defaultRequeueRejected", true);            
            // The value is read when the definition is built, so the static field must already
            // hold its final value. Later changes do not reach containers that are already
            // registered.
            bd.getPropertyValues().add("prefetchCount", RabbitConsumerUtils.nPreFetchCount);
            bd.getPropertyValues().add("adviceChain", adviceChain);

            // Order matters because the first match wins. A name such as "DiscoveryJobStatus" gets
            // DiscoveryConsumer, never StatusUpdateConsumer.
            if (queueName.contains("Discovery")){
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new DiscoveryConsumer(template), "ProcessData"));
            } else if( queueName.contains("TaskAgent")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new GenericJobStatusConsumer(template), "ProcessData"));
            } else if( queueName.contains("Inventory")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new InventoryConsumer(template), "ProcessData"));
            } else if( queueName.contains("Automation")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new JobProcessorConsumer(template), "ProcessData"));
            } else if( queueName.contains("SyroTra")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new SyroTraConsumer(template), "ProcessData"));
            } else if( queueName.contains("Performance")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new PerformanceConsumer(template), "ProcessData"));
            } else if( queueName.contains("PingUpdate")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new PingUpdateConsumer(template), "ProcessData"));
            } else if( queueName.contains("JobStatus")) {
                bd.getPropertyValues().add("messageListener", new CustomMessageListenerAdapter(new StatusUpdateConsumer(template), "ProcessData"));
            } else {
                // Skips registration, so unmatched queues are not consumed.
                continue;
            }
            // The bean name for queue "InventoryQ" becomes
            // "SimpleMessageListenerContainerInventoryQ". A repeated queue name therefore
            // registers the same bean name twice.
            registry.registerBeanDefinition("SimpleMessageListenerContainer" + queueName,
                    bd);
        }
    }
}
