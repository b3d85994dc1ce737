/*
 * Tracks whether the app has a resumed activity by listening to Application lifecycle callbacks,
 * and tells listeners when that state flips. A resume marks the app foreground at once. A pause
 * only schedules a check 500 ms later on a Handler, so moving from one activity to the next
 * reports no background event. The flags isForeground and isPaused are the state shared by both
 * callbacks and the delayed check.
 */
package com.pelnonor.pandalibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "com.pelnonor.pandalibrary.base.d";
    private static AppForegroundMonitor instance;
    /**
     * Starts false, so a monitor installed while an activity is already resumed reports foreground
     * only at the next resume.
     */
    private boolean isForeground = false;
    private boolean isPaused = true;
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets a listener remove itself from inside a callback while the loop iterates.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last scheduled background check, kept so a later resume or pause can cancel it.
     */
    private Runnable pendingCheck;

    public static AppForegroundMonitor install(Application app) {
        if (instance == null) {
            instance = new AppForegroundMonitor();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Installs lazily, and throws when the application context is not an Application.
     */
    public static AppForegroundMonitor getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                install(((Application) appContext));
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * activity进入
     *
     * @param activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        boolean wasBackground = !isForeground;
        isForeground = true;
        if (pendingCheck != null) {
            // Cancelling here absorbs activity switches: if A pauses and B resumes 100 ms later,
            // the 500 ms check never runs.
            handler.removeCallbacks(pendingCheck);
        }
        if (wasBackground) {
            for (ForegroundListener l : listeners) {
                // Exceptions are swallowed so one failing listener does not stop the rest.
                try {
                    l.onBecameForeground();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * activity暂停时
     *
     * @param activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        handler.postDelayed(
                pendingCheck = new Runnable() {
                    @Override
                    public void run() {
                        // Both flags are rechecked when the check runs, and clearing isForeground
                        // means background is reported once per foreground period.
                        if (isForeground && isPaused) {
                            isForeground = false;
                            for (ForegroundListener l : listeners) {
                                try {
                                    l.onBecameBackground();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                },
                500L);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface ForegroundListener {
        /**
         * 进入前台
         */
        void onBecameForeground();

        /**
         * 进入后台
         */
        void onBecameBackground();
    }
}
