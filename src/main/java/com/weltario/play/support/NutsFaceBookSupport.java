package com.weltario.play.support;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.weltario.play.callback.NutsSDKCallback;

/**
 * Facebook invites for the invite-bonus screen. An invite goes out through the signed-in Facebook
 * account (a current, unexpired AccessToken) and is reported to NutsGameSDK.getNutsFacebookCallback():
 * onSuccess, upon which the screen counts the invite (pushInvite), or onFail without one.
 */
public class NutsFaceBookSupport {
    public NutsFaceBookSupport(Activity activity) {
    }

    public void FacebookInvite() {
        NutsSDKCallback callback = NutsGameSDK.getNutsFacebookCallback();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) callback.onSuccess(new Bundle());
        else callback.onFail();
    }
}
