/*
 * Typed wrapper over one private SharedPreferences file that holds the GIF count and the
 * position-keyed URLs written by GifConfig. put and get choose the typed editor call or getter
 * from the runtime type of the value or the default. Every write goes through ApplyCompat, which
 * calls the editor's apply method when reflection finds it and falls back to commit otherwise.
 * object2String and string2Object turn a Serializable object into a string and back, so it can be
 * stored with put.
 */
package com.pelnonor.core.component.gif;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class GifPrefs {
    public static final String GIF_COUNT = "gif_count";

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "gif";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {
        // A null key or value writes nothing, so put cannot clear a key; remove does that.
        if (object == null || key == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, so reading it back needs a String
            // default, not the original type.
            editor.putString(key, object.toString());
        }

        ApplyCompat.apply(editor);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's runtime type picks the getter, so the caller must pass a default of the
        // stored type. SharedPreferences throws ClassCastException when the stored value has
        // another type, for example when GIF_COUNT is read with a String default.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A null or unsupported default returns null even when the key exists.
            return null;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        ApplyCompat.apply(editor);
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        ApplyCompat.apply(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }


    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class ApplyCompat {
        /**
         * Looked up once, when ApplyCompat is first used; null means the editor has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * apply writes to disk asynchronously. commit writes synchronously and is used when apply
         * is missing or the reflective call throws.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException unused) {
            }
            editor.commit();
        }
    }

    public static String object2String(Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(object);
            // ISO-8859-1 maps each byte 0..255 to exactly one character, so string2Object can
            // recover the exact serialized bytes.
            String objectVal = baos.toString("ISO-8859-1");
            return objectVal;

        } catch (Exception e) {
            // Any failure, such as an object that is not Serializable, yields null.
            return null;
        }
    }

    public static Object string2Object(String savedObjectVal) {
        Object retVal = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(savedObjectVal.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                retVal = ois.readObject();
            } catch (ClassNotFoundException e) {

            }
        } catch (UnsupportedEncodingException e) {

        } catch (IOException e) {

        }
        // Null when the bytes are not a valid serialized stream or the class cannot be found.
        return retVal;
    }

}
