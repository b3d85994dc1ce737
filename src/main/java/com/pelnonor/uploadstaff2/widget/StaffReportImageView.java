/*
 * An ImageView that records touch drags as one smoothed red path and paints it over the image.
 * Each down event starts a new subpath at the touch point, and each move adds a quadratic segment.
 * Every event triggers a redraw. Nothing here resets the path, so strokes accumulate.
 */
package com.pelnonor.uploadstaff2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class StaffReportImageView extends ImageView
{

    private Paint paint;
    private Path path;
    /**
     * The previous touch point, used as the control point for the next curve segment.
     */
    private float lastX;
    private float lastY;

    public StaffReportImageView(Context context)
    {
        this(context, null);
    }

    public StaffReportImageView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StaffReportImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // moveTo starts a new subpath, so separate strokes are not joined by a line.
                path.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                float currX = event.getX();
                float currY = event.getY();
                // 记录老点位置，用于连成曲线成笔
                path.quadTo(lastX, lastY, (currX + lastX) / 2, (currY + lastY) / 2);
                lastX = currX;
                lastY = currY;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // A redraw is requested for every action, including UP.
        invalidate();
        // Returning true consumes every event, which keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The path is drawn after super, so the strokes sit on top of the image.
        canvas.drawPath(path, paint);
    }

    private void initPaint()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 5 pixels wide, and the STROKE style draws only the outline.
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        path = new Path();
    }
}
