/*
 * Tests SDK initialisation, event tracking, log pushing and account calls against the shared
 * SdkServer, in "standard" style. start() registers an init callback that writes into inited and
 * then calls SDKInitialize; started() also waits for that callback. call() and login() turn the
 * SDK's asynchronous JsonCallback results into return values by polling with Env.await, which
 * fails after its timeout if no answer comes. tracks() looks only at tracks recorded from a given
 * index onward, so a test ignores tracks left by earlier tests on the same server.
 */
package com.weltario.play.support;

import static org.junit.Assert.*;

import android.app.Activity;
import com.appsflyer.AppsFlyerLib;
import com.weltario.play.bean.LoginBean;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.utils.DeviceUtils;
import java.util.*;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServer;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
  private SdkServer s;
  /**
   * An array, so that the init callback lambda can write to it.
   */
  private final boolean[] inited = {false};

  @Before
  public void setUp() {
    s = Env.server();
    s.setStyle("standard");
  }

  private Activity start(Activity a) {
    // Cleared before each start, so a wait cannot pass on the result of a previous initialisation.
    inited[0] = false;
    NutsGameSDK.setNutsInitCallback(ok -> inited[0] = ok);
    NutsGameSDK.SDKInitialize(a, "appid", "appkey", "en_us");
    return a;
  }

  private Activity started() {
    Activity a = start(Robolectric.buildActivity(Activity.class).setup().get());
    Env.await(() -> inited[0]);
    return a;
  }

  /**
   * Filters the server's tracks from index from to the end by action. For example, from 5 with 8
   * tracks checks entries 5 to 7.
   */
  private List<Map<String, Object>> tracks(int from, String action) {
    List<Map<String, Object>> r = new ArrayList<>();
    for (Map<String, Object> t : s.tracks().subList(from, s.tracks().size())) if (action.equals(t.get("action"))) r.add(t);
    return r;
  }

  private SucessBean call(Consumer<JsonCallback<SucessBean>> c) {
    SucessBean[] r = {null};
    c.accept(new JsonCallback<SucessBean>() { public void onSuccess(SucessBean b) { r[0] = b; } });
    Env.await(() -> r[0] != null);
    return r[0];
  }

  private LoginBean login(String acc, String pw) {
    LoginBean[] r = {null};
    NutsGameSDK.getInstance().Login(new JsonCallback<LoginBean>() { public void onSuccess(LoginBean b) { r[0] = b; } }, acc, pw);
    Env.await(() -> r[0] != null);
    return r[0];
  }

  @Test
  public void sdkStartStoresConfigTracksAndCallsBack() {
    // Track count taken before initialising, so only this start's tracks are examined.
    int t0 = s.tracks().size();
    NutsConstant.loginWithEN = false;
    // The token is cleared so the check below sees a newly issued one: 32 lowercase hex
    // characters.
    SdkConfig.setToken(null);
    Activity a = started();
    SDKConfig c = ConfigCache.getInstance().query(SDKConfig.class).get("1");
    assertEquals("appid", c.getApp_id());
    assertEquals("appkey", c.getApp_key());
    // The clientID of the most recent init.do request must be the app id.
    assertEquals("appid", s.requests("init.do").get(s.requests("init.do").size() - 1).get("clientID"));
    assertTrue(SdkConfig.getToken().matches("[0-9a-f]{32}"));
    assertTrue(NutsConstant.loginWithEN);
    Env.await(() -> !tracks(t0, "Track_Install").isEmpty());
    assertEquals(DeviceUtils.getMachineId(a), tracks(t0, "Track_Install").get(0).get("machineId"));
    // Starting again on the same activity must produce a Launch track and no second Install track.
    int t1 = s.tracks().size();
    start(a);
    Env.await(() -> inited[0] && !tracks(t1, "Track_Launch").isEmpty());
    assertTrue(tracks(t1, "Track_Install").isEmpty());
  }

  @Test
  public void sdkStartWithServerDownShowsErrorAndReportsFailure() {
    // Points the SDK at an address where connecting fails, so initialisation reports false and
    // shows the error toast.
    System.setProperty("sdk.server", "http://127.0.0.1:1");
    try {
      // A boxed Boolean, so null means the callback has not run yet.
      Boolean[] result = {null};
      NutsGameSDK.setNutsInitCallback(ok -> result[0] = ok);
      NutsGameSDK.SDKInitialize(Robolectric.buildActivity(Activity.class).setup().get(), "appid", "appkey", "en_us");
      Env.await(() -> result[0] != null);
      assertFalse(result[0]);
      assertEquals(LocalStrings.getInstance().getString("sdk_initial_error"), ShadowToast.getTextOfLatestToast());
    } finally {
      // Sets sdk.server back to the shared server's URL for the tests that follow.
      Env.server();
    }
  }

  @Test
  public void trackingReachesAppsFlyer() {
    Activity a = started();
    // Earlier events are cleared, so exactly these two calls are counted.
    AppsFlyerLib.events.clear();
    NutsGameSDK.EventTracking(a, "Level", Map.of("lv", 5));
    // The key/value arguments are expected to arrive at AppsFlyer as one map.
    NutsGameSDK.NutsEventTracking(a, "Buy", "k1", "v1", "k2", "v2", "k3", "v3");
    List<AppsFlyerLib.Event> ev = AppsFlyerLib.events;
    assertEquals(2, ev.size());
    assertEquals("Level", ev.get(0).name);
    assertEquals(Map.of("lv", 5), ev.get(0).values);
    assertEquals("Buy", ev.get(1).name);
    assertEquals(Map.of("k1", "v1", "k2", "v2", "k3", "v3"), ev.get(1).values);
  }

  @Test
  public void pushLogIsSentOnlyAboveUserId1000() {
    started();
    String id = UUID.randomUUID().toString();
    boolean[] early = {false};
    SdkConfig.setUserId(1000);
    // With user id 1000 this log must never reach the server, and its callback must never fire.
    NutsGameSDK.getInstance().PushLog(new JsonCallback() { public void onSuccess(Object o) { early[0] = true; } }, "a" + id);
    SdkConfig.setUserId(1001);
    assertEquals(1, call(cb -> NutsGameSDK.getInstance().PushLog(cb, "b" + id)).getCode());
    // The variant without a callback. Waiting until "c" arrives shows that earlier sends have had
    // time to land before "a" is checked for absence.
    NutsGameSDK.getInstance().PushLog("c" + id);
    Env.await(() -> s.logs().contains("c" + id));
    assertTrue(s.logs().contains("b" + id));
    assertFalse(early[0] || s.logs().contains("a" + id));
  }

  @Test
  public void accountEmailAndPasswordResetCalls() {
    started();
    NutsGameSDK sdk = NutsGameSDK.getInstance();
    // Random account names keep runs from colliding on the shared server.
    String acc = "u" + UUID.randomUUID().toString().substring(0, 8), email = acc + "@mail.test";
    assertEquals(1, call(cb -> sdk.regAccount(cb, acc)).getCode());
    assertEquals(1, call(cb -> sdk.Register(cb, acc, "secret1", "")).getCode());
    // The same availability check returns 4 once the account is registered; it returned 1 before.
    assertEquals(4, call(cb -> sdk.regAccount(cb, acc)).getCode());
    String ticket = login(acc, "secret1").getData().getTicket();
    assertEquals(1, call(cb -> sdk.getEmialCode(cb, ticket, email)).getCode());
    // The code the server mailed to this address is read back from the server.
    assertEquals(1, call(cb -> sdk.BindEmail(cb, ticket, s.emailCode(email), "secret1")).getCode());
    assertEquals(1, call(cb -> sdk.BackendResetPasswordEmailSend(cb, email)).getCode());
    assertEquals(1, call(cb -> sdk.BackendResetPasswordByCode(cb, s.emailCode(email), acc, "newpass1")).getCode());
    // After the reset, the old password gets code 3 and the new one succeeds.
    assertEquals(3, login(acc, "secret1").getCode());
    assertEquals(1, login(acc, "newpass1").getCode());
    String mailed = acc + "m@mail.test";
    // An address given at registration can also receive a reset mail without a separate bind step.
    assertEquals(1, call(cb -> sdk.Register(cb, acc + "m", "secret1", mailed)).getCode());
    assertEquals(1, call(cb -> sdk.BackendResetPasswordEmailSend(cb, mailed)).getCode());
  }
}
