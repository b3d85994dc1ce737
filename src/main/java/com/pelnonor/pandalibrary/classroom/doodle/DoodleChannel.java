/*
 * Holds one drawable stroke path for a picture id, along with the bounding box of its most recent
 * segment. Callers build the path with start, move and end, and paint it with onDraw. After each
 * segment they call resetDirtyRect, so that getDirtyRect can report the area to redraw.
 */
package com.pelnonor.pandalibrary.classroom.doodle;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.classroom.doodle.action.SerialPaint;
import com.pelnonor.pandalibrary.classroom.doodle.action.SerialPath;

import java.io.Serializable;

/**
 * 画笔类，存储画笔的信息和path
 */
public class DoodleChannel implements Serializable {

    /**
     * 画笔的宽
     */
    private final static float STROKE_WIDTH = DensityUtil.dp2px(LibBaseApplication.getContext(),2f);

    /**
     * 画笔的一半宽度
     */
    private final static float HALF_STROKE_WIDTH = STROKE_WIDTH / 2f;

    /**
     * 最新一段轨迹所在区域的边界
     */
    private float left = 0f;
    private float right = 0f;
    private float top = 0f;
    private float bottom = 0f;

    private int mPicId;

    private SerialPaint paint = new SerialPaint();
    private SerialPath path = new SerialPath();

    public DoodleChannel(int picId) {
        this.mPicId = picId;
    }

    public int getPicId() {
        return mPicId;
    }

    /**
     * 返回需要重绘的区域，四周各留出半个画笔宽度
     * @return 最新一段轨迹的重绘区域
     */
    public Rect getDirtyRect() {

        // The casts truncate. With a half width of 3 px and a segment from x 10 to x 20, the rect
        // spans x 7 to 23, so the stroke's edges are not clipped.
        return new Rect((int) (left - HALF_STROKE_WIDTH),
                (int) (top - HALF_STROKE_WIDTH),
                (int) (right + HALF_STROKE_WIDTH),
                (int) (bottom + HALF_STROKE_WIDTH));
    }

    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public boolean canDraw() {
        return !path.isEmpty();
    }

    public void start(float x, float y) {
        path.moveTo(x, y);
    }

    public void move(float x, float y) {
        path.lineTo(x, y);
    }

    public void end(float x, float y) {
        path.lineTo(x, y);
    }

    public void reset() {
        // Replaces the path with an empty one, so canDraw turns false. The paint and the stored
        // bounds are left as they were.
        path = new SerialPath();
    }

    public void resetDirtyRect(float lastX, float lastY, float x, float y) {
        //刷新整个view，太耗费性能，只需要刷新部分就行，lastX lastY是前一个点，x y是当前点, 1/2线的宽度是padding
        left = Math.min(lastX, x);
        right = Math.max(lastX, x);
        top = Math.min(lastY, y);
        bottom = Math.max(lastY, y);
    }
}
