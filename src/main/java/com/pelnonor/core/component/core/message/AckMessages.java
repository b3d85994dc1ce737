/*
 * Fixes the message ids from 1000 to 1005 whose delivery needs an acknowledgement, and offers a
 * lookup over them. DataChannelComponent uses this lookup to choose between answering a send at
 * once and waiting for the peer's ack.
 */
package com.pelnonor.core.component.core.message;

public interface AckMessages {

    int CANVAS_DRAW_MESSAGE = 1000;
    int CANVAS_ERASURE_MESSAGE = 1001;
    int CANVAS_RECALL_MESSAGE = 1002;
    int CANVAS_WORD_MESSAGE = 1003;
    int CANVAS_RTS_MESSAGE = 1004;
    int CANVAS_PING_MESSAGE = 1005;

    int[] ackNeededMessages = new int[]{
            CANVAS_DRAW_MESSAGE,
            CANVAS_ERASURE_MESSAGE,
            CANVAS_RECALL_MESSAGE,
            CANVAS_WORD_MESSAGE,
            CANVAS_RTS_MESSAGE,
            CANVAS_PING_MESSAGE,
    };

    class AckHelper {

        public static boolean isAckNeededType(int msgId) {
            // Linear scan over the six ids, so 1004 returns true while 999 or 1006 returns false.
            for (int type : ackNeededMessages) {
                if (type == msgId) {
                    return true;
                }
            }
            return false;
        }
    }
}
