/*
 * Works out a producer's topic name once, in the constructor, by adding a routing suffix to the
 * base topic. The suffix spreads messages over several topics. SendData returns a null response.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Connection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.IOException;
import java.util.Random;

public class AgentProducer 
{

	private String TopicName ="";
	private static Random objRandom = new Random();

	public AgentProducer (String strTopic,int nRoutingKey , int nSystemID) throws IOException 
	{
		TopicName = decideTopic(strTopic,nRoutingKey,nSystemID);
	}

	public AgentProducerResponeData SendData(String StrData,int nSystemID, String strGUID)
	{
		AgentProducerResponeData objResponse = null;
		Connection conn = null; 
		return objResponse;
	}

	// Appends a routing suffix to the topic, derived from the system ID or chosen at random when there is none.
	private String decideTopic(String strTopic,int nRoutingKey , int nSystemID)
	{
		String strTopicSuffix = "";
		try
		{
			int nRoutingKeyLocal = 0;
			// A zero or negative system ID has no fixed route, so a random key from 0 to
			// nRoutingKey-1 is picked.
			if (nSystemID <= 0)
			{
				nRoutingKeyLocal = objRandom.nextInt(nRoutingKey);
			}
			else
			{
				// This keeps one system on one topic: with nRoutingKey 4, system 10 gives 10 % 4 =
				// 2, so its topic is "<topic>_2".
				nRoutingKeyLocal =  nSystemID % nRoutingKey;
			}
			
			// Key 0 adds no suffix, so system 8 with nRoutingKey 4 goes to the bare topic name.
			if (nRoutingKeyLocal > 0 )
			{
				strTopicSuffix = "_"+nRoutingKeyLocal;
			}
		}
		catch(Exception e)
		{
			Discovery.logger.error("Exception in decideTopic:"+e.getMessage(),e);
			// If nRoutingKey is 0 or negative, nextInt throws IllegalArgumentException or % throws
			// ArithmeticException. Either way the topic ends with a lone "_".
			strTopicSuffix = "_";
		}
		return strTopic + strTopicSuffix;
	}

}
