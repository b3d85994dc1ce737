package com.pelnonor.stub;

/**
 * Part of the backend stand-in: class records, evaluation forms, previews and trial-lesson evaluations — issue K.
 */
final class RecordEndpoints {
    private RecordEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
