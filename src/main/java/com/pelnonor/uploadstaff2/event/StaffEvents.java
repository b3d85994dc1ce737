package com.pelnonor.uploadstaff2.event;

/**
 * Events posted on the EventBus between the staff screens.
 */
public class StaffEvents {

    /**
     * Posted after staff were uploaded for a schedule; every open staff screen closes on it.
     */
    public static class UploadSuccessEvent {
    }
}
