/*
 * Package-private constants naming seven trap fields, each constant's value spelling the field it
 * names.
 */
package com.brilador.sims.syslogalert;

class TrapsJSONFields {
	/**
	 * Keys for Json parsing
	 */
	static final String ENTERPRISEID = "EnterpriseID";
	static final String IPADDRESS = "IPAddress";
	static final String GENERICTRAP = "GenericTrap";
	static final String SPECIFICTRAP = "SpecificTrap";
	static final String OIDVALUE = "OIDValue";
	static final String PDUTYPE = "PDUType";
	static final String DESCRIPTION = "Description";
}
