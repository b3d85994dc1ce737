/*
 * An empty event type that carries no fields, so only its class tells receivers anything.
 */
package com.pelnonor.pandalibrary.common.event;

public class FinishEvent {



}
