// Stand-in for Google Play services' GoogleApiClient: connect() succeeds when AccountManager holds a
// "com.google" account; results are posted to the main looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Ignores the api, so build() accepts a builder without any, where Play services' build()
         * throws IllegalArgumentException.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Account account;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
    }

    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            // isConnected() turns true here at once, before onConnected runs on the main looper;
            // Play services reports connected only when the connection completes.
            account = accounts[0];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                }
            });
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The signed-in account while connected, else null (read by the Games stand-in). */
    public Account getAccount() {
        return account;
    }
}
