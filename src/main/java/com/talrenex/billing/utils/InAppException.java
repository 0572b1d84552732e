package com.talrenex.billing.utils;

/**
 * Checked exception carrying the InAppResult of a failed billing operation.
 */
public class InAppException extends Exception {

	private static final long serialVersionUID = -4782339736289290212L;
	// result from the failed operation
	InAppResult mResult;

	// constructs an exception from an InAppResult
	public InAppException(InAppResult r) {
		this(r, null);
	}

	// constructs an exception with the given response code and failure message
	public InAppException(int response, String message) {
		this(new InAppResult(response, message));
	}

	// constructs an exception from an InAppResult and an underlying exception
	public InAppException(InAppResult r, Exception cause) {
		// The result's message becomes the exception message, so r must not be null.
		super(r.getMessage(), cause);
		mResult = r;
	}

	// constructs an exception with the given response code, failure message,
	// and underlying exception
	public InAppException(int response, String message, Exception cause) {
		this(new InAppResult(response, message), cause);
	}

	// returns the result from the failed operation
	public InAppResult getResult() {
		return mResult;
	}
}
