/*
 * Lets the user attach an account name and password to the current guest (device) login or
 * Facebook login, then signs in with the new credentials. onCreateView reads the "ActionBind"
 * argument and loads the cached UserConfig stored under key "1". For a Facebook bind it also loads
 * FacebookConfig, and from these it sets bindType and userId before initViews builds the screen.
 * The confirm click validates the three fields and calls FacebookBindNuts or BindNuts. Both
 * results reach onBindResult, which updates and saves the same UserConfig and starts a
 * LoginManager login. Clicks depend on onCreateView having run first, because userConfig, userId
 * and bindType are only set there.
 */
package com.weltario.play.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltario.play.cache.ConfigCache;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.support.SpringAnimator;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

/**
 * 绑定账号
 */

public class NutsBindNutsFragment extends Fragment implements View.OnClickListener {

    /**
     * Copied from the "ActionBind" argument; true selects the Facebook bind call and clears the
     * Facebook login on success, false selects the device bind and clears the guest login.
     */
    private boolean isBindingFacebook;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    /**
     * Kept so onClick can compare view ids, since ids are resolved by name at runtime through
     * ResourceHelper.
     */
    private int confirmButtonId;
    /**
     * Cached record read in onCreateView; onBindResult changes it and saves it back, so it must be
     * non-null before a bind succeeds.
     */
    private UserConfig userConfig;
    private String bindType = "android";
    /**
     * Holds the device id for a guest bind or the Facebook user id for a Facebook bind; it stays
     * null when a Facebook bind is requested but no FacebookConfig is cached.
     */
    private String userId;

    /**
     * The flag is stored in the arguments Bundle rather than a field, so it is still readable in
     * onCreateView after the system re-creates the fragment.
     */
    public static NutsBindNutsFragment newInstance(boolean ActionBind) {
        Bundle args = new Bundle();
        args.putBoolean("ActionBind", ActionBind);
        NutsBindNutsFragment fragment = new NutsBindNutsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view)
    {
        // The logo, close, back and title views belong to the host activity's layout, not to this
        // fragment's view, so they are looked up through getActivity().
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_logo", "id")).setVisibility(View.GONE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_back", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_message", "id")).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_message", "id"))).setText(LocalStrings.getInstance().getString("nutsplay_viewstring_usercenter"));
        // Back routing depends on two static flags: settings mode returns to the user center,
        // login mode returns to the login fragment, and otherwise the activity closes.
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (NutsConstant.isSetting)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(ResourceHelper.getResourceId(getContext(), "nuts_empty", "id"), NutsUserFragment.newInstance()).commit();
                }else
                {
                    if (NutsConstant.islogin)
                    {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(ResourceHelper.getResourceId(getContext(), "nuts_empty", "id"), NutsLoginFragment.newInstance()).commit();
                    }else
                    {
                        // The activity is closed and the cached user, if one exists, is reported
                        // to the game's login callback as a successful login with a toast. With no
                        // cached user it closes without calling the callback.
                        getActivity().finish();
                        Bundle data = new Bundle();
                        UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
                        if(userConfig!=null){
                            data.putString("NUTS_USER_ID", ""+userConfig.getUserID());
                            data.putString("NUTS_USER_TYPE", userConfig.getUserType());
                            data.putString("NUTS_USER_TICKET", userConfig.getTicket());
                            NutsGameSDK.getNutsLoginCallback().onSuccess(data);
                            NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("tourist_signin_alert"), 1);
                        }
                    }
                      
                }
            }
        });
        // The view id "nuts_bind_pw" is the repeat-password field, as its hint shows;
        // "nuts_bind_nuts_pw" is the first password field.
        confirmPasswordEdit = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_bind_pw", "id"));
        confirmPasswordEdit.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_repeatpassword"));
        nameEdit = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_bind_nuts_name", "id"));
        nameEdit.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_account_tips"));
        passwordEdit = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_bind_nuts_pw", "id"));
        passwordEdit.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_password_tips"));
        confirmButtonId = ResourceHelper.getResourceId(getContext(), "nuts_bind_nuts_yes", "id");
        confirmButton = view.findViewById(confirmButtonId);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_confirm"));

        // This is a substring test, so any language string containing "ar" right-aligns the name
        // and password fields; the repeat-password field keeps its layout gravity.
        if (SdkConfig.getLanguage().contains("ar"))
        {
          nameEdit.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }
        if (SdkConfig.getLanguage().contains("ar"))
        {
          passwordEdit.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }

        SpringAnimator.getInstance().slideIn(confirmPasswordEdit);
        SpringAnimator.getInstance().slideIn(nameEdit);
        SpringAnimator.getInstance().slideIn(passwordEdit);
        SpringAnimator.getInstance().slideIn(confirmButton);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only passes the result to the base class; this fragment handles no activity results
        // itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v)
    {
        if (v.getId() == confirmButtonId)
        {
             final String name = nameEdit.getEditableText().toString();
            final String password = passwordEdit.getEditableText().toString();
            String confirmPassword = confirmPasswordEdit.getEditableText().toString();
            // When either check fails, or the repeat password is empty or differs, no request is
            // sent. This method itself shows no message for a mismatch.
            if (NutsGameUtils.matchAccount(getContext(), name) && NutsGameUtils.matchPw(getContext(), password))
            {
                if (!confirmPassword.isEmpty() && password.equals(confirmPassword)) {
                    // The dialog is hidden on every path, in onError below and first thing in
                    // onBindResult.
                    NutsGameUtils.showProgrssDialog(getContext(), true, "Loading...");
                    // Both branches pass the same arguments in the same order (userId, password,
                    // name, bindType) and differ only in the SDK endpoint called.
                    if (isBindingFacebook) {
                        NutsGameSDK.getInstance().FacebookBindNuts(new JsonCallback<SucessBean>() {
                            @Override
                            public void onSuccess(SucessBean result) {
                                onBindResult(result, name, password);
                            }

                            @Override
                            public void onError(AppException e) {
                                NutsGameUtils.hideProgressDialog();
                                NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("nuts_service_err"), 4);
                            }
                        }, userId, password, name, bindType);
                    } else {
                        NutsGameSDK.getInstance().BindNuts(new JsonCallback<SucessBean>() {
                            @Override
                            public void onSuccess(SucessBean result) {
                                onBindResult(result, name, password);
                            }

                            @Override
                            public void onError(AppException e) {
                                NutsGameUtils.hideProgressDialog();
                                NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("nuts_service_err"), 4);
                            }
                        }, userId, password, name, bindType);
                    }
                }

            }


           
        }
    }

    /**
     * Hides the dialog first so it closes on every server reply. Code 1 means success. For
     * example, binding "abc"/"pw1" from a guest login stores username "abc", password "pw1", type
     * "NUTS_USER_NUTS" and a null guest login, then logs in as "abc". Any other code is passed to
     * showServiceInfo and nothing is saved.
     */
    private void onBindResult(SucessBean result, String username, String userpw) {
        NutsGameUtils.hideProgressDialog();
        if (result.getCode() == 1) {
            userConfig.setUsername(username);
            userConfig.setUserpw(userpw);
            userConfig.setUserType("NUTS_USER_NUTS");
            // Only the login field of the source that was bound is cleared; the other one is left
            // unchanged.
            if (isBindingFacebook) {
                userConfig.setFacebookLogin(null);
            } else {
                userConfig.setGuestLogin(null);
            }
            // Written back through the same cache that onCreateView read with key "1".
            ConfigCache.getInstance().query(UserConfig.class).save(userConfig);
            LoginManager loginManager = new LoginManager(getActivity());
            // The login runs after the save, so LoginManager starts from the updated cached
            // record.
            loginManager.loginNutsAccount(username, userpw, false);
        } else {
            NutsGameUtils.showServiceInfo(getContext(), result.getCode());
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        NutsConstant.FragmentTAG = false;
        // With no arguments isBindingFacebook keeps its default false, so the fragment performs a
        // device bind.
        if (getArguments() != null) {
            isBindingFacebook = getArguments().getBoolean("ActionBind");
        }
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View view = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_fragment_bind_account", "layout"), null);
        userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
        FacebookConfig facebookConfig = ConfigCache.getInstance().query(FacebookConfig.class).get("1");
        // The activity is finished, but the method still goes on to initViews and returns the
        // view.
        if (userConfig == null) {
            getActivity().finish();
        } else {
            if (isBindingFacebook) {
                bindType = "facebook";
                if (facebookConfig != null) {
                    userId = facebookConfig.getFacebookUserid();
                }
            } else {

                bindType = "android";
                // A device bind identifies the guest by the device id from DeviceUtils.
                userId = DeviceUtils.getDeviceId(getContext());

               
            }
        }

        initViews(view);
        return view;
    }
	
	
  

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    
}
