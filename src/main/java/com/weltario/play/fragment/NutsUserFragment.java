/*
 * Shows the stored user (record "1") with buttons that lead to binding or switching the account.
 * onCreateView loads the record and decides which bind buttons appear from its userType; onClick
 * reuses that copy. bindFacebook raises NutsConstant.isNUtsBindFacebook so the Facebook login done
 * by LoginManager passes its identity to a BindCallback instead of logging in, then sends that
 * identity with the account ticket and runs a completion Runnable after the answer. Switching and
 * logging out go through NutsGameSDK.
 */
package com.weltario.play.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

/** User center of the stored user: bind account, bind Facebook to this account, switch account, log out. */
public class NutsUserFragment extends Fragment implements View.OnClickListener {

    /** Receives the Facebook identity that LoginManager fetched while isNUtsBindFacebook is set. */
    public interface BindCallback {
        /**
         * name is shown in the success toast; userid is sent as the OAuth id of the bind.
         */
        void onBind(String name, String userid);
    }

    /**
     * Layout id names that get this fragment as click listener; onClick tells them apart by entry
     * name.
     */
    private static final String[] BUTTONS = {"nuts_user_bind", "nuts_user_bind_fb", "nuts_user_switch", "nuts_user_logout"};
    /**
     * Loaded in onCreateView and reused by onClick, so a change saved elsewhere meanwhile is not
     * seen here.
     */
    private UserConfig user;

    public static NutsUserFragment newInstance() {
        return new NutsUserFragment();
    }

    private int id(String name) {
        return ResourceHelper.getResourceId(getContext(), name, "id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_fragment_user", "layout"), container, false);
        NutsLoginActivity.header(getActivity(), LocalStrings.getInstance().getString("nutsplay_viewstring_usercenter"));
        // ConfigCache returns a fresh copy or null; the code below needs a stored user record with
        // a userType.
        user = ConfigCache.getInstance().query(UserConfig.class).get("1");
        // Example: a NUTS_USER_NUTS user with username "kim" shows "kim\nNUTS", and a guest with
        // userID 42 shows "ID 42\nGUEST".
        String type = user.getUserType();
        ((TextView) view.findViewById(id("nuts_user_name"))).setText(
                (type.equals("NUTS_USER_NUTS") && user.getUsername() != null ? user.getUsername() : "ID " + user.getUserID()) + "\n" + type.replace("NUTS_USER_", ""));
        for (String name : BUTTONS) view.findViewById(id(name)).setOnClickListener(this);
        // Only guest and Facebook users see the account bind button.
        boolean guestOrFacebook = type.equals("NUTS_USER_GUEST") || type.equals("NUTS_USER_FACEBOOK");
        // A guest or Facebook identity is bound to a new account; any other account can add Facebook.
        view.findViewById(id("nuts_user_bind")).setVisibility(guestOrFacebook ? View.VISIBLE : View.GONE);
        // A Facebook user already has Facebook as the login, so the Facebook bind button is hidden
        // for that type only.
        view.findViewById(id("nuts_user_bind_fb")).setVisibility(type.equals("NUTS_USER_FACEBOOK") ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        String name = getResources().getResourceEntryName(v.getId());
        if (name.equals("nuts_user_bind")) {
            NutsConstant.isSetting = true;
            // The bind screen gets true for a Facebook user and false for a guest, the only other
            // type that sees this button.
            getActivity().getSupportFragmentManager().beginTransaction().replace(id("nuts_empty"),
                    NutsBindNutsFragment.newInstance(user.getUserType().equals("NUTS_USER_FACEBOOK"))).commit();
        } else if (name.equals("nuts_user_bind_fb")) {
            // Nothing further is needed after the bind here, so the completion step is empty.
            bindFacebook(getActivity(), NutsLoginActivity.callbackManager, () -> { });
        } else if (name.equals("nuts_user_switch")) {
            // The game's own login callback receives the new login. The user center's activity is
            // then finished.
            NutsGameSDK.switchAccount(getActivity(), NutsGameSDK.getNutsLoginCallback());
            getActivity().finish();
        } else {
            // NutsLogOUt closes this screen and opens the login screen.
            NutsGameSDK.NutsLogOUt(getActivity(), success -> { });
        }
    }

    /**
     * Binds a Facebook login to the stored account: with isNUtsBindFacebook set, LoginManager hands the
     * Facebook identity to the callback, which sends it with the account's ticket (accountBindThird);
     * done runs after the answer.
     */
    public static void bindFacebook(final Activity activity, CallbackManager callbackManager, final Runnable done) {
        // Read once per call; the ticket sent later comes from this copy.
        final UserConfig user = ConfigCache.getInstance().query(UserConfig.class).get("1");
        // Must be set before loginWithFacebook so LoginManager routes the Facebook identity to the
        // fragment callback rather than logging in with it.
        NutsConstant.isNUtsBindFacebook = true;
        LoginManager loginManager = new LoginManager(activity);
        loginManager.setFragmentCallback(new BindCallback() {
            @Override
            public void onBind(final String name, String userid) {
                // Cleared on the first identity, so a later Facebook login is handled as a normal
                // login.
                NutsConstant.isNUtsBindFacebook = false;
                // The dialog stays up until one of the two reply branches hides it.
                NutsGameUtils.showProgrssDialog(activity, true, "Loading...");
                NutsGameSDK.getInstance().NUtsBindFacebook(new JsonCallback<SucessBean>() {
                    @Override
                    public void onSuccess(SucessBean result) {
                        NutsGameUtils.hideProgressDialog();
                        // Code 1 is success; any other code is turned into a message by
                        // showServiceInfo.
                        if (result.getCode() == 1) {
                            NutsToast.getInstence().ToastShow(activity, "Facebook: " + name, 1);
                        } else {
                            NutsGameUtils.showServiceInfo(activity, result.getCode());
                        }
                        // done runs after both success and error replies, once the dialog is
                        // hidden.
                        done.run();
                    }

                    @Override
                    public void onError(AppException e) {
                        NutsGameUtils.hideProgressDialog();
                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"), 4);
                        done.run();
                    }
                }, userid, user.getTicket(), "facebook"); // accountBindThird(cb, oauthId, ticket, oauthSource)
            }
        });
        // Starts the Facebook login; everything above only prepares the callback that receives its
        // identity.
        loginManager.loginWithFacebook(callbackManager);
    }
}
