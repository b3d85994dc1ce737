/*
 * Turns one server message JSON into the form stored locally. It reads the ids, time and type into
 * inherited fields, builds a JSON payload for that type in `message`, sets the template id, and
 * returns what `getMsg4DB()` produces. Type 15 is the heavy path. It builds a magicbox URL from
 * the message params, fetches the HTML with a blocking GET, and caches the HTML in a static map
 * keyed by URL, shared by every instance. A null global util, or any exception anywhere in the
 * parse, yields an empty string.
 */
package cn.lorrolor.conversation.receive;

import android.text.TextUtils;
import android.util.Log;

import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.conversation.msgutil.BaseMsg;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.servercenter.NServersManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteReceiveSendMessage extends BaseMsg {
    private JSONObject jo;
    private boolean isHistoryMsg;

    // 保存缓存超媒体url：html
    private static Map<String, String> htmlmap = new HashMap<String, String>();

    @Override
    public String parseSendMessageJson(JSONObject json) {
        // Stays empty unless every step up to getMsg4DB succeeds, because the outer catch returns
        // it unchanged.
        String msg4db = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager conversationManager = SDKCoreManager.getInstance()
                .getConversationManager();
        if (globalUtil == null) {
            return msg4db;
        }
        try {
            converid = json.optString("converid", "");
            messageid = json.optString("messageid", "");
            createat = json.optLong("createat", 0);
            msgtype = json.optInt("msgtype", 11);
            // sys is fixed at 0 here, so each `sys == 0` check below is true and every payload
            // gets sendstatus 1.
            status_msg = 1;
            sys = 0;
            int usertype = globalUtil.clientType;
            if (msgtype == 11) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", json.optString("message", ""));
                jsonObject.put("sys", sys);
                jsonObject.put("usertype", usertype);
                // body keeps the whole raw server JSON, so fields not copied into the payload are
                // still available from the stored message.
                jsonObject.put("body", json.toString());
                if (sys == 0) {
                    jsonObject.put("sendstatus", 1);
                }
                message = jsonObject.toString();
            } else if (msgtype == 17) {// 文件
                JSONObject picObject = new JSONObject();
                picObject.put("message", json.optString("message", ""));
                picObject.put("url", json.optString("url"));
                // pathInDir keeps only the last path segment of the message text, so "a/b/x.pdf"
                // becomes filedir + "x.pdf".
                picObject.put("filepath", pathInDir(globalUtil.filedir,
                        json.optString("message", "")));
                picObject.put("size", json.optString("size"));
                picObject.put("extension", json.opt("extension"));
                picObject.put("sys", sys);
                picObject.put("usertype", usertype);
                if (sys == 0)
                    picObject.put("sendstatus", 1);
                picObject.put("body", json.toString());
                message = picObject.toString();
            } else if (msgtype == 12) {// 图片
                JSONObject picObject = new JSONObject();
                picObject.put("message", json.optString("message", ""));
                picObject.put("url", json.optString("url"));
                picObject.put("picthumbpath", pathInDir(globalUtil.picthumbdir,
                        json.optString("message", "")));
                picObject.put("sourceurl", json.optString("sourceurl"));
                picObject.put("picpath", pathInDir(globalUtil.picdir,
                        json.optString("message", "")));
                picObject.put("size", json.optString("size"));
                picObject.put("extension", json.opt("extension"));
                picObject.put("sys", sys);
                if (sys == 0)
                    picObject.put("sendstatus", 1);
                picObject.put("body", json.toString());
                picObject.put("usertype", usertype);
                message = picObject.toString();
            } else if (msgtype == 13) {// 语音
                JSONObject audioObject = new JSONObject();
                audioObject.put("message", json.optString("message", ""));
                // For audio the url is taken from "sourceurl", not "url".
                audioObject.put("url", json.optString("sourceurl"));
                audioObject.put("path", pathInDir(globalUtil.audiodir,
                        json.optString("message", "")));
                audioObject.put("size", json.optString("size"));
                audioObject.put("duration", json.optInt("duration"));
                audioObject.put("sys", sys);
                if (sys == 0)
                    audioObject.put("sendstatus", 1);
                audioObject.put("body", json.toString());
                audioObject.put("usertype", usertype);
                message = audioObject.toString();
            } else if (msgtype == 14) {// 类型14不生成消息体
            } else if (msgtype == 15) {// 超媒体
                StringBuilder stringBuilder = new StringBuilder();
                JSONObject hypJsonObject = new JSONObject();
                hypJsonObject.put("message", json.optString("message", ""));
                // getJSONObject throws when "params" is missing, which drops to the outer catch
                // and returns an empty string.
                JSONObject params = json.getJSONObject("params");
                Iterator<String> paramsKeys = params.keys();
                String magicServer = (String) NServersManager.getInstance()
                        .getServer("超媒体").get("magicServer");
                String xn_cmtname = null;
                String xn_cmtid = null;
                String xn_resultid = null;
                int xn_cmttype = 0;
                // Builds "key=value&" for every param, in the JSONObject's key order. Some keys
                // get local values; xn_cmtid and custome keep the received value. For example,
                // {xn_userrole:"x", a:"b c"} gives "xn_userrole=1&a=b+c&".
                while (paramsKeys.hasNext()) {
                    String key = String.valueOf(paramsKeys.next());
                    String value = params.getString(key);
                    if (key.equals("xn_siteid")) {
                        value = GlobalUtilFactory.siteId;
                    } else if (key.equals("xn_version")) {
                        value = "V3.1.4";
                    } else if (key.equals("xn_devicetype")) {
                        value = "AndroidApp";
                    } else if (key.equals("xn_userrole")) {
                        value = "1";
                    } else if (key.equals("xn_waiterid")) {
                        value = conversationManager.waiterId;
                    } else if (key.equals("xn_ntid")) {
                        value = SDKCoreManager.getInstance().getNtid();
                    } else if (key.equals("xn_cmtid")) {

                    } else if (key.equals("userid")) {
                        value = SDKCoreManager.getInstance().getUserId();
                    } else if (key.equals("custome")) {

                    }
                    stringBuilder.append(key);
                    // A custome value is split at "snapcmtinfo". For "p=1&snapcmtinfo={...}", the
                    // prefix "p=1&" goes into the URL, and the rest, after removing
                    // "snapcmtinfo=", is parsed as JSON for the snap fields. If that JSON does not
                    // parse, the snap fields stay null and no snap URL is built.
                    if (key.equals("custome") && !value.isEmpty()) {
                        Log.i("吸底超媒体测试", value);
                        String value2 ;
                        if (value.contains("snapcmtinfo")) {
                            int i = value.indexOf("snapcmtinfo");
                            value2 = value.substring(0, i);
                            String value3 = value.replace(value2, "").replace("snapcmtinfo=", "");
                            try {
                                JSONObject value4 = new JSONObject(value3);
                                xn_cmtname = value4.optString("xn_snapcmtname", "");
                                xn_cmtid = value4.optString("xn_snapcmtid", "");
                                xn_resultid = value4.optString("xn_snapresultid", "");
                                xn_cmttype = value4.optInt("xn_snapcmttype", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            value2 = value;
                        }
                        // Encodes the prefix, then turns %3D and %26 back into = and &, so the
                        // pairs nested inside custome stay separate query parameters.
                        String value2End = URLEncoder.encode(value2).replace("%3D", "=").replace("%26", "&");
                        stringBuilder.append("=");
                        String value2end1 = value2End.replace("%3D", "=").replace("%26", "&");
                        stringBuilder.append(value2end1).append("&");
                    } else {
                        // The one-argument URLEncoder.encode uses the platform default charset and
                        // encodes spaces as "+".
                        stringBuilder.append("=").append(URLEncoder.encode(value)).append("&");
                    }
                }
                // Global hyper data becomes a JSON object that is appended after "hmparams="
                // without URL encoding. It follows the builder's trailing "&" directly, and an
                // empty map leaves "hmparams=" with nothing after it.
                Map<String, String> hyperdata = globalUtil.hyperdata;
                JSONObject jsonWithHyperData = new JSONObject();
                if (hyperdata != null) {
                    Iterator<String> iterator = hyperdata.keySet().iterator();
                    while (iterator.hasNext()) {
                        String s = iterator.next();
                        jsonWithHyperData.put(s, hyperdata.get(s));
                    }
                }
                String hyperUrl = magicServer + "/magicbox/index?" + stringBuilder
                        + "hmparams="
                        + (jsonWithHyperData.length() == 0 ? ""
                        : jsonWithHyperData.toString());
                String hyperUrlSnap = null;

                String hyperhtml = "";
                int position = json.optInt("position", 0);
                // Positions 10 and 11 also append templateid, the current time in milliseconds and
                // pagelevel, so their URL is different on almost every call and seldom matches a
                // cached key.
                if (position == 10 || position == 11) {// 吸底超媒体
                    hyperUrl += "&templateid=" + GlobalUtilFactory.getGlobalUtil().templateId + "&datetime=" + System.currentTimeMillis() + "&pagelevel=" + GlobalUtilFactory.getGlobalUtil().pageLevel;
                }
                // Scans for a key equal to the full hyperUrl and takes its cached HTML.
                if (htmlmap != null && htmlmap.size() > 0) {//通过url取出html源码
                    Iterator<String> it = htmlmap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (key.equals(hyperUrl)) {
                            hyperhtml = (String)htmlmap.get(key);
                        }
                    }
                }
                String snaphyperhtml = null;
                if (htmlmap != null && htmlmap.size() > 0) {//通过urlSnap取出html源码
                    Iterator<String> it = htmlmap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (key.equals(hyperUrlSnap)) {
                            snaphyperhtml = (String)htmlmap.get(key);
                        }
                    }
                }
                // The snap URL is built only when custome carried a non-empty xn_snapcmtname.
                if (!TextUtils.isEmpty(xn_cmtname)) {//吸底超媒体

                    // Starts from hyperUrl, which may already carry templateid and datetime from
                    // the position branch, and appends them again along with the snap type.
                    hyperUrlSnap = hyperUrl + "&xn_snapcmttype=" + xn_cmttype + "&templateid=" + GlobalUtilFactory.getGlobalUtil().templateId + "&datetime=" + System.currentTimeMillis() + "&pagelevel=" + GlobalUtilFactory.getGlobalUtil().pageLevel;
                    // Each replaceReg call overwrites key=value pairs already in the URL. A key
                    // that is absent is left out rather than added. The cmt name is URL-encoded
                    // first because it is free text.
                    String tmp1 = replaceReg(hyperUrlSnap, "xn_cmtid", xn_cmtid);
                    String tmp2 = replaceReg(tmp1, "resultId", xn_resultid);
                    String tmp3 = replaceReg(tmp2, "xn_cmtname", URLEncoder.encode(xn_cmtname));
                    String tmp4 = replaceReg(tmp3, "snapcmtinfo", "");//去掉 "snapcmtinfo" 的值
                    hyperUrlSnap = tmp4;
                    // Clears only the value, so "snapcmtinfo={...}" becomes "snapcmtinfo=" in the
                    // main URL.
                    hyperUrl = replaceReg(hyperUrl, "snapcmtinfo", "");//去掉 "snapcmtinfo" 的值
                    // Blocking GET of the snap page. The entry under key "10" of the result is
                    // cached under the snap URL.
                    snaphyperhtml = NHttpUitls.getInstance().doGet(hyperUrlSnap).get("10");
                    htmlmap.put(hyperUrlSnap, snaphyperhtml);
                } else {
                    hyperUrlSnap = null;
                }

                NLogger.t("超媒体")
                        .i("超媒体链接snap  url= " + hyperUrlSnap);
                // The main page is fetched only when the cache had no non-empty HTML for this
                // exact URL, and the result is stored for later calls.
                if (TextUtils.isEmpty(hyperhtml)) {
                    hyperhtml = NHttpUitls.getInstance().doGet(hyperUrl).get("10");
                    htmlmap.put(hyperUrl, hyperhtml);
                }

                NLogger.t("超媒体")
                        .i("超媒体链接url= " + hyperUrl);
                hypJsonObject.put("hyperhtml", hyperhtml);
                hypJsonObject.put("hyperurl", hyperUrl);
                hypJsonObject.put("position", position);
                // Snap fields go into the payload only when snap HTML was actually obtained.
                if (!TextUtils.isEmpty(snaphyperhtml)) {
                    hypJsonObject.put("snaphyperhtml", snaphyperhtml);
                    hypJsonObject.put("hyperUrlSnap", hyperUrlSnap);
                }
                message = hypJsonObject.toString();
            } else {// 其他类型消息
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", json.optString("message", ""));
                jsonObject.put("body", json.toString());
                jsonObject.put("sys", sys);
                jsonObject.put("usertype", usertype);
                if (sys == 0) {
                    jsonObject.put("sendstatus", 1);
                }
                message = jsonObject.toString();
            }
            superMsgType = 2;
            // The template id is the converid up to its last underscore, so "kf_1_abc" gives
            // "kf_1". With no underscore, lastIndexOf returns -1 and substring throws, so the
            // global template id is used instead.
            try {
                templateId = converid.substring(0,
                        converid.lastIndexOf("_"));
            } catch (Exception e) {
                templateId = globalUtil.templateId;
            }

            msg4db = getMsg4DB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg4db;
    }

    /**
     * File.getName keeps only the final segment, so "../a.png" gives "a.png". A bare ".." or ""
     * leaves just dir. dir is joined by plain concatenation, so it must already end with a
     * separator.
     */
    private static String pathInDir(String dir, String name) {
        String fileName = new File(name).getName();
        if ("..".equals(fileName)) {
            fileName = "";
        }
        return dir + fileName;
    }

    /**
     * The key is put into the regex unescaped. Every "key=" run up to the next "&" is replaced, so
     * "a?xn_cmtid=5&b=1" with value 9 becomes "a?xn_cmtid=9&b=1". The value is used as a
     * replaceAll replacement, where $ and \ have special meaning.
     */
    private String replaceReg(String url, String key, String value) {
        String regx = "(" + key + "=[^&]*)";
        String replace = key + "=" + value;
        String hyperUrlSnap = url.replaceAll(regx, replace);
        return hyperUrlSnap;
    }
}
