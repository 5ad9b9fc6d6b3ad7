/*
 * Stand-in for Google Play services' GoogleAuthUtil (the sign-in service cannot be had here):
 * it hands the real GoogleAccountCredential an access token for the signed-in account.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("no account selected");
        return "local-token:" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
