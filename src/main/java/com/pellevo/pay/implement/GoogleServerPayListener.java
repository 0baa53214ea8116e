/*
 * Receives the outcome of billing server requests for orders and purchase checks.
 */
package com.pellevo.pay.implement;

public interface GoogleServerPayListener {
	public void onSuccess(int code, String content);
	public void onFail(int code, String msg);
}
