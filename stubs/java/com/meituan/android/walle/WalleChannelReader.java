/*
 * Stand-in for Walle (com.meituan.android.walle), WalleChannelReader: reads the channel of the
 * installed APK (through ChannelReader); null when the APK carries none.
 */
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        return ChannelReader.get(new File(info.sourceDir));
    }
}
