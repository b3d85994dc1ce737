/*
 * Provides static UI helpers: time strings, pausing other apps' music, a process-wide circle flag,
 * a screen size cached from the first Activity passed in, and dp/px conversion. The conversion
 * uses XNScreenTool.targetDensity when that has been set and falls back to the system density
 * otherwise.
 */
package cn.lorrolor.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class XNUIUtils {
    private static boolean _isCircle = true;
    private Map<String, String> _xnconfigmap = new HashMap<>();
    private static boolean isGotFromLocal = false;
    /**
     * This returns false for every argument.
     */
    public static boolean checkNeedReInit(Context context, boolean _isinit, String logKey, int _logPort) {
        return false;

    }
    
	/**
	 * Formatting to whole seconds and parsing back drops the milliseconds, so a time ending in
	 * ...123 ms is returned as ...000, as a decimal string.
	 */
	public static String getTime() throws ParseException{
    	Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
    	return sdf.parse(sdf.format(date)).getTime()+"";
    }

    /**
     * A null value formats the current time. Otherwise orgTime must be epoch milliseconds in
     * decimal, or Long.parseLong throws NumberFormatException.
     */
    public static String getTimeFromStr(String orgTime){
        String timeStr;
        if (orgTime==null){
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat("MM-dd hh:mm");
            timeStr = simpleDateFormat.format(new Date());
        } else {
            Long time =Long.parseLong(orgTime);
            timeStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        }
        return timeStr;
    }
	
   /**关闭背景音乐*/
	public static void stopBackMusic(Context context){
		AudioManager audioManager;
        context = context.getApplicationContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// This acts only while music plays: it takes transient audio focus without a listener and
		// broadcasts a pause command to the music service action.
		if (audioManager != null && audioManager.isMusicActive()) {
			//当前系统正在播放音乐，请求音频焦点
			audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			//使用intent发送广播暂停音乐播放程序播放
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
            context.sendBroadcast(intent);
		}
	}

    /**
     * The context is ignored; the flag is static and shared by every caller.
     */
    public static void setCircle(Context context, boolean isCircle) {
        _isCircle = isCircle;
    }

    /**
     * The result is simply the last value passed to setCircle, true by default.
     */
    public static boolean isCircle(Context context) {
        // 圈子
        if (!_isCircle) {
            if (!isGotFromLocal) {
                isGotFromLocal = true;

            }
            return false;
        }
        return true;

    }
    /** 获取设备的尺寸像素宽高 */

    private static int[] deviceWidthHeight = new int[2];

    public static int[] getDevicePixelInfo(Context context) {
        // The first result is cached for the life of the process, and later calls return it
        // without casting or reading the display. context must be an Activity on that first call.
        if (deviceWidthHeight[0] == 0 && deviceWidthHeight[1] == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidthHeight[0] = dm.widthPixels;
            deviceWidthHeight[1] = dm.heightPixels;
        }
        return deviceWidthHeight;
    }

    /**
     *  根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // For example, with targetDensity 3.0, 16 dp gives 48 px. The cast truncates, so 10.5 dp
        // gives 31 px, not 32.
        float scale = XNScreenTool.targetDensity;
        if (scale == 0){
            scale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale);
    }
    /**
     * This is the same calculation as dip2px.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = XNScreenTool.targetDensity;
        if (scale == 0){
            scale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale);
    }
    public static int px2dip(Context context, float pxValue) {
        float scale = XNScreenTool.targetDensity;
        if (scale == 0){
            scale = context.getResources().getDisplayMetrics().density;
        }
        // This divides by the same scale and truncates, so 100 px at 3.0 gives 33 dp.
        return (int) (pxValue / scale);
    }


}
