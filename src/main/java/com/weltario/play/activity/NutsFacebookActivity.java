package com.weltario.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.fragment.NutsFacebookFragment;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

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
            NutsConstant.isFacebookBind = false;
            bindFacebook();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceHelper.getResourceId(this, "nuts_facebook_container", "id"), NutsFacebookFragment.newInstance()).commit();
        }
    }

    private void bindFacebook() {
        final UserConfig user = ConfigCache.getInstance().query(UserConfig.class).get("1");
        if (user == null || user.getTicket() == null) {
            finish();
            return;
        }
        NutsConstant.isNUtsBindFacebook = true;
        LoginManager loginManager = new LoginManager(this);
        loginManager.setFragmentCallback(new NutsUserFragment.BindCallback() {
            @Override
            public void onBind(String name, String userid) {
                NutsConstant.isNUtsBindFacebook = false;
                NutsGameSDK.getInstance().NUtsBindFacebook(new JsonCallback<SucessBean>() {
                    @Override
                    public void onSuccess(SucessBean result) {
                        if (result.getCode() == 1) NutsToast.getInstence().ToastShow(NutsFacebookActivity.this, result.getMessage(), 1);
                        else NutsGameUtils.showServiceInfo(NutsFacebookActivity.this, result.getCode());
                        finish();
                    }

                    @Override
                    public void onFailure(AppException e) {
                        NutsToast.getInstence().ToastShow(NutsFacebookActivity.this, LocalStrings.getInstance().getString("nuts_service_err"), 4);
                        finish();
                    }
                }, userid, user.getTicket(), "facebook");
            }
        });
        loginManager.loginWithFacebook(callbackManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NutsConstant.isNUtsBindFacebook = false;
    }
}
