/*
 * Replacement for SmartRefreshLayout 1.1.x: how a header moves while the content is pulled.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
