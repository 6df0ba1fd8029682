package com.mivivik.itsm.model;

/** One cell of a ticket row of the advanced grid view. */
public class AdvanceTicketModel {

	private String colValue;

	public AdvanceTicketModel() {
	}

	public AdvanceTicketModel(String colValue) {
		this.colValue = colValue;
	}

	public String getColValue() {
		return colValue;
	}
}
