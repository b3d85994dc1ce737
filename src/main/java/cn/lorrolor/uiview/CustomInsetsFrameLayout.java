/*
 * A FrameLayout that records the system window's left, top and right insets, then clears them
 * before the standard inset handling. Children are therefore laid out with only the bottom inset
 * applied, and callers read the recorded values through getInsets().
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 自定义Insets的FrameLayout布局
 */

public final class CustomInsetsFrameLayout extends FrameLayout {
    private ViewChangeListener listener;

    /**
     * 保存系统窗口的左、上、右插入值
     */
    private int[] mInsets = new int[4];

    public CustomInsetsFrameLayout(Context context) {
        super(context);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 返回保存的插入值
     */
    public final int[] getInsets() {
        // Returns the live array, not a copy, so its values change in place each time insets are
        // dispatched again.
        return mInsets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Older inset path: on API 19 and up the values are stored, then zeroed in the Rect that
        // was passed in, so the superclass pads only the bottom.
        if (Build.VERSION.SDK_INT >= 19) {
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }


    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // On API 20 and up the superclass applies insets that carry only the bottom value, and its
        // result is returned; below 20 the argument is returned unchanged.
        if (Build.VERSION.SDK_INT >= 20) {
            mInsets[0] = insets.getSystemWindowInsetLeft();
            mInsets[1] = insets.getSystemWindowInsetTop();
            mInsets[2] = insets.getSystemWindowInsetRight();

            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0,
                    insets.getSystemWindowInsetBottom()));
        }
        return insets;
    }


    /**
     * 仅在设置了监听时才调用父类方法
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (listener != null) {
                super.onSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    /**
     * 设置view的change监听
     */
    public void setViewChaneListener(ViewChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 暂时只处理输入框发生改变的情况
     */
    public interface ViewChangeListener {
        void inputShow(boolean isShow);
    }

}
