package com.weltario.play.callback;

/** Buttons of the bind alert and exit dialogs. */
public interface NutsDialogCallback {
    void bind();

    void inGame();

    void onCancel();
}
