/*
 * Immutable pair of a contact name and a number.
 */
package com.talrenex.model;

/**
 * A contact's name and one of its phone numbers.
 */
public class Contacts {

	private String name;
	private String number;

	public Contacts(String name, String number) {
		// A null name is stored as an empty string, so getName never returns null.
		this.name = (name == null) ? "" : name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
