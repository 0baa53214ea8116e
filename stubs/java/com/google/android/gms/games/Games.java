// Stand-in for Google Play Games' Games entry point: API/scope tokens, current account, sign-out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static String getCurrentAccountName(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return client.getAccount().name;
    }

    /**
     * Only disconnects the client here; Play Games' signOut returns a PendingResult for the
     * sign-out request.
     */
    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
