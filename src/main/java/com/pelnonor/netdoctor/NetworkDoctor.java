/*
 * Runs a network diagnosis for a domain in the background and writes a report to a rotating log
 * file. The constructor wires a shared logger thread, a file handler and the ping and TCP testers
 * to one HandlerLogger. Execution then logs app and device details, network state and a DNS
 * lookup, and runs ping, TCP and traceroute tests. Afterwards the report file goes to the listener
 * on the main thread, whether the task finished or was cancelled. DNS results fill remoteAddresses
 * and resolvedHosts, which the TCP test reads afterwards.
 */
package com.pelnonor.netdoctor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.pelnonor.core.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkDoctor extends AsyncTask<String,Void,Void> {
    private String domain;
    private WeakReference<Context> contextRef;
    private TelephonyManager telephonyManager;
    private String appVersion;
    private String appName;
    private String userId;
    private String isoCountryCode;
    private String logDir;
    private HandlerLogger logger;
    private PingRunner pingTester;
    private TcpTester tcpTester;
    /**
     * Filled by resolveDns and passed to the TCP test; stays empty when offline or when the lookup
     * fails.
     */
    private List<String> resolvedHosts = new ArrayList<>();
    /**
     * Null until a lookup succeeds; resolveDns only runs when the device is connected, so offline
     * it is still null when the TCP test gets it.
     */
    private InetAddress[] remoteAddresses;
    private ConcurrentLinkedQueue<String> pendingDomains;
    private OutFileListener outFileListener;

    public interface OutFileListener{
        void onOutFile(File outFile);
    }

    /**
     * One thread serves every instance, so all reports are written in order on a single background
     * looper.
     */
    private static HandlerThread loggerThread;

    /**
     * Synchronized so that concurrent first calls cannot create and start two threads.
     */
    private static synchronized HandlerThread getLoggerThread() {
        if (loggerThread == null) {
            loggerThread = new HandlerThread("NetworkLogger");
            loggerThread.start();
        }
        return loggerThread;
    }

    public NetworkDoctor(Context context){
        contextRef = new WeakReference<>(context);
        //执行环境信息
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //网络日志目录
        logDir = FileUtil.getLogBasePath(context) + File.separatorChar + "logger";
        //网络日志记录处理器
        HandlerThread thread = getLoggerThread();
        // Logs go to logDir/net_0.txt, with a 6 MiB (6291456-byte) limit before rotation.
        HandlerLogger.LogFileHandler handler = new HandlerLogger.LogFileHandler(thread.getLooper(), logDir, "net", 1024 * 1024 * 6);
        //网络日志记录器
        logger = new HandlerLogger(handler);
        //ping 测试工具
        pingTester = new PingRunner(logger);
        //tcp 测试工具
        tcpTester = new TcpTester(logger);
    }
    //获取输出日志文件
    public void setOutFileListener(OutFileListener listener){
        this.outFileListener = listener;
    }

    /**
     * These three values only feed the report header; the one-argument constructor leaves them
     * null, and they are logged as the text null.
     */
    public NetworkDoctor(Context context,String appVersion,String userId,String appName){
        this(context);
        this.appVersion = appVersion;
        this.userId = userId;
        this.appName = appName;
    }
    @Override
    protected Void doInBackground(String... params) {
        return diagnose(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onResult(aVoid);
    }

    /**
     * Overridable hook that runs on the main thread after doInBackground.
     */
    protected void onResult(Void aVoid){
        //通知回调
        notifyOutFile();
    }

    //外部取消测试，同样回调通知对应的日志文件
    @Override
    protected void onCancelled() {
        //通知回调
        notifyOutFile();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Every parameter is queued, but only the head is diagnosed in this run and the rest stay in
     * pendingDomains. With no parameters nothing is logged, and onPostExecute still hands any
     * existing net file to the listener.
     */
    protected Void diagnose(String... params){
        //开始诊断
        if (params == null || params.length == 0) {
            return null;
        }

        if (pendingDomains == null) {
            pendingDomains = new ConcurrentLinkedQueue<>();
        }
        //待查询的域名集合
        pendingDomains.addAll(Arrays.asList(params));
        //取出第一条进行诊断
        domain  = pendingDomains.poll();
        //打印执行环境信息
        logDeviceInfo();
        // Blank lines separate report sections; priority 0 is only carried through as the
        // message's what.
        logger.log(0,"NetworkDoctor","\n\n\n");
        //打印网络环境信息
        logNetworkStatus();
        logger.log(0,"NetworkDoctor","\n\n\n");
        //实际测试
        runTests();

        return null;
    }
    //获取输出日志文件
    private void notifyOutFile() {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        File file = new File(logDir);
        if (!file.exists()){
            return;
        }
        File[] children = file.listFiles();
        File out = null;
        for (File child:children){
            if (child.getName().contains("net")){
                out = child;
                break;
            }
        }
        if (out == null) return;
        if (outFileListener != null){
            outFileListener.onOutFile(out);
        }
    }

    /**
     * Each step goes both to logcat and to the file report. Ping uses the domain name, TCP uses
     * the addresses from resolveDns, and traceroute runs in native code with an empty listener.
     */
    private void runTests() {
        CharSequence date = DateFormat.format("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis());
        Log.d("NetworkDoctor", "诊断域名： " + domain + "...");
        logger.log(0,"NetworkDoctor","诊断域名： " + domain + "\n");

        Log.d("NetworkDoctor", "诊断时间： " + date + "...");
        logger.log(0,"NetworkDoctor","诊断时间： " + date + "\n");

        logger.log(0,"NetworkDoctor","开始诊断...\n\n");

        //ping 测试
        Log.d("NetworkDoctor", "Ping测试...");
        logger.log(0,"NetworkDoctor","Ping测试...\n");

        pingTester.ping(domain);
        logger.log(0,"NetworkDoctor","\n\n\n");
        //tcp 测试
        Log.d("NetworkDoctor", "TCP测试...");
        logger.log(0,"NetworkDoctor","TCP测试...\n");
        tcpTester.test(remoteAddresses,resolvedHosts);
        logger.log(0,"NetworkDoctor","\n\n\n");

        //traceroute 过程
        Log.d("NetworkDoctor", "Tracerouter测试...");
        logger.log(0,"NetworkDoctor","Tracerouter测试...\n");
        new NetTracepath(new NetTracepath.TraceListener() {

        }).beginTrace(domain);
    }

    private void logDeviceInfo() {
        Log.d("NetworkDoctor", "应用版本:\t" + appVersion);
        logger.log(0,"NetworkDoctor","应用版本:\t" + appVersion + "\n");

        Log.d("NetworkDoctor", "应用名称:\t" + appName);
        logger.log(0,"NetworkDoctor","应用名称:\t" + appName + "\n");

        Log.d("NetworkDoctor", "用户id:\t" + userId);
        logger.log(0,"NetworkDoctor","用户id:\t" + userId + "\n");

        Log.d("NetworkDoctor", "机器类型:\t" + Build.MANUFACTURER+":"+Build.BRAND+":"+Build.MODEL);
        logger.log(0,"NetworkDoctor","机器类型:\t" + Build.MANUFACTURER+":"+Build.BRAND+":"+Build.MODEL + "\n");

        Log.d("NetworkDoctor", "系统版本:\t" + Build.VERSION.RELEASE);
        logger.log(0,"NetworkDoctor","系统版本:\t" + Build.VERSION.RELEASE + "\n");

        // The context is weakly held; if it has been collected, get() yields null and that null is
        // what NetworkUtils receives.
        String operator = NetworkUtils.getOperator(contextRef.get());
        Log.d("NetworkDoctor", "运营商:\t" + operator);
        logger.log(0,"NetworkDoctor","运营商:\t" + operator + "\n");

        // The country code is read once and then kept for later runs of this instance.
        if (telephonyManager != null && TextUtils.isEmpty(isoCountryCode)){
            isoCountryCode = telephonyManager.getNetworkCountryIso();
        }
        Log.d("NetworkDoctor", "ISOCountryCode:\t" + isoCountryCode);
        logger.log(0,"NetworkDoctor","ISOCountryCode:\t" + isoCountryCode + "\n");
    }

    private void logNetworkStatus() {
        boolean connected = NetworkUtils.isConnected(contextRef.get());
        String isConnected = connected ? "已联网" : "未联网";
        Log.d("NetworkDoctor", "当前是否联网:\t" + isConnected);
        logger.log(0,"NetworkDoctor","当前是否联网:\t" + isConnected + "\n");

        String currentNetwork = NetworkUtils.getNetworkType(contextRef.get());
        Log.d("NetworkDoctor", "当前联网类型:\t" + currentNetwork);
        logger.log(0,"NetworkDoctor","当前联网类型:\t" + currentNetwork + "\n");

        String currentIp = "127.0.0.1";
        String currentGateway = "";
        if (connected) {
            if ("WIFI".equals(currentNetwork)) {
                currentIp = NetworkUtils.getWifiIp(contextRef.get());
                currentGateway = NetworkUtils.getWifiGateway(contextRef.get());
            } else {
                currentIp = NetworkUtils.getLocalIp();
            }
        }

        Log.d("NetworkDoctor", "本地IP:\t" + currentIp);
        logger.log(0,"NetworkDoctor","本地IP:\t" + currentIp + "\n");

        if (!TextUtils.isEmpty(currentGateway)) {
            Log.d("NetworkDoctor", "本地网关:\t" + currentGateway);
            logger.log(0,"NetworkDoctor","本地网关:\t" + currentGateway + "\n");
        }

        if (connected) {
            Log.d("NetworkDoctor", "远端域名:\t" + domain);
            logger.log(0,"NetworkDoctor","远端域名:\t" + domain + "\n");

            resolveDns(domain);
        }
    }

    /**
     * Returns true when addresses came back, after adding each one to resolvedHosts and logging
     * them comma-joined. Times above 5000 ms are shown in whole seconds, so 7300 gives (7s);
     * shorter ones stay in milliseconds, so 300 gives (300ms).
     */
    private boolean resolveDns(String domain) {
        //尝试DNS解析
        Map<String, Object> dnsLookup = NetworkUtils.dnsLookup(domain);
        String useTime = (String) dnsLookup.get("useTime");
        remoteAddresses = (InetAddress[]) dnsLookup.get("remoteInet");
        String timeText = Integer.parseInt(useTime) > 5000 ? " (" + Integer.parseInt(useTime) / 1000 + "s)" : " (" + useTime + "ms)";

        if (remoteAddresses != null) {
            int length = remoteAddresses.length;
            String remoteIp = "";
            for (int i = 0; i < length; i++) {
                resolvedHosts.add(remoteAddresses[i].getHostAddress());
                remoteIp = remoteIp + remoteAddresses[i].getHostAddress() + ",";
            }
            // Drops the trailing comma, so a,b, becomes a,b.
            remoteIp = remoteIp.substring(0, remoteIp.length() - 1);

            Log.d("NetworkDoctor", "DNS解析结果:\t" + remoteIp + timeText);
            logger.log(0,"NetworkDoctor","DNS解析结果:\t" + remoteIp + timeText + "\n");
            return true;
        } else {//解析结果失败,有可能超时重新获取
            // Example: a failure reported at 12000 ms triggers one more lookup, while one at 800
            // ms is logged at once as failed with (800ms).
            if (Integer.parseInt(useTime) > 10000) {
                dnsLookup = NetworkUtils.dnsLookup(domain);
                useTime = (String) dnsLookup.get("useTime");
                remoteAddresses = (InetAddress[]) dnsLookup.get("remoteInet");
                timeText = Integer.parseInt(useTime) > 5000 ? " (" + Integer.parseInt(useTime) / 1000 + "s)" : " (" + useTime + "ms)";
                if (remoteAddresses != null) {
                    int length = remoteAddresses.length;
                    String remoteIp = "";
                    for (int i = 0; i < length; i++) {
                        resolvedHosts.add(remoteAddresses[i].getHostAddress());
                        remoteIp = remoteIp + remoteAddresses[i].getHostAddress() + ",";
                    }
                    remoteIp = remoteIp.substring(0, remoteIp.length() - 1);

                    Log.d("NetworkDoctor", "DNS解析结果:\t" + remoteIp + timeText);
                    logger.log(0,"NetworkDoctor","DNS解析结果:\t" + remoteIp + timeText + "\n");

                    return true;
                }
                Log.d("NetworkDoctor", "DNS解析结果:\t" + "解析失败" + timeText);
                logger.log(0,"NetworkDoctor","DNS解析结果:\t" + "解析失败" + timeText + "\n");

            } else {
                Log.d("NetworkDoctor", "DNS解析结果:\t" + "解析失败" + timeText);
                logger.log(0,"NetworkDoctor","DNS解析结果:\t" + "解析失败" + timeText + "\n");
            }
        }
        return false;
    }

}
