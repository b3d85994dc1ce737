/*
 * Payload handed to ScoreListener.endRecord. It carries the API address, the tester and the device
 * type as strings under the same JSON key names. A key missing from the JSON leaves its field
 * null.
 */
package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class SessionInfo extends JsonMessage {
    /**
     * apiUrl: api请求的地址
     */
    @SerializedName("apiUrl")
    public String apiUrl;
    /**
     * tester: 测试人
     */
    @SerializedName("tester")
    public String tester;
    /**
     * deviceType： 设备类型
     */
    @SerializedName("deviceType")
    public String deviceType;
}
