/*
 * Carries a user name, a password and an email as mutable fields with plain getters and setters.
 * No field is validated, and each stays null until its setter is called.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * The subscription account a patch job signs in with.
 */
public class SubscriptionAccount {
	private String strUsername;
	private String strPassword;
	private String strEmail;

	public String getStrUsername() {
		return strUsername;
	}

	public void setStrUsername(String strUsername) {
		this.strUsername = strUsername;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public String getStrEmail() {
		return strEmail;
	}

	public void setStrEmail(String strEmail) {
		this.strEmail = strEmail;
	}
}
