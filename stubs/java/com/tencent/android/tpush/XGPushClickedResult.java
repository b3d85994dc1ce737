/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushClickedResult: a click on a
 * push notification. Serializable, as the launch intent carries it as an extra.
 */
package com.tencent.android.tpush;

import java.io.Serializable;

public class XGPushClickedResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String customContent;
    private final long actionType;

    /**
     * @param customContent the notification's custom content (JSON text)
     * @param actionType    0 for a click that opens the notification, other values for clearing it
     */
    public XGPushClickedResult(String customContent, long actionType) {
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
