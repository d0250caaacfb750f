/*
 * Drives BankActivity under Robolectric with a PayEntry extra and checks the bank page it loads,
 * the status reports it sends to the shared PayReporter.instance, its back and cancel handling,
 * and its load-timeout error view. The @Before hook sets the product id and installs a listener
 * that collects each report; open() builds a set-up activity, and page() fakes a page start
 * followed by a JavaScript callback through the "entry" interface. The @After hook removes the
 * listener, since the reporter instance outlives each test.
 */
package com.lanrevan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.lanrevan.client.result.PayReporter;
import com.lanrevan.config.PayCommonParams;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.PayRecord;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {
  /**
   * Query the activity is expected to append to the bank URL, built from the PayEntry fields in
   * open() and the product id set in listen(); promotionId is empty.
   */
  private static final String Q = "?&productId=P1&price=100&promotionId=&transactionId=T1&propsName=Gems&msisdn=M&customerId=C";
  private final List<Object[]> reports = new ArrayList<>();

  @Before
  public void listen() {
    PayCommonParams.setProductId("P1");
    // The listener's third argument is dropped, so each entry in reports holds only type, status
    // and record, in that order.
    PayReporter.instance.setListener((t, s, c, r) -> reports.add(new Object[] {t, s, r}));
  }

  @After
  public void reset() {
    PayReporter.instance.setListener(null);
  }

  private static BankActivity open(String publisher) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), BankActivity.class);
    i.putExtra("entry", new PayEntry(publisher, "100", "T1", "Gems", "M", "C", "VND"));
    return Robolectric.buildActivity(BankActivity.class, i).setup().get();
  }

  private static void page(BankActivity a, String url, String json) {
    WebView w = a.webView;
    // onPageStarted has to come first: a callback only counts when it comes from a page whose
    // start URL is under the publisher's bank URL.
    shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
    ((BankActivity.JsCallbackBridge) shadowOf(w).getJavascriptInterface("entry")).callback(json);
  }

  private static void idle(long ms) {
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static String url(BankActivity a) {
    return shadowOf(a.webView).getLastLoadedUrl();
  }

  @Test
  public void loadsTheBankPagePerPublisher() {
    assertEquals(PayCommonParams.PayUrls.vnBankUrl + Q, url(open("vnbank")));
    // "IDBANK" still selects the ID bank page, so publisher matching ignores case at least here.
    assertEquals(PayCommonParams.PayUrls.idBankUrl + Q, url(open("IDBANK")));
    BankActivity other = open("card");
    // Any other publisher loads no page, and a later callback, even from a bank URL, produces no
    // report.
    assertEquals("", url(other));
    page(other, PayCommonParams.PayUrls.vnBankUrl, "{\"status\":1}");
    assertTrue(reports.isEmpty());
  }

  @Test
  public void bankPageCallbackReportsItsStatus() {
    BankActivity a = open("vnbank");
    // A callback from a non-bank URL and an unparsable body are both ignored. Example:
    // {"status":7} from vnBankUrl+"?x=1" gives one report of type 14, status 7, and a record with
    // the entry's VND, T1 and 100.
    page(a, "https://other.example/pay", "{\"status\":1}");
    page(a, PayCommonParams.PayUrls.vnBankUrl + "?x=1", "not json");
    assertTrue(reports.isEmpty());
    page(a, PayCommonParams.PayUrls.vnBankUrl + "?x=1", "{\"status\":7}");
    assertEquals(1, reports.size());
    assertEquals(14, reports.get(0)[0]);
    assertEquals(7, reports.get(0)[1]);
    PayRecord r = (PayRecord) reports.get(0)[2];
    assertEquals("VND", r.getCurrency());
    assertEquals("T1", r.getTransactionId());
    assertEquals(100, r.getPrice());
    assertEquals(View.VISIBLE, a.completeButton.getVisibility());
    // Once a status has been reported, back only closes; no 603 report follows.
    a.backButton.performClick();
    assertTrue(a.isFinishing());
    assertEquals(1, reports.size());
  }

  @Test
  public void cancelReports603AndCloses() {
    BankActivity a = open("vnbank");
    // Closing before any status arrives reports 603 with the entry's transaction id.
    a.backButton.performClick();
    assertTrue(a.isFinishing());
    assertEquals(603, reports.get(0)[1]);
    assertEquals("T1", ((PayRecord) reports.get(0)[2]).getTransactionId());
  }

  @Test
  public void backTwiceWithinTwoSecondsCloses() {
    BankActivity a = open("vnbank");
    shadowOf(a.webView).setCanGoBack(true);
    // The first press steps back in the WebView history; the second, right after it, closes and
    // reports 603 even though history remains.
    a.onBackPressed();
    assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    assertFalse(a.isFinishing());
    assertTrue(reports.isEmpty());
    a.onBackPressed();
    assertTrue(a.isFinishing());
    assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    assertEquals(603, reports.get(0)[1]);
  }

  @Test
  public void errorOnlyAfterTimeoutWithNoLoadAndRefreshReloads() {
    BankActivity late = open("vnbank");
    BankActivity never = open("vnbank");
    // Timeline: late finishes loading at 2000 ms; at 29900 ms neither activity shows the error,
    // and at 30000 ms the one that never loaded does.
    idle(2000);
    shadowOf(late.webView).getWebViewClient().onPageFinished(late.webView, PayCommonParams.PayUrls.vnBankUrl);
    idle(27900);
    assertEquals(View.GONE, late.errorText.getVisibility());
    assertEquals(View.GONE, never.errorText.getVisibility());
    idle(100);
    assertEquals(View.VISIBLE, never.errorText.getVisibility());
    // Refresh is found by resource name; it reloads the WebView, and a finished load then hides
    // the error again.
    never.findViewById(never.getResources().getIdentifier("btn_refresh", "id", never.getPackageName())).performClick();
    assertEquals(1, shadowOf(never.webView).getReloadInvocations());
    shadowOf(never.webView).getWebViewClient().onPageFinished(never.webView, PayCommonParams.PayUrls.vnBankUrl);
    idle(1000);
    assertEquals(View.GONE, never.errorText.getVisibility());
  }

  @Test
  public void noEntryClosesAtOnce() {
    // Only "publisher" is set, with no "entry": the activity finishes during setup and never
    // creates its WebView.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), BankActivity.class).putExtra("publisher", "vnbank");
    BankActivity a = Robolectric.buildActivity(BankActivity.class, i).setup().get();
    assertTrue(a.isFinishing());
    assertNull(a.webView);
  }
}
