/*
 * Device helpers for the game. init stores the Activity and setWebLayout adds a hidden full-screen
 * WebView; both must run first, because the static calls use s_Act and s_Web without null checks.
 * Dialogs, store and link launches, APK install, package and Wi-Fi queries all go through that
 * Activity, and UI work is posted with runOnUiThread. The overlay's load state lives in two
 * volatile flags: OpenUrl, CloseUrl and onPageFinished write them on the UI thread, and WebState
 * reads them from the caller's thread.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

// The game's device helpers, called from MainGame (often from the native game's thread: UI work goes to the UI thread).
public class ActivityTools {
    private static final ActivityTools s_Instance = new ActivityTools();
    private static Activity s_Act;
    private static WebView s_Web;
    private static volatile boolean s_WebLoading, s_WebDone; // the page OpenUrl opened: loading / finished
    private static String s_WritePath;

    public static ActivityTools GetInstance() {
        return s_Instance;
    }

    public void init(Activity act) {
        s_Act = act;
        NotificationService.s_SerKey = act.getPackageName();
    }

    // A hidden WebView over the game view; OpenUrl shows it.
    public void setWebLayout(final Activity act) {
        act.runOnUiThread(() -> {
            s_Web = new WebView(act);
            s_Web.getSettings().setJavaScriptEnabled(true);
            s_Web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // A finish counts only while an OpenUrl page is current: CloseUrl clears
                    // s_WebLoading before it loads about:blank, so a late finish of the closed
                    // page is ignored too.
                    if (s_WebLoading && !"about:blank".equals(url)) s_WebDone = true;
                }
            });
            s_Web.setVisibility(View.GONE);
            // -1 is MATCH_PARENT on both sides, so the overlay covers the whole content area.
            act.addContentView(s_Web, new ViewGroup.LayoutParams(-1, -1));
        });
    }

    public static void SetWritePath(String path) {
        s_WritePath = path;
    }

    public static void ExitDialog() {
        s_Act.runOnUiThread(() -> new AlertDialog.Builder(s_Act)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, (d, w) -> s_Act.finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    /**
     * Depth first: children go before their directory, because a non-empty directory cannot be
     * deleted; a plain file lists as null and is simply deleted.
     */
    public static void DeleteForAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) DeleteForAll(child);
        file.delete();
    }

    /**
     * Queries this app's own package, so NameNotFoundException is not expected; if it does occur,
     * it is rethrown unchecked.
     */
    private static PackageInfo packageInfo() {
        try {
            return s_Act.getPackageManager().getPackageInfo(s_Act.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String GetPackageVersionName() {
        return packageInfo().versionName;
    }

    public static int GetPackageVersionCode() {
        return packageInfo().versionCode;
    }

    public static String GetPackageName() {
        return s_Act.getPackageName();
    }

    // Installs the APK at pre + path (pre: a directory prefix, may be empty).
    public static void InstallApk(final Activity act, String path, String pre) {
        // For example, pre "dl/" with path "game.apk" gives "dl/game.apk"; a null pre counts as
        // empty.
        final File apk = new File((pre == null ? "" : pre) + path);
        apk.setReadable(true, false); // the installer must read it from the app's private files
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // let a file:// Uri leave the app
        act.runOnUiThread(() -> start(act, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")));
    }

    public static void ShowNoticeUpdate(final String text, final String url, final String name) {
        // Not cancelable, so the dialog stays until OK is pressed, which opens url in a viewer.
        s_Act.runOnUiThread(() -> new AlertDialog.Builder(s_Act)
                .setTitle(name)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> start(s_Act, new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .show());
    }

    public static boolean IsWifi() {
        NetworkInfo info = ((ConnectivityManager) s_Act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when it is mobile or
        // some other type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // Shows the web layer with url (param, if any, is appended as its query string).
    public static void OpenUrl(final String url, final String param) {
        s_Act.runOnUiThread(() -> {
            // The flags are set before loading, so only this page's onPageFinished can set done;
            // WebState reads 0 until then.
            s_WebLoading = true;
            s_WebDone = false;
            s_Web.setVisibility(View.VISIBLE);
            s_Web.bringToFront();
            // Adds param with & when url already has a query and with ? otherwise; for example,
            // "a.html?x=1" with "y=2" gives "a.html?x=1&y=2".
            s_Web.loadUrl(param == null || param.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + param);
        });
    }

    public static void CloseUrl() {
        s_Act.runOnUiThread(() -> {
            // Cleared first, so the about:blank load below never sets the done flag.
            s_WebLoading = s_WebDone = false;
            s_Web.stopLoading();
            s_Web.loadUrl("about:blank");
            s_Web.setVisibility(View.GONE);
        });
    }

    // 1 once the page opened by OpenUrl has finished loading, else 0 (loading, or closed).
    public static int WebState() {
        return s_WebDone ? 1 : 0;
    }

    public static void NoticeOpenStore() {
        // Opens this app's store page through a market: link.
        s_Act.runOnUiThread(() -> start(s_Act, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GetPackageName()))));
    }

    /**
     * A missing handler is only printed to standard output, so callers never see
     * ActivityNotFoundException.
     */
    private static void start(Activity act, Intent intent) {
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            System.out.println("No activity for " + intent);
        }
    }
}
