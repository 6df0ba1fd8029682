/*
 * Package-private key names for syslog severity, facility, host and message.
 */
package com.brilador.sims.syslogalert;

class SysJSONFields {
	static final String SEVERITY = "severity_label";
	static final String FACILITY = "facility_label";
	static final String HOSTNAME = "host";
	static final String MESSAGE = "message";
}
