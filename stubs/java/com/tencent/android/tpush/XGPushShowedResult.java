/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushShowedResult: a push
 * notification that was shown.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String customContent;

    /** @param customContent the notification's custom content (JSON text) */
    public XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
