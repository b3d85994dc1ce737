/*
 * Container annotation that groups several Event entries on one type and keeps them available at
 * runtime through reflection.
 */
package com.soltevo.webmidi.score.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> 用于多个Event的数据，将多个Event放入数组
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Events {
    /**
     * The grouped Event entries, in the order they are declared.
     */
    Event[] value();
}
