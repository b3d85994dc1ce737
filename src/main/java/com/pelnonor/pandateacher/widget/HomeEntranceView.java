/*
 * An EntranceView that only chooses its layout. The base class inflates that layout during
 * construction and finds its dot_view, so each constructor just forwards.
 */
package com.pelnonor.pandateacher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonor.pandateacher.R;

public class HomeEntranceView extends EntranceView {


    public HomeEntranceView(@NonNull Context context) {
        super(context);
    }

    public HomeEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The returned layout needs a dot_view, because the base class looks it up and setDotVisible
     * uses it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_entrance;
    }
}
