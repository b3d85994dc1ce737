package com.pelnonor.core.component.datachannel.codec;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.datachannel.auth.ChannelEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads incoming envelopes ({"0": isSync, "1": msgId, "2": uid, "3": [payload], "s": storage})
 * and hands each to the listener under the message type of its msgId. A request and its ack
 * (msgId + 1000) go to the same type, whose handler tells them apart.
 */
public class MessageParser {
  private static final String TAG = "MessageParser";

  /**
   * Message type for an envelope's msgId, or null when no component handles it.
   */
  public static CMessage.MessageType typeOf(int msgId) {
    switch (msgId) {
      case 1000:
      case 2000:
        return CMessage.MessageType.LIKE;
      case 1001:
      case 2001:
        return CMessage.MessageType.RING;
      case 1002:
      case 2002:
        return CMessage.MessageType.SWITCH_VIDEO_MODE;
      case 1003:
      case 2003:
        return CMessage.MessageType.STAFF_PAGE_CHANGED;
      case 1004:
      case 2004:
        return CMessage.MessageType.CAMERA_STATE;
      case 1005:
      case 2005:
        return CMessage.MessageType.SYNC_STAFF_IMAGES;
      case 3000:
      case 3001:
      case 3002:
      case 3003:
      case 3004:
      case 3010:
      case 3011:
      case 3012:
      case 3013:
      case 3014:
      case 3015:
        return CMessage.MessageType.SYNC_STAFF_DOODLE;
      case 3005:
        return CMessage.MessageType.SYNC_MIC_STATE;
      case 3007:
        return CMessage.MessageType.PEER_USER_SYNC_COMPLETE;
      case 3008:
        return CMessage.MessageType.REMOTE_USER_SYNC_REQ;
      case 3009:
        return CMessage.MessageType.REMOTE_USER_SYNC_REQ_COMPLETED;
      default:
        return null;
    }
  }

  /**
   * One live envelope. roomId names the room or session it came through and fromAccount the
   * sender's account where the transport gives one (null for socket.io); both only reach the log.
   */
  public static void parse(JSONObject json, String roomId, ChannelEventListener listener,
      String fromAccount) {
    if (json == null || listener == null) {
      return;
    }
    int msgId = json.optInt("1", -1);
    CMessage.MessageType type = typeOf(msgId);
    if (type == null) {
      Logger.t(TAG).d("parse: no handler for [%d] room[%s] from[%s]", msgId, roomId, fromAccount);
      return;
    }
    listener.onMessage(type, msgId, json.toString());
  }

  /**
   * Answer to a sync request: {"data": Base64(gzip(JSON array of stored envelopes)), "offset":
   * where the next request starts, "end": true when nothing is left}. The stored envelopes are
   * replayed in order, marked as sync so that nobody acks them; then the listener is told to ask
   * for more, or that the sync is complete.
   */
  public static void parseSyncResp(JSONObject json, String roomId, ChannelEventListener listener) {
    if (json == null || listener == null) {
      return;
    }
    String data = json.optString("data", "");
    if (!TextUtils.isEmpty(data)) {
      try {
        JSONArray envelopes = new JSONArray(PayloadDecoder.decode(data));
        for (int i = 0; i < envelopes.length(); i++) {
          JSONObject envelope = envelopes.getJSONObject(i);
          envelope.put("0", 1);
          parse(envelope, roomId, listener, null);
        }
      } catch (JSONException ex) {
        Logger.t(TAG).e("parseSyncResp: bad data in room[%s]: %s", roomId, ex.getMessage());
      }
    }
    if (json.optBoolean("end", true)) {
      listener.onSyncComplete();
    } else {
      listener.onSyncMore(json.optInt("offset", 0));
    }
  }
}
