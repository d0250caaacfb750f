/*
 * Tests the payment flows that start at NutsGameSDK.startNutsPay, running them against the shared
 * SdkServer from Env and the BillingService class. start() runs before each test: it initialises
 * the SDK and picks a new product ref. A test then logs in, sets the price and balance for that
 * ref on the server, and calls pay(). pay() builds whichever screen the SDK launched from the
 * Intent it captured, and the test drives that screen by clicks, billing answers or a web
 * callback. The result comes back through cb, which fills paid or fail. The tests then check both
 * those fields and the requests the server recorded.
 */
package com.weltario.play.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.android.vending.billing.BillingService;
import com.lanrevan.data.PayEntry;
import com.lanrevan.ui.BankActivity;
import com.weltario.play.activity.GooglePayActivity;
import com.weltario.play.activity.NutsPayActivity;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import sdkserver.SdkServer;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
  /**
   * A static counter that start() pre-increments, so the first test gets ref "gem1", the next
   * "gem2", and so on. Each test therefore prices and buys its own SKU on the shared server.
   */
  static int n;
  SdkServer srv;
  Activity act;
  String ref, fail;
  Bundle paid;
  int user;
  /**
   * onSuccess turns a null Bundle into an empty one, so "paid != null" means success even when no
   * data came back. pay() clears paid and fail before every run.
   */
  final NutsPayCallback cb = new NutsPayCallback() {
    public void onSuccess(Bundle b) { paid = b == null ? new Bundle() : b; }
    public void onFail(String m) { fail = m; }
    public void onCancel() {}
  };

  @Before
  public void start() {
    srv = Env.server();
    // end() sets the style back to "standard" for other test classes that use the same server.
    srv.setStyle("lite");
    // Clears the owned purchases and any pending approval left over from an earlier test.
    BillingService.reset();
    // loginWithAR is cleared in end(), so the wait below can only pass once this test's
    // SDKInitialize has set it again.
    NutsConstant.loginWithEN = NutsConstant.loginWithVI = NutsConstant.isLoginShow = false;
    act = Robolectric.buildActivity(Activity.class).setup().get();
    NutsGameSDK.SDKInitialize(act, "appid", "appkey", "en_us");
    await(() -> NutsConstant.loginWithAR);
    ref = "gem" + ++n;
  }

  @After
  public void end() {
    srv.setStyle("standard");
    NutsConstant.loginWithAR = false;
  }

  /**
   * Each poll also moves the main looper forward by 200 ms, so delayed posts run as well as idle
   * ones.
   */
  static void await(BooleanSupplier c) {
    Env.await(() -> { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); return c.getAsBoolean(); });
  }

  void login() {
    boolean[] in = {false};
    // The flag is cleared before every call, because checkPayAllsConsumesLeftover logs in twice.
    NutsConstant.isLoginShow = false;
    NutsGameSDK.startNutsLogin(act, new NutsSDKCallback() {
      public void onSuccess(Bundle b) { in[0] = true; }
      public void onFail() {}
      public void onCancel() {}
    });
    await(() -> in[0]);
    // The cached UserConfig is stored under key "1". Its user id is the key the server uses for
    // balances.
    user = ConfigCache.getInstance().query(UserConfig.class).get("1").getUserID();
  }

  <T extends Activity> T pay(String mode, Class<T> screen) {
    paid = null;
    fail = null;
    NutsGameSDK.startNutsPay(act, "s1", ref, mode, "ext", cb);
    Intent[] i = {null};
    // getNextStartedActivity removes each Intent it returns. Intents for other components are
    // dropped until the one for the wanted screen arrives.
    await(() -> (i[0] = shadowOf(act).getNextStartedActivity()) != null
        && new ComponentName(act, screen).equals(i[0].getComponent()));
    // The screen is built from the SDK's own Intent so that it sees the extras the SDK attached.
    return Robolectric.buildActivity(screen, i[0]).setup().get();
  }

  /**
   * The order that the latest pay() created, cached under key "1".
   */
  PayConfig order() { return ConfigCache.getInstance().query(PayConfig.class).get("1"); }

  /**
   * Waits until the Google screen has started an activity for result and returns its Intent. buy()
   * hands this Intent to BillingService.answer.
   */
  Intent buyIntent(Activity g) {
    ShadowActivity.IntentForResult[] r = {null};
    await(() -> (r[0] = shadowOf(g).getNextStartedActivityForResult()) != null);
    return r[0].intent;
  }

  void buy(Activity g, boolean approve) {
    Intent in = buyIntent(g);
    // Without approval, answer() returns USER_CANCELED, and resultCode() maps that to
    // RESULT_CANCELED.
    if (approve) BillingService.approveNextPurchase();
    Intent a = BillingService.answer(in);
    // Delivers the answer to the screen as its activity result.
    shadowOf(g).receiveResult(in, BillingService.resultCode(a), a);
  }

  void click(Activity a, String id) {
    // The view id is looked up by name through ResourceHelper. Idling the looper afterwards lets
    // work posted by the click run.
    a.findViewById(ResourceHelper.getResourceId(a, id, "id")).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void googlePurchase() {
    login();
    srv.setPrice(ref, 250);
    srv.setBalance(user, 40);
    Activity g = pay("PAY_GOOGLE", GooglePayActivity.class);
    // The order must carry the server's price (250) and balance (40). The balance is compared as a
    // floating-point value with delta 0.
    assertEquals(250, order().getPrice());
    assertEquals(40, order().getBlance(), 0);
    // Cancelled purchase: fail is set, the screen closes, paid stays null and no googleiap request
    // reaches the server.
    buy(g, false);
    await(() -> fail != null);
    assertTrue(g.isFinishing());
    assertNull(paid);
    assertTrue(srv.requests("googleiap").isEmpty());

    g = pay("PAY_GOOGLE", GooglePayActivity.class);
    // The order id is read before buying, because the purchase's developerPayload is expected to
    // carry it.
    String id = order().getOrderid();
    buy(g, true);
    await(() -> paid != null);
    assertEquals("250", paid.getString("PAY_NUTSVALUE"));
    assertEquals("USD", paid.getString("PAY_CURRENCY"));
    assertEquals(id, paid.getString("PAY_TRANSACTIONID"));
    // The purchase JSON the server received embeds the order id as developerPayload.
    assertTrue(srv.requests("googleiap").get(0).get("Purchase").contains("\"developerPayload\":\"" + id + "\""));
    // No owned SKUs are left, so the purchase was consumed after the server confirmed it.
    assertTrue(BillingService.getOwnedSkus().isEmpty());
    assertTrue(g.isFinishing());
  }

  @Test
  public void checkPayAllsConsumesLeftover() {
    login();
    Activity g = pay("PAY_GOOGLE", GooglePayActivity.class);
    BillingService.approveNextPurchase();
    // The purchase becomes owned, but no result is delivered to the screen, so the app never hears
    // about it.
    BillingService.answer(buyIntent(g));
    assertEquals(ref, BillingService.getOwnedSkus().get(0));
    // Logging in again must find the leftover purchase and consume it.
    login();
    await(() -> BillingService.getOwnedSkus().isEmpty());
  }

  @Test
  public void nCoinPay() {
    login();
    srv.setPrice(ref, 300);
    srv.setBalance(user, 1000);
    Activity p = pay("PAY_NUTS", NutsPayActivity.class);
    click(p, "nuts_pay_nco_btn");
    // Waits until the newest alert is the confirmation dialog rather than a progress dialog.
    await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertNotNull(paid);
    // 1000 minus the price of 300 leaves 700.
    assertEquals(700, srv.balance(user));
    assertEquals("NUTSCOIN", srv.requests("pay").get(srv.requests("pay").size() - 1).get("cardtype"));

    // 299 is one less than the price, so the coin button must not go ahead.
    srv.setBalance(user, 299);
    int sent = srv.requests("pay").size();
    p = pay("PAY_NUTS", NutsPayActivity.class);
    // The dialog is captured before the click. If it is still the newest afterwards, the click
    // opened no new dialog.
    Dialog d = ShadowDialog.getLatestDialog();
    click(p, "nuts_pay_nco_btn");
    assertSame(d, ShadowDialog.getLatestDialog());
    assertEquals(sent, srv.requests("pay").size());
    assertEquals(299, srv.balance(user));
  }

  @Test
  public void blueCoins() throws Exception {
    login();
    // The country is set to "id" before paying; the entry's publisher is then expected to be
    // "idbank".
    NutsGameSDK.setNutsPayCountry("id");
    Activity p = pay("PAY_NUTS", NutsPayActivity.class);
    click(p, "nuts_pay_tab_blue");
    click(p, "nuts_pay_nco_btn");
    Intent[] i = {null};
    await(() -> (i[0] = shadowOf(p).getNextStartedActivity()) != null);
    assertEquals(BankActivity.class.getName(), i[0].getComponent().getClassName());
    PayEntry e = (PayEntry) i[0].getSerializableExtra("entry");
    // The transaction id is expected to be one more than the cached order id; for example, order
    // "500" gives "501".
    assertEquals(String.valueOf(Long.parseLong(order().getOrderid()) + 1), e.getTransactionId());
    assertEquals("idbank", e.getPublisher());
    assertEquals(ref, e.getPropsName());
    assertEquals("BLUECOINS", srv.requests("pay").get(srv.requests("pay").size() - 1).get("cardtype"));
    BankActivity b = Robolectric.buildActivity(BankActivity.class, i[0]).setup().get();
    WebView w = b.findViewById(ResourceHelper.getResourceId(b, "wb_content", "id"));
    // Page-started is called by hand with the last loaded URL, because the shadow WebView does not
    // call its client while loading.
    shadowOf(w).getWebViewClient().onPageStarted(w, shadowOf(w).getLastLoadedUrl(), null);
    Object js = shadowOf(w).getJavascriptInterface("entry");
    // Reflection calls callback on the object registered under "entry". setAccessible allows the
    // call whatever the class's access level. Status 1 should then report success to cb.
    Method m = js.getClass().getMethod("callback", String.class);
    m.setAccessible(true);
    m.invoke(js, "{\"status\":1}");
    ShadowLooper.idleMainLooper();
    assertNotNull(paid);
    assertTrue(p.isFinishing());
  }

  void sms() {
    Activity p = pay("PAY_NUTS", NutsPayActivity.class);
    click(p, "nuts_pay_tab_sms");
    click(p, "nuts_pay_nco_btn");
    // Same rule as in blueCoins: the expected id is one more than the cached order id.
    String id = String.valueOf(Long.parseLong(order().getOrderid()) + 1);
    await(() -> srv.requests("pay").stream().anyMatch(m -> "BLUESMS".equals(m.get("cardtype"))));
    // This branch runs only in the run where the permission was denied. There, nothing may be sent
    // until the permission is granted and the request result is delivered.
    if (p.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
      await(() -> shadowOf(p).getLastRequestedPermission() != null);
      assertEquals(Manifest.permission.SEND_SMS, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
      assertFalse(sent(id));
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
      p.onRequestPermissionsResult(637638, new String[] {Manifest.permission.SEND_SMS},
          new int[] {PackageManager.PERMISSION_GRANTED});
    }
    await(() -> sent(id));
    assertTrue(p.isFinishing());
  }

  boolean sent(String id) {
    ShadowSmsManager.TextSmsParams t = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    // The SMS counts as sent only if the last message ends with a space followed by the id.
    return t != null && t.getText().endsWith(" " + id);
  }

  @Test
  public void smsPay() {
    login();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    // The first run takes the path where the permission is already granted. After the permission
    // is denied, the second run takes the prompt path.
    sms();
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
    sms();
  }

  @Test
  public void notLoggedIn() {
    // No login has happened, so the failure is reported at once, without waiting, and no screen is
    // started.
    NutsGameSDK.startNutsPay(act, "s1", ref, "PAY_GOOGLE", "ext", cb);
    assertNotNull(fail);
    assertNull(shadowOf(act).getNextStartedActivity());
  }
}
