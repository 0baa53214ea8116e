/*
 * Makes the two server calls around a Google Play purchase as xUtils HTTP POSTs and reports each
 * outcome to a GoogleServerPayListener. sdkPrePay asks the server for an order id before the
 * purchase, and sdkGoogleConsume sends the purchase's signed data afterward. Both read their URL
 * from properties through GoogleConstantUtils and add an MD5 key built from some of the fields.
 * Results arrive through the request callback, so each method returns before its listener is
 * called.
 */
package com.pellevo.pay.implement;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellevo.sdk.utils.MD5;
import com.pellevo.sdk.utils.SDKConstant;

import org.json.JSONObject;
import org.xutils.guanghu.common.Callback;
import org.xutils.guanghu.http.RequestParams;
import org.xutils.guanghu.x;

public class SDKHttpRequest
{
    /**
     * All values are sent as form body fields; the listener receives the order id on success and
     * PAY_FAIL otherwise.
     */
    public static void sdkPrePay(final Activity activity, String passportName, String gameId,
        String gateWayId, final String productCode, String code, String chargeMoney,
        String chargeAmount, final GoogleServerPayListener listener)
    {
        try
        {
            RequestParams requestParams = new RequestParams(
                GoogleConstantUtils.getProperties(activity, "google_pre_pay_url"));
            requestParams.addBodyParameter("passportName", passportName);
            requestParams.addBodyParameter("gameId", gameId);
            requestParams.addBodyParameter("gatewayId", gateWayId);
            requestParams.addBodyParameter("chargeMoney", chargeMoney);
            requestParams.addBodyParameter("chargeAmount", chargeAmount);
            // The channel id is fixed at "1", and the same "1" is appended when the key is built,
            // so the two must change together.
            requestParams.addBodyParameter("channelId", "1");
            requestParams.addBodyParameter("productId", productCode);
            requestParams.addBodyParameter("code", code);
            // The key is MD5 of the plain concatenation, e.g. passportName "a", gameId "7",
            // gateWayId "3" give MD5("a731").
            requestParams.addBodyParameter("key", MD5.getMD5(passportName + gameId + gateWayId + "1"));// key=MD5（passportName+gameId+gateWayId+channelId）
            x.http().post(requestParams, new Callback.CommonCallback<String>()
            {
                @Override
                public void onCancelled(CancelledException cex)
                {
                    // A cancelled request is reported as a failure with empty text.
                    listener.onFail(SDKConstant.PAY_FAIL, "");
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback)
                {
                    GoogleConstantUtils.SDKLog("onFailure:" + throwable);
                    // The error text passed on is the throwable's toString().
                    listener.onFail(SDKConstant.PAY_FAIL, throwable + "");
                }

                @Override
                public void onFinished()
                {
                    GoogleConstantUtils.SDKLog("http onFinished");
                }

                @Override
                public void onSuccess(String responseInfo)
                {
                    try
                    {
                        GoogleConstantUtils.SDKLog("responseInfo sdkGetHistoryAccount:" + responseInfo);
                        // An empty body counts as failure: the listener is told first, then a
                        // toast is shown.
                        if (TextUtils.isEmpty(responseInfo))
                        {
                            listener.onFail(SDKConstant.PAY_FAIL, "");
                            Toast.makeText(activity, activity.getString(GoogleConstantUtils.getResourceId(activity, "sdk_google_pay_getorderid_fail", "string")), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            String orderId = jsonObject.optString("orderId");
                            String result = jsonObject.optString("result");
                            // Only a result of exactly "1" counts as success; a missing result
                            // field gives "" from optString and so fails.
                            if (result.equals("1"))
                            {
                                listener.onSuccess(SDKConstant.PAY_SUCCESS, orderId);
                            }
                            else
                            {

                                // The toast text is looked up by appending the result to the
                                // resource name, e.g. result "2" needs
                                // sdk_google_pay_getorderid_fail2; if that string does not exist,
                                // getString throws before the next line and the catch below
                                // reports the failure instead.
                                Toast.makeText(activity, activity.getString(GoogleConstantUtils.getResourceId(activity, "sdk_google_pay_getorderid_fail" + result, "string")), Toast.LENGTH_SHORT).show();
                                listener.onFail(SDKConstant.PAY_FAIL, "");
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Malformed JSON or a failed resource lookup ends here with PAY_FAIL.
                        listener.onFail(SDKConstant.PAY_FAIL, "");
                    }
                }

            });

        }
        catch (Exception e)
        {
            // An exception while building or sending the request is only printed, and the listener
            // is not called.
            e.printStackTrace();
        }
    }

    /**
     * payLoad is sent as the charge id, and it alone forms the MD5 key.
     */
    public static void sdkGoogleConsume(final Activity activity, String payLoad, String signatureData, String signature, final GoogleServerPayListener listener)
    {

        try
        {
            RequestParams requestParams = new RequestParams(GoogleConstantUtils.getProperties(activity, "google_callback_url"));
            requestParams.addBodyParameter("chargeId", payLoad);
            // The field names are sent exactly as written here, so the server must use the same
            // spelling.
            requestParams.addBodyParameter("signtureData", signatureData);
            requestParams.addBodyParameter("signture", signature);
            requestParams.addBodyParameter("key", MD5.getMD5(payLoad));
            GoogleConstantUtils.SDKLog("sdkGoogleConsume payLoad:" + payLoad);
            GoogleConstantUtils.SDKLog("sdkGoogleConsume signtrueData:" + signatureData);
            GoogleConstantUtils.SDKLog("sdkGoogleConsume signtrue:" + signature);
            x.http().post(requestParams, new Callback.CommonCallback<String>()
            {

                // A cancelled consume request calls neither listener method.
                @Override
                public void onCancelled(CancelledException cex)
                {
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback)
                {
                    GoogleConstantUtils.SDKLog("onFailure:" + throwable);
                    listener.onFail(SDKConstant.PAY_FAIL, throwable + "");
                }

                @Override
                public void onFinished()
                {
                    GoogleConstantUtils.SDKLog("http onFinished");
                }

                @Override
                public void onSuccess(String responseInfo)
                {
                    GoogleConstantUtils.SDKLog("google consume responseInfo:" + responseInfo);
                    // Any successful HTTP response counts as success; the body is passed on
                    // without being parsed or checked.
                    listener.onSuccess(SDKConstant.PAY_SUCCESS, responseInfo);
                }

            });

        }
        catch (Exception e)
        {
            // As in sdkPrePay, a failure here is printed and the listener is not called.
            e.printStackTrace();
        }

    }
}
