/*
 * Swipe-to-refresh container that, from either constructor, applies a fixed three-color progress
 * scheme from the library's color resources and the default indicator size.
 */
package com.pelnonor.pandalibrary.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonor.pandalibrary.R;

public class PandaDataListSwipeRefreshLayout extends SwipeRefreshLayout {
	public PandaDataListSwipeRefreshLayout(Context context) {
		super(context);
		initView();
	}

	public PandaDataListSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Shared by both constructors so instances built in code and inflated from XML look the same.
	 */
	private void initView(){
		setColorSchemeResources(R.color.refresh_state_start, R.color.refresh_state_wait, R.color.refresh_state_end);
		setSize(SwipeRefreshLayout.DEFAULT);

	}
}
