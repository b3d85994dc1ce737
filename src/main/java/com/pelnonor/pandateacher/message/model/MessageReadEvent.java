/*
 * Empty EventBus marker posted after all messages are marked read.
 */
package com.pelnonor.pandateacher.message.model;

/**
 * @desc 消息已读通知
 */
public class MessageReadEvent {
    public MessageReadEvent(){
    }
}
