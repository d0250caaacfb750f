package com.weltador.slg01.sea3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testsupport.Env;

/**
 * Starts the app here: MainGame under Robolectric with the stand-in server and the native stand-in,
 * then the game's login (style from -Dapp.style, lite by default) and a role tracking, as the native game calls them.
 * Run with: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
  @Test
  public void run() {
    String style = System.getProperty("app.style", "lite");
    Env.server().setStyle(style);
    MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
    Env.await(() -> MainGame.s_IsLogSuccess);
    System.out.println("SDK initialised against " + Env.server().url());
    MainGame.static_SdkLogin();
    if ("lite".equals(style)) {
      Env.await(() -> MainGame.s_IsLoginWin);
    } else {
      org.robolectric.shadows.ShadowLooper.idleMainLooper();
      System.out.println("login screen: " + Shadows.shadowOf(game).getNextStartedActivity());
    }
    System.out.println("static_SdkGetString: " + new String(MainGame.static_SdkGetString()));
    MainGame.static_SdkPayItemXM("0,s1,r1,Hero");
    System.out.println("server received: init " + Env.server().requests("init.do").size()
        + ", oauth " + Env.server().requests("oauth.do").size() + ", track " + Env.server().tracks().size());
  }
}
