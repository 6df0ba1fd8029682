/*
 * Registers one SimpleMessageListenerContainer bean definition per queue name given to the
 * constructor, before the Spring context creates its beans. Every container shares the same
 * connection factory and retry advice. Each is bound to a consumer object chosen by matching
 * substrings of the queue name, and that object's ProcessData method receives the messages. Spring
 * calls postProcessBeanDefinitionRegistry first and postProcessBeanFactory afterwards; only the
 * first does any work.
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

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;

public class DynamicBean implements BeanDefinitionRegistryPostProcessor {

		ConnectionFactory connectionFactory;
		MessageListenerAdapter listenerAdapter;
		String[] queueNames; 
		MethodInterceptor retryAdvice;
	
	public DynamicBean(ConnectionFactory connectionFactory,String [] queueNames,MethodInterceptor retryAdvice) 
	{
		this.connectionFactory=connectionFactory;
		this.queueNames=queueNames;
		this.retryAdvice=retryAdvice;
	}
	
	
	/**
	 * Left empty because all registration happens in postProcessBeanDefinitionRegistry, and
	 * nothing needs changing once the bean definitions are loaded.
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {}

	
	 public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException 
     {
		// This single array, holding the retry interceptor, is handed to every container, so all
		// of them share the same interceptor instance.
		Advice[] adviceChain=new Advice[]{retryAdvice};
		for (String queueName : queueNames) 
		{
			GenericBeanDefinition bd = new GenericBeanDefinition();
			bd.setBeanClass(SimpleMessageListenerContainer.class);
			bd.getPropertyValues().add("connectionFactory", connectionFactory);
			bd.getPropertyValues().add("queueNames", queueName);
			// With AUTO acknowledgement the container acks when the listener returns normally and
			// rejects when it throws. Because defaultRequeueRejected is true, rejected messages go
			// back on the queue; the advice chain wraps each delivery attempt.
			bd.getPropertyValues().add("acknowledgeMode", AcknowledgeMode.AUTO);
			// A queue missing on the broker does not stop the container from starting.
			bd.getPropertyValues().add("missingQueuesFatal", false);
			bd.getPropertyValues().add("defaultRequeueRejected", true);
			bd.getPropertyValues().add("adviceChain", adviceChain);
			
			
			
			// Branches are tested in order and the first substring match wins, so a name
			// containing two of these strings gets the earlier consumer; a name matching none gets
			// no messageListener property. Each container gets its own new consumer instance, and
			// the adapter calls its ProcessData method.
			if(queueName.contains("DiscoveryData"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new DiscoveryConsumer(),"ProcessData"));
			}// job status consumer
			else if(queueName.contains("GenericAgentTaskStatusTopic"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new GenericJobStatusConsumer(),"ProcessData"));
			}
			else if(queueName.contains("InventoryDataTopic"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new InventoryConsumer(),"ProcessData"));
			}
			else if(queueName.contains("AutomationMgmtDataTopicName"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new JobProcessorConsumer(),"ProcessData"));
			}
			else if(queueName.contains("PatchMagmtDataTopic"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new SyroTraConsumer(),"ProcessData"));
			}
			else if(queueName.contains("PerformanceDataTopic"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new PerformanceConsumer(),"ProcessData"));
			}
			
			else if(queueName.contains("PingUpdateTopicName"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new PingUpdateConsumer(),"ProcessData"));
			}
			else if(queueName.contains("JobStatusUpdate"))
			{
			   bd.getPropertyValues().add("messageListener",new MessageListenerAdapter(new StatusUpdateConsumer(),"ProcessData"));
			}
			
			
			// The bean name includes the queue name, so each distinct queue gets its own
			// container; the same queue name given twice yields the same bean name.
			beanDefinitionRegistry.registerBeanDefinition("SimpleMessageListenerContainer"+queueName, bd);
		}
            
      }    
	
	
}
