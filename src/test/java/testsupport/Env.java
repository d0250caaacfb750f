package testsupport;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/** Test support: the stand-in server (one per test JVM sandbox) and waiting for answers on the main looper. */
public final class Env {
  private static SdkServer server;

  private Env() {}

  /** The stand-in server, and the app signed as an installed app is (the SDK logs its key hash at start). */
  public static SdkServer server() {
    Context app = RuntimeEnvironment.getApplication();
    Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature("0102")};
    if (server == null) {
      try {
        server = SdkServer.start(0);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    System.setProperty("sdk.server", server.url());
    return server;
  }

  /** Runs the main looper until the condition holds; requests are answered on other threads. */
  public static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    ShadowLooper.idleMainLooper();
  }
}
