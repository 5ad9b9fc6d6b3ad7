/* Stand-in for Google Sign-In's account (the sign-in service cannot be had here). */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final Account account;
    final Set<Scope> scopes;

    GoogleSignInAccount(String email, Set<Scope> scopes) {
        this.account = new Account(email, "com.google");
        this.scopes = scopes;
    }

    public Account getAccount() {
        return account;
    }
}
