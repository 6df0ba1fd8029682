package com.brilador.sims.agent.utils;

/**
 * Thrown when a policy is asked for a site that is not valid.
 */
public class InvalidSiteIDException extends Exception {
	private static final long serialVersionUID = 1L;
}
