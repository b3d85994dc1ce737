/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_NAME, with a put and get that
 * dispatch on the value's type, plus remove, clear, contains and getAll. The cookie helpers store
 * a string under the fixed key newCookie through put and get. Every write goes through
 * EditorApplyHelper, which uses the editor's apply and falls back to commit. Two further helpers
 * turn Serializable objects into ISO-8859-1 strings and back, so an object can be kept as a string
 * value.
 */
package com.pelnonor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharePreference工具类
 */

public class PreferenceUtils {

    public static final String CA_NAME = "ca_name";
    public static final String CA_MOBILE = "ca_mobile";
    public static final String UCS_TEL = "ucs_tel";

    /**
     * @return 保存在手机里面的cookie
     */
    public static String getCookie(Context context) {
        // The empty-string default makes get use getString, so an absent cookie comes back as an
        // empty string, not null.
        String cookie = (String) PreferenceUtils.get(context, "newCookie", "");
        return cookie;
    }

    /**
     * 把cookie保存在手机里面
     */
    public static boolean setCookie(Context activity, String cookie) {
        // Returns true whatever happens, because put reports no result.
        PreferenceUtils.put(activity, "newCookie", cookie);
        return true;
    }

    /**
     * 从手机中删除cookie
     */
    public static void removeCookie(Context activity) {
        PreferenceUtils.remove(activity, "newCookie");
    }

    /**
     * 保存在手机里面的标识
     */
    public static final String PREFERENCE_NAME = "sutdent_user_data";

    /**
     * 保存在手机里面
     *
     * @param obj 只能保存String、Int、Float、Boolean、Long类型的值，其他类型按toString保存
     */
    public static void put(Context context, String key, Object obj) {
        // A null value or key is ignored silently; it neither stores anything nor removes the
        // existing entry.
        if (obj == null || key == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            // Any other type is stored as its toString text, so get cannot return it as its
            // original type.
            editor.putString(key, obj.toString());
        }
        EditorApplyHelper.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The default's runtime type picks the getter, so a value is read back only with a default
        // of the same type. Android's getters throw ClassCastException when the stored type
        // differs, e.g. an int read with a String default. A null default, or one of any other
        // type, returns null.
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 移除保存的数据
     */
    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorApplyHelper.apply(editor);
    }

    /**
     * 清除所有保存数据
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        EditorApplyHelper.apply(editor);
    }

    /**
     * 查询是否含有此key对应的value
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * 通过反射调用Editor的apply方法，找不到或调用失败时改用commit
     */
    private static class EditorApplyHelper {

        /**
         * Looked up once, when the helper class is first used, and then reused for every write.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 去得到apply方法
         */
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * 调用得到的apply方法，保存数据，如果方法没找到，就直接调用commit方法
         */
        public static void apply(SharedPreferences.Editor editor) {
            // apply writes asynchronously. If the method is missing or invoking it throws, commit
            // writes synchronously instead; the early return keeps the write from being committed
            // twice.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /**
     * 把对象转化为String
     */
    public static String object2String(Object object) {
        // Stays null if serialization throws, for example when the object does not implement
        // Serializable.
        String result = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // ISO-8859-1 maps each byte 0–255 to exactly one char, so string2Object can recover
            // the same bytes; a multi-byte charset could alter them.
            result = byteArrayOutputStream.toString("ISO-8859-1");
            return result;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 把String转化为对象
     */
    public static Object string2Object(String object) {
        // Reverses object2String: an I/O error or an unknown class returns null, but a null
        // argument throws NullPointerException from getBytes.
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    object.getBytes("ISO-8859-1"));
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return objectInputStream.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return null;
    }
}
