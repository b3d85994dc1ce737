/*
 * Lazily created singleton that makes three REST lookups against server addresses supplied by
 * SDKCoreManager. The conversation-list and history calls send the SDK token with a GET and read
 * the response body from the result map. History messages are parsed one by one, saved to the
 * local database the first time they are seen, and returned when they belong to the current
 * template. Template info is handed off to TemplateidManager. A missing or unparsable response
 * gives null rather than an empty collection.
 */
package cn.lorrolor.conversation.restful;

import android.text.TextUtils;

import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.conversation.restful.templateid.TemplateIdInfo;
import cn.lorrolor.conversation.restful.templateid.TemplateidManager;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.dbcenter.XNDbHelper;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NRestfulManager {

    private static NRestfulManager manager = null;

    private NRestfulManager() {

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static NRestfulManager getInstance() {
        if (manager == null) {
            manager = new NRestfulManager();
        }
        return manager;
    }

    /**
     * 根据uid获得会话列表
     */
    public JSONArray getCoversationListByUserid(String siteId,
                                                String customerId) {
        String url = SDKCoreManager.getInstance().getServer("会话列表").get("waiterServer")
                + "/evs/"
                + siteId
                + "/storage/conversationstorage?a=gcc&customerid="
                + customerId + "&count=5";

        Map<String, String> map = new HashMap<String, String>();
        // The token goes in under the key "action" in the map passed to doGet.
        map.put("action", SDKCoreManager.getInstance().getToken());
        Map<String, String> result = NHttpUitls.getInstance().doGet(url, map);
        NLogger.t("会话列表").d("获取某个人会话列表的url: %s; 结果： %s", url,
                result.toString());
        // Only the entry under key "10" is read. If it is missing or empty, the method returns
        // null.
        String resultString = result.get("10");
        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject resultObject = new JSONObject(resultString);
                // optJSONArray returns null when "converids" is absent or is not an array.
                return resultObject.optJSONArray("converids");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据会话id获得历史消息记录
     *
     * @param converId 会话的唯一标识
     * @param page     页码
     * @param per_page 每次加载消息的条数
     * @param order    排序方式
     */
    public List<String> getHistoryMsgByConverId(String siteId,
                                                 String converId, int page, int per_page, int order) {
        String url = SDKCoreManager.getInstance().getServer("历史消息").get("waiterServer")
                + "/evs/"
                + siteId
                + "/storage/conversationstorage?a=gcm&converid="
                + converId + "&page=" + page + "&per_page=" + per_page
                + "&order=" + order;
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", SDKCoreManager.getInstance().getToken());
        Map<String, String> result = NHttpUitls.getInstance().doGet(url, map);
        NLogger.t("历史消息").i("获取历史消息的url: %s; 结果：%s", url,
                result.toString());
        String resultString = result.get("10");

        if (!TextUtils.isEmpty(resultString)) {
            try {
                List<String> listMsgs = new ArrayList<String>();
                JSONArray resultJsonArray = new JSONArray(resultString);
                int length = resultJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = resultJsonArray.getJSONObject(i);
                    // Each element is converted to its stored form. An empty result, for example
                    // when the global util is null, skips that element.
                    String msg4db = new RemoteNotifySendMessage(
                            object, true)
                            .parseSendMessageJson(object);
                    if (!TextUtils.isEmpty(msg4db)) {
                        String messageId = object.optString("messageid", "");
                        XNDbHelper xnDbHelper = NDbManger.getInstance()
                                .getNDBHelper();
                        GlobalUtil globalUtil = GlobalUtilFactory
                                .getGlobalUtil();
                        if (xnDbHelper != null) {
                            // Only messages the database reports as new are saved, and of those,
                            // only ones whose converId starts with the current template id are
                            // returned. isLoadHistory ends up set by the last element saved or
                            // skipped: for the order [new, old] it ends true, and for [old, new]
                            // it ends false.
                            if (xnDbHelper.checkNewMsg(messageId)) {//第一次保存的消息
                                xnDbHelper.saveMsg(msg4db);

                                if (converId.startsWith(GlobalUtilFactory
                                        .getGlobalUtil().templateId)) {
                                    listMsgs.add(msg4db);
                                }
                                if (globalUtil != null) {
                                    globalUtil.isLoadHistory = false;
                                }
                            } else {//已经保存的消息
                                if (globalUtil != null) {
                                    GlobalUtilFactory.getGlobalUtil().isLoadHistory = true;
                                }
                            }
                        }
                    }
                }
                // The list can be empty. Any exception returns null instead, but messages already
                // saved by this loop stay saved.
                return listMsgs;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获得接待组信息列表
     *
     * @return 客服接待组信息集合
     */
    public List<TemplateIdInfo> getTemplateInfoList() {

        // With no server entry for the template list, the method returns null without making a
        // request.
        Map<String, String> server = SDKCoreManager.getInstance().getServer("接待组列表");
        if (server == null) {
            return null;
        }
        // Uses the static site id held in GlobalUtilFactory, because this method takes no site
        // parameter.
        String url = server.get("waiterServer")
                + "/evs/" + GlobalUtilFactory.siteId
                + "/template";
        List<TemplateIdInfo> listTemplateInfo = TemplateidManager
                .getInstance().getTemplateidInfo(url);
        return listTemplateInfo;

    }
}
