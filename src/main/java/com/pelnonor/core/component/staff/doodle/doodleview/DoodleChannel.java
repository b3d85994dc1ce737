/*
 * Keeps one picture's doodle layer as an offscreen bitmap. start, move and end grow a Path from
 * points inside the picture's rectangle (offset plus zoomed size). Each accepted point restrokes
 * the path into the bitmap with the pen or eraser paint picked by the mode index. Views copy the
 * bitmap out through onDraw or onDrawForShot. initCanvas must receive a non-zero size before
 * anything is drawn.
 */
package com.pelnonor.core.component.staff.doodle.doodleview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.component.staff.doodle.paint.EraserPaint;
import com.pelnonor.core.component.staff.doodle.paint.PenPaint;
import com.pelnonor.core.util.DensityUtil;

import java.io.Serializable;

public class DoodleChannel implements Serializable {

  private static final String TAG = "DoodleChannel";
  private static final float STROKE_WIDTH = DensityUtil
      .dp2px(BaseApplication.getContext(), 2.0f);
  private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;

  private int picId;
  private transient Bitmap bitmap;//用来画bitmap
  private transient Canvas canvas;//画笔层，主要用来画点
  private float heightZoom;
  private float widthZoom;
  private float left = 0;
  private float right = 0;
  private float top = 0;
  private float bottom = 0;
  private float xOffset;
  private float yOffset;
  private transient PenPaint paint = new PenPaint();
  private transient EraserPaint eraserPaint = new EraserPaint();
  private transient Path path = new Path();

  public DoodleChannel(int id) {
    picId = id;
  }

  /**
   * A zero width or height is skipped because Bitmap.createBitmap rejects non-positive sizes.
   * Otherwise a new blank bitmap replaces the old one, so this call also wipes everything drawn so
   * far; sizes are truncated to int.
   */
  public void initCanvas(float width, float height) {
    if (width != 0 && height != 0) {
      bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
    }
  }

  /**
   * Divides the given width by 15, e.g. 1500 gives an eraser width of 100.
   */
  public void setEraserPaintStrokeWidth(float strokeWidth) {
    eraserPaint.setStrokeWidth(strokeWidth / 15);
  }

  /**
   * Divides the given width by 200, e.g. 1500 gives a pen width of 7.5.
   */
  public void setPenPaintStrokeWidth(float strokeWidth) {
    paint.setStrokeWidth(strokeWidth / 200);
  }

  public int getPicId() {
    return picId;
  }

  public Rect getDirtyRect() {
    float offset = HALF_STROKE_WIDTH;
    return new Rect((int) (left - offset), (int) (top - offset), (int) (right + offset),
        (int) (bottom + offset));
  }

  public void onDraw(Canvas canvas) {
    if (bitmap != null && !bitmap.isRecycled()) {
      canvas.drawBitmap(bitmap, 0, 0, paint);
    }
  }

  public void onDrawForShot(Canvas canvas) {
    if (bitmap != null && !bitmap.isRecycled()) {
      canvas.drawBitmap(bitmap, -xOffset, -yOffset, paint);
    }
  }

  public boolean canDraw() {
    return !path.isEmpty();
  }

  /**
   * A point counts as outside when it is left of xOffset or beyond xOffset + widthZoom, and the
   * same for y. For example, offset 100 and width 800 accept x from 100 to 900 inclusive.
   */
  private boolean checkOutOfRange(float x, float y) {
    return x < xOffset || y < yOffset || x > xOffset + widthZoom || y > yOffset + heightZoom;
  }

  /**
   * The path is cleared even when the point is rejected. A stroke that starts outside therefore
   * leaves the path empty, and the next accepted move begins a new subpath.
   */
  public void start(float x, float y, int ptm) {
    path.reset();
    if (checkOutOfRange(x, y)) {
      return;
    }
    path.moveTo(x, y);
    drawPath(ptm);
  }

  public void move(float x, float y, int ptm) {
    if (checkOutOfRange(x, y)) {
      return;
    }
    // An empty path means the start was rejected or reset. The stroke begins here without drawing,
    // since a lone moveTo has nothing to stroke.
    if (path.isEmpty()) {
      path.moveTo(x, y);
    } else {
      path.lineTo(x, y);
      // drawPath strokes the whole accumulated path, not just the new segment.
      drawPath(ptm);
    }
  }

  public void end(float x, float y, int ptm) {
    if (checkOutOfRange(x, y)) {
      return;
    }
    if (path.isEmpty()) {
      return;
    }
    path.lineTo(x, y);
    drawPath(ptm);
  }

  /**
   * Only drops the path; pixels already in the bitmap stay until initCanvas replaces it.
   */
  public void reset() {
    path = new Path();
  }

  public void setxOffset(float xOffset) {
    this.xOffset = xOffset;
  }

  public void setyOffset(float yOffset) {
    this.yOffset = yOffset;
  }

  public void setWidthZoom(float widthZoom) {
    this.widthZoom = widthZoom;
  }

  public void setHeightZoom(float heightZoom) {
    this.heightZoom = heightZoom;
  }

  public void resetDirtyRect(float x1, float y1, float x2, float y2) {
    left = Math.min(x1, x2);
    right = Math.max(x1, x2);
    top = Math.min(y1, y2);
    bottom = Math.max(y1, y2);
  }

  private void drawPath(int ptm) {
    // Before initCanvas has created a canvas, points still accumulate in the path but nothing is
    // drawn.
    if (canvas == null) {
      return;
    }
    if (ptm == ModeEnum.PEN.getIndexInt()) {
      canvas.drawPath(path, paint);
    }
    if (ptm == ModeEnum.ERASER.getIndexInt()) {
      canvas.drawPath(path, eraserPaint);
    }
  }

  public enum ModeEnum {
    PEN(0), ERASER(1);

    int index;

    ModeEnum(int index) {
      this.index = index;
    }

    public int getIndexInt() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }
  }

}
