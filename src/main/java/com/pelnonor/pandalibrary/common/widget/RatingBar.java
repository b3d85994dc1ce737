/*
 * Draws a horizontal row of star images and keeps the rating as a float in starStep. The whole
 * part counts filled stars, and any fraction adds one half star. The constructor reads sizes,
 * count, drawables, step mode and clickability from XML, builds the stars once and paints the
 * initial rating. A tap computes a new value and passes it to setStar, which notifies the listener
 * and repaints. setRoundStar repaints the same way but fills the partial star completely when the
 * fraction exceeds 0.5.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandalibrary.R;

import java.math.BigDecimal;

public class RatingBar extends LinearLayout {

    private float starImageSize;    // 图片大小
    private float starPadding;      // 图片padding
    /**
     * Holds the rating, not an index; 2.5 means two filled stars and a half star.
     */
    private float starStep;       // 当前选中第几颗星星
    private int starCount;          // 最多多少颗星星
    private Drawable starEmptyDrawable;    // 空星图片
    private Drawable starFillDrawable;     // 实星图片
    private Drawable starHalfDrawable;     // 半星图片
    /**
     * Gates star taps; when false, a tap is only tracked and the rating stays.
     */
    private boolean mClickable;     // 是否可点击

    private OnRatingChangeListener onRatingChangeListener;  // 星级变化回调
    private StepSize stepSize;

    /**
     * Takes effect at the next setStar or setRoundStar call, which repaints empty stars with it.
     */
    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    // 星级变化回调
    public interface OnRatingChangeListener {
        public void onRatingChange(float numberOfStars);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 初始化属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starImageSize = typedArray.getDimension(R.styleable.RatingBar_starImageSize, 200);
        starPadding = typedArray.getDimension(R.styleable.RatingBar_starPadding, 10);
        starStep = typedArray.getFloat(R.styleable.RatingBar_starStep, 0);
        // The attribute value 1, the default, gives Full and 0 gives Half; any other value makes
        // fromStep throw during inflation.
        stepSize = StepSize.fromStep(typedArray.getInt(R.styleable.RatingBar_stepSize, 1));
        starCount = typedArray.getInteger(R.styleable.RatingBar_starCount, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = typedArray.getDrawable(R.styleable.RatingBar_starFill);
        starHalfDrawable = typedArray.getDrawable(R.styleable.RatingBar_starHalf);
        mClickable = typedArray.getBoolean(R.styleable.RatingBar_clickable, true);
        typedArray.recycle();

        // 添加星星
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = getStarImageView();
            imageView.setImageDrawable(starEmptyDrawable);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mClickable) {
                        int start = (int) starStep; // 当前是第几颗星星
                        // 小数转换
                        BigDecimal b1= new BigDecimal(Float.toString(starStep));
                        BigDecimal b2 = new BigDecimal(Integer.toString(start));
                        float halfStar = b1.subtract(b2).floatValue();// 第start颗是否是半星
                        // 整数颗星时 start 指向最后一颗实星
                        if (halfStar == 0) {
                            start--;
                        }
                        // A tap right of start sets the rating to that star counted from 1: with
                        // 2.5, tapping index 3 gives 4.
                        if (RatingBar.this.indexOfChild(view) > start) {
                            setStar(RatingBar.this.indexOfChild(view) + 1);
                        } else if (RatingBar.this.indexOfChild(view) == start) {
                            // Tapping the current star leaves the rating as is in Full mode; in Half
                            // mode it switches between a half and a whole star. Each path records
                            // the click once.
                            if (stepSize == StepSize.Full){ // 整颗星模式下点击当前星不做处理
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return ;
                            }
                            // With a rating of 3.0, tapping index 2 gives 2.5; with 2.5, tapping
                            // index 2 gives 3.0.
                            if (halfStar == 0) {
                                setStar(start + 0.5f);
                            } else {
                                setStar(start + 1.0f);
                            }
                        } else {
                            // A tap left of start sets a whole rating ending at that star, even in
                            // Half mode; index 1 gives 2.0.
                            setStar(RatingBar.this.indexOfChild(view) + 1.0f);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            addView(imageView);
        }
        // Paints the XML starStep; no listener can be set yet inside the constructor, so none is
        // notified.
        setStar(starStep);
    }

    // 设置星星个数
    public void setStar(float starCount) {
        // The listener hears the new value before starStep changes and before the repaint, so
        // getStarCount inside the callback still returns the old rating.
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(starCount);
        }
        this.starStep = starCount;
        int i = (int) starStep;
        BigDecimal b1= new BigDecimal(Float.toString(starStep));
        BigDecimal b2 = new BigDecimal(Integer.toString(i));
        float halfStar = b1.subtract(b2).floatValue();
        // Indices below the whole part get the full drawable and the rest the empty one; then a
        // nonzero fraction overwrites index i with the half drawable, so 2.5 gives full, full,
        // half, empty, empty.
        for (int j = 0; j < i; j++) {
            ((ImageView) getChildAt(j)).setImageDrawable(starFillDrawable);
        }
        for (int j = i; j < this.starCount; j++) {
            ((ImageView) getChildAt(j)).setImageDrawable(starEmptyDrawable);
        }
        // 有小数部分则用半颗星填充
        if (halfStar > 0) {
            ((ImageView) getChildAt(i)).setImageDrawable(starHalfDrawable);
        }
    }

    // 设置星星个数，小数部分大于0.5时按整颗星显示
    public void setRoundStar(float starCount) {
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(starCount);
        }
        this.starStep = starCount;
        int i = (int) starStep;
        BigDecimal b1= new BigDecimal(Float.toString(starStep));
        BigDecimal b2 = new BigDecimal(Integer.toString(i));
        float halfStar = b1.subtract(b2).floatValue();
        for (int j = 0; j < i; j++) {
            ((ImageView) getChildAt(j)).setImageDrawable(starFillDrawable);
        }
        for (int j = i; j < this.starCount; j++) {
            ((ImageView) getChildAt(j)).setImageDrawable(starEmptyDrawable);
        }
        // 小数部分不超过0.5则用半颗星填充
        if (halfStar > 0 && halfStar <= 0.5) {
            ((ImageView) getChildAt(i)).setImageDrawable(starHalfDrawable);
        }else if (halfStar > 0.5){
            ((ImageView) getChildAt(i)).setImageDrawable(starFillDrawable);
        }
    }

    // 获取当前星星数
    public float getStarCount() {
        return starStep;
    }

    private ImageView getStarImageView() {
        final ImageView imageView = new ImageView(getContext());
        // Width, height and right margin are rounded from the dimensions read in the constructor.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
        layoutParams.setMargins(0, 0, Math.round(starPadding), 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }


    public enum StepSize {
        Half(0), // 可用半颗星
        Full(1); // 一颗星都不能少

        int step;

        StepSize(int i) {
            step = i;
        }

        /**
         * Maps the stored int back to a mode by linear search; an unknown value throws
         * IllegalArgumentException.
         */
        public static StepSize fromStep(int step) {
            for (StepSize s : StepSize.values()) {
                if (s.step == step) {
                    return s;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
