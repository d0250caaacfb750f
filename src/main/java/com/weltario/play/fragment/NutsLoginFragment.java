/*
 * Builds the login screen from a layout resolved by name and sends each button press to a fresh
 * LoginManager. onCreateView sets hints, right-aligns the text fields for Arabic, and shows the
 * register, Facebook and Google buttons only where NutsConstant or SdkConfig allows. onClick works
 * out which button was pressed from its resource entry name, so the layout's id names must match
 * BUTTONS.
 */
package com.weltario.play.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.utils.DeviceUtils;

/** Login screen: account + password, register, guest, Facebook and Google login. */
public class NutsLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Resource id names of the clickable buttons; onClick compares entry names against these, and
     * any name not matched earlier goes to Google login.
     */
    private static final String[] BUTTONS = {"nuts_login_yes", "nuts_login_reg", "nuts_login_guest", "nuts_login_facebook", "nuts_login_google"};
    private EditText accountEdit;
    private EditText passwordEdit;

    public static NutsLoginFragment newInstance() {
        return new NutsLoginFragment();
    }

    /**
     * Resolves an id by name at run time through ResourceHelper, since the layout ids are not
     * referenced as constants.
     */
    private int id(String name) {
        return ResourceHelper.getResourceId(getContext(), name, "id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_fragment_login", "layout"), container, false);
        // A null title is passed to the activity header for this screen.
        NutsLoginActivity.header(getActivity(), null);
        LocalStrings strings = LocalStrings.getInstance();
        accountEdit = view.findViewById(id("nuts_login_account"));
        accountEdit.setHint(strings.getString("nutsplay_viewstring_account_tips"));
        passwordEdit = view.findViewById(id("nuts_login_pw"));
        passwordEdit.setHint(strings.getString("nutsplay_viewstring_password_tips"));
        // Matches any language string containing "ar", so both "ar" and a regional form such as
        // "ar-SA" right-align the fields.
        if (SdkConfig.getLanguage().contains("ar")) {
            accountEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        for (String name : BUTTONS) view.findViewById(id(name)).setOnClickListener(this);
        ((Button) view.findViewById(id("nuts_login_guest"))).setText(strings.getString("guestlogin"));
        // The register screen can only step back to the standard or full style's login screen.
        show(view, "nuts_login_reg", NutsConstant.loginWithEN || NutsConstant.loginWithVI);
        // init.do's isShowFacebookLogin / isShowGoogleLogin flags.
        show(view, "nuts_login_facebook", SdkConfig.getShowFacebookLogin());
        // The Google flag is read as a static field, while Facebook goes through a getter.
        show(view, "nuts_login_google", SdkConfig.showGoogleLogin);
        return view;
    }

    private void show(View root, String name, boolean visible) {
        root.findViewById(id(name)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // A new LoginManager is built for each click, bound to the hosting activity.
        LoginManager loginManager = new LoginManager(activity);
        // The pressed view's id is turned back into its layout name, so the branches below depend
        // on the names in BUTTONS.
        String name = getResources().getResourceEntryName(v.getId());
        if (name.equals("nuts_login_yes")) {
            loginManager.loginNutsAccount(accountEdit.getText().toString(), passwordEdit.getText().toString(), false);
        } else if (name.equals("nuts_login_reg")) {
            // Puts the register screen in the nuts_empty container; the transaction is not added
            // to the back stack.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(id("nuts_empty"), NutsRegisterFragment.newInstance()).commit();
        } else if (name.equals("nuts_login_guest")) {
            // A guest is identified only by the device's machine id.
            loginManager.loginAsGuest(DeviceUtils.getMachineId(activity));
        } else if (name.equals("nuts_login_facebook")) {
            // Uses the activity's static Facebook CallbackManager to receive the login result.
            loginManager.loginWithFacebook(NutsLoginActivity.callbackManager);
        } else {
            // Reached by nuts_login_google and by any other id that has this listener.
            loginManager.loginWithGoogle();
        }
    }
}
