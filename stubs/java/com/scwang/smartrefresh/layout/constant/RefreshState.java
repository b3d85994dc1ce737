/*
 * Replacement for SmartRefreshLayout 1.1.x: the states a refresh header is told about.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish
}
