/*
 * Replacement for othershe BaseAdapter: OnLoadMoreListener, asked for the next page; isReload is
 * true when the page is asked again after a failure.
 */
package com.othershe.baseadapter.interfaces;

public interface OnLoadMoreListener {
    /** onLoadMore(isReload). */
    void onLoadMore(boolean isReload);
}
