package com.weltario.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.fragment.NutsBindNutsFragment;
import com.weltario.play.fragment.NutsLoginFragment;
import com.weltario.play.fragment.NutsLoginFragment_En;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.utils.AccountListHelper;

/** Hosts the login, register, bind and user-center screens under one header (logo, close, back, message). */
public class NutsLoginActivity extends FragmentActivity {

    /** The Facebook callback manager of the screens in this activity; activity results go to it. */
    public static CallbackManager callbackManager;
    private boolean setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "nuts_activity_login", "layout"));
        callbackManager = CallbackManager.Factory.create();
        NutsConstant.isNUtsBindFacebook = false;
        findViewById(id(this, "design_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Intent intent = getIntent();
        String bind = intent.getStringExtra("NUTS_SHOW_BIND");
        setting = intent.getStringExtra("NUTS_USER_SETTING") != null;
        // The bind screen's back button returns to the user center (isSetting), to the login
        // screen (islogin), or else enters the game as the stored user.
        NutsConstant.isSetting = setting;
        NutsConstant.islogin = !setting && bind == null;
        if (savedInstanceState != null) return;
        if (setting) {
            show(NutsUserFragment.newInstance());
        } else if ("NUTS_USER_BIND".equals(bind)) {
            UserConfig user = ConfigCache.getInstance().query(UserConfig.class).get("1");
            show(NutsBindNutsFragment.newInstance(user != null && "NUTS_USER_FACEBOOK".equals(user.getUserType())));
        } else {
            show(NutsConstant.loginWithEN ? NutsLoginFragment_En.newInstance() : NutsLoginFragment.newInstance());
            if ("ACCOUNT_LIST".equals(bind)) new AccountListHelper(this);
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(id(this, "nuts_empty"), fragment).commit();
    }

    /** Closing the login screen without logging in reports onCancel to the login callback. */
    private void close() {
        NutsSDKCallback callback = NutsGameSDK.getNutsLoginCallback();
        if (!setting && callback != null) callback.onCancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        View back = findViewById(id(this, "design_back"));
        if (back.getVisibility() == View.VISIBLE) back.performClick();
        else close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    static int id(Activity activity, String name) {
        return ResourceHelper.getResourceId(activity, name, "id");
    }

    /** Header of the login and user-center screens: the logo, or the message when one is given; close shown, back hidden. */
    public static void header(Activity activity, String message) {
        activity.findViewById(id(activity, "design_logo")).setVisibility(message == null ? View.VISIBLE : View.GONE);
        activity.findViewById(id(activity, "design_close")).setVisibility(View.VISIBLE);
        activity.findViewById(id(activity, "design_back")).setVisibility(View.GONE);
        TextView text = activity.findViewById(id(activity, "design_message"));
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
        text.setText(message);
    }
}
