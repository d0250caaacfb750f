package com.weltario.play.utils;

import android.content.Context;
import android.widget.Toast;

public class NutsToast {
    private static NutsToast instance;
    private Toast last;

    public static synchronized NutsToast getInstence() {
        if (instance == null) instance = new NutsToast();
        return instance;
    }

    /** kind 1..4 runs from notice to error; errors (3, 4) stay longer. A new toast replaces the last one. */
    public void ToastShow(Context context, String msg, int kind) {
        if (last != null) last.cancel();
        last = Toast.makeText(context, msg, kind >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        last.show();
    }
}
