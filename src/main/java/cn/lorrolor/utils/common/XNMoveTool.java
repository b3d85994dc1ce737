/*
 * Makes a view draggable. setView registers this object as the view's touch listener. onTouch then
 * moves the view's layout bounds by the change in the finger's raw screen position, kept within
 * the display size read at construction. cleanAll detaches the listener.
 */
package cn.lorrolor.utils.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class XNMoveTool implements View.OnTouchListener {
    private final DisplayMetrics dm;
    /**
     * The last raw pointer position, updated on DOWN and after each MOVE so each delta is measured
     * from the previous event.
     */
    private int lastX, lastY;
    private View view;

    public XNMoveTool(Context context){
        dm = context.getResources().getDisplayMetrics();
    }

    public XNMoveTool setView(View view){
        this.view = view;
        this.view.setOnTouchListener(this);
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        int minWidth = 0;
        int minHeight = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, if the raw X goes from 100 to 130, dx is 30 and a view with left 50
                // moves to left 80.
                int dx = (int)event.getRawX() - lastX;
                int dy = (int)event.getRawY() - lastY;
                int left = view.getLeft() + dx;
                int top = view.getTop() + dy;
                int right = view.getRight() + dx;
                int bottom = view.getBottom() + dy;
                // Each edge clamp keeps the width or height, so a 100-wide view dragged to left
                // -10 ends at left 0 and right 100.
                if(left<0){
                    left = minWidth;
                    right = left+view.getWidth();
                }
                if(top<0){
                    top = minHeight;
                    bottom = top+view.getHeight();
                }
                if(right>maxWidth){
                    right = maxWidth;
                    left = right-view.getWidth();
                }
                if(bottom>maxHeight){
                    bottom = maxHeight;
                    top = bottom-view.getHeight();
                }
                view.layout(left, top, right, bottom);//更新该view在UI的位置
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                view.postInvalidate();
                break;
        }
        // Every event is consumed, so the view's own onTouchEvent never runs and its click
        // listeners do not fire.
        return true;
    }

    public void cleanAll(){
        view.setOnTouchListener(null);
        view = null;
    }
}
