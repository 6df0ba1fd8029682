package com.brilador.sims.agent.rabbit;

/**
 * The RabbitMQ exchange types the agent declares, by the name the broker knows them.
 */
public enum ExchangeType {
	DIRECT("direct");

	private final String strExchangeName;

	ExchangeType(String strExchangeName) {
		this.strExchangeName = strExchangeName;
	}

	public String getExchangeName() {
		return strExchangeName;
	}
}
