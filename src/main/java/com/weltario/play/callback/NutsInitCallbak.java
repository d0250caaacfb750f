package com.weltario.play.callback;

/** End of SDK initialisation. */
public interface NutsInitCallbak {
    void initComplete(boolean success);
}
