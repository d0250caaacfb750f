package com.weltario.play.fragment;

/** Login screen of the standard style; the same screen as the full style's. */
public class NutsLoginFragment_En extends NutsLoginFragment {

    public static NutsLoginFragment_En newInstance() {
        return new NutsLoginFragment_En();
    }
}
