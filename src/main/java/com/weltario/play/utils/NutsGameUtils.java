/*
 * Static helpers shared by the SDK screens. They open NutsLoginActivity in login or bind mode,
 * manage a single progress dialog, check account and password input with tip toasts, send GET
 * requests through RequestManager, and set the app locale from the SDK language. The progress
 * dialog is held in one static field, so each show replaces the previous dialog and hide clears
 * it.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.http.Request;
import com.weltario.play.http.RequestManager;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsLogger;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class NutsGameUtils {
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{6,20}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * Any 6 to 20 characters other than line breaks, since '.' does not match them.
     */
    private static final Pattern PASSWORD = Pattern.compile(".{6,20}");
    private static ProgressDialog progressDialog;

    /** Logs whether the device has the Google services package (used by getGoogleAdsID). */
    public static void CheckSupportGoogle(Context context) {
        boolean ok;
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            ok = true;
        } catch (PackageManager.NameNotFoundException e) {
            ok = false;
        }
        NutsLogger.d("CheckSupportGoogle: " + ok);
    }

    /** Puts the SDK language (SdkConfig.getLanguage()) into the app's resource locale. */
    public static void initLanguage(Context context) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        // LocalStrings.language() yields the bare lower-case code, so "vi_VN" gives "vi", and an
        // unset language gives "en".
        conf.setLocale(new Locale(LocalStrings.language()));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /** Records that the SDK init event was seen (the "CheckInit" pref read by NutsGameSDK.CheckInit). */
    public static void savaSDKEnentInto(Context context, int mode) {
        // The mode is stored as text, so 1 is saved as "1".
        new NutsSharePrefence(context).saveString("CheckInit", String.valueOf(mode));
        NutsLogger.d("CheckInit saved: " + mode);
    }

    public static void showLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NutsLoginActivity.class));
    }

    /** mode: "ACCOUNT_LIST" or "NUTS_USER_BIND". */
    public static void showBind(Activity activity, String mode) {
        activity.startActivity(new Intent(activity, NutsLoginActivity.class).putExtra("NUTS_SHOW_BIND", mode));
    }

    public static void showProgrssDialog(Context context, boolean cancelable) {
        showProgrssDialog(context, cancelable, null);
    }

    public static void showProgrssDialog(Context context, boolean cancelable, String msg) {
        // Any dialog still held is dismissed first, so this class never has two progress dialogs
        // open at once.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        if (msg != null) progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // The field is cleared even when the dialog had already closed, so a second hide does
        // nothing.
        progressDialog = null;
    }

    /** A server reply with a code other than 1. */
    public static void showServiceInfo(Context context, int code) {
        // Kind 4 makes NutsToast use the long duration.
        NutsToast.getInstence().ToastShow(context, LocalStrings.getInstance().getString("nuts_service_err") + " (" + code + ")", 4);
    }

    /** GET url?k=v&... ; the reply goes to callback on the main thread. */
    public static void HttpgetWtthdata(String url, Map<String, Object> data, JsonCallback callback) {
        // The '?' is always appended, so url is expected to carry no query part of its own.
        Request request = new Request(url + "?" + Request.encodeParams(data), Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /** Account: 6-20 letters, digits or _, or an email address. A failure shows the tips toast. */
    public static boolean matchAccount(Context context, String account) {
        return check(context, ACCOUNT, account, "nutsplay_viewstring_account_tips");
    }

    /** Password: 6-20 characters. A failure shows the tips toast. */
    public static boolean matchPw(Context context, String password) {
        return check(context, PASSWORD, password, "nutsplay_viewstring_password_tips");
    }

    public static boolean matchAccountReg(Context context, String account) {
        return matchAccount(context, account);
    }

    public static boolean matchPwReg(Context context, String password) {
        return matchPw(context, password);
    }

    private static boolean check(Context context, Pattern rule, String text, String tipsKey) {
        // A null text fails like a non-matching one and shows the same tip toast. Kind 3 gives a
        // long toast.
        if (text != null && rule.matcher(text).matches()) return true;
        NutsToast.getInstence().ToastShow(context, LocalStrings.getInstance().getString(tipsKey), 3);
        return false;
    }

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String getSha1(String text) {
        return MacUtils.digest("SHA-1", text);
    }

    public static void showInfoDialog(Activity activity, String msg, String button, final NutsDialogInfoCallback callback) {
        // The dialog cannot be cancelled, so its button is the way it closes, and that button
        // reports true to the callback.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                }).show();
    }
}
