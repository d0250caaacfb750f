package com.weltario.play.callback;

import android.os.Bundle;

/** Outcome of a payment. */
public interface NutsPayCallback {
    void onSuccess(Bundle result);

    void onFail(String message);

    void onCancel();
}
