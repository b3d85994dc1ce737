/*
 * Holds the SDK's current account state (user id, user name, ntid, token, login type) in a lazily
 * created singleton and resolves ntid and token from in-memory maps, then persisted config through
 * SDKCoreManager, then the account server over HTTP. For clientType 2, getNtid and getToken use a
 * cached value while it is still valid, persist any fresh value the server returns, and otherwise
 * fall back to the last stale value or the machine id. For clientType 1, both values come from the
 * app info object stored by saveAPPAccountInfo. initNAcc sets the userId and logintype that ntid
 * lookups and requests use, and a changed user clears ntid and token so the next getter reloads
 * them.
 */
package cn.lorrolor.account;

import android.os.Build;
import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号中心
 */
public class XNAccountManager {
    /**
     * Created on the first getInstance call; after destroyInstance clears it, the next getInstance
     * builds a fresh object with empty maps.
     */
    private static XNAccountManager account = null;
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. getTokenGet uses it only when the
     * stored expiretime is 0: a token saved at time "timeout" is reused while now minus timeout is
     * below this.
     */
    private static long TOKEN_VALIDITY_PERIOD = 7 * 24 * 60 * 60 * 1000;//token有效期7天。毫秒级的
    /**
     * Same length, checked by getNtidGet against the "timeout" saved with each ntid entry.
     */
    private final static long NTID_VALIDITY_PERIOD = 7 * 24 * 60 * 60 * 1000;//ntid有效期7天。毫秒级的
    /**
     * token过期时间
     */
    private long expiretime;//token相关

    private String userId;//userid
    private String userName;//username

    /**
     * Empty means "not resolved yet"; getNtid and getToken only load when their field is empty.
     */
    public String ntid;
    public String token;
    /**
     * 0 for the guest (default) user, 1 for a member; selects request type 0 or 5 in
     * getNtidFromAccountCloud, and getNtidGet can overwrite it from a stale stored entry.
     */
    private int logintype;

    /**
     * Keyed by siteId and holding {token, appkey, timeout, expiretime}, written only by saveToken.
     */
    private Map<String, JSONObject> tokenMap;
    /**
     * Keyed by siteId; holds the merged array of per-user ntid entries built by saveNtid.
     */
    private Map<String, JSONArray> ntidMap;
    private Map<String, JSONObject> appInfo;

    public static XNAccountManager getInstance() {
        if (account == null) {
            account = new XNAccountManager();
        }
        return account;
    }

    /**
     * Clears only the static reference; callers that kept this object can still use it, and its
     * state is not reset.
     */
    public void destroyInstance() {
        if (account != null) {
            account = null;
        }
    }

    private XNAccountManager() {
        userId = null;
        userName = null;
        ntid = null;
        token = null;
        logintype = 0;
        tokenMap = new HashMap<>();
        ntidMap = new HashMap<>();
        appInfo = new HashMap<>();
    }

    /**
     * 初始化
     *
     * @param userid
     * @param username
     * @return 获取到userid时为true
     */
    public boolean initNAcc(String userid, String username) {
        boolean ret = true;
        // An empty id or the default id is treated as a guest and normalised to the default id, so
        // both map to the same account.
        if (TextUtils.isEmpty(userid) || userid.equals(GlobalUtilFactory.getGlobalUtil().getDefaultUserId())) {
            logintype = 0;//这个是创建游客ntid调用的接口
            userid = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();
        } else {
            logintype = 1;//这个是创建普通会员ntid调用的接口
        }

        // Calling again with the same id and name keeps the cached ntid and token; any change
        // clears all four fields before the new values are set.
        if (!TextUtils.equals(this.userId, userid) || !TextUtils.equals(this.userName, username)) {
            ntid = null;
            this.userId = null;
            this.userName = null;
            token = null;
            // An empty name falls back to the id as passed, before getUserId maps it.
            if (TextUtils.isEmpty(username)) {
                username = userid;
            }
            //由GlobalUtil的实现类确定最终使用的userid
            userid = GlobalUtilFactory.getGlobalUtil().getUserId(userid);
            // If the mapping yields nothing, the method returns false with userId and userName
            // left null and ntid and token cleared.
            if (TextUtils.isEmpty(userid)) {
                ret = false;
                return ret;
            }
            this.userId = userid;
            this.userName = username;
            NLogger.t("账号中心").i("初始化之后，userid = " + this.userId + "userName = " + this.userName);
        }
        return ret;
    }
    /**
     * 获取用户id
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取用户名称
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 获取ntid
     * 从自己的服务器中获取。
     * @return
     */
    public String getNtidFromAccountCloud() {
        // "machineId" is the failure marker; getNtidGet compares against it to decide whether to
        // fall back or save.
        String ntid = "machineId";//未获取到ntid时的默认标示
        String server;
        try {
            // Any failure while looking up the server, such as a missing map, returns the marker
            // without sending a request.
            Map server_map = SDKCoreManager.getInstance().getServer("获取ntid");
            server = (String) server_map.get("httpServer_acount");
            server = server + "/guest/ntid";
        } catch (Exception e) {
            return ntid;
        }
        Map<String, Object> map = new HashMap<>();
        JSONObject postDataObj = new JSONObject();
        try {
            postDataObj.put("siteid", GlobalUtilFactory.siteId);
            postDataObj.put("loginid", userId);
            postDataObj.put("encryption", GlobalUtilFactory.encryption);

            // Member requests send type 5 with the user name and the default (guest) id; guest
            // requests send type 0 only.
            if (logintype == 1) {
                postDataObj.put("username", userName);
                postDataObj.put("type", 5);
                postDataObj.put("guestid", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
            } else {
                postDataObj.put("type", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.putOpt("version", "V3.1.4");
            object.putOpt("devicetype", "android");
            object.putOpt("osversion", Build.VERSION.SDK);
            postDataObj.put("visitorInfo", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("action", "json");
        map.put("param", postDataObj);
        //网络请求
        Map<String, String> result = NHttpUitls.getInstance().doPost(server, map);
        NLogger.t("账号中心").i("网络获取ntid的地址：%s ；参数：%s  ; 结果: %s", server, map.toString(), result.toString());
        if (!TextUtils.isEmpty(result.get("10"))) {
            try {
                JSONObject objc = new JSONObject(result.get("10"));
                boolean success = objc.optBoolean("success");
                if (success) {
                    JSONObject object1 = objc.getJSONObject("data");
                    ntid = object1.optString("ntid");
                    // On success this overwrites the current userName with the server's, and
                    // saveNtid then stores that name.
                    userName = object1.optString("username");
                    if (TextUtils.isEmpty(ntid)) {
                        ntid = "machineId";//ntid为空
                    }
                } else {
                    ntid = "machineId";//失败
                }
            } catch (Exception e) {
                ntid = "machineId";//发生异常
            }
        } else {
            ntid = "machineId";//错误，返回的值为空
        }
        return ntid;
    }

    /**
     * 获取token
     * @return
     */
    private String getTokenFromAccountCloud() {
        String token;
        try {
            String prefix;
            SDKCoreManager.getInstance().getServer("获取token");
            // The base URL comes from "httpServer_acount" of the "获取ntid" server lookup, with
            // "/guest/token" appended.
            Map server_map = SDKCoreManager.getInstance().getServer("获取ntid");
            prefix=(String) server_map.get("httpServer_acount");
            String server = prefix + "/guest/token";
            Map<String, String> result = NHttpUitls.getInstance().doGet(server);
            NLogger.t("账号中心").i("网络获取token的地址：%s", server);
            if (!TextUtils.isEmpty(result.get("10"))) {
                try {
                    JSONObject objc = new JSONObject(result.get("10"));
                    JSONObject object = objc.getJSONObject("data");
                    token = object.optString("token", "");
                    // Sets the shared expiretime as a side effect (0 when absent); saveToken then
                    // persists it with the token.
                    expiretime = object.optLong("expiretime");
                    if (TextUtils.isEmpty(token)) {
                        token = "machineId";//token为空
                    }
                } catch (Exception e) {
                    token = "machineId";//发生异常
                }
            } else {
                token = "machineId";//错误，返回的值为空
            }

        } catch (Exception e) {
            e.printStackTrace();
            token = "machineId";//错误
        }
        return token;
    }

    /**
     * 获取token
     * @return
     */
    synchronized public String getToken() {
        // Refetches when the token is empty or a nonzero expiretime has passed. Synchronized so
        // concurrent callers do not start parallel fetches.
        if(TextUtils.isEmpty(token)||(expiretime != 0&& expiretime<System.currentTimeMillis())){
            token = getTokenGet();
        }
        NLogger.t("账号中心").i("token=%s", TextUtils.isEmpty(token) ? "" : "***");
        return token;
    }
    public String getTokenGet() {
        String lastToken = null;

        if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
            JSONObject objcallback = null;
            String appkey = GlobalUtilFactory.siteId;
            // Memory first, then config; an empty or unparseable stored string makes the
            // JSONObject constructor throw, leaving objcallback null and forcing a network fetch.
            if (tokenMap != null && tokenMap.get(appkey) != null) {
                objcallback = tokenMap.get(appkey);
            } else {
                String token_str = (String) SDKCoreManager.getInstance().getConfig(appkey, "", "token");
                try {
                    objcallback = new JSONObject(token_str);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (objcallback != null) {
                long timeout = objcallback.optLong("timeout");
                expiretime = objcallback.optLong("expiretime");
                long curr_Time = System.currentTimeMillis();
                //有效期为0，本地有效 直到在本地(7天)过期后，重新获取(获取到才存储)
                if (expiretime == 0) {
                    // Example: saved at T and now T+3 days gives 259,200,000 < 604,800,000, so the
                    // token is reused; at T+8 days it only becomes lastToken for fallback.
                    if (curr_Time - timeout < TOKEN_VALIDITY_PERIOD) {
                        token = objcallback.optString("token");
                    } else {
                        lastToken = objcallback.optString("token");
                    }
                } else {//按照update过期时间,否则提前更新
                    // With a server expiry the stored token is used until that time; after it the
                    // field is cleared to force a refetch, and the old token is kept as a
                    // fallback.
                    if (curr_Time < expiretime) {
                        token = objcallback.optString("token");
                    } else {
                        token = null;//更新token
                        lastToken = objcallback.optString("token");
                    }
                }
            }
            if (TextUtils.isEmpty(token)) {
                token = getTokenFromAccountCloud();
                // On failure the last stored token is preferred over the machine id; only real
                // tokens are saved, so the marker never reaches the cache.
                if (token.equals("machineId")) {
                    if (TextUtils.isEmpty(lastToken)) {
                        token = GlobalUtilFactory.getGlobalUtil().getMachineId();
                    } else {
                        token = lastToken;
                    }
                } else {
                    saveToken(token);
                }
            }
        } else if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            // clientType 1 never calls the server; it loads token (and ntid, user name, siteId)
            // from the app info object.
            if (TextUtils.isEmpty(token)) {
                getAPPAccountInfo();
            }
        }
        return token;
    }

    private void saveToken(final String token) {
        final String appkey = GlobalUtilFactory.siteId;
        if (!TextUtils.isEmpty(token)) {
            NLogger.t("账号中心").i("保存token=%s", "***");
            try {
                JSONObject tokenObj = new JSONObject();
                tokenObj.put("token", token);
                tokenObj.put("appkey", appkey);
                // "timeout" records the save time, which getTokenGet measures the 7-day window
                // from when expiretime is 0.
                tokenObj.put("timeout", System.currentTimeMillis());
                tokenObj.put("expiretime", expiretime);
                tokenMap.put(appkey, tokenObj);
                SDKCoreManager.getInstance().saveConfig(appkey, tokenObj.toString(), "token");
            } catch (Exception e) {

            }
        }
    }

    /**
     * 保存ntid
     *
     * @param userid
     * @param ntid_P
     */
    private void saveNtid(final String userid, final String ntid_P) {
        // Empty id or ntid writes nothing, so the marker and blank values never overwrite stored
        // entries.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(ntid_P)) {
            return;
        }
        NLogger.t("账号中心").i("保存ntid：%s ；userid：%s", ntid_P, userid);
        final String appkey = GlobalUtilFactory.siteId;
        try {
            JSONObject ntid_obj = new JSONObject();
            JSONObject ntid_tem = new JSONObject();
            ntid_tem.put("ntid", ntid_P);
            ntid_tem.put("type", logintype);
            ntid_tem.put("username", userName);
            ntid_tem.put("timeout", System.currentTimeMillis());
            // Entry shape is {userid: {ntid, type, username, timeout}}.
            ntid_obj.put(userid, ntid_tem);
            JSONArray ntid_arry = new JSONArray();
            ntid_arry.put(ntid_obj);
            // The map holds the same array object that the loop below extends, so after the merge
            // it holds the full list.
            ntidMap.put(appkey, ntid_arry);
            String ntid_temstr = (String) SDKCoreManager.getInstance().getConfig(appkey, "", "ntid");
            if (!TextUtils.isEmpty(ntid_temstr)) {
                JSONArray temp_arry = new JSONArray(ntid_temstr);
                int count = temp_arry.length();
                for (int i = 0; i < count; i++) {
                    JSONObject tempobj = temp_arry.getJSONObject(i);
                    // Older entries for other user ids are appended after the new one, and any old
                    // entry for this id is dropped, so the saved array keeps the newest entry
                    // first and one entry per id.
                    if (!tempobj.has(userid)) {
                        ntid_arry.put(tempobj);
                    }
                }
            }

            SDKCoreManager.getInstance().saveConfig(appkey, ntid_arry.toString(), "ntid");
        } catch (Exception e) {

        }

    }

    /**
     * Synchronized, and only loads when ntid is empty; once set it is reused until initNAcc clears
     * it.
     */
    public synchronized String getNtid() {
        if (TextUtils.isEmpty(ntid)) {
            NLogger.t("账号中心").i("ntid= null get new ntid %s  userid: %s", ntid, userId);
            ntid = getNtidGet();
        }
        NLogger.t("账号中心").i("ntid=%s", ntid);
        return ntid;
    }

    public String getNtidGet() {
        String lastNtid = null;
        // Defaults to the clientType 2 path if reading the global util throws.
        int clientType = 2;
        try {
            clientType = GlobalUtilFactory.getGlobalUtil().clientType;
        } catch (Exception e) {

        }
        if (clientType == 2) {
            String appkey = GlobalUtilFactory.siteId;

            // Fills the shared userId with the default id as a side effect, so a later request
            // goes out with that loginid.
            if (TextUtils.isEmpty(userId)) {
                userId = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();
            }
            String ntid_temstr = null;
            JSONArray ninfo_arry = null;
            JSONObject ninfo = null;
            if (ntidMap != null && ntidMap.get(appkey) != null) {
                ninfo_arry = ntidMap.get(appkey);
            } else {
                ntid_temstr = (String) SDKCoreManager.getInstance().getConfig(appkey, "", "ntid");
                NLogger.t("账号中心").i("ntid = jsonstr: %s", ntid_temstr);

                try {
                    ninfo_arry = new JSONArray(ntid_temstr);
                } catch (Exception e) {

                }
            }
            if (ninfo_arry != null) {
                try {
                    int count = ninfo_arry.length();
                    // Keeps the last element that contains userId.
                    for (int i = 0; i < count; i++) {
                        JSONObject temp = ninfo_arry.getJSONObject(i);
                        if (temp.has(userId)) {
                            ninfo = temp;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (ninfo != null && ninfo.has(userId)) {
                try {
                    JSONObject temp = ninfo.getJSONObject(userId);
                    long timeout = temp.optLong("timeout", 0);
                    long curr_Time = System.currentTimeMillis();
                    // A fresh entry is returned directly for the default user, which adopts the
                    // stored name, or for a member whose current name equals the stored one. With
                    // any other name it falls through to a network fetch.
                    if (curr_Time - timeout < NTID_VALIDITY_PERIOD) {
                        ntid = temp.optString("ntid");
                        String tempName = temp.optString("username");
                        if (userId.equals(GlobalUtilFactory.getGlobalUtil().getDefaultUserId())) {
                            userName = tempName;
                            return ntid;
                        }
                        if (!TextUtils.isEmpty(userName)) {
                            if (userName.equals(tempName)) {
                                return ntid;
                            }
                        }
                    } else {
                        // A stale entry becomes the fallback, fills an empty user name, and
                        // restores the stored login type so the new request uses the same type.
                        lastNtid = temp.optString("ntid");
                        if (TextUtils.isEmpty(userName)) {
                            userName = temp.optString("username");
                        }
                        logintype = temp.optInt("type");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Offline, the stale ntid or the machine id is used and nothing is saved, so a later
            // getNtid after initNAcc clears it can retry.
            if (GlobalUtilFactory.getGlobalUtil().checkNetState()) {
                ntid = getNtidFromAccountCloud();
                if (ntid.equals("machineId")) {
                    if (!TextUtils.isEmpty(lastNtid)) {
                        ntid = lastNtid;
                    } else {
                        ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
                    }
                } else {
                    // Only a real ntid is stored; the marker falls back to the stale ntid, then
                    // the machine id.
                    saveNtid(userId, ntid);
                }
            } else {
                if (!TextUtils.isEmpty(lastNtid)) {
                    ntid = lastNtid;
                } else {
                    ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
                }
            }

        } else if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            if (TextUtils.isEmpty(ntid)) {
                getAPPAccountInfo();
            }
        }
        return ntid;
    }

    /**
     * 处理智能助手APP的app接口
     */
    public void saveAPPAccountInfo(final JSONObject objc) {
        JSONObject persion;
        // A null object is ignored; otherwise it replaces the cached and persisted "app" record
        // read by getAPPAccountInfo.
        if (objc != null) {
            persion = objc;
            appInfo.put("app", persion);
            SDKCoreManager.getInstance().saveConfig("app", persion.toString(), "app");
        }
    }

    public void saveLoginStatu(boolean loginStatu) {
        // Stored under key "isLogin" in the "app" config; getLoginStatu returns false when it was
        // never saved.
        SDKCoreManager.getInstance().saveConfig("isLogin", loginStatu, "app");
    }

    public boolean getLoginStatu() {
        boolean loginStatu = false;
        loginStatu = (boolean) SDKCoreManager.getInstance().getConfig("isLogin", false, "app");
        return loginStatu;
    }

    public void getAPPAccountInfo() {
        try {
            JSONObject persion = null;
            // Memory first, then config; if parsing fails the exception is caught and ntid, token,
            // userName and siteId keep their old values.
            if (appInfo != null && appInfo.size() != 0) {
                persion = appInfo.get("app");
            } else {
                String appkey = "app";
                String persionStr = (String) SDKCoreManager.getInstance().getConfig(appkey, "", "app");
                persion = new JSONObject(persionStr);
            }
            if (persion != null) {
                ntid = persion.optString("ntid");
                token = persion.optString("token");
                userName = persion.optString("uname");
                // Overwrites the global siteId, which is also the key that the ntid and token
                // caches use.
                GlobalUtilFactory.siteId = persion.optString("siteId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户渠道
     */
    public void getUsersource() {
        // The request runs on a pool thread, so this returns at once; its URL and response are
        // only logged.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {

                Map server = SDKCoreManager.getInstance().getServer("");
                if (server != null) {
                    String trial = (String) server.get("trail_server");
                    String urlstr = trial + "/enterprises/configs/source?source_type_id=-1&siteid=" + GlobalUtilFactory.siteId;
                    Map<String, String> result = NHttpUitls.getInstance().doGet(urlstr);
                    NLogger.t("账号中心").i("获取用户信息的url：%s; 结果：%s", urlstr, result.toString());
                    if (!TextUtils.isEmpty(result.get("10"))) {
                        try {
                            JSONObject objc = new JSONObject(result.get("10"));
                            objc.optJSONArray("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }



    /**
     * 0 for guest and 1 for member, as set by initNAcc or restored from a stale ntid entry.
     */
    public int getLogintype() {
        return logintype;
    }
}
