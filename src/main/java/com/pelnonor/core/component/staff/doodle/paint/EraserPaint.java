/*
 * Erasing paint for DoodleChannel. Alpha 0 with DST_IN multiplies the destination by a zero source
 * alpha, so stroked pixels of the doodle bitmap become transparent. Its default width is ten times
 * the 2dp pen width, with round joins.
 */
package com.pelnonor.core.component.staff.doodle.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.util.DensityUtil;

public class EraserPaint extends Paint {
  public EraserPaint() {
    this.setAlpha(0);
    this.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    this.setAntiAlias(true);
    this.setDither(true);
    this.setStrokeWidth(DensityUtil.dp2px(BaseApplication.getContext(), 2.0f) * 10);
    this.setStyle(Style.STROKE);
    this.setStrokeJoin(Join.ROUND);
  }

  @Override
  public void setColor(int color) {
    super.setColor(color);
  }
}
