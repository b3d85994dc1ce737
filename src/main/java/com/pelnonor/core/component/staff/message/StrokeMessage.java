/*
 * Turns a list of doodle steps into stroke messages: runs of consecutive 3001 and 3013 steps
 * collapse into one message whose point list grows, while every other step becomes a message with
 * a single point. Each message takes its msgId from the step that opened it and its own
 * AckSender.seq value; only the first message gets the storage type and sync flag.
 */
package com.pelnonor.core.component.staff.message;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;

import java.util.ArrayList;
import java.util.List;

public class StrokeMessage extends MessageBase {

    public static @NonNull
    List<StrokeMessage> build(@NonNull List<DoodleModel> models, boolean allowSync) {
        List<StrokeMessage> list = new ArrayList<>();
        List<StrokePoint> pointList = null;
        int previous = 0;
        for (DoodleModel model : models) {
            // 连续的3001/3013步骤合并到同一条笔画中
            if (model.getStep() == 3001 || model.getStep() == 3013) {
                // Example: steps 3000, 3001, 3001, 3013, 3002 give three messages: 3000 with one
                // point, 3001 with three points, and 3002 with one point.
                if (previous == 0) {
                    StrokeMessage m = createStroke(list, model);
                    pointList = m.points;
                    previous = 1;
                    continue;
                }
                // pointList is non-null here, because previous is 1 only after createStroke has
                // set it.
                addPoint(pointList, model);
            } else {
                createStroke(list, model);
                previous = 0;
            }
        }
        // An empty models list leaves list empty, so get(0) throws IndexOutOfBoundsException.
        StrokeMessage strokeMessage = list.get(0);
        strokeMessage.description.storageType = 0;
        strokeMessage.description.isSync = allowSync;
        return list;
    }

    private static @NonNull
    StrokeMessage createStroke(List<StrokeMessage> list, DoodleModel model) {
        StrokeMessage sm = new StrokeMessage();
        sm.msgId = model.getStep();
        sm.seq = AckSender.seq.incrementAndGet();
        sm.points = new ArrayList<>();
        addPoint(sm.points, model);
        list.add(sm);
        return sm;
    }

    /**
     * Copies the position, image id and label fields of one model into a new point and appends it.
     */
    private static void addPoint(@NonNull List<StrokePoint> strokePointList, DoodleModel model) {
        StrokePoint point = new StrokePoint();
        point.x = model.getX();
        point.y = model.getY();
        point.imageId = model.getImageId();
        point.labelIndex = model.getLabelIndex();
        point.labelId = model.getLabelId();
        strokePointList.add(point);
    }

    @SerializedName("5")
    public List<StrokePoint> points;

    public static class StrokePoint {
        @SerializedName("6")
        public float x;

        @SerializedName("7")
        public float y;

        @SerializedName("8")
        public int imageId;

        @SerializedName("17")
        public int labelIndex;

        @SerializedName(value = "18")
        public long labelId;
    }

}
