/*
 * Replacement for JRefreshLayout 1.x (gorden.refresh), under the obfuscated names the code uses:
 * a pull-to-refresh container. Pulling its content down past a threshold (or startRefresh, c())
 * shows a spinner and calls the JRefreshListener (a_2); refreshComplete (a(boolean)) hides it.
 */
package gorden.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class JRefreshLayout extends FrameLayout {

    /** JRefreshListener. */
    public interface a_2 {
        /** onRefresh(refreshLayout). */
        void a(JRefreshLayout refreshLayout);
    }

    private final ProgressBar indicator;
    private final int touchSlop;
    private final int triggerDistance;
    private a_2 listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float pullOffset;

    public JRefreshLayout(Context context) {
        this(context, null);
    }

    public JRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * density);
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        int size = (int) (36 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = (int) (12 * density);
        addView(indicator, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator.bringToFront();
    }

    public void setJRefreshListener(a_2 listener) {
        this.listener = listener;
    }

    /** refreshComplete(isSuccess): the refresh is over and the spinner goes away. */
    public void a(boolean isSuccess) {
        refreshing = false;
        indicator.setVisibility(View.GONE);
        setContentOffset(0);
    }

    /** startRefresh(): shows the spinner and calls the listener. */
    public void c() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        indicator.setVisibility(View.VISIBLE);
        indicator.bringToFront();
        if (listener != null) {
            listener.a(this);
        }
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void setContentOffset(float offset) {
        pullOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    // the content follows the finger at half speed
                    setContentOffset(Math.max(0f, (ev.getY() - downY) / 2f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = dragging && pullOffset >= triggerDistance
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                setContentOffset(0);
                if (trigger) {
                    c();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
