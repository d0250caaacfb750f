// Stand-in for the Facebook SDK's AppEventsLogger, under the obfuscated name the code calls: a_2.a(Context) = activateApp.
package com.facebook.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
