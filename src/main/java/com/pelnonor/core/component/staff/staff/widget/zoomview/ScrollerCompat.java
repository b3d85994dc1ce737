/*
 * Wraps the platform fling scroller behind one abstract API so callers need not check the SDK
 * level. getScroller returns a Scroller-backed instance below API 9 and an OverScroller-backed one
 * otherwise. Callers start motion with fling, then on each frame call computeScrollOffset and read
 * getCurrX and getCurrY while it returns true. forceFinished stops the motion early. Both
 * implementations forward every call unchanged except fling, which drops the overX and overY
 * arguments.
 */
package com.pelnonor.core.component.staff.staff.widget.zoomview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat {

    public static ScrollerCompat getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new PreGingerScroller(context);
        } else {
            return new GingerScroller(context);
        }
    }

    /**
     * Advances the animation to the current time and returns false once it has finished.
     */
    public abstract boolean computeScrollOffset();

    /**
     * Neither implementation below passes overX and overY on, so they have no effect on the fling.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();

    /**
     * TargetApi(9) tells lint that OverScroller, added in API 9, is acceptable here, because
     * getScroller only creates this class at that level or above.
     */
    @TargetApi(9)
    private static class GingerScroller extends ScrollerCompat {
        OverScroller scroller;

        public GingerScroller(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

    }

    private static class PreGingerScroller extends ScrollerCompat {
        Scroller scroller;

        public PreGingerScroller(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            // pre gingerbread devices does not support over scroll, just ignore it
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

    }
}
