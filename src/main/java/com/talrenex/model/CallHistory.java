/*
 * Plain holder for one call log row, filled through its setters; name starts as an empty string
 * rather than null, and the other fields start unset.
 */
package com.talrenex.model;

/**
 * One call log row: contact name ("" when unknown), number, type (1 incoming, 2 outgoing,
 * 3 missed) and date.
 */
public class CallHistory {

	/**
	 * Starts non-null so callers can show the name without a null check when no contact matched.
	 */
	private String name = "";
	private String number;
	private int callType;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getcallType() {
		return callType;
	}

	public void setcallType(int callType) {
		this.callType = callType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
