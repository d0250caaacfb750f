package com.weltario.play.callback;

/** Result of a logout. */
public interface LogOutCallback {
    void onResult(boolean success);
}
