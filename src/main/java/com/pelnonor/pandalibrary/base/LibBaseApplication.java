/*
 * Application base that sets up debug and routing libraries in onCreate. It keeps a list of
 * LoginObserver callbacks, which loginChanged notifies in the order they were registered. Static
 * helpers read the app's version name and code from PackageManager through getContext().
 */
package com.pelnonor.pandalibrary.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.pandalibrary.base.observer.LoginObserver;
import com.pelnonor.pandalibrary.common.utils.DebugUtils;

import java.util.ArrayList;

public abstract class LibBaseApplication extends BaseApplication {

    /**
     * Raw list of LoginObserver; it is null until onCreate runs, so registering an observer before
     * then throws.
     */
    private ArrayList observers;

    public static LibBaseApplication getLibApp() {
        return (LibBaseApplication) getContext();
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
            int currentVersionCode = packageInfo.versionCode;
            // A null or empty versionName returns an empty string; on an exception the initial
            // empty string is returned too.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static String getAppVersionCode() {
        try {
            return String.format("%d", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            // Falls back to the string 100 when the package lookup fails.
            return "100";
        }
    }

    public abstract int getLauncherIcon();

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        setupLeakCanary();
        observers = new ArrayList();
        if (DebugUtils.isDebug()) {
            com.a.a.a.a_2.a(this);
        }
        // ARouter 初始化
        initARouter();
    }



    public void registerObserver(LoginObserver dynamic) {
        observers.add(dynamic);
    }

    public void removeObserver(LoginObserver dynamic) {
        observers.remove(dynamic);
    }

    public void notifyObservers() {
        // Observers are called by index in registration order. A duplicate registration is
        // notified twice, and removeObserver drops only its first copy.
        for (int i = 0; i < observers.size(); i++) {
            LoginObserver observer = (LoginObserver) observers.get(i);
            observer.onLoginChanged();
        }
    }

    /**
     * 用户登录改变时需要调用的操作
     */
    public void loginChanged() {
        notifyObservers();
    }

    /**
     * 内存泄漏检测
     */
    protected void setupLeakCanary() {
        // Skips the install in LeakCanary's analyzer process; the rest of onCreate still runs
        // there.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            return;
        }
        com.squareup.leakcanary.LeakCanary.install(this);
    }

    /**
     * ARouter 初始化
     */
    private void initARouter() {
        com.alibaba.android.arouter.launcher.ARouter.init(this);
    }
}
