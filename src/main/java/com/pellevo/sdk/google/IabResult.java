package com.pellevo.sdk.google;

/**
 * Outcome of an IabHelper operation: 0 is success, positive codes come from the billing service,
 * negative ones from the helper itself (see IabHelper).
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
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
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
