/*
 * Stand-in for Walle (com.meituan.android.walle): ChannelInfo under the obfuscated name b that
 * ChannelManager uses; a() is getChannel(), b() is getExtraInfo().
 */
package com.meituan.android.walle;

import java.util.Map;

public class b extends ChannelInfo {
    public b(String channel, Map<String, String> extraInfo) {
        super(channel, extraInfo);
    }

    public String a() {
        return getChannel();
    }

    public Map<String, String> b() {
        return getExtraInfo();
    }
}
