/*
 * Handles a double tap on a ZoomLayout in one of two modes chosen at construction: toggling
 * between minimum and maximum scale, or stepping through minimum, an intermediate level and
 * maximum. Zooming in centers on the tapped point, while zooming out passes no focus point.
 */
package com.pelnonor.core.component.staff.staff.widget.zoomview;

public class DoubleTapZoomListener implements ZoomLayout.OnDoubleTapListener {
    private boolean stepped = false;

    public DoubleTapZoomListener(boolean stepped) {
        this.stepped = stepped;
    }

    @Override
    public boolean onDoubleTap(ZoomLayout v, ZoomLayout.TouchPoint touchPoint) {
        try{
            if (stepped) {
                stepScale(v, touchPoint.getX(), touchPoint.getY());
            } else {
                toggleScale(v, touchPoint.getX(), touchPoint.getY());
            }
        } catch (ArrayIndexOutOfBoundsException ignored){

        }

        // Returning true marks the double tap as consumed in every case.
        return true;
    }

    private void toggleScale(ZoomLayout v, float x, float y) {
        if (v.getScale() > v.getMinScale()) {
            v.setScale(v.getMinScale(), true);
        } else {
            v.setScale(v.getMaxScale(), x, y, true);
        }
    }

    /**
     * With min 1 and max 3, stepSize is 0.6 and nextScale is 1.6: a scale of 1 goes to 1.6, a
     * scale of 2 goes to 3, and a scale of 3 returns to 1.
     */
    private void stepScale(ZoomLayout v, float x, float y) {
        float scale = v.getScale();
        float stepSize = (v.getMaxScale() - v.getMinScale()) * 0.30f;
        float nextScale = v.getMinScale() + stepSize;
        if (scale < nextScale) {
            v.setScale(nextScale, x, y, true);
        } else if (scale >= nextScale && scale < v.getMaxScale()) {
            v.setScale(v.getMaxScale(), x, y, true);
        } else {
            v.setScale(v.getMinScale(), true);
        }
    }
}
