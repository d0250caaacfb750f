package com.weltario.play.support;

/** Process-wide SDK state flags. */
public class NutsConstant {
    /** Login style from init.do's style_version: standard, full, lite. */
    public static boolean loginWithEN;
    public static boolean loginWithVI;
    public static boolean loginWithAR;
    /** NutsFacebookActivity was opened by faceBookBind. */
    public static boolean isFacebookBind;
    /** The next Facebook login binds to the current account (user center) instead of logging in. */
    public static boolean isNUtsBindFacebook;
    /** The login screen was opened by switchAccount. */
    public static boolean switchAccount;
    public static boolean isLoginShow;
    public static boolean isGooglePay;
    /** The bind fragment was opened from the user center / from the login screen (its back target). */
    public static boolean isSetting;
    public static boolean islogin;
    /** Set false by the bind and register fragments when they open (assigned a boolean there). */
    public static boolean FragmentTAG;
}
