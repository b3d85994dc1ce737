/*
 * Integer codes 1 to 12 for the events that drive the IM lifecycle, plus a Helper that turns a
 * code into a Chinese label for logging.
 */
package cn.lorrolor.imfsm;

/**
 * IM事件
 */
public interface NImEvent {
    /**
     * Plain ints rather than an enum, so any int can be passed where an event is expected.
     */
    int SEND_MSG = 1;
    int RECEIVE_MSG = 2;
    int ENTER_CHAT_WINDOW = 3;
    int LEAVE_CHAT_WINDOW = 4;
    int BACK_TO_FORE = 5;
    int FORE_TO_BACK = 6;
    int IM_CONNECT_SUCCESS = 7;
    int IM_CONNECT_FAILED = 8;
    int VIDEO_CHAT_START = 9;
    int VIDEO_CHAT_STOP = 10;
    int NETWORK_RESTORE = 11;
    int DISCONNECT_AT_ONCE = 12;

    class Helper {
        /**
         * Compares against each constant in turn; a value outside 1 to 12 keeps the default
         * "未知事件", and 8 yields the disconnect label rather than a failure label.
         */
        public static String name(int event) {
            String ret = "未知事件";
            if (event == SEND_MSG) {
                ret = "发送消息";
            } else if (event == RECEIVE_MSG) {
                ret = "接收消息";
            } else if (event == ENTER_CHAT_WINDOW) {
                ret = "进入聊窗";
            } else if (event == LEAVE_CHAT_WINDOW) {
                ret = "离开聊窗";
            } else if (event == BACK_TO_FORE) {
                ret = "后台切前台";
            } else if (event == FORE_TO_BACK) {
                ret = "前台切后台";
            } else if (event == IM_CONNECT_SUCCESS) {
                ret = "IM连接成功";
            } else if (event == IM_CONNECT_FAILED) {
                ret = "IM连接断开";
            } else if (event == VIDEO_CHAT_START) {
                ret = "视频通话开始";
            } else if (event == VIDEO_CHAT_STOP) {
                ret = "视频通话结束";
            } else if (event == NETWORK_RESTORE) {
                ret = "网络连接恢复";
            } else if (event == DISCONNECT_AT_ONCE) {
                ret = "主动断开";
            }

            return ret;
        }
    }
}
