package com.pelnonor.pandalibrary.common.event;

/**
 * Posted on EventBus to close the main screen.
 */
public class FinishEvent {
}
