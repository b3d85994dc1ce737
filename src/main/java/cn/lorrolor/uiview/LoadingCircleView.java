/*
 * Draws a circular progress indicator: a full ring, an arc growing clockwise from the top, and a
 * percentage label in the middle. refreshDrawable takes a percent, stores it as degrees in arc_y
 * and asks for a redraw. onMeasure passes the spec sizes to setParams, which scales the ring
 * bounds, stroke widths and text size to the view, so onDraw needs a measure pass to have run
 * first.
 */
package cn.lorrolor.uiview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形文件加载进度控件
 *
 */

public class LoadingCircleView extends View {
    private Paint mPaint_Q, mPaint_q, mPaint_t;
    /**
     * Sweep of the progress arc in degrees: percent times 3.6, so 100 gives a full 360.
     */
    private float arc_y;
    private RectF mRectf, mRectf_w;
    private Rect targetRect;
    private int mCircleXY;
    private int score;
    /**
     * Last spec sizes saved by setParams; onMeasure uses them for AT_MOST dimensions, so the first
     * such pass measures 0.
     */
    private int height;
    private int width;

    public LoadingCircleView(Context context) {
        super(context);
        arc_y = 0;
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arc_y = 0;
        init();
    }

    /**
     * @param context 接收Android context环境数据
     * @param attrs   接收Android attrs参数
     * @param defStyle 接收Android defStyle参数
     */
    public LoadingCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arc_y = 0;
        init();
    }

    /**
     * @param context      接收Android context环境数据
     * @param attrs        接收Android attrs参数
     * @param defStyleAttr 接收Android defStyleAttr参数
     * @param defStyleRes  接收Android defStyleRes参数
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        arc_y = 0;
        init();
    }

    /**
     * 初始化控件参数
     */
    private void init() {
        mPaint_Q = getPaint("#b6e8ff", true);
        mPaint_q = getPaint("#0095d9", true);
        mPaint_t = getPaint("#ffffff", false);
        mRectf = new RectF();
        mRectf_w = new RectF();
    }

    /**
     * 设置画笔
     *
     * @param color 颜色
     * @param isLine 是否画线
     * @return 返回画笔
     */
    private Paint getPaint(String color, boolean isLine) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor(color));
        if (isLine) {
            paint.setStyle(Paint.Style.STROKE);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mRectf_w, 0, 360, false, mPaint_Q);
        // Progress arc starts at -90 degrees, the top of the ring, and is drawn over the full ring
        // with a slightly thicker stroke.
        canvas.drawArc(mRectf, -90, arc_y, false, mPaint_q);
        // Degrees back to a whole percent, truncated: arc_y 100 gives 27.7, shown as 27%.
        String text = (int) (arc_y / 3.6) + "%";
        Paint.FontMetricsInt fontMetrics = mPaint_t.getFontMetricsInt();

        // Centers the text vertically in targetRect. Example: rect 0..120 with font top -30 and
        // bottom 8 gives (120 + 0 - 8 + 30) / 2 = 71.
        int baseline = (targetRect.bottom + targetRect.top
                - fontMetrics.bottom - fontMetrics.top) / 2; // 此处解决了文字描绘到中心线的xy坐标
        int centerBaseline = targetRect.bottom
                - (targetRect.bottom - targetRect.top
                - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.bottom; // 此处解决了文字居中的xy坐标
        mPaint_t.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, targetRect.centerX(), baseline, mPaint_t);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int tempHeight = height;
        int tempWidth = width;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only AT_MOST dimensions take the stored size; with no AT_MOST spec the superclass result
        // stands. setParams then gets the spec sizes whatever the mode.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(tempWidth, tempHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(tempWidth, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, tempHeight);
        }
        setParams(widthSpecSize, heightSpecSize);
    }

    /**
     * 设置参数
     *
     * @param arg0 宽度
     * @param arg1 高度
     */
    private void setParams(int arg0, int arg1) {
        height = arg1;
        width = arg0;
        // Both rects are inset by a twentieth on each side, with integer division: 200x200 gives
        // 10..190, strokes 15 and 16, text about 57.
        mRectf.set(width / 20, height / 20, width - width / 20, height - height / 20);
        mRectf_w.set(width / 20, height / 20, width - width / 20, height - height / 20);
        mPaint_Q.setStrokeWidth(width / 13);
        mPaint_q.setStrokeWidth(width / 12);
        mPaint_t.setTextSize(width / 3.5f);
        targetRect = new Rect(0, 0, width, height);
    }

    /**
     * 刷新进度位置
     *
     * @param arg 控件数值
     */
    public void refreshDrawable(float arg) {
        arc_y = arg * 3.6f;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
