// Stand-in for the Facebook SDK's FacebookSdk, under the obfuscated name the code calls: l.a(Context) = sdkInitialize.
package com.facebook;

import android.content.Context;

public class l {
    public static void a(Context context) {
    }
}
