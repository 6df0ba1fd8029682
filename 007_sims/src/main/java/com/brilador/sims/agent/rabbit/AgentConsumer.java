/*
 * Keeps the settings of a queue consumer: a group name, a topic name and a poll period set once by
 * the constructor, plus a cancel flag with its accessors. Subclasses decide how each message is
 * handled through ProcessData.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

public abstract class AgentConsumer
{
	private String TopicName="";

	private  String strGroupName="";

	private  int m_nPollPeriod = 0;
	protected Properties props = null;       
	private Channel channel = null; 
	private Connection connMySQL = null;
        boolean bCancel = false;

	public boolean isbCancel() {
        return bCancel;
    }

    public void setbCancel(boolean bCancel) {
        this.bCancel = bCancel;
    }

	public AgentConsumer( String strGroupName,String TopicName,int  PollPeriod) throws IOException
	{
		this.TopicName = TopicName;
		this.strGroupName=strGroupName;
		this.m_nPollPeriod = PollPeriod;
	}

	public void PollData()
	{

	}

	/**
	 * Each subclass handles one message string with a database connection, the poll time and a
	 * system or member ID, and returns a success flag.
	 */
	public abstract boolean ProcessData(String strData,Connection conn,long  lPollTime, int nSystemorMemberID);

}
