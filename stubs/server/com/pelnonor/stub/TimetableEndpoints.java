package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the timetable, class detail and push-link targets — issue I.
 */
final class TimetableEndpoints {
    private TimetableEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
