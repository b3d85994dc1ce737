/*
 * Holds the state and settings of one chat site, plus helpers for device ids, user input checks,
 * storage folders, the network check and toasts. GlobalUtilFactory.getGlobalUtil creates one
 * instance per siteId and copies serverHeader and clientType into it. Many helpers read the static
 * GlobalUtilFactory.appContext, so it must be set before they are called. The screen-size getters
 * return 0 without it; most other helpers dereference it directly. getUserName and getUserId only
 * check and trim their input while GlobalUtilFactory.encryption is 0.
 */
package cn.lorrolor.utils.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GlobalUtil implements Serializable {
    public boolean isShowKFName = true;

    public String serverHeader = "";

    public String xfyunAppKey = "YOUR_XFYUN_APP_KEY";

    public int clientType = 2;

    public String customerId = "";

    public String templateId = "";

    public int hasBeenListType = 0;

    /**
     * 设置访客状态，是否禁言
     * 0=正常；1=禁言；默认0
     */
    public int forbidden = 0;

    public Bitmap waiterIcon = null;

    public String leaveMsgNotice = null;

    public Bitmap vistorPortrait;

    public int vistorIcon = 0;

    public long serverTime_correct = 0;

    public int unreadNum = 1;

    public String appVersion = "3.0";

    public int ulevel;

    /**
     * 外部存储根目录
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     *  图片原图存储路径
     */
    public String picdir = path + "/xnstorage/picture/source/";

    /**
     * 图片缩略图存储路径
     */
    public String picthumbdir = path + "/xnstorage/picture/thumb/";

    /**
     * 语音存储路径
     */
    public String audiodir = path + "/xnstorage/audio/";

    /**
     * 小视频存储路径
     */
    public String videodir = path + "/xnstorage/video/";

    /**
     * 文件存储路径
     */
    public String filedir = path + "/xnstorage/file/";

    /**
     * The download folders, like the storage folders above, are worked out once when the instance
     * is built. Nothing here creates them; createFileDirs does that.
     */
    public String picdir_download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/xnstorage/source/";

    public String picthumbdir_download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/xnstorage/thumb/";

    public String audiodir_download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/xnstorage/";

    public String videodir_download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/xnstorage/";

    /**
     * Set by checkNetState: -1 before the first check, 1 when connected, 0 otherwise.
     */
    public int netStatus = -1;

    public String snapHtml;

    public Map<String,String> hyperdata;

    public boolean initSuccess = false;

    public String snapUrl;

    /**
     * volatile, so a value written on one thread is seen by readers on other threads.
     */
    public volatile String toUser = "";

    public volatile String videoTaskId;

    public String converId = "";

    public String phone = "";

    public int startConverModel = 0;

    public boolean isDebug = true;

    public boolean isNIMOK = false;

    public String startPageUrl = "";

    public String startPageTitle = "";

    public volatile boolean isAvailableInviteEvaluate = true;

    /**
     * 根据时间戳返回字符串
     * @param time
     * @return
     */
    public String getTime(long time){
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone and prints no year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String date = sdf.format(new Date(time));
        return date;
    }

    /**
     * 获取机器码，本地没有时生成并保存
     * @return
     */
    public String getMachineId() {
        // Reads the "machineid" entry from the "NMachineid" config, with "" as the default. A
        // missing or empty value makes the method create a UUID with its dashes removed (32 hex
        // characters) and save it, so later calls return the same id.
        String machineId = (String)SDKCoreManager.getInstance().getConfig("machineid", "", "NMachineid");
        NLogger.t("机器码").i("本地机器码" + machineId);
        if (TextUtils.isEmpty(machineId)) {
            machineId = UUID.randomUUID().toString().replace("-", "");
            SDKCoreManager.getInstance().saveConfig("machineid", machineId, "NMachineid");
        }
        return machineId;
    }

    /**
     * 生成视频id
     * @param index
     * @return
     */
    public String getVideoTaskId(int index){
        Random rand = new Random();
        // nextInt(89999) gives 0..89998, so num is in 100000..189998. For example, converId "c1",
        // num 123456 and index 2 give "c11234562".
        int num = rand.nextInt(89999) + 100000;
        return this.converId + num + index;
    }

    public boolean initListFinish = false;

    /**
     * 获取当前时间毫秒数
     * @return
     */
    public long getTime_millis(){
        return System.currentTimeMillis();
    }

    private String trail_sid = "";

    /**
     * The sid is the current time in milliseconds when it is first asked for. It is reused until
     * it is more than 4 hours old (14,400,000 ms), and is then replaced by the current time.
     */
    public String getTrail_sid() {
        if (TextUtils.isEmpty(trail_sid)){
            trail_sid = String.valueOf(System.currentTimeMillis());
            return trail_sid;
        }else {
            // Only this method writes trail_sid, and it always writes a currentTimeMillis string,
            // so the parse has a number to read.
            long time = Long.parseLong(trail_sid);
            long now = System.currentTimeMillis();
            /*超过 4 小时 需要重新生成 sid*/
            if ((now - time) > 4 * 60 * 60 * 1000){
                /* 更新sid */
                trail_sid = String.valueOf(now);
                return trail_sid;
            }
            return trail_sid;
        }
    }

    public String getAppPageName(){
        // Returns the package name of appContext.
        return GlobalUtilFactory.appContext.getPackageName();
    }

    public String getAppName(){
        Context context = GlobalUtilFactory.appContext;
        String appName = null;
        try {
            // labelRes is the resource id of the app label. If the label is not a string resource,
            // labelRes is 0, getString throws, and the method returns null.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public String getDefaultLanguage(){
        // Gives the language of the current configuration locale, named in the device's default
        // language.
        return GlobalUtilFactory.appContext.getResources().getConfiguration().locale.getDisplayLanguage();
    }

    public String getImei(){
        String imei;
        try {
            TelephonyManager tm = (TelephonyManager) GlobalUtilFactory.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException when the phone-state permission is missing.
            // In that case the stored machine id is used. A null result that does not throw is
            // returned as it is.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            imei = getMachineId();
        }
        return imei;
    }

    public String getDeviceInfo(){
        String deviceInfo = null;
        try {
            // Builds, for example, "Android_10_Pixel". If RELEASE is null but MODEL is not, the
            // concatenation gives "null_" followed by the model.
            if (android.os.Build.VERSION.RELEASE != null) {
                deviceInfo = "Android_" + android.os.Build.VERSION.RELEASE;
            }
            if (android.os.Build.MODEL != null) {
                deviceInfo = deviceInfo + "_" + android.os.Build.MODEL;
            }
            if (deviceInfo == null || deviceInfo.length() < 2) {
                deviceInfo = "Android unkonwn device";
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceInfo = "Android unkonwn device";
        }
        return deviceInfo;
    }


    /**
     * mkdirs also creates missing parent folders. Its return value is ignored, so a folder that
     * could not be created goes unreported.
     */
    public void createFileDirs(String ... filepaths){
        for (String path: filepaths){
            File dir = new File(path);
            if (!dir.exists()){
                dir.mkdirs();
            }
        }
    }

    /**
     * 获取屏幕宽度
     * @return
     */
    public int getScreenWidth(){
        // Returns 0 while no application context has been set.
        if (GlobalUtilFactory.appContext != null)
            return GlobalUtilFactory.appContext.getResources().getDisplayMetrics().widthPixels;
        return 0;
    }

    /**
     * 获取屏幕高度
     * @return
     */
    public int getScreenHeight(){
        if (GlobalUtilFactory.appContext != null)
            return GlobalUtilFactory.appContext.getResources().getDisplayMetrics().heightPixels;
        return 0;
    }

    public String getTrailSignId() {
        return trailSignId;
    }

    public void setTrailSignId(String trailSignId) {
        this.trailSignId = trailSignId;
    }

    private String trailSignId = "";

    /**
     * 检查appid格式
     * @param appid
     * @return
     */
    public boolean checkAppid(String appid){
        // The appid must be non-empty, contain "_", and use only letters, digits and underscores.
        // For example, "ab_12" passes, "ab12" fails and "ab-1_2" fails.
        if (TextUtils.isEmpty(appid) || !appid.contains("_")){
            return false;
        }else {
            String regex ="[a-zA-Z0-9_]*";
            if (appid.matches(regex)){
                return true;
            }
        }
        return false;
    }

    /**
     * 检查userid格式
     * @param userid
     * @return
     */
    public boolean checkUserid(String userid){
        // The empty string matches. A null userid throws NullPointerException.
        String regex="[a-zA-Z0-9_@.-]*";
        if (userid.matches(regex)){
            return true;
        }
        return false;
    }

    public boolean checkUserName(String userName){
        String regex="[a-zA-Z0-9_\u4e00-\u9fa5@._-]*";
        if (userName.matches(regex)){
            return true;
        }
        return false;
    }


    public String getUserName(String username){
        // With encryption on, the name is returned unchanged. Otherwise an invalid name becomes
        // "xnerror" and a toast is shown, and a valid name is cut to its first 128 characters.
        if (GlobalUtilFactory.encryption == 0){
            /*未加密*/
            if (checkUserName(username) == false){
                username = "xnerror";
                showToast("username 非法");
            }else {
                /*超过 最大个数 截取 */
                if (username.length() > 128)
                    username = username.substring(0, 128);
            }
        }
        return username;
    }

    /**
     * 提示非法字符
     * @param log
     */
    private void showToast(String log){
        // A toast shown from the main thread is shown at once. From any other thread it is posted
        // to the main looper, and the posted task catches its own exceptions.
        if (Looper.myLooper() == Looper.getMainLooper()){
            Toast.makeText(GlobalUtilFactory.appContext, log, Toast.LENGTH_SHORT).show();
        }else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(GlobalUtilFactory.appContext, log, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 获取userid
     * @param userid
     * @return
     */
    public String getUserId(String userid) {
        // With encryption on, or for a null or empty id, the input is returned as it is. Otherwise
        // an invalid id becomes "" and a toast is shown, and a valid one is cut to its first 60
        // characters.
        if (GlobalUtilFactory.encryption == 0){
            /*未加密*/
            if (TextUtils.isEmpty(userid) == false){
                if (checkUserid(userid) == false){
                    userid = "";
                    showToast("uid 非法");
                }else {
                    /*超过 60 截取 */
                    if (userid.length() > 60)
                        userid = userid.substring(0, 60);
                }
            }
        }
        return userid;
    }

    /**
     * 获取默认用户id
     * @return
     */
    public String getDefaultUserId(){
        // The default user id is the stored machine id from getMachineId.
        return getMachineId();
    }

    /**
     * 回收imageview的Bitmap
     * @param view
     */
    public void recyleImageView(View view) {
        // Does nothing for a null view or any view that is not an ImageView.
        if (view == null || !(view instanceof ImageView)) {
            //不是ImageView不需要回收
            return;
        }
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            //只有BitmapDrawable才是由Bitmap兑现
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            // The view's bitmap is cleared before recycle() so the view does not go on drawing a
            // recycled bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                ((ImageView) view).setImageBitmap(null);
                bitmap.recycle();
            }
        }
    }

    /**
     * 检测网络状态
     * @return
     */
    public boolean checkNetState() {
        // netStatus is updated as a side effect. Any exception, such as a null appContext, ends in
        // false with netStatus set to 0.
        try {
            ConnectivityManager mConnectivityManager= (ConnectivityManager) GlobalUtilFactory.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.isConnected()){
                    netStatus = 1;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        netStatus = 0;
        return false;
    }

    public int getHistoryDataMode() {
        return historyDataMode;
    }

    public void setHistoryDataMode(int historyDataMode) {
        this.historyDataMode = historyDataMode;
    }

    private int historyDataMode;

    public boolean isLoadHistory = false;
    public int pageLevel = 1;

}
