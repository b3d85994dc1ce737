/*
 * Replacement for the solid.ren skin library: SkinPreferencesUtils, the skin library's own
 * shared preferences.
 */
package solid.ren.skinlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SkinPreferencesUtils {

    private static final String FILE_NAME = "skin_preferences";

    private SkinPreferencesUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
