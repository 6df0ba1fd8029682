package com.brilador.sims.GenPoller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The MySQL error codes the poller explains when its credentials fail. */
class GenericPollerTest {

	@Test
	void accessDeniedCodesAreToldApart() {
		assertEquals("Authentication Failure", GenericPoller.getErrorDesc(1045));
		assertEquals("Access denied for user to database", GenericPoller.getErrorDesc(1044));
		assertEquals("client Side error. ERROR_NUMBER = 2003", GenericPoller.getErrorDesc(2003));
	}
}
