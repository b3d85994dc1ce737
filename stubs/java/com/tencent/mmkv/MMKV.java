/*
 * Stand-in for MMKV (com.tencent.mmkv): the served library's native store (libmmkv.so) can't load
 * here, so this key-value store keeps its entries in a private SharedPreferences file, which lasts
 * across restarts as MMKV's file does. Only the members the app calls.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";

    private static Context appContext;
    private static MMKV defaultInstance;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    /** Must run before defaultMMKV(); returns the store's root directory. */
    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        return new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean encode(String key, int value) {
        return store.edit().putInt(key, value).commit();
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    /** The stored int, or defaultValue when the key is absent or holds no int. */
    public int decodeInt(String key, int defaultValue) {
        Object value = store.getAll().get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** The stored string, or null when the key is absent or holds no string. */
    public String decodeString(String key) {
        Object value = store.getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    /** Removes the key once the returned editor is committed or applied. */
    public SharedPreferences.Editor remove(String key) {
        return store.edit().remove(key);
    }
}
