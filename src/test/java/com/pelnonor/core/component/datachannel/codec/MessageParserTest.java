/*
 * Packs messages with MessagePacker, parses the JSON back with MessageParser and records what
 * reaches a ChannelEventListener, so each test asserts on the types, ids and payloads handed on
 * and on how a sync answer ends. setUp builds a fresh Recorder and sets the packer's uid before
 * every test, so each test reads its own lists from index 0. Sync answers are built by hand as a
 * JSON object whose data field holds gzip-compressed, Base64-encoded JSON array text, which
 * parseSyncResp unpacks and replays.
 */
package com.pelnonor.core.component.datachannel.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.datachannel.auth.ChannelEventListener;
import com.pelnonor.core.component.like.message.LikeMessage;
import com.pelnonor.core.component.staff.message.PageMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The data channel's wire format: what MessagePacker sends comes back through MessageParser to
 * the component that handles it, and a server sync answer is replayed as sync before the sync
 * ends or asks for more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class MessageParserTest {

    /** What the channel hands on, in order. */
    static class Recorder extends ChannelEventListener {
        /**
         * onMessage appends to types, ids and data together, so index i in all three describes the
         * same delivered message.
         */
        final List<CMessage.MessageType> types = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>();
        final List<String> data = new ArrayList<>();
        /**
         * ends gets one entry per sync answer: "more:" plus the offset when more is to come, or
         * "complete" when the sync is done.
         */
        final List<String> ends = new ArrayList<>();

        @Override
        public void onMessage(CMessage.MessageType type, int msgId, String messageData) {
            types.add(type);
            ids.add(msgId);
            data.add(messageData);
        }

        @Override
        public void onSyncMore(int offset) {
            ends.add("more:" + offset);
        }

        @Override
        public void onSyncComplete() {
            ends.add("complete");
        }
    }

    private Recorder recorder;

    @Before
    public void setUp() {
        recorder = new Recorder();
        // The uid set here is carried in each packed envelope, and sentMessageComesBackEqual reads
        // it back from the received one.
        MessagePacker.setUid("teacher-7");
    }

    @Test
    public void sentMessageComesBackEqual() throws Exception {
        // The LikeMessage is stored as the component_message param of a CMessage, so the object
        // compared below is the same one that gets packed.
        CMessage message = ComponentMessenger.obtainMessage("DataChannelComponent");
        message.setService(CMessage.MessageType.REMOTE.value());
        message.addParam("component_message", LikeMessage.build(3));
        LikeMessage sent = (LikeMessage) message.getParamItem("component_message");

        String wire = MessagePacker.packMessage((MessageBase) message.getParamItem("component_message"));
        MessageParser.parse(new JSONObject(wire), "room-1", recorder, null);

        // A LikeMessage arrives as type LIKE with id 1000; the payload string is the whole
        // envelope, which is parsed again to compare its fields with the sent ones.
        assertEquals(CMessage.MessageType.LIKE, recorder.types.get(0));
        assertEquals(1000, (int) recorder.ids.get(0));
        MessageEnvelope<LikeMessage> envelope = MessageEnvelope.parse(recorder.data.get(0), LikeMessage.getType());
        LikeMessage received = MessageBase.get(envelope);
        assertEquals(sent.msgId, received.msgId);
        assertEquals(sent.seq, received.seq);
        assertEquals(sent.likeId, received.likeId);
        assertEquals("teacher-7", envelope.uid);
        // A plainly packed message carries STORAGE_TYPE_IGNORE and is not flagged as sync, unlike
        // the messages replayed from a sync answer.
        assertEquals(MessageEnvelope.STORAGE_TYPE_IGNORE, envelope.storageType);
        assertFalse(envelope.isSync());
    }

    @Test
    public void acksGoToTheirRequestsHandlerAndUnknownIdsNowhere() throws Exception {
        // Each pair holds two ids that must reach the same handler type, for example 1000 and
        // 2000; each pair adds two entries, which are compared as the last two recorded types.
        for (int[] pair : new int[][]{{1000, 2000}, {1001, 2001}, {1002, 2002}, {1003, 2003}, {1004, 2004}, {1005, 2005}}) {
            MessageParser.parse(new JSONObject(MessagePacker.packMessage(MessageBase.build(pair[0], 2, false))), "r", recorder, null);
            MessageParser.parse(new JSONObject(MessagePacker.packMessage(MessageBase.build(pair[1], 2, false))), "r", recorder, null);
            int n = recorder.types.size();
            assertEquals(recorder.types.get(n - 2), recorder.types.get(n - 1));
        }
        // Id 3006 is parsed like the others but must not reach onMessage, so the count stays at
        // 12: two for each of the six pairs.
        MessageParser.parse(new JSONObject(MessagePacker.packMessage(MessageBase.build(3006, 2, false))), "r", recorder, null);
        assertEquals(12, recorder.types.size());
    }

    @Test
    public void syncAnswerIsReplayedAsSyncThenEndsOrAsksForMore() throws Exception {
        // The order of the stored array must survive the replay, as the checks at indexes 0 and 1
        // show.
        JSONArray stored = new JSONArray();
        stored.put(new JSONObject(MessagePacker.packMessage(PageMessage.build(2, false))));
        stored.put(new JSONObject(MessagePacker.packMessage(MessageBase.build(3004, 0, false))));

        JSONObject answer = new JSONObject();
        // Offset 2 with end false must lead to onSyncMore(2), recorded as more:2.
        answer.put("data", gzipBase64(stored.toString()));
        answer.put("offset", 2);
        answer.put("end", false);
        MessageParser.parseSyncResp(answer, "room-1", recorder);

        assertEquals(CMessage.MessageType.STAFF_PAGE_CHANGED, recorder.types.get(0));
        // Id 3004, packed as a plain MessageBase, is handed on as SYNC_STAFF_DOODLE.
        assertEquals(CMessage.MessageType.SYNC_STAFF_DOODLE, recorder.types.get(1));
        // Every replayed payload must be an envelope flagged as sync.
        for (String json : recorder.data) {
            assertTrue(((MessageEnvelope<?>) MessageEnvelope.parse(json, MessageBase.getType())).isSync());
        }
        // Parsing again with PageMessage's type recovers page number 2, the value given to
        // PageMessage.build.
        PageMessage page = (PageMessage) MessageBase.get(MessageEnvelope.parse(recorder.data.get(0), PageMessage.getType()));
        assertEquals(2, page.pageNo);
        assertEquals("more:2", recorder.ends.get(0));

        JSONObject last = new JSONObject();
        // An empty array with end true replays nothing, so the type count stays at 2, and complete
        // becomes the second entry in ends.
        last.put("data", gzipBase64("[]"));
        last.put("offset", 2);
        last.put("end", true);
        MessageParser.parseSyncResp(last, "room-1", recorder);
        assertEquals(2, recorder.types.size());
        assertEquals("complete", recorder.ends.get(1));
    }

    /**
     * Closing the GZIPOutputStream in try-with-resources writes the gzip trailer before the bytes
     * are taken; NO_WRAP keeps the Base64 text free of line breaks.
     */
    private static String gzipBase64(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
