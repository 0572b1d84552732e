/*
 * Immutable value pairing a contact name with one e-mail address. equals and hashCode both accept
 * null fields and agree with each other.
 */
package com.talrenex.model;

/**
 * One e-mail address of a named contact; the same name and address are the same entry.
 */
public class Child {

	private String name;
	private String email;

	public Child(String name, String email) {
		this.name = name;
		this.email = email;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Child)) {
			return false;
		}
		Child other = (Child) o;
		return same(name, other.name) && same(email, other.email);
	}

	@Override
	public int hashCode() {
		// Combines the two hashes as 31 * hash(name) + hash(email); two null fields give 0.
		return 31 * (name == null ? 0 : name.hashCode()) + (email == null ? 0 : email.hashCode());
	}

	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}
}
