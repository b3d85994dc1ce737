/*
 * Drives the three HTTP exchanges with the IM server: handshake, publish (messages and heartbeats)
 * and pullmessage. Each one posts a JSON "param" through IMHttpUitls and reads the response body
 * under key "10". Results go back into NIMLogicManager, through its static fields localMaxVersion,
 * lastMsgTime and nextCheckInterval and through calls such as setShortConnectionException. A
 * typical path is shortConnectIM, then pullMessage when the server's version is ahead, then
 * startPullMessageTask. When a publish is rejected, sendMessage re-handshakes and resends.
 */
package cn.lorrolor.network.connect.http;

import android.text.TextUtils;
import android.util.Log;

import cn.lorrolor.network.imInf.config.NIMClientConfig;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.network.netcore.NIMLogicManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http连接类==>应对三个动作的HTTP交互
 */
public class IMHttpConnection {

    /**
     * Carries the token read once at construction, and is sent as request headers on every post.
     */
    private Map<String, String> header = new HashMap<String, String>();
    private NIMClientConfig conf;
    private NIMLogicManager clientManager;
    private boolean isLogining = false;
    /**
     * Counts handshake retries across sendMessage calls, including nested resends. It is reset to
     * 0 after a success or after three attempts.
     */
    private int count = 0;

    /**
     * Leaves conf and clientManager null, so shortConnectIM returns 0 straight away.
     */
    public IMHttpConnection() {
    }

    public IMHttpConnection(NIMClientConfig conf, NIMLogicManager clientManager) {
        this.conf = conf;
        this.clientManager = clientManager;
        header.put("token", conf.get_token());
        Log.i("IM参数","传入userid: "+conf.get_userId());
    }

    /**
     * 短连接的HTTP握手连接
     *
     * @return 握手结果
     */
    public int shortConnectIM() {

        // Return codes: 0 means no usable response, an exception or no conf; 1 means a login is
        // already in progress; 2 means the server answered code 200; 3 means the server answered
        // another code.
        int result = 0;
        //防止重复
        if (isLogining) {
            return 1;
        } else {
            if (conf == null) {
                return result;
            }
            try {
                String url = conf.get_http_serverUrl() + "/app/" + conf.get_appkey() + "/handshake";
                // Type 0 with no message builds the handshake payload.
                JSONObject param = clientManager.creater.messageToJson(0, null);

                NLogger.t("IMCC-连接-短").e("短连接 参数: %s", param.toString());

                Map<String, String> par = new HashMap<String, String>();
                par.put("action", "json");
                par.put("param", param.toString());
                Map<String, String> cont = IMHttpUitls.getInstance().doPost(url, par, header);

                // "10" is present only for an HTTP 200 response. Without it, result stays 0 and no
                // exception is flagged.
                String contents = cont.get("10");
                if (contents != null) {
                    NLogger.t("IMCC-连接-短").i("短连接 url: %s, result: %s", url, contents);
                    JSONObject ret = new JSONObject(contents);
                    if (ret.optInt("code") == 200) {
                        String data = ret.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // If resultMessage is missing, this line throws inside the try, and the
                        // handshake is handled as a failure with result 0.
                        String content = dataObj.optJSONObject("resultMessage").optString("content", "");

                        if (!TextUtils.isEmpty(content)) {
                            JSONObject contentJO = new JSONObject(content);
                            // 获取间隔时间
                            long time = contentJO.optLong("nextCheckInterval", 7 * 1000);
                            //记录最后一次拉取消息的时间
                            NIMLogicManager.lastMsgTime = System.currentTimeMillis();

                            //服务端当前的版本号
                            long localVersionId = contentJO.optLong("versionid", 0);

                            // Example: a local version of 0 adopts the server's 12. A local 10
                            // against a server 12 pulls from version 10. A local 15 against a
                            // server 12 does nothing.
                            if(0 == NIMLogicManager.localMaxVersion){
                                NIMLogicManager.localMaxVersion = localVersionId;
                            }else if(NIMLogicManager.localMaxVersion < localVersionId){
                                //本地版本号落后，拉取缺失的消息
                                clientManager.pullMessage(NIMLogicManager.localMaxVersion);
                            }

                            // Polling is scheduled using the server's interval, or 7000 ms when
                            // none is given.
                            clientManager.startPullMessageTask(time);
                        }
                        // Reports success even when content is empty, in which case no polling is
                        // scheduled.
                        result = 2;
                    } else {
                        clientManager.setShortConnectionException();
                        result = 3;
                    }
                }
            } catch (Exception ex) {
                clientManager.setShortConnectionException();
            }
            return result;
        }
    }

    /**
     * 发送长连接的心跳包
     */
    public void sendKeepLive() {
        // Type 1 with a null message skips the retry and acknowledgement branch, so a failed
        // heartbeat only flags a connection exception.
        sendMessage(1, null);
    }

    /**
     * 发送消息
     * @param type 消息类型
     * @param message 消息
     */
    public synchronized void sendMessage(int type, NIMMessage message) {
        // The method is synchronized, which serialises sends and the shared count. The recursive
        // resend re-enters the same lock because Java monitors are reentrant.
        try {
            String url = conf.get_http_serverUrl() + "/app/" + conf.get_appkey() + "/publish";
            JSONObject param = clientManager.creater.messageToJson(type, message);
            Map<String, String> par = new HashMap<String, String>();
            par.put("action", "json");
            par.put("param", param.toString());

            Map<String, String> content = IMHttpUitls.getInstance().doPost(url, par, header);
            String contents = content.get("10");
            NLogger.t("IMCC-连接-消息-短").i("短连接发送消息 result ：%s ；参数: %s ；URL：%s", content.toString(), param.toString(), url);

            // Only real messages get retries and acknowledgements. Heartbeats fall through to the
            // else-if below.
            if (!TextUtils.isEmpty(contents) && message != null) {
                try {
                    JSONObject resultJO = new JSONObject(contents);
                    int code = resultJO.optInt("code", 0);
                    if (200 != code) {
                        // Keepalive stops before re-handshaking, so heartbeats do not run during
                        // the retries.
                        clientManager.stopKalive();
                        while (true) {
                            // Trace: the first rejection starts with count 0, handshakes, and
                            // count becomes 1. A result of 0 sleeps 5 s and tries again, up to
                            // three handshakes. At count 3 the counter is reset and the message is
                            // dropped.
                            if (count < 3) {
                                int result = shortConnectIM();
                                count++;
                                NLogger.t("IMCC-连接-消息-短").e("短连接发送消息 发送失败, 5秒后重发, 重发次数: %s", count);
                                if (result == 2) {
                                    // The nested send sees the current count. If it is rejected
                                    // again, its loop continues from that count rather than from
                                    // 0, so the nesting is capped by the same limit of three.
                                    sendMessage(message.getType(), message);
                                    count = 0;
                                    break;
                                }

                                // A result of 3 means the server refused the handshake, so
                                // retrying stops at once and count keeps its current value.
                                if (3 == result) {
                                    break;
                                } else {
                                    Thread.sleep(5000);
                                }
                            } else {
                                count = 0;
                                break;
                            }
                        }
                    } else {
                        //通知该消息已发送成功
                        NIMMessage ackMessage = new NIMMessage();
                        // Builds a local acknowledgement, type 5 and subtype 41, whose targetid is
                        // the sent message's id, and hands it to receiveMessage.
                        ackMessage.setTargetid(message.getMessageid());
                        ackMessage.setType(5);
                        ackMessage.setSubType(41);
                        clientManager.receiveMessage(ackMessage);

                        count = 0;
                        try {
                            if (resultJO.has("nextCheckInterval")) {
                                // The server may override the polling interval in its publish
                                // response.
                                NIMLogicManager.nextCheckInterval = resultJO.optLong("nextCheckInterval");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    clientManager.setShortConnectionException();
                }
            } else if (TextUtils.isEmpty(contents) || 200 != new JSONObject(contents).optInt("code", 0)) {
                clientManager.setShortConnectionException();
            }
        } catch (Exception ex) {
            clientManager.setShortConnectionException();
        }
    }

    /**
     * HTTP post请求
     *
     * @param params 请求参数
     * @return 返回结果
     */
    public String post(Map<String, Object> params) {
        // Returns the raw response body, or null when no body was read or an exception occurred.
        String content = null;
        try {
            JSONObject param = new JSONObject();
            for (Map.Entry<String, Object> par : params.entrySet()) {
                // Entries with a null or empty key are skipped, so they never reach the JSON
                // payload.
                if (!TextUtils.isEmpty(par.getKey())) {
                    param.put(par.getKey(), par.getValue());
                }
            }
            String contents = param.toString();
            String url = conf.get_http_serverUrl() + "/app/" + conf.get_appkey() + "/pullmessage";
            Map<String, String> par = new HashMap<String, String>();
            par.put("action", "json");
            par.put("param", contents);
            Map<String, String> contentMap = IMHttpUitls.getInstance().doPost(url, par, header);
            content = contentMap.get("10");

            NLogger.t("IMCC-连接-拉取消息").i("拉取历史消息的URL：%s ", url);
            NLogger.t("IMCC-连接-拉取消息").i("拉取历史消息的content ：%s ",content);
            // "20" holds the exception message from IMHttpUitls. It is only logged.
            NLogger.t("IMCC-连接-拉取消息").i("拉取历史消息的content2 ：%s ", contentMap.get("20"));
        } catch (Exception ex) {
            clientManager.setShortConnectionException();
            content = null;
        }
        return content;
    }

    public void pullMessage(long versionid) {
        // "sessionid" comes from clientManager and "userid" from conf, so both must be set before
        // pulling.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", conf.get_userId());
        params.put("versionid", versionid);
        params.put("fromate", 0);
        params.put("from", "ard");
        params.put("sessionid", clientManager.sessionId);

        try {
            NLogger.t("IMCC-连接-拉取消息").i("拉取历史消息的params：%s ",params.toString());
            String content = post(params);

            // An empty body, or one without "code", marks the HTTP connection as failed. It still
            // updates lastMsgTime, so the next poll is timed from now.
            if (TextUtils.isEmpty(content) || !content.contains("code")) {
                clientManager.httpConnectSuccess = false;
                NIMLogicManager.lastMsgTime = System.currentTimeMillis();
                return;
            }
            JSONObject result = new JSONObject(content);
            int code = result.optInt("code");
            // Code 2001 is flagged as a connection exception. Any other code except 200 stops the
            // polling task.
            if (2001 == code) {
                clientManager.setShortConnectionException();
            } else if (200 != code) {
                clientManager.stopPullMsgTask();
            } else {
                JSONArray messagegroup = result.optJSONArray("data");
                int len = messagegroup.length();
                for (int i = 0; i < len; i++) {
                    JSONObject gettedmsg = messagegroup.getJSONObject(i);
                    int type = gettedmsg.optInt("type");
                    // Type 8 carries control results. Only resultType 67, which carries
                    // maxVersion, is handled.
                    if (8 == type) {

                        JSONObject resultMessage = gettedmsg.optJSONObject("resultMessage");
                        int resultType = resultMessage.optInt("type");

                        if (67 == resultType) {
                            String content2 = resultMessage.optString("content");
                            JSONObject jsonObject = new JSONObject(content2);
                            long maxVersion = jsonObject.optLong("maxVersion", 0);
                            // localMaxVersion only moves upward. For example, a local 10 with a
                            // maxVersion of 15 becomes 15, while a maxVersion of 8 leaves it at
                            // 10.
                            if (NIMLogicManager.localMaxVersion < maxVersion) {
                                NIMLogicManager.localMaxVersion = maxVersion;
                            }
                            //记录最后一次拉取消息的时间
                            NIMLogicManager.lastMsgTime = System.currentTimeMillis();
                            // The interval is reset on each 67 result, to 5000 ms when the server
                            // omits it.
                            NIMLogicManager.nextCheckInterval = jsonObject.optLong("nextCheckInterval", 5 * 1000);

                            NLogger.t("IMCC-连接-拉取消息").i("拉取的内容: %s ",resultMessage.toString());
                            NLogger.t("IMCC-连接-拉取消息").i("重置当前最大本地版本号 %s",maxVersion);
                        }


                    } else if (5 == type) {
                        // Type 5 order messages are turned into NIMMessage type 5, with the
                        // order's own type as subType.
                        JSONObject orderMess = gettedmsg.optJSONObject("orderMessage");
                        String content2 = orderMess.optString("content", "");
                        NIMMessage message = new NIMMessage();
                        message.setContent(content2);
                        message.setTargetid(orderMess.optString("targetid", ""));
                        message.setType(5);
                        message.setSubType(orderMess.optInt("type", 0));
                        message.setVersionid(orderMess.optLong("versionid", 0));
                        clientManager.receiveMessage(message);
                        NLogger.t("IMCC-连接-拉取消息").i("拉取的order历史消息版本号versionid: %s",orderMess.optLong("versionid", 0));
                    } else if (6 == type) {
                        //文档消息
                        JSONObject contentobj = gettedmsg.optJSONObject("documentMessage");
                        // Type 6 document messages keep the outer messageid and take their subtype
                        // and version from documentMessage.
                        NIMMessage message = new NIMMessage();
                        message.setType(6);
                        message.setContentString(contentobj.optString("contentString", ""));
                        message.setMessageid(gettedmsg.optString("messageid", ""));
                        message.setSubType(contentobj.optInt("type"));
                        message.setVersionid(contentobj.optLong("versionid", 0));

                        clientManager.receiveMessage(message);
                        NLogger.t("IMCC-连接-拉取消息").i("拉取的document历史消息版本号versionid: %s",contentobj.optLong("versionid", 0));
                    }
                }
                // Blocks the calling thread for 1 s after a successful batch is dispatched.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // Exceptions here are only printed and do not flag a connection exception, unlike the
            // other paths.
            e.printStackTrace();
        }
    }
}
