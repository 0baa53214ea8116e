/*
 * Callback through which GooglePay reports a payment outcome to the caller.
 */
package com.pellevo.pay.implement;

public interface GooglePayListener 
{
	public void onSuccess(String result);
	public void onCancel(String result);
	public void onFailed(int code);
}
