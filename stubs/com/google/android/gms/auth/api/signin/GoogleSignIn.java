/*
 * Stand-in for Google Sign-In (the sign-in service cannot be had here). The account chosen in the
 * sign-in intent's result is remembered in the app's preferences with the scopes that the
 * sign-in request asked for.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    /** The scopes of the last sign-in request, granted to the account that its result names. */
    static ArrayList<String> requestedScopes = new ArrayList<>();
    private static final String PREFS = "google_sign_in";
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) return null;
        Set<Scope> scopes = new HashSet<>();
        for (String scope : prefs.getStringSet("scopes", new HashSet<>())) scopes.add(new Scope(scope));
        return new GoogleSignInAccount(email, scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.scopes.containsAll(Arrays.asList(scopes));
    }

    /**
     * Unlike Google Sign-In, this stub takes the account only from the intent's
     * AccountManager.KEY_ACCOUNT_NAME extra and grants it the scopes of the last getSignInIntent
     * call. It relies on getClient having run first to set appContext.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        Set<String> names = new HashSet<>(requestedScopes);
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("email", email).putStringSet("scopes", names).apply();
        return Tasks.forResult(getLastSignedInAccount(appContext));
    }

    static ArrayList<String> scopeNames(Set<Scope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (Scope scope : scopes) names.add(scope.getScopeUri());
        return names;
    }
}
