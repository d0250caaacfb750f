package com.weltario.play.http.callback;

import com.weltario.play.http.error.AppException;

/** Receives a decoded image (T = android.graphics.Bitmap). Runs on the main thread. */
public abstract class BitmapCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(AppException e);
}
