/*
 * Reacts to RING messages by showing a ring dialog and playing a sound, and can broadcast a ring
 * request to REMOTE handlers. handleMessage parses the "message_data" string into a
 * MessageEnvelope; msgId 1001 is acknowledged with 2001 through AckSender.sendAckToRemote, any
 * other msgId through AckSender.sendResultForLocalWaiting. Both branches post the ringing to the
 * UI thread and then reply success to the call. Ready is set true in onInit and onReset, so wait
 * requests are answered at once.
 */
package com.pelnonor.core.component.ring;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.ring.view.RingDialogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingComponent extends BaseComponent {
    private RingDialogHelper ringDialog;
    private Activity activity;

    /**
     * onInit has already run inside super(), before activity and ringDialog are set; it only sets
     * ready.
     */
    public RingComponent(Activity activity) {
        this.activity = activity;
        ringDialog = new RingDialogHelper(activity);
    }

    @Override
    protected void onInit() {
        setReady(true);
    }

    @Override
    protected List<Integer> getMessageTypes() {
        return Arrays.asList(CMessage.MessageType.RING.value());
    }

    @Override
    protected void handleMessage(CMessage message) {
        Logger.t(getName()).d(message.getParams());
        MessageEnvelope envelope = (MessageEnvelope) MessageEnvelope.parse((String) message.getParamItem("message_data"), MessageBase.getType());
        MessageBase messageData = MessageBase.get(envelope);
        //响铃请求，需回复ack
        if (messageData.msgId == 1001) {
            AckSender.sendAckToRemote(2001, messageData.seq);
            // The dialog and its animation must run on the UI thread, so the ringing is posted
            // there.
            activity.runOnUiThread(this::doRingAfterAck);
        } else {
            AckSender.sendResultForLocalWaiting(messageData.seq);
            activity.runOnUiThread(this::doRingForLocal);
        }
        // Sent right after posting, so the caller gets success before the ringing has actually
        // started.
        ComponentMessenger.sendResult(message.getMessageId(), true, "success");
    }

    private void doRingAfterAck() {
        ringDialog.doRing();
    }

    private void doRingForLocal() {
        ringDialog.doRing();
    }

    @Override
    protected void onReset() {
        setReady(true);
    }

    @Override
    protected void onDestroy() {
        ringDialog.release();
    }

    @Override
    public String getName() {
        return "RingComponent";
    }

    public static void sendRingToRemote() {
        Logger.d("sendRingToRemote:");
        // Uses the default broadcastAsync, so the result is only logged; with no REMOTE handlers
        // it logs the no-handlers result.
        MessageBase building = MessageBase.build(1001, 2, false);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", building);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params);
    }
}
