/*
 * Pairs a PIN with its balance text; the PIN is fixed at construction and the balance is set
 * later.
 */
package com.talrenex.model;

/**
 * A PIN of the account with its balance, which stays null until it has been fetched.
 */
public class MyPins {

	private String pin;
	private String balance;

	public MyPins(String pin) {
		this.pin = pin;
	}

	public String getPin() {
		return pin;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * Callers fill this after fetching; until then getBalance returns null.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
