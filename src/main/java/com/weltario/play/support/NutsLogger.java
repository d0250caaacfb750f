/*
 * Writes the SDK's log lines under the tag "NutsSDK". Debug lines from d are written only while
 * isDebug is set, while warnings from w are always written. ShowSDKConfig gathers the current
 * SdkConfig values into a single debug line.
 */
package com.weltario.play.support;

import android.content.Context;
import android.util.Log;

public class NutsLogger {
    static final String TAG = "NutsSDK";
    /** Debug lines are written only while this is set (init.do's debugMark == 1). */
    public static boolean isDebug;

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * String.valueOf turns a null message into the text "null" before it reaches Log.d.
     */
    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * The line goes through d, so nothing is written unless isDebug is set. Each value is read
     * from SdkConfig at the moment of the call.
     */
    public static void ShowSDKConfig(Context context) {
        d("SDKConfig package=" + context.getPackageName()
                + " clientId=" + SdkConfig.getClientId()
                + " payCountry=" + SdkConfig.getPayCountry()
                + " language=" + SdkConfig.getLanguage()
                + " token=" + SdkConfig.getToken()
                + " userid=" + SdkConfig.getUserId()
                + " serviceId=" + SdkConfig.getServiceId()
                + " loginType=" + SdkConfig.getLoginType()
                + " fanpage=" + SdkConfig.getFanpageUrl()
                + " smsDescription=" + SdkConfig.getSmsDescription()
                + " order=" + SdkConfig.getOrderId()
                + " iconBig=" + SdkConfig.getIconBig()
                + " iconSmall=" + SdkConfig.getIconSmall()
                + " facebookLogin=" + SdkConfig.getShowFacebookLogin()
                + " googleLogin=" + SdkConfig.showGoogleLogin
                + " thirdPartyInit=" + SdkConfig.getDebugMode()
                + " sandbox=" + SdkConfig.getSandboxMode());
    }
}
