/*
 * Replacement for SmartRefreshLayout 1.1.x, under the obfuscated name the code uses:
 * api.RefreshLayout, the layout handed to a header's callbacks (no member is called).
 */
package com.scwang.smartrefresh.layout.a;

public interface j {
}
