/*
 * Adapts the BaseQuickAdapter click callback to the abstract onItemClicked, passing the adapter,
 * view and position through unchanged, so subclasses implement only onItemClicked.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A list item click, handed on as onItemClicked.
 */
public abstract class ItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onItemClicked(adapter, view, position);
    }

    public abstract void onItemClicked(BaseQuickAdapter adapter, View view, int position);
}
