/*
 * Wraps one integer poller ID in a mutable getter-and-setter bean.
 */
package com.brilador.sims.linuxagent;

public class PollerID {
	private int nPollerID ;
	public int getnPollerID() {
		return nPollerID;
	}
	public void setnPollerID(int nPollerID) {
		this.nPollerID = nPollerID;
	}

}
