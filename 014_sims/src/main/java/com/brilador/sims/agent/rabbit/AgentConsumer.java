/*
 * Consumes messages from one RabbitMQ queue named by the topic and hands each one to a subclass's
 * ProcessData, together with a MySQL connection that is reused across deliveries. PollData runs
 * forever. It opens a channel, registers a consumer, then waits in one-minute sleeps until a
 * broker cancel notification clears bCancel. After that, the finally block closes the channel, and
 * the loop waits five seconds and connects again. When processing succeeds the delivery is acked;
 * when it fails the delivery is nacked for redelivery.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

public abstract class AgentConsumer {

	private String TopicName="";
	private String strGroupName="";
	private int m_nPollPeriod=0;
	
	protected Properties props = null;
	private Channel channel = null;
	private Connection connMySQL = null;
    /**
     * Set true once consuming starts and cleared only by handleCancel, which runs on the delivery
     * thread and releases PollData from its wait loop.
     */
    boolean bCancel=false;
    
	public boolean isbCancel() {
		return bCancel;
	}

	public void setbCancel(boolean bCancel) {
		this.bCancel = bCancel;
	}

	public AgentConsumer(String strGroupName, String TopicName, int PollPeriod) throws IOException 
	{
		this.TopicName=TopicName;
		this.strGroupName=strGroupName;
		m_nPollPeriod = PollPeriod;
	}
	
	public  void PollData() 
	{
		 
		com.rabbitmq.client.Connection Rabbitconn = null;
		
		while(true)
		{
			try
			{	
				 // A null connection goes straight to the five-second sleep at the bottom of the
				 // loop, so connecting is retried until it works.
				 Rabbitconn =RabbitConsumerUtils.getConnection(1);
				 if(Rabbitconn!=null)
				 {
					
				    channel = Rabbitconn.createChannel();
					// At most ten unacknowledged deliveries are pushed to this consumer at a time.
					channel.basicQos(10);
					Consumer consumer = new DefaultConsumer(channel) {
					  @Override
					  public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
					      throws IOException {
						  
						String message = new String(body, "UTF-8");
						 try
						 {
							  // Every delivery on this consumer shares one database connection,
							  // which is replaced only when it is missing, closed or fails
							  // validation; if reconnecting throws, the error is logged and
							  // processing goes on with whatever connMySQL holds.
							  if(connMySQL==null || connMySQL.isClosed() || !DBConnection.isValidConnection(connMySQL) )
					            {	 
								  DBConnection.closeConnection(connMySQL);
				                  connMySQL = new DBConnection().getConnection("ims");
					            } 
					        }
					        catch(Exception ex)
					        {
					             Discovery.logger.error("Exception caught during the connection"+ex.getMessage(), ex);
					        }
						 
						  // Except for install types 3, 4 and 5, a site tag is appended, e.g. with
						  // nSiteID 7 the message gains $$SAPP$$7$$SAPP$$ims; the contains check
						  // skips messages that already carry the tag.
						  if(DBConnection.m_nInstallType!=3 && DBConnection.m_nInstallType!=4 && DBConnection.m_nInstallType!=5 && !message.contains("$$SAPP$$"+DBConnection.nSiteID+"$$SAPP$$"+"ims"))
						  {
							  message += "$$SAPP$$"+DBConnection.nSiteID+"$$SAPP$$"+"ims";  
						  }
						  
						  if (ProcessData(message,connMySQL,1,1)) 
						  {
						    // The multiple flag is true, so this also acknowledges every earlier
						    // unacknowledged delivery on the channel.
						    channel.basicAck(envelope.getDeliveryTag(),true);
						    Discovery.logger.debug(envelope.getRoutingKey()+" - Processing completed and Acknowledged for Message: "+ message);
						  } 
						  else
						  {
							  Discovery.logger.error(envelope.getRoutingKey()+" - Sending Nack for Message:"+ message);
							  // Requeue is true, so the message goes back on the queue; the
							  // five-second sleep below runs on the delivery thread and holds up
							  // the next delivery.
							  channel.basicNack(envelope.getDeliveryTag(),false,true);
							 
							  try
							  {
								   Thread.sleep(5000);
							  }
							  catch(Exception ex)
							  {
								  Discovery.logger.error("Exception in Basic Nack Sleep"+ex.getMessage(), ex);
							  }
						  }
						  
					 }
					  
					@Override
					public void handleCancel(String consumerTag) throws IOException {
						
						// On a broker cancel, calls createExchangeAndQueue with the topic name for
						// all three arguments, then clears the flag so PollData leaves its wait
						// and reconnects.
						DirectExchange.createExchangeAndQueue( TopicName,TopicName, TopicName);
						Discovery.logger.error("Handling the Cancel Notification"+consumerTag);
						setbCancel(false);
					}
					  
					  
					};
					setbCancel(true);
					// autoAck is false, so each message stays unacknowledged until handleDelivery
					// acks or nacks it.
					channel.basicConsume(TopicName, false, consumer);
					
					while(isbCancel())
					{
						Thread.sleep(60*1000);
					}
					setbCancel(true);
					
				 }
			}
			catch(Exception e)
			{
				Discovery.logger.error("Exception during the Poll Data "+e.getMessage(), e);
			}
			finally
			{
			     // Closing and nulling the channel here means the next pass starts with a new
			     // channel, whether this one ended by cancel or by an exception.
			     try
			     {
				     if(channel!=null)
				     {
				    	 channel.close();
				    	 channel = null;
				     } 
			   }
			   catch (Exception e)
			   {
				   Discovery.logger.error("Exception during the Poll Data Connetion close "+e.getMessage(), e);
			   }
			}
			
			 try
			 {
				  Thread.sleep(5000);
			 }
			 catch(Exception ex)
			 {
				  Discovery.logger.error("AgentConsumer: Exception during sleep:"+ex.getMessage(),ex);
			  }
			
		}
		
	}

	/**
	 * Subclasses handle one message here: true makes PollData ack it, false nacks and requeues it.
	 * PollData always passes 1 for logid and nAckMode.
	 */
	public abstract boolean ProcessData(String Message, java.sql.Connection conn, long logid, int nAckMode);
	
}
