package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the sheet-music library: books, search, cart, uploads, history, edits, rotation, reports — issue N.
 */
final class StaffEndpoints {
    private StaffEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
