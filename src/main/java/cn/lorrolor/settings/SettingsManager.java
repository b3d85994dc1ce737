/*
 * Loads and applies chat window settings for the SDK, and fetches related server lists. Settings
 * text is cached in the config store under the current ntid in the chatwindowsettings group.
 * getChatWindowSettings parses the cached copy, or the built-in defaultSetting JSON, first, and
 * then parses a network copy if it differs, so a listener can receive onSettingsInfo twice.
 * parseSetting writes leave-message, enterprise and SDK feature values into the conversation
 * manager and the disconnect time into NBusinessConditionQuerier, then reports them to the
 * listener. The other public methods make blocking HTTP calls for summaries, fast responses, fast
 * questions and leave messages, and turn the JSON bodies into bean lists.
 */
package cn.lorrolor.settings;

import android.text.TextUtils;
import android.util.Log;

import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.conversation.msgutil.LeaveMsgSettingBody;
import cn.lorrolor.conversation.send.NFastQuestion;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.imfsm.NBusinessConditionQuerier;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.io.NConverCoreListener;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置的作用
 */

public class SettingsManager {

    /**
     * Shared instance, created on the first getInstance call and cleared by destroyInstatnce.
     */
    private static SettingsManager settingsmanager = null;
    /**
     * Fallback disconnect time in milliseconds: 10 * 60 * 1000 = 600000, ten minutes. It is used
     * when the sdk object has no sdkdisconnecttime.
     */
    private int defaultDisconnectTime = 10 * 60 * 1000;

    private SettingsManager() {

    }

    public static SettingsManager getInstance() {
        if (settingsmanager == null) {
            settingsmanager = new SettingsManager();
        }
        return settingsmanager;
    }

    /**
     * Clearing the static reference makes the next getInstance call build a fresh object. Callers
     * still holding the old reference keep using it.
     */
    public void destroyInstatnce() {
        if (settingsmanager != null) {
            settingsmanager = null;
        }
    }

    /**
     * Built-in settings response, used when nothing is cached for the current ntid. It has the
     * same code/data/success shape the server returns, with leaveMsg params, a name and logo,
     * autoconnect 1 and an sdk block of feature flags all set to 1. It has no sdkdisconnecttime,
     * so parsing it falls back to defaultDisconnectTime.
     */
    private final String defaultSetting = "{\"msg\":\"获取成功\",\"code\":200,\"data\":{\"leaveMsg\":{\"is_replay_email\":1,\"open_type\":0,\"is_replay_sms\":0,\"updateTime\":0,\"params\":[{\"isRequired\":0,\"name\":\"name\",\"show\":1,\"rank\":1,\"message\":\"请输入您的昵称\",\"title\":\"姓名\",\"type\":\"text\",\"value\":\"请填写您的真实姓名\"},{\"isRequired\":0,\"name\":\"phone\",\"show\":1,\"rank\":2,\"message\":\"请填写移动电话号码\",\"title\":\"电话\",\"type\":\"text\",\"value\":\"请填写移动电话号码\"},{\"isRequired\":0,\"name\":\"email\",\"show\":1,\"rank\":3,\"message\":\"电子邮箱地址格式错误\",\"title\":\"邮箱\",\"type\":\"text\",\"value\":\"请填写您的邮箱地址\"},{\"isRequired\":0,\"name\":\"content\",\"show\":1,\"rank\":4,\"message\":\"留言内容不能为空\",\"title\":\"留言\",\"type\":\"textarea\",\"value\":\"请将您的问题详细写下，我们会尽快与您联系。\"}],\"templateid\":\"\",\"url\":\"\",\"updater\":\"\",\"noticeContent\":\"公告内容：\\n请留下您的信息，客服会在第一时间回复您的消息111111111111\",\"createrTime\":1494403730309,\"useable\":1,\"isNotice\":0,\"emailContent\":\"邮件内容\",\"creater\":\"admin\",\"smsContent\":\"短信内容\",\"siteid\":\"\",\"plan\":1},\"chatwindowid\":1,\"name\":\"kf_99991std测试新环境站点\",\"logo\":\"\",\"autoconnect\":1,\"sdk\":{\"voice_recognition_position\":1,\"enable_smallVideo\":1,\"enable_voiceInfo\":1,\"enable_face\":1,\"enable_picture\":1,\"enable_evaluate\":1,\"enable_voice_recognition\":1,\"enable_staffservice\":1},\"disconnectionTime\":300000,\"fastQuestion\":[]},\"success\":true}";

    /**
     * 获取聊窗设置项
     */
    public void initSettingsInfo() {
        // Last refresh time in epoch milliseconds, stored as a string. The default "0" means
        // never, so the first call always passes the age check below. A stored value that is not a
        // number would make Long.valueOf throw.
        String value = (String)
                SDKCoreManager.getInstance().getConfig("settingsInfoTime", "0", "chatwindowsettings");
        // Captured before the fetch but saved only after a successful one, so the recorded time is
        // when the refresh started.
        final long nowT = System.currentTimeMillis();
        long oldT = Long.valueOf(value);

        //超过48小时才从网络更新设置项
        if ((nowT - oldT) / 1000 > 172800L) {
            // Example: with oldT = 0 the age is nowT/1000 seconds, far above 172800, so a fetch
            // runs; a value saved one hour earlier gives 3600 and skips it. The server map is read
            // on the calling thread and captured by the worker.
            final Map servers = SDKCoreManager.getInstance().getServer("聊窗设置");
            // The fetch runs on a pool thread, so this method returns at once and notifies no
            // listener. The new text takes effect only on the next getChatWindowSettings call,
            // which reads the same ntid key.
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                    String infoFromNet = getInfoFromNet(globalUtil, servers);
                    // An empty result (no network, no server map or an empty body) leaves both the
                    // timestamp and the cache untouched, so the next call tries again.
                    if (TextUtils.isEmpty(infoFromNet)) return;
                    //记录更新时间
                    SDKCoreManager.getInstance().saveConfig("settingsInfoTime", nowT + "", "chatwindowsettings");
                    //保存数据
                    SDKCoreManager.getInstance().saveConfig(SDKCoreManager.getInstance().getNtid(), infoFromNet, "chatwindowsettings");
                }
            });
        }
    }

    /**
     * 获取聊窗设置项
     */
    public void getChatWindowSettings(String ntid, NConverCoreListener listener) {
        // Without a GlobalUtil nothing is loaded and the listener is never called.
        if (GlobalUtilFactory.getGlobalUtil() == null) return;
        // Clears the previous leave-message notice before the new settings are parsed.
        GlobalUtilFactory.getGlobalUtil().leaveMsgNotice = null;
        //读取本地数据
        String cacheSetting = (String) SDKCoreManager.getInstance().getConfig(SDKCoreManager.getInstance().getNtid(), "", "chatwindowsettings");
        // The cache key is the SDK's current ntid, not the ntid argument; the argument is only
        // passed through to listener callbacks. An empty cache falls back to defaultSetting.
        if (TextUtils.isEmpty(cacheSetting))
            cacheSetting = defaultSetting;
        boolean localOk = false;
        // Local settings are applied first so the listener gets values without waiting for the
        // network. isSave is false here so the default text is never written to the cache.
        if (!TextUtils.isEmpty(cacheSetting)) {
            //解析，配置
            parseSetting(ntid, listener, cacheSetting, false, true);
            localOk = true;
        }

        // The network request below runs synchronously on the caller's thread.
        Map<String, String> server = SDKCoreManager.getInstance().getServer("聊窗设置");
        //访问网络获取数据
        final String infoFromNet = getInfoFromNet(GlobalUtilFactory.getGlobalUtil(), server);
        // The network copy is parsed, and saved because isSave is true, only when it is non-empty
        // and its text differs from what was just applied. Identical text causes no second
        // callback; different text sends onLeaveMsgInfo and onSettingsInfo again.
        if (!TextUtils.isEmpty(infoFromNet) && !infoFromNet.equals(cacheSetting)) {
            //解析，配置
            parseSetting(ntid, listener, infoFromNet, true, localOk);
        }
    }

    /**
     * 获取配置
     */
    private String getInfoFromNet(GlobalUtil globalUtil, Map<String, String> server) {
        // Returns "" when the network check fails or no server map is given. Example: base B and
        // siteId S1 give B/webChat/S1/sdk, with the token sent under the key action.
        String url = "";
        String result = "";
        if (globalUtil.checkNetState() && server != null) {
            url = server.get("setting_server") + "/webChat/" + GlobalUtilFactory.siteId + "/sdk";
            Map<String, String> map = new HashMap<>();
            map.put("action", SDKCoreManager.getInstance().getToken());
            // The response body is read from key "10" of the map that doGet returns. A missing
            // entry yields null, which callers treat as empty.
            Map map1 = NHttpUitls.getInstance().doGet(url, map);
            NLogger.t("聊窗设置").i("网络获取: " + url + "  result = " + map1.toString());
            result = (String) map1.get("10");
        }
        return result;
    }

    /**
     * 解析聊窗设置
     */
    private void parseSetting(String ntid, NConverCoreListener listener, String cacheSetting, boolean isSave, boolean isL) {
        // Empty text skips parsing and sends the failure callback instead. When isSave is set, the
        // text is written to the ntid cache before parsing, so even text that later fails to parse
        // replaces the cache.
        if (!TextUtils.isEmpty(cacheSetting)) {
            //保存到本地
            if (isSave)
                SDKCoreManager.getInstance().saveConfig(SDKCoreManager.getInstance().getNtid(), cacheSetting, "chatwindowsettings");
            //解析
            NConversationManager conversationManager = SDKCoreManager.getInstance().getConversationManager();

            // Any JSONException, such as a missing data, leaveMsg or sdk object, is printed and
            // ends parsing at that point. Fields already assigned keep their new values, and
            // onSettingsInfo is not sent.
            try {
                JSONObject json = new JSONObject(cacheSetting);

                NLogger.t("聊窗设置").i(json.toString());

                JSONObject data = json.getJSONObject("data");

                boolean isAvailableLeavemsg = false;

                String help_url;
                String noticecontent;
                JSONObject leaveMsgJson = data.getJSONObject("leaveMsg");
                // useable 0 or absent marks leave messages unavailable, and any other value
                // enables them. plan and url go straight onto the conversation manager.
                int useable = leaveMsgJson.optInt("useable", 0);
                conversationManager.leaveMsgPlan = leaveMsgJson.optInt("plan", 0);
                help_url = leaveMsgJson.optString("url", "");
                conversationManager.leaveMsgURL = help_url;

                //公告显示
                int opentype;
                String emailcontent;
                // The listener's opentype comes from isNotice, not from open_type.
                opentype = leaveMsgJson.optInt("isNotice", 0);
                noticecontent = leaveMsgJson.has("noticeContent") ? leaveMsgJson.optString("noticeContent", "") : "";
                emailcontent = leaveMsgJson.optString("emailContent", "");


                isAvailableLeavemsg = 0 != useable;
                conversationManager.isAvailableLeavemsg = isAvailableLeavemsg;

                // This is a substring test on the serialized leaveMsg, so onLeaveMsgInfo is sent
                // only when that text contains params. If the word appears without a params array,
                // getJSONArray throws into the catch.
                if (leaveMsgJson.toString().contains("params")) {
                    JSONArray arrays = leaveMsgJson.getJSONArray("params");
                    List<LeaveMsgSettingBody> settingLeave = new ArrayList<>();
                    // Entries that are not objects are skipped. Only title, isRequired, show,
                    // value and message are copied, name, rank and type are ignored, and the list
                    // keeps the server's order.
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject opt = arrays.optJSONObject(i);
                        if (opt != null) {
                            LeaveMsgSettingBody msgSettingBody = new LeaveMsgSettingBody();
                            msgSettingBody.title = opt.optString("title", "");
                            msgSettingBody.required = opt.optInt("isRequired", 0);
                            msgSettingBody.show = opt.optInt("show", 0);
                            msgSettingBody.value = opt.optString("value", "");
                            msgSettingBody.message = opt.optString("message", "");
                            settingLeave.add(msgSettingBody);
                        }
                    }
                    if (listener != null) {
                        // Sends the current templateId from GlobalUtil together with the raw
                        // useable value and the parsed fields.
                        listener.onLeaveMsgInfo(ntid, GlobalUtilFactory.getGlobalUtil().templateId, useable, opentype, noticecontent, emailcontent, settingLeave);
                    }
                }

                String name = "", logo = "";
                int autoconnect = conversationManager.autoconnect;
                // autoconnect comes only from data and defaults to 0. The manager's own
                // autoconnect is read but not written here; loadSettingFail reports that value.
                autoconnect = data.optInt("autoconnect", 0);
                logo = data.optString("logo", logo);
                // Logo and name default to "" and are stored on the manager whatever the client
                // type.
                conversationManager.enterpriseLogo = logo;
                name = data.optString("name", name);
                conversationManager.enterpriseName = name;

                // Stays 0 when there is no sdk section, so evaluation is reported off; inside the
                // section a missing key defaults to 1.
                int enable_evaluate = 0;
                if (data.toString().contains("sdk")) {
                    // Feature flags default to 1 for keys absent from the sdk object.
                    // common_problems and enable_input_guide are not in defaultSetting, so both
                    // stay 1 when it is parsed.
                    int enable_picture = 1;
                    int enable_voiceinfo = 1;
                    int enable_video = 1;
                    int enable_face = 1;
                    int enable_commonquestion = 1;

                    JSONObject jsonObjectSDK = data.getJSONObject("sdk");

                    if (jsonObjectSDK != null) {
                        {

                            enable_commonquestion = jsonObjectSDK.optInt("common_problems", enable_commonquestion);

                            enable_video = jsonObjectSDK.optInt("enable_smallVideo", enable_video);//视频
                            enable_voiceinfo = jsonObjectSDK.optInt("enable_voiceInfo", enable_voiceinfo);//语音
                            enable_face = jsonObjectSDK.optInt("enable_face", enable_face);//表情
                            enable_picture = jsonObjectSDK.optInt("enable_picture", enable_picture);//图片;
                            enable_evaluate = jsonObjectSDK.optInt("enable_evaluate", 1);//评价
                            int enable_staffservice = jsonObjectSDK.optInt("enable_staffservice", 1);//服务转接
                            int enable_voice_recognition = jsonObjectSDK.optInt("enable_voice_recognition", 1);//语音识别服务开关
                            int voice_recognition_position = jsonObjectSDK.optInt("voice_recognition_position", 1);//语音识别位置
                            int enable_input_guide = jsonObjectSDK.optInt("enable_input_guide", 1);//输入引导
                            //只在clientType为2时应用SDK配置
                            if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                                // The flags and the timeout are copied to the manager only when
                                // GlobalUtil.clientType is 2. For other client types they are
                                // computed and dropped, and only enable_evaluate still reaches the
                                // listener.
                                conversationManager.enable_evaluate = enable_evaluate;
                                conversationManager.enable_face = enable_face;
                                conversationManager.enable_picture = enable_picture;
                                conversationManager.enable_smallVideo = enable_video;
                                conversationManager.enable_voiceInfo = enable_voiceinfo;
                                conversationManager.common_problems = enable_commonquestion;
                                conversationManager.enable_staffservice = enable_staffservice;
                                conversationManager.voice_recognition_position = voice_recognition_position;
                                conversationManager.enable_voice_recognition = enable_voice_recognition;
                                conversationManager.enable_input_guide = enable_input_guide;

                                //设置会话断开时间
                                try {
                                    // Example: an sdk block without sdkdisconnecttime, as in
                                    // defaultSetting, yields 600000 ms; the top-level
                                    // disconnectionTime is not read. The finally block copies the
                                    // chosen value into all four NBusinessConditionQuerier
                                    // timeouts.
                                    conversationManager.sdkdisconnecttime = jsonObjectSDK.optLong("sdkdisconnecttime", defaultDisconnectTime);
                                } catch (Exception e) {
                                    conversationManager.sdkdisconnecttime = defaultDisconnectTime;
                                } finally {
                                    NBusinessConditionQuerier.BACKGROUND_TIMEOUT = conversationManager.sdkdisconnecttime;
                                    NBusinessConditionQuerier.NET_INVALID_TIMEOUT = conversationManager.sdkdisconnecttime;
                                    NBusinessConditionQuerier.FOREGROUND_IM_COUNTDOWN = conversationManager.sdkdisconnecttime;
                                    NBusinessConditionQuerier.BACKGROUND_IM_COUNTDOWN = conversationManager.sdkdisconnecttime;
                                }
                                Log.i("会话断开时间", "时间: " + conversationManager.sdkdisconnecttime);
                            }
                        }
                    }
                }

                // Reached only after the whole parse succeeds. cacheSetting here is the raw JSON
                // text that was parsed.
                if (listener != null)
                    listener.onSettingsInfo(name, logo, autoconnect, enable_evaluate, cacheSetting);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadSettingFail(listener);
        }
    }

    /**
     * 加载配置失败
     */
    private void loadSettingFail(NConverCoreListener listener) {
        // Reports an empty name and logo, evaluation 0, empty raw text and the manager's existing
        // autoconnect value. Nothing happens without a listener.
        if (listener != null) {
            NConversationManager conversationManager = SDKCoreManager.getInstance().getConversationManager();
            listener.onSettingsInfo("", "", conversationManager.autoconnect, 0, "");
        }
    }

    /**
     * 获取会话总结
     */
    public List<NConversationSummary> getSummarys(String siteId) {
        // Blocking GET of the summary list, for example B/summary/S1/entire. Returns null when
        // there is no server map, the body is empty, parsing fails, or the response lacks success
        // true with code 200.
        Map server = SDKCoreManager.getInstance().getServer("会话总结");
        if (server == null) return null;
        String url = server.get("setting_server") + "/summary/" + siteId + "/entire";
        Map<String, String> map = new HashMap<>();
        map.put("action", SDKCoreManager.getInstance().getToken());
        Map data = NHttpUitls.getInstance().doGet(url, map);
        String returnData = (String) data.get("10");
        NLogger.t("会话总结").i("url：" + url + "结果：" + returnData);
        if (!TextUtils.isEmpty(returnData)) {
            try {
                JSONObject jsonObject = new JSONObject(returnData);
                int code = jsonObject.optInt("code");
                boolean success = jsonObject.optBoolean("success");
                if (success && code == 200) {
                    return parseSummaryJson(jsonObject.optJSONArray("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析会话总结Json
     */
    public List<NConversationSummary> parseSummaryJson(JSONArray summaryJson) {
        // Null input or any failure while reading gives null rather than a partial list, because
        // the list is published only after the loop ends.
        List<NConversationSummary> nConversationSummaries = null;
        try {
            if (summaryJson != null) {
                List<NConversationSummary> summaries = new ArrayList<>();
                for (int i = 0, size = summaryJson.length(); i < size; i++) {
                    NConversationSummary dataBean = new NConversationSummary();
                    JSONObject optJSONObject = summaryJson.getJSONObject(i);
                    // A missing or non-array children entry makes optJSONArray return null and
                    // toString throw, so the whole call returns null. Otherwise children is kept
                    // as raw JSON text.
                    dataBean.children = optJSONObject.optJSONArray("children").toString();
                    dataBean.content = optJSONObject.optString("content", "");
                    dataBean.createdTime = optJSONObject.optLong("createdTime", 0);
                    dataBean.creater = optJSONObject.optString("creater", "");
                    dataBean.isCommon = optJSONObject.optBoolean("isCommon", false);
                    dataBean.parentid = optJSONObject.optString("parentid", "");
                    // rank and type default to 1, timestamps to 0 and strings to "".
                    dataBean.rank = optJSONObject.optInt("rank", 1);
                    dataBean.siteid = optJSONObject.optString("siteid", "");
                    dataBean.startTime = optJSONObject.optLong("startTime", 0);
                    dataBean.stopTime = optJSONObject.optLong("stopTime", 0);
                    dataBean.summaryid = optJSONObject.optString("summaryid", "");
                    dataBean.type = optJSONObject.optInt("type", 1);
                    dataBean.updatedTime = optJSONObject.optLong("updatedTime", 0);
                    dataBean.updater = optJSONObject.optString("updater", "");

                    summaries.add(dataBean);
                }
                nConversationSummaries = summaries;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nConversationSummaries;
    }

    /**
     * 获取常用话术
     */
    public List<NFastResponseBean> getFastRespones(String siteId, String templateId, String userId) {
        // An empty siteId or a missing server map returns null before any request is made.
        if (TextUtils.isEmpty(siteId))
            return null;
        Map<String, String> server = SDKCoreManager.getInstance().getServer("常用话术");
        if (server == null) return null;

        String subUrl = "";
        // templateId and userId go into the query when set. The empty ones are left out.
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(userId)) {
            // Example: templateId t1 with an empty userId gives /fastResponse/S1?templateid=t1,
            // and both set give ?templateid=t1&userid=u1. Values are appended as they are, without
            // URL encoding.
            subUrl = "/fastResponse/" + siteId;
        } else if (!TextUtils.isEmpty(templateId) && TextUtils.isEmpty(userId)) {
            subUrl = "/fastResponse/" + siteId + "?templateid=" + templateId;
        } else if (TextUtils.isEmpty(templateId) && !TextUtils.isEmpty(userId)) {
            subUrl = "/fastResponse/" + siteId + "?userid=" + userId;
        } else {
            subUrl = "/fastResponse/" + siteId + "?templateid=" + templateId + "&userid=" + userId;
        }
        String url = server.get("setting_server") + subUrl;
        Map<String, String> map = new HashMap<>();
        map.put("action", SDKCoreManager.getInstance().getToken());
        Map data = NHttpUitls.getInstance().doGet(url, map);
        String returnData = (String) data.get("10");
        // Only the base server address is logged, not the full URL with the query.
        NLogger.t("常用话术").i("url= " + server.get("setting_server") + ";结果：" + returnData);
        if (!TextUtils.isEmpty(returnData)) {
            try {
                JSONObject jsonObject = new JSONObject(returnData);
                int code = jsonObject.optInt("code");
                boolean success = jsonObject.optBoolean("success");
                if (success && code == 200) {
                    // Returns the grouped list. Any other code, a false success flag or a parse
                    // error returns null.
                    return parseNFastResponseJson(jsonObject.optJSONArray("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析话术Json
     */
    public List<NFastResponseBean> parseNFastResponseJson(JSONArray summaryJson) {
        // Exceptions are swallowed without logging. A non-object element makes optJSONObject
        // return null, the next read throws, and the whole result becomes null.
        List<NFastResponseBean> nFastResponseBeanList = null;
        try {
            if (summaryJson != null) {
                List<NFastResponseBean> beans = new ArrayList<>();
                for (int i = 0, size = summaryJson.length(); i < size; i++) {
                    JSONObject optJSONObject = summaryJson.optJSONObject(i);
                    NFastResponseBean nFastResponseBean = new NFastResponseBean();
                    // Each group's fastResponses array is parsed separately. A missing array
                    // leaves this field null, but the group is still kept.
                    nFastResponseBean.fastResponses = parseNfFastResponseChildrensJson(optJSONObject.optJSONArray("fastResponses"));
                    nFastResponseBean.groupId = optJSONObject.optString("groupId", "");
                    nFastResponseBean.groupName = optJSONObject.optString("groupName", "");
                    nFastResponseBean.createrTime = optJSONObject.optLong("createrTime", 0);
                    nFastResponseBean.level = optJSONObject.optInt("level", 0);
                    nFastResponseBean.remark = optJSONObject.optString("remark", "");
                    nFastResponseBean.templateid = optJSONObject.optString("templateid", "");
                    nFastResponseBean.updater = optJSONObject.optString("updater", "");
                    nFastResponseBean.updateTime = optJSONObject.optLong("updateTime", 0);
                    nFastResponseBean.userid = optJSONObject.optString("userid", "");

                    beans.add(nFastResponseBean);
                }
                nFastResponseBeanList = beans;
            }
        } catch (Exception e) {
        }
        return nFastResponseBeanList;
    }

    /**
     * 解析话术Json
     */
    public List<NFastResponseChildren> parseNfFastResponseChildrensJson(JSONArray fastResponsesJson) {
        // Follows the same null rules as the group parser: null input gives null, and a non-object
        // element throws into the catch and discards the whole list.
        List<NFastResponseChildren> fastResponsesList = null;
        try {
            if (fastResponsesJson != null) {
                List<NFastResponseChildren> childrenList = new ArrayList<NFastResponseChildren>();
                for (int i = 0, size = fastResponsesJson.length(); i < size; i++) {
                    JSONObject summaryJson = fastResponsesJson.optJSONObject(i);
                    NFastResponseChildren fastResponseChildren = new NFastResponseChildren();
                    fastResponseChildren.response = summaryJson.optString("response", "");
                    // type defaults to 1, and level and rank default to 0.
                    fastResponseChildren.type = summaryJson.optInt("type", 1);
                    fastResponseChildren.createrTime = summaryJson.optLong("createrTime", 0);
                    fastResponseChildren.groupId = summaryJson.optString("groupId", "");
                    fastResponseChildren.itemId = summaryJson.optString("itemId", "");
                    fastResponseChildren.level = summaryJson.optInt("level", 0);
                    fastResponseChildren.rank = summaryJson.optInt("rank", 0);
                    fastResponseChildren.siteid = summaryJson.optString("siteid", "");
                    fastResponseChildren.title = summaryJson.optString("title", "");
                    childrenList.add(fastResponseChildren);
                }
                fastResponsesList = childrenList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fastResponsesList;
    }

    /**
     * 获取常见问题json
     */
    public String getFastQuestion(String templateid, String conversationId) {
        // NFastQuestion builds the query string from the site id, template id and conversation id.
        NFastQuestion fastQuestion = new NFastQuestion(GlobalUtilFactory.siteId, templateid, conversationId);
        String param = fastQuestion.getParam();
        Map<String, String> commonsServerMap = SDKCoreManager.getInstance().getServer("常见问题");
        // Uses the im_http address rather than setting_server. templateid is appended again as an
        // extra query parameter only when it is non-empty.
        String url = commonsServerMap.get("im_http") + "/evs/" + GlobalUtilFactory.siteId + "/storage/fastQuestion?" + param;

        if (!TextUtils.isEmpty(templateid))
            url = commonsServerMap.get("im_http") + "/evs/" + GlobalUtilFactory.siteId + "/storage/fastQuestion?" + param + "&templateid=" + templateid;

        // Blocking GET without the token map that the other requests send. The raw body is
        // returned unparsed, and "" is returned when there is no body.
        Map data = NHttpUitls.getInstance().doGet(url);
        String returnData = (String) data.get("10");
        if (TextUtils.isEmpty(returnData))
            return "";
        return returnData;
    }

    /**
     * 发送留言
     */
    public void sendLeaveMsg(String leaveMsgValue) {
        // Posts the caller-built leave-message text as param, with action set to json, to
        // setting_server/leaveMsg/addLeaveMsg/ followed by the siteId. It runs on the calling
        // thread and ignores the response, so callers get no success or failure signal.
        Map leaveServerMap = SDKCoreManager.getInstance().getServer("留言");
        String url = leaveServerMap.get("setting_server") + "/leaveMsg/addLeaveMsg/" + GlobalUtilFactory.siteId;
        Map<String, Object> map = new HashMap<>();
        map.put("action", "json");
        map.put("param", leaveMsgValue);
        NHttpUitls.getInstance().doPost(url, map);
    }

}
