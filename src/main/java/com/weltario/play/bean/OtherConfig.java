/*
 * Global flag, set through setIsGoogleLogin or directly, because the field is public.
 */
package com.weltario.play.bean;

/** Process-wide flags. */
public class OtherConfig {
    public static boolean isGoogleLogin;

    public static void setIsGoogleLogin(boolean b) { isGoogleLogin = b; }
}
