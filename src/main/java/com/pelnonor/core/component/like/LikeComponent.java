/*
 * Shows a like animation on the activity when a LIKE message arrives, and sends like messages to
 * the remote side. sendLikeToRemote records the id in the static pendingLikeId and broadcasts a
 * LikeMessage. handleMessage decodes incoming envelopes and acknowledges them. On the UI thread it
 * then either shows the received like or replays pendingLikeId, and finally reports success for
 * the message.
 */
package com.pelnonor.core.component.like;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.MessageCallback;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.like.dialog.LikeDialog;
import com.pelnonor.core.component.like.message.LikeMessage;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LikeComponent extends BaseComponent {

    private Activity activity;
    private LikeDialog likeDialog;
    /**
     * Static, so all instances share it; it holds the last id passed to sendLikeToRemote and is
     * shown when the non-1000 branch of handleMessage runs.
     */
    private static int pendingLikeId;

    public LikeComponent(Activity activity) {
        this.activity = activity;
        this.likeDialog = new LikeDialog(activity);
    }

    @Override
    protected void onInit() {
        setReady(true);
    }

    @Override
    protected void handleMessage(CMessage message) {
        Logger.t("LikeComponent").d(message.getParams());

        Type messageType = LikeMessage.getType();
        LikeMessage likeMessage = (LikeMessage) LikeMessage.get(
                (MessageEnvelope) MessageEnvelope.parse((String) message.getParamItem("message_data"), messageType));
        // 1000 is the msgId that LikeMessage.build sets, so this branch handles a like sent by the
        // other side; any other msgId is answered as a reply to a pending local send.
        if (likeMessage.msgId == 1000) {
            AckSender.sendAckToRemote(2000, likeMessage.seq);
            // The acknowledgement is sent before this check, so the sender still gets it even when
            // the finishing activity shows nothing.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> showLike(likeMessage));
            }
        } else {
            AckSender.sendResultForLocalWaiting(likeMessage.seq);
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> clearReady());
            }
        }
        // Reported for every message, whichever branch ran.
        ComponentMessenger.sendResult(message.getMessageId(), true, "success");
    }

    private void clearReady() {
        likeDialog.show(pendingLikeId);
    }

    private void showLike(LikeMessage likeMessage) {
        likeDialog.show(likeMessage.likeId);
    }

    public static void sendLikeToRemote(MessageCallback callback, int likeId) {
        Logger.t("LikeComponent").d("sendLikeToRemote:%d", likeId);
        pendingLikeId = likeId;
        LikeMessage likeMessage = LikeMessage.build(likeId);
        Map<String, Object> messages = new HashMap<>();
        messages.put("component_message", likeMessage);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, messages, callback);
    }

    @Override
    protected void onReset() {
        setReady(true);
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public String getName() {
        return "LikeComponent";
    }

    @Override
    protected List<Integer> getMessageTypes() {
        return Arrays.asList(CMessage.MessageType.LIKE.value());
    }

    public static int getRandomLikeId() {
        // nextInt(5) gives 0..4, so ids range from 1 to 5; without GIFs LikeDialog maps 5 to icon
        // index 0 by modulo.
        return new Random().nextInt(5) + 1;
    }
}
