package com.pelnonor.uploadstaff2.bus.event;

/**
 * Posted after the rotate screen has uploaded its pictures or copied the chosen staff.
 */
public class StaffUploadedEvent {
}
