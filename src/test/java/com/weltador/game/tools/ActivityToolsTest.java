/*
 * Exercises MainGame's static helpers for device info, files, APK install, the store page, an
 * update dialog, an embedded web view and the back-key exit prompt. start() prepares the test
 * server and builds the activity; started() runs queued main-looper work before reading the next
 * started intent, because the helpers post their UI work rather than running it inline. Several
 * helpers return byte arrays, which the tests wrap in String.
 */
package com.weltador.game.tools;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.weltador.slg01.sea3.MainGame;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class ActivityToolsTest {
  private MainGame game;

  private MainGame start() {
    // The server is prepared before setup because MainGame's startup contacts it, as the init.do
    // count in MainGameTest shows.
    Env.server();
    return game = Robolectric.buildActivity(MainGame.class).setup().get();
  }

  private Intent started() {
    // Without idling, intents started by posted work would not be recorded yet.
    ShadowLooper.idleMainLooper();
    return shadowOf(game).getNextStartedActivity();
  }

  private static void wifi(Context c, int type, boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only type and state vary while availability stays true, so static_IsWifi is checked for
    // connected wifi, disconnected wifi and connected mobile.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true,
        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
  }

  @Test
  public void deviceHelpers() throws Exception {
    start();
    assertEquals("1.0", new String(MainGame.static_GetVersionName()));
    assertEquals("1", new String(MainGame.static_GetVersionCode()));
    wifi(game, ConnectivityManager.TYPE_WIFI, true);
    assertTrue(MainGame.static_IsWifi());
    wifi(game, ConnectivityManager.TYPE_WIFI, false);
    assertFalse(MainGame.static_IsWifi());
    wifi(game, ConnectivityManager.TYPE_MOBILE, true);
    assertFalse(MainGame.static_IsWifi());

    File root = new File(game.getFilesDir(), "res");
    new File(root, "a/b").mkdirs();
    assertTrue(new File(root, "a/b/c.txt").createNewFile());
    assertTrue(new File(root, "d.txt").createNewFile());
    // Removes the nested files and directories and the root directory itself.
    MainGame.static_DeleteForAll(root.getPath());
    assertFalse(root.exists());

    // Takes the file name and its directory with a trailing slash; the intent's data path is the
    // joined file path.
    MainGame.static_InstallApk("game.apk", game.getFilesDir() + "/");
    Intent install = started();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(new File(game.getFilesDir(), "game.apk").toURI().getPath(), install.getData().getPath());

    MainGame.static_OpenStore();
    assertEquals("market://details?id=com.weltador.slg01.sea3", started().getDataString());
  }

  @Test
  public void updateNoticeOpensTheDownload() {
    start();
    MainGame.static_ShowNoticeUpdate("New version", "http://example.test/game.apk", "Update");
    ShadowLooper.idleMainLooper();
    AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("New version", shadowOf(d).getMessage().toString());
    // No intent is started until the dialog's positive button is pressed.
    assertNull(started());
    d.getButton(BUTTON_POSITIVE).performClick();
    Intent open = started();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("http://example.test/game.apk", open.getDataString());
  }

  @Test
  public void inGameWebPageOpensReportsAndCloses() {
    start();
    ViewGroup content = game.findViewById(android.R.id.content);
    // The game's WebView is the last child added to the content view and starts hidden.
    WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
    assertEquals(View.GONE, web.getVisibility());
    // The extra parameters are joined with "&" because the URL already has a query.
    MainGame.static_OpenUrl("http://example.test/news?x=1", "lang=en");
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, web.getVisibility());
    String url = "http://example.test/news?x=1&lang=en";
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
    // IsOpenWebDone stays 0 until onPageFinished; CloseUrl resets it to 0, hides the view and
    // loads about:blank.
    assertEquals(0, MainGame.static_IsOpenWebDone());
    shadowOf(web).getWebViewClient().onPageFinished(web, url);
    assertEquals(1, MainGame.static_IsOpenWebDone());
    MainGame.static_CloseUrl();
    ShadowLooper.idleMainLooper();
    assertEquals(0, MainGame.static_IsOpenWebDone());
    assertEquals(View.GONE, web.getVisibility());
    assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void backKeyAsksBeforeExit() {
    start();
    // This key-up carries repeat count 1: it returns false and shows no dialog. A plain key-up
    // with repeat 0 returns true and opens the exit dialog, and only its positive button finishes
    // the activity.
    assertFalse(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1)));
    ShadowLooper.idleMainLooper();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    ShadowLooper.idleMainLooper();
    AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(d.isShowing());
    assertFalse(game.isFinishing());
    d.getButton(BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(game.isFinishing());
  }
}
