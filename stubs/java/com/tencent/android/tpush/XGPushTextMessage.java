/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushTextMessage: a pass-through
 * text message. The app reads nothing from it, so it carries nothing.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
