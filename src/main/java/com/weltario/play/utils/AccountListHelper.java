/*
 * Shows the login types stored for the saved user as a pick list and starts the matching
 * LoginManager login for the chosen one. The constructor does all the work: it reads user "1" from
 * ConfigCache, builds parallel lists of type codes and labels, and shows the dialog. login runs
 * only when an item is tapped.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/** Lists the login types bound in the stored user (account, guest or Google, Facebook) and logs in with the one chosen. */
public class AccountListHelper {

    public AccountListHelper(final Activity activity) {
        // The stored user lives under id "1"; when there is no such record, no dialog appears.
        final UserConfig user = ConfigCache.getInstance().query(UserConfig.class).get("1");
        if (user == null) return;
        final List<String> types = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Empty fields are skipped in step for both lists, so types and labels stay the same
        // length and the tapped index maps back to its type.
        for (String type : new String[]{user.getNutsLogin(), user.getGuestLogin(), user.getFacebookLogin()}) {
            if (StringUtils.isEmpty(type)) continue;
            types.add(type);
            // The label is chosen by the type's value, not by the field it came from. For example
            // "NUTS_USER_GOOGLE" shows "Google", and any unmatched value falls through to
            // "Facebook".
            labels.add(type.equals("NUTS_USER_NUTS") ? (user.getUsername() != null ? user.getUsername() : "Account")
                    : type.equals("NUTS_USER_GUEST") ? LocalStrings.getInstance().getString("guestlogin")
                    : type.equals("NUTS_USER_GOOGLE") ? "Google" : "Facebook");
        }
        if (types.isEmpty()) return;
        new AlertDialog.Builder(activity).setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login(activity, user, types.get(which));
            }
        }).show();
    }

    /**
     * Any type other than the three named codes is handled as a Facebook login, using the login
     * activity's static callbackManager.
     */
    private static void login(Activity activity, UserConfig user, String type) {
        // LoginManager keeps only this type's bind flag once the login completes.
        SdkConfig.setLoginType(type);
        LoginManager loginManager = new LoginManager(activity);
        if (type.equals("NUTS_USER_NUTS")) {
            loginManager.loginNutsAccount(user.getUsername(), user.getUserpw(), true);
        } else if (type.equals("NUTS_USER_GUEST")) {
            loginManager.loginAsGuest(DeviceUtils.getMachineId(activity));
        } else if (type.equals("NUTS_USER_GOOGLE")) {
            loginManager.loginWithGoogle();
        } else {
            loginManager.loginWithFacebook(NutsLoginActivity.callbackManager);
        }
    }
}
