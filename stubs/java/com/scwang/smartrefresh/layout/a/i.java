/*
 * Replacement for SmartRefreshLayout 1.1.x, under the obfuscated name the code uses:
 * api.RefreshKernel, the layout's side handed to a header in onInitialized (no member is called).
 */
package com.scwang.smartrefresh.layout.a;

public interface i {
}
