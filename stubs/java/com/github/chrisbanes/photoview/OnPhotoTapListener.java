/*
 * Replacement for PhotoView 2.x: OnPhotoTapListener, told where on the photo a single tap landed
 * (x and y as fractions 0..1 of the photo's width and height).
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
