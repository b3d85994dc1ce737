/*
 * Handles double taps on a ZoomLayout by stepping its scale. The constructor flag makes
 * onDoubleTap choose between switching min/max and a three-level cycle. Zooming in passes the tap
 * point as the focus, while returning to the minimum scale uses no focus point.
 * ArrayIndexOutOfBoundsException thrown while zooming is swallowed, and the tap is reported as
 * consumed in every case.
 */
package com.pelnonor.pandalibrary.zoomlibrary;

public class DoubleTapZoomListener implements ZoomLayout.OnDoubleTapListener {
    /**
     * 是否按3个刻度予以放大
     */
    private boolean useCycle = false;

    /**
     * @param useCycle 设置为true则按三级循环缩放（min+(max-min)*30%、max、min）；
     *                 否则在最小与最大缩放之间切换
     */
    public DoubleTapZoomListener(boolean useCycle) {
        this.useCycle = useCycle;
    }

    @Override
    public boolean onDoubleTap(ZoomLayout ZoomLayout, ZoomLayout.FocusPoint focusPoint) {
        try{
            if (useCycle) {
                cycleZoom(ZoomLayout, focusPoint.getX(), focusPoint.getY());
            } else {
                toggleZoom(ZoomLayout, focusPoint.getX(), focusPoint.getY());
            }
        }catch (ArrayIndexOutOfBoundsException e){
            // 忽略偶发的数组越界异常
        }

        // 处理了双击事件，那么返回true表示事件被消费
        return true;
    }

    /**
     * 执行缩放
     */
    private void toggleZoom(ZoomLayout ZoomLayout, float focusX, float focusY) {
        // Any scale above the minimum snaps back to the minimum, and a scale at or below it jumps
        // to the maximum around the tap point.
        if (ZoomLayout.getScale() > ZoomLayout.getMinScale()) {
            ZoomLayout.setScale(ZoomLayout.getMinScale(),true);
        } else {
            ZoomLayout.setScale(ZoomLayout.getMaxScale(), focusX, focusY, true);
        }
    }

    /**
     * 执行三级缩放
     */
    private void cycleZoom(ZoomLayout ZoomLayout, float focusX, float focusY) {
        float scale = ZoomLayout.getScale();

        // 中间缩放级别：最小值加上缩放范围的30%
        float curRaltiveScale = ZoomLayout.getMinScale() + (ZoomLayout.getMaxScale() - ZoomLayout.getMinScale()) * 0.3f;

        // Worked example with min 1 and max 3: the middle level is 1 + 2 * 0.3 = 1.6, so a scale
        // of 1 goes to 1.6, a scale of 1.6 goes to 3, and a scale of 3 returns to 1.
        if (scale < curRaltiveScale) {
            // 操作这意味着只是作第一层的放大
            ZoomLayout.setScale(curRaltiveScale, focusX, focusY, true);
        } else if (scale >= curRaltiveScale && scale < ZoomLayout.getMaxScale()) {
            // From the middle level up to just below the maximum, the next step is the maximum.
            ZoomLayout.setScale(ZoomLayout.getMaxScale(), focusX, focusY, true);
        } else {
            // 恢复到最小缩放
            ZoomLayout.setScale(ZoomLayout.getMinScale(),true);
        }
    }

}
