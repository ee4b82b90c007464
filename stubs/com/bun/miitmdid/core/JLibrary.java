package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-id SDK's loader: Jy loads the native library named in
 * SeriailizationString (between its last ':' and its '@'), then calls a(). Here that library is the
 * JDK's own "prefs", which loads on x86 and Arm alike.
 */
public class JLibrary {
    public static Context context;
    public static ClassLoader classLoader;
    public static final String SeriailizationString = "msa:prefs@1";
    static boolean loaded;

    public static void a() {
        loaded = context != null;
    }
}
