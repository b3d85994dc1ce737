/*
 * Application entry point that supplies the library base class with URLs, identity strings and the
 * icon, then runs startup. onCreate sets up the key-value store, turns off the panda-styled
 * progress dialog, toast and dialog, and writes app info and the logger. Third-party SDKs start
 * here only once the launch-protocol preference has been cleared. Otherwise they stay off during
 * this launch.
 */
package com.pelnonor.pandateacher;

import com.orhanobut.logger.Logger;
import com.maning.mndialoglibrary.MProgressDialog;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.utils.ChannelManager;
import com.pelnonor.pandalibrary.common.utils.KeyValueStore;
import com.pelnonor.pandalibrary2.common.DialogFactory;

public class PandaTeacherApplication extends LibBaseApplication {

    private static final boolean BUGLY_DEBUG_OPEN = true;
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String BUGLY_APP_ID_TEST = "YOUR_BUGLY_APP_ID_TEST";
    private static final String TAG = "PandaTeacherApplication";

    /**
     * Fixed at "master", while getFlavor asks FlavorUrl at runtime, so the two can differ.
     */
    @Override
    public String getBuildFlavor() {
        return "master";
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public int getLauncherIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getBaseUrl() {
        return FlavorUrl.getBaseUrl();
    }

    @Override
    public String getFlavor() {
        return FlavorUrl.getFlavor();
    }

    @Override
    public String getUserAgent() {
        // With flavor "master" and channel id 7 this reads "Application:com.pelnonor.pandateacher;
        // Flavor:master; Version code:473; Version name:3.7.1; from:7".
        return "Application:com.pelnonor.pandateacher; Flavor:" + FlavorUrl.getFlavor()
                + "; Version code:473"
                + "; Version name:3.7.1"
                + "; from:" + ChannelManager.getInstance().getChannelId();
    }

    @Override
    public String getClientInfo() {
        // Example with channel id 7:
        // "Application:com.pelnonor.pandateacher;Version:3.7.1;From:7;Platform:Android;", which
        // keeps its trailing semicolon.
        return "Application:com.pelnonor.pandateacher"
                + ";Version:3.7.1"
                + ";From:" + ChannelManager.getInstance().getChannelId()
                + ";Platform:Android;";
    }

    @Override
    public String getWXAppId() {
        return getString(R.string.wx_app_id);
    }

    /**
     * Master flavor picks the production crash-report id, and any other flavor picks the test id.
     */
    private static String getBuglyAppId() {
        if (AppConfig.isMasterFlavor()) {
            return BUGLY_APP_ID;
        } else {
            return BUGLY_APP_ID_TEST;
        }
    }

    @Override
    public void onCreate() {
        // The base class sets up first, so getContext() is usable in the steps below.
        super.onCreate();

        KeyValueStore.init(this);

        MProgressDialog.setCanShowPanda(false);
        ToastUtils.setIsShowImgToast(false);
        DialogFactory.setUsePandaStyle(false);

        // Must run before ThirdSdk.initThirdSdk, whose crash report reads the stored
        // "app_version".
        AppConfig.initAppInfo(getContext());
        PreferenceUtils.put(this, "key_dialog_progress_icon", false);
        AppConfig.initLogger(this);
        // third-party SDKs are only initialized once the protocol has been shown
        boolean isFirst = (boolean) PreferenceUtils.get(this, "key_first_launch_protocol_v3.6.0", true);
        if (!isFirst){
            ThirdSdk.initThirdSdk(this);
            Logger.t("App").d((Object) "Startup");
            System.out.println("App->initThirdSdk");
        }else {
            System.out.println("App->first, need show protocol");
        }
    }
}
