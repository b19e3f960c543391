/*
 * Four level methods test BuildConfig.isLogEnable on each call and then log under one tag, so
 * callers need no guard; the message string is still built at the call site even when logging is
 * off.
 */
package com.obdetia.dualiplugr.utils;

import android.util.Log;

import com.obdetia.dualiplugr.BuildConfig;

/**
 * Debug log that writes through android.util.Log only while BuildConfig.isLogEnable is set.
 */
public class DLog {
    private static final String TAG = "DLog";

    public static void v(String msg) { if (BuildConfig.isLogEnable) Log.v(TAG, msg); }

    public static void d(String msg) { if (BuildConfig.isLogEnable) Log.d(TAG, msg); }

    public static void i(String msg) { if (BuildConfig.isLogEnable) Log.i(TAG, msg); }

    public static void e(String msg) { if (BuildConfig.isLogEnable) Log.e(TAG, msg); }
}
