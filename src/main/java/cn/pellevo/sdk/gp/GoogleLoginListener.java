/*
 * Receives the sign-in outcome: account name and token, or failure.
 */
package cn.pellevo.sdk.gp;

public interface GoogleLoginListener {
	
	/**
	 * 授权成功
	 */
	public void onSuccess(String account, String token);
	
	/**
	 * 授权失败
	 */
	public void onFailed();
}
