package com.weltario.play.callback;

import android.os.Bundle;

/** Outcome of a login, bind or invite. */
public interface NutsSDKCallback {
    void onSuccess(Bundle result);

    void onFail();

    void onCancel();
}
