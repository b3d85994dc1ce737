package com.pelnonor.uploadstaff2.event;

/**
 * Posted each time the staff library screen comes to the front.
 */
public class StaffLibResumeEvent {
}
