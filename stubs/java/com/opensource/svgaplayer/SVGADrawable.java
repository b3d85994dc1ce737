/*
 * Replacement for SVGAPlayer 2.6.x: SVGADrawable, which draws one frame of a decoded movie (each
 * sprite's image in its box, moved by its transform and faded by its alpha), the view box scaled
 * to fit the bounds.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int currentFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || videoItem.viewBoxWidth <= 0 || videoItem.viewBoxHeight <= 0) {
            return;
        }
        // The view box is always scaled to fit and centred in the bounds here, whereas the
        // library's drawable follows the scale type of the ImageView that holds it.
        float scale = Math.min(bounds.width() / videoItem.viewBoxWidth, bounds.height() / videoItem.viewBoxHeight);
        canvas.save();
        canvas.translate(bounds.left + (bounds.width() - videoItem.viewBoxWidth * scale) / 2f,
                bounds.top + (bounds.height() - videoItem.viewBoxHeight * scale) / 2f);
        canvas.scale(scale, scale);
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            Bitmap image = videoItem.images.get(sprite.imageKey);
            if (image == null || frame.alpha <= 0f || frame.layout.isEmpty()) {
                continue;
            }
            canvas.save();
            canvas.concat(frame.transform);
            paint.setAlpha((int) (frame.alpha * 255));
            canvas.drawBitmap(image, null, frame.layout, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) videoItem.viewBoxWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) videoItem.viewBoxHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
