/*
 * Replacement for SmartRefreshLayout 1.1.x:
 * RefreshLayout, the layout handed to a header's callbacks (no member is called).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
