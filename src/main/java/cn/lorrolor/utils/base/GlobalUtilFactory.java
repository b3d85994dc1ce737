/*
 * Static store for SDK-wide settings, and the registry of GlobalUtil instances keyed by siteId.
 * init checks a GlobalConfig and keeps it, setting siteId and marking appStatus as started.
 * getGlobalUtil returns null until init has succeeded, then lazily creates one GlobalUtil for the
 * current siteId. checkPushEnable combines the pushEnable flag with whether SDKCoreManager has a
 * push manager factory.
 */
package cn.lorrolor.utils.base;

import android.content.Context;
import android.text.TextUtils;

import cn.lorrolor.manager.SDKCoreManager;

import java.util.HashMap;
import java.util.Map;

public class GlobalUtilFactory {

    private static GlobalConfig configs = null;

    public static Context appContext = null;

    public static String pushType;

    public static int PUSH_CHANNEL;

    public static boolean statusBarDarkMode = false;

    /**
     * One GlobalUtil per siteId. Entries are never removed here.
     */
    private static Map<String, GlobalUtil> GlobalUtilMap = new HashMap<String, GlobalUtil>();

    /**
     *  -1 未就绪；1 启动完成
     */
    public static int appStatus = -1;

    public static String siteId;

    public static boolean pushEnable = false;

    public static int encryption = 0;

    public static boolean isStopPush = false;

    /**
     * On a null config, or an empty serverHeader or siteId, returns false and leaves all state
     * unchanged.
     */
    public static boolean init(GlobalConfig config){
        if (config == null){
            return false;
        }
        if (TextUtils.isEmpty(config.serverHeader)){
            return false;
        }
        if (TextUtils.isEmpty(config.siteId)){
            return false;
        }
        configs = config;
        siteId = config.siteId;
        appStatus = 1;
        return true;
    }

    public static GlobalUtil getGlobalUtil(){
        if (configs == null || TextUtils.isEmpty(siteId)){
            return null;
        }

        // serverHeader and clientType are copied only when the instance is first created. A later
        // init with the same siteId keeps the values already held by that instance.
        GlobalUtil util = GlobalUtilMap.get(siteId);
        if (util == null){
            util = new GlobalUtil();
            util.serverHeader = configs.serverHeader;
            util.clientType =configs.clientType;
            GlobalUtilMap.put(siteId, util);
        }

        return util;
    }


    /*控制 push 产生来源 */
    public static boolean checkPushEnable(){
        // Push is allowed only when a push manager factory exists and pushEnable is true.
        if (SDKCoreManager.getInstance().getPushmanagerFactory() == null){
            return false;
        }
        return pushEnable;
    }


}
