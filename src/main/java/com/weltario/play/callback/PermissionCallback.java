package com.weltario.play.callback;

/** The user agreed to the requested permission. */
public interface PermissionCallback {
    void onAgree();
}
