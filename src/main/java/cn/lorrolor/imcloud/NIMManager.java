/*
 * Owns the one NIMClient, configures and starts it from SDK server settings, and relays its
 * callbacks. getInstance lazily builds the singleton under double-checked locking and, on first
 * creation only, puts the lifecycle dispatcher into a static callback set. Login status fans out
 * to every callback in that set, while arrived messages and send results go straight to
 * SDKCoreManager. init does nothing unless siteId, the server entries and a machine id are already
 * available, and publishMessage only works once init has reached nimClient.init.
 */
package cn.lorrolor.imcloud;

import android.text.TextUtils;

import cn.lorrolor.imfsm.NImLifecycleManager;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.io.OnIMCallback;
import cn.lorrolor.network.imInf.NIMCallback;
import cn.lorrolor.network.imInf.NIMClient;
import cn.lorrolor.network.imInf.config.NIMClientConfig;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NIMManager implements NIMCallback {

    private NIMClient nimClient;

    private static NIMManager imManager = null;

    /**
     * Static, so it is shared by the singleton and outlives it; a HashSet keeps a callback once
     * even if it is added twice.
     */
    private static final Set<OnIMCallback> imCallbackSet = new HashSet<OnIMCallback>();

    private NIMManager() {
        nimClient = NIMClient.getInstance();
    }

    public static NIMManager getInstance() {
        // The dispatcher is added only inside this branch, so it enters the set a single time per
        // process, on first creation.
        if (imManager == null) {
            synchronized (NIMManager.class) {
                if (imManager == null) {
                    imManager = new NIMManager();

                    // 初始化的时候为分发器设置回调
                    imCallbackSet.add(NImLifecycleManager.IM_CALLBACK_DISPATCHER);
                }
            }
        }
        return imManager;
    }

    public void addIMCallback(OnIMCallback callback) {
        imCallbackSet.add(callback);
    }

    /**
     * Takes no argument and empties the whole set, including the dispatcher added in getInstance;
     * after this, onLoginStatus reaches no one until addIMCallback is called again.
     */
    public void removeIMCallback() {
        imCallbackSet.clear();
    }

    public void init() {
        initXNIMCC();
    }

    /**
     * Each missing piece (siteId, server map, im_http, im_server, GlobalUtil, machine id) ends the
     * method quietly without connecting, and any exception is only printed, so callers cannot tell
     * whether init happened.
     */
    private void initXNIMCC() {
        try {

            if (!TextUtils.isEmpty(GlobalUtilFactory.siteId)) {
                Map<String, String> serverMap = SDKCoreManager.getInstance().getServer("IM连接");
                if (serverMap != null) {
                    String im_http = serverMap.get("im_http");
                    if (!TextUtils.isEmpty(im_http)) {
                        String im_server = serverMap.get("im_server");
                        if (!TextUtils.isEmpty(im_server)) {

                            NLogger.t("IM连接").i("IM连接地址im_http：%s；im_server: %s", im_http, im_server);
                            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                            if (globalUtil != null) {
                                if (!TextUtils.isEmpty(globalUtil.getMachineId())) {
                                    // For a machine id "abc" the client id is "AD_abcV_3_1_4"; the
                                    // same version string is set on the config below.
                                    String clientid = "AD_" + globalUtil.getMachineId() + "V_3_1_4";
                                    NIMClientConfig config = new NIMClientConfig();
                                    config.set_userId(SDKCoreManager.getInstance().getNtid());
                                    config.set_userName(SDKCoreManager.getInstance().getUserName());
                                    config.set_appkey(GlobalUtilFactory.siteId);        // appkey
                                    config.set_token(SDKCoreManager.getInstance().getToken());  // token
                                    config.set_portraitUri("");

                                    config.set_http_serverUrl(im_http);         //im链接地址
                                    config.set_mqtt_brokerUrl(im_server);
                                    config.set_mqtt_clientId(clientid);
                                    config.setConnectionType(0);

                                    config.setVersion("V_3_1_4");
                                    config._device.id = globalUtil.getMachineId();

                                    nimClient.init(config, this);
                                    NLogger.t("IM连接").i("IM连接 clientid = " + clientid);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销IMCC，断开连接
     */
    public void disconnectXNIMCC() {
        try {

            if (nimClient != null) {
                nimClient.disconnect();
                // Only has an effect if SDKCoreManager was registered earlier through
                // addIMCallback; the dispatcher stays in the set.
                imCallbackSet.remove(SDKCoreManager.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginStatus(int i) {
        // Walks the static set on the callback's thread; null entries are skipped.
        for (OnIMCallback callback : imCallbackSet) {
            if (callback != null) {
                callback.onLoginStatus(i);
            }
        }

        NLogger.t("IM连接").i("im连接结果i=" + i);
    }

    @Override
    public void onMessageArrived(NIMMessage nimMessage) {
        // Only the content string is passed on; other fields of the message are dropped here.
        String data = nimMessage.getContentString();
        SDKCoreManager.getInstance().receiveMessage(data);
    }

    @Override
    public void onMessageSendStatus(String clientMsgId, boolean result) {
        // 回调发送消息状态
        SDKCoreManager.getInstance().onSendMsgStatus(clientMsgId, result);
    }

    /**
     * Exceptions are printed and swallowed, so a failed publish is invisible to the caller at this
     * point.
     */
    public void publishMessage(NIMMessage message) {
        try {
            nimClient.pulish(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
