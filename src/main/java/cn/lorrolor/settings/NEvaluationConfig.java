/*
 * Fetches evaluation settings for a center and user and turns them into EvaluateInfo objects. The
 * constructor builds the request URL from the "评价设置" server entry. getEvaluationConfigs then
 * downloads the settings, caches them or falls back to the saved copy, and parses them. Results
 * also go into static fields shared by every instance, so each call resets those fields first.
 */
package cn.lorrolor.settings;

import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服评价设置
 */

public class NEvaluationConfig {

    /**
     * Shared by all instances. It gets each item's content during parsing and is cleared at the
     * start of every getEvaluationConfigs call.
     */
    public static ArrayList<String> titleContent = new ArrayList<>();      //问题标题内容
    public static boolean isInitEvaluation = false;

    public static String evaluationButton;//评价按钮名称
    String url;
    /**
     * False when no setting_server entry was found; getEvaluationConfigs then returns null without
     * making a request.
     */
    boolean isInitResult;//是否初始化成功

    public NEvaluationConfig(String _centerId, String _uid) {
        Map<String, String> infoMap = (Map<String, String>) SDKCoreManager.getInstance().getServer("评价设置");
        if (infoMap != null && infoMap.containsKey("setting_server")) {
            // With setting_server S, center c1 and uid u1, this gives
            // S/evaluation/c1/u1?item=8&terminal=sdk. An empty or null uid drops the uid segment.
            url = infoMap.get("setting_server") + "/evaluation/" + _centerId + "/" + _uid + "?item=8&terminal=sdk";
            if(TextUtils.isEmpty(_uid)){
                url = infoMap.get("setting_server") + "/evaluation/" + _centerId + "?item=8&terminal=sdk";
            }
            isInitResult = true;
        } else {
            isInitResult = false;
        }
    }
    public ArrayList<EvaluateInfo> getEvaluationConfigs() {

        if (isInitResult == false) {
            NLogger.t("评价设置").i("服务器地址错误");
            return null;
        }

        titleContent.clear();
        isInitEvaluation = false;

        ArrayList<EvaluateInfo> evalist = new ArrayList<>();
        String token = SDKCoreManager.getInstance().getToken();
        String configKey = "chatwindowsettings";
        Map<String, String> params = new HashMap<>();
        // The token is sent as the value of the action parameter.
        params.put("action", token);
        String str = "";
        Map<String, String> responMap = NHttpUitls.getInstance().doGet(url, params);
        NLogger.t("评价设置").i("获取评价设置的地址：%s； 结果：%s",   url,responMap.toString());
        // The response map carries the body under key "10". A non-empty body refreshes the saved
        // "eva" copy in chatwindowsettings; otherwise that saved copy is parsed instead, so the
        // last good settings are reused after a failed request.
        str = responMap.get("10");
        if (!TextUtils.isEmpty(str)) {
            SDKCoreManager.getInstance().saveConfig("eva", str,configKey);
        } else {
            str = (String) SDKCoreManager.getInstance().getConfig("eva", "", configKey);
        }
        try {

            // Set before any JSON is read, so it stays true even when parsing fails.
            isInitEvaluation = true;
            JSONObject json = new JSONObject(str).getJSONObject("data");

            evaluationButton = json.optString("evaluationButton", "");//评价按钮名称
            //"conversationEvaluationItems": [],
            JSONArray jsonArray = json.optJSONArray("conversationEvaluationItems");
            // A missing conversationEvaluationItems or option array is null here, which throws and
            // makes the method return null.
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                JSONObject secJson = jsonArray.optJSONObject(i);

                int optionType = secJson.optInt("optionType");
                String contentTest = secJson.optString("content");
                String title = secJson.optString("title");
                String result = secJson.optString("result");
                titleContent.add(contentTest);
                int rank = secJson.optInt("rank");
                // Item usability is read from the "userable" key, while options below are read
                // from "useable".
                int useable = secJson.optInt("userable");

                EvaluateInfo info = new EvaluateInfo();
                info.evaluateTitle = contentTest;
                info.itemTitle = title;
                info.rank = rank;
                info.result = result;
                info.usealbe = useable;
                info.optionType = optionType;
                info.itemId = secJson.optString("itemId");

                JSONArray jarray = secJson.optJSONArray("option");
                info.optionarr = new ArrayList<>();
                info.content = new ArrayList<>();
                info.optionId = new ArrayList<>();
                info.optionItemid = new ArrayList<>();
                info.isDefault = new ArrayList<>();
                info.itemUseable = new ArrayList<>();
                // Each option appends to every list at the same index, so index j in optionarr,
                // content, optionId, optionItemid, isDefault and itemUseable refers to the same
                // option. optionarr holds the raw option JSON as a string.
                for (int j = 0, k = jarray.length(); j < k; j++) {
                    JSONObject optionObj = jarray.optJSONObject(j);
                    String optionContent = optionObj.optString("content");
                    String optionItemid = optionObj.optString("optionId");
                    int rank1 = optionObj.optInt("rank");
                    int useable1 = optionObj.optInt("useable");
                    int isDefault = optionObj.optInt("isDefault");
                    info.itemUseable.add(useable1);
                    info.isDefault.add(isDefault);
                    // optionId and optionItemid both receive the option's optionId value.
                    info.optionId.add(optionObj.optString("optionId"));
                    info.optionarr.add(optionObj.toString());
                    info.content.add(optionContent);
                    info.optionItemid.add(optionItemid);
                }
                evalist.add(info);
            }

            return evalist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a parse error, by which point titleContent may already hold entries
        // from the items read before it.
        return null;

    }

}
