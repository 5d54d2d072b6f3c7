package com.evvavik.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in SharedPreferences, so it stays the same for this
 * install.
 */
public class DeviceId {
    private static final String fileName = "PGDeviceId";
    private static final String idKey = "device_id";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String id = sp.getString(idKey, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(idKey, id).apply();
        }
        return id;
    }
}
