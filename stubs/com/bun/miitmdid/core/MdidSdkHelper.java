package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the MSA device-id SDK: the oaid is a random id kept in the device's preferences, and
 * it is given only after JLibrary was loaded.
 */
public class MdidSdkHelper {
    public static final int OK = 0;
    public static final int ERROR_NOT_LOADED = 1008611;

    public interface OaidListener {
        void onOaid(String oaid);
    }

    public static int getOaid(Context context, OaidListener listener) {
        if (!JLibrary.loaded) {
            Log.w("MSA", "not loaded");
            return ERROR_NOT_LOADED;
        }
        SharedPreferences preferences = context.getSharedPreferences("msa", Context.MODE_PRIVATE);
        String oaid = preferences.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
        Log.i("MSA", "oaid " + oaid);
        listener.onOaid(oaid);
        return OK;
    }
}
