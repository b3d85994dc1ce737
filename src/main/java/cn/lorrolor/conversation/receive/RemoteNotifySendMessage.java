/*
 * Turns one received chat message, given either raw or wrapped in a body object, into JSON text
 * returned through the base message's getMsg4DB. The parser copies id, time, type and sys into
 * inherited fields and works out the sender type. It then builds a per-type message object: text,
 * media with local file paths, or, for type 15, a query URL whose HTML is fetched over HTTP and
 * cached in a static map shared by every instance. A null body, a filtered history message or an
 * exception during parsing gives the empty string.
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

public class RemoteNotifySendMessage extends BaseMsg {

    private JSONObject jo;
    /**
     * Static cache of fetched HTML keyed by the full request URL. It is shared by all instances
     * and only ever gains entries, so a main URL already cached with non-empty HTML is not
     * requested again.
     */
    private static Map<String ,String> htmlmap = new HashMap<>();
    /**
     * When true, the history filter in parseSendMessageJson can drop messages whose sys is not 0.
     */
    private boolean isHistoryMsg;
    public RemoteNotifySendMessage(JSONObject jo ,boolean isHistoryMsg){
        this.jo = jo;
        this.isHistoryMsg = isHistoryMsg;
    }


    /**
     * Entry point for a message wrapped in a body object. A null object, or a body that is absent
     * or JSON null, gives the empty string. If body is present but is not an object, optJSONObject
     * yields null and the overload's own catch returns the empty string.
     */
    public String parseSendMessageJson(){
        if(jo== null){
            return "";
        }
        try {
            if (jo.isNull("body"))
                return "";
            return  parseSendMessageJson(jo.optJSONObject("body"));
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }


    }

    /**
     * Fills the inherited fields from one message object and returns getMsg4DB's result. It
     * returns the empty string when no GlobalUtil is available, when a history message is filtered
     * out, or when any step inside the try throws.
     */
    public String parseSendMessageJson(JSONObject jsonObject){

        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager conversationManager = SDKCoreManager.getInstance().getConversationManager();
        if(globalUtil == null){
            return "";
        }

        try {
            // Missing keys fall back to defaults: empty ids, time 0, type 11 (so the first branch
            // below is taken) and sys -1.
            converid = jsonObject.optString("converid","");
            messageid = jsonObject.optString("messageid","");
            createat = jsonObject.optLong("createat",0);
            msgtype = jsonObject.optInt("msgtype",11);
            sys = jsonObject.optInt("sys",-1);


            // 历史消息中，clientType为2时只保留sys为0的消息
            if (isHistoryMsg && sys != 0 && globalUtil.clientType == 2 ) {
                return "";
            }

            // Sender type defaults to clientType. It becomes the sender's type field when fromuser
            // is a non-empty object (0 if that field is absent), and 1 when fromuser is missing or
            // not an object, because getJSONObject then throws and fromuser stays null.
            int usertype = globalUtil.clientType;
            JSONObject fromuser = null;
            try {
                fromuser = jsonObject.getJSONObject("fromuser");
                if(fromuser.length()!=0) {
                    usertype = fromuser.optInt("type");
                    // touser is set only for a sender other than the local ntid, so the user's own
                    // messages leave it unchanged.
                    if(!fromuser.optString("userid","").equals(SDKCoreManager.getInstance().getNtid())){
                        touser = fromuser.optString("userid","");
                    }
                }
            } catch(Exception e){
                usertype = 1 ;
            }

            // Each branch rebuilds message as a new JSON object. sendstatus 1 is added only when
            // sys is 0, and fromuser only when it was read.
            if (msgtype == 11) {
                JSONObject object = new JSONObject();
                object.put("message",jsonObject.optString("message",""));
                object.put("sys",sys);
                object.put("usertype",usertype);

                if(fromuser != null)
                    object.put("fromuser",fromuser);
                if(sys == 0)
                    object.put("sendstatus",1);

                message =object.toString();

            } else if (msgtype == 12) {
                JSONObject object = new JSONObject();
                object.put("message",jsonObject.optString("message",""));
                object.put("url",jsonObject.optString("url"));
                // Both local paths use only the last name component of message; for example,
                // "a/b/c.jpg" gives picthumbdir + "c.jpg" and picdir + "c.jpg".
                object.put("picthumbpath",globalUtil.picthumbdir+localFileName(jsonObject.optString("message","")));
                object.put("sourceurl",jsonObject.optString("sourceurl"));
                object.put("picpath",globalUtil.picdir+localFileName(jsonObject.optString("message","")));
                object.put("size",jsonObject.optString("size"));
                object.put("extension",jsonObject.opt("extension"));
                object.put("sys",sys);
                if(sys == 0)
                    object.put("sendstatus",1);
                if(fromuser != null)
                    object.put("fromuser",fromuser);
                object.put("usertype",usertype);
                message =object.toString();

            } else if (msgtype == 13) { // 音频
                JSONObject object = new JSONObject();
                object.put("message",jsonObject.optString("message",""));
                String sourceUrl = jsonObject.optString("sourceurl");
                // Prefers sourceurl, and falls back to url only when sourceurl is empty or absent.
                object.put("url",TextUtils.isEmpty(sourceUrl)?jsonObject.optString("url") : sourceUrl);
                object.put("path",globalUtil.audiodir+localFileName(jsonObject.optString("message","")));
                object.put("size",jsonObject.optString("size"));
                object.put("duration",jsonObject.optInt("duration"));
                object.put("sys",sys);
                if(sys == 0)
                    object.put("sendstatus",1);
                if(fromuser != null)
                    object.put("fromuser",fromuser);
                object.put("usertype",usertype);
                message =object.toString();

            }
            // 视频
            else if (msgtype == 14) {
                // Keeps no message text or local path for this type.
                JSONObject object = new JSONObject();
                object.put("url",jsonObject.optString("url"));
                object.put("sourceurl",jsonObject.optString("sourceurl"));
                object.put("duration",jsonObject.optInt("duration"));
                object.put("sys",sys);
                if(sys == 0)
                    object.put("sendstatus",1);
                if(fromuser != null)
                    object.put("fromuser",fromuser);
                object.put("usertype",usertype);
                message = object.toString();

            } else if(msgtype == 15){
                // Builds a query string from params and then fetches HTML for it. The local jo
                // shadows the instance field, so the received wrapper is not touched here. Unlike
                // the other branches, this one does not add sys, usertype or sendstatus.
                StringBuilder params = new StringBuilder();
                JSONObject jo = new JSONObject();
                jo.put("message",jsonObject.optString("message",""));

                // getJSONObject throws when params is missing, which sends control to the outer
                // catch and returns the empty string.
                JSONObject objparams = jsonObject.getJSONObject("params");
                String snapinfooo = "";
                String snapCmtName = null;
                String snapCmtid = null;
                String snapResultid = null;
                int snapCmtType = 0;
                Iterator<?> keyIterator0 = objparams.keys();
                while (keyIterator0.hasNext()) {
                    // Every key is kept. A fixed set of keys has its value replaced by a local
                    // value before encoding, and the other keys keep the received string.
                    String key = String.valueOf(keyIterator0.next());
                    String value = objparams.getString(key);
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
                    params.append(key);
                    // A non-empty custome value is split: the text before snapcmtinfo goes into
                    // the query, and the JSON after "snapcmtinfo=" supplies the snap fields.
                    // Example: a=1&snapcmtinfo={"xn_snapcmtname":"n"} gives snapinfo "a=1&" and
                    // snapCmtName "n". Unparsable JSON is logged and leaves the snap fields null
                    // or 0.
                    if(key.equals("custome") && !value.isEmpty()){
                        Log.i("吸底超媒体测试",value);
                        String snapinfo  = "";
                        if (value.contains("snapcmtinfo")) {
                            snapinfo = value.substring(0,value.indexOf("snapcmtinfo"));
                            snapinfooo= value.replace(snapinfo,"");
                            snapinfooo= snapinfooo.replace("snapcmtinfo=","") ;
                            try {
                                JSONObject object = new JSONObject(snapinfooo);
                                snapCmtName = object.optString("xn_snapcmtname","");
                                snapCmtid = object.optString("xn_snapcmtid","");
                                snapResultid = object.optString("xn_snapresultid","");
                                snapCmtType = object.optInt("xn_snapcmttype",0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            snapinfo = value;
                        }
                        // Encoding and then restoring %3D and %26 keeps the embedded = and &
                        // literal, so the embedded pairs become separate query parameters instead
                        // of one encoded value.
                        String convertStamp = URLEncoder.encode(snapinfo).replace("%3D", "=").replace("%26", "&");
                        params.append("=").append(convertStamp).append("&");

                        convertStamp.replace("%3D", "=").replace("%26", "&");
                    }else
                        params.append("=").append(URLEncoder.encode(value)).append("&");



                }


                // GlobalUtil.hyperdata, if set, becomes one JSON object; a null or empty map
                // leaves hmparams with no value.
                Map<String ,String> map =globalUtil.hyperdata ;
                //将集合数据转换为字符串。
                JSONObject customeJsonObj = new JSONObject();
                if(map!=null){
                    for(String key:map.keySet()){
                        String value = map.get(key);
                        customeJsonObj.put(key, value);
                    }
                }

                String paramsa =params.toString();
                // The base address is the magicServer value of the named server entry.
                String centerHttp = (String)NServersManager.getInstance().getServer("超媒体").get("magicServer");
                String url1 = centerHttp+"/magicbox/index?"+paramsa + "hmparams="+(customeJsonObj.length()==0?"":customeJsonObj.toString());
                String snapUrl = null;

                String hyperhtml = "";
                String snaphyperhtml = null;
                int position =  jsonObject.optInt("position",0);
                //pc的外投 角标
                if (position == 10||position == 11){
                    url1 =url1 +"&templateid="+GlobalUtilFactory.getGlobalUtil().templateId+"&pagelevel="+ GlobalUtilFactory.getGlobalUtil().pageLevel ;
                }
                // Looks up cached HTML for url1 as built so far; a hit with non-empty HTML skips
                // the request below.
                if(htmlmap != null && htmlmap.size() > 0 ){
                    Iterator itera1=htmlmap.keySet().iterator();
                    while (itera1.hasNext()) {
                        Object key = itera1.next();
                        if (key.equals(url1)) {
                            hyperhtml = htmlmap.get(key);
                        }
                    }
                }

                if(htmlmap != null && htmlmap.size() > 0 ){
                    Iterator itera1=htmlmap.keySet().iterator();
                    while (itera1.hasNext()) {
                        Object key = itera1.next();
                        if (key.equals(snapUrl)) {
                            snaphyperhtml = htmlmap.get(key);
                        }
                    }
                }
                // Builds a snap URL only when custome supplied a snap name. It adds the snap type,
                // templateid and pagelevel, rewrites the cmtid, resultId and cmtname values, and
                // blanks snapcmtinfo in both URLs. The snap URL is fetched every time, and its
                // HTML overwrites that URL's cache entry.
                if(!TextUtils.isEmpty(snapCmtName)){
                    snapUrl = url1+"&xn_snapcmttype="+snapCmtType+"&templateid="+GlobalUtilFactory.getGlobalUtil().templateId+"&pagelevel="+ GlobalUtilFactory.getGlobalUtil().pageLevel ;
                    snapUrl = replaceReg(snapUrl,"xn_cmtid",snapCmtid);
                    snapUrl = replaceReg(snapUrl,"resultId",snapResultid);
                    snapUrl = replaceReg(snapUrl,"xn_cmtname", URLEncoder.encode(snapCmtName));
                    snapUrl = replaceReg(snapUrl,"snapcmtinfo","");
                    url1 = replaceReg(url1,"snapcmtinfo","");
                    // The value under key "10" of the doGet result is taken as the HTML text.
                    String htl = (String)NHttpUitls.getInstance().doGet(snapUrl).get("10");
                    snaphyperhtml = htl ;
                    htmlmap.put(snapUrl,htl);
                }
                NLogger.t("超媒体").i("超媒体链接snap  url= "+snapUrl)  ;

                // The request and the cache write use url1 as it stands after the snapcmtinfo
                // blanking above.
                if(TextUtils.isEmpty(hyperhtml)){
                    NLogger.t("超媒体").i("超媒体链接 发起请求") ;
                    String htl = (String) NHttpUitls.getInstance().doGet(url1).get("10");
                    hyperhtml = htl ;
                    htmlmap.put(url1,hyperhtml);
                }
                NLogger.t("超媒体").i("超媒体链接url= "+url1)  ;
                // Stores the HTML together with the URL it belongs to and the received position
                // (default 0).
                jo.put("hyperhtml", hyperhtml);
                jo.put("hyperurl", url1);
                jo.put("position", position);

                // Snap entries are added only when the snap HTML is non-empty.
                if(!TextUtils.isEmpty(snaphyperhtml)){
                    jo.put("snaphyperhtml",snaphyperhtml );
                    jo.put("hyperUrlSnap",snapUrl);
                }
                if(fromuser != null){
                    jo.put("fromuser",fromuser);
                }
                message = jo.toString();
            }
            // 文件
            else if(msgtype == 17){
                JSONObject object = new JSONObject();
                object.put("message",jsonObject.optString("message",""));
                object.put("url",jsonObject.optString("url"));
                object.put("filepath",globalUtil.filedir+localFileName(jsonObject.optString("message","")));
                object.put("size",jsonObject.optString("size"));
                object.put("extension",jsonObject.opt("extension"));
                object.put("sys",sys);
                object.put("usertype",usertype);
                if(sys == 0)
                    object.put("sendstatus",1);
                if(fromuser != null)
                    object.put("fromuser",fromuser);
                message =object.toString();
            } else {
                JSONObject object = new JSONObject();
                object.put("message",jsonObject.optString("message",""));

                if(fromuser != null)
                    object.put("fromuser",fromuser);
                object.put("sys",sys);
                object.put("usertype",usertype);

                if(sys == 0)
                    object.put("sendstatus",1);
                message = object.toString();
            }

            superMsgType = 2;
            try {
                // templateId is the part of converid before its last underscore; for example,
                // "t_1_abc" gives "t_1". With no underscore, substring(0, -1) throws and
                // GlobalUtil.templateId is used instead.
                templateId = converid.substring(0, converid.lastIndexOf("_"));
                NLogger.t("接收消息core层").i("从converid截取的templateId=" + templateId);
            } catch (Exception e) {
                templateId = globalUtil.templateId;
            }
            NLogger.t("接收消息core层").json(message);
            return getMsg4DB();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }
    /**
     * Keeps only the last path component of a received name, so "x/../y.png" gives "y.png". A bare
     * "." or ".." becomes the empty string.
     */
    private static String localFileName(String name) {
        String fileName = new File(name).getName();
        if (fileName.equals("..") || fileName.equals(".")) {
            return "";
        }
        return fileName;
    }

    /**
     * Replaces every name=value pair for the given name with name=newValue, where each match ends
     * at the next &. Example: replaceReg("u?xn_cmtid=5&b=1", "xn_cmtid", "9") gives
     * "u?xn_cmtid=9&b=1", and a URL without the name is returned unchanged.
     */
    private String replaceReg(String url,String regex, String newValue) {
        String reg = "("+regex+"=[^&]*)";
        return url.replaceAll(reg, regex + "=" + newValue);
    }




}
