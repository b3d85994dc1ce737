/*
 * Base for small entrance widgets. Each subclass names a layout, which is inflated into this
 * FrameLayout during construction, and the layout's dot_view can then be shown or hidden.
 */
package com.pelnonor.pandateacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonor.pandateacher.R;

public abstract class EntranceView extends FrameLayout {
    
    private View dotView;

    public EntranceView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public EntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Runs from the constructor, so getLayoutId is called before subclass fields are set and
        // must not rely on them.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        dotView = findViewById(R.id.dot_view);
    }

    public void setDotVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the dot's space, so hiding it does not shift the
        // layout.
        dotView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    protected abstract int getLayoutId();
}
