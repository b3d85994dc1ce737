/*
 * Static wrapper over the default MMKV instance for storing and reading ints and strings by key.
 * init must run before any other method, since every method uses the instance it sets.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class KeyValueStore {
    private static MMKV mmkv;

    public static void init(Context context) {
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
    }

    public static boolean putInt(String key, int value) {
        return mmkv.encode(key, value);
    }
    public static boolean putString(String key, String value) {
        return mmkv.encode(key, value);
    }

    public static int getInt(String key) {
        // Use getIntWithDefault when a missing key has to be told apart from a stored value.
        return mmkv.decodeInt(key);
    }

    public static int getIntWithDefault(String key, int def) {
        return mmkv.decodeInt(key, def);
    }

    public static String getString(String key) {
        return mmkv.decodeString(key);
    }

    public static boolean remove(String key) {
        // remove returns the MMKV editor; the result of its commit is what the caller gets.
        return mmkv.remove(key).commit();
    }
}
