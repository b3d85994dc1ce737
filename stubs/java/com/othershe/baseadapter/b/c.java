/*
 * Replacement for othershe BaseAdapter: OnLoadMoreListener, asked for the next page; isReload is
 * true when the page is asked again after a failure.
 */
package com.othershe.baseadapter.b;

public interface c {
    /** onLoadMore(isReload). */
    void a(boolean isReload);
}
