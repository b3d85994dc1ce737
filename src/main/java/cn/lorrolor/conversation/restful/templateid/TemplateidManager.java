/*
 * Fetches a JSON list of templates from a URL and turns it into TemplateIdInfo objects through a
 * lazily created shared instance. getTemplateidInfo does a GET through NHttpUitls, reads the body
 * from the "10" entry of the returned map, and keeps only the entries whose status is not 0.
 */
package cn.lorrolor.conversation.restful.templateid;

import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateidManager {
    /**
     * Shared instance, created by getInstance and cleared by destroyInstatnce, after which the
     * next getInstance builds a new one.
     */
    private static TemplateidManager templateidManager = null;

    private TemplateidManager() {
    }

    public static TemplateidManager getInstance() {
        if (templateidManager == null) {
            templateidManager = new TemplateidManager();
        }
        return templateidManager;
    }

    public void destroyInstatnce() {
        if (templateidManager != null) {
            templateidManager = null;
        }
    }

    public List<TemplateIdInfo> getTemplateidInfo(String path) {
        Map<String, String> returnMap = NHttpUitls.getInstance().doGet(path);
        NLogger.t("接待组列表").i("获取接待组列表url: %s; 结果：%s", path, returnMap.toString());
        // A null or empty value here means there is no usable body, and the method then returns
        // null rather than an empty list.
        String returnStr = returnMap.get("10");
        if (!TextUtils.isEmpty(returnStr)) {
            List<TemplateIdInfo> tempinfolist = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(returnStr);
                for (int i = 0; i < array.length(); i++) {
                    TemplateIdInfo temp = new TemplateIdInfo();
                    JSONObject obj = array.getJSONObject(i);
                    temp.templateid = obj.optString("templateid", "");
                    temp.templatename = obj.optString("name", "");
                    // A missing status defaults to -1, so such entries pass the filter below and
                    // are kept.
                    temp.templatestatus = obj.optInt("status", -1);
                    if (temp.templatestatus != 0) {
                        tempinfolist.add(temp);
                    }
                }
                return tempinfolist;
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON, the entries parsed before the failure are still returned.
                return tempinfolist;
            }
        } else {
            return null;
        }
    }
}
