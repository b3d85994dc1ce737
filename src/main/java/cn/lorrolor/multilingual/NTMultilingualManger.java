/*
 * Keeps one process-wide instance that applies the user's saved locale through LocaleUtils when it
 * is created, and again whenever changeLanguage is called. attachBaseContext gives back a context
 * whose resources are updated on Android N and above. init must run before getInstance returns
 * anything other than null.
 */
package cn.lorrolor.multilingual;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 多语言控制类
 */
public class NTMultilingualManger {
    /**
     * Declared volatile so the double-checked locking in init publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NTMultilingualManger sInst = null;

    public static NTMultilingualManger getInstance() {
        return sInst;
    }

    public static void init(Context context) {
        if (sInst == null) {
            synchronized (NTMultilingualManger.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (sInst == null) {
                    sInst = new NTMultilingualManger(context);
                }
            }
        }
    }

    private Context context = null;

    public NTMultilingualManger(Context context) {
        this.context = context;
        setLocalLanguage();
    }

    public void setLocalLanguage() {
        Locale userLocale = LocaleUtils.getUserLocale(context);
        LocaleUtils.updateLocale(context, userLocale);
    }

    /**
     * Below Android N, or when context is null, the context passed in is returned unchanged.
     */
    public Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            context = LocaleUtils.updateResources(context);
        }
        return context;
    }

    public void changeLanguage(Locale locale) {
        LocaleUtils.updateLocale(context, locale);
    }
}
