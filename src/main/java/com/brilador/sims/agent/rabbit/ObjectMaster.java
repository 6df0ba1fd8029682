/*
 * Pool factory for RabbitMQ channels: create opens a channel on the connection stored by
 * SetConnection, validateObject accepts only open channels, and destroyObject closes a channel if
 * it is still open.
 */
package com.brilador.sims.agent.rabbit;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

/**
 * Makes the channels of the producers' channel pool (RabbitUtils.channelPoolObj) on the publish
 * connection handed to SetConnection.
 */
public class ObjectMaster extends BasePooledObjectFactory<Channel> {

	private Connection connection;

	/**
	 * Must be called before the pool creates its first channel; until then connection is null and
	 * create throws a NullPointerException.
	 */
	public void SetConnection(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Channel create() throws Exception {
		return connection.createChannel();
	}

	@Override
	public PooledObject<Channel> wrap(Channel channel) {
		return new DefaultPooledObject<Channel>(channel);
	}

	@Override
	public boolean validateObject(PooledObject<Channel> pooled) {
		return pooled.getObject().isOpen();
	}

	@Override
	public void destroyObject(PooledObject<Channel> pooled) throws Exception {
		// A channel that is already closed is discarded without calling close again.
		if (pooled.getObject().isOpen()) {
			pooled.getObject().close();
		}
	}
}
