/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x: an item of a multi-type list, whose type picks
 * the layout registered with BaseMultiItemQuickAdapter.addItemType.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
