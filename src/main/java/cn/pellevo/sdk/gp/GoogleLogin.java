/*
 * Signs a user into Google Play Games and Google+ through a GoogleApiClient and hands the account
 * name and an OAuth token to a GoogleLoginListener. init builds the client and signIn stores the
 * listener and connects. A failed connection either launches a resolution activity, whose result
 * must come back through onActivityResult to reconnect, or reports failure. Once connected, a
 * background task fetches the account and token and reports on the main thread. One shared
 * instance holds the client, the listener and the resolution flag, so a later signIn replaces the
 * listener of an earlier one.
 */
package cn.pellevo.sdk.gp;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class GoogleLogin 
	implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	
	private static GoogleLogin mInstance = null;

    /**
     * Request code for the resolution activity; onActivityResult also accepts the second code
     * below.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    private ConnectionResult mConnectionResult;
    private GoogleLoginListener listener;
    /**
     * Scope string for GoogleAuthUtil.getToken: the "oauth2:" prefix followed by space-separated
     * scopes, here a single one.
     */
    private String scope = "oauth2:" + TextUtils.join(" ", new String[]{"https://www.googleapis.com/auth/plus.login"});
    /**
     * True while a resolution activity is showing. resolveSignInError sets it, and
     * onActivityResult or a failed send clears it; while it is set, a further failure cannot
     * launch a second resolution.
     */
    private boolean mIntentInProgress;

    private Activity context;

    private int gplusErrorCode;

    public GoogleApiClient mGoogleApiClient;

    public static GoogleLogin getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleLogin();
        }
        return mInstance;
    }
    
	public GoogleLogin() {
		
	}
	
	/**
	 * Must run before signIn, which connects the client built here. Calling it again replaces both
	 * the client and the activity used for dialogs and token requests.
	 */
	public void init(Activity activity) {
		this.context = activity;
		this.mGoogleApiClient = buildGoogleApiClient(activity, false);
	}
	
	/**
	 * Only starts the connection; the outcome arrives later through onConnected or
	 * onConnectionFailed, which use the stored listener.
	 */
	public void signIn(GoogleLoginListener listener) {
        this.listener = listener;
        mGoogleApiClient.connect();
    }
	
	private GoogleApiClient buildGoogleApiClient(Activity activity, boolean reauth) {
        // When we build the GoogleApiClient we specify where connected and
        // connection failed callbacks should be returned, which Google APIs our app uses and which OAuth 2.0 scopes our app requests.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        builder.addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API).addScope(Games.SCOPE_GAMES);
        return builder.build();
    }

    /**
     * Signs out only when connected; disconnect runs in either case.
     */
    public void onStop() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                GoogleSDKUtils.d("mGoogleApiClient.isConnected()");
                signOut();
            }

            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Acts only on this class's two request codes, so the host can forward every result here and
     * other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        GoogleSDKUtils.d(String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
        if(requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
        	// If the error resolution was not successful we should not resolve further.
            mIntentInProgress = false;
            GoogleSDKUtils.d("resultCode = " + resultCode);
            // RESULT_OK leads to a reconnect, and a new connection callback follows; any other
            // result ends the attempt with onFailed.
            if (resultCode == Activity.RESULT_OK) {
                if (!mGoogleApiClient.isConnected()) {
                    GoogleSDKUtils.d("Previous resolution completed successfully, try connecting again");
                    mGoogleApiClient.reconnect();
                }
            }else {
            	if(listener != null) {
                	listener.onFailed();
                }
			}
        } 
    }

    /**
     * Caches the failure and tries to resolve it unless a resolution is already showing. For
     * example, a second failure that arrives while the sign-in screen is open is only logged; the
     * reconnect after RESULT_OK produces a fresh callback.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        GoogleSDKUtils.d(String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b", result.getErrorCode(), result.hasResolution()));
        gplusErrorCode = result.getErrorCode();
        if (!mIntentInProgress) {
            GoogleSDKUtils.d("Caching the failure result");
            mConnectionResult = result;
            resolveSignInError();
        }else {
        	GoogleSDKUtils.d("Intent already in progress, ignore the new failure");
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks and may not run on the main thread. So the account name and
     * token are fetched in an AsyncTask and reported from onPostExecute.
     */
    @Override
    public void onConnected(Bundle bundle) {
    	GoogleSDKUtils.d("begin clearDefaultAccount onConnected");

        AsyncTask<String, Void, Boolean> at = new AsyncTask<String, Void, Boolean>() {
        	// Written in the background step and read in onPostExecute on the main thread; they
        	// stay empty if the lookup fails.
        	private String accountName = "", token = "";

            @Override
            protected Boolean doInBackground(String... params) {
            	GoogleSDKUtils.d("onConnected doInBackground mGoogleApiClient.isConnected() = " + mGoogleApiClient.isConnected());
            	Boolean result = false;
                // Any exception from the account lookup or the token request makes the result
                // false.
                try {
                    accountName = Games.getCurrentAccountName(mGoogleApiClient);
                    token = GoogleAuthUtil.getToken(context, new Account(accountName, "com.google"),
                            scope);
                	GoogleSDKUtils.d("accountName = " + accountName);

                	result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

                return result;
            }

            // On success the account and token are passed on. On failure the client is
            // disconnected, so the next signIn starts a fresh connection, and onFailed is
            // reported.
            @Override
            protected void onPostExecute(Boolean state) {

            	if(state) {
            		GoogleSDKUtils.d("loginsuccess onPostExecute");
            		listener.onSuccess(accountName, token);
            	}else {
            		GoogleSDKUtils.d("loginfail onPostExecute");
            		// disConnect Google API Client
					mGoogleApiClient.disconnect();
					if(listener != null) {
						listener.onFailed();
					}
            	}
            }

            @Override
            protected void onCancelled() {
            	super.onCancelled();
            	// disConnect Google API Client
				mGoogleApiClient.disconnect();
				if(listener != null) {
					listener.onFailed();
				}
            }
        };
        
		at.execute("");
    }

    /**
     * Reconnects at once; onConnected then runs again and repeats the token fetch.
     */
    @Override
    public void onConnectionSuspended(int code) {
        GoogleSDKUtils.d("GoogleApiClient onConnectionSuspended code = " + code);
        mGoogleApiClient.connect();
    }

    /**
     * Requires mConnectionResult, which onConnectionFailed sets just before the call. With a
     * resolution, it launches the resolution activity under REQUEST_CODE_SIGN_IN. Without one, it
     * may show a message, then disconnects and reports failure.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            // Start an Activity that tries to resolve the error.
            // The user will be shown a dialog to resolve the issue, or sign in screen.
            try {
                mIntentInProgress = true;
                GoogleSDKUtils.d("Start the resolution intent, flipping the intent-in-progress bit.");
                mConnectionResult.startResolutionForResult(context, REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
                GoogleSDKUtils.d("Error sending the resolution Intent, connect() again.");
            }
        } else {
            // A problem occurred and Google Play services can not resolve it. Display an error message.
            switch (gplusErrorCode) {
                case ConnectionResult.SERVICE_MISSING: {
                	GoogleSDKUtils.showMessage(context, "Error", "GooglePlay service missing", null);
                    break;
                }
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                	GoogleSDKUtils.showMessage(context, "Error", "The installed version of Google Play services is out of date.", null);
                    break;
                }
                case ConnectionResult.SERVICE_DISABLED: {
                	GoogleSDKUtils.showMessage(context, "Error", "The installed version of Google Play services has been disabled on this device.", null);
                    break;
                }
                case ConnectionResult.SERVICE_INVALID: {
                	GoogleSDKUtils.showMessage(context, "Error", "The version of the Google Play services installed on this device is not authentic.", null);
                    break;
                }
            }

            // disConnect Google API Client
            mGoogleApiClient.disconnect();

            // Update the user interface to reflect that the query
            // failed.
            if(listener != null) {
            	listener.onFailed();
            }
        }
    }

    /**
     * Called by onStop and GoogleClient.onClearDefaultAccount. Exceptions during sign-out are
     * printed and swallowed so that callers carry on.
     */
    public void signOut() {
    	try {
    		GoogleSDKUtils.d("signOut:" + mGoogleApiClient);
    		if (mGoogleApiClient != null) {
    			GoogleSDKUtils.d("mGoogleApiClient signOut");
    			Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
