package com.pellevo.sdk.listener;

/**
 *  登录监听 <br>
 * */
public interface SDKLoginListener extends BaseListener
{

}
