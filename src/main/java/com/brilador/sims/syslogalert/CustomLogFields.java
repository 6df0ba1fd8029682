/*
 * Package-private string constants naming the Title, Application, LogMonID, Message, SearchString
 * and IPAddress fields.
 */
package com.brilador.sims.syslogalert;

class CustomLogFields {
	static final String TITLE = "Title";
	static final String APPLICATION = "Application";
	static final String LOGMONID = "LogMonID";
	static final String MESSAGE = "Message";
	static final String SEARCHSTRING = "SearchString";
	static final String IPADDRESS = "IPAddress";
}
