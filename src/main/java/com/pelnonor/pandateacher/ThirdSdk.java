/*
 * Starts the third-party SDKs once per process: storage, crash reporting, customer chat, the X5
 * web engine, analytics and push. initThirdSdk stores the application context in a static field,
 * and reportUserInfo reads it, so that call needs initThirdSdk to have run first. Analytics start
 * sends super properties and a user profile built from the local cache, then tracks an install
 * event carrying the download channel. reportUserInfo is public, so it can resend those properties
 * after startup.
 */
package com.pelnonor.pandateacher;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sobot.chat.SobotUIConfig;
import com.sobot.chat.api.apiUtils.SobotBaseUrl;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.pelnonor.core.util.AppTimes;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.utils.ChannelManager;
import com.pelnonor.pandalibrary.common.utils.KeyValueStore;
import com.pelnonor.pandateacher.index.model.TeacherProfile;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;
import com.pelnonor.pandateacher.storage.LocalCache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方SDK初始化
 */
public class ThirdSdk {
    /**
     * Tag for log lines written by this class.
     */
    private static final String TAG = "c";
    /**
     * Set only at the end of initThirdSdk, so a call that throws partway leaves it false and a
     * later call retries everything.
     */
    private static boolean initialized;
    private static Context appContext;

    /**
     * 初始化使用第三方SDK
     */
    public static void initThirdSdk(@NonNull Context context) {
        System.out.println("ThirdSdk->initThirdSdk begin");
        if (isInitialized()) {
            System.out.println("ThirdSdk->already inited");
            return;
        }

        // Must come before initSensorsData, which reaches registerSuperProperties2 and its use of
        // appContext.
        appContext = context.getApplicationContext();

        initLog(appContext);
        initCrashReport(appContext);
        initSobot();
        QbSdk.initX5Environment(appContext, null);

        initSensorsData(appContext);

        //信鸽初始化
        XGPushManager.registerPush(context);

        initialized = true;
        Logger.t("App").d((Object) "ThirdSdk-inited");
        System.out.println("ThirdSdk->initThirdSdk end");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void initCrashReport(Context context) {
        String packageName = "com.pelnonor.pandalibrary";
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reads the version AppConfig.initAppInfo stored, or an empty string if it never ran.
        strategy.setAppVersion((String) PreferenceUtils.get(context, "app_version", ""));
        strategy.setAppPackageName(packageName);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Key/value pairs returned here are attached to the crash report. The X5 engine's
                // own crash details go under "x5crashInfo".
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                // X5内核的附加崩溃信息
                String x5CrashInfo = WebView.getCrashExtraMessage(context);
                map.put("x5crashInfo", x5CrashInfo);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // Fixed bytes attached as extra crash data. Returning null on failure sends
                    // none.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // The third argument turns on the crash SDK's debug mode.
        CrashReport.initCrashReport(context, getBuglyAppId(), true, strategy);
    }

    /**
     * Same choice as PandaTeacherApplication.getBuglyAppId: master uses the production id, and
     * every other flavor uses the test id.
     */
    private static String getBuglyAppId() {
        if (FlavorUrl.getFlavor().equals("master")) {
            return "YOUR_BUGLY_APP_ID";
        }
        return "YOUR_BUGLY_APP_ID_TEST";
    }

    /**
     * 初始化神策数据统计
     */
    private static void initSensorsData(Context context) {
        try {
            // Non-master flavors report to the default project, and master reports to production.
            String SA_SERVER_URL = !FlavorUrl.getFlavor().equals("master") ? "https://sensorsdata.example/sa?project=default" : "https://sensorsdata.example/sa?project=production";
            final SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
            saConfigOptions.setAutoTrackEventType(15)
                    .enableLog(false);
            saConfigOptions.enableVisualizedAutoTrack(true);
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
            // Registers super properties right after start, so the install event below carries
            // them too.
            reportUserInfo();//上传注册的预置属性
            //上报安装渠道
            JSONObject appInstallProperties = new JSONObject();
            ChannelInfo walleChannelInfo = WalleChannelReader.getChannelInfo(PandaTeacherApplication.getContext());
            // A channel embedded in the package by Walle wins. Without one, ChannelManager's
            // channel name is sent.
            if (walleChannelInfo != null) {
                appInstallProperties.put("DownloadChannel", walleChannelInfo.getChannel());
            } else {
                appInstallProperties.put("DownloadChannel", ChannelManager.getInstance().getChannelName());
            }

            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", appInstallProperties);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.t(TAG).d("initSensorsDataSDK->%s", ex.getMessage());
        }
    }

    public static void reportUserInfo() {
        registerSuperProperties2();
        setUserProfile();
    }

    /**
     * Super properties are attached by the analytics SDK to each later event. Re-registering
     * replaces them with current values.
     */
    private static void registerSuperProperties2() {
        /**
         * 注册公共属性。
         */
        JSONObject properties = new JSONObject();
        try {
            properties.put("app_name", AppTimes.getAppName(appContext));//当前应用程序名称
            properties.put("platform_type", "Android");
            properties.put("server_env", FlavorUrl.getFlavor());

            //上报服务器累计计数
            ScheduleNumModel scheduleNum = LocalCache.getScheduleNum();
            // The three counts go in only when a cached schedule result exists and reports
            // success. Otherwise the counts are left out.
            if (scheduleNum != null && scheduleNum.isSuccess()) {
                properties.put("accu_cnt", scheduleNum.getSNum());
                properties.put("user_cnt", scheduleNum.getMNum());
                properties.put("date_cnt", scheduleNum.getBNum());
            }
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each profile field goes in only when non-empty. With no cached profile, an empty object is
     * passed to profileSet.
     */
    private static void setUserProfile() {
        JSONObject profileJson = new JSONObject();
        try {
            TeacherProfile teacherProfile = LocalCache.getTeacherProfile();
            if (teacherProfile != null) {
                if (!TextUtils.isEmpty(teacherProfile.getPhoneNumber())) {
                    profileJson.put("phoneNumber", teacherProfile.getPhoneNumber());//用户手机号
                }
                if (!TextUtils.isEmpty(teacherProfile.getUuid())) {
                    profileJson.put("uuid", teacherProfile.getUuid());//用户id
                }
                if (!TextUtils.isEmpty(teacherProfile.getUserSignupTime())) {
                    profileJson.put("pa_user_signup_time", teacherProfile.getUserSignupTime()); //用户创建日期
                }
                if (!TextUtils.isEmpty(teacherProfile.getUserBirthday())) {
                    profileJson.put("pa_user_birthday", teacherProfile.getUserBirthday());//用户生日
                }
                if (!TextUtils.isEmpty(teacherProfile.getUserGender())) {
                    profileJson.put("pa_user_gender", teacherProfile.getUserGender());//用户性别
                }
                if (!TextUtils.isEmpty(teacherProfile.getUserGrade())) {
                    profileJson.put("pa_teacher_grade", teacherProfile.getUserGrade());//老师等级

                }
            }
            //对应到神策用户属性
            SensorsDataAPI.sharedInstance().profileSet(profileJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void initSobot() {
        SobotBaseUrl.setApi_Host("https://api.sobot.com");
        // This assigns a color resource id, not a resolved color value.
        SobotUIConfig.sobot_titleBgColor = R.color.color_ff0104;
    }

    private static void initLog(Context context) {
        // Sets up the same store that PandaTeacherApplication.onCreate already set up.
        KeyValueStore.init(context);
    }
}
