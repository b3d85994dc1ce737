/*
 * Two-step contract: create sets an object up and destroy tears it down.
 */
package com.pelnonor.core.component.core.lifecycle;

public interface Lifecycle {
    void create();

    void destroy();
}
