package com.pellevo.sdk.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the Play Store broadcasts that purchases were updated.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}
}
