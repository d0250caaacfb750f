package com.weltador.slg01.sea3;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
  @Test
  public void startInitialisesTheSdk() {
    Env.server();
    Robolectric.buildActivity(MainGame.class).setup();
    Env.await(() -> MainGame.s_IsLogSuccess);
    assertTrue(Env.server().requests("init.do").size() > 0);
  }
}
