/*
 * Static thresholds and flags that the IM lifecycle logic queries: network and foreground state
 * come from NetworkNotifier and LifecycleHandler, chat and video flags are pushed in by callers,
 * and the two "too long" checks compare the current time against stored timestamps.
 */
package cn.lorrolor.imfsm;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.LifecycleHandler;
import cn.lorrolor.utils.NetworkNotifier;

public class NBusinessConditionQuerier {

    /**
     * Each is ten minutes in milliseconds (600000) and public non-final, so other code can change
     * them at runtime.
     */
    public static long BACKGROUND_TIMEOUT = 10 * 60 * 1000;
    public static long NET_INVALID_TIMEOUT = 10 * 60 * 1000;
    public static long FOREGROUND_IM_COUNTDOWN = 10 * 60 * 1000;
    public static long BACKGROUND_IM_COUNTDOWN = 10 * 60 * 1000;
    // IM立即断开
    static final long AT_ONCE_IM_COUNTDOWN = 1;

    private static boolean sHasChatted;
    private static boolean sOnVideoChatting;
    private static long sLastNetInvalidTimeMillis;

    public static void updateChatStatus(boolean hasChatted) {
        sHasChatted = hasChatted;
    }

    public static void updateVideoChattingStatus(boolean onVideoChatting) {
        sOnVideoChatting = onVideoChatting;
    }

    public static void setNetInvalidTime(long time) {
        sLastNetInvalidTimeMillis = time;
    }

    static boolean isNetValid() {
        return NetworkNotifier.hasConnected();
    }

    static boolean isImAvaliable() {
        return NImLifecycleManager.isImAvaliable();
    }

    static boolean isAutoConnect() {
        return SDKCoreManager.getInstance().getConversationManager().autoconnect == 1;
    }

    static boolean hasChatted() {
        return sHasChatted;
    }

    /**
     * If the app went to the background 11 minutes ago, 660000 > 600000 and this returns true; at
     * exactly 10 minutes it is still false.
     */
    static boolean tooLongInBackground() {
        return System.currentTimeMillis() - LifecycleHandler.getLastAlteredIntoBackgroundTime() > BACKGROUND_TIMEOUT;
    }

    static boolean inChatWindow() {
        return LifecycleHandler.isInChatWindow();
    }

    static boolean inForeground() {
        return LifecycleHandler.isApplicationInForeground();
    }

    /**
     * sLastNetInvalidTimeMillis starts at 0, so until setNetInvalidTime is called this returns
     * true.
     */
    static boolean tooLongNetInvalid() {
        return System.currentTimeMillis() - sLastNetInvalidTimeMillis > NET_INVALID_TIMEOUT;
    }

    static boolean onVideoChatting() {
        return sOnVideoChatting;
    }
}
