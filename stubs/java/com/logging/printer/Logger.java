/*
 * Replacement for the logger look-alike com.logging.printer.Logger:
 * com.logging.core.Logger2, the facade over orhanobut Logger 2.2.0, under this name.
 */
package com.logging.printer;

public final class Logger extends com.logging.core.Logger2 {
}
