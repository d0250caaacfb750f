package com.weltario.play.callback;

/** Closing of an info dialog. */
public interface NutsDialogInfoCallback {
    void onResult(boolean ok);
}
