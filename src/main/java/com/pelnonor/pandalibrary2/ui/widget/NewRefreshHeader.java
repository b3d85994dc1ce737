/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout by inflating a fixed layout into this
 * FrameLayout when the view is built, and returning itself from getView. The refresh layout drives
 * it through the RefreshHeader callbacks, and most of them do nothing here. The header's look
 * therefore comes from the inflated layout alone, and it simply moves with the drag. Only onFinish
 * acts: it clears the GIF view's drawable when that field holds a view.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.pelnonor.pandalibrary.R;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("RestrictedApi")
public class NewRefreshHeader extends FrameLayout implements RefreshHeader {

    private GifImageView gifImageView;

    public NewRefreshHeader(@NonNull Context context) {
        this(context, null);
    }

    public NewRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NewRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide in along with the content as it is pulled, instead of
        // staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel refreshKernel, int height, int maxDragHeight) {
    }


    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (gifImageView != null) {
            gifImageView.setImageDrawable(null);
        }

        // The returned value is the delay in milliseconds that the refresh layout waits before
        // closing the header, so 0 closes it at once.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Returning false declares that this header does not react to horizontal drag.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Every case, including default, only breaks, so no state change alters the header.
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
                break;
            case ReleaseToRefresh:
                break;
            case Refreshing:
                break;
            default:
                break;
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout as a child, so no further addView
        // is needed.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_head, this);
    }
}
