/*
 * Shows a long toast with a fixed message for any broadcast it receives; BaseActivity registers it
 * for the no_network local action.
 */
package com.pelnonor.pandalibrary.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnonor.core.util.ToastUtils;

public class NetworkErrorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.showLong("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
    }
}
