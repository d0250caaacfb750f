/*
 * Tests the invite bonus list, the floating button, the permission request screen, the exit dialog
 * and SpringAnimator's pop-in. game, login, CB and fresh come from a static import of
 * BindAndUserCenterTest. Most tests call Env.server() first, so the SDK points at the shared
 * server. The list checks rebuild a new NutsFacebookActivity each time, so rows reflect the
 * server's latest state. Callback results are counted in count, which JUnit gives a fresh instance
 * for every test method.
 */
package com.weltario.play.support;

import static android.Manifest.permission.CAMERA;
import static com.weltario.play.fragment.BindAndUserCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.weltador.slg01.sea3.MainGame;
import com.weltador.slg01.sea3.R;
import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.permission.PermissionsActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {
  /**
   * The permission test uses index 0. The exit test uses index 0 for exits and index 1 for
   * cancels.
   */
  int[] count = new int[3];

  static ListView bonusList() {
    // A new activity is built on every call, so its adapter reloads from the server.
    ListView lv = Robolectric.buildActivity(NutsFacebookActivity.class).setup().get().findViewById(R.id.listview_facebook);
    Env.await(() -> lv.getAdapter() != null);
    return lv;
  }

  static void toast(String text) { Env.await(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

  @Test
  public void inviteBonusListLoadsInvitesAndClaims() {
    Activity g = game("lite");
    login(() -> NutsGameSDK.startNutsLogin(g, CB));
    // Number of pushInvite requests before inviting. Exactly one more must arrive.
    int pushed = Env.server().requests("pushInvite").size();
    ListView lv = bonusList();
    assertEquals(4, lv.getAdapter().getCount());
    View row = lv.getAdapter().getView(0, null, lv);
    assertEquals("Invite 1 friend[0/1]", ((TextView) row.findViewById(R.id.facebook_message)).getText().toString());
    // The claim button cannot be pressed before anyone has been invited.
    assertFalse(row.findViewById(R.id.facebook_btn1).isClickable());
    row.findViewById(R.id.facebook_btn2).performClick(); // not signed in to Facebook: no invite
    // After a token with user_friends is set, the same click must push an invite to the server.
    AccessToken.setCurrentAccessToken(new AccessToken(fresh("fb"), List.of("user_friends")));
    row.findViewById(R.id.facebook_btn2).performClick();
    Env.await(() -> Env.server().requests("pushInvite").size() > pushed);

    // Rebuilt so the first row reflects the new invite.
    lv = bonusList();
    View claim = lv.getAdapter().getView(0, null, lv).findViewById(R.id.facebook_btn1);
    assertFalse(lv.getAdapter().getView(1, null, lv).findViewById(R.id.facebook_btn1).isClickable());
    assertTrue(claim.isClickable());
    // The first claim shows string "28". The second claim of the same row shows the service error
    // with "(8)" appended.
    claim.performClick();
    toast(LocalStrings.getInstance().getString("28"));
    claim.performClick();
    toast(LocalStrings.getInstance().getString("nuts_service_err") + " (8)");
    assertEquals(pushed + 1, Env.server().requests("pushInvite").size());

    lv = bonusList();
    View claimed = lv.getAdapter().getView(0, null, lv);
    // The claimed row is hidden. When its view is reused for row 1, that row is shown again, so
    // the adapter resets visibility on recycled views.
    assertEquals(View.GONE, claimed.getVisibility());
    assertEquals(View.VISIBLE, lv.getAdapter().getView(1, claimed, lv).getVisibility());
  }

  @Test
  public void floatShowsWithTheGameAndOpensUserCenter() {
    Env.server().setStyle("lite");
    // Flags are cleared so the wait below passes only after MainGame's own initialisation.
    NutsConstant.loginWithEN = NutsConstant.loginWithVI = NutsConstant.loginWithAR = false;
    ActivityController<MainGame> c = Robolectric.buildActivity(MainGame.class).setup();
    Activity m = c.get();
    Env.await(() -> NutsConstant.loginWithAR);
    login(() -> NutsGameSDK.startNutsLogin(m, CB));
    NutsGameSDK.showNutsFloat(m, CB);
    // Five seconds of looper time let delayed posts run before the resume.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    c.pause().resume(); // the float attaches to the game on its next resume
    ViewGroup content = m.findViewById(android.R.id.content);
    // The float is expected to be the last child added to the content view.
    View fl = content.getChildAt(content.getChildCount() - 1);
    assertTrue(fl instanceof ImageView);
    assertEquals(View.VISIBLE, fl.getVisibility());
    // Pausing the game hides the float, and resuming shows it again.
    c.pause();
    assertEquals(View.GONE, fl.getVisibility());
    c.resume();
    assertEquals(View.VISIBLE, fl.getVisibility());
    fl.performClick();
    // Clicking the float starts an activity carrying the NUTS_USER_SETTING extra.
    assertEquals("NUTS_USER_SETTING", shadowOf(m).getNextStartedActivity().getStringExtra("NUTS_USER_SETTING"));
    c.destroy();
  }

  @Test
  public void permissionRequestGrantedRefusedAndAlreadyGranted() {
    Env.server();
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    // Denied first, then granted. The callback runs only for the grant, so count[0] ends at 1.
    for (int grant : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
      NutsGameSDK.showPermissionRequest(a, CAMERA, () -> count[0]++);
      Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
      PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, i).setup().get();
      assertArrayEquals(new String[] {CAMERA}, shadowOf(p).getLastRequestedPermission().requestedPermissions);
      // The request result is delivered by hand. The screen must finish whatever the answer was.
      p.onRequestPermissionsResult(0, new String[] {CAMERA}, new int[] {grant});
      assertTrue(p.isFinishing());
    }
    assertEquals(1, count[0]);
    shadowOf(a.getApplication()).grantPermissions(CAMERA);
    // Drains the queue of started activities, so the final check sees only what the next call
    // starts.
    while (shadowOf(a).getNextStartedActivity() != null) {}
    // With the permission already granted, the callback runs at once and no screen is started.
    NutsGameSDK.showPermissionRequest(a, CAMERA, () -> count[0]++);
    assertEquals(2, count[0]);
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void exitGameExitsOrCancels() {
    Env.server();
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ExitCallBack cb = new ExitCallBack() {
      public void exit() { count[0]++; }
      public void cancel() { count[1]++; }
    };
    // Positive exits. Negative cancels, and so does 0, which cancels the dialog directly. That
    // gives counts {1, 2, 0}.
    for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
      NutsGameSDK.ExitGame(a, cb);
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(LocalStrings.getInstance().getString("exitmessage"), shadowOf(d).getMessage().toString());
      if (button == 0) d.cancel();
      else d.getButton(button).performClick();
      ShadowLooper.idleMainLooper();
    }
    assertArrayEquals(new int[] {1, 2, 0}, count);
  }

  @Test
  public void popInSettlesAtNormalSize() {
    // After five seconds of looper time, popIn must leave the view at scale 1, within 0.01.
    View v = new View(Robolectric.buildActivity(Activity.class).setup().get());
    SpringAnimator.getInstance().popIn(v);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(1f, v.getScaleX(), 0.01f);
  }
}
