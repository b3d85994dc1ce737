/*
 * Singleton outbox for doodle events. The start, label, move and end methods only queue models. A
 * runnable on the main looper flushes the queue every 30 ms as one REMOTE_LIST broadcast of
 * StrokeMessages. Sync and control messages skip the queue and go out at once. startSendTask must
 * run before endSendTask, because both use the handler it creates.
 */
package com.pelnonor.core.component.staff.doodle.doodleview;

import android.content.Context;
import android.os.Handler;

import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.staff.message.ImageMessage;
import com.pelnonor.core.component.staff.message.StrokeMessage;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.doodle.model.StaffModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoodleSender {

    private final int sendInterval = 30;
    private List<DoodleModel> pendingModels = new ArrayList<>(1000);
    private Handler handler;
    /**
     * The task removes its own callbacks before reposting, so at most one pending copy sits on
     * this handler and the 30 ms cycle does not multiply.
     */
    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(sendTask);
            if (pendingModels.size() > 0) {
                flushPending();
            }
            handler.postDelayed(sendTask, sendInterval);
        }
    };
    private int currentImageId;


    private DoodleSender() {
    }

    public static DoodleSender getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Uses the context's main looper, so each flush runs on the main thread.
     */
    public void startSendTask(Context context) {
        handler = new Handler(context.getMainLooper());
        handler.postDelayed(sendTask, sendInterval);
    }

    public void endSendTask() {
        handler.removeCallbacks(sendTask);
    }

    public void sendStartDoodle(DoodleModel doodleModel) {
        pendingModels.add(doodleModel);
    }

    public void sendLabel(DoodleModel labelModel) {
        pendingModels.add(labelModel);
    }

    public void sendMoveDoodle(DoodleModel doodleModel) {
        pendingModels.add(doodleModel);
    }

    public void sendEndDoodle(DoodleModel doodleModel) {
        pendingModels.add(doodleModel);
    }

    /**
     * Sends each staff member's doodle list at once as its own batch with autoCheck true, after
     * copying it into an ArrayList. Null or empty input and members without doodles are skipped.
     */
    public void sendSyncDoodle(CopyOnWriteArrayList<StaffModel> staffModels, String packageId) {
        if (staffModels == null || staffModels.isEmpty()) {
            return;
        }
        for (StaffModel staffModel : staffModels) {
            CopyOnWriteArrayList<DoodleModel> doodleModels = staffModel.getDoodleModels();
            if (doodleModels == null || doodleModels.isEmpty()) {
                continue;
            }
            List<DoodleModel> models = new ArrayList<>();
            models.addAll(doodleModels);
            sendBatch(models, true);
        }

    }

    public void sendRevokeDoodle() {
        sendControl(3003);
    }

    public void sendClearAllPenDoodle() {
        sendControl(3004);
    }

    public void setCurrentImageId(int imageId) {
        this.currentImageId = imageId;
    }

    public int getCurrentPicId() {
        return currentImageId;
    }

    /**
     * Builds an ImageMessage for the current image id, which is 0 until setCurrentImageId is
     * called, and broadcasts it asynchronously under the component_message key.
     */
    private void sendControl(int type) {
        ImageMessage message = ImageMessage.build(type, currentImageId, false);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", message);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params);
    }

    private void sendBatch(List<DoodleModel> models, boolean autoCheck) {
        if (models == null || models.isEmpty()) {
            return;
        }

        List<StrokeMessage> strokeMessages = StrokeMessage.build(models, autoCheck);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message_list", strokeMessages);
        ComponentMessenger.broadcast(CMessage.MessageType.REMOTE_LIST, params);
    }

    /**
     * Batches the queued models with autoCheck false, then empties the queue for the next 30 ms
     * window.
     */
    private void flushPending() {
        sendBatch(pendingModels, false);
        pendingModels.clear();
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization creates it only once.
     */
    private static class SingletonHolder {
        static final DoodleSender instance = new DoodleSender();
    }

}
