/*
 * A callback pair through which SDK operations report a result code and text.
 */
package com.pellevo.sdk.listener;

public interface BaseListener
{
    /**
     * 成功回调 <br>
     **/
    void onSuccess(final int resultCode, final String data);

    /**
     * 失败回调 <br>
     */
    void onFail(final int resultCode, final String resultInfo);
}
