/*
 * Static helpers that read and write typed values in the app's private "config" preferences file,
 * each call fetching that same SharedPreferences and every setter committing at once. Doubles are
 * kept as their raw long bits and string arrays as JSON text, so a key must be read back with the
 * getter that matches the setter that wrote it.
 */
package com.obdetia.dualiplugr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class SharedPrefHelper {

    private final static String INI_FILENAME_CONFIG = "config";

    /**
     * Returns the same private file every helper below uses, for callers that need reads or edits
     * the helpers lack.
     */
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, val);
        // commit writes synchronously and its success result is ignored; every setter here does
        // the same.
        ed.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        // Unlike getDouble, these plain getters let a ClassCastException escape when the key holds
        // a value of a different type.
        return pref.getString(key, defValue);
    }

    public static void setInt(Context context, String key, int val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, val);
        ed.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static void setBool(Context context, String key, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, val);
        ed.commit();
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    public static void setFloat(Context context, String key, float val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putFloat(key, val);
        ed.commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

    public static void setDouble(Context context, String key, double val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // Stored as the raw IEEE 754 bit pattern, so reading this key with getLong returns those
        // bits, not the number.
        ed.putLong(key, Double.doubleToLongBits(val));
        ed.commit();
    }

    /**
     * Takes no default: a missing key gives bits 0, which is 0.0, and a key holding another type
     * is caught and also yields 0.0.
     */
    public static double getDouble(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        long defaultValue = 0;
        try {
            defaultValue = pref.getLong(key, 0);
        } catch (ClassCastException e) {
        }
        return Double.longBitsToDouble(defaultValue);
    }

    public static void setLong(Context context, String key, long val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, val);
        ed.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * A null array throws on val.length; {"a","b"} is stored as the string ["a","b"].
     */
    public static void setArray(Context context, String key, String[] val) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        JSONArray jsonarr = new JSONArray();
        for (int i=0; i<val.length; i++) {
            jsonarr.put(val[i]);
        }
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, jsonarr.toString());
        ed.commit();
    }

    public static String[] getArray(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);

        String[] ret = null;
        try {
            // A missing key parses "[]" and yields an empty array; a stored value that is not a
            // string, or not valid JSON array text, lands in the catch with ret still null.
            JSONArray jsonarr = new JSONArray(pref.getString(key, "[]"));
            ret = new String[jsonarr.length()];
            for (int i=0; i<jsonarr.length(); i++) {
                // If reading an element throws, ret is already allocated, so the caller gets a
                // partly filled array with trailing nulls instead of null.
                ret[i] = jsonarr.getString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(SharedPrefHelper.INI_FILENAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.remove(key);
        ed.commit();
    }
}
