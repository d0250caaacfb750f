/*
 * Checks the one-shot NutsConstant.isFacebookBind flag on creation to choose between running the
 * bind and showing the invite fragment. Its own CallbackManager takes every activity result.
 */
package com.weltario.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.fragment.NutsFacebookFragment;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.ResourceHelper;

/**
 * Hosts the Facebook invite-bonus screen (NutsFacebookFragment). Opened by NutsGameSDK.faceBookBind
 * (NutsConstant.isFacebookBind), it binds a Facebook login to the logged-in account instead
 * (accountBindThird), shows the server's answer and closes.
 */
public class NutsFacebookActivity extends FragmentActivity {
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "nuts_activity_facebook", "layout"));
        if (NutsConstant.isFacebookBind) {
            // Reset before binding, so the next open shows the invite screen unless the flag is
            // set again.
            NutsConstant.isFacebookBind = false;
            bindFacebook();
        } else if (savedInstanceState == null) {
            // Runs only on first creation; after a recreation the fragment manager restores the
            // fragment itself.
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceHelper.getResourceId(this, "nuts_facebook_container", "id"), NutsFacebookFragment.newInstance()).commit();
        }
    }

    private void bindFacebook() {
        UserConfig user = ConfigCache.getInstance().query(UserConfig.class).get("1");
        // Without a stored user or ticket there is no account to bind to, so the screen just
        // closes.
        if (user == null || user.getTicket() == null) {
            finish();
            return;
        }
        // Passes finish as the callback, so the activity closes when NutsUserFragment calls it
        // back.
        NutsUserFragment.bindFacebook(this, callbackManager, this::finish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login returns through the activity result; without this forward,
        // callbackManager would never receive the outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NutsConstant.isNUtsBindFacebook = false;
    }
}
