package com.pellevo.sdk.listener;

/**
 *  退出功能回调监听 <br>
 * */
public interface SDKLogoutListener extends BaseListener
{

}
