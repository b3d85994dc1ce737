package com.pelnonor.core.model;

/**
 * EventBus event posted when a response says the user is no longer signed in.
 */
public class NotLoginEvent {
}
