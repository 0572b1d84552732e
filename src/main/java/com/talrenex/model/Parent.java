/*
 * Wraps a contact name so it can be used as a map or set key; two Parents are equal exactly when
 * their names are equal, null included.
 */
package com.talrenex.model;

/**
 * A contact name heading a group of e-mail addresses; equal names are the same key.
 */
public class Parent {

	private String name;

	public Parent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Parent)) {
			return false;
		}
		String other = ((Parent) o).name;
		return (name == null) ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null name hashes to 0, otherwise to the name's own hash.
		return (name == null) ? 0 : name.hashCode();
	}
}
