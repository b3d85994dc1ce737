/*
 * Parses the server-address JSON returned by the gate into a flat map of service names to URLs,
 * and sets the global clock offset from the response's serverTime. isEmpty decides whether a
 * response has any serverAddr entries before it is parsed. parseServer reads different sections
 * and key names depending on the global clientType. Type 2 also records product info and common
 * config, type 1 reads a fixed list of services, and other types yield an empty map. The nested
 * classes declare string fields named after those response sections, while parseServer writes its
 * results to the map.
 */
package cn.lorrolor.servercenter;

import android.text.TextUtils;

import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBean {

    /**
     * Returns false only when data parses as a JSON object whose serverAddr object has at least
     * one key. Empty input, bad JSON, and a missing or non-object serverAddr all give true.
     */
    public boolean isEmpty(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONObject serverobj = object.getJSONObject("serverAddr");
                if (serverobj.length() > 0) {
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Function 服务器必要信息
     */
    public class ProductInfo {
        /**
         * The four fields match the map keys parseServer uses for the productInfo values NPanther,
         * NPigeon, NSkyEye and NDolphin.
         */
        String npanther;

        String npigeon;

        String nskyEye;

        String ndolphin;
    }

    /**
     * Function 公共配置
     */
    public class CommonConfig {
        /**
         * parseServer copies TrailEnabled, TrailEventLevel and MessageNotificationMode from the
         * same commonConfig section into its map.
         */
        String TrailEnabled;
        String TrailEventLevel;
        String WindowOpenMode;
        String MessageNotificationMode;
    }

    /**
     * Function
     * 服务器列表
     */
    public class ServerAddress {
        /**
         * One field per service group; each group class below holds a socketServer and an
         * httpServer string.
         */
        NPantherServer kpiServer;
        NAccountServer acountServer;
        NPigeonServer imServer;
        NSettingServer settingServer;
        NFileServer fileServer;
        NSkyEyeServer trailServer;
    }

    public class NPantherServer {
        String socketServer;
        String httpServer;
    }

    public class NAccountServer {
        String socketServer;
        String httpServer;
    }

    public class NPigeonServer {
        String socketServer;
        String httpServer;
    }


    public class NSettingServer {
        String httpServer;
        String socketServer;
    }

    public class NFileServer {
        String httpServer;
        String socketServer;
    }


    public class NSkyEyeServer {
        String httpServer;
        String socketServer;
    }

    /**
     * Function 解析服务器地址
     */
    public Map<String, String> parseServer(String data) {
        // Returns null for empty data or an absent GlobalUtil, and an empty map for a clientType
        // other than 1 or 2.
        Map<String, String> serverHeader = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                if (globalUtil == null)
                    return null;
                // In this branch, optional sections are guarded with has. Required ones use
                // getJSONObject, which throws when they are missing and ends the parse with only
                // the keys put so far.
                if (globalUtil.clientType == 2) {
                    if (object.has("productInfo")) {
                        JSONObject productInfoObject = object.getJSONObject("productInfo");
                        // Product values are stored under lower-case keys, so NPanther becomes
                        // npanther, with an empty string for any missing value.
                        serverHeader.put("npanther", productInfoObject.optString("NPanther"));
                        serverHeader.put("npigeon", productInfoObject.optString("NPigeon"));
                        serverHeader.put("nskyEye", productInfoObject.optString("NSkyEye"));
                        serverHeader.put("ndolphin", productInfoObject.optString("NDolphin"));
                    }
                    //服务器地址
                    if (object.has("serverAddr")) {
                        JSONObject serverAddressObject = object.getJSONObject("serverAddr");
                        // NDolphinServer is read with optJSONObject, so when it is missing the
                        // next call throws on null and the parse ends in the catch; a present
                        // section without httpServer gives an empty waiterServer.
                        JSONObject ndolphinObj = serverAddressObject.optJSONObject("NDolphinServer");
                        serverHeader.put("waiterServer", ndolphinObj.optString("httpServer", ""));
                        if (serverAddressObject.has("NMagicServer")) {
                            JSONObject magicServer = serverAddressObject.optJSONObject("NMagicServer");
                            serverHeader.put("magicServer", magicServer.optString("httpServer", ""));
                        }
                        if (serverAddressObject.has("NImstatusServer")) {
                            JSONObject obj_push = serverAddressObject.optJSONObject("NImstatusServer");
                            serverHeader.put("pushServer", obj_push.optString("httpServer", ""));
                        }
                        // The account center address is stored under httpServer_acount, one of the
                        // keys named in getServer's documentation.
                        JSONObject obj_Acount = serverAddressObject.getJSONObject("NTAccountCenter-Visitant");
                        serverHeader.put("httpServer_acount", obj_Acount.optString("httpServer"));
                        JSONObject obj = serverAddressObject.getJSONObject("NPigeonServer");
                        String socketUrl = obj.optString("socketServer");
                        if (socketUrl.contains("tcp")) {
                            socketUrl = socketUrl.substring(socketUrl.indexOf("tcp"));
                            if (socketUrl.contains(";")) {
                                socketUrl = socketUrl.substring(0, socketUrl.indexOf(";"));
                            }
                            serverHeader.put("im_server", socketUrl);
                        }
                        // The IM HTTP address is stored whether or not a tcp socket address was
                        // found.
                        String im_httpServer = obj.optString("httpServer");
                        serverHeader.put("im_http", im_httpServer);
                        //设置地址
                        JSONObject settingServer;
                        // NSettingServer is preferred. Only when it is absent or not an object is
                        // NTSettingServer read, and if that also fails the exception ends the
                        // parse.
                        try {
                            settingServer = serverAddressObject.getJSONObject("NSettingServer");
                        } catch (JSONException e) {
                            settingServer = serverAddressObject.getJSONObject("NTSettingServer");
                        }
                        serverHeader.put("setting_server", settingServer.optString("httpServer"));

                        JSONObject NSkyEyeServer = serverAddressObject.getJSONObject("NSkyEyeServer");
                        serverHeader.put("trail_server", NSkyEyeServer.optString("httpServer"));
                        //文件

                        JSONObject fileServer = serverAddressObject.getJSONObject("NFileServer");
                        serverHeader.put("file_server", fileServer.optString("httpServer"));

                        // NEagleServer is optional, so ai_server is present only when that section
                        // exists.
                        if (serverAddressObject.has("NEagleServer")) {
                            JSONObject aiServer = serverAddressObject.getJSONObject("NEagleServer");
                            serverHeader.put("ai_server", aiServer.optString("httpServer"));
                        }

                    }
                    // The offset is server time minus local time: serverTime 1000500 with a local
                    // clock at 1000000 gives 500. It is stored both globally and as the
                    // serverTimeCorrect string that NServersManager reads back later.
                    long serverTime = object.optLong("serverTime", 0);
                    if (serverTime != 0) {
                        globalUtil.serverTime_correct = serverTime - System.currentTimeMillis();
                        serverHeader.put("serverTimeCorrect", globalUtil.serverTime_correct + "");
                        NLogger.t("时间矫正").i("获取服务器地址之后的时间矫正time=" + globalUtil.serverTime_correct);
                    }
                    if (object.has("commonConfig")) {
                        JSONObject commonConfigObj = object.getJSONObject("commonConfig");
                        // trailEnabled and trailEventLevel start lower-case, while
                        // MessageNotificationMode keeps the response's spelling.
                        serverHeader.put("trailEnabled", commonConfigObj.optString("TrailEnabled"));
                        serverHeader.put("trailEventLevel", commonConfigObj.optString("TrailEventLevel"));
                        serverHeader.put("MessageNotificationMode", commonConfigObj.optString("MessageNotificationMode"));
                    }

                } else if (globalUtil.clientType == 1) {
                    // This branch requires serverAddr and every listed section. optJSONObject
                    // yields null for a missing one, and the following optString throws, ending
                    // the parse in the catch with the keys gathered so far.
                    JSONObject content_serverAddr = object.optJSONObject("serverAddr");
                    JSONObject tempObj;
                    //kpi
                    tempObj = content_serverAddr.optJSONObject("NPantherServer");
                    serverHeader.put("kpiServer", tempObj.optString("httpServer", ""));
                    //clientServer
                    tempObj = content_serverAddr.optJSONObject("NClientInitServer");
                    serverHeader.put("clientServer", tempObj.optString("httpServer", ""));
                    //waiterServer
                    tempObj = content_serverAddr.optJSONObject("NDolphinServer");
                    serverHeader.put("waiterServer", tempObj.optString("httpServer", ""));
                    //httpServer_acount
                    tempObj = content_serverAddr.optJSONObject("NAccountServer");
                    serverHeader.put("httpServer_acount", tempObj.optString("httpServer", ""));

                    //im_server
                    tempObj = content_serverAddr.optJSONObject("NPigeonServer");
                    serverHeader.put("im_http", tempObj.optString("httpServer", ""));
                    // Same tcp extraction as the type 2 branch: the part from "tcp" to the next
                    // ";" becomes im_server.
                    String socketUrl = tempObj.optString("socketServer", "");
                    if (socketUrl.contains("tcp")) {
                        socketUrl = socketUrl.substring(socketUrl.indexOf("tcp"));
                        if (socketUrl.contains(";")) {
                            socketUrl = socketUrl.substring(0, socketUrl.indexOf(";"));
                        }
                        serverHeader.put("im_server", socketUrl);
                    }

                    //box_http
                    tempObj = content_serverAddr.optJSONObject("NRegionServer");
                    serverHeader.put("box_http", tempObj.optString("httpServer", ""));

                    //apiGateWayServer
                    tempObj = content_serverAddr.optJSONObject("NApiGatewayServer");
                    serverHeader.put("apiGateWayServer", tempObj.optString("httpServer", ""));

                    //storage_server
                    tempObj = content_serverAddr.optJSONObject("NStorageProvider");
                    serverHeader.put("storage_server", tempObj.optString("httpServer", ""));

                    //服务配置
                    tempObj = content_serverAddr.optJSONObject("KFServer");
                    serverHeader.put("kf_server", tempObj.optString("httpServer", ""));

                    //设置地址
                    tempObj = content_serverAddr.optJSONObject("NSettingServer");
                    serverHeader.put("setting_server", tempObj.optString("httpServer", ""));

                    //文件地址
                    tempObj = content_serverAddr.optJSONObject("NFileServer");
                    serverHeader.put("file_server", tempObj.optString("httpServer", ""));


                    //pushServer
                    tempObj = content_serverAddr.optJSONObject("NImstatusServer");
                    serverHeader.put("pushServer", tempObj.optString("httpServer", ""));

                    //trail_server

                    tempObj = content_serverAddr.optJSONObject("NSkyEyeServer");
                    serverHeader.put("trail_server", tempObj.optString("httpServer", ""));

                    // The offset is computed as in the type 2 branch; this branch reads no
                    // productInfo or commonConfig.
                    long serverTime = object.optLong("serverTime", 0);
                    if (serverTime != 0) {
                        globalUtil.serverTime_correct = serverTime - System.currentTimeMillis();
                        serverHeader.put("serverTimeCorrect", globalUtil.serverTime_correct + "");
                        NLogger.t("时间矫正").i("app获取服务器地址之后的时间矫正time=" + globalUtil.serverTime_correct);
                    }
                }
            } else {
                // Empty data returns null instead of an empty map, which makes copyMap in
                // NServersManager clear its addresses.
                return null;
            }
            return serverHeader;
        } catch (Exception e) {
            NLogger.e("server地址解析异常");
            e.printStackTrace();
        }
        // 解析异常时返回已解析出的部分地址
        return serverHeader;
    }

}
