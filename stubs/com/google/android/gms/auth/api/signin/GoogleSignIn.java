// Stand-in for Google Sign-In's GoogleSignIn, reduced to getLastSignedInAccount (real name): the
// signed-in account is the device's Google account (AccountManager, type ACCOUNT_TYPE), null when
// there is none. Test use: add an account of ACCOUNT_TYPE with AccountManager.addAccountExplicitly.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleSignIn {
    public static final String ACCOUNT_TYPE = "com.google";

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : new GoogleSignInAccount(accounts[0].name);
    }
}
