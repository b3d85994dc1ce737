/*
 * Replacement for SmartRefreshLayout 1.1.x:
 * RefreshKernel, the layout's side handed to a header in onInitialized (no member is called).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
