package com.pelnonor.core.component.staff.doodle.model;

import java.io.Serializable;

/**
 * One step of a doodle on a page: a pen or eraser point (3000-3002, 3012-3014), an undo (3003), a
 * clear (3004) or a label add/move/delete (3010, 3015, 3011). x and y are fractions (0..1) of the
 * page image.
 */
public class DoodleModel implements Serializable {
    private int step;
    private float x;
    private float y;
    private int imageId;
    private int color;
    private String uid;
    private int labelIndex;
    private long labelId;

    public DoodleModel(int step, float x, float y, int imageId, int color) {
        this.step = step;
        this.x = x;
        this.y = y;
        this.imageId = imageId;
        this.color = color;
    }

    public DoodleModel(int step, float x, float y, int imageId, int color, String uid) {
        this(step, x, y, imageId, color);
        this.uid = uid;
    }

    public DoodleModel(int step, float x, float y, int imageId, int color, String uid,
                       int labelIndex, long labelId) {
        this(step, x, y, imageId, color, uid);
        this.labelIndex = labelIndex;
        this.labelId = labelId;
    }

    /**
     * A step that names only a page and a label, such as a label delete.
     */
    public DoodleModel(int step, int imageId, long labelId) {
        this.step = step;
        this.imageId = imageId;
        this.labelId = labelId;
    }

    public int getStep() {
        return step;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getImageId() {
        return imageId;
    }

    public int getColor() {
        return color;
    }

    public String getUid() {
        return uid;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    @Override
    public String toString() {
        return "DoodleModel{step=" + step + ", x=" + x + ", y=" + y + ", imageId=" + imageId
                + ", uid=" + uid + ", labelIndex=" + labelIndex + ", labelId=" + labelId + "}";
    }
}
