// Stand-in for Google Play in-app billing's result; not Google's code.
package com.billing;

public class BillingResult {

	private final boolean success;
	private final String message;

	BillingResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return message;
	}
}
