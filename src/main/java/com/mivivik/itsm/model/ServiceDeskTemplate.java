/*
 * A grid row built by TicketPersistOperationsService. The first cells, up to the session's
 * locked-column count and at most three, fill the locked fields in order; all later cells go to
 * ticketList.
 */
package com.mivivik.itsm.model;

import java.util.List;

/** One ticket row of the advanced grid view: its locked (frozen) first columns and the other cells. */
public class ServiceDeskTemplate {

	/**
	 * Empty text, not null, when fewer columns are locked than this one's position.
	 */
	private String lockedColumn1;
	private String lockedColumn2;
	private String lockedColumn3;
	/**
	 * The unlocked cells in query column order; an SQL null arrives as empty text.
	 */
	private List<AdvanceTicketModel> ticketList;

	public String getLockedColumn1() {
		return lockedColumn1;
	}

	public void setLockedColumn1(String lockedColumn1) {
		this.lockedColumn1 = lockedColumn1;
	}

	public String getLockedColumn2() {
		return lockedColumn2;
	}

	public void setLockedColumn2(String lockedColumn2) {
		this.lockedColumn2 = lockedColumn2;
	}

	public String getLockedColumn3() {
		return lockedColumn3;
	}

	public void setLockedColumn3(String lockedColumn3) {
		this.lockedColumn3 = lockedColumn3;
	}

	public List<AdvanceTicketModel> getTicketList() {
		return ticketList;
	}

	public void setTicketList(List<AdvanceTicketModel> ticketList) {
		this.ticketList = ticketList;
	}
}
