/*
 * Pairs a response code with a message; isSuccess tests only for code 0, so every negative helper
 * code and every non-zero Google Play code counts as a failure.
 */
package com.talrenex.billing.utils;

/**
 * Result of an in-app billing operation: a response code (0 = OK, Google Play's codes, or the
 * helper's own negative codes) and a message.
 */
public class InAppResult {
	int mResponse;
	String mMessage;

	public InAppResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "InAppResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
