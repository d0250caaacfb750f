package com.weltario.play.http.callback;

import com.weltario.play.http.error.AppException;

/**
 * Receives a JSON reply parsed into T, the type argument of the (anonymous) subclass; a raw
 * subclass gets Gson's plain Object form. Runs on the main thread.
 */
public abstract class JsonCallback<T> {
    public abstract void onSuccess(T result);

    public void onError(AppException e) {}
}
