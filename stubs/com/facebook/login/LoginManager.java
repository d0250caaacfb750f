// Stand-in for the Facebook SDK's login.LoginManager. A plain sign-in: logInWithReadPermissions signs in
// the device's Facebook account (AccountManager, type ACCOUNT_TYPE) with the permissions asked, makes
// it the current AccessToken and reports onSuccess on the main thread; with no such account the login
// is cancelled (onCancel). Test use: add an account of ACCOUNT_TYPE with AccountManager.addAccountExplicitly.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        final Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accounts.length == 0) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(accounts[0].name, permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
        });
    }
}
