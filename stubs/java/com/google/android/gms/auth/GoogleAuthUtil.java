// Stand-in for Google Play services' GoogleAuthUtil: reads the token AccountManager holds for the
// account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;

public final class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope) throws AuthenticatorException {
        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            throw new AuthenticatorException("no token for " + account.name + " / " + scope);
        }
        return token;
    }
}
