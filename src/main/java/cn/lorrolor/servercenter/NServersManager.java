/*
 * Resolves and caches the server address map for the current site id. getServer first checks
 * whether more than an hour has passed since the last successful fetch, which is always the case
 * on first use. If so, it uses the stored config copy when that copy is under an hour old and
 * fetches otherwise. Within the hour it uses the per-site in-memory copy, fetching when that copy
 * is empty. getServersFromURL requests the gate URL, parses the response with ServerBean into
 * serverMap, saves it with a timestamp, and retries with growing delays on an empty response.
 */
package cn.lorrolor.servercenter;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 服务器
 */
public class NServersManager {
    /**
     * Lazily created singleton; destroyInstatnce drops it, so the next getInstance starts with
     * empty maps and no fetch time.
     */
    private static NServersManager server = null;

    /**
     * Base retry step: the n-th retry in a run waits n * 3000 ms.
     */
    private final int internalTime = 1000 * 3;
    /**
     * Retry step counter: -1 when no retry run is active, otherwise cycled through 0 to 5 by
     * getInternalTime.
     */
    private int count = -1;
    /**
     * One hour in milliseconds; both the in-memory fetch time and the stored serverTime stamp are
     * measured against it.
     */
    private final int timeoutServer = 1000 * 3600;

    /**
     * The single map handed to every caller. Refills write into it in place, so a returned
     * reference reflects later updates.
     */
    private Map<String, String> serverMap = new ConcurrentHashMap<>();
    //站点id对应的服务器地址
    private Map<String, Map<String, String>> siteid2ServerMap = new ConcurrentHashMap<>();

    /**
     * Wall-clock time of the last successful fetch. It is 0 until then, so the first getServer
     * takes the stale branch.
     */
    private long getServerTime = 0;
    /**
     * Set during a retry run, so the nested getServersFromURL calls do not start a second retry
     * loop.
     */
    private boolean gettingServers = false;

    private NServersManager() {
    }

    public static NServersManager getInstance() {
        if (server == null) {
            server = new NServersManager();
        }
        return server;
    }

    public void destroyInstatnce() {
        if (server != null) {
            server = null;
        }
    }

    /**
     * 获取服务器地址
     *
     * @return 填入相应的tag "im_server", "httpServer_acount",  "im_http"
     */
    public synchronized Map<String, String> getServer(String logTag) {
        // With no site id, nothing is fetched and the current map, possibly empty, is returned.
        String sid = GlobalUtilFactory.siteId;
        NLogger.t(logTag).i("获取服务器地址" + sid);
        if (sid == null) {
            return serverMap;
        }
        // Clearing the flag here lets a later failing fetch start a new retry run.
        gettingServers = false;

        if (System.currentTimeMillis() - getServerTime > timeoutServer) {
            // 大于一小时
            String savedData = getServerFromSP(sid);
            if (TextUtils.isEmpty(savedData)) {
                getServersFromURL(logTag);
                if (serverMap != null) {
                    // A copy is kept per site, so later calls within the hour can refill serverMap
                    // for this site without a request.
                    siteid2ServerMap.put(sid, new ConcurrentHashMap<>(serverMap));
                }
                return serverMap;
            } else {
                try {
                    JSONObject joData = new JSONObject(savedData);
                    long sTime = joData.optLong("serverTime");
                    // The stored copy expires one hour after its own serverTime stamp,
                    // independently of getServerTime.
                    if ((System.currentTimeMillis() - sTime) > timeoutServer) {
                        getServersFromURL(logTag);
                        if (serverMap != null) {
                            siteid2ServerMap.put(sid, new ConcurrentHashMap<>(serverMap));
                        }
                        return serverMap;
                    } else {
                        // Every stored key, including the serverTime stamp itself, is copied into
                        // serverMap. getServerTime is not updated here, so later calls keep
                        // reading the stored copy until it expires.
                        Iterator<String> it = joData.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            serverMap.put(key, joData.optString(key));
                        }
                        createTimeCorrect();
                        return serverMap;
                    }
                } catch (Exception e) {
                    // A malformed stored value returns the map unchanged, without fetching.
                    return serverMap;
                }
            }
        }


        // When this site has no cached copy, serverMap is cleared and the empty check below
        // triggers a fetch. Otherwise the cached entries are merged over the current ones.
        copyMap(serverMap, siteid2ServerMap.get(sid));
        if (serverMap == null || serverMap.size() == 0) {
            getServersFromURL(logTag);
            siteid2ServerMap.put(sid, new ConcurrentHashMap<>(serverMap));
            return serverMap;
        } else {
            createTimeCorrect();
            return serverMap;
        }
    }

    /**
     * The offset is taken from serverMap only while the global value is still 0, so the first
     * non-zero correction stays. The stored value is a decimal string of milliseconds.
     */
    private void createTimeCorrect() {
        if (GlobalUtilFactory.getGlobalUtil().serverTime_correct == 0 &&
                !TextUtils.isEmpty(serverMap.get("serverTimeCorrect"))) {
            GlobalUtilFactory.getGlobalUtil().serverTime_correct = Long.parseLong(serverMap.get("serverTimeCorrect"));
        }

    }

    /**
     * mapCopy
     */
    private void copyMap(Map<String, String> serverMap, Map<String, String> map) {
        // Merges rather than replaces, so keys absent from the source stay in serverMap; a null or
        // empty source, such as a failed parse, clears it instead.
        if (map != null && map.size() > 0) {
            Set<String> ss = map.keySet();
            for (String s : ss) {
                serverMap.put(s, map.get(s));
            }
        } else {
            serverMap.clear();
        }
    }

    /**
     * get servers from url,then put into serverMap
     */
    public Map<String, String> getServersFromURL(String logTag) {
        // Returns null when the site id or server header is unset, or when the response has no
        // serverAddr entries. Otherwise it returns serverMap, also after a swallowed exception.
        String serverHeader;
        String siteid;
        try {
            serverHeader = GlobalUtilFactory.getGlobalUtil().serverHeader;
            siteid = GlobalUtilFactory.siteId;
            if (siteid == null)
                return null;
            if (serverHeader == null)
                return null;
            String serverUrl = getServersURL(serverHeader, siteid);
            if (serverUrl == null) {
                return serverMap;
            }
            Map<String, String> response = NHttpUitls.getInstance().doGet(serverUrl);
            NLogger.t(logTag).i("获取服务器地址url：%s;结果：%s", serverUrl, response.toString());
            // The payload is read from the response entry under key "10"; an empty entry sends
            // control to the retry branch.
            if (!TextUtils.isEmpty(response.get("10"))) {
                String respose = response.get("10");
                //返回内容过短视为异常
                if(respose.length()<81){
                    NLogger.t(logTag).i("获取服务器地址异常");
                    return serverMap;
                }
                ServerBean serverBean = new ServerBean();
                if (serverBean.isEmpty(respose)) {
                    return null;
                }
                // A null result from parseServer clears serverMap through copyMap before the map
                // is saved.
                copyMap(serverMap, serverBean.parseServer(respose));
                getServerTime = System.currentTimeMillis();
                saveServerToSP(serverMap, siteid);
                // 服务器地址获取成功
                count = -1;
                gettingServers = false;
            } else if(!gettingServers) {
                gettingServers = true;
                count = 0;
                while(true){
                    int time = getInternalTime(internalTime);
                    NLogger.t(logTag).i("获取服务器地址异常,%d", time);
                    SystemClock.sleep(time);
                    getServersFromURL("重新请求");
                    if(time == 0 ){
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }
        return serverMap;
    }

    /**
     * 服务器地址存储到sp：有效时间1小时
     */
    private void saveServerToSP(Map<String, String> serverMap, String siteId) {
        try {
            // Entries with a null key or value are skipped. The save time is added as serverTime,
            // which getServer checks against the one-hour limit.
            JSONObject joData = new JSONObject();
            Iterator<Map.Entry<String, String>> it = serverMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    joData.put(entry.getKey(), entry.getValue());
                }
            }
            joData.put("serverTime", System.currentTimeMillis());
            if (siteId != null) {
                SDKCoreManager.getInstance().saveConfig(siteId, joData.toString(), "saveServer");
            }
        } catch (Exception e) {

        }

    }


    /**
     *
     * @param siteId 站点id
     * @return 站点id对应的已存储服务器地址
     */
    private String getServerFromSP(String siteId) {
        // Reads the string stored under siteId in the saveServer config; a null or empty value
        // comes back as an empty string.
        String savedData = (String) SDKCoreManager.getInstance().getConfig(siteId, "", "saveServer");
        if (TextUtils.isEmpty(savedData)) {
            return "";
        }
        return savedData;
    }

    /**
     *
     * @param baseTime 基准时间
     * @return  定时重新获取服务器地址的时间
     */
    private int getInternalTime(int baseTime) {
        // count runs from 1 to 5 and then wraps to 0. With a 3000 ms base the results are 3000,
        // 6000, 9000, 12000, 15000 and then 0, which ends the retry loop.
        count++;
        if (count > 5)
            count = 0;
        return count * baseTime;
    }

    /**
     *
     * @param server_header 服务器url头部
     * @param siteid 站点id
     * @return 每个客户端获取服务器地址的url
     */
    private String getServersURL(String server_header, String siteid) {
        // clientType 1 uses the kf gate path; any other type uses the visitant path with Android
        // terminal query parameters.
        if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            return server_header + "/api/gate/kf/" + siteid;
        } else {
            return server_header + "/api/gate/visitant/" + siteid + "?terminal=android&version=V3.1.4";
        }
    }

    /**
     * 清除服务器地址
     *
     * @param siteId
     */
    public void removeSiteid2ServerMap(String siteId) {
        // Storing an empty value makes getServerFromSP return empty, so the next stale check
        // fetches again; serverMap and getServerTime are left as they are.
        SDKCoreManager.getInstance().saveConfig(siteId, "", "saveServer");
        siteid2ServerMap.remove(siteId);
    }
}
