/*
 * Package-private key names for event-log fields: ComputerName, Type, SourceName, Logfile,
 * EventIdentifier, User and Message.
 */
package com.brilador.sims.syslogalert;

class EventJSONFields {
	static final String HOSTNAME = "ComputerName";
	static final String LOGTYPE = "Type";
	static final String SOURCENAME = "SourceName";
	static final String LOGFILE = "Logfile";
	static final String EVENT_ID = "EventIdentifier";
	static final String USER = "User";
	static final String MESSAGE = "Message";
}
