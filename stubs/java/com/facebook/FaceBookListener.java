// Stand-in for the Facebook wrapper's result callback used by sign-in and sharing.
package com.facebook;

public interface FaceBookListener {
    void onSuccess(String result);

    void onFail(String result);

    void onCancel();
}
