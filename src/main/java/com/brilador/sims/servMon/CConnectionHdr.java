package com.brilador.sims.servMon;

/**
 * This is a class that contains members from HTTP response header
 */

class CConnectionHdr {

	int status;				// HTTP Status...OK, Page Not Found Etc
    String connection;		// Connection State
    String contentType;		// Content Type
    String transEnc;		// Transfer Encoding
    int contentLen;			// Length of body
    String location;		// Redirected location

	/**
	 * Strings start empty and numbers at zero, so no field is null before a header is parsed.
	 */
	CConnectionHdr() {
		connection = "";
		contentType = "";
		transEnc = "";
		location = "";
		status = 0;	
		contentLen = 0;
	}
}
