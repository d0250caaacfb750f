/*
 * Tests MainGame's startup, SDK login flow, role tracking, pay callback and notification service,
 * observing calls back into the game through the libgame.last system property. start(style) resets
 * every static flag the tests wait on, sets the server style, builds the activity and waits until
 * s_IsLogSuccess turns true. Server-side effects are read from the Env.server() request and track
 * logs, and AppsFlyerLib exposes the recorded events and dev key.
 */
package com.weltador.slg01.sea3;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import com.appsflyer.AppsFlyerLib;
import com.weltador.game.tools.NotificationService;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
  /**
   * Most recent game callback as text, such as "J2CLoginBack(<ticket>)"; empty when none is
   * recorded.
   */
  static String last() {
    return System.getProperty("libgame.last", "");
  }

  static MainGame start(String style) {
    Env.server().setStyle(style);
    // These statics keep values from earlier tests in the same JVM; left set, the waits below
    // could pass before this start has done anything.
    NutsConstant.loginWithEN = NutsConstant.loginWithVI = NutsConstant.loginWithAR = false;
    MainGame.s_IsLogSuccess = MainGame.s_IsLoginWin = false;
    System.clearProperty("libgame.last");
    AppsFlyerLib.devKey = null;
    MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
    Env.await(() -> MainGame.s_IsLogSuccess);
    return game;
  }

  private static int count(String action) {
    // Counts the server's track records whose "action" equals the argument.
    return (int) Env.server().tracks().stream().filter(t -> action.equals(t.get("action"))).count();
  }

  @Test
  public void startInitialisesTheSdk() {
    // Counted before start, since init.do requests from earlier tests stay in the server log.
    int inits = Env.server().requests("init.do").size();
    MainGame game = start("standard");
    int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
    // Masking keeps only the two flags, so other window flags don't affect the comparison.
    assertEquals(flags, game.getWindow().getAttributes().flags & flags);
    assertEquals(inits + 1, Env.server().requests("init.do").size());
    assertTrue(NutsConstant.loginWithEN);
    assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);
  }

  @Test
  public void loginSwitchAccountAndUserCenterReachTheGame() {
    MainGame game = start("lite");
    // static_SdkGetString is empty before login and "<ticket>|" after it, where the ticket is the
    // one ConfigCache stores under key "1".
    assertEquals("", new String(MainGame.static_SdkGetString()));
    MainGame.static_SdkLogin();
    Env.await(() -> last().startsWith("J2CLoginBack"));
    String ticket = ConfigCache.getInstance().query(UserConfig.class).get("1").getTicket();
    assertEquals("J2CLoginBack(" + ticket + ")", last());
    assertEquals(ticket + "|", new String(MainGame.static_SdkGetString()));

    // The time-based suffix keeps the name from clashing with accounts registered earlier on the
    // same server.
    String account = "acct" + System.nanoTime() % 100000000;
    boolean[] made = {false};
    NutsGameSDK.getInstance().Register(new JsonCallback<Object>() {
      @Override
      public void onSuccess(Object o) {
        made[0] = true;
      }
    }, account, "secret1", "");
    Env.await(() -> made[0]);
    // Logout starts the login screen; signing in there with the new account makes the game receive
    // "J2CGetStringByType(2929, )" and changes s_GameSDKUID.
    MainGame.static_SdkLogout();
    ShadowLooper.idleMainLooper();
    Intent screen = shadowOf(game).getNextStartedActivity();
    Activity login = Robolectric.buildActivity(NutsLoginActivity.class, screen).setup().get();
    ((EditText) login.findViewById(id("nuts_login_account"))).setText(account);
    ((EditText) login.findViewById(id("nuts_login_pw"))).setText("secret1");
    login.findViewById(id("nuts_login_yes")).performClick();
    Env.await(() -> last().equals("J2CGetStringByType(2929, )"));
    assertNotEquals(ticket, MainGame.s_GameSDKUID);

    // Bind opens the login activity in user-setting mode, marked by the NUTS_USER_SETTING extra.
    MainGame.static_SdkBind();
    ShadowLooper.idleMainLooper();
    screen = shadowOf(game).getNextStartedActivity();
    assertEquals(NutsLoginActivity.class.getName(), screen.getComponent().getClassName());
    assertEquals("NUTS_USER_SETTING", screen.getStringExtra("NUTS_USER_SETTING"));
    // Restores the default style, since the server is shared with later tests.
    Env.server().setStyle("standard");
  }

  private static int id(String name) {
    return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.weltador.slg01.sea3");
  }

  @Test
  public void roleTrackingAndPayBack() {
    start("standard");
    int tracked = count("Track_Create_Role");
    AppsFlyerLib.events.clear();
    // A leading "1" produces no CreateRole event; "0,a,b,c" produces one, with ServiceId from the
    // second field, RoleName from the third and RoleId from the fourth, plus one Track_Create_Role
    // record on the server.
    MainGame.static_SdkPayItemXM("1,x,y,z");
    MainGame.static_SdkPayItemXM("0,a,b,c");
    assertEquals(1, AppsFlyerLib.events.stream().filter(e -> e.name.equals("CreateRole")).count());
    AppsFlyerLib.Event e = AppsFlyerLib.events.stream().filter(v -> v.name.equals("CreateRole")).findFirst().get();
    assertEquals(Map.of("Game_ServiceId", "a", "Game_RoleId", "c", "Game_RoleName", "b"), e.values);
    Env.await(() -> count("Track_Create_Role") == tracked + 1);

    // The pay result text reaches the game unchanged inside J2CPayBack(...).
    MainGame.J2CPayBackJava("paid:42");
    Env.await(() -> last().equals("J2CPayBack(paid:42)"));
  }

  @Test
  public void notificationShowsOnceDueAndMinusOneStopsTheService() {
    MainGame game = start("standard");
    MainGame.static_NotifyAdd(7, "Title", "Energy full", 1100);
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // Parcel the intent as startService does on a device.
    Parcel p = Parcel.obtain();
    intent.writeToParcel(p, 0);
    p.setDataPosition(0);
    Intent sent = Intent.CREATOR.createFromParcel(p);
    p.recycle();
    // The service posts nothing at once; notification id 1024 appears later with the given title
    // and text.
    Robolectric.buildService(NotificationService.class, sent).create().startCommand(0, 1);
    NotificationManager nm = (NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE);
    assertEquals(0, shadowOf(nm).size());
    Env.await(() -> shadowOf(nm).size() == 1);
    Notification n = shadowOf(nm).getNotification(1024);
    assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TEXT));

    // An id of -1 stops NotificationService.
    MainGame.static_NotifyRemove(-1);
    Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
    assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
  }
}
