/*
 * Checks the permissions it was started with, asks for any that are missing, and reports the
 * outcome to the caller through its activity result. Granting all of them also runs the SDK's
 * permission callback before finishing.
 */
package com.weltario.play.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltario.play.support.NutsGameSDK;

/**
 * Asks for the permissions it was started with. When all are granted it calls
 * NutsGameSDK.getNutsPermissionCallback().onAgree() and finishes with RESULT_OK; a refusal finishes
 * with RESULT_CANCELED.
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void start(Activity activity, int requestCode, String... permissions) {
        // The caller's requestCode is used only for the activity result; the in-activity
        // permission request always uses 0.
        activity.startActivityForResult(new Intent(activity, PermissionsActivity.class).putExtra(EXTRA_PERMISSIONS, permissions), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Nothing missing means no dialog: it finishes at once as granted.
        if (!new PermissionChecker(this).needsPermission(permissions)) granted();
        else if (savedInstanceState == null) requestPermissions(permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            granted();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void granted() {
        // The result is set before the callback and finish, so the caller sees RESULT_OK.
        setResult(RESULT_OK);
        NutsGameSDK.getNutsPermissionCallback().onAgree();
        finish();
    }
}
