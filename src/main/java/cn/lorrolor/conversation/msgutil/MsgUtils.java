/*
 * Generates message ids and message times; getMsgId keeps a static last-issued number so that ids
 * stay strictly increasing across threads.
 */
package cn.lorrolor.conversation.msgutil;

import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 功能：用于生成msgId、msgTime
 */

public class MsgUtils {
    private static AtomicLong msgId = new AtomicLong(0);

    public static String getMsgId() {

        long currentTime = System.currentTimeMillis();
        long prev;
        long next;
        do {
            prev = msgId.get();
            // The current millisecond is used unless it is not past the last id. For example, a
            // last id of 1000 with a clock of 1000 gives 1001. The CAS retries if another thread
            // changed msgId in between.
            next = currentTime > prev ? currentTime : prev + 1;
        } while (!msgId.compareAndSet(prev, next));

        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

        // The prefix is "aa" for client type 1 and "as" otherwise, including when no GlobalUtil
        // exists.
        if( globalUtil != null && globalUtil.clientType == 1) {
            return  "aa"+ next;
        } else {
            return "as"+ next;
        }
    }

    public static long getMsgTime() {
        long msgTime = System.currentTimeMillis();
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

        // Adds the server clock offset when one has been recorded; an offset of 0 means none.
        if (globalUtil != null && globalUtil.serverTime_correct != 0) {
            msgTime += globalUtil.serverTime_correct;
        }
        return msgTime;
    }
}
