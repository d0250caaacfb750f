/*
 * Reports a Google account to the caller without starting a sign-in flow: it reads the account
 * already signed in on the device and posts the result to the main thread.
 */
package com.weltario.play.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Google sign-in for the login screen: reports the signed-in Google account on the main thread. */
public class GoogleAuth {
    public interface GoogleCallback {
        void onFailure();

        /**
         * id, name and email come straight from the account and may be null where Google does not
         * provide them.
         */
        void onSuccess(String id, String name, String email);
    }

    private final Activity activity;

    public GoogleAuth(Activity activity) {
        this.activity = activity;
    }

    public void signIn(final GoogleCallback callback) {
        // Only looks up the last signed-in account; when none exists, onFailure is the result.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Posted even when called on the main thread, so the callback always runs after signIn has
        // returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) callback.onFailure();
            else callback.onSuccess(account.getId(), account.getDisplayName(), account.getEmail());
        });
    }
}
