package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.weltario.play.callback.NutsDialogCallback;

/**
 * The two-button alert of the exit dialog and the guest bind alert: button1 calls bind(), button2
 * inGame(), and dismissing it with Back onCancel(). The callback is set after show().
 */
public class NutsDialog {
    private final Activity activity;
    private NutsDialogCallback callback;

    public NutsDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(NutsDialogCallback callback) {
        this.callback = callback;
    }

    /** anchor: the view it is shown over (callers pass the decor view); the alert centres on the activity's window. */
    public void show(View anchor, String message, String button1, String button2) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(button1, (d, which) -> callback.bind())
                .setNegativeButton(button2, (d, which) -> callback.inGame())
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
