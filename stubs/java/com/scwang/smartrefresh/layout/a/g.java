/*
 * Replacement for SmartRefreshLayout 1.1.x, under the obfuscated name the code uses:
 * api.RefreshHeader, the callbacks a refresh layout gives its header view while pulling,
 * releasing, refreshing and finishing.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface g {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(i kernel, int height, int maxDragHeight);

    void onPulling(float percent, int offset, int height, int maxDragHeight);

    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    void onReleased(j refreshLayout, int height, int maxDragHeight);

    void onStartAnimator(j refreshLayout, int height, int maxDragHeight);

    /** @return the delay (ms) the layout waits before it closes the header */
    int onFinish(j refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onStateChanged(j refreshLayout, RefreshState oldState, RefreshState newState);
}
