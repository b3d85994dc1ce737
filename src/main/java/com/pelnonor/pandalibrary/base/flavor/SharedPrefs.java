/*
 * Reads and writes single values in the private preference file "flavor". On write, the runtime
 * type of the value picks the typed SharedPreferences call; on read, the type of the default does.
 * Writes go through ApplyCompat, which uses apply() when reflection finds it and commit()
 * otherwise.
 */
package com.pelnonor.pandalibrary.base.flavor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefs {

    public static void put(Context context, String key, Object object) {
        // A null key or value is ignored and nothing is written, so put cannot clear an entry.
        if (object == null || key == null) {
            return;
        }

        SharedPreferences prefs_Shared = context.getSharedPreferences(
                "flavor", Context.MODE_PRIVATE);
        Editor editor_Shared = prefs_Shared.edit();

        if (object instanceof String) {
            editor_Shared.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor_Shared.putInt(key, ((Integer) object).intValue());
        } else if (object instanceof Boolean) {
            editor_Shared.putBoolean(key, ((Boolean) object).booleanValue());
        } else if (object instanceof Float) {
            editor_Shared.putFloat(key, ((Float) object).floatValue());
        } else if (object instanceof Long) {
            editor_Shared.putLong(key, ((Long) object).longValue());
        } else {
            // Any other type is stored as its toString() text, so it can only be read back as a
            // String through get with a String default.
            editor_Shared.putString(key, object.toString());
        }
        ApplyCompat.apply(editor_Shared);
    }


    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences prefs_Shared = context.getSharedPreferences(
                "flavor", Context.MODE_PRIVATE);

        // The default decides which getter runs. A null default, or one of another type, returns
        // null without reading the file.
        if (defaultObject instanceof String) {
            return prefs_Shared.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {

            return prefs_Shared.getInt(key, ((Integer) defaultObject).intValue());
        } else if (defaultObject instanceof Boolean) {

            return prefs_Shared.getBoolean(key, ((Boolean) defaultObject).booleanValue());
        } else if (defaultObject instanceof Float) {

            return prefs_Shared.getFloat(key, ((Float) defaultObject).floatValue());
        } else if (defaultObject instanceof Long) {
            return prefs_Shared.getLong(key, ((Long) defaultObject).longValue());
        }
        return null;
    }

    /**
     * 优先通过反射调用 apply()，失败或不存在时退回 commit()
     */
    private static class ApplyCompat {
        /**
         * This is looked up once, when ApplyCompat is first used; null means Editor has no apply()
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = Editor.class;
                Method method = cls.getMethod("apply");
                return method;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void apply(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
            } catch (IllegalArgumentException ignored) {
            }
            // Reached when apply() is missing or its reflective call throws, so the edit is still
            // written with the synchronous commit().
            editor.commit();
        }
    }
}
