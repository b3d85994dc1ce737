/*
 * Lets a user draw by touch on a picture and replays recorded strokes for that picture. Each touch
 * point is appended to the channel's path for on-screen drawing. It is also stored in the shared
 * transactions list, with coordinates divided by the zoom factors, and passed to the optional
 * listener. Replay, undo and setTransactions rebuild the channel path from the list, multiply
 * stored points back by the zoom, and use only entries whose image id equals picId. A list must be
 * set with setTransactions before touches arrive, because each stroke step adds to it.
 */
package com.pelnonor.pandalibrary.classroom.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 画板绘制类
 */
public class DoodleView extends View {

    /**
     * Scale between view pixels and stored coordinates: stored = touch / zoom and drawn = stored ×
     * zoom. With a zoom of 2, a touch at x 100 is stored as 50 and redrawn at 100.
     */
    private float widthZoom = 1f;
    private float heightZoom = 1f;

    /**
     * 存放涂写动作的集合，坐标已按缩放比例换算
     */
    private CopyOnWriteArrayList<Transaction> transactions;


    /**
     * 上一次操作的位置
     */
    private float lastX = 0f;
    private float lastY = 0f;

    /**
     * 画笔类
     */
    private DoodleChannel channel;

    /**
     * 图片的id，用来识别此View上绘制的是哪个图片的涂写
     */
    private int picId;

    /**
     * Copied into every transaction this view records; replay does not read it.
     */
    private String uid;

    private boolean viewEnabled = true;

    private MotionEventListener motionEventListener;

    public interface MotionEventListener {
        void onStart(float x, float y, int color);

        void onMove(float x, float y, int color);

        void onEnd(float x, float y, int color);

    }

    public DoodleView(Context context) {
        super(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void drawChannel(Canvas canvas, DoodleChannel doodleChannel) {
        if (doodleChannel != null && doodleChannel.canDraw()) {
            doodleChannel.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while disabled still consumes the gesture, yet nothing is drawn or
        // recorded.
        if (!viewEnabled) return true;

        int action = event.getAction();
        // A cancelled gesture keeps its stroke as drawn, and no end transaction is recorded for
        // it.
        if (action == MotionEvent.ACTION_CANCEL) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down returns without invalidating, since a move-to alone paints nothing.
                startStroke(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endStroke(x, y);
                break;

            default:
                return false;
        }

        if (channel != null) {
            invalidate(channel.getDirtyRect());
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the channel's single path is painted, so a replay must have rebuilt that path
        // beforehand.
        if (channel != null) {
            channel.onDraw(canvas);
        }
    }

    public void setWidthZoom(float widthZoom) {
        this.widthZoom = widthZoom;
    }

    public void setHeightZoom(float heightZoom) {
        this.heightZoom = heightZoom;
    }

    /**
     * 设置图片的id
     */
    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * 撤销上一笔涂写
     */
    public void undo() {
        // Walks back from the end, removing each entry until it has removed one with step 1, the
        // start of the latest stroke. For steps [1,2,3,1,2,3], the last three go and [1,2,3]
        // remains. Entries are removed whatever their image id, and if no start is found the list
        // ends up empty.
        for (int i = transactions.size() - 1; i >= 0; i--) {
            if (transactions.get(i).getStep() != 1) {
                transactions.remove(i);
            } else {
                if (transactions.get(i).getStep() == 1) {
                    transactions.remove(i);
                    break;
                }
            }
        }
        // Reset first, so replaying the remaining entries builds a fresh path instead of adding to
        // the one that still holds the undone stroke.
        if(channel != null) {
            channel.reset();
        }
        drawTransactions(transactions);
        invalidate();
    }

    /**
     * 清除屏幕上的涂写
     */
    public void clear() {
        // Clears the list object itself, so every holder of the same list sees it emptied.
        if (null != transactions && !transactions.isEmpty()) {
            transactions.clear();
        }
        if (channel != null) {
            channel.reset();
        }
        invalidate();
    }

    /**
     * 设置TouchEvent的回调方法
     */
    public void setMotionEventListener(MotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    public void setDoodleChannel(DoodleChannel doodleChannel) {
        this.channel = doodleChannel;
        invalidate();
    }

    /**
     * 设置数据并绘制
     */
    public void setTransactions(CopyOnWriteArrayList<Transaction> transactions) {
        // Kept by reference, so strokes drawn later are appended to the caller's list.
        this.transactions = transactions;
        if(channel != null) {
            channel.reset();
        }
        if (null != this.transactions && !this.transactions.isEmpty()) {
            replay(this.transactions);
        }
    }

    /**
     * 回放数据
     */
    public void replay(CopyOnWriteArrayList<Transaction> transactions) {
        if (null == transactions || transactions.isEmpty()) {
            return;
        }

        drawTransactions(transactions);
        invalidate();
    }

    /**
     * 重绘
     */
    public void redraw(){
        invalidate();
    }

    /**
     * 改变可否涂写状态
     */
    public void setEnableView(boolean enableView) {
        this.viewEnabled = enableView;
    }

    /**
     * 手指按下时
     */
    private void startStroke(float x, float y) {
        if (null != channel) {
            channel.start(x, y);
        }
        setLastPoint(x, y);
        int color = Color.RED;
        // Step 1 marks a stroke start; dividing by the zoom keeps the stored point independent of
        // this view's size.
        transactions.add(new Transaction((byte) 1, x / widthZoom, y / heightZoom, picId, color, uid));
        if (this.motionEventListener != null) {
            motionEventListener.onStart(x / widthZoom, y / heightZoom, color);
        }

    }

    /**
     * 手指移动时
     */
    private void moveStroke(float x, float y) {
        // Moves within 0.1 px on both axes are dropped, so no near-duplicate point is recorded or
        // sent.
        if (!hasMoved(x, y)) {
            return;
        }
        if (null != channel) {
            // The dirty box must come from the previous point before lastX and lastY are
            // overwritten below.
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.move(x, y);
        }

        setLastPoint(x, y);
        int color = Color.RED;
        transactions.add(new Transaction((byte) 2, x / widthZoom, y / heightZoom, picId, color, uid));
        if (this.motionEventListener != null) {
            motionEventListener.onMove(x / widthZoom, y / heightZoom, color);
        }
    }

    /**
     * 手指抬起时
     */
    private void endStroke(float x, float y) {
        if (null != channel) {
            // The end point is added with move, which appends a line just as end does; the stored
            // step is 3.
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.move(x, y);
        }

        setLastPoint(x, y);
        int color = Color.RED;
        transactions.add(new Transaction((byte) 3, x / widthZoom, y / heightZoom, picId, color, uid));
        if (this.motionEventListener != null) {
            motionEventListener.onEnd(x / widthZoom, y / heightZoom, color);
        }
    }

    /**
     * 判断是否移动
     */
    private boolean hasMoved(float x, float y) {
        // From (10, 10), a touch at (10.05, 10.1) counts as not moved, while (10.2, 10) counts as
        // moved.
        return !(Math.abs(x - lastX) <= 0.1f && Math.abs(y - lastY) <= 0.1f);
    }

    /**
     * 按动作更新 channel path
     * 这是画板重新绘制的方法，性能要求高，里面不要去调用invalidate()方法
     */
    private void drawTransactions(CopyOnWriteArrayList<Transaction> transactions) {
        for (int i = 0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            // Entries for other pictures are skipped, so one list can hold strokes for several
            // pictures; steps other than 1, 2 and 3 are ignored.
            if (transaction.getImageId() == picId) {
                switch (transaction.getStep()) {
                    case 1:
                        if (null != channel) {
                            channel.start(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                        }
                        break;
                    case 2:
                        if (null != channel) {
                            channel.move(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                        }
                        break;
                    case 3:
                        if (null != channel) {
                            channel.end(transaction.getX() * widthZoom, transaction.getY() * heightZoom);
                        }
                        break;
                }
            }
        }
    }


    /**
     * 记录上次坐标
     */
    private void setLastPoint(float x, float y) {
        lastX = x;
        lastY = y;
    }
}
