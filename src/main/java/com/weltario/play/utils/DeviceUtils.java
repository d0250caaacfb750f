package com.weltario.play.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {
    /**
     * One stable id per install: a UUID made from ANDROID_ID (or a random one when there is
     * none), kept in the prefs. Guest login and guest bind both use it; as a UUID it is 36
     * characters, so the guest account "id@android" is longer than 30.
     */
    public static synchronized String getMachineId(Context context) {
        NutsSharePrefence prefs = new NutsSharePrefence(context);
        String id = prefs.loadString("NutsMachineId");
        if (id.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = StringUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            prefs.saveString("NutsMachineId", id);
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        return getMachineId(context);
    }
}
