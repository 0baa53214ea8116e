package com.pellevo.sdk.listener;

/**
 * 支付回调接口 <br>
 * */
public interface SDKPayListener extends BaseListener
{

}
