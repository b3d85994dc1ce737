/*
 * Two channel lifecycle calls: createChannel to join, quit to leave.
 */
package com.pelnonor.pandalibrary.classroom;

public interface ChannelControl {
    void createChannel();

    void quit();
}
