/*
 * Default doodle paint: an anti-aliased red stroke, 2dp wide, with round joins and caps.
 * DoodleChannel also passes it when drawing its bitmap onto a view or snapshot canvas.
 */
package com.pelnonor.core.component.staff.doodle.paint;

import android.graphics.Color;
import android.graphics.Paint;

import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.util.DensityUtil;

public class PenPaint extends Paint {
  public PenPaint() {
    this.setAntiAlias(true);
    this.setDither(true);
    this.setColor(Color.RED);
    this.setStrokeWidth(DensityUtil.dp2px(BaseApplication.getContext(), 2.0f));
    this.setStyle(Paint.Style.STROKE);
    this.setStrokeJoin(Paint.Join.ROUND);
    this.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  public void setColor(int color) {
    super.setColor(color);
  }
}
