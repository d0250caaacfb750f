/*
 * Checks SDK-wide rules: HTTP replies parsed by JsonCallback's type argument and delivered on the
 * calling thread, string lookup fallbacks by language, account and password validation toasts, and
 * the SHA-1 helper. get() sends one request and waits on a box that the caller's callback must
 * fill, so every callback here stores into box[0], error callbacks included.
 */
package com.weltario.play.http;

import static org.junit.Assert.*;

import android.content.Context;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.utils.NutsGameUtils;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  private Object[] get(String path, JsonCallback<?> cb, Object[] box) {
    // The space in "x y" makes the request carry a value that needs encoding.
    NutsGameUtils.HttpgetWtthdata(Env.server().url() + path, Map.of("account", "x y"), cb);
    Env.await(() -> box[0] != null);
    return box;
  }

  @Test
  public void repliesParseIntoTheTypeArgumentOnTheMainThreadAndFailuresReachOnFailure() {
    Object[] typed = {null, null};
    get("/SDKV2/backendAccountExist.do", new JsonCallback<SucessBean>() {
      public void onSuccess(SucessBean b) { typed[1] = Thread.currentThread(); typed[0] = b; }
    }, typed);
    assertEquals(1, ((SucessBean) typed[0]).getCode());
    // The callback runs on the test's own thread, which Robolectric treats as the main thread.
    assertSame(Thread.currentThread(), typed[1]);
    Object[] raw = {null};
    get("/SDKV2/backendAccountExist.do", new JsonCallback() { public void onSuccess(Object o) { raw[0] = o; } }, raw);
    // With a raw JsonCallback the reply arrives as a Map, and the numeric code arrives as the
    // Double 1.0.
    assertEquals(1.0, ((Map<?, ?>) raw[0]).get("code"));
    // Both paths must end in onError; reaching onSuccess fails the test.
    for (String bad : new String[] {"/nothing", "/fanpage"}) {
      Object[] err = {null};
      get(bad, new JsonCallback<SucessBean>() {
        public void onSuccess(SucessBean b) { fail(bad); }
        public void onError(AppException e) { err[0] = e; }
      }, err);
    }
  }

  @Test
  public void stringsFallBackToEnglishThenToTheKey() {
    String lang = SdkConfig.getLanguage();
    try {
      // A leading space and mixed case still resolve to "en".
      SdkConfig.setLanguage(" EN_us");
      assertEquals("en", LocalStrings.language());
      assertEquals("Exit", LocalStrings.getInstance().getString("exit"));
      assertEquals("Payment successful.", LocalStrings.getInstance().getString("19"));
      // Under vi_VN the test still expects "Exit" for "exit", and an unknown key comes back
      // unchanged.
      SdkConfig.setLanguage("vi_VN");
      assertEquals("Exit", LocalStrings.getInstance().getString("exit"));
      assertEquals("no_such_key", LocalStrings.getInstance().getString("no_such_key"));
    } finally {
      // SdkConfig's language is static, so it is restored for other tests.
      SdkConfig.setLanguage(lang);
    }
  }

  @Test
  public void accountAndPasswordRulesShowTheTips() {
    for (String ok : new String[] {"player_01", "a.b+c@mail.example.com"}) assertTrue(ok, NutsGameUtils.matchAccount(ctx, ok));
    assertNull(ShadowToast.getTextOfLatestToast());
    // Rejected here: too short, containing a space, 21 characters, ending in "@facebook" or
    // "@android", and null; these leave the account tips toast.
    for (String bad : new String[] {"abc12", "bad name", "a23456789012345678901", "123456789@facebook", "x@android", null}) {
      assertFalse(bad, NutsGameUtils.matchAccountReg(ctx, bad));
    }
    assertEquals(LocalStrings.getInstance().getString("nutsplay_viewstring_account_tips"), ShadowToast.getTextOfLatestToast());
    // Passwords of 6 and 20 digits pass; 5 and 21 digits fail and show the password tips toast.
    assertTrue(NutsGameUtils.matchPwReg(ctx, "123456") && NutsGameUtils.matchPw(ctx, "12345678901234567890"));
    assertFalse(NutsGameUtils.matchPw(ctx, "12345") || NutsGameUtils.matchPw(ctx, "123456789012345678901"));
    assertEquals(LocalStrings.getInstance().getString("nutsplay_viewstring_password_tips"), ShadowToast.getTextOfLatestToast());
    // Pins the lowercase hex digest for "abc".
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", NutsGameUtils.getSha1("abc"));
  }

}
