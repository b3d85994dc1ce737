/*
 * Replacement for the logger look-alike com.logger.core.Logger2:
 * com.logging.core.Logger2, the facade over orhanobut Logger 2.2.0, under this name.
 */
package com.logger.core;

public final class Logger2 extends com.logging.core.Logger2 {
}
