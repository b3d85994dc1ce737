/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks and notifies
 * listeners on each change. A single instance registers itself with the Application on the first
 * getInstance call. A resume marks the app as foreground at once and fires onForeground only when
 * coming from the background. A pause schedules a check 500 ms later that fires onBackground only
 * if no activity resumed in between. Exceptions thrown by listeners are caught so the remaining
 * listeners still run.
 */
package com.pelnonor.pandalibrary2.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.pelnonor.pandalibrary.base.AppForegroundMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private  final static String  TAG = AppForegroundMonitor.class.getName();

    /**
     * Created lazily by the first getInstance call.
     */
    private static ForegroundTracker instance;

    /**
     * Starts out not in the foreground and paused, so the first resume counts as a return from the
     * background and fires onForeground.
     */
    private boolean foreground = false, paused = true;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the instance, so the
     * first getInstance call must run on a thread with a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Copy-on-write allows listeners to be added or removed while a dispatch loop is iterating.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private Runnable check;

    public static ForegroundTracker getInstance(Application application){
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance(Context context){
        // Turns any Context into the application context and casts it to Application before
        // registering.
        if (instance == null) getInstance((Application) context.getApplicationContext());
        return instance;
    }

    public void addListener(ForegroundListener listener){
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        // Cancels a pending background check, so a pause followed by a resume within 500 ms never
        // reports the background.
        if (check != null) handler.removeCallbacks(check);
        if (wasBackground){
            for (ForegroundListener l:listeners){
                try {
                    l.onForeground();
                } catch (Exception e){}
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Replaces any earlier check so that only one is pending at a time.
        if (check != null) handler.removeCallbacks(check);
        // 延迟确认是否进入后台，避免Activity切换时误判
        handler.postDelayed(check = () -> dispatchBackground(),500);
    }

    private void dispatchBackground() {
        // Example: activity A pauses at 0 ms and B resumes at 100 ms, so the check is cancelled.
        // If nothing resumes, the check at 500 ms finds foreground and paused both true and fires
        // onBackground once.
        if (foreground && paused) {
            foreground = false;
            for (ForegroundListener l : listeners) {
                try {
                    l.onBackground();
                } catch (Exception e) {}
            }
        }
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

    /**
     * Both callbacks run on the handler's thread for background changes and on the lifecycle
     * thread for foreground changes.
     */
    public interface ForegroundListener{
        void onForeground();
        void onBackground();
    }
}
