/*
 * Runs the SDK's login flows under the "standard", "full" and "lite" server styles: account,
 * guest, Google and Facebook logins, the account list on later logins, auto-login from a stored
 * ticket, and registration. start(style) resets static login state and initialises the SDK on a
 * blank activity; login() and screen() open NutsLoginActivity from the intent the SDK started.
 * Each result Bundle is appended to got, and ticket(n, type) checks the n-th one and confirms its
 * ticket with the server.
 */
package com.weltario.play.support;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.OtherConfig;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.fragment.*;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.utils.NutsGameUtils;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  static final String PW = "secret1";
  Activity game;
  final List<Bundle> got = new ArrayList<>();
  /**
   * Appends every success in order, so the size of got counts the logins completed in this test.
   */
  final NutsSDKCallback cb = new NutsSDKCallback() {
    public void onSuccess(Bundle b) { got.add(b); }
    public void onFail() {}
    public void onCancel() {}
  };

  private void start(String style) {
    Env.server().setStyle(style);
    NutsConstant.loginWithEN = NutsConstant.loginWithVI = NutsConstant.loginWithAR = false;
    // Static Google and Facebook state is cleared so that an earlier test's sign-in can't complete
    // one here.
    OtherConfig.isGoogleLogin = false;
    NutsGameSDK.setGoogleSupportNull();
    AccessToken.setCurrentAccessToken(null);
    game = Robolectric.buildActivity(Activity.class).setup().get();
    // A new random ANDROID_ID per test gives each test its own device identity.
    Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    NutsGameSDK.SDKInitialize(game, "appid", "appkey", "en_us");
    // Initialisation is done once the server reply sets one of the language login flags.
    Env.await(() -> NutsConstant.loginWithEN || NutsConstant.loginWithVI || NutsConstant.loginWithAR);
  }

  private NutsLoginActivity screen() {
    Intent i = shadowOf(game).getNextStartedActivity();
    // Fails at once if the SDK started anything other than the login screen.
    assertEquals(NutsLoginActivity.class.getName(), i.getComponent().getClassName());
    NutsLoginActivity a = Robolectric.buildActivity(NutsLoginActivity.class, i).setup().get();
    ShadowLooper.idleMainLooper();
    return a;
  }

  private NutsLoginActivity login() {
    NutsGameSDK.startNutsLogin(game, cb);
    return screen();
  }

  private void again() {
    NutsGameSDK.startNutsLogin(game, cb);
    // Idles a full second because repeated logins finish through delayed main-looper work, not at
    // once.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static View v(Activity a, String id) {
    return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
  }

  private static void type(Activity a, String id, String text) { ((EditText) v(a, id)).setText(text); }

  private static void click(Activity a, String id) {
    v(a, id).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static String name() { return "u" + UUID.randomUUID().toString().substring(0, 8); }

  private static void toast(String end) { Env.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(end)); }

  /** The n-th login result is of this type and carries a ticket that the server knows. */
  private String ticket(int n, String type) {
    Env.await(() -> got.size() >= n);
    // The size must be exact, so a step that delivered an extra result fails here.
    assertEquals(n, got.size());
    assertEquals(type, got.get(n - 1).getString("NUTS_USER_TYPE"));
    String t = got.get(n - 1).getString("NUTS_USER_TICKET");
    int[] code = {0};
    // UserBlance must return code 1 for the ticket, so it is one the server accepts.
    NutsGameSDK.getInstance().UserBlance(new JsonCallback<SucessBean>() {
      public void onSuccess(SucessBean b) { code[0] = b.getCode(); }
    }, t);
    Env.await(() -> code[0] != 0);
    assertEquals(1, code[0]);
    return t;
  }

  private String account() {
    String n = name();
    int[] code = {0};
    NutsGameSDK.getInstance().Register(new JsonCallback<SucessBean>() {
      public void onSuccess(SucessBean b) { code[0] = b.getCode(); }
    }, n, NutsGameUtils.getSha1(PW), "");
    Env.await(() -> code[0] == 1);
    return n;
  }

  private void accountLogin(Activity a, String n, String pw) {
    type(a, "nuts_login_account", n);
    type(a, "nuts_login_pw", pw);
    click(a, "nuts_login_yes");
  }

  @Test
  public void standardStyleAccountLogin() {
    start("standard");
    NutsLoginActivity a = login();
    assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof NutsLoginFragment_En);
    String n = account();
    int signins = Env.server().requests("backendSignin").size();
    // An empty password or an empty account sends no backendSignin request; a wrong password shows
    // a toast ending "(3)".
    accountLogin(a, n, "");
    accountLogin(a, "", PW);
    assertEquals(signins, Env.server().requests("backendSignin").size());
    accountLogin(a, n, "wrong12");
    toast("(3)");
    accountLogin(a, n, PW);
    ticket(1, "NUTS_USER_NUTS");
    // A successful account login closes the login screen.
    assertTrue(a.isFinishing());
  }

  @Test
  public void fullStyleLoginScreenThenAccountListForSeveralTypes() {
    start("full");
    NutsLoginActivity a = login();
    // Checks the exact class: the full style uses NutsLoginFragment itself, not a subclass.
    assertEquals(NutsLoginFragment.class, a.getSupportFragmentManager().getFragments().get(0).getClass());
    click(a, "nuts_login_guest");
    ticket(1, "NUTS_USER_GUEST");
    // switchAccount starts a new login screen, which screen() picks up in the next statement.
    NutsGameSDK.switchAccount(game, cb);
    String n = account();
    accountLogin(screen(), n, PW);
    ticket(2, "NUTS_USER_NUTS");
    a = login();
    // With earlier logins stored, the next login opens in ACCOUNT_LIST mode with a dialog of two
    // entries, the most recent account first; picking it logs in again.
    assertEquals("ACCOUNT_LIST", a.getIntent().getStringExtra("NUTS_SHOW_BIND"));
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(2, list.getListView().getCount());
    assertEquals(n, list.getListView().getItemAtPosition(0));
    shadowOf(list).clickOnItem(0);
    ticket(3, "NUTS_USER_NUTS");
  }

  @Test
  public void fullStyleGoogleUserChoosesGoogleFromAccountList() {
    start("full");
    AccountManager.get(game).addAccountExplicitly(new Account(name() + "@gmail.com", "com.google"), null, null);
    // Google login works once a com.google account exists on the device; the account list then
    // shows "Google" first.
    click(login(), "nuts_login_google");
    ticket(1, "NUTS_USER_GOOGLE");
    assertEquals("ACCOUNT_LIST", login().getIntent().getStringExtra("NUTS_SHOW_BIND"));
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Google", list.getListView().getItemAtPosition(0));
    shadowOf(list).clickOnItem(0);
    ticket(2, "NUTS_USER_GOOGLE");
  }

  @Test
  public void liteStyleLogsInAsGuestAtOnceAndShowsLoginScreenAfterLogout() {
    start("lite");
    NutsGameSDK.startNutsLogin(game, cb);
    ticket(1, "NUTS_USER_GUEST");
    // Lite style logs in as guest without showing any screen.
    assertNull(shadowOf(game).getNextStartedActivity());
    assertFalse(game.isFinishing());
    boolean[] out = {false};
    // The logout callback receives true, and the login screen is started.
    NutsGameSDK.NutsLogOUt(game, r -> out[0] = r);
    assertTrue(out[0]);
    screen();
    int oauth = Env.server().requests("oauth").size();
    NutsLoginActivity a = login();
    // After logout the screen hides registration and sends no oauth request until guest is tapped;
    // a later start logs in as guest again without a screen.
    assertEquals(View.GONE, v(a, "nuts_login_reg").getVisibility());
    assertEquals(oauth, Env.server().requests("oauth").size());
    click(a, "nuts_login_guest");
    ticket(2, "NUTS_USER_GUEST");
    again();
    ticket(3, "NUTS_USER_GUEST");
    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void googleAndFacebookLogin() {
    start("standard");
    NutsLoginActivity a = login();
    click(a, "nuts_login_google");
    // With no Google account on the device, the tap gives no result.
    assertTrue(got.isEmpty());
    AccountManager am = AccountManager.get(game);
    am.addAccountExplicitly(new Account(name() + "@gmail.com", "com.google"), null, null);
    click(a, "nuts_login_google");
    ticket(1, "NUTS_USER_GOOGLE");
    NutsGameSDK.NutsLogOUt(game, r -> {});
    a = screen();
    // The Facebook login picks up an account of type com.facebook.auth.login.
    am.addAccountExplicitly(new Account(name(), "com.facebook.auth.login"), null, null);
    click(a, "nuts_login_facebook");
    ticket(2, "NUTS_USER_FACEBOOK");
  }

  @Test
  public void autoLoginFromStoredTicketThenGuestBindAlert() {
    start("standard");
    click(login(), "nuts_login_guest");
    String t = ticket(1, "NUTS_USER_GUEST");
    // Starts 2 to 4 reuse the stored guest ticket without opening a login screen.
    for (int i = 2; i <= 4; i++) {
      again();
      assertEquals(t, ticket(i, "NUTS_USER_GUEST"));
    }
    // No AppsFlyer event value equals the ticket.
    assertTrue(AppsFlyerLib.events.stream().noneMatch(e -> e.values.containsValue(t)));
    assertNull(shadowOf(game).getNextStartedActivity());
    // The fifth start shows the tourist sign-in alert instead of logging in; its negative button
    // continues with the same guest ticket.
    again();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertEquals(LocalStrings.getInstance().getString("tourist_signin_alert"), shadowOf(alert).getMessage());
    assertEquals(4, got.size());
    alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(t, ticket(5, "NUTS_USER_GUEST"));
  }

  @Test
  public void registerChecksAccountAndRepeatPasswordThenLogsIn() {
    start("standard");
    NutsLoginActivity a = login();
    click(a, "nuts_login_reg");
    assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof NutsRegisterFragment);
    type(a, "nuts_reg_name", account());
    ((EditText) v(a, "nuts_reg_name")).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    toast("(4)");
    String n = name();
    type(a, "nuts_reg_name", n);
    type(a, "nuts_reg_pw", PW);
    // nuts_reg_mail holds the repeated password here; a mismatch shows the "pwsome" toast and
    // sends no signup.
    type(a, "nuts_reg_mail", "secret2");
    click(a, "nuts_reg_yes");
    assertEquals(LocalStrings.getInstance().getString("pwsome"), ShadowToast.getTextOfLatestToast());
    assertTrue(Env.server().requests("backendSignup").stream().noneMatch(p -> n.equals(p.get("account"))));
    type(a, "nuts_reg_mail", PW);
    // Pointing sdk.server at an unreachable local port makes signup fail with the service error
    // toast, and the progress dialog is closed.
    System.setProperty("sdk.server", "http://127.0.0.1:1");
    click(a, "nuts_reg_yes");
    toast(LocalStrings.getInstance().getString("nuts_service_err"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // Once Env.server() has been called again, the retry reaches the server and logs in.
    Env.server();
    click(a, "nuts_reg_yes");
    ticket(1, "NUTS_USER_NUTS");
    Map<String, String> sent = Env.server().requests("backendSignup").stream().filter(p -> n.equals(p.get("account"))).findFirst().get();
    // The server receives the SHA-1 of the password in "second", and the plain password appears in
    // no field.
    assertEquals(NutsGameUtils.getSha1(PW), sent.get("second"));
    assertFalse(sent.containsValue(PW));
  }
}
