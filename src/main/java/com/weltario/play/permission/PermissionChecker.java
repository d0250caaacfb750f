package com.weltario.play.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Tells whether the app still lacks any of the given runtime permissions. */
public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean needsPermission(String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }
}
