package com.weltario.play.callback;

/** Answer of the exit dialog. */
public interface ExitCallBack {
    void exit();

    void cancel();
}
