/*
 * Covers binding guest and Facebook identities to accounts, Facebook binding for the current
 * account, and switching or logging out from the user center. game(style) initialises the SDK on a
 * blank activity; login(action) runs a UI step and waits for CB to put a new result Bundle into
 * the static last; next() builds whichever activity was started last, so tests walk from screen to
 * screen. The helpers share state through last and the server, so call order matters: last is
 * cleared before each awaited step.
 */
package com.weltario.play.fragment;

import static com.facebook.login.LoginManager.ACCOUNT_TYPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.weltador.slg01.sea3.R;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.NutsGameUtils;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class BindAndUserCenterTest {
  public static Bundle last;
  /**
   * Records each successful login result; failure and cancel do nothing, so a failed step leaves
   * last null.
   */
  public static final NutsSDKCallback CB = new NutsSDKCallback() {
    public void onSuccess(Bundle b) { last = b; }
    public void onFail() {}
    public void onCancel() {}
  };

  /** The game's start: SDK init on a fresh activity, server in the given login style. */
  public static Activity game(String style) {
    Env.server().setStyle(style);
    // The flags are cleared so the wait below passes only once this initialisation sets one; the
    // Facebook token is cleared so no earlier login carries over.
    NutsConstant.loginWithEN = NutsConstant.loginWithVI = NutsConstant.loginWithAR = false;
    AccessToken.setCurrentAccessToken(null);
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    NutsGameSDK.SDKInitialize(a, "appid", "appkey", "en_us");
    Env.await(() -> NutsConstant.loginWithEN || NutsConstant.loginWithVI || NutsConstant.loginWithAR);
    return a;
  }

  /** Runs the action and waits for the login callback; returns the ticket. */
  public static String login(Runnable action) {
    // Cleared first so the wait is for a new callback, not a stale Bundle.
    last = null;
    action.run();
    Env.await(() -> last != null);
    return last.getString("NUTS_USER_TICKET");
  }

  @SuppressWarnings("unchecked")
  public static <T extends Activity> T next(Activity from) {
    // Builds the activity named by the started intent and passes the intent to it; a class that
    // can't be loaded fails the test.
    Intent i = shadowOf(from).getNextStartedActivity();
    try {
      return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    // Idling runs the UI work the click posted before the caller checks its effect.
    ShadowLooper.idleMainLooper();
  }

  static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

  /**
   * The suffix is nanoTime modulo 10^11 in base 36; for example, prefix "b" and a remainder of 36
   * give "b10". It keeps names new on the shared server.
   */
  public static String fresh(String prefix) { return prefix + Long.toString(System.nanoTime() % 100000000000L, 36); }

  static String name(Activity userCenter) {
    return ((TextView) userCenter.findViewById(R.id.nuts_user_name)).getText().toString();
  }

  /**
   * Reads from last, so it only works after a login has filled it.
   */
  static String type() { return last.getString("NUTS_USER_TYPE"); }

  static Map<String, String> lastRequest(String endpoint) {
    List<Map<String, String>> r = Env.server().requests(endpoint);
    // Latest parameters sent to that endpoint; when none are recorded, get(-1) throws.
    return r.get(r.size() - 1);
  }

  static Activity bindScreen(Activity game) {
    NutsGameSDK.showUserCenter(game, CB);
    Activity uc = next(game);
    click(uc, R.id.nuts_user_bind);
    // The bind form replaces the user center's content in the same activity, so the wait is for
    // its repeat-password field to exist.
    Env.await(() -> uc.findViewById(R.id.nuts_bind_pw) != null);
    return uc;
  }

  static void enter(Activity a, String name, String repeat) {
    type(a, R.id.nuts_bind_nuts_name, name);
    type(a, R.id.nuts_bind_nuts_pw, "secret1");
    type(a, R.id.nuts_bind_pw, repeat);
    last = null;
    // last is cleared so a following wait or assertNull sees only this click's result.
    click(a, R.id.nuts_bind_nuts_yes);
  }

  @Test
  public void guestAndFacebookIdentitiesBindToNewAccountsThenLogIn() {
    Activity g = game("lite");
    String guest = login(() -> NutsGameSDK.startNutsLogin(g, CB));
    int binds = Env.server().requests("thirdBindAccount").size();
    Activity b = bindScreen(g);
    String name = fresh("b");
    // A mismatched repeat password sends no bind. Only the matching second attempt binds: it
    // returns a NUTS ticket other than the guest's, closes the form and adds one thirdBindAccount
    // request.
    enter(b, name, "secret2");
    String bound = login(() -> enter(b, name, "secret1"));
    assertEquals("NUTS_USER_NUTS", type());
    assertNotEquals(guest, bound);
    assertTrue(b.isFinishing());
    assertEquals(binds + 1, Env.server().requests("thirdBindAccount").size());

    // The Facebook login picks up an AccountManager account of the Facebook account type.
    AccountManager.get(g).addAccountExplicitly(new Account(fresh("fb"), ACCOUNT_TYPE), null, null);
    NutsGameSDK.switchAccount(g, CB);
    Activity l = next(g);
    login(() -> click(l, R.id.nuts_login_facebook));
    assertEquals("NUTS_USER_FACEBOOK", type());
    String fbId = AccessToken.getCurrentAccessToken().getUserId();
    Activity g2 = game("lite");
    Activity f = bindScreen(g2);
    enter(f, name, "secret1");
    // The name is already taken, so the bind fails with a toast ending "(4)" and no login result.
    Env.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(4)"));
    assertNull(last);
    login(() -> enter(f, name + "f", "secret1"));
    assertEquals("NUTS_USER_NUTS", type());
    // The bind sends the Facebook identity as oauthSource and oauthId; after it, a Facebook login
    // returns the NUTS account it is bound to.
    assertEquals("facebook", lastRequest("thirdBindAccount").get("oauthSource"));
    assertEquals(fbId, lastRequest("thirdBindAccount").get("oauthId"));
    NutsGameSDK.switchAccount(g2, CB);
    Activity l2 = next(g2);
    login(() -> click(l2, R.id.nuts_login_facebook));
    assertEquals("NUTS_USER_NUTS", type());
  }

  @Test
  public void facebookBindsToCurrentAccountFromUserCenterAndFaceBookBind() {
    Activity g = game("lite");
    String ticket = login(() -> NutsGameSDK.startNutsLogin(g, CB));
    String fb = fresh("fb");
    AccountManager.get(g).addAccountExplicitly(new Account(fb, ACCOUNT_TYPE), null, null);
    NutsGameSDK.showUserCenter(g, CB);
    click(next(g), R.id.nuts_user_bind_fb);
    // The toast names the Facebook account, and the request carries the current ticket and the
    // token's user id.
    Env.await(() -> ("Facebook: " + fb).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(ticket, lastRequest("accountBindThird").get("ticket"));
    assertEquals(AccessToken.getCurrentAccessToken().getUserId(), lastRequest("accountBindThird").get("oauthId"));

    int n = Env.server().requests("accountBindThird").size();
    // faceBookBind starts an activity that finishes by itself after one more accountBindThird
    // request and the same toast; isFacebookBind is false afterwards.
    NutsGameSDK.faceBookBind(g);
    Activity fa = next(g);
    Env.await(fa::isFinishing);
    assertEquals(n + 1, Env.server().requests("accountBindThird").size());
    assertEquals("Facebook: " + fb, ShadowToast.getTextOfLatestToast());
    assertFalse(NutsConstant.isFacebookBind);
  }

  @Test
  public void switchAccountAndUserCenterEndWithNewTicket() {
    Activity g = game("lite");
    String guest = login(() -> NutsGameSDK.startNutsLogin(g, CB));
    String acc = fresh("s");
    int n = Env.server().requests("backendSignup").size();
    NutsGameSDK.getInstance().Register(new JsonCallback<Object>() {
      public void onSuccess(Object o) {}
    }, acc, NutsGameUtils.getSha1("secret1"), "secret1");
    Env.await(() -> Env.server().requests("backendSignup").size() > n);
    NutsGameSDK.switchAccount(g, CB);
    Activity l = next(g);
    type(l, R.id.nuts_login_account, acc);
    type(l, R.id.nuts_login_pw, "secret1");
    String switched = login(() -> click(l, R.id.nuts_login_yes));
    assertEquals("NUTS_USER_NUTS", type());

    NutsGameSDK.showUserCenter(g, CB);
    Activity uc = next(g);
    // The user center shows the account name with "NUTS" on the next line; for a guest it shows
    // "ID <userID>" with "GUEST".
    assertEquals(acc + "\nNUTS", name(uc));
    // Switch closes the user center and starts the login screen from it; a guest login there gives
    // a third distinct ticket.
    click(uc, R.id.nuts_user_switch);
    assertTrue(uc.isFinishing());
    Activity l2 = next(uc);
    String again = login(() -> click(l2, R.id.nuts_login_guest));
    assertEquals("NUTS_USER_GUEST", type());
    assertEquals(3, java.util.Set.of(guest, switched, again).size());

    NutsGameSDK.showUserCenter(g, CB);
    Activity uc2 = next(g);
    assertEquals("ID " + ConfigCache.getInstance().query(UserConfig.class).get("1").getUserID() + "\nGUEST", name(uc2));
    // Logout closes the user center, clears the ticket stored under key "1" and opens the login
    // screen.
    click(uc2, R.id.nuts_user_logout);
    assertTrue(uc2.isFinishing());
    assertNull(ConfigCache.getInstance().query(UserConfig.class).get("1").getTicket());
    assertEquals(NutsLoginActivity.class.getName(), shadowOf(uc2).getNextStartedActivity().getComponent().getClassName());
  }
}
