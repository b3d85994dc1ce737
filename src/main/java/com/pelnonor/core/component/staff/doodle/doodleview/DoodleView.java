/*
 * Shows a picture and turns touches inside its displayed rectangle into doodle strokes. Each point
 * is drawn through the attached DoodleChannel and recorded as a DoodleModel with coordinates
 * normalized to the picture. The model is appended to the shared model list and queued in
 * DoodleSender. Replaying a list maps the coordinates back and rebuilds the channel's bitmap. Set
 * the zoom after layout and before setDoodleChannel, and supply a list through setDoodleModels
 * before touch drawing starts.
 */
package com.pelnonor.core.component.staff.doodle.doodleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;

import java.util.concurrent.CopyOnWriteArrayList;

public class DoodleView extends ImageView {

  private int picId;
  private float heightZoom = 1;
  private float widthZoom = 1;
  private String uid;
  private float lastX = 0;
  private float lastY = 0;
  private boolean enabled = true;
  /**
   * Left and top of the displayed picture inside the view, derived by the zoom setters. widthZoom
   * and heightZoom hold the picture's displayed size in pixels.
   */
  private int xOffset;
  private int yOffset;
  private DoodleChannel channel;
  private int mode = 0;
  private CopyOnWriteArrayList<DoodleModel> doodleModels;

  public DoodleView(Context context) {
    this(context, null);
  }

  public DoodleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DoodleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Draws only when the channel's current path is non-empty; otherwise it logs an error and leaves
   * the canvas untouched.
   */
  public static void drawForSnapShot(Canvas canvas, DoodleChannel channel) {
    if (channel != null && channel.canDraw()) {
      Logger.t("DoodleView").d((Object) "snapshotDoodleView-> drawForSnapShot success");
      channel.onDrawForShot(canvas);
    } else {
      Logger.t("DoodleView").e("snapshotDoodleView-> drawForSnapShot error %s", (channel != null && channel.canDraw()) + "==");
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Disabled or unconfigured views still consume the event but draw nothing.
    if (!enabled) {
      return true;
    }
    if (picId == 0 || channel == null) {
      return true;
    }

    boolean isDrawing = false;
    float x, y;
    int action = event.getAction();
    if (action == MotionEvent.ACTION_CANCEL) {
      return false;
    }

    x = event.getX();
    y = event.getY();
    //不在图片范围内不绘制
    if (x < xOffset || y < yOffset || x > xOffset + widthZoom || y > yOffset + heightZoom) {
      // Returning false on a down outside the picture means this view receives no further events
      // of that gesture; moves outside are simply skipped.
      return false;
    }

    // Actions other than down, move and up, including multi-pointer actions, return false without
    // drawing.
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        onPaintActionStart(x, y, true);
        return true;
      case MotionEvent.ACTION_MOVE:
        onPaintActionMove(x, y, true);
        isDrawing = true;
        break;
      case MotionEvent.ACTION_UP:
        onPaintActionEnd(x, y, true);
        isDrawing = true;
        break;
      default:
        return false;
    }
    if (isDrawing) {
      invalidateRect();
    }
    return true;
  }

  public void invalidateRect() {
    if (channel != null) {
      invalidate(channel.getDirtyRect());
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A resize replaces the bitmap with a blank one of the new size; strokes are not replayed
    // here.
    if (channel != null) {
      channel.initCanvas(getWidth(), getHeight());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (channel != null) {
      channel.onDraw(canvas);
    }
  }

  public void setPicId(int picId) {
    this.picId = picId;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String userId) {
    this.uid = userId;
  }

  /**
   * Copies the current offsets and zoom into the channel. Later zoom changes are not forwarded, so
   * set the zoom first. The channel must not be null.
   */
  public void setDoodleChannel(DoodleChannel channel) {
    this.channel = channel;
    this.channel.initCanvas(getWidth(), getHeight());
    this.channel.setxOffset(xOffset);
    this.channel.setyOffset(yOffset);
    this.channel.setWidthZoom(widthZoom);
    this.channel.setHeightZoom(heightZoom);
    invalidate();
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * The list is kept by reference, and touch drawing appends to it. A null or empty list clears
   * the layer with a fresh bitmap; otherwise the whole list is replayed.
   */
  public void setDoodleModels(CopyOnWriteArrayList<DoodleModel> models) {
    this.doodleModels = models;
    if (this.channel != null) {
      channel.reset();
    }
    if (this.doodleModels == null || this.doodleModels.isEmpty()) {
      if (this.channel != null) {
        this.channel.initCanvas(getWidth(), getHeight());
      }
      invalidate();
    } else {
      onTransactionsDraw(this.doodleModels, this.doodleModels.get(0).getUid());
    }
  }

  public void onTransactionsDraw(CopyOnWriteArrayList<DoodleModel> datas, String userId) {
    if (datas != null && !datas.isEmpty()) {
      redrawModels(datas);
      invalidate();
    }
  }

  public void setEnableView(boolean enable) {
    this.enabled = enable;
  }

  /**
   * Normalizes the point to the picture. For example, view width 1080 and widthZoom 800 give
   * xOffset 140, so a touch at x 540 is stored as (540 - 140) / 800 = 0.5. Mode 0 records pen
   * codes, any other mode records eraser codes, and the colour is always red.
   */
  public void onPaintActionStart(float x, float y, boolean fromTouch) {
    if (channel != null) {
      channel.start(x, y, mode);
    }
    setLastPoint(x, y);
    if (fromTouch) {
      DoodleModel canvasModel = null;
      float unZoomX = x - xOffset;
      float unZoomY = y - yOffset;
      // 3000: 画笔开始, 3012: 橡皮开始
      int type = mode == 0 ? 3000 : 3012;
      canvasModel = new DoodleModel(type,
          unZoomX / widthZoom, unZoomY / heightZoom,
          picId, Color.RED, uid);
      doodleModels.add(canvasModel);
      DoodleSender.getInstance().sendStartDoodle(canvasModel);
    }

  }

  public void onPaintActionMove(float x, float y, boolean fromTouch) {
    // Points within 0.1px of the last one on both axes are dropped.
    if (!hasMoved(x, y)) {
      return;
    }
    if (channel != null) {
      channel.resetDirtyRect(lastX, lastY, x, y);
      channel.move(x, y, mode);
    }
    setLastPoint(x, y);
    if (fromTouch) {
      DoodleModel canvasModel = null;

      float unZoomX = x - xOffset;
      float unZoomY = y - yOffset;
      // 3001: 画笔移动, 3013: 橡皮移动
      int type = mode == 0 ? 3001 : 3013;
      canvasModel = new DoodleModel(type,
          unZoomX / widthZoom, unZoomY / heightZoom,
          picId, Color.RED, uid);
      doodleModels.add(canvasModel);
      DoodleSender.getInstance().sendMoveDoodle(canvasModel);
    }
  }

  public void onPaintActionEnd(float x, float y, boolean fromTouch) {
    // The final point is drawn with move rather than end and skips the hasMoved filter, so every
    // touch up produces a model.
    if (channel != null) {
      channel.resetDirtyRect(lastX, lastY, x, y);
      channel.move(x, y, mode);
    }
    setLastPoint(x, y);
    if (fromTouch) {
      DoodleModel canvasModel = null;
      float unZoomX = x - xOffset;
      float unZoomY = y - yOffset;
      // 3002: 画笔结束, 3014: 橡皮结束
      int type = mode == 0 ? 3002 : 3014;
      canvasModel = new DoodleModel(type,
          unZoomX / widthZoom, unZoomY / heightZoom,
          picId, Color.RED, uid);
      doodleModels.add(canvasModel);
      DoodleSender.getInstance().sendEndDoodle(canvasModel);
    }
  }

  /**
   * Centres the picture vertically, e.g. height 1920 and heightZoom 1200 give yOffset 360. Before
   * layout getHeight is 0, so the offset turns negative.
   */
  public void setHeightZoom(float heightZoom) {
    this.heightZoom = heightZoom;
    yOffset = (int) ((getHeight() - heightZoom) / 2);
  }

  public float getHeightZoom() {
    return this.heightZoom;
  }

  public void setWidthZoom(float widthZoom) {
    this.widthZoom = widthZoom;
    xOffset = (int) ((getWidth() - widthZoom) / 2);
  }

  public float getWidthZoom() {
    return widthZoom;
  }

  public void setCanvasPaintWidth(float width) {
    this.channel.setEraserPaintStrokeWidth(width);
    this.channel.setPenPaintStrokeWidth(width);
  }

  public int getxOffset() {
    return xOffset;
  }

  public int getyOffset() {
    return yOffset;
  }

  private void setLastPoint(float x, float y) {
    lastX = x;
    lastY = y;
  }

  private boolean hasMoved(float x, float y) {
    // True when either axis changed by more than 0.1. For example, last (100,100) and new
    // (100.05,100.2) counts as moved through y.
    return !(Math.abs(x - lastX) <= 0.1f) || !(Math.abs(y - lastY) <= 0.1f);
  }

  /**
   * Starts from a blank bitmap and an empty path, then maps each stored point back to view pixels,
   * e.g. 0.5 * 800 + 140 = 540.
   */
  private void redrawModels(CopyOnWriteArrayList<DoodleModel> datas) {
    if (channel != null) {
      channel.initCanvas(getWidth(), getHeight());
      channel.reset();
    }
    for (int i = 0; i < datas.size(); i++) {
      DoodleModel temp = datas.get(i);
      // Replay stops at the first model for another picture; entries after it are not drawn even
      // if they match.
      if (temp.getImageId() != picId) {
        break;
      }
      int ptm = temp.getStep();
      float x = temp.getX() * widthZoom + xOffset,
          y = temp.getY() * heightZoom + yOffset;
      switch (ptm) {
        case 3000: {
          if (channel != null) {
            channel.start(x, y, 0);
            setLastPoint(x, y);
          }
          break;
        }
        case 3012: {
          if (channel != null) {
            channel.start(x, y, 1);
            setLastPoint(x, y);
          }
          break;
        }
        case 3001: {
          if (channel != null) {
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.move(x, y, 0);
            setLastPoint(x, y);
          }
          break;
        }
        case 3013: {
          if (channel != null) {
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.move(x, y, 1);
            setLastPoint(x, y);
          }
          break;
        }
        case 3002: {
          if (channel != null) {
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.end(x, y, 0);
            setLastPoint(x, y);
          }
          break;
        }
        case 3014: {
          if (channel != null) {
            channel.resetDirtyRect(lastX, lastY, x, y);
            channel.end(x, y, 1);
            setLastPoint(x, y);
          }
          break;
        }
        default:
      }
    }
  }
}
