package com.pririnia.license;

/**
 * The licence of the install, read from the licence file in the folder the caller names (the
 * install path, or its AppData folder on multi-site installs). No licence file ships with the
 * install and this build holds no way to verify one, so every check refuses.
 */
public class License {

	/** Gives the number of agent nodes the licence allows: none. */
	public static int getAgentNodesLicense(String strLicensePath) {
		return 0;
	}
}
