/*
 * Builds the JSON strings sent over a data channel, using Gson. Messages are wrapped in a
 * MessageEnvelope whose uid comes from a static field set through setUid. Its msgId, storageType
 * and isSync are copied from the first or only message, with isSync written as 1 or 0. Sync
 * requests are either a SyncRequest with an offset and gzip encoding, or a fixed NIM message
 * packed like any other.
 */
package com.pelnonor.core.component.datachannel.codec;

import com.google.gson.Gson;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.datachannel.request.SyncRequest;

import java.util.Arrays;
import java.util.List;

public class MessagePacker {

  /**
   * Static and shared by every packing call; setUid changes the uid of all envelopes packed
   * afterwards.
   */
  private static String uid = "";

  public static String packSyncReq(int offset) {
    SyncRequest syncRequest = new SyncRequest();
    syncRequest.offset = offset;
    syncRequest.encoding = "gzip";

    return new Gson().toJson(syncRequest);
  }

  public static String packNimSyncReq() {
    MessageBase message = MessageBase.build(3008, 2, true);
    return packMessage(message);
  }

  public static String packListMessage(List<MessageBase> messageList) {
    if (messageList == null) {
      return null;
    }
    MessageEnvelope<MessageBase> envelope = new MessageEnvelope<>();

    envelope.uid = uid;
    // The list must be non-empty, since get(0) throws on an empty list; the first message's header
    // fields stand for the whole batch.
    envelope.msgId = messageList.get(0).msgId;
    envelope.storageType = messageList.get(0).description.storageType;
    envelope.isSync = messageList.get(0).description.isSync ? 1 : 0;
    envelope.data = messageList;

    return new Gson().toJson(envelope);
  }

  public static String packMessage(MessageBase message) {
    if (message == null) {
      return null;
    }
    MessageEnvelope<MessageBase> envelope = new MessageEnvelope<>();

    envelope.uid = uid;
    envelope.msgId = message.msgId;
    envelope.storageType = message.description.storageType;
    envelope.isSync = message.description.isSync ? 1 : 0;

    // Arrays.asList gives a fixed-size one-element list, so the envelope's data always holds
    // exactly this message.
    List<MessageBase> messageList = Arrays.asList(message);
    envelope.data = messageList;

    return new Gson().toJson(envelope);

  }

  public static void setUid(String uid) {
    MessagePacker.uid = uid;
  }


}
