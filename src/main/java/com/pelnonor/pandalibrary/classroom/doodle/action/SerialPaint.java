/*
 * A Paint preset for doodle strokes that is also marked Serializable. It is red, anti-aliased and
 * dithered, and draws a round-jointed, round-capped outline whose width is 2 dp converted to
 * pixels through the application context.
 */
package com.pelnonor.pandalibrary.classroom.doodle.action;

import android.graphics.Color;
import android.graphics.Paint;

import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

import java.io.Serializable;

public class SerialPaint extends Paint implements Serializable {
    private static final long serialVersionUID = -4605379359561473133L;

    public SerialPaint() {
        setAntiAlias(true);
        setDither(true);
        setColor(Color.RED);
        setStrokeWidth(DensityUtil.dp2px(LibBaseApplication.getContext(), 2));
        setStyle(Style.STROKE);
        setStrokeJoin(Join.ROUND);
        setStrokeCap(Cap.ROUND);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }
}
